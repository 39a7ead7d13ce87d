/*
 * Opens a chooser window limited to the dataset resource locators of the main frame's home
 * profile. The panel is built from these locators and from the main frame's dataset tree root.
 */
package edu.cmu.casos.parser.view;

import edu.cmu.casos.parser.configuration.ResourceLocatorSet;
import edu.cmu.casos.parser.configuration.ResourceLocators;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class DatasetChooserFrame extends ChooserFrame {


    public DatasetChooserFrame(PMainFrame pFrame) {
        super("Dataset Selection", pFrame);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        
		// Get the resource node for datasets (that we are limiting our selection to)
		ResourceLocators resourceLocators = (ResourceLocators) pFrame.homeProfileTree.getFirstChildByTagName("resourceLocators");
		// Assumes the home profile tree has a resourceLocators child, and that this child holds a
		// locator set with id "dataset".
		ResourceLocatorSet locators = (ResourceLocatorSet) resourceLocators.getFirstChildById("dataset");
		

		add(new ResourceChooserPanel(pFrame,"Dataset",this,locators,pFrame.resourceChooserJTreeCustom_Datasets.getRootParserNode()));
        addWindowListener(new WindowAdapter() {
	    	public void windowClosing(WindowEvent e) {
	        }
	    });
        
        // Packing before showing sizes the window to the panel, so creating this frame displays it
        // at once.
        pack();
        setVisible(true);
    }
}
