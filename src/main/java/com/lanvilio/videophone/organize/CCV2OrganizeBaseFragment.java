/*
 * A dialog fragment that browses an organization or favorites tree one level at a time, with a
 * breadcrumb trail and optional member selection. initView reads the arguments and fetches the
 * shared data source and starting node from TempValueManager by key. initData then seeds the
 * shared CrumbStacks singleton with the node's ancestors and the node itself. Tapping a branch
 * calls changeOrgNode, which pushes a crumb and shows the children. Popping a crumb fires
 * onStackChanged, which resolves the node through the data source and redisplays it. Organization
 * and favorite change notifications post MSG_RELOAD_ORGNODE so that handleMessage refetches the
 * current node's children.
 */
package com.lanvilio.videophone.organize;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvilio.base.util.DisplayUtils;
import com.lanvilio.base.util.ToastUtil;
import com.lanvilio.base.util.YLog;
import com.lanvilio.common.CallBack;
import com.lanvilio.common.ContactManager;
import com.lanvilio.common.NotifyManager;
import com.lanvilio.common.data.OrgNode;
import com.lanvilio.common.data.OrgNodeData;
import com.lanvilio.common.listener.FavoriteListener;
import com.lanvilio.common.listener.OrgListener;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.base.TitleBarDialogFragment;
import com.lanvilio.videophone.common.TempValueManager;
import com.lanvilio.videophone.contact.ContactDetailActivity;
import com.lanvilio.videophone.organize.adapter.OrganizeListAdapter;
import com.lanvilio.videophone.organize.datasource.OrgNodeDataSourceImpl;
import com.lanvilio.videophone.organize.render.OrgNodeRender;
import com.lanvilio.videophone.view.ConfirmDialog;
import com.lanvilio.videophone.view.CrumbStacks;
import com.lanvilio.videophone.view.CrumbView;

import java.util.List;

/**
 * Subclasses must implement beforeInitView and isExcludeVMR, and override whichever empty button
 * hooks at the end of the class they need; D is only passed through to TitleBarDialogFragment.
 */
