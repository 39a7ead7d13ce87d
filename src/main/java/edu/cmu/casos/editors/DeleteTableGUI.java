/*
 * Builds the Swing window for editing a delete list. The window holds a word table backed by a
 * DLTableModel, an Add Word field, and a message pane that captures System.out and System.err.
 * Every menu and button listener is created in the constructor. The listeners load words from
 * files, mark rows for deletion, search and colour rows, and write the list as a four-column CSV
 * through saveFile. Long jobs on the model (comparing, stemming into the table, spell checking)
 * disable all four menus and the button, drop the row sorter and attach a ProgressMonitor;
 * propertyChange turns these back on and rebuilds the sorter once the job reports cancel or
 * completion. Jobs that work on whole files (encoding conversion, stemming a file, merging lists)
 * run as separate java processes through runProcess and quoteArray. The shared fields initialized,
 * file and ccr, and the static Vars.cwd, carry state from one listener to the next.
 */
package edu.cmu.casos.editors;

import au.com.bytecode.opencsv.CSVWriter;

import edu.cmu.casos.gui.AutoMapHelp;
import edu.cmu.casos.gui.ConfigFileFilter;
import edu.cmu.casos.gui.MergeDialog;
import edu.cmu.casos.gui.OutputViewer;
import edu.cmu.casos.gui.Vars;
import edu.cmu.casos.script.Debug;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ProgressMonitor;
import javax.swing.UIManager;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

import org.apache.lucene.search.spell.PlainTextDictionary;
import org.apache.lucene.search.spell.SpellChecker;
import org.apache.lucene.store.FSDirectory;

/**
 * DeleteTableGUI is the main window of the Delete List Editor.
 */
