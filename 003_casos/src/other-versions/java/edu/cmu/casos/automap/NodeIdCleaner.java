/*
 * Normalises node ids to a canonical form and renames or merges each node of a nodeset whose id
 * differs from that form. getCanonicalId builds its result in one static StringBuilder that is
 * reset at each call. run walks a copy of the node list because a merge removes the merged node
 * from the nodeset.
 */
package edu.cmu.casos.automap;

import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;

public class NodeIdCleaner {

	private static final int UNDERSCORE = 95;

	static final StringBuilder stringBuilder = new StringBuilder();

	public static void run(Nodeset nodeset, ChangeList changeList) {
		new NodeIdCleaner();
		MergeAlgorithm mergeAlgorithm = new MergeAlgorithm();
		ChangeListStrings changeListStrings = new ChangeListStrings();
		ChangeListLine changeListLine = new ChangeListLine();
		for (OrgNode node: new ArrayList<OrgNode>(nodeset.getNodeList())) {
			String id = node.getId();
			String canonicalId = getCanonicalId(id);
			if (canonicalId.equals(id)) {
				continue;
			}
			// The change is logged while the node still has its old id; if logging fails, the
			// error is printed and the rename still goes ahead.
			if (null != changeList) {
				try {
					changeListLine.initialize(changeListStrings.createMerge(node, canonicalId));
					changeList.add(changeListLine);
				}catch(Exception exception) {
					exception.printStackTrace();
				}
			}
			// When setId returns false, the canonical id is already taken, so the node is merged
			// into that node and removed. A merge failure is printed and the loop moves on.
			if (node.setId(canonicalId)) {
				node.setTitle(null);
			} else {
				// another node already has the canonical id, so merge into it
				OrgNode targetNode = nodeset.getNode(canonicalId);
				try {
					mergeAlgorithm.merge(node, targetNode, true);
					targetNode.setTitle(null);
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}
		}
	}

	public static void run(Nodeset nodeset) {
		run(nodeset, null);
	}

	/**
	 * Lower-cases each character and keeps letters and digits. A run of spaces or underscores
	 * becomes one underscore. Other symbols are dropped and also suppress a separator right after
	 * them, so "HAROLD | QUINCY --> VANTREESE" gives "harold_quincy_vantreese".
	 */
	public static String getCanonicalId(String id) {
		stringBuilder.setLength(0);		
		boolean lastSpaceOrUnderscore = false;
		for (int i = 0; i < id.length(); i++) {
			int c = Character.toLowerCase(id.codePointAt(i));
			if (Character.isLetterOrDigit(c)) {
				lastSpaceOrUnderscore = false;
				stringBuilder.appendCodePoint(c);
			} else {
				if ((Character.isSpaceChar(c) || c == UNDERSCORE) && !lastSpaceOrUnderscore) {
					stringBuilder.appendCodePoint(UNDERSCORE);
				}
				lastSpaceOrUnderscore = true;
			}
		}
		return stringBuilder.toString();
	}
	
	public static void main(String[] args) throws DuplicateNodesetException {
		new NodeIdCleaner();
		System.out.println(getCanonicalId("Harold   Quincy Vantreese"));
		System.out.println(getCanonicalId("Harold   Quincy #$%$^ Vantreese"));
		System.out.println(getCanonicalId("Harold   Quincy     Vantreese"));
		System.out.println(getCanonicalId("Harold   Quincy     Vantreese"));
		System.out.println(getCanonicalId("HAROLD | QUINCY --> VANTREESE"));
	}
	
	

}
