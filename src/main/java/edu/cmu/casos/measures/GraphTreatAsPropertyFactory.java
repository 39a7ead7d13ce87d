package edu.cmu.casos.measures;

import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

public class GraphTreatAsPropertyFactory
{
    /**
     * TRUE and FALSE are stored as property text. AUTO_DETECT is never stored; it is the absence
     * of the property.
     */
    public static enum Value
    {
        /**
         * The labels are what get stored. "True" and "False" parse back through
         * Boolean.parseBoolean, ignoring case.
         */
        FALSE("False"), TRUE("True"), AUTO_DETECT("Auto-detect");

        String label;

        Value(String label)
        {
            this.label = label;
        }

        public String toString()
        {
            return label;
        }

        public static Value fromBoolean(String value)
        {
            // Anything other than "true", ignoring case, including null, maps to FALSE.
            return Boolean.parseBoolean(value) ? TRUE : FALSE;
        }

    }

    public static enum TreatAs
    {
        /**
         * Symmetric and no-self-loops only make sense when rows and columns share a nodeset.
         * Binary applies to any graph.
         */
        SYMMETRIC("treatAsSymmetric", true), BINARY("treatAsBinary", false), NO_SELF_LOOPS("treatAsNoSelfLoops", true),
        ;

        private final String dynetmlPropertyId;

        /**
         * This parameter is true iff you can only treat the graph as this if it is unimodal.
         */
        private final boolean unimodalGraphsOnly;

        TreatAs(String dynetmlPropertyId, boolean unimodalGraphsOnly)
        {
            this.dynetmlPropertyId = dynetmlPropertyId;
            this.unimodalGraphsOnly = unimodalGraphsOnly;
        }

        public String getDynetmlPropertyId()
        {
            return dynetmlPropertyId;
        }

        /**
         * @return True iff you can only treat the graph as this <i>if</i> it is unimodal; false if you can treat the graph as this no matter the modality.
         */
        public boolean isUnimodalOnly()
        {
            return unimodalGraphsOnly;
        }

    }

    /**
     * @param treatAs The treat as value you care about. This will get the corresponding property
     * @return The text explaining how we handle it.
     */
    public static String getDescription(TreatAs treatAs, Value value)
    {
        switch (treatAs)
        {
        // Each case returns from inside its if-chain. A null value would fall through into the
        // next case and end at the empty default.
        case SYMMETRIC:
            if (value == Value.FALSE)
            {
                return "<html>Links will be used as-is. Measures will be normalized per a directed network.";
            }
            if (value == Value.TRUE)
            {
                return "<html>Links will be added as needed to symmetrize.<br>Measures will be normalized per an un-directed network.";
            }
            if (value == Value.AUTO_DETECT)
            {
                return "<html>Links will be used as-is.<br>Detects whether the network is symmetric and normalizes measures accordingly.";
            }
        case BINARY:
            if (value == Value.FALSE)
            {
                return "<html>Links will be used as-is.<br>Measures will be normalized per a network that can have link values.";
            }

            if (value == Value.TRUE)
            {
                return "<html>Links will be binarized.<br>Measures will be normalized per a binary network.";
            }

            if (value == Value.AUTO_DETECT)
            {
                return "<html>Links will be used as-is.<br>Detects whether the network is binary and normalizes measures accordingly.";
            }
        case NO_SELF_LOOPS:
            if (value == Value.FALSE)
            {
                return "<html>Self loops will be used as-is.<br>Measures will be normalized per a network that can have self loops.";
            }
            if (value == Value.TRUE)
            {
                return "<html>Self loops will be removed.<br>Measures will be normalized per a network without self loops.";
            }
            if (value == Value.AUTO_DETECT)
            {
                return "<html>Self loops will be used as-is.<br>Detects whether the network has self loops and normalizes measures accordingly.";
            }
        default:
            return "";
        }
    }

    /**
     * @param g
     * @param treatAs
     * @return Property that stores this interpretation of the graph. Returns null if it does not exist.
     * @see edu.cmu.casos.measures.GraphTreatAsPropertyFactory.TreatAs
     */
    public static IProperty getProperty(Graph g, TreatAs treatAs)
    {
        IProperty property = null;
        if (g != null)
        {
            property = g.getProperty(treatAs.getDynetmlPropertyId());
        }
        return property;
    }


    public static void setPropertyValue(final Graph g, final TreatAs treatAs, final Value value)
    {
        // Settings that apply only to unimodal graphs are silently ignored for non-square graphs.
        if (treatAs.isUnimodalOnly() && !g.isSquare())
        {
            return; // This property only applies to unimodal networks
        }

        try
        {
            // The identity is forced to categorical text each time, even if it already existed
            // with another type.
            IPropertyIdentity pid = getOrCreatePropertyIdentity(g, treatAs);

            if (value == Value.AUTO_DETECT)
            {
                // Auto-detect is represented by the absence of the property
                g.removeProperty(pid);
            }
            else
            {
                g.addProperty(pid, value.toString());
            }

        }
        catch (Exception e)
        {
            // Failures are printed and swallowed, so the caller cannot tell whether the value was
            // stored.
            e.printStackTrace();
        }
    }

    /**
     * @param g       The graph.
     * @param treatAs One of SYMMETRIC, BINARY, NO_SELF_LOOPS
     * @return The value in the property; Value.AUTO_DETECT if the property does not exist
     * @see edu.cmu.casos.measures.GraphTreatAsPropertyFactory.TreatAs
     */
    public static Value getPropertyValue(final Graph g, final TreatAs treatAs)
    {
        Value value;

        IProperty prop = getProperty(g, treatAs);

        if (prop != null)
        {
            // The stored text becomes TRUE or FALSE. Unrecognized text reads as FALSE, not
            // AUTO_DETECT.
            value = Value.fromBoolean(prop.getValue());
        }
        else
        {
            value = Value.AUTO_DETECT;
        }

        return value;
    }


    /**
     * <p>
     * Creates or gets the PID for treatAs{whatever} property.
     * </p>
     *
     * @param g
     * @param treatAs
     * @return the property identity, set to categorical text
     */
    @SuppressWarnings("unchecked")
    private static IPropertyIdentity getOrCreatePropertyIdentity(Graph g, final TreatAs treatAs) throws Exception
    {
        IPropertyIdentity pid = g.getPropertyIdentityContainer().getPropertyIdentity(treatAs.getDynetmlPropertyId());
        if (pid == null)
        {
            pid = g.getPropertyIdentityContainer().getOrCreatePropertyIdentity(treatAs.getDynetmlPropertyId(), IPropertyIdentity.Type.CATEGORY_TEXT, true);
        }
        else
        {
            // An existing identity is re-declared in place with the same ID, but as categorical
            // text.
            pid = g.getPropertyIdentityContainer().changePropertyIdentity(pid.getId(), pid.getId(), IPropertyIdentity.Type.CATEGORY_TEXT, true);
        }
        return pid;
    }
}
