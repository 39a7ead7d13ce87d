package edu.cmu.casos.ora.gui.controller;

import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.ora.gui.mainview.OraFrame;
import edu.cmu.casos.ora.script.RemoteController;
import edu.cmu.casos.util.PropertiesManager;
import edu.cmu.casos.util.trace;

import javax.swing.SwingUtilities;

/**
 * The Remote Controller main program. The program reads an XML file that describes the
 * commands to be run, then constructs the appropriate GUI objects depending on the settings
 * in the XML file. This allows us to run ORA from a script.
 */
public class OraMainRemoteControl {
    static {
        PropertiesManager.loadProperties(OraConstants.PROPERTIES);
    }
    /**
     * Resolved once at class load. This works only because the static block above runs first and
     * has already loaded the properties.
     */
    private static final String MENU_FILE = OraConstants.ORAFILES_PREFIX + "xml" + OraConstants.FILE_SEPARATOR
            + PropertiesManager.getProperty("MENU_FILE");

    /**
     * Main program executable. Parses commands from the provided XML file
     * and executes them. If OraController and/or OraFrame were marked for construction in the XML file,
     * they will be displayed.
     *
     * @param args This should be a single path to an XML file.
     */
    public static void main(String[] args) {
        // Anything other than exactly one argument stops the program, and no GUI is created.
        if (args.length != 1) {
            trace.out("Remote controller requires one command line parameter: filename of the XML script.");
            return;
        }
        final String scriptFilename = args[0];
        final RemoteController remoteController = new RemoteController();
        // The script is parsed on the main thread before any GUI exists. Its flags decide below
        // whether a controller and a frame get built.
        remoteController.parse(scriptFilename);

        SwingUtilities.invokeLater(
            new Runnable()
            {
                public void run()
                {
                    OraController oraController = null;

                    if (remoteController.isCreateOraController()) {
                        oraController = new OraController(".OraPreferences");
                        remoteController.setOraController(oraController);
                    }

                    OraFrame oraFrame = null;
                    // The frame is tied to the controller flag rather than to a separate frame
                    // flag, so without a controller no frame exists and the show check below must
                    // allow for null.
                    if (remoteController.isCreateOraController())
                        oraFrame = new OraFrame(oraController, false);

                    // The same script file is passed again here to be executed, after the
                    // controller has been handed over.
                    remoteController.run(scriptFilename);

                    if (remoteController.isShowOraFrame() && oraFrame != null)
                        oraFrame.setVisible(true);
                }
            });
    }

    /**
     * Returns the default menu file used.
     *
     * @return The current menu file.
     */
    public static String getMenuFile() {
        return MENU_FILE;
    }
}
