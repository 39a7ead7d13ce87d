/*
 * Builds the first page of the data import wizard, a searchable tree of import kinds with a
 * description panel and a sample-data panel beside it, and decides which wizard page comes next.
 * Selecting a tree node fires a listener that calls resetWizardManager. That method creates the
 * page managers for the chosen kind on first use, links them into a next/previous chain and sets
 * this page's next page, and then the side panels show the node's text and samples. One
 * SelectMetaMatrixPageManager is shared by most kinds, so its options are restored to defaults on
 * every selection and each branch then overrides what it needs. ImportType lists each kind with a
 * display name, a description and a multiple-files flag. Kinds without a branch of their own fall
 * through to a generic ImportDataPageManager.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard;

import com.jidesoft.swing.JideTabbedPane;

import edu.cmu.casos.dataimport.twitter.TwitterFormat;
import edu.cmu.casos.gui.CasosIconManager;
import edu.cmu.casos.gui.keyset.view.SearchBar;
import edu.cmu.casos.gui.util.TreeUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.OraMenuIcons;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.dataimport.wizard.attributes.AttributePageController;
import edu.cmu.casos.ora.gui.dataimport.wizard.blogtrackers.BlogtrackersPageManager;
import edu.cmu.casos.ora.gui.dataimport.wizard.citations.CitationsPageManager;
import edu.cmu.casos.ora.gui.dataimport.wizard.database.DatabaseConnectionPageManager;
import edu.cmu.casos.ora.gui.dataimport.wizard.database.DatabaseController;
import edu.cmu.casos.ora.gui.dataimport.wizard.database.DatabaseQueryPageManager;
import edu.cmu.casos.ora.gui.dataimport.wizard.email.EmailPageManager;
import edu.cmu.casos.ora.gui.dataimport.wizard.github.GitHubPageManager;
import edu.cmu.casos.ora.gui.dataimport.wizard.json.JsonPageManager;
import edu.cmu.casos.ora.gui.dataimport.wizard.matchquery.MatchQueryController;
import edu.cmu.casos.ora.gui.dataimport.wizard.matchquery.MatchQueryFirstPageManager;
import edu.cmu.casos.ora.gui.dataimport.wizard.matchquery.MatchQuerySecondPageManager;
import edu.cmu.casos.ora.gui.dataimport.wizard.pulse.PulsePageManager;
import edu.cmu.casos.ora.gui.dataimport.wizard.reddit.RedditPageManager;
import edu.cmu.casos.ora.gui.dataimport.wizard.surveymonkey.SurveyMonkeyPageManager;
import edu.cmu.casos.ora.gui.dataimport.wizard.table.TableFirstPageSingleModeManager;
import edu.cmu.casos.ora.gui.dataimport.wizard.table.TablePageController;
import edu.cmu.casos.ora.gui.dataimport.wizard.table.TablePageMultiModeManager;
import edu.cmu.casos.ora.gui.dataimport.wizard.table.TableSecondPageSingleModeManager;
import edu.cmu.casos.ora.gui.dataimport.wizard.talkwalker.TalkwalkerPageManager;
import edu.cmu.casos.ora.gui.dataimport.wizard.trails.TrailsController;
import edu.cmu.casos.ora.gui.dataimport.wizard.trails.TrailsCreatePageManager;
import edu.cmu.casos.ora.gui.dataimport.wizard.trails.TrailsImportPageManager;
import edu.cmu.casos.ora.gui.dataimport.wizard.twitter.TwitterPageManager;
import edu.cmu.casos.ora.gui.dataimport.wizard.twitterstemmer.TwitterStemmerPageManager;
import edu.cmu.casos.ora.gui.dataimport.wizard.youtube.YouTubePageManager;
import edu.cmu.casos.ora.gui.wizard.WizardPageManager;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Arrays;
import java.util.EventListener;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Each page manager field stays null until its import kind is first selected and is reused on
 * later selections, so the same page object comes back when the user switches kinds and returns.
 */
public class IntroductionPageManager extends WizardPageManager {
    /**
     * Told to reset its page after each re-chaining; it may be null, which resetWizardManager
     * checks before the call.
     */
    private ImportWizardDialog wizardDialog;

	private IntroductionPage introductionPage;
	private CreateMetaNetworkPageManager createMetaNetworkPageManager;
	private AnalystNotebookPageManager analystNotebookPageManager;
	private NetworkPageManager networkPageManager;
	private SelectMetaMatrixPageManager selectMetaMatrixPageManager;
	private ImportDataPageManager importDataPageManager;
	private TrailsPageManager trailsPageManager;
	private THINKPageManager thinkPageManager;
	private ShapefilePageManager shapefilePageManager;
	/**
	 * One instance serves the TWITTER, VK and NEXA_INTELLIGENCE kinds; resetWizardManager switches
	 * its format to match the selection.
	 */
	private TwitterPageManager twitterPageManager;
	private TwitterStemmerPageManager twitterStemmerPageManager;
	private JsonPageManager jsonPageManager;
	private CitationsPageManager citationsPageManager;
	private EmailPageManager emailPageManager;
	private SurveyMonkeyPageManager surveyMonkeyPageManager;
	private BlogtrackersPageManager blogtrackersPageManager;
	private GitHubPageManager githubPageManager;
	private YouTubePageManager youTubePageManager;
	private TalkwalkerPageManager talkwalkerPageManager;
	private PulsePageManager pulsePageManager;
	private RedditPageManager redditPageManager;

	/**
	 * Shared by the single-mode and multi-mode table kinds; its page list is cleared and refilled
	 * for whichever of the two is chosen.
	 */
	private TablePageController tablePageController;
	private TableFirstPageSingleModeManager tableFirstPageSingleModeManager;
	private TableSecondPageSingleModeManager tableSecondPageSingleModeManager;
	private TablePageMultiModeManager tablePageMultiModeManager;
	/**
	 * These three trails objects are created together on the first TABLE_TRAILS selection, and
	 * their chain is wired once at that point.
	 */
	private TrailsImportPageManager egoTrailsImportPageManager;
	private TrailsCreatePageManager egoTrailsCreatePageManager;
	private TrailsController egoTrailsController;

	/**
	 * Builds its own pages; only its first page, taken from getPageOneManager, is linked into the
	 * chain here.
	 */
	private AttributePageController attributePageController;
	/**
	 * Holds both match query pages and is given the shared select page, so all three are linked
	 * through it.
	 */
	private MatchQueryController matchQueryController;
	private MatchQueryFirstPageManager matchQueryFirstPageManager;
	private MatchQuerySecondPageManager matchQuerySecondPageManager;

    /**
     * The controller is handed both database pages and the shared select page once they exist.
     */
    private DatabaseController databaseController;
    private DatabaseConnectionPageManager databaseFirstPageManager;
    private DatabaseQueryPageManager databaseSecondPageManager;

	/**
	 * Only the page component is built here; no kind-specific manager exists until the first tree
	 * selection runs resetWizardManager.
	 */
	public IntroductionPageManager(OraController oraController, String title, ImportWizardDialog parent) {
		super(oraController, title, null);
        wizardDialog = parent;
		introductionPage = new IntroductionPage(this);
	}

