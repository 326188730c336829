/*
 * Memory-maps the dump, indexes it in one pass, then answers queries by reading record bytes at
 * stored offsets rather than building objects. parse fills the id-to-name maps and records the
 * buffer position of every class, instance and array; fieldValues, references and the reachability
 * walks decode from those positions on demand, sharing buf and idSize. findLeaks runs parse itself
 * before any query, and parse only adds to the maps, so one analyzer serves one dump. Paths come
 * from a breadth-first walk over strong references, and retained size from comparing two
 * reachability sets.
 */
package com.ximalaya.ting.android.mm.internal.analyzer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads an HPROF heap dump, finds the instances of the watched weak-reference class whose key is
 * one of the given keys, and for each referent still present reports the shortest strong path from
 * a GC root and the retained size. Weak, soft and phantom referents are not strong references.
 */
public final class HeapAnalyzer {

    /**
     * Basic-type code for an object reference; its size is idSize, unlike the fixed widths of the
     * other codes in typeSize.
     */
    private static final int T_OBJECT = 2;
    /**
     * For instances of any subclass of this class, the referent field is skipped when references
     * are followed.
     */
    private static final String REFERENCE_CLASS = "java.lang.ref.Reference";

    /**
     * Whole file mapped read-only; every position stored in the maps below is an absolute offset
     * into it.
     */
    private ByteBuffer buf;
    /**
     * Width in bytes of every object id, read from the header; readId handles 4 and treats
     * anything else as 8.
     */
    private int idSize;
    /**
     * Id-to-text table from string records; class, field and static names are all looked up
     * through it.
     */
    private final Map<Long, String> strings = new HashMap<>();
    private final Map<Long, String> classNames = new HashMap<>();
    /**
     * Layout of each dumped class, keyed by class object id; following superId links gives the
     * full field sequence.
     */
    private final Map<Long, ClassInfo> classes = new HashMap<>();
    /**
     * Object id to the buffer offset just after the sub-record tag, where the record's own id
     * starts; both array maps use the same convention.
     */
    private final Map<Long, Integer> instances = new HashMap<>();
    private final Map<Long, Integer> objectArrays = new HashMap<>();
    private final Map<Long, Integer> primitiveArrays = new HashMap<>();
    /**
     * Root object id to the kind label that describeRoot prints.
     */
    private final Map<Long, String> roots = new HashMap<>();
    /**
     * Thread serial number to thread object id, so a frame root can be named by its thread's
     * class.
     */
    private final Map<Integer, Long> threadBySerial = new HashMap<>();
    /**
     * Frame-local root id to the serial of the thread whose stack holds it.
     */
    private final Map<Long, Integer> frameRootThread = new HashMap<>();

    /**
     * superId is 0 for the top class; fieldNames and fieldTypes cover only the fields this class
     * declares, in dump order, and the static arrays keep only non-null object statics, with each
     * name at the same index as its id.
     */
    private static final class ClassInfo {
        long superId;
        String[] fieldNames;
        int[] fieldTypes;
        String[] staticNames;
        long[] staticRefs;
    }

    /**
     * Returns one result per instance whose class name equals weakReferenceClassName exactly
     * (subclasses do not match) and whose key string is in keys; two instances with the same key
     * give two results, in HashMap order. A referent that is 0, not an id, or not reached from any
     * root still yields a result, just without a trace or size.
     */
    public List<LeakResult> findLeaks(File hprofFile, List<String> keys, String weakReferenceClassName)
            throws IOException {
        RandomAccessFile raf = new RandomAccessFile(hprofFile, "r");
        try {
            FileChannel channel = raf.getChannel();
            // A mapping stays usable after its file is closed, so the reads after the finally
            // block need no open handle.
            buf = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
            parse();
        } finally {
            raf.close();
        }
        Set<String> wanted = new HashSet<>(keys);
        List<LeakResult> results = new ArrayList<>();
        for (Map.Entry<Long, Integer> e : instances.entrySet()) {
            // An instance record starts with id, 4-byte stack serial and class id, so the class id
            // sits idSize + 4 past the stored offset.
            long classId = readIdAt(e.getValue() + idSize + 4);
            if (!weakReferenceClassName.equals(classNames.get(classId))) {
                continue;
            }
            Map<String, Object> fields = fieldValues(e.getKey());
            // A missing or non-string key field yields null and skips the instance.
            String key = readString(fields.get("key"));
            if (key == null || !wanted.contains(key)) {
                continue;
            }
            Object referent = fields.get("referent");
            LeakResult result = new LeakResult();
            if (referent instanceof Long && (Long) referent != 0L) {
                long leaked = (Long) referent;
                result.className = classNameOfObject(leaked);
                result.leakTrace = shortestPath(leaked);
                result.leakFound = result.leakTrace != null;
                if (result.leakFound) {
                    // Retained size is computed only for a referent that a strong path still
                    // reaches.
                    result.retainedHeapSize = retainedSize(leaked);
                }
            }
            results.add(result);
        }
        return results;
    }

