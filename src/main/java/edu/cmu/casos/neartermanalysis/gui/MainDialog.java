/*
 * Swing window that sets up and launches near-term simulations for one MetaMatrix. The first
 * showInterface overload writes the network to a temporary DynetML file, builds the frame, then
 * creates the ReadDynetML reader and resets the case list to a single baseline Event. The shared
 * array cases keeps the baseline at index 0; every add and remove path preserves that slot, and
 * showCasesInList rebuilds the table, run-count label and time line from the array. Menu items and
 * buttons reuse the same listener-wiring methods. Execute merges the chosen nodesets, rewrites the
 * temporary file, filters the cases and passes them to NearTermAnalysis. Finished results arrive
 * through retrieveNearTermAnalysisResult.
 */
package edu.cmu.casos.neartermanalysis.gui;

import edu.cmu.casos.gui.CasosFileChooser;
import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.neartermanalysis.core.DataMorphListListener;
import edu.cmu.casos.neartermanalysis.core.NearTermAnalysis;
import edu.cmu.casos.neartermanalysis.core.NodesetMergeHandler;
import edu.cmu.casos.neartermanalysis.core.ProgessSimulation;
import edu.cmu.casos.neartermanalysis.core.ReceiveSimulation;
import edu.cmu.casos.neartermanalysis.core.SimulationCase;
import edu.cmu.casos.neartermanalysis.core.SimulationSetting;
import edu.cmu.casos.neartermanalysis.core.datastructure.strategy.Event;
import edu.cmu.casos.neartermanalysis.core.datastructure.strategy.ReadDynetML;
import edu.cmu.casos.neartermanalysis.main.NearTermAnalysisSaveFile;
import edu.cmu.casos.neartermanalysis.main.OraConstruct;
import edu.cmu.casos.util.PreferencesModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.xml.stream.XMLStreamException;

/**
 * User interface
 * 
 * input: MetaMatrix (a MetaMatrix object)
 * 
 * Parameters: Replication, Event
 * 
 * @see OraConstruct
 * 
 */
public class MainDialog implements ReceiveSimulation {

    /**
     * Column width of the two settings text fields, in text columns.
     */
    public static final int TextFieldWidth = 4;

    public static final int ISOLATION_TIME = 2;
    /**
     * Has the same values as the defaults "1" and "5" that createAndShowGUI types into the
     * replication and time-point fields.
     */
    public static final int NUMBER_OF_REPLICATIONS = 1;
    public static final int LENGTH_OF_RUN_TIME = 5;

    /**
     * Network given to showInterface. Its nodesets fill the four choice lists, its id fills the
     * read-only name field, and on execute it is passed to a new MetaMatrix and to the nodeset
     * merge.
     */
    public MetaMatrix dynamicNet = null;


    public static final int NUMBER_OF_KEY_ACTORS = 10;

    /**
     * Cut-off passed both to the ReadDynetML constructor and to
     * NearTermAnalysis.getSimulationCasesOneByOne.
     */
    public static final int DEFAULT_CUT_OFF = 10;
    public CasosFrame mainFrame;

    /**
     * simulationBox holds the run-count row and then simulationPane; each redraw removes
     * simulationPane and adds a newly built one, so the box always has exactly these two children.
     */
    public Box simulationBox;
    public JPanel simulationPane;
    public JTable simulationTable;
    /**
     * Rebuilt from cases on every call to makeSimulationListPanel, so table rows line up index for
     * index with cases.
     */
    public SimulDisplayModel tableModel;

    /**
     * Text is "Total R*N runs = N simulation cases X R replications for each case", kept current
     * by updateRunInfo.
     */
    public JLabel lblAdvancedRunInfo;
    /**
     * Index 0 holds the replication count and index 1 the number of simulated time points; both
     * are parsed as integers whenever they are read.
     */
    public JTextField[] settingAdvancedField = new JTextField[2];

    public JComboBox[] nodeSetBox = new JComboBox[6];

    /**
     * Each array holds two fields, all created in createAndShowGUI; metaFileName[1] shows the
     * network id, and showInterface fills both outputFileName fields with the temporary output
     * directory.
     */
    public JTextField[] metaTitle = new JTextField[2];
    public JTextField[] metaFileName = new JTextField[2];
    public JTextField[] outputFileName = new JTextField[2];

    public final static int ADVANCED = 1;

    public SimulationTimeLine timeLine;
    /**
     * Reader built from the temporary DynetML file after the frame exists. It stays null if
     * construction fails, and execute then refuses to run.
     */
    public ReadDynetML metaMat;
    /**
     * Cases to simulate; index 0 is the baseline, which no removal path deletes.
     */
    public Event[] cases;

    public File tmp_outputDir;
    /**
     * Temporary DynetML copy of dynamicNet, placed inside tmp_outputDir.
     */
    public File inputDynetML;

    /**
     * Supplies outputSetting, the four nodeset selection lists and mat, all read when the
     * simulation is executed.
     */
    public OraConstruct mainProcedure;
    public String[] path;
    /**
     * path and terminalMode are forwarded unchanged to executeResultDialog when results come back.
     */
    public boolean terminalMode;
    private final PreferencesModel preferencesModel;

    /**
     * The preferences model is kept for the frame, the file choosers and the progress dialog built
     * later.
     */
    public MainDialog(PreferencesModel preferencesModel) {
        this.preferencesModel = preferencesModel;
    }



	/**
	 * Reads the JVM's user.home system property.
	 */
	public String getUserHomeDirectory() {
		return System.getProperty("user.home"); 
	}


	/**
	 * Platform path separator, used to join the temporary directory path pieces.
	 */
	public String getOSDependentDelim() {
		return System.getProperty("file.separator");
	}


    /**
     * Initial setting dialog
     * 
     */
    public void showInterface(OraConstruct mainProcedure, MetaMatrix dynamicNet) {
        // Steps run in a fixed order: write the temporary file, build the GUI, fill the output
        // fields, create the reader, reset the cases.
        this.dynamicNet = dynamicNet;
        this.mainProcedure = mainProcedure;

		String tmpdir = System.getProperty("java.io.tmpdir");
		// The path is java.io.tmpdir + separator + "output_tmpDynet" + separator; mkdirs creates
		// any missing levels, and its result is not checked.
		tmp_outputDir = new File(tmpdir + getOSDependentDelim() + "output_tmpDynet" + getOSDependentDelim());
		tmp_outputDir.mkdirs();
		
		inputDynetML = new File(tmpdir + getOSDependentDelim() + "output_tmpDynet" + getOSDependentDelim() + "tmpDynet.xml");
        // The network's own file name is pointed at the temporary copy before that copy is
        // written.
        this.dynamicNet.setFileName(inputDynetML.getAbsolutePath());
        
		try {
			// A write failure is only printed, and the steps below still run.
			this.dynamicNet.writeToFile(inputDynetML);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XMLStreamException e) {
			e.printStackTrace();
		}


		// Runs on the calling thread, unlike the other overload. It must come before the loop
		// below because that loop fills the outputFileName fields created here.
		createAndShowGUI();
        for (int i = 0; i < 2; i++)
			try {
				outputFileName[i].setText(tmp_outputDir.getCanonicalPath());
			} catch (IOException e) {
				e.printStackTrace();
			}

		try {
			// Any exception is printed and metaMat keeps its previous value, which is null on the
			// first call.
			metaMat = new ReadDynetML(this.dynamicNet, this.dynamicNet.getId(), inputDynetML, tmp_outputDir, DEFAULT_CUT_OFF, mainProcedure);
		}
		catch (Exception e ) {
			e.printStackTrace();
		}

		// Needs simulationBox, simulationPane and timeLine, which makeAdvancedModePanel created
		// inside createAndShowGUI above.
		setupUIwithMetaMat();
    };

