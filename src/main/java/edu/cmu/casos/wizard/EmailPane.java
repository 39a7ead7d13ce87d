/*
 * Builds a modal dialog that collects mail-server account, filter and scheduling settings and
 * turns them into an argument list for an extraction run. Text fields copy their contents into
 * matching string fields through the document listener, and combo boxes and checkboxes do the same
 * through actionPerformed. getParameters reads only those string fields, never the widgets. After
 * each event the same required-field test (protocol, username, password and server all non-empty)
 * turns the Run button on or off. clear resets widgets and strings together and runs on Cancel, on
 * Clear and when the window closes; Run stores the refresh interval in time and closes the dialog.
 */
package edu.cmu.casos.wizard;

import edu.cmu.casos.gui.Vars;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.text.DateFormatSymbols;
import java.text.NumberFormat;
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
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.text.MaskFormatter;

/**
 * Pane for email retrieval/extraction; collects the server, account and
 * filtering options used to fetch messages from a mail server.
 */
public class EmailPane extends ExtractorPane {
    private static final long serialVersionUID = 2603972285979252430L;
    /**
     * Copies of the widget values, kept current by the listeners; null means unset, or for the
     * date parts that the date is switched off.
     */
    private String protocolStr;
    private String usernameStr;
    private String passwordStr;
    private String serverStr;
    private String folderStr;
    private String startmonthStr;
    private String endmonthStr;
    private String startdayStr;
    private String enddayStr;
    private String startyearStr;
    private String endyearStr;
    private String maxcountStr;
    private String portStr;
    /**
     * Mirrors the SSL checkbox; set only through the SSLCheckBox action, so setSelected alone does
     * not change it.
     */
    private boolean SSLoption;

    // username field
    private JTextField username;

    // password field
    private JTextField password;

    // server field
    private JTextField server;

    //folder
    private JTextField folder;

    // max number of messages
    private JTextField maxcount;

    //port for the server
    private JTextField port;

    // protocol selector
    private JComboBox protocol;

    // start date selectors
    private JComboBox startday;
    private JComboBox startmonth;
    private JComboBox startyear;

    // end date selectors
    private JComboBox endday;
    private JComboBox endmonth;
    private JComboBox endyear;

    // submit button
    private JButton submit;

    // cancel button
    private JButton cancel;

    //button to get script file
    private JButton getScriptFileButton;

    //button to clear the pane
    private JButton clear;

    // checkbox to stream
    private JCheckBox streamingCheckBox;

    //check box if they wanna use a start date
    private JCheckBox startdateCbx;

    //check box if they wanna use end date
    private JCheckBox enddateCbx;

    //check box if they wanna use encrypted protocol
    private JCheckBox ssloptionCbx;


    // script location textfield
    private JTextField scriptField;

    // for specifying refresh time
    private JFormattedTextField hours;
    private JFormattedTextField mins;

