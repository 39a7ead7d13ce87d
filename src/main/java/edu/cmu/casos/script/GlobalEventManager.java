/*
 * Holds the script tool's shared constants and a few static helpers. The constants are XML tag and
 * attribute names, file extensions, date patterns, colours and user-tag regular expressions. The
 * mutable static fields hold references to the running window, config loader and GUI parts. They
 * start null, and exit() calls dispose on scriptRunner, so that field must be set before exit is
 * called. The helpers create per-user and temporary folders, prepare the per-user config, check
 * for a .NET Framework folder and show message dialogs.
 */
package edu.cmu.casos.script;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * This class houses the global variables and functions of the Script.
 */
public class GlobalEventManager {
	
	// XML TAGS AND VALUES
	public static final String TAG_VERSION                                    = new String("Version");
	public static final String TAG_ATTRIBUTE_VERSION                          = new String("versionNumber");
	public static final String BLOCK_VARIABLE                                 = new String("var");
	public static final String BLOCK_VARIABLE_NAME                            = new String("name");
	public static final String BLOCK_VARIABLE_VALUE                           = new String("value");
	/**
	 * Whole function names. The "var" entry comes from BLOCK_VARIABLE, so the two stay equal.
	 * Names starting with run_ vary, so they are listed as a prefix in the next array instead.
	 */
	public static final String [] NON_AUTOMAP_FUNCTIONS                       = {"AutoMap", GlobalEventManager.BLOCK_VARIABLE, "Line_Comment", "Paragraph_Comment", "RunTargetScript", "run", "add", "print"};
	public static final String [] NON_AUTOMAP_FUNCTIONS_PREFIXES	          = {"run_"};	
	/**
	 * The fourth argument is alpha, 80 out of 255, so this grey is drawn partly transparent over
	 * what lies beneath.
	 */
	public static final Color NON_AUTOMAP_FUNCTIONS_COLOR                     = new Color(120,120,120,80);
	/**
	 * Order matters if formats are tried in sequence: the month-first patterns come before the
	 * day-first ones, so an input such as 03/04/10 matches "MM/dd/yy" before "dd/MM/yy". The
	 * dotted patterns follow the same order.
	 */
	public static final String [] dateInputFormats = {"MM/dd/yy", "MM/dd/yyyy", "MM-dd-yy", "MM-dd-yyyy", "MM:dd:yy", "MM:dd:yyyy", "MM.dd.yy", "MM.dd.yyyy", "dd/MM/yy", "dd/MM/yyyy", "dd-MM-yy", "dd-MM-yyyy", "dd:MM:yy", "dd:MM:yyyy", "dd.MM.yy", "dd.MM.yyyy"};
	public static final String [] dateOutputFormat = {"yyyy-MM-dd"};                                                                                                                  
	public static final String SCRIPT_RUNNER_CONFIG_NAME                      = new String("ScriptBuilder.config");
	/**
	 * A fixed Windows path with escaped backslashes. makeTempDirectory creates it, and
	 * tempWorkSpace points at it as soon as the class loads.
	 */
	public static final String TEMP_DIRECTORY                                 = new String("c:\\temp\\am3temp\\NANOTIME");
	public static final String [] SCRIPT_FILE_TYPES                           = {".xml", ".config", ".aos"};
	/**
	 * The default is also one of the SCRIPT_FILE_TYPES entries. Each extension keeps its leading
	 * dot, so it can be appended straight to a base name.
	 */
	public static final String DEFAULT_SCRIPT_FILE_TYPE                       = new String(".aos");
	public static final String ICON                                           = new String("icon");
	public static final String TOOL_TIP                                       = new String("tooltip");
	public static final String ICON_DIRECTORY                                 = new String("");
	public static final String ICON_TYPE                                      = new String(".png");
	// Character that stands in for spaces
	public static final char SPACE_REPLACEMENT                                = '_';
	public static final String FILE                                           = new String("f");
	public static final String DIRECTORY                                      = new String("d");
	public static final String BROWSE_BUTTON_TEXT                             = new String("Browse");
	// FILE ATTRIBUTES
	public static final String INPUT_DIRECTORY_ATTRIBUTE                      = new String("inputDirectory");
	public static final String OUTPUT_DIRECTORY_ATTRIBUTE                     = new String("outputDirectory");
	// DISPLAY GUI OBJECTS
	public static final String LINK_BUTTON_TAB_NAME                           = new String("PreProcessing");
	public static final String LINK_BUTTON_TAB_NAME_GEN                       = new String("Generate");
	/**
	 * Names of the tags whose every field starts hidden behind the link button, on any tab.
	 */
	public static final String [] LINK_BUTTON_EXCEPTION_LIST                  = {};
	public static final int LINK_BUTTON_INDEX                                 = 2;
	public static final int NUMBER_OF_DIRECTORY_ATTRIBUTE_DISPLAY_OBJECTS     = 3;
	// DATE STUFF
	public static final String DATE                                           = new String("date");
	// PANELS
	public static final Color ERROR_HIGHLIGHT_COLOR                           = new Color(140,255,140);
	public static final Color TRANSPARENT_COLOR                               = new Color(255,74,255);
	// GLOBAL UTILITY VALUES
	public static final int ICON_DIM = 24;
	public static final int UNIT_INCREMENT = 10;
	// XML GLOBALS
	public static final String ROOT_NAME                                      = new String("Script");
	public static final String ROOT_CHILD                                     = new String("Utilities");
	public static final String SETTINGS_NODE                                  = new String("Settings");
	public static final String SETTINGS_NODE_CHILD                            = new String("AutoMap");
	// RUN TAG
	public static final String RUN_TAG_NAME                                   = new String("run");
	public static final String RUN_TAG_CMD                                    = new String("path");
	public static final String RUN_TAG_ARG                                    = new String("args");
	public static final String RUN_TAG_ICON									  = new String("icon");
	public static final String RUN_TAG_TOOLTIP								  = new String("tooltip");
	public static final String LINE_COMMENT_NAME							  = new String("Line_Comment");
	public static final String PARAGRAPH_COMMENT_NAME						  = new String("Paragraph_Comment");
	public static final String COMMENT_PARAMETER							  = new String("text");
	// XML CHILDREN that need to be split at the first </ tag
	public static final String[] SPLIT_TAG_BLOCKS 	                          = {GlobalEventManager.SETTINGS_NODE_CHILD};
	// XML ATTRIBUTES FOR THE CHILDREN that need to be split at the first </ tag
	public static final String TEMP_WORKSPACE_ATTRIBUTE                       = new String("tempWorkspace");
	/**
	 * Each row lines up by index with SPLIT_TAG_BLOCKS, so the single row lists the attributes of
	 * the AutoMap block. Adding a block needs a matching row here.
	 */
	public static final String [][] SPLIT_TAG_BLOCKS_ATTRIBUTES               = {   {TEMP_WORKSPACE_ATTRIBUTE}   };
	// BUTTON PANEL TABS
	public static final String PREPROCESSING_TAB_NAME                         = new String("PreProcessing");
	public static final String [] SPECIAL_BUTTON_NAMES                        = {"add"};
	public static final String [] POP_UP_MENU_BUTTON_NAMES                    = {"add"};
	// PARAMETER TAB
	public static final String PARAMETERS_TAB_NAME                            = new String("Parameters");
	public static final int INPUT_DIRECTORY_NODE                              = 9;
	// .NET FRAMEWORK 4.0
	public static final String NET_FRAME_WORK_DIRECTORY_NAME                 = new String("\\Microsoft.NET\\Framework");
	/**
	 * Tested with startsWith against each subfolder name of the Framework folder, so any subfolder
	 * whose name begins with v4 counts as a match.
	 */
	public static final String NET_FRAME_WORK_VERSION                        = new String("v4");
	// AUTOMAP DIRECTORY
	public static final String AUTOMAP_DIRECTORY_NAME                        = new String("automap3");   
	public static final String AUTOMAP_TEMP_ICON_DIRECTORY           		 = GlobalEventManager.AUTOMAP_DIRECTORY_NAME+File.separator+"icons";
	// REGULAR EXPRESSIONS
	public static final String USER_TAG_RUN_UNDERSCORE			              = new String("run_\\S*");
	public static final String [] USER_TAGS                                   = {   GlobalEventManager.USER_TAG_RUN_UNDERSCORE   };  
	public static final String [] USER_ATTRIBUTES                             = {   };
	
