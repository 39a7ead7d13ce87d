/*
 * Merges a series of meta-networks into one result meta-network, and offers static checks that
 * show whether a set of networks can be merged without clashes. union copies nodesets first and
 * then graphs, matching each by id and combining weights with the chosen EdgeValueRule. The check
 * methods keep a running map of what has been seen, keyed by id, and stop at the first mismatch.
 * They return a CompatibilityResult holding the offending object and a message.
 * MetaMatrixUnionTypes strings these checks together over many networks, so the types and
 * attribute ids it collects reflect every network added since the last clear.
 */
package edu.cmu.casos.algorithms.metamatrix.union;

import edu.cmu.casos.metamatrix.AsciiLowercase;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixPropertyElement;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.PropertyIdentityContainer;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentityContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/** 
 * Combine a collection of meta-networks into one large meta-network. 
 */
public class UnionMetaMatrix
{
   /**
    * Built up across calls to union until clear is called, so merging two series one after the
    * other gives their combined union.
    */
   private final MetaMatrix result = new MetaMatrix();
   
   /**
    * SUM is used unless a caller sets another rule. compute always uses SUM.
    */
   private EdgeValueRule edgeValueRule = EdgeValueRule.SUM; 
   
   public EdgeValueRule getEdgeValueRule()
    {
        return edgeValueRule;
    }

    public void setEdgeValueRule(EdgeValueRule edgeRule)
    {
        this.edgeValueRule = edgeRule;
    }
   
   public void clear()
   {
      result.clear();
   }
   
   public void union(IMetaMatrixSeries data) throws Exception
   {
      for (Iterator<?> i = data.iterator(); i.hasNext();)
      {
         // The series iterator is untyped, so each element is cast to MetaMatrix.
         MetaMatrix metaNetwork = (MetaMatrix) i.next(); 
         
         // Nodesets are merged before graphs, so the graph loop below can look up source and
         // target nodesets in the result by id.
         for (Nodeset nodeset : metaNetwork.getNodesets())
         {
            // A null return means a nodeset with this id already exists in the result with a
            // different class. It becomes the exception below.
            Nodeset nodesetCopy = result.getOrCreateNodeset(nodeset.getId(), nodeset.getType());
            
            // A failure here leaves the result holding whatever earlier networks and nodesets were
            // already merged.
            if (nodesetCopy == null)
               throw new Exception("Error trying to union meta-network " + metaNetwork.getId() + ": the nodeset " 
                     + nodeset.getId() + " could not be created because its class is " + nodeset.getType()
                     + ", whereas an existing nodeset in the union with the same name has a different class.");
           
            // Adds this network's node ids to the merged nodeset, so it ends up with the nodes of
            // every network that has a nodeset with this id.
            nodesetCopy.addNodes(nodeset.getNodeIds());
         }
         
         for (Graph graph : metaNetwork.getGraphs())
         {
             // The result's own nodesets are used, so the merged graph points at merged nodesets
             // and not at the source network's objects.
             final Nodeset sourceCopy = result.getNodeset(graph.getSourceNodeset().getId());
             final Nodeset targetCopy = result.getNodeset(graph.getTargetNodeset().getId());
             // A null return means a graph with this id already exists with a different source or
             // target nodeset.
             final Graph resultGraph = result.getOrCreateNetwork(graph.getId(), sourceCopy, targetCopy);
             
            if (resultGraph == null)
               throw new Exception("Error trying to union meta-network " + 
                     metaNetwork.getId() + ": the network " + graph.getId() + 
                     " could not be created because an existing network in the union has the same name but with a different source or target nodeset.");

             // Each edge gives node positions within this network's nodesets. The positions are
             // turned into node ids so the edge can be matched in the result, where node order can
             // differ.
             final List<String> sourceIds = graph.getSourceNodeset().getNodeIds(),
                          targetIds = graph.getTargetNodeset().getNodeIds();
             
            graph.forEachEdge(new Graph.IForEachEdge() {
                    public boolean edge(int sourceIndex, int targetIndex, float linkValue)
                    {
                        final String sourceId = sourceIds.get(sourceIndex),
                               targetId = targetIds.get(targetIndex);
                        
                        // A null value means the result has no edge between these two nodes yet.
                        Float resultLinkValue = resultGraph.getLinkValue(sourceId, targetId);

                        if (resultLinkValue == null)
                            resultGraph.createEdge(sourceId, targetId, linkValue);
                        else
                        {
                            // Merges one pair at a time, so with AVERAGE three networks carrying
                            // 2, 4 and 6 give (2+4)/2 = 3, and then (3+6)/2 = 4.5, not 4.
                            resultGraph.setLinkValue(sourceId, targetId, EdgeValueRule.apply(edgeValueRule, resultLinkValue, linkValue));
                        }

                        // The callback returns true for every edge.
                        return true;
                    }
                });
         }
      }
   }
   
