/*
 * Replacement (stand-in) for the Huawei HMS Push SDK's com.huawei.hms.push.HmsMessaging, which is
 * not served by any registry and would talk to Huawei's push servers. Everything stays on the
 * device:
 * - setAutoInitEnabled(true) obtains a push token generated locally (kept in the app's
 *   preferences, so it stays the same across runs) and delivers it, on the main thread, to
 *   onNewToken of every service in the app's manifest that extends HmsMessageService (the app's
 *   YLHWPushReceiver), as the SDK does once auto-init is allowed;
 * - deliverMessage is the stand-in's own public entry point that plays the push server for tests:
 *   the message reaches onMessageReceived of the same services.
 * Members written from the app's callers (videophone/util/PushHelper, login/ChooseTypeFragment).
 */
package com.huawei.hms.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class HmsMessaging {
    private static final String PREFS = "hms_push_standin";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_AUTO_INIT = "auto_init";

    private final Context mContext;

    private HmsMessaging(Context context) {
        mContext = context;
    }

    /**
     * All state lives in the app's preferences, so a light handle on the application context is
     * returned (no process-wide instance keeps an old context).
     */
    public static HmsMessaging getInstance(Context context) {
        Context app = context.getApplicationContext();
        return new HmsMessaging(app != null ? app : context);
    }

    public boolean isAutoInitEnabled() {
        return prefs(mContext).getBoolean(KEY_AUTO_INIT, false);
    }

    /**
     * Turning auto-init on makes the service deliver the token (later, on the main thread) to
     * onNewToken; turning it off only stops that.
     */
    public void setAutoInitEnabled(boolean enable) {
        Log.i(HmsMessageService.TAG, "setAutoInitEnabled " + enable);
        prefs(mContext).edit().putBoolean(KEY_AUTO_INIT, enable).apply();
        if (enable) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(HmsMessageService.ACTION_MESSAGING_EVENT);
                    intent.putExtra(HmsMessageService.EXTRA_TYPE, HmsMessageService.TYPE_NEW_TOKEN);
                    intent.putExtra(HmsMessageService.EXTRA_TOKEN, token());
                    dispatch(intent);
                }
            });
        }
    }

    /**
     * The current token, or null before auto-init has been enabled once (stand-in entry for
     * tests).
     */
    public String getToken() {
        return prefs(mContext).getString(KEY_TOKEN, null);
    }

    /**
     * Plays the push server: hands message to onMessageReceived of the app's HmsMessageService
     * subclasses. Runs on the calling thread when that is the main thread, otherwise it is posted
     * there. Returns false (nothing delivered) while the app holds no token.
     */
    public static boolean deliverMessage(Context context, RemoteMessage message) {
        final HmsMessaging messaging = getInstance(context);
        if (messaging.getToken() == null) {
            Log.i(HmsMessageService.TAG, "message dropped: no token");
            return false;
        }
        final Intent intent = new Intent(HmsMessageService.ACTION_MESSAGING_EVENT);
        intent.putExtra(HmsMessageService.EXTRA_TYPE, HmsMessageService.TYPE_MESSAGE);
        intent.putExtra(HmsMessageService.EXTRA_MESSAGE, message.toBundle());
        Runnable r = new Runnable() {
            @Override
            public void run() {
                messaging.dispatch(intent);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
        return true;
    }

    private String token() {
        SharedPreferences prefs = prefs(mContext);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }

    private void dispatch(Intent intent) {
        List<Class<? extends HmsMessageService>> services = services();
        if (services.isEmpty()) {
            Log.w(HmsMessageService.TAG, "no HmsMessageService declared in the manifest");
            return;
        }
        for (Class<? extends HmsMessageService> cls : services) {
            Intent copy = new Intent(intent);
            copy.setComponent(new ComponentName(mContext, cls));
            try {
                HmsMessageService.deliver(mContext, cls, copy);
            } catch (ReflectiveOperationException e) {
                Log.e(HmsMessageService.TAG, "cannot create " + cls.getName(), e);
            }
        }
    }

    private List<Class<? extends HmsMessageService>> services() {
        List<Class<? extends HmsMessageService>> result = new ArrayList<Class<? extends HmsMessageService>>();
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),
                    PackageManager.GET_SERVICES);
            if (info.services == null) {
                return result;
            }
            for (ServiceInfo service : info.services) {
                try {
                    Class<?> cls = Class.forName(service.name, false, mContext.getClassLoader());
                    if (HmsMessageService.class.isAssignableFrom(cls)) {
                        result.add(cls.asSubclass(HmsMessageService.class));
                    }
                } catch (ClassNotFoundException e) {
                    // a declared service without a class cannot receive anything
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(HmsMessageService.TAG, "package not found", e);
        }
        return result;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