    public void showInterface(OraConstruct mainProcedure) {
        // This overload neither sets dynamicNet nor writes the temporary file nor builds metaMat;
        // it only schedules the frame on the event-dispatch thread.
        this.mainProcedure = mainProcedure;

        // By javax.swing.SwingUtilities.invokeLater
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                createAndShowGUI();
            }
        });
    };


    /**
     * Create the GUI and show it. For thread safety, this method should be
     * invoked from the event-dispatching thread.
     */
    private void createAndShowGUI() {
        // Create and set up the window.
    	mainFrame = new CasosFrame(preferencesModel);
        // The frame is recreated on every call, so each call opens a new window.
        mainFrame.setTitle("Near Term Analysis");
        mainFrame.setName("Near Term Analysis");

        // Every text field is created before makeAdvancedModePanel runs, because that method reads
        // their preferred sizes and their text.
        for (int i = 0; i < 2; i++) {
            metaTitle[i] = new JTextField(30);
            metaFileName[i] = new JTextField(25);
            outputFileName[i] = new JTextField(20);
        }
        for (int i = 0; i < 2; i++) {
            settingAdvancedField[i] = new JTextField(TextFieldWidth);
        }
        // Default is 1 replication and 5 time points; the time line's initial length is parsed
        // from the "5".
        settingAdvancedField[0].setText("1");
        settingAdvancedField[1].setText("5");

        for (int i = 0; i < nodeSetBox.length; i++) {
            nodeSetBox[i] = new JComboBox();
        }

        SwingUtilities.updateComponentTreeUI(mainFrame);
        // Closing the window only hides it, the same effect as the Close menu item and the Cancel
        // button.
        mainFrame.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        JPanel panel_advanced;
        panel_advanced = new JPanel();
        // The panel is built before the menu bar, so the panel's nodeset lists and buttons exist
        // before createMenuBar replaces mainProcedure.outputSetting.
        mainFrame.getContentPane().add(makeAdvancedModePanel(panel_advanced));
        mainFrame.setSize(1024, 768);
        mainFrame.restorePreferredLocation();
        mainFrame.setJMenuBar(createMenuBar());
        mainFrame.setVisible(true);
    }

    private JMenuBar createMenuBar() {
        // The File and Simulation items are wired by the same methods as the panel buttons, so a
        // menu item and its matching button behave alike.
        JMenuBar bar = new JMenuBar();
        JMenu menu = new JMenu("File");
        JMenuItem item;
        item = new JMenuItem("Save the current simulation setting");
        JMenuItem item2 = new JMenuItem("Load a simulation setting from a file");
        menuSaveStrategySetting(item);
        menuLoadStrategySetting(item2);
        menu.add(item);
        menu.add(item2);
        menu.addSeparator();
        item = new JMenuItem("Close");
        cancelButtonSetup(item);
        menu.add(item);

        JMenu simul = new JMenu("Simulation");
        item = new JMenuItem("Excute simulation cases");
        executeButtonSetup(item);
        simul.add(item);
        simul.addSeparator();
        item = new JMenuItem("Show the add simulation wizard");
        showSimulationCaseCreateWizard(item);
        simul.add(item);
        item = new JMenuItem("Add ORA-Intel report based simulation cases");
        addAutomaticIsolationCase(item);
        simul.add(item);
        simul.addSeparator();
        item = new JMenuItem("Edit the highlighted case");
        editHighlightedCase(item);
        simul.add(item);
        simul.addSeparator();
        item = new JMenuItem("Remove the selected cases");
        JMenuItem item3 = new JMenuItem("Remove all of the cases");
        removeSelectedIsolationCases(item);
        removeAllIsolationCases(item3);
        simul.add(item);
        simul.add(item3);
        
        JMenu output = new JMenu("Output Options");
        item = new JCheckBoxMenuItem("Generate evolved Interaction Matrix", false);
        output.add(item);

        // Every time the menu is built, a new SimulationSetting replaces the previous one. Any
        // output directory or options chosen earlier are therefore dropped.
        this.mainProcedure.outputSetting = new SimulationSetting();
        // Indices 4, 6, 7 and 8 are cleared so that they match the unticked boxes;
        // setupOutputOptionMenu maps the same indices back from the box labels.
        this.mainProcedure.outputSetting.outputOption.set(4, false);
        setupOutputOptionMenu(item);
        
        item = new JCheckBoxMenuItem("Generate evolved Agent-to-Agent Matrix", false);
        output.add(item);
        this.mainProcedure.outputSetting.outputOption.set(6, false);
        setupOutputOptionMenu(item);
        
        item = new JCheckBoxMenuItem("Generate evolved Agent-to-Knowledge Matrix", false);
        output.add(item);
        this.mainProcedure.outputSetting.outputOption.set(7, false);
        setupOutputOptionMenu(item);
        
        item = new JCheckBoxMenuItem("Generate evolved Agent-to-Task Matrix", false);
        output.add(item);
        this.mainProcedure.outputSetting.outputOption.set(8, false);
        setupOutputOptionMenu(item);
        
        // No index is cleared here for the HTML item; its handler writes outputOption index 12
        // when the box is toggled.
        item = new JCheckBoxMenuItem("Generate HTML report", false);
        output.add(item);
        setupOutputOptionMenu(item);

        bar.add(menu);
        bar.add(simul);
        bar.add(output);
        return bar;
    }

    /**
     * For a given folder path, test if it's writable or not.  
     * @param dirPath path of the directory
     * @return true if the folder is writable, otherwise false.
     */
    private Boolean isDirectoryWritable(String dirPath) {
    	// Probe file named tmptmptmp.tmp inside the directory. It is written and then deleted, and
    	// a file of that name already there is overwritten and removed.
    	String filePathA = dirPath + System.getProperty("file.separator") + "tmptmptmp.tmp";
    	try {
	    	FileWriter fstream = new FileWriter(filePathA);
	    	BufferedWriter out = new BufferedWriter(fstream);
	    	out.write("test test test");
	    	out.close();
	    	File file = new File(filePathA);
	    	// The result is true only when both the write and the delete succeed; any exception
	    	// along the way gives false.
	    	if (!file.delete())
	    		return false;
	    	else
	    		return true;
    	}
    	catch (Exception e) {
    		return false;
    	}
    }
    private String getUserDesignatedOutputDirectory() {
    	// Plain JFileChooser limited to directories, starting at the process's working directory.
    	JFileChooser chooser = new JFileChooser();
        chooser.setCurrentDirectory(new File("."));
        chooser.setDialogTitle("select an output directory");
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setAcceptAllFileFilterUsed(false);
        
        if (chooser.showOpenDialog(mainFrame) == JFileChooser.APPROVE_OPTION)  {
        	return chooser.getSelectedFile().toString();        	
        }
        // Returns an empty string when the dialog is not approved.
        return "";
    }
    public void setupOutputOptionMenu(final AbstractButton button) {
    	// The first toggle of any output box, while no output directory is set, asks for a
    	// directory; later toggles skip the prompt. The prompt runs whether the box is being
    	// ticked or unticked.
    	button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	if (mainProcedure.outputSetting.users_outputDir == null) {
            		mainProcedure.outputSetting.users_outputDir = new File(getUserDesignatedOutputDirectory());
            		if (mainProcedure.outputSetting.users_outputDir.toString() == "") {
            			mainProcedure.outputSetting.users_outputDir = null;
            			button.setSelected(false);
            			return;
            		}
            		// A chosen directory that fails the write probe is dropped and the box is
            		// unticked, so the next toggle asks again.
            		if ( !(isDirectoryWritable(mainProcedure.outputSetting.users_outputDir.toString())) ) {
            			mainProcedure.outputSetting.users_outputDir = null;
            	    	button.setSelected(false);
            	    	JOptionPane.showMessageDialog(
            	                mainFrame,
            	                "Could not get permissions to create files in the chosen directory.",
            	                "Problem",
            	                JOptionPane.ERROR_MESSAGE
            	            );
            	    	return;
            		}
            	}
            	// The option index is picked by matching the label text: Interaction 4,
            	// Agent-to-Agent 6, Agent-to-Knowledge 7, Agent-to-Task 8, HTML report 12. The
            	// labels must stay identical to the strings in createMenuBar.
            	if (button.getText().equals("Generate evolved Interaction Matrix"))
            		mainProcedure.outputSetting.outputOption.set(4, button.isSelected());
            	if (button.getText().equals("Generate evolved Agent-to-Agent Matrix"))
            		mainProcedure.outputSetting.outputOption.set(6, button.isSelected());
            	if (button.getText().equals("Generate evolved Agent-to-Knowledge Matrix"))
            		mainProcedure.outputSetting.outputOption.set(7, button.isSelected());
            	if (button.getText().equals("Generate evolved Agent-to-Task Matrix"))
            		mainProcedure.outputSetting.outputOption.set(8, button.isSelected());
            	if (button.getText().equals("Generate HTML report"))
            		mainProcedure.outputSetting.outputOption.set(12, button.isSelected());
            }
        });
    }
    public void cancelButtonSetup(AbstractButton button) {
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Only hides the frame; cases and settings stay in this object.
                mainFrame.setVisible(false);
            }
        });
    }

    private void menuLoadStrategySetting(JMenuItem button) {
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                CasosFileChooser chooser = new CasosFileChooser(preferencesModel);

                // The filter accepts directories and names ending in ".strategy" in any letter
                // case.
                chooser.setAcceptAllFileFilterUsed(false);
                FileFilter fileFilter = new FileFilter() {

                    public String getDescription() {
                        return "Strategy Files (*.strategy)";
                    }

                    public boolean accept(File f) {
                        if (f.isDirectory())
                            return true;
                        if (f.getName().toUpperCase().endsWith(".STRATEGY"))
                            return true;
                        return false;
                    }
                };
                chooser.setFileFilter(fileFilter);
                chooser.setDialogTitle("Load a strategy setting file");
                // Only CANCEL_OPTION aborts here.
                if (chooser.showOpenDialog(mainFrame) == JFileChooser.CANCEL_OPTION)
                    return;
                File file = chooser.getSelectedFile();
                
                // A name that does not end in "STRATEGY" (case-insensitive) gets ".strategy"
                // appended; for example "plan" becomes "plan.strategy", while "plan.Strategy" is
                // kept as it is.
                if (!file.getName().toUpperCase().endsWith("STRATEGY")) {
                    file = new File(file.getAbsolutePath() + ".strategy");
                }
                String returnFile = file.getAbsolutePath();

                try {
                    // The loader receives this dialog. A non-zero return simply ends the handler;
                    // an exception is printed and shown in an error dialog.
                    if (new NearTermAnalysisSaveFile(new File(returnFile)).loadFromFile(MainDialog.this) != 0)
                        return;
                } catch (Exception e1) {
                    e1.printStackTrace();
                    JOptionPane.showMessageDialog(mainFrame, "Error reading file " + file, "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }

            }
        });
    }

    private void menuSaveStrategySetting(JMenuItem button) {
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    CasosFileChooser chooser = new CasosFileChooser(preferencesModel);
                    // Unlike loading, any file may be picked; the extension rule below still
                    // applies.
                    chooser.setAcceptAllFileFilterUsed(true);

                    chooser.setDialogTitle("Save the strategy setting file (.strategy)");
                    if (chooser.showSaveDialog(mainFrame) == JFileChooser.CANCEL_OPTION)
                        return;
                  
                    File selectedFile = chooser.getSelectedFile();
                    // Same suffix rule as loading, so "run1" is saved as "run1.strategy".
                    if (!selectedFile.getName().toUpperCase().endsWith("STRATEGY")) {
                        selectedFile = new File(selectedFile.getAbsolutePath() + ".strategy");
                    }
                    String returnFile = selectedFile.getAbsolutePath();

                    // The writer is given this dialog and the chosen path; the "Saved" message
                    // appears only if no exception was thrown.
                    new NearTermAnalysisSaveFile(MainDialog.this).writeToFile(returnFile);

                    JOptionPane.showMessageDialog(mainFrame, "Saved to " + returnFile + " strategy setting file", "Saved",
                            JOptionPane.INFORMATION_MESSAGE);
                }
                catch (Exception e1) {
                    // Save failures are only printed; the user sees no message.
                    e1.printStackTrace();
                }
            }
        });
    }

    public void executeButtonSetup(AbstractButton button) {
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                // Two dialogs come first: a yes/no reminder about the output options, where No
                // aborts, and then a plain notice about run time.
                int n = JOptionPane
                    .showConfirmDialog(
                            mainFrame,
                            "Please confirm that you enabled all of the required matrix output\n"
                                    + "Agent communication network, Agent-to-Knowledge network, and probability of\n"
                                    + "interaction network will not be generated if you don't check the options \n"
                                    + "under Output Options menu in the Near Term Window\n", "Save the various network outputs",
                            JOptionPane.YES_NO_OPTION);
                if (n == JOptionPane.NO_OPTION)
                    return;
                JOptionPane
                .showMessageDialog(
                        mainFrame,
                        "The near term calculation may take a long time \n"
                        + "if you specified many replications, simulated times, \n"
                        + "or nodes in the meta-network. You can estimate the \n"
                        + "whole running time based on the progress bar because \n"
                        + "each run will cost a similar run-time.", "Alert",
                        JOptionPane.INFORMATION_MESSAGE);

                // Runs only with at least one case and a loaded reader; otherwise the error in the
                // else branch is shown.
                if (cases != null && cases.length != 0 && metaMat != null) {
                    try {
                        // Field 1 gives timeperiod_count and field 0 gives replication_count.
                        // These are written to outputSetting before the nodeset checks below, so
                        // an abort later still leaves them updated.
                        mainProcedure.outputSetting.timeperiod_count = new Integer(settingAdvancedField[1].getText());
                        mainProcedure.outputSetting.replication_count = new Integer(settingAdvancedField[0].getText());
                    } catch (NumberFormatException e1) {
                        JOptionPane.showMessageDialog(mainFrame, "Integer values are needed for the length and the replication of simulations",
                                "Parameter setting error", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    try {

                    // The merged sets are built into mat, a MetaMatrix constructed from
                    // dynamicNet, and merge receives both of them.
                    MetaMatrix mat = new MetaMatrix(dynamicNet);

                    NodesetMergeHandler nodesetMerger = new NodesetMergeHandler();
                    
                    // set nodesetMerger the merged agent set.
                    
                    if (mainProcedure.agent_nodesets.size() == 0) {
                    	// Agent, knowledge and task selections must each be non-empty; the belief
                    	// selection may be empty.
                    	JOptionPane.showMessageDialog(mainFrame, "At least one agent nodeset must be selected",
                              "Nodeset Selection Error", JOptionPane.ERROR_MESSAGE);
                    	return;
                    }

                    if (mainProcedure.knowledge_nodesets.size() == 0) {
                    	JOptionPane.showMessageDialog(mainFrame, "At least one knowledge nodeset must be selected",
                              "Nodeset Selection Error", JOptionPane.ERROR_MESSAGE);
                    	return;
                    }
                    if (mainProcedure.task_nodesets.size() == 0) {
                    	JOptionPane.showMessageDialog(mainFrame, "At least one task nodeset must be selected",
                              "Nodeset Selection Error", JOptionPane.ERROR_MESSAGE);
                    	return;
                    }
                    // Each selection list is registered under a fixed merged name: merged_agent,
                    // merged_knowledge, merged_task, merged_belief.
                    nodesetMerger.add_mergeset("merged_agent", mainProcedure.agent_nodesets);
                    nodesetMerger.add_mergeset("merged_knowledge", mainProcedure.knowledge_nodesets);
                    nodesetMerger.add_mergeset("merged_task", mainProcedure.task_nodesets);
                    nodesetMerger.add_mergeset("merged_belief", mainProcedure.belief_nodesets);
                    nodesetMerger.merge(mat, dynamicNet);

					// Same temporary path that showInterface wrote, so the merged network
					// overwrites that file; write errors are only printed.
					File inputDynetML = new File(System.getProperty("java.io.tmpdir") + getOSDependentDelim() + "output_tmpDynet" + getOSDependentDelim() + "tmpDynet.xml");
					
					mat.setFileName(inputDynetML.getAbsolutePath());
					
					try {
						mat.writeToFile(inputDynetML);
					} catch (IOException e2) {
						e2.printStackTrace();
					} catch (XMLStreamException e2) {
						e2.printStackTrace();
					}
                    
                    NearTermAnalysis nearTermAnalysisReport = new NearTermAnalysis();
                    ArrayList tempCases = new ArrayList();
                    // cases[0] exists here because the branch condition requires a non-empty
                    // array.
                    tempCases.add(cases[0]);
                    // Builds the list that is actually run: the baseline at index 0 is always
                    // kept, and a later case is added once when it has no node type or at least
                    // one entry that is not "resource" or "Resource".
                    for(int i = 1; i < cases.length; i++)
                    {
                    	// Example: [base, A{"resource"}, B{"Resource","agent"}, C with null
                    	// nodeType] runs as [base, B, C]; A is dropped because its only type is
                    	// resource.
                    	boolean keep = cases[i].nodeType == null || cases[i].nodeType.length == 0;
                    	for(int k = 0; !keep && k < cases[i].nodeType.length; k++)
                    		if(!"resource".equals(cases[i].nodeType[k]) && !"Resource".equals(cases[i].nodeType[k]))
                    			keep = true;
                    	if(keep)
                    		tempCases.add(cases[i]);
                    }
                    // Converts the raw ArrayList to the Event[] that executeNearTermAnalysis
                    // takes.
                    Event[] tempCases2 = new Event[tempCases.size()]; 
                    tempCases.toArray(tempCases2);
                    // The filtered list is run on its own; the dialog's cases stay as they are.
                    nearTermAnalysisReport.executeNearTermAnalysis(MainDialog.this, tempCases2, 
                    		mainProcedure.outputSetting, metaMat, tmp_outputDir, false, mainProcedure, mainProcedure.mat);
                }
                catch (Exception e1) {
                    // Any failure during merging or analysis is printed and nothing is shown to
                    // the user.
                    e1.printStackTrace();                	
                }
                }
                else {
                	JOptionPane.showMessageDialog(mainFrame, "DynetML input and isolation cases are needed",
                            "Parameter setting error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
    }

    public int getTimeStep() {
        // Parses field 1; non-integer text throws NumberFormatException to the caller.
        return new Integer(settingAdvancedField[1].getText()).intValue();
    }

    public int getReplication() {
        // Parses field 0, with the same NumberFormatException on non-integer text.
        return new Integer(settingAdvancedField[0].getText()).intValue();
    }

    public Event[] getEvents() {
        // Returns the live array, not a copy.
        return cases;
    }

    public void setTimeStep(int input) {
        // Only sets the field text; key listeners do not fire, so the time line length is not
        // updated by this call.
        settingAdvancedField[1].setText(input + "");
    }

    public void setReplication(int input) {
        settingAdvancedField[0].setText(input + "");
    }

    public void setEvents(Event[] input) {
        // Replaces the array without redrawing; call showCasesInList afterwards to refresh the
        // table, label and time line.
        cases = input;
    }


	/**
	 * Called when the near term simulation has finished; shows the results
	 * and refreshes the list of cases.
	 */
	public void retrieveNearTermAnalysisResult(SimulationCase[] returnedCases)
		{
			// After the results are shown, the list is redrawn.
			mainProcedure.executeResultDialog(metaMat, returnedCases, terminalMode, path);
			// showCasesInList also resets the time line to the baseline and refreshes the
			// run-count label from cases.
			showCasesInList();
			mainFrame.repaint();
		}



    /**
	 * Add keyboard event for simulation length so when time-point changes, time
	 * line change as well.
	 * 
	 * @param txtField
	 *                target textFeild for this event
	 */
	public void changeTimePointEvent(final JTextField txtField) {
		// Only keyReleased does work, so the time line follows the field after each keystroke.
		txtField.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
			}

			public void keyTyped(KeyEvent e) {
			}

			public void keyReleased(KeyEvent e) {
				try {
					// Text that is not an integer, such as an empty field while typing, is ignored
					// and the time line keeps its last length. outputSetting is not touched here;
					// it is read only on execute.
					timeLine.setLength(new Integer(txtField.getText())
							.intValue());
					timeLine.repaint();
					mainFrame.repaint();
				} catch (NumberFormatException ex) {
				}

			}
		});
	}

	public void changeReplicationEvent(final JTextField txtField) {
		// Recomputes the run-count label after every key release in the replication field.
		txtField.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
			}

			public void keyTyped(KeyEvent e) {
			}

			public void keyReleased(KeyEvent e) {
				updateRunInfo();
			}
		});
	}

	public void updateRunInfo() {
		int replication = 0;
		try {
			// Text that does not parse leaves replication at 0, so the label then reads "Total 0
			// runs".
			replication = Integer.valueOf(settingAdvancedField[0].getText());
		} catch (Exception e) {
		}

		int totalEvents;
		// A null case list is counted as one case, matching the single baseline that
		// showCasesInList creates.
		if (cases == null)
			totalEvents = 1;
		else
			totalEvents = cases.length;

		// Example: 3 cases and "5" in the field give "Total 15 runs = 3 simulation cases X 5
		// replications for each case".
		lblAdvancedRunInfo.setText("Total " + (replication * totalEvents) + " runs = " + totalEvents + " simulation cases X "
				+ replication + " replications for each case");

	}

	public void removeAllIsolationCases(AbstractButton button) {
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The empty array is replaced in showCasesInList by one new Event, so the old
				// baseline object is replaced too.
				cases = new Event[0];
				showCasesInList();
			}
		});

	}

	public void removeSelectedIsolationCases(AbstractButton button) {
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Relies on table rows lining up with cases and on column 0 holding Boolean check
				// values.
				if (cases == null || cases.length == 0)
					return;
					// First pass counts the rows to keep: row 0 always, and any other row whose
					// column-0 box is unticked.
					int counter = 0;
					boolean temp;
					for (int i = 0; i < simulationTable.getRowCount(); i++) {
						temp = ((Boolean) simulationTable.getValueAt(i, 0)).booleanValue();
						if (i == 0 || !temp)
							counter++;
					}
					// Second pass copies the kept rows in order. Example: four rows with ticks
					// [true, true, false, true] keep rows 0 and 2, giving a two-element array.
					Event[] newCases = new Event[counter];
					counter = 0;
					for (int i = 0; i < simulationTable.getRowCount(); i++) {
						temp = ((Boolean) simulationTable.getValueAt(i, 0)).booleanValue();
						if (i == 0 || !temp) {
							newCases[counter] = cases[i];

							counter++;
						}
					}
					cases = newCases;
					showCasesInList();
				
			}

		});

	}

	public void addAutomaticIsolationCase(AbstractButton button) {
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Generated cases go through addSimulationCases, so ones equal to existing cases
				// are skipped.
				Event[] temp = NearTermAnalysis.getSimulationCasesOneByOne(metaMat, tmp_outputDir,
							mainProcedure.outputSetting, DEFAULT_CUT_OFF);
				addSimulationCases(temp);
			}
		});

	}

	public void addSimulationCases(Event[] addedCases) {
		// First pass counts added cases that are not equal to any existing case; only existing
		// cases are checked, so two equal entries inside addedCases are both kept.
		int counter = 0;
		if (cases == null)
			cases = new Event[0];
		for (int i = 0; i < addedCases.length; i++) {
			boolean isDuplicate = false;
			for (int j = 0; j < cases.length; j++)
				if (addedCases[i].equals(cases[j])) {
					isDuplicate = true;
					break;
				}
			if (!isDuplicate)
				counter++;
		}
		Event[] newCases = new Event[cases.length + counter];
		counter = 1;
		// Requires cases to already hold the baseline at index 0; the baseline stays first.
		newCases[0] = cases[0];
		// New cases go directly after the baseline, and the older non-baseline cases follow them.
		for (int i = 0; i < addedCases.length; i++) {
			boolean isDuplicate = false;
			for (int j = 0; j < cases.length; j++)
				if (addedCases[i].equals(cases[j])) {
					isDuplicate = true;
					break;
				}
			if (!isDuplicate) {
				newCases[counter] = addedCases[i];
				counter++;
			}
		}
		// Example: cases [base, X] and added [X, Y, Z] give a count of 2 and the result [base, Y,
		// Z, X].
		for (int j = 1; j < cases.length; j++) {

			newCases[counter] = cases[j];
			counter++;
		}
		cases = newCases;
		showCasesInList();
	}

	public void showCasesInList() {
		// A null or empty list becomes a single fresh Event, which keeps the baseline-at-index-0
		// rule true for all later code.
		if (cases == null || cases.length == 0) {
			cases = new Event[1];
			cases[0] = new Event();
		}
		updateRunInfo();
		// The old pane is removed and a new one added, so the box keeps only the label row and one
		// table pane.
		simulationBox.remove(simulationPane);
		simulationPane = makeSimulationListPanel();
		simulationBox.add(simulationPane);
		simulationBox.revalidate();
		simulationBox.repaint();
		// When the time line shows no event yet, the baseline is shown.
		if (timeLine.event == null) {
			timeLine.setupAndShowEvent(cases[0]);
		}
		int highlightedEvent = 0;
		for (int i = 0; i < cases.length; i++)
			if (cases[i] == timeLine.event) {
				highlightedEvent = i;
				break;
			}
		// After every redraw the time line shows the baseline, matching row 0, which
		// makeSimulationListPanel selects in the new table.
		timeLine.setupAndShowEvent(cases[0]);
		mainFrame.repaint();
	}

	/**
	 * Display all simulation cases in a list panel
	 * @return
	 *         the list of injected simulation cases in a panel
	 */
	public JPanel makeSimulationListPanel() {
		JPanel spanel;
		spanel = new JPanel();
		// A one-row GridLayout lets the scroll pane fill the whole panel.
		spanel.setLayout(new GridLayout(1, 0));

		// Each call builds a new model from the current cases array.
		tableModel = new SimulDisplayModel(cases);

		// Default widths for the first build; column 1 gets the most room.
		int maxWidth0 = 200;
		int maxWidth2 = 100;
		int width0 = 200;
		int width1 = 1000;
		int width2 = 100;

		boolean isOldWidth = false;

		if (simulationTable != null) {
			// Keep the column widths of the previous table
			width0 = simulationTable.getColumnModel().getColumn(0).getWidth();
			// Widths are read from the old table before it is replaced, so a user's column
			// resizing survives each redraw.
			width1 = simulationTable.getColumnModel().getColumn(1).getWidth();
			width2 = simulationTable.getColumnModel().getColumn(2).getWidth();
			isOldWidth = true;
		}

		simulationTable = new JTable(tableModel);

		// Called before the selection listener is attached, so it does not move the time line. It
		// needs at least one row, which every caller ensures by giving cases at least one entry.
		simulationTable.setRowSelectionInterval(0, 0);

		// Columns 0 and 2 are capped at 200 and 100 pixels; column 1 takes the remaining width.
		simulationTable.getColumnModel().getColumn(0).setMaxWidth(maxWidth0);
		simulationTable.getColumnModel().getColumn(2).setMaxWidth(maxWidth2);

		if (isOldWidth) {
			simulationTable.getColumnModel().getColumn(0).setWidth(width0);
			simulationTable.getColumnModel().getColumn(1).setWidth(width1);
			simulationTable.getColumnModel().getColumn(2).setWidth(width2);
			simulationTable.getColumnModel().getColumn(0).setPreferredWidth(width0);
			simulationTable.getColumnModel().getColumn(1).setPreferredWidth(width1);
			simulationTable.getColumnModel().getColumn(2).setPreferredWidth(width2);
		}

		simulationTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent e) {
				DefaultListSelectionModel selectionModel = (DefaultListSelectionModel) e.getSource();
				// The lead index is checked against the current length of cases, which the
				// listener reads at event time; an index past the end leaves the time line as it
				// is.
				if (selectionModel.getLeadSelectionIndex() < cases.length) {
					timeLine.setupAndShowEvent(cases[selectionModel.getLeadSelectionIndex()]);
				}
				timeLine.revalidate();
				timeLine.repaint();
				mainFrame.repaint();
			}
		});


		simulationTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				Point p = e.getPoint();
		  		int row = simulationTable.rowAtPoint(p);
		  		int column = simulationTable.columnAtPoint(p);
		  		Object value = simulationTable.getValueAt(row, column);
		  		// Only a click on a cell whose value is the "Delete" string acts; row 0, the
		  		// baseline, is refused with a message.
		  		if (value == "Delete") {
		  			if (row==0)
		  			{
		  				JOptionPane.showMessageDialog(simulationTable, "Cannot delete baseline");
		  			}
		  			else
		  			{
						Object[] options = {"Delete it", "Cancel"};
				        int n = JOptionPane.showOptionDialog(simulationTable,
				            "Delete the selected row?",
				            "Confirm deletion",
				            JOptionPane.YES_NO_OPTION,
				            JOptionPane.QUESTION_MESSAGE,
				            null,
				            options,
				            options[1]);
				        // The second option, Cancel, is the default choice, so only an explicit
				        // "Delete it" removes the case.
				        if (n == JOptionPane.YES_OPTION) {
				            // Example: four cases and row 2 copy indices 0–1, then index 3 into
				            // slot 2, giving three cases.
				            Event[] newCases = new Event[cases.length - 1];
				            System.arraycopy(cases, 0, newCases, 0, row);
				            System.arraycopy(cases, row + 1, newCases, row, cases.length - row - 1);
				            cases = newCases;
				            showCasesInList();
					}
		  			}
				}
			}
		});

		JScrollPane containingPane = new JScrollPane(simulationTable);
		spanel.add(containingPane);

		return spanel;
	}

	/*
	 * Setup widgets in the UI
	 */
	public void setupUIwithMetaMat() {
		// Discards any earlier cases and starts again from a single baseline Event.
		cases = new Event[1];
		cases[0] = new Event();

		// Unlike showCasesInList, updateRunInfo is not called, so the label keeps the text set
		// when the panel was built.
		simulationBox.remove(simulationPane);
		simulationPane = makeSimulationListPanel();
		simulationBox.add(simulationPane);
		simulationBox.repaint();
		timeLine.setupAndShowEvent(cases[0]);
		mainFrame.repaint();
	}

	public void showSimulationCaseCreateWizard(AbstractButton button) {
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A non-integer in either settings field throws NumberFormatException before the
				// wizard opens.
				int replication = new Integer(settingAdvancedField[0].getText()).intValue();
				int length_of_run_time = new Integer(settingAdvancedField[1].getText()).intValue();

				// The wizard receives this dialog along with the current replication and
				// time-point values, the reader and the output directory.
				new SimulationCaseCreateWizard(replication, length_of_run_time, metaMat, tmp_outputDir, MainDialog.this, mainProcedure);
			}
		});

	}
	
	
	private Box parse_metamatrix_and_gen_agent_choice_pannel() {
        // Builds four side-by-side lists that choose which nodesets act as agents, knowledge,
        // tasks and beliefs.
        Box node_choice_pannel = new Box(BoxLayout.PAGE_AXIS);

        node_choice_pannel.setBorder(BorderFactory.createTitledBorder("nodeset config"));
        // The second border replaces the first; only "Nodeset Config" is shown.
        node_choice_pannel.setBorder(BorderFactory.createTitledBorder("Nodeset Config"));

        JPanel p = new JPanel();
        // GridLayout with a nonzero row count ignores the column count, so the glue and the four
        // list panels end up in one row.
        p.setLayout(new GridLayout(1,1));
        p.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        node_choice_pannel.add(p);
        p.add(Box.createHorizontalGlue());
       
        // Each list has one more entry than there are nodesets, to make room for "none" at index
        // 0.
        String nodeset_agent_choice[] = new String[dynamicNet.getNodesets().size() + 1];
        String nodeset_knowledge_choice[] = new String[dynamicNet.getNodesets().size() + 1];
        String nodeset_task_choice[] = new String[dynamicNet.getNodesets().size() + 1];
        String nodeset_belief_choice[] = new String[dynamicNet.getNodesets().size() + 1];
        nodeset_agent_choice[0] = "none";
        nodeset_knowledge_choice[0] = "none";
        nodeset_task_choice[0] = "none";
        nodeset_belief_choice[0] = "none";
        // Nodeset ids are copied in dynamicNet order; for nodesets [agent, task] each list reads
        // ["none", "agent", "task"].
        for (int i = 0; i < dynamicNet.getNodesets().size(); i++) {
			String nodesetId = dynamicNet.getNodesets().get(i).getId();
			nodeset_agent_choice[i+1] = nodesetId;
			nodeset_knowledge_choice[i+1] = nodesetId;
			nodeset_task_choice[i+1] = nodesetId;
			nodeset_belief_choice[i+1] = nodesetId;
        }
        
        // there are 4 nodesets to claim.
        
        // add agent panel
        JList id_list_agent = new JList();
        id_list_agent.setListData(nodeset_agent_choice);
        // Index 0 ("none") is selected before the listener is attached, so this initial selection
        // does not reach mainProcedure's lists.
        id_list_agent.setSelectedIndex(0);
        id_list_agent.setVisibleRowCount(nodeset_agent_choice.length);
        JScrollPane scrollP = new JScrollPane();
        scrollP.getViewport().setView(id_list_agent);

        JPanel p2 = new JPanel();
        p2.setLayout(new GridLayout(1,1));

        p2.setBorder(BorderFactory.createTitledBorder("Agent Nodeset Choice"));
        p2.add(scrollP);
        // The listener gets the mainProcedure list that execute later checks for at least one
        // entry; the knowledge, task and belief lists are wired the same way.
        id_list_agent.addListSelectionListener(new DataMorphListListener(this.dynamicNet, id_list_agent, this.mainProcedure.agent_nodesets));
        p.add(p2);

        // add knowledge panel
        JList id_list_knowledge = new JList();
        id_list_knowledge.setListData(nodeset_knowledge_choice);
        id_list_knowledge.setSelectedIndex(0);
        id_list_knowledge.setVisibleRowCount(nodeset_knowledge_choice.length);
        JScrollPane scrollP2 = new JScrollPane();
        scrollP2.getViewport().setView(id_list_knowledge);

        JPanel p3 = new JPanel();
        p3.setLayout(new GridLayout(1,1));
        p3.setBorder(BorderFactory.createTitledBorder("Knowledge Nodeset Choice"));
        p3.add(scrollP2);
        id_list_knowledge.addListSelectionListener(new DataMorphListListener(this.dynamicNet, id_list_knowledge, this.mainProcedure.knowledge_nodesets));
        p.add(p3);
        
        // add task panel
        JList id_list_task = new JList();
        id_list_task.setListData(nodeset_task_choice);
        id_list_task.setSelectedIndex(0);
        id_list_task.setVisibleRowCount(nodeset_task_choice.length);
        JScrollPane scrollP3 = new JScrollPane();
        scrollP3.getViewport().setView(id_list_task);

        JPanel p4 = new JPanel();
        p4.setLayout(new GridLayout(1,1));
        p4.setBorder(BorderFactory.createTitledBorder("Task Nodeset Choice"));
        p4.add(scrollP3);
        id_list_task.addListSelectionListener(new DataMorphListListener(this.dynamicNet, id_list_task, this.mainProcedure.task_nodesets));
        p.add(p4);
        
        // add belief panel
        JList id_list_belief = new JList();
        id_list_belief.setListData(nodeset_belief_choice);
        id_list_belief.setSelectedIndex(0);
        id_list_belief.setVisibleRowCount(nodeset_belief_choice.length);
        JScrollPane scrollP4 = new JScrollPane();
        scrollP4.getViewport().setView(id_list_belief);

        JPanel p5 = new JPanel();
        p5.setLayout(new GridLayout(1,1));
        p5.setBorder(BorderFactory.createTitledBorder("Belief Nodeset Choice"));
        p5.add(scrollP4);
        id_list_belief.addListSelectionListener(new DataMorphListListener(this.dynamicNet, id_list_belief, this.mainProcedure.belief_nodesets));
        p.add(p5);
        return node_choice_pannel;
	}

	private JPanel makeAdvancedModePanel(JPanel panel_advanced) {

        Box box0 = new Box(BoxLayout.PAGE_AXIS);
        
        box0.setBorder(BorderFactory.createTitledBorder("Settings"));
        int height;
        int width;
        height = (int) settingAdvancedField[0].getPreferredSize().getHeight();
        width = (int) settingAdvancedField[0].getPreferredSize().getHeight();
        // Both settings fields get the same maximum size, which stops the LINE_AXIS boxes from
        // stretching them across the row.
        for (int i = 0; i < settingAdvancedField.length; i++)
            settingAdvancedField[i].setMaximumSize(new Dimension(width, height));

        // The nodeset choice panel goes at the top of the Settings box, above the global
        // parameters.
        Box pre_box0 = parse_metamatrix_and_gen_agent_choice_pannel();
        box0.add(pre_box0);

        Box paramBox = new Box(BoxLayout.PAGE_AXIS);
        paramBox.setBorder(BorderFactory.createTitledBorder("Global parameters"));

        Box box1 = new Box(BoxLayout.LINE_AXIS);
        box1.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        JLabel lblAdvancedReplicationToRun;
        lblAdvancedReplicationToRun = new JLabel("<html>The number of replications - The replications mean repeated simulations with a same simulation setup and different random seeds.");

        box1.add(lblAdvancedReplicationToRun);
        box1.add(Box.createHorizontalGlue());
        box1.add(settingAdvancedField[0]);
		// Edits in the replication field refresh the run-count label.
		changeReplicationEvent(settingAdvancedField[0]);

        paramBox.add(box1);
        box1 = new Box(BoxLayout.LINE_AXIS);
        box1.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        JLabel lblLengthOfTheRun;
        lblLengthOfTheRun = new JLabel("<html>The number of simulated time-points - The number of simulated time points determines the length of each simulation. Dynet will iterate the agent interactions for the number of times");
        box1.add(lblLengthOfTheRun);

        box1.add(Box.createHorizontalGlue());
        box1.add(settingAdvancedField[1]);
        paramBox.add(box1);
		// Edits in the time-point field resize the time line.
		changeTimePointEvent(settingAdvancedField[1]);

        box0.add(paramBox);
        box1 = new Box(BoxLayout.LINE_AXIS);
        box1.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        JButton b = new JButton("Add new simulation cases");
        showSimulationCaseCreateWizard(b);

        box1.add(Box.createHorizontalGlue());
        box1.add(b);

        box1.add(Box.createHorizontalStrut(50));
        JButton b2 = new JButton("Add intel-report based simulation cases");
        addAutomaticIsolationCase(b2);
        box1.add(b2);

        box1.add(Box.createHorizontalStrut(50));
        JButton b3 = new JButton("Remove all the simulations");
        removeAllIsolationCases(b3);
        box1.add(b3);

        box1.add(Box.createHorizontalStrut(50));
        
        JButton button2 = new JButton("<");
        button2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Moving the selection up fires the table's selection listener, which puts that
                // case on the time line.
                int row = simulationTable.getSelectedRow();
                if (row == 0)
                    return; // already at the first row
                row--;
                simulationTable.setRowSelectionInterval(row, row);
                timeLine.repaint();
                simulationTable.repaint();
                mainFrame.repaint();
            }
        });
        box1.add(button2);
        box1.add(Box.createHorizontalStrut(10));
        JButton button = new JButton(">");
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int row = simulationTable.getSelectedRow();
                // Stops at the last case; otherwise the selection moves down one row.
                if (row == cases.length - 1)
                    return;
                row++;
                simulationTable.setRowSelectionInterval(row, row);
                timeLine.repaint();
                simulationTable.repaint();
                mainFrame.repaint();
            }
        });
        box1.add(button);

        box1.add(Box.createHorizontalGlue());
        // The width 99999 lets the row stretch across the window, while its height stays at the
        // minimum.
        box1.setMinimumSize(new Dimension(99999, (int) box1.getMinimumSize().getHeight()));
        box1.setPreferredSize(new Dimension(99999, (int) box1.getMinimumSize().getHeight()));
        box1.setMaximumSize(new Dimension(99999, (int) box1.getMinimumSize().getHeight()));

        box0.add(box1);

        paramBox = new Box(BoxLayout.LINE_AXIS);
        paramBox.setBorder(BorderFactory.createTitledBorder("Simulation time line"));
        // The initial length comes from field 1, "5" by default; later edits reach it through
        // changeTimePointEvent.
        timeLine = new SimulationTimeLine(new Integer(settingAdvancedField[1].getText()).intValue());
        paramBox.add(timeLine);
        paramBox.setMaximumSize(new Dimension(99999, 100));
        paramBox.setPreferredSize(new Dimension(99999, 100));
        paramBox.setMinimumSize(new Dimension(99999, 100));

        box0.add(paramBox);

        simulationBox = new Box(BoxLayout.PAGE_AXIS);
        simulationBox.setBorder(BorderFactory.createTitledBorder("Cases to simulate"));

        box1 = new Box(BoxLayout.LINE_AXIS);
        
        box1.add(Box.createHorizontalGlue());
        // On the first build, cases is still null and the field holds "1", so the label starts as
        // "Total 1 runs = 1 simulation cases X 1 replications for each case".
        int replication = 0;
        replication = Integer.valueOf(settingAdvancedField[0].getText());

        int totalEvents;
        if (cases == null)
            totalEvents = 1;
        else
            totalEvents = cases.length;


        lblAdvancedRunInfo = new JLabel("Total " + (replication * totalEvents) + " runs = " + totalEvents + " simulation cases X "
            + replication + " replications for each case");
        lblAdvancedRunInfo.setFont(new java.awt.Font("Serif", java.awt.Font.BOLD, 15));

        box1.add(lblAdvancedRunInfo, BorderLayout.CENTER);

        box1.add(Box.createHorizontalGlue());
        simulationBox.add(box1);

        // When called from showInterface, metaMat is still null here, because the reader is built
        // after the GUI. A blank 200-pixel placeholder is used until setupUIwithMetaMat replaces
        // it.
        if (metaMat != null && metaMat.intel != null) {
            simulationPane = makeSimulationListPanel();
        } else {
            simulationPane = new JPanel();
            simulationPane.setMinimumSize(new Dimension(99999, 200));
            simulationPane.setPreferredSize(new Dimension(99999, 200));
            simulationPane.setMaximumSize(new Dimension(99999, 200));
        }

        simulationBox.add(simulationPane);
        box0.add(simulationBox);

        paramBox = new Box(BoxLayout.PAGE_AXIS);
        paramBox.setBorder(BorderFactory.createTitledBorder("Input Data"));

        box1 = new Box(BoxLayout.LINE_AXIS);
        box1.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        JLabel label = new JLabel("MetaMatrix name");
        // Read-only field that shows the network id.
        metaFileName[1].setEditable(false);
        metaFileName[1].setText(this.dynamicNet.getId());
        

        box1.add(label);
        box1.add(Box.createRigidArea(new Dimension(7, 0)));
        box1.add(metaFileName[1]);

        paramBox.add(box1);

        Box p_save_cancel = new Box(BoxLayout.PAGE_AXIS);
        Box box1_2 = new Box(BoxLayout.LINE_AXIS);
        box1_2.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        box1_2.add(Box.createHorizontalGlue());
        JButton b_2 = new JButton("Execute");
        // The Execute and Cancel buttons share their handlers with the matching menu items.
        executeButtonSetup(b_2);
        box1_2.add(b_2);
        box1_2.add(Box.createRigidArea(new Dimension(10, 0)));
        JButton b_3 = new JButton("Cancel");
        cancelButtonSetup(b_3);
        box1_2.add(b_3);
        p_save_cancel.add(box1_2);

        int scrollPanelWidth = 99999;
        int scrollPanelHeight = (int) paramBox.getPreferredSize().getHeight();

        box0.setMaximumSize(new Dimension(scrollPanelWidth, 99999));
        paramBox.setMaximumSize(new Dimension(scrollPanelWidth, scrollPanelHeight));
        p_save_cancel.setMaximumSize(new Dimension(scrollPanelWidth, (int) p_save_cancel.getPreferredSize().getHeight()));

        // A new panel is built and returned; it stacks the input data, then the settings, then the
        // Execute/Cancel row.
        panel_advanced = new JPanel();
        
        panel_advanced.setLayout(new BoxLayout(panel_advanced, BoxLayout.PAGE_AXIS));
        panel_advanced.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        panel_advanced.add(paramBox); // Input data
        panel_advanced.add(box0); // Simulation parameters
        
        panel_advanced.add(p_save_cancel); // Execute and cancel buttons

        return panel_advanced;
    }

	public void editHighlightedCase(AbstractButton button) {
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Same parsing as the wizard button, so a non-integer field throws before the
				// wizard opens.
				int replication = new Integer(settingAdvancedField[0].getText()).intValue();
				int length_of_run_time = new Integer(settingAdvancedField[1].getText()).intValue();

				// The wizard receives the case at the selected row, relying on rows lining up with
				// cases.
				new SimulationCaseCreateWizard(replication, length_of_run_time, metaMat, tmp_outputDir, MainDialog.this, mainProcedure, cases[simulationTable.getSelectedRow()]);
			}
		});
	}

	/**
	 * Show the simulation progress with a progress bar
	 */
	public ProgessSimulation showProgress(NearTermAnalysis analysis, int totalEvents, boolean isNewGUI) {
		// Returns a ProgressDialog typed as the ProgessSimulation interface, built with the
		// analysis, the event count, the GUI flag and the preferences model.
		ProgessSimulation progressBar = new ProgressDialog(analysis, totalEvents, isNewGUI, preferencesModel);
		return progressBar;
	}

	public void showLoadError(String expectedDataset, String currentDataset) {
		// A single-button error dialog that lists both dataset names; the button result is
		// ignored.
		javax.swing.JOptionPane
				.showConfirmDialog(
						mainFrame,
						"Dataset from the strategy file does not match with the currently loaded dataset\n"
								+ "Dataset specified in the strategy file : " + expectedDataset + "\n"
								+ "Dataset currently loaded : " + currentDataset, "Dataset doesn't match",
						JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);

	}

	/**
	 * A single object serves as both renderer and editor for one table column and shows each
	 * cell's value as a button. Its constructor installs it on the given column.
	 */
	class ButtonColumn extends AbstractCellEditor implements TableCellRenderer, TableCellEditor, ActionListener {
		MainDialog me;

		JTable table;

		JButton renderButton;

		JButton editButton;

		String text;

		/**
		 * me is the dialog handed to the wizard when an edit is requested.
		 */
		public ButtonColumn(JTable table, int column, MainDialog me) {
			this.me = me;
			this.table = table;
			renderButton = new JButton();

			editButton = new JButton();
			editButton.setFocusPainted(false);
			editButton.addActionListener(this);

			TableColumnModel columnModel = table.getColumnModel();
			columnModel.getColumn(column).setCellRenderer(this);
			columnModel.getColumn(column).setCellEditor(this);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			// The baseline row gets no button.
			if (row == 0) {
				return null; // cannot delete origin
			}

			// Focus takes priority over selection for the button colours; an unfocused, unselected
			// cell uses the table foreground and the look-and-feel button background.
			if (hasFocus) {
				renderButton.setForeground(table.getForeground());
				renderButton.setBackground(UIManager.getColor("Button.background"));
			} else if (isSelected) {
				renderButton.setForeground(table.getSelectionForeground());
				renderButton.setBackground(table.getSelectionBackground());
			} else {
				renderButton.setForeground(table.getForeground());
				renderButton.setBackground(UIManager.getColor("Button.background"));
			}

			renderButton.setText((value == null) ? "" : value.toString());
			return renderButton;
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			// The cell text is kept so that getCellEditorValue returns it unchanged and the cell
			// value is not altered.
			text = (value == null) ? "" : value.toString();
			editButton.setText(text);
			return editButton;
		}

		public Object getCellEditorValue() {
			return text;
		}

		public void actionPerformed(ActionEvent e) {
			// Editing stops first so that the table is no longer in edit mode before the case list
			// changes.
			fireEditingStopped();
			if (simulationTable.getSelectedRow() == 0)
				return;
			// Without an explicit action command, a JButton reports its label, so the button text
			// "Edit" or "Delete" in any case picks the branch.
			if (e.getActionCommand().equalsIgnoreCase("EDIT")) {
				int replication = new Integer(settingAdvancedField[0].getText()).intValue();
				int length_of_run_time = new Integer(settingAdvancedField[1].getText()).intValue();

				new SimulationCaseCreateWizard(replication, length_of_run_time, metaMat, tmp_outputDir, me, mainProcedure, cases[simulationTable
						.getSelectedRow()]);
			}
			if (e.getActionCommand().equalsIgnoreCase("DELETE")) {
				// Nothing is deleted when only the baseline is left.
				if (cases == null || cases.length <= 1)
					return;
				Event[] newCases = new Event[simulationTable.getRowCount() - 1];
				int counter = 0;
				for (int i = 0; i < simulationTable.getRowCount(); i++) {

					// Every row except the selected one is copied; for example, four rows with row
					// 1 selected give [row 0, row 2, row 3].
					if (i == 0 || i != simulationTable.getSelectedRow()) {
						newCases[counter] = cases[i];
						counter++;
					}
				}
				// The shortened array replaces cases, and the table, label and time line are
				// rebuilt from it.
				cases = newCases;
				showCasesInList();

			}
		}

	}


}
