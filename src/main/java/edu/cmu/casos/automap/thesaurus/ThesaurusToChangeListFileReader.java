package edu.cmu.casos.automap.thesaurus;

import edu.cmu.casos.automap.AutomapUtilities;
import edu.cmu.casos.automap.ChangeList;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;

/**
 * Reads thesaurus lines into a ChangeList instead of a Thesaurus: each line becomes an Unknown
 * source mapped to a node of the target ontology.
 */
public class ThesaurusToChangeListFileReader extends AbstractThesaurusFileReader
{
    private ChangeList changelist;

    public ThesaurusToChangeListFileReader()
    {
        super();
    }

    public ThesaurusToChangeListFileReader(ThesaurusFileConfiguration configuration)
    {
        super(configuration);
    }

    /**
     * Reads thesaurusFilename into the given ChangeList.
     */
    public void readInto(ChangeList changelist, String thesaurusFilename) throws Exception
    {
        // The ChangeList must be stored before process runs, because addLine writes into it for
        // every row.
        this.changelist = changelist;
        super.process(thesaurusFilename);
    }

    @Override
    protected void validateFormat(String[] line) throws Exception
    {
        if (fileConfiguration != null)
        {
            // When a configuration is given, both column indexes are required; -1 means the index
            // was not set.
            if (fileConfiguration.fromColumnIndex == -1)
                throw new Exception("From column index must be specified.");
            if (fileConfiguration.toColumnIndex == -1)
                throw new Exception("To column index must be specified.");
        }
        else
        {
            // Without a configuration, the header row must identify the file as a thesaurus.
            ThesaurusFormat thesaurusFormat = ThesaurusFormat.parseFormat(line);
            if (thesaurusFormat != ThesaurusFormat.THESAURUS)
            {
                throw new Exception("The file has column headers that do not indicate a Thesaurus file.");
            }
        }
    }

    @Override
    protected void addLine(String[] line) throws Exception
    {
        // The configuration is dereferenced here even though validateFormat accepts a null one, so
        // the base class must supply the configuration by this point.
        String fromLabel = line[fileConfiguration.fromColumnIndex];
        String toLabel = line[fileConfiguration.toColumnIndex];

        // Create or reuse the source node in the ChangeList.
        OrgNode fromNode = changelist.getOrCreateNode(NodesetType.Unknown, NodesetType.Unknown.getName(), fromLabel);
        
        // The node may be a new node if it doesn't match an existing node with the same name and ontology
        OrgNode toNode = changelist.getOrCreateNode(this.targetOntology.asNodesetType(), this.targetOntology.asNodesetType().getName(), toLabel);
        if (toNode != null)
        {
            // Set the target's meta type and map the source to it
            AutomapUtilities.setMetaType(toNode, this.targetNodeType);

            // Lines whose source and target are the same still get a merge edge here, because no
            // merge-line check is made.
            changelist.addMergeEdge(fromNode, toNode);
        }
    }

}
