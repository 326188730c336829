/*
 * Persists offline resource file rows in h5_local_resource_new and bundle rows in h5_bundle_info
 * through a ResourceDatabaseHelper created in the constructor. Write methods close the database in
 * a finally block, and read methods close their cursor. Writes use replace, so a new row that
 * clashes with an existing one on a unique key takes its place. Exceptions are caught and printed:
 * write methods turn them into false, and read methods return whatever rows were gathered,
 * possibly none.
 */
package com.ximalaya.android.resource.offline.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ximalaya.android.resource.offline.model.ResourceBundleInfo;
import com.ximalaya.android.resource.offline.model.ResourceFileInfo;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.ArrayList;
import java.util.List;

/**
 * 资源缓存存储操作
 * 
 */
public final class ResourceStore {
	/**
	 * Assigned only in the constructor, and asked for a database at the start of each call.
	 */
	private ResourceDatabaseHelper dbHelper;

	public ResourceStore(Context context){
		AppMethodBeat.i(2032);
		dbHelper = new ResourceDatabaseHelper(context);
		AppMethodBeat.o(2032);
	}

	/**
	 * Returns false for null input, for a negative row id from replace, or for any exception. The
	 * single replace runs in a transaction so the finally block can commit or roll it back.
	 */
	public final boolean saveResource(ResourceFileInfo info){
		AppMethodBeat.i(2033);
		if(dbHelper == null || info == null)
		{
			AppMethodBeat.o(2033);
			return false;
		}
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			long result = db.replace("h5_local_resource_new", null, toContentValues(info));
			// Returning here skips setTransactionSuccessful, so endTransaction in the finally
			// block rolls the write back.
			if(result < 0)
			{
				return false;
			}
			db.setTransactionSuccessful();
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		finally{
			// This also runs on the early false returns, ending the transaction before the
			// database is closed.
			if(db != null)
			{
				try {
					db.endTransaction();
					db.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			AppMethodBeat.o(2033);
		}
		return true;
	}
	
	/**
	 * A null or empty list counts as success with no database access. All rows share one
	 * transaction, and the replace return values are ignored. Only an exception makes the result
	 * false, and then no row of the batch is kept.
	 */
	public final boolean saveResources(List<ResourceFileInfo> infos){
		AppMethodBeat.i(2035);
		if(infos == null || infos.isEmpty())
		{
			AppMethodBeat.o(2035);
			return true;
		}
		if(dbHelper == null)
		{
			AppMethodBeat.o(2035);
			return false;
		}
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			for(ResourceFileInfo info : infos)
			{
				// A null element, or a null bundle inside one, throws here, which rolls back every
				// row written so far in this loop.
				db.replace("h5_local_resource_new", null, toContentValues(info));
			}
			db.setTransactionSuccessful();
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		finally {
			if(db != null)
			{
				try {
					db.endTransaction();
					db.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			AppMethodBeat.o(2035);
		}
		return true;
	}
	
	
	/**
	 * Deletes by url, one statement per item, in one transaction. A url that matches no row, or
	 * two items with the same url, still end in true, and an exception undoes the whole batch.
	 */
	public final boolean deleteResources(List<ResourceFileInfo> infos){
		AppMethodBeat.i(2036);
		if(infos == null || infos.isEmpty())
		{
			AppMethodBeat.o(2036);
			return true;
		}
		if(dbHelper == null)
		{
			AppMethodBeat.o(2036);
			return false;
		}
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			for(ResourceFileInfo info : infos)
			{
				db.delete("h5_local_resource_new", "url=?", new String[]{info.url});
			}
			db.setTransactionSuccessful();
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		finally {
			if(db != null)
			{
				try {
					db.endTransaction();
					db.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			AppMethodBeat.o(2036);
		}
		return true;
	}
	

	/**
	 * Reads every file row into a new list, skipping rows the helper maps to null; the returned
	 * list is never null.
	 */
	public final List<ResourceFileInfo> getAllResources(){
		AppMethodBeat.i(2037);
		List<ResourceFileInfo> result = new ArrayList<ResourceFileInfo>();
		if(dbHelper == null)
		{
			AppMethodBeat.o(2037);
			return result;
		}
		
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery("SELECT * FROM h5_local_resource_new", null);
			// On an empty table moveToFirst returns false, yet the do-while still hands the cursor
			// to readResource once. What that yields depends on the helper, and an exception there
			// is caught below, leaving the list empty.
			cursor.moveToFirst();
			do
			{
				ResourceFileInfo fileInfo = ResourceDatabaseHelper.readResource(cursor);
				if(fileInfo != null)
				{
					result.add(fileInfo);
				}
			}while(cursor.moveToNext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if(cursor != null)
			{
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			AppMethodBeat.o(2037);
		}
		return result;
	}
	
	/**
	 * Writes one bundle row without a transaction. Empty strings are left out of the values, so
	 * when replace swaps out a clashing row, those columns take the table defaults rather than
	 * keeping the old values.
	 */
	public final boolean saveBundle(ResourceBundleInfo info){
		AppMethodBeat.i(2038);
		if(dbHelper == null || info == null)
		{
			AppMethodBeat.o(2038);
			return false;
		}
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			if(!TextUtils.isEmpty(info.md5))
			{
				values.put("md5", info.md5);
			}
			if(!TextUtils.isEmpty(info.url))
			{
				values.put("url", info.url);
			}
			if(!TextUtils.isEmpty(info.version))
			{
				values.put("version", info.version);
			}
			
			values.put("statusCode", info.statusCode);
			values.put("id", info.resourceId);
			if(!TextUtils.isEmpty(info.bundleId))
			{
				values.put("bundleId", info.bundleId);
			}
			if(!TextUtils.isEmpty(info.bundleName))
			{
				values.put("bundleName", info.bundleName);
			}
			// useCount is stored under the downStatus column name.
			values.put("downStatus", info.useCount);
			long result = db.replace("h5_bundle_info",null, values);
			if(result < 0){
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		finally{
			if(db != null)
			{
				try {
					db.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			AppMethodBeat.o(2038);
		}
		return true;
	}
	
	/**
	 * delete returns a count of removed rows, which is never negative, so a bundleId that matches
	 * nothing still returns true.
	 */
	public final boolean deleteBundle(ResourceBundleInfo info){
		AppMethodBeat.i(2039);
		if(dbHelper == null || info == null)
		{
			AppMethodBeat.o(2039);
			return false;
		}
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			long result = db.delete("h5_bundle_info", "bundleId=?", new String[]{info.bundleId});
			if(result < 0){
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		finally{
			if(db != null)
			{
				try {
					db.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			AppMethodBeat.o(2039);
		}
		return true;
	}

	public final List<ResourceBundleInfo> getAllBundles(){
		AppMethodBeat.i(2040);
		List<ResourceBundleInfo> bundles = new ArrayList<ResourceBundleInfo>();
		if(dbHelper == null)
		{
			AppMethodBeat.o(2040);
			return bundles;
		}
		
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery("SELECT * FROM h5_bundle_info", null);
			cursor.moveToFirst();
			do
			{
				ResourceBundleInfo bundle = ResourceDatabaseHelper.readBundle(cursor);
				if(bundle != null)
				{
					bundles.add(bundle);
				}
			}while(cursor.moveToNext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if(cursor != null)
			{
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			AppMethodBeat.o(2040);
		}
		return bundles;
	}
	
	/**
	 * Runs the same delete as deleteBundle, but takes the id directly and runs in a transaction.
	 * There is no null check on dbHelper here, so a null helper raises an exception that the catch
	 * turns into false.
	 */
	public final boolean deleteBundleById(String bundleId){
		AppMethodBeat.i(2041);
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			long result = db.delete("h5_bundle_info", "bundleId=?", new String[]{bundleId});
			if(result < 0)
			{
				return false;
			}
			db.setTransactionSuccessful();
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		finally{
			if(db != null)
			{
				try {
					db.endTransaction();
					db.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			AppMethodBeat.o(2041);
		}
		return true;
	}

	/**
	 * Deletes the file rows (h5_local_resource_new) of one bundle; false when the database fails.
	 */
	public final boolean removeBundleFiles(String bundleId){
		if(dbHelper == null)
		{
			return false;
		}
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			// One statement removes every file row tagged with this bundleId. The bundle row in
			// h5_bundle_info is left untouched, and zero matches still return true.
			db.delete("h5_local_resource_new", "bundleId=?", new String[]{bundleId});
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		finally {
			if(db != null)
			{
				try {
					db.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	/**
	 * Works like getAllResources but sorts by lastAccessTime ascending, so the least recently
	 * accessed rows come first; for example, times 300, 100, 200 come back as 100, 200, 300.
	 */
	public final List<ResourceFileInfo> getResourcesByAccessTime(){
		AppMethodBeat.i(2042);
		List<ResourceFileInfo> result = new ArrayList<ResourceFileInfo>();
		if(dbHelper == null)
		{
			AppMethodBeat.o(2042);
			return result;
		}
		
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery("SELECT * FROM h5_local_resource_new ORDER BY lastAccessTime ASC", null);
			cursor.moveToFirst();
			do
			{
				ResourceFileInfo fileInfo = ResourceDatabaseHelper.readResource(cursor);
				if(fileInfo != null)
				{
					result.add(fileInfo);
				}
			}while(cursor.moveToNext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if(cursor != null)
			{
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			AppMethodBeat.o(2042);
		}
		return result;
	}

	/**
	 * Maps a file record to columns: filePath to path, priority to deleteFlag and timestamp to
	 * updateTime. Empty strings are omitted, while the three numeric fields are always written.
	 */
	private static ContentValues toContentValues(ResourceFileInfo info){
		AppMethodBeat.i(2034);
		ContentValues values = new ContentValues();
		if(!TextUtils.isEmpty(info.md5))
		{
			values.put("md5", info.md5);
		}
		if(!TextUtils.isEmpty(info.filePath))
		{
			values.put("path", info.filePath);
		}
		if(!TextUtils.isEmpty(info.mimeType))
		{
			values.put("mimeType", info.mimeType);
		}
		// info.bundle must be non-null. Otherwise this throws, and the calling save method
		// returns false.
		if(!TextUtils.isEmpty(info.bundle.bundleId))
		{
			values.put("bundleId", info.bundle.bundleId);
		}
		if(!TextUtils.isEmpty(info.url))
		{
			values.put("url", info.url);
		}
		values.put("lastAccessTime", info.lastAccessTime);
		values.put("deleteFlag", info.priority);
		values.put("updateTime", info.timestamp);
		AppMethodBeat.o(2034);
		return values;
	}

	public final List<ResourceFileInfo> getDeletedResources() {
		AppMethodBeat.i(2043);
		List<ResourceFileInfo> result = new ArrayList<ResourceFileInfo>();
		if(dbHelper == null)
		{
			AppMethodBeat.o(2043);
			return result;
		}

		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			// Only rows whose deleteFlag equals 1 are read. deleteFlag is filled from priority in
			// toContentValues, so a file saved with priority 1 is what this selects.
			cursor = db.rawQuery("SELECT * FROM h5_local_resource_new WHERE deleteFlag=?", new String[]{"1"});
			cursor.moveToFirst();
			do
			{
				ResourceFileInfo fileInfo = ResourceDatabaseHelper.readResource(cursor);
				if(fileInfo != null){
					result.add(fileInfo);
				}
			}while(cursor.moveToNext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if(cursor != null){
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			AppMethodBeat.o(2043);
		}
		return result;
	}
}
