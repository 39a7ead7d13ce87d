/*
 * Rule contract plus a dirty flag that callers can query and clear.
 */
package edu.cmu.casos.draft.views.viewmodel.rules;

public interface LocalRule<oType, vType> extends IRule<oType, vType> {
    public boolean isDirtyBitTriggered();

    public void resetDirtyBit();
}
