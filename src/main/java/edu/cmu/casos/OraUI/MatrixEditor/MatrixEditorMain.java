/*
 * Starts the editor as a standalone program: loading the class reads the shared properties, then
 * main builds a controller and shows a frame wrapping it.
 */
package edu.cmu.casos.OraUI.MatrixEditor;

import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.mainview.OraFrame;
import edu.cmu.casos.util.PropertiesManager;

public class MatrixEditorMain {
    static {
        // Runs when the class loads, so the properties are in place before launch creates the
        // controller.
        PropertiesManager.loadProperties(OraConstants.PROPERTIES);
    }

    public static void main(String[] argv) {

        launch();

    }

    private static void launch() {

        final OraController controller = new OraController(".MatrixEditorPreferences");

        OraFrame matrixEditor = new OraFrame(controller);
        matrixEditor.setVisible(true);
    }

}
