/*
 * Asks for the name and type of a new attribute and checks the name against the given container
 * before allowing Create. The type combo box starts at CATEGORY_TEXT and its tooltip always shows
 * the selected type's description. Callers read the result through getName and getType_2.
 */
package edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.components;

import edu.cmu.casos.ora.gui.mainview.datasets.view.composer.AbstractFormPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.dialogs.OkayCancelDialog;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentityContainer;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * A dialog for creating a set of attributes.
 * 
 */
public class CreateNodePropertyDialog extends OkayCancelDialog {
	
	private final IPropertyIdentityContainer propertyIdentityContainer;	
	private AbstractFormPanel form;
	private final JTextField name = new JTextField();
	private final JComboBox type = new JComboBox(IPropertyIdentity.Type.values());

	public CreateNodePropertyDialog(Frame owner, IPropertyIdentityContainer container) {
		super(owner, true);
		propertyIdentityContainer = container;
		setTitle("Create Attributes");
		createControls();
		layoutControls();
		setOkayButtonText("Create");
	}
	
	protected void createControls() {
		form = new AbstractFormPanel();		
		type.setSelectedItem(IPropertyIdentity.Type.CATEGORY_TEXT);
		type.setToolTipText(IPropertyIdentity.Type.CATEGORY_TEXT.getDescription());
		type.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Keeps the tooltip in step with the selection so it always describes the chosen
				// type.
				type.setToolTipText(((IPropertyIdentity.Type)type.getSelectedItem()).getDescription());
			}
		});
		form.addLabeledComponent(form, "Name:", name);
		form.addLabeledComponent(form, "Type:", type);		
	}
	
	protected void layoutControls() {
		setNorthComponent(WindowUtils.alignLeft("<html>Enter the name and type of the attributes to create."));
		Box box = Box.createVerticalBox();
		box.add(Box.createVerticalStrut(10));
		box.add(form);
		box.add(Box.createVerticalStrut(10));
		setCenterComponent(box);
		pack();
		setLocationRelativeTo(getParent());
	}	
	
	@Override
	public boolean isValidControlState() {
		// The field is focused and its text selected before checking, so after either error the
		// user can type a replacement straight away.
		name.requestFocus();
		name.selectAll();
		if (getName().isEmpty()) {
			JOptionPane.showMessageDialog(this, "Please enter an attribute name.", "Empty Name", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// A name the container already knows is rejected, so each attribute name is created only
		// once.
		if (propertyIdentityContainer.getPropertyIdentity(getName()) != null) {
			JOptionPane.showMessageDialog(this, "The attribute already exists.", "Duplicate Name", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
	
	/**
	 * Overrides Component.getName and returns the text typed in the name field rather than the
	 * dialog's component name.
	 */
	public String getName() {
		return name.getText();
	}
	
	public IPropertyIdentity.Type getType_2() {
		return (IPropertyIdentity.Type)type.getSelectedItem();
	}
	
}
