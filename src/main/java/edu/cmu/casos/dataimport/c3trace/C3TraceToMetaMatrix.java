package edu.cmu.casos.dataimport.c3trace;

import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Parses a C3Trace Excel file and outputs the data as an ORA MetaMatrix. Requires
 * Apache POI (jars).
 */
public class C3TraceToMetaMatrix extends C3TraceConverter
{
	private MetaMatrix output;

	public C3TraceToMetaMatrix()
	{
	}

	/**
	 * A C3trace is a spreadsheet containing 3 sheets with data specifying
	 * processes, tasks and functions.
	 * 
	 * @param fileName
	 *            - name of the Excel workbook containing the C3Trace's data
	 * @return - a MetaMatrix containing data from the C3Trace
	 * @throws IOException
	 * @throws Exception
	 */
	public MetaMatrix parse(String fileName) throws IOException, Exception
	{		
		// Each parse replaces output, and the parse methods write into this field, so one instance
		// holds the result of its latest parse.
		output = new MetaMatrix(FileUtils.getFilenameNoExtension(fileName));

		// Create the MetaMatrix containing the C3Trace data.
		HSSFWorkbook wb = openWorkbook(fileName);

		// Parse the operator worksheet
		HSSFSheet operators = wb.getSheet(WorkSheet.OPERATORS.getName());
		// Operators are parsed first so the task sheet can link tasks to operators through their
		// ID properties. Any missing sheet is skipped.
		if (operators != null) {

			this.parseOperators(operators);
		}

		HSSFSheet task = wb.getSheet(WorkSheet.TASK_NETWORK.getName());
		if (task != null) {

			this.parseTaskNetwork(task);
		}

		HSSFSheet comm = wb.getSheet(WorkSheet.COMMUNICATIONS.getName());
		if (comm != null) {

			this.parseCommunications(comm);
		}
		
		return output; 
	}

	@Override
	protected void parseOperators(HSSFSheet sheet) throws Exception 
	{
		// Both nodesets are Agent type. The same names are fetched again later, so these nodes are
		// shared with the task network.
		Nodeset operatorNodeset = output.getOrCreateNodeset("Operator", "Agent");
		Nodeset sectionNodeset = output.getOrCreateNodeset("Section", "Agent");

		OrgNode node = null;
		String objectType = null;
		String nodeId = null;
		int rowNum = 0;

		int startIndex = sheet.getFirstRowNum();
		Map<String, Integer> headerIndexMap = this.createHeaderIndexMap(sheet.getRow(startIndex));
		startIndex++; // move off the header row.
		int endIndex = sheet.getLastRowNum();

		// Node ids are the 1-based sheet row number, not the ID column. Row index 4 gives node
		// "5".
		for (int i = startIndex; i <= endIndex; i++) {

			HSSFRow row = sheet.getRow(i);
			if (row == null) {
				continue;
			}
			rowNum = i + 1; // add 1 instead of using getRowNum()
			nodeId = String.valueOf(rowNum);

			// We should be able to get the ObjectType for each cell if there is data.
			objectType = this.getCellValue(row, headerIndexMap.get("ObjectType"));
			// Rows without an ObjectType cell are skipped. Any type other than Section, compared
			// case-insensitively, goes to Operator.
			if (objectType == null) {
				continue;
			}

			node = null;
			if (objectType.equalsIgnoreCase("Section")) {
				// Either create or get the node in the Section Nodeset
				node = sectionNodeset.getOrCreateNode(nodeId);

			} else {
				// Either create or get the node in the Operator Nodeset
				node = operatorNodeset.getOrCreateNode(nodeId);
			}

			this.createProperties(node, row, headerIndexMap);
		}
	}

