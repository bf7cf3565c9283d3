/*
 * Unpacks a zip stream into a folder one entry at a time, copying each file's bytes straight from
 * the stream.
 */
package com.elrilia.magicwidget.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

	/**
	 * Extracts every entry of the stream under outDir (created if missing) and closes the stream.
	 */
	public static void unZipFolder(ZipInputStream zipIn, String outDir) throws IOException {
		try {
			File root = new File(outDir);
			root.mkdirs();
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			while ((entry = zipIn.getNextEntry()) != null) {
				File file = new File(root, entry.getName());
				// Canonical paths resolve "..", so an entry such as "../x" resolves beside the
				// root. It fails the test below and aborts the whole extraction with an
				// IOException; files already written stay.
				String rootPath = root.getCanonicalPath();
				String filePath = file.getCanonicalPath();
				// The separator suffix stops a sibling folder whose name starts with the root's
				// name, such as "themeres2" next to "themeres", from passing as inside.
				if (!filePath.equals(rootPath) && !filePath.startsWith(rootPath + File.separator)) {
					throw new IOException("Entry is outside of the target dir: " + entry.getName());
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Entries can come without their own folder entries, so the parent is created
				// first.
				file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				try {
					int len;
					// read returns -1 at the end of the current entry, not of the whole zip.
					while ((len = zipIn.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
				}
			}
		} finally {
			zipIn.close();
		}
	}
}
