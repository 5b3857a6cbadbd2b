package com.selnevik.event;

/**
 * An IO-control reply of the video SDK. The screens subscribe to it but read nothing from it.
 */
public class RecvIOCtrlRESP {
}
