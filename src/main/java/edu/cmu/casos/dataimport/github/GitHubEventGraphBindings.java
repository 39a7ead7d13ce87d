package edu.cmu.casos.dataimport.github;

import edu.cmu.casos.dataimport.json.JsonField;
import edu.cmu.casos.dataimport.json.JsonScript;
import edu.cmu.casos.metamatrix.GraphInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Event-specific graph bindings.
 *
 * <p>Goal is to create strongly typed and mapped links from an Event record
 * to two unique node entities within that record.
 *
 */
public class GitHubEventGraphBindings {

	// Mapping of event type to graph binding specifications. 
    private final Map<GitHubEventType, List<JsonScript.GraphBinding>> eventTypeGraphBindings = new HashMap<>();


    /**
     * All bindings are built during construction, so a new instance is fully populated and needs
     * no further setup.
     */
    public GitHubEventGraphBindings() {
        initialize();
    }



    /**
     * Lines that fail to parse are reported on stderr and skipped, so a bad line never stops the
     * other bindings from loading.
     */
    private void initialize() {

    	// The format of each bindings line is as follows:
        // GitHubEventType, BindingName, SourceNodesetId, SourceIdField, TargetNodesetId, TargetIdField, [EdgeTypeField]

    	String[] script = {
        "CommitCommentEvent,Mentions,User,actor.login_h,Repo,payload.comment.extension.mention_repo",
        "CommitCommentEvent,Mentions,User,actor.login_h,User,payload.comment.extension.mention_user",

        "CreateEvent,Mentions,User,actor.login_h,Repo,payload.extension.mention_repo",
        "CreateEvent,Mentions,User,actor.login_h,User,payload.extension.mention_user",

        "ForkEvent,Mentions,User,actor.login_h,Repo,payload.forkee.extension.mention_repo",
        "ForkEvent,Mentions,User,actor.login_h,User,payload.forkee.extension.mention_user",
        "ForkEvent,Repo Forking,User,actor.login_h,User,payload.forkee.owner.login_h",

        "IssueCommentEvent,Mentions,User,actor.login_h,Repo,payload.issue.extension.mention_repo",
        "IssueCommentEvent,Mentions,User,actor.login_h,User,payload.issue.extension.mention_user",
        "IssueCommentEvent,Mentions,User,payload.comment.issue.user.login_h,Repo,payload.comment.extension.mention_repo",
        "IssueCommentEvent,Mentions,User,payload.comment.issue.user.login_h,User,payload.comment.extension.mention_user",

        "IssuesEvent,Mentions,User,actor.login_h,Repo,payload.issue.extension.mention_repo",
        "IssuesEvent,Mentions,User,actor.login_h,User,payload.issue.extension.mention_user",
        "IssuesEvent,NumAssignments,User,payload.assignees.login_h,Repo,repo.name_h",

        "PublicEvent,Mentions,User,actor.login_h,Repo,payload.extension.mention_repo",
        "PublicEvent,Mentions,User,actor.login_h,User,payload.extension.mention_user",

        "PullRequestEvent,Mentions,User,actor.login_h,Repo,payload.pull_request.extension.mention_repo",
        "PullRequestEvent,Mentions,User,actor.login_h,User,payload.pull_request.extension.mention_user",
        "PullRequestEvent,Mentions,User,payload.milestone.creator.login_h,Repo,payload.pull_request.milestone.extension.mention_repo",
        "PullRequestEvent,Mentions,User,payload.milestone.creator.login_h,User,payload.pull_request.milestone.extension.mention_user",
        "PullRequestEvent,NumAssignments,User,payload.pull_request.assignees.login_h,Repo,repo.name_h",
        "PullRequestEvent,NumRequestedReviews,User,payload.requested_reviewers.login_h,Repo,repo.name_h",

        "PullRequestReviewCommentEvent,Mentions,User,actor.login_h,Repo,payload.pull_request.extension.mention_repo",
        "PullRequestReviewCommentEvent,Mentions,User,actor.login_h,User,payload.pull_request.extension.mention_user",
        "PullRequestReviewCommentEvent,Mentions,User,payload.comment.user.login_h,Repo,payload.comment.extension.mention_repo",
        "PullRequestReviewCommentEvent,Mentions,User,payload.comment.user.login_h,User,payload.comment.extension.mention_user",
        "PullRequestReviewCommentEvent,Mentions,User,payload.milestone.creator.login_h,Repo,payload.milestone.extension.mention_repo",
        "PullRequestReviewCommentEvent,Mentions,User,payload.milestone.creator.login_h,User,payload.milestone.extension.mention_user",
        "PullRequestReviewCommentEvent,Mentions,User,payload.pull_request.base.repo.owner.login_h,Repo,payload.pull_request.base.repo.extension.mention_repo",
        "PullRequestReviewCommentEvent,Mentions,User,payload.pull_request.base.repo.owner.login_h,User,payload.pull_request.base.repo.extension.mention_user",
        "PullRequestReviewCommentEvent,Mentions,User,payload.pull_request.head.repo.owner.login_h,Repo,payload.pull_request.head.repo.extension.mention_repo",
        "PullRequestReviewCommentEvent,Mentions,User,payload.pull_request.head.repo.owner.login_h,User,payload.pull_request.head.repo.extension.mention_user",

        "PushEvent,Mentions,User,actor.login_h,Repo,payload.commits[].extension.mention_repo",
        "PushEvent,Mentions,User,actor.login_h,User,payload.commits[].extension.mention_user",

        "ReleaseEvent,Mentions,User,actor.login_h,Repo,payload.extension.mention_repo",
        "ReleaseEvent,Mentions,User,actor.login_h,User,payload.extension.mention_user",

        "WatchEvent,Mentions,User,actor.login_h,Repo,payload.extension.mention_repo ",
        "WatchEvent,Mentions,User,actor.login_h,User,payload.extension.mention_user "
		};

        
        
        // Iteratively apply each script bind specification to the list of allowed bindings. 
        // Lines have 6 fields, or 7 when an edge type field is given.
        for (String line : script) {
            // A plain comma split, so no field may contain a comma. Trailing spaces, as in the
            // WatchEvent lines, are trimmed later in addBinding.
            String[] toks = line.split(",");
            // Six fields means no edge type field, and the binding is added with a null edge
            // field.
            if (toks.length == 6) {
                addBinding(toks[0], toks[1], toks[2], toks[3], toks[4], toks[5], null);
            }
            else if (toks.length == 7) {
                addBinding(toks[0], toks[1], toks[2], toks[3], toks[4], toks[5], toks[6]);
            }
            else {
                // Any other field count is reported, then ignored.
                System.err.println("GitHubEventGraphBinding unrecognized line: "+ line);
            }
        }
    }


