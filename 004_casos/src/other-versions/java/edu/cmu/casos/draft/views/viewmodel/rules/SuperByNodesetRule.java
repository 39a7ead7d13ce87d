/*
 * Works like the graph rule but for nodes. A node is covered when its nodeset is disabled, unless
 * the node itself was added as an exception, and covered nodes get false. Disabled nodesets and
 * exceptions are stored separately, so enabling or disabling nodesets leaves the exceptions as
 * they are.
 */
package edu.cmu.casos.draft.views.viewmodel.rules;

import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SuperByNodesetRule implements LocalRule<OrgNode, Boolean> {

    private Set<Nodeset> disabledNodesets = new HashSet<Nodeset>();
    private Set<OrgNode> exceptions = new HashSet<OrgNode>();


    public SuperByNodesetRule(){

    }

    public void disableNodeset(Nodeset set){
        disabledNodesets.add(set);
    }

    public void enableNodeset(Nodeset set){
        disabledNodesets.remove(set);
    }

    public void enableAll(){
        disabledNodesets.clear();
    }

    public void disableAll(List<Nodeset> list){
        disabledNodesets.addAll(list);
    }

    public void addException(OrgNode node){
        exceptions.add(node);
    }

    public void clearExceptions(){
        // Exceptions last until this call; enableAll does not remove them.
        exceptions = new HashSet<OrgNode>();
    }

    public Boolean applyRule(OrgNode object) {
        return false;
    }

    public boolean isNodesetDisabled(Nodeset set) {
        return disabledNodesets.contains(set);
    }

    public boolean ruleApplies(OrgNode object) {
        // Example: with nodeset A disabled and node n of A added as an exception, ruleApplies(n)
        // is false, while every other node of A gives true.
        if (disabledNodesets.contains(object.getContainer())) {
            if(exceptions.contains(object)){
                return false;
            }
            return true;
        }
        return false;
    }
}
