/*
 * Runs the SCM optimization in a background worker behind a progress pane and streams each status
 * into a results table keyed by its Minkowski and attenuation values. Selecting rows enables
 * saving and adding output, and refreshes a statistics panel from the selected cell's best
 * chi-square result. From the selected cell the page can add a new meta-network to ORA's dataset
 * model. It can also merge the frequency graph, node properties and output graphs into the input
 * meta-network chosen in the dialog. The table and buttons are created in createContentPanel, so
 * run and the add actions depend on it having been called first.
 */
package edu.cmu.casos.scm.wizard;

import com.jidesoft.dialog.ButtonPanel;

import edu.cmu.casos.automap.conceptmap.LineFileWriter;
import edu.cmu.casos.gui.CasosFileChooser;
import edu.cmu.casos.gui.dialogs.MultiplePageCasosDialog;
import edu.cmu.casos.gui.util.MetaMatrixGuiUtils;
import edu.cmu.casos.gui.util.TableUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.gui.worker.SwingWorkerProgressPane;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.largescale.LargeScaleProperty;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.mainview.datasets.view.composer.SplitButton;
import edu.cmu.casos.scm.SCMController;
import edu.cmu.casos.scm.SCMInputParameters;
import edu.cmu.casos.scm.worker.SCMSwingWorker;
import edu.cmu.casos.scm.worker.WorkerCellOutput;
import edu.cmu.casos.scm.worker.WorkerStatus;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Run the optimization model and produce result tables.
 */
public class OutputViewPage extends MultiplePageCasosDialog.ApplyPage {

    /**
     * Owning dialog, which supplies the ORA controller, the SCM controller, the selected input
     * meta-network and the frequency meta-network.
     */
    private SCMPagelistDialog dialog;
    
    private CalculationResultTable resultsTable;
	private SplitButton addOutputButton;
	private AbstractAction addOutputToOraAction;
	private AbstractAction addOutputToMetaMatrixAction;
	private JButton addInputToOraButton;
	private JButton saveTableButton;
	private JButton visualizeButton;
	private CasosFileChooser fileChooser;
    private OutputStatsPanel statisticsPanel;
    
    public OutputViewPage(SCMPagelistDialog dialog) {
        this.dialog = dialog;
        setTitle("Output");
    }

