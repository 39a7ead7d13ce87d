/*
 * Test stub for a generic tableset reader: every getNext call returns the same fixed seven-column
 * row, and the eleventh and later calls return null because count is incremented before the check.
 * open and close do nothing.
 */
package edu.cmu.casos.parser;

class formatStubForGenericTableset
{
    int count;
	
    public formatStubForGenericTableset()
    {
        count = 0;
    }
	
	public String[] getTableNames()
	{
		String[] x = {"TABLE1"};
		return x;
	}
    public void open()
	{
	}
    public String[] getNext()
	{
		System.out.println("In formatStubForGenericTableset.getNext()");
		String[] row = {"a","b","CCPPPCC","d","e","f","g"};
		count++;
		System.out.println("leaving  formatStubForGenericTableset.getNext()");
		if(count>10)
			return null;
		return row;
	}
    public void close()
	{
	}
}
