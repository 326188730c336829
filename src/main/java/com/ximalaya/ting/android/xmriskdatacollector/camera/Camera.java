/*
 * Collects camera hardware characteristics once, into a lazily created singleton, and writes them
 * as keyed values into a caller's map. The private constructor runs obtainCameraInfos, which on
 * API 21 and above reads camera2 CameraCharacteristics for each camera id, and on older releases
 * opens each legacy camera to read its Parameters. Each camera that is read without error becomes
 * one CameraInfo in infos, while cameraCnt holds the count reported by the platform. getInfos and
 * the aggregate getters only read that cached list, so values reflect the state at the first
 * getInstance call. getCameraAllPiexls is static and separate: it opens the legacy cameras again
 * on every call.
 */
package com.ximalaya.ting.android.xmriskdatacollector.camera;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Range;
import android.util.Size;
import android.util.SizeF;

import com.ximalaya.ting.android.xmriskdatacollector.util.PermissionUtils;
import com.ximalaya.ting.android.xmriskdatacollector.util.SystemUtils;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.android.xmutil.SystemServiceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Camera {
    private static final String TAG = "Camera";
    /**
     * Keys used by getInfos; each list-valued key holds one entry per CameraInfo, in the same
     * order as infos.
     */
    private static final String F_CAMERA_CNT = "camcnt";                   // number 摄像头数量
    private static final String F_CAMERA_MAX_PIXEL = "campx";              // list 相机分辨率
    private static final String F_CAMERA_LIGHT = "camlight";               // number 闪光灯
    private static final String F_CAMERA_MAX_ZOOM = "camzoom";             // list 最大缩放级别
    private static final String F_CAMERA_PERMISSION = "campermi";          // number 是否有相机权限

    private static final String F_CAMERA_ORI = "camori";                   // list 方向
    private static final String F_CAMERA_AERANGE = "camaerange";           // list 自动曝光补偿的最小值和最大值
    private static final String F_CAMERA_MAXAE = "cammaxae";               // list 最大曝光区域
    private static final String F_CAMERA_MAXAF = "cammaxaf";               // list 最大聚焦区域
    private static final String F_CAMERA_PHY = "camphy";                   // list 物理尺寸
    private static final String F_CAMERA_PIXEL = "campa";                   // list 像素阵列尺寸
    /**
     * Only written below API 21, in place of the six camera2-based lists.
     */
    private static final String F_CAMERA_FLATTEN = "camflatten";

    /**
     * Filled only from the constructor, so it is never refreshed later. It can hold fewer entries
     * than cameraCnt, because a camera whose read throws is skipped, and it stays empty on the
     * legacy path without the CAMERA permission.
     */
    private List<CameraInfo> infos;
    /**
     * Platform-reported camera count; stays 0 if the camera manager is null or the id list cannot
     * be read.
     */
    private int cameraCnt;

    /**
     * Holder idiom: INSTANCE, and with it the camera scan, is created on the first access to this
     * class, which is the first getInstance call. JVM class initialisation makes that creation
     * happen once even under concurrent calls.
     */
    static class SingletonHolder {
        private static final Camera INSTANCE = new Camera();
    }

    public static Camera getInstance() {
        AppMethodBeat.i(2244);
        Camera instance = SingletonHolder.INSTANCE;
        AppMethodBeat.o(2244);
        return instance;
    }

    /**
     * Any Throwable thrown during collection is printed and swallowed, so construction always
     * succeeds, possibly with an empty infos list.
     */
    private Camera() {
        AppMethodBeat.i(2245);
        infos = new ArrayList<>();

        try {
            obtainCameraInfos();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        AppMethodBeat.o(2245);
    }

    /**
     * Count, flash and permission are always attempted; the per-camera lists are added only when
     * infos is non-empty. An exception part-way through leaves the map holding whatever was put
     * before it. Example: two cameras on API 28 give campx such as [12000000, 8000000] and camori
     * such as [90, 270].
     */
    public void getInfos(Map<String, Object> res) {
        AppMethodBeat.i(2246);
        try {
            res.put(F_CAMERA_CNT, getCameraCnt());
            res.put(F_CAMERA_LIGHT, hasFlashLight());
            res.put(F_CAMERA_PERMISSION, haveCameraPermission());
            if (infos != null && infos.size() != 0) {
                int cnt = infos.size();
                List<Integer> pixelsList = new ArrayList<>(cnt); // 相机分辨率
                List<Float> zoomsList = new ArrayList<>(cnt); // 相机变焦
                List<String> aeRangeList = new ArrayList<>(cnt); // 相机自动曝光补偿范围
                List<Integer> maxAeList = new ArrayList<>(cnt); // 相机最大曝光区域
                List<Integer> maxAfList = new ArrayList<>(cnt); // 相机最大聚焦区域
                List<Integer> oriList = new ArrayList<>(cnt); // 相机方向
                List<String> phyList = new ArrayList<>(cnt); // 相机物理尺寸
                List<String> pixelList = new ArrayList<>(cnt); // 相机像素阵列尺寸
                List<String> flattens = new ArrayList<>(cnt);
                for (CameraInfo info : infos) {
                    pixelsList.add(info.getMaxPixel());
                    zoomsList.add(info.getMaxZoom());
                    // The branch matches the collection path in obtainCameraInfos. On API 21+
                    // flatten is never set, and on older releases the camera2 fields keep their -1
                    // or empty defaults, so only the filled fields are reported.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// api level 21
                        aeRangeList.add(info.getAeRange());
                        maxAeList.add(info.getMaxAe());
                        maxAfList.add(info.getMaxAf());
                        oriList.add(info.getOri());
                        phyList.add(info.getPhy());
                        pixelList.add(info.getPixel());
                    } else {
                        flattens.add(info.getFlatten());
                    }
                }
                res.put(F_CAMERA_MAX_PIXEL, pixelsList);
                res.put(F_CAMERA_MAX_ZOOM, zoomsList);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// api level 21
                    res.put(F_CAMERA_AERANGE, aeRangeList);
                    res.put(F_CAMERA_MAXAE, maxAeList);
                    res.put(F_CAMERA_MAXAF, maxAfList);
                    res.put(F_CAMERA_ORI, oriList);
                    res.put(F_CAMERA_PHY, phyList);
                    res.put(F_CAMERA_PIXEL, pixelList);
                } else {
                    res.put(F_CAMERA_FLATTEN, flattens);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(2246);
    }

    /**
     * Returns 1 or 0 for the FEATURE_CAMERA_FLASH lookup, and -1 only when that lookup throws.
     */
    public int hasFlashLight() {
        AppMethodBeat.i(2247);
        try {
            boolean ret = SystemUtils.getApplication().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
            if (ret) {
                AppMethodBeat.o(2247);
                return 1;
            } else {
                AppMethodBeat.o(2247);
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppMethodBeat.o(2247);
        return -1;
    }

    public int getCameraCnt() {
        return cameraCnt;
    }

    /**
     * One entry per CameraInfo; -1 appears for a camera whose picture or JPEG sizes were not
     * available.
     */
    public List<Integer> getPixels() {
        AppMethodBeat.i(2248);
        List<Integer> pixels = new ArrayList<>();
        for (CameraInfo info : infos) {
            pixels.add(info.getMaxPixel());
        }
        AppMethodBeat.o(2248);
        return pixels;
    }

    /**
     * Joins getPixels with commas and drops the final comma, e.g. [12000000, -1] becomes
     * "12000000,-1"; an empty list gives "".
     */
    public String getAllPixels() {
        AppMethodBeat.i(2249);
        StringBuilder sb = new StringBuilder("");
        List<Integer> pixels = getPixels();
        for (Integer p : pixels) {
            sb.append(p);
            sb.append(",");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        String ret = sb.toString();
        AppMethodBeat.o(2249);
        return ret;
    }

    /**
     * Sorts a fresh copy in descending order and returns the first element, i.e. the largest
     * value; returns 0 when infos is empty. If every camera is unset, the result is -1.
     */
    public Integer getMaxPixel() {
        AppMethodBeat.i(2250);
        List<Integer> pixels = new ArrayList<>();
        for (CameraInfo info : infos) {
            pixels.add(info.getMaxPixel());
        }
        if (pixels.isEmpty()) {
            AppMethodBeat.o(2250);
            return 0;
        } else {
            Collections.sort(pixels, new Comparator<Integer>() {
                @SuppressLint("NewApi")
                @Override
                public int compare(Integer lhs, Integer rhs) {
                    AppMethodBeat.i(2474);
                    // Reversed subtraction gives a descending order, e.g. lhs 8000000 and rhs
                    // 12000000 gives a positive result, so 12000000 sorts first.
                    int ret = rhs.intValue() - lhs.intValue();// large to small
                    AppMethodBeat.o(2474);
                    return ret;

                }
            });
            Integer ret = pixels.get(0);
            AppMethodBeat.o(2250);
            return ret;
        }

    }

    /**
     * One maximum zoom per camera; -1 marks a camera whose zoom was not read.
     */
    public List<Float> getZooms() {
        AppMethodBeat.i(2251);
        List<Float> zooms = new ArrayList<>();
        for (CameraInfo info : infos) {
            zooms.add(info.getMaxZoom());
        }
        AppMethodBeat.o(2251);
        return zooms;
    }

    /**
     * Same approach as getMaxPixel but with Float.compare reversed; 0f when there are no cameras.
     */
    public Float getMaxZoom() {
        AppMethodBeat.i(2252);
        List<Float> zooms = new ArrayList<>();
        for (CameraInfo info : infos) {
            zooms.add(info.getMaxZoom());
        }
        if (zooms.isEmpty()) {
            AppMethodBeat.o(2252);
            return 0f;
        } else {
            Collections.sort(zooms, new Comparator<Float>() {
                @Override
                public int compare(Float lhs, Float rhs) {
                    AppMethodBeat.i(2577);
                    int ret = Float.compare(rhs, lhs);
                    AppMethodBeat.o(2577);
                    return ret;
                }
            });
            Float ret = zooms.get(0);
            AppMethodBeat.o(2252);
            return ret;
        }
    }

    /**
     * Joins each camera's "minxmax" exposure-compensation string with commas. A camera without the
     * range contributes an empty string, e.g. "-12x12" and "" give "-12x12,," and then "-12x12,"
     * after the last comma is removed.
     */
    public String getAeRegion() {
        AppMethodBeat.i(2253);
        StringBuilder sb = new StringBuilder("");
        if (infos.isEmpty()) {
            String ret = sb.toString();
            AppMethodBeat.o(2253);
            return ret;
        } else {
            for (CameraInfo info : infos) {
                sb.append(info.getAeRange());
                sb.append(",");
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }

            String ret = sb.toString();
            AppMethodBeat.o(2253);
            return ret;
        }
    }

    /**
     * Joins only non-empty flag strings. The result is "unkown" when infos is empty or when no
     * camera has flags; on API 21+ flatten is never set, so that is the result there.
     */
    public String getCamflatten() {
        AppMethodBeat.i(2254);
        StringBuilder sb = new StringBuilder("");
        if (infos.isEmpty()) {
            String ret = sb.append("unkown").toString();
            AppMethodBeat.o(2254);
            return ret;
        } else {
            for (CameraInfo info : infos) {
                if (!TextUtils.isEmpty(info.getFlatten())) {
                    sb.append(info.getFlatten());
                    sb.append(",");
                }
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            } else {
                sb.append("unkown");
            }

            String ret = sb.toString();
            AppMethodBeat.o(2254);
            return ret;
        }

    }

    /**
     * Largest auto-exposure region count across cameras, found by a descending sort; 0 for no
     * cameras, and -1 when no camera reported the value.
     */
    public int getMaxAe() {
        AppMethodBeat.i(2255);
        if (infos.isEmpty()) {
            AppMethodBeat.o(2255);
            return 0;
        } else {
            List<Integer> maxRegions = new ArrayList<>();
            for (CameraInfo info : infos) {
                maxRegions.add(info.getMaxAe());
            }
            Collections.sort(maxRegions, new Comparator<Integer>() {
                @SuppressLint("NewApi")
                @Override
                public int compare(Integer lhs, Integer rhs) {
                    AppMethodBeat.i(2613);
                    int ret = rhs.intValue() - lhs.intValue();
                    AppMethodBeat.o(2613);
                    return ret;
                }
            });
            int ret = maxRegions.get(0);
            AppMethodBeat.o(2255);
            return ret;
        }
    }

    /**
     * Same as getMaxAe, but over the autofocus region counts.
     */
    public int getMaxAf() {
        AppMethodBeat.i(2256);
        if (infos.isEmpty()) {
            AppMethodBeat.o(2256);
            return 0;
        } else {
            List<Integer> maxRegions = new ArrayList<>();
            for (CameraInfo info : infos) {
                maxRegions.add(info.getMaxAf());
            }
            Collections.sort(maxRegions, new Comparator<Integer>() {
                @SuppressLint("NewApi")
                @Override
                public int compare(Integer lhs, Integer rhs) {
                    AppMethodBeat.i(2389);
                    int ret = rhs.intValue() - lhs.intValue();
                    AppMethodBeat.o(2389);
                    return ret;
                }
            });
            int ret = maxRegions.get(0);
            AppMethodBeat.o(2256);
            return ret;
        }
    }

    /**
     * Reads only the first collected camera rather than an aggregate; -1 if that camera had no
     * orientation, and 0 when the list is empty.
     */
    public int getOri() {
        AppMethodBeat.i(2257);
        if (infos.isEmpty()) {
            AppMethodBeat.o(2257);
            return 0;
        } else {
            int ret = infos.get(0).ori;
            AppMethodBeat.o(2257);
            return ret;
        }
    }

    /**
     * Also reads only the first camera: its physical sensor size string, "" if absent or if there
     * are no cameras.
     */
    public String getPhy() {
        AppMethodBeat.i(2258);
        if (infos.isEmpty()) {
            AppMethodBeat.o(2258);
            return "";
        } else {
            String ret = infos.get(0).phy;
            AppMethodBeat.o(2258);
            return ret;
        }
    }

    /**
     * Checks the CAMERA permission for the app's own package through PackageManager; returns 1 if
     * granted, 0 if not, and -1 only if the check throws.
     */
    public int haveCameraPermission() {
        AppMethodBeat.i(2259);
        try {
            int perm = SystemUtils.getApplication().getPackageManager().checkPermission(Manifest.permission.CAMERA, SystemUtils.getApplication().getPackageName());
            boolean ret = perm == PackageManager.PERMISSION_GRANTED;
            if (ret) {
                AppMethodBeat.o(2259);
                return 1;
            } else {
                AppMethodBeat.o(2259);
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(2259);
        return -1;
    }

    /**
     * 获取相机信息
     */
    private void obtainCameraInfos() {
        AppMethodBeat.i(2260);
        CameraInfo info;
        // Clears first so the list holds only this scan's results. The camera2 path returns early,
        // so the legacy path runs only below API 21.
        infos.clear();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// api level 21
            try {
                CameraManager manager = SystemServiceUtil.getCameraManager(SystemUtils.getApplication());
                // A null manager leaves cameraCnt at 0 and infos empty.
                if (manager == null) {
                    AppMethodBeat.o(2260);
                    return;
                }

                String[] cameraIds = manager.getCameraIdList();
                // Set before the loop, so it counts every id even when some cameras fail to be
                // read.
                cameraCnt = cameraIds.length;
                for (String id : cameraIds) {
                    // A per-camera try means one failing id is skipped while the rest are still
                    // collected; info is added only after its read completes.
                    try {
                        info = new CameraInfo();
                        info.setCameraId(id);// camera id
                        getCameraInfoNewApi(manager.getCameraCharacteristics(id), info);
                        infos.add(info);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }

                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            AppMethodBeat.o(2260);
            return;
        }

        // Legacy path: the count comes from the old Camera API, independent of permission.
        cameraCnt = android.hardware.Camera.getNumberOfCameras();

        // The legacy read opens each camera, so it needs CAMERA permission; without it, or with no
        // cameras, infos stays empty while cameraCnt keeps the platform count.
        if (!(SystemUtils.getApplication().getPackageManager().
                checkPermission(Manifest.permission.CAMERA, SystemUtils.getApplication().getPackageName()) == PackageManager.PERMISSION_GRANTED) || cameraCnt <= 0) {
            AppMethodBeat.o(2260);
            return;
        }

        for (int i = 0; i < cameraCnt; i++) {
            try {
                info = new CameraInfo();
                // Legacy cameras have no string ids, so the index doubles as the id.
                info.setCameraId(String.valueOf(i));// camera id
                getCameraInfoOldApi(i, info);
                infos.add(info);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        AppMethodBeat.o(2260);
    }

    /**
     * Copies each characteristic into info only when its key is present, so an absent key keeps
     * the CameraInfo default. flatten is never set here.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void getCameraInfoNewApi(CameraCharacteristics cc, CameraInfo info) {
        AppMethodBeat.i(2261);
        Float maxDigitalZoom = cc.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        if (maxDigitalZoom != null) {
            info.setMaxZoom(maxDigitalZoom.floatValue());
        }

        StreamConfigurationMap map = cc.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (map != null) {
            Size[] sizes = map.getOutputSizes(ImageFormat.JPEG);
            if (sizes.length > 0) {
                // Arrays.asList wraps the array itself, so sorting the list reorders sizes in
                // place, by descending area. For example, 4000x3000 (12,000,000) sorts before
                // 1920x1080 (2,073,600), and sizes[0] is then the largest.
                Collections.sort(Arrays.asList(sizes), new Comparator<Size>() {
                    @SuppressLint("NewApi")
                    @Override
                    public int compare(Size s1, Size s2) {
                        AppMethodBeat.i(2529);
                        int ret = Integer.valueOf(s2.getWidth() * s2.getHeight()) - Integer.valueOf(s1.getWidth() * s1.getHeight());
                        AppMethodBeat.o(2529);
                        return ret;
                    }
                });
                int max_width = sizes[0].getWidth();
                int max_height = sizes[0].getHeight();
                info.setMaxPixel(max_width * max_height);
            }
        }

        Integer orientation = cc.get(CameraCharacteristics.SENSOR_ORIENTATION);
        if (orientation != null) {
            info.setOri(orientation);
        }
        Range<Integer> aeRange = cc.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
        if (aeRange != null) {
            Integer min = aeRange.getLower();
            Integer max = aeRange.getUpper();
            // Stored as "lower x upper" without spaces, e.g. a range of -12 to 12 becomes
            // "-12x12".
            info.setAeRange(min + "x" + max);
        }
        Integer maxAe = cc.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);
        if (maxAe != null) {
            info.setMaxAe(maxAe);
        }
        Integer maxAf = cc.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
        if (maxAf != null) {
            info.setMaxAf(maxAf);
        }
        SizeF sizeF = cc.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
        if (sizeF != null) {
            // SizeF.toString gives the sensor's physical width and height in its "widthxheight"
            // form.
            info.setPhy(sizeF.toString());
        }
        Size pa = cc.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE);
        if (pa != null) {
            info.setPixel(pa.toString());
        }
        AppMethodBeat.o(2261);
    }

    /**
     * Opens legacy camera i and fills only maxZoom, maxPixel and flatten; an exception after
     * opening is printed and the fields set so far are kept.
     */
    private void getCameraInfoOldApi(int i, CameraInfo info) {
        AppMethodBeat.i(2262);
        android.hardware.Camera camera;
        try {
            camera = android.hardware.Camera.open(i);
            android.hardware.Camera.Parameters p = camera.getParameters();
            boolean supported = p.isZoomSupported();
            if (supported) {

                List<Integer> ratios = p.getZoomRatios();
                // Camera.Parameters zoom ratios are in hundredths and listed in ascending order,
                // so the last entry divided by 100 is the maximum, e.g. 400 becomes 4.0.
                info.setMaxZoom(ratios.get(ratios.size() - 1) * 1f / 100);
            }

            List<android.hardware.Camera.Size> sizes = p.getSupportedPictureSizes();
            if (sizes != null && sizes.size() > 0) {
                // Same descending-area order as the camera2 path, so sizes.get(0) has the largest
                // width times height.
                Collections.sort(sizes, new Comparator<android.hardware.Camera.Size>() {
                    @Override
                    public int compare(android.hardware.Camera.Size lhs, android.hardware.Camera.Size rhs) {
                        return rhs.width * rhs.height - lhs.width * lhs.height;
                    }
                });
                int max_width = sizes.get(0).width;
                int max_height = sizes.get(0).height;
                int pixel = max_width * max_height;
                info.setMaxPixel(pixel);

            }

            // Builds a fixed-order string of ten "1"/"0" flags, one for each key name found
            // anywhere in the flattened parameter text. For example, a camera with every key gives
            // "1111111111". Reordering these appends changes the meaning of each position.
            String allInfos = p.flatten();
            StringBuilder sb = new StringBuilder();
            sb.append(allInfos.contains("iso-values") ? "1" : "0");//iso
            sb.append(allInfos.contains("capture-mode-values") ? "1" : "0");//模式
            sb.append(allInfos.contains("picture-filter-mode-values") ? "1" : "0");
            sb.append(allInfos.contains("rotation") ? "1" : "0");//顺时针旋转角度,0,90,180,270
            sb.append(allInfos.contains("focus-distances") ? "1" : "0");//聚焦,x,x,x
            sb.append(allInfos.contains("max-num-focus-areas") ? "1" : "0");//最大聚焦区域
            sb.append(allInfos.contains("scene-mode-values") ? "1" : "0");//场景模式
            sb.append(allInfos.contains("zoom-supported") ? "1" : "0");
            sb.append(allInfos.contains("max-zoom") ? "1" : "0");
            boolean con = allInfos.contains("zoom-ratios");
            sb.append(con ? "1" : "0");
            info.setFlatten(sb.toString());

            camera.release();
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppMethodBeat.o(2262);
    }

    /**
     * Static and independent of the cached scan. It checks permission through PermissionUtils and
     * returns "unkown" without it. Otherwise it opens each camera in turn and appends its size
     * list, preferring video sizes and falling back to preview sizes when those are null.
     */
    public static String getCameraAllPiexls() {
        AppMethodBeat.i(2263);
        if (!PermissionUtils.isGranted(Manifest.permission.CAMERA)) {
            String unknown = "unkown";
            AppMethodBeat.o(2263);
            return unknown;
        }
        StringBuilder cameraInfos = new StringBuilder("");
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        int cameraCount = android.hardware.Camera.getNumberOfCameras();
        for (int i = 0; i < cameraCount; i++) {
            android.hardware.Camera.getCameraInfo(i, info);

            // Kept outside the try so finally can release a camera that opened but then failed; a
            // camera that fails to open adds nothing to the result.
            android.hardware.Camera camera = null;
            try {
                camera = android.hardware.Camera.open(i);
                android.hardware.Camera.Parameters params = camera.getParameters();
                List<android.hardware.Camera.Size> videoSizes = params.getSupportedVideoSizes();
                String infoSt = cameraSizeToSting(videoSizes != null ? videoSizes
                        : params.getSupportedPreviewSizes());
                cameraInfos.append(infoSt);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (camera != null) {
                    camera.release();
                }
            }
        }
        // Each camera's list ends with its own comma, so lists run together, e.g.
        // "1920x1080,1280x720," then "640x480," gives "1920x1080,1280x720,640x480,".
        String s = cameraInfos.toString();
        AppMethodBeat.o(2263);
        return s;
    }

    //遍历相机像素
    public static String cameraSizeToSting(Iterable<android.hardware.Camera.Size> allSizes) {
        // Writes each size as widthxheight followed by a comma and keeps the trailing comma; an
        // empty iterable gives "".
        AppMethodBeat.i(2264);
        StringBuilder sizedesc = new StringBuilder();
        for (android.hardware.Camera.Size size : allSizes) {
            sizedesc.append(size.width);
            sizedesc.append('x');
            sizedesc.append(size.height);
            sizedesc.append(",");
        }
        String desc = sizedesc.toString();
        AppMethodBeat.o(2264);
        return desc;
    }

    /**
     * Per-camera record whose defaults, -1 for numbers and "" for strings, mark values that were
     * not read. The camera2 path fills every field except flatten; the legacy path fills only
     * maxPixel, maxZoom and flatten.
     */
    public static class CameraInfo {
        private String cameraId;
        private int maxPixel = -1;
        private float maxZoom = -1f;
        private int ori = -1;
        private String aeRange = "";
        private int maxAe = -1;
        private int maxAf = -1;
        private String phy = "";
        private String pixel = "";
        private String flatten = "";

        public String getFlatten() {
            return flatten;
        }

        public void setFlatten(String flatten) {
            this.flatten = flatten;
        }

        public int getOri() {
            return ori;
        }

        public void setOri(int ori) {
            this.ori = ori;
        }

        public String getAeRange() {
            return aeRange;
        }

        public void setAeRange(String aeRange) {
            this.aeRange = aeRange;
        }

        public int getMaxAe() {
            return maxAe;
        }

        public void setMaxAe(int maxAe) {
            this.maxAe = maxAe;
        }

        public int getMaxAf() {
            return maxAf;
        }

        public void setMaxAf(int maxAf) {
            this.maxAf = maxAf;
        }

        public String getPhy() {
            return phy;
        }

        public void setPhy(String phy) {
            this.phy = phy;
        }

        public String getPixel() {
            return pixel;
        }

        public void setPixel(String pixel) {
            this.pixel = pixel;
        }

        public String getCameraId() {
            return cameraId;
        }

        public void setCameraId(String cameraId) {
            this.cameraId = cameraId;
        }

        public int getMaxPixel() {
            return maxPixel;
        }

        public void setMaxPixel(int maxPixel) {
            this.maxPixel = maxPixel;
        }

        public float getMaxZoom() {
            return maxZoom;
        }

        public void setMaxZoom(float maxZoom) {
            this.maxZoom = maxZoom;
        }

        @Override
        public String toString() {
            // Lists every field, quoting the string ones, for debugging output.
            AppMethodBeat.i(2476);
            final StringBuffer sb = new StringBuffer("CameraInfo{");
            sb.append("cameraId='").append(cameraId).append('\'');
            sb.append(", maxPixel=").append(maxPixel);
            sb.append(", maxZoom=").append(maxZoom);
            sb.append(", ori=").append(ori);
            sb.append(", aeRange='").append(aeRange).append('\'');
            sb.append(", maxAe=").append(maxAe);
            sb.append(", maxAf=").append(maxAf);
            sb.append(", phy='").append(phy).append('\'');
            sb.append(", pixel='").append(pixel).append('\'');
            sb.append(", flatten='").append(flatten).append('\'');
            sb.append('}');
            String s = sb.toString();
            AppMethodBeat.o(2476);
            return s;
        }
    }
}
