package edu.cmu.casos.ora.gui.dataimport.wizard.json;

import edu.cmu.casos.dataimport.json.JsonScript;

/**
 * A tab or panel that can be loaded from a script, write its state back into one, and check its
 * own controls.
 */
public interface IScriptPanel {


    public void initialize(JsonScript script);

    /**
     * Populate the provided JsonScript object with the state of this object's controls.
     * @param script the JsonScript object to populate.
     */
    public void populate(JsonScript script);

    /**
     * Returns false when the controls hold input that cannot be turned into a script.
     */
    public boolean validateControlState();

}
