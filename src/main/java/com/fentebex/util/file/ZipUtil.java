/*
 * Extracts zip archives, either from a file path or from an app asset, into a target directory.
 * Every output path first goes through resolveEntry, which rejects entries whose canonical path
 * falls outside that directory. UnZipFolder drops the name of the latest folder entry from the
 * files after it, while unAssetsZip and unZip keep entry names as they are. unZip can also leave
 * existing files untouched.
 */
package com.fentebex.util.file;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {
	public static void UnZipFolder(String zipPath, String outputPath)
			throws Exception {
		ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipPath));
		// Before any directory entry this is empty, and names are left unchanged.
		String firstZip = "";
		ZipEntry zipEntry;
		while ((zipEntry = inZip.getNextEntry()) != null) {
			String szName = zipEntry.getName();
			// Each directory entry replaces firstZip, so the stripping always follows the most
			// recent folder entry. File entries need their folder to have appeared earlier in the
			// archive, or createNewFile fails because the parent is missing.
			if (zipEntry.isDirectory()) {
				// get the folder name
				firstZip = szName.substring(0, szName.length() - 1);

				File folder = resolveEntry(outputPath, firstZip);
				folder.mkdirs();

			} else {
				// The leading folder is removed: after "img/", the entry "img/img1.png" becomes
				// "/img1.png" and lands directly in outputPath.
				File file = resolveEntry(outputPath, szName.startsWith(firstZip + "/")
						? szName.substring(firstZip.length()) : szName);
				file.createNewFile();
				FileOutputStream out = new FileOutputStream(file);
				int len;
				byte[] buffer = new byte[1024];
				while ((len = inZip.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					out.flush();
				}
				out.close();
			}
		}
		inZip.close();
	}

	/**
	 * Canonical paths resolve "..", "." and symbolic links before the comparison. For example,
	 * with base "/out" the entry "../x" resolves to "/x" and throws. Comparing against "/out/"
	 * with the separator stops "/out2/y" from passing. The equals check lets an entry that
	 * resolves to the base itself through.
	 */
	private static File resolveEntry(String baseDir, String entryName)
			throws IOException {
		File file = new File(baseDir + File.separator + entryName);
		String basePath = new File(baseDir + File.separator).getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath
				: basePath + File.separator;
		if (!filePath.equals(basePath) && !filePath.startsWith(prefix)) {
			throw new IOException("Zip entry is outside of the target dir: "
					+ entryName);
		}
		return file;
	}

	public static void unAssetsZip(Context mContext, String name,
			String upZipDestDirectory) throws IOException {
		File upZipFileDir = new File(upZipDestDirectory);
		if (!upZipFileDir.exists()) {
			upZipFileDir.mkdirs();

		}
		InputStream fip = mContext.getAssets().open(name);

		ZipInputStream inZip = new ZipInputStream(fip);
		ZipEntry zipEntry = inZip.getNextEntry();
		// One 1 MB buffer is reused for every entry. Reading stops at the end of the current
		// entry, because ZipInputStream reports each entry's end separately.
		byte[] buffer = new byte[1024 * 1024];
		while (zipEntry != null) {

			if (!zipEntry.isDirectory()) {

				File file = resolveEntry(upZipDestDirectory,
						zipEntry.getName());
				file.createNewFile();
				FileOutputStream fops = new FileOutputStream(file);
				int len;
				while ((len = inZip.read(buffer)) > 0) {
					fops.write(buffer, 0, len);
				}

				fops.close();
			} else {
				// mkdir creates one level only, so nested folders rely on their parent entries
				// coming first in the archive.
				File cFile = resolveEntry(upZipDestDirectory,
						zipEntry.getName());
				cFile.mkdir();
			}
			zipEntry = inZip.getNextEntry();
		}
		inZip.close();
	}

	/**
	 * 功能说明：根据.zip压缩文件创建存放解压文件的目录
	 * 
	 * @param mContext
	 *            用于打开assets中的压缩文件
	 * @param name
	 *            ,解压的压缩文件名
	 * @param upZipDestDirectory
	 *            解压文件存放路径
	 * @param overWrite
	 *            覆盖存在的文件 true：覆盖
	 * @exception IOException
	 *                IOException异常
	 */
	public static void unZip(Context mContext, String name,
			String upZipDestDirectory, boolean overWrite) throws IOException {
		File upZipFileDir = new File(upZipDestDirectory);
		if (!upZipFileDir.exists()) {
			upZipFileDir.mkdirs();

		}
		InputStream fip = mContext.getAssets().open(name);

		ZipInputStream inZip = new ZipInputStream(fip);
		ZipEntry zipEntry = inZip.getNextEntry();
		byte[] buffer = new byte[1024 * 1024];
		while (zipEntry != null) {

			if (zipEntry.isDirectory()) {
				// 如果压缩文件夹中存在目录创建该目录

				File file = resolveEntry(upZipDestDirectory,
						zipEntry.getName());
				if (overWrite || !file.exists()) {
					file.mkdir();
				}

			} else {
				File file = resolveEntry(upZipDestDirectory,
						zipEntry.getName());
				// When overWrite is false, an existing file keeps its content. The entry's bytes
				// are left unread, and getNextEntry moves past them.
				if (overWrite || !file.exists()) {
					file.createNewFile();
					FileOutputStream fops = new FileOutputStream(file);
					int len;
					while ((len = inZip.read(buffer)) > 0) {
						fops.write(buffer, 0, len);
					}

					fops.close();
				}
			}
			zipEntry = inZip.getNextEntry();
		}
		inZip.close();
	}
}
