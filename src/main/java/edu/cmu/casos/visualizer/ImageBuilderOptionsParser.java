/*
 * Turns visualizer command-line arguments into an ImageBuilder.ImageParameters object. The class
 * gives the base parser a table of option names with default values. getImageParameters then reads
 * each option back through getOptionValue or getOptionList, converting numeric options with
 * Integer.parseInt and flags with Boolean.valueOf. checkRequiredOptions receives the set of
 * options actually given and accepts it only when both -input and -output appear and the output
 * name ends in ".png".
 */
package edu.cmu.casos.visualizer;

import edu.cmu.casos.util.trace;

import java.util.Set;

/**
 * Extends AbstractOptionsParser to provide parsing for the ora_visualizer's
 * command line options
 */
public class ImageBuilderOptionsParser extends AbstractOptionsParser {
	/**
	 * Help text for users; it describes only a subset of the options defined below, so new options
	 * are not reflected here automatically.
	 */
	static final String USAGE =
			"\n" +
			"Ora Visualization Builder creates a visualization of a dynetml metamatrix file.\n" +
			"\n" +
			"Usage: <javacommand> " +
			"[-h height] " +
			"[-w width] " +
			"[-entitySize <small|medium|large>] \n  " +
			"[-timeDelay millis] " +
			"[-showLabels <true|false>] " +
			"[-background <white|black>]  " +
			"[-hideIsolates <true|false>] " +
			"[-hidePendants <true|false>] " +
			"[-showSelfLoops <true|false>] " +
			"[-xyCoordinatesFile filename]" +

			"-<inputmetamatrix.xml> <outputimagefile.png>\n " +
			" where <javacommand> = java -cp ora.jar " + ImageBuilderMain.class.getName() + "\n" +
			"  -timeDelay(defaults to 200)\n" +
			"  -entitySize(defaults to medium)\n" +
			"  -w and -h are the width and height of the image in pixels (defaults to 200x200) \n" +
			"  -showLabels determines if labels are drawn on nodes (defaults to true) \n" +
			"  -background is the background color (white or black only) \n" +
			"  -xycoordinatesFile is a dynetml file with the x and y locations\n" +
			"  <inputmetamatrix.xml> is a file in dynetml format and \n" +
			"  <outputimagefile.png> is the output filename ending in .png";

	// -------------------------------
	// Option name definitions
	// -------------------------------
	static final String HEIGHT_OPTION = "-h";
	static final String WIDTH_OPTION = "-w";
	static final String ENTITY_SIZE_OPTION = "-entitySize";
	static final String TIME_DELAY_OPTION = "-timeDelay";
	static final String SHOW_LABELS_OPTION = "-showLabels";
	static final String BACKGROUND_COLOR_OPTION = "-background";
	static final String HIDE_ISOLATES_OPTION = "-hideIsolates";
	static final String HIDE_PENDANTS_OPTION = "-hidePendants";
	static final String XY_FILENAME_OPTION = "-xyCoordinatesFile";
	static final String HIDE_RECURSIVE_OPTION = "-hideRecursive";
	static final String ATTRIBUTE_COLOR_OPTION = "-attributeToColorBy";
	static final String ATTRIBUTE_SIZE_OPTION = "-attributeToSizeBy";
	static final String SCALE_LINK_COLOR_OPTION = "-scaleLinkColorToWeight";
	static final String HIDE_ID_OPTION = "-hideID";
	static final String INPUT_OPTION = "-input";
	static final String OUTPUT_OPTION = "-output";
	static final String EGO_NETWORK_OPTION = "-egoNetwork";
	static final String PATHFINDER_OPTION = "-pathFinder";
	static final String SHOW_SELF_LOOPS_OPTION = "-showSelfLoops";
	static final String SHOW_EDGE_WEIGHTS = "-showEdgeWeights";
	private static final String SHOW_ARROWS = "-showArrows";

	/**
	 * Default value for options. Each row is an array of [optionName,
	 * defaultValue].
	 */
	public static final String[][] DEFAULT_OPTION_VALUES =
	{
			{HEIGHT_OPTION, "200"},
			{WIDTH_OPTION, "200"},
			{ENTITY_SIZE_OPTION,"medium"},
			{TIME_DELAY_OPTION,"200"},
			{SHOW_LABELS_OPTION,"true"},
			{BACKGROUND_COLOR_OPTION,"white"},
			{HIDE_ISOLATES_OPTION, "true"},
			{HIDE_PENDANTS_OPTION, "false"},
			{XY_FILENAME_OPTION, null},
			{HIDE_ID_OPTION, null},
			{HIDE_RECURSIVE_OPTION, "false"},
			{ATTRIBUTE_COLOR_OPTION, null},
			{ATTRIBUTE_SIZE_OPTION, null},
			{SCALE_LINK_COLOR_OPTION, "false"},
			{INPUT_OPTION, null},
			{OUTPUT_OPTION, null},
			{EGO_NETWORK_OPTION, null},
			{PATHFINDER_OPTION, null},
			{SHOW_SELF_LOOPS_OPTION, "false"},
			{SHOW_EDGE_WEIGHTS, "false"},
			{SHOW_ARROWS, "true"}
	};

