/*
 * Connects ORA's dataset controller to the ConstructUIAdapter interface. Each query reads the
 * currently selected parent MetaMatrix and reshapes its nodesets or networks into the Vector and
 * TreeMap forms the interface returns. The two list methods show an error dialog and return null
 * when nothing is selected. The two data-by-name methods require a selected MetaMatrix that
 * contains the requested id. Data flows the other way by passing a file path to the controller's
 * meta-network loader.
 */
package edu.cmu.casos.construct;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JOptionPane;

import src.ConstructUIAdapter;

public class OraConstructAdapter implements ConstructUIAdapter
{
	//access to ora's gui controllers
	private OraController _ora_controller;
	
	public OraConstructAdapter( OraController ora_controller )
	{
		_ora_controller = ora_controller;
	}
	
	@Override
	public String get_adapter_id()
	{
		return "ora_construct";
	}

	@Override
	public Vector<String> get_nodeset_list()
	{
		// The selected parent MetaMatrix is re-read on every call, so results follow whatever
		// dataset is selected in ORA at that moment.
		MetaMatrix mm = _ora_controller.getDatasetController().getSelectedParentMetaMatrix();
		if( null == mm )
		{
			JOptionPane.showMessageDialog(null, "Nodesets must be loaded in Ora before this feature can be used", "no nodesets loaded", JOptionPane.ERROR_MESSAGE);
			// A null result, not an empty Vector, tells the caller that nothing is loaded, so
			// callers must check for null.
			return null;
		}
		
		return new Vector<String>(mm.getNodesetIds());
	}

	@Override
	public Vector<String> get_network_list()
	{
		MetaMatrix mm = _ora_controller.getDatasetController().getSelectedParentMetaMatrix();
		if( null == mm )
		{
			JOptionPane.showMessageDialog(null, "Networks must be loaded in Ora before this feature can be used", "no networks loaded", JOptionPane.ERROR_MESSAGE);
			return null;
		}
		return new Vector<String>(mm.getGraphIds());
	}

	@Override
	public void send_network_csv(String csv_filename)
	{
		File file = new File(csv_filename);
		// Parsing and loading are left entirely to the dataset controller; this method adds no
		// checks of its own.
		_ora_controller.getDatasetController().loadMetaNetwork(file);
	}

	@Override
	public Vector<TreeMap<String, String>> get_ns_data_by_name(String ns_name)
	{
		//get the data
		MetaMatrix mm = _ora_controller.getDatasetController().getSelectedParentMetaMatrix();
		// Unlike the list methods, there is no null check here: a MetaMatrix must be selected and
		// must contain a nodeset named ns_name.
		List<String> node_names = mm.getNodeset(ns_name).getIDSet();
		
		//convert it to Construct's format
		Vector<TreeMap<String, String>> nsm = new Vector<TreeMap<String, String> >();
		for( String node_name : node_names )
		{
			// Each node becomes a one-entry map keyed "adapter_node_name", so nodes a and b
			// produce [{adapter_node_name=a}, {adapter_node_name=b}].
			TreeMap<String, String> tmm = new TreeMap<String, String>();
			tmm.put("adapter_node_name", node_name);
			nsm.addElement(tmm);
		}
		
		return nsm;
	}

	@Override
	public TreeMap<String, TreeMap<String, String>> get_net_data_by_name(String net_name)
	{
		//get the relevant MetaMatrix object
		MetaMatrix mm = _ora_controller.getDatasetController().getSelectedParentMetaMatrix();
		Graph graph = mm.getNetwork(net_name);
		//get the nodeset names
		String src_ns_name = graph.getSourceNodeClass().getId();
		String dst_ns_name = graph.getTargetNodeClass().getId();
		
		//start building the ora network
		TreeMap<String, TreeMap<String,String> > oranet = new TreeMap<String, TreeMap<String,String> >();
		//add an "adapter_stuff" row with columns describing the network
		oranet.put("adapter_stuff", new TreeMap<String,String>() );
		// Metadata is stored as a row under the reserved key "adapter_stuff", in the same map as
		// the per-node adjacency rows.
		oranet.get("adapter_stuff").put("adapter_network_name", net_name);
		// The link type is always this literal string, whatever the graph contains.
		oranet.get("adapter_stuff").put("adapter_network_linktype", "unknown_unknown_unknown");
		oranet.get("adapter_stuff").put("adapter_network_src_ns_type", src_ns_name);
		oranet.get("adapter_stuff").put("adapter_network_dst_ns_type", dst_ns_name);
		
		Iterator<Edge> e_iter = graph.getEdgeIterator();
		while( e_iter.hasNext() )
		{
			Edge e = e_iter.next();
			String from_node = e.getSourceId();
			String to_node = e.getTargetId();
			String strength = e.getValueString();
			
			//make sure the source node has a row
			if( null == oranet.get(from_node) ) oranet.put(from_node, new TreeMap<String,String>() );
			oranet.get(from_node).put(to_node, strength);
		}
		
		return oranet;
	}

}
