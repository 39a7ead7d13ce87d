package edu.cmu.casos.taggedTextViewer;

import com.opencsv.CSVReader;

import edu.cmu.casos.metamatrix.dynetml.UnicodeReader;
import edu.cmu.casos.util.trace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * This panel is used to present the actual input text data after all
 * of the stems, stop words, dictionary items have benn tagged.
 * 
 * Since this does not actually modify anything, it is just a JTextPane using
 * HTML text for display and it hyperlinks all words so that when a user clicks
 * on a word, it notifies all of the listeners and the controller that this
 * has occurred.
 * 
 *
 */
public class TaggedTextViewerTextPanel extends JPanel 
						               implements NewSourceSelectedListener {

  private static final long serialVersionUID = -2385005046324935984L;
  
  private ArrayList<SelectedTextItemListener> selectedTextListenerList;
  private ArrayList<NewTextDisplayedListener> newTextDisplayedListenerList;
  
  private JTextPane textDisplay;
  private ArrayList<SummaryFileToken> fileTokens;
  
  private JScrollPane scrollPane;
  
  public static Color defaultBackground = new Color(204, 230, 255);
  /**
   * Worked out once from defaultBackground, so the source list and the text panel use one shared
   * highlight colour.
   */
  public static String defaultBGHex = HTMLMaker.getHexKey(defaultBackground);
  
  private TaggedTextViewerController controller;



  //#####################
  //# Constructor(s)
  //#####################
  /**
   * Constructor
   */
  public TaggedTextViewerTextPanel() {
	super();
    buildPanel();
  }


  //####################################################
  //# Methods for managing SelectedTextItemListeners
  //# This panel notifies listeners with this interface
  //# when a new word in the textbox is clicked
  //####################################################
  /**
   * Adds a new SelectedTextItemListener.
   * 
   * @param listener
   */
  public void addSelectedTextItemListener(SelectedTextItemListener listener) {
    if (this.selectedTextListenerList == null)
      selectedTextListenerList = new ArrayList<SelectedTextItemListener>();
    selectedTextListenerList.add(listener);
  }

  
  //####################################################
  //# Methods for managing NewTextDisplayedListeners
  //# This panel notifies listeners with this interface
  //# when new text is loaded into this panel.
  //####################################################
  /**
   * Adds a new NewTextDisplayedListener.
   * 
   * @param listener
   */
  public void addNewTextDisplayedListener(NewTextDisplayedListener listener) {
    if (this.newTextDisplayedListenerList == null)
      newTextDisplayedListenerList = new ArrayList<NewTextDisplayedListener>();
    newTextDisplayedListenerList.add(listener);
  }

  
  //###################################################
  //# Methods for NewSourceSelectedListener interface
  //# This panel needs to monitor clicks on the 
  //# source file list.
  //###################################################
  /**
   * This is called by the source panel anytime the user clicks on a new source.
   * 
   */
  public void newSourceSelected(File summaryFile) {
    // Load up the selected source, generate the text to display and
    // add it to the panel

	// Load up the summary file
    boolean success = loadSummaryFile(summaryFile);
    // if we could not read the file, then stop here
    if (!success) return;	
    
	// Convert the summary file info into a HTML document for display
    String html = generateOutputHTML();
    // The text is set before listeners are told, so they react to the content already shown.
    this.textDisplay.setText(html);
    
    // And notify all of the listeners that new text has been displayed
    notifyNewTextDisplayed(summaryFile);
    
  } // newSourceSelected()


  /**
   * This is called by the system when we want to refresh the display of this
   * panel.
   */
  public void refreshDisplay() {
    // Scroll pane is used on the textdisplay panel.  If we do a full
    // refresh we will jump back to the top.  We want to record the
    // view so that we can put it back after refresh.
    JViewport view = null;
    // The scroll bar value is read before the null check, so the scrollPane check below never
    // prevents a failure; buildPanel always creates the pane.
    final int position = this.scrollPane.getVerticalScrollBar().getValue();
    if (scrollPane != null) {
      view = scrollPane.getViewport();
    }
	
	// Re-generate the HTML because the token selection state may have changed.
	// [to do] either this or the tacticalList panel should keep some sort of temporary cache 
    //         because we are doing this work twice.  There may be some optimization to be
    //         had here.
	String html = generateOutputHTML();
	
	// Replace the current text with the new text
    textDisplay.setText(html);
    
    if (view != null) {
      // Reset the view back to it's original state.
      SwingUtilities.invokeLater(new Runnable(){
        public void run() {
          TaggedTextViewerTextPanel.this.scrollPane.getVerticalScrollBar().setValue(position);
          }
      });
    }
    
  } // refreshDisplay()
  
  
  /**
   * This sets the Controller associated with this panel.
   * 
   * @param controller
   */
  public void setController(TaggedTextViewerController controller) {
      this.controller = controller;
  }

  
  //###########################################################
  //# Methods to build the GUI
  //###########################################################
  /*
   * Builds the GUI panel.
   */
  private void buildPanel() {
	    
    // Build the internal display pane
    this.textDisplay = new JTextPane();
    textDisplay.setEditable(false);
    textDisplay.setContentType("text/html");
    textDisplay.addHyperlinkListener(new HyperlinkListener() {
      public void hyperlinkUpdate(HyperlinkEvent e) {
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
          textItemClicked(e.getDescription());
        }
      }
    });

    // Build the scroll plane 
    this.scrollPane = new JScrollPane(textDisplay);
    this.scrollPane.setBorder(BorderFactory.createTitledBorder("Tagged Text"));
    
    // Build the Panel
    setLayout(new BorderLayout());
    add(this.scrollPane, BorderLayout.CENTER);
  }


  // ###########################################################
  // # Listener Methods
  // ##########################################################
  /**
   * This is called when a item in the text display box is clicked.
   * 
   */
  private void textItemClicked(String itemText) {
    notifySelectedTextItem(itemText);
    // Listeners are told before the controller; notifySelectedTextItem also redraws the
    // highlights.
    controller.selectText(itemText);

  } // textItemClicked()

  
  /**
   * Iterates through all of the listeners and notifies them that a new 
   * text item has been clicked.
   * 
   * @param item
   */
  private void notifySelectedTextItem(String item) {
    ArrayList<String> selectedWords = null;
    // Needs at least one selected-text listener registered first, or this loop meets a null list.
    for (SelectedTextItemListener listener : selectedTextListenerList) {
      listener.selectedTextItem(item, fileTokens);
      
      // I would like to clean this up a bit.  Prefer to have an interface
      // which allows this panel to interrogate the selectedListener what
      // words are currently slected and then have this panel decide to
      // highlight them. [because it knows about the tokens...]
      selectedWords = listener.getSelectedWords();
    }    
    
    if (selectedWords != null) {
      highlightWords(selectedWords);
    }
  } 

  
  public void highlightWords(List<String> selectedWords) {
	// It really would simplify things if the tokens and html were directly kept in sync...
    for (int i=0; i<this.fileTokens.size(); i++) {
      SummaryFileToken token = fileTokens.get(i);
      // Punctuation and whitespace are never hyperlinked, so their selected flag is left
      // unchanged.
      if (token.isPunctuation() || token.isWhitespace()) continue;
      
      // Matching is exact and case-sensitive against the text in its current mode.
      if (selectedWords.contains(token.getDisplayText(this.controller.isUseFinalText()))) {
        token.setSelected(true);
      } else {
        token.setSelected(false);
      }
    }
    refreshDisplay();
  }

  
  /*
   * This simply iterates through the list and tells all of the listeners that new
   * text has been displayed.
   */
  private void notifyNewTextDisplayed(File displayedFile) {
    // Needs at least one listener registered first, or this loop meets a null list.
    for (NewTextDisplayedListener listener : newTextDisplayedListenerList) {
      listener.newTextDisplayed(displayedFile);
    }
  }
  

  //##############################################
  //# Methods to generate HTML from input files
  //##############################################
  /*
   * This loads the summary tokens from the chosen file.
   * 
   */
  private boolean loadSummaryFile(File summaryFile) {

	ArrayList<SummaryFileToken> tokenList = new ArrayList<SummaryFileToken>();
	String absoluteFilePath = summaryFile.getAbsolutePath();
	try {	  
	  // Read the file in and put it in the file_tokens variable
      UnicodeReader inputStream = new UnicodeReader(new FileInputStream(summaryFile), "UTF-8");
      // Comma-separated, double-quoted, with '|' as the escape character.
      CSVReader reader = new CSVReader(inputStream, ',', '"', '|');

	  // burn the header line -- it will always be the same column format
      reader.readNext();
	  String[] line = reader.readNext();
      while (line != null) {
        // Create a SummaryFileToken for each line and add it to the list
	    tokenList.add(new SummaryFileToken(line));
	    line = reader.readNext();
	  } 

      // Close off all of the streams
      reader.close();
      
    } catch (IOException e) {
      // On a read failure fileTokens keeps the tokens from the previous file, and the caller
      // leaves the display as it was.
      JOptionPane.showMessageDialog(null,  "Unable to read from " + absoluteFilePath);
      return false;
    } catch (Exception e) {
      JOptionPane.showMessageDialog(null,  "Format error reading " + absoluteFilePath);
      return false;
    }

    this.fileTokens = tokenList;
    
    // Notify the controller so it has a copy for other panels
    controller.setTokens(this.fileTokens);
    
	return true;
  } // loadSummaryFile()


  /**
   * This will go through the FileTokens list and incorporate the deleteStatus and the
   * alternative text and then write to a string which will be displayed on the screen.
   * 
   */
  private String generateOutputHTML() {
    String html = new String();
    
    // Put on the header
    html = html + HTMLMaker.getHTMLHeader();
    // Add the body
    html = html + processFileTokens();
    // Add the footer
    html = html + HTMLMaker.getHTMLFooter();

	return html;
  }


  /**
   * This goes through each file token and processes it for the main
   * output panel.
   * 
   * @return
   */
  private String processFileTokens() {

    String body = new String();
    trace.out("Processing File Tokens");
    for (int i=0; i<fileTokens.size(); i++) {
      String tokenHTML = processFileToken(fileTokens.get(i));
      
      // Add the generated HTML code to the "html" structure that will be returned
      body += tokenHTML;
      
      // Add a line break after eahc entry so as to avoid generating huge single large lines.
      body += "\n";
    }

    return body;
  }


  /**
   * This takes an individual file token and creates an anchor out of it.  The
   * style of the anchor depends on the details of the file token.
   * 
   * Tokens removed by a delete list or a thesaurus are struck through when
   * strike-through is enabled.
   * 
   */
  private String processFileToken(SummaryFileToken token) {
    
    // Pull from the fileToken the current text for the token.  Check if the use
    // wants to see the original text or the final text.  Ideally, we would store 
    // both and switch back and forth with function calls, not reparsing.
    String text = token.getDisplayText(this.controller.isUseFinalText());
    String str = text;
    // An empty text is treated as a newline, so the whitespace branch below gets a character to
    // inspect and outputs a break.
    if (str.length() < 1) str = "\n";  // display newline chars, if necessary
    if (token.isPunctuation()) {
      // Punctuation is written raw with no anchor, so it cannot be clicked.
      return str;
    } 
    
    // Whitespace char tends to cause problems -- they are blank so we do
    // not need to hyperlink them.  However, we need to preserve them so
    // we will simply put them into comments
    if (token.isWhitespace()) {
      String comment = "";
      int codePoint = str.codePointAt(0);
      // Build the character description
      String charDescription = Character.getName(codePoint);
      // Add the description as an HTML comment
      comment += "    <!-- " + charDescription + " -->";
      // Special break cases
      if (str.equals("\n")) {
          // A newline is turned into an explicit <br> so the line break appears in the rendered
          // HTML.
          comment += "<br>";
      }       
      // Put the whitespace char into the output so that it appears in the text string being 
      // generated.
      comment += "<!-->" + str + "<!-->";
      return comment;  
    }
    
    // Default color is white since we are not using it
    Color bgColor = Color.WHITE;
    // Show any tactical word highlights
    if (token.isSelected()) {
      bgColor = defaultBackground;
    } 
    
    boolean strikeThrough = this.controller.isStrikeThrough();
    boolean actuallyDeleted = (token.isDomainDeleteListDeleted() || token.isUniversalDeleteListDeleted());
    boolean actuallyReplaced = (token.isDomainThesaurusRemoved() || token.isUniversalThesaurusRemoved());
    // Strike-through appears only when it is enabled and the token was deleted or replaced by a
    // delete list or thesaurus.
    strikeThrough &= actuallyDeleted | actuallyReplaced;
    
    // Return the processed token
    return HTMLMaker.makeAnchor(str, str, token.getTextColor(), bgColor, strikeThrough);
  }
  
  
} // TaggedTextViewerTextPanel class