   /**
    * Returns the live result object, so later calls to union or clear change what the caller
    * holds.
    */
   public MetaMatrix getResult()
   {
      return result;
   }
   
   /**
    * Merges a series with a fresh instance and the default SUM rule. A nodeset or graph clash
    * prints the stack trace and gives null instead of throwing.
    */
   public static MetaMatrix compute(IMetaMatrixSeries series)
   {
      UnionMetaMatrix union = new UnionMetaMatrix();

      try
      {
         union.union(series);
      }
      catch (Exception e)
      {
         e.printStackTrace();
         return null;
      }
      
      return union.getResult();
   }

   /**
    * Checks that each nodeset's type agrees with the type already recorded for its id, and records
    * ids not seen before. The map is changed in place, so calls build on each other. On the first
    * clash it returns the offending nodeset, and nodesets earlier in the collection stay recorded.
    */
   public static CompatibilityResult<Nodeset> checkNodesetsCompatible (Collection<Nodeset> nodesets,
                                                                      NodesetTypeMap nodesetTypeMap)
   {
      for (Nodeset n : nodesets)
      {
         // The map compares nodesets only by id, so a different Nodeset object with the same id
         // finds the entry recorded earlier.
         NodesetType nodesetTypeInList = nodesetTypeMap.get(n);
         
         if (nodesetTypeInList != null)
         {
            // The types are compared by reference with !=, not with equals.
            if (nodesetTypeInList != n.getNodesetType()) 
               return new CompatibilityResult<Nodeset> (n, "The nodeset " + n.getId() + 
                        " with type " + n.getType() + " already exists as type " + nodesetTypeInList.toString() + ".");
         }
         else
            nodesetTypeMap.put(n, n.getNodesetType());
      }
         
      return new CompatibilityResult<Nodeset> ();
   }

   /**
    * Keeps duplicates. Graphs with the same id in several networks each appear once per network.
    */
   public static Collection<Graph> getAllGraphs (Collection<MetaMatrix> metaNetworks)
   {
      List<Graph> graphs = new ArrayList<Graph> ();
      
      for (MetaMatrix m : metaNetworks)
         graphs.addAll(m.getGraphs());
      
      return graphs;
   }
      
   public static Set<String> getAllGraphIds (Collection<MetaMatrix> metaNetworks)
   {
      // The TreeSet with AsciiLowercase.STRING_COMPARATOR keeps one id for each group of ids that
      // the comparator treats as equal.
      Set<String> graphIds = new TreeSet<String> (AsciiLowercase.STRING_COMPARATOR);
      
      for (MetaMatrix m : metaNetworks)
         graphIds.addAll(m.getGraphIds());
         
      return graphIds;
   }
   
   /**
    * Keeps duplicates, like getAllGraphs. A nodeset appears once per network that holds it.
    */
   public static Collection<Nodeset> getAllNodesets (Collection<MetaMatrix> metaNetworks)
   {
      List<Nodeset> nodesets = new ArrayList<Nodeset> ();
      
      for (MetaMatrix m : metaNetworks)
         nodesets.addAll(m.getNodesets());
      
      return nodesets;
   }
      
   public static Set<String> getAllNodesetIds (Collection<MetaMatrix> metaNetworks)
   {
      Set<String> nodesetIds = new TreeSet<String> (AsciiLowercase.STRING_COMPARATOR);
      
      for (MetaMatrix m : metaNetworks)
         nodesetIds.addAll(m.getNodesetIds());
         
      return nodesetIds;
   }
      
