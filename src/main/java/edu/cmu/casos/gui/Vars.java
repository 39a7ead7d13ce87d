package edu.cmu.casos.gui;

import java.awt.Color;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Settings and shared components of the text-tool window, its editors and the script engine,
 * held in static fields. The folders end with a path separator; the starts (MainWindow,
 * ScriptRunner, script Main, the editors' mains) reset them for their home folder.
 */
public class Vars {
	public static String version = "3";
	public static String AM3_HOME = "";
	public static String etc = "etc/";
	public static String icons = "etc/icons/";
	public static String lib = "lib/";
	public static String cwd = System.getProperty("user.dir");
	/** Workspace the tools write their output folders in. */
	public static String workSpace = System.getProperty("user.dir");
	/** Folder under which MainWindow makes a fresh workspace; null keeps workSpace. */
	public static String baseTempDir = System.getProperty("java.io.tmpdir") + java.io.File.separator + "texttool-workspace";
	/** Folder of the text files the window shows and its menus process. */
	public static String inputDir;
	public static String textDirection = "LT";
	public static String heapSize = "-Xmx1024m";
	/** The child process a tool runs in, so that it can be stopped. */
	public static Process process;
	public static Logger logger = Logger.getLogger("edu.cmu.casos.gui");
	public static Color backgroundColor = Color.WHITE;
	public static Color foregroundColor = Color.BLACK;
	public static String defaultFont = "Dialog";
	public static int defaultFontSize = 12;
	/** 0 shows tool tips, any other value hides them. */
	public static int popUpPref = 0;
	public static JFrame parentFrame;
	public static JTextField fileName;
	public static JTextArea textViewer;
	public static JTextArea outputViewer;
	public static AutoMapComboBox passList;
}
