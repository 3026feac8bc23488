package com.lanvilio.videophone.util;

import java.util.Random;

/**
 * Random contact names for generated test data: Chinese, English, and names that start with a
 * symbol or digit (which sort under "#").
 */
public class RandomName {

    private static final Random sRandom = new Random();

    private static final String[] CHINESE_SURNAMES = {
            "王", "李", "张", "刘", "陈", "杨", "黄", "赵", "吴", "周",
            "徐", "孙", "马", "朱", "胡", "郭", "何", "高", "林", "罗",
            "欧阳", "司马", "上官"
    };

    private static final String[] ENGLISH_FIRST_NAMES = {
            "James", "John", "Robert", "Michael", "William", "David", "Richard", "Thomas",
            "Mary", "Patricia", "Linda", "Barbara", "Elizabeth", "Jennifer", "Susan", "Karen"
    };

    private static final String[] ENGLISH_LAST_NAMES = {
            "Smith", "Johnson", "Williams", "Brown", "Jones", "Miller", "Davis", "Wilson",
            "Anderson", "Taylor", "Moore", "Jackson", "Martin", "Lee", "White", "Harris"
    };

    private static final String SYMBOLS = "#@$%&*+-_=!~0123456789";

    private static final String LETTERS = "abcdefghijklmnopqrstuvwxyz0123456789";

    private RandomName() {
    }

    /**
     * A surname from the list followed by one or two common Chinese characters.
     */
    public static String randomChineseName() {
        StringBuilder sb = new StringBuilder(CHINESE_SURNAMES[sRandom.nextInt(CHINESE_SURNAMES.length)]);
        int count = 1 + sRandom.nextInt(2);
        for (int i = 0; i < count; i++) {
            sb.append(randomChineseChar());
        }
        return sb.toString();
    }

    public static String randomEnglishName() {
        return ENGLISH_FIRST_NAMES[sRandom.nextInt(ENGLISH_FIRST_NAMES.length)] + " "
                + ENGLISH_LAST_NAMES[sRandom.nextInt(ENGLISH_LAST_NAMES.length)];
    }

    /**
     * A symbol or digit followed by 2 to 7 letters or digits.
     */
    public static String randomSimbolName() {
        StringBuilder sb = new StringBuilder();
        sb.append(SYMBOLS.charAt(sRandom.nextInt(SYMBOLS.length())));
        int count = 2 + sRandom.nextInt(6);
        for (int i = 0; i < count; i++) {
            sb.append(LETTERS.charAt(sRandom.nextInt(LETTERS.length())));
        }
        return sb.toString();
    }

    /**
     * A character of the GB2312 level-1 block (rows 16-55), the most common Chinese characters.
     */
    private static String randomChineseChar() {
        int high = 0xB0 + sRandom.nextInt(0xD7 - 0xB0 + 1);
        int low = 0xA1 + sRandom.nextInt(high == 0xD7 ? 0xF9 - 0xA1 + 1 : 0xFE - 0xA1 + 1);
        try {
            return new String(new byte[] {(byte) high, (byte) low}, "GB2312");
        } catch (java.io.UnsupportedEncodingException e) {
            return String.valueOf((char) (0x4E00 + sRandom.nextInt(0x9FA5 - 0x4E00 + 1)));
        }
    }
}
