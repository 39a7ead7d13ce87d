/*
 * Records a nodeset's original and substitute ID and type, so a MetaMatrix nodeset can be renamed
 * and later given its first name back.
 */
package edu.cmu.casos.neartermanalysis.core;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;

public class NodesetNameSubstitution {
 public String originalID;
 public String originalType;
 public String substitutedID;
 public String substitutedType;
 
 /**
  * The ID also serves as the type: ("a","b") maps ID a and type a to ID b and type b.
  */
 public NodesetNameSubstitution(String id,String sub){
  this(id,sub,id,sub);
 }
 
 public NodesetNameSubstitution(String originalID,String substitutedID,String originalType,String substitutedType){
  this.originalID = originalID;
  this.originalType = originalType;
  this.substitutedID = substitutedID;
  this.substitutedType = substitutedType;
 }
 
 /**
  * Looks the nodeset up by its substituted ID, so changeToSubstitute must have run first.
  */
 public void changeToOriginal(MetaMatrix mat){
	 Nodeset ns = mat.getNodeset(substitutedID);
	 ns.setId(originalID);
	 ns.setType(originalType);
 }
 
 public void changeToSubstitute(MetaMatrix mat){
	 Nodeset ns = mat.getNodeset(originalID);
	 ns.setId(substitutedID);
	 ns.setType(substitutedType);
	 
 }
}
