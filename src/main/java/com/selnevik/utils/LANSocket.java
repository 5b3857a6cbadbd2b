/*
 * Keeps one TCP connection to IP on port 20003, opened on a background thread by the constructor
 * when IP is non-empty. Outgoing strings are framed as three fixed bytes, two length bytes and the
 * UTF-8 payload. ReadThread parses the same five-byte header and posts each payload with Gid as an
 * OnLANMsg on the EventBus. A main-looper heartbeat every 60 s reconnects when no send has
 * succeeded in that time, and mSocket, mReadThread, isStartSocket and sendTime are shared by all
 * these threads.
 */
package com.selnevik.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.selnevik.event.OnLANMsg;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

public class LANSocket {
	private static final Log LOG = Log.getLog();

	private ReadThread mReadThread;
	private Socket mSocket;
	private static final long HEART_BEAT_RATE = 60 * 1000;
	private long sendTime = 0L;
	private int PORT = 20003;
	private String IP = "";
	private String Gid;
	private boolean isStartSocket = false;
	private Handler mHandler;
	public LANSocket(String ip, String gid, Context mContext) {
		this.mHandler = new Handler(mContext.getMainLooper());
		this.isStartSocket = true;
		this.IP = ip;
		this.Gid = gid;
		LOG.i("pt180 ip --->" + IP + "/gid:" + Gid);
		if (IP != null && IP.length() > 0) {
			new InitSocketThread().start();
		}
	}
	
	/**
	 * Runs off the caller's thread; on any negative result it tears down the reader and socket,
	 * starts a reconnect and retries once, the retry's wait in sendMsg giving the new connection
	 * up to 3 s since releaseLastSocket nulled mSocket.
	 */
	public void sendLANMsg(final String sendMsg) {	
		new Thread(new Runnable() {
			@Override
			public void run() {
				int isSuccess = sendMsg(sendMsg);
				if (isSuccess < 0) {
					isStartSocket = true;
					mHandler.removeCallbacks(heartBeatRunnable);
					if (mReadThread != null) {
						mReadThread.release();	
					}	
					releaseLastSocket(mSocket);
					new InitSocketThread().start();
					sendMsg(sendMsg);
				}	
			}
		}).start();
	
	}
	
	/**
	 * Returns 0 on success, -1 if no socket exists after waiting up to 10 × 300 ms, -2 if closed
	 * or output shut, -3 on a write error; e.g. "hi" goes out as 7 bytes: 3 head, 2 length, 2
	 * payload.
	 */
	public int sendMsg(String sendMsg) {
		int i = 0;
		for (; i < 10; i++) {
			Socket sk = mSocket;
			if (sk != null && sk.isConnected()) {
				break;
			}
			SystemClock.sleep(300);
		}
		
		if (mSocket == null) {
			return -1;
		}
		
		if (mSocket.isClosed()||mSocket.isOutputShutdown()) {
			return -2;
		}
		
		try {
			OutputStream os = mSocket.getOutputStream();
			short data_len = (short) sendMsg.getBytes("utf-8").length;
		    byte[] head = new byte[]{0x01,0x03,0x02};
		    byte[] len = MyUtil.toHH(data_len);
		    byte[] mBytes = sendMsg.getBytes("utf-8");
		    byte[] header = new byte[head.length+len.length];	  
		    System.arraycopy(head, 0, header, 0, head.length);
		    System.arraycopy(len, 0, header, head.length, len.length); 
		    byte[] packet = new byte[header.length+mBytes.length];
		    System.arraycopy(header, 0, packet, 0, header.length);
		    System.arraycopy(mBytes, 0, packet, header.length, mBytes.length);
		    os.write(packet);
			os.flush();
			// Only a successful write moves sendTime, which the heartbeat checks before
			// reconnecting.
			sendTime = System.currentTimeMillis();
		} catch (IOException e) {
			e.printStackTrace();
			return -3;
		}
		return 0;
	}
	
