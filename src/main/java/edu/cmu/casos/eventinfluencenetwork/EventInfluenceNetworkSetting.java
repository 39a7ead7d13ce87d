/*
 * Holds the tunable parameters for building an influence network around target OrgNodes, and
 * renders part of them as an HTML summary. One set of constants (TASKTOTASK to LOCRESOURCETOEVENT)
 * indexes the positive and negative influence arrays. A second set (COMPLEXITY_REQUIRED_PERSONNEL
 * to ASSIGNMENT_METHOD) indexes the rows of the paramHeuristic threshold table. Baseline
 * probability arrays hold one value per level, labelled by strComplexity (five levels) or
 * strResource (three levels). All fields are public and mutable, and toString reads their current
 * values each time it is called.
 */
package edu.cmu.casos.eventinfluencenetwork;

import edu.cmu.casos.metamatrix.OrgNode;

public class EventInfluenceNetworkSetting {
	/////////////////////////////////
	///Parameters used in analysis
	
	public OrgNode targetDecisionMaker;
	public OrgNode targetActor;
	public OrgNode targetTask;
	
	//Heuristic parameter
	public static final int TASKTOTASK = 0;
	public static final int COMPLEXTOTASK = 1;
	public static final int IMPORTANCETOTASK = 2;
	public static final int ASSIGNMENTTOTASK = 3;
	public static final int RESOURCETOTASK = 4;
	public static final int KNOWLEDGETOTASK = 5;
	public static final int BELIEFTOEVENT = 6;
	public static final int ORGASSIGNTOEVENT = 7;
	public static final int ORGEXPERTISETOEVENT = 8;
	public static final int ORGRESOURCETOEVENT = 9;
	public static final int LOCASSIGNTOEVENT = 10;
	public static final int LOCEXPERTISETOEVENT = 11;
	public static final int LOCRESOURCETOEVENT = 12;

	
		
	/**
	 * Row indices into paramHeuristic. The values 0–24 map one to one onto its 25 rows, so adding
	 * a constant needs a matching row in the table.
	 */
	public static final int COMPLEXITY_REQUIRED_PERSONNEL=0;
	public static final int COMPLEXITY_REQUIRED_RESOURCEEXPERTISE=1;

	public static final int IMPORTANCE_DEGREE=2;
	public static final int IMPORTANCE_BETWEENNESS=3;
	
	public static final int ASSIGNMENT_NO_ASSIGNMENT=4;
	public static final int ASSIGNMENT_INSUFFICIENT=5;
	
	/**
	 * These take 23 and 24, after the LOC_ rows, so they select the last two rows of
	 * paramHeuristic even though they are declared next to the other assignment constants.
	 */
	public static final int ASSIGNMENT_COUNT = 23;
	public static final int ASSIGNMENT_METHOD = 24;
	
	public static final int ACCESSIBLE_NO_PERSONNEL=6;
	public static final int ACCESSIBLE_REDUNDANT=7;
	
	public static final int AVAILABLE_NO_PERSONNEL=8;
	public static final int AVAILABLE_REDUNDANT=9;

	public static final int BELIEF_AVERAGE =10;
	
	public static final int ORG_ASSIGNMENT_NO_ASSIGNMENT=11;
	public static final int ORG_ASSIGNMENT_INSUFFICIENT=12;
	public static final int ORG_ACCESSIBLE_NO_PERSONNEL=13;
	public static final int ORG_ACCESSIBLE_REDUNDANT=14;
	public static final int ORG_AVAILABLE_NO_PERSONNEL=15;
	public static final int ORG_AVAILABLE_REDUNDANT=16;
	
	public static final int LOC_ASSIGNMENT_NO_ASSIGNMENT=17;
	public static final int LOC_ASSIGNMENT_INSUFFICIENT=18;
	public static final int LOC_ACCESSIBLE_NO_PERSONNEL=19;
	public static final int LOC_ACCESSIBLE_REDUNDANT=20;
	public static final int LOC_AVAILABLE_NO_PERSONNEL=21;
	public static final int LOC_AVAILABLE_REDUNDANT=22;
	
	
	/**
	 * Complexity and importance rows hold four cut points that split a value into five levels;
	 * toString reads indices 0–3 of each, so those rows need at least four entries. For example,
	 * medium complexity is printed as 3 persons and 3 resource/expertise, and high as 6 and 7.
	 * Every other row holds a single threshold read at index 0. For example, the
	 * ASSIGNMENT_INSUFFICIENT row gives 0.75, which toString prints as the covered share at or
	 * below which personnel is insufficient.
	 */
	public double[][] paramHeuristic={{1,2,3,6},{0,1,3,7},
		//For importance. sum/max
		{0,0.25,0.5,0.75},{0,0.25,0.5,0.75},
		//For assignment no access insuff
		{0},{0.75},
		//no access avail
		{0},{1},
		//no access avail
		{0},{1},
		//belief
		{0,0.25,0.5,0.75},
		//organization assignment, access, avail no access avail
		{0},{1},{0},{1},{0},{1},
		//location
		{0},{0.75},{0},{0.75},{0},{0.75},
		//action
		{1,2,3,4},{0}
		};

