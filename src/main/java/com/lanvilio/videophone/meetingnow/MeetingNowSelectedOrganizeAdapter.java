/*
 * Adapter for the selected-members list, which loads each node's details lazily and tracks
 * removals. The first time getItem meets an unloaded node, it starts a favorite or organization
 * fetch. On the result it copies name and data into that node and notifies, so getView redraws the
 * row from the loading placeholder to the real entry. Each row's remove button moves its node from
 * the shown list to mRemoveList and lowers mTotalCount, and the hosting dialog reads both to
 * commit removals and show the count.
 */
package com.lanvilio.videophone.meetingnow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvilio.base.util.YLog;
import com.lanvilio.common.CallBack;
import com.lanvilio.common.ContactManager;
import com.lanvilio.common.data.OrgNode;
import com.lanvilio.videophone.R;
import com.lanvilio.base.CommonAdapter;

import java.util.ArrayList;
import java.util.List;

public class MeetingNowSelectedOrganizeAdapter extends CommonAdapter<OrgNode> implements View.OnClickListener{

    public static final String TAG = MeetingNowSelectedOrganizeAdapter.class.getSimpleName();

    /**
     * Nodes the user removed, in click order; handed to the data source on Save.
     */
    private List<OrgNode> mRemoveList = new ArrayList<>();

    /**
     * Current number of rows: set by setData and lowered by one per removal; for example, 5
     * selected with 2 removed gives 3 in the title.
     */
    private int mTotalCount;

    public MeetingNowSelectedOrganizeAdapter(Context context) {
        super(context);
    }

    @Override
    public void setData(List<OrgNode> dataList) {
        // dataList must not be null, since its size is read first.
        mTotalCount = dataList.size();
        super.setData(dataList);
    }

    public List<OrgNode> getRemoveNodeList(){
        return mRemoveList;
    }

    @Override
    public OrgNode getItem(final int position) {
        YLog.i(TAG, "getChild position " + position);
        final OrgNode node = super.getItem(position);

        // Only status 0 starts a fetch; setting 1 right away keeps repeated getView calls from
        // sending a second request for the same node.
        int status = node.getDataLoadStatus();
        // 0: not loaded, 1: loading, 2: loaded
        if (status == 0) {
            node.setDataLoadStatus(1);
            YLog.i(TAG, "change status " + node.getNodeId() + " loading");
            if (node.isFavorite()) {
                ContactManager.getFavoriteNodeData(node,true,new CallBack<OrgNode, Void>() {
                    @Override
                    public void onSuccess(OrgNode data) {
                        // If rows were removed and position now lies past the end, the result is
                        // dropped and the node is set back to 0, so a later getItem loads it
                        // again.
                        if (position < getCount()) {
                            YLog.i(TAG, "Favorite load Child " + data.getName() + " " + data.getNodeId());
                            node.setName(data.getName());
                            node.setI18nKey(data.getI18nKey());
                            node.setChinese(data.isChinese());
                            node.setData(data.getData());
                            node.setDataLoadStatus(2);
                            notifyDataSetChanged();
                        } else {
                            node.setDataLoadStatus(0);
                            notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(Void v) {
                        super.onFailure(v);
                        // Failure also resets to 0, so the fetch is retried the next time the row
                        // is drawn.
                        node.setDataLoadStatus(0);
                        notifyDataSetChanged();
                    }
                });

            } else {
                ContactManager.getInstance().getOrgNodeData(node, true, new CallBack<OrgNode, Void>() {

                    @Override
                    public void onSuccess(OrgNode data) {
                        if (position < getCount()) {
                            YLog.i(TAG, "Organize load Child " + data.getName() + " " + data.getNodeId());
                            node.setName(data.getName());
                            node.setI18nKey(data.getI18nKey());
                            node.setChinese(data.isChinese());
                            node.setData(data.getData());
                            node.setDataLoadStatus(2);
                            notifyDataSetChanged();
                        } else {
                            node.setDataLoadStatus(0);
                            notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(Void v) {
                        super.onFailure(v);
                        node.setDataLoadStatus(0);
                        notifyDataSetChanged();
                    }
                });
            }
        }
        return super.getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_meeting_now_selected_organize_item, parent, false);
            holder.divider = view.findViewById(R.id.divider1);
            holder.icon = (ImageView) view.findViewById(R.id.contact_icon);
            holder.name = (TextView) view.findViewById(R.id.contact_name);
            holder.number = (TextView) view.findViewById(R.id.contact_number);
            holder.btnDelete = view.findViewById(R.id.btn_remove);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        // May start the node's load; the row shows the loading placeholder until the status turns
        // 2.
        OrgNode model = getItem(position);
        if (isHideLastDivider(position)) {
            if (mDataList.size() - 1 == position) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
        }

        // The row position is stored as the button tag so onClick knows which node to drop; it is
        // set on every bind because views are recycled.
        holder.btnDelete.setOnClickListener(this);
        holder.btnDelete.setTag(position);

        initData(holder, model);
        return view;
    }

    protected boolean isHideLastDivider(int position) {
        return mDataList.size() - 1 != position;
    }

    protected void initData(ViewHolder holder, OrgNode model) {
        // Only fully loaded nodes show their name, type icon and serial number; any other status
        // shows the loading text with the cloud icon.
        if (model.getDataLoadStatus() == 2) {
            holder.name.setText(model.getName());
            switch (model.getType()) {
                case 1:
                    holder.icon.setImageResource(R.drawable.icon_contact_head_cloud);
                    break;
                case 4:
                    holder.icon.setImageResource(R.drawable.icon_contact_head_vcs);
                    break;
                case 3:
                    holder.icon.setImageResource(R.drawable.icon_contact_head_vmr);
                    break;
                case 2:
                    holder.icon.setImageResource(R.drawable.icon_contact_head_yms);
                    break;
                case 9:
                    holder.icon.setImageResource(R.drawable.icon_contact_head_vcs);
                    break;
                case 8:
                    holder.icon.setImageResource(R.drawable.icon_contact_head_third);
                    break;
            }
            holder.number.setText(model.getSerialNumber());
        } else {
            holder.name.setText(R.string.org_loading);
            holder.number.setText("");
            holder.icon.setImageResource(R.drawable.icon_contact_head_cloud);
        }
    }

    @Override
    public void onClick(View v) {
        // This is the position stored at bind time; notifyDataSetChanged rebinds the rows, so the
        // tags match the shortened list again.
        int position = (int) v.getTag();
        OrgNode node = mDataList.get(position);
        mRemoveList.add(node);
        mDataList.remove(node);
        mTotalCount--;
        // Triggers the dialog's observer, which enables Save and shows the new total.
        notifyDataSetChanged();
    }

    public int getTotalCount(){
        return mTotalCount;
    }

    protected class ViewHolder {
        ImageView icon;
        TextView name;
        TextView number;
        View divider;
        View btnDelete;
    }
}
