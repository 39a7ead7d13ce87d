/*
 * Drives the Twitter import page: the user picks a data format, one or more files,
 * time-aggregation options and which derived agent networks to build. On finish, clickFinish
 * validates the file list and creates the importer that matches the chosen format. It copies every
 * page option onto that importer, reads all files in one call, adds each resulting
 * DynamicMetaNetwork to the dataset model and shows a summary of the import diagnostics.
 * TwitterPage holds the controls and is created lazily by getPageComponent. Its nested
 * TimePeriodControl turns the aggregation widgets into DateParameters and a date formatter and
 * relays its own widget changes to registered ChangeListeners. clickFinish returns false when
 * there is no input file or the import fails.
 */
package edu.cmu.casos.OraUI.importdatawizard;

import com.jidesoft.swing.TitledSeparator;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.wizard.WizardManager;
import edu.cmu.casos.OraUI.wizard.WizardPageManager;
import edu.cmu.casos.Utils.BusyCursor;
import edu.cmu.casos.Utils.ButtonTriggerEnable;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.CasosFileChooserTextField;
import edu.cmu.casos.draft.algorithms.AggregationAlgorithm;
import edu.cmu.casos.metamatrix.MetaDateUtils;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.parsers.twitter.AbstractGraphImporterTwitter;
import edu.cmu.casos.metamatrix.parsers.twitter.GraphImporterTwitterITC;
import edu.cmu.casos.metamatrix.parsers.twitter.GraphImporterTwitterJSON;
import edu.cmu.casos.metamatrix.parsers.twitter.GraphImporterTwitterSR;
import edu.cmu.casos.metamatrix.parsers.twitter.GraphImporterTwitterTweetTrackerJSON;
import edu.cmu.casos.metamatrix.parsers.twitter.GraphImporterTwitterTweetTrackerTsv;
import edu.cmu.casos.metamatrix.parsers.twitter.TwitterFormat;
import edu.cmu.casos.metamatrix.parsers.twitter.TwitterTimePeriod;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.text.SimpleDateFormat;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The Twitter WizardManager enables the user to select a Twitter import format,
 * Twitter data file, and specify additional options. The Twitter data file is
 * imported, and a set of meta-networks are created.
 */
public class TwitterPageManager extends WizardPageManager {

	/**
	 * Null until getPageComponent is first called; clickFinish dereferences it.
	 */
	protected TwitterPage twitterPage;

	public TwitterPageManager(OraController oraController, String title,
			WizardPageManager prevPageManager, WizardManager wizardManager) {
		super(oraController, title, prevPageManager);
		this.wizardManager = wizardManager;
	}

	public SelectMetaMatrixPageManager getSelectMetaMatrixPageManager() {
		return (SelectMetaMatrixPageManager) getPreviousPage();
	}

	@Override
	public boolean clickFinish() {

		// Stops before any importer is created or the busy cursor is set when no file is selected;
		// the page itself shows the error.
		if (!twitterPage.validateControls()) {
			return false;
		}

		AbstractGraphImporterTwitter graphImporterTwitter = createGraphImporter(twitterPage.getFormat());

		try {

			// The busy cursor goes on the wizard dialog. The finally block clears it even on an
			// exception, and showDiagnosticDialog clears it earlier.
			BusyCursor.set(wizardManager.getWizardDialog());

			graphImporterTwitter.setStoreTweetText(twitterPage.isStoreTweetText());
			graphImporterTwitter.setAnonymizeTweeters(twitterPage.isAnonymizeTweeters());

			graphImporterTwitter.setCreateDerivedAgentRetweetedByNetwork(twitterPage.isCreateAgentRetweetedBy());
			graphImporterTwitter.setCreateDerivedAgentMentionedByNetwork(twitterPage.isCreateAgentMentionedBy());
			graphImporterTwitter.setCreateDerivedAgentCommonHashtagsNetwork(twitterPage.isCreateAgentCommonHashtags());
			graphImporterTwitter.setCreateDerivedAgentHashtagNetwork(twitterPage.isCreateAgentHashtag());

			// The aggregation parameters and the date formatter are passed even when aggregation
			// is off. The formatter itself depends on that checkbox (see
			// TimePeriodControl.getDateFormatter), so the diagnostic dates change format with it.
			graphImporterTwitter.setAggregate(twitterPage.isAggregate());
			graphImporterTwitter.setAggregationParameters(twitterPage.getAggregationParameters());
			graphImporterTwitter.setDateFormatter(twitterPage.getDateFormatter());
			graphImporterTwitter.setCreateEmptyIntermediaryKeyframes(twitterPage.isCreateIntermediaryDates());

			// All selected files go to a single read call, which can yield several networks; each
			// one is added to the dataset model.
			graphImporterTwitter.read(twitterPage.getTwitterDataFilenames());
			for (DynamicMetaNetwork network : graphImporterTwitter.getResults()) {
				oraController.getDatasetModel().add(network);
			}
			showDiagnosticDialog(graphImporterTwitter);

		} catch (IOException e) {
			JOptionPane.showMessageDialog(getWizardManager().getWizardDialog(), "<html>"
					+ "An error occurred when opening file: <br>" + String.join(", ", twitterPage.getTwitterDataFilenames()) + "<br><br>"
					+ "Please check the file and try again.", "Error Opening File", JOptionPane.WARNING_MESSAGE);
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(getWizardManager().getWizardDialog(), "<html>"
					+ "An unexpected error occured while importing." + "<br>" + "Some or all of the file may not have been loaded." + "<br><br>" + e.getMessage(),
			        "Unexpected Error", JOptionPane.ERROR_MESSAGE);
			return false;
		} finally {
			BusyCursor.clear(wizardManager.getWizardDialog());
		}
		return true;
	}

