/*
 * Builds the Twitter import wizard page: a format combo box, a multi-selection file chooser that
 * accepts files and folders, a per-file result checkbox, and an options tab pane below them. The
 * constructor creates the controls before laying them out. Listeners keep the parts in step:
 * changing the format sets the chooser's file filter and reinitializes the options, and changing
 * the file selection reinitializes the options with the expanded file list. The page manager reads
 * the format, file names, checkbox state and options panel from this page when the wizard
 * finishes.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.twitter;

import edu.cmu.casos.dataimport.twitter.TwitterFormat;
import edu.cmu.casos.gui.controls.CasosFileChooserTextField;
import edu.cmu.casos.gui.util.WindowUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

public class TwitterPage extends JComponent{
    private final TwitterPageManager twitterPageManager;
    /**
     * Filled with every TwitterFormat constant in declaration order, so the first constant is the
     * initial selection.
     */
    private JComboBox<TwitterFormat> formatSelector = new JComboBox<>(TwitterFormat.values());
    private CasosFileChooserTextField fileChooser;
    private JCheckBox createSeparateResultPerFile;
    private TwitterOptionsTabbedPane optionsPanel;

    /**
     * Called by TwitterPageManager.getPageComponent; the manager supplies the controller that the
     * file chooser and options panel are built with.
     */
    TwitterPage(TwitterPageManager twitterPageManager) {
        this.twitterPageManager = twitterPageManager;
        createControls();
        layoutControls();
    }

    public TwitterFormat getFormat() {
        return (TwitterFormat)formatSelector.getSelectedItem();
    }

    public void setFormat(TwitterFormat format) {
        formatSelector.setSelectedItem(format);
    }

    /**
     * Return the filenames of the selected Twitter import files.
     * If the user selected any directories, here we convert them to all files in the directory.
     */
    public String[] getTwitterDataFilenames() {
        // Directories are expanded one level only and filtered by the chooser's current filter,
        // which the format sets, while plain files are kept as selected without filtering.
        // Example: selecting notes.csv and a folder holding a.json and b.txt under a filter that
        // accepts only .json gives notes.csv plus the absolute path of a.json.
        List<String> paths = new ArrayList<>();
        for (String path : fileChooser.getFilenamesAsArray()) {
            File f = new File(path);
            if (f.isDirectory()) {
                FileFilter fileFilter = fileChooser.getCasosFileChooser().getFileFilter();
                for (File subFile : f.listFiles()) {
                    if (!fileFilter.accept(subFile)) {
                        continue;
                    }
                    String subFileName = subFile.getName();
                    // Skips the . and .. entries so a folder never adds itself or its parent.
                    if (subFileName.equals(".") || subFileName.equals("..")) {
                        continue;
                    }
                    paths.add(subFile.getAbsolutePath());
                }
            } else {
                paths.add(path);
            }
        }
        // The result is empty, not null, when nothing is selected.
        return paths.toArray(new String[paths.size()]);
    }

    public TwitterOptionsTabbedPane getOptionsPanel() {
        return optionsPanel;
    }

    public boolean isCreateSeparateResultPerFile() {
        return createSeparateResultPerFile.isSelected();
    }

    private void createControls() {
        // Order matters here: the change and item listeners below read optionsPanel and
        // createSeparateResultPerFile, which are assigned later in this method, so those listeners
        // must not fire before it ends.
        fileChooser = new CasosFileChooserTextField(twitterPageManager.getOraController());
        fileChooser.getCasosFileChooser().setDialogTitle("Select Twitter Data Files");
        fileChooser.setEnableTextField(false);
        fileChooser.setLabel("");
        fileChooser.setMultiSelectionEnabled(true);
        // Folders may be picked as well as files; getTwitterDataFilenames expands them into their
        // files.
        fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        fileChooser.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                String[] twitterDataFilenames = getTwitterDataFilenames();
                optionsPanel.initializeUponFileSelection(getFormat(), twitterDataFilenames);
                // The checkbox is enabled only when the expansion yields at least one file; an
                // empty folder leaves it disabled.
                createSeparateResultPerFile.setEnabled(twitterDataFilenames.length > 0);
            }
        });

        formatSelector.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Keeps the chooser's filter, and with it the folder expansion in
                // getTwitterDataFilenames, matched to the chosen format.
                fileChooser.getCasosFileChooser().setFileFilter(getFormat().getFileFilter());
                formatSelector.setToolTipText(getFormat().getDescription());
            }
        });
        // Set once directly because the action listener only updates the tooltip on later
        // selection events.
        formatSelector.setToolTipText(getFormat().getDescription());
        formatSelector.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Fires only when the selected item actually changes, unlike the action listener,
                // which Swing also fires when the same item is selected again.
                optionsPanel.initializeUponFormatSelection(getFormat());
            }
        });
        if (formatSelector.getItemCount() > 0) {
            // Selecting the first item again fires the action listener, so the chooser's filter is
            // set for the initial format; since that item is already selected, the item listener
            // does not fire while optionsPanel is still unset.
            formatSelector.setSelectedIndex(0);
        }

        createSeparateResultPerFile = new JCheckBox("Create a separate dynamic meta-network per file", false);
        createSeparateResultPerFile.setToolTipText(
                "<html>Check to parse each file into a separate dynamic meta-network.<br>" +
                        "Otherwise all files are parsed into a single dynamic meta-network.");

        optionsPanel = new TwitterOptionsTabbedPane(twitterPageManager.getOraController());
    }

    protected void layoutControls() {
        setLayout(new BorderLayout(5, 5));

        WindowUtils.VerticalBoxPanel p = new WindowUtils.VerticalBoxPanel();
        p.alignLeft("Select the twitter data format:"); p.strut(3); p.alignLeft(formatSelector);
        p.strut(10);
        p.alignLeft("Select one or more data files:"); p.strut(3); p.alignLeft(fileChooser); p.strut(3);
        p.alignLeft(createSeparateResultPerFile);
        p.strut(10);
        // Prompts and controls stack at the top; the options pane takes the remaining space in the
        // center.
        add(p, BorderLayout.NORTH);
        add(optionsPanel, BorderLayout.CENTER);
    }

    /**
     * Verify valid values when the user clicks 'finish'.
     * @return true if valid data was entered, false otherwise.
     */
    public boolean validateControls() {
        // Directories are expanded here too, so a folder with no files passing the filter counts
        // as no input.
        String[] filenames = getTwitterDataFilenames();
        if (filenames == null || filenames.length == 0) {
            JOptionPane.showMessageDialog(this, "<html>Please select at least one input file.", "No Input File", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        optionsPanel.validateControls();
        return true;
    }

}
