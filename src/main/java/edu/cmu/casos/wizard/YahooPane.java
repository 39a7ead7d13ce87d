/*
 * Builds a dialog for entering Yahoo search settings and turns them into command-line options for
 * an extractor. The constructor lays out text fields, check boxes and combo boxes, and registers
 * this pane as their document and action listener. changedUpdate and actionPerformed then copy
 * user input into the String fields, mapping combo box positions to short codes through parallel
 * arrays. Submit checks the first index and number of results, stores a run time in milliseconds
 * and closes the window. getParameters later reads the stored strings and check boxes to build the
 * option list, and clear resets both the widgets and the stored strings.
 */
package edu.cmu.casos.wizard;

import edu.cmu.casos.gui.Vars;
import edu.cmu.casos.logging.AllToConsoleConfigurator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.text.MaskFormatter;

import org.apache.log4j.Logger;

/**
 * This class deals with the GUI.  It is used for setting the parameters that 
 * are passed to the Yahoo extractor as command line options.
 */
public class YahooPane extends ExtractorPane {

	private static final Logger logger = Logger.getLogger(YahooPane.class);
	
	private static final long serialVersionUID = -7021678828141347960L;

	/**
	 * Values captured from the widgets; while one is null or empty, getParameters leaves its
	 * option off the list.
	 */
	private String firstIndexStr;
	private String numResultsStr;
	private String siteStr;
	private String searchTermStr;
	private String regionStr;
	private String typeStr;
	private String languageStr;
	private String countryStr;
	private String formatStr;

	private JTextField firstIndex;
	private JTextField numResults;
	private JTextField site;
	private JTextField searchTerm;
	/**
	 * Holds the chosen script path; its text is mirrored into the inherited script value by
	 * actionPerformed and changedUpdate.
	 */
	private JTextField scriptField;
	
	private JCheckBox printTotalResults;
	private JCheckBox setTitle;
	private JCheckBox similarOk;
	/**
	 * Toggles whether the hour and minute fields can be edited; see the "stream" branch of
	 * actionPerformed.
	 */
	private JCheckBox streamingCheckBox;
	
	private JComboBox region;
	private JComboBox type;
	private JComboBox language;
	private JComboBox country;
	private JComboBox format;

	private JButton submit;
	private JButton cancel;
	private JButton getScriptFileButton;
	private JButton clear;
	
	/**
	 * Masked to three and two digits with '0' placeholders; they stay null if building a mask
	 * throws in the constructor.
	 */
	private JFormattedTextField hours;
	private JFormattedTextField mins;

	/**
	 * Display names that line up by position with regionsAbbrev, so an entry added or removed here
	 * must be added or removed at the same index there.
	 */
	private String regions[] = {"Any", "Argentina", "Australia", "Austria",
		"Brazil", "Canada", "Catalan", "Denmark", "Finland", "France",
		"Germany", "India", "Indonesia", "Italy", "Malaysia", "Mexico", 
		"Netherlands", "Norway", "Phillipines", "Russian Federation", 
		"Singapore", "Spain" ,"Sweden", "Switzerland", "Thailand", 
		"United Kingdom & Ireland", "United States (.com)"};
	
	/**
	 * Codes sent as --region. Index 0 is empty, so "Any" adds no option; selecting "Australia"
	 * (index 2) gives "au".
	 */
	private String regionsAbbrev[] = {"", "ar", "au", "at", "br", "ca", "ct",
		"dk", "fi", "fr", "de", "in", "id", "it", "my", "mx", "nl", "no", 
		"ph", "ru", "sg", "es", "se", "ch", "th", "uk", "us"};
	
	/**
	 * Display names that line up by position with countriesAbbrev; both arrays must change
	 * together.
	 */
	private String countries[] = {"Any", "Argentina", "Australia", "Austria",
		"Belgium", "Brazil", "Canada", "China", "Czechoslovakia", "Denmark",
		"Finland", "France", "Germany", "Italy", "Japan", "Korea", 
		"Netherlands", "Norway", "Poland", "Russian Federation", "Spain",
		"Sweden", "Switzerland", "Taiwan", "United Kingdom", "United States"};
	
