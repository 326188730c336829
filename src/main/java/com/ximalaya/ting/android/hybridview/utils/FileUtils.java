/*
 * Static helpers for files and storage: existence checks, whole-file reads, single-file and
 * recursive copies, recursive deletion, and free and total byte counts for the data partition and
 * primary external storage. copyFiles builds on copy for single files and on deleteFile to clear
 * or roll back destinations, and the external size helpers depend on externalMemoryAvailable. The
 * read helpers report failure as null after printing the exception, while the copy helpers throw.
 */
package com.ximalaya.ting.android.hybridview.utils;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.hybrid.sdk.android.core.KeepMarker;
import com.hybrid.sdk.android.core.util.io.IoUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件管理工具类
 */
public class FileUtils implements KeepMarker {
	/**
	 * 判断文件是否存在
	 */
	public static boolean fileIsExist(String strFile) {
		if (TextUtils.isEmpty(strFile)) {
			return false;
		}
		File f = new File(strFile);
		// Directories and empty or null paths give false.
		return f.isFile() && f.exists();
	}

	/**
	 * 读取文件数据，以byte[]形式返回
	 */
	@SuppressWarnings("resource")
	public static byte[] readAsBytes(File file) {
		// Returns null for a missing file, a directory or an IOException; the stream is closed in
		// every case.
		if (file == null || !file.exists() || file.isDirectory()) {
			return null;
		}
		FileInputStream fis = null;
		byte[] result = null;
		try {
			fis = new FileInputStream(file);
			result = IoUtils.readBytes(fis);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IoUtils.close(fis);
		}
		return result;
	}

	/**
	 * 读取文件数据，以String的形式返回
	 */
	@SuppressWarnings("resource")
	public static String readAsString(File file) {
		// Same contract as readAsBytes, with the content read by IoUtils.readString.
		if (file == null || !file.exists() || file.isDirectory()) {
			return null;
		}
		FileInputStream fis = null;
		String result = null;
		try {
			fis = new FileInputStream(file);
			result = IoUtils.readString(fis);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IoUtils.close(fis);
		}
		return result;
	}// end of readAsString

	/**
	 * 拷贝的文件数据到新的文件
	 *
	 * @return boolean
	 * @throws IOException
	 */
	public static boolean copy(File sourceFile, File descFile) throws IOException {
		// A null argument or a directory on either side is rejected with IllegalArgumentException;
		// I/O errors propagate to the caller after both streams are closed.
		if (sourceFile == null || descFile == null || sourceFile.isDirectory() || descFile.isDirectory()) {
			throw new IllegalArgumentException();
		}
		DataInputStream in = null;
		DataOutputStream out = null;
		try {
			// 读取文件
			in = new DataInputStream(new BufferedInputStream(new FileInputStream(sourceFile)));
			// 取出数据到output字节数组中
			byte[] output = new byte[in.available()];
			in.read(output);
			// 写入到desFile路径下的文件
			out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(descFile)));
			out.write(output);
		} finally {
			IoUtils.close(in);
			IoUtils.close(out);
		}
		return true;
	}

	/**
	 * 拷贝资源文件
	 *
	 * @return boolean
	 * @throws IOException
	 */
	public static boolean copyFiles(File sourceFile, File descFile) throws IOException {
		if (sourceFile == null || descFile == null || !sourceFile.exists()) {
			throw new IllegalArgumentException();
		}
		// descExist records whether the destination directory was already there, so the cleanup in
		// finally leaves an existing destination directory in place.
		boolean result = true, descExist = false;
		try {
			if (sourceFile.isDirectory()) {
				// A plain file sitting where a directory must go is deleted first.
				if (descFile.exists() && !descFile.isDirectory()) {
					deleteFile(descFile);
				}
				// 文件夹要先创建
				if (!descFile.exists()) {
					descFile.mkdirs();
				} else {
					descExist = true;
				}
				File[] list = sourceFile.listFiles();
				int size = list.length;
				for (int i = 0; i < size; i++) {
					File temp = list[i];
					// Recurses with the same name under the destination; a false result stops the
					// loop and triggers the cleanup below.
					result = copyFiles(temp, new File(descFile, temp.getName()));
					if (!result) {
						// 只要有一个没有成功，以下不需要继续进行了
						break;
					}
				}
			} else {
				// Any existing destination, file or directory tree, is removed and its parent
				// directories created before the byte copy.
				deleteFile(descFile);
				descFile.getParentFile().mkdirs();
				descFile.createNewFile();
				copy(sourceFile, descFile);
			}
		} finally {
			// 在复制文件或文件夹失败时，有可能出现在目标路径下生成了一个空文件（夹），
			// 应该删除该空文件（夹）
			if (!result && !descExist) {
				if (descFile.exists()) {
					deleteFile(descFile);
				}
			}
		}
		return result;
	}// end of copyFiles

	/**
	 * 删除文件
	 */
	public static void deleteFile(File f) {
		// Null or missing input is a no-op; files and empty or unlistable directories are deleted
		// directly.
		if (f == null || !f.exists()) {
			// 文件不存在不需要删除
			return;
		}
		if (f.isFile()) {
			f.delete();
			return;
		}
		String[] filelist = f.list();
		if (filelist == null || filelist.length == 0) {
			f.delete();
			return;
		}
		File file[] = f.listFiles();
		if (file == null) {
			f.delete();
			return;
		}
		// Children are removed depth-first so each directory is empty by the time its own delete
		// runs.
		for (int jj = 0; jj < file.length; jj++) {
			deleteFile(file[jj]);
			file[jj].delete();
		}
		if (f.exists()) {
			f.delete();
		}
	}// end of deleteFile

	/**
	 * 获取内部存储器可用内存
	 *
	 * @return long
	 */
	public static long getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		// Bytes are available blocks times block size, e.g. 1000 blocks of 4096 bytes give
		// 4,096,000; the multiply is done in long.
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	/**
	 * 获取内部存储器总内存
	 *
	 * @return long
	 */
	public static long getTotalInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}

	/**
	 * 获取外部存储器可用内存
	 *
	 * @return long
	 */
	public static long getAvailableExternalMemorySize() {
		// Returns 0 when external storage is not mounted for reading and writing.
		if (externalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			return availableBlocks * blockSize;
		} else {
			return 0;
		}
	}

	/**
	 * 获取外部存储器总内存
	 *
	 * @return long
	 */
	public static long getTotalExternalMemorySize() {
		if (externalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			return totalBlocks * blockSize;
		} else {
			return 0;
		}
	}

	/**
	 * 判断外部存储器是否可用
	 *
	 * @return boolean
	 */
	public static boolean externalMemoryAvailable() {
		// Only the MEDIA_MOUNTED state counts, so read-only or removed storage reports false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
}
