/*
 * Part of the replacement of the native engine ylLogic (the native library cannot be had).
 * Real: the camera list and the local preview (android.hardware.Camera into the type-1 surface),
 * audio routing (android.media.AudioManager), DTMF tones (android.media.ToneGenerator).
 * Stand-in: remote and share video, drawn as a card naming the far end on their surfaces.
 */
package ylLogic;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.util.List;

/**
 * Every method may be called from any thread; state is guarded by the class lock. Surface work
 * (drawing, preview start) is done on the engine's handler.
 */
final class Media {
    static final int TYPE_LOCAL = 1;
    static final int TYPE_REMOTE = 2;
    static final int TYPE_SHARE = 4;

    private static final int PREFERRED_WIDTH = 1280;
    private static final int PREFERRED_HEIGHT = 720;

    private static Camera sCamera;
    private static int sCameraIndex = -1;
    private static int sPreviewWidth = PREFERRED_WIDTH;
    private static int sPreviewHeight = PREFERRED_HEIGHT;
    private static boolean sCaptureMuted;
    private static boolean sCameraFailed;
    private static SurfaceHolder sLocal;
    private static SurfaceHolder sRemote;
    private static SurfaceHolder sShare;
    private static final SurfaceHolder.Callback LOCAL_CALLBACK = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            startPreview();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            updateOrientation();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            stopPreview();
        }
    };
    private static final SurfaceHolder.Callback DRAW_CALLBACK = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            refreshRemote();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            refreshRemote();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    };

    private static ToneGenerator sTone;
    private static int sAudioMode;
    private static boolean sScoStarted;
    private static boolean sInCall;

    private Media() {
    }

    static synchronized void reset() {
        releaseCamera();
        if (sLocal != null) {
            sLocal.removeCallback(LOCAL_CALLBACK);
        }
        if (sRemote != null) {
            sRemote.removeCallback(DRAW_CALLBACK);
        }
        if (sShare != null) {
            sShare.removeCallback(DRAW_CALLBACK);
        }
        sLocal = null;
        sRemote = null;
        sShare = null;
        sCameraIndex = -1;
        sCaptureMuted = false;
        sCameraFailed = false;
        if (sTone != null) {
            sTone.release();
            sTone = null;
        }
        sAudioMode = 0;
        sScoStarted = false;
        sInCall = false;
    }

    // ---------------------------------------------------------------- cameras

    static cameraDevice[] cameraList() {
        int n;
        try {
            n = Camera.getNumberOfCameras();
        } catch (RuntimeException e) {
            n = 0;
        }
        cameraDevice[] list = new cameraDevice[n];
        for (int i = 0; i < n; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            int type = i == 0 ? 0 : 1;
            try {
                Camera.getCameraInfo(i, info);
                type = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 1 : 0;
            } catch (RuntimeException e) {
                // keep the guess
            }
            cameraDevice d = new cameraDevice();
            d.m_iType = type;
            d.m_strName = cameraName(i, type);
            list[i] = d;
        }
        return list;
    }

    private static String cameraName(int index, int type) {
        return "camera" + index + (type == 1 ? " (front)" : " (back)");
    }

    private static int defaultCameraIndex() {
        cameraDevice[] list = cameraList();
        for (int i = 0; i < list.length; i++) {
            if (list[i].m_iType == 1) {
                return i;
            }
        }
        return list.length > 0 ? 0 : -1;
    }

    static boolean switchCamera(String name) {
        cameraDevice[] list = cameraList();
        for (int i = 0; i < list.length; i++) {
            if (list[i].m_strName.equals(name)) {
                boolean restart;
                synchronized (Media.class) {
                    if (sCameraIndex == i && sCamera != null) {
                        return true;
                    }
                    sCameraIndex = i;
                    restart = sCamera != null;
                }
                if (restart) {
                    resetCamera();
                }
                return true;
            }
        }
        YlLog.w(Engine.TAG, "switchCamera: no camera " + name);
        return false;
    }

    static void resetCamera() {
        synchronized (Media.class) {
            releaseCamera();
        }
        startPreview();
    }

    static synchronized void setCaptureMuted(boolean muted) {
        if (sCaptureMuted == muted) {
            return;
        }
        sCaptureMuted = muted;
        if (muted) {
            releaseCamera();
        } else {
            Engine.post(new Runnable() {
                @Override
                public void run() {
                    startPreview();
                }
            });
        }
    }

    static void setLayout(int type, SurfaceView view) {
        SurfaceHolder holder = view == null ? null : view.getHolder();
        synchronized (Media.class) {
            if (type == TYPE_LOCAL) {
                if (sLocal == holder) {
                    return;
                }
                if (sLocal != null) {
                    sLocal.removeCallback(LOCAL_CALLBACK);
                    releaseCamera();
                }
                sLocal = holder;
                if (holder != null) {
                    holder.addCallback(LOCAL_CALLBACK);
                }
            } else if (type == TYPE_REMOTE || type == TYPE_SHARE) {
                SurfaceHolder old = type == TYPE_REMOTE ? sRemote : sShare;
                if (old == holder) {
                    return;
                }
                if (old != null) {
                    old.removeCallback(DRAW_CALLBACK);
                }
                if (type == TYPE_REMOTE) {
                    sRemote = holder;
                } else {
                    sShare = holder;
                }
                if (holder != null) {
                    holder.addCallback(DRAW_CALLBACK);
                }
            } else {
                YlLog.w(Engine.TAG, "setLayout: unknown type " + type);
                return;
            }
        }
        if (type == TYPE_LOCAL) {
            Engine.post(new Runnable() {
                @Override
                public void run() {
                    startPreview();
                }
            });
        } else {
            refreshRemote();
        }
    }

    private static boolean mayUseCamera() {
        Context ctx = Engine.context();
        return ctx != null && ctx.checkCallingOrSelfPermission(Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** Opens the chosen camera into the local surface when it is there, valid and not muted. */
    static void startPreview() {
        boolean failed = false;
        boolean opened = false;
        int report = -1;
        double ratio = 0;
        synchronized (Media.class) {
            SurfaceHolder holder = sLocal;
            if (sCamera != null || sCaptureMuted || holder == null || holder.getSurface() == null
                    || !holder.getSurface().isValid()) {
                return;
            }
            int count;
            try {
                count = Camera.getNumberOfCameras();
            } catch (RuntimeException e) {
                count = 0;
            }
            if (count == 0 || !mayUseCamera()) {
                return;
            }
            if (sCameraIndex < 0 || sCameraIndex >= count) {
                sCameraIndex = defaultCameraIndex();
            }
            Camera camera = null;
            try {
                camera = Camera.open(sCameraIndex);
                if (camera == null) {
                    throw new RuntimeException("no camera " + sCameraIndex);
                }
                Camera.Parameters p = camera.getParameters();
                Camera.Size best = bestSize(p.getSupportedPreviewSizes());
                if (best != null) {
                    p.setPreviewSize(best.width, best.height);
                    camera.setParameters(p);
                    sPreviewWidth = best.width;
                    sPreviewHeight = best.height;
                }
                camera.setDisplayOrientation(displayOrientation(sCameraIndex));
                camera.setPreviewDisplay(holder);
                camera.startPreview();
                sCamera = camera;
                opened = true;
                ratio = sPreviewHeight == 0 ? 0 : (double) sPreviewWidth / sPreviewHeight;
            } catch (Exception e) {
                YlLog.e(Engine.TAG, "camera " + sCameraIndex + " cannot start: " + e);
                if (camera != null) {
                    camera.release();
                }
                failed = true;
            }
            // OnCameraStateChanged only on a change: 1 when the camera cannot be opened, 0 again
            // once it can (Init already told 0)
            if (failed && !sCameraFailed) {
                sCameraFailed = true;
                report = 1;
            } else if (opened && sCameraFailed) {
                sCameraFailed = false;
                report = 0;
            }
        }
        if (report >= 0) {
            Engine.cameraState(report);
        }
        if (ratio > 0) {
            Engine.videoSize(Calls.currentCallId(), TYPE_LOCAL, ratio);
        }
    }

    private static Camera.Size bestSize(List<Camera.Size> sizes) {
        if (sizes == null) {
            return null;
        }
        Camera.Size best = null;
        long bestScore = Long.MAX_VALUE;
        for (Camera.Size s : sizes) {
            long score = Math.abs((long) s.width * s.height - (long) PREFERRED_WIDTH * PREFERRED_HEIGHT)
                    + (s.width * 9 == s.height * 16 ? 0 : 100000);
            if (score < bestScore) {
                bestScore = score;
                best = s;
            }
        }
        return best;
    }

    static void stopPreview() {
        synchronized (Media.class) {
            releaseCamera();
        }
    }

    private static void releaseCamera() {
        if (sCamera != null) {
            try {
                sCamera.stopPreview();
            } catch (RuntimeException e) {
                // already stopped
            }
            sCamera.release();
            sCamera = null;
        }
    }

    static String previewResolution() {
        synchronized (Media.class) {
            return sPreviewWidth + "x" + sPreviewHeight;
        }
    }

    /** UpdateCapturedOrientationAuto: turns the preview with the display. */
    static synchronized void updateOrientation() {
        if (sCamera != null) {
            try {
                sCamera.setDisplayOrientation(displayOrientation(sCameraIndex));
            } catch (RuntimeException e) {
                YlLog.w(Engine.TAG, "camera orientation: " + e);
            }
        }
    }

    private static int displayOrientation(int cameraIndex) {
        int degrees = 0;
        Context ctx = Engine.context();
        if (ctx != null) {
            WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null && wm.getDefaultDisplay() != null) {
                switch (wm.getDefaultDisplay().getRotation()) {
                    case Surface.ROTATION_90:
                        degrees = 90;
                        break;
                    case Surface.ROTATION_180:
                        degrees = 180;
                        break;
                    case Surface.ROTATION_270:
                        degrees = 270;
                        break;
                    default:
                        degrees = 0;
                }
            }
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            Camera.getCameraInfo(cameraIndex, info);
        } catch (RuntimeException e) {
            return 0;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    // ---------------------------------------------------------------- remote and share video (stand-in)

    /** Redraws the remote and share surfaces from the app's call, on the handler. */
    static void refreshRemote() {
        Engine.post(new Runnable() {
            @Override
            public void run() {
                SurfaceHolder remote;
                SurfaceHolder share;
                synchronized (Media.class) {
                    remote = sRemote;
                    share = sShare;
                }
                TalkData call = Calls.current();
                if (remote != null) {
                    String text = null;
                    if (call != null && call.m_iCallState == 3) {
                        text = call.m_bHold ? call.m_strRemoteDisplayName + " (on hold)"
                                : call.m_strRemoteDisplayName;
                    }
                    draw(remote, text, 0xff263238);
                }
                if (share != null) {
                    draw(share, Calls.currentIsSharing() && call != null
                            ? call.m_strRemoteDisplayName + ": screen share" : null, 0xff37474f);
                }
            }
        });
    }

    private static void draw(SurfaceHolder holder, String text, int background) {
        try {
            if (holder.getSurface() == null || !holder.getSurface().isValid()) {
                return;
            }
            Canvas canvas = holder.lockCanvas();
            if (canvas == null) {
                return;
            }
            try {
                canvas.drawColor(text == null ? Color.BLACK : background);
                if (text != null) {
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setColor(Color.WHITE);
                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setTextSize(Math.max(24, canvas.getHeight() / 14f));
                    canvas.drawText(text, canvas.getWidth() / 2f, canvas.getHeight() / 2f, paint);
                }
            } finally {
                holder.unlockCanvasAndPost(canvas);
            }
        } catch (RuntimeException e) {
            // the surface belongs to someone else (a camera, a decoder) or went away
        }
    }

    // ---------------------------------------------------------------- audio

    private static AudioManager audio() {
        Context ctx = Engine.context();
        return ctx == null ? null : (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
    }

    static synchronized void onCallStarted() {
        if (sInCall) {
            return;
        }
        sInCall = true;
        AudioManager am = audio();
        if (am != null) {
            try {
                am.setMode(AudioManager.MODE_IN_COMMUNICATION);
            } catch (RuntimeException e) {
                YlLog.w(Engine.TAG, "audio mode: " + e);
            }
        }
        applyAudioMode(am);
    }

    static synchronized void onCallEnded() {
        sInCall = false;
        if (sTone != null) {
            sTone.release();
            sTone = null;
        }
        AudioManager am = audio();
        if (am != null) {
            try {
                stopSco(am);
                am.setSpeakerphoneOn(false);
                am.setMode(AudioManager.MODE_NORMAL);
            } catch (RuntimeException e) {
                YlLog.w(Engine.TAG, "audio mode: " + e);
            }
        }
        if (sCaptureMuted) {
            setCaptureMuted(false);
        }
    }

    /** 0 none, 1 handsfree (speaker), 2 handset, 3 wired headset, 4 Bluetooth headset. */
    static synchronized void setAudioMode(int mode) {
        sAudioMode = mode;
        applyAudioMode(audio());
    }

    private static void applyAudioMode(AudioManager am) {
        if (am == null) {
            return;
        }
        try {
            switch (sAudioMode) {
                case 1:
                    stopSco(am);
                    am.setSpeakerphoneOn(true);
                    break;
                case 2:
                case 3:
                    stopSco(am);
                    am.setSpeakerphoneOn(false);
                    break;
                case 4:
                    am.setSpeakerphoneOn(false);
                    if (!sScoStarted) {
                        am.startBluetoothSco();
                        sScoStarted = true;
                    }
                    am.setBluetoothScoOn(true);
                    break;
                default:
                    stopSco(am);
                    break;
            }
        } catch (RuntimeException e) {
            YlLog.w(Engine.TAG, "audio route " + sAudioMode + ": " + e);
        }
    }

    private static void stopSco(AudioManager am) {
        if (sScoStarted) {
            am.setBluetoothScoOn(false);
            am.stopBluetoothSco();
            sScoStarted = false;
        }
    }

    /** 0 silences the far end's voice, 1 restores it. */
    static void setVolume(int on) {
        AudioManager am = audio();
        if (am == null) {
            return;
        }
        try {
            am.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
                    on == 0 ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
        } catch (RuntimeException e) {
            YlLog.w(Engine.TAG, "setVolumn: " + e);
        }
    }

    static synchronized boolean playDtmf(char key) {
        int tone = dtmfTone(key);
        if (tone < 0) {
            return false;
        }
        try {
            if (sTone == null) {
                sTone = new ToneGenerator(AudioManager.STREAM_DTMF, 80);
            }
            return sTone.startTone(tone, 150);
        } catch (RuntimeException e) {
            YlLog.w(Engine.TAG, "dtmf: " + e);
            return false;
        }
    }

    private static int dtmfTone(char key) {
        if (key >= '0' && key <= '9') {
            return ToneGenerator.TONE_DTMF_0 + (key - '0');
        }
        switch (Character.toUpperCase(key)) {
            case '*':
                return ToneGenerator.TONE_DTMF_S;
            case '#':
                return ToneGenerator.TONE_DTMF_P;
            case 'A':
                return ToneGenerator.TONE_DTMF_A;
            case 'B':
                return ToneGenerator.TONE_DTMF_B;
            case 'C':
                return ToneGenerator.TONE_DTMF_C;
            case 'D':
                return ToneGenerator.TONE_DTMF_D;
            default:
                return -1;
        }
    }
}