	/**
	 * These shared references start null and are filled in by other code. exit() dereferences
	 * scriptRunner directly.
	 */
	public static ScriptRunner scriptRunner                                   = null;
	public static ConfigLoader myConfigLoader                                 = null;
	public static ArrayList<JPanel> buttonPanels                              = null;
	public static JTabbedPane tabbedPane                                      = null;
	public static GlassPane glassPane                                         = null;
	public static MouseInputHandler dragHandler                               = null;
	public static JScrollPane ButtonJScrollPane                               = null;
	/**
	 * Starts true. Only checkNetFrameWorkInstalled sets it false, and only when the Framework
	 * folder exists but has no v4 subfolder. A missing Framework folder leaves it true.
	 */
	public static boolean netFrameWorkInstalled                               = true;
	/**
	 * The file last chosen in a file dialog, and the folder the browse buttons open in.
	 */
	public static File lastUsedFile                                           = null;
	public static File workDir                                                = null;
	/**
	 * Folder of the temporary script files and suggested temporary directories.
	 */
	public static File tempWorkSpace                                          = new File(TEMP_DIRECTORY);
	

	/**
	 * Uses mkdir, which creates one level only, so automap3 must be made before its icons
	 * subfolder and the two blocks must keep this order. mkdir results are ignored, so a failed
	 * creation passes silently, and existing folders are left untouched.
	 */
	public static void makeAutomapDirectory(){
		File automapDirectory = null;
		automapDirectory = new File(System.getProperty("user.home")+File.separator+AUTOMAP_DIRECTORY_NAME);
		if(! automapDirectory.exists()){
			automapDirectory.mkdir();
		}
		automapDirectory = new File(System.getProperty("user.home")+File.separator+AUTOMAP_TEMP_ICON_DIRECTORY);
		if(! automapDirectory.exists()){
			automapDirectory.mkdir();
		}
	}
	
