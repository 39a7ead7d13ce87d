package edu.cmu.casos.wizard;

import edu.cmu.casos.gui.Vars;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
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
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.text.MaskFormatter;

/**
 * prompts user for parameters for running the Digg
 */
public class DiggPane extends ExtractorPane
{
	/**
	 * Version id for Java serialization of this Swing window.
	 */
	private static final long serialVersionUID = 2804600443952079469L;

	/**
	 * Preferred width and height, in pixels, of the scroll pane that holds every section.
	 */
	public static final int width = 600;
	public static final int height = 500;
	private JTextField scriptField;
	private JButton submit, cancel;
	private JButton getScriptFileButton;
	private JButton clear;
	private JCheckBox streamingCheckBox;
	private JCheckBox maxdateUserCkb, mindateUserCkb;
	private JCheckBox maxdateStoryCkb, mindateStoryCkb;
	private JCheckBox allDialoggInfoCkb, allTopicInfoCkb, allContainerInfoCkb;
	private JCheckBox getUpPopInfoCkb;

	private JFormattedTextField hours;
	private JFormattedTextField mins;

	private JTextField usernameUserTxt, countUserTxt;
	private JTextField storyidTxt, countStoryTxt, keywordsStoryTxt;
	private JTextField diggidTxt;
	private JTextField commentidTxt, commentCountTxt;
	private JTextField containerUpPopTxt, topicUpPopTxt, countUpPopTxt;
	private JComboBox maxdayUser, maxmonthUser, maxyearUser;
	private JComboBox mindayUser, minmonthUser, minyearUser;
	private JComboBox sortCbxUser;
	private JComboBox thumbCbxUser;
	private JComboBox maxdayStory, maxmonthStory, maxyearStory;
	private JComboBox mindayStory, minmonthStory, minyearStory;
	private JComboBox sortCbxStory;
	private JComboBox thumbCbxStory;
	private JComboBox sortUpPopCbx;

	private String usernameUserStr, countUserStr;
	private String storyidStr, countStoryStr, keywordsStoryStr;
	private String diggidStr;
	private String commentidStr, commentCountStr;
	private String containerUpPopStr, topicUpPopStr, countUpPopStr;
	private String sortUserStr, sortStoryStr, thumbnailUserStr, thumbnailStoryStr, sortUpPopStr;
	private String monthsStr[], daysStrings[], yearsStrings[];

	/**
	 * Sort values are passed through verbatim as the sort parameter. Entry 0 is the empty choice
	 * that the combo boxes are reset to.
	 */
	public static final String[] sortOptions =
		{"", "promote_date-desc", "promote_date-asc", "submit_date-desc", "submit_date-asc",
		 "digg_count-desc", "digg_count-asc", "date-desc", "date-asc"};

	/**
	 * Labels shown in the thumbnail combo boxes. Each index must line up with thumbnailAbbrev,
	 * because the selected index, not the label, is what gets translated.
	 */
	public static final String[] thumbnailsizeOptions =
		{"", "Thumbnail, 80x80 pixels", "User profile history, 30x30 pixels",
		 "Small, 48x48 pixels", "Medium, 120x120 pixels", "Large, 160x160 pixels",
		 "Permalink, max 160x160 pixels"};

	/**
	 * Codes sent as thumbnail_size, indexed in parallel with thumbnailsizeOptions. Index 0 is
	 * null, so choosing the empty entry leaves thumbnailUserStr or thumbnailStoryStr null and no
	 * thumbnail_size parameter is emitted. For example, index 4 ("Medium, 120x120 pixels") becomes
	 * "m".
	 */
	public static final String[] thumbnailAbbrev =
		{null, "t", "a", "s", "m", "l", "p"};

	/**
	 * Resets the entered values and creates the shared bottom-row controls. It must run before any
	 * section is built, because the constructor passes these buttons and fields to BottomPane.
	 */
	public void init()
	{
		countUpPopStr = null;
		topicUpPopStr = null;
		containerUpPopStr = null;
		commentCountStr = null;
		commentidStr = null;
		diggidStr = null;
		keywordsStoryStr = null;
		countStoryStr = null;
		storyidStr = null;
		countUserStr = null;
		usernameUserStr = null;
		// These two checkboxes are created again in createUserInfoPanel. Nulling them here only
		// clears what a previous build left behind.
		mindateUserCkb = null;
		maxdateUserCkb = null;
		// hours and mins remain null if the mask setup in the constructor throws, because the
		// empty catch leaves them unassigned.
		mins = null;
		hours = null;

		submit = new JButton("    Run     ");
		cancel = new JButton("   Cancel   ");
		getScriptFileButton = new JButton("  Browse  ");
		clear = new JButton("   Clear    ");
		streamingCheckBox = new JCheckBox();
		scriptField = new JTextField();
	}

