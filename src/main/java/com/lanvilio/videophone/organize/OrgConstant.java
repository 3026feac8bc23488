/*
 * Shared constants for the organization screens. They cover node kinds, list display modes, the id
 * of the virtual root that holds both the favorite and organization roots, and the Bundle keys the
 * fragments use for their arguments.
 */
package com.lanvilio.videophone.organize;

public class OrgConstant {
    /**
     * 组织节点类型
     */
    public static final int TYPE_ORG = 0;
    public static final int TYPE_FAVORITE = 1;

    /**
     * 通讯录显示模式
     */
    public static final int MODE_IDLE = 0;//空闲态
    public static final int MODE_MEET_NOW = 1;//立即会议
    public static final int MODE_ADD_FAVORITE = 2;//新增收藏
    public static final int MODE_EDIT_FAVORITE = 3;//编辑收藏
    public static final int MODE_MEET_INVITE = 4;//邀请入会
    /**
     * ContactLoader gives its virtual root this id, and the idle fragment's "+" button compares a
     * node's parent id with it.
     */
    public static final String VIRTUAL_ROOT_NODE_ID = "VIRTUAL_ROOT_NODE_ID";//收藏和组织统一的虚拟根节点id

    /**
     * These keys are used by newInstance in CCV2OrganizeIdleFragment to build its argument Bundle.
     */
    public static final String KEY_TYPE = "OrgType";
    public static final String KEY_CURRENT_ORG_NODE = "currentOrgNode";
    public static final String KEY_MODE = "OrgMode";
    public static final String KEY_IS_SELECTABLE = "isSelectable";
    public static final String KEY_SELECTABLE_MODE = "SelectableMode";
    public static final String KEY_TITLE = "title";
    public static final String KEY_SOURCE_MANAGER = "sourceManager";
}
