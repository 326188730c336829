/*
 * Holds its data in public mutable fields with no checks or behaviour, so whoever records the
 * group fills every field and readers take them as set.
 */
package com.ximalaya.ting.android.configurecenter.model;

/**
 * A group whose local item count disagreed with the server's; recorded by Config.checkException
 * and logged by ConfigManager before the group is fetched again in full.
 */
public class ExceptionGroup {
    public String groupName;
    public int version;
    public int clientItemNum;
    public int serverItemNum;
    public String itemValues;
}
