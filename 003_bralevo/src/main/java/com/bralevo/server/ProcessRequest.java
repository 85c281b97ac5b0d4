/*
 * Handles one accepted connection on its own thread. It reads the request line and headers into a
 * map, then reads the characters already available as the payload, looks up a plugin by the
 * request path, and writes the plugin's string back as a JSON response with status 200. Any
 * failure other than an I/O error is logged and, once the writer exists, answered with status 500.
 * The finally block closes the streams and the socket whatever the outcome.
 */
package com.bralevo.server;

import com.bralevo.server.core.PluginRegistry;
import com.bralevo.server.core.Pluginable;
import com.bralevo.util.HttpUtilities;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProcessRequest extends Thread {
    private final Socket request;
    private BufferedReader in;
    private BufferedWriter out;
    
    private final static Logger LOGGER = Logger.getLogger(ProcessRequest.class.getName());
    
    public ProcessRequest(Socket request) {
        this.request = request;
    }
    
    @Override
    public void run() {
        try {
            in = new BufferedReader(new InputStreamReader(request.getInputStream()));
            out = new BufferedWriter(new OutputStreamWriter(request.getOutputStream()));
            
            HashMap<String, Object> headers = HttpUtilities.getRequestHeaders(in);
            
            System.out.println(headers);
            
            // This must follow the header read because both share one reader, and
            // getRequestHeaders consumes input up to the blank line.
            String payload = HttpUtilities.getRequestPayload(in);
            System.out.println("Payload: " + payload);
            
            // A request with no request line has no "Path" entry, so the lookup gets null and
            // resolvePath throws "Plugin not found", which is answered with status 500.
            Pluginable plugin = PluginRegistry.resolvePath((String)headers.get("Path"));
            String response = plugin.execute(headers, payload);
            sendResponse(200, response);
        } catch (IOException ie) {
            LOGGER.log(Level.SEVERE, null, ie);
        } catch (Exception e) {
            try {
                LOGGER.log(Level.SEVERE, null, e);
                if (out != null) {
                    // An exception without a message, such as a NullPointerException, answers its
                    // class name.
                    String response = e.getMessage() != null ? e.getMessage() : e.toString();
                    sendResponse(500, response);
                }
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, null, ex);
            }
        } finally {
            try {
                if (out != null) {
                    // Closing the buffered writer flushes the header and body, so the client
                    // receives nothing before this point.
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
                request.close();

                LOGGER.log(Level.INFO, "Requeust finished");
            } catch (IOException e) {
                LOGGER.log(Level.SEVERE, null, e);
            }
        }
    }
    
    /**
     * Content-Length is the byte count of the response in the platform's encoding, the one the
     * writer uses.
     */
    private void sendResponse(int status, String response) throws IOException {
        String header = HttpUtilities.buildResponseHttpHeader(status, "application/json", response.getBytes().length);
        out.write(header);
        out.write(response);
    }
}
