package org.webrtc.videoengine;

import android.content.Context;

/**
 * Source of video frames that are delivered to a CapturerObserver.
 */
public interface VideoCapturer {

  /**
   * This function is used to initialize the camera thread, the android application context, and the
   * capture observer.
   */
  void initialize(SurfaceTextureHelper surfaceTextureHelper,
                  Context applicationContext, CapturerObserver capturerObserver);

  /**
   * Start capturing frames in a format that is as close as possible to |width x height| and
   * |framerate|.
   */
  void startCapture(int width, int height, int framerate);

  /**
   * Stop capturing.
   */
  void stopCapture() throws InterruptedException;
  /**
   * Requests a different size and frame rate for the capture. As with startCapture, the delivered
   * format may only approximate the request.
   */
  void changeCaptureFormat(int width, int height, int framerate);

  /**
   * Perform any final cleanup here. No more capturing will be done after this call.
   */
  void dispose();

  /**
   * @return true if-and-only-if this is a screen capturer.
   */
  boolean isScreencast();
}
