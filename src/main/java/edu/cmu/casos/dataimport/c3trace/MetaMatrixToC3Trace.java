/*
 * Converts a meta-matrix's task-precedence, operator-to-task and communication graphs into an
 * Excel workbook with three sheets: tasks, operators and communications. parse fills the task
 * sheet first because the inner TaskWorksheetParser records each task's row and numerical ID. The
 * operator step then uses those rows to place primary-operator cells, and the communication step
 * uses those IDs to list triggered tasks. Task IDs take the form "function_task" and operator IDs
 * "section_operator", kept per node in two maps that reject a second ID for the same node. Column
 * positions come from the nested enums, whose constant names also serve as header text.
 */
package edu.cmu.casos.dataimport.c3trace;

import edu.cmu.casos.algorithms.metamatrix.AbstractGraphSearch;
import edu.cmu.casos.algorithms.metamatrix.DepthFirstSearch;
import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.dll.Measures;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;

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

public class MetaMatrixToC3Trace extends C3TraceConverter {
    private Graph taskChainGraph;
    private Graph operatorGraph;
    private Graph commmunicationGraph;
    private HSSFSheet taskSheet;
    private HSSFSheet operatorSheet;
    private HSSFSheet communicationSheet;
	/**
	 * Created anew in each parse call; parseOperators relies on it for task row positions even
	 * when no task chain graph is set.
	 */
	private TaskWorksheetParser taskWorksheetParser;
	/**
	 * Filled by createOperatorId while operator rows are written; read when the primary operator
	 * ID is copied into a task row.
	 */
	private final Map<OrgNode, String> operatorNodeIdMap = new HashMap<OrgNode, String>();
	/**
	 * Filled by createTaskId inside createFunction; parseCommunications reads it to turn neighbor
	 * nodes into task IDs.
	 */
	private final Map<OrgNode, String> taskNodeIdMap = new HashMap<OrgNode, String>();

	private boolean createFunctionPerTaskChainComponent = true;
	private boolean ignoreTaskChainCycles = true;
	/**
	 * When true, single-node task components get no function, row, ID or paths.
	 */
	private boolean ignoreTaskChainIsolates = false;

	public boolean isIgnoreTaskChainIsolates() {
		return ignoreTaskChainIsolates;
	}

	public void setIgnoreTaskChainIsolates(boolean ignoreTaskChainIsolates) {
		this.ignoreTaskChainIsolates = ignoreTaskChainIsolates;
	}

	public Graph getTaskChainGraph() {
        return taskChainGraph;
    }

    public void setTaskChainGraph(Graph taskChainGraph) {
        this.taskChainGraph = taskChainGraph;
    }

    public Graph getOperatorGraph() {
        return operatorGraph;
    }

    public void setOperatorGraph(Graph operatorGraph) {
        this.operatorGraph = operatorGraph;
    }

    public Graph getCommmunicationGraph() {
        return commmunicationGraph;
    }

    public void setCommmunicationGraph(Graph commmunicationGraph) {
        this.commmunicationGraph = commmunicationGraph;
    }

    /**
     * Sheets are always created in task, operator, communication order, even when the matching
     * graph is null, so the workbook always has all three sheets.
     */
    public void parse(final String outputPath) throws Exception {
		final HSSFWorkbook workbook = new HSSFWorkbook();
        this.taskSheet = workbook.createSheet(WorkSheet.TASK_NETWORK.getName());

		this.taskWorksheetParser = new TaskWorksheetParser();
		if (getTaskChainGraph() != null) {
			parseTaskNetwork(taskSheet);
		}

        this.operatorSheet = workbook.createSheet(WorkSheet.OPERATORS.getName());
		if (getOperatorGraph() != null) {
			parseOperators(operatorSheet);
		}

        this.communicationSheet = workbook.createSheet(WorkSheet.COMMUNICATIONS.getName());
		if (getCommmunicationGraph() != null) {
			parseCommunications(communicationSheet);
		}

        // try-with-resources closes the stream even if writing fails.
        try (FileOutputStream out = new FileOutputStream(outputPath)) {
            workbook.write(out);
        }
    }

