package com.lanvilio.common.data;

/**
 * What a loaded directory node shows: the display name, the number to dial and, for a department
 * or favorite group, how many members it holds (all levels below it).
 */
public class OrgNodeData {
    private String name;
    private String number;
    private String displayNumber;
    private int count;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The number to call; empty for a department.
     */
    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * The number as shown in lists; falls back to the dial number.
     */
    public String getDisplayNumber() {
        return displayNumber != null ? displayNumber : (number != null ? number : "");
    }

    public void setDisplayNumber(String displayNumber) {
        this.displayNumber = displayNumber;
    }

    /**
     * Members below a department or group; 1 for a member.
     */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public String toString() {
        return "OrgNodeData{name=" + name + ", number=" + number + ", count=" + count + "}";
    }
}
