/*
 * Turns a text file into a network and then shows that network next to a colored view of the same
 * text. processText sets global paths in Vars and starts the wizard. It then loads the network XML
 * from the highest-numbered MetaNetwork directory in the workspace, adds it to the controller's
 * dataset model, and opens a tagged-text window and a visualizer. The static textFile and
 * workspace must be set before processText runs. Node colors from the view model are copied into
 * the shared colorGui after loading and again on every NODE_COLOR change.
 */
package edu.cmu.casos.t2n;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.draft.views.ViewData;
import edu.cmu.casos.draft.views.ViewDataController;
import edu.cmu.casos.draft.views.ViewModelChangeEvent;
import edu.cmu.casos.draft.views.ViewModelChangeListener;
import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.editors.ColorGUI;
import edu.cmu.casos.editors.ColorSort;
import edu.cmu.casos.editors.ColorThesWords;
import edu.cmu.casos.editors.GeneralizationViewerGUI;
import edu.cmu.casos.gui.Vars;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.visualizer.VisualizerFactory;

import java.awt.Color;
import java.awt.EventQueue;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Scanner;

import javax.swing.JFrame;
import javax.swing.UIManager;

public class T2NTextAnalysisController implements ViewModelChangeListener {
	MetaMatrix m;
	String tempDir;
    /**
     * Path of the source text; its file name without the extension names the network file, so
     * "report.txt" leads to "report.xml".
     */
    public static String textFile = null;
    public static String workspace = null;
    private OraController oc;
    private ViewData viewData = null;
    private String thesaurusFile = null;
    /**
     * Assigned on the event thread by launchTaggedText; updateNodeColors does nothing while it is
     * still null.
     */
    public static ColorGUI colorGui = null;
    
    public T2NTextAnalysisController(OraController oc) {
        this.oc = oc;
    }
    
	public void processText() {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception E) {
            System.out.println("Couldn't change look and feel.");
        }
        // Falls back to the working directory when the environment variable is unset, so the
        // include paths below always get a base.
        String am3home = System.getenv("AUTOMAP_HOME");
        if (am3home == null) {
            am3home = System.getProperty("user.dir");
        }
        //default values
        Vars.AM3_HOME = am3home + File.separator;
        Vars.etc = Vars.AM3_HOME + "include" + File.separator + "AM3Files" + File.separator + "etc" + File.separator;
        Vars.icons = Vars.etc + "icons" + File.separator;
        Vars.workSpace = System.getProperty("user.dir");
        
        String temp = "." + File.separator + "lib" + File.separator;

        // The entries are joined with File.pathSeparator, giving a classpath-style list rather
        // than a single path.
        Vars.lib = temp + "opencsv-2.2.jar" + File.pathSeparator + temp + "am3gui.jar" + File.pathSeparator + temp + "am3.jar" + File.pathSeparator
                + temp + "am3editors.jar" + File.pathSeparator + temp + "script.jar";
        
        JFrame frame = new JFrame();
        frame.setSize(800, 800);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setLocation(440, 125);
        frame.setVisible(false);
        //new T2N wizard is created
        new TextToNetworkWizardORA(frame);
        m = null;
        try {
            String netName = new File(textFile).getName();
            File f = new File(workspace);
            String[] names = f.list();
            
            // pick the highest numbered MetaNetwork directory in the workspace
            String maxNet = "MetaNetwork1";
            int maxNum = 1;
            for (String name : names) {
                if (new File(f, name).isDirectory()) {
                    if (name.contains("MetaNetwork")) {
	        			// substring(11) drops the 11-character "MetaNetwork" prefix, so
	        			// "MetaNetwork3" gives 3; any other text after the prefix makes parseInt
	        			// throw, and the catch block ends the load.
	        			String partAfter = name.substring(11);
	        			int num = Integer.parseInt(partAfter);
	        			if (num > maxNum) {
	        				maxNet = name;
	        				maxNum = num;
	        			}
                    }
                }
            }
            // Builds workspace/maxNet/<name>.xml; a text file name with no dot makes lastIndexOf
            // return -1 and substring throw.
            m = MetaMatrixFactory.readFile(workspace + File.separator + maxNet + File.separator + netName.substring(0, netName.lastIndexOf(".")) + ".xml");
            oc.getDatasetModel().add(m);
            
            viewData = ViewDataController.getViewData(m);
            // Registering for NODE_COLOR is what routes later color edits to viewModelChanged.
            viewData.getViewModel().addViewModelChangeListener(this, ViewProperty.NODE_COLOR);
            launchTaggedText(workspace + File.separator + "project.csv");
            launchVisualizer();
            // colorGui is created later through invokeLater, so this call may find it null and
            // return; later color changes still reach it through the listener.
            updateNodeColors();
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}
	
