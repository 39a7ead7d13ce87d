/*
 * Defines the primary GitHub networks, each linking a source nodeset to a target nodeset and
 * carrying a GraphInfo built from that pair. The constructor composes each network's id from the
 * two nodeset ids plus an optional label, then builds the GraphInfo from that composed id and the
 * nodesets' info. Fourteen event networks link users to repos and are flagged as event networks;
 * the followers and user-company networks are not.
 */
package edu.cmu.casos.dataimport.github;

import edu.cmu.casos.dataimport.EnumUtility;
import edu.cmu.casos.metamatrix.GraphInfo;

import org.apache.commons.lang.StringUtils;

public enum GitHubNetwork implements EnumUtility.IEnumNetwork {

    /**
     * Each event constant gets an id like "User x Repo - CommitCommentEvent", from the nodeset ids
     * plus the label.
     */
    COMMIT_COMMENT_EVENT("CommitCommentEvent",   GitHubNodeset.USER, GitHubNodeset.REPO, true),
    CREATE_EVENT("CreateEvent",         GitHubNodeset.USER, GitHubNodeset.REPO, true),
    DELETE_EVENT("DeleteEvent",         GitHubNodeset.USER, GitHubNodeset.REPO, true),
    FORK_EVENT("ForkEvent",             GitHubNodeset.USER, GitHubNodeset.REPO, true),
    GOLLUM_EVENT("GollumEvent",         GitHubNodeset.USER, GitHubNodeset.REPO, true),
    ISSUE_COMMENT_EVENT("IssueCommentEvent",  GitHubNodeset.USER, GitHubNodeset.REPO, true),
    ISSUES_EVENT("IssuesEvent",           GitHubNodeset.USER, GitHubNodeset.REPO, true),
    MEMBER_EVENT("MemberEvent",         GitHubNodeset.USER, GitHubNodeset.REPO, true),
    PUBLIC_EVENT("PublicEvent",         GitHubNodeset.USER, GitHubNodeset.REPO, true),
    PULL_REQUEST_EVENT("PullRequestEvent",        GitHubNodeset.USER, GitHubNodeset.REPO, true),
    PULL_REQUEST_REVIEW_COMMENT_EVENT("PullRequestReviewCommentEvent", GitHubNodeset.USER, GitHubNodeset.REPO, true),
    PUSH_EVENT("PushEvent",           GitHubNodeset.USER, GitHubNodeset.REPO, true),
    RELEASE_EVENT("ReleaseEvent",         GitHubNodeset.USER, GitHubNodeset.REPO, true),
    WATCH_EVENT("WatchEvent",           GitHubNodeset.USER, GitHubNodeset.REPO, true),


    /**
     * User-to-user link, so its id becomes "User x User - Followers".
     */
    FOLLOWERS("Followers", GitHubNodeset.USER, GitHubNodeset.USER, false),

    /**
     * An empty label adds no suffix, so the id is just "User x Company".
     */
    USER_COMPANY("", GitHubNodeset.USER, GitHubNodeset.COMPANY, false),

    ;

    /**
     * Holds the composed id, not the label passed to the constructor.
     */
    String id;
    GitHubNodeset source, target;
    GraphInfo info;
    boolean isEventNetwork;

    GitHubNetwork(String id, GitHubNodeset source, GitHubNodeset target,
                  boolean isEventNetwork) {
        // The parameter id shadows the field, so this.id starts from the nodeset ids and the label
        // is appended only when non-empty.
        this.id = source.getId() + " x " + target.getId();
        if (StringUtils.isNotEmpty(id))
            this.id += " - " + id;
        this.source = source;
        this.target = target;
        // Runs after the id is composed so the GraphInfo receives the full id, not the bare label.
        this.info = new GraphInfo(this.id, source.info, target.info);
        this.isEventNetwork = isEventNetwork;
    }

    @Override
    public EnumUtility.IEnumNodeset getSource(){return source;}
    @Override
    public EnumUtility.IEnumNodeset getTarget(){return target;}
    @Override
    public String getId(){return id;}
    public boolean isEventNetwork(){return isEventNetwork;}
    /**
     * Returns false for every constant.
     */
    @Override
    public boolean isBinary() {return false;}
}
