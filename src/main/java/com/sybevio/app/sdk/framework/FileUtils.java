/*
 * Reads and writes text files under the external storage root. Names are resolved relative to that
 * root, so a name with subfolders gets those folders created on write. After logging, write
 * failures give null and read failures give an empty string.
 */
package com.sybevio.app.sdk.framework;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 外部存储（SD卡）上的文件读写，路径相对于外部存储根目录
 */
public class FileUtils {

	/**
	 * Resolved once at construction, so every method of one instance uses the same root.
	 */
	private final File sdRoot = Environment.getExternalStorageDirectory();

	public boolean isFileExist(String fileName) {
		return new File(sdRoot, fileName).exists();
	}

	public File createSDDir(String dirName) {
		File dir = new File(sdRoot, dirName);
		dir.mkdirs();
		return dir;
	}

	/**
	 * 写入文本（覆盖），成功返回文件，失败返回null
	 */
	public File write2SDFromString(String fileName, String content) {
		File file = new File(sdRoot, fileName);
		// Creates missing parent folders first, because FileOutputStream fails when the parent
		// does not exist. A bare file name has sdRoot itself as parent.
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(content.getBytes("UTF-8"));
			return file;
		} catch (IOException e) {
			PoolSdkLog.logError("write2SDFromString error", e);
			return null;
		}
	}

	/**
	 * 读取文本，文件不存在或读取失败返回空串
	 */
	public String readSDFile(String fileName) {
		File file = new File(sdRoot, fileName);
		if (!file.isFile()) {
			return "";
		}
		try (InputStream in = new FileInputStream(file)) {
			// The buffer is sized from the file length. The loop is needed because one read may
			// return fewer bytes than asked. If the stream ends early, only the bytes actually
			// read are decoded.
			byte[] data = new byte[(int) file.length()];
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			return new String(data, 0, read, "UTF-8");
		} catch (IOException e) {
			PoolSdkLog.logError("readSDFile error", e);
			return "";
		}
	}
}
