/*
 * Holds the settings for several analyses (immediate impact, missing links, critical sets, belief
 * propagation, SNA, intelligence and capabilities) as plain fields with getter and setter pairs,
 * on top of what DefaultReportStyle provides. Report wrappers convert a request's Properties in
 * fillInReportParemeters and store the results here through the setters, and the getters hand them
 * back unchanged. No setter validates or copies its argument, so lists, maps and graphs are shared
 * by reference with the caller. Object fields that were never set stay null.
 */
package edu.cmu.casos.ora.wrappers;

import edu.cmu.casos.ora.gui.reports.DefaultReportStyle;
import edu.cmu.casos.metamatrix.Graph;

import java.util.List;
import java.util.Map;

/** 
 * The basic ReportStyle (ArgumentsMap) used to back SORASCS-based
 * requests. It is in charge of re-interpreting rudimentary string-based 
 * requests into Java metamodels
 */
public class ServiceReportStyle extends DefaultReportStyle {
	// Interim Bridge / WC proc for Immediate Impact Analysis
	int immediateImpactNumberOfReplications = 100;
	/**
	 * Replications default to 100 until this is called; the value is stored as given, so zero or a
	 * negative count passes through unchecked.
	 */
	public void setImmediateImpactNumberOfReplications(int reps){immediateImpactNumberOfReplications = reps;}
	/**
	 * Autoboxes the int field, so unlike the radius getter below this never returns null.
	 */
	public Integer getImmediateImpactNumberOfReplications(){return this.immediateImpactNumberOfReplications;}
	/**
	 * Null until setImmediateImpactNodesToRemove is called, and the getter returns that null; the
	 * map is held by reference, so later changes the caller makes to it show here.
	 */
	Map<String, Integer> nodesToRemove = null;
	public void setImmediateImpactNodesToRemove(Map<String, Integer> nodesToRemove){this.nodesToRemove=nodesToRemove;}
	public Map<String, Integer> getImmediateImpactNodesToRemove(){return nodesToRemove;}
	/**
	 * Protected, so subclasses can read or replace it without the accessors; null until set.
	 */
	protected RankedEntityParameters commassrep ;
	public RankedEntityParameters getCommunicationAssessmentRankedEntityParameters(){return commassrep;}
	public void setCommunicationAssessmentRankedEntityParameters(RankedEntityParameters rep){commassrep = rep;}
	/**
	 * Both Immediate Impact display flags start true, unlike the missing-links and critical-sets
	 * switches, which start false.
	 */
	boolean immediateImpactShowAllNodesets = true;
	public boolean getImmediateImpactShowAllNodesets(){return immediateImpactShowAllNodesets;}
	public void setImmediateImpactShowAllNodesets(boolean showAll){immediateImpactShowAllNodesets = showAll;}
	boolean immediateImpactVisualizeSphereOfInfluence = true;
	public boolean getImmediateImpactVisualizeSphereOfInfluence(){return immediateImpactVisualizeSphereOfInfluence;}
	public void setImmediateImpactVisualizeSphereOfInfluence(boolean visualize){immediateImpactVisualizeSphereOfInfluence = visualize;}
	/**
	 * Stays null until setImmediateImpactSphereOfInfluenceRadius is called; that setter takes an
	 * int, so once set the field can never go back to null. Callers that unbox the getter's result
	 * must check for null first.
	 */
	Integer immediateImpactSphereOfInfluenceRadius;
	public Integer getImmediateImpactSphereOfInfluenceRadius(){return immediateImpactSphereOfInfluenceRadius;}
	public void setImmediateImpactSphereOfInfluenceRadius(int radius){immediateImpactSphereOfInfluenceRadius = radius;}
	// Interim Bridge / WC proc for Immediate Impact Analysis
	
	// Interim Bridge / WC proc for Missing Links Analysis
	boolean missingLinksUniformRandomLinks;
	/**
	 * The missing-links switches below start false as unset Java booleans, the counts start at 0,
	 * and the string, list and graph fields start null.
	 */
	public boolean isMissingLinksUniformRandomLinks() {return missingLinksUniformRandomLinks;}	
	public void setMissingLinksUniformRandomLinks(boolean missingLinksUniformRandomLinks) {this.missingLinksUniformRandomLinks = missingLinksUniformRandomLinks;}

	boolean missingLinksPopularity;
	public boolean isMissingLinksPopularity() {	return missingLinksPopularity;}
	public void setMissingLinksPopularity(boolean missingLinksPopularity) {	this.missingLinksPopularity = missingLinksPopularity;}

