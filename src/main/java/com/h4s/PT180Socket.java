/*
 * Keeps one TCP connection to a device at the given IP on port 20003 and exchanges length-prefixed
 * UTF-8 text frames. The constructor starts a background connect; once connected, a ReadThread
 * polls the stream into a LoopBuffer, cuts out whole frames and posts each payload with the gid on
 * the "key_lan_wifi_msg_event" LiveDataBus channel. Sends run on their own threads, and a
 * main-looper heartbeat reconnects after 60 seconds without a send. mSocket, mReadThread and
 * isStartSocket are shared by the connect, send, read and main threads.
 */
package com.h4s;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.base.livebus.LiveDataBus;
import com.base.utils.Log;
import com.base.utils.MyUtil;
import com.h4s.H4bean.OnLANMsg;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

public class PT180Socket {
	private Socket mSocket;
	private ReadThread mReadThread;
	private Handler mHandler;
	private long sendTime = 0L;
	private static final long HEART_BEAT_RATE = 60 * 1000; //每隔60秒进行一次对长连接的心跳检测
	private static final Log LOG = Log.getLog();

	private int PORT = 20003;
	private String IP = "";
	byte[] DateBuff;
	private String Gid;
	/**
	 * Gates both the read loop and heartbeat re-posting. ReadThread.release clears it, so each
	 * reconnect path sets it back to true before starting InitSocketThread.
	 */
	private boolean isStartSocket = false;
	private LoopBuffer mLoopBuffer;



	public PT180Socket(String ip, String Gid, Context mContext) {
		mHandler = new Handler(mContext.getMainLooper());
		isStartSocket = true;
		IP = ip;
		this.Gid = Gid;
		DateBuff = new byte[10240];
		mLoopBuffer = new LoopBuffer(10240);
		// With a null or empty IP no connect is attempted, and sendMsg later returns -1 after its
		// wait.
		if(IP != null && IP.length() > 0) {
			new InitSocketThread().start();
		}
	}

	/**
	 * On any negative result, tears down the read thread and socket, starts a new connect and
	 * sends once more. That second sendMsg waits up to 10 s for the new socket.
	 */
	public void sendLANMsg(final String sendMsg){
		Thread sendthread = new Thread(new Runnable() {
			@Override
			public void run() {
				int i = sendMsg(sendMsg);
				if (i < 0) {
					mHandler.removeCallbacks(heartBeatRunnable);
					if(mReadThread != null) {
						mReadThread.release();
					}
					releaseLastSocket(mSocket);
					isStartSocket = true;
					new InitSocketThread().start();
					sendMsg(sendMsg);
				}
			}
		});
		sendthread.start();
	}

	public int sendMsg(String msg) {
		// Waits up to 20 × 500 ms = 10 s for a connect thread to set mSocket.
		for(int i = 0; i < 20 && mSocket == null; i+=1) SystemClock.sleep(500);
		if (mSocket == null) return -1; //设备没有创建socket
		try {
			if (mSocket.isClosed() || mSocket.isOutputShutdown()) {
				return -2; //网络中断，socket被强制关闭
			}
			LOG.e("sendMsg ---》");
			OutputStream outputStream = mSocket.getOutputStream();
			// The length is the UTF-8 byte count: "你好" is 2 chars but 6 bytes. The short cast
			// keeps only the low 16 bits.
			int msg_len = msg.getBytes("utf-8").length;
			short msg_len_short = (short) msg_len;

			// Frame layout: 3 fixed bytes, then 2 length bytes from MyUtil.toHH, then the payload.
			// read_data reads those 2 bytes high byte first.
			byte[] head = {0x01, 0x03, 0x02};
			byte[] nb = MyUtil.toHH(msg_len_short);
			byte[] msg_byte = msg.getBytes("utf-8");

			byte[] end1 = new byte[head.length + nb.length];
			System.arraycopy(head, 0, end1, 0, head.length);
			System.arraycopy(nb, 0, end1, head.length, nb.length);

			byte[] end = new byte[end1.length + msg_byte.length];
			System.arraycopy(end1, 0, end, 0, end1.length);
			System.arraycopy(msg_byte, 0, end, head.length + nb.length, msg_byte.length);

			outputStream.write(end);
			outputStream.flush();
			// Recording the send time is what stops the heartbeat from reconnecting.
			sendTime = System.currentTimeMillis();

		} catch (IOException e) {
			e.printStackTrace();
			return -3; //socket发送异常
		}
		return 0; //正常
	}

