package edu.cmu.casos.taggedTextViewer;

import edu.cmu.casos.ora.OraConstants;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * @class ConceptToolbar
 * This class is the toolbar for the concept toolbar panel.
 */
public class ConceptToolbar extends JToolBar {

	/**
	 * Storage for the image directory.
	 */
	public static final String IMAGE_FOLDER = 
							OraConstants.ORAFILES_PREFIX + "images" 
							+ OraConstants.FILE_SEPARATOR + "taggedtext" 
							+ OraConstants.FILE_SEPARATOR;
	
	//Storage for buttons
	private JButton removeButton = new JButton("Delete");
	/**
	 * Set up with labels here and replaced by the result of createButton, which returns the same
	 * instance.
	 */
	private JButton mergeButton = new JButton("Merge");
	private JButton changeNodeset = new JButton("Move");
	
    /**
     * Default constructor.
     * Initializes the buttons and adds them 
     * to the panel.
     */
    public ConceptToolbar(){
    	//Make the buttons
    	removeButton = createButton(removeButton, "delete", "Delete Concepts");
    	mergeButton = createButton(mergeButton, "merge", "Merge Concepts");
    	changeNodeset = createButton(changeNodeset, "move", "Move Concepts to a new Nodeset");
    	
    	//Add the buttons
    	this.add(removeButton);
    	this.add(mergeButton);
    	this.add(changeNodeset);
    }
    
	/**
	 * Accessor to the delete button.
	 */
	public JButton getDeleteButton(){
		return this.removeButton;
	}
	
	/**
	 * Accessor to the merge button.
	 */
	public JButton getMergeButton(){
		return this.mergeButton;
	}
	
	/**
	 * Accessor for the move button.
	 */
	public JButton getMoveButton(){
		return this.changeNodeset;
	}

	/**
     * Helper method to standardize the creation of jbuttons.
     */
    protected JButton createButton(JButton button, String iconName, String toolTip) {
        // Only the icon, tooltip and focus painting are set; the button's label text stays.
        button.setIcon(getIcon(iconName));
        button.setToolTipText(toolTip);
        button.setFocusPainted(false);
        return button;
    }
    
    /**
     *Helper method to standardize how icons are built.    
     */
     protected ImageIcon getIcon(String iconName) {
    	// Always empty, so the file name is the icon name with ".png" appended.
    	String prefix = "";

        String iconPath = IMAGE_FOLDER + prefix + iconName + ".png";
        // ImageIcon gives no error for a missing file; the button just shows no image.
        return new ImageIcon(iconPath);
    }
}
