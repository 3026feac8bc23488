/*
 * Renders one row of an organization list from a single inflated layout that holds both a
 * department sub-layout and a user sub-layout, showing exactly one of them per bind. create
 * inflates the row and caches its child views once. setData fetches the node from the adapter and
 * sends type 10 nodes to renderDepartment and every other node to renderUser. Both ask the
 * adapter's data source for the node's selection state asynchronously and store the returned task
 * on the checkbox under tag_task, so a later bind of the same recycled row can cancel it first.
 * Because the cached views are reused across binds, each branch resets visibility, enabled state
 * and the checked listener itself.
 */
package com.lanvilio.videophone.organize.render;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvilio.base.util.YLog;
import com.lanvilio.common.CallBack;
import com.lanvilio.common.ContactManager;
import com.lanvilio.common.data.OrgNode;
import com.lanvilio.common.data.OrgNodeData;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.organize.adapter.ContactsOrganizeAdapter;
import com.lanvilio.videophone.organize.adapter.IContactRender;

public class OrgNodeRender implements IContactRender {
    private View mConvertView;
    private View mChildView;
    private TextView mChildName;
    private ImageView mChildIcon;
    private TextView mChildNumber;
    private CheckBox mChildSelect;
    private View mGroupView;
    private TextView mGroupName;
    private CheckBox mSelect;
    private TextView mGroupMemberNumber;
    private static final String TAG = "OrgNodeRender";

    @Override
    public View create(Context context, ViewGroup parent) {
        // The parent is passed only so the row gets its layout params; attachToRoot is false,
        // which leaves adding the row to the list view.
        mConvertView = LayoutInflater.from(context).inflate(R.layout.item_contact_organize, parent, false);
        mGroupView = mConvertView.findViewById(R.id.contact_org_item);
        mGroupName = (TextView) mGroupView.findViewById(R.id.contact_group_name);
        mSelect = (CheckBox) mGroupView.findViewById(R.id.contact_check_status);
        mGroupMemberNumber = (TextView) mGroupView.findViewById(R.id.contact_group_count);

        mChildView = mConvertView.findViewById(R.id.contact_user_item);
        // Both sub-layouts contain a checkbox with the same id contact_check_status, so each one
        // is looked up inside its own sub-layout rather than from the root view.
        mChildSelect = (CheckBox) mChildView.findViewById(R.id.contact_check_status);
        mChildIcon = (ImageView) mChildView.findViewById(R.id.contact_icon);
        mChildName = (TextView) mChildView.findViewById(R.id.contact_screen_name);
        mChildNumber = (TextView) mChildView.findViewById(R.id.contact_number);
        // Stores this renderer on the root view, so a caller that holds only the view can reach
        // the renderer again through getTag.
        mConvertView.setTag(this);
        return mConvertView;
    }

    @Override
    public void setData(final ContactsOrganizeAdapter adapter, final int groupPosition, final int childPosition) {
        final OrgNode child = adapter.getChild(groupPosition, childPosition);
        // A missing node is only logged, so the row keeps whatever the previous bind showed.
        if (child == null) {
            YLog.e(TAG, "getChild failed : group " + groupPosition + ",child " + childPosition);
            return;
        }

        // type 10 is a department node
        if (child.getType() == 10) {
            renderDepartment(child, adapter, groupPosition, childPosition);
        } else {
            renderUser(child, adapter, groupPosition, childPosition);
        }
    }

    public static String getOrgNodeDisplayName(Context context, OrgNode node) {
        // Delegates to ContactManager.localizeDepartName with the node's raw name and its i18n
        // key.
        return ContactManager.localizeDepartName(node.getName(), node.getI18nKey());
    }

    /**
     * Cancels the task that an earlier bind stored on this checkbox under tag_task, if there is
     * one, before the row shows new content.
     */
    private static void cancelSelectTask(CheckBox checkBox) {
        AsyncTask lastTask = (AsyncTask) checkBox.getTag(R.id.tag_task);
        if (lastTask != null) {
            lastTask.cancel(true);
        }
    }

