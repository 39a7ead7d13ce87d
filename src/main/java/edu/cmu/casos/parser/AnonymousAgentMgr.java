/*
 * Keeps one shared mapping from real values to generated names made of a prefix and a running
 * number, so the same real value always gets the same name. Mapping happens only while the manager
 * is activated. translateIfAnonymous limits it to the From, To, Cc and Bcc fields.
 */
package edu.cmu.casos.parser;

import java.util.HashMap;

public class AnonymousAgentMgr {
    /**
     * Real value to generated name. Entries are never removed, so a name stays fixed for the life
     * of the instance.
     */
    private HashMap realToFakeMapping = new HashMap();
    /**
     * Incremented before use, so with the default prefix the first name issued is "agent1".
     */
    private int fakeIdNum = 0;
    private boolean active = false;
    private String prefix = "agent";
    
    protected AnonymousAgentMgr() {
    }
    
    private static AnonymousAgentMgr _instance = null;
    /**
     * Created lazily on the first call; every later call returns that same instance.
     */
    public static AnonymousAgentMgr getInstance() {
        if (null == _instance) {
            _instance = new AnonymousAgentMgr();
        }
        return _instance;
    }
    
    public boolean isActivated() {
        return active;
    }
    
    public void setActivation(boolean a) {
        active = a;
    }
    
    /**
     * Exact, case-sensitive match, so "from" or "TO" is not treated as an agent field.
     */
    public boolean isAgentType(String valueId) {
        if (valueId.equals("From")) return true;
        if (valueId.equals("To"))   return true;
        if (valueId.equals("Cc"))   return true;
        if (valueId.equals("Bcc"))  return true;
        return false;
    }
    
    /**
     * Affects only names issued after the call; values already mapped keep their old prefix.
     */
    public void setAnonymousPrefix( String prefix ) {
        this.prefix = prefix;
    }
    
    public String translateAnonymous(String value) 
    {
        // Empty values are never mapped and use up no number.
        if (value.length() == 0) return value;

        String val = value;
        // While inactive the value comes back unchanged and nothing is recorded.
        if (active)
        {
            if (realToFakeMapping.containsKey(value)) {
                val = (String) realToFakeMapping.get(value); 
            }
            else {
                // Example: "alice" gives agent1, "bob" gives agent2, and "alice" again reads
                // agent1 from the map.
                ++fakeIdNum;
                val = this.prefix+fakeIdNum;
                realToFakeMapping.put(value, val);
            }
        }
        return val;
    }
    
	public String translateIfAnonymous( String valueId, String value ) {
        if (value.length() == 0) return value;

        String val = value;
		// Values of other field ids pass through unchanged even when active.
		if (active && isAgentType(valueId)) {
		    val = translateAnonymous(value);
            if (realToFakeMapping.containsKey(value)) {
                val = (String) realToFakeMapping.get(value);
            }
            else {
                ++fakeIdNum;
                val = this.prefix+fakeIdNum;
                realToFakeMapping.put(value, val);
            }
        }
        return val;
    }
}
