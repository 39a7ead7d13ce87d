/*
 * Builds the Script Runner main window, where task buttons and tag blocks, all wired to one shared
 * mouse handler, make up a script laid out across configured tabs, and where that script is saved,
 * loaded, preprocessed and run. Construction reads the script runner config into a ConfigLoader
 * published through GlobalEventManager, then builds the menu bar, one tab panel per configured
 * tab, one button panel per config name list (index-aligned with the tabs), and a message window
 * that takes over System.out. Every menu item reports to actionPerformed, which either changes the
 * tabs through ScriptLoader and ScriptWriter or starts a separate JVM through runProcess, blocking
 * until it exits and echoing its output. Tab changes swap the visible button panel in
 * stateChanged, and the file label's text doubles as the current script path for saving and for
 * chooser defaults.
 */
package edu.cmu.casos.script;

import edu.cmu.casos.gui.AutoMapHelp;
import edu.cmu.casos.gui.ConfigFileFilter;
import edu.cmu.casos.gui.Vars;

import java.awt.Adjustable;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.w3c.dom.Node;

/**
 * The frame is its own listener for both menu actions and tab selection changes, so
 * actionPerformed and stateChanged below are the only entry points for user commands apart from
 * the mouse handlers attached to buttons and tag blocks.
 */
public class ScriptRunner extends JFrame implements ActionListener, ChangeListener{

	/**
	 * Used as minimum, preferred and initial size at once, so the window opens at 800 by 600 and
	 * cannot be shrunk below that.
	 */
	private static final int WINDOW_WIDTH  = 800;
	private static final int WINDOW_HEIGHT = 600;
	/**
	 * Preferred row count of the message area; the vertical layout group pins the scroll pane to
	 * TEXT_AREA_HEIGHT anyway, so this mainly matters inside the scroll pane.
	 */
	private static final int OUTPUT_AREA_ROWS = 8;
	private static final int PAD = 5;
	
	/**
	 * Vertical gap shared by the tab content panels and the button panels, both of which use
	 * VerticalFlowLayout.
	 */
	private static final int BUTTON_PANEL_VGAP    = 0;
	private static final int BUTTON_PANEL_HMARGIN = 2;
	private static final int BUTTON_PANEL_VMARGIN = 2;
	/**
	 * Min, preferred and max width of the button column in the horizontal layout group, so extra
	 * window width always goes to the tabbed pane.
	 */
	private static final int BUTTON_PANE_WIDTH    = 80;
	private static final int DROP_PANEL_VGAP      = 0;
	/**
	 * Min, preferred and max height of the message window scroll pane, so extra window height
	 * always goes to the tab and button row.
	 */
	private static final int TEXT_AREA_HEIGHT = 150; 
	
	private static final Insets BUTTON_PANEL_INSETS = new Insets(21, 0, 2, 0);
	
	/**
	 * Sentinel text compared with equals in the preprocess and suggest-variables actions to decide
	 * whether a script has been loaded; any other label text counts as loaded.
	 */
	private static final String INITIAL_FILE_LABEL = new String("No working file loaded.");
	
	private JMenuBar bar = null;
	private JMenu filemenu = null,
	runmenu = null,
	editmenu = null,
	toolsmenu = null,
	proceduresmenu = null,
	helpmenu = null;
	
	/**
	 * Created only after initialize has built tabbedPane, since its constructor takes that pane;
	 * starts hidden and is also published through GlobalEventManager.
	 */
	private GlassPane glassPane = null;
	
	/**
	 * Single handler instance attached to every non-popup task button and the fixed parameter tag
	 * blocks here, and passed to ScriptLoader when a script is loaded;
	 * GlobalEventManager.dragHandler is a separate instance.
	 */
	private MouseInputHandler dragHandler = new MouseInputHandler();
	/**
	 * Built by initializeTabs and also published as GlobalEventManager.tabbedPane, which other
	 * classes and the tab-title lookups below read.
	 */
	private JTabbedPane tabbedPane = null;
	
	/**
	 * Single scroll pane whose viewport is switched between the panels in buttonPanels by
	 * stateChanged; null until initializeButtonPanels runs.
	 */
	private JScrollPane ButtonJScrollPane = null;
	
	/**
	 * One panel per config name list, in the same order as the tabs, so the panel at index i
	 * belongs to the tab at index i; stateChanged and reloadButtons rely on that alignment.
	 */
	private ArrayList<JPanel> buttonPanels = new ArrayList<JPanel>();
	
	/**
	 * Content panels of the tabs in tab order, the same panels shown inside each tab's viewport;
	 * passed to SuggestVariables.
	 */
	private ArrayList<JPanel> tabPanels = null;
	
	/**
	 * Its text is read back as a file path by the save, load and run actions, so it acts as the
	 * record of which script is open.
	 */
	private JLabel fileLabel = null;
	
	private JScrollPane outputAreaScrollPane = null;
	/**
	 * Receives everything printed to System.out once initializeOutputArea has redirected it,
	 * including output from child processes started by runProcess.
	 */
	private JTextArea outputArea = null;
	
	/* File Menu Items */
	private JMenuItem loadScriptFile = null,
						newScriptFile = null,
						saveScriptFile = null,
						saveScriptFileAs = null,
						runScript = null,
						runSuperScript = null,
						validateScript = null,
						saveLog = null,
						exit = null;
	/* Edit Menu Items */
	private JMenuItem preprocessScriptFile = null,
						script2BPEL = null,
						script2Package = null,
						suggestVariables = null;
	
	/* Tools Menu Items */
	private JMenuItem launchScriptConfigGUI = null,
						addPlugin = null;
	
	/* Procedures Menu Items */
	private JMenuItem runScriptFile = null,
						runSuperScriptFile = null;
	
	/**
	 * Replaces plain closing with a save prompt; because it calls System.exit itself, the process
	 * ends here whatever the user answers.
	 */
	private class WindowChangeHandler extends WindowAdapter {
		/**
		 * Runs before the frame's own EXIT_ON_CLOSE handling, so the save dialog appears while the
		 * window is still on screen.
		 */
		public void windowClosing(WindowEvent e) {
			int response = JOptionPane.showConfirmDialog(GlobalEventManager.scriptRunner, "Would you like to save your script?", "Save Script", JOptionPane.YES_NO_OPTION);
			if(response == JOptionPane.YES_OPTION) {
				// The options array returned must hold at least three entries, or building
				// newOptions throws ArrayIndexOutOfBoundsException and the save is never reached.
				String [] options = ScriptWriter.getErrorMessageOptions();
				String [] newOptions = {options[0], options[1], options[2]};
				ScriptWriter.setErrorMessageOptions(newOptions);
				// The current path is preselected in the chooser only when the label names an
				// existing file; otherwise saveAs opens with no selection.
				saveAs(new File(fileLabel.getText()).isFile());
			} else {
				// Goes to the message window, since System.out has been redirected there by
				// initialization.
				System.out.println("The script was not saved.");
			}
			// Releases the frame's native resources before the JVM is stopped.
			GlobalEventManager.scriptRunner.dispose();
			System.exit(0);
		}
	}
	
	/**
	 * Sets up a window with no script loaded; the steps run in a fixed order because later steps
	 * read globals that earlier steps publish.
	 */
	public ScriptRunner() {
		super("Script Runner");
		super.setDefaultCloseOperation(EXIT_ON_CLOSE);
		super.addWindowListener(new WindowChangeHandler());
		
		File scriptRunnerConfigFile = null;
		File defaultScriptRunnerConfigFile = null;
		
		// Published first so the error dialogs below, and any class that reaches back through
		// GlobalEventManager, can use this frame as parent.
		GlobalEventManager.scriptRunner = this;
		
		// Temp and automap directories are prepared before any config work, since later steps may
		// write into them.
		GlobalEventManager.makeTempDirectory();
		GlobalEventManager.makeAutomapDirectory();
		
		// Shortcut generation runs only when this check has set
		// GlobalEventManager.netFrameWorkInstalled.
		GlobalEventManager.checkNetFrameWorkInstalled(this);
		if(GlobalEventManager.netFrameWorkInstalled) {
			ScriptConfigGUI.generateShortcuts(this);
		}
		
		// A null result means no usable config file; the dialog is shown and
		// GlobalEventManager.exit is asked to stop the program.
		scriptRunnerConfigFile = GlobalEventManager.makeScriptRunnerConfig();
		if(scriptRunnerConfigFile == null) {
			JOptionPane.showMessageDialog(GlobalEventManager.scriptRunner, "Error: no script config file.", "Script Runner", JOptionPane.ERROR_MESSAGE, null);
			GlobalEventManager.exit(0);
		}
		
		// The default config is the source from which ScriptUpdater refreshes the working config
		// in the next step.
		defaultScriptRunnerConfigFile = GlobalEventManager.getDefaultScriptRunnerConfig();
		if(defaultScriptRunnerConfigFile == null) {
			JOptionPane.showMessageDialog(GlobalEventManager.scriptRunner, "Error: no default script config file.", "Script Runner", JOptionPane.ERROR_MESSAGE, null);
			GlobalEventManager.exit(0);
		}
		
		/* Update the script runner config from the default config */
		ScriptUpdater.updateScriptConfig(defaultScriptRunnerConfigFile, scriptRunnerConfigFile);
		
		// Published drag handler used elsewhere through GlobalEventManager; the buttons built in
		// this class use the dragHandler field instead.
		GlobalEventManager.dragHandler = new MouseInputHandler();
		// Must exist before initialize, because initializeTabs and initializeButtonPanels read the
		// tab list and button lists from it.
		GlobalEventManager.myConfigLoader = new ConfigLoader(scriptRunnerConfigFile);
		
		// Builds menus, tabs, button panels, message window and layout; after this returns,
		// tabbedPane is non-null and System.out points at the message window.
		initialize();
		
		// Needs the finished tabbedPane, so it cannot be created before initialize.
		glassPane = new GlassPane(tabbedPane);
		
		
		glassPane.setVisible(false);
		setGlassPane(glassPane);
		
		// Published after creation so other classes share this exact glass pane and button panel
		// list.
		GlobalEventManager.glassPane = glassPane;
		GlobalEventManager.buttonPanels = buttonPanels;
		
		// Shown last so the window appears only when fully built.
		super.setVisible(true);
	}
	
