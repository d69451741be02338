/*
 * Contract for an object whose register call is paired with a later unregister call.
 */
package com.elravo.android.mvp.event;

public interface IEvent {
    void register();

    void unregister();
}
