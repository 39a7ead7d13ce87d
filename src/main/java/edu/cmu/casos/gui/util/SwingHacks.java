package edu.cmu.casos.gui.util;

import java.lang.reflect.Field;

import javax.swing.ActionMap;
import javax.swing.MenuSelectionManager;
import javax.swing.UIManager;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * This class collects hacks to fix memory leaks in the
 * Swing library. Swing has a lot of awkward structure that
 * keeps hard links where it should use soft or weak links.
 * So this code is a little awkward since it collects a lot
 * of ugly code. It's better to keep this ugly code in
 * one place.
 *
 *
 */
public class SwingHacks
{
    /**
     * Clears the "repaintRoot" reference held by the static mnemonic listener
     * of the Windows popup menu UI, if present.
     */
    static public void cleanupJPopupMenuGlobal()
    {
        // Reads the static field, hence the null target. The result is null when the class is
        // absent, for example off Windows, and then nothing is done.
        final Object windowsPopupUi = SafelyGetReflectedField("com.sun.java.swing.plaf.windows.WindowsPopupMenuUI", "mnemonicListener", null);
        if (null != windowsPopupUi)
        {
            SafelySetReflectedFieldToNull(windowsPopupUi.getClass(), "repaintRoot", windowsPopupUi);
        }
    }


    /**
     * Removes global popup menu listeners and key binding actions, then
     * clears the Windows popup menu mnemonic listener reference.
     */
    static public void cleanupJPopupMenuGlobals( boolean ShallowCleanupOnly )
    {
        {
            // clean up the Global Menu Key Handler and the global listener list.
            {
                try
                {
                    MenuSelectionManager menguy = MenuSelectionManager.defaultManager();
                    Object holder = SafelyGetReflectedField(
                        "javax.swing.MenuSelectionManager"
                        , "listenerList", menguy
                        );
                    if (null != holder)
                    {
                        EventListenerList list = (EventListenerList)holder;
                         // The listener array is stored as type/listener pairs, so stepping down
                         // by two from the end visits only the listener entries.
                         Object[] listeners = list.getListenerList();
                        // A shallow cleanup removes only the popup keyboard helper; a full cleanup
                        // removes every change listener from the global manager.
                        if (ShallowCleanupOnly)
                        {
                            Class iMenuKeyClass = Class.forName("javax.swing.plaf.basic.BasicPopupMenuUI$MenuKeyboardHelper");

                            for (int keyi = listeners.length-1; keyi >= 0; keyi-=2)
                                if (iMenuKeyClass.isInstance( listeners[keyi] ) )
                                {
                                    menguy.removeChangeListener( (ChangeListener)listeners[keyi]  );
                                }
                        }
                        else // full cleanup.
                            for (int keyi = listeners.length-1; keyi >= 0; keyi-=2)
                                menguy.removeChangeListener( (ChangeListener)listeners[keyi]  );
                    }
                }
                catch (Exception exer)
                {
                }
            }

            // clean up the menu keyboard event handlers:
            {
                try
                {
                    ActionMap bobo = (ActionMap)UIManager.getLookAndFeelDefaults().get("PopupMenu.actionMap");
                    // remove the press/release actions from the popup menu action maps
                    while (bobo != null)
                    {
                        boolean foundone = false;
                        Object injavax[] = new Object[]{ "press", "release" };

                        for (int iy = 0; iy < injavax.length; iy++)
                        {
                            foundone = foundone || null != bobo.get(injavax[iy]);
                            bobo.remove(injavax[iy]);
                        }

                        if (!foundone)
                            break;
                        bobo = bobo.getParent();
                    }
                }
                catch (Exception exer)
                {
                }

                cleanupJPopupMenuGlobal();
            }
        }
    }



    /**
     * Every reflective failure is swallowed, so a missing class or field quietly does nothing.
     */
    private static void SafelySetReflectedFieldToNull(Class MyClass, String FieldName, Object MyObject)
    {
        try
        {
            Field bob = null;
            bob = MyClass.getDeclaredField( FieldName );
            bob.setAccessible(true);
            bob.set(MyObject,null);
        }
        catch (Exception exerkeber)
        {
        }
    }
    private static void SafelySetReflectedFieldToNull(String string, String FieldName, Object MyObject)
    {
        try
        {
            SafelySetReflectedFieldToNull(
                Class.forName(string)
                , FieldName
                , MyObject );
        }
        catch (Exception exerkay)
        {
        }
    }



    private static Object SafelyGetReflectedField(String string, String FieldName, Object MyObject)
    {
        try
        {
            Field bobInand = null;
            bobInand = Class.forName(string).getDeclaredField( FieldName );
            bobInand.setAccessible(true);
            return bobInand.get(MyObject);
        }
        catch (Exception exerkay)
        {
        }
        return null;
    }



    /**
     * The null target means these are static fields being cleared.
     */
    static public void CleanupJMenuBarGlobals()
    {
        {
            Object MyObject = null;
            String FieldName = null;
            FieldName = "root";
            SafelySetReflectedFieldToNull("com.sun.java.swing.plaf.windows.WindowsRootPaneUI$AltProcessor"
                , FieldName, MyObject
                );
            FieldName = "winAncestor";
            SafelySetReflectedFieldToNull("com.sun.java.swing.plaf.windows.WindowsRootPaneUI$AltProcessor"
                , FieldName, MyObject
                );
        }
    }
}
