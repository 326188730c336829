/*
 * Mutable record of one plan, with an in-place merge from a newer copy and a readable dump for
 * logging.
 */
package com.ximalaya.ting.android.configurecenter.model;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class Plan {
    public static long MAX_ID;
    private static final int PLAN_STATUS_ON = 1;
    public Action action;
    public int bucketId;
    public int id;
    public String name;
    public String signature;
    public int status;

    /**
     * Copies every field except id, so the plan keeps its identity; a null argument leaves the
     * object unchanged.
     */
    public void update(Plan plan) {
        if (plan != null) {
            this.name = plan.name;
            this.status = plan.status;
            this.bucketId = plan.bucketId;
            this.signature = plan.signature;
            this.action = plan.action;
        }
    }

    /**
     * Compares status with PLAN_STATUS_ON, so any other status, zero included, counts as off.
     */
    public boolean isOn() {
        return this.status == 1;
    }

    @Override
    public String toString() {
        AppMethodBeat.i(6228);
        StringBuilder append = new StringBuilder().append("planId=").append(this.id).append(" name=").append(this.name).append(" statues=").append(this.status).append(" bucketId=").append(this.bucketId).append(" action=");
        Object obj = this.action == null ? "null" : this.action;
        String sb = append.append(obj).toString();
        AppMethodBeat.o(6228);
        return sb;
    }
}
