/*
 * Static native bindings that write a graph or a whole meta-network to a file, loading the ORA JNI
 * library when the class is first used.
 */
package edu.cmu.casos.dll;

import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.ora.OraConstants;

public class DataExport
{
    static
    {
        OraConstants.loadOraJNILibrary();
    }
    
    public static native boolean saveGraph(Graph graph, String format, String filename);
    public static native boolean saveMetaMatrix(MetaMatrix m, String format, String path);
    public static native boolean saveAsDynetml(MetaMatrix m, String filename);
}
