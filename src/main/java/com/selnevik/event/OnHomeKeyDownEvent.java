package com.selnevik.event;

/**
 * The user pressed the Home key.
 */
public class OnHomeKeyDownEvent {
}
