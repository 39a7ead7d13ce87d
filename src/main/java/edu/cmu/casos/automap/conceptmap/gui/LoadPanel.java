/*
 * Swing panel for filling the dialog's concept map, viewed as a thesaurus, from files, and for
 * listing the files loaded so far with their problems. Batch loads follow one path: a multi-select
 * file chooser, a duplicate check against the file viewer, then a worker configured from the
 * checkboxes and given the progress pane's work queue before it runs. The worker reads each file
 * into the thesaurus in the background and publishes one FileResult per file; back on the event
 * thread, each result either becomes a viewer entry or an error dialog. Meta-network loading
 * instead runs directly on the calling thread and replaces the map's contents.
 */
package edu.cmu.casos.automap.conceptmap.gui;

import com.jidesoft.dialog.ButtonPanel;

import edu.cmu.casos.automap.conceptmap.LogEntry;
import edu.cmu.casos.automap.thesaurus.Thesaurus;
import edu.cmu.casos.automap.thesaurus.ThesaurusChangeListApplicator;
import edu.cmu.casos.automap.thesaurus.ThesaurusFileReader;
import edu.cmu.casos.gui.CasosFileChooser;
import edu.cmu.casos.gui.util.BusyCursor;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.gui.worker.SwingWorkerProgressPane;
import edu.cmu.casos.metamatrix.interfaces.ISource;
import edu.cmu.casos.ora.gui.mainview.datasets.view.composer.SplitButton;
import edu.cmu.casos.util.WorkQueue;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

public class LoadPanel extends AbstractConceptMapPanel
{
  private JButton                 loadThesaurusButton;
  private SplitButton             loadThesaurusChangelistButton;
  private JButton                 loadMetaMatrixButton;
  private JButton                 clearButton;
  private JCheckBox               loadAsVerifiedCheckbox;
  /**
   * Starts selected. Its state is read only when a worker is built, so changing it mid-load has no
   * effect on a running load.
   */
  private JCheckBox				  autoCreateMultigramEdges;
  private FileViewer			  fileViewer;


  //----------------------------------------------------------------------------
  LoadPanel(ConceptMapDialog dialog)
  {
    super(dialog);
    createControls();
  }


  //----------------------------------------------------------------------------
  @Override
  void populate()
  {
  }


  //----------------------------------------------------------------------------
  @Override
  void refresh()
  {
  }


