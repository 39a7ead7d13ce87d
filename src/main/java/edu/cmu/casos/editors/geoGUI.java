/*
 * Builds a Swing form for pulling one country's places out of the GeoNames dump in
 * etc/allCountries.txt and writing them as CSV rows. Country names come from etc/countryInfo.txt.
 * The attribute pane and the location pane supply bit masks that choose the output columns and the
 * feature classes to keep. Pressing Distill validates the output fields and starts a background
 * Task. The Task reports progress through property change events, which propertyChange passes on
 * to a ProgressMonitor, and on finish or cancel propertyChange closes the shared writer and
 * removes temporary output. In append mode the rows go first to a temporary file and are then
 * copied onto the end of the existing CSV.
 */
package edu.cmu.casos.editors;

import edu.cmu.casos.automap.CSVUtils;
import edu.cmu.casos.automap.Utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

/**
 * Receives button and combo box actions, key presses and the worker's property changes, and keeps
 * the form state that the worker and its listener share.
 */
public class geoGUI implements ActionListener, KeyListener, PropertyChangeListener {
	// Key is long form country code (e.g. 'United States'),
	// value is short for country code (e.g. US)
	private HashMap<String, String> countryMap = new HashMap<String, String>();	
	private JFrame frame;
	private JComboBox countrySelect;
	private JButton compile;
	private ProgressMonitor progressMonitor;
    /**
     * Replaced with a fresh worker on each Distill; propertyChange reads it to check whether it is
     * done and to cancel it.
     */
    private Task task;
	/**
	 * Read from the text field on Distill and given a trailing separator by the worker, so later
	 * path concatenations form valid paths.
	 */
	private String outputDirectory;
	private String fileName;
	/**
	 * Starting folder for the directory chooser, filled from the saved PATH preference or the last
	 * folder picked.
	 */
	private String currentDirectory = null;
	private static String allCountries;
	/**
	 * True when the output file is new or the user chose Overwrite; propertyChange uses it to
	 * decide whether a cancelled run deletes the CSV.
	 */
	private static boolean overwrite;
	/**
	 * Written by the worker and closed again by propertyChange when the run ends.
	 */
	private BufferedWriter master_out;
	private JTextField outputDirectoryText, outputFileText;
	private JButton browseDirectory,cancel;
    private JFileChooser directoryChooser;
    private geoAttributesPane attributes;
    private geoLocationsPane locations;

