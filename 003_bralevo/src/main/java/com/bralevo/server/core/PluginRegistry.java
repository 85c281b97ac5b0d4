/*
 * Keeps a static map from request path to a single plugin instance. init scans the plugin package
 * for classes annotated with Plugin, creates each one through its no-argument constructor, and
 * registers it under the annotation value. resolvePath then serves lookups from the request
 * threads. init must run before requests arrive, and concurrent requests to the same path share
 * the same instance.
 */
package com.bralevo.server.core;

import com.bralevo.server.core.annotations.Plugin;

import java.util.HashMap;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.reflections.Reflections;

public final class PluginRegistry {
    
    private final static Logger LOGGER = Logger.getLogger(PluginRegistry.class.getName());
    private static final String PLUGIN_PACKAGE = "com.bralevo.plugins";
    private static final HashMap<String, Pluginable> PLUGINS = new HashMap(0);
    
    public static void init() throws InstantiationException, IllegalAccessException {
        Reflections reflections = new Reflections(PLUGIN_PACKAGE);
        Set<Class<?>> annotated = reflections.getTypesAnnotatedWith(Plugin.class);
            if (annotated != null && annotated.size() > 0) {
                System.out.println(String.format("%d plugins detected", annotated.size()));
                for (Class<?> pluginClass : annotated) {
                    String path = pluginClass.getAnnotation(Plugin.class).value();
                    if (!PLUGINS.containsKey(path)) {
                        // A ClassCastException is thrown here if an annotated class does not
                        // implement Pluginable.
                        PLUGINS.put(path, (Pluginable)pluginClass.newInstance());
                        System.out.println(String.format("%s => %s", path, pluginClass.getCanonicalName()));
                    } else {
                        // When two classes declare the same path, init stops here, and any plugins
                        // registered before that stay in the map.
                        throw new IllegalArgumentException(String.format("The path %s has deplicated definition", path));
                    }
                }
            } else {
                LOGGER.log(Level.INFO, "Any plugin detected");
            }
    }
    
    public static Pluginable resolvePath(String path) throws Exception {
        Pluginable plugin = PLUGINS.get(path);
        // This is reached for an unknown path and for a null path.
        if (plugin == null) {
            throw new Exception("Plugin not found");
        }
        
        return plugin;
    }
    
}
