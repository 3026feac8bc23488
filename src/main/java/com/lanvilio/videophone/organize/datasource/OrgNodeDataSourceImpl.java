/*
 * Keeps an organisation tree and a favourites tree, plus three ID-keyed maps for selected nodes,
 * excluded nodes and cached states of type-10 nodes. Select, cancel, toggle and state queries run
 * as Jobs on a shared executor, and the mutating jobs drop cached group states around each change
 * so later queries recompute them. Type-10 nodes given to these jobs are expanded through
 * ContactManager.syncGetLeafNode, and each leaf is selected or cleared on its own. Callers get
 * results through a CallBack, which is skipped once its releasable reports released.
 */
package com.lanvilio.videophone.organize.datasource;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.lanvilio.base.util.YLog;
import com.lanvilio.common.CallBack;
import com.lanvilio.common.ContactManager;
import com.lanvilio.common.PriorityThreadFactory;
import com.lanvilio.common.data.ContactGroup;
import com.lanvilio.common.data.Model;
import com.lanvilio.common.data.OrgNode;
import com.lanvilio.utils.Job;
import com.lanvilio.utils.ThreadPool;
import com.lanvilio.videophone.contact.datasource.AbsDataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 会议室通讯录页面（含新会议和添加人员）的数据展示和选择管理
 * 会议室页面的通用类。
 * 已选、排除列表均为key为ID的map
 */
public class OrgNodeDataSourceImpl extends AbsDataSource<OrgNode> implements Model {


    protected List<ContactGroup> mGroupList = new ArrayList<>();
    private OrgNode mRootOrgNode = new OrgNode();
    private OrgNode mRootFavoriteNode = new OrgNode();

    protected OrgNodeDataSourceImpl() {
        // mExecutor is static, so every construction, including each subclass singleton, installs
        // a new cached pool that all instances then share for their jobs.
        mExecutor = Executors.newCachedThreadPool(new PriorityThreadFactory("OrgNodeDataSourceImpl", 10));
    }

    // 已选列表（全部用户列表）
    private Map<String, OrgNode> mSelectModelList = Collections.synchronizedMap(new HashMap<String, OrgNode>());

    // 不可操作列表（不可操作人不可选不可选中，也不需展示）
    private Map<String, OrgNode> mExcludeModelList = Collections.synchronizedMap(new HashMap<String, OrgNode>());

    // 选择分组的状态
    private Map<String, Integer> mSelectGroupList = Collections.synchronizedMap(new HashMap<String, Integer>());

    private final static String TAG = "OrgNodeDataSourceImpl";

    // ----------------------------会议室通讯录需要自定义组织架构-----------------------------------------

    private static final int SELECT_MODEL_MAX_COUNT = 1499;

    /**
     * 获取企业管理组织架构（除会议组）列表
     *
     * @return 企业管理数据列表
     */
    public List<ContactGroup> getGroupList() {
        // Returns the live list, not a copy, so cloneFromOther's clear-and-refill is visible to
        // holders of it.
        return mGroupList;
    }

    /**
     * 全方位获取组织架构所有数据，传给activity，实现各个fragment通信
     *
     * @return 获取组织架构数据列表
     */
    public List<OrgNode> getOrgNodeList() {
        return mRootOrgNode.getChildren();
    }

    /**
     * 全方位获取是否搜藏关注人列表
     *
     * @return 关注人列表
     */
    public List<OrgNode> getFavoriteNodeList() {
        return mRootFavoriteNode.getChildren();
    }

    /**
     * 获取组织架构包含的所有用户信息数据
     *
     * @return 根节点
     */
    public OrgNode getRootOrgNode() {
        return mRootOrgNode;
    }

    /**
     * 设置组织架构中是所有用户信息数据（当前OrgNodeDataSource的根节点）
     *
     * @param rootOrgNode 返回根节点
     */
    public void setRootOrgNode(OrgNode rootOrgNode) {
        // Status 2 adopts the given node itself. Any other status keeps the current root object
        // and copies the selected ID, type, data and children into it, so holders of the old root
        // reference see the new content.
        if (rootOrgNode.getDataLoadStatus() == 2) {
            mRootOrgNode = rootOrgNode;
        } else {
            mRootOrgNode.setSelectedId(rootOrgNode.getSelectedId());
            mRootOrgNode.setType(rootOrgNode.getType());
            mRootOrgNode.setData(rootOrgNode.getData());

            // Children are pointed at the kept root before being copied, so walking up from any
            // child reaches mRootOrgNode rather than the argument.
            for (OrgNode orgNode : rootOrgNode.getChildren()) {
                orgNode.setParent(mRootOrgNode);
            }
            mRootOrgNode.setChildren(new ArrayList<>(rootOrgNode.getChildren()));

            if (!rootOrgNode.getChildren().isEmpty()) {
                mRootOrgNode.getChildren().clear();
                mRootOrgNode.getChildren().addAll(rootOrgNode.getChildren());
            }
        }

        notifyDataSetChanged();
    }

