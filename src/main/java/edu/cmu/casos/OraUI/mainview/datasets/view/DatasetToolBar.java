/*
 * Builds the dataset toolbar from named actions in the shared action map, choosing icon size from
 * the controller's stored preference. createDefaultActionList lists import and save, then
 * add/remove pairs for meta-networks, node classes and networks, with null entries between the
 * groups.
 */
package edu.cmu.casos.OraUI.mainview.datasets.view;

import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.CasosFrame;
import edu.cmu.casos.Utils.CasosMenuManager;
import edu.cmu.casos.Utils.CasosToolBar;
import edu.cmu.casos.util.MenuBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Toolbar for meta-networks
 */
public class DatasetToolBar
        extends CasosToolBar {

    /**
     * Creates the data toolbar, with default initializations.
     */

    public DatasetToolBar(final OraController oraController,
                          final CasosMenuManager<?>.ActionMap actionMap) {
        super(oraController, actionMap);
        setName("Ora Tools");
        // The preference value is cast to Boolean and unboxed, and small icons are used when the
        // large-icon preference is false.
        setSmallIcons(!((Boolean) oraController.getPreferenceValue(OraConstants.Preference.LARGE_TOOLBAR_ICONS)));
        // Runs last, after the name and icon size are set.
        createActionControls();
    }

    @Override
    protected List<MenuBuilder.CasosAction> createDefaultActionList() {
        final java.util.List<MenuBuilder.CasosAction> list = new ArrayList<MenuBuilder.CasosAction>();
        list.add(allActionMap.getAction("dataImportWizard"));
        list.add(allActionMap.getAction("saveMetaNetwork"));
        // Null entries fall after save and after each add/remove pair.
        list.add(null);
        list.add(allActionMap.getAction("addNewMetaNetwork"));
        list.add(allActionMap.getAction("removeSelectedMetaNetwork"));
        list.add(null);
        list.add(allActionMap.getAction("addNewNodeClass"));
        list.add(allActionMap.getAction("removeSelectedNodeClass"));
        list.add(null);
        list.add(allActionMap.getAction("addNewNetwork"));
        list.add(allActionMap.getAction("removeSelectedNetwork"));
        list.add(null);
        return list;
    }


    @Override
    public CasosFrame getFrame() {
        // The frame is taken from the controller, not from the component hierarchy.
        return oraController.getOraFrame();
    }
}
