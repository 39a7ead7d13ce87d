package edu.cmu.casos.taggedTextViewer;

import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.matrixeditor.panel.controller.EditorController;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * This panel presents a list of words currently selected in the main
 * tagged text box.
 * 
 * This component implements the SelectedTextItemListener which means that
 * whenever a word is selected, the panel gets notified and adds the word to the
 * list (If it is not already on it).
 * 
 * Clicking on a word in this panel will cause the word to be removed from the
 * list.
 * 
 * [to do]
 *   - Modify this panel to use a thread save Vector instead of ArrayList
 *   - Get rid of the top toolbar and put Merge, Move, DELETE functionality in
 *     the context menu
 *
 */
public class TaggedTextViewerSelectedList  extends JPanel 
                                           implements SelectedTextItemListener {

  private static final long serialVersionUID = -5625922385467104789L;

  private JTextPane selectedListDisplay;
  private TitledBorder selectedListTitle;
  private ArrayList<String> selectedWords = new ArrayList<String>();
  private ConceptToolbar toolbar = new ConceptToolbar();
  private OraController oraController;

  private TaggedTextViewerController controller;

  private ArrayList<SummaryFileToken> tokens;
  
  
  //#####################
  //# Constructor(s)
  //#####################
  /**
   * Constructor
   */
  public TaggedTextViewerSelectedList(OraController oraController) {
    super();
    this.oraController = oraController;
    buildPanel();
  }


  //##############################################
  //# Methods to manage the list of selected words
  //##############################################
  /**
   * This adds a word to the selected list if it is not already there.  Note that this also
   * works with an empty string.
   * 
   * @param word
   */
  public void addWord(String word) {
    // Matching is case-insensitive, so "Word" and "word" count as the same entry; the first
    // spelling added is the one kept and shown.
    int index = findInList(word);
    // Duplicates are rejected here, so the list never holds two entries that differ only in case.
    if (index > -1) return;
    
    selectedWords.add(word);
    showWords();
  }

  
  /**
   * This remove the specified word from the internal list of selected words.  If the word
   * is not in the list, then this does nothing.
   * 
   * @param word
   */
  public void removeWord(String word) {
    int index = findInList(word);
    if (index == -1) return;
    
    // Removes by position rather than by value, so the entry goes even when its case differs from
    // the clicked text.
    selectedWords.remove(index);
    showWords();
  }
  
  
  /**
   * This sets the Controller assiciated with this panel.
   * 
   * @param controller
   */
  public void setController(TaggedTextViewerController controller) {
      this.controller = controller;
  }

  
  //##############################################
  //# Methods to implement SelectedTextItemListener
  //##############################################
  /**
   * This implements the SelectedTextItemListener method.  This is called when a word is
   * selected in the main tagged text panel.  Add the word to the list (if it is not
   * already in the list).  This is a public interface.
   * 
   */
  public void selectedTextItem(String selectedItem, ArrayList<SummaryFileToken> tokens) {
    // Only the latest token list is kept; each selection replaces the previous reference.
    this.tokens = tokens;
    addWord(selectedItem);
  }  
  
  
  /**
   * This returns the list of words in the selected list.  This is a public interface.
   */
  public ArrayList<String> getSelectedWords() {
    // Returns the live list, not a copy, so callers see later adds, removes and sorts, and any
    // change they make shows up here.
    return selectedWords;
  }
  
  
  /**
   * This clears the list of selected words.  This is a public interface.
   * 
   */
  public void clearSelectedWords() {
      // Clearing also redraws the pane, so the display never lags behind the list.
      selectedWords.clear();
      showWords();
  }
  
  
  //###########################################################
  //# Methods to build the GUI
  //###########################################################
  /**
   *  Build GUI Panel
   *  
   */
  private void buildPanel() {
    
    this.selectedListDisplay = new JTextPane();
    selectedListDisplay.setEditable(false);
    selectedListDisplay.setContentType("text/html");
    selectedListDisplay.addHyperlinkListener(new HyperlinkListener() {
      public void hyperlinkUpdate(HyperlinkEvent e) {
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
          // The anchor's description is the word itself (see listToHTML), so a click removes
          // exactly that word.
          selectedItemClicked(e.getDescription());
        }
      }      
    });
    // The preferred size applies to the text pane inside the scroll pane, so content past 400 by
    // 400 scrolls.
    selectedListDisplay.setPreferredSize(new Dimension(400, 400));

    JScrollPane scrollPane = new JScrollPane(selectedListDisplay);
    scrollPane.setBorder(BorderFactory.createTitledBorder("Selected Word List"));

    // Add listeners to the buttons
    toolbar.getDeleteButton().addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        deleteSelectedConcepts();
      }
    });
    toolbar.getMergeButton().addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        mergeSelectedConcepts();
      }
    });
    toolbar.getMoveButton().addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        moveSelectedConcepts();
      }
    });

    // Build the panel
    setLayout(new BorderLayout());
    add(scrollPane, BorderLayout.CENTER);
    add(toolbar, BorderLayout.SOUTH);    
  }  

  
  //###########################################################
  //# Methods related to the buttons
  //###########################################################
  /**
   *  Delete concepts in the selected list
   *  
   */
  private void deleteSelectedConcepts() {
    // Recents are cleared before any node is removed, so none of them still points at a deleted
    // node.
    controller.clearRecents();
    // Get a list of nodes which we should delete
    List<OrgNode> nodeList = new ArrayList<OrgNode>();
    for (Map.Entry<OrgNode, List<SummaryFileToken>> entry: controller.getNodeToTokenMap().entrySet()) {
      OrgNode node = entry.getKey();
      List<SummaryFileToken> tokens = entry.getValue();
      // A node with no tokens has no display text to compare, so it can never be matched for
      // deletion.
      if (tokens.size() > 0) {
        // The first token's text stands for the whole node, in whichever form the controller is
        // currently showing.
        String nodeText = (tokens.get(0)).getDisplayText(this.controller.isUseFinalText());
        // This check is case-sensitive, unlike findInList, so a word stored with different case
        // from the token text matches no node.
        if (this.selectedWords.contains(nodeText)) {
          nodeList.add(node);
        }
      }
    }

    // do the deletion directly on the data structure -- this can get really complicated if we use the undo/redo event stuff
    for (OrgNode node : nodeList) {
      Nodeset ns = node.getContainer();
      ns.getContainer().removeNode(node);
    }
    // The selection is cleared and every panel refreshed only after all removals are done.
    clearSelectedWords();
    controller.refreshAll();
  }
  
  
  /**
   *  Merge concepts in Selected  List
   *  
   */
  private void mergeSelectedConcepts() {
      controller.clearRecents();
      Nodeset nodeset = null;
      List<String> selectedNodeIds = new ArrayList<String>();
      for (Map.Entry<OrgNode, List<SummaryFileToken>> entry: controller.getNodeToTokenMap().entrySet()) {
          OrgNode node = entry.getKey();
          List<SummaryFileToken> tokens = entry.getValue();
          if (tokens.size() > 0) {
              String nodeText = (tokens.get(0)).getDisplayText(this.controller.isUseFinalText());
              if (this.selectedWords.contains(nodeText)) {
                  selectedNodeIds.add(node.getId());
                  // Only the container of the last matched node is kept; with no match it stays
                  // null and the id list stays empty.
                  nodeset = node.getContainer();
              }
          }          
      }

      // do the merging of nodes
      boolean success = EditorController.mergeSelectedNodes(this, this.oraController, nodeset, selectedNodeIds);
      // The selection and display stay as they were when the merge reports failure.
      if (success) {
          clearSelectedWords();
          controller.refreshAll();
      }
  }

  
  /**
   *  Move the concepts in the selected list
   *  
   */
  private void moveSelectedConcepts() {
      controller.clearRecents();
      Nodeset nodeset = null;
      List<String> selectedNodeIds = new ArrayList<String>();
      for (Map.Entry<OrgNode, List<SummaryFileToken>> entry: controller.getNodeToTokenMap().entrySet()) {
          OrgNode node = entry.getKey();
          List<SummaryFileToken> tokens = entry.getValue();
          if (tokens.size() > 0) {
              String nodeText = (tokens.get(0)).getDisplayText(this.controller.isUseFinalText());
              if (this.selectedWords.contains(nodeText)) {
                  selectedNodeIds.add(node.getId());
                  // As in merge, the nodeset comes from the last matched node, and it is null when
                  // nothing matched.
                  nodeset = node.getContainer();
              }
          }          
      }

      // do the moving of nodes
     EditorController.moveSelectedNodes(oraController.getOraFrame(), nodeset, selectedNodeIds, oraController.getChangeListManager());      
  }

  
  //###########################################3
  //# Miscellaneous Methods
  //###########################################3
  /**
   * Action whenever a entry in the selected list is cicked.
   * 
   * @param itemDescription
   */
  private void selectedItemClicked(String itemDescription) {
    removeWord(itemDescription);
  }
  

  /**
   * Finds an item in the selected list.  Returns the index of the word in the list.
   * If the word is not in the list, then returns -1.
   * 
   * @param word
   * @return
   */
  private int findInList(String word) {
    int index = -1;
    for (int i=0; i<selectedWords.size(); i++) {
      // The scan does not stop at a hit, so with several matches the last index wins.
      if (selectedWords.get(i).equalsIgnoreCase(word)) index = i;
    }
    
    return index;
  }
  
  
  /**
   * This will write the contents of the seletectedWord ArrayList out to the 
   * list display JTextPane.
   * 
   */
  private void showWords() {
    // The stored list itself is sorted in place, which also reorders what getSelectedWords callers
    // see; the sort is case-sensitive, so capitalised words come first.
    Collections.sort(this.selectedWords);
    String listText = listToHTML();
    selectedListDisplay.setText(listText);
  }
  
  
  /**
   * This will take the ArrayList of selected words and generate HTML that can be displayed
   * in the seleced list text pane.  The user can click on the words in this list and that will
   * call selectedItemClicked().  This turns out to be very easy using the hyperlink functionality
   * in the JTextPane.
   * 
   * @return
   */
  private String listToHTML() {
    String html = HTMLMaker.getHTMLHeader();
    for (int i=0; i<selectedWords.size(); i++) {
        String word = selectedWords.get(i);
        // The word is both the link text and its description, which is the value handed back to
        // selectedItemClicked on a click.
        html = html + HTMLMaker.makeAnchor(word, word, "#000000", "#ffffff");
        html = html + " ";
    }
    html = html + HTMLMaker.getHTMLFooter();
    
    return html;
  }


} // TaggedTextViewerSelectedList class
