/*
 * Bundles a dialog subclass that builds no widgets and sets no default bounds with two helpers: a
 * static method that lists the distinct numeric property ids across all nodesets of a matrix in
 * sorted order, and an enum of ways to reduce several float values to one. Each enum constant also
 * supplies a readable label through toString.
 */
package edu.cmu.casos.gis.dialogs;

import edu.cmu.casos.gui.dialogs.CasosDialog;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.util.PreferencesModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JFrame;

public class ColorPolyByAttributeDialog extends CasosDialog {
    public ColorPolyByAttributeDialog(JFrame frame, boolean modal, PreferencesModel preferences) {
        super(frame, modal, preferences);
    }

    @Override
    protected void setDefaultBounds() {
    }

    /**
     * Collects ids whose type is NUMBER or CATEGORY_NUMBER; the set removes ids repeated across
     * nodesets and the result is sorted in natural String order, so ids b, a, b yield [a, b]. A
     * matrix with no such properties gives an empty list.
     */
    public static List<String> getOnlyNumberProperties(MetaMatrix matrix) {
        List<String> onlyNumberProperties = new ArrayList<String>();

        Set<String> v = new HashSet<String>();
        for (Object element : matrix.getNodesets()) {
            Nodeset nodeset = (Nodeset) element;
            // The double cast views the returned collection as property identities so the loop can
            // call getType and getId.
            for (IPropertyIdentity propId : (Collection<IPropertyIdentity>) (Collection) nodeset.getPropertyIdentities()) {
                IPropertyIdentity.Type type = propId.getType();
                if (type != IPropertyIdentity.Type.CATEGORY_NUMBER && type != IPropertyIdentity.Type.NUMBER) {
                    continue;
                }
                v.add(propId.getId());
            }
        }
        // Replaces the empty list created above with the deduplicated ids.
        onlyNumberProperties = new ArrayList<String>(v);
        Collections.sort(onlyNumberProperties);

        return onlyNumberProperties;
    }

    /**
     * Each constant reduces a list to one float; an empty list gives 0 for Sum, NaN for Average (0
     * divided by 0), Float.MAX_VALUE for Minimum and -Float.MAX_VALUE for Maximum.
     */
    public enum MultipleAttributeHandler  {
        Sum {
            public String toString() {
                return "Sum all values";
            }
            public float getValue(List<Float> values) {
                float value = 0;
                for(float i : values) {
                    value += i;
                }
                return value;
            }
        },
        Average {
            public String toString() {
                return "Average all values";
            }

            public float getValue(List<Float> values) {
                float value = 0F;
                for(float v : values) {
                    value += v;
                }
                // Float division: for 1, 2 and 6 the sum 9 over size 3 gives 3.0.
                return value/values.size();
            }
        },
        Minimum {
            public String toString() {
                return "Use the minimum value";
            }


            public float getValue(List<Float> values) {
                // Starting at the largest float means the first element replaces or equals it, so
                // the result is the list's true minimum.
                float value = Float.MAX_VALUE;
                for(float v : values) {
                    value = Math.min(value, v);
                }
                return value;
            }
        },
        Maximum {
            public String toString() {
                return "Use the maximum value";
            }

            public float getValue(List<Float> values) {
                // Float.MIN_VALUE is the smallest positive float, so start from the most negative one
                float value = -Float.MAX_VALUE;
                for(float v : values) {
                    value = Math.max(value, v);
                }
                return value;
            }
        };

        public abstract float getValue(List<Float> values);
        /**
         * Declared abstract so every constant must supply its own label.
         */
        public abstract String toString();
    };

}
