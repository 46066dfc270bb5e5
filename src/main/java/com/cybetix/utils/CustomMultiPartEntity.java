/*
 * Wraps the stream that a multipart entity is written to in CountingOutputStream. Every write is
 * passed through first, and then the listener receives the running byte total. The listener runs
 * on whichever thread sends the entity.
 */
package com.cybetix.utils;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/** A multipart entity that reports the bytes written so far while it is sent. */
public class CustomMultiPartEntity extends MultipartEntity {
	private final ProgressListener listener;

	public CustomMultiPartEntity(ProgressListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new CountingOutputStream(outstream, listener));
	}

	public static interface ProgressListener {
		void transferred(long num);
	}

	public static class CountingOutputStream extends FilterOutputStream {
		private final ProgressListener listener;
		/**
		 * Cumulative, not per write: writes of 1024 and then 500 bytes report 1024 and then 1524.
		 */
		private long transferred;

		public CountingOutputStream(OutputStream out, ProgressListener listener) {
			super(out);
			this.listener = listener;
			this.transferred = 0;
		}

		/**
		 * Overridden so a block goes out in one call; FilterOutputStream would otherwise send it
		 * byte by byte through write(int).
		 */
		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
			transferred += len;
			// Called only after the bytes have been handed on, so the count never runs ahead of
			// what was written.
			listener.transferred(transferred);
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			transferred++;
			listener.transferred(transferred);
		}
	}
}
