/*
 * Shows a modal dialog where the user picks CSV files or folders, reads each file's header row to
 * list its column names, and tags each column as unique id, text, author or date, either by hand
 * or from a saved profile. Choosing files clears and rebuilds the shared inputFiles, fields and
 * tableModel. Each change to a row's type runs a per-type check that marks the profile dirty, and
 * setProfileDirty then works out which of Ok, Save Profile and Clear All are enabled. On Ok, the
 * selected profile is attached to every input file. When the custom entry is selected, a profile
 * is first written to the user's NetMapper folder and used instead. The files are then added to
 * the settings and the registered listeners are told before the dialog closes. Callers must call
 * initialize after the constructor, since every control, listener and layout step is built there.
 */
package edu.cmu.casos.textToNetworkWizard.gui;

import com.ibm.icu.text.CharsetDetector;
import com.ibm.icu.text.CharsetMatch;
import com.jidesoft.swing.SearchableUtils;

import edu.cmu.casos.gui.controls.CasosFileChooserTextField;
import edu.cmu.casos.gui.util.TableUtils;
import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperCSVProfile;
import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperCustomProfile;
import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperFileType;
import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperOntology;
import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperProfile;
import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperProfileType;
import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperSettings;
import edu.cmu.casos.textToNetworkWizard.T2NInputFile;
import edu.cmu.casos.textToNetworkWizard.T2NProfileParser;
import edu.cmu.casos.textToNetworkWizard.gui.T2NCSVProfileField.CSVField;
import edu.cmu.casos.util.PreferencesModel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Pattern;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.filechooser.FileFilter;

/**
 * Keeps the file list, header fields, table rows and dirty flag in instance fields shared by every
 * listener below, so each handler reads the state the previous one left.
 */
public class T2NCSVImportDialog extends JDialog {

    /**
     * Owner frame, also used as the parent of the origin-name dialog opened by validateNewOrigin.
     */
    private JFrame mainFrame = null;
    /**
     * Source of the CSV profiles offered in the drop-down, and the target that receives the input
     * files when Ok is pressed.
     */
    private NetMapperSettings settings;
    /**
     * One row per header column. The type listener and updateProfileTable address column 0 as the
     * column name and column 1 as its CSVField type by fixed index.
     */
    private T2NCSVFieldTableModel tableModel = new T2NCSVFieldTableModel();
    /**
     * Rebuilt on every chooser change. The same T2NInputFile objects receive the profile and file
     * type on Ok.
     */
    private Collection<T2NInputFile> inputFiles = new ArrayList<T2NInputFile>();
    private CasosFileChooserTextField fileChooser = null;
    private JTable table;

    private JButton clearAllButton = new JButton("Clear All");
    private JButton saveProfileButton = new JButton("Save Profile");
    private JButton loadProfileButton = new JButton("Load Profile");
    private JButton cancelButton = new JButton("Cancel");
    private JButton okButton = new JButton("Ok");

    /**
     * Holds one character or one of the tokens "<tab>" and "<space>", which getDelimiter turns
     * into real characters. It starts as a comma.
     */
    private JTextField characterSperatorField = new JTextField(",");
    /**
     * Starts as a double quote. Its text is read only by its own listeners, where only emptiness
     * matters: empty clears the table, anything else marks the profile dirty.
     */
    private JTextField containerField = new JTextField("\"");

    /**
     * Every CSVField value, in declaration order, offered as the choices of the type column's
     * combo box.
     */
    private Collection<CSVField> profileFieldTypes = new ArrayList<CSVField>();
    /**
     * Index 0 is a fresh custom profile, followed by the settings' CSV profiles; profiles loaded
     * from disk are appended at the end.
     */
    private JComboBox<NetMapperProfile> profileDropDown = new JComboBox<NetMapperProfile>();
    /**
     * Editor component of the type column, installed by TableUtils.createComboBoxColumn.
     */
    private JComboBox<Object> tableDropDown = new JComboBox<Object>();
    /**
     * Header names gathered from all chosen files. Being a HashSet, its iteration order, not the
     * files' column order, sets the order of rows in the table.
     */
    Set<T2NCSVProfileField> fields = new HashSet<T2NCSVProfileField>();

    /**
     * True when the type choices differ from what the selected saved profile holds. It gates Ok
     * and Save Profile through setProfileDirty.
     */
    private boolean profileDirty = false;
    /**
     * Each listener is called with the settings after Ok has added the files, in the order it was
     * added.
     */
    private Collection<T2NCSVImporDialogListener> listeners = new ArrayList<T2NCSVImporDialogListener>();

    /**
     * Only stores the owner and settings; no control is usable until initialize runs.
     */
    public T2NCSVImportDialog(final JFrame mainFrame, final NetMapperSettings settings) {
        super(mainFrame);
        this.mainFrame = mainFrame;
        this.setTitle("Import Chracter Separated Files (CSV)");
        this.settings = settings;
    }

