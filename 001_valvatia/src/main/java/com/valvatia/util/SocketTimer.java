package com.valvatia.util;

import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * A singleton class which provides timing wrappers around Socket methods.
 * <P>
 * Since Socket currently does not properly implement
 * the timeout parameter in many circumstances, you can use the
 * SocketTimer to call the underlying Socket's methods
 * for you and wrap the return in a timer.  Note that this
 * solution is still imperfect and dependent on the
 * implementation of the JVM.  Consequently, it is
 * recommended that threads should use this timer
 * and should always turn off keep-alive-ness to prevent
 * thread hangups.
 *
 */
public class SocketTimer {

    /**
     * Created when the class loads, so getInstance needs no locking and always returns this one
     * instance.
     */
    private static SocketTimer _this = new SocketTimer();

    /** Default constructor.  Private for singleton. */
    private SocketTimer() {
    }

    /** Return the singleton instance of the SocketTimer class. */
    public static SocketTimer getInstance() {
        return _this;
    }

    /**
     * Create a Socket with a default timer for connect and IO if one is needed.
     *
     * @param host The hostname to connect to.
     * @param port The port to conect to.
     * @param timeout The number of milliseconds to wait before timing
     * out.  Note that the timeout may be a total attempt time rather than
     * a time in each phase of the socket's actions.
     *
     * @throws IOException If there is an error creating the socket
     * throws               (e.g., too many open files).
     * @throws UnknownHostException If the host cannot be found.
     * @throws ConnectException If the timeout is reached.
     */
    public Socket newSocket(String host, int port, int timeout)
    throws ConnectException, IOException, UnknownHostException {
        // The same value bounds both the connect and each read. Zero means a blocking connect and
        // reads with no timeout.
        return newSocket(host, port, timeout, timeout);
    }

    /**
     * Create a Socket with the given timers if one is needed.
     *
     * @param host The hostname to connect to.
     * @param port The port to conect to.
     * @param connTimeout The number of milliseconds to wait for
     * the connection to be established before timing
     * out.  Note that the timeout may be a total attempt time rather than
     * a time in each phase of the socket's actions.
     * @param ioTimeout The number of milliseconds to wait for
     * the read/write to be completed across the socket connection
     * before timing out.
     *
     * @throws IOException If there is an error creating the socket
     * throws               (e.g., too many open files).
     * @throws UnknownHostException If the host cannot be found.
     * @throws ConnectException If the connect timeout is reached.
     */
    public Socket newSocket(String host, int port, int connTimeout, int ioTimeout)
    throws ConnectException, IOException, UnknownHostException {
        // Negative timeouts are rejected before any thread is started or socket opened.
        if (connTimeout < 0) {
            throw new IllegalArgumentException(Messages.getString("SocketTimer.0")); //$NON-NLS-1$
        }

        if (ioTimeout < 0) {
            throw new IllegalArgumentException(Messages.getString("SocketTimer.1")); //$NON-NLS-1$
        }
        Socket socket = null;
        // A connect timeout of zero skips the helper thread and connects on the calling thread,
        // which blocks until Socket returns or fails.
        if (connTimeout > 0) {
            Connector conn = new Connector(host,port);
            Thread   thread = new Thread(conn);
            thread.start();
            try {
                // join returns after connTimeout ms even if the connector is still blocked
                // connecting. An interrupt also ends the wait early and is swallowed, so the
                // outcome is judged the same way.
                thread.join(connTimeout);
            } catch (InterruptedException ex) {};
            // getSocket marks the result as taken. A socket the connector creates after this point
            // is closed by setSocket rather than stored, so a late connection is not left open.
            if ( (socket = conn.getSocket()) == null) {
                // An IOException recorded by the connector, such as UnknownHostException, is
                // rethrown as it is. No socket and no exception means the wait ran out.
                throw conn.hasException() ?
                        conn.getException() :
                        new ConnectException(Messages.getString("SocketTimer.2")); //$NON-NLS-1$
            }
        } else {
            socket = new Socket(host,port);
        }
        // This applies to both branches. Zero disables the read timeout, as Socket.setSoTimeout
        // defines it.
        socket.setSoTimeout(ioTimeout);
        return socket;
    }


    /**
     * Internal Runnable class which actually does the creation of
     * the socket.  This class is needed so that we can pass the
     * socket out again if it gets created.
     */
    class Connector implements Runnable {

        /**
         * These fields are written by the connector thread and read by the calling thread. sock
         * and got are guarded by this Connector's monitor.
         */
        private Socket sock;
        private IOException ioEx;
        private String host;
        private int    port;
        private boolean    got;

        Connector(String host, int port) {
            this.host = host;
            this.port = port;
            got = false;
        }

        IOException getException() {
            return ioEx;
        }

        synchronized Socket getSocket() {
            got = true;
            return sock;
        }

        boolean    hasException() {
            return ioEx != null;
        }

        public void run() {
            try {
                // This local shadows the field and reaches it only through setSocket.
                Socket sock = new Socket(host,port);
                setSocket(sock);
            } catch (IOException ioEx) {
                this.ioEx = ioEx;
            }
        }

        /**
         * Synchronized with getSocket so exactly one outcome holds: either the caller receives the
         * socket or it is closed here.
         */
        synchronized
        private void setSocket(Socket sock) {
            if (! got) {
                this.sock = sock;
            } else {
                try {
                    sock.close();
                } catch (Exception ex3) {};
            }
        }
    }
}
