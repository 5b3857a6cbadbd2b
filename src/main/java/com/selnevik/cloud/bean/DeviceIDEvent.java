/*
 * Carries one device id string, set at construction and read through a getter.
 */
package com.selnevik.cloud.bean;

public class DeviceIDEvent {

    private String device_id;

    public  DeviceIDEvent(String device_id) {
        this.device_id = device_id;
    }

    public String getDevice_id() {
        return device_id;
    }
}