    /**
     * Button listeners are wired first and the layout last. The drop-down's listener is added
     * inside layoutControls after its items, so filling the list does not fire it and does not
     * call updateProfileTable on an empty table.
     */
    public void initialize() {
        this.okButton();
        this.clearAllButton();
        this.loadProfileButton();
        this.saveProfileButton();
        this.cancelButton();
        this.separatorText();
        this.containerText();

        // Allow the tab key to be registered.
        this.characterSperatorField.setFocusTraversalKeysEnabled(false);

        this.fileChooser =
            new CasosFileChooserTextField(new PreferencesModel(null), null, true);
        // Folders are allowed; loadInputFiles expands each one a single level using the chooser's
        // current filter.
        this.fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        this.fileChooser.setEnableTextField(false);
        this.fileChooser.setMultiSelectionEnabled(true);
        this.fileChooserChangeListener();

        this.table = new JTable(this.tableModel);
        TableUtils.setDefaultSettings(this.table);
        this.table.setRowSelectionAllowed(false);
        SearchableUtils.installSearchable(this.table).setMainIndex(-1);

        // Offers every CSVField value, including DEFAULT, so the user can set a column back to "no
        // role".
        for (CSVField type : CSVField.values()) {
            profileFieldTypes.add(type);
        }
        // Puts the combo box editor on the type column so the user picks a type from
        // profileFieldTypes.
        TableUtils.createComboBoxColumn(table, T2NCSVFieldTableModel.Column.FIELD_TYPE.ordinal(),
            this.tableDropDown, profileFieldTypes.toArray());

        this.tableDropDown();
        this.profileDropDown.setRenderer(new T2NProfileDropDownRenderer());
        this.profileDropDown.setMaximumRowCount(5);

        // Reset the unique id field
        CSVField.UNIQUEID.reset();

        this.layoutControls();
    }

    /**
     * Stacks the profile row, separator row, file chooser, table and buttons top to bottom, then
     * makes the dialog modal with a fixed 500 by 600 size.
     */
    private void layoutControls() {

        final JPanel content = new JPanel();
        this.add(content);
        content.setLayout(new BoxLayout(content, BoxLayout.PAGE_AXIS));

        final JPanel profilePanel = new JPanel();
        profilePanel.add(new JLabel("Profile:"));

        // The custom profile goes first, so the dialog opens with the editable, unsaved choice
        // selected.
        this.profileDropDown.addItem(new NetMapperCustomProfile());
        for (NetMapperProfile profile : settings.getFileProfileManager().getCSVProfiles()) {
            this.profileDropDown.addItem(profile);
        }
        // The combo box width is taken from this prototype's long name instead of the real profile
        // names, so long names don't resize the row.
        NetMapperCustomProfile p = new NetMapperCustomProfile();
        p.setName("lkjlkjdfadfdafadfadfadsfdafdafdafdafdafdfafffd");
        this.profileDropDown.setPrototypeDisplayValue(p);
        this.profileDropDown.setEnabled(true);
        this.profileDropDownListener();
        profilePanel.add(this.profileDropDown);

        final JPanel separatorPanel = new JPanel();
        // The preferred width is fixed at 52 pixels while keeping the field's minimum height,
        // enough for the "<space>" token.
        Dimension d = this.characterSperatorField.getMinimumSize();
        separatorPanel.add(new JLabel("Character separator"));
        separatorPanel.add(this.characterSperatorField);
        d.width = 52;
        this.characterSperatorField.setPreferredSize(d);

        content.add(profilePanel);
        content.add(separatorPanel);

        content.add(this.fileChooser);
        profilePanel.setSize(this.fileChooser.getWidth(), this.profileDropDown.getHeight());

        content.add(new JScrollPane(this.table));
        // Registered once here; every later type change in any row goes through this listener.
        this.tableModelListener();

        final JPanel buttonPanel = new JPanel();
        buttonPanel.add(this.okButton);
        buttonPanel.add(this.loadProfileButton);
        buttonPanel.add(this.saveProfileButton);
        buttonPanel.add(this.clearAllButton);
        buttonPanel.add(this.cancelButton);
        // Load Profile is enabled only once files are chosen. Ok, Save Profile and Clear All
        // follow setProfileDirty after that.
        this.okButton.setEnabled(false);
        this.loadProfileButton.setEnabled(false);
        this.saveProfileButton.setEnabled(false);
        this.clearAllButton.setEnabled(false);
        this.cancelButton.setEnabled(true);
        content.add(buttonPanel);

        // Being modal, a caller's setVisible(true) blocks until Ok or Cancel disposes the dialog.
        setModal(true);
        setSize(500, 600);
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    }

