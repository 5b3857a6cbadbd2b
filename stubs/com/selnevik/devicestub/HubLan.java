package com.selnevik.devicestub;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the LAN side of an H4 hub in AP mode: the phone on the hub's own Wi-Fi reaches it
 * at 192.168.5.1:20003 (here 127.0.0.1:20003). Each frame is 01 03 02, the length of the payload
 * (two bytes, big-endian) and the UTF-8 JSON payload; every request is answered on its
 * connection, in the same framing, by the hub whose Wi-Fi the phone joined (HubStub.lan).
 */
final class HubLan {
    static final int PORT = 20003;
    private static ServerSocket server;

    private HubLan() {
    }

    /**
     * Starts listening, unless it already does. The port is the hub's fixed one: while another
     * process on this machine holds it (a hub of its own in AP mode), this waits up to 20 s.
     */
    static synchronized void listen() {
        if (server != null) {
            return;
        }
        for (int tries = 0; server == null; tries++) {
            try {
                ServerSocket s = new ServerSocket();
                s.setReuseAddress(true);
                s.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT));
                server = s;
            } catch (IOException e) {
                if (tries == 100) {
                    e.printStackTrace();
                    return;
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ie) {
                    return;
                }
            }
        }
        final ServerSocket listening = server;
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        final Socket socket = listening.accept();
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        }, "hub-lan-connection");
                        t.setDaemon(true);
                        t.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "hub-lan");
        accept.setDaemon(true);
        accept.start();
    }

    /** Stops listening (the hub left AP mode); connections already open are served to their end. */
    static synchronized void close() {
        if (server != null) {
            try {
                server.close();
            } catch (IOException ignored) {
                // closed already
            }
            server = null;
        }
    }

    private static void serve(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (true) {
                byte[] head = new byte[5];
                in.readFully(head);
                byte[] body = new byte[(head[3] & 0xff) << 8 | head[4] & 0xff];
                in.readFully(body);
                DeviceStub d = Broker.apDevice();
                String reply = d instanceof HubStub ? ((HubStub) d).lan(new String(body, StandardCharsets.UTF_8)) : null;
                if (reply != null) {
                    byte[] payload = reply.getBytes(StandardCharsets.UTF_8);
                    byte[] frame = new byte[payload.length + 5];
                    frame[0] = 0x01;
                    frame[1] = 0x03;
                    frame[2] = 0x02;
                    frame[3] = (byte) (payload.length >> 8);
                    frame[4] = (byte) payload.length;
                    System.arraycopy(payload, 0, frame, 5, payload.length);
                    out.write(frame);
                    out.flush();
                }
            }
        } catch (IOException e) {
            // the phone closed the connection
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
                // closed already
            }
        }
    }
}
