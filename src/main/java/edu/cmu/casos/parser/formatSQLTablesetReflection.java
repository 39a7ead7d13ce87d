/*
 * A formatSQL variant that reads its tableset configuration in the constructor rather than in
 * setFields: the field hash, the first "tables" child and the "InputFile" path. Its XXXloadTable
 * copies each result row of the derived SQL into the target table as strings.
 */
package edu.cmu.casos.parser;

import edu.cmu.casos.parser.configuration.Tables;

import java.sql.SQLException;

public class formatSQLTablesetReflection extends formatSQL
{

    public formatSQLTablesetReflection()
    {
        super();
        System.out.println("In new formatSQLTableset()");
		// Runs right after super(), so the tableset must already be non-null at that point or
		// construction fails with NullPointerException.
		tableset.getFldsHash();
		// Throws ClassCastException if the first "tables" child is not a Tables instance.
		Tables tablesObj = (Tables)tableset.getFirstChildByTagName("tables");
		tablesObj.getChildren();
        inputFilePath = tableset.getFld("InputFile");
        System.out.println("IN FORMATSQL ");
    }
		 
    public void XXXloadTable(String cmdStr, edu.cmu.casos.parser.DataStoreBaseTable rt)
    {
        int numCols;
        int i;
        String row[], val;
        String sql = getInx(cmdStr);
        System.out.println("DO sql [cmdstr="+cmdStr+"]: "+sql);
        // No query runs when getInx yields an empty string.
        if(sql.equals("")) return;
        query_raw(sql);

        try {
                numCols = rs.getMetaData().getColumnCount();
                while(rs.next())
                {
                    row = new String[numCols];
    
                        // Shifts the 1-based JDBC column index to the 0-based row array.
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
		System.out.println("in formatSQLTablesetReflection.helloWorld() hello WorldSQL tableset");
		super.helloWorld();
	}
}
