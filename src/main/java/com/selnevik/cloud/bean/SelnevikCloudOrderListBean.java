/*
 * Maps the cloud's order list reply onto plain objects: the outer list holds orders, and each
 * order holds its plan lines. The two list getters never return null, so callers can loop without
 * checks. An empty list is a fresh object on each call, so adding to it changes nothing stored.
 */
package com.selnevik.cloud.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Reply of the cloud order list (filled by gson):
 * {"status":200, "orderList":[{id, status, plan_id, plan_name, device_ids, amount, payment,
 * create_time, planList:[{plan_id, plan_name, price_id, price_name, quantity}]}]}.
 */
public class SelnevikCloudOrderListBean {
    private List<OrderListBean> orderList;

    public List<OrderListBean> getOrderList() {
        return orderList == null ? new ArrayList<OrderListBean>() : orderList;
    }

    /** One order; status "0" = unfinished (unpaid), "1" = finished. payment 2 = PayPal. */
    public static class OrderListBean implements Serializable {
        /**
         * Fixed, so a serialized order still reads back after the class is rebuilt without
         * changing its fields.
         */
        private static final long serialVersionUID = 1L;

        private String id;
        private String status;
        private int plan_id;
        private String plan_name;
        private String device_ids; //逗号分隔
        private String amount;
        private int payment;
        private String create_time;
        private List<PlanListBean> planList;

        public String getId() {
            return id;
        }

        public String getStatus() {
            return status;
        }

        public int getPlan_id() {
            return plan_id;
        }

        public String getPlan_name() {
            return plan_name;
        }

        public String getDevice_ids() {
            // A missing value gives "" so splitting needs no null check. "".split(",") still
            // yields one empty id, while "a,b" yields two.
            return device_ids == null ? "" : device_ids;
        }

        public String getAmount() {
            return amount;
        }

        public int getPayment() {
            return payment;
        }

        public String getCreate_time() {
            return create_time;
        }

        public List<PlanListBean> getPlanList() {
            return planList == null ? new ArrayList<PlanListBean>() : planList;
        }

        public static class PlanListBean implements Serializable {
            private static final long serialVersionUID = 1L;

            private int plan_id;
            private String plan_name;
            private int price_id;
            private String price_name;
            private int quantity;

            public int getPlan_id() {
                return plan_id;
            }

            public String getPlan_name() {
                return plan_name;
            }

            public int getPrice_id() {
                return price_id;
            }

            public String getPrice_name() {
                return price_name;
            }

            public int getQuantity() {
                return quantity;
            }
        }
    }
}
