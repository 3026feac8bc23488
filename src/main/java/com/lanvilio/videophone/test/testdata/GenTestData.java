/*
 * Generates bulk test data through two independent entry points. gen100Contact deletes each
 * contact returned by the ContactManager singleton's getAll, then stores 100 new contacts with
 * random Chinese, English or symbol names, each carrying the same three number items.
 * gen100Calllog builds 100 random Calllog records with genCalllog and sorts them by createTime. It
 * then writes them through toCalllogXml and toCalllogTimeString into one XML file on external
 * storage.
 */
package com.lanvilio.videophone.test.testdata;

import android.os.Environment;

import com.lanvilio.common.data.Calllog;
import com.lanvilio.common.data.Contact;
import com.lanvilio.common.ContactManager;
import com.lanvilio.videophone.util.RandomName;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class GenTestData {
    /**
     * Deletes before adding, so the 100 generated contacts (50 + 40 + 10) go into a store cleared
     * of whatever getAll returned.
     */
    public static void gen100Contact() {
        ContactManager cm = ContactManager.getInstance();
        List<Contact> contacts = cm.getAll();
        for (Contact contact : contacts) {
            cm.delete(contact);
        }
        // counters advance only when the contact was actually added
        for (int i=0; i<50; ) {
            Contact contact = new Contact();
            contact.name = RandomName.randomChineseName();
            // Every generated contact gets the same three number items in this order, so these
            // contacts differ only by name.
            contact.addNumberItem(new Contact.NumberItem("10.3.12.12", 0));
            contact.addNumberItem(new Contact.NumberItem("www.company.example", 0));
            contact.addNumberItem(new Contact.NumberItem("asdfddddd", 0));
            if (cm.add(contact) != null)
                i++;
        }

        for (int i=0; i<40; ) {
            Contact contact = new Contact();
            contact.name = RandomName.randomEnglishName();
            contact.addNumberItem(new Contact.NumberItem("10.3.12.12", 0));
            contact.addNumberItem(new Contact.NumberItem("www.company.example", 0));
            contact.addNumberItem(new Contact.NumberItem("asdfddddd", 0));
            if (cm.add(contact) != null)
                i++;
        }

        for (int i=0; i<10; ) {
            Contact contact = new Contact();
            contact.name = RandomName.randomSimbolName();
            contact.addNumberItem(new Contact.NumberItem("10.3.12.12", 0));
            contact.addNumberItem(new Contact.NumberItem("www.company.example", 0));
            contact.addNumberItem(new Contact.NumberItem("asdfddddd", 0));
            if (cm.add(contact) != null)
                i++;
        }
    }

    /**
     * Throws IOException if the file cannot be opened or written. Once the writer is open, the
     * finally block closes it even when a write fails.
     */
    public static void gen100Calllog() throws IOException {
        List<Calllog> calllogs = new ArrayList<>();
        for (int i=0; i<100; i++) {
            calllogs.add(genCalllog());
        }
        // newest first
        Collections.sort(calllogs, new Comparator<Calllog>() {
            @Override
            public int compare(Calllog c1, Calllog c2) {
                // Compares rather than subtracting, because casting the long difference to int
                // could overflow and flip the sign. For example, createTime values 5 and 9 give
                // compare(5, 9) = 1, which puts 9 first.
                return c2.createTime > c1.createTime ? 1 : (c2.createTime < c1.createTime ? -1 : 0);
            }
        });
        // FileWriter creates the file but not missing folders, so Lanvilio/data must already exist
        // or this throws IOException.
        FileWriter fw = new FileWriter(new File(Environment.getExternalStorageDirectory()+"/Lanvilio/data/calllog-list.xml"));
        try {
            fw.write("<calllogList>\n");
            // Each record becomes one self-closing calllog line between the opening and closing
            // list tags.
            for (int i=0; i<calllogs.size(); i++) {
                fw.write(toCalllogXml(calllogs.get(i)));
            }
            fw.write("</calllogList>\n");
        } finally {
            fw.close();
        }
    }

    private static String toCalllogXml(Calllog calllog) {
        // streamType is written as the constant 1 for every record; the other attributes come from
        // the Calllog fields and getName.
        return String.format("    <calllog type=\"%d\" streamType=\"%d\" time=\"%s\" number=\"%s\" " +
                "name=\"%s\" duration=\"%d\" protocol=\"%d\"/>\n",
                calllog.type, 1, toCalllogTimeString(calllog.createTime), calllog.number, calllog.getName(), calllog.duration, calllog.protocol);
    }

    private static String toCalllogTimeString(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        // Calendar.MONTH counts from 0, hence the +1. Fields are not zero-padded, so 5 March 2014
        // at 09:07:00 prints as "2014-3-5 9:7:0".
        return String.format("%d-%d-%d %d:%d:%d",
                cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH),
                cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
    }

    private static Calllog genCalllog() {
        Random random = new Random();
        Calllog calllog = new Calllog();
        // Starts from the current time, so hour, minute and second stay those of the call. On
        // about half the calls the year is set to 2014; otherwise it stays the current year.
        Calendar cal = Calendar.getInstance();
        if (random.nextBoolean()) {
            cal.set(Calendar.YEAR, 2014);
        }
        cal.set(Calendar.MONTH, random.nextInt(12));
        // Days 1 to 27 exist in every month, so the lenient Calendar never rolls the date over
        // into the next month.
        cal.set(Calendar.DATE, random.nextInt(27)+1);
        calllog.createTime = cal.getTimeInMillis();
        // duration ranges from 0 to 9999. number is a 203.0.113.x address with x from 0 to 255,
        // and it is also used as the name.
        calllog.duration = random.nextInt(10000);
        calllog.number = "203.0.113."+random.nextInt(256);
        calllog.setName(calllog.number);
        // protocol is 1, 2 or 3. type is 1, 2 or 4: a single bit chosen by shifting 1 left by 0 to
        // 2 places.
        calllog.protocol = random.nextInt(3)+1;
        calllog.type = 1<<random.nextInt(3);
        return calllog;
    }
}