	/**
	 * selectMetaMatrixPageManager is assigned only inside resetWizardManager, so this expects at
	 * least one selection, such as the one initialize makes, to have happened first.
	 */
	public void reset() {
		super.reset();
		selectMetaMatrixPageManager.reset();
	}

	/**
	 * Selecting the default row fires the tree selection listener, so this also runs
	 * resetWizardManager, creates the shared select page and chains the page for the first visible
	 * item, blank meta-network design.
	 */
	public void initialize() {
		introductionPage.initialize();
	}

	/**
	 * Null when nothing is selected or when a category node such as "Import XML network data" is
	 * selected, because category nodes are built without a type.
	 */
	public ImportType getImportType() {
		return introductionPage.getSelectedType();
	}

	/**
	 * Owns the selector, description and sample panels and connects tree selection changes to the
	 * manager and to the two display panels.
	 */
	public class IntroductionPage extends JPanel {
		private TypeSelectorPanel typeSelectorPanel;
		private TypeDescriptionPanel typeDescriptionPanel;
		private TypeSamplePanel typeSamplePanel;

		private final IntroductionPageManager manager;

		public IntroductionPage(IntroductionPageManager manager) {
			super(new BorderLayout());
			this.manager = manager;
			createControls();
			layoutControls();
		}

		public void initialize() {
			typeSelectorPanel.setDefaultSelection();
		}

		public ImportType getSelectedType() {
			return typeSelectorPanel.getType();
		}

		private void createControls() {
			typeSelectorPanel = new TypeSelectorPanel(this);
			// The listener uses typeDescriptionPanel and typeSamplePanel, which are created just
			// below; that works because it only runs on a later selection event, after both exist.
			typeSelectorPanel.addSelectionListener(new TreeSelectionListener() {
				public void valueChanged(TreeSelectionEvent event) {
					// Re-chaining runs first, so the next page already matches the new kind before
					// the text panels change.
					manager.resetWizardManager();
					// With no selection both getters return null; the label then shows no text and
					// the sample panel only clears its tabs.
					typeDescriptionPanel.set(typeSelectorPanel.getDescription());
					typeSamplePanel.set(typeSelectorPanel.getSamples());
                    typeSelectorPanel.requestFocus();
				}
			});
			typeDescriptionPanel = new TypeDescriptionPanel();
			typeSamplePanel = new TypeSamplePanel();
		}

		private void layoutControls() {
			setLayout(new BorderLayout());
			// Column 0 takes the tree's preferred width and column 1 the rest; the rows give about
			// one third of the height to the description and two thirds to the samples.
			double[][] sizes = {
					{TableLayout.PREFERRED, TableLayout.FILL},
					{0.33, 0.67}
			};
			TableLayout layout = new TableLayout(sizes);
			layout.setHGap(5);
			layout.setVGap(5);

			JPanel panel = new JPanel(layout);
			// "0,0,0,1" makes the selector span both rows of column 0, with description above
			// samples in column 1.
			panel.add(typeSelectorPanel, "0,0,0,1");
			panel.add(typeDescriptionPanel, "1,0");
			panel.add(typeSamplePanel, "1,1");

			add(panel, BorderLayout.CENTER);
		}
	}

