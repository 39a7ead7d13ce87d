/*
 * Reads DyNetML files into dynamic meta-networks. read clears earlier results, then for each file
 * builds a fresh handler, reduced-form or full as the filter says, runs one shared importer with
 * it and adds every network it yields. The handler in use is kept in a field so cancel can reach
 * the parse in progress.
 */
package edu.cmu.casos.dataimport.parsers;

import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;
import edu.cmu.casos.metamatrix.dynetml.DynetmlToDynamicMetaMatrixHandler;
import edu.cmu.casos.metamatrix.dynetml.DynetmlToReducedFormMetaMatrixHandler;

import java.util.List;

public class GraphImporterDynetml extends AbstractGraphImporterXML {

    private DynetmlToDynamicMetaMatrixHandler dynetmlHandler;

    public GraphImporterDynetml() {
        super();
    }

    @Override
    public void cancel() {
        if (dynetmlHandler != null)
            dynetmlHandler.cancel();
    }

    @Override
    public void read(String... filenames) throws Exception {
        clearResults();
        DynetmlImporter importer = new DynetmlImporter();
        for (String filename : filenames) {
            // The field is replaced per file, so cancel reaches only the current file; before any
            // read it is null, which cancel checks.
            dynetmlHandler = createDynetmlHandler(filename);
            importer.read(filename, dynetmlHandler);
            // An error stops the loop, and networks added for earlier files stay in the results.
            if (importer.isError())
                throw new Exception(importer.getErrorMessage());
            for ( DynamicMetaNetwork dmn : (List<DynamicMetaNetwork>) (List) importer.getResults() ) {
                addResult(dmn);
            }
        }
    }

    private DynetmlToDynamicMetaMatrixHandler createDynetmlHandler(final String filename) {
        DynetmlToDynamicMetaMatrixHandler dynetml = new DynetmlToDynamicMetaMatrixHandler(filename);
        if ( getFilter().isReducedForm() ) {
            dynetml = new DynetmlToReducedFormMetaMatrixHandler(filename);
        } else {
            dynetml = new DynetmlToDynamicMetaMatrixHandler(filename);
        }
        dynetml.setFilter(getFilter());
        return dynetml;
    }
}
