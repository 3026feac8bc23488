/*
 * Plays one raw audio resource on repeat through a MediaPlayer, which the constructor builds and
 * prepares on the given stream type. start begins playback only once. stop releases the player for
 * good, and after that start does nothing.
 */
package com.lanvilio.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.lanvilio.base.util.YLog;

import java.io.IOException;

public class LoopPlayer {
    private static final String TAG = LoopPlayer.class.getSimpleName();
    private MediaPlayer mPlayer;

    private boolean mIsStarted;

    /**
     * If create returns null, setLooping throws and this catch handles it. mPlayer then stays
     * null, so start and stop do nothing.
     */
    public LoopPlayer(Context context, int resid, int streamType) {
        try {
            mPlayer = create(context, resid);
            mPlayer.setLooping(true);
            mPlayer.setAudioStreamType(streamType);
            mPlayer.prepare();
        } catch (Exception e) {
            YLog.e(TAG, "LoopPlayer create failed:" + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * The descriptor is closed right after setDataSource has taken its file descriptor, offset and
     * length. Any failure listed below is logged and gives null.
     */
    private static MediaPlayer create(Context context, int resid) {
        try {
            AssetFileDescriptor afd = context.getResources().openRawResourceFd(resid);
            if (afd == null) return null;

            MediaPlayer mp = new MediaPlayer();

            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                    afd.getLength());

            afd.close();
            return mp;
        } catch (IOException ex) {
            YLog.e(TAG, "create failed:", ex);
            // fall through
        } catch (IllegalArgumentException ex) {
            YLog.e(TAG, "create failed:", ex);
            // fall through
        } catch (SecurityException ex) {
            YLog.e(TAG, "create failed:", ex);
            // fall through
        }

        return null;
    }

    public void start() {
        if (mPlayer != null && !mIsStarted) {
            mIsStarted = true;
            mPlayer.start();
        }
    }

    public void stop() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
}
