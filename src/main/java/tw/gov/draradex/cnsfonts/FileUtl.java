/*
 * Recursively deletes the files under a directory tree; directories themselves are kept, and
 * failed deletions are ignored.
 */
package tw.gov.draradex.cnsfonts;

import java.io.File;

public class FileUtl {

	/**
	 * 遞迴刪除目錄下的所有檔案
	 * @param dir
	 */
	public static void deleteDirs(File dir) {
		if (dir.isDirectory()) {
			for (File file : dir.listFiles()) {
				deleteDirs(file);
			}
		}

		if (dir.isFile()) {
			deleteFile(dir);
		}
	}

	/**
	 *
	 * @param file
	 */
	public static void deleteFile(File file){
		if (file.exists()) {
			file.delete();
		}
	}

}