    /**
     * 获取组织架构收藏关注的所有用户信息数据
     *
     * @return 根节点
     */
    public OrgNode getRootFavoriteNode() {
        return mRootFavoriteNode;
    }

    /**
     * 设置组织架构收藏关注中是所有用户信息数据（当前OrgNodeDataSource的根节点）
     *
     * @param rootFavoriteNode 返回根收藏节点
     */
    public void setRootFavoriteNode(OrgNode rootFavoriteNode) {
        // Same two-way update as setRootOrgNode, except that the node ID is copied too.
        // findFavoriteChild needs that ID, because a root with an empty ID ends the search at
        // once.
        if (rootFavoriteNode.getDataLoadStatus() == 2) {
            mRootFavoriteNode = rootFavoriteNode;
        } else {
            mRootFavoriteNode.setSelectedId(rootFavoriteNode.getSelectedId());
            mRootFavoriteNode.setNodeId(rootFavoriteNode.getNodeId());
            mRootFavoriteNode.setType(rootFavoriteNode.getType());
            mRootFavoriteNode.setData(rootFavoriteNode.getData());
            mRootFavoriteNode.setChildren(new ArrayList<>(rootFavoriteNode.getChildren()));

            for (OrgNode orgNode : rootFavoriteNode.getChildren()) {
                orgNode.setParent(mRootFavoriteNode);
            }

            if (!rootFavoriteNode.getChildren().isEmpty()) {
                mRootFavoriteNode.getChildren().clear();
                mRootFavoriteNode.getChildren().addAll(rootFavoriteNode.getChildren());
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public List<OrgNode> getExcludeModelList() {
        // Type-10 entries are dropped, and a new list is built on each call.
        List<OrgNode> children = new ArrayList<>();
        // Iterating a Collections.synchronizedMap view must hold the map's own lock, or a
        // concurrent put from a job can throw ConcurrentModificationException.
        synchronized (mExcludeModelList) {
            for (OrgNode orgNode : mExcludeModelList.values()) {
                if (orgNode.getType() != 10) {
                    children.add(orgNode);
                }
            }
        }
        return children;
    }

    /**
     * 设置需要在列表中不展示的用户列表（参会人员、已有成员等类似于功能，判断内容变化）
     */
    public void setExcludeModelList(List<OrgNode> excludeModelList) {
        // A null or empty argument leaves the current exclusions in place instead of clearing
        // them; use reset or release to empty the map. Duplicate IDs keep the last node given.
        if (excludeModelList != null && !excludeModelList.isEmpty()) {
            mExcludeModelList.clear();
            for (OrgNode orgNode : excludeModelList) {
                mExcludeModelList.put(orgNode.getNodeId(), orgNode);
            }
        }
    }

    /**
     * Copies the other source's group list and adopts its root by reference, so both sources then
     * share one tree. Selections are merged rather than replaced, and favourites and exclusions
     * are not copied.
     */
    public void cloneFromOther(OrgNodeDataSourceImpl dataSourceManager) {
        mGroupList.clear();
        mGroupList.addAll(dataSourceManager.getGroupList());
        mRootOrgNode = dataSourceManager.getRootOrgNode();
        // 将对方已选择的数据加载到当前已选列表
        List<OrgNode> list = dataSourceManager.getSelectedUserList();
        // Each node goes through prvSelect, so nodes already selected here, excluded here or with
        // an empty ID are skipped.
        for (OrgNode orgNode : list) {
            prvSelect(orgNode);
        }
        notifyDataSetChanged();
    }

    /**
     * Depth-first search, parent before children, for the node whose ID equals other's ID. A node
     * with an empty ID is never matched and its subtree is not searched, and a null or empty-ID
     * other returns null.
     */
    private OrgNode findFavoriteChild(OrgNode other, OrgNode selfCheckChild) {
        if (selfCheckChild != null && !TextUtils.isEmpty(selfCheckChild.getNodeId())) {
            if (other == null || TextUtils.isEmpty(other.getNodeId())) {
                return null;
            }
            if (selfCheckChild.getNodeId().equals(other.getNodeId())) {
                return selfCheckChild;
            }

            List<OrgNode> children = selfCheckChild.getChildren();
            for (OrgNode newChild : children) {
                OrgNode node = findFavoriteChild(other, newChild);
                if (node != null) {
                    return node;
                }
            }
        }
        return null;
    }

    /**
     * Returns the instance from the favourites tree that has the same ID, or else the argument
     * itself, so the result is null only when other is null.
     */
    public OrgNode findFavoriteChildFromRoot(OrgNode other) {
        OrgNode node = findFavoriteChild(other, mRootFavoriteNode);
        if (node != null) {
            return node;
        }
        return other;
    }

    private OrgNode findOrgChild(OrgNode other, OrgNode selfCheckChild) {
        if (selfCheckChild != null && !TextUtils.isEmpty(selfCheckChild.getNodeId())) {
            if (other == null || TextUtils.isEmpty(other.getNodeId())) {
                return null;
            }
            if (selfCheckChild.getNodeId().equals(other.getNodeId())) {
                return selfCheckChild;
            }

            List<OrgNode> children = selfCheckChild.getChildren();
            for (OrgNode newChild : children) {
                OrgNode node = findOrgChild(other, newChild);
                if (node != null) {
                    return node;
                }
            }
        }
        return null;
    }

    /**
     * Same lookup over the organisation tree: the tree's instance with other's ID, or other
     * itself.
     */
    public OrgNode findOrgChildFromRoot(OrgNode other) {
        OrgNode node = findOrgChild(other, mRootOrgNode);
        if (node != null) {
            return node;
        }
        return other;
    }

    @Override
    public List<OrgNode> getSelectedList() {
        return getSelectedUserList();
    }

    @Override
    public int getSelectedMemberCount() {
        return getSelectedUserModelCount();
    }

    private int getSelectedUserModelCount() {
        List<OrgNode> list = getSelectedUserList();
        return list.size();
    }

    /**
     * Built under the map lock and without type-10 entries, so getSelectedMemberCount counts only
     * the remaining nodes.
     */
    private List<OrgNode> getSelectedUserList() {
        List<OrgNode> children = new ArrayList<>();
        synchronized (mSelectModelList) {
            for (OrgNode orgNode : mSelectModelList.values()) {
                if (orgNode.getType() != 10) {
                    children.add(orgNode);
                }
            }
        }
        return children;
    }

    private boolean isExcludeMode(OrgNode selfModel) {
        String modelId = selfModel.getNodeId();
        return mExcludeModelList.containsKey(modelId);
    }

    /**
     * 当前节点是否可操作（列表袋有排除成员的节点）
     *
     * @param selfModel 当前节点
     * @return true否则false
     */
    private boolean isSelectableModel(OrgNode selfModel) {
        // Null or empty-ID nodes and excluded IDs are never selectable. For an ID already
        // selected, the stored instance's isEnabled decides, and an unselected, non-excluded node
        // is selectable whatever its own flag says.
        if (selfModel == null || TextUtils.isEmpty(selfModel.getNodeId())) {
            return false;
        }

        if (isExcludeMode(selfModel)) {
            return false;
        }

        OrgNode selectedModel = mSelectModelList.get(selfModel.getNodeId());
        if (selectedModel != null) {
            return selectedModel.isEnabled();
        }
        return true;
    }

    private boolean isEnable(OrgNode selfModel) {
        return isSelectableModel(selfModel);
    }

    /**
     * 当前节点是否已选（可以选中、可以未选、不可操作都需要排查在内）
     *
     * @param selfModel 当前节点
     * @return true否则false
     */
    private boolean isSelected(OrgNode selfModel) {
        // Keyed by ID, so another instance with the same ID also reads as selected; a null node
        // throws NullPointerException.
        return mSelectModelList.containsKey(selfModel.getNodeId());
    }

    /**
     * 重置分组状态，获取一次组内员工当前选择状态就重置一次（防止后续考虑分页加载时，状态会因分组获取时未获取而导致不准确）
     */
    private void resetGroupState() {
        // Keeps entries whose state is 0 (STATE_DISABLED) and drops the rest, so only checked and
        // unchecked groups are recomputed on the next query. Keys are copied first because entries
        // are removed inside the loop.
        if (mSelectGroupList != null && mSelectGroupList.size() > 0) {
            List<String> groupKeys = new ArrayList<>(mSelectGroupList.keySet());
            for (String groupKey : groupKeys) {
                Integer state = mSelectGroupList.get(groupKey);
                // A null state logs an error and ends the pass, leaving later keys as they were.
                if (state == null) {
                    YLog.e(TAG, "resetGroupState selectState is null : " + groupKey);
                    return;
                } else if (state != 0) {
                    mSelectGroupList.remove(groupKey);
                }
            }
        }
    }

    private void prvSelect(OrgNode selfModel) {
        // An ID already present keeps its first stored instance, and later instances with the same
        // ID are not stored.
        if (isSelected(selfModel)) {
            return;
        }

        if (isEnable(selfModel)) {
            mSelectModelList.put(selfModel.getNodeId(), selfModel);
        }
    }

    private void prvCancelSelected(OrgNode selfModel) {
        // The stored instance is tested, not the argument. Example: select A, then call
        // setExcludeModelList with A; cancelling A now returns early and A stays selected.
        OrgNode cacheModel = mSelectModelList.get(selfModel.getNodeId());
        if (cacheModel == null || !isEnable(cacheModel)) {
            return;
        }

        mSelectModelList.remove(selfModel.getNodeId());
    }

    /**
     * 所有用户可以确定选择状态，0、不可选
     * 所有组织构架可以确定选择状态，0、不可选，1、已全选，2、未全选
     *
     * @param selfModel 当前节点
     * @return 状态（已选、未选、不可选）
     */
    private Integer getSelectState(OrgNode selfModel) {
        // Type-10 nodes are answered from mSelectGroupList, or computed from their leaves and
        // cached. Other nodes are DISABLED when not selectable, and otherwise CHECKED or UNCHECKED
        // by membership.
        if (selfModel.getType() == 10) {

            Integer selectState = SelectState.STATE_UNCHECKED;

            int remaindCount = SELECT_MODEL_MAX_COUNT - mSelectModelList.size();
            YLog.i(TAG, "remaindCount " + remaindCount);
            // With nothing selected, the group is reported and cached as UNCHECKED without
            // fetching its leaves.
            if (mSelectModelList.size() == 0) {
                mSelectGroupList.put(selfModel.getNodeId(), selectState);
                return selectState;
            }

            // A cached state is used until resetGroupState drops it. DISABLED entries survive that
            // and are cleared only by reset or release.
            Integer cachedState = mSelectGroupList.get(selfModel.getNodeId());
            if (cachedState != null) {
                return cachedState;
            }

            List<OrgNode> orgNodeList = ContactManager.syncGetLeafNode(selfModel);
            if (orgNodeList.size() > 0) {
                boolean allSelected = true;
                // 组内没有可操作的成员
                boolean noneEnabled = true;
                // Disabled leaves are skipped. The first enabled but unselected leaf ends the loop
                // with allSelected false, and noneEnabled turns false only after an enabled,
                // selected leaf.
                for (OrgNode node : orgNodeList) {
                    if (!isEnable(node)) {
                        continue;
                    }
                    if (!isSelected(node)) {
                        allSelected = false;
                        break;
                    }
                    noneEnabled = false;
                }
                // Example: leaf A excluded with B and C selected gives CHECKED; with C unselected
                // it gives UNCHECKED; with all three excluded it gives DISABLED. An empty leaf
                // list stays UNCHECKED.
                if (allSelected && noneEnabled) {
                    selectState = SelectState.STATE_DISABLED;
                } else {
                    selectState = allSelected ? SelectState.STATE_CHECKED : SelectState.STATE_UNCHECKED;
                }
            }

            mSelectGroupList.put(selfModel.getNodeId(), selectState);
            return selectState;
        } else {
            if (!isEnable(selfModel)) {
                return SelectState.STATE_DISABLED;
            } else {
                return mSelectModelList.containsKey(selfModel.getNodeId()) ? SelectState.STATE_CHECKED : SelectState.STATE_UNCHECKED;
            }
        }
    }

    /**
     * 选择状态获取线程池
     */
    private static Executor mExecutor;

    /**
     * @param model    选中节点
     * @param callBack 返回选择状态（已选、未选、不可选）
     */
    @Override
    public AsyncTask getSelectState(OrgNode model, CallBack<Integer, Void> callBack) {
        // Runs the lookup on mExecutor and returns the task from ThreadPool.post. The callback
        // fires only when it is non-null and has a releasable that is not released.
        return ThreadPool.post(new Job<Integer>("getSelectState") {
            @Override
            public Integer run() {
                return getSelectState(model);
            }

            @Override
            public void finish(Integer state) {
                if (null != callBack && callBack.getReleasable() != null && !callBack.getReleasable().isRelease()) {
                    callBack.onSuccess(state);
                }
            }
        }, mExecutor);
    }

    /**
     * Type-10 nodes are expanded to their leaves, and each leaf goes through prvSelect, so a null
     * or empty leaf list selects nothing.
     */
    private void select(OrgNode model) {
        if (model.getType() == 10) {
            List<OrgNode> list = ContactManager.syncGetLeafNode(model);
            if (list != null && !list.isEmpty()) {
                for (OrgNode node : list) {
                    prvSelect(node);
                }
            }
        } else {
            prvSelect(model);
        }
    }

    @Override
    public void select(final OrgNode model, final CallBack<Void, Void> callBack) {
        ThreadPool.post(new Job<Void>("select") {
            @Override
            public Void run() {
                // Cached group states, except DISABLED ones, are dropped before the change so the
                // next getSelectState recomputes them.
                resetGroupState();
                select(model);
                return null;
            }

            @Override
            public void finish(Void result) {
                if (null != callBack && callBack.getReleasable() != null && !callBack.getReleasable().isRelease()) {
                    callBack.onSuccess(null);
                }
            }
        }, mExecutor);
    }

    @Override
    public void select(final List<OrgNode> models, final CallBack<Void, Void> callBack) {
        ThreadPool.post(new Job<Void>("select") {
            @Override
            public Void run() {
                // One reset covers the whole batch. Models are applied in order, and duplicates
                // are harmless because prvSelect ignores IDs already selected.
                resetGroupState();
                for (OrgNode model : models) {
                    select(model);
                }
                return null;
            }

            @Override
            public void finish(Void result) {
                if (null != callBack && callBack.getReleasable() != null && !callBack.getReleasable().isRelease()) {
                    callBack.onSuccess(null);
                }
            }
        }, mExecutor);
    }

    private void cancelSelected(OrgNode model) {
        if (model.getType() == 10) {
            List<OrgNode> list = ContactManager.syncGetLeafNode(model);
            if (list != null && !list.isEmpty()) {
                for (OrgNode node : list) {
                    prvCancelSelected(node);
                }
            }
        } else {
            prvCancelSelected(model);
        }
    }

    @Override
    public void cancelSelected(final OrgNode model, final CallBack<Void, Void> callBack) {
        ThreadPool.post(new Job<Void>("cancelSelected") {
            @Override
            public Void run() {
                resetGroupState();
                cancelSelected(model);
                return null;
            }

            @Override
            public void finish(Void result) {
                if (null != callBack && callBack.getReleasable() != null && !callBack.getReleasable().isRelease()) {
                    callBack.onSuccess(null);
                }
            }
        }, mExecutor);
    }

    @Override
    public void cancelSelected(final List<OrgNode> models, final CallBack<Void, Void> callBack) {
        ThreadPool.post(new Job<Void>("cancelSelected") {
            @Override
            public Void run() {
                resetGroupState();
                for (OrgNode model : models) {
                    cancelSelected(model);
                }
                return null;
            }

            @Override
            public void finish(Void result) {
                if (null != callBack && callBack.getReleasable() != null && !callBack.getReleasable().isRelease()) {
                    callBack.onSuccess(null);
                }
            }
        }, mExecutor);
    }

    private void toggleSelected(OrgNode model) {
        // Reading the state may compute and cache a group state. CHECKED clears, UNCHECKED selects
        // and DISABLED changes nothing. Example: a group with three enabled leaves, two of them
        // selected, reads UNCHECKED, so all three end up selected.
        int state = getSelectState(model);
        if (state == SelectState.STATE_CHECKED) {
            cancelSelected(model);
        } else if (state == SelectState.STATE_UNCHECKED) {
            select(model);
        }
        // Reset runs after the change because the read above may have cached the state from before
        // the toggle.
        resetGroupState();
    }

    @Override
    public void toggleSelected(final OrgNode model, final CallBack<Void, Void> callBack) {
        ThreadPool.post(new Job<Void>("toggleSelected") {
            @Override
            public Void run() {
                // No reset runs before the read, so a group state cached by an earlier query
                // decides the direction.
                toggleSelected(model);
                return null;
            }

            @Override
            public void finish(Void result) {
                if (null != callBack && callBack.getReleasable() != null && !callBack.getReleasable().isRelease()) {
                    callBack.onSuccess(null);
                }
            }
        }, mExecutor);
    }

    @Override
    public void reset() {
        // Keeps both trees and the group list and does not call notifyDataSetChanged; the
        // subclasses post their own event.
        mExcludeModelList.clear();
        mSelectModelList.clear();
        mSelectGroupList.clear();
    }

    @Override
    public void release() {
        // Both roots are replaced with new empty nodes, so roots and child lists returned earlier
        // are no longer the ones this source reads.
        mGroupList.clear();
        mRootOrgNode = new OrgNode();
        mRootFavoriteNode = new OrgNode();
        mExcludeModelList.clear();
        mSelectModelList.clear();
        mSelectGroupList.clear();
        notifyDataSetChanged();
    }

}
