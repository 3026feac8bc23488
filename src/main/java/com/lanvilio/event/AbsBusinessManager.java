package com.lanvilio.event;

import com.lanvilio.base.util.YLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A manager of the event bus. {@link AppRuntime} creates one instance per manager class, calls
 * its methods for posted events, and registers the observers of type O with it.
 * <p>
 * notifyObserver calls, on every registered observer, the public method named by
 * {@code event.getMethod()} that takes as many parameters as args has elements; boxed values
 * reach int, long or boolean parameters. The calls happen on the caller's thread, in the order
 * the observers were added; an observer may add or remove observers while being called.
 */
public abstract class AbsBusinessManager<O extends IObserver, E extends IEvent> {
    private static final String TAG = "AbsBusinessManager";

    private final List<O> mObservers = new CopyOnWriteArrayList<>();

    void addObserver(O observer) {
        if (observer != null && !mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    void removeObserver(O observer) {
        mObservers.remove(observer);
    }

    protected void notifyObserver(E event) {
        notifyObserver(event, null);
    }

    protected void notifyObserver(E event, Object[] args) {
        if (event == null) {
            return;
        }
        String name = event.getMethod();
        Object[] callArgs = args == null ? new Object[0] : args;
        for (O observer : mObservers) {
            Method method = findMethod(observer.getClass(), name, callArgs);
            if (method == null) {
                println("notifyObserver: " + observer.getClass().getName() + " has no method "
                        + name + " for " + callArgs.length + " argument(s)");
                continue;
            }
            invoke(method, observer, callArgs);
        }
    }

    /**
     * Log line of this manager; subclasses choose the tag and level.
     */
    protected void println(String s) {
        YLog.d(TAG, s);
    }

    /**
     * The first public method of cls with this name whose parameters accept args (a null fits
     * any object parameter). Null when there is none.
     */
    static Method findMethod(Class<?> cls, String name, Object[] args) {
        for (Method method : cls.getMethods()) {
            if (!method.getName().equals(name)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            if (types.length != args.length) {
                continue;
            }
            boolean fits = true;
            for (int i = 0; i < types.length && fits; i++) {
                fits = accepts(types[i], args[i]);
            }
            if (fits) {
                return method;
            }
        }
        return null;
    }

    /**
     * Calls method; an exception thrown inside it is passed on unchanged.
     */
    static Object invoke(Method method, Object target, Object[] args) {
        try {
            // Observers are often anonymous classes, whose methods are not reachable otherwise.
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("cannot call " + method, e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(method + " failed", cause);
        }
    }

    private static boolean accepts(Class<?> type, Object arg) {
        if (arg == null) {
            return !type.isPrimitive();
        }
        if (type.isPrimitive()) {
            return wrapperOf(type) == arg.getClass();
        }
        return type.isInstance(arg);
    }

    private static Class<?> wrapperOf(Class<?> primitive) {
        if (primitive == int.class) {
            return Integer.class;
        } else if (primitive == boolean.class) {
            return Boolean.class;
        } else if (primitive == long.class) {
            return Long.class;
        } else if (primitive == float.class) {
            return Float.class;
        } else if (primitive == double.class) {
            return Double.class;
        } else if (primitive == short.class) {
            return Short.class;
        } else if (primitive == byte.class) {
            return Byte.class;
        } else if (primitive == char.class) {
            return Character.class;
        }
        return Void.class;
    }
}