	/**
	 * Five-entry baseline arrays go one per level, from very low to very high. toString labels
	 * entry i with strComplexity[i], so these arrays must not grow past five entries. For example,
	 * baselineProbComplexity[2] prints as "medium(0.8)".
	 */
	public double[] baselineProbComplexity = {0.6,0.7, 0.8, 0.9, 1};
	public double[] baselineProbImportance={0.4,0.5, 0.6, 0.7, 0.8};
	
	/**
	 * toString also labels this personnel array with the five strComplexity words, while the
	 * three-entry expertise and resource arrays use the three strResource words.
	 */
	public double[] baselineProbSufficientPersonnel={0, 0.25, 0.5, 0.7, 0.8};
	public double[] baselineProbSufficientExpertise={0.25, 0.6, 0.75};
	public double[] baselineProbSufficientResource={0.25, 0.6, 0.75};
	public double[] baselineProbOrgSufficientPersonnel={0.0, 0.25, 0.5, 0.7, 0.8};
	public double[] baselineProbOrgSufficientExpertise={0.25, 0.6, 0.75};
	public double[] baselineProbOrgSufficientResource={0.25, 0.6, 0.75};
	public double[] baselineProbLocSufficientPersonnel={0.0, 0.25, 0.5, 0.7, 0.8};
	public double[] baselineProbLocSufficientExpertise={0.25, 0.6, 0.75};
	public double[] baselineProbLocSufficientResource={0.25, 0.6, 0.75};
	public double[] baselineProbBelief = {0.25, 0.6, 0.75};
	/**
	 * The sign gives each factor's direction. TASKTOTASK has +0.5 positive and -0.5 negative,
	 * while COMPLEXTOTASK is inverted with -0.5 and +0.5, so a higher level of that factor pushes
	 * the other way. Only indices 0–12 are named.
	 */
	public double [] positiveInfluenceProb = {0.5,-0.5,0.5,0.5,0.5,0.5,0.5,0.5,0.5,0.5,0.5,0.5,0.5,0.5,0.5};
	public double [] negativeInfluenceProb = {-0.5,0.5,-0.5,-0.5,-0.5,-0.5,0.5,0.5,0.5,0.5,0.5,0.5,0.5,0.5};
	/**
	 * Printed in toString as the baseline for completion of a prior task.
	 */
	public double baselineProbForTask=0.5;
	public double personnelSufficientThreshold = 0.25;
	public String [] strComplexity = {"very low","low","medium","high","very high"};
	
