/*
 * Tally for one domain and service: success and error counts, plus errorTypes, which splits
 * errorNum by error string with a per-string count in ErrorType. Fields are package-private and
 * are read and written by Gson by field name when batches are serialized and merged.
 */
package com.ximalaya.ting.android.xmnetmonitor.networkerror;

import java.util.ArrayList;
import java.util.List;

/**
 * 成功失败次数统计结构体
 */
class NetworkErrorModel {

    String domain;
    String service;
    int ipType;
    int errorNum;
    int successNum;
    String protocol;

    /**
     * Starts non-null, so counting code can add to it without a check. Lists parsed from JSON are
     * still null-checked in the merge.
     */
    List<ErrorType> errorTypes = new ArrayList<>();

    @Override
    public String toString() {
        return "NetworkErrorModel{" +
                "domain='" + domain + '\'' +
                ", service='" + service + '\'' +
                ", ipType=" + ipType +
                ", errorNum=" + errorNum +
                ", successNum=" + successNum +
                ", protocol='" + protocol + '\'' +
                ", errorTypes=" + errorTypes +
                '}';
    }

    static class ErrorType {
        String error;
        int num;

        @Override
        public String toString() {
            return "ErrorType{" +
                    "error='" + error + '\'' +
                    ", num=" + num +
                    '}';
        }
    }
}
