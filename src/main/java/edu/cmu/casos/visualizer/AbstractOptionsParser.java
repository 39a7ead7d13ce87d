/*
 * Parses command-line tokens into options. During construction it first loads the subclass's
 * default table into the valid-option map, then pairs each token starting with "-" with the token
 * after it. getDefaultOptionValues therefore runs inside the superclass constructor, before any
 * subclass field initializers. checkOptions requires the subclass's required-option check to pass
 * and every given option to appear in the default table. Lookups fall back to the table's default
 * when an option was not given.
 */
package edu.cmu.casos.visualizer;

import edu.cmu.casos.Utils.ListMap;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractOptionsParser
{
    private List argvList;
    private Map  optionMap = new ListMap();
    private final Map validOptionMap = new HashMap();

    public abstract String[][] getDefaultOptionValues();

    public Map getValidOptions()
    {
        return validOptionMap;
    }

    public Map getCurrentOptions()
    {
        return optionMap;
    }

    public boolean areValid()
    {
        if (checkOptions() == false)
            return false;

        return true;
    }

    protected boolean checkOptions()
    {
        Iterator iter = null;
        Set      optionSet = getCurrentOptions().keySet();

        if (checkRequiredOptions(optionSet) == false)
            return false;

        // Now check to see if there are any invalid options
        for (iter = optionSet.iterator(); iter.hasNext(); )
        {
            String optionName = (String)iter.next();

            if (getValidOptions().containsKey(optionName) == false)
                return false;
        }

        return true;
    }

    protected abstract boolean checkRequiredOptions(Set inSet);

    public AbstractOptionsParser(String[] inArgs)
    {
        argvList = Arrays.asList(inArgs);
        updateDefaultOptionMap();
        processArgs();
    }

    private void updateDefaultOptionMap()
    {
        String[][] defaultOptions = getDefaultOptionValues();

        // Each row is read as name then default value and must have at least two entries; if a
        // name repeats, the later row's value is kept.
        for (int index = 0; index < defaultOptions.length; index++)
            validOptionMap.put(defaultOptions[index][0],defaultOptions[index][1]);
    }

    public AbstractOptionsParser(String inArgs)
    {
        // Splitting on single spaces yields empty tokens for doubled spaces, so "-w  10" pairs -w
        // with the empty string.
        this(inArgs.split(" "));
    }

    private void processArgs()
    {
        findOptions();
    }

    private void findOptions()
    {
        int size = argvList.size();
        for (int index = 0; index < size; index++)
        {
            Object option = argvList.get(index);
            
            // The value is simply the next token, even when it is itself an option: "-a -b x"
            // gives -a the value "-b" and -b the value "x".
            if (((String)option).startsWith("-")) {
                addOption(index);
            }
        }
    }

    private void addOption(int inIndex)
    {
        try
        {
            Object key  = argvList.get(inIndex);
            // When the option is the last token, this lookup is out of range, and the empty catch
            // means the option is not recorded.
            Object arg = argvList.get(inIndex + 1);

            optionMap.put(key,arg);
        }
        catch (ArrayIndexOutOfBoundsException error)
        {
        }
    }

    public int getOptionCount()
    {
        return optionMap.size();
    }

    public List getArgvList()
    {
        return argvList;
    }

    protected String getOptionValue(String inKey)
    {
        // Reads the entry stored for the key as a list and returns its first element; keys that
        // were not given fall back to their default, which is null if the table lacks them.
        List optionValue = (List)optionMap.get(inKey);

        if (optionValue == null)
            return getDefaultValue(inKey);
        else
            return (String)optionValue.get(0);
    }

    protected List getOptionList(String inKey)
    {
        return (List) optionMap.get(inKey);
    }

    private String getDefaultValue(String inKey)
    {
        return (String)validOptionMap.get(inKey);
    }
    public abstract OptionsParameters getImageParameters();
    public static class OptionsParameters
    {
        
    }
}
