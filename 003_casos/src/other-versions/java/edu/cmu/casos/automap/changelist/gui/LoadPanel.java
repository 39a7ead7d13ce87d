/*
 * Builds the load tab of the changelist dialog. Buttons let the user pick changelist files or a
 * meta-network, and each chosen file is read into the dialog's shared ChangeList, while a
 * FileViewer lists the files merged so far together with their problems. Changelist files first
 * pass checkForDuplicateFiles and then go to a LoadSwingWorker, which reads them off the event
 * thread and hands each result back through process to fill the viewer or report an error. A
 * meta-network load instead clears everything and reads one file on the event thread under a busy
 * cursor. The last chooser directory is kept from one load to the next.
 */
package edu.cmu.casos.automap.changelist.gui;

import com.jidesoft.dialog.ButtonPanel;

import edu.cmu.casos.UIelements.SwingWorkerProgressPane;
import edu.cmu.casos.Utils.BusyCursor;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.automap.ChangeList;
import edu.cmu.casos.automap.ChangelistFileReader;
import edu.cmu.casos.metamatrix.Source;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;

public class LoadPanel extends JPanel {
    private final ChangelistDialog dialog;
    private final ChangeList changelist;
    private JButton loadChangelistFileButton;
    private JButton loadThesaurusButton;
    private JButton loadChangelistMetaMatrixButton;
    private JButton clearButton;
    /**
     * Starting folder for every file chooser in this panel; each load method writes back the
     * chooser's final directory, so the next chooser opens where the user last browsed, even after
     * a cancel.
     */
    private File currentDirectory = new File("D:/Sudan/changefiles");
    private FileViewer fileViewer;
    /**
     * Its state is read when a load starts and handed to the worker, which passes it to the reader
     * through setAddNormalized; changing it during a load does not affect that load.
     */
    private JCheckBox addNormalized;

    /**
     * Takes the changelist from the dialog once, so the dialog must already hold its ChangeList
     * when this panel is built.
     */
    LoadPanel(ChangelistDialog dialog) {
        super(new BorderLayout(5, 5));
        this.dialog = dialog;
        changelist = dialog.getChangelist();
        createControls();
    }

