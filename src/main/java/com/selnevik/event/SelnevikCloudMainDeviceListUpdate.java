/*
 * Holds no fields; receivers respond only to its type being posted.
 */
package com.selnevik.event;

/** 
 * 刷新主页面设备列表UI事件
 */
public class SelnevikCloudMainDeviceListUpdate{

    public SelnevikCloudMainDeviceListUpdate() {
        super();
    }

}
