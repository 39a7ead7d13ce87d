/*
 * The root configuration node, tagged "casosCemap", keeps direct references to five container
 * children (tables, templates, mappings, fields, tablesets). Its add and get methods delegate to
 * those containers, and each get returns the first child with the given id. Within this class the
 * container fields are assigned only by buildFromXMLString and the two create methods, so the add
 * and get methods need one of those to have run first.
 */
package edu.cmu.casos.parser.configuration;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

public class CasosCemapConfiguration extends SingularNode {

    Tables tables;
    Templates templates;
    Mappings mappings;
    Fields fields;
    Tablesets tablesets;

    public CasosCemapConfiguration() {
        super();
        setTagName("casosCemap");
    }

    /**
     * The parse result below is not kept; the nodes this method adds are built in code and do not
     * depend on the xml argument.
     */
    public void buildFromXMLString(String xml) {
        String jaxpPropertyName = "javax.xml.parsers.SAXParserFactory";

// Force the use of Apache SAX Parser
        if (System.getProperty(jaxpPropertyName) == null) {
            System.out.println("Using Apache SAX Parser");
            String apacheXercesPropertyValue = "org.apache.xerces.jaxp.SAXParserFactoryImpl";
            System.setProperty(jaxpPropertyName, apacheXercesPropertyValue);
        }


        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setValidating(true);
        try {
            DefaultHandler handler = new SAXHandler();
            SAXParser parser = factory.newSAXParser();
            parser.parse("C:\\Documents and Settings\\jdoe\\My Documents\\Projects\\ORA\\casosParser\\configs\\v2work.xml", handler);
        } catch (Exception e) {
            System.out.println(e);
        }

        // Each container is added through addChild, which sets its parent and stores the reference
        // that later add and get calls delegate to.
        this.tables = (Tables) addChild(new Tables());
        this.templates = (Templates) addChild(new Templates());
        this.mappings = (Mappings) addChild(new Mappings());
        this.fields = (Fields) addChild(new Fields());
        this.tablesets = (Tablesets) addChild(new Tablesets());

        addTable(new Table("1"));
        addTable(new Table("2"));

        System.out.println(this.toXML());
         // The tableset is added after the printout, so the printed XML shows two tables but no
         // tableset.
         addTableset(new Tableset("1"));
    }

    public Tableset addTableset(Tableset t) {
        System.out.println("TABLESET ADDED--fixed #1");
        return (Tableset) this.tablesets.addChild(t);
    }

    public Tableset getTableset(String id) {
        return (Tableset) this.tablesets.getFirstChildById(id);
    }

    /**
     * Uses the tablesets container's sequence numbers, which start at 1 in the order added.
     */
    public Tableset getTablesetBySeqNum(int seq) {
        return (Tableset) this.tablesets.getChildBySeqNum(seq);
    }

    public Table addTable(Table t) {
        return (Table) this.tables.addChild(t);
    }

    public Table getTable(String id) {
        return (Table) this.tables.getFirstChildById(id);
    }

    @Override
    public Template addTemplate(Template t) {
        return (Template) this.templates.addChild(t);
    }

    public Template getTemplate(String id) {
        return (Template) this.templates.getFirstChildById(id);
    }

    public Templates getTemplatesObj() {
        return (Templates) this.getFirstChildByTagName("templates");
    }

    public Field addField(Field f) {
        return (Field) this.fields.addChild(f);
    }

    public Field getField(String id) {
        return (Field) this.fields.getFirstChildById(id);
    }

    public void createTemplatesFromDynetMLFile(String fName, String templateId) {
        // Uses the "templates" element held in this.templates, creating it if absent.
        // getTemplatesObj returns only the first one.
        AnyNode c = (this.templates != null) ? this.templates : (this.templates = (Templates) addChild(new Templates()));
        // The new template is appended under the container and receives its id before its content
        // is loaded from the file.
        c = (Template) c.addChild(new Template());
        c.setAttr("id", templateId);
        ((Template) c).createFromDynetMLFile(fName);

    }

    public void createTablesetsFromDynetMLFile(String fName, String tablesetId) {
        // Uses the "tablesets" element held in this.tablesets, creating it if
        // absent.
        AnyNode c = (this.tablesets != null) ? this.tablesets : (this.tablesets = (Tablesets) addChild(new Tablesets()));
        c = (Tableset) c.addChild(new Tableset());
        c.setAttr("id", tablesetId);

        ((Tableset) c).createFromDynetMLFile(fName);

    }
}
