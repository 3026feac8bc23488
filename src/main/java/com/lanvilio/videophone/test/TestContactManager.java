/*
 * Tests the ContactManager singleton by first deleting every stored contact, then checking
 * additions, a single deletion and a cap on the stored count, in that order. Each step builds on
 * the count left by the one before. The static counter in genContact gives each generated contact
 * a distinct name.
 */
package com.lanvilio.videophone.test;

import com.lanvilio.common.data.Contact;
import com.lanvilio.common.ContactManager;
import com.lanvilio.videophone.debug.DebugLog;

import java.util.List;

public class TestContactManager extends TestCase {
    private static final String TAG = TestContactManager.class.getSimpleName();

    private ContactManager cm;
    private static int uniqueId = 0;

    @Override
    public void runTestCases() {
        cm = ContactManager.getInstance();

        List<Contact> contacts = cm.getAll();
        for (Contact contact : contacts) {
            cm.delete(contact);
        }
        // If the wipe left anything behind, no test runs, since each test expects known counts.
        if (cm.getAll().size() != 0) {
            DebugLog.e(TAG, "test failed:can't clean contact");
        } else {
            testAdd2();
            testDelete1();
            testAddOver100();
        }
    }

    /**
     * Runs after testAdd2 and testDelete1, which leave one contact. Without a limit, adding 150
     * would give 151, so the check passes only if the manager keeps 100.
     */
    private void testAddOver100() {
        cm.getAll();
        int n = 150;
        for (int i = 0; i < n; i++) {
            cm.add(genContact());
        }
        List<Contact> contacts = cm.getAll();
        assertTrue((contacts.size() == 100), "max 100 contact", "output size " + contacts.size());
    }

    private void testDelete1() {
        List<Contact> contacts = cm.getAll();
        int sizeBeforeDelete = contacts.size();
        // Relies on testAdd2 having added contacts first. On an empty list get(0) throws, and
        // runTest catches that.
        cm.delete(contacts.get(0));
        contacts = cm.getAll();
        assertTrue((contacts.size() == sizeBeforeDelete - 1), "delete 1 contact",
                "output size " + contacts.size());
    }

    private void testAdd2() {
        List<Contact> contacts = cm.getAll();
        int startSize = contacts.size();
        DebugLog.i(TAG, "startSize " + startSize);
        for (int i = 0; i < 2; i++) {
            // Each addition counts as a success only if add returns non-null.
            assertTrue(cm.add(genContact()) != null, "add contact " + i, "");
        }
        contacts = cm.getAll();
        assertTrue((contacts.size() == startSize + 2), "read 2 contact", "output size"
                + contacts.size());
    }

    private static Contact genContact() {
        uniqueId++;
        Contact contact = new Contact();
        contact.name = "Test-" + uniqueId;
        contact.addNumberItem(new Contact.NumberItem("" + System.currentTimeMillis(), 0));
        contact.addNumberItem(new Contact.NumberItem("" + System.currentTimeMillis(), 0));
        contact.addNumberItem(new Contact.NumberItem("" + System.currentTimeMillis(), 0));
        return contact;
    }
}