	/**
	 * Codes sent as --country; index 0 is empty so "Any" adds no option, and "Belgium" (index 4)
	 * gives "be".
	 */
	private String countriesAbbrev[] = {"", "ar", "au", "at", "be", "br", 
		"ca", "cn", "cz", "dk", "fi", "fr", "de", "it", "jp", "kr", "nl", 
		"no", "pl", "ru", "es", "se", "ch", "tw", "uk", "us"};
	
	/**
	 * Display names that line up by position with languagesAbbrev; both arrays must change
	 * together.
	 */
	private String languages[] = {"Any", "Arabic", "Bulgarian", "Catalan",
		"Chinese-Simplified", "Chinese-Traditional", "Croatian", 
		"Czech", "Danish", "Dutch", "English", "Estonian", "Finnish", 
		"French", "German", "Greek", "Hebrew", "Hungarian", "Icelandic", 
		"Indonesian", "Italian", "Japanese", "Korean", "Latvian", 
		"Lithuanian", "Norwegian", "Persian", "Polish", "Portuguese", 
		"Romanian", "Russian", "Slovak", "Serbian", "Slovenian", "Spanish", 
		"Swedish", "Thai", "Turkish"};
	
	/**
	 * Codes sent as --language; "Chinese-Simplified" at index 4 gives "szh", and the empty code at
	 * index 0 means no option.
	 */
	private String languagesAbbrev[] = {"", "ar", "bg", "ca","szh", "tzh", 
		"hr", "cs", "da", "nl", "en", "et", "fi", "fr", "de", "el", "he", 
		"hu", "is", "id", "it", "ja", "ko", "lv", "lt", "no", "fa", "pl",
		"pt", "ro", "ru", "sk", "sr", "sl", "es", "sv", "th", "tr"};
	
	/**
	 * Nulls the stored strings and most widget references, then creates the bottom-row buttons,
	 * streaming check box and script field. It runs first in the constructor, so these objects
	 * exist before they are handed to BottomPane.
	 */
	private void init(){

		firstIndexStr = null;
		numResultsStr = null;
		siteStr = null;
		searchTermStr = null;
		regionStr = null;
		typeStr = null;
		languageStr = null;
		countryStr = null;
		formatStr = null;

		firstIndex = null;
		numResults = null;
		site = null;
		searchTerm = null;

		printTotalResults = null;
		setTitle = null;
		similarOk = null;

		region = null;
		type = null;
		language = null;
		country = null;
		format = null;

		hours = null;
		mins = null;

		submit = new JButton("   Confirm  ");
		cancel = new JButton("   Cancel   ");
		getScriptFileButton = new JButton("  Browse  ");
		clear = new JButton("   Clear    ");
		streamingCheckBox = new JCheckBox();
		
		scriptField = new JTextField();
		
	}

