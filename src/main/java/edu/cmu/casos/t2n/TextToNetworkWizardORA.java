/*
 * Presents a modal dialog that gathers a project directory, one text file and optional standard
 * thesaurus, user thesaurus and attributes CSV files, then starts a text-to-network run on them.
 * The constructor builds and shows the form, and because the dialog is modal it returns only after
 * the dialog is disposed. Every button and check box the form creates sends its own action command
 * to actionPerformed. Browse commands fill the path fields from file choosers, and the project and
 * text choices are also pushed into static fields of T2NTextAnalysisController. The check boxes
 * enable or clear the optional rows, and Run validates the fields before clearing an old D2M
 * folder and calling runDataToModel. All choosers share the last visited folder through
 * currentWorkingDirectory.
 */
package edu.cmu.casos.t2n;

import edu.cmu.casos.gui.AutoMapJFileChooser;
import edu.cmu.casos.gui.ConfigFileFilter;
import edu.cmu.casos.gui.Vars;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.UIManager;

@SuppressWarnings("serial")
public class TextToNetworkWizardORA extends JDialog implements ActionListener {
    /**
     * Initial and minimum dialog size in pixels, also used to centre the dialog on the screen.
     */
    private static final int WIDTH = 550;
    private static final int HEIGHT = 350;
    /**
     * Folder each file chooser opens in. It is seeded from Vars.cwd and overwritten after every
     * chooser closes, whether approved or cancelled, so the next browse starts where the user last
     * was.
     */
    private File currentWorkingDirectory;

    /**
     * Path fields read by the Run branch. The project field starts editable and the other four
     * start disabled; setText still works on a disabled field, so the Browse buttons can fill
     * them.
     */
    private JTextField projectDirectory;
    private JTextField textFilesDir;
    private JTextField standardThesauri;
    private JTextField userThesauri;
    private JTextField attributesField;

    /**
     * For the three optional rows, the check box state, not the field text, decides at Run whether
     * the row is validated and passed on.
     */
    private JCheckBox textFiles;
    private JCheckBox includeStandardThesauri;
    private JCheckBox includeUserThesauri;
    private JCheckBox includeAttributes;

    /**
     * Browse buttons for the path rows. The three for optional rows start disabled until their
     * check box is ticked.
     */
    private JButton textBrowse;
    private JButton standardBrowse;
    private JButton userBrowse;
    private JButton attributesBrowse;

