/*
 * Feeds an expandable list with contact groups from a data source. Each group's type (0 for the
 * organisation tree, 1 for favorites) picks which node list supplies its children and which render
 * draws its header. Children load lazily: asking for a child whose data is not yet loaded starts
 * an asynchronous fetch through ContactManager and redraws when the fetch returns. Rows are built
 * by IGroupRender and IContactRender objects kept as the row view's tag and reused with recycled
 * views, and the renders read back through this adapter's getters. The selectable flag both shows
 * the renders' check boxes and decides how fetched nodes are merged into the lists.
 */
package com.lanvilio.videophone.organize.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;

import com.lanvilio.base.util.YLog;
import com.lanvilio.common.CallBack;
import com.lanvilio.common.ContactManager;
import com.lanvilio.common.data.ContactGroup;
import com.lanvilio.common.data.OrgNode;
import com.lanvilio.videophone.organize.datasource.OrgNodeDataSourceImpl;
import com.lanvilio.videophone.organize.render.OrgNodeRender;

/**
 * DATASOURCE lets a subclass keep its own data source type, which getDataSource hands back
 * unchanged.
 */
public class ContactsOrganizeAdapter<DATASOURCE extends OrgNodeDataSourceImpl> extends BaseExpandableListAdapter {

    private Context mContext;

    /**
     * Read by the renders through isSelectable and by the load callbacks in getChild;
     * setSelectable changes it without redrawing.
     */
    private boolean mIsSelectable = false;

    protected DATASOURCE mDataSource;

    public ContactsOrganizeAdapter(Context context, boolean isSelected, DATASOURCE source) {
        super();
        mContext = context;
        mIsSelectable = isSelected;
        mDataSource = source;
    }

    public void setSelectable(boolean isSelectable) {
        mIsSelectable = isSelectable;
    }

    /**
     * Returns null here; a subclass can override it to give child check boxes a listener.
     */
    public CompoundButton.OnCheckedChangeListener getOnChildCheckedChangeListener() {
        return null;
    }

    /**
     * Group renders attach this after setting the box for a non-zero select state, so returning
     * null leaves group boxes without a listener.
     */
    public CompoundButton.OnCheckedChangeListener getOnGroupCheckedChangeListener() {
        return null;
    }

    public boolean isSelectable() {
        return mIsSelectable;
    }

    /**
     * Children take their group's type, so every row in a group uses one view type, and an unknown
     * group gives 0; the list expects values from 0 to getChildTypeCount minus 1.
     */
    @Override
    public int getChildType(int groupPosition, int childPosition) {

        ContactGroup group = getGroup(groupPosition);
        if (group == null)
            return 0;
        return group.getType();
    }

    @Override
    public int getChildTypeCount() {
        return 2;
    }

    /**
     * Type 0 counts the org node list and type 1 the favorite list, so with groups [org,
     * favorites] getChildrenCount(1) is the favorite list size; a null list or another type gives
     * 0. The group at the position must exist, since its type is read without a null check.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        int type = getGroup(groupPosition).getType();
        switch (type) {
        case 0:
            if (mDataSource.getOrgNodeList() == null)
                return 0;

            return mDataSource.getOrgNodeList().size();
        case 1:
            if (mDataSource.getFavoriteNodeList() == null)
                return 0;

            return mDataSource.getFavoriteNodeList().size();
        default:
            return 0;
        }

    }

    /**
     * Expects the data source's group list to be non-null.
     */
    @Override
    public int getGroupCount() {
        return mDataSource.getGroupList().size();
    }

    /**
     * Returns null instead of throwing when the list is missing or the position is past its end,
     * for example position 2 of a two-group list.
     */
    @Override
    public ContactGroup getGroup(int groupPosition) {
        if (mDataSource.getGroupList() == null || mDataSource.getGroupList().size() <= groupPosition)
            return null;

        return mDataSource.getGroupList().get(groupPosition);
    }

