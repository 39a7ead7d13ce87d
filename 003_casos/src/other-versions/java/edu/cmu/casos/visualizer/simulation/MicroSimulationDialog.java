/*
 * A modeless three-page wizard dialog. The user picks square networks of one nodeset from a
 * meta-matrix, then chooses source nodes, then steps a transmission simulation over a matrix built
 * from those networks. Back and Next move currentPanel through panelsList, and each move calls
 * resetActivePanel, which clears the shared content pane, lets the current SubSimulationPanel add
 * and constrain its widgets on the dialog's single SpringLayout, and re-adds the navigation
 * buttons. Play, step and the rapid tool all hand the chosen AbstractSimulation the matrices, view
 * model, resistance and sources, re-initializing it whenever needToRestart is set. SimulationTimer
 * drives playback by posting one stepForward per second to the Swing thread until pause stops it.
 */
package edu.cmu.casos.visualizer.simulation;

import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.controller.KeySetNodeController;
import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.view.NodeSelectorDialogComponent;
import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.view.NodeSelectorTabbedComponent;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.LabeledSpinnerComponent;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.UIelements.UI_SimpleProgressTask;
import edu.cmu.casos.Utils.BusyCursor;
import edu.cmu.casos.Utils.CasosDialog;
import edu.cmu.casos.Utils.CasosFrame;
import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.draft.views.IViewModel;
import edu.cmu.casos.draft.views.ViewDataController;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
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

public class MicroSimulationDialog extends CasosDialog {
    /**
     * The meta-matrix the dialog was opened on; the intro page lists its nodesets and graphs, and
     * the simulation always receives it alongside frankenMatrix.
     */
    protected MetaMatrix matrix;
    /**
     * Built by createFrankenMatrix from the graphs checked on the intro page when Next leaves page
     * 0; it stays null until then and is rebuilt on each later pass out of page 0.
     */
    protected MetaMatrix frankenMatrix;
    /**
     * Looked up once from the view data of the matrix's dynamic meta-matrix and passed to every
     * simulation initialization.
     */
    protected IViewModel viewModel;
    protected OraController oraController;


    protected JButton backButton;
    protected JButton nextButton;
    protected JButton cancelButton;

    protected Container contentPane;
    protected SpringLayout spring;
    /**
     * A single timer object is reused for the dialog's lifetime; each start spawns a fresh thread
     * and stop ends the current one.
     */
    protected SimulationTimer timer = new SimulationTimer();


    protected IntroPanel networkSelectPanel;
    protected NodeSelectPanel nodeSelectPanel;
    protected SimulationControlsPanel simulationControlsPanel;
    /**
     * The list order defines the page numbers used by currentPanel and the navigation logic: 0 is
     * the intro page, 1 node selection, 2 the controls.
     */
    protected List<SubSimulationPanel> panelsList;
    protected int currentPanel = 0;

    /**
     * Replaced by setSimulation each time a simulation type is chosen on the controls page,
     * starting with the ideas simulation created while the controls page is built.
     */
    protected AbstractSimulation simulation;

    //whether the simulation must be initialized again before the next step.
    protected boolean needToRestart = true;

    /**
     * Fields are assigned before setup runs because building the pages reads matrix and
     * oraController; here the ORA controller is taken from the drawable controller.
     */
    public MicroSimulationDialog(CasosFrame parent, PreferencesModel prefs, MetaMatrix matrix, DrawableController controller) {
        super(parent, false, prefs);
        this.matrix = matrix;
        this.viewModel = ViewDataController.getViewData(matrix.getDynamicMetaMatrix()).getViewModel();
        this.oraController = controller.getOraController();

        this.setTitle("Micro Simulation");
        setup();
    }

    /**
     * Same as the other constructor except the ORA controller is supplied directly; setup still
     * has to come last for the same reason.
     */
    public MicroSimulationDialog(CasosFrame parent, PreferencesModel prefs, MetaMatrix matrix, OraController oraController) {
        super(parent, false, prefs);
        this.matrix = matrix;
        this.viewModel = ViewDataController.getViewData(matrix.getDynamicMetaMatrix()).getViewModel();
        this.oraController = oraController;

        this.setTitle("Micro Simulation");
        setup();
    }

    @Override
    protected void setDefaultBounds() {
        // Default placement is the screen origin with a 300 by 600 window.
        this.setBounds(0, 0, 300, 600);
    }

    /**
     * All three pages are created once, so their state (checked graphs, selected nodes, spinner
     * and checkbox values, chosen simulation) survives moving Back and Next.
     */
    protected void setupSubPanels() {
        this.networkSelectPanel = new IntroPanel();
        this.nodeSelectPanel = new NodeSelectPanel();
        this.simulationControlsPanel = new SimulationControlsPanel();

        // The list is assigned only after the three pages exist, so the resetActivePanel call made
        // while the controls page selects its first simulation finds it null, just clears the
        // content pane and returns.
        this.panelsList = new ArrayList<SubSimulationPanel>();
        panelsList.add(this.networkSelectPanel);
        panelsList.add(this.nodeSelectPanel);
        panelsList.add(this.simulationControlsPanel);
    }

