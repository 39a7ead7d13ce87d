/*
 * Gives read access to the discovered JSON fields and all nodeset bindings, and looks up the
 * binding for one field.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.json;

import edu.cmu.casos.dataimport.json.JsonField;
import edu.cmu.casos.dataimport.json.JsonScript;

import java.util.Collection;

public interface IJsonController {
    public Collection<JsonField> getJsonFields();

    public Collection<JsonScript.NodesetBinding> getNodesetBindings();

    public JsonScript.NodesetBinding getNodesetBinding(JsonField field);
}