   /**
    * Works like checkNodesetsCompatible, but for graphs. A graph id seen before must have the same
    * source and target nodeset ids as the first graph recorded for it.
    */
   public static CompatibilityResult<Graph> checkGraphsCompatible (Collection<Graph> graphs, 
                                                                   GraphTypeMap graphTypeMap)
   {
      for (Graph n : graphs)
      {
         GraphType graphTypeInList = graphTypeMap.get(n);
         
         if (graphTypeInList != null)
         {
            // matches ignores case, so source "Agent" and "agent" count as the same.
            if (!graphTypeInList.matches(n)) 
               return new CompatibilityResult<Graph> (n, "The network " + n.getId() + 
                        " already exists with a different source or target nodeset.");
         }
         else
            graphTypeMap.put(n, new GraphType(n));
      }
         
      return new CompatibilityResult<Graph> ();
   }
   
   /**
    * Source and target nodeset ids of a graph. Compatibility checks compare these ids without
    * regard to case.
    */
   public static class GraphType
   {
      final String sourceId;
      final String targetId;
      
      public GraphType (Nodeset source, Nodeset target)
      {
         this.sourceId = source.getId();
         this.targetId = target.getId();
      }
      
      public GraphType (Graph g)
      {
         this (g.getSourceNodeset(), g.getTargetNodeset());
      }
      
      public boolean matches (Graph g)
      {
         return sourceId.equalsIgnoreCase(g.getSourceNodeset().getId()) &&
                targetId.equalsIgnoreCase(g.getTargetNodeset().getId()); 
      }
      
      /**
       * True when g runs the other way, from this type's target to its source.
       */
      public boolean isTransposeOf (Graph g)
      {
         return targetId.equalsIgnoreCase(g.getSourceNodeset().getId()) &&
                sourceId.equalsIgnoreCase(g.getTargetNodeset().getId()); 
      }
      
      /**
       * True when the source and target ids are equal, ignoring case.
       */
      public boolean isUnimodal ()
      {
         return sourceId.equalsIgnoreCase(targetId);
      }
      
      public String getSourceId ()
      {
         return sourceId;
      }
      
      public String getTargetId ()
      {
         return targetId;
      } 
      
      public String toString ()
      {
         return "(" + sourceId + "," + targetId + ")";  
      }
   }
   
   /**
    * Checks each attribute of a container against the attribute with the same id in propertyMap,
    * and adds attributes not seen before. An attribute fails if its type differs or if it is
    * single-valued in one place and multi-valued in the other. The type is checked first.
    */
   public static CompatibilityResult<IPropertyIdentityContainer> checkPropertyIdentitiesCompatible 
                                                                    (IPropertyIdentityContainer container, 
                                                                     PropertyIdentityContainer propertyMap)
   {
      Collection<IPropertyIdentity> props = container.getPropertyIdentities();
      
      for (IPropertyIdentity p : props)
      {
         final IPropertyIdentity existingProperty = propertyMap.getPropertyIdentity(p.getId());
         // The container must also be a MetaMatrixPropertyElement. The callers shown pass a
         // MetaMatrix or a Nodeset. It is used only for the id in the error messages.
         final MetaMatrixPropertyElement element = (MetaMatrixPropertyElement) container; 

         if (existingProperty != null)
         {
            if (p.getType() != existingProperty.getType())
               return new CompatibilityResult<IPropertyIdentityContainer> (container, "The object " + 
                        element.getId() + " has an attribute named " +
                        p.getId() + " of type " + p.getType().toString() + " that already exists with the type " + 
                        existingProperty.getType().toString());
            
            else if (p.isSingleValued() != existingProperty.isSingleValued())
               return new CompatibilityResult<IPropertyIdentityContainer> (container, "The object " 
                     + element.getId() + " is " +   
                     (p.isSingleValued() ? "single-valued" : "multi-valued") + 
                     ", but the attribute already exists elsewhere as " + 
                     (existingProperty.isSingleValued() ? "single-valued" : "multi-valued"));
         }
         else
            propertyMap.addPropertyIdentity(p);
      }        
         
      // Reached only when no attribute clashed. Every new attribute has been added to propertyMap
      // by then.
      return new CompatibilityResult<IPropertyIdentityContainer> ();
   }
   
