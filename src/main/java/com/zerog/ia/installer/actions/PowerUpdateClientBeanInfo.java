package com.zerog.ia.installer.actions;

import com.zerog.ia.designer.customizers.APowerUpdateClient;
import com.zerog.ia.installer.util.SimpleScriptBeanInfo;
import com.zerog.util.ZGUtil;

import java.beans.BeanDescriptor;

/**
 * If the consoleDesigner is running, no customizer is returned.  If there
 * is a GUI available, the action's corresponding panel is returned.
 */
public class PowerUpdateClientBeanInfo extends SimpleScriptBeanInfo {

    /**
     * Cached on first use and shared by all instances.
     */
    private static String[] scriptProperties;

    /**
     * If the consoleDesigner is running, no customizer is returned.  If there
     * is a GUI available, the action's corresponding panel is returned.
     */
    public BeanDescriptor getBeanDescriptor() {
        // A null customizer in console mode keeps the GUI panel class from being loaded.
        if (ZGUtil.isDesignerConsoleMode()) {
            return new BeanDescriptor(PowerUpdateClient.class, null);
        } else {
            return new BeanDescriptor(
                PowerUpdateClient.class,
                APowerUpdateClient.class);
        }
    }
    
    /**
     * Returns the script-serializable properties tracked by the action.
     */
    public String[] getScriptProperties() {
        if (scriptProperties == null) {
            // Filled once from the action's list, and the same array is returned on every later
            // call.
            scriptProperties = PowerUpdateClient.getSerializableProperties();
        }
        return scriptProperties;
    }

}