	// create and show GUI
	public void showGUI(){
		// The country map has to be filled before the combo box is built from its keys.
		try {
			compileCountryCodes();
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("Error reading codes from File, exiting...");
			System.exit(0);
		}
		JPanel mainBack = new JPanel();
		mainBack.setLayout(new BoxLayout(mainBack, BoxLayout.PAGE_AXIS));
		Border titleBor = BorderFactory.createTitledBorder("Location Distillation");
	    CompoundBorder mainBor = BorderFactory.createCompoundBorder(titleBor, BorderFactory.createEmptyBorder(10,10,10,10));
	    mainBack.setBorder(mainBor);
		
		JLabel outputDirectoryLabel = new JLabel("Output directory:");
		outputDirectoryLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		outputDirectoryText = new JTextField();
		browseDirectory = new JButton("Browse");
		browseDirectory.addActionListener(this);
		JPanel bottom_one = new JPanel();
		bottom_one.setLayout(new BoxLayout(bottom_one, BoxLayout.X_AXIS));
		bottom_one.add(outputDirectoryText);
		bottom_one.add(Box.createRigidArea(new Dimension(5,5)));
		bottom_one.add(browseDirectory);
		bottom_one.setAlignmentX(Component.LEFT_ALIGNMENT);
		
	    JLabel outputFileLabel = new JLabel("File name:");
	    outputFileLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		outputFileText = new JTextField();
		outputFileText.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		JPanel bottom_two = new JPanel();
		bottom_two.setLayout(new BoxLayout(bottom_two, BoxLayout.Y_AXIS));
		bottom_two.add(outputDirectoryLabel);
		bottom_two.add(bottom_one);
		bottom_two.add(Box.createRigidArea(new Dimension(5,5)));
		bottom_two.add(outputFileLabel);
		bottom_two.add(outputFileText);
		
		compile = new JButton("Distill");
		compile.setAlignmentX(Component.CENTER_ALIGNMENT);
		compile.addActionListener(this);
		cancel = new JButton("Cancel");
		cancel.setAlignmentX(Component.CENTER_ALIGNMENT);
		cancel.addActionListener(this);
		
		JPanel db = new JPanel();
		db.setLayout(new BoxLayout(db, BoxLayout.X_AXIS));
		db.add(cancel);
		db.add(Box.createRigidArea(new Dimension(5,5)));
		db.add(compile);
		
		
		
	    directoryChooser = new JFileChooser();
	    directoryChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		
		// Sort set of countries
		String[] locArray = new String[countryMap.keySet().toArray().length];
		locArray = countryMap.keySet().toArray(locArray);
		Arrays.sort(locArray);
		countrySelect = new JComboBox(locArray);
		countrySelect.addActionListener(this);
				
		JPanel attributesPanel = new JPanel();
		Border borderTitle = BorderFactory.createTitledBorder("Attribute Settings");
	    CompoundBorder border = BorderFactory.createCompoundBorder(borderTitle, BorderFactory.createEmptyBorder(10,10,10,10));
	    attributesPanel.setBorder(border);
	    
	    attributes = new geoAttributesPane();
	    attributesPanel.add(attributes);
	    
	    JPanel locationsPanel = new JPanel();
		Border locTitle = BorderFactory.createTitledBorder("Location Settings");
	    CompoundBorder locBorder = BorderFactory.createCompoundBorder(locTitle, BorderFactory.createEmptyBorder(10,10,10,10));
	    locationsPanel.setBorder(locBorder);
	    
	    locations = new geoLocationsPane();
	    locationsPanel.add(locations);
	    
		// Combine everything to the mainBack JPanel
		mainBack.add(attributesPanel);
		mainBack.add(Box.createRigidArea(new Dimension(5,5)));
		mainBack.add(locationsPanel);
		mainBack.add(Box.createRigidArea(new Dimension(5,5)));
		mainBack.add(countrySelect);
		mainBack.add(Box.createRigidArea(new Dimension(5,5)));
		mainBack.add(bottom_two);
		mainBack.add(Box.createRigidArea(new Dimension(5,5)));
		mainBack.add(db);
		
		//Attempt to load preferences from file
		try {
			// Runs after both panes exist, because the saved masks are pushed into their check
			// boxes.
			this.loadPreferences();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Set up the backing JFrame
		frame = new JFrame("Location Distillation Tool");
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.setLayout(new BorderLayout(5,5));
		frame.add(mainBack, BorderLayout.CENTER);
		frame.pack();
		frame.setVisible(true);
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		// Cancel ends the whole process at once.
		if(event.getSource() == cancel){
			//TODO If procedure is in progress, cancel it.
			System.exit(0);
		}else
		if(event.getSource() == browseDirectory){
			// Reopens the chooser at the last folder used or the saved path.
			if(currentDirectory != null)
				directoryChooser.setCurrentDirectory(new File(currentDirectory));
			int retVal = directoryChooser.showOpenDialog(frame);
			if(retVal == JFileChooser.APPROVE_OPTION){
				outputDirectory = directoryChooser.getSelectedFile().getAbsolutePath();
				outputDirectoryText.setText(outputDirectory);
				currentDirectory = outputDirectory;
			}
		}else
		if(event.getSource() == compile){
			// Compilation of selected country.  Get all lines starting with country code to distill
			// Begin by disabling the compile button.
			compile.setEnabled(false);
			String country = (String)countrySelect.getSelectedItem();
			outputDirectory = outputDirectoryText.getText();
			fileName = outputFileText.getText();
			if(outputDirectory.isEmpty()){
				JOptionPane.showMessageDialog(frame, "Please select output directory");
				compile.setEnabled(true);
				return;
			}else{
				String checkName = fileName;
				if(checkName.isEmpty()){
					JOptionPane.showMessageDialog(frame, "Please enter a name for this data set");
					compile.setEnabled(true);
					return;
				}else{
					if(!isSuitableFileName(fileName)){
						JOptionPane.showMessageDialog(frame, "File names must not contain spaces or the characters \\ / : ? * \" < > |");
						compile.setEnabled(true);
						return;
					}
				}
			}
			// Instances of javax.swing.SwingWorker are not reusuable, so
            // we create new instances as needed.
            progressMonitor = new ProgressMonitor(frame,
                                                  "Extracting location data.",
                                                  "Completed 0%", 0, 100);
            progressMonitor.setProgress(0);
            // The worker reads the masks through getBooleanCounter, so they are refreshed from the
            // check boxes here, before it starts.
            attributes.updateCounter();
            locations.updateCounter();
            // The combo box holds long country names; the map turns the chosen one into the code
            // compared against the dump.
            task = new Task(countryMap.get(country));
            task.addPropertyChangeListener(this);
            task.execute();
           
		}
	}
	
    /**
     * Stops at the first forbidden character found. For example, "my data" fails on the space at
     * index 0, while "my_data" passes all ten checks.
     */
    private boolean isSuitableFileName(String fileName) {
		char[] disallowedCharacters = {' ','\\','/',':','?','*','"','<','>','|'};
		boolean suitable = true;
		int i=0;
		while(i<disallowedCharacters.length && suitable){
			suitable = !fileName.contains(""+disallowedCharacters[i]);
			i++;
		}
		return suitable;
	}

	/* Task to do everything while making sure GUI is responsive */
    class Task extends SwingWorker<Void, Void> {
        /*
         * Main task. Executed in background thread.
         */
    	private String countryCode;
    	public Task(String cc){
    		super();
    		countryCode = cc;
    	}
        @Override
        public Void doInBackground() {
			String name, thesauriName, country;
			int rowCount = 0;
			File f = new File("etc" + File.separator + "allCountries.txt");
			// The total line count is the denominator for the progress percentage.
			int totalLines = Utils.getFileLineNumbers(f);
			// Setting up tab-delimited input and csv output
			if(!outputDirectory.endsWith(File.separator))
				outputDirectory = outputDirectory + File.separator;
			try {
				BufferedReader geon_in = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
				// Check for duplicate file name or new file
				boolean newFile;
				newFile = !new File(outputDirectory+fileName+".csv").exists();
				if(!newFile){
					String[] options = {"Overwrite", "Append", "Cancel"};
					// The option indexes are 0 for Overwrite, 1 for Append and 2 for Cancel. Any
					// other return value takes the append branch.
					int choice = JOptionPane.showOptionDialog(frame, "File already exists. Would you like to overwrite or append?", "File name conflict", 
							JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[2]);
					if(choice == 2){
						return null;
					}else{
						overwrite = choice == 0;
					}
				}else{
					overwrite = true;
				}
				// Declaring variables to be used in iteration
				String entry;
				String[] entrySplit;
				int linesRead = 0;
				String fileAtts = "";
				// If file exists and is selected to be overwritten or if the file does not exist
				if(overwrite){
					master_out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputDirectory+fileName+".csv"), "UTF-8"));
					// The header array is laid out by GeoNames column, so addAttributes picks each
					// label from the same index it later reads the value from (4, 5, 14, 15, 17),
					// and the header lines up with the data columns.
					String headerRow = CSVUtils.makeRow(addAttributes(new String[]{null,"Name",null,null,"Latitude","Longitude",null,null,null,null,
							null,null,null,null,"Population","Elevation",null,"Timezone"}));
					// These four fixed columns match the four values each data row starts with:
					// name, thesauri name, "location" and an empty field.
					headerRow = "conceptFrom,conceptTo,metaOntology,metaName," + headerRow;
					master_out.write(headerRow);
					master_out.newLine();
				}else{
					String firstLine = new BufferedReader(new InputStreamReader(new FileInputStream(new File(outputDirectory+fileName+".csv")), "UTF-8")).readLine();
					if(!firstLine.equals(fileAtts)){
						String[] options = {"Append anyway", "Cancel"};
						int choice = JOptionPane.showOptionDialog(frame, "The file to which you are appending contains attributes that do not match\n"
								+"the attributes you have selected. Would you like to continue?", "Attribute conflict", JOptionPane.YES_NO_OPTION,
								JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
						if(choice == 1){
							return null;
						}
					}
					// Append output goes to a hidden .tempmst file in the output directory and is
					// copied once the scan finishes.
					master_out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputDirectory+".tempmst", false), "UTF-8"));
				}
				
				// The loop ends at end of file or as soon as the worker is cancelled.
				while(((entry = geon_in.readLine()) != null) && !this.isCancelled()){
					linesRead++;
					// Whole-number percentage; for example, 50 of 200 lines gives 25.
					setProgress(Math.round(100*linesRead/totalLines));
					entrySplit = entry.split("\t");
					// In the GeoNames dump, column 8 is the country code, column 6 the feature
					// class and column 1 the place name.
					if(entrySplit[8].equals(countryCode)){
						if(isDesiredLocation(entrySplit[6])){
							name = entrySplit[1];
							// The concept name turns spaces into underscores and drops commas.
							thesauriName = toThesauriFormat(name);
							country = entrySplit[3];
							ArrayList<String> row = new ArrayList<String>();
							row.add(name);
							row.add(thesauriName);
							row.add("location");
							row.add("");
							row.addAll(addAttributes(entrySplit));
							rowCount++;
							rowCount++;
							master_out.write(CSVUtils.makeRow(row));
							master_out.newLine();
							rowCount++;
						}
					}
				}
				// A cancelled run skips closing and copying here; propertyChange closes the writer
				// and deletes the files instead.
				if(!isCancelled()){
					geon_in.close();
					master_out.flush();
					master_out.close();
					if(!overwrite){
						progressMonitor.setNote("Writing data to file");
						setProgress(0);
						int completed = 0;
						// Opened with append set to true so the existing rows, header included,
						// stay in place.
						master_out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputDirectory+fileName+".csv", true), "UTF-8"));
						BufferedReader temp_in = new BufferedReader(new InputStreamReader(new FileInputStream(outputDirectory+".tempmst"), "UTF-8"));
						String toAdd;
						while((toAdd = temp_in.readLine()) != null){
							master_out.write(toAdd);
							master_out.newLine();
							completed++;
							setProgress(Math.round(100*completed/rowCount));
						}
						temp_in.close();
						master_out.close();
					}
					// Ends the process once output is fully written.
					System.exit(0);
				}
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				// The input file exists, so the missing file must be the output location, which
				// could not be opened.
				if(f.exists()){
					JOptionPane.showMessageDialog(frame, "Could not write to output location: " + e.getMessage(),
							"Output Error", JOptionPane.ERROR_MESSAGE, null);
					compile.setEnabled(true);
					return null;
				}
				JOptionPane.showMessageDialog(frame, String.format("Critical file not found: %s\n"+
						"Please download file from http://download.geonames.org/export/dump/\n"+
						" and place it in AutoMap's etc/ directory.", "etc/allCountries.txt"),
						"Critical File Missing", JOptionPane.ERROR_MESSAGE, null);
				System.exit(0);
			} catch (IOException e) {
				e.printStackTrace();
				System.out.println("Error reading from allCountries File, exiting...");
				System.exit(0);
			}
			
            return null;
        }
 
        /**
         * Adds the value of each set bit in a fixed order: latitude, longitude, population,
         * elevation, time zone. For example, a mask with only LATITUDE and LONGITUDE set gives a
         * two-item list of columns 4 and 5, cleaned by toThesauriFormat.
         */
        private ArrayList<String> addAttributes(String[] entrySplit) {
			byte atts = attributes.getBooleanCounter();	//TODO make sure this is returning properly
			String rowString = "";
			ArrayList<String> row = new ArrayList<String>();
			// Latitude is written when the latitude bit is set.
			if((atts & geoAttributesPane.LATITUDE) != 0){
				row.add(toThesauriFormat(entrySplit[4]));
			}
			if((atts & geoAttributesPane.LONGITUDE) != 0){
				row.add(toThesauriFormat(entrySplit[5]));
			}
			if((atts & geoAttributesPane.POPULATION) != 0){
				row.add(toThesauriFormat(entrySplit[14]));
			}
			if((atts & geoAttributesPane.ELEVATION) != 0){
				row.add(toThesauriFormat(entrySplit[15]));
			}
			if((atts & geoAttributesPane.TIMEZONE) != 0){
				row.add(toThesauriFormat(entrySplit[17]));
			}
			CSVUtils.makeRow(row);
			return row;
		}

		/**
		 * Maps the GeoNames feature class letter to one bit of the location pane's mask. It
		 * returns true only when the letter is one of the nine known classes and its bit is set,
		 * so unknown letters are always dropped.
		 */
		private boolean isDesiredLocation(String string) {
			/* Codes for feature class as stated in geonames database:  (using boolean short counter)
			  #  A: country, state, region,...              0b100000000 = 2^8 = 256
			  #  H: stream, lake, ...                       0b010000000 = 2^7 = 128
			  #  L: parks,area, ...                         0b001000000 = 2^6 = 64
			  #  P: city, village,...                       0b000100000 = 2^5 = 32  
			  #  R: road, railroad                          0b000010000 = 2^4 = 16
			  #  S: spot, building, farm                    0b000001000 = 2^3 = 8
			  #  T: mountain,hill,rock,...                  0b000000100 = 2^2 = 4
			  #  U: undersea                                0b000000010 = 2^1 = 2
			  #  V: forest,heath,...                        0b000000001 = 2^0 = 1
			 */
			short loct = locations.getBooleanCounter();
			// Vegetation
			if(string.equals("V") && ((loct & geoLocationsPane.FOREST) != 0))
				return true;
			// Undersea
			if(string.equals("U") && ((loct & geoLocationsPane.UNDERWATER) != 0))
				return true;
			// Terrain Feature
			if(string.equals("T") && ((loct & geoLocationsPane.MOUNTAIN) != 0))
				return true;
			// Transportation
			if(string.equals("R") && ((loct & geoLocationsPane.ROAD) != 0))
				return true;
			// Structure 
			if(string.equals("S") && ((loct & geoLocationsPane.BUILDING) != 0))
				return true;
			// City, etc...
			if(string.equals("P") && ((loct & geoLocationsPane.CITY) != 0))
				return true;
			// Protected Area or Park
			if(string.equals("L") && ((loct & geoLocationsPane.PARK) != 0))
				return true;
			// Hydrology
			if(string.equals("H") && ((loct & geoLocationsPane.LAKE) != 0))
				return true;
			// Administrative
			if(string.equals("A") && ((loct & geoLocationsPane.COUNTRY) != 0))
				return true;
			return false;
		}
    }
	
	/**
	 * Replaces spaces with underscores and removes every comma so the value can't split a CSV
	 * field. For example, "Paris, France" becomes "Paris,_France" and then "Paris_France".
	 */
	private String toThesauriFormat(String str) {
		str = str.replace(' ', '_');
		while (str.indexOf(',') >= 0)
			str = str.substring(0, str.indexOf(','))
					+ str.substring(str.indexOf(',') + 1);
		return str;
	}
	
	/**
	 * Fills countryMap from countryInfo.txt, mapping column 4 (the name) to column 0 (the code).
	 * If a name appears twice, the later line wins. An empty line makes charAt(0) throw, and that
	 * exception is not caught here.
	 */
	public void compileCountryCodes() throws IOException{
		File cF = new File("etc" + File.separator + "countryInfo.txt");
		try{
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(cF), "UTF-8"));
			String entry;
			String[] entrySplit;
			String locationCode;
			String longFormCountryName;
			while((entry = in.readLine()) != null){
				if(entry.charAt(0) == '#'){
					// Disregard any comments
				}else{
					entrySplit = entry.split("\t");		// tab delimited file
					locationCode = entrySplit[0];
					longFormCountryName = entrySplit[4];
					countryMap.put(longFormCountryName, locationCode);
				}
			}
			in.close();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			System.out.println("Country Code File not found, exiting...");
			System.exit(0);
		}
	}
	
	/**
	 * The look and feel is set before any component exists, and the form is built on the event
	 * dispatch thread through invokeLater.
	 */
	public static void main(String[] args){
		// Hardcoded file name for location data set
		final geoGUI gui = new geoGUI();
		allCountries = "allCountries.txt";
		try {
		    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (ClassNotFoundException e) {
		    e.printStackTrace();
		} catch (InstantiationException e) {
		    e.printStackTrace();
		} catch (IllegalAccessException e) {
		    e.printStackTrace();
		} catch (UnsupportedLookAndFeelException e) {
		    e.printStackTrace();
		}
	     SwingUtilities.invokeLater(new Runnable() {
	            @Override
	            public void run() {
	                gui.showGUI();
	            }
	        });
	}

	@Override
	public void keyPressed(KeyEvent event) {
		// if user presses enter, update variables
		if(event.getKeyCode() == KeyEvent.VK_ENTER){
			outputDirectory = outputDirectoryText.getText();
		}
		
	}

	@Override
	public void keyReleased(KeyEvent event) {
		
	}

	@Override
	public void keyTyped(KeyEvent event) {
		
	}
	
	/**
	 * Writes three lines in the format loadPreferences reads: PATH, ATTRB_PREF and LOC_PREF, with
	 * the masks as decimal numbers (ATTRB_PREF:63 when every attribute is on). An empty path
	 * leaves the first line blank.
	 */
	public void savePreferences() throws IOException{
		BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(".Preferences")), "UTF-8"));
		String path = outputDirectoryText.getText();
		if(!path.isEmpty())
			out.write("PATH:"+path);
		out.newLine();
		out.write("ATTRB_PREF:"+attributes.getBooleanCounter());
		out.newLine();
		out.write("LOC_PREF:"+locations.getBooleanCounter());
		out.flush();
		out.close();
	}
	
	/**
	 * A missing file leaves the defaults in place. Lines are matched by prefix in any order, and a
	 * number that does not parse throws NumberFormatException, which the IOException handler in
	 * showGUI does not catch.
	 */
	private void loadPreferences() throws IOException{
		File prefs = new File(".Preferences");
		String line;
		if(!prefs.exists()){
			return;
		}else{
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(prefs), "UTF-8"));
			while((line = in.readLine()) != null){
				if(line.startsWith("PATH:")){
					currentDirectory = line.substring(line.indexOf(":")+1);
				}else
				if(line.startsWith("ATTRB_PREF:")){
					attributes.setBooleanCounter(Byte.parseByte(line.substring(line.indexOf(":")+1)));
				}else
				if(line.startsWith("LOC_PREF:")){
					locations.setBooleanCounter(Short.parseShort(line.substring(line.indexOf(":")+1)));
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only the worker's progress notifications are acted on.
		if ("progress" == evt.getPropertyName()) {
            int progress = (Integer) evt.getNewValue();
            progressMonitor.setProgress(progress);
            String message =
                String.format("Completed %d%%\n", progress);
            progressMonitor.setNote(message);
            // Runs once when the user cancels or the worker finishes. It enables Distill again,
            // closes the writer and deletes any temporary append file.
            if (progressMonitor.isCanceled() || task.isDone()) {
                compile.setEnabled(true);
                Toolkit.getDefaultToolkit().beep();
                try {
					master_out.close();
				} catch (IOException e) {
					// ignore this error
				}
                File f = new File(outputDirectory+".tempmst");
                f.delete();
                if (progressMonitor.isCanceled()) {
                    // Cancelling lets the read loop stop at its next isCancelled check. In
                    // overwrite mode the CSV is deleted because it would hold only part of the
                    // data.
                    task.cancel(true);
                    if(overwrite){
                    	f = new File(outputDirectory+fileName+".csv");
                    	f.delete();
                    }
                } else {
                    JOptionPane.showMessageDialog(
                    			frame,
                                "Task Complete. Files saved in " + outputDirectory,
                                "Task Complete",
                                JOptionPane.INFORMATION_MESSAGE);
                }
            }
		}
	}
}