	/**
	 * Builds the whole form in a fixed order. setupTime must fill the month, day and year arrays
	 * before any create*Panel call, because those calls build their combo boxes straight from the
	 * arrays.
	 */
	public DiggPane(JFrame parent)
	{
		super(parent, "Digg Extractor");

		init();

		// set layout
		setLayout(new BorderLayout(5, 5));

		//setup the mask format for jformatted text fields
		try
		{
			// The placeholder '0' makes unfilled mask positions read as zeros. Hours accept up to
			// three digits (0-999) and minutes two (0-99).
			MaskFormatter hoursMask = new MaskFormatter("###");
			hoursMask.setPlaceholderCharacter('0');
			MaskFormatter minsMask = new MaskFormatter("##");
			minsMask.setPlaceholderCharacter('0');
			hours = new JFormattedTextField(hoursMask);
			mins = new JFormattedTextField(minsMask);
		}
		catch (Exception e)
		{ }

		JPanel RunProgram = new JPanel();
		RunProgram.setLayout(new BoxLayout(RunProgram, BoxLayout.PAGE_AXIS));
		RunProgram.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createTitledBorder("Run Program"),
			BorderFactory.createEmptyBorder(10, 10, 10, 10)));

		// setup the months, years, dates data structure to set up the combo boxes
		setupTime();

		// create the panels
		JPanel UserInfoPanel = createUserInfoPanel();
		// Each create*Panel call assigns its own fields and registers this pane as a listener.
		// actionPerformed and changedUpdate rely on all of them being non-null.
		JPanel StoryInfoPanel = createStoryInfoPanel();
		JPanel DiggInfoPanel = createDiggInfoPanel();
		JPanel CommentInfoPanel = createCommentInfoPanel();
		JPanel UpPopInfoPanel = createUpPopInfoPanel();
		JPanel allInfoPanel = createAllInfoPanel();

		//add the top level panels in the order which they are to be displayed
		JPanel DiggRun = new JPanel();
		DiggRun.setLayout(new BoxLayout(DiggRun, BoxLayout.Y_AXIS));
		DiggRun.add(UserInfoPanel);
		DiggRun.add(Box.createRigidArea(new Dimension(5, 5)));
		DiggRun.add(StoryInfoPanel);
		DiggRun.add(Box.createRigidArea(new Dimension(5, 5)));
		DiggRun.add(DiggInfoPanel);
		DiggRun.add(Box.createRigidArea(new Dimension(5, 5)));
		DiggRun.add(CommentInfoPanel);
		DiggRun.add(Box.createRigidArea(new Dimension(5, 5)));
		DiggRun.add(UpPopInfoPanel);
		DiggRun.add(Box.createRigidArea(new Dimension(5, 5)));
		DiggRun.add(allInfoPanel);
		DiggRun.add(Box.createRigidArea(new Dimension(5, 5)));
		// BottomPane receives the shared run, cancel, browse and clear controls plus the streaming
		// time fields. The final flag is passed as false.
		DiggRun.add(new BottomPane(this, scriptField, submit, cancel, getScriptFileButton,
								   streamingCheckBox, hours, mins, clear, false));

		// write all the panels to the scroll pane
		JScrollPane scrollpane = new JScrollPane(DiggRun);
		scrollpane.setSize(width, height);
		scrollpane.setPreferredSize(new Dimension(width, height));
		// A vertical bar is always shown and a horizontal one never is, so the sections keep the
		// fixed width and scroll only up and down.
		scrollpane.setVerticalScrollBarPolicy(
			JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		scrollpane.setHorizontalScrollBarPolicy(
			JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		RunProgram.add(scrollpane);

		// add to the main panel
		add(RunProgram);

		// pack sizes the window to the preferred size of the scroll pane.
		pack();
	}

	//set up the months, dates and years combobox values so that they are displayed
	//in the correct order
	public void setupTime()
	{
		//setup the combobox contents for the months, dropping the empty entry
		monthsStr = (new DateFormatSymbols()).getMonths();
		// DateFormatSymbols.getMonths returns 13 entries, and the last is empty for the thirteenth
		// month of lunar calendars. Removing "" leaves 12 names, so index 0 is January and the
		// index equals Calendar.MONTH.
		ArrayList<String> monArrayList = new ArrayList<String>(Arrays.asList(monthsStr));
		monArrayList.remove("");
		monthsStr = monArrayList.toArray(new String[0]);

		//setup the values for the day combo boxes
		ArrayList<String> daysList = new ArrayList<String>();
		// Days run 1 through 31 for every month, so a selected index plus 1 is the day number.
		for (int i = 1; i < 32; i++)
		{
			daysList.add((new Integer(i)).toString());
		}
		daysStrings = daysList.toArray(new String[0]);

		//get today's date and time
		Date todayDate = new Date();
		//put that data into a gregorian calendar so the year can be broken out
		GregorianCalendar todayCalendar = new GregorianCalendar();
		todayCalendar.setTime(todayDate);

		//set up the years combo box values so that it displays today's year down to 2005 as you move down the lists
		ArrayList<String> yearsList = new ArrayList<String>();
		// Years are listed newest first, from the current year down to 2005. Index 0 is therefore
		// always this year, which is the default selection of a new year combo box.
		for (int i = todayCalendar.get(Calendar.YEAR); i >= 2005; i--)
		{
			yearsList.add(((new Integer(i)).toString()));
		}
		yearsStrings = yearsList.toArray(new String[0]);
	}

	/**
	 * Builds the shared layout for the user and story sections. The descriptor must be exactly
	 * "user" or "story". It is appended to action commands ("sortuser", "maxdatestory", and so on)
	 * that actionPerformed matches literally. keywordsTxt is null for every section except story.
	 */
	public JPanel createTopPanel(JCheckBox maxdateCkb, JCheckBox mindateCkb, JTextField usernameTxt, JTextField countTxt, JComboBox maxday, JComboBox maxmonth, JComboBox maxyear, JComboBox minday, JComboBox minmonth, JComboBox minyear, JComboBox sortCbx, JComboBox thumbCbx, JTextField keywordsTxt, String descriptor)
	{
		//if this panel is generating the story section, change the label for username to "story id"
		JLabel usernameLbl = null;
		// Only the label text differs. The usernameTxt parameter still receives the story id field
		// for the story section.
		if (descriptor.equals("story"))
		{
			usernameLbl = new JLabel("Story id:");
		}
		else
		{
			usernameLbl = new JLabel("Username:");
		}
		JLabel countLbl = new JLabel("Count:");
		JLabel sortLbl = new JLabel("Sort:");
		JLabel thumbLbl = new JLabel("Thumbnail Size:");

		//disable the components that are specific to that component until the user types in
		//the username/storyid/etc. which is needed, then enable them
		countTxt.setEnabled(false);
		sortCbx.setEnabled(false);
		thumbCbx.setEnabled(false);

		//add the action listners for the sort and thumbnail size combo boxes
		//and the document listeners
		sortCbx.setActionCommand("sort" + descriptor);
		sortCbx.addActionListener(this);
		thumbCbx.setActionCommand("thumbnail" + descriptor);
		thumbCbx.addActionListener(this);
		// Changes to these documents reach changedUpdate, which copies the text into the matching
		// String field. getParameters reads those fields, not the text boxes.
		usernameTxt.getDocument().addDocumentListener(this);
		countTxt.getDocument().addDocumentListener(this);

		//add the appropriate txt boxes and combo boxes to lay in proper order
		JPanel UsernamePanel = new JPanel(new BorderLayout(5, 5));
		UsernamePanel.add(usernameLbl, BorderLayout.WEST);
		UsernamePanel.add(usernameTxt, BorderLayout.EAST);
		JPanel SortPanel = new JPanel(new BorderLayout(5, 5));
		SortPanel.add(sortLbl, BorderLayout.WEST);
		SortPanel.add(sortCbx, BorderLayout.EAST);
		JPanel CountPanel = new JPanel(new BorderLayout(5, 5));
		CountPanel.add(countLbl, BorderLayout.WEST);
		CountPanel.add(countTxt, BorderLayout.EAST);
		JPanel ThumbPanel = new JPanel(new BorderLayout(5, 5));
		ThumbPanel.add(thumbLbl, BorderLayout.WEST);
		ThumbPanel.add(thumbCbx, BorderLayout.EAST);
		JPanel UserSortPanel = new JPanel(new BorderLayout(5, 5));
		UserSortPanel.add(UsernamePanel, BorderLayout.NORTH);
		UserSortPanel.add(SortPanel, BorderLayout.SOUTH);
		JPanel CountThumbPanel = new JPanel(new BorderLayout(5, 5));
		CountThumbPanel.add(CountPanel, BorderLayout.NORTH);
		CountThumbPanel.add(ThumbPanel, BorderLayout.SOUTH);
		JPanel EnteredFieldsPanel = new JPanel(new BorderLayout(5, 5));
		EnteredFieldsPanel.add(UserSortPanel, BorderLayout.WEST);
		EnteredFieldsPanel.add(CountThumbPanel, BorderLayout.EAST);
		//if this is the story pane (signified by having a non-null keyword txt box and
		//hence extra option to search for related stories) then add the keywords Lbl and txt boxes
		//in another panel that can be aligned to the left (through box layout)
		if (keywordsTxt != null)
		{
			JLabel keywordsLbl = new JLabel("Keywords:   ");
			//disable the keyword text box until user
			//types in story id and add document listener
			keywordsTxt.getDocument().addDocumentListener(this);
			keywordsTxt.setEnabled(false);
			JPanel KeywordsPanel = new JPanel();
			KeywordsPanel.setLayout(new BoxLayout(KeywordsPanel, BoxLayout.X_AXIS));
			KeywordsPanel.add(keywordsLbl);
			KeywordsPanel.add(keywordsTxt);
			EnteredFieldsPanel.add(KeywordsPanel, BorderLayout.SOUTH);
		}

		//add the min date and max date combo boxes and their respective checkboxes to their own min and max date
		//panels
		JPanel datesPanel = new JPanel();
		datesPanel.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createTitledBorder("Min and Max Dates"),
			BorderFactory.createEmptyBorder(0, 0, 0, 0)));

		//add the appropriate action commands and action listners to the checkboxes so they can tell the program
		//when a checkbox is selected or unselected
		maxdateCkb.setActionCommand("maxdate" + descriptor);
		maxdateCkb.addActionListener(this);
		mindateCkb.setActionCommand("mindate" + descriptor);
		mindateCkb.addActionListener(this);

		// create labels
		// the enabling and disabling of the date combo boxes is controlled inside
		// the actionPerformed method
		JLabel maxdateLbl = new JLabel("Max Date");
		JLabel mindateLbl = new JLabel("Min Date");
		JLabel maxDayLbl = new JLabel("Specify day:");
		JLabel maxMonthLbl = new JLabel("Specify month:");
		JLabel maxYearLbl = new JLabel("Specify year:");
		JLabel minDayLbl = new JLabel("Specify day:");
		JLabel minMonthLbl = new JLabel("Specify month:");
		JLabel minYearLbl = new JLabel("Specify year:");

		//get today's date and the calendar data for today
		Date todayDate = new Date();
		GregorianCalendar todayCalendar = new GregorianCalendar();
		todayCalendar.setTime(todayDate);

		//disable the combo boxes, only changed if the checkbox is selected
		minmonth.setEnabled(false);
		maxmonth.setEnabled(false);
		minday.setEnabled(false);
		maxday.setEnabled(false);
		minyear.setEnabled(false);
		maxyear.setEnabled(false);

		//set the date combo boxes to be today's date
		//months returns a value beween 0-11 while days return a value between 1-31
		minmonth.setSelectedIndex(todayCalendar.get(Calendar.MONTH));
		maxmonth.setSelectedIndex(todayCalendar.get(Calendar.MONTH));
		minday.setSelectedItem((new Integer(todayCalendar.get(Calendar.DAY_OF_MONTH))).toString());
		maxday.setSelectedItem((new Integer(todayCalendar.get(Calendar.DAY_OF_MONTH))).toString());

		JPanel maxDayPanel = new JPanel(new BorderLayout(5, 5));
		maxDayPanel.add(maxDayLbl, BorderLayout.WEST);
		maxDayPanel.add(maxday, BorderLayout.EAST);
		JPanel maxMonthPanel = new JPanel(new BorderLayout(5, 5));
		maxMonthPanel.add(maxMonthLbl, BorderLayout.WEST);
		maxMonthPanel.add(maxmonth, BorderLayout.EAST);
		JPanel maxYearPanel = new JPanel(new BorderLayout(5, 5));
		maxYearPanel.add(maxYearLbl, BorderLayout.WEST);
		maxYearPanel.add(maxyear, BorderLayout.EAST);
		JPanel minDayPanel = new JPanel(new BorderLayout(5, 5));
		minDayPanel.add(minDayLbl, BorderLayout.WEST);
		minDayPanel.add(minday, BorderLayout.EAST);
		JPanel minMonthPanel = new JPanel(new BorderLayout(5, 5));
		minMonthPanel.add(minMonthLbl, BorderLayout.WEST);
		minMonthPanel.add(minmonth, BorderLayout.EAST);
		JPanel minYearPanel = new JPanel(new BorderLayout(5, 5));
		minYearPanel.add(minYearLbl, BorderLayout.WEST);
		minYearPanel.add(minyear, BorderLayout.EAST);

		// max and min panels to hold the labels and combo boxes aligned correctly
		JPanel maxPanel = new JPanel();
		maxPanel.setLayout(new BoxLayout(maxPanel, BoxLayout.Y_AXIS));
		maxPanel.add(maxdateLbl);
		maxPanel.add(Box.createRigidArea(new Dimension(0, 5)));
		maxPanel.add(maxDayPanel);
		maxPanel.add(Box.createRigidArea(new Dimension(0, 5)));
		maxPanel.add(maxMonthPanel);
		maxPanel.add(Box.createRigidArea(new Dimension(0, 5)));
		maxPanel.add(maxYearPanel);
		maxPanel.add(Box.createRigidArea(new Dimension(0, 5)));
		JPanel minPanel = new JPanel();
		minPanel.setLayout(new BoxLayout(minPanel, BoxLayout.Y_AXIS));
		minPanel.add(mindateLbl);
		minPanel.add(Box.createRigidArea(new Dimension(0, 5)));
		minPanel.add(minDayPanel);
		minPanel.add(Box.createRigidArea(new Dimension(0, 5)));
		minPanel.add(minMonthPanel);
		minPanel.add(Box.createRigidArea(new Dimension(0, 5)));
		minPanel.add(minYearPanel);
		minPanel.add(Box.createRigidArea(new Dimension(0, 5)));

		JPanel minMaxPanel = new JPanel();
		minMaxPanel.setLayout(new BorderLayout(5, 5));
		// Max is placed EAST and min WEST, matching the checkbox positions set below.
		minMaxPanel.add(maxPanel, BorderLayout.EAST);
		minMaxPanel.add(minPanel, BorderLayout.WEST);

		JPanel checkboxPanel = new JPanel(new BorderLayout(5, 5));
		checkboxPanel.add(maxdateCkb, BorderLayout.EAST);
		checkboxPanel.add(mindateCkb, BorderLayout.WEST);
		datesPanel.setLayout(new BoxLayout(datesPanel, BoxLayout.Y_AXIS));
		datesPanel.add(checkboxPanel);
		datesPanel.add(Box.createRigidArea(new Dimension(0, 5)));
		datesPanel.add(minMaxPanel);

		JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.add(EnteredFieldsPanel, BorderLayout.NORTH);
		topPanel.add(datesPanel, BorderLayout.SOUTH);

		// return the top panel which will be added to the panel for the section (i.e. user info)
		return topPanel;
	}

	/**
	 * Creates the story widgets and lays them out through createTopPanel with the keyword box and
	 * the "story" descriptor.
	 */
	public JPanel createStoryInfoPanel()
	{
		// create corresponding components (textfields, checkboxes, and combo boxes
		keywordsStoryTxt = new JTextField(8);
		storyidTxt = new JTextField(8);
		countStoryTxt = new JTextField(8);
		sortCbxStory = new JComboBox(sortOptions);
		thumbCbxStory = new JComboBox(thumbnailsizeOptions);
		maxdateStoryCkb = new JCheckBox("Max date");
		mindateStoryCkb = new JCheckBox("Min date");
		minmonthStory = new JComboBox(monthsStr);
		maxmonthStory = new JComboBox(monthsStr);
		mindayStory = new JComboBox(daysStrings);
		maxdayStory = new JComboBox(daysStrings);
		minyearStory = new JComboBox(yearsStrings);
		maxyearStory = new JComboBox(yearsStrings);

		// create the top panel for Story Info
		JPanel topPanel = createTopPanel(maxdateStoryCkb, mindateStoryCkb, storyidTxt, countStoryTxt,
			maxdayStory, maxmonthStory, maxyearStory, mindayStory, minmonthStory, minyearStory,
			sortCbxStory, thumbCbxStory, keywordsStoryTxt, "story");

		//wrap the top panel in the titled Story Info panel
		JPanel StoryInfoPanel = new JPanel(new BorderLayout(5, 5));
		StoryInfoPanel.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createTitledBorder("Story Info"),
			BorderFactory.createEmptyBorder(10, 10, 10, 10)));
		StoryInfoPanel.add(topPanel);

		return StoryInfoPanel;
	}

	/**
	 * Creates the user widgets and lays them out through createTopPanel. It passes no keyword box
	 * and uses the "user" descriptor.
	 */
	public JPanel createUserInfoPanel()
	{
		// create corresponding components (textfields, checkboxes and combo boxes
		usernameUserTxt = new JTextField(8);
		countUserTxt = new JTextField(8);
		sortCbxUser = new JComboBox(sortOptions);
		thumbCbxUser = new JComboBox(thumbnailsizeOptions);
		maxdateUserCkb = new JCheckBox("Max date");
		mindateUserCkb = new JCheckBox("Min date");
		minmonthUser = new JComboBox(monthsStr);
		maxmonthUser = new JComboBox(monthsStr);
		mindayUser = new JComboBox(daysStrings);
		maxdayUser = new JComboBox(daysStrings);
		minyearUser = new JComboBox(yearsStrings);
		maxyearUser = new JComboBox(yearsStrings);

		// create the top panel for the UserInfo Panel
		JPanel topPanel = createTopPanel(maxdateUserCkb, mindateUserCkb, usernameUserTxt, countUserTxt,
			maxdayUser, maxmonthUser, maxyearUser, mindayUser, minmonthUser, minyearUser,
			sortCbxUser, thumbCbxUser, null, "user");

		//wrap the top panel in the titled User Info panel
		JPanel UserInfoPanel = new JPanel(new BorderLayout(5, 5));
		UserInfoPanel.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createTitledBorder("User Info"),
			BorderFactory.createEmptyBorder(10, 10, 10, 10)));
		UserInfoPanel.add(topPanel);

		return UserInfoPanel;
	}

	//setup the section for digg info, adding the appropriate labels and textfields so user
	//can enter the digg id they want to generate the info for
	public JPanel createDiggInfoPanel()
	{
		JPanel DiggInfoPanel = new JPanel();
		DiggInfoPanel.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createTitledBorder("Digg Info"),
			BorderFactory.createEmptyBorder(10, 10, 10, 10)));
		JPanel dpanel = new JPanel();
		dpanel.setLayout(new BoxLayout(dpanel, BoxLayout.X_AXIS));
		JLabel diggidLbl = new JLabel("Digg id:   ");
		diggidTxt = new JTextField(8);
		// A digg id alone is enough to enable Run. It has no dependent options.
		diggidTxt.getDocument().addDocumentListener(this);
		dpanel.add(diggidLbl);
		dpanel.add(diggidTxt);
		DiggInfoPanel.add(dpanel);
		return DiggInfoPanel;
	}

	//setup the section for comment info, adding the appropriate labels and textfields so user
	//can enter comment id and count they want to search
	public JPanel createCommentInfoPanel()
	{
		JPanel commentidPanel = new JPanel(new BorderLayout(5, 5));
		JLabel commentidLbl = new JLabel("Comment id:");
		commentidTxt = new JTextField(8);
		commentidTxt.getDocument().addDocumentListener(this);
		commentidPanel.add(commentidLbl, BorderLayout.WEST);
		commentidPanel.add(commentidTxt, BorderLayout.EAST);
		JPanel commentcountPanel = new JPanel(new BorderLayout(5, 5));
		JLabel commentCountLbl = new JLabel("Count:");
		commentCountTxt = new JTextField(8);
		commentCountTxt.getDocument().addDocumentListener(this);
		// The comment count stays disabled until a comment id is typed. changedUpdate clears the
		// count when the id is emptied.
		commentCountTxt.setEnabled(false);
		commentcountPanel.add(commentCountLbl, BorderLayout.WEST);
		commentcountPanel.add(commentCountTxt, BorderLayout.EAST);
		JPanel CommentInfoPanel = new JPanel(new BorderLayout(5, 5));
		CommentInfoPanel.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createTitledBorder("Comment Info"),
			BorderFactory.createEmptyBorder(10, 10, 10, 10)));
		CommentInfoPanel.add(commentidPanel, BorderLayout.WEST);
		CommentInfoPanel.add(commentcountPanel, BorderLayout.EAST);

		return CommentInfoPanel;
	}

	//setup the section for UpPop info, adding the appropriate labels, textfields and comboboxes so user
	//can enter container, topic, count and sort options
	public JPanel createUpPopInfoPanel()
	{
		// This checkbox, not any text field, controls the whole section. Its action command
		// "getuppopinfo" enables the four inputs and clears them when it is unselected.
		getUpPopInfoCkb = new JCheckBox("Get Popular and Upcoming Information");
		getUpPopInfoCkb.setActionCommand("getuppopinfo");
		getUpPopInfoCkb.addActionListener(this);
		JLabel containerLbl = new JLabel("Container:");
		containerUpPopTxt = new JTextField(8);
		containerUpPopTxt.getDocument().addDocumentListener(this);
		JPanel containerPanel = new JPanel(new BorderLayout(5, 5));
		containerPanel.add(containerLbl, BorderLayout.WEST);
		containerPanel.add(containerUpPopTxt, BorderLayout.EAST);
		JLabel topicLbl = new JLabel("Topic:");
		topicUpPopTxt = new JTextField(8);
		topicUpPopTxt.getDocument().addDocumentListener(this);
		JPanel topicPanel = new JPanel(new BorderLayout(5, 5));
		topicPanel.add(topicLbl, BorderLayout.WEST);
		topicPanel.add(topicUpPopTxt, BorderLayout.EAST);
		JLabel countLbl = new JLabel("Count:");
		countUpPopTxt = new JTextField(8);
		countUpPopTxt.getDocument().addDocumentListener(this);
		JPanel countPanel = new JPanel(new BorderLayout(5, 5));
		countPanel.add(countLbl, BorderLayout.WEST);
		countPanel.add(countUpPopTxt, BorderLayout.EAST);
		JLabel sortLbl = new JLabel("Sort:");
		sortUpPopCbx = new JComboBox(sortOptions);
		sortUpPopCbx.setActionCommand("sortuppop");
		sortUpPopCbx.addActionListener(this);
		JPanel sortPanel = new JPanel(new BorderLayout(5, 5));
		sortPanel.add(sortLbl, BorderLayout.WEST);
		sortPanel.add(sortUpPopCbx, BorderLayout.EAST);

		// disable the text fields and the sort combo box by default
		containerUpPopTxt.setEnabled(false);
		topicUpPopTxt.setEnabled(false);
		countUpPopTxt.setEnabled(false);
		sortUpPopCbx.setEnabled(false);

		//merge up the panels for top down display
		JPanel vert1 = new JPanel(new BorderLayout(5, 5));
		JPanel vert2 = new JPanel(new BorderLayout(5, 5));
		vert1.add(containerPanel, BorderLayout.NORTH);
		vert1.add(countPanel, BorderLayout.SOUTH);
		vert2.add(topicPanel, BorderLayout.NORTH);
		vert2.add(sortPanel, BorderLayout.SOUTH);
		JPanel UpPopInfoPanel = new JPanel(new BorderLayout(5, 5));
		UpPopInfoPanel.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createTitledBorder("Upcoming and Popular Info"),
			BorderFactory.createEmptyBorder(10, 10, 10, 10)));
		UpPopInfoPanel.add(getUpPopInfoCkb, BorderLayout.NORTH);
		UpPopInfoPanel.add(vert1, BorderLayout.WEST);
		UpPopInfoPanel.add(vert2, BorderLayout.EAST);

		return UpPopInfoPanel;
	}

	//setup the section for allinfo panels, adding the appropriate checkboxes so a user can
	//select all dialogg, topic and container info
	public JPanel createAllInfoPanel()
	{
		allDialoggInfoCkb = new JCheckBox("All Dialogg Info");
		allDialoggInfoCkb.setActionCommand("dialogginfo");
		allDialoggInfoCkb.addActionListener(this);
		allTopicInfoCkb = new JCheckBox("All Topic Info");
		allTopicInfoCkb.setActionCommand("topicinfo");
		allTopicInfoCkb.addActionListener(this);
		allContainerInfoCkb = new JCheckBox("All Container Info");
		allContainerInfoCkb.setActionCommand("containerinfo");
		allContainerInfoCkb.addActionListener(this);
		JPanel AllInfoPanel = new JPanel();
		AllInfoPanel.setLayout(new GridLayout(1, 3));
		AllInfoPanel.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createTitledBorder("Additional Info"),
			BorderFactory.createEmptyBorder(10, 10, 10, 10)));
		AllInfoPanel.add(allDialoggInfoCkb);
		AllInfoPanel.add(allTopicInfoCkb);
		AllInfoPanel.add(allContainerInfoCkb);

		return AllInfoPanel;
	}

	//depending on the action triggered, the program takes on different actions
	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand().equals("cancel"))
		{
			// Cancel clears before disposing, so no earlier entries linger in the fields.
			clear();
			dispose();
		}
		else if (e.getActionCommand().equals("clear"))
		{
			clear();
		}
		else if (e.getActionCommand().equals("getScript")) // bring up dialog for user to select the script they want run
		{
			JFileChooser chooser = new JFileChooser(Vars.cwd);
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			chooser.setDialogTitle("Select script file");
			chooser.setApproveButtonText("Select");
			int returnVal = chooser.showOpenDialog(Vars.parentFrame);
			// If the chooser is dismissed, this returns before the Run-button recheck, and script
			// keeps its previous value.
			if (returnVal != JFileChooser.APPROVE_OPTION)
				return;
			scriptField.setText(chooser.getSelectedFile().getPath());
			script = scriptField.getText();
		}
		else if (e.getActionCommand().equals("stream")) // toggle streaming checkbox
		{
			// Hours and minutes are editable only while streaming is checked. Both are reset to
			// zero on either toggle.
			hours.setEditable(streamingCheckBox.isSelected());
			mins.setEditable(streamingCheckBox.isSelected());
			hours.setText("000");
			mins.setText("00");
		}
		else if (e.getActionCommand().equals("submit"))
		{
			// The "0" prefix keeps parseLong from failing on empty text. Example: hours "002" and
			// mins "30" give 2*3600000 + 30*60000 = 9000000 ms.
			time = Long.parseLong("0" + hours.getText()) * MILLIS_PER_HOUR + Long.parseLong("0" + mins.getText()) * MILLIS_PER_MIN;
			dispose();
		}
		// record the item selected in the combo box that changed
		else if (e.getActionCommand().equals("sortuser"))
		{
			sortUserStr = (String)sortCbxUser.getSelectedItem();
		}
		else if (e.getActionCommand().equals("sortstory"))
		{
			sortStoryStr = (String)sortCbxStory.getSelectedItem();
		}
		else if (e.getActionCommand().equals("sortuppop"))
		{
			sortUpPopStr = (String)sortUpPopCbx.getSelectedItem();
		}
		else if (e.getActionCommand().equals("thumbnailuser"))
		{
			// The index is converted to its abbreviation through thumbnailAbbrev. Index 0 yields
			// null, which drops the parameter.
			thumbnailUserStr = thumbnailAbbrev[thumbCbxUser.getSelectedIndex()];
		}
		else if (e.getActionCommand().equals("thumbnailstory"))
		{
			thumbnailStoryStr = thumbnailAbbrev[thumbCbxStory.getSelectedIndex()];
		}
		// enable or disable the user max date combo boxes to match the checkbox
		// and reset them to today's date when it is unselected
		else if (e.getActionCommand().equals("maxdateuser"))
		{
			// When a date checkbox is unchecked, its combo boxes are disabled and reset to today.
			// A later re-check therefore starts from today, not from the old selection.
			boolean status = maxdateUserCkb.isSelected();
			maxmonthUser.setEnabled(status);
			maxdayUser.setEnabled(status);
			maxyearUser.setEnabled(status);
			if (status == false)
			{
				Date date = new Date();
				GregorianCalendar todayCalendar = new GregorianCalendar();
				todayCalendar.setTime(date);
				// months returns a value beween 0-11 while days return a value between 1-31
				maxmonthUser.setSelectedIndex(todayCalendar.get(Calendar.MONTH));
				maxdayUser.setSelectedItem((new Integer(todayCalendar.get(Calendar.DAY_OF_MONTH))).toString());
				maxyearUser.setSelectedItem((new Integer(todayCalendar.get(Calendar.YEAR))).toString());
			}
		}
		// enable or disable the story max date combo boxes to match the checkbox
		// and reset them to today's date when it is unselected
		else if (e.getActionCommand().equals("maxdatestory"))
		{
			boolean status = maxdateStoryCkb.isSelected();
			maxmonthStory.setEnabled(status);
			maxdayStory.setEnabled(status);
			maxyearStory.setEnabled(status);
			if (status == false)
			{
				Date date = new Date();
				GregorianCalendar todayCalendar = new GregorianCalendar();
				todayCalendar.setTime(date);
				// months returns a value beween 0-11 while days return a value between 1-31
				maxmonthStory.setSelectedIndex(todayCalendar.get(Calendar.MONTH));
				maxdayStory.setSelectedItem((new Integer(todayCalendar.get(Calendar.DAY_OF_MONTH))).toString());
				maxyearStory.setSelectedItem((new Integer(todayCalendar.get(Calendar.YEAR))).toString());
			}
		}
		// enable or disable the user min date combo boxes to match the checkbox
		// and reset them to today's date when it is unselected
		else if (e.getActionCommand().equals("mindateuser"))
		{
			boolean status = mindateUserCkb.isSelected();
			minmonthUser.setEnabled(status);
			mindayUser.setEnabled(status);
			minyearUser.setEnabled(status);
			if (status == false)
			{
				Date date = new Date();
				GregorianCalendar todayCalendar = new GregorianCalendar();
				todayCalendar.setTime(date);
				// months returns a value beween 0-11 while days return a value between 1-31
				minmonthUser.setSelectedIndex(todayCalendar.get(Calendar.MONTH));
				mindayUser.setSelectedItem((new Integer(todayCalendar.get(Calendar.DAY_OF_MONTH))).toString());
				minyearUser.setSelectedItem((new Integer(todayCalendar.get(Calendar.YEAR))).toString());
			}
		}
		// enable or disable the story min date combo boxes to match the checkbox
		// and reset them to today's date when it is unselected
		else if (e.getActionCommand().equals("mindatestory"))
		{
			boolean status = mindateStoryCkb.isSelected();
			minmonthStory.setEnabled(status);
			mindayStory.setEnabled(status);
			minyearStory.setEnabled(status);
			if (status == false)
			{
				Date date = new Date();
				GregorianCalendar todayCalendar = new GregorianCalendar();
				todayCalendar.setTime(date);
				// months returns a value beween 0-11 while days return a value between 1-31
				minmonthStory.setSelectedIndex(todayCalendar.get(Calendar.MONTH));
				mindayStory.setSelectedItem((new Integer(todayCalendar.get(Calendar.DAY_OF_MONTH))).toString());
				minyearStory.setSelectedItem((new Integer(todayCalendar.get(Calendar.YEAR))).toString());
			}
		}
		// if the get pop and up info checkbox has been toggled
		else if (e.getActionCommand().equals("getuppopinfo"))
		{
			boolean status = getUpPopInfoCkb.isSelected();
			containerUpPopTxt.setEnabled(status);
			topicUpPopTxt.setEnabled(status);
			countUpPopTxt.setEnabled(status);
			sortUpPopCbx.setEnabled(status);
			// if the checkbox has been unselected, the clear all the possible options
			if (status == false)
			{
				containerUpPopTxt.setText("");
				topicUpPopTxt.setText("");
				countUpPopTxt.setText("");
				containerUpPopStr = null;
				topicUpPopStr = null;
				countUpPopStr = null;
				sortUpPopCbx.setSelectedIndex(0);
				sortUpPopStr = null;
			}
		}

		// enable the submit button only if at least one of these requirements is met
		if (((usernameUserStr != null) && !(usernameUserStr.isEmpty())) || ((storyidStr != null) && !(storyidStr.isEmpty())) ||
			((diggidStr != null) && !(diggidStr.isEmpty())) || ((commentidStr != null) && !(commentidStr.isEmpty())) ||
			(getUpPopInfoCkb.isSelected()) ||
			(allDialoggInfoCkb.isSelected()) || (allTopicInfoCkb.isSelected()) || (allContainerInfoCkb.isSelected()))
		{
			submit.setEnabled(true);
		}
		else
		{
			submit.setEnabled(false);
		}
	}

	@Override
	public void changedUpdate(DocumentEvent e)
	{
		// check to see if the text field has changed, and if so update the corresponding String
		// disabled the other components that are specific to the inactivated txt box
		if (e.getDocument().equals(scriptField.getDocument()))
		{
			script = scriptField.getText();
		}
		else if (e.getDocument().equals(usernameUserTxt.getDocument()))
		{
			usernameUserStr = usernameUserTxt.getText();
			// Clearing the user name also disables and empties its dependent options, so they
			// cannot be sent without a user name.
			if ((usernameUserStr == null) || (usernameUserStr.isEmpty()))
			{
				countUserTxt.setEnabled(false);
				sortCbxUser.setEnabled(false);
				thumbCbxUser.setEnabled(false);

				// make sure to clear out the text as well when an option is disabled
				countUserTxt.setText("");
				countUserStr = null;
				sortCbxUser.setSelectedIndex(0);
				thumbCbxUser.setSelectedIndex(0);
				sortUserStr = null;
				thumbnailUserStr = null;
			}
			else
			{
				countUserTxt.setEnabled(true);
				sortCbxUser.setEnabled(true);
				thumbCbxUser.setEnabled(true);
			}
		}
		else if (e.getDocument().equals(countUserTxt.getDocument()))
		{
			countUserStr = countUserTxt.getText();
			if (countUserStr.isEmpty())
			{
				countUserStr = null;
			}
		}
		else if (e.getDocument().equals(storyidTxt.getDocument()))
		{
			storyidStr = storyidTxt.getText();
			// The story id controls four dependents, including the keyword box. All of them are
			// emptied when the id is cleared.
			if ((storyidStr == null) || (storyidStr.isEmpty()))
			{
				countStoryTxt.setEnabled(false);
				sortCbxStory.setEnabled(false);
				thumbCbxStory.setEnabled(false);
				keywordsStoryTxt.setEnabled(false);
				keywordsStoryTxt.setText("");
				keywordsStoryStr = null;
				countStoryTxt.setText("");
				countStoryStr = null;
				sortCbxStory.setSelectedIndex(0);
				thumbCbxStory.setSelectedIndex(0);
				sortStoryStr = null;
				thumbnailStoryStr = null;
			}
			else
			{
				countStoryTxt.setEnabled(true);
				sortCbxStory.setEnabled(true);
				thumbCbxStory.setEnabled(true);
				keywordsStoryTxt.setEnabled(true);
			}
		}
		else if (e.getDocument().equals(countStoryTxt.getDocument()))
		{
			countStoryStr = countStoryTxt.getText();
			if (countStoryStr.isEmpty())
			{
				countStoryStr = null;
			}
		}
		else if (e.getDocument().equals(keywordsStoryTxt.getDocument()))
		{
			keywordsStoryStr = keywordsStoryTxt.getText();
			if (keywordsStoryStr.isEmpty())
			{
				keywordsStoryStr = null;
			}
		}
		else if (e.getDocument().equals(diggidTxt.getDocument()))
		{
			diggidStr = diggidTxt.getText();
			if (diggidStr.isEmpty())
			{
				diggidStr = null;
			}
		}
		else if (e.getDocument().equals(commentidTxt.getDocument()))
		{
			commentidStr = commentidTxt.getText();
			// The comment count is enabled exactly when a comment id is present.
			boolean commentidcleared = (commentidStr == null) || (commentidStr.isEmpty());
			commentCountTxt.setEnabled(!commentidcleared);
			if (commentidcleared)
			{
				commentCountTxt.setText("");
				commentCountStr = null;
			}
		}
		else if (e.getDocument().equals(commentCountTxt.getDocument()))
		{
			commentCountStr = commentCountTxt.getText();
			if (commentCountStr.isEmpty())
			{
				commentCountStr = null;
			}
		}
		else if (e.getDocument().equals(containerUpPopTxt.getDocument()))
		{
			containerUpPopStr = containerUpPopTxt.getText();
			if (containerUpPopStr.isEmpty())
			{
				containerUpPopStr = null;
			}
		}
		else if (e.getDocument().equals(topicUpPopTxt.getDocument()))
		{
			topicUpPopStr = topicUpPopTxt.getText();
			if (topicUpPopStr.isEmpty())
			{
				topicUpPopStr = null;
			}
		}
		else if (e.getDocument().equals(countUpPopTxt.getDocument()))
		{
			countUpPopStr = countUpPopTxt.getText();
			if (countUpPopStr.isEmpty())
			{
				countUpPopStr = null;
			}
		}

		// enable the submit button only if at least one of these requirements is met
		if (((usernameUserStr != null) && !(usernameUserStr.isEmpty())) || ((storyidStr != null) && !(storyidStr.isEmpty())) ||
			((diggidStr != null) && !(diggidStr.isEmpty())) || ((commentidStr != null) && !(commentidStr.isEmpty())) ||
			(getUpPopInfoCkb.isSelected()) ||
			(allDialoggInfoCkb.isSelected()) || (allTopicInfoCkb.isSelected()) || (allContainerInfoCkb.isSelected()))
		{
			submit.setEnabled(true);
		}
		else
		{
			submit.setEnabled(false);
		}
	}

	@Override
	public void clear()
	{
		// clear all the fields by deselecting the checkboxes and entering default reset values
		usernameUserTxt.setText("");
		if (mindateUserCkb.isSelected())
			mindateUserCkb.doClick();
		if (maxdateUserCkb.isSelected())
			maxdateUserCkb.doClick();
		storyidTxt.setText("");
		if (mindateStoryCkb.isSelected())
			mindateStoryCkb.doClick();
		if (maxdateStoryCkb.isSelected())
			maxdateStoryCkb.doClick();
		diggidTxt.setText("");
		commentidTxt.setText("");
		if (getUpPopInfoCkb.isSelected())
			getUpPopInfoCkb.doClick();
		// The "All" checkboxes have no dependents, so setSelected is enough and no action event is
		// needed.
		allDialoggInfoCkb.setSelected(false);
		allTopicInfoCkb.setSelected(false);
		allContainerInfoCkb.setSelected(false);
		scriptField.setText("");
		script = null;
		streamingCheckBox.setSelected(false);
		hours.setText("000");
		mins.setText("00");
		hours.setEditable(false);
		mins.setEditable(false);
	}

	@Override
	public List<String> getParameters()
	{
		List<String> list = new ArrayList<String>();

		// The same non-empty test as the Run-button rule, so every request that enables Run also
		// produces a flag here.
		if ((usernameUserStr != null) && !(usernameUserStr.isEmpty()))
		{
			list.add("-getUserInfo");
			// add the userName
			list.add("[username:" + usernameUserStr + "]");
			// if this str is not null then it was assigned a value when the text was changed
			if (countUserStr != null)
			{
				list.add("<count:" + countUserStr + ">");
			}
			if (sortUserStr != null)
			{
				list.add("<sort:" + sortUserStr + ">");
			}
			if (thumbnailUserStr != null)
			{
				list.add("<thumbnail_size:" + thumbnailUserStr + ">");
			}
			// assuming the mindate is enabled, then add the value selected in the criteria
			// (the month combo box index matches the 0-based calendar month)
			if (mindateUserCkb.isSelected())
			{
				int year = Integer.parseInt((String)minyearUser.getSelectedItem());
				int month = minmonthUser.getSelectedIndex();
				// The day index is 0-based and its list starts at 1. Calendar.set(year, month,
				// day) keeps the current time of day in the other fields, and rolls over days that
				// do not exist, so 31 February becomes early March.
				int day = mindayUser.getSelectedIndex() + 1;
				Calendar cal = new GregorianCalendar();
				cal.set(year, month, day);
				// Dates are sent as epoch milliseconds in the default time zone.
				list.add("<min_date:" + cal.getTimeInMillis() + ">");
			}
			if (maxdateUserCkb.isSelected())
			{
				int year = Integer.parseInt((String)maxyearUser.getSelectedItem());
				int month = maxmonthUser.getSelectedIndex();
				int day = maxdayUser.getSelectedIndex() + 1;
				Calendar cal = new GregorianCalendar();
				cal.set(year, month, day);
				list.add("<max_date:" + cal.getTimeInMillis() + ">");
			}
		}
		if ((storyidStr != null) && !(storyidStr.isEmpty()))
		{
			list.add("-getStoryInfo");
			// add the story id
			list.add("[storyID:" + storyidStr + "]");
			// if this str is not null then it was assigned a value when the text was changed
			if (countStoryStr != null)
			{
				list.add("<count:" + countStoryStr + ">");
			}
			if (sortStoryStr != null)
			{
				list.add("<sort:" + sortStoryStr + ">");
			}
			if (thumbnailStoryStr != null)
			{
				list.add("<thumbnail_size:" + thumbnailStoryStr + ">");
			}
			// Keywords are sent as the related parameter, and only together with a story id.
			if (keywordsStoryStr != null)
			{
				list.add("<related:" + keywordsStoryStr + ">");
			}
			// assuming the mindate is enabled, then add the value selected in the criteria
			if (mindateStoryCkb.isSelected())
			{
				int year = Integer.parseInt((String)minyearStory.getSelectedItem());
				int month = minmonthStory.getSelectedIndex();
				int day = mindayStory.getSelectedIndex() + 1;
				Calendar cal = new GregorianCalendar();
				cal.set(year, month, day);
				list.add("<min_date:" + cal.getTimeInMillis() + ">");
			}
			if (maxdateStoryCkb.isSelected())
			{
				int year = Integer.parseInt((String)maxyearStory.getSelectedItem());
				int month = maxmonthStory.getSelectedIndex();
				int day = maxdayStory.getSelectedIndex() + 1;
				Calendar cal = new GregorianCalendar();
				cal.set(year, month, day);
				list.add("<max_date:" + cal.getTimeInMillis() + ">");
			}
		}
		if ((diggidStr != null) && !(diggidStr.isEmpty()))
		{
			list.add("-getDiggInfo");
			// add the diggid
			list.add("[diggID:" + diggidStr + "]");
		}
		if ((commentidStr != null) && !(commentidStr.isEmpty()))
		{
			list.add("-getCommentInfo");
			// add the commentid
			list.add("[commentID:" + commentidStr + "]");
			// if this str is not null then it was assigned a value when the text was changed
			if (commentCountStr != null)
			{
				list.add("<count:" + commentCountStr + ">");
			}
		}
		// Up/Pop sends its flag even when all four options are empty. It has no required id.
		if (getUpPopInfoCkb.isSelected())
		{
			// add the get UpPop flag
			list.add("-getUpPopInfo");

			// if this str is not null then it was assigned a value when the text was changed
			if (containerUpPopStr != null)
			{
				list.add("<container:" + containerUpPopStr + ">");
			}
			if (topicUpPopStr != null)
			{
				list.add("<topic:" + topicUpPopStr + ">");
			}
			if (countUpPopStr != null)
			{
				list.add("<count:" + countUpPopStr + ">");
			}
			if (sortUpPopStr != null)
			{
				list.add("<sort:" + sortUpPopStr + ">");
			}
		}

		// add the flags to get all dialogg, topic and container info
		if (allDialoggInfoCkb.isSelected())
		{
			// add the get all dialogg info flag
			list.add("-getAllDialoggInfo");
		}
		if (allTopicInfoCkb.isSelected())
		{
			// add the get all topic info flag
			list.add("-getAllTopicInfo");
		}
		if (allContainerInfoCkb.isSelected())
		{
			// add the get all container info flag
			list.add("-getAllContainerInfo");
		}

		// A null result means no request was made.
		if (list.isEmpty())
			return null;
		else
			return list;
	}

	@Override
	public String getScriptFile()
	{
		// The script path set by Browse or by typing in the script field. clear sets it to null.
		return script;
	}
}
