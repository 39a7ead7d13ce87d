package edu.cmu.casos.taggedTextViewer;

import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperOutput;

import java.awt.BorderLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * This panel presents the list of source documents (there can be more than one) in the
 * Tagged Text Viewer.  A source document is just a pointer to an input text document.  Whenever 
 * the user clicks on one of the sources in the source list, this panel will notify all listeners
 * that the user has clicked on a new source.  This allow the main Tagged Text panel to load up
 * the new source text file and display it.
 * 
 * [Aside: The input data for the Tagged Text Viewer comes in the form of a List<NetMapperOutput>
 * var.  Each NetMapperOutput structure has the full path to an input file, a resulting summary
 * file, and then the meta-network and semantic network files.  These NetMapperFiles are just
 * pointers to actual files on disk, nothing is created at this point.]
 *
 */
public class TaggedTextViewerSourceList extends JPanel 
                                        implements NewTextDisplayedListener {

  private static final long serialVersionUID = -33031314787928735L;

  private List<NewSourceSelectedListener> listenerList;
  
  private List<SourceFileData> sourceList;
  
  private JTextPane sourceDisplay;
  private TitledBorder sourceTitle;
  
  private TaggedTextViewerController controller;

  
  //#####################
  //# Constructor(s)
  //#####################
  /**
   * Constructor
   */
  public TaggedTextViewerSourceList(List<NetMapperOutput> netMapperOutputList) {
    super();
    // The source list must exist before updateSourceListDisplay builds HTML from it, and the pane
    // must exist before its text is set.
    createSourceList(netMapperOutputList);
    buildPanel();
    updateSourceListDisplay();
  }


  //###################################################
  //# Methods for HTML Display Listener interface
  //# This allows the HTML display to notify this panel
  //# that a new text is being displayed
  //###################################################
  /**
   * This implements the NewTextDisplayed method.  It records the fact that
   * the text is currently being displayed and then displays it next to the
   * source in the panel.
   * 
   */
  public void newTextDisplayed(File summaryFile) {
    // Goal is to mark the filename in the source list which
    // summaryFile matches to.
    String fileName = summaryFile.getAbsolutePath();
    
    for (SourceFileData sourceFile : sourceList) {
      // Exactly the entries whose summary path matches, ignoring case, are flagged as displayed;
      // all others are cleared.
      boolean displayed = sourceFile.getSummaryFile().getAbsolutePath().equalsIgnoreCase(fileName);
      sourceFile.setDisplayed(displayed);
    }
    
    updateSourceListDisplay();
  }
  
  
  //####################################################
  //# Methods for managing NewSourceSelectedListeners
  //# This panel notifies listeners with this interface
  //# when a new source is selected.
  //####################################################
  /**
   * Adds a new NewSourceSelectedListener.
   * 
   * @param listener
   */
  public void addNewSourceSelectedListener(NewSourceSelectedListener listener) {
    // The listener list is created on first add; notifyNewSourceSelected needs at least one
    // listener added first or it meets a null list.
    if (listenerList == null) {
      listenerList = new ArrayList<NewSourceSelectedListener>();
    }
    listenerList.add(listener);
  }


  /**
   * Programmatically call the action creating when clicking on a source.  This will use the
   * path passed in to load up a new input source.
   * 
   * @param summaryFilePath
   */
  public void selectSource(String summaryFilePath) {
    // Passes through the same checks as a click, so the path must equal a summary file's absolute
    // path exactly.
    sourceFileClicked(summaryFilePath);
  }


  public void setController(TaggedTextViewerController controller) {
      this.controller = controller;
  }

  
  //#########################################################################
  //# Internal Listener methods
  //#########################################################################
  /**
   * This creates and populates the source file list based on an ArrayList
   * of NetMapperOutput objects passed into the Viewer.
   * 
   * @param netMapperOutputList
   */
  private void createSourceList(List<NetMapperOutput> netMapperOutputList) {
    this.sourceList = new ArrayList<SourceFileData>();
    for (NetMapperOutput nmo : netMapperOutputList) {
      this.sourceList.add(new SourceFileData(nmo.getInputFile(), nmo.getSummaryFile(), nmo.getMetaNetworkFile(), nmo.getSemanticNetworkFile()));
    }
  }

  
  /**
   * This iterates through all NewSourceSelectedListeners registered with this object and
   * notifies them that a new source was just selected.  The calling object should pass
   * in the summary file associated with the source.
   * 
   * @param summaryFile
   */
  private void notifyNewSourceSelected(File summaryFile) {
    // Listeners are called in the order they were added.
    for (NewSourceSelectedListener listener : listenerList) {
      listener.newSourceSelected(summaryFile);
    }
  }

  
  //#####################################################################################
  //# Methods to buid the GUI
  //#####################################################################################
  /**
   * Builds the source list panel.
   * 
   */
  private void buildPanel() {
    
    // Build a pane with a read-only text pane inside -- we will put the source list into it
    this.sourceDisplay = new JTextPane();
    sourceDisplay.setEditable(false);
    sourceDisplay.setContentType("text/html");
    sourceDisplay.addHyperlinkListener(new HyperlinkListener() {
      public void hyperlinkUpdate(HyperlinkEvent e) {
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
          // The anchor description holds the summary file's absolute path, which
          // findInputInSourceList matches against.
          sourceFileClicked(e.getDescription());
        }
      }
    });
    JScrollPane scrollPane = new JScrollPane(sourceDisplay);
    scrollPane.setBorder(BorderFactory.createTitledBorder("Source List"));
    
    // Build the GUI
    this.setLayout(new BorderLayout());
    add(scrollPane, BorderLayout.CENTER);    
  }


  //##########################################################
  //# Listener Methods
  // ##########################################################
  /*
   * This is called when a user clicks on a source file name. This will verify
   * that the source file is not already displayed, and then it will request
   * that the system load up the respective meta-matrix file and then display
   * it.
   */
  private void sourceFileClicked(String summaryFileName) {

    // Figure out which source file has been selected
    int index = findInputInSourceList(summaryFileName);
    if (index < 0) {
      // There is a big problem -- we could not match the selected source file to a known file.
      JOptionPane.showMessageDialog(null, "Error in selecting file.  File " 
                                          + summaryFileName 
                                          + " was not found in the Source List.");
      return;
    }

    // If the file is already loaded in, then return right away
    boolean alreadyLoaded = sourceList.get(index).isDisplayed();
    // Clicking the source already shown does nothing, so the meta-matrix is not loaded again.
    if (alreadyLoaded)
      return;

    // Otherwise, clear the displayed flag on every entry in the source list.
    for (SourceFileData sf : sourceList)
      sf.setDisplayed(false);

    // Load the net file (not the summary file).  net == meta-matrix.
    File file = sourceList.get(index).getNetworkFile();
    // The controller must be set before any click or selectSource call, or this call meets a null
    // controller.
    controller.loadMetaMatrixFromFile(file);
    // Notify the listeners of the click
    notifyNewSourceSelected(sourceList.get(index).getSummaryFile());
    updateSourceListDisplay();
  }

  /*
   * This searches the sourceList looking for the summary file.
   */
  private int findInputInSourceList(String fileName) {
    int index = -1;

    for (int i = 0; i < sourceList.size(); i++) {
      // This match is case-sensitive, unlike the case-insensitive one in newTextDisplayed.
      if (sourceList.get(i).getSummaryFile().getAbsolutePath().equals(fileName)) {
        index = i;
      }
    }

    return index;
  }

  /*
   * This will write the contents of the source list out to the
   * source display JTextPane.
   */
  private void updateSourceListDisplay() {
    String listText = this.generateHTMLList();
    this.sourceDisplay.setText(listText);
  }

  /*
   * This will take the source list and generate HTML that can be displayed
   * in the source list text pane. The user can click on the files in this list
   * and that will call sourceFileClicked(). The displayed source is highlighted.
   */
  private String generateHTMLList() {
    String html = HTMLMaker.getHTMLHeader();
    for (SourceFileData sourceFile : sourceList) {
      String word = sourceFile.getInputFile().getName();
      String fgColor = "#000000";
      // The displayed source uses the same highlight colour as the selected words in the text
      // panel.
      String bgColor = (sourceFile.isDisplayed()) ? TaggedTextViewerTextPanel.defaultBGHex : "#ffffff";
      // Only the file name is shown, but the full summary path is the link target, so two inputs
      // with the same name stay apart.
      html = html + HTMLMaker.makeAnchor(word, sourceFile.getSummaryFile().getAbsolutePath(), fgColor, bgColor);
      html = html + HTMLMaker.getHTMLNewline();
    }
    html = html + HTMLMaker.getHTMLFooter();

    return html;
  }

} // TaggedTextViewerSourceList class