	boolean missingLinksHeidarianBalance;
	public boolean isMissingLinksHeidarianBalance() {return missingLinksHeidarianBalance;}
	public void setMissingLinksHeidarianBalance(boolean missingLinksHeidarianBalance) {this.missingLinksHeidarianBalance = missingLinksHeidarianBalance;}

	boolean missingLinksHeidarianBalanceToQuiesence;
	public boolean isMissingLinksHeidarianBalanceToQuiesence() {return missingLinksHeidarianBalanceToQuiesence;}
	public void setMissingLinksHeidarianBalanceToQuiesence(boolean missingLinksHeidarianBalanceToQuiesence) {this.missingLinksHeidarianBalanceToQuiesence = missingLinksHeidarianBalanceToQuiesence;}
	
	boolean missingLinksAttribute;
	public boolean isMissingLinksAttribute() {return missingLinksAttribute;}
	public void setMissingLinksAttribute(boolean missingLinksAttribute) {this.missingLinksAttribute = missingLinksAttribute;}

	String missingLinksAttributeId;
	public String getMissingLinksAttributeId() { return missingLinksAttributeId; }//ATTRIBUTE
	public void setMissingLinksAttributeId(String missingLinksAttributeId) {this.missingLinksAttributeId = missingLinksAttributeId;}//ATTRIBUTE
	
	List<String> missingLinksCorrelationMeasures; 
	public List<String> getMissingLinksCorrelationMeasures() {return missingLinksCorrelationMeasures;}
	public void setMissingLinksCorrelationMeasures(List<String> missingLinksCorrelationMeasures) {this.missingLinksCorrelationMeasures = missingLinksCorrelationMeasures;}
	
	List<String> missingLinksInputGraphs;
	/**
	 * The getter is named getMissingLinksCorrelationInputGraphs, but it returns the same list that
	 * setMissingLinksInputGraphs stores.
	 */
	public List<String> getMissingLinksCorrelationInputGraphs() {return missingLinksInputGraphs;}
	public void setMissingLinksInputGraphs(List<String> missingLinksInputGraphs) {this.missingLinksInputGraphs = missingLinksInputGraphs;}
	
	boolean missingLinkReplicationAnalysis; 
	public boolean isMissingLinkReplicationAnalysis() {
		return missingLinkReplicationAnalysis;
	}
	public void setMissingLinkReplicationAnalysis(boolean missingLinkReplicationAnalysis) {
		this.missingLinkReplicationAnalysis = missingLinkReplicationAnalysis;
	}

	int missingLinkReplicationCount;
	public int getMissingLinkReplicationCount() {return missingLinkReplicationCount;}
	public void setMissingLinkReplicationCount(int missingLinkReplicationCount) {this.missingLinkReplicationCount = missingLinkReplicationCount;}

	/**
	 * Kept as a whole-number percent with no range check, so values outside 0 to 100 are stored as
	 * given.
	 */
	int missingLinkReplicationPercentLinksToRemove;
	public int getMissingLinkReplicationPercentLinksToRemove() {return missingLinkReplicationPercentLinksToRemove;}

	public void setMissingLinkReplicationPercentLinksToRemove(int missingLinkReplicationPercentLinksToRemove) {this.missingLinkReplicationPercentLinksToRemove = missingLinkReplicationPercentLinksToRemove;}
	
	/**
	 * Held by reference and null until set.
	 */
	Graph missingLinksSelectedGraph;
	public Graph getMissingLinksSelectedGraph() {return missingLinksSelectedGraph;}
	public void setMissingLinksSelectedGraph(Graph missingLinksSelectedGraph) {this.missingLinksSelectedGraph = missingLinksSelectedGraph;}

	
	// Interim Bridge / WC proc for Missing Links Analysis

	// Interim Bridge / WC proc for Critical Sets Analysis
	int criticalSetsSetSize;
	int criticalSetIterations;
	Graph criticalSetSelectedGraph;
	
	/**
	 * These accessors do not share one naming pattern: getCriticalSetsIterations pairs with
	 * setCriticalSetIterations, and getCriticalSetsGraph pairs with setCriticalSetSelectedGraph.
	 */
	public int getCriticalSetsIterations() {return criticalSetIterations;}
	public void setCriticalSetIterations(int criticalSetIterations) {this.criticalSetIterations = criticalSetIterations;}
	public void setCriticalSetsSetSize(int criticalSetsSetSize){this.criticalSetsSetSize = criticalSetsSetSize;}
	public int getCriticalSetsSetSize() {return criticalSetsSetSize;}
	public Graph getCriticalSetsGraph() {return criticalSetSelectedGraph;}
	public void setCriticalSetSelectedGraph(Graph criticalSetSelectedGraph) {this.criticalSetSelectedGraph = criticalSetSelectedGraph;}
	
