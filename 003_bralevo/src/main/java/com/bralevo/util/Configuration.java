/*
 * Loads the server port from a properties file into static fields. The load happens once: later
 * calls log a message and return, because CFG_LOADED is already true.
 */
package com.bralevo.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Configuration {
	   
    private final static Logger LOGGER = Logger.getLogger(Configuration.class.getName());
    
    public static boolean CFG_LOADED = false;
    public static int serverPort;
    
    public static void load(String filePath) throws Exception {
        try {
            if (CFG_LOADED) {
                LOGGER.log(Level.INFO, "Configuration already loaded");
                return;
            }
            Properties objProp = new Properties();
            FileInputStream fis = new FileInputStream(filePath);
            
            objProp.load(fis);
            fis.close();
            // If the serverPort key is missing, parseInt receives null and throws
            // NumberFormatException. That exception is logged and rethrown, and CFG_LOADED stays
            // false.
            serverPort =  Integer.parseInt(objProp.getProperty("serverPort"));

            
	    LOGGER.log(Level.INFO, "Cofig: \n");
            LOGGER.log(Level.INFO, String.format("serverPort: %s", serverPort));

            // This is set only after parsing succeeds, so a failed load can be tried again.
            CFG_LOADED = true;
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Error loading configuration", e);
            throw e;
        } catch (NumberFormatException e) {
            LOGGER.log(Level.SEVERE, "Error loading configuration", e);
            throw e;
        }
    }
}
