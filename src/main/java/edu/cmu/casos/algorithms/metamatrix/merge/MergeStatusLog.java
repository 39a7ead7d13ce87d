/*
 * Mutable merge result with a success flag, false by default; only this package can construct it.
 */
package edu.cmu.casos.algorithms.metamatrix.merge;

import java.util.List;

public class MergeStatusLog {
    MergeStatusLog() {
    }
    public boolean success = false;
    public String sourceRenamedToTarget;
    public String targetId;
    public List<String> sourcesDeleted;
}
