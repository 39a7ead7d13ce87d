/*
 * Abstract base for drawing frames; it takes its preferences from the OraController and holds path
 * prefixes, an aspect ratio and a contentPane.
 */
package edu.cmu.casos.visualizer;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.CasosFrame;

import java.awt.Container;

public abstract class DrawableFrame extends CasosFrame {
    String Files_Prefix = "file:///";
    String Include_Folder = "include/";
    double aspectRatio = 1.0;

    protected Container contentPane;

    public DrawableFrame(OraController controller) {
        super(controller.getPreferencesModel());
    }
}
