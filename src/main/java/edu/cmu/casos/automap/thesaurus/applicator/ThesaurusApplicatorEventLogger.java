/*
 * Prints each applicator event to standard output as one line. It also offers a helper that prints
 * a collection of nodes as one comma-separated line.
 */
package edu.cmu.casos.automap.thesaurus.applicator;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.Collection;

public class ThesaurusApplicatorEventLogger implements IThesaurusApplicatorEventListener
{
    @Override
    public void inputStringReset(String inputString)
    {
        System.out.println(inputString);
    }

    @Override
    public void thesaurusUsed(Edge edge)
    {
        // Shows the matched source id and the id it merges into.
        System.out.println("Thesaurus used: " + edge.getSourceId() + " -> " + edge.getTargetId());
    }

    @Override
    public void thesaurusUsed(OrgNode orgNode)
    {
        System.out.println("Thesaurus used: " + orgNode);
    }

    @Override
    public void deleteListUsed(String token)
    {
        System.out.println("Delete list used: " + token);
    }

    public static void printParsedNodes(String msg, Collection<OrgNode> parsedNodes)
    {
        StringBuilder builder = new StringBuilder();

        builder.append(msg);

        int i = 0;
        for (OrgNode parsedNode : parsedNodes) {
            // A comma goes before every node but the first: ids a, b, c print as the message
            // followed by "a,b,c", and an empty collection prints the message alone.
            if (i++ > 0) {
                builder.append(',');
            }
            builder.append(parsedNode.getId());
        }

        System.out.println(builder.toString());
    }
}
