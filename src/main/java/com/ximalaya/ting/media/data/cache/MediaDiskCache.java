/*
 * Keeps byte ranges of one media URL on disk, one file per contiguous part named by its database
 * row id, with media and media_part records tracking each part's start and end. open keys the
 * media by its URL without the query string, loads its record, and reconciles part files with part
 * records so that only matching pairs stay in parts. prepareRead and read serve bytes from the
 * part that contains an offset, while write extends a part, starts a new one, or merges into a
 * following part when the two meet. After each write, other media are evicted least-recently-used
 * first while the whole cache exceeds its size cap. readPart/readFile and writePart/writeFile keep
 * the open part and its file between calls until close saves the records and releases them; open
 * must come first because every path uses database.
 */
package com.ximalaya.ting.media.data.cache;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Log;

import com.ximalaya.ting.media.data.CacheConfig;
import com.ximalaya.ting.media.data.db.MediaDatabaseHelper;
import com.ximalaya.ting.media.data.db.MediaPartRecord;
import com.ximalaya.ting.media.data.db.MediaRecord;
import com.ximalaya.ting.media.data.util.FileUtils;
import com.ximalaya.ting.media.data.util.NetUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 磁盘缓存管理器
 */
public class MediaDiskCache {
    /**
     * -1 means unknown. It is set from the stored record on open, copied into a record created by
     * write, and compared with a part's end to detect the end of the media.
     */
    public long contentLength = -1;
    private final static String TAG = MediaDiskCache.class.getName();
    private File cacheDir;
    private MediaDatabaseHelper database;
    private final CacheConfig config;

    private long totalBytes;

    /**
     * 以下3个变量是关联的
     */
    private MediaRecord mediaRecord;
    private String mediaKey;
    private List<MediaPartRecord> parts;

    /**
     * 以下4个变量是关联的，分别为当前读、写的片段及其文件
     */
    private MediaPartRecord readPart;
    private java.io.RandomAccessFile readFile;
    private MediaPartRecord writePart;
    private java.io.RandomAccessFile writeFile;


    public MediaDiskCache(CacheConfig config) {
        this.config = config;

    }

    public final synchronized void open(String url) {
        if (database != null) {
            throw new RuntimeException("DiskCacheManager has already been opened");
        }

        // Dropping the query lets the same resource requested with different query strings share
        // one cache entry.
        mediaKey = NetUtils.stripQuery(url);
        database = new MediaDatabaseHelper(config);
        database.ensureDatabase();
        // Measures the whole cache root across all media, not just this URL, because eviction
        // compares it with the global cap.
        totalBytes = sizeOf(config.getCacheDir());
        mediaRecord = database.findMediaByUrl(mediaKey);
        if (mediaRecord != null) {
            contentLength = mediaRecord.size;
            // 更新最近使用的时间
            mediaRecord.lastUseTime = System.currentTimeMillis();
            database.updateMedia(mediaRecord);
            // 清理无效的数据
            restoreParts(mediaRecord);
        } else {
            contentLength = -1;
        }
    }

    /**
     * 清理无效的数据
     *
     * @param mediaRecord 媒体记录
     */
    private void restoreParts(MediaRecord mediaRecord) {
        cacheDir = new File(config.getCacheDir(), mediaRecord.cacheDir);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        final File[] files = cacheDir.listFiles();
        // listFiles returns null when the path is not a readable directory, so no part files can
        // be trusted.
        if (files == null) {
            // 没有有效的缓存文件，删除该媒体的全部片段记录
            database.database.delete("media_part", "media_id=?", new String[]{String.valueOf(mediaRecord.id)});
            return;
        }

        final List<MediaPartRecord> partRecords = MediaPartRecord.listFromCursor(database.database.query("media_part", null,
                "media_id=?", new String[]{String.valueOf(mediaRecord.id)}, null, null, null));
        if (partRecords == null || partRecords.size() == 0) {
            // 没有用得上的缓存，缓存目录下的文件全部删除
            for (File file : files) {
                file.delete();
            }
            return;
        }

        // 最终会在数据库中用得上的MediaPartRecord集合
        parts = new ArrayList<>();
        for (final File file : files) {
            final MediaPartRecord part = findPartByName(partRecords, file.getName());
            // A file is kept only if its name is a part id of this media and its length equals end
            // - start, e.g. a part 0..4096 needs a 4096-byte file.
            if (part == null || file.length() != (part.end - part.start)) {
                // 文件没有对应的数据库记录，或者长度异常，不可用文件
                file.delete();
            } else {
                parts.add(part);
            }
        }

        // 删除没有用到的数据库记录
        partRecords.removeAll(parts);
        for (final MediaPartRecord part : partRecords) {
            database.deleteMediaPart(part.id);
        }
    }

