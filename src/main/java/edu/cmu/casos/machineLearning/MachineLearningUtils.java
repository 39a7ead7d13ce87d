/*
 * Static helpers shared by the machine-learning panels: SpringLayout placement, read-only labels,
 * error popups, integer-only text fields, and lookups into the controller's dataset model. The
 * lookup methods all walk the controller's list of dynamic meta-networks, match one by id and
 * then, where needed, one of its keyframes over the network's full date range. They return network
 * ids, keyframe ids, graph ids, nodeset ids or a keyframe MetaMatrix, and these feed the tree in
 * OraNetworkJPanel. No state is kept between calls.
 */
package edu.cmu.casos.machineLearning;

import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.largescale.LargeScaleProperty;
import edu.cmu.casos.ora.gui.controller.OraController;

import java.awt.Color;
import java.awt.Component;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.text.AbstractDocument;

import src.utils.d_listener;

public class MachineLearningUtils {

    /**
     * Installs a d_listener as the field's document filter, set up with a whitelist of the minus
     * sign and the ten digits. The cast works for JTextField's default document, which extends
     * AbstractDocument.
     */
    public static void accept_integers_only(JTextField ttf) {

        d_listener dl = new d_listener();
        dl.set_whitelist_chars("-0123456789");
        ((AbstractDocument) ttf.getDocument()).setDocumentFilter(dl);
    }

    /**
     * Places edge s1 of c1 at i pixels from edge s2 of the container. For example, ("n", c, 30,
     * "n", panel) puts c's top 30 pixels below the panel's top. The container's layout must
     * already be a SpringLayout, or the cast throws ClassCastException.
     */
    public static void add_constraint2(String s1, Component c1, int i, String s2, JComponent frame) {

        SpringLayout layout = (SpringLayout) frame.getLayout();
        String l1 = new String("");
        String l2 = new String("");
        // The one-letter codes n, s, e and w map to the SpringLayout edge names North, South, East
        // and West.
        if (s1.equals("n"))
            l1 = new String("North");
        else if (s1.equals("s"))
            l1 = new String("South");
        else if (s1.equals("e"))
            l1 = new String("East");
        else if (s1.equals("w"))
            l1 = new String("West");
        else {
            // Any other code prints a message and ends the whole JVM, so callers must pass one of
            // the four letters for both edges.
            System.out.println("add_constraint() failed");
            System.exit(1);
        }

        if (s2.equals("n"))
            l2 = new String("North");
        else if (s2.equals("s"))
            l2 = new String("South");
        else if (s2.equals("e"))
            l2 = new String("East");
        else if (s2.equals("w"))
            l2 = new String("West");
        else {
            System.out.println("add_constraint() failed");
            System.exit(1);
        }

        /* Add a constraint linking the two components: */
        layout.putConstraint(l1, c1, i, l2, frame);
    }

    /**
     * Shows a modal error-style message box with no parent component and returns once the user
     * closes it.
     */
    public static void warning_dialog(String msg, String title) {
        JOptionPane.showMessageDialog(null, msg, title, JOptionPane.ERROR_MESSAGE);
    }


    /**
     * Adds a non-editable, borderless, tinted text field to the container as a label and pins its
     * top-left corner at (horizontal_pos, vert_pos). The container must use SpringLayout. Example:
     * ("Depth:", 20, 110, panel) puts the label 20 pixels from the left and 110 pixels down.
     */
    public static JTextField simple_text_label(String label, int horizontal_pos, int vert_pos, JComponent container) {
        JTextField ttf;
        ttf = new JTextField(label);
        ttf.setBackground(new Color(0xdae2ec));
        container.add(ttf);
        ttf.setEditable(false);
        ttf.setBorder(javax.swing.BorderFactory.createEmptyBorder());
        add_constraint2("n", ttf, vert_pos, "n", container);
        add_constraint2("w", ttf, horizontal_pos, "w", container);
        return ttf;
    }

    /**
     * Gives the ids of the keyframes of the first network whose id matches, over its whole date
     * range. An unknown name gives an empty vector.
     */
    public static Vector<String> getKeyFrameList(String dynamic_netname, OraController oraController) {
        List<DynamicMetaNetwork> nets = oraController.getDatasetModel().getDynamicMetaMatrixList();
        Vector<String> keyframes = new Vector<String>();

        for (DynamicMetaNetwork dynet : nets) {
            if (dynet.getId().equals(dynamic_netname)) {
                Collection<MetaMatrix> metas = dynet.getKeyframes(dynet.getFirstDate(), dynet.getLastDate(), true);
                for (MetaMatrix meta : metas) {
                    keyframes.add(meta.getId());
                }
                return keyframes;
            }
        }
        return keyframes;
    }

