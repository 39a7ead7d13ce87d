/*
 * Local color rule that also exposes a map from attribute values to colors.
 */
package edu.cmu.casos.draft.views.viewmodel.rules;

import java.awt.Color;
import java.util.Map;

public interface IColorByAttributeRule<K> extends LocalRule<K,Color> {

    public Map<?,Color> getAttributeColorMap();
}