	private void launchTaggedText(final String linkFile) {
		try {
            thesaurusFile = linkFile;
            if (textFile != null) {
                FileReader input = new FileReader(textFile);
                Scanner sc = new Scanner(input);
                // The "\\Z" delimiter makes next() return the whole file at once; an empty file
                // makes next() throw, which the catch block prints.
                String text = sc.useDelimiter("\\Z").next();
                final ColorSort sort = new ColorSort(text, false);
                final ColorThesWords ctw = new ColorThesWords(thesaurusFile, null);
                sc.close();
                
                // The window is built on the event thread, and colorGui is only assigned there.
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        colorGui = new ColorGUI(sort.getText(), sort.getSpeech(), 
                                sort.getColorMap(), ctw);
                        colorGui.setVisible(true);
                    }
                });
            }
        } catch (Exception e) {
        	e.printStackTrace();
            System.out.println("Exception: " + e.toString());
        }
	}
	
	private void launchThesEditor(String editFile) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                GeneralizationViewerGUI gen = new GeneralizationViewerGUI();
                gen.setVisible(true);
            }
        });
	}
	
	public void launchVisualizer(){
		VisualizerFactory.createVisualizer(m, null, oc.getOraGuiController(), true, true);
	}
	
	public File createTempDirectory() throws IOException {
	    final File temp;

	    // nanoTime is used as the suffix to keep the name distinct; the file is then deleted and a
	    // directory is made under the same name.
	    temp = File.createTempFile("temp", Long.toString(System.nanoTime()));

	    if (!(temp.delete())) {
	        throw new IOException("Could not delete temp file: " + temp.getAbsolutePath());
	    }

	    if (!(temp.mkdir())) {
	        throw new IOException("Could not create temp directory: " + temp.getAbsolutePath());
	    }

	    return temp;
	}
	
    public static void main(String[] args) {
        OraController oraController = new OraController(".OraPreferences");
        T2NTextAnalysisController t2n = new T2NTextAnalysisController(oraController);
        t2n.processText();
    }

	@Override
	public void viewModelChanged(ViewModelChangeEvent evt) {
		// Events for other view properties are ignored.
		if (evt.getType() == ViewProperty.NODE_COLOR) {
			updateNodeColors();
		}
	}
	
	/*
	 * Update the node colors in the ColorGUI
	 */
	public void updateNodeColors() {
		if (colorGui == null) return;
		
		// Each node's color is brightened twice and written as #rrggbb, keyed by node id.
		for (int i = 0; i < m.getNodesetCount(); i++) {
			for (OrgNode n : m.getNodeset(i).getNodeList()) {
				// Update colors
				Color c = ViewDataController.getViewData(m).getViewModel().getValue(ViewProperty.NODE_COLOR, n);
				c = c.brighter();
	            c = c.brighter();
	            String red = Integer.toHexString(c.getRed());
	            String green = Integer.toHexString(c.getGreen());
	            String blue = Integer.toHexString(c.getBlue());
	            // Pads single hex digits so every channel has two characters, for example red 10
	            // becomes "a", then "0a".
	            if (red.length() < 2) {
	            	red = "0" + red;
	            }
	            if (green.length() < 2) {
	                green = "0" + green;
	            }
	            if (blue.length() < 2) {
	                blue = "0" + blue;
	            }
				String color = "#" + red + green + blue;
	            colorGui.updateList(n.getId(), color);
	        }
		}
	}
}
