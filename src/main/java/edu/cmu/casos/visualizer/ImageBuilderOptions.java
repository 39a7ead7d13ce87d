/*
 * Parses an image-builder command line into option values and builds ImageParameters from them.
 * Every token that starts with a dash is taken as an option name, and the token after it as that
 * option's value. The static validOptionMap holds the accepted names with their defaults. Callers
 * construct the object, check areValid, then call getImageParameters, which uses the default for
 * any option that was not given.
 */
package edu.cmu.casos.visualizer;

import edu.cmu.casos.util.MapListList;
import edu.cmu.casos.util.trace;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Process the command line arguments
 */
public class ImageBuilderOptions {
	/**
	 * Fixed-size list view of the argument array, scanned by findOptions.
	 */
	private List argvList;
	/**
	 * Values are read back as lists: getOptionValue uses the first element and getOptionList
	 * returns the whole list.
	 */
	private Map optionMap = new MapListList(); // map option -> option values

	static final String USAGE =
		"\nOra Visualization Builder creates a visualization of a dynetml metamatrix file.\n" +
			"\n" +
			"Usage: <javacommand> [-h height] [-w width] [-entitySize <small|medium|large>] \n"  +
			"  [-timeDelay millis] [-showLabels <true|false>] [-background <white|black>]  [-hideIsolates <true|false>] [-xyCoordinatesFile filename]"
			+"-<inputmetamatrix.xml> <outputimagefile.png>\n" +
			"  where <javacommand> = java -cp ora.jar " + ImageBuilderMain.class.getName() + "\n" +
			"  -timeDelay(defaults to 200)\n"+
			"  -entitySize(defaults to medium)\n" +
			"  -w and -h are the width and height of the image in pixels (defaults to 200x200) \n"+
			"  -showLabels determines if labels are drawn on nodes (defaults to true) \n"+
			"  -background is the background color (white or black only) \n"+
			"  -xycoordinatesFile is a dynetml file with the x and y locations\n"+
			"  <inputmetamatrix.xml> is a file in dynetml format and \n"  +
			"  <outputimagefile.png> is the output filename ending in .png";


	/** Defined options */
	static final String HEIGHT_OPTION = "-h";
	static final String WIDTH_OPTION = "-w";
	static final String ENTITY_SIZE_OPTION = "-entitySize";
	static final String TIME_DELAY_OPTION = "-timeDelay";
	static final String SHOW_LABELS_OPTION = "-showLabels";
	static final String BACKGROUND_COLOR_OPTION = "-background";
	static final String HIDE_ISOLATES_OPTION = "-hideIsolates";
	static final String XY_FILENAME_OPTION = "-xyCoordinatesFile";
	static final String HIDE_RECURSIVE_OPTION = "-hideRecursive";
	static final String HIDE_ID_OPTION = "-hideID";
	static final String INPUT_OPTION = "-input"; // input metamatrix filename
	static final String OUTPUT_OPTION = "-output"; // output image filename
	static final String EGO_NETWORK_OPTION = "-egoNetwork";
	static final String PATHFINDER_OPTION = "-pathFinder";

	/** Map of valid options and their default values */
	public static final String[][] DEFAULT_OPTION_VALUES = {
		{HEIGHT_OPTION, "200"},
		{WIDTH_OPTION, "200"},
		{ENTITY_SIZE_OPTION, "medium"},
		{TIME_DELAY_OPTION, "200"},
		{SHOW_LABELS_OPTION, "true"},
		{BACKGROUND_COLOR_OPTION, "white"}, // white or black
		{HIDE_ISOLATES_OPTION, "true"}, // true or false
		{XY_FILENAME_OPTION, null},
		{HIDE_ID_OPTION, null},
		{HIDE_RECURSIVE_OPTION, "false"},
		{INPUT_OPTION, null},     // required
		{OUTPUT_OPTION, null},     // required
		{EGO_NETWORK_OPTION, null},
		{PATHFINDER_OPTION, null}, // multiple options for multiple entities
	};

	/**
	 * Shared by all instances and refilled by every constructor; a key here makes an option legal
	 * even when its default is null.
	 */
	private static final Map validOptionMap = new HashMap();

	/**
	 * Defaults are loaded before parsing so that checkOptions and getDefaultValue see the full set
	 * of option names.
	 */
	public ImageBuilderOptions(String[] argvArray) {
		this.argvList = Arrays.asList(argvArray);
		// initialize defaults
		updateDefaultOptionMap();
		processArgs();
	}

	private void updateDefaultOptionMap() {
		for (int i = 0; i < DEFAULT_OPTION_VALUES.length; i++) {
			validOptionMap.put(DEFAULT_OPTION_VALUES[i][0], DEFAULT_OPTION_VALUES[i][1]);
		}
	}

	// for testing
	public ImageBuilderOptions(String argvString) {
		// Splits on single spaces, so two spaces in a row give an empty token that can become an
		// option's value.
		this(argvString.split(" "));
	}

