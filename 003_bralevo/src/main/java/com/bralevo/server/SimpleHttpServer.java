/*
 * Listens on the configured port and hands each accepted socket to a new ProcessRequest thread, so
 * requests run concurrently while the loop goes back to accepting.
 */
package com.bralevo.server;

import com.bralevo.util.Configuration;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SimpleHttpServer
{
    private final static Logger LOGGER = Logger.getLogger(SimpleHttpServer.class.getName());
    private ServerSocket server;
    
    public void start() throws IOException {
        try {
            // Configuration.load must run first, or serverPort is still 0 and the system picks any
            // free port.
            server = new ServerSocket(Configuration.serverPort);
            LOGGER.log(Level.INFO, String.format("Server listening on %s:%s", server.getInetAddress().getHostAddress(), 
                        server.getLocalPort()));
            while (true) {
                Socket request = server.accept();
                LOGGER.log(Level.INFO, "New request received");
                new ProcessRequest(request).start();
            }
        } finally {
            // The loop ends only through an exception, so this closes the socket before that
            // exception propagates.
            if (server != null) {
                server.close();
            }
            LOGGER.log(Level.INFO, "Server shutdown");
        }
    }

}
