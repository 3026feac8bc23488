/*
 * Keeps one lazily created, process-wide selection data source. After each root replacement, reset
 * or release done by the superclass, it posts NOTIFY_MEETING_CONTACT_DATA through AppRuntime so
 * listeners can refresh.
 */
package com.lanvilio.videophone.organize.datasource;

import com.lanvilio.common.data.OrgNode;
import com.lanvilio.event.AppRuntime;
import com.lanvilio.videophone.service.UiEvent;

/**
 * 通讯录中的选择管理
 * 在多页的合并管理列表中做的核心选择管理类
 * 包括所有的类似企业管理页面、组织架构页面。
 * 根据页面需要，可以在某个页面需要展示时设置Root节点数据集合
 * 然后不同的页面都可以使用这里面的数据做选择！
 */

public class ContactsSourceManager extends OrgNodeDataSourceImpl {

    private static ContactsSourceManager manager;

    private ContactsSourceManager() {
    }

    /**
     * The method is synchronized on the class, so concurrent first calls still create just one
     * instance, and the private constructor leaves this as the only way in.
     */
    public synchronized static ContactsSourceManager getInstance() {
        if (manager == null) {
            manager = new ContactsSourceManager();
        }
        return manager;
    }

    @Override
    public void setRootOrgNode(OrgNode rootOrgNode) {
        super.setRootOrgNode(rootOrgNode);
        AppRuntime.getInstance().postEvent(UiEvent.NOTIFY_MEETING_CONTACT_DATA);
    }

    @Override
    public void reset() {
        super.reset();
        AppRuntime.getInstance().postEvent(UiEvent.NOTIFY_MEETING_CONTACT_DATA);
    }

    @Override
    public void release() {
        super.release();
        AppRuntime.getInstance().postEvent(UiEvent.NOTIFY_MEETING_CONTACT_DATA);
    }
}
