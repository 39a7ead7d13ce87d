/*
 * Reads the network file named by the single argument and opens a visualizer on it. Any other
 * argument count does nothing, and load errors are only printed.
 */
package edu.cmu.casos.script;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.visualizer.VisualizerFactory;

/**
 * This class is a stub for running the visualizer.
 */
public class LaunchVisualizer{
	public static void main(String [] args){
		if(args.length == 1){
			MetaMatrix dynet = null;
			try{
				dynet = MetaMatrixFactory.readFile(args[0]);
				new VisualizerFactory( );
				VisualizerFactory.createVisualizer(dynet);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
}
