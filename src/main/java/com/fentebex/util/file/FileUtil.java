/*
 * Builds file paths under an app folder named by APP_DIR_NAME and creates, finds, copies, reads
 * and deletes files there. getCachDir is the root that most helpers share: it uses external
 * storage when it is mounted and the app's internal cache directory otherwise. Recordings live in
 * an "arm" subfolder under names derived by getMD5Hex, so creatRAM and getRAM turn the same name
 * into the same file. Saved and copied images go to an "Acme" subfolder, and temporary images go
 * to "temp". getDiskCacheDir is separate: it resolves a named folder under the platform cache
 * directories instead.
 */
package com.fentebex.util.file;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.UUID;

/**
 * 文件帮助类
 */
public class FileUtil {

	public final static String APP_DIR_NAME = "acmeapp";

	/**
	 * 创建新文件
	 */
	public static File getNewFile(Context cxt, String fileName) {
		File newFile = new File(FileUtil.getCachDir(cxt));
		if (!newFile.exists()) {
			newFile.mkdir();
		}
		newFile = new File(newFile.getAbsoluteFile() + File.separator
				+ fileName);
		if (!newFile.exists()) {
			try {
				newFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				newFile = null;
			}
		}
		return newFile;
	}

	/**
	 * 文件是否存在
	 */
	public static boolean isExit(Context cxt, String fileName) {
		File newFile = new File(FileUtil.getCachDir(cxt));
		if (!newFile.exists()) {
			newFile.mkdir();
		}
		newFile = new File(newFile.getAbsoluteFile() + File.separator
				+ fileName);
		return newFile.exists();
	}

	/**
	 * 取得录音文件
	 */
	public static File getRAM(Context cxt, String name) {
		File newFile = new File(FileUtil.getCachDir(cxt) + File.separator
				+ "arm");
		if (!newFile.exists()) {
			newFile.mkdir();
		}
		newFile = new File(newFile.getAbsoluteFile() + File.separator
				+ getMD5Hex(name) + ".amr");
		if (!newFile.exists()) {
			newFile = null;
		}
		return newFile;
	}

	/**
	 * 创建录音文件
	 */
	public static File creatRAM(Context cxt, String name) {
		File newFile = new File(FileUtil.getCachDir(cxt) + File.separator
				+ "arm");
		if (!newFile.exists()) {
			newFile.mkdir();
		}
		newFile = new File(newFile.getAbsoluteFile() + File.separator
				+ getMD5Hex(name) + ".amr");
		if (!newFile.exists()) {
			try {
				newFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				newFile = null;
			}
		}
		return newFile;
	}

