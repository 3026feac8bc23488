/*
 * Contract for a panel piece that builds and wires its view, can hide, and reports the tag used to
 * find it.
 */
package com.lanvilio.videophone.settings.cloud;

import android.view.View;
import android.view.ViewGroup;

public interface IViewCreator {
    View createConvertView(ViewGroup parent);

    void bindListener();

    void hide();

    int getTag();

    void initView();
}
