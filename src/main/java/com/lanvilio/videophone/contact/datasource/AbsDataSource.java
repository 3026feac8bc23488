/*
 * Keeps the adapters bound to a data source and tells each of them to refresh when the data
 * changes; subclasses call notifyDataSetChanged after changing their data.
 */
package com.lanvilio.videophone.contact.datasource;

import com.lanvilio.common.data.SelectableModel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbsDataSource<D extends SelectableModel> implements IDataSource<D> {
    /**
     * Copy-on-write list, so binding or unbinding an adapter during a notify loop does not break
     * the iteration.
     */
    protected List<IAdapter> mAdapters = new CopyOnWriteArrayList<>();

    @Override
    public void bindAdapter(IAdapter adapter) {
        if (!mAdapters.contains(adapter)) {
            mAdapters.add(adapter);
        }
    }

    @Override
    public void unBindAdapter(IAdapter adapter) {
        mAdapters.remove(adapter);
    }

    protected void notifyDataSetChanged() {
        if (mAdapters == null) {
            return;
        }

        for (IAdapter adapter : mAdapters) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
