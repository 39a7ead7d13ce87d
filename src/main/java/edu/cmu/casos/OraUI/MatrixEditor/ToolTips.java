/*
 * Builds HTML tooltip text for nodes and property containers: a sorted neighbor list, attribute
 * lines, aliases and source ids. The methods are static and keep no state; attribute and alias
 * text share getValues, which skips empty values and shortens long names and values through
 * truncateString.
 */
package edu.cmu.casos.OraUI.MatrixEditor;

import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyContainer;
import edu.cmu.casos.metamatrix.interfaces.ISource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ToolTips
{
	/**
	 * Attribute listings skip this property by a case-insensitive name match, since aliases have
	 * their own text from getAliasesString.
	 */
	public static String ALIAS_PROPERTY = "alias";

	public static final int MAX_ATTRIBUTE_WIDTH = 20;
	public static final int MAX_ITEMS_IN_TOOLTIPS = 20;

	/**
	 * @return whether this node has any neighbor nodes
	 */
	public static boolean hasNeighbors(OrgNode node)
	{
		return !node.getNeighborNodes().isEmpty();
	}

	/**
	 * @return The tooltips descrption of this node's neighbor list, up to about maxItems.
	 */
	public static String getNeighborDescriptionText(OrgNode node, int maxItems)
	{
		List<OrgNode> neighborStrings = new ArrayList();
		neighborStrings.addAll(node.getNeighborNodes());
		// The neighbors are copied into a new list so they can be sorted by OrgNode's natural
		// order.
		Collections.sort(neighborStrings);
		StringBuilder descriptionBuffer = new StringBuilder(1000);
		descriptionBuffer.append("<html>");
		int count = 0;

		for (OrgNode neighbor : neighborStrings)
		{
			// Neighbors in "FOG Groups" are skipped and do not count toward maxItems.
			if (neighbor.getContainer().getType().equals("FOG Groups"))
			{
				continue;
			}
			descriptionBuffer.append(neighbor.toString());
			descriptionBuffer.append("<br>");

			// The check runs before the increment, so with maxItems 20 the loop stops after the
			// 22nd neighbor is appended and reports list size minus 22; that remainder still
			// includes any skipped group nodes.
			if (count++ > maxItems)
			{
				descriptionBuffer.append(neighborStrings.size() - count);
				descriptionBuffer.append(" more neighbors...<br>");
				break;
			}
		}

		return descriptionBuffer.toString();
	}

	public static boolean hasAttributes(IPropertyContainer container)
	{
		return container.hasProperties();
	}

	public static String getAttributeString(IPropertyContainer container)
	{
		StringBuilder propertiesBuffer = new StringBuilder(1000);
		propertiesBuffer.append("<html>");

		if (container.hasProperties())
		{
			int count = 0;

			for (IProperty property : container.getProperties())
			{
				// don't show any alias properties here, they are shown by getAliasesString()
				if (property.getName().equalsIgnoreCase(ALIAS_PROPERTY))
				{
					continue;
				}

				// The line break goes before every property except the first; after the 21st
				// property shown, "..." is appended and the loop ends.
				if (count++ > 0)
				{
					propertiesBuffer.append("<br>");
				}

				propertiesBuffer.append(getValues(property, true));

				if (count > MAX_ITEMS_IN_TOOLTIPS )
				{
					propertiesBuffer.append("...");
					break;
				}
			}
		}
		else
		{
			propertiesBuffer.append("<i>none</i>");
		}

		return propertiesBuffer.toString();
	}

	public static boolean hasAlias(OrgNode node)
	{
		return node.getProperty(ALIAS_PROPERTY) != null;
	}

	/**
	 * @return the source(s) for this node
	 */
	public static String getSourcesString(OrgNode node)
	{
		// With no sources the result is an empty string; otherwise each id is followed by a line
		// break.
		String str = "";
		final Collection<? extends ISource> sources = node.getSources();

		if (sources.size() > 0)
		{
			for (ISource source : sources)
			{
				str += source.getId() + "<br>";
			}
		}

		return str;
	}

	/**
	 * @return the alias(es)s for this node
	 */
	public static String getAliasesString(OrgNode node)
	{
		String str = new String("<html>");

		if (node.getProperty(ALIAS_PROPERTY) == null)
		{
			str += "<i>none</i>";
		}
		else
		{
			// Alias values are listed one per line, without the property name.
			str = getValues(node.getProperty(ALIAS_PROPERTY), false);
		}

		return str;
	}

	private static String getValues(IProperty property, boolean showName)
	{
		int count = 0;

		String str = new String();

		// A null property or value collection gives an empty string.
		if (property == null || property.getValues() == null)
		{
			return str;
		}

		for (String value : property.getValues())
		{
			// Empty values are skipped without being counted, so they add no line break.
			if (value.isEmpty())
			{
				continue;
			}

			if (count++ > 0)
			{
				str = str + "<br>";
			}

			// With showName each line reads "name = <i>value</i>".
			if (showName)
			{
				str = str + truncateString(property.getName(), MAX_ATTRIBUTE_WIDTH) + " = <i>";
			}

			str = str + truncateString(value, MAX_ATTRIBUTE_WIDTH);

			if (showName)
			{
				str = str + "</i>";
			}
		}

		return str;
	}

	/**
	 * Ensures that each string is at most maxLength characters long.
	 */
	private static String truncateString(String str, int maxLength)
	{
		// Strings of maxLength or more keep maxLength - 3 characters plus "...", so with maxLength
		// 20 a 25-character value becomes 17 characters and "..." (20 in all).
		if (str.length() < maxLength)
		{
			return str;
		}

		return str.substring(0, maxLength - 3) + "...";
	}

}
