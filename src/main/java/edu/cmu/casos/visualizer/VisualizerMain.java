/*
 * Starts the visualizer as a standalone program on an empty MetaMatrix, after logging the
 * command-line arguments, which are otherwise unused. The same setup runs twice, each time with
 * its own OraController: once on the main thread and once inside invokeAndWait on the Swing event
 * thread. Every frame created this way exits the program when closed.
 */
package edu.cmu.casos.visualizer;

import edu.cmu.casos.dataimport.parsers.InvalidGraphLabel;
import edu.cmu.casos.dataimport.parsers.InvalidGraphSizeException;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.util.trace;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.xml.sax.SAXException;

public class VisualizerMain {

	public static void main(String[] args) throws DuplicateGraphException, IOException, InvalidGraphSizeException, InvalidGraphLabel, SAXException {
		// The arguments are only turned into a list for the log line below.
		List<String> list = Arrays.asList(args);
		trace.out("arguments = " + list);
		WindowUtils.setNativeLookAndFeel();
		OraController oraController = new OraController(".OraVisualizer");
		VisualizerController metaVisualizerController = VisualizerFactory.createVisualizer(new MetaMatrix(), null, oraController, true, true);
		// A null controller means no visualizer was made, and the code then only asks for garbage
		// collection.
		if (metaVisualizerController != null) {
			metaVisualizerController.getFrame().setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		} else {
			System.gc();
		}

		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					// Exceptions are caught inside run, so they are printed here instead of
					// reaching the outer handlers as an InvocationTargetException.
					try {
						WindowUtils.setNativeLookAndFeel();
						OraController oraController = new OraController(".OraVisualizer");
						VisualizerController metaVisualizerController = VisualizerFactory.createVisualizer(new MetaMatrix(), null, oraController, true, true);

						if (metaVisualizerController != null) {
							metaVisualizerController.getFrame().setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
						} else {
							System.gc();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		} catch (InvocationTargetException ex) {
			ex.printStackTrace();
		}
	}

}