    // ---- parsing ----

    private long readId() {
        // Four-byte ids are masked to unsigned, so 0xFFFFFFF0 reads as 4294967280 rather than -16.
        return idSize == 4 ? buf.getInt() & 0xffffffffL : buf.getLong();
    }

    /**
     * Absolute read that leaves the buffer position alone, for decoding at stored offsets after
     * parsing.
     */
    private long readIdAt(int pos) {
        return idSize == 4 ? buf.getInt(pos) & 0xffffffffL : buf.getLong(pos);
    }

    /**
     * Bytes per value for each basic type: object ids take idSize, the rest 1, 2, 4 or 8; any
     * other code throws, which stops parsing instead of misreading the bytes that follow.
     */
    private int typeSize(int type) {
        switch (type) {
            case T_OBJECT:
                return idSize;
            case 4: case 8:
                return 1;
            case 5: case 9:
                return 2;
            case 6: case 10:
                return 4;
            case 7: case 11:
                return 8;
            default:
                throw new IllegalStateException("bad hprof type " + type);
        }
    }

    /**
     * Reads top-level records as tag, 4-byte time, 4-byte length and body, and always moves to the
     * computed end afterwards, so unhandled tags and any unread tail of a handled body are
     * skipped.
     */
    private void parse() {
        buf.position(0);
        // Skips the null-terminated format text at the start of the header.
        while (buf.get() != 0) {
            // header text "JAVA PROFILE 1.0.x"
        }
        idSize = buf.getInt();
        // Header timestamp, not used.
        buf.getLong();
        // Nine bytes is the smallest record header; a shorter tail is ignored.
        while (buf.remaining() >= 9) {
            int tag = buf.get() & 0xff;
            buf.getInt();
            long length = buf.getInt() & 0xffffffffL;
            int start = buf.position();
            // The length is read unsigned and added to the body start; for example, start 31 and
            // length 100 give end 131.
            int end = (int) (start + length);
            if (tag == 0x01) {
                // String record: an id, then UTF-8 text running to the record end.
                long id = readId();
                byte[] bytes = new byte[end - buf.position()];
                buf.get(bytes);
                strings.put(id, new String(bytes, StandardCharsets.UTF_8));
            } else if (tag == 0x02) {
                // Class-load record: serial, class id, stack serial, name id. The name lookup
                // finds only strings parsed earlier and stores null otherwise; slashes become
                // dots, so java/lang/String is stored as java.lang.String.
                buf.getInt();
                long classId = readId();
                buf.getInt();
                long nameId = readId();
                String name = strings.get(nameId);
                classNames.put(classId, name == null ? null : name.replace('/', '.'));
            } else if (tag == 0x0C || tag == 0x1C) {
                // Both of these tags hold the heap sub-records parsed below.
                parseHeap(end);
            }
            buf.position(end);
        }
    }

