/*
 * Holds a contact list for a selection screen and tracks which contacts are selected, with a
 * lazily built view that leaves out type-3 contacts. Selection changes and the select-state query
 * run as jobs posted to ThreadPool. Each job finds the contact in the full list by serial number,
 * then reads or changes the flags on that stored instance. It reports through the callback only
 * while the callback's releasable is still live. Counting, listing and reset run directly on the
 * caller's thread. Until setDataSource is called, queries give null, an empty list or zero, and
 * selection calls do nothing.
 */
package com.lanvilio.videophone.contact.datasource;

import android.os.AsyncTask;

import com.lanvilio.base.util.PerformanceTrack;
import com.lanvilio.common.CallBack;
import com.lanvilio.common.data.Contact;
import com.lanvilio.utils.Job;
import com.lanvilio.utils.ThreadPool;

import java.util.ArrayList;
import java.util.List;

public class ContactDataSourceImpl extends AbsDataSource<Contact> {

    /**
     * Full list passed to setDataSource, held by reference; every lookup, selection change and
     * count works on it.
     */
    protected List<Contact> mDataSource;
    /**
     * Lazy cache of mDataSource without type-3 contacts; it holds the same Contact instances, so
     * selection flags set through either list show in both.
     */
    protected List<Contact> mExcludeVMRDataSource;

    /**
     * Drops the filtered cache so the next getDataSource(true) rebuilds it from the new list.
     */
    public void setDataSource(List<Contact> list) {
        mDataSource = list;
        mExcludeVMRDataSource = null;
    }

    /**
     * Only setDataSource and release reset the cache, so entries added to or removed from the list
     * itself after filtering are not reflected in the filtered list.
     */
    public List<Contact> getDataSource(boolean excludeVMR) {
        if (excludeVMR) {
            if (mExcludeVMRDataSource == null) {
                mExcludeVMRDataSource = excludeVMRAccount(mDataSource);
            }

            return mExcludeVMRDataSource;
        }

        return mDataSource;
    }

    /***
     * 把VMR类型的去除
     */
    public static List<Contact> excludeVMRAccount(List<Contact> source) {
        // A null source gives null; an empty list gives a new empty list. The copy is timed
        // through PerformanceTrack.
        if (source == null) {
            return null;
        }
        PerformanceTrack.startTrack("excludeVMRAccount");
        List<Contact> target = new ArrayList<>();
        for (Contact contact : source) {
            // type 3 is a VMR account
            if (contact.getType() != 3) {
                target.add(contact);
            }
        }
        PerformanceTrack.endTrackWithWarning("excludeVMRAccount");
        return target;
    }

    /**
     * Matches by serial number and reads the flag from the stored instance, not the passed one;
     * the first match decides.
     */
    private boolean isSelected(Contact model) {
        if (mDataSource == null || model == null) {
            return false;
        }

        for (Contact contact : mDataSource) {
            if (model.getSerialNumber().equals(contact.getSerialNumber())) {
                return contact.isSelected();
            }
        }

        return false;
    }

    private boolean isEnable(Contact model) {
        if (mDataSource == null || model == null) {
            return false;
        }

        for (Contact contact : mDataSource) {
            if (model.getSerialNumber().equals(contact.getSerialNumber())) {
                return contact.isEnabled();
            }
        }

        return false;
    }

    // 0: disabled, 1: selected, 2: not selected
    private Integer getSelectState(Contact model) {

        // A contact missing from the list counts as disabled, so it also yields 0.
        if (!isEnable(model)) {
            return 0;
        }

        return isSelected(model) ? 1 : 2;
    }

    @Override
    public AsyncTask getSelectState(final Contact model, final CallBack<Integer, Void> callBack) {
        // run computes the state inside the job; finish hands it to the callback only if the
        // callback and its releasable exist and it has not been released, otherwise the result is
        // dropped.
        return ThreadPool.postSingleJob(new Job<Integer>("getSelectState") {
            @Override
            public Integer run() {
                return getSelectState(model);
            }

            @Override
            public void finish(Integer result) {
                if (callBack != null && callBack.getReleasable() != null && !callBack.getReleasable().isRelease()) {
                    callBack.onSuccess(result);
                }
            }
        });
    }


    /**
     * Stops at the first serial match; a disabled match is left unchanged and, unlike
     * toggleSelected, no later entry is tried.
     */
    private void select(Contact model) {
        if (model == null || mDataSource == null) {
            return;
        }
        for (Contact contact : mDataSource) {
            if (model.getSerialNumber().equals(contact.getSerialNumber())) {
                if (contact.isEnabled()) {
                    contact.setSelected(true);
                }
                return;
            }
        }
    }

