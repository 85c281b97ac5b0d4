/*
 * Static helpers for the plain HTTP exchange. They parse the request line and headers from a
 * reader, read what remains as the payload, and build an HTTP/1.0 response header block that ends
 * in a blank line.
 */
package com.bralevo.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class HttpUtilities {
    
    public static String buildResponseHttpHeader(int status, String contentType, int contentLength) {
        StringBuilder response = new StringBuilder(0);
        String statusText = getStatusText(status);
        // The same formatted local time fills the Date, Expires and Last-modified headers.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss"); 
        String now = sdf.format(new Date());
        
        response.append(String.format("HTTP/1.0 %d %s\r\n", status, statusText));
        response.append(String.format("Date: %s GMT\r\n", now));
        response.append("Server: Bralevo/0.1\r\n");
        response.append(String.format("Content-Type: %s\r\n", contentType));
        response.append(String.format("Content-Length: %d\r\n", contentLength));
        response.append(String.format("Access-Control-Allow-Origin: %s\r\n", "*"));
        response.append(String.format("Expires: %s GMT\r\n", now));
        response.append(String.format("Last-modified: %s GMT\r\n", now));
        // The empty line ends the header block, and the caller writes the body right after it.
        response.append("\r\n");
        
        return response.toString();
    }

    public static String getRequestPayload(BufferedReader in) throws IOException {
        StringBuilder payload = new StringBuilder();

        // ready() is true only while characters are available without blocking, so reading stops
        // once no more input has arrived, not at a declared length.
        while (in.ready()) {
            payload.append((char)in.read());
        }

        return payload.toString();
    }
    
    public static HashMap<String, Object> getRequestHeaders(BufferedReader in) throws IOException {
        String header;
        HashMap<String, Object> headers = new HashMap(0);
        
        // The loop stops at the blank line that ends the headers, or at the end of the stream.
        while ((header = in.readLine()) != null && !header.isEmpty()) {
            if (header.contains(":")) {
                // Split only at the first colon so values such as "host:port" stay whole
                String[] headerData = header.split(":", 2);
                headers.put(headerData[0].trim(), headerData[1].trim());
            } else {
                // A line without a colon is taken as the request line. For example, "GET /users
                // HTTP/1.1" yields Method GET and Path /users.
                String[] headerData = header.split(" ");
                headers.put("Method", headerData[0]);
                headers.put("Path", headerData[1]);
            }
        }
                
        return headers;
    }

    public static String getStatusText(int status) {
        switch(status) {
            case 200:
                return "OK";
            default:
                return "OK";
        }
    }
}