	private void initSocket() throws SocketException {
		// 初始化Socket
		Socket socket = new Socket();
		try {
			// A failed connect is logged and the unconnected socket is closed. mSocket is only
			// set once the socket is connected.
			socket.connect(new InetSocketAddress(IP, PORT));
		} catch (IOException e) {
			e.printStackTrace();
			try {
				socket.close();
			} catch (IOException ignored) {
			}
			return;
		}
		mSocket = socket;
		if(mSocket==null){
			return;
		}
		mSocket.setKeepAlive(true); //设置长连接
		// The timeout is in milliseconds, so a blocking read waits at most 60 ms.
		mSocket.setSoTimeout(60); //设置读超时

		// 初始化线程流
		mReadThread = new ReadThread(mSocket);
		mReadThread.start();
		// Scheduled only after a successful connect, so mReadThread is set when the heartbeat
		// first runs.
		mHandler.postDelayed(heartBeatRunnable,HEART_BEAT_RATE);
	}

	class InitSocketThread extends Thread {
		@Override
		public void run() {
			super.run();

			try {
				initSocket();
			} catch (SocketException e) {
				e.printStackTrace();
			}

		}
	}

	private Runnable heartBeatRunnable = new Runnable() {
		@Override
		public void run() {
			if(isStartSocket) {
				// sendTime starts at 0, so with no sends the first check, 60 s after connecting,
				// always reconnects.
				if (System.currentTimeMillis() - sendTime >= HEART_BEAT_RATE) { //时隔60秒未发送数据则重连socket
					mHandler.removeCallbacks(heartBeatRunnable); //先移除心跳超时检测

					mReadThread.release(); //释放当前线程
					releaseLastSocket(mSocket); //释放当前socket

					//重连,重新初始化化socket与读取流
					isStartSocket = true;
					new InitSocketThread().start(); //重新运行Socket线程
				}

				mHandler.postDelayed(this, HEART_BEAT_RATE);
			}
		}
	};

