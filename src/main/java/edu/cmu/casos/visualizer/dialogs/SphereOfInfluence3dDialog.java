/*
 * A 3D sphere-of-influence dialog that reruns the display whenever the key-set selection changes,
 * with one index or several. It reads the selected nodes, the radius, the selected nodesets and
 * the checkbox options from inherited controls. It then passes them to the
 * VisualizationController's showSphereOfInfluence. The constructor hands the ORA controller and
 * its preferences model to the superclass, stores the controller, and then calls initialize.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.visualizer.VisualizationController;
import edu.cmu.casos.visualizer3d.ThreeDeeFrame;

import java.util.Collection;
import java.util.List;

public class SphereOfInfluence3dDialog extends SphereOfInfluenceDialog {

    protected VisualizationController visController;

    public SphereOfInfluence3dDialog(
            ThreeDeeFrame frame, VisualizationController visController, boolean selectActionByDefault,
            MetaMatrix matrix) {

        super(visController.getOraController(), frame, visController.getOraController().getPreferencesModel(),
                matrix);
        this.visController = visController;

        initialize(selectActionByDefault);
    }

    /**
     * Both overloads ignore their arguments and rebuild the request from the current state of the
     * controls.
     */
    @Override
    public void keySetSelectionPerformed(Integer selectedKeySetIndex, boolean changed) {
        run();
    }

    @Override
    public void keySetSelectionPerformed(Collection<Integer> selectedKeySetIndices, boolean changed) {
        run();
    }

    private void run() {
        List nodesetList = this.oraKeySetController.getSelectedItems();
        // The selected key-set items are copied into a typed OrgNode array, which becomes the egos
        // of the sphere.
        OrgNode[] nodeArray = (OrgNode[]) nodesetList.toArray( new OrgNode[nodesetList.size()]);

        int radius = this.radiusSpinner.getValue();
        // Despite its name, this list holds the nodeset panel's selection, and it is passed as the
        // sphere's network set.
        List networkSetList = this.nodesetSelectionPanel.getSelectedItems();
        boolean autoZoom = this.autoZoomCheckBox.isSelected();
        boolean autoCenter = this.autoCenterBox.isSelected();
        boolean alterEdgesExist = this.altersConnectionsCheckBox.isSelected();

        // The three fixed false arguments are the same on every run; only the node array, the
        // radius, the nodesets and the three checkbox values vary.
        visController.showSphereOfInfluence(radius, networkSetList, autoZoom, autoCenter, false, alterEdgesExist, false,
                false, nodeArray);
    }
}
