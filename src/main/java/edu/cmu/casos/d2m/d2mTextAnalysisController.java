/*
 * Sets up the text-analysis tools' global paths in Vars, then loads the newest meta-network that
 * was saved for a text file. It then opens the thesaurus editor, a window with the tagged text and
 * the visualizer. The static textFile and workspace must be set before processText runs. If the
 * load fails, the error is printed and the visualizer gets a null meta-network.
 */
package edu.cmu.casos.d2m;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.editors.ColorGUI;
import edu.cmu.casos.editors.ColorSort;
import edu.cmu.casos.editors.ColorThesWords;
import edu.cmu.casos.editors.GeneralizationViewerGUI;
import edu.cmu.casos.gui.Vars;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.t2n.TextToNetworkWizardORA;
import edu.cmu.casos.visualizer.VisualizerFactory;

import java.awt.EventQueue;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Scanner;

import javax.swing.JFrame;
import javax.swing.UIManager;

/**
 * Controller for text analysis. Loads the most recent meta-network from the workspace
 * and opens the thesaurus editor, the tagged text window and the visualizer.
 */
public class d2mTextAnalysisController {
	/**
	 * Set by processText, and stays null if the load fails. launchVisualizer reads it.
	 */
	MetaMatrix metaMatrix;
	String tempDir;
	public static String textFile = null;
	public static String workspace = null;

	private OraController oraController;

	public d2mTextAnalysisController(OraController oraController) {
		this.oraController = oraController;
	}

	/**
	 * Processes text file
	 */
	public void processText() {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			System.out.println("Couldn't change look and feel.");
		}
		
		//Create the environment variables for ColorGui and ThesEd
		
		//Steps to locating the AUTOMAP_HOME directory 
		
		String cur = System.getenv("AUTOMAP_HOME");
		// If AUTOMAP_HOME is unset, the working directory is used in its place.
		if (cur == null)
			cur = System.getProperty("user.dir"); 
		
		Vars.AM3_HOME = cur + File.separator;
		
		Vars.etc = Vars.AM3_HOME + "include" + File.separator+ "AM3Files" + File.separator + "etc" + File.separator;
		Vars.icons = Vars.etc + "icons" + File.separator;
		
		Vars.workSpace = System.getProperty("user.dir");
		String lib = "." + File.separator + "lib" + File.separator;
		// Holds two jar paths joined by the platform path separator, forming a classpath.
		Vars.lib = lib + "opencsv-2.2.jar" + File.pathSeparator + lib + "am3gui.jar";
		
		//Make an empty frame to set as message parent
		JFrame frame = new JFrame();
		frame.setSize(800, 800);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setLocation(440, 125);
		frame.setVisible(false);
		TextToNetworkWizardORA wizard = new TextToNetworkWizardORA(frame);
		
		MetaMatrixFactory mmi = new MetaMatrixFactory();
		metaMatrix = null;
		try {
			// Any failure in this block, including a null textFile or workspace, is only printed,
			// and metaMatrix stays null.
			String fileName = new File(textFile).getName();
			File workspaceFile = new File(workspace);
			String[] children = workspaceFile.list();
			// Used when no folder has a number above 1.
			String biggestName = "MetaNetwork1";
			int biggestNum = 1;
			// Pick the MetaNetwork folder with the highest number
			for (String directory: children) {
				File folder = new File(workspaceFile, directory);
				if (folder.isDirectory() && directory.contains("MetaNetwork")) {
					// The number starts after the 11-character "MetaNetwork" prefix, so
					// "MetaNetwork3" gives 3. Any other suffix makes parseInt throw, which
					// abandons the load.
					int meta = Integer.parseInt(directory.substring(11));
					if (meta > biggestNum) {
						biggestNum = meta;
						biggestName = directory;
					}
				}
			}
			
			// Reads <workspace>/<newest folder>/<text file name without extension>.xml, so the
			// text file name must contain a dot.
			metaMatrix = MetaMatrixFactory.readFile(workspace + File.separator + biggestName+ File.separator + fileName.substring(0, fileName.lastIndexOf(".")) + ".xml");
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// launchThesEditor overwrites the Vars paths set above, so those paths apply to the
		// windows opened after it.
		launchThesEditor(workspace+ File.separator + "project.csv"); //Thesaurus Editor
		launchTaggedText(workspace + File.separator + "project.csv"); //Color GUI
		launchVisualizer();


	}

	/**
	 * Launches the tagged text window (ColorGUI)
	 * @param path
	 */
	private void launchTaggedText(final String path) {
		try {
			if (textFile != null) {
				final FileReader fr = new FileReader(textFile);
				Scanner scan = new Scanner(fr);
				// The "\Z" delimiter, meaning end of input, makes next() return the whole file. An
				// empty file makes it throw, and the error is caught below.
				String text = scan.useDelimiter("\\Z").next();

				final ColorSort sort = new ColorSort(text, false);

				final ColorThesWords ctw = new ColorThesWords(path, null);

				// The text is parsed on the calling thread, and only the window is built on the
				// Swing event thread.
				java.awt.EventQueue.invokeLater(new Runnable() {
					public void run() {
						new ColorGUI(sort.getText(), sort.getSpeech(), sort.getColorMap(), ctw).setVisible(true);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Exception: " + e.toString());
		}
	}

	/**
	 * Launches the thesaurus editor (ThesEd)
	 * @param path
	 */
	private void launchThesEditor(final String path) {
		String cur = System.getProperty("user.dir");
		
		Vars.AM3_HOME = cur + File.separator;
		
		// Points etc directly under the working directory, not under include/AM3Files as
		// processText did.
		Vars.etc = Vars.AM3_HOME + File.separator +"etc" + File.separator;
		Vars.icons = Vars.etc + "icons" + File.separator;
		Vars.lib = "lib" + File.separator;
		
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception ex) {
			System.out.println("Cannot change look and feel");
		}
		
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				new GeneralizationViewerGUI().setVisible(true);
			}
		});
	}
	
	/**
	 * Launches the visualizer
	 */
	public void launchVisualizer() {
		VisualizerFactory.createVisualizer(metaMatrix, null, oraController.getOraGuiController(), true, true);
	}
	
	/**
	 * Creates a temporary directory
	 * @return the new directory
	 * @throws IOException
	 */
	public File createTempDirectory() throws IOException{
		final File temp;

		// The file is created only to reserve a unique name. It is deleted next and a directory is
		// made at the same path, and either step failing throws.
		temp = File.createTempFile("temp", Long.toString(System.nanoTime()));

		if(!(temp.delete()))
		{
			throw new IOException("Could not delete temp file: " + temp.getAbsolutePath());
		}

		if(!(temp.mkdir()))
		{
			throw new IOException("Could not create temp directory: " + temp.getAbsolutePath());
		}

		return (temp);
	}
	
	public static void main(String[] args) {
		OraController controller = new OraController(".OraPreferences");
		d2mTextAnalysisController textAnalysis = new d2mTextAnalysisController(controller);
		textAnalysis.processText();
		
	}
}