	/**
	 * Runs on every tree selection change and rebuilds the chain that leads from this page. Each
	 * branch reads the selected kind, creates its managers if still null, and links pages so that,
	 * for example, ANALYST_NOTEBOOK gives this page, then select meta-matrix, then the notebook
	 * page, while DATABASE gives this page, then connection, then select meta-matrix, then query.
	 * getImportType is read again in each test, so every comparison uses the current tree
	 * selection.
	 */
	public void resetWizardManager() {
		// create type manager instances on-demand
		if (selectMetaMatrixPageManager == null) {
			// The select page is created with this page as its previous page, and the wizard
			// manager is set at once so later branches can rely on it.
			selectMetaMatrixPageManager = new SelectMetaMatrixPageManager(oraController, "Select Meta-Matrix", this);
			selectMetaMatrixPageManager.setWizardManager(wizardManager);
		}

		// set general meta-matrix selection options
		selectMetaMatrixPageManager.setMultiSelection(false);
		// Defaults are restored before branching because the select page is shared:
		// multi-selection set by ATTRIBUTE would otherwise still be on when THINK, which sets no
		// options, is chosen next.
		selectMetaMatrixPageManager.setEmulationMode(true);
		selectMetaMatrixPageManager.setPreviousPage(this);

		// special case that no type is selected
		if (getImportType() == null) {
			// Covers both an empty selection and a category node, so the wizard has no next page
			// to move to.
			setNextPage(null);

		} else if (getImportType() == ImportType.CREATE_BLANK) {
			if (createMetaNetworkPageManager == null) {
				createMetaNetworkPageManager = new CreateMetaNetworkPageManager(oraController, "Create New Meta-Network", this, wizardManager);
			}
			// Blank meta-network design skips the select page and goes straight to its own page.
			setNextPage(createMetaNetworkPageManager);

		} else if (getImportType() == ImportType.ANALYST_NOTEBOOK) {
			if (analystNotebookPageManager == null) {
				analystNotebookPageManager = new AnalystNotebookPageManager(oraController, "Import Analyst Notebook Files", selectMetaMatrixPageManager, wizardManager);
			}
			// The common pattern for file-based kinds: the select page comes first and points to
			// the kind's page, which was created with the select page as its previous page.
			selectMetaMatrixPageManager.setNextPage(analystNotebookPageManager);
			setNextPage(selectMetaMatrixPageManager);

		} else if (getImportType() == ImportType.NETWORKS) {
			if (networkPageManager == null) {
				networkPageManager = new NetworkPageManager(oraController, "Create Meta-Network from files", selectMetaMatrixPageManager, wizardManager);
			}
			selectMetaMatrixPageManager.setNextPage(networkPageManager);
			setNextPage(selectMetaMatrixPageManager);

		} else if (getImportType() == ImportType.TABLE_SINGLE_MODE) {
			if (tablePageController == null) {
				// The select page is given to the controller only when the controller is first
				// created; later single- or multi-mode selections reuse that same link.
				tablePageController = new TablePageController(oraController);
                tablePageController.setSelectMetaMatrixManager(selectMetaMatrixPageManager);
			}
			if (tableFirstPageSingleModeManager == null) {
				tableFirstPageSingleModeManager = new TableFirstPageSingleModeManager(tablePageController, "Single-Mode Import", selectMetaMatrixPageManager, wizardManager);
			}
			if (tableSecondPageSingleModeManager == null) {
				tableSecondPageSingleModeManager = new TableSecondPageSingleModeManager(tablePageController, "Single-Mode Import", tableFirstPageSingleModeManager, wizardManager);
			}
			// Clearing before adding keeps only the two single-mode pages in the shared controller
			// after a switch away from multi-mode.
			tablePageController.clearPages();
			tablePageController.addPage(tableFirstPageSingleModeManager);
			tablePageController.addPage(tableSecondPageSingleModeManager);

			// Table imports turn emulation off, unlike the default set above.
			selectMetaMatrixPageManager.setEmulationMode(false);
			setNextPage(selectMetaMatrixPageManager);

		} else if (getImportType() == ImportType.TABLE_MULTI_MODE) {
			if (tablePageController == null) {
				tablePageController = new TablePageController(oraController);
                tablePageController.setSelectMetaMatrixManager(selectMetaMatrixPageManager);
			}
			if (tablePageMultiModeManager == null) {
				tablePageMultiModeManager = new TablePageMultiModeManager(tablePageController, "Multi-Mode Import", selectMetaMatrixPageManager, wizardManager);
			}
			// The reverse case: a switch from single-mode leaves only the one multi-mode page in
			// the controller.
			tablePageController.clearPages();
			tablePageController.addPage(tablePageMultiModeManager);

			selectMetaMatrixPageManager.setEmulationMode(false);
			setNextPage(selectMetaMatrixPageManager);

		} else if (getImportType() == ImportType.TABLE_TRAILS) {
			if (egoTrailsController == null) {
				egoTrailsController = new TrailsController(getOraController());
				// The import page is created with this page as previous and the create page with
				// the import page as previous, giving this page, then import, then create.
				egoTrailsImportPageManager = new TrailsImportPageManager(egoTrailsController, this, wizardManager);
				egoTrailsCreatePageManager = new TrailsCreatePageManager(egoTrailsController, egoTrailsImportPageManager, wizardManager);
				egoTrailsImportPageManager.setNextPage(egoTrailsCreatePageManager);
			}
			setNextPage(egoTrailsImportPageManager);

		} else if (getImportType() == ImportType.DATABASE) {
			if (databaseController == null) {
				databaseController = new DatabaseController(oraController);
			}
			if (databaseFirstPageManager == null) {
				databaseFirstPageManager = new DatabaseConnectionPageManager(oraController, "Database Connection", this, wizardManager, databaseController);
				databaseController.setFirstPageManager(databaseFirstPageManager);
			}
			if (databaseSecondPageManager == null) {
				databaseSecondPageManager = new DatabaseQueryPageManager(oraController, "Database Query", selectMetaMatrixPageManager, wizardManager, databaseController);
				databaseController.setSecondPageManager(databaseSecondPageManager);
                databaseController.setSelectMetaMatrixPageManager(selectMetaMatrixPageManager);
			}

			selectMetaMatrixPageManager.setEmulationMode(false);
			// The select page's previous page becomes the connection page, so going back from the
			// select step returns to the connection step rather than to this page.
			selectMetaMatrixPageManager.setPreviousPage(databaseFirstPageManager);

			// Forward order for databases: this page, then connection, then select meta-matrix,
			// then query.
			databaseFirstPageManager.setNextPage(selectMetaMatrixPageManager);
			selectMetaMatrixPageManager.setNextPage(databaseSecondPageManager);
			setNextPage(databaseFirstPageManager);

		} else if (getImportType() == ImportType.MATCH_QUERY) {
			if (matchQueryController == null) {
				matchQueryController = new MatchQueryController(oraController);
                matchQueryController.setSelectMetaMatrixPageManager(selectMetaMatrixPageManager);
			}
			if (matchQueryFirstPageManager == null) {
				matchQueryFirstPageManager = new MatchQueryFirstPageManager(oraController, "Match Query", selectMetaMatrixPageManager, wizardManager, matchQueryController);
				matchQueryController.setFirstPageManager(matchQueryFirstPageManager);
			}
			if (matchQuerySecondPageManager == null) {
				matchQuerySecondPageManager = new MatchQuerySecondPageManager(oraController, "Match Query", matchQueryFirstPageManager, wizardManager, matchQueryController);
				matchQueryController.setSecondPageManager(matchQuerySecondPageManager);
			}

			// file selection page
			selectMetaMatrixPageManager.setMultiSelection(false);
			// Match query order: this page, then select meta-matrix with single selection, then
			// the first and the second match query pages.
			selectMetaMatrixPageManager.setNextPage(matchQueryFirstPageManager);
			matchQueryFirstPageManager.setNextPage(matchQuerySecondPageManager);
			setNextPage(selectMetaMatrixPageManager);

		} else if (getImportType() == ImportType.ATTRIBUTE) {
			if (attributePageController == null) {
				attributePageController = new AttributePageController(oraController, "Import Attributes", selectMetaMatrixPageManager, wizardManager);
			}

			// file selection page
			selectMetaMatrixPageManager.setMultiSelection(true);
			// Attribute import lets several meta-networks be selected and turns emulation off.
			selectMetaMatrixPageManager.setEmulationMode(false);
			// Only the controller's first page is linked here; the pages after it are not set in
			// this method.
			selectMetaMatrixPageManager.setNextPage(attributePageController.getPageOneManager());
			setNextPage(selectMetaMatrixPageManager);

		} else if (getImportType() == ImportType.TRAILS) {
			if (trailsPageManager == null) {
				// Like the trails table kind, this one goes straight to its page without the
				// select step.
				trailsPageManager = new TrailsPageManager(oraController, "Import Singapore Trails Data", this, wizardManager);
			}
			setNextPage(trailsPageManager);

		} else if (getImportType() == ImportType.THINK) {
			if (thinkPageManager == null) {
				thinkPageManager = new THINKPageManager(oraController, "Import THINK Data", selectMetaMatrixPageManager, wizardManager);
			}
			selectMetaMatrixPageManager.setNextPage(thinkPageManager);
			setNextPage(selectMetaMatrixPageManager);

		} else if (getImportType() == ImportType.SHAPEFILE) {
			if (shapefilePageManager == null) {
				shapefilePageManager = new ShapefilePageManager(oraController, "Import Shapefiles", selectMetaMatrixPageManager, wizardManager);
			}
			// Shapefiles allow several meta-networks to be selected while emulation keeps its
			// default of on.
			selectMetaMatrixPageManager.setMultiSelection(true);
			selectMetaMatrixPageManager.setNextPage(shapefilePageManager);
			setNextPage(selectMetaMatrixPageManager);

		} else if (getImportType() == ImportType.TWITTER) {
			if (twitterPageManager == null) {
				twitterPageManager = new TwitterPageManager(oraController, "Import Twitter Data", this, wizardManager);
			}
			// The Twitter page is shared with VK and NexaIntelligence; if one of those formats is
			// left over from an earlier selection, it is put back to Twitter JSON, and any other
			// format is kept.
			if ((twitterPageManager.getPageComponent().getFormat() == TwitterFormat.VK)
					|| (twitterPageManager.getPageComponent().getFormat() == TwitterFormat.NEXAINTELLIGENCE)) {
				twitterPageManager.getPageComponent().setFormat(TwitterFormat.TWITTER_JSON);
			}
			setNextPage(twitterPageManager);

		} else if (getImportType() == ImportType.JSON){
			if(jsonPageManager == null) {
				jsonPageManager = new JsonPageManager(oraController, "Import JSON Data", selectMetaMatrixPageManager, wizardManager);
			}
			selectMetaMatrixPageManager.setNextPage(jsonPageManager);
			setNextPage(selectMetaMatrixPageManager);

		} else if (getImportType() == ImportType.VK) {
			if (twitterPageManager == null) {
				twitterPageManager = new TwitterPageManager(oraController, "Import Twitter Data", this, wizardManager);
			}
			// VK and NexaIntelligence reuse the Twitter page and force its format on each
			// selection, so TWITTER must undo this as done above.
			twitterPageManager.getPageComponent().setFormat(TwitterFormat.VK);
			setNextPage(twitterPageManager);

		} else if (getImportType() == ImportType.NEXA_INTELLIGENCE) {
			if (twitterPageManager == null) {
				twitterPageManager = new TwitterPageManager(oraController, "Import Twitter Data", this, wizardManager);
			}
			twitterPageManager.getPageComponent().setFormat(TwitterFormat.NEXAINTELLIGENCE);
			setNextPage(twitterPageManager);

		} else if (getImportType() == ImportType.TWITTER_STEMMER) {
			if (twitterStemmerPageManager == null) {
				twitterStemmerPageManager = new TwitterStemmerPageManager(oraController, "Import Twitter Stemmer Data", selectMetaMatrixPageManager, wizardManager);
			}
			// Stemmer data allows several meta-networks to be selected.
			selectMetaMatrixPageManager.setMultiSelection(true);
			selectMetaMatrixPageManager.setNextPage(twitterStemmerPageManager);
			setNextPage(selectMetaMatrixPageManager);

		} else if (getImportType() == ImportType.CITATIONS) {
			if (citationsPageManager == null) {
				citationsPageManager = new CitationsPageManager(oraController, "Import Citations Data", selectMetaMatrixPageManager, wizardManager);
			}
			selectMetaMatrixPageManager.setNextPage(citationsPageManager);
			setNextPage(selectMetaMatrixPageManager);

		} else if (getImportType() == ImportType.EMAIL) {
			if (emailPageManager == null) {
				emailPageManager = new EmailPageManager(oraController, "Import Email Data", this, wizardManager);
			}
			// Email, Survey Monkey and Pulse go straight to their own pages, which were built with
			// this page as previous.
			setNextPage(emailPageManager);

        } else if (getImportType() == ImportType.SURVEY_MONKEY) {
            if (surveyMonkeyPageManager == null) {
                surveyMonkeyPageManager = new SurveyMonkeyPageManager(oraController, "Import Survey Monkey Data", this, wizardManager);
            }
            setNextPage(surveyMonkeyPageManager);

		} else if (getImportType() == ImportType.BLOGTRACKERS) {
			if (blogtrackersPageManager == null) {
				blogtrackersPageManager = new BlogtrackersPageManager(oraController, "Import Blogtrackers Data", selectMetaMatrixPageManager, wizardManager);
			}
			// The Blogtrackers, GitHub, YouTube, Talkwalker and Reddit branches each set emulation
			// off and single selection explicitly before linking their page after the select page.
			selectMetaMatrixPageManager.setEmulationMode(false);
			selectMetaMatrixPageManager.setMultiSelection(false);
			selectMetaMatrixPageManager.setNextPage(blogtrackersPageManager);
			setNextPage(selectMetaMatrixPageManager);

		} else if (getImportType() == ImportType.GITHUB) {
			if (githubPageManager == null) {
				githubPageManager = new GitHubPageManager(oraController, "Import GitHub Data", selectMetaMatrixPageManager, wizardManager);
			}
			selectMetaMatrixPageManager.setEmulationMode(false);
			selectMetaMatrixPageManager.setMultiSelection(false);
			selectMetaMatrixPageManager.setNextPage(githubPageManager);
			setNextPage(selectMetaMatrixPageManager);

		} else if (getImportType() == ImportType.YOUTUBE) {
			if (youTubePageManager == null) {
				youTubePageManager = new YouTubePageManager(oraController, "Import YouTube Data", selectMetaMatrixPageManager, wizardManager);
			}
			selectMetaMatrixPageManager.setEmulationMode(false);
			selectMetaMatrixPageManager.setMultiSelection(false);
			selectMetaMatrixPageManager.setNextPage(youTubePageManager);
			setNextPage(selectMetaMatrixPageManager);

		} else if (getImportType() == ImportType.TALKWALKER) {
			if (talkwalkerPageManager == null) {
				talkwalkerPageManager = new TalkwalkerPageManager(oraController, "Import Talkwalker Data", selectMetaMatrixPageManager, wizardManager);
			}
			selectMetaMatrixPageManager.setEmulationMode(false);
			selectMetaMatrixPageManager.setMultiSelection(false);
			selectMetaMatrixPageManager.setNextPage(talkwalkerPageManager);
			setNextPage(selectMetaMatrixPageManager);

		} else if (getImportType() == ImportType.PULSE) {
			if (pulsePageManager == null) {
				pulsePageManager = new PulsePageManager(oraController, "Import Pulse Data", this, wizardManager);
			}
			setNextPage(pulsePageManager);

		} else if (getImportType() == ImportType.REDDIT) {
			if (redditPageManager == null) {
				redditPageManager = new RedditPageManager(oraController, "Import Reddit Data", selectMetaMatrixPageManager, wizardManager);
			}
			selectMetaMatrixPageManager.setEmulationMode(false);
			selectMetaMatrixPageManager.setMultiSelection(false);
			selectMetaMatrixPageManager.setNextPage(redditPageManager);
			setNextPage(selectMetaMatrixPageManager);

		} else {
			// Every kind without a branch, such as PAJEK, DYNETML, GRAPHML, CMAP or TAVI, reaches
			// this one reused page. It receives the kind and that kind's flag, so CMAP, flagged
			// true, allows several files while PAJEK, flagged false, allows one.
			if (importDataPageManager == null) {
				importDataPageManager = new ImportDataPageManager(oraController, "Import Data", this);
				importDataPageManager.setWizardManager(wizardManager);
			}
			importDataPageManager.setImportType(getImportType());
			importDataPageManager.setMultiSelect(getImportType().isMultipleFiles());
			setNextPage(importDataPageManager);
		}
		// Whatever chain was built, the wizard cannot finish from this page.
		wizardManager.setFinishable(false);
        // Lets the dialog reset its current page after the chain changed; skipped when the manager
        // was built without a dialog.
        if (wizardDialog != null) {
            wizardDialog.resetPage();
        }
        introductionPage.typeSelectorPanel.requestFocus();
	}