public class DeleteTableGUI extends JFrame
  implements PropertyChangeListener
{
	 
    /**
     * Model behind jTable, whose rows are DLRow objects with a word, a delete flag and a colour.
     * It is created only at the end of the constructor, after every listener has been built. That
     * order works because the listeners read this field when they are clicked, not when they are
     * created.
     */
    private DLTableModel tm; 
    /**
     * Target path for Save. It stays null until Open File reads a file or Save As picks a name;
     * while it is null, Save hands off to the Save As item.
     */
    private File file; 
    private JScrollPane jScrollPane;    
    private JTable jTable; 
    private JButton jButtonAddWord;
    private JTextField jTextNewWord;
    /**
     * Receives every line printed to System.out and System.err once the constructor redirects both
     * streams. Save Message Window Log writes out its text.
     */
    private JTextArea outputArea;
    /**
     * Shows the working file path, "New Untitled File", or the initial "No working file loaded."
     * text. The Add Word listener compares against that initial text exactly, so changing it here
     * means changing it there too.
     */
    private JLabel jLabelFile;
    /**
     * These icon paths are built from Vars.icons when the frame is constructed, so main must set
     * Vars.icons before it creates the window.
     */
    private final String badIcon = Vars.icons + "bad.png";    
    private final String DLEIcon = Vars.icons + "deletelisteditortool.png";
    private final String allDoneIcon = Vars.icons + "alldone.png";
    /**
     * False until a file is read or the first word or term file is added. Most Edit items and both
     * Save items refuse to act while it is false. No listener sets it back to false.
     */
    private boolean initialized = false;
    /**
     * Set before each background job to 1 for K-stemming, 2 for Porter stemming, and 3 for both
     * compare and spell check.
     */
    private int TASK_STATE;
    /**
     * Monitor for the background job that is running. It is replaced for each job and read by
     * propertyChange to report progress and detect a cancel.
     */
    private ProgressMonitor tmProgress;
    private JMenu filemenu, editmenu, helpmenu, proceduresmenu;
    /**
     * One renderer shared by every column from 1 on. A new one is made each time initialized first
     * becomes true, so it always exists when Compare File and Reset Colors call revalidate on it.
     */
    private ColorColumnRenderer ccr;
    /**
     * Lucene spell checker built in the constructor and handed to the model when Identify Possible
     * Misspellings runs.
     */
    private SpellChecker spellChecker;
    
    /**
     * Construt Delete table GUI as frame.
     */
    public DeleteTableGUI() 
    {
        // Passes the window title to JFrame.
        super("Delete List Editor");
        
        // The icon is loaded from the path in DLEIcon, which depends on Vars.icons.
        setIconImage(Toolkit.getDefaultToolkit().getImage(DLEIcon));
       
        // construct components
        jScrollPane = new JScrollPane();
        // The table gets its model only at the end of the constructor, when tm is created.
        jTable = new JTable();  
        jButtonAddWord = new JButton();
        jButtonAddWord.setText("Add Word");
        jTextNewWord = new JTextField();
        // Five visible rows by ten columns; the surrounding scroll pane, not this size, is what
        // goes into the layout.
        outputArea = new JTextArea(5, 10);
        JScrollPane messageWindow = new JScrollPane(outputArea);        
        // From here on, everything printed to System.out or System.err, including stack traces,
        // goes into the message window, not the console.
        System.setOut(new PrintStream(new JTextAreaOutputStream(outputArea)));
        // System.err gets its own stream on the same text area, so error output shows up alongside
        // normal messages.
        System.setErr(new PrintStream(new JTextAreaOutputStream(outputArea)));
        // This first line already appears in the message window, because both streams were
        // redirected just above.
        System.out.println("*** MESSAGE WINDOW ***");
        jLabelFile = new JLabel("No working file loaded.");
        
        // exit the application when the window is closed
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        
        // add components
        jScrollPane.setViewportView(jTable);

        // Menus appear on the bar in the order they are added: File, Edit, Procedures, Help.
        JMenuBar menuBar = new JMenuBar();
        setJMenuBar(menuBar);
       
        // Anonymous listeners below use this as the parent of dialogs, because inside them "this"
        // is the listener.
        final DeleteTableGUI me = this; // for setting Dialog window centered properly
        
        // Any failure while building or filling the index is caught here, so the window still
        // opens without spell checking.
        try
        {
                // The spell-check index is kept under the workspace "index" directory and filled
                // from etc/words.txt each time the window opens.
                final FSDirectory indexDirectory = FSDirectory.open(new File(Vars.workSpace, "index"));
                // The checker works on the index opened just above; the dictionary then fills that
                // index from the plain word list.
                spellChecker = new SpellChecker(indexDirectory);
                // If opening the index fails, the exception is only logged and spellChecker stays
                // null; that null is later passed to checkForMisspellings as is.
                spellChecker.indexDictionary(new PlainTextDictionary(new File(Vars.etc + "words.txt")), new org.apache.lucene.index.IndexWriterConfig(org.apache.lucene.util.Version.LUCENE_36, null), true);
        }
        catch (Exception e)
        {
                // Debug.exceptionMessage builds the text of the log line from the given location
                // label.
                System.out.println(Debug.exceptionMessage("DeleteTableGUI:<init>()"));
                e.printStackTrace();
        }
        
        // The order in which items are added to this menu matters: Save reaches Save As by its
        // position, getItem(2).
        filemenu = new JMenu("File");
        filemenu.setMnemonic('F');
        menuBar.add(filemenu);      
        {
            // Reads a delete list into the model and, when the read succeeds, makes it the working
            // file.
            JMenuItem mi = new JMenuItem("Open File",
                    new ImageIcon(Vars.icons + "input.png"));
            filemenu.add(mi);
            mi.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent event) 
                {
                    // The chooser starts from Vars.cwd, which every listener updates to the last
                    // path chosen.
                    JFileChooser fc = new JFileChooser(Vars.cwd);
                    fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
                    fc.setMultiSelectionEnabled(false);
                    fc.setDialogTitle("Open a Delete List File");
                    fc.setApproveButtonText("Select");
                    fc.addChoosableFileFilter(new ConfigFileFilter("txt"));
                    fc.addChoosableFileFilter(new ConfigFileFilter("csv"));
                    // Only the txt and csv filters are offered; the all-files choice is switched
                    // off.
                    fc.setAcceptAllFileFilterUsed(false);
                    // Blocks until the dialog closes; anything other than approve leaves
                    // everything unchanged.
                    int returnVal = fc.showOpenDialog(me);
                    if (returnVal == JFileChooser.APPROVE_OPTION)
                    {
                        try
                        {
                            /* Preemptively removed if modifying existing list. */
                            jTable.setRowSorter(null);       
                            // The chosen file is remembered only once it is read, so Save does
                            // not target a file that failed to load.
                            File selectedFile = fc.getSelectedFile();
                            /* DO NOTHING UNTIL WE KNOW IT READ THE FILE. THIS IS SO THAT
                             * IF THE FILE IS BAD, THE MENU IS NOT NONFUNCTIONAL.
                             */
                            jTable.setRowSorter(null);
                            // readFile runs before the button, label and sorter are updated, so a
                            // read that throws leaves those as they were.
                            tm.readFile(selectedFile);
                            // These assignments run only after readFile returns without throwing.
                            file = selectedFile;
                            initialized = true;
                            // The button is enabled again here, which matters after a background
                            // job or a failed load has left it disabled.
                            jButtonAddWord.setEnabled(true);
                            jLabelFile.setText(file.getPath());
                            // Vars.cwd holds the last chosen file path; later choosers open from
                            // it.
                            Vars.cwd = file.getPath();
			    // A new renderer replaces any earlier one, so colours from an old compare or
			    // search are not carried over by the renderer.
			    ccr = new ColorColumnRenderer();
                            TableRowSorter sorter = new TableRowSorter(tm);
                                // Column 0 holds the delete checkbox (Select All writes a Boolean
                                // there), so the colour renderer and EComparator apply only from
                                // column 1 on.
                                for (int i = 1; i < tm.getColumnCount();i++)
                                {
                                        TableColumn tc = jTable.getColumnModel().getColumn(i);
                                        // One EComparator per column, so each sortable column
                                        // orders its values with the same comparator.
                                        sorter.setComparator(i, new EComparator());
                                        // Column 0 keeps the table's default renderer, which shows
                                        // the Boolean delete flag.
                                        tc.setCellRenderer(ccr);
                                }
                            // Revalidates the renderer after it has been placed on the columns.
                            ccr.revalidate();
                            // The sorter is attached last, after the model holds the new rows, so
                            // it is built over the loaded data.
                            jTable.setRowSorter(sorter);
                        }
                        catch (Exception e)
                        {
                            // On a failed read, the sorter that was removed before the read stays
                            // off, and file, label and initialized keep their old values.
                            System.out.println("EXCEPTION "+e);
                        }
                    }
                }
            });
        }

        // save
        {
            // Writes the model to the current working file, or falls back to Save As when there is
            // none.
            JMenuItem mi = new JMenuItem("Save", new ImageIcon(Vars.icons + "save.png"));
            filemenu.add(mi);
            mi.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent event) 
                {
                    // initialized is true once a file is loaded or a first word or term list is
                    // added; without it there is nothing to save.
                    if (!initialized)
                    {
                        JOptionPane.showMessageDialog(me,"No Delete List File Loaded",
                                "ERROR",JOptionPane.ERROR_MESSAGE,new ImageIcon(badIcon));
                    }
                    else if (file == null)
                    {
                        /* No file yet: fall back to "Save As". */
                        filemenu.getItem(2).doClick();
                    }
                    else if (saveFile(file.getPath()))
                    {
                        // Reports success through OutputViewer before showing the dialog.
                        OutputViewer.doneMessage("File saved successfully.");
                    	
                    	JOptionPane.showMessageDialog(me,"Delete List File Generation Complete",
							    "ALL DONE", JOptionPane.INFORMATION_MESSAGE, new ImageIcon(allDoneIcon));
	                	// Prints the file name and its parent directory to the message window.
	                	System.out.println("The file \""+file.getName()+""
	                    		+"\" was saved to the directory: "
	                    		+file.getParent());
                    }
                }
            });
        }

        // save as
        {
            // Asks for a new path, always saved with a .csv extension, and makes it the working
            // file.
            JMenuItem mi = new JMenuItem("Save As", new ImageIcon(Vars.icons + "saveas.png"));
            filemenu.add(mi);

            mi.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent event) 
                {
                    // Same guard as Save: with nothing loaded there is no list to write.
                    if (!initialized)
                    {
                        JOptionPane.showMessageDialog(me,"No Delete List File Loaded",
                                "ERROR",JOptionPane.ERROR_MESSAGE,new ImageIcon(badIcon));	
                    }
                    else
                    {	
                        JFileChooser fc = new JFileChooser(Vars.cwd);
                        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
                        fc.setMultiSelectionEnabled(false);
                        fc.setDialogTitle("Save Delete List As");
                        fc.addChoosableFileFilter(new ConfigFileFilter("csv"));
                        fc.setAcceptAllFileFilterUsed(false);
                        // The dialog's parent is the frame, so it is centred over the editor.
                        int returnVal = fc.showSaveDialog(me);
                        if (returnVal == JFileChooser.APPROVE_OPTION)
                        {
                            try
                            {
                                // file takes the written path, filename, which gets ".csv"
                                // appended when missing (e.g. "list" is written
                                // to "list.csv").
                                String filename = fc.getSelectedFile().getPath();

                                if (!filename.endsWith(".csv"))
                                    filename = filename+".csv";
                                // Vars.cwd and file take the new path before saveFile runs.
                                Vars.cwd = filename;
                                file = new File(filename);
                                // The label changes only when saveFile reports success.
                                if (saveFile(filename))
                                {
                                    jLabelFile.setText(filename);
                	        	JOptionPane.showMessageDialog(me,"Delete List File Generation Complete",
                	                    "ALL DONE", JOptionPane.INFORMATION_MESSAGE, new ImageIcon(allDoneIcon));
	                	        System.out.println("The file \""+fc.getSelectedFile().getName()+"\""
	                	            +" was saved to the directory: "
	                	            +fc.getSelectedFile().getParent());
                                }
                            }
                            catch (Exception e)
                            { System.out.println("EXCEPTION "+e); }
	                }
                   else
                       JOptionPane.showMessageDialog(me,"Delete List File Generation Aborted"
                                    ,"NOT DONE",JOptionPane.INFORMATION_MESSAGE);
                    }
                }
            });
         }

        // Save the content of the message window
        {
            // Writes the text of the message window to a .txt file in UTF-8.
            JMenuItem mi = new JMenuItem("Save Message Window Log", 
                new ImageIcon(Vars.icons + "savelog.png"));
            filemenu.add(mi);
            mi.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) 
                {
                    JFileChooser fc = new JFileChooser(Vars.cwd);
                    fc.setDialogTitle("Save Message Log As...");
                    fc.setApproveButtonText("Save");
                    fc.addChoosableFileFilter(new ConfigFileFilter("txt"));
                    fc.setAcceptAllFileFilterUsed(false);
                    fc.setFileSelectionMode(JFileChooser.FILES_ONLY);

                    // A null parent centres this dialog on the screen rather than on the frame.
                    int returnVal = fc.showSaveDialog(null);
                    if (returnVal == JFileChooser.APPROVE_OPTION)
                    {
                        String filename = fc.getSelectedFile().getPath();
                        // Example: "run1" becomes "run1.txt", while "run1.txt" is left as is.
                        if (!filename.endsWith(".txt"))
                				filename += ".txt";
                        Vars.cwd = filename;
                        // Tokenising on "\n\r" drops empty lines, so blank lines of the log are
                        // not written.
                        StringTokenizer st = new StringTokenizer(outputArea.getText(),"\n\r");
                        try
                        {
                        	BufferedWriter out;
                    			// The log is written as UTF-8, whatever the platform's default
                    			// encoding.
                    			out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename),"utf-8"));
	                            while (st.hasMoreTokens())
                			{
                    				out.write(st.nextToken());
                    				// A newline is written only between lines, so the saved log
                    				// has no trailing newline.
                    				if (st.hasMoreTokens())
                    					out.newLine();
                			}
                    			// Closing the writer flushes the buffer to disk before the success
                    			// lines are printed.
                    			out.close();
                			System.out.println("Message log successfully saved to file:");
                			System.out.println(filename);
                   		 }
                   		catch (IOException x)
                   		{
                       		// A failed write prints the stack trace, which lands in the message
                       		// window itself.
                       		x.printStackTrace();
                   		}
                    }
                 }
             });
         }
        
        // Convert a file to UTF-8
        {
            // Runs a separate java process that re-encodes a chosen CSV file, using the encoding
            // the user names.
            JMenuItem mi = new JMenuItem("Convert File to UTF-8", new ImageIcon(Vars.icons + "convertfile.png"));
            filemenu.add(mi);
            mi.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) 
                {
                	JFileChooser fc = new JFileChooser(Vars.cwd);
                    fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
                    fc.setMultiSelectionEnabled(false);
                    fc.setDialogTitle("Convert Delete List File to UTF-8 Encoding");
                    fc.setApproveButtonText("Select");
                    fc.addChoosableFileFilter(new ConfigFileFilter("csv"));
                    fc.setAcceptAllFileFilterUsed(false);
                    
                    /* Get the text. */
                    if (fc.showOpenDialog(me) != JFileChooser.APPROVE_OPTION)
                    {
                    	return;
                    }
                    // Display labels for the encodings; the chain below turns each label into the
                    // name passed on the command line.
                    Object[] stt = {"Let AutoMap Detect",
                                    "UTF-8",
                                    "UTF-16",
                                    "UTF-16LE (Little Endian)",
                                    "UTF-16BE (Big Endian)",
                                    "Windows-1252",
                                    "ISO-8859-1 (Western)",
                                    "MS949 (Windows Korean)"};
                    // Returns the chosen label, or null when the dialog is cancelled or closed.
                    Object skt = JOptionPane.showInputDialog(me,
                    		"Select Orignal Text Encoding",
                                "Input",
                                JOptionPane.QUESTION_MESSAGE,
                                null,
                                stt,
                                stt[0]);
                    /* Canceled. */
                    if (skt == null)
                            return;
                    
                    /* Transfer selection to setting. */
                    String fileType = skt.toString();
                    // If none of the choices below matches, the literal "Let AutoMap Detect" is
                    // passed on as the encoding argument.
                    String caList = "Let AutoMap Detect";
                    // Example: picking "UTF-16LE (Little Endian)" falls through to the second test
                    // and sets caList to "UTF-16LE".
                    if (fileType.equals("UTF-8"))
                    {
                    	caList = "UTF-8";
                    }
                    else if (fileType.equals("UTF-16LE (Little Endian)"))
                    {
                    	caList = "UTF-16LE";
                    }
                    else if (fileType.equals("UTF-16BE (Big Endian)"))
                    {
                    	caList = "UTF-16BE";
                    }
                    else if (fileType.equals("UTF-16"))
                    {
                    	caList = "UTF-16";
                    }
                    else if (fileType.equals("Windows-1252"))
                    {
                    	// The label is Windows-1252, but the name passed on is the lower-case
                    	// "windows-1252".
                    	caList = "windows-1252";
                    }
                    else if (fileType.equals("MS949 (Windows Korean)"))
                    {
                        caList = "MS949";
                    }
                    else if (fileType.equals("ISO-8859-1 (Western)"))
                    {
                        caList = "ISO-8859-1";
                    }
                    
                    /* Select the file. */
                    File txtF = fc.getSelectedFile();
                    // Vars.cwd remembers the chosen file so the next chooser starts there.
                    Vars.cwd = txtF.getPath();
                    // This class path is relative to the working directory of this process.
                    String classPath = "lib"+File.separator+"am3.jar";
                    // "java" is looked up on the system path. The selected path is given as both
                    // the first and second argument, followed by the encoding name.
                    String[] dt = {"java",
                                   "-cp",
                                   classPath,
                                   "edu.cmu.casos.automap.ConvertFileEncoding",
                                   txtF.getPath(),
                                   txtF.getPath(),
                                   caList};
                    // runProcess returns true only when the child exits with code 0; any other
                    // exit code or an exception shows the failure dialog.
                    if (!runProcess(dt))
                    {
                    	JOptionPane.showMessageDialog(me,"File Conversion Failed",
                                "ERROR",JOptionPane.ERROR_MESSAGE,new ImageIcon(badIcon));
                    }
                    else
                    {
                        JOptionPane.showMessageDialog(me,"File Conversion Complete",
                            "ALL DONE", JOptionPane.INFORMATION_MESSAGE, new ImageIcon(allDoneIcon));
                    }
                }
            });
        }
        
        // quit
        {
            // Ends the JVM at once, the same as closing the window under EXIT_ON_CLOSE.
            JMenuItem mi = new JMenuItem("Exit", new ImageIcon(Vars.icons + "exit.png"));
            filemenu.add(mi);
            mi.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) 
                {
                    System.exit(0);
                }
            });
        }

        // EDIT //
        editmenu = new JMenu("Edit");
        // Alt+E opens this menu, just as F opens File.
        editmenu.setMnemonic('E');
        menuBar.add(editmenu);
        

        // compare file
        {
            // Colours the current list against another delete list chosen by the user; the
            // colouring is done by the model in the background.
            JMenuItem mi = new JMenuItem("Compare File", new ImageIcon(Vars.icons + "compare.png"));
            editmenu.add(mi);
            mi.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent event) 
                {
                    // Comparing needs rows already in the table, so a list must be loaded first.
                    if (!initialized)
                    {
                        JOptionPane.showMessageDialog(me,"Please Load File First",
                                "ERROR",JOptionPane.ERROR_MESSAGE,new ImageIcon(badIcon));
                    }
                    else
                    {
                        JFileChooser fc = new JFileChooser(Vars.cwd);
                        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
                        fc.setMultiSelectionEnabled(false);
                        fc.setDialogTitle("Select Delete List File to compare with current Delete List");
                        fc.setApproveButtonText("Select");
                        fc.addChoosableFileFilter(new ConfigFileFilter("csv"));
                        fc.setAcceptAllFileFilterUsed(false);
                        int returnVal = fc.showOpenDialog(me);
                        // Cancelling the chooser returns before any colours are reset.
                        if (returnVal != JFileChooser.APPROVE_OPTION)
                        {
                            return;
                        }
	                	// The compare file is chosen before the old colours are cleared, so
	                	// cancelling keeps the old colouring.
	                	File cfile = fc.getSelectedFile();
	                	Vars.cwd = cfile.getPath();
                        /* If compare file is previously selected, clear out old colors */
                        for (int i = 0; i < tm.getRowCount(); i++)
                        {
                            // Each row is reset to white and redrawn by itself, so colours from a
                            // previous compare or search do not mix with the new result.
                            tm.getRow(i).setColor(Color.WHITE);
                            tm.fireTableRowsUpdated(i,i);
                        }
                        // Revalidates the shared renderer once all rows have been reset.
                        ccr.revalidate();
                        try
                        {
                        	// loadCompareFile runs before the menus are disabled. If it throws,
                        	// the catch below is reached with every menu still enabled and no job
                        	// started.
                        	tm.loadCompareFile(cfile);
                            /* Now disable everything. */
                            filemenu.setEnabled(false);
                            // From here on the menus stay disabled until propertyChange sees the
                            // job cancelled or done.
                            editmenu.setEnabled(false);
                            helpmenu.setEnabled(false);
                            proceduresmenu.setEnabled(false);
                            jButtonAddWord.setEnabled(false);
                            // The sorter is dropped while the model changes in the background and
                            // rebuilt in propertyChange.
                            jTable.setRowSorter(null);
                            // State 3 is shared with the spell check job.
                            TASK_STATE = 3;
                            
                            // The monitor's range is set to 0 through 100.
                            tmProgress = new ProgressMonitor(me,
                                "Comparing files.",
                                "Compare File",
                                0, 100);
                            // The monitor range 0..100 matches the percentage values that
                            // propertyChange passes to setProgress.
                            tm.setProgressMonitor(tmProgress);
                            // The frame is passed to the model as it starts the compare job.
                            tm.compare(me);
                        }
                        catch (Exception e)
                        { e.printStackTrace(); }
		    }
		}
            });
        }

        // Add terms from ConceptList file.
        {
	            // Appends the first field of each line of a concept list CSV to the table as a new
	            // term.
	            JMenuItem mi = new JMenuItem("Add Terms from Concept List", 
		            new ImageIcon(Vars.icons + "conceptlist.png"));
            editmenu.add(mi);
          		    
            mi.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent event) 
                {
                    JFileChooser fc = new JFileChooser(Vars.cwd);
                    fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
                    fc.setMultiSelectionEnabled(false);
                    fc.setDialogTitle("Select a Concept List File from which to Add Terms");
                    fc.setApproveButtonText("Select");
                    fc.addChoosableFileFilter(new ConfigFileFilter("csv"));
                    fc.setAcceptAllFileFilterUsed(false);
                        
                    // Blocks until the user approves or cancels; cancelling leads to the warning
                    // at the end.
                    int returnVal = fc.showOpenDialog(me);
                        
                    if (returnVal == JFileChooser.APPROVE_OPTION)
                    {
			// Adding terms with nothing loaded starts a new untitled list, set up the same way as
			// after opening a file.
			if (!initialized)
                    	{
                            // A term file loaded with nothing open starts an untitled list; the
                            // label then says so.
                            initialized = true;
                            jLabelFile.setText("New Untitled File");
                            ccr = new ColorColumnRenderer();
                            TableRowSorter sorter = new TableRowSorter(tm);
                            for (int i = 1; i < tm.getColumnCount();i++)
                            {
                                    TableColumn tc = jTable.getColumnModel().getColumn(i);
                                    sorter.setComparator(i, new EComparator());
                                    tc.setCellRenderer(ccr);
                            }
                            ccr.revalidate();
                            jTable.setRowSorter(sorter);
                        }
                        // Disable sorting while rows are added
                        jTable.setRowSorter(null);
                        // input is declared outside the try so it is in scope for the whole read.
                        BufferedReader input = null;
                        String cfile = fc.getSelectedFile().getPath();
                        // Vars.cwd takes the concept list path, so the next chooser opens there.
                        Vars.cwd = cfile;
                        String term;
                        String line;
                        int i = 0;
                        StringTokenizer st;
                        try
                        {
                                // The file is read as UTF-8.
                                input = new BufferedReader(new InputStreamReader(new FileInputStream(cfile), "utf-8"));
                                /* Skip first line as we are assuming a CSV header. */
                                input.readLine();
                                // readLine returns null at end of file, which ends the loop.
                                while ((line = input.readLine()) != null)
                                {
                                    // Quotes and commas are both delimiters, so the first field is
                                    // taken unquoted: the line "war",12 yields war.
                                    st = new StringTokenizer(line, ",\"");
                                    // Blank lines, and lines made only of commas and quotes, are
                                    // skipped and not counted.
                                    if (!st.hasMoreTokens())
                                        continue;
                                    term = st.nextToken();
                 	            // Surrounding blanks are trimmed before the term is added; each
                 	            // accepted line adds exactly one row.
                 	            tm.addRow(term.trim());
                                    i++;
                                }
                            // The count picks the message: 0 gives "No terms were added", 1 gives
                            // "One term was added", 5 gives "5 terms were added".
                            if (i > 0)
                            {
                                if (i > 1)
                                {
                                    System.out.println(i+" terms were added from the selected Concept List file:");
                                }
                                else
                                {
                                    System.out.println("One term was added from the selected Concept List file:");
                                }
                            }
                            else
                            {
                                System.out.println("No terms were added from the selected Concept List file:");
                            }
                            System.out.println(cfile);
                            // The rebuilt sorter covers every column including 0, and the cell
                            // renderers set earlier stay in place.
                            TableRowSorter sorter = new TableRowSorter(tm);
			    // The counter i is reused as the column index, after the message above has used
			    // the term count.
			    for (i = 0; i < tm.getColumnCount(); i++)
			    {
			    	sorter.setComparator(i,new EComparator());
			    }
			    jTable.setRowSorter(sorter);
                        }
                        catch (IOException e)
                        {
                            // The log line reuses the constructor's label, so it does not name
                            // this menu item.
                            System.out.println(Debug.exceptionMessage("DeleteTableGUI:<init>()"));
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        // The warning is shown only when the chooser was not approved.
                        JOptionPane.showMessageDialog(me,"Concept List file selection was aborted."
                                ,"Delete List Editor",JOptionPane.WARNING_MESSAGE);
		    }
                }
            });
        }
              
        // Add terms from NGram file.
        {
	    // Appends the first field of each line of an NGram CSV as new terms, set up the same way
	    // as the concept list item.
	    JMenuItem mi = new JMenuItem("Add Terms from NGram",
		new ImageIcon(Vars.icons + "bigrams.png"));
            editmenu.add(mi);
          		    
            mi.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent event) 
                {
                    JFileChooser fc = new JFileChooser(Vars.cwd);
                    fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
                    fc.setMultiSelectionEnabled(false);
                    fc.setDialogTitle("Select an NGram File from which to Add Terms");
                    fc.setApproveButtonText("Select");
                    fc.addChoosableFileFilter(new ConfigFileFilter("csv"));
                    fc.setAcceptAllFileFilterUsed(false);
                        
                    int returnVal = fc.showOpenDialog(me);
                        
                    if (returnVal == JFileChooser.APPROVE_OPTION)
                    {
                        // An untitled list is started here exactly as in the concept list item, so
                        // the renderer and sorter exist before rows arrive.
                        if (!initialized)
                        {
                            initialized = true;
                            jLabelFile.setText("New Untitled File");
                            ccr = new ColorColumnRenderer();
                            TableRowSorter sorter = new TableRowSorter(tm);
                            for (int i = 1; i < tm.getColumnCount();i++)
                            {
                                    TableColumn tc = jTable.getColumnModel().getColumn(i);
                                    sorter.setComparator(i, new EComparator());
                                    tc.setCellRenderer(ccr);
                            }
                            ccr.revalidate();
                            jTable.setRowSorter(sorter);
                        }
                        // Disable sorting while rows are added
                        jTable.setRowSorter(null);
                        // As in the concept list item, the path is kept as a String and also
                        // stored in Vars.cwd.
                        BufferedReader input = null;
                        String cfile = fc.getSelectedFile().getPath();
                        Vars.cwd = cfile;
                        String term;
                        String line;
                        int i = 0;
                        StringTokenizer st;
                        try
                        {
                                // The NGram file is also read as UTF-8.
                                input = new BufferedReader(new InputStreamReader(new FileInputStream(cfile), "utf-8"));
                                /* Skip first line as we are assuming a CSV header. */
                                input.readLine();
                                while ((line = input.readLine()) != null)
                                {
                                    // Same parsing as the concept list: the first comma- or
                                    // quote-delimited field of each line after the header becomes
                                    // a term.
                                    st = new StringTokenizer(line, ",\"");
                                    if (!st.hasMoreTokens())
                                        continue;
                                    term = st.nextToken();
                 	            // Each first field is trimmed before it becomes a row, as with
                 	            // concept lists.
                 	            tm.addRow(term.trim());
                                    i++;
                                }
                            // Same count messages as the concept list item, worded for NGram
                            // files.
                            if (i > 0)
                            {
                                if (i > 1)
                                {
                                    System.out.println(i+" terms were added from the selected NGram file:");
                                }
                                else
                                {
                                    System.out.println("One term was added from the selected NGram file:");
                                }
                            }
                            else
                            {
                                System.out.println("No terms were added from the selected NGram file:");
                            }
                            System.out.println(cfile);
                            // The sorter is rebuilt with EComparator on every column, column 0
                            // included.
                            TableRowSorter sorter = new TableRowSorter(tm);
			    for (i = 0; i < tm.getColumnCount(); i++)
			    {
			    	sorter.setComparator(i,new EComparator());
			    }
			    jTable.setRowSorter(sorter);
                        }
                        catch (IOException e)
                        {
                            // The log line again carries the constructor's label.
                            System.out.println(Debug.exceptionMessage("DeleteTableGUI:<init>()"));
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        // A cancelled chooser only shows a warning; no state changes.
                        JOptionPane.showMessageDialog(me,"NGram file selection was aborted."
                                ,"Delete List Editor",JOptionPane.WARNING_MESSAGE);
		    }
                }
            });
        }
        
        // stemming
        {
            // Runs K or Porter stemming on the words in the table as a background job in the
            // model, after a series of dialogs.
            JMenuItem mi = new JMenuItem("Add Stemmed Terms", new ImageIcon(Vars.icons + "stemming.png"));
            editmenu.add(mi);
          		    
            mi.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent event) 
                {
                    // Stemming works on the table rows, so a list must be loaded or started first.
                    if (!initialized)
                    {
                        JOptionPane.showMessageDialog(me,"No Delete List File Loaded",
                                "ERROR",JOptionPane.ERROR_MESSAGE,new ImageIcon(badIcon));	
                    }
                    else
                    {
                        // The two choices; any answer other than "K-Stemming" takes the Porter
                        // path below.
                        Object[] svt = {"K-Stemming","Porter Stemming"};
                        // A null result means the dialog was cancelled, which leads to the final
                        // "Stemming was cancelled." notice.
                        Object tvt = JOptionPane.showInputDialog(me,"Select Type of Stemming",
                            "Stem Selection",
                                            JOptionPane.QUESTION_MESSAGE,
                                            null,
                                            svt,
                                            svt[0]);
                        if (tvt != null)
                        {
                            String type = (String)tvt;
                            // Compared with equals on the returned label, so the label here must
                            // match the one in svt exactly.
                            if (type.equals("K-Stemming"))
                            {
                                // Yes, No and Cancel map to the stemCaps argument of kStem: Yes
                                // gives true, No gives false, Cancel or close stops.
                                int result = JOptionPane.showConfirmDialog(me,"Stem capitalization?",
                                    "K-Stemmer",
                                    JOptionPane.YES_NO_CANCEL_OPTION,
                                    JOptionPane.QUESTION_MESSAGE);
                                // Closing the dialog with the window button counts as cancel.
                                if ((result == JOptionPane.CANCEL_OPTION) ||
                                        (result == JOptionPane.CLOSED_OPTION))
                                {
                                    JOptionPane.showMessageDialog(me,
                                        "Stemming was cancelled.",
                                        "Notice",JOptionPane.INFORMATION_MESSAGE);	
                                }
                                else
                                {
                                    // Yes stems capitalised words too (true); No passes false.
                                    if (result == JOptionPane.YES_OPTION)
                                    {
                                        // The K-stem job sets TASK_STATE to 1; the two branches
                                        // below differ only in the boolean passed to kStem.
                                        TASK_STATE = 1;
                                        filemenu.setEnabled(false);
                                        editmenu.setEnabled(false);
                                        helpmenu.setEnabled(false);
                                        proceduresmenu.setEnabled(false);
                                        jButtonAddWord.setEnabled(false);
                                        // The sorter is removed before the model changes and is
                                        // put back in propertyChange.
                                        jTable.setRowSorter(null);
                                        tmProgress = new ProgressMonitor(me,
                                        "Adding stemmed terms.",
                                        "Stemming in Progress",
                                        0, 100);
                                        tm.setProgressMonitor(tmProgress);
                                        // The job starts with the frame and stemCaps set to true.
                                        tm.kStem(me,true);
                                    }
                                    else
                                    {
                                        TASK_STATE = 1;
                                        filemenu.setEnabled(false);
                                        editmenu.setEnabled(false);
                                        helpmenu.setEnabled(false);
                                        proceduresmenu.setEnabled(false);
                                        jButtonAddWord.setEnabled(false);
                                        jTable.setRowSorter(null);
                                        tmProgress = new ProgressMonitor(me,
                                            "Adding stemmed terms.",
                                            "Stemming in Progress",
                                            0, 100);
                                        tm.setProgressMonitor(tmProgress);
                                        // Same job with stemCaps set to false.
                                        tm.kStem(me,false);
                                    }
                                }                                    
			    }
			    else
                            {
                                /* Select language first and proceed! */
                                Object[] stt = {"Danish",
                                "Dutch", 
                                "English",
                                "Finnish",
                                "French",
                                "German",
                                "Italian",
                                "Norwegian",
                                "Portuguese",
                                "Russian",
                                "Spanish",
                                "Swedish"};
                                // The chosen language name is passed as it stands to pStem.
                                Object skt = JOptionPane.showInputDialog(me,
                                        "Select Porter Language",
                                        "Porter Stemmer",
                                        JOptionPane.QUESTION_MESSAGE,
                                        null,
                                        stt,
                                        stt[0]);
                                // A null language means the dialog was cancelled, so no job
                                // starts.
                                if (skt == null)
                                {
                                    JOptionPane.showMessageDialog(me,
                                        "Stemming was cancelled.",
                                        "Notice",JOptionPane.INFORMATION_MESSAGE);	
                                }
                                else
                                {
                                    String lang = (String)skt;
                                
                                    // Cancel or close here ends at the notice in the else branch
                                    // further down.
                                    int result = JOptionPane.showConfirmDialog(me,"Stem capitalization?",
                                        "Porter Stemming",
                                        JOptionPane.YES_NO_CANCEL_OPTION,
                                        JOptionPane.QUESTION_MESSAGE);
                                    // Both Yes and No go on to the word-selection question; only
                                    // cancel or close stop.
                                    if ((result != JOptionPane.CANCEL_OPTION) &&
                                        (result != JOptionPane.CLOSED_OPTION))
                                    {
                                        /* Check wether to do all words, only -ed -ing -er or everything but -ed -ing -er. */
                                        Object[] opk = {"Stem all words",
                                            "Stem only words ending in ed, ing or er.",
                                            "Stem all words except those ending in ed, ing, or er.",
                                            "Stem only words ending in 's, s or ies.",
                                            "Stem all words except those ending in 's, s or ies."};
                                        // Returns one of the opk labels, or null when cancelled.
                                        Object op = JOptionPane.showInputDialog(me,
                                                    "Which words would you like to stem?",
                                                    "Input",
                                                    JOptionPane.QUESTION_MESSAGE,
                                                    null,
                                                    opk,
                                                    opk[0]);
                                        if (op == null)
                                        {
                                            JOptionPane.showMessageDialog(me,
                                                "Stemming was cancelled.",
                                                "Notice",JOptionPane.INFORMATION_MESSAGE);	
                                        }
                                        else
                                        {
                                            // "Stem all words" has no branch below, so it leaves
                                            // stemType null.
                                            String stemType = null;
                                            String selec = op.toString();
                                            // Example: the second label sets stemType to
                                            // "only_ing". Matching ignores case but needs the full
                                            // text.
                                            if (selec.equalsIgnoreCase("Stem only words ending in ed, ing or er."))
                                            {
                                                stemType = "only_ing";
                                            }
                                            else if (selec.equalsIgnoreCase("Stem all words except those ending in ed, ing, or er."))
                                            {
                                                stemType = "no_ing";
                                            }
                                            else if (selec.equalsIgnoreCase("Stem only words ending in 's, s or ies."))
                                            {
                                                    stemType = "only_ies";
                                            }
                                            else if (selec.equalsIgnoreCase("Stem all words except those ending in 's, s or ies."))
                                            {
                                                    stemType = "no_ies";
                                            }
                                            // noCaps is the reverse of the answer: Yes leaves it
                                            // false, No makes it true.
                                            boolean noCaps = false;
                                            // Answering No to "Stem capitalization?" sets noCaps.
                                            if (result == JOptionPane.NO_OPTION)
                                                noCaps = true;
                                    
                                            // lang comes from a non-null dialog result, so this
                                            // branch is taken whenever the code gets here.
                                            if (lang != null)
                                            {
                                                // Porter jobs set TASK_STATE to 2 and disable the UI
                                                // the same way as the K-stem job.
                                                TASK_STATE = 2;
                                                filemenu.setEnabled(false);
                                                editmenu.setEnabled(false);
                                                helpmenu.setEnabled(false);
                                                proceduresmenu.setEnabled(false);
                                                jButtonAddWord.setEnabled(false);
                                                jTable.setRowSorter(null);
                                                // A new monitor is made for this job, so one left
                                                // over from an earlier job is not reused.
                                                tmProgress = new ProgressMonitor(me,
                                                    "Adding stemmed terms.",
                                                    "Stemming in Progress",
                                                    0, 100);
                                                tm.setProgressMonitor(tmProgress);
                                                // The frame, language, noCaps flag and stemType
                                                // (possibly null) are handed to the model's Porter
                                                // job.
                                                tm.pStem(me,lang,noCaps,stemType);
                                            }
                                        }
				    }
				    else
				    {
				    // Shown when the capitalization question is cancelled or closed.
				    JOptionPane.showMessageDialog(me,
                                        "Stemming was cancelled.",
                                        "Notice",JOptionPane.INFORMATION_MESSAGE);	
                                    }
				}
		            }
			}
			else
                        {
                            // Shown when the stemmer type dialog is cancelled.
                            JOptionPane.showMessageDialog(me,
                	        "Stemming was cancelled.",
        	                "Notice",JOptionPane.INFORMATION_MESSAGE);
                        }
                    }
                }
            });
        }
        
        // select all
        {
            // Sets the delete flag of every row to true through the model, so the checkbox column
            // redraws.
            JMenuItem mi = new JMenuItem("Select All", new ImageIcon(Vars.icons + "all.png"));
            editmenu.add(mi);

            mi.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent event) 
                {
                    // With no list loaded there are no rows to flag, so an error is shown instead.
                    if (!initialized)
                    {
                        JOptionPane.showMessageDialog(me,"No Delete List File Loaded",
                            "ERROR",JOptionPane.ERROR_MESSAGE,new ImageIcon(badIcon));
                    }
                    else
                    {
                        // Column 0 is the delete flag; setting it true marks every row for
                        // removal.
                        for (int i = 0; i < tm.getRowCount(); i++)
                            tm.setValueAt(new Boolean(true), i, 0);
                    }
                }
            });
        }

        // select none
        {
            // Clears the delete flag of every row, the opposite of Select All.
            JMenuItem mi = new JMenuItem("Select None", new ImageIcon(Vars.icons + "none.png"));
            editmenu.add(mi);

            mi.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent event) 
                {
                    if (!initialized)
                    {
                        JOptionPane.showMessageDialog(me,"No Delete List File Loaded",
                                "ERROR",JOptionPane.ERROR_MESSAGE,new ImageIcon(badIcon));
                    }
                    else
                    {
                        // Every row, including any added in the background, has its flag set to
                        // false through setValueAt.
                        for (int i = 0; i < tm.getRowCount(); i++)
                            tm.setValueAt(new Boolean(false), i, 0);								
                    }
                }
            });
        }

        // Remove selected
        {
            // Deletes from the model every row whose delete flag is true.
            JMenuItem mi = new JMenuItem("Remove Selected", new ImageIcon(Vars.icons + "delete.png"));
            editmenu.add(mi);

            mi.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent event) 
                {
                    if (!initialized)
                    {
                        JOptionPane.showMessageDialog(me,"No Delete List File Loaded" ,
                                "ERROR",JOptionPane.ERROR_MESSAGE,new ImageIcon(badIcon));
                    }
                    else
                    {
                        // Indices are collected first and deleted in one call, so removing rows
                        // does not shift the indices still being scanned.
                        ArrayList selectedRows = new ArrayList();
                        // TRUE is the value each row's flag is compared against.
                        Boolean set = new Boolean(true);
                        // The indices collected here are model indices in ascending order, because
                        // the loop walks the model, not the sorted view.
                        for (int i = 0; i < tm.getRowCount(); i++)
                        {
                            // Only rows whose delete flag equals TRUE are collected; a null or
                            // FALSE flag keeps the row.
                            if (tm.getRow(i).getDeleteStatus().equals(set))
                                selectedRows.add(new Integer(i));
                        }
                        // All the collected indices are passed to the model in one call.
                        tm.deleteRows(selectedRows);
		        /* Drop the sorter once the list is empty */
		        if (tm.getRowCount() == 0)
		        {
			    // With no rows left, the sorter is removed; it comes back when a file is loaded or
			    // a job finishes.
			    jTable.setRowSorter(null);
                        }
                    }								
                }
            });
        }

        // Check for misspellings
        {
            // Runs the model's spell check as a background job, disabling the UI like the other
            // jobs.
            JMenuItem mi = new JMenuItem("Identify Possible Misspellings", new ImageIcon(Vars.icons + "spellcheck.png"));
            editmenu.add(mi);

            mi.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent event)
                {
                	// Unlike most items, the loaded case comes first here and the error dialog is
                	// in the else branch.
                	if (initialized)
                	{
                		filemenu.setEnabled(false);
                	    editmenu.setEnabled(false);
                	    helpmenu.setEnabled(false);
                	    proceduresmenu.setEnabled(false);
                	    jButtonAddWord.setEnabled(false);
                	    jTable.setRowSorter(null);
                	    // Spell checking uses the same TASK_STATE value, 3, as Compare File.
                	    TASK_STATE = 3;
                	    tmProgress = new ProgressMonitor(me,
                    	        "Checking for misspellings.",
                        	    "Spell Check",
                            	0, 100);
                        // The monitor is handed to the model before the popup delays are changed.
                        tm.setProgressMonitor(tmProgress);
                        // Both delays are zero so the monitor appears at once, instead of after
                        // the default wait.
                        tmProgress.setMillisToDecideToPopup(0);
                        tmProgress.setMillisToPopup(0);
                        // spellChecker is the one built in the constructor.
                        tm.checkForMisspellings(me,spellChecker);
                	}
                	else
                	{
                		JOptionPane.showMessageDialog(me,
                		"No Delete List File Loaded"
                        	    ,"ERROR",JOptionPane.ERROR_MESSAGE,new ImageIcon(badIcon));
                	}
                }
            });
        }

        // Find (highlights the rows matching the searched word; '*' is a wildcard)
        {
            // Colours cyan each row whose word matches the typed term, then prints how many rows
            // matched.
            JMenuItem mi = new JMenuItem("Find", new ImageIcon(Vars.icons + "find.png"));
            editmenu.add(mi);

            mi.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent event) 
                {
                    // Searching needs rows, so it is refused when nothing is loaded.
                    if (!initialized)
                    {
                        JOptionPane.showMessageDialog(me,"No Delete List File Loaded",
                                "ERROR",JOptionPane.ERROR_MESSAGE,new ImageIcon(badIcon));
                    }
                    else
                    {
		    	// Returns null when the dialog is cancelled; this listener then does nothing.
		    	String result = JOptionPane.showInputDialog(me,
				"Please enter a search term.","Search",JOptionPane.QUESTION_MESSAGE);
			// regexch switches between wildcard matching through p and exact string comparison.
			boolean regexch = false;
			Pattern p = null;
			char ch;
			String search;
			int i, j, matchCount = 0;
			DLRow row;
			if (result != null)
			{
				// The term and every word are upper-cased, so the search ignores case.
				search = result.trim().toUpperCase();
                                // A term that is empty after trimming, such as only blanks, gets
                                // the warning below instead of a search.
                                if (search.length() > 0)
                                {
				    // Only terms containing '*' are compiled into a regex; all others use plain
				    // equals.
				    if (search.contains("*"))
				    {
					regexch = true;
					// The pattern is built character by character from the upper-cased term.
					StringBuilder sb = new StringBuilder();
					for (j = 0; j < search.length();j++)
					{
                				ch = search.charAt(j);
						// Each '*' becomes "\S*", i.e. any run of non-blank characters: "RUN*"
						// matches RUNNING but not "RUN ON".
						if (ch == '*')
						{
							// A backslash-S is put in front of each '*', which turns the star into
							// a quantifier on non-blank characters.
							sb.append("\\S");
							sb.append(ch);
						}
						else
						{
							sb.append(ch);
						}
					}
                    // Characters other than '*' are put into the pattern as typed, so they keep
                    // their regex meaning.
                    p = Pattern.compile(sb.toString());
				    }
				    // The loop runs over model rows, so colours follow the rows whatever the sort
				    // order.
				    for (i = 0; i < tm.getRowCount(); i++)
				    {
					row = tm.getRow(i);
					// Upper-casing the word matches the upper-cased term, for example "War" and
					// "war" both give WAR.
					String word = (row.getWord()).toUpperCase();
					boolean match = false;
					if (regexch)
					{
					// matches() needs the whole word to fit, not just a part of it.
					Matcher m = p.matcher(word);
					if (m.matches())
					match = true;
					}
					else
					{
						// Without a wildcard, the whole word must equal the term: "RUN" does not
						// match "RUNNING".
						if (word.equals(search))
							match = true;
					}
					if (match)
					{
						// Matching rows are coloured cyan; earlier colours on other rows are left
						// until Reset Colors.
						row.setColor(Color.CYAN);
						// Only the matching row is redrawn; rows that do not match keep the colour
						// they had.
						tm.fireTableRowsUpdated(i,i);
						matchCount++;
					}
				
				    }
				    // The message quotes the term as typed, before trimming and upper-casing, with
				    // counts 0, 1 and more worded differently.
				    if (matchCount > 1)
				    {
					System.out.println("The term \""+result+"\" was found "+matchCount+" times.");
				    }
				    else if (matchCount == 1)
				    {
					System.out.println("The term \""+result+"\" was found one time.");
				    }
				    else
				    {
					System.out.println("The term \""+result+"\" was not found.");
				    }
				}
				else
				{
					// Reached when the term is empty after trimming.
					JOptionPane.showMessageDialog(me,
                                "Error: invalid search term entered."
                                	    ,"ERROR",JOptionPane.WARNING_MESSAGE);
				}
				
			}
                    }
                }
            });
        }

        // Reset colors
        {
            // Sets every row back to white, clearing compare and search colours.
            JMenuItem mi = new JMenuItem("Reset Colors", new ImageIcon(Vars.icons + "resetcolors.png"));
            editmenu.add(mi);

            mi.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent event) 
                {
                    if (!initialized)
                    {
                        JOptionPane.showMessageDialog(me,"No Delete List File Loaded",
                            "ERROR",JOptionPane.ERROR_MESSAGE,new ImageIcon(badIcon));
                    }
                    else
                    {
                         // Each row is reset and redrawn by itself, the same way Compare File does
                         // before it starts.
                         for (int i = 0; i < tm.getRowCount(); i++)
			{
				tm.getRow(i).setColor(Color.WHITE);
				tm.fireTableRowsUpdated(i,i);
			}
			// The shared renderer is revalidated after all rows are white again.
			ccr.revalidate();
                    }
                }
            });
        }
        
        
       // PROCEDURES
       proceduresmenu = new JMenu("Procedures");
       // The Procedures menu holds jobs that work on files, not on the table; Alt+P opens it.
       proceduresmenu.setMnemonic('P');
       menuBar.add(proceduresmenu);  
       
        // Perform stemming on Delete List File.
        {
            // Stems a whole delete list file in a separate java process, after asking for stemmer,
            // options, source file and output path.
            JMenuItem mi = new JMenuItem("Apply Stemming to Delete List File", 
			    new ImageIcon(Vars.icons + "stemdelete.png"));
            proceduresmenu.add(mi);
            mi.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent event) 
                {
                    // One chooser serves as both the open and the save dialog; only its title and
                    // button text change between the two uses.
                    JFileChooser fc = new JFileChooser(Vars.cwd);
                    fc.setDialogTitle("Select Delete List File to Stem");
                    fc.setApproveButtonText("Select");
                    fc.setMultiSelectionEnabled(false);
        	        fc.addChoosableFileFilter(new ConfigFileFilter("txt"));
                    fc.setAcceptAllFileFilterUsed(false);
                    fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
                    /* Which stemmer? */
                    Object[] stv = {"K-Stemming",
                                    "Porter Stemming"};
                    // The stemmer is chosen before any file, so cancelling here touches nothing.
                    Object sv = JOptionPane.showInputDialog(me,
                            "Select Type of Stemming",
                            "Input",
                            JOptionPane.QUESTION_MESSAGE,
                            null,
                            stv,
                            stv[0]);
                    // A null choice ends at the final "Stemming was cancelled." notice.
                    if (sv != null)
                    {
                        String kP = sv.toString();
                        /* Capitalization? */
                        if (kP.equals("K-Stemming"))
                        {
                            // Yes or No go on to the file choices; Yes later becomes "y" and No
                            // becomes "n" as the last argument.
                            int result = JOptionPane.showConfirmDialog(me,"Stem Capitalization?",
                                                "Input",
                                                JOptionPane.YES_NO_CANCEL_OPTION,
                                                JOptionPane.QUESTION_MESSAGE);
                            if (result == JOptionPane.CANCEL_OPTION ||
                                result == JOptionPane.CLOSED_OPTION)
                            {
                                JOptionPane.showMessageDialog(me,
    				
        	                    "Stemming was cancelled.",
                                        "Notice",JOptionPane.INFORMATION_MESSAGE);	
                            }
                            else
                            {
                                // The source file is chosen only after the capitalization
                                // question.
                                int returnVal = fc.showOpenDialog(me);
    
                                if (returnVal != JFileChooser.APPROVE_OPTION)
                                {
                                    JOptionPane.showMessageDialog(me,
    				            "Stemming was cancelled.","Notice", 
                                            JOptionPane.INFORMATION_MESSAGE);
                                }
                                else
                                {
                                    // Vars.cwd follows the source file, then the output file
                                    // below.
                                    Vars.cwd = fc.getSelectedFile().getPath();
	                            String sourceFilename = fc.getSelectedFile().getPath();
	                            // The same chooser is reused for saving, so it keeps the txt
	                            // filter and opens where the source was chosen.
	                            fc.setDialogTitle("Select where to Save the Stemmed Delete List File");
	                            fc.setApproveButtonText("Save");
	                            if (fc.showSaveDialog(me) != JFileChooser.APPROVE_OPTION)
	                            {
		                        JOptionPane.showMessageDialog(me,
		                            "Stemming was cancelled.","Notice",
		                            JOptionPane.INFORMATION_MESSAGE);
	                            }
	                            else
	                            {
		                        // Vars.cwd now follows the chosen output path.
		                        Vars.cwd = fc.getSelectedFile().getPath();
		                        String saveFilename = fc.getSelectedFile().getPath();
		    
		                        // Example: "stemmed" becomes "stemmed.txt".
		                        if (!saveFilename.endsWith(".txt"))
		                            saveFilename += ".txt";
        	    
                                        // The output directory is the part of the path before the
                                        // last separator, created if it does not exist yet.
                                        File sdirectory = new File(saveFilename.substring(0,
                                                                   saveFilename.lastIndexOf(File.separator)));
                                        // Example: for /data/out/list.txt the directory is
                                        // /data/out, which mkdirs creates with any missing
                                        // parents.
                                        if (!sdirectory.exists())
                                    	{
                                            // If the directory cannot be created, the job stops
                                            // with an error dialog and no process is started.
                                            if (!sdirectory.mkdirs())
                                            {
                                                JOptionPane.showMessageDialog(me,
                                                     "Unable to create the output directory.",
                                                     "NOT DONE", 
                                                     JOptionPane.ERROR_MESSAGE);
                                                return;
                                            }
                                    	}
                                    	else if (!sdirectory.isDirectory())
                                    	{
                                            // A plain file sitting at the directory path also
                                            // stops the job.
                                            JOptionPane.showMessageDialog(me,
                                                "Cannot create output directory.\nFile with same name exists.",
                                                "NOT DONE", 
                                                JOptionPane.ERROR_MESSAGE);
                                            return;
                                        }
                                        // The last slot holds a blank placeholder; it is replaced
                                        // below by "y" or "n" before the process runs.
                                        String[] commandList = {  "java",
                                            "-Xmx1024m",
                                            "-cp",
                                            Vars.lib+"am3.jar",
                                            "edu.cmu.casos.automap.EditorKStem",
                                            sourceFilename,
                                            saveFilename,
                                            " "
                                        };
                                        /* Now finish the last parameter as y or n. */
                                        if (result == JOptionPane.YES_OPTION)
                                        {
                                            // Yes to capitalization sends "y".
                                            commandList[commandList.length-1] = "y";
                                            // Success means the child process exited with code 0.
                                            if (runProcess(commandList))
                                            {
                                                JOptionPane.showMessageDialog(me,
                                                    "Delete List Stemming Completed.",
                                                    "ALL DONE",
                                                    JOptionPane.INFORMATION_MESSAGE,new ImageIcon(allDoneIcon));
                                                System.out.println("Stemmed Delete List File was saved in "+saveFilename);
                                            }
                                            else
                                            {
                                                JOptionPane.showMessageDialog(me,
                                                    "Delete List Stemming Failed",
                                                    "ERROR",JOptionPane.INFORMATION_MESSAGE);
                                            }
                                        }
                                        else
                                        {
                                            // No sends "n"; cancel was already handled above.
                                            commandList[commandList.length-1] = "n";
                                            if (runProcess(commandList))
                                            {
                                                JOptionPane.showMessageDialog(me,
                                                    "Delete List Stemming Completed.",
                                                    "ALL DONE",
                                                    JOptionPane.INFORMATION_MESSAGE,new ImageIcon(allDoneIcon));
                                                System.out.println("Stemmed Delete List File was saved in "+saveFilename);
                                            }
                                            else
                                            {
                                                JOptionPane.showMessageDialog(me,
                                                    "Delete List Stemming Failed",
                                                    "ERROR",JOptionPane.INFORMATION_MESSAGE);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        /* Porter stemming */
                        else
                        {
                            /* Select language first and proceed! */
                            Object[] stt = {"Danish",
                                            "Dutch", 
                                            "English",
                                            "Finnish",
                                            "French",
                                            "German",
                                            "Italian",
                                            "Norwegian",
                                            "Portuguese",
                                            "Russian",
                                            "Spanish",
                                            "Swedish"};
                            // Porter stemming asks for a language first, then capitalization, then
                            // which words to stem, then the files.
                            Object skt = JOptionPane.showInputDialog(me,
                                    "Select Porter Language",
                                    "Input",
                                    JOptionPane.QUESTION_MESSAGE,
                                    null,
                                    stt,
                                    stt[0]);
                            if (skt == null)
                            {
                                JOptionPane.showMessageDialog(me,
                                    "Stemming was cancelled.",
                                         "Notice",JOptionPane.INFORMATION_MESSAGE);	
                            }
                            else
                            {
                                // The language label goes to the process as given, for example
                                // "English".
                                String lang = (String)skt;
                                /* Capitalization? */
                                int result = JOptionPane.showConfirmDialog(me,"Stem capitalization?",
                                                                            "Porter Stemming",
                                                                            JOptionPane.YES_NO_CANCEL_OPTION,
                                                                            JOptionPane.QUESTION_MESSAGE);
                                // Only cancel or close here skip to the notice at the end.
                                if ((result != JOptionPane.CANCEL_OPTION) &&
                                    (result != JOptionPane.CLOSED_OPTION))
                                {
                                    /* Check wether to do all words, only -ed -ing -er or everything but -ed -ing -er. */
                                    Object[] opk = {"Stem all words",
                                                    "Stem only words ending in ed, ing or er.",
                                                    "Stem all words except those ending in ed, ing, or er.",
                                                    "Stem only words ending in 's, s or ies.",
                                                    "Stem all words except those ending in 's, s or ies."};
                                    Object op = JOptionPane.showInputDialog(me,
                                        "Which words would you like to stem?",
                                        "Input",
                                        JOptionPane.QUESTION_MESSAGE,
                                        null,
                                        opk,
                                        opk[0]);
                                    if (op == null)
                                    {
                                        JOptionPane.showMessageDialog(me,
                                             "Stemming was cancelled.",
                                             "Notice",JOptionPane.INFORMATION_MESSAGE);	
                                    }
                                    else
                                    {
                                        // As in the table job, "Stem all words" leaves stemType
                                        // null.
                                        String stemType = null;
                                        String selec = op.toString();
                                        if (selec.equalsIgnoreCase("Stem only words ending in ed, ing or er."))
                                        {
                                            stemType = "only_ing";
                                        }
                                        else if (selec.equalsIgnoreCase("Stem all words except those ending in ed, ing, or er."))
                                        {
                                            stemType = "no_ing";
                                        }
                                        else if (selec.equalsIgnoreCase("Stem only words ending in 's, s or ies."))
                                        {
                                            stemType = "only_ies";
                                        }
                                        else if (selec.equalsIgnoreCase("Stem all words except those ending in 's, s or ies."))
                                        {
                                            stemType= "no_ies";
                                        }
                                        /* read or create filenames. */
                                    int capflag = 0;
                                    // capflag becomes 1 only on No, which adds "no_caps" to the
                                    // command.
                                    if (result == JOptionPane.NO_OPTION)
                                    {
                                        capflag = 1;
                                    }
                                    String[] strArray;
                                    // lang is always set at this point, because a null language
                                    // returned earlier.
                                    if (lang != null)
                                    {
                                        /* Read file. */
                                        int returnVal = fc.showOpenDialog(me);
                                        if (returnVal != JFileChooser.APPROVE_OPTION)
                                        {
                                            JOptionPane.showMessageDialog(me,
                                        		"Stemming was cancelled.","Notice",JOptionPane.INFORMATION_MESSAGE);
                                        }
                                        else
                                        {
                                            // Source and output paths are picked with the same
                                            // chooser, as in the K-stemming branch.
                                            Vars.cwd = fc.getSelectedFile().getPath();
        	                            String sourceFilename = fc.getSelectedFile().getPath();			          
	                                    fc.setDialogTitle("Select where to Save the Stemmed Delete List File");
	                                    fc.setApproveButtonText("Save");
	                                    if (fc.showSaveDialog(me) != JFileChooser.APPROVE_OPTION)
	                                    {
		                                JOptionPane.showMessageDialog(me, "Stemming was cancelled.","Notice",
		                                    JOptionPane.INFORMATION_MESSAGE);
	                                    }
	                                    else
	                                    {
		                                Vars.cwd = fc.getSelectedFile().getPath();
		                                String saveFilename = fc.getSelectedFile().getPath();
		    
		                                // The output always ends in .txt.
		                                if (!saveFilename.endsWith(".txt"))
		                                    saveFilename += ".txt";
        	    
                                            // The directory part is checked and created exactly as
                                            // in the K-stemming branch.
                                            File sdirectory = new File(saveFilename.substring(0,
                                                                           saveFilename.lastIndexOf(File.separator)));
                                            if (!sdirectory.exists())
                                    	    {
                                                if (!sdirectory.mkdirs())
                                                {
                                                    JOptionPane.showMessageDialog(me,
                                                         "Unable to create the output directory.",
                                                         "NOT DONE", 
                                                         JOptionPane.ERROR_MESSAGE);
                                                    return;
                                                }
                                    	    }
                                    	    else if (!sdirectory.isDirectory())
                                    	    {
                                                JOptionPane.showMessageDialog(me,
                                                    "Cannot create output directory.\nFile with same name exists.",
                                                    "NOT DONE", 
                                                    JOptionPane.ERROR_MESSAGE);
                                                return;
                                            }
                                        
                                        /* Build command/ commandlist */
                                        if (capflag != 0)
                                        {
                                            // The class path joins two jars with the platform path
                                            // separator, for example lib/am3.jar:lib/crf.jar on
                                            // Unix.
                                            strArray = new String[] {         	 	  "java",
                                                                   "-Xmx1024m",
                                                                   "-cp",
                                                                   Vars.lib+"am3.jar"+File.pathSeparator+Vars.lib+"crf.jar",
                                                                   "edu.cmu.casos.automap.EditorPStem",
                                                                   sourceFilename,
                                                                   saveFilename,
                                                                   lang,
                                                                   "no_caps",
                                                                   stemType
                                            };
                                        }
				        else
                                        {
                                            // Without "no_caps" the arguments after the class are
                                            // source, output, language and stemType.
                                            strArray = new String[] {         	 	  "java",
                                                                   "-Xmx1024m",
                                                                   "-cp",
                                                                   Vars.lib+"am3.jar"+File.pathSeparator+Vars.lib+"crf.jar",
                                                                   "edu.cmu.casos.automap.EditorPStem",
                                                                   sourceFilename,
                                                                   saveFilename,
                                                                   lang,
                                                                   stemType
                                            };
                                        }
                                        // stemType is always last, so a null value is dropped by
                                        // cutting one slot: "Stem all words" with Yes gives 9
                                        // entries, which become 8 ending with the language.
                                        if (stemType == null)
                                            strArray = Arrays.copyOf(strArray, strArray.length - 1);
                                        // The same dialogs follow the process result as in the
                                        // K-stemming branch.
                                        if (runProcess(strArray))
                                            {
                                                JOptionPane.showMessageDialog(me,
                                                    "Delete List Stemming Completed.",
                                                    "ALL DONE",
                                                    JOptionPane.INFORMATION_MESSAGE,new ImageIcon(allDoneIcon));
                                                System.out.println("Stemmed Delete List File was saved in "+saveFilename);
                                            }
                                            else
                                            {
                                                JOptionPane.showMessageDialog(me,
                                                    "Delete List Stemming Failed",
                                                    "ERROR",JOptionPane.INFORMATION_MESSAGE);
                                            }
		                    }
                                }
                            }
                            else
                            {
                                // Reached when the source or save chooser is not approved.
                                JOptionPane.showMessageDialog(me,
                        		"Stemming was cancelled.","Notice",JOptionPane.INFORMATION_MESSAGE);
                            }
                            }
                                }
                                else
                                {
                                    // Reached when the capitalization question is cancelled or
                                    // closed.
                                    JOptionPane.showMessageDialog(me,
                                        "Stemming was cancelled.",
                                        "Notice",JOptionPane.INFORMATION_MESSAGE);
                                }
                            }
                        }
                    }
                    else
                    {
                        // Reached when the stemmer type dialog is cancelled.
                        JOptionPane.showMessageDialog(me,"Stemming was cancelled.",
                                            "Notice",JOptionPane.INFORMATION_MESSAGE);
                    }
                }
                 
            });
        }
        
        // Perform Merge of Delete Lists.
        {
            // Gathers merge parameters from MergeDialog and runs the merge as a separate java
            // process.
            JMenuItem mi = new JMenuItem("Merge Delete Lists", new ImageIcon(Vars.icons + "mergedelete.png"));
            proceduresmenu.add(mi);
            mi.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent event) 
                {
                    // getParameters returns the argument list for the merge, or null when the
                    // dialog is cancelled.
                    MergeDialog mDialog = new MergeDialog(me, false);
					String[] cmda = mDialog.getParameters();
					if (cmda == null)
						return;// Canceled execution.
					else
					{
						// This jar path is relative to the working directory and does not use
						// Vars.lib.
						String classPath = "lib"+File.separator+"am3.jar";
						// The last parameter from the dialog comes right after the class name; the
						// others follow in their order.
						String[] cmdr = {"java","-Xmx1024m","-cp",classPath,"edu.cmu.casos.automap.MergeDeleteLists",cmda[cmda.length-1]};
						// Example: 3 dialog parameters and 6 fixed parts give 3 - 1 + 6 = 8 slots.
						String[] cmd = new String[cmda.length-1+cmdr.length];
						// The first loop fills slots 0 to 5 with the fixed parts, ending with the
						// last dialog parameter.
						int i = 0;
						for (i = 0; i < cmdr.length;i++)
						{
							cmd[i] = cmdr[i];
						}
						// The second loop appends every dialog parameter except the last. With
						// parameters a, b, c the command ends "... MergeDeleteLists c a b".
						for (i = 0; i < cmda.length-1;i++)
						{
							cmd[cmdr.length+i] = cmda[i];
						}
						// A non-zero exit or an exception shows the failure dialog.
						if (!runProcess(cmd))
                                    		{
                                        		JOptionPane.showMessageDialog(me,
                                            		"Merge Delete Lists Failed",
                                            		"ERROR",JOptionPane.ERROR_MESSAGE,new ImageIcon(badIcon));
                                    		}
						else
						{
							JOptionPane.showMessageDialog(me,
                	                   			"Merge Delete Lists Complete",
                                            			"ALL DONE",
                                            			JOptionPane.INFORMATION_MESSAGE,new ImageIcon(allDoneIcon));
						}
					}
                     
                }
            });
        }
       
                // HELP
	helpmenu = new JMenu("Help");
	// Alt+H opens the Help menu.
	helpmenu.setMnemonic('H');
      	menuBar.add(helpmenu);

        // help topics
        {
            // Opens the help viewer by calling AutoMapHelp's main with no arguments.
            JMenuItem mi = new JMenuItem("Help Topics", 
                new ImageIcon(Vars.icons + "help.png"));
            helpmenu.add(mi);
            mi.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent event) 
                {
                    // The null argument array is passed to AutoMapHelp.main as it stands.
                    AutoMapHelp.main(null);
                }
            });
        }
        
        //About
        {
            // Shows a plain about dialog with the editor icon.
            JMenuItem mi = new JMenuItem("About Delete List Editor", 
                new ImageIcon(Vars.icons + "deletelisteditor.png"));
            helpmenu.add(mi);
            mi.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent event) 
                {
                    JOptionPane.showMessageDialog(me,
                        "AutoMap Delete List Editor\n"+
                        "Copyright 2008-2011\n"+
                        "Sample Institute\n"+
                        "http://www.toolmaker.example",
                        "AutoMap", JOptionPane.PLAIN_MESSAGE,
                        new ImageIcon(DLEIcon));
                }
            });
        }
        
               
        // Adds the typed word as a new row, starting an untitled list first when nothing is
        // loaded.
        jButtonAddWord.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) 
            {
                // The field text is taken as typed, without trimming.
                String value = jTextNewWord.getText();
                // Only the empty string is rejected; a word of blanks is added as is.
                if (!value.equals(""))
                {
                    if (!initialized)
                    {
                        initialized = true;
                        // The label changes only while it still shows the initial text.
                        if (jLabelFile.getText().equals("No working file loaded."))
                        {
                            jLabelFile.setText("New Untitled File");
                        }
                        /* Update the JTable. */
                        ccr = new ColorColumnRenderer();
                        // The sorter is set up before the first row goes in, just as after loading
                        // a file.
                        TableRowSorter sorter = new TableRowSorter(tm);
                        for (int i = 1; i < tm.getColumnCount();i++)
                        {
                                TableColumn tc = jTable.getColumnModel().getColumn(i);
                                sorter.setComparator(i, new EComparator());
                                tc.setCellRenderer(ccr);
                        }
                        ccr.revalidate();
                        jTable.setRowSorter(sorter);
                    }
                    // A non-empty word is added, then the field is cleared; an empty one leaves
                    // the field as it was.
                    tm.addRow(value);
                    jTextNewWord.setText("");
                }
                else
                {
                    JOptionPane.showMessageDialog(me,
        		"Please enter a term.",
                        "Notice",JOptionPane.INFORMATION_MESSAGE);
                }
                // Focus returns to the text field so several words can be typed one after another.
                jTextNewWord.grabFocus();
            }
        });
        
        // set the layout using GroupLayout
        GroupLayout layout = new GroupLayout(getContentPane());
        // GroupLayout must be bound to the same container it lays out.
        getContentPane().setLayout(layout);
        
        layout.setAutoCreateGaps(true);
        // Adds the default margins around the content pane's edges.
        layout.setAutoCreateContainerGaps(true);
        
        GroupLayout.SequentialGroup hGroup = layout.createSequentialGroup();
        // Horizontally, the label (at least 600 pixels wide), table, message window and the
        // field-and-button row share one left-aligned column.
        hGroup.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        		.addComponent(jLabelFile, 600, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
        		.addComponent(jScrollPane)
        		.addComponent(messageWindow)
        		.addGroup(layout.createSequentialGroup()
        		.addComponent(jTextNewWord)
        		.addComponent(jButtonAddWord)));
        
        layout.setHorizontalGroup(hGroup);
        
        GroupLayout.SequentialGroup vGroup = layout.createSequentialGroup();
        // Vertically, the label is followed by a parallel group: the text field beside a stack of
        // button, table and message window.
        vGroup.addComponent(jLabelFile)
        	.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        		.addComponent(jTextNewWord, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, 1)
        		.addGroup(layout.createSequentialGroup()
        				.addComponent(jButtonAddWord)
        				.addComponent(jScrollPane)
        				.addComponent(messageWindow))
        		);
        
        layout.setVerticalGroup(vGroup);                // pack the window
        // pack sizes the window to the layout's preferred sizes.
        pack();
        // The packed size becomes the minimum, so the window cannot be made smaller than its first
        // layout.
        setMinimumSize(getSize());
        
        // initialize table model         
        tm = new DLTableModel(); 
        // The model is set last; until then jTable has the default model it was created with.
        jTable.setModel(tm);
     
      }     
 
      /**
       * Save the word list in the given filename.
       * @param filename
       */
      public boolean saveFile(String filename)
      {
                // The writer is declared outside the try so the catch block can close it.
                CSVWriter writer = null;
		try
		{
			// An existing file at the path is overwritten; the file is encoded as UTF-8.
			writer = new CSVWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename),"UTF-8")));
			String word;
                        // The header fixes the column order: conceptTo, conceptFrom, metaOntology,
                        // metaName.
                        String[] values = {"conceptTo","conceptFrom","metaOntology","metaName"};
                        // The header is written before any row, so an empty list still produces a
                        // one-line file.
                        writer.writeNext(values);
                        
			// Rows are written in model order, not the sorted view's order.
			for(int i = 0; i < tm.getRowCount(); i++)
			{
				word = tm.getRow(i).getWord();
				// Each output row has exactly the four header columns.
				String [] fields = new String[4];
				// conceptTo is trimmed, but conceptFrom is built from the untrimmed word with
				// blanks turned into underscores: "new york" gives "new_york".
				fields[0] = word.trim();
				fields[1] = word.replaceAll(" ","_");
                                // metaOntology is always "#" and metaName is always empty.
                                fields[2] = "#";
                                fields[3] = "";
				// CSVWriter adds quoting to each field as it writes the row.
				writer.writeNext(fields);
			}
			// The writer keeps write errors to itself until asked.
			if (writer.checkError())
				throw new IOException("Write error");
			// Closing flushes the buffered writer, so the data reaches the file before true is
			// returned.
			writer.close();
                        return true;
		}
		catch( IOException ioe) 
		{
                    // A failed open or write is reported in a dialog and through the false
                    // result.
                    if (writer != null)
                    {
                        // Errors while closing after a failure are ignored, so the original error
                        // is the one reported.
                        try { writer.close(); } catch (IOException e) { }
                    }
                    System.out.println("EXCEPTION "+ioe);
                    // The dialog names the path that could not be written.
                    JOptionPane.showMessageDialog(this, "Unable to save the file: "+filename,
                            "ERROR", JOptionPane.ERROR_MESSAGE, new ImageIcon(badIcon));
                    return false;
		}
      }

      
    /**
     * Called as the background task reports progress; ends a task by enabling the menus again and
     * restoring the sorter.
     */
    public void propertyChange(PropertyChangeEvent evt) 
    {
        // This compares string identity, which holds for the literal "progress" here.
        if ("progress" == evt.getPropertyName()) 
        {
            // The new value is unboxed as an Integer percentage.
            int progress = (Integer) evt.getNewValue();
            // Progress is pushed to the monitor of the job that is running.
            tmProgress.setProgress(progress);
            String message =
               String.format("Completed: %d%%", progress);
            // Example: a progress of 40 shows "Completed: 40%".
            tmProgress.setNote(message);
            // Both cancel and completion end the task; the only difference is the cancel notice.
            if (tmProgress.isCanceled() || tm.isTaskDone()) {
                // The beep marks the end of a job, whether it was cancelled or finished.
                Toolkit.getDefaultToolkit().beep();
                if (tmProgress.isCanceled())
                { 
                    // A cancel re-enables the same four menus and the button before showing the
                    // notice.
                    filemenu.setEnabled(true);
                    editmenu.setEnabled(true);
                    helpmenu.setEnabled(true);
                    proceduresmenu.setEnabled(true);
                    jButtonAddWord.setEnabled(true);
                    JOptionPane.showMessageDialog(this, "The operation was cancelled.",
                        "NOTICE",JOptionPane.ERROR_MESSAGE, new ImageIcon(badIcon));
                } else  {
                    // A normal finish re-enables them with no dialog.
                    filemenu.setEnabled(true);
                    editmenu.setEnabled(true);
                    helpmenu.setEnabled(true);
                    proceduresmenu.setEnabled(true);
                    jButtonAddWord.setEnabled(true);
                }
                //Correct the sorter.
                TableRowSorter sorter = new TableRowSorter(tm);
                // The new sorter skips column 0 for EComparator, as when a file is opened.
                for (int i = 1; i < tm.getColumnCount();i++)
                {
                    // Cell renderers are not reset here, so the ones set when the list was loaded
                    // stay on their columns.
                    sorter.setComparator(i, new EComparator());
                }
                // Attaching the sorter last means it is built over the model's final rows.
                jTable.setRowSorter(sorter);
            }
        }
    }
        
    /**
     * Runs an external command and prints its standard output and error to the message window;
     * true only when the exit code is 0.
     */
    public static boolean runProcess(String[] cmd)
    {
        try
        {
            // On Windows, quoteArray rewrites the passed array in place, so callers' arrays end up
            // holding the quoted strings.
            ProcessBuilder builder = new ProcessBuilder(quoteArray(cmd));
            // Merging stderr into stdout lets a single reader drain both streams.
            builder.redirectErrorStream(true);
            Process process = builder.start();
            // The child's output is decoded with the platform default charset.
            BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String value;
            // Output, with the error stream merged in, is read to the end before waitFor, so the
            // child is not blocked on a full pipe.
            while ((value = output.readLine()) != null)
                System.out.println(" "+value);
            output.close();
    
            // waitFor blocks the calling thread, which is the event thread when a menu item calls
            // this, until the child exits.
            int success = process.waitFor();
            // Exit code 0 means success; any other code gives false.
            if (success == 0)
            	return true;
            else
            	return false;
        }
        catch (Exception x)
        {
        	System.out.println(Debug.exceptionMessage("DeleteTableGUI.runProcess()"));
                x.printStackTrace();
        }
    	// Reached only after an exception, which also counts as failure.
    	return false;
    }

    /**
     * Add quotes around each argument if operating on Windows, and escape trailing
     * backslashes in quotes.
     */
    public static String[] quoteArray(String[] cmd)
    {
        // Quoting applies only when the os.name property starts with "Windows"; on other systems
        // the array is returned untouched.
        if (System.getProperty("os.name").startsWith("Windows"))
        {
            // Every element is wrapped, including "java" and the option flags.
            for (int i = 0; i < cmd.length; i++)
            {
                if (cmd[i].endsWith("\\"))
                {
                    // A trailing backslash is doubled so it does not escape the closing quote:
                    // C:\out\ becomes "C:\out\\".
                    cmd[i] = '"'+cmd[i]+"\\\"";
                }
                else
                {
                    // Example: lib\am3.jar becomes "lib\am3.jar", with quotes, so a path with
                    // spaces stays one argument.
                    cmd[i] = '"'+cmd[i]+'"';
                }
            }
        }
        // The same array object is returned, quoted or not.
        return cmd;
    }

    public static void main(String[] args) 
    {
        // A null or empty args array takes the defaults branch below.
        if ((args != null) && (args.length > 0))
        {
            // args[0] is the etc directory; icons are looked up under it.
            Vars.etc = args[0] + File.separator;
            Vars.icons = Vars.etc + "icons" + File.separator;
            // The lib path is relative to the working directory in both branches.
            Vars.lib = "lib" + File.separator;
            // The workspace is set only when exactly two arguments are given.
            if (args.length == 2)
            {
                // The second argument becomes Vars.workSpace, where the constructor keeps the
                // spell-check index.
                Vars.workSpace = args[1];
            }
        }
        else
        {
            // The defaults expect etc and lib folders under the working directory.
            Vars.etc = "etc" + File.separator;
            Vars.icons = Vars.etc + "icons" + File.separator;
            Vars.lib = "lib" + File.separator;
        }
        
        try
        {
            // If the system look and feel cannot be set, the default one is kept.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Exception e)
        {
            System.out.println("Cannot change look and feel");
        }
        // The window is built on the event thread, as Swing requires.
        EventQueue.invokeLater(
            new Runnable() 
            {
                public void run() 
                {
                    // Building the frame here also redirects System.out and System.err to its
                    // message window.
                    new DeleteTableGUI().setVisible(true);
                }
            }
        );
    }
}
