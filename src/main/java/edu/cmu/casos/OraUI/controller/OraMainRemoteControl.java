/*
 * Runs ORA under a remote-control script named by the single command-line argument. The script is
 * parsed on the calling thread. Then, on the Swing event thread, a controller and frame are
 * created only if the script asks for them, and the controller is handed to the RemoteController
 * before the script runs. The frame is shown afterwards only if the script requests it.
 */
package edu.cmu.casos.OraUI.controller;

import edu.cmu.casos.OraScript.remotecontrol.RemoteController;
import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.OraUI.mainview.OraFrame;
import edu.cmu.casos.util.PropertiesManager;
import edu.cmu.casos.parser.ora.Utils.trace;

import javax.swing.SwingUtilities;

/**
 * Launches ORA driven by an XML remote-control script.
 * The only command-line parameter is the filename of the script.
 */
public class OraMainRemoteControl {


	// Properties
	static { PropertiesManager.loadProperties(OraConstants.PROPERTIES);}

	private static final String MENU_FILE = OraConstants.ORAFILES_PREFIX
		+ "xml" + OraConstants.FILE_SEPARATOR
		+ PropertiesManager.getProperty("MENU_FILE");

	public static void main(String[] args) {

		// Any other argument count prints a message and returns without starting any Swing work.
		if (args.length != 1) {
			trace.out("Remote controller requires one command line parameter: filename of the XML script.");
			return;
		}

		final String scriptFilename = args[0];
		final RemoteController remoteController = new RemoteController();
		remoteController.parse(scriptFilename);

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {

				OraController controller = null;
				if (remoteController.isCreateOraController()) {
					controller = new OraController(".OraPreferences");
					remoteController.setOraController(controller);
				}

				OraFrame oraFrame = null;
				if (remoteController.isCreateOraController()) {
					oraFrame = new OraFrame(controller, false);
				}

				remoteController.run(scriptFilename);

				if (remoteController.isShowOraFrame() && oraFrame != null) {
					oraFrame.setVisible(true);
				}
			}
		});

	}


	public static String getMenuFile() { return OraConstants.getFilename(MENU_FILE); }
}
