/*
 * Starts ORA on the Swing event thread, passing false where OraMain passes its splash flag, then
 * loads the files and enables the report IDs found by OraMain.Parameters. The NoFiles, NoReports
 * and RemoteControl switches are parsed but not acted on.
 */
package edu.cmu.casos.OraUI.controller;

import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.OraUI.mainview.OraFrame;
import edu.cmu.casos.util.PropertiesManager;

import javax.swing.SwingUtilities;

public class OraMainLoadAndSelectedReports {

	// Properties
	static { PropertiesManager.loadProperties(OraConstants.PROPERTIES);}

	/** Main method.
	 * 
	 * @param argv
	 */
	public static void main(final String[] argv) {

		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				OraController controller = new OraController(".OraPreferences");
				OraFrame frame = new OraFrame(controller, false);

				OraMain.Parameters parameters = new OraMain.Parameters(argv);
				OraMain.loadFiles(controller, parameters.fileList);
				OraMain.enableReports(controller, parameters.reportList);

				frame.setVisible(true);
			}
		});
	}
}
