/*
 * Represents a computed measure as a float value tagged by an Identity, which holds an id, an
 * ordered list of source elements, a key-sorted parameter map and a title. Measures are ordered
 * only by their identities: first the id, then the source elements, then the parameters. The title
 * and the value play no part, so two measures with different values can compare as equal.
 * NewMeasure's accessors reach straight into its identity's fields and hand out the live list and
 * map, so changing them changes how the measure sorts.
 */
package edu.cmu.casos.metamatrix;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class NewMeasure implements Comparable<NewMeasure> {
    private final Identity identity;
    private float value;

    public static class Identity implements Comparable<Identity> {
        private String id;
        private List<MetaMatrixElement> sourceElements;
        /**
         * A TreeMap keeps keys sorted, which lets compareTo walk two maps of equal size entry by
         * entry in step.
         */
        private final Map<String, String> parameters;
        private String title;

        public Identity() {
            sourceElements = new ArrayList<MetaMatrixElement>(0);
            parameters = new TreeMap<String, String>();
        }

        public Identity( String id ) {
            this();
            this.id = id;
        }

        public void addSourceElement( MetaMatrixElement element ) {
            sourceElements.add(element);
        }

        public void addParameter( String key, String val ) {
            parameters.put(key, val);
        }

        public String getId() {
            return id;
        }

        public void setId( String id ) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<MetaMatrixElement> getSourceElements() {
            return sourceElements;
        }

        public Map<String, String> getParameters() {
            return parameters;
        }

        @Override
        public int compareTo(Identity other) {
            // Ids must be non-null on both sides, as must every source element id and every
            // parameter key and value reached below; a null throws NullPointerException.
            int compare = this.getId().compareTo(other.getId());
            if( compare == 0 ) {
                // With equal ids, the identity with fewer source elements sorts first. Equal
                // counts are compared id by id in list order, so the same elements in a different
                // order make different identities.
                if( this.sourceElements.size() < other.sourceElements.size() ) {
                    compare = -1;
                } else if( this.sourceElements.size() > other.sourceElements.size() ) {
                    compare = 1;
                } else {
                    for(int i = 0; i < this.sourceElements.size(); i++ ) {
                        String thisId = this.sourceElements.get(i).getId();
                        String otherId = other.sourceElements.get(i).getId();
                        compare = thisId.compareTo(otherId);
                        if( compare != 0 ) {
                            break;
                        }
                    }
                }
            }
            if( compare == 0 ) {
                // Parameters are compared the same way. For example, {a=1, b=2} against {a=1,
                // c=0}: the a entries tie, then "b" against "c" gives a negative result.
                if( this.parameters.size() < other.parameters.size() ) {
                    compare = -1;
                } else if( this.parameters.size() > other.parameters.size() ) {
                    compare = 1;
                } else {
                    if( !this.parameters.isEmpty() ) {
                        Iterator<Map.Entry<String, String>> i = this.parameters.entrySet().iterator();
                        Iterator<Map.Entry<String, String>> j = other.parameters.entrySet().iterator();
                        while( i.hasNext() ) {
                            Map.Entry<String, String> ithPair = i.next();
                            // j cannot run out here because both maps were just found to have the
                            // same size.
                            Map.Entry<String, String> jthPair = j.next();
                            String thisKey = ithPair.getKey();
                            String otherKey = jthPair.getKey();
                            compare = thisKey.compareTo(otherKey);
                            if( compare != 0 ) {
                                break;
                            }
                            String thisValue = ithPair.getValue();
                            String otherValue = jthPair.getValue();
                            compare = thisValue.compareTo(otherValue);
                            if( compare != 0 ) {
                                break;
                            }
                        }
                    }
                }
            }
            return compare;
        }

        @Override
        public boolean equals(Object obj) {
            boolean isEqual = false;
            if( obj instanceof Identity ) {
                Identity rhs = (Identity)obj;
                // Equality follows compareTo, so the title never affects it.
                isEqual = this.compareTo(rhs) == 0;
            }
            return isEqual;
        }
    }

    public NewMeasure() {
        // The default identity has a null id, which compareTo cannot handle until setId is called.
        identity = new Identity();
    }

    public NewMeasure( Identity identity ) {
        this.identity = identity;
    }

    public NewMeasure( Identity identity, float value ) {
        this(identity);
        this.value = value;
    }

    public NewMeasure( String id ) {
        identity = new Identity(id);
    }

    public NewMeasure( String id, String val ) {
        this(id);
        // Text that is not a float throws NumberFormatException.
        this.value = Float.parseFloat(val);
    }

    public Identity getIdentity() {
        return identity;
    }

    public void setId( String id ) {
        // Writes the identity's field directly, with the same effect as Identity.setId.
        identity.id = id;
    }

    public String getId() {
        return identity.id;
    }

    public void addSourceElement( MetaMatrixElement element ) {
        identity.addSourceElement(element);
    }

    public List<MetaMatrixElement> getSourceElements() {
        return identity.sourceElements;
    }

    public void addParameter( String key, String val ) {
        identity.parameters.put(key, val);
    }

    public Map<String, String> getParameters() {
        return identity.parameters;
    }

    public void setValue( float value ) {
        this.value = value;
    }

    public float getValue() {
        return this.value;
    }

    public String getTitle() {
        return identity.title;
    }

    public void setTitle( String title ) {
        identity.title = title;
    }

    @Override
    public String toString() {
        // Falls back to the id when no title is set.
        if( this.getTitle() != null ) {
            return this.getTitle();
        } else {
            return getId();
        }
    }

    @Override
    public int compareTo(NewMeasure that) {
        // The value is ignored, so sorting by this order groups measures by identity, not by size.
        return this.getIdentity().compareTo(that.getIdentity());
    }


}
