/*
 * Invocation handler for a dynamic proxy of StrictMode's violation-listener interface. An
 * onViolation call joins the toString of every argument into one message and passes it to the
 * wrapped listener; other methods are ignored. Every call returns the proxy itself.
 */
package com.lanvilio.videophone.debug.monitor;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class ProxyStrictModeViolationListener implements InvocationHandler {

    private StrictModeViolationListener mListener;

    public ProxyStrictModeViolationListener(StrictModeViolationListener listener) {
        mListener = listener;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        if (name.equals("onViolation")) {
            StringBuilder sb = new StringBuilder();
            for (Object arg : args) {
                sb.append(arg.toString());
            }
            if (mListener != null) {
                mListener.onViolation(sb.toString());
            }
        }
        return proxy;
    }
}