	/**
	 * Same startup as the no-argument constructor, followed by loading the given script; unlike
	 * that constructor it does not call ScriptUpdater.updateScriptConfig.
	 */
	public ScriptRunner(File file) {
		super("Script Runner");
		super.setDefaultCloseOperation(EXIT_ON_CLOSE);
		super.addWindowListener(new WindowChangeHandler());
		
		File scriptRunnerConfigFile = null;
		File defaultScriptRunnerConfigFile = null;
		
		GlobalEventManager.makeTempDirectory();
		GlobalEventManager.makeAutomapDirectory();
		
		GlobalEventManager.checkNetFrameWorkInstalled(this);
		if(GlobalEventManager.netFrameWorkInstalled) {
			ScriptConfigGUI.generateShortcuts(this);
		}
		
		scriptRunnerConfigFile = GlobalEventManager.makeScriptRunnerConfig();
		if(scriptRunnerConfigFile == null) {
			JOptionPane.showMessageDialog(GlobalEventManager.scriptRunner, "Error: no script config file.", "Script Runner", JOptionPane.ERROR_MESSAGE, null);
			GlobalEventManager.exit(0);
		}
		
		defaultScriptRunnerConfigFile = GlobalEventManager.getDefaultScriptRunnerConfig();
		if(defaultScriptRunnerConfigFile == null) {
			JOptionPane.showMessageDialog(GlobalEventManager.scriptRunner, "Error: no default script config file.", "Script Runner", JOptionPane.ERROR_MESSAGE, null);
			GlobalEventManager.exit(0);
		}
		
		GlobalEventManager.dragHandler = new MouseInputHandler();
		// Set here, after the config checks, so the error dialogs above are parented to whatever
		// GlobalEventManager.scriptRunner held before.
		GlobalEventManager.scriptRunner = this;
		GlobalEventManager.myConfigLoader = new ConfigLoader(scriptRunnerConfigFile);
		
		// The ConfigLoader above must be in place first, as initialize reads tab and button
		// definitions from it.
		initialize();
		
		glassPane = new GlassPane(tabbedPane);
		
		glassPane.setVisible(false);
		setGlassPane(glassPane);
		
		GlobalEventManager.glassPane = glassPane;
		GlobalEventManager.buttonPanels = buttonPanels;
		
		// The window is shown before the file is loaded, so validation dialogs and load messages
		// appear over a visible frame.
		super.setVisible(true);
		
		File scriptFile = file;
		
		// May change the path: a missing suffix gets the default script type and an unrecognized
		// one is replaced by it, so the file loaded can differ from the one given.
		scriptFile = validateEnteredFile(scriptFile);
		// A path that does not name an existing file is created empty; if creation fails or
		// throws, loading is abandoned and the label keeps its initial text.
		if(!scriptFile.isFile()) {
			boolean creationSuccessful = false;
			try {
				creationSuccessful = scriptFile.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			if(!creationSuccessful) {
				JOptionPane.showMessageDialog(this, scriptFile.getPath()+" is invalid. No script was loaded.", "Script Runner", JOptionPane.WARNING_MESSAGE);
				System.out.println(scriptFile.getPath()+" is invalid. No script was loaded.");
				return;
			}
		}
		
		// Existing tag blocks are cleared first so the loaded script does not merge with what is
		// on screen; the fixed Settings block in the parameters tab survives.
		clearTagBlocks();
		
		// Uses this frame's dragHandler so blocks created from the file respond to the mouse like
		// those built by hand.
		ScriptLoader.loadScript(dragHandler, tabbedPane, scriptFile);
		fileLabel.setText(scriptFile.getPath());
		System.out.println(scriptFile.getPath()+" successfully loaded.");
	}
	
	/**
	 * Builds every child component and then the GroupLayout; the layout step comes last because it
	 * refers to tabbedPane, ButtonJScrollPane, outputAreaScrollPane and fileLabel, which must all
	 * exist by then.
	 */
	private void initialize() {
		/* Set initial window size */
		Dimension size = new Dimension(WINDOW_WIDTH, WINDOW_HEIGHT);
		setMinimumSize(size);
		setPreferredSize(size);
		setSize(size);
		
		/* Set initial window icon */
		setIconImage(new ImageIcon(Vars.icons+"runscript.png").getImage());
		
		// Tabs are built before button panels because initializeButtonPanels reads tab titles by
		// index from GlobalEventManager.tabbedPane.
		initializeMenuBar();
	
		/* TabbedPane */
		initializeTabs();
		
		/* Button Panels */
		initializeButtonPanels();
		
		/* Output Area */
		initializeOutputArea();
		
		/* File label */
		fileLabel = new JLabel(INITIAL_FILE_LABEL);
		
		/* GroupLayout */
		GroupLayout layout = new GroupLayout(getContentPane());
        // GroupLayout must be installed on the same container it was built for, the content pane.
        getContentPane().setLayout(layout);
        
        // Automatic gaps add the standard spacing around the edges and between components, so no
        // explicit gaps are declared.
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        
        // Horizontally the file label, the tab-and-button row and the message window are stacked
        // in parallel; inside the row the tabs take the free width and the button column stays at
        // BUTTON_PANE_WIDTH.
        GroupLayout.ParallelGroup hGroup = layout.createParallelGroup();
        hGroup.addComponent(fileLabel, GroupLayout.Alignment.LEADING).
        	addGroup(GroupLayout.Alignment.CENTER, layout.createSequentialGroup().addComponent(tabbedPane).
                    addComponent(ButtonJScrollPane, BUTTON_PANE_WIDTH, 
                    		     BUTTON_PANE_WIDTH, BUTTON_PANE_WIDTH)).
            addComponent(outputAreaScrollPane);
        
        // Vertically the label comes first, then the tab-and-button row sharing one height, then
        // the message window pinned at TEXT_AREA_HEIGHT.
        GroupLayout.SequentialGroup vGroup = layout.createSequentialGroup();
        vGroup.addComponent(fileLabel).
        	addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).
        			addComponent(tabbedPane).addComponent(ButtonJScrollPane)).
            addComponent(outputAreaScrollPane, TEXT_AREA_HEIGHT, TEXT_AREA_HEIGHT, 
            		     TEXT_AREA_HEIGHT);
        
