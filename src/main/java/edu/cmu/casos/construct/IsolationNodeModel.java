/*
 * Holder for five strings set by the constructor. The fields stay public and can be changed, and
 * no value is checked for null.
 */
package edu.cmu.casos.construct;

public class IsolationNodeModel {

    public String uId;
    public String id;
    public String title;
    public String nodeset;
    public String timeperiod;

    public IsolationNodeModel(String uId, String id, String title, 
            String nodeset, String timeperiod) {
        this.uId = uId;
        this.id = id;
        this.title = title;
        this.nodeset = nodeset;
        this.timeperiod = timeperiod;
        
    }
}
