/*
 * Collects unrelated static helpers: reflective clearing of a framework cache and of input method
 * view references, channel lookups from config files or system properties, notification building,
 * response parsing, manifest meta-data reads, connectivity and collection checks, checked activity
 * launching and map-to-object filling. The methods share no state apart from the tag constant used
 * for logging. Most of them catch their own failures and return null or false. newInstanceFromMap
 * is the exception: it lets reflection errors propagate.
 */
package com.ximalaya.ting.android.openplatform.util;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ximalaya.ting.android.openplatform.R;
import androidx.core.app.NotificationCompat;
import com.ximalaya.ting.android.opensdk.player.appnotification.NotificationChannelUtils;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.android.xmutil.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;
import java.util.Scanner;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONObject;

public class ToolUtil
{

    // Empties the static TextLine cache through reflection.
    public static void clearTextLineCache()
    {
        AppMethodBeat.i(40370);
        try
        {
            // sCached is a private static field of the framework class, so get(null) reads it
            // without an instance. A missing class or field throws here and is caught below,
            // leaving the cache untouched.
            Field field = Class.forName("android.text.TextLine").getDeclaredField("sCached");
            field.setAccessible(true);
            if (field != null)
            {
                Object obj = field.get(null);
                if (obj != null)
                {
                    // The cache is an array of unknown component type, so java.lang.reflect.Array
                    // nulls every slot in place instead of replacing the array.
                    int i = Array.getLength(obj);
                    for (int j = 0; j < i; j++)
                    {
                        Array.set(obj, j, null);
                    }

                }
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        AppMethodBeat.o(40370);
    }

    // Clears the input method manager's view references that belong to the given context;
    // stops at the first view that belongs to another context.
    public static void clearInputMethodViews(Context context)
    {
        AppMethodBeat.i(40371);
        InputMethodManager inputmethodmanager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputmethodmanager == null)
        {
            AppMethodBeat.o(40371);
            return;
        }
        // These private field names are looked up on the concrete manager class. A name the class
        // lacks throws NoSuchFieldException, which the catch turns into a break, so every later
        // name is skipped too.
        String as[] = {
            "mCurRootView", "mServedView", "mNextServedView", "mLastSrvView"
        };
        int j = as.length;
        for (int i = 0; i < j; i++)
        {
            try
            {
                String s = as[i];
                Field field = inputmethodmanager.getClass().getDeclaredField(s);
                if (!field.isAccessible())
                {
                    field.setAccessible(true);
                }
                Object obj = field.get(inputmethodmanager);
                // A null or non-View value is skipped, and the loop moves on to the next name.
                if (obj != null && (obj instanceof View))
                {
                    View view = (View)obj;
                    // A view matches when its context is the given one, or is a
                    // ContextThemeWrapper whose base context is the given one. For example, a view
                    // inflated through a themed wrapper around the Activity still matches that
                    // Activity.
                    if (view.getContext() == context || (view.getContext() instanceof ContextThemeWrapper) && ((ContextThemeWrapper)view.getContext()).getBaseContext() == context)
                    {
                        field.set(inputmethodmanager, null);
                    }
                    else
                    {
                        // The first view owned by another context ends the whole loop, leaving
                        // that field and all later ones as they are.
                        break;
                    }
                }
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
                break;
            }
        }
        AppMethodBeat.o(40371);
    }

    public static String readSystemChannel()
    {
        AppMethodBeat.i(40372);
        String s = null;
        Scanner scanner = null;
        try
        {
            // Only the first whitespace-delimited token is read. A missing or unreadable file is
            // caught, and an empty file leaves s unset, so both cases give null.
            scanner = new Scanner(new File("/system/etc/xmlyconfig.ini"));
            if (scanner.hasNext())
            {
                s = scanner.next();
            }
        }
        catch (Exception exception)
        {
            s = null;
        }
        finally
        {
            if (scanner != null)
            {
                try
                {
                    scanner.close();
                }
                catch (Exception exception1) { }
            }
            AppMethodBeat.o(40372);
        }
        return s;
    }

    // Reads the channel from /data/etc/appchannel, falling back to /system/etc/appchannel.
    public static String readAppChannel()
    {
        AppMethodBeat.i(40373);
        String s = null;
        Scanner scanner = null;
        try
        {
            File file = new File((new StringBuilder()).append("/data/etc/appchannel/").append("xmlyconfig.ini").toString());
            // The fallback path is used when the data path is absent or is a directory. The
            // fallback itself is not checked, so if it is missing the Scanner constructor throws
            // and the method returns null.
            if (!file.exists() || !file.isFile())
            {
                file = new File((new StringBuilder()).append("/system/etc/appchannel/").append("xmlyconfig.ini").toString());
            }
            scanner = new Scanner(file);
            if (scanner.hasNext())
            {
                s = scanner.next();
            }
        }
        catch (Exception exception)
        {
            s = null;
        }
        finally
        {
            if (scanner != null)
            {
                try
                {
                    scanner.close();
                }
                catch (Exception exception1) { }
            }
            AppMethodBeat.o(40373);
        }
        return s;
    }

    // Reads the channel from the directory named by the "ro.preinstall.path" system property.
    public static String readVivoPreinstallChannel()
    {
        AppMethodBeat.i(40374);
        Scanner scanner = null;
        String s = null;
        try
        {
            Class class1 = Class.forName("android.os.SystemProperties");
            // SystemProperties.get is static, so invoke ignores the Class object passed as its
            // receiver.
            String s1 = (String)class1.getMethod("get", new Class[] {
                String.class
            }).invoke(class1, new Object[] {
                "ro.preinstall.path"
            });
            Logger.log(ToolUtil.tag, (new StringBuilder("vivo preinstall channel path: ")).append(s1).toString());
            // The property value is joined to the file name with no separator added, so it must
            // end with one; a value of "/a/b/" yields "/a/b/xmlyconfig.ini".
            File file = new File((new StringBuilder()).append(s1).append("xmlyconfig.ini").toString());
            scanner = new Scanner(file);
            // next() is called without hasNext(), so an empty file throws NoSuchElementException,
            // which the catch turns into null.
            s = scanner.next();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            s = null;
        }
        finally
        {
            if (scanner != null)
            {
                try
                {
                    scanner.close();
                }
                catch (Exception exception1)
                {
                    exception1.printStackTrace();
                }
            }
            AppMethodBeat.o(40374);
        }
        return s;
    }

    public static String getCloudUuid()
    {
        AppMethodBeat.i(40375);
        // "false" comes back both when the property is unset and when the reflective call fails,
        // so callers get the string "false" rather than null.
        String s = getSystemProperty("ro.aliyun.clouduuid", "false");
        AppMethodBeat.o(40375);
        return s;
    }

    /**
     * Calls the static SystemProperties.get(key, default) by reflection. Any reflection failure is
     * logged and returns defaultValue.
     */
    private static String getSystemProperty(String key, String defaultValue)
    {
        AppMethodBeat.i(40376);
        String value;
        try
        {
            value = (String)Class.forName("android.os.SystemProperties").getMethod("get", new Class[] {
                String.class, String.class
            }).invoke(null, new Object[] {
                key, defaultValue
            });
        }
        catch (Exception exception)
        {
            Logger.logException(exception);
            value = defaultValue;
        }
        AppMethodBeat.o(40376);
        return value;
    }

    public static Notification buildNotification(Context context, String title, String ticker, String text, PendingIntent pendingIntent)
    {
        AppMethodBeat.i(40377);
        // A null or empty title is replaced by the app name string resource; ticker and text are
        // used as given.
        String shownTitle = title;
        if (TextUtils.isEmpty(title))
        {
            shownTitle = context.getResources().getString(R.string.host_app_name);
        }
        NotificationCompat.Builder builder = NotificationChannelUtils.newNotificationBuilder(context).setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.notification_icon).setTicker(ticker).setContentTitle(shownTitle).setContentText(text);
        builder.setContentIntent(pendingIntent);
        // text is also handed to the big-text style.
        builder = builder.setAutoCancel(true).setDefaults(Notification.DEFAULT_SOUND).setStyle((new NotificationCompat.BigTextStyle()).bigText(text));
        // Priority is raised only on API 16 and above; on older releases the builder keeps its
        // default.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
        {
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }
        Notification notification;
        try
        {
            notification = builder.build();
            // The timestamp is set again after build, so when records the moment of building
            // rather than when the builder was created.
            notification.when = System.currentTimeMillis();
        }
        catch (NullPointerException nullpointerexception)
        {
            nullpointerexception.printStackTrace();
            // A NullPointerException from build is swallowed and null is returned, so callers must
            // null-check the result before posting it.
            notification = null;
        }
        AppMethodBeat.o(40377);
        return notification;
    }

