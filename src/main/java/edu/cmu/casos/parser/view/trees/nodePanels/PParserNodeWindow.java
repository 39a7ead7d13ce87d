package edu.cmu.casos.parser.view.trees.nodePanels;

import edu.cmu.casos.parser.configuration.AnyNode;
import edu.cmu.casos.parser.configuration.Fields;

import javax.swing.JFrame;

/**
 * Edit window for the fields of any configuration node (its first "fields" child).
 */
public class PParserNodeWindow extends PJFieldsEditWindow {
	AnyNode anyNode;

	public PParserNodeWindow(AnyNode n, JFrame f) {
		// A null result gives a window with only the buttons. A child that is not a Fields fails
		// this cast.
		super((Fields) n.getFirstChildByTagName("fields"), f);
		anyNode = n;
	}
}
