package com.lanvilio.videophone.organize.datasource;

/**
 * 用于展示节点的选中状态
 */
public class SelectState {

    /**
     * 不可操作、灰色
     */
    public static final int STATE_DISABLED = 0,

    /**
     * 可选中、已选中、蓝色
     */
    STATE_CHECKED = 1,

    /**
     * 可选中、未选中、白色
     */
    STATE_UNCHECKED = 2;

}
