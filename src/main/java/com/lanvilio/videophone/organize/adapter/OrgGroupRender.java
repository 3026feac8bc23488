/*
 * Draws the organisation group header: besides the name, it shows the total count in parentheses
 * and an arrow that follows the expanded state. It keeps its views, tags the row with itself for
 * reuse, and in selectable mode fills the check box from the select state of the organisation root
 * node.
 */
package com.lanvilio.videophone.organize.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.lanvilio.common.CallBack;
import com.lanvilio.common.data.ContactGroup;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.view.MiddleEllipseTextView;

public class OrgGroupRender implements IGroupRender {

    private static final String TAG = OrgGroupRender.class.getSimpleName();

    private ImageView indictor;

    private MiddleEllipseTextView groupName;

    private CheckBox select;

    @Override
    public View create(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.contact_group_item, parent, false);
        groupName = (MiddleEllipseTextView) view.findViewById(R.id.contact_group_name);
        select = (CheckBox) view.findViewById(R.id.contact_check_box);

        indictor = (ImageView) view.findViewById(R.id.contact_grouop_indictor);

        view.setTag(this);
        return view;
    }

    @Override
    public void setData(final ContactsOrganizeAdapter adapter, int groupPosition, boolean isGroupExpanded) {
        ContactGroup group = adapter.getGroup(groupPosition);
        if (group == null) {
            return;
        }

        // The arrow points down for an expanded group and right for a collapsed one, and is reset
        // on every bind since the view may be recycled.
        if (isGroupExpanded)
            indictor.setImageResource(R.drawable.contact_group_down);
        else
            indictor.setImageResource(R.drawable.contact_group_right);

        if (adapter.isSelectable()) {
            select.setVisibility(View.VISIBLE);

            select.setTag(R.id.tag_group_position, groupPosition);
            select.setOnCheckedChangeListener(null);

            // A group with total count 0 gets an unchecked, disabled box and no state lookup.
            if (group.getTotalCount() == 0) {
                select.setEnabled(false);
                select.setChecked(false);
                select.setClickable(false);
            } else {
                // As for the favorites group: the box takes the organisation root's state, and
                // the listener is attached after setChecked.
                adapter.getDataSource().getSelectState(adapter.getDataSource().getRootOrgNode(),
                        new CallBack<Integer, Void>() {
                            @Override
                            public void onSuccess(Integer state) {
                                select.setOnCheckedChangeListener(null);
                                // State 0 gives checked and locked, state 1 checked and clickable,
                                // and any other value, such as 2, unchecked and clickable; the
                                // listener is attached only when clickable.
                                select.setChecked(state == 0 || state == 1);
                                select.setClickable(state != 0);
                                select.setEnabled(state != 0);
                                if (state != 0) {
                                    select.setOnCheckedChangeListener(adapter.getOnGroupCheckedChangeListener());
                                }
                            }
                        });
            }

        } else {
            select.setVisibility(View.GONE);
        }

        String groupNameStr = group.getName();
        // A group with 12 members shows its name with the text (12).
        String groupCountStr = "(" + group.getTotalCount() + ")";
        groupName.setText(groupNameStr, groupCountStr);
    }

}
