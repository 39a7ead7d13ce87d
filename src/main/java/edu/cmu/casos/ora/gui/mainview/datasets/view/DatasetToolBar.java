/*
 * Configures the dataset view's tool bar and supplies its default actions, looked up by name in
 * the shared action map. The constructor names the bar, fixes it in place, sets the icon size from
 * a preference and then builds the controls. The default list holds four groups of two actions
 * (import/save and add/remove pairs), each group followed by a null entry. getFrame resolves to
 * the controller's ORA frame.
 */
package edu.cmu.casos.ora.gui.mainview.datasets.view;

import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.gui.CasosMenuManager;
import edu.cmu.casos.gui.CasosToolBar;
import edu.cmu.casos.ora.OraPreference;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.util.MenuBuilder;

import java.util.ArrayList;
import java.util.List;

public class DatasetToolBar extends CasosToolBar {
    public DatasetToolBar(final OraController oraController, final CasosMenuManager<?>.ActionMap allActionMap) {
        super(oraController, allActionMap);

        setName("Ora Tools");
        setFloatable(false);
        // The preference asks for large icons, so its value is inverted to get the small-icon
        // flag.
        setSmallIcons(!((Boolean) oraController.getPreferenceValue(OraPreference.LARGE_TOOLBAR_ICONS)));
        // Called last, once the name, floating and icon-size settings are in place.
        createActionControls();
    }


    @Override
    protected List<MenuBuilder.CasosAction> createDefaultActionList() {
        List<MenuBuilder.CasosAction> actionList = new ArrayList<MenuBuilder.CasosAction>();
        actionList.add(allActionMap.getAction("dataImportWizard"));
        actionList.add(allActionMap.getAction("saveMetaNetwork"));
        // A null entry ends each group; the list gets one after every pair, including the last.
        actionList.add(null);

        actionList.add(allActionMap.getAction("addNewMetaNetwork"));
        actionList.add(allActionMap.getAction("removeSelectedMetaNetwork"));
        actionList.add(null);

        actionList.add(allActionMap.getAction("addNewNodeset"));
        actionList.add(allActionMap.getAction("removeSelectedNodeset"));
        actionList.add(null);

        actionList.add(allActionMap.getAction("addNewNetwork"));
        actionList.add(allActionMap.getAction("removeSelectedNetwork"));
        actionList.add(null);

        return actionList;
    }

    @Override
    public CasosFrame getFrame() {
        return oraController.getOraFrame();
    }
}
