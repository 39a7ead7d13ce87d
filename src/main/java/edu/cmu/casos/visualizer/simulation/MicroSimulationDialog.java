/*
 * Runs a three-page wizard dialog. On the first page the user picks square networks over one
 * nodeset, on the second the source nodes, and on the third the user runs, steps and exports a
 * diffusion simulation over those choices. The pages are SubSimulationPanel objects kept in
 * panelsList and indexed by currentPanel. resetActivePanel empties the shared content pane, has
 * the current page add its components and lay them out in the shared SpringLayout, then re-adds
 * Back, Next and Cancel. The chosen AbstractSimulation is set up lazily: needToRestart makes the
 * next play or step give it the matrices, view model, resistance and sources before stepping. A
 * background SimulationTimer posts one stepForward to the Swing event thread per second until
 * pause stops it.
 */
package edu.cmu.casos.visualizer.simulation;

import edu.cmu.casos.draft.views.IViewModel;
import edu.cmu.casos.draft.views.ViewDataController;
import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.gui.dialogs.CasosDialog;
import edu.cmu.casos.gui.util.BusyCursor;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.gui.worker.UI_SimpleProgressTask;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.keyset.nodeselector.view.NodeSelectorComponent;
import edu.cmu.casos.ora.gui.reports.panels.components.LabeledSpinnerComponent;
import edu.cmu.casos.util.PreferencesModel;
import edu.cmu.casos.visualizer.DrawableController;
import edu.cmu.casos.visualizer.VisualizerConstants;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class MicroSimulationDialog extends CasosDialog
{	
	// data
		protected MetaMatrix matrix;
		/**
		 * Combined matrix built from the graphs checked on the first page. It is null until Next
		 * leaves page 0, and null again after reset.
		 */
		protected MetaMatrix frankenMatrix;
		/**
		 * View model of matrix's dynamic meta-matrix, looked up once in the constructor and handed
		 * to the simulation on every restart.
		 */
		protected IViewModel viewModel;
	
	// control stuff
		protected JButton backButton,nextButton, cancelButton;
		/**
		 * The dialog's content pane, which every page fills in turn; resetActivePanel empties it
		 * before each rebuild.
		 */
		protected Container contentPane;
		/**
		 * The single layout whose constraints every page adds to; setup installs it with
		 * setLayout.
		 */
		protected SpringLayout spring;
		
		/**
		 * Created with the dialog; play starts it and pause stops it, so at most one page of
		 * controls drives it.
		 */
		protected SimulationTimer timer = new SimulationTimer();
	// Panels
		protected IntroPanel networkSelectPanel;
		protected NodeSelectPanel nodeSelectPanel;
		protected SimulationControlsPanel simulationControlsPanel;
		/**
		 * List order defines the page indices: 0 is the network page, 1 the node page, 2 the
		 * controls page.
		 */
		protected List<SubSimulationPanel> panelsList;
		/**
		 * Index into panelsList; the Back and Next handlers keep it within 0..2 by disabling the
		 * button that would leave that range.
		 */
		protected int currentPanel=0;
		
	// Current simulation
		protected AbstractSimulation simulation;
		
	// Have Simulation stuff
		protected boolean needToRestart=true;
		
	// Communicating with the mothership
	protected OraController oraController;
	
	// --- constructors
		public MicroSimulationDialog(CasosFrame parent, PreferencesModel prefs, MetaMatrix matrix,OraController controller)
		{ 
			super(parent,false,prefs); 
			// matrix must be assigned before setup runs, because IntroPanel's constructor reads
			// matrix.getNodesets() and NodeSelectPanel copies matrix in its field initializer.
			this.matrix = matrix;
			viewModel = ViewDataController.getViewData(matrix.getDynamicMetaMatrix()).getViewModel();
			
			this.oraController = controller;
			this.setTitle("Micro Simulation");
			// setup comes last so the fields above are in place when the pages are built.
			this.setup();
		}
		
		public MicroSimulationDialog(CasosFrame parent, PreferencesModel prefs, MetaMatrix matrix,DrawableController<?,?> dc)
		{
			// Delegates with the OraController taken from the drawable controller, so both
			// constructors end in the same setup.
			this(parent,prefs,matrix,dc.getOraController());
		}
	
		/**
		 * when dialog is brought offline, call reset
		 */
		public void reset()
		{
			// sever connection to component, re-initialize everything
			matrix = null;
			// Drops the matrix references and clears both selection pages; a new matrix must be
			// supplied before the pages can be rebuilt from it.
			frankenMatrix=null;
			networkSelectPanel.reset();
			nodeSelectPanel.reset();
		}
		protected void setDefaultBounds()
		{
			// initial size and position
			this.setBounds(0,0,400,600);
		}
		/**
		 * Builds the three pages. The controls page's constructor already calls resetActivePanel;
		 * panelsList is still null then, so that call only empties the content pane.
		 */
		protected void setupSubPanels()
		{
			networkSelectPanel = new IntroPanel();
			nodeSelectPanel = new NodeSelectPanel();
			simulationControlsPanel = new SimulationControlsPanel();
			
			panelsList = new ArrayList<SubSimulationPanel>();
			panelsList.add(networkSelectPanel);
			panelsList.add(nodeSelectPanel);
			panelsList.add(simulationControlsPanel);
		}
		/**
		 * Rebuilds the visible page from scratch. Every component is removed, the current page
		 * re-adds and re-constrains its own, and the navigation buttons are pinned along the
		 * bottom edge.
		 */
		protected void resetActivePanel()
		{
			contentPane.removeAll();
			// This guard covers the call made while the controls page is being built, before
			// panelsList exists.
			if (panelsList==null || panelsList.size() ==0)
				return;
			SubSimulationPanel panel = panelsList.get(currentPanel);
			// The node page is pointed at frankenMatrix each time it is shown, so going Back and
			// changing the checked graphs is reflected when it is shown again.
			if (currentPanel ==1)
				nodeSelectPanel.setMetaMatrix(frankenMatrix);
			panel.setContentPane(contentPane);
			panel.addComponents();
			panel.layoutComponents();
			// Simulation-specific components appear only on the controls page. They are laid out
			// relative to the resize checkbox, so they sit below the shared controls.
			if (panel == simulationControlsPanel && simulation != null)
			{
				simulation.addExtraComponents(contentPane);
				simulation.layoutExtraComponents(spring,simulationControlsPanel.resizeBox,contentPane);
			}
			contentPane.add(backButton);
			contentPane.add(nextButton);
			contentPane.add(cancelButton);
			// Cancel hides the dialog and then toggles it off; toggle also pauses the timer.
			cancelButton.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent ae)
						{
							MicroSimulationDialog.this.setVisible(false);
							MicroSimulationDialog.this.toggle(false);
						}
					}
					);
			// All three navigation buttons sit 5 px above the bottom. Next is on the right edge,
			// Back is 5 px to its left, and Cancel is on the left edge.
			spring.putConstraint(SpringLayout.SOUTH,backButton,-5,SpringLayout.SOUTH,contentPane);
			spring.putConstraint(SpringLayout.SOUTH,nextButton,-5,SpringLayout.SOUTH,contentPane);
			spring.putConstraint(SpringLayout.SOUTH,cancelButton,-5,SpringLayout.SOUTH,contentPane);
			spring.putConstraint(SpringLayout.EAST,nextButton,-5,SpringLayout.EAST,contentPane);
			spring.putConstraint(SpringLayout.EAST,backButton,-5,SpringLayout.WEST,nextButton);
			spring.putConstraint(SpringLayout.WEST,cancelButton,5,SpringLayout.WEST,contentPane);
			
			// Re-validation is needed after removeAll and the adds, or the new SpringLayout
			// constraints would not be applied.
			contentPane.validate();
			this.validate();
			this.repaint();
			
		}
	// Control Stuff
		protected void createFrankenMatrix()
		{
			// Merges only the checked graphs of the original matrix into a new matrix; the node
			// page and the simulation work on that result.
			frankenMatrix = 
				AbstractSimulation.combineNetworks(matrix,networkSelectPanel.getSelectedGraphs());
		}
		protected void setSimulation(AbstractSimulation simulation)
		{
			this.simulation =simulation;
			// Any newly chosen simulation starts uninitialised, so the next play or step feeds it
			// the current settings before stepping.
			this.needToRestart = true;
		}
		public void toggle(boolean truth)
		{
			// Pausing here means that hiding or showing the dialog through toggle always stops the
			// timer.
			super.toggle(truth);
			this.pause();
		}			
	// Rapid Simulation stuff
		protected void rapidSim(int iterations, int periods)
		{
			// Each iteration restarts the simulation from the current settings, steps it periods
			// times and exports the result. For example, iterations=3 and periods=10 gives 30
			// steps and 3 dynamic exports. A count of 0 makes its loop run no times.
			for (int i=0; i < iterations; i++)
			{
				simulation.setMatrices(this.matrix,frankenMatrix);
				// Colouring is off during batch runs, so repeated steps do not recolour the
				// visualisation.
				simulation.setColorNodes(false);
				simulation.setViewModel(this.viewModel);
				simulation.setTransmissionResistance((float)this.simulationControlsPanel.getResistance());
				simulation.setResizeUponHit(this.simulationControlsPanel.resizeUponHit()); 
				simulation.setSourceNodes(this.nodeSelectPanel.getSources());
				simulation.colorInit();
				for (int j=0; j < periods; j++)
				{
					simulation.stepForward();
				}
				simulation.exportToOraDynamic(oraController);
			}
			// Colouring is restored once after all runs, so interactive play and stepping colour
			// nodes again.
			simulation.setColorNodes(true);
		}
			
	
		/**
		 * Opens a small non-wizard dialog that asks for the run count and period count and then
		 * runs rapidSim(int,int) in a progress task.
		 */
		protected void rapidSim()
		{
			JDialog rapidDialog = new JDialog(this,"Rapid Simulation");
			rapidDialog.setLocationRelativeTo(this);
			JPanel numTimesPanel = new JPanel();
			
				final LabeledSpinnerComponent simControl = new LabeledSpinnerComponent("Number of Simulations to Run");
				// Both spinners start at 1 and accept 0 to 999999 in steps of 1.
				simControl.setModel(new SpinnerNumberModel(1.0,0.0,999999.0,1.0));
			
				final LabeledSpinnerComponent periodControl = new LabeledSpinnerComponent("Number of Periods per Simulation");
				periodControl.setModel(new SpinnerNumberModel(1.0,0.0,999999.0,1.0));
				JButton  runButton = new JButton("Run Simulations");
				runButton.addActionListener(BusyCursor.createActionListener
						(this,
						new ActionListener()
								{
									public void actionPerformed(ActionEvent ae)
									{
										// Pausing first stops the timer thread, so it cannot post
										// interactive steps while the batch is stepping the same
										// simulation object.
										MicroSimulationDialog.this.pause();
										// Both counts are read on the event thread before the task
										// starts and held in finals for the anonymous task.
										final int numberOfMatrices = simControl.getValue();
										final int numberOfPeriods = periodControl.getValue();
					
										UI_SimpleProgressTask<MicroSimulationDialog,Object> simTask = new UI_SimpleProgressTask<MicroSimulationDialog,Object>(
												MicroSimulationDialog.this,
												"Ora is Running",
												"Running...")
												{
													@Override
													protected MicroSimulationDialog doInBackground()
													{
														// All batch work happens here; the task returns null
														// and its done does nothing.
														MicroSimulationDialog.this.rapidSim(numberOfMatrices,numberOfPeriods);
														return null;
													}

													@Override
													protected void done()
													{
													}
												};//end run task	
										simTask.execute();
										simTask.setVisible(true);
									}
								}));

				numTimesPanel.add(WindowUtils.alignLeft(simControl));
				numTimesPanel.add(Box.createHorizontalStrut(10));
				numTimesPanel.add(WindowUtils.alignLeft(periodControl));
				numTimesPanel.add(runButton);
			
				rapidDialog.getContentPane().setLayout(new BorderLayout());
			rapidDialog.getContentPane().add(numTimesPanel,BorderLayout.NORTH);
			
			rapidDialog.pack();
			// Positioned again after pack, because the earlier call ran before the dialog had its
			// packed size.
			rapidDialog.setLocationRelativeTo(this);
			rapidDialog.setVisible(true);
		}
	// Action Helpers	
		protected void play()
		{
			// Colouring is turned on every time, which undoes any colouring left off elsewhere
			// before play resumes.
			simulation.setColorNodes(true);
			// On the first play after a restart, the simulation gets matrices, view model,
			// resistance, resize flag and sources, is colour-initialised, and takes one step at
			// once, so the first change shows without the one-second wait.
			if (needToRestart)
			{
				needToRestart = false;
				simulation.setMatrices(this.matrix,frankenMatrix);
				simulation.setColorNodes(true);
				simulation.setViewModel(this.viewModel);
				simulation.setTransmissionResistance((float)this.simulationControlsPanel.getResistance());
				simulation.setResizeUponHit(this.simulationControlsPanel.resizeUponHit());
				simulation.setSourceNodes(this.nodeSelectPanel.getSources());
				simulation.colorInit();
				simulation.stepForward();
				timer.start();
			}
			else
			{	
				// On resume only the resize flag is refreshed. Resistance and source changes made
				// while paused take effect only after a restart, which Back or choosing a
				// simulation triggers.
				this.simulation.setResizeUponHit(this.simulationControlsPanel.resizeUponHit());
				this.timer.start();
			}
			// Swaps the button to its pause icon and pause listener.
			this.simulationControlsPanel.playClicked();
			
		}
		/**
		 * Called by toggle, the export menu items, Back and rapid runs. It restores the play
		 * button state and ends the timer thread.
		 */
		public void pause()
		{
			this.simulationControlsPanel.pauseClicked();
			this.timer.stop();
		}
		/**
		 * Called both by the step button and, through invokeLater, by the timer thread once per
		 * second.
		 */
		protected void stepForward()
		{
			simulation.setColorNodes(true);
			if (needToRestart)
			{

				// This restart branch configures the simulation without taking an extra step; the
				// one step happens below.
				needToRestart = false;
				simulation.setMatrices(this.matrix,frankenMatrix);
				simulation.setViewModel(this.viewModel);
				simulation.colorInit();
				simulation.setTransmissionResistance((float)this.simulationControlsPanel.getResistance());
				simulation.setSourceNodes(this.nodeSelectPanel.getSources());
			}
			
			// The resize flag is refreshed on every step, so toggling the checkbox takes effect on
			// the next step, even mid-run.
			simulation.setResizeUponHit(simulationControlsPanel.resizeUponHit());
			simulation.stepForward();
		}
		protected void stepBackward()
		{
			// Does nothing until play or a forward step has initialised the simulation since the
			// last restart.
			if (needToRestart)
				return;
			simulation.stepBackward();
		}
		protected void loomExport()
		{
			// The export methods act on whichever simulation is current; one exists from the
			// controls page's construction onward.
			simulation.exportToLoom();
		}
		protected void oraExportMultiple()
		{
			simulation.exportToOraMultiple(oraController);
		}
		protected void oraExportDynamic()
		{
			simulation.exportToOraDynamic(oraController);
		}
	// ---- layout guff 
		protected void setup()
		{
					
			// spring and contentPane are set before the pages are built, because building the
			// controls page already calls resetActivePanel.
			spring = new SpringLayout();
			contentPane = this.getContentPane();
					
			this.setupSubPanels();
					
			backButton = new JButton("< Back");
			backButton.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent ae)
						{
							// Going back pauses and marks a restart, so the simulation is
							// reinitialised with whatever is chosen on the earlier pages.
							MicroSimulationDialog.this.pause();
							MicroSimulationDialog.this.needToRestart = true;
							currentPanel--;
							// For example, going from page 1 to page 0 disables Back, and from
							// page 2 to page 1 re-enables Next.
							if (currentPanel ==0)
								backButton.setEnabled(false);
							if (currentPanel < 2)
								nextButton.setEnabled(true);
							resetActivePanel();
						}
					}
					);
			backButton.setEnabled(false);
					
			nextButton = new JButton("Next >");
			nextButton.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent ae)
						{
							// The current page can refuse to advance; both selection pages show an
							// error dialog and return false when nothing is selected.
							if (!panelsList.get(currentPanel).okayToMoveOn())
								return;
							if (currentPanel==0)
							{
								// The combined matrix is built before the index moves, so that
								// resetActivePanel can hand it to the node page.
								createFrankenMatrix();
							}
							currentPanel++;
							if (currentPanel >0)
								backButton.setEnabled(true);
							// Reaching page 2 disables Next, since the controls page is last.
							if (currentPanel==2)
								nextButton.setEnabled(false);
							resetActivePanel();
						}
					}
					);
			cancelButton = new JButton("Cancel");
					
			this.setLayout(spring);
			// First real build of page 0; the buttons must exist by now because resetActivePanel
			// adds them.
			this.resetActivePanel();

		}
	// ---- inner classes
		/**
		 * Steps the simulation forward once per second while running.
		 */
		protected class SimulationTimer implements Runnable
		{
			/**
			 * The loop keeps going while this is true; stop clears it.
			 */
			protected boolean running = false;
			/**
			 * Thread from the latest start; stop interrupts it to cut the current one-second sleep
			 * short.
			 */
			protected Thread me;
			public void run()
			{
				// Each pass sleeps one second and then queues stepForward on the event thread, so
				// simulation changes and repaints run on the event thread.
				while (running)
				{
					try
					{
						Thread.sleep(1000L);
						SwingUtilities.invokeLater(new Runnable()
								{
									public void run()
									{
										MicroSimulationDialog.this.stepForward();
									}
								}
								);
					}
					catch (Exception e)
					{
						// interrupted by stop(); the loop condition decides whether to go on
					}
				}
			}
			public void start()
			{
				// Each start creates a new thread, which is why stop must run before the timer is
				// started again.
				me = new Thread(this,"Simulation Timer Thread");
				running = true;
				me.start();
			}
			public void stop()
			{
				// The flag is cleared before the interrupt, so the woken thread sees false when
				// the loop condition is checked again.
				running = false;
				if (me != null)
					me.interrupt();
			}
		}
		/**
		 * Base class for wizard pages. resetActivePanel calls setContentPane, addComponents and
		 * layoutComponents in that order, and Next calls okayToMoveOn. The defaults add nothing
		 * and always allow moving on.
		 */
		public abstract class SubSimulationPanel
		{
			/**
			 * Set before addComponents on every rebuild; the pages add to and constrain against
			 * this container.
			 */
			protected Container content = null;
			public SubSimulationPanel()
			{
				
			}
			public void setContentPane(Container cont)
			{
				content = cont;
			}
			public void addComponents()
			{
					
			}
			public boolean okayToMoveOn()
			{
				return true;
			}
			public void layoutComponents()
			{
						
			}
		}	
		/**
		 * First page: a nodeset chooser, plus one checkbox per square network over the chosen
		 * nodeset.
		 */
		public class  IntroPanel extends SubSimulationPanel 
		{
			protected JComboBox nodeClassSelect;
			/**
			 * Placeholder first combo item; the instanceof checks below treat it as "no nodeset".
			 */
			protected String select = "<Select a Nodeset>";
			protected Box scrollBox;
			/**
			 * A HashMap keyed by the boxes, so getSelectedGraphs returns graphs in map iteration
			 * order, not in display order.
			 */
			protected Map<JCheckBox,Graph> checkboxToGraph;
			protected JScrollPane scrollPane;
			
			protected JLabel instructionsLabel = new JLabel("<html>The Micro Simulations dialog allows you to run some fairly basic simulations on the visualization.  Link weights are important, as once they're normalized, they correspond to the probability of a transmission (note:negative weight links are ignored).<br><br>First, select a nodeset.  Then select the square networks that use that class that you want to use in your simulation</html>");
			/**
			 * when dialog is brought offline, call reset
			 */
			public void reset()
			{
				ComboBoxUtils.reset(nodeClassSelect);
				checkboxToGraph.clear();
			}
			public IntroPanel()
			{
				checkboxToGraph = new HashMap<JCheckBox,Graph>();
				this.setup();
			}
			protected void setup()
			{
					
				scrollBox = Box.createVerticalBox();
				scrollPane = new JScrollPane(scrollBox);
				scrollPane.setBorder(new EmptyBorder(5,5,5,5));
				nodeClassSelect = new JComboBox();
				nodeClassSelect.addItem(select);
				// Reads the outer matrix, so this page can only be built once the dialog's matrix
				// is set.
				for (Nodeset nc : matrix.getNodesets())
				{
					nodeClassSelect.addItem(nc);
				}
				nodeClassSelect.addActionListener(new ActionListener()
						{
							public void actionPerformed(ActionEvent ae)
							{
								JComboBox comboBox = (JComboBox) ae.getSource();
								Object selected = comboBox.getSelectedItem();
								// Choosing the placeholder is ignored, and the checkboxes from the
								// previous nodeset stay.
								if (selected instanceof Nodeset)
								{
									IntroPanel.this.setNodeClass((Nodeset) selected);
								}
							}
						}
						);
			}
			@Override
			public void addComponents()
			{
				content.add(instructionsLabel);
				content.add(nodeClassSelect);
				content.add(scrollPane);
				
			}
		
			@Override
			public void layoutComponents()
			{
				spring.putConstraint(SpringLayout.WEST,instructionsLabel,5,SpringLayout.WEST,content);
				spring.putConstraint(SpringLayout.EAST,instructionsLabel,-5,SpringLayout.EAST,content);
				spring.putConstraint(SpringLayout.NORTH,instructionsLabel,5,SpringLayout.NORTH,content);
				spring.putConstraint(SpringLayout.WEST,nodeClassSelect,5,SpringLayout.WEST,content);
				spring.putConstraint(SpringLayout.NORTH,nodeClassSelect,5,SpringLayout.SOUTH,instructionsLabel);
				spring.putConstraint(SpringLayout.WEST,scrollPane,10,SpringLayout.WEST,content);
				spring.putConstraint(SpringLayout.NORTH,scrollPane,5,SpringLayout.SOUTH,nodeClassSelect);
				MicroSimulationDialog.this.validate();
				MicroSimulationDialog.this.repaint();
			}

			/**
			 * Replaces the checkbox list with one box per graph whose source and target nodesets
			 * are both nodeClass. Each box is labelled with the graph id, and the map is cleared
			 * so old boxes no longer count as selected.
			 */
			protected void setNodeClass(Nodeset nodeClass)
			{
				scrollBox.removeAll();
				checkboxToGraph.clear();
				List<Graph> graphs = matrix.getIncidentGraphs(nodeClass,nodeClass);
				for (Graph graph : graphs)
				{
					JCheckBox b = new JCheckBox(graph.getId());
					scrollBox.add(b);
					scrollBox.add(Box.createHorizontalStrut(3));
					checkboxToGraph.put(b,graph);
				}
				scrollPane.getViewport().setView(scrollBox);
				MicroSimulationDialog.this.validate(); 
				MicroSimulationDialog.this.repaint();
			}
			public Nodeset getSelectedNodeset()
			{
				// Returns null while the placeholder is selected; getSources then yields an empty
				// list.
				Object o = nodeClassSelect.getSelectedItem();
				if (o instanceof Nodeset)
					return (Nodeset)o;
				else
					return null;
					
			}
			public List<Graph> getSelectedGraphs()
			{
				// A fresh list on each call holding only the checked graphs; it is empty when no
				// box is checked or no nodeset is chosen.
				List<Graph> graphs = new ArrayList<Graph>();
				for (Map.Entry<JCheckBox,Graph> entry : checkboxToGraph.entrySet())
				{
					JCheckBox box = entry.getKey();
					if (box.isSelected())
					{
						graphs.add(entry.getValue());
					}
				}
					
				return graphs;
			}

			@Override
			public boolean okayToMoveOn()
			{
				// Blocks Next until at least one graph is checked.
				if (getSelectedGraphs().size() <=0)
				{
					JOptionPane.showMessageDialog(MicroSimulationDialog.this,"No Graphs are Selected.  Please select Graphs to run the simulation on.","No Graphs Selected",JOptionPane.ERROR_MESSAGE);
					return false;
				}
				return true;
			}
		
		}
		/**
		 * Second page: picks source node ids with a selector built over the combined matrix.
		 */
		public class NodeSelectPanel extends SubSimulationPanel
		{
			protected NodeSelectorComponent nodeSelector;
			protected JScrollPane pane;
			/**
			 * Starts as the outer matrix at construction, and is replaced by setMetaMatrix each
			 * time the page is shown.
			 */
			protected MetaMatrix metaMatrix=MicroSimulationDialog.this.matrix;
			
			protected JLabel  instructionsLabel  = new JLabel("<html>Select the nodes that will act as the sources for your simulation.");
			public NodeSelectPanel()
			{
				super();
					
				nodeSelector =  new NodeSelectorComponent();
					
			}
			/**
			 * when dialog is brought offline, call reset
			 */
			public void reset()
			{
				nodeSelector.reset();
				metaMatrix = null;
			}
			public List<OrgNode> getSources()
			{
				// Ids from the selector are looked up in the nodeset chosen on page 0; with no
				// nodeset chosen the result is an empty list.
				Nodeset nc = networkSelectPanel.getSelectedNodeset();
				List<OrgNode> nodes = new ArrayList<OrgNode>();
				if (nc==null)
				{
					return nodes;
				}
				for (String nodeId : nodeSelector.getSelectedItems())
				{
					nodes.add(nc.getNode(nodeId));
				}
				return nodes;
			}
				
			@Override
			public boolean okayToMoveOn()
			{
				// Blocks Next until at least one source node is selected.
				if (getSources().size() <=0)
				{
					JOptionPane.showMessageDialog(MicroSimulationDialog.this,"No Nodes are Selected.  Please select the Source Node(s).","No Nodes Selected",JOptionPane.ERROR_MESSAGE);
					return false;
				}
				return true;
			}
			public void setMetaMatrix(MetaMatrix mm)
			{
				metaMatrix = mm;
				// The selector is pointed at the first nodeset of mm and then initialised, so it
				// is rebuilt each time the page is shown.
				nodeSelector.setNodeset(metaMatrix.getNodesets().get(0));
				nodeSelector.initialize();
			}
			@Override
			public void addComponents()
			{
				content.add(instructionsLabel);
				content.add(nodeSelector);
				
			}
		
			@Override
			public void layoutComponents()
			{
				spring.putConstraint(SpringLayout.WEST,instructionsLabel,5,SpringLayout.WEST,content);
				spring.putConstraint(SpringLayout.EAST,instructionsLabel,-5,SpringLayout.EAST,content);
				spring.putConstraint(SpringLayout.NORTH,instructionsLabel,5,SpringLayout.NORTH,content);
				spring.putConstraint(SpringLayout.WEST,nodeSelector,5,SpringLayout.WEST,content);
				spring.putConstraint(SpringLayout.EAST,nodeSelector,-5,SpringLayout.EAST,content);
				spring.putConstraint(SpringLayout.NORTH,nodeSelector,5,SpringLayout.SOUTH,instructionsLabel);
				// The selector stops 50 px above the bottom, leaving room for the navigation
				// buttons.
				spring.putConstraint(SpringLayout.SOUTH,nodeSelector,-50,SpringLayout.SOUTH,content);
				
			}
		}
		/**
		 * Third page: simulation choice, resistance, resize option, play/step buttons and the
		 * export and tools menus.
		 */
		protected class SimulationControlsPanel extends SubSimulationPanel
		{
			// Main Controls
			protected JButton playPauseButton = new JButton();
			/**
			 * This step button shadows the dialog's Next button inside this class.
			 */
			protected JButton nextButton = new JButton();
			protected JButton previousButton = new JButton();
			protected JButton exportButton = new JButton("Export");
			protected JButton additonalToolsButton = new JButton("Additional Tools"); 
			protected JPopupMenu exportMenu, toolsMenu;	
		
			// Simulation Selection stuff
			protected JLabel simulationSelectLabel = new JLabel("Select a Simulation");
			protected JComboBox simulationSelect = new JComboBox();
			/**
			 * These labels are both the combo items and the keys setSelectedSimulation matches
			 * against.
			 */
			protected String ideas = "Diffusion of Ideas";
			protected String disease = "Diffusion of Disease";
			protected String money = "Dispersion of Money";
			protected String technology = "Adoption of Technology";
							
				
				
			protected JLabel resistanceLabel = new JLabel("<html>Set Transmission Resistance.  </br>A value of 0.0 denotes perfect transmissions, meaning nodes will always take what is given to them.  A high resistance (max of 1.0) decreases the probability of a node accepting transmissions.</html>");
			protected JSpinner resistSpinner;
			protected JCheckBox resizeBox = new JCheckBox("<html>Increase nodes size as it is hit</html>");
			/**
			 * Resistance runs from 0.0 to 1.0 in steps of 0.05 and starts at 0.0.
			 */
			protected SpinnerNumberModel resistModel;
			/**
			 * The play and pause listeners are swapped on the one play/pause button as it changes
			 * state.
			 */
			protected ActionListener playListener;
			protected ActionListener pauseListener;
			public double getResistance()
			{
				// The cast holds because the model was built with double values.
				return ((Double)this.resistSpinner.getValue()).doubleValue();
			}
			public boolean resizeUponHit()
			{
				return this.resizeBox.isSelected();
			}
			public SimulationControlsPanel()
			{
				super();
				this.init();
			}
			public void pauseClicked()
			{
				// The pause listener is removed, and the play listener is removed before it is
				// added, so repeated pause calls leave exactly one play listener on the button.
				// Removing an absent listener does nothing.
				this.playPauseButton.removeActionListener(pauseListener); 
				this.createButton(playPauseButton,"play","Play Simulation");
				playPauseButton.removeActionListener(playListener);
				playPauseButton.addActionListener(playListener);
				playPauseButton.repaint();
				MicroSimulationDialog.this.validate();
			}
			public void playClicked()
			{
				// Replaces the play handler with the pause handler, so the next click on the same
				// button pauses.
				playPauseButton.removeActionListener(playListener);
				this.createButton(playPauseButton,"pause","Pause Simulation");
				playPauseButton.addActionListener(pauseListener);
				playPauseButton.repaint();
				MicroSimulationDialog.this.validate();
			}
			protected void init()
			{
				// the popup menu
				toolsMenu = new JPopupMenu("Tools");
				// Opens the rapid-run dialog described at rapidSim().
				JMenuItem rapidSim = new JMenuItem("Rapid Simulation Matrix Creation");
				toolsMenu.add(rapidSim);
				rapidSim.addActionListener(new ActionListener()
						{
							public void actionPerformed(ActionEvent ae)
							{
								MicroSimulationDialog.this.rapidSim();
							}
						}
						);	
				
				exportMenu = new JPopupMenu("Export");
				JMenuItem loomMenuItem = new JMenuItem("Export to Loom");
				exportMenu.add(loomMenuItem);
				loomMenuItem.addActionListener(new ActionListener()
						{
							public void actionPerformed(ActionEvent ae)
							{
								// Each export first pauses, so the timer cannot step the
								// simulation during the export.
								MicroSimulationDialog.this.pause();
								MicroSimulationDialog.this.loomExport();
							}
						}
						);	
				exportMenu.addSeparator();
				JMenuItem oraMenuItem = new JMenuItem("Export to Ora (Multiple Meta-Networks)");			
				exportMenu.add(oraMenuItem);
				oraMenuItem.addActionListener(new ActionListener()
						{
							public void actionPerformed(ActionEvent ae)
							{
								MicroSimulationDialog.this.pause();
								MicroSimulationDialog.this.oraExportMultiple();
							}
						}
						);
				
				JMenuItem oraExport2MenuItem = new JMenuItem("Export to Ora (Dynamic)");			
				exportMenu.add(oraExport2MenuItem);
				oraExport2MenuItem.addActionListener(new ActionListener()
						{
							public void actionPerformed(ActionEvent ae)
							{
								MicroSimulationDialog.this.pause();
								MicroSimulationDialog.this.oraExportDynamic();
							}
						}
						);
				
				resistModel = new SpinnerNumberModel(0.0,0.0,1.0,0.05);
				resistSpinner = new JSpinner(resistModel);
			
			// Buttons
				this.createButton(playPauseButton,"play","Play Simulation");
				this.createButton(nextButton,"next","Step Forward");
				this.createButton(previousButton,"previous","Step Backwards");
				this.createButton(exportButton,"export","Export");
				exportButton.addActionListener(new ActionListener()
						{
							public void actionPerformed(ActionEvent ae)
							{
								// The popup opens at the centre of the button it belongs to.
								exportMenu.show(exportButton,exportButton.getWidth()/2,exportButton.getHeight()/2);
							}
						}
						); 
				
				this.createButton(additonalToolsButton,"AddTools","Additional Tools");
				additonalToolsButton.addActionListener(new ActionListener()
						{
							public void actionPerformed(ActionEvent ae)
							{
								toolsMenu.show(additonalToolsButton,additonalToolsButton.getWidth()/2,additonalToolsButton.getHeight()/2);
							}
						}
						); 
		
			// Play/Pause
				playListener  = new ActionListener()
						{
							public void actionPerformed(ActionEvent ae)
							{
								play();
							}
						};
				// The button starts in the play state with only the play listener attached.
				playPauseButton.addActionListener(playListener);
						
			// Next
				nextButton.addActionListener(new ActionListener()
						{
							public void actionPerformed(ActionEvent ae)
							{
								stepForward();
							}
						}
						);
			// Previous
				previousButton.addActionListener(new ActionListener()
						{
							public void actionPerformed(ActionEvent ae)
							{
								stepBackward();
							}
						}
						);
			// Pause_Pause_Listener
				pauseListener  = new ActionListener()
						{
							public void actionPerformed(ActionEvent ae)
							{
								pause();
							}
						};
							
				simulationSelect.addItem(ideas);
				simulationSelect.addItem(disease);

				simulationSelect.addItem(money);
				simulationSelect.addItem(technology);
				// Sets the initial simulation during construction; at that point panelsList is
				// still null, so the rebuild inside only empties the pane.
				setSelectedSimulation(ideas);
				simulationSelect.addActionListener(new ActionListener()
						{
							public void actionPerformed(ActionEvent ae)
							{
								JComboBox c = (JComboBox) ae.getSource();
								// The item's string form is matched case-insensitively against the
								// four labels.
								String sel = c.getSelectedItem().toString();
								setSelectedSimulation(sel);
							}
						}
						)
						;// end simulation select listener
								
		} //end init() 

		public void setSelectedSimulation(String str)
		{
			AbstractSimulation s=null;
			// Unmatched text falls back to the ideas simulation, as does the default selection.
			if (str.equalsIgnoreCase(ideas))
			{
				s = new IdeasSimulation();
			}
			else if (str.equalsIgnoreCase(disease))
			{
				s = new DiseaseSimulation();
			}
			else if (str.equalsIgnoreCase(money))
			{
				s = new MoneySimulation();
			}
			else if (str.equalsIgnoreCase(technology))
			{
				s = new TechnologySimulation();
			}
			else
			{
				s = new IdeasSimulation();
			}
								
			if (s !=null)
			{
				// Rebuilding the active page drops the previous simulation's extra components
				// and adds the new one's, placed relative to the resize checkbox.
				MicroSimulationDialog.this.setSimulation(s);
				resetActivePanel();
				// The parent is set after the rebuild, with the dialog as the new simulation's
				// owner.
				s.setParent(MicroSimulationDialog.this);
				MicroSimulationDialog.this.validate();
				MicroSimulationDialog.this.repaint();
			}
		}
		public void addComponents()
		{
		
			content.add(simulationSelectLabel);
			this.content.add(simulationSelect);
			content.add(this.resistanceLabel);
			content.add(this.resistSpinner);
			content.add(this.resizeBox);
			
			this.content.add(this.playPauseButton);
			this.content.add(this.nextButton);
			this.content.add(this.previousButton);
			
			this.content.add(this.exportButton);
			this.content.add(this.additonalToolsButton);
			
		}
		public void layoutComponents()
		{
								
			spring.putConstraint(SpringLayout.WEST,simulationSelectLabel,5,SpringLayout.WEST,content);
			spring.putConstraint(SpringLayout.NORTH,simulationSelectLabel,5,SpringLayout.NORTH,content);
			spring.putConstraint(SpringLayout.WEST,simulationSelect,5,SpringLayout.WEST,content);
			spring.putConstraint(SpringLayout.NORTH,simulationSelect,5,SpringLayout.SOUTH,simulationSelectLabel);
			// The combo is a fixed 200 px wide, its east edge tied to its own west edge.
			spring.putConstraint(SpringLayout.EAST,simulationSelect,200,SpringLayout.WEST,simulationSelect);
		
			spring.putConstraint(SpringLayout.WEST,resistanceLabel,5,SpringLayout.WEST,content);
			spring.putConstraint(SpringLayout.NORTH,resistanceLabel,15,SpringLayout.SOUTH,simulationSelect);
			spring.putConstraint(SpringLayout.EAST,resistanceLabel,-5,SpringLayout.EAST,content);
						
			spring.putConstraint(SpringLayout.WEST,resistSpinner,5,SpringLayout.WEST,content);
			spring.putConstraint(SpringLayout.NORTH,resistSpinner,2,SpringLayout.SOUTH,resistanceLabel);
			// The spinner is a fixed 50 px wide.
			spring.putConstraint(SpringLayout.EAST,resistSpinner,50,SpringLayout.WEST,resistSpinner);
			
			spring.putConstraint(SpringLayout.WEST,resizeBox,5,SpringLayout.WEST,content);
			spring.putConstraint(SpringLayout.NORTH,resizeBox,10,SpringLayout.SOUTH,resistSpinner);
			spring.putConstraint(SpringLayout.EAST,resizeBox,-5,SpringLayout.EAST,content);
			
			// Right-side column, bottom up: tools sits 40 px above the bottom, clearing the
			// navigation row, and export sits 5 px above tools, sharing its left edge.
			spring.putConstraint(SpringLayout.SOUTH,this.additonalToolsButton,-40,SpringLayout.SOUTH,content);
			spring.putConstraint(SpringLayout.EAST,this.additonalToolsButton,-5,SpringLayout.EAST,content);
			
			spring.putConstraint(SpringLayout.SOUTH,this.exportButton,-5,SpringLayout.NORTH,additonalToolsButton);
			spring.putConstraint(SpringLayout.EAST,exportButton,-5,SpringLayout.EAST,content);
			spring.putConstraint(SpringLayout.WEST,exportButton,0,SpringLayout.WEST,additonalToolsButton);
			
			// The step/play row sits 25 px above the export button, chained left to right with 25
			// px gaps from the left edge.
			spring.putConstraint(SpringLayout.SOUTH,previousButton,-25,SpringLayout.NORTH,exportButton);	
			spring.putConstraint(SpringLayout.SOUTH,playPauseButton,-25,SpringLayout.NORTH,exportButton);
			spring.putConstraint(SpringLayout.SOUTH,nextButton,-25,SpringLayout.NORTH,exportButton);
			
			spring.putConstraint(SpringLayout.WEST,previousButton,25,SpringLayout.WEST,content);
			spring.putConstraint(SpringLayout.WEST,playPauseButton,25,SpringLayout.EAST,previousButton);
			spring.putConstraint(SpringLayout.WEST,nextButton,25,SpringLayout.EAST,playPauseButton);
			}
		
			/**
			 * sets up a button with an image icon and a tooltip.
			 * 
			 * @param b the AbstractButton to set up
			 * @param imageName the name of the image which indicates this button
			 * @param tooltip the tooltip text
			 */
			protected void createButton(AbstractButton b, String imageName, String tooltip)
			{
				// Icon, tooltip and no focus ring are applied to the button passed in; its
				// listeners are left unchanged.
				b.setIcon(getIcon(imageName));
				b.setToolTipText(tooltip);
				b.setFocusPainted(false);
			}
		//---- Protected Methods
		 

			/**
			 * Gets the icon for a button image
			 * @param imagename the image name without extension
			 * @return the icon loaded from the visualizer image path
			 */
			protected ImageIcon getIcon(String imagename)
			{
				String followString = "";
				String imagedir = VisualizerConstants.IMAGE_PATH;
				// The file path is the visualizer image directory plus the name plus ".png"; for
				// example, "play" becomes IMAGE_PATH + "play.png".
				imagename = imagedir + imagename + ".png";
				return new ImageIcon(imagename);
			}
	}
	}