    // Returns the parsed response only when its "ret" code is 0.
    public static JSONObject parseResponse(String json)
    {
        AppMethodBeat.i(40378);
        JSONObject jsonobject = null;
        if (!TextUtils.isEmpty(json))
        {
            try
            {
                jsonobject = new JSONObject(json);
                // A missing "ret" reads as -1 and is rejected like any non-zero code.
                // {"ret":0,"data":1} is returned, while {"ret":1} and {} give null. Malformed JSON
                // is caught and also gives null.
                if (jsonobject.optInt("ret", -1) != 0)
                {
                    jsonobject = null;
                }
            }
            catch (Exception exception)
            {
                jsonobject = null;
            }
        }
        AppMethodBeat.o(40378);
        return jsonobject;
    }

    /**
     * Returns the String meta-data value for key from the application's manifest entry, or null
     * when the key is absent or the package lookup fails.
     */
    public static String getMetaDataString(Context context, String key)
    {
        AppMethodBeat.i(40379);
        String value = null;
        try
        {
            // Without GET_META_DATA the metaData bundle is not filled in.
            value = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString(key);
        }
        catch (PackageManager.NameNotFoundException namenotfoundexception)
        {
            namenotfoundexception.printStackTrace();
        }
        catch (ClassCastException classcastexception)
        {
            classcastexception.printStackTrace();
        }
        AppMethodBeat.o(40379);
        return value;
    }

