/*
 * Edits a keyframe meta-matrix. It reuses the meta-matrix composer panel but titles the editor
 * "Keyframe: <id>" and puts a date control with a Change button in place of the date field.
 * Pressing Change passes the control's date to changeKeyframeDate. When another keyframe already
 * has that date, the user is asked how to proceed, and the change is then applied through
 * DynamicMetaMatrixFactory.
 */
package edu.cmu.casos.OraUI.mainview.datasets.view.composer;

import edu.cmu.casos.OraUI.mainview.OraFrame;
import edu.cmu.casos.OraUI.mainview.datasets.view.MetaMatrixTreeCellRenderer;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.DateControls;
import edu.cmu.casos.draft.model.DynamicMetaMatrixFactory;
import edu.cmu.casos.draft.model.DynamicMetaNetworkDialogs;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Keyframe composition panel.
 */
public class KeyframeComposerPanel extends MetaMatrixComposerPanel
{
    private JButton changeDateButton;

    public KeyframeComposerPanel(final OraFrame theOraFrame)
    {
        super(theOraFrame);
    }

    /**
     * Updates the dataset editor title bar to include the keyframe's ID.
     */
    @Override
    protected void setTitle(final MetaMatrix model)
    {
        String title;
        if (model == null)
        {
            // With no model, the title tells an empty dataset list apart from one where nothing is
            // selected.
            title = (oraController.getDatasetModel().getMetaMatrixCount() > 0) ? " No Selection" : " No Dataset Loaded";
        } else
        {
            title = "Keyframe: " + model.getId();
        }
        oraController.getOraFrame().setChildViewTitleBar(OraFrame.ChildView.DATASET_EDITOR, title, MetaMatrixTreeCellRenderer.KEYFRAME_ICON);
    }

    @Override
    protected void configureDateControl(JPanel commonPanel)
    {
        // The control is editable, but an edited date is applied only when Change is pressed.
        dateControl = new DateControls.BasicDateControl();
        dateControl.setEnabled(true);
        changeDateButton = new JButton("Change");
        changeDateButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                changeKeyframeDate(dateControl.getDate());
            }
        });

        addLabeledComponent(commonPanel, "Date", WindowUtils.wrapLeft(dateControl, changeDateButton));
    }

    protected void changeKeyframeDate(Date newDate)
    {
        if (newDate != metaMatrix.getDate())
        // Object equality - all dates need to be shared to facilitate synchronization
        // and date changes
        {
            boolean cancelled = false;
            // REPLACE is the option used when the new date does not clash with an existing
            // keyframe, since no dialog is shown then.
            DynamicMetaMatrixFactory.KeyframeDateChangeOption changeOption = DynamicMetaMatrixFactory.KeyframeDateChangeOption.REPLACE;
            // See if we have a duplicate date - if we do then ask the user what to do.
            if (metaMatrix.getDynamicMetaMatrix().isKeyframeDate(newDate))
            {
                // On a clash, the dialog supplies the change option, the cancel flag and possibly
                // a different date, and these replace the defaults above.
                DynamicMetaNetworkDialogs.ChangeKeyframeDateDialog changeDateDialog = new DynamicMetaNetworkDialogs.ChangeKeyframeDateDialog(oraController.getOraFrame());
                changeDateDialog.initialize(metaMatrix);
                changeDateDialog.setVisible(true);
                changeOption = changeDateDialog.getChangeMethod();
                cancelled = changeDateDialog.isCancelled();
                newDate = changeDateDialog.getMetaDate();
            }
            if (!cancelled)
            {
                // Skipped when the dialog was cancelled, so the keyframe keeps its old date.
                DynamicMetaMatrixFactory.changeKeyframeDate(metaMatrix, changeOption, newDate);
            }
        }
    }
}