	/**
	 * Overrides the hook that supplies DEFAULT_OPTION_VALUES to the base parser. Rows whose
	 * default is null (input, output, ego network, path finder, hidden IDs, xy file and both
	 * attribute options) carry no fallback value; input and output are instead enforced by
	 * checkRequiredOptions.
	 */
	@Override
	public String[][] getDefaultOptionValues() {
		return DEFAULT_OPTION_VALUES;
	}

	// -------------------------------
	// Constructors
	// -------------------------------
	public ImageBuilderOptionsParser(String options) {
		super(options);
	}

	public ImageBuilderOptionsParser(String[] args) {
		super(args);
	}

	// -------------------------------
	// Public methods
	// -------------------------------

	@Override
	public OptionsParameters getImageParameters() {
		// Each field is filled from its option in turn. The numeric ones go through
		// Integer.parseInt, which throws NumberFormatException for text such as "200px" or for
		// null, so a bad -h, -w or -timeDelay aborts the whole conversion.
		ImageBuilder.ImageParameters imageParameters = new ImageBuilder.ImageParameters();
		imageParameters.outputFilename = getOptionValue(OUTPUT_OPTION);
		imageParameters.inputFilename = getOptionValue(INPUT_OPTION);
		trace.out("input = " + imageParameters.inputFilename);
		imageParameters.height = Integer.parseInt(getOptionValue(HEIGHT_OPTION));
		imageParameters.width = Integer.parseInt(getOptionValue(WIDTH_OPTION));
		imageParameters.entitySize = getOptionValue(ENTITY_SIZE_OPTION);
		imageParameters.timeDelay = Integer.parseInt(getOptionValue(TIME_DELAY_OPTION));
		// Boolean.valueOf yields true only for "true" in any letter case; "yes", "1" or null all
		// become false, so "-showLabels yes" turns labels off.
		imageParameters.showLabels = Boolean.valueOf(getOptionValue(SHOW_LABELS_OPTION));
		imageParameters.backgroundColor = getOptionValue(BACKGROUND_COLOR_OPTION);
		imageParameters.xyFilename = getOptionValue(XY_FILENAME_OPTION);
		imageParameters.hideIsolates = Boolean.valueOf(getOptionValue(HIDE_ISOLATES_OPTION));
		imageParameters.hidePendants = Boolean.valueOf(getOptionValue(HIDE_PENDANTS_OPTION));
		imageParameters.hideRecursive = Boolean.valueOf(getOptionValue(HIDE_RECURSIVE_OPTION));
		imageParameters.attributeToColorBy = getOptionValue(ATTRIBUTE_COLOR_OPTION);
		imageParameters.attributeToSizeBy = getOptionValue(ATTRIBUTE_SIZE_OPTION);
		imageParameters.scaleLinkColorToWeight = Boolean.valueOf(getOptionValue(SCALE_LINK_COLOR_OPTION));
		// Hidden IDs and path finder entries are read as lists through getOptionList, unlike every
		// other option here, which is read as a single value.
		imageParameters.hideIDList = getOptionList(HIDE_ID_OPTION);
		imageParameters.egoNetwork = getOptionValue(EGO_NETWORK_OPTION);
		imageParameters.pathFinderList = getOptionList(PATHFINDER_OPTION);
		imageParameters.showSelfLoops = Boolean.valueOf(getOptionValue(SHOW_SELF_LOOPS_OPTION));
		imageParameters.showEdgeWeights = Boolean.valueOf(getOptionValue(SHOW_EDGE_WEIGHTS));
		imageParameters.showArrows = Boolean.valueOf(getOptionValue(SHOW_ARROWS));
		return imageParameters;
	}



	@Override
	protected boolean checkRequiredOptions(Set options) {
		// Presence of -input and -output is tested before the suffix check, so
		// getOptionValue(OUTPUT_OPTION) is dereferenced only when -output was actually given.
		if (!options.contains(INPUT_OPTION)) {
			trace.out("Missing INPUT_OPTION");
			return false;
		}
		if (!options.contains(OUTPUT_OPTION)) {
			trace.out("Missing OUT_OPTION");
			return false;
		}
		// The suffix test is case-sensitive: "graph.png" passes, while "graph.PNG" or "graph.jpg"
		// rejects the option set without a trace message, unlike the two checks above.
		if (!getOptionValue(OUTPUT_OPTION).endsWith(".png")) {
			return false;
		}
		return true;
	}
}
