/*
 * Sends one framed UTF-8 text message over TCP to port 20003 of the given address, on a new
 * background thread for each call. The frame is the bytes 01 03 02, then the length bytes from
 * MyUtil.toHH, then the payload. After sending, the thread polls for about five seconds for a
 * reply whose bytes 3 and 4 hold a big-endian payload length. When a full payload is present, it
 * posts it as an OnLANMsg tagged with the caller's gid on the event bus.
 */
package com.selnevik.ip116;

import android.os.SystemClock;

import com.selnevik.event.OnLANMsg;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;
import com.selnevik.utils.MyUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class LanSocket {
    private static final Log LOG = Log.getLog();
    private LanSocketThread sendThread;
    private BlockingQueue<String> msgQueue = new ArrayBlockingQueue<String>(50);
   
    /**
     * Each call starts a separate thread; sendThread keeps only the latest one.
     */
    public void onLanSocket(String ip, String gid, String sendMsg) {
        sendThread = new LanSocketThread(ip, gid, sendMsg);
        sendThread.start();
    }
    
    /**
     * Logs each byte as two upper-case hex digits, one line per byte; masking with 0xFF maps a
     * signed -1 to 255, logged as "FF", and 0x0A gains a leading zero to become "0A".
     */
    public static void printHexString(byte[] b) {   
        for (int i = 0; i < b.length; i++) {   
        String hex = Integer.toHexString(b[i] & 0xFF);   
        if (hex.length() == 1) {   
            hex = '0' + hex;   
        }   
          Log.e("", "" + hex.toUpperCase());   
        }   
    }  
    
    public class LanSocketThread extends Thread{
        private String sendMsg;
        private String mip;
        private String mgid;
        private OutputStream outStream;
        private int available;
        private InputStream inputStream;
        
        public LanSocketThread(String ip, String gid, String msg) {
            sendMsg = msg;
            mip = ip;
            mgid = gid;
        }
        
        @Override
        public void run() {
            super.run();
            try {
                Socket socket = new Socket();
                try {
                    LOG.i("ip:" + mip + "/gid：" + mgid);
                    // No connect timeout is passed, so an unreachable address blocks this thread
                    // until the system gives up.
                    socket.connect(new InetSocketAddress(mip,20003));
                    outStream = socket.getOutputStream();
                    inputStream = socket.getInputStream();
                    byte[] mBytes = sendMsg.getBytes("utf-8");
                    // The cast to short wraps payloads longer than 32767 bytes to a negative
                    // length.
                    short data_len = (short) mBytes.length;
                    byte[] head1 = new byte[] { 0x01, 0x03, 0x02 };
                    byte[] head2 = MyUtil.toHH(data_len);
                    byte[] head = new byte[head1.length + head2.length];
                    System.arraycopy(head1, 0, head, 0, head1.length);
                    System.arraycopy(head2, 0, head, head1.length, head2.length);
                    byte[] msg = new byte[head.length + mBytes.length];
                    System.arraycopy(head, 0, msg, 0, head.length);
                    System.arraycopy(mBytes, 0, msg, head.length, mBytes.length);
                    outStream.write(msg);
                    outStream.flush();
                    // wait up to 500 polls of 10 ms for a reply
                    for (int i = 0; i < 500; i++) {
                        available = inputStream.available();
                        if (available > 0) {
                            break;
                        }
                        SystemClock.sleep(10);
                    }
                    // If nothing arrived within the polling window, reading is skipped and the
                    // socket is closed.
                    if (available > 0) {
                        // Only the bytes available at that moment are read, so a reply whose
                        // payload has not fully arrived fails the length check below and is
                        // dropped.
                        byte[] buffer = new byte[available];
                        int readLen = inputStream.read(buffer);
                        if (readLen >= 5) {
                            byte b0 = buffer[0];
                            byte b1 = buffer[1];
                            byte b2 = buffer[2];
                            byte[] lenByte = new byte[] { buffer[3], buffer[4] };
                            // Big-endian length: bytes 0x01 and 0x2C give 256 + 44 = 300.
                            int length = (buffer[3] & 0xff) << 8 | (buffer[4] & 0xff);
                            // Posts only when the whole declared payload follows the 5-byte
                            // header; any extra bytes are ignored.
                            if (length <= readLen - 5) {
                                byte[] msgBuff = new byte[length];
                                System.arraycopy(buffer, 5, msgBuff, 0, length);
                                // Decodes with the platform default charset, whereas the request
                                // was encoded as UTF-8.
                                String result = new String(msgBuff);
                                LOG.e("requst++" + result);
                                EventBusFactory.getInstance().post(new OnLANMsg(mgid, result));
                            }
                        }
                    }
                    inputStream.close();
                    outStream.close();
                    socket.close();
                }catch(SocketTimeoutException e){
                } finally {
                    socket.close();
                }
            }catch (IOException e) {
                e.printStackTrace();
            }
         
        }
    }
}