	/**
	 * Lays out the form top to bottom: check boxes, the four labelled text fields, a
	 * format/type/language row, a country/region row, and then the shared bottom pane. pack sizes
	 * the window to fit this content.
	 */
	public YahooPane(JFrame parent) {
		super(parent, "Yahoo Extractor");
		init();
		
		try {
			// With '0' placeholders, a field the user never touches reads as zeros. If a mask
			// fails, the error is logged and hours and mins stay null.
			MaskFormatter hoursMask = new MaskFormatter("###");
			hoursMask.setPlaceholderCharacter('0');
			MaskFormatter minsMask = new MaskFormatter("##");
			minsMask.setPlaceholderCharacter('0');
			hours = new JFormattedTextField(hoursMask);
			mins = new JFormattedTextField(minsMask);
		} catch (Exception e) {
			logger.error("An error occured." , e);
		}

	    this.setLayout(new BorderLayout(5, 5));

		JPanel RunProgram = new JPanel(); 
		{
			RunProgram.setLayout(new BoxLayout(RunProgram, BoxLayout.PAGE_AXIS));
			RunProgram.setBorder((BorderFactory.createCompoundBorder(
					BorderFactory.createTitledBorder("Extraction Parameters"), 
					BorderFactory.createEmptyBorder(10, 10, 10, 10))));

			JPanel URLPanel = new JPanel();
			{
				URLPanel.setLayout(new BorderLayout(5, 5));
			}

			printTotalResults = new JCheckBox("Print total number of results for search term");
			setTitle = new JCheckBox("Name sites by title rather than by number");
			similarOk = new JCheckBox("Allow multiple results with similar content");
			
			JPanel checkboxes = new JPanel();
			checkboxes.setLayout(new BoxLayout(checkboxes, BoxLayout.Y_AXIS));
			checkboxes.add(printTotalResults);
			checkboxes.add(Box.createRigidArea(new Dimension(0, 5)));
			checkboxes.add(setTitle);
			checkboxes.add(Box.createRigidArea(new Dimension(0, 5)));
			checkboxes.add(similarOk);
			checkboxes.add(Box.createRigidArea(new Dimension(0, 5)));

			firstIndex = new JTextField(20);
			numResults = new JTextField(20);

			site = new JTextField(20);
			searchTerm = new JTextField(20);

			// Each text field reports edits to this pane, which copies the text into the matching
			// String field in changedUpdate.
			firstIndex.getDocument().addDocumentListener(this);
			numResults.getDocument().addDocumentListener(this);
			site.getDocument().addDocumentListener(this);
			searchTerm.getDocument().addDocumentListener(this);

			JLabel firstIndexLbl = new JLabel("First index of results");
			JLabel numResultsLbl = new JLabel("Number of results");

			JLabel siteLbl = new JLabel("Domain to search in");
			// The asterisk marks the one required field; getParameters returns null without a
			// search term.
			JLabel searchTermLbl = new JLabel("* Search term");
			
			JPanel firstIndexPane = new JPanel();
			JPanel numResultsPane = new JPanel();
			JPanel sitePane = new JPanel();
			JPanel searchTermPane = new JPanel();

			firstIndexPane.setLayout(new BorderLayout(5,5));
			numResultsPane.setLayout(new BorderLayout(5,5));
			sitePane.setLayout(new BorderLayout(5,5));
			searchTermPane.setLayout(new BorderLayout(5,5));

			firstIndexPane.add(firstIndexLbl, BorderLayout.WEST);
			firstIndexPane.add(firstIndex, BorderLayout.EAST);
			numResultsPane.add(numResultsLbl, BorderLayout.WEST);
			numResultsPane.add(numResults, BorderLayout.EAST);
			sitePane.add(siteLbl, BorderLayout.WEST);
			sitePane.add(site, BorderLayout.EAST);
			searchTermPane.add(searchTermLbl, BorderLayout.WEST);
			searchTermPane.add(searchTerm, BorderLayout.EAST);

			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.Y_AXIS));	
			
			{
				buttonPane.add(checkboxes);
				buttonPane.add(Box.createRigidArea(new Dimension(5, 5)));
				buttonPane.add(firstIndexPane);
				buttonPane.add(Box.createRigidArea(new Dimension(5, 5)));
				buttonPane.add(numResultsPane);
				buttonPane.add(Box.createRigidArea(new Dimension(5, 5)));
				buttonPane.add(sitePane);
				buttonPane.add(Box.createRigidArea(new Dimension(5, 5)));
				buttonPane.add(searchTermPane);   
				buttonPane.add(Box.createRigidArea(new Dimension(5, 5)));
			}

			// Each combo box sends its action command to actionPerformed, which records the
			// choice. Until that happens, its String stays null and no option is emitted, even
			// though the first entry is shown.
			String[] types = {"all", "phrase", "any"};
			type = new JComboBox(types);
			JLabel typeLbl = new JLabel("Type:  ");
			type.addActionListener(this);
			type.setActionCommand("type");
			JPanel typePanel = new JPanel();
			typePanel.setLayout(new BorderLayout());
			typePanel.add(typeLbl, BorderLayout.WEST);
			typePanel.add(type, BorderLayout.EAST);
			
			String[] formats = {"any", "html", "msword", "pdf", "ppt",
					"rss", "txt", "xls"};
			format = new JComboBox(formats);
			JLabel formatLbl = new JLabel("Format:  ");
			format.addActionListener(this);
			format.setActionCommand("format");
			JPanel formatPanel = new JPanel();
			formatPanel.setLayout(new BorderLayout());
			formatPanel.add(formatLbl, BorderLayout.WEST);
			formatPanel.add(format, BorderLayout.EAST);

