package edu.cmu.casos.dataimport.github;

/**
 * GitHub event types
 *
 */
public enum GitHubEventType {
    CREATE("CreateEvent"),
    DELETE("DeleteEvent"),
    FORK("ForkEvent"),
    PULL_REQUEST("PullRequestEvent"),
    PUSH("PushEvent"),
    ISSUES("IssuesEvent"),
    WATCH("WatchEvent"),
    GOLLUM("GollumEvent"),
    PULL_REQUEST_REVIEW_COMMENT("PullRequestReviewCommentEvent"),
    ISSUE_COMMENT("IssueCommentEvent"),
    MEMBER("MemberEvent"),
    COMMIT_COMMENT("CommitCommentEvent"),
    PUBLIC("PublicEvent"),
    RELEASE("ReleaseEvent");

    final String tag;

    GitHubEventType(String tag) {
        this.tag = tag;
    }

    /**
     * Returns the GitHubEventType parsed from the string or null if mismatch
     *
     * @param eventTag event tag, compared case-insensitively
     * @return the matching event type, or null
     */
    public static GitHubEventType parse(String eventTag) {
        // A linear scan over all constants. The tag is compared to the input exactly, ignoring
        // case but not spaces, so callers trim first.
        for (GitHubEventType type : values()) {

        	if (type.tag.equalsIgnoreCase(eventTag)) {
                return type;
            }
        }

        // Null signals an unknown tag, and callers must check for it.
        return null;
    }
}
