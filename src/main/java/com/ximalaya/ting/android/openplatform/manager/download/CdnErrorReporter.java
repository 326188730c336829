/*
 * Fills a shared CDN statistics record from a failed download and sends it through
 * CdnUtil.statDownLoadCDN. The caller stamps connectStartTime and downloadStartTime as epoch
 * milliseconds before connecting and reading. It then calls reportException with the caught
 * throwable, which picks an error type from the exception class, fills in the timings and speed,
 * and reports. reportCustomError sends a caller-chosen type and reason through the same record and
 * then blanks both fields. Both methods write into collectData, so values set by one report stay
 * in place for the next unless they are overwritten.
 */
package com.ximalaya.ting.android.openplatform.manager.download;

import android.content.Context;
import android.text.TextUtils;

import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.android.player.cdn.CdnCollectDataForPlay;
import com.ximalaya.ting.android.player.cdn.CdnUtil;
import com.ximalaya.ting.android.xmutil.NetworkType;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;

public final class CdnErrorReporter {
    /**
     * Connection and read durations in milliseconds, each worked out as System.currentTimeMillis()
     * minus the matching start stamp.
     */
    public long connectedTime = 0;
    public long downloadTime = 0;
    public long connectStartTime = 0;
    public long downloadStartTime = 0;
    /**
     * Connect threshold in seconds (compared against connectedTime / 1000) and minimum speed in
     * KB/s; both are loaded from SharedPreferences, with separate keys for Wi-Fi and for
     * WAP/2G/3G.
     */
    public long connectTimeoutSec;
    public long alertRate;
    /**
     * Speed in KB/s; it keeps its previous value when a report sees a zero downloadTime.
     */
    public float downloadSpeed = 0;


    /**
     * hasError decides whether reportException sends anything at the end; failed marks the
     * download as failed.
     */
    public boolean hasError = false;
    public boolean failed = false;
    /**
     * One record per reporter that is mutated in place; the timings it already holds decide
     * whether later reports measure them again.
     */
    public CdnCollectDataForPlay collectData = new CdnCollectDataForPlay();

    public CdnErrorReporter(){

    }

    /**
     * Stamps and sends the record with the given type and reason. Only those two fields are
     * cleared afterwards, so connection data already in the record goes out with the custom error.
     */
    public void reportCustomError(String exceptionReason,String errorType){
        collectData.setErrorType(errorType);
        collectData.setExceptionReason(exceptionReason);
        collectData.setTimestamp(System.currentTimeMillis());
        CdnUtil.statDownLoadCDN(collectData, CdnUtil.getCdnConfigModel());
        // Blanking here keeps a later reportException from inheriting this custom type or reason
        // if it does not set its own.
        collectData.setErrorType("");
        collectData.setExceptionReason("");
    }