			language = new JComboBox(languages);
			JLabel languageLbl = new JLabel("Language:  ");
			language.addActionListener(this);
			language.setActionCommand("language");
			JPanel languagePanel = new JPanel();
			languagePanel.setLayout(new BorderLayout());
			languagePanel.add(languageLbl, BorderLayout.WEST);
			languagePanel.add(language, BorderLayout.EAST);

			region = new JComboBox(regions);
			JLabel regionLbl = new JLabel("Region:  ");
			region.addActionListener(this);
			region.setActionCommand("region");
			JPanel regionPanel = new JPanel();
			regionPanel.setLayout(new BorderLayout());
			regionPanel.add(regionLbl, BorderLayout.WEST);
			regionPanel.add(region, BorderLayout.EAST);

			country = new JComboBox(countries);
			JLabel countryLbl = new JLabel("Country:  ");
			country.addActionListener(this);
			country.setActionCommand("country");
			JPanel countryPanel = new JPanel();
			countryPanel.setLayout(new BorderLayout());
			countryPanel.add(countryLbl, BorderLayout.WEST);
			countryPanel.add(country, BorderLayout.EAST);

			JPanel typeformat = new JPanel(new BorderLayout(5,5));
			typeformat.add(formatPanel, BorderLayout.WEST);
			typeformat.add(typePanel, BorderLayout.EAST);

			JPanel typeformatlanguage = new JPanel(new BorderLayout(5,5));
			typeformatlanguage.add(typeformat, BorderLayout.WEST);
			typeformatlanguage.add(languagePanel, BorderLayout.EAST);

			JPanel regioncountry = new JPanel(new BorderLayout(5,5));        
			regioncountry.add(countryPanel, BorderLayout.WEST);
			regioncountry.add(regionPanel, BorderLayout.EAST);

			JPanel YahooRun = new JPanel();
			YahooRun.setLayout(new BoxLayout(YahooRun, BoxLayout.Y_AXIS));

			{
				YahooRun.add(URLPanel);
				YahooRun.add(Box.createRigidArea(new Dimension(5, 5)));
				YahooRun.add(buttonPane);
				YahooRun.add(Box.createRigidArea(new Dimension(5, 5)));
				YahooRun.add(typeformatlanguage);  
				YahooRun.add(Box.createRigidArea(new Dimension(5, 5)));
				YahooRun.add(regioncountry);
				YahooRun.add(Box.createRigidArea(new Dimension(5, 5)));
				// The shared run controls created in init are handed to BottomPane along with this
				// pane.
				YahooRun.add(new BottomPane(this, scriptField, submit, cancel, 
						getScriptFileButton, streamingCheckBox, hours, mins, clear));
			}

