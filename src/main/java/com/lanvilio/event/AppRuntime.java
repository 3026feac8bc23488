package com.lanvilio.event;

import com.lanvilio.base.util.YLog;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The event bus. Each manager class (a subclass of {@link AbsBusinessManager}) has one instance,
 * created on first use.
 * <ul>
 * <li>{@link #postEvent(IEvent, Object[])} takes the manager class from the event's
 * {@code IEvent<M>} type argument and calls the manager's public method named
 * {@code event.getMethod()} that fits the arguments (matched by name and count; boxed values
 * reach primitive parameters). The method's result is returned (null for void methods), e.g.
 * the AsyncTask of a background request.</li>
 * <li>{@link #addObserver(IObserver)} takes the manager class from the observer's
 * {@code IObserver<M>} type argument and registers the observer with that manager, which calls
 * it back by method name.</li>
 * </ul>
 * Everything runs on the caller's thread.
 */
public class AppRuntime {
    private static final String TAG = "AppRuntime";

    private static final AppRuntime sInstance = new AppRuntime();

    private final Map<Class<?>, AbsBusinessManager> mManagers = new ConcurrentHashMap<>();

    private AppRuntime() {
    }

    public static AppRuntime getInstance() {
        return sInstance;
    }

    @SuppressWarnings("unchecked")
    public void addObserver(IObserver observer) {
        if (observer == null) {
            return;
        }
        AbsBusinessManager manager = getManager(typeArgument(observer.getClass(), IObserver.class));
        if (manager != null) {
            manager.addObserver(observer);
        }
    }

    @SuppressWarnings("unchecked")
    public void removeObserver(IObserver observer) {
        if (observer == null) {
            return;
        }
        AbsBusinessManager manager = getManager(typeArgument(observer.getClass(), IObserver.class));
        if (manager != null) {
            manager.removeObserver(observer);
        }
    }

    public Object postEvent(IEvent event) {
        return postEvent(event, null);
    }

    public Object postEvent(IEvent event, Object[] args) {
        if (event == null) {
            return null;
        }
        AbsBusinessManager manager = getManager(typeArgument(event.getClass(), IEvent.class));
        if (manager == null) {
            return null;
        }
        Object[] callArgs = args == null ? new Object[0] : args;
        Method method = AbsBusinessManager.findMethod(manager.getClass(), event.getMethod(), callArgs);
        if (method == null) {
            manager.println("postEvent: " + manager.getClass().getName() + " has no method "
                    + event.getMethod() + " for " + callArgs.length + " argument(s)");
            return null;
        }
        return AbsBusinessManager.invoke(method, manager, callArgs);
    }

    /**
     * The one instance of managerClass, created on first use. Null when the class is no
     * AbsBusinessManager or cannot be created.
     */
    private AbsBusinessManager getManager(Class<?> managerClass) {
        if (managerClass == null || !AbsBusinessManager.class.isAssignableFrom(managerClass)) {
            YLog.e(TAG, "no manager class: " + managerClass);
            return null;
        }
        AbsBusinessManager manager = mManagers.get(managerClass);
        if (manager == null) {
            synchronized (mManagers) {
                manager = mManagers.get(managerClass);
                if (manager == null) {
                    try {
                        manager = (AbsBusinessManager) managerClass.newInstance();
                    } catch (InstantiationException | IllegalAccessException e) {
                        YLog.e(TAG, "cannot create " + managerClass.getName(), e);
                        return null;
                    }
                    mManagers.put(managerClass, manager);
                }
            }
        }
        return manager;
    }

    /**
     * The class given as type argument of the generic interface iface somewhere in cls's
     * hierarchy (cls itself, its super classes, and the interfaces they extend), or null.
     */
    private static Class<?> typeArgument(Class<?> cls, Class<?> iface) {
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            Class<?> found = fromInterfaces(c.getGenericInterfaces(), iface);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Class<?> fromInterfaces(Type[] types, Class<?> iface) {
        for (Type type : types) {
            if (type instanceof ParameterizedType) {
                ParameterizedType pt = (ParameterizedType) type;
                if (pt.getRawType() == iface) {
                    Type arg = pt.getActualTypeArguments()[0];
                    if (arg instanceof Class) {
                        return (Class<?>) arg;
                    }
                    if (arg instanceof ParameterizedType && ((ParameterizedType) arg).getRawType() instanceof Class) {
                        return (Class<?>) ((ParameterizedType) arg).getRawType();
                    }
                    return null;
                }
            }
            Class<?> raw = type instanceof Class ? (Class<?>) type
                    : type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType() : null;
            if (raw != null && raw != iface) {
                Class<?> found = fromInterfaces(raw.getGenericInterfaces(), iface);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