	public String [] strResource = {"low","medium","high"};
	//For event based influence network
	public int influenceNetworkType;
	public static final int TASKBASEDINFLUENCENETWORK =0;
	public static final int EVENTBASEDINFLUENCENETWORK =1;
	public static final int BELIEFBASEDINFLUENCENETWORK =2;
	public static final String[] networkTypeName = {"Task based influence network","Event based influence network","Belief based influence network"};
	public OrgNode nodeToAnalyze;
	/**
	 * Defaults to the task-based network; the target nodes stay null until a caller sets them.
	 */
	public EventInfluenceNetworkSetting(){
		influenceNetworkType = TASKBASEDINFLUENCENETWORK;
		}
	/**
	 * Builds one HTML string covering prior task, personnel, complexity, importance, resource and
	 * expertise settings. The belief, organization and location parameters are not included.
	 */
	@Override
	public String toString(){
		String dialogString="";
		// HTML collapses runs of ordinary spaces, so indentation is built from non-breaking space
		// entities: five for a section indent and two between level entries.
		String tab1="&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
		String tab2="&nbsp;&nbsp;";
		dialogString = dialogString + "<html>";
		dialogString = dialogString + "Influence Network Type : " + networkTypeName[influenceNetworkType] + "<p><p>";
		dialogString = dialogString + tab1 + "Influnece Network Nodes<p><p>";
		dialogString = dialogString + tab1 + tab1 + "Completion of prior task" + "<br>"; 
		dialogString = dialogString + tab1 + tab1 + "Baseline prob : " + baselineProbForTask + "<br>"; 
		dialogString = dialogString + tab1 + tab1 + "Positive influnece : " + positiveInfluenceProb[EventInfluenceNetworkSetting.TASKTOTASK]  + ", Negative influence : " + negativeInfluenceProb[EventInfluenceNetworkSetting.TASKTOTASK]+ "<br>"; 
		dialogString = dialogString + tab1 + tab1 + "Personnel assignment sufficiency" + "<br>"; 
		dialogString = dialogString + tab1 + tab1 + "Baseline prob : " ;
		// Appends each personnel level as label(prob), for example "very low(0.0)". The double
		// prints with a decimal point.
		for ( int i = 0 ; i < baselineProbSufficientPersonnel.length ; i ++){
			dialogString = dialogString + strComplexity[i] + "(" + baselineProbSufficientPersonnel[i] + ")" + tab2;
		}
		dialogString = dialogString+ "<br>"; 
		dialogString = dialogString + tab1 + tab1 + "Positive influnece : " + positiveInfluenceProb[EventInfluenceNetworkSetting.ASSIGNMENTTOTASK]  + ", Negative influence : " + negativeInfluenceProb[EventInfluenceNetworkSetting.ASSIGNMENTTOTASK]+ "<br>"; 
		// With the default row this prints "0.0" personnel as the limit for no assignment.
		dialogString = dialogString + tab1 + tab1 + "No assignment if equal or less than " + paramHeuristic[ASSIGNMENT_NO_ASSIGNMENT][0] + " personnel assigned." + "<br>"; 
		dialogString = dialogString + tab1 + tab1 + "Insufficient personnel if equal or less than " + paramHeuristic[ASSIGNMENT_INSUFFICIENT][0] + " percentage of required resource/expertise are covered." + "<br>"; 
		dialogString = dialogString+ "<br>"; 
		dialogString = dialogString + tab1 + tab1 + "Task complexity" + "<br>"; 
		dialogString = dialogString + tab1 + tab1 + "Baseline prob : " ;
		for ( int i = 0 ; i < baselineProbComplexity.length ; i ++){
			dialogString = dialogString + strComplexity[i] + "(" + baselineProbComplexity[i] + ")" + tab2;
		}
		dialogString = dialogString+ "<br>"; 
		dialogString = dialogString + tab1 + tab1 + "Positive influnece : " + positiveInfluenceProb[EventInfluenceNetworkSetting.COMPLEXTOTASK]  + ", Negative influence : " + negativeInfluenceProb[EventInfluenceNetworkSetting.COMPLEXTOTASK]+ "<br>"; 
		// One line per cut point, reading the same column from the personnel and
		// resource/expertise rows. Together they describe four levels, and anything above the high
		// case is very high.
		dialogString = dialogString + tab1 + tab1 + "Very low complexity if " + paramHeuristic[COMPLEXITY_REQUIRED_PERSONNEL][0] + " person required and " +  paramHeuristic[COMPLEXITY_REQUIRED_RESOURCEEXPERTISE][0] + " resource/expertise required." + "<br>"; 
		dialogString = dialogString + tab1 + tab1 + "Low complexity if " + paramHeuristic[COMPLEXITY_REQUIRED_PERSONNEL][1] + " person required and " +  paramHeuristic[COMPLEXITY_REQUIRED_RESOURCEEXPERTISE][1] + " resource/expertise required." + "<br>"; 
		dialogString = dialogString + tab1 + tab1 + "Medium complexity if " + paramHeuristic[COMPLEXITY_REQUIRED_PERSONNEL][2] + " person required and " +  paramHeuristic[COMPLEXITY_REQUIRED_RESOURCEEXPERTISE][2] + " resource/expertise required." + "<br>"; 
		dialogString = dialogString + tab1 + tab1 + "High complexity if " + paramHeuristic[COMPLEXITY_REQUIRED_PERSONNEL][3] + " person required and " +  paramHeuristic[COMPLEXITY_REQUIRED_RESOURCEEXPERTISE][3] + " resource/expertise required." + "<br>"; 
		dialogString = dialogString + tab1 + tab1 + "Very high complexity if more personnel and resource/expertise are required than the high case." + "<br>"; 
		dialogString = dialogString+ "<br>"; 
		dialogString = dialogString + tab1 + tab1 + "Task importance" + "<br>"; 
		dialogString = dialogString + tab1 + tab1 + "Baseline prob : " ;
		for ( int i = 0 ; i < baselineProbImportance.length ; i ++){
			dialogString = dialogString + strComplexity[i] + "(" + baselineProbImportance[i] + ")" + tab2;
		}
		dialogString = dialogString+ "<br>"; 
		dialogString = dialogString + tab1 + tab1 + "Positive influnece : " + positiveInfluenceProb[EventInfluenceNetworkSetting.IMPORTANCETOTASK]  + ", Negative influence : " + negativeInfluenceProb[EventInfluenceNetworkSetting.IMPORTANCETOTASK]+ "<br>"; 
		// The importance cut points are printed as upper bounds ("less than") on degree and
		// betweenness, both 0, 0.25, 0.5 and 0.75 by default.
		dialogString = dialogString + tab1 + tab1 + "Very low importance if less than " + paramHeuristic[IMPORTANCE_DEGREE][0] + " degree and " +  paramHeuristic[IMPORTANCE_BETWEENNESS][0] + " betweenness." + "<br>"; 
		dialogString = dialogString + tab1 + tab1 + "Low importance if less than " + paramHeuristic[IMPORTANCE_DEGREE][1] + " degree and " +  paramHeuristic[IMPORTANCE_BETWEENNESS][1] + " betweenness." + "<br>"; 
		dialogString = dialogString + tab1 + tab1 + "Medium importance if less than " + paramHeuristic[IMPORTANCE_DEGREE][2] + " degree and " +  paramHeuristic[IMPORTANCE_BETWEENNESS][2] + " betweenness." + "<br>"; 
		dialogString = dialogString + tab1 + tab1 + "High importance if less than " + paramHeuristic[IMPORTANCE_DEGREE][3] + " degree and " +  paramHeuristic[IMPORTANCE_BETWEENNESS][3] + " betweenness." + "<br>"; 
		dialogString = dialogString + tab1 + tab1 + "Very high importance if more degree and betweenness than the high case." + "<br>"; 
		dialogString = dialogString+ "<br>"; 
		dialogString = dialogString + tab1 + tab1 + "Accessible resource" + "<br>"; 
		dialogString = dialogString + tab1 + tab1 + "Baseline prob : " ;
		// Resource and expertise levels use the three strResource labels, so each array here must
		// have at most three entries.
		for ( int i = 0 ; i < baselineProbSufficientResource.length ; i ++){
			dialogString = dialogString + strResource[i] + "(" + baselineProbSufficientResource[i] + ")" + tab2;
		}
		dialogString = dialogString+ "<br>"; 
		dialogString = dialogString + tab1 + tab1 + "Positive influnece : " + positiveInfluenceProb[EventInfluenceNetworkSetting.RESOURCETOTASK]  + ", Negative influence : " + negativeInfluenceProb[EventInfluenceNetworkSetting.RESOURCETOTASK]+ "<br>"; 
		// Both access thresholds come from single-entry rows. The defaults print "0.0" personnel
		// for not accessible and "1.0" for redundant.
		dialogString = dialogString + tab1 + tab1 + "Not an accessible resource if equal or less than " + paramHeuristic[ACCESSIBLE_NO_PERSONNEL][0] + " personnel assigned has the resource." + "<br>"; 
		dialogString = dialogString + tab1 + tab1 + "Redundant access to a resource if more than " + paramHeuristic[ACCESSIBLE_REDUNDANT][0] + " personnel assigned has the resource." + "<br>"; 
		dialogString = dialogString+ "<br>"; 
		dialogString = dialogString + tab1 + tab1 + "Available expertise" + "<br>"; 
		dialogString = dialogString + tab1 + tab1 + "Baseline prob : " ;
		for ( int i = 0 ; i < baselineProbSufficientExpertise.length ; i ++){
			dialogString = dialogString + strResource[i] + "(" + baselineProbSufficientExpertise[i] + ")" + tab2;
		}
		dialogString = dialogString+ "<br>"; 
		dialogString = dialogString + tab1 + tab1 + "Positive influnece : " + positiveInfluenceProb[EventInfluenceNetworkSetting.KNOWLEDGETOTASK]  + ", Negative influence : " + negativeInfluenceProb[EventInfluenceNetworkSetting.KNOWLEDGETOTASK]+ "<br>"; 
		dialogString = dialogString + tab1 + tab1 + "No available expertise if equal or less than " + paramHeuristic[AVAILABLE_NO_PERSONNEL][0] + " personnel assigned has the expertise." + "<br>"; 
		dialogString = dialogString + tab1 + tab1 + "Redundant expertise if more than " + paramHeuristic[AVAILABLE_REDUNDANT][0] + " personnel assigned has the expertise." + "<br>"; 
		dialogString = dialogString+ "<br>"; 
		
		
		
		// Closes the single html element opened at the start. The result is returned as one string
		// with no line breaks other than the HTML tags.
		dialogString  = dialogString + "</html>";
		return dialogString;
 
	}
}
