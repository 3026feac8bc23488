/*
 * A list adapter that loads the organization root and the favorite root through ContactManager and
 * hangs both under one lazily built virtual root node. It keeps the type-0 (organization) and
 * type-1 (favorite) group headers in the data source in step with them. loadOrg and loadFavorite
 * trigger RegularTaskUtil runnables, and each run cancels the previous AsyncTask before it starts
 * a new one. On success a runnable renames its group header, swaps the new root in under the
 * virtual root, and refreshes the list. Checkbox listeners read positions from view tags and
 * forward them to an optional OnModelSelectedListener. When the relevant root has no node id yet,
 * they revert the check instead.
 */
package com.lanvilio.videophone.organize.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.CompoundButton;

import com.lanvilio.base.util.RegularTaskUtil;
import com.lanvilio.base.util.YLog;
import com.lanvilio.common.AppWrapper;
import com.lanvilio.common.CallBack;
import com.lanvilio.common.ContactManager;
import com.lanvilio.common.data.ContactGroup;
import com.lanvilio.common.data.OrgNode;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.contact.datasource.IAdapter;
import com.lanvilio.videophone.main.MainApplication;
import com.lanvilio.videophone.organize.OrgConstant;
import com.lanvilio.videophone.organize.datasource.OrgNodeDataSourceImpl;

import java.util.ArrayList;
import java.util.List;

public class ContactLoader extends ContactsOrganizeAdapter<OrgNodeDataSourceImpl> implements IAdapter{
    public static final String TAG = "ContactLoader";
    /**
     * Each field holds the latest request of its kind. It is cancelled before a replacement starts
     * and is returned by the matching load method.
     */
    private AsyncTask mGetOrgRootTask;
    private AsyncTask mGetFavoriteRootTask;
    /**
     * May be null, and check events are then dropped after the empty-root checks.
     */
    private OnModelSelectedListener mContactAdapterListener;
    private final RegularTaskUtil mOrgTaskUtil;
    private final RegularTaskUtil mFavoriteTaskUtil;
    // 收藏根节点和组织根节点共同的虚拟父节点
    private OrgNode mVirtualRootNode;

    public void setModelSelectedListener(OnModelSelectedListener listener) {
        this.mContactAdapterListener = listener;
    }

