/*
 * Extends Param with the option list and current selection for SelectorActivity, and is Parcelable
 * so it can be carried in an intent.
 */
package com.lanvilio.videophone.settings;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SelectParam extends Param implements Parcelable {

    private List<String> mList;
    private String mSelectedItem;

    public SelectParam(List<String> list, String selectedItem, String title, String superTitle, int requestCode) {
        super(title, superTitle, requestCode);
        mList = list;
        mSelectedItem = selectedItem;
    }


    public List<String> getList() {
        return mList;
    }

    public void setList(List<String> list) {
        mList = list;
    }

    public String getSelectedItem() {
        return mSelectedItem;
    }

    public void setSelectedItem(String selectedItem) {
        mSelectedItem = selectedItem;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields go first, then the list, then the selection; the Parcel constructor
        // must read in exactly this order.
        super.writeToParcel(dest, flags);
        dest.writeStringList(this.mList);
        dest.writeString(this.mSelectedItem);
    }

    protected SelectParam(Parcel in) {
        super(in);
        // The list is rebuilt as a new ArrayList of strings on the receiving side.
        this.mList = in.createStringArrayList();
        this.mSelectedItem = in.readString();
    }

    /**
     * Parcel unmarshalling finds this CREATOR to rebuild a SelectParam when the intent extra is
     * read.
     */
    public static final Creator<SelectParam> CREATOR = new Creator<SelectParam>() {
        @Override
        public SelectParam createFromParcel(Parcel source) {
            return new SelectParam(source);
        }

        @Override
        public SelectParam[] newArray(int size) {
            return new SelectParam[size];
        }
    };
}