   public static <T extends MetaMatrixPropertyElement> CompatibilityResult<T> checkPropertyIdentitiesCompatible 
                                                                (List<T> elements, 
                                                                 PropertyIdentityContainerMap<T> propertyMap)
   {
      // TODO
      
      return null;
   }      
   
   /**
    * CompatibilityResult is returned from certain routines that verify that 
    * a list of meta-networks and, optionally, its objects are properly
    * formatted, and that other conditions (such as nodesets and graphs having
    * the same name but different classes, or nodeset attributes being defined
    * inconsistently across different meta-networks on the list) are not met.
    */
   
   public static class CompatibilityResult<T>
   {
       // This member is true if the meta-networks are compatible and two objects
       // with the same name but different types are not found.
       
       boolean areCompatible;
       
       // If two elements exist with the same name but different properties or classes,
       // this object is the first one encountered out of the two.
       
       T errorObject;
       
       // If two elements exist with the same name but different properties or classes
       // this message gives a summary of the problem.
       
       String errorMessage;
       
       /**
        * No-argument form means no clash was found. errorObject and errorMessage stay null.
        */
       CompatibilityResult ()
       {
           this.areCompatible = true;
       }
       
       /**
        * Marks the result as a clash and records the object and message.
        */
       CompatibilityResult (T errorObject, String errorMessage)
       {
           this.errorObject = errorObject;
           this.errorMessage = errorMessage;
           this.areCompatible = false;
       }
   }
   
   /**
    * Collects nodeset types, graph types and attribute definitions over many meta-networks, so you
    * can check whether they can be merged before merging them. Each add runs the static checks
    * against the shared maps and records the first error. Attribute clashes cause a failure only
    * when checkProperties is set.
    */
   public static class MetaMatrixUnionTypes
   {
      /**
       * Holds one entry per nodeset id. The key is the first Nodeset object seen with that id.
       */
      private final NodesetTypeMap nodesetTypeMap = new NodesetTypeMap();
      private final GraphTypeMap graphTypeMap = new GraphTypeMap();
      /**
       * Attribute definitions from the meta-networks themselves, shared across all of them.
       */
      private final PropertyIdentityContainer metaMatrixPropertyIdentityContainer = new PropertyIdentityContainer ();
      /**
       * Attribute definitions for nodesets, kept apart for each nodeset id, so nodesets with
       * different ids may use the same attribute name with different types.
       */
      private final PropertyIdentityContainerMap<Nodeset> nodesetPropertyIdentityMap = new PropertyIdentityContainerMap<Nodeset> ();
      private Object errorObject;
      private String errorMessage;
      /**
       * Off by default. When off, attributes are still recorded, but clashes between them are
       * ignored.
       */
      private boolean checkProperties = false;
      
      public MetaMatrixUnionTypes () {}
      
      /**
       * The only constructor that reports failure, by throwing with the recorded message. The
       * other constructors ignore what add returns.
       */
      public MetaMatrixUnionTypes (Iterable<MetaMatrix> metaNetworks) throws Exception
      {
         if (!this.addAll (metaNetworks))
            throw new Exception (this.errorMessage);
      }
      
      public MetaMatrixUnionTypes (MetaMatrix mm)
      {
          add (mm);
      }
      
      /**
       * Records only the given graphs and the nodesets at their two ends. The attribute check in
       * add still covers every nodeset of mm.
       */
      public MetaMatrixUnionTypes (MetaMatrix mm, Collection<Graph> filteredGraphs)
      {
          Collection<Nodeset> nodesets = new HashSet<Nodeset> ();
          
          for (Graph g : filteredGraphs)
          {
              nodesets.add(g.getSourceNodeset());
              nodesets.add(g.getTargetNodeset());
          }
          
          add (mm, nodesets, filteredGraphs);
      }
      
      /**
       * Throws on the first clash between the networks and keeps nothing from the check.
       */
      public static void validate (Iterable<MetaMatrix> metaNetworks) throws Exception
      {
         new MetaMatrixUnionTypes(metaNetworks);
      }
      
      public PropertyIdentityContainerMap<Nodeset> getNodesetPropertyIdentityMap ()
      {
          return nodesetPropertyIdentityMap;
      }
      
      public boolean isCheckProperties()
      {
        return checkProperties;
      }

      public void setCheckProperties(boolean checkProperties)
      {
        this.checkProperties = checkProperties;
      }

