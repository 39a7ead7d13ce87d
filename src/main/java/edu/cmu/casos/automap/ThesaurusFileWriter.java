/*
 * Writes the changelist as thesaurus rows in the column order of the enum. Each isolate node gives
 * a row with only a from-concept, class and type. Each merge edge gives a from/to row whose class
 * and type come from the target node.
 */
package edu.cmu.casos.automap;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.Arrays;

public class ThesaurusFileWriter extends AbstractChangelistFileWriter
{
	/**
	 * Ordinal order fixes both the header order and each value's slot in a row.
	 */
	private enum ThesaurusColumn {
		CONCEPT_FROM ("conceptFrom"),
		CONCEPT_TO ("conceptTo"),
		META_ONTOLOGY ("metaOntology"),
		META_TYPE ("metaType");

		final String name;
		private ThesaurusColumn(String name) {
			this.name = name;
		}
		public String toString() {
			return name;
		}
	}

	@Override
	public String[] getHeaderStrings() {
		String[] ret = new String[ThesaurusColumn.values().length];
		int columnIndex = 0;
		for (ThesaurusColumn column : ThesaurusColumn.values()) {
			ret[columnIndex++] = column.toString();
		}
		return ret;
	}
	
	@Override
	protected void write(IWriteEventListener listener) throws Exception
	{
		// One array is reused for every row, so a listener must use or copy it inside writeNext
		// before the next row overwrites it.
		String[] argv = new String[ThesaurusColumn.values().length];
		Arrays.fill(argv, null);

		
		// Isolates go first, so their conceptTo slot is still null; once a merge row sets it, it
		// is never cleared.
		for (OrgNode isolate : changeList.getIsolateNodes()) {
			argv[ThesaurusColumn.CONCEPT_FROM.ordinal()] = isolate.getId();
			argv[ThesaurusColumn.META_ONTOLOGY.ordinal()] = getNodeClass(isolate);
			argv[ThesaurusColumn.META_TYPE.ordinal()] = ChangeList.getNodeTypeString(isolate);
			listener.writeNext(argv);
		}

		for (Edge edge : changeList.getMergeEdges()) {
			argv[ThesaurusColumn.CONCEPT_FROM.ordinal()] = edge.getSourceId();
			argv[ThesaurusColumn.CONCEPT_TO.ordinal()] = edge.getTargetId();
			argv[ThesaurusColumn.META_ONTOLOGY.ordinal()] = getNodeClass(edge.getTargetNode()); // class and type are taken from the 'to' node
			argv[ThesaurusColumn.META_TYPE.ordinal()] = ChangeList.getNodeTypeString(edge.getTargetNode());
			listener.writeNext(argv);
		}
	}
}