    /**
     * Rebuilds the dialog body for currentPanel: removeAll drops every child, including the
     * navigation buttons and any simulation-specific widgets, so all of them are re-added
     * afterwards.
     */
    protected void resetActivePanel() {
        this.contentPane.removeAll();

        if (this.panelsList == null || this.panelsList.size() == 0)
            return;

        SubSimulationPanel subContentPane = this.panelsList.get(this.currentPanel);
        // The node selector is reloaded with frankenMatrix's nodesets each time page 1 is shown,
        // so it offers the nodes of the graphs just chosen on page 0.
        if (currentPanel == 1)
            this.nodeSelectPanel.setMetaMatrix(this.frankenMatrix);

        subContentPane.setContentPane(this.contentPane);
        subContentPane.addComponents();
        subContentPane.layoutComponents();

        // The navigation buttons are added after the page's own components, on every rebuild,
        // because removeAll removed them.
        this.contentPane.add(this.backButton);
        this.contentPane.add(this.nextButton);
        this.contentPane.add(this.cancelButton);

        // All three buttons sit 5 pixels above the bottom edge; Next is pinned to the right edge,
        // Back just left of Next, and Cancel to the left edge.
        this.spring.putConstraint(SpringLayout.SOUTH, this.backButton, -5, SpringLayout.SOUTH, this.contentPane);
        this.spring.putConstraint(SpringLayout.SOUTH, this.nextButton, -5, SpringLayout.SOUTH, this.contentPane);
        this.spring.putConstraint(SpringLayout.SOUTH, this.cancelButton, -5, SpringLayout.SOUTH, this.contentPane);

        this.spring.putConstraint(SpringLayout.EAST, this.nextButton, -5, SpringLayout.EAST, this.contentPane);
        this.spring.putConstraint(SpringLayout.EAST, this.backButton, -5, SpringLayout.WEST, this.nextButton);
        this.spring.putConstraint(SpringLayout.WEST, this.cancelButton, 5, SpringLayout.WEST, this.contentPane);

        // Validating the content pane and the dialog makes the freshly added children get laid out
        // before the repaint.
        this.contentPane.validate();
        this.validate();
        this.repaint();
    }

    /**
     * Combines the dialog's matrix with the currently checked graphs; page 0's okayToMoveOn
     * guarantees at least one graph is checked when Next calls this.
     */
    protected void createFrankenMatrix() {
        this.frankenMatrix = AbstractSimulation.combineNetworks(this.matrix, this.networkSelectPanel.getSelectedGraphs());
    }

    /**
     * Setting needToRestart makes the next play or step load the new simulation with the current
     * matrices, resistance and sources before stepping.
     */
    protected void setSimulation(AbstractSimulation sim) {
        this.simulation = sim;
        this.needToRestart = true;
    }

    /**
     * Whatever val is, the dialog pauses after toggling, which stops the timer thread and turns
     * the button back into Play.
     */
    @Override
    public void toggle(boolean val) {
        super.toggle(val);
        pause();
    }

    /**
     * Runs numMatrices independent runs of the current simulation: each re-initializes it like
     * play does but with node coloring off, advances numPeriods steps and exports the result to
     * ORA as a dynamic network. For example 3 and 5 produce three exports of five steps each, and
     * 0 runs produces no export. needToRestart is left untouched, and coloring is switched back on
     * at the end so later interactive steps color nodes again.
     */
    protected void rapidSim(int numMatrices, int numPeriods) {

        for (int rapidItr = 0; rapidItr < numMatrices; rapidItr++) {
            simulation.setMatrices(matrix, frankenMatrix);
            simulation.setColorNodes(false);
            simulation.setViewModel(viewModel);
            simulation.setTransmissionResistance((float) this.simulationControlsPanel.getResistance());
            simulation.setResizeUponHit(this.simulationControlsPanel.resizeUponHit());
            simulation.setSourceNodes(this.nodeSelectPanel.getSources());
            simulation.colorInit();
            for (int perItr = 0; perItr < numPeriods; perItr++) {
                // Prints run index and period index, both zero-based, to standard output, e.g.
                // "2,4" for the last step of the third run.
                System.out.println(rapidItr + "," + perItr);
                simulation.stepForward();
            }
            // The export happens once per run, after its last period, so each run contributes its
            // own dynamic network.
            simulation.exportToOraDynamic(oraController);
        }
        //after a rapid-simulation is complete, resume normal behavior
        simulation.setColorNodes(true);
    }

