/*
 * Runs the match query: it reads the chosen CSV file into rows, imports the attribute columns onto
 * nodes of a target node class, then links each pair of rows whose cells satisfy the predicates
 * built from the second page. The page managers are wired in through setters and all must be set
 * before runQuery. The first supplies the file, delimiter, columns and target ids, the second the
 * predicates, and the meta-matrix page manager the network to extend or create. dataList is shared
 * by value lookups, attribute import and link creation, and row numbers index into it throughout.
 */
package edu.cmu.casos.OraUI.importdatawizard.matchQuery;

import au.com.bytecode.opencsv.CSVReader;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.importattributes.AttributeImporter;
import edu.cmu.casos.OraUI.importcsvtable.model.Column;
import edu.cmu.casos.OraUI.importdatawizard.SelectMetaMatrixPageManager;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.dynetml.UnicodeReader;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

//
// MATCH QUERY WIZARD CONTROLLER.
//
public class MatchQueryController extends AttributeImporter {

    SelectMetaMatrixPageManager selectMetaMatrixPageManager;
    MatchQueryFirstPageManager firstPageManager;
    MatchQuerySecondPageManager secondPageManager;

    protected OraController oraController;
    /**
     * Rebuilt from scratch by each runQuery; its operator is never changed here, so predicates
     * combine with And.
     */
    protected PredicateList<String[]> predicateList;
    /**
     * Holds data rows only, with the header row removed; empty means not yet loaded, getValues
     * loads lazily on that test, and runQuery always reloads.
     */
    protected List<String[]> dataList = new ArrayList();
    protected Set<Integer> attributeIndices;

    public MatchQueryController(OraController oraController) {
        this.oraController = oraController;
        predicateList = new PredicateList<String[]>();
        attributeIndices = new HashSet<Integer>();
    }

    public OraController getOraController() {
        return oraController;
    }

    public SelectMetaMatrixPageManager getSelectMetaMatrixPageManager() {
        return selectMetaMatrixPageManager;
    }

    public void setSelectMetaMatrixPageManager(SelectMetaMatrixPageManager selectMetaMatrixPageManager) {
        this.selectMetaMatrixPageManager = selectMetaMatrixPageManager;
    }

    public MatchQueryFirstPageManager getFirstPageManager() {
        return firstPageManager;
    }

    public void setFirstPageManager(MatchQueryFirstPageManager firstPageManager) {
        this.firstPageManager = firstPageManager;
    }

    public MatchQuerySecondPageManager getSecondPageManager() {
        return secondPageManager;
    }

    public void setSecondPageManager(MatchQuerySecondPageManager secondPageManager) {
        this.secondPageManager = secondPageManager;
    }

    /**
     * Keeps only columns flagged as attributes, in the first page's order; these feed both the
     * second page's selectors and attribute import.
     */
    public List<Column> getColumnList() {
        List<Column> result = new ArrayList<Column>();
        for (Column col : firstPageManager.getColumnList()) {
            if (col.isAttribute()) {
                result.add(col);
            }
        }
        return result;
    }

    public Set<String> getValues(Column column) {
        // Reuses rows already loaded; an empty file or a failed load leaves the list empty, so the
        // next call reads the file again.
        if (dataList.isEmpty()) {
            loadFileData();
        }
        int columnIndex = column.getHeader().getOrdinal();
        Set<String> result = new HashSet<String>();
        for (String [] row: dataList) {
            if (columnIndex < row.length) {
                result.add(row[columnIndex]);
            }
        }
        // For example, a column holding "a", "", "b", "a" yields {"a", "b"}.
        result.remove(""); // Remove empty cells.
        return result;
    }

