/*
 * Wraps the inibase Logger for a single class: getLogger builds a new instance on every call and
 * binds it to that class's Logger, and info, debug and error hand messages straight to it.
 */
package com.lordara.safedb.logger;

import com.lordara.inibase.logger.Logger;

public class LordaraLogger {
    
    Logger logger = null;
    
    private void setLogger(Class clazz) {
        logger = Logger.getLogger(clazz);
    }

    public static LordaraLogger getLogger(Class clazz)
    {
        LordaraLogger _instance = new LordaraLogger();
        _instance.setLogger(clazz);
        return _instance;
    }
    
    public void info(String message) {
        logger.info(message);
    }
    
    public void debug(String message) {
        logger.debug(message);
    }
    
    public void error(String message) {
        logger.error(message);
    }
    
}
