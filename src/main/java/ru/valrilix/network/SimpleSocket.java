/*
 * Sends one HTTP request body at a time to one of several host URLs and hands back the response as
 * a fully buffered, optionally gunzipped stream. send starts a worker thread and blocks on sync
 * until the worker, or cancel(), stores a result code in res and notifies. On an IOException the
 * worker advances currhost to the next host, wrapping to the first, so the following send tries
 * another URL. thsync keeps workers from overlapping, and thread identifies the only worker whose
 * result still counts.
 */
package ru.valrilix.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.zip.GZIPInputStream;

public class SimpleSocket {

	public final static boolean DEBUG = true;

	public final static int RESULT_OK = 0;
	public final static int RESULT_NO_CONNECT = -1;
	public final static int RESULT_CONNECTION_EXCEPTION = -2;
	public final static int RESULT_OTHER_EXCEPTION = -3;
	public final static int RESULT_CANCEL = -4;
	private Thread thread;
	private InputStream is = null;
	private int res;
	private ServerSocket ssc;
	/**
	 * Index into hosts of the URL that the next send uses.
	 */
	int currhost = 0;
	private String[] hosts;

	private URLConnection connection;

	private Hashtable<String, String> sendParams = new Hashtable<String, String>();
	/**
	 * Cleared by close() so that hold() releases the local server socket instead of binding it.
	 */
	private boolean hold = true;
	private final Object sync = new Object();
	private final Object thsync = new Object();

	public SimpleSocket(final String[] h) {
		this.hosts = h;
		this.currhost = 0;
	}

	public void close() {
		this.hold = false;
		this.hold();
		try {
			this.is.close();
		} catch (final Exception _ex) {

		}
		this.is = null;
		this.hosts = null;
		this.connection = null;
		this.thread = null;

	}

	/**
	 * Closes any response stream, cuts the timeouts to 1 ms and nulls thread so the running worker
	 * no longer reports; then stores RESULT_CANCEL and wakes the blocked send.
	 */
	public void cancel() {
		try {
			this.is.close();
		} catch (final Exception _ex) {
		}
		this.is = null;
		try {
			this.connection.setConnectTimeout(1);
		} catch (final Exception _ex) {
		}
		try {
			this.connection.setReadTimeout(1);
		} catch (final Exception _ex) {
		}
		try {
			this.thread = null;
		} catch (final Exception _ex) {
		}
		synchronized (this.sync) {
			this.res = RESULT_CANCEL;
			this.sync.notify();
		}

	}

	// Binds (or releases, once closed) a local server socket on a fixed port.
	private void hold() {
		try {
			if (!this.hold) {
				throw (new Exception());
			}
			// Binds port 45678 only when no socket is bound there yet, so repeated sends reuse the
			// same one.
			if (this.ssc == null || this.ssc.getLocalPort() != 45678) {
				this.ssc = new ServerSocket(45678);
			}
		} catch (final Exception e) {
			// Reached on a bind failure or, through the exception thrown above, after close();
			// either way the socket is closed and dropped.
			try {
				this.ssc.close();
			} catch (final Exception _ex) {
			}
			this.ssc = null;
		}
	}

	public InputStream getInputStream() {
		// Null until a send has started, and again after cancel() or close().
		return this.thread == null ? null : this.is;
	}

