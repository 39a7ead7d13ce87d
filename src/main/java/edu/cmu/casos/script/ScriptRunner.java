package edu.cmu.casos.script;

import edu.cmu.casos.gui.AutoMapHelp;
import edu.cmu.casos.gui.ConfigFileFilter;
import edu.cmu.casos.gui.Vars;
import edu.cmu.casos.logging.FrameworkLauncher;
import edu.cmu.casos.logging.FrameworkTextAreaAppender;
import edu.cmu.casos.logging.Log4jWrapperDOMConfigurator;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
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

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.w3c.dom.Node;

public class ScriptRunner extends JFrame implements ActionListener, ChangeListener {

	private static final Logger logger = Logger.getLogger(ScriptRunner.class);

	private static final int WINDOW_WIDTH = 800;
	private static final int WINDOW_HEIGHT = 600;
	
	private static final int OUTPUT_AREA_ROWS = 8;
	
	//the vertical margin between the icons
	private static final int BUTTON_PANEL_VGAP = 0;
	//  the horizontal margin on the left and right of the buttons
	private static final int BUTTON_PANEL_HMARGIN = 2;
	//  the vertical margin on the top and bottom of the buttons
	private static final int BUTTON_PANEL_VMARGIN = 2;
	//width of the pane showing the drop functions
	private static final int BUTTON_PANE_WIDTH = 80;
	//vertical gap between buttons
	private static final int DROP_PANEL_VGAP = 0;
	//height of the message window part of the panel
	private static final int TEXT_AREA_HEIGHT = 150;
	//indicates that there is no file loaded
	private static final String INITIAL_FILE_LABEL = new String("No working file loaded.");
	
	//pull down menu named file
	private JMenu filemenu = null;
	//pull down menu names Run
	private JMenu runmenu = null;
	//pull down menu named Edit
	private JMenu editmenu = null;
	//pull down menu named Tools
	private JMenu toolsmenu = null;
	private JMenu proceduresmenu = null;
	//pull down menu named help
	private JMenu helpmenu = null;
		
	//pane used to disable stuff when dragging
	private GlassPane glassPane = null;
	//event handler for tab panels
	private MouseInputHandler dragHandler = new MouseInputHandler();
	//little tabbed panes for things
	private JTabbedPane tabbedPane = null;
	//pane used to hold buttons
	private JScrollPane ButtonJScrollPane = null;
	//panels of buttons used for dragging blocks
	private ArrayList<JPanel> buttonPanels = new ArrayList<JPanel>();
	//little tabbed panes for things
	private ArrayList<JPanel> tabPanels = null;
	//shows the name of the loaded file
	private JLabel fileLabel = null;
	//displays output
	private JScrollPane outputAreaScrollPane = null;
	//area where output drops
	private JTextArea outputArea = null;
	
	//menu items under file
	private JMenuItem loadScriptFile = null;
	private JMenuItem whichScripts = null;
	private JMenuItem uploadScriptPackage = null;
	private JMenuItem downloadScriptPackage = null;
	private JMenuItem newScriptFile = null;
	private JMenuItem saveScriptFile = null;
	private JMenuItem saveScriptFileAs = null;
	//menu items under run
	private JMenuItem runScript = null;
	private JMenuItem runSuperScript = null;
	private JMenuItem runScriptOnServer = null;
	private JMenuItem validateScript = null;
	private JMenuItem saveLog = null;
	private JMenuItem exit = null;
	//menu items under edit
	private JMenuItem preprocessScriptFile = null;
	private JMenuItem script2BPEL = null;
	private JMenuItem script2Package = null;
	private JMenuItem suggestVariables = null;
	private JMenuItem suggestTempDir = null;
	
	//menu items under tools
	private JMenuItem launchScriptConfigGUI = null;
	private JMenuItem addPlugin = null;
	//menu items under proceduresmenu
	private JMenuItem runScriptFile = null;
	private JMenuItem runSuperScriptFile = null;


	
	
	//Window handler
	private class WindowChangeHandler extends WindowAdapter {
	/**
	 *	When the window closes, if there are unsaved changes,
	 * the user is asked to save them before exiting.
	 */
		public void windowClosing(WindowEvent e) {
			int response = -1;
			
			//asks user if they want to save file
			if( fileLabel.getText().indexOf('*') != -1) {
				response = JOptionPane.showConfirmDialog(GlobalEventManager.scriptRunner, 
					"Would you like to save your script?", "Save Script", JOptionPane.YES_NO_OPTION);
				if(response == JOptionPane.YES_OPTION) {
					// Only the first three warning options are kept before saving, so the options
					// array must hold at least three entries.
					String[] options = ScriptWriter.getWarningMessageOptions();
					String[] newOptions = {options[0], options[1], options[2]};
					ScriptWriter.setWarningMessageOptions(newOptions);
					saveAs(new File(fileLabel.getText()).isFile());
				} else {
					logger.info("The script was not saved.");
				}
			}
			// dispose and exit run whether or not the save succeeds or is cancelled.
			GlobalEventManager.scriptRunner.dispose();
			System.exit(0);
		}
	}//end WindowChangeHandler sub-sub-class
	
	
//	GUI laid out
	public ScriptRunner(){
		super("Script Runner");

		super.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		super.addWindowListener(new WindowChangeHandler());
		
		File scriptRunnerConfigFile = null;
		File defaultScriptRunnerConfigFile = null;
		
		//set up the manager
		GlobalEventManager.scriptRunner = this;
		//make temp working space
		GlobalEventManager.makeTempDirectory();
		GlobalEventManager.makeAutomapDirectory();
		//make shortcuts menu
		GlobalEventManager.checkNetFrameWorkInstalled(this);
		if(GlobalEventManager.netFrameWorkInstalled)
			ScriptConfigGUI.generateShortcuts(this);
		
		//gets (or creates) the ScriptRunnerConfig
		scriptRunnerConfigFile = GlobalEventManager.makeScriptRunnerConfig();
		if(scriptRunnerConfigFile == null) {
			JOptionPane.showMessageDialog(GlobalEventManager.scriptRunner, 
				"Error: no script config file.", "Script Runner", JOptionPane.ERROR_MESSAGE, null);
			GlobalEventManager.exit(0);
		}
		//gets the file DefaultScriptRunnerConfig.xml
		defaultScriptRunnerConfigFile = GlobalEventManager.getDefaultScriptRunnerConfig();
		if(defaultScriptRunnerConfigFile == null) {
			JOptionPane.showMessageDialog(GlobalEventManager.scriptRunner, 
				"Error: no default script config file.", "Script Runner", JOptionPane.ERROR_MESSAGE, null);
			GlobalEventManager.exit(0);
		}
		// The user config is updated from the default config before ConfigLoader parses it. The
		// file-loading constructor skips this step.
		ScriptUpdater.updateScriptConfig(defaultScriptRunnerConfigFile, scriptRunnerConfigFile);
		
		//makes the event handler
		GlobalEventManager.dragHandler = new MouseInputHandler();
		//makes the laoder which parses the config file
		GlobalEventManager.myConfigLoader = new ConfigLoader(scriptRunnerConfigFile);
		
		//initializes everything
		initialize();
		
		//adds the pane that disables and lets me drag blocks
		this.glassPane = new GlassPane(tabbedPane);
		this.glassPane.setVisible(false);
		this.setGlassPane(glassPane);
		GlobalEventManager.glassPane = glassPane;
		GlobalEventManager.buttonPanels = buttonPanels;
		
		
		//shows ScriptRunner
		this.setVisible(true);
		
		//tell the user where the temp directory is.
		logger.info("Temporary Workspace: " + GlobalEventManager.tempWorkSpace.getPath());
	}
	
	//additional stuff added for loading from command line
	public ScriptRunner(File file){
		super("Script Runner");

		super.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		super.addWindowListener(new WindowChangeHandler());
		
		File scriptRunnerConfigFile = null;
		File defaultScriptRunnerConfigFile = null;
		
		//set up the manager
		//make temp working space
		GlobalEventManager.makeTempDirectory();
		GlobalEventManager.makeAutomapDirectory();
		//make shortcuts menu
		GlobalEventManager.checkNetFrameWorkInstalled(this);
		if(GlobalEventManager.netFrameWorkInstalled)
			ScriptConfigGUI.generateShortcuts(this);
		//gets (or creates) the ScriptRunnerConfig
		scriptRunnerConfigFile = GlobalEventManager.makeScriptRunnerConfig();
		if(scriptRunnerConfigFile == null) {
			JOptionPane.showMessageDialog(GlobalEventManager.scriptRunner, 
				"Error: no script config file.", "Script Runner", JOptionPane.ERROR_MESSAGE, null);
			GlobalEventManager.exit(0);
		}
		//gets the file DefaultScriptRunnerConfig.xml
		defaultScriptRunnerConfigFile = GlobalEventManager.getDefaultScriptRunnerConfig();
		if(defaultScriptRunnerConfigFile == null) {
			JOptionPane.showMessageDialog(GlobalEventManager.scriptRunner, 
				"Error: no default script config file.", "Script Runner", JOptionPane.ERROR_MESSAGE, null);
			GlobalEventManager.exit(0);
		}
		
		//makes the event handler
		GlobalEventManager.dragHandler = new MouseInputHandler();
		//make the static global
		GlobalEventManager.scriptRunner = this;
		//makes the laoder which parses the config file
		GlobalEventManager.myConfigLoader = new ConfigLoader(scriptRunnerConfigFile);
		
		//initializes everything
		initialize();
		
		//adds the pane that disables and lets me drag blocks
		this.glassPane = new GlassPane(tabbedPane);
		this.glassPane.setVisible(false);
		this.setGlassPane(glassPane);
		GlobalEventManager.glassPane = glassPane;
		GlobalEventManager.buttonPanels = buttonPanels;
		
		//shows ScriptRunner
		this.setVisible(true);
		
		File scriptFile = file;
		boolean creationSuccessful = false;
		//gets the file to load
		scriptFile = validateEnteredFile(scriptFile);
		// A name that does not exist yet is created as an empty file so it can be loaded. If
		// creation fails, nothing is loaded.
		if(!scriptFile.isFile()) {
			//creates the file if it does not exist yet
			creationSuccessful = false;
			try {
				creationSuccessful = scriptFile.createNewFile();
			} catch (IOException e1) {
				logger.error("Error occurred.", e1);
			}
			if(!creationSuccessful) {
				JOptionPane.showMessageDialog(this, scriptFile.getPath() + " is invalid. " +
					"No script was loaded.", "Script Runner", JOptionPane.WARNING_MESSAGE);
				logger.info(scriptFile.getPath() + " is invalid. No script was loaded.");
				return;
			}
		}
		
		//removes previous TagBlocks
		clearTagBlocks();
		//load the script
		ScriptLoader.loadScript(dragHandler, tabbedPane, scriptFile);
		//change last loaded file name
		fileLabel.setText(scriptFile.getPath());
		//notify the user the script was loaded
		logger.info(scriptFile.getPath() + " successfully loaded.");
	}
	