    @Override
    public void select(final Contact model, final CallBack<Void, Void> callBack) {
        ThreadPool.postSingleJob(new Job<Void>("select") {
            @Override
            public Void run() {
                select(model);
                return null;
            }

            @Override
            public void finish(Void aVoid) {
                if (callBack != null && callBack.getReleasable() != null && !callBack.getReleasable().isRelease()) {
                    callBack.onSuccess(null);
                }
            }
        });
    }

    @Override
    public void select(final List<Contact> modelList, final CallBack<Void, Void> callBack) {
        ThreadPool.postSingleJob(new Job<Void>("select") {
            @Override
            public Void run() {
                // Each model is handled like a single select; models with no match in the list are
                // skipped.
                for (Contact model : modelList) {
                    select(model);
                }
                return null;
            }

            @Override
            public void finish(Void aVoid) {
                if (callBack != null && callBack.getReleasable() != null && !callBack.getReleasable().isRelease()) {
                    callBack.onSuccess(null);
                }
            }
        });
    }

    /**
     * Same lookup as select, clearing the flag instead; disabled contacts keep their state.
     */
    private void cancelSelected(Contact model) {
        if (model == null || mDataSource == null) {
            return;
        }

        for (Contact contact : mDataSource) {
            if (model.getSerialNumber().equals(contact.getSerialNumber())) {
                if (contact.isEnabled()) {
                    contact.setSelected(false);
                }
                return;
            }
        }
    }

    @Override
    public void cancelSelected(final Contact model, final CallBack<Void, Void> callBack) {
        ThreadPool.postSingleJob(new Job<Void>("cancelSelected") {
            @Override
            public Void run() {
                cancelSelected(model);
                return null;
            }

            @Override
            public void finish(Void aVoid) {
                if (callBack != null && callBack.getReleasable() != null && !callBack.getReleasable().isRelease()) {
                    callBack.onSuccess(null);
                }
            }
        });
    }

    @Override
    public void cancelSelected(final List<Contact> modelList, final CallBack<Void, Void> callBack) {
        ThreadPool.postSingleJob(new Job<Void>("cancelSelected") {
            @Override
            public Void run() {
                for (Contact model : modelList) {
                    cancelSelected(model);
                }
                return null;
            }

            @Override
            public void finish(Void aVoid) {
                if (callBack != null && callBack.getReleasable() != null && !callBack.getReleasable().isRelease()) {
                    callBack.onSuccess(null);
                }
            }
        });
    }

    private void toggleSelected(Contact model) {
        if (mDataSource == null || model == null) {
            return;
        }

        for (Contact contact : mDataSource) {
            // Disabled entries are skipped before the serial check, so a disabled contact is never
            // flipped and the search moves on to later entries.
            if (!contact.isEnabled()) {
                continue;
            }

            if (model.getSerialNumber().equals(contact.getSerialNumber())) {
                contact.setSelected(!contact.isSelected());
                return;
            }
        }
    }

    @Override
    public void toggleSelected(final Contact model, final CallBack<Void, Void> callBack) {
        ThreadPool.postSingleJob(new Job<Void>("toggleSelected") {
            @Override
            public Void run() {
                toggleSelected(model);
                return null;
            }

            @Override
            public void finish(Void aVoid) {
                if (callBack != null && callBack.getReleasable() != null && !callBack.getReleasable().isRelease()) {
                    callBack.onSuccess(null);
                }
            }
        });
    }

    @Override
    public List<Contact> getSelectedList() {
        // Takes only contacts that are both enabled and selected, so a disabled contact is left
        // out even if its selected flag is set.
        List<Contact> list = new ArrayList<>();
        if (mDataSource != null) {
            for (Contact contact : mDataSource) {
                if (contact.isEnabled() && contact.isSelected()) {
                    list.add(contact);
                }
            }
        }
        return list;
    }

    @Override
    public List<Contact> getExcludeModelList() {
        // Null until getDataSource(true) has run after the last setDataSource or release.
        return mExcludeVMRDataSource;
    }

    @Override
    public int getSelectedMemberCount() {
        // Same enabled-and-selected rule as getSelectedList, without building a list.
        int count = 0;
        if (mDataSource != null) {
            for (Contact contact : mDataSource) {
                if (contact.isSelected() && contact.isEnabled()) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public void reset() {
        // Clears every flag, disabled contacts included, and does not notify adapters.
        if (mDataSource != null) {
            for (Contact contact : mDataSource) {
                contact.setSelected(false);
            }
        }
    }

    @Override
    public void release() {
        if (mDataSource != null) {
            // Clears the list that was passed to setDataSource, notifies adapters while it is
            // empty, then drops the reference; a second call does nothing.
            mDataSource.clear();
            mExcludeVMRDataSource = null;
            notifyDataSetChanged();
            mDataSource = null;
        }
    }
}
