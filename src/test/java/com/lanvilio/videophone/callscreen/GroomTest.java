/*
 * Checks the camera preview path from the main screen. Dialer.open yields the main activity
 * through the driver, the camera permission is granted, and the title bar's right button is
 * tapped. After settle, the driver has opened the started activity, and the test searches its
 * fragments and view tree for the preview pieces.
 */
package com.lanvilio.videophone.callscreen;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.lanvilio.callscreen.DefaultCallFragment;
import com.lanvilio.callscreen.view.LocalVideoView;
import com.lanvilio.videophone.AppDriver;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.dialer.Dialer;
import com.lanvilio.videophone.main.GroomActivity;
import com.lanvilio.videophone.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GroomTest {
    /** The camera icon of the title bar opens the groom screen with the local preview. */
    @Test
    public void cameraIconShowsLocalPreview() {
        AppDriver app = new AppDriver();
        MainActivity main = Dialer.open(app);
        // The permission is granted before the tap, so any camera permission check made while
        // opening finds it already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.getTitleView().findViewById(R.id.title_rl_right).performClick();
        // settle lets the driver pick up the started intent and open it. current fails unless that
        // activity is on top.
        GroomActivity groom = app.settle().current(GroomActivity.class);
        System.out.println(app.texts());
        DefaultCallFragment preview = null;
        // If several DefaultCallFragments are attached, the last one listed is kept.
        for (android.support.v4.app.Fragment f : groom.getSupportFragmentManager().getFragments()) {
            if (f instanceof DefaultCallFragment) {
                preview = (DefaultCallFragment) f;
            }
        }
        assertNotNull(preview);
        assertNotNull(findLocalVideo(groom.getWindow().getDecorView()));
    }

    /**
     * Depth-first search of the view tree that returns the first LocalVideoView reached, or null
     * when there is none.
     */
    private static LocalVideoView findLocalVideo(android.view.View v) {
        if (v instanceof LocalVideoView) {
            return (LocalVideoView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                LocalVideoView found = findLocalVideo(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
