/*
 * Wraps AnonymizeControl in an okay/cancel dialog with a combo box for choosing which meta-network
 * to anonymize. The caller fills the combo with initialize and may preselect a network; each
 * selection event forwards the chosen network to the control. The okay button, relabeled
 * Anonymize, calls control.anonymize, and reset clears both the combo and the control's network.
 */
package edu.cmu.casos.ora.gui.mainview.anonymize;

import edu.cmu.casos.gui.controls.labeled.LabeledComponent;
import edu.cmu.casos.gui.dialogs.OkayCancelCasosDialog;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.ora.gui.controller.OraController;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JComboBox;

public class AnonymizeDialog extends OkayCancelCasosDialog
{
	private Anonymizer anonymizer;
    private AnonymizeControl control;
    private JComboBox<MetaMatrix> metaMatrixSelector;
	private OraController oraController;

	public AnonymizeDialog(Window owner, OraController oraController)
	{
		super(owner, false, oraController.getPreferencesModel());
		this.oraController = oraController;

		setTitle("Meta-Network Anonymizer");
		createControls();
		layoutControls();
	}

    @Override
    public void reset()
    {
    	ComboBoxUtils.reset(metaMatrixSelector);
    	control.reset();
    }

	public void initialize(Iterable<MetaMatrix> metaMatrices)
	{
		metaMatrixSelector.removeAllItems();
		// Adding the first item to an empty combo selects it, which fires the listener and
		// initializes the control with that network.
		for (MetaMatrix metaMatrix: metaMatrices)
		{
			metaMatrixSelector.addItem(metaMatrix);
		}
	}

	public void setSelectedMetaMatrix(MetaMatrix metaMatrix)
	{
		metaMatrixSelector.setSelectedItem(metaMatrix);
	}

	public MetaMatrix getSelectedMetaMatrix()
	{
		return (MetaMatrix) metaMatrixSelector.getSelectedItem();
	}

	private void createControls()
	{
		// There is one Anonymizer per dialog, so loaded maps and friendly names persist across
		// repeated Anonymize clicks.
		anonymizer = new Anonymizer();

		metaMatrixSelector = new JComboBox<MetaMatrix>();
		metaMatrixSelector.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				// This guard skips the null selection that occurs when the list is cleared or
				// empty. The listener only fires after construction, by which time control has
				// been assigned.
				if (getSelectedMetaMatrix() != null)
				{
					control.initialize(getSelectedMetaMatrix());
				}
			}
		});

		control = new AnonymizeControl(oraController, anonymizer);

		setOkayButtonText("Anonymize");
		addOkayButtonListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				control.anonymize();
			}
		});

		setCancelButtonText("Close");
	}

	private void layoutControls()
	{
		Box northBox = Box.createVerticalBox();
		northBox.add(new LabeledComponent("Select a meta-network", metaMatrixSelector));
		northBox.add(Box.createVerticalStrut(10));
		setNorthComponent(northBox);

		setCenterComponent(control);
	}

	@Override
	protected void setDefaultBounds()
	{
		setBounds(0, 0, 600, 600);
	}
}