	/**
	 * Returns the IntroductionPage panel built in the constructor.
	 */
	public JComponent getPageComponent() {
		return introductionPage;
	}

	/**
	 * Does nothing; this page holds no data to commit and only sets the next page during
	 * selection.
	 */
	public void clickNext() {
	}

	@Override
	public boolean clickFinish() {
		return false;
	}

	@Override
	public void finishActionPerformed() {

	}

    /**
     * Search bar above a single-selection tree of import kinds; the root is hidden, so top-level
     * categories and direct items form the first visible rows.
     */
    private class TypeSelectorPanel extends JPanel {
        /**
         * The renderer below puts this icon on every leaf node and none on category nodes,
         * whatever the field's name.
         */
        private final Icon ROOT_ICON = CasosIconManager.getSmallIcon(OraMenuIcons.DATA_IMPORT_WIZARD);

        private SearchBar treeSearchBar;
        /**
         * Built in the field initializer, so the tree and its model exist before the constructor
         * body configures them.
         */
        private JTree tree = new JTree(createModel());
        private JScrollPane treeScrollPane;

        public TypeSelectorPanel(JPanel parent) {
            tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
            tree.setRootVisible(false);
            tree.setEditable(false);
            tree.setShowsRootHandles(true);
            tree.setCellRenderer(new DefaultTreeCellRenderer() {
                public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
                                                              boolean expanded, boolean leaf, int row, boolean hasFocus) {
                    super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
                    // Leaves are the selectable import kinds; expandable category nodes get no
                    // icon.
                    if (leaf) {
                        setIcon(ROOT_ICON);
                    } else {
                        setIcon(null);
                    }
                    return this;
                }
            });
            TreeUtils.setRowHeightWhenFontChanges(tree);

