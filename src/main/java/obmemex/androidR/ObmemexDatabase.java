/*
 * Static helpers for database file locations. getDefaultDatabaseDirectory chooses external storage
 * or the fixed app path depending on ObmemexAndroid.useSD(), and moveFile relocates a database by
 * copying it and deleting the source and its "-journal" file.
 */
package obmemex.androidR;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ObmemexDatabase {

	/**
	 * Used when useSD() is false; it ends with a slash so a file name can be appended directly.
	 */
	protected static final String STANDARD_DATABASE_PATH = "data/data/obmemex.android/databases/";

	/***
	 * Move database file from One directory to another
	 */
	protected static void moveFile(String strPathSrc, String strFilename, String strPathDest) {
		// Both paths must end with a separator, since file names are appended to them. Any failure
		// is logged, and because the deletes share the try, a failed copy leaves the source in
		// place.
		try {
			File file = new File(strPathDest);
			if (!file.exists()) {
				file.mkdirs();
			}

			// Copies in 1024-byte chunks until read returns -1; try-with-resources closes both
			// streams before the source is deleted.
			try (InputStream inStream = new FileInputStream(strPathSrc + strFilename);
					OutputStream outStream = new FileOutputStream(strPathDest + strFilename)) {

				byte[] buffer = new byte[1024];

				int length;
				while ((length = inStream.read(buffer)) != -1) {
					outStream.write(buffer, 0, length);
				}
			}
			(new File(strPathSrc + strFilename)).delete();
			(new File(strPathSrc + strFilename + "-journal")).delete();
		} catch (Exception e) {
			Log.e("tag", e.getMessage());
		}
	}

	/***
	 * Get the directory where the database is located.
	 */
	public static String getDefaultDatabaseDirectory() {

		String strDefaultDir = Environment.getExternalStorageDirectory().getAbsolutePath();
		// An empty path falls back to "/sdcard/"; otherwise a trailing slash is added so file
		// names can be appended.
		if (strDefaultDir == null || strDefaultDir.length() <= 0) {
			strDefaultDir = "/sdcard/";
		} else {
			strDefaultDir += "/";
		}
		if (ObmemexAndroid.useSD()) {
			new File(strDefaultDir).mkdirs();
		} else {
			strDefaultDir = STANDARD_DATABASE_PATH;
			new File(strDefaultDir).mkdirs();
		}

		return strDefaultDir;
	}

}
