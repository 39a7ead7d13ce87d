/*
 * Orders strings by the char code at the first position where they differ. When one string is a
 * prefix of the other, the shorter one sorts after, so "abc" comes before "ab".
 */
package edu.cmu.casos.editors;

import java.util.Comparator;

public class EComparator implements Comparator<String>
{
    @Override
    public int compare(String o1, String o2)
    {
        int j = 0, k = 0;
        int min = Math.min(o1.length(), o2.length());
        
        if(o1.equals(o2)) {return 0;}
        
        for(; j < min && k < min; j++, k++)
        {
            if(o1.charAt(j) < o2.charAt(k))
                return -1;
            else if(o1.charAt(j) > o2.charAt(k))
                return 1;
        }
        
        if(o1.length() == min)
            return 1;
        else
            return -1;
    }
}