    @Override
    protected void parseCommunications(HSSFSheet sheet) throws Exception {
        HSSFRow headerRow = sheet.createRow(0);
        for (CommunicationColumns col : CommunicationColumns.values()) {
            createCell(headerRow, col.getIndex(), col.name());
        }
        // One row per source node of the communication graph, appended after the header row.
        final Iterable<OrgNode> nodes = commmunicationGraph.getSourceNodeset().getNodes();
        for (OrgNode node : nodes) {
            HSSFRow communicationRow = sheet.createRow(sheet.getLastRowNum() + 1);
			try {
				createCell(communicationRow, CommunicationColumns.ObjectType.getIndex(), "Communication");
				createCell(communicationRow, CommunicationColumns.Name.getIndex(), node.getId());

				// Outgoing neighbors are looked up as tasks; neighbors without a task ID come back
				// null (required=false) and are left out, so two tasks with IDs "1_2" and "2_1"
				// give "1_2,2_1".
				if (getTaskChainGraph() != null || getOperatorGraph() != null) {
					final Set<OrgNode> neighbors = commmunicationGraph.getOutgoingNeighbors(node);
					String triggers = "";
					for (final OrgNode neighbor : neighbors) {
						final String id = getNumericalId(taskNodeIdMap, neighbor, false);
						if (id != null) {
							if (!triggers.isEmpty())
								triggers += ",";
							triggers += id;
						}
					}
					createCell(communicationRow, CommunicationColumns.Triggers.getIndex(), triggers);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    }

    @Override
    protected void parseOperators(HSSFSheet sheet) throws Exception {
        HSSFRow headerRow = sheet.createRow(0);
        for (OperatorColumns col : OperatorColumns.values()) {
            createCell(headerRow, col.getIndex(), col.name());
        }
        final Iterable<OrgNode> nodes = operatorGraph.getSourceNodeset().getNodes();
		final Iterable<OrgNode> taskNodes = operatorGraph.getTargetNodeset().getNodes();
        // All operators go into section 1.
        int section = 1;
        HSSFRow operatorRow = sheet.createRow(sheet.getLastRowNum() + 1);
        // The section row uses CommunicationColumns positions 0 and 1, which coincide with
        // OperatorColumns ObjectType and ID.
        createCell(operatorRow, CommunicationColumns.ObjectType.getIndex(), "Section");
        createCell(operatorRow, CommunicationColumns.Name.getIndex(), "1");
        int i = 1;
        for (OrgNode node : nodes) {
            operatorRow = sheet.createRow(sheet.getLastRowNum() + 1);
			try {
				createCell(operatorRow, OperatorColumns.ObjectType.getIndex(), "Operator");
				// The third operator gets "1_3"; i advances only when all three cells were
				// written.
				createCell(operatorRow, OperatorColumns.ID.getIndex(), createOperatorId(node, section, i));
				createCell(operatorRow, OperatorColumns.Name.getIndex(), node.getTitle());
				i++;
			} catch (Exception e) {
				e.printStackTrace();
			}
        }

		// Without a task chain, the task sheet has no header yet, so one is created and every task
		// target node goes into a single Function 1, giving each task a row for the primary
		// operator.
		if (getTaskChainGraph() == null) {
			taskWorksheetParser.createHeaders(taskSheet);
			taskWorksheetParser.createFunction(taskSheet, 1, taskNodes);
		}

		//create the primary operator attribute for the tasks
		//for each task find the operator(s) that link to it
		final Algorithms.MeasureValue sumCentrality = Measures.computeGraphMeasure(getOperatorGraph(), "rowDegreeCentrality");
		if (sumCentrality.errorMessage != null) {
			throw new Exception("Could not compute the row degree centrality of the Agent x Task graph: " + sumCentrality.errorMessage);
		}

		Map<OrgNode, Float> nodeSumCentralityMap = new HashMap<OrgNode, Float>();
		int a2tRow = 0;
		// Pairs measure values with operators by position, which assumes the measure lists them in
		// the same order the source nodeset iterates.
		for (OrgNode node : nodes) {
			final float rowSumCentrality = sumCentrality.nodeLevel[0].values[a2tRow];
			nodeSumCentralityMap.put(node, rowSumCentrality);
			a2tRow++;
		}

		for (OrgNode taskNode : taskNodes) {
			// Tasks with no row on the task sheet, such as skipped isolates, get no primary
			// operator.
			final Integer rowIndex = taskWorksheetParser.getNodeRowIndexMap().get(taskNode);
			if (rowIndex == null)
				continue;

			//check the incoming operators and set the primary operator as the one which has the lowest row sum centrality
			float lowestRowCentrality = Float.POSITIVE_INFINITY;
			OrgNode primaryOperatorNode = null;
			// The search starts above any possible value, so a task with operators always gets one.
			// On ties the first operator seen wins, which depends on the iteration order of the
			// neighbor set.
			for (OrgNode operatorNode : getOperatorGraph().getIncomingNeighbors(taskNode)) {
				float rowCentrality = nodeSumCentralityMap.get(operatorNode);
				if (rowCentrality < lowestRowCentrality) {
					lowestRowCentrality = rowCentrality;
					primaryOperatorNode = operatorNode;
				}
			}

			if (primaryOperatorNode != null) {
				HSSFRow taskRow = taskSheet.getRow(rowIndex);
				// required=true, so a primary operator without an ID throws and stops
				// parseOperators for all remaining tasks.
				final String primaryId = getNumericalId(operatorNodeIdMap, primaryOperatorNode, true);
				createCell(taskRow, TaskColumns.PrimaryOperatorID.getIndex(), primaryId);
			}
		}
    }

    @Override
    protected void parseTaskNetwork(HSSFSheet sheet) throws Exception {
		// Fills the parser's row map and the task ID map that later steps read.
		taskWorksheetParser.parse(getTaskChainGraph(), sheet);
    }

	/**
	 * Yields "function_task", for example "2_3" for the third task of function 2.
	 */
	private String createTaskId(OrgNode node, Integer functionIndex, Integer taskIndex) throws Exception {
		return createNumericalId(taskNodeIdMap, node, functionIndex, taskIndex);
	}

    private String createOperatorId(final OrgNode node, final Integer sectionIndex, final Integer operatorIndex) throws Exception {
		return createNumericalId(operatorNodeIdMap, node, sectionIndex, operatorIndex);
    }

	/**
	 * Returns null for an unknown node unless required is true, in which case it throws.
	 */
	private String getNumericalId(Map<OrgNode, String> nodeIdMap, final OrgNode node, boolean required) throws Exception {
		String id = nodeIdMap.get(node);
		if (id == null && required)
			throw new Exception("There is no numerical ID for the node " + node.getId());
		return id;
	}

	/**
	 * The new ID is stored before the duplicate check, so on a second call for the same node the
	 * map already holds the new value when the exception is thrown.
	 */
	private String createNumericalId(Map<OrgNode, String> nodeIdMap, final OrgNode node, Integer first, Integer second) throws Exception {
		final String id = first + "_" + second;
		if (nodeIdMap.put(node, id) != null) {
			throw new Exception("There is already a numerical ID created for node " + node.getId());
		}
		return id;
	}

    /**
     * Loads a DyNetML file, picks the three graphs by their ids, and writes the workbook; any
     * failure is printed rather than rethrown.
     */
    public static void main(String[] args) throws IOException {
        String dynetmlPath = "d:/embassy/data/embassy.xml";

        final MetaMatrixToC3Trace converter = new MetaMatrixToC3Trace();
        try {
            MetaMatrix metaMatrix = DynetmlImporter.readFileAsMetaMatrix(dynetmlPath);
            final Graph taskChainGraph = metaMatrix.getGraph("task precedence");
            converter.setTaskChainGraph(taskChainGraph);
            final Graph operatorGraph = metaMatrix.getGraph("task");
            converter.setOperatorGraph(operatorGraph);
            final Graph communicationGraph = metaMatrix.getGraph("knowledge requirements");
            converter.setCommmunicationGraph(communicationGraph);
            converter.parse("d:/c3trace/meta-matrix-embassy.xls");

            System.out.println("Completed.");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Column indexes on the communication sheet; the header row writes each constant's name at its
     * index.
     */
    enum CommunicationColumns {
        ObjectType(0),
        Name(1),
        Triggers(2);

        private Integer index;

        CommunicationColumns(Integer index) {
            this.index = index;
        }

        public Integer getIndex() {
            return index;
        }
    }

    /**
     * Column indexes on the operator sheet.
     */
    enum OperatorColumns {
        ObjectType(0),
        ID(1),
        Name(2);

        private Integer index;

        OperatorColumns(Integer index) {
            this.index = index;
        }

        public Integer getIndex() {
            return index;
        }
    }

    /**
     * Column indexes on the task sheet; PrimaryOperatorID is written later by parseOperators.
     */
    enum TaskColumns {
        ObjectType(0),
        Name(1),
        ID(2),
        Parent(3),
        Paths(4),
		PrimaryOperatorID(5);

        private Integer index;

        TaskColumns(Integer index) {
            this.index = index;
        }

        public Integer getIndex() {
            return index;
        }
    }

    private class TaskWorksheetParser {
        /**
         * Zero-based sheet row index of each task row, used for path cells and primary operator
         * cells.
         */
        private final Map<OrgNode, Integer> nodeRowIndexMap = new HashMap<OrgNode, Integer>();

        /**
         * Headers, then rows, then paths: createPaths needs the row map and the empty Paths cells
         * that the rows step creates.
         */
        protected void parse(final Graph graph, final HSSFSheet sheet) throws Exception {
            createHeaders(sheet);
            createWorksheetRows(graph, sheet);
            createPaths(graph, sheet);
        }

        private void createWorksheetRows(Graph graph, HSSFSheet sheet) throws Exception {
			// Components are taken from the converter's task chain graph, not from the graph
			// argument.
			final Components components = new Components(MetaMatrixToC3Trace.this.getTaskChainGraph());
			int functionCount = 1;
			// Function numbers follow the HashMap's iteration order over components, not the
			// component index from the measure.
			for (List<OrgNode> nodes : components.getComponents()) {
				//skip single-node components when isolates are to be ignored
				if (nodes.size() == 1 && isIgnoreTaskChainIsolates())
					continue;

				// The counter rises only for emitted functions, so numbering stays 1, 2, 3 and so
				// on when isolates are skipped.
				createFunction(sheet, functionCount++, nodes);
			}
        }

        public Map<OrgNode, Integer> getNodeRowIndexMap() {
            return nodeRowIndexMap;
        }

        public void createHeaders(HSSFSheet sheet) throws Exception {
            HSSFRow currentRow = sheet.createRow(0);
            for (TaskColumns col : TaskColumns.values()) {
                int cellIndex = col.getIndex();
                createCell(currentRow, cellIndex, col.name());
            }
        }

        /**
         * Writes one C3Function row followed by one C3Task row per node, numbering tasks from 1
         * within the function.
         */
        public void createFunction(HSSFSheet sheet, int functionIndex, Iterable<OrgNode> nodes) throws Exception {
            HSSFRow taskRow = sheet.createRow(sheet.getLastRowNum() + 1);
            final int functionRowNumber = taskRow.getRowNum();

            int cellIndex = TaskColumns.ObjectType.getIndex();
            createCell(taskRow, cellIndex, "C3Function");
            cellIndex = TaskColumns.Name.getIndex();
            createCell(taskRow, cellIndex, "Function " + functionIndex);
            cellIndex = TaskColumns.ID.getIndex();
            createCell(taskRow, cellIndex, functionIndex);

            int i = 1;
            for (OrgNode node : nodes) {
                // The row index is stored before the row exists so createPaths and parseOperators
                // can find it later.
                Integer nextRow = sheet.getLastRowNum() + 1;
                nodeRowIndexMap.put(node, nextRow);
                taskRow = sheet.createRow(nextRow);
				try {
					cellIndex = TaskColumns.ObjectType.getIndex();
					createCell(taskRow, cellIndex, "C3Task");
					cellIndex = TaskColumns.Name.getIndex();
					createCell(taskRow, cellIndex, node.getTitle());
					cellIndex = TaskColumns.ID.getIndex();
					createCell(taskRow, cellIndex, createTaskId(node, functionIndex, i));
					cellIndex = TaskColumns.Parent.getIndex();
					// Parent holds the function's one-based row number: a function at row index 1
					// gives 2.
					createCell(taskRow, cellIndex, functionRowNumber + 1);
					cellIndex = TaskColumns.Paths.getIndex();
					// An empty string seeds Paths so createPaths can read it as text and append to
					// it.
					createCell(taskRow, cellIndex, "");
					i++;
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
        }

		/**
		 * Walks the graph depth-first and records every neighbor found as a path from the node's
		 * row.
		 */
		private void createPaths(Graph graph, final HSSFSheet sheet)
				throws Exception {
			final DepthFirstSearch dfs = new DepthFirstSearch(graph);
			dfs.addListener(new AbstractGraphSearch.EventListener() {
				@Override
				public void foundCycle() {
					System.out.println("Found cycle.");
				}

				@Override
				public void foundNeighbor(OrgNode node, OrgNode neighbor) {
                    System.out.println("Found neighbor: " + node + " --> " + neighbor);

                    // Both nodes are expected to have rows from createWorksheetRows.
                    final Integer i1 = nodeRowIndexMap.get(node);
					final Integer i2 = nodeRowIndexMap.get(neighbor);
					HSSFRow row = sheet.getRow(i1);
					HSSFCell cell = row.getCell(TaskColumns.Paths.getIndex());
					try {
						String cellValue = cell.getStringCellValue();
						if (!cellValue.isEmpty()) {
							cellValue += ",";
						}
						// A neighbor at row index 5 appends "6", and a later neighbor at index 7
						// makes the cell "6,8", both one-based.
						cellValue += (i2 + 1);
						cell.setCellValue(cellValue);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void foundNode(OrgNode node) {
					System.out.println("Discovered node: " + node);

				}
			});
			dfs.run();
		}

		/**
		 * Groups the graph's source nodes by the weak component number the measure gives them.
		 */
		private class Components {
			private final Map<Integer, List<OrgNode>> componentIndexMap = new HashMap<Integer, List<OrgNode>>();
			Components(final Graph graph) throws Exception {
				final Algorithms.MeasureValue componentNumber = Measures.computeGraphMeasure(graph, "weakComponentMembers");
				if (componentNumber.errorMessage != null) {
					throw new Exception("Could not compute the components of the Task x Task graph: " + componentNumber.errorMessage);
				}
				final Iterable<OrgNode> nodes = graph.getSourceNodeset().getNodes();
				int index = 0;
				for (OrgNode node : nodes) {
					// Values are matched to nodes by position, relying on the measure keeping the
					// source nodeset order; the float is truncated to an int key.
					int componentIndex = (int) componentNumber.nodeLevel[0].values[index];
					getOrCreateComponent(componentIndex).add(node);
					index++;
				}
			}

			private List<OrgNode> getOrCreateComponent(int componentIndex) {
				List<OrgNode> nodes = componentIndexMap.get(componentIndex);
				if (nodes == null) {
					nodes = new ArrayList<OrgNode>();
					componentIndexMap.put(componentIndex, nodes);
				}
				return nodes;
			}

			/**
			 * Returns the live values view of the map, in HashMap iteration order.
			 */
			public Collection<List<OrgNode>> getComponents() {
				return componentIndexMap.values();
			}
		}
	}
}
