package com.selnevik.cloud.bean;

import java.util.List;

/**
 * Reply of the cloud device list (filled by gson):
 * {"cloud_switch":1, "deviceList":[{deviceID, deviceAlias, auth, plan:{bs_service_plan_id, due_time}}]}.
 */
public class SelnevikCloudDeviceListBean {
    private List<DeviceListBean> deviceList;

    public List<DeviceListBean> getDeviceList() {
        return deviceList == null ? new java.util.ArrayList<DeviceListBean>() : deviceList;
    }

    /**
     * One device; plan is null when the device has no plan. planType, online and select_Status
     * are set by the screens: planType 0 = a device row, 1..4 = the Free/Basic/Premium/Shared
     * headers, 5 = a shared device, 6 = the recording switch row.
     */
    public static class DeviceListBean {
        private String deviceID;
        private String deviceAlias;
        private String auth; //admin / advance ...
        private PlanBean plan;

        private transient int planType;
        private transient int online;
        private transient boolean select_Status;

        public String getDeviceID() {
            return deviceID;
        }

        public String getDeviceAlias() {
            return deviceAlias == null ? "" : deviceAlias;
        }

        public String getAuth() {
            return auth == null ? "" : auth;
        }

        public PlanBean getPlan() {
            return plan;
        }

        public int getPlanType() {
            return planType;
        }

        public void setPlanType(int planType) {
            this.planType = planType;
        }

        public int getOnline() {
            return online;
        }

        public void setOnline(int online) {
            this.online = online;
        }

        public boolean isSelect_Status() {
            return select_Status;
        }

        public void setSelect_Status(boolean select_Status) {
            this.select_Status = select_Status;
        }

        public static class PlanBean {
            private int bs_service_plan_id;
            private String due_time;

            public int getBs_service_plan_id() {
                return bs_service_plan_id;
            }

            public String getDue_time() {
                return due_time;
            }
        }
    }
}
