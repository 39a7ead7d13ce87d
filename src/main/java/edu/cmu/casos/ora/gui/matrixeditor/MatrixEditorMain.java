/*
 * Starts the application on its own. The static block loads the properties file when the class
 * loads, before main runs. launch then builds a controller with its preferences name and shows the
 * main frame.
 */
package edu.cmu.casos.ora.gui.matrixeditor;

import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.mainview.OraFrame;
import edu.cmu.casos.util.PropertiesManager;

public class MatrixEditorMain {

    static {
        // Load application properties.
        PropertiesManager.loadProperties(OraConstants.PROPERTIES);
    }

    public static void main(String[] args) {
        launch();
    }

    private static void launch() {
        OraController controller = new OraController(".MatrixEditorPreferences");
        new OraFrame(controller).setVisible(true);


    }

}
