/*
 * Resolves a value for an element by checking a list of local override rules before falling back
 * to one global base rule. addRule inserts at the front, so the most recently added matching
 * override wins, and removeRule drops an entry by identity. The XML output methods write a fixed
 * placeholder element and encode neither the base rule nor the overrides. The ViewProperty tag is
 * set only through setType, never by the constructor.
 */
package edu.cmu.casos.draft.views.viewmodel.rules;

import edu.cmu.casos.draft.views.ViewProperty;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;

//Complex Rule class, a base rule plus a list of overriding rules
public class ComplexRule<oType, vType> implements IRule<oType, vType>
{
        ViewProperty type;
        GlobalRule<oType, vType> baseRule;
        //list of override rules; the first one that applies is used,
        //and newly added rules are put at the front
        ArrayList<LocalRule<oType, vType>> overrides;

        public ComplexRule(GlobalRule<oType, vType> baseRule)
        {
            this.baseRule = baseRule;
            overrides = new ArrayList<LocalRule<oType, vType>>();
        }

        /**
         * Returns the live list, so changes made through it skip addRule's null check and front
         * insertion.
         */
        public ArrayList<LocalRule<oType, vType>> getOverrides() {return overrides;}
        public GlobalRule<oType, vType> getBaseRule() {return baseRule;}
        
	public void startElement(Writer writer) throws IOException { writer.write("<ruleclass id=\"generic rule\">"); }
	public void endElement(Writer writer) throws IOException { writer.write("</ruleclass>"); }
	public void writeContents(Writer writer) throws IOException {
		writer.write("<nothingness id=\"yep\" value=\"totally\"/>");
		writer.write("<nothingness id=\"yep\" value=\"totally\"/>");
		writer.write("<nothingness id=\"yep\" value=\"totally\"/>");
		writer.write("<nothingness id=\"yep\" value=\"totally\"/>");
	}

        /**
         * If override A was added before B and both apply, the list is [B, A] and B's value is
         * returned.
         */
        public vType applyRule(oType object) {
            for(IRule rule : overrides) {
                if ( rule.ruleApplies(object) ) {
                    return (vType)rule.applyRule(object);
                }
            }
            // With no matching override and no base rule the result is null, so callers must
            // handle a missing value.
            if ( baseRule != null )
                return baseRule.applyRule(object);
            return null;
        }

        public void addRule( LocalRule<oType, vType> localRule) {
            if (localRule == null) return;
            overrides.add(0, localRule);
        }

        public boolean removeRule( LocalRule<oType, vType> localRule) {
            for(int i = 0; i < overrides.size(); i++) {
                // Matches by reference, not equals, and removes only the first occurrence.
                if(overrides.get(i) == localRule) {
                    overrides.remove(i);
                    return true;
                }
            }
            return false;
        }

        public boolean ruleApplies(oType object) {
            for(LocalRule rule : overrides) {
                // A null entry or a null element returns false at once; with an empty list, a null
                // element still reaches the base rule.
                if(rule == null || object == null) return false;
                if (rule.ruleApplies(object)) return true;
            }
            if(baseRule != null) {
                return baseRule.ruleApplies(object);
            }
            return false;
        }

        public ViewProperty getType()
        {
            return type;
        }

        public void setType(ViewProperty type)
        {
            this.type = type;
        }
};
