/*
 * Builds rule objects that map an element (a generic object, an OrgNode, an Edge or a property
 * element) to a value, and that write their own settings as XML. Each static factory returns an
 * anonymous LocalRule or GlobalRule. In most of them applyRule asks ruleApplies first and returns
 * null when that answer is false, so callers get null for elements the rule does not cover. Every
 * LocalRule built here keeps a dirtyBit field. Each of their ruleApplies methods sets it to true
 * and resetDirtyBit clears it, so isDirtyBitTriggered reports whether the rule was consulted since
 * creation or the last reset. Calling startElement, writeContents and endElement in that order
 * yields one ruleclass element: its id names the rule kind and its body holds property, list or
 * map children.
 */
package edu.cmu.casos.draft.views.viewmodel.rules;

import edu.cmu.casos.gis.util.KMLWriter;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IMeasure;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixPropertyElement;
import edu.cmu.casos.visualizer.toolbar.EdgeFilterToolbar;

import java.io.IOException;
import java.io.Writer;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

/**
 * Holds only static factories. Each returned rule keeps references to the factory arguments in an
 * anonymous class, so later changes to a passed map, list or set are seen by the rule.
 */
public class GenericRules {
	/**
	 * Looks the element up as a map key. An absent element and one that maps to null both give
	 * null from applyRule.
	 */
	public static <oType,vType> LocalRule<oType,vType> createByMap(final Map<oType,vType> objectMap){
		return new LocalRule<oType,vType>(){
			// Set by each ruleApplies call and cleared only by resetDirtyBit.
			public boolean dirtyBit;
			{
			dirtyBit=false;
			}
			public boolean isDirtyBitTriggered() {
				return dirtyBit;
			}

			public void resetDirtyBit() {
				dirtyBit=false;
				
			}
			// Goes through ruleApplies first, so every lookup also sets the dirty bit.
			public vType applyRule(oType object) {
				if(ruleApplies(object)){
				return objectMap.get(object);	
				}
				return null;
			}

			public boolean ruleApplies(oType object) {
				dirtyBit=true;
				
				// containsKey decides coverage, so a key present with a null value still counts as
				// covered, though applyRule then returns null.
				return objectMap.containsKey(object);
			}
			
			public void startElement(Writer writer) throws IOException {
				writer.write("<ruleclass id=\"" + "GenericRuleByMap" + "\">");
			}

			public void endElement(Writer writer) throws IOException {
				writer.write("</ruleclass>");
			}

			// Keys and values are written with toString() inside attribute quotes, with XML
			// special characters escaped.
			public void writeContents(Writer writer) throws IOException {
				writer.write("<map id=\"" + "objectmap" + "\" >");
				for(Entry<oType, vType> entry : objectMap.entrySet())
					writer.write("<entry object=\""+ KMLWriter.xmlText(String.valueOf(entry.getKey())) + "\" value=\"" + KMLWriter.xmlText(String.valueOf(entry.getValue())) + "\"/>");
				writer.write("</map>");
			}
		};
	}
	/**
	 * Returns the same object for every member of the list. A null or empty list yields no rule at
	 * all, so callers must handle a null return.
	 */
	public static <oType,vType> LocalRule<oType,vType> createByElementListRule(final List<oType> elementList, final vType object){	
		if(elementList==null||elementList.size()==0) return null;
		return new LocalRule<oType,vType>(){
			public boolean dirtyBit;
			// Refers to the caller's list itself, so membership follows later edits to it.
			// contains on a List scans it and compares with equals.
			List<oType> elements;
			{
			dirtyBit=false;
			elements=elementList;
			}
			public boolean isDirtyBitTriggered() {
				return dirtyBit;
			}

			public void resetDirtyBit() {
				dirtyBit=false;
				
			}
			public vType applyRule(oType element) {
				if(ruleApplies(element)){
				return object;	
				}
				return null;
			}

			public boolean ruleApplies(oType object) {
				dirtyBit=true;
				
				return elements.contains(object);
			}
			
			public void startElement(Writer writer) throws IOException {
				writer.write("<ruleclass id=\"" + "GenericElementListRule" + "\">");
			}

			public void endElement(Writer writer) throws IOException {
				writer.write("</ruleclass>");
			}

			public void writeContents(Writer writer) throws IOException {
				// The object and each list entry are written through string concatenation, so
				// their toString forms are stored, without the escaping used by the map rule.
				writer.write("<property id=\"" + "object" + "\" value=\""+ object + "\"/>");
				writer.write("<list id=\"" + "setlist" + "\">");
				for(oType entry : elementList)
					writer.write("<entry value=\"" + entry + "\"/>");
				writer.write("</list>");
			}
		};
	}
	/**
	 * Same as the list version but backed by a Set, so membership uses the set's own contains. The
	 * XML keeps the tag id setlist.
	 */
	public static <oType,vType> LocalRule<oType,vType> createByElementSetRule(final Set<oType> elementList, final vType object){
		if(elementList==null||elementList.size()==0) return null;
		return new LocalRule<oType,vType>(){
			public boolean dirtyBit;
			Set<oType> elements;
			{
			dirtyBit=false;
			elements=elementList;
			}
			public boolean isDirtyBitTriggered() {
				return dirtyBit;
			}

			public void resetDirtyBit() {
				dirtyBit=false;
				
			}
			public vType applyRule(oType element) {
				if(ruleApplies(element)){
				return object;	
				}
				return null;
			}

			public boolean ruleApplies(oType object) {
				dirtyBit=true;
				
				return elements.contains(object);
			}
			
			public void startElement(Writer writer) throws IOException {
				writer.write("<ruleclass id=\"" + "GenericElementSetRule" + "\">");
			}

			public void endElement(Writer writer) throws IOException {
				writer.write("</ruleclass>");
			}

			public void writeContents(Writer writer) throws IOException {
				writer.write("<property id=\"" + "object" + "\" value=\""+ object + "\"/>");
				writer.write("<list id=\"" + "setlist" + "\">");
				for(oType entry : elementList)
					writer.write("<entry value=\"" + entry + "\"/>");
				writer.write("</list>");
			}
		};
	}

