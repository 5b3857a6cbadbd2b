package com.selnevik.event;

/**
 * The share settings of a device changed.
 */
public class ViewUpdateShareDevice {

    public ViewUpdateShareDevice() {
        super();
    }
}
