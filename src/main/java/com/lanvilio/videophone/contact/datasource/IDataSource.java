/*
 * Contract for a source of selectable models. Adapters bind to it to be refreshed, and selection
 * changes and the select-state query deliver their results through a callback. The selected list,
 * the count, reset and release return their results directly.
 */
package com.lanvilio.videophone.contact.datasource;

import android.os.AsyncTask;

import com.lanvilio.common.CallBack;
import com.lanvilio.common.data.SelectableModel;

import java.util.List;

public interface IDataSource<D extends SelectableModel> {

    void bindAdapter(IAdapter adapter);

    void unBindAdapter(IAdapter adapter);

    List<D> getExcludeModelList();

    AsyncTask getSelectState(D model, CallBack<Integer, Void> callBack);

    void select(D model, CallBack<Void, Void> callBack);

    void select(List<D> modelList, CallBack<Void, Void> callBack);

    void cancelSelected(D model, CallBack<Void, Void> callBack);

    void cancelSelected(List<D> modelList, CallBack<Void, Void> callBack);

    void toggleSelected(D model, CallBack<Void, Void> callBack);

    List<D> getSelectedList();

    int getSelectedMemberCount();

    void reset();

    void release();
}
