/*
 * Supplies static helpers that GUI code calls around meta-network edits. They build HTML tooltip
 * text for nodesets and networks. ID checks show an error dialog and return false when an ID is
 * empty or matches an existing one ignoring case. Copy routines keep prompting for a free ID
 * before copying a nodeset or network into a meta-network, and attribute-definition checks guard
 * new or edited definitions. The event helpers run a change with element events switched off, then
 * restore the earlier event flag and, if it was on, fire one change event on the Swing event
 * thread. Errors from copies and callables are printed and turned into null results rather than
 * thrown.
 */
package edu.cmu.casos.gui.util;

import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixUtils;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixElement;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentityContainer;
import edu.cmu.casos.util.trace;

import java.awt.Component;
import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;

/**
 * Collection of utility methods for Meta-Networks.
 *
 */
public class MetaMatrixGuiUtils {

    // Simple mutable holder for a single value.
    public static class Wrapper<T> {
        /**
         * The held value starts null and is read and written directly, so a lambda or anonymous
         * class can pass a result out through a final reference to the holder.
         */
        public T obj;
    }

    /**
     * Starts with an html tag so Swing renders the string as HTML, with br breaks putting ID,
     * class and size on separate lines.
     */
    public static String getToolTipText(final Nodeset nodeset) {
        return "<html><b>Nodeset:</b> " +
                nodeset.getId() +
                "<br>" +
                "Class: " +
                nodeset.getType() +
                "<br>" +
                "Size: " +
                nodeset.getSize();
    }

    /**
     * Same HTML layout for a network: its ID, the source and target nodeset IDs, and the link
     * count from getEdgeCount, one per line.
     */
    public static String getToolTipText(final Graph graph) {
        return "<html><b>Network:</b> " +
                graph.getId() +
                "<br>" +
                "Source: " +
                graph.getSourceNodeset().getId() +
                "<br>" +
                "Target: " +
                graph.getTargetNodeset().getId() +
                "<br>" +
                "Link count: " +
                graph.getEdgeCount();
    }

