/*
 * Declares native routines that save a Graph or a whole MetaMatrix to a file in a given format,
 * loading the JNI library on first use.
 */
package edu.cmu.casos.oradll;

import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;

public class DataExport {

    static {
        OraConstants.loadOraJNILibrary();
    }

    public static native boolean saveGraph(Graph g, String filename, String format);
    public static native boolean saveMetaMatrix(MetaMatrix g, String filename, String format);

}
