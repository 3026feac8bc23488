/*
 * Replacement of the native engine's ylLogic.cameraDevice (the native library cannot be had).
 * Real: filled by Media from android.hardware.Camera.
 */
package ylLogic;

/**
 * One camera of the device: m_iType 0 back, 1 front; m_strName is what switchCamera takes.
 */
public class cameraDevice {
    public int m_iType;
    public String m_strName;

    public cameraDevice() {
    }
}
