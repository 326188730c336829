/*
 * Opens ranged HTTP GET connections for media playback, inspects and patches FLV bytes as they
 * arrive, and reports slow connects, slow downloads and fetch errors as CDN statistics. onConnect
 * resets the per-connection counters, times the handshake and checks it against a connect
 * threshold. onRead adds up bytes and read time and runs a speed check each time the total reaches
 * the data unit. onError sends a report built from the exception. Every report is built by
 * getCdnCollectData, which returns null when no CDN config model is available; the counters and
 * the FLV parser are instance state shared across these calls.
 */
package com.ximalaya.ting.android.opensdk.player.service;

import android.net.Uri;
import android.text.TextUtils;

import com.ximalaya.ting.android.opensdk.httputil.Config;
import com.ximalaya.ting.android.opensdk.httputil.util.freeflow.FreeFlowServiceUtil;
import com.ximalaya.ting.android.opensdk.model.xdcs.CdnConfigModel;
import com.ximalaya.ting.android.opensdk.player.flv.FlvBufferParser;
import com.ximalaya.ting.android.player.PlayerUtil;
import com.ximalaya.ting.android.player.StaticConfig;
import com.ximalaya.ting.android.player.cdn.CdnCollectDataForPlay;
import com.ximalaya.ting.android.player.cdn.CdnUtil;
import com.ximalaya.ting.android.routeservice.service.http.HttpService;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.media.data.FetchListener;
import com.ximalaya.ting.media.data.RequestBody;
import com.ximalaya.ting.media.data.util.NetUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.UUID;

public class XmExoPlayerInterceptor implements FetchListener {
    /**
     * Byte count after which a speed check runs and the counters restart: 64 * 1024 * 1024 =
     * 67,108,864 bytes.
     */
    private static final long DATA_UNIT_SIZE = 64L * 1024 * 1024;
    /**
     * Created on the first FLV read and reused for later reads; its URL is set again on every
     * read.
     */
    private FlvBufferParser mFlvBufferParser;
    /**
     * Cleared in onConnect and after each speed check, so it spans at most one connection and one
     * data unit.
     */
    private long readLength;
    private long readCostTime;

    @Override
    public boolean checkDiskCacheEnable(String url, long totalLength) {
        AppMethodBeat.i(42600);
        if (url.contains(".m3u8") || url.contains(".flv")) {
            AppMethodBeat.o(42600);
            return false;
        }
        AppMethodBeat.o(42600);
        return true;
    }

    @Override
    public HttpURLConnection onConnect(String url, long position) throws IOException {
        AppMethodBeat.i(42601);
        // Clearing here keeps bytes and time from an earlier connection out of the first speed
        // window of this one.
        readLength = 0;
        readCostTime = 0;
        HttpURLConnection connection;
        RequestBody requestBody = new RequestBody();
        requestBody.url = url;
        requestBody.stats = new RequestBody.Stats();
        requestBody.stats.startTime = System.currentTimeMillis();
        // Open-ended range starting at the requested position, e.g. position 1024 gives
        // "bytes=1024-".
        String range = "bytes=" + position + "-";
        // The free-flow path is taken only when the service exists and reports logging enabled;
        // otherwise the DNS-cache connection below is used.
        if (FreeFlowServiceUtil.getFreeFlowService() != null && FreeFlowServiceUtil.getFreeFlowService().isLogEnabled()) {
            Config config = FreeFlowServiceUtil.getFreeFlowService().getConfig();
            if (config != null && config.useProxy && !TextUtils.isEmpty(config.proxyHost) && url != null) {
                if (url.startsWith("https://")) {
                    url = url.replaceFirst("https://", "http://");
                }
            }

            // Applied to the connection the free-flow helper creates: 20-second connect and read
            // timeouts, the range header, and a fallback user agent when none is configured.
            HttpService.ConnectionCustomizer customizer = new HttpService.ConnectionCustomizer() {
                @Override
                public void setHttpUrlConnectAttributes(HttpURLConnection urlConnection) {
                    AppMethodBeat.i(42927);
                    urlConnection.setConnectTimeout(20 * 1000);
                    urlConnection.setReadTimeout(20 * 1000);
                    urlConnection.setRequestProperty("Range", range);
                    String userAgent = StaticConfig.mUseragent;
                    urlConnection.setRequestProperty("User-Agent", TextUtils.isEmpty(userAgent) ? "XExoMediaPlayer" : userAgent);
                    // request uncompressed data, except for flv streams
                    if (!urlConnection.getURL().toString().contains(".flv")) {
                        urlConnection.setRequestProperty("Accept-Encoding", "identity");
                    }
                    AppMethodBeat.o(42927);
                }
            };
            connection = FreeFlowServiceUtil.getHttpURLConnection(config, url, "GET", customizer);
        } else {
            int dnsFlag = 0;
            // FLV URLs pass DNS flag 3 to PlayerUtil and all others pass 0.
            if (url.contains(".flv")) {
                dnsFlag = 3;
            }
            connection = PlayerUtil.getConnectionUseDnsCache(new String[]{url}, range, dnsFlag, false, "GET");
        }
        requestBody.stats.connection = connection;

        // The status code is discarded; the call forces the request out and the response headers
        // in, so the elapsed time covers the whole handshake. An IOException here propagates and
        // skips the connect-time check.
        connection.getResponseCode();
        requestBody.stats.endTime = System.currentTimeMillis();
        requestBody.stats.connectedTime = requestBody.stats.endTime - requestBody.stats.startTime;

        checkConnectCostTime(requestBody);
        AppMethodBeat.o(42601);
        return connection;
    }