    public ContactLoader(Context context, boolean isSelectable, final boolean isExcludeVMR, OrgNodeDataSourceImpl dataSource) {
        super(context, isSelectable, dataSource);
        YLog.i(TAG, "new ContactLoader : " + this);
        mOrgTaskUtil = new RegularTaskUtil(new Runnable() {
            @Override
            public void run() {
                if (mGetOrgRootTask != null) {
                    // Cancelling with interruption allowed keeps an older organization request
                    // from running alongside the new one.
                    mGetOrgRootTask.cancel(true);
                }
                mGetOrgRootTask = ContactManager.getInstance().getOrgRoot(isExcludeVMR, new CallBack<OrgNode, Void>() {
                    @Override
                    public void onSuccess(OrgNode orgNode) {
                        if (orgNode != null && orgNode.getData() != null) {
                            YLog.i(TAG, "RootName : " + orgNode.getData().getName());
                        }
                        // The header is updated first, then the root is swapped under the virtual
                        // root, and one notify then redraws both.
                        updateOrgGroupName(orgNode);
                        setRootOrgNode(orgNode);
                        ContactLoader.this.notifyDataSetChanged();
                    }
                });
            }
        });
        mFavoriteTaskUtil = new RegularTaskUtil(new Runnable() {
            @Override
            public void run() {
                if (mGetFavoriteRootTask != null) {
                    mGetFavoriteRootTask.cancel(true);
                }
                mGetFavoriteRootTask = ContactManager.getFavoriteRoot(isExcludeVMR, new CallBack<OrgNode, Void>() {
                    @Override
                    public void onSuccess(OrgNode result) {
                        if (result != null && result.getData() != null) {
                            YLog.i(TAG, "getFavoriteRoot : " + result);
                        }
                        updateFavoriteGroupName(result);
                        setRootFavoriteNode(result);
                        ContactLoader.this.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Override
    public CompoundButton.OnCheckedChangeListener getOnChildCheckedChangeListener() {
        return mOnChildCheckedChangeListener;
    }

    @Override
    public CompoundButton.OnCheckedChangeListener getOnGroupCheckedChangeListener() {
        return mOnGroupCheckedChangeListener;
    }

    private CompoundButton.OnCheckedChangeListener mOnChildCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // An empty root id means the organization tree isn't loaded yet, so the click is
            // undone. CompoundButton does not rebroadcast a change made inside its own listener,
            // so the revert does not re-enter this method.
            if (TextUtils.isEmpty(mDataSource.getRootOrgNode().getNodeId())) {
                buttonView.toggle();
                return;
            }
            // Both positions come from tags set on the checkbox when the row was bound.
            int groupPosition = (Integer) buttonView.getTag(R.id.tag_group_position);
            int childPosition = (Integer) buttonView.getTag(R.id.tag_child_position);
            if (mContactAdapterListener != null) {
                mContactAdapterListener.onChildSelected(groupPosition, childPosition, buttonView, isChecked);
            }
        }

    };

    private CompoundButton.OnCheckedChangeListener mOnGroupCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int groupPosition = (Integer) buttonView.getTag(R.id.tag_group_position);
            // Type 0 is checked against the organization root and type 1 against the favorite
            // root. Any other group type goes straight to the listener.
            int groupType = getGroupType(groupPosition);
            if (groupType == 0) {
                if (TextUtils.isEmpty(mDataSource.getRootOrgNode().getNodeId())) {
                    buttonView.toggle();
                    return;
                }
            } else if (groupType == 1) {
                if (TextUtils.isEmpty(mDataSource.getRootFavoriteNode().getNodeId())) {
                    buttonView.toggle();
                    return;
                }
            }
            if (mContactAdapterListener != null) {
                mContactAdapterListener.onGroupSelected(groupPosition, buttonView, isChecked);
            }
        }
    };

    /**
     * Returns the current value of mGetOrgRootTask, which is null until a run has assigned it.
     */
    public AsyncTask loadOrg() {
        if (mOrgTaskUtil != null) {
            YLog.i(TAG, "loadOrg");
            mOrgTaskUtil.excuteTask();
        }
        return mGetOrgRootTask;
    }

    public AsyncTask loadFavorite() {
        if (mFavoriteTaskUtil != null) {
            YLog.i(TAG, "loadFavorite");
            mFavoriteTaskUtil.excuteTask();
        }
        return mGetFavoriteRootTask;
    }

    /**
     * Updates only the first type-1 group, taking its name from the node itself and its count from
     * the node's data. It needs a non-null node with data, and nothing changes when no type-1
     * group exists.
     */
    public void updateFavoriteGroupName(OrgNode orgNode) {
        List<ContactGroup> groupList = mDataSource.getGroupList();
        for (ContactGroup group : groupList) {
            if (group.getType() == 1) {
                group.setName(orgNode.getName());
                group.setTotalCount(orgNode.getData().getCount());
                break;
            }
        }
    }

    /**
     * Same as the favorite version, except that the name comes from the node's data. It also needs
     * a non-null node with data.
     */
    public void updateOrgGroupName(OrgNode orgNode) {
        List<ContactGroup> groupList = mDataSource.getGroupList();
        for (ContactGroup group : groupList) {
            if (group.getType() == 0) {
                group.setName(orgNode.getData().getName());
                group.setTotalCount(orgNode.getData().getCount());
                break;
            }
        }
    }

    public List<OrgNode> getOrgNodeList() {
        return mDataSource.getOrgNodeList();
    }

    /**
     * Adds a "loading" organization header of type 0 at the front, unless the list already
     * contains an equal group. It always notifies and returns the new instance, even when that
     * instance was not added.
     */
    public ContactGroup addOrgGroup() {
        ContactGroup myDepartment = new ContactGroup(MainApplication.getInstance().getResources().getString(R.string.org_loading), 0);
        myDepartment.setSelectedId("0");
        if (!mDataSource.getGroupList().contains(myDepartment)) {
            mDataSource.getGroupList().add(0, myDepartment);
        }
        notifyDataSetChanged();
        return myDepartment;
    }

    /**
     * Like addOrgGroup, except that the favorite header is appended at the end.
     */
    public ContactGroup addFavoriteGroup() {
        ContactGroup recentContact = new ContactGroup(MainApplication.getInstance().getResources().getString(R.string.org_loading), 1);
        recentContact.setSelectedId("1");
        if (!mDataSource.getGroupList().contains(recentContact)) {
            mDataSource.getGroupList().add(recentContact);
        }
        notifyDataSetChanged();
        return recentContact;
    }

    @Override
    public ContactGroup getGroup(int groupPosition) {
        // When the base lookup yields null, an organization placeholder is inserted (if absent)
        // and returned, so callers always get a group.
        ContactGroup group = super.getGroup(groupPosition);
        if (group == null) {
            return addOrgGroup();
        }
        return group;
    }

    public boolean isEmptyOrg() {
        OrgNode orgNode = getRootOrgNode();
        // The tree counts as empty when there is no root or the root's id is empty.
        return orgNode == null || TextUtils.isEmpty(orgNode.getNodeId());
    }

    public OrgNode getRootFavoriteNode() {
        return mDataSource.getRootFavoriteNode();
    }

    public void setRootFavoriteNode(OrgNode rootFavoriteNode) {
        if (mVirtualRootNode == null) {
            mVirtualRootNode = new OrgNode();
            mVirtualRootNode.setNodeId(OrgConstant.VIRTUAL_ROOT_NODE_ID);
            mVirtualRootNode.setName(AppWrapper.getApp().getString(R.string.yllg_org_contacts));
            mVirtualRootNode.setType(10);
            mVirtualRootNode.setChildren(new ArrayList<OrgNode>());
        }
        // The previous favorite root is removed before the new one is appended, so repeated loads
        // keep a single favorite child. The child order follows load order: organization then
        // favorite gives [org, fav], and reloading the organization afterwards gives [fav, org].
        rootFavoriteNode.setParent(mVirtualRootNode);
        mVirtualRootNode.getChildren().remove(mDataSource.getRootFavoriteNode());
        mVirtualRootNode.getChildren().add(rootFavoriteNode);
        mDataSource.setRootFavoriteNode(rootFavoriteNode);
    }

    public OrgNode getRootOrgNode() {
        return mDataSource.getRootOrgNode();
    }

    /**
     * Only the first call, made before either root setter, seeds the children with the current
     * favorite root and then the organization root. After that the existing node is returned
     * unchanged.
     */
    public OrgNode getVirtualRootNode() {
        if (mVirtualRootNode == null) {
            mVirtualRootNode = new OrgNode();
            mVirtualRootNode.setNodeId(OrgConstant.VIRTUAL_ROOT_NODE_ID);
            mVirtualRootNode.setName(AppWrapper.getApp().getString(R.string.yllg_org_contacts));
            mVirtualRootNode.setType(10);
            mVirtualRootNode.setChildren(new ArrayList<OrgNode>());
            mVirtualRootNode.getChildren().clear();
            mVirtualRootNode.getChildren().add(mDataSource.getRootFavoriteNode());
            mVirtualRootNode.getChildren().add(mDataSource.getRootOrgNode());
        }

        return mVirtualRootNode;
    }

    /**
     * Mirrors setRootFavoriteNode for the organization root: it replaces the old organization
     * child and re-parents the new node under the virtual root.
     */
    public void setRootOrgNode(OrgNode organize) {
        if (mVirtualRootNode == null) {
            mVirtualRootNode = new OrgNode();
            mVirtualRootNode.setNodeId(OrgConstant.VIRTUAL_ROOT_NODE_ID);
            mVirtualRootNode.setType(10);
            mVirtualRootNode.setName(AppWrapper.getApp().getString(R.string.yllg_org_contacts));
            mVirtualRootNode.setChildren(new ArrayList<OrgNode>());
        }
        organize.setParent(mVirtualRootNode);
        mVirtualRootNode.getChildren().remove(mDataSource.getRootOrgNode());
        mVirtualRootNode.getChildren().add(organize);
        mDataSource.setRootOrgNode(organize);
    }

    /**
     * 按类型获得分组索引
     * @param type 分组类型
     * @return 分组索引，未找到返回-1
     */
    public int getGroupIndex(int type) {
        // Returns the first match. For example, with groups [org(0), fav(1)], type 1 gives 1 and
        // type 5 gives -1.
        List<ContactGroup> groupList = mDataSource.getGroupList();
        for (int i = 0; i < groupList.size(); i++) {
            if (type == groupList.get(i).getType()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 通讯录适配器事件监听
     */
    public interface OnModelSelectedListener {
        /**
         * 子节点选中监听
         */
        void onChildSelected(int parentIndex, int childIndex, CompoundButton buttonView, boolean isChecked);

        /**
         * 分组节点选中监听
         */
        void onGroupSelected(int parentIndex, CompoundButton buttonView, boolean isChecked);
    }
}
