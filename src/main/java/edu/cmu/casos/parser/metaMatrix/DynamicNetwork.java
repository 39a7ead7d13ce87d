package edu.cmu.casos.parser.metaMatrix;

public class DynamicNetwork extends AnyNode {

      public DynamicNetwork(){
	  this.setTagName("DynamicNetwork");      
      }; 

       public void buildFromXMLString(String xml){
        // MetaMatrixParser parses the string into its own DynamicNetwork; its content is taken
        // over by this one.
        DynamicNetwork built = MetaMatrixParser.buildFromXMLString(xml);
        // When parsing fails, this network keeps its earlier content.
        if (built != null) {
            this.attributes = built.attributes;
            this.setFldsHash(built.getFldsHash());
            this.setChildren(built.getChildren());
            this.seqNum = built.seqNum;
            // The moved children still point at the temporary network, so each one is re-parented
            // here.
            for (Object child : this.children.values()) ((AnyNode) child).setParent(this);
        }



      };



};
