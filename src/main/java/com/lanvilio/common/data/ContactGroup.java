package com.lanvilio.common.data;

import android.text.TextUtils;

/**
 * A group header of the org contact list: type 0 the organisation, type 1 the favorites. Two
 * groups are equal when type and selected id match, so a second placeholder of the same kind is
 * not added while the first one is being renamed.
 */
public class ContactGroup {
    private String name;
    private final int type;
    private int totalCount;
    private String selectedId;

    public ContactGroup(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getType() {
        return type;
    }

    public String getSelectedId() {
        return selectedId;
    }

    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ContactGroup)) {
            return false;
        }
        ContactGroup other = (ContactGroup) o;
        return type == other.type && TextUtils.equals(selectedId, other.selectedId);
    }

    @Override
    public int hashCode() {
        return type * 31 + (selectedId != null ? selectedId.hashCode() : 0);
    }
}
