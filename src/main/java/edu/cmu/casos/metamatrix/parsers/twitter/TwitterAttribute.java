/*
 * Defines the node attributes written during a Twitter import, each tied to the node class it
 * belongs to and the property type that supplies its tag name. The methods set, read, raise to a
 * maximum or add to a property named after the constant on an OrgNode. Before doing so, each first
 * checks that the node's container has the nodeset type of that class. Numbers are stored as
 * strings and parsed back with Integer.valueOf when updated.
 */
package edu.cmu.casos.metamatrix.parsers.twitter;

import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IProperty;

/** Maps node class attributes in Twitter metamatrix 
 * to types used in the Draft. 
 * */
enum TwitterAttribute {

        DATE(TwitterNodeClass.TWEET,IPropertyIdentity.Type.DATE),

        IS_RETWEET(TwitterNodeClass.TWEET,IPropertyIdentity.Type.CATEGORY_NUMBER),
        RETWEET_COUNT(TwitterNodeClass.TWEET,IPropertyIdentity.Type.NUMBER),
        MESSAGE(TwitterNodeClass.TWEET,IPropertyIdentity.Type.TEXT),
        TWEET_COUNT(TwitterNodeClass.AGENT,IPropertyIdentity.Type.NUMBER),
        IS_VERIFIED(TwitterNodeClass.AGENT,IPropertyIdentity.Type.CATEGORY_NUMBER),
        NUMBER_FOLLOWERS(TwitterNodeClass.AGENT,IPropertyIdentity.Type.NUMBER),
        LATITUDE(TwitterNodeClass.LOCATION,IPropertyIdentity.Type.NUMBER),
        LONGITUDE(TwitterNodeClass.LOCATION,IPropertyIdentity.Type.NUMBER);

        /**
         * Node class whose nodeset type every method checks against the node's container.
         */
        TwitterNodeClass nodeset;
        IPropertyIdentity.Type type;
        TwitterAttribute(TwitterNodeClass nodeset, IPropertyIdentity.Type type) {
                this.nodeset=nodeset;
                this.type=type;
        }
        
        /**
         * A null or empty value returns before the type check, so a node of the wrong type raises
         * no error in that case. The property name is the constant name, e.g. "MESSAGE".
         */
        public void addValue(OrgNode node, String value) throws Exception {
                // Validate the arguments.
                if (value == null ||value.isEmpty()) {
                        // Not added.
                        return;
                }
                if (node.getContainer().getNodesetType()!= nodeset.type) {
                        // Wrong node type
                        throw new Exception("Cannot set the attribute for node " 
                                        + node.getId() 
                                        + " because the nodeset does not have the correct type = " 
                                        + nodeset.type);
                }
                // Add
                node.addProperty(this.name(), type.getTagName(), value);
        }
        
        /**
         * Reads the property stored under the constant name after the same nodeset type check; the
         * error text says "set" even though nothing is written here.
         */
        public String getValue(OrgNode node) throws Exception {
                if (node.getContainer().getNodesetType()!= nodeset.type) {
                        // Wrong node type
                        throw new Exception("Cannot set the attribute for node " 
                                        + node.getId() 
                                        + " because the nodeset does not have the correct type = " 
                                        + nodeset.type);
                }
                return node.getPropertyValue(name());
        }

        /**
         * Values of zero or below return early. If the property is absent it is created with the
         * value; otherwise the larger one is kept, e.g. stored "120" with 90 stays "120", and with
         * 150 becomes "150".
         */
        public void replaceValueWithMaximum(OrgNode node, int value) throws Exception {
                if (value <= 0) {
                        // not added or incremented.
                        return;
                }
                if (node.getContainer().getNodesetType()!= nodeset.type) {
                        // Wrong node type
                        throw new Exception("Cannot set the attribute for node " 
                                        + node.getId() 
                                        + " because the nodeset does not have the correct type = " 
                                        + nodeset.type);
                }
                // Only numeric attribute types can be compared, so a TEXT attribute such as
                // MESSAGE throws here.
                if (!type.isNumerical()) {
                        throw new Exception("Cannot set value to maximum for attribute " 
                                        + this.name() + " because it is not a number.");
                }
                // Replace the value with the maximum or add it.
                IProperty p = node.getProperty(name());
                if (p == null) {
                        node.addProperty(name(), type.getTagName(), String.valueOf(value));
                } else {
                        // A stored value that is not an integer makes Integer.valueOf throw
                        // NumberFormatException.
                        int i = Integer.valueOf(p.getValue());
                        p.setValue(String.valueOf(Math.max(i, value)));
                }
        }
        
        /**
         * A null node or a negative value returns silently. Zero is accepted: it adds a "0"
         * property when none exists and leaves an existing value unchanged. Example: stored "3"
         * plus 2 becomes "5".
         */
        public void incrementValue(OrgNode node, int value) throws Exception {
                if (node == null) {
                        return;
                }
                if (value <0) {
                        // decrement not allowed.
                        return;
                }
                if (node.getContainer().getNodesetType()!= nodeset.type) {
                        // Wrong node type
                        throw new Exception("Cannot set the attribute for node " 
                                        + node.getId() 
                                        + " because the nodeset does not have the correct type = " 
                                        + nodeset.type);
                }
                if (!type.isNumerical()) {
                	throw new Exception("Cannot increment value for attribute " 
                                        + this.name() + " because it is not a number.");
                }
                // Increment the value or add it.
                IProperty p = node.getProperty(name());
                if (p == null) {
                	node.addProperty(name(), type.getTagName(), String.valueOf(value));
                } else {
                        int i = Integer.valueOf(p.getValue());
                        p.setValue(String.valueOf(i+value));
                }
        }
        
        /**
         * Adds one, e.g. counting a further tweet by an agent for TWEET_COUNT.
         */
        public void incrementValue(OrgNode node) throws Exception {
                incrementValue(node,1);
        }
}
