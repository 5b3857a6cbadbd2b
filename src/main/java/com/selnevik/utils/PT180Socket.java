/*
 * Keeps one TCP connection on port 20003 to an address resolved through SystemUtility.reach,
 * framing sends as three fixed bytes, two length bytes and UTF-8. mSocket is set only after
 * connect succeeds, and incoming bytes are reassembled in a 10240-byte ring buffer before each
 * payload is posted with Gid as an OnLANMsg. A main-looper heartbeat every 60 s reconnects when no
 * send has succeeded. ReadThread.release clears isStartSocket for the whole object, so each
 * reconnect path sets it back before starting InitSocketThread.
 */
package com.selnevik.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.selnevik.SystemUtility;
import com.selnevik.event.OnLANMsg;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

public class PT180Socket {
	private static final Log LOG = Log.getLog();

	private ReadThread mReadThread;
	private Socket mSocket;
	private static final long HEART_BEAT_RATE = 1 * 60 * 1000;
	private long sendTime = 0L;
	private int PORT = 20003;
	private String IP = "";
	private String Gid;
	private boolean isStartSocket = false;
	private Handler mHandler;
	byte[] DateBuff;
	private LoopBuffer mLoopBuffer;

	public PT180Socket(String ip, String gid, Context mContext) {
		this.mHandler = new Handler(mContext.getMainLooper());
		this.isStartSocket = true;
		this.IP = ip;
		this.Gid = gid;
		DateBuff = new byte[10240];
		mLoopBuffer = new LoopBuffer(10240);
		if (IP != null && IP.length() > 0) {
			new InitSocketThread().start();
		}
	}