    /**
     * Builds a modal dialog owned by the given frame. configureGUI ends by showing the dialog, so
     * this constructor only returns once the dialog has been disposed.
     */
    public TextToNetworkWizardORA(JFrame owner) {
        super(owner, "Text to Network Wizard", true);
        setIconImage(new ImageIcon(Vars.icons + "dataToModel.png").getImage());
        // Closing the window does nothing by itself; the listener below calls exit, so the close
        // box and the Close button take the same path.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent we) {
                exit();
            }
        });

        // Must stay the last step: it makes the modal dialog visible, which blocks until the
        // dialog is disposed.
        configureGUI();
    }

    /**
     * Creates all components, wires each one to actionPerformed through an action command, and
     * lays them out in a single column with GroupLayout. It then sizes, centres and shows the
     * dialog.
     */
    private void configureGUI() {
        ImageIcon objectIcon = new ImageIcon(Vars.icons + "filegenthes.png");
        ImageIcon folderIcon = new ImageIcon(Vars.icons + "filefolder.png");
        ImageIcon runIcon = new ImageIcon(Vars.icons + "favb16.png");

        // Project Directory
        projectDirectory = new JTextField();
        // Text file
        textFilesDir = new JTextField();
        // The text path is normally set through its Browse button rather than typed.
        textFilesDir.setEnabled(false);
        // Standard thesauri
        standardThesauri = new JTextField();
        // Optional rows start switched off; ticking the matching check box enables them.
        standardThesauri.setEnabled(false);
        // User thesauri
        userThesauri = new JTextField();
        userThesauri.setEnabled(false);
        // Attributes
        attributesField = new JTextField();
        attributesField.setEnabled(false);

        // Check boxes
        includeStandardThesauri = new JCheckBox("Include standard thesauri as initial project thesauri");
        // These command strings link each component to its branch in actionPerformed, so renaming
        // one means renaming the matching equals test there too.
        includeStandardThesauri.setActionCommand("StandardThesCheck");
        includeStandardThesauri.addActionListener(this);
        includeUserThesauri = new JCheckBox("Include user thesauri as project thesauri changes");
        includeUserThesauri.setActionCommand("UserThesCheck");
        includeUserThesauri.addActionListener(this);
        includeAttributes = new JCheckBox("Include attributes file for DyNetML Review");
        includeAttributes.setActionCommand("AttributesCheck");
        includeAttributes.addActionListener(this);

        // Text file
        textBrowse = new JButton("Browse", folderIcon);
        textBrowse.setActionCommand("TextBrowse");
        textBrowse.addActionListener(this);
        // Standard Thesauri
        standardBrowse = new JButton("Browse", objectIcon);
        standardBrowse.setActionCommand("StandardBrowse");
        // Stays disabled until the StandardThesCheck branch turns it on.
        standardBrowse.setEnabled(false);
        standardBrowse.addActionListener(this);
        // User thesauri
        userBrowse = new JButton("Browse", objectIcon);
        userBrowse.setActionCommand("UserBrowse");
        userBrowse.setEnabled(false);
        userBrowse.addActionListener(this);
        // Attributes File
        attributesBrowse = new JButton("Browse", objectIcon);
        attributesBrowse.setActionCommand("AttributesBrowse");
        attributesBrowse.setEnabled(false);
        attributesBrowse.addActionListener(this);

        // CWD
        if (Vars.cwd != null) {
            currentWorkingDirectory = new File(Vars.cwd);
        } else {
            currentWorkingDirectory = null;
        }

        JLabel projectDirLabel = new JLabel("Project Directory:");
        JLabel textFilesLabel = new JLabel("Select a Text File");

        JButton projectDirectoryBrowse = new JButton("Browse", folderIcon);
        projectDirectoryBrowse.setActionCommand("ProjectBrowse");
        projectDirectoryBrowse.addActionListener(this);


        JButton runButton = new JButton("Run", runIcon);
        runButton.setActionCommand("Run");
        runButton.addActionListener(this);

        JButton closeButton = new JButton("Close", new ImageIcon(Vars.icons + "filecancel.png"));
        closeButton.setActionCommand("Close");
        closeButton.addActionListener(this);

        // GroupLayout needs every component in both a horizontal and a vertical group. Adding a
        // row to one axis but not the other makes the layout fail when it is laid out.
        GroupLayout groupLayout = new GroupLayout(getContentPane());
        groupLayout.setAutoCreateContainerGaps(true);
        groupLayout.setAutoCreateGaps(true);
        getContentPane().setLayout(groupLayout);

        // Horizontal axis: one leading-aligned column in which each label or check box is followed
        // by a field-plus-button row. The Run and Close pair is centred at the bottom.
        GroupLayout.ParallelGroup hg = groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING);
        hg.addComponent(projectDirLabel);
        hg.addGroup(groupLayout.createSequentialGroup().addComponent(projectDirectory).addComponent(projectDirectoryBrowse));
        hg.addComponent(textFilesLabel);
        hg.addGroup(groupLayout.createSequentialGroup().addComponent(textFilesDir).addComponent(textBrowse));
        hg.addComponent(includeStandardThesauri);
        hg.addGroup(groupLayout.createSequentialGroup().addComponent(standardThesauri).addComponent(standardBrowse));
        hg.addComponent(includeUserThesauri);
        hg.addGroup(groupLayout.createSequentialGroup().addComponent(userThesauri).addComponent(userBrowse));
        hg.addComponent(includeAttributes);
        hg.addGroup(groupLayout.createSequentialGroup().addComponent(attributesField).addComponent(attributesBrowse));
        hg.addGroup(GroupLayout.Alignment.CENTER, groupLayout.createSequentialGroup().addComponent(runButton).addComponent(closeButton));

        // The vertical axis lists the same rows from top to bottom. The false argument makes each
        // field-and-button group non-resizable, so those rows keep their preferred height.
        GroupLayout.SequentialGroup vg = groupLayout.createSequentialGroup();

        vg.addComponent(projectDirLabel);
        vg.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.CENTER, false).addComponent(projectDirectory).addComponent(projectDirectoryBrowse));
        vg.addComponent(textFilesLabel);
        vg.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.CENTER, false).addComponent(textFilesDir).addComponent(textBrowse));
        vg.addComponent(includeStandardThesauri);
        vg.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.CENTER, false).addComponent(standardThesauri).addComponent(standardBrowse));
        vg.addComponent(includeUserThesauri);
        vg.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.CENTER, false).addComponent(userThesauri).addComponent(userBrowse));
        vg.addComponent(includeAttributes);
        vg.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.CENTER, false).addComponent(attributesField).addComponent(attributesBrowse));
        vg.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(runButton).addComponent(closeButton));
        // Gives Run and Close the same size on both axes.
        groupLayout.linkSize(new Component[]{runButton, closeButton});

        groupLayout.setHorizontalGroup(hg);
        groupLayout.setVerticalGroup(vg);

        // Size, center and show the dialog
        this.setSize(WIDTH, HEIGHT);
        // The minimum size equals the initial size, so the window can grow but cannot shrink below
        // 550 by 350.
        this.setMinimumSize(this.getSize());
        Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres the dialog. On a 1920 by 1080 screen the top left lands at 960 - 275 = 685 and
        // 540 - 175 = 365.
        this.setLocation(screenDim.width / 2 - WIDTH / 2, screenDim.height / 2 - HEIGHT / 2);
        // Blocks here while the modal dialog is open.
        this.setVisible(true);
    }

    /**
     * Handles the dialog's buttons and check boxes.
     *
     * @param ae
     */
    @Override
	public void actionPerformed(ActionEvent ae) {
        // Dispatches on the action command string; each branch handles one component.
        if (ae.getActionCommand().equals("Close")) {
            exit();
        } else if (ae.getActionCommand().equals("ProjectBrowse")) {
            // Directory chooser for the project workspace, opened in the last visited folder.
            AutoMapJFileChooser fc = new AutoMapJFileChooser(currentWorkingDirectory);
            fc.setDialogTitle("Select Project Directory");
            fc.setApproveButtonText("Select");
            fc.setFileSelectionMode(AutoMapJFileChooser.DIRECTORIES_ONLY);
            fc.setMultiSelectionEnabled(false);
            fc.setChooserButtonIcon(new ImageIcon(Vars.icons + "filefolder.png"), "Select");
            fc.setChooserButtonIcon(new ImageIcon(Vars.icons + "filecancel.png"), "Cancel");

            int returnVal = fc.showOpenDialog(this);
            // Stored even when the user cancels, so the next chooser reopens in the same place.
            currentWorkingDirectory = fc.getCurrentDirectory();

            if (returnVal == AutoMapJFileChooser.APPROVE_OPTION) {
                File pathFile = fc.getSelectedFile();
                // A typed name that does not exist yet is created, together with any missing
                // parent folders. An existing path must be a directory. On either failure an error
                // is shown and the field keeps its old value.
                if (!pathFile.exists()) {
                    if (!pathFile.mkdirs()) {
                        JOptionPane.showMessageDialog(this, "Error: Unable to create specified directory.\nPlease choose another project directory.", "ERROR", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                } else {
                    if (!pathFile.isDirectory()) {
                        JOptionPane.showMessageDialog(this, "Error: Specified file is not a directory.  Please choose\na valid directory for the project directory.", "ERROR", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                }
                // The path goes both into the field read by Run and into the controller's static
                // workspace.
                projectDirectory.setText(pathFile.getPath());
                T2NTextAnalysisController.workspace = pathFile.getPath();
            }
        } else if (ae.getActionCommand().equals("TextBrowse")) {
            AutoMapJFileChooser fc = new AutoMapJFileChooser(currentWorkingDirectory);
            fc.setDialogTitle("Select Location of Text Files");
            fc.setApproveButtonText("Select");
            // Files only, with a .txt filter added. The accept-all filter is not turned off here,
            // so other files can still be picked.
            fc.setFileSelectionMode(AutoMapJFileChooser.FILES_ONLY);
            fc.setMultiSelectionEnabled(false);
            fc.setChooserButtonIcon(new ImageIcon(Vars.icons + "filefolder.png"), "Select");
            fc.setChooserButtonIcon(new ImageIcon(Vars.icons + "filecancel.png"), "Cancel");
            fc.addChoosableFileFilter(new ConfigFileFilter(".txt"));

            int returnVal = fc.showOpenDialog(this);
            currentWorkingDirectory = fc.getCurrentDirectory();
            if (returnVal == AutoMapJFileChooser.APPROVE_OPTION) {
                File pathFile = fc.getSelectedFile();
                // No existence check happens here; Run later requires the path to be a regular
                // file. The path is also stored in the controller's static textFile.
                textFilesDir.setText(pathFile.getPath());
                T2NTextAnalysisController.textFile = pathFile.getPath();
            }
        } else if (ae.getActionCommand().equals("StandardBrowse")) {
            AutoMapJFileChooser fc = new AutoMapJFileChooser(currentWorkingDirectory);
            fc.setDialogTitle("Select Standard Thesauri");
            fc.setApproveButtonText("Select");
            fc.setFileSelectionMode(AutoMapJFileChooser.FILES_ONLY);
            fc.setMultiSelectionEnabled(false);
            fc.setChooserButtonIcon(new ImageIcon(Vars.icons + "filegenthes.png"), "Select");
            fc.setChooserButtonIcon(new ImageIcon(Vars.icons + "filecancel.png"), "Cancel");
            // Only the CSV filter is offered for thesauri and attribute files.
            fc.setAcceptAllFileFilterUsed(false);

            fc.addChoosableFileFilter(new ConfigFileFilter(".csv"));

            int returnVal = fc.showOpenDialog(this);
            currentWorkingDirectory = fc.getCurrentDirectory();
            if (returnVal == AutoMapJFileChooser.APPROVE_OPTION) {
                File pathFile = fc.getSelectedFile();
                // Rejects anything that is not an existing regular file, such as a typed name that
                // does not exist. The field keeps its previous value.
                if (!pathFile.isFile()) {
                    JOptionPane.showMessageDialog(this, "Error: Specified file is not a valid file.  Please choose\na valid file to be the standard thesaurus.", "ERROR", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                standardThesauri.setText(pathFile.getPath());
            }
        } else if (ae.getActionCommand().equals("UserBrowse")) {
            AutoMapJFileChooser fc = new AutoMapJFileChooser(currentWorkingDirectory);
            fc.setDialogTitle("Select User Thesauri");
            fc.setApproveButtonText("Select");
            fc.setFileSelectionMode(AutoMapJFileChooser.FILES_ONLY);
            fc.setMultiSelectionEnabled(false);
            fc.setChooserButtonIcon(new ImageIcon(Vars.icons + "filegenthes.png"), "Select");
            fc.setChooserButtonIcon(new ImageIcon(Vars.icons + "filecancel.png"), "Cancel");
            fc.setAcceptAllFileFilterUsed(false);

            fc.addChoosableFileFilter(new ConfigFileFilter(".csv"));

            int returnVal = fc.showOpenDialog(this);
            currentWorkingDirectory = fc.getCurrentDirectory();

            if (returnVal == AutoMapJFileChooser.APPROVE_OPTION) {
                File pathFile = fc.getSelectedFile();
                // Same rule as for the standard thesaurus: only an existing regular file is
                // accepted.
                if (!pathFile.isFile()) {
                    JOptionPane.showMessageDialog(this, "Error: Specified file is not a valid file.  Please choose\na valid file to be the user thesaurus.", "ERROR", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                userThesauri.setText(pathFile.getPath());
            }
        } else if (ae.getActionCommand().equals("AttributesBrowse")) {
            AutoMapJFileChooser fc = new AutoMapJFileChooser(currentWorkingDirectory);
            fc.setDialogTitle("Select Attributes File");
            fc.setApproveButtonText("Select");
            fc.setFileSelectionMode(AutoMapJFileChooser.FILES_ONLY);
            fc.setMultiSelectionEnabled(false);
            fc.setChooserButtonIcon(new ImageIcon(Vars.icons + "filegenthes.png"), "Select");
            fc.setChooserButtonIcon(new ImageIcon(Vars.icons + "filecancel.png"), "Cancel");
            fc.setAcceptAllFileFilterUsed(false);

            fc.addChoosableFileFilter(new ConfigFileFilter(".csv"));

            int returnVal = fc.showOpenDialog(this);
            currentWorkingDirectory = fc.getCurrentDirectory();

            if (returnVal == AutoMapJFileChooser.APPROVE_OPTION) {
                File pathFile = fc.getSelectedFile();
                // Adds a missing .csv extension before the check. "notes." becomes "notes.csv" and
                // "notes" becomes "notes.csv", while "DATA.CSV" is left alone because the test is
                // case-insensitive.
                if (!pathFile.getName().toLowerCase().endsWith(".csv")) {
                    if (pathFile.getName().endsWith("."))
                        pathFile = new File(pathFile.getPath() + "csv");
                    else
                        pathFile = new File(pathFile.getPath() + ".csv");
                }

                // The check runs on the adjusted name, so choosing "notes" only passes if
                // "notes.csv" exists.
                if (!pathFile.isFile()) {
                    JOptionPane.showMessageDialog(this, "Error: Specified file is not a valid file.  Please choose\na valid file for the attributes file.", "ERROR", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                attributesField.setText(pathFile.getPath());
            }
        } else if (ae.getActionCommand().equals("TextFileCheck")) {
            if (textFiles.isSelected()) {
                textBrowse.setEnabled(true);
                textFilesDir.setEnabled(true);
            } else {
                textBrowse.setEnabled(false);
                textFilesDir.setText("");
                textFilesDir.setEnabled(false);
            }
        } else if (ae.getActionCommand().equals("StandardThesCheck")) {
            // Ticking enables the row. Unticking clears the path and disables it, so an old path
            // is neither shown nor validated at Run.
            if (includeStandardThesauri.isSelected()) {
                standardBrowse.setEnabled(true);
                standardThesauri.setEnabled(true);
            } else {
                standardBrowse.setEnabled(false);
                standardThesauri.setText("");
                standardThesauri.setEnabled(false);
            }
        } else if (ae.getActionCommand().equals("UserThesCheck")) {
            // Same enable-or-clear rule for the user thesaurus row.
            if (includeUserThesauri.isSelected()) {
                userBrowse.setEnabled(true);
                userThesauri.setEnabled(true);
            } else {
                userBrowse.setEnabled(false);
                userThesauri.setText("");
                userThesauri.setEnabled(false);
            }
        } else if (ae.getActionCommand().equals("AttributesCheck")) {
            // Same enable-or-clear rule for the attributes row.
            if (includeAttributes.isSelected()) {
                attributesBrowse.setEnabled(true);
                attributesField.setEnabled(true);
            } else {
                attributesBrowse.setEnabled(false);
                attributesField.setText("");
                attributesField.setEnabled(false);
            }
        } else if (ae.getActionCommand().equals("Run")) {
            // Run checks the project directory, then the text file, then each ticked optional row.
            // It stops at the first problem with a warning. Unticked rows stay null and are handed
            // on that way.
            String theProjectDir = null;
            String theTextFilesDir = null;
            String theStandardThesauri = null;
            String theUserThesauri = null;
            String theAttributes = null;

            // Project Dir
            theProjectDir = projectDirectory.getText().trim();
            // Only emptiness is checked here. The folder need not exist, because runDataToModel
            // creates it when it makes the text subfolder.
            if (theProjectDir.isEmpty()) {
                JOptionPane.showMessageDialog(this, "No project directory has been specified; please choose\na project directory to use.", "NOTICE", JOptionPane.WARNING_MESSAGE, null);
                return;
            }

            // Text file
            theTextFilesDir = textFilesDir.getText().trim();
            // The text path must name an existing regular file; with no file chosen this test
            // fails.
            if (!(new File(theTextFilesDir).isFile())) {
                JOptionPane.showMessageDialog(this, "Invalid directory specified; please choose a valid text directory to use.", "NOTICE", JOptionPane.WARNING_MESSAGE, null);
                return;
            }
            // Standard Thesauri
            if (includeStandardThesauri.isSelected()) {
                // A ticked row must hold a non-empty path to an existing regular file.
                theStandardThesauri = standardThesauri.getText().trim();
                if (theStandardThesauri.isEmpty()) {
                    JOptionPane.showMessageDialog(this, "No standard thesauri has been specified; please choose\na standard thesauri to use.", "NOTICE", JOptionPane.WARNING_MESSAGE, null);
                    return;
                }
                if (!(new File(theStandardThesauri).isFile())) {
                    JOptionPane.showMessageDialog(this, "Invalid standard thesauri specifed; please choose\na valid standard thesauri file.", "NOTICE", JOptionPane.WARNING_MESSAGE, null);
                    return;
                }
            }
            // User Thesauri
            if (includeUserThesauri.isSelected()) {
                // Validated the same way as the standard thesaurus row.
                theUserThesauri = userThesauri.getText().trim();
                if (theUserThesauri.isEmpty()) {
                    JOptionPane.showMessageDialog(this, "No user thesauri has been specified; please choose\na user thesauri to use.", "NOTICE", JOptionPane.WARNING_MESSAGE, null);
                    return;
                }
                if (!(new File(theUserThesauri).isFile())) {
                    JOptionPane.showMessageDialog(this, "Invalid user thesauri specifed; please choose\na valid user thesauri file.", "NOTICE", JOptionPane.WARNING_MESSAGE, null);
                    return;
                }
            }
            // Attributes
            if (includeAttributes.isSelected()) {
                // Validated the same way as the thesaurus rows.
                theAttributes = attributesField.getText().trim();
                if (theAttributes.isEmpty()) {
                    JOptionPane.showMessageDialog(this, "No attributes file has been specified; please choose\nan attributes file to use.", "NOTICE", JOptionPane.WARNING_MESSAGE, null);
                    return;
                }
                if (!(new File(theAttributes).isFile())) {
                    JOptionPane.showMessageDialog(this, "Invalid attributes file specifed; please choose\na valid attributes file.", "NOTICE", JOptionPane.WARNING_MESSAGE, null);
                    return;
                }
            }

            // Delete old D2M directory in the workspace if it already exists
            deleteDir(theProjectDir + File.separator + "D2M");
            // Run DataToModel procedure
            runDataToModel(theProjectDir, theTextFilesDir, theStandardThesauri, theUserThesauri, theAttributes);
        }
    }

    /**
     * Run the DataToModel procedure. Copies the text file into the project's
     * "text" directory and calls T2NOraProgress with the formed arguments;
     * missing thesauri and attributes are passed as "null".
     *
     * @param theProjectDir
     * @param theTextFilesDir
     * @param theStandardThesauri
     * @param theUserThesauri
     * @param theAttributes
     */
    private void runDataToModel(String theProjectDir, String theTextFilesDir, String theStandardThesauri,
                                String theUserThesauri, String theAttributes) {
        int i = 0;
        // Null optional paths become the literal string "null", so the argument array always has
        // nine non-null entries in a fixed order.
        if (theStandardThesauri == null) theStandardThesauri = "null";
        if (theUserThesauri == null) theUserThesauri = "null";
        if (theAttributes == null) theAttributes = "null";

        // The Run branch passes the trimmed field text, which is never null, so this guard does
        // not fire from there.
        if (theTextFilesDir == null) {
            errorMessage("Please select a text File to run the wizard on.");
            return;
        }


        boolean VERBOSE = true;

        // Sets the global workspace, which is also passed as the seventh argument below.
        Vars.workSpace = theProjectDir;

        // Copy the text file into <project>/text
        File projectDir = new File(theProjectDir, "text");
        // mkdirs also creates the project folder itself if it does not exist yet.
        projectDir.mkdirs();
        // Copies the chosen file into <project>/text under its own name. The run below receives
        // that text folder, not the original file path.
        copyFile(theTextFilesDir, projectDir.getAbsolutePath());

        // Run DataToModel
        if (T2NOraProgress.run(new String[]{theProjectDir,
                projectDir.getAbsolutePath(),
                theStandardThesauri,
                theUserThesauri,
                theAttributes,
                Vars.lib,
                Vars.workSpace,
                Vars.textDirection,
                new Boolean(VERBOSE).toString()}) == 0) {


            // Only a zero return from T2NOraProgress.run counts as success. In that case the user
            // is told and the dialog closes; any other value leaves the dialog open with no
            // message from this method.
            JOptionPane.showMessageDialog(this,
                    "Data To Model procedure completed successfully.",
                    "NOTICE", JOptionPane.INFORMATION_MESSAGE, new ImageIcon(Vars.icons + "alldone.png"));
            exit();
        }
    }

    /**
     * Exits
     */
    private void exit() {
        // Disposing ends the modal wait inside setVisible, so the constructor, and main after it,
        // can continue.
        dispose();
    }

    /**
     * Recursively delete a directory
     *
     * @param path
     * @return
     */
    private boolean deleteDir(String path) {
        // Works depth-first: files are deleted, subfolders are recursed into, and then the folder
        // itself is removed. It returns false when the path is not a directory or an exception is
        // thrown. The individual delete results are ignored, so true means the walk finished, not
        // that every entry was removed.
        try {
            File dir = new File(path);
            if (!dir.isDirectory()) return false;

            // listFiles returns null if the folder cannot be read; the resulting exception is
            // caught below and reported as false.
            for (File subFile : dir.listFiles()) {
                if (subFile.isDirectory()) {
                    deleteDir(subFile.getAbsolutePath());
                } else {
                    subFile.delete();
                }
            }
            dir.delete();

            return true;
        } catch (Exception e) {
            System.out.println("Unable to delete directory " + path + ".");
            return false;
        }
    }

    /**
     * Display an error message to the user
     *
     * @param errMessage
     */
    private void errorMessage(String errMessage) {
        // Modal error box titled ERROR, owned by this dialog.
        JOptionPane.showMessageDialog(this, errMessage, "ERROR", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Run a process. Returns a boolean indicating whether the process
     * successfully ran (true) or not (false), and whether or not the output
     * from the process should be output to the System Out (true, false
     * respectively).
     *
     * @param exeStr
     * @param arguments
     * @param printO
     * @return
     */
    private static boolean runProcess(String exeStr, String[] arguments,
                                      boolean printO) {
        final boolean printOutput = printO;
        // Builds the command line by splitting exeStr on single spaces and appending the
        // arguments. For example, "java -jar t.jar" with {"a"} gives [java, -jar, t.jar, a].
        String[] arrayToSplit = exeStr.split(" ");
        // Arrays.copyOf pads the split tokens with null slots, which the loop below fills with the
        // arguments in order.
        String[] exeArray = Arrays.copyOf(arrayToSplit, arrayToSplit.length
                + ((arguments != null) ? arguments.length : 0));
        if (arguments != null) {
            for (int i = 0; i < arguments.length; i++) {
                exeArray[arrayToSplit.length + i] = arguments[i];
            }
        }

        try {
            System.out.println(Arrays.toString(exeArray));
            ProcessBuilder pb = new ProcessBuilder(exeArray);
            // The child process sees AUTOMAP_HOME set to the current user directory, whatever the
            // parent environment holds.
            pb.environment().put("AUTOMAP_HOME", System.getProperty("user.dir"));

            final Process exe = pb.start();
            // Standard output and standard error are drained on separate threads so the child
            // cannot stall on a full pipe. Output lines are echoed with a leading space only when
            // printOutput is set.
            Thread out = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String line;
                        BufferedReader in = new BufferedReader(
                                new InputStreamReader(exe.getInputStream()));
                        line = in.readLine();
                        while (line != null) {
                            if (printOutput) System.out.println(" " + line);

                            line = in.readLine();
                        }
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            // Standard error lines are always echoed, whatever printOutput says.
            Thread err = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String line;
                        BufferedReader in = new BufferedReader(
                                new InputStreamReader(exe.getErrorStream()));
                        line = in.readLine();
                        while (line != null) {
                            System.out.println(" " + line);

                            line = in.readLine();
                        }
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            out.start();
            err.start();
            // Waits for the process to exit. Only exit code 0 gives true; any exception during
            // start or wait gives false. The reader threads are not joined, so their last lines
            // may print after this returns.
            int ret = exe.waitFor();
            if (ret == 0)
                return true;
            System.out.println("Program exited with exit code " + ret + ".");
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Copy a file from the specified source to the specified target file
     * path. Return true if the copy was successful, false otherwise.
     *
     * @param source
     * @param target
     * @return
     */
    private boolean copyFileRename(String source, String target) {
        // Copies bytes in 1024-byte chunks to the exact target path, replacing any existing file
        // there. It returns false if the source is not a regular file or any I/O step throws.
        if (new File(source).isFile()) {
            File fromFile = new File(source);
            File toFile = new File(target);

            try {
                FileInputStream in = new FileInputStream(fromFile.getAbsolutePath());
                FileOutputStream out = new FileOutputStream(toFile.getAbsolutePath());

                byte[] buffer = new byte[1024];
                int numRead;

                // read returns -1 at end of stream, and the > 0 test stops the loop on that.
                while ((numRead = in.read(buffer)) > 0) {
                    out.write(buffer, 0, numRead);
                }

                in.close();
                out.close();

                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Copy a file from specified source to specified target directory,
     * retaining the original name. Return true if the copy was successful,
     * false otherwise.
     *
     * @param source
     * @param target_directory
     * @return
     */
    private boolean copyFile(String source, String target_directory) {
        if (new File(source).isFile()) {
            File fromFile = new File(source);
            // The target keeps the source name: copying /a/b/notes.txt into /p/text gives
            // /p/text/notes.txt, and an existing file with that name is overwritten.
            File toFile = new File(target_directory, fromFile.getName());

            try {
                FileInputStream in = new FileInputStream(fromFile.getAbsolutePath());
                FileOutputStream out = new FileOutputStream(toFile.getAbsolutePath());

                byte[] buffer = new byte[1024];
                int numRead;

                while ((numRead = in.read(buffer)) > 0) {
                    out.write(buffer, 0, numRead);
                }

                in.close();
                out.close();

                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    public static void main(String args[]) {
        // modify look and feel
        try {
            // Uses the platform's native look; if it cannot be set, Swing keeps its default.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            System.out.println("Couldn't change look and feel.");
        }

        // set AM3_HOME to the value of system environment variable.
        // if not exist, set AM3_HOME to the user directory.
        String AM3_HOME = System.getenv("AUTOMAP_HOME");
        // AUTOMAP_HOME from the environment takes priority; otherwise the launch folder is used.
        if (AM3_HOME == null) {
            AM3_HOME = System.getProperty("user.dir");
        }

        // set the frequently used directories
        Vars.AM3_HOME = AM3_HOME + File.separator;
        // Derived folders all end with a separator. For example, with home /opt/am the icons
        // folder is /opt/am/include/AM3Files/etc/icons/.
        Vars.etc = Vars.AM3_HOME + "include" + File.separator + "AM3Files"
                + File.separator + "etc" + File.separator;
        Vars.icons = Vars.etc + "icons" + File.separator;
        Vars.workSpace = System.getProperty("user.dir");
        // The first value is only used as a prefix inside the next assignment, which builds a
        // classpath of four jars joined with the platform path separator.
        Vars.lib = "." + File.separator + "lib" + File.separator;
        Vars.lib = "." + File.separator + "lib" + File.separator + "am3.jar" + File.pathSeparator
                + Vars.lib + "opencsv-2.2.jar" + File.pathSeparator
                + Vars.lib + "am3gui.jar" + File.pathSeparator
                + Vars.lib + "script.jar";

        // An invisible owner frame for the modal dialog, disposed once the dialog closes.
        JFrame frame = new JFrame();
        frame.setSize(800, 800);
        frame.setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        frame.setLocation(440, 125);

        frame.setVisible(false);
        // Blocks until the wizard is disposed, because the constructor shows the modal dialog.
        new TextToNetworkWizardORA(frame);
        frame.dispose();
    }
}
