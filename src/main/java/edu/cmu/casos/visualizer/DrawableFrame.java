package edu.cmu.casos.visualizer;

import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.ora.gui.controller.OraController;

import java.awt.Container;

public abstract class DrawableFrame extends CasosFrame {
        String Files_Prefix, Include_Folder;
        double aspectRatio;
        protected Container contentPane;

        /**
         * Defaults: file-URL prefix, include folder and an aspect ratio of 1.0.
         */
        public DrawableFrame(OraController controller)
        {
            super(controller.getPreferencesModel());
            Files_Prefix = "file:///";
            Include_Folder="include/";
            aspectRatio = 1.0;
        }
}
