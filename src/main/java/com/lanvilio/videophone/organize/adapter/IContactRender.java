/*
 * Contract for child rows: create builds the view, setData fills it from the adapter's child.
 */
package com.lanvilio.videophone.organize.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface IContactRender {

    View create(Context context, ViewGroup parent);

    void setData(ContactsOrganizeAdapter adapter, int groupPosition, int childPosition);
}