	/**
	 * The directory is not created here; callers call mkdir or mkdirs on it themselves. Storage
	 * state is checked on every call, so two calls can return different roots if the external
	 * storage is mounted or unmounted in between.
	 */
	public static String getCachDir(Context context) {
		StringBuilder path = new StringBuilder();
		File cacheDir = Environment.getExternalStorageDirectory();
		String cacheDirPath = cacheDir.getPath();
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			path = path.append(cacheDirPath).append(File.separator)
					.append(APP_DIR_NAME);
		} else {
			cacheDir = context.getCacheDir();
			cacheDirPath = cacheDir.getPath();
			path = path.append(cacheDirPath).append(File.separator)
					.append(APP_DIR_NAME);
		}
		return path.toString();
	}

	/**
	 * 创建新文件,并返回新的文件路径
	 * 
	 * @return 文件路径
	 * @throws IOException
	 */
	public static String getNewFile(Context con) throws IOException {
		String path = getCachDir(con) + File.separator + "temp"
				+ File.separator + UUID.randomUUID().toString() + ".jpg";
		File file = new File(getCachDir(con) + File.separator + "temp");
		if (!file.exists()) {
			file.mkdirs();
		}
		file = new File(path);
		file.createNewFile();
		return file.getAbsolutePath();
	}

	/**
	 * 删除文件
	 * 
	 * @param path
	 */
	public static void deleteFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 删除多张图片
	 * 
	 * @param list
	 */
	public static void deletePhotos(List<PhotoInfo> list) {
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				deleteFile(list.get(i).getPhotoPath());
			}
		}
	}

	// 将MD5摘要转换成36进制的String
	public static String getMD5Hex(String inbuf) {
		if (inbuf == null)
			return null;
		byte[] data = md5Digest(inbuf.getBytes());

		// The 16-byte digest is read as a signed two's-complement number. abs() keeps it
		// non-negative, so toString(36) never adds a minus sign. Leading zero digits drop out, so
		// the length of the result varies.
		BigInteger bigInt = new BigInteger(data);
		bigInt = bigInt.abs();

		return bigInt.toString(36);
	}

	/**
	 * Returns null if the platform has no MD5 provider. Otherwise it returns the 16-byte digest of
	 * buf.
	 */
	private static byte[] md5Digest(byte[] buf) {
		byte data[] = null;
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
			md5.update(buf);
			data = md5.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Get a usable cache directory (external if available, internal
	 * otherwise).
	 * 
	 * @param context
	 *            The context to use
	 * @param uniqueName
	 *            A unique directory name to append to the cache dir
	 * @return The cache dir
	 */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		// Check if media is mounted or storage is built-in, if so, try and use
		// external cache dir
		// otherwise use internal cache dir
		final String cachePath = Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState())
				|| !isExternalStorageRemovable() ? getExternalCacheDir(context)
				.getPath() : context.getCacheDir().getPath();

		return new File(cachePath + File.separator + uniqueName);
	}

	/**
	 * Check if external storage is built-in or removable.
	 * 
	 * @return True if external storage is removable (like an SD card), false
	 *         otherwise.
	 */
	private static boolean isExternalStorageRemovable() {
		// Platforms older than GINGERBREAD are treated as having removable storage, so there the
		// choice depends only on the mounted state.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			return Environment.isExternalStorageRemovable();
		}
		return true;
	}

	/**
	 * Get the external app cache directory.
	 * 
	 * @param context
	 *            The context to use
	 * @return The external cache dir
	 */
	private static File getExternalCacheDir(Context context) {
		// Forms the path by hand under the external storage root, as
		// "<root>/Android/data/<package>/cache/". Nothing is created on disk.
		String cacheDirPath = "/Android/data/" + context.getPackageName()
				+ "/cache/";
		File cacheDir = Environment.getExternalStorageDirectory();
		return new File(cacheDir.getPath() + cacheDirPath);
	}

	/**
	 * 保存下载的图片
	 * 
	 * @param con
	 * @param bitmap
	 */
	public static void saveBitmap(Context con, Bitmap bitmap) {
		// The file name gets a random UUID, so each call adds a new image and never overwrites
		// one.
		String path = getCachDir(con) + File.separator + "Acme" + File.separator
				+ UUID.randomUUID().toString() + ".jpg";
		File file = new File(getCachDir(con) + File.separator + "Acme");
		if (!file.exists()) {
			file.mkdirs();
		}
		file = new File(path);
		FileOutputStream out;

		try {
			out = new FileOutputStream(file);
			// For PNG the quality argument 90 has no effect, because PNG is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
			// The scan broadcast is sent only after the stream is closed, so the scanner sees the
			// complete file. If writing fails, the exception is printed and no broadcast is sent.
			Intent intent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.fromFile(new File(file.getPath()));
			intent.setData(uri);
			con.sendBroadcast(intent);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 复制sd卡的文件到指定文件夹
	 */
	public static void copySdcardFile(Context con, File fromFile, String filename) {
		try {
			// The "Acme" folder is not created here; saveBitmap creates it with mkdirs. Without
			// it, opening the output fails, and the exception is printed and swallowed. An
			// existing target with the same name is overwritten.
			String path = getCachDir(con) + File.separator + "Acme"
					+ File.separator + filename + ".jpg";
			if (fromFile.exists()) { // 文件存在时
				InputStream inStream = new FileInputStream(fromFile); // 读入原文件
				FileOutputStream fs = new FileOutputStream(path);
				byte[] buffer = new byte[1024];
				int length;
				while ((length = inStream.read(buffer)) != -1) {
					fs.write(buffer, 0, length);
				}
				inStream.close();
				fs.close();
			}
		} catch (Exception e) {
			System.out.println("复制文件操作出错");
			e.printStackTrace();

		}

	}

	/**
	 * Returns null on any IOException, including a missing file or one too large for a byte array.
	 * Otherwise it returns the whole content decoded as UTF-8.
	 */
	public static String readFileContentStr(String path) {
		DataInputStream in;
		try {
			in = new DataInputStream(new FileInputStream(path));
			try {
				File file = new File(path);
				long len = file.length();
				// A Java array is indexed by int, so a length above Integer.MAX_VALUE cannot be
				// read into a single array.
				if (len > Integer.MAX_VALUE) {
					throw new IOException("File " + path + " too large, was "
							+ len + " bytes.");
				}
				byte[] bytes = new byte[(int) len];
				in.readFully(bytes);
				return new String(bytes, "UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
