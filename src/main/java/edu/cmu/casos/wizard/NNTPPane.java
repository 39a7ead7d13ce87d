package edu.cmu.casos.wizard;

import edu.cmu.casos.gui.Vars;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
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
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.text.MaskFormatter;

/**
 * Dialog that collects NNTP extraction options and turns them into command-line style arguments
 * through getParameters.
 */
public class NNTPPane extends ExtractorPane {

	private static final long serialVersionUID = -7678684287242996556L;

	// Strings used by RunProgram Panel
	private String serverStr, usernameStr, passwordStr, newsgroupStr, maxcountStr, startdatedayStr, startdatemonthStr, startdateyearStr, 
	enddatedayStr, enddatemonthStr, enddateyearStr;

	// Fields and buttons for creating the NNTP tools
	private JTextField server, username, password, newsgroup, maxcount, scriptField;
	
	private JCheckBox specifyStartDate;
	
	private JCheckBox streamingCheckBox; 
	
	//drop down list used to pick day, month, or year
	private JComboBox enddateyear, enddatemonth, enddateday, startdateyear, startdatemonth, startdateday;

	private JButton submit, cancel, getScriptFileButton, clear;
	
	private JFormattedTextField hours, mins;


	/**
	 * Resets every field before the constructor builds the form. The buttons, streaming check box
	 * and script field must exist here because the constructor hands them to BottomPane.
	 */
	private void init() {

		// empty the field Strings
		serverStr = usernameStr  = passwordStr = newsgroupStr = maxcountStr = startdatedayStr = startdatemonthStr = 
			startdateyearStr = enddatedayStr = enddatemonthStr = enddateyearStr = null;

		// Fields and buttons for creating the NNTP tools Strings
		server = username = password = newsgroup = maxcount = null;
		specifyStartDate = null;
		
		startdateday=startdatemonth=startdateyear=enddateday=enddatemonth=enddateyear=null;
		hours=mins=null;
		
		submit = new JButton("    Run     ");
		cancel = new JButton("   Cancel   ");
		getScriptFileButton = new JButton("  Browse  ");
		clear = new JButton("   Clear    ");
		
		streamingCheckBox = new JCheckBox();
		scriptField = new JTextField();
	}