			RunProgram.add(YahooRun);

		}

		JPanel mainTop = new JPanel(new BorderLayout(5,5));
		{  
			JPanel setTop = new JPanel(new BorderLayout(5,5));
			{
				setTop.add(RunProgram, BorderLayout.NORTH);
			}

			mainTop.add(setTop, BorderLayout.CENTER);
		}

		this.add(mainTop, BorderLayout.NORTH);
		this.pack();
	}

	/**
	 * Returns the form to its starting state. It empties the text fields, nulls the stored strings
	 * and the script path, selects the first entry of every combo box, and unticks the check
	 * boxes. It also resets the timer fields to zeros and locks them against editing.
	 */
	public void clear(){
		
		firstIndex.setText("");
		numResults.setText("");
		site.setText("");
		searchTerm.setText("");
		
		firstIndexStr = null;
		numResultsStr = null;
		siteStr = null;
		searchTermStr = null;
		
		regionStr = null;
		typeStr = null;
		languageStr = null;
		countryStr = null;
		formatStr = null;
		
		format.setSelectedIndex(0);
		type.setSelectedIndex(0);
		country.setSelectedIndex(0);
		language.setSelectedIndex(0);
		region.setSelectedIndex(0);
		printTotalResults.setSelected(false);
		setTitle.setSelected(false);
		similarOk.setSelected(false);
		scriptField.setText("");
		
		this.script = null;
		
		streamingCheckBox.setSelected(false);
		
		hours.setText("000");
		mins.setText("00");
		
		hours.setEditable(false);
		mins.setEditable(false);
		
	}
	

	/**
	 * Returns null when the search term is unset or empty. Otherwise it adds options in a fixed
	 * order, each only when its string is non-empty or its box is ticked, and appends the search
	 * term last as a bare argument. Example: term "cats" with print-total ticked, region Australia
	 * and nothing else set gives [--printAllNumResults, --region=au, cats].
	 */
	public List<String> getParameters(){
		
		if (searchTermStr == null || searchTermStr.isEmpty())
		{
			return null;
		}

		List<String> list = new ArrayList<String>();
		
		
		if (printTotalResults.isSelected())
		{
			list.add("--printAllNumResults");
		}
		
		if ((firstIndexStr != null) && (!firstIndexStr.isEmpty())){
			list.add("--firstIndex=" + firstIndexStr);
		}
		
		if ((numResultsStr != null) && (!numResultsStr.isEmpty())){
			list.add("--numResults=" + numResultsStr);
		}
		
		if ((regionStr != null) && (!regionStr.isEmpty())){
			list.add("--region=" + regionStr);
		}
		
		if ((typeStr != null) && (!typeStr.isEmpty())){
			list.add("--type=" + typeStr);
		}
		
		if ((languageStr != null) && (!languageStr.isEmpty())){
			list.add("--language=" + languageStr);
		}
		
		if ((countryStr != null) && (!countryStr.isEmpty())){
			list.add("--country=" + countryStr);
		}
		
		if ((siteStr != null) && (!siteStr.isEmpty())){
			list.add("--site=" + siteStr);
		}
		
		if ((formatStr != null) && (!formatStr.isEmpty())){
			list.add("--format=" + formatStr);
		}
		
		if ((similarOk.isSelected()))
		{
			list.add("--similar_ok");
		}
		
		if ((setTitle.isSelected()))
		{
			list.add("--setTitle");
		}

		list.add(searchTermStr);	
		
		return list;
	}

	/**
	 * Dispatches on the action command string. Combo commands record a selection, and the others
	 * handle the cancel, clear, browse, streaming and submit controls. On submit, prefixing "0"
	 * lets an empty timer field parse as zero, so hours "002" and mins "30" store 2 hours plus 30
	 * minutes in milliseconds.
	 */
	public void actionPerformed(ActionEvent e) {
		// The form is reset before the window closes.
		if (e.getActionCommand().equals("cancel")) {
			clear();
			this.dispose();
		} 
		else if (e.getActionCommand().equals("clear")) {
			clear(); 
		} 
		else if (e.getActionCommand().equals("type")) {
			// Type and format keep the displayed text itself as the option value, for example
			// "phrase".
			typeStr = (String) type.getSelectedItem();
		}
		else if (e.getActionCommand().equals("region")) {
			// Maps the selected position to its code; the empty code for "Any" becomes null so
			// getParameters skips --region.
			regionStr = regionsAbbrev[region.getSelectedIndex()];
			if (regionStr.isEmpty()){
				regionStr = null;
			}
		}
		else if (e.getActionCommand().equals("language")) {
			languageStr = languagesAbbrev[language.getSelectedIndex()];
			if (languageStr.isEmpty()){
				languageStr = null;
			}
		}
		else if (e.getActionCommand().equals("country")) {
			countryStr = countriesAbbrev[country.getSelectedIndex()];
			if (countryStr.isEmpty()){
				countryStr = null;
			}
		}
		else if (e.getActionCommand().equals("format")) {
			formatStr = (String) format.getSelectedItem();
		}
		else if(e.getActionCommand().equals("getScript")){
			// The chooser opens in Vars.cwd and accepts files only.
			JFileChooser chooser = new JFileChooser(Vars.cwd);
	        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
	        chooser.setDialogTitle("Select script file");
	        chooser.setApproveButtonText("Select");

	        int returnVal = chooser.showOpenDialog(Vars.parentFrame);
	        // Cancelling the dialog leaves the previous script path untouched.
	        if(returnVal != JFileChooser.APPROVE_OPTION) {
	            return;
	        }
	        scriptField.setText(chooser.getSelectedFile().getPath());
	        script = scriptField.getText();
		}
		else if(e.getActionCommand().equals("stream")) {
			// Ticking streaming unlocks the hour and minute fields and blanks them; unticking
			// locks them and also blanks them.
			hours.setEditable(streamingCheckBox.isSelected());
			hours.setText("");
			mins.setEditable(streamingCheckBox.isSelected());
			mins.setText("");
		}
		
		else if(e.getActionCommand().equals("submit")) {
			// hours and minutes converted to milliseconds
			this.time = Long.parseLong(0+hours.getText())*MILLIS_PER_HOUR
					+ Long.parseLong(0+mins.getText())*MILLIS_PER_MIN;
			// The run time is stored before any checks. From here, the first index must parse as
			// an integer of at least 1, so an empty or blank field is rejected with a warning and
			// the window stays open.
			String s = firstIndex.getText().trim();
			
			int test = -1;
		    try {
		    	test = Integer.parseInt(s);
		    }
		    catch (NumberFormatException nfe) {
		        JOptionPane.showMessageDialog(null, "Please provide a valid integer for the first index field.", "WARNING", JOptionPane.WARNING_MESSAGE);
		        return;
		    }
		    
		    if (test < 1)
		    {
		    	JOptionPane.showMessageDialog(null, "Please provide a positive integer value for the first index field.", "WARNING", JOptionPane.WARNING_MESSAGE);
		    	return;
		    }
		    
		    // The parsed number is stored instead of the raw text, so " 07 " becomes "7".
		    firstIndexStr = test + "";
		    
		    // If the checks below fail, firstIndexStr already holds its new value and the window
		    // stays open.
		    s = numResults.getText().trim();
		    
		    try {
		    	test = Integer.parseInt(s);
		    }
		    catch (NumberFormatException nfe) {
		        JOptionPane.showMessageDialog(null, "Please provide a valid integer for the Number of Results field.", "WARNING", JOptionPane.WARNING_MESSAGE);
		        return;
		    }
		    
		    if (test < 1)
		    {
		    	JOptionPane.showMessageDialog(null, "Please provide a positive integer value for the Number of Results field.", "WARNING", JOptionPane.WARNING_MESSAGE);
		    	return;
		    }
		    
		    // Reached only when both numbers are at least 1; the window is then disposed so the
		    // caller can read the parameters.
		    numResultsStr = test + "";
		    
		    // If it all checks out, we can dispose of this window.
			this.dispose();
			
		}
	}

	/**
	 * Finds which text field changed by comparing its document with each field's document, then
	 * copies that field's text into the matching String. Afterwards, submit is enabled only while
	 * the search term is non-empty.
	 */
	public void changedUpdate(DocumentEvent e) {
		if(e.getDocument().equals(firstIndex.getDocument()))
			firstIndexStr = firstIndex.getText();
		else if (e.getDocument().equals(numResults.getDocument()))
			numResultsStr = numResults.getText();
		else if (e.getDocument().equals(site.getDocument()))
			siteStr = site.getText();
		else if (e.getDocument().equals(searchTerm.getDocument()))
			searchTermStr = searchTerm.getText();	
		else if (e.getDocument().equals(scriptField.getDocument()))
			script = scriptField.getText();
		
		
		
		if ((searchTermStr != null) && (!searchTermStr.isEmpty())){
			submit.setEnabled(true);
		}
		else {
			submit.setEnabled(false);
		}
		
	}

	/**
	 * Standalone launcher: configures console logging and tries the system look and feel, logging
	 * any failure and carrying on. It then opens an 800 by 600 frame that exits the program on
	 * close and shows this pane with that frame as parent.
	 */
	public static void main(String[] args) {
		AllToConsoleConfigurator.configure();
		
		try {
		    // Set System L&F
			UIManager.setLookAndFeel(
		        UIManager.getSystemLookAndFeelClassName());
		} 
		catch (Exception e) {
			logger.error("An error loading the look and feel occured.", e);
		}
		JFrame frame = new JFrame();
		frame.setSize(800, 600);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
		YahooPane yp = new YahooPane(frame);
		yp.setVisible(true);
	}

}
