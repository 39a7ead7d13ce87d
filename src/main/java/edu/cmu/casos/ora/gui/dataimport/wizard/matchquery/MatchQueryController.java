/*
 * Runs a match query over a delimited text file and writes the result into a network. Each data
 * row is matched to nodes, the selected attribute columns are imported onto those nodes, and every
 * pair of rows that satisfies the query's predicates adds a link between their nodes. The wizard's
 * page managers are set on it after construction and supply the file, delimiter, node matching,
 * nodeset, network and predicate choices. File rows are held in dataList, which is loaded when the
 * range page first asks for a column's values and reloaded on every query run.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.matchquery;

import com.opencsv.CSVReader;

import edu.cmu.casos.dataimport.attributes.AttributeImporter;
import edu.cmu.casos.dataimport.attributes.ImportAttributeStatistics;
import edu.cmu.casos.dataimport.attributes.NodeMatchMethod;
import edu.cmu.casos.dataimport.table.TableColumn;
import edu.cmu.casos.dataimport.table.script.TableImportScript;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.dynetml.UnicodeReader;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.dataimport.wizard.SelectMetaMatrixPageManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MatchQueryController extends AttributeImporter
{
	private SelectMetaMatrixPageManager selectMetaMatrixPageManager;
	private MatchQueryFirstPageManager firstPageManager;
	private MatchQuerySecondPageManager secondPageManager;
	private OraController oraController;
	/**
	 * Rebuilt by each runQuery from the second page's choices. With the list's default And
	 * operator, a row pair links only when every predicate holds.
	 */
	private PredicateList<String[]> predicateList;
	/**
	 * Holds the file's data rows without the header row; an empty list triggers a reload from the
	 * file in getValues, and runQuery always reloads.
	 */
	private List<String[]> dataList = new ArrayList<>();
	private Set<Integer> attributeIndices;


	public MatchQueryController(OraController oraController)
	{
		this.oraController = oraController;
		this.predicateList = new PredicateList<String[]>();
		this.attributeIndices = new HashSet<>();
	}

	public OraController getOraController()
	{
		return oraController;
	}

	public SelectMetaMatrixPageManager getSelectMetaMatrixPageManager()
	{
		return selectMetaMatrixPageManager;
	}

	public void setSelectMetaMatrixPageManager(SelectMetaMatrixPageManager selectMetaMatrixPageManager)
	{
		this.selectMetaMatrixPageManager = selectMetaMatrixPageManager;
	}

	public MatchQueryFirstPageManager getFirstPageManager()
	{
		return firstPageManager;
	}

	public void setFirstPageManager(MatchQueryFirstPageManager firstPageManager)
	{
		this.firstPageManager = firstPageManager;
	}

	public MatchQuerySecondPageManager getSecondPageManager()
	{
		return secondPageManager;
	}

	public void setSecondPageManager(MatchQuerySecondPageManager secondPageManager)
	{
		this.secondPageManager = secondPageManager;
	}

	/**
	 * Keeps only the first page's selected columns that are flagged as attributes. This list fills
	 * the second page's controls and is the set of columns imported onto matched nodes.
	 */
	public List<TableColumn> getColumnList()
	{
		List<TableColumn> columnList = new ArrayList<TableColumn>();
		for(TableColumn column : firstPageManager.getColumnList())
		{
			if(column.isAttribute())
			{
				columnList.add(column);
			}
		}
		return columnList;
	}

	/**
	 * Distinct non-empty values of the column across all data rows; a row shorter than the column
	 * index is skipped.
	 */
	public Set<String> getValues(TableImportScript.Column column)
	{
		// Loads the file on first use, for example when an attribute is picked on the range page
		// before any query has run.
		if (dataList.isEmpty())
		{
			loadFileData();
		}

		int index = column.getIndex();
		Set<String> values = new HashSet<String>();

		for (String[] row : dataList)
		{
			if (index < row.length)
			{
				values.add(row[index]);
			}
		}
		// Blank cells are dropped, so they never appear as selectable values.
		values.remove("");
		return values;
	}

	/**
	 * Replaces dataList with every row of the first page's file, read as UTF-8 with the chosen
	 * delimiter, then drops the first row as the header. Errors are printed, not thrown. A failure
	 * before the rows are read leaves the list empty, so a query then imports and links nothing.
	 */
	private void loadFileData()
	{
		dataList.clear();

		try
		{
			FileInputStream fis = new FileInputStream(this.getFirstPageManager().getFilename());
			UnicodeReader reader = new UnicodeReader(fis, "UTF-8");
			CSVReader csvReader = new CSVReader(reader, this.getFirstPageManager().getDelimiter());
			dataList = csvReader.readAll();
			csvReader.close();
			if (!dataList.isEmpty())
			{
				dataList.remove(0); // remove the headers
			}
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public void addPredicate(EqualsPredicate predicate)
	{
		predicateList.add(predicate);
		attributeIndices.add(predicate.getIndex());
	}

	public void addPredicate(RangePredicate predicate)
	{
		predicateList.add(predicate);
		attributeIndices.add(predicate.getIndex());
	}

	public void clearPredicates()
	{
		//TODO: check if any predicates currently exist.
		predicateList.clear();
	}


	/**
	 * Predicates are rebuilt first so that createLinks sees only the current page choices, and the
	 * target graph is resolved before the import runs.
	 */
	public void runQuery() throws Exception
	{
		clearPredicates();
		if(this.secondPageManager.isEqualsPredicate())
		{
			for(EqualsPredicate pred : this.secondPageManager.getEqualsPredicateList())
			{
				addPredicate(pred);
			}
		}
		if(this.secondPageManager.isRangePredicate())
		{
			RangePredicate pred = this.secondPageManager.getRangePredicate();
			// A range match with no attribute chosen stops here, before any network is created or
			// changed; the second page's clickFinish shows this message.
			if (pred == null)
			{
				throw new Exception("No attribute is chosen for the range match.");
			}
			addPredicate(pred);
		}

		DynamicMetaNetwork network = this.getSelectMetaMatrixPageManager().getMetaMatrixToExtend();
		// With no network to extend, a new one is built from the chosen id with one empty
		// MetaMatrix keyframe to hold the nodeset and graph.
		if(network == null)
		{
			String id = getSelectMetaMatrixPageManager().getCreateNewMetaMatrixId();
			network = new DynamicMetaNetwork(id);
			network.addKeyframe(new MetaMatrix());
		}

		MetaMatrix mm = network.getMetaMatrix();
		String nodesetId = firstPageManager.getNodesetId();
		String nodesetName = firstPageManager.getNodesetType();
		// The same nodeset is used as both source and target, so links join nodes within one
		// nodeset.
		Nodeset nodeset = mm.getOrCreateNodeset(nodesetId, nodesetName);
		Graph g = mm.getOrCreateNetwork(firstPageManager.getNetworkId(), nodeset, nodeset);

		//RUN QUERY
		runQuery(getColumnList(), g);


		if (selectMetaMatrixPageManager.isCreateNewMetaMatrix())
		{
			oraController.getDatasetModel().add(network);
		}
		else
		{
			network.fireChangeEvent();
		}
	}

	/**
	 * Configures the inherited importer from the first page, then imports attributes onto the
	 * graph's source nodeset and adds links over the same freshly reloaded rows.
	 */
	private void runQuery(List<TableColumn> attributeList, Graph network) throws Exception
	{
		// Always reload, as the file or delimiter may have changed since values were viewed.
		loadFileData();

		this.setDelimiter(getDelimiter());
		// NODE_ID matches rows to nodes through the chosen id column; otherwise rows are matched
		// by their index.
		if (firstPageManager.getNodeMatchMethod() == NodeMatchMethod.NODE_ID)
		{
			this.setMatchNodesById(firstPageManager.getNodeIdColumnIndex());
		}
		else
		{
			this.setMatchNodesByIndex();
		}
		this.setCreateNewNodes(firstPageManager.isCreateNewNodes());


		importAttributes(dataList, attributeList, network.getSourceNodeset());
		createLinks(network);
	}




	public ImportAttributeStatistics importAttributes(List<String[]> dataList, List<TableColumn> attributeList, Nodeset nodeset)
		throws Exception
	{
		// Each row is matched to zero or more nodes, with its position passed as the row index,
		// and the attribute columns are written onto each matched node. One stats object for the
		// nodeset is shared by every createAttributes call.
		ImportAttributeStatistics stats = new ImportAttributeStatistics(nodeset);

		this.checkForValidParameters();

		int rowIndex=0;
		for(String[] row : this.dataList)
		{
			List<String> nodeIds = getMatchingNodes(nodeset, row, rowIndex);
			for(String nodeId : nodeIds)
			{
				createAttributes(nodeset, nodeId, attributeList, row, stats);
			}
			rowIndex++;
		}
		return stats;
	}

	/**
	 * Tests row pairs against predicateList. For each pair that passes, the link from every node
	 * matched to the first row to every node matched to the second row is incremented by 1.0, so
	 * node pairs matched by several row pairs get a higher weight.
	 */
	private void createLinks(Graph network) throws Exception
	{
		List<String> sourceNodeIds = new ArrayList<String>();
		List<String> targetNodeIds = new ArrayList<String>();
		boolean symmetric = predicateList.isSymmetric();
		Nodeset nodeset = network.getSourceNodeset();
		for (int i = 0; i < dataList.size(); i++)
		{
			String[] row1 = dataList.get(i);
			// When every predicate is symmetric, only pairs with j < i are tested, so each
			// unordered pair is tested once. For example, 3 rows give (1,0), (2,0) and (2,1),
			// which is 3 tests instead of 6 ordered ones, and each link runs from the later row's
			// nodes to the earlier row's.
			int stop = symmetric ? i : dataList.size();
			for (int j = 0; j < stop; j++)
			{
				// This check matters in the ordered case, where j also reaches i.
				if (i == j)
				{
					// Don't link nodes with themselves
					continue;
				}
				String[] row2 = dataList.get(j);
				if (this.predicateList.evaluate(row1, row2))
				{
					getMatchingNodes(nodeset, row1, i, sourceNodeIds);
					getMatchingNodes(nodeset, row2, j, targetNodeIds);
					//TODO: Respect the undirected setting. also the link value column setting
					for (String sourceId : sourceNodeIds)
					{
						for(String targetId : targetNodeIds)
						{
							network.incrementLinkValue(sourceId, targetId, 1.0f);
						}
					}
				}
			}
		}
	}
}
