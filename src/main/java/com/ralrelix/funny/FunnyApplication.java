/*
 * Application object that supplies the SQLite store, the web service and the current user to the
 * framework. At startup it loads a native library and tolerates its absence. It creates the image
 * cache directories and builds the user record from the stored login.
 */
package com.ralrelix.funny;

import com.android.gf.PDMApplication;
import com.android.gf.data.DBClass;
import com.ralrelix.funny.db.DBSqlite;
import com.ralrelix.funny.web.WebService;
import com.ralrelix.funny2.R;

import java.io.File;

public class FunnyApplication extends PDMApplication<DBSqlite, WebService> {

	@Override
	public void onCreate() {
		super.onCreate();

		try {
			// A missing library is ignored so startup continues.
			System.loadLibrary("mg20pbase");
		} catch (UnsatisfiedLinkError e) {
		}
	}

	private void createDir(String url) {
		File file = new File(url);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	private void deleteDir(String url) {
		File file = new File(url);

		if (file.isDirectory()) {

			// Recurses into each child, so files are deleted at any depth.
			for (File f : file.listFiles()) {
				deleteDir(f.getAbsolutePath());
			}
		} else {
			file.delete();
		}
	}

	@Override
	protected void initWEB() {
		web = new WebService(getString(R.string.IP));

	}

	@Override
	protected void initDB() {
		sqlite = new DBSqlite(this, "ralrelix_gxdq");
	}

	@Override
	protected void initOthers() {
		createDir("/sdcard/funny/image/low/");
		createDir("/sdcard/funny/image/head/");
	}

	@Override
	protected void deleteOthers() {
		deleteDir("/sdcard/funny/");
	}

	@Override
	public void refreshUser() {

		if (this.sqlite.isLogin()) {

			DBClass data = this.sqlite.selectUser();
			data.set("login", true);
			this.setUser(data);
		} else {
			// Logged-out placeholder: requests send userid 0, and login false sends taps on the
			// comment box to LoginActivity.
			DBClass data = new DBClass();
			data.set("userid", 0);
			data.set("login", false);
			this.setUser(data);
		}

	}

}