	public int send(final byte[] data, final int timeout) {
		// Reset so that a code left over from the previous call is not returned.
		this.res = RESULT_OK;
		this.thread = new Thread(new Runnable() {
			public void run() {
				// Holding thsync makes a new worker wait until any earlier worker, e.g. one
				// abandoned by cancel(), has finished.
				synchronized (thsync) {
					try {
						try {
							if (SimpleSocket.this.is != null) {
								SimpleSocket.this.is.close();
							}
							SimpleSocket.this.is = null;
						} catch (final Exception _ex) {
						}

						SimpleSocket.this.connection = null;
						SimpleSocket.this.connection = new URL(
								SimpleSocket.this.hosts[SimpleSocket.this.currhost])
								.openConnection();
						SimpleSocket.this.connection.setReadTimeout(timeout);
						SimpleSocket.this.hold();

						SimpleSocket.this.connection.setDoOutput(true);

						SimpleSocket.this.connection.setRequestProperty(
								"Accept-Encoding", "gzip");
						final OutputStream os = SimpleSocket.this.connection
								.getOutputStream();
						os.write(data);

						os.flush();
						os.close();

					} catch (final IOException e) {
						e.printStackTrace();
						// Round-robin: with three hosts, index 2 wraps to 0 and any other index
						// moves up by one.
						if (SimpleSocket.this.currhost == SimpleSocket.this.hosts.length - 1) {
							SimpleSocket.this.currhost = 0;
						} else {
							SimpleSocket.this.currhost++;
						}
						synchronized (SimpleSocket.this.sync) {
							// A worker abandoned by cancel() stays silent, so it cannot overwrite
							// RESULT_CANCEL or wake a later send.
							if (Thread.currentThread() == SimpleSocket.this.thread) {
								SimpleSocket.this.res = RESULT_CONNECTION_EXCEPTION;
								SimpleSocket.this.sync.notify();
							}
						}
						return;
					} catch (final Exception e) {
						e.printStackTrace();
						synchronized (SimpleSocket.this.sync) {
							if (Thread.currentThread() == SimpleSocket.this.thread) {
								SimpleSocket.this.res = RESULT_OTHER_EXCEPTION;
								SimpleSocket.this.sync.notify();
							}
						}
						return;
					}

					try {
						// If cancel() ran while the body was being written, the response is not
						// read.
						if (SimpleSocket.this.res == RESULT_CANCEL) {
							synchronized (SimpleSocket.this.sync) {
								SimpleSocket.this.sync.notify();
							}
							return;
						}

						// The whole body is read into memory so the stream returned to callers no
						// longer depends on the connection.
						SimpleSocket.this.is = SimpleSocket.this.connection
								.getInputStream();
						final ByteArrayOutputStream baos = new ByteArrayOutputStream(
								1024);
						{
							byte[] buffer = new byte[1024];
							int loaded;
							while ((loaded = SimpleSocket.this.is.read(buffer)) > -1) {
								baos.write(buffer, 0, loaded);
							}

						}
						SimpleSocket.this.is = new ByteArrayInputStream(baos
								.toByteArray());
						baos.close();

						String encoding = SimpleSocket.this.connection
								.getHeaderField("Content-Encoding");
						// Only a gzip Content-Encoding, answering the Accept-Encoding header set
						// above, gets a decompressing wrapper.
						if ("gzip".equals(encoding)) {
							SimpleSocket.this.is = new GZIPInputStream(
									SimpleSocket.this.is);
						}

						if (Thread.currentThread() == SimpleSocket.this.thread) {
							synchronized (SimpleSocket.this.sync) {
								SimpleSocket.this.res = SimpleSocket.this.is == null ? RESULT_NO_CONNECT
										: RESULT_OK;
								SimpleSocket.this.sync.notify();
							}
						}
					} catch (final IOException e) {
						e.printStackTrace();
						if (SimpleSocket.this.currhost == SimpleSocket.this.hosts.length - 1) {
							SimpleSocket.this.currhost = 0;
						} else {
							SimpleSocket.this.currhost++;
						}
						synchronized (SimpleSocket.this.sync) {
							if (Thread.currentThread() == SimpleSocket.this.thread) {
								SimpleSocket.this.res = RESULT_CONNECTION_EXCEPTION;
								SimpleSocket.this.sync.notify();
							}
						}
					} catch (final Exception e) {
						e.printStackTrace();
						synchronized (SimpleSocket.this.sync) {
							if (Thread.currentThread() == SimpleSocket.this.thread) {
								SimpleSocket.this.res = RESULT_OTHER_EXCEPTION;
								SimpleSocket.this.sync.notify();
							}

						}
					}
				}
			}
		});
		synchronized (this.sync) {
			// The worker starts while sync is held, so its notify can only come once this wait
			// has begun.
			this.thread.start();
			try {
				// Waits for a notify from the worker or cancel().
				this.sync.wait();
			} catch (final Exception _ex) {
			}
		}

		// One of the RESULT_ codes; RESULT_OK means getInputStream() holds the response.
		return this.res;
	}
}
