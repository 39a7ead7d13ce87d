/*
 * Builds an Excel workbook with task network, operator and communication sheets from graphs taken
 * from a MetaMatrix, and writes it to a file. parse creates the sheets in that fixed order, and
 * later sheets read what earlier ones recorded. Task rows and their "function_item" ids are kept
 * in maps as tasks are written, and operators get ids the same way. The operator and communication
 * passes look these up to fill the primary operator and trigger columns. Tasks are grouped into
 * functions by weak component of the task chain graph, and task paths come from a depth-first walk
 * of that graph.
 */
package edu.cmu.casos.metamatrix.parsers.c3trace;

import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.algorithms.AbstractGraphSearch;
import edu.cmu.casos.metamatrix.algorithms.DepthFirstSearch;
import edu.cmu.casos.oradll.Algorithms;
import edu.cmu.casos.oradll.Measures;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Creates xls c3trace workbook from a MetaMatrix.
 */
public class MetaMatrixToC3Trace extends C3TraceConverter
{
    /**
     * Task x task graph; its source nodes become task rows, grouped into functions by weak
     * component, and its edges become the Paths entries.
     */
    private Graph taskChainGraph;
    /**
     * Agent x task graph; source nodes become operator rows and target nodes are the tasks those
     * operators are assigned to.
     */
    private Graph operatorGraph;
    /**
     * Graph whose source nodes become communication rows and whose outgoing neighbors that are
     * tasks become triggers.
     */
    private Graph commmunicationGraph;
    private HSSFSheet taskSheet;
    private HSSFSheet operatorSheet;
    private HSSFSheet communicationSheet;
    private TaskWorksheetParser taskWorksheetParser;

    /**
     * Operator node to its "section_item" id, filled by createOperatorId and read when a primary
     * operator is written onto a task row.
     */
    private final Map<OrgNode, String> operatorNodeIdMap = new HashMap<>();
    /**
     * Task node to its "function_item" id, filled by createTaskId and read when communication
     * triggers are built.
     */
    private final Map<OrgNode, String> taskNodeIdMap = new HashMap<>();
    private boolean createFunctionPerTaskChainComponent = true;
    private boolean ignoreTaskChainCycles = true;
    /**
     * Read by createWorksheetRows to skip single-task components.
     */
    private boolean ignoreTaskChainIsolates = false;

    /**
     * If true, don't create a function with an associated task for components with exactly one member.
     */
    public boolean isIgnoreTaskChainIsolates()
    {
        return ignoreTaskChainIsolates;
    }

    public void setIgnoreTaskChainIsolates(final boolean ignoreTaskChainIsolates)
    {
        this.ignoreTaskChainIsolates = ignoreTaskChainIsolates;
    }

    public Graph getTaskChainGraph()
    {
        return taskChainGraph;
    }

    public void setTaskChainGraph(final Graph taskChainGraph)
    {
        this.taskChainGraph = taskChainGraph;
    }

    public Graph getOperatorGraph()
    {
        return operatorGraph;
    }

    public void setOperatorGraph(final Graph operatorGraph)
    {
        this.operatorGraph = operatorGraph;
    }

    public Graph getCommmunicationGraph()
    {
        return commmunicationGraph;
    }

    public void setCommmunicationGraph(final Graph commmunicationGraph)
    {
        this.commmunicationGraph = commmunicationGraph;
    }

    /**
     * All three sheets are always created, so a graph left null yields an empty sheet rather than
     * a missing one. The task sheet is filled first because the operator pass writes into task
     * rows and the communication pass reads task ids.
     */
    public void parse(final String fileName) throws Exception
    {
        final HSSFWorkbook workbook = new HSSFWorkbook();

        taskSheet = workbook.createSheet(WorkSheet.TASK_NETWORK.getName());
        taskWorksheetParser = new TaskWorksheetParser();
        if (getTaskChainGraph() != null)
        {
            parseTaskNetwork(taskSheet);
        }

        operatorSheet = workbook.createSheet(WorkSheet.OPERATORS.getName());
        if (getOperatorGraph() != null)
        {
            parseOperators(operatorSheet);
        }

        communicationSheet = workbook.createSheet(WorkSheet.COMMUNICATIONS.getName());
        if (getCommmunicationGraph() != null)
        {
            parseCommunications(communicationSheet);
        }

        workbook.write(new FileOutputStream(fileName));
    }

