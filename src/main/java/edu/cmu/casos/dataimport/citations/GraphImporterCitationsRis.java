/*
 * Reads an RIS citation file record by record into a DynamicMetaNetwork. readInto opens the file
 * as UTF-8 and reuses one RisCitation, whose parse consumes lines up to an ER tag and fills the
 * inherited author, topic, date, venue and title fields. Records for which isError reports true
 * are skipped. Each line is matched to a Token by its first two characters, and its data is the
 * text after the first dash that follows them.
 */
package edu.cmu.casos.dataimport.citations;

import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.util.FileUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Arrays;

public class GraphImporterCitationsRis extends GraphImporterCitations
{
    @Override protected void readInto(String filename, DynamicMetaNetwork metaNetwork) throws Exception
    {
        final RisCitation citation = new RisCitation();

        try (BufferedReader reader = new BufferedReader(FileUtils.createUtf8Reader(filename)))
        {
            // Stops when parse returns false (end of file or a one-character line) or when
            // cancellation is requested; the one citation object is cleared at the start of each
            // parse.
            while (citation.parse(reader) && !isCanceled())
            {
                if (!citation.isError()) createNodesAndNetworks(citation, metaNetwork);
            }
        }
    }

    /**
     * Values match only when equal, ignoring case, to a constant name or parse name, so "BOOK"
     * gives BOOK while "JOUR" gives OTHER; "mgzn" is added here as MAGAZINE.
     */
    public VenueType parseJournalType(String value)
    {
        VenueType type = VenueType.parse(value);
        // VenueType.parse falls back to OTHER, so the magazine abbreviation is checked for that case too.
        if ((type == null) || (type == VenueType.OTHER))
        {
            if ("mgzn".equalsIgnoreCase(value)) type = VenueType.MAGAZINE;
        }
        return (type == null) ? VenueType.OTHER : type;
    }


    class RisCitation extends GraphImporterCitations.Citation
	{
		private StringBuilder titleBuilder = new StringBuilder();
		private String[] titles = new String[3]; // Holds T1, T2 and T3.

		/**
		 * Set by parseLine and read by the switch in parse.
		 */
		private Token currentToken;
		private String currentData;

		public boolean parse(BufferedReader reader) throws IOException
		{
			String line;

			clear();
			while ((line = reader.readLine()) != null)
			{
				line = line.trim();
				if (line.isEmpty()) continue;

				// A lone character ends the whole import: parse returns false, so readInto stops
				// reading and the partial record is never added.
				if (line.length() < 2) return false;

				boolean endOfRecord = false;
				// Lines whose first two characters are not a Token name, or that have no dash
				// after them, are ignored.
				if (!parseLine(line)) continue;

				switch (currentToken)
				{
					case T1:
					case TI:
						titles[0] = currentData;
						break;
					case T2: titles[1] = currentData; break;
					case T3: titles[2] = currentData; break;
					case AU: case A1: case A2: case A3: case A4: authorIds.add(currentData); break;
					case ID: break;
					case KW: topicIds.add(currentData); break;
					case PY: case DA: // Only the year is kept.
						// For example "2004/05/12/" gives date "2004"; shorter values leave date
						// unchanged.
						if (currentData.length() >= 4) date = currentData.substring(0, 4);

						break;
                    // Each venue tag overwrites venueId, so the last of JO, J2, JF, PB or DP in a
                    // record wins.
                    case J2: case JO: case JF:
						venueId = currentData;
						break;
                    case PB:
						venueId = currentData;
						break;
                    case DP:
                        venueId = currentData;
                        break;
					case ER:
						endOfRecord = true;
						break;
                    case TY:
                        venueType = parseJournalType(currentData);
                        break;
				}

				if (endOfRecord) break;
			}

			// Runs after both an ER break and end of file; at end of file the false return makes
			// readInto drop this record.
			createTitle();

			// The method should return false when the EOF is reached. It's false when the "while" condition is false.
			return (line != null);
		}

		@Override public void clear()
		{
			super.clear();
			// titles belongs to this class, so it is reset here to keep T2 or T3 of one record out
			// of the next.
			Arrays.fill(titles, null);
		}

		private boolean parseLine(String line)
		{
			if ((line == null) || (line.length() < 2)) return false;
			
			currentToken = null;
			
			try
			{
				// valueOf is case-sensitive and throws for unknown tags, so "ty" or "XX" yields
				// false.
				currentToken = Token.valueOf(line.substring(0, 2));
			}
			catch (Exception e)
			{
				return false;
			}

			// The search starts after the tag, so "TY  - JOUR" gives "JOUR", and later dashes stay
			// in the data.
			int index = line.indexOf('-', 2);
			if (index == -1) return false;

			currentData = line.substring(index + 1).trim();
			return true;
		}

		/**
		 * Joins T1/TI, T2 and T3 in that order with single spaces, skipping nulls: T1 "A" and T3
		 * "C" give "A C"; no titles give an empty string. The title also serves as articleId.
		 */
		private void createTitle()
		{
			titleBuilder.setLength(0);
			for (String title: titles)
			{
				if (title != null)
				{
					if (titleBuilder.length() > 0) titleBuilder.append(' ');
					titleBuilder.append(title);
				}
			}
			title = titleBuilder.toString();
			articleId = title; // TODO: what to use for ID?
		}
	}

	public enum Token
	{
		TY, AU, A1, A2, A3, A4, PY, T1, TI, T2, T3, JO, J2, JF, SP, EP, VL, PB, DP, CY, KW, AB, SN, UR, ID, ER, DA
	}

}