      /**
       * Resets the collected maps but keeps the last error object, the last message and the
       * checkProperties flag.
       */
      public void clear ()
      {
         nodesetTypeMap.clear();
         graphTypeMap.clear();
         metaMatrixPropertyIdentityContainer.clearPropertyIdentities();
         nodesetPropertyIdentityMap.clear();
      }
      
      /**
       * Stops at the first network that fails. Entries from the networks before it stay in the
       * maps.
       */
      public boolean addAll (Iterable<MetaMatrix> metaNetworks)
      {
         for (MetaMatrix metaNetwork : metaNetworks)
         {
            if (!add (metaNetwork))
               return false;
         }

         return true;
      }
      
      public boolean add (MetaMatrix mm)
      {
          return add (mm, mm.getNodesets(), mm.getGraphs());
      }
      
      /**
       * Runs checks in this order: nodeset types, graph types, meta-network attributes, nodeset
       * attributes. It returns false at the first failure after storing the offending object and
       * message. A null mm gives false and leaves the error fields unchanged.
       */
      public boolean add (MetaMatrix mm, Collection<Nodeset> nodesets, Collection<Graph> graphs)
      { 
         if (mm == null)
            return false;
         
         // If this fails partway, nodesets checked before the clash remain recorded.
         CompatibilityResult<Nodeset> nc = UnionMetaMatrix.checkNodesetsCompatible (nodesets, nodesetTypeMap);
         
         if (!nc.areCompatible)
         {
             errorObject = nc.errorObject;
             errorMessage = nc.errorMessage;
             return false;
         }
            
         CompatibilityResult<Graph> nt = UnionMetaMatrix.checkGraphsCompatible (graphs, graphTypeMap);
         
         if (!nt.areCompatible)
         {
             errorObject = nt.errorObject;
             errorMessage = nt.errorMessage;
             return false;
         }
                  
         // Runs even when checkProperties is off, so attribute definitions are collected for
         // getAttributeIds either way.
         CompatibilityResult<IPropertyIdentityContainer> mp = 
            UnionMetaMatrix.checkPropertyIdentitiesCompatible (mm, metaMatrixPropertyIdentityContainer);
         
         // When the check is off, a clash is dropped. The attribute that clashed keeps its first
         // definition, because only new ids are added.
         if (!mp.areCompatible && checkProperties)
         {
            errorObject = mm;
            errorMessage = mp.errorMessage;
            return false;
         }
    
         // Goes over all of mm's nodesets, not the nodesets argument.
         for (Nodeset nodeset : mm.getNodesets())
         {
            // Nodesets from different networks with the same id share one container, so their
            // attribute definitions are checked against each other.
            PropertyIdentityContainer nodesetProperties = nodesetPropertyIdentityMap.getOrCreate(nodeset);
            CompatibilityResult<IPropertyIdentityContainer> nel = 
               UnionMetaMatrix.checkPropertyIdentitiesCompatible (nodeset, nodesetProperties);
            
            if (!nel.areCompatible && checkProperties)
            {
               errorObject = nodeset;
               errorMessage = nel.errorMessage;
               return false;
            }
         }
            
         return true;
      }

      /**
       * Attribute names from the meta-networks and from all nodesets, in one sorted set where
       * names that compare equal appear once.
       */
      public AttributeIds getAttributeIds ()
      {
          AttributeIds combinedSet = new AttributeIds ();
          combinedSet.addAll(metaMatrixPropertyIdentityContainer.getPropertyNames());
          combinedSet.addAll(nodesetPropertyIdentityMap.getIds());

          return combinedSet;
      }
      
      public Object getErrorObject ()
      {
         return errorObject;
      }
      
      public String getErrorMessage ()
      {
         return errorMessage;
      }
      
      public Set<Entry<Nodeset,NodesetType>> getNodesetData ()
      {
         return nodesetTypeMap.entrySet();
      }

      public Set<Nodeset> getNodesets ()
      {
         return nodesetTypeMap.keySet();
      }

      public Map<Nodeset,NodesetType> getNodesetTypeMap ()
      {
         return nodesetTypeMap;
      }

