/*
 * Collects the settings for importing email from an IMAP server: server type, credentials, folder,
 * and options for which networks to build, filtering, message text and date aggregation. Choosing
 * a format prefills the server and username fields. The folder list loads only when the dropdown
 * opens with nothing but its placeholder; it then connects with the typed credentials, and any
 * later credential edit resets the list so the next opening reconnects. The wizard reads the
 * choices through the getters once validateControlState has confirmed a server, credentials and a
 * real folder. The network getters count a box only if it is both enabled and checked.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.email;

import com.jidesoft.swing.TitledSeparator;

import edu.cmu.casos.algorithms.metamatrix.aggregation.AggregationParametersByDate;
import edu.cmu.casos.dataimport.email.EmailFormat;
import edu.cmu.casos.dataimport.email.EmailNetMapper;
import edu.cmu.casos.dataimport.email.FilterOptions;
import edu.cmu.casos.dataimport.email.GraphImporterEmail;
import edu.cmu.casos.dataimport.text.TextParsingOptions;
import edu.cmu.casos.gui.controls.DocumentTimerDecorator;
import edu.cmu.casos.gui.util.BusyCursor;
import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.dataimport.wizard.TimePeriodAggregateControl;
import edu.cmu.casos.ora.gui.dataimport.wizard.table.view.TextParsingOptionsPanel;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.mail.MessagingException;
import javax.mail.Store;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class EmailPage extends JComponent {
	/**
	 * The email page manager, which supplies the controller and the wizard dialog.
	 */
	private final EmailPageManager emailPageManager;
	/**
	 * Offers every EmailFormat value; the selection drives the server and username defaults and
	 * the username suffix.
	 */
	private JComboBox<EmailFormat> formatSelector = new JComboBox<EmailFormat>(EmailFormat.values());
	private JTextField serverControl;
	private JTextField usernameControl;
	private JPasswordField passwordControl;
	/**
	 * Index 0 holds the "Select..." placeholder in every shown path; an item count of 1 means no
	 * folders have been loaded for the current credentials.
	 */
	private JComboBox<Object> folderControl = new JComboBox<Object>();
	private TimePeriodAggregateControl aggregationControl;
	
	/**
	 * Replaced by a new pane in layoutControls; showImportOptionsTab works on that later pane.
	 */
	private JTabbedPane centerTabbedPane = new JTabbedPane();

	// Checkbox options
	private JCheckBox createOnlyNodes;
	private JCheckBox storeEmailText;
	private JCheckBox parseEmailText;
	
	private JCheckBox createAgentAgent;
	private JCheckBox createAgentCommonConcepts;
	private JCheckBox createAgentConcept;
	private JCheckBox createConceptByConcept;

	private FilterOptionsControl filterOptions;
	private TextParsingOptionsPanel conceptParsingOptions;

	EmailPage(EmailPageManager pageManager) {
		this.emailPageManager = pageManager;
		
		createControls();
		layoutControls();
	}
	
	public EmailFormat getFormat() {
		return (EmailFormat) formatSelector.getSelectedItem();
	}
	
	public void setFormat(EmailFormat format) {
		formatSelector.setSelectedItem(format);
	}
	
	public String getServerName() {
		return serverControl.getText();
	}
	
	/**
	 * Appends the format's default extension when the typed name lacks it; with extension "X",
	 * "user" becomes "userX", while "userX" stays as it is.
	 */
	public String getUsername() {
		String username = usernameControl.getText();
		
		if (!username.endsWith(getFormat().getDefaultUsernameExtension())) {
			username += getFormat().getDefaultUsernameExtension();
		}
		
		return username;
	}
	
	public String getPassword() {
		return String.valueOf(passwordControl.getPassword());
	}
	
	/**
	 * Returns the placeholder text when no folder was chosen, so validateControlState should pass
	 * before this is used.
	 */
	public String getFolderName() {
		return folderControl.getSelectedItem().toString();
	}
	
	public boolean isOnlyCreateNodes() {
		return createOnlyNodes.isSelected();
	}
	
	public boolean isStoreEmailText() {
		return this.storeEmailText.isSelected();
	}
	
	public boolean isParseEmailText() {
		return this.parseEmailText.isSelected();
	}
	
	public boolean isAggregate() {
		return aggregationControl.isSelected();
	}

	public AggregationParametersByDate getAggregationParameters() {
		return aggregationControl.getParameters();
	}
	
	/**
	 * Always reports false; this page offers no control for the option.
	 */
	public boolean isCreateIntermediaryDates() {
		return false;
	}
	
	/**
	 * Disabled boxes, such as those disabled while "Create only nodes" is checked, count as false
	 * whatever their check mark.
	 */
	public boolean isCreateAgentAgent() {
		return this.createAgentAgent.isEnabled() && createAgentAgent.isSelected();
	}
	
	public boolean isCreateAgentCommonConcepts() {
		return this.createAgentCommonConcepts.isEnabled() && createAgentCommonConcepts.isSelected();
	}
	
	public boolean isCreateAgentConcept() {
		return this.createAgentConcept.isEnabled() && createAgentConcept.isSelected();
	}
	
	public boolean isCreateConceptByConcept() {
		return this.createConceptByConcept.isEnabled() && createConceptByConcept.isSelected();
	}
	
	public FilterOptions getFilterOptions() {
		return filterOptions.getOptions();
	}
	
	public TextParsingOptions getConceptParsingOptions() {
		return conceptParsingOptions.getOptions();
	}

	private void createControls() {
		// The listener uses serverControl and usernameControl, which are created further down; it
		// runs only on later user selections, after those fields exist.
		formatSelector.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent evt) {
				// Acts only on SELECTED; a change also fires DESELECTED for the item being left.
				if (evt.getStateChange() == ItemEvent.SELECTED) {
					EmailFormat format = getFormat();
					
					formatSelector.setToolTipText(format.getDescription());
					
					String defaultServer = format.getDefaultServer();
					// Overwrites whatever the user typed with the new format's defaults; the
					// username field gets just the extension, which getUsername will not append a
					// second time.
					serverControl.setText(defaultServer);

					String defaultUsername = format.getDefaultUsernameExtension();
					usernameControl.setText(defaultUsername);
				}				
			}
		});
		
		
		// The item listener reacts only to changes, so the tooltip for the first selection is set
		// here.
		formatSelector.setToolTipText(getFormat().getDescription());
		
		// Server name
		serverControl = new JTextField();
		
		// Username
		usernameControl = new JTextField();

		// Password
		passwordControl = new JPasswordField();
		
		// Folder name
		folderControl = new JComboBox<Object>();
		folderControl.addItem("Select...");
		folderControl.addPopupMenuListener(new PopupMenuListener() {
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent evt) {
				// Connects only while just the placeholder is present; a list that is already
				// loaded opens normally.
				if (folderControl.getItemCount() == 1) {
					if (connectToServerAndPopulateFolders()) {
						// Opens the popup again so it shows the newly loaded folder names instead
						// of the placeholder-only list it started opening with.
						folderControl.showPopup();
					}
				}
			}
			
			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent evt) { }
			
			@Override
			public void popupMenuCanceled(PopupMenuEvent evt) { }
		});
		
		// Clear the folder widget list if the user makes any edits
		ActionListener clearListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				// don't clear an already empty list
				if (folderControl.getItemCount() > 1) {
					// Resets to just the placeholder so the next opening of the dropdown
					// reconnects with the edited server or credentials.
					folderControl.removeAllItems();
					folderControl.addItem("Select...");
				}
			}
		};
		DocumentTimerDecorator.decorate(serverControl.getDocument(), clearListener);
		DocumentTimerDecorator.decorate(usernameControl.getDocument(), clearListener);
		DocumentTimerDecorator.decorate(passwordControl.getDocument(), clearListener);
	
		// Create only the nodes
		createOnlyNodes = new JCheckBox("Create only nodes");
		createOnlyNodes.setToolTipText("<html>Only create nodes during the import, and do not create links or networks.");
		createOnlyNodes.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				// Checking "Create only nodes" disables the four network boxes, and their getters
				// then return false.
				boolean enabled = !createOnlyNodes.isSelected();
				createAgentAgent.setEnabled(enabled);
				createConceptByConcept.setEnabled(enabled);	
				createAgentConcept.setEnabled(enabled);
				createAgentCommonConcepts.setEnabled(enabled);
			}
		});
		
		// Message text is stored by default; parsing into concepts starts off unchecked.
		storeEmailText = new JCheckBox("Store the email message as a node attribute", true);
		parseEmailText = new JCheckBox("Parse the email message into concept nodes with options:", false);
		
		createAgentAgent = new JCheckBox("Create the Sender x Receiver network (agent x agent)", true);
		createAgentAgent.setToolTipText("<html>This is the matrix product of two other networks created during import.<br>For large imports, this can be un-selected to save memory and time.");
		createConceptByConcept = new JCheckBox("Create the Concept x Concept network (co-occurrence of concepts in emails)", true);
		createAgentConcept = new JCheckBox("Create the Agent x Concept network (sender x concept)", true);
		createAgentCommonConcepts = new JCheckBox("Create the Common Concepts network (agent x agent)", false);
		createAgentCommonConcepts.setToolTipText("<html>This often produces a dense and memory-intensive network.");
		
		// Date aggregation
		aggregationControl = new TimePeriodAggregateControl();
		
		// Filter options
		filterOptions = new FilterOptionsControl();
		
		// Concept parsing
		conceptParsingOptions = new TextParsingOptionsPanel(emailPageManager.getOraController().getPreferencesModel());
	}

	/**
	 * Validates the server fields, then connects with the current values. The folder list is
	 * filled with the placeholder followed by the folder names found from the store's default
	 * folder, and the store is then closed. Returns true on success. On a MessagingException it
	 * shows the error over the wizard dialog and returns false, leaving the list unchanged.
	 */
	protected boolean connectToServerAndPopulateFolders() {
		// make sure the server controls have text
		if (!this.validateServerControlState()) return false;
		
		try {
			BusyCursor.set(EmailPage.this);
			
			Store store = GraphImporterEmail.connectToImapServer(getServerName(), getUsername(), getPassword());
			
			List<Object> nameList = new ArrayList<Object>();
			nameList.add("Select...");
			nameList.addAll(GraphImporterEmail.getRecursiveFolderNames(store.getDefaultFolder()));
			ComboBoxUtils.populate(folderControl, nameList);

			store.close();
			
			return true;
		} catch (MessagingException e) {
    		JOptionPane.showMessageDialog(emailPageManager.getWizardManager().getWizardDialog(), "<html>Could not connect to the server:<br>" + e.getMessage(), "Could Not Connect to Server", JOptionPane.ERROR_MESSAGE);			
		} finally {
			// Runs on both success and failure, so the busy cursor is always cleared.
			BusyCursor.clear(EmailPage.this);
		}
		
		return false;
	}

	protected void layoutControls() {
		setLayout(new BorderLayout(5,5));
		
		// server type and credentials
		WindowUtils.VerticalBoxPanel top = new WindowUtils.VerticalBoxPanel();
		top.alignLeft("Select the email server type:");
		top.strut(3);
		top.alignLeft(formatSelector);
		top.strut(10);
		
		// Two columns: labels at their preferred width and fields filling the rest.
		WindowUtils.VerticalFormPanel panel = new WindowUtils.VerticalFormPanel(3, 3, TableLayout.PREFERRED, TableLayout.FILL);
		panel.addRow("Email server:", serverControl);
		panel.addRow("Account username:", usernameControl);
		panel.addRow("Account password:", passwordControl);
		panel.addRow("Account folder:", folderControl);
		top.alignLeft(panel);
		top.strut(10);
		
		this.add(top, BorderLayout.NORTH);
		
		// options
		WindowUtils.VerticalBoxPanel optionsPanel = new WindowUtils.VerticalBoxPanel();
		
		optionsPanel.alignLeft(new TitledSeparator("<html><b>General options:"));
		optionsPanel.strut(10);
		
		WindowUtils.VerticalBoxPanel outputOptions = new WindowUtils.VerticalBoxPanel();
		outputOptions.alignLeft(aggregationControl);
		outputOptions.strut(5);
		outputOptions.alignLeft(createOnlyNodes);
		outputOptions.strut(5);
		outputOptions.alignLeft(createAgentAgent);
		optionsPanel.indentLeft(outputOptions, 10);
		
		optionsPanel.strut(10);
		optionsPanel.alignLeft(new TitledSeparator("<html><b>Filter options:"));
		optionsPanel.strut(10);
		
		optionsPanel.indentLeft(filterOptions, 10);
		
		// Lays out the message-text options only when EmailNetMapper reports that it is available;
		// otherwise those boxes keep their initial states.
		if (EmailNetMapper.isAvailable()) {
			optionsPanel.strut(10);
			optionsPanel.alignLeft(new TitledSeparator("<html><b>Email message options:"));
			optionsPanel.strut(10);
			optionsPanel.alignLeft(10, storeEmailText);
			optionsPanel.strut(5);
			optionsPanel.alignLeft(10, parseEmailText);
			optionsPanel.strut(5);
			optionsPanel.alignLeft(35, conceptParsingOptions);
			
			ButtonTriggerEnable.Create(parseEmailText, conceptParsingOptions);
		}
		
		optionsPanel.strut(10);
		optionsPanel.alignLeft(new TitledSeparator("<html><b>Date aggregation options:"));
		optionsPanel.strut(10);
		
		WindowUtils.VerticalBoxPanel datePanel = new WindowUtils.VerticalBoxPanel();
		datePanel.alignLeft(aggregationControl);
		
		optionsPanel.indentLeft(datePanel, 10);

		//
		// tabbed panel
		//
		Border margin = BorderFactory.createEmptyBorder(5, 5, 5, 5);
		
		JScrollPane optionsParseScrollPane = new JScrollPane(optionsPanel);
		optionsParseScrollPane.setBorder(margin);
		// Turns off opacity so the tab background shows through the scroll pane and the options
		// panel.
		WindowUtils.setOpaqueRecursive(optionsParseScrollPane, false);
		
		centerTabbedPane = new JTabbedPane();
		centerTabbedPane.addTab("  Import Options  ", optionsParseScrollPane);
		
		this.add(centerTabbedPane, BorderLayout.CENTER);
	}
	

	/**
	 * Shows the Import Options tab in the center of the wizard page.
	 * 
	 */
	public void showImportOptionsTab() {
		// Index 0 is the only tab added in layoutControls.
		centerTabbedPane.setSelectedIndex(0);
	}
	

	public SimpleDateFormat getDateFormatter() {
		return this.aggregationControl.getDateFormatter();
	}
	
	/**
	 * Checks server, username and then password in that order; it focuses the first empty field
	 * and stops after one dialog.
	 */
	public boolean validateServerControlState() {
		if (getServerName().isEmpty()) {
			JOptionPane.showMessageDialog(this, "<html>Please specify an email server.", "No Email Server", JOptionPane.ERROR_MESSAGE);
			serverControl.requestFocus();
			return false;
		}
		
		// Goes through getUsername, so the check sees the name with the format's extension already
		// appended.
		if (getUsername().isEmpty()) {
			JOptionPane.showMessageDialog(this, "<html>Please specify a user name.", "No User Name", JOptionPane.ERROR_MESSAGE);
			usernameControl.requestFocus();
			return false;
		}
		
		if (getPassword().isEmpty()) {
			JOptionPane.showMessageDialog(this, "<html>Please specify a password.", "No Password", JOptionPane.ERROR_MESSAGE);
			passwordControl.requestFocus();
			return false;
		}
		
		return true;
	}

	/**
	 * Returns true if the server, username, password, folder, filter and concept parsing specs are valid.
	 */
	public boolean validateControlState() {
		// server, username, and password
		if (!validateServerControlState()) return false;
		
		// folder name
		if (folderControl.getSelectedIndex() == 0) {
			// Index 0 is the placeholder, meaning no folder was chosen or a credential edit reset
			// the list.
			JOptionPane.showMessageDialog(this, "<html>Please specify a folder.", "No Folder", JOptionPane.ERROR_MESSAGE);
			folderControl.requestFocus();
			return false;
		}
		
		// filter options
		if (!filterOptions.validateControlState()) return false;
		
		// concept parsing options
		if (!conceptParsingOptions.validateControlState()) return false;
		
		// everything is valid
		return true;
	}
}