	/**
	 * Builds an HTML summary from the importer's diagnostics and shows it in a modal "Success"
	 * dialog.
	 */
	private void showDiagnosticDialog(AbstractGraphImporterTwitter graphImporterTwitter) {

		// Cleared here because this runs inside the try block before the finally block clears the
		// cursor, so the modal dialog would otherwise show the busy cursor.
		BusyCursor.clear(wizardManager.getWizardDialog());

		String diagnosticMessage = "<html>" + "The import was successful.<br><br>";

		int tweetsParsed = graphImporterTwitter.getDiagnostics().getNumberOfTweetsParsed();
		// With zero tweets the whole message is replaced, so the "<html>" prefix and the success
		// line are dropped, but the dialog title is still "Success".
		if (tweetsParsed == 0) {
			diagnosticMessage = "No tweets were parsed.";
		}

		else {
			diagnosticMessage += "<table cellpadding=2 cellspacing=2>";
			diagnosticMessage += "<tr><td>Tweets parsed:<td>" + tweetsParsed;

			// Each date row appears only if the diagnostics recorded that date. It uses the same
			// formatter the importer was given, so aggregated imports show the period's date
			// format.
			if (graphImporterTwitter.getDiagnostics().getEarliestDate() != null) {
				diagnosticMessage += "<tr><td>Earliest date:<td>"
				        + graphImporterTwitter.getDateFormatter().format(graphImporterTwitter.getDiagnostics().getEarliestDate());
			}

			if (graphImporterTwitter.getDiagnostics().getLatestDate() != null) {
				diagnosticMessage += "<tr><td>Latest date:<td>"
				        + graphImporterTwitter.getDateFormatter().format(graphImporterTwitter.getDiagnostics().getLatestDate());
			}

			diagnosticMessage += "</table><br>";

			// The retweet note is added only when at least one retweet fell into a later time
			// period than its original tweet.
			if (graphImporterTwitter.getDiagnostics().getNumberOfRetweetsFromDifferentTimePeriod() > 0) {
				diagnosticMessage = diagnosticMessage + graphImporterTwitter.getDiagnostics().getNumberOfRetweetsFromDifferentTimePeriod()
				        + " retweets were in a time period after the original tweet.<br>";
				diagnosticMessage = diagnosticMessage + "The nodes and links of the original tweet were imported<br>";
				diagnosticMessage = diagnosticMessage + "into the time period of their creation, and also into the<br>";
				diagnosticMessage = diagnosticMessage + "time period of the retweet.";
				diagnosticMessage += "<br>";
			}
		}

		JOptionPane.showMessageDialog(wizardManager.getWizardDialog(), diagnosticMessage, "Success",
		        JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Creates the importer for the import format the user selected.
	 * 
	 * @param format
	 *            The import format
	 * @return The corresponding GraphImporterTwitter implementation of the
	 *         import format
	 */
	private AbstractGraphImporterTwitter createGraphImporter(TwitterFormat format) {

		// Maps each of the five known formats to a new importer; any other value falls to the
		// default and returns null.
		switch (format) {

			case TWITTER_JSON:
				return new GraphImporterTwitterJSON();

			case ITC:
				return new GraphImporterTwitterITC();

			case TWEET_TRACKER_TSV:
				return new GraphImporterTwitterTweetTrackerTsv();

			case TWEET_TRACKER_JSON:
				return new GraphImporterTwitterTweetTrackerJSON();
			
			case SR:
				return new GraphImporterTwitterSR();

			default:
				return null;
		}
	}

	@Override
	public void clickNext() {
		// page is final page
	}

	@Override
	public void finishActionPerformed() {
		clickFinish();
	}

	public void resetWizardManager() {
		wizardManager.setFinishable(true);
	}

	public JComponent getPageComponent() {
		if (twitterPage == null) {
			twitterPage = new TwitterPage();
		}
		return twitterPage;
	}

	/**
	 * Groups the aggregation widgets: a checkbox, an amount spinner, a period combo and a "create
	 * all dates" checkbox. Their actions and spinner changes are turned into ChangeEvents for
	 * listeners added through addChangeListener.
	 */
	public class TimePeriodControl extends JPanel implements ActionListener, ChangeListener {

		private final JCheckBox aggregateButton;
		private final JComboBox<TwitterTimePeriod> aggregateOption;
		private final JSpinner aggregateAmount;
		private final JCheckBox addDatesControl;

		TimePeriodControl() {
			aggregateButton = new JCheckBox("Aggregate by");
			aggregateOption = new JComboBox<TwitterTimePeriod>(TwitterTimePeriod.values());
			// The spinner allows 1 to 100 in steps of 1; the starting value of 1 is overwritten
			// with 6 at the end of the constructor.
			aggregateAmount = new JSpinner(new SpinnerNumberModel(1, 1, 100, 1));
			addDatesControl = new JCheckBox("Create all dates", false);

			// Four columns of preferred width in one row, filled left to right with the checkbox,
			// amount, period and all-dates box, with a 3-pixel gap between them.
			double[][] border = new double[][] { { TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED },
			        { TableLayout.PREFERRED } };
			TableLayout borderLayout = new TableLayout(border);
			borderLayout.setHGap(3);
			setLayout(borderLayout);
			add(aggregateButton, "0, 0");
			add(aggregateAmount, "1, 0");
			add(aggregateOption, "2, 0");
			add(addDatesControl, "3, 0");

			aggregateButton.addActionListener(this);
			aggregateOption.addActionListener(this);
			aggregateAmount.addChangeListener(this);

			// The aggregate checkbox controls the other three widgets, and they start disabled to
			// match the unchecked box.
			ButtonTriggerEnable trigger = new ButtonTriggerEnable(aggregateButton);
			trigger.addReceiver(aggregateOption);
			trigger.addReceiver(aggregateAmount);
			trigger.addReceiver(addDatesControl);
			trigger.enableReceivers(false);

			addDatesControl.setToolTipText("<html>" + "Click to create an empty meta-network<br>" + "for time periods without tweets.<br>"
			        + "This keeps the time periods uniform.");
			// These defaults are set after the listeners are registered, so they trigger
			// fireChangeEvent, but no outside listener can exist yet.
			aggregateOption.setSelectedItem(TwitterTimePeriod.HOURLY);
			aggregateAmount.setValue(6);
		}

		/**
		 * Combines the selected period's increment with the spinner count. HOURLY with amount 6
		 * gives parameters for 6-hour steps. The entry method is always EMPTY.
		 */
		public AggregationAlgorithm.DateParameters getParameters() {
			// The cast to Integer holds because the SpinnerNumberModel was built from int values.
			AggregationAlgorithm.DateParameters parameters = new AggregationAlgorithm.DateParameters(getIncrementOption(), (Integer) aggregateAmount.getValue());
			parameters.setEntryMethod(AggregationAlgorithm.EntryMethod.EMPTY);
			return parameters;
		}

		public MetaDateUtils.DateIncrementOption getIncrementOption() {
			return ((TwitterTimePeriod) aggregateOption.getSelectedItem()).getDateIncrementOption();
		}

		public void setSelected(boolean b) {
			aggregateButton.setSelected(b);
		}

		public boolean isSelected() {
			return aggregateButton.isSelected();
		}

		/**
		 * When aggregating, the selected period's pretty format is used. Otherwise the TSV
		 * importer's DATE_FORMAT constant is used for every import format.
		 */
		public SimpleDateFormat getDateFormatter() {
			SimpleDateFormat dateFormat;
			if (isSelected()) {
				dateFormat = ((TwitterTimePeriod) aggregateOption.getSelectedItem()).getPrettyDateFormat();
			} else {
				dateFormat = GraphImporterTwitterTweetTrackerTsv.DATE_FORMAT;
			}
			return dateFormat;
		}

		public boolean isCreateIntermediaryDates() {
			return addDatesControl.isSelected();
		}

		/**
		 * Enables or disables all four widgets directly, without regard to the aggregate checkbox.
		 */
		@Override
		public void setEnabled(boolean enable) {
			aggregateButton.setEnabled(enable);
			aggregateOption.setEnabled(enable);
			aggregateAmount.setEnabled(enable);
			addDatesControl.setEnabled(enable);
		}

		public void addChangeListener(ChangeListener l) {
			// Uses JComponent's inherited listenerList, which fireChangeEvent reads back through
			// getListeners.
			listenerList.add(ChangeListener.class, l);
		}

		/*
		 * ActionListener.actionPerformed() combo box and aggregate button
		 * change
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			fireChangeEvent();
		}

		/*
		 * ChangeListener.stateChanged() spinner changes
		 */
		@Override
		public void stateChanged(ChangeEvent e) {
			fireChangeEvent();
		}

		/**
		 * Sends one shared ChangeEvent with this control as source. It walks the listeners from
		 * last to first, the usual order for Swing listener lists.
		 */
		private void fireChangeEvent() {
			ChangeEvent e = new ChangeEvent(this);
			ChangeListener[] listeners = this.getListeners(ChangeListener.class);
			for (int i = listeners.length - 1; i >= 0; i--) {
				listeners[i].stateChanged(e);
			}
		}

	}

	public class TwitterPage extends JComponent {

		/**
		 * Raw JComboBox; getFormat casts its selection to TwitterFormat.
		 */
		JComboBox formatSelector;
		JLabel formatDescription;
		CasosFileChooserTextField fileChooser;
		TimePeriodControl timePeriodControl;

		JCheckBox storeTweetText;
		JCheckBox anonymizeTweeters;
		JCheckBox createAgentRetweetedBy;
		JCheckBox createAgentMentionedBy;
		JCheckBox createAgentCommonHashtags;
		JCheckBox createAgentHashtag;

		TwitterPage() {
			// The selector and label are built before createControls, because createControls
			// attaches a listener to the selector and reads getFormat to fill the label.
			this.formatSelector = new JComboBox(TwitterFormat.values());
			this.formatDescription = new JLabel();
			createControls();
			layoutControls();
		}

		public TwitterFormat getFormat() {
			return (TwitterFormat) formatSelector.getSelectedItem();
		}

		public String[] getTwitterDataFilenames() {
			return fileChooser.getFilenamesAsArray();
		}

		public boolean isStoreTweetText() {
			return storeTweetText.isSelected();
		}

		public boolean isAnonymizeTweeters() {
			return anonymizeTweeters.isSelected();
		}

		public boolean isAggregate() {
			return timePeriodControl.isSelected();
		}

		public AggregationAlgorithm.DateParameters getAggregationParameters() {
			return timePeriodControl.getParameters();
		}

		public boolean isCreateAgentRetweetedBy() {
			return createAgentRetweetedBy.isSelected();
		}

		public boolean isCreateAgentMentionedBy() {
			return createAgentMentionedBy.isSelected();
		}

		public boolean isCreateAgentCommonHashtags() {
			return createAgentCommonHashtags.isSelected();
		}

		public boolean isCreateAgentHashtag() {
			return createAgentHashtag.isSelected();
		}

		public boolean isCreateIntermediaryDates() {
			return timePeriodControl.isCreateIntermediaryDates();
		}

		private void createControls() {

			// Only SELECTED events are handled, so each format switch updates the chooser's file
			// filter and the description once rather than also on the DESELECTED event.
			// fileChooser is assigned further down, which is safe because this listener fires only
			// on a later selection change.
			formatSelector.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent event) {
					if (event.getStateChange() == ItemEvent.SELECTED) {
						fileChooser.getCasosFileChooser().setFileFilter(getFormat().getFileFilter());
						formatDescription.setText(getFormat().getDescription());
					}
				}
			});

			// Fills the description for the initially selected format (the first TwitterFormat
			// value), since the listener fires only on changes.
			formatDescription.setText(getFormat().getDescription());

			fileChooser = new CasosFileChooserTextField(oraController);
			fileChooser.getCasosFileChooser().setDialogTitle("Select Twitter Data Files");
			fileChooser.setEnableTextField(false);
			fileChooser.setLabel("");
			// Multi-selection lets several files be chosen; they are read together in clickFinish.
			fileChooser.setMultiSelectionEnabled(true);

			// Defaults: store tweet text on, anonymize off, Retweeted-By, Mentioned-By and Agent
			// Hashtag networks on, Common Hashtags off.
			storeTweetText = new JCheckBox("Store the tweet message as a tweet node attribute", true);

			anonymizeTweeters = new JCheckBox("Anonymize tweeter names", false);

			createAgentRetweetedBy = new JCheckBox("Create the Retweeted-By network (agent x agent)", true);

			createAgentMentionedBy = new JCheckBox("Create the Mentioned-By network (agent x agent)", true);

			createAgentCommonHashtags = new JCheckBox("Create the Common Hashtags network (agent x agent)", false);

			createAgentHashtag = new JCheckBox("Create the Agent Hashtag network (Agent x Hashtag)", true);

			timePeriodControl = new TimePeriodControl();
		}

