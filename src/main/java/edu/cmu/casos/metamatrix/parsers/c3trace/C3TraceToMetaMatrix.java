/*
 * Builds a single meta-network, named after the workbook file, from a C3Trace workbook. It reads
 * the Operators, Task Network and Communications sheets in that order, and skips any sheet that is
 * absent. The order matters because tasks find their primary operator, and communications find
 * their triggered tasks, by the "ID" property set on nodes from the earlier sheets. Each node's id
 * is its sheet row number counted from 1, and its cells are copied on as properties.
 */
package edu.cmu.casos.metamatrix.parsers.c3trace;

import edu.cmu.casos.util.FileUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class C3TraceToMetaMatrix extends C3TraceConverter {
	private MetaMatrix output;

	public MetaMatrix parse(String location) throws IOException, Exception {
		this.output = new MetaMatrix(FileUtils.getFilenameNoExtension(location));
		HSSFWorkbook workbook = openWorkbook(location);

		// Operators are read first so that parseTaskNetwork can find them by their ID property.
		HSSFSheet operators = workbook.getSheet(WorkSheet.OPERATORS.getName());
		if (operators != null) {
			parseOperators(operators);
		}

		HSSFSheet taskNetwork = workbook.getSheet(WorkSheet.TASK_NETWORK.getName());
		if (taskNetwork != null) {
			parseTaskNetwork(taskNetwork);
		}

		HSSFSheet communications = workbook.getSheet(WorkSheet.COMMUNICATIONS.getName());
		if (communications != null) {
			parseCommunications(communications);
		}

		return output;
	}

	@Override
	protected void parseOperators(HSSFSheet worksheet) throws Exception {
		Nodeset operatorNodeset = output.getOrCreateNodeClass("Operator", "Agent");
		Nodeset sectionNodeset = output.getOrCreateNodeClass("Section", "Agent");

		// The first non-empty row is taken as the header row, and data starts on the row below it.
		final int firstRow = worksheet.getFirstRowNum();
		HSSFRow headerRow = worksheet.getRow(firstRow);
		Map<String, Integer> headerIndexMap = createHeaderIndexMap(headerRow);

		final int firstCell = firstRow + 1;
		final int lastRow = worksheet.getLastRowNum();
		for (int index = firstCell; index <= lastRow; index++) {
			// getRow returns null for a row with no cells, which is skipped.
			HSSFRow row = worksheet.getRow(index);
			if (row == null) {
				continue;
			}
			// The 0-based row index plus 1 gives the sheet's visible row number: the fourth row
			// (index 3) becomes node "4".
			String uniqueId = String.valueOf(index + 1);
			OrgNode node = null;
			String objectType = getCellValue(row, headerIndexMap.get("ObjectType"));
			// Rows without an ObjectType are skipped. "Section", in any case, goes to the Section
			// nodeset and any other type to Operator.
			if (objectType != null) {
				if (objectType.equalsIgnoreCase("Section")) {
					node = sectionNodeset.getOrCreateNode(uniqueId);
				} else {
					node = operatorNodeset.getOrCreateNode(uniqueId);
				}

				createProperties(node, row, headerIndexMap);
			}
		}
	}

	@Override
	protected void parseTaskNetwork(HSSFSheet worksheet) throws Exception {
		Nodeset taskNodeset = output.getOrCreateNodeClass("Task", "Task");
		Nodeset statementNodeset = output.getOrCreateNodeClass("Function", "Task");
		Nodeset operatorSet = output.getOrCreateNodeClass("Operator", "Agent");

		// The same network names are reused through getOrCreateNetwork, so edges from repeated
		// calls land in one network.
		Graph taskToFunctionGraph = output.getOrCreateNetwork("Task to functions", taskNodeset, statementNodeset);
		Graph taskChainGraph = output.getOrCreateNetwork("Task chains", taskNodeset, taskNodeset);

		Graph operatorTaskGraph = output.getOrCreateNetwork("Operator x Task", operatorSet, taskNodeset);

		final int firstRow = worksheet.getFirstRowNum();
		HSSFRow headerRow = worksheet.getRow(firstRow);
		Map<String, Integer> headerIndexMap = createHeaderIndexMap(headerRow);

		final int firstCell = firstRow + 1;
		final int lastRow = worksheet.getLastRowNum();
		for (int index = firstCell; index <= lastRow; index++) {
			HSSFRow row = worksheet.getRow(index);
			if (row == null) {
				continue;
			}
			OrgNode node = null;

			/* Create nodes for the task or function. */
			String uniqueId = String.valueOf(index + 1);
			String objectType = getCellValue(row, headerIndexMap.get("ObjectType"));
			if (objectType != null) {
				if (objectType.equalsIgnoreCase("C3Function")) {
					node = statementNodeset.getOrCreateNode(uniqueId);
				} else if (objectType.equalsIgnoreCase("C3Task")) {
					node = taskNodeset.getOrCreateNode(uniqueId);
				} else {
					// Rows with an unknown ObjectType stop the parse. Rows with no ObjectType
					// are skipped.
					throw new Exception("Unrecognized ObjectType: " + objectType);
				}
			}
			if (node == null) {
				continue;
			}

			/* Create links between this task or function and its parent. */
			String parentId = getCellValue(row, headerIndexMap.get("Parent"));
			// The Parent cell's text is used directly as a Function node id, and the node is
			// created if absent.
			if (parentId != null && !parentId.isEmpty()) {
				taskToFunctionGraph.createEdge(node, statementNodeset.getOrCreateNode(parentId));
			}

			/* Create links between this task and the task chains. */
			String paths = getCellValue(row, headerIndexMap.get("Paths"));
			if (paths != null && !paths.isEmpty()) {
				// Successor ids are trimmed, so "3, 4" gives the nodes "3" and "4".
				String[] successors = paths.split(",");
				for (String successorId : successors) {
					taskChainGraph.createEdge(node, taskNodeset.getOrCreateNode(successorId.trim()));
				}
			}

			// The map is rebuilt for each row from the operator nodes present at that point. An
			// operator id with no matching node adds no edge.
			Map<String, OrgNode> operatorIdIndexMap = createPropertyMap(operatorSet, "ID");
			String operatorId = getCellValue(row, headerIndexMap.get("PrimaryOperatorID"));
			if (operatorId != null) {
				OrgNode operatorNode = operatorIdIndexMap.get(operatorId);
				if (operatorNode != null) {
					operatorTaskGraph.createEdge(operatorNode, node);
				}
			}

			// Properties are added last, after the links, and they also set the "Name (ID)" title.
			createProperties(node, row, headerIndexMap);
		}
	}

	@Override
	protected void parseCommunications(HSSFSheet worksheet) throws Exception {
		// The task nodeset is shared with parseTaskNetwork, so triggers can only match tasks
		// already read from the Task Network sheet.
		Nodeset communicationsNodeset = output.getOrCreateNodeClass("Communication", "Knowledge");
		Nodeset taskNodeset = output.getOrCreateNodeClass("Task", "Task");
		Graph communicationTaskGraph = output.getOrCreateNetwork("Communication x Task", communicationsNodeset, taskNodeset);

		final int firstRow = worksheet.getFirstRowNum();
		HSSFRow headerRow = worksheet.getRow(firstRow);
		Map<String, Integer> headerIndexMap = createHeaderIndexMap(headerRow);

		final int firstCell = firstRow + 1;
		final int lastRow = worksheet.getLastRowNum();
		for (int index = firstCell; index <= lastRow; index++) {
			HSSFRow row = worksheet.getRow(index);
			if (row == null) {
				continue;
			}
			String uniqueId = String.valueOf(index + 1);

			OrgNode node = null;
			String objectType = getCellValue(row, headerIndexMap.get("ObjectType"));
			if (objectType != null) {
				// Rows of any other ObjectType are ignored on this sheet.
				if (objectType.equalsIgnoreCase("Communication")) {
					node = communicationsNodeset.getOrCreateNode(uniqueId);

					String name = getCellValue(row, headerIndexMap.get("Name"));
					if (name != null) {
						// createProperties below replaces this title with "Name (ID)" whenever the
						// row also has an ID.
						node.setTitle(name);
					}

					Map<String, OrgNode> taskIdIndexMap = createPropertyMap(taskNodeset, "ID");
					String triggers = getCellValue(row, headerIndexMap.get("Triggers"));
					if (triggers != null) {
						// Ids are trimmed before lookup, and ids with no task carrying that ID
						// property are skipped.
						String[] taskIds = triggers.split(",");
						for (String taskId : taskIds) {
							OrgNode taskNode = taskIdIndexMap.get(taskId.trim());
							if (taskNode != null) {
								communicationTaskGraph.createEdge(node, taskNode);
							}
						}
					}

					createProperties(node, row, headerIndexMap);
				}
			}
		}
	}

	/**
	 * A null index is ignored, an index outside the row's cell range throws, and an index with no
	 * cell in range leaves the row unchanged.
	 */
	protected void setCellValue(HSSFRow row, Integer index, String value) throws Exception {
		if (index == null) {
			return;
		} else if (index < row.getFirstCellNum() || index >= row.getLastCellNum()) {
			throw new Exception("Cell index is out of range.");
		}

		HSSFCell cell = row.getCell(index);
		if (cell != null) {
			cell.setCellValue(value);
		}
	}

	/**
	 * Converts a fixed example workbook and writes the result as XML. Errors are printed, not
	 * thrown.
	 */
	public static void main(String[] args) throws IOException {
		String location = "d:/c3trace/excel models/mini-model-2-component.xls";

		C3TraceToMetaMatrix converter = new C3TraceToMetaMatrix();
		try {
			MetaMatrix metamatrix = converter.parse(location);
			metamatrix.writeToFile(new File("d:/c3trace/mini-model-2-component.xml"));
			metamatrix.getGraph("Task chains");
			System.out.println("Completed.");
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

}