    // Same as getMetaDataString, with double quotes removed from the value.
    public static String getMetaDataValue(Context context, String key)
    {
        AppMethodBeat.i(40380);
        String value = null;
        try
        {
            String rawValue = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString(key);
            value = rawValue;
            // Every double quote is stripped, not only the surrounding ones: "\"abc\"" becomes
            // abc, and a"b becomes ab.
            if (rawValue != null && rawValue.contains("\""))
            {
                value = rawValue.replace("\"", "");
            }
        }
        catch (PackageManager.NameNotFoundException namenotfoundexception)
        {
            namenotfoundexception.printStackTrace();
            value = null;
        }
        catch (ClassCastException classcastexception)
        {
            classcastexception.printStackTrace();
            value = null;
        }
        AppMethodBeat.o(40380);
        return value;
    }

    public static String getManufacturer()
    {
        AppMethodBeat.i(40381);
        // A null or empty Build.MANUFACTURER is normalised to "", so callers never get null.
        String s = android.os.Build.MANUFACTURER;
        if (TextUtils.isEmpty(s))
        {
            s = "";
        }
        AppMethodBeat.o(40381);
        return s;
    }

    // Reads a system property through the getprop command.
    private static String readSystemProp(String key)
    {
        AppMethodBeat.i(40382);
        BufferedReader bufferedreader = null;
        String line = null;
        try
        {
            // Runtime.exec(String) splits the command on whitespace, so key must not contain
            // spaces. Only the first output line is returned.
            Process process = Runtime.getRuntime().exec((new StringBuilder("getprop ")).append(key).toString());
            bufferedreader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            // Output beyond the first line is ignored, and if getprop prints nothing, readLine
            // gives null.
            line = bufferedreader.readLine();
            bufferedreader.close();
        }
        catch (IOException ioexception)
        {
            // An IOException from exec or from reading yields null.
            line = null;
        }
        finally
        {
            if (bufferedreader != null)
            {
                try
                {
                    bufferedreader.close();
                }
                catch (IOException ioexception1)
                {
                    ioexception1.printStackTrace();
                }
            }
            AppMethodBeat.o(40382);
        }
        return line;
    }

    public static String getMiuiVersion()
    {
        AppMethodBeat.i(40383);
        // Gives the first line getprop prints for this property, or null on IOException or empty
        // output.
        String s = readSystemProp("ro.miui.ui.version.name");
        AppMethodBeat.o(40383);
        return s;
    }

