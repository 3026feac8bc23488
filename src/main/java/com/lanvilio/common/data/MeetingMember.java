/*
 * Holds one attendee of a meeting as a name and a number, either of which may be null. It travels
 * inside Meeting's member list, where Meeting writes it with writeTypedList and reads it back
 * through CREATOR.
 */
package com.lanvilio.common.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One attendee of a scheduled meeting.
 */
public class MeetingMember implements Parcelable {
    private String name;
    private String number;

    public MeetingMember() {
    }

    public MeetingMember(String name, String number) {
        this.name = name;
        this.number = number;
    }

    /**
     * Reads the two strings in the same order writeToParcel writes them, name first and then
     * number.
     */
    protected MeetingMember(Parcel in) {
        name = in.readString();
        number = in.readString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(number);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * createTypedArrayList in Meeting uses this field to rebuild each member from the parcel.
     */
    public static final Creator<MeetingMember> CREATOR = new Creator<MeetingMember>() {
        @Override
        public MeetingMember createFromParcel(Parcel in) {
            return new MeetingMember(in);
        }

        @Override
        public MeetingMember[] newArray(int size) {
            return new MeetingMember[size];
        }
    };
}
