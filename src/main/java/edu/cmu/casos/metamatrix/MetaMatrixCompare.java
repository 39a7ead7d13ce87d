/*
 * Decides whether two metamatrices hold the same content by walking down from the top: ids,
 * identity containers, sources and properties first, then each nodeset and graph, which in turn
 * descend into nodes, edges, sources and property values. Every check returns false at the first
 * difference and writes a message through log, so the innermost mismatch is logged first, followed
 * by a message from each enclosing level. Ids are compared ignoring case, and children are paired
 * by looking up a's id in b after checking that both sides hold the same count.
 */
package edu.cmu.casos.metamatrix;

import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyContainer;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentityContainer;
import edu.cmu.casos.metamatrix.interfaces.ISource;
import edu.cmu.casos.metamatrix.interfaces.ISourceContainer;
import edu.cmu.casos.metamatrix.interfaces.ISourceIdentity;
import edu.cmu.casos.metamatrix.interfaces.ISourceIdentityContainer;

public class MetaMatrixCompare
{
	public MetaMatrixCompare() 
	{
	}

	/**
	 * All mismatch messages go to standard error, apart from the property listing printed by
	 * isEqualPropertyContainer.
	 */
	public static void log( String str )
	{
		System.err.println(str);
	}
	
	public static boolean isEqual( MetaMatrix a, MetaMatrix b )
	{
		if ( !a.getId().equalsIgnoreCase( b.getId()) )
		{
			log("MetaMatrix IDs differ");
			return false;
		}

		if ( !isEqualPropertyIdentityContainer( a.getPropertyIdentityContainer(), b.getPropertyIdentityContainer() ) )
		{
			log("Top level property containers differ.");
			return false;
		}

		// The metamatrices themselves are passed here as the source identity containers, and below
		// as the property containers.
		if ( !isEqualSourceIdentityContainer( a, b ) )
		{
			log("Top-level source containers differ.");
			return false;
		}

		if ( !isEqualPropertyContainer( a, b ) )
		{
			log("MetaMatrix PropertyContainers differ.");
			return false;
		}

		// Nodeset 
		if ( a.getNodesetCount() != b.getNodesetCount() )
		{
			log("Number of nodesets differs.");
			return false;
		}
		
		// Equal counts plus a successful id lookup in b for each nodeset of a are taken as the two
		// sides holding the same nodesets.
		for ( Nodeset n : a.getNodesets() )
		{
			Nodeset m = b.getNodeset( n.getId() );
			if ( m == null )
			{
				log("Could not find matching nodeset: " + n.getId() );
				return false;
			}
			
			if ( !isEqual( n, m ) )
			{
				log("Nodeset differs: " + n.getId() );
				return false;
			}
		}
		
		if ( a.getGraphCount() != b.getGraphCount() )
		{
			log("Number of graphs differs.");
			return false;
		}
		
		// Graphs
		for ( Graph n : a.getGraphs() )
		{
			// Graphs are paired by id, in the same way as nodesets.
			Graph m = b.getGraph( n.getId() );
			if ( m == null )
			{
				log("Could not find matching graph: " + n.getId() );
				return false;
			}
			
			if ( !isEqual( n, m ) )
			{
				log("Graph differs: " + n.getId() );
				return false;
			}
		}

		return true;
	}

	public static boolean isEqual( Nodeset a, Nodeset b )
	{
		if ( !a.getId().equalsIgnoreCase(b.getId()) )
			return false;

		if ( a.getNodesetType() != b.getNodesetType() )
		{
			log("Nodeset types differ: " + a.getType());
			return false;
		}
		
		if ( !isEqualSourceContainer(a,b) )
		{
			log("Nodesets have different sources.");
			return false;
		}
		
		if ( !isEqualPropertyContainer( a, b ) )
		{
			log("Nodesets have different properties");
			return false;
		}
		
		if ( !isEqualPropertyIdentityContainer( a.getPropertyIdentityContainer(), b.getPropertyIdentityContainer() ) )
		{
			log("Nodesets have different node property identity containers.");
			return false;
		}

		if ( a.getSize() != b.size() )
		{
			log("Nodesets have a different number of nodes.");
			return false;
		}
		
		for ( OrgNode na : a.getNodes() )
		{
			// Nodes are found in b by a's node id, so nodes can be stored in a different order on
			// each side.
			OrgNode nb = b.getNode( na.getId() );
			if ( nb == null )
			{
				log("Could not find a matching node: " + na.getId() );
				return false;
			}

			if ( !isEqual( na, nb ) )
			{
				log("Nodes differ: " + na.getId() );
				return false;
			}
		}

		return true;
	}

