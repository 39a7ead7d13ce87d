package edu.cmu.casos.dataimport.parsers;

import edu.cmu.casos.metamatrix.MetaMatrix;

public class GraphImporterGraphML extends AbstractGraphImporterXML {

    public GraphImporterGraphML() {
        super();
    }

    /**
     * Convert one GraphML filename to an Organization.
     * @param filename a GraphML file to convert.
     * @return Organization
     */
    private MetaMatrix convertToOrganization(String filename) {
        GraphMLToOrganizationHandler gmlHandler = new GraphMLToOrganizationHandler( this, filename );
        doParsing( filename, gmlHandler );
        // There is no null check here, unlike the GMU importer. The handler's value goes into
        // results as it is.
        return gmlHandler.getOrganization();
    }

    /**
     * Converts filenames to Organizations, added to results.
     *
     * @param filenames GraphML files to convert.
     */
    @Override
    public void read(String... filenames) {
        // Results are cleared once, then one entry is added per file, in argument order.
        clearResults();
        for (String filename : filenames) {
            MetaMatrix org = convertToOrganization(filename);
            addResult(org);
        }
    }

}
