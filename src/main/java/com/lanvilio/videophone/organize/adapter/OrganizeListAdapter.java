/*
 * Backs a list of one org-tree level, where each row is either a department (node type 10) or a
 * user, and loads each node's details lazily the first time its row is asked for. setData fills
 * the list with a parent node's children. getItem starts an asynchronous fetch through
 * ContactManager, from the org source or the favorite source, and records progress on the node as
 * a load status of 0, 1 or 2. Each status change calls notifyDataSetChanged so the list redraws.
 * getView binds the row to a department or user holder, or shows a loading placeholder until the
 * status is 2. In selectable mode it fetches each checkbox's state asynchronously from mDataSource
 * and reports user toggles to OnModelSelectedListener.
 */
package com.lanvilio.videophone.organize.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvilio.base.util.YLog;
import com.lanvilio.common.CallBack;
import com.lanvilio.common.ContactManager;
import com.lanvilio.common.TranslateUtils;
import com.lanvilio.common.data.OrgNode;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.contact.datasource.IAdapter;
import com.lanvilio.videophone.organize.datasource.OrgNodeDataSourceImpl;
import com.lanvilio.videophone.organize.render.OrgNodeRender;

import java.util.ArrayList;
import java.util.List;

public class OrganizeListAdapter extends BaseAdapter implements IAdapter {

    private static final String TAG = OrganizeListAdapter.class.getSimpleName();

    private Context mContext;
    /**
     * Holds the same OrgNode objects as the parent's children, so load-status and data changes
     * made here are visible on those nodes too; never null after construction.
     */
    private List<OrgNode> mList;
    private boolean mIsSelectable;
    private OnModelSelectedListener mContactAdapterListener;
    /**
     * Chooses which ContactManager loader getItem uses: favorite node data when true, org node
     * data otherwise.
     */
    private boolean mIsLoadFavorite;
    /**
     * Passed unchanged to both loaders; this class does not interpret it.
     */
    private boolean mIsExcludeVMR;
    /**
     * Supplies the asynchronous select state for each checkbox in selectable mode.
     */
    private OrgNodeDataSourceImpl mDataSource;

    public OrganizeListAdapter(Context context, boolean isSelectable, boolean isExcludeVMR, boolean isLoadFavorite, OrgNodeDataSourceImpl dataSource) {
        mContext = context;
        mIsSelectable = isSelectable;
        mIsLoadFavorite = isLoadFavorite;
        mIsExcludeVMR = isExcludeVMR;
        mList = new ArrayList<OrgNode>();
        this.mDataSource = dataSource;
    }

    /**
     * Replaces the whole list and redraws; data.getChildren() must be non-null, since
     * ArrayList.addAll throws NullPointerException on null.
     */
    public synchronized void setData(OrgNode data) {
        mList.clear();
        mList.addAll(data.getChildren());
        notifyDataSetChanged();
    }

    /**
     * Does not call notifyDataSetChanged, so visible rows show the new mode only after the next
     * redraw.
     */
    public void setSelectable(boolean selectable) {
        mIsSelectable = selectable;
    }

    public boolean isSelectable() {
        return mIsSelectable;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values returned by getItemViewType, so a recycled convertView always
        // has the holder class that getView casts its tag to.
        return 2;
    }