	public NNTPPane(JFrame parent) {		
		super(parent, "NNTP Extractor");

		init();

		// Attempt to define a mask formatter so that only numbers can be entered in
		// the hours and minutes text fields
		try
		{
			// Create hours and minutes formatter masks
			MaskFormatter hoursMask = new MaskFormatter("###");
			// The placeholder '0' makes unfilled positions read as zeros, so typing 5 into hours
			// shows "005".
			hoursMask.setPlaceholderCharacter('0');
			MaskFormatter minsMask = new MaskFormatter("##");
			minsMask.setPlaceholderCharacter('0');
			
			hours = new JFormattedTextField(hoursMask);
			mins = new JFormattedTextField(minsMask);
		} catch (Exception e){}

		// Create MainInput Panel
		setLayout(new BorderLayout(5,5));

		// set up the nntp panel --  this is used to grab news off a nntp server
		JPanel RunProgram = new JPanel();		
		RunProgram.setLayout(new BoxLayout(RunProgram, BoxLayout.Y_AXIS));
		RunProgram.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder("Run Program"),
				BorderFactory.createEmptyBorder(10,10,10,10)));

		
		// these are all the text fields in the program
		server = new JTextField(15);
		username = new JTextField(15);
		password = new JPasswordField(15);
		newsgroup = new JTextField(15);
		maxcount = new JTextField(15);
		
		server.setActionCommand("server");
		username.setActionCommand("username");
		password.setActionCommand("password");
		newsgroup.setActionCommand("newsgroup");
		maxcount.setActionCommand("maxcount");

		// These document listeners route edits to changedUpdate, which copies the text into the
		// matching *Str field.
		server.getDocument().addDocumentListener(this);
		username.getDocument().addDocumentListener(this);
		password.getDocument().addDocumentListener(this);
		newsgroup.getDocument().addDocumentListener(this);
		maxcount.getDocument().addDocumentListener(this);

		// these are all the labels corresponding to the above text fields
		server.setToolTipText("A port can be specified through the syntax server:port");
		JLabel serverLbl = new JLabel("* Server:");
		JLabel usernameLbl = new JLabel("Username to authenticate with:");
		JLabel passwordLbl = new JLabel("Password to authenticate with:");
		JLabel newsgroupLbl = new JLabel("* Newsgroup:");
		JLabel maxcountLbl = new JLabel("Maximum number of messages to download:");

		// panels for each of the labels and text fields
		JPanel serverPanel = new JPanel();
		JPanel usernamePanel = new JPanel();
		JPanel passwordPanel = new JPanel();
		JPanel newsgroupPanel = new JPanel();
		JPanel maxcountPanel = new JPanel();
		
		serverPanel.setLayout(new BorderLayout(5,5));
		usernamePanel.setLayout(new BorderLayout(5,5));
		passwordPanel.setLayout(new BorderLayout(5,5));
		newsgroupPanel.setLayout(new BorderLayout(5,5));
		maxcountPanel.setLayout(new BorderLayout(5,5));
		
		serverPanel.add(serverLbl, BorderLayout.WEST);
		serverPanel.add(server, BorderLayout.EAST);
		usernamePanel.add(usernameLbl, BorderLayout.WEST);
		usernamePanel.add(username, BorderLayout.EAST);
		passwordPanel.add(passwordLbl, BorderLayout.WEST);
		passwordPanel.add(password, BorderLayout.EAST);
		newsgroupPanel.add(newsgroupLbl, BorderLayout.WEST);
		newsgroupPanel.add(newsgroup, BorderLayout.EAST);
		maxcountPanel.add(maxcountLbl, BorderLayout.WEST);
		maxcountPanel.add(maxcount, BorderLayout.EAST);

		/* These are the combo boxes for choosing the date range limits */
		
		//check box that enables users to set date range limits
		specifyStartDate = new JCheckBox("Specify start and end dates");
		specifyStartDate.setActionCommand("specifystartdate");
		specifyStartDate.addActionListener(this);		
		JPanel checkBoxPanel = new JPanel();
		checkBoxPanel.setLayout(new BorderLayout(5,5));
		checkBoxPanel.add(specifyStartDate, BorderLayout.WEST);

		//label for drop down list for days months and years
		JLabel startDayLbl = new JLabel("Specify start day:");
		JLabel startMonthLbl = new JLabel("Specify start month:");
		JLabel startYearLbl = new JLabel("Specify start year:");
		JLabel endDayLbl = new JLabel("Specify end day:");
		JLabel endMonthLbl = new JLabel("Specify end month:");
		JLabel endYearLbl = new JLabel("Specify end year:");
		
		//establish the dates (needed to set the default date)
		Date todayDate = new Date();
		GregorianCalendar todayCalendar = new GregorianCalendar();
		todayCalendar.setTime(todayDate);

		//fill the month drop down
		String[] monthsStr = new DateFormatSymbols().getMonths();
		ArrayList<String> monArrayList = new ArrayList<String> (Arrays.asList(monthsStr));
		// getMonths returns 13 entries, and the last is empty for a Gregorian calendar. Dropping
		// it leaves 12 names, so combo index 0..11 lines up with Calendar.MONTH.
		monArrayList.remove("");
		monthsStr = monArrayList.toArray(new String[0]);
		startdatemonth = new JComboBox(monthsStr);
		enddatemonth = new JComboBox(monthsStr);
		startdatemonth.addActionListener(this);
		startdatemonth.setActionCommand("startdatemonth");
		enddatemonth.addActionListener(this);
		enddatemonth.setActionCommand("enddatemonth");

		//fill the days drop down
		ArrayList<String> daysList = new ArrayList<String>();
		// Days 1..31 are listed in order, so selected index + 1 is the day number.
		for (int i=1; i < 32; i++){
			daysList.add(new Integer(i).toString());
		}
		String [] daysStrings = daysList.toArray(new String[0]);		
		startdateday = new JComboBox(daysStrings);
		enddateday = new JComboBox(daysStrings);
		startdateday.addActionListener(this);
		startdateday.setActionCommand("startdateday");
		enddateday.addActionListener(this);
		enddateday.setActionCommand("enddateday");
		
		//fill the years drop down
		ArrayList<String> yearsList = new ArrayList<String>();
		// Years run from the current year down to 1986. Index 0 is the current year, so the year
		// combos default to it without an explicit selection.
		for (int i=todayCalendar.get(todayCalendar.YEAR);i >= 1986; i--){
			yearsList.add(new Integer(i).toString());
		}
		String [] yearsStrings = yearsList.toArray(new String[0]);		
		startdateyear = new JComboBox(yearsStrings);
		enddateyear = new JComboBox(yearsStrings);
		startdateyear.addActionListener(this);
		startdateyear.setActionCommand("startdateyear");
		enddateyear.addActionListener(this);
		enddateyear.setActionCommand("enddateyear");
		
		//set the defaults
		startdatemonth.setSelectedIndex(todayCalendar.get(todayCalendar.MONTH));
		enddatemonth.setSelectedIndex(todayCalendar.get(todayCalendar.MONTH));
		enddateday.setSelectedItem(new Integer(todayCalendar.get(todayCalendar.DAY_OF_MONTH)).toString());
		startdateday.setSelectedItem(new Integer(todayCalendar.get(todayCalendar.DAY_OF_MONTH)).toString());
		
		//no date range is used until the check box is selected
		startdatemonthStr = enddatemonthStr = startdatedayStr = enddatedayStr = startdateyearStr = enddateyearStr = null;
		
		JPanel startMonthPanel = new JPanel(new BorderLayout(5, 5));
		startMonthPanel.add(startMonthLbl, BorderLayout.WEST);
		startMonthPanel.add(startdatemonth, BorderLayout.EAST);
		JPanel endMonthPanel = new JPanel(new BorderLayout(5, 5));
		endMonthPanel.add(endMonthLbl, BorderLayout.WEST);
		endMonthPanel.add(enddatemonth, BorderLayout.EAST);

		JPanel startDayPanel = new JPanel(new BorderLayout(5, 5));
		startDayPanel.add(startDayLbl, BorderLayout.WEST);
		startDayPanel.add(startdateday, BorderLayout.EAST);
		JPanel endDayPanel = new JPanel(new BorderLayout(5, 5));
		endDayPanel.add(endDayLbl, BorderLayout.WEST);
		endDayPanel.add(enddateday, BorderLayout.EAST);

		JPanel startYearPanel = new JPanel(new BorderLayout(5, 5));
		startYearPanel.add(startYearLbl, BorderLayout.WEST);
		startYearPanel.add(startdateyear, BorderLayout.EAST);
		JPanel endYearPanel = new JPanel(new BorderLayout(5, 5));
		endYearPanel.add(endYearLbl, BorderLayout.WEST);
		endYearPanel.add(enddateyear, BorderLayout.EAST);
		
		//place the drop downs in a panel
		JPanel startPanel = new JPanel();
		startPanel.setLayout(new BoxLayout(startPanel, BoxLayout.Y_AXIS));
		startPanel.add(startMonthPanel);
		startPanel.add(startDayPanel);
		startPanel.add(startYearPanel);
		JPanel endPanel = new JPanel();
		endPanel.setLayout(new BoxLayout(endPanel, BoxLayout.Y_AXIS));
		endPanel.add(endMonthPanel);
		endPanel.add(endDayPanel);
		endPanel.add(endYearPanel);
		
		JPanel datesPanel = new JPanel();
		datesPanel.setLayout(new BorderLayout(5,5));
		datesPanel.add(startPanel, BorderLayout.WEST);
		datesPanel.add(endPanel, BorderLayout.EAST);

		// The date combos stay disabled until "specifystartdate" enables them.
		startdatemonth.setEnabled(false);
		enddatemonth.setEnabled(false);
		startdateday.setEnabled(false);
		enddateday.setEnabled(false);
		startdateyear.setEnabled(false);
		enddateyear.setEnabled(false);
		
		
		// Create the nntp panel form
		JPanel form = new JPanel();
		form.setLayout(new BoxLayout(form, BoxLayout.Y_AXIS));
		form.add(checkBoxPanel);
		form.add(Box.createRigidArea(new Dimension(0, 5)));
		form.add(datesPanel);
		form.add(Box.createRigidArea(new Dimension(0, 5)));
		form.add(Box.createRigidArea(new Dimension(0, 5)));
		form.add(serverPanel);
		form.add(Box.createRigidArea(new Dimension(0, 5)));
		form.add(usernamePanel);
		form.add(Box.createRigidArea(new Dimension(0, 5)));
		form.add(passwordPanel);
		form.add(Box.createRigidArea(new Dimension(0, 5)));
		form.add(newsgroupPanel);
		form.add(Box.createRigidArea(new Dimension(0, 5)));
		form.add(maxcountPanel);
		form.add(Box.createRigidArea(new Dimension(0, 5)));
		// BottomPane gets the shared buttons and fields. Their action commands reach
		// actionPerformed in this class.
		form.add(new BottomPane(this, scriptField, submit, cancel, getScriptFileButton, streamingCheckBox, hours, mins, clear));

		
		// Add the form to the runProgram panel
		RunProgram.add(form);


		// Set up the panel that holds the nntp panel
		JPanel mainTop = new JPanel(new BorderLayout(5,5));

		// Set up the panel that holds the runProgram panel
		JPanel setTop = new JPanel(new BorderLayout(5,5));
		setTop.add(RunProgram, BorderLayout.NORTH);
		
		// Add both panels to the display
		mainTop.add(setTop, BorderLayout.CENTER);

		add(mainTop, BorderLayout.NORTH);

		pack();
	}

	/**
	 * Clears the data (optional) fields back to the default.
	 * <br><br>
	 * Done by pressing the Clear button on any panel.
	 * 
	 * Pre:
	 * 		None
	 * 
	 * Post:
	 * 		None
	 */
	public void clear(){
		// clear text fileds
		server.setText("");
		username.setText("");
		password.setText("");
		newsgroup.setText("");
		maxcount.setText("");

		// clear command strings
		serverStr = usernameStr  = passwordStr = maxcountStr = startdatedayStr = startdatemonthStr = 
			startdateyearStr = enddatedayStr = enddatemonthStr = enddateyearStr = null;

		// Same defaults as the constructor, plus the year is explicitly reset to the current year.
		Date date = new Date();
		GregorianCalendar todayCalendar = new GregorianCalendar();
		todayCalendar.setTime(date);
		startdatemonth.setSelectedIndex(todayCalendar.get(todayCalendar.MONTH));
		enddatemonth.setSelectedIndex(todayCalendar.get(todayCalendar.MONTH));
		startdateday.setSelectedItem(new Integer(todayCalendar.get(todayCalendar.DAY_OF_MONTH)).toString());
		enddateday.setSelectedItem(new Integer(todayCalendar.get(todayCalendar.DAY_OF_MONTH)).toString());
		startdateyear.setSelectedItem(new Integer(todayCalendar.get(todayCalendar.YEAR)).toString());
		enddateyear.setSelectedItem(new Integer(todayCalendar.get(todayCalendar.YEAR)).toString());
		
		startdatemonth.setEnabled(false);
		enddatemonth.setEnabled(false);
		startdateday.setEnabled(false);
		enddateday.setEnabled(false);
		startdateyear.setEnabled(false);
		enddateyear.setEnabled(false);
		
		specifyStartDate.setSelected(false);

		// Changing the combo selections above fires action events that set the date strings again,
		// so they must be cleared after those calls, not before.
		startdatemonthStr=enddatemonthStr=startdatedayStr=enddatedayStr=startdateyearStr = enddateyearStr=null;
		
		scriptField.setText("");
		script=null;
		
		streamingCheckBox.setSelected(false);
		// Shows the all-zero masks, for example "000" and "00". With the text fields read-only,
		// the streaming interval stays at zero.
		hours.setText("000");
		mins.setText("00");
		hours.setEditable(false);
		mins.setEditable(false);
	}
		
	/**
	 * Helper method for converting an integer to a string with at least two digits
	 * 
	 * e.g. 1 would become "01"
	 * e.g. 2 would become "02"
	 * e.g. 12 would become "12"
	 * 
	 * @param n
	 * @return
	 */
	private static String twoDigitString(final int n) {
		// For 0..9 a leading zero is added, so 7 becomes "07". Values 10 and above are returned as
		// they are.
		if (n < 10) {
			return "0" + n;
		} else {
			return "" + n;
		}
	}
	
	/**
	 * Gets an array of Strings that contains the parameters corresponding to the input boxes
	 * selected.  If an optional field is left empty, the optional field is not added to the parameters.
	 * 
	 * <br><br>
	 * Pre:
	 * 		None
	 * 
	 * Post:
	 * 		None
	 * 
	 * @return The ArrayList<String> that contains the parameters.
	 * Null if either the serverStr or newsgroupStr are null or empty.
	 */
	public List<String> getParameters() {

		// the user must specify a server and a newsgroup to extract data from
		
		if (serverStr == null || newsgroupStr == null || serverStr.isEmpty() || newsgroupStr.isEmpty()) {
			// A null result tells the caller the required server or newsgroup is missing.
			return null;
		}
		
		// We will be sending a list of Strings back to the caller. 
		List<String> list = new ArrayList<String>();

		// process the parameters, adding the appropriate Strings to the list of Strings

		if ((usernameStr != null)  && !usernameStr.isEmpty()) {
			list.add("--username=" + usernameStr);
		}
		
		if ((passwordStr != null) && !passwordStr.isEmpty()) {
			list.add("--password=" + passwordStr);
		}
		
		// The check box branch sets or clears all six date strings together, so a non-null day
		// implies year and month are set too. For example, this gives "--start-date=2010-03-07".
		if (startdatedayStr !=null){
			list.add("--start-date=" + startdateyearStr + "-" + startdatemonthStr + "-" + startdatedayStr);
		}
		
		if (enddatedayStr != null){
			list.add("--end-date=" + enddateyearStr + "-" + enddatemonthStr + "-" + enddatedayStr);
		}
		
		// The max count is passed as typed, with no numeric check in this class.
		if ((maxcountStr !=null) && !maxcountStr.isEmpty()) {
			list.add("--max-count=" + maxcountStr);
		}
		
		// server and newsgroup are the required fields
		list.add(serverStr);
		list.add(newsgroupStr);

		return list;
	}
	/**
	 * Method used to update the variable strings based on the events created modifying
	 * the text fields.
	 * <br><br>
	 * Pre:
	 * 		None
	 * 
	 * Post:
	 * 		None
	 * 
	 * 
	 * @param e - the actions performed event passed by the listener.
	 */
	public void actionPerformed(ActionEvent e) {

		// ----Handle close for dialog----
		if (e.getActionCommand().equals("cancel")) {
			// Clearing before dispose means a reopened dialog starts from the defaults.
			clear(); 
			dispose();	
		} 
		
		// ----Reset the text boxes if the user presses the "Clear" button----
		else if (e.getActionCommand().equals("clear")) {
			clear();
		} 
		
		// enable the text field if the user checks the box for streaming
		else if (e.getActionCommand().equals("stream")) {

			// Toggling streaming resets the interval to zero whichever way the box is toggled.
			hours.setEditable(streamingCheckBox.isSelected());
			mins.setEditable(streamingCheckBox.isSelected());
			hours.setText("000");
			mins.setText("00");
		}
		// ----Handle a browse button click----
		else if (e.getActionCommand().equals("getScript")) {
			JFileChooser chooser = new JFileChooser(Vars.cwd);
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			chooser.setDialogTitle("Select script file");
			chooser.setApproveButtonText("Select");
			
			//check to see if the user approved the action
			int returnVal = chooser.showOpenDialog(Vars.parentFrame);
		
			// On cancel or error the script path is left unchanged.
			if (returnVal != JFileChooser.APPROVE_OPTION)
				return; 

			scriptField.setText(chooser.getSelectedFile().getPath());
			// The path is stored both in the field and in the script value returned by
			// getScriptFile.
			script = scriptField.getText(); 
		}
		// enable the text field if the user checks the box for streaming
		else if (e.getActionCommand().equals("stream")) {
			hours.setEditable(streamingCheckBox.isSelected());
			hours.setText("");
			mins.setEditable(streamingCheckBox.isSelected());
			mins.setText("");
		}
		
		//set the year dates
		else if (e.getActionCommand().equals("enddateyear")){
			enddateyearStr = (String) enddateyear.getSelectedItem();
		}
		
		//set the day dates
		else if (e.getActionCommand().equals("enddateday")){
			// Index + 1 gives the day, so index 6 becomes "07".
			enddatedayStr = twoDigitString((enddateday.getSelectedIndex())+1);
		}
		
		//set the month dates
		else if (e.getActionCommand().equals("enddatemonth")){
			// Index + 1 gives the calendar month, so index 2 (the third month) becomes "03".
			enddatemonthStr = twoDigitString((enddatemonth.getSelectedIndex())+1);
		}
		
		//set the year dates
		else if (e.getActionCommand().equals("startdateyear")){
			startdateyearStr = (String) startdateyear.getSelectedItem();
		}
		
		//set the day dates
		else if (e.getActionCommand().equals("startdateday")){
			startdatedayStr = twoDigitString((startdateday.getSelectedIndex())+1);
		}
		
		//set the month dates
		else if (e.getActionCommand().equals("startdatemonth")){
			startdatemonthStr = twoDigitString((startdatemonth.getSelectedIndex())+1);
		}
		
		//set the check box for specifying a start date
		else if (e.getActionCommand().equals("specifystartdate")){
			// Only the "specifystartdate" check box uses this command, so the cast holds.
			boolean status = ((JCheckBox) e.getSource()).isSelected();
			startdatemonth.setEnabled(status);
			enddatemonth.setEnabled(status);
			startdateday.setEnabled(status);
			enddateday.setEnabled(status);
			startdateyear.setEnabled(status);
			enddateyear.setEnabled(status);
			
			if (status){
				// Ticking the box captures the current selections at once. Without this, a range
				// left at its defaults would never be sent, because no combo event would fire.
				startdateyearStr = (String) startdateyear.getSelectedItem();
				startdatemonthStr = twoDigitString((startdatemonth.getSelectedIndex())+1);
				startdatedayStr = twoDigitString((startdateday.getSelectedIndex())+1);
				enddateyearStr = (String) enddateyear.getSelectedItem();
				enddatemonthStr = twoDigitString((enddatemonth.getSelectedIndex())+1);
				enddatedayStr = twoDigitString((enddateday.getSelectedIndex())+1);
			}
			else{
				// Unticking removes both dates from the parameters.
				startdateyearStr = startdatedayStr = startdatemonthStr = enddateyearStr = enddatedayStr = enddatemonthStr = null;
			}
		}
		
		// Handle the Run button: store the streaming interval and close the dialog
		else if (e.getActionCommand().equals("submit")){
			
			// Converts the interval to milliseconds. The "0" prefix makes an empty field parse as
			// 0. For example, "002" and "30" give 2*3,600,000 + 30*60,000 = 9,000,000.
			time = ((Long.parseLong("0"+hours.getText())*MILLIS_PER_HOUR) + (Long.parseLong("0"+mins.getText())*MILLIS_PER_MIN));
			
			dispose();
		}
	}

	/**
	 * Method used to update the variable strings based on the events created modifying
	 * the text fields.
	 * <br><br>
	 * Pre:
	 * 		None
	 * 
	 * Post:
	 * 		None
	 * 
	 * @param e - the changed UPdate event passed by the listener.
	 */
	public void changedUpdate(DocumentEvent e) {

		// set the proper string to be equal to the string in the text field

		if (e.getDocument().equals(server.getDocument())) {
			serverStr = server.getText();

		} else if (e.getDocument().equals(username.getDocument())) {
			usernameStr = username.getText();

		} else if (e.getDocument().equals(password.getDocument())) {
			passwordStr = password.getText();

		} else if (e.getDocument().equals(newsgroup.getDocument())) {
			newsgroupStr = newsgroup.getText();

		} else if (e.getDocument().equals(maxcount.getDocument())) {
			maxcountStr = maxcount.getText();

		} else if (e.getDocument().equals(scriptField.getDocument())) {
			script = scriptField.getText(); 
		}		

		// If the required fields are not complete, we must disable the submit button

		if (serverStr == null
				|| newsgroupStr == null
				|| serverStr.isEmpty()
				|| newsgroupStr.isEmpty()) {
			submit.setEnabled(false);
		} else {
			submit.setEnabled(true);
		}
	}

	/**
	 * Returns the path set by Browse or by typing, or null after clear.
	 */
	public String getScriptFile() {
		return script;
	}
}