      /**
       * Ids come in the map's sorted order, one per nodeset id recorded.
       */
      public List<String> getNodesetIds ()
      {
         List<String> result = new ArrayList<String> ();
         
         for (Entry<Nodeset, NodesetType> data : getNodesetData())
            result.add(data.getKey().getId());
         
         return result;
      }
      
      public Collection<NodesetType> getNodesetTypes ()
      {
         return nodesetTypeMap.values();
      }
      
      public Set<Entry<Graph,GraphType>> getGraphData ()
      {
         return graphTypeMap.entrySet();
      }
      
      public Map<Graph,GraphType> getGraphTypeMap ()
      {
         return graphTypeMap;
      }
      
      public Set<Graph> getGraphs ()
      {
         return graphTypeMap.keySet();
      } 
      
      /**
       * Ids come in the map's sorted order, one per graph id recorded.
       */
      public List<String> getGraphIds ()
      {
         List<String> result = new ArrayList<String> ();
         
         for (Entry<Graph, GraphType> data : getGraphData())
            result.add(data.getKey().getId());
         
         return result;
      }      
      
      public Collection<GraphType> getGraphTypes ()
      {
         return graphTypeMap.values();
      }      
   }

   /**
    * A sorted set of attribute names that uses AsciiLowercase.STRING_COMPARATOR to order them and
    * to detect duplicates.
    */
   @SuppressWarnings("serial")
   public static class AttributeIds extends TreeSet<String>
   {
      
      public AttributeIds()
      {
         super(AsciiLowercase.STRING_COMPARATOR);
      }
   }
   
   /**
    * Keyed by nodeset id through AsciiLowercase.STRING_COMPARATOR, so a Nodeset from another
    * network with the same id finds the same entry.
    */
   @SuppressWarnings("serial")
   public static class NodesetTypeMap extends TreeMap<Nodeset,NodesetType> 
   {
      public NodesetTypeMap ()
      {
         super (new Comparator<Nodeset> () {
            public int compare (Nodeset o1, Nodeset o2)
            {
               return AsciiLowercase.STRING_COMPARATOR.compare(o1.getId(), o2.getId());
            }
         });
      }
   }

   /**
    * Keyed by graph id in the same way as NodesetTypeMap.
    */
   @SuppressWarnings("serial")
   public static class GraphTypeMap extends TreeMap<Graph,GraphType> 
   {
      public GraphTypeMap ()
      {
         super (new Comparator<Graph> () {
            public int compare (Graph o1, Graph o2)
            {
               return AsciiLowercase.STRING_COMPARATOR.compare(o1.getId(), o2.getId());
            }
         });
      }
   }
   
   /**
    * Gives each element id its own PropertyIdentityContainer, with ids compared by
    * AsciiLowercase.STRING_COMPARATOR.
    */
   public static class PropertyIdentityContainerMap<T extends MetaMatrixPropertyElement>
   {
      private Map<T,PropertyIdentityContainer> map;
      
      public PropertyIdentityContainerMap ()
      {
          this.map = new TreeMap<T, PropertyIdentityContainer> (new Comparator<T> () {
                  @Override
                  public int compare(T o1, T o2)
                  {
                     return AsciiLowercase.STRING_COMPARATOR.compare(o1.getId(), o2.getId());
                  }
          });
      }     
      
      /**
       * Returns the container already stored for an element with the same id, or stores and
       * returns a new empty one. Repeated calls for the same id therefore give the same container.
       */
      public PropertyIdentityContainer getOrCreate (T element)
      {  
          PropertyIdentityContainer existingPropertyContainer = map.get(element);
          
          if (existingPropertyContainer != null)
              return existingPropertyContainer;
          
          PropertyIdentityContainer newPropertyContainer = new PropertyIdentityContainer (); 
          
          map.put(element, newPropertyContainer);
          
          return newPropertyContainer;
      }
      
      /**
       * Joins the attribute names of every element into one AttributeIds set, so a name used by
       * several nodesets appears once.
       */
      public AttributeIds getIds ()
      {
          AttributeIds ids = new AttributeIds ();
                    
          for (PropertyIdentityContainer container : map.values())
              ids.addAll(container.getPropertyNames());
          
          return ids;
      }
      
      public void clear ()
      {
          map.clear();
      }
      
      public Set<Entry<T,PropertyIdentityContainer>> entrySet ()
      {
          return map.entrySet();
      }
   }
}