    @Override
    public int getCount() {
        if (mList != null) {
            return mList.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // node type 10 is a department
        if (mList.get(position).getType() == 10) {
            return 0;
        } else {
            return 1;
        }
    }

    // data load status: 0 = not loaded, 1 = loading, 2 = loaded
    public OrgNode getItem(final int position) {
        // The status moves to 1 before the request goes out, so later calls do not issue a second
        // fetch for the same node. Those calls come from redraws and from getView reading
        // neighbouring rows while this one is still loading.
        if (mList.get(position).getDataLoadStatus() == 0) {
            final OrgNode result = mList.get(position);

            mList.get(position).setDataLoadStatus(1);

            // Redraw right away so the row shows its loading placeholder.
            notifyDataSetChanged();

            YLog.i("ContactLoader", "change status " + result.getNodeId() + " loading");
            if (!mIsLoadFavorite) {
                ContactManager.getInstance().getOrgNodeData(result, mIsExcludeVMR, new CallBack<OrgNode, Void>() {
                    @Override
                    public void onSuccess(OrgNode orgNode) {
                        // The callback can arrive after setData has swapped in a shorter list; if
                        // position is no longer inside it, the node is reset to 0 so it is
                        // requested again when next shown.
                        if (position < mList.size()) {
                            YLog.i("ContactLoader", "Organize load Child " + orgNode.getName() + " " + orgNode.getNodeId());
                            // Selectable mode copies only what a row with a checkbox needs (name,
                            // i18n key, Chinese flag, data); otherwise children, child load
                            // status, numbers, old id, parent ids and group are copied as well.
                            if (OrganizeListAdapter.this.mIsSelectable) {
                                result.setName(orgNode.getName());
                                result.setI18nKey(orgNode.getI18nKey());
                                result.setChinese(orgNode.isChinese());
                                result.setData(orgNode.getData());
                            } else {
                                result.setName(orgNode.getName());
                                result.setI18nKey(orgNode.getI18nKey());
                                result.setChinese(orgNode.isChinese());
                                result.setData(orgNode.getData());

                                result.setI18nKey(orgNode.getI18nKey());
                                result.setChildren(orgNode.getChildren());
                                result.setChildLoadStatus(orgNode.getChildLoadStatus());
                                result.setNumbers(orgNode.getNumbers());

                                result.setOldId(orgNode.getOldId());
                                result.setChinese(orgNode.isChinese());
                                result.setParentIdList(orgNode.getParentIdList());
                                result.setGroup(orgNode.getGroup());
                            }

                            // Status 2 is the only state in which the bind methods draw real
                            // content.
                            result.setDataLoadStatus(2);

                            notifyDataSetChanged();
                        } else {
                            YLog.i("ContactLoader", "Organize reset Child unload " + orgNode.getName() + " " + orgNode.getNodeId());
                            result.setDataLoadStatus(0);

                            notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(Void errCode) {
                        super.onFailure(errCode);
                        YLog.i("ContactLoader", "Organize onFailure reset Child unload " + result.getName() + " " + result.getNodeId());
                        // Resetting to 0 rather than leaving 1 makes the next getItem for this
                        // node retry the fetch.
                        result.setDataLoadStatus(0);

                        notifyDataSetChanged();
                    }
                });
            } else {
                // Same flow as the org branch, but through the static favorite loader.
                ContactManager.getFavoriteNodeData(result, mIsExcludeVMR, new CallBack<OrgNode, Void>() {
                    @Override
                    public void onSuccess(OrgNode favoriteData) {
                        YLog.i("ContactLoader", "Favorite load Child " + favoriteData.getName() + " " + favoriteData.getNodeId());
                        // The same bounds check as the org branch; an out-of-range position resets
                        // the node to 0.
                        if (position < mList.size()) {
                            if (OrganizeListAdapter.this.mIsSelectable) {
                                result.setName(favoriteData.getName());
                                result.setI18nKey(favoriteData.getI18nKey());
                                result.setChinese(favoriteData.isChinese());
                                result.setData(favoriteData.getData());
                            } else {
                                result.setName(favoriteData.getName());
                                result.setI18nKey(favoriteData.getI18nKey());
                                result.setChinese(favoriteData.isChinese());
                                result.setData(favoriteData.getData());

                                result.setI18nKey(favoriteData.getI18nKey());
                                result.setChildren(favoriteData.getChildren());
                                result.setChildLoadStatus(favoriteData.getChildLoadStatus());
                                result.setNumbers(favoriteData.getNumbers());

                                result.setOldId(favoriteData.getOldId());
                                result.setChinese(favoriteData.isChinese());
                                result.setParentIdList(favoriteData.getParentIdList());
                                result.setGroup(favoriteData.getGroup());
                            }
                            result.setDataLoadStatus(2);

                            notifyDataSetChanged();
                        } else {
                            result.setDataLoadStatus(0);

                            notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(Void errCode) {
                        super.onFailure(errCode);
                        result.setDataLoadStatus(0);

                        notifyDataSetChanged();
                    }
                });
            }
        }
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when setData changes the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Calling getItem here, and again for the neighbouring rows below, also starts loading
        // those neighbours if they are still unloaded.
        OrgNode orgNode = getItem(position);
        if (orgNode.getType() == 10) {
            final DepartmentViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.contact_org_item, parent, false);
                holder = new DepartmentViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (DepartmentViewHolder) convertView.getTag();
            }
            boolean isShowBottomDivider = true;
            // The last row keeps the default of true. Otherwise the divider shows only when the
            // next row is also a department. For example, rows [dept, dept, user] give dept0 true
            // and dept1 false.
            if (position + 1 < getCount()) {
                isShowBottomDivider = getItem(position + 1).getType() == 10;
            }
            initDepartmentViewHolder(holder, orgNode, isShowBottomDivider);
        } else {
            final UserViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.contact_user_item, parent, false);
                holder = new UserViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (UserViewHolder) convertView.getTag();
            }
            boolean isShowTopDivider = false;
            // The first row never gets a top divider. A user row directly after a department gets
            // one, so in [dept, dept, user] the user row shows it.
            if (position - 1 >= 0) {
                isShowTopDivider = getItem(position - 1).getType() == 10;
            }
            initUserViewHolder(holder, orgNode, isShowTopDivider);
        }
        return convertView;
    }

    private void initUserViewHolder(final UserViewHolder userViewHolder, final OrgNode orgNode, boolean isShowTopDivider) {
        if (orgNode.getDataLoadStatus() == 2) {
            // Returning here leaves the recycled view showing whatever it was last bound to.
            if (orgNode.getData() == null) {
                YLog.e(TAG, "initUserViewHolder orgNodeData is null " + orgNode.getNodeId());
                return;
            }
            if (isSelectable()) {
                userViewHolder.select.setVisibility(View.VISIBLE);
                // The listener is cleared before any state changes, so a recycled checkbox cannot
                // report a toggle for its new node through the old node's listener.
                userViewHolder.select.setOnCheckedChangeListener(null);
                userViewHolder.select.setTag(R.id.tag_data, orgNode);
                // A select-state lookup still running for the node this view showed before is
                // cancelled, so its late result cannot set the wrong checkbox state.
                AsyncTask task = (AsyncTask) userViewHolder.select.getTag(R.id.tag_task);
                if (task != null) {
                    task.cancel(true);
                }
                task = mDataSource.getSelectState(orgNode, new CallBack<Integer, Void>() {
                    @Override
                    public void onSuccess(Integer state) {
                        // Cleared again inside the callback so that setChecked below does not fire
                        // a listener. A new listener is attached only after the state is set, so
                        // loading a state is never reported as a user selection.
                        userViewHolder.select.setOnCheckedChangeListener(null);
                        // state 0: checked and locked, 1: checked, otherwise unchecked
                        if (state == 0) {
                            userViewHolder.select.setChecked(true);
                            userViewHolder.select.setClickable(false);
                            userViewHolder.select.setEnabled(false);
                        } else {
                            userViewHolder.select.setChecked(state == 1);
                            userViewHolder.select.setClickable(true);
                            userViewHolder.select.setEnabled(true);
                            userViewHolder.select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if (mContactAdapterListener != null) {
                                        mContactAdapterListener.onUserItemSelected(orgNode, buttonView, isChecked);
                                    }
                                }
                            });
                        }
                    }
                });
                // Stores the new task on the checkbox so the next bind of this view can cancel it.
                userViewHolder.select.setTag(R.id.tag_task, task);
            } else {
                userViewHolder.select.setVisibility(View.GONE);
            }

