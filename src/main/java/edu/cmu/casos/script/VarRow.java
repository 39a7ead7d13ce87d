/*
 * A mutable name and value pair for one script variable; VarTableModel keeps one per row.
 */
package edu.cmu.casos.script;

/**
 * One script variable: its name and value.
 */
public class VarRow {
	private String name;
	private String value;

	public VarRow(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {	return name;	}
	public void setName(String name) {	this.name = name;	}
	public String getValue() {	return value;	}
	public void setValue(String value) {	this.value = value;	}
}