    /**
     * One entry per dynamic meta-network, in the controller's list order.
     */
    public static Vector<String> getNetList(OraController oraController) {
        Vector<String> netnames = new Vector<String>();

        for (DynamicMetaNetwork dynet : oraController.getDatasetModel().getDynamicMetaMatrixList()) {
            netnames.add(dynet.getId());
        }
        return netnames;
    }

    /**
     * Finds the network, then the keyframe with that id, and copies that keyframe's graph ids. It
     * returns at the first keyframe match, and gives an empty vector if either name is not found.
     */
    public static Vector<String> getGraphList(String dynamic_netname, String keyframe_netname, OraController oraController) {
        Vector<String> graphIds = new Vector<String>();
        List<DynamicMetaNetwork> nets = oraController.getDatasetModel().getDynamicMetaMatrixList();

        for (DynamicMetaNetwork dynet : nets) {

            if (dynet.getId().equals(dynamic_netname)) {

                Collection<MetaMatrix> meta_nets = dynet.getKeyframes(dynet.getFirstDate(), dynet.getLastDate(), true);
                for (MetaMatrix meta : meta_nets) {
                    if (meta.getId().equals(keyframe_netname)) {
                        for (String graphname : meta.getGraphIds()) {
                            graphIds.add(graphname);
                        }
                        return graphIds;
                    }
                }
            }
        }
        return graphIds;
    }

    /**
     * Works like getGraphList but collects nodeset ids. The local vector keeps the name graphIds
     * although it holds nodeset ids.
     */
    public static Vector<String> getNodesetList(String dynamic_netname, String keyframe_netname, OraController oraController) {
        Vector<String> graphIds = new Vector<String>();
        List<DynamicMetaNetwork> nets = oraController.getDatasetModel().getDynamicMetaMatrixList();

        for (DynamicMetaNetwork dynet : nets) {

            if (dynet.getId().equals(dynamic_netname)) {

                Collection<MetaMatrix> meta_nets = dynet.getKeyframes(dynet.getFirstDate(), dynet.getLastDate(), true);
                for (MetaMatrix meta : meta_nets) {
                    if (meta.getId().equals(keyframe_netname)) {
                        for (String property : meta.getNodesetIds()) {
                            graphIds.add(property);
                        }
                        return graphIds;
                    }
                }
            }
        }
        return graphIds;
    }


    /************ Handy for quick caclualtions, not so oo friendly *********/
    public static MetaMatrix get_keyframe_net_by_name(String dynamic_name, String keyframe_name, OraController oraController) {
        // With a keyframe name, returns that keyframe of the named network. With null, the network
        // must have exactly one keyframe, and a keyframe whose id equals the network name is
        // returned. Otherwise it prints a message and returns null.
        Collection<MetaMatrix> meta_nets;

        for (DynamicMetaNetwork dynet : oraController.getDatasetModel().getDynamicMetaMatrixList()) {

            if (dynet.getId().equals(dynamic_name)) {

                // This fetches the keyframes once just to count them, then again for the search.
                if ((keyframe_name == null) && dynet.getKeyframes(dynet.getFirstDate(), dynet.getLastDate(), true).size() != 1) {
                    System.out.println("get_keyframe_net_by_name() not sure what to do, expected only one metanetwork here, but that is not the case");
                    return null;
                }

                meta_nets = dynet.getKeyframes(dynet.getFirstDate(), dynet.getLastDate(), true);
                for (MetaMatrix meta : meta_nets) {
                    // meta.getId().equals(null) is false, so with a null keyframe name only this
                    // first test can match.
                    if (meta.getId().equals(dynamic_name) && (null == keyframe_name))
                        return meta;

                    if (meta.getId().equals(keyframe_name)) {
                        return meta;
                    }
                }
            }
        }
        // The message and the null return are also reached when the network is found but none of
        // its keyframes matches.
        System.out.println("get_keyframe_net_by_name() could not find: " + dynamic_name + " + " + keyframe_name);
        return null;
    }


    /**
     * For each of the p.size() nodes, takes the first string value of the named property, so the
     * result lines up with node order. The property must exist on the nodeset.
     */
    static Vector<String> get_nsp_nodeset_property(Nodeset ns, String property_name) {
        Vector<String> tobyreturned = new Vector<String>();
        LargeScaleProperty p = ns.getNodeProperties().getProperty(property_name);
        for (int e = 0; e < p.size(); e++) {
            tobyreturned.add(p.getStringValues(e).get(0));
        }
        return tobyreturned;
    }

}
