/*
 * Static helpers for fragment visibility, the debuggable flag, MD5 hex hashing, view-tree tag
 * lookup, finding the running activity and its root view, and reading whole files.
 * getInflatedLayoutName walks the view tree breadth-first, and collectChildViews fills its queue
 * one level at a time. putDialogInfo keys a map by the MD5 of the dialog title and reads uid and
 * device id from the FireworkApi singleton. getRootView(getCurrentActivity()) yields null when no
 * unpaused activity is found. Each method calls AppMethodBeat.o with the same number it passed to
 * AppMethodBeat.i on every exit path.
 */
package com.ximalaya.ting.android.firework;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ximalaya.commonaspectj.R;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public final class FireworkUtils {

    /**
     * Returns false as soon as any parent fragment is hidden or not visible to the user.
     */
    public static boolean isFragmentVisible(Fragment fragment) {
        AppMethodBeat.i(6046);
        // Only ancestors are examined, not the fragment's own hidden state or hint. With no parent
        // the loop exits at once, so the result stays true.
        boolean userVisibleHint = true;
        Fragment parentFragment = fragment.getParentFragment();
        while (true) {
            if (parentFragment == null) {
                break;
            }
            if (parentFragment.isHidden() || !parentFragment.getUserVisibleHint()) {
                userVisibleHint = false;
                break;
            } else {
                parentFragment = parentFragment.getParentFragment();
            }
        }
        AppMethodBeat.o(6046);
        return userVisibleHint;
    }

    /**
     * Any exception, such as one thrown for a null context, yields false instead of propagating.
     */
    public static boolean isDebuggable(Context context) {
        AppMethodBeat.i(6047);
        try {
            // ApplicationInfo.FLAG_DEBUGGABLE
            if ((context.getApplicationInfo().flags & 2) != 0) {
                AppMethodBeat.o(6047);
                return true;
            }
            AppMethodBeat.o(6047);
            return false;
        } catch (Exception e) {
            AppMethodBeat.o(6047);
            return false;
        }
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the text's UTF-8 bytes. A null text makes
     * getBytes throw a NullPointerException, which is caught, so the method returns null, as it
     * also does when MD5 or UTF-8 is unavailable.
     */
    public static String md5(String text) {
        byte[] bytes;
        AppMethodBeat.i(6048);
        try {
            bytes = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException | NullPointerException e) {
            e.printStackTrace();
            bytes = null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            bytes = null;
        }
        if (bytes == null) {
            AppMethodBeat.o(6048);
            return null;
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking turns the signed byte into 0..255, so byte -1 becomes 255 and prints as "ff"
            // rather than "ffffffff".
            int i = b & 0xff;
            // Values below 16 give a single hex digit, so the leading zero keeps every byte at two
            // characters; for example, 10 becomes "0a".
            if (i < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(i));
        }
        String hex = sb.toString();
        AppMethodBeat.o(6048);
        return hex;
    }

    /**
     * A null title returns at once. Otherwise the map holds the MD5 of the title as nativeId, the
     * location, the title and closeAt as decimal text.
     */
    public static void putDialogInfo(String location, String dialogTitle, long closeAt) {
        AppMethodBeat.i(6049);
        if (dialogTitle == null) {
            AppMethodBeat.o(6049);
            return;
        }
        Map<String, String> extendedInfo = null;
        Map<String, String> dialogInfo = new HashMap<>();
        dialogInfo.put("nativeId", md5(dialogTitle));
        dialogInfo.put("location", location);
        dialogInfo.put("dialogTitle", dialogTitle);
        dialogInfo.put("closeAt", String.valueOf(closeAt));
        FireworkApi instance = FireworkApi.getInstance();
        // Identity fields are added only when the singleton has appInfo and a pageTracker that
        // reports attached. Otherwise extendedInfo stays null and the block below is skipped.
        if (!(instance.appInfo == null || instance.pageTracker == null || !instance.pageTracker.isAttached())) {
            extendedInfo = dialogInfo;
        }
        if (extendedInfo != null) {
            extendedInfo.put("uid", "" + instance.appInfo.getUid());
            extendedInfo.put("deviceId", instance.appInfo.getDeviceId());
        }
        AppMethodBeat.o(6049);
    }

    /**
     * Returns the Integer stored under the layout-name tag key on the view itself. Failing that,
     * it returns the tag of the first descendant found level by level, shallower before deeper and
     * in child order. It returns 0 when no Integer tag exists or the view is not a ViewGroup. A
     * non-Integer tag is treated as absent.
     */
    public static int getInflatedLayoutName(View view) {
        AppMethodBeat.i(6050);
        Object tag = view.getTag(R.id.common_key_mark_inflate_layout_name);
        if (tag == null || !(tag instanceof Integer)) {
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                Queue<View> queue = new LinkedList<>();
                collectChildViews(queue, viewGroup);
                // breadth-first search for the first descendant carrying the layout tag
                while (true) {
                    View child = queue.poll();
                    if (child == null) {
                        break;
                    }
                    Object childTag = child.getTag(R.id.common_key_mark_inflate_layout_name);
                    if (childTag != null && (childTag instanceof Integer)) {
                        queue.clear();
                        int intValue = ((Integer) childTag).intValue();
                        AppMethodBeat.o(6050);
                        return intValue;
                    }
                    // Leaf views enqueue nothing, so the queue drains and the loop ends once every
                    // descendant has been checked.
                    collectChildViews(queue, child);
                }
            }
            AppMethodBeat.o(6050);
            return 0;
        }
        int layoutId = ((Integer) tag).intValue();
        AppMethodBeat.o(6050);
        return layoutId;
    }

    /**
     * Appends the direct children of a ViewGroup to the queue in index order. Any other view
     * leaves the queue unchanged.
     */
    private static void collectChildViews(Queue<View> queue, View view) {
        AppMethodBeat.i(6051);
        if (view instanceof ViewGroup) {
            int i = 0;
            while (true) {
                if (i >= ((ViewGroup) view).getChildCount()) {
                    break;
                }
                queue.offer(((ViewGroup) view).getChildAt(i));
                i++;
            }
        }
        AppMethodBeat.o(6051);
    }

    /**
     * Reads ActivityThread's mActivities map by reflection and returns the activity of the first
     * record whose paused field is false. The map's iteration order decides which one wins when
     * several records are unpaused. It returns null when every record is paused or any reflective
     * step throws.
     */
    public static Activity getCurrentActivity() {
        AppMethodBeat.i(6052);
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread", new Class[0]).invoke(null, new Object[0]);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            for (Object record : ((Map) activitiesField.get(activityThread)).values()) {
                Class<?> recordClass = record.getClass();
                Field pausedField = recordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!((Boolean) pausedField.get(record)).booleanValue()) {
                    Field activityField = recordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    Activity activity = (Activity) activityField.get(record);
                    AppMethodBeat.o(6052);
                    return activity;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(6052);
        return null;
    }

    /**
     * Returns null for a null activity or when the decor view is not a ViewGroup.
     */
    public static ViewGroup getRootView(Activity activity) {
        AppMethodBeat.i(6053);
        if (activity == null) {
            AppMethodBeat.o(6053);
            return null;
        }
        View decorView = activity.getWindow().getDecorView();
        if (decorView instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) decorView;
            AppMethodBeat.o(6053);
            return viewGroup;
        }
        AppMethodBeat.o(6053);
        return null;
    }

    /**
     * Returns null on any IOException, such as a missing file. The channel and the stream are both
     * closed in finally, and a failure in either close is printed and ignored.
     */
    public static byte[] readFileBytes(File file) {
        AppMethodBeat.i(6054);
        FileInputStream stream = null;
        FileChannel channel = null;
        try {
            stream = new FileInputStream(file);
            channel = stream.getChannel();
            // The buffer is sized to the file at open time, so a 1,000-byte file yields a
            // 1,000-byte array. Bytes added to the file after opening are not read, because read
            // returns 0 once the buffer is full.
            ByteBuffer buffer = ByteBuffer.allocate((int) channel.size());
            while (channel.read(buffer) > 0) {
                // keep reading until nothing more fits or the file is exhausted
            }
            return buffer.array();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            AppMethodBeat.o(6054);
        }
    }
}