    // initialize fields to reset pane
    private void init() {
        // Only the constructor calls this, before it builds any widget. The controls created at
        // the end must exist first, because the constructor hands them to BottomPane.
        portStr = null;
        maxcountStr = null;
        endyearStr = null;
        startyearStr = null;
        enddayStr = null;
        startdayStr = null;
        endmonthStr = null;
        startmonthStr = null;
        folderStr = null;
        serverStr = null;
        passwordStr = null;
        usernameStr = null;
        protocolStr = null;
        SSLoption = false;

        port = null;
        maxcount = null;
        folder = null;
        server = null;
        password = null;
        username = null;

        endyear = null;
        endmonth = null;
        endday = null;
        startyear = null;
        startmonth = null;
        startday = null;

        protocol = null;
        ssloptionCbx = null;
        enddateCbx = null;
        startdateCbx = null;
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
     * Creates email pane.
     */

    public EmailPane(JFrame parent) {
        // The base constructor makes the dialog modal and wires window closing to clear, so init
        // must run before anything else touches the fields.
        super(parent, "Email Extractor");
        init();
        try {
            // The masks fix hours at three digits and minutes at two, with '0' filling unentered
            // places, so an untouched field reads as zero.
            MaskFormatter hoursMask = new MaskFormatter("###");
            hoursMask.setPlaceholderCharacter('0');
            MaskFormatter minsMask = new MaskFormatter("##");
            minsMask.setPlaceholderCharacter('0');
            hours = new JFormattedTextField(hoursMask);
            mins = new JFormattedTextField(minsMask);
        }
        catch (Exception e) { }


        setLayout(new BorderLayout(1,1));

        // JPanel to run Program with job options (protocol, etc.)
        JPanel RunProgram = new JPanel();
        RunProgram.setLayout(new BoxLayout(RunProgram, BoxLayout.Y_AXIS));
        RunProgram.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Run Program"), BorderFactory.createEmptyBorder(10,10,10,10)));

        // The order of this array is the combo order; clear relies on index 0 being the default.
        String[] protocols = {"imap", "imaps", "pop3", "pop3s"};
        protocol = new JComboBox<String>(protocols);
        JLabel protocolLbl = new JLabel("* Protocol: ", SwingConstants.TRAILING);
        protocolLbl.setLabelFor(protocol);
        protocol.addActionListener(this);
        protocol.setActionCommand("protocol");
        // Building the combo fires no action event, so the default is recorded by hand; without
        // this, Run could not enable until the user picked a protocol.
        protocolStr = protocols[0];

        username = new JTextField(15);
        password = new JPasswordField(15);
        server = new JTextField(15);
        folder = new JTextField(15);

        // Max count and port accept only numbers, but the document listener still copies the raw
        // text, which getParameters passes on unparsed.
        maxcount =  new JFormattedTextField(NumberFormat.getInstance());
        maxcount.setColumns(15);
        port = new JFormattedTextField(NumberFormat.getInstance());
        port.setColumns(15);

        username.setActionCommand("username");
        password.setActionCommand("password");
        server.setActionCommand("server");
        folder.setActionCommand("folder");
        maxcount.setActionCommand("maxcount");
        port.setActionCommand("port");

        // add listeners to the fields so we know when things are changing
        username.getDocument().addDocumentListener(this);
        password.getDocument().addDocumentListener(this);
        server.getDocument().addDocumentListener(this);
        folder.getDocument().addDocumentListener(this);
        maxcount.getDocument().addDocumentListener(this);
        port.getDocument().addDocumentListener(this);

        // Any port written into the server text is passed through as typed; a separate port field
        // value is appended in getParameters only when the server text holds no port.
        server.setToolTipText("A port can be specified through the syntax server:port");

        //jlabels for the fields
        JLabel usernameLbl = new JLabel("* Username:", SwingConstants.TRAILING);
        usernameLbl.setLabelFor(username);
        JLabel passwordLbl = new JLabel("* Password: ", SwingConstants.TRAILING);
        passwordLbl.setLabelFor(password);
        JLabel serverLbl = new JLabel("* Server: ", SwingConstants.TRAILING);
        serverLbl.setLabelFor(server);
        JLabel folderLbl = new JLabel("Folder: ", SwingConstants.TRAILING);
        folderLbl.setLabelFor(folder);
        JLabel maxcountLbl = new JLabel("Max Number of Messages: ", SwingConstants.TRAILING);
        maxcountLbl.setLabelFor(maxcount);
        JLabel portLbl = new JLabel("Port (integer): ", SwingConstants.TRAILING);

        // Each checkbox enables its selectors and fills or nulls the matching strings in
        // actionPerformed.
        startdateCbx = new JCheckBox("Start Date");
        enddateCbx = new JCheckBox("End Date");
        ssloptionCbx = new JCheckBox("SSL Encrypted");

        startdateCbx.setActionCommand("startDateCheckBox");
        startdateCbx.addActionListener(this);
        enddateCbx.setActionCommand("endDateCheckBox");
        enddateCbx.addActionListener(this);
        ssloptionCbx.setActionCommand("SSLCheckBox");
        ssloptionCbx.addActionListener(this);

        JLabel startdayLbl = new JLabel("Specify day:");
        JLabel startmonthLbl = new JLabel("Specify month:");
        JLabel startyearLbl = new JLabel("Specify year:");

        JLabel enddayLbl = new JLabel("Specify day:");
        JLabel endmonthLbl = new JLabel("Specify month:");
        JLabel endyearLbl = new JLabel("Specify year:");


        // The current date supplies the default day, month and year choices for both date groups.
        Date todayDate = new Date();
        GregorianCalendar todayCalendar = new GregorianCalendar();
        todayCalendar.setTime(todayDate);


        String[] monthsStr; //a string array to hold strings for the months


        //get an array of strings for the months
        monthsStr = new DateFormatSymbols().getMonths();
        // getMonths returns a trailing empty entry for twelve-month calendars; removing it leaves
        // twelve names, so combo index 0 to 11 lines up with Calendar.MONTH.
        ArrayList<String> monArrayList = new ArrayList<String>(Arrays.asList(monthsStr)); //use an arraylist--ignore blank string element
        monArrayList.remove("");
        monthsStr = monArrayList.toArray(new String[0]);



        startmonth = new JComboBox<String>(monthsStr);
        endmonth = new JComboBox<String>(monthsStr);
        // The date selectors stay disabled until their checkbox is ticked.
        startmonth.setEnabled(false);
        endmonth.setEnabled(false);

        //get an array of strings for the days
        ArrayList<String> daysList = new ArrayList<String>();
        // Strings "1" to "31", so a day's index plus one equals the day, and setSelectedItem can
        // match the calendar day through its string form.
        for (int i=1; i<32; i++) {
            daysList.add(new Integer(i).toString());
        }
        String[] daysStrings = daysList.toArray(new String[0]);



        startday = new JComboBox<String>(daysStrings);
        endday = new JComboBox<String>(daysStrings);
        startday.setEnabled(false);
        endday.setEnabled(false);

        //get an array of strings for the years
        ArrayList<String> yearsList = new ArrayList<String>();
        // Years run downward from the current year to 1985, so index 0 is always the current year;
        // clear depends on that.
        for (int i=todayCalendar.get(GregorianCalendar.YEAR); i>=1985; i--) {
            yearsList.add(new Integer(i).toString());
        }
        String[] yearsStrings = yearsList.toArray(new String[0]);

        startyear = new JComboBox<String>(yearsStrings);
        endyear = new JComboBox<String>(yearsStrings);
        startyear.setEnabled(false);
        endyear.setEnabled(false);


        //set default days
        startmonth.setSelectedIndex(todayCalendar.get(GregorianCalendar.MONTH));
        endmonth.setSelectedIndex(todayCalendar.get(GregorianCalendar.MONTH));
        startday.setSelectedItem(new Integer(todayCalendar.get(GregorianCalendar.DATE)).toString());
        endday.setSelectedItem(new Integer(todayCalendar.get(GregorianCalendar.DATE)).toString());


        // The defaults above fired no listener, since none is attached yet. Nulling keeps any date
        // out of the parameters until a date checkbox is ticked.
        startmonthStr = null;
        endmonthStr = null;
        startdayStr = null;
        enddayStr = null;
        startyearStr = null;
        endyearStr = null;


        // Listeners are attached only after the defaults are chosen. From here on, any selection,
        // including a programmatic one in clear, updates the strings.
        startmonth.addActionListener(this);
        endmonth.addActionListener(this);
        startmonth.setActionCommand("startMonth");
        endmonth.setActionCommand("endMonth");
        startday.addActionListener(this);
        endday.addActionListener(this);
        startday.setActionCommand("startDay");
        endday.setActionCommand("endDay");
        startyear.addActionListener(this);
        endyear.addActionListener(this);
        startyear.setActionCommand("startYear");
        endyear.setActionCommand("endYear");

        // group labels and text fields
        JPanel startDayPanel = new JPanel(new BorderLayout(5, 5));
        startDayPanel.add(startdayLbl, BorderLayout.WEST);
        startDayPanel.add(startday, BorderLayout.EAST);

        JPanel startMonthPanel = new JPanel(new BorderLayout(5, 5));
        startMonthPanel.add(startmonthLbl, BorderLayout.WEST);
        startMonthPanel.add(startmonth, BorderLayout.EAST);

        JPanel startYearPanel = new JPanel(new BorderLayout(5, 5));
        startYearPanel.add(startyearLbl, BorderLayout.WEST);
        startYearPanel.add(startyear, BorderLayout.EAST);


        JPanel endDayPanel = new JPanel(new BorderLayout(5, 5));
        endDayPanel.add(enddayLbl, BorderLayout.WEST);
        endDayPanel.add(endday, BorderLayout.EAST);

        JPanel endMonthPanel = new JPanel(new BorderLayout(5, 5));
        endMonthPanel.add(endmonthLbl, BorderLayout.WEST);
        endMonthPanel.add(endmonth, BorderLayout.EAST);

        JPanel endYearPanel = new JPanel(new BorderLayout(5, 5));
        endYearPanel.add(endyearLbl, BorderLayout.WEST);
        endYearPanel.add(endyear, BorderLayout.EAST);



        JPanel startPanel = new JPanel();
        startPanel.setLayout(new BoxLayout(startPanel, BoxLayout.Y_AXIS));
        startPanel.add(startdateCbx);
        startPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        startPanel.add(startDayPanel);
        startPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        startPanel.add(startMonthPanel);
        startPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        startPanel.add(startYearPanel);
        startPanel.add(Box.createRigidArea(new Dimension(0, 5)));

        JPanel endPanel = new JPanel();
        endPanel.setLayout(new BoxLayout(endPanel, BoxLayout.Y_AXIS));
        endPanel.add(enddateCbx);
        endPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        endPanel.add(endDayPanel);
        endPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        endPanel.add(endMonthPanel);
        endPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        endPanel.add(endYearPanel);
        endPanel.add(Box.createRigidArea(new Dimension(0, 5)));

        JPanel startEndPanel = new JPanel();
        startEndPanel.setLayout(new BorderLayout(5,5));
        startEndPanel.add(ssloptionCbx, BorderLayout.NORTH);
        startEndPanel.add(startPanel, BorderLayout.WEST);
        startEndPanel.add(endPanel, BorderLayout.EAST);


        // The run controls created in init are shared with BottomPane, and actionPerformed handles
        // their commands.
        JPanel bottomPane = new BottomPane(this, scriptField, submit, cancel, getScriptFileButton,
                streamingCheckBox,hours,mins, clear);

        //create a JPanel to hold most of these fields and labels
        JPanel topgroup = new JPanel();
        // Labels go in column 0 and inputs in column 1, one setting per row from 0 to 6, all
        // stretched horizontally with equal weight.
        topgroup.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();


        //add in the fields one by one
        c.weightx = .5;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 0;
        topgroup.add(protocolLbl,  c);

        c.weightx = .5;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 1;
        c.gridy = 0;
        topgroup.add(protocol,  c);

        c.weightx = .5;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 1;
        topgroup.add(usernameLbl,  c);

        c.weightx = .5;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 1;
        c.gridy = 1;
        topgroup.add(username,  c);

        c.weightx = .5;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 2;
        topgroup.add(passwordLbl, c);

        c.weightx = .5;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 1;
        c.gridy = 2;
        topgroup.add(password, c);

        c.weightx = .5;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 3;
        topgroup.add(serverLbl,  c);


        c.weightx = .5;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 1;
        c.gridy = 3;
        topgroup.add(server, c);

        c.weightx = .5;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 4;
        topgroup.add(folderLbl, c);

        c.weightx = .5;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 1;
        c.gridy = 4;
        topgroup.add(folder, c);

        c.weightx = .5;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 5;
        topgroup.add(maxcountLbl, c);

        c.weightx = .5;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 1;
        c.gridy = 5;
        topgroup.add(maxcount, c);

        c.weightx = .5;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 6;
        topgroup.add(portLbl, c);


        c.weightx = .5;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 1;
        c.gridy = 6;
        topgroup.add(port, c);

        // Stacks the credential grid, then the SSL and date panel, then the run controls, top to
        // bottom.
        RunProgram.add(topgroup);
        RunProgram.add(startEndPanel);
        RunProgram.add(bottomPane);

        // add everything else
        JPanel mainTop = new JPanel(new BorderLayout(5, 5));
        JPanel setTop = new JPanel(new BorderLayout(5, 5));
        setTop.add(RunProgram, BorderLayout.NORTH);

        mainTop.add(setTop, BorderLayout.CENTER);
        add(mainTop, BorderLayout.NORTH);
        // Sizes the dialog to its preferred layout once; the base class makes it non-resizable.
        pack();


    }

    /**
     * Besides Cancel and Clear, the base class calls this when the window closes, so the next
     * opening starts from an empty form.
     */
    public void clear() {
        protocolStr = null;
        usernameStr = null;
        passwordStr = null;
        serverStr = null;
        folderStr = null;
        maxcountStr = null;
        portStr = null;
        SSLoption = false;
        // Clearing a non-empty field fires removeUpdate, which writes "" back into the string just
        // nulled; getParameters treats "" and null the same.
        username.setText("");
        password.setText("");
        server.setText("");
        folder.setText("");
        maxcount.setText("");
        port.setText("");
        scriptField.setText("");

        // setSelectedIndex fires the combo's action event, so actionPerformed sets protocolStr
        // back to the first protocol right after it was nulled above.
        protocol.setSelectedIndex(0);


        Date todayDate = new Date();
        GregorianCalendar todayCalendar = new GregorianCalendar();
        todayCalendar.setTime(todayDate);

        // Index 0 is the current year. Day and month get today's values, as in the constructor.
        startyear.setSelectedIndex(0);
        endyear.setSelectedIndex(0);
        startday.setSelectedItem(new Integer(todayCalendar.get(GregorianCalendar.DATE)).toString());
        endday.setSelectedItem(new Integer(todayCalendar.get(GregorianCalendar.DATE)).toString());
        startmonth.setSelectedIndex(todayCalendar.get(GregorianCalendar.MONTH));
        endmonth.setSelectedIndex(todayCalendar.get(GregorianCalendar.MONTH));

        // reset after the selectors, whose listeners fill these in
        startyearStr = null;
        startmonthStr = null;
        startdayStr = null;
        endyearStr = null;
        endmonthStr = null;
        enddayStr = null;

        // Turns streaming off: hours and minutes go back to zero and become read-only, and the
        // script path is forgotten.
        script = null;
        streamingCheckBox.setSelected(false);
        hours.setText("000");
        mins.setText("00");
        hours.setEditable(false);
        mins.setEditable(false);

        // setSelected fires no action event, so the date selectors are disabled here by hand
        // rather than through the checkbox branches.
        ssloptionCbx.setSelected(false);
        startdateCbx.setSelected(false);
        enddateCbx.setSelected(false);
        startyear.setEnabled(false);
        startmonth.setEnabled(false);
        startday.setEnabled(false);
        endyear.setEnabled(false);
        endmonth.setEnabled(false);
        endday.setEnabled(false);


    }

    /**
     * Retrieves the list of parameters, or null if a required field is missing.
     */

    public List<String> getParameters() {
        // Matches the test that enables Run, so a null result means the dialog was dismissed
        // without a usable form.
        if (usernameStr == null || passwordStr == null || protocolStr == null || serverStr == null ||
                usernameStr.isEmpty() || passwordStr.isEmpty() || protocolStr.isEmpty() || serverStr.isEmpty()) {
            return null;
        }

        List<String> parameters;
        parameters = new ArrayList<String>();

        // Options come first, and each is added only when set: folder, start date, end date, max
        // count, then SSL.
        if (folderStr != null && !folderStr.isEmpty()) {
            parameters.add("--folder="+folderStr);
        }

        // Only the day is tested. The date checkbox sets year, month and day together, so a
        // non-null day implies the other two. For example, a month at index 2 and day 5 give
        // --start-date=<year>-03-05.
        if (startdayStr != null) {
            parameters.add("--start-date=" + startyearStr + "-" + startmonthStr + "-" + startdayStr);
        }

        if (enddayStr != null) {
            parameters.add("--end-date=" + endyearStr + "-" + endmonthStr + "-" + enddayStr);
        }


        if (maxcountStr != null && !maxcountStr.isEmpty()) {
            parameters.add("--max-count="+maxcountStr);
        }

        String serverArg = serverStr;
        // Any colon in the server text counts as a port already given, so the port field is then
        // ignored.
        if (portStr != null && !portStr.isEmpty() && !serverStr.contains(":")) {
            // Built in a local so the field keeps the text as typed, e.g. "host" -> "host:993".
            serverArg = (serverStr+":"+portStr);
        }

        if (SSLoption == true) {
            parameters.add("--SSL");
        }

        // Positional arguments follow every option, in the fixed order protocol, username,
        // password, server.
        parameters.add(protocolStr);
        parameters.add(usernameStr);
        parameters.add(passwordStr);
        parameters.add(serverArg);

        return parameters;
    }

    /**
     * Pads to two digits for the date arguments: 3 gives "03", 12 stays "12".
     */
    private static String twoDigitString(int n) {
        if (n < 10)
            return "0" + n;

        return "" + n;
    }

    /**
     * Dispatches on action command, then ends with the Run-enable test. The getScript branch skips
     * that test when its chooser is cancelled.
     */
    public void actionPerformed(ActionEvent e) {

        // Resets before closing so the owner sees no leftover values through getParameters or
        // getScriptFile.
        if (e.getActionCommand().equals("cancel")) {
            clear();
            dispose();

        } else if (e.getActionCommand().equals("clear")){
            clear();
        }	else if (e.getActionCommand().equals("protocol")) {
            protocolStr = (String)protocol.getSelectedItem();
        } else if (e.getActionCommand().equals("startMonth")) {
            // Selected index plus one gives the month number, e.g. index 0 becomes "01".
            startmonthStr = twoDigitString(startmonth.getSelectedIndex()+1);
        } else if (e.getActionCommand().equals("endMonth")) {
            endmonthStr = twoDigitString(endmonth.getSelectedIndex()+1);
        } else if (e.getActionCommand().equals("startDay")) {
            // The day list starts at "1", so index plus one is the day itself, padded.
            startdayStr = twoDigitString(startday.getSelectedIndex()+1);
        } else if (e.getActionCommand().equals("endDay")) {
            enddayStr = twoDigitString(endday.getSelectedIndex()+1);
        } else if (e.getActionCommand().equals("startYear")) {
            // Years are stored exactly as listed, already four digits.
            startyearStr = (String) startyear.getSelectedItem();
        } else if (e.getActionCommand().equals("endYear")) {
            endyearStr = (String) endyear.getSelectedItem();
        } else if (e.getActionCommand().equals("startDateCheckBox")) {
            //first need to extract boolean value from the ActionEvent
            boolean status = ((JCheckBox) e.getSource()).isSelected();
            // Ticking enables the three selectors and captures their current values at once, so a
            // date is sent even if none is changed afterwards. Unticking nulls all three, which
            // removes the date argument.
            startyear.setEnabled(status);
            startmonth.setEnabled(status);
            startday.setEnabled(status);
            if (status) {
                startyearStr = (String) startyear.getSelectedItem();
                startmonthStr = twoDigitString(startmonth.getSelectedIndex()+1);
                startdayStr = twoDigitString(startday.getSelectedIndex()+1);
            } else {
                startyearStr = null;
                startdayStr = null;
                startmonthStr = null;

            }
        } else if (e.getActionCommand().equals("endDateCheckBox")) {
            //first need to extract boolean value from the ActionEvent
            boolean status = ((JCheckBox) e.getSource()).isSelected();
            endyear.setEnabled(status);
            endmonth.setEnabled(status);
            endday.setEnabled(status);
            if (status) {
                endyearStr = (String) endyear.getSelectedItem();
                endmonthStr = twoDigitString(endmonth.getSelectedIndex()+1);
                enddayStr = twoDigitString(endday.getSelectedIndex()+1);
            } else {
                endyearStr = null;
                enddayStr = null;
                endmonthStr = null;
            }
        }   else if (e.getActionCommand().equals("SSLCheckBox")) {
            // Copies the checkbox state into the flag that adds --SSL.
            if (ssloptionCbx.isSelected()) {
                SSLoption = true;
            } else {
                SSLoption = false;
            }
        }
        else if (e.getActionCommand().equals("stream")) {
            // Toggling streaming unlocks the interval fields and empties them; Run treats empty
            // fields as zero.
            hours.setEditable(streamingCheckBox.isSelected());
            hours.setText("");
            mins.setEditable(streamingCheckBox.isSelected());
            mins.setText("");
        }
        //acts if the get Script button is pushed
        else if (e.getActionCommand().equals("getScript")) {
            // The chooser opens in Vars.cwd and accepts files only.
            JFileChooser chooser = new JFileChooser(Vars.cwd);
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            chooser.setDialogTitle("Select script file");
            chooser.setApproveButtonText("Select");
            int returnVal = chooser.showOpenDialog(Vars.parentFrame);
            // A cancelled chooser leaves the script path as it was.
            if (returnVal != JFileChooser.APPROVE_OPTION) {
                return;
            } else {
                scriptField.setText(chooser.getSelectedFile().getPath());
                script = scriptField.getText();
            }
        } else if (e.getActionCommand().equals("stream")) {
            hours.setEditable(streamingCheckBox.isSelected());
            hours.setText("");
            mins.setEditable(streamingCheckBox.isSelected());
            mins.setText("");
        } else if (e.getActionCommand().equals("submit")) {
            // The leading "0" lets empty text parse as 0. For example, hours "002" and minutes
            // "30" give 2×3600000 + 30×60000 = 9000000 ms.
            time = Long.parseLong("0" + hours.getText())*MILLIS_PER_HOUR +
                    Long.parseLong("0" + mins.getText())*MILLIS_PER_MIN;
            dispose();
        }

        // Runs after every action except a cancelled chooser, keeping Run in step with the
        // required fields.
        if (protocolStr == null || usernameStr == null || passwordStr == null || serverStr == null ||
                protocolStr.isEmpty() || usernameStr.isEmpty() || passwordStr.isEmpty() || serverStr.isEmpty()) {
            submit.setEnabled(false);
        }
        else {
            submit.setEnabled(true);
        }
    }

    /**
     * Receives insert and remove events too, since the base class forwards them here. It finds the
     * changed field by comparing documents and copies that field's whole text.
     */
    public void changedUpdate(DocumentEvent e) {
        // Each document belongs to exactly one field, so the first match is the only one.
        if (e.getDocument().equals(username.getDocument())) {
            usernameStr = username.getText();
        }
        else if (e.getDocument().equals(password.getDocument())) {
            passwordStr = password.getText();
        } else if (e.getDocument().equals(server.getDocument())) {
            serverStr = server.getText();
        } else if (e.getDocument().equals(folder.getDocument())) {
            folderStr = folder.getText();
        } else if (e.getDocument().equals(scriptField.getDocument())) {
            script = scriptField.getText();
        } else if (e.getDocument().equals(port.getDocument())) {
            portStr = port.getText();
        } else if (e.getDocument().equals(maxcount.getDocument())) {
            maxcountStr = maxcount.getText();
        }

        // protocol, server, username and password are required to enable submit
        // everything should be non-null and non-empty
        if (protocolStr == null || usernameStr == null || passwordStr == null || serverStr == null ||
                protocolStr.isEmpty() || usernameStr.isEmpty() || passwordStr.isEmpty() || serverStr.isEmpty()) {
            submit.setEnabled(false);
        }
        else {
            submit.setEnabled(true);
        }

    }
}