    public static boolean isConnected(Context context)
    {
        AppMethodBeat.i(40384);
        ConnectivityManager connectivitymanager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both give false; otherwise the result is the
        // active network's connected state.
        NetworkInfo networkinfo = connectivitymanager == null ? null : connectivitymanager.getActiveNetworkInfo();
        boolean flag = networkinfo != null && networkinfo.isConnected();
        AppMethodBeat.o(40384);
        return flag;
    }

    public static <T> boolean isEmpty(Collection<T> collection)
    {
        AppMethodBeat.i(40385);
        // Null and zero-size collections are both reported as empty.
        boolean flag = collection == null || collection.isEmpty();
        AppMethodBeat.o(40385);
        return flag;
    }

    /**
     * Starts intent from context only after confirming some activity can handle it. Returns true
     * only when startActivity was called without an exception.
     */
    private static boolean startActivityChecked(Context context, Intent intent)
    {
        AppMethodBeat.i(40386);
        if (context != null && intent != null)
        {
            // startActivity needs FLAG_ACTIVITY_NEW_TASK when called from a non-Activity context.
            // A finishing Activity returns false without starting anything.
            if (!(context instanceof Activity))
            {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            else if (((Activity)context).isFinishing())
            {
                AppMethodBeat.o(40386);
                return false;
            }
            try
            {
                // A null from resolveActivity means no installed activity matches, so
                // startActivity is skipped instead of failing with ActivityNotFoundException.
                if (intent.resolveActivity(context.getPackageManager()) != null)
                {
                    context.startActivity(intent);
                    AppMethodBeat.o(40386);
                    return true;
                }
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
            AppMethodBeat.o(40386);
            return false;
        }
        // A null context or null intent is logged as an error and reported as false.
        Logger.logError("Warning", "Class: TooUtil.checkIntentAndStartActivity() context not null and intent not null");
        AppMethodBeat.o(40386);
        return false;
    }

    /**
     * Public entry point that returns startActivityChecked's result unchanged.
     */
    public static boolean startActivitySafely(Context context, Intent intent)
    {
        AppMethodBeat.i(40387);
        boolean flag = startActivityChecked(context, intent);
        AppMethodBeat.o(40387);
        return flag;
    }

    // Creates an instance of the class and fills its non-static, non-final fields from the map by field name.
    public static Object newInstanceFromMap(Map<String, String> map, Class<?> class1)
        throws Exception
    {
        AppMethodBeat.i(40388);
        if (map == null)
        {
            AppMethodBeat.o(40388);
            return null;
        }
        // Class.newInstance needs an accessible no-argument constructor. Its failure, like any
        // failure from field.set below, propagates to the caller.
        Object obj = class1.newInstance();
        // Only fields declared by the class itself are filled; inherited fields keep their
        // constructor values.
        Field afield[] = obj.getClass().getDeclaredFields();
        int j = afield.length;
        for (int i = 0; i < j; i++)
        {
            Field field = afield[i];
            int k = field.getModifiers();
            if (!Modifier.isStatic(k) && !Modifier.isFinal(k))
            {
                field.setAccessible(true);
                // A name missing from the map sets the field to null, which throws for primitive
                // fields. A field whose type cannot hold a String also makes set throw; for
                // example, an int field given "5" throws.
                field.set(obj, map.get(field.getName()));
            }
        }
        AppMethodBeat.o(40388);
        return obj;
    }

    /**
     * Simple class name, assigned in the static initializer and used as the log tag when logging
     * the preinstall channel path.
     */
    public static final String tag;
    private static final String contactColumns[] = {
        "display_name", "data1"
    };
    private static final JoinPoint.StaticPart callSite;

    static 
    {
        AppMethodBeat.i(40389);
        Factory factory = new Factory("ToolUtil.java", ToolUtil.class);
        callSite = factory.makeSJP("method-call", factory.makeMethodSig("1", "showAtLocation", "android.widget.PopupWindow", "android.view.View:int:int:int", "parent:gravity:x:y", "", "void"), 1183);
        tag = ToolUtil.class.getSimpleName();
        AppMethodBeat.o(40389);
    }
}
