/*
 * Runs a Swing window for editing a thesaurus held as a table of From/To rows with a leading
 * checkbox column, and for launching thesaurus procedures on chosen files. Menu actions load,
 * compare and change rows through the table model tm. Saving writes CSV through writeFile,
 * sometimes after an external Java process started by runProcess sorts a temporary copy. Long
 * model tasks first disable the menus and remove the row sorter, and propertyChange restores both
 * when the task reports done or cancelled. The fields initialized, alreadySorted and TASK_STATE
 * carry state between these actions, and standard output is redirected into the message window.
 */
package edu.cmu.casos.editors;

import au.com.bytecode.opencsv.CSVWriter;

import edu.cmu.casos.automap.MasterThesaurus;
import edu.cmu.casos.gui.AutoMapHelp;
import edu.cmu.casos.gui.AutoMapJFileChooser;
import edu.cmu.casos.gui.ConfigFileFilter;
import edu.cmu.casos.gui.OutputViewer;
import edu.cmu.casos.gui.ThesauriSortDialog;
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
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ProgressMonitor;
import javax.swing.UIManager;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

import org.apache.lucene.search.spell.PlainTextDictionary;
import org.apache.lucene.search.spell.SpellChecker;
import org.apache.lucene.store.FSDirectory;

/**
 * This class is not intended to be an internal frame.
 */
public class GeneralizationViewerGUI extends JFrame implements PropertyChangeListener {

    // Fields
    private boolean initialized = false;
    /**
     * Renderer installed on columns 1 onward. reset, Find and the compare actions call revalidate
     * on it, so those paths expect it to be non-null once initialized is true. A fresh instance
     * replaces it each time the columns are set up again.
     */
    private ColorColumnRenderer ccr;
    /**
     * Table model behind jTable, created once and never replaced. Every load, edit, comparison,
     * search and stemming task goes through it, and its long tasks receive this window as an
     * argument.
     */
    private TETableModel tm;
    /**
     * Last file opened through Open File. initializeColors copies its path into Vars.cwd, so later
     * choosers open near it.
     */
    private File file1;
    /**
     * File chosen as the other side of the last Compare File or Apply Change List action.
     */
    private File file2;
    /**
     * Scratch CSV used only by the sort-before-save paths. It is written by writeFile, passed to
     * ThesauriSort as both input and output, and then copied line by line into the real target.
     */
    private File tempFile;
    /**
     * Path that Save writes to. It is null until Open File picks a file or a Save As branch
     * records one, and while it is null Save runs the Save As item instead.
     */
    private String saveFile;
    /**
     * Shows the current file path. Its exact starting text "No working file loaded." is compared
     * when the first pair is added, so changing the text here also changes that check.
     */
    private JLabel jLabelFile;
    private JScrollPane jScrollPane;
    private JTable jTable;
    private JButton jAddButton;
    private JLabel jFirstWordLabel;
    private JLabel jSecondWordLabel;
    /**
     * From input for Add pair. Its text is trimmed before use and cleared after a pair is
     * accepted.
     */
    private JTextField jWordTextField;
    /**
     * To input for Add pair, handled like the From field. Both must hold non-blank text for a row
     * to be added.
     */
    private JTextField jWordTextField2;
    /**
     * Message window. It is static and published through Vars.outputViewer, and the constructor
     * redirects System.out and System.err into it. Building a second window therefore moves all
     * printing in the JVM to the newer area.
     */
    private static JTextArea outputArea;
    /**
     * Icon paths are built from Vars.icons when the object is created, so Vars.icons must already
     * be set before construction, as main does before it schedules the window.
     */
    private final String bad = Vars.icons + "bad.png";
    private final String allDoneIcon = Vars.icons + "alldone.png";
    private JMenuBar bar;
    /**
     * The four menus are disabled together while a model task runs and enabled together in
     * propertyChange. Save opens Save As by its index in filemenu, so the order in which File
     * items are added matters.
     */
    private JMenu filemenu;
    private JMenu editmenu;
    private JMenu helpmenu;
    private JMenu proceduresmenu;
    /**
     * Monitor for the current model task. A new one is made per task and handed to tm, and
     * propertyChange updates whichever monitor this field holds at the time.
     */
    private ProgressMonitor tmProgress;
    /**
     * Lucene spell checker over the dictionary index built in the constructor. It is null when
     * that build threw, and it is passed as it is to the misspelling check.
     */
    private SpellChecker spellChecker;
    /**
     * Kind of model task last started, read by propertyChange when a task finishes. The values set
     * here are 2 for K-stemming, 3 for Porter stemming and 4 for compare and change list, and
     * propertyChange treats 1 as a sort.
     */
    private int TASK_STATE;
    /**
     * True when the table content has been sorted and not changed since. While it is true, Save
     * writes directly and Save As goes straight to the file chooser without asking about sorting.
     */
    private boolean alreadySorted = false;

    /**
     * Reports whether the editor holds content. Most File and Edit actions show an error and do
     * nothing while this is false.
     */
    @SuppressWarnings("unchecked")
    public boolean getInitialized() {
        return initialized;
    }

    /**
     * Sets the flag directly without building the renderer or sorter. initializeColors does that
     * setup and acts only once the flag is true, so a caller that sets true usually calls
     * initializeColors next.
     */
    public void setInitialized(boolean value) {
        initialized = value;
    }

    /**
     * Rebuilds the renderer and row sorter for the current column set. The column actions call it
     * after the model changes, because the renderer and comparator are attached by column index.
     * For example, with columns Select, conceptFrom and conceptTo, columns 1 and 2 get ccr and
     * EComparator while column 0 keeps the defaults. When nothing is loaded, it only prints a
     * note.
     */
    @SuppressWarnings("unchecked")
    public void initializeColors() {
        if (initialized) {
            if (ccr != null) {
                // Old highlights are cleared first, while the previous renderer is still in place.
                reset();
            }
            if (file1 != null) {
                // Vars.cwd is set to the file path, and the file choosers open from it later.
                Vars.cwd = file1.getPath();
            }
            // A new renderer is made instead of reusing the old one, and it is attached to every
            // column index present now, including one just added.
            ccr = new ColorColumnRenderer();
            // The sorter is built against tm as it is now, so it covers exactly the current
            // columns. A sorter built before a column change would not match the model.
            TableRowSorter tableRowSorter = new TableRowSorter(tm);
            // The loop starts at 1. Column 0 is the Select checkbox, which keeps the default
            // renderer and comparator.
            for (int k = 1; k < tm.getColumnCount(); k++) {
                TableColumn tc = jTable.getColumnModel().getColumn(k);
                tableRowSorter.setComparator(k, new EComparator());
                tc.setCellRenderer(ccr);
            }
            ccr.revalidate();
            // Installing the sorter lets header clicks reorder the view. Model rows keep their
            // order, and code that loops over tm works in model order.
            jTable.setRowSorter(tableRowSorter);
            // The table may have been reordered, so the next save asks about sorting again.
            alreadySorted = false;
        } else {
            System.out.println("GeneralizationViewerGUI:: not initialized yet");
        }
    }

