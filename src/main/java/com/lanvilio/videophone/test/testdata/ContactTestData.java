/*
 * Builds hard-coded contact lists in memory for tests. getContact returns 23 contacts named after
 * countries from A to E, and searchContact returns five contacts with the same names and numbers
 * as entries in getContact. Both methods create every Contact and every number list anew on each
 * call, so a caller can change the returned objects without affecting later calls. The two methods
 * share no state: a contact from searchContact is a separate object that has the same name and
 * numbers as its getContact counterpart. Every number item is built with 0 as its second argument,
 * and the same number strings recur across many contacts.
 */
package com.lanvilio.videophone.test.testdata;

import com.lanvilio.common.data.Contact;

import java.util.ArrayList;
import java.util.List;

public class ContactTestData {
    /**
     * Returns a new ArrayList in insertion order. Each contact holds one to three number items,
     * and 19 of the 23 include "10086".
     */
    public static List<Contact> getContact() {
        List<Contact> mList = new ArrayList<>();
        // Only the variables c and number are reused from block to block; each block assigns a new
        // object to them before filling it.
        Contact c;
        List<Contact.NumberItem> number;

        // A fresh list per contact is required: reusing the previous list would leave earlier
        // contacts' numbers field pointing at the same list, so they would gain these items too.
        number = new ArrayList<>();
        c = new Contact();
        c.name = "Afghanistan";
        Contact.NumberItem n1 = new Contact.NumberItem("2696", 0);
        number.add(n1);
        c.numbers = number;
        mList.add(c);

        // Albania has three distinct numbers, the most of any contact here along with Bahrain.
        number = new ArrayList<>();
        c = new Contact();
        c.name = "Albania";
        Contact.NumberItem n21 = new Contact.NumberItem("10010", 0);
        Contact.NumberItem n22 = new Contact.NumberItem("10086", 0);
        Contact.NumberItem n23 = new Contact.NumberItem("10000", 0);
        number.add(n21);
        number.add(n22);
        number.add(n23);
        c.numbers = number;
        mList.add(c);


        number = new ArrayList<>();
        c = new Contact();
        c.name = "Algeria";
        // "13800000001" also appears under Andorra, Bahamas and Bahrain, so one number string
        // belongs to more than one contact in this data.
        Contact.NumberItem n31 = new Contact.NumberItem("13800000001", 0);
        Contact.NumberItem n32 = new Contact.NumberItem("10086", 0);
        number.add(n31);
        number.add(n32);
        c.numbers = number;
        mList.add(c);

        number = new ArrayList<>();
        c = new Contact();
        c.name = "Andorra";
        Contact.NumberItem n41 = new Contact.NumberItem("13800000001", 0);
        number.add(n41);
        c.numbers = number;
        mList.add(c);

        number = new ArrayList<>();
        c = new Contact();
        c.name = "Angola";
        Contact.NumberItem n51 = new Contact.NumberItem("13800000002", 0);
        number.add(n51);
        c.numbers = number;
        mList.add(c);

        number = new ArrayList<>();
        c = new Contact();
        c.name = "Bahamas";
        // Bahamas lists "13800000002" before "13800000001", and the list keeps that insertion
        // order.
        Contact.NumberItem n61 = new Contact.NumberItem("13800000002", 0);
        Contact.NumberItem n62 = new Contact.NumberItem("13800000001", 0);
        number.add(n61);
        number.add(n62);
        c.numbers = number;
        mList.add(c);

        number = new ArrayList<>();
        c = new Contact();
        c.name = "Bahrain";
        Contact.NumberItem n71 = new Contact.NumberItem("13800000002", 0);
        Contact.NumberItem n72 = new Contact.NumberItem("13800000001", 0);
        Contact.NumberItem n73 = new Contact.NumberItem("10086", 0);
        number.add(n71);
        number.add(n72);
        number.add(n73);
        c.numbers = number;
        mList.add(c);

        // From here on, each contact has the single number "10086", so only the name tells them
        // apart.
        number = new ArrayList<>();
        c = new Contact();
        c.name = "Bangladesh";
        Contact.NumberItem n81 = new Contact.NumberItem("10086", 0);
        number.add(n81);
        c.numbers = number;
        mList.add(c);

        number = new ArrayList<>();
        c = new Contact();
        c.name = "Barbados";
        Contact.NumberItem n91 = new Contact.NumberItem("10086", 0);
        number.add(n91);
        c.numbers = number;
        mList.add(c);

        number = new ArrayList<>();
        c = new Contact();
        c.name = "Cambodia";
        Contact.NumberItem n10 = new Contact.NumberItem("10086", 0);
        number.add(n10);
        c.numbers = number;
        mList.add(c);

        number = new ArrayList<>();
        c = new Contact();
        c.name = "Cameroon";
        Contact.NumberItem n11 = new Contact.NumberItem("10086", 0);
        number.add(n11);
        c.numbers = number;
        mList.add(c);

        number = new ArrayList<>();
        c = new Contact();
        c.name = "Canada";
        Contact.NumberItem n12 = new Contact.NumberItem("10086", 0);
        number.add(n12);
        c.numbers = number;
        mList.add(c);

        number = new ArrayList<>();
        c = new Contact();
        c.name = "Cape Verde";
        Contact.NumberItem n13 = new Contact.NumberItem("10086", 0);
        number.add(n13);
        c.numbers = number;
        mList.add(c);

        number = new ArrayList<>();
        c = new Contact();
        c.name = "Chad";
        Contact.NumberItem n14 = new Contact.NumberItem("10086", 0);
        number.add(n14);
        c.numbers = number;
        mList.add(c);

        number = new ArrayList<>();
        c = new Contact();
        c.name = "Denmark";
        Contact.NumberItem n15 = new Contact.NumberItem("10086", 0);
        number.add(n15);
        c.numbers = number;
        mList.add(c);

        number = new ArrayList<>();
        c = new Contact();
        c.name = "Djibouti";
        Contact.NumberItem n16 = new Contact.NumberItem("10086", 0);
        number.add(n16);
        c.numbers = number;
        mList.add(c);

        number = new ArrayList<>();
        c = new Contact();
        c.name = "Dominica";
        Contact.NumberItem n17 = new Contact.NumberItem("10086", 0);
        number.add(n17);
        c.numbers = number;
        mList.add(c);

        number = new ArrayList<>();
        c = new Contact();
        c.name = "Dominican Republic";
        Contact.NumberItem n18 = new Contact.NumberItem("10086", 0);
        number.add(n18);
        c.numbers = number;
        mList.add(c);

        number = new ArrayList<>();
        c = new Contact();
        c.name = "Ecuador";
        Contact.NumberItem n19 = new Contact.NumberItem("10086", 0);
        number.add(n19);
        c.numbers = number;
        mList.add(c);

        number = new ArrayList<>();
        c = new Contact();
        c.name = "Egypt";
        Contact.NumberItem n20 = new Contact.NumberItem("10086", 0);
        number.add(n20);
        c.numbers = number;
        mList.add(c);

        number = new ArrayList<>();
        c = new Contact();
        c.name = "Eritrea";
        Contact.NumberItem n25 = new Contact.NumberItem("10086", 0);
        number.add(n25);
        c.numbers = number;
        mList.add(c);

        number = new ArrayList<>();
        c = new Contact();
        c.name = "Ethiopia";
        Contact.NumberItem n26 = new Contact.NumberItem("10086", 0);
        number.add(n26);
        c.numbers = number;
        mList.add(c);

        // The list order is exactly the order of these blocks, with Equatorial after Ethiopia;
        // nothing sorts it.
        number = new ArrayList<>();
        c = new Contact();
        c.name = "Equatorial";
        Contact.NumberItem n27 = new Contact.NumberItem("10086", 0);
        number.add(n27);
        c.numbers = number;
        mList.add(c);

        // The caller receives a mutable list of 23 contacts.
        return mList;
    }

