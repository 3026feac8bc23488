/*
 * Runs contact and organization-tree searches and contact-list loads through ThreadPool, then
 * reports each result to ContactObserver instances through notifyObserver. Each posted Job's run
 * calls the shared com.lanvilio.common.ContactManager singleton, and its finish sends the outcome
 * with a ContactEvent. The argument array follows the parameter order of the same-named observer
 * method. The three search methods and getContactCloudList return the posted AsyncTask;
 * getContactLocalList returns nothing, and orgLoadFinish notifies without a job.
 */
package com.lanvilio.videophone.service;

import android.content.res.Resources;
import android.os.AsyncTask;

import com.lanvilio.base.util.YLog;
import com.lanvilio.common.data.Contact;
import com.lanvilio.common.data.OrgNode;
import com.lanvilio.event.AbsBusinessManager;
import com.lanvilio.utils.Job;
import com.lanvilio.utils.ThreadPool;

import java.util.ArrayList;
import java.util.List;

public class ContactManager extends AbsBusinessManager<ContactObserver, ContactEvent> {

    private final static String TAG = "ContactManager";


    /**
     * 搜索云端和本地组织树
     */
    public AsyncTask searchOrgContainLocal(final Resources resources, final String key, final int startIndex, final
    int limit, final boolean isBlock) {
        // Local contacts are searched only when startIndex is 0, and they are converted to OrgNode
        // so both lists share one type. A request with startIndex 0 yields local hits plus the
        // cloud page, while one with startIndex 20 yields an empty local list plus cloud results
        // for that start index.
        return ThreadPool.post(new Job<List[]>(ContactEvent.SEARCHORG_CONTAIN_LOCAL.getMethod()) {
            @Override
            public List[] run() {
                List[] finalList = new List[3];
                //搜索本地联系人
                List<OrgNode> orgNodeList = new ArrayList<>();
                if (startIndex == 0) {
                    List<Contact> searchContactList = com.lanvilio.common.ContactManager
                            .getInstance().search(key, false, isBlock);
                    for (Contact contact : searchContactList) {
                        OrgNode node = new OrgNode();
                        node.setName(contact.getName());
                        node.setNumbers(contact.getNumbers());
                        node.setGroup(contact.getGroup());
                        node.setType(contact.getType());
                        node.setId(contact.getId());
                        orgNodeList.add(node);
                    }
                }
                //搜索云端通讯录
                final List<OrgNode> searchedList = com.lanvilio.common
                        .ContactManager.getInstance().syncSearchOrgTree(key, startIndex, limit, isBlock);
                finalList[0] = orgNodeList;
                finalList[1] = searchedList;
                return finalList;
            }

            @Override
            public void finish(List[] objects) {
                // Key and startIndex are echoed back ahead of the two lists, local list first,
                // then cloud list.
                notifyObserver(ContactEvent.SEARCHORG_CONTAIN_LOCAL, new Object[]{key, startIndex, objects[0], objects
                        [1]});
            }
        });
    }


    /**
     * 只搜索云端组织树
     */
    public AsyncTask searchOrgWhithoutLocal(final String key, final int startIndex, final int limit, final boolean
            isBlock) {
        return ThreadPool.post(new Job<List<OrgNode>>(ContactEvent.SEARCHORG_CONTAIN_LOCAL.getMethod()) {
            @Override
            public List<OrgNode> run() {
                //搜索云端通讯录
                return com.lanvilio.common
                        .ContactManager.getInstance().syncSearchOrgTree(key, startIndex, limit, isBlock);
            }

            @Override
            public void finish(List<OrgNode> searchedList) {
                // The arguments are key, startIndex and the cloud list, with no local part.
                notifyObserver(ContactEvent.SEARCHORG_WHITHOUT_LOCAL, new Object[]{key, startIndex, searchedList});
            }
        });
    }


    /**
     * 搜索本地联系人
     */
    public AsyncTask searchContact(final String key) {
        return ThreadPool.post(new Job<List<Contact>>(ContactEvent.SEARCH_CONTACT.getMethod()) {
            @Override
            public List<Contact> run() {
                // Runs two searches with the same key that differ only in the second argument,
                // true then false. A null from either becomes an empty list, so the merged result
                // holds the first search's hits followed by the second's and is never null.
                List<Contact> searchContactList = com.lanvilio.common
                        .ContactManager.getInstance().search(key, true, false);
                List<Contact> searchContactList2 = com.lanvilio.common
                        .ContactManager.getInstance().search(key, false, false);
                if (null == searchContactList) {
                    searchContactList = new ArrayList<>();
                }
                if (null == searchContactList2) {
                    searchContactList2 = new ArrayList<>();
                }
                List<Contact> resultList = new ArrayList<>();
                resultList.addAll(searchContactList);
                resultList.addAll(searchContactList2);
                return resultList;
            }

            @Override
            public void finish(List<Contact> contactList) {
                notifyObserver(ContactEvent.SEARCH_CONTACT, new Object[]{key, contactList});
            }
        });
    }


    /**
     * 获取调过来的云端联系人
     */
    public AsyncTask getContactCloudList() {
        return ThreadPool.post(new Job<List<Contact>>(ContactEvent.GET_CONTACT_CLOUD_LIST.getMethod()) {
            @Override
            public List<Contact> run() {
                List<Contact> cloudContactList = com.lanvilio.common.ContactManager.getInstance().getAllCloudContact();
                // A null from the source is replaced by an empty list, so observers receive a list
                // even when nothing is found.
                if (null == cloudContactList) {
                    cloudContactList = new ArrayList<>();
                }
                return cloudContactList;
            }

            @Override
            public void finish(List<Contact> cloudContactList) {
                // The list is wrapped in a one-element array as the single argument of the
                // getContactCloudList observer method.
                notifyObserver(ContactEvent.GET_CONTACT_CLOUD_LIST, new List[]{cloudContactList});
            }
        });
    }

    /**
     * 获取本地联系人列表
     */
    public void getContactLocalList() {
        // Unlike the other loaders this returns nothing, so callers get no handle on the posted
        // task.
        ThreadPool.post(new Job<List<Contact>>("reqContactLocalList") {
            @Override
            public List<Contact> run() {
                List<Contact> cloudContactList = com.lanvilio.common.ContactManager.getInstance().getAllLocaleContact();
                if (null == cloudContactList) {
                    cloudContactList = new ArrayList<>();
                }
                return cloudContactList;
            }

            @Override
            public void finish(List<Contact> data) {
                ContactManager.this.notifyObserver(ContactEvent.GET_CONTACT_LOCAL_LIST, new List[]{data});
            }
        });
    }


    /**
     * Sends ORG_LOAD_FINISH with no arguments and no background job.
     */
    public void orgLoadFinish() {
        notifyObserver(ContactEvent.ORG_LOAD_FINISH);
    }

    @Override
    public void println(String s) {
        // Manager log output goes to the error level under the ContactManager tag.
        YLog.e(TAG, s);
    }
}
