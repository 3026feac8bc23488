/*
 * Draws the favorites group header: it inflates the row, keeps its name text and check box, and
 * stores itself as the view's tag so ContactsOrganizeAdapter can reuse it for recycled rows. Each
 * bind writes the group name with no count and, in selectable mode, sets the check box from the
 * select state of the data source's favorites root.
 */
package com.lanvilio.videophone.organize.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.lanvilio.common.CallBack;
import com.lanvilio.common.data.ContactGroup;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.view.MiddleEllipseTextView;

public class FavoriteGroupRender implements IGroupRender {

    private static final String TAG = FavoriteGroupRender.class.getSimpleName();

    private MiddleEllipseTextView groupName;

    private CheckBox select;

    @Override
    public View create(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.favorite_group_item, parent, false);
        groupName = (MiddleEllipseTextView) view.findViewById(R.id.contact_group_name);
        select = (CheckBox) view.findViewById(R.id.contact_check_box);
        view.setTag(this);
        return view;
    }

    @Override
    public void setData(final ContactsOrganizeAdapter adapter, int groupPosition, boolean isGroupExpanded) {
        ContactGroup group = adapter.getGroup(groupPosition);
        // A position without a group leaves the row as it was last drawn.
        if (group == null) {
            return;
        }

        if (adapter.isSelectable()) {
            select.setVisibility(View.VISIBLE);

            // Stores the group position on the box under tag_group_position, so code handling the
            // box can find its group.
            select.setTag(R.id.tag_group_position, groupPosition);
            // Clearing the listener first keeps the setChecked calls below from reaching a
            // listener left by an earlier bind of this recycled view.
            select.setOnCheckedChangeListener(null);

            // An empty group gets an unchecked, disabled box and no state lookup.
            if (group.getTotalCount() == 0) {
                select.setEnabled(false);
                select.setChecked(false);
                select.setClickable(false);
            } else {
                adapter.getDataSource().getSelectState(adapter.getDataSource().getRootFavoriteNode(),
                        new CallBack<Integer, Void>() {

                            @Override
                            public void onSuccess(Integer integer) {
                                select.setOnCheckedChangeListener(null);
                                // state 0: shown as checked and locked
                                if (integer == 0) {
                                    select.setChecked(true);
                                    select.setClickable(false);
                                    select.setEnabled(false);
                                } else {
                                    // Any state other than 0 or 1, for example 2, leaves the box
                                    // unchecked but clickable, with the group listener attached.
                                    select.setChecked(integer == 1);
                                    select.setClickable(true);
                                    select.setEnabled(true);
                                    select.setOnCheckedChangeListener(adapter.getOnGroupCheckedChangeListener());
                                }
                            }

                        });

            }
        } else {
            select.setVisibility(View.GONE);
        }

        String groupNameStr = group.getName();
        // An empty count string means the favorites header shows only its name.
        String groupCountStr = "";
        groupName.setText(groupNameStr, groupCountStr);
    }

}