	@Override
	protected void parseTaskNetwork(HSSFSheet sheet) throws Exception 
	{
		Nodeset taskNodeset = output.getOrCreateNodeset("Task", "Task");
		Nodeset functionNodeset = output.getOrCreateNodeset("Function", "Task");
		// Same name and type as in parseOperators, so this returns the operator nodes already
		// created.
		Nodeset operatorNodeset = output.getOrCreateNodeset("Operator", "Agent");

		Graph taskFuncNet = output.getOrCreateNetwork("Task to functions", taskNodeset, functionNodeset);
		Graph taskChainNet = output.getOrCreateNetwork("Task chains", taskNodeset, taskNodeset);
		Graph taskAgentNet =  output.getOrCreateNetwork("Operator x Task", operatorNodeset, taskNodeset);

		OrgNode node = null;
		String nodeId = null;
		String objType = null;
		String tmp = null;
		/*
		 * We have access to the header to row index map so the order of columns isn't important.
		 */
		int startIndex = sheet.getFirstRowNum();
		Map<String, Integer> headerIndexMap = this.createHeaderIndexMap(sheet.getRow(startIndex));
		startIndex++; // move off the header row.
		int endIndex = sheet.getLastRowNum();

		for (int i = startIndex; i <= endIndex; i++) {

			HSSFRow row = sheet.getRow(i);
			if (row == null) {
				continue;
			}
			nodeId = String.valueOf(i + 1); // ids start at 1 not zero
			node = null;

			// ObjectType tells us if it's a Task or Function
			objType = this.getCellValue(row, headerIndexMap.get("ObjectType"));
			if (objType != null) {

				// An ObjectType other than C3Function or C3Task aborts the whole parse.
				if (objType.equalsIgnoreCase("C3Function")) { 

					node = functionNodeset.getOrCreateNode(nodeId);

				} else if (objType.equalsIgnoreCase("C3Task")) { 

					node = taskNodeset.getOrCreateNode(nodeId);

				} else {

					throw new Exception("Unrecognized ObjectType: " + objType);
				}
			}
			// Rows with no ObjectType are skipped.
			if (node == null) {
				continue;
			}

			// Task/Function x Subtask network.
			tmp = this.getCellValue(row, headerIndexMap.get("Parent"));
			if (tmp != null && !tmp.isEmpty()) {

				// The Parent text is used directly as a function node id, and the node is created
				// if it does not exist yet.
				taskFuncNet.createEdge(node, functionNodeset.getOrCreateNode(tmp));
			}

			// Task chain network (Task linked to next task).
			tmp = this.getCellValue(row, headerIndexMap.get("Paths"));
			if (tmp != null && !tmp.isEmpty()) {

				// Each comma-separated piece is trimmed to a node id, so "3, 4" yields ids "3" and
				// "4".
				for (String nextTaskID : tmp.split(",")) {

					taskChainNet.createEdge(node, taskNodeset.getOrCreateNode(nextTaskID.trim()));
				}
			}

			// Operator x Task network (Operator linked to task).
			Map<String, OrgNode> operatorMap = createPropertyMap(operatorNodeset, "ID"); // ID column for each operator
			// Operators are matched by the text of their ID property, not by their row-based node
			// id. Unknown IDs add no edge.
			String operatorID = this.getCellValue(row, headerIndexMap.get("PrimaryOperatorID"));
			if (operatorID != null) {

				OrgNode operator = operatorMap.get(operatorID);
				if (operator != null) {

					taskAgentNet.createEdge(operator, node);
				}
			}

			this.createProperties(node, row, headerIndexMap);
		}
	}

	@Override
	protected void parseCommunications(HSSFSheet sheet) throws Exception 
	{
		Nodeset commNodeset = output.getOrCreateNodeset("Communication", "Knowledge");
		Nodeset taskNodeset = output.getOrCreateNodeset("Task", "Task");
		Graph commTaskNet = output.getOrCreateNetwork("Communication x Task", commNodeset, taskNodeset);

		OrgNode node = null;
		String nodeId = null;
		String objType = null;
		String tmp = null;
		/*
		 * We have access to the header to row index map so the order of columns isn't important.
		 */
		int startIndex = sheet.getFirstRowNum();
		Map<String, Integer> headerIndexMap = this.createHeaderIndexMap(sheet.getRow(startIndex));
		startIndex++; // move off the header row.
		int endIndex = sheet.getLastRowNum();
		
		for (int i = startIndex; i <= endIndex; i++) {

			HSSFRow row = sheet.getRow(i);
			if (row == null) {
				continue;
			}
			nodeId = String.valueOf(i + 1); // ids start at 1 not zero
			node = null;

			// ObjectType tells us if it's a Communication row
			objType = this.getCellValue(row, headerIndexMap.get("ObjectType"));
			if (objType == null) {
				continue;
			}

			// Only Communication rows are kept. The Name title set here is replaced by
			// createProperties when the row also has an ID.
			if (objType.equalsIgnoreCase("Communication")) { 

				node = commNodeset.getOrCreateNode(nodeId);
				tmp = this.getCellValue(row, headerIndexMap.get("Name"));
				if (tmp != null) {
					// Set the node label to be the Communication's name.
					node.setTitle(tmp); 
				}

			} else {
				// Rows of any other type are skipped.
				continue;
			}
			
			// Communication x Task Network (Communication linked to task)
			Map<String, OrgNode> taskMap = createPropertyMap(taskNodeset, "ID"); // ID column for each task
			String triggers = this.getCellValue(row, headerIndexMap.get("Triggers"));
			if (triggers != null) {
			
				// Trigger pieces are matched against the ID property of the tasks. Pieces with no
				// matching task are ignored.
				for (String taskID : triggers.split(",")) {
					
					OrgNode task = taskMap.get(taskID.trim());
					if (task != null) {
						
						commTaskNet.createEdge(node, task);
					}
				}
			}
			
			this.createProperties(node, row, headerIndexMap);
		}
	}

	/**
	 * Writes only into cells that already exist. A null index does nothing, and an index outside
	 * the row's range throws.
	 */
	protected void setCellValue(HSSFRow row, Integer index, String value) throws Exception
	{
		HSSFCell cell = null;

		if (index == null) {

			 return;
		}


		if (index < row.getFirstCellNum()|| index >= row.getLastCellNum()) {

			throw new Exception("Cell index is out of range.");
		}

		cell = row.getCell(index);
		if (cell != null) {
			cell.setCellValue(value);
		}
	}

	public static void main(String[] args) throws IOException
	{
		String srcFile = "d:/c3trace/excel models/mini-model-2-component.xls";
		String monetFile = "d:/c3trace/mini-model-2-component.xml";

		C3TraceToMetaMatrix test = new C3TraceToMetaMatrix();

		try {
			MetaMatrix result = test.parse(srcFile);
			result.writeToFile(new File(monetFile));

			result.getGraph("Task chains");

			System.out.println("Completed.");

		} catch (Exception e) {

			e.printStackTrace();
		}
	}
}
