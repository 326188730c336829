/*
 * Plain holder for three public string values, with no behavior.
 */
package com.chuanglan.shanyan_sdk.layout;

public final class ResultData {
    public String first;
    public String second;
    public String third;
}