	/**
	 * 释放上次的socket
	 */
	private void releaseLastSocket(Socket socket) {
		if (null != socket) {
			try {
				if (!socket.isClosed()) {
					socket.close();
				}
				// mSocket is cleared whichever socket was passed, including a ReadThread's own
				// socket.
				mSocket = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public class ReadThread extends Thread {
		private Socket socket;
		private InputStream inputStream;
		int available;
		private boolean isStart = true;

		public ReadThread(Socket socket) {
			this.socket = socket;
		}

		public void release() {
			isStart = false;
			isStartSocket = false;
			releaseLastSocket(socket);
		}

		@SuppressLint("NewApi")
		@Override
		public void run() {
			super.run();

			try {
				while (isStart && isStartSocket && socket != null && !socket.isClosed()) {
					inputStream = socket.getInputStream();
					available = inputStream.available();

					LOG.e("getInputStream ---》");

					if (available > 0) {
						byte[] builder = new byte[available];

						// Only the reported available bytes are read. write_data drops the whole
						// chunk if the ring buffer cannot hold it.
						inputStream.read(builder);
						mLoopBuffer.write_data(builder);
						// Drains every complete buffered frame; a partial frame waits until more
						// bytes arrive.
						while (isStart) {
							byte[] cmd = mLoopBuffer.read_data();
							if (cmd == null) {
								break;
							} else {
								// Strips the 5-byte header and decodes the rest as UTF-8.
								byte[] cmd_data = new byte[cmd.length - 5];
								System.arraycopy(cmd, 5, cmd_data, 0, cmd_data.length);
								String msg = new String(cmd_data,"utf-8");
								LiveDataBus.get("key_lan_wifi_msg_event",OnLANMsg.class)
										.post(new OnLANMsg(Gid,msg));
							}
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

	public void socketStop(){
		// Clearing the flag first stops heartbeat re-posting and ends the read loop; any buffered
		// partial frame is discarded.
		isStartSocket = false;
		if(mHandler != null) {
			mHandler.removeCallbacks(heartBeatRunnable); //先移除心跳超时检测
		}
		if(mReadThread != null) {
			mReadThread.release(); //释放当前线程
		}
		if(mLoopBuffer != null) {
			mLoopBuffer.clear();
		}
		releaseLastSocket(mSocket); //释放当前socket
	}

	/**
	 * Ring buffer of received bytes not yet read: r_pos and w_pos wrap at buf_size, and
	 * available_bytes counts the unread bytes. Both copy paths lock LoopBuffer.class, which every
	 * instance shares.
	 */
	class LoopBuffer {
		private int r_pos;
		private int w_pos;
		public int available_bytes;
		private byte[] buf;
		private int buf_size;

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
			int length = 0;
			// With 4 or fewer bytes, length stays 0 and the check below needs 5, so null is
			// returned. Bytes 0–2 are not checked; bytes 3 and 4 give the length high byte first,
			// so 0x00 0x0A means a 10-byte payload in a 15-byte frame.
			if(available_bytes > 4) {
				// 包头中的长度字段位于当前读位置之后
				length |= (buf[(r_pos + 3) % buf_size] & 0xff) << 8;
				length |= buf[(r_pos + 4) % buf_size] & 0xff;
			}

			// Proceeds when a whole frame is buffered or when the frame could never fit.
			if(available_bytes >= length + 5 || length + 5 > buf_size) {

			} else {
				return null;
			}


			// A frame larger than the buffer, such as a length above 10235 with 10240 bytes,
			// discards everything buffered.
			if(length + 5 > buf_size) {
				clear();
				return null;
			}

			byte[] cmd = new byte[length + 5];

			synchronized (LoopBuffer.class) {
				if ((r_pos + length + 5) <= buf_size) {
					System.arraycopy(buf, r_pos, cmd, 0, (length + 5));
					r_pos += (length + 5);
				} else {
					// Wrap example with 10240 bytes: r_pos 10235 and a 15-byte frame copy 5 bytes
					// from the end and 10 from the start, leaving r_pos at 10.
					int first_cp_len = buf_size - r_pos;
					System.arraycopy(buf, r_pos, cmd, 0, first_cp_len);
					System.arraycopy(buf, 0, cmd, first_cp_len, (length + 5) - first_cp_len);
					r_pos = (length + 5) - first_cp_len;
				}

				if(r_pos == buf_size) {
					r_pos = 0;
				}
			}
			available_bytes -= (length + 5);

			return cmd;
		}

		public void write_data(byte[] data) {
			synchronized (LoopBuffer.class) {
				int data_len = data.length;
				// A chunk that does not fit is dropped whole: 10000 held plus 500 new exceeds
				// 10240, so none of the 500 is written.
				if(available_bytes + data_len > buf_size) {
					//溢出
					return;
				}

				if ((w_pos + data_len) <= buf_size) {
					System.arraycopy(data, 0, buf, w_pos, data_len);
					w_pos += data_len;
				} else {
					// Wrap example: w_pos 10200 and 100 bytes put 40 at the end and 60 at the
					// start, leaving w_pos at 60. Both copies use w_pos before it is updated.
					System.arraycopy(data, 0, buf, w_pos, buf_size - w_pos);
					System.arraycopy(data, buf_size - w_pos, buf, 0, data_len - (buf_size - w_pos));
					w_pos = data_len - (buf_size - w_pos);
				}
				available_bytes += data_len;
			}
		}
	}
}
