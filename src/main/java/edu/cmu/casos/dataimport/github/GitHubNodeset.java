/*
 * Lists the three GitHub nodesets, each wrapping a NodesetInfo that pairs a display id with a
 * metamatrix nodeset type. Networks read these ids and infos to build their own ids and graph
 * info.
 */
package edu.cmu.casos.dataimport.github;

import edu.cmu.casos.dataimport.EnumUtility;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.NodesetType;

public enum GitHubNodeset implements EnumUtility.IEnumNodeset {

    USER("User", NodesetType.Agent),
    REPO("Repo", NodesetType.Resource),
    COMPANY("Company", NodesetType.Organization)
    ;

    NodesetInfo info;

    GitHubNodeset(String id, NodesetType type) {
        this.info = new NodesetInfo(id, type);
    }

    /**
     * Matches ids case-insensitively, so parse("repo") returns REPO; an unknown or null id returns
     * null.
     */
    public static GitHubNodeset parse(String id){
        for(GitHubNodeset ns:values())
            if(ns.info.id.equalsIgnoreCase(id))
                return ns;
        return null;
    }

    @Override
    public NodesetType getType(){return info.type;}
    @Override
    public String getId(){return info.id;}

}