	/**
	 * Adds a GraphBinding to the set of bindings for the given event tag, returning
	 * false when a parse/lookup problem occurs or true when successfully added.
	 *
	 * @param eventTag Event name
	 * @param name Name of the binding to create
	 * @param sourceNodeTag short-hand name of nodeset to use as reference for all source nodes
	 * @param sourceFieldId field holding the source node id
	 * @param targetTag short-hand name of nodeset to use as reference for all target nodes
	 * @param targetFieldId field holding the target node id
	 * @param edgeField name of the field to use as the edge type, or null for none
	 * @return true if the binding was added
	 */
    public boolean addBinding(String eventTag, String name, String sourceNodeTag, String sourceFieldId,
                              String targetTag, String targetFieldId, String edgeField) {

    	// Find the specified event type
        GitHubEventType eventType = GitHubEventType.parse(eventTag.trim());
        // The event tag must match a GitHubEventType tag, ignoring case. Otherwise nothing is
        // added for that line.
        if (eventType == null) {
            System.err.println("Could not parse event type string: " + eventTag);
            return false;
        }
        
        // Find the source type
        GitHubNodeset sourceNodeset = GitHubNodeset.parse(sourceNodeTag.trim());
        // Each nodeset tag is checked before anything is built, so a failed lookup leaves the map
        // unchanged.
        if (sourceNodeset == null) {
            System.err.println("Could not parse source nodeset id: " + sourceNodeTag);
            return false;
        }

        // Find the target type
        GitHubNodeset targetNodeset = GitHubNodeset.parse(targetTag.trim());
        if (targetNodeset == null) {
            System.err.println("Could not parse target nodeset id: " + targetTag);
            return false;
        }

        // Create a GraphBinding entry, using IDs as extracted from input to create appropriate graph infos
        JsonScript.GraphBinding graphBinding = new JsonScript.GraphBinding();
        graphBinding.graphInfo = new GraphInfo();
        // The graph id uses the untrimmed tags. For example "User", "Repo" and "Mentions" give
        // "User x Repo - Mentions". Lines with the same tags and name share this id even when
        // their fields differ.
        graphBinding.graphInfo.id = sourceNodeTag + " x " + targetTag + " - " + name;
        graphBinding.graphInfo.sourceNodeset = sourceNodeset.info;
        graphBinding.graphInfo.targetNodeset = targetNodeset.info;
        // Field paths are trimmed here, so trailing spaces in the script do not reach the
        // JsonField.
        graphBinding.sourceIdField = new JsonField(sourceFieldId.trim());
        graphBinding.targetIdField = new JsonField(targetFieldId.trim());
        // When edgeField is null, edgeTypeField is never assigned here.
        if (edgeField != null){
            graphBinding.edgeTypeField = new JsonField(edgeField.trim());
        }

        // And finally, add to the event-type -> bindings map
        List<JsonScript.GraphBinding> graphBindingList = eventTypeGraphBindings.get(eventType);
        // The list for an event type is created on first use. Bindings keep script order and
        // duplicates are not removed.
        if (graphBindingList == null) {
            graphBindingList = new ArrayList<>();
            eventTypeGraphBindings.put(eventType, graphBindingList);
        }
        graphBindingList.add(graphBinding);

        return true;
    }


    /**
     * An event type with no bindings, such as DELETE, gets a new empty list, never null. Writing
     * to that list does not register bindings, while a non-empty result is the live stored list.
     */
    public List<JsonScript.GraphBinding> getGraphBindings(GitHubEventType eventType) {
        List<JsonScript.GraphBinding> graphBindingList = eventTypeGraphBindings.get(eventType);
        return graphBindingList != null ?
                graphBindingList : new ArrayList<JsonScript.GraphBinding>();
    }
}
