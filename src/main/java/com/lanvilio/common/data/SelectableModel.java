package com.lanvilio.common.data;

/**
 * A model a selection list can tick. A disabled model keeps its selection state but cannot be
 * toggled by the user; models start enabled and not selected.
 */
public class SelectableModel implements Model {
    protected boolean mSelected = false;
    protected boolean mEnabled = true;

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }
}
