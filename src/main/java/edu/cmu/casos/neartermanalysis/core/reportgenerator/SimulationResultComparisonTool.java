/*
 * Builds an HTML report that compares agent-level network measures before a simulation and after
 * each simulation case. getHTMLComparisonResult loads the starting meta-matrix and one result
 * matrix per case into mats. For each measure it appends that measure's description and a table
 * from getRankedTable. getRankedTable computes and scales the measure on every matrix, ranks each
 * column with specifyRank, picks the top agents by their starting rank with getTopRanks, and turns
 * the resulting string grid into HTML with makeHTMLfromTable. The cases and mats fields are shared
 * state, so getRankedTable relies on getHTMLComparisonResult having filled them first.
 */
package edu.cmu.casos.neartermanalysis.core.reportgenerator;

import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.dll.Measures;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.neartermanalysis.core.SimulationCase;
import edu.cmu.casos.neartermanalysis.util.MetaMatrixUtility;

public class SimulationResultComparisonTool {
	/**
	 * Paired by index with descriptions; each name is passed to Measures.computeMeasure and
	 * produces one table.
	 */
	public String[] measures={"cognitiveDemand",
		"totalDegreeCentrality",
		"betweennessCentrality",
	};

	public String[] descriptions={
		"<p><br><br><h3><bold>Emergent Leader (cognitive demand)</bold></h3><br></p><p><blockquote>Measures the total amount of cognitive effort expended by each agent to do its tasks.<br>" + 
		"Input network(s): agent x agent</p></blockquote>", // Cognitive Demand
		
		"<p><br><br><h3><bold>Centrality (total degree centrality)</bold></h3><br></p><p><blockquote>The Total Degree Centrality of a node is the normalized sum of its row and column degrees.<br>" + 
		"Input network(s): agent x agent</p></blockquote>", // Total Degree Centrality
		
		"<p><br><br><h3><bold>Potentially Influential (betweenness centrality)</bold></h3><br></p><p><blockquote>The Betweenness Centrality of node v in a network is defined as: across all node pairs that have a shortest path containing v, the percentage that pass through v.<br>" + 
		"Input network(s): agent x agent</p></blockquote>", // Betweenness Centrality
	
	};
	public MetaMatrix mats[];
	public static final int rankToDisplay=10;
	public SimulationCase[] cases; 
	public String getHTMLComparisonResult(SimulationCase[] aCases){
		this.cases=aCases;
		// At least one case is required: slot 0 holds the first case's starting matrix, and slot
		// i+1 holds the matrix read from case i's result file.
		mats=new MetaMatrix[cases.length+1];
		mats[0]=cases[0].mat;
		for (int i=0; i<cases.length; i++){
			
			mats[i+1]=MetaMatrixUtility.readDataFile(cases[i].result.automaticFileName);
			mats[i+1].setId(cases[i].caseDetail);
		}
		mats[0].setId("Before Simulation");
		// This overwrites the first case's own label, so with one case the column groups read
		// Before Simulation and After Simulation.
		mats[1].setId("After Simulation");
		String message="";
		for (int i=0; i<measures.length; i++){
			message+=this.descriptions[i]+getRankedTable(measures[i], 10);
		}
		return "\n"+message+"\n";
	}
	public String getRankedTable(String measure, int rankToDisplay){
		Nodeset agentNodes = mats[0].getNodeset("agent");
		// Rows follow agent order in the starting matrix, so an agent missing from a result keeps
		// the default 0, and an id found only in a result is dropped.
		double[][] data=new double[agentNodes.size()][this.mats.length];
		int[][] ranks=new int[agentNodes.size()][this.mats.length];
		for (int j=0; j<this.mats.length;j++){
			Object o=null;
			Algorithms.MeasureValue val=Measures.computeMeasure(mats[j],measure);
			val.scale();
			if (val.isNodeLevel&&val.errorMessage==null){
				for (int i=0; i<val.nodeLevel[0].values.length; i++){
					String id=val.nodeLevel[0].ids[i];
					for (int k=0; k<agentNodes.getSize(); k++){
						if (agentNodes.getNode(k).getId().equals(id)){
							data[k][j]=val.nodeLevel[0].values[i];
							break;
						}
					}
				}
			}else{
				// A measure that is not node-level, or that reports an error, gives this matrix a
				// column of zeros.
				for (int i=0; i<agentNodes.size(); i++){
					data[i][j]=0;
				}
			}
			
			specifyRank(data,j, ranks);
		}
		// Top agents are chosen by their rank before the simulation (column 0), not by any later
		// column.
		int[] ranked= getTopRanks(ranks,0,rankToDisplay);
		// Table: two heading rows, then one row per top-ranked agent;
		// each matrix contributes Rank, Value and Change columns
		String[][] table =new String[ranked.length+2][this.mats.length*3+1];
		int[] width=new int[this.mats.length*3+1];
		
		table[0][0]="";
		table[1][0]="Name";
		width[0]=200;
		for (int j=0; j<this.mats.length;j++){
			table[0][j*3+1]=mats[j].getId();
			table[0][j*3+2]=mats[j].getId();
			table[0][j*3+3]=mats[j].getId();
			table[1][j*3+1]="Rank";
			table[1][j*3+2]="Value";
			table[1][j*3+3]="Change";
			width[j*3+1]=100;
			width[j*3+2]=100;
			width[j*3+3]=100;
		}
		for (int i=0; i<ranked.length; i++){
			int r=ranked[i];
			table[i+2][0]=agentNodes.getNode(r).getId();
			for (int j=0; j<this.mats.length;j++){
				boolean deleted=false;
				// Column j shows cases[j-1], and every column after the starting matrix is checked
				// for removed agents.
				if (j>=1){
					SimulationCase sc=this.cases[j-1];
					for (int k=0; k<sc.event.nodeID.length; k++){
						// event type 1: agent removed
						if (sc.event.eventType[k]==1&&(
								table[i+2][0].equals(sc.event.nodeID[k])||
								table[i+2][0].equals(sc.event.nodeName[k])||
								table[i+2][0].equals(sc.event.nodeTitle[k])
								)){
							deleted=true;
							break;
						}
					}
				}
				if (deleted==true){
					table[i+2][j*3+1]="Removed";
					table[i+2][j*3+2]="Removed";
				table[i+2][j*3+3]="Removed";
				}else{
				table[i+2][j*3+1]=ranks[r][j]+"";
				table[i+2][j*3+2]=data[r][j]+"";
				
				// A zero baseline with a non-zero value has no percentage. When both values are
				// zero the division gives NaN, which casts to 0 and shows as 0.0%.
				if (data[r][0]==0&&data[r][j]!=0){
					table[i+2][j*3+3]="N/A";
				}else{
				// Multiplying by 100*100 and truncating to int keeps two decimals of the
				// percentage: going from 0.3 to 0.4 gives 3333, shown as 33.33%. Column 0 is
				// compared with itself, so it shows 0.0%.
				double gn = (int) ((data[r][j]-data[r][0])/data[r][0]*100*100);
				gn = gn/100;
				table[i+2][j*3+3]=gn
				+ "%";  // gain
				}
				}
			}
		}
		return makeHTMLfromTable(table,width, 2);
	}
	