	public static void makeTempDirectory(){
		File tempDirectory = null;
		tempDirectory = new File(TEMP_DIRECTORY);
		if(! tempDirectory.exists()){
			tempDirectory.mkdirs();
		}
	}
	
	/**
	 * The bare file name resolves against the process working directory, not the home folder.
	 * Returns null when no such file is there.
	 */
	public static File getDefaultScriptRunnerConfig(){
		File defaultScriptRunnerConfig = null;
		defaultScriptRunnerConfig = new File (SCRIPT_RUNNER_CONFIG_NAME);
		if(! defaultScriptRunnerConfig.exists()){
			return null;
		}
		return defaultScriptRunnerConfig;
	}
	
	/**
	 * Returns the per-user config path under home/automap3. An existing per-user copy is kept as
	 * it is; otherwise a bundled file in the working directory, if present, is handed to
	 * FileManipulation.copyFile. When neither exists, the returned File names a file that does not
	 * exist, so a caller cannot assume it is there. The target sits inside the folder
	 * makeAutomapDirectory creates.
	 */
	public static File makeScriptRunnerConfig(){
		File scriptRunnerConfig = null;
		File defaultScriptRunnerConfig = null;
		scriptRunnerConfig = new File(System.getProperty("user.home")+File.separator+AUTOMAP_DIRECTORY_NAME+File.separator+SCRIPT_RUNNER_CONFIG_NAME);
		if(! scriptRunnerConfig.exists()){
			defaultScriptRunnerConfig = new File (SCRIPT_RUNNER_CONFIG_NAME);
			if(defaultScriptRunnerConfig.exists()){
				FileManipulation.copyFile(defaultScriptRunnerConfig, scriptRunnerConfig, null);
			}
		}
		return scriptRunnerConfig;
	}
	