    @Override
    protected JPanel createContentPanel() {
    	resultsTable = new CalculationResultTable();
    	
    	fileChooser = new CasosFileChooser(getOraController().getPreferencesModel());
		
		saveTableButton = new JButton("Save Table Values");
		saveTableButton.setEnabled(false);
		saveTableButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Saves to whichever file the user approves in the chooser; cancelling the chooser
				// does nothing.
				if (JFileChooser.APPROVE_OPTION == fileChooser.showOpenDialog(dialog)) {
					saveTable(fileChooser.getSelectedFile());
				}
			}
		});
		
		addOutputButton = new SplitButton("Add Output");
		addOutputButton.setEnabled(false);
		addOutputButton.setAlwaysDropdown(true);
		// This menu item merges the selected output into the meta-network currently selected on
		// the input page instead of creating a new one.
		addOutputToOraAction = new Action(
			    "Add to input meta-network",
			    "<html>Add the output node attributes and networks<br>to the meta-network used as input.") {
			@Override
			public void actionPerformed(ActionEvent event) {addOutputToMetaMatrix(dialog.getSelectedInputMetaMatrix());
			}
		};
		addOutputButton.addMenuItem(addOutputToOraAction);
		// This menu item builds a separate meta-network from the selected output and adds it to
		// ORA's dataset model.
		addOutputToMetaMatrixAction = new Action(
				"Add to new  meta-network",
				"<html>Add the output node attributes and networks to a new<br>"
						+ "meta-network and add it to the main ORA interface.<br>"
						+ "Any existing results will be replaced.") {
			@Override
			public void actionPerformed(ActionEvent event) {addOutputToOra();
			}
		};
		addOutputButton.addMenuItem(addOutputToMetaMatrixAction);
		
		addInputToOraButton = new JButton("Add Input to ORA");
		addInputToOraButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				addInputToOra();
			}
		});
		
		visualizeButton = new JButton("Visualize");
		visualizeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				visualize();
			}
		});
		
		// The save and add-output buttons follow the selection, but the statistics panel is
		// refreshed only when something is selected, so clearing the selection leaves the last
		// figures in place.
		ListSelectionListener selectionListener = new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				boolean selection = (resultsTable.getSelectedRows().length > 0);
				saveTableButton.setEnabled(selection);
				addOutputButton.setEnabled(selection);
				if (selection) {
					statisticsPanel.initialize(resultsTable.getSelectedOutput());
				}
			}
		};
		resultsTable.addSelectionListener(selectionListener);
        
        statisticsPanel = new OutputStatsPanel();
        statisticsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        
        ButtonPanel buttonPanel = new ButtonPanel();
        buttonPanel.addButton(addInputToOraButton);
        buttonPanel.addButton(addOutputButton);
        buttonPanel.addButton(saveTableButton);
        
        JPanel centerPanel = WindowUtils.createBorderPanel(
        	null,
        	new JScrollPane(resultsTable),
        	statisticsPanel);
        
        WindowUtils.VerticalBoxPanel topLabels = new WindowUtils.VerticalBoxPanel();
        topLabels.alignLeft("<html>Click on a list result below to add it to ORA.");
        
		return WindowUtils.createBorderPanel(topLabels, centerPanel, WindowUtils.wrapCenter(buttonPanel), 0, 5);
	}
    
    private OraController getOraController() {
    	return dialog.getOraController();
    }
    
    /**
     * Clears earlier results, then runs the model in an SCMSwingWorker whose process override
     * receives batches of published WorkerStatus objects. As with any SwingWorker, process runs on
     * the event dispatch thread, so updating the table there is permitted. Each status is handed
     * to updateEntry together with its Minkowski and attenuation values.
     */
    public void run(SCMController model, final SCMInputParameters parameters) {
        resultsTable.clearResults();
        SCMSwingWorker worker = new SCMSwingWorker(model, parameters) {
            @Override
            protected void process(List<WorkerStatus> intermediateResults) {
                for (WorkerStatus status : intermediateResults) {
                    resultsTable.updateEntry(status.minkowski, status.attenuation, status);
                }
            }
        };
        SwingWorkerProgressPane workerPane = new SwingWorkerProgressPane(worker, this, "Calculating model:");
        workerPane.setNote("");
        workerPane.setButtonText("  Stop  ");
        workerPane.execute();
        // The success message is skipped only when the progress pane reports a cancel; afterwards
        // saving is enabled whenever the table holds at least one row, whatever the selection.
        if (!workerPane.isCanceled()) {
        	JOptionPane.showMessageDialog(
	    			this,
	    			"SCM finished successfully.",
	    			"Completed",
	    			JOptionPane.INFORMATION_MESSAGE);
        }
        saveTableButton.setEnabled(resultsTable.getRowCount() > 0);
    }
    
    /**
     * Writes the table through TableUtils inside try-with-resources, so the writer is closed on
     * both success and failure; any exception is reported to the user with its message instead of
     * propagating.
     */
    public void saveTable(File file) {
		try (LineFileWriter out = new LineFileWriter(file)) {
			TableUtils.saveTable(out, resultsTable);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, "<html>Could not save the table:<br>" + e.getMessage(), "Save Error", JOptionPane.ERROR_MESSAGE);
		}
    }
    
    
    /**
     * Adds a new meta-network built from the selected cell's best chi-square meta-matrix, with an
     * id naming its parameters; for example, Minkowski 2.0 and attenuation 0.5 give "SCM-Output
     * M=2.0 A=0.5". With no selection nothing happens.
     */
    protected void addOutputToOra() {
		WorkerCellOutput cellOutput = resultsTable.getSelectedOutput();
		if (null != cellOutput) {
			MetaMatrix newModel = new MetaMatrix(cellOutput.bestChiSquareResult.metaMatrix);
			newModel.setId("SCM-Output M=" + cellOutput.bestChiSquareResult.minkowski +
							" A=" + cellOutput.bestChiSquareResult.attenuation);
			getOraController().getDatasetModel().add(newModel);
		}
    }
    
    /**
     * Merges the selected result into the given input meta-network while its events are disabled;
     * the finally block restores the prior event state, so a failure midway still re-enables
     * events. The FREQUENCY graph is replaced by a copy of the controller's frequency graph.
     * Properties are then replaced on the output nodesets whose ids match the graph's source and
     * target, and each output graph the result contains replaces the input's graph of that id.
     * Without a frequency graph these steps are skipped but the success message still appears;
     * exceptions are only printed.
     */
    protected void addOutputToMetaMatrix(MetaMatrix input) {
		WorkerCellOutput cellOutput = resultsTable.getSelectedOutput();
		
		if (null != cellOutput) {
			boolean enbale = input.setEnableEvents(false);
			try {
				Graph inputGraph = dialog.getScmController().getFrequencyGraph();
				if (null != inputGraph) {
					Graph existingGraph = input.getGraph(SCMController.InputGraphId.FREQUENCY.toString());
					input.removeGraph(existingGraph);
					input.copyGraph(inputGraph, SCMController.InputGraphId.FREQUENCY.toString());
					
					MetaMatrix output = cellOutput.bestChiSquareResult.metaMatrix;
					createOrReplaceProperties(output.getNodeset(inputGraph.getSourceNodeset().getId()), input);
					createOrReplaceProperties(output.getNodeset(inputGraph.getTargetNodeset().getId()), input);
					
					// Only output graph ids present in the result are touched; for an id missing
					// from the output, the input's graph of that id stays as it was.
					for (SCMController.OutputGraphId graphId : SCMController.OutputGraphId.values()) {
						Graph outputGraph = output.getGraph(graphId.toString());
						if (null != outputGraph) {
							existingGraph = input.getGraph(graphId.toString());
							input.removeGraph(existingGraph);
							input.getOrCopyGraph(outputGraph);
						}
					}
				}
				
				JOptionPane.showMessageDialog(
		    			dialog,
		    			"Successfully added results to input meta-network.",
		    			"Success",
		    			JOptionPane.INFORMATION_MESSAGE);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				MetaMatrixGuiUtils.restoreEventsFireChange(input, enbale);
			}
		}
    }
    
    /**
     * Throws unless both nodesets have the same size. For each source property, any target
     * property with the same identity id is removed before the copy, so a rerun replaces earlier
     * values; a failed copy aborts with an exception and leaves the properties already copied in
     * place.
     */
    private void createOrReplaceProperties(Nodeset source, Nodeset target) throws Exception {
    	if (source.size() != target.size()) {
    		throw new Exception("Source and target nodesets have different sizes.");
    	}
    	
    	for (LargeScaleProperty property : (Collection<LargeScaleProperty>) (Collection) source.getNodeProperties().getProperties()) {
    		target.removePropertyIdentity(property.getIdentity().getId());
    		if (!target.copyNodeProperty(property)) {
    			throw new Exception("Could not createOrReplace property: " + property.getIdentity());
    		}
    	}
    }
    
    /**
     * Looks the nodeset up by id in the meta-matrix. If one exists, its properties are replaced in
     * place; otherwise the whole nodeset is copied in. The nodeset that now holds the data is
     * returned, though the callers above ignore it.
     */
    private Nodeset createOrReplaceProperties(Nodeset nodeset, MetaMatrix metaMatrix) throws Exception {
    	Nodeset destination = null;
    	Nodeset existing = metaMatrix.getNodeset(nodeset.getId());
    	if (null != existing) {
    		createOrReplaceProperties(nodeset, existing);
    		destination = existing;
    	}
    	else {
    		destination = metaMatrix.getOrCopyNodeset(nodeset);
    	}
    	return destination;
    }
    
    protected void addOutputToOra(MetaMatrix metaMatrix) {
		WorkerCellOutput cellOutput = resultsTable.getSelectedOutput();
		if (null != cellOutput) {
			MetaMatrix newModel = new MetaMatrix(cellOutput.bestChiSquareResult.metaMatrix);
			newModel.setId("SCM-Output M=" + cellOutput.bestChiSquareResult.minkowski +
							" A=" + cellOutput.bestChiSquareResult.attenuation);
			getOraController().getDatasetModel().add(newModel);
		}
    }
    
    /**
     * Adds a new meta-network with the fixed id "SCM-Input", built from the dialog's frequency
     * meta-network, which the dialog regathers from the input pages on each call.
     */
    protected void addInputToOra() {
    	MetaMatrix metaMatrix = new MetaMatrix(dialog.getFrequencyMetaMatrix());
		metaMatrix.setId("SCM-Input");
    	getOraController().getDatasetModel().add(metaMatrix);
    }
    
    /**
     * Opens the selected result's meta-matrix in ORA's visualizer and then calls
     * attributeLayoutMenu on what visualizeMetaMatrix returns; with no selection nothing happens.
     */
    protected void visualize() {
		WorkerCellOutput cellOutput = resultsTable.getSelectedOutput();
		if (null != cellOutput) {
			getOraController().visualizeMetaMatrix(cellOutput.bestChiSquareResult.metaMatrix, true).attributeLayoutMenu();
		}
    }
    
    /**
     * Base for the menu actions: it stores the name and sets the second argument as the tooltip
     * through SHORT_DESCRIPTION, while subclasses supply actionPerformed.
     */
    abstract class Action extends AbstractAction {
    	public Action(String name, String tool) {
    		super(name);
    		super.putValue(AbstractAction.SHORT_DESCRIPTION, tool);
    	}
    }
}
