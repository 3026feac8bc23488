package com.lanvilio.event;

/**
 * Marker of an observer of the manager class M. {@link AppRuntime#addObserver} registers it with
 * that manager; its public methods are called by name when the manager notifies an event.
 */
public interface IObserver<M> {
}
