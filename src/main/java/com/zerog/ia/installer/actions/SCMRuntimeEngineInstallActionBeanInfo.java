package com.zerog.ia.installer.actions;

import com.zerog.ia.designer.customizers.ABlankPanel;
import com.zerog.ia.installer.util.SimpleScriptBeanInfo;
import com.zerog.util.ZGUtil;

import java.beans.BeanDescriptor;
import java.util.Vector;

public class SCMRuntimeEngineInstallActionBeanInfo
    extends SimpleScriptBeanInfo {

    /**
     * Cached on first use; the array comes from the action's placeholder property list.
     */
    private static String[] scriptProperties;

    public SCMRuntimeEngineInstallActionBeanInfo() {
        super();
    }

    /**
    * If the consoleDesigner is running, no customizer is returned.  If there
    * is a GUI available, ABlankPanel is returned.
    */
    public BeanDescriptor getBeanDescriptor() {
        // Console mode returns no customizer; otherwise a blank panel, as the action has nothing
        // to edit.
        if (ZGUtil.isDesignerConsoleMode()) {
            return new BeanDescriptor(SCMRuntimeEngineInstallAction.class, null);
        } else {
            return new BeanDescriptor(
                SCMRuntimeEngineInstallAction.class,
                ABlankPanel.class);
        }
    }
    
    /**
    * Returns the script-serializable properties tracked by the action.
    */
    public String[] getScriptProperties() {
        if (scriptProperties == null) {
            scriptProperties = SCMRuntimeEngineInstallAction.getSerializableProperties();
        }
        return scriptProperties;
    }

    /**
     * Returns a new empty vector each call, so this action adds no extra action or panel class
     * resources.
     */
    public static Vector getActionAndPanelClassResources() {
        return new Vector();
    }
}
