package edu.cmu.casos.editors;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/** Tree model of an XML document: each element's children are its child elements. */
public class XMLTreeModel implements TreeModel {
	private Element root;

	/**
	 * Leaves root null, so getRoot returns null until a root is given through the other
	 * constructor.
	 */
	public XMLTreeModel() {
	}

	public XMLTreeModel(Element root) {
		this.root = root;
		// a parsed document fills in its nodes as they are first read, which two threads must not do at once:
		// read them all here, before the tree is shown
		readAll(root);
	}

	private static void readAll(Element element) {
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			attributes.item(i).getNodeValue();
		}
		for (Element child : children(element)) {
			readAll(child);
		}
	}

	/**
	 * Builds a fresh list on each call, keeping only element children and skipping text and
	 * comments. This keeps index, count and leaf answers in step with the DOM as it is now.
	 */
	private static List<Element> children(Object parent) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = ((Node) parent).getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				list.add((Element) n);
			}
		}
		return list;
	}

	public Object getRoot() {
		return root;
	}

	public Object getChild(Object parent, int index) {
		return children(parent).get(index);
	}

	public int getChildCount(Object parent) {
		return children(parent).size();
	}

	public boolean isLeaf(Object node) {
		return children(node).isEmpty();
	}

	/**
	 * Returns -1 when child is not an element child of parent.
	 */
	public int getIndexOfChild(Object parent, Object child) {
		return children(parent).indexOf(child);
	}

	/**
	 * The tree is never changed through this model, so no listeners are kept and no events are
	 * fired.
	 */
	public void valueForPathChanged(TreePath path, Object newValue) {
	}

	public void addTreeModelListener(TreeModelListener l) {
	}

	public void removeTreeModelListener(TreeModelListener l) {
	}
}
