/*
 * Collects incremental statistics per date instead of building networks, following the same start,
 * row and end callbacks as the network importer. processQueries runs the queries twice. The first
 * pass is nodes-only, where startMetaNetwork registers only nodesets and incrementLink records
 * endpoints but no edges. The second pass also registers graphs and records edges. Results are
 * read from getStatisticsMap after the run.
 */
package edu.cmu.casos.dataimport.table.execute;

import edu.cmu.casos.dataimport.table.data.ITableImportReader;
import edu.cmu.casos.dataimport.table.script.TableImportScript;
import edu.cmu.casos.measures.incremental.IncrementalMetaMatrixStatistics;
import edu.cmu.casos.metamatrix.GraphInfo;
import edu.cmu.casos.metamatrix.MetaDate;
import edu.cmu.casos.metamatrix.MetaDateUtils;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.controller.OraController;

import java.util.Map;
import java.util.TreeMap;

public class TableImporterStatistics extends AbstractTableImporter {
    /**
     * Ordered by the date comparator so iteration follows date order; each date keeps one
     * statistics object that both passes and any repeated date reuse.
     */
    private final Map<MetaDate, IncrementalMetaMatrixStatistics> statisticsMap=new TreeMap<MetaDate,IncrementalMetaMatrixStatistics>(MetaDateUtils.METADATE_COMPARATOR);
    private IncrementalMetaMatrixStatistics currentStatistics;

    private boolean processNodesOnly=false;

    public Map<MetaDate, IncrementalMetaMatrixStatistics> getStatisticsMap() {
        return statisticsMap;
    }

    public boolean isProcessNodesOnly() {
        return processNodesOnly;
    }
    
    public void setProcessNodesOnly(boolean processNodesOnly) {
        this.processNodesOnly = processNodesOnly;
    }

    /**
     * The flag is reset to false after the first pass so the second pass also records graphs and
     * edges.
     */
    @Override protected void processQueries(ITableImportReader tableImportReader, TableImportScript.MetaMatrixScript metaMatrixScript) throws Exception {
        setProcessNodesOnly(true);
        super.processQueries(tableImportReader,metaMatrixScript);
        setProcessNodesOnly(false);
        super.processQueries(tableImportReader,metaMatrixScript);
    }

    @Override
    void startDynamicMetaNetwork(TableImportScript.MetaMatrixScript metaMatrixScript) throws Exception {
        // Clearing at start drops results of any earlier import; the map is otherwise kept until
        // the next start.
        statisticsMap.clear();
    }

    @Override
    void startMetaNetwork(MetaDate metaDate, TableImportScript.MetaMatrixScript metaMatrixScript) {
        // An existing entry is reused, so the second pass adds to the first pass's statistics for
        // the same date. A new entry takes the script id and the date.
        currentStatistics = statisticsMap.get(metaDate);
        if (currentStatistics == null) {
            currentStatistics = new IncrementalMetaMatrixStatistics();
            currentStatistics.setId(metaMatrixScript.id);// set the name of the metamatrix to be what it was in the table import
            currentStatistics.setDate(metaDate);
            statisticsMap.put(metaDate, currentStatistics);
        }
        try {
            initialize(metaMatrixScript);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initialize(TableImportScript.MetaMatrixScript metaMatrixScript) throws Exception {
        for (NodesetInfo nodesetInfo : metaMatrixScript.createNodesets) {
            currentStatistics.setCurrentNodeset(nodesetInfo);
        }
        // Graphs are registered only in the full pass, matching incrementLink, which adds edges
        // only then.
        if (!isProcessNodesOnly())
            for (GraphInfo graphInfo : metaMatrixScript.createGraphs) {
                currentStatistics.setCurrentGraph(graphInfo);
            }
    }

    @Override
    void endDynamicMetaNetwork(TableImportScript.MetaMatrixScript metaMatrixScript) {
    }

    void addNodeProperty(NodesetInfo nodesetInfo, String nodeName, String propertyName, IPropertyIdentity.Type propertyType, String propertyValue) throws Exception {
        currentStatistics.addNode(nodesetInfo, nodeName);
    }

    void incrementLink(GraphInfo graphInfo, String sourceName, String targetName, float count) {
        // Endpoints are counted as nodes in both passes, even when the edge itself is skipped.
        currentStatistics.addNode(graphInfo.sourceNodeset,sourceName);
        currentStatistics.addNode(graphInfo.targetNodeset,targetName) ;
        if (!isProcessNodesOnly())
            currentStatistics.addEdge(graphInfo, sourceName, targetName, count);
    }

    /**
     * No hand-over is done here; callers take the results from getStatisticsMap.
     */
    public void successfullyCompleted(OraController oraController) {
    }


}
