/*
 * Provides two device features for the tests. A content provider answers every media query with
 * one fixed row and every call with a file URI built from its argument. An ImageView shadow
 * decodes file URIs with BitmapFactory. Tests install the provider with setupContentProvider under
 * the media authority and the shadow through @Config.
 */
package com.cybetix;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowView;

/** Test-only stand-ins for what a device has and Robolectric at SDK 35 lacks on this JVM. */
public class DeviceStandIns {

	/** The device's media store: the gallery's picked image, and the scan a camera request asks for. */
	public static class MediaStore extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Ignores the URI, projection, selection and order. It always returns the single row with
		 * _id 1 and that image path.
		 */
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "_data" });
			cursor.addRow(new Object[] { 1, "/sdcard/DCIM/photo.jpg" });
			return cursor;
		}
		/**
		 * Wraps the argument as a file URI under EXTRA_STREAM. A null argument makes new File
		 * throw.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
		public String getType(Uri uri) { return null; }
		/**
		 * Writes are accepted and ignored, returning null or zero.
		 */
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String where, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
	}

	/**
	 * The device's picture decoding for ImageView.setImageURI(file), which Robolectric at SDK 35
	 * cannot do on this JVM (ImageDecoder on a file descriptor): decodes the file as a device does.
	 */
	@Implements(ImageView.class)
	public static class FileImageView extends ShadowView {
		@RealObject
		private ImageView view;

		@Implementation
		protected void setImageURI(Uri uri) { view.setImageBitmap(BitmapFactory.decodeFile(uri.getPath())); }
	}
}
