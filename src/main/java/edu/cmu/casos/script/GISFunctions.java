/*
 * Command-line entry point that reads the meta-matrix file named by the first argument and writes
 * a geospatial map image to the file named by the second, using sizes 600 and 800.
 */
package edu.cmu.casos.script;

import edu.cmu.casos.logging.AllToConsoleConfigurator;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.visualizer.MapBuilder;

import org.apache.log4j.Logger;

/**
 * This class tests the GIS mapping code running from within the
 * scripting system.
 */
public class GISFunctions {
	private static final Logger logger = Logger.getLogger(GISFunctions.class);

	public static void main(String[] args) throws Exception
	{
		AllToConsoleConfigurator.configure();

		// Any argument count other than two logs the usage line and exits with status 1 before any
		// file is read.
		if (args.length != 2)
		{
			logger.info("usage: <input file> <output file>");
			System.exit(1);
		}

		String inputFile = args[0];
		String imageFile = args[1];
		MetaMatrix matrix = MetaMatrixFactory.readFile (inputFile);
		MapBuilder.createGeoSpatialMap(matrix, 600, 800, false, false, imageFile);
	}
}
