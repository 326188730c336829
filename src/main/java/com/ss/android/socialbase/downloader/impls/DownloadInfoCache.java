/*
 * Keeps download records, per-download chunk lists and per-download block maps in memory, each in
 * its own SparseArray keyed by the download id. The mark and set methods fetch a record through
 * getInfo and change that shared object in place, returning it, or null when the id is unknown.
 * The URL queries scan every record and filter by status code. Record access locks on the infos
 * array, addChunk and removeChunks lock on this instance, and block-map access takes no lock. Each
 * method body is bracketed by paired AppMethodBeat.i and AppMethodBeat.o calls with the same
 * number on every return path.
 */
package com.ss.android.socialbase.downloader.impls;

import android.text.TextUtils;
import android.util.SparseArray;

import com.ss.android.socialbase.downloader.block.DownloadBlock;
import com.ss.android.socialbase.downloader.downloader.DownloadCache;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadTaskInfo;
import com.ss.android.socialbase.downloader.status.DownloadStatus;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class DownloadInfoCache implements DownloadCache {
   /**
    * Records by download id; every read and write of this array in this class holds the array's
    * own monitor.
    */
   public final SparseArray<DownloadInfo> infos;
   /**
    * Chunk lists by id; addChunk and removeChunks hold this instance's monitor, which is a
    * different lock from the one guarding infos.
    */
   final SparseArray<List<DownloadTaskInfo>> chunks;
   /**
    * One map from Long key to block per id; putBlockMap replaces a whole map rather than merging
    * into it.
    */
   private final SparseArray<Map<Long, DownloadBlock>> blockMaps;

   public DownloadInfoCache() {
      AppMethodBeat.i(26907);
      this.infos = new SparseArray();
      this.chunks = new SparseArray();
      this.blockMaps = new SparseArray();
      AppMethodBeat.o(26907);
   }

   @Override
   public final boolean isSupported() {
      return false;
   }

   @Override
   public final boolean isChunked() {
      return false;
   }

   @Override
   public final void onChunkProgress(int id, int chunkIndex, int subChunkIndex, int offset) {
   }

   @Override
   public final void onChunksChanged(int id, List<DownloadTaskInfo> chunkList) {
   }

   @Override
   public final void onChunkAdded(DownloadTaskInfo chunk) {
   }

   @Override
   public final DownloadInfo markPaused(int id) {
      AppMethodBeat.i(26908);
      DownloadInfo info = this.getInfo(id);
      if(info != null) {
         info.setStatus(2);
      }

      AppMethodBeat.o(26908);
      return info;
   }

   @Override
   public final DownloadInfo getInfo(int id) {
      AppMethodBeat.i(26909);
      synchronized(this.infos) {
         DownloadInfo info;
         try {
            // Any exception raised by the lookup is printed and turned into a null result rather
            // than passed to the caller.
            info = this.infos.get(id);
         } catch (Exception e) {
            e.printStackTrace();
            info = null;
         }

         AppMethodBeat.o(26909);
         return info;
      }
   }

   @Override
   public final List<DownloadInfo> getInfosByName(String name) {
      AppMethodBeat.i(26910);
      ArrayList result = new ArrayList();
      synchronized(this.infos) {
         try {
            int size = this.infos.size();

            for(int i = 0; i < size; ++i) {
               DownloadInfo info = this.infos.valueAt(i);
               // A null name matches nothing and yields an empty list; name.equals is called on
               // the argument, so a record with a null name is simply skipped.
               if(name != null && name.equals(info.name)) {
                  result.add(info);
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

         AppMethodBeat.o(26910);
         return result;
      }
   }

   @Override
   public final List<DownloadInfo> getInfosByUrl(String url) {
      AppMethodBeat.i(26911);
      // An empty URL or an empty cache returns null, while a non-empty cache with no match returns
      // an empty list, so callers must handle both.
      if(TextUtils.isEmpty(url)) {
         AppMethodBeat.o(26911);
         return null;
      } else {
         synchronized(this.infos) {
            if(this.infos.size() == 0) {
               AppMethodBeat.o(26911);
               return null;
            } else {
               ArrayList result = new ArrayList();

               for(int i = 0; i < this.infos.size(); ++i) {
                  int key = this.infos.keyAt(i);
                  DownloadInfo info = this.infos.get(key);
                  // Only records whose status DownloadStatus.isDownloading accepts are kept;
                  // finished or failed entries for the same URL are left out.
                  if(info != null && !TextUtils.isEmpty(info.url) && info.url.equals(url) && DownloadStatus.isDownloading(info.getStatus())) {
                     result.add(info);
                  }
               }

               AppMethodBeat.o(26911);
               return result;
            }
         }
      }
   }

   @Override
   public final List<DownloadInfo> getDownloadedInfosByUrl(String url) {
      AppMethodBeat.i(26912);
      if(TextUtils.isEmpty(url)) {
         AppMethodBeat.o(26912);
         return null;
      } else {
         synchronized(this.infos) {
            if(this.infos.size() == 0) {
               AppMethodBeat.o(26912);
               return null;
            } else {
               ArrayList result = new ArrayList();

               for(int i = 0; i < this.infos.size(); ++i) {
                  int key = this.infos.keyAt(i);
                  DownloadInfo info = this.infos.get(key);
                  // -3 is the status markDownloaded writes, so only completed records for this URL
                  // are returned.
                  if(info != null && !TextUtils.isEmpty(info.url) && info.url.equals(url) && info.getStatus() == -3) {
                     result.add(info);
                  }
               }

               AppMethodBeat.o(26912);
               return result;
            }
         }
      }
   }

   @Override
   public final List<DownloadInfo> getFailedInfosByUrl(String url) {
      AppMethodBeat.i(26913);
      if(TextUtils.isEmpty(url)) {
         AppMethodBeat.o(26913);
         return null;
      } else {
         synchronized(this.infos) {
            if(this.infos.size() == 0) {
               AppMethodBeat.o(26913);
               return null;
            } else {
               ArrayList result = new ArrayList();

               for(int i = 0; i < this.infos.size(); ++i) {
                  int key = this.infos.keyAt(i);
                  DownloadInfo info = this.infos.get(key);
                  if(info != null && !TextUtils.isEmpty(info.url) && info.url.equals(url)) {
                     int status = info.getStatus();
                     boolean failed;
                     // Counted as failed are -1 from markFailed, -2 from markCanceled, -7 from
                     // markRetryNeeded, and also -4 and -5; any other status, such as 3 or -3, is
                     // excluded.
                     if(status != -1 && status != -2 && status != -7 && status != -4 && status != -5) {
                        failed = false;
                     } else {
                        failed = true;
                     }

                     if(failed) {
                        result.add(info);
                     }
                  }
               }

               AppMethodBeat.o(26913);
               return result;
            }
         }
      }
   }

   @Override
   public final List<DownloadTaskInfo> getChunks(int id) {
      AppMethodBeat.i(26914);
      // Takes no lock and returns the stored list itself, so the updateChunkOffset methods and
      // callers change the cached chunks directly.
      List chunkList = this.chunks.get(id);
      AppMethodBeat.o(26914);
      return chunkList;
   }

   @Override
   public final synchronized void removeChunks(int id) {
      AppMethodBeat.i(26915);
      this.chunks.remove(id);
      AppMethodBeat.o(26915);
   }

   @Override
   public final synchronized void addChunk(DownloadTaskInfo chunk) {
      AppMethodBeat.i(26916);
      // The list is chosen by the chunk's own id field; chunks for the same id accumulate in
      // insertion order, and duplicates are not filtered.
      int id = chunk.id;
      List chunkList = this.chunks.get(id);
      if(chunkList == null) {
         chunkList = new ArrayList();
         this.chunks.put(id, chunkList);
      }

      chunkList.add(chunk);
      AppMethodBeat.o(26916);
   }

   @Override
   public final void updateChunkOffset(int id, int chunkIndex, long offset) {
      AppMethodBeat.i(26917);
      List chunkList = this.getChunks(id);
      if(chunkList == null) {
         AppMethodBeat.o(26917);
      } else {
         Iterator iterator = chunkList.iterator();

         while(iterator.hasNext()) {
            DownloadTaskInfo chunk = (DownloadTaskInfo)iterator.next();
            // Only the first chunk whose chunkIndex matches is updated; later chunks with the same
            // index keep their offset.
            if(chunk != null && chunk.chunkIndex == chunkIndex) {
               chunk.setCurrentOffset(offset);
               break;
            }
         }

         AppMethodBeat.o(26917);
      }
   }

   @Override
   public final void updateSubChunkOffset(int id, int subChunkIndex, int chunkIndex, long offset) {
      AppMethodBeat.i(26918);
      List chunkList = this.getChunks(id);
      if(chunkList == null) {
         AppMethodBeat.o(26918);
      } else {
         Iterator iterator = chunkList.iterator();

         while(iterator.hasNext()) {
            DownloadTaskInfo chunk = (DownloadTaskInfo)iterator.next();
            // The search ends at the first chunk with a matching index that has sub-chunks,
            // whether or not a sub-chunk matched; sub-chunks are compared by their own chunkIndex
            // against subChunkIndex.
            if(chunk != null && chunk.chunkIndex == chunkIndex && chunk.hasSubChunks()) {
               if(chunk.subChunks != null) {
                  Iterator subIterator = chunk.subChunks.iterator();

                  while(subIterator.hasNext()) {
                     DownloadTaskInfo subChunk = (DownloadTaskInfo)subIterator.next();
                     if(subChunk != null && subChunk.chunkIndex == subChunkIndex) {
                        subChunk.setCurrentOffset(offset);
                        break;
                     }
                  }
               }
               break;
            }
         }

         AppMethodBeat.o(26918);
      }
   }

   @Override
   public final DownloadInfo setInfoFlag(int id, int flag) {
      AppMethodBeat.i(26919);
      DownloadInfo info = this.getInfo(id);
      if(info != null) {
         info.flag = flag;
      }

      AppMethodBeat.o(26919);
      return info;
   }

   @Override
   public final boolean putInfo(DownloadInfo info) {
      AppMethodBeat.i(26920);
      boolean existed;
      // A null record stores nothing and still reports true.
      if(info == null) {
         existed = true;
         AppMethodBeat.o(26920);
         return existed;
      } else {
         synchronized(this.infos) {
            // True means a record with this id was already present and has now been replaced;
            // false means the id was new.
            existed = this.infos.get(info.getId()) != null;
            this.infos.put(info.getId(), info);
         }

         AppMethodBeat.o(26920);
         return existed;
      }
   }

   @Override
   public final boolean removeInfo(int id) {
      AppMethodBeat.i(26921);
      synchronized(this.infos) {
         // Reports true whether or not the id was present.
         this.infos.remove(id);
      }

      AppMethodBeat.o(26921);
      return true;
   }

   @Override
   public final boolean removeTask(int id) {
      AppMethodBeat.i(26922);
      // Drops the record, its chunk list and its block map together, each under that store's own
      // locking.
      this.removeInfo(id);
      this.removeChunks(id);
      this.removeBlockMap(id);
      AppMethodBeat.o(26922);
      return true;
   }

   @Override
   public final void clearAll() {
      AppMethodBeat.i(26923);
      synchronized(this.infos) {
         // Only records and chunk lists are emptied here; block maps stay in place until
         // removeBlockMap or removeTask.
         this.infos.clear();
         this.chunks.clear();
      }

      AppMethodBeat.o(26923);
   }

   @Override
   public final DownloadInfo setDownloadReady(int id, long totalBytes, String eTag, String mimeType) {
      AppMethodBeat.i(26924);
      DownloadInfo info = this.getInfo(id);
      if(info != null) {
         info.totalBytes = totalBytes;
         info.eTag = eTag;
         // totalBytes and eTag are always overwritten, but a MIME type is filled in only when the
         // record has none, so one learned earlier wins; the status then becomes 3.
         if(TextUtils.isEmpty(info.mimeType) && !TextUtils.isEmpty(mimeType)) {
            info.mimeType = mimeType;
         }

         info.setStatus(3);
      }

      AppMethodBeat.o(26924);
      return info;
   }

   @Override
   public final DownloadInfo markRetryDelay(int id, long curBytes) {
      AppMethodBeat.i(26925);
      DownloadInfo info = this.getInfo(id);
      if(info != null) {
         info.setCurBytes(curBytes, false);
         // The byte count is always saved, but status 4 is set only from a state outside -3, -2,
         // -4 and the downloading set; for example a record at -3 keeps -3 and only its byte count
         // changes.
         if(info.getStatus() != -3 && info.getStatus() != -2 && !DownloadStatus.isDownloading(info.getStatus()) && info.getStatus() != -4) {
            info.setStatus(4);
         }
      }

      AppMethodBeat.o(26925);
      return info;
   }

   @Override
   public final DownloadInfo markFailed(int id, long curBytes) {
      AppMethodBeat.i(26926);
      DownloadInfo info = this.getInfo(id);
      if(info != null) {
         info.setCurBytes(curBytes, false);
         info.setStatus(-1);
         // Clearing started together with status -1 means the record no longer counts as a running
         // task.
         info.started = false;
      }

      AppMethodBeat.o(26926);
      return info;
   }

   @Override
   public final DownloadInfo markStatusDone(int id) {
      AppMethodBeat.i(26927);
      DownloadInfo info = this.getInfo(id);
      if(info != null) {
         info.setStatus(5);
         info.started = false;
      }

      AppMethodBeat.o(26927);
      return info;
   }

   @Override
   public final DownloadInfo markDownloaded(int id, long curBytes) {
      AppMethodBeat.i(26928);
      DownloadInfo info = this.getInfo(id);
      if(info != null) {
         info.setCurBytes(curBytes, false);
         info.setStatus(-3);
         info.started = false;
         // A downloaded record also drops any pending retry, unlike markFailed, which leaves
         // pendingRetry untouched.
         info.pendingRetry = false;
      }

      AppMethodBeat.o(26928);
      return info;
   }

   @Override
   public final DownloadInfo markCanceled(int id, long curBytes) {
      AppMethodBeat.i(26929);
      DownloadInfo info = this.getInfo(id);
      if(info != null) {
         info.setCurBytes(curBytes, false);
         info.setStatus(-2);
      }

      AppMethodBeat.o(26929);
      return info;
   }

   @Override
   public final DownloadInfo markWaiting(int id) {
      AppMethodBeat.i(26930);
      DownloadInfo info = this.getInfo(id);
      if(info != null) {
         info.setStatus(1);
      }

      AppMethodBeat.o(26930);
      return info;
   }

   @Override
   public final DownloadInfo markRetryNeeded(int id) {
      AppMethodBeat.i(26931);
      DownloadInfo info = this.getInfo(id);
      if(info != null) {
         info.setStatus(-7);
      }

      AppMethodBeat.o(26931);
      return info;
   }

   @Override
   public final void addInfo(DownloadInfo info) {
      AppMethodBeat.i(26932);
      // The replaced-or-new result of putInfo is discarded.
      this.putInfo(info);
      AppMethodBeat.o(26932);
   }

   @Override
   public final void setChunks(int id, List<DownloadTaskInfo> chunkList) {
      AppMethodBeat.i(26933);
      if(chunkList == null) {
         AppMethodBeat.o(26933);
      } else {
         // Only the list stored under the id argument is cleared, while addChunk files each chunk
         // under its own id field, so the two must agree for the list to be truly replaced.
         this.removeChunks(id);
         Iterator iterator = chunkList.iterator();

         while(true) {
            DownloadTaskInfo chunk;
            do {
               if(!iterator.hasNext()) {
                  AppMethodBeat.o(26933);
                  return;
               }

               chunk = (DownloadTaskInfo)iterator.next();
            } while(chunk == null);

            this.addChunk(chunk);
            if(chunk.hasSubChunks()) {
               Iterator subIterator = chunk.subChunks.iterator();

               while(subIterator.hasNext()) {
                  DownloadTaskInfo subChunk = (DownloadTaskInfo)subIterator.next();
                  // Sub-chunks are flattened into the same list right after their parent; for a
                  // chunk A with two sub-chunks followed by chunk B, the stored list becomes A,
                  // A's first sub-chunk, A's second sub-chunk, B.
                  this.addChunk(subChunk);
               }
            }
         }
      }
   }

   @Override
   public final List<DownloadBlock> getBlockList(int id) {
      AppMethodBeat.i(26934);
      Map blockMap = this.blockMaps.get(id);
      // A missing or empty map both give null; otherwise the blocks are copied into a new list in
      // the map's iteration order, so changing the list leaves the map alone.
      if(blockMap != null && !blockMap.isEmpty()) {
         ArrayList blockList = new ArrayList(blockMap.values());
         AppMethodBeat.o(26934);
         return blockList;
      } else {
         AppMethodBeat.o(26934);
         return null;
      }
   }

   @Override
   public final Map<Long, DownloadBlock> getBlockMap(int id) {
      AppMethodBeat.i(26935);
      // The stored map itself is returned, not a copy, so changes to it are seen by later
      // getBlockList calls.
      Map blockMap = this.blockMaps.get(id);
      AppMethodBeat.o(26935);
      return blockMap;
   }

   @Override
   public final boolean putBlockMap(int id, Map<Long, DownloadBlock> blockMap) {
      AppMethodBeat.i(26936);
      this.blockMaps.put(id, blockMap);
      AppMethodBeat.o(26936);
      // Always reports false, whether or not a map was replaced.
      return false;
   }

   @Override
   public final void removeBlockMap(int id) {
      AppMethodBeat.i(26937);
      this.blockMaps.remove(id);
      AppMethodBeat.o(26937);
   }
}
