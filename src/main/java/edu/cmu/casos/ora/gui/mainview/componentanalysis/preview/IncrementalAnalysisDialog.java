/*
 * Dialog that shows a file's statistics across tabs and runs a filtered load from them. create
 * must be called before use: it builds the file chooser, the tab panels, each registered with the
 * shared controller, and the Okay action. Choosing a file computes statistics on a background
 * worker behind a progress pane. It then resets the controller and reselects the first tab so that
 * tab refreshes. Okay asks the current tab for options, saves it, and loads the chosen file
 * through LoadSwingWorker.
 */
package edu.cmu.casos.ora.gui.mainview.componentanalysis.preview;

import edu.cmu.casos.dataimport.parsers.MetaMatrixStatisticsImporter;
import edu.cmu.casos.gui.controls.CasosFileChooserTextField;
import edu.cmu.casos.gui.dialogs.OkayCancelDialog;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.gui.worker.SwingWorkerProgressPane;
import edu.cmu.casos.measures.incremental.IncrementalMetaMatrixStatistics;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.mainview.componentanalysis.NodeDataModel;
import edu.cmu.casos.util.PreferencesModel;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Dialog for viewing a summary of a file and for specifying options for incremental load.
 */
public class IncrementalAnalysisDialog extends OkayCancelDialog {

	/**
	 * Shared with every tab panel, which reads and writes selections through it.
	 */
	private final IncrementalAnalysisController controller = new IncrementalAnalysisController();

	private JTabbedPane tabbedPane;

	private CasosFileChooserTextField fileChooser;

	private ComponentListener tabComponentListener;

	private PreferencesModel preferencesModel;
	private OraController oraController;

	public IncrementalAnalysisDialog(Frame owner, PreferencesModel preferencesModel) {
		super(owner);
		setTitle("Large Scale Load");
		super.setOkayButtonText("Filtered Load");
		// oraController has not been assigned at this point, so this passes true.
		super.setCloseAfterOkay(oraController == null);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.preferencesModel = preferencesModel;
	}

	public IncrementalAnalysisController getController() {
		return controller;
	}

	public OraController getOraController() {
		return oraController;
	}

	public void setOraController(OraController oraController) {
		this.oraController = oraController;
	}

