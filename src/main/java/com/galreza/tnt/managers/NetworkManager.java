/*
 * Process-wide singleton that listens for CoT messages on UDP multicast and on TCP, and passes
 * each message containing "-tnt" to TNTManager.parseTNTCoTMessage. init must run first: it stores
 * the Android objects, acquires a Wi-Fi multicast lock so multicast packets reach the app, and
 * schedules both listeners. Each schedule runs on a Handler, starts a background listener thread
 * after 3 s, and repeats every 10 s. The multicast listener is only restarted when its running
 * flag is clear. onDestroy cancels both schedules, releases the lock and closes the sockets that
 * the threads publish in shared fields.
 */
package com.galreza.tnt.managers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class NetworkManager {
    private static final String TAG = NetworkManager.class.getSimpleName();

    private static NetworkManager instance;

    public static NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }

        return instance;
    }

    private Activity activity;
    private Context context;
    private Resources resources;
    private SharedPreferences sharedPreferences;

    /**
     * Condition of the multicast receive loop; the loop also ends on a timeout or an IO error.
     */
    private boolean monitorCoT = true;

    private InetAddress cotGroup = null;
    private MulticastSocket cotMulticastSocket = null;
    private WifiManager.MulticastLock multicastLock = null;

    /**
     * A no-argument Handler uses the looper of the thread that creates this instance, so both
     * schedules run there and only start threads.
     */
    private final Handler cotMulticastHandler = new Handler();
    private boolean isCoTMulticastRunning = false;
    private final Handler cotTcpHandler = new Handler();
    private final int TCP_COT_LISTENING_PORT = 8089;
    /**
     * The newest TCP sockets, published by the listener thread so onDestroy can close them from
     * outside.
     */
    private ServerSocket cotServerSocket = null;
    private Socket cotReceiveSocket = null;

    public void init(Activity activity,
                     Context context,
                     Resources resources,
                     SharedPreferences sharedPreferences) {
        this.activity = activity;
        this.resources = resources;
        this.context = context;
        this.sharedPreferences = sharedPreferences;

        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        multicastLock = wifi.createMulticastLock("multicastLock");
        // With reference counting each acquire needs a matching release; init acquires once and
        // onDestroy releases once.
        multicastLock.setReferenceCounted(true);
        multicastLock.acquire();

        startMonitorForCoTMulticast();
        startMonitorForCoTTcp();
    }

    public void onDestroy() {
        // Schedules are cancelled first so no new listener thread starts while the sockets are
        // being closed.
        cotTcpHandler.removeCallbacks(cotTcpRunnable);
        cotMulticastHandler.removeCallbacks(cotMulticastRunnable);

        if (multicastLock != null && multicastLock.isHeld()) {
            multicastLock.release();
        }

        if (cotMulticastSocket != null) {
            if (cotGroup != null) {
                try {
                    // The group is left before the socket is closed, while the socket is still
                    // usable.
                    cotMulticastSocket.leaveGroup(cotGroup);
                } catch (IOException e) {
                    Log.d(TAG, "error leaving cot multicast group: " + e);
                }
            }
            cotMulticastSocket.close();
        }

        // Closing the TCP sockets ends the listener thread's accept or read.
        try {
            if (cotServerSocket != null) {
                cotServerSocket.close();
            }
            if (cotReceiveSocket != null) {
                cotReceiveSocket.close();
            }
        } catch (IOException e) {
            Log.d(TAG, "error closing cot tcp sockets: " + e);
        }
    }

    private void startMonitorForCoTTcp() {
        // First TCP listener starts 3 s after init.
        cotTcpHandler.postDelayed(cotTcpRunnable, 3000);
    }

    private final Runnable cotTcpRunnable = new Runnable() {
        @Override
        public void run() {
            startMonitorForCotTcpThread();

            // Rescheduled every 10 s whatever the previous thread is doing. While an earlier
            // thread still holds port 8089, the new ServerSocket cannot bind, so that thread just
            // logs and ends.
            cotTcpHandler.postDelayed(cotTcpRunnable, 10000);
        }
    };

    private void startMonitorForCotTcpThread() {
        Thread cotTcpThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Socket receiveSocket = null;
                ServerSocket serverSocket = null;

                try {
                    serverSocket = new ServerSocket(TCP_COT_LISTENING_PORT);
                    cotServerSocket = serverSocket;

                    // Blocks until one client connects; each thread serves one connection and then
                    // closes both sockets, leaving the port to the next 10 s tick.
                    receiveSocket = serverSocket.accept();
                    cotReceiveSocket = receiveSocket;

                    Log.d(TAG, "client connected: " + receiveSocket.getInetAddress().getHostAddress());

                    BufferedReader in = new BufferedReader(new InputStreamReader(receiveSocket.getInputStream()));

                    String line;

                    // readLine returns null when the client closes its end. Each line is treated
                    // as a whole message, and lines without "-tnt" are dropped.
                    while ((line = in.readLine()) != null) {
                        if (line.contains("-tnt")) {
                            Log.d(TAG, "Message: " + line);

                            TNTManager.getInstance().parseTNTCoTMessage(line);
                        }
                    }

                    in.close();
                    receiveSocket.close();
                } catch (Exception e) {
                    Log.e(TAG, "Error in TCP connection: " + e);
                } finally {
                    // ensure the socket is closed after the connection is handled
                    if (receiveSocket != null) {
                        try {
                            receiveSocket.close();
                        } catch (IOException ex) {
                            Log.d(TAG, "IOException closing receiveSocket: " + ex);
                        }
                    }
                    // close the serverSocket to stop the TCP listener on this thread
                    if (serverSocket != null) {
                        try {
                            serverSocket.close();
                        } catch (IOException ex) {
                            Log.d(TAG, "IOException closing serverSocket: " + ex);
                        }
                    }
                }
            }
        });

        cotTcpThread.start();
    }

    private void startMonitorForCoTMulticast() {
        cotMulticastHandler.postDelayed(cotMulticastRunnable, 3000);
    }

    private final Runnable cotMulticastRunnable = new Runnable() {
        @Override
        public void run() {
            // Skips this tick while a multicast thread is still active, so there is only one
            // receiver at a time.
            if (!isCoTMulticastRunning) {
                startMonitorForCoTMulticastThread();
            }

            cotMulticastHandler.postDelayed(cotMulticastRunnable, 10000);
        }
    };

    public void startMonitorForCoTMulticastThread() {
        Thread cotMulticastThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Set by the thread itself. It is cleared again in cleanupCotMulticastThread, or
                // in the catch block when setup fails.
                isCoTMulticastRunning = true;
                BufferedReader input = null;
                try {
                    // Group and port are read from preferences at each start, so a changed
                    // preference takes effect on the next restart.
                    String cotMulticastGroupPref = sharedPreferences.getString("cot_multicast_group", "239.2.3.1");
                    String cotMulticastPortPref = sharedPreferences.getString("cot_multicast_port", "6969");

                    // A non-numeric port throws NumberFormatException, which the outer catch logs
                    // before clearing the running flag.
                    int cotMultiCastPort = Integer.parseInt(cotMulticastPortPref);

                    cotMulticastSocket = new MulticastSocket(cotMultiCastPort);

                    try {
                        // With no traffic, receive gives up after 5 s and the thread ends. For
                        // example, a thread started at 3 s stops near 8 s, and the 13 s tick
                        // starts a new one.
                        cotMulticastSocket.setSoTimeout(5000);
                    } catch (SocketException se) {
                        Log.d(TAG, "Socket configuration error: " + se.getMessage());
                    }

                    Log.d(TAG, "CoT Socket Created: " + cotMulticastSocket);

                    cotGroup = InetAddress.getByName(cotMulticastGroupPref);

                    Log.d(TAG, "CoT Group Created: " + cotMulticastGroupPref);

                    if (cotMulticastSocket == null) {
                        Log.e(TAG, "CoT multicast socket was not created");
                    }

                    cotMulticastSocket.joinGroup(cotGroup);

                    Log.d(TAG, "CoT joined group");

                    while (monitorCoT) {
                        // DatagramPacket truncates a longer datagram to this 2000-byte buffer.
                        byte[] buffer = new byte[2000];

                        DatagramPacket rcvPacket = new DatagramPacket(buffer, buffer.length);

                        Log.d(TAG, "waiting");

                        try {
                            cotMulticastSocket.receive(rcvPacket);
                            // InetAddress.toString() gives "hostname/address" with an empty
                            // hostname here, so removing "/" leaves the bare address. It is only
                            // used for logging.
                            String ipAddress = rcvPacket.getAddress().toString().replace("/", "");
                            Log.d(TAG, "connection made with " + ipAddress + ":" + rcvPacket.getPort());

                            // Only the received length is decoded, using the platform default
                            // charset.
                            String message = new String(rcvPacket.getData(), 0, rcvPacket.getLength());

                            if (message.contains("-tnt")) {
                                Log.d(TAG, "Message: " + message);

                                TNTManager.getInstance().parseTNTCoTMessage(message);
                            } else {
                                Log.d(TAG, "Caught CoT Message, Not -tnt, skipping");
                            }
                        } catch (SocketTimeoutException e) {
                            Log.d(TAG, "No packet received within the timeout period");

                            // The finally block calls cleanup again after the break; closing an
                            // already closed socket has no effect.
                            cleanupCotMulticastThread(input);

                            break;
                        } catch (IOException ioe) {
                            Log.d(TAG, "IO error: " + ioe.getMessage());

                            cleanupCotMulticastThread(input);

                            break;
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Exception with cot multicast socket listener thread: " + e);
                    isCoTMulticastRunning = false;
                } finally {
                    cleanupCotMulticastThread(input);
                }
            }
        });

        cotMulticastThread.start();
    }

    /**
     * Closes the reader if one was given, then the multicast socket. The running flag is only
     * cleared here when a socket exists; if socket creation fails, the catch block in the thread
     * clears it instead.
     */
    private void cleanupCotMulticastThread(BufferedReader input) {
        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
                Log.e(TAG, "Error when trying to close cot monitor thread input reader");
            }
        }

        if (cotMulticastSocket != null) {
            cotMulticastSocket.close();
            isCoTMulticastRunning = false;
        }
    }
}