    /**
     * Reads sub-records until end. Each case must consume exactly its record's bytes, because
     * sub-records carry no length and one miscount would shift every later read; an unknown
     * sub-tag throws for the same reason.
     */
    private void parseHeap(int end) {
        while (buf.position() < end) {
            int sub = buf.get() & 0xff;
            switch (sub) {
                // Root records that carry only an object id.
                case 0xFF: case 0x05: case 0x07: case 0x89: case 0x8A: case 0x8B: case 0x8C: case 0x8D:
                    root(readId(), "root");
                    break;
                // Id-only record that is skipped and not treated as a root.
                case 0x90:
                    readId();
                    break;
                case 0x01:
                    root(readId(), "JNI global");
                    readId();
                    break;
                case 0x02: case 0x8E:
                    root(readId(), "JNI local");
                    buf.getInt();
                    buf.getInt();
                    break;
                // Frame-local root: the thread serial is kept so describeRoot can name the class
                // of the owning thread.
                case 0x03: {
                    long id = readId();
                    int serial = buf.getInt();
                    buf.getInt();
                    root(id, "<Java Local>");
                    frameRootThread.put(id, serial);
                    break;
                }
                case 0x04: case 0x06:
                    root(readId(), "native stack");
                    buf.getInt();
                    break;
                // Thread-object root: its serial maps back to this id for frame roots.
                case 0x08: {
                    long id = readId();
                    int serial = buf.getInt();
                    buf.getInt();
                    root(id, "thread");
                    threadBySerial.put(serial, id);
                    break;
                }
                // Skipped: a 4-byte value and a name id.
                case 0xFE:
                    buf.getInt();
                    readId();
                    break;
                case 0x20:
                    parseClass();
                    break;
                case 0x21: {
                    // The offset is taken before the id, the convention fieldValues and the other
                    // readers rely on; the field bytes are skipped by their stored length.
                    int pos = buf.position();
                    long id = readId();
                    buf.getInt();
                    readId();
                    int len = buf.getInt();
                    instances.put(id, pos);
                    buf.position(buf.position() + len);
                    break;
                }
                case 0x22: {
                    int pos = buf.position();
                    long id = readId();
                    buf.getInt();
                    int count = buf.getInt();
                    readId();
                    objectArrays.put(id, pos);
                    // Elements are skipped here and read later from the stored offset: count ids
                    // follow the element class id.
                    buf.position(buf.position() + count * idSize);
                    break;
                }
                case 0x23: {
                    int pos = buf.position();
                    long id = readId();
                    buf.getInt();
                    int count = buf.getInt();
                    // Elements are skipped as count times the element size; an unknown element
                    // type throws in typeSize.
                    int type = buf.get();
                    primitiveArrays.put(id, pos);
                    buf.position(buf.position() + count * typeSize(type));
                    break;
                }
                // Skipped: an id, two ints and a byte.
                case 0xC3:
                    readId();
                    buf.getInt();
                    buf.getInt();
                    buf.get();
                    break;
                default:
                    throw new IllegalStateException("unknown heap sub-record 0x" + Integer.toHexString(sub));
            }
        }
    }

    private void root(long id, String kind) {
        // Id 0 is ignored, and an id named by several root records keeps the first kind recorded.
        if (id != 0 && !roots.containsKey(id)) {
            roots.put(id, kind);
        }
    }

    /**
     * Keeps only the super class id, non-null object statics and the declared instance field names
     * and types; constant-pool entries and primitive statics are skipped by their type sizes.
     */
    private void parseClass() {
        ClassInfo info = new ClassInfo();
        long id = readId();
        buf.getInt();
        info.superId = readId();
        // Five further ids follow the super class id and are not needed.
        for (int i = 0; i < 5; i++) {
            readId();
        }
        // Instance size, not used; shallowSize reads each instance record's own length instead.
        buf.getInt();
        int constants = buf.getShort() & 0xffff;
        for (int i = 0; i < constants; i++) {
            buf.getShort();
            int type = buf.get();
            buf.position(buf.position() + typeSize(type));
        }
        int statics = buf.getShort() & 0xffff;
        List<String> staticNames = new ArrayList<>();
        List<Long> staticRefs = new ArrayList<>();
        for (int i = 0; i < statics; i++) {
            // A name id missing from the string table gives a null name.
            String name = strings.get(readId());
            int type = buf.get();
            if (type == T_OBJECT) {
                long ref = readId();
                if (ref != 0) {
                    staticNames.add(name);
                    staticRefs.add(ref);
                }
            } else {
                buf.position(buf.position() + typeSize(type));
            }
        }
        info.staticNames = staticNames.toArray(new String[0]);
        info.staticRefs = new long[staticRefs.size()];
        for (int i = 0; i < info.staticRefs.length; i++) {
            info.staticRefs[i] = staticRefs.get(i);
        }
        int fields = buf.getShort() & 0xffff;
        info.fieldNames = new String[fields];
        info.fieldTypes = new int[fields];
        for (int i = 0; i < fields; i++) {
            info.fieldNames[i] = strings.get(readId());
            info.fieldTypes[i] = buf.get();
        }
        classes.put(id, info);
    }

