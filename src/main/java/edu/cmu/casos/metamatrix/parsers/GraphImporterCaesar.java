/*
 * Clears earlier results, then converts each named CAESAR file with
 * ImportCAESARFile.convertCAESARtoORA and adds one result per file, in argument order.
 */
package edu.cmu.casos.metamatrix.parsers;

import edu.cmu.casos.caesar.importcae.ImportCAESARFile;

/**
 * A CAESAR importer.
 */
public class GraphImporterCaesar extends GraphImporter {

    @Override
    public void read(String... fileNames) throws Exception {

        // Clear any previous results
        clearResults();

        for (String fileName : fileNames) {
            addResult(ImportCAESARFile.convertCAESARtoORA(fileName));
        }

    }

}