    /**
     * Shows a modal error dialog parented on comp and returns false for a null or empty ID; a
     * whitespace-only ID such as " " passes.
     */
    public static boolean checkNetworkIdNotEmpty(final Component comp, final String networkId) {
        if (networkId == null || networkId.isEmpty()) {
            JOptionPane.showMessageDialog(comp, "Please specify a network.",
                    "No Network ID", JOptionPane.ERROR_MESSAGE);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Delegates with the meta-network's graph IDs as they are at call time.
     */
    public static boolean validateNetworkId(final Component comp,
                                            final MetaMatrix metaMatrix, final String newId) {
        return validateNetworkId(comp, metaMatrix.getGraphIds(), newId);
    }

    /**
     * Emptiness is checked first, so the duplicate scan never sees a null ID; a duplicate is any
     * existing ID equal ignoring case, so "Agents" is refused when "agents" exists.
     */
    public static boolean validateNetworkId(final Component comp, final Collection<String> graphIds, String newId) {
        if (!checkNetworkIdNotEmpty(comp, newId))
            return false;

        // Check if graph Id is already in use.
        if (containsLowercase(graphIds, newId)) {
            JOptionPane.showMessageDialog(comp,
                    "<html>The network <b>" +
                            newId +
                            "</b> already exists.<br>" +
                            "Please try a different " +
                            "Network ID" +
                            ".",
                    "Duplicate Network ID",
                    JOptionPane.ERROR_MESSAGE
            );
            return false;
        }
        return true;
    }

    public static boolean validateNodesetId(final Component comp, final MetaMatrix metaMatrix, final String newId) {
        return validateNodesetId(comp, metaMatrix.getNodesetIds(), newId);
    }

    /**
     * Same two checks as validateNetworkId but with nodeset wording; the empty check is written
     * inline so the dialog names a Nodeset ID instead of a network.
     */
    public static boolean validateNodesetId(final Component comp, final Collection<String> existingIds, final String newId) {
        if (newId == null || newId.isEmpty()) {
            JOptionPane.showMessageDialog(comp, "Please specify a Nodeset ID.",
                    "No Nodeset ID", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Check if the newly entered Id is equivalent in a non-case-sensitive manner
        // to any of the existing ids.
        // XXX: Perhaps be more precise and clear in the dialog about why the nodeset
        // is rejected.
        if (containsLowercase(existingIds, newId)) {
            JOptionPane.showMessageDialog(comp,
                    "<html>The nodeset <b>" + newId + "</b> already exists.<br>" +
                            "Please try a different name.",
                    "Duplicate Nodeset",
                    JOptionPane.ERROR_MESSAGE
            );
            return false;
        }
        return true;
    }

    /**
     * Linear scan with equalsIgnoreCase that stops at the first match; an empty collection gives
     * false, and a null findId never matches.
     */
    public static boolean containsLowercase(final Collection<String> ids, final String findId) {
        for (final String id : ids) {
            if (id.equalsIgnoreCase(findId))
                return true;
        }
        return false;
    }

    /**
     * Copies nodeset into metaMatrix under a free ID and returns the copy, or null when the user
     * cancels or copyNodeset throws. The original ID is tried first; while getNodeset finds a
     * nodeset with the current ID, the user is asked for another, and cancelling the dialog yields
     * null, which ends the loop.
     */
    public static Nodeset createNodeset(final MetaMatrix metaMatrix,
                                        final Nodeset nodeset,
                                        final Component comp) {
        Nodeset copy = null;
        final String oldNodesetId = nodeset.getId();
        String nodesetId = oldNodesetId;
        // Ask user for a name until it doesn't already exist or the user presses cancel.
        while (nodesetId != null && metaMatrix.getNodeset(nodesetId) != null) {
            nodesetId = JOptionPane.showInputDialog(comp,
                    "<html>The nodeset <b>" +
                            nodesetId +
                            "</b> already exists.<br><br>" +
                            "Please enter a different " +
                            "Nodeset ID" +
                            ":<br>",
                    "Duplicate Nodeset",
                    JOptionPane.ERROR_MESSAGE
            );
        }
        if (nodesetId != null) {
            try {
                // If copyNodeset throws DuplicateNodesetException, the trace is printed and copy
                // stays null.
                copy = metaMatrix.copyNodeset(nodeset, nodesetId);
            } catch (DuplicateNodesetException e) {
                e.printStackTrace();
            }
        }
        return copy;
    }

    /**
     * Copies graph into metaMatrix under a free ID, prompting exactly as createNodeset does, and
     * returns the copy or null. After a successful copy, each attribute definition of the graph's
     * own meta-network that metaMatrix lacks by ID is created there with the same type and
     * single-valued flag. A failure creating one definition is printed and the loop goes on with
     * the next.
     */
    public static Graph createGraph(final MetaMatrix metaMatrix,
                                    final Graph graph,
                                    final Component comp) {
        Graph copy = null;
        try {
            // Get a graph id from the user
            final String oldGraphId = graph.getId();
            String graphId = oldGraphId;
            // Ask user for a name until it doesn't already exist or the user presses cancel.
            while (graphId != null && metaMatrix.getGraph(graphId) != null) {
                graphId = JOptionPane.showInputDialog(comp,
                        "<html>The network <b>" +
                                graphId +
                                "</b> already exists.<br><br>" +
                                "Please try a different " +
                                "Network ID" +
                                ":<br>",
                        "Duplicate Network ID",
                        JOptionPane.ERROR_MESSAGE
                );
            }
            if (graphId != null) {
                // Either duplicate exception thrown here skips the attribute sync and leaves copy
                // null.
                copy = metaMatrix.copyGraph(graph, graphId);
                // Sync the user-attribute definitions.
                if (graph.getMetaMatrix() != null) {
                    for (IPropertyIdentity propId : graph.getMetaMatrix().getPropertyIdentities()) {
                        if (metaMatrix.getPropertyIdentity(propId.getId()) == null) {
                            try {
                                metaMatrix.getPropertyIdentityContainer().getOrCreatePropertyIdentity(
                                        propId.getId(),
                                        propId.getType(),
                                        propId.isSingleValued());
                            } catch (final Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (DuplicateGraphException | DuplicateNodesetException e) {
            e.printStackTrace();
        }
        return copy;
    }

    /**
     * Checks run in order: ID present, ID not already in the container, type set. The first
     * failure shows its dialog and returns false, so at most one dialog appears. The duplicate
     * test uses the container's own getPropertyIdentity lookup.
     */
    public static boolean validateCreateNewPropertyIdentity(final Component root,
                                                            final IPropertyIdentityContainer propertyIdContainer,
                                                            final IPropertyIdentity newId) {
        // Check if user-attribute id is defined.
        if (StringUtils.isEmpty(newId.getId())) {
            JOptionPane.showMessageDialog(root,
                    "Please enter an Attribute ID.",
                    "Missing Attribute ID",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Check if user-attribute with this id already exist.
        if (propertyIdContainer.getPropertyIdentity(newId.getId()) != null) {
            JOptionPane.showMessageDialog(root,
                    "The attribute already exists.",
                    "Duplicate Attribute ID",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Check if user-attribute type is defined.
        if (newId.getType() == null) {
            JOptionPane.showMessageDialog(root,
                    "Please enter an Attribute Type.",
                    "Missing Attribute Type",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;        
    }

    /**
     * When the ID is unchanged ignoring case, only the type is required, so an edit that keeps the
     * ID or only changes its case ("Age" to "age") is not rejected as a duplicate of itself. A
     * changed ID goes through the full new-definition checks.
     */
    public static boolean validateChangePropertyIdentity(final Component root,
            						final IPropertyIdentityContainer propertyIdContainer,
            						final IPropertyIdentity oldId,
            						final IPropertyIdentity newId) {
    	if ( MetaMatrixUtils.equalsIgnoreCase(oldId.getId(), newId.getId()) ) {
    		if ( newId.getType() == null) {
            	JOptionPane.showMessageDialog(root,
            			"Please enter an attribute type.",
                        "No Type",
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
    		return true;
    	} else {
    		return validateCreateNewPropertyIdentity(root, propertyIdContainer, newId);
    	}
    }

    /**
     * Logs through trace.err and returns false when called off the Swing event thread; nothing is
     * thrown, so the caller decides how to react.
     */
    public static boolean checkEventDispatchThread() {
        if (false == SwingUtilities.isEventDispatchThread()) {
            trace.err("Meta-Network event fired from non-EDT.");
            return false;
        }
        return true;
    }

    /**
     * Sets the element's event flag and fires one change event only when enabling. On the event
     * thread the event is queued with invokeLater, so it runs after the current event finishes. On
     * any other thread, invokeAndWait blocks until it has run, and any failure is printed. Passing
     * false just leaves events off with nothing fired.
     */
    public static void restoreEventsFireChange(final IMetaMatrixElement element,
                                               final boolean enable) {
        element.setEnableEvents(enable);
        if (enable) {
            final Runnable command = new Runnable() {
                @Override
                public void run() {
                    element.fireChangeEvent();
                }
            };
            if (SwingUtilities.isEventDispatchThread()) {
                SwingUtilities.invokeLater(command);
            } else {
                try {
                    SwingUtilities.invokeAndWait(command);
                } catch (final Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Applies consumer to each element with its events off, then restores that element's earlier
     * flag in a finally block. One change event fires per element whose events were on, even if
     * consumer throws; the exception still propagates after the restore and stops the loop.
     */
    public static <T extends IMetaMatrixElement> void foreachDisableEventsThenFireChangeEvent(final Iterable<T> elementsIter, final Consumer<T> consumer) {
        for (final T element : elementsIter) {
            // The earlier flag is captured before disabling, so a nested call restores to off and
            // fires nothing; only the outermost wrapper fires.
            final boolean isEnable = element.isEnableEvents();
            try {
                element.setEnableEvents(false);
                consumer.accept(element);
            } finally {
                restoreEventsFireChange(element, isEnable);
            }
        }
    }

    /**
     * Runs callable with events off on element and returns its result. The finally block restores
     * the earlier flag and, if it was on, fires the change event after the result is computed. An
     * exception from callable is printed and null is returned instead of rethrowing.
     */
    public static <T extends IMetaMatrixElement, ResultType> ResultType disableEventsThenFireChangeEvent(final T element, final Callable<ResultType> callable) {
        Object resultObj = null;
        final boolean isEnable = element.isEnableEvents();
        try {
            element.setEnableEvents(false);
            return callable.call();
        } catch (final Exception ex) {
            ex.printStackTrace();
        } finally {
            restoreEventsFireChange(element, isEnable);
        }
        // Reached only after an exception; resultObj is never assigned, so this returns null.
        return (ResultType) resultObj;
    }
}
