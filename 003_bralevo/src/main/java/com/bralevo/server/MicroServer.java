package com.bralevo.server;

import com.bralevo.server.core.PluginRegistry;
import com.bralevo.util.Configuration;

/**
 * Start of the MicroServer: its settings from server.properties in the working directory, every
 * plugin registered, then the HTTP server.
 */
public class MicroServer {
    public static void main(String[] args) throws Exception {
        // Configuration is loaded before the plugins are registered, and both happen before the
        // server starts.
        Configuration.load("server.properties");
        PluginRegistry.init();
        new SimpleHttpServer().start();
    }
}