	public void create() {
		// The load runs only if the current tab's options dialog returns true, which is the base
		// panel's default.
		addOkayButtonListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (getSelectedAnalysisPanel().showOptionsDialog()) {
					getSelectedAnalysisPanel().save();
					loadFiltered();
				}
			}
		});

		fileChooser = new CasosFileChooserTextField(preferencesModel, "", true);
		fileChooser.setLabel("");
		fileChooser.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				// Every change of the chosen file name starts a new statistics load.
				loadFile(fileChooser.getFilename());
			}
		});
		WindowUtils.VerticalBoxPanel verticalBox = new WindowUtils.VerticalBoxPanel();
		verticalBox.alignLeft(fileChooser);
		verticalBox.strut(5);
		setNorthComponent(verticalBox);

		tabbedPane = new JTabbedPane();
		addTab(AnalysisType.SUMMARY, new SummaryPanel(controller));
		addTab(AnalysisType.GENERAL, new GeneralPanel(controller));
		addTab(AnalysisType.NODESET, new NodesetPanel(controller));
		addTab(AnalysisType.NETWORK, new NetworkPanel(controller));
		addTab(AnalysisType.EDGE, new EdgeWeightPanel(controller));
		addTab(AnalysisType.NODE, new NodeListPanel(controller));
		tabbedPane.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				// The guard matters because initialize sets the index to -1, which fires a change
				// with no tab selected.
				if (tabbedPane.getSelectedIndex() >= 0) {
					getSelectedAnalysisPanel().refresh();
				}
			}
		});
		tabComponentListener = new ComponentAdapter() {
			@Override
			public void componentHidden(ComponentEvent e) {
				((IncrementalAnalysisPanel) e.getComponent()).save();
			}
		};
		setCenterComponent(tabbedPane);
	}

	/**
	 * The panel is registered with the controller before create, then added as a tab titled by its
	 * type.
	 */
	private void addTab(AnalysisType analysisType, IncrementalAnalysisPanel panel) {
		controller.setAnalysisTypePanel(analysisType, panel);
		panel.create();
		tabbedPane.addTab(analysisType.title, panel);
		panel.addComponentListener(tabComponentListener);
	}

	/**
	 * Builds statistics from a meta-network already in memory. On failure the exception is printed
	 * and the dialog is left as it was.
	 */
	public void initialize(MetaMatrix metaMatrix) {
		try {
			initialize(new IncrementalMetaMatrixStatistics(metaMatrix));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The file chooser is updated before loading, so loadFiltered later reads the same file name.
	 */
	public void setVisible(File file) {
		setVisible(true);
		if (file != null) {
			fileChooser.setCurrentFile(file);
			loadFile(file.getAbsolutePath());
		}
	}

	/**
	 * Returns false on cancel, importer error, an exception, or a file holding zero or several
	 * meta-networks. It returns true once the single result has initialized the dialog. The checks
	 * after execute read the importer directly, not the worker's return value.
	 */
	public boolean loadFile(final String filename) {
		clearAndGotoSummaryPanel();
		try {
			final MetaMatrixStatisticsImporter importer = new MetaMatrixStatisticsImporter();
			SwingWorker<IncrementalMetaMatrixStatistics, Void> worker = new SwingWorker<IncrementalMetaMatrixStatistics, Void>() {
				@Override
				protected IncrementalMetaMatrixStatistics doInBackground() throws Exception {
					importer.read(filename);
					return importer.getFirstResult();
				}
			};
			SwingWorkerProgressPane progressPane = new SwingWorkerProgressPane(worker, this, "Computing statistics...");
			progressPane.execute();
			if (progressPane.isCanceled()) {
				importer.cancel();
				return false;
			}
			if (importer.isError()) {
				JOptionPane.showMessageDialog(this, importer.getErrorMessage(),
						importer.getErrorMessageTitle(), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (importer.getResults().size() == 0) {
				JOptionPane.showMessageDialog(this,
						"<html>There were no meta-networks in the file.",
						"No Meta-Networks", JOptionPane.INFORMATION_MESSAGE);
				return  false;
			}
			if (importer.getResults().size() > 1) {
				JOptionPane.showMessageDialog(this,
						"<html>There were multiple meta-networks in the file.<br>" +
								"Large scale loading cannot be used on dynamic meta-networks.",
						"Multiple Meta-Networks",
						JOptionPane.INFORMATION_MESSAGE);
				return  false;
			}

			initialize(importer.getFirstResult());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private void clearAndGotoSummaryPanel() {
		IncrementalAnalysisPanel summaryPanel = controller.getAnalysisTypePanel(AnalysisType.SUMMARY);
		summaryPanel.clear();
		tabbedPane.setSelectedComponent(summaryPanel);
	}

	public void initialize(IncrementalMetaMatrixStatistics stats) {
		controller.initialize(stats);
		// Going through -1 forces a change event even when tab 0 is already selected, so the
		// summary tab refreshes with the new statistics.
		tabbedPane.setSelectedIndex(-1);
		tabbedPane.setSelectedIndex(0);
	}

	/**
	 * The tab index is used as an enum ordinal; with no tab selected, index -1 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public AnalysisType getSelectedAnalysisType() {
		int selectedIndex = tabbedPane.getSelectedIndex();
		return AnalysisType.values()[selectedIndex];
	}

	private IncrementalAnalysisPanel getSelectedAnalysisPanel() {
		return (IncrementalAnalysisPanel) tabbedPane.getSelectedComponent();
	}

	public boolean isCreateSeparateMetaNetworks() {
		return getSelectedAnalysisType() == AnalysisType.COMPONENT
				&& getDataModel().isCreateSeparateComponentMetaNetworks();
	}

	private void loadFiltered() {
		LoadSwingWorker importer = new LoadSwingWorker(this, oraController, fileChooser.getFilename());
		SwingWorkerProgressPane progressPane = new SwingWorkerProgressPane(importer, this, "Loading...");
		// The progress pane's work queue is handed over before execute, which lets the worker see
		// a cancel.
		importer.setWorkQueue(progressPane.getWorkQueue());
		progressPane.execute();

		if (progressPane.isCanceled()) {
			importer.getImporter().cancel();
			JOptionPane.showMessageDialog(this, "The load was canceled.", "Canceled", JOptionPane.INFORMATION_MESSAGE);
		} else if (importer.isError()) {
			JOptionPane.showMessageDialog(this, importer.getErrorMessage(), importer.getErrorMessageTitle(), JOptionPane.ERROR_MESSAGE);
		} else {
			JOptionPane.showMessageDialog(this, "The load was successful.", "Success", JOptionPane.INFORMATION_MESSAGE);
		}
	}

	public NodeDataModel getDataModel() {
		return controller.getDataModel();
	}

	/**
	 * Standalone launcher with no owner frame.
	 */
	public static void main(String[] args) throws Exception {
		WindowUtils.setNativeLookAndFeel();
		IncrementalAnalysisDialog aFrame = new IncrementalAnalysisDialog(null, new PreferencesModel(".OraPreferences"));
		aFrame.create();
		aFrame.setSize(750, 600);
		aFrame.setLocationRelativeTo(null);
		aFrame.setVisible(true);
		aFrame.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}
}