    /**
     * Builds every component, menu and action of the window and lays them out. Each menu action is
     * an anonymous listener that captures me for dialogs and model calls. Construction also has
     * effects outside the window: it redirects System.out and System.err into the message area,
     * replaces Vars.outputViewer, creates a temp file and rebuilds the spelling index under the
     * workspace. Closing the window exits the JVM.
     */
    @SuppressWarnings("unchecked")
    public GeneralizationViewerGUI() {
        super("Thesauri Editor");
        setIconImage(Toolkit.getDefaultToolkit().getImage(Vars.icons + "thesaurieditor.png"));

        // Instantiate Fields
        jScrollPane = new JScrollPane();
        // The model exists before the table, and every later action works on this same tm
        // instance.
        tm = new TETableModel();
        jTable = new JTable(tm);
        // Cell selection together with single selection lets the user select one cell at a time,
        // not whole rows.
        jTable.setCellSelectionEnabled(true);
        jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        // The table has no sorter until content exists. The first load, first pair, first import
        // or a finished task installs one.
        jTable.setRowSorter(null);
        jScrollPane.setViewportView(jTable);
        jLabelFile = new JLabel("No working file loaded.");
        // Closing the window ends the whole JVM, not just this frame.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // Lets the anonymous listeners below pass this window as the dialog parent and as the
        // argument to tm's task methods.
        final GeneralizationViewerGUI me = this;
        jWordTextField = new JTextField(10);
        jWordTextField2 = new JTextField(10);
        jFirstWordLabel = new JLabel("From: ");
        jSecondWordLabel = new JLabel("To: ");
        // Create output frame/area
        outputArea = new JTextArea(5, 10);
        // The shared output area is published through Vars so other classes can write to the same
        // message window.
        Vars.outputViewer = outputArea;

        try {
            // The temp file holds the table while an external sort runs on it. It is removed when
            // the JVM exits. If creating it fails, tempFile stays null, and the sort-before-save
            // paths then fail when they use it.
            tempFile = File.createTempFile("tmpSort", "csv");
            tempFile.deleteOnExit();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // The message area scrolls inside its own pane, which the layout places under the table.
        JScrollPane out = new JScrollPane(outputArea);

        // Print outputs to text area
        System.setOut(new PrintStream(new JTextAreaOutputStream(outputArea)));
        // Both streams write to the same area, so stack traces from every catch block below appear
        // in the message window, interleaved with normal output in the order they are written.
        System.setErr(new PrintStream(new JTextAreaOutputStream(outputArea)));

        System.out.println("*** MESSAGE WINDOW ***");

        // Create Add button
        jAddButton = new JButton("Add pair");
        // Add pair checks both fields, adds one row to tm, clears the sorted flag, and for the
        // first pair also sets up the renderer and sorter. For example, From " war " and To
        // "conflict" add the row (war, conflict), and both fields are then empty.
        jAddButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The handler acts only when the event comes from jAddButton itself.
                if (e.getSource() == jAddButton) {
                    // Length is checked before trimming, so whitespace-only input passes this
                    // check and is caught by the empty-after-trim checks below.
                    if (((jWordTextField.getText().length() > 0)) && ((jWordTextField2.getText().length() > 0))) {
                        String text = jWordTextField.getText();
                        text = text.trim();
                        String text2 = jWordTextField2.getText();
                        text2 = text2.trim();
                        // After trimming, a field of only spaces is empty. The message names that
                        // field, and focus moves back to it so the user can retype.
                        if (text.equals("")) {
                            JOptionPane.showMessageDialog(me, "Please enter a word in the 'From' field.");
                            jWordTextField.setText("");
                            jWordTextField.grabFocus();
                        } else if (text2.equals("")) {
                            JOptionPane.showMessageDialog(me, "Please enter a word in the 'To' field.");
                            jWordTextField2.setText("");
                            jWordTextField2.grabFocus();
                        } else {
                            // The fields are cleared before the row is added, so a failure inside
                            // addInput still leaves them empty.
                            jWordTextField.setText("");
                            jWordTextField2.setText("");
                            tm.addInput(text, text2);
                            alreadySorted = false;
                            // The first pair added to an empty editor sets up the renderer and
                            // sorter, the same as loading a file does.
                            if (!initialized) {
                                initialized = true;
                                // A label that already shows a path is kept, for example after
                                // every row of a loaded file was removed and the editor fell back
                                // to the unloaded state.
                                if (jLabelFile.getText().equals("No working file loaded.")) {
                                    jLabelFile.setText("New Untitled File");
                                }
                                // This setup repeats the column loop of initializeColors, but
                                // without its reset call, its working-directory update or the
                                // renderer revalidate.
                                ccr = new ColorColumnRenderer();
                                TableRowSorter tableRowSorter = new TableRowSorter(tm);
                                for (int k = 1; k < tm.getColumnCount(); k++) {
                                    TableColumn tc = jTable.getColumnModel().getColumn(k);
                                    tableRowSorter.setComparator(k, new EComparator());
                                    tc.setCellRenderer(ccr);
                                }
                                jTable.setRowSorter(tableRowSorter);
                            }
                        }
                    } else {
                        // Reached when either field is completely empty before trimming. Nothing
                        // is added, and both fields keep their text.
                        JOptionPane.showMessageDialog(me, "No text was entered.", "ERROR", JOptionPane.ERROR_MESSAGE, new ImageIcon(bad));
                    }
                }
            }
        });

        try {
            // The spelling index in the workspace is rebuilt from words.txt every time the window
            // opens. Any failure is logged, and spellChecker is then left null.
            FSDirectory spellDirectory = FSDirectory.open(new File(Vars.workSpace, "index"));
            // The spell checker keeps its index in the workspace folder named "index", and
            // indexDictionary below fills it.
            spellChecker = new SpellChecker(spellDirectory);
            // Words are read from words.txt in the etc directory through PlainTextDictionary, one
            // term per line. Because this runs in the constructor, a large word list delays the
            // window appearing.
            spellChecker.indexDictionary(new PlainTextDictionary(new File(Vars.etc + "words.txt")), new org.apache.lucene.index.IndexWriterConfig(org.apache.lucene.util.Version.LUCENE_36, null), true);
        } catch (Exception e) {
            System.out.println(Debug.exceptionMessage("GeneralizationViewerGUI:<init>()"));
            e.printStackTrace();
        }

        // Create menus
        bar = new JMenuBar();
        // The bar is attached first, and menus are added to it in the order File, Edit,
        // Procedures, Help.
        setJMenuBar(bar);

        // File menu
        filemenu = new JMenu("File");
        filemenu.setMnemonic('F');
        bar.add(filemenu);

        // Open...
        JMenuItem menuItem = new JMenuItem("Open File", new ImageIcon(Vars.icons + "input.png"));
        // Open File loads a chosen CSV into tm, replacing the current rows. It asks whether to
        // keep columns beyond those the thesaurus needs, and the load itself runs inside tm,
        // reporting through tmProgress.
        filemenu.add(menuItem);
        menuItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Choosers open at Vars.cwd, which many actions here set to the path of the last
                // chosen file.
                JFileChooser jfc = new JFileChooser(Vars.cwd);
                ConfigFileFilter csv = new ConfigFileFilter("csv");
                jfc.addChoosableFileFilter(csv);
                // Only the csv filter is offered, so the dialog lists CSV files and folders.
                jfc.setAcceptAllFileFilterUsed(false);
                jfc.setDialogTitle("Open a Thesaurus File");
                jfc.setApproveButtonText("Select");
                int returnVal = jfc.showOpenDialog(me);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    try {
                        boolean b = false;
                        // Yes loads every column in the file. No loads only the columns the
                        // thesaurus needs.
                        int option = JOptionPane.showConfirmDialog(me, "Do you want to load all columns, including those not\nrequired to be part of the thesaurus?", "", JOptionPane.YES_NO_OPTION);
                        if (option == JOptionPane.YES_OPTION) {
                            b = true;
                        }

                        // The monitor is handed to tm before the load starts, because tm reports
                        // progress through it.
                        tmProgress = new ProgressMonitor(me, "Importing Thesaurus.", "Importing Thesaurus File", 0, 100);
                        tm.setProgressMonitor(tmProgress);

                        // Both branches record the chosen file as file1, as the save target and in
                        // the label. Only the loaded case removes the existing sorter before
                        // calling addFile.
                        if (!initialized) {
                            file1 = jfc.getSelectedFile();

                            // Save then writes back to this same path, overwriting the opened
                            // file.
                            saveFile = file1.getPath();
                            jLabelFile.setText(file1.getPath());
                            tm.addFile(me, file1, b);
                        } else {
                            // When content is already loaded, the sorter is removed before the new
                            // file replaces the rows.
                            jTable.setRowSorter(null);
                            file1 = jfc.getSelectedFile();

                            saveFile = file1.getPath();
                            jLabelFile.setText(file1.getPath());
                            tm.addFile(me, file1, b);
                        }
                    } catch (Exception ex) {
                        // Any failure during the load is only printed. The label and saveFile
                        // still show the new path.
                        System.out.println("EXCEPTION " + ex);
                        ex.printStackTrace();
                    }
                }
            }
        });

        // Save...
        menuItem = new JMenuItem("Save", new ImageIcon(Vars.icons + "save.png"));
        // Save writes to saveFile. With no path it runs Save As. Otherwise, unless the table is
        // marked sorted, it asks whether to sort first (Yes), write directly (No) or abort (Cancel
        // or close).
        filemenu.add(menuItem);
        menuItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (!initialized) {
                    JOptionPane.showMessageDialog(me, "No Thesaurus File Loaded", "ERROR", JOptionPane.ERROR_MESSAGE, new ImageIcon(bad));
                } else {
                    int result = 0;
                    if (saveFile == null) {
                        // When there is no file name yet, Save delegates to the third File item.
                        // File items are added in the order Open, Save, Save As, so index 2 is
                        // Save As. Reordering the File menu would change which action runs here.
                        filemenu.getItem(2).doClick();
                    } else {
                        // The user is only asked about sorting when the content has changed since
                        // the last sort.
                        if (!alreadySorted) {
                            // Closing this dialog returns CLOSED_OPTION, which is neither Yes nor
                            // No and so reaches the abort branch below.
                            result = JOptionPane.showConfirmDialog(me, "Would you like to sort your Thesaurus File before saving it?", "Sort Thesaurus?", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                            if (result == JOptionPane.YES_OPTION) {
                                // For the sort path, the table is first written to the temp file.
                                // The external ThesauriSort program then rewrites that same file
                                // in place, because the input and output arguments are both
                                // tempFile. Finally, the result is copied into saveFile.
                                if (!writeFile(tempFile.getPath())) {
                                    OutputViewer.badMessage("Unable to create temporary thesaurus");
                                    return;
                                }
                                // Classpath for the sort program. Entries are joined with the
                                // platform path separator (';' on Windows, ':' elsewhere).
                                String cmd = Vars.lib + "am3.jar" + File.pathSeparator
                                        + Vars.lib + "opencsv-2.3.jar" + File.pathSeparator
                                        + Vars.lib + "am3gui.jar";

                                // Arguments in order: a 128 MB heap limit, the classpath, the sort
                                // class, the input path, the output path (the same temp file) and
                                // a final "true" passed through to ThesauriSort.
                                String[] sortCmd = {
                                    "java",
                                    "-Xmx128m",
                                    "-cp", cmd,
                                    "edu.cmu.casos.automap.ThesauriSort",
                                    tempFile.getPath(),
                                    tempFile.getPath(),
                                    "true"
                                };

                                // If the sort process fails, the save stops here. saveFile is left
                                // as it was and alreadySorted stays false.
                                if (!runProcess(sortCmd)) {
                                    return;
                                }

                                // The flag is set before the copy and cleared again if the copy
                                // below fails.
                                alreadySorted = true;
                                JOptionPane.showMessageDialog(me, "The current Thesaurus has been sorted successfully.", "Thesaurus Sort", JOptionPane.INFORMATION_MESSAGE, new ImageIcon(allDoneIcon));

                                BufferedReader r;
                                try {
                                    // Both streams use UTF-8, the same encoding writeFile used to
                                    // write the temp file, so non-ASCII terms survive the copy.
                                    r = new BufferedReader(new InputStreamReader(new FileInputStream(tempFile), "utf-8"));
                                    BufferedWriter w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(saveFile), "utf-8"));
                                    // Copies line by line, writing a newline only between lines.
                                    // The saved file therefore has no trailing line break.
                                    String text = r.readLine();
                                    while (text != null) {
                                        w.write(text);
                                        text = r.readLine();
                                        if (text != null) {
                                            w.newLine();
                                        }
                                    }
                                    w.close();
                                    r.close();
                                } catch (IOException ex) {
                                    // A failed copy clears alreadySorted, so the next Save asks
                                    // about sorting again.
                                    System.out.println(Debug.exceptionMessage("GeneralizationViewerGUI.saveAs()"));
                                    ex.printStackTrace();
                                    alreadySorted = false;
                                    OutputViewer.badMessage("Error: Unable to save file.");
                                    return;
                                }
                                // The path is split on backslash only. When the path has no
                                // backslash, fileName is the whole path and directoryPath is
                                // empty. These values are used only for the message.
                                String fileName = saveFile.substring((saveFile.lastIndexOf('\\') + 1));
                                String directoryPath = saveFile.substring(0, (saveFile.lastIndexOf('\\') + 1));
                                JOptionPane.showMessageDialog(me, "File Generation Complete", "ALL DONE", JOptionPane.INFORMATION_MESSAGE, new ImageIcon(allDoneIcon));
                                // For example, saveFile C:\data\thes.csv prints thes.csv and the
                                // directory C:\data\. On a path using '/', the whole path is
                                // printed as the file name.
                                System.out.println("The file \"" + fileName + "\" was saved to the following directory: " + directoryPath);

                            } else if (result == JOptionPane.NO_OPTION) {
                                // No writes the table as it stands, in model order, to saveFile.
                                // The sorted flag is left as it was.
                                if (writeFile(saveFile)) {
                                    String fileName = saveFile.substring((saveFile.lastIndexOf('\\') + 1));
                                    String directoryPath = saveFile.substring(0, (saveFile.lastIndexOf('\\') + 1));
                                    JOptionPane.showMessageDialog(me, "File Generation Complete", "ALL DONE", JOptionPane.INFORMATION_MESSAGE, new ImageIcon(allDoneIcon));
                                    System.out.println("The file \"" + fileName + "\" was saved to the following directory: " + directoryPath);
                                } else {
                                    OutputViewer.badMessage("Error: Unable to save file.");
                                    return;
                                }
                            } else {
                                // cancel
                                JOptionPane.showMessageDialog(me, "File Generation Aborted", "NOT DONE", JOptionPane.INFORMATION_MESSAGE);
                                return;
                            }
                        } else {
                            // The table is already sorted and unchanged since, so it is written
                            // directly without asking.
                            if (writeFile(saveFile)) {
                                String fileName = saveFile.substring((saveFile.lastIndexOf('\\') + 1));
                                String directoryPath = saveFile.substring(0, (saveFile.lastIndexOf('\\') + 1));
                                JOptionPane.showMessageDialog(me, "File Generation Complete", "ALL DONE", JOptionPane.INFORMATION_MESSAGE, new ImageIcon(allDoneIcon));
                                System.out.println("The file \"" + fileName + "\" was saved to the following directory: " + directoryPath);
                            } else {
                                OutputViewer.badMessage("Error: Unable to save file.");
                                return;
                            }
                        }
                    }
                }
            }
        });

        // Save as...
        menuItem = new JMenuItem("Save As", new ImageIcon(Vars.icons + "saveas.png"));
        // Save As chooses a new target every time and records it as saveFile, the label and
        // Vars.cwd. Its Yes, No and Cancel choices match Save, and the sort question is skipped
        // while the table is marked sorted.
        filemenu.add(menuItem);
        menuItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (!initialized) {
                    JOptionPane.showMessageDialog(me, "No Thesaurus File Loaded", "ERROR", JOptionPane.ERROR_MESSAGE, new ImageIcon(bad));
                } else {
                    int result = 0;
                    // Same three-way choice as Save. The difference is that every branch asks for
                    // a new target file and makes it the current saveFile.
                    if (!alreadySorted) {
                        result = JOptionPane.showConfirmDialog(me, "Would you like to sort your Thesaurus File before saving it?", "Sort Thesaurus?", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                        if (result == JOptionPane.YES_OPTION) {
                            // The table is sorted through the temp file before the target is
                            // chosen. Cancelling the file chooser afterwards still leaves
                            // alreadySorted true.
                            if (!writeFile(tempFile.getPath())) {
                                OutputViewer.badMessage("Error: Unable to create temporary file.");
                                return;
                            }
                            // Same three-jar classpath as in Save, built here by concatenation.
                            String cmd = Vars.lib + "am3.jar" + File.pathSeparator;
                            cmd += Vars.lib + "opencsv-2.3.jar" + File.pathSeparator;
                            cmd += Vars.lib + "am3gui.jar";

                            String[] sortCmd = {
                                "java",
                                "-Xmx128m",
                                "-cp", cmd,
                                "edu.cmu.casos.automap.ThesauriSort",
                                tempFile.getPath(),
                                tempFile.getPath(),
                                "true"
                            };

                            // If the sort process fails, no chooser opens and nothing is saved.
                            // The process output is already in the message window.
                            if (!runProcess(sortCmd)) {
                                return;
                            }

                            alreadySorted = true;
                            JOptionPane.showMessageDialog(me, "The current Thesaurus has been sorted successfully.", "Thesaurus Sort", JOptionPane.INFORMATION_MESSAGE, new ImageIcon(allDoneIcon));

                            // The chooser opens only after the sort, so tempFile already holds the
                            // sorted copy when the target is picked.
                            JFileChooser saveChooser = new JFileChooser(Vars.cwd);
                            saveChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                            saveChooser.setMultiSelectionEnabled(false);
                            ConfigFileFilter csv = new ConfigFileFilter("csv");
                            saveChooser.addChoosableFileFilter(csv);
                            saveChooser.setAcceptAllFileFilterUsed(false);
                            saveChooser.setDialogTitle("Save Thesaurus File As");
                            saveChooser.setApproveButtonText("Save");
                            int returnVal = saveChooser.showSaveDialog(me);

                            if (returnVal == JFileChooser.APPROVE_OPTION) {
                                String fileName = saveChooser.getSelectedFile().getPath();
                                // ".csv" is appended when missing. For example, "terms" becomes
                                // "terms.csv" and "terms.csv" is kept as it is. A name like
                                // "terms.CSV" gets a second extension.
                                if (!fileName.endsWith(".csv")) {
                                    fileName = fileName + ".csv";
                                }
                                // saveFile and the label are updated only after the copy
                                // succeeds.
                                BufferedReader r;
                                try {
                                    r = new BufferedReader(new InputStreamReader(new FileInputStream(tempFile), "utf-8"));
                                    BufferedWriter w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName), "utf-8"));
                                    String text = r.readLine();
                                    while (text != null) {
                                        w.write(text);
                                        text = r.readLine();
                                        if (text != null) {
                                            w.newLine();
                                        }
                                    }
                                    w.close();
                                    r.close();
                                } catch (IOException ex) {
                                    System.out.println(Debug.exceptionMessage("GeneralizationViewerGUI.saveAs()"));
                                    ex.printStackTrace();
                                    OutputViewer.badMessage("Error: Unable to save file.");
                                    return;
                                }
                                saveFile = fileName;
                                // Vars.cwd is set to the file path itself, not its folder. A
                                // JFileChooser given a file path starts in that file's parent
                                // folder.
                                Vars.cwd = saveFile;
                                jLabelFile.setText(saveFile);

                                JOptionPane.showMessageDialog(me, "File Generation Complete", "ALL DONE", JOptionPane.INFORMATION_MESSAGE, new ImageIcon(allDoneIcon));
                                // The message prints the chooser's file name, which may lack the
                                // ".csv" that was actually appended.
                                System.out.println("The file \"" + saveChooser.getSelectedFile().getName() + "\" was saved to the directory: " + saveChooser.getSelectedFile().getParent());
                            } else {
                                JOptionPane.showMessageDialog(me, "File Generation Aborted", "NOT DONE", JOptionPane.INFORMATION_MESSAGE);
                            }

                        } else if (result == JOptionPane.NO_OPTION) {

                            // No path: choose a target, record it as saveFile, then write the
                            // unsorted table directly to it.
                            JFileChooser saveChooser = new JFileChooser(Vars.cwd);
                            saveChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                            saveChooser.setMultiSelectionEnabled(false);
                            ConfigFileFilter csv = new ConfigFileFilter("csv");
                            saveChooser.addChoosableFileFilter(csv);
                            saveChooser.setAcceptAllFileFilterUsed(false);
                            saveChooser.setDialogTitle("Save Thesaurus File As");
                            saveChooser.setApproveButtonText("Save");
                            int returnVal = saveChooser.showSaveDialog(me);

                            if (returnVal == JFileChooser.APPROVE_OPTION) {
                                String fileName = saveChooser.getSelectedFile().getPath();
                                if (!fileName.endsWith(".csv")) {
                                    fileName = fileName + ".csv";
                                }

                                // saveFile and the label change before the write, so after a
                                // failed write they still name the new path.
                                saveFile = fileName;
                                Vars.cwd = saveFile;
                                jLabelFile.setText(saveFile);

                                if (!writeFile(saveFile)) {
                                    OutputViewer.badMessage("Error: Unable to save file.");
                                    return;
                                }

                                JOptionPane.showMessageDialog(me, "File Generation Complete", "ALL DONE", JOptionPane.INFORMATION_MESSAGE, new ImageIcon(allDoneIcon));
                                System.out.println("The file \"" + saveChooser.getSelectedFile().getName() + "\" was saved to the directory: " + saveChooser.getSelectedFile().getParent());
                            } else {
                                JOptionPane.showMessageDialog(me, "File Generation Aborted", "NOT DONE", JOptionPane.INFORMATION_MESSAGE);
                            }
                        } else {
                            // cancel
                            JOptionPane.showMessageDialog(me, "File Generation Aborted", "NOT DONE", JOptionPane.INFORMATION_MESSAGE);
                        }
                    } else {
                        // Already sorted: the question is skipped, the chooser opens at once, and
                        // the table is written without sorting again.
                        JFileChooser saveChooser = new JFileChooser(Vars.cwd);
                        saveChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                        saveChooser.setMultiSelectionEnabled(false);
                        ConfigFileFilter csv = new ConfigFileFilter("csv");
                        saveChooser.addChoosableFileFilter(csv);
                        saveChooser.setAcceptAllFileFilterUsed(false);
                        saveChooser.setDialogTitle("Save Thesaurus File As");
                        saveChooser.setApproveButtonText("Save");
                        int returnVal = saveChooser.showSaveDialog(me);
                        if (returnVal == JFileChooser.APPROVE_OPTION) {
                            String fileName = saveChooser.getSelectedFile().getPath();
                            if (!fileName.endsWith(".csv")) {
                                fileName = fileName + ".csv";
                            }
                            saveFile = fileName;
                            Vars.cwd = saveFile;
                            jLabelFile.setText(saveFile);
                            if (!writeFile(saveFile)) {
                                OutputViewer.badMessage("Error: Unable to save file.");
                                return;
                            }

                            JOptionPane.showMessageDialog(me, "File Generation Complete", "ALL DONE", JOptionPane.INFORMATION_MESSAGE, new ImageIcon(allDoneIcon));
                            System.out.println("The file \"" + saveChooser.getSelectedFile().getName() + "\" was saved to the directory: " + saveChooser.getSelectedFile().getParent());
                        } else {
                            JOptionPane.showMessageDialog(me, "File Generation Aborted", "NOT DONE", JOptionPane.INFORMATION_MESSAGE);
                        }

                    }
                }
            }
        });

        // Save Message Window Log...
        menuItem = new JMenuItem("Save Message Window Log", new ImageIcon(Vars.icons + "savelog.png"));
        // Save Message Window Log writes the text of the message area to a chosen .txt file, one
        // line per non-empty line of the window.
        filemenu.add(menuItem);
        menuItem.addActionListener(new ActionListener() {

            @SuppressWarnings("unchecked")
            public void actionPerformed(ActionEvent e) {
                final JFileChooser saveChooser;
                saveChooser = new JFileChooser(Vars.cwd);
                saveChooser.setDialogTitle("Save Message Log As...");
                saveChooser.setApproveButtonText("Save");
                ConfigFileFilter txt = new ConfigFileFilter("txt");
                saveChooser.addChoosableFileFilter(txt);
                saveChooser.setAcceptAllFileFilterUsed(false);
                saveChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                // This dialog has no parent, unlike the others, so it is centred on the screen
                // instead of this window.
                int returnVal = saveChooser.showSaveDialog(null);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    String fileName = saveChooser.getSelectedFile().getPath();
                    if (!fileName.endsWith(".txt")) {
                        fileName = fileName + ".txt";
                    }
                    // The working directory follows the log file even when the write then fails.
                    Vars.cwd = fileName;
                    // Both '\n' and '\r' are delimiters, and runs of delimiters yield no empty
                    // tokens. Blank lines in the message window are therefore dropped from the
                    // saved log, and CRLF line ends collapse to one newline.
                    StringTokenizer st = new StringTokenizer(outputArea.getText(), "\n\r");
                    BufferedWriter w;
                    try {
                        w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName), "utf-8"));
                        while (st.hasMoreTokens()) {
                            w.write(st.nextToken());
                            // A newline is written only between tokens, so the log has no trailing
                            // line break.
                            if (st.hasMoreTokens()) {
                                w.newLine();
                            }
                        }
                        w.close();
                    } catch (IOException ex) {
                        // On failure only the stack trace is printed, and it lands in the same
                        // message window. No success lines follow.
                        ex.printStackTrace();
                        return;
                    }

                    System.out.println("Message log successfully saved to file:");
                    System.out.println(fileName);
                }
            }
        });

        // Convert file encoding...
        menuItem = new JMenuItem("Convert File to UTF-8", new ImageIcon(Vars.icons + "convertfile.png"));
        // Convert File to UTF-8 runs an external converter on a chosen CSV and rewrites it in
        // place. The source encoding is either picked from a list or left for the converter to
        // detect.
        filemenu.add(menuItem);
        menuItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                JFileChooser jfc = new JFileChooser(Vars.cwd);
                jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
                jfc.setDialogTitle("Select Thesaurus File to Convert to UTF-8 Encoding");
                jfc.setApproveButtonText("Select");
                jfc.setMultiSelectionEnabled(false);
                ConfigFileFilter csv = new ConfigFileFilter("csv");
                jfc.addChoosableFileFilter(csv);
                jfc.setAcceptAllFileFilterUsed(false);

                int returnVal = jfc.showOpenDialog(me);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    // These labels are both the choices shown and the keys matched below. A label
                    // edited without its matching branch falls through to the detect value.
                    Object[] options = {"Let AutoMap Detect",
                        "UTF-8",
                        "UTF-16",
                        "UTF-16LE (Little Endian)",
                        "UTF-16BE (Big Endian)",
                        "Windows-1252",
                        "ISO-8859-1 (Western)",
                        "MS949 (Windows Korean)"};
                    Object selectValue = JOptionPane.showInputDialog(me,
                            "Select Orignal Text Encoding",
                            "Input",
                            JOptionPane.QUESTION_MESSAGE,
                            null,
                            options,
                            options[0]);

                    // Null means the dialog was closed or cancelled, so nothing is converted.
                    if (selectValue == null) {
                        return;
                    }

                    String inputValue = selectValue.toString();
                    // The "Let AutoMap Detect" label is passed to the converter verbatim when no
                    // specific encoding was picked. The converter receives that exact text.
                    String sourceEncoding = "Let AutoMap Detect";

                    // Each label maps to a Java charset name. For example, "UTF-16LE (Little
                    // Endian)" becomes "UTF-16LE" and "Windows-1252" becomes "windows-1252".
                    if (inputValue.equals("UTF-8")) {
                        sourceEncoding = "UTF-8";
                    } else if (inputValue.equals("UTF-16LE (Little Endian)")) {
                        sourceEncoding = "UTF-16LE";
                    } else if (inputValue.equals("UTF-16BE (Big Endian)")) {
                        sourceEncoding = "UTF-16BE";
                    } else if (inputValue.equals("UTF-16")) {
                        sourceEncoding = "UTF-16";
                    } else if (inputValue.equals("Windows-1252")) {
                        sourceEncoding = "windows-1252";
                    } else if (inputValue.equals("MS949 (Windows Korean)")) {
                        sourceEncoding = "MS949";
                    } else if (inputValue.equals("ISO-8859-1 (Western)")) {
                        sourceEncoding = "ISO-8859-1";
                    }

                    //convert to UTF-8

                    File f = jfc.getSelectedFile();
                    Vars.cwd = f.getPath();
                    // This jar path is relative to the process's working directory, unlike the
                    // other commands, which use Vars.lib.
                    String jarpath = "lib" + File.separator + "am3.jar";

                    // The same file is given as both input and output, so the file is converted in
                    // place.
                    String[] encodingCmd = {
                        "java",
                        "-cp", jarpath,
                        "edu.cmu.casos.automap.ConvertFileEncoding",
                        f.getPath(),
                        f.getPath(),
                        sourceEncoding
                    };

                    // A non-zero exit code or a failure to start shows the failure dialog. The
                    // converter's own output is already in the message window.
                    if (!runProcess(encodingCmd)) {
                        JOptionPane.showMessageDialog(me, "File Conversion Failed", "ERROR", JOptionPane.ERROR_MESSAGE, new ImageIcon(bad));
                        return;
                    }

                    JOptionPane.showMessageDialog(me, "File Conversion Complete", "ALL DONE", JOptionPane.INFORMATION_MESSAGE, new ImageIcon(allDoneIcon));
                }
            }
        });

        // Exit
        menuItem = new JMenuItem("Exit", new ImageIcon(Vars.icons + "exit.png"));
        filemenu.add(menuItem);
        menuItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Exits the whole JVM, matching EXIT_ON_CLOSE. Unsaved edits are not checked.
                System.exit(0);
            }
        });


        // Edit menu
        editmenu = new JMenu("Edit");
        // Most Edit actions work on the loaded table and first check initialized. The two term
        // imports work on an empty editor too.
        editmenu.setMnemonic('E');
        bar.add(editmenu);

        // Add column
        menuItem = new JMenuItem("Add Column", null);
        // Add Column asks for a name and rejects blank names and names already present. It then
        // lets tm add the column and rebuilds the renderer and sorter.
        editmenu.add(menuItem);
        menuItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (!initialized) {
                    JOptionPane.showMessageDialog(me, "Please Load File First", "ERROR", JOptionPane.ERROR_MESSAGE, new ImageIcon(bad));
                } else {
                    try {
                        // A null result means Cancel or close and leads to the cancellation
                        // message below.
                        String newColumnHeadName = JOptionPane.showInputDialog(me, "Please enter a name for the new column.", "Add a column", JOptionPane.QUESTION_MESSAGE);
                        if (newColumnHeadName != null) {
                            newColumnHeadName = newColumnHeadName.trim();
                            if (newColumnHeadName.length() == 0) {
                                JOptionPane.showMessageDialog(me, "Error: invalid name entered.", "ERROR", JOptionPane.WARNING_MESSAGE);
                            } else {
                                boolean match = false;
                                // Column names are compared case-sensitively, so "Notes" and
                                // "notes" can both exist.
                                String[] colNames = tm.getColumnNames();
                                for (int k = 0; k < colNames.length; k++) {
                                    if (newColumnHeadName.equals(colNames[k])) {
                                        JOptionPane.showMessageDialog(me, "Error: the column \"" + newColumnHeadName + "\"" + "already exists.", "ERROR", JOptionPane.WARNING_MESSAGE);
                                        match = true;
                                        break;
                                    }
                                }
                                if (!match) {
                                    // The monitor is created and handed to tm before addColumn,
                                    // which reports through it.
                                    tmProgress = new ProgressMonitor(me, "Adding column.", "Add a column", 0, 100);
                                    tm.setProgressMonitor(tmProgress);
                                    tm.addColumn(me, newColumnHeadName);
                                    // initializeColors must run after the model changes, because
                                    // the renderer and sorter are built per column index.
                                    initializeColors();
                                }
                            }
                        } else {
                            JOptionPane.showMessageDialog(me, "Column addition canceled.", "Add a column", JOptionPane.INFORMATION_MESSAGE);
                        }
                    } catch (Exception ex) {
                        System.out.println("EXCEPTION " + ex);
                        ex.printStackTrace();
                    }
                }
            }
        });

        // Remove column
        menuItem = new JMenuItem("Remove Column", null);
        // Remove Column asks for a name, refuses protected and unknown names, then removes the
        // column in tm and rebuilds the column setup.
        editmenu.add(menuItem);
        menuItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (!initialized) {
                    JOptionPane.showMessageDialog(me, "Please Load File First", "ERROR", JOptionPane.ERROR_MESSAGE, new ImageIcon(bad));
                } else {
                    try {
                        String colName = JOptionPane.showInputDialog(me, "Please enter the name of a column to remove.", "Remove a column", JOptionPane.QUESTION_MESSAGE);
                        if (colName != null) {
                            colName = colName.trim();
                            if (colName.length() == 0) {
                                JOptionPane.showMessageDialog(me, "Error: invalid name entered.", "ERROR", JOptionPane.WARNING_MESSAGE);
                            } else {
                                // Required thesaurus columns cannot be removed
                                boolean safe = true;
                                // These columns make up the thesaurus format itself and "Select"
                                // holds the row checkboxes, so removing any of them would break
                                // writeFile or the editor.
                                String[] protectedColumns = {"Select", "conceptFrom", "conceptTo", "metaOntology", "metaName", "metaType"};
                                for (int k = 0; k < protectedColumns.length; k++) {
                                    if (colName.equals(protectedColumns[k])) {
                                        safe = false;
                                        break;
                                    }
                                }
                                if (!safe) {
                                    JOptionPane.showMessageDialog(me, "Error: that column cannot be removed.", "ERROR", JOptionPane.WARNING_MESSAGE);
                                } else {
                                    // Make sure column actually exists
                                    if (!tm.containsColumn(colName)) {
                                        JOptionPane.showMessageDialog(me, "Error: column not found. Note that column names are case sensitive.", "ERROR", JOptionPane.WARNING_MESSAGE);
                                    } else {
                                        tmProgress = new ProgressMonitor(me, "Removing column.", "Remove a column", 0, 100);
                                        tm.setProgressMonitor(tmProgress);
                                        // initializeColors then rebuilds the renderer and sorter
                                        // over the remaining column indices, so no sorter keeps a
                                        // comparator for a column that is gone.
                                        tm.removeColumn(me, colName);
                                        initializeColors();
                                    }
                                }
                            }
                        } else {
                            JOptionPane.showMessageDialog(me, "Column removal canceled.", "Remove a column", JOptionPane.INFORMATION_MESSAGE);
                        }
                    } catch (Exception ex) {
                        System.out.println("EXCEPTION " + ex);
                        ex.printStackTrace();
                    }
                }
            }
        });

        // Separates the column edits from the content operations that follow.
        editmenu.add(new JSeparator());

        // Apply Change List...
        menuItem = new JMenuItem("Apply Change List", null);
        // Apply Change List reads another CSV as a change list and lets tm apply it as a task. The
        // UI stays locked until propertyChange sees the task finish or be cancelled.
        editmenu.add(menuItem);
        menuItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (!initialized) {
                    JOptionPane.showMessageDialog(me, "Please Load File First", "ERROR", JOptionPane.ERROR_MESSAGE, new ImageIcon(bad));
                } else {
                    JFileChooser jfc = new JFileChooser(Vars.cwd);
                    ConfigFileFilter csv = new ConfigFileFilter("csv");
                    jfc.addChoosableFileFilter(csv);
                    jfc.setAcceptAllFileFilterUsed(false);
                    jfc.setDialogTitle("Select Thesaurus File to Apply to Current Thesaurus as Change List");
                    jfc.setApproveButtonText("Select");
                    int returnVal = jfc.showOpenDialog(me);
                    if (returnVal == JFileChooser.APPROVE_OPTION) {
                        try {
                            // Old highlights are cleared first so that only the colours from this
                            // comparison remain. The call requires loaded content, which the check
                            // above already ensured.
                            reset();
                            file2 = jfc.getSelectedFile();

                            // The change list is loaded before the UI is locked, and the table is
                            // told its data changed so the view repaints with the cleared colours
                            // first.
                            tm.loadChangeList(file2);
                            tm.fireTableDataChanged();
                            jTable.revalidate();
                            ccr.revalidate();
                            // TASK_STATE is read when the task finishes. Menus and the Add button
                            // stay disabled, and the sorter stays removed, until propertyChange
                            // sees the task done or cancelled.
                            TASK_STATE = 4;
                            filemenu.setEnabled(false);
                            editmenu.setEnabled(false);
                            helpmenu.setEnabled(false);
                            proceduresmenu.setEnabled(false);
                            jAddButton.setEnabled(false);
                            // The sorter is removed while the task runs so that model row indices
                            // and view rows stay the same during the update.
                            jTable.setRowSorter(null);

                            tmProgress = new ProgressMonitor(me, "Comparing files.", "Compare File", 0, 100);
                            tm.setProgressMonitor(tmProgress);

                            // applyChangeList receives this window, which implements
                            // PropertyChangeListener and so can take the task's progress events.
                            tm.applyChangeList(me);
                        } catch (Exception ex) {
                            System.out.println("EXCEPTION " + ex);
                            ex.printStackTrace();
                        }
                    }
                }
            }
        });

        // Compare File...
        menuItem = new JMenuItem("Compare File", new ImageIcon(Vars.icons + "compare.png"));
        // Compare File marks differences between the current table and another CSV. It follows the
        // same steps as Apply Change List, with compareWith loading the file and compare running
        // the task.
        editmenu.add(menuItem);
        menuItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (!initialized) {
                    JOptionPane.showMessageDialog(me, "Please Load File First", "ERROR", JOptionPane.ERROR_MESSAGE, new ImageIcon(bad));
                } else {
                    JFileChooser jfc = new JFileChooser(Vars.cwd);
                    ConfigFileFilter csv = new ConfigFileFilter("csv");
                    jfc.addChoosableFileFilter(csv);
                    jfc.setAcceptAllFileFilterUsed(false);
                    jfc.setDialogTitle("Select Thesaurus File to Compare with Current Thesaurus");
                    jfc.setApproveButtonText("Select");
                    int returnVal = jfc.showOpenDialog(me);
                    if (returnVal == JFileChooser.APPROVE_OPTION) {
                        try {
                            reset();
                            file2 = jfc.getSelectedFile();

                            tm.compareWith(file2);
                            tm.fireTableDataChanged();
                            jTable.revalidate();
                            ccr.revalidate();
                            TASK_STATE = 4;
                            filemenu.setEnabled(false);
                            editmenu.setEnabled(false);
                            helpmenu.setEnabled(false);
                            proceduresmenu.setEnabled(false);
                            jAddButton.setEnabled(false);
                            jTable.setRowSorter(null);

                            tmProgress = new ProgressMonitor(me, "Comparing files.", "Compare File", 0, 100);
                            tm.setProgressMonitor(tmProgress);

                            tm.compare(me);
                        } catch (Exception ex) {
                            System.out.println("EXCEPTION " + ex);
                            ex.printStackTrace();
                        }
                    }
                }
            }
        });

        // Add concept...
        menuItem = new JMenuItem("Add Terms from Concept List", new ImageIcon(Vars.icons + "conceptlist.png"));
        // Add Terms from Concept List reads the first field of every line after the header of a
        // chosen CSV and adds it as a From term with an empty To value. It also works when nothing
        // is loaded.
        editmenu.add(menuItem);
        menuItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                JFileChooser jfc = new JFileChooser(Vars.cwd);
                jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
                jfc.setMultiSelectionEnabled(false);
                jfc.setDialogTitle("Select a Concept List File from which to Add Terms");
                jfc.setApproveButtonText("Select");
                ConfigFileFilter config = new ConfigFileFilter("csv");
                jfc.addChoosableFileFilter(config);
                jfc.setAcceptAllFileFilterUsed(false);
                int returnVal = jfc.showOpenDialog(me);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    // Importing terms works on an empty editor too. The first import sets up the
                    // renderer, the same as the first manual pair does.
                    if (!initialized) {
                        initialized = true;
                        jLabelFile.setText("New Untitled File");
                        ccr = new ColorColumnRenderer();
                        // Unlike the first-pair setup, no sorter is built here. The sorter is
                        // installed after the import instead.
                        for (int k = 1; k < tm.getColumnCount(); k++) {
                            TableColumn tc = jTable.getColumnModel().getColumn(k);
                            tc.setCellRenderer(ccr);
                        }
                        ccr.revalidate();
                    }
                    // The sorter is dropped while rows are appended and reinstalled after the
                    // import finishes.
                    jTable.setRowSorter(null);
                    StringTokenizer st = null;
                    String fileName = jfc.getSelectedFile().getPath();
                    Vars.cwd = fileName;
                    BufferedReader r = null;
                    int count = 0;
                    try {
                        r = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "utf-8"));
                        // skip the header line
                        String text = r.readLine();
                        // An empty file, or one with only a header line, leaves text null, adds
                        // nothing and prints the no-terms message.
                        text = r.readLine();
                        while (text != null) {
                            // Commas and double quotes are both delimiters, so only the first
                            // field is used, with any quoting removed. For example, "\"war,
                            // armed\",3" yields "war". Each term is added with an empty To value.
                            st = new StringTokenizer(text, ",\"");
                            // A line made only of commas and quotes has no tokens, so it is
                            // skipped and not counted.
                            if (st.hasMoreTokens()) {
                                String from = st.nextToken();
                                tm.addInput(from.trim(), "");
                                ++count;
                            }
                            text = r.readLine();
                        }
                        // For example, three data lines print "3 terms were added ...", one prints
                        // the singular message, and none prints the no-terms message, each
                        // followed by the file path.
                        if (count > 0) {
                            if (count > 1) {
                                System.out.println(count + " terms were added from the selected Concept List file:");
                            } else {
                                System.out.println("One term was added from the selected Concept List file:");
                            }
                        } else {
                            System.out.println("No terms were added from the selected Concept List file:");
                        }
                        System.out.println(fileName);
                        TableRowSorter tableRowSorter = new TableRowSorter(tm);
                        // This loop starts at column 0, so here the Select column also gets
                        // EComparator. The other setup paths skip column 0.
                        for (int k = 0; k < tm.getColumnCount(); k++) {
                            tableRowSorter.setComparator(k, new EComparator());
                        }
                        jTable.setRowSorter(tableRowSorter);
                    } catch (IOException ex) {
                        // If reading fails partway, the terms already added stay in the table and
                        // no sorter is installed again.
                        System.out.println(Debug.exceptionMessage("GeneralizationViewerGUI:<init>()"));
                        ex.printStackTrace();
                    }
                } else {
                    JOptionPane.showMessageDialog(me, "Concept List file selection was aborted.", "Thesauri Editor", JOptionPane.WARNING_MESSAGE);
                }
            }
        });

        // Add bigrams/trigrams...
        menuItem = new JMenuItem("Add Terms from NGram", new ImageIcon(Vars.icons + "bigrams.png"));
        // Add Terms from NGram works like the concept-list import on a chosen NGram CSV: the first
        // field of each data line becomes a From term with an empty To value.
        editmenu.add(menuItem);
        menuItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                JFileChooser jfc = new JFileChooser(Vars.cwd);
                jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
                jfc.setMultiSelectionEnabled(false);
                jfc.setDialogTitle("Select an NGram File from which to Add Terms");
                jfc.setApproveButtonText("Select");
                ConfigFileFilter config = new ConfigFileFilter("csv");
                jfc.addChoosableFileFilter(config);
                jfc.setAcceptAllFileFilterUsed(false);
                int returnVal = jfc.showOpenDialog(me);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    if (!initialized) {
                        initialized = true;
                        jLabelFile.setText("New Untitled File");
                        ccr = new ColorColumnRenderer();
                        for (int k = 1; k < tm.getColumnCount(); k++) {
                            TableColumn tc = jTable.getColumnModel().getColumn(k);
                            tc.setCellRenderer(ccr);
                        }
                        ccr.revalidate();
                    }
                    jTable.setRowSorter(null);
                    StringTokenizer st = null;
                    String fileName = jfc.getSelectedFile().getPath();
                    Vars.cwd = fileName;
                    BufferedReader r = null;
                    int count = 0;
                    try {
                        r = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "utf-8"));
                        // skip the header line
                        String text = r.readLine();
                        text = r.readLine();
                        while (text != null) {
                            // Commas and double quotes both split, so only the first token of each
                            // line is used, without its quotes.
                            st = new StringTokenizer(text, ",\"");
                            if (st.hasMoreTokens()) {
                                String from = st.nextToken();
                                tm.addInput(from.trim(), "");
                                ++count;
                            }
                            text = r.readLine();
                        }
                        if (count > 0) {
                            if (count > 1) {
                                System.out.println(count + " terms were added from the selected NGram file:");
                            } else {
                                System.out.println("One term was added from the selected NGram file:");
                            }
                        } else {
                            System.out.println("No terms were added from the selected NGram file:");
                        }
                        System.out.println(fileName);
                        // As in the concept-list import, column 0 also gets EComparator here.
                        TableRowSorter tableRowSorter = new TableRowSorter(tm);
                        for (int k = 0; k < tm.getColumnCount(); k++) {
                            tableRowSorter.setComparator(k, new EComparator());
                        }
                        jTable.setRowSorter(tableRowSorter);
                    } catch (IOException ex) {
                        System.out.println(Debug.exceptionMessage("DeleteTableGUI:<init>()"));
                        ex.printStackTrace();
                    }
                } else {
                    JOptionPane.showMessageDialog(me, "NGram file selection was aborted.", "Thesauri Editor", JOptionPane.WARNING_MESSAGE);
                }
            }
        });

        // Add stemmed terms...
        menuItem = new JMenuItem("Add Stemmed Terms", new ImageIcon(Vars.icons + "stemming.png"));
        // Add Stemmed Terms asks for a stemmer and its options, then runs stemming inside tm as a
        // locked task that adds stemmed rows to the table.
        editmenu.add(menuItem);
        menuItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (!initialized) {
                    JOptionPane.showMessageDialog(me, "No Thesaurus File Loaded", "ERROR", JOptionPane.ERROR_MESSAGE, new ImageIcon(bad));
                } else {
                    Object[] stemOptions = {"K-Stemming", "Porter Stemming"};
                    Object stemValue = JOptionPane.showInputDialog(me, "Select Type of Stemming", "Stem Selection", JOptionPane.QUESTION_MESSAGE, null, stemOptions, stemOptions[0]);
                    String inputValue;
                    // A closed dialog gives null, which reaches the cancellation message at the
                    // bottom of this handler.
                    if (stemValue != null) {
                        inputValue = stemValue.toString();
                    } else {
                        inputValue = null;
                    }
                    if (inputValue != null) {
                        // Any choice other than K-Stemming takes the Porter path, which asks three
                        // more questions: language, capitalization and which words to stem.
                        if (!inputValue.equals("K-Stemming")) { // Requires Porter Stemmer options
                            // Get operating language
                            Object[] langOptions = {"Danish", "Dutch", "English", "Finnish", "French", "German", "Italian", "Norwegian", "Portuguese", "Russian", "Spanish", "Swedish"};
                            // The language name is passed on to pStem exactly as it appears in
                            // this list.
                            Object langValue = JOptionPane.showInputDialog(me, "Select Porter Language", "Porter Stemmer", JOptionPane.QUESTION_MESSAGE, null, langOptions, langOptions[0]);
                            if (langValue != null) {
                                // Determine stem capitalization
                                int n = JOptionPane.showConfirmDialog(me, "Stem capitalization?", "Porter Stemming", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                                // Closing the dialog or pressing Cancel both count as cancelling.
                                // Only Yes or No continue.
                                if (n != JOptionPane.YES_OPTION && n != JOptionPane.NO_OPTION) {
                                    JOptionPane.showMessageDialog(me, "Stemming was cancelled.", "Notice", JOptionPane.INFORMATION_MESSAGE);
                                } else {
                                    // Ask which words to stem
                                    Object[] selectWordOptions = {"Stem all words",
                                        "Stem only words ending in ed, ing or er.",
                                        "Stem all words except those ending in ed, ing, or er.",
                                        "Stem only words ending in 's, s or ies.",
                                        "Stem all words except those ending in 's, s or ies."
                                    };
                                    Object selectWordValue = JOptionPane.showInputDialog(me,
                                            "Which words would you like to stem?",
                                            "Input",
                                            JOptionPane.QUESTION_MESSAGE,
                                            null,
                                            selectWordOptions,
                                            selectWordOptions[0]);
                                    String myOption;
                                    if (selectWordValue == null) {
                                        myOption = null;
                                        JOptionPane.showMessageDialog(me, "Stemming was cancelled.", "Notice", JOptionPane.INFORMATION_MESSAGE);
                                    } else {
                                        myOption = selectWordValue.toString();
                                        // "Stem all words" matches none of the labels, so
                                        // wordSuffix stays null for it. The four labels must match
                                        // the option strings exactly, apart from case.
                                        String wordSuffix = null;
                                        if (myOption.equalsIgnoreCase("Stem only words ending in ed, ing or er.")) {
                                            wordSuffix = "only_ing";
                                        } else if (myOption.equalsIgnoreCase("Stem all words except those ending in ed, ing, or er.")) {
                                            wordSuffix = "no_ing";
                                        } else if (myOption.equalsIgnoreCase("Stem only words ending in 's, s or ies.")) {
                                            wordSuffix = "only_ies";
                                        } else if (myOption.equalsIgnoreCase("Stem all words except those ending in 's, s or ies.")) {
                                            wordSuffix = "no_ies";
                                        }
                                        // answering "No" leaves capitalized words unstemmed
                                        boolean noCaps = false;
                                        if (n == JOptionPane.NO_OPTION) {
                                            noCaps = true;
                                        }
                                        String language = langValue.toString();
                                        if (language != null) {
                                            // TASK_STATE 3 marks a Porter stemming run and
                                            // TASK_STATE 2 a K-stemming run. Neither marks the
                                            // table as sorted when it finishes.
                                            TASK_STATE = 3;
                                            filemenu.setEnabled(false);
                                            editmenu.setEnabled(false);
                                            helpmenu.setEnabled(false);
                                            proceduresmenu.setEnabled(false);
                                            jAddButton.setEnabled(false);
                                            jTable.setRowSorter(null);

                                            tmProgress = new ProgressMonitor(me, "Adding stemmed terms.", "Stemming in Progress", 0, 100);
                                            tm.setProgressMonitor(tmProgress);

                                            // pStem gets the language, noCaps true when the user
                                            // answered No, and the suffix filter, where null means
                                            // every word.
                                            tm.pStem(me, language, noCaps, wordSuffix);
                                        }
                                    }
                                }
                            } else {
                                JOptionPane.showMessageDialog(me, "Stemming was cancelled.", "Notice", JOptionPane.INFORMATION_MESSAGE);
                            }
                        } else { // K-Stemming
                            // Same Yes, No and Cancel handling as the Porter path. Only Yes or No
                            // go on.
                            int n = JOptionPane.showConfirmDialog(me, "Stem capitalization?", "K-Stemmer", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                            if (n != JOptionPane.YES_OPTION && n != JOptionPane.NO_OPTION) {
                                JOptionPane.showMessageDialog(me, "Stemming was cancelled.", "Notice", JOptionPane.INFORMATION_MESSAGE);
                            } else {
                                // The two branches differ only in the flag given to kStem: Yes
                                // stems capitalized words too.
                                if (n == JOptionPane.YES_OPTION) {
                                    TASK_STATE = 2;
                                    filemenu.setEnabled(false);
                                    editmenu.setEnabled(false);
                                    helpmenu.setEnabled(false);
                                    proceduresmenu.setEnabled(false);
                                    jAddButton.setEnabled(false);
                                    jTable.setRowSorter(null);

                                    tmProgress = new ProgressMonitor(me, "Adding stemmed terms.", "Stemming in Progress", 0, 100);
                                    tm.setProgressMonitor(tmProgress);

                                    // kStem with true also stems capitalized words. The branch
                                    // below passes false and is otherwise identical.
                                    tm.kStem(me, true);
                                } else {
                                    TASK_STATE = 2;
                                    filemenu.setEnabled(false);
                                    editmenu.setEnabled(false);
                                    helpmenu.setEnabled(false);
                                    proceduresmenu.setEnabled(false);
                                    jAddButton.setEnabled(false);
                                    jTable.setRowSorter(null);

                                    tmProgress = new ProgressMonitor(me, "Adding stemmed terms.", "Stemming in Progress", 0, 100);
                                    tm.setProgressMonitor(tmProgress);

                                    tm.kStem(me, false);
                                }
                            }
                        }
                    } else {
                        JOptionPane.showMessageDialog(me, "Stemming was cancelled.", "Notice", JOptionPane.INFORMATION_MESSAGE);
                    }
                }
            }
        });

        // Select all
        menuItem = new JMenuItem("Select All", new ImageIcon(Vars.icons + "all.png"));
        // Select All ticks the checkbox of every model row. Remove Selected would then delete
        // every row and return the editor to the unloaded state.
        editmenu.add(menuItem);
        menuItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (!initialized) {
                    JOptionPane.showMessageDialog(me, "No Thesaurus File Loaded", "ERROR", JOptionPane.ERROR_MESSAGE, new ImageIcon(bad));
                } else {
                    for (int k = 0; k < tm.getRowCount(); k++) {
                        // Column 0 holds Boolean checkbox values, which Remove Selected reads.
                        tm.setValueAt(new Boolean(true), k, 0);
                    }
                }
            }
        });

        // Select none
        menuItem = new JMenuItem("Select None", new ImageIcon(Vars.icons + "none.png"));
        editmenu.add(menuItem);
        menuItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (!initialized) {
                    JOptionPane.showMessageDialog(me, "No Thesaurus File Loaded", "ERROR", JOptionPane.ERROR_MESSAGE, new ImageIcon(bad));
                } else {
                    for (int k = 0; k < tm.getRowCount(); k++) {
                        // Unticks every row, so Remove Selected then deletes nothing.
                        tm.setValueAt(new Boolean(false), k, 0);
                    }
                }
            }
        });

        // Remove selected
        menuItem = new JMenuItem("Remove Selected", new ImageIcon(Vars.icons + "delete.png"));
        // Remove Selected deletes every row whose checkbox in column 0 is ticked.
        editmenu.add(menuItem);
        menuItem.addActionListener(new ActionListener() {

            @SuppressWarnings("unchecked")
            public void actionPerformed(ActionEvent e) {
                if (!initialized) {
                    JOptionPane.showMessageDialog(me, "No Thesaurus File Loaded", "ERROR", JOptionPane.ERROR_MESSAGE, new ImageIcon(bad));
                } else {
                    // Model row indices are collected first and then deleted in one call, so
                    // removing rows does not shift indices while the loop is still scanning.
                    ArrayList rowsToRemove = new ArrayList();
                    // equals compares values, so any Boolean true in column 0 matches, not only
                    // this one instance.
                    Boolean shouldRemove = new Boolean(true);
                    for (int k = 0; k < tm.getRowCount(); k++) {
                        // The loop reads the model, not the view, so the indices stay correct
                        // while a sorter is active.
                        if (tm.getRowAt(k).getValue(0).equals(shouldRemove)) {
                            rowsToRemove.add(new Integer(k));
                        }
                    }
                    tm.deleteRows(rowsToRemove);
                    jTable.revalidate();
                    // An emptied table returns the editor to the unloaded state. Save and the Edit
                    // actions then refuse to run until new content is added.
                    if (tm.getRowCount() == 0) {
                        initialized = false;
                        jTable.setRowSorter(null);
                    }
                }
            }
        });

        // Spell check
        menuItem = new JMenuItem("Indentify Possible Misspellings", new ImageIcon(Vars.icons + "spellcheck.png"));
        // Identify Possible Misspellings locks the UI and lets tm check the table against the
        // spelling index as a task with a progress monitor.
        editmenu.add(menuItem);
        menuItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (initialized) {
                    filemenu.setEnabled(false);
                    editmenu.setEnabled(false);
                    proceduresmenu.setEnabled(false);
                    helpmenu.setEnabled(false);
                    jAddButton.setEnabled(false);
                    // TASK_STATE is left as the previous task set it, and propertyChange reads
                    // that value when this check finishes.
                    jTable.setRowSorter(null);
                    tmProgress = new ProgressMonitor(me, "Checking for misspellings.", "Spell Check", 0, 100);
                    // Both delays are set to zero so the monitor shows at once, since the check
                    // can take a while.
                    tmProgress.setMillisToDecideToPopup(0);
                    tmProgress.setMillisToPopup(0);
                    tm.setProgressMonitor(tmProgress);
                    // spellChecker is null if building the index failed at startup.
                    // checkForMisspellings receives it as it is.
                    tm.checkForMisspellings(me, spellChecker);
                } else {
                    JOptionPane.showMessageDialog(me, "No Thesaurus File Loaded", "ERROR", JOptionPane.ERROR_MESSAGE, new ImageIcon(bad));
                }
            }
        });

        // Find
        menuItem = new JMenuItem("Find", new ImageIcon(Vars.icons + "find.png"));
        // Find highlights in cyan every cell outside the checkbox column that matches the search
        // term, and prints how many cells matched to the message window.
        editmenu.add(menuItem);
        menuItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (!initialized) {
                    JOptionPane.showMessageDialog(me, "No Thesaurus File Loaded", "ERROR", JOptionPane.ERROR_MESSAGE, new ImageIcon(bad));
                } else {
                    try {
                        String searchInput = JOptionPane.showInputDialog(me, "Please enter a search term.", "Search", JOptionPane.QUESTION_MESSAGE);
                        // matchCount counts cells, not rows, so a term found in two columns of one
                        // row counts twice.
                        int matchCount = 0;
                        if (searchInput != null) {
                            String searchTerm = searchInput.trim();
                            // Matching ignores case because both the search term and every cell
                            // are uppercased.
                            searchTerm = searchTerm.toUpperCase();
                            if (searchTerm.length() == 0) {
                                JOptionPane.showMessageDialog(me, "Error: invalid search term entered.", "ERROR", JOptionPane.WARNING_MESSAGE);
                                return;
                            } else if (searchTerm.contains("*")) {
                                // A term with at least one '*' is searched as a regular
                                // expression. Without one, it is compared as plain text.
                                System.out.println("Searching current Thesaurus for wild card term \"" + searchInput + "\".");
                                // turn each '*' into "\S*"
                                String regex = new String();
                                // Each '*' becomes "\S*", which matches any run of non-whitespace.
                                // For example, "WAR*" becomes "WAR\S*", which matches "WARFARE"
                                // but not "WAR ZONE". Other characters go into the regex
                                // unescaped.
                                for (int k = 0; k < searchTerm.length(); k++) {
                                    char c = searchTerm.charAt(k);
                                    if (c == '*') {
                                        // A term of only "*" becomes "\S*", which matches every
                                        // cell that holds no whitespace, empty cells included.
                                        regex += "\\S" + c;
                                    } else {
                                        regex += c;
                                    }
                                }
                                // The generated pattern is printed, so the user can see how the
                                // term was read.
                                System.out.println(regex);
                                // Other characters keep their regex meaning. For example, "W.R*"
                                // becomes "W.R\S*", and '.' lets it match "WARS".
                                Pattern pattern = Pattern.compile(regex);
                                for (int k = 0; k < tm.getRowCount(); k++) {
                                    // Columns start at 1, so checkbox values are never searched.
                                    // Each matching cell is fired on its own so the view repaints
                                    // it.
                                    for (int i = 1; i < tm.getColumnCount(); i++) {
                                        // matches() must cover the whole cell, so "WAR*" does not
                                        // hit "COLD WAR". Column 0, the checkbox column, is
                                        // skipped.
                                        if (pattern.matcher(tm.getValueAt(k, i).toString().toUpperCase()).matches()) {
                                            // Matches are highlighted in cyan. Earlier highlights
                                            // stay until Reset Colors.
                                            tm.getRowAt(k).updateColorAtCell(Color.CYAN, i);
                                            tm.fireTableCellUpdated(k, i);
                                            ++matchCount;
                                        }
                                    }
                                }
                            } else {
                                System.out.println("Searching current Thesaurus for the term \"" + searchInput + "\".");
                                for (int k = 0; k < tm.getRowCount(); k++) {
                                    for (int i = 1; i < tm.getColumnCount(); i++) {
                                        // Without a wildcard, a cell matches only if its whole
                                        // text equals the term, ignoring case.
                                        if (tm.getValueAt(k, i).toString().toUpperCase().equals(searchTerm)) {
                                            tm.getRowAt(k).updateColorAtCell(Color.CYAN, i);
                                            tm.fireTableCellUpdated(k, i);
                                            ++matchCount;
                                        }
                                    }
                                }
                            }
                            // The renderer is revalidated once, after all highlights are set.
                            ccr.revalidate();
                            // For example, three matching cells print "... appears in the current
                            // Thesaurus 3 times."
                            if (matchCount > 0) {
                                System.out.print("The search term \"" + searchInput + "\" appears in the current Thesaurus ");
                                if (matchCount == 1) {
                                    System.out.println("one time.");
                                } else {
                                    System.out.println(matchCount + " times.");
                                }
                            } else {
                                System.out.println("The search term \"" + searchInput + "\" does not appear in the current Thesaurus.");
                            }
                        } else {
                            JOptionPane.showMessageDialog(me, "Search was canceled.", "Search", JOptionPane.INFORMATION_MESSAGE);
                        }
                    } catch (Exception ex) {
                        // Any failure, including an invalid regex built from the term, is only
                        // printed to the message window.
                        System.out.println(ex);
                    }
                }
            }
        });

        // Reset colors...
        menuItem = new JMenuItem("Reset Colors", new ImageIcon(Vars.icons + "resetcolors.png"));
        // Reset Colors clears every highlight through reset, or shows the not-loaded error.
        editmenu.add(menuItem);
        menuItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                reset();
            }
        });

        // Procedures
        proceduresmenu = new JMenu("Procedures");
        // Procedures work on files chosen in dialogs, not on the loaded table. Most of them run as
        // separate Java processes through runProcess.
        proceduresmenu.setMnemonic('P');
        bar.add(proceduresmenu);

        // Stem file...
        menuItem = new JMenuItem("Apply Stemming to Thesaurus File", new ImageIcon(Vars.icons + "stemthes.png"));
        // Apply Stemming to Thesaurus File collects the stemming options, then an input CSV and an
        // output path. It runs EditorPStem or EditorKStem as a separate process that writes the
        // stemmed file.
        proceduresmenu.add(menuItem);
        menuItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                final JFileChooser jfc;
                int returnVal = JFileChooser.CANCEL_OPTION;

                // The chooser is built before any option dialog and reused for both the input and
                // the output choice.
                jfc = new JFileChooser(Vars.cwd);
                jfc.setDialogTitle("Select Thesaurus File to Stem");
                jfc.setApproveButtonText("Select");
                jfc.setMultiSelectionEnabled(false);
                ConfigFileFilter csv = new ConfigFileFilter("csv");
                jfc.addChoosableFileFilter(csv);
                jfc.setAcceptAllFileFilterUsed(false);
                jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);

                Object[] stemOptions = {"K-Stemming", "Porter Stemming"};
                Object stemValue = JOptionPane.showInputDialog(me, "Select Type of Stemming", "Input", JOptionPane.QUESTION_MESSAGE, null, stemOptions, stemOptions[0]);
                String inputValue;
                if (stemValue != null) {
                    inputValue = stemValue.toString();
                } else {
                    inputValue = null;
                }
                if (inputValue != null) {
                    if (!inputValue.equals("K-Stemming")) {
                        // Get operating language
                        Object[] langOptions = {"Danish", "Dutch", "English", "Finnish", "French", "German", "Italian", "Norwegian", "Portuguese", "Russian", "Spanish", "Swedish"};
                        Object langValue = JOptionPane.showInputDialog(me, "Select Porter Language", "Input", JOptionPane.QUESTION_MESSAGE, null, langOptions, langOptions[0]);
                        String language = null;
                        String wordSuffix = null;
                        if (langValue != null) {
                            // Determine stem capitalization
                            int n = JOptionPane.showConfirmDialog(me, "Stem capitalization?", "Porter Stemming", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                            if (n != JOptionPane.YES_OPTION && n != JOptionPane.NO_OPTION) {
                                JOptionPane.showMessageDialog(me, "Stemming was cancelled.", "Notice", JOptionPane.INFORMATION_MESSAGE);
                            } else {
                                // Ask which words to stem
                                Object[] selectWordOptions = {"Stem all words",
                                    "Stem only words ending in ed, ing or er.",
                                    "Stem all words except those ending in ed, ing, or er.",
                                    "Stem only words ending in 's, s or ies.",
                                    "Stem all words except those ending in 's, s or ies."
                                };
                                Object selectWordValue = JOptionPane.showInputDialog(me,
                                        "Which words would you like to stem?",
                                        "Input",
                                        JOptionPane.QUESTION_MESSAGE,
                                        null,
                                        selectWordOptions,
                                        selectWordOptions[0]);
                                String myOption;
                                if (selectWordValue == null) {
                                    myOption = null;
                                    JOptionPane.showMessageDialog(me, "Stemming was cancelled.", "Notice", JOptionPane.INFORMATION_MESSAGE);
                                } else {
                                    myOption = selectWordValue.toString();
                                    if (myOption.equalsIgnoreCase("Stem only words ending in ed, ing or er.")) {
                                        wordSuffix = "only_ing";
                                    } else if (myOption.equalsIgnoreCase("Stem all words except those ending in ed, ing, or er.")) {
                                        wordSuffix = "no_ing";
                                    } else if (myOption.equalsIgnoreCase("Stem only words ending in 's, s or ies.")) {
                                        wordSuffix = "only_ies";
                                    } else if (myOption.equalsIgnoreCase("Stem all words except those ending in 's, s or ies.")) {
                                        wordSuffix = "no_ies";
                                    }

                                    // answering "No" passes "no_caps" to the stemmer
                                    int noCapsFlag = 0;
                                    if (n == JOptionPane.NO_OPTION) {
                                        noCapsFlag = 1;
                                    }
                                    language = langValue.toString();
                                    if (language != null) {
                                        // The input file is asked for only after all stemming
                                        // options are chosen, and the same chooser is reused for
                                        // the output location.
                                        returnVal = jfc.showOpenDialog(me);
                                        if (returnVal != JFileChooser.APPROVE_OPTION) {
                                            JOptionPane.showMessageDialog(me, "Stemming was cancelled.", "Notice", JOptionPane.INFORMATION_MESSAGE);
                                        } else {
                                            // Reusing the chooser keeps it in the input file's
                                            // folder, so the save dialog starts there.
                                            Vars.cwd = jfc.getSelectedFile().getPath();
                                            String path = jfc.getSelectedFile().getPath();
                                            jfc.setDialogTitle("Select where to Save the Stemmed Thesaurus File");
                                            jfc.setApproveButtonText("Save");
                                            returnVal = jfc.showSaveDialog(me);

                                            if (returnVal != JFileChooser.APPROVE_OPTION) {
                                                JOptionPane.showMessageDialog(me, "Stemming was cancelled.", "Notice", JOptionPane.INFORMATION_MESSAGE);
                                            } else {
                                                Vars.cwd = jfc.getSelectedFile().getPath();
                                                String outPath = jfc.getSelectedFile().getPath();

                                                // ".csv" is appended as in Save As. For example,
                                                // "out" becomes "out.csv".
                                                if (!outPath.endsWith(".csv")) {
                                                    outPath += ".csv";
                                                }

                                                // dir needs to exist
                                                File dir = new File(outPath.substring(0, outPath.lastIndexOf(File.separator)));
                                                // The folder is the part of outPath before the last
                                                // platform separator. For example,
                                                // C:\res\stem\out.csv gives C:\res\stem, which
                                                // mkdirs creates together with any missing parents.
                                                if (dir.exists()) {
                                                    if (!dir.isDirectory()) {
                                                        JOptionPane.showMessageDialog(me, "Cannot create output directory.\nFile with same name exists.", "NOT DONE", JOptionPane.ERROR_MESSAGE);
                                                        return;
                                                    }
                                                } else {
                                                    if (!dir.mkdirs()) {
                                                        JOptionPane.showMessageDialog(me, "Unable to create the output directory.", "NOT DONE", JOptionPane.ERROR_MESSAGE);
                                                        return;
                                                    }
                                                }

                                                // Build the stemming command
                                                String stemCmd[] = null;

                                                // "no_caps" is added only when the user answered No
                                                // to stemming capitalization. It sits before the
                                                // word-suffix argument, so the two commands differ
                                                // in argument count.
                                                if (noCapsFlag != 0) {

                                                    String cmd = Vars.lib + "am3.jar" + File.pathSeparator + Vars.lib + "crf.jar";
                                                    stemCmd = new String[]{
                                                        "java",
                                                        "-Xmx1024m",
                                                        "-cp", cmd,
                                                        "edu.cmu.casos.automap.EditorPStem",
                                                        path,
                                                        outPath,
                                                        language,
                                                        "no_caps",
                                                        wordSuffix
                                                    };
                                                } else {
                                                    String cmd = Vars.lib + "am3.jar" + File.pathSeparator + Vars.lib + "crf.jar";
                                                    stemCmd = new String[]{
                                                        "java",
                                                        "-Xmx1024m",
                                                        "-cp", cmd,
                                                        "edu.cmu.casos.automap.EditorPStem",
                                                        path,
                                                        outPath,
                                                        language,
                                                        wordSuffix
                                                    };
                                                }
                                                // A null suffix means "Stem all words", so the last
                                                // element, that null, is dropped before the command
                                                // runs. For example, without no_caps the 9-entry
                                                // command becomes 8 entries ending in the language,
                                                // and with no_caps 10 entries become 9 ending in
                                                // "no_caps".
                                                if (wordSuffix == null) {
                                                    stemCmd = Arrays.copyOf(stemCmd, stemCmd.length - 1);
                                                }

                                                // Success means exit code 0 from the child, whose
                                                // output has already been echoed to the message
                                                // window.
                                                if (runProcess(stemCmd)) {
                                                    JOptionPane.showMessageDialog(me, "Thesaurus Stemming Completed.", "ALL DONE", JOptionPane.INFORMATION_MESSAGE, new ImageIcon(allDoneIcon));
                                                    System.out.println("Stemmed Thesaurus File was saved in " + outPath);
                                                } else {
                                                    JOptionPane.showMessageDialog(me, "Thesaurus Stemming Failed", "ERROR", JOptionPane.INFORMATION_MESSAGE);
                                                }
                                            }
                                        }
                                    }

                                }
                            }
                        } else {
                            JOptionPane.showMessageDialog(me, "Stemming was cancelled.", "Notice", JOptionPane.INFORMATION_MESSAGE);
                        }
                    } else { // K-Stemming
                        // Determine stem capitalization
                        int n = JOptionPane.showConfirmDialog(me, "Stem Capitalization?", "Input", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                        // K-stemming needs only the capitalization answer before the file dialogs
                        // open.
                        if (n != JOptionPane.YES_OPTION && n != JOptionPane.NO_OPTION) {
                            JOptionPane.showMessageDialog(me, "Stemming was cancelled.", "Notice", JOptionPane.INFORMATION_MESSAGE);
                        } else {
                            returnVal = jfc.showOpenDialog(me);
                            if (returnVal != JFileChooser.APPROVE_OPTION) {
                                JOptionPane.showMessageDialog(me, "Stemming was cancelled.", "Notice", JOptionPane.INFORMATION_MESSAGE);
                            } else {
                                Vars.cwd = jfc.getSelectedFile().getPath();
                                String path = jfc.getSelectedFile().getPath();
                                jfc.setDialogTitle("Select where to Save the Stemmed Thesaurus File");
                                jfc.setApproveButtonText("Save");
                                returnVal = jfc.showSaveDialog(me);
                                if (returnVal != JFileChooser.APPROVE_OPTION) {
                                    JOptionPane.showMessageDialog(me, "Stemming was cancelled.", "Notice", JOptionPane.INFORMATION_MESSAGE);
                                } else {
                                    Vars.cwd = jfc.getSelectedFile().getPath();
                                    String outPath = jfc.getSelectedFile().getPath();

                                    if (!outPath.endsWith(".csv")) {
                                        outPath += ".csv";
                                    }

                                    // Same folder check and creation as in the Porter branch.
                                    File dir = new File(outPath.substring(0, outPath.lastIndexOf(File.separator)));
                                    if (dir.exists()) {
                                        if (!dir.isDirectory()) {
                                            JOptionPane.showMessageDialog(me, "Cannot create output directory.\nFile with same name exists.", "NOT DONE", JOptionPane.ERROR_MESSAGE);
                                            return;
                                        }
                                    } else {
                                        if (!dir.mkdirs()) {
                                            JOptionPane.showMessageDialog(me, "Unable to create the output directory.", "NOT DONE", JOptionPane.ERROR_MESSAGE);
                                            return;
                                        }
                                    }

                                    // Build the stemming command
                                    String stemCmd[] = null;
                                    // K-stemming passes "y" or "n" for the capitalization answer
                                    // as the last argument.
                                    if (n == JOptionPane.YES_OPTION) {
                                        stemCmd = new String[]{
                                            "java",
                                            "-Xmx1024m",
                                            "-cp",
                                            Vars.lib + "am3.jar",
                                            "edu.cmu.casos.automap.EditorKStem",
                                            path,
                                            outPath,
                                            "y"
                                        };
                                    } else {
                                        stemCmd = new String[]{
                                            "java",
                                            "-Xmx1024m",
                                            "-cp",
                                            Vars.lib + "am3.jar",
                                            "edu.cmu.casos.automap.EditorKStem",
                                            path,
                                            outPath,
                                            "n"
                                        };

                                    }

                                    if (runProcess(stemCmd)) {
                                        JOptionPane.showMessageDialog(me, "Thesaurus Stemming Completed.", "ALL DONE", JOptionPane.INFORMATION_MESSAGE, new ImageIcon(allDoneIcon));
                                        System.out.println("Stemmed Thesaurus File was saved in " + outPath);
                                    } else {
                                        JOptionPane.showMessageDialog(me, "Thesaurus Stemming Failed", "ERROR", JOptionPane.INFORMATION_MESSAGE);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    JOptionPane.showMessageDialog(me, "Stemming was cancelled.", "Notice", JOptionPane.INFORMATION_MESSAGE);
                }
            }
        }
        );

        // Merge thesauri..
        menuItem = new JMenuItem("Merge Thesauri", new ImageIcon(Vars.icons + "mergegeneral.png"));
        proceduresmenu.add(menuItem);
        menuItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                MergeThesaurusDialog dlg = new MergeThesaurusDialog(me);
                String[] params = dlg.getParameters();
                // Null parameters mean the dialog was cancelled, so nothing runs.
                if (params != null) {
                    String cmd = Vars.lib + "am3.jar" + File.pathSeparator;
                    cmd += Vars.lib + "opencsv-2.3.jar" + File.pathSeparator;
                    // The merge classpath puts the graph library jar where the sort commands use
                    // am3gui.jar.
                    cmd += Vars.lib + "jgrapht-modified.6.jar";

                    String[] baseCommand = {
                        "java",
                        "-Xmx1024m",
                        "-cp", cmd,
                        "edu.cmu.casos.automap.MasterThesaurusMerge",
                        params[2]
                    };

                    // The command is the base command followed by every parameter except the last
                    // one. params[2] also appears right after the class name. For example, with
                    // four params the command has 6 + 3 = 9 entries: the six base entries, then
                    // params[0], params[1] and params[2].
                    String[] command = new String[params.length - 1 + baseCommand.length];
                    for (int i = 0; i < baseCommand.length; ++i) {
                        command[i] = baseCommand[i];
                    }

                    for (int i = 0; i < params.length - 1; ++i) {
                        command[baseCommand.length + i] = params[i];
                    }

                    if (!runProcess(command)) {
                        JOptionPane.showMessageDialog(me, "Merge Generalization Thesauri Failed", "ERROR", JOptionPane.ERROR_MESSAGE, new ImageIcon(bad));
                        return;
                    }

                    JOptionPane.showMessageDialog(me, "Merge Generalization Thesauri Complete", "ALL DONE", JOptionPane.INFORMATION_MESSAGE, new ImageIcon(allDoneIcon));
                }
            }
        });

        // Sort thesaurus...
        menuItem = new JMenuItem("Sort Thesaurus File", new ImageIcon(Vars.icons + "sortthesaurus.png"));
        proceduresmenu.add(menuItem);
        menuItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                ThesauriSortDialog dlg = new ThesauriSortDialog(me);
                String[] params = dlg.getParameters();
                if (params == null) {
                    return;
                }
                String cmd = Vars.lib + "am3.jar" + File.pathSeparator;
                cmd += Vars.lib + "opencsv-2.3.jar" + File.pathSeparator;
                cmd += Vars.lib + "am3gui.jar";

                // Indices 0 to 2 are read, so a non-null result from the dialog must hold at least
                // three entries. They follow the class name in order.
                String[] sortCmd = {
                    "java",
                    "-Xmx1024m",
                    "-cp", cmd,
                    "edu.cmu.casos.automap.ThesauriSort",
                    params[0],
                    params[1],
                    params[2]
                };

                if (!runProcess(sortCmd)) {
                    JOptionPane.showMessageDialog(me, "Sort Thesaurus Failed", "ERROR", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                System.out.println("Thesaurus Sorted");

                JOptionPane.showMessageDialog(me, "Sort Thesaurus Complete", "ALL DONE", JOptionPane.INFORMATION_MESSAGE, new ImageIcon(allDoneIcon));
                System.out.println("Sort Thesaurus output has been saved in " + params[1]);
            }
        });

        // Check thesaurus for missing entries...
        menuItem = new JMenuItem("Check Thesaurus for Missing Entries", new ImageIcon(Vars.icons + "thesentrymissing.png"));
        // Check Thesaurus for Missing Entries runs all three MasterThesaurus passes on a chosen
        // file and overwrites that file with the result.
        proceduresmenu.add(menuItem);
        menuItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                AutoMapJFileChooser fileChooser = new AutoMapJFileChooser(Vars.cwd);
                fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                fileChooser.setMultiSelectionEnabled(false);
                fileChooser.setDialogTitle("Select a Thesaurus File");
                fileChooser.setApproveButtonText("Select");
                // This filter is built with ".csv", while most other choosers use "csv".
                ConfigFileFilter config = new ConfigFileFilter(".csv");
                fileChooser.addChoosableFileFilter(config);
                fileChooser.setAcceptAllFileFilterUsed(false);
                fileChooser.setChooserButtonIcon(new ImageIcon(Vars.icons + "filegenthes.png"), "Select");
                fileChooser.setChooserButtonIcon(new ImageIcon(Vars.icons + "filecancel.png"), "Cancel");
                // Unlike the sort and merge actions, these checks run inside this JVM on the event
                // thread. The chooser's parent is Vars.parentFrame, not this window.
                int returnVal = fileChooser.showOpenDialog(Vars.parentFrame);

                if (returnVal != JFileChooser.APPROVE_OPTION) {
                    return;
                }

                String fileName = fileChooser.getSelectedFile().getPath();
                System.out.println("Selected file: " + fileName);

                // Each check loads the chosen file, runs its passes and writes the result back
                // over the same file. The full check runs the depth-first pass, then cycle
                // detection, then conflict removal, in that order.
                MasterThesaurus thesaurus = new MasterThesaurus(fileName);
                thesaurus.depthFirst();
                thesaurus.detectCycles();
                thesaurus.removeConflicts();
                thesaurus.writeToFile(fileName);

                JOptionPane.showMessageDialog(me, "The operation completed successfully.", "ALL DONE", JOptionPane.PLAIN_MESSAGE, new ImageIcon(allDoneIcon));
            }
        });

        // Check thesaurus for duplicate entries...
        menuItem = new JMenuItem("Check Thesaurus for Duplicate Entries", new ImageIcon(Vars.icons + "thesentrydup.png"));
        // Check for Duplicate Entries runs only the depth-first pass, then writes the result back
        // over the chosen file.
        proceduresmenu.add(menuItem);
        menuItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                AutoMapJFileChooser fileChooser = new AutoMapJFileChooser(Vars.cwd);
                fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                fileChooser.setMultiSelectionEnabled(false);
                fileChooser.setDialogTitle("Select a Thesaurus File");
                fileChooser.setApproveButtonText("Select");
                ConfigFileFilter config = new ConfigFileFilter(".csv");
                fileChooser.addChoosableFileFilter(config);
                fileChooser.setAcceptAllFileFilterUsed(false);
                fileChooser.setChooserButtonIcon(new ImageIcon(Vars.icons + "filegenthes.png"), "Select");
                fileChooser.setChooserButtonIcon(new ImageIcon(Vars.icons + "filecancel.png"), "Cancel");
                int returnVal = fileChooser.showOpenDialog(Vars.parentFrame);

                if (returnVal != JFileChooser.APPROVE_OPTION) {
                    return;
                }

                String fileName = fileChooser.getSelectedFile().getPath();
                System.out.println("Selected file: " + fileName);

                MasterThesaurus thesaurus = new MasterThesaurus(fileName);
                thesaurus.depthFirst();
                thesaurus.writeToFile(fileName);

                JOptionPane.showMessageDialog(me, "The operation completed successfully.", "ALL DONE", JOptionPane.PLAIN_MESSAGE, new ImageIcon(allDoneIcon));
            }
        });

        // Check thesaurus for circular logic...
        menuItem = new JMenuItem("Check Thesaurus for Circular Logic", new ImageIcon(Vars.icons + "circularlogic.png"));
        // Check for Circular Logic runs only cycle detection and writes the result back to the
        // same path.
        proceduresmenu.add(menuItem);
        menuItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                AutoMapJFileChooser fileChooser = new AutoMapJFileChooser(Vars.cwd);
                fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                fileChooser.setMultiSelectionEnabled(false);
                fileChooser.setDialogTitle("Select a Thesaurus File");
                fileChooser.setApproveButtonText("Select");
                ConfigFileFilter config = new ConfigFileFilter(".csv");
                fileChooser.addChoosableFileFilter(config);
                fileChooser.setAcceptAllFileFilterUsed(false);
                fileChooser.setChooserButtonIcon(new ImageIcon(Vars.icons + "filegenthes.png"), "Select");
                fileChooser.setChooserButtonIcon(new ImageIcon(Vars.icons + "filecancel.png"), "Cancel");
                int returnVal = fileChooser.showOpenDialog(Vars.parentFrame);

                if (returnVal != JFileChooser.APPROVE_OPTION) {
                    return;
                }

                String fileName = fileChooser.getSelectedFile().getPath();
                System.out.println("Selected file: " + fileName);

                MasterThesaurus thesaurus = new MasterThesaurus(fileName);
                thesaurus.detectCycles();
                thesaurus.writeToFile(fileName);

                JOptionPane.showMessageDialog(me, "The operation completed successfully.", "ALL DONE", JOptionPane.PLAIN_MESSAGE, new ImageIcon(allDoneIcon));
            }
        });

        // Check thesaurus for conflicting entries...
        menuItem = new JMenuItem("Check Thesaurus for Conflicting Entries", new ImageIcon(Vars.icons + "thesentryconflict.png"));
        // Check for Conflicting Entries runs only conflict removal and writes the result back. Its
        // filter is built with "csv", unlike the three other checks.
        proceduresmenu.add(menuItem);
        menuItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                AutoMapJFileChooser fileChooser = new AutoMapJFileChooser(Vars.cwd);
                fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                fileChooser.setMultiSelectionEnabled(false);
                fileChooser.setDialogTitle("Select a Thesaurus File");
                fileChooser.setApproveButtonText("Select");
                ConfigFileFilter config = new ConfigFileFilter("csv");
                fileChooser.addChoosableFileFilter(config);
                fileChooser.setAcceptAllFileFilterUsed(false);
                fileChooser.setChooserButtonIcon(new ImageIcon(Vars.icons + "filegenthes.png"), "Select");
                fileChooser.setChooserButtonIcon(new ImageIcon(Vars.icons + "filecancel.png"), "Cancel");
                int returnVal = fileChooser.showOpenDialog(Vars.parentFrame);

                if (returnVal != JFileChooser.APPROVE_OPTION) {
                    return;
                }

                String fileName = fileChooser.getSelectedFile().getPath();
                System.out.println("Selected file: " + fileName);

                MasterThesaurus thesaurus = new MasterThesaurus(fileName);
                thesaurus.removeConflicts();
                thesaurus.writeToFile(fileName);

                JOptionPane.showMessageDialog(me, "The operation completed successfully.", "ALL DONE", JOptionPane.PLAIN_MESSAGE, new ImageIcon(allDoneIcon));
            }
        });

        // Help menu
        helpmenu = new JMenu("Help");
        helpmenu.setMnemonic('H');
        bar.add(helpmenu);

        // Help Topics
        menuItem = new JMenuItem("Help Topics", new ImageIcon(Vars.icons + "help.png"));
        // Help Topics opens the shared help viewer by calling its main method with no arguments.
        helpmenu.add(menuItem);
        menuItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                AutoMapHelp.main(null);
            }
        });

        // About AutoMap
        menuItem = new JMenuItem("About Thesauri Editor", new ImageIcon(Vars.icons + "thesaurieditor.png"));
        // Shows a fixed About message with the editor's tool icon.
        helpmenu.add(menuItem);
        menuItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                JOptionPane.showMessageDialog(me, "AutoMap Thesaurus Editor\nCopyright 2008-2011\nNorthfield Research Group\nhttp://www.research-group.example", "AutoMap", JOptionPane.PLAIN_MESSAGE, new ImageIcon(Vars.icons + "thesaurieditortool.png"));
            }
        });

        // Create & set layout
        GroupLayout layout = new GroupLayout(getContentPane());
        // GroupLayout places the file label, the input row, the table and the message area. Each
        // component must appear in both the horizontal and the vertical group.
        getContentPane().setLayout(layout);

        // Make the layout look a bit nicer
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);

        // Add components
        // First, specify horizontal position
        GroupLayout.SequentialGroup horizontal = layout.createSequentialGroup();
        // Horizontally everything sits in one leading-aligned column: the file label with a
        // minimum width of 600, the table pane, the message pane, and the row of From and To
        // labels, fields and the Add button.
        horizontal.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jLabelFile, 600, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(jScrollPane).addComponent(out).addGroup(layout.createSequentialGroup().addComponent(jFirstWordLabel).addComponent(jWordTextField).addComponent(jSecondWordLabel).addComponent(jWordTextField2).addComponent(jAddButton)));
        layout.setHorizontalGroup(horizontal);

        // Now, specify vertical position
        GroupLayout.SequentialGroup vertical = layout.createSequentialGroup();
        // Vertically the label comes first, then a baseline-aligned group whose last member stacks
        // the Add button, the table pane and the message pane. Changing one axis without the other
        // breaks the layout.
        vertical.addComponent(jLabelFile).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jFirstWordLabel).addComponent(jWordTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, 1).addComponent(jSecondWordLabel).addComponent(jWordTextField2, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, 1).addGroup(layout.createSequentialGroup().addComponent(jAddButton).addComponent(jScrollPane).addComponent(out)));
        layout.setVerticalGroup(vertical);

        // pack sizes the window to the preferred layout before that size is recorded as the
        // minimum.
        pack();
        // The packed size becomes the minimum, so the window cannot shrink below its initial
        // layout.
        setMinimumSize(getSize());
    }

    // Writes current table (minus the "Select" column) to filepath
    // Returns true if successful
    // Returns false if write failed
    private boolean writeFile(String filePath) {
        // Writes a header of every column name after Select, then one record per model row,
        // through opencsv in UTF-8. For example, columns Select, conceptFrom and conceptTo with a
        // row (true, war, conflict) give the header conceptFrom,conceptTo and the record
        // war,conflict, each field quoted as CSVWriter does by default.
        try {
            CSVWriter writer = new CSVWriter(new OutputStreamWriter(new FileOutputStream(filePath), "UTF-8"));
            String[] headers = tm.getColumnNames();
            // This assumes at least one column, the Select column. With zero headers the array
            // size would be negative.
            String output[] = new String[headers.length - 1];
            for (int i = 1; i < headers.length; i++) {
                output[i - 1] = headers[i];
            }

            writer.writeNext(output);
            // Rows come from the model, so the file follows model order, not the order shown by an
            // active sorter.
            for (int j = 0; j < tm.getRowCount(); j++) {
                TERow row = tm.getRowAt(j);
                // The row width comes from the row itself, not the header, so each row is written
                // with its own size minus one.
                output = new String[row.getSize() - 1];
                for (int i = 1; i < row.getSize(); i++) {
                    // Every remaining cell is written through toString, so a null cell would throw
                    // here. A NullPointerException is not caught by this method.
                    output[i - 1] = row.getValue(i).toString();
                }
                writer.writeNext(output);
            }
            // Closing flushes the buffered output. An IOException here is caught like any other
            // and gives false.
            writer.close();
            return true;
        } catch (IOException ex) {
            // An IOException while opening or writing gives false, and the target may already hold
            // part of the table.
            return false;
        }
    }

    /**
     * Paints every row white to clear highlights from searches, comparisons or spell checks.
     * Without loaded content it only shows an error dialog. The callers below rely on the fact
     * that it does nothing else.
     */
    private void reset() {
        if (!initialized) {
            JOptionPane.showMessageDialog(this, "No Thesaurus File Loaded", "ERROR", JOptionPane.ERROR_MESSAGE, new ImageIcon(bad));
        } else {
            for (int k = 0; k < tm.getRowCount(); k++) {
                // updateColor paints the whole row, unlike Find's per-cell updateColorAtCell.
                tm.getRowAt(k).updateColor(Color.WHITE);
                // Each row is fired on its own so the view repaints it with the new colour.
                tm.fireTableRowsUpdated(k, k);
            }
            ccr.revalidate();
        }
    }

    /**
     * Progress listener for the long tasks started on tm (stemming, comparing, change lists, spell
     * checks). Each progress event updates the monitor. When the user cancels or tm reports the
     * task done, the menus and Add button are enabled again, because the starting action disabled
     * them. A fresh row sorter is also installed, because the starting action removed it.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        // Only events named "progress" are handled. Other property events from the task are
        // ignored.
        if ("progress" == evt.getPropertyName()) {
            // The value becomes the monitor's position, and every monitor created here has the
            // range 0 to 100. For example, 42 moves the bar and sets the note to "Completed: 42%".
            int progress = (Integer) evt.getNewValue();
            tmProgress.setProgress(progress);
            String message =
                    String.format("Completed: %d%%", progress);
            tmProgress.setNote(message);
            // Only the final event, cancelled or done, re-enables the UI. Events in between just
            // move the bar.
            if (tmProgress.isCanceled() || tm.isTaskDone()) {
                // A beep marks the end of the task, whether it was cancelled or finished.
                Toolkit.getDefaultToolkit().beep();
                if (tmProgress.isCanceled()) {
                    // Cancelling leaves initialized and alreadySorted as they were. Only a
                    // finished task changes them below.
                    tm.cancelTask(true);
                    JOptionPane.showMessageDialog(this, "The operation was cancelled.", "NOTICE", JOptionPane.ERROR_MESSAGE, new ImageIcon(bad));
                    filemenu.setEnabled(true);
                    editmenu.setEnabled(true);
                    helpmenu.setEnabled(true);
                    proceduresmenu.setEnabled(true);
                    jAddButton.setEnabled(true);
                } else {
                    filemenu.setEnabled(true);
                    editmenu.setEnabled(true);
                    helpmenu.setEnabled(true);
                    proceduresmenu.setEnabled(true);
                    // A finished task counts as loaded content even if the table was empty before,
                    // so Save and the Edit actions become available.
                    initialized = true;
                    jAddButton.setEnabled(true);
                    // TASK_STATE 1 is the only state that marks the table as sorted. Every other
                    // finished task (2 and 3 for stemming, 4 for compare and change list) clears
                    // the flag, so the next Save asks about sorting again.
                    if (TASK_STATE == 1) {
                        alreadySorted = true;
                    } else {
                        alreadySorted = false;
                    }

                }
                // Column 0 keeps the default comparator. Columns 1 onward use EComparator, the
                // same as in initializeColors.
                TableRowSorter tableRowSorter = new TableRowSorter(tm);
                for (int k = 1; k < tm.getColumnCount(); k++) {
                    tableRowSorter.setComparator(k, new EComparator());
                }
                // The sorter is installed on both the cancel and the done path, undoing the
                // removal made when the task started.
                jTable.setRowSorter(tableRowSorter);
            }
        }
    }

    /**
     * Runs an external command and waits for it to finish. It returns true only when the process
     * exits with code 0. An exception while starting or reading the process also gives false.
     * Standard error is merged into standard output, and both are read and echoed, one
     * space-indented line at a time, into the message window.
     */
    public static boolean runProcess(String[] cmd) {
        try {
            // quoteArray rewrites cmd itself, so callers must not reuse the array after this call
            // expecting the unquoted values.
            ProcessBuilder pb = new ProcessBuilder(GeneralizationViewerGUI.quoteArray(cmd));
            pb.redirectErrorStream(true);
            Process pr = pb.start();
            // The child's output is decoded with the platform default charset, since none is
            // given.
            BufferedReader buf = new BufferedReader(new InputStreamReader(pr.getInputStream()));
            String line = "";
            // Standard output is drained before waitFor, so a chatty child is not left blocked on
            // a full pipe while this thread waits.
            while ((line = buf.readLine()) != null) {
                System.out.println(" " + line);
            }
            buf.close();

            // This blocks the calling thread, which for every menu action here is the event
            // thread. The window stays unresponsive until the child exits.
            int code = pr.waitFor(); // wait for script to finish
            if (code != 0) {
                return false;
            }
        } catch (Exception ex) {
            System.out.println(Debug.exceptionMessage("GeneralizationViewerGUI.runProcess()"));
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * On Windows every argument is wrapped in double quotes so paths with spaces reach the child
     * process as one argument. An argument ending in a backslash gets one extra backslash before
     * the closing quote, so that backslash does not escape the quote. For example, C:\out\ becomes
     * "C:\out\\". The array is changed in place and the same array is returned. On other systems
     * it is returned untouched.
     */
    public static String[] quoteArray(String[] cmd) {
        // For example, on Windows the argument C:\My Files\in.csv becomes "C:\My Files\in.csv"
        // with the quotes as part of the string.
        if (System.getProperty("os.name").startsWith("Windows")) {
            for (int k = 0; k < cmd.length; k++) {
                if (cmd[k].endsWith("\\")) {
                    // quote ends with escape character
                    String sep = new Character((char) 34).toString(); // quote
                    // The extra backslash pairs with the trailing one, so the closing quote still
                    // ends the argument.
                    cmd[k] = sep + cmd[k] + "\\\"";
                } else {
                    // Adding a char to a String gives a String, so this wraps the argument in
                    // double quotes.
                    cmd[k] = '"' + cmd[k] + '"';
                }
            }
        }
        return cmd;
    }

    /**
     * Sets the directory globals in Vars, applies the system look and feel, and creates and shows
     * the window on the event thread. The icon fields read Vars.icons during construction, so
     * these globals must be final before the window is built.
     */
    public static void main(String[] args) {
        // The first argument sets the etc directory. A second argument sets the workspace, but
        // only when exactly two arguments are given.
        if (args != null && args.length > 0) {
            Vars.etc = args[0] + File.separator;
            Vars.icons = Vars.etc + "icons" + File.separator;
            // lib is relative at this point. The AUTOMAP_HOME step below rebuilds it under the
            // home directory.
            Vars.lib = "lib" + File.separator;
            if (args.length == 2) {
                Vars.workSpace = args[1];
            }
        } else {
            Vars.etc = "etc" + File.separator;
            Vars.icons = Vars.etc + "icons" + File.separator;
            Vars.lib = "lib" + File.separator;
        }

        // AUTOMAP_HOME, or else the current directory, then overrides etc, icons and lib. Only the
        // workspace taken from the arguments survives this step.
        String AMHome = System.getenv("AUTOMAP_HOME");
        if (AMHome == null) {
            AMHome = System.getProperty("user.dir");
        }
        // For example, AUTOMAP_HOME=/opt/am on a Unix system gives etc /opt/am/etc/, icons
        // /opt/am/etc/icons/ and lib /opt/am/lib/.
        Vars.AM3_HOME = AMHome + File.separator;
        Vars.etc = Vars.AM3_HOME + "etc" + File.separator;
        Vars.icons = Vars.etc + "icons" + File.separator;
        Vars.lib = Vars.AM3_HOME + "lib" + File.separator;
        try {
            // The look and feel is set before any component exists, so the whole window uses it
            // from the start.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            System.out.println("Cannot change look and feel");
        }
        // Schedule a job for the event-dispatching thread:
        // creating and showing this application's GUI.
        EventQueue.invokeLater(
                new Runnable() {

                    public void run() {
                        // The constructor runs on the event thread, including its spelling-index
                        // rebuild, so the window appears only after indexing ends.
                        new GeneralizationViewerGUI().setVisible(true);
                    }
                });
    }
}
