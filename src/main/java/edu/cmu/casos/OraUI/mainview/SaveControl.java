package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.ButtonLabeledComponent;
import edu.cmu.casos.Utils.controls.CasosFileChooserTextField;
import edu.cmu.casos.oradll.UnionAlgorithms;

import java.awt.BorderLayout;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Controls that enable the user to specify whether to save the MetaMatrix union
 * object.
 *
 */
class SaveControl extends JPanel implements MetaMatrixUnionDialog.IUnionParameterComponent {

    private final JRadioButton returnUnion = new JRadioButton(
            "Add the union to the meta-network manager", true);
    private final JRadioButton saveUnion = new JRadioButton("Save to file:", false);
    private final CasosFileChooserTextField saveField;

    /** Constructs the controls. */
    public SaveControl(OraController controller) {
        super(new BorderLayout());

        saveField = new CasosFileChooserTextField(controller);
        // The value 1 is passed to the chooser as it stands.
        saveField.setFileChooserType(1);
        saveField.setLabel("");

        ButtonGroup saveGroup = new ButtonGroup();
        saveGroup.add(returnUnion);
        saveGroup.add(saveUnion);

        WindowUtils.VerticalBoxPanel box = new WindowUtils.VerticalBoxPanel();
        box.alignLeft(returnUnion);
        box.strut(3);
        // The file field is paired with its radio button as a single labeled row.
        box.alignLeft(new ButtonLabeledComponent(saveUnion, saveField));

        add(box, BorderLayout.NORTH);
    }

    /** True if the union should be added to the manager. */
    public boolean isAddToManager() {
        return returnUnion.isSelected();
    }

    /** True if the union should be saved to file. */
    public boolean isSaveUnion() {
        return saveUnion.isSelected();
    }

    /** Get the filename specified by the user. */
    public String getSaveFilename() {
        return saveField.getFilename();
    }

    /** {@inheritDoc} */
    @Override
    public void setUnionParameters(UnionAlgorithms.UnionParameters parameters) {
        // Saving and adding are exclusive radio options. An empty filename means the union is not
        // saved to file.
        if (isSaveUnion()) {
            parameters.unionSaveFilename = getSaveFilename();
        }
        else {
            parameters.unionSaveFilename = "";
        }
    }
}