	/**
	 * Unlike the other membership rules, this one covers every element: members of the set get
	 * successState and all others get failState. applyRule therefore never returns null for lack
	 * of a match.
	 */
	public static <oType,vType> LocalRule<oType,vType> createByOnlyInSetRule(final Set<oType> elementList,final vType successState,final vType failState){
		if(elementList==null||elementList.size()==0) return null;
		return new LocalRule<oType,vType>(){
			public boolean dirtyBit;
			Set<oType> elements;
			{
			dirtyBit=false;
			elements=elementList;
			}
			public boolean isDirtyBitTriggered() {
				return dirtyBit;
			}

			public void resetDirtyBit() {
				dirtyBit=false;
				
			}
			// Tests the set directly rather than through ruleApplies, so calling applyRule alone
			// leaves the dirty bit unchanged.
			public vType applyRule(oType object) {
				if(elements.contains(object)){
					return successState;
				}else{
					return failState;
				}
				
			}

			// Always true; its only effect is to set the dirty bit.
			public boolean ruleApplies(oType object) {
				dirtyBit=true;
				return true;
				
			}
			
			public void startElement(Writer writer) throws IOException {
				writer.write("<ruleclass id=\"" + "GenericOnlyInSetRule" + "\">");
			}

			public void endElement(Writer writer) throws IOException {
				writer.write("</ruleclass>");
			}

			public void writeContents(Writer writer) throws IOException {
				writer.write("<property id=\"" + "successstate" + "\" value=\""+ successState + "\"/>");
				writer.write("<property id=\"" + "failurestate" + "\" value=\""+ failState + "\"/>");
				writer.write("<list id=\"" + "setlist" + "\">");
				for(oType entry : elementList)
					writer.write("<entry value=\"" + entry + "\"/>");
				writer.write("</list>");
			}
		};	
	}
	
	/**
	 * Complement of the list rule: the value is returned for elements not in the list, and null
	 * for those that are.
	 */
	public static <oType,vType> LocalRule<oType,vType> createByElementListInvertedRule(final List<oType> elementList, final vType object){
		if(elementList==null||elementList.size()==0) return null;
		return new LocalRule<oType,vType>(){
			public boolean dirtyBit;
			List<oType> elements;
			{
			dirtyBit=false;
			elements=elementList;
			}
			public boolean isDirtyBitTriggered() {
				return dirtyBit;
			}

			public void resetDirtyBit() {
				dirtyBit=false;
				
			}
			public vType applyRule(oType element) {
				if(ruleApplies(element)){
				return object;	
				}
				return null;
			}

			public boolean ruleApplies(oType object) {
				dirtyBit=true;
				
				return !elements.contains(object);
			}
			
			public void startElement(Writer writer) throws IOException {
				writer.write("<ruleclass id=\"" + "GenericInvertedElementListRule" + "\">");
			}

			public void endElement(Writer writer) throws IOException {
				writer.write("</ruleclass>");
			}

			public void writeContents(Writer writer) throws IOException {
				writer.write("<property id=\"" + "object" + "\" value=\""+ object + "\"/>");
				writer.write("<list id=\"" + "setlist" + "\">");
				for(oType entry : elementList)
					writer.write("<entry value=\"" + entry + "\"/>");
				writer.write("</list>");
			}
		};
	}
	
	/**
	 * Yields a Boolean per edge by comparing the edge value with linkBoundary. For example, with
	 * boundary 0.5 and GreaterThan, an edge of 0.7 gives true and one of 0.5 gives false.
	 */
	public static LocalRule<Edge,Boolean> hideByLinkWeight(final double linkBoundary, final EdgeFilterToolbar.EdgeCull operation){
		

		return new LocalRule<Edge,Boolean>(){
			public boolean dirtyBit;
			{
			dirtyBit=false;
			}
			public boolean isDirtyBitTriggered() {
				return dirtyBit;
			}

			public void resetDirtyBit() {
				dirtyBit=false;
				
			}
			// The constants are reached through the operation variable, which is why the
			// static-access warning is suppressed. An operation matching none of the three
			// branches falls through to null.
			@SuppressWarnings("static-access")
			public Boolean applyRule(Edge object) {
				if(ruleApplies(object)){
					// ruleApplies is always true, so only the operation decides which comparison
					// runs.
					if(operation==operation.GreaterThan) return (object.getValue()>linkBoundary);
					if(operation==operation.LessThan) return (object.getValue()<linkBoundary);
					// EqualTo uses an exact == comparison, so only an edge whose value equals
					// linkBoundary exactly gives true.
					if(operation==operation.EqualTo) return (object.getValue()==linkBoundary);
				
				}
				return null;
			}

			public boolean ruleApplies(Edge object) {
				dirtyBit=true;
				
				return true;
			}

			public void startElement(Writer writer) throws IOException {
				writer.write("<ruleclass id=\"" + "GenericRuleHideByLinkWeight" + "\">");
				
			}

			public void endElement(Writer writer) throws IOException {
				writer.write("</ruleclass>");
				
			}
			@SuppressWarnings("static-access")
			public void writeContents(Writer writer) throws IOException {
				// Any operation other than GreaterThan or LessThan is written as EqualTo, so the
				// XML always names one of the three.
				writer.write("<property id=\"" + "linkboundary" + "\" value=\""+ linkBoundary + "\"/>");
				if(operation==operation.GreaterThan){
					writer.write("<property id=\"" + "operation"   + "\" value=\""+ "GreaterThan" + "\"/>");
				}else if(operation==operation.LessThan){
					writer.write("<property id=\"" + "operation"   + "\" value=\""+ "LessThan" + "\"/>");
				}else{
					writer.write("<property id=\"" + "operation"   + "\" value=\""+ "EqualTo" + "\"/>");
				}
				
				
			}
			
		};

	}

