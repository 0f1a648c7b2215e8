/*
 * Part of the stand-ins for the QQ Connect SDK's user info and the Weibo SDK's users API: serves the simulated user's avatar (a small PNG) on
 * the loopback interface, so the avatar URL in the user info really answers with an image, as the
 * app downloads it. Nothing leaves the machine.
 */
package com.tencent.connect;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public final class AvatarServer {

    private static final byte[] PNG = {
            -119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82,
            0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0, -112, -111, 104,
            54, 0, 0, 0, 22, 73, 68, 65, 84, 120, -38, 99, -16, -102, -16, -120,
            36, -60, 48, -86, 97, 84, -61, -16, -43, 0, 0, 114, -39, -68, 16, -39,
            50, 123, 6, 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126,
    };

    private static int sPort = -1;

    private AvatarServer() {
    }

    /** The URL of the avatar named name; starts the loopback server on first use. */
    public static synchronized String url(String name) {
        if (sPort < 0) {
            try {
                final ServerSocket server = new ServerSocket(0, 16, InetAddress.getByName("127.0.0.1"));
                sPort = server.getLocalPort();
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (true) {
                            try {
                                serve(server.accept());
                            } catch (Exception e) {
                                return;
                            }
                        }
                    }
                }, "avatar-server");
                t.setDaemon(true);
                t.start();
            } catch (Exception e) {
                return "http://127.0.0.1:1/" + name + ".png";
            }
        }
        return "http://127.0.0.1:" + sPort + "/" + name + ".png";
    }

    private static void serve(Socket socket) {
        try {
            socket.setSoTimeout(5000);
            InputStream in = socket.getInputStream();
            int state = 0;
            int c;
            while (state < 4 && (c = in.read()) != -1) {
                state = (c == '\r' || c == '\n') ? state + 1 : 0;
            }
            OutputStream out = socket.getOutputStream();
            out.write(("HTTP/1.0 200 OK\r\nContent-Type: image/png\r\nContent-Length: " + PNG.length
                    + "\r\nConnection: close\r\n\r\n").getBytes("US-ASCII"));
            out.write(PNG);
            out.flush();
        } catch (Exception e) {
            // the client went away
        } finally {
            try {
                socket.close();
            } catch (Exception e) {
                // already closed
            }
        }
    }
}
