/*
 * Builds and runs the Swing window that shows the results of a near-term analysis simulation. It
 * holds a JFreeChart line chart of one performance measure over time, controls for smoothing and
 * bar charts, a case-selection table, a per-case information tab set, and a menu for exporting
 * reports, charts, CSV sheets, launch scripts and network files. showInterface stores the cases
 * and the network data, then schedules createAndShowGUI on the event thread, which builds its
 * parts in an order where later steps read state that earlier steps set. The public fields such as
 * currentMeasure, selection, displayMode and the display flags are the shared chart state: each
 * listener changes one of them and calls drawChart, which rebuilds the whole chart from that
 * state. Several "Save" actions load each selected case's output files into the dataset model of
 * the main OraConstruct process rather than writing files.
 */
package edu.cmu.casos.neartermanalysis.gui;

import edu.cmu.casos.dataimport.parsers.AbstractImporter;
import edu.cmu.casos.dataimport.parsers.GraphImporterDynetml;
import edu.cmu.casos.gui.CasosFileChooser;
import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.neartermanalysis.core.OraConstructBasic;
import edu.cmu.casos.neartermanalysis.core.SimulationCase;
import edu.cmu.casos.neartermanalysis.core.SimulationSetting;
import edu.cmu.casos.neartermanalysis.core.datastructure.strategy.IntelligenceReport;
import edu.cmu.casos.neartermanalysis.core.datastructure.strategy.ReadDynetML;
import edu.cmu.casos.neartermanalysis.core.reportgenerator.SimulationCSVReport;
import edu.cmu.casos.neartermanalysis.core.reportgenerator.SimulationHtmlReport;
import edu.cmu.casos.neartermanalysis.core.reportgenerator.SimulationImageReport;
import edu.cmu.casos.neartermanalysis.core.reportgenerator.SimulationTextReport;
import edu.cmu.casos.neartermanalysis.main.OraConstruct;
import edu.cmu.casos.ora.gui.controller.BrowserLauncher;
import edu.cmu.casos.util.PreferencesModel;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableColumn;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;

public class ResultLineDialog {
    private CasosFrame mainFrame;
    /**
     * Base size in pixels from which component sizes are derived. The chart panel gets WIDTH by
     * 60% of HEIGHT (800 by 360), the lower tabbed pane gets 30% of HEIGHT (180), and the
     * selection table viewport gets 20% (120).
     */
    public int WIDTH = 800;
    public int HEIGHT = 600;
    public JComboBox comboPerformance;
    public JComboBox simulList;
    public JTabbedPane nodeSetPanel;
    public JTextField barChartTiming;
    public JComboBox barChartLastN;
    public JComboBox lineChartWindow;
    public ChartPanel chartPanel;
    public OraConstructBasic mainProcess;
    public SimulationCase[] cases;
    /**
     * The position of a name in this array is the measure code passed as currentMeasure to
     * SimulationImageReport.createLineChart, and the CSV and PNG exports use codes 0, 1 and 2 for
     * the first three names. The performance combo box may leave out BeliefLevel, so combo indices
     * are not measure codes, and the combo listener maps by name instead.
     */
    public final static String[] measureSet = { "KnowledgeDiffusion", "BinaryTaskAccuracy", "EnergyTask",
            "BeliefLevel", "TaskCompletionRate", "Gantt Chart" };
    /**
     * Index into measureSet of the measure that is drawn now. saveLineChartImage changes it for
     * the length of one export and then puts it back.
     */
    public int currentMeasure = 0;
    /**
     * One flag per case, in the order of cases. getDescPanel creates it with every entry true and
     * hands the same array to DescModel. Chart building and the export loops read it to decide
     * which cases take part, except in terminalMode.
     */
    public boolean[] selection;
    public DescModel tableModel;
    public ReadDynetML metaMat;
    /**
     * When true, showInterface builds no window, and every export loop treats all cases as
     * selected regardless of the selection array.
     */
    public boolean terminalMode;
    public String backGroundColor = "White";
    /**
     * 0 draws each case as a deviation from the baseline and 1 draws actual values.
     * createAndShowGUI forces 1 when there is only one case, and the Display menu radio items
     * switch between the two.
     */
    public int displayMode = 0;

    /**
     * These four display flags start true to match the initial checked state of their Display menu
     * check boxes. The handlers flip the flag instead of reading the check box, so flag and box
     * agree only because both start out true.
     */
    public boolean gridLine = true;
    public boolean legend = true;
    public boolean showSD = true;
    public boolean annotationEnable = true;
    protected PreferencesModel preferencesModel;
    /**
     * -1 stands for "Overall". Any other value is an index into the node list built for the
     * current measure, equal to the secondary combo index minus one, because "Overall" always
     * occupies index 0.
     */
    public int currentSecondaryMeasure;
    public JComboBox settingSecondary;
    /**
     * Container that holds settingSecondary, so the combo box can be swapped for a freshly filled
     * one when the primary measure changes.
     */
    public Box settingSecondaryPanel;
    /**
     * Only option 12 of this object is read here, to decide whether showInterface also writes and
     * opens an HTML report. The menu's optional items read cases[0].setting instead.
     */
    public SimulationSetting settings;

    /**
     * Only stores the two models. Nothing visible is created until showInterface is called.
     */
    public ResultLineDialog(PreferencesModel preferencesModel, SimulationSetting settings) {
        this.preferencesModel = preferencesModel;
        this.settings = settings;
    }

