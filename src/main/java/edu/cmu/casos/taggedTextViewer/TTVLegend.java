/*
 * Shows a legend with one label per nodeset of a MetaMatrix, each with a sample word in that
 * nodeset's node color. loadMetaMatrix rebuilds the labels and the concepts list from the matrix's
 * nodesets. updateColors then asks the controller's view model for each nodeset's NODE_COLOR and
 * hands it to that label's setForeground, which rewrites the label as HTML. updateColors does
 * nothing before the first load.
 */
package edu.cmu.casos.taggedTextViewer;

import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

@SuppressWarnings("serial")
/**
 * This panel shows the current color of each node in the metamatrix.
 */
public class TTVLegend extends JPanel {
	
    //Text panel and scroll pane.
    private JPanel textDisplay;
	private JScrollPane scrollPane;
	
	/**
	 * Holds the same labels added to textDisplay, so updateColors can reach them without walking
	 * the panel's components.
	 */
	private List<WordConcept> concepts = new ArrayList<WordConcept>();
	
	/**
	 * This is the default constructor for
	 * creating the TTVLegend.
	 */
    public TTVLegend(){
    	//Initialize the text field.
    	textDisplay = new JPanel();
    	textDisplay.setBackground(Color.white);
    	
    	scrollPane = new JScrollPane(textDisplay);
    	scrollPane.setBorder(BorderFactory.createTitledBorder("Legend"));
    	scrollPane.setVerticalScrollBarPolicy(
    	                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    	scrollPane.getViewport().setView(textDisplay);
    	
    	setLayout(new BorderLayout());
    	add(scrollPane, BorderLayout.CENTER);
    }
    
    
    @SuppressWarnings("unchecked")
    public void loadMetaMatrix(MetaMatrix metaMatrix) {
    	// Removing the old labels first keeps a reload from stacking the previous matrix's
    	// nodesets next to the new ones.
    	textDisplay.removeAll();
    	textDisplay.setLayout(new WrapLayout(FlowLayout.LEFT));
    	
    	concepts.clear();
    	concepts = new ArrayList<WordConcept>();
    	
    	// The double cast through the raw List turns the result of getNodesets into a
    	// List<Nodeset>; it is unchecked, hence the annotation on the method.
    	List<Nodeset> nodesets = (List<Nodeset>) (List) metaMatrix.getNodesets();
    	for (Nodeset set : nodesets) {
            WordConcept wc = new WordConcept(set.getId());
        	textDisplay.add(wc);
            concepts.add(wc);
            
            wc.set = set;
            // Gives updateColors a node that belongs to this nodeset, so the view model can be
            // asked for the color of that set's nodes.
            wc.sampleNode = new OrgNode(" ", " ", set);
        }
    	
    	// Sets the rebuilt panel as the viewport view again so the scroll pane shows the new
    	// labels.
    	scrollPane.getViewport().setView(textDisplay);
    }
    
    public void updateColors(TaggedTextViewerController controller) {
    	for (WordConcept concept : concepts) {
    		Color color = controller.getViewData().getViewModel().getValue(ViewProperty.NODE_COLOR, concept.sampleNode); 
    		concept.setForeground(color);
    	}
    }
    
    
    public class WordConcept extends JLabel {
        private Font font1;
        private String word;
        public Nodeset set;
        public OrgNode sampleNode;

        public WordConcept(String word) {
            this.word = word;
            setText(word);
            setBackground(Color.WHITE);
            
            addMouseListener(new MouseListener() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    toggleSelected();
                }
                @Override public void mouseEntered(MouseEvent e) {}
                @Override public void mouseExited(MouseEvent e) {}
                @Override public void mousePressed(MouseEvent e) {}
                @Override public void mouseReleased(MouseEvent e) {}
            });
            
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            setFocusable(true);
            setBorder(null);

            font1 = getFont();
            font1 = font1.deriveFont(14f);
            setFont(font1);
        }

        public void toggleSelected() {
        }

        // Shows a colored sample "Text" next to the nodeset name instead of recoloring the label.
        @Override
        public void setForeground(Color fg) {
            // getRGB packs alpha into the top byte, so an opaque color gives eight hex digits and
            // dropping the first two leaves RRGGBB, e.g. opaque red 0xFFFF0000 gives ffff0000,
            // then ff0000.
            String colorHex = "#" + Integer.toHexString(fg.getRGB()).substring(2);
            String text = "<html> "
            		+ "<a style=\"color:" + colorHex + "\">" + "Text" + "</a>" 
            		+ " = " + word + "  "
            		;
            // Replaces the plain nodeset name set in the constructor with the HTML sample.
            setText(text);
        }
    }

	
}
