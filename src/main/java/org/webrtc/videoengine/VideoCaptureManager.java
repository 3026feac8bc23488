/*
 * A single shared instance connects a camera capturer to an on-screen preview and to a native
 * frame consumer. Frames arrive in mCaptureObserver.onFrameCaptured, go first to the preview
 * renderer and then, while a native handle is set, are converted to I420 and passed to
 * provideCameraFrame. setLocalPreview attaches or detaches the preview. The renderer is
 * initialized with the shared EGL context at once if its surface is valid, otherwise later in
 * surfaceCreated. init must run before startCapture, because startCapture builds the capturer from
 * the stored camera id. Camera errors are forwarded to the video manager's error handler, and a
 * disconnect sets a flag that lets a later preview attach or startCapture restart capture.
 */
package org.webrtc.videoengine;

import android.content.Context;
import android.view.SurfaceHolder;

import java.nio.ByteBuffer;

public class VideoCaptureManager implements SurfaceHolder.Callback, RendererCommon.RendererEvents,
        CameraVideoCapturer.CameraEventsHandler {
    private static final String TAG = "[CaptureManager]";
    private SurfaceTextureHelper mSurfaceTextureHelper = null;
    private EglBase mLocalEglBase = null;
    private Context mContext = null;
    /**
     * Handle passed with every frame to provideCameraFrame; while it is zero, frames reach only
     * the preview. It is guarded by nativeCaptureFence because init writes it and the capture
     * callback reads it.
     */
    private long native_capture = 0;
    private SurfaceViewRenderer mLocalRenderer = null;
    /**
     * True once initLocalRender has run for the current mLocalRenderer, so that surfaceCreated
     * does not initialize it a second time; it is reset whenever the renderer is released or
     * replaced.
     */
    private boolean renderInitFlag = false;
    private CameraVideoCapturer mCameraCapture = null;

    private int mCameraId = -1;
    /**
     * Last requested capture format, overwritten by startCapture and reused when addLocalSink
     * restarts a disconnected camera.
     */
    private int mWidth = 1280;
    private int mHeight = 720;
    private int mFps = 20;
    /**
     * isCapture is true after a capturer has started and until stopCapture; isDisconnect is set by
     * onCameraDisconnected. Together they decide whether startCapture may replace an existing
     * capturer and whether addLocalSink restarts it.
     */
    private boolean isCapture = false;
    private boolean isDisconnect = false;
    /**
     * Static locks; with a single instance they act as per-instance locks for the native handle
     * and for the renderer.
     */
    private static final Object nativeCaptureFence = new Object();
    private static final Object localRemderFence = new Object();

    /**
     * The instance is created when getInstance first touches this holder class, and JVM class
     * initialization makes that creation happen once.
     */
    private static class SingletonHolder {
        private static VideoCaptureManager instance = new VideoCaptureManager();
    }

    private VideoCaptureManager() {
        // Registers for camera device events once, at construction.
        CameraDeviceInfo.setEvents(this);
    }

    public static VideoCaptureManager getInstance() {
        return SingletonHolder.instance;
    }

    public Context getContext() {
        return mContext;
    }

    public static synchronized void setLocalPreview(Object object) {
        VeLog.i(TAG, "setLocalPreview, preview object = " + object);

        // A null object detaches the current preview: the renderer is released and stops receiving
        // surface callbacks, and capture itself keeps running.
        if (null == object) {
            VideoCaptureManager instance = VideoCaptureManager.getInstance();
            synchronized (localRemderFence) {
                if (null != instance.mLocalRenderer) {
                    instance.mLocalRenderer.release();
                    instance.mLocalRenderer.getHolder().removeCallback(instance);
                    instance.mLocalRenderer = null;
                    instance.renderInitFlag = false;
                }
            }
        } else if (object instanceof SurfaceViewRenderer) {
            SurfaceViewRenderer localRenderer = (SurfaceViewRenderer) object;
            VideoCaptureManager.getInstance().addLocalSink(localRenderer);
        } else {
            VeLog.e(TAG, "setLocalPreview, not instance of SurfaceViewRenderer, object = " + object);
        }
    }

    synchronized public static void setCameraManager(Context context) {
        // A null context is ignored, so the previously stored context stays in use.
        if (null == context) {
            return;
        }
        VideoCaptureManager instance = VideoCaptureManager.getInstance();
        instance.mContext = context;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        VeLog.i(TAG, "surfaceCreated, surface holder = " + holder);
        synchronized(localRemderFence) {
            if (null == mLocalRenderer) {
                return;
            }
            // Only the current renderer's own holder is handled, and only if addLocalSink did not
            // already initialize it because the surface was valid.
            if (!renderInitFlag && (holder == mLocalRenderer.getHolder())) {
                initLocalRender();
                renderInitFlag = true;
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        VeLog.i(TAG, "surfaceChanged, surface holder = " + holder + ", width = " + width + ", height = " + height + ", format = " + format);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        VeLog.i(TAG, "surfaceDestroyed, surface holder = " + holder);
        synchronized(localRemderFence) {
            if (null != mLocalRenderer) {
                // Callbacks from any other holder are ignored, so only destruction of the current
                // renderer's surface drops it.
                if (holder.equals(mLocalRenderer.getHolder())) {
                    mLocalRenderer.release();
                    mLocalRenderer.getHolder().removeCallback(this);
                    mLocalRenderer = null;
                    renderInitFlag = false;
                }
            }
        }
    }

    @Override
    public void onFirstFrameRendered() {
        VeLog.i(TAG, "onFirstFrameRendered.");
    }

    @Override
    public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
        VeLog.i(TAG, "onFrameResolutionChanged, width = " + videoWidth + ", height = " + videoHeight + ", rotation = " + rotation);
    }

    private void init(final int cameraId, final long nativeCapturer) {
        VeLog.i(TAG, "init, camera id = " + cameraId + ", native capture = " + nativeCapturer);
        synchronized (nativeCaptureFence) {
            native_capture = nativeCapturer;
        }
        mCameraId = cameraId;
    }

    private void startCapture(final int width, final int height, final int scid, final int fps) {
        VeLog.i(TAG, "startCapture: " + width + "x" + height + "@" + scid + "-" + fps);
        // A running capturer is left alone; for example, a second startCapture without a
        // disconnect in between only logs an error. After a disconnect the old capturer is
        // disposed and a new one is created.
        if (null != mCameraCapture && !isDisconnect) {
            VeLog.e(TAG, "camera capture is running");
            return;
        }
        if (null != mCameraCapture) {
            mCameraCapture.dispose();
            mCameraCapture = null;
        }
        mFps = fps;
        mWidth = width;
        mHeight = height;

        // If no capturer can be created for mCameraId, nothing starts and isCapture keeps its
        // previous value.
        mCameraCapture = CameraDeviceInfo.createCameraCapturer(mCameraId);
        if (null != mCameraCapture) {
            // The surface texture helper is created on first use and kept until stopCapture
            // disposes it.
            mCameraCapture.initialize(getSurfaceTextureHelper(), mContext, mCaptureObserver);
            mCameraCapture.startCapture(width, height, fps);
            isCapture = true;
            isDisconnect = false;
            synchronized (localRemderFence) {
                if (null != mLocalRenderer) {
                    // The mirror setting is refreshed because the camera id may have changed since
                    // the renderer was initialized.
                    mLocalRenderer.setMirror(CameraDeviceInfo.isNeedMirror(mCameraId));
                }
            }
        }
    }

    /**
     * Both the capturer and the texture helper are disposed, so the next startCapture builds fresh
     * ones.
     */
    private void stopCapture() {
        VeLog.i(TAG, "stopCapture!");
        if (null != mCameraCapture) {
            mCameraCapture.dispose();
            mCameraCapture = null;
        }
        if (null != mSurfaceTextureHelper) {
            mSurfaceTextureHelper.dispose();
            mSurfaceTextureHelper = null;
        }
        isCapture = false;
        isDisconnect = false;
    }

    private void setPreviewRotation(final int rotation) {
        // not implement
    }

    /**
     * The helper is lazily created on a thread named "CaptureThread" with the same EGL context
     * that initLocalRender gives the preview renderer.
     */
    private SurfaceTextureHelper getSurfaceTextureHelper() {
        if (null == mSurfaceTextureHelper) {
            mSurfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", getLocalEglBase().getEglBaseContext());
        }
        return mSurfaceTextureHelper;
    }

    /**
     * Creates one EGL base with the plain config and no parent context, then reuses it for the
     * helper and for every renderer.
     */
    synchronized private EglBase getLocalEglBase() {
        if (null == mLocalEglBase) {
            mLocalEglBase = EglBase.create(null, EglBase.CONFIG_PLAIN);
        }
        return mLocalEglBase;
    }

    private void addLocalSink(SurfaceViewRenderer localRenderer) {
        VeLog.i(TAG, "addLocalSink, mLocalRenderer = " + mLocalRenderer + " , localRenderer = " + localRenderer);
        synchronized (localRemderFence) {
            // Attaching the same renderer again returns early, so its holder callback is not added
            // twice.
            if (mLocalRenderer == localRenderer) {
                VeLog.w(TAG, "the same local sink");
                return;
            }
            if (null != mLocalRenderer) {
                mLocalRenderer.release();
            }
            // Initialization happens here if the surface already exists; otherwise it waits for
            // surfaceCreated.
            renderInitFlag = false;

            localRenderer.getHolder().addCallback(this);
            mLocalRenderer = localRenderer;
            if (mLocalRenderer.getHolder().getSurface().isValid()) {
                initLocalRender();
                renderInitFlag = true;
            }
        }

        // When the camera had disconnected while capture was active, the existing capturer is
        // restarted with the last width, height and fps instead of being recreated.
        if (isDisconnect && isCapture && null != mCameraCapture) {
            VeLog.i(TAG, "camera has disconnected, restart to capture when setLocalPreview");
            mCameraCapture.startCapture(mWidth, mHeight, mFps);
            isDisconnect = false;
        }
    }

    private void initLocalRender() {
        // The renderer reports its events back to this instance through the RendererEvents
        // methods.
        mLocalRenderer.init(getLocalEglBase().getEglBaseContext(), this);
        mLocalRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        mLocalRenderer.setEnableHardwareScaler(false /* enabled */);
        mLocalRenderer.setMirror(CameraDeviceInfo.isNeedMirror(mCameraId));
        // The preview is drawn at no more than 20 frames per second, whatever rate the camera
        // delivers.
        mLocalRenderer.setFpsReduction(20.0f);
    }

    /**
     * Receives the three I420 planes with their strides, the frame size and rotation, and the
     * native handle stored by init.
     */
    private native void provideCameraFrame(ByteBuffer byteBufferY,
                                           ByteBuffer byteBufferU,
                                           ByteBuffer byteBufferV,
                                           int strideY,
                                           int strideU,
                                           int strideV,
                                           int width,
                                           int height,
                                           int rotation,
                                           long nativeCapture);

    @Override
    public void onCameraError(String s) {
        VeLog.e(TAG, "onCameraError, " + s);
        LanvilioVideoManager.getInstance().handleOpenCameraError(new Exception(s));
    }

    @Override
    public void onCameraDisconnected() {
        VeLog.w(TAG, "onCameraDisconnected");
        // Besides reporting the error, the flag lets addLocalSink or startCapture bring capture
        // back.
        LanvilioVideoManager.getInstance().handleOpenCameraError(new Exception("Camera device disconnected."));
        isDisconnect = true;
    }

    @Override
    public void onCameraFreezed(String s) {
        VeLog.w(TAG, "onCameraFreezed, " + s);
        LanvilioVideoManager.getInstance().handleOpenCameraError(new Exception(s));
    }

    @Override
    public void onCameraOpening(String s) {
        VeLog.i(TAG, "onCameraOpening, name " + s);
    }

    @Override
    public void onFirstFrameAvailable() {
        VeLog.i(TAG, "onFirstFrameAvailable");
    }

    @Override
    public void onCameraClosed() {
        VeLog.i(TAG, "onCameraClosed");
    }

    private CapturerObserver mCaptureObserver = new CapturerObserver() {
        @Override
        public void onCapturerStarted(boolean b) {
            VeLog.i(TAG, "onCaptureStarted " + b);
        }

        @Override
        public void onCapturerStopped() {
            VeLog.i(TAG, "onCaptureStopped ");
        }

        @Override
        public synchronized void onFrameCaptured(VideoFrame videoFrame) {
            synchronized (localRemderFence) {
                if (null != mLocalRenderer) {
                    mLocalRenderer.onFrame(videoFrame);
                }
            }
            synchronized (nativeCaptureFence) {
                if (0 != native_capture) {
                    VideoFrame.I420Buffer buffer = videoFrame.getBuffer().toI420();
                    provideCameraFrame(
                            buffer.getDataY(),
                            buffer.getDataU(),
                            buffer.getDataV(),
                            buffer.getStrideY(),
                            buffer.getStrideU(),
                            buffer.getStrideV(),
                            buffer.getWidth(),
                            buffer.getHeight(),
                            videoFrame.getRotation(),
                            native_capture);
                    buffer.release();
                }
            }
        }
    };

    /**
     * Both switch results are only logged.
     */
    private CameraVideoCapturer.CameraSwitchHandler mCameraSwitchHandler = new CameraVideoCapturer.CameraSwitchHandler() {
        @Override
        public void onCameraSwitchDone(boolean b) {
            VeLog.i(TAG, "onCameraSwitchDone, isFrontCamera =  " + b);
        }

        @Override
        public void onCameraSwitchError(String s) {
            VeLog.e(TAG, "onCameraSwitchError " + s);
        }
    };
}