    @Override
    protected void parseCommunications(final HSSFSheet sheet) throws Exception
    {
        final HSSFRow headerRow = sheet.createRow(0); // First row of each section is a header.
        for (CommunicationColumns column : CommunicationColumns.values())
        {
            createCell(headerRow, column.getIndex(), column.name());
        }

        // One row per source node, named by node id; if a cell fails, the stack trace is printed
        // and the row keeps whatever cells were already written.
        for (OrgNode node : commmunicationGraph.getSourceNodeClass().getNodeList())
        {
            final HSSFRow headerNameRow = sheet.createRow(sheet.getLastRowNum() + 1);
            try
            {
                createCell(headerNameRow, CommunicationColumns.ObjectType.getIndex(), "Communication");
                createCell(headerNameRow, CommunicationColumns.Name.getIndex(), node.getId());
                // Triggers come from task IDs, so they are only filled when the task sheet was
                // built from a task chain graph or from the operator graph's tasks. taskNodeIdMap
                // is filled by the task sheet, which parse writes before this sheet.
                if (getTaskChainGraph() != null || getOperatorGraph() != null)
                {
                    // Triggers are joined in the set's iteration order. For example, neighbors
                    // with ids "1_2" and "2_1" give "1_2,2_1", and a first trigger gets no leading
                    // comma.
                    final Set outgoingNeighbors = commmunicationGraph.getOutgoingNeighbors(node);
                    String triggers = "";
                    for (OrgNode neighbor : (Set<OrgNode>) outgoingNeighbors)
                    {
                        // If the neighbor is a function, we get no numerical id for it. Fine - just don't add a trigger.
                        final String numericalId = getNumericalId(taskNodeIdMap, neighbor, false);
                        if (numericalId != null)
                        {
                            if (!triggers.isEmpty())
                            {
                                triggers += ",";
                            }
                            triggers += numericalId;
                        }
                    }
                    createCell(headerNameRow, CommunicationColumns.Triggers.getIndex(), triggers);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void parseOperators(final HSSFSheet sheet) throws Exception
    {
        final HSSFRow headerRow = sheet.createRow(0); // First row of each section is a header.
        for (OperatorColumns column : OperatorColumns.values())
        {
            createCell(headerRow, column.getIndex(), column.name());
        }

        // Source nodes are the operators and target nodes are the tasks; both lists are reused
        // below for ids and centrality lookups.
        final List sourceNodes = operatorGraph.getSourceNodeClass().getNodeList();
        final List targetNodes = operatorGraph.getTargetNodeClass().getNodeList();

        // Single section holding all operators.
        Integer sectionHeaderIndex = 1;
        final HSSFRow headerNameRow = sheet.createRow(sheet.getLastRowNum() + 1);
        createCell(headerNameRow, CommunicationColumns.ObjectType.getIndex(), "Section");
        createCell(headerNameRow, CommunicationColumns.Name.getIndex(), "1");
        Integer sectionItemIndex = 1;
        // Create an operator for each row of the agent x task graph.
        for (OrgNode node : (List<OrgNode>) sourceNodes)
        {
            final HSSFRow headerNameRowOperator = sheet.createRow(sheet.getLastRowNum() + 1);
            try
            {
                createCell(headerNameRowOperator, OperatorColumns.ObjectType.getIndex(), "Operator");
                //operators are id'ed by section id and index of item within the section
                createCell(headerNameRowOperator, OperatorColumns.ID.getIndex(), createOperatorId(node, sectionHeaderIndex, sectionItemIndex));
                createCell(headerNameRowOperator, OperatorColumns.Name.getIndex(), node.getTitle());
                // The item index advances only when the row's cells were written without an
                // exception, so a failed row does not use up a number.
                sectionItemIndex++;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        if (getTaskChainGraph() == null)
        {
            // Task chain graph doesn't exist, so there are no tasks defined. Create a simple list of tasks, 
            // one per target node.

            taskWorksheetParser.createHeaders(taskSheet);

            // Put all tasks into one function.
            taskWorksheetParser.createFunction(taskSheet, 1, targetNodes);
        }

        // The measure's first node-level vector is read by position, so value i is taken to belong
        // to source node i of the operator graph.
        Algorithms.MeasureValue result = Measures.computeGraphMeasure(getOperatorGraph(), "rowDegreeCentrality");
        if (result.errorMessage != null)
        {
            throw new Exception("Could not compute the row degree centrality of the Agent x Task graph: " + result.errorMessage);
        }
        final Map<OrgNode, Float> operatorRowDegreeCentralityMap = new HashMap<>();
        for (int i = 0; i < sourceNodes.size(); i++)
        {
            operatorRowDegreeCentralityMap.put((OrgNode) sourceNodes.get(i), result.nodeLevel[0].values[i]);
        }

        // Now assign primary operators to tasks.
        for (OrgNode node : (List<OrgNode>) targetNodes)
        {
            // Only tasks that received a row on the task sheet can be given a primary operator;
            // tasks without a row are passed over.
            final Integer rowIndex = taskWorksheetParser.getNodeRowIndexMap().get(node);
            if (rowIndex != null)
            {
                // Strict less-than keeps the first operator found on a tie. For example, incoming
                // operators with centralities 0.5, 0.2 and 0.2 select the first operator with 0.2.
                float lowestRowDegreeCentrality = Float.POSITIVE_INFINITY;
                OrgNode primaryOperator = null; // Keep looking for the agent with lowest row degree centrality.
                for (OrgNode operator : getOperatorGraph().getIncomingNeighbors(node))
                {
                    final Float operatorRowDegreeCentrality = operatorRowDegreeCentralityMap.get(operator);
                    // This unboxes the map value, so an incoming neighbor that is not a source
                    // node of the operator graph throws a NullPointerException here. The search
                    // starts above any possible value, so a task with operators always gets one.
                    if (operatorRowDegreeCentrality < lowestRowDegreeCentrality)
                    {
                        lowestRowDegreeCentrality = operatorRowDegreeCentrality;
                        primaryOperator = operator;
                    }
                }
                if (primaryOperator != null) // There is no primary operator if there are no incoming neighbors.
                {
                    // Assign the operator with the lowest row degree centrality to the task.
                    createCell(taskSheet.getRow(rowIndex), TaskColumns.PrimaryOperatorID.getIndex(),
                            getNumericalId(operatorNodeIdMap, primaryOperator, true)); // There must be an ID for the primary operator.
                }
            }
        }
    }

    @Override
    protected void parseTaskNetwork(HSSFSheet sheet) throws Exception
    {
        // Headers, rows and paths are written in that order; paths need the row indices recorded
        // while the rows are written.
        taskWorksheetParser.parse(getTaskChainGraph(), sheet);
    }

    /**
     * Ids take the form "function_item", so the second task of function 3 becomes "3_2".
     */
    private String createTaskId(OrgNode node, Integer sectionHeaderIndex, Integer sectionItemIndex) throws Exception
    {
        return createNumericalId(taskNodeIdMap, node, sectionHeaderIndex, sectionItemIndex);
    }

    private String createOperatorId(OrgNode node, Integer sectionHeaderIndex, Integer sectionItemIndex) throws Exception
    {
        return createNumericalId(operatorNodeIdMap, node, sectionHeaderIndex, sectionItemIndex);
    }

    /**
     * Returns null for an unknown node unless idMustExist is set, in which case it throws;
     * triggers use the lenient form and primary operators the strict one.
     */
    private String getNumericalId(final Map<OrgNode, String> idMap, final OrgNode node, final boolean idMustExist) throws Exception
    {
        final String result = idMap.get(node);
        if (result == null && idMustExist)
        {
            throw new Exception("There is no numerical ID for the node " + node.getId());
        }
        return result;
    }

    /**
     * The id is the two indices joined by an underscore, so indices 2 and 3 give "2_3". A node
     * that already had an id causes an exception, and by then put has already replaced the stored
     * id with the new one.
     */
    private String createNumericalId(final Map<OrgNode, String> idMap, final OrgNode node, final Integer sectionHeaderIndex, final Integer sectionItemIndex) throws Exception
    {
        final String result = sectionHeaderIndex + "_" + sectionItemIndex;
        if (idMap.put(node, result) != null)
        {
            throw new Exception("There is already a numerical ID created for node " + node.getId());
        }
        return result;
    }

    /**
     * Reads a MetaMatrix file and takes the task precedence, task and knowledge requirements
     * graphs as the three inputs before writing the workbook.
     */
    public static void main(String[] args) throws IOException
    {
        final String fileName = "d:/embassy/data/embassy.xml";
        final MetaMatrixToC3Trace metaMatrixToC3Trace = new MetaMatrixToC3Trace();
        try
        {
            final MetaMatrix metaMatrix = MetaMatrixFactory.readFile(fileName);

            metaMatrixToC3Trace.setTaskChainGraph(metaMatrix.getGraph("task precedence"));

            metaMatrixToC3Trace.setOperatorGraph(metaMatrix.getGraph("task"));

            metaMatrixToC3Trace.setCommmunicationGraph(metaMatrix.getGraph("knowledge requirements"));

            metaMatrixToC3Trace.parse("d:/c3trace/meta-matrix-embassy.xls");


            System.out.println("Completed.");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Zero-based column positions on the task sheet; the header row writes the constant names at
     * these positions.
     */
    enum TaskColumns
    {
        ObjectType(0),
        Name(1),
        ID(2),
        Parent(3),
        Paths(4),
        PrimaryOperatorID(5);

        private Integer index;

        TaskColumns(final Integer index)
        {
            this.index = index;
        }

        public Integer getIndex()
        {
            return index;
        }
    }

    /**
     * Zero-based column positions on the operator sheet.
     */
    enum OperatorColumns
    {
        ObjectType(0),
        ID(1),
        Name(2);

        private Integer index;

        OperatorColumns(final Integer index)
        {
            this.index = index;
        }

        public Integer getIndex()
        {
            return index;
        }
    }

    /**
     * Zero-based column positions on the communication sheet.
     */
    enum CommunicationColumns
    {
        ObjectType(0),
        Name(1),
        Triggers(2);

        private Integer index;

        CommunicationColumns(final Integer index)
        {
            this.index = index;
        }

        public Integer getIndex()
        {
            return index;
        }
    }

    private class TaskWorksheetParser
    {
        /**
         * Zero-based sheet row of each task written by createFunction; createPaths and
         * parseOperators use it to find a task's row.
         */
        private final Map<OrgNode, Integer> nodeRowIndexMap = new HashMap<>();

        protected void parse(final Graph taskChainGraph, final HSSFSheet sheet) throws Exception
        {
            createHeaders(sheet);
            createWorksheetRows(taskChainGraph, sheet);
            createPaths(taskChainGraph, sheet);
        }

        /**
         * Function numbers run from 1 over the components that are kept, so skipped isolates use
         * up no number. For example, components of sizes 3, 1 and 2 with isolates ignored become
         * functions 1 and 2.
         */
        private void createWorksheetRows(final Graph taskChainGraph, final HSSFSheet sheet) throws Exception
        {
            final Components components = new Components(getTaskChainGraph());

            Integer functionHeaderIndex = 1;
            for (List<OrgNode> taskList : components.getComponents())
            {
                if (taskList.size() == 1 && isIgnoreTaskChainIsolates())
                {
                    continue;
                }
                createFunction(sheet, functionHeaderIndex++, taskList);
            }
        }

        public Map<OrgNode, Integer> getNodeRowIndexMap()
        {
            return nodeRowIndexMap;
        }

        public void createHeaders(HSSFSheet sheet) throws Exception
        {
            final HSSFRow headerRow = sheet.createRow(0); // First row of each section is a header.
            for (TaskColumns column : TaskColumns.values())
            {
                createCell(headerRow, column.getIndex(), column.name());
            }
        }

        /**
         * Writes a function header row followed by one row per task, each task pointing back to
         * the header through the Parent column.
         */
        public void createFunction(HSSFSheet sheet, final int functionHeaderIndex, List<OrgNode> taskList) throws Exception
        {
            final int functionRowIndex = sheet.getLastRowNum() + 1;
            final HSSFRow headerRow = sheet.createRow(functionRowIndex);
            createCell(headerRow, TaskColumns.ObjectType.getIndex(), "C3Function");
            createCell(headerRow, TaskColumns.Name.getIndex(), "Function " + functionHeaderIndex);
            createCell(headerRow, TaskColumns.ID.getIndex(), functionHeaderIndex);

            Integer sectionItemIndex = 1;
            for (OrgNode node : taskList)
            {
                // The row index is taken before the row is created and stored in the map, so the
                // map entry names exactly this task's row.
                Integer nodeRowIndex = sheet.getLastRowNum() + 1;
                nodeRowIndexMap.put(node, nodeRowIndex);
                final HSSFRow headerNameRow = sheet.createRow(nodeRowIndex);

                try
                {
                    createCell(headerNameRow, TaskColumns.ObjectType.getIndex(), "C3Task");
                    createCell(headerNameRow, TaskColumns.Name.getIndex(), node.getTitle());
                    createCell(headerNameRow, TaskColumns.ID.getIndex(), createTaskId(node, functionHeaderIndex, sectionItemIndex));
                    // For example, a function header on zero-based row 1 gives each of its tasks a
                    // Parent value of 2.
                    createCell(headerNameRow, TaskColumns.Parent.getIndex(), functionRowIndex + 1); // 1-based index
                    // Paths starts as empty text so createPaths can tell whether a comma is needed
                    // before it appends the first target.
                    createCell(headerNameRow, TaskColumns.Paths.getIndex(), ""); // Set this later, so we know which tasks are in scope.
                    sectionItemIndex++;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        private void createPaths(final Graph taskChainGraph, final HSSFSheet sheet) throws Exception
        {
            /* Traverse taskChainGraph depth first; for each edge found, add the 1-based row of the "to" task
             to the "Paths" column of the "from" task. */
            DepthFirstSearch dfs = new DepthFirstSearch(taskChainGraph);
            // Only foundNeighbor changes the sheet; the cycle and node events just print to
            // standard output.
            dfs.addListener(new AbstractGraphSearch.EventListener()
            {
                @Override
                public void foundCycle()
                {
                    System.out.println("Found cycle.");
                }

                @Override
                public void foundNeighbor(final OrgNode from, final OrgNode to)
                {
                    System.out.println("Found neighbor: " + from + " --> " + to);
                    // Both ends are looked up in the row map. For example, a "from" task whose
                    // Paths reads "3", with a "to" task on zero-based row 4, ends up with "3,5".
                    Integer taskRowIndex = nodeRowIndexMap.get(from);
                    Integer neighborRowIndex = nodeRowIndexMap.get(to);
                    final HSSFCell pathsCell = sheet.getRow(taskRowIndex).getCell(TaskColumns.Paths.getIndex());
                    String pathCellValue;
                    try
                    {
                        //Add neighbor location to paths of current node - we add 1 because of 1-based row indices.
                        pathCellValue = pathsCell.getStringCellValue();
                        if (!pathCellValue.isEmpty())
                        {
                            pathCellValue += ",";
                        }
                        pathCellValue += neighborRowIndex + 1;
                        pathsCell.setCellValue(pathCellValue);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public void foundNode(OrgNode node)
                {
                    System.out.println("Discovered node: " + node);
                }
            });

            // The listener methods are called during this traversal, so every Paths cell is
            // complete once run returns.
            dfs.run();

        }

        /**
         * Groups the task chain graph's source nodes by the weak component number the measure
         * assigns to each node.
         */
        private class Components
        {
            private final Map<Integer, List<OrgNode>> componentIndexMap = new HashMap<>();

            Components(final Graph taskChainGraph) throws Exception
            {
                // Functions are the weak components of the task chain graph.
                final Algorithms.MeasureValue result = Measures.computeGraphMeasure(taskChainGraph, "weakComponentMembers");
                if (result.errorMessage != null)
                {
                    throw new Exception("Could not compute the components of the Task x Task graph: " + result.errorMessage);
                }

                final List taskNodes = taskChainGraph.getSourceNodeClass().getNodeList();

                // Value i is the component number of the i-th source node; it comes back as a
                // float and is cast to an int key.
                for (int i = 0; i < result.nodeLevel[0].values.length; i++)
                {
                    final int component = (int) result.nodeLevel[0].values[i];
                    List<OrgNode> componentList = getOrCreateComponent(component);
                    componentList.add((OrgNode) taskNodes.get(i));
                }
            }

            /**
             * Creates the list the first time a component number is seen, so each component gets
             * exactly one list.
             */
            private List<OrgNode> getOrCreateComponent(final int component)
            {
                List<OrgNode> componentList = componentIndexMap.get(component);
                if (componentList == null)
                {
                    componentList = new ArrayList<>();
                    componentIndexMap.put(component, componentList);
                }
                return componentList;
            }

            /**
             * The lists come back in the map's iteration order, and that order decides which
             * function number each component receives.
             */
            public Collection<List<OrgNode>> getComponents()
            {
                return componentIndexMap.values();
            }
        }
    }
}
