/*
 * Loads a file through the Dynetml graph importer, using a filter that asks for reduced form and
 * sets whether sources are accepted. It returns the meta-matrix of the first result. That result
 * must be a DynamicMetaNetwork in meta-matrix emulation mode, or an exception is thrown. The two
 * short overloads fix acceptSources to true or false.
 */
package edu.cmu.casos.automap;

import edu.cmu.casos.dataimport.filter.GraphImporterFilter;
import edu.cmu.casos.dataimport.parsers.AbstractImporter;
import edu.cmu.casos.dataimport.parsers.GraphImporterDynetml;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.io.File;

public class SudanUtils {
    public static MetaMatrix loadMetaMatrixAsReducedForm(File file, boolean acceptSources) throws Exception {
        AbstractImporter importer;
        GraphImporterFilter filter;

        importer = new GraphImporterDynetml();
        filter = new GraphImporterFilter();
        filter.setReducedForm(true);
        filter.setAcceptSources(acceptSources);
        importer.setFilter(filter);        
        importer.read(file.getAbsolutePath());
        // The cast throws ClassCastException if the first result is some other type.
        DynamicMetaNetwork dmn = (DynamicMetaNetwork) importer.getFirstResult();        
        if (!dmn.isMetaMatrixEmulation()) {
            throw new Exception("Expected dynamic meta-network to be in emulation mode.");
        }
        return dmn.getMetaMatrix();        
    }

    public static MetaMatrix loadMetaMatrixAsReducedForm(File file) throws Exception {
        return loadMetaMatrixAsReducedForm(file, true);
    }
    /**
     * Used by the union-ready step, where sources are not accepted.
     */
    public static MetaMatrix loadMetaMatrixAsReducedFormNoSources(File file) throws Exception {
        return loadMetaMatrixAsReducedForm(file, false);
    }
}
