/*
 * Reads, writes, downloads, unzips, hashes and deletes files under the external storage root,
 * joining relative paths to getSDPATH() by plain string concatenation. Most methods catch the
 * exception, print it and report failure through a null, false or "" result; unZipFolder and
 * downFile report nothing at all. getStringFromUrl alone throws to its caller. copy and readAll
 * are the shared stream helpers, and readAll decodes bytes as UTF-8.
 */
package com.zaltaro.sdk;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * SDK 页面文件的存取: 路径都在外部存储根目录下, relPath 相对 getSDPATH()
 */
public class FileUtils {

	public String getSDPATH() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	}

	public String getSdkDirPath(Context context) {
		// Gives <root>/<SDK type>/sdk/; when YOUAI_SDK_TYPE is absent, the result is <root>//sdk/.
		return getSDPATH() + Constant.getSDKType(context) + "/sdk/";
	}

	// 递归删除文件或目录
	public void delete(File file) {
		// Children are removed first because File.delete fails on a non-empty directory. listFiles
		// returns null on an I/O error, and that case is skipped.
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					delete(child);
				}
			}
		}
		file.delete();
	}

	// 解压 zipPath 到 outDir
	public void unZipFolder(String zipPath, String outDir) {
		try {
			ZipInputStream zin = new ZipInputStream(new FileInputStream(zipPath));
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null) {
				File out = new File(outDir, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
				} else {
					// Parent directories are created for each file entry because an archive need
					// not list its directories before their files.
					out.getParentFile().mkdirs();
					FileOutputStream fos = new FileOutputStream(out);
					// ZipInputStream returns -1 at the end of the current entry, so copy writes
					// only that entry and the archive stream stays open for the next one.
					copy(zin, fos);
					fos.close();
				}
			}
			zin.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 读文件内容, 不存在或出错返回 null
	public String readSDFile(String relPath) {
		File file = new File(getSDPATH() + relPath);
		// isFile is false both for a missing path and for a directory, so both cases return null.
		if (!file.isFile()) {
			return null;
		}
		try {
			InputStream in = new FileInputStream(file);
			String content = readAll(in);
			in.close();
			return content;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void removeSDFile(String relPath) {
		File file = new File(getSDPATH() + relPath);
		if (file.exists()) {
			delete(file);
		}
	}

	// 把输入流写到 relDir/fileName
	public boolean write2SDFromAsset(String relDir, String fileName, InputStream input) {
		try {
			File dir = new File(getSDPATH() + relDir);
			// mkdirs creates any missing parents and returns false, without failing, when the
			// directory already exists.
			dir.mkdirs();
			OutputStream out = new FileOutputStream(new File(dir, fileName));
			copy(input, out);
			out.close();
			// On success both streams are closed here, including the input the caller passed in.
			input.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	// HTTP GET, 返回内容
	public String getStringFromUrl(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Ten seconds to connect and ten seconds between reads; going past either limit throws to
		// the caller.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			// For a status of 400 or higher, getInputStream throws, so an error body never comes
			// back as content.
			InputStream in = conn.getInputStream();
			String content = readAll(in);
			in.close();
			return content;
		} finally {
			// The connection is released on success and on any exception.
			conn.disconnect();
		}
	}

	// 下载 url 到 relDir/fileName
	public void downFile(String url, String relDir, String fileName) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			// Thirty-second read timeout, compared with ten seconds in getStringFromUrl.
			conn.setReadTimeout(30000);
			InputStream in = conn.getInputStream();
			// write2SDFromAsset closes the response stream; its boolean result is discarded here.
			write2SDFromAsset(relDir, fileName, in);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	// 文件的 md5 (小写十六进制), 出错返回 ""
	public String fileMd5Value(String path) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(path);
			// Reads in 8 KB blocks, so the file is hashed without being loaded whole.
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				md.update(buf, 0, len);
			}
			in.close();
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest()) {
				// Two lowercase hex digits per byte give 32 characters for the 16-byte MD5.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Copies until read returns -1 and closes neither stream; closing is left to the caller.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int len;
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		copy(in, bos);
		// Bytes are decoded as UTF-8, whatever encoding the source used.
		return bos.toString("UTF-8");
	}
}
