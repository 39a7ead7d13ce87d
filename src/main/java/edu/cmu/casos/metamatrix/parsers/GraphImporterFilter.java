package edu.cmu.casos.metamatrix.parsers;

import edu.cmu.casos.metamatrix.dynetml.IMetaMatrixFilter;

/**
 * GraphImporterFilter modifies a GraphImporter to allow filtering
 * certain parts of a file which is parsed.  This allows optional 
 * importing of parts of a file. For instance, in a MetaMatrix 
 * file, one can choose to import only the node and property
 * attributes of a file, leaving out the network data.  
 * 
 * A note on terminology, in the OraUI, a MetaNetwork is represented
 * by two related data structures:
 * - MetaMatrix graph backend which uses matrices and is implemented
 *   by MetaMatrix, MetaMatrixGraph, PropertyMatrix, and PropertySet. 
 * - MetaNetwork graph backend which uses a Graph object collection 
 *   to represent data and is implemented by OrganizationGraph, Graph, 
 *   Agent, Concept, etc.
 * 
 * You will find that quite often variables represent MetaNetwork data as
 * MetaMatrix instances.
 * 
 * For instance: in the GraphImporterDynetML class, the local variable
 * used to handle parsing retval is type MetaMatrix, but in fact is 
 * a DynamicMetaMatrix type which support MetaNetwork data.  
 *  
 * Setting the headersOnly property shall prevent network data
 * from being imported and only the table header data shall be 
 * imported.
 * 
 * Setting sources to true will force the importer to add 
 * direct access edges to the edge list for opinion data.
 * 
 */
public class GraphImporterFilter implements IMetaMatrixFilter
{


   /**
    * Defaults import everything: only headersOnly and reducedForm start false.
    */
   private boolean headersOnly;
   private boolean sources;
   private boolean properties;
   private boolean edgeProperties;
   private boolean networks;
   private boolean reducedForm; // defaults to false


   public GraphImporterFilter()
   {
      headersOnly = false;
      sources = true;
      properties = true;
      edgeProperties = true;
      networks = true;
      reducedForm = false;
   }

   /**
    * Copies each flag, so changes to the copy leave copyme unchanged.
    */
   public GraphImporterFilter(GraphImporterFilter copyme)
   {
      headersOnly = copyme.headersOnly;
      sources = copyme.sources;
      properties = copyme.properties;
      edgeProperties = copyme.edgeProperties;
      networks = copyme.networks;
      reducedForm = copyme.reducedForm;
   }

   public boolean isHeadersOnly()
   {
      return headersOnly;
   }

   public void setHeadersOnly( boolean parseHeadersOnly )
   {
      this.headersOnly = parseHeadersOnly;
   }

   public boolean isSources()
   {
      return sources;
   }

   public void setSources( boolean parseSources )
   {
      this.sources = parseSources;
   }

   public boolean isProperties()
   {
      return properties;
   }

   public void setProperties( boolean parseProperties )
   {
      this.properties = parseProperties;
   }

   public boolean isEdgeProperties()
   {
      // Edge properties count as enabled only when properties are enabled too; for example,
      // properties=false with edgeProperties=true reads as false.
      return edgeProperties && isProperties();
   }

   public void setEdgeProperties( boolean parseEdgeProperties )
   {
      // Stores the raw flag; isEdgeProperties still masks it with the properties flag.
      this.edgeProperties = parseEdgeProperties;
   }

   public boolean isNetworks()
   {
      return networks;
   }

   public void setNetworks( boolean parseNetworks )
   {
      this.networks = parseNetworks;
   }

   public boolean isReducedForm()
   {
      return reducedForm;
   }

   /**
    * Read when the DynetML importer builds its handler, so it must be set before read() is called.
    */
   public void setReducedForm( boolean reducedForm )
   {
      this.reducedForm = reducedForm;
   }

   public boolean acceptSources()
   {
      return isSources();
   }

   public boolean acceptProperties()
   {
      return isProperties();
   }

   /**
    * Every nodeset, node and link is accepted; networks are read only while the networks flag is on.
    */
   public boolean acceptNodeset( String nodeset )
   {
      return true;
   }

   public boolean acceptNode( String nodeset, String node )
   {
      return true;
   }

   public boolean acceptGraph( String network, String source, String target )
   {
      return networks;
   }

   public boolean acceptEdge( String network, String source, String target, float value )
   {
      return true;
   }
}
