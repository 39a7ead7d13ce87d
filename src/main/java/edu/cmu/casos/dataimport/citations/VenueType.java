/*
 * Lists citation venue kinds and maps text to them, ignoring case, by constant name or extra parse
 * names, with OTHER for anything unmatched.
 */
package edu.cmu.casos.dataimport.citations;

public enum VenueType
{
    JOURNAL,
    CONFERENCE_PROCEEDING,
    BOOK,
    BOOK_CHAPTER,
    NEWSPAPER,
    WEBSITE,
    TECHNICAL_REPORT("techreport"),
    MAGAZINE,
    OTHER;

    public final String[] parseNames;

    VenueType(String... parseNames)
    {
        this.parseNames = parseNames;
    }

    /**
     * The first match wins; "TechReport" gives TECHNICAL_REPORT by its parse name, and null
     * matches nothing, so it gives OTHER.
     */
    public static VenueType parse(String value)
    {
        VenueType v = null;
        for (VenueType type: values())
        {
            if (v != null) break;

            if (type.name().equalsIgnoreCase(value)) v = type;
            for (String name: type.parseNames)
            {
                if (name.equalsIgnoreCase(value))
                {
                    v = type;
                    break;
                }
            }
        }
        return (v == null) ? OTHER : v;
    }
}