    /**
     * Rebuilds the Bahamas, Bahrain, Eritrea, Ethiopia and Equatorial entries of getContact,
     * keeping their relative order. They are new objects, so changing a result of one method does
     * not show in the other.
     */
    public static List<Contact> searchContact() {
        List<Contact> mList = new ArrayList<>();
        Contact c;
        List<Contact.NumberItem> number;

        // As in getContact, each contact gets its own new number list.
        number = new ArrayList<>();
        c = new Contact();
        c.name = "Bahamas";
        Contact.NumberItem n61 = new Contact.NumberItem("13800000002", 0);
        Contact.NumberItem n62 = new Contact.NumberItem("13800000001", 0);
        number.add(n61);
        number.add(n62);
        c.numbers = number;
        mList.add(c);

        number = new ArrayList<>();
        c = new Contact();
        c.name = "Bahrain";
        Contact.NumberItem n71 = new Contact.NumberItem("13800000002", 0);
        Contact.NumberItem n72 = new Contact.NumberItem("13800000001", 0);
        Contact.NumberItem n73 = new Contact.NumberItem("10086", 0);
        number.add(n71);
        number.add(n72);
        number.add(n73);
        c.numbers = number;
        mList.add(c);

        number = new ArrayList<>();
        c = new Contact();
        c.name = "Eritrea";
        Contact.NumberItem n25 = new Contact.NumberItem("10086", 0);
        number.add(n25);
        c.numbers = number;
        mList.add(c);

        number = new ArrayList<>();
        c = new Contact();
        c.name = "Ethiopia";
        Contact.NumberItem n26 = new Contact.NumberItem("10086", 0);
        number.add(n26);
        c.numbers = number;
        mList.add(c);

        number = new ArrayList<>();
        c = new Contact();
        c.name = "Equatorial";
        Contact.NumberItem n27 = new Contact.NumberItem("10086", 0);
        number.add(n27);
        c.numbers = number;
        mList.add(c);

        // The caller receives a new mutable list of five contacts.
        return mList;
    }
}
