package com.renberia.app.base;

/**
 * Offered key events before the default handling; true consumes the event.
 */
public interface OnKeyListener {
    enum EventType {
        OnKeyDown
    }

    enum Key {
        Ok, Unknown
    }

    boolean onKeyEvent(EventType eventType, Key key);
}
