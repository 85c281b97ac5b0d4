/*
 * Marks a plugin class; value is the request path it serves, and it is read at runtime.
 */
package com.bralevo.server.core.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Plugin {
    String value();
}
