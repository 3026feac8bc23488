/*
 * Observer with an empty default for each ContactEvent, so subclasses override only the callbacks
 * they need. Each method's parameters follow the order of the argument array ContactManager sends.
 */
package com.lanvilio.videophone.service;

import com.lanvilio.common.data.Contact;
import com.lanvilio.event.IObserver;

import java.util.List;

public class ContactObserver implements IObserver<ContactManager> {


    public void searchOrgContainLocal(String key, int startIndex, List<Contact> localList, List<Contact>
            contactList) {
    }

    public void searchOrgWhithoutLocal(String key, int startIndex, List<Contact> contactList) {

    }

    public void searchContact(String key, List<Contact> contactList) {
    }


    public void getContactLocalList(List<Contact> list) {
    }

    public void getContactCloudList(List<Contact> list) {
    }


    public void orgLoadFinish() {

    }


}
