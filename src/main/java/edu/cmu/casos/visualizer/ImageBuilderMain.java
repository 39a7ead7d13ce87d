package edu.cmu.casos.visualizer;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;

import javax.swing.SwingUtilities;

public class ImageBuilderMain {

	/**
	 * The exit code is 0 on success and 1 on bad options, a failed import or a failed image.
	 */
	public static void main(String[] args) {
		if (doMain(args)) {
			System.exit(0);
		} else {
			System.exit(1);
		}
	}

	static boolean doMain(String[] argvArray) {
		AbstractOptionsParser parser = new ImageBuilderOptionsParser(argvArray);
		if (!parser.areValid()) {
			System.out.println(ImageBuilderOptionsParser.USAGE);
			return false;
		}
		try {
			ImageBuilder.ImageParameters params = (ImageBuilder.ImageParameters) parser.getImageParameters();
			MetaMatrix mm = DynetmlImporter.readFileAsMetaMatrix(params.inputFilename);
			// Output from the command line is always PNG.
			create(mm, params, ImageBuilder.Format.PNG);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public static void create(MetaMatrix mm, ImageBuilder.ImageParameters params) throws Exception {
		create(mm, params, ImageBuilder.Format.PNG);
	}

	public static void create(MetaMatrix mm, String outputFilename) throws Exception {
		ImageBuilder.ImageParameters params = new ImageBuilder.ImageParameters();
		params.outputFilename = outputFilename;
		create(mm, params, ImageBuilder.Format.PNG);
	}

	/**
	 * Runs on the Swing event thread and waits; exceptions inside are printed and then rethrown
	 * to the caller.
	 */
	public static void create(final MetaMatrix mm, final ImageBuilder.ImageParameters params, final ImageBuilder.Format format) throws Exception {
		final Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				try {
					VisualizerController controller = ImageBuilder.createVisualizer(mm, false);
					controller.getFrame().setAlwaysShowEntityStatusWindow(false);
					// The legend's own load, which makes the visibility rules that the ego network and
					// path finder use, is queued behind this event.
					controller.getFrame().getLegendDialog().loadMetaMatrix(controller.getCurrentMetaMatrix());
					ImageBuilder.writeStaticImage(params, format, controller);
					if (params.xyFilename != null) {
						ImageBuilder.writeXYFile(params.xyFilename, controller);
					}
					// The controller is closed only on success; after an exception the hidden
					// Visualizer stays open.
					controller.close();
				} catch (Exception e) {
					e.printStackTrace();
					failure[0] = e;
				}
			}
		});
		if (failure[0] != null) {
			throw failure[0];
		}
	}


}