    private void renderDepartment(final OrgNode child, final ContactsOrganizeAdapter adapter, final int groupPosition,
                                  final int childPosition) {
        // Only one sub-layout is visible per bind, so both visibilities are set every time on the
        // recycled row.
        mChildView.setVisibility(View.GONE);
        mGroupView.setVisibility(View.VISIBLE);

        // Only load status 2 shows the real name, the member count and the checkbox; any other
        // status falls through to the loading placeholder below.
        if (child.getDataLoadStatus() == 2) {
            String name = getOrgNodeDisplayName(mGroupName.getContext(), child);

            mGroupName.setText(name);
            mGroupMemberNumber.setVisibility(View.VISIBLE);
            // For example, a count of 12 is shown as " (12)" after the name.
            mGroupMemberNumber.setText(" (" + child.getData().getCount() + ")");

            // CompoundButton.setChecked notifies the current listener, so the listener from a
            // previous bind is removed before any programmatic setChecked below; otherwise the
            // adapter would see a change the user never made.
            mSelect.setOnCheckedChangeListener(null);

            if (adapter.isSelectable()) {
                mSelect.setVisibility(View.VISIBLE);
                // A department with zero members gets no state lookup: any pending task is
                // cancelled and the checkbox is shown unchecked and locked.
                if (child.getData().getCount() == 0) {
                    YLog.i(TAG, "getCount 0 Select unable " + child.getName());
                    cancelSelectTask(mSelect);
                    mSelect.setEnabled(false);
                    mSelect.setChecked(false);
                    mSelect.setClickable(false);
                } else {
                    AsyncTask lastTask = (AsyncTask) mSelect.getTag(R.id.tag_task);
                    if (lastTask != null) {
                        lastTask.cancel(true);
                    }

                    // In the callback, state 0 shows the box checked but locked; any other state
                    // makes it clickable and checks it only for state 1, so state 2 shows an
                    // unchecked, clickable box.
                    AsyncTask task = adapter.getDataSource().getSelectState(child, new CallBack<Integer, Void>() {
                        @Override
                        public void onSuccess(Integer state) {
                            mSelect.setOnCheckedChangeListener(null);
                            // 0: disabled, 1: fully selected
                            if (state == 0) {
                                YLog.i(TAG, "getSelectState Select STATE_DISABLED " + child.getName());
                                mSelect.setEnabled(false);
                                mSelect.setChecked(true);
                                mSelect.setClickable(false);
                            } else {
                                YLog.i(TAG, "getSelectState Select STATE 1 " + child.getName());
                                mSelect.setOnCheckedChangeListener(null);
                                mSelect.setChecked(state == 1);
                                // The position tags are rewritten before the adapter's listener is
                                // attached, because a recycled checkbox still carries the
                                // positions of the row it showed before.
                                mSelect.setTag(R.id.tag_child_position, childPosition);
                                mSelect.setTag(R.id.tag_group_position, groupPosition);
                                mSelect.setOnCheckedChangeListener(adapter.getOnChildCheckedChangeListener());

                                mConvertView.setEnabled(true);
                                mSelect.setClickable(true);
                                mSelect.setEnabled(true);
                            }
                        }
                    });

                    // Keeping the task on the checkbox is what lets the next bind of this row
                    // cancel it.
                    mSelect.setTag(R.id.tag_task, task);
                }
            } else {
                // When the adapter is not selectable, the checkbox is hidden and the whole row
                // view is disabled.
                mSelect.setVisibility(View.GONE);
                mConvertView.setEnabled(false);
                mSelect.setEnabled(false);
            }
        } else {
            // While the node is still loading, any lookup started by an earlier bind is cancelled
            // and the checkbox is left disabled with no listener.
            cancelSelectTask(mSelect);
            mSelect.setOnCheckedChangeListener(null);
            mSelect.setEnabled(false);
            mGroupMemberNumber.setVisibility(View.GONE);
            mGroupName.setText(R.string.org_loading);
        }
    }

    /**
     * Same pattern as renderDepartment for the user sub-layout, but with no count check.
     */
    private void renderUser(final OrgNode child, final ContactsOrganizeAdapter adapter, final int groupPosition,
                            final int childPosition) {
        mChildView.setVisibility(View.VISIBLE);
        mGroupView.setVisibility(View.GONE);
        if (child.getDataLoadStatus() == 2) {
            OrgNodeData data = child.getData();
            mChildName.setText(data.getName());
            // Picks the head icon from the node type; type 8 and any unlisted type share the same
            // drawable.
            switch (child.getType()) {
                case 1:
                    mChildIcon.setImageResource(R.drawable.icon_contact_head_cloud);
                    break;
                case 2:
                    mChildIcon.setImageResource(R.drawable.icon_contact_head_yms);
                    break;
                case 3:
                    mChildIcon.setImageResource(R.drawable.icon_contact_head_vmr);
                    break;
                case 4:
                    mChildIcon.setImageResource(R.drawable.icon_contact_head_vcs);
                    break;
                case 8:
                    mChildIcon.setImageResource(R.drawable.icon_contact_head_third);
                    break;
                default:
                    mChildIcon.setImageResource(R.drawable.icon_contact_head_third);
            }
            mChildNumber.setText(data.getDisplayNumber());

            mChildSelect.setOnCheckedChangeListener(null);

            if (adapter.isSelectable()) {
                mChildSelect.setVisibility(View.VISIBLE);
                // Cancels the previous bind's lookup before starting a new one for this node.
                cancelSelectTask(mChildSelect);
                AsyncTask task = adapter.getDataSource().getSelectState(child, new CallBack<Integer, Void>() {
                    @Override
                    public void onSuccess(Integer state) {
                        mChildSelect.setOnCheckedChangeListener(null);
                        // State 0 shows a checked but locked box; other states follow the same
                        // rule as departments, with only state 1 checked.
                        if (state == 0) {
                            mChildSelect.setEnabled(false);
                            mChildSelect.setClickable(false);
                            mChildSelect.setChecked(true);
                        } else {
                            mChildSelect.setOnCheckedChangeListener(null);
                            mChildSelect.setChecked(state == 1);
                            mChildSelect.setTag(R.id.tag_child_position, childPosition);
                            mChildSelect.setTag(R.id.tag_group_position, groupPosition);
                            mChildSelect.setOnCheckedChangeListener(adapter.getOnChildCheckedChangeListener());

                            mChildSelect.setEnabled(true);
                            mChildSelect.setClickable(true);
                        }
                    }
                });
                mChildSelect.setTag(R.id.tag_task, task);
            } else {
                mChildSelect.setVisibility(View.GONE);
                mConvertView.setEnabled(false);
                mChildSelect.setEnabled(false);
            }
        } else {
            // Placeholder content while the node's data is not yet at load status 2; the checkbox
            // stays disabled without a listener.
            mChildName.setText(R.string.org_loading);
            mChildIcon.setImageResource(R.drawable.icon_contact_head_cloud);
            mChildNumber.setText("");
            cancelSelectTask(mChildSelect);
            mChildSelect.setOnCheckedChangeListener(null);
            mChildSelect.setEnabled(false);
        }
    }
}