            // create the scrollpane to use for the tree
            treeScrollPane = new JScrollPane();
            treeScrollPane.setViewportView(tree);
            treeScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            treeScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

            // set size based on preferred -- keep space for vertical scrollbar
            Dimension size = tree.getPreferredScrollableViewportSize();
            size.width += 30;
            // Minimum and preferred size both take the widened value, so a tree viewport 200
            // pixels wide gives a 230-pixel panel, which the page's PREFERRED column then keeps.
            setMinimumSize(size);
            setPreferredSize(size);
            setOpaque(false);

            // create and configure the search bar
            treeSearchBar = SearchBar.createWithIcon();
            treeSearchBar.setToolTipText("<html>Enter the type of data you want to<br>import to show an available importer.");
            // With typing and Enter detection enabled just below, each keystroke and each Enter
            // runs selectTreeNode.
            treeSearchBar.addEventListener(new SearchBar.EventListener() {
                public void searchChanged() {
                    selectTreeNode();
                }
            });
            treeSearchBar.setDetectSearchTextTyping();
            treeSearchBar.setDetectSearchTextEnter();

            // position
            TableLayout layout = new TableLayout(new double[]{TableLayout.FILL}, new double[]{TableLayout.PREFERRED, TableLayout.FILL});
            layout.setVGap(5);
            setLayout(layout);

            WindowUtils.VerticalBoxPanel southPanel = new WindowUtils.VerticalBoxPanel();
            southPanel.alignLeft("<html><b>What would you like to do?");
            southPanel.strut(3);
            southPanel.alignLeft(treeSearchBar);
            add(southPanel, "0,0");
            add(treeScrollPane, "0,1");
        }

        /**
         * The caller passes text already lower-cased; it is checked against the lower-cased label
         * and description. Both may hold HTML markup, so text such as "html" or "b" can match
         * markup rather than visible words. The description must not be null, which every
         * constructor path ensures for the nodes built in createModel.
         */
        private boolean isSearchMatch(String searchString, TreeNode node) {
            if (node.toString().toLowerCase().contains(searchString)) {
                return true;
            }
            if (node.getDescription().toLowerCase().contains(searchString)) {
                return true;
            }
            return false;
        }

        /**
         * Walks the tree breadth-first from the root and selects the first node that matches, so a
         * node higher up beats its children. The root is checked first, so an empty search, which
         * every string contains, or text found in the root's label or description selects the
         * hidden root and leaves no next page. Example: "twitter" matches no top-level node and no
         * child of the earlier categories, so "Twitter data" is selected before the
         * NexaIntelligence entry, whose description also mentions Twitter.
         */
        private void selectTreeNode() {
            String searchString = treeSearchBar.getSearchText().toLowerCase();

            // breadth-first search for the first node whose label or description matches
            LinkedList<Object> queue = new LinkedList<Object>(Arrays.asList(tree.getModel().getRoot()));
            while (!queue.isEmpty()) {
                Object obj = queue.removeFirst();
                if (obj instanceof TreeNode) {
                    TreeNode node = (TreeNode) obj;
                    if (isSearchMatch(searchString, node)) {
                        TreePath nodePath = new TreePath(node.getPath());
                        // Setting the selection fires the tree selection listener right away,
                        // which re-chains the wizard and updates the side panels.
                        tree.setSelectionPath(nodePath);
                        tree.scrollPathToVisible(nodePath);
                        break;
                    }
                    // Children are queued only when their parent does not match, since a match
                    // ends the loop.
                    for (int i = 0; i < node.getChildCount(); i++) {
                        queue.add(node.getChildAt(i));
                    }
                }
            }
            // The selection listener moved focus to the tree, so focus goes back to the search
            // bar.
            treeSearchBar.requestDefaultFocus();
        }


