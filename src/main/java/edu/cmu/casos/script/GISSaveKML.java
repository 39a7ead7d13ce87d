/*
 * Command-line entry point that reads the meta-matrix file named by the first argument. It opens
 * that file in the GIS visualizer in default mode, through a controller built from
 * ".OraPreferences".
 */
package edu.cmu.casos.script;

import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.gis.GISController;
import edu.cmu.casos.gis.OraGIS;
import edu.cmu.casos.logging.AllToConsoleConfigurator;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;

import org.apache.log4j.Logger;

/**
 * Reads a meta-matrix file and opens it in the GIS visualizer.
 */
public class GISSaveKML {
	private static final Logger logger = Logger.getLogger(GISSaveKML.class);

	public static void main(String[] args) throws Exception
	{
		AllToConsoleConfigurator.configure();

		// Exactly two arguments are required; otherwise the usage line goes to standard output
		// rather than the logger, and the process exits with status 1.
		if (args.length != 2)
		{
			System.out.println("usage: <input file> <output file>");
			System.exit(1);
		}

		String inputFile = args[0];
		String outFile = args[1];
		OraController oc = new OraController (".OraPreferences");
		MetaMatrix matrix = MetaMatrixFactory.readFile (inputFile);
		OraGIS.createGISVisualizer(matrix, oc, false, GISController.GISMode.DEFAULT);
	}
}