    // ---- object access ----

    /** Instance field values by name (object fields as Long ids); the subclass's field wins. */
    private Map<String, Object> fieldValues(long objectId) {
        Map<String, Object> values = new HashMap<>();
        Integer pos = instances.get(objectId);
        if (pos == null) {
            return values;
        }
        // The class id sits at idSize + 4 and the field bytes begin at 2 × idSize + 8. Those bytes
        // list this class's fields first, then each super class's in turn, matching the superId
        // walk.
        int p = pos + idSize + 4;
        long classId = readIdAt(p);
        p += idSize + 4;
        while (classId != 0) {
            ClassInfo info = classes.get(classId);
            // A class missing from the table ends the walk, leaving only the fields decoded so
            // far.
            if (info == null) {
                break;
            }
            for (int i = 0; i < info.fieldNames.length; i++) {
                int type = info.fieldTypes[i];
                Object value;
                switch (type) {
                    // One- and two-byte types are sign-extended into Integers, four-byte types
                    // read as int (float bits included) and eight-byte types as long; the offset
                    // advances by the type size either way.
                    case T_OBJECT: value = readIdAt(p); break;
                    case 4: case 8: value = (int) buf.get(p); break;
                    case 5: case 9: value = (int) buf.getShort(p); break;
                    case 6: case 10: value = buf.getInt(p); break;
                    default: value = buf.getLong(p); break;
                }
                if (!values.containsKey(info.fieldNames[i])) {
                    values.put(info.fieldNames[i], value);
                }
                p += typeSize(type);
            }
            classId = info.superId;
        }
        return values;
    }

