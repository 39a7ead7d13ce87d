/*
 * Lists the choices for merging numeric values during a union. Each constant has a display title,
 * returned by toString, and a short lowercase id returned by getId.
 */
package edu.cmu.casos.algorithms.metamatrix.union;

public enum NumberValueRule implements IUnionValueRule
{
   KEEP_ALL_VALUES("Keep all values", "all"),
   KEEP_EXISTING_VALUE("Keep existing value", "first"),
   OVERWRITE_VALUES("Overwrite values", "replace"),
   SUM_VALUES("Sum values", "sum"),
   KEEP_MINIMUM_VALUE("Keep minimum value", "minimum"),
   KEEP_MAXIMUM_VALUE("Keep maximum value", "maximum"),
   AVERAGE_VALUES("Average values", "average");

   final String title;
   final String id;

   private NumberValueRule( String title, String id)
   {
      this.title = title;
      this.id = id;
   }

   public String toString()
   {
      return title;
   }

   /**
    * Returns the short id, for example "minimum" for KEEP_MINIMUM_VALUE. It is not the constant's
    * name.
    */
   public String getId(){ return id; } ;
}
