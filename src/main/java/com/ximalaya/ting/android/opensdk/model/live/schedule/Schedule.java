/*
 * Scheduled live program as a playable item. Its kind is fixed to schedule at construction, and it
 * carries the station name and a Program. Program is a static nested class holding a background
 * picture URL, so it can be built without any Schedule.
 */
package com.ximalaya.ting.android.opensdk.model.live.schedule;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;

/**
 * A scheduled live program of a radio station.
 */
public class Schedule extends PlayableModel {
    private String radioName;
    /**
     * Null until set, so callers reaching backPicUrl must check it first.
     */
    private Program relatedProgram;

    public Schedule() {
        // Assigned in the constructor, so even a Schedule built with no setters called reports
        // schedule as its kind.
        kind = KIND_SCHEDULE;
    }

    public String getRadioName() {
        return radioName;
    }

    public void setRadioName(String radioName) {
        this.radioName = radioName;
    }

    public Program getRelatedProgram() {
        return relatedProgram;
    }

    public void setRelatedProgram(Program relatedProgram) {
        this.relatedProgram = relatedProgram;
    }

    /** The program a schedule plays. */
    public static class Program {
        private String backPicUrl;

        public String getBackPicUrl() {
            return backPicUrl;
        }

        public void setBackPicUrl(String backPicUrl) {
            this.backPicUrl = backPicUrl;
        }
    }
}
