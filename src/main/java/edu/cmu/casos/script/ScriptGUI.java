package edu.cmu.casos.script;

import edu.cmu.casos.gui.AutoMapHelp;
import edu.cmu.casos.gui.ConfigFileFilter;
import edu.cmu.casos.gui.Vars;

import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.util.StringTokenizer;
import java.util.logging.Level;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingWorker;
import javax.swing.UIManager;

/**
 * This system provides a GUI frontend to the Script engine.  It allows the
 * user to quickly select a file and enter in data as necessary.  It also
 * supports running a script through the SuperScript engine with a chosen
 * number of threads.
 */
public class ScriptGUI extends JFrame implements ActionListener, PropertyChangeListener
{
	private JMenu filemenu;
	private JMenu toolsmenu;
	private JMenu helpmenu;

	private JLabel fileLabel;
	private JTextArea outputArea;
	private Main scriptMain;

	private JProgressBar progressBar;
	private Task runScript;
	/**
	 * scriptState 0 means no script has been started yet.
	 */
	private static final int SCRIPT_STATE_NORMAL = 1;
	private static final int SCRIPT_STATE_SUPER = 2;
	private int scriptState = 0;

	/**
	 * This creates a new SCRIPT user interface.
	 */
	public ScriptGUI()
	{
		super("Script Runner");
		setIconImage(Toolkit.getDefaultToolkit().getImage(Vars.icons + "runscript.png"));

		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent w)
			{
				// Closing the window ends the whole JVM, not just the frame.
				dispose();
				System.exit(0);
			}
		});

		//create progress bar
		progressBar = new JProgressBar(0, 100);
		// The bar stays indeterminate while a script runs and becomes determinate only when
		// progress is reported.
		progressBar.setValue(0);
		progressBar.setStringPainted(false);

		//working file label
		fileLabel = new JLabel("No working file loaded.");

		//create output area text component
		outputArea = new JTextArea(15,70);
		JScrollPane outputScroller = new JScrollPane(outputArea);

		//add output area to log stream
        System.setOut(new PrintStream(new edu.cmu.casos.editors.JTextAreaOutputStream(outputArea)));
		//log errors to the output pane as well
		System.setErr(new PrintStream(new edu.cmu.casos.editors.JTextAreaOutputStream(outputArea)));
		System.out.println("*** MESSAGE WINDOW ***");

		//create menubar
		JMenuBar bar = new JMenuBar();
		setJMenuBar(bar);

		/* **************************************************** */
		/* FILE MENU */
		/* **************************************************** */
		filemenu = new JMenu("File");
		filemenu.setMnemonic('F');
		bar.add(filemenu);
		
		JMenuItem runScriptFile = new JMenuItem("Run Script File", new ImageIcon(Vars.icons + "runscript.png"));
		filemenu.add(runScriptFile);
		runScriptFile.addActionListener(this);
		
		JMenuItem runSuperScript = new JMenuItem("Run Script as SuperScript", new ImageIcon(Vars.icons + "runscriptassuperscript.png"));
		filemenu.add(runSuperScript);
		runSuperScript.addActionListener(this);
		
		JMenuItem validateScript = new JMenuItem("Validate Script File", new ImageIcon(Vars.icons + "validatescript.png"));
		filemenu.add(validateScript);
		validateScript.addActionListener(this);
		
		JMenuItem saveLog = new JMenuItem("Save Message Window Log", new ImageIcon(Vars.icons + "savelog.png"));
		filemenu.add(saveLog);
		saveLog.addActionListener(this);
		
		JMenuItem exit = new JMenuItem("Exit", new ImageIcon(Vars.icons + "exit.png"));
		filemenu.add(exit);
		exit.addActionListener(this);
		
		/* **************************************************** */
		/* TOOLS MENU */
		/* **************************************************** */
		toolsmenu = new JMenu("Tools");
		toolsmenu.setMnemonic('T');
		bar.add(toolsmenu);
		
		JMenuItem conceptListViewer = new JMenuItem("Concept List Viewer", new ImageIcon(Vars.icons + "conceptlistviewer.png"));
		toolsmenu.add(conceptListViewer);
		conceptListViewer.addActionListener(this);
		
		JMenuItem tableViewer = new JMenuItem("Table Viewer", new ImageIcon(Vars.icons + "semanticlistviewer.png"));
		toolsmenu.add(tableViewer);
		tableViewer.addActionListener(this);
		
		JMenuItem dyNetMLViewer = new JMenuItem("XML Viewer", new ImageIcon(Vars.icons + "networkviewer.png"));
		toolsmenu.add(dyNetMLViewer);
		dyNetMLViewer.addActionListener(this);
		
		/* **************************************************** */
		/* HELP MENU */
		/* **************************************************** */
		helpmenu = new JMenu("Help");
		helpmenu.setMnemonic('H');
		bar.add(helpmenu);
		
		JMenuItem launchHelp = new JMenuItem("Help Topics", new ImageIcon(Vars.icons + "help.png"));
		helpmenu.add(launchHelp);
		launchHelp.addActionListener(this);
		
		JMenuItem aboutScriptRunner = new JMenuItem("About Script Runner", new ImageIcon(Vars.icons + "aboutscriptrunner.png"));
		helpmenu.add(aboutScriptRunner);
		aboutScriptRunner.addActionListener(this);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setAutoCreateContainerGaps(true);
		layout.setAutoCreateGaps(true);

		GroupLayout.SequentialGroup hGroup = layout.createSequentialGroup();
		hGroup.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addComponent(fileLabel)
			.addComponent(progressBar)
			.addGroup(layout.createSequentialGroup()
				.addComponent(outputScroller)));
		layout.setHorizontalGroup(hGroup);

		GroupLayout.SequentialGroup vGroup = layout.createSequentialGroup();
		vGroup.addComponent(fileLabel)
			.addComponent(progressBar)
			.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addComponent(outputScroller));
		layout.setVerticalGroup(vGroup);

		pack();
		// Fixing the packed size as the minimum stops the window from shrinking below its initial
		// layout.
		setMinimumSize(getSize());
	}

	/**
	 * This processes all menu actions from the user interface.
	 */
    public void actionPerformed(ActionEvent e)
	{
		// Menu items are matched by their position in each menu, so reordering or inserting items
		// in the constructor changes which branch handles them. File holds 0 run, 1 SuperScript, 2
		// validate, 3 save log, 4 exit.
		if(e.getSource() == filemenu.getItem(0))
		{
			//run a script file
			JFileChooser chooser = new JFileChooser(Vars.cwd);
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			chooser.setMultiSelectionEnabled(false);
			chooser.setDialogTitle("Select a Script File");
			chooser.setApproveButtonText("Select");
			chooser.addChoosableFileFilter(new ConfigFileFilter("config"));
			chooser.addChoosableFileFilter(new ConfigFileFilter("aos"));
			chooser.setAcceptAllFileFilterUsed(false);
			int returnVal = chooser.showOpenDialog(this);
			if(returnVal == JFileChooser.APPROVE_OPTION)
			{
				//set working directory to that of the script file designated
				fileLabel.setText(chooser.getSelectedFile().getPath());
				// Vars.cwd holds the chosen file's path, not its folder. Later file choosers are
				// created from it.
				Vars.cwd = chooser.getSelectedFile().getPath();
				runSelectedScript(chooser.getSelectedFile());
			}
			else
			{
				JOptionPane.showMessageDialog(this, "No script file will be run.", "Script Runner", JOptionPane.WARNING_MESSAGE);
			}
		}
		else if(e.getSource() == filemenu.getItem(1))
		{
			//run a script in the SuperScript engine
			JFileChooser chooser = new JFileChooser(Vars.cwd);
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			chooser.setMultiSelectionEnabled(false);
			chooser.setDialogTitle("Select a Script File");
			chooser.setApproveButtonText("Select");
			chooser.addChoosableFileFilter(new ConfigFileFilter("config"));
			chooser.addChoosableFileFilter(new ConfigFileFilter("aos"));
			chooser.setAcceptAllFileFilterUsed(false);
			int returnVal = chooser.showOpenDialog(this);
			if(returnVal == JFileChooser.APPROVE_OPTION)
			{
				String selectedFile = chooser.getSelectedFile().getPath();
				Vars.cwd = selectedFile;
				fileLabel.setText(selectedFile);
				//ask for a number of threads
				boolean validInput = false;
				// This loops until the user enters a positive integer. Cancelling the prompt
				// resets the label and returns without running anything, although Vars.cwd already
				// points at the chosen file.
				int numThreads = 0;
				while(!validInput)
				{
					try
					{
					String answer = JOptionPane.showInputDialog(this, "How many threads would you like to run in the SuperScript?", "SuperScript Thread Count", JOptionPane.QUESTION_MESSAGE);
					if(answer != null)
					{
						numThreads = Integer.parseInt(answer);
						if(numThreads > 0)
							validInput = true;
						else
							JOptionPane.showMessageDialog(this, "Error: Please enter a positive number of threads.", "Script Runner", JOptionPane.WARNING_MESSAGE);
					}
					else
					{
						fileLabel.setText("No working file loaded.");
						JOptionPane.showMessageDialog(this, "No script file will be run.", "Script Runner", JOptionPane.WARNING_MESSAGE);
						return;
					}
					}
					catch(NumberFormatException nfe)
					{
						JOptionPane.showMessageDialog(this, "Error: Please enter a valid integer.", "Script Runner", JOptionPane.ERROR_MESSAGE);
					}
				}
				// numThreads is at least 1 here.
				runSuperScript(selectedFile, numThreads);
			}
			else
			{
				JOptionPane.showMessageDialog(this, "No script file will be run.", "Script Runner", JOptionPane.WARNING_MESSAGE);
			}
		}
		else if(e.getSource() == filemenu.getItem(2))
		{
			//validate a script file
			JFileChooser chooser = new JFileChooser(Vars.cwd);
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			chooser.setMultiSelectionEnabled(false);
			chooser.setDialogTitle("Select a Script File");
			chooser.setApproveButtonText("Select");
			chooser.addChoosableFileFilter(new ConfigFileFilter("config"));
			chooser.addChoosableFileFilter(new ConfigFileFilter("aos"));
			chooser.setAcceptAllFileFilterUsed(false);
			int returnVal = chooser.showOpenDialog(this);
			if(returnVal == JFileChooser.APPROVE_OPTION)
			{
				String selectedFile = chooser.getSelectedFile().getPath();
				Vars.cwd = selectedFile;
				String libs = Vars.lib + "am3.jar" + File.pathSeparator;
				libs += Vars.lib + "am3gui.jar" + File.pathSeparator;
		    	libs += Vars.lib + "script.jar";
				String[] args = {"java", "-Xmx128m", "-cp", libs, "edu.cmu.casos.script.Validator", selectedFile};
				// runProcess runs on the calling thread, which here is the event dispatch thread.
				// The window does not repaint until the validator process exits.
				runProcess(args);
			}
			else
			{
				JOptionPane.showMessageDialog(this, "Script validation aborted.", "Script Runner", JOptionPane.WARNING_MESSAGE);
			}
		}
		else if(e.getSource() == filemenu.getItem(3))
		{
			//save message log
			JFileChooser chooser = new JFileChooser();
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			chooser.setMultiSelectionEnabled(false);
			chooser.setDialogTitle("Save Message Window Log As...");
			chooser.setApproveButtonText("Save");
			chooser.addChoosableFileFilter(new ConfigFileFilter("txt"));
			chooser.setAcceptAllFileFilterUsed(false);
			int returnVal = chooser.showSaveDialog(this);
			if(returnVal == JFileChooser.APPROVE_OPTION)
			{
				String fileName = chooser.getSelectedFile().getPath();
				// The check is case-sensitive, so "log.TXT" is saved as "log.TXT.txt".
				if(!fileName.endsWith(".txt"))
					fileName += ".txt";
				StringTokenizer st = new StringTokenizer(outputArea.getText(), "\n\r");
				try
				{
					// The log is always written as UTF-8, whatever the platform default is.
					BufferedWriter fout = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName), "utf-8"));
					while(st.hasMoreTokens())
					{
						String line = st.nextToken();
						fout.write(line);
						// A line break goes only between lines, so the file has no trailing
						// newline, and line breaks use the platform separator.
						if(st.hasMoreTokens())
							fout.newLine();
					}
					fout.close();
				}
				catch(IOException ex)
				{
					System.out.println(Debug.exceptionMessage("ScriptGUI.actionPerformed<Save Message Window Log>()"));
					ex.printStackTrace();
					JOptionPane.showMessageDialog(this, "The Message Log could not be saved.", "Script Runner", JOptionPane.ERROR_MESSAGE);
					return;
				}
				JOptionPane.showMessageDialog(this, "Message Log saved successfully.", "Script Runner", JOptionPane.INFORMATION_MESSAGE, new ImageIcon(Vars.icons + "alldone.png"));
			}
			else
			{
				JOptionPane.showMessageDialog(this, "A message log will not be saved.", "Script Runner", JOptionPane.WARNING_MESSAGE);
			}
		}
		else if(e.getSource() == filemenu.getItem(4))
		{
			//exit
			dispose();
			// Exit from the menu behaves the same as closing the window.
			System.exit(0);
		}
		else if(e.getSource() == toolsmenu.getItem(0))
		{
			//run the concept list viewer
			String libs = Vars.lib + "am3.jar" + File.pathSeparator;
			libs += Vars.lib + "am3gui.jar" + File.pathSeparator;
		    libs += Vars.lib + "am3editors.jar" + File.pathSeparator;
		    libs += Vars.lib + "script.jar";
			String[] args = {"java", "-Xmx128m", "-cp", libs, "edu.cmu.casos.editors.ConceptTableGUI"};
			runProcessInBackground(args, "ERROR: The Concept List Viewer failed.");
		}
		else if(e.getSource() == toolsmenu.getItem(1))
		{
			//run the semantic list viewer
			String libs = Vars.lib + "am3.jar" + File.pathSeparator;
			libs += Vars.lib + "am3gui.jar" + File.pathSeparator;
		    libs += Vars.lib + "am3editors.jar" + File.pathSeparator;
		    libs += Vars.lib + "script.jar";
			String[] args = {"java", "-Xmx128m", "-cp", libs, "edu.cmu.casos.editors.SemanticTableGUI"};
			runProcessInBackground(args, "ERROR: The Table Viewer failed.");
		}
		else if(e.getSource() == toolsmenu.getItem(2))
		{
			//run the DyNetML viewer
			String libs = Vars.lib + "am3.jar" + File.pathSeparator;
			libs += Vars.lib + "am3gui.jar" + File.pathSeparator;
		    libs += Vars.lib + "am3editors.jar" + File.pathSeparator;
		    libs += Vars.lib + "script.jar" + File.pathSeparator;
		    libs += Vars.lib + "xmlviewer.jar";
			String[] args = {"java", "-Xmx128m", "-cp", libs, "edu.cmu.casos.xmlviewer.viewXML"};
			runProcessInBackground(args, "ERROR: The XML Viewer failed.");
		}
		else if(e.getSource() == helpmenu.getItem(0))
		{
			//launch the help
			AutoMapHelp.main(null);
		}
		else if (e.getSource() == helpmenu.getItem(1))
		{
			String about = "AutoMap Script Runner\n";
			about += "Copyright 2008-2010\n";
			about += "Example Research Group\n";
			about += "http://www.scriptrunner.example";
			
			JOptionPane.showMessageDialog(this, about, "AutoMap", JOptionPane.PLAIN_MESSAGE, new ImageIcon(Vars.icons + "runscript.png"));
		}
	}

	/**
	 * This executes the script file selected by the user.
	 * @param f The script file in question
	 */
    private void runSelectedScript(File f)
	{
		//create the progress
		//first check if they already ran a script file before
		if(runScript != null)
		{
			runScript = null;
		}
		// scriptState must be set before execute(), because doInBackground reads it on the worker
		// thread to choose the engine. Any value other than the two constants makes the task do
		// nothing but return.
		scriptState = SCRIPT_STATE_NORMAL;
		//disable menu items while running
		filemenu.setEnabled(false);
		toolsmenu.setEnabled(false);
		helpmenu.setEnabled(false);
		progressBar.setValue(0);
		progressBar.setIndeterminate(true);

		runScript = new Task();
        runScript.addPropertyChangeListener(this);
		// The path must be set before execute(), because the worker thread reads it.
		runScript.selectedFile = f.getPath();
        runScript.execute();
	}

	/**
	 * This executes the script file selected by the user in the SuperScript engine.
	 * @param path The path of the script file in question
	 * @param numThreads The number of threads for the SuperScript
	 */
    private void runSuperScript(String path, int numThreads)
	{
		//create the progress
		//first check if they already ran a script file before
		if(runScript != null)
		{
			runScript = null;
		}
		scriptState = SCRIPT_STATE_SUPER;
		//disable menu items while running
		filemenu.setEnabled(false);
		toolsmenu.setEnabled(false);
		helpmenu.setEnabled(false);
		progressBar.setValue(0);
		progressBar.setIndeterminate(true);

		runScript = new Task();
		runScript.selectedFile = path;
		// The thread count is passed to the SuperScript process as a decimal string; for example,
		// 4 becomes "4".
		runScript.numThreads = numThreads;
        runScript.addPropertyChangeListener(this);
        runScript.execute();
	}

	/**
	 * A thread to run the Script engine through the SwingWorker model.
	 */
	private class Task extends SwingWorker<Void, Void>
	{
		protected String selectedFile;
		protected int numThreads;

		/**
		 * This runs the Script process.
		 * @return Unused
		 */
		public Void doInBackground()
		{
			if(scriptState == SCRIPT_STATE_NORMAL)
			{
				progressBar.setIndeterminate(true);
				//create this within a process so we're not interfering with the message stream
				try {
					String libs = Vars.lib + "am3.jar" + File.pathSeparator;
					libs += Vars.lib + "am3gui.jar" + File.pathSeparator;
				    libs += Vars.lib + "script.jar";
			    	String[] args = {"java", "-Xmx128m", "-cp", libs, "edu.cmu.casos.script.Main", selectedFile};
			    	// The child JVM is limited to a 128 MB heap, and its classpath is the three
			    	// jars joined by File.pathSeparator.
			    	Process p = Runtime.getRuntime().exec(args);
	
			    	//create output streams for safer handling
			    	PipedOutputStream pipeOut = new PipedOutputStream();
			    	PipedInputStream pipeIn = new PipedInputStream(pipeOut);
	                
	                // Child stdout goes through StreamToLog into pipeOut and is read back from
	                // pipeIn below. Child stderr is handled by its own StreamToLog and is not
	                // echoed here.
	                StreamToLog inputLog = new StreamToLog(p.getInputStream(), "ScriptGUI output", Level.INFO, pipeOut);
	                StreamToLog errorLog = new StreamToLog(p.getErrorStream(), "ScriptGUI error", Level.SEVERE);
	                
	                inputLog.start();
	                errorLog.start();
			    	
			    	BufferedReader inputStream = new BufferedReader(new InputStreamReader(pipeIn));
			    	String line;
			    	
			    	// Each child line is echoed with a leading space, which sets it apart from the
			    	// runner's own messages. The loop ends only when the pipe reports end of
			    	// stream.
			    	while( (line = inputStream.readLine()) != null )
			    	{
			    		System.out.println( " " + line );
			    	}
			    	inputStream.close();
	                
			    	// waitFor is called only after output is drained. A nonzero exit code only
			    	// prints a message.
			    	int exitCode = p.waitFor();
			    	if(exitCode != 0) {
			    		System.out.println("Error: An unexpected error was encountered; the Script will now abort.");
			    	}
				} catch (Exception e) {
					// Exceptions are logged, not rethrown, so execution still reaches
					// setProgress(100).
					Vars.logger.log(java.util.logging.Level.SEVERE, "", e);
				}
				// Progress 100 is fired whether the child succeeded, failed or never started. This
				// event is what drives the completion handling in propertyChange.
				setProgress(100);
			}
			else if(scriptState == SCRIPT_STATE_SUPER)
			{
				//create this within a process so we're not interfering with the message stream
				try {
					String libs = Vars.lib + "am3.jar" + File.pathSeparator;
					libs += Vars.lib + "am3gui.jar" + File.pathSeparator;
				    libs += Vars.lib + "script.jar";
			    	String[] args = {"java", "-Xmx128m", "-cp", libs, "edu.cmu.casos.script.SuperScript", selectedFile, numThreads+""};
			    	
			    	Process p = Runtime.getRuntime().exec(args);
	
			    	//create output streams for safer handling
			    	PipedOutputStream pipeOut = new PipedOutputStream();
			    	PipedInputStream pipeIn = new PipedInputStream(pipeOut);
	                
	                StreamToLog inputLog = new StreamToLog(p.getInputStream(), "ScriptGUI  output", Level.INFO, pipeOut);
	                StreamToLog errorLog = new StreamToLog(p.getErrorStream(), "ScriptGUI  error", Level.SEVERE);
	                
	                inputLog.start();
	                errorLog.start();
			    	
			    	BufferedReader input = new BufferedReader(new InputStreamReader(pipeIn));
			    	String line;
			    	while( (line = input.readLine()) != null )
			    		System.out.println( " " + line );
			    	input.close();
	                
			    	int exitCode = p.waitFor();
			    	if(exitCode != 0) {
			    		System.out.println("Error: An unexpected error was encountered.  The SuperScript will now abort.");
			    	}
				} catch (Exception e) {
					Vars.logger.log(java.util.logging.Level.SEVERE, "", e);
				}
				setProgress(100);
			}
			return null;
		}
	}

	/* **************************************************** */
	/* PROPERTY CHANGE LISTENER */
	/* **************************************************** */
	/**
	 * This receives notification from the running thread regarding its progress.
	 * @param e The property change event
	 */
    public void propertyChange(PropertyChangeEvent e)
	{
		// Only progress events are handled. The "state" events that SwingWorker also fires fall
		// through.
		if ("progress" == e.getPropertyName())
		{
			//set the progress bar
			int progress = (Integer)e.getNewValue();
			progressBar.setValue(progress);
			// Switching to determinate mode shows the reported value, which is 100 at the end of a
			// run.
			progressBar.setIndeterminate(false);
			//check if we're done
			if(runScript.isDone())
			{
				//play a nice little beep
				Toolkit.getDefaultToolkit().beep();
				System.out.println("*** END OF SCRIPT ***");
				JOptionPane.showMessageDialog(this, "The script completed successfully.", "Script Runner", JOptionPane.INFORMATION_MESSAGE, new ImageIcon(Vars.icons + "alldone.png"));
				//re-enable menu items
				filemenu.setEnabled(true);
				toolsmenu.setEnabled(true);
				helpmenu.setEnabled(true);
			}
		}
    }

    /**
     * This runs a process from the ScriptGUI.
     * @param args The execution arguments for the process
     * @return True if the process was run to completion, or false if there was
     * some error somewhere.
     */
    public static boolean runProcess(String[] args)
	{
    	//create this within a process so we're not interfering with the message stream
    	try {
	    	Process exe = Runtime.getRuntime().exec(Main.quoteArray(args));
	    	new StreamToLog(exe.getErrorStream(), "ScriptGUI error", Level.SEVERE).start();
	    	BufferedReader input = new BufferedReader(new InputStreamReader(exe.getInputStream()));
	    	String line;
	    	// Only stdout is echoed, and reading continues until the child closes it.
	    	while( (line = input.readLine()) != null )
	    		System.out.println( " " + line );
	    	input.close();
	    	int exitCode = exe.waitFor();
	    	if(exitCode == 0)
	    		return true;
	    	else
	    		return false;
    	} catch (Exception e) {
    		System.out.println(Debug.exceptionMessage("ScriptRunner.runProcess()"));
    		e.printStackTrace();
    		return false;
    	}
    }

    /**
     * Runs a process on its own thread, so that the window is not blocked while it runs,
     * and prints the failure message if it fails.
     */
    private static void runProcessInBackground(final String[] args, final String failure)
	{
    	new Thread(new Runnable() {
    		public void run() {
    			if(!runProcess(args))
    				System.out.println(failure);
    		}
    	}).start();
    }

	/**
	 * This creates a Script graphical user interface.
	 */
	public static void main(String [] args)
	{
		try {
			// The look and feel is set before any component exists, so every component picks it
			// up. If setting it fails, the default is kept.
			String nativeLF = UIManager.getSystemLookAndFeelClassName();
			UIManager.setLookAndFeel(nativeLF);
		} 
		catch(Exception e)
		{
			System.out.println("Cannot change look and feel.");
		}

    	//create global variables for use throughout this application
   		Vars.etc = "etc" + File.separator;
    	Vars.icons = Vars.etc + "icons" + File.separator;
    	Vars.lib = "lib" + File.separator;
    	
		// The frame is created on the event dispatch thread.
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				new ScriptGUI().setVisible(true);
			}
		});
	}
}
