package com.selnevik.cloudstub;

/**
 * Test code only: gives a device an active plan at the cloud stand-in, whose payment always
 * answers unpaid (so no paid plan can come about outside the tests).
 */
public final class TestPlans {
    private TestPlans() {
    }

    /** planId 15 = Free, 16 = Basic, 17 = Premium; active for 30 days. */
    public static void activate(CloudServer cloud, String gid, int planId) {
        synchronized (cloud.state) {
            State.ServicePlan sp = new State.ServicePlan();
            sp.id = cloud.state.newId();
            sp.gid = gid;
            sp.planId = planId;
            sp.active = true;
            sp.due = System.currentTimeMillis() + 30 * State.DAY_MS;
            cloud.state.servicePlans.add(sp);
        }
    }
}