	//initializes GUI
	private void initialize(){
		Dimension size = new Dimension(WINDOW_WIDTH, WINDOW_HEIGHT);
		
		//makes the window have the right size
		this.setMinimumSize(size);
		this.setPreferredSize(size);
		this.setSize(size);
		
		//sets the little pic in the top left
		this.setIconImage(new ImageIcon(Vars.icons + "runscript.png").getImage());
		
		//sets up panel
		this.initializeMenuBar();
		// Tabs must be built before the button panels, because the buttons read their tab titles
		// from GlobalEventManager.tabbedPane.
		this.initializeTabs();
		this.initializeButtonPanels();
		this.initializeOutputArea();
		this.fileLabel = new JLabel(INITIAL_FILE_LABEL);
		
		GroupLayout layout = new GroupLayout(this.getContentPane());
		this.getContentPane().setLayout(layout);
		layout.setAutoCreateContainerGaps(true);
		layout.setAutoCreateGaps( true );
		
		GroupLayout.ParallelGroup hGroup = layout.createParallelGroup();
		hGroup.addComponent(this.fileLabel, GroupLayout.Alignment.LEADING)
			.addGroup(GroupLayout.Alignment.CENTER, layout.createSequentialGroup()
			.addComponent(this.tabbedPane)
			.addComponent(this.ButtonJScrollPane, BUTTON_PANE_WIDTH, BUTTON_PANE_WIDTH, BUTTON_PANE_WIDTH))
			.addComponent(this.outputAreaScrollPane);
		
		GroupLayout.SequentialGroup vGroup = layout.createSequentialGroup();
		vGroup.addComponent(this.fileLabel)
			.addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
			.addComponent(this.tabbedPane)
			.addComponent(this.ButtonJScrollPane))
			.addComponent(this.outputAreaScrollPane,TEXT_AREA_HEIGHT,
				TEXT_AREA_HEIGHT,TEXT_AREA_HEIGHT);
		