    /**
     * Opens a small non-modal dialog with two spinners, simulations to run and periods per
     * simulation, each ranging from 0 to 999999 in steps of 1 with a default of 1, plus a button
     * that starts the runs.
     */
    protected void rapidSim() {
        final JDialog rapidDialog = new JDialog(this, "Rapid Simulation");//for the title bar
        rapidDialog.setLocationRelativeTo(this);

        JPanel northPanel = new JPanel();
        final LabeledSpinnerComponent simControl = new LabeledSpinnerComponent("Number of Simulations to Run");
        simControl.setModel(new SpinnerNumberModel(1.0, 0.0, 999999.0, 1.0));
        final LabeledSpinnerComponent periodControl = new LabeledSpinnerComponent("Number of Periods per Simulation");
        periodControl.setModel(new SpinnerNumberModel(1.0, 0.0, 999999.0, 1.0));

        JButton simButton = new JButton("Run Simulations");
        simButton.addActionListener(BusyCursor.createListener(this, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                pause();
                // The spinner values are read at click time, so each click uses whatever counts
                // are currently entered.
                final int numberOfMatrices = simControl.getValue();
                final int numberOfPeriods = periodControl.getValue();

                // The progress task runs rapidSim(int, int) in doInBackground with the captured
                // counts; it returns null and done does nothing further.
                final UI_SimpleProgressTask<MicroSimulationDialog, Object> progressTask = new UI_SimpleProgressTask<MicroSimulationDialog, Object>(MicroSimulationDialog.this, "Ora is Running", "Running...") {
                    @Override
                    protected MicroSimulationDialog doInBackground() {
                        // This runs off the Swing thread, while the timer's steps are posted to
                        // the Swing thread. The dialog pauses the timer before starting.
                        MicroSimulationDialog.this.rapidSim(numberOfMatrices, numberOfPeriods);
                        return null;
                    }

                    @Override
                    protected void done() {
                    }
                };

                progressTask.execute();
                progressTask.setVisible(true);
            }
        }));

        // The two spinners and the button go into one panel placed at the top of the dialog, and
        // pack sizes the window to fit them.
        northPanel.add(WindowUtils.alignLeft(simControl));
        northPanel.add(Box.createHorizontalStrut(10));
        northPanel.add(WindowUtils.alignLeft(periodControl));
        northPanel.add(simButton);
        rapidDialog.getContentPane().setLayout(new BorderLayout());
        rapidDialog.getContentPane().add(northPanel, BorderLayout.NORTH);
        rapidDialog.pack();
        rapidDialog.setLocationRelativeTo(this);
        rapidDialog.setVisible(true);
    }

    protected void play() {
        //always try to color whenever play, up to the interested user to change it back.
        this.simulation.setColorNodes(true);

        // First play after a restart: load matrices, view model, resistance, resize flag and
        // sources, prepare coloring, take one step at once, then let the timer take the rest.
        if (this.needToRestart) {
            this.needToRestart = false;
            this.simulation.setMatrices(this.matrix, this.frankenMatrix);
            this.simulation.setColorNodes(true);
            this.simulation.setViewModel(this.viewModel);
            this.simulation.setTransmissionResistance((float) this.simulationControlsPanel.getResistance());
            this.simulation.setResizeUponHit(this.simulationControlsPanel.resizeUponHit());
            this.simulation.setSourceNodes(this.nodeSelectPanel.getSources());
            this.simulation.colorInit();
            this.simulation.stepForward();
            this.timer.start();
        }
        else {
            // When resuming, only the resize flag is refreshed; resistance or source changes made
            // while paused take effect only after needToRestart is set again by Back or by
            // choosing a simulation.
            this.simulation.setResizeUponHit(this.simulationControlsPanel.resizeUponHit());
            this.timer.start();
        }

        // Swaps the button's icon and handler so the next click pauses.
        this.simulationControlsPanel.playClicked();
    }

    public void pause() {
        //turn the pause button back into a play button.
        this.simulationControlsPanel.pauseClicked();
        // Stopping clears the timer's running flag and interrupts its sleeping thread.
        this.timer.stop();
    }

    protected void stepForward() {
        // Coloring is switched on for manual and timer-driven steps alike, which also undoes
        // rapidSim's colorless runs.
        this.simulation.setColorNodes(true);
        if (this.needToRestart) {
            this.needToRestart = false;
            this.simulation.setMatrices(this.matrix, this.frankenMatrix);
            this.simulation.setViewModel(this.viewModel);
            this.simulation.colorInit();
            this.simulation.setTransmissionResistance((float) this.simulationControlsPanel.getResistance());
            this.simulation.setSourceNodes(this.nodeSelectPanel.getSources());
        }

        //just set resize every step so that users can change it at any time.
        this.simulation.setResizeUponHit(this.simulationControlsPanel.resizeUponHit());
        // Shared by the Step Forward button and the timer thread's posted tasks; after a restart
        // it takes the first step without any extra initial step.
        this.simulation.stepForward();
    }

    protected void stepBackward() {
        if (this.needToRestart)
            return; //can't step back before the simulation has started.

        // Before the first initialization the call returns early, so Step Backwards does nothing
        // until the simulation has been loaded.
        this.simulation.stepBackward();
    }

    /**
     * The export menu pauses before every export, so playback does not advance while the results
     * are written.
     */
    protected void loomExport() {
        this.simulation.exportToLoom();
    }

    protected void oraExportMultiple() {
        this.simulation.exportToOraMultiple(this.oraController);
    }

    protected void oraExportDynamic() {
        this.simulation.exportToOraDynamic(this.oraController);
    }

    /**
     * Creates the shared SpringLayout and the pages, wires Back and Next, then shows page 0 with
     * Back disabled.
     */
    protected void setup() {
        this.spring = new SpringLayout();
        this.contentPane = this.getContentPane();

        setupSubPanels();
        //initialize the back/next button

        this.backButton = new JButton("< Back");
        this.backButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Pausing and setting needToRestart mean that returning to the controls page
                // reloads the simulation with any newly chosen graphs or sources.
                pause();
                //keep track of whether we must restart the simulation
                needToRestart = true;
                //go to the previous window
                currentPanel--;
                //disable the back button if we're at the start
                if (currentPanel == 0)
                    backButton.setEnabled(false);

                // Back can only be clicked from pages 1 or 2, so after the decrement the index is
                // 0 or 1 and Next is re-enabled in either case.
                if (currentPanel < 2)
                    nextButton.setEnabled(true);

                //remove old panels and add the new ones

                resetActivePanel();
            }
        });
        // Page 0 has no previous page, so Back starts disabled.
        this.backButton.setEnabled(false);

        // Next first asks the current page to validate, rebuilds frankenMatrix only when leaving
        // page 0, then advances; e.g. from page 1 with no sources selected it shows an error and
        // stays on page 1.
        this.nextButton = new JButton("Next >");
        this.nextButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                //check to make sure that it's okay to move on
                if (!panelsList.get(currentPanel).okayToMoveOn())
                    return;
                //if we're switching to page 2, then create the frankenMatrix

                if (currentPanel == 0)
                    createFrankenMatrix();

                //go to the next window
                currentPanel++;
                //enable the back button and disable the next button if we're at the end
                if (currentPanel > 0)
                    backButton.setEnabled(true);

                // Disabling Next on page 2 keeps currentPanel within the three-page list.
                if (currentPanel == 2)
                    nextButton.setEnabled(false);

                //remove old panels and add the new ones
                resetActivePanel();
            }
        });

        // Cancel is laid out by resetActivePanel, but no action listener is attached to it here.
        this.cancelButton = new JButton("Cancel");


        // Every page constrains its widgets through this one SpringLayout instance, so they must
        // all be children of the content pane it manages.
        this.setLayout(this.spring);

        // The initial call shows page 0 now that panelsList and the buttons exist.
        resetActivePanel();

    }

    /**
     * A page of the wizard rather than a component: resetActivePanel hands it the dialog's content
     * pane, then calls addComponents and layoutComponents each time the page is shown, and Next
     * calls okayToMoveOn before leaving it. The defaults add nothing and always let the user move
     * on.
     */
    public abstract class SubSimulationPanel {
        protected Container content = null;

        public void setContentPane(Container content) {
            this.content = content;
        }

        public void addComponents() {
        }

        public boolean okayToMoveOn() {
            return true;
        }

        public void layoutComponents() {
        }
    }

    /**
     * Page 2: choosing the simulation type, transmission resistance and resize option, plus
     * play/pause, step buttons and the export and tools popups. Because it is not a component
     * itself, its validate and repaint calls reach the enclosing dialog.
     */
    protected class SimulationControlsPanel extends SubSimulationPanel {
        protected JButton playPauseButton = new JButton();
        protected JButton nextButton = new JButton();
        protected JButton previousButton = new JButton();

        protected JButton exportButton = new JButton("Export");
        protected JPopupMenu exportMenu;

        protected JButton additonalToolsButton = new JButton("Additional Tools");
        protected JPopupMenu toolsMenu;

        protected JLabel simulationSelectLabel = new JLabel("Select a Simulation");
        protected JComboBox simulationSelect = new JComboBox();
        /**
         * These strings are both the combo box items and the keys that setSelectedSimulation
         * matches to choose a simulation class.
         */
        protected String ideas = "Diffusion of Ideas";
        protected String disease = "Diffusion of Disease";
        protected String money = "Dispersion of Money";
        protected String technology = "Adoption of Technology";


        protected JLabel resistanceLabel = new JLabel("<html>Set Transmission Resistance.  </br>A value of 0.0 " +
                "denotes perfect transmissions, meaning nodes will always take what is given to them.  A high " +
                "resistance (max of 1.0) decreases the probability of a node accepting transmissions.</html>");

        /**
         * Backed by resistModel, built in init with double values from 0.0 to 1.0 in 0.05 steps
         * and a start of 0.0, which is why getResistance can cast the value to Double.
         */
        protected JSpinner resistSpinner;
        protected JCheckBox resizeBox = new JCheckBox("<html>Increase nodes size as it is hit</html>");

        protected SpinnerNumberModel resistModel;

        /**
         * Kept as fields so the single playPauseButton can swap between the play and pause
         * handlers as the state changes.
         */
        protected ActionListener playListener;
        protected ActionListener pauseListener;


        public SimulationControlsPanel() {
            super();
            init();
        }

        public double getResistance() {
            return (Double) this.resistSpinner.getValue();
        }

        public boolean resizeUponHit() {
            return resizeBox.isSelected();
        }

        //turn the pause button into a "Play" button.
        public void pauseClicked() {
            // The pause handler is detached before the play handler is attached, along with the
            // icon and tooltip change, so a click now starts playback.
            this.playPauseButton.removeActionListener(this.pauseListener);
            createButton(this.playPauseButton, "play", "Play Simulation");
            this.playPauseButton.addActionListener(this.playListener);
            this.playPauseButton.repaint();

            validate();
        }

        //turn the play button into a "Pause" button.
        public void playClicked() {
            // Mirror of pauseClicked: detaches play, attaches pause and shows the pause icon.
            this.playPauseButton.removeActionListener(this.playListener);
            createButton(this.playPauseButton, "pause", "Pause Simulation");
            this.playPauseButton.addActionListener(this.pauseListener);
            this.playPauseButton.repaint();

            validate();
        }

        /**
         * Builds the tools and export popups, the resistance spinner, the icon buttons and their
         * handlers, fills the simulation combo box and selects the ideas simulation as the
         * starting one.
         */
        protected void init() {

            this.toolsMenu = new JPopupMenu("Tools");
            JMenuItem rapidSim = new JMenuItem("Rapid Simulation Matrix Creation");
            this.toolsMenu.add(rapidSim);
            rapidSim.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    rapidSim();
                }
            });

            this.exportMenu = new JPopupMenu("Export");
            JMenuItem loomExport = new JMenuItem("Export to Loom");
            this.exportMenu.add(loomExport);
            loomExport.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    pause();
                    loomExport();
                }
            });
            this.exportMenu.addSeparator();
            JMenuItem oraExport = new JMenuItem("Export to Ora (Multiple Meta-Networks)");
            this.exportMenu.add(oraExport);
            oraExport.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    pause();
                    oraExportMultiple();
                }
            });
            JMenuItem oraExportDynamic = new JMenuItem("Export to Ora (Dynamic)");
            this.exportMenu.add(oraExportDynamic);
            oraExportDynamic.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    pause();
                    oraExportDynamic();
                }
            });


            this.resistModel = new SpinnerNumberModel(0.0, 0.0, 1.0, 0.05);
            this.resistSpinner = new JSpinner(this.resistModel);

            createButton(this.playPauseButton, "play", "Play Simulation");
            createButton(this.nextButton, "next", "Step Forward");
            createButton(this.previousButton, "previous", "Step Backwards");
            createButton(this.exportButton, "export", "Export");
            this.exportButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Both popups open at the centre of the button that was clicked.
                    exportMenu.show(exportButton, exportButton.getWidth() / 2, exportButton.getHeight() / 2);
                }
            });

            createButton(additonalToolsButton, "AddTools", "Additional Tools");
            additonalToolsButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    toolsMenu.show(additonalToolsButton, additonalToolsButton.getWidth() / 2, additonalToolsButton.getHeight() / 2);
                }
            });

            this.playListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    play();
                }
            };
            this.playPauseButton.addActionListener(this.playListener);

            this.nextButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    stepForward();
                }
            });

            this.previousButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    stepBackward();
                }
            });

            this.pauseListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    pause();
                }
            };

            // Items are added before the combo box listener is registered, so filling the list
            // does not run setSelectedSimulation; the explicit call below does it once.
            this.simulationSelect.addItem(this.ideas);
            this.simulationSelect.addItem(this.disease);
            this.simulationSelect.addItem(this.money);
            this.simulationSelect.addItem(this.technology);

            this.setSelectedSimulation(this.ideas);

            this.simulationSelect.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    String current = ((JComboBox) e.getSource()).getSelectedItem().toString();
                    setSelectedSimulation(current);
                }
            });
        }

        public void setSelectedSimulation(String selection) {

            // Matching ignores case, and any text that matches none of the disease, money or
            // technology labels falls back to the ideas simulation.
            AbstractSimulation activeSim = null;
            if (selection.equalsIgnoreCase(disease)) {
                activeSim = new DiseaseSimulation();
            } else if (selection.equalsIgnoreCase(money)) {
                activeSim = new MoneySimulation();
            } else if (selection.equalsIgnoreCase(technology)) {
                activeSim = new TechnologySimulation();
            } else {
                activeSim = new IdeasSimulation();
            }

            if (activeSim != null) {
                // The page is rebuilt before the new simulation adds its extra widgets, which
                // removes the previous simulation's widgets and keeps the new ones from being
                // wiped.
                resetActivePanel();
                // Installing the simulation sets needToRestart, so switching types mid-run forces
                // a full reload on the next play or step.
                setSimulation(activeSim);
                activeSim.addExtraComponents(this.content);
                // The simulation's extra widgets are positioned relative to resizeBox on the
                // shared SpringLayout.
                activeSim.layoutExtraComponents(spring, this.resizeBox, this.content);
                activeSim.setParent(MicroSimulationDialog.this);

                validate();
                repaint();
            }
        }

        /**
         * Called on every visit to page 2; the widgets are created once and re-added, so their
         * values persist.
         */
        @Override
        public void addComponents() {

            this.content.add(this.simulationSelectLabel);
            this.content.add(this.simulationSelect);
            this.content.add(this.resistanceLabel);
            this.content.add(this.resistSpinner);
            this.content.add(this.resizeBox);
            this.content.add(this.playPauseButton);
            this.content.add(this.nextButton);
            this.content.add(this.previousButton);
            this.content.add(this.exportButton);
            this.content.add(this.additonalToolsButton);
        }

        /**
         * Stacks the simulation chooser, resistance text, spinner and resize checkbox from the
         * top; anchors Additional Tools 40 pixels above the bottom, leaving room for the
         * navigation row, with Export above it; and puts Previous, Play/Pause and Next in a row 25
         * pixels above Export, 25 pixels apart.
         */
        @Override
        public void layoutComponents() {
            spring.putConstraint(SpringLayout.WEST, this.simulationSelectLabel, 5, SpringLayout.WEST, this.content);
            spring.putConstraint(SpringLayout.NORTH, this.simulationSelectLabel, 5, SpringLayout.NORTH, this.content);

            spring.putConstraint(SpringLayout.WEST, this.simulationSelect, 5, SpringLayout.WEST, this.content);
            spring.putConstraint(SpringLayout.NORTH, this.simulationSelect, 5, SpringLayout.SOUTH, this.simulationSelectLabel);
            // Tying the east edge to the component's own west edge fixes the combo box width at
            // 200 pixels.
            spring.putConstraint(SpringLayout.EAST, this.simulationSelect, 200, SpringLayout.WEST, this.simulationSelect);

            spring.putConstraint(SpringLayout.WEST, this.resistanceLabel, 5, SpringLayout.WEST, this.content);
            spring.putConstraint(SpringLayout.NORTH, this.resistanceLabel, 15, SpringLayout.SOUTH, this.simulationSelect);
            spring.putConstraint(SpringLayout.EAST, this.resistanceLabel, -5, SpringLayout.EAST, this.content);

            spring.putConstraint(SpringLayout.WEST, this.resistSpinner, 5, SpringLayout.WEST, this.content);
            spring.putConstraint(SpringLayout.NORTH, this.resistSpinner, 2, SpringLayout.SOUTH, this.resistanceLabel);
            // Same technique fixes the spinner width at 50 pixels.
            spring.putConstraint(SpringLayout.EAST, this.resistSpinner, 50, SpringLayout.WEST, this.resistSpinner);

            spring.putConstraint(SpringLayout.WEST, this.resizeBox, 5, SpringLayout.WEST, this.content);
            spring.putConstraint(SpringLayout.NORTH, this.resizeBox, 10, SpringLayout.SOUTH, this.resistSpinner);
            spring.putConstraint(SpringLayout.EAST, this.resizeBox, -5, SpringLayout.EAST, this.content);

            spring.putConstraint(SpringLayout.SOUTH, this.additonalToolsButton, -40, SpringLayout.SOUTH, this.content);
            spring.putConstraint(SpringLayout.EAST, this.additonalToolsButton, -5, SpringLayout.EAST, this.content);
            spring.putConstraint(SpringLayout.SOUTH, this.exportButton, -5, SpringLayout.NORTH, this.additonalToolsButton);
            spring.putConstraint(SpringLayout.EAST, this.exportButton, -5, SpringLayout.EAST, this.content);
            spring.putConstraint(SpringLayout.WEST, this.exportButton, 0, SpringLayout.WEST, this.additonalToolsButton);

            spring.putConstraint(SpringLayout.SOUTH, this.previousButton, -25, SpringLayout.NORTH, this.exportButton);
            spring.putConstraint(SpringLayout.SOUTH, this.playPauseButton, -25, SpringLayout.NORTH, this.exportButton);
            spring.putConstraint(SpringLayout.SOUTH, this.nextButton, -25, SpringLayout.NORTH, this.exportButton);

            spring.putConstraint(SpringLayout.WEST, this.previousButton, 25, SpringLayout.WEST, this.content);
            spring.putConstraint(SpringLayout.WEST, this.playPauseButton, 25, SpringLayout.EAST, this.previousButton);
            spring.putConstraint(SpringLayout.WEST, this.nextButton, 25, SpringLayout.EAST, this.playPauseButton);
        }

        protected void createButton(AbstractButton button, String name, String toolTip) {
            button.setIcon(getIcon(name));
            button.setToolTipText(toolTip);
            button.setFocusPainted(false);
        }

        /**
         * Icons load from VisualizerConstants.IMAGE_PATH plus the given name plus ".png", so e.g.
         * "play" loads play.png from that directory.
         */
        protected ImageIcon getIcon(String name) {
            String key = "";
            String path = VisualizerConstants.IMAGE_PATH + name + ".png";
            return new ImageIcon(path);
        }

    }


    /**
     * Page 1: choosing the source nodes that seed the simulation, using the node selector
     * component.
     */
    public class NodeSelectPanel extends SubSimulationPanel {
        protected KeySetNodeController keySetController;
        protected NodeSelectorTabbedComponent nodeSelector;
        protected JScrollPane pane;
        /**
         * Starts as the dialog's matrix and is replaced by frankenMatrix through setMetaMatrix
         * each time the page is shown.
         */
        protected MetaMatrix mm = matrix;

        protected JLabel instructionsLabel = new JLabel("<html>Select the nodes that will act as the sources " +
                "for your simulation.</html>");


        public NodeSelectPanel() {
            super();
            init();
        }

        /**
         * Read by okayToMoveOn and by every simulation initialization, so changing the selection
         * affects the next restart.
         */
        public List<OrgNode> getSources() {
            return this.keySetController.getSelectedItems();
        }

        @Override
        public boolean okayToMoveOn() {
            List<OrgNode> sources = getSources();
            // An empty selection shows an error dialog and keeps the wizard on this page.
            if (sources.size() <= 0) {
                JOptionPane.showMessageDialog(MicroSimulationDialog.this, "No Nodes are Selected.  " +
                        "Please select the Source Node(s).", "No Nodes Selected",
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }

            return true;
        }

        /**
         * Swaps the selector's nodesets for those of the given matrix and re-initializes the
         * selector.
         */
        public void setMetaMatrix(MetaMatrix mm) {
            this.mm = mm;
            this.nodeSelector.setNodesets(this.mm.getNodesets());
            this.nodeSelector.initialize();
        }

        protected void init() {
            // The initial selector content comes from a submatrix of the first nodeset's nodes and
            // the first graph's links, so this relies on the matrix having a nodeset and a graph
            // at index 0; resetActivePanel replaces it before the page is shown.
            MetaMatrix subMatrix = MetaMatrix.getSubMatrix(matrix, matrix.getNodeset(0).getNodeList(), matrix.getGraph(0).getLinks());
            this.nodeSelector = NodeSelectorDialogComponent.createBasicNodeSelectorComponent(oraController, MicroSimulationDialog.this, subMatrix.getNodesets());
            this.keySetController = new KeySetNodeController(nodeSelector.getKeySetModel());
            ((NodeSelectorDialogComponent) nodeSelector).removeSouthPanel();


        }

        @Override
        public void addComponents() {
            this.content.add(this.instructionsLabel);
            this.content.add(this.nodeSelector);
        }

        @Override
        public void layoutComponents() {
            spring.putConstraint(SpringLayout.WEST, this.instructionsLabel, 5, SpringLayout.WEST, this.content);
            spring.putConstraint(SpringLayout.EAST, this.instructionsLabel, -5, SpringLayout.EAST, this.content);
            spring.putConstraint(SpringLayout.NORTH, this.instructionsLabel, 5, SpringLayout.NORTH, this.content);

            spring.putConstraint(SpringLayout.WEST, this.nodeSelector, 5, SpringLayout.WEST, this.content);
            spring.putConstraint(SpringLayout.EAST, this.nodeSelector, -5, SpringLayout.EAST, this.content);
            spring.putConstraint(SpringLayout.NORTH, this.nodeSelector, 5, SpringLayout.SOUTH, this.instructionsLabel);
            // The selector stretches to 50 pixels above the bottom, leaving room for the
            // navigation buttons.
            spring.putConstraint(SpringLayout.SOUTH, this.nodeSelector, -50, SpringLayout.SOUTH, this.content);

        }
    }

    /**
     * Page 0: picking a nodeset, then checking the square networks over it that will be combined
     * into frankenMatrix.
     */
    public class IntroPanel extends SubSimulationPanel {
        protected JComboBox nodeClassSelect;
        /**
         * The placeholder is the first combo box item; because it is not a Nodeset, the listener
         * ignores it.
         */
        protected String select = "<Select a Nodeset>";
        protected Box scrollBox;
        /**
         * Maps each displayed checkbox to its graph; entries are cleared whenever another nodeset
         * is chosen.
         */
        protected Map<JCheckBox, Graph> checkboxToGraph;
        protected JScrollPane scrollPane;
        protected JLabel instructionsLabel = new JLabel("<html>The Micro Simulations dialog allows you to run " +
                "some fairly basic simulations on the visualization.  Link weights are important, as once they're " +
                "normalized, they correspond to the probability of a transmission " +
                "(note:negative weight links are ignored).<br><br>First, select a nodeset.  Then select the square " +
                "networks that use that class that you want to use in your simulation</html>");

        public IntroPanel() {
            super();
            this.checkboxToGraph = new HashMap<JCheckBox, Graph>();
            setup();
        }

        protected void setup() {
            this.scrollBox = Box.createVerticalBox();
            this.scrollPane = new JScrollPane(this.scrollBox);
            this.scrollPane.setBorder(new EmptyBorder(5, 5, 5, 5));
            this.nodeClassSelect = new JComboBox();
            // The placeholder is added first so no nodeset appears selected until the user picks
            // one.
            this.nodeClassSelect.addItem(this.select);
            for (Nodeset nodeset : matrix.getNodesets())
                this.nodeClassSelect.addItem(nodeset);
            this.nodeClassSelect.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    Object selected = ((JComboBox) e.getSource()).getSelectedItem();
                    // Only Nodeset items rebuild the list, so reselecting the placeholder leaves
                    // the previous checkboxes in place.
                    if (selected instanceof Nodeset)
                        setNodeClass((Nodeset) selected);
                }
            });
        }

        @Override
        public void addComponents() {
            this.content.add(this.instructionsLabel);
            this.content.add(this.nodeClassSelect);
            this.content.add(this.scrollPane);
        }

        @Override
        public void layoutComponents() {

            spring.putConstraint(SpringLayout.WEST, this.instructionsLabel, 5, SpringLayout.WEST, this.content);
            spring.putConstraint(SpringLayout.EAST, this.instructionsLabel, -5, SpringLayout.EAST, this.content);
            spring.putConstraint(SpringLayout.NORTH, this.instructionsLabel, 5, SpringLayout.NORTH, this.content);

            spring.putConstraint(SpringLayout.WEST, this.nodeClassSelect, 5, SpringLayout.WEST, this.content);
            spring.putConstraint(SpringLayout.NORTH, this.nodeClassSelect, 5, SpringLayout.SOUTH, this.instructionsLabel);

            spring.putConstraint(SpringLayout.WEST, this.scrollPane, 10, SpringLayout.WEST, this.content);
            spring.putConstraint(SpringLayout.NORTH, this.scrollPane, 5, SpringLayout.SOUTH, this.nodeClassSelect);

            validate();
            repaint();
        }

        protected void setNodeClass(Nodeset nodeset) {
            // Changing the nodeset discards every earlier checkbox and its check state before
            // listing the new graphs.
            this.scrollBox.removeAll();
            this.checkboxToGraph.clear();

            // Requesting graphs with the chosen nodeset on both sides yields only square networks
            // over it; if there are none, the box stays empty and Next is blocked.
            List<Graph> graphs = matrix.getGraphs(nodeset, nodeset);
            JCheckBox current;
            for (Graph graph : graphs) {
                // Each checkbox is labelled with the graph id.
                current = new JCheckBox(graph.getId());
                this.scrollBox.add(current);
                this.scrollBox.add(Box.createHorizontalStrut(3));
                this.checkboxToGraph.put(current, graph);
            }

            // Reinstalling the box as the viewport's view makes the scroll pane show the rebuilt
            // list.
            this.scrollPane.getViewport().setView(this.scrollBox);


            validate();
            repaint();
        }

        public List<Graph> getSelectedGraphs() {
            List<Graph> selected = new ArrayList<Graph>();
            // The graphs come back in HashMap iteration order, not in the on-screen checkbox
            // order.
            for (Map.Entry<JCheckBox, Graph> checkToGraph : this.checkboxToGraph.entrySet())
                if (checkToGraph.getKey().isSelected())
                    selected.add(checkToGraph.getValue());
            return selected;
        }

        @Override
        public boolean okayToMoveOn() {
            // At least one graph must be checked before Next may build frankenMatrix.
            if (getSelectedGraphs().size() <= 0) {
                JOptionPane.showMessageDialog(MicroSimulationDialog.this, "No Graphs are Selected.  " +
                        "Please select Graphs to run the simulation on.", "No Graphs Selected",
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }

            return true;
        }
    }

    /**
     * Playback driver run on its own thread: while running it sleeps one second, then posts
     * stepForward to the Swing event thread, so after play's immediate first step one more step
     * follows about every second.
     */
    protected class SimulationTimer implements Runnable {
        protected boolean running = false;
        protected Thread me;

        public void run() {

            while (running) {
                try {
                    // If stop interrupts this sleep, the exception is caught and ignored, and the
                    // loop then sees running is false and exits.
                    Thread.sleep(1000);
                    // Posting through invokeLater keeps simulation steps and their UI updates on
                    // the Swing event thread rather than on the timer thread.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            //stepForward guaranteed to be called on Swing thread.
                            stepForward();
                        }
                    });
                } catch (Exception e) {
                }
            }
        }

        public void start() {
            // A new thread is created on every start because a thread cannot be restarted once its
            // loop has ended.
            this.me = new Thread(this, "Simulation Timer Thread");
            this.running = true;
            this.me.start();
        }

        /**
         * Clearing running ends the loop; interrupting wakes a sleeping thread so it stops without
         * waiting out the second. Before the first start there is no thread to interrupt.
         */
        public void stop() {
            this.running = false;
            if (this.me != null)
                this.me.interrupt();
        }


    }
}
