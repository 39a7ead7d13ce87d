/*
 * Opens a tagged-text viewer window on the Swing event thread. One route takes a given matrix and
 * visualizer; the other, given only source files, first creates a blank matrix and a new
 * visualizer. Both routes end in buildViewer, which creates the frame, wires a controller to it
 * and shows it.
 */
package edu.cmu.casos.taggedTextViewer;

import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperOutput;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.VisualizerFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

public class TaggedTextViewerFactory {

	/**
	 * The work is queued with invokeLater so the Swing components are built on the event dispatch
	 * thread; this method returns before the window exists.
	 */
	public static void createViewer(final OraController oController, final MetaMatrix metaMatrix, 
			final ArrayList<NetMapperOutput> sourceFiles, final VisualizerController vc)
	{
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				TaggedTextViewerFactory.buildViewer(oController, metaMatrix, sourceFiles, vc);
			}
		});
	}

	/** Create a viewer with a list of associated source files but no associated metamatrix */
	public static void createViewer(final OraController oController, List<NetMapperOutput> sourceFiles) {

		//Create a blank meta matrix and visualizer to be replaced once the TaggedTextViewer is loaded
		final MetaMatrix blankMatrix = new MetaMatrix("Blank");
		// Giving the blank matrix a dynamic network makes getDynamicMetaMatrix non-null for it.
		blankMatrix.setDynamicMetaMatrix(new DynamicMetaNetwork(blankMatrix));

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// The visualizer is created inside the runnable, so it is also built on the event
				// thread.
				final VisualizerController vc = VisualizerFactory.createVisualizer(blankMatrix, null, oController, false, true, false);
				TaggedTextViewerFactory.buildViewer(oController, blankMatrix, sourceFiles, vc);
			}
		});
	}

	/**
	 * Any exception while building the frame or controller, including the controller's
	 * NullPointerException for a null argument, is printed, and no window is shown.
	 */
	private static void buildViewer(OraController oController, MetaMatrix metamatrix, 
			List<NetMapperOutput> sourceFiles, VisualizerController vc) 
	{
		try {
			TaggedTextViewerFrame frame = new TaggedTextViewerFrame(oController, sourceFiles);
			// The controller registers itself with the frame and its panels, so the new instance
			// does not need to be kept here.
			new TaggedTextViewerController(oController, frame, sourceFiles, vc);
			frame.setVisible(true);
		}
		catch (Exception e) {
			e.printStackTrace();
			System.out.println("Exception: " + e.toString());
		}

	}

	/**
	 * Manual launcher: derives the summary and DyNetML file names from one text file path and
	 * opens a viewer with no matrix.
	 */
	public static void main(String[] args) throws Exception {
		String filename = "C:\\Users\\sampleuser\\Desktop\\ORA - Data\\TextMapper\\cnn\\1f3a0ece-9a7c-4f67-af66-23c64dd55857\\CNN-4-6-2014.txt";
		String dynetml = filename + ".meta.dynetml";
		String summaryFile = filename + ".summary.csv";
		OraController oController = new OraController(".preferences");
		ArrayList<NetMapperOutput> outputs = new ArrayList<NetMapperOutput>();
		outputs.add(new NetMapperOutput(new File(filename), new File(summaryFile), new File(""), new File(dynetml), null));
		createViewer(oController, outputs);

	}

}
