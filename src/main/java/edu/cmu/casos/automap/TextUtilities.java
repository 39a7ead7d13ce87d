/*
 * Prepares raw text for whitespace tokenizing. getTokenizableText pads every stop string with
 * spaces so that each becomes its own token. getReducedSpacesText collapses runs of spaces and
 * joins stop-character tokens back onto the preceding word. Both use one lazily built stop list,
 * which also holds the platform line separator. getExceptions loads a lowercased word set from a
 * file whose path is relative to the working directory.
 */
package edu.cmu.casos.automap;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class TextUtilities
{
	private static Collection stopCharacters;
	private static Collection punctuationCharacters;
	private static final String dummy="xxx";
	private static final String tempString="_t_t_";
	private static final String ls=System.getProperty("line.separator");
	public static Collection getStopCharactes()
	{
		if (stopCharacters==null)
		{
			stopCharacters=new Vector();
			stopCharacters.add("`");
			stopCharacters.add("~");
			stopCharacters.add("=");
			stopCharacters.add("[");
			stopCharacters.add("]");
			stopCharacters.add(";");
			stopCharacters.add("'");
			stopCharacters.add(",");
			stopCharacters.add(".");
			stopCharacters.add("\\");
			stopCharacters.add("/");
			stopCharacters.add("!");
			stopCharacters.add("!");
			stopCharacters.add("@");
			stopCharacters.add("@");
			stopCharacters.add("#");
			stopCharacters.add("$");
			stopCharacters.add("%");
			stopCharacters.add("^");
			stopCharacters.add("&");
			stopCharacters.add("*");
			stopCharacters.add("(");
			stopCharacters.add(")");
			stopCharacters.add("+");
			stopCharacters.add("{");
			stopCharacters.add("}");
			stopCharacters.add("|");
			stopCharacters.add("\"");
			stopCharacters.add("<");
			stopCharacters.add(">");
			stopCharacters.add("?");
			stopCharacters.add(ls);
			stopCharacters.add("\n");
			stopCharacters.add("\r");
			stopCharacters.add("\f");
			stopCharacters.add("\t");
		}

		return stopCharacters;
	}

	public static Collection getPunctuationCharacters()
	{
		if (punctuationCharacters==null)
		{
			punctuationCharacters=new Vector();
			punctuationCharacters.add(".");
			punctuationCharacters.add(ls);
		}

		return punctuationCharacters;
	}

	public static String getTokenizableText(String s)
	{
		StringBuffer sb=new StringBuffer();
		sb.append(' ');
		sb.append(s);
		// Each stop string is padded in list order over the whole buffer, so " a.b" becomes " a .
		// b" after the "." pass.
		for (Iterator i=getStopCharactes().iterator(); i.hasNext(); )
		{
			sb=insertSpaces(sb, ((String)i.next()));
		}

		return sb.toString();
	}

	// surrounds every occurrence of s in sb with spaces
	private static StringBuffer insertSpaces(StringBuffer sb, String s)
	{
		int pos=0;
		if ((pos=sb.indexOf(s))!=-1)
		{
			// Inserting before pos shifts the match to pos+1, so the second insert at pos+2 lands
			// right after it: with "." at 2, " a.b" becomes " a . b".
			sb=sb.insert(pos, " ").insert(pos+2, " ");
		}
		// The search resumes at pos+2, the space just added, so an occurrence that is already
		// padded is not found again and the loop ends.
		while ((pos=sb.indexOf(s, pos+2))!=-1)
		{
			sb=sb.insert(pos, " ").insert(pos+2, " ");
		}

		return sb;
	}

	public static String getReducedSpacesText(String s)
	{
		StringBuffer sb=new StringBuffer(s.length());
		StringTokenizer st=new StringTokenizer(s, " ", false);
		Collection knownStopCharacters=getStopCharactes();
		while (st.hasMoreTokens())
		{
			String tok=st.nextToken();
			// A space goes before a token unless the token is itself a stop character, so tokens
			// "a", ".", "b" give "a. b". For a token without a quote mark the second clause is
			// true at once, so the substring calls, which would get index -1, are never evaluated.
			if (!knownStopCharacters.contains(tok) && (!(tok.indexOf("\"")!=-1 && knownStopCharacters.contains(tok.substring(0, tok.indexOf("\"")))) || !knownStopCharacters.contains(tok.substring(tok.indexOf("\"")))))
			{
				sb.append(" ");
			}
			sb.append(tok);
		}
		s=sb.toString().trim();

		return s;
	}

	public static String getDummy()
	{
		return dummy;
	}

	public static String getTempString()
	{
		return tempString;
	}

	public static HashSet getExceptions()
	{
		HashSet exc=new HashSet();
		try
		{
			// Each line is stored lowercased and trimmed, so lookups against this set must be
			// lowercase too. A missing or unreadable file is only reported, and the caller gets
			// whatever lines were read, possibly none.
			BufferedReader br=new BufferedReader(new FileReader("utilities/end_of_sentence.txt"));
			String line="";
			while ((line=br.readLine())!=null)
			{
				exc.add(line.toLowerCase().trim());
			}
		}
		catch (FileNotFoundException fnfe)
		{
			TM.ass("Error: could not find utilities/end_of_sentence.txt");
		}
		catch (IOException ioe)
		{
			TM.ass("Error: could not read utilities/end_of_sentence.txt");
		}

		return exc;
	}

	public static void main(String[] args)
	{
		// The double space shows the collapsing: the result is "this is a test unclear test".
		String s="this is a test  unclear test";
		TM.ass("TextUtilities.main s before: "+s);
		s=getReducedSpacesText(s);
		TM.ass("TextUtilities.main s before: "+s);
	}
}
