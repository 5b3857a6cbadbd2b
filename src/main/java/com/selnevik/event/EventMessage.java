package com.selnevik.event;

/**
 * Carries no data; the event type alone reaches the subscribers.
 */
public class EventMessage {

    public EventMessage() {
        super();
    }
}
