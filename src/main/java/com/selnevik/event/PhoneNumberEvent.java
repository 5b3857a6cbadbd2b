/*
 * Carries a single phone message string, fixed at construction, as an event payload.
 */
package com.selnevik.event;

public class PhoneNumberEvent {
    private String phoneMsg;

    public PhoneNumberEvent(String phoneMsg) {
        this.phoneMsg = phoneMsg;
    }

    public String getPhoneMsg() {
        return phoneMsg;
    }
}
