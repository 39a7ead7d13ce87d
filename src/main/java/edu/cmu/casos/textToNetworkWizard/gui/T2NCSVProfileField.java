/*
 * Holds a CSV column name together with the role chosen for it. The nested CSVField enum lists the
 * roles, each with a display name and an ontology. The constructor passes the name and null to the
 * superclass.
 */
package edu.cmu.casos.textToNetworkWizard.gui;

import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperOntology;

/**
 * Used to store information about a csv column  
 *
 */
public class T2NCSVProfileField extends T2NProfileField {
	
	/**
	 * Enum constants are single shared instances, so setOriginName and setOntology change a role's
	 * name and ontology for every user until reset() restores the values captured at construction.
	 * DEFAULT's display name is the "Select..." placeholder that the table model treats as
	 * unselected.
	 */
	public enum CSVField {
		DEFAULT("Select...", new NetMapperOntology(NetMapperOntology.Ontology.UNKNOWN)),
		UNIQUEID("Unique ID", new NetMapperOntology(NetMapperOntology.Ontology.EVENT)),
		TEXT("Text", new NetMapperOntology(NetMapperOntology.Ontology.KNOWLEDGE)),
		AUTHOR("Author", new NetMapperOntology(NetMapperOntology.Ontology.AGENT)),
		DATE("Date", new NetMapperOntology(NetMapperOntology.Ontology.KNOWLEDGE));
		
		private String originName;
		private String defaultName;
		private NetMapperOntology ontology;
		private NetMapperOntology defaultOntology;

		private CSVField(String originName, NetMapperOntology ontology) {
			this.originName = originName;
			this.defaultName = originName;
			this.ontology = ontology;
			this.defaultOntology = ontology;
    }
		
		public void setOriginName(String originName) { this.originName = originName; }
		public String getOriginName() { return originName; }
		public String toString() { return originName; }
		
		public void setOntology(NetMapperOntology ontology) { this.ontology = ontology; }
		public NetMapperOntology getOntology() { return this.ontology; }

		/**
		 * Restores both the name and the ontology given to the constructor.
		 */
		public void reset() { originName = defaultName; ontology = defaultOntology; }
	}
	
	CSVField field;

	public T2NCSVProfileField(CSVField field, String name) {
		super(name, null);
		this.field = field;
	}

	public CSVField getField() {
		return field;
	}
}