    /**
     * Positions serve as ids, which matches hasStableIds returning false.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupType(int groupPosition) {
        ContactGroup group = getGroup(groupPosition);

        if (group != null)
            return group.getType();
        return 0;
    }

    @Override
    public int getGroupTypeCount() {
        return 2;
    }

    /**
     * Besides returning the node, a child in status 0 is marked loading and fetched, with the same
     * steps for both lists.
     */
    @Override
    public OrgNode getChild(final int groupPosition, final int childPosition) {
        YLog.i("ContactLoader", "getChild groupPosition " + groupPosition + " childPosition " + childPosition);
        int type = getGroup(groupPosition).getType();
        // data load status: 0 not loaded, 1 loading, 2 loaded
        switch (type) {
        case 0:
            if (mDataSource.getOrgNodeList() == null || mDataSource.getOrgNodeList().size() <= childPosition)
                return null;
            final OrgNode org = mDataSource.getOrgNodeList().get(childPosition);

            // Setting status 1 before the request means later getChild calls during the fetch see
            // a non-zero status and start no second request.
            if (org.getDataLoadStatus() == 0) {
                org.setDataLoadStatus(1);
                notifyDataSetChanged();

                // The callback captures childPosition and org, and by the time it runs the list
                // may have changed.
                ContactManager.getInstance().getOrgNodeData(org, false, new CallBack<OrgNode, Void>() {

                    @Override
                    public void onSuccess(OrgNode node) {
                        // If the list has shrunk below the position, the node goes back to status
                        // 0 so a later getChild retries the fetch.
                        if (childPosition < mDataSource.getOrgNodeList().size()) {
                            // In selectable mode the fetched fields are copied into the existing
                            // object, so the same instance stays in the list; otherwise the list
                            // slot is replaced by the returned node.
                            if (mIsSelectable) {
                                YLog.i("ContactLoader", "ContactLoader load Child " + node.getName());
                                org.setName(node.getName());
                                org.setI18nKey(node.getI18nKey());
                                org.setChinese(node.isChinese());
                                org.setData(node.getData());

                                org.setParent(mDataSource.getRootOrgNode());
                                org.setDataLoadStatus(2);
                            } else {
                                YLog.i("ContactLoader", "ContactLoader load Child " + node.getName());
                                node.setParent(mDataSource.getRootOrgNode());
                                mDataSource.getOrgNodeList().set(childPosition, node);
                            }

                            notifyDataSetChanged();
                        } else {
                            org.setDataLoadStatus(0);
                            notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(Void v) {
                        // A failed fetch resets status 0, so the next getChild for this child
                        // tries again.
                        org.setDataLoadStatus(0);
                        notifyDataSetChanged();
                    }

                });

            }
            // Returns the node at once, possibly still unloaded; the redraw after the fetch shows
            // the loaded data.
            return org;
        case 1:
            if (mDataSource.getFavoriteNodeList() == null || mDataSource.getFavoriteNodeList().size() <= childPosition)
                return null;
            final OrgNode favorite = mDataSource.getFavoriteNodeList().get(childPosition);

            if (favorite.getDataLoadStatus() == 0) {
                favorite.setDataLoadStatus(1);
                notifyDataSetChanged();

                ContactManager.getFavoriteNodeData(favorite, false, new CallBack<OrgNode, Void>() {

                    @Override
                    public void onSuccess(OrgNode node) {
                        // Same steps as the org branch: a shrunken list resets status 0, and
                        // mIsSelectable picks copying into the existing node or replacing it, here
                        // under the favorites root.
                        if (childPosition < mDataSource.getFavoriteNodeList().size()) {
                            if (mIsSelectable) {
                                mDataSource.getFavoriteNodeList().get(childPosition).setName(node.getName());
                                mDataSource.getFavoriteNodeList().get(childPosition).setI18nKey(node.getI18nKey());
                                mDataSource.getFavoriteNodeList().get(childPosition).setChinese(node.isChinese());
                                mDataSource.getFavoriteNodeList().get(childPosition).setData(node.getData());
                                mDataSource.getFavoriteNodeList().get(childPosition)
                                        .setParent(mDataSource.getRootFavoriteNode());
                            } else {
                                node.setParent(mDataSource.getRootFavoriteNode());
                                mDataSource.getFavoriteNodeList().set(childPosition, node);
                            }
                            // Status 2 is set after either path, on whatever object now sits at
                            // the position, the copied-into original or the replacement.
                            mDataSource.getFavoriteNodeList().get(childPosition).setDataLoadStatus(2);
                            notifyDataSetChanged();
                        } else {
                            favorite.setDataLoadStatus(0);
                            notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(Void v) {
                        super.onFailure(v);
                        favorite.setDataLoadStatus(0);
                        notifyDataSetChanged();
                    }

                });

            }
            return favorite;
        default:

            return null;
        }
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        return childPosition;
    }

    /**
     * Ids are plain positions, so they are not stable across data changes.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * A new row gets a render chosen by group type, whose create stores it as the view tag; a
     * recycled row gives that render back from the tag. Because getGroupTypeCount reports two
     * types, a recycled view comes from a group of the same type, so the cast render fits.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        int type = getGroupType(groupPosition);
        IGroupRender render = null;
        View resultView = convertView;
        if (resultView == null) {
            switch (type) {
            case 0:
                render = new OrgGroupRender();
                break;

            case 1:
                render = new FavoriteGroupRender();
                break;

            default:
                render = null;
                break;
            }

            resultView = render.create(mContext, parent);
        } else {
            render = (IGroupRender) resultView.getTag();
        }
        // setData runs for both new and recycled rows, so every bind rewrites the row's content.
        render.setData(this, groupPosition, isExpanded);
        return resultView;
    }

    /**
     * Both child types are drawn by OrgNodeRender; recycling goes through the view tag as in
     * getGroupView.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        int type = getChildType(groupPosition, childPosition);

        IContactRender render = null;
        View resultView = convertView;
        if (convertView == null) {
            switch (type) {
            case 0:
                render = new OrgNodeRender();
                break;

            case 1:
                render = new OrgNodeRender();
                break;

            default:
                render = null;
                break;
            }
            resultView = render.create(mContext, parent);
        } else {
            render = (IContactRender) convertView.getTag();
        }
        render.setData(this, groupPosition, childPosition);

        return resultView;
    }

    /**
     * Every child row reports itself as selectable, whatever the selectable flag.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        return true;
    }

    public DATASOURCE getDataSource() {
        return mDataSource;
    }

    public Context getContext() {
        return mContext;
    }

}
