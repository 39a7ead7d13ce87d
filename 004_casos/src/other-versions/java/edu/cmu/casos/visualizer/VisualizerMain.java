/*
 * Starts the visualizer as a standalone program on an empty meta-network, and closing its window
 * ends the process.
 */
package edu.cmu.casos.visualizer;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.trace;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.parsers.InvalidGraphLabel;
import edu.cmu.casos.metamatrix.parsers.InvalidGraphSizeException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.xml.sax.SAXException;

public class VisualizerMain {

    public static void main(String args[]) throws DuplicateGraphException,
            IOException, MetaMatrixFactory.GraphDataNeededException,
            InvalidGraphSizeException, InvalidGraphLabel, SAXException {
        List<String> arguments = Arrays.asList(args);
        // The arguments are only logged, not used.
        trace.out("arguments = " + arguments);

        WindowUtils.setNativeLookAndFeel();
        // This controller uses its own preferences name, separate from the one createVisualizer
        // uses when given no controller.
        OraController controller = new OraController(".OraVisualizer");
        // The large-network flag makes the dialog run, and declining there yields null.
        VisualizerController activeVisualizer = VisualizerFactory.createVisualizer(new MetaMatrix(), null, controller, true, true);
        if (activeVisualizer != null) {
            activeVisualizer.getFrame().setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        } else {
            System.gc();
        }
        try {
            // A second controller and visualizer are then built on the event dispatch thread, and
            // invokeAndWait blocks the main thread until that finishes.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    try {
                        WindowUtils.setNativeLookAndFeel();
                        OraController controller = new OraController(".OraVisualizer");
                        VisualizerController activeVisualizer = VisualizerFactory.createVisualizer(new MetaMatrix(), null, controller, true, true);
                        if (activeVisualizer != null) {
                            activeVisualizer.getFrame().setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                        } else {
                            System.gc();
                        }
                    } catch (Exception e) {
                        // Exceptions inside are printed here, so only errors or an interruption
                        // reach the outer handlers.
                        e.printStackTrace();
                    }
                }
            });
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

}
