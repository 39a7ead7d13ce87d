/*
 * Wraps a PropertyTransformPanel in an okay/cancel dialog. setNodeset must come first so the panel
 * has data; isValidControlState then checks the input, and runOperation applies the transform to
 * that nodeset.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.attributes;

import edu.cmu.casos.gui.dialogs.OkayCancelDialog;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.awt.Frame;

public class PropertyTransformDialog extends OkayCancelDialog {
	private PropertyTransformPanel panel;

	public PropertyTransformDialog(Frame owner) {
		super(owner, true);
		setTitle("Transform Node Attributes");
		panel = new PropertyTransformPanel();
		super.setCenterComponent(panel);
		setLocationRelativeTo(panel);
		setSize(500, 400);
	}

	public void setNodeset(Nodeset nodeset) {
		panel.setNodeset(nodeset);
	}

	/**
	 * Does nothing when the panel yields no parameters, which happens when no operation panel
	 * matches the selected tab.
	 */
	public void runOperation() throws Exception {
		PropertyTransformParameters parameters = panel.getTransformParameters();
		if (parameters != null) {
			PropertyTransformController.run(panel.getNodeset(), parameters);
		}
	}

	public IPropertyIdentity getOutputPropertyIdentity() {
		return (panel.getOutputPropertyIdentity());
	}

	@Override
	public boolean isValidControlState() {
		return (panel.isValidControlState());
	}
}
