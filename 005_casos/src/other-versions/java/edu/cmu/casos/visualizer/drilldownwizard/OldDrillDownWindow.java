/*
 * Builds a non-modal drill-down dialog that stacks the drill-down page from an OldDrillDownManager
 * above a node selector that lists the current meta-matrix nodesets. The selector's key-set model
 * feeds a KeySetVisualizerController, and any change to its selection reruns the drill-down
 * manager. Each time the dialog is shown, the selection is cleared and the selector
 * re-initialized.
 */
package edu.cmu.casos.visualizer.drilldownwizard;

import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.view.NodeSelectorTabbedComponent;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.IKeySetSelectionListener;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetModel;
import edu.cmu.casos.Utils.CasosDialog;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.VisualizerFrame;
import edu.cmu.casos.visualizer.keyset.KeySetVisualizerController;

import java.awt.BorderLayout;
import java.util.Collection;

import javax.swing.Box;
import javax.swing.BoxLayout;

public class OldDrillDownWindow extends CasosDialog {
    private OldDrillDownManager drillDownManager;
    private NodeSelectorTabbedComponent nodeSelector;
    private KeySetModel<OrgNode> keySetModel;
    private VisualizerController siController;
    private KeySetVisualizerController keySetController;

	public OldDrillDownWindow(VisualizerFrame frame)
    {
        super(frame, true, frame.getController().getOraController().getPreferencesModel());

        siController = frame.getController();

        nodeSelector = KeySetVisualizerController.createSelectorComponentForVisualizer(frame.getController(), this);

        keySetModel = nodeSelector.getKeySetModel();

        keySetController = new KeySetVisualizerController(nodeSelector.getKeySetModel(), siController);
        // The listener reads drillDownManager only when an event fires, so it depends on
        // createTopSubCommands having assigned that field later in this constructor.
        keySetModel.addKeySetSelectionListener(new IKeySetSelectionListener<OrgNode>()
        {
            public void keySetSelectionPerformed(OrgNode item, boolean selected) {
                drillDownManager.run();
            }

            public void keySetSelectionPerformed(Collection<OrgNode> items, boolean selected) {
                drillDownManager.run();
            }
        });

        this.setLayout(new BorderLayout());
        Box b = new Box(BoxLayout.PAGE_AXIS);
        createTopSubCommands(b);

        this.add(b, BorderLayout.NORTH);
        this.add(nodeSelector, BorderLayout.CENTER);
    }

    public void setVisible(boolean visible)
    {
        // Reset happens on every call, hide included, so each opening starts with nothing selected
        // before the selector is re-initialized.
        keySetModel.setAllItemsSelected(false);

        nodeSelector.initialize();

        super.setVisible(visible);
    }

    protected void setDefaultBounds()
    {
        this.setBounds(225, 200, 500, 400);
    }

    public void createTopSubCommands(Box b) {
        // Needs siController and keySetController already set, which the constructor does before
        // calling this method.
        drillDownManager = new OldDrillDownManager(siController, keySetController);

        setTitle("Drill Down Wizard");
        // Overrides the modal flag passed to super in the constructor, so the dialog ends up
        // non-modal.
        super.setModal(false);
        b.add(drillDownManager.getDrillDownPage());
    }
}
