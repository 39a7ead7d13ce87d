package edu.cmu.casos.script;

import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Some Debug Functions <br>
 */
public class Debug {
    public static final boolean am3debug = true;

    public static final String reportMsg = "";
    
	public static String exceptionMessage (String progName) {

		return 	("An internal processing error has occurred while running "+progName+". "+reportMsg );
			
	}

    public static Logger logger ;  //Debug.logger is used for frequent writes to a destination file
    static {
    	logger = Logger.getLogger("edu.cmu.casos.script");
        try {
            // Without the append flag, each start of the program replaces the previous log. %h is
            // the user's home directory.
            Handler handler = new FileHandler ( "%h/automap3-script.log" );  // A single log for amscript
			handler.setFormatter (new SimpleFormatter ());
			handler.setEncoding("utf-8");
			logger.addHandler(handler) ;
			// Set only after the file handler is attached. If setup fails earlier, messages still
			// reach the parent handlers.
			logger.setUseParentHandlers(false);   // Do not add std logging at top of parent
        } catch (Exception e) {
        	System.out.println("Warning: Log could not be created.");
        }
    }


}
