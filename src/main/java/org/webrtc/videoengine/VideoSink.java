package org.webrtc.videoengine;

/**
 * VideoCaptureManager calls a sink while holding its renderer lock, so a slow onFrame also delays
 * that lock.
 */
public interface VideoSink {
  /**
   * The onFrame() callback should be quick and should only perform computationally
   * insensitive activity.
   */
  void onFrame(VideoFrame frame);
}