        /**
         * The hidden root holds seven top-level entries: two direct kinds, four categories and the
         * database entry. Some kinds appear twice: NETWORKS under both the matrix and UCINET
         * entries, and PALANTIR under both the analysis tool and XML categories. A search reaches
         * the analysis tool copy first, because that category's children are queued before the XML
         * category's.
         */
        private TreeModel createModel() {
            DefaultMutableTreeNode root = new TreeNode("<html><b>What would you like to do?", "Please select a sub-option.");
            DefaultTreeModel treeModel = new DefaultTreeModel(root);

            // create a meta-network
                root.add(new TreeNode("<html>Design a meta-network", ImportType.CREATE_BLANK));

// text imports
            TreeNode delimitedNode = new TreeNode("Import Excel or text delimited files");
            // Two samples, shown as two tabs: a matrix with row and column labels, and one whose
            // table lacks the header row.
            String[] matrixSamples = new String[]{
                    "<html><table border=1><tr><td><td>Bob<td>Amy<td>Doug<td>Carl<td>Sam" +
                            "<tr><td>Bob<td>1<td>0<td>0<td>1<td>0" +
                            "<tr><td>Amy<td>0<td>2<td>0<td>0<td>4" +
                            "<tr><td>Doug<td>0<td>0<td>1<td>1<td>0" +
                            "<tr><td>Carl<td>2<td>0<td>1<td>0<td>1" +
                            "<tr><td>Sam<td>1<td>1<td>0<td>0<td>1",
                    "<html><table border=1><td>Bob<td>1<td>0<td>0<td>1<td>0" +
                            "<tr><td>Amy<td>0<td>2<td>0<td>0<td>4" +
                            "<tr><td>Doug<td>0<td>0<td>1<td>1<td>0" +
                            "<tr><td>Carl<td>2<td>0<td>1<td>0<td>1" +
                            "<tr><td>Sam<td>1<td>1<td>0<td>0<td>1"
            };
            // This entry passes its own description rather than the NETWORKS one, so it and the
            // UCINET entry share a type but show different text.
            delimitedNode.add(new TreeNode("Rectangle of link values (matrix)", ImportType.NETWORKS, "<html>Imports a rectangular collection of numbers as link values. The rows create source nodes and the columns target nodes. The rows and columns can have optional labels. If there are labels, then the upper-left corner should be empty.", matrixSamples));

            String[] tableSamples = new String[]{
                    "<html><table border=1><tr><th>Name<th>City<th>Age<th>Occupation" +
                            "<tr><td>Harry Adams<td>Pittsburgh<td>60<td>Salesman" +
                            "<tr><td>Chris Tucker<td>Seattle<td>45<td>Fireman" +
                            "<tr><td>Samuel Jenkins<td>Seattle<td>35<td>Salesman" +
                            "<tr><td>Alice Carlyle<td>Boston<td>32<td>Consulting" +
                            "<tr><td>Jane Roberts<td>New York<td>28<td>Media",

                    "<html><table border=1><tr><th>From<th>To<th>Strength" +
                            "<tr><td>Adam<td>John<td>3" +
                            "<tr><td>Adam<td>Bob<td>1" +
                            "<tr><td>Adam<td>Jake<td>2" +
                            "<tr><td>John<td>Adam<td>1" +
                            "<tr><td>John<td>Henry<td>1" +
                            "<tr><td>Jake<td>Earl<td>1" +
                            "<tr><td>Henry<td>Adam<td>2",
                    "<html><table border=1><tr><th>From<th>To<th>Date" +
                            "<tr><td>Adam<td>John<td>2010-01-01" +
                            "<tr><td>Adam<td>Bob<td>2010-02-01" +
                            "<tr><td>Adam<td>Jake<td>2010-04-09" +
                            "<tr><td>John<td>Adam<td>2010-02-13" +
                            "<tr><td>John<td>Henry<td>2010-08-23" +
                            "<tr><td>Jake<td>Earl<td>2010-07-09" +
                            "<tr><td>Henry<td>Adam<td>2010-11-30"
            };
            // Three samples, giving three tabs, while the description comes from TABLE_SINGLE_MODE
            // itself.
            delimitedNode.add(new TreeNode("Table of network links", ImportType.TABLE_SINGLE_MODE, tableSamples));

            String[] attributeSamples = new String[]{
                    "<html><table border=1><tr><th>Name<th>Sex<th>City<th>Age<th>Occupation" +
                            "<tr><td>Harry Adams<td>male<td>Pittsburgh<td>60<td>Salesman" +
                            "<tr><td>Chris Tucker<td>male<td>Seattle<td>45<td>Fireman" +
                            "<tr><td>Samuel Jenkins<td>male<td>Seattle<td>35<td>Salesman" +
                            "<tr><td>Alice Carlyle<td>female<td>Boston<td>32<td>Consulting" +
                            "<tr><td>Jane Roberts<td>female<td>New York<td>28<td>Media",
            };
            delimitedNode.add(new TreeNode("Table of node attributes", ImportType.ATTRIBUTE, attributeSamples));

            String[] advancedSamples = new String[]{
                    "<html><table border=1><tr><th>Source Nodeset<th>Source Node<th>Target Nodeset<th>Target Node<th>Strength" +
                            "<tr>Agent<td>Bob<td>Agent<td>Luke<td>1" +
                            "<tr>Agent<td>Bob<td>Agent<td>Sam<td>1" +
                            "<tr>Agent<td>Carl<td>Agent<td>Bob<td>1" +
                            "<tr>Agent<td>Bob<td>Knowledge<td>Sales<td>2" +
                            "<tr>Agent<td>Bob<td>Knowledge<td>Consulting<td>2" +
                            "<tr>Agent<td>Doug<td>Task<td>Report<td>1",
                    "<html><table border=1><tr><th>Source Nodeset<th>Source Node<th>Target Nodeset<th>Target Node<th>Network" +
                            "<tr>Agent<td>Bob<td>Agent<td>Luke<td>Friendship" +
                            "<tr>Agent<td>Bob<td>Agent<td>Sam<td>Friendship" +
                            "<tr>Agent<td>Carl<td>Agent<td>Bob<td>Works-with" +
                            "<tr>Agent<td>Bob<td>Knowledge<td>Sales<td>Skills" +
                            "<tr>Agent<td>Bob<td>Knowledge<td>Consulting<td>Skills" +
                            "<tr>Agent<td>Doug<td>Task<td>Report<td>Task Assignment",
            };
            delimitedNode.add(new TreeNode("Advanced table", ImportType.TABLE_MULTI_MODE, advancedSamples));

            String[] trailSamples = new String[]{
                    "<html><table border=1><tr><th>Ego Name<th>City<tr><td>Adam<td>Pittsburgh<tr><td>Adam<td>Seattle<tr><td>Adam<td>Boston<tr><td>Bob<td>Boston<tr><td>Bob<td>New York<tr><td>Bob<td>Pittsburgh<tr><td>Carl<td>Phoenix"
            };
            // The trails table entry maps to TABLE_TRAILS, which resetWizardManager routes to the
            // trails import and create pages.
            delimitedNode.add(new TreeNode("Trail importer", ImportType.TABLE_TRAILS, trailSamples));
            root.add(delimitedNode);

// software exports
            TreeNode softwareNode = new TreeNode("Import from another analysis tool");
            softwareNode.add(new TreeNode("UCINET (text or binary)", ImportType.NETWORKS));
            softwareNode.add(new TreeNode("Pajek", ImportType.PAJEK));
            softwareNode.add(new TreeNode("Analyst's Notebook", ImportType.ANALYST_NOTEBOOK));
            softwareNode.add(new TreeNode("Pen-Link", ImportType.PENLINK));
            softwareNode.add(new TreeNode("Pathfinder", ImportType.PATHFINDER));
            softwareNode.add(new TreeNode("Thing Finder", ImportType.THINGFINDER));
            softwareNode.add(new TreeNode("PersonalBrain", ImportType.PERSONAL_BRAIN));
            softwareNode.add(new TreeNode("CmapTools", ImportType.CMAP));
            softwareNode.add(new TreeNode("Palantir XML", ImportType.PALANTIR));

            TreeNode c3traceNode = new TreeNode("C3TRACE");
            // A nested category: C3TRACE holds two leaves, the model and the report, so it is a
            // third level in the tree.
            c3traceNode.add(new TreeNode("Model", ImportType.C3TRACE));
            c3traceNode.add(new TreeNode("Communication Details report", ImportType.C3TRACE_REPORT));
            softwareNode.add(c3traceNode);
            softwareNode.add(new TreeNode("Pythia", ImportType.GMU_PYTHIA));
            softwareNode.add(new TreeNode("CAESAR III", ImportType.GMU_CAESAR_III));
            root.add(softwareNode);

// xml formats
            TreeNode xmlNode = new TreeNode("Import XML network data");
            xmlNode.add(new TreeNode("DyNetML", ImportType.DYNETML));
            xmlNode.add(new TreeNode("GraphML", ImportType.GRAPHML));
            xmlNode.add(new TreeNode("Palantir XML", ImportType.PALANTIR));
            root.add(xmlNode);

// other formats
            TreeNode otherFormatsNode = new TreeNode("Import other data formats");
            otherFormatsNode.add(new TreeNode("JSON data", ImportType.JSON));
            otherFormatsNode.add(new TreeNode("Twitter data", ImportType.TWITTER));
            otherFormatsNode.add(new TreeNode("Blogtrackers data", ImportType.BLOGTRACKERS));
            otherFormatsNode.add(new TreeNode("GitHub data", ImportType.GITHUB));
            otherFormatsNode.add(new TreeNode("YouTube data", ImportType.YOUTUBE));
            otherFormatsNode.add(new TreeNode("Talkwalker data", ImportType.TALKWALKER));
            otherFormatsNode.add(new TreeNode("Pulse data", ImportType.PULSE));
            otherFormatsNode.add(new TreeNode("NexaIntelligence data", ImportType.NEXA_INTELLIGENCE));
            otherFormatsNode.add(new TreeNode("VK data", ImportType.VK));
            otherFormatsNode.add(new TreeNode("Survey Monkey data", ImportType.SURVEY_MONKEY));
            otherFormatsNode.add(new TreeNode("Shapefile data", ImportType.SHAPEFILE));
            otherFormatsNode.add(new TreeNode("Bibliography & Citations data", ImportType.CITATIONS));
            otherFormatsNode.add(new TreeNode("TAVI data", ImportType.TAVI));
            otherFormatsNode.add(new TreeNode("THINK data", ImportType.THINK));
            otherFormatsNode.add(new TreeNode("Reddit data", ImportType.REDDIT));
            root.add(otherFormatsNode);

            // email
            root.add(new TreeNode("Import Email", ImportType.EMAIL));

            // database
            root.add(new TreeNode("Import from a database", ImportType.DATABASE));

            return treeModel;
        }


