/*
 * Subclass of AbstractOptionsParser that supplies the image builder's option names, its table of
 * defaults and its rule for required options. getImageParameters reads each option through the
 * inherited lookups and fills an ImageBuilder.ImageParameters, converting numbers and flags from
 * text. checkRequiredOptions requires -input and -output and rejects output names not ending in
 * ".png".
 */
package edu.cmu.casos.visualizer;

import edu.cmu.casos.Utils.trace;

import java.util.Set;

public class ImageBuilderOptionsParser extends AbstractOptionsParser {
	final static String USAGE = "\nOra Visualization Builder creates a visualization of a dynetml metamatrix file.\n\n" +
	"Usage: <javacommand> [-h height] [-w width] [-entitySize <small|medium|large>] \n" +
	"  [-timeDelay millis] [-showLabels <true|false>] [-background <white|black>]  " +
	"[-hideIsolates <true|false>] [-hidePendants <true|false>] [-showSelfLoops <true|false>] [-xyCoordinatesFile filename]" +
	"-<inputmetamatrix.xml> <outputimagefile.png>\n  where <javacommand> = java -cp ora.jar " + ImageBuilderMain.class.getName() + "\n" +
	"  -timeDelay(defaults to 200)\n" +
	"  -entitySize(defaults to medium)\n" +
	"  -w and -h are the width and height of the image in pixels (defaults to 200x200) \n" +
	"  -showLabels determines if labels are drawn on nodes (defaults to true) \n" +
	"  -background is the background color (white or black only) \n" +
	"  -xycoordinatesFile is a dynetml file with the x and y locations\n" +
	"  <inputmetamatrix.xml> is a file in dynetml format and \n" +
	"  <outputimagefile.png> is the output filename ending in .png"
	;
	
	final static String HEIGHT_OPTION = "-h";
	final static String WIDTH_OPTION = "-w";
	final static String ENTITY_SIZE_OPTION = "-entitySize";
	final static String TIME_DELAY_OPTION = "-timeDelay";
	final static String SHOW_LABELS_OPTION = "-showLabels";
	final static String BACKGROUND_COLOR_OPTION = "-background";
	final static String HIDE_ISOLATES_OPTION = "-hideIsolates";
	final static String HIDE_PENDANTS_OPTION = "-hidePendants";
	final static String XY_FILENAME_OPTION = "-xyCoordinatesFile";
	final static String HIDE_RECURSIVE_OPTION = "-hideRecursive";
	final static String ATTRIBUTE_COLOR_OPTION = "-attributeToColorBy";
	final static String ATTRIBUTE_SIZE_OPTION = "-attributeToSizeBy";
	final static String SCALE_LINK_COLOR_OPTION = "-scaleLinkColorToWeight";
	final static String HIDE_ID_OPTION = "-hideID";
	final static String INPUT_OPTION = "-input";
	final static String OUTPUT_OPTION = "-output";
	final static String EGO_NETWORK_OPTION = "-egoNetwork";
	final static String PATHFINDER_OPTION = "-pathFinder";
	final static String SHOW_SELF_LOOPS_OPTION = "-showSelfLoops";
	final static String SHOW_EDGE_WEIGHTS = "-showEdgeWeights";
	private static final String SHOW_ARROWS = "-showArrows";
	
	
	/**
	 * Each row pairs an option with its default text, and null means no default. The attribute and
	 * link-colour options are declared above but have no row here.
	 */
	public static final String[][] DEFAULT_OPTION_VALUES = new String[][] {
	{HEIGHT_OPTION, "200"},
	{WIDTH_OPTION, "200"},
	{ENTITY_SIZE_OPTION, "medium"},
	{TIME_DELAY_OPTION, "200"},
	{SHOW_LABELS_OPTION, "true"},
	{BACKGROUND_COLOR_OPTION, "white"},
	{HIDE_ISOLATES_OPTION, "true"},
	{HIDE_PENDANTS_OPTION, "false"},
	{XY_FILENAME_OPTION, null},
	{HIDE_ID_OPTION, null},
	{HIDE_RECURSIVE_OPTION, "false"},
	{INPUT_OPTION, null},
	{OUTPUT_OPTION, null},
	{EGO_NETWORK_OPTION, null},
	{PATHFINDER_OPTION, null},
	{SHOW_SELF_LOOPS_OPTION, "false"},
	{SHOW_EDGE_WEIGHTS, "false"},
	{SHOW_ARROWS, "true"}

	};