		/**
		 * Stacks three vertical panels: format and files, then options, then networks. The whole
		 * stack sits at the top of a BorderLayout so it keeps its preferred height.
		 */
		protected void layoutControls() {
			setLayout(new BorderLayout());

			WindowUtils.VerticalBoxPanel mainPanel = new WindowUtils.VerticalBoxPanel();
			mainPanel.alignLeft("Select the twitter data format:");
			mainPanel.strut(3);
			mainPanel.alignLeft(formatSelector);
			mainPanel.strut(3);
			mainPanel.indentLeft(formatDescription, 20);
			mainPanel.strut(10);
			mainPanel.alignLeft("Select one or more data files:");
			mainPanel.strut(3);
			mainPanel.alignLeft(fileChooser);
			mainPanel.strut(10);

			WindowUtils.VerticalBoxPanel optionsPanel = new WindowUtils.VerticalBoxPanel();
			optionsPanel.alignLeft(new TitledSeparator("Options:"));
			optionsPanel.strut(5);
			optionsPanel.alignLeft(timePeriodControl);
			optionsPanel.strut(5);
			optionsPanel.alignLeft(storeTweetText);
			optionsPanel.strut(5);
			optionsPanel.alignLeft(anonymizeTweeters);

			WindowUtils.VerticalBoxPanel networkPanel = new WindowUtils.VerticalBoxPanel();
			networkPanel.alignLeft(new TitledSeparator("Networks:"));
			networkPanel.strut(5);
			networkPanel.alignLeft(createAgentRetweetedBy);
			networkPanel.strut(3);
			networkPanel.alignLeft(createAgentMentionedBy);
			networkPanel.strut(3);
			networkPanel.alignLeft(createAgentHashtag);
			networkPanel.strut(3);
			networkPanel.alignLeft(createAgentCommonHashtags);

			mainPanel.alignLeft(optionsPanel);
			mainPanel.strut(10);
			mainPanel.alignLeft(networkPanel);

			this.add(mainPanel, BorderLayout.NORTH);
		}

		public SimpleDateFormat getDateFormatter() {
			return timePeriodControl.getDateFormatter();
		}

		/**
		 * A null or empty filename array shows an error dialog over this page and returns false,
		 * so clickFinish stops.
		 */
		public boolean validateControls() {
			String filenames[] = getTwitterDataFilenames();
			if (filenames == null || filenames.length == 0) {
				JOptionPane.showMessageDialog(this, "<html>Please select at least one input file.", "No Input File", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			return true;
		}
	}

}
