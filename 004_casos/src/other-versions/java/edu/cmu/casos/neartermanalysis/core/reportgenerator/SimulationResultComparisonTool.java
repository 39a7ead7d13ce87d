package edu.cmu.casos.neartermanalysis.core.reportgenerator;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.neartermanalysis.core.SimulationCase;
import edu.cmu.casos.neartermanalysis.core.dynetML.MetaMatrixUtility;
import edu.cmu.casos.oradll.Algorithms;
import edu.cmu.casos.oradll.Measures;

public class SimulationResultComparisonTool {
	 public String[] measures = {"cognitiveDemand",  "totalDegreeCentrality", "betweennessCentrality"};
	 public String[] descriptions = {"<p><br><br><h3><bold>Emergent Leader (cognitive demand)</bold></h3><br></p><p><blockquote>Measures the total amount of cognitive effort expended by each agent to do its tasks.<br>Input network(s): agent x agent</p></blockquote>",
	 		"<p><br><br><h3><bold>Centrality (total degree centrality)</bold></h3><br></p><p><blockquote>The Total Degree Centrality of a node is the normalized sum of its row and column degrees.<br>Input network(s): agent x agent</p></blockquote>",
			"<p><br><br><h3><bold>Potentially Influential (betweenness centrality)</bold></h3><br></p><p><blockquote>The Betweenness Centrality of node v in a network is defined as: across all node pairs that have a shortest path containing v, the percentage that pass through v.<br>Input network(s): agent x agent</p></blockquote>"};	  
	 
	 public  MetaMatrix[]  	mats;
	  public static final int rankToDisplay = 10;
	  public SimulationCase[] cases;
	
	  /**
	   * get HTML including whole result analysis
	   */
	public   String getHTMLComparisonResult(SimulationCase[] cases){
		  this.cases = cases; 
		  // Slot 0 holds the starting matrix and slots 1..n the matrix read from each case's
		  // result file, so there is always one more matrix than cases.
		  mats = new MetaMatrix[cases.length+1];
		  mats[0] = cases[0].mat;
		  for(int i=0; i<cases.length;i++){
			  mats[i+1] = MetaMatrixUtility.readDataFile(cases[i].result.automaticFileName);
				mats[i+1].setId(cases[i].caseDetail);
		  }
		  // These ids are set after the loop, so they overwrite the case detail just given to slot
		  // 1.
		  mats[0].setId("Before Simulation");
		  mats[1].setId("After Simulation");
		  
		  String outString = "";
		  // Relies on measures and descriptions having the same length and order.
		  for(int i=0; i<measures.length;i++)
			  outString += descriptions[i] + getRankedTable(measures[i], rankToDisplay);
		  return "\n"  +outString+ "\n";
	  }
	  