    public void createControls() {
        addNormalized = new JCheckBox("File(s) are being added to a normalized changelist", false);

        loadChangelistFileButton = new JButton("Load Changelist File(s)");
        loadChangelistFileButton.setToolTipText("<html>Load a changelist file into the current changelist.<br>The changefiles are therefore merged together.");
        loadChangelistFileButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // The count before loading is the position the first newly added file will take,
                // so selecting it shows the first file of this load; for example, with 3 files
                // already listed, the index is 3.
                int index = fileViewer.getFileCount();
                load();
                selectFile(index);
            }
        });

        loadThesaurusButton = new JButton("Load Automap Thesaurus");
        loadThesaurusButton.setToolTipText("<html>Load an Automap Thesaurus file into the changelist.");
        loadThesaurusButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                int index = fileViewer.getFileCount();
                loadThesaurus();
                selectFile(index);
            }
        });

        loadChangelistMetaMatrixButton = new JButton("Load Changelist Meta-Network");
        loadChangelistMetaMatrixButton.setToolTipText("<html>Load a changelist Meta-Matrix into the existing changelist.<br>The changefile is therefore merged together.");
        loadChangelistMetaMatrixButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                int index = fileViewer.getFileCount();
                loadMetaMatrix();
                selectFile(index);
            }
        });

        clearButton = new JButton("Clear Changelist");
        clearButton.setToolTipText("<html>Clear the contents of the changelist.");
        clearButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                clear();
            }
        });

        fileViewer = new FileViewer();

        WindowUtils.VerticalBoxPanel loadPanel = new WindowUtils.VerticalBoxPanel();

        ButtonPanel loadPanelButtonPanel = new ButtonPanel();
        loadPanelButtonPanel.setAlignment(SwingConstants.CENTER);
        loadPanelButtonPanel.add(loadChangelistFileButton);
        loadPanelButtonPanel.add(loadChangelistMetaMatrixButton);
        loadPanelButtonPanel.add(clearButton);

        loadPanel.alignLeft(loadPanelButtonPanel);

        add(loadPanel, BorderLayout.NORTH);

        WindowUtils.VerticalBoxPanel fileViewerPanel = new WindowUtils.VerticalBoxPanel();
        fileViewerPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        fileViewerPanel.alignLeft("<html>These are the files that have been combined to create the changelist."
                +" Files with errors are highlighted in yellow.<br>"
                +"Select a file to view its problems.");
        fileViewerPanel.strut(5);
        fileViewerPanel.alignLeft(fileViewer);
        add(fileViewerPanel, BorderLayout.CENTER);

    }

    private void selectFile(int index) {
        fileViewer.showItem(index);
    }

    /**
     * Clears the dialog and the file list in one step; loadMetaMatrix also calls this before
     * reading a replacement meta-network.
     */
    public void clear() {
        dialog.clear();
        fileViewer.clear();
    }

    /**
     * Lets the user pick several changelist files. Nothing is read if the chooser is cancelled or
     * checkForDuplicateFiles returns false; otherwise the files are read by a LoadSwingWorker run
     * under a SwingWorkerProgressPane.
     */
    private void load() {
        JFileChooser fc = new JFileChooser();
        fc.setCurrentDirectory(currentDirectory);
        fc.setMultiSelectionEnabled(true);
        int returnVal = fc.showOpenDialog(LoadPanel.this);
        if (JFileChooser.APPROVE_OPTION == returnVal) {
            File[] sourceFiles = fc.getSelectedFiles();

            if (checkForDuplicateFiles(sourceFiles)) {

                LoadSwingWorker loadSwingWorker = new LoadSwingWorker(dialog, fileViewer, addNormalized.isSelected(), sourceFiles);
                SwingWorkerProgressPane progressPane = new SwingWorkerProgressPane(loadSwingWorker, LoadPanel.this, "Loading file:");
                progressPane.execute();
            }
        }
        // Runs after both approve and cancel, so the directory is remembered either way.
        currentDirectory = fc.getCurrentDirectory();
    }

    /**
     * Asks once for each selected file that the viewer already lists. Answering No stops the loop
     * and returns false, so none of the selection is loaded. Yes, or closing the dialog (which is
     * not NO_OPTION), keeps going. With no duplicates, or an empty array, it returns true without
     * asking.
     */
    private boolean checkForDuplicateFiles(File[] sourceFiles) {
        boolean loadFiles = true;
        for (File sourceFile : sourceFiles) {
            if (fileViewer.fileExists(sourceFile)) {
                int answer = JOptionPane.showConfirmDialog(LoadPanel.this,
                        "<html>This file already exists in the changelist:" +
                                "<br>" + sourceFile.getName() +
                                "<br><br>Do you want to continue?", "File Exists", JOptionPane.YES_NO_OPTION,
                        JOptionPane.INFORMATION_MESSAGE);
                if (answer == JOptionPane.NO_OPTION) {
                    loadFiles = false;
                    break;
                }
            }
        }
        return loadFiles;
    }

    /**
     * Same flow as load: several files, the duplicate check, then a LoadSwingWorker with the
     * current addNormalized setting.
     */
    protected void loadThesaurus() {
        JFileChooser fc = new JFileChooser();
        fc.setCurrentDirectory(currentDirectory);
        fc.setMultiSelectionEnabled(true);
        int returnVal = fc.showOpenDialog(LoadPanel.this);
        if (JFileChooser.APPROVE_OPTION == returnVal) {
            File[] sourceFiles = fc.getSelectedFiles();
            if (checkForDuplicateFiles(sourceFiles)) {
                LoadSwingWorker loadSwingWorker = new LoadSwingWorker(dialog, fileViewer, addNormalized.isSelected(), sourceFiles);
                SwingWorkerProgressPane progressPane = new SwingWorkerProgressPane(loadSwingWorker, LoadPanel.this, "Loading file:");
                progressPane.execute();
            }
        }
        currentDirectory = fc.getCurrentDirectory();
    }

    /**
     * Replaces the changelist rather than merging into it: if the changelist already has content
     * the user must confirm first, and only one file can be chosen.
     */
    private void loadMetaMatrix() {
        if (!dialog.getChangelist().isEmpty()) {
            int answer = JOptionPane.showConfirmDialog(LoadPanel.this,
                    "<html>This will completely replace the current changelist" +
                            "<br>with the contents of the meta-network." +
                            "<br><br>Do you want to continue?", "Replace Changelist?", JOptionPane.YES_NO_OPTION);
            if (answer == JOptionPane.NO_OPTION) {
                return;
            }
        }
        JFileChooser fc = new JFileChooser();
        fc.setCurrentDirectory(currentDirectory);
        int returnVal = fc.showOpenDialog(LoadPanel.this);
        if (JFileChooser.APPROVE_OPTION == returnVal) {
            // Cleared only once a file is chosen, so cancelling the chooser keeps the changelist.
            clear();
            File file = fc.getSelectedFile();

            try {
                BusyCursor.set(dialog);
                dialog.getChangelist().loadFromDynetml(file);
                // Each source recorded in the loaded meta-network is listed in the viewer by its
                // id, with an empty problem list because this path collects no reader problems.
                for (Source source : dialog.getChangelist().getMetaMatrix().getSourceList()) {
                    fileViewer.addFile(new File(source.getId()),new ArrayList<ChangelistFileReader.Problem>());
                }
                dialog.updateStats();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(LoadPanel.this, "<html>There was an error reading the file: " + file.getAbsolutePath() + "<br>" + ex.getMessage(), "Load Error", JOptionPane.ERROR_MESSAGE);
                ex.printStackTrace();
            } finally {
                BusyCursor.clear(dialog);
            }
        }
        currentDirectory = fc.getCurrentDirectory();
    }

    /**
     * Reads the given changelist files one by one into the dialog's ChangeList on the background
     * thread and publishes one FileResult per file. process then applies those results on the
     * event thread, so the FileViewer and the message dialogs are touched only there.
     */
    static class LoadSwingWorker extends SwingWorker<Void, LoadSwingWorker.FileResult> {
        final ChangelistDialog dialog;
        final FileViewer fileViewer;
        final File[] files;
        boolean convertAllToUnknown;
        boolean ignoreWildcardEdgesWithSameNodeNames;
        private boolean addNormalized;

        LoadSwingWorker(ChangelistDialog dialog, FileViewer fileViewer, boolean addNormalized, File[] files) {
            this.dialog = dialog;
            this.files = files;
            this.fileViewer = fileViewer;
            this.addNormalized = addNormalized;
        }

        @Override
        protected Void doInBackground() throws Exception {
            // One reader is used for every file, and its problem list is copied into each
            // FileResult.
            ChangeList changelist = dialog.getChangelist();
            ChangelistFileReader changelistFileReader = new ChangelistFileReader();
            changelistFileReader.setAddNormalized(addNormalized);
            int i=0;
            for(File file : files) {
                // Cancellation is checked only between files, so a file that is already being read
                // finishes first.
                if(isCancelled()) {
                    break;
                }
                try {
                    // Each file gets its own source, named after the file. It is set as the
                    // changelist's current source during readInto and set back to null afterwards.
                    changelist.setCurrentSource(changelist.getMetaMatrix().createSource(file.getName()));
                    changelistFileReader.readInto(changelist, file.getAbsolutePath());
                    changelist.setCurrentSource(null);
                    publish(new FileResult(file,changelistFileReader.getProblemList(),null));
                    firePropertyChange("progressNote", "", file);
                    // Progress uses the number of files read successfully before this one. With 4
                    // files it reports 0, 25, 50 and 75 as each one succeeds, and a failed file
                    // does not advance i.
                    setProgress(100*i++/files.length);
                } catch (Exception ex) {
                    // A failed file is still published, carrying the exception message, or its
                    // toString when the message is null, so process reports it instead of listing
                    // it.
                    publish(new FileResult(file, changelistFileReader.getProblemList(), ex.getMessage() != null ? ex.getMessage() : ex.toString()));
                }
            }
            return null;
        }

        @Override
        protected void process(List<FileResult> fileResultList) {
            for(FileResult fileResult : fileResultList) {
                if (fileResult.errorMessage != null) {
                    JOptionPane.showMessageDialog(dialog,
                            "<html>There was an error reading the file: " + fileResult.file.getAbsolutePath() + "<br>" + fileResult.errorMessage,
                            "Load Error", JOptionPane.ERROR_MESSAGE);
                } else {
                    fileViewer.addFile(fileResult.file, fileResult.problemList);
                }
            }
        }

        /**
         * A null errorMessage means the file was read without an exception.
         */
        class FileResult {
            final File file;
            final List<ChangelistFileReader.Problem> problemList;
            final String errorMessage;

            FileResult(File file, List<ChangelistFileReader.Problem> problemList, String errorMessage) {
                this.file = file;
                // Copied so that later changes to the list the reader returned do not alter this
                // file's result.
                this.problemList = new ArrayList<ChangelistFileReader.Problem>(problemList);
                this.errorMessage = errorMessage;
            }
        }
    }
}
