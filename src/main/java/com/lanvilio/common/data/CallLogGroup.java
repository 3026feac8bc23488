package com.lanvilio.common.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Neighbouring call logs (newest first) with the same number, shown as one row. The list is never
 * empty for a group the managers build; its first entry is the latest call.
 */
public class CallLogGroup implements Parcelable {
    private List<Calllog> mCallLogList = new ArrayList<Calllog>();

    public CallLogGroup() {
    }

    public CallLogGroup(List<Calllog> callLogList) {
        if (callLogList != null) {
            mCallLogList.addAll(callLogList);
        }
    }

    public void addCalllog(Calllog calllog) {
        mCallLogList.add(calllog);
    }

    /**
     * The latest call of the group; null for an empty group.
     */
    public Calllog getLastCalllog() {
        return mCallLogList.isEmpty() ? null : mCallLogList.get(0);
    }

    public List<Calllog> getCallLogList() {
        return mCallLogList;
    }

    /**
     * The number all calls of the group share; "" for an empty group.
     */
    public String getNumber() {
        Calllog last = getLastCalllog();
        return last == null || last.number == null ? "" : last.number;
    }

    protected CallLogGroup(Parcel in) {
        in.readTypedList(mCallLogList, Calllog.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mCallLogList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CallLogGroup> CREATOR = new Creator<CallLogGroup>() {
        @Override
        public CallLogGroup createFromParcel(Parcel in) {
            return new CallLogGroup(in);
        }

        @Override
        public CallLogGroup[] newArray(int size) {
            return new CallLogGroup[size];
        }
    };

    @Override
    public String toString() {
        return "CallLogGroup number:" + getNumber() + " size:" + mCallLogList.size();
    }
}