    /**
     * 根据异常类型填充CDN统计数据并上报
     *
     * @param t 捕获的异常
     * @param downloaded 已下载的字节数
     * @param context 上下文
     */
    public void reportException(Throwable t, long downloaded,Context context) {
        // The branches are tested in order and the first match wins. MalformedURLException and
        // UnknownHostException both become "dns_fail", and each branch sets hasError, so every
        // call reaches the statDownLoadCDN call at the end.
        if (t instanceof MalformedURLException) {
            hasError = true;
            failed = true;
            if (collectData != null) {
                collectData.setDownloadSpeed("0.0");
                // Connection time is measured only if the record holds none yet. connectStartTime
                // must already be set, because the field starts at 0 and the subtraction would
                // then yield the whole epoch time.
                if (collectData.getConnectedTime() <= 0.0F) {
                    connectedTime = System.currentTimeMillis() - connectStartTime;
                    collectData.setConnectedTime(CdnUtil.oneDecimal(connectedTime,false));
                }
                collectData.setErrorType("dns_fail");
                collectData.setExceptionReason(CdnUtil.exception2String(t));
                collectData.setDownloadResult("failed");
                collectData.setDownloaded("0");
                collectData.setDownloadTime("0");
            }
        } else if (t instanceof UnknownHostException) {
            hasError = true;
            failed = true;
            if (collectData != null) {
                collectData.setDownloadSpeed("0.0");
                if (collectData.getConnectedTime() <= 0.0F) {
                    connectedTime = System.currentTimeMillis() - connectStartTime;
                    collectData.setConnectedTime(CdnUtil.oneDecimal(connectedTime,false));
                }
                collectData.setErrorType("dns_fail");
                collectData.setExceptionReason(CdnUtil.exception2String(t));
                collectData.setDownloadResult("failed");
                collectData.setDownloaded("0");
                collectData.setDownloadTime("0");
            }
        } else if(t instanceof ConnectTimeoutException) {
            hasError = true;
            failed = true;
            if (collectData != null) {
                collectData.setDownloadSpeed("0.0");
                if (collectData.getConnectedTime() <= 0.0F) {
                    connectedTime = System.currentTimeMillis() - connectStartTime;
                    collectData.setConnectedTime(CdnUtil.oneDecimal(connectedTime,false));
                }
                collectData.setErrorType("cdn_connect_timeout");
                collectData.setExceptionReason(CdnUtil.exception2String(t));
                collectData.setDownloadResult("failed");
                collectData.setDownloaded("0");
                collectData.setDownloadTime("0");
            }
        }else if (t instanceof SocketTimeoutException) {
            // A socket timeout also sets the record's timeout flag, and the reason begins with the
            // throwable's toString before the formatted exception text.
            failed = true;
            hasError = true;
            if (collectData != null) {
                collectData.setDownloadSpeed("0.0");
                if (collectData.getConnectedTime() <= 0.0F) {
                    connectedTime = System.currentTimeMillis() - connectStartTime;
                    collectData.setConnectedTime(CdnUtil.oneDecimal(connectedTime,false));
                }
                collectData.setErrorType("cdn_socket_timeout");
                collectData.setExceptionReason(t + CdnUtil.exception2String(t));
                collectData.setTimeout(true);
                collectData.setDownloadResult("failed");
                collectData.setDownloaded("0");
                collectData.setDownloadTime("0");
            }
        }else if (t instanceof FileNotFoundException) {
            // FileNotFoundException extends IOException, so it has to be checked before the
            // generic IOException branch or it would never be classed as "system_exception".
            hasError = true;
            failed = true;
            if (collectData != null) {
                collectData.setDownloadSpeed("0.0");
                if (collectData.getConnectedTime() <= 0.0F) {
                    connectedTime = System.currentTimeMillis() - connectStartTime;
                    collectData.setConnectedTime(CdnUtil.oneDecimal(connectedTime,false));
                }
                collectData.setErrorType("system_exception");
                collectData.setExceptionReason(CdnUtil.exception2String(t));
                collectData.setDownloadResult("failed");
                collectData.setDownloaded("0");
                collectData.setDownloadTime("0");
            }
        } else if (t instanceof IOException) {
            hasError = true;
            failed = true;
            if (collectData != null) {
                //读取数据时到这里的
                if (TextUtils.isEmpty(collectData.getDownloadSpeed())) {
                    downloadTime = System.currentTimeMillis() - downloadStartTime;
                    if (downloadTime != 0) {
                        // Bytes are converted to KB and milliseconds to seconds. For example,
                        // 204800 bytes over 2000 ms gives 200 KB / 2 s = 100 KB/s.
                        downloadSpeed = (downloaded + 0.0f) / 1024 / ((downloadTime + 0.0f) / 1000);
                    }
                    collectData.setDownloadSpeed(CdnUtil.oneDecimal(downloadSpeed, true) + "");
                    collectData.setDownloaded(downloaded + "");
                    collectData.setDownloadTime(downloadTime + "");
                }

                if (collectData.getConnectedTime() <= 0.0F) {
                    connectedTime = System.currentTimeMillis() - connectStartTime;
                    collectData.setConnectedTime(CdnUtil.oneDecimal(connectedTime,false));
                }
                // ENOSPC and EACCES messages point to a full or unwritable local disk rather than
                // a CDN fault, so the byte count and duration are reset to "0" and the error is
                // reported as a system one.
                if (t.getMessage() != null &&
                        (t.getMessage().contains("ENOSPC") || t.getMessage().contains("EACCES"))) {
                    collectData.setDownloaded("0");
                    collectData.setDownloadTime("0");
                    collectData.setErrorType("system_exception");
                } else {
                    collectData.setErrorType("cdn_io_exception");
                }
                collectData.setExceptionReason(CdnUtil.exception2String(t));
                collectData.setDownloadResult("failed");
            }

        } else {
            // Any other throwable is a catch-all. Unlike the IOException branch, it measures speed
            // only when the recorded speed is null, not when it is merely empty.
            failed = true;
            hasError = true;
            if (collectData != null) {
                if (collectData.getConnectedTime() <= 0.0F) {
                    connectedTime = System.currentTimeMillis() - connectStartTime;
                    collectData.setConnectedTime(CdnUtil.oneDecimal(connectedTime,false));
                }
                if (collectData.getDownloadSpeed() == null) {
                    downloadTime = System.currentTimeMillis() - downloadStartTime;
                    if (downloadTime != 0) {
                        downloadSpeed = (downloaded + 0.0f) / 1024 / ((downloadTime + 0.0f) / 1000);
                    }
                    collectData.setDownloadSpeed(CdnUtil.oneDecimal(downloadSpeed, true) + "");
                    collectData.setDownloaded(downloaded + "");
                    collectData.setDownloadTime(downloadTime + "");
                }
                collectData.setErrorType("cdn_unknown_exception");
                collectData.setExceptionReason(CdnUtil.exception2String(t));
                collectData.setDownloadResult("failed");
            }
        }

        // Normalizes the optional fields before sending: an empty via info becomes null and an
        // empty status code becomes "". The result is forced to "failed" unless it already
        // contains "success".
        if(collectData != null){
            if (TextUtils.isEmpty(collectData.getViaInfo())) {
                collectData.setViaInfo(null);
            }
            if (TextUtils.isEmpty(collectData.getStatusCode())) {
                collectData.setStatusCode("");
            }
            collectData.setTimestamp(System.currentTimeMillis());
            if(!(collectData.getDownloadResult() != null && collectData.getDownloadResult().contains("success"))){
                collectData.setDownloadResult("failed");
            }
            if (!failed) {
                if (NetworkType.getNetworkType(context) == NetworkType.NetType.NETWORKTYPE_INVALID) {
                    return;
                }
                if ((NetworkType.NetType.NETWORKTYPE_WAP == NetworkType.getNetworkType(context))
                        || NetworkType.NetType.NETWORKTYPE_2G == NetworkType.getNetworkType(context)
                        || (NetworkType.NetType.NETWORKTYPE_3G == NetworkType.getNetworkType(context))) {
                    connectTimeoutSec = SharedPreferencesUtil.getInstance(context).getInt("cdnNotWifiConnectTimeout", 10);
                    alertRate = SharedPreferencesUtil.getInstance(context).getInt("cdnNotWifiAlertRate", 32);
                    if (connectedTime > connectTimeoutSec * 1000) {
                        hasError = true;
                        collectData.setErrorType("cdn_connected_too_slow");
                        collectData.setExceptionReason("connected_time=" + (connectedTime / 1000.0f) + "s, connected_time_threshold=" + connectTimeoutSec + "s");
                    } else {
                        if (alertRate > downloadSpeed) {
                            hasError = true;
                            collectData.setErrorType("cdn_download_too_slow");
                            collectData.setExceptionReason("download_speed=" + CdnUtil.oneDecimal(downloadSpeed, true) + "KB/s, download_speed_threshold=" + alertRate + "KB/s");
                        }
                    }
                } else if (NetworkType.NetType.NETWORKTYPE_WIFI == NetworkType.getNetworkType(context)) {
                    connectTimeoutSec = SharedPreferencesUtil.getInstance(context).getInt("cdnWifiConnectTimeout", 2);
                    alertRate = SharedPreferencesUtil.getInstance(context).getInt("cdnWifiAlertRate", 50);
                    if (connectedTime > connectTimeoutSec * 1000) {
                        hasError = true;
                        collectData.setErrorType("cdn_connected_too_slow");
                        collectData.setExceptionReason("connected_time=" + (connectedTime / 1000.0f) + "s, connected_time_threshold=" + connectTimeoutSec + "s");
                    } else {
                        if (alertRate > downloadSpeed) {
                            hasError = true;
                            collectData.setErrorType("cdn_download_too_slow");
                            collectData.setExceptionReason("download_speed=" + CdnUtil.oneDecimal(downloadSpeed, true) + "KB/s, download_speed_threshold=" + alertRate + "KB/s");
                        }
                    }
                }
            }
        }
        // The record is sent with the CDN config model that CdnUtil currently holds.
        if (hasError) {
            collectData.getExceptionReason();
            CdnUtil.statDownLoadCDN(collectData, CdnUtil.getCdnConfigModel());
        }
    }
}
