/*
 * Stand-in for libmmkv, the native store behind com.tencent.mmkv.MMKV (its .so is Android-only):
 * a Robolectric shadow of MMKV's native members, so the real MMKV Java API works under test.
 * Each instance (mmapID under its root directory) is a properties file that is rewritten on
 * every change and read again when the instance is opened after a reset, so values survive a
 * reopen. The library loader is not called (there is no library to load).
 * Needs, in robolectric.properties: shadows=shadows.ShadowMMKV and
 * instrumentedPackages=com.tencent.mmkv
 */
package shadows;

import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

@Implements(value = MMKV.class, isInAndroidSdk = false)
public class ShadowMMKV {

    private static final Map<String, Long> handles = new HashMap<>();
    private static final Map<Long, File> files = new HashMap<>();
    private static final Map<Long, Store> stores = new HashMap<>();

    /**
     * Drops what the open instances hold in memory, as a process restart would; the files stay,
     * and an instance still in use reads its file again.
     */
    public static synchronized void reset() {
        stores.clear();
    }

    @Implementation
    protected static String doInitialize(String rootDir, String cacheDir, MMKV.LibLoader loader,
                                         MMKVLogLevel logLevel, boolean wantLogReDirecting) {
        new File(rootDir).mkdirs();
        try {
            Field field = MMKV.class.getDeclaredField("rootDir");
            field.setAccessible(true);
            field.set(null, rootDir);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return rootDir;
    }

    /**
     * The mode, cryptKey and expectedCapacity arguments are ignored here: MMKV encrypts an
     * instance opened with a cryptKey, but every instance in this stub is a plain properties file.
     */
    @Implementation
    protected static synchronized long getMMKVWithID(String mmapID, int mode, String cryptKey,
                                                     String rootPath, long expectedCapacity) {
        String root = rootPath != null ? rootPath : MMKV.getRootDir();
        File file = new File(root, mmapID + ".kv");
        String path = file.getAbsolutePath();
        Long handle = handles.get(path);
        if (handle == null) {
            handle = (long) (handles.size() + 1);
            handles.put(path, handle);
            files.put(handle, file);
        }
        return handle;
    }

    /**
     * This stub always returns true, so it never reports the process-mode mismatch for which MMKV
     * refuses to open an instance.
     */
    @Implementation
    protected static boolean checkProcessMode(long handle) {
        return true;
    }

    private static synchronized Store store(long handle) {
        Store store = stores.get(handle);
        if (store == null) {
            store = new Store(files.get(handle));
            stores.put(handle, store);
        }
        return store;
    }

    @Implementation
    protected boolean encodeString(long handle, String key, String value) {
        if (value == null) {
            store(handle).remove(key);
            return true;
        }
        // Each value is stored with a one-letter type prefix, and each decoder accepts only its
        // own prefix. So an int read with decodeLong gives defaultValue in this stub, whereas MMKV
        // stores no type and returns the int.
        return store(handle).put(key, "s" + value);
    }

    @Implementation
    protected String decodeString(long handle, String key, String defaultValue) {
        String v = store(handle).get(key);
        return v != null && v.startsWith("s") ? v.substring(1) : defaultValue;
    }

    @Implementation
    protected boolean encodeInt(long handle, String key, int value) {
        return store(handle).put(key, "i" + value);
    }

    @Implementation
    protected int decodeInt(long handle, String key, int defaultValue) {
        String v = store(handle).get(key);
        return v != null && v.startsWith("i") ? Integer.parseInt(v.substring(1)) : defaultValue;
    }

    @Implementation
    protected boolean encodeLong(long handle, String key, long value) {
        return store(handle).put(key, "l" + value);
    }

    @Implementation
    protected long decodeLong(long handle, String key, long defaultValue) {
        String v = store(handle).get(key);
        return v != null && v.startsWith("l") ? Long.parseLong(v.substring(1)) : defaultValue;
    }

    @Implementation
    protected boolean containsKey(long handle, String key) {
        return store(handle).get(key) != null;
    }

    @Implementation
    protected void removeValueForKey(long handle, String key) {
        store(handle).remove(key);
    }

    @Implementation
    protected String[] allKeys(long handle, boolean filterExpire) {
        return store(handle).keys();
    }

    @Implementation
    protected long count(long handle, boolean filterExpire) {
        return store(handle).keys().length;
    }

    /** One instance: the values in memory, written through to its file. */
    private static final class Store {
        private final File file;
        private final Properties values = new Properties();

        Store(File file) {
            this.file = file;
            if (file.exists()) {
                try (InputStream in = new FileInputStream(file)) {
                    values.load(in);
                } catch (Exception e) {
                    throw new RuntimeException("Fail to read MMKV file " + file, e);
                }
            }
        }

        synchronized String get(String key) {
            return key == null ? null : values.getProperty(key);
        }

        synchronized boolean put(String key, String value) {
            values.setProperty(key, value);
            return save();
        }

        synchronized void remove(String key) {
            if (key != null && values.remove(key) != null) {
                save();
            }
        }

        synchronized String[] keys() {
            return values.stringPropertyNames().toArray(new String[0]);
        }

        private boolean save() {
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                values.store(out, null);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }
}