  //----------------------------------------------------------------------------
  public void createControls()
  {
    this.loadThesaurusButton = new JButton("Load Thesaurus");
    this.loadThesaurusButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        // The viewer's count is taken before loading, so selectFile receives the index just past
        // the entries that existed before this load.
        int fileCount = fileViewer.getFileCount();
        loadThesaurus();
        selectFile(fileCount);
      }
    });

    this.loadThesaurusChangelistButton = new SplitButton("Load Thesaurus Changelist");
    this.loadThesaurusChangelistButton.setAlwaysDropdown(true);
    // Both menu items act on the same thesaurus. The add/modify item reuses the normal load path
    // with a changelist reader; the delete item only removes entries.
    this.loadThesaurusChangelistButton.addMenuItem(new AbstractAction("Load Add/Modify lines") {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        int fileCount = fileViewer.getFileCount();
        loadChangelistAddModify();
        selectFile(fileCount);
      }});
    this.loadThesaurusChangelistButton.addMenuItem(new AbstractAction("Apply Delete lines") {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        loadChangelistDelete();
      }});

    this.loadMetaMatrixButton = new JButton("Load Meta-Network");
    this.loadMetaMatrixButton.setToolTipText("<html>Load a changelist Meta-Matrix into the existing changelist.<br>" +
                                             "The changefile is therefore merged together.");
    this.loadMetaMatrixButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        int fileCount = fileViewer.getFileCount();
        loadMetaMatrix();
        selectFile(fileCount);
      }
    });

    this.clearButton = new JButton("Clear");
    this.clearButton.setToolTipText("<html>Clear the contents of the changelist.");
    this.clearButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        clear();
      }
    });

    this.loadAsVerifiedCheckbox = new JCheckBox("Data to load should be considered verified");

    this.autoCreateMultigramEdges = new JCheckBox("Auto-create multigram links", true);

    this.fileViewer = new FileViewer();


    // Layout
    final ButtonPanel buttonPanel = new ButtonPanel();
    // Only the thesaurus and clear buttons are placed in the button panel, next to the multigram
    // checkbox.
    buttonPanel.addButton(loadThesaurusButton);
    buttonPanel.addButton(clearButton);

    add(WindowUtils.wrapLeft(buttonPanel, 50, autoCreateMultigramEdges), BorderLayout.NORTH);

    final WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
    panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    panel.alignLeft("<html>These are the files that have been combined to create the thesaurus. " +
                    "Files with errors are highlighted in yellow.<br>Select a file to view its problems.");
    panel.strut(5);
    panel.alignLeft(this.fileViewer);
    add(panel, BorderLayout.CENTER);
  }

  private void selectFile(int i) {
    fileViewer.showItem(i);
  }


  //----------------------------------------------------------------------------
  public void clear()
  {
    // Empties the dialog's concept map first, then the list of files, keeping the two in step.
    this.dialog.clear();
    this.fileViewer.clear();
  }


  //----------------------------------------------------------------------------
  private boolean checkForDuplicateFiles(File[] files)
  {
    // Each file already listed in the viewer gets its own prompt. Answering No to any prompt
    // rejects the whole batch. Closing the dialog returns CLOSED_OPTION, not NO_OPTION, so loading
    // continues. An empty array returns true.
    for(File file : files) {
      if(this.fileViewer.fileExists(file)) {
        if(JOptionPane.showConfirmDialog(this,"<html>This file already exists in the concept map:<br>" + file.getName() +
                                         "<br><br>Do you want to continue?","File Exists",JOptionPane.YES_NO_OPTION,JOptionPane.INFORMATION_MESSAGE) == JOptionPane.NO_OPTION)
        {
          return(false);
        }
      }
    }

    return(true);
  }


  //----------------------------------------------------------------------------
  private boolean isLoadAsVerified()
  {
    return(this.loadAsVerifiedCheckbox.isSelected());
  }

  private boolean isAutoCreateMultigramLinks()
  {
    return(this.autoCreateMultigramEdges.isSelected());
  }


  //----------------------------------------------------------------------------
  abstract static class AbstractSwingWorker extends SwingWorker<Void, FileResult>
  {
    protected final ConceptMapDialog dialog;
    protected final FileViewer fileViewer;
    protected final File[] files;
    private WorkQueue workQueue;
    protected boolean asVerified = false;
    protected boolean autoCreateMultigramLinks = false;

    public void setAsVerified(boolean asVerified)
    {
      this.asVerified = asVerified;
    }

    public void setAutoCreateMultigramLinks(boolean autoCreateMultigramLinks)
    {
      this.autoCreateMultigramLinks = autoCreateMultigramLinks;
    }

    AbstractSwingWorker(ConceptMapDialog dialog, FileViewer fileViewer,File[] files)
    {
      this.dialog = dialog;
      this.files = files;
      this.fileViewer = fileViewer;
    }

    public void setWorkQueue(WorkQueue workQueue)
    {
      this.workQueue = workQueue;
    }

    protected Thesaurus getThesaurus()
    {
      // The cast runs inside the per-file try in doInBackground, so a concept map that is not a
      // Thesaurus is reported as a failure of that file.
      return (Thesaurus) this.dialog.getConceptMap();
    }

    abstract ThesaurusFileReader createThesaurusFileReader();

    @Override
    protected Void doInBackground() throws Exception
    {
      // One reader serves every file in the batch, so its log list is copied into each FileResult
      // at publish time.
      ThesaurusFileReader reader = this.createThesaurusFileReader();
      reader.setWorkQueue(this.workQueue);
      int i = 0;

      for (File file : files) {
        // Cancellation is checked only between files. A file already being read finishes, and its
        // result is still published.
        if(this.workQueue.isCancelled()) {
          break;
        }
        try {
          // Progress is the share of files started before this one. For 4 files it reports 0, 25,
          // 50 and 75. An empty array never enters the loop, so nothing divides by zero.
          this.workQueue.setProgress(file.getName(), 100 * i++ / files.length);
          this.processFile(reader, file, this.getThesaurus());
          this.publish(new FileResult(file, reader.getLogEntryList(), null));
        } catch (Exception ex) {
          // A failed file is still published, with whatever log entries the reader holds.
          // Exceptions never escape doInBackground.
          this.publish(new FileResult(file, reader.getLogEntryList(), ex.getMessage() != null ? ex.getMessage() : ex.toString()));
        }
      }
      return null;
    }

    abstract void processFile(ThesaurusFileReader reader, File file, Thesaurus thesaurus) throws Exception;

    @Override
    protected void process(List<FileResult> fileResultList)
    {
      for (FileResult result : fileResultList) {
        if (result.errorMessage == null) {
          this.fileViewer.addFile(result.file, result.problemList);
        } else {
          JOptionPane.showMessageDialog(this.dialog, "<html>There was an error reading the file: " + result.file.getAbsolutePath() + "<br>" + result.errorMessage, "Load Error", JOptionPane.OK_OPTION);
        }
      }
    }
  }

  /**
   * Inherits processFile from LoadSwingWorker, so the source tagging matches a normal load. Only
   * the reader differs: a changelist applicator carrying the same verified and multigram settings.
   */
  static class LoadChangelistAddModifySwingWorker extends LoadSwingWorker
  {
    LoadChangelistAddModifySwingWorker(ConceptMapDialog dialog, FileViewer fileViewer,File[] files)
    {
      super(dialog, fileViewer,files);
    }

    @Override
    ThesaurusFileReader createThesaurusFileReader()
    {
      ThesaurusChangeListApplicator ret = new ThesaurusChangeListApplicator();
      ret.setAutoCreateMultigramEdges(autoCreateMultigramLinks);
      ret.setCreateSinkNodesAsVerified(asVerified);
      return ret;
    }
  }

  static class LoadSwingWorker extends AbstractSwingWorker
  {
    LoadSwingWorker(ConceptMapDialog dialog, FileViewer fileViewer,File[] files)
    {
      super(dialog, fileViewer,files);
    }

    @Override
    ThesaurusFileReader createThesaurusFileReader()
    {
      ThesaurusFileReader ret = new ThesaurusFileReader();
      ret.setAutoCreateMultigramEdges(autoCreateMultigramLinks);
      ret.setCreateSinkNodesAsVerified(asVerified);
      return ret;
    }

    @Override
    void processFile(ThesaurusFileReader reader, File file, Thesaurus thesaurus) throws Exception
    {
      // Tags everything read from this file with a source identity named after the file's name,
      // not its path. The getOrCreate call means two files with the same name share one source.
      thesaurus.setCurrentSource(thesaurus.getMetaMatrix().getOrCreateSourceIdentity(file.getName()));
      reader.readInto(file.getAbsolutePath(), thesaurus);
      // Resets the current source after a successful read, so later edits are not tagged with this
      // file.
      thesaurus.setCurrentSource(null);
    }
  }
  /**
   * Ignores the verified and multigram flags, because its reader is built without them.
   */
  static class LoadChangelistDeleteSwingWorker extends LoadSwingWorker
  {
    LoadChangelistDeleteSwingWorker(ConceptMapDialog dialog, FileViewer fileViewer,File[] files)
    {
      super(dialog, fileViewer,files);
    }

    @Override
    ThesaurusFileReader createThesaurusFileReader()
    {
      return new ThesaurusChangeListApplicator();
    }

    @Override
    void processFile(ThesaurusFileReader reader, File file, Thesaurus thesaurus) throws Exception
    {
      // Deletions are tagged with no source.
      thesaurus.setCurrentSource(null);
      ((ThesaurusChangeListApplicator)reader).applyDeletes(file.getAbsolutePath(), thesaurus);
    }

    @Override
    protected void process(List<FileResult> fileResultList)
    {
    }
  }

  protected void loadThesaurus()
  {
    final CasosFileChooser fileChooser = new CasosFileChooser(this.dialog.getPreferencesModel());
    fileChooser.setDialogTitle("Load Thesaurus Files");
    fileChooser.setMultiSelectionEnabled(true);

    if(JFileChooser.APPROVE_OPTION == fileChooser.showOpenDialog(this)) {
      final File[] files = fileChooser.getSelectedFiles();
      if(!this.checkForDuplicateFiles(files)) {
        return;
      }
      // The flags are copied from the checkboxes here. The work queue must be attached before
      // execute, since doInBackground uses it without a null check.
      final LoadSwingWorker worker = new LoadSwingWorker(this.dialog, this.fileViewer, files);
      worker.setAsVerified(this.isLoadAsVerified());
      worker.setAutoCreateMultigramLinks(this.isAutoCreateMultigramLinks());
      // This progress pane is parented to the dialog, while the changelist loaders parent theirs
      // to this panel.
      final SwingWorkerProgressPane progressPane = new SwingWorkerProgressPane (worker, this.dialog, "Loading file:");
      worker.setWorkQueue(progressPane.getWorkQueue());
      progressPane.execute();
    }
  }

  protected void loadChangelistAddModify()
  {
    final CasosFileChooser fileChooser = new CasosFileChooser(this.dialog.getPreferencesModel());
    fileChooser.setDialogTitle("Load Changelist Add/Modify Lines");
    fileChooser.setMultiSelectionEnabled(true);

    if(JFileChooser.APPROVE_OPTION == fileChooser.showOpenDialog(this)) {
      final File[] files = fileChooser.getSelectedFiles();
      if(!this.checkForDuplicateFiles(files)) {
        return;
      }
      final LoadChangelistAddModifySwingWorker worker = new LoadChangelistAddModifySwingWorker(this.dialog, this.fileViewer, files);
      worker.setAsVerified(this.isLoadAsVerified());
      worker.setAutoCreateMultigramLinks(this.isAutoCreateMultigramLinks());
      final SwingWorkerProgressPane progressPane = new SwingWorkerProgressPane (worker, this, "Loading file:");
      worker.setWorkQueue(progressPane.getWorkQueue());
      progressPane.execute();
    }
  }

  protected void loadChangelistDelete()
  {
    final CasosFileChooser fileChooser = new CasosFileChooser(this.dialog.getPreferencesModel());
    fileChooser.setDialogTitle("Apply Changelist Delete Lines");
    fileChooser.setMultiSelectionEnabled(true);

    if(JFileChooser.APPROVE_OPTION == fileChooser.showOpenDialog(this)) {
      final File[] files = fileChooser.getSelectedFiles();
      // Delete files go through the same duplicate check as loads, even though they are never
      // added to the viewer.
      if(!this.checkForDuplicateFiles(files)) {
        return;
      }
      final LoadChangelistDeleteSwingWorker worker = new LoadChangelistDeleteSwingWorker(this.dialog, this.fileViewer,
                                                                                         files);
      final SwingWorkerProgressPane progressPane = new SwingWorkerProgressPane (worker, this, "Loading file:");
      worker.setWorkQueue(progressPane.getWorkQueue());
      progressPane.execute();
    }
  }

  /**
   * A snapshot of one file's outcome. errorMessage is null on success. An exception with no message
   * is described by the exception itself, so that file is still treated as a failure.
   */
  static class FileResult
  {
    final File file;
    final List<LogEntry> problemList;
    final String errorMessage;

    FileResult(File file, List<LogEntry> problemList, String errorMessage)
    {
      this.file = file;
      this.problemList = new ArrayList<>(problemList);
      this.errorMessage = errorMessage;
    }
  }

  //----------------------------------------------------------------------------
  private void loadMetaMatrix()
  {
    // An empty map skips the confirmation, since there is nothing to lose.
    if(!this.dialog.getConceptMap().isEmpty()) {
      if(JOptionPane.showConfirmDialog(this,
                                       "<html>This will completely replace the current changelist<br>" +
                                            "with the contents of the meta-network.<br><br>" +
                                            "Do you want to continue?","Replace Changelist?", JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION)
      {
        return;
      }
    }
    // The map is cleared before the chooser opens, so cancelling the chooser still leaves the map
    // and the file list empty.
    this.clear();

    CasosFileChooser fileChooser = new CasosFileChooser(this.dialog.getPreferencesModel());

    if(JFileChooser.APPROVE_OPTION == fileChooser.showOpenDialog(this)) {
      File file = fileChooser.getSelectedFile();

      try {
        // The read is synchronous, so the busy cursor stands in for a progress pane. The finally
        // block clears the cursor whether or not loading throws.
        BusyCursor.set(this.dialog);
        this.dialog.getConceptMap().loadFromDynetml(file);

        // Each source identity in the loaded meta-network becomes one viewer entry with no
        // problems. The File is built from the source id. The raw Collection cast sidesteps the
        // declared element type of getSourceIdentities.
        for(ISource source : (Collection<ISource>) (Collection) this.dialog.getConceptMap().getMetaMatrix().getSourceIdentities()) {
          fileViewer.addFile(new File(source.getId()), new ArrayList<LogEntry>());
        }
        // Stats are refreshed only after a successful load. A failure shows the message and prints
        // the stack trace instead.
        this.dialog.updateStats();
      } catch (Exception ex) {
        JOptionPane.showMessageDialog(this,"<html>There was an error reading the file: " + file.getAbsolutePath() + "<br>" + ex.getMessage(),"Load Error",JOptionPane.OK_OPTION);
        ex.printStackTrace();
      } finally {
        BusyCursor.clear(this.dialog);
      }
    }
  }
}