	/**
	 * A failed connect is only logged: the reader still starts on the unconnected socket and the
	 * heartbeat is still scheduled, so a later heartbeat with no recent send retries the
	 * connection.
	 */
	private void initSocket() {
		mSocket = new Socket();
		try {	
			mSocket.connect(new InetSocketAddress(IP,PORT));
		} catch (IOException e) {
			e.printStackTrace();
		}
		mReadThread = new ReadThread(mSocket);
		mReadThread.start();
		mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);
	}

	class InitSocketThread extends Thread {
		
		public void run(){
			super.run();
			initSocket();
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
		LOG.e("socketStop");
		this.isStartSocket = false;
		if (mHandler != null) {
			mHandler.removeCallbacks(heartBeatRunnable);
		}
		if (mReadThread != null) {
			mReadThread.release();	
		}
		releaseLastSocket(mSocket);
	}
	
	private Runnable heartBeatRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Reposts itself every 60 s while isStartSocket is true; socketStop clears the flag
			// and removes pending callbacks to end the cycle.
			if (isStartSocket) {
				if((System.currentTimeMillis() - sendTime) >= HEART_BEAT_RATE){
					mHandler.removeCallbacks(heartBeatRunnable);
					mReadThread.release();
					releaseLastSocket(mSocket);
					new InitSocketThread().start();
				}
				mHandler.postDelayed(this, HEART_BEAT_RATE);
			}
		}
	};

	/*获取服务端返回的数据*/
	public class ReadThread extends Thread {
		int available;
		private boolean isStart = true;
		private InputStream inputStream;
		private Socket socket;
		private byte[] pending = new byte[0];

		public ReadThread(Socket sk) {
			socket = sk;
		}
		public void release() {
			isStart = false;
			releaseLastSocket(socket);
		}

		@SuppressLint("NewApi")
		public void run() {
			super.run();
			try {
				// isStartSocket is checked each pass, so socketStop also ends this loop; with no
				// bytes available it polls every 200 ms.
				while (isStart && isStartSocket && socket != null && !socket.isClosed()) {
					inputStream = socket.getInputStream();
					available = inputStream.available();
					if (available > 0) {
						byte[] fresh = new byte[available];
						int n = Math.max(inputStream.read(fresh), 0);
						// pending holds the tail of an incomplete packet from earlier reads and is
						// joined in front of the new bytes.
						byte[]reserved = new byte[pending.length + n];
						System.arraycopy(pending, 0, reserved, 0, pending.length);
						System.arraycopy(fresh, 0, reserved, pending.length, n);
						int i = 0;
						// Needs all five header bytes at i, with the length read high byte first;
						// e.g. 12 bytes with length 5 yield one 10-byte packet, i ends at 10 and 2
						// bytes carry over in pending.
						for (; i < reserved.length-4;) {
							//连包
							byte play = reserved[i];
							byte type = reserved[i+1];
							byte event = reserved [i+2];
							byte[] lenBytes = new byte[2];
							lenBytes[0] = reserved[i+3];
							lenBytes[1] = reserved[i+4];
							int jsonLen = (reserved[i+3] & 0xff) << 8 | reserved[i+4] & 0xff;
							byte[] buff = null;
							String json = null;
							// Stops at a packet whose payload runs past the bytes read so far;
							// its bytes are kept for the next pass.
							if (reserved.length < i + 5 + jsonLen) {
								break;
							}
							else {
								buff = new byte[jsonLen];
								System.arraycopy(reserved, i + 5, buff, 0, jsonLen);
								json = new String(buff);
								LOG.i("socket request:" + json);
								EventBusFactory.getInstance().post(new OnLANMsg(Gid, json));
							}
							i += (jsonLen + 5);
						}
						pending = Arrays.copyOfRange(reserved, i, reserved.length);
					}
					else {
						SystemClock.sleep(200);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	
	
}
