package com.lanvilio.common.data;

/**
 * One audio or video codec of an account. priority orders the enabled codecs (lower first);
 * disabled ones carry -1. para holds codec parameters, "" for none.
 */
public class CodecSetting {
    public String name;
    public boolean enable;
    public int priority;
    public String para;

    public CodecSetting() {
    }

    public CodecSetting(String name, boolean enable, int priority, String para) {
        this.name = name;
        this.enable = enable;
        this.priority = priority;
        this.para = para;
    }

    @Override
    public String toString() {
        return name + "," + enable + "," + priority + "," + (para == null ? "" : para);
    }
}
