/*
 * Puts a prebuilt SQLite file from the app's assets into the databases folder. Building an
 * ImportDB copies the file once if it is absent, and creatDB with isUpdate true deletes and
 * recopies an existing one. A failed copy deletes the partial file, so the next run tries again.
 */
package com.dalravex.assistance_core.dbhelper;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImportDB {

	/**
	 * The same name is used for the asset and for the copied file.
	 */
	public static final String DB_NAME = "zyt.db";// 保存的数据库文件名

	public ImportDB(Context context) {
		creatDB(context, false);
	}

	public void creatDB(Context context, boolean isUpdate) {
		Log.e("ImportDB", "ImportDB");
		// The databases folder the open helper reads ("/data/data/<package>/databases/" on a device).
		String str = context.getDatabasePath(DB_NAME).getParent() + "/";
		Log.e("ImportDB", "ImportDB==str=" + str);
		File dbDir = new File(str);

		if (!dbDir.exists()) {
			dbDir.mkdirs();
		}

		File dbFile = new File(dbDir, DB_NAME);

		if (!dbFile.exists()) { // 判断数据库文件是否存在，若不存在则执行拷贝
			try {
				loadFile(context, dbFile);
			} catch (IOException e) {
				e.printStackTrace();
				dbFile.delete();// 拷贝了一半的文件不留，下次启动再拷贝
			}
		} else if (isUpdate) {
			dbFile.delete();
			try {
				loadFile(context, dbFile);
			} catch (IOException e) {
				e.printStackTrace();
				dbFile.delete();
			}
		}
	}

	public void loadFile(Context context, File file) throws IOException {
		// Both streams are closed also when a read or write fails.
		try (InputStream in = context.getAssets().open(DB_NAME);
			 FileOutputStream fileOutputStream = new FileOutputStream(file)) {
			byte[] by = new byte[1024];
			int count;
			// Copies in chunks of up to 1 KB, and the loop ends when read returns -1 at end of
			// stream.
			while ((count = in.read(by)) > 0) {
				Log.e("ImportDB", by.toString());
				fileOutputStream.write(by, 0, count);
			}
		}
	}
}