        // Both axes must be set, or GroupLayout fails at layout time.
        layout.setHorizontalGroup(hGroup);
        layout.setVerticalGroup(vGroup);		
		
	}
	
	/**
	 * Each item that has a field is compared by reference in actionPerformed; items held only in
	 * locals are matched by their index in their menu.
	 */
	private void initializeMenuBar() {
		/* Set initial menu bar */
		bar = new JMenuBar();
		// The menus are added to this local bar, and this local bar is the one installed by
		// setJMenuBar at the end.
		JMenuBar bar = new JMenuBar();
	
		/* File Menu */
		filemenu = new JMenu("File");
		filemenu.setMnemonic('F');
		// Menus appear left to right in the order added: File, Run, Edit, Tools, Procedures, Help.
		bar.add(filemenu);
		
		loadScriptFile = new JMenuItem("Load Script File", new ImageIcon(Vars.icons+"input.png"));
		filemenu.add(loadScriptFile);
		loadScriptFile.addActionListener(this);
		
		newScriptFile = new JMenuItem("New Script File", new ImageIcon(Vars.icons+"newscript.png"));
		filemenu.add(newScriptFile);
		newScriptFile.addActionListener(this);
		
		filemenu.addSeparator();
		
		saveScriptFile = new JMenuItem("Save", new ImageIcon(Vars.icons+"save.png"));
		filemenu.add(saveScriptFile);
		saveScriptFile.addActionListener(this);
		
		saveScriptFileAs = new JMenuItem("Save As", new ImageIcon(Vars.icons+"saveas.png"));
		filemenu.add(saveScriptFileAs);
		saveScriptFileAs.addActionListener(this);
		
		filemenu.addSeparator();
		
		/* Created but not added to the menu */
		validateScript = new JMenuItem("Validate Script File", new ImageIcon(Vars.icons+"validatescript.png"));
		validateScript.addActionListener(this);
		
		saveLog = new JMenuItem("Save Message Window Log", new ImageIcon(Vars.icons+"savelog.png"));
		filemenu.add(saveLog);
		saveLog.addActionListener(this);
		
		filemenu.addSeparator();
		
		exit = new JMenuItem("Exit", new ImageIcon(Vars.icons+"exit.png"));
		filemenu.add(exit);
		exit.addActionListener(this);
		
		/* Run Menu */
		runmenu = new JMenu("Run");
		runmenu.setMnemonic('R');
		bar.add(runmenu);
		
		runScript = new JMenuItem("Run This Script File", new ImageIcon(Vars.icons+"runscript.png"));
		runmenu.add(runScript);
		runScript.addActionListener(this);
		
		runSuperScript = new JMenuItem("Run This Script File as SuperScript", new ImageIcon(Vars.icons+"runscriptassuperscript.png"));
		runmenu.add(runSuperScript);
		runSuperScript.addActionListener(this);
		
		script2BPEL = new JMenuItem("Script 2 BPEL", new ImageIcon(Vars.icons+"script2bpel.png"));
		runmenu.add(script2BPEL);
		script2BPEL.addActionListener(this);
		
		/* Edit Menu */
		editmenu = new JMenu("Edit");
		editmenu.setMnemonic('E');
		bar.add(editmenu);
		
		suggestVariables = new JMenuItem("Suggest Variables");
		editmenu.add(suggestVariables);
		suggestVariables.addActionListener(this);
		
		preprocessScriptFile = new JMenuItem("Preprocess Script File", new ImageIcon(Vars.icons+"editprefs.png"));
		editmenu.add(preprocessScriptFile);
		preprocessScriptFile.addActionListener(this);
		
		script2Package = new JMenuItem("Script 2 Package", new ImageIcon(Vars.icons+"script2Package.png"));
		editmenu.add(script2Package);
		script2Package.addActionListener(this);
		
		
		
		/* Tools Menu */
		toolsmenu = new JMenu("Tools");
		toolsmenu.setMnemonic('T');
		bar.add(toolsmenu);
		// Tools items are matched by position in actionPerformed, and getItem counts separators,
		// so the indices are 0 delete list editor, 1 thesauri, 2 separator, 3 concept list, 4
		// table, 5 XML, 6 separator, 7 tagged text; inserting an item shifts them.
		JMenuItem deleteListEditor = new JMenuItem("Delete List Editor", new ImageIcon(Vars.icons+"deletelisteditor.png"));
		deleteListEditor.addActionListener(this);
		toolsmenu.add(deleteListEditor);
		JMenuItem thesauriEditor = new JMenuItem("Thesauri Editor", new ImageIcon(Vars.icons+"thesaurieditor.png"));
		thesauriEditor.addActionListener(this);
		toolsmenu.add(thesauriEditor);
		toolsmenu.addSeparator();
		JMenuItem conceptListViewer = new JMenuItem("Concept List Viewer", new ImageIcon(Vars.icons+"conceptlistviewer.png"));
		toolsmenu.add(conceptListViewer);
		conceptListViewer.addActionListener(this);
		JMenuItem tableViewer = new JMenuItem("Table Viewer", new ImageIcon(Vars.icons+"semanticlistviewer.png"));
		toolsmenu.add(tableViewer);
		tableViewer.addActionListener(this);
		JMenuItem dyNetMLViewer = new JMenuItem("XML Viewer", new ImageIcon(Vars.icons+"networkviewer.png"));
		toolsmenu.add(dyNetMLViewer);
		dyNetMLViewer.addActionListener(this);
		
		toolsmenu.addSeparator();
		
		JMenuItem taggedTextViewer = new JMenuItem("Tagged Text Viewer", new ImageIcon(Vars.icons+"tagtextviewer.png"));
		taggedTextViewer.addActionListener(this);
		toolsmenu.add(taggedTextViewer);
		
		launchScriptConfigGUI = new JMenuItem("Script Config", new ImageIcon(Vars.icons+"configquick.png"));
		launchScriptConfigGUI.addActionListener(this);
		toolsmenu.add(launchScriptConfigGUI);
		
		addPlugin = new JMenuItem("Add Plugin");
		addPlugin.addActionListener(this);
		toolsmenu.add(addPlugin);
		
		/* Procedures Menu */
		proceduresmenu = new JMenu("Procedures");
		proceduresmenu.setMnemonic('P');
		bar.add(proceduresmenu);
		
		runScriptFile = new JMenuItem("Run a Script File", new ImageIcon(Vars.icons+"runscript.png"));
		runScriptFile.addActionListener(this);
		proceduresmenu.add(runScriptFile);
		
		runSuperScriptFile = new JMenuItem("Run a Script File as SuperScript", new ImageIcon(Vars.icons+"runscriptassuperscript.png"));
		runSuperScriptFile.addActionListener(this);
		proceduresmenu.add(runSuperScriptFile);
		
		/* Help Menu */
		helpmenu = new JMenu("Help");
		helpmenu.setMnemonic('H');
		bar.add(helpmenu);
		JMenuItem launchHelp = new JMenuItem("Help Topics", new ImageIcon(Vars.icons+"help.png"));
		helpmenu.add(launchHelp);
		launchHelp.addActionListener(this);
		JMenuItem aboutScriptRunner = new JMenuItem("About Script Runner", new ImageIcon(Vars.icons+"aboutscriptrunner.png"));
		helpmenu.add(aboutScriptRunner);
		aboutScriptRunner.addActionListener(this);
		
		// Installs the bar holding all the menus built above.
		setJMenuBar(bar);
	}
	
	/**
	 * Creates one scroll pane per configured tab, each showing a vertically flowing JPanel, and
	 * places the fixed Settings and temporary workspace blocks in the parameters tab.
	 */
	private void initializeTabs() {
		tabbedPane = new JTabbedPane();
		// Published before the loop because the Settings block below looks up a tab title through
		// GlobalEventManager.tabbedPane.
		GlobalEventManager.tabbedPane = tabbedPane;
		
		JScrollPane tempScrollPane = null;
		JViewport tempViewport = null;
		JPanel tempPanel = null;
		
		Dimension size = new Dimension(620, 300);
		
		// Registered before any tab is added, so adding the first tab already calls stateChanged;
		// that is why stateChanged checks ButtonJScrollPane for null.
		tabbedPane.addChangeListener(this);
		
		// Filled in the same order as the tabs, so tabPanels index i is the content of tab i.
		tabPanels = new ArrayList<JPanel>();
		for(int counter=0; counter<GlobalEventManager.myConfigLoader.getTabList().size(); counter++) {
			tempPanel = new JPanel();
			// No extra gap between stacked tag blocks; the 0 is the second layout parameter.
			tempPanel.setLayout(new VerticalFlowLayout(BUTTON_PANEL_VGAP, 0));
			tabPanels.add(tempPanel);
			
			tempScrollPane = new JScrollPane();
			// The tab title is the config entry itself, which is why the parameters tab is found
			// below by comparing titles with PARAMETERS_TAB_NAME.
			tabbedPane.add(tempScrollPane, GlobalEventManager.myConfigLoader.getTabList().get(counter));
			tempScrollPane.setMinimumSize(size);
			
			// Fresh scroll bars with a unit increment of 10 pixels make arrow clicks and wheel
			// steps move further than the default.
			tempScrollPane.setHorizontalScrollBar(new JScrollBar(Adjustable.HORIZONTAL));
			tempScrollPane.getHorizontalScrollBar().setUnitIncrement(10);
			tempScrollPane.setVerticalScrollBar(new JScrollBar(Adjustable.VERTICAL));
			tempScrollPane.getVerticalScrollBar().setUnitIncrement(10);
			tempScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			tempScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			
			// An explicit viewport holds the panel so later code can reach it with
			// getViewport().getView(), as clearTagBlocks does.
			tempViewport = new JViewport();
			tempViewport.setView(tempPanel);
			tempScrollPane.setViewport(tempViewport);
			tempScrollPane.setMinimumSize(size);
			tempScrollPane.setSize(size);
			tempScrollPane.setPreferredSize(size);
			
			/* The parameters tab starts with its fixed tag blocks */
			if(((String)GlobalEventManager.myConfigLoader.getTabList().get(counter)).equals(GlobalEventManager.PARAMETERS_TAB_NAME)) {
				/* Add Settings */
				Node tempNode = TagBlock.makeTagBlockNode(GlobalEventManager.SETTINGS_NODE_CHILD, 
						GlobalEventManager.tabbedPane.getTitleAt(GlobalEventManager.tabbedPane.getSelectedIndex()));
				// The title passed to makeTagBlockNode is that of whichever tab is selected at
				// this moment; the first added tab becomes selected automatically, so the index is
				// valid.
				TagBlock tempTagBlock = new TagBlock(tempNode,
						                             GlobalEventManager.PARAMETERS_TAB_NAME,
						                             false);
				// Removing the button keeps the user from deleting this fixed block, and
				// clearParameterTagBlocks keeps it when a script is cleared.
				tempTagBlock.removeButton();
				tempTagBlock.addMouseListener(dragHandler);
				tempTagBlock.addMouseMotionListener(dragHandler);
				// Added first, so the Settings block sits at the top of the parameters tab.
				tempPanel.add(tempTagBlock);
				/* Add Temporary Workspace */
				tempTagBlock = new TagBlock(tempNode, 
						                    GlobalEventManager.TEMP_WORKSPACE_ATTRIBUTE, 
						                    GlobalEventManager.PARAMETERS_TAB_NAME, 
						                    false);
				// The workspace block is built from the same node as Settings and is also fixed in
				// place.
				tempTagBlock.removeButton();
				tempTagBlock.addMouseListener(dragHandler);
				tempTagBlock.addMouseMotionListener(dragHandler);
				tempPanel.add(tempTagBlock);
				
				// Briefly selects the parameters tab; the selection is overridden by the
				// setSelectedIndex(0) after the loop.
				tabbedPane.setSelectedIndex(tabbedPane.indexOfTab(GlobalEventManager.PARAMETERS_TAB_NAME));
			}
		}
		
		// Always ends with the first tab selected, matching the first button panel that
		// initializeButtonPanels places in the viewport.
		tabbedPane.setSelectedIndex(0);
	}
	
	/**
	 * 
	 * PRECONDITIONS: The config loader must be initialized for this method to work
	 */
	private void initializeButtonPanels() {
		// Published through GlobalEventManager so reloadButtons and other classes can relayout the
		// button column.
		ButtonJScrollPane = new JScrollPane();
		GlobalEventManager.ButtonJScrollPane = ButtonJScrollPane;
		JViewport tempViewport = new JViewport();
		
		JPanel tempPanel = null;
		ArrayList<ArrayList<String>> names = null,
									 iconNameLists = null,
									 toolTips = null;
		TaskButton tempButton = null;
		
		// Minimum and preferred size only; the layout fixes the real width at BUTTON_PANE_WIDTH.
		Dimension size = new Dimension(25, 150);
		
		tempPanel = new JPanel();
		
		// Horizontal scrolling is never offered and vertical scrolling is always shown, so a long
		// button list scrolls without widening the fixed column.
		ButtonJScrollPane.setHorizontalScrollBar(new JScrollBar(Adjustable.HORIZONTAL));
		ButtonJScrollPane.getHorizontalScrollBar().setUnitIncrement(10);
		ButtonJScrollPane.setVerticalScrollBar(new JScrollBar(Adjustable.VERTICAL));
		ButtonJScrollPane.getVerticalScrollBar().setUnitIncrement(10);
		ButtonJScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		ButtonJScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		
		// The first panel is placed in the viewport before the loop fills it, so the button column
		// starts on the panel for tab 0.
		tempViewport = new JViewport();
		tempViewport.setView(tempPanel);
		ButtonJScrollPane.setViewport(tempViewport);

		ButtonJScrollPane.setMinimumSize(size);
		ButtonJScrollPane.setSize(size);
		ButtonJScrollPane.setPreferredSize(size);
		
		// The three lists are parallel: for list i and position j they give a button's name, icon
		// base name and tooltip, and all must share the same shape or get throws
		// IndexOutOfBoundsException.
		names = GlobalEventManager.myConfigLoader.getNameLists();
		iconNameLists = GlobalEventManager.myConfigLoader.getIconNameLists();
		toolTips = GlobalEventManager.myConfigLoader.getToolTipNameLists();
		// One panel per name list; tab i's title is read for list i, so there must be at least as
		// many tabs as name lists.
		for(int counter=0; counter<names.size(); counter++) {
			// The panel is registered before it is filled, and a fresh panel is created at the end
			// of each pass, so the last one created is never added.
			buttonPanels.add(tempPanel);
			
			// Margins of BUTTON_PANEL_HMARGIN and BUTTON_PANEL_VMARGIN keep buttons off the scroll
			// pane edges.
			tempPanel.setLayout(new VerticalFlowLayout(BUTTON_PANEL_VGAP, 0, BUTTON_PANEL_HMARGIN, BUTTON_PANEL_VMARGIN));
			{
				for(int loopCounter=0; loopCounter<names.get(counter).size(); loopCounter++) {
					// The icon path is the configured base name with GlobalEventManager.ICON_TYPE
					// appended.
					tempButton = new TaskButton(names.get(counter).get(loopCounter), 
							           new ImageIcon(iconNameLists.get(counter).get(loopCounter)+GlobalEventManager.ICON_TYPE));
					tempButton.setToolTipText(toolTips.get(counter).get(loopCounter));
					// Attaches either the popup handler or the drag handler, and sets the
					// highlight colour for functions listed as non-automap.
					taskButtonInitializer(GlobalEventManager.tabbedPane.getTitleAt(counter), tempButton);
					tempPanel.add(tempButton);
					
					// A button named like the Settings node is shown but disabled, matching the
					// single fixed Settings block already placed in the parameters tab.
					if((tempButton.getButtonName()).equals(GlobalEventManager.SETTINGS_NODE_CHILD)) {
						tempButton.setEnabled(false);
					}
					
				}
			}
			tempPanel = new JPanel();
		}
	}
	
	/**
	 * Rebuilds the buttons in the existing panels from the current ConfigLoader, used after Script
	 * Config or plugin changes; it never adds panels, so the new config must have no more name
	 * lists than were loaded at startup.
	 */
	private void reloadButtons() {
		JPanel tempPanel = null;
		ArrayList<ArrayList<String>> names = null,
		                             iconNameLists = null,
		                             toolTips = null;
		TaskButton tempButton = null;
		
		names = GlobalEventManager.myConfigLoader.getNameLists();
		iconNameLists = GlobalEventManager.myConfigLoader.getIconNameLists();
		toolTips = GlobalEventManager.myConfigLoader.getToolTipNameLists();
		for(int counter=0; counter<names.size(); counter++) {
			// Reuses the panel at the same index, so stateChanged keeps showing the right panel
			// without re-registering anything.
			tempPanel = buttonPanels.get(counter);
			// Old buttons are dropped before new ones are added, so a removed function disappears
			// from the column.
			tempPanel.removeAll();
			
			for(int loopCounter=0; loopCounter<names.get(counter).size(); loopCounter++) {
				tempButton = new TaskButton(names.get(counter).get(loopCounter), 
						           new ImageIcon(iconNameLists.get(counter).get(loopCounter)+GlobalEventManager.ICON_TYPE));
				tempButton.setToolTipText(toolTips.get(counter).get(loopCounter));
				taskButtonInitializer(GlobalEventManager.tabbedPane.getTitleAt(counter), tempButton);
				tempPanel.add(tempButton);
				
				if((tempButton.getButtonName()).equals(GlobalEventManager.SETTINGS_NODE_CHILD)) {
					tempButton.setEnabled(false);
				}
			}
		}
		// Only the panel for the selected tab is laid out here; the others are laid out when
		// stateChanged next shows them.
		GlobalEventManager.buttonPanels.get(GlobalEventManager.tabbedPane.getSelectedIndex()).doLayout();
		GlobalEventManager.buttonPanels.get(GlobalEventManager.tabbedPane.getSelectedIndex()).validate();
		
		// The scroll pane is relaid out and repainted so its scroll range matches the new button
		// count.
		GlobalEventManager.ButtonJScrollPane.doLayout();
		GlobalEventManager.ButtonJScrollPane.validate();
		GlobalEventManager.ButtonJScrollPane.repaint();
	}
	
	/*
	 * TaskButtonInitializer: initializes Task Buttons
	 * 
	 * attaches a Custom JPopupMenu mouse handler if the button is the first pop up menu button,
	 * otherwise attaches the drag handler.
	 * 
	 * @param (sectionName) name of the Tab section
	 *        (taskButton) the Task Button to be initialized
	 *        
	 * @return void
	 */
	private void taskButtonInitializer(String sectionName, TaskButton taskButton) {
		// Only the button whose name equals the first entry of POP_UP_MENU_BUTTON_NAMES gets a
		// popup handler tied to its tab name; all others get the shared dragHandler.
		String taskButtonName = taskButton.getButtonName();
		String [] POP_UP_MENU_BUTTON_NAMES = GlobalEventManager.POP_UP_MENU_BUTTON_NAMES;
		CustomJPopupMenuMouseHandler popupMenuMouseHandler = null;
		
		if(taskButtonName.equals(POP_UP_MENU_BUTTON_NAMES[0])) {
			popupMenuMouseHandler = new CustomJPopupMenuMouseHandler();
			popupMenuMouseHandler.setSectionName(sectionName);
			 
			taskButton.addMouseListener(popupMenuMouseHandler);
			taskButton.addMouseMotionListener(popupMenuMouseHandler);
		} else {
			// The shared handler receives both clicks and motion, which it needs to follow a press
			// through to a release.
			taskButton.addMouseListener(dragHandler);
			taskButton.addMouseMotionListener(dragHandler);
			
		}
		
		/* Non Automap functions will be colored a particular color specified
		 * in the constants */
		for(int counter=0; counter<GlobalEventManager.NON_AUTOMAP_FUNCTIONS.length; counter++) {
			// Exact name matches are checked first; the method returns on the first match, so a
			// button is coloured at most once.
			if(GlobalEventManager.NON_AUTOMAP_FUNCTIONS[counter].equals(taskButton.getButtonName())) {
				taskButton.setChangeColor(true);
				taskButton.setColor(GlobalEventManager.NON_AUTOMAP_FUNCTIONS_COLOR);
				return;
			}
		}
		// Reached only when no exact name matched; any name starting with a listed prefix gets the
		// same non-automap colour.
		for(int counter=0; counter<GlobalEventManager.NON_AUTOMAP_FUNCTIONS_PREFIXES.length; counter++) {
			if(taskButton.getButtonName().startsWith(GlobalEventManager.NON_AUTOMAP_FUNCTIONS_PREFIXES[counter])) {
				taskButton.setChangeColor(true);
				taskButton.setColor(GlobalEventManager.NON_AUTOMAP_FUNCTIONS_COLOR);
				return;
			}
		}
	}
	
	/**
	 * Creates the message window and routes System.out into it.
	 */
	private void initializeOutputArea() {	
		outputArea = new JTextArea();
		// The area stays editable, so the user can change its text, and Save Message Window Log
		// writes whatever it then holds.
		outputArea.setEditable(true);
		outputArea.setRows(OUTPUT_AREA_ROWS);
		
		/* Scroll Pane */
		outputAreaScrollPane = new JScrollPane(outputArea);
		outputAreaScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		outputAreaScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		// From this point every System.out.println in this JVM, including the output of runProcess
		// reader threads, is written into the area; the original console stream is not kept.
		JTextAreaOutputStream textAreaOutputStream = new JTextAreaOutputStream(outputArea);
	    System.setOut(new PrintStream(textAreaOutputStream));
	    
	    // First line shown in the message window, printed only after the redirection so it lands
	    // there.
	    System.out.println("*** MESSAGE WINDOW ***");
	}
	
	/**
	 * Removes all tag blocks from every tab except the fixed parameter blocks; used before loading
	 * a script and when starting a new one.
	 */
	private void clearTagBlocks() {
		JPanel tempPanel = null;
		
		for(int counter=0; counter<tabbedPane.getTabCount(); counter++) {
			// The parameters tab is cleared by clearParameterTagBlocks, which rescans all tabs for
			// it on each call.
			if(tabbedPane.getTitleAt(counter).equals(GlobalEventManager.PARAMETERS_TAB_NAME)) {
				clearParameterTagBlocks();
			} else {
				// Relies on initializeTabs having made each tab a JScrollPane whose viewport view
				// is a JPanel; any other tab component makes these casts throw ClassCastException.
				tempPanel = (JPanel)((JScrollPane)tabbedPane.getComponent(counter)).getViewport().getView();
				while(tempPanel.getComponentCount() != 0) {
					tempPanel.remove(0);
				}
			}
		}
		// Only the visible panel needs repainting immediately; hidden tabs repaint when shown.
		tempPanel = (JPanel)((JScrollPane)tabbedPane.getComponent(tabbedPane.getSelectedIndex())).getViewport().getView();
		tempPanel.repaint();
	}
	
	/**
	 * Removes every component of the parameters tab except the Settings block and blocks whose
	 * name is listed among the split attributes of the Settings entry.
	 */
	private void clearParameterTagBlocks() {
		boolean skipTagBlock = false;
		
		// splitTagBlocksIndex stays -1 unless SETTINGS_NODE_CHILD is found in SPLIT_TAG_BLOCKS;
		// indexing the attribute table with -1 throws, so that entry must be present.
		int splitTagBlocksIndex = -1,
			numberOfComponents = 0;
		
		String name = null;
		
		JPanel tempPanel = null;
		Component tempComponent = null;
		TagBlock tempTagBlock = null;
		
		// Only the first tab titled PARAMETERS_TAB_NAME is processed; the break below ends the
		// search.
		for(int counter=0; counter<tabbedPane.getTabCount(); counter++) {
			if(tabbedPane.getTitleAt(counter).equals(GlobalEventManager.PARAMETERS_TAB_NAME)) {
				tempPanel = (JPanel)((JScrollPane)tabbedPane.getComponent(counter)).getViewport().getView();
				numberOfComponents = tempPanel.getComponentCount();
				// numberOfComponents is kept by hand because components are removed while
				// iterating.
				for(int loopCounter=0; loopCounter<numberOfComponents; loopCounter++) {
					tempComponent = tempPanel.getComponent(loopCounter);
					// Non-TagBlock components skip the name checks and are always removed.
					if(tempComponent instanceof TagBlock) {
						tempTagBlock = (TagBlock)tempComponent;
						name = tempTagBlock.getName();
						// Each TagBlock must have a non-null name here or equals throws a
						// NullPointerException.
						if(name.equals(GlobalEventManager.SETTINGS_NODE_CHILD)) {
							continue; /* Skip removing the Settings tag block */
						}
						
						// Finds which row of SPLIT_TAG_BLOCKS belongs to Settings, so its
						// attribute names can be kept.
						for(int loopLoopCounter=0; loopLoopCounter<GlobalEventManager.SPLIT_TAG_BLOCKS.length; loopLoopCounter++) {
							if(GlobalEventManager.SETTINGS_NODE_CHILD.equals(GlobalEventManager.SPLIT_TAG_BLOCKS[loopLoopCounter])) {
								splitTagBlocksIndex = loopLoopCounter;
							}
						}
						
						// A block named after one of the Settings attributes, such as the
						// temporary workspace block placed by initializeTabs if listed there, is
						// kept.
						for(int loopLoopCounter=0; loopLoopCounter<GlobalEventManager.SPLIT_TAG_BLOCKS_ATTRIBUTES[splitTagBlocksIndex].length; loopLoopCounter++) {
							if(name.equals(GlobalEventManager.SPLIT_TAG_BLOCKS_ATTRIBUTES[splitTagBlocksIndex][loopLoopCounter])) {
								skipTagBlock = true;
							}
						}
					}
					
					// The flag is reset before continuing so the next component is judged on its
					// own.
					if(skipTagBlock) {
						skipTagBlock = false;
						continue;
					}
					
					// After removal the next component shifts into this index, so the counter and
					// count step back; for blocks Settings, A, B with A kept and B removed, B is
					// removed at index 2, the counter returns to 1 and the count to 2, ending the
					// loop.
					tempPanel.remove(loopCounter);
					loopCounter--;
					numberOfComponents--;
				}
				// Stops after the parameters tab, so the remaining tabs are not examined.
				break;
			}
		}
	}
	
	/**
	 * 
	 * @param scriptFile the user entered script File
	 * @return a File object refering to a file that can be loaded
	 */
	private File validateEnteredFile(File scriptFile) {
		// Normalises a chosen path so it always ends with a script suffix: no suffix gets
		// DEFAULT_SCRIPT_FILE_TYPE appended, and an unrecognised suffix is replaced by it.
		String fileName = scriptFile.getPath();
		// Only a period within the file name itself is taken as the suffix position; a period in
		// a directory name is ignored. For example "a.b/script" gets the default suffix appended.
		int lastPeriodIndex = fileName.lastIndexOf('.');
		// For "a.b/x.y" the name starts at 7 - 3 = 4 and the last period is at 5, so it counts;
		// for "a.b/script" it is at 1, below 6 - ... boundary 4, so it is discarded.
		if(lastPeriodIndex < fileName.length() - scriptFile.getName().length()) {
			lastPeriodIndex = -1;
		}
		// The known types are tested with endsWith on the whole path, so matching is
		// case-sensitive.
		boolean validSuffix = false;
		for(int counter=0; counter<GlobalEventManager.SCRIPT_FILE_TYPES.length; counter++) {
			if(fileName.endsWith(GlobalEventManager.SCRIPT_FILE_TYPES[counter])) {
				validSuffix = true;
				break;
			}
		}
		// A name with no period of its own always gets the default type appended, even when the
		// name already ends with text equal to a known type.
		if(lastPeriodIndex < 0) {
			fileName += GlobalEventManager.DEFAULT_SCRIPT_FILE_TYPE;
			scriptFile = new File(fileName);
		}
		else if(!validSuffix) { /* Replace an unrecognized suffix with the default script file type */
			// Cuts at the last period of the name and appends the default type; a name beginning
			// with a period, such as "dir/.cfg", becomes "dir/" followed by the default type.
			fileName = fileName.substring(0, lastPeriodIndex)+GlobalEventManager.DEFAULT_SCRIPT_FILE_TYPE;
			scriptFile = new File(fileName);
		}
		// Returns the same object when no change was needed, otherwise a new File for the changed
		// path.
		return scriptFile;
	}
	
	/**
	 * Prompts for a target path, normalises and creates it if needed, writes the current script
	 * there, and returns true only when ScriptWriter reports success.
	 */
	private boolean saveAs(boolean isRealFileName) {
		// An open dialog with its approve button relabelled is used, so the chooser does not ask
		// about overwriting an existing file.
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setMultiSelectionEnabled(false);
		chooser.setDialogTitle("Save Script File");
		chooser.setApproveButtonText("Save As");
		
		// Only an existing file is preselected, so a fresh or sentinel label leaves the chooser at
		// its default directory.
		if(isRealFileName) {
			chooser.setSelectedFile(new File(fileLabel.getText()));
		}

		// Cancel or an error leads to the else branch below, which returns false and leaves the
		// label unchanged.
		int result = chooser.showOpenDialog(this);
		if(result == JFileChooser.APPROVE_OPTION) {
			File scriptFile = chooser.getSelectedFile();
			
			// The script is saved to the normalised path, which may differ from the path the user
			// typed.
			scriptFile = validateEnteredFile(scriptFile);
			// Missing files are created empty first; failure to create ends the save with a
			// warning and false.
			if(!scriptFile.isFile()) {
				boolean creationSuccessful = false;
				try {
					creationSuccessful = scriptFile.createNewFile();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				if(!creationSuccessful) {
					JOptionPane.showMessageDialog(this, scriptFile.getPath()+" is invalid. Script was not saved.", "Script Runner", JOptionPane.WARNING_MESSAGE);
					System.out.println(scriptFile.getPath()+" is invalid. Script was not saved.");
					return false;
				}
			}
			// The false argument is passed for normal saves, while createTempScriptFile passes
			// true for the temporary run copy.
			boolean saveSuccessful = ScriptWriter.writeScript(scriptFile.getPath(), false);
			if(saveSuccessful) {
				// The label is updated only after a successful write, so it always names the last
				// file written to.
				fileLabel.setText(scriptFile.getPath());
				System.out.println("Script Saved to: "+fileLabel.getText());
				return true;
			} else {
				System.out.println("Script not saved.");
				return false;
			}
		}
		else {
			System.out.println("Script not saved.");
			return false;
		}
	}
	
	/**
	 * Does nothing for a null file, which createTempScriptFile returns after already showing its
	 * own warning.
	 */
	private void runScriptFunction(File tempFile) {
		if(tempFile != null) {
			// Runs AutoVar with the file as both input and output, so the file passed here is
			// rewritten in place before running; the run goes ahead even if preprocessing fails.
			preprocessScriptBeforeRun(tempFile);
			// Vars.lib is the relative "lib" directory set in main, and the child inherits this
			// process's working directory, so the jar is found relative to where the GUI was
			// started.
			String libs = Vars.lib+"script.jar";
			// The child JVM gets a 128 MB heap, only script.jar on its classpath, and the script
			// path plus -showprogress as arguments.
			String [] args = {"java", "-Xmx128m", "-cp", libs, "edu.cmu.casos.script.Main", tempFile.getPath(), "-showprogress"};
			// runProcess blocks until the child exits, so the window does not respond while the
			// script runs; the result dialog reflects the exit code.
			if(runProcess(args)) {
				System.out.println("Script completed successfully.");
				JOptionPane.showMessageDialog(GlobalEventManager.scriptRunner, "Script completed successfully.", "Script Runner", JOptionPane.INFORMATION_MESSAGE, new ImageIcon(Vars.icons+"alldone.png"));
			}
			else {
				System.out.println("An error was encountered while running the script.");
				JOptionPane.showMessageDialog(GlobalEventManager.scriptRunner, "An error was encountered while running the script.", "Script Runner", JOptionPane.INFORMATION_MESSAGE, new ImageIcon(Vars.icons+"bad.png"));
			}
		}
	}
	
	/**
	 * Like runScriptFunction, but asks for a thread count first and runs SuperScript with a larger
	 * heap.
	 */
	private void runSuperScriptFunction(File tempFile) {
		if(tempFile != null) {
			// Input "abc" throws NumberFormatException and shows an error, "0" shows a warning and
			// asks again, and "4" ends the loop with numThreads set to 4.
			boolean validInput = false;
			int numThreads = 0;
			// Repeats until a positive integer is entered. Cancel gives null, which abandons the
			// SuperScript run.
			while(!validInput) {
				try {
					String input = JOptionPane.showInputDialog(this, "How many threads would you like to run in the SuperScript?", "SuperScript Thread Count", JOptionPane.QUESTION_MESSAGE);
					// A null input comes from Cancel or closing the dialog; the method returns
					// before any preprocessing or run.
					if(input == null) {
						return;
					}
					numThreads = Integer.parseInt(input);
					if(numThreads <= 0) {
						JOptionPane.showMessageDialog(this, "Error: Please enter a positive number of threads.", "Script Runner", JOptionPane.WARNING_MESSAGE);
						continue;
					}
					validInput = true;
				}catch(NumberFormatException nfe) {
					JOptionPane.showMessageDialog(this, "Error: Please enter a valid integer.", "Script Runner", JOptionPane.ERROR_MESSAGE);
				}
			}
			
			// Preprocessing happens only after a valid count was entered, so a cancelled prompt
			// leaves the file untouched.
			preprocessScriptBeforeRun(tempFile);
			
			String libs = Vars.lib+"script.jar";
			// The SuperScript child gets a 512 MB heap and receives the thread count as its second
			// argument.
			String [] args = {"java", "-Xmx512m", "-cp", libs, "edu.cmu.casos.script.SuperScript", tempFile.getPath(), (numThreads+"")};
			if(runProcess(args)) {
				System.out.println("Script completed successfully.");
				JOptionPane.showMessageDialog(GlobalEventManager.scriptRunner, "Script completed successfully.", "Script Runner", JOptionPane.INFORMATION_MESSAGE, new ImageIcon(Vars.icons+"alldone.png"));
			}
			else {
				System.out.println("An error was encountered while running the script.");
				JOptionPane.showMessageDialog(GlobalEventManager.scriptRunner, "An error was encountered while running the script.", "Script Runner", JOptionPane.INFORMATION_MESSAGE, new ImageIcon(Vars.icons+"bad.png"));
			}
		}
	}
	
	/*
	 * actionPerformed: Handles all action events
	 * 
	 * @param e
	 */
	public void actionPerformed(ActionEvent e) {
		/* File Menu */
		if(e.getSource() == exit) {
			// Exit from the menu bypasses the save prompt of WindowChangeHandler, which handles
			// only the window close button.
			GlobalEventManager.exit(0);
		}
		else if(e.getSource() == loadScriptFile) {
			// Loads a script chosen on disk, replacing the blocks currently shown.
			JFileChooser chooser = new JFileChooser();
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			chooser.setMultiSelectionEnabled(false);
			chooser.setDialogTitle("Select a Script File");
			chooser.setApproveButtonText("Select");
			
			// Reopens the chooser on the current script when the label names an existing file.
			if(new File(fileLabel.getText()).isFile()) {
				chooser.setSelectedFile(new File(fileLabel.getText()));
			}
			
			int returnVal = chooser.showOpenDialog(this);

            if(returnVal == JFileChooser.APPROVE_OPTION) {
               File scriptFile = chooser.getSelectedFile();
               
               // Normalisation may redirect the load to a path with the default suffix, creating
               // an empty file there if none exists.
               scriptFile = validateEnteredFile(scriptFile);
               if(!scriptFile.isFile()) {
            	   boolean creationSuccessful = false;
            	   try {
            		   creationSuccessful = scriptFile.createNewFile();
            	   } catch (IOException e1) {
            		   e1.printStackTrace();
            	   }
            	   if(!creationSuccessful) {
            		   JOptionPane.showMessageDialog(this, scriptFile.getPath()+" is invalid. No script was loaded.", "Script Runner", JOptionPane.WARNING_MESSAGE);
            		   System.out.println(scriptFile.getPath()+" is invalid. No script was loaded.");
            		   return;
            	   }
               }
               
               // Blocks are cleared only after a valid file is secured, so a failed choice leaves
               // the current script on screen.
               clearTagBlocks();
               
               // The loaded blocks use this frame's dragHandler, the same one the task buttons
               // use.
               ScriptLoader.loadScript(dragHandler, tabbedPane, scriptFile);
               fileLabel.setText(scriptFile.getPath());
               System.out.println(scriptFile.getPath()+" successfully loaded.");
            }            
            else {
            	// Cancelling the chooser leaves both the blocks and the label as they were.
            	JOptionPane.showMessageDialog(this, "User did not select a file. No script file loaded.", "Script Runner", JOptionPane.WARNING_MESSAGE);
            	System.out.println("User did not select a file. No script file loaded.");
            }
			
		}
		else if(e.getSource() == newScriptFile) {
			// Offers to save before the current blocks are discarded; answering No or closing the
			// dialog skips saving.
			int response = JOptionPane.showConfirmDialog(this, "Would you like to save your script?", "Save Script", JOptionPane.YES_NO_OPTION);
			if(response == JOptionPane.YES_OPTION) {
				// A cancelled or failed save does not stop the reset below, so unsaved blocks are
				// still cleared.
				saveAs(new File(fileLabel.getText()).isFile());
			} else {
				System.out.println("The script was not saved.");
			}
			// Clears the tabs but keeps the fixed parameter blocks.
			clearTagBlocks();
			// A single space rather than INITIAL_FILE_LABEL, so the label no longer names an
			// existing file and the next Save goes through saveAs.
			fileLabel.setText(" ");
			System.out.println("Opened new script.");
		}
		else if(e.getSource() == saveScriptFile) {
			// Writes straight to the current path only when it is an existing file; any other
			// label leads to the Save As dialog with nothing preselected.
			if(new File(fileLabel.getText()).isFile()) {
				boolean saveSuccessful = ScriptWriter.writeScript(fileLabel.getText(), false);
				if(saveSuccessful) {
					System.out.println("Script Saved to: "+fileLabel.getText());
				} else {
					JOptionPane.showMessageDialog(this, fileLabel.getText()+" is invalid. Script was not saved.", "Script Runner", JOptionPane.WARNING_MESSAGE);
					System.out.println("Script not saved.");
				}
			} else {
				saveAs(false);
			}
		}
		else if(e.getSource() == saveScriptFileAs) {
			// Always asks for a path, preselecting the current file when there is one.
			saveAs(new File(fileLabel.getText()).isFile());
		}
		/* Run Menu */
		else if(e.getSource() == runScript) {
			// Runs a temporary copy of the blocks on screen, so unsaved edits are included and the
			// saved file is untouched.
			runScriptFunction(createTempScriptFile());
		}
		else if(e.getSource() == runSuperScript) {
			// Same temporary copy as Run, but started as a SuperScript after the thread count
			// prompt.
			runSuperScriptFunction(createTempScriptFile());
		}
		/* Edit Menu */
		else if(e.getSource() == preprocessScriptFile) {
			// Preprocessing works on files chosen in preprocessScript; this check only asks that
			// the label has left its initial text.
			if(!(fileLabel.getText().equals(INITIAL_FILE_LABEL))) {
				preprocessScript();
			}
			else {
				JOptionPane.showMessageDialog(this, "There is no script loaded.", "Script Runner", JOptionPane.WARNING_MESSAGE);
			}
		}
		else if(e.getSource() == script2BPEL) {
			// Asks for a deploy host and two files, then runs Script2BPEL in a child process.
			scriptToBPEL();
		}
		else if(e.getSource() == script2Package) {
			// Packaging reads the saved file, so the script is saved first and packaging continues
			// only when that save succeeded.
			boolean saveSuccessful = false;
			// A No answer or closed dialog ends the action with nothing saved or packed.
			int returnValue =  JOptionPane.showConfirmDialog(this, "Your script will be saved, would you like to proceed?", "Saving Your Script", JOptionPane.YES_NO_OPTION);
			JFileChooser chooser = null;
			if(returnValue == JOptionPane.YES_OPTION) {
				// Existing files are overwritten in place; otherwise the Save As dialog decides
				// the path.
				if(new File(fileLabel.getText()).isFile()) {
					saveSuccessful = ScriptWriter.writeScript(fileLabel.getText(), false);
					if(saveSuccessful) {
						System.out.println("Script Saved to: "+fileLabel.getText());
					} else {
						JOptionPane.showMessageDialog(this, fileLabel.getText()+" is invalid. Script was not saved.", "Script Runner", JOptionPane.WARNING_MESSAGE);
						System.out.println("Script not saved.");
					}
				} else {
					saveSuccessful = saveAs(false);
				}
				if(saveSuccessful) {
					// The output directory chooser opens in Vars.cwd, which the validate action
					// may have changed.
					chooser = new JFileChooser(Vars.cwd);
					chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
					chooser.setMultiSelectionEnabled(false);
					chooser.setDialogTitle("Select an Output Directory");
					chooser.setApproveButtonText("Select");
					
					returnValue = chooser.showOpenDialog(this);
		            // Packaging runs only for an approved selection that exists as a directory.
		            if(returnValue == JFileChooser.APPROVE_OPTION && chooser.getSelectedFile().isDirectory()) {
		            	String libs = Vars.lib+"script.jar";
		            	// Script2Package gets the label path, which after a successful saveAs is
		            	// the file just written.
		            	String [] args = {"java", "-cp", libs, "edu.cmu.casos.script.Script2Package", fileLabel.getText(), chooser.getSelectedFile().getPath()};
		            	if(runProcess(args)) {
		        			System.out.println("Script packed successfully.");
		        			JOptionPane.showMessageDialog(GlobalEventManager.scriptRunner, "Script packed successfully.", "Script Runner", JOptionPane.INFORMATION_MESSAGE, new ImageIcon(Vars.icons+"alldone.png"));
		        		}
		        		else {
		        			System.out.println("An error was encountered while packing the script.");
		        			JOptionPane.showMessageDialog(GlobalEventManager.scriptRunner, "An error was encountered while packing the script.", "Script Runner", JOptionPane.INFORMATION_MESSAGE, new ImageIcon(Vars.icons+"bad.png"));
		        		}
		            }
				}
			}
			
		}
		else if(e.getSource() == suggestVariables) {
			// The dialog works on the live tab panels from tabPanels together with the config tab
			// names, so it sees the blocks as currently shown.
			if(!(fileLabel.getText().equals(INITIAL_FILE_LABEL))) {
				new SuggestVariables(this, 
		    		    "Suggest Variables", 
		    		    true,
		    		    GlobalEventManager.myConfigLoader.getTabList(),
		    		    tabPanels);
			}
			else {
				JOptionPane.showMessageDialog(this, "There is no script loaded.", "Script Runner", JOptionPane.WARNING_MESSAGE);
			}
			
		}
		/* This menu item is not added to any menu */
		else if(e.getSource() == validateScript) {
			// Only files passing the "config" ConfigFileFilter can be chosen, since the accept-all
			// filter is switched off.
			JFileChooser chooser = new JFileChooser(Vars.cwd);
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			chooser.setMultiSelectionEnabled(false);
			chooser.setDialogTitle("Select a Script File");
			chooser.setApproveButtonText("Select");
			chooser.addChoosableFileFilter(new ConfigFileFilter("config"));
			chooser.setAcceptAllFileFilterUsed(false);
			
			int returnVal = chooser.showOpenDialog(this);
			if(returnVal == JFileChooser.APPROVE_OPTION) {
				String selectedFile = chooser.getSelectedFile().getPath();
				// Vars.cwd is set to the chosen file's full path, which later choosers use as
				// their starting point.
				Vars.cwd = selectedFile;
				// Classpath entries are joined with File.pathSeparator, which is ";" on Windows
				// and ":" elsewhere.
				String libs = Vars.lib+"am3.jar"+File.pathSeparator;
				libs += Vars.lib+"am3gui.jar"+File.pathSeparator;
				libs += Vars.lib+"script.jar";
				// The Validator's result is only echoed to the message window; its exit code is
				// not shown in a dialog.
				String [] args = {"java", "-Xmx128m", "-cp", libs, "edu.cmu.casos.script.Validator", selectedFile};
				runProcess(args);
			}
			else {
				JOptionPane.showMessageDialog(this, "Script validation aborted.", "Script Runner", JOptionPane.WARNING_MESSAGE);
			}
		}
		else if(e.getSource() == saveLog) {
			// Writes the message window text to a UTF-8 text file.
			JFileChooser chooser = new JFileChooser();
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			chooser.setMultiSelectionEnabled(false);
			chooser.setDialogTitle("Save Message Window Log As");
			chooser.setApproveButtonText("Save");
			chooser.addChoosableFileFilter(new ConfigFileFilter("txt"));
			chooser.setAcceptAllFileFilterUsed(false);
			
			// A save dialog is used here, and the filter limits the visible files to the "txt"
			// type.
			int returnVal = chooser.showSaveDialog(this);
			if(returnVal == JFileChooser.APPROVE_OPTION) {
				String fileName = chooser.getSelectedFile().getPath();
				// Adds ".txt" when missing, so "log" becomes "log.txt" and "log.txt" stays as is.
				if(!fileName.endsWith(".txt")) {
					fileName = fileName + ".txt";
				}
				
				// StringTokenizer never returns empty tokens, so blank lines are dropped and a
				// "\r\n" pair splits only once; "a\n\nb\n" is written as "a", a newline and "b".
				StringTokenizer st = new StringTokenizer(outputArea.getText(), "\n\r");
				
				BufferedWriter fout;
				try {
					// An existing file at this path is overwritten without asking.
					fout = new BufferedWriter(new OutputStreamWriter(
							  new FileOutputStream(fileName), "utf-8"));
					String line;
					while(st.hasMoreTokens()) {
						line = st.nextToken();
						fout.write(line);
						// Lines are joined with the platform line separator and the file ends
						// without a trailing newline.
						if(st.hasMoreTokens()) {
							fout.newLine();
						}
					}
					// The writer is closed only on the success path; an IOException goes to the
					// catch below, which reports and returns.
					fout.close();
				} catch(IOException ex) {
					System.out.println(Debug.exceptionMessage("ScriptGUI.actionPerformed<Save Message Window Log>()"));
					ex.printStackTrace();
					JOptionPane.showMessageDialog(this, "Message Log was not saved.", "Script Runner", JOptionPane.WARNING_MESSAGE);
					return;
				}
				
				// The success message shows only when writing finished without an IOException.
				JOptionPane.showMessageDialog(this, "Message Log saved successfully.", "Script Runner", JOptionPane.INFORMATION_MESSAGE, new ImageIcon(Vars.icons+"alldone.png"));
			} else {
				JOptionPane.showMessageDialog(this, "A message log will not be saved.", "Script Runner", JOptionPane.WARNING_MESSAGE);
			}
			
			
		}
		/* Tool Menu --> Delete List Editor */
		else if(e.getSource() == toolsmenu.getItem(0)) {
			// Each tool runs in its own JVM; this call blocks until the tool's window is closed
			// and the child exits.
			String libs = Vars.lib+"am3.jar"+File.pathSeparator;
			libs += Vars.lib+"am3editors.jar"+File.pathSeparator;
			libs += Vars.lib+"am3gui.jar"+File.pathSeparator;
			libs += Vars.lib+"lucene-jar.jar"+File.pathSeparator;
			libs += Vars.lib+"script.jar";
			// Editors that use Lucene get lucene-jar.jar on their classpath and a 512 MB heap.
			String [] args = {"java", "-Xmx512m", "-cp", libs, "edu.cmu.casos.editors.DeleteTableGUI"};
			if(!runProcess(args)) {
				System.out.println("Error: The Delete List Editor failed to start.");
			}
		}
		/* Tool Menu --> Thesauri Editor */
		else if(e.getSource() == toolsmenu.getItem(1)) {
			// Same classpath and heap as the Delete List Editor, with a different main class.
			String libs = Vars.lib+"am3.jar"+File.pathSeparator;
			libs += Vars.lib+"am3editors.jar"+File.pathSeparator;
			libs += Vars.lib+"am3gui.jar"+File.pathSeparator;
			libs += Vars.lib+"lucene-jar.jar"+File.pathSeparator;
			libs += Vars.lib+"script.jar";
			String [] args = {"java", "-Xmx512m", "-cp", libs, "edu.cmu.casos.editors.GeneralizationViewerGUI"};
			if(!runProcess(args)) {
				System.out.println("Error: The Thesauri Editor failed to start.");
			} 
		}
		/* Tool Menu --> Concept List Viewer */
		else if(e.getSource() == toolsmenu.getItem(3)) {
			// Index 3 skips the separator at index 2 in the Tools menu.
			String libs =  Vars.lib+"am3.jar"+File.pathSeparator;
			libs += Vars.lib+"am3editors.jar"+File.pathSeparator;
			libs += Vars.lib+"am3gui.jar"+File.pathSeparator;
			libs += Vars.lib+"script.jar";
			String [] args = {"java", "-Xmx128m", "-cp", libs, "edu.cmu.casos.editors.ConceptTableGUI"};
			if(!runProcess(args)) {
				System.out.println("ERROR: The Concept List Viewer failed.");
			}
		}
		/* Tool Menu --> Table Viewer */
		else if(e.getSource() == toolsmenu.getItem(4)) {
			// Index 4 is the Table Viewer, directly after the Concept List Viewer.
			String libs =  Vars.lib+"am3.jar"+File.pathSeparator;
			libs += Vars.lib+"am3editors.jar"+File.pathSeparator;
			libs += Vars.lib+"am3gui.jar"+File.pathSeparator;
			libs += Vars.lib+"script.jar";
			String [] args = {"java", "-Xmx128m", "-cp", libs, "edu.cmu.casos.editors.SemanticTableGUI"};
			if(!runProcess(args)) {
				System.out.println("ERROR: The Table Viewer failed.");
			}
		}
		/* Tool Menu --> XML Viewer */
		else if(e.getSource() == toolsmenu.getItem(5)) {
			// The XML viewer uses xmlviewer.jar instead of the script and editor jars.
			String libs =  Vars.lib+"am3.jar"+File.pathSeparator;
			libs += Vars.lib+"am3gui.jar"+File.pathSeparator;
			libs += Vars.lib+"xmlviewer.jar";
			String [] args = {"java", "-Xmx128m", "-cp", libs, "edu.cmu.casos.xmlviewer.viewXML"};
			if(!runProcess(args)) {
				System.out.println("ERROR: The XML Viewer failed.");
			}
		}
		/* Tool Menu --> Tagged Text Viewer */
		else if(e.getSource() == toolsmenu.getItem(7)) {
			// Index 7 skips the second separator at index 6.
			String libs = Vars.lib+"am3.jar"+File.pathSeparator;
			libs += Vars.lib+"am3editors.jar"+File.pathSeparator;
			libs += Vars.lib+"am3gui.jar"+File.pathSeparator;
			libs += Vars.lib+"lucene-jar.jar"+File.pathSeparator;
			libs += Vars.lib+"script.jar";

			String [] args = {"java", "-Xmx512m", "-cp", libs, "edu.cmu.casos.editors.ColorCoder"};
			if(!runProcess(args)) {
				System.out.println("Error: The Tagged Text Viewer failed to start.");
			} 
		}
		else if(e.getSource() == helpmenu.getItem(0)) {
			// Help opens in this JVM through AutoMapHelp.main rather than in a child process.
			AutoMapHelp.main(null);
		}
		else if(e.getSource() == helpmenu.getItem(1)) {
			// The about text is built line by line with "\n" separators, which the message dialog
			// shows as separate lines.
			String about = "AutoMap Script Runner\n";
			about += "Copyright 2008-2010\n";
			about += "Example Research Lab\n";
			about += "http://www.research-lab.example";
			JOptionPane.showMessageDialog(this, about, "AutoMap", JOptionPane.PLAIN_MESSAGE, new ImageIcon(Vars.icons+"runscript.png"));
		}
		else if(e.getSource() == launchScriptConfigGUI) {
			// Runs the config editor, then reloads the config it wrote and rebuilds the buttons;
			// tabs are not rebuilt.
			File scriptRunnerConfigFile = null;
			
			/* run the script config */
			String libs = Vars.lib+"script.jar";
			String[] args = {"java", "-cp", libs, "edu.cmu.casos.script.ScriptConfigGUI", ""};
			// Blocks until the config GUI exits, so the reload below sees its saved changes.
			if(runProcess(args)) {
				System.out.println("Finished running Script Config.");
			} else {
				System.out.println("An error was encountered while running Script Config.");
				JOptionPane.showMessageDialog(GlobalEventManager.scriptRunner, "An error was encountered while running Script Config.", "Script Runner", JOptionPane.INFORMATION_MESSAGE, new ImageIcon(Vars.icons+"bad.png"));
			}
			
			// The config file is fetched again rather than reusing the startup one, so the reload
			// reads its current state.
			scriptRunnerConfigFile = GlobalEventManager.makeScriptRunnerConfig();
			if(scriptRunnerConfigFile == null) {
				JOptionPane.showMessageDialog(GlobalEventManager.scriptRunner, "Error: no script config file.", "Script Runner", JOptionPane.ERROR_MESSAGE, null);
				GlobalEventManager.exit(0);
			}
			// A new ConfigLoader replaces the global one before reloadButtons reads it.
			GlobalEventManager.myConfigLoader = new ConfigLoader(scriptRunnerConfigFile);
			reloadButtons();
		}
		else if(e.getSource() == addPlugin) {
			File scriptRunnerConfigFile = null;
			File [] pluginFiles = null;
			// Lets the user pick several plugin files and adds each to the script runner config.
			JFileChooser chooser = new JFileChooser();
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			chooser.setMultiSelectionEnabled(true);
			chooser.setDialogTitle("Select Plugin Files");
			chooser.setApproveButtonText("Select");
			
			int returnVal = chooser.showOpenDialog(this);

            if(returnVal == JFileChooser.APPROVE_OPTION) {
               pluginFiles = chooser.getSelectedFiles();
               // The config file is resolved once and every selected plugin is written into it; a
               // null result ends the action before any plugin is tried.
               scriptRunnerConfigFile = GlobalEventManager.makeScriptRunnerConfig();
       		   if(scriptRunnerConfigFile == null) {
       		       JOptionPane.showMessageDialog(GlobalEventManager.scriptRunner, "Error: no script config file.", "Script Runner", JOptionPane.ERROR_MESSAGE, null);
       		       return;
       		   }
       		   for(int counter=0; counter<pluginFiles.length; counter++) {
       			   // Each file is handled on its own, so one invalid file is reported and skipped
       			   // while the rest are still added.
       			   if(PluginLoader.loadPlugin(pluginFiles[counter], scriptRunnerConfigFile)) {
       				   System.out.println("Added plugin file: "+pluginFiles[counter].getPath());
       			   } else {
       				   System.out.println("Plugin not added, file was invalid: "+pluginFiles[counter].getPath());
       			   }
       		   }
       		   // Reloading happens once after all plugins, so the button column is rebuilt a
       		   // single time.
       		   GlobalEventManager.myConfigLoader = new ConfigLoader(scriptRunnerConfigFile);
       		   reloadButtons();
            }
		}
		else if(e.getSource() == runScriptFile) {
			// Runs a script chosen on disk rather than the blocks on screen.
			JFileChooser chooser = new JFileChooser();
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			chooser.setMultiSelectionEnabled(false);
			chooser.setDialogTitle("Select a Script File");
			chooser.setApproveButtonText("Select");
			
			if(new File(fileLabel.getText()).isFile()) {
				chooser.setSelectedFile(new File(fileLabel.getText()));
			}
			
			int returnVal = chooser.showOpenDialog(this);

            if(returnVal == JFileChooser.APPROVE_OPTION) {
               // The chosen file itself, not a copy, is handed on, so preprocessing rewrites that
               // file before the run.
               runScriptFunction(chooser.getSelectedFile());
            }
		}
		else if(e.getSource() == runSuperScriptFile) {
			JFileChooser chooser = new JFileChooser();
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			chooser.setMultiSelectionEnabled(false);
			chooser.setDialogTitle("Select a Script File");
			chooser.setApproveButtonText("Select");
			
			if(new File(fileLabel.getText()).isFile()) {
				chooser.setSelectedFile(new File(fileLabel.getText()));
			}
			
			int returnVal = chooser.showOpenDialog(this);

            if(returnVal == JFileChooser.APPROVE_OPTION) {
               // As above, the chosen file is preprocessed in place before the SuperScript run.
               runSuperScriptFunction(chooser.getSelectedFile());
            }
		}
	}
	
	/*
	 * Preprocess Script Before Run
	 * 
	 * @param Temporary Script File
	 * 
	 * @return void
	 */
	private void preprocessScriptBeforeRun(File tempFile) {
		// AutoVar gets the same path as input and output, so the file is rewritten where it is.
		String libs = Vars.lib+"script.jar";
		// The outcome is only printed; callers run the script whether or not this step succeeded.
		String [] args = {"java", "-Xmx128m", "-cp", libs, "edu.cmu.casos.script.AutoVar", tempFile.getPath(), tempFile.getPath()};
		if(runProcess(args)) {
			System.out.println("Script file successfully preprocessed.");
		}
		else {
			System.out.println("Script file unsuccessfully preprocessed.");
		}
	}
	
	/**
	 * preprocessScript: Preprocess a script manually
	 */
	private void preprocessScript() {
		// Unlike preprocessScriptBeforeRun, the user picks separate input and output files and the
		// result is shown in dialogs.
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setMultiSelectionEnabled(false);
		chooser.setDialogTitle("Select Script File to Preprocess");
		chooser.setApproveButtonText("Select");
		
		int returnVal = chooser.showOpenDialog(this);

        if(returnVal == JFileChooser.APPROVE_OPTION) {
           File inputFile = chooser.getSelectedFile();
           
           // Stops only when the chosen path does not exist at all.
           if(!inputFile.isFile() && !inputFile.exists()) {
        	   JOptionPane.showMessageDialog(this, "Error: Please select a valid input script file.", getTitle(), JOptionPane.ERROR_MESSAGE);
        	   return;
           }
           
           // The same chooser is reused, so the save dialog opens where the input file was picked.
           chooser.setDialogTitle("Save As Output Script File");
           chooser.setApproveButtonText("Save");
           
           // The output file need not exist; AutoVar receives whatever path is chosen.
           returnVal = chooser.showSaveDialog(this);
           if(returnVal == JFileChooser.APPROVE_OPTION) {
        	   File outputFile = chooser.getSelectedFile();
        	   
        	   String libs = Vars.lib+"script.jar";
        	   // Input and output paths are passed in that order, so choosing the same file
        	   // rewrites it in place.
        	   String [] args = {"java", "-Xmx128m", "-cp", libs, "edu.cmu.casos.script.AutoVar", inputFile.getPath(), outputFile.getPath()};
        	   if(runProcess(args)) {
      				JOptionPane.showMessageDialog(this, "Script file successfully preprocessed.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
      		   }
      		   else {
      				JOptionPane.showMessageDialog(this, "Script file unsuccessfully preprocessed.", getTitle(), JOptionPane.ERROR_MESSAGE);
      		   }
           }
           else {
	      		JOptionPane.showMessageDialog(this, "No script file will be preprocessed.", getTitle(), JOptionPane.WARNING_MESSAGE);
	      	}
        } 
        else {
      		JOptionPane.showMessageDialog(this, "No script file will be preprocessed.", getTitle(), JOptionPane.WARNING_MESSAGE);
      	}
	}
	
	/**
	 * scriptToBPEL: Convert a script to BPEL and deploy it to the entered host
	 */
	private void scriptToBPEL() {
		// A null answer from Cancel or a blank entry ends the action before any file is chosen.
		String deployHost = JOptionPane.showInputDialog(GlobalEventManager.scriptRunner, "Please enter the url for the deploy host.");
		
		if(deployHost == null || deployHost.trim().isEmpty()) {
			JOptionPane.showMessageDialog(this, "No script file will be converted to BPEL.", getTitle(), JOptionPane.WARNING_MESSAGE);
      		return;
		}
		
		// The same chooser picks first the mapping file and then the script file.
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setMultiSelectionEnabled(false);
		chooser.setDialogTitle("Select Mapping File");
		chooser.setApproveButtonText("Select");
		
		int returnVal = chooser.showOpenDialog(this);

        if(returnVal == JFileChooser.APPROVE_OPTION) {
           // The mapping file is taken as chosen; its existence is not checked here.
           File mappingFile = chooser.getSelectedFile();
           chooser.setDialogTitle("Select Script File");
           
           returnVal = chooser.showOpenDialog(this);
           if(returnVal == JFileChooser.APPROVE_OPTION) {
        	   File scriptFile = chooser.getSelectedFile();
        	   
        	   String libs = Vars.lib+"script.jar";
        	   // Passes --deploy, the host, the fixed process name "ScriptDemo", then the mapping
        	   // and script paths, with a 512 MB heap.
        	   String [] args = {"java", "-Xmx512m", "-cp", libs, "edu.cmu.casos.script.Script2BPEL", "--deploy", deployHost, "ScriptDemo", mappingFile.getPath(), scriptFile.getPath()};
        	   if(runProcess(args)) {
      				JOptionPane.showMessageDialog(this, "Script successfully converted to BPEL.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
      		   }
      		   else {
      				JOptionPane.showMessageDialog(this, "Script unsuccessfully converted to BPEL", getTitle(), JOptionPane.ERROR_MESSAGE);
      		   }
           }
           else {
	      		JOptionPane.showMessageDialog(this, "No script file will be preprocessed.", getTitle(), JOptionPane.WARNING_MESSAGE);
	      	}
        } 
        else {
      		JOptionPane.showMessageDialog(this, "No script file will be converted to BPEL.", getTitle(), JOptionPane.WARNING_MESSAGE);
      	}
	}
	
	/**
	 * createTempScriptFile: Create temporary script file
	 * 
	 * @return temporary script file
	 */
	private File createTempScriptFile() {
		// Writes the blocks on screen to script.aos inside a fresh temporary directory and returns
		// that file, or null after telling the user why.
		File f = null;
		try {
			// createTempFile reserves a unique name under the system temp directory; the nanoTime
			// suffix adds further spread between calls.
			f = File.createTempFile("Script", System.nanoTime()+"");
			// The placeholder file is deleted so a directory with the same unique name can be
			// created in its place.
			f.delete();
			f.mkdir();
			// deleteOnExit removes entries in reverse order of registration, so script.aos,
			// registered later, is deleted before its directory, which must be empty to be
			// removed.
			f.deleteOnExit();
			File tempScript = new File(f, "script.aos");
			tempScript.deleteOnExit();
			// The true argument marks this as the temporary run copy; a false result means the
			// script could not be written and nothing is run.
			if(ScriptWriter.writeScript(tempScript.getPath(), true)) {
				f = tempScript;
			} else {
				JOptionPane.showMessageDialog(GlobalEventManager.scriptRunner, "Please check your script for errors before running it.", "Script Runner", JOptionPane.WARNING_MESSAGE);
				f = null;
			}
		} catch (IOException e) {
			System.out.println(e);
			f = null;
		}
		return f;
	}
	
	/* Handles tab change events */
	public void stateChanged(ChangeEvent e) {
		// The null check covers the change events fired while initializeTabs adds tabs, before the
		// button column exists.
		if(ButtonJScrollPane != null) {
			JViewport tempViewport = ButtonJScrollPane.getViewport();
			// Shows the button panel with the same index as the selected tab.
			tempViewport.setView(buttonPanels.get(tabbedPane.getSelectedIndex()));
		}
	}

	/**
	 * Accepts at most one argument, the script to open; the window is then built on the Swing
	 * event thread.
	 */
	public static void main(String[] args) {
		/* Use System Look and Feel */
		try {
			// If the system look and feel cannot be set, each exception is ignored and Swing keeps
			// its default look.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch(ClassNotFoundException cnfe) {
			
		} catch(InstantiationException ie) {
			
		} catch(IllegalAccessException iae) {
			
		}catch(UnsupportedLookAndFeelException uulafe) {
			
		}
		
		File inputFile = null;
		
		// Two or more arguments print usage and exit without opening a window.
		if(args.length > 1) {
			System.out.println("Usage: <Optional input file>");
			return;
		} else if(args.length == 1) {
			inputFile = new File(args[0]);
		}
		
		// A given path that does not exist or is not a regular file ends the program silently.
		if(inputFile != null && (!inputFile.exists() || !inputFile.isFile())) {
			return;
		}

		// Copied into a variable that is never reassigned so the Runnable below can capture it.
		File file = inputFile;
		
		// Paths are relative to the working directory, so the program must start from the folder
		// holding etc and lib.
		Vars.etc = "etc"+File.separator;
		Vars.icons = Vars.etc+"icons"+File.separator;
		Vars.lib = "lib"+File.separator;
		
		// The frame is built on the event dispatch thread, which Swing requires for creating
		// components.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				if(file == null) { 
					new ScriptRunner();
				} else {
					new ScriptRunner(file);
				}
			}
		});
	}
	
	/**
	 * Runs an external process, echoing its output to the message window
	 * 
	 * @param args the command and its arguments
	 * 
	 * @return true if the process exited with code 0
	 */
	public static boolean runProcess(String[] args) {
		// Returns true only when the child exits with code 0; any exception while starting or
		// waiting prints a trace and returns false.
		try {
			boolean successful = true;
			// The command array is passed through Main.quoteArray before Runtime.exec starts it.
			Process exe = Runtime.getRuntime().exec(Main.quoteArray(args));
			
			// Both output streams are drained on their own threads, so the child cannot stall on a
			// full pipe while this thread waits.
			final BufferedReader input = new BufferedReader(new InputStreamReader(exe.getInputStream()));
			final BufferedReader error = new BufferedReader(new InputStreamReader(exe.getErrorStream()));
			
			// Standard output lines are echoed with a leading space, which sets them apart from
			// error lines in the message window.
			Thread inputThread = new Thread(new Runnable() {
				public void run() {
					String line = null;
					try {
						while((line = input.readLine()) != null) {
							System.out.println(" "+line);
						}
					} catch(IOException ioe) {
						System.out.println(ioe);
					}
				}
			});
			
			// Error lines are printed without the leading space.
			Thread errorThread = new Thread(new Runnable() {
				public void run() {
					String line = null;
					try {
						while((line = error.readLine()) != null) {
							System.out.println(line);
						}
					} catch(IOException ioe) {
						System.out.println(ioe);
					}
				}
			});
			
			// The reader threads are started before waitFor; they are not joined, so late lines
			// can still appear after this method returns.
			inputThread.start();
			errorThread.start();
			
			// Blocks the calling thread, usually the Swing event thread, until the child exits.
			int exitCode = exe.waitFor();
			
			/* If exit code is 0, there were no errors */
			if(exitCode != 0) {
				successful = false;
			}
			
			return successful;
			
		} catch(Exception e) {
			System.out.println(Debug.exceptionMessage("ScriptRunner.runProcess()"));
			e.printStackTrace();
			return false;
		}
	}

}