    /**
     * Replaces dataList with every row of the first page's file, parsed with its delimiter, then
     * removes the header; if opening or reading fails, the stack trace is printed, dataList stays
     * cleared and no error reaches the caller.
     */
    private void loadFileData() {
        dataList.clear();
        UnicodeReader inputStream = null;
        CSVReader csvReader = null;
        try {
            inputStream = new UnicodeReader(
                    new FileInputStream(getFirstPageManager().getFilename()),
                    "UTF-8");
            csvReader = new CSVReader(
                    inputStream,
                    getFirstPageManager().getDelimiter());
            // readAll returns a new list, which replaces the one cleared above.
            dataList = csvReader.readAll();
            csvReader.close();
            dataList.remove(0); // Drop the column header row.
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each overload records the predicate's column index as well as adding the predicate.
     */
    public void addPredicate(EqualsPredicate predicate) {
        predicateList.add(predicate);
        attributeIndices.add(predicate.getIndex());
    }

    public void addPredicate(RangePredicate predicate) {
        predicateList.add(predicate);
        attributeIndices.add(predicate.getIndex());
    }

    public void clearPredicates() {
        predicateList.clear();
    }

    public void runQuery() throws Exception {

        // Construct predicates.
        clearPredicates();
        // The two radio buttons share a ButtonGroup, so only one of these branches adds predicates
        // in a run.
        if (secondPageManager.isEqualsPredicate()) {
            List<EqualsPredicate> predicateList = secondPageManager.getEqualsPredicateList();
            for (EqualsPredicate pred : predicateList) {
                addPredicate(pred);
            }
        }
        if (secondPageManager.isRangePredicate()) {
            // getRangePredicate returns null when no attribute is chosen; the query then stops
            // with a message rather than linking every pair of rows.
            RangePredicate rangePredicate = secondPageManager.getRangePredicate();
            if (rangePredicate == null) {
                throw new Exception("No attribute is chosen for the range match.");
            }
            addPredicate(rangePredicate);
        }

        // With no meta-matrix to extend, a new one is created under the id given on the selection
        // page, with an empty MetaMatrix as its first keyframe.
        DynamicMetaNetwork dynamicMetaNetwork = getSelectMetaMatrixPageManager().getMetaMatrixToExtend();
        if (dynamicMetaNetwork == null) {
            dynamicMetaNetwork = new DynamicMetaNetwork(getSelectMetaMatrixPageManager().getCreateNewMetaMatrixId());
            dynamicMetaNetwork.addKeyframe(new MetaMatrix());
        }

        // Create target network
        MetaMatrix metaMatrix = dynamicMetaNetwork.getMetaMatrix();
        Nodeset nodeClass = metaMatrix.getOrCreateNodeClass(firstPageManager.getNodesetId(),
                firstPageManager.getNodesetType());
        // The network uses nodeClass as both source and target, so its links join nodes from the
        // same table.
        Graph network = metaMatrix.getOrCreateNetwork(firstPageManager.getNetworkId(),
                nodeClass, nodeClass);

        // Run the query.
        runQuery (getColumnList(), network);

        // A new network is registered with the dataset model; an existing one is told it changed
        // instead.
        if (selectMetaMatrixPageManager.isCreateNewMetaMatrix()) {
            oraController.getDatasetModel().add(dynamicMetaNetwork);
        }
        else {
            dynamicMetaNetwork.fireChangeEvent();
        }
    }

    private void runQuery (List<Column> columnList, Graph network) throws Exception {
        // Always reload, as the file or delimiter may have changed since values were viewed.
        loadFileData();

        // Initialize attribute import parameters.
        setDelimiter(getDelimiter());
        setUseColumnHeadersForAttributeNames(true);
        setHasColumnHeaders(true);
        // These node id column settings govern how getOrgNode resolves rows to nodes, both during
        // attribute import and in createLinks.
        setUseNodeIdColumn(firstPageManager.isUseNodeColumnId());
        setNodeIdColumn(firstPageManager.getNodeIdColumnIndex());

        // Import attributes for nodes in the table rows.
        setCreateNewNodes(firstPageManager.isCreateNewNodes());
        // Attributes are imported before links are made, and both passes use the same rows and row
        // numbers with getOrgNode.
        importAttributes(dataList, columnList, network.getSourceNodeClass());

        // Create links.
        createLinks(network);
    }

    public void importAttributes(List<String[]> rows, List<Column> attributeColumns,
                                 Nodeset targetNodeClass) throws Exception {
        // Parameters are checked before any row is processed.
        checkForValidParameters ();
        int rowno = 0;
        ImportStatistics importStatistics = new ImportStatistics(targetNodeClass, attributeColumns);
        for (String [] row: dataList) {
            // rowno advances even for rows that yield no node, so it stays equal to the row's
            // index in dataList, as createLinks expects.
            OrgNode node = getOrgNode (targetNodeClass, row, rowno++);
            if (node != null) {
                createAttributes(node, attributeColumns, row, importStatistics);
            }
        }
    }

    private void createLinks (Graph network) throws Exception {
        boolean symmetric = predicateList.isSymmetric();
        Nodeset sourceNodeClass = network.getSourceNodeClass();
        for (int rowno1 = 0; rowno1 < dataList.size(); rowno1++) {
            String[] row1 = dataList.get(rowno1);
            // Symmetric predicates only need to visit each pair of rows once.
            int rowTotal = symmetric ? rowno1 : dataList.size();
            // With 4 rows the symmetric case evaluates 0+1+2+3 = 6 pairs; otherwise it evaluates
            // all 4×4 ordered pairs minus the 4 self-pairs, 12 in total.
            for (int rowno2 = 0; rowno2 < rowTotal; rowno2++) {
                // Only reachable when not symmetric, since the symmetric bound keeps rowno2 below
                // rowno1.
                if (rowno1 == rowno2) {
                    continue;
                }
                String[] row2 = dataList.get(rowno2);
                if (predicateList.evaluate(row1, row2)) {
                    OrgNode n1 = getOrgNode(sourceNodeClass, row1, rowno1);
                    OrgNode n2 = getOrgNode(sourceNodeClass, row2, rowno2);
                    // Rows that resolve to no node produce no link.
                    if (n1 == null || n2 == null)
                        continue;
                    // When a link from n1 to n2 already exists, its value grows by 1, so the
                    // weight counts the matching row pairs found between the two nodes.
                    Edge edge = network.getLink(n1, n2);
                    if (edge == null) {
                        network.createEdge(n1, n2, 1f);
                    }
                    else {
                        edge.setValue(edge.getValue() + 1f);
                    }
                }
            }
        }
    }

}
