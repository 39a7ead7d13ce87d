/*
 * Builds the output path for a conversion from the output directory plus either a relative name
 * given by the caller or the input file name without its last extension, e.g. '/data/net.xml'
 * gives 'net'.
 */
package edu.cmu.casos.sorascs.services;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

public abstract class ConvertOperation extends TransformOperation {
	protected String getOutputFileName(String inputFile, String outputDir, Properties params) {
        String outputFileRoot = params.getProperty(IConverter.OUTPUT_FILENAME_KEY);
        if (outputFileRoot == null || "".equals(outputFileRoot)) {
            File f = new File(inputFile);
            String name = f.getName();
            int dot = name.lastIndexOf('.');
            if (dot >= 0) {
                name = name.substring(0, dot);
            }
            outputFileRoot = name;
        } else {
            // A given name must stay inside outputDir. For example, 'sub/res' gives
            // outputDir/sub/res, while '/abs', '../x', 'a/../..' and '.' (which normalizes to an
            // empty path) all throw.
            Path relative = Paths.get(outputFileRoot).normalize();
            if (relative.getRoot() != null || relative.startsWith("..")
                    || relative.toString().isEmpty()) {
                throw new IllegalArgumentException("Invalid " + IConverter.OUTPUT_FILENAME_KEY
                        + ": " + outputFileRoot);
            }
        }
        outputFileRoot = outputDir + File.separator + outputFileRoot;
        return outputFileRoot;
    }
}