	public ImageBuilderOptionsParser(String buildString) {
		super(buildString);
	}

	public ImageBuilderOptionsParser(String[] argv) {
		super(argv);

	}


	@Override
	public String[][] getDefaultOptionValues() {
		return DEFAULT_OPTION_VALUES;
	}

	public OptionsParameters getImageParameters() {
		ImageBuilder.ImageParameters parms = new ImageBuilder.ImageParameters();
		parms.outputFilename = getOptionValue(OUTPUT_OPTION);
		parms.inputFilename = getOptionValue(INPUT_OPTION);
		trace.out("input = " + parms.inputFilename);
		// parseInt throws NumberFormatException for non-numeric size or delay values; in
		// ImageBuilderMain.doMain that becomes a printed trace and exit code 1.
		parms.height = Integer.parseInt(getOptionValue(HEIGHT_OPTION));
		parms.width = Integer.parseInt(getOptionValue(WIDTH_OPTION));
		parms.entitySize = getOptionValue(ENTITY_SIZE_OPTION);
		parms.timeDelay = Integer.parseInt(getOptionValue(TIME_DELAY_OPTION));
		parms.showLabels = Boolean.valueOf(getOptionValue(SHOW_LABELS_OPTION)).booleanValue();
		parms.backgroundColor = getOptionValue(BACKGROUND_COLOR_OPTION);
		parms.xyFilename = getOptionValue(XY_FILENAME_OPTION);
		// Boolean.valueOf gives true only for "true" in any letter case; null or any other text
		// gives false.
		parms.hideIsolates = Boolean.valueOf(getOptionValue(HIDE_ISOLATES_OPTION));
		parms.hidePendants = Boolean.valueOf(getOptionValue(HIDE_PENDANTS_OPTION));
		parms.hideRecursive = Boolean.valueOf(getOptionValue(HIDE_RECURSIVE_OPTION));
		// These two stay as raw strings; no check here that the named attribute exists.
		parms.attributeToColorBy = getOptionValue(ATTRIBUTE_COLOR_OPTION);
		parms.attributeToSizeBy = getOptionValue(ATTRIBUTE_SIZE_OPTION);
		parms.scaleLinkColorToWeight = Boolean.valueOf(getOptionValue(SCALE_LINK_COLOR_OPTION));
		// List-valued options are taken whole; pathFinderList is later required by
		// ImageBuilder.showPathFinder to hold exactly two "node,nodeset" entries.
		parms.hideIDList = getOptionList(HIDE_ID_OPTION);
		parms.egoNetwork = getOptionValue(EGO_NETWORK_OPTION);
		parms.pathFinderList = getOptionList(PATHFINDER_OPTION);
		// Unlike the ImageBuilder.ImageParameters field defaults, this table defaults
		// showEdgeWeights to "false" and showArrows to "true".
		parms.showSelfLoops = Boolean.valueOf(getOptionValue(SHOW_SELF_LOOPS_OPTION));
		parms.showEdgeWeights = Boolean.valueOf(getOptionValue(SHOW_EDGE_WEIGHTS));
		parms.showArrows = Boolean.valueOf(getOptionValue(SHOW_ARROWS));
		
		return parms;
	}

	@Override
	protected boolean checkRequiredOptions(Set keySet) {
		if (!keySet.contains(INPUT_OPTION)) {
			trace.out("Missing INPUT_OPTION");
			return false;
		}
		if (!keySet.contains(OUTPUT_OPTION)) {
			trace.out("Missing OUT_OPTION");
			return false;
		}
		// The suffix test is case-sensitive: "net.png" passes, while "net.PNG" and "net.jpg" are
		// rejected.
		if (!getOptionValue(OUTPUT_OPTION).endsWith(".png")) {
			return false;
		}
		return true;
	}

}