	boolean criticalSetsDiffusion = false;
	public boolean isCriticalSetsDiffusion() {return criticalSetsDiffusion;}
	public void setCriticalSetsDiffusion(boolean criticalSetsDiffusion) {this.criticalSetsDiffusion = criticalSetsDiffusion;}

	boolean criticalSetsFragmentation = false;
	public boolean isCriticalSetsFragmentation() {return criticalSetsFragmentation;}
	public void setCriticalSetsFragmentation(boolean criticalSetsFragmentation) {this.criticalSetsFragmentation = criticalSetsFragmentation;}
	
	// Interim Bridge / WC proc for Critical Sets Analysis

	// Interim Bridge / WC proc for Belief Propagation Analysis
	double beliefPropagationFriedkinAlpha;
	/**
	 * Alpha and the iteration cap below are stored without range checks and read as 0 until set.
	 */
	public double getBeliefPropagationFriedkinAlpha() {return beliefPropagationFriedkinAlpha;}
	public void setBeliefPropagationFriedkinAlpha(double beliefPropagationFriedkinAlpha) {this.beliefPropagationFriedkinAlpha = beliefPropagationFriedkinAlpha;}

	int beliefPropagationFriedkinMaxIterations;
	public int getBeliefPropagationFriedkinMaxIterations() {return beliefPropagationFriedkinMaxIterations;}
	public void setBeliefPropagationFriedkinMaxIterations(int beliefPropagationFriedkinMaxIterations) {this.beliefPropagationFriedkinMaxIterations = beliefPropagationFriedkinMaxIterations;}

	// Interim Bridge / WC proc for Belief Propagation Analysis
	
	// Interim Bridge for SNA REport Analysis
	RankedEntityParameters snaRankedEntityParameters;
	public RankedEntityParameters getSNARankedEntityParameters() {return snaRankedEntityParameters;}
	public void setSNARankedEntityParameters(RankedEntityParameters snaRankedEntityParameters) {this.snaRankedEntityParameters = snaRankedEntityParameters;}

	/**
	 * Held by reference; before the setter runs this is null, not an empty list.
	 */
	List<Graph> snaInputGraphs;
	public List<Graph> getSNAInputGraphs() {return snaInputGraphs;}
	public void setSNAInputGraphs(List<Graph> snaInputGraphs) {this.snaInputGraphs = snaInputGraphs;}
	
	/**
	 * The field is named isEntireMetaMatrix, but its accessors are getSNAEntireMetaMatrix and
	 * setSNAEntireMetaMatrix; it starts false.
	 */
	boolean isEntireMetaMatrix = false;
	public boolean getSNAEntireMetaMatrix() {return this.isEntireMetaMatrix;}
	public void setSNAEntireMetaMatrix(boolean isEntireMetaMatrix){this.isEntireMetaMatrix = isEntireMetaMatrix;}

	// Interim Bridge for SNA REport Analysis

	RankedEntityParameters intelligenceRankedEntityParameters;
	/**
	 * This and the capabilities parameters share the RankedEntityParameters type with the
	 * communication-assessment and SNA fields but are stored separately, each null until set.
	 */
	public RankedEntityParameters getIntelligenceRankedEntityParameters() {return intelligenceRankedEntityParameters;}
	public void setIntelligenceRankedEntityParameters(RankedEntityParameters parameters) {this.intelligenceRankedEntityParameters = parameters;}

	RankedEntityParameters capabilitiesRankedEntityParameters;
	public RankedEntityParameters getCapabilitiesRankedEntityParameters() {return capabilitiesRankedEntityParameters;}
	public void setCapabilitiesRankedEntityParameters(RankedEntityParameters parameters) {this.capabilitiesRankedEntityParameters = parameters;}

	/**
	 * Each of these four intelligence getters returns a constant true; no field or setter backs
	 * them, so nothing set on the style can switch them off.
	 */
	public boolean getIntelligenceWhatAnalysis() {
		return true;
	}

	public boolean getIntelligenceHowAnalysis() {
		return true;
	}

	public boolean getIntelligenceWhereAnalysis() {
		return true;
	}

	public boolean getIntelligenceWhoAnalysis() {
		return true;
	}
}