	  /**
	   * get HTML including ranked comparison result
	   */
	  public   String getRankedTable(String measure, int rankCount){
		  // Rows are the agent nodes of the starting matrix. Nodes missing from a later matrix
		  // keep a value of 0.
		  Nodeset ns = mats[0].getNodeset("agent");
		  double values[][] = new double[ns.size()][mats.length];
		  int ranks[][] = new int[ns.size()][mats.length];
		  
		  for(int i=0; i<mats.length; i++){
		      Object node_attached_value = null;
		      Algorithms.MeasureValue mv = Measures.computeMeasure(mats[i], measure);
		      // Values are copied only when errorMessage is null. In every other case the
		      // whole column stays 0, so every node ties at rank 1.
		      if(mv.isNodeLevel && mv.errorMessage == null){
		    	  for(int j=0; j<mv.nodeLevel[0].values.length;j++){
		    		  String nodeName = mv.nodeLevel[0].ids[j]; 
		    		  // Ids are matched by a linear search through the agent nodeset, so this loop
		    		  // costs nodes squared per matrix.
		    		  for(int k=0; k< ns.getSize();k++){
		    			  if(ns.getNode(k).getId().equals(nodeName)){
		    				  values[k][i] =mv.nodeLevel[0].values[j];
		    				  break;
		    			  }
		    		  }
		    	  }
		      }
		      else{
		    	  for(int j=0;j<ns.size();j++)
		    		  values[j][i] = 0;
		      }
		      // Ranks each matrix column as soon as it is filled, so column i of ranks always
		      // matches column i of values.
		      specifyRank(values, i, ranks);
		  }

		  // Top nodes are picked from the column-0 (before simulation) ranks alone. Later columns
		  // only show where those same nodes ended up.
		  int[] topRankIndex = getTopRanks(ranks, 0, rankCount);//pick top rankCount nodes
		  
		  
		//---make HTML string----
		  		  int tableRows = 2+topRankIndex.length;
		  		  // Each matrix takes three columns (Rank, Value, Change) after the name column.
		  		  // With 2 cases that gives 3*3+1 = 10 columns.
		  		  int tableColumns =3*mats.length+1;
		  		  String[][] table = new String[tableRows][tableColumns];
		  		  int[] columnWidth = new int[tableColumns];
		  		//prepare rows and columns
		  		  table[0][0] = "";
		  		  table[1][0] = "Name";
		  		  columnWidth[0] =200;
		  		  for(int i=0; i<mats.length; i++){
		  			  // The same id goes in all three header cells so that makeHTMLfromTable
		  			  // merges them into one colspan=3 cell.
		  			  table[0][i*3+1] = mats[i].getId();
		  			  table[0][i*3+2] = mats[i].getId();
		  			  table[0][i*3+3] = mats[i].getId();
		  			  table[1][i*3+1] = "Rank";
		  			  table[1][i*3+2] = "Value";
		  			  table[1][i*3+3] = "Change";
		  			  columnWidth[i*3+1] = 100;
		  			  columnWidth[i*3+2] = 100;
		  			  columnWidth[i*3+3] = 100;
		  		  }		 
		  		  
		  		//set data 
		  		  for(int i=0; i<topRankIndex.length; i++){
		  			  int nodeIndex = topRankIndex[i];
		  			  table[i+2][0] = ns.getNode(nodeIndex).getId();
		  			  for(int j=0; j<mats.length; j++){
		  				  //check if removed node by simulation (=Removed)
		  				  boolean isRemoved = false;
		  				  // Column 0 holds the starting matrix and is skipped. Column
		  				  // j maps to cases[j-1].
		  				  if(j>=1){//only after simulation begin
		  					  SimulationCase sim = cases[j-1];
		  					  
		  					  for(int k=0; k<sim.event.nodeID.length;k++){
		  						  // event type 1 marks a removal
		  						  if(sim.event.eventType[k] == 1
		  								  &&(table[i+2][0].equals(sim.event.nodeID[k])
		  								  ||table[i+2][0].equals(sim.event.nodeName[k])
		  								  ||table[i+2][0].equals(sim.event.nodeTitle[k])))
		  						  {
		  							  isRemoved = true;
		  							  break;
		  						  }
		  					  }
		  				  }
		  					  
		  				  if(isRemoved){
		  					  table[i+2][j*3+1]="Removed";
		  					  table[i+2][j*3+2]="Removed";
		  					  table[i+2][j*3+3]="Removed";
		  				  }
		  				  else{
		  					  table[i+2][j*3+1]=""+ranks[nodeIndex][j];
		  					  table[i+2][j*3+2]=""+values[nodeIndex][j];
		  					  double a = values[nodeIndex][j];
		  					  double b = values[nodeIndex][0];
		  					  // Percent change from the before value, truncated to two decimals.
		  					  // For example, a=1.5 and b=1.2 give 25.0%. A change from 0 shows N/A.
		  					  double c = ((int)(((a-b)/b)*100*100))/100.0;
		  					  table[i+2][j*3+3]=(b==0&&a!=0) ? "N/A" : c+"%";
		  				  }
		  	
		  			  }
		  		  }
		  		  
		  		  String html = makeHTMLfromTable(table,columnWidth,2);
		  
		  return html;
	 }
	  