        /**
         * Tree entry with a display label, an import type that is null for category nodes, a
         * description and sample HTML strings.
         */
        class TreeNode extends DefaultMutableTreeNode {
            ImportType importType;
            String label;
            String description;
            String[] samples;

            /**
             * A null samples array becomes an empty one, so a node's getSamples never returns
             * null.
             */
            TreeNode(String label, ImportType type, String description, String[] samples) {
                this.label = label;
                this.importType = type;
                this.description = description;
                this.samples = samples == null ? new String[]{} : samples;
            }

            TreeNode(String label, ImportType type, String[] samples) {
                // The description comes from the type, so type must be non-null for this
                // constructor and the next.
                this(label, type, type.getDescription(), samples);
            }

            TreeNode(String label, ImportType type) {
                this(label, type, type.getDescription(), null);
            }

            /**
             * Used only for the root, whose description is passed in directly.
             */
            TreeNode(String label, String description) {
                this(label, null, description, null);
            }

            TreeNode(String label) {
                // Category nodes build their description from the label, so "Import XML network
                // data" becomes "<html>Import XML network data<br><br>Please select a
                // sub-option.".
                this(label, null, "<html>" + label + "<br><br>Please select a sub-option.", null);
            }

            ImportType getImportType() {
                return importType;
            }

            public String getDescription() {
                return description;
            }

            public String[] getSamples() {
                return samples;
            }

            public String toString() {
                return label;
            }
        }

        private TreeNode getSelectedNode() {
            if (tree.getSelectionPath() == null) {
                return null;
            }
            // The cast holds because createModel puts only TreeNode instances, root included, into
            // the model.
            return (TreeNode) tree.getSelectionPath().getLastPathComponent();
        }

        public void setDefaultSelection() {
            // Row 0 is the first visible row because the root is hidden, which is the "Design a
            // meta-network" entry.
            tree.setSelectionRow(0);
        }

        public ImportType getType() {
            TreeNode node = getSelectedNode();
            return node != null ? node.getImportType() : null;
        }

        public void addSelectionListener(EventListener listener) {
            // The listener must be a TreeSelectionListener; any other EventListener fails this
            // cast with a ClassCastException.
            tree.getSelectionModel().addTreeSelectionListener((TreeSelectionListener) listener);
        }

        /**
         * Sends focus to the tree rather than to this panel; called both from the selection
         * listener and at the end of resetWizardManager.
         */
        public void requestFocus() {
			tree.requestFocus();
		}


        /**
         * Null only when nothing is selected; a category node returns its generated description.
         */
        public String getDescription() {
            TreeNode node = getSelectedNode();
            return node != null ? node.getDescription() : null;
        }

