/*
 * A read-only content provider that serves one file from the APK download folder on external
 * storage, picked by the last path segment of the requested address. It reports every address as
 * an Android package type. Query, insert, delete and update do nothing and return null or 0.
 * UpdateService builds the address this provider serves.
 */
package com.calvobex.jmsht.widget;

import java.io.File;
import java.io.FileNotFoundException;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import com.calvobex.jmsht.Constant;

/**
 * 把 UpdateService 下载的安装包交给安装界面：content://com.calvobex.jmsht.app.apk/NAME.apk 只读，
 * 只取地址里的文件名，所以只能读到下载目录里的文件
 */
public class ApkProvider extends ContentProvider {
	static final String AUTHORITY = "com.calvobex.jmsht.app.apk";

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// The folder joins the external storage root with Constant.ApkPath, the same base that
		// UpdateService writes to.
		File apk = new File(Environment.getExternalStorageDirectory() + Constant.ApkPath,
				new File(uri.getLastPathSegment()).getName());
		// The mode argument is ignored and the file is always opened read-only; a missing file
		// raises FileNotFoundException.
		return ParcelFileDescriptor.open(apk, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return "application/vnd.android.package-archive";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
