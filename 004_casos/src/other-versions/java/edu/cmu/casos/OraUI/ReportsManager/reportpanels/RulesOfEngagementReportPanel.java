/*
 * Adds a rules-of-engagement page on top of the ranked-entities page, with four mutually exclusive
 * analysis types chosen by radio buttons. Three of the types have their own input: an article
 * picker sorted by id, a delimited search field, and three meta-network combos for mission
 * analysis. Each of these inputs is linked to its own radio button. onMetaMatrixSelection refills
 * the inputs from the dialog and shows mission analysis only when there are enough meta-networks,
 * and the report generator reads the choices back through the getters.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import com.jidesoft.comparator.AlphanumComparator;

import edu.cmu.casos.OraUI.ReportsManager.DefaultReportStyle;
import edu.cmu.casos.OraUI.ReportsManager.GenerateReportsDialog;
import edu.cmu.casos.OraUI.mainview.datasets.view.composer.AbstractFormPanel;
import edu.cmu.casos.OraUI.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.ButtonTriggerEnable;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class RulesOfEngagementReportPanel extends RankedEntitiesReportPanel implements ActionListener {
	private final JRadioButton specificButton, searchButton, compareButton, missionAnalysisButton;		// analysis type
	private final ArticleComboBox specificArticleSelector;
	private final SearchTextField searchTextField;
	private final MissionAnalysisPanel missionAnalysisPanel;

	public RulesOfEngagementReportPanel(OldWizardMainPanel oldWizardMainPanel, GenerateReportsDialog generateReportsDialog) {
		super(oldWizardMainPanel, generateReportsDialog);

		specificButton = new JRadioButton(AnalysisType.SPECIFIC.toString(), true);
		searchButton = new JRadioButton(AnalysisType.SEARCH.toString(), false);
		compareButton = new JRadioButton(AnalysisType.COMPARE.toString(), false);
		missionAnalysisButton = new JRadioButton("<html>" + AnalysisType.MISSION_ANALYSIS.toString(), false);
		specificArticleSelector = new ArticleComboBox();
		searchTextField = new SearchTextField();
		this.missionAnalysisPanel = new MissionAnalysisPanel();
		// Calling initUI here sets initialized, so the inherited onMetaMatrixSelection, which the
		// override below calls, does not build the UI again.
		this.initUI();
	}

	/**
	 * Adds the radio panel to the CENTER of the content panel, below the ranked-entities panel
	 * that super.initUI puts in the NORTH. The ButtonGroup lets only one type be selected at a
	 * time. Compare has no sub-control.
	 */
	@Override
	public void initUI() {
		super.initUI();
		ButtonGroup group = new ButtonGroup();
		group.add(specificButton);
		group.add(searchButton);
		group.add(compareButton);
		group.add(missionAnalysisButton);
		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
		p.setBorder(new TitledBorder("Select a type of analysis"));
		p.add(WindowUtils.alignLeft(specificButton));
		p.add(WindowUtils.indentLeft(specificArticleSelector, 25));
		new ButtonTriggerEnable(specificButton).addReceiver(specificArticleSelector);
		p.add(Box.createVerticalStrut(5));
		p.add(WindowUtils.alignLeft(searchButton));
		p.add(WindowUtils.indentLeft(searchTextField, 25));
		new ButtonTriggerEnable(searchButton).addReceiver(searchTextField);
		p.add(Box.createVerticalStrut(5));
		p.add(WindowUtils.alignLeft(compareButton));
		p.add(WindowUtils.alignLeft(missionAnalysisButton));
		p.add(WindowUtils.indentLeft(missionAnalysisPanel, 25));
		new ButtonTriggerEnable(missionAnalysisButton).addReceiver(missionAnalysisPanel);
		JPanel outerPanel = new JPanel(new BorderLayout());
		outerPanel.add(WindowUtils.alignLeft(p), BorderLayout.NORTH);
		getContentPanel().add(WindowUtils.alignLeft(outerPanel), BorderLayout.CENTER);
	}

	private void setVisibleMissionAnalysis(boolean visible) {
		missionAnalysisButton.setVisible(visible);
		missionAnalysisPanel.setVisible(visible);
	}

	@Override
	public void onMetaMatrixSelection() {
		super.onMetaMatrixSelection();
		specificArticleSelector.initialize(this.getGenerateReportsDialog().getReportMetaMatrix());
		IMetaMatrixSeries inputMetaMatrixSeries = this.getGenerateReportsDialog().getReportMetaMatrixSeries();
		// Mission analysis is shown only for more than two meta-networks, which is enough to fill
		// the three combos. For example, a series of 2 hides it and a series of 3 shows it.
		setVisibleMissionAnalysis(inputMetaMatrixSeries != null && inputMetaMatrixSeries.size() > 2);
		if (inputMetaMatrixSeries != null)
			missionAnalysisPanel.initialize(inputMetaMatrixSeries);
	}

	/**
	 * Returns null only if no button is selected. Specific starts out selected and the group keeps
	 * a single choice.
	 */
	public AnalysisType getAnalysisType() {
		if (specificButton.isSelected())
			return AnalysisType.SPECIFIC;
		if (searchButton.isSelected())
			return AnalysisType.SEARCH;
		if (compareButton.isSelected())
			return AnalysisType.COMPARE;
		if (missionAnalysisButton.isSelected())
			return AnalysisType.MISSION_ANALYSIS;
		return null;		// invalid choice
	}

	public OrgNode getSpecificArticle() {
		return specificArticleSelector.getSelectedArticle();
	}

	/**
	 * Each search token becomes a ParameterNode named "Subject", in the order the user typed them.
	 */
	public List<DefaultReportStyle.ParameterNode> getSearchTerms() {
		List<DefaultReportStyle.ParameterNode> parameters = new ArrayList<>();
		for (String searchItem : searchTextField.getSearchItems()) {
			parameters.add(new DefaultReportStyle.ParameterNode("Subject", searchItem));
		}
		return parameters;
	}

	public String getHistoricalNetworkId() {
		return missionAnalysisPanel.getHistorical().getId();
	}

	public String getCurrentNetworkId() {
		return missionAnalysisPanel.getCurrent().getId();
	}

	public String getMissionNetworkId() {
		return missionAnalysisPanel.getMission().getId();
	}


	/**
	 * Each of the three combos lists every meta-network in the series, and each getter casts the
	 * selected item, which is null when its combo is empty.
	 */
	class MissionAnalysisPanel extends AbstractFormPanel {
		JComboBox historical, mission, current;

		MissionAnalysisPanel() {
			historical = new JComboBox();
			mission = new JComboBox();
			current = new JComboBox();

			this.setBorder(BorderFactory.createTitledBorder(""));
			super.addLabel(this, "Analyze the differences between an historic body of law, mission rules of engagement, and current applicable laws of the sea.");
			super.addLabeledComponent(this, "Historical:", historical);
			super.addLabeledComponent(this, "Mission:", mission);
			super.addLabeledComponent(this, "Current:", current);
		}

		void initialize(IMetaMatrixSeries metaMatrixSeries) {
			populate(historical, metaMatrixSeries);
			populate(mission, metaMatrixSeries);
			populate(current, metaMatrixSeries);
		}

		MetaMatrix getHistorical() { return (MetaMatrix)historical.getSelectedItem(); }
		MetaMatrix getMission() { return (MetaMatrix)mission.getSelectedItem(); }
		MetaMatrix getCurrent() { return (MetaMatrix)current.getSelectedItem(); }

		/**
		 * The combo is cleared first, so refilling it on a new selection replaces the old entries
		 * instead of adding to them.
		 */
		private void populate(JComboBox comboBox, IMetaMatrixSeries metanetworks) {
			comboBox.removeAllItems();
			for (Object item : metanetworks) {
				comboBox.addItem(item);
			}
		}

	}


	class SearchTextField extends JTextField {

		public SearchTextField() {}

		/**
		 * The text is split on one detected delimiter and each piece is trimmed. For example, "a,
		 * b;c" contains a comma, so it yields "a" and "b;c". String.split drops trailing empty
		 * pieces but keeps empty ones in the middle.
		 */
		public List<String> getSearchItems() {
			String fieldValue = getText();
			String delimiter = getDelimiter(fieldValue);
			String[] fieldTokens = fieldValue.split(delimiter);
			ArrayList<String> trimmedTokens = new ArrayList<String>();
			for (String s : fieldTokens) 				// delimiters may come with whitespace as in ", " or "; "
				trimmedTokens.add(s.trim());
			return trimmedTokens;
		}

		// get the delimiter for tokens. Comma or space can be used generic delimiters. Otherwise, try to sniff some
		// somewhat common delimiters
		// default should be space
		private String getDelimiter(String fieldValue) {
			// The delimiters are checked in a fixed priority order: comma, then tab, then
			// semicolon, then space.
			if (fieldValue.indexOf(',') >= 0) return ",";
			if (fieldValue.indexOf('\t') >= 0) return "\t";
			if (fieldValue.indexOf(';') >= 0) return ";";
			return " ";
		}

	}


	/**
	 * Lists the nodes of the "Article" nodeset in alphanumeric order by id, so "Article 2" comes
	 * before "Article 10".
	 */
	static class ArticleComboBox extends JComboBox {
		private final static AlphanumComparator ALPHANUM_COMPARATOR = new AlphanumComparator();

		public ArticleComboBox() {
		}

		void initialize(MetaMatrix metanetwork) {
			// The box is emptied first and stays empty when there is no meta-network or it has no
			// "Article" nodeset.
			removeAllItems();
			if (metanetwork != null) {
				Nodeset articlesSet = metanetwork.getNodeset("Article");
				if (articlesSet != null) {
					List<OrgNode> articlesSorted = new ArrayList(articlesSet.getNodeList());
					Collections.sort(articlesSorted, new Comparator<OrgNode>() {
						public int compare(OrgNode n1, OrgNode n2) {
							return ALPHANUM_COMPARATOR.compare(n1.getId(), n2.getId());
						}
					});
					for (OrgNode article: articlesSorted) {
						addItem(article);
					}
				}
			}
		}

		OrgNode getSelectedArticle() { return (OrgNode) getSelectedItem(); }
	}


	/**
	 * The title is used as the radio-button label through toString, and getTagName gives each type
	 * a separate identifier string.
	 */
	public enum AnalysisType {
		SPECIFIC("Analyze a specific article", "analyzeSpecificArticle"),
		SEARCH("Search for matching articles by term", "searchArticles"),
		COMPARE("Compare all articles", "compareArticles"),
		MISSION_ANALYSIS("Mission analysis", "missionAnalysis")
		;
		String title;
		String tagName;
		AnalysisType(String title, String tagName) {
			this.title = title;
			this.tagName = tagName;
		}
		@Override
		public String toString() {
			return title;
		}

		public String getTagName() {
			return tagName;
		}
	}

}
