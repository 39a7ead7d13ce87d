/*
 * Loads a CSV summary file of tokens when a new source is selected and builds one clickable label
 * for each non-whitespace token. It lays the labels out in a wrapping flow inside a scroll pane. A
 * click on a label goes to the selection listeners and then to the controller, and the words the
 * listeners select are highlighted. The token list is shared with the controller and rebuilt on
 * each load. setController, and at least one listener of each kind, must be in place before a
 * source is selected, because loading and notifying use them directly.
 */
package edu.cmu.casos.taggedTextViewer;

import com.opencsv.CSVReader;

import edu.cmu.casos.metamatrix.dynetml.UnicodeReader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class TTVTextPanel extends JPanel implements NewSourceSelectedListener {
	/**
	 * Every WordConcept advertises this flavor as its only transfer flavor.
	 */
	public static DataFlavor dragDataFlavor = new DataFlavor(WordConcept.class, "Draggable Button");
	
	private static final long serialVersionUID = -2385005046324935984L;
	private ArrayList<SelectedTextItemListener> selectedTextListenerList;

	private ArrayList<NewTextDisplayedListener> newTextDisplayedListenerList;
	private ArrayList<SummaryFileToken> fileTokens;
	private JScrollPane scrollPane;
	public static Color defaultBackground = new Color(204,230,255);
	/**
	 * Computed once at class load from defaultBackground.
	 */
	public static String defaultBGHex = HTMLMaker.getHexKey(defaultBackground);
	
	private TaggedTextViewerController controller;
	private JPanel textDisplay;
	
	public TTVTextPanel() {
		buildPanel();
	}
	
	/**
	 * Tokens without a label, which are the whitespace tokens, are skipped. A label is struck
	 * through only when the controller's strikethrough mode is on and the token was removed by a
	 * delete list or a thesaurus. For example, with the mode on, a domain-deleted token gets b =
	 * true. With the mode off, b is false whatever the token's flags are.
	 */
	public void refreshDisplay() {
		boolean b;
		for(SummaryFileToken tok: fileTokens) {
			if(controller!=null && tok.getWordConcept() != null) {
				tok.getWordConcept().setWord(tok.getDisplayText(controller.isUseFinalText()));
				
				boolean isStrikeThrough = controller.isStrikeThrough();
				boolean wasDeleted = tok.isDomainDeleteListDeleted()||tok.isUniversalDeleteListDeleted();
				boolean didThesaurusReplacement = tok.isDomainThesaurusRemoved()||tok.isUniversalThesaurusRemoved();
				b = isStrikeThrough && (wasDeleted||didThesaurusReplacement);
				tok.getWordConcept().setStrikethrough(b);
			}
		}
		repaint();
	}
	
	public void addNewTextDisplayedListener(NewTextDisplayedListener listener) {
		if(this.newTextDisplayedListenerList==null) this.newTextDisplayedListenerList = new ArrayList<NewTextDisplayedListener>();
		newTextDisplayedListenerList.add(listener);
	}
	
	public void addSelectedTextItemListener(SelectedTextItemListener listener) {
		if(this.selectedTextListenerList==null) this.selectedTextListenerList = new ArrayList<SelectedTextItemListener>();
		selectedTextListenerList.add(listener);
	}
	
	/**
	 * Matching compares each token's current display text exactly against the list. Punctuation
	 * and whitespace tokens keep their previous selection state.
	 */
	public void highlightWords(List<String> words) {
		for(int i = 0; i < fileTokens.size(); i++) {
			SummaryFileToken tok = fileTokens.get(i);
			if(tok.isPunctuation() || tok.isWhitespace()) {
				continue;
			}
			
			if(words.contains(tok.getDisplayText(controller.isUseFinalText()))) {	
				//Word selected
				tok.setSelected(true);
			}
			else {
				tok.setSelected(false);
			}
			WordConcept wc = tok.getWordConcept();
			// An opaque label paints its defaultBackground, which is what makes a selected word
			// appear highlighted. An unselected label turns transparent again.
			if(wc!=null)
				wc.setOpaque(tok.isSelected());
		}
		refreshDisplay();
	}
	
	@Override
	public void newSourceSelected(File inputFile) {
		// When loading fails, the previous tokens and display stay as they are and no listener is
		// notified.
		if(!loadSummaryFile(inputFile)) return;
		
		populateTextPanel();
		notifyNewTextDisplayed(inputFile);
	}

	public void setController(TaggedTextViewerController controller) {
		this.controller = controller;
	}

	
	private void populateTextPanel() {
		this.textDisplay.removeAll();

		//Set up text panel
		textDisplay.setBackground(Color.white);
		
		// This replaces the one-column GridLayout set in buildPanel, so words flow left to right
		// and wrap.
		textDisplay.setLayout(new WrapLayout(FlowLayout.LEFT));
		textDisplay.addComponentListener(new ComponentListener() {
			
			@Override
			public void componentShown(ComponentEvent e) {
			}
			
			@Override
			public void componentResized(ComponentEvent e) {
				for(Component comp: textDisplay.getComponents()) {
					if(comp instanceof JPanel) {
						((JPanel)comp).setPreferredSize(new Dimension(textDisplay.getWidth()-10,10));
					}
				}
			}
			
			@Override
			public void componentMoved(ComponentEvent e) {
			}
			
			@Override
			public void componentHidden(ComponentEvent e) {
			}
		});
		
		//Walk through the words in the file and add them as JLabels
		for(SummaryFileToken token: fileTokens) {
			//Pull out data from the CSV record
			String word = token.getDisplayText(controller.isUseFinalText());
			
			if(token.isPunctuation()) {
				textDisplay.add(token.getWordConcept());
				continue;
			}
			else if(token.isWhitespace()) {
				// A newline or empty whitespace token becomes a white filler panel. Any other
				// whitespace, such as a space, is dropped, so the gaps between words come from the
				// flow layout.
				if(word.equals("\n") || word.length()<1) {
					JPanel p = new JPanel();
					p.setPreferredSize(new Dimension(200,10));
					p.setBackground(Color.white);
					textDisplay.add(p);
					continue;
				}
				continue;
			}
			
			textDisplay.add(token.getWordConcept());
		}
		scrollPane.getViewport().setView(textDisplay);
		scrollPane.getViewport().removeAll();
		scrollPane.getViewport().setView(textDisplay);
	}
	
	private void buildPanel() {
		
		//Set up text panel
		this.textDisplay = new JPanel();
		textDisplay.setBackground(Color.white);
		
		// This grid layout only lasts until the first file is populated.
		textDisplay.setLayout(new GridLayout(0, 1));
		
		
		//Make scrollpane
		this.scrollPane = new JScrollPane(textDisplay);
		scrollPane.setBorder(javax.swing.BorderFactory.createTitledBorder("Tagged Text"));
		scrollPane.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.getViewport().setView(textDisplay);

		
		this.setLayout(new BorderLayout());
		this.add(scrollPane, BorderLayout.CENTER);
	}
	
	
	
	
	/**
	 * Reads the file as UTF-8 with comma separators, double-quote quoting and '|' as the escape
	 * character. The first row is a header. Tokens collect in a local list and are stored only
	 * after the whole file has been read, so a failure leaves the earlier state untouched. An
	 * IOException reports an unreadable file, and any other exception reports a format error.
	 */
	private boolean loadSummaryFile(File file) {
		ArrayList<SummaryFileToken> tokens = new ArrayList<SummaryFileToken>();
		
		CSVReader reader;
		
		String originalPath = file.getAbsolutePath();
		
		try {
			UnicodeReader ur = new UnicodeReader(new FileInputStream(file), "UTF-8");
			reader = new CSVReader(ur, ',', '\"', '|');
			
			//throw out header line
			reader.readNext();

			//Read the token records
			String[] nextLine = reader.readNext();

			while (nextLine != null) {
				SummaryFileToken token = new SummaryFileToken(nextLine);
				
				//Make and store WordConcept (display indicator)
				String word = token.getDisplayText(controller.isUseFinalText());
				// Whitespace tokens get no label; populateTextPanel turns line breaks into filler
				// panels instead.
				if(!token.isWhitespace())
					token.setWordConcept(new WordConcept(word));
				
				//Save record
				tokens.add(token);
				
				nextLine = reader.readNext();
			} 
			reader.close();
		} catch (IOException e) {
			JOptionPane.showMessageDialog(null, "Unable to read from " + originalPath);
			return false;
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(null, "Format error reading " + originalPath);
			return false;
		}
		
		this.fileTokens = tokens;
		// The controller receives the same list instance this panel keeps, not a copy.
		controller.setTokens(fileTokens);

		return true;
	}
	
	private void notifyNewTextDisplayed(File textFile) {
		for(NewTextDisplayedListener listener: newTextDisplayedListenerList) {
			listener.newTextDisplayed(textFile);
		}
	}
	
	/**
	 * Listeners are notified before the controller is told about the selection.
	 */
	private void textItemClicked(String clickedWord) {
		notifySelectedTextItem(clickedWord);
		controller.selectText(clickedWord);
	}
	
	/**
	 * Every listener receives the clicked word and all tokens, but only the last listener's
	 * getSelectedWords result drives the highlighting. A null result leaves the highlighting
	 * unchanged.
	 */
	private void notifySelectedTextItem(String text) {
		ArrayList<String> selectedWords = null;
		for(SelectedTextItemListener listener: selectedTextListenerList) {
			listener.selectedTextItem(text, fileTokens);
			selectedWords = listener.getSelectedWords();
		}
		if(selectedWords!=null) this.highlightWords(selectedWords);
	}
	
	
	
	/**
	 * The label for a single token. It can be struck through by wrapping its text in Swing's HTML
	 * rendering, and a mouse click reports its word back to the enclosing panel.
	 */
	public class WordConcept extends JLabel implements Transferable {
		private Font font;
		private String currentWord;
		
		private String strikethroughAnchor = "<html><a style=\"text-decoration:line-through;\">";
		private String anchorEnd = "</a></html>";
		
		
		private boolean isStrikethrough = false;
		
		
		public WordConcept(String word) {
			
			setWord(word);
			setBackground(defaultBackground);
			addMouseListener(new MouseListener() {
				
				@Override
				public void mouseReleased(MouseEvent e) {
				}
				
				@Override
				public void mousePressed(MouseEvent e) {
				}
				
				@Override
				public void mouseExited(MouseEvent e) {
				}
				
				@Override
				public void mouseEntered(MouseEvent e) {
				}
				
				@Override
				public void mouseClicked(MouseEvent e) {
					((WordConcept)(e.getSource())).toggleSelected();
				}
			});
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			setFocusable(true);
			setBorder(null);
			this.font = getFont();
			// The size-14 font is derived from the default label font that the look and feel
			// supplies.
			font = font.deriveFont(14.0f);
			setFont(font);
		}
		
		public void setWord(String word) {
			currentWord = word;
			generateText();
		}
		
		public void setStrikethrough(boolean str) {
			isStrikethrough = str;
			generateText();
		}
		
		
		private void generateText() {
			if(!isStrikethrough) {
				setText(currentWord);
				return;
			}
			
			// For example, a struck-through "cat" becomes the strikethroughAnchor text, then
			// "cat", then "</a></html>".
			setText(strikethroughAnchor + currentWord + anchorEnd);
		}
		
		
		public void toggleSelected() {
			// This passes the plain word, without any strikethrough HTML markup.
			textItemClicked(currentWord);
		}

		@Override
		public Object getTransferData(DataFlavor flavor)
				throws UnsupportedFlavorException, IOException {
			return "asdfsafd";
		}

		@Override
		public DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[] {TTVTextPanel.dragDataFlavor};
		}

		@Override
		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return true;
		}
	}

}
