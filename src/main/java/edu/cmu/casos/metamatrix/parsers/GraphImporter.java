/*
 * Holds what every importer shares: the list of DynamicMetaNetwork results, the load options, a
 * cancel flag, an error message and named parameters. Subclasses implement read, usually calling
 * clearResults first and then addResult once for each loaded meta matrix. addResult wraps the
 * matrix in a DynamicMetaNetwork. Callers set options and parameters before read and collect the
 * output afterwards with getResults or getFirstResult.
 */
package edu.cmu.casos.metamatrix.parsers;

import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class GraphImporter {

    private final List<DynamicMetaNetwork> dynamicList = new ArrayList<DynamicMetaNetwork>();

    /**
     * The load options set below are kept in this filter, which the DynetML importer hands to its
     * handler.
     */
    private final GraphImporterFilter filter = new GraphImporterFilter();

    /**
     * A null value means no error, and isError becomes true once setError gets a non-null message.
     */
    private String errorMessage;
    /**
     * cancel sets this flag and nothing in this class clears it, so an importer stays canceled for
     * any later read.
     */
    private boolean canceled = false;

    private final Map<String, Object> parameterMap = new HashMap<String, Object>();

    public void setParameter(String name, Object value) {
        parameterMap.put(name, value);
    }

    public Object getParameter(String key) {
        return parameterMap.get(key);
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void cancel() {
        canceled = true;
    }

    public GraphImporterFilter getFilter() {
        return filter;
    }

    public boolean isError() {
        return errorMessage != null;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    protected void setError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public boolean isHeadersOnly() {
        return filter.isHeadersOnly();
    }

    public void setHeadersOnly(boolean headersOnly) {
        filter.setHeadersOnly(headersOnly);
    }

    public boolean isLoadSources() {
        return filter.isSources();
    }

    public void setLoadSources(boolean loadSources) {
        filter.setSources(loadSources);
    }

    public boolean isLoadEdgeProperties() {
        return filter.isEdgeProperties();
    }

    public void setLoadEdgeProperties(boolean loadEdgeProperties) {
        filter.setEdgeProperties(loadEdgeProperties);
    }

    public boolean isLoadNodeProperties() {
        return filter.isProperties();
    }

    public void setLoadNodeProperties(boolean loadNodeProperties) {
        filter.setProperties(loadNodeProperties);
    }

    public boolean isLoadNetworks() {
        return filter.isNetworks();
    }

    public void setLoadNetworks(boolean loadNetworks) {
        filter.setNetworks(loadNetworks);
    }

    /**
     * Read one or more files.
     *
     * @param fileNames Files to read
     * @throws Exception Any errors
     */
    public abstract void read(final String... fileNames) throws Exception;

    /**
     * Get results of last import operation.
     *
     * @return collection of DynamicMetaNetworks that were read.
     */
    public List<DynamicMetaNetwork> getResults() {
        // The live list is returned, so a later read that calls clearResults empties the list a
        // caller may still hold.
        return dynamicList;
    }

    public DynamicMetaNetwork getFirstResult() throws Exception {
        // Throws rather than returning null when read added nothing.
        if (dynamicList.isEmpty()) {
            throw new Exception("There are no parser results.");
        }

        return dynamicList.get(0);
    }

    protected void clearResults() {
        dynamicList.clear();
    }

    protected void addResult(MetaMatrix metaMatrix) {
        DynamicMetaNetwork dNet = new DynamicMetaNetwork(metaMatrix);
        addResult(dNet);
    }

    protected void addResult(DynamicMetaNetwork dNet) {
        dynamicList.add(dNet);
    }

}
