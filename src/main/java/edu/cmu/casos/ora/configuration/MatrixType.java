/*
 * Describes one network type read from a JDOM XML element. The type is given either by explicit
 * `sourceType`/`targetType` attributes or by a `type` attribute. A missing `type` marks the
 * network as unrestricted. The value "square" marks it as unimodal. Otherwise the value is a
 * two-letter code mapped to node-set type names. Short and long labels are derived from these
 * fields, `isMatchingType` tests a pair of nodesets against the source and target types, and
 * `usesWeightedData` reads the `dataType` attribute.
 */
package edu.cmu.casos.ora.configuration;

import edu.cmu.casos.metamatrix.Nodeset;

import org.jdom.Element;

public class MatrixType  {
	
	private boolean unrestricted;
	private boolean square;
	private String sourceType;
	private String targetType;
	private final String dataType;
	private final String id;
	private final String label;
	
	
	public MatrixType(Element element) {
		this.sourceType = element.getAttributeValue("sourceType");
		this.targetType = element.getAttributeValue("targetType");
		this.unrestricted = false;
		this.square = false;
		// The `type` attribute is read only when both explicit attributes are absent. If either
		// one is present, `type` is ignored.
		if (this.sourceType == null && this.targetType == null)
		{
			setType(element.getAttributeValue("type"));
		}
		this.dataType = element.getAttributeValue("dataType");
		this.id = element.getAttributeValue("id");
		this.label = element.getAttributeValue("label");
	}

	public String toString()
	{
		return getAbbreviateType();
	}
	
	/**
	 * For example, agent x task matches any agent nodeset paired with any task nodeset. Agent x
	 * agent counts as square, so it also requires both arguments to be the same nodeset, checked
	 * with `equals`.
	 */
	public boolean isMatchingType(Nodeset sourceNodeset, Nodeset targetNodeset) {
		boolean isSquareMatrix = this.sourceType.equalsIgnoreCase(this.targetType);
		boolean isMatrixType = this.sourceType.equalsIgnoreCase(sourceNodeset.getType())
				&& this.targetType.equalsIgnoreCase(targetNodeset.getType());
		if (!isMatrixType) {
			return false;
		}
		if (isSquareMatrix) {
			return sourceNodeset.equals(targetNodeset);
		}
		return true;
	}
	
	/**
	 * Square and unrestricted take precedence. Otherwise the label joins the uppercased first
	 * letters, so agent x task gives "AT".
	 */
	public String getAbbreviateType()
	{
		if (this.square == true)
			return "Unimodal network";
		if (this.unrestricted == true) 
			return "Any network";
		else
			return new String(
					this.sourceType.substring(0, 1).toUpperCase()+
					this.targetType.substring(0,1).toUpperCase());
	}
	
	/**
	 * For example, agent x task gives "agent x task".
	 */
	public String getLongType()
	{
		if (this.square == true)
			return "Unimodal network";
		if (this.unrestricted == true) 
			return "Any network";
		else
			return this.sourceType+
				   " x "+
					this.targetType;
	}
	
	public boolean isSquare () { return square; }
	public boolean isUnrestricted() { return unrestricted; }
	public String getSourceType() { return sourceType; }
	public String getTargetType() { return targetType; }
	
	
	/**
	 * A null type sets the unrestricted flag, and "square" in any case sets the square flag. An
	 * empty string changes nothing. Any other value is read only in its first two characters, so
	 * "at" and "ATX" both give agent x task.
	 */
	public void setType(String type)
	{
		if ( type == null) 
		{
			unrestricted = true;
		} else {
			if (type.equalsIgnoreCase("square")) {
				square = true;
			} else if (!type.isEmpty()) {
				String sourceCode = type.substring(0,1);
				String targetCode = type.substring(1,2);
				try {
					sourceType = convertType(sourceCode);
					targetType = convertType(targetCode);
				} catch (IllegalArgumentException e) {
					// Rethrows with the whole type string, so the message names the full code
					// rather than just the one letter that failed.
					throw new IllegalArgumentException("Unknown type "+type);
				}
			}
		}	
	}
	
	/**
	 * Maps one letter, case-insensitively, to a node-set type name. Any other letter throws
	 * `IllegalArgumentException`.
	 */
	private String convertType(String code){
		if (code.equalsIgnoreCase("A")) return "agent";
		else if (code.equalsIgnoreCase("T")) return "task";
		else if (code.equalsIgnoreCase("R")) return "resource";
		else if (code.equalsIgnoreCase("O")) return "organization";
		else if (code.equalsIgnoreCase("K")) return "knowledge";
		else throw new IllegalArgumentException("Unknown type "+code);
	}
	
	public String getId() {
		return this.id;
	}
	
	public String getLabel() {
		return this.label;
	}
	
	public boolean usesWeightedData() {
		// A missing `dataType` counts as unweighted. Only "real", in any case, counts as weighted.
		if (this.dataType == null) {
			return false;
		}
		return this.dataType.equalsIgnoreCase("real");
	}
}
