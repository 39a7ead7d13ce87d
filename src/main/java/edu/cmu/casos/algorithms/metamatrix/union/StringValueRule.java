/*
 * Lists the choices for merging string values during a union. Each constant pairs a display title
 * with a short id such as "replace".
 */
package edu.cmu.casos.algorithms.metamatrix.union;

public enum StringValueRule implements IUnionValueRule
{
   OVERWRITE_VALUES("Overwrite values", "replace"),
   KEEP_EXISTING_VALUE("Keep existing values", "first"),
   KEEP_ALL_VALUES("Keep all values", "all");

   final String title;
   final String id;

   private StringValueRule( String title, String id)
   {
      this.title = title;
      this.id = id;
   }

   public String toString()
   {
      return title;
   }

   public String getId(){ return id; } ;
}
