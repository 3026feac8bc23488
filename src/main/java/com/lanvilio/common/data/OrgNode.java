package com.lanvilio.common.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the cloud organisation tree or of the favorite groups: a department or group (type 10)
 * or a member (contact types 1 cloud, 2 YMS, 3 meeting room, 4 VCS, 8 third party).
 * <p>
 * Child lists arrive as id-only nodes (dataLoadStatus 0); a list row loads its node on first show
 * (status 1 while loading) and marks it 2 once the data is in. childLoadStatus is 2 once
 * children holds the node's child list. The selected id is the node id under another name: the
 * selection screens look nodes up by it.
 */
public class OrgNode extends Contact {
    public static final int TYPE_DEPARTMENT = 10;

    private String nodeId;
    private List<OrgNode> children = new ArrayList<>();
    private OrgNode parent;
    private OrgNodeData data;
    private int childLoadStatus;
    private int dataLoadStatus;
    private String oldId;
    private List<String> parentIdList = new ArrayList<>();
    private boolean favorite;

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getSelectedId() {
        return nodeId;
    }

    public void setSelectedId(String selectedId) {
        this.nodeId = selectedId;
    }

    /**
     * Never null.
     */
    public List<OrgNode> getChildren() {
        return children;
    }

    public void setChildren(List<OrgNode> children) {
        this.children = children != null ? children : new ArrayList<OrgNode>();
    }

    public OrgNode getParent() {
        return parent;
    }

    public void setParent(OrgNode parent) {
        this.parent = parent;
    }

    public OrgNodeData getData() {
        return data;
    }

    public void setData(OrgNodeData data) {
        this.data = data;
    }

    public int getChildLoadStatus() {
        return childLoadStatus;
    }

    public void setChildLoadStatus(int childLoadStatus) {
        this.childLoadStatus = childLoadStatus;
    }

    public int getDataLoadStatus() {
        return dataLoadStatus;
    }

    public void setDataLoadStatus(int dataLoadStatus) {
        this.dataLoadStatus = dataLoadStatus;
    }

    /**
     * The id the member had in the cloud phonebook before the organisation directory.
     */
    public String getOldId() {
        return oldId;
    }

    public void setOldId(String oldId) {
        this.oldId = oldId;
    }

    /**
     * Ids of the departments above this node, the root first.
     */
    public List<String> getParentIdList() {
        return parentIdList;
    }

    public void setParentIdList(List<String> parentIdList) {
        this.parentIdList = parentIdList != null ? parentIdList : new ArrayList<String>();
    }

    /**
     * True for nodes of the favorite tree.
     */
    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    @Override
    public String toString() {
        return "OrgNode{nodeId=" + nodeId + ", type=" + getType() + ", name=" + getName()
                + ", dataLoadStatus=" + dataLoadStatus + ", children=" + children.size()
                + ", favorite=" + favorite + ", data=" + data + "}";
    }
}