    /**
     * Reacts only to UPDATE events on column 1, the type column, and sends each new type to its
     * own check. A change to DEFAULT, for example, recomputes dirty from whether any TEXT row
     * remains.
     */
    private void tableModelListener() {
        this.tableModel.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent tme) {
                if (tme.getType() == TableModelEvent.UPDATE
                    && tme.getColumn() == 1) {
                    Object val = tableModel.getValueAt(tme.getFirstRow(), tme.getColumn());
                    // Stops early so the cast and switch below never see null.
                    if (val == null) {
                        System.out.println("There was a null value in the csv combobox table");
                        return;
                    }

                    // Relies on column 1 holding only CSVField values, the choices given to the
                    // combo editor.
                    CSVField columnType = (CSVField) val;
                    switch (columnType) {
                    // Dirty becomes whether a TEXT row still exists. For example, if the only TEXT
                    // row is set back to DEFAULT, dirty becomes false and Ok is disabled.
                    case DEFAULT:
                        validateFieldReset(tme.getFirstRow());

                        break;
                    // This check may put the row back to DEFAULT if another row already holds the
                    // unique id or no name is given.
                    case UNIQUEID:
                        validateNewOrigin(tme.getFirstRow());

                        break;
                    case TEXT:
                        validateNewText(tme.getFirstRow());

                        break;
                    case AUTHOR:
                        validateNewAuthor(tme.getFirstRow());

                        break;
                    case DATE:
                        validateNewDate(tme.getFirstRow());
                        break;
                    }
                }
            }
        });
    }

    private void tableDropDown() {
        this.tableDropDown.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
            }
        });
    }

    /**
     * System profiles leave the table untouched and are never dirty. The custom entry and loaded
     * profiles copy their column roles into the table before the dirty flag and buttons are
     * recomputed.
     */
    private void profileDropDownListener() {
        this.profileDropDown.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {

                NetMapperProfile selProfile =
                    (NetMapperProfile) profileDropDown.getSelectedItem();
                try {
                    if (selProfile.getSystemProfile()) {
                        clearAllButton.setEnabled(false);
                        setProfileDirty(false);
                    } else if (selProfile instanceof NetMapperCustomProfile) {
                        // Do not let them save over the custom profile. They will mess up the profile.
                        saveProfileButton.setEnabled(false);
                        // The custom profile's roles are applied, then the state is marked dirty
                        // so Ok stays reachable through the custom branch of updateOkButton.
                        updateProfileTable(selProfile);
                        setProfileDirty(true);
                    } else {
                        // A loaded, non-system profile starts clean, so Ok is enabled as soon as
                        // it maps at least one column to TEXT.
                        clearAllButton.setEnabled(true);
                        updateProfileTable(selProfile);
                        setProfileDirty(false);
                    }

                } catch (Exception ex) {
                    // Any exception here, for example from a profile accessor, is only printed;
                    // the selection stays and the buttons keep their state.
                    System.out.println(ex.getMessage());
                }
            }
        });
    }

    /**
     * For each row, looks up the column name in the profile and writes the matching type. Rows the
     * profile doesn't mention keep their current type. For example, with a profile whose text
     * field is "body", the rows "id" and "body" become "id" unchanged and "body" TEXT.
     */
    private void updateProfileTable(NetMapperProfile selProfile) {
        for (int i = 0; i < this.tableModel.getRowCount(); i++) {
            String colData = (String) tableModel.getValueAt(i, 0);
            CSVField columnType = this.getFieldType(selProfile, colData);
            if (columnType == null) {
                continue;
            }
            // getFieldType never returns DEFAULT, so only these four cases can arise.
            switch (columnType) {
            case UNIQUEID:
                tableModel.setValueAt(CSVField.UNIQUEID, i, 1);
                break;
            case TEXT:
                tableModel.setValueAt(CSVField.TEXT, i, 1);
                break;
            case AUTHOR:
                tableModel.setValueAt(CSVField.AUTHOR, i, 1);
                break;
            case DATE:
                tableModel.setValueAt(CSVField.DATE, i, 1);
                break;
            }
        }

    }

    /**
     * Matches by exact, case-sensitive full name in a fixed order: origin, then text, author and
     * date fields. The first match wins, so a name listed as both origin and text becomes
     * UNIQUEID. Any null list is skipped, and no match returns null.
     */
    private CSVField getFieldType(NetMapperProfile profile, String string) {

        if (profile.getOrigin() != null && profile.getOrigin().getFullName().equals(string)) {
            return CSVField.UNIQUEID;
        }

        if (profile.getTextFields() != null) {
            for (T2NProfileField f : profile.getTextFields()) {
                if (f.getFullName().equals(string)) {
                    return CSVField.TEXT;
                }
            }
        }

        if (profile.getAuthorFields() != null) {
            for (T2NProfileField f : profile.getAuthorFields()) {
                if (f.getFullName().equals(string)) {
                    return CSVField.AUTHOR;
                }
            }
        }

        if (profile.getDateFields() != null) {
            for (T2NProfileField f : profile.getDateFields()) {
                if (f.getFullName().equals(string)) {
                    return CSVField.DATE;
                }
            }
        }
        return null;
    }

    /**
     * The order matters: the three collections are emptied, files are collected, their headers are
     * read into fields, and only then are rows built from fields.
     */
    private void fileChooserChangeListener() {
        this.fileChooser.addChangeListener(new ChangeListener() {
            public void stateChanged(final ChangeEvent e) {

                inputFiles.clear();
                fields.clear();
                tableModel.clear();
                loadInputFiles();
                readFieldsFromFile();
                updateTabelFields();
                loadProfileButton.setEnabled(true);
            }
        });
    }

    /**
     * Collects the chosen files, expanding directories through the chooser's file filter.
     */
    private void loadInputFiles() {
        // Emptied again so the method also works when called on its own.
        this.inputFiles.clear();
        String[] fileNames = this.fileChooser.getFilenamesAsArray();
        for (String fname : fileNames) {
            File file = new File(fname);
            // Folder entries are not recursed into. Each direct entry is kept only if the
            // chooser's current filter accepts it.
            if (file.isDirectory()) {

                FileFilter ff =
                    this.fileChooser.getCasosFileChooser().getFileFilter();
                for (File f : file.listFiles()) {
                    if (ff.accept(f)) {
                        if (!f.getName().equals(".") && !f.getName().equals("..")) {
                            this.inputFiles.add(new T2NInputFile(new File(f.getAbsolutePath())));
                        }
                    }
                }
            } else {
                // A file picked directly is added without checking the filter.
                this.inputFiles.add(new T2NInputFile(new File(fname)));
            }
        }
    }

    /**
     * populates table with field options
     */
    private void updateTabelFields() {
        // Appends one DEFAULT-typed row per header field and does not remove existing rows; the
        // chooser listener clears tableModel first for a fresh table.
        for (T2NCSVProfileField f : this.fields) {
            Object[] o = new Object[this.tableModel.getColumnCount()];
            o[T2NCSVFieldTableModel.Column.FIELD_TYPE.ordinal()] = CSVField.DEFAULT;
            o[T2NCSVFieldTableModel.Column.CSV_COLUMN.ordinal()] = f.getID();
            this.tableModel.addRow(o);
        }
    }

    private void readFieldsFromFile() {
        // With a null or multi-character separator, nothing is read and fields stay as they are.
        // "<tab>" becomes "\t" in getDelimiter and so passes as one character.
        String sep = this.getDelimiter();
        if (sep == null || sep.length() > 1) {
            return;
        }

        // Emptied so that reading again after a separator change replaces the old names instead of
        // merging with them.
        this.fields.clear();
        BufferedReader br;
        for (T2NInputFile inputFile : this.inputFiles) {
            try {
                BufferedInputStream bis =
                    new BufferedInputStream(new FileInputStream(inputFile.getFile()));
                // The ICU detector guesses the encoding by sampling the buffered stream. The
                // stream is closed right after, and the file is opened again below to read it as
                // text.
                CharsetDetector detector = new CharsetDetector();
                detector.setText(bis);
                CharsetMatch defCm = detector.detect();
                bis.close();
                String encoding = null;
                // If no encoding can be guessed, the user is told and this file is skipped; the
                // remaining files are still read.
                if (defCm != null) {
                    encoding = defCm.getName();
                } else {
                    System.out.println("Could not determine endocing for "
                        + inputFile.getFile().getAbsolutePath());
                    JOptionPane.showMessageDialog(this, "Could not determine endocing for "
                        + inputFile.getFile().getAbsolutePath());
                    continue;
                }

                if (defCm != null) {
                    String header;
                    br =
                        new BufferedReader(new InputStreamReader(new FileInputStream(inputFile.getFile()),
                            encoding));
                    // Only the first line is read, as the header. An empty file adds no fields.
                    if ((header = br.readLine()) != null) {
                        // Pattern.quote makes the separator literal, so "|" splits "a|b|c" into a,
                        // b and c instead of acting as regex alternation.
                        String[] fieldNames = header.split(Pattern.quote(sep));
                        for (String name : fieldNames) {
                            // Spaces around names are dropped, so "a, b" gives "b", not " b".
                            // Quote characters are kept, since containerField plays no part in
                            // splitting.
                            name = name.trim();
                            this.fields.add(new T2NCSVProfileField(CSVField.DEFAULT, name));
                        }
                    }
                    br.close();
                }

            } catch (IOException e) {
                // A read failure on one file is logged and the loop goes on with the next file.
                System.out.println("Failed to read from:"
                    + inputFile.getFile().getAbsolutePath());
                e.printStackTrace();
            }
        }
    }

    /**
     * The row number is not needed; dirty simply tracks whether any row is still typed TEXT.
     */
    private void validateFieldReset(int row) {
        this.setProfileDirty(this.hasTextFieldSpecified());
    }

    /**
     * Allows at most one UNIQUEID row. If another row already has it, this row goes back to
     * DEFAULT. Otherwise the origin dialog asks for a name and ontology.
     */
    private void validateNewOrigin(int row) {

        for (int i = 0; i < this.tableModel.getRowCount(); i++) {
            if (i == row) {
                continue;
            }
            Object o = this.tableModel.getValueAt(i, T2NCSVFieldTableModel.Column.FIELD_TYPE.getIndex());
            if (o == CSVField.UNIQUEID) {
                JOptionPane.showMessageDialog(null, "Only one field can be selected as the tweet id field");
                this.tableModel.setValueAt(CSVField.DEFAULT, row, T2NCSVFieldTableModel.Column.FIELD_TYPE.getIndex());
                return;
            }
        }

        // The name and ontology are read from the dialog after initialize returns, and an empty or
        // null name puts the row back to DEFAULT.
        T2NOriginDialog dialog = new T2NOriginDialog(mainFrame);
        dialog.initialize();
        if (dialog.getName() == null || dialog.getName().length() == 0) {
            JOptionPane.showMessageDialog(this, "A name must be specified.");
            this.tableModel.setValueAt(CSVField.DEFAULT, row, T2NCSVFieldTableModel.Column.FIELD_TYPE.getIndex());
        } else {
            // The name and ontology are stored on the shared UNIQUEID constant, not on the row,
            // which is why initialize resets that constant.
            CSVField.UNIQUEID.setOriginName(dialog.getName());
            CSVField.UNIQUEID.setOntology(new NetMapperOntology(dialog.getOntology()));
            this.setProfileDirty(true);
        }
    }

    /**
     * With a system profile selected, picking TEXT leaves the dirty flag unchanged; any other
     * profile becomes dirty.
     */
    private void validateNewText(int row) {
        NetMapperProfile selProfile =
            (NetMapperProfile) profileDropDown.getSelectedItem();
        if (!selProfile.getSystemProfile()) {
            this.setProfileDirty(true);
        }
    }

    /**
     * Same rule as for TEXT: only a non-system profile becomes dirty.
     */
    private void validateNewDate(int row) {
        NetMapperProfile selProfile =
            (NetMapperProfile) profileDropDown.getSelectedItem();
        if (!selProfile.getSystemProfile()) {
            this.setProfileDirty(true);
        }
    }

    /**
     * Same rule as for TEXT: only a non-system profile becomes dirty.
     */
    private void validateNewAuthor(int row) {
        NetMapperProfile selProfile =
            (NetMapperProfile) profileDropDown.getSelectedItem();
        if (!selProfile.getSystemProfile()) {
            this.setProfileDirty(true);
        }

    }

    /**
     * Attaches a profile to each collected file, adds the files to the settings, tells the
     * listeners, then closes.
     */
    private void okButton() {
        this.okButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                NetMapperProfile selProfile =
                    T2NCSVImportDialog.this.profileDropDown.getItemAt(T2NCSVImportDialog.this.profileDropDown.getSelectedIndex());
                // The custom entry has no file of its own, so the current table is written as a
                // profile named "auto" under the user's home NetMapper folder, and that new
                // profile is used.
                if (selProfile instanceof NetMapperCustomProfile) {

                    File savePath =
                        new File(Paths.get(OraConstants.USER_HOME_DIRECTORY, "NetMapper", "auto_profile").toString());
                    selProfile = saveCurrentProfile(savePath, "auto", true);
                }

                // Every file gets the same profile and the CSV file type.
                for (T2NInputFile f : T2NCSVImportDialog.this.inputFiles) {
                    f.setProfile(selProfile);
                    f.setFileType(NetMapperFileType.CSV);
                }
                T2NCSVImportDialog.this.settings.addInputFiles((Collection) T2NCSVImportDialog.this.inputFiles);

                // Listeners run after addInputFiles, so they see the new files in the settings
                // they receive.
                for (Iterator<T2NCSVImporDialogListener> i =
                    T2NCSVImportDialog.this.listeners.iterator(); i.hasNext();) {
                    T2NCSVImporDialogListener l = i.next();
                    l.csvFilesAdded(T2NCSVImportDialog.this.settings);
                }
                T2NCSVImportDialog.this.dispose();
            }
        });
    }

    private void clearAllButton() {
        this.clearAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                clearTable();
            }
        });
    }

    /**
     * Resets the field type selections in the table.
     */
    private void clearTable() {
        // Clears the Set as well as the table's choices, and disables Save Profile directly
        // instead of going through setProfileDirty.
        this.tableModel.unselectAll();
        this.fields.clear();
        this.saveProfileButton.setEnabled(false);
    }

    /**
     * Parses the chosen file and accepts it only if the result is non-null and of CSV type.
     * Selecting the appended entry fires the drop-down listener, which applies its columns to the
     * table.
     */
    private void loadProfileButton() {
        this.loadProfileButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                JFileChooser fileChooser = new JFileChooser();
                fileChooser.setCurrentDirectory(new File(System.getProperty("user.home")));
                int result = fileChooser.showOpenDialog(T2NCSVImportDialog.this.table);
                if (result == JFileChooser.APPROVE_OPTION) {
                    File profileFile = fileChooser.getSelectedFile();
                    NetMapperProfile profile = new T2NProfileParser().ParseProfile(profileFile, false);
                    if (profile == null || profile.getType() != NetMapperProfileType.CSV) {
                        JOptionPane.showMessageDialog(null,
                            profileFile.getAbsolutePath() + " could not be loaded.  See netmapper.log for details");
                    } else {
                        T2NCSVImportDialog.this.profileDropDown.addItem(profile);
                        T2NCSVImportDialog.this.profileDropDown.setSelectedIndex(T2NCSVImportDialog.this.profileDropDown.getItemCount() - 1);
                    }
                }
            }
        });
    }

    /**
     * Builds a fresh modal name dialog on each click. Done rejects an empty name; otherwise it
     * hides the dialog, asks for a file and writes the profile to it.
     */
    private void saveProfileButton() {
        this.saveProfileButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {

                final JDialog namedialog = new JDialog();
                namedialog.setModal(true);
                namedialog.getContentPane().setLayout(new BoxLayout(namedialog.getContentPane(),
                    BoxLayout.PAGE_AXIS));
                namedialog.setTitle("Set Profile Name");
                namedialog.setSize(300, 120);
                JPanel labelPanel = new JPanel();
                final JTextArea namefield = new JTextArea();
                namefield.setSize(50, namefield.getSize().height);
                namefield.setPreferredSize(new Dimension(200, 20));

                labelPanel.add(new JLabel("New Profile Name:"));
                labelPanel.add(namefield);
                namedialog.add(labelPanel);

                JPanel buttonpanel = new JPanel();
                JButton ok = new JButton("Done");
                ok.addActionListener(new ActionListener() {
                    public void actionPerformed(final ActionEvent e) {
                        if (namefield.getText() == null || namefield.getText().equals("")) {
                            JOptionPane.showMessageDialog(null, "The profile must have a name");
                        } else {
                            namedialog.setVisible(false);

                            File savePath = T2NCSVImportDialog.this.getNewProfileFileName();
                            saveCurrentProfile(savePath, namefield.getText(), false);
                        }
                    }
                });

                JButton cancel = new JButton("Cancel");
                cancel.addActionListener(new ActionListener() {
                    public void actionPerformed(final ActionEvent e) {
                        namedialog.setVisible(false);
                    }
                });
                buttonpanel.add(ok);
                buttonpanel.add(cancel);

                namedialog.add(buttonpanel);

                namedialog.setVisible(true);

            }
        });
    }

    /**
     * Returns the chosen file, or null if the user cancels the chooser.
     */
    private File getNewProfileFileName() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setCurrentDirectory(new File(System.getProperty("user.home")));

        int result = fileChooser.showOpenDialog(T2NCSVImportDialog.this.table);
        fileChooser.setDialogTitle("Choose Profile File Name");
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        if (result == JFileChooser.APPROVE_OPTION) {
            return fileChooser.getSelectedFile();
        } else {
            return null;
        }
    }

    /**
     * Closes without changing the settings or telling any listener.
     */
    private void cancelButton() {
        this.cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                T2NCSVImportDialog.this.dispose();
            }
        });
    }

    /**
     * Walks the rows in order: DEFAULT rows are skipped and TEXT, AUTHOR and DATE rows are
     * collected by their column name. The last UNIQUEID row, of which validateNewOrigin allows
     * one, becomes the origin.
     */
    private NetMapperProfile saveCurrentProfile(File saveFile, String profileName,
        boolean override) {
        Collection textFields =
            new ArrayList<T2NCSVProfileField>();
        Collection authorFields =
            new ArrayList<T2NCSVProfileField>();
        Collection dateFields =
            new ArrayList<T2NCSVProfileField>();

        T2NCSVProfileField origin = null;
        for (int i = 0; i < this.tableModel.getRowCount(); i++) {
            CSVField columnType = (CSVField) this.tableModel.getValueAt(i, T2NCSVFieldTableModel.Column.FIELD_TYPE.getIndex());
            switch (columnType) {
            case UNIQUEID:
                origin =
                    new T2NCSVProfileField(CSVField.UNIQUEID, (String) this.tableModel.getValueAt(i, T2NCSVFieldTableModel.Column.CSV_COLUMN.getIndex()));

                break;
            case TEXT:
                textFields.add(new T2NCSVProfileField(columnType, (String) this.tableModel.getValueAt(i,
                    T2NCSVFieldTableModel.Column.CSV_COLUMN.getIndex())));
                break;
            case AUTHOR:
                authorFields.add(new T2NCSVProfileField(columnType, (String) this.tableModel.getValueAt(i,
                    T2NCSVFieldTableModel.Column.CSV_COLUMN.getIndex())));
                break;
            case DATE:
                dateFields.add(new T2NCSVProfileField(columnType, (String) this.tableModel.getValueAt(i,
                    T2NCSVFieldTableModel.Column.CSV_COLUMN.getIndex())));
                break;
            }
        }
        // The current separator from getDelimiter is stored with the profile, so "<tab>" is saved
        // as a real tab.
        NetMapperCSVProfile profile =
            new NetMapperCSVProfile(this.getDelimiter(), profileName, NetMapperProfileType.CSV,
                origin, textFields, authorFields, dateFields, false, saveFile);
        // A failed write only shows a message.
        if (!new T2NProfileParser().writeProfile(profile)) {
            System.out.println("Failed to write profile");
            JOptionPane.showMessageDialog(null, "The profile failed to write and cannot be used");

        } else {
            boolean newProfile = false;
            if (newProfile) {
                this.profileDropDown.addItem(profile);
                this.profileDropDown.setSelectedItem(profile);
                setProfileDirty(false);
            }
        }

        // The built profile is returned whether or not the write succeeded.
        return profile;
    }

    /**
     * All three document events go to updateFields. A non-empty separator reads the headers again
     * and adds rows; an empty one clears fields and the table and clears dirty.
     */
    private void separatorText() {
        this.characterSperatorField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(final DocumentEvent e) {
                this.updateFields();
            }

            public void removeUpdate(final DocumentEvent e) {
                this.updateFields();
            }

            public void changedUpdate(final DocumentEvent e) {
                this.updateFields();
            }

            private void updateFields() {
                // The separator has changed so update the profile field table.
                if (T2NCSVImportDialog.this.characterSperatorField.getText() != null
                    && T2NCSVImportDialog.this.characterSperatorField.getText().length() != 0) {
                    T2NCSVImportDialog.this.readFieldsFromFile();
                    T2NCSVImportDialog.this.updateTabelFields();

                    // Mark the profile dirty and update the buttons.
                    T2NCSVImportDialog.this.setProfileDirty(true);
                } else {
                    T2NCSVImportDialog.this.fields.clear();
                    T2NCSVImportDialog.this.tableModel.clear();
                    T2NCSVImportDialog.this.setProfileDirty(false);
                }
            }
        });

        // After each key release the text is reduced to one character or token. Backspace empties
        // it, Tab and Space become "<tab>" and "<space>", and otherwise only the first character
        // is kept. For example, after Backspace, typing "|" leaves "|".
        this.characterSperatorField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(final KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
                    T2NCSVImportDialog.this.characterSperatorField.setText("");
                } else if (e.getKeyCode() == KeyEvent.VK_TAB) {
                    T2NCSVImportDialog.this.characterSperatorField.setText("<tab>");
                } else if (e.getKeyCode() == KeyEvent.VK_SPACE) {
                    T2NCSVImportDialog.this.characterSperatorField.setText("<space>");
                } else if (T2NCSVImportDialog.this.characterSperatorField.getText().length() >= 1) {
                    T2NCSVImportDialog.this.characterSperatorField.setText(T2NCSVImportDialog.this.characterSperatorField.getText().substring(0,
                        1));
                } else {
                    super.keyReleased(e);
                }
            }
        });
    }

    /**
     * Same listener pattern as the separator field, except a non-empty value only marks the
     * profile dirty and never reads the files again.
     */
    private void containerText() {
        this.containerField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(final DocumentEvent e) {
                this.updateFields();
            }

            public void removeUpdate(final DocumentEvent e) {
                this.updateFields();
            }

            public void changedUpdate(final DocumentEvent e) {
                this.updateFields();
            }

            private void updateFields() {
                if (T2NCSVImportDialog.this.containerField.getText() != null
                    && T2NCSVImportDialog.this.containerField.getText().length() != 0) {
                    T2NCSVImportDialog.this.setProfileDirty(true);
                } else {
                    T2NCSVImportDialog.this.fields.clear();
                    T2NCSVImportDialog.this.tableModel.clear();
                    T2NCSVImportDialog.this.setProfileDirty(false);
                }
            }
        });

        // Uses the same key-to-token mapping as the separator field.
        this.containerField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(final KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
                    T2NCSVImportDialog.this.containerField.setText("");
                } else if (e.getKeyCode() == KeyEvent.VK_TAB) {
                    T2NCSVImportDialog.this.containerField.setText("<tab>");
                } else if (e.getKeyCode() == KeyEvent.VK_SPACE) {
                    T2NCSVImportDialog.this.containerField.setText("<space>");
                } else if (T2NCSVImportDialog.this.characterSperatorField.getText().length() >= 1) {
                    T2NCSVImportDialog.this.containerField.setText(T2NCSVImportDialog.this.containerField.getText().substring(0,
                        1));
                } else {
                    super.keyReleased(e);
                }
            }
        });
    }

    /**
     * The one place where button states are worked out again after the dirty flag changes. Ok,
     * Save Profile and Clear All are recomputed in turn.
     */
    private void setProfileDirty(boolean dirty) {
        this.profileDirty = dirty;

        this.updateOkButton();
        this.updateSaveButton();
        this.updateClearButton();
    }

    /**
     * Ok needs a TEXT row and either a clean profile or the custom entry. For example, editing a
     * loaded profile makes it dirty and disables Ok, while the custom entry with a TEXT row keeps
     * Ok enabled.
     */
    private void updateOkButton() {
        if (this.hasTextFieldSpecified()
            && (!this.profileDirty
            || (this.profileDropDown.getItemAt(this.profileDropDown.getSelectedIndex()) instanceof NetMapperCustomProfile))) {
            this.okButton.setEnabled(true);
        } else {
            this.okButton.setEnabled(false);
        }
    }

    /**
     * Off for no selection or a system profile. For the custom entry or any other profile, it is
     * on only when dirty and at least one TEXT row exists.
     */
    private void updateSaveButton() {
        NetMapperProfile selProfile =
            (NetMapperProfile) this.profileDropDown.getSelectedItem();
        try {
            if (selProfile == null) {
                this.saveProfileButton.setEnabled(false);
            } else if (selProfile.getSystemProfile()) {
                this.saveProfileButton.setEnabled(false);
            } else if (selProfile instanceof NetMapperCustomProfile) {
                if (this.profileDirty && this.hasTextFieldSpecified()) {
                    this.saveProfileButton.setEnabled(true);
                } else {
                    this.saveProfileButton.setEnabled(false);
                }
            } else if (!selProfile.getSystemProfile()
                && this.profileDirty && this.hasTextFieldSpecified()) {
                this.saveProfileButton.setEnabled(true);
            } else {
                this.saveProfileButton.setEnabled(false);
            }

        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }

    /**
     * Enabled when at least one row is typed TEXT or UNIQUEID, since otherwise there is nothing to
     * clear.
     */
    private void updateClearButton() {
        try {

            if (!this.hasTextFieldSpecified() && !this.hasUIDFieldSpecified()) {
                this.clearAllButton.setEnabled(false);
            } else {
                this.clearAllButton.setEnabled(true);
            }

        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }

    /**
     * Linear scan that returns on the first TEXT row; an empty table gives false.
     */
    private boolean hasTextFieldSpecified() {
        for (int i = 0; i < this.tableModel.getRowCount(); i++) {
            CSVField columnType = (CSVField) this.tableModel.getValueAt(i, T2NCSVFieldTableModel.Column.FIELD_TYPE.getIndex());
            if (columnType == CSVField.TEXT) {
                return true;
            }
        }

        return false;
    }

    /**
     * Linear scan that returns on the first UNIQUEID row; an empty table gives false.
     */
    private boolean hasUIDFieldSpecified() {
        for (int i = 0; i < this.tableModel.getRowCount(); i++) {
            CSVField columnType = (CSVField) this.tableModel.getValueAt(i, T2NCSVFieldTableModel.Column.FIELD_TYPE.getIndex());
            if (columnType == CSVField.UNIQUEID) {
                return true;
            }
        }

        return false;
    }

    public void addListener(T2NCSVImporDialogListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Turns the "<tab>" and "<space>" tokens into real characters and returns any other text
     * unchanged, including an empty string.
     */
    public String getDelimiter() {
        if (this.characterSperatorField.getText().equals("<tab>")) {
            return "\t";
        } else if (this.characterSperatorField.getText().equals("<space>")) {
            return " ";
        } else {
            return this.characterSperatorField.getText();
        }
    }
}
