package edu.cmu.casos.editors;

import java.awt.EventQueue;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileReader;
import java.util.Scanner;

import javax.swing.JFrame;
import javax.swing.UIManager;

/**
 * <p>ColorCoder is the main class.<br>
 * <p>This class takes one input: the TAG document. The TAG document 
 * is the cleaned up document.<br>
 */
public class ColorCoder{
	
	/**
	 * Main.
	 * 
	 * Sets up the file to be read then sends it off into the ColorSort class, which
	 * analyzes the file and puts the result of that process into the ColorGUI class
	 * to display.
	 */
	public static void main(String[] args){
		
		// Entry point: opens the file named by an optional single argument, or an empty editor if
		// none is given.
		String filePath = null;		// The path and/or name of the file to read from
		FileReader reader = null;	// instance of the FileReader class to read from the files
		
		// If the number of command line input arguments is greater than expected, 
		// print the usage error  
		if (args.length > 1)
			usage();
		
		// Else, do the rest
		else{

			// This is to make the output look nice
			try {
				// A failure here is only reported; the default look and feel is kept.
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			} 
			catch (Exception e) {System.out.println("Cannot change look and feel");}
			
			// AUTOMAP_HOME is used if set; otherwise the working directory stands in for it.
			String home = System.getenv("AUTOMAP_HOME");
			//determine home directory
			if (home == null){
			  home = System.getProperty("user.dir");
			}
			
			// If there is a command line argument for the input file, use it
			if ( args.length > 0 && !args[0].equals(home + File.separator + "etc" + File.separator)) {
				// Read from the document you've given
				filePath = args[0];

				// read the file
				try {
					reader = new FileReader(filePath);
					// The "\Z" delimiter makes next() return the whole file in one token; an empty
					// file throws and is caught below.
					Scanner inTextScanner = new Scanner(reader).useDelimiter("\\Z");
					String inText = inTextScanner.next();
					
					// Pass the TAG document to the ColorSort class and show the result in the GUI
					final ColorSort sort = new ColorSort(inText, false);
					// The GUI is built on the event dispatch thread; the file was already read and
					// sorted on the main thread.
					EventQueue.invokeLater(new Runnable() { 
						public void run(){						
							ColorGUI gui = new ColorGUI(sort.getText(), sort.getSpeech(), sort.getColorMap());
							gui.setVisible(true);
						}	
					});							
				}
				catch (Exception e){
					System.out.println("Exception: " + e.toString());
				}
			}
			
			// If there is no file on the command line, open an empty GUI
			else{				
				try{
					EventQueue.invokeLater(new Runnable() { 
						public void run(){						
							ColorGUI gui = new ColorGUI();
							gui.setVisible(true);
						}	
					});		
				}
				catch (Exception e){
					System.out.println(e.toString());
				}
			}
			
			// This frame is never made visible, so its closing handler only fires if something
			// else shows it.
			JFrame frame = new JFrame("Color Frame");
			frame.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent winEvt) {
					System.exit(0); 
				}
			});
			
			
		}
		
	}
	
	/**
	 * If there is an error in the usage of the command line to start the application:
	 * 
	 * java colorCoder <TAG file>
	 * 
	 */
	private static void usage() {
		System.err.println("Usage: java colorCoder <TAG file>\n" +
				"  <TAG file>                   The TAG document to use\n");
		System.exit(1);
	}
}