	public static boolean isEqual( OrgNode a, OrgNode b )
	{
		if ( !a.getId().equalsIgnoreCase(b.getId()) )
			return false;

		if ( !isEqualSourceContainer( a, b ) )
		{
			log("Nodes have different sources: " + a.getId() );
			return false;
		}
		
		if ( !isEqualPropertyContainer( a, b ) )
		{
			log("Nodes have different properties: " + a.getId() );
			return false;
		}
		
		return true;
	}

	public static boolean isEqual( Graph a, Graph b )
	{
		if ( !a.getId().equalsIgnoreCase(b.getId()) )
			return false;
		
		// Only the ids of the endpoint nodesets are compared here; the contents of those nodesets
		// are compared by the nodeset loop in the top-level check.
		if ( !a.getSourceNodeset().getId().equalsIgnoreCase( b.getSourceNodeset().getId() ) )
		{
			log("Graphs have different source nodesets");
			return false;
		}
		
		if ( !a.getTargetNodeset().getId().equalsIgnoreCase( b.getTargetNodeset().getId() ) )
		{
			log("Graphs have different target nodesets");
			return false;
		}
		
		if ( a.isDirected() != b.isDirected() )
		{
			log("Graph directed state differs.");
			return false;
		}

		if ( a.isAllowSelfLoops() != b.isAllowSelfLoops() )
		{
			log("Graph allowSelfLoops state differs.");
			return false;
		}
		
		if ( a.isBinary() != b.isBinary() )
		{
			log("Graph isBinary state differs.");
			return false;
		}
		

		if ( !isEqualSourceContainer(a,b) )
		{
			log("Graphs have different sources");
			return false;
		}
		
		if ( !isEqualPropertyContainer( a, b ) )
		{
			log("Graphs have different properties");
			return false;
		}
		
		if ( !isEqualPropertyIdentityContainer( a.getPropertyIdentityContainer(), b.getPropertyIdentityContainer() ) )
		{
			log("Graphs have different edge property identity containers.");
			return false;
		}

		if ( a.getEdgeCount() != b.getEdgeCount() )
		{
			log("Graphs have a different number of edges");
			return false;
		}

		for ( Edge e : a.getLinks() )
		{
			// Edges are paired by their source and target ids rather than by edge id, so matching
			// edges may carry different edge ids.
			Edge f = b.getLink( e.getSourceId(), e.getTargetId() );
			if ( f == null )
			{
				log("Could not find the corresponding edge: " + e.getId() );
				return false;
			}
			
			if ( !isEqual( e, f ) )
			{
				log("Edges differ: " + e.getId() );
				return false;
			}
		}

		return true;
	}

	public static boolean isEqual( Edge a, Edge b )
	{
		if ( !a.getSourceId().equalsIgnoreCase( b.getSourceId() ) )
		{
			log("Edges differ in sourceId");
			return false;
		}

		if ( !a.getTargetId().equalsIgnoreCase( b.getTargetId() ) )
		{
			log("Edges differ in targetId");
			return false;
		}
		
		// Values count as equal within an absolute tolerance of 0.00001: 1.0 and 1.000005 differ
		// by 0.000005 and match, while 1.0 and 1.00002 differ by 0.00002 and do not.
		if ( Math.abs( a.getValue() - b.getValue() ) > 0.00001 )
		{
			log("Edges differ in value.");
			return false;
		}

		return true;
	}
	
	/**
	 * The containers' sizes are not compared, so containment is checked in both directions; both
	 * failures log the same text.
	 */
	public static boolean isEqualPropertyIdentityContainer( IPropertyIdentityContainer a, IPropertyIdentityContainer b )
	{
		if ( !isSubsetPropertyIdentityContainer( a, b ) )
		{
			log("PropertyIdentityContainer is not a subset");
			return false;
		}
		
		if ( !isSubsetPropertyIdentityContainer( b, a ) )
		{
			log("PropertyIdentityContainer is not a subset");
			return false;
		}
		
		return true;
	}
	
	public static boolean isSubsetPropertyIdentityContainer( IPropertyIdentityContainer a, IPropertyIdentityContainer b )
	{
		for ( IPropertyIdentity pif : a.getPropertyIdentities() )
		{
			// Each identity of a must be found in b by its id and must match in id, type and
			// single-valuedness.
			IPropertyIdentity pif2 = b.getPropertyIdentity( pif.getId() );
			if ( pif2 == null )
			{
				log("Could not find PropertyIdentity: "  + pif.getId() );
				return false;
			}

			if ( !isEqual( pif, pif2 ) )
			{
				log("PropertyIdentity differs: "  + pif.getId() );
				return false;
			}
			
		}
		
		return true;
	}	
	