            // Types 1, 2, 3, 4 and 8 each pick an icon; any other type falls back to the same icon
            // as type 8.
            switch (orgNode.getType()) {
                case 1:
                    userViewHolder.userIcon.setImageResource(R.drawable.icon_contact_head_cloud);
                    break;
                case 2:
                    userViewHolder.userIcon.setImageResource(R.drawable.icon_contact_head_yms);
                    break;
                case 3:
                    userViewHolder.userIcon.setImageResource(R.drawable.icon_contact_head_vmr);
                    break;
                case 4:
                    userViewHolder.userIcon.setImageResource(R.drawable.icon_contact_head_vcs);
                    break;
                case 8:
                    userViewHolder.userIcon.setImageResource(R.drawable.icon_contact_head_third);
                    break;
                default:
                    userViewHolder.userIcon.setImageResource(R.drawable.icon_contact_head_third);
                    break;
            }
            // The display name goes through TranslateUtils together with the node's i18n key,
            // rather than using the raw data name.
            userViewHolder.userName.setText(TranslateUtils.translateNodeName(orgNode.getData().getName(), orgNode.getI18nKey()));
            userViewHolder.number.setText(orgNode.getData().getNumber());

            if (isShowTopDivider) {
                userViewHolder.topDivider.setVisibility(View.VISIBLE);
            } else {
                userViewHolder.topDivider.setVisibility(View.GONE);
            }
        } else {
            // Placeholder for status 0 or 1: empty number, loading text and the default cloud
            // icon.
            userViewHolder.number.setText("");
            userViewHolder.userName.setText(R.string.org_loading);
            userViewHolder.userIcon.setImageResource(R.drawable.icon_contact_head_cloud);
        }
    }

    /**
     * Mirrors initUserViewHolder but cancels stale lookups differently. Instead of cancelling a
     * stored AsyncTask, it marks the holder's previous callback released, and a released callback
     * ignores the state lookup it was issued for.
     */
    private void initDepartmentViewHolder(final DepartmentViewHolder departmentViewHolder, final OrgNode orgNode, boolean isShowBottomDivider) {
        if (orgNode.getDataLoadStatus() == 2) {
            if (orgNode.getData() == null) {
                YLog.e(TAG, "initDepartmentViewHolder error : " + orgNode);
                return;
            }
            if (isSelectable()) {
                departmentViewHolder.select.setVisibility(View.VISIBLE);
                departmentViewHolder.select.setOnCheckedChangeListener(null);
                // A department with a member count of 0 gets a disabled, unchecked checkbox and no
                // state lookup. Any earlier callback is released first so it cannot re-enable the
                // box.
                if (orgNode.getData().getCount() == 0) {
                    departmentViewHolder.releaseStateTask();
                    departmentViewHolder.select.setEnabled(false);
                    departmentViewHolder.select.setChecked(false);
                    departmentViewHolder.select.setClickable(false);
                } else {
                    departmentViewHolder.releaseStateTask();
                    // Kept on the holder so the next bind, or a switch to the loading placeholder,
                    // can release it.
                    departmentViewHolder.getStateTaskCallBack = new CallBack<Integer, Void>() {
                        @Override
                        public void onSuccess(Integer state) {
                            departmentViewHolder.select.setOnCheckedChangeListener(null);
                            // The same state codes as user rows: 0 checked and locked, 1 checked,
                            // anything else unchecked. Only unlocked boxes get a listener.
                            if (state == 0) {
                                departmentViewHolder.select.setChecked(true);
                                departmentViewHolder.select.setClickable(false);
                                departmentViewHolder.select.setEnabled(false);
                            } else {
                                departmentViewHolder.select.setChecked(state == 1);
                                departmentViewHolder.select.setClickable(true);
                                departmentViewHolder.select.setEnabled(true);
                                departmentViewHolder.select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        if (mContactAdapterListener != null) {
                                            mContactAdapterListener.onDepartmentItemSelected(orgNode, buttonView, isChecked);
                                        }
                                    }
                                });
                            }
                        }
                    };
                    mDataSource.getSelectState(orgNode, departmentViewHolder.getStateTaskCallBack);
                }
            } else {
                departmentViewHolder.select.setVisibility(View.GONE);
            }

            // The name comes from OrgNodeRender rather than straight from the node data, unlike
            // user rows.
            String displayName = OrgNodeRender.getOrgNodeDisplayName(departmentViewHolder.departmentName.getContext(), orgNode);
            departmentViewHolder.departmentName.setText(displayName);
            // The member count is shown in parentheses; for example a count of 12 displays as
            // "(12)".
            departmentViewHolder.departmentMemberNumber.setText("(" + orgNode.getData().getCount() + ")");
            if (isShowBottomDivider) {
                departmentViewHolder.bottomDivider.setVisibility(View.VISIBLE);
            } else {
                departmentViewHolder.bottomDivider.setVisibility(View.GONE);
            }
        } else {
            // Releasing here stops a lookup started for an earlier node from changing the checkbox
            // while this row shows the placeholder.
            departmentViewHolder.releaseStateTask();
            departmentViewHolder.departmentMemberNumber.setText("");
            departmentViewHolder.departmentName.setText(R.string.org_loading);
        }
    }

    public void setModelSelectedListener(OnModelSelectedListener listener) {
        mContactAdapterListener = listener;
    }

    /**
     * Caches the row's child views once per inflated layout, so a recycled row skips the
     * findViewById lookups.
     */
    private static class UserViewHolder {
        View rootView;
        CheckBox select;
        ImageView userIcon;
        TextView userName;
        TextView number;
        View bottomDivider;
        View topDivider;

        UserViewHolder(View rootView) {
            this.rootView = rootView;
            this.select = (CheckBox) rootView.findViewById(R.id.contact_check_status);
            this.userIcon = (ImageView) rootView.findViewById(R.id.contact_icon);
            this.userName = (TextView) rootView.findViewById(R.id.contact_screen_name);
            this.number = (TextView) rootView.findViewById(R.id.contact_number);
            this.bottomDivider = rootView.findViewById(R.id.bottom_divider);
            this.topDivider = rootView.findViewById(R.id.head_divider);
        }
    }

    private static class DepartmentViewHolder {
        /**
         * Looked up by the same id as the user row's checkbox, but from the department layout.
         */
        CheckBox select;
        TextView departmentName;
        TextView departmentMemberNumber;
        View bottomDivider;
        CallBack<Integer, Void> getStateTaskCallBack;

        DepartmentViewHolder(View rootView) {
            departmentName = (TextView) rootView.findViewById(R.id.contact_group_name);
            select = (CheckBox) rootView.findViewById(R.id.contact_check_status);
            departmentMemberNumber = (TextView) rootView.findViewById(R.id.contact_group_count);
            bottomDivider = rootView.findViewById(R.id.bottom_divider);
        }

        /** A released callback ignores the state lookup it was issued for. */
        void releaseStateTask() {
            if (getStateTaskCallBack != null) {
                getStateTaskCallBack.getReleasable().setRelease(true);
            }
        }
    }

    /**
     * Called only from checkbox listeners that are attached after an unlocked select state has
     * been applied.
     */
    public interface OnModelSelectedListener {
        void onDepartmentItemSelected(final OrgNode departmentNode, CompoundButton buttonView, boolean isChecked);

        /**
         * The third argument receives the checkbox's checked state from onCheckedChanged.
         */
        void onUserItemSelected(final OrgNode orgNode, CompoundButton buttonView, boolean isIgnore);
    }
}
