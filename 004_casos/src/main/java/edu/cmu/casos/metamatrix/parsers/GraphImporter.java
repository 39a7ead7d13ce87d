package edu.cmu.casos.metamatrix.parsers;

import edu.cmu.casos.draft.model.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base for file importers. read fills the shared result list, and getResults returns that same
 * live list, which the next read clears.
 */
public abstract class GraphImporter {

    private final List<DynamicMetaNetwork> dynamicList = new ArrayList<DynamicMetaNetwork>();

    private boolean headersOnly = false;

    private boolean loadSources = true;
    private boolean loadEdgeProperties = true;
    private boolean loadNodeProperties = true;
    private boolean loadNetworks = true;
    /**
     * Only cancel changes this, and nothing here resets it to false. Once canceled, the importer
     * stays canceled.
     */
    private boolean canceled = false;

    private final Map<String, Object> parameterMap = new HashMap<String, Object>();

    public void setParameter(String name, Object value) {
        parameterMap.put(name, value);
    }

    public Object getParameter(String key) {
        // Returns null for a parameter that was never set.
        return parameterMap.get(key);
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isHeadersOnly() {
        return headersOnly;
    }

    public void setHeadersOnly(boolean headersOnly) {
        this.headersOnly = headersOnly;
    }

    public boolean isLoadSources() {
        return loadSources;
    }

    public void setLoadSources(boolean loadSources) {
        this.loadSources = loadSources;
    }

    public boolean isLoadEdgeProperties() {
        return loadEdgeProperties;
    }

    public void setLoadEdgeProperties(boolean loadEdgeProperties) {
        this.loadEdgeProperties = loadEdgeProperties;
    }

    public boolean isLoadNodeProperties() {
        return loadNodeProperties;
    }

    public void setLoadNodeProperties(boolean loadNodeProperties) {
        this.loadNodeProperties = loadNodeProperties;
    }

    public boolean isLoadNetworks() {
        return loadNetworks;
    }

    public void setLoadNetworks(boolean loadNetworks) {
        this.loadNetworks = loadNetworks;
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
        return dynamicList;
    }

    /**
     * Throws rather than returning null when the last read produced nothing.
     */
    public DynamicMetaNetwork getFirstResult() throws Exception {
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
