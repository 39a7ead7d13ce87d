package com.zerog.ia.installer.actions;

import com.zerog.ia.designer.customizers.AAbstractFileOperations;
import com.zerog.ia.installer.util.SimpleScriptBeanInfo;
import com.zerog.util.ZGUtil;

import java.beans.BeanDescriptor;

/**
 * If the consoleDesigner is running, no customizer is returned.  If there
 * is a GUI available, the action's corresponding panel is returned.
 */
public class AbstractFileOperationsBeanInfo extends SimpleScriptBeanInfo 
{
	/**
	 * Cached on first call to getScriptProperties and shared by every instance of this BeanInfo;
	 * no locking guards the lazy fill.
	 */
	private static String[] scriptProperties;
	/**
	 * Return the BeanDescriptor for the action.
	 */
	public BeanDescriptor getBeanDescriptor() 
	{
		// In console mode the descriptor carries a null customizer class so no Swing panel is
		// loaded.
		if (ZGUtil.isDesignerConsoleMode()) 
		{
			return new BeanDescriptor( AbstractFileOperations.class, null );
		} 
		else 
		{
			return new BeanDescriptor( AbstractFileOperations.class, AAbstractFileOperations.class );
		}
	}
    
    /**
     * Returns the script-serializable properties tracked by the action.
     */
    public String[] getScriptProperties() 
    {
        // Filled once from the action's list; later calls return the same array, so callers must
        // not modify it.
        if (scriptProperties == null) 
        {
            scriptProperties = AbstractFileOperations.getSerializableProperties();
        }
        return scriptProperties;
    }
}
