package com.selnevik.event;

/**
 * Asks the login screen to send its sign-in again.
 */
public class LoginUserEvent {

    public LoginUserEvent() {
        super();
    }
}