    /**
     * Recurses through directories; a path whose listFiles is null, such as a plain file, counts
     * as its own length.
     */
    private static long sizeOf(File file) {
        final File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    /**
     * Matches a file name against the decimal form of each record id, which is how part files are
     * named.
     */
    private static MediaPartRecord findPartByName(List<MediaPartRecord> records, String name) {
        for (final MediaPartRecord record : records) {
            if (TextUtils.equals(String.valueOf(record.id), name)) {
                return record;
            }
        }
        return null;
    }

    /**
     * 准备开始从指定偏移上读
     *
     * @param offset 开始读的偏移
     * @return 最大可读字节数，为 0 表示不能从指定偏移读
     */
    public final long prepareRead(long offset) {
        // parts stays null until open restores parts or write creates the first one.
        if (parts == null) {
            return 0; // 一段能读的都没有，返回 0
        }

        // 先关闭原来读的部分
        if (readPart != null) {
            // The part record is saved before its file is released, so switching parts keeps the
            // database in step.
            database.updateMediaPart(readPart);
            FileUtils.closeQuietly(readFile);
            readPart = null;
            readFile = null;
        }
        for (final MediaPartRecord part : parts) {
            if (part.containsOffset(offset)) {
                // 开始读取一个新的片段
                final File file = new File(cacheDir, String.valueOf(part.id));
                final long size = part.end - part.start;
                if (!file.exists() || file.length() != size) {
                    // 文件不存在或长度错误，需要删除无效记录
                    parts.remove(part);
                    database.deleteMediaPart(part.id);
                    return 0;
                } else {
                    readPart = part;
                    try {
                        readFile = new java.io.RandomAccessFile(file, "rw");
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return 0;
                    }

                    // Bytes left in the part from offset, e.g. part 1000..5000 read from 1500
                    // gives 5000 - 1000 - (1500 - 1000) = 3500.
                    return Math.max(0, size - (offset - readPart.start));
                }
            }
        }

        return 0;
    }

    /**
     * 读取
     *
     * @param data        读到的内容
     * @param cursor      开始读的偏移
     * @return 读取出的字节数
     */
    public final int read(byte[] data, long cursor) {
        // 检查当前读的片段
        if (readPart != null) {
            // Leaving the current part closes it, and the search below picks the part that holds
            // the new cursor.
            if (!readPart.containsOffset(cursor)) {
                database.updateMediaPart(readPart);
                FileUtils.closeQuietly(readFile);
                readPart = null;
                readFile = null;
            } else {
                // 还是在之前的段里，继续读
                return FileUtils.readAt(readFile, data, cursor - readPart.start);
            }
        }
        // 开始读一个新的片段
        if (parts != null) {
            // The first part containing the cursor wins; parts are not sorted, so order depends on
            // restore and insertion.
            for (final MediaPartRecord part : parts) {
                if (part.containsOffset(cursor)) {
                    readPart = part;
                    break;
                }
            }
        }

        if (readPart == null) {
            return 0; // 没有能读的了
        } else {
            final File file = new File(cacheDir, String.valueOf(readPart.id));
            final long size = readPart.end - readPart.start;
            if (!file.exists() || file.length() != size) {
                // 文件不存在或长度错误，需要删除无效记录
                parts.remove(readPart);
                database.deleteMediaPart(readPart.id);
                readPart = null;
                return 0;
            } else {
                try {
                    readFile = new java.io.RandomAccessFile(file, "rw");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return 0;
                }
                // The read position inside the file is the cursor minus the part's start offset.
                return FileUtils.readAt(readFile, data, cursor - readPart.start);
            }
        }
    }

    public final void write(byte[] data, long offset, int size) {
        // 存储未初始化，先创建媒体记录
        try {
            // The media record is created lazily on the first write; its directory name is the MD5
            // hex of the key, and the insert's row id becomes mediaRecord.id.
            if (mediaRecord == null) {
                mediaRecord = new MediaRecord();
                mediaRecord.size = contentLength;
                mediaRecord.url = mediaKey;
                mediaRecord.cacheDir = NetUtils.md5Hex(mediaKey.getBytes());

                mediaRecord.lastUseTime = mediaRecord.createTime = System.currentTimeMillis();
                ContentValues values = MediaRecord.toContentValues(mediaRecord);
                mediaRecord.id = database.database.insert("media", null, values);

                cacheDir = new File(config.getCacheDir(), mediaRecord.cacheDir);
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
            }

            // 检查当前正在写的片段
            if (writePart != null) {
                // A write that continues exactly at the current part's end goes straight to the
                // open file at the part's current length.
                if (offset == writePart.end) {
                    // 接在上一段写
                    writeToPart(writePart, writeFile, data, offset - writePart.start, size);
                    return;
                } else {
                    // 不能连续写，只能结束当前的片段写了
                    database.updateMediaPart(writePart);
                    FileUtils.closeQuietly(writeFile);
                    writePart = null;
                    writeFile = null;
                }
            }

            if (parts != null) {
                for (final MediaPartRecord part : parts) {
                    // offset equal to an existing part's end appends to that part; offset inside a
                    // part is rejected as already cached. The first matching part in list order
                    // decides.
                    if (offset == part.end) {
                        // 放到末尾，合并缓存
                        writePart = part;
                        break;
                    } else if (offset >= part.start && offset < part.end) {
                        // 偏移落在已有片段内，数据多余
                        Log.e(TAG, "write error, redundant data");
                        return;
                    }
                }
            }
            if (writePart == null) {
                // 创建新段
                writePart = new MediaPartRecord();
                writePart.mediaId = mediaRecord.id;
                writePart.start = offset;
                // The record is inserted empty so the database id exists and can name the part's
                // file.
                writePart.end = offset; // 这里不管有没有数据，都要写入数据库占位
                if (parts == null) {
                    parts = new ArrayList<>();
                }
                parts.add(writePart);

                writePart.lastUseTime = writePart.createTime = System.currentTimeMillis();
                ContentValues values = MediaPartRecord.toContentValues(writePart);
                writePart.id = database.database.insert("media_part", null, values);
            }

            // 放到末尾的数据，或中间的空白区
            File file = new File(cacheDir, String.valueOf(writePart.id));
            if (!file.exists()) {
                file.createNewFile();
            }

            // Reopens the part file for each resumed or new part; writeFile then serves later
            // contiguous writes.
            writeFile = new java.io.RandomAccessFile(file, "rw");
            writeToPart(writePart, writeFile, data, offset - writePart.start, size);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void writeToPart(MediaPartRecord part, java.io.RandomAccessFile file, byte[] data,
                             long start, int length) throws IOException {
        // 实际写入的字节数，与后一片段合并时可能小于 length
        int realWriteSize = writeWithMerge(part, file, data, start, length);
        // A part whose end reaches contentLength holds the last byte of the media, so its file is
        // closed at once.
        if (part.end == contentLength) {
            // 文件末尾，关闭文件
            FileUtils.closeQuietly(file);
        }

        // totalBytes starts from the size already on disk when opened. It adds bytes written
        // through this object, minus files evicted.
        totalBytes += realWriteSize;
        // The current part is passed so eviction never deletes the media being written.
        evictOldEntries(part);
    }

    /**
     * 写入数据，若写到的位置与后面某个片段相接，则把该片段合并进当前片段
     *
     * @param part 当前写的片段
     * @param file 片段文件
     * @param data 数据
     * @param offset 片段内的偏移
     * @param length 长度
     * @return 实际写入的字节数
     */
    private int writeWithMerge(MediaPartRecord part, java.io.RandomAccessFile file, byte[] data,
                               long offset, int length) {
        // Absolute end offset after this write; parts that start beyond it cannot overlap and are
        // skipped.
        final long end = part.end + length;
        // 检查紧随的数据段状态
        for (final MediaPartRecord record : parts) {
            if (record.start > end) {
                continue;
            }

            // A part starting at or before the new end and reaching past it is merged. Example:
            // part 0..100 gets 50 bytes, so end is 150; part 120..300 gives newSize = 50 - (150 -
            // 120) = 20, its 180 bytes are appended, and part.end becomes 100 + 20 + 180 = 300.
            if (end < record.end) {
                // 包含或取交集
                final File recordFile = new File(cacheDir, String.valueOf(record.id));
                if (recordFile.exists()) {
                    // 写入数据
                    int newSize = length - (int) (end - record.start);
                    FileUtils.writeAt(file, data, offset, newSize);
                    // 合并
                    FileUtils.appendFile(file, recordFile);

                    // 更新部分信息，因为文件已经变了，必须更新数据库
                    part.end = part.end + newSize + recordFile.length();
                    database.updateMediaPart(part);
                    // 删除已合并的片段
                    recordFile.delete();
                    parts.remove(record);
                    database.deleteMediaPart(record.id);
                    return newSize;
                } else {
                    // 不应该有这种情况，删除这条脏数据
                    parts.remove(record);
                    database.deleteMediaPart(record.id);
                    break;
                }
            }
        }

        // 没有合并项
        FileUtils.writeAt(file, data, offset, length);
        part.end += length;
        database.updateMediaPart(part);
        return length;
    }


    /**
     * 超出容量时，按最久未使用移除其他媒体的缓存
     *
     * @param oldPart 当前正在写的片段，其所属媒体不会被移除
     */
    private void evictOldEntries(MediaPartRecord oldPart) {
        // config.maxFileSize serves as the cap for the whole cache root. Eviction stops once the
        // total fits or the least recently used media is the one being written.
        while (totalBytes > config.maxFileSize) {
            final MediaRecord mediaRecord = database.findLeastRecentUsed();
            if (mediaRecord.id == oldPart.mediaId) {
                // 没有其他项占用空间了，谁也别动了
                break;
            }

            final File entryDir = new File(this.config.getCacheDir(), mediaRecord.cacheDir);
            if (entryDir.exists()) {
                final File[] files = entryDir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        // Sizes are subtracted before deletion so totalBytes stays in step with
                        // what remains on disk.
                        totalBytes -= file.length();
                        file.delete();
                    }
                }
                entryDir.delete();
            }
            database.deleteMedia(mediaRecord.id);
        }
    }

    public final synchronized void close() {
        // A null database means the cache was never opened or is already closed, so repeated close
        // calls do nothing.
        if (database == null) {
            // 已经关了
            return;
        }

        if (mediaRecord != null) {
            // Saves the media record, including the last-use time set in open, before the database
            // is closed.
            database.updateMedia(mediaRecord);
            mediaRecord = null;
        }
        if (readPart != null) {
            database.updateMediaPart(readPart);
            FileUtils.closeQuietly(readFile);
            readPart = null;
            readFile = null;
        }
        if (writePart != null) {
            database.updateMediaPart(writePart);
            FileUtils.closeQuietly(writeFile);
            writePart = null;
            writeFile = null;
        }
        database.close();
        database = null;
        // Clearing parts makes prepareRead return 0 until the next open restores parts.
        parts = null;
    }
}