	private void processArgs() {
		findOptions();
	}

	/**
	 * Value tokens are scanned too, so '-h -w 300' makes '-w' the value of -h and '300' the value
	 * of -w.
	 */
	private void findOptions() {
		for (int i = 0; i < argvList.size(); i++) {
			if (((String) argvList.get(i)).startsWith("-")) {
				addOption(i);
			}
		}
	}

	/**
	 * When the option is the last token there is no value; the exception from the list is caught
	 * and the option is not recorded.
	 */
	private void addOption(int i) {
		try {
			Object option = argvList.get(i);
			Object value = argvList.get(i + 1);
			trace.out("key = " + option + " value = " + value);
			optionMap.put(option, value);
		} catch (ArrayIndexOutOfBoundsException e) {
		}
	}

	/**
	 * Counts distinct option names, not tokens.
	 */
	public int getOptionCount() {
		return optionMap.size();
	}

	/**
	 * The output name must end in lowercase .png, so out.PNG is rejected even when every other
	 * option is valid.
	 */
	public boolean areValid() {
		if (!checkOptions()) { // valid number of args and options
			return false;
		}
		String outputFilename = getOptionValue(OUTPUT_OPTION);
		if (!outputFilename.endsWith(".png")) {
			return false;
		}
		return true;
	}

	/**
	 * Both -input and -output must be present; after that, any option name missing from
	 * validOptionMap fails the whole check.
	 */
	private boolean checkOptions() {
		/* checks for existence of required options and validity of the specfied options */
		Set options = optionMap.keySet();
		if (!options.contains(INPUT_OPTION)) {
			trace.out("Missing INPUT_OPTION");
			return false;
		}
		if (!options.contains(OUTPUT_OPTION)) {
			trace.out("Missing OUT_OPTION");
			return false;
		}
		Iterator iter = options.iterator();
		while (iter.hasNext()) {
			String option = (String) iter.next();
			if (!validOptionMap.containsKey(option)) {
				return false;
			}
		}
		return true;
	}

	public List getArgvList() {
		return argvList;
	}

	// default values are provided by validOptionMap
	private String getOptionValue(Object option) {
		// A missing option falls back to its default, which is null for options such as
		// -xyCoordinatesFile and -egoNetwork.
		List valueList = (List) optionMap.get(option);
		if (valueList == null) {
			return getDefaultValue(option);
		} else {
			return (String) valueList.get(0); // take the first one
		}
	}

	/**
	 * There is no default here, so an option that was never given yields null.
	 */
	private List getOptionList(Object option) {
		return (List) optionMap.get(option);
	}

	private String getDefaultValue(Object option) {
		return (String) validOptionMap.get(option);
	}

	// main utility: get the options using accessors defined above.
	public ImageParameters getImageParameters() {
		// Numeric options go through Integer.parseInt, so a non-numeric -h, -w or -timeDelay
		// throws NumberFormatException. Boolean options use Boolean.valueOf, so anything other
		// than a case-insensitive true becomes false.
		ImageParameters params = new ImageParameters();
		params.outputFilename = getOptionValue(OUTPUT_OPTION);
		params.inputFilename = getOptionValue(INPUT_OPTION);
		trace.out("input = " + params.inputFilename);
		params.height = Integer.parseInt(getOptionValue(HEIGHT_OPTION));
		params.width = Integer.parseInt(getOptionValue(WIDTH_OPTION));
		params.entitySize = getOptionValue(ENTITY_SIZE_OPTION);
		params.timeDelay = Integer.parseInt(getOptionValue(TIME_DELAY_OPTION));
		params.showLabels = Boolean.valueOf(getOptionValue(SHOW_LABELS_OPTION));
		params.backgroundColor = getOptionValue(BACKGROUND_COLOR_OPTION);
		params.xyFilename = getOptionValue(XY_FILENAME_OPTION);
		params.hideIsolates = Boolean.valueOf(getOptionValue(HIDE_ISOLATES_OPTION));
		params.hideRecursive = Boolean.valueOf(getOptionValue(HIDE_RECURSIVE_OPTION));
		params.hideIDList = getOptionList(HIDE_ID_OPTION);
		params.egoNetwork = getOptionValue(EGO_NETWORK_OPTION);
		params.pathFinderList= getOptionList(PATHFINDER_OPTION);
		return params;
	}

	/**
	 * Separate from ImageBuilder.ImageParameters. Only hideIsolates has an initializer, and
	 * getImageParameters never sets labelFontSize, so it stays 0.
	 */
	public static class ImageParameters {
		public int width;
		public int height;
		public String backgroundColor;
		public boolean showLabels;
		int labelFontSize;
		public String entitySize;
		public String outputFilename;
		public String inputFilename;
		public String xyFilename;
		public int timeDelay;
		public boolean hideIsolates = true;

		public boolean hideRecursive;
		public List hideIDList;
		public List pathFinderList;
		public String egoNetwork;
	}

}
