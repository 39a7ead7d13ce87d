/*
 * Command-line and programmatic entry point that renders a meta-matrix file to a PNG. doMain
 * parses and validates the arguments, then reads the input file. Each create overload builds a
 * visualizer on the Swing event thread, waits, and then writes the image and, when asked, an XY
 * coordinate file. main turns the outcome into exit code 0 or 1.
 */
package edu.cmu.casos.visualizer;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;

import javax.swing.SwingUtilities;

public class ImageBuilderMain {

	public static void main(String[] argv) {
		boolean result = doMain(argv);
		if (result) {
			try {
				// create only queues its work with invokeLater. An empty invokeAndWait returns
				// after that earlier task has run, so exit waits for the image to be written.
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A failure inside the queued task is only printed, so the exit code can still be 0
			// after a failed write.
			System.exit(0);
		}
		else {
			System.exit(1);
		}
	}

	static boolean doMain(String[] argv) {
		ImageBuilderOptionsParser parser;
		parser = new ImageBuilderOptionsParser(argv);
		if(!parser.areValid()){
			// Invalid options print the usage text and give exit code 1 without reading any file.
			System.out.println(ImageBuilderOptionsParser.USAGE);
			return false;
		}
		try {
			ImageBuilder.ImageParameters parms = (ImageBuilder.ImageParameters)parser.getImageParameters();
			MetaMatrix metaMatrix = MetaMatrixFactory.readFile(parms.inputFilename);
			// The command-line path always writes PNG, which matches the parser's rule that the
			// output name end in ".png".
			create(metaMatrix, parms, ImageBuilder.Format.PNG);
			return true;
		}
		catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	//build image with defaults
	public static void create(MetaMatrix metaMatrix, String outputFilename) throws Exception {
		ImageBuilder.ImageParameters parms = new ImageBuilder.ImageParameters();
		parms.outputFilename = outputFilename;
		create(metaMatrix, parms, ImageBuilder.Format.PNG);
	}

	public static void create(MetaMatrix metaMatrix, ImageBuilder.ImageParameters parms) throws Exception {
		create(metaMatrix, parms, ImageBuilder.Format.PNG);
	}

	public static void create(final MetaMatrix metaMatrix, final ImageBuilder.ImageParameters parms, final ImageBuilder.Format format) throws Exception {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				VisualizerController visualizerController;
				try {
					visualizerController = ImageBuilder.createVisualizer(metaMatrix, false);
					// This delay runs on the event thread, between building the visualizer and
					// capturing the image.
					Thread.sleep(parms.timeDelay);
					visualizerController.getFrame().setAlwaysShowEntityStatusWindow(false);
					ImageBuilder.writeStaticImage(parms, format, visualizerController );
					if (parms.xyFilename != null) {
						ImageBuilder.writeXYFile(parms.xyFilename, visualizerController);
					}
					// The visualizer is closed only when every earlier step succeeds; any
					// exception skips to the print below.
					visualizerController.close();
				}catch (Exception e) {
					System.out.println(e);
				}
			}
		});
	}

}
