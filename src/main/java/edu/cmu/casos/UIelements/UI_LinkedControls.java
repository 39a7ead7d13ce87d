package edu.cmu.casos.UIelements;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Manage "linked" LinkedControls.
 *
 */

public class UI_LinkedControls
{

    /*
     * CLASS SINGLETON BEHAVIOR
     */

    private static UI_LinkedControls LinkedControls = new UI_LinkedControls();

    /**
     * Single shared registry, created when the class loads.
     */
    public static UI_LinkedControls GetInstance() {
	     return LinkedControls;
    }

    private Hashtable LinkedCtrlsTable;
    private Hashtable ParentControls;
    private Hashtable MultiParentMap;

    /*
     * Construct an empty list of linked LinkedControls.
     */
    public UI_LinkedControls()
    {
        LinkedCtrlsTable = new Hashtable();
        ParentControls = new Hashtable();
        MultiParentMap = new Hashtable();
    }

    /** Return the linked control registered under the given name. */
    public Object getLinkedControl(String targetName) {
        return LinkedCtrlsTable.get(targetName);
    }

   /**
    * Add the specified linked controls to the list of active LinkedControls.
    */
    public void AddLinkedControl(String LinkTo, UI_Control LinkedControl) {
      LinkedCtrlsTable.put(LinkTo, LinkedControl);
    }

    /**
     * Add the specified parent to the list of active parent controls.
     */
    public void AddParentControl(String name, UI_Control ParentControl) {
      ParentControls.put(name, ParentControl);
    }

    /**
     * Add the specified control to the list of multi-parent controls.
     * The name is the LinkTo value and the value is a ';'-separated list
     * of parent control names; all of those parents are consulted
     * to determine the correct status for the LinkTo control.
     */
    public void AddToMultiParentMap(String name, String key) {
      MultiParentMap.put(name, key);
    }

    /**
     * Set the linked control status.  Need to do additional handling here
     * for the Multi-Parent controlsValues.
     */
    public void SetLinkedCtrlStatus(String controlName, String LinkStatus)
    {

        String status = LinkStatus;
        String key = "";
        String triggerValue = "";
        String multiParentLinkStatus = "Activate";

        // For a multi-parent control, any parent reporting "Disable" for it overrides an
        // "Activate" trigger; every listed parent must be registered, or the lookup result is null
        // and this throws.
        key = (String) MultiParentMap.get(controlName);
        if (key != null) {
          StringTokenizer IndvParentControls = new StringTokenizer(key, ";");
          while (IndvParentControls.hasMoreTokens()) {
            key = IndvParentControls.nextToken();
            triggerValue = ( (UI_Control) ParentControls.get(key)).EvaluateLinkStatus(controlName);
            if (triggerValue.compareToIgnoreCase("Disable") == 0) {
                multiParentLinkStatus = "Disable";
            }
          }
        }


        // Maps trigger words to statuses: "Activate" becomes "Active" (or "Disabled" if a parent
        // vetoes), "Disable" becomes "Disabled"; any other value is passed through unchanged.
        if (LinkStatus.compareToIgnoreCase("Activate") == 0) {
          if (multiParentLinkStatus.compareToIgnoreCase("Activate") == 0) {
                status = "Active";
          }
          if (multiParentLinkStatus.compareToIgnoreCase("Disable") == 0) {
                status = "Disabled";
          }
        }
        if (LinkStatus.compareToIgnoreCase("Disable") == 0) {
          status = "Disabled";
        }

        if(LinkedCtrlsTable.get(controlName) != null){
          ( (UI_Control) LinkedCtrlsTable.get(controlName)).SetStatus(status);
        }
        else {   // not an error: not every trigger is tied to a registered control
          Enumeration enm = LinkedCtrlsTable.keys();
        }
    }

}