	/**
	 * Returns the row indices of the number lowest values in the column, smallest first, or of
	 * every row when there are fewer. Ties go to the lowest row index because the comparison is
	 * strict.
	 */
	public int[] getTopRanks(int[][] val, int column, int number){
	int[] out=new int[Math.min(number, val.length)];
	boolean[] visited=new boolean[val.length];
	for (int j=0; j<out.length; j++){
		int r=Integer.MAX_VALUE;
		int id=0;
		for (int i=0; i<visited.length; i++){
			// Rows already visited are skipped, so each row is picked at most once.
			if (r>val[i][column]&&visited[i]==false){
				r=val[i][column];
				id=i;
			}
		}
		out[j]=id;
		visited[id]=true;
		}
		return out;
	}

	/**
	 * A row's rank is one plus the number of strictly larger values in the column. Ties share a
	 * rank and the following rank is skipped: values 5, 3, 5 get ranks 1, 3, 1.
	 */
	public void specifyRank(double[][] val, int column, int[][] ret){
		for (int j=0; j<val.length; j++){
			double baseVal=val[j][column];
			int rank=1;
			for (int i=0; i<val.length; i++){
				if (baseVal<val[i][column]){
					rank++;
				}
			}
			ret[j][column]=rank;
		}
	}
	
	
	public String makeHTMLfromTable(String[][] table, int[] width, int headingRows){
		String message="";
		message+="<blockquote><p><table STYLE=\"table-layout:fixed\" border=\"1\">";
		// A leading row of empty header cells sets each column's width for the fixed table layout.
		for (int j=0; j<width.length; j++){
			message+="<th width=\""+width[j]+"\"></th>";
		}
		for (int i=0; i<table.length; i++){
		message+="<tr>";
		for (int j=0; j<table[i].length; j++){
			// equal neighbouring cells are merged into one spanning cell
			if (!(j>1&&table[i][j-1].equals(table[i][j]))){
			String colspan="";
			int cspan=1;
			for (int k=j+1;k<table[i].length&&table[i][k].equals(table[i][j]); k++){
				cspan++;
			}
			if (cspan>1) colspan="colspan=\""+cspan+"\"";
			double dv;
			String cell=table[i][j];
			String algin="align=\"";
			try{
				// Cells that parse as numbers are truncated to four decimals and right-aligned, so
				// a rank of 3 prints as 3.0 and 0.123456 prints as 0.1234. Text such as N/A or
				// 12.5% fails to parse and is centred.
				dv=new Double(table[i][j]);
				cell=((int)(dv*10000))/10000.0+"";
				algin+="right\"";
				
			}catch (java.lang.NumberFormatException e) {
				if (cspan>1)algin+="center\"";
				else algin+="center\"";
			}
			if (i<headingRows){
				message+="<td "+algin+" "+colspan+">"+"<b>"+cell+"</b>"+"</td>";
			}else{
				message+="<td "+algin+" "+colspan+">"+cell+"</td>";
			}
			}
		}
		message+="</tr>";
		}
		message+="</table></p></blockquote>";
		return message;
	}
	
}
