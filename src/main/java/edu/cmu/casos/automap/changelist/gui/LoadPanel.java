/*
 * Swing panel that fills the dialog's changelist from files and keeps a FileViewer listing every
 * file merged in so far, along with each file's problems. For changelist files, the chosen files
 * are checked against the viewer for duplicates and then read one by one into the shared
 * changelist on a background SwingWorker. Each outcome is published back to the event thread,
 * where successes join the viewer and failures raise an error dialog. A meta-network load instead
 * clears the dialog and viewer, replaces the changelist synchronously, and lists the
 * meta-network's source identities as files. The folder last browsed is remembered between
 * choosers.
 */
package edu.cmu.casos.automap.changelist.gui;

import com.jidesoft.dialog.ButtonPanel;

import edu.cmu.casos.automap.ChangeList;
import edu.cmu.casos.automap.ChangelistFileReader;
import edu.cmu.casos.gui.util.BusyCursor;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.gui.worker.SwingWorkerProgressPane;
import edu.cmu.casos.metamatrix.interfaces.ISource;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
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
    * Starting folder for every file chooser in this panel; each load method stores the chooser's
    * final folder back here, even when the chooser was cancelled.
    */
   private File currentDirectory = new File("D:/Sudan/changefiles");
   private FileViewer fileViewer;
   /**
    * Its state is read only when a load starts and is handed to the reader through
    * LoadSwingWorker, so toggling it later does not affect a batch already running.
    */
   private JCheckBox addNormalized;

   LoadPanel(ChangelistDialog dialog) {
      super(new BorderLayout(5, 5));
      this.dialog = dialog;
      this.changelist = dialog.getChangelist();
      createControls();
   }

   public void createControls() {
      addNormalized = new JCheckBox("File(s) are being added to a normalized changelist", false);
      // Load file button
      loadChangelistFileButton = new JButton("Load Changelist File(s)");
      loadChangelistFileButton.setToolTipText("<html>Load a changelist file into the current changelist.<br>The changefiles are therefore merged together.");
      loadChangelistFileButton.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            // Load the file
            int index = fileViewer.getFileCount();
            load();
            // Highlight and zoom on the file that was added.
            selectFile(index);
         }
      });
      // Load in a thesaurus file.
      loadThesaurusButton = new JButton("Load Automap Thesaurus");
      loadThesaurusButton.setToolTipText("<html>Load an Automap Thesaurus file into the changelist.");
      loadThesaurusButton.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            // Load the file
            int index = fileViewer.getFileCount();
            loadThesaurus();
            // Highlight and zoom on the file that was added.
            selectFile(index);
         }
      });
      // Load as a metamatrix button
      loadChangelistMetaMatrixButton = new JButton("Load Changelist Meta-Network");
      loadChangelistMetaMatrixButton.setToolTipText("<html>Load a changelist Meta-Matrix into the existing changelist.<br>The changefile is therefore merged together.");
      loadChangelistMetaMatrixButton.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            // Marker record so that we know if we added a metamatrix.
            int index = fileViewer.getFileCount();
            loadMetaMatrix();
            // Highlight and zoom on the file that was added.
            selectFile(index);
         }
      });
      // Clear button
      clearButton = new JButton("Clear Changelist");
      clearButton.setToolTipText("<html>Clear the contents of the changelist.");
      clearButton.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            clear();
         }
      });

      // Created before the layout code below and before any button can be pressed, since every
      // load action and clear() use it.
      fileViewer = new FileViewer();

      WindowUtils.VerticalBoxPanel vertPanel = new WindowUtils.VerticalBoxPanel();
      ButtonPanel buttonPanel = new ButtonPanel();
      buttonPanel.setAlignment(SwingConstants.CENTER);
      buttonPanel.add(loadChangelistFileButton);
      buttonPanel.add(loadChangelistMetaMatrixButton);
      buttonPanel.add(clearButton);

      vertPanel.alignLeft(buttonPanel);
      add(vertPanel, BorderLayout.NORTH);
      WindowUtils.VerticalBoxPanel centerPanel = new WindowUtils.VerticalBoxPanel();
      centerPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      centerPanel.alignLeft("<html>These are the files that have been combined to create the changelist. " +
            "Files with errors are highlighted in yellow.<br>Select a file to view its problems.");
      centerPanel.strut(5);
      centerPanel.alignLeft(fileViewer);
      add(centerPanel, BorderLayout.CENTER);
   }

   /**
    * Select a file to display in the viewer.
    * @param index index of file to display.
    */
   private void selectFile(int index) {
      fileViewer.showItem(index);
   }

   /**
    * Clears the dialog's changelist state first and then the viewer list, so the two stay in step;
    * loadMetaMatrix uses this to start from empty.
    */
   public void clear() {
      dialog.clear();
      fileViewer.clear();
   }

   private void load() {
      JFileChooser fileChooser = new JFileChooser();
      fileChooser.setCurrentDirectory(currentDirectory);
      fileChooser.setMultiSelectionEnabled(true);
      int retVal = fileChooser.showOpenDialog(this);
      // Any other chooser result, such as cancel, loads nothing but still falls through to
      // remember the folder.
      if (JFileChooser.APPROVE_OPTION == retVal) {
         File[] files = fileChooser.getSelectedFiles();
         if (checkForDuplicateFiles(files)) {
            // The worker runs asynchronously under a progress pane, so this method returns before
            // the files are read; viewer entries appear as results are published.
            LoadPanel.LoadSwingWorker worker = new LoadPanel.LoadSwingWorker(dialog, fileViewer, addNormalized.isSelected(), files);
            new SwingWorkerProgressPane(worker, LoadPanel.this, "Loading file:").execute();
         }
      }
      currentDirectory = fileChooser.getCurrentDirectory();
   }

   /**
    * Asks once for each selected file already listed in the viewer. Answering No for any one of
    * them aborts the whole batch. For example, if three files are chosen and the second is a
    * duplicate, a No means none of the three are loaded. Only NO_OPTION stops the load, so closing
    * the confirmation window counts as continuing.
    */
   private boolean checkForDuplicateFiles(File[] files) {
      for (File file : files) {
         if (fileViewer.fileExists(file)) {
            int confirm = JOptionPane.showConfirmDialog(this,
                  "<html>This file already exists in the changelist:<br>" + file.getName() +
                  "<br><br>Do you want to continue?", "File Exists", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
            if (confirm == JOptionPane.NO_OPTION) {
               return false;
            }
         }
      }
      return true;
   }

   /**
    * Loads in a thesaurus into the current changelist.
    * Thesauruses are just files with 4-columns (conceptFrom, conceptTo, metaOntology, metaType)
    */
   protected void loadThesaurus() {
      JFileChooser fileChooser = new JFileChooser();
      fileChooser.setCurrentDirectory(currentDirectory);
      fileChooser.setMultiSelectionEnabled(true);
      int retVal = fileChooser.showOpenDialog(this);
      if (JFileChooser.APPROVE_OPTION == retVal) {
         File[] file = fileChooser.getSelectedFiles();
         if (checkForDuplicateFiles(file)) {
            // Uses the same duplicate check and background worker as load(), so a thesaurus goes
            // through the same ChangelistFileReader as a changelist file.
            LoadSwingWorker worker = new LoadSwingWorker(dialog, fileViewer, addNormalized.isSelected(), file);
            new SwingWorkerProgressPane(worker, LoadPanel.this, "Loading file:").execute();
         }
      }
      currentDirectory = fileChooser.getCurrentDirectory();
   }

   /**
    * Replaces the changelist with a meta-network's contents. The old contents are cleared only once
    * a file is chosen, so cancelling the file chooser keeps the changelist.
    */
   private void loadMetaMatrix() {
      ChangeList changelist = dialog.getChangelist();
      // The replace warning appears only when the changelist already has content; an empty
      // changelist is replaced without asking. Only an explicit No cancels.
      if (!changelist.isEmpty()) {
         int confirm = JOptionPane.showConfirmDialog(this,
               "<html>This will completely replace the current changelist<br>with the contents of the meta-network." +
               "<br><br>Do you want to continue?",
               "Replace Changelist?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
         if (confirm == JOptionPane.NO_OPTION) {
            return;
         }
      }
      JFileChooser fileChooser = new JFileChooser();
      fileChooser.setCurrentDirectory(currentDirectory);
      int retVal = fileChooser.showOpenDialog(this);
      if (JFileChooser.APPROVE_OPTION == retVal) {
         // Force dialog to clear fileList.
         clear();
         File file = fileChooser.getSelectedFile();
         try {
            // The load runs on the event thread, so a busy cursor is shown; the finally block
            // removes it whether the read succeeds or throws.
            BusyCursor.set(dialog);
            dialog.getChangelist().loadFromDynetml(file);
            // Construct the list of files that were in the meta-matrix.
            Collection<ISource> mmSources = (Collection<ISource>) (Collection) dialog.getChangelist().getMetaMatrix().getSourceIdentities();
            for (ISource source : mmSources) {
               fileViewer.addFile(new File(source.getId()), new ArrayList<ChangelistFileReader.Problem>());
            }

            // Runs only after every source has been listed; it is skipped when the load throws.
            dialog.updateStats();
         } catch (Exception ex) {
               JOptionPane.showMessageDialog(this,
                     "<html>There was an error reading the file: " + file.getAbsolutePath() + "<br>" + ex.getMessage(),
                     "Load Error", JOptionPane.ERROR_MESSAGE);
               ex.printStackTrace();
         } finally {
            BusyCursor.clear(dialog);
         }
      }
      currentDirectory = fileChooser.getCurrentDirectory();
   }

   /**
    * Reads a batch of files off the event thread. doInBackground only mutates the changelist and
    * publishes FileResults; process, which Swing runs on the event thread, is the only part that
    * touches dialogs or the viewer.
    */
   static class LoadSwingWorker extends SwingWorker<Void, LoadPanel.LoadSwingWorker.FileResult> {
      final edu.cmu.casos.automap.changelist.gui.ChangelistDialog dialog;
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
         ChangeList changelist = dialog.getChangelist();
         // One reader serves the whole batch, with the normalized flag set once before the first
         // file.
         ChangelistFileReader reader = new ChangelistFileReader();
         reader.setAddNormalized(addNormalized);
         int count = 0;
         for (File file : files) {
            // Cancellation is checked only between files, so the file being read when cancel is
            // requested is finished first.
            if (isCancelled()) {
               break;
            }
            try {
               // Everything read from this file is attributed to a source identity keyed by the
               // bare file name, so two files with the same name in different folders share one
               // source. The source is reset to null after a successful read.
               changelist.setCurrentSource(changelist.getMetaMatrix().getOrCreateSourceIdentity(file.getName()));
               reader.readInto(changelist, file.getAbsolutePath());
               changelist.setCurrentSource(null);
               publish(new LoadSwingWorker.FileResult(file, reader.getProblemList(), null));
               firePropertyChange("progressNote", "", file);
               // The percentage uses the count before it is incremented, so for four files the
               // successive values are 0, 25, 50 and 75.
               setProgress(100 * count++ / files.length);
            } catch (Exception exc) {
               // A failing file publishes an error result and does not advance the count, and the
               // loop continues with the next file. When the exception has no message, its
               // toString text is used so the dialog never shows null.
               publish(new LoadPanel.LoadSwingWorker.FileResult(file, reader.getProblemList(), exc.getMessage() != null ? exc.getMessage() : exc.toString()));
            }
         }
         return null;
      }

      @Override
      protected void process(List<LoadPanel.LoadSwingWorker.FileResult> fileResults) {
         for (LoadPanel.LoadSwingWorker.FileResult result : fileResults) {
            // Failed files get an error dialog parented on the changelist dialog and are not added
            // to the viewer; successful files are added with their problem lists.
            if (result.errorMessage != null) {
               JOptionPane.showMessageDialog(dialog,
                     "<html>There was an error reading the file: " + result.file.getAbsolutePath() + "<br>" + result.errorMessage,
                     "Load Error", JOptionPane.ERROR_MESSAGE);
            } else {
               fileViewer.addFile(result.file, result.problemList);
            }
         }
      }

      class FileResult {
         final File file;
         final List<ChangelistFileReader.Problem> problemList;
         final String errorMessage;

         FileResult(File file, List<ChangelistFileReader.Problem> problemList, String errorMessage) {
            this.file = file;
            // Takes its own copy of the problem list, because the same reader is reused for every
            // later file in the batch.
            this.problemList = new ArrayList<ChangelistFileReader.Problem>(problemList);
            this.errorMessage = errorMessage;
         }
      }
   }
}
