/*
 * Reads each .xml meta-matrix in the input folder, removes its nodeset with id "concept", and
 * writes the result under the same name in the output folder.
 */
package edu.cmu.casos.automap;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;

import java.io.File;

/**
 * Simple Class to REmove SemNets
 */
public class RemoveSemanticNetwork {

	public static void main(String[] args) {
		if (args.length == 2) {
			String inputFolder = args[0];
			String outputFolder = args[1];
			
			File inputMetaMatrixFolder = new File(inputFolder);
			MetaMatrix metaMatrix;
			// Backslashes become forward slashes and a trailing slash is added before file names
			// are appended; the listing below still uses the original folder path.
			if(inputFolder.contains("\\")){
				inputFolder = inputFolder.replace("\\","/");
			}
			if(!inputFolder.endsWith("/")){
				inputFolder += "/";
			}
			
			String[] filelist;
			try {
				filelist = inputMetaMatrixFolder.list(new FileExtensionFilter("xml"));
				for (int i = 0; i < filelist.length; i++) {
					String item = filelist[i];
					metaMatrix = MetaMatrixFactory.readFile(inputFolder+"/"+item);
					metaMatrix.removeNodeset(metaMatrix.getNodeset("concept"));
					metaMatrix.writeToFile(new File(outputFolder, item));
				}
			} catch (Exception e) {
				System.out.println(edu.cmu.casos.script.Debug.exceptionMessage("RemoveSemanticNetwork"));
				e.printStackTrace();
			}
		}
	}

}