    @Override
    public int onRead(byte[] buffer, int offset, RequestBody requestBody) {
        AppMethodBeat.i(42602);

        if (requestBody.url.contains(".flv")) {
            // clear the video flag in the flags byte of the FLV header
            if (requestBody.stats.position <= 4) {
                // Maps the header's byte 4 into this buffer, e.g. position 0 patches buffer[4] and
                // position 3 patches buffer[1]; masking with 0xfe clears only the lowest bit.
                int index = 4 - (int) requestBody.stats.position;
                // Skips the patch when the buffer is too short to hold that byte.
                if (index < buffer.length) {
                    buffer[index] = (byte) (buffer[index] & 0xfe);
                }
            }
            if (mFlvBufferParser == null) {
                mFlvBufferParser = new FlvBufferParser();
            }
            mFlvBufferParser.setUrl(requestBody.url);
            // Parse errors are only printed, so a bad FLV tag never interrupts the read.
            try {
                mFlvBufferParser.parseFlv(buffer, offset);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        readLength += offset;
        readCostTime += requestBody.stats.readTime;
        if (readLength >= DATA_UNIT_SIZE) {
            // Bytes divided by accumulated read time; if readCostTime is still 0 the float
            // division yields Infinity, which is never below a threshold.
            float speed = readLength * 1.0f / readCostTime;
            checkSpeed(speed, requestBody);
            // Restarting both counters makes each 64 MiB window measured on its own.
            readLength = 0;
            readCostTime = 0;
        }

        AppMethodBeat.o(42602);
        return offset;
    }

    @Override
    public boolean onError(Exception e, RequestBody requestBody) {
        AppMethodBeat.i(42603);
        CdnCollectDataForPlay cdnCollectData = getCdnCollectData(e, requestBody);
        if (cdnCollectData != null) {
            CdnUtil.statDownLoadCDN(cdnCollectData, CdnUtil.getCdnConfigModel());
        }
        AppMethodBeat.o(42603);
        return false;
    }

    /**
     * Picks the threshold in seconds by net type (0 for non-wifi, 1 for wifi); any other type
     * leaves it 0, so any connect time above 0 ms is reported. E.g. threshold 3 compares against
     * 3000 ms, and 3500 ms is reported as "connected_time=3.5s".
     */
    private static void checkConnectCostTime(RequestBody requestBody) {
        AppMethodBeat.i(42604);
        CdnConfigModel cdnConfigModel = CdnUtil.getCdnConfigModel();
        if (cdnConfigModel == null) {
            AppMethodBeat.o(42604);
            return;
        }
        int netType = cdnConfigModel.getNetType();
        float threshold = 0;
        if (netType == 0) {
            threshold = cdnConfigModel.getCdnNotWifiConnectTimeout();
        } else if (netType == 1) {
            threshold = cdnConfigModel.getCdnWifiConnectTimeout();
        }
        if (requestBody.stats.connectedTime > threshold * 1000) {
            CdnCollectDataForPlay cdnCollectDataForPlay = getCdnCollectData(null, requestBody);
            cdnCollectDataForPlay.setErrorType("cdn_connected_too_slow");
            cdnCollectDataForPlay.setExceptionReason("connected_time=" + requestBody.stats.connectedTime / 1000.0f + "s, connected_time_threshold=" + threshold + "s");
            CdnUtil.statDownLoadCDN(cdnCollectDataForPlay, CdnUtil.getCdnConfigModel());
        }
        AppMethodBeat.o(42604);
    }

    /**
     * Same net-type choice as the connect check, but an unknown type leaves a threshold of 0 and
     * speed < 0 never holds, so nothing is reported.
     */
    private static void checkSpeed(float speed, RequestBody requestBody) {
        AppMethodBeat.i(42605);
        CdnConfigModel cdnConfigModel = CdnUtil.getCdnConfigModel();
        if (cdnConfigModel == null) {
            AppMethodBeat.o(42605);
            return;
        }
        int netType = cdnConfigModel.getNetType();
        float threshold = 0;
        if (netType == 0) {
            threshold = cdnConfigModel.getCdnNotWifiAlertRate();
        } else if (netType == 1) {
            threshold = cdnConfigModel.getCdnWifiAlertRate();
        }
        if (speed < threshold) {
            CdnCollectDataForPlay cdnCollectDataForPlay = getCdnCollectData(null, requestBody);
            cdnCollectDataForPlay.setErrorType("cdn_download_too_slow");
            cdnCollectDataForPlay.setExceptionReason("download_speed=" + CdnUtil.oneDecimal(speed, true) + "KB/s, download_speed_threshold=" + threshold + "KB/s");
            CdnUtil.statDownLoadCDN(cdnCollectDataForPlay, CdnUtil.getCdnConfigModel());
        }
        AppMethodBeat.o(42605);
    }

    /**
     * Returns null without a config model; otherwise fills URL, host and IP, marks the result
     * failed, and adds connection stats when present. With a null exception no error type is set,
     * so callers set their own.
     */
    private static CdnCollectDataForPlay getCdnCollectData(Exception e, RequestBody requestBody) {
        AppMethodBeat.i(42606);
        if (CdnUtil.getCdnConfigModel() == null) {
            AppMethodBeat.o(42606);
            return null;
        }
        CdnCollectDataForPlay cdnCollectDataForPlay = new CdnCollectDataForPlay();
        cdnCollectDataForPlay.setType("play");
        cdnCollectDataForPlay.setRequestUUID(UUID.randomUUID().toString());
        cdnCollectDataForPlay.setAudioUrl(requestBody.url);
        cdnCollectDataForPlay.setCdnDomain(Uri.parse(requestBody.url).getHost());
        cdnCollectDataForPlay.setCdnIP(CdnUtil.getUrlIp(requestBody.url));
        cdnCollectDataForPlay.setDownloadResult("failed");
        if (requestBody.stats != null) {
            cdnCollectDataForPlay.setConnectedTime(CdnUtil.oneDecimal(requestBody.stats.connectedTime, false));
            if (requestBody.stats.connection != null) {
                cdnCollectDataForPlay.setRange(requestBody.stats.connection.getRequestProperty("Range"));
                cdnCollectDataForPlay.setViaInfo(requestBody.stats.connection.getHeaderField("via"));
                cdnCollectDataForPlay.setFileSize(String.valueOf(NetUtils.getTotalLength(requestBody.stats.connection)));
                try {
                    // Reading the status code can throw; the error is printed and the status code
                    // stays unset.
                    cdnCollectDataForPlay.setStatusCode(String.valueOf(requestBody.stats.connection.getResponseCode()));
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                cdnCollectDataForPlay.setDownloaded(String.valueOf(requestBody.stats.downloaded));
                cdnCollectDataForPlay.setDownloadTime(String.valueOf(requestBody.stats.downloadTime));
                // KB/s = bytes / 1024 / (ms / 1000), e.g. 2,048,000 bytes in 2000 ms gives 1000
                // KB/s.
                cdnCollectDataForPlay.setDownloadSpeed(String.valueOf(CdnUtil.oneDecimal(requestBody.stats.downloaded / 1024.0f / (requestBody.stats.downloadTime / 1000.0f), true)));
                cdnCollectDataForPlay.setAudioBytes(requestBody.stats.connection.getContentLength());
            }
        }
        if (e == null) {
            AppMethodBeat.o(42606);
            return cdnCollectDataForPlay;
        }
        cdnCollectDataForPlay.setExceptionReason(CdnUtil.exception2String(e));
        // Order matters: the first four types tested are IOException subclasses, as is
        // FileNotFoundException, so each must be checked before the plain IOException branch.
        if (e instanceof MalformedURLException) {
            cdnCollectDataForPlay.setErrorType("cdn_connect_fail ");
        } else if (e instanceof SocketTimeoutException) {
            cdnCollectDataForPlay.setErrorType("cdn_socket_timeout");
            cdnCollectDataForPlay.setTimeout(true);
        } else if (e instanceof UnknownHostException) {
            cdnCollectDataForPlay.setErrorType("dns_fail");
        } else if (e instanceof IllegalArgumentException) {
            cdnCollectDataForPlay.setErrorType("dns_fail");
        } else if (e instanceof FileNotFoundException) {
            cdnCollectDataForPlay.setErrorType("system_exception");
        } else if (e instanceof IOException) {
            cdnCollectDataForPlay.setErrorType("cdn_io_exception");
        } else {
            cdnCollectDataForPlay.setErrorType("cdn_unknown_exception");
        }
        // The timestamp is set only on this exception path, not for the slow-connect or slow-speed
        // reports.
        cdnCollectDataForPlay.setTimestamp(System.currentTimeMillis());
        AppMethodBeat.o(42606);
        return cdnCollectDataForPlay;
    }
}