	/**
	 * isStartSocket must be set after release, which clears it; a new reader started with it false
	 * would leave its loop at once. The single retry then waits in sendMsg for the new connection.
	 */
	public void sendLANMsg(final String sendMsg) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int isSuccess = sendMsg(sendMsg);
				if (isSuccess < 0) {
					mHandler.removeCallbacks(heartBeatRunnable);
					if (mReadThread != null) {
						mReadThread.release();
					}
					releaseLastSocket(mSocket);
					isStartSocket = true;
					new InitSocketThread().start();
					sendMsg(sendMsg);
				}
			}
		}).start();

	}

	/**
	 * Waits up to 20 × 500 ms for mSocket; since initSocket publishes it only after a successful
	 * connect, non-null here means connected. Returns 0, or -1, -2 or -3 for a missing, closed or
	 * failing socket.
	 */
	public int sendMsg(String sendMsg) {
		int i = 0;
		for (; i < 20; i++) {
			if (mSocket != null) {
				break;
			}
			SystemClock.sleep(500);
		}

		if (mSocket == null) {
			return -1;
		}

		if (mSocket.isClosed() || mSocket.isOutputShutdown()) {
			return -2;
		}

		try {
	        LOG.e("sendMsg ---》");
			OutputStream os = mSocket.getOutputStream();
			short data_len = (short) sendMsg.getBytes("utf-8").length;
			byte[] head = new byte[] { 0x01, 0x03, 0x02 };
			byte[] len = MyUtil.toHH(data_len);
			byte[] mBytes = sendMsg.getBytes("utf-8");
			byte[] header = new byte[head.length + len.length];
			System.arraycopy(head, 0, header, 0, head.length);
			System.arraycopy(len, 0, header, head.length, len.length);
			byte[] packet = new byte[header.length + mBytes.length];
			System.arraycopy(header, 0, packet, 0, header.length);
			System.arraycopy(mBytes, 0, packet, header.length, mBytes.length);
			os.write(packet);
			os.flush();
			sendTime = System.currentTimeMillis();
		} catch (IOException e) {
			e.printStackTrace();
			return -3;
		}
		return 0;
	}

	/**
	 * On connect failure the socket is closed and nothing is scheduled, so mSocket stays null and
	 * a waiting sendMsg returns -1. setSoTimeout takes milliseconds, so a blocking read gives up
	 * after 60 ms; the reader reads only after available() reports bytes.
	 */
	private void initSocket() throws SocketException {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(SystemUtility.reach(IP), PORT));

		} catch (IOException e) {
			e.printStackTrace();
			try {
				socket.close();
			} catch (IOException ignored) {
			}
			return;
		}
		mSocket = socket;
		if (mSocket != null) {
			mSocket.setKeepAlive(true);
			mSocket.setSoTimeout(60);
			mReadThread = new ReadThread(mSocket);
			mReadThread.start();
			mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);
		}
	}

	class InitSocketThread extends Thread {

		public void run() {
			super.run();
			try {
				initSocket();
			} catch (SocketException e) {
				e.printStackTrace();
			}
		}
	}

	private void releaseLastSocket(Socket sk) {
		if (sk != null) {
			try {
				if (!sk.isClosed()) {
					sk.close();
				}
				mSocket = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void socketStop() {
		this.isStartSocket = false;
		if (mHandler != null) {
			mHandler.removeCallbacks(heartBeatRunnable);
		}
		if (mReadThread != null) {
			mReadThread.release();
		}
		if (mLoopBuffer != null) {
			mLoopBuffer.clear();
		}
		releaseLastSocket(mSocket);
	}

	private Runnable heartBeatRunnable = new Runnable() {

		@Override
		public void run() {
			if (isStartSocket) {
				if ((System.currentTimeMillis() - sendTime) >= HEART_BEAT_RATE) {
					mHandler.removeCallbacks(heartBeatRunnable);
					mReadThread.release();
					releaseLastSocket(mSocket);
					// Restores the flag that mReadThread.release just cleared, so the new reader's
					// loop can run.
					isStartSocket = true;
					new InitSocketThread().start();
				}
				mHandler.postDelayed(this, HEART_BEAT_RATE);
			}
		}
	};

	/**
	 * Ring buffer of frames: w_pos and r_pos wrap at buf_size and available_bytes counts unread
	 * bytes; its lock is LoopBuffer.class, shared by every instance.
	 */
	class LoopBuffer {
		private byte buf[];
		private int w_pos;
		private int r_pos;
		private int buf_size;
		public int available_bytes;

		public LoopBuffer(int size) {
			buf = new byte[size];
			buf_size = size;
			r_pos = 0;
			w_pos = 0;
			available_bytes = 0;
		}

		public void clear() {
			r_pos = 0;
			w_pos = 0;
			available_bytes = 0;
		}

		public byte[] read_data() {
			byte b[] = null;
			int dataLen = 0;
			// With four or fewer bytes dataLen stays 0, the check below then needs 5, and null is
			// returned.
			if (available_bytes > 4) {
				// packet length is in header bytes 3 and 4, relative to the read position
				dataLen = (buf[(r_pos + 3) % buf_size] & 0xff) << 8 | buf[(r_pos + 4) % buf_size] & 0xff;
			}
			// A frame longer than the whole buffer can never complete, so everything buffered is
			// discarded and null returned; e.g. length 0xFFFF needs 65540 bytes.
			if (available_bytes >= dataLen + 5 || dataLen + 5 > buf_size) {
				if (dataLen + 5 > buf_size) {
					clear();
				} else {
					int len = dataLen + 5;

					b = new byte[len];

					synchronized (LoopBuffer.class) {
						if (r_pos + len <= buf_size) {
							System.arraycopy(buf, r_pos, b, 0, len);
							r_pos += len;
						} else {
							// Wrap example with buf_size 10240: r_pos 10238 and len 7 copy 2 bytes
							// from the end and 5 from the start, leaving r_pos 5.
							int len1 = buf_size - r_pos;
							System.arraycopy(buf, r_pos, b, 0, len1);
							System.arraycopy(buf, 0, b, len1, len - len1);
							r_pos = len - len1;
						}

						if (r_pos == buf_size)
							r_pos = 0;
					}

					available_bytes -= len;
				}
			}
			return b;
		}

		public void write_data(byte b[]) {
			synchronized (LoopBuffer.class) {
				int len = b.length;
				// A chunk that does not fit the free space is dropped whole, not partly written;
				// after an exact fit w_pos equals buf_size, and the next write takes the wrap
				// branch with len1 0, starting at index 0.
				if (available_bytes + len <= buf_size) {
					if (w_pos + len <= buf_size) {
						System.arraycopy(b, 0, buf, w_pos, len);
						w_pos += len;
					} else {
						int len1 = buf_size - w_pos;
						System.arraycopy(b, 0, buf, w_pos, len1);
						System.arraycopy(b, len1, buf, 0, len - len1);
						w_pos = len - len1;
					}

					available_bytes += len;
				}
			}
		}
	}

	public class ReadThread extends Thread {
		int available;
		private boolean isStart = true;
		private InputStream inputStream;
		private Socket socket;

		public ReadThread(Socket sk) {
			socket = sk;
		}

		public void release() {
			isStart = false;
			isStartSocket = false;
			releaseLastSocket(socket);
		}

		@SuppressLint("NewApi")
		public void run() {
			super.run();

			try {
				while (isStart && isStartSocket && socket != null && !socket.isClosed()) {
					inputStream = socket.getInputStream();
					available = inputStream.available();
			        LOG.e("getInputStream ---》");
					if (available > 0) {
						byte[] reserved = new byte[available];
						inputStream.read(reserved);
						
						// Each read is appended, then every complete frame is drained; a partial
						// frame stays buffered for the next read, and only socketStop clears it.
						mLoopBuffer.write_data(reserved);
						while (isStart) {
							byte b[] = mLoopBuffer.read_data();
							if (b == null)
								break;

							// Strips the 5-byte header and decodes the payload as UTF-8.
							byte[] buff = new byte[b.length - 5];
							System.arraycopy(b, 5, buff, 0,
									buff.length);
							String result = new String(buff, "utf-8");
							EventBusFactory.getInstance().post(new OnLANMsg(Gid, result));
						}
					} else {
						SystemClock.sleep(200);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