public abstract class CCV2OrganizeBaseFragment<D> extends TitleBarDialogFragment<D>
        implements CrumbStacks.OnStackChangedListener,
        View.OnClickListener, OrganizeListAdapter.OnModelSelectedListener{

    private static final String TAG = "CCV2OrganizeBaseFragment";

    /**
     * Message code sent to mHandler by both notification listeners and handled in handleMessage,
     * which refetches the current node's children.
     */
    public static final int MSG_RELOAD_ORGNODE = 200;

    public static final int RESULT_ERROR = 0;
    public static final int RESULT_CANCEL = 1;
    public static final int RESULT_OK = 2;
    public static final int REQ_CODE_JOIN = 0;
    public static final int REQ_CODE_INVITE = 1;

    protected TextView mBtnGoMeeting;

    protected View mEmptyView;
    protected TextView mTvEmptyTitle;

    protected ListView mListView;

    protected TextView mTvSelectedMember;

    protected View mLayoutBottomMenu;
    /**
     * Read from the "isSelectable" argument; when false the bottom menu is hidden, item taps open
     * contact details and long presses offer to copy the number.
     */
    protected boolean isSelectable;
    /**
     * True only when the "OrgType" argument equals 1; it chooses between the favorite and
     * organization fetch calls and the favorite or org root lookup in onStackChanged.
     */
    protected boolean mIsFavoriteMode;

    /**
     * Set by show and cleared in initView, so a second show call before the view is built adds no
     * second transaction.
     */
    private boolean mCreate;
    protected OrganizeListAdapter mOrganizeListAdapter;
    protected OrgNode mCurrentOrgNode;
    private String mTitle;
    /**
     * Looked up by key, so it can be null; initView, onDestroy and refreshSelectedMember check for
     * that, while the click, selection and stack paths call it directly.
     */
    protected OrgNodeDataSourceImpl mSourceManager;

    protected View mLayoutBottomSpace;

    @Override
    public void show(FragmentManager fm) {
        // A repeated call returns here until initView resets the flag.
        if (mCreate) {
            return;
        }
        mCreate = true;
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(this, CCV2OrganizeBaseFragment.TAG);
        ft.addToBackStack(null);
        // Allowing state loss lets the dialog be added even after the host saved its state, at the
        // risk that the transaction is lost if that state is restored.
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void initView(View view) {
        // Reset here so show works again after this instance has been displayed.
        mCreate = false;

        mLayoutBottomSpace = view.findViewById(R.id.layout_bottom_space);
        // Must follow the findViewById above, because updateBoottomLayer reads mLayoutBottomSpace.
        updateBoottomLayer();

        mEmptyView = view.findViewById(R.id.layout_empty);
        mTvEmptyTitle = (TextView) mEmptyView.findViewById(R.id.tv_empty);
        mListView = (ListView) view.findViewById(R.id.lv_contact);
        mLayoutBottomMenu = view.findViewById(R.id.layout_bottom_menu);

        mTvSelectedMember = (TextView) view.findViewById(R.id.tv_selected_member);
        mTvSelectedMember.setOnClickListener(this);
        mBtnGoMeeting = (TextView) view.findViewById(R.id.btn_go_meeting);
        mBtnGoMeeting.setOnClickListener(this);
        View viewSearch = findViewById(R.id.layout_search);
        viewSearch.setOnClickListener(this);
        // Routes the title bar button at index 1 to onLeftButtonPress, which does nothing here
        // unless a subclass overrides it.
        setTitleBarOnClickListener(1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftButtonPress();
            }
        });
        // Runs after the views are bound but before the arguments are parsed, so isSelectable,
        // mSourceManager and mTitle still hold their earlier values (false and null on the first
        // pass).
        beforeInitView();
        // getArguments() must return a bundle; the reads below dereference it directly.
        Bundle bundle = getArguments();
        isSelectable = bundle.getBoolean("isSelectable", false);
        mTitle = bundle.getString("title");

        String sourceManager = bundle.getString("sourceManager");
        // The data source is not parcelled; it is passed as a key string and looked up in
        // TempValueManager, then cast.
        mSourceManager = (OrgNodeDataSourceImpl) TempValueManager.getInstance().getValue(sourceManager);
        mIsFavoriteMode = bundle.getInt("OrgType") == 1;
        if (!isSelectable) {
            mLayoutBottomMenu.setVisibility(View.GONE);
        }
        CrumbView crumbView = (CrumbView) view.findViewById(R.id.crumb_view);
        crumbView.setBottomDivider(view.findViewById(R.id.crumb_view_divider));
        // Built only after the flags and data source are read, because the adapter takes all of
        // them.
        mOrganizeListAdapter = new OrganizeListAdapter(getContext(), isSelectable, isExcludeVMR(),
                mIsFavoriteMode, mSourceManager);
        mOrganizeListAdapter.setModelSelectedListener(this);
        if (mSourceManager != null) {
            // Paired with unBindAdapter in onDestroy.
            mSourceManager.bindAdapter(mOrganizeListAdapter);
        }
        mListView.setAdapter(mOrganizeListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Tree nodes drill down; members toggle their check box or open the contact detail
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                if (parent.getItemAtPosition(position) instanceof OrgNode) {
                    final OrgNode orgNode = (OrgNode) parent.getItemAtPosition(position);
                    if (orgNode.getType() == 10) {
                        // A drill-down node without loaded data is ignored.
                        if (orgNode.getData() == null) {
                            return;
                        }
                        changeOrgNode(orgNode, true);
                    } else {
                        if (mOrganizeListAdapter.isSelectable()) {
                            final CheckBox checkBox = (CheckBox) view
                                    .findViewById(R.id.contact_check_status);
                            // The select state is fetched asynchronously; a result of 0 leaves the
                            // box unchanged, and any other value flips its checked state.
                            mSourceManager.getSelectState(orgNode, new CallBack<Integer, Void>() {
                                @Override
                                public void onSuccess(Integer integer) {
                                    // The callback can arrive after the fragment is detached, so
                                    // touching views is skipped in that case.
                                    if (!isAdded()) {
                                        return;
                                    }
                                    if (integer.intValue() == 0) {
                                        return;
                                    }
                                    checkBox.setChecked(!checkBox.isChecked());
                                }
                            });
                        } else {
                            // Outside selection mode a member opens its detail screen by node id.
                            ContactDetailActivity.launcher(CCV2OrganizeBaseFragment.this, orgNode.getNodeId());
                        }
                    }
                }
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                           long id) {
                if (parent.getItemAtPosition(position) instanceof OrgNode) {
                    // Only OrgNode items go to the overridable handler; anything else returns
                    // false, so the list treats the press as unhandled.
                    return onLongClickListItem(parent, view, position, id);
                }
                return false;
            }
        });
        initData(bundle);
        NotifyManager.instance().registOrgLsnr(mOrgListener);
        NotifyManager.instance().registFavoriteLsnr(mFavoriteListener);
    }

    /**
     * Does not reload inline; posting MSG_RELOAD_ORGNODE defers the refetch to handleMessage on
     * the handler's thread.
     */
    private OrgListener mOrgListener = new OrgListener() {
        @Override
        public void orgNodeChanged() {
            mHandler.sendEmptyMessage(MSG_RELOAD_ORGNODE);
        }
    };

    /**
     * Only successful favorite updates trigger a reload; a failed one changes nothing.
     */
    private FavoriteListener mFavoriteListener = new FavoriteListener() {
        @Override
        public void favoriteContactUpdateResult(boolean success) {
            if (!success) {
                return;
            }
            mHandler.sendEmptyMessage(MSG_RELOAD_ORGNODE);
        }
    };


    /**
     * Offers a copy-number dialog only in non-selectable mode and only for nodes whose type is not
     * 10. It returns true before the asynchronous select-state check runs, so the long press is
     * consumed even when no dialog appears.
     */
    protected boolean onLongClickListItem(AdapterView<?> parent, View view, int position, long id) {
        if (mOrganizeListAdapter.isSelectable()) {
            return false;
        }
        final OrgNode orgNode = (OrgNode) parent.getItemAtPosition(position);
        if (orgNode.getType() == 10) {
            return false;
        }
        mSourceManager.getSelectState(orgNode, new CallBack<Integer, Void>() {
            @Override
            public void onSuccess(Integer integer) {
                if (!isAdded()) {
                    return;
                }
                // A select state of 0 suppresses the dialog, the same rule used for tap toggling.
                if (integer.intValue() == 0) {
                    return;
                }
                ConfirmDialog dialog = ConfirmDialog.createBuilder(mActivity)
                        .setConfirmButtonTitle(R.string.copy_contact_number)
                        .setCancelableOnTouchOutside(true)
                        .setListener(new ConfirmDialog.ConfirmDialogListener() {
                            @Override
                            public void onConfirm(ConfirmDialog dialog, boolean checkBoxIsChecked) {
                                if (orgNode != null) {
                                    ClipboardManager cmb =
                                            (ClipboardManager) mActivity
                                                    .getSystemService(Context.CLIPBOARD_SERVICE);
                                    // Copies the node's serial number, not its display name, and
                                    // confirms with a toast.
                                    cmb.setText(orgNode.getSerialNumber());
                                    ToastUtil.toast(mActivity,
                                            mActivity.getString(R.string.had_copy));
                                }
                            }
                        }).create();
                dialog.show(getFragmentManager());
            }
        });
        return true;
    }

    /**
     * Registers for stack changes, clears the stack, then rebuilds it. For a node C whose parent
     * is B under root A, addParentCrumb yields [A, B], and pushing C gives [A, B, C]. A missing
     * node dismisses the dialog.
     */
    private void initData(Bundle args) {
        // Runs before the node is resolved; it returns early while the fragment is not added or no
        // data source was found.
        refreshSelectedMember();
        String currentOrgNode = args.getString("currentOrgNode");
        mCurrentOrgNode = (OrgNode) TempValueManager.getInstance().getValue(currentOrgNode);
        CrumbStacks.getInstance().addOnStackChangedListener(this);
        CrumbStacks.getInstance().cleanStack();
        addParentCrumb(mCurrentOrgNode);
        if (mCurrentOrgNode != null) {
            CrumbStacks.getInstance().pushItem(mCurrentOrgNode.getNodeId(),
                    OrgNodeRender.getOrgNodeDisplayName(mActivity, mCurrentOrgNode),
                    0, false);
            getCurrentOrgNodeDataById();
        } else {
            YLog.e(TAG, "CurrentOrgNode is null!");
            dismiss();
        }
    }

    /**
     * Walks up the parent links and inserts each ancestor at the front of the stack, so the root
     * ends up first; it stops at a null node or a node without a parent.
     */
    protected void addParentCrumb(OrgNode orgNode) {
        if (orgNode == null || orgNode.getParent() == null) {
            return;
        }
        OrgNode parent = orgNode.getParent();
        CrumbStacks.getInstance().pushItemAtFirst(parent.getNodeId(),
                OrgNodeRender.getOrgNodeDisplayName(mActivity, parent),
                0, false);
        addParentCrumb(parent);
    }

    protected void setTitle() {
        // The caller-supplied title is used only in selection mode and only if it is non-empty;
        // otherwise the current node's display name is shown.
        if (isSelectable && (!TextUtils.isEmpty(mTitle))) {
            setTitle(mTitle);
        } else {
            setTitle(OrgNodeRender.getOrgNodeDisplayName(mActivity, mCurrentOrgNode));
        }
    }

    /**
     * Expects mCurrentOrgNode to be non-null. A node without children is fetched again. A node
     * with cached children is shown directly, and the list scrolls back to the position that
     * changeOrgNode stored in the top crumb.
     */
    protected void getCurrentOrgNodeDataById() {
        setTitle();
        if (mCurrentOrgNode.getChildren() == null || (mCurrentOrgNode.getChildren().isEmpty())) {
            reloadOrgNode();
        } else {
            mOrganizeListAdapter.setData(mCurrentOrgNode);
            CrumbStacks.Item item = CrumbStacks.getInstance().getCurrentItem();
            if (mListView != null) {
                int scrollBarPosition = item.getScrollBarPosition();
                mListView.setSelection(scrollBarPosition);
            }
        }
    }

    /**
     * Skipped while the fragment has no activity or is not added, which covers handler messages
     * arriving after it is detached.
     */
    protected void reloadOrgNode() {
        if (getActivity() == null || !isAdded()) {
            return;
        }
        if (mIsFavoriteMode) {
            // Favorites use a static call on ContactManager; the organization branch below uses
            // its instance. Both pass isExcludeVMR through.
            ContactManager.getFavoriteChildNodeList(mCurrentOrgNode.getNodeId(), isExcludeVMR(),
                    new CallBack<List<OrgNode>, Void>(){
                @Override
                public void onSuccess(List<OrgNode> nodeList) {
                    if (!isAdded()){
                        return;
                    }
                    changeOrgChildNodeList(nodeList);
                }

                @Override
                public void onFailure(Void aVoid) {
                    super.onFailure(aVoid);
                    if (!isAdded()) {
                        return;
                    }
                    // On failure the adapter is reset to whatever children the node already holds.
                    mOrganizeListAdapter.setData(mCurrentOrgNode);
                }
            });
        } else {
            ContactManager.getInstance().getOrgChildIdList(mCurrentOrgNode.getNodeId(),
                    isExcludeVMR(), new CallBack<List<OrgNode>, Void>() {
                        @Override
                        public void onSuccess(List<OrgNode> nodeList) {
                            if (!isAdded()){
                                return;
                            }
                            changeOrgChildNodeList(nodeList);
                        }

                        @Override
                        public void onFailure(Void aVoid) {
                            super.onFailure(aVoid);
                            if (!isAdded()) {
                                return;
                            }
                            mOrganizeListAdapter.setData(mCurrentOrgNode);
                        }
                    });
        }
    }

    @Override
    public void onStackChanged() {
        // Updates the close button first, so its visibility matches the new stack depth before any
        // navigation happens.
        changeCloseButtonState();
        CrumbStacks.Item item = CrumbStacks.getInstance().getCurrentItem();
        String currentOrgNodeId = item.getId();
        String orgNodeName = item.getName();
        YLog.d(TAG, "onStackChanged. to getOrgNoteData. currentOrgNodeId:" +
                currentOrgNodeId);
        // A probe node carrying only the crumb's id and name; the data source searches from its
        // root for the matching real node, which replaces mCurrentOrgNode.
        OrgNode selectedOrgNode = new OrgNode();
        selectedOrgNode.setSelectedId(currentOrgNodeId);
        OrgNodeData orgNodeData = new OrgNodeData();
        orgNodeData.setName(orgNodeName);
        selectedOrgNode.setData(orgNodeData);
        if (mIsFavoriteMode) {
            mCurrentOrgNode = mSourceManager.findFavoriteChildFromRoot(selectedOrgNode);
        } else {
            mCurrentOrgNode = mSourceManager.findOrgChildFromRoot(selectedOrgNode);
        }
        YLog.d(TAG, "mCurrentOrgNode:" + mCurrentOrgNode);
        //返回到第一级的时候直接退出对话框。
        if (CrumbStacks.getInstance().getSize() == 1) {
            onLeftButtonPress();
        } else
            getCurrentOrgNodeDataById();
    }

    /**
     * 只有两层时，隐藏关闭
     */
    private void changeCloseButtonState() {
        // For example, a stack of size 2 hides the title bar item at index 4, and a size of 3 or
        // more shows it.
        if (CrumbStacks.getInstance().getSize() >= 3) {
            setTitleBarVisibility(4, View.VISIBLE);
        } else {
            setTitleBarVisibility(4, View.GONE);
        }
    }

    /**
     * Saves the list's first visible row into the current (parent) crumb before descending, so
     * going back restores it. A node with cached children is pushed and shown at once. Otherwise
     * its children are fetched, and the crumb is pushed only on success; on failure only the
     * loading indicator is dismissed, while mCurrentOrgNode already points at the new node.
     */
    public void changeOrgNode(final OrgNode orgNode, boolean needShowLoading) {
        YLog.d(TAG, "changeOrgNode orgNodeData:" + orgNode);
        mCurrentOrgNode = orgNode;
        setTitle();
        if (mListView != null) {
            int firstVisiblePosition = mListView.getFirstVisiblePosition();
            CrumbStacks.Item item = CrumbStacks.getInstance().getCurrentItem();
            item.setScrollBarPosition(firstVisiblePosition);
        }
        if (!mCurrentOrgNode.getChildren().isEmpty()) {
            CrumbStacks.getInstance().pushItem(mCurrentOrgNode.getNodeId(),
                    OrgNodeRender.getOrgNodeDisplayName(mActivity, mCurrentOrgNode),
                    0, false);
            mOrganizeListAdapter.setData(mCurrentOrgNode);
            if (mListView != null) {
                mListView.setSelection(0);
            }
            changeCloseButtonState();
        } else {
            if (mIsFavoriteMode) {
                // needShowLoading only decides whether the indicator appears; dismissLoading is
                // called either way.
                if (needShowLoading) {
                    showLoadingDelay();
                }
                ContactManager.getFavoriteChildNodeList(orgNode.getNodeId(), isExcludeVMR(),
                        new CallBack<List<OrgNode>, Void>(){
                    @Override
                    public void onSuccess(List<OrgNode> nodeList) {
                        if (!isAdded()) {
                            return;
                        }
                        dismissLoading();
                        // The crumb is pushed from mCurrentOrgNode when the callback runs, not
                        // from the orgNode argument.
                        CrumbStacks.getInstance().pushItem(mCurrentOrgNode.getNodeId(),
                                OrgNodeRender.getOrgNodeDisplayName(mActivity, mCurrentOrgNode),
                                0, false);
                        changeOrgChildNodeList(nodeList);
                        if (mListView != null) {
                            mListView.setSelection(0);
                        }
                        changeCloseButtonState();
                    }

                    @Override
                    public void onFailure(Void aVoid) {
                        super.onFailure(aVoid);
                        dismissLoading();
                    }
                });
            } else {
                if (needShowLoading) {
                    showLoadingDelay();
                }
                ContactManager.getInstance().getOrgChildIdList(orgNode.getNodeId(),
                        isExcludeVMR(), new CallBack<List<OrgNode>, Void>() {
                    @Override
                    public void onSuccess(List<OrgNode> nodeList) {
                        if (!isAdded()) {
                            return;
                        }
                        dismissLoading();
                        CrumbStacks.getInstance().pushItem(mCurrentOrgNode.getNodeId(),
                                OrgNodeRender.getOrgNodeDisplayName(mActivity, mCurrentOrgNode),
                                0, false);
                        changeOrgChildNodeList(nodeList);
                        if (mListView != null) {
                            mListView.setSelection(0);
                        }
                        changeCloseButtonState();
                    }

                    @Override
                    public void onFailure(Void aVoid) {
                        super.onFailure(aVoid);
                        dismissLoading();
                    }
                });
            }
        }
    }

    /**
     * Replaces the current node's children in place and points each child's parent at it, so
     * addParentCrumb can later walk back up from any child.
     */
    private void changeOrgChildNodeList(final List<OrgNode> mChildNode) {
        YLog.i(TAG, "changeOrgChildNodeList ");
        mCurrentOrgNode.getChildren().clear();
        mCurrentOrgNode.getChildren().addAll(mChildNode);

        for (OrgNode node : mChildNode) {
            node.setParent(mCurrentOrgNode);
        }

        mOrganizeListAdapter.setData(mCurrentOrgNode);
    }

    protected void refreshSelectedMember() {
        // Guards against calls before the views exist, as in initData, or when no data source was
        // found.
        if (!isAdded() || mTvSelectedMember == null || mSourceManager == null) {
            return;
        }
        int size = mSourceManager.getSelectedMemberCount();
        // Zero or negative counts disable both buttons and display 0; for example, a count of 3
        // enables them and formats the label with 3.
        if (size <= 0) {
            mTvSelectedMember.setClickable(false);
            mBtnGoMeeting.setEnabled(false);
            size = 0;
        } else {
            mTvSelectedMember.setClickable(true);
            mBtnGoMeeting.setEnabled(true);
        }
        mTvSelectedMember.setText(getString(R.string.selected_member, size));
    }

    @Override
    protected void onScreenOrientationChanged(int orientation) {
        updateBoottomLayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the count and redraws the rows every time the fragment resumes, so selection
        // changes made elsewhere show up.
        refreshSelectedMember();
        if (mOrganizeListAdapter != null) {
            mOrganizeListAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registrations made in initView and initData, so the singletons stop calling
        // into this fragment.
        NotifyManager.instance().unRegistOrgLsnr(mOrgListener);
        NotifyManager.instance().unRegistFavoriteLsnr(mFavoriteListener);
        CrumbStacks.getInstance().removeOnStackChangedListener(this);
        if (mSourceManager != null) {
            mSourceManager.unBindAdapter(mOrganizeListAdapter);
        }
    }

    @Override
    public boolean onBackPressed() {
        // With more than one crumb, back pops a level and reports the press as handled; at the
        // last crumb it dismisses and returns false.
        if (CrumbStacks.getInstance().getSize() > 1) {
            CrumbStacks.getInstance().popItem(true);
            return true;
        } else {
            dismiss();
            return false;
        }
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_organize;
    }

    @Override
    public void onClick(View view) {
        // Dispatches the three clickable areas to their overridable hooks by view id.
        int id = view.getId();
        if (id == R.id.btn_go_meeting) {
            onGoButtonPress();
        } else if (id == R.id.tv_selected_member) {
            onSelectedMemberButtonPress();
        } else if (id == R.id.layout_search) {
            onSearchLayoutPress();
        }
    }

    private void updateBoottomLayer() {
        // Does nothing while the spacer is hidden; its layout params must be RelativeLayout params
        // for the cast below.
        if (mLayoutBottomSpace.getVisibility() != View.VISIBLE) {
            return;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLayoutBottomSpace
                .getLayoutParams();
        boolean isPhonePortrait = isPortraitPhone();
        // Only a phone in portrait reserves space, equal to the navigation bar height when
        // DisplayUtils says it is shown; every other case uses 0.
        if (isPhonePortrait) {
            boolean isNeedShowBottom = DisplayUtils.isNeedShowBottom(getActivity());
            params.height = isNeedShowBottom ? DisplayUtils.getNavigationBarHeight(getActivity(),
                    isPhonePortrait) : 0;
        } else {
            params.height = 0;
        }
        mLayoutBottomSpace.setLayoutParams(params);
    }

    @Override
    public void onUserItemSelected(final OrgNode model, CompoundButton buttonView, boolean isSelected) {
        YLog.i(TAG, "onUserItemSelected : " + model.getName() + " isSelected " + isSelected);
        // Ignores models whose load status is anything other than 2.
        if (model == null || model.getDataLoadStatus() != 2) {
            return;
        }
        // The limit is checked only when selecting; if it would be exceeded, the button is toggled
        // back and nothing is sent to the data source.
        if (isSelected && checkSelectCountIfMaxLimit(model.getData().getCount())) {
            buttonView.toggle();
            return;
        }
        // The indicator is dismissed only in the success callback, and only while the fragment is
        // still added.
        showLoadingDelay();
        mSourceManager.toggleSelected(model, new CallBack<Void, Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                if (!isAdded()) {
                    return;
                }
                dismissLoading();
                mOrganizeListAdapter.notifyDataSetChanged();
                refreshSelectedMember();
            }
        });
    }

    /**
     * Unlike member rows, departments call explicit select or cancelSelected based on the new
     * check state, rather than toggling.
     */
    @Override
    public void onDepartmentItemSelected(final OrgNode model, CompoundButton buttonView, boolean isSelected) {
        if (model == null || model.getDataLoadStatus() != 2) {
            return;
        }
        if (isSelected && checkSelectCountIfMaxLimit(model.getData().getCount())) {
            buttonView.toggle();
            return;
        }
        showLoadingDelay();
        if (isSelected) {
            mSourceManager.select(model, new CallBack<Void, Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    YLog.i(TAG, "select OrganizeListAdapter.notifyData");
                    if (!isAdded()) {
                        return;
                    }
                    dismissLoading();
                    mOrganizeListAdapter.notifyDataSetChanged();
                    refreshSelectedMember();
                }
            });
        } else {
            mSourceManager.cancelSelected(model, new CallBack<Void, Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    YLog.i(TAG, "cancelSelected OrganizeListAdapter.notifyData");
                    if (!isAdded()) {
                        return;
                    }
                    dismissLoading();
                    mOrganizeListAdapter.notifyDataSetChanged();
                    refreshSelectedMember();
                }
            });
        }
    }

    /**
     * The total counts current selections, the new count and the excluded models. For example,
     * 1400 selected plus 90 new plus 10 excluded is 1500, which is over 1499, so a toast is shown
     * and true is returned.
     */
    private boolean checkSelectCountIfMaxLimit(int count) {
        if (mSourceManager.getSelectedMemberCount() + count +
                mSourceManager.getExcludeModelList().size()
                > 1499) {
            ToastUtil.toast(getActivity(), getString(R.string.toast_invite_user_limit_msg,
                    1499));
            return true;
        }
        return false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every message, including MSG_RELOAD_ORGNODE, is still passed on to the superclass.
        if (msg.what == MSG_RELOAD_ORGNODE) {
            reloadOrgNode();
        }
        return super.handleMessage(msg);
    }

    /**
     * Default no-op hooks; subclasses override the ones they need.
     */
    protected void onSelectedMemberButtonPress() {

    }

    protected void onGoButtonPress() {

    }

    protected void onLeftButtonPress() {

    }

    protected void onSearchLayoutPress() {

    }

    protected void onFavoriteGroupEdit(OrgNode orgNode) {

    }

    protected void onFavoriteGroupDelete(OrgNode orgNode) {

    }

    /**
     * Called from initView before the arguments are read; see the note there.
     */
    protected abstract void beforeInitView();

    /**
     * Passed to the adapter and to every child-list fetch in both favorite and organization mode.
     */
    public abstract boolean isExcludeVMR();
}
