/*
 * A formatSQL subclass that takes its input path from the tableset's "InputFile" field.
 * XXXloadTable runs the SQL that getInx derives from a command string and appends each result row
 * to a table as an array of strings.
 */
package edu.cmu.casos.parser;

import java.sql.SQLException;

public class formatSQLTableset extends formatSQL
{

    public formatSQLTableset()
    {
        super();
        System.out.println("In new formatSQLTableset()");
        System.out.println("IN FORMATSQL ");
    }

    @Override
	public void setFields()
    {
        // Needs tableset to be set first; with a null tableset this throws NullPointerException.
        inputFilePath = tableset.getFld("InputFile");
	}

    public void XXXloadTable(String cmdStr, edu.cmu.casos.parser.DataStoreBaseTable rt)
    {
        int numCols;
        int i;
        String row[], val;
        String sql = getInx(cmdStr);
        System.out.println("DO sql [cmdstr="+cmdStr+"]: "+sql);
        // An empty string from getInx means there is no statement to run, so nothing is loaded.
        if(sql.equals("")) return;
        query_raw(sql);

        try {
                numCols = rs.getMetaData().getColumnCount();
                while(rs.next())
                {
                    row = new String[numCols];
    
                        // JDBC columns are numbered from 1, so column i goes into row slot i-1; an
                        // SQL NULL becomes a null entry.
                        for(i=1;i<=numCols;i++)
                        {
                              val = rs.getString(i);
                              row[i-1]=val;
                        }
                        rt.addRow(row,true);
                    }
        } catch (SQLException e) {
                System.out.println("SQL exception sql:["+sql+"]: "+e);
        }
    }
    public static String[] getMapNamesXXXX()
    {
		String[] x = {
		"AGENTLIST[AGENT,SERIALID]",
		"AGENTLIST2[AGENT2,RANK]",
		"AGENTLIST3[AGENT3,JTITLE]",
		"EMAILLIST[EMAIL]",
		"EMAIL2LIST[EMAIL2,CCYYMMDD]",
		"SUBJECTLINELIST[EMAIL3,SUBJECT]",
		"A2ALIST[SOURCEID,TARGETID,EDGEVAL]"
		};
		return x;
	}

	public void helloWorld()
	{
		System.out.println("hello WorldSQL tableset");
		super.helloWorld();
	}
}
