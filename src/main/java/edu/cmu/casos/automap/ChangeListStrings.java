/*
 * Builds one change list row as a string array with one slot per ChangeListColumn, indexed by
 * column ordinal. Each create method first resets every slot to EMPTY_STRING, then fills the
 * action and the current and new node columns through the setters, and returns the same array
 * instance it holds, so a later create call overwrites a row a caller still refers to. Columns a
 * method does not set stay empty.
 */
package edu.cmu.casos.automap;

import edu.cmu.casos.automap.AutomapConstants.MetaType;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.Arrays;

import static edu.cmu.casos.automap.AutomapConstants.EMPTY_STRING;
import static edu.cmu.casos.automap.ChangeListAction.DELETE;
import static edu.cmu.casos.automap.ChangeListAction.MERGE;
import static edu.cmu.casos.automap.ChangeListColumn.ACTION;
import static edu.cmu.casos.automap.ChangeListColumn.CURRENT_NODESET_ID;
import static edu.cmu.casos.automap.ChangeListColumn.CURRENT_NODE_CLASS;
import static edu.cmu.casos.automap.ChangeListColumn.CURRENT_NODE_ID;
import static edu.cmu.casos.automap.ChangeListColumn.CURRENT_NODE_TYPE;
import static edu.cmu.casos.automap.ChangeListColumn.NEW_NODESET_ID;
import static edu.cmu.casos.automap.ChangeListColumn.NEW_NODE_CLASS;
import static edu.cmu.casos.automap.ChangeListColumn.NEW_NODE_ID;
import static edu.cmu.casos.automap.ChangeListColumn.NEW_NODE_TYPE;

public class ChangeListStrings
{
    /**
     * Sized from ChangeListColumn.values(), so the row always has one slot per column.
     */
    private final String[] strings = new String[ChangeListColumn.values().length];

    public ChangeListStrings()
    {
        clear();
    }

    /**
     * Returns the live buffer itself, which changes on the next create or set call.
     */
    public String[] getArray()
    {
        return strings;
    }

    public String[] createDelete(OrgNode node)
    {
        clear();

        setAction(DELETE);
        setCurrentNode(node);

        return strings;
    }

    public String[] createDelete(Nodeset nodeset, String nodeId)
    {
        clear();

        setAction(DELETE);
        setCurrentNode(nodeset, nodeId);

        return strings;
    }

    public String[] createMerge(OrgNode currentNode, OrgNode newNode)
    {
        clear();
        
        setAction(MERGE);
        setCurrentNode(currentNode);
        setNewNode(newNode);

        return strings;
    }
    
    /**
     * Only the new node's id is filled; the new class, nodeset id and type columns stay empty.
     */
    public String[] createMerge(OrgNode currentNode, String newId)
    {
        clear();

        setAction(MERGE);
        setCurrentNode(currentNode);
        strings[NEW_NODE_ID.ordinal()] = newId;

        return strings;
    }

    public String[] createMerge(Nodeset currentNodeset, String currentId, Nodeset newNodeset, String newId)
    {
        clear();

        setAction(MERGE);
        setCurrentNode(currentNodeset, currentId);
        setNewNode(newNodeset, newId);

        return strings;
    }

    
    /**
     * No action is set here, so the row's action column stays empty; only the current node columns
     * and the new type are filled.
     */
    public String[] createMetaTypeChange(Nodeset nodeset, String nodeId, MetaType newMetatype)
    {
        clear();

        setCurrentNode(nodeset, nodeId);
        strings[NEW_NODE_TYPE.ordinal()] = newMetatype.toString();

        return strings;
    }

    public String[] createMetaTypeChange(OrgNode changedNode, MetaType newMetatype)
    {
        return createMetaTypeChange(changedNode.getContainer(), changedNode.getId(), newMetatype);
    }


    /**
     * A move is written as a MERGE whose new columns name only the target nodeset; NEW_NODE_ID and
     * NEW_NODE_TYPE stay empty.
     */
    public String[] createMove(OrgNode currentNode, Nodeset targetNodeset)
    {
        clear();

        setAction(MERGE);
        setCurrentNode(currentNode);
        setNewNodeset(targetNodeset);

        return strings;
    }

    public void setAction(ChangeListAction action)
    {
        strings[ACTION.ordinal()] = action.toString();
    }
    
    /**
     * Fills the node's id, its container's type as the class and the container's id, then the type
     * column when the node's meta type qualifies.
     */
    public void setCurrentNode(OrgNode node)
    {
        strings[CURRENT_NODE_ID.ordinal()] = node.getId();
        strings[CURRENT_NODE_CLASS.ordinal()] = node.getContainer().getType();
        strings[CURRENT_NODESET_ID.ordinal()] = node.getContainer().getId();
        setNodeType(node, CURRENT_NODE_TYPE);
    }
    
    public void setCurrentNode(Nodeset nodeset, String nodeId)
    {
        strings[CURRENT_NODE_ID.ordinal()] = nodeId;
        strings[CURRENT_NODE_CLASS.ordinal()] = nodeset.getType();
        strings[CURRENT_NODESET_ID.ordinal()] = nodeset.getId();
        setNodeType(nodeset, nodeId, CURRENT_NODE_TYPE);
    }

    /**
     * Writes the meta type only when it is SPECIFIC or GENERIC; for any other type the column
     * keeps what it held, which is empty right after clear().
     */
    public void setNodeType(OrgNode changedNode, ChangeListColumn typeColumn)
    {
        MetaType nodeType = AutomapUtilities.getMetaType(changedNode);
        if( nodeType == MetaType.SPECIFIC || nodeType == MetaType.GENERIC )
        {
            strings[typeColumn.ordinal()] = nodeType.toString();
        }
    }

    public void setNodeType(Nodeset nodeset, String nodeId, ChangeListColumn typeColumn)
    {
        MetaType nodeType = AutomapUtilities.getMetaType(nodeset, nodeId);
        if( nodeType == MetaType.SPECIFIC || nodeType == MetaType.GENERIC )
        {
            strings[typeColumn.ordinal()] = nodeType.toString();
        }
    }

    public void setNewNode(OrgNode nodeToAdd)
    {
        strings[NEW_NODE_ID.ordinal()] = nodeToAdd.getId();

        setNewNodeset(nodeToAdd.getContainer());
        
        setNodeType(nodeToAdd, NEW_NODE_TYPE);
    }

    public void setNewNode(Nodeset nodeset, String nodeId)
    {
        strings[NEW_NODE_ID.ordinal()] = nodeId;

        setNewNodeset(nodeset);

        setNodeType(nodeset, nodeId, NEW_NODE_TYPE);
    }

    /**
     * Sets the class and nodeset id of the target; used by both setNewNode overloads and by
     * createMove.
     */
    public void setNewNodeset(Nodeset collection)
    {
        strings[NEW_NODE_CLASS.ordinal()] = collection.getType();
        strings[NEW_NODESET_ID.ordinal()] = collection.getId();
    }

    /**
     * Resets every column to EMPTY_STRING; each create method calls this first so an earlier row
     * leaves nothing behind.
     */
    public void clear()
    {
        Arrays.fill(strings, EMPTY_STRING);
    }

}
