/*
 * Screen that asks for camera permission on creation and, once the base class reports that
 * permissions are handled, places a DefaultCallFragment into the common content layout, logging an
 * analytics event on each resume.
 */
package com.lanvilio.videophone.main;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.umeng.analytics.MobclickAgent;
import com.lanvilio.base.util.PermissionHelper;
import com.lanvilio.callscreen.DefaultCallFragment;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.base.TitleBarActivity;

import java.util.ArrayList;
import java.util.List;

public class GroomActivity extends TitleBarActivity {
    @Override
    protected void onCreateCustom(Bundle savedInstanceState) {
        super.onCreateCustom(savedInstanceState);
        setContentViewNoTitleBar(R.layout.layout_common_content);
        applyPermission();
    }

    private void applyPermission() {
        List<PermissionHelper.PermissionModel> permissionList = new ArrayList<>();
        permissionList.add(PermissionHelper.PermissionModelFactory.PERMISSION_MODE_CAMERA);
        getPermissionHelper().applyPermission(permissionList);
    }

    @Override
    public void onAfterApplyAllPermission() {
        startFragment();
    }

    private void startFragment() {
        DefaultCallFragment fragment = new DefaultCallFragment();
        FragmentManager manager = getSupportFragmentManager();
        // If a fragment already occupies the container, as when the fragment manager has restored
        // one after recreation, no second fragment is added and the newly built instance is simply
        // discarded.
        if (manager.findFragmentById(R.id.layout_content) != null) {
            return;
        }
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.layout_content, fragment);
        // Unlike commit, this does not throw if state has already been saved, at the cost that the
        // addition can be lost if the activity is later restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends the showAppearance event each time the screen resumes, including returns from the
        // background, not only on first display.
        MobclickAgent.onEvent(this,"showAppearance");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