	/**
	 * Every node gets the same object. ruleApplies is always true, so applyRule returns null only
	 * if object itself is null.
	 */
	public static <vType> LocalRule<OrgNode,vType> createApplyToAllNodesRule(final vType object) {
		return new LocalRule<OrgNode,vType>(){
			public boolean dirtyBit;
			{
			dirtyBit=false;
			}
			public boolean isDirtyBitTriggered() {
				return dirtyBit;
			}

			public void resetDirtyBit() {
				dirtyBit=false;
				
			}
			public vType applyRule(OrgNode node) {
				if(ruleApplies(node)){
				return object;	
				}
				return null;
			}

			public boolean ruleApplies(OrgNode object) {
				dirtyBit=true;
				
				return true;
			}

			public void startElement(Writer writer) throws IOException {
				writer.write("<ruleclass id=\"" + "GenericRuleByAllNodes" + "\">");
				
			}

			public void endElement(Writer writer) throws IOException {
				writer.write("</ruleclass>");
				
			}
			
			public void writeContents(Writer writer) throws IOException {
				// object must be non-null here, because toString is called on it directly.
				writer.write("<property id=\"" + "currentobject" + "\" value=\""+ object.toString() + "\"/>");
				
				
			}
			
		};
	}
	
	/**
	 * Edge counterpart of the all-nodes rule. It writes the same currentobject property under its
	 * own ruleclass id.
	 */
	public static <vType> LocalRule<Edge,vType> createApplyToAllEdgesRule(final vType object) {
		return new LocalRule<Edge,vType>(){
			public boolean dirtyBit;
			{
			dirtyBit=false;
			}
			public boolean isDirtyBitTriggered() {
				return dirtyBit;
			}

			public void resetDirtyBit() {
				dirtyBit=false;
				
			}
			public vType applyRule(Edge edge) {
				if(ruleApplies(edge)){
				return object;	
				}
				return null;
			}

			public boolean ruleApplies(Edge object) {
				dirtyBit=true;
				
				return true;
			}

			public void startElement(Writer writer) throws IOException {
				writer.write("<ruleclass id=\"" + "GenericRuleByAllEdges" + "\">");
				
			}

			public void endElement(Writer writer) throws IOException {
				writer.write("</ruleclass>");
				
			}
			
			public void writeContents(Writer writer) throws IOException {
				writer.write("<property id=\"" + "currentobject" + "\" value=\""+ object.toString() + "\"/>");
				
				
			}
			
		};
	}
/**
 * Global form with no dirty bit. Whether an element is covered rests on the ruleApplies inherited
 * from GlobalRule.
 */
public static <vType> GlobalRule<IMetaMatrixPropertyElement,vType> createApplyToAllElementsRule(final vType object) {
		return new GlobalRule<IMetaMatrixPropertyElement,vType>(){
			
			public vType applyRule(IMetaMatrixPropertyElement element) {
				if(ruleApplies(element)){
				return object;	
				}
				return null;
			}											

			public void startElement(Writer writer) throws IOException {
				writer.write("<ruleclass id=\"" + "GenericRuleByAllElements" + "\">");
				
			}

			public void endElement(Writer writer) throws IOException {
				writer.write("</ruleclass>");
				
			}
			
			public void writeContents(Writer writer) throws IOException {
				writer.write("<property id=\"" + "currentobject" + "\" value=\""+ object.toString() + "\"/>");
				
				
			}
			
		};
	}
	
	/**
	 * Covers nodes whose container is the very Nodeset instance passed in. A null nodeset gives no
	 * rule.
	 */
	public static <vType> LocalRule<OrgNode,vType> createByNodesetRule(final Nodeset nodeset, final vType object) {
		if(nodeset==null) return null;
		return new LocalRule<OrgNode,vType>(){
			public boolean dirtyBit;
			{
			dirtyBit=false;
			}
			public boolean isDirtyBitTriggered() {
				return dirtyBit;
			}

			public void resetDirtyBit() {
				dirtyBit=false;
				
			}
			public vType applyRule(OrgNode node) {
				if(ruleApplies(node)){
				return object;	
				}
				return null;
			}

			public boolean ruleApplies(OrgNode object) {
				dirtyBit=true;
				
				// Compares by reference, so a different Nodeset object with the same id does not
				// match, even though the XML records only nodeset.getId().
				return (object.getContainer()==nodeset);
			}

			public void startElement(Writer writer) throws IOException {
				writer.write("<ruleclass id=\"" + "GenericRuleByNodeset" + "\">");
				
			}

			public void endElement(Writer writer) throws IOException {
				writer.write("</ruleclass>");
				
			}
			
			public void writeContents(Writer writer) throws IOException {
				writer.write("<property id=\"" + "nodeset" + "\" value=\""+ nodeset.getId() + "\"/>");
				writer.write("<property id=\"" + "currentobject" + "\" value=\""+ object.toString() + "\"/>");
				
				
			}
			
		};
	}
	