		layout.setHorizontalGroup(hGroup);
		layout.setVerticalGroup(vGroup);
	}
	
	
	
	//initializes the menu bar
	private void initializeMenuBar(){
		JMenuBar bar = new JMenuBar();
		
		//file menu
		this.filemenu = new JMenu("File");
		this.filemenu.setMnemonic('F');
		bar.add(this.filemenu);
		this.loadScriptFile = new JMenuItem("Load Script File",
			new ImageIcon(Vars.icons+"input.png"));
		this.filemenu.add(this.loadScriptFile);
		this.loadScriptFile.addActionListener(this);
		this.whichScripts = new JMenuItem("Which Scripts");
		this.filemenu.add(this.whichScripts);
		this.whichScripts.addActionListener(this);
		this.uploadScriptPackage = new JMenuItem("Upload Script");
		this.filemenu.add(this.uploadScriptPackage);
		this.uploadScriptPackage.addActionListener(this);
		this.downloadScriptPackage = new JMenuItem("Download Script");
		this.filemenu.add(this.downloadScriptPackage);
		this.downloadScriptPackage.addActionListener(this);
		this.newScriptFile = new JMenuItem("New Script File",
			new ImageIcon(Vars.icons+"newscript.png"));
		this.filemenu.add(this.newScriptFile);
		this.newScriptFile.addActionListener(this);
		
		this.filemenu.addSeparator();
		this.saveScriptFile = new JMenuItem("Save", new ImageIcon(Vars.icons+"save.png"));
		this.filemenu.add(this.saveScriptFile);
		this.saveScriptFile.addActionListener(this);
		this.saveScriptFileAs = new JMenuItem("Save As", new ImageIcon(Vars.icons+"saveas.png"));
		this.filemenu.add(this.saveScriptFileAs);
		this.saveScriptFileAs.addActionListener(this);
		
		this.filemenu.addSeparator();
		//not shown in any menu
		this.validateScript = new JMenuItem("Validate Script File", new ImageIcon(Vars.icons+"validatescript.png"));
		this.validateScript.addActionListener(this);
		this.saveLog = new JMenuItem("Save Message Window Log", new ImageIcon(Vars.icons+"savelog.png"));
		this.filemenu.add(this.saveLog);
		this.saveLog.addActionListener(this);
		
		this.filemenu.addSeparator();
		this.exit = new JMenuItem("Exit", new ImageIcon(Vars.icons+"exit.png"));
		this.filemenu.add(this.exit);
		this.exit.addActionListener(this);
		
		//run menu
		this.runmenu = new JMenu("Run");
		this.runmenu.setMnemonic('R');
		bar.add(this.runmenu);
		this.runScript = new JMenuItem("Run This Script File", 
			new ImageIcon(Vars.icons+"runscript.png"));
		this.runmenu.add(this.runScript);
		this.runScript.addActionListener(this);
		this.runSuperScript = new JMenuItem("Run This Script File as SuperScript", 
			new ImageIcon(Vars.icons+"runscriptassuperscript.png"));
		this.runmenu.add(this.runSuperScript);
		this.runSuperScript.addActionListener(this);
		//the next two items are not shown in any menu
		this.runScriptOnServer = new JMenuItem("Run Script File on Server");
		this.runScriptOnServer.addActionListener(this);
		this.script2BPEL = new JMenuItem("Script 2 BPEL", new ImageIcon(Vars.icons+"script2bpel.png"));
		this.script2BPEL.addActionListener(this);
		
		//edit menu
		this.editmenu = new JMenu("Edit");
		this.editmenu.setMnemonic('E');
		bar.add(this.editmenu);
		this.suggestVariables = new JMenuItem("Suggest Variables", new ImageIcon(Vars.icons+"suggestVariables.png"));
		this.editmenu.add(this.suggestVariables);
		this.suggestVariables.addActionListener(this);
		this.suggestTempDir = new JMenuItem("Suggest Temporary Directory", new ImageIcon(Vars.icons+"suggestTempDirectory.png"));
		this.editmenu.add(this.suggestTempDir);
		this.suggestTempDir.addActionListener(this);
		this.preprocessScriptFile = new JMenuItem("Preprocess Script File", new ImageIcon(Vars.icons+"editprefs.png"));
		this.editmenu.add(this.preprocessScriptFile);
		this.preprocessScriptFile.addActionListener(this);
		this.script2Package = new JMenuItem("Script 2 Package", new ImageIcon(Vars.icons+"script2Package.png"));
		this.editmenu.add(this.script2Package);
		this.script2Package.addActionListener(this);
		
		//tools menu
		this.toolsmenu = new JMenu("Tools");
		this.toolsmenu.setMnemonic('T');
		bar.add(this.toolsmenu);
		JMenuItem deleteListEditor = new JMenuItem("Delete List Editor", 
			new ImageIcon(Vars.icons+"deletelisteditor.png"));
		deleteListEditor.addActionListener(this);
		this.toolsmenu.add(deleteListEditor);
		JMenuItem thesauriEditor = new JMenuItem("Thesauri Editor",
			new ImageIcon(Vars.icons+"thesaurieditor.png"));
		thesauriEditor.addActionListener(this);
		this.toolsmenu.add(thesauriEditor);
		this.toolsmenu.addSeparator();
		JMenuItem conceptListViewer = new JMenuItem("Concept List Viewer", 
			new ImageIcon(Vars.icons+"conceptlistviewer.png"));
		this.toolsmenu.add(conceptListViewer);
		conceptListViewer.addActionListener(this);
		JMenuItem tableViewer = new JMenuItem("Table Viewer",
			new ImageIcon(Vars.icons+"semanticlistviewer.png"));
		this.toolsmenu.add(tableViewer);
		tableViewer.addActionListener(this);
		JMenuItem dyNetMLViewer = new JMenuItem("XML Viewer", 
			new ImageIcon(Vars.icons+"networkviewer.png"));
		this.toolsmenu.add(dyNetMLViewer);
		dyNetMLViewer.addActionListener(this);
		this.toolsmenu.addSeparator();
		
		JMenuItem taggedTextViewer = new JMenuItem("Tagged Text Viewer", 
			new ImageIcon(Vars.icons+"tagtextviewer.png"));
		taggedTextViewer.addActionListener(this);
		this.toolsmenu.add(taggedTextViewer);
		this.toolsmenu.addSeparator();
		JMenuItem location = new JMenuItem("Location Distillation", new ImageIcon(Vars.icons+"locationdistillation.png"));
		location.addActionListener(this);
		this.toolsmenu.add(location);
		this.toolsmenu.addSeparator();

		this.launchScriptConfigGUI = new JMenuItem("Script Config", new ImageIcon(Vars.icons+"configquick.png"));
		this.launchScriptConfigGUI.addActionListener(this);
		this.toolsmenu.add(this.launchScriptConfigGUI);
		this.addPlugin = new JMenuItem("Add Plugin", new ImageIcon(Vars.icons+"blankPlaceholder.png"));
		this.addPlugin.addActionListener(this);
		this.toolsmenu.add(this.addPlugin);
		
		
		//procedures menu
		this.proceduresmenu = new JMenu("Procedures");
		this.proceduresmenu.setMnemonic('P');
		bar.add(this.proceduresmenu);
		this.runScriptFile = new JMenuItem("Run a Script File", new ImageIcon(Vars.icons+"runscript.png"));
		this.runScriptFile.addActionListener(this);
		this.proceduresmenu.add(this.runScriptFile);
		this.runSuperScriptFile = new JMenuItem("Run a Script File as SuperScript", new ImageIcon(Vars.icons+"runscriptassuperscript.png"));
		this.runSuperScriptFile.addActionListener(this);
		this.proceduresmenu.add(this.runSuperScriptFile);
		
		
		//help menu
		this.helpmenu = new JMenu("Help");
		this.helpmenu.setMnemonic('H');
		bar.add(this.helpmenu);
		JMenuItem launchHelp = new JMenuItem("Help Topics", new ImageIcon(Vars.icons+"help.png"));
		this.helpmenu.add(launchHelp);
		launchHelp.addActionListener(this);
		JMenuItem aboutScriptRunner = new JMenuItem("About Script Runner", 
			new ImageIcon(Vars.icons+"aboutscriptrunner.png"));
		this.helpmenu.add(aboutScriptRunner);
		aboutScriptRunner.addActionListener(this);
		
		this.setJMenuBar(bar);
		
	}

		
	//just a bunch of tabs
	private void initializeTabs(){
		this.tabbedPane = new JTabbedPane();
		GlobalEventManager.tabbedPane = this.tabbedPane;
		JScrollPane tempScrollPane = null;
		JViewport tempViewport = null;
		JPanel tempPanel = null;
		Dimension size = new Dimension(620, 300);
		
		this.tabbedPane.addChangeListener(this);
		this.tabPanels = new ArrayList<JPanel>();
		
		for ( int counter = 0; counter < GlobalEventManager.myConfigLoader.getTabList().size(); counter++ ){
			tempPanel = new JPanel();
			tempPanel.setLayout(new VerticalFlowLayout(DROP_PANEL_VGAP,VerticalFlowLayout.LEFT));
			tabPanels.add(tempPanel);
			
			tempScrollPane = new JScrollPane();
			tabbedPane.add( tempScrollPane, 
				GlobalEventManager.myConfigLoader.getTabList().get(counter) );
			tempScrollPane.setMinimumSize(size);
			tempScrollPane.setHorizontalScrollBar(new JScrollBar(JScrollBar.HORIZONTAL));
			tempScrollPane.getHorizontalScrollBar().setUnitIncrement(GlobalEventManager.UNIT_INCREMENT);
			tempScrollPane.setVerticalScrollBar(new JScrollBar(JScrollBar.VERTICAL));
			tempScrollPane.getVerticalScrollBar().setUnitIncrement(GlobalEventManager.UNIT_INCREMENT);
			tempScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			tempScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			tempViewport = new JViewport();
			tempViewport.setView(tempPanel);
			tempScrollPane.setViewport(tempViewport);
			
			tempScrollPane.setMinimumSize(size);
			tempScrollPane.setSize(size);
			tempScrollPane.setPreferredSize(size);
			
			// The parameters tab is selected for a moment so getSelectedIndex gives the title used
			// to build the settings node. The selection is then put back to tab 0 below.
			if ( GlobalEventManager.myConfigLoader.getTabList().get(counter).equals(
				GlobalEventManager.PARAMETERS_TAB_NAME))
			{
				// All three fixed blocks share one node: the settings block, the temp workspace
				// block and the delete temp block. clearParameterTagBlocks keeps these blocks when
				// a script is cleared.
				Node tempNode = TagBlock.makeTagBlockNode(GlobalEventManager.SETTINGS_NODE_CHILD, 
					GlobalEventManager.tabbedPane.getTitleAt(GlobalEventManager.tabbedPane.getSelectedIndex()));
				TagBlock tempTagBlock = new TagBlock(tempNode, 
					GlobalEventManager.PARAMETERS_TAB_NAME, false);
				tempTagBlock.removeButton();
				tempTagBlock.addMouseListener(dragHandler);
				tempTagBlock.addMouseMotionListener(dragHandler);
				tempPanel.add(tempTagBlock);
				tempTagBlock = new TagBlock(tempNode,"tempWorkspace",
					GlobalEventManager.PARAMETERS_TAB_NAME, false);
				tempTagBlock.removeButton();
				tempTagBlock.addMouseListener(dragHandler);
				tempTagBlock.addMouseMotionListener(dragHandler);
				tempPanel.add(tempTagBlock);
				tempTagBlock = new TagBlock(tempNode, "deleteTemp", 
					GlobalEventManager.PARAMETERS_TAB_NAME, false);
				tempTagBlock.removeButton();
				tempTagBlock.addMouseListener(dragHandler);
				tempTagBlock.addMouseMotionListener(dragHandler);
				tempPanel.add(tempTagBlock);
				tabbedPane.setSelectedIndex(tabbedPane.indexOfTab(
					GlobalEventManager.PARAMETERS_TAB_NAME));
			}
		}
		// This fails if the config lists no tabs, because index 0 does not exist.
		tabbedPane.setSelectedIndex(0);
	}
	
	//panel of task buttons to drag
	private void initializeButtonPanels ( ){
		this.ButtonJScrollPane = new JScrollPane();
		GlobalEventManager.ButtonJScrollPane = this.ButtonJScrollPane;
		JViewport tempViewport = new JViewport();
		JPanel tempPanel = null;
		ArrayList<ArrayList<String>> names = null;
		ArrayList<ArrayList<String>> iconNameLists = null;
		ArrayList<ArrayList<String>> toolTips = null;
		TaskButton tempButton = null;
		Dimension size = new Dimension(25,TEXT_AREA_HEIGHT);
		
		tempPanel = new JPanel();
		
		this.ButtonJScrollPane.setHorizontalScrollBar(new JScrollBar(JScrollBar.HORIZONTAL));
		this.ButtonJScrollPane.getHorizontalScrollBar().setUnitIncrement(GlobalEventManager.UNIT_INCREMENT);
		this.ButtonJScrollPane.setVerticalScrollBar(new JScrollBar(JScrollBar.VERTICAL));
		this.ButtonJScrollPane.getVerticalScrollBar().setUnitIncrement(GlobalEventManager.UNIT_INCREMENT);
		this.ButtonJScrollPane.setHorizontalScrollBarPolicy(
			JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		this.ButtonJScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		tempViewport = new JViewport();
		tempViewport.setView(tempPanel);
		this.ButtonJScrollPane.setViewport(tempViewport);
		this.ButtonJScrollPane.setMinimumSize(size);
		this.ButtonJScrollPane.setSize(size);
		this.ButtonJScrollPane.setPreferredSize(size);
		
		names = GlobalEventManager.myConfigLoader.getNameLists();
		iconNameLists = GlobalEventManager.myConfigLoader.getIconNameLists();
		toolTips = GlobalEventManager.myConfigLoader.getToolTipNameLists();
		// Panel i is the button panel for tab i, since stateChanged picks buttonPanels by the
		// selected tab index. The name, icon and tooltip lists must match in size and order for
		// each tab.
		for(int counter = 0; counter < names.size(); counter++ ){
			//makes panels with buttons for dragging
			this.buttonPanels.add(tempPanel);
			tempPanel.setLayout(new VerticalFlowLayout(BUTTON_PANEL_VGAP,VerticalFlowLayout.LEFT,
				BUTTON_PANEL_HMARGIN,BUTTON_PANEL_VMARGIN));
			for(int loopCounter = 0; loopCounter < names.get(counter).size(); loopCounter++){
				tempButton = new TaskButton ( names.get(counter).get(loopCounter), 
					new ImageIcon(iconNameLists.get(counter).get(loopCounter)+
					GlobalEventManager.ICON_TYPE) );
				tempButton.setToolTipText(toolTips.get(counter).get(loopCounter));
				// The tab title is looked up by the same index, so there must be at least as many
				// tabs as name lists.
				this.taskButtonInitializer(GlobalEventManager.tabbedPane.getTitleAt(counter), tempButton);
				tempPanel.add(tempButton);
				
				// The settings button is shown but disabled, because the parameters tab already
				// holds a settings block that is never cleared.
				if(tempButton.getButtonName().equals(GlobalEventManager.SETTINGS_NODE_CHILD)) {
					tempButton.setEnabled(false);
				}
			}//end of second loop
			// A fresh panel is made after each pass, so the last one made is never added to
			// buttonPanels.
			tempPanel = new JPanel();
		}//end first loop
	}
	
	private void reloadButtons() {
		JPanel tempPanel = null;
		ArrayList<ArrayList<String>> names = null;
		ArrayList<ArrayList<String>> iconNameLists = null;
		ArrayList<ArrayList<String>> toolTips = null;
		TaskButton tempButton = null;
		
		names = GlobalEventManager.myConfigLoader.getNameLists();
		iconNameLists = GlobalEventManager.myConfigLoader.getIconNameLists();
		toolTips = GlobalEventManager.myConfigLoader.getToolTipNameLists();
		for(int counter = 0; counter < names.size(); counter++ ){
			// This reuses the panels built by initializeButtonPanels by index, so the reloaded
			// config must not have more name lists than there are panels, or get throws.
			tempPanel = buttonPanels.get(counter);
			tempPanel.removeAll();
			for(int loopCounter = 0; loopCounter < names.get(counter).size(); loopCounter++){
				tempButton = new TaskButton ( names.get(counter).get(loopCounter), 
					new ImageIcon(iconNameLists.get(counter).get(loopCounter)+
					GlobalEventManager.ICON_TYPE) );
				tempButton.setToolTipText(toolTips.get(counter).get(loopCounter));
				this.taskButtonInitializer(GlobalEventManager.tabbedPane.getTitleAt(counter), tempButton);
				tempPanel.add(tempButton);
				
				if(tempButton.getButtonName().equals(GlobalEventManager.SETTINGS_NODE_CHILD)) {
					tempButton.setEnabled(false);
				}
			}//end of second loop
		}//end first loop
		// Only the panel of the selected tab is laid out again; the others are refreshed when
		// stateChanged puts them into the viewport.
		GlobalEventManager.buttonPanels.get(GlobalEventManager.tabbedPane.getSelectedIndex()).doLayout();
		GlobalEventManager.buttonPanels.get(GlobalEventManager.tabbedPane.getSelectedIndex()).validate();
		GlobalEventManager.ButtonJScrollPane.doLayout();
		GlobalEventManager.ButtonJScrollPane.validate();
		GlobalEventManager.ButtonJScrollPane.repaint();
	}
	
	private void taskButtonInitializer(String sectionName, TaskButton taskButton) {
		//handling the task buttons
		String taskButtonName = taskButton.getButtonName();
		String[] POP_UP_MENU_BUTTON_NAMES = GlobalEventManager.POP_UP_MENU_BUTTON_NAMES;
		CustomJPopupMenuMouseHandler popupMenuMouseHandler = null;
		
		// The first name in POP_UP_MENU_BUTTON_NAMES opens a popup menu for its section. Every
		// other button starts a drag.
		if( taskButtonName.equals(POP_UP_MENU_BUTTON_NAMES[0]) ) {
			//dealing with a pop-up menu
			popupMenuMouseHandler = new CustomJPopupMenuMouseHandler();
			popupMenuMouseHandler.setSectionName(sectionName);
			
			taskButton.addMouseListener(popupMenuMouseHandler);
			taskButton.addMouseMotionListener(popupMenuMouseHandler);
		}
		else {
			//dealing with a normal button
			taskButton.addMouseListener(this.dragHandler);
			taskButton.addMouseMotionListener(this.dragHandler);
		}
		//NON_AUTOMAP_FUNCTIONS_COLOR
		for(int counter = 0; counter < GlobalEventManager.NON_AUTOMAP_FUNCTIONS.length; counter++) {
			if(GlobalEventManager.NON_AUTOMAP_FUNCTIONS[counter].equals(taskButton.getButtonName())) {
				taskButton.setChangeColor(true);
				taskButton.setColor(GlobalEventManager.NON_AUTOMAP_FUNCTIONS_COLOR);
				return;
			}
		}
		//NON_AUTOMAP_FUNCTIONS_PREFIXES
		for(int counter = 0; counter < GlobalEventManager.NON_AUTOMAP_FUNCTIONS_PREFIXES.length; counter++) {
			if(taskButton.getButtonName().startsWith(GlobalEventManager.NON_AUTOMAP_FUNCTIONS_PREFIXES[counter])) {
				taskButton.setChangeColor(true);
				taskButton.setColor(GlobalEventManager.NON_AUTOMAP_FUNCTIONS_COLOR);
				return;
			}
		}
		
	}
	
	//initialize message window
	private void initializeOutputArea(){
		this.outputArea = new JTextArea();
		this.outputArea.setEditable(true);
		this.outputArea.setRows(OUTPUT_AREA_ROWS);
		this.outputAreaScrollPane = new JScrollPane(this.outputArea);
		this.outputAreaScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		this.outputAreaScrollPane.setHorizontalScrollBarPolicy(
			JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		//logging
		FrameworkTextAreaAppender frameworkTextAreaAppender = new FrameworkTextAreaAppender(
			this.outputArea);
		frameworkTextAreaAppender.setLayout(new SimpleLayout());
		frameworkTextAreaAppender.setNewPipe("INFO");
		frameworkTextAreaAppender.setNewPipe("WARN");
		frameworkTextAreaAppender.setNewPipe("ERROR");
		frameworkTextAreaAppender.setNewPipe("FATAL");
		frameworkTextAreaAppender.activateOptions();
		Logger.getRootLogger().addAppender(frameworkTextAreaAppender);
		
		logger.info("*** MESSAGE WINDOW ***");
	}
	
	//empties out the tag blocks from the last save
	private void clearTagBlocks ( ){
		JPanel tempPanel = null;
		for( int counter = 0; counter < this.tabbedPane.getTabCount(); counter++ ) {
			if ( this.tabbedPane.getTitleAt(counter).equals( 
				GlobalEventManager.PARAMETERS_TAB_NAME ) ){
				clearParameterTagBlocks ();
			} else {
				// Each tab component is taken to be the JScrollPane from initializeTabs, with a
				// JPanel as its view.
				tempPanel = (JPanel)((JScrollPane)(this.tabbedPane.getComponent(
					counter))).getViewport().getView();
				while (tempPanel.getComponentCount() != 0) {
					tempPanel.remove(0);
				}
			}
		}
		// Only the selected tab is repainted, because it is the only one visible.
		tempPanel = (JPanel)((JScrollPane)(this.tabbedPane.getComponent(
			this.tabbedPane.getSelectedIndex()))).getViewport().getView();
		tempPanel.repaint();
	}
	
	//empties out the tag blocks of the parameters tab, keeping the settings blocks
	private void clearParameterTagBlocks ( ){

		boolean skipTagBlock = false;
		int splitTagBlocksIndex = -1;
		
		int numberOfComponents = 0;
		String name = null;
		JPanel tempPanel = null;
		Component tempComponent = null;
		TagBlock tempTagBlock = null;
		int counter = 0;
		
		while ( counter < this.tabbedPane.getTabCount() ){
			if ( this.tabbedPane.getTitleAt(counter).equals( 
				GlobalEventManager.PARAMETERS_TAB_NAME ) ) {
				break;
			}
			counter++;
		}
		//no parameters tab, nothing to clear
		if ( counter >= this.tabbedPane.getTabCount() ) {
			return;
		}
		tempPanel = (JPanel)((JScrollPane)(this.tabbedPane.getComponent(
			counter))).getViewport().getView();
		numberOfComponents = tempPanel.getComponentCount();
		// Removing shifts later components down by one, so the index and the count are both
		// stepped back after each removal to visit every component exactly once. Components that
		// are not TagBlocks are always removed.
		for(int loopCounter = 0; loopCounter < numberOfComponents; loopCounter++) {
			tempComponent = tempPanel.getComponent(loopCounter);
			if(tempComponent instanceof TagBlock) {
				tempTagBlock = (TagBlock)tempComponent;
				name = tempTagBlock.getName();
				//the settings block is always kept
				if(name.equals(GlobalEventManager.SETTINGS_NODE_CHILD)) {
					continue;
				}
				//skip over the blocks listed in GlobalEventManager.SPLIT_TAG_BLOCKS
				for(int loopLoopCounter = 0; loopLoopCounter < GlobalEventManager.SPLIT_TAG_BLOCKS.length; loopLoopCounter++) {
					if(GlobalEventManager.SETTINGS_NODE_CHILD.equals(GlobalEventManager.SPLIT_TAG_BLOCKS[loopLoopCounter])) {
						splitTagBlocksIndex = loopLoopCounter;
					}
				}
				// splitTagBlocksIndex stays -1 unless SPLIT_TAG_BLOCKS holds SETTINGS_NODE_CHILD,
				// so that entry must be present before any non-settings TagBlock is reached here.
				for(int loopLoopCounter = 0; loopLoopCounter < GlobalEventManager.SPLIT_TAG_BLOCKS_ATTRIBUTES[splitTagBlocksIndex].length; loopLoopCounter++) {
					if(name.equals(GlobalEventManager.SPLIT_TAG_BLOCKS_ATTRIBUTES[splitTagBlocksIndex][loopLoopCounter])) {
						skipTagBlock = true;
					}
				}
			}
			// The flag is reset here, so a match on one block never carries over to the next
			// component.
			if(skipTagBlock) {
				skipTagBlock = false;
			} else {
				tempPanel.remove(loopCounter);
				loopCounter--;numberOfComponents--;
			}
		}
			
	}


	//makes sure that the file name ends with a valid script suffix
	private File validateEnteredFile(File scriptFile) {
		String fileName = scriptFile.getPath();
		int lastPeriodIndex = fileName.lastIndexOf('.');
		//a '.' in a folder name is not a suffix
		if(lastPeriodIndex < fileName.length() - scriptFile.getName().length()) {
			lastPeriodIndex = -1;
		}
		boolean validSuffix = false;
		
		for(int counter = 0; counter < GlobalEventManager.SCRIPT_FILE_TYPES.length; counter++) {
			if(fileName.endsWith(GlobalEventManager.SCRIPT_FILE_TYPES[counter])) {
				validSuffix = true;
				break;
			}
		}
		//no '.' exists, or is invalid and just gets a default one
		if(lastPeriodIndex < 0) {
			fileName += GlobalEventManager.DEFAULT_SCRIPT_FILE_TYPE;
			scriptFile = new File(fileName);
		} else if (!validSuffix) {
			//a suffix exists, but is not valid
			fileName = fileName.substring(0, lastPeriodIndex) + 
				GlobalEventManager.DEFAULT_SCRIPT_FILE_TYPE;
			scriptFile = new File(fileName);
		}
		
		return scriptFile;
	}
	
	//sets the file label text
	public void setFileLabel(String newLabel) {
		this.fileLabel.setText(newLabel);
	}
	
	public String getFileLabel() {
		return this.fileLabel.getText();
	}
	
	//check the fileLabel to see if the save was successful
	public boolean isFileSaved() {
		return (this.fileLoaded() && !this.fileChangesMade());
	}

	//checks if a file has been loaded
	public boolean fileLoaded() {
		// A loaded file is recognised only by the label differing from INITIAL_FILE_LABEL. After a
		// new script the label is " ", which counts as loaded.
		return !this.fileLabel.getText().equals(INITIAL_FILE_LABEL);
	}
	
	//check if a file has been changed since being loaded
	public boolean fileChangesMade() {
		return this.fileLabel.getText().endsWith("*");
	}
	
	//gets the name of the file change made
	public String fileName () {
		//if no file loaded, return null
		if(!this.fileLoaded())	{
			return null;
		}
		String label = this.fileLabel.getText();
		//if no change made, return the name
		if( !this.fileChangesMade() ) {
			return label;
		}
		//if change made, return name without final *
		return label.substring( 0, label.length() - 1 );
	}

	//save the script file
	private boolean save() {
		boolean saveSuccessful = false;
		//if file has been saved and no changes made, return
		if ( this.isFileSaved() ) {
			return true;
		}
		//if there is a file loaded and it has changes, save it
		if(this.fileLoaded()) {
			String fileName = this.fileName();
			saveSuccessful = ScriptWriter.writeScript(fileName, false);
			if(saveSuccessful) {
				this.fileLabel.setText(fileName);
				logger.info("Script Saved to: " + fileLabel.getText());
			} else {
				JOptionPane.showMessageDialog(this,
					this.fileLabel.getText() + " is invalid. Script was not saved.", 
					"Script Runner", JOptionPane.WARNING_MESSAGE);
				logger.info("Script not saved.");
			}
			return saveSuccessful;
		}
		//no file has been saved, so the file must be saved as a new one
		return saveAs(false);
	}//end
	
	//prompts user for a file to save to, and then attemps to save the file
	private boolean saveAs(boolean isRealFileName) {
		JFileChooser chooser = new JFileChooser ( );
		File scriptFile = null;
		int result = -1;
		boolean saveSuccessful = false;
		
		//only files can be selected
		chooser.setFileSelectionMode( JFileChooser.FILES_ONLY );
		//only select 1 file
		chooser.setMultiSelectionEnabled( false );
		//set a title
		chooser.setDialogTitle( "Save Script File" );
		//change the text on the approve button
		chooser.setApproveButtonText( "Save As" );
		//starts at the last used file
		chooser.setSelectedFile( GlobalEventManager.lastUsedFile );
		
		//setup done, show the dialog
		result = chooser.showOpenDialog( this ); 

		if ( result == JFileChooser.APPROVE_OPTION ) {
			//get the filename from chooser to save to
			scriptFile = chooser.getSelectedFile();
			// lastUsedFile stores the name as the user typed it, before any suffix is corrected.
			GlobalEventManager.lastUsedFile = scriptFile;
			
			scriptFile = validateEnteredFile(scriptFile);
			if(!scriptFile.isFile()) {
				//creates the file if it does not exist yet
				boolean creationSuccessful = false;
				try {
					creationSuccessful = scriptFile.createNewFile();
				} catch (IOException e1) {
					logger.error("Error occurred.", e1);
				}
				if(!creationSuccessful) {
					JOptionPane.showMessageDialog(this, scriptFile.getPath() + " is invalid. Script was not saved.",
						"Script Runner", JOptionPane.WARNING_MESSAGE);
					logger.info(scriptFile.getPath() + " is invalid. Script was not saved.");
					return false;
				}
			}
			saveSuccessful = ScriptWriter.writeScript(scriptFile.getPath(), false);
			if(saveSuccessful) {
				this.fileLabel.setText(scriptFile.getPath());
				logger.info("Script Saved to: " + this.fileLabel.getText());
			} else {
				logger.info("Script not saved.");
				return false;
			}
		} else {
			logger.info("Script not saved.");
			return false;
		}
		return true;
	}//end saveAs
	
	
	//runs the script in the temp file
	private void runScriptFunction(File tempFile) {
		
		if(tempFile != null) {
			// The variables are resolved in place, because input and output are the same file.
			this.preprocessScriptBeforeRun(tempFile);
			// The classpath is joined with the platform path separator, for example
			// "lib/script.jar:lib/casos_messaging-1.0.0.jar" on Unix.
			String libs = Vars.lib + "script.jar"
				+ File.pathSeparator + Vars.lib + "casos_messaging-1.0.0.jar";
			String[]args = {"java", "-Xmx128m", "-cp", libs, "edu.cmu.casos.script.Main",
				tempFile.getPath(), "-showprogress"};
			
			// The call blocks until the child JVM ends, and the event thread is held the whole
			// time.
			if ( FrameworkLauncher.launchProcessBlocking(args, logger, null, 
				null, null).noErrors()){
				logger.info("Script completed successfully.");
				JOptionPane.showMessageDialog(GlobalEventManager.scriptRunner, "Script completed successfully.",
					"Script Runner", JOptionPane.INFORMATION_MESSAGE, 
					new ImageIcon(Vars.icons+"alldone.png"));
			} else {
				logger.error("An error was encountered while running the script.");
				JOptionPane.showMessageDialog(GlobalEventManager.scriptRunner, 
					"An error was encountered while running the script.", "Script Runner", 
					JOptionPane.INFORMATION_MESSAGE, 
					new ImageIcon(Vars.icons+"bad.png"));
			}
		}
	}
	
		//runs the script in the temp file as a SuperScript
	private void runSuperScriptFunction(File tempFile) {
		int numThreads = 0;
		boolean validInput = false;
		
		if(tempFile != null) {
			String responseRaw = null;
			// Repeats until a positive integer is entered. Cancel returns without running
			// anything. "0" or "-2" shows a warning, and "abc" shows an error.
			while(!validInput) {
				try {
					responseRaw = JOptionPane.showInputDialog(this, 
						"How many threads would you like to run in the SuperScript?", "SuperScript Thread Count", 
						JOptionPane.QUESTION_MESSAGE);
					if(responseRaw != null) {
						numThreads = Integer.parseInt(responseRaw);
						if(numThreads <= 0) {
							JOptionPane.showMessageDialog(this, "Error: Please enter a positive number of threads.",
								"Script Runner", JOptionPane.WARNING_MESSAGE);
						} else {
							validInput = true;
						}
					} else {
						return;
					}
				} catch (NumberFormatException nfe) {
					JOptionPane.showMessageDialog(this, "Error: Please enter a valid integer.", 
						"Script Runner", JOptionPane.ERROR_MESSAGE);
				}
			}
			
			this.preprocessScriptBeforeRun(tempFile);
			// The SuperScript child is run with only script.jar on its classpath and a 512 MB
			// heap.
			String libs = Vars.lib + "script.jar";
			String[]args = {"java", "-Xmx512m", "-cp", libs, "edu.cmu.casos.script.SuperScript", 
				tempFile.getPath(), numThreads+""};
			
			if ( FrameworkLauncher.launchProcessBlocking(args, logger, null, 
				null, null).noErrors()){
				logger.info("Script completed successfully.");
				JOptionPane.showMessageDialog(GlobalEventManager.scriptRunner, "Script completed successfully.",
					"Script Runner", JOptionPane.INFORMATION_MESSAGE, 
					new ImageIcon(Vars.icons+"alldone.png"));
			} else {
				logger.error("An error was encountered while running the script.");
				JOptionPane.showMessageDialog(GlobalEventManager.scriptRunner, 
					"An error was encountered while running the script.", "Script Runner", 
					JOptionPane.INFORMATION_MESSAGE, 
					new ImageIcon(Vars.icons+"bad.png"));
			}
		}
	}
	
	
	//starts the upload process
	public void runUpload(String[]args) {
		if ( !FrameworkLauncher.launchProcessBlocking(args, logger, null, 
			null, null).noErrors()){
			logger.error("An error was encountered while initiating upload.");
			JOptionPane.showMessageDialog(GlobalEventManager.scriptRunner, 
				"An error was encountered while initiating upload.", "Script Runner", 
				JOptionPane.INFORMATION_MESSAGE, 
				new ImageIcon(Vars.icons+"bad.png"));
		}
	}

	@Override public void actionPerformed(ActionEvent e) {
		
		//if quitting
		//-------------------------------------------------
		if(e.getSource() == this.exit) {
			GlobalEventManager.exit(0);
		}//end of exit menu item
		
		//Loads a save file to the script runner window
		//---------------------------------------------
		else if(e.getSource() == this.loadScriptFile) {
			JFileChooser chooser = new JFileChooser ( );
			
			chooser.setFileSelectionMode( JFileChooser.FILES_ONLY );
				//only files can be selected
			chooser.setMultiSelectionEnabled( false );
				//only select 1 file
			chooser.setDialogTitle( "Select a Script File" );
				//set a title
			chooser.setApproveButtonText( "Select" );
				//change the text on teh approve button
			chooser.setSelectedFile(GlobalEventManager.lastUsedFile);
			
			int returnVal = chooser.showOpenDialog( this );
				//open the dialog
				
			if ( returnVal == JFileChooser.APPROVE_OPTION ) {
				File scriptFile = chooser.getSelectedFile();				
				GlobalEventManager.lastUsedFile = scriptFile;

				scriptFile = validateEnteredFile(scriptFile);
				if(!scriptFile.isFile()) {
					//creates the file if it does not exist yet
					boolean creationSuccessful = false;
					try {
						creationSuccessful = scriptFile.createNewFile();
					} catch (IOException e1) {
						logger.error("Error occurred.", e1);
					}
					if(!creationSuccessful) {
						JOptionPane.showMessageDialog(this, scriptFile.getPath() + " is invalid. No script was loaded.",
							"Script Runner", JOptionPane.WARNING_MESSAGE);
						logger.error(scriptFile.getPath() + " is invalid. No script was loaded.");
						return;
					}
				}
				
				//removes previous TagBlocks
				clearTagBlocks();
				//load the script
				ScriptLoader.loadScript(dragHandler, tabbedPane, scriptFile);
				//change last loaded file name
				this.fileLabel.setText(scriptFile.getPath());
				//notify the user the script was loaded
				logger.info(scriptFile.getPath() + " successfully loaded.");
			} else {
				JOptionPane.showMessageDialog(this, "User did not select a file. No script file loaded.", 
					"Script Runner", JOptionPane.WARNING_MESSAGE);
				logger.info("User did not select a file. No script file loaded.");
					//send a message to the screen notifying them
			}
		}//end of loadScriptFile menuItem
		
		else if (e.getSource() == this.whichScripts) {
			String[]args = {"java", "-cp", SORASCSInterface.LIBS,
				"edu.cmu.casos.script.SORASCSWhichGUI"};
			if(!FrameworkLauncher.launchProcessBlocking(args, logger, null, 
				null, null).noErrors()) {
				logger.error("An error was encountered.");
				JOptionPane.showMessageDialog(GlobalEventManager.scriptRunner, 
					"An error was encountered.", "Script Runner", 
					JOptionPane.INFORMATION_MESSAGE, 
					new ImageIcon(Vars.icons+"bad.png"));
			}
		}
		
		else if (e.getSource() == this.uploadScriptPackage) {
			String fileName = null;
			String[]args = null;
			
			//if the script is not saved, try to save it
			if(!this.isFileSaved()) {
				// A failed or cancelled save still goes on to upload. If there is no file name,
				// the upload tool is started without a file argument.
				this.save();
			}
			fileName = this.fileName();
			if(fileName == null) {
				//gets a chooser for a file
				String[]newArgs = {"java", "-cp", SORASCSInterface.LIBS,
					"edu.cmu.casos.script.SORASCSUploadGUI"};
				args = newArgs;
			} else {

				String[]newArgs = {"java", "-cp", SORASCSInterface.LIBS,
					"edu.cmu.casos.script.SORASCSUploadGUI", fileName};
				args = newArgs;
			}
			
			this.runUpload(args);
		}
		
		else if (e.getSource() == this.downloadScriptPackage) {
			String[]args = {"java", "-cp", SORASCSInterface.LIBS,
				"edu.cmu.casos.script.SORASCSDownloadGUI"};
			
			if(!FrameworkLauncher.launchProcessBlocking(args, logger, 
				null, null, null).noErrors()) {
				logger.error("An error was encountered while initializing the download.");
				JOptionPane.showMessageDialog(GlobalEventManager.scriptRunner, 
					"An error was encountered while initializing the download.", "Script Runner", 
					JOptionPane.INFORMATION_MESSAGE, 
					new ImageIcon(Vars.icons+"bad.png"));
			}
		}
		
		//open a new bank file
		//-------------------------------
		else if(e.getSource() == this.newScriptFile) {
				// This asks whether to save even when nothing has changed.
				int response = JOptionPane.showConfirmDialog(this,
					"Would you like to save your script?", "Save Script", 
					JOptionPane.YES_NO_OPTION);
			if(response == JOptionPane.YES_OPTION) {
				//save the script to a file
				this.saveAs(new File(this.fileLabel.getText()).isFile());
			} else {
				//else no changes saved
				logger.info("The script was not saved.");
			}
			//empty out the old data
			this.clearTagBlocks();
			//ensures no file name data is left over
			this.fileLabel.setText(" ");
			logger.info("Opened new script.");
		}
		
		//saves the working file out to disk
		//----------------------------------
		else if(e.getSource() == this.saveScriptFile) {
			this.save();
		}//end of saveScriptFile menuItem
		
		
				//saves the working file out to disk
		//----------------------------------
		else if(e.getSource() == this.saveScriptFileAs) {
			this.saveAs(new File(this.fileLabel.getText()).isFile());
		}//end of saveScriptFile menuItem
		
		
		//runs script on local host
		//----------------------------------
		else if(e.getSource() == this.runScript ) {
			this.runScriptFunction(this.createTempScriptFile());
		}//end of runScript menuItem
		
		
		//runs script on local host as SuperScript
		//----------------------------------
		else if(e.getSource() == this.runSuperScript) {
			this.runSuperScriptFunction(this.createTempScriptFile());
		}//end of runSuperScript menuItem
		
		//edits the script file to change command line variables to proper variables
		//----------------------------------
		else if(e.getSource() == this.preprocessScriptFile) {
			//only if a script is loaded
			if ( !this.fileLabel.getText().equals(INITIAL_FILE_LABEL) ) {
				this.preprocessScript();
			}
			else {
				//there was nothing loaded
				JOptionPane.showMessageDialog(this, "There is no script loaded.", 
					"Script Runner", JOptionPane.WARNING_MESSAGE);
			}
		} //end of preprocessScriptFile menuItem
		
		//Converts a script to a network analysis using BPEL on the local host
		//----------------------------------
		else if(e.getSource() == this.script2BPEL) {
				this.scriptToBPEL();
		} //end of script2BPEL menuItem
		
		//packs a network analysis using BPEL on the local host
		//----------------------------------
		else if(e.getSource() == this.script2Package) {
			JFileChooser chooser = null;
			boolean saveSuccessful = false;
			
			int returnValue = JOptionPane.showConfirmDialog(this,
				"Your script will be saved, would you like to proceed?",
				"Saving Your Script", JOptionPane.YES_NO_OPTION);
			
			//if the script has already been loaded, just save it
			if(returnValue == JOptionPane.YES_OPTION){
				// A loaded script is written to its file: the label without its trailing '*'.
				if(!this.fileLabel.getText().equals(INITIAL_FILE_LABEL) && 
					!this.fileLabel.getText().equals("New Script File")) {
					//just save it w/ ScriptWriter
					saveSuccessful = ScriptWriter.writeScript(this.fileName(), false);
					if(saveSuccessful) {
						this.fileLabel.setText(this.fileName());
						logger.info("Script Saved to: " + this.fileLabel.getText());
					} else {
						JOptionPane.showMessageDialog(this,
							this.fileLabel.getText() + " is invalid. Script was not saved.", 
							"Script Runner", JOptionPane.WARNING_MESSAGE);
						logger.error("Script not saved.");
						
					}
				} else {//the script has not been opened
					//force the user to save it
					saveSuccessful = this.saveAs(false);
				}
				
				if(saveSuccessful) {
					chooser = new JFileChooser (Vars.cwd);
					chooser.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
					chooser.setMultiSelectionEnabled( false );
					chooser.setDialogTitle( "Select an Output Directory" );
					chooser.setApproveButtonText( "Select" );
					chooser.setSelectedFile(GlobalEventManager.lastUsedFile);
					
					returnValue = chooser.showOpenDialog( this );
					
					if ( returnValue == JFileChooser.APPROVE_OPTION ) {
						File selectedFile = chooser.getSelectedFile();
						GlobalEventManager.lastUsedFile = selectedFile;
						if(selectedFile.isDirectory()) {
							String libs = Vars.lib + "script.jar";
							// The label text is passed as the script path, so it must name the
							// saved file.
							String[]args = {"java", "-cp", libs, "edu.cmu.casos.script.Script2Package",
								this.fileLabel.getText(), selectedFile.getPath()};
						
							if ( FrameworkLauncher.launchProcessBlocking(args, logger, null, 
								null, null).noErrors()){
								logger.info("Script packed successfully.");
								JOptionPane.showMessageDialog(GlobalEventManager.scriptRunner, 
									"Script packed successfully.",
									"Script Runner", JOptionPane.INFORMATION_MESSAGE, 
									new ImageIcon(Vars.icons+"alldone.png"));
							} else {
								logger.error("An error was encountered while packing the script.");
								JOptionPane.showMessageDialog(GlobalEventManager.scriptRunner, 
									"An error was encountered while packing the script.", 
									"Script Runner", JOptionPane.INFORMATION_MESSAGE, 
									new ImageIcon(Vars.icons+"bad.png"));
							}
						}
					}
				}
			}
		} //end of script2Package menuItem
		
		//runs suggest variables on the variables so far set in a script file
		//----------------------------------
		else if(e.getSource() == this.suggestVariables) {
			//only if a script is loaded
			if ( !this.fileLabel.getText().equals(INITIAL_FILE_LABEL) ) {
				new SuggestVariables(this, "Suggest Variables", true, 
					GlobalEventManager.myConfigLoader.getTabList(), this.tabPanels);
			}
			else {
				//there was nothing loaded
				JOptionPane.showMessageDialog(this, "There is no script loaded.", 
					"Script Runner", JOptionPane.WARNING_MESSAGE);
			}
		} //end of suggestVariables menuItem
		
		//runs suggest temporary directories on the temporary directories so far set in a script file
		//----------------------------------
		else if(e.getSource() == this.suggestTempDir) {
			//if there is a file loaded correctly, try to use it to suggest
			boolean validScript = true;
			// The warning only shows when no file is loaded and no settings block names a text
			// directory. Either one is enough to go on.
			if ( this.fileLabel.getText().equals(INITIAL_FILE_LABEL) && !this.hasTextDirectory()) {
				//there was nothing loaded
				JOptionPane.showMessageDialog(this, "There is no script loaded.", 
					"Script Runner", JOptionPane.WARNING_MESSAGE);
				validScript = false;
			}
			if(validScript) {
				this.suggestTempDirectory();
			}
		} //end of suggestTempDir menuItem
		
		else if (e.getSource() == this.validateScript) {
			//gets a chooser for a config file
			final JFileChooser chooser = new JFileChooser ( Vars.cwd );
			
			chooser.setFileSelectionMode( JFileChooser.FILES_ONLY );
				//only files can be selected
			chooser.setMultiSelectionEnabled( false );
				//only select 1 file
			chooser.setDialogTitle( "Select a Script File" );
				//set a title
			chooser.setApproveButtonText( "Select" );
				//change the text on teh approve button
			chooser.addChoosableFileFilter(new ConfigFileFilter("config"));
			chooser.setAcceptAllFileFilterUsed(false);
			//sets selected file as last what was last used
			chooser.setSelectedFile(GlobalEventManager.lastUsedFile);
			
			int returnVal = chooser.showOpenDialog( this );
				//open the dialog
			if ( returnVal == JFileChooser.APPROVE_OPTION ) {
				File file = chooser.getSelectedFile();				
				String selectedFile = chooser.getSelectedFile().getPath();
			
				GlobalEventManager.lastUsedFile = file;
				Vars.cwd = selectedFile;
				
				String libs = Vars.lib + "am3.jar" + File.pathSeparator;
				libs += Vars.lib + "am3gui.jar" + File.pathSeparator;
				libs += Vars.lib + "script.jar";
				String[]args = {"java", "-Xmx128m", "-cp", libs, "edu.cmu.casos.script.Validator",
					selectedFile};
				FrameworkLauncher.launchProcessBlocking(args, logger, null, 
					null, null).noErrors();
			} else {
				JOptionPane.showMessageDialog(this, "Script validation aborted.", 
					"Script Runner", JOptionPane.WARNING_MESSAGE);
			}
		} //end of validateScript menuItem
		
		
		//saves the message window log to a .txt file
		//---------------------------------------------
		else if(e.getSource() == this.saveLog) {
			JFileChooser chooser = new JFileChooser ( );
			
			chooser.setFileSelectionMode( JFileChooser.FILES_ONLY );
			chooser.setMultiSelectionEnabled( false );
			chooser.setDialogTitle( "Save Message Window Log As" );
			chooser.setApproveButtonText( "Save" );			
			chooser.addChoosableFileFilter(new ConfigFileFilter("txt"));
			chooser.setAcceptAllFileFilterUsed(false);
			//sets selected file as last what was last used
			chooser.setSelectedFile(GlobalEventManager.lastUsedFile);
			
			int returnVal = chooser.showSaveDialog( this);
			if ( returnVal == JFileChooser.APPROVE_OPTION )
			{
				File selectedFile = chooser.getSelectedFile();				
				GlobalEventManager.lastUsedFile = selectedFile;
				
				//makes sure the file ends with .txt
				String fileName = selectedFile.getPath();
				if(!fileName.endsWith(".txt")){
					fileName += ".txt";
				}
				
				// Splitting on both newline characters drops empty lines, and the file gets no
				// trailing newline.
				StringTokenizer st = new StringTokenizer(this.outputArea.getText(), "\n\r");
				String line = null;
				//opens and writes the file out to the disk
				//--------------------------------------------
				try {
					BufferedWriter fout = new BufferedWriter(new OutputStreamWriter(
						new FileOutputStream(fileName), "utf-8"));
					while(st.hasMoreTokens()){
						line = st.nextToken();
						fout.write(line);
						if(st.hasMoreTokens()) {
							fout.newLine();
						}
					}
					// If a write fails, the writer is not closed.
					fout.close();
				}
				catch(IOException ex) {
					logger.error("Error occurred.", ex);
					JOptionPane.showMessageDialog(this, "Message Log was not saved.", 
						"Script Runner", JOptionPane.WARNING_MESSAGE);
					return;
				}
				
				JOptionPane.showMessageDialog(this, "Message Log saved successfully.", 
					"Script Runner", JOptionPane.INFORMATION_MESSAGE,  
					new ImageIcon(Vars.icons+"alldone.png"));
			}
			else {
				JOptionPane.showMessageDialog(this, "A message log will not be saved.", 
					"Script Runner", JOptionPane.WARNING_MESSAGE);
			}
		} //end of saveLog menuItem
		
		
		//opens DeleteListEditor
		//---------------------------------------------
		else if(e.getSource() == this.toolsmenu.getItem(0)) {
			//call the delete list editor
			String libs = Vars.lib + "am3.jar" + File.pathSeparator;
			libs += Vars.lib + "am3editors.jar" + File.pathSeparator;
			libs += Vars.lib + "am3gui.jar" + File.pathSeparator;
			libs += Vars.lib + "lucene-jar.jar" + File.pathSeparator;
			libs += Vars.lib + "script.jar";
			String[]args = {"java", "-Xmx512m", "-cp", libs, "edu.cmu.casos.editors.DeleteTableGUI"};
			if ( !FrameworkLauncher.launchProcessBlocking(args, logger, null, 
				null, null).noErrors())
			{
				logger.error("The Delete List Editor failed to start.");
			}
		}//end of deleteListEditor
		
		//opens the Thesauri Editor
		//---------------------------------------------
		else if(e.getSource() == this.toolsmenu.getItem(1)) {
			String libs = Vars.lib + "am3.jar" + File.pathSeparator;
			libs += Vars.lib + "am3editors.jar" + File.pathSeparator;
			libs += Vars.lib + "am3gui.jar" + File.pathSeparator;
			libs += Vars.lib + "lucene-jar.jar" + File.pathSeparator;
			libs += Vars.lib + "script.jar";
			String[]args = {"java", "-Xmx512m", "-cp", libs, "edu.cmu.casos.editors.GeneralizationViewerGUI"};
			//call the thesauri editor
			if ( !FrameworkLauncher.launchProcessBlocking(args, logger, null, 
				null, null).noErrors())
			{
				logger.error("The Thesauri Editor failed to start.");
			}
		}//end of thesauriEditor
		
		//opens conceptListViewer
		//---------------------------------------------
		else if(e.getSource() == this.toolsmenu.getItem(3)) {
			//call the conceptListViewer
			String libs = Vars.lib + "am3.jar" + File.pathSeparator;
			libs += Vars.lib + "am3editors.jar" + File.pathSeparator;
			libs += Vars.lib + "am3gui.jar" + File.pathSeparator;
			libs += Vars.lib + "script.jar";
			String[]args = {"java", "-Xmx128m", "-cp", libs, "edu.cmu.casos.editors.ConceptTableGUI"};
			if ( !FrameworkLauncher.launchProcessBlocking(args, logger, null, 
				null, null).noErrors())
			{
				logger.error("The Concept List Viewer failed.");
			}
		}//end of conceptListViewer
		
		//opens TableViewer
		else if(e.getSource() == this.toolsmenu.getItem(4)) {
			//call the tableviewer
			String libs = Vars.lib + "am3.jar" + File.pathSeparator;
			libs += Vars.lib + "am3editors.jar" + File.pathSeparator;
			libs += Vars.lib + "am3gui.jar" + File.pathSeparator;
			libs += Vars.lib + "script.jar";
			String[]args = {"java", "-Xmx128m", "-cp", libs, "edu.cmu.casos.editors.SemanticTableGUI"};
			if ( !FrameworkLauncher.launchProcessBlocking(args, logger, null, 
				null, null).noErrors())
			{
				logger.error("The Table Viewer failed.");
			}
		}//end of TableViewer
		
		//opens the XML Viewer
		//---------------------------------------------
		else if(e.getSource() == this.toolsmenu.getItem(5)) {
			//call the xmlviewer
			String libs = Vars.lib + "am3.jar" + File.pathSeparator;
			libs += Vars.lib + "am3gui.jar" + File.pathSeparator;
			libs += Vars.lib + "xmlviewer.jar";
			String[]args = {"java", "-Xmx128m", "-cp", libs, "edu.cmu.casos.xmlviewer.viewXML"};
			if ( !FrameworkLauncher.launchProcessBlocking(args, logger, null, 
				null, null).noErrors())
			{
				logger.error("The XML Viewer failed.");
			}
		}//end of XML Viewer
		
		//opens color coder
		//---------------------------------------------
		else if(e.getSource() == this.toolsmenu.getItem(7)) {
			String libs = Vars.lib + "am3.jar" + File.pathSeparator;
			libs += Vars.lib + "am3editors.jar" + File.pathSeparator;
			libs += Vars.lib + "am3gui.jar" + File.pathSeparator;
			libs += Vars.lib + "lucene-jar.jar" + File.pathSeparator;
			libs += Vars.lib + "script.jar";
			String[]args = {"java", "-Xmx512m", "-cp", libs, "edu.cmu.casos.editors.ColorCoder"};
			//call the ColorCoder
			if ( !FrameworkLauncher.launchProcessBlocking(args, logger, null, 
				null, null).noErrors())
			{
				logger.error("The Tagged Text Viewer failed to start.");
			}
		}//end of ColorCoder
		

		//launches Location disambiguation tool
		else if(e.getSource() == this.toolsmenu.getItem(9)) {
			String libs = Vars.lib + "am3.jar" + File.pathSeparator;
			libs += Vars.lib + "am3editors.jar" + File.pathSeparator;
			libs += Vars.lib + "am3gui.jar" + File.pathSeparator;
			libs += Vars.lib + "script.jar";
			String[]args = {"java", "-Xmx1024m", "-cp", libs, "edu.cmu.casos.editors.geoGUI"};
			//call the location tool
			if ( !FrameworkLauncher.launchProcessBlocking(args, logger, null, 
				null, null).noErrors())
			{
				logger.error("The Location Distillation tool failed to start.");
			}
		}//end of Location Distillation
		
		
		//brings up help menu
		else if(e.getSource() == this.helpmenu.getItem(0)){
			AutoMapHelp.main(null);
		}	
		//brings up the about section for Script Runner
		else if(e.getSource() == this.helpmenu.getItem(1)){
			String about = "AutoMap Script Runner\n";
			about += "Copyright 2008-2010\n";
			about += "Example Research Lab\n";
			about += "http://www.research-lab.example";
			JOptionPane.showMessageDialog(this, about, "AutoMap",JOptionPane.DEFAULT_OPTION, 
				new ImageIcon(Vars.icons+"runscript.png"));
		}

		//launches config GUI
		//---------------------------------------------
		else if(e.getSource() == this.launchScriptConfigGUI ) {
			File scriptRunnerConfigFile = null;
			String libs = Vars.lib + "script.jar";
			String[]args = {"java", "-cp", libs, "edu.cmu.casos.script.ScriptConfigGUI", ""};
			
			if ( FrameworkLauncher.launchProcessBlocking(args, logger, null, 
				null, null).noErrors()){
				logger.info("Finished running Script Config.");
			} else {
				logger.error("An error was encountered while running Script Config.");
				JOptionPane.showMessageDialog(GlobalEventManager.scriptRunner, 
					"An error was encountered while running Script Config.", "Script Runner", 
					JOptionPane.INFORMATION_MESSAGE, 
					new ImageIcon(Vars.icons+"bad.png"));
			}
			
			//gets (or creates) the ScriptRunnerConfig
			scriptRunnerConfigFile = GlobalEventManager.makeScriptRunnerConfig();
			if(scriptRunnerConfigFile == null) {
				JOptionPane.showMessageDialog(GlobalEventManager.scriptRunner, 
					"Error: no script config file.", "Script Runner", JOptionPane.ERROR_MESSAGE, null);
				GlobalEventManager.exit(0);
			}
			
			//makes the laoder which parses the config file
			GlobalEventManager.myConfigLoader = new ConfigLoader(scriptRunnerConfigFile);
			
			this.reloadButtons();
		} //end of launchScriptConfigGUI menuItem
		
		
		//adds plugins to script runner
		//-----------------------------------
		else if(e.getSource() == this.addPlugin ) {
			File scriptRunnerConfigFile = null;
			File[]pluginFiles = null;
			
			JFileChooser chooser = new JFileChooser ( );
			chooser.setFileSelectionMode( JFileChooser.FILES_ONLY );
				//only files can be selected
			chooser.setMultiSelectionEnabled( true );
				//several files can be selected
			chooser.setDialogTitle( "Select Plugin Files" );
				//set a title
			chooser.setApproveButtonText( "Select" );
				//change the text on the approve button
			//sets selected file as last what was last used
			chooser.setSelectedFile(GlobalEventManager.lastUsedFile);
			
			int returnVal = chooser.showOpenDialog( this );
				//open the dialog
			if ( returnVal == JFileChooser.APPROVE_OPTION ) {
				pluginFiles = chooser.getSelectedFiles();				
				// pluginFiles stays null when the dialog is cancelled, so nothing below runs.
				if(pluginFiles.length > 0) {
					GlobalEventManager.lastUsedFile = pluginFiles[0];
				}
			}
			//from the chosen file(s), add the plugin to the config file
			if(pluginFiles != null) {
				//gets (or creates) the ScriptRunnerConfig
				scriptRunnerConfigFile = GlobalEventManager.makeScriptRunnerConfig();
				if(scriptRunnerConfigFile == null) {
					JOptionPane.showMessageDialog(GlobalEventManager.scriptRunner, 
						"Error: no script config file.", "Script Runner", JOptionPane.ERROR_MESSAGE, null);
					return;
				}
				
				for(int counter = 0; counter < pluginFiles.length; counter++) {
					
					if(PluginLoader.loadPlugin( pluginFiles[counter],
						scriptRunnerConfigFile)) {
						
						logger.info("Added plugin file: " + pluginFiles[counter].getPath());
					
					} else {
					
						logger.info("Plugin not added, file was invalid: " + 
							pluginFiles[counter].getPath());
					
					}
				}
				//	makes the laoder which parses the config file
				GlobalEventManager.myConfigLoader = new ConfigLoader(scriptRunnerConfigFile);
				
				this.reloadButtons();
			}
		}
		
		else if(e.getSource() == this.runScriptFile) {
			JFileChooser chooser = new JFileChooser ( );
				//only files can be selected
				chooser.setFileSelectionMode( JFileChooser.FILES_ONLY );
				//only select 1 file
				chooser.setMultiSelectionEnabled( false );
				//set a title
				chooser.setDialogTitle( "Select a Script File" );
				//change the text on the approve button
				chooser.setApproveButtonText( "Select" );
				//starts at the last used file
				chooser.setSelectedFile( GlobalEventManager.lastUsedFile );
				
				//setup done, show the dialog
				int returnVal = chooser.showOpenDialog( this ); 
				
				if ( returnVal == JFileChooser.APPROVE_OPTION ) {
					//get the script file to run
					File file = chooser.getSelectedFile();
					GlobalEventManager.lastUsedFile = file;
					// The chosen file is preprocessed in place before it runs, so the user's own
					// file is rewritten.
					this.runScriptFunction(file);
					
				}
		}
		
		else if(e.getSource() == this.runSuperScriptFile) {
			JFileChooser chooser = new JFileChooser ( );
				//only files can be selected
				chooser.setFileSelectionMode( JFileChooser.FILES_ONLY );
				//only select 1 file
				chooser.setMultiSelectionEnabled( false );
				//set a title
				chooser.setDialogTitle( "Select a Script File" );
				//change the text on the approve button
				chooser.setApproveButtonText( "Select" );
				//starts at the last used file
				chooser.setSelectedFile( GlobalEventManager.lastUsedFile );
				
				//setup done, show the dialog
				int returnVal = chooser.showOpenDialog( this ); 
				
				if ( returnVal == JFileChooser.APPROVE_OPTION ) {
					//get the script file to run
					File file = chooser.getSelectedFile();
					GlobalEventManager.lastUsedFile = file;
					this.runSuperScriptFunction(file);
					
				}
		} //end of runSuperScriptFile menuItem
		
		//running on a server does nothing
		//----------------------------------
		else if(e.getSource() == this.runScriptOnServer ) {
		}//end of runScriptOnServer menuItem
		
	}// end actionPerformed
	
	
	//edits the script file to change command line variables to proper variables
	//----------------------------------
	private void preprocessScriptBeforeRun(File tempFile) {
		String libs = Vars.lib + "script.jar";
		String[]args = {"java", "-Xmx128m", "-cp", libs, "edu.cmu.casos.script.AutoVar",
			tempFile.getPath(), tempFile.getPath()};
		if ( FrameworkLauncher.launchProcessBlocking(args, logger, null, 
			null, null).noErrors()){
			logger.info("Script file successfully preprocessed.");
		} else {
			logger.error("Script file unsuccessfully preprocessed.");
		}
	}
	
	//edits the script file to change command line variables to proper variables
	//----------------------------------
	private void preprocessScript() {
		File inputFile = null;
		File outputFile = null;
		
		//prompt the user for the input file
		JFileChooser chooser = new JFileChooser ();
		//only files can be selected
		chooser.setFileSelectionMode( JFileChooser.FILES_ONLY );
		//only select 1 file
		chooser.setMultiSelectionEnabled( false );
		//set a title
		chooser.setDialogTitle( "Select Script File to Preprocess" );
		//change the text on the approve button
		chooser.setApproveButtonText( "Select" );
		//starts at the last used file
		chooser.setSelectedFile(GlobalEventManager.lastUsedFile);
		
		//setup done, show the dialog
		int returnVal = chooser.showOpenDialog( this ); 
		
		if ( returnVal == JFileChooser.APPROVE_OPTION ) {
			//get the input file
			inputFile = chooser.getSelectedFile();
			GlobalEventManager.lastUsedFile = inputFile;
			
			// Only a path that is neither a file nor existing is rejected, so a directory gets
			// through.
			if ( !inputFile.isFile() && !inputFile.exists() ) {
				JOptionPane.showMessageDialog(this, 
					"Error: Please select a valid input script file.", this.getTitle(), 
					JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			//prompt the user for the output file
			//set a title
			chooser.setDialogTitle( "Save As Output Script File" );
			//change the text on the approve button
			chooser.setApproveButtonText( "Save" );
			//starts at the last used file
			chooser.setSelectedFile(GlobalEventManager.lastUsedFile);
			
			//setup done, show the dialog
			returnVal = chooser.showSaveDialog( this ); 
			
			if ( returnVal == JFileChooser.APPROVE_OPTION ) {
				//get the filename from chooser to save to
				outputFile = chooser.getSelectedFile();
				GlobalEventManager.lastUsedFile = outputFile;
				
			} else {
				JOptionPane.showMessageDialog(this, "No script file will be preprocessed.", 
					this.getTitle(), JOptionPane.WARNING_MESSAGE);
				return;
			}//end else
			
			String libs = Vars.lib + "script.jar";
			String[]args = {"java", "-Xmx128m", "-cp", libs, "edu.cmu.casos.script.AutoVar",
				inputFile.getPath(), outputFile.getPath()};
			if ( FrameworkLauncher.launchProcessBlocking(args, logger, null, 
				null, null).noErrors()){
				JOptionPane.showMessageDialog(this, "Script file successfully preprocessed.", 
					this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
			} else {
				JOptionPane.showMessageDialog(this, "Script file unsuccessfully preprocessed.", 
					this.getTitle(), JOptionPane.ERROR_MESSAGE);
			}
		} else {
			JOptionPane.showMessageDialog(this, "No script file will be preprocessed.", 
				this.getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
	}
	
	
	//converts an AutoMap script to a BPEL representation which would be run as a web-service
	//network analysis
	private void scriptToBPEL() {
		String deployHost = null;	
		File scriptFile = null;
		File mappingFile = null;

		int returnVal = -1;
		JFileChooser chooser = new JFileChooser ();
		
		deployHost = JOptionPane.showInputDialog(GlobalEventManager.scriptRunner, 
			"Please enter the url for the deploy host.");
		
		// Both cancel and blank input stop the conversion.
		if (deployHost == null || deployHost.trim().isEmpty()) {
			JOptionPane.showMessageDialog(this, "No script file will be converted to BPEL.", 
				this.getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		//only files can be selected
		chooser.setFileSelectionMode( JFileChooser.FILES_ONLY );
		//only select 1 file
		chooser.setMultiSelectionEnabled( false );
		//set a title
		chooser.setDialogTitle( "Select Mapping File" );
		//change the text on the approve button
		chooser.setApproveButtonText( "Select" );
		//starts at the last used file
		chooser.setSelectedFile(GlobalEventManager.lastUsedFile);
		
		//setup done, show the dialog
		returnVal = chooser.showOpenDialog( this ); 
		
		if ( returnVal == JFileChooser.APPROVE_OPTION ) {
			//get the mapping file
			mappingFile = chooser.getSelectedFile();
			GlobalEventManager.lastUsedFile = mappingFile;
			
		} else {
			JOptionPane.showMessageDialog(this, "No script file will be converted to BPEL.", 
				this.getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}//end else
		
		//set a title
		chooser.setDialogTitle( "Select Script File" );
		//starts at the last used file
		chooser.setSelectedFile(GlobalEventManager.lastUsedFile);
		
		//setup done, show the dialog
		returnVal = chooser.showOpenDialog( this ); 
		
		if ( returnVal == JFileChooser.APPROVE_OPTION ) {
			//get the script file
			scriptFile = chooser.getSelectedFile();
			GlobalEventManager.lastUsedFile = scriptFile;
			
		} else {
			JOptionPane.showMessageDialog(this, "No script file will be preprocessed.", 
				this.getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}//end else
		
						
		String libs = Vars.lib + "script.jar";
		String[]args = {"java", "-Xmx512m", "-cp", libs, "edu.cmu.casos.script.Script2BPEL",
			"--deploy", deployHost, "ScriptDemo", mappingFile.getPath(), scriptFile.getPath()};
		if ( FrameworkLauncher.launchProcessBlocking(args, logger, null, 
			null, null).noErrors()){
			JOptionPane.showMessageDialog(this, "Script successfully converted to BPEL.", 
				this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
		} else {
			JOptionPane.showMessageDialog(this, "Script unsuccessfully converted to BPEL", 
				this.getTitle(), JOptionPane.ERROR_MESSAGE);
		}

	}
	
	
	//does a simple scan on text directories, just seeing if any are named
	private boolean hasTextDirectory() {
		Component temp = null;
		// Only the first tab panel is scanned, so the settings block is expected to live on the
		// first configured tab; a settings block placed on any other tab is not seen and this
		// returns false.
		for(int c = 0; c < this.tabPanels.get(0).getComponentCount(); c++) {
			temp = this.tabPanels.get(0).getComponent(c);
			if(temp instanceof TagBlock) {
				TagBlock tag = (TagBlock)temp;
				//if tab is Settings and has a textDirectory attribute that exists
				if(tag.getName().equals(GlobalEventManager.SETTINGS_NODE_CHILD) 
					&& tag.getDirectoryText("textDirectory") != null) {
					return true;
				}
			}
		}
		return false;
	}
	
	//writes out the temp file
	private File createTempScriptFile() {
		File f = null;
		// Example name: "Script123456789.aos". Nano time makes names that are unique in practice
		// within one run. The file is deleted when the JVM exits.
		f = new File(GlobalEventManager.tempWorkSpace, "Script" +
			System.nanoTime() +".aos");
		f.deleteOnExit();
		// Returns null when writing fails, and the run functions then do nothing.
		if (!ScriptWriter.writeScript(f.getPath(), true)) {
			f = null;
		}
		return f;
	}

	//shows the button panel that belongs to the selected tab
	@Override public void stateChanged(ChangeEvent e) {
		// stateChanged fires while initializeTabs adds tabs, before the button pane exists; this
		// guard skips those early events.
		if(this.ButtonJScrollPane != null) {
			JViewport tempViewport = this.ButtonJScrollPane.getViewport();
			// This requires one button panel for every tab, or get throws when a later tab is
			// selected.
			tempViewport.setView(this.buttonPanels.get(this.tabbedPane.getSelectedIndex()));
		}
	}
	
	private void suggestTempDirectory() {

		//makes a new temporary directory
		File tempDir = null;
		tempDir = new File(GlobalEventManager.tempWorkSpace, "Script" +
			System.nanoTime()  + "");
		tempDir.mkdir();

		// Only the first tab panel is searched, and only the first block named "tempWorkspace" is
		// updated before returning. The directory is made even when no such block exists, and a
		// failed mkdir is not checked.
		for(int c = 0; c < this.tabPanels.get(0).getComponentCount(); c++) {
			Component temp = this.tabPanels.get(0).getComponent(c);
			if(temp instanceof TagBlock) {
				TagBlock tagBlock = (TagBlock)temp;
				if(tagBlock.getName().equals("tempWorkspace") 
					&& tempDir != null) {
					tagBlock.setAttributeValue("tempWorkspace", tempDir.getPath());
					return;
				}
			}
		}
	}
	
	//starts Script Runner, optionally loading the script file given on the command line
	public static void main(String[] args) {
		//finds the AutoMap home directory
		String amHome = System.getenv("AUTOMAP_HOME");
		if(amHome == null) {
			amHome = System.getProperty("user.dir");
		}
		Vars.AM3_HOME = amHome;
		Log4jWrapperDOMConfigurator.configure(Vars.AM3_HOME + "/etc/standardConfig/loggingConfigScriptRunner.xml");
		
		//uses the system look and feel, falls back to the default one
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (ClassNotFoundException e) {
		} catch (InstantiationException e) {
		} catch (IllegalAccessException e) {
		} catch (UnsupportedLookAndFeelException e) {
		}
		
		File inputFile = null;
		// Any argument count other than 0 or 1 logs the usage and exits before any window is made.
		// A missing or non-file argument returns silently.
		if(args.length > 1) {
			logger.info("Usage: <Optional input file>");
			return;
		}
		if(args.length == 1) {
			inputFile = new File(args[0]);
		}
		if(inputFile != null && (!inputFile.exists() || !inputFile.isFile())) {
			return;
		}
		
		// These paths are relative to the working directory, not to AM3_HOME, so the app must
		// start from its install folder.
		Vars.etc = "etc" + File.separator;
		Vars.icons = Vars.etc + "icons" + File.separator;
		Vars.lib = "lib" + File.separator;
		
		final File file = inputFile;
		// The window is built on the event dispatch thread, as Swing requires.
		EventQueue.invokeLater(new Runnable() {
			@Override public void run() {
				if(file == null) {
					new ScriptRunner();
				} else {
					new ScriptRunner(file);
				}
			}
		});
	}
	
}
