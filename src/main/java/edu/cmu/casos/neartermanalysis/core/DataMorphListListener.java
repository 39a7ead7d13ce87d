/*
 * Keeps a caller-supplied list of nodeset ids in step with a JList's selection: each selection
 * change clears the list and refills it with the ids of the selected nodesets.
 */
package edu.cmu.casos.neartermanalysis.core;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;

import java.util.ArrayList;

import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DataMorphListListener implements ListSelectionListener{

	private JList _jlist = null;
	private MetaMatrix _metamatrix=null;
	private ArrayList<String> _datastore=null;
	
	public DataMorphListListener(MetaMatrix mm, JList jlist,
			ArrayList<String> datastore){
		_datastore = datastore;
		_metamatrix = mm;
		_jlist= jlist;
		
	}
	
	public void valueChanged(ListSelectionEvent e) {
		
		// For example, selecting entries 0, 2 and 3 stores the ids of nodesets 1 and 2.
		int[] indexes = _jlist.getSelectedIndices();
		// Clearing first makes the list hold only the current selection; because the caller's list
		// object is changed in place, whoever passed it in sees the update.
		_datastore.clear();
		
		// list entry 0 is not a nodeset; entry n maps to nodeset n-1
		for(int i=0; i < indexes.length; i++)
		{
		
			if(indexes[i] !=0){
				Nodeset nodeset = _metamatrix.getNodeset(indexes[i]-1);
				_datastore.add(nodeset.getId());
			}
		}
	}		

}