		/**
		 * Assigns a value by zone. Scanning the map, the first key at least as large as the node's
		 * numeric property value wins, and a value above every key takes the last non-NaN key
		 * seen. A Float.NaN key, if present, holds the value for nodes with a missing or empty
		 * property. Nodes outside the listed nodesets are not covered.
		 */
		public static <vType> LocalRule<OrgNode,vType>  createByNumericalPropertyZoneRule(final Map<Float, vType> objectMap, final String property, final List<Nodeset> nodesets ){
		return new LocalRule<OrgNode,vType>(){
		public boolean dirtyBit;
		{
		dirtyBit=false;
		}
		public boolean isDirtyBitTriggered() {
			return dirtyBit;
		}

		public void resetDirtyBit() {
			dirtyBit=false;
			
		}
		// Take a map iterated in ascending order as 10 to A, 20 to B, 30 to C. A value of 15 skips
		// 10 and returns B, 20 also returns B, and 35 passes every key and returns C as lastType.
		// Keys act as zone bounds only when they iterate in ascending order.
		public vType applyRule(OrgNode node) {
			if(ruleApplies(node)){
				String value=node.getPropertyValue(property);
				Float breakpoint=Float.NaN;
				// The empty case is answered from the NaN key alone; ruleApplies has already
				// required that key to exist for such nodes.
				if(value==null||value.length()<=0){
					breakpoint = Float.NaN;
					return objectMap.get(breakpoint);
				}
				// NumberFormat.getInstance uses the default locale and parses the leading number
				// of the text. The decimal separator therefore follows the locale, and trailing
				// text is ignored. On a parse failure the stack trace is printed and breakpoint
				// stays NaN. Every comparison with NaN is false, so the loop then returns the
				// value of the last non-NaN key.
				try {
					breakpoint=NumberFormat.getInstance().parse(value).floatValue();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				vType lastType=null;
				for(Entry<Float, vType> entry : objectMap.entrySet()){
					// Unboxing the key means a null key throws a NullPointerException here.
					float internalbreakpoint=entry.getKey();
					if(breakpoint<=internalbreakpoint) return entry.getValue();
					// NaN keys are skipped when keeping the fallback, so the missing-value entry
					// is not used for an out-of-range number.
					if(!Float.isNaN(internalbreakpoint)) lastType=entry.getValue();
				}
				
				return lastType;	
				}
				return null;
			}

			
			public void startElement(Writer writer) throws IOException {
				writer.write("<ruleclass id=\"" + "GenericRuleByNumbericalPropertyZone" + "\">");
				
			}

			public void endElement(Writer writer) throws IOException {
				writer.write("</ruleclass>");
							
			}
			
			// Keys are written with Float's toString and values with toString, so every map value
			// must be non-null.
			public void writeContents(Writer writer) throws IOException {
				writer.write("<property id=\"" + "propertyname" + "\" value=\""+ property + "\"/>");
				writer.write("<map id=\"" + "objectmap" + "\" >");
				for(Entry<Float, vType> entry : objectMap.entrySet())
					writer.write("<entry float=\""+ entry.getKey() + "\" object=\"" + entry.getValue().toString() + "\"/>");
				writer.write("</map>");	
			}
			// Sets the field first. A local int of the same name then serves as the match flag and
			// shadows the field for the rest of the method.
			public boolean ruleApplies(OrgNode node) {
				dirtyBit=true;
				
				String value=node.getPropertyValue(property);
				
				int dirtyBit=0;

				// A node matches a listed nodeset by id, ignoring case. Every listed set is
				// checked, even after a match.
				String nodeId = node.getContainer().getId();
				for (Nodeset set: nodesets) {
					if (set.getId().equalsIgnoreCase(nodeId)) dirtyBit=1;
				}

				if (dirtyBit == 0) return false;
				
				// A missing or empty property is covered only when the map has a NaN key. Any
				// non-empty value is covered, even one that will not parse.
				if (value==null||value.length()<=0)return objectMap.containsKey(Float.NaN);
				
				
				return true;
			}
			
		};
		
	}
	
	/**
	 * Same zone lookup as the nodeset-restricted version above, but every node is eligible
	 * whatever its nodeset.
	 */
	public static <vType> LocalRule<OrgNode,vType>  createByNumericalPropertyZoneRule(final Map<Float, vType> objectMap, final String property ){
		return new LocalRule<OrgNode,vType>(){
		public boolean dirtyBit;
		{
		dirtyBit=false;
		}
		public boolean isDirtyBitTriggered() {
			return dirtyBit;
		}

		public void resetDirtyBit() {
			dirtyBit=false;
			
		}
		public vType applyRule(OrgNode node) {
			if(ruleApplies(node)){
				String value=node.getPropertyValue(property);
				Float breakpoint=Float.NaN;
				if(value==null||value.length()<=0){
					breakpoint = Float.NaN;
					return objectMap.get(breakpoint);
				}
				try {
					breakpoint=NumberFormat.getInstance().parse(value).floatValue();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				vType lastType=null;
				for(Entry<Float, vType> entry : objectMap.entrySet()){
					float internalbreakpoint=entry.getKey();
					if(breakpoint<=internalbreakpoint) return entry.getValue();
					if(!Float.isNaN(internalbreakpoint)) lastType=entry.getValue();
				}
				
				return lastType;	
				}
				return null;
			}

			
			public void startElement(Writer writer) throws IOException {
				writer.write("<ruleclass id=\"" + "GenericRuleByNumbericalPropertyZone" + "\">");
				
			}

			public void endElement(Writer writer) throws IOException {
				writer.write("</ruleclass>");
							
			}
			
			public void writeContents(Writer writer) throws IOException {
				writer.write("<property id=\"" + "propertyname" + "\" value=\""+ property + "\"/>");
				writer.write("<map id=\"" + "objectmap" + "\" >");
				for(Entry<Float, vType> entry : objectMap.entrySet())
					writer.write("<entry float=\""+ entry.getKey() + "\" object=\"" + entry.getValue().toString() + "\"/>");
				writer.write("</map>");	
			}
			// Only the property value decides coverage here: missing or empty needs a NaN key, and
			// anything else is covered.
			public boolean ruleApplies(OrgNode node) {
				dirtyBit=true;
				
				String value=node.getPropertyValue(property);
				
				if (value==null||value.length()<=0)return objectMap.containsKey(Float.NaN);
				
				
				return true;
			}
			
		};
		
	}
	
	/**
	 * Zone lookup on a node measure instead of a property: the first key at least as large as the
	 * measure value wins, else the last key seen. Nodes outside the listed nodesets, or without
	 * the measure or its value, are not covered.
	 */
	public static <vType> LocalRule<OrgNode,vType>  createByNumericalMeasureZoneRule(final Map<Float, vType> objectMap, final String measure, final List<Nodeset> nodesets ){
		return new LocalRule<OrgNode,vType>(){
		public boolean dirtyBit;
		{
		dirtyBit=false;
		}
		public boolean isDirtyBitTriggered() {
			return dirtyBit;
		}

		public void resetDirtyBit() {
			dirtyBit=false;
			
		}
		public vType applyRule(OrgNode node) {
			if(ruleApplies(node)){
				// ruleApplies has already checked that the measure and its value exist, so neither
				// getMeasure nor the unboxing in the comparison meets null here.
				Float breakpoint=node.getMeasure(measure).getValue();
				vType lastType=null;
				for(Entry<Float, vType> entry : objectMap.entrySet()){
					float internalbreakpoint=entry.getKey();
					if(breakpoint<=internalbreakpoint) return entry.getValue();
					// Unlike the property zone rule, every key, NaN included, becomes the
					// fallback. A NaN key iterated last therefore supplies the value for measures
					// above all numeric keys.
					lastType=entry.getValue();
				}
				if(breakpoint==null) return null;
				return lastType;	
				}
				return null;
			}

			
			public void startElement(Writer writer) throws IOException {
				writer.write("<ruleclass id=\"" + "GenericRuleByNumbericalMeasureZone" + "\">");
				
			}

			public void endElement(Writer writer) throws IOException {
				writer.write("</ruleclass>");
							
			}
			
			public void writeContents(Writer writer) throws IOException {
				writer.write("<property id=\"" + "measurename" + "\" value=\""+ measure + "\"/>");
				writer.write("<map id=\"" + "objectmap" + "\" >");
				for(Entry<Float, vType> entry : objectMap.entrySet())
					writer.write("<entry float=\""+ entry.getKey() + "\" object=\"" + entry.getValue().toString() + "\"/>");
				writer.write("</map>");	
			}
			public boolean ruleApplies(OrgNode node) {
				dirtyBit=true;
				Float value=null;
				// getMeasure is called twice, once to test for null and once to read the value. A
				// node with no such measure, or with a null value, is not covered.
				if(node.getMeasure(measure)!=null) value=node.getMeasure(measure).getValue();

				// Local flag shadowing the dirtyBit field, as in the property zone rule; the field
				// itself has already been set.
				int dirtyBit=0;

				String nodeId = node.getContainer().getId();
				for (Nodeset set: nodesets) {
					if (set.getId().equalsIgnoreCase(nodeId)) dirtyBit=1;
				}

				if (dirtyBit == 0) return false;
				
				if (value==null)return false;
				
				
				return true;
			}
			
		};
		
	}
	
	/**
	 * Same measure zone lookup without the nodeset restriction; coverage depends only on the
	 * measure having a value.
	 */
	public static <vType> LocalRule<OrgNode,vType>  createByNumericalMeasureZoneRule(final Map<Float, vType> objectMap, final String measure ){
		return new LocalRule<OrgNode,vType>(){
		public boolean dirtyBit;
		{
		dirtyBit=false;
		}
		public boolean isDirtyBitTriggered() {
			return dirtyBit;
		}

		public void resetDirtyBit() {
			dirtyBit=false;
			
		}
		public vType applyRule(OrgNode node) {
			if(ruleApplies(node)){
				Float breakpoint=node.getMeasure(measure).getValue();
				vType lastType=null;
				for(Entry<Float, vType> entry : objectMap.entrySet()){
					float internalbreakpoint=entry.getKey();
					if(breakpoint<=internalbreakpoint) return entry.getValue();
					lastType=entry.getValue();
				}
				if(breakpoint==null) return null;
				return lastType;	
				}
				return null;
			}

			
			public void startElement(Writer writer) throws IOException {
				writer.write("<ruleclass id=\"" + "GenericRuleByNumbericalMeasureZone" + "\">");
				
			}

			public void endElement(Writer writer) throws IOException {
				writer.write("</ruleclass>");
							
			}
			
			public void writeContents(Writer writer) throws IOException {
				writer.write("<property id=\"" + "measurename" + "\" value=\""+ measure + "\"/>");
				writer.write("<map id=\"" + "objectmap" + "\" >");
				for(Entry<Float, vType> entry : objectMap.entrySet())
					writer.write("<entry float=\""+ entry.getKey() + "\" object=\"" + entry.getValue().toString() + "\"/>");
				writer.write("</map>");	
			}
			public boolean ruleApplies(OrgNode node) {
				dirtyBit=true;
				Float value=null;
				if(node.getMeasure(measure)!=null) value=node.getMeasure(measure).getValue();
				
				
				if (value==null)return false;
				
				
				return true;
			}
			
		};
		
	}
	
	/**
	 * Picks the entry whose key is nearest the node's measure value, using the TreeMap's ceiling
	 * and floor keys. A node in the listed nodesets without the measure or its value gets
	 * failState.
	 */
	public static <vType> LocalRule<OrgNode,vType>  createByNumericalMeasureRule(final TreeMap<Float, vType> objectMap, final String measure, final vType failState, final List<Nodeset> nodesets ){
		return new LocalRule<OrgNode,vType>(){
		public boolean dirtyBit;
		{
		dirtyBit=false;
		}
		public boolean isDirtyBitTriggered() {
			return dirtyBit;
		}

		public void resetDirtyBit() {
			dirtyBit=false;
			
		}
		public vType applyRule(OrgNode node) {
			if(ruleApplies(node)){
				IMeasure m = node.getMeasure(measure);
				if (m==null) return failState;
				Float breakpoint=m.getValue();
				if(breakpoint==null) return failState;
				// ceilingKey is the smallest key at or above the value and floorKey the largest at
				// or below. A missing side is replaced by a fixed distant bound, so for ordinary
				// values getClosest picks the side that exists. With keys 1 and 5, a value of 4
				// gives ceiling 5 and floor 1, and since 5-4=1 is less than 4-1=3, key 5 is
				// chosen. An exact match returns itself, because both neighbours equal it.
				Float nextFloor=objectMap.ceilingKey(breakpoint);
				if(nextFloor==null) nextFloor=Float.MAX_VALUE;
				Float prevFloor=objectMap.floorKey(breakpoint);
				if(prevFloor==null) prevFloor=-2.1474836E09F;
				Float closestMatch=getClosest(prevFloor, nextFloor, breakpoint);
				// When closestMatch is a fallback bound rather than a key, as with an empty map,
				// get returns null. The node is then printed to standard output and null is
				// returned.
				vType value =objectMap.get(closestMatch);
				if(value==null) System.out.println(node);
				return value;	
				}
				return null;
			}

			// Ties go to prevFloor: with keys 2 and 6, a value of 4 gives 2, since 6-4 is not less
			// than 4-2.
			private float getClosest(float prevFloor, float nextFloor,
					float breakpoint) {
				if(nextFloor-breakpoint<breakpoint-prevFloor) return nextFloor;
				return prevFloor;
			}

			public void startElement(Writer writer) throws IOException {
				writer.write("<ruleclass id=\"" + "GenericRuleByNumbericalMeasure" + "\">");
				
			}

			public void endElement(Writer writer) throws IOException {
				writer.write("</ruleclass>");
							
			}
			
			// failState and every map value must be non-null, because toString is called on them.
			public void writeContents(Writer writer) throws IOException {
				writer.write("<property id=\"" + "measurename" + "\" value=\""+ measure + "\"/>");
				writer.write("<property id=\"" + "failstate" + "\" value=\""+ failState.toString() + "\"/>");
				writer.write("<map id=\"" + "objectmap" + "\" >");
				for(Entry<Float, vType> entry : objectMap.entrySet()){
					// Formats numbers with at least two and up to 25 fraction digits, so a key of
					// 5 is written as 5.00 and 0.25 as 0.25. The formatter is rebuilt for every
					// entry.
					DecimalFormat df = new DecimalFormat("#0.00");
					df.setMaximumFractionDigits(25);
					String key = "";
					String value= "";
					if (entry.getKey()==null)key="null";
					else key=entry.getKey().toString();
					if(entry.getKey() instanceof Float) key = df.format((float)entry.getKey());
					
					value=entry.getValue().toString();
					if(entry.getValue() instanceof Float) value = df.format((Float)entry.getValue());
					
					writer.write("<entry value=\""+ key + "\" object=\"" + value + "\"/>");
				}
				writer.write("</map>");	
			}
			// Covers a node only when its container has a non-null id that matches a listed
			// nodeset id, ignoring case; it returns at the first match.
			public boolean ruleApplies(OrgNode node) {
				dirtyBit=true;

				String nodeId = node.getContainer().getId();
				if (nodeId == null) return false;
				for (Nodeset set: nodesets) {
					if (set.getId().equalsIgnoreCase(nodeId)) return true;
				}

				
				return false;
			}
			
		};
		
	}
	/**
	 * Nearest-key lookup for every node, with no nodeset restriction, since ruleApplies is always
	 * true.
	 */
	public static <vType> LocalRule<OrgNode,vType>  createByNumericalMeasureRule(final TreeMap<Float, vType> objectMap, final String measure, final vType failState ){
		return new LocalRule<OrgNode,vType>(){
		public boolean dirtyBit;
		{
		dirtyBit=false;
		}
		public boolean isDirtyBitTriggered() {
			return dirtyBit;
		}

		public void resetDirtyBit() {
			dirtyBit=false;
			
		}
		public vType applyRule(OrgNode node) {
			if(ruleApplies(node)){
				IMeasure m = node.getMeasure(measure);
				if (m==null) return failState;
				Float breakpoint=m.getValue();
				if(breakpoint==null) return failState;
				Float nextFloor=objectMap.ceilingKey(breakpoint);
				if(nextFloor==null) nextFloor=Float.MAX_VALUE;
				Float prevFloor=objectMap.floorKey(breakpoint);
				if(prevFloor==null) prevFloor=-2.1474836E09F;
				Float closestMatch=getClosest(prevFloor, nextFloor, breakpoint);
				vType value =objectMap.get(closestMatch);
				if(value==null) System.out.println(node);
				return value;	
				}
				return null;
			}

			private float getClosest(float prevFloor, float nextFloor,
					float breakpoint) {
				if(nextFloor-breakpoint<breakpoint-prevFloor) return nextFloor;
				return prevFloor;
			}

			public void startElement(Writer writer) throws IOException {
				writer.write("<ruleclass id=\"" + "GenericRuleByNumbericalMeasure" + "\">");
				
			}

			public void endElement(Writer writer) throws IOException {
				writer.write("</ruleclass>");
							
			}
			
			public void writeContents(Writer writer) throws IOException {
				writer.write("<property id=\"" + "measurename" + "\" value=\""+ measure + "\"/>");
				writer.write("<property id=\"" + "failstate" + "\" value=\""+ failState.toString() + "\"/>");
				writer.write("<map id=\"" + "objectmap" + "\" >");
				for(Entry<Float, vType> entry : objectMap.entrySet()){
					DecimalFormat df = new DecimalFormat("#0.00");
					df.setMaximumFractionDigits(25);
					String key = "";
					String value= "";
					if (entry.getKey()==null)key="null";
					else key=entry.getKey().toString();
					if(entry.getKey() instanceof Float) key = df.format((float)entry.getKey());
					
					value=entry.getValue().toString();
					if(entry.getValue() instanceof Float) value = df.format((Float)entry.getValue());
					
					writer.write("<entry value=\""+ key + "\" object=\"" + value + "\"/>");
				}
				writer.write("</map>");	
			}
			public boolean ruleApplies(OrgNode node) {
				dirtyBit=true;
				
				
				return true;
			}
			
		};
		
	}
	/**
	 * Maps a node's string property value to an object by exact, case-sensitive key lookup. Only
	 * nodes whose nodeset id matches one in the list are covered.
	 */
	public static <vType> LocalRule<OrgNode,vType> createByPropertyRule(final Map<String,vType> objectMap, final String property, final List<Nodeset> nodesets){
		return new LocalRule<OrgNode,vType>(){
			public boolean dirtyBit;
			{
			dirtyBit=false;
			}
			public boolean isDirtyBitTriggered() {
				return dirtyBit;
			}

			public void resetDirtyBit() {
				dirtyBit=false;
				
			}
			public vType applyRule(OrgNode object) {
				if(ruleApplies(object)){
					// A missing property uses a null key when the map has one. Otherwise the fixed
					// placeholder text, with its leading space, is used as the key, so a map can
					// give missing values their own entry. TreeMap is excluded from the null-key
					// test, because containsKey(null) on a naturally ordered TreeMap throws a
					// NullPointerException.
					String value=object.getPropertyValue(property);
					if(value==null) {
						if(!(objectMap instanceof TreeMap)&&objectMap.containsKey(null)) return objectMap.get(null);
						else value=" Lacks an Attribute value";
					}
					return objectMap.get(value);	
				}
				return null;
			}

			public boolean ruleApplies(OrgNode object) {
				dirtyBit=true;
				String value=object.getPropertyValue(property);
				
				// Local flag that shadows the dirtyBit field for the nodeset check; the field was
				// set on the line above.
				int dirtyBit=0;
				

				String nodeId = object.getContainer().getId();
				for (Nodeset set: nodesets) {
					if (set.getId().equalsIgnoreCase(nodeId)) dirtyBit=1;
				}

				if (dirtyBit == 0) return false;
				
				// Uses the same null handling as applyRule, so the two agree on which key will be
				// read.
				if(value==null) {
					if(!(objectMap instanceof TreeMap)&&objectMap.containsKey(null)) return true;
					else value=" Lacks an Attribute value";
				}
				
				return objectMap.containsKey(value);
			}
			
			public void startElement(Writer writer) throws IOException {
				writer.write("<ruleclass id=\"" + "GenericRuleByProperty" + "\">");
				
			}

			public void endElement(Writer writer) throws IOException {
				writer.write("</ruleclass>");
							
			}
			
			public void writeContents(Writer writer) throws IOException {
				writer.write("<property id=\"" + "propertyname" + "\" value=\""+ property + "\"/>");
				writer.write("<map id=\"" + "objectmap" + "\" >");
				// Keys and values pass through KMLWriter.xmlText, and each value must be non-null
				// for toString.
				for(Entry<String, vType> entry : objectMap.entrySet())
					writer.write("<entry value=\""+ KMLWriter.xmlText(entry.getKey()) + "\" object=\"" + KMLWriter.xmlText(entry.getValue().toString()) + "\"/>");
				writer.write("</map>");	
			}
		};
	}
	
	/**
	 * Same string lookup and missing-value handling as above, for nodes of any nodeset.
	 */
	public static <vType> LocalRule<OrgNode,vType> createByPropertyRule(final Map<String,vType> objectMap, final String property){
		return new LocalRule<OrgNode,vType>(){
			public boolean dirtyBit;
			{
			dirtyBit=false;
			}
			public boolean isDirtyBitTriggered() {
				return dirtyBit;
			}

			public void resetDirtyBit() {
				dirtyBit=false;
				
			}
			public vType applyRule(OrgNode object) {
				if(ruleApplies(object)){
					String value=object.getPropertyValue(property);
					if(value==null) {
						if(!(objectMap instanceof TreeMap)&&objectMap.containsKey(null)) return objectMap.get(null);
						else value=" Lacks an Attribute value";
					}
					return objectMap.get(value);	
				}
				return null;
			}

			public boolean ruleApplies(OrgNode object) {
				dirtyBit=true;
				String value=object.getPropertyValue(property);
								
				if(value==null) {
					if(!(objectMap instanceof TreeMap)&&objectMap.containsKey(null)) return true;
					else value=" Lacks an Attribute value";
				}
				
				return objectMap.containsKey(value);
			}
			
			public void startElement(Writer writer) throws IOException {
				writer.write("<ruleclass id=\"" + "GenericRuleByProperty" + "\">");
				
			}

			public void endElement(Writer writer) throws IOException {
				writer.write("</ruleclass>");
							
			}
			
			public void writeContents(Writer writer) throws IOException {
				writer.write("<property id=\"" + "propertyname" + "\" value=\""+ property + "\"/>");
				writer.write("<map id=\"" + "objectmap" + "\" >");
				for(Entry<String, vType> entry : objectMap.entrySet())
					writer.write("<entry value=\""+ KMLWriter.xmlText(entry.getKey()) + "\" object=\"" + KMLWriter.xmlText(entry.getValue().toString()) + "\"/>");
				writer.write("</map>");	
			}
		};
	}
	/**
	 * Chooses the entry whose key is nearest the node's property parsed as a float. A missing
	 * property uses the NaN key if one exists. Only nodes in the listed nodesets are covered.
	 */
	public static <vType> LocalRule<OrgNode,vType> createByPropertyNumericalRule(final TreeMap<Float,vType> objectMap, final String property, final List<Nodeset> nodesets){
		return new LocalRule<OrgNode,vType>(){
			public boolean dirtyBit;
			{
			dirtyBit=false;
			}
			public boolean isDirtyBitTriggered() {
				return dirtyBit;
			}

			public void resetDirtyBit() {
				dirtyBit=false;
				
			}
			// A value below the smallest key or above the largest has only one neighbour, and
			// that neighbour is taken. Ties go to the lower key: with keys 0 and 10, a value of 5
			// gives 0.
			private float getClosest(float value){
				// floor holds ceilingKey, the smallest key at or above value, and lower holds
				// floorKey, the largest key at or below it.
				Float floor=objectMap.ceilingKey(value);
				Float lower=objectMap.floorKey(value);
				if(floor==null) return lower;
				if(lower==null) return floor;
				if(floor-value<value-lower) return floor;
				return lower;
			}
			public vType applyRule(OrgNode object) {
				if(ruleApplies(object)){
					String value=object.getPropertyValue(property);
					if(value==null) {
						if(objectMap.containsKey(Float.NaN))
								return objectMap.get(Float.NaN);
						else return null;
					}
					// A non-numeric value gives null. The string is parsed with Float.parseFloat and
					// does not depend on the locale.
					float flovalue;
					try {
						flovalue=Float.parseFloat(value);
					} catch (NumberFormatException e) {
						return null;
					}
					float closest=getClosest(flovalue);
					
					// closest is always one of the map's keys, so boxing it back to a Float reads
					// that entry's value.
					return objectMap.get(closest);	
				}
				return null;
			}

			public boolean ruleApplies(OrgNode object) {
				dirtyBit=true;
				// Shadows the field that was just set. The local boolean collects whether the
				// node's nodeset id matches a listed one, ignoring case.
				boolean dirtyBit = false;
				String nodeId = object.getContainer().getId();
				for (Nodeset set: nodesets) {
					if (set.getId().equalsIgnoreCase(nodeId)) dirtyBit=true;
				}
				
				return dirtyBit;
			}
			
			public void startElement(Writer writer) throws IOException {
				writer.write("<ruleclass id=\"" + "GenericRuleByNumericalProperty" + "\">");
				
			}

			public void endElement(Writer writer) throws IOException {
				writer.write("</ruleclass>");
							
			}
			
			// The map is written under the id propertymap, with each key in its float attribute
			// and each value, which must be non-null, via toString.
			public void writeContents(Writer writer) throws IOException {
				writer.write("<property id=\"" + "propertyname" + "\" value=\""+ property + "\"/>");
				writer.write("<map id=\"" + "propertymap" + "\" >");
				for(Entry<Float, vType> entry : objectMap.entrySet())
					writer.write("<entry float=\""+ entry.getKey() + "\" value=\"" + entry.getValue().toString() + "\"/>");
				writer.write("</map>");	
			}
		};
	}
	
	
	/**
	 * Nearest-key property lookup for every node; ruleApplies is always true, so the nodeset plays
	 * no part.
	 */
	public static <vType> LocalRule<OrgNode,vType> createByPropertyNumericalRule(final TreeMap<Float,vType> objectMap, final String property){
		return new LocalRule<OrgNode,vType>(){
			public boolean dirtyBit;
			{
			dirtyBit=false;
			}
			public boolean isDirtyBitTriggered() {
				return dirtyBit;
			}

			public void resetDirtyBit() {
				dirtyBit=false;
				
			}
			// With keys 0 and 10, a value of 7 has ceiling 10 and floor 0, and since 10-7=3 is
			// less than 7-0=7, key 10 is chosen.
			private float getClosest(float value){
				Float floor=objectMap.ceilingKey(value);
				Float lower=objectMap.floorKey(value);
				if(floor==null) return lower;
				if(lower==null) return floor;
				if(floor-value<value-lower) return floor;
				return lower;
			}
			public vType applyRule(OrgNode object) {
				if(ruleApplies(object)){
					String value=object.getPropertyValue(property);
					if(value==null) {
						if(objectMap.containsKey(Float.NaN))
								return objectMap.get(Float.NaN);
						else return null;
					}
					float flovalue;
					try {
						// Float.parseFloat ignores leading and trailing whitespace and accepts
						// forms such as 1e3, so such text maps to a number rather than to null.
						flovalue=Float.parseFloat(value);
					} catch (NumberFormatException e) {
						return null;
					}
					float closest=getClosest(flovalue);
					
					return objectMap.get(closest);	
				}
				return null;
			}

			public boolean ruleApplies(OrgNode object) {
				dirtyBit=true;
								
				return true;
			}
			
			public void startElement(Writer writer) throws IOException {
				writer.write("<ruleclass id=\"" + "GenericRuleByNumericalProperty" + "\">");
				
			}

			public void endElement(Writer writer) throws IOException {
				writer.write("</ruleclass>");
							
			}
			
			public void writeContents(Writer writer) throws IOException {
				writer.write("<property id=\"" + "propertyname" + "\" value=\""+ property + "\"/>");
				writer.write("<map id=\"" + "propertymap" + "\" >");
				for(Entry<Float, vType> entry : objectMap.entrySet())
					writer.write("<entry float=\""+ entry.getKey() + "\" value=\"" + entry.getValue().toString() + "\"/>");
				writer.write("</map>");	
			}
		};
	}
	
	/**
	 * Covers a node only when the named property equals propertyValue exactly, with case
	 * sensitivity; a missing property never matches. Covered nodes get currentObject.
	 */
	public static <vType> LocalRule<OrgNode,vType> createbyPropertyValueRule(final String propertyValue, final String propertyName, final vType currentObject){
			return new LocalRule<OrgNode,vType>(){
				public boolean dirtyBit;
				{
				dirtyBit=false;
				}
				public boolean isDirtyBitTriggered() {
					return dirtyBit;
				}

				public void resetDirtyBit() {
					dirtyBit=false;
					
				}
				@SuppressWarnings("unchecked")
				public vType applyRule(OrgNode object) {
					if(ruleApplies(object)){
						return currentObject;	
					}
					return null;
				}
				public boolean ruleApplies(OrgNode object) {
					String value;
					dirtyBit=true;
					value=object.getPropertyValue(propertyName);
					
					if(value!=null && value.equals(propertyValue))return true;
					
					return false;
				}
				public void startElement(Writer writer) throws IOException {
					writer.write("<ruleclass id=\"" + "GenericRuleByPropertyValue" + "\">");
					
				}

				public void endElement(Writer writer) throws IOException {
					writer.write("</ruleclass>");
							
				}
				
				// propertyName and propertyValue are written without escaping, and currentObject
				// must be non-null for toString.
				public void writeContents(Writer writer) throws IOException {
					
					writer.write("<property id=\"" + "propertyname" + "\" value=\""+ propertyName + "\"/>");
					writer.write("<property id=\"" + "propertyvalue" + "\" value=\""+ propertyValue + "\"/>");
					writer.write("<property id=\"" + "currentobject" + "\" value=\""+ currentObject.toString() + "\"/>");
				}
				
			};

	}
	

}
