package edu.cmu.casos.automap;

import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.List;

/**
 * A class to convert Node Ids so that they adhere to the CASOS
 * standard of only containing letters and digits. Any spaces are converted to
 * underscores.
 */
public class NodeIdCleaner {

	private static final int UNDERSCORE = (int) '_';

	/**
	 * Runs the cleaner on @a nodeset. If @a changeList is not null, the
	 * necessary merges are added to it.
	 * 
	 * @param nodeset
	 *            The nodeset to clean of dodgy node ids.
	 * 
	 * @param changeList
	 *            The changeList to which to add the merges (this list will be
	 *            altered).
	 */
	public static void run(Nodeset nodeset, ChangeList changeList) {
		final NodeIdCleaner cleaner = new NodeIdCleaner();
		final MergeAlgorithm mergeAlgorithm = new MergeAlgorithm();
		final ChangeListStrings changeListStringsMachine = new ChangeListStrings();
		final ChangeListLine changeListLine = new ChangeListLine();

		// scan all the nodes to find dodgy characters
		// first, make a copy of the node list so that we can alter it.
		final List<OrgNode> nodes = new ArrayList<OrgNode>(
				nodeset.getNodeList());
		// The loop walks a copy because merging a node into an existing one can change the
		// nodeset's own list while it is being iterated.
		for (final OrgNode node : nodes) {
			final String canonicalId = cleaner.getCanonicalId(node.getId());
			// is the id already as caonical as it can be?
			if (canonicalId.equals(node.getId())!=true) {
				// we've found a node with a dodgy id, fix it.

				// add the node merge to the changeList (if necessary).
				if (changeList != null) {
					// A failed change-list entry is only printed; the node is still renamed or
					// merged below, so the list can end up missing changes that were made.
					try {
						// One ChangeListLine object is reused for every entry, so this only works
						// if add copies what it needs from the line rather than keeping the
						// object.
						changeListLine
								.initialize(changeListStringsMachine
										.createMerge(node, canonicalId));
						changeList.add(changeListLine);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				// now update the node in the nodeset.
				
				// if we can change the id in place, change it.
				if(node.setId(canonicalId)){
					// all good
					node.setTitle(null);
				}
				// if we can't change the id in place, it could be that the
				// id is already assigned. If that's the case, merge this node
				// into that existing node.
				else{
					// setId returned false, so the canonical id is taken to belong to another node
					// already, and this node is folded into that one.
					final OrgNode existingMergee = nodeset
							.getNode(canonicalId);
					
					try {
						// A failure here is only printed, which leaves the node with its old id.
						mergeAlgorithm.merge(node, existingMergee, true);
						existingMergee.setTitle(null);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				
			}
		}
	}

	public static void run(Nodeset nodeset) {
		NodeIdCleaner.run(nodeset, null);
	}

	/**
	 * This builder is shared by every call, so one cleaner instance must not be used from two
	 * threads at once.
	 */
	final StringBuilder stringBuilder = new StringBuilder();

	/**
	 * Letters and digits are lowercased and kept. A space or underscore becomes a single
	 * underscore, and only if the character before it was kept. Any other character is dropped.
	 * For example, "Martha   Lynn #$%$^ Holloway" becomes "martha_lynn_holloway". An id made only
	 * of symbols becomes "", and the method throws on a null name.
	 */
	public String getCanonicalId(String name) {
		stringBuilder.setLength(0);
		boolean previousWasDeleted = false;
		for (int i = 0; i < name.length(); i++) {
			// The index moves one char at a time, so for a character outside the BMP the low
			// surrogate is read again on its own. It is not a letter or digit, so it only marks
			// the run as deleted.
			int c = Character.toLowerCase(name.codePointAt(i));
			if (Character.isLetterOrDigit(c)) {
				previousWasDeleted = false;
				stringBuilder.appendCodePoint(c);
			} else {
				// runs of removed characters collapse into at most one underscore
				boolean shouldAppend = Character.isSpaceChar(c)
						|| (c == UNDERSCORE);
				// Because of this check, an underscore can never be the first character of the
				// result.
				boolean previousIsAppended = !previousWasDeleted;
				if (shouldAppend && previousIsAppended) {
					stringBuilder.appendCodePoint(UNDERSCORE);
				}
				previousWasDeleted = true;
			}
		}
		return stringBuilder.toString();
	}

	public static void main(String[] args) throws DuplicateNodesetException {
		NodeIdCleaner k = new NodeIdCleaner();
		System.out.println(k.getCanonicalId("Martha   Lynn Holloway"));
		System.out.println(k.getCanonicalId("Martha   Lynn #$%$^ Holloway"));
		System.out.println(k.getCanonicalId("Martha   Lynn     Holloway"));
		System.out.println(k.getCanonicalId("Martha   Lynn     Holloway"));
		System.out.println(k.getCanonicalId("MARTHA | LYNN --> HOLLOWAY"));

	}

}
