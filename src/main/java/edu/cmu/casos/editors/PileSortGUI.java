/*
 * Runs a window where a concept list CSV is opened into a table backed by PileTableModel and saved
 * back out. Opening first checks the file's header line, then hands the path to the model and
 * disables both menus while it loads. Progress arrives through propertyChange, which updates a
 * progress monitor and, when loading finishes or is cancelled, re-enables the menus. The
 * initialized flag is set only on a finished load and gates Save As. Menu commands are told apart
 * by their position in each menu, not by their text.
 */
package edu.cmu.casos.editors;

import edu.cmu.casos.gui.AutoMapHelp;
import edu.cmu.casos.gui.ConfigFileFilter;
import edu.cmu.casos.gui.Vars;

import java.awt.EventQueue;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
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
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ProgressMonitor;
import javax.swing.UIManager;

@SuppressWarnings("serial")
public class PileSortGUI extends JFrame 
	implements ActionListener, PropertyChangeListener {
	private JTable jTable;
	private JMenu filemenu;
	private JMenu helpmenu;
	private JLabel fileLabel;
	private PileTableModel tm;
	/**
	 * True only after a load has finished without cancellation; Save As refuses to run while it is
	 * false.
	 */
	private boolean initialized;

	/**
	 * Created anew for each Open and driven by propertyChange.
	 */
	private ProgressMonitor progressMonitor;
	
	public PileSortGUI() {
		super("Pile Sort");
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Closing the window ends the whole process, not just this frame.
				dispose();
				System.exit(0);
			}
		});
		Image icon = Toolkit.getDefaultToolkit().getImage(Vars.icons+"pilesort.png");
		this.setIconImage(icon);
		initialized=false;
		tm = new PileTableModel(this);
		jTable = new JTable(tm);
		jTable.setCellSelectionEnabled(true);
		jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		JScrollPane scrollPane = new JScrollPane(jTable);
		this.fileLabel=new JLabel("No working file loaded.");
		JMenuBar menuBar = new JMenuBar();
		this.setJMenuBar(menuBar);
		filemenu = new JMenu("File");
		filemenu.setMnemonic('F');
		menuBar.add(filemenu);
		JMenuItem openMenuItem = new JMenuItem("Open",new ImageIcon(Vars.icons+"input.png"));
		filemenu.add(openMenuItem);
		openMenuItem.addActionListener(this);
		JMenuItem saveAsMenuItem = new JMenuItem("Save As...",new ImageIcon(Vars.icons+"saveas.png"));
		filemenu.add(saveAsMenuItem);
		saveAsMenuItem.addActionListener(this);
		JMenuItem exitMenu = new JMenuItem("Exit",new ImageIcon(Vars.icons+"exit.png"));
		filemenu.add(exitMenu);
		exitMenu.addActionListener(this);
		helpmenu = new JMenu("Help");
		helpmenu.setMnemonic('H');
		menuBar.add(helpmenu);
		JMenuItem helpTopicsMenu = new JMenuItem("Help Topics",new ImageIcon(Vars.icons+"help.png"));
		helpmenu.add(helpTopicsMenu);
		helpTopicsMenu.addActionListener(this);
		JMenuItem aboutMenu = new JMenuItem("About Pile Sort",new ImageIcon(Vars.icons+"aboutpilesort.png"));
		helpmenu.add(aboutMenu);
		aboutMenu.addActionListener(this);
		GroupLayout grp = new GroupLayout(this.getContentPane());
		this.getContentPane().setLayout(grp);
		grp.setAutoCreateContainerGaps(true);
		grp.setAutoCreateGaps(true);
		GroupLayout.ParallelGroup hGroup=grp.createParallelGroup();
		hGroup.addComponent(fileLabel).addComponent(scrollPane);	        	
		grp.setHorizontalGroup(hGroup);
		GroupLayout.SequentialGroup vGroup = grp.createSequentialGroup();
		vGroup.addComponent(fileLabel).addComponent(scrollPane);
		grp.setVerticalGroup(vGroup);
		this.pack();
		this.setMinimumSize(this.getSize());
	}
	
	public void actionPerformed(ActionEvent e) {
    	// Items are matched by index: 0 Open, 1 Save As and 2 Exit in the File menu, and 0 Help
    	// Topics and 1 About in Help, so reordering the menus changes which branch runs.
    	if(e.getSource() == filemenu.getItem(0)) {
    		JFileChooser fc = new JFileChooser(Vars.cwd);
    		fc.setDialogTitle("Select Concept List to Import");
    		fc.setApproveButtonText("Select");
    		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
    		fc.setMultiSelectionEnabled(false);
    		fc.addChoosableFileFilter(new ConfigFileFilter("csv"));
    		fc.setAcceptAllFileFilterUsed(false);
    		int output = fc.showOpenDialog(this);
    		if(output == JFileChooser.APPROVE_OPTION) {
    			// Cleared as soon as a file is chosen, even if it then fails the header check, so
    			// Save As stays blocked until a new load completes.
    			if(this.initialized) this.initialized=false;
    			File inputFile = fc.getSelectedFile();
    			Vars.cwd=inputFile.getPath();
    			if(!checkFile(inputFile.getPath())){
    				JOptionPane.showMessageDialog(this,
    						"That file is not a valid concept list.","Pile Sort",JOptionPane.WARNING_MESSAGE);
    				return;
    			}
    			this.fileLabel.setText(inputFile.getPath());
    			// The 0 to 100 range matches the percent values passed to setProgress in
    			// propertyChange.
    			this.progressMonitor = new ProgressMonitor(PileSortGUI.this,
                        "Loading file contents.",
                        "Pile Sort : Load File", 0, 100);
    			tm.openFile(inputFile.getPath());
    			// Both menus stay disabled until propertyChange sees the load finish or get
    			// cancelled, so no second Open or Save can start mid-load.
    			this.filemenu.setEnabled(false);
    			this.helpmenu.setEnabled(false);
    		}
    		else {
    			JOptionPane.showMessageDialog(this,
						"No Concept List file will be loaded.","Pile Sort",JOptionPane.WARNING_MESSAGE);
    		}
    	}
    	else if(e.getSource() == filemenu.getItem(1)) {
    		if(this.initialized) {
    			JFileChooser fc = new JFileChooser(Vars.cwd);
    			fc.setDialogTitle("Save As...");
    			fc.setApproveButtonText("Save");
    			fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
    			fc.setMultiSelectionEnabled(false);
    			fc.addChoosableFileFilter(new ConfigFileFilter("csv"));
    			fc.setAcceptAllFileFilterUsed(false);
    			int output = fc.showSaveDialog(this);
    			if(output == JFileChooser.APPROVE_OPTION) {
    				String outputFile = fc.getSelectedFile().getPath();
    				// A name without the suffix gets it appended: results becomes results.csv.
    				if(!outputFile.endsWith(".csv"))
    					outputFile = outputFile + ".csv";
    				Vars.cwd = outputFile;
    				// saveFile reports failure by returning false, which shows an error and skips
    				// the success message.
    				if(!tm.saveFile(outputFile)) {
    					JOptionPane.showMessageDialog(this,
    							"Unable to save the file.","Pile Sort",JOptionPane.ERROR_MESSAGE,
    							new ImageIcon(Vars.icons+"bad.png"));
    					return;
    				}
    				JOptionPane.showMessageDialog(this,
    						"File was saved successfully.","Pile Sort",JOptionPane.INFORMATION_MESSAGE,
    						new ImageIcon(Vars.icons+"alldone.png"));
    			}
    			else {
    				JOptionPane.showMessageDialog(this, 
    						"Data will not be saved.", "Pile Sort", JOptionPane.WARNING_MESSAGE);
    			}
    		}
    		else {
    			JOptionPane.showMessageDialog(this, 
    					"No Concept List File has been loaded.", "Pile Sort", JOptionPane.ERROR_MESSAGE,
    					new ImageIcon(Vars.icons+"bad.png"));
    		}

    	}
    	else if(e.getSource() == filemenu.getItem(2)) {
    		this.dispose();
    		System.exit(0);
    	}
    	else if(e.getSource() == helpmenu.getItem(0)) {
    		AutoMapHelp.main(null);
    	}  
    	else if(e.getSource() == helpmenu.getItem(1)) {
    		String about = "AutoMap Pile Sort\n";
    		about = about + "Copyright 2008-2011\n";
    		about = about + "Sample Institute\n";
    		about = about + "http://www.research.example";
    		JOptionPane.showMessageDialog(this, 
    				about, "AutoMap",JOptionPane.PLAIN_MESSAGE,
    				new ImageIcon(Vars.icons+"pilesort.png"));
    	}
	}

	private boolean checkFile(String fileName) {
		BufferedReader bufferedReader;
		try {
			bufferedReader = new BufferedReader(
					new InputStreamReader(new FileInputStream( 
							fileName ),"utf-8"));
			// Only the first line is read, as UTF-8, and the reader is closed before that line is
			// inspected.
			String firstLine=bufferedReader.readLine();
			bufferedReader.close();
			if(firstLine == null)
				return false;
			StringTokenizer st = new StringTokenizer(firstLine,",");
			// StringTokenizer skips empty fields, so concept,a,b passes with three tokens while
			// concept,a and concept,,b both fail with two; the first token must be exactly
			// concept, so Concept,a,b fails too. An empty file fails through the null check above.
			if(st.countTokens()>2){//the header needs more than two columns
				String firstToken=st.nextToken();
				if(firstToken.equals("concept")){
					return true;	
				}
				else
					return false;
			}
			return false;
		} catch (IOException e1) {
			// an unreadable file is not rejected here
		}
		return true;
	}
	
	public void propertyChange(PropertyChangeEvent evt) {
        // Only progress events are handled; the new value is read as an Integer percent.
        if ("progress" == evt.getPropertyName()) {
            int progress = (Integer) evt.getNewValue();
            progressMonitor.setProgress(progress);
            String message =
                String.format("Completed: %d%%", progress);
            progressMonitor.setNote(message);
            // Once the user cancels or the model reports done, a beep marks the end; cancelling
            // stops the model and resets the label, while a finished load marks the data as ready
            // to save.
            if (progressMonitor.isCanceled() || tm.isDone()) {
                Toolkit.getDefaultToolkit().beep();
                if (progressMonitor.isCanceled()) {
                	tm.cancel(true);
                	JOptionPane.showMessageDialog(this,
    						"No Concept List file will be loaded.","Pile Sort",JOptionPane.WARNING_MESSAGE);
                	this.fileLabel.setText("No working file loaded.");
                } 
                else {
                	this.initialized = true;
                }
                // Re-enables the menus that were disabled when Open started, on both outcomes.
                this.filemenu.setEnabled(true);
                this.helpmenu.setEnabled(true);
            }
        }
    }
	
	public static void main(String[] args) {
		// These paths are relative to the process working directory and must be set before the
		// frame is built, since the constructor loads icons from Vars.icons.
		Vars.etc = "etc" + File.separator;
		Vars.icons = Vars.etc + "icons" + File.separator;
		Vars.lib = "lib"+File.separator;
		try {UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());} catch (Exception e) {}
		// The frame is created and shown on the event dispatch thread.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				new PileSortGUI().setVisible(true);
			}
		});
	}
}
