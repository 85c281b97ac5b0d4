/*
 * Contract for a plugin: it turns the parsed headers and the raw payload into a response body.
 */
package com.bralevo.server.core;

import java.util.HashMap;

public interface Pluginable {
    public String execute(HashMap<String, Object> headers, String payload);
}
