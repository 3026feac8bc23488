package com.lanvilio.event;

/**
 * An event of the bus. M is the manager class that handles it: {@link AppRuntime#postEvent}
 * calls M's method named {@link #getMethod()}, and the manager later notifies the observers'
 * method of that name.
 */
public interface IEvent<M> {
    String getMethod();
}