	  /**
	   * get top ranked nodes
	   */
	  public int[] getTopRanks(int[][] ranks, int index, int rankCount){
		  // If rankCount exceeds the number of nodes, only as many nodes as exist are
		  // returned.
		  int[] rankIndex = new int[Math.min(rankCount, ranks.length)];
		  
		  boolean[] checked = new boolean[ranks.length];
		  for(int i=0; i<rankIndex.length; i++){
			  int minRank = Integer.MAX_VALUE;
			  int minIndex = 0;
			  
			  for(int j=0; j<checked.length; j++)
				  if(minRank > ranks[j][index] && !checked[j]){
					  minRank = ranks[j][index];
					  minIndex = j;
				  }
			  rankIndex[i] = minIndex;
			  checked[minIndex] = true;
		  }
		  
		  return rankIndex;
	  }

	  /**
	   * specify rank of each node - equal values share a rank
	   */
	  public  void specifyRank(double values[][], int index, int ranks[][]){
		  for(int i=0; i<values.length; i++){
			  double nodeValue = values[i][index];
			  
			  int rank = 1;
			  for(int j=0;j<values.length; j++){
				  // Rank equals one plus the number of strictly larger values, so ties share a
				  // rank and the next rank is skipped. For example, values 5,5,3 give ranks 1,1,3.
				  if(nodeValue < values[j][index])
					  rank++;
			  }
			  
			  ranks[i][index] = rank;
		  }
	  }
	  
	  /**
	   * return the HTML string of table
	   */   
	  public  String makeHTMLfromTable(String[][] table, int[] width, int headerRow){
		  //==== intialize for HTML ==========
		  String html = "";
		  //===== make HTML string =======
		  html +="<blockquote><p><table STYLE=\"table-layout:fixed\" border=\"1\">" ;
		  //make width of column
		  for(int i=0; i<width.length; i++){
	                html += "<th width=\""+width[i]+"\"></th>";
	          }

		  //===set table value=====	  
		  for(int i=0; i<table.length; i++){
			  html += "<tr>";
			  for(int j=0; j<table[i].length; j++){
				  // A cell equal to its left neighbour has already been covered by that
				  // neighbour's colspan. Column 1 is never skipped even when it matches column 0.
				  if(j>1 && table[i][j-1].equals(table[i][j]))
					  continue;
				  
				  //set colspan
				  String colspan = "",align="align=\"";
				  int colspanCount = 1;
				  
				  //compute the colspan count
				  for(int k=j+1; k<table[i].length; k++){
					  // Counts the run of equal cells to the right. Every cell must be non-null,
					  // or equals throws.
					  if(table[i][k].equals(table[i][j]))
						  colspanCount++;
					  else
						  break;
				  }
				  if(colspanCount > 1)
					  colspan = "colspan=\""+colspanCount+"\"";
				  
				  //set align (based on value)
				  //align: right for numbers, otherwise center
				  boolean isNumber = true;
				  String cell = table[i][j];
				  try{
					  // A cell that parses as a number is shown as its value truncated to four
					  // decimals. The text "Infinity" also parses, so it is right-aligned.
					  double numb = new Double(table[i][j]);
					  isNumber = true;
					  //truncate to four decimal places
					  numb = ((int)(numb*10000))/10000.;
					  cell = numb+"";
				  }catch(NumberFormatException e){
					  isNumber = false;
				  }
				  
				  if(isNumber)
					  align+="right\"";
				  else{
					  if(colspanCount>1)
						  align+="center\"";
					  else
						  align+="center\"";
				  }
				  
				  //set each cell - html
				  if(i<headerRow){//header row - bold
					  html += "<td "+align+" "+colspan+">"
					  			+ "<b>"+cell+"</b>"
					  			+"</td>";
				  }
				  else{
					  html += "<td "+align+" "+colspan+">"+cell+"</td>";
				  }
			  }
			  html += "</tr>";
		  }
		  html += "</table></p></blockquote>";
		  return html;
	  }
}
