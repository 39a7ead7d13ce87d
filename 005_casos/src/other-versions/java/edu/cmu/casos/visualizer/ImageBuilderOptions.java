/*
 * Parses command-line style arguments for the image builder into an ImageParameters object. The
 * arguments are scanned for tokens starting with "-", and each one is stored with the token that
 * follows it. A table of default values doubles as the list of allowed options. areValid must be
 * checked before getImageParameters: it checks that -input and -output are present, that every
 * given option is known, and that the output ends in ".png". Missing options fall back to the
 * defaults.
 */
package edu.cmu.casos.visualizer;

import edu.cmu.casos.Utils.ListMap;
import edu.cmu.casos.Utils.trace;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImageBuilderOptions {

	private List argvList;
	/**
	 * Values are read back as Lists and their first element is used, so one key may carry several
	 * values in ListMap.
	 */
	private Map optionMap = new ListMap();

	final static String USAGE = "\nOra Visualization Builder creates a visualization of a dynetml metamatrix file.\n\n" +
			"Usage: <javacommand> [-h height] [-w width] [-entitySize <small|medium|large>] \n" +
			"  [-timeDelay millis] [-showLabels <true|false>] [-background <white|black>]  " +
			"[-hideIsolates <true|false>] [-xyCoordinatesFile filename]" +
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
	final static String XY_FILENAME_OPTION = "-xyCoordinatesFile";
	final static String HIDE_RECURSIVE_OPTION = "-hideRecursive";
	final static String HIDE_ID_OPTION = "-hideID";
	final static String INPUT_OPTION = "-input";
	final static String OUTPUT_OPTION = "-output";
	final static String EGO_NETWORK_OPTION = "-egoNetwork";
	final static String PATHFINDER_OPTION = "-pathFinder";

	/**
	 * Each row pairs an option with its default text; null means the option has no default and is
	 * read as null when absent.
	 */
	public static final String[][] DEFAULT_OPTION_VALUES = new String[][] {
			{HEIGHT_OPTION, "200"},
			{WIDTH_OPTION, "200"},
			{ENTITY_SIZE_OPTION, "medium"},
			{TIME_DELAY_OPTION, "200"},
			{SHOW_LABELS_OPTION, "true"},
			{BACKGROUND_COLOR_OPTION, "white"},
			{HIDE_ISOLATES_OPTION, "true"},
			{XY_FILENAME_OPTION, null},
			{HIDE_ID_OPTION, null},
			{HIDE_RECURSIVE_OPTION, "false"},
			{INPUT_OPTION, null},
			{OUTPUT_OPTION, null},
			{EGO_NETWORK_OPTION, null},
			{PATHFINDER_OPTION, null}			
	};

	/**
	 * Static and shared by all instances; every constructor reloads it from DEFAULT_OPTION_VALUES,
	 * so it holds the same entries every time.
	 */
	private static final Map validOptionMap = new HashMap();

	public ImageBuilderOptions(String[] argv) {
		this.argvList = Arrays.asList(argv);
		updateDefaultOptionMap();
		processArgs();
	}
	private void updateDefaultOptionMap() {
		for (int i = 0;i < DEFAULT_OPTION_VALUES.length ;i++) {
			validOptionMap.put(DEFAULT_OPTION_VALUES[i][0], DEFAULT_OPTION_VALUES[i][1]) ;
		}
	}

	public ImageBuilderOptions(String buildString) {
		// Splits on single spaces only, so two spaces in a row produce an empty token; that token
		// is ignored as a key but can be taken as a value.
		this(buildString.split(" "));
	}

	private void processArgs() {
		findOptions();
	}

	private void findOptions() {
		for (int i = 0; i < this.argvList.size(); i++) {
			String key = (String)argvList.get(i);
			// Any token starting with "-" counts as a key and takes the next token as its value,
			// even if that token also starts with "-"; "-h -w 300" stores "-h" with "-w".
			if (key.startsWith("-")) {
				addOption(i);
			}
		}
	}

	private void addOption(int i) {
		try {
			String key = (String)argvList.get(i);
			// On the last token this index runs past the end; Arrays.asList lists throw
			// ArrayIndexOutOfBoundsException here, which the catch below relies on.
			String value = (String)argvList.get(i+1);
			trace.out("key = " + key + " value = " + value);
			optionMap.put(key, value);
		}
		catch (ArrayIndexOutOfBoundsException exception) {
			//options with no values would throw.  Effectively, this will just not add the option to the map.
			//and it should be the last one checked
		}
	}

	public int getOptionCount() {
		return this.optionMap.size();
	}

	public boolean areValid() {
		if(!checkOptions()){
			return false;
		}
		// checkOptions has already proven that -output is present, so this call cannot fall back
		// to its null default; the test is case-sensitive, so ".PNG" fails.
		if (!getOptionValue(OUTPUT_OPTION).endsWith(".png")) {
			return false;
		}
		return true;
	}

	/**
	 * Check that -input and -output options are present. Only options listed in the validOptionMap are considered valid.
	 *
	 * @return true if options are valid, false otherwise.
	 */
	private boolean checkOptions() {
		// The checks use only the keys parsed from argv; default-only options never appear here.
		Set keySet = this.optionMap.keySet();
		if (!keySet.contains(INPUT_OPTION)) {
			trace.out("Missing INPUT_OPTION");
			return false;
		}
		if (!keySet.contains(OUTPUT_OPTION)) {
			trace.out("Missing OUT_OPTION");
			return false;
		}
		for(Object key : keySet){
			if(!validOptionMap.containsKey(key)){
				return false;
			}
		}
		return true;
	}


	public List getArgvList() {
		return this.argvList;
	}

	private String getOptionValue(String optionKey) {
		List value = (List)optionMap.get(optionKey);
		// An option given on the command line wins; otherwise the default string from
		// validOptionMap is used, which may be null.
		if (value == null) {
			return getDefaultValue(optionKey);
		}
		return (String)value.get(0);
	}

	/**
	 * No default applies here: an absent option gives null rather than an empty list.
	 */
	private List getOptionList(String optionKey) {
		return (List)optionMap.get(optionKey);
	}


	private String getDefaultValue(String optionKey) {
		return (String)validOptionMap.get(optionKey);
	}

	public ImageParameters getImageParameters() {
		ImageBuilderOptions.ImageParameters parms = new ImageBuilderOptions.ImageParameters();
		parms.outputFilename = getOptionValue(OUTPUT_OPTION);
		parms.inputFilename = getOptionValue(INPUT_OPTION);
		trace.out("input = " + parms.inputFilename);
		// parseInt throws NumberFormatException for a non-numeric -h or -w, for example "-h 20px".
		parms.height = Integer.parseInt(getOptionValue(HEIGHT_OPTION));
		parms.width = Integer.parseInt(getOptionValue(WIDTH_OPTION));
		parms.entitySize = getOptionValue(ENTITY_SIZE_OPTION);
		parms.timeDelay = Integer.parseInt(getOptionValue(TIME_DELAY_OPTION));
		// Boolean.valueOf yields true only for "true" in any letter case; "yes" or "1" give false.
		parms.showLabels = Boolean.valueOf(getOptionValue(SHOW_LABELS_OPTION)).booleanValue();
		parms.backgroundColor = getOptionValue(BACKGROUND_COLOR_OPTION);
		parms.xyFilename = getOptionValue(XY_FILENAME_OPTION);
		parms.hideIsolates = Boolean.valueOf(getOptionValue(HIDE_ISOLATES_OPTION));
		parms.hideRecursive = Boolean.valueOf(getOptionValue(HIDE_RECURSIVE_OPTION));
		parms.hideIDList = getOptionList(HIDE_ID_OPTION);
		parms.egoNetwork = getOptionValue(EGO_NETWORK_OPTION);
		parms.pathFinderList = getOptionList(PATHFINDER_OPTION);
		return parms;
	}

	/**
	 * A plain holder, separate from ImageBuilder.ImageParameters; it has no defaults apart from
	 * hideIsolates.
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
		public int timeDelay;  //msec
		public boolean hideIsolates = true;
		public boolean hideRecursive;
		public List hideIDList;
		public List pathFinderList;
		public String egoNetwork;
	}
}
