/*
 * Callback a data source invokes on each bound adapter when its data changes.
 */
package com.lanvilio.videophone.contact.datasource;

public interface IAdapter {
    void notifyDataSetChanged();
}