    /**
     * Stores the process, network data and cases in the shared fields before anything else runs,
     * because the code scheduled on the event thread reads them through those fields.
     */
    public void showInterface(OraConstructBasic process, ReadDynetML mat, SimulationCase[] experiments,
            boolean termMode, String[] titles) {
        terminalMode = termMode;
        metaMat = mat;
        mainProcess = process;
        cases = experiments;
        // In terminal mode only a message is printed and no window or report is made.
        if (terminalMode == true) {
            System.out.println("Not reachable");
        } else {
            // The window is built through invokeLater so Swing components are created on the event
            // dispatch thread. The optional HTML report is produced in the same task after the
            // window is shown.
            javax.swing.SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    createAndShowGUI();
                    if (settings.outputOption.get(12)) {
                        // The report goes into an output_tmpDynet folder under the system
                        // temporary directory. For example, with java.io.tmpdir of /tmp, a "/"
                        // separator and mat.name of net1, the path is
                        // /tmp/output_tmpDynet/near-term-analysis-net1.html.
                        String fileName = System.getProperty("java.io.tmpdir")
                                + System.getProperty("file.separator") + "output_tmpDynet"
                                + System.getProperty("file.separator") + "near-term-analysis-" + mat.name + ".html";
                        int width = 1024;
                        int height = 500;

                        File f = new File(fileName);
                        // The report uses fixed 1024 by 500 images and passes 1 and 1 for the
                        // smoothing window and last-N arguments, independent of the combo boxes.
                        // The menu's HTML export passes the current selections instead.
                        new SimulationHtmlReport(f, width, height, cases, metaMat, mainProcess, 1, 1);

                        try {
                            // If the browser cannot be launched, the IOException is only printed
                            // and the report file stays on disk.
                            BrowserLauncher.openURL(fileName);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }

                }
            });
        }
    }

    /**
     * Wires the "Draw bar chart" button to open a ResultBarDialog built from the current chart
     * settings.
     */
    private void drawBarChartButtonSetup(JButton button) {
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent aevent) {
                // A fresh array is filled from selection so that the bar dialog keeps the case
                // choice as it was at the moment of the click, even if the table changes later.
                boolean[] bselection = new boolean[cases.length];

                // The time point is parsed from free text and not range-checked here. A
                // non-numeric entry makes the Integer constructor throw NumberFormatException out
                // of the listener, so no dialog opens.
                int timing = new Integer(barChartTiming.getText()).intValue();
                for (int i = 0; i < cases.length; i++) {
                    bselection[i] = selection[i];
                }
                new ResultBarDialog(mainProcess, cases, bselection, timing, currentMeasure,
                        new Integer((String) barChartLastN.getSelectedItem()).intValue(),
                        new Integer((String) lineChartWindow.getSelectedItem()).intValue(), false, null,
                        preferencesModel);
            }
        });
    }

    /**
     * Every selection in the simulation-instance combo box rebuilds the information tabs for the
     * chosen case.
     */
    private void informationComboSetup(JComboBox comboboxList) {
        comboboxList.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                drawInformationTable();
            }
        });
    }

    /**
     * Rebuilds the information tabs for the case chosen in simulList, replacing all tabs that were
     * there before.
     */
    private void drawInformationTable() {
        nodeSetPanel.removeAll();
        JTable[] table = new JTable[IntelligenceReport.nodeSetName.length];
        for (int i = 0; i < IntelligenceReport.nodeSetName.length; i++) {
            // A tab is made only for node-set indices that exist in intelNodes and have an input
            // CSV file, so some node sets can be skipped. The tab title still comes from
            // nodeSetName at the same index.
            if (i < metaMat.intel.intelNodes.size() && metaMat.intel.intelNodes.get(i).inputCSVFile != null) {
                JPanel listPanel = new JPanel();
                listPanel.setLayout(new java.awt.GridLayout(1, 0));
                // The combo index is used directly as an index into cases. This works because
                // getSimulationInformationPanel fills the combo in the same order as cases.
                SimulationInfoModel smodel = new SimulationInfoModel(metaMat, cases[simulList.getSelectedIndex()], i);
                table[i] = new JTable(smodel);

                table[i].setPreferredScrollableViewportSize(new java.awt.Dimension(400, 400));
                JScrollPane scrollPane = new JScrollPane(table[i]);
                table[i].setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
                listPanel.add(scrollPane);
                nodeSetPanel.addTab(IntelligenceReport.nodeSetName[i], listPanel);
            }
        }
        // The whole frame is repainted so that removed tabs disappear and the new ones are drawn.
        mainFrame.repaint();
    }

    /**
     * Builds the "Simulation information" tab: a case chooser above a tabbed pane with one table
     * per node set that has input data, first filled for cases[0].
     */
    private Box getSimulationInformationPanel() {
        Box panel = new Box(BoxLayout.PAGE_AXIS);
        Box entry = new Box(BoxLayout.LINE_AXIS);
        entry.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
        entry.add(new JLabel("Simulation instance : "));
        entry.add(Box.createRigidArea(new Dimension(10, 0)));
        simulList = new JComboBox();
        for (int i = 0; i < cases.length; i++)
            simulList.addItem(cases[i].caseDetail);
        // The listener is attached only after the combo box is filled. Adding the first item to an
        // empty JComboBox selects it and fires an action event, and at this point nodeSetPanel and
        // mainFrame, which the handler uses, do not exist yet.
        informationComboSetup(simulList);
        entry.add(simulList);
        panel.add(entry);

        nodeSetPanel = new JTabbedPane();

        JTable[] table = new JTable[IntelligenceReport.nodeSetName.length];
        for (int i = 0; i < IntelligenceReport.nodeSetName.length; i++) {
            if (i < metaMat.intel.intelNodes.size() && metaMat.intel.intelNodes.get(i).inputCSVFile != null) {
                JPanel listPanel = new JPanel();
                listPanel.setLayout(new java.awt.GridLayout(1, 0));
                // The initial tables show cases[0], which matches the combo box's default
                // selection of its first item.
                SimulationInfoModel smodel = new SimulationInfoModel(metaMat, cases[0], i);
                table[i] = new JTable(smodel);
                table[i].setPreferredScrollableViewportSize(new java.awt.Dimension(400, 400));
                JScrollPane scrollPane = new JScrollPane(table[i]);
                table[i].setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
                listPanel.add(scrollPane);
                nodeSetPanel.addTab(IntelligenceReport.nodeSetName[i], listPanel);
            }
        }
        panel.add(nodeSetPanel);

        return panel;
    }

    /**
     * Builds the whole result window. The order of steps matters: the selection array, the combo
     * boxes and their initial selections must exist before the first chart is built, and
     * displayMode must be final before makeMenuBar chooses the initially selected radio item.
     */
    private void createAndShowGUI() {
        // With only one case there is no second run to compare against the baseline, so actual
        // values are drawn. The message box at the end of this method tells the user why.
        if (cases.length == 1)
            displayMode = 1;
        preferencesModel.loaded();
        mainFrame = new CasosFrame(preferencesModel);
        mainFrame.setTitle("Near term analysis result");
        mainFrame.setName("Near term analysis result");

        SwingUtilities.updateComponentTreeUI(mainFrame);
        // The system look and feel is requested. If that fails, JFrame default decorations are
        // turned on instead and the default look and feel stays in place.
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            JFrame.setDefaultLookAndFeelDecorated(true);
        }

        // create tabbedpanel
        JTabbedPane tabbedPane = new JTabbedPane();

        // getDescPanel must run before the chart is first built further down, because it creates
        // the selection array that createLineChart reads.
        JPanel descPanel = getDescPanel();
        tabbedPane.add("Simulation selection", descPanel);

        Box infoPanel = getSimulationInformationPanel();
        tabbedPane.add("Simulation information", infoPanel);

        // contruct Bar panel
        Box barPanel = new Box(BoxLayout.PAGE_AXIS);
        Box rulePanel0 = new Box(BoxLayout.LINE_AXIS);
        rulePanel0.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));

        rulePanel0.add(new JLabel("Barchart drawing time point : "));
        rulePanel0.add(Box.createRigidArea(new java.awt.Dimension(10, 0)));
        // Defaults to the last time point of the first case. For example, a result length of 11
        // gives "10".
        barChartTiming = new JTextField((cases[0].result.length - 1 + ""));
        barChartTiming.setMaximumSize(new Dimension(200, barChartTiming.getPreferredSize().height));
        rulePanel0.add(barChartTiming);
        rulePanel0.add(Box.createRigidArea(new java.awt.Dimension(10, 0)));

        rulePanel0.add(new JLabel("Line smoothing factor (moving average window size) : "));
        rulePanel0.add(Box.createRigidArea(new java.awt.Dimension(10, 0)));
        lineChartWindow = new JComboBox();
        // Offers window sizes from 1 up to one less than the first case's result length. For
        // example, a length of 11 gives the choices "1" to "10". The same range is used for
        // barChartLastN below.
        for (int i = 1; i < cases[0].result.length; i++)
            lineChartWindow.addItem(i + "");
        // The initial selection is made before settingComboSetup attaches the redraw listener. A
        // redraw now would reach drawChart while chartPanel is still null.
        lineChartWindow.setSelectedIndex(0);
        settingComboSetup(lineChartWindow);
        lineChartWindow.setMaximumSize(new Dimension(200, lineChartWindow.getPreferredSize().height));
        rulePanel0.add(lineChartWindow);

        rulePanel0.add(Box.createRigidArea(new java.awt.Dimension(10, 0)));

        rulePanel0.add(new JLabel("Bar chart last N time-points : "));
        rulePanel0.add(Box.createRigidArea(new java.awt.Dimension(10, 0)));
        barChartLastN = new JComboBox();
        for (int i = 1; i < cases[0].result.length; i++)
            barChartLastN.addItem(i + "");
        barChartLastN.setSelectedIndex(0);
        settingComboSetup(barChartLastN);
        barChartLastN.setMaximumSize(new Dimension(200, barChartLastN.getPreferredSize().height));
        rulePanel0.add(barChartLastN);

        rulePanel0.add(Box.createHorizontalGlue());
        // bar button setup
        JButton btnBar = new JButton("Draw bar chart");
        this.drawBarChartButtonSetup(btnBar);
        rulePanel0.add(btnBar);
        barPanel.add(rulePanel0);

        // bottom row with the cancel button
        Box cancelPanel = new Box(BoxLayout.PAGE_AXIS);
        Box rulePanel2 = new Box(BoxLayout.LINE_AXIS);
        rulePanel2.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
        rulePanel2.add(Box.createHorizontalGlue());

        // cancel button setup
        JButton btnCancel = new JButton("Cancel");
        this.cancelButtonSetup(btnCancel);
        rulePanel2.add(btnCancel);
        cancelPanel.add(rulePanel2);

        // Contruct line panel
        Box node120 = new Box(BoxLayout.PAGE_AXIS);
        Box rulePanel1 = new Box(BoxLayout.LINE_AXIS);
        rulePanel1.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
        rulePanel1.add(new JLabel("Performance measure : "));
        rulePanel1.add(Box.createRigidArea(new java.awt.Dimension(10, 0)));
        comboPerformance = new JComboBox();
        // BeliefLevel is offered only when the network has beliefs. Without them the combo holds
        // five names instead of six, and its indices shift after EnergyTask.
        if (metaMat.isThereBelief()) {
            for (int i = 0; i < measureSet.length; i++)
                comboPerformance.addItem(measureSet[i]);
        } else {
            for (int i = 0; i < measureSet.length; i++)
                if (measureSet[i].indexOf("Belief") == -1)
                    comboPerformance.addItem(measureSet[i]);
        }

        // Measure code 0 is KnowledgeDiffusion, the first entry of both the full and the filtered
        // list, so combo index 0 and measure code 0 agree. The listener is attached only after
        // this selection, for the same null-chartPanel reason as above.
        currentMeasure = 0;
        comboPerformance.setSelectedIndex(currentMeasure);
        this.peformanceComboSetup(comboPerformance);
        rulePanel1.add(comboPerformance);
        rulePanel1.add(Box.createRigidArea(new java.awt.Dimension(30, 0)));

        rulePanel1.add(new JLabel("Measure on : "));
        rulePanel1.add(Box.createRigidArea(new java.awt.Dimension(10, 0)));
        settingSecondary = new JComboBox();

        // set the secondary ties
        final String[] ties = { "knowledge", "resource" };
        // For KnowledgeDiffusion the secondary choices are the nodes of the knowledge and resource
        // node sets, listed after "Overall". Combo entry k therefore refers to node k-1.
        OrgNode[] nodeMeasures = metaMat.getNodesFromNodeset(ties);
        settingSecondary.addItem("Overall");
        for (int i = 0; i < nodeMeasures.length; i++) {
            if (nodeMeasures[i].getTitle() == null) {
                settingSecondary.addItem(nodeMeasures[i].getTitle());
            } else {
                settingSecondary.addItem(nodeMeasures[i].getTitle());
            }
        }

        // Starts at "Overall". The listener is attached after the items are added, so filling this
        // first combo box triggers no redraw.
        currentSecondaryMeasure = -1;
        this.peformanceComboSetup(settingSecondary);
        settingSecondaryPanel = new Box(BoxLayout.PAGE_AXIS);
        settingSecondaryPanel.add(settingSecondary);
        rulePanel1.add(settingSecondaryPanel);

        rulePanel1.add(Box.createHorizontalGlue());

        // all select and deselect button setup
        JButton allSelectButton = new JButton("All select");
        this.allSelectButtonSetup(allSelectButton);
        rulePanel1.add(allSelectButton);
        rulePanel1.add(Box.createRigidArea(new java.awt.Dimension(10, 0)));

        JButton allDeselectButton = new JButton("All deselect");
        this.allDeselectButtonSetup(allDeselectButton);
        rulePanel1.add(allDeselectButton);

        node120.add(rulePanel1);

        // First chart built from the initial state: all cases selected, measure 0, the smallest
        // smoothing window, and the "Overall" secondary measure.
        JFreeChart chart = SimulationImageReport.createLineChart(cases, terminalMode, selection, currentMeasure,
                new Integer((String) lineChartWindow.getSelectedItem()).intValue(), showSD,
                this.measureSet[currentMeasure], legend, backGroundColor, gridLine, displayMode, annotationEnable,
                currentSecondaryMeasure);
        chartPanel = new ChartPanel(chart);
        chartPanel.setPreferredSize(new Dimension(WIDTH, (int) (HEIGHT * 0.6)));

        // decide the layout for the main user interface
        JPanel realMainPanel = new JPanel();
        realMainPanel.setLayout(new BoxLayout(realMainPanel, BoxLayout.PAGE_AXIS));
        realMainPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // A maximum width of 99999 leaves the width effectively unbounded, while fixing the
        // maximum height to the preferred height stops BoxLayout from stretching the control row
        // vertically.
        node120.setMaximumSize(new Dimension(99999, (int) node120.getPreferredSize().getHeight()));
        tabbedPane.setMaximumSize(new Dimension(99999, (int) (HEIGHT * 0.3)));
        tabbedPane.setPreferredSize(new Dimension(99999, (int) (HEIGHT * 0.3)));
        // generate the main interface
        realMainPanel.add(chartPanel);
        realMainPanel.add(barPanel);
        realMainPanel.add(node120);
        realMainPanel.add(tabbedPane);
        realMainPanel.add(cancelPanel);

        // makeMenuBar reads displayMode and cases[0].setting, so it is called after both are
        // settled.
        mainFrame.setJMenuBar(makeMenuBar());
        mainFrame.getContentPane().add(realMainPanel);
        mainFrame.setSize(1024, 768);
        mainFrame.restorePreferredLocation();
        mainFrame.setVisible(true);

        // Only shown when the single-case branch above set displayMode to 1, after the frame is
        // visible so that the message has a parent window.
        if (cases.length == 1) {
            JOptionPane.showMessageDialog(mainFrame,
                    "We displayed the actual value instead of deviation from the baseline because you only generated the baseline result. ",
                    "Display information", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Builds the File and Display menus. Most File handlers decide what to do from the exact item
     * text, so a label here and the matching string in its handler must change together.
     */
    public JMenuBar makeMenuBar() {
        JMenu menu;
        JMenuItem menuItem;
        JMenuBar menuBar = new JMenuBar();

        menu = new JMenu("File");
        menuBar.add(menu);

        menuItem = new JMenuItem("Save the Construct launch sciripts");
        menuEventSaveSelectedLaunchScript(menuItem);
        menu.add(menuItem);

        menuItem = new JMenuItem("Show text report on the ORA main window");
        menuEventShowTextReport(menuItem);
        menu.add(menuItem);

        menuItem = new JMenuItem("Save the completely evolved MetaMatrixes");
        menuEventSaveSelectedMetaMat(menuItem);
        menu.add(menuItem);

        menu.addSeparator();

        // The matrix export items appear only when the first case's output options 4, 6, 7 and 8
        // were on. Option 4 is the probability of interaction export; 6, 7 and 8 are the
        // agent-to-agent, agent-to-knowledge and agent-to-task exports.
        if (cases[0].setting.outputOption.get(4)) {
            menuItem = new JMenuItem("Save the Probability of Intercation matrixes during evolution");
            menuEventSaveSelectedProbInteraction(menuItem);
            menu.add(menuItem);
        }

        if (cases[0].setting.outputOption.get(6)) {
            menuItem = new JMenuItem("Save the Agent-to-Agent communication matrixes during evolution");
            // The component name, not the label, tells menuEventSaveAAAKAT which matrix kind to
            // load ("SaveAA", "SaveAK" or "SaveAT").
            menuItem.setName("SaveAA");
            menuEventSaveAAAKAT(menuItem);
            menu.add(menuItem);
        }

        if (cases[0].setting.outputOption.get(7)) {
            menuItem = new JMenuItem("Save the Agent-to-Knowledge matrixes during evolution");
            menuItem.setName("SaveAK");
            menuEventSaveAAAKAT(menuItem);
            menu.add(menuItem);
        }

        if (cases[0].setting.outputOption.get(8)) {
            menuItem = new JMenuItem("Save the Agent-to-Task matrixes during evolution");
            menuItem.setName("SaveAT");
            menuEventSaveAAAKAT(menuItem);
            menu.add(menuItem);
        }

        menu.addSeparator();

        // All the report, chart image and CSV items share menuEventSaveSomething, which chooses
        // the file type and the output from the item text.
        menuItem = new JMenuItem("Save the html report");
        menuEventSaveSomething(menuItem);
        menu.add(menuItem);

        menuItem = new JMenuItem("Save the text report");
        menuEventSaveSomething(menuItem);
        menu.add(menuItem);

        menu.addSeparator();

        menuItem = new JMenuItem("Save the Knowledge Diffusion line chart");
        menuEventSaveSomething(menuItem);
        menu.add(menuItem);

        menuItem = new JMenuItem("Save the Task Accuracy line chart");
        menuEventSaveSomething(menuItem);
        menu.add(menuItem);

        menuItem = new JMenuItem("Save the Energy Task line chart");
        menuEventSaveSomething(menuItem);
        menu.add(menuItem);

        menu.addSeparator();

        menuItem = new JMenuItem("Save the Knowledge Diffusion result CSV file");
        menuEventSaveSomething(menuItem);
        menu.add(menuItem);

        menuItem = new JMenuItem("Save the Task Accuracy result CSV file");
        menuEventSaveSomething(menuItem);
        menu.add(menuItem);

        menuItem = new JMenuItem("Save the Energy Task result CSV file");
        menuEventSaveSomething(menuItem);
        menu.add(menuItem);

        menu.addSeparator();

        menuItem = new JMenuItem("Close");
        menuEventClose(menuItem);
        menu.add(menuItem);

        // display menu
        menu = new JMenu("Display");
        menuBar.add(menu);

        menuItem = new JMenuItem("Copy the chart in the clipboard");
        menu.add(menuItem);
        clipboardCopy(menuItem);

        // These check boxes start checked to match the initial true values of showSD, gridLine,
        // legend and annotationEnable.
        JCheckBoxMenuItem SDMenuItem = new JCheckBoxMenuItem("Stadard Deviation ranges", true);
        menu.add(SDMenuItem);
        changeSDSetting(SDMenuItem);

        JCheckBoxMenuItem GridMenuItem = new JCheckBoxMenuItem("Grid lines in the chart", true);
        menu.add(GridMenuItem);
        changeGridLineSetting(GridMenuItem);

        JCheckBoxMenuItem LegendMenuItem = new JCheckBoxMenuItem("Legends in the chart", true);
        menu.add(LegendMenuItem);
        changeLegendSetting(LegendMenuItem);

        JCheckBoxMenuItem AnnotationMenuItem = new JCheckBoxMenuItem("Event annotations in the chart", true);
        menu.add(AnnotationMenuItem);
        changeAnnotationSetting(AnnotationMenuItem);

        menu.addSeparator();

        // The two display-mode items share a button group, so exactly one stays selected. The
        // initial choice mirrors displayMode, which is 1 for a single case and 0 otherwise.
        ButtonGroup group = new ButtonGroup();
        JRadioButtonMenuItem rbMenuItem = new JRadioButtonMenuItem("Deviation from the baseline", false);
        if (displayMode == 0)
            rbMenuItem.setSelected(true);
        menu.add(rbMenuItem);
        group.add(rbMenuItem);
        changeDisplayMode(rbMenuItem);

        rbMenuItem = new JRadioButtonMenuItem("Show actual value", false);
        if (displayMode == 1)
            rbMenuItem.setSelected(true);
        menu.add(rbMenuItem);
        group.add(rbMenuItem);
        changeDisplayMode(rbMenuItem);

        menu.addSeparator();

        // The text of each radio item ("White" or "Gray") becomes backGroundColor as it stands, so
        // the label must be a value that createLineChart understands.
        JMenu submenu = new JMenu("Background color", false);

        ButtonGroup bgroup = new ButtonGroup();
        rbMenuItem = new JRadioButtonMenuItem("White", true);
        submenu.add(rbMenuItem);
        bgroup.add(rbMenuItem);
        changeBackgroundColor(rbMenuItem);

        rbMenuItem = new JRadioButtonMenuItem("Gray", false);
        submenu.add(rbMenuItem);
        bgroup.add(rbMenuItem);
        changeBackgroundColor(rbMenuItem);

        menu.add(submenu);

        return menuBar;
    }

    /**
     * The item's label decides the mode: "Show actual value" sets 1 and any other label sets 0.
     * The chart is then rebuilt.
     */
    private void changeDisplayMode(final JMenuItem mnuItem) {
        mnuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent aevent) {
                if (mnuItem.getText().equals("Show actual value"))
                    displayMode = 1;
                else
                    displayMode = 0;
                drawChart();
            }
        });
    }

    /**
     * Flips the standard deviation bands on or off and redraws the chart.
     */
    private void changeSDSetting(final JMenuItem mnuItem) {
        mnuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent aevent) {
                showSD = !showSD;
                drawChart();
            }
        });
    }

    /**
     * Copies a fresh rendering of the current chart to the system clipboard at a size the user
     * enters, rather than copying the on-screen panel.
     */
    private void clipboardCopy(final JMenuItem mnuItem) {
        mnuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent aevent) {
                JFreeChart chart = SimulationImageReport.createLineChart(cases, terminalMode, selection, currentMeasure,
                        new Integer((String) lineChartWindow.getSelectedItem()).intValue(), showSD,
                        measureSet[currentMeasure], legend, backGroundColor, gridLine, displayMode, annotationEnable,
                        currentSecondaryMeasure);
                int width = UserImageSaveRoutine.getWidthFromUser(mainFrame);
                // A width or height of 0 from the size prompts ends the action without touching
                // the clipboard.
                if (width == 0)
                    return;
                int height = UserImageSaveRoutine.getHeightFromUser(mainFrame);
                if (height == 0)
                    return;
                ImageSelection sImage = new ImageSelection(chart.createBufferedImage(width, height));
                // The owner is null, so nothing is told when another program later replaces the
                // clipboard contents.
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(sImage, null);
            }
        });
    }

    /**
     * Flips the legend on or off and redraws the chart.
     */
    private void changeLegendSetting(final JMenuItem mnuItem) {
        mnuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent aevent) {
                legend = !legend;
                drawChart();
            }
        });
    }

    /**
     * Flips the event annotations on or off and redraws the chart.
     */
    private void changeAnnotationSetting(final JMenuItem mnuItem) {
        mnuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent aevent) {
                annotationEnable = !annotationEnable;
                drawChart();
            }
        });
    }

    /**
     * Flips the grid lines on or off and redraws the chart.
     */
    private void changeGridLineSetting(final JMenuItem mnuItem) {
        mnuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent aevent) {
                gridLine = !gridLine;
                drawChart();
            }
        });
    }

    /**
     * Stores the clicked item's label as the background colour and redraws the chart.
     */
    private void changeBackgroundColor(final JMenuItem mnuItem) {
        mnuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent aevent) {
                String actionCommand = ((JMenuItem) aevent.getSource()).getText();
                backGroundColor = actionCommand;
                drawChart();
            }
        });
    }

    /**
     * Loads, for every selected case, the agent-to-agent, agent-to-knowledge or agent-to-task
     * matrix file saved at a user-chosen time step, and adds each one to the dataset model of the
     * main process.
     */
    private void menuEventSaveAAAKAT(final JMenuItem mnuItem) {
        mnuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent aevent) {
                AbstractImporter gid = new GraphImporterDynetml();
                String selectString = "";

                int selectedCase = -1;
                String category = "";

                // The item's component name sets selectedCase to 0, 1 or 2 for the AA, AK or AT
                // file arrays. Any other name leaves -1, so no path is chosen and no case is
                // loaded, although cases are still counted.
                if (mnuItem.getName().equals("SaveAA")) {
                    selectedCase = 0;
                    category = "Agent-to-Agent";
                }
                if (mnuItem.getName().equals("SaveAK")) {
                    selectedCase = 1;
                    category = "Agent-to-Knowledge";
                }
                if (mnuItem.getName().equals("SaveAT")) {
                    selectedCase = 2;
                    category = "Agent-to-Task";
                }

                try {
                    int select0 = JOptionPane.showConfirmDialog(mainFrame,
                            "This function will save the only matrixes of the selected\n"
                                    + "cases. The selected cases are the visualized cases in the chart\n"
                                    + "area, and you can change the selection by changing the value of\n"
                                    + "the checkboxes in the table below the chart. Please clikc 'No'\n"
                                    + "button if you did not finished selecting the isolation cases that\n"
                                    + "you want to save their matrix\n", "Save the probability of interaction matrix",
                            JOptionPane.YES_NO_OPTION);
                    // Only "No" stops the action. Closing the dialog returns CLOSED_OPTION, so the
                    // export goes on.
                    if (select0 == JOptionPane.NO_OPTION)
                        return;

                    int timing = 0;
                    // ask user about the timing.
                    try {
                        // Valid times run from 0 to one less than the first case's result length.
                        // For example, a length of 11 accepts 0 to 10 and rejects 11. Pressing
                        // Cancel returns null, which fails the integer parse and shows the same
                        // error message.
                        String timingString = (String) JOptionPane.showInputDialog(mainFrame,
                                "Input the time to save the " + category + " matrix (Range from 0 to "
                                        + (cases[0].result.length - 1) + ")",
                                "Save timing", JOptionPane.PLAIN_MESSAGE, null, null, Integer.valueOf(0));
                        timing = new Integer(timingString).intValue();
                        if (timing > cases[0].result.length - 1 || timing < 0) {
                            throw new Exception();
                        }
                    } catch (Exception e) {
                        JOptionPane.showMessageDialog(mainFrame, "Error for setting the save timing", "Error",
                                JOptionPane.ERROR_MESSAGE);
                        return;
                    }

                    int selectedNumber = 0;
                    for (int i = 0; i < cases.length; i++) {
                        // In terminal mode every case is processed. Otherwise only cases whose
                        // selection flag is set are processed.
                        if (terminalMode || (!terminalMode && selection[i])) {
                            selectedNumber++;
                            selectString += cases[i].caseDetail + " , " + category + " matrix at time " + i + "\n";
                            // The loaded network is renamed so that entries in the dataset list
                            // can be told apart. For example, a case "Baseline" with the
                            // Agent-to-Agent category at time 5 becomes "Baseline of
                            // Agent-to-Agent matrix at 5".
                            String metaMatName = cases[i].caseDetail + " of " + category + " matrix at " + timing;

                            String filePath = null;
                            if (selectedCase == 0) {
                                filePath = cases[i].result.AAFileName[timing];
                            } else if (selectedCase == 1) {
                                filePath = cases[i].result.AKFileName[timing];
                            } else if (selectedCase == 2) {
                                filePath = cases[i].result.ATFileName[timing];
                            }

                            // A case without a stored file for that time is skipped, but it has
                            // already been counted in selectedNumber.
                            if (filePath != null) {
                                gid.read(filePath);
                                // The one importer object is reused for every case: each read
                                // replaces its previous contents, and getFirstResult takes the
                                // network just read.
                                DynamicMetaNetwork dynamicNet = (DynamicMetaNetwork) gid.getFirstResult();
                                dynamicNet.setId(metaMatName);
                                ((OraConstruct) mainProcess).getOraController().getDatasetModel().add(dynamicNet);
                            }
                        }
                    }
                    JOptionPane.showMessageDialog(mainFrame, "Saved " + selectedNumber + " matrixes", "Saved",
                            JOptionPane.INFORMATION_MESSAGE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * One handler serves the report, chart image and CSV items. It picks a file filter and dialog
     * title from the item text, asks for a target, adds a missing extension, confirms any
     * overwrite, then writes the chosen output.
     */
    private void menuEventSaveSomething(final JMenuItem mnuItem) {
        mnuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent aevent) {
                String actionCommand = ((JMenuItem) aevent.getSource()).getText();

                CasosFileChooser fc = new CasosFileChooser(preferencesModel);
                fc.setAcceptAllFileFilterUsed(false);

                // set the filter for saving the file types
                if (actionCommand.equals("Save the Knowledge Diffusion line chart")
                        || actionCommand.equals("Save the Task Accuracy line chart")
                        || actionCommand.equals("Save the Energy Task line chart")) {
                    // only for png file
                    fc.setFileFilter(new FileFilter() {
                        public String getDescription() {
                            return "PNG Files (*.png)";
                        }

                        // Directories are accepted so the user can navigate through them. Files
                        // are accepted only by a case-insensitive .png suffix.
                        public boolean accept(File f) {
                            if (f.isDirectory())
                                return true;
                            if (f.getName().toUpperCase().endsWith(".PNG"))
                                return true;
                            return false;
                        }
                    });

                    if (actionCommand.equals("Save the Knowledge Diffusion line chart"))
                        fc.setDialogTitle("Save the Knowledge Diffusion line chart");
                    else if (actionCommand.equals("Save the Task Accuracy line chart"))
                        fc.setDialogTitle("Save the Task Accuracy line chart");
                    else if (actionCommand.equals("Save the Energy Task line chart"))
                        fc.setDialogTitle("Save the Energy Task line chart");

                } else if (actionCommand.equals("Save the Knowledge Diffusion result CSV file")
                        || actionCommand.equals("Save the Task Accuracy result CSV file")
                        || actionCommand.equals("Save the Energy Task result CSV file")) {
                    // only for csv file
                    fc.setFileFilter(new FileFilter() {
                        public String getDescription() {
                            return "CSV Files (*.csv)";
                        }

                        public boolean accept(File f) {
                            if (f.isDirectory())
                                return true;
                            if (f.getName().toUpperCase().endsWith(".CSV"))
                                return true;
                            return false;
                        }
                    });

                    if (actionCommand.equals("Save the Knowledge Diffusion result CSV file"))
                        fc.setDialogTitle("Save the Knowledge Diffusion results in CSV");
                    else if (actionCommand.equals("Save the Task Accuracy result CSV file"))
                        fc.setDialogTitle("Save the Task Accuracy results in CSV");
                    else if (actionCommand.equals("Save the Energy Task result CSV file"))
                        fc.setDialogTitle("Save the Energy Task result CSV file");

                } else if (actionCommand.equals("Save the html report")) {
                    // only for HTML file
                    fc.setFileFilter(new FileFilter() {
                        public String getDescription() {
                            return "HTML Files (*.html)";
                        }

                        public boolean accept(File f) {
                            if (f.isDirectory())
                                return true;
                            if (f.getName().toUpperCase().endsWith(".HTML"))
                                return true;
                            return false;
                        }
                    });
                    fc.setDialogTitle("Save the HTML report");

                } else if (actionCommand.equals("Save the text report")) {
                    // only for text file
                    fc.setFileFilter(new FileFilter() {
                        public String getDescription() {
                            return "Text Files (*.txt)";
                        }

                        public boolean accept(File f) {
                            if (f.isDirectory())
                                return true;
                            if (f.getName().toUpperCase().endsWith(".TXT"))
                                return true;
                            return false;
                        }
                    });
                    fc.setDialogTitle("Save the Text report");

                } else {
                    // Labels not listed above end the handler before any dialog opens.
                    return;
                }

                // Only an explicit cancel is checked. Any other return value goes on to read the
                // selected file.
                if (fc.showSaveDialog(mainFrame) == JFileChooser.CANCEL_OPTION) {
                    return;
                }

                File file = fc.getSelectedFile();
                String fileName;
                if (actionCommand.equals("Save the html report")) {
                    // The extension test looks for the letters without the dot and ignores case.
                    // For example, "results" becomes "results.html", while "pagehtml" is kept
                    // unchanged. The same rule holds for the txt, csv and png branches below.
                    if (!file.getName().toUpperCase().endsWith("HTML")) {
                        file = new File(file.getAbsolutePath() + ".html");
                    }
                    fileName = file.getAbsolutePath();
                } else if (actionCommand.equals("Save the text report")) {
                    if (!file.getName().toUpperCase().endsWith("TXT")) {
                        file = new File(file.getAbsolutePath() + ".txt");
                    }
                    fileName = file.getAbsolutePath();
                } else if (actionCommand.equals("Save the Knowledge Diffusion result CSV file") || actionCommand
                        .equals("Save the Task Accuracy result CSV file") || actionCommand
                                .equals("Save the Energy Task result CSV file")) {
                    if (!file.getName().toUpperCase().endsWith("CSV")) {
                        file = new File(file.getAbsolutePath() + ".csv");
                    }
                    fileName = file.getAbsolutePath();
                } else {
                    if (!file.getName().toUpperCase().endsWith("PNG")) {
                        file = new File(file.getAbsolutePath() + ".png");
                    }
                    fileName = file.getAbsolutePath();
                }

                // If the target already exists the user must confirm. Only "No" cancels, as in the
                // other confirmation prompts.
                if (file.exists()) {
                    int response = JOptionPane.showConfirmDialog(mainFrame, "Do you want to overwrite the file?",
                            "Confirm overwrite", JOptionPane.YES_NO_OPTION);
                    if (response == JOptionPane.NO_OPTION)
                        return;
                }

                try {
                    if (actionCommand.equals("Save the html report")) {
                        // The HTML report asks for an image size first; a zero from either prompt
                        // ends without writing. The report then uses the current smoothing window
                        // and bar-chart last-N selections.
                        int widthReport = UserImageSaveRoutine.getWidthFromUser(mainFrame);
                        if (widthReport == 0)
                            return;
                        int heightReport = UserImageSaveRoutine.getHeightFromUser(mainFrame);
                        if (heightReport == 0)
                            return;
                        File f = new File(fileName);

                        new SimulationHtmlReport(f, widthReport, heightReport, cases, metaMat, mainProcess,
                                new Integer((String) lineChartWindow.getSelectedItem()).intValue(),
                                new Integer((String) barChartLastN.getSelectedItem()).intValue());

                        if (fileName == null) {
                            return;
                        }
                    } else if (actionCommand.equals("Save the text report")) {
                        File f = new File(fileName);
                        new SimulationTextReport(cases, f, mainProcess);

                        if (fileName == null) {
                            return;
                        }
                    } else if (actionCommand.equals("Save the Knowledge Diffusion result CSV file")
                            || actionCommand.equals("Save the Task Accuracy result CSV file")
                            || actionCommand.equals("Save the Energy Task result CSV file")) {
                        // save the diffusion result
                        File f = new File(fileName);
                        // CSV sheet codes 0, 1 and 2 match the first three entries of measureSet:
                        // knowledge diffusion, task accuracy and energy task.
                        if (actionCommand.equals("Save the Knowledge Diffusion result CSV file"))
                            SimulationCSVReport.makeResultSheet(cases, f, 0);
                        else if (actionCommand.equals("Save the Task Accuracy result CSV file"))
                            SimulationCSVReport.makeResultSheet(cases, f, 1);
                        else if (actionCommand.equals("Save the Energy Task result CSV file"))
                            SimulationCSVReport.makeResultSheet(cases, f, 2);

                    } else {
                        int widthImage = UserImageSaveRoutine.getWidthFromUser(mainFrame);
                        if (widthImage == 0)
                            return;
                        int heightImage = UserImageSaveRoutine.getHeightFromUser(mainFrame);
                        if (heightImage == 0)
                            return;
                        File f = new File(fileName);

                        // Each chart is saved with its own measure code, independent of the
                        // measure on screen, and with the current smoothing window.
                        if (actionCommand.equals("Save the Knowledge Diffusion line chart")) {
                            saveLineChartImage(f, widthImage, heightImage,
                                    new Integer((String) lineChartWindow.getSelectedItem()).intValue(), 0);
                        } else if (actionCommand.equals("Save the Task Accuracy line chart")) {
                            saveLineChartImage(f, widthImage, heightImage,
                                    new Integer((String) lineChartWindow.getSelectedItem()).intValue(), 1);
                        } else if (actionCommand.equals("Save the Energy Task line chart")) {
                            saveLineChartImage(f, widthImage, heightImage,
                                    new Integer((String) lineChartWindow.getSelectedItem()).intValue(), 2);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    JOptionPane.showMessageDialog(mainFrame, "Error writing file " + file, "Error",
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }
                JOptionPane.showMessageDialog(mainFrame, "Saved: " + fileName, "Project Saved",
                        JOptionPane.INFORMATION_MESSAGE);
            }
        });
    }

    private void menuEventClose(final JMenuItem mnuItem) {
        mnuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent aevent) {
                // The frame is only hidden, not disposed, so its components and this object's
                // state remain in memory.
                mainFrame.setVisible(false);
            }
        });
    }

    /**
     * Copies the Construct launch script of each selected case into a file derived from a
     * user-chosen base path, one file per case.
     */
    private void menuEventSaveSelectedLaunchScript(final JMenuItem mnuItem) {
        mnuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent aevent) {
                String selectString = "";
                try {
                    // Dialog for confirming the user's input.
                    int select0 = JOptionPane.showConfirmDialog(mainFrame,
                            "This function will save the Comstruct simulation launch scripts\n"
                                    + "of the only selected case. The selected cases are the visualized\n"
                                    + "cases in the chart area, and you can change the selection by changing\n"
                                    + "the value of the checkboxes in the table below the chart. Please click\n"
                                    + "'No' button if you did not finished selecting the isolation cases that\n"
                                    + "you want to save their launch scripts\n",
                            "Save the Construct launch script", JOptionPane.YES_NO_OPTION);
                    if (select0 == JOptionPane.NO_OPTION)
                        return;

                    // the dialog to user to find out the location to store
                    CasosFileChooser fc = new CasosFileChooser(preferencesModel);
                    // All file types are allowed here, because the chosen name only serves as a
                    // prefix for the per-case file names.
                    fc.setAcceptAllFileFilterUsed(true);

                    fc.setDialogTitle("Save the Construct launch script xml file");

                    if (fc.showSaveDialog(mainFrame) == JFileChooser.CANCEL_OPTION) {
                        return;
                    }

                    File file = null;
                    String fileName = fc.getSelectedFile().getAbsolutePath();

                    int nr = 0;

                    for (int i = 0; i < cases.length; i++) {
                        if (terminalMode || (!terminalMode && selection[i])) {
                            String constructFile = cases[i].filenamePrefix;
                            // the launch script lives in the replication subfolder
                            int last = constructFile.lastIndexOf('/');
                            String constructFile1 = constructFile.substring(0, last) + "/replication"
                                    + constructFile.substring(last) + "_Rep_0_construct-launch.xml";

                            file = new File(constructFile1);
                            // The target name joins the chosen path and the case detail, so each
                            // case writes its own ".xml" file.
                            String targetFile = fileName + "_" + cases[i].caseDetail + ".xml";
                            File target = new File(targetFile);

                            // The count rises before the copy is tried. A file that cannot be
                            // opened for reading throws to the outer catch, while an error during
                            // line copying is only printed and the loop continues.
                            nr++;
                            PrintWriter writer = new PrintWriter(new FileWriter(target));

                            BufferedReader reader = new BufferedReader(new FileReader(file));

                            try {
                                // Copies the script line by line; println writes each line with
                                // the platform line separator.
                                while (true) {
                                    String temp = reader.readLine();
                                    if (temp == null)
                                        break;
                                    writer.println(temp);
                                }
                                reader.close();
                                writer.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    JOptionPane.showMessageDialog(mainFrame, "Saved " + nr + " launch scripts", "Saved",
                            JOptionPane.INFORMATION_MESSAGE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads, for every selected case, the probability of interaction matrix saved at a user-chosen
     * time step, and adds each one to the dataset model of the main process.
     */
    private void menuEventSaveSelectedProbInteraction(final JMenuItem mnuItem) {
        mnuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent aevent) {
                AbstractImporter gid = new GraphImporterDynetml();
                String selectString = "";

                try {
                    int select0 = JOptionPane.showConfirmDialog(mainFrame,
                            "This function will save the only matrixes of the selected\n"
                                    + "cases. The selected cases are the visualized cases in the chart\n"
                                    + "area, and you can change the selection by changing the value of\n"
                                    + "the checkboxes in the table below the chart. Please clikc 'No'\n"
                                    + "button if you did not finished selecting the isolation cases that\n"
                                    + "you want to save their matrix\n", "Save the probability of interaction matrix",
                            JOptionPane.YES_NO_OPTION);
                    if (select0 == JOptionPane.NO_OPTION)
                        return;

                    int timing = 0;
                    // ask user about the timing.
                    try {
                        String timingString = (String) JOptionPane.showInputDialog(mainFrame,
                                "Input the time to save the probability of interaction matrix (Range from 0 to "
                                        + (cases[0].result.length - 1) + ")",
                                "Save timing", JOptionPane.PLAIN_MESSAGE, null, null, Integer.valueOf(0));
                        // Same validation as the agent matrix export: the time must parse as an
                        // integer between 0 and the first case's result length minus one.
                        timing = new Integer(timingString).intValue();
                        if (timing > cases[0].result.length - 1 || timing < 0) {
                            throw new Exception();
                        }
                    } catch (Exception e) {
                        JOptionPane.showMessageDialog(mainFrame, "Error for setting the save timing", "Error",
                                JOptionPane.ERROR_MESSAGE);
                        return;
                    }

                    int selectedNumber = 0;
                    for (int i = 0; i < cases.length; i++) {
                        if (terminalMode || (!terminalMode && selection[i])) {
                            selectedNumber++;
                            selectString += cases[i].caseDetail + " , "
                                    + cases[i].result.interactionMatrixFileName[timing] + "\n";
                            String metaMatName = null;
                            metaMatName = cases[i].caseDetail + " of probability interaction at " + timing;

                            // A failing read or cast jumps to the outer catch. That prints the
                            // trace, skips the remaining cases and shows no summary.
                            gid.read(cases[i].result.interactionMatrixFileName[timing]);
                            DynamicMetaNetwork dynamicNet = (DynamicMetaNetwork) gid.getFirstResult();
                            dynamicNet.setId(metaMatName);
                            ((OraConstruct) mainProcess).getOraController().getDatasetModel().add(dynamicNet);
                        }
                    }
                    JOptionPane.showMessageDialog(mainFrame, "Saved " + selectedNumber + " matrixes", "Saved",
                            JOptionPane.INFORMATION_MESSAGE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads the final evolved network file of every selected case, named by its case detail, into
     * the dataset model of the main process.
     */
    private void menuEventSaveSelectedMetaMat(final JMenuItem mnuItem) {
        mnuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent aevent) {
                AbstractImporter gid = new GraphImporterDynetml();
                String selectString = "";

                try {
                    int select0 = JOptionPane.showConfirmDialog(mainFrame,
                            "This function will save the only meta-networks of the selected\n"
                                    + "cases. The selected cases are the visualized cases in the chart\n"
                                    + "area, and you can change the selection by changing the value of\n"
                                    + "the checkboxes in the table below the chart. Please click 'No'\n"
                                    + "button if you did not finished selecting the isolation cases that\n"
                                    + "you want to save their meta-network\n", "Save the interaction meta-network",
                            JOptionPane.YES_NO_OPTION);
                    if (select0 == JOptionPane.NO_OPTION)
                        return;

                    int selectedNumber = 0;
                    for (int i = 0; i < cases.length; i++) {
                        if (terminalMode || (!terminalMode && selection[i])) {
                            selectedNumber++;
                            selectString += cases[i].caseDetail + " , " + cases[i].result.automaticFileName + "\n";
                            String metaMatName = null;
                            metaMatName = cases[i].caseDetail;

                            // automaticFileName is the case's stored network file. It is read
                            // through the same shared importer as in the other loaders.
                            gid.read(cases[i].result.automaticFileName);
                            DynamicMetaNetwork dynamicNet = (DynamicMetaNetwork) gid.getFirstResult();
                            dynamicNet.setId(metaMatName);
                            ((OraConstruct) mainProcess).getOraController().getDatasetModel().add(dynamicNet);
                        }
                    }
                    JOptionPane.showMessageDialog(mainFrame, "Saved " + selectedNumber + " matrixes", "Saved",
                            JOptionPane.INFORMATION_MESSAGE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Writes the text report to a temporary file, reads it back in full, and shows the text in an
     * output tab of the main process's controller.
     */
    private void menuEventShowTextReport(final JMenuItem mnuItem) {
        mnuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent aevent) {
                // generate the file
                File file = new File("output_tmpDynet/tmp-text.txt");
                // The path is relative, so it resolves against the working directory and needs an
                // output_tmpDynet folder there.
                new SimulationTextReport(cases, file, mainProcess);

                // extract the report to string and show on the main panel
                String reportString = "";

                try {
                    BufferedReader reader = new BufferedReader(new FileReader(file));

                    while (true) {
                        String temp = reader.readLine();

                        // The tab is added only when end of file is reached. Any read error is
                        // printed and no tab appears.
                        if (temp == null) {
                            ((OraConstruct) mainProcess).getOraController().addOutputTab(reportString);
                            return;
                        }

                        reportString += temp + "\n";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The one redraw path for the chart: it builds a new chart from every current setting field
     * and swaps it into the existing panel. It needs chartPanel and lineChartWindow to exist, so
     * it must not run before createAndShowGUI has built them.
     */
    public void drawChart() {
        JFreeChart chart = SimulationImageReport.createLineChart(cases, terminalMode, selection, currentMeasure,
                new Integer((String) lineChartWindow.getSelectedItem()).intValue(), showSD,
                measureSet[currentMeasure], legend, backGroundColor, gridLine, displayMode, annotationEnable,
                currentSecondaryMeasure);
        chartPanel.setChart(chart);
        chartPanel.repaint();
    }

    /**
     * A single handler for both the performance combo and the secondary combo. It tells them apart
     * by comparing the source box with the current settingSecondary field.
     */
    private void peformanceComboSetup(final JComboBox comboboxList) {
        comboboxList.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent aevent) {
                // draw the chart again
                if (comboboxList != settingSecondary) {
                    // Maps the chosen name back to its measure code. For example, without beliefs,
                    // TaskCompletionRate sits at combo index 3 but sets currentMeasure to 4.
                    String target = (String) comboboxList.getSelectedItem();
                    for (int i = 0; i < measureSet.length; i++)
                        if (target.equals(measureSet[i])) {
                            currentMeasure = i;
                            break;
                        }
                }

                if (comboboxList == settingSecondary) {
                    // Index -1 means nothing is selected and is treated like "Overall". Otherwise
                    // index 0 gives -1 and index 2 gives node 1.
                    if (settingSecondary.getSelectedIndex() == -1)
                        currentSecondaryMeasure = -1;
                    else
                        currentSecondaryMeasure = settingSecondary.getSelectedIndex() - 1;
                }

                // if the combolist is not for secondarylist, then we need to
                // change the secondary list content
                if (comboboxList != settingSecondary) {
                    // need to change the content of the secondary part
                    settingSecondaryPanel.remove(settingSecondary);
                    settingSecondary = new JComboBox();
                    peformanceComboSetup(settingSecondary);
                    settingSecondaryPanel.add(settingSecondary);

                    // Node-level choices exist only for KnowledgeDiffusion (knowledge and resource
                    // nodes) and BeliefLevel (belief nodes). Every other measure offers just
                    // "Overall".
                    if (currentMeasure == 0) {
                        final String[] ties = { "knowledge", "resource" };
                        OrgNode[] nodeMeasures = metaMat.getNodesFromNodeset(ties);
                        settingSecondary.addItem("Overall");
                        for (int i = 0; i < nodeMeasures.length; i++) {
                            if (nodeMeasures[i].getTitle() == null) {
                                settingSecondary.addItem(nodeMeasures[i].getTitle());
                            } else {
                                settingSecondary.addItem(nodeMeasures[i].getTitle());
                            }
                        }

                        settingSecondary.setSelectedIndex(0);
                        currentSecondaryMeasure = -1;
                    } else if (currentMeasure == 3) {
                        final String[] ties = { "belief" };
                        OrgNode[] nodeMeasures = metaMat.getNodesFromNodeset(ties);
                        settingSecondary.addItem("Overall");
                        for (int i = 0; i < nodeMeasures.length; i++) {
                            if (nodeMeasures[i].getTitle() == null) {
                                settingSecondary.addItem(nodeMeasures[i].getTitle());
                            } else {
                                settingSecondary.addItem(nodeMeasures[i].getTitle());
                            }
                        }

                        settingSecondary.setSelectedIndex(0);
                        currentSecondaryMeasure = -1;
                    } else {
                        settingSecondary.addItem("Overall");
                        currentSecondaryMeasure = -1;
                    }
                }

                // The final redraw picks up both the new primary measure and the reset secondary
                // measure.
                drawChart();
            }
        });
    }

    /**
     * Used for the smoothing window and last-N combos. Any change simply rebuilds the chart from
     * the current state.
     */
    private void settingComboSetup(JComboBox comboboxList) {
        comboboxList.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent aevent) {
                // draw the chart again
                drawChart();
            }
        });
    }

    /**
     * Writes true into column 2 of every row, the narrow third column sized in getDescPanel. What
     * else follows from the change is up to DescModel.setValueAt.
     */
    private void allSelectButtonSetup(JButton button) {
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent aevent) {
                // mark every case as selected
                for (int i = 0; i < cases.length; i++) {
                    tableModel.setValueAt(new Boolean(true), i, 2);
                }
            }
        });
    }

    /**
     * Writes false into column 2 of every row, the same selection column that "All select" sets.
     */
    private void allDeselectButtonSetup(JButton button) {
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent aevent) {
                // mark every case as deselected
                for (int i = 0; i < cases.length; i++) {
                    tableModel.setValueAt(new Boolean(false), i, 2);
                }
            }
        });
    }

    /**
     * Loads the final network file of each selected case into the dataset model, using the
     * two-argument read with a null second argument. A failure stops the loop and is only printed.
     */
    private void appendButtonSetup(JButton button) {
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent aevent) {
                AbstractImporter gid = new GraphImporterDynetml();
                String selectString = "";

                try {
                    for (int i = 0; i < cases.length; i++) {
                        if (terminalMode || (!terminalMode && selection[i])) {
                            selectString += cases[i].caseDetail + " , " + cases[i].result.automaticFileName + "\n";
                            String metaMatName = null;
                            metaMatName = cases[i].caseDetail;
                            gid.read(cases[i].result.automaticFileName, null);
                            DynamicMetaNetwork dynamicNet = (DynamicMetaNetwork) gid.getFirstResult();
                            dynamicNet.setId(metaMatName);
                            ((OraConstruct) mainProcess).getOraController().getDatasetModel().add(dynamicNet);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Writes the text report to tmp-text.txt in the working directory, reads it back, and adds the
     * text as an output tab.
     */
    private void generateTextButtonSetup(JButton button) {
        button.addActionListener(new ActionListener() {
            private String reportString;

            @Override
            public void actionPerformed(ActionEvent aevent) {
                // generate the file
                File file = new File("tmp-text.txt");
                new SimulationTextReport(cases, file, mainProcess);

                // extract the report to string and show on the main panel
                reportString = "";

                try {
                    BufferedReader reader = new BufferedReader(new FileReader(file));

                    while (true) {
                        String temp = reader.readLine();

                        // A read error is printed, and the tab is still added below with whatever
                        // text was read before the error.
                        if (temp == null)
                            break;

                        reportString += temp + "\n";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ((OraConstruct) mainProcess).getOraController().addOutputTab(reportString);
            }
        });
    }

    private void cancelButtonSetup(JButton button) {
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent aevent) {
                // Same effect as File > Close: the frame is hidden, not disposed.
                mainFrame.setVisible(false);
            }
        });
    }

    /**
     * Builds the case-selection table. It also creates the selection array with every case
     * selected, which the chart and all export actions depend on, so it must run before the first
     * chart is built.
     */
    private JPanel getDescPanel() {
        JPanel descPanel = new JPanel();
        descPanel.setLayout(new java.awt.GridLayout(1, 0));
        selection = new boolean[cases.length];
        for (int i = 0; i < cases.length; i++)
            selection[i] = true;

        // The model gets this object and the same selection array, so changes made through the
        // table can reach the state the chart reads.
        tableModel = new DescModel(this, cases, selection);
        JTable table = new JTable(tableModel);

        table.setPreferredScrollableViewportSize(new java.awt.Dimension(WIDTH, (int) (HEIGHT * 0.2)));
        JScrollPane scrollPane = new JScrollPane(table);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Set column width
        for (int i = 0; i < 3; i++) {
            TableColumn column = table.getColumnModel().getColumn(i);
            if (i == 0)
                column.setPreferredWidth((int) (WIDTH * 0.2));
            if (i == 1)
                column.setPreferredWidth((int) (WIDTH * 0.7));
            if (i == 2)
                column.setPreferredWidth((int) (WIDTH * 0.1));
        }
        descPanel.add(scrollPane);

        return descPanel;
    }

    /**
     * Saves a PNG of any measure without changing the visible chart. A null file does nothing.
     */
    public void saveLineChartImage(File file, int width, int height, int window, int measure) {
        if (file != null) {
            // currentMeasure is swapped in temporarily so that the measure code and the measureSet
            // title passed to createLineChart agree. It is restored afterwards, so the on-screen
            // state stays unchanged.
            int holdMeasure = currentMeasure;
            currentMeasure = measure;
            JFreeChart chart = SimulationImageReport.createLineChart(cases, terminalMode, selection, currentMeasure,
                    window, showSD, measureSet[currentMeasure], legend, backGroundColor, gridLine, displayMode,
                    annotationEnable, currentSecondaryMeasure);
            try {
                // An IOException here is only printed, so callers cannot tell that the write
                // failed.
                ChartUtilities.saveChartAsPNG(file, chart, width, height);
            } catch (IOException e) {
                e.printStackTrace();
            }

            currentMeasure = holdMeasure;
        }
    }

    // This class is for copying chart to the clipboard
    public static class ImageSelection implements Transferable {

        /**
         * The image that getTransferData hands to a clipboard reader.
         */
        private Image image;

        public ImageSelection(Image image) {
            this.image = image;
        }

        // Returns supported flavors
        public DataFlavor[] getTransferDataFlavors() {
            // Image is the only flavor offered, so clipboard consumers that need another data type
            // will not use this content.
            return new DataFlavor[] { DataFlavor.imageFlavor };
        }

        // Returns true if flavor is supported
        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return DataFlavor.imageFlavor.equals(flavor);
        }

        // Returns image
        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
            // Requests for any flavor other than image are rejected with
            // UnsupportedFlavorException, as the Transferable contract requires.
            if (!DataFlavor.imageFlavor.equals(flavor)) {
                throw new UnsupportedFlavorException(flavor);
            }
            return image;
        }
    }
}
