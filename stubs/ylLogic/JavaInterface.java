/*
 * Replacement of the native engine's ylLogic.JavaInterface (the native library cannot be had;
 * there is no library to load). Real: the work dir and Init (Engine.init): the dir is made, the
 * contact store and the call log are loaded, and OnInitFinish is posted through the Handler.
 */
package ylLogic;

import android.content.Context;
import android.os.Handler;

/**
 * The engine's start-up: setWorkDir first, then getInstance().Init(context, handler) once, from
 * any thread; every engine callback is delivered through that handler.
 */
public class JavaInterface {
    static volatile String sWorkDir;
    private static final JavaInterface INSTANCE = new JavaInterface();

    private JavaInterface() {
    }

    public static JavaInterface getInstance() {
        return INSTANCE;
    }

    /** Where the engine keeps its data (data/), logs (log/) and the like; a new dir restarts it. */
    public static void setWorkDir(String dir) {
        String old = sWorkDir;
        sWorkDir = dir;
        if (old == null ? dir != null : !old.equals(dir)) {
            Engine.onWorkDirChanged();
        }
    }

    public String getWorkDir() {
        return sWorkDir;
    }

    /**
     * Makes the work dir, loads the stores and posts NativeInitEvent.OnInitFinish (or
     * OnNativeError(1) when the dir cannot be made) through handler, followed by
     * OnCameraStateChanged(0) and OnNetworkChanged.
     */
    public void Init(Context context, Handler handler) {
        Engine.init(context, handler);
    }
}
