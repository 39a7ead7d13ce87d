/*
 * Defines GitHub networks derived from the primary ones: six user-to-user networks and four
 * user-to-repo contribution and event-total networks. Ids and GraphInfo are built the same way as
 * for the primary networks: source and target nodeset ids joined by " x ", then " - " and the
 * label. No event flag is kept here.
 */
package edu.cmu.casos.dataimport.github;

import edu.cmu.casos.dataimport.EnumUtility;
import edu.cmu.casos.metamatrix.GraphInfo;

import org.apache.commons.lang.StringUtils;

/**
 * Derived networks refer to networks based on networks derived from the
 * primary data set.
 *
 */
public enum GitHubNetworkDerived implements EnumUtility.IEnumNetwork {
    /**
     * Ids follow the pattern "User x User - Shared Company".
     */
    SHARED_COMPANY("Shared Company",   GitHubNodeset.USER, GitHubNodeset.USER),
    CO_PUSH("Co-Push",              GitHubNodeset.USER, GitHubNodeset.USER),
    REPO_WATCHING("Repo Watching",       GitHubNodeset.USER, GitHubNodeset.USER),
    REPO_FORKING("Repo Forking",        GitHubNodeset.USER, GitHubNodeset.USER),
    SHARED_REPO("Shared Repo",         GitHubNodeset.USER, GitHubNodeset.USER),
    ALL_INTERACTION("All Interaction",     GitHubNodeset.USER, GitHubNodeset.USER),


    //Contribution levels
    USER_CONTRIBUTION("Contribution",     GitHubNodeset.USER, GitHubNodeset.REPO),
    /**
     * Shares the user-to-repo pair with the plain contribution network; only the label differs.
     */
    USER_CONTRIBUTION_BINARIZED("Contribution-Binarized",          GitHubNodeset.USER, GitHubNodeset.REPO),


    TOTAL_EVENTS("Total Events",        GitHubNodeset.USER, GitHubNodeset.REPO),
    /**
     * Gets the id "User x Repo - Total Events-Binarized".
     */
    TOTAL_EVENTS_BINARIZED("Total Events-Binarized",        GitHubNodeset.USER, GitHubNodeset.REPO),


    ;

    String id;
    GitHubNodeset source, target;
    GraphInfo info;

    GitHubNetworkDerived(String id, GitHubNodeset source, GitHubNodeset target) {
        // The parameter id shadows the field; an empty label would leave just "User x User".
        this.id = source.getId() + " x " + target.getId();
        if (StringUtils.isNotEmpty(id))
            this.id += " - " + id;
        this.source = source;
        this.target = target;
        this.info = new GraphInfo(this.id, source.info, target.info);
    }

    @Override
    public EnumUtility.IEnumNodeset getSource(){return source;}
    @Override
    public EnumUtility.IEnumNodeset getTarget(){return target;}
    @Override
    public String getId(){return id;}
    /**
     * Returns false for every constant, including the ones labelled Binarized.
     */
    @Override
    public boolean isBinary() {return false;}
}
