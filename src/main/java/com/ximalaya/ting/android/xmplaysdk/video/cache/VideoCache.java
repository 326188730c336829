/*
 * Stores a video's downloaded byte ranges on disk, one file per range, with each range and the
 * video itself kept as rows in VideoCacheDatabase. open looks up the video row by its query-less
 * URL and reconciles the part rows with the files in the video's directory. availableFrom and read
 * then serve bytes from the part that holds an offset, keeping one read file open through
 * currentPart. write extends an adjacent part or starts a new one, joins a following part when the
 * new bytes reach it, and evicts the oldest videos while the total exceeds the configured
 * cacheSize. close saves the open records and drops the part list.
 */
package com.ximalaya.ting.android.xmplaysdk.video.cache;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Log;

import com.ximalaya.ting.android.xmplaysdk.video.ProxyManager;
import com.ximalaya.ting.android.xmplaysdk.video.cache2.VideoCacheDatabase;
import com.ximalaya.ting.android.xmplaysdk.video.cache2.VideoCacheRecord;
import com.ximalaya.ting.android.xmplaysdk.video.cache2.VideoPartRecord;
import com.ximalaya.ting.android.xmplaysdk.video.util.IoUtils;
import com.ximalaya.ting.android.xmplaysdk.video.util.VideoUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VideoCache
{
    private static final String TAG = VideoCache.class.getName();

    private String url;
    private File cacheDir;
    private RandomAccessFile readFile;
    private RandomAccessFile writeFile;

    private VideoCacheRecord videoInfo;
    /**
     * Part rows whose files passed the length check in open or were created by write; null before
     * either happens.
     */
    private List<VideoPartRecord> parts;

    // 当前读取到的缓存文件
    private VideoPartRecord currentPart;
    // 当前正在缓存的文件
    private VideoPartRecord writingPart;

    /**
     * Length of the whole video: taken from the video row in open, stored into a new row on the
     * first write, and compared with a part's end to detect a finished part.
     */
    public long totalLength;

    // 缓存上限
    private final long maxCacheSize;
    // 缓存动态统计用
    private long cachedSize;

    {
        maxCacheSize = ProxyManager.Holder.instance.config.cacheSize;
    }

    /**
     * 根据url打开缓存
     * @param u 请求地址，处理后作为缓存key
     */
    public final synchronized void open(String u)
    {
        // Stripping the query means URLs that differ only in their query string share one cache
        // entry.
        this.url = VideoUtils.stripQuery(u);
        // The starting total counts every file under the cache root, not only this video's.
        this.cachedSize = sizeOf(ProxyManager.Holder.instance.getCacheDir());

        videoInfo = VideoCacheDatabase.InstanceHolder.getInstance().findByUrl(this.url);

        if (videoInfo != null)
        {
            this.totalLength = videoInfo.size;
            videoInfo.lastUseTime = System.currentTimeMillis();
            VideoCacheDatabase.InstanceHolder.getInstance().updateVideo(videoInfo);

            this.cacheDir = new File(ProxyManager.Holder.instance.getCacheDir(), videoInfo.cacheDir);
            if (!this.cacheDir.exists())
            {
                this.cacheDir.mkdirs();
            }

            File[] files = this.cacheDir.listFiles();

            // A null listing means the directory could not be read, so every part row for the
            // video is deleted and parts is not rebuilt here.
            if (files == null) {
                VideoCacheDatabase.InstanceHolder.getInstance().database.delete("video_part", "video_id=?",
                        new String[]{String.valueOf(videoInfo.id)});
                return;
            }

            List<VideoPartRecord> records = VideoPartRecord.fromCursorList(VideoCacheDatabase.InstanceHolder.getInstance().database.query(
                    "video_part", null, "video_id=?", new String[]{String.valueOf(videoInfo.id)}, null, null, null));

            // 如果记录为空那就根本不用找了，人家和这个video根本不相关
            if (records == null || records.size() == 0)
            {
                for (File file : files)
                {
                    file.delete();
                }
                return;
            }

            parts = new ArrayList<>();

            // 遍历磁盘记录
            for (File file : files)
            {
                // Part files are named after their row id, so a file matches the record whose id
                // string equals the file name.
                VideoPartRecord record = findPartByFileName(records, file.getName());

                // 有文件但没有数据那就把文件删掉，剩下没用的数据，待会DB直接删除
                if (record == null || file.length() != record.end - record.start)
                {
                    file.delete();
                    continue;
                }

                // 有文件也有数据那么加到正常的数据库缓存里来
                parts.add(record);
            }

            // 经过上边的关联，数据库剩下的都是记录了磁盘没有的，删除磁盘没有的
            records.removeAll(parts);

            // 数据库没用的记录删除
            for (VideoPartRecord record : records)
            {
                // Rows left in records have no file with the right length on disk, so they are
                // deleted from the database.
                VideoCacheDatabase.InstanceHolder.getInstance().deletePartById(record.id);
            }
        }
    }

    private static long sizeOf(File file)
    {
        // Sums file lengths recursively; a null file counts 0, and so does a directory whose
        // listing fails.
        if (file == null) return 0;
        if (!file.isDirectory()) return file.length();
        long size = 0;
        File[] files = file.listFiles();
        if (files != null)
        {
            for (File f : files)
            {
                size += sizeOf(f);
            }
        }
        return size;
    }

    /**
     * 根据文件名查找对应的记录
     * @param partRecords 数据库缓存记录
     * @param fileName 磁盘文件名称
     * @return 返回的记录
     */
    private static VideoPartRecord findPartByFileName(List<VideoPartRecord> partRecords, String fileName)
    {
        for (VideoPartRecord record : partRecords)
        {
            if (TextUtils.equals(String.valueOf(record.id), fileName))
            {
                return record;
            }
        }

        return null;
    }

    /**
     * 从当前偏移量开始，缓存中最多可以连续读取多少
     * @param offset 当前已读到的位置
     * @return 长度
     */
    public final long availableFrom(long offset)
    {
        // parts is null until open has found records or write has created a part, so no bytes
        // count as available before that.
        if (parts == null) return 0;

        // 首先清理上次读取的
        if (currentPart != null)
        {
            // The previous read part is saved and its file closed first, so at most one read file
            // is open at a time.
            VideoCacheDatabase.InstanceHolder.getInstance().updatePart(currentPart);
            IoUtils.closeQuietly(readFile);
            currentPart = null;
            readFile = null;
        }

        // 看看当前偏移量在不在已缓存的范围，如果是，那就算从这个偏移量到该片段的长度
        for(VideoPartRecord record : this.parts)
        {
            if (record.contains(offset))
            {
                File file = new File(this.cacheDir, String.valueOf(record.id));
                long size = record.end - record.start;
                // 磁盘上的文件没了或者文件大小和记录不对，那清掉这条记录
                if (!file.exists() || file.length() != size)
                {
                    // The method returns right after removing the record, so the for-each loop
                    // never continues over the changed list.
                    this.parts.remove(record);
                    VideoCacheDatabase.InstanceHolder.getInstance().deletePartById(record.id);
                    return 0;
                }

                // 否则记录一下这次读到的缓存
                this.currentPart = record;
                try
                {
                    // 打开当前读取的文件
                    this.readFile = new RandomAccessFile(file, "rw");
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                    return 0;
                }

                // Example: a part from 1000 to 5000 and offset 1500 give 4000 - 500 = 3500 bytes;
                // Math.max keeps the result at 0 or above.
                return Math.max(0, size - (offset - this.currentPart.start));
            }
        }

        return 0;
    }

    /**
     * Returns the count from IoUtils.readAt, or 0 when no valid part holds offset or its file
     * cannot be opened; unlike availableFrom it reuses the open read file while currentPart still
     * holds offset.
     */
    public final int read(byte[] buffer, long offset)
    {
        // 先查一次当前加载的记录，如果偏移量在里面，那就直接拿走
        if (this.currentPart != null)
        {
            if (this.currentPart.contains(offset))
            {
                // readAt takes a position inside the part file: offset 1500 in a part starting at
                // 1000 reads from byte 500.
                return IoUtils.readAt(this.readFile, buffer, offset - currentPart.start);
            }

            // 如果不在那先关掉当前的文件
            VideoCacheDatabase.InstanceHolder.getInstance().updatePart(currentPart);
            IoUtils.closeQuietly(this.readFile);
            this.currentPart = null;
            this.readFile = null;
        }

        // 到这里说明要开一个新文件，先从内存缓存池中看一下有没有，否则直接去磁盘加载一个看看
        // 遍历内存缓存记录
        if (parts != null)
        {
            for (VideoPartRecord record : parts)
            {
                // 找到能使用的上
                if (record.contains(offset))
                {
                    this.currentPart = record;
                    break;
                }
            }
        }

        // 如果找到了一条，那么就打开缓存文件
        if (currentPart != null)
        {
            File file = new File(this.cacheDir, String.valueOf(this.currentPart.id));
            long size = this.currentPart.end - this.currentPart.start;
            // 如果文件不存在或者长度和预期的缓存不一样，清空这条
            if (!file.exists() || file.length() != size)
            {
                // A missing or wrong-sized file drops the part from memory and from the database,
                // so later reads at this offset find nothing.
                parts.remove(currentPart);
                VideoCacheDatabase.InstanceHolder.getInstance().deletePartById(currentPart.id);
                currentPart = null;
                return 0;
            }

            try
            {
                this.readFile = new RandomAccessFile(file, "rw");
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
                return 0;
            }

            // 打开文件后读取相应的字节
            return IoUtils.readAt(this.readFile, buffer, offset - currentPart.start);
        }

        return 0;
    }

    /**
     * 写缓存
     * @param data 要写的缓存数据
     * @param offset 当前写到的偏移量
     * @param length 当前写入的长度
     */
    public final void write(byte[] data, long offset, int length)
    {
        try
        {
            // 第一次写缓存的时候，注册到索引里
            if (this.videoInfo == null)
            {
                // The first write for a URL without a video row creates one; totalLength is copied
                // into its size here, so its value at the first write is what gets stored.
                this.videoInfo = new VideoCacheRecord();
                videoInfo.size = totalLength;
                videoInfo.url = url;
                videoInfo.cacheDir = VideoUtils.md5(url);
                VideoCacheDatabase database = VideoCacheDatabase.InstanceHolder.getInstance();
                videoInfo.lastUseTime = videoInfo.createTime = System.currentTimeMillis();
                ContentValues values = VideoCacheRecord.toContentValues(videoInfo);
                // The new row id stays on videoInfo and becomes the videoId of every part created
                // later.
                videoInfo.id = database.database.insert("video", null, values);
                cacheDir = new File(ProxyManager.Holder.instance.getCacheDir(), videoInfo.cacheDir);
                if (!cacheDir.exists())
                {
                    cacheDir.mkdirs();
                }
            }

            if (writingPart != null)
            {
                // 如果这次写的字节刚好是正在写的数据部分向后的偏移，那就写入该部分
                if (offset == writingPart.end)
                {
                    writeToPart(writingPart, writeFile, data, offset - writingPart.start, length);
                    return;
                }

                // 如果不是那说明不是对正在写的部分进行写入，关闭这部分
                VideoCacheDatabase.InstanceHolder.getInstance().updatePart(writingPart);
                IoUtils.closeQuietly(writeFile);
                writingPart = null;
                writeFile = null;
            }

            if (this.parts != null)
            {
                for (VideoPartRecord record : this.parts)
                {
                    // 看看现在写的和现在的某个部分刚好连上，那么应该找到那部分继续写
                    if (offset == record.end)
                    {
                        writingPart = record;
                        break;
                    }

                    // 如果现在写的在这部分中间，那么就是重复的了
                    if (offset >= record.start && offset < record.end)
                    {
                        Log.e (TAG, "write error, redundant data");
                        return;
                    }
                }
            }

            if (writingPart == null) {
                // A new part starts empty at offset, with start equal to end; its row is inserted
                // first because the row id names its file.
                writingPart = new VideoPartRecord();
                writingPart.videoId = videoInfo.id;
                writingPart.start = offset;
                writingPart.end = offset;
                if (parts == null)
                    parts = new ArrayList<>();
                parts.add(writingPart);
                VideoCacheDatabase database = VideoCacheDatabase.InstanceHolder.getInstance();
                writingPart.lastUseTime = writingPart.createTime = System.currentTimeMillis();
                ContentValues values = VideoPartRecord.toContentValues(writingPart);
                writingPart.id = database.database.insert("video_part", null, values);
            }

            File file = new File(this.cacheDir, String.valueOf(writingPart.id));
            if (!file.exists())
            {
                file.createNewFile();
            }

            // A part chosen by the search or newly created reopens its file here; for a new part
            // offset minus start is 0.
            writeFile = new RandomAccessFile(file, "rw");
            writeToPart(writingPart, writeFile, data, offset - writingPart.start, length);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    private void writeToPart(VideoPartRecord part, RandomAccessFile file, byte[] data, long offset, int length) throws IOException
    {
        // wroteLength is less than length when writeMerging joins a following part.
        int wroteLength = writeMerging(part, file, data, offset, length);
        // 如果写满了
        if (part.end == totalLength)
        {
            IoUtils.closeQuietly(file);
        }

        // cachedSize starts from the bytes on disk under the cache root when open is called, then
        // counts bytes written through this instance, minus file lengths removed by eviction.
        this.cachedSize += wroteLength;
        // Eviction runs after every write, comparing the running cachedSize with maxCacheSize.
        evictOldEntries(part);
    }

    /**
     * 写入数据，并尝试向向后合并
     * @param part 对应的记录数据
     * @param f 文件流对象
     * @param data 写入的数据
     * @param offset 写入偏移
     * @param length 长度
     */
    private int writeMerging(VideoPartRecord part, RandomAccessFile f, byte[] data, long offset, int length)
    {
        // 向后合并需要把当前写的部分的结尾位置计算在内，这里假设全部写入
        long totalEnd = part.end + length;

        // 遍历所有缓存记录，对比一次，如果
        // 1. 相交
        // 2. 现在写入的记录结尾处在磁盘里是有的
        Iterator<VideoPartRecord> iterator = parts.iterator();
        // A record is joined when totalEnd falls in [start, end): totalEnd equal to start means
        // the new bytes end exactly where it begins, while any record ending at or before
        // totalEnd, including part itself, is skipped.
        while (iterator.hasNext())
        {
            VideoPartRecord record = iterator.next();

            if (totalEnd < record.start || totalEnd >= record.end)
            {
                continue;
            }

            // 如果相交了，获取另外部分的磁盘文件
            File f2 = new File(this.cacheDir, String.valueOf(record.id));
            // 如果另外部分的文件不存在那合不了，直接停了
            if (!f2.exists())
            {
                // A missing file drops the record and ends the search, so the whole buffer is then
                // written as ordinary data below.
                iterator.remove();
                VideoCacheDatabase.InstanceHolder.getInstance().deletePartById(record.id);
                break;
            }

            // 否则覆盖部分写入实际大小
            int wroteLength = length - ((int) (totalEnd - record.start));
            // 覆盖部分的写入
            IoUtils.writeAt(f, data, offset, wroteLength);
            // 另一个部分文件直接拼接进来
            IoUtils.appendFile(f, f2);

            // 更新新的记录长度
            part.end += wroteLength + f2.length();
            VideoCacheDatabase.InstanceHolder.getInstance().updatePart(part);

            // 删除相交部分的磁盘和数据库记录
            f2.delete();
            parts.remove(record);
            VideoCacheDatabase.InstanceHolder.getInstance().deletePartById(record.id);
            // Only the new bytes are returned: the joined file's bytes were already counted and
            // its file is deleted, so the cache total grows by wroteLength alone.
            return wroteLength;
        }

        // 直接写入部分数据到文件
        IoUtils.writeAt(f, data, offset, length);
        // 最后更新数据库记录，加上写入部分的长度
        part.end += length;
        VideoCacheDatabase.InstanceHolder.getInstance().updatePart(part);
        return length;
    }

    /**
     * 删除最老的视频缓存，直到缓存总量不超过上限
     * @param part 当前写入的部分
     */
    private void evictOldEntries(VideoPartRecord part)
    {
        // 筛选最老的文件
        while (cachedSize > maxCacheSize)
        {
            // The database chooses the video row; when it is the video being written, eviction
            // stops even though the total is still over the limit.
            VideoCacheRecord record = VideoCacheDatabase.InstanceHolder.getInstance().findOldest();
            // 如果没有可删除的了，直接结束
            if (record.id == part.videoId) return;

            File dir = new File(ProxyManager.Holder.instance.getCacheDir(), record.cacheDir);

            if (dir.exists())
            {
                File[] files = dir.listFiles();

                // 删除所有缓存的文件，包括分段文件夹下的所有磁盘文件
                if (files != null) {
                    for (File f : files) {
                        // Only files found in the directory reduce cachedSize; a video whose
                        // directory is missing loses just its row, and the loop asks for the next
                        // one.
                        cachedSize -= f.length();
                        f.delete();
                    }
                }

                dir.delete();
            }

            // 删除数据库中的视频信息
            VideoCacheDatabase.InstanceHolder.getInstance().deleteVideoById(record.id);
        }
    }

    /**
     * Saves the video row and any open read and write parts, closes their files and clears parts,
     * so read and availableFrom return 0 until open runs again.
     */
    public final synchronized void close()
    {
        if (videoInfo != null)
        {
            VideoCacheDatabase.InstanceHolder.getInstance().updateVideo(videoInfo);
            videoInfo = null;
        }
        if (currentPart != null)
        {
            VideoCacheDatabase.InstanceHolder.getInstance().updatePart(currentPart);
            IoUtils.closeQuietly(readFile);
            currentPart = null;
            readFile = null;
        }
        if (writingPart != null)
        {
            VideoCacheDatabase.InstanceHolder.getInstance().updatePart(writingPart);
            IoUtils.closeQuietly(writeFile);
            writingPart = null;
            writeFile = null;
        }
        parts = null;
    }
}
