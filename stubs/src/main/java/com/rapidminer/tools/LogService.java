// Stand-in for RapidMiner 5: the logger that RapidMiner and its operators write to.
package com.rapidminer.tools;

import java.util.logging.Logger;

public class LogService {

    private LogService() {
    }

    public static Logger getRoot() {
        return Logger.getLogger("com.rapidminer");
    }
}