        public String[] getSamples() {
            TreeNode node = getSelectedNode();
            // Null only when nothing is selected; a selected node returns at least an empty array.
            return node == null ? null : node.getSamples();
        }

    }

    /**
     * Shows each sample string as a tab; hideOneTab removes the tab strip when there is only one
     * tab.
     */
    private class TypeSamplePanel extends JPanel {
            private JideTabbedPane tabbedPane;

            public TypeSamplePanel() {
                tabbedPane = new JideTabbedPane();
                setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
                tabbedPane.setHideOneTab(true);
                tabbedPane.setBorder(null);
                add(tabbedPane);
                add(Box.createGlue());
            }

            /**
             * Tabs are always removed first. Three samples, as for the table node, give tabs
             * "Sample 1" to "Sample 3" and an empty border. One sample, as for the attribute node,
             * gives a single hidden-strip tab inside a titled "Sample" border. Zero samples give
             * no tabs and an empty border. Null returns after clearing and leaves the previous
             * border in place.
             */
            public void set(String[] descriptions) {
                tabbedPane.removeAll();
                if (descriptions == null) {
                    return;
                }
                if (descriptions.length == 1) {
                    setBorder(BorderFactory.createTitledBorder("Sample"));
                } else {
                    setBorder(BorderFactory.createEmptyBorder());
                }

                // Post-increment in the loop numbers tabs from 1, so two samples are titled
                // "Sample 1" and "Sample 2".
                Integer sampleCount = 1;
                for (String description : descriptions) {
                    tabbedPane.addTab("Sample " + sampleCount++, new JLabel(description));
                }
            }
        }

    /**
     * A single label under a titled border; descriptions that start with "<html>" render as
     * formatted text in the JLabel.
     */
    private class TypeDescriptionPanel extends JPanel {
            private JLabel label;

            public TypeDescriptionPanel() {
                label = new JLabel();
                setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
                setBorder(BorderFactory.createCompoundBorder(new TitledBorder("Description"), new EmptyBorder(3, 3, 3, 3)));
                add(label);
                add(Box.createGlue());
            }

            public void set(String description) {
                label.setText(description);
            }
        }

    /**
     * Each constant carries a display name, an HTML description used by tree nodes, and a flag
     * that the generic import page uses for multi-file selection. Several constants share a
     * display name, such as TABULAR, TABLE_SINGLE_MODE and TABLE_MULTI_MODE.
     */
    public enum ImportType {


		/**
		 * Passes false explicitly, the same as the two-argument default.
		 */
		CREATE_BLANK("Create a blank meta-network to edit", "<html>Create blank nodesets and networks that can then be manually populated with nodes and links.", false),

		NETWORKS("Create a meta-network from separate network files", "<html>Import and combine network files to create a meta-network. The files can be in any of the following formats: <b>CSV</b> (.csv), <b>UCINET</b> text (.dl), and UCINET binary (.##h/d). The file extension is used to determine the file format."),
		TABULAR("Create a meta-network from table data", "<html>Import tabular data (.csv or tab delimited) where each row has data for an item. For example, this could be address book data where each row contains data about a particular person."),
        TABLE_SINGLE_MODE("Create a meta-network from table data", "<html>Import single-mode table data (.csv or tab delimited) where each row has data for an item. For example, this could be address book data where each row contains data about a particular person."),
        TABLE_MULTI_MODE("Create a meta-network from table data", "<html>Import multi-mode table data (.csv or tab delimited) where each row has data for an item. For example, this could be address book data where each row contains data about a particular person."),
        TABLE_TRAILS("Create a trail meta-network from table data", "<html>Import single-mode table data (.csv or tab delimited) with a single ego node column and one or more state columns. Transition links are created for an ego based on the change of values in each state column from one time period to the next."),

		ATTRIBUTE("Import node attributes from table data", "<html>Import node attributes from a table of data (.csv or tab delimited). The column headers indicate the name of the attribute."),

		DATABASE("Create a meta-network from a database query", "<html>Import tabular data resulting from a SQL query of a database configured via ODBC. If an Excel (.xls) workbook is configured via ODBC, then it can be accessed directly."),

		MATCH_QUERY("Create a network from table data by matching attribute values", "<html>Create a network from tabular data (.csv or tab delimited) where each row has attributes for an item. You create a match query to link items. For example: suppose each row is a car with attributes: make, model, manufacture date. A query can be created to link cars with the same make and model. Another query could link cars that are made within a date range."),

		DYNETML("Import DyNetML files", "<html>Import one or more dynetml meta-network files."),

		ANALYST_NOTEBOOK("Import Analyst Notebook data", "<html>Import network data exported from Analyst Notebook."),
		GMU_PYTHIA("Import GMU Pythia data", "<html>Data for the GMU Pythia model."),
		GMU_CAESAR_III("Import GMU Caesar III data", "<html>Data for the GMU Caesar III model."),
		PATHFINDER("Import Path Finder data", "<html>Data for Path Finder."),
		TRAILS("Import Trails data", "<html>Trails data for a particular meta-network."),
		THINGFINDER("Import Thing Finder data", "<html>Data from ThingFinder."),
		PENLINK("Import PenLink data", "<html>Data from PenLink."),

		PERSONAL_BRAIN("Import Personal Brain data", "<html>Import a collection of Personal Brain files into a single meta-network.", true),

        GRAPHML("Import GraphML data", "<html>Import one or more networks from a GraphML formatted file."),
        PAJEK("Import Pajek data", "<html>Parse a single Pajek (.net) file into one or more Meta-networks."),

		TAVI("Import TAVI data", "<html>Parse one or more TAVI (.xml) files into a dynamic meta-network.", true),
		THINK("Import THINK data", "<html>Import THINK communication message data into a dynamic-meta-network."),
		C3TRACE("Import C3TRACE model", "<html>Parse the Excel spreadsheet representation of a C3Trace model into a meta-network"),
		C3TRACE_REPORT("Import C3TRACE Report", "<html>Parse the XML representation of the C3Trace Communication Details report into a meta-network", true),
		CMAP("Import CmapTools data", "<html>Parse the CXL representation of one or more CmapTools files into a meta-network", true),
		SHAPEFILE("Import shapefile data", "<html>Import one or more shapefiles (.dbf, .shp, .shx) into a meta-network by creating a location nodeset (one per shapefile) with longitude and latitude attributes.", true),

		TWITTER("Import twitter data", "<html>Import one or more twitter files and create one new dynamic meta-network per file.", true),
        TWITTER_STEMMER("Import twitter stemmer data", "<html>Import a twitter stemmer file to add tweet x topic data.", true),

		VK("Import VK data", "<html>Import one or more VK files and create one new dynamic meta-network per file.", true),

		CITATIONS("Author Citations data", "<html>Import one or more files of bibliographic citations.", true),

		EMAIL("Email", "<html>Import emails from an email server", false),
        JSON("Import JSON data", "<html>Import one or more json files and create one new dynamic meta-network per file.", true),
        SURVEY_MONKEY("Import Survey Monkey data", "<html>Import one or more Survey Monkey XLS+ formatted output files into a meta-network.", true),
		BLOGTRACKERS("Import Blogtrackers data", "<html>Import one or more Blogtrackers JSON output files into a meta-network.", true),
		GITHUB("Import GitHub json data", "<html>Import one or more GitHub JSON output files into a meta-network.", true),
		YOUTUBE("Import YouTube json data", "<html>Import one or more YouTube JSON output files into a meta-network.", true),
		TALKWALKER("Import Talkwalker data", "<html>Import one or more talkwalker output files into a meta-network.", true),
		PULSE("Import Pulse data", "<html>Import one or more Pulse output files into a meta-network.", true),
		PALANTIR("Import Palantir XML", "<html>Parse the XML representation of Palantir data into a meta-network.", true),
		NEXA_INTELLIGENCE("Import NexaIntelligence Twitter Data", "<html>Parse NexaIntelligence Twitter JSON files into a meta-network.", true),
		REDDIT("Import Reddit Data", "<html>Parse Reddit files (delimited) into a meta-network.", true);

        /**
         * Two-argument constants allow only a single file.
         */
        ImportType(String name, String description) {
			this(name, description, false);
		}

		ImportType(String name, String description, boolean multipleFiles) {
			this.name = name;
			this.description = description;
			this.multipleFiles = multipleFiles;
		}

		/**
		 * Returns the display text, not the constant name from Enum.name(); toString below returns
		 * the same text.
		 */
		public String getName() {
			return name;
		}

		public String getDescription() {
			return description;
		}

		public String toString() {
			return getName();
		}

		public boolean isMultipleFiles() {
			return multipleFiles;
		}

		/**
		 * Compares display names case-insensitively and returns the first match in declaration
		 * order, so "create a meta-network from table data" gives TABULAR rather than either table
		 * mode. A null name matches nothing, since equalsIgnoreCase(null) is false, and the method
		 * returns null.
		 */
		public static ImportType getTypeByName(String name) {
			for (ImportType type : ImportType.values()) {
				if (type.getName().equalsIgnoreCase(name)) {
					return type;
				}
			}
			return null;
		}

        /**
         * Set once in the constructor; name is the display text, separate from the constant
         * identifier.
         */
        private final String name;
        private final String description;
        private final boolean multipleFiles;
    }


}
