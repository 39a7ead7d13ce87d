package edu.cmu.casos.gui;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Handlers of the Tools menu: open the editors and viewers by their mains, on the current texts. */
public class ToolsMenu {
	private static final String E = "edu.cmu.casos.editors.";

	/** Starts the class's main in its own JVM, as the script engine's external run does. */
	static void launch(String clazz, String... args) {
		// Uses the same java executable and class path as this JVM, so the tool sees the same
		// classes; the arguments follow the class name.
		List<String> cmd = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin" + File.separator + "java").getPath(),
				"-cp", System.getProperty("java.class.path"), clazz));
		cmd.addAll(Arrays.asList(args));
		// A false result from the run is reported in the output viewer.
		if (!ProceduresMenu.run(cmd, false)) {
			OutputViewer.badMessage("Unable to open " + clazz);
		}
	}

	private static String[] etc() {
		return new String[] { new File(Vars.etc).getPath(), Vars.workSpace };
	}

	public static void launchConcept() { launch(E + "ConceptTableGUI"); }
	public static void launchDelete() { launch(E + "DeleteTableGUI", etc()); }
	public static void launchThesauri() { launch(E + "GeneralizationViewerGUI", etc()); }
	public static void launchAttributeEditor() { launch(E + "PileSortGUI"); }
	public static void launchGeoGUI() { launch(E + "geoGUI"); }
	public static void launchNetwork() { launch(E + "viewXML"); }
	public static void launchSemanticList() { launch(E + "ConceptTableGUI"); }
	public static void launchScriptRunner() { launch("edu.cmu.casos.script.ScriptRunner"); }
	public static void launchTextHighlighter() { launch(E + "ColorCoder"); }

	/** Opens the tagged text viewer on the file shown in the window. */
	public static void launchTag() {
		File[] files = TextViewer.files();
		// Only the first file of the input folder is passed, or no argument when the folder has no
		// files.
		launch(E + "ColorCoder", files.length > 0 ? new String[] { files[0].getPath() } : new String[0]);
	}
}
