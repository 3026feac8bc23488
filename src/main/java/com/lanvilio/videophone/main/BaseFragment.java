/*
 * Fragment base with a no-op tab-change callback that subclasses override when they need it.
 */
package com.lanvilio.videophone.main;

import android.support.v4.app.Fragment;

import com.lanvilio.videophone.common.onTabChangedListener;

public class BaseFragment extends Fragment implements onTabChangedListener {

    @Override
    public void onTabChanged() {
    }
}
