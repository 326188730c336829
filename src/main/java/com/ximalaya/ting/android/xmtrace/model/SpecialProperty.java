/*
 * Holds the view, page and gesture values of one event as strings plus the subText map, and can
 * copy out only the values that are filled in.
 */
package com.ximalaya.ting.android.xmtrace.model;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * Values taken from the view, page and gesture of an event. Config expressions read them by field
 * name ("special.text", "special.subText.key"), so the field names are part of the config format.
 */
public class SpecialProperty {
    public String text;
    public String switchButton;
    public String contentDescription;
    public String position;
    public String index;
    public String vpIndex;
    public Map<String, String> subText;
    public String currPage;
    public String prePage;
    public String srcModule;
    public String pageShowNum;
    public String pageStayTime;
    public String heatMapIndex;
    public String exploreType;
    public String dragStartValue;
    public String dragStopValue;
    public String topLeftPosition;
    public String lowerRightPosition;
    public String dimension;
    public String direction;

    /**
     * A new property holding the fields of this one that are set (non-null, and non-empty for
     * strings).
     */
    public SpecialProperty copyNotEmptyValue() {
        SpecialProperty copy = new SpecialProperty();
        // Walks this class's declared fields by reflection, so a newly added field is copied with
        // no change here; fields declared in subclasses are not visited.
        for (Field field : SpecialProperty.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                // The fields are public, so get and set need no setAccessible call.
                Object value = field.get(this);
                if (value != null && !(value instanceof String && ((String) value).isEmpty())) {
                    // The value is shared rather than cloned, so the copy's subText is the same
                    // map object as this one's. Nulls and empty strings stay null in the copy.
                    field.set(copy, value);
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return copy;
    }
}