	public static boolean isEqual( IPropertyIdentity a, IPropertyIdentity b )
	{
		if ( !a.getId().equalsIgnoreCase( b.getId() ) )
		{
			log("PropertyIdentity differs in ID");
			return false;
		}
		
		// Types are compared by reference with !=, not with equals.
		if ( a.getType() != b.getType() )
		{
			log("PropertyIdentity differs in type: " + a.getType().getTagName() );
			return false;
		}
		
		if ( a.isSingleValued() != b.isSingleValued() )
		{
			log("PropertyIdentity differs in singleValued: " + ((Boolean) a.isSingleValued()).toString() );
			return false;
		}
		
		return true;
	}
	
	public static boolean isEqualPropertyContainer( IPropertyContainer a, IPropertyContainer b )
	{
		// On a size mismatch, both property lists are printed to standard output before the
		// message is logged.
		if ( a.getProperties().size() != b.getProperties().size() )
		{
			System.out.println("A has propertes:" + a.getProperties() );
			System.out.println("B has propertes:" + b.getProperties() );
			
			log("PropertyContainer sizes differ");
			return false;
		}
		
		for ( IProperty p : a.getProperties() )
		{
			// The partner property is looked up by its identity id; the property name is used only
			// in the log message.
			IProperty q = b.getProperty( p.getIdentity().getId() );
			if ( q == null )
			{
				log("Could not find property");
				return false;
			}
			
			if ( !isEqual( p, q ) )
			{
				log("Property values differ for " + p.getName() );
				return false;
			}
		}
		
		return true;
	}
	
	public static boolean isEqual( IProperty a, IProperty b )
	{
		// Both properties must hold the same number of values, and each value of a must match some
		// value of b; the order of values does not matter.
		if ( a.getValues().size() == b.getValues().size() )
		{
			// The numeric flag comes from a's identity alone and decides how every value pair is
			// compared.
			boolean is_numerical = a.getIdentity().getType().isNumerical();
			
			for ( String aval : a.getValues() )
			{
				boolean found_match = false;
				
				for ( String bval : b.getValues() )
				{
					if ( is_numerical )
					{
						try {
							// For numerical types, values are parsed as Float and compared within
							// 0.00001, so "2" and "2.0" match here although they would not match
							// as text.
							Float af = Float.valueOf(aval);
							Float bf = Float.valueOf(bval);
	
							found_match = Math.abs( af - bf ) < 0.00001;
						}
						catch (NumberFormatException e)
						{
						}
					}
					else
					{
						// Non-numerical values are compared exactly, including letter case, unlike
						// the ids.
						found_match = bval.equals(aval);
					}
					if ( found_match )
						break;
				}
				
				if ( !found_match )
				{
					log("Could not find a matching value for: "  + aval );
					return false;
				}
			}
		}
		else
		{
			log("Property differs in the number of values.");
			return false;
		}
		return true;
	}
	
	public static boolean isEqualSourceIdentityContainer( ISourceIdentityContainer a, ISourceIdentityContainer b )
	{
		if ( a.getSourceIdentityCount() != b.getSourceIdentityCount() )
		{
			log("SourceIdentityContainers differ in size");
			return false;
		}
		
		for ( ISourceIdentity ih : a.getSourceIdentities() )
		{
			ISourceIdentity ihb = b.getSourceIdentity( ih.getId() );
			if ( ihb == null )
			{
				log("Could not find a matching source: " + ih.getId() );
				return false;
			}
			
			if ( !isEqual( ih, ihb ) )
			{
				// No message is logged at this level; only the nested comparison reports the
				// difference.
				return false;
			}
		}
		return true;
	}
	
	public static boolean isEqualSourceContainer( ISourceContainer a, ISourceContainer b )
	{
		if ( a.getSourceCount() != b.getSourceCount() )
		{
			log("SourceContainers differ in size");
			return false;
		}
		
		for ( ISource h : a.getSources() )
		{
			ISource j = b.getSource( h.getId() );
			if ( j == null )
			{
				log("Could not find a matching source: " + h.getId() );
				return false;
			}
			
			if ( !isEqual( h, j ) )
			{
				// No message is logged at this level; isEqual for sources has already reported
				// what differed.
				return false;
			}
		}
		return true;
	}

	/**
	 * Sources are compared only by id and by their property values.
	 */
	public static boolean isEqual( ISource a, ISource b )
	{
		if ( !a.getId().equalsIgnoreCase(b.getId()) )
		{
			log("Source IDs differ");
			return false;
		}

		if ( !isEqualPropertyContainer( a, b ) )
		{
			log("Sources have different property values.");
			return false;
		}
		
		return true;
	}
}
