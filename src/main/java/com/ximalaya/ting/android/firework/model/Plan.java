/*
 * Represents one firework plan and merges a newer server copy into itself. update copies every
 * scalar field and rebuilds the firework list in the incoming order, reusing local Firework
 * objects whose ids match. It then raises a class-wide changed flag that callers read and reset
 * through isChanged and setChanged.
 */
package com.ximalaya.ting.android.firework.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A firework plan: its window, status (2 and 3 are live, 8 deleted), type and the fireworks it
 * shows in order. Not configurecenter's Plan.
 */
public class Plan {
    /** Plan type whose pop-up is an ad fetched from the ad endpoint. */
    public static final int TYPE_AD_POPUP = 2;

    /**
     * Shared by every Plan. Any update call sets it, and it stays set until setChanged(false), so
     * it means that some plan has merged since the last reset.
     */
    private static boolean changed = false;

    public int id;
    public String name;
    public int type;
    public int status;
    public long startAt;
    public long endAt;
    public long updateAt;
    public int appId;
    /** Shows allowed for an event plan; negative is unlimited. */
    public int displayNum = -1;
    private List<Firework> fireworks;
    /**
     * transient, so Java serialization and gson's default settings skip it; update leaves it
     * untouched.
     */
    private transient boolean terminated;

    public static boolean isChanged() {
        return changed;
    }

    public static void setChanged(boolean changed) {
        Plan.changed = changed;
    }

    public List<Firework> getFireworks() {
        // Created on first access, so update and callers never see null even when the field was
        // never assigned.
        if (fireworks == null) {
            fireworks = new ArrayList<>();
        }
        return fireworks;
    }

    public boolean isAdPopup() {
        return type == TYPE_AD_POPUP;
    }

    public boolean isTerminated() {
        return terminated;
    }

    public void setTerminated(boolean terminated) {
        this.terminated = terminated;
    }

    /** Takes the server's newer copy; fireworks are matched by id so their show state stays. */
    public void update(Plan plan) {
        name = plan.name;
        type = plan.type;
        status = plan.status;
        startAt = plan.startAt;
        endAt = plan.endAt;
        updateAt = plan.updateAt;
        appId = plan.appId;
        displayNum = plan.displayNum;
        List<Firework> merged = new ArrayList<>();
        // The result follows the incoming order, and a local firework whose id is missing there is
        // dropped. For example, local ids [1,2] and incoming ids [2,3] give [local 2 updated in
        // place, incoming 3]. The inner search is linear, one pass over the local list per
        // incoming firework.
        for (Firework incoming : plan.getFireworks()) {
            Firework local = null;
            for (Firework f : getFireworks()) {
                if (f.getId() == incoming.getId()) {
                    local = f;
                    break;
                }
            }
            if (local != null) {
                local.update(incoming);
                merged.add(local);
            } else {
                merged.add(incoming);
            }
        }
        fireworks = merged;
        changed = true;
    }
}
