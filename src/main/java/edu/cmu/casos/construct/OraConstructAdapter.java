/*
 * Exposes the dataset currently selected in the Ora controller to a Construct user interface
 * through the ConstructUIAdapter contract. Every query fetches the selected parent meta-matrix
 * again, so results follow the selection active at call time. Nodesets come back as one
 * single-entry map per node, networks as nested source-to-target maps of link values plus a
 * reserved metadata entry, and send_network_csv goes the other way, loading a file into Ora.
 */
package edu.cmu.casos.construct;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.ora.gui.controller.OraController;

import java.io.File;
import java.util.Collection;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JOptionPane;

import src.ConstructUIAdapter;

public class OraConstructAdapter implements ConstructUIAdapter {
    
    private OraController _ora_controller;
    
    public OraConstructAdapter(OraController ora_ctrlr)
    {
        _ora_controller = ora_ctrlr; 
    }
    
    @Override
    public String get_adapter_id()
    {
        return "ora_construct";
    }
    
    @Override
    public Vector<String> get_nodeset_list()
    {
        MetaMatrix mm = _ora_controller.getDatasetController().getSelectedParentMetaMatrix();
        if (null == mm)
        {
            JOptionPane.showMessageDialog(null, "Nodesets must be loaded in Ora before this feature can be used", "no nodesets loaded", JOptionPane.ERROR_MESSAGE);
            // Returning null rather than an empty Vector signals that no meta-matrix is selected,
            // so callers must check for it.
            return null;
        }
        
        return new Vector<String>(mm.getNodesetIds());
    }
    
    @Override
    public Vector<String> get_network_list()
    {
        MetaMatrix mm = _ora_controller.getDatasetController().getSelectedParentMetaMatrix();
        if (null == mm)
        {
            JOptionPane.showMessageDialog(null, "Networks must be loaded in Ora before this feature can be used", "no networks loaded", JOptionPane.ERROR_MESSAGE);
            return null;
        }
        
        return new Vector<String>(mm.getGraphIds());
    }
    
    @Override
    public void send_network_csv(String network_path)
    {
		File file = new File(network_path);
		_ora_controller.getDatasetController().loadMetaNetwork(file);
    }
    
    @Override
    public Vector<TreeMap<String,String>> get_ns_data_by_name(String ns_id)
    {
        // Unlike the list methods, this does no null check, so a selected meta-matrix and an
        // existing nodeset id are preconditions.
        MetaMatrix mm = _ora_controller.getDatasetController().getSelectedParentMetaMatrix();
        Collection<String> node_ids = mm.getNodeset(ns_id).getNodeIds();
    	
        Vector<TreeMap<String,String>> nodes = new Vector<TreeMap<String,String>>();
        
        for(String next_node_id : node_ids)
        {
        	TreeMap<String, String> att_map = new TreeMap<String, String>();
        	// Each node becomes a map holding only its id under adapter_node_name; no node
        	// attributes are copied.
        	att_map.put("adapter_node_name", next_node_id);
        	nodes.addElement(att_map);
        	
        }
        
        return nodes;
    }
    
    @Override
    public TreeMap<String, TreeMap<String, String>> get_net_data_by_name(String net_id)
    {
        MetaMatrix mm = _ora_controller.getDatasetController().getSelectedParentMetaMatrix();
        // this is a map of source nodes to maps of target nodes and values - this is the easiest detail format to extract through this interface
        // - however, if this is too memory intensive, we can extract the data in terms of edge lists
        TreeMap<String, TreeMap<String, String>> links = null;
        Graph net = mm.getNetwork(net_id);
        
        // add the source ns type
        // add the destination ns type
        
        String src_ns_id = net.getSourceNodeset().getId();
        String dst_ns_id = net.getTargetNodeset().getId();
		links = new TreeMap<String, TreeMap<String, String>>();
		// The reserved key adapter_stuff carries the metadata alongside the per-source entries:
		// the network name, a constant link type and the source and target nodeset ids.
		links.put("adapter_stuff", new TreeMap<String, String>() );
		links.get("adapter_stuff").put("adapter_network_name", net_id);
		links.get("adapter_stuff").put("adapter_network_linktype", "unknown_unknown_unknown");
		links.get("adapter_stuff").put("adapter_network_src_ns_type", src_ns_id);
		links.get("adapter_stuff").put("adapter_network_dst_ns_type", dst_ns_id);
		
        for(Edge edge : net.getLinks())
        {
            String src_name = edge.getSourceId();
            String tgt_name = edge.getTargetId();
            String val = edge.getValueString();
            
			// A source's inner map is created on its first edge, and a repeated source-target pair
			// keeps the last value. Example: edges a->b "1" and a->c "2" give {a={b=1, c=2}}.
			if (null == links.get(src_name))
			{
				links.put(src_name, new TreeMap<String,String>() );
			}
			links.get(src_name).put(tgt_name, val);
        }
        
        return links;
    }
}
