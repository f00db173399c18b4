package com.jaltatia.mobile.hybridframework.framework.Manager.zip;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import com.jaltatia.mobile.hybridframework.util.FileUtil;

/**
 * Makes zip files of files and folders and unpacks them.
 */
public class ZipUtils {

	/**
	 * @return true when a file or folder lies at path
	 */
	public static boolean isExits(String path) {
		return path != null && new File(path).exists();
	}

	/**
	 * @return true when path names a zip file (by its .zip extension; the file need not exist yet)
	 */
	public static boolean isZip(String path) {
		return path != null && path.toLowerCase().endsWith(".zip");
	}

	/**
	 * Packs the file or folder src into the zip file dest. Entry names start with src's own name.
	 */
	public static void zipFiles(String src, String dest) throws IOException {
		File source = new File(src);
		File zipFile = new File(dest);
		File parent = zipFile.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
		try {
			zipFile(source, source.getName(), out);
		} finally {
			out.close();
		}
	}

	private static void zipFile(File file, String name, ZipOutputStream out) throws IOException {
		if (file.isDirectory()) {
			out.putNextEntry(new ZipEntry(name + "/"));
			out.closeEntry();
			File[] children = file.listFiles();
			for (int i = 0; children != null && i < children.length; i++) {
				zipFile(children[i], name + "/" + children[i].getName(), out);
			}
		} else {
			out.putNextEntry(new ZipEntry(name));
			InputStream in = new BufferedInputStream(new FileInputStream(file));
			try {
				FileUtil.copy(in, out);
			} finally {
				in.close();
			}
			out.closeEntry();
		}
	}

	/**
	 * Unpacks the zip file zipFile into the folder folderPath, replacing files of the same names.
	 */
	public static void upZipFile(String zipFile, String folderPath) throws IOException {
		File folder = new File(folderPath);
		ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
		try {
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				File target = new File(folder, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				FileUtil.copy(in, target);
			}
		} finally {
			in.close();
		}
	}
}