    /**
     * Decodes a String-shaped object whose value field points to a primitive array; returns null
     * for a null or non-id reference, a missing value field, or an array absent from the dump.
     */
    private String readString(Object ref) {
        if (!(ref instanceof Long) || (Long) ref == 0L) {
            return null;
        }
        Map<String, Object> fields = fieldValues((Long) ref);
        Object value = fields.get("value");
        if (!(value instanceof Long)) {
            return null;
        }
        Integer pos = primitiveArrays.get(value);
        if (pos == null) {
            return null;
        }
        // Array record: id, serial, 4-byte count, 1-byte type, then elements at idSize + 9.
        int p = pos + idSize + 4;
        int count = buf.getInt(p);
        int type = buf.get(p + 4);
        p += 5;
        // Type 5 elements are read as 2-byte chars; otherwise they are bytes decoded by the coder
        // field: 1 means UTF-16LE, so 6 bytes give 3 characters, and anything else, including no
        // coder, means ISO-8859-1, one character per byte.
        if (type == 5) {
            char[] chars = new char[count];
            for (int i = 0; i < count; i++) {
                chars[i] = buf.getChar(p + i * 2);
            }
            return new String(chars);
        }
        byte[] bytes = new byte[count];
        for (int i = 0; i < count; i++) {
            bytes[i] = buf.get(p + i);
        }
        Object coder = fields.get("coder");
        if (coder instanceof Integer && (Integer) coder == 1) {
            return new String(bytes, StandardCharsets.UTF_16LE);
        }
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    /**
     * Class objects report java.lang.Class, instances their class's name, object arrays the name
     * recorded for the class id in their record, primitive arrays the fixed text primitive[], and
     * unknown ids null.
     */
    private String classNameOfObject(long id) {
        if (classes.containsKey(id)) {
            return "java.lang.Class";
        }
        Integer pos = instances.get(id);
        if (pos != null) {
            return classNames.get(readIdAt(pos + idSize + 4));
        }
        pos = objectArrays.get(id);
        if (pos != null) {
            // In an object array record the class id follows id, serial and count, hence idSize +
            // 8.
            return classNames.get(readIdAt(pos + idSize + 8));
        }
        return primitiveArrays.containsKey(id) ? "primitive[]" : null;
    }

    /**
     * True when the class or any super class is named java.lang.ref.Reference; an unknown class
     * ends the walk with false.
     */
    private boolean isReferenceSubclass(long classId) {
        while (classId != 0) {
            if (REFERENCE_CLASS.equals(classNames.get(classId))) {
                return true;
            }
            ClassInfo info = classes.get(classId);
            classId = info == null ? 0 : info.superId;
        }
        return false;
    }

    /** Strong references out of an object, each as {target id, label}. */
    private List<Object[]> references(long id) {
        List<Object[]> out = new ArrayList<>();
        // The class map is checked first, so a class id yields only its non-null statics, labelled
        // with the class name.
        ClassInfo cls = classes.get(id);
        if (cls != null) {
            String name = classNames.get(id);
            for (int i = 0; i < cls.staticRefs.length; i++) {
                out.add(new Object[]{cls.staticRefs[i], "static " + name + "." + cls.staticNames[i]});
            }
            return out;
        }
        Integer pos = instances.get(id);
        if (pos != null) {
            long classId = readIdAt(pos + idSize + 4);
            String name = classNames.get(classId);
            // For Reference subclasses the referent is skipped, so objects held only weakly,
            // softly or phantom count as unreachable here.
            boolean reference = isReferenceSubclass(classId);
            for (Map.Entry<String, Object> f : fieldValues(id).entrySet()) {
                if (reference && "referent".equals(f.getKey())) {
                    continue;
                }
                // fieldValues also returns primitives, so the declared type decides which values
                // are ids; zero ids are null and dropped.
                if (isObjectField(classId, f.getKey()) && (Long) f.getValue() != 0L) {
                    out.add(new Object[]{f.getValue(), name + "." + f.getKey()});
                }
            }
            return out;
        }
        pos = objectArrays.get(id);
        if (pos != null) {
            int count = buf.getInt(pos + idSize + 4);
            String name = classNames.get(readIdAt(pos + idSize + 8));
            // Elements start after id, serial, count and element class id.
            int p = pos + idSize * 2 + 8;
            for (int i = 0; i < count; i++) {
                long ref = readIdAt(p + i * idSize);
                if (ref != 0) {
                    out.add(new Object[]{ref, name + "[" + i + "]"});
                }
            }
        }
        return out;
    }

    /**
     * Resolves the name in the same subclass-first order as fieldValues, so a shadowing field's
     * type is the one checked.
     */
    private boolean isObjectField(long classId, String field) {
        while (classId != 0) {
            ClassInfo info = classes.get(classId);
            if (info == null) {
                return false;
            }
            for (int i = 0; i < info.fieldNames.length; i++) {
                if (field.equals(info.fieldNames[i])) {
                    return info.fieldTypes[i] == T_OBJECT;
                }
            }
            classId = info.superId;
        }
        return false;
    }

    private Collection<Long> rootSet() {
        Set<Long> all = new HashSet<>(roots.keySet());
        // Loaded classes hold their static fields for as long as the class lives.
        all.addAll(classes.keySet());
        return all;
    }

    /**
     * Returns null for ids that are roots only because they are classes, so such paths begin with
     * the static field label.
     */
    private String describeRoot(long id) {
        String kind = roots.get(id);
        if (kind == null) {
            return null;
        }
        if ("<Java Local>".equals(kind)) {
            // A frame root with no recorded serial, or a serial with no thread record, falls back
            // to the plain java.lang.Thread name.
            Long thread = threadBySerial.get(frameRootThread.get(id));
            String threadClass = thread == null ? "java.lang.Thread" : classNameOfObject(thread);
            return threadClass + ".<Java Local>";
        }
        return "GC ROOT " + kind;
    }

    /** Breadth-first from every root, so the first path found is a shortest one. */
    private String shortestPath(long target) {
        // parent marks visited ids, with 0 as the sentinel for a root; label keeps the field or
        // element text by which each id was first reached.
        Map<Long, Long> parent = new HashMap<>();
        Map<Long, String> label = new HashMap<>();
        ArrayDeque<Long> queue = new ArrayDeque<>();
        for (long root : rootSet()) {
            parent.put(root, 0L);
            queue.add(root);
        }
        while (!queue.isEmpty()) {
            long id = queue.poll();
            // Example: static a of class X holds A, whose field b holds target T; walking back
            // gives static X.a -> A.b -> T, with T's class name last. A target that is itself a
            // root gives just the root description and its class name.
            if (id == target) {
                List<String> steps = new ArrayList<>();
                long cur = id;
                while (parent.get(cur) != 0L) {
                    steps.add(0, label.get(cur));
                    cur = parent.get(cur);
                }
                String root = describeRoot(cur);
                if (root != null) {
                    steps.add(0, root);
                }
                steps.add(classNameOfObject(target));
                StringBuilder sb = new StringBuilder();
                for (String step : steps) {
                    if (sb.length() > 0) {
                        sb.append(" -> ");
                    }
                    sb.append(step);
                }
                return sb.toString();
            }
            for (Object[] ref : references(id)) {
                long next = (Long) ref[0];
                if (!parent.containsKey(next)) {
                    parent.put(next, id);
                    label.put(next, (String) ref[1]);
                    queue.add(next);
                }
            }
        }
        // Null when no root reaches the target through strong references.
        return null;
    }

    /** Bytes of everything reachable from target that nothing else keeps reachable. */
    private long retainedSize(long target) {
        // The first set blocks the target, so it holds what stays reachable without passing
        // through it; the second starts at the target and blocks nothing, since no followed
        // reference is 0. Example: target T of 24 bytes holds A of 16, which holds B of 8, and a
        // root also holds B: retained is 24 + 16 = 40.
        Set<Long> withoutTarget = reachable(rootSet(), target);
        Set<Long> fromTarget = reachable(java.util.Collections.singleton(target), 0L);
        long size = 0;
        for (long id : fromTarget) {
            if (!withoutTarget.contains(id)) {
                size += shallowSize(id);
            }
        }
        return size;
    }

    /**
     * Breadth-first closure over references; the blocked id is never entered or expanded, so every
     * path through it is cut.
     */
    private Set<Long> reachable(Collection<Long> start, long blocked) {
        Set<Long> seen = new HashSet<>();
        ArrayDeque<Long> queue = new ArrayDeque<>();
        for (long id : start) {
            if (id != blocked && seen.add(id)) {
                queue.add(id);
            }
        }
        while (!queue.isEmpty()) {
            for (Object[] ref : references(queue.poll())) {
                long next = (Long) ref[0];
                if (next != blocked && seen.add(next)) {
                    queue.add(next);
                }
            }
        }
        return seen;
    }

    /**
     * Sizes come from the dump records only, without object headers: an instance counts its field
     * bytes, an object array count × idSize, a primitive array count × element size, so 10
     * four-byte elements count 40; class objects and unknown ids count 0.
     */
    private long shallowSize(long id) {
        Integer pos = instances.get(id);
        if (pos != null) {
            // The 4-byte field length follows id, serial and class id, at 2 × idSize + 4.
            return buf.getInt(pos + idSize * 2 + 4);
        }
        pos = objectArrays.get(id);
        if (pos != null) {
            return (long) buf.getInt(pos + idSize + 4) * idSize;
        }
        pos = primitiveArrays.get(id);
        if (pos != null) {
            return (long) buf.getInt(pos + idSize + 4) * typeSize(buf.get(pos + idSize + 8));
        }
        return 0;
    }
}