	public static void checkNetFrameWorkInstalled(JFrame frame){
		// THE DESIGN SHOULD LOOK LIKE THIS => C:\Windows\Microsoft.NET\Framework\
		File netFrameWorkDirectory = null;
		StringBuilder netFrameWorkDirectoryNameBuilder = null;
		File tempFile = null;
		String tempFileName = null;
		int tempIndex = -1;
		File [] subFiles = null;
		netFrameWorkDirectoryNameBuilder = new StringBuilder("");
		netFrameWorkDirectoryNameBuilder.append(System.getProperty("user.home").charAt(0));
		netFrameWorkDirectoryNameBuilder.append(":\\Windows");
		netFrameWorkDirectoryNameBuilder.append(NET_FRAME_WORK_DIRECTORY_NAME);
		netFrameWorkDirectory = new File(netFrameWorkDirectoryNameBuilder.toString());
		if(! netFrameWorkDirectory.exists()){
			// Display warning message
			JOptionPane.showMessageDialog(frame, "Warning: .NET Framework 4.0 may not be installed. The program may not function correctly.", ".NET Framework", JOptionPane.WARNING_MESSAGE);
			return;
		}
		subFiles = netFrameWorkDirectory.listFiles();
		for(int counter = 0; counter < subFiles.length; counter++){
			tempFile = subFiles[counter];
			if(tempFile.isDirectory()){
				tempFileName = tempFile.getAbsolutePath();
				// Keeps the text after the last backslash, which is the subfolder's own name. For
				// ...\Framework\v4x the tested part is v4x.
				tempIndex = tempFileName.lastIndexOf('\\');
				if(tempFileName.substring(tempIndex+1).startsWith(NET_FRAME_WORK_VERSION) ){
					return;
				}
			}
		}
		netFrameWorkInstalled = false;
		netFrameWorkErrorDialog(frame);
		return;
	}
	
	/**
	 * Blocks until the user dismisses the dialog. A null parent makes JOptionPane use its default
	 * frame.
	 */
	public static void displayError(Component parent, String message){
		JOptionPane.showMessageDialog(parent, message, "Script Runner", JOptionPane.ERROR_MESSAGE);
	}
	
	public static void displayDone(Component parent, String message){
		JOptionPane.showMessageDialog(parent, message, "Script Runner", JOptionPane.INFORMATION_MESSAGE);
	}
	
	// Display error message
	public static void netFrameWorkErrorDialog(JFrame frame){
		JOptionPane.showMessageDialog(frame, "Error: .NET Framework 4.0 is not installed.", ".NET Framework", JOptionPane.ERROR_MESSAGE);
		return;
	}
	
	/**
	 * Builds a new string one char at a time, swapping every oldChar for newChar. For example, ("a
	 * b c", ' ', '_') returns "a_b_c", matching SPACE_REPLACEMENT. An empty string returns an
	 * empty string, and a null string throws NullPointerException at length().
	 */
	public static String copyStringReplace(String string, char oldChar, char newChar){
		char tempChar = '\0';
		StringBuilder stringBuilder = null;
		stringBuilder = new StringBuilder("");
		for(int counter = 0; counter < string.length(); counter++){
			tempChar = string.charAt(counter);
			if(tempChar == oldChar){
				stringBuilder.append(newChar);
			}else{
				stringBuilder.append(tempChar);
			}
		}
		return stringBuilder.toString();
	}
	
	/**
	 * Disposes the script window first, then ends the JVM with the given status. If scriptRunner
	 * is still null, dispose throws and System.exit is never reached.
	 */
	public static void exit(int error){
		scriptRunner.dispose();
		System.exit(error);
	}
}
