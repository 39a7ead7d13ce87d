/*
 * Holds the visualizer's static lookup tables for node colors and shapes. Type names such as agent
 * or task, and shape names such as circle, are resolved by getIndex to a position in shapeList.
 * That same position then picks a spectrum color, a shared shape, a freshly sized shape or a shape
 * key, so the order of shapeList, the sized-shape array and MInList must stay aligned. Attribute
 * strings become colors from a decimal RGB value, a color name or a six-digit hex code.
 */
package edu.cmu.casos.visualizer;

import edu.cmu.casos.gui.controls.color.ColorDistribution;
import edu.cmu.casos.visualizer.touchgraph.view.PolarPolygonNodeShape;

import java.awt.Color;
import java.util.List;

public class Defaults
{
    public static final Color defaultFOGColor = Color.orange;
    public static final Color  defaultAgentColor = Color.red.darker().darker();
    public static final Color  defaultKnowledgeColor = Color.blue.darker().darker();
    public static final Color  defaultResourceColor = Color.green.darker().darker();
    public static final Color  defaultTaskColor = Color.cyan.darker().darker();
    public static final Color  defaultNodeColor = Color.magenta.darker();

    /**
     * Name-to-color pairs matched case-insensitively by getColor and getColorFromAttribute; purple
     * and violet share the same RGB value.
     */
    private static final Object[][] colorList = {
        		{"black",Color.black},{"cyan", Color.cyan},{"dark gray",Color.darkGray},
        		{"gray",Color.gray},{"green", Color.green},{"light gray",Color.lightGray},
        		{"magenta",Color.magenta},{"orange",Color.orange},{"pink",Color.pink},
        		{"red",Color.red},{"white",Color.white},{"yellow",Color.yellow},
        		{"blue",Color.blue},{"purple",new Color(0xa0,0x20,0xf0)},{"violet",new Color(0xa0,0x20,0xf0)},
        		{"indigo",new Color(0x4b,0x00,0x82)},{"brown",new Color(0x96,0x4b,0x00)}
    };
    /**
     * Ten colors indexed by shapeList position, so only the first ten entries, the type names, can
     * get a spectrum color.
     */
    private static List<Color> colors = ColorDistribution.distributedColorSpectrum(10);

    // Size - Note that this will influence the Shape as well.
     private static final Object[][] shapeList = {
     		{"agent", new CircleNodeShape(18)},
    	         {"location", PolarPolygonNodeShape.createHexagon(0,0,10)},
    	         {"action", PolarPolygonNodeShape.createDownTriangle(0,0,20)},
    	         {"knowledge", PolarPolygonNodeShape.createPentagon(0,0,12)},
    	         {"event", PolarPolygonNodeShape.createDiamond(0,0,16)},
    	         {"organization", PolarPolygonNodeShape.createSquare(0,0,16)},
    	         {"resource", PolarPolygonNodeShape.createUpTriangle(0,0,20)},
    	         {"role", PolarPolygonNodeShape.createDownTriangle(0,0,20)},
    	         {"task", PolarPolygonNodeShape.createHexagon(0, 0,10 )},
    	         {"FOG Groups", PolarPolygonNodeShape.createOctagon(0,0,10)},
    	   {"circle", new CircleNodeShape(18)},
	       {"hexagon", PolarPolygonNodeShape.createHexagon(0,0,10)},
	       {"downtriangle", PolarPolygonNodeShape.createDownTriangle(0,0,20)},
	       {"pentagon", PolarPolygonNodeShape.createPentagon(0,0,12)},
	       {"diamond", PolarPolygonNodeShape.createDiamond(0,0,16)},
	       {"square", PolarPolygonNodeShape.createSquare(0,0,16)},
	       {"uptriangle", PolarPolygonNodeShape.createUpTriangle(0,0,20)},
	       {"octagon", PolarPolygonNodeShape.createOctagon(0,0,10)}
    };
 
    /**
     * An index below colors.size() picks that spectrum color, for example agent at index 0. A
     * shape name such as circle, at index 10, falls through to the else branch, where unknown gets
     * mid gray and anything else gets defaultNodeColor.
     */
    public static Color getColorForType(String type)
    {
        int index = getIndex(type);
    	Color color;

        if (index != -1 && index < colors.size())
        	color = colors.get(index);
        else
        {
        	if (type.equalsIgnoreCase("unknown"))
        		color = new Color(125,125,125);
        	else
        		color = defaultNodeColor;        	
        }
        
        return color;
    }
   
	/**
	 * A decimal string is read as a packed RGB int, so 255 gives pure blue and 16711680 pure red.
	 * Otherwise the first case-insensitive name match in colorList is returned, and no match gives
	 * black.
	 */
	public static Color getColor(String attributeValue)
    {
    	Color color;
    	try
    	{
    		int rcolor = Integer.parseInt(attributeValue);
    		color = new Color(rcolor);
    	}
    	catch (NumberFormatException e)
    	{
    	    	for (int i=0; i<colorList.length; i++)
    	    	{
    	    		String colorName = (String)colorList[i][0];
    	    		if (attributeValue.equalsIgnoreCase(colorName))
    	    			return (Color) colorList[i][1];
	    			
    	    	}
    	   		color = Color.BLACK;
    	}
    
      	return color;
   }    
     
	/**
	 * Tries a decimal packed RGB value first, exactly as getColor does, before falling back to
	 * names or hex.
	 */
	public static Color getColorFromAttribute(String attributeValue)
	{
    	Color color;

		/** The value may be an integer color, a simple color name,
		 * or a hex string starting with # or 0x.
		 */
		try
		{
			int rcolor = Integer.parseInt(attributeValue);
			color = new Color(rcolor);
		}
		catch (NumberFormatException e)
		{
		
		    // Strings starting with # or 0x can never parse as decimal, so they reach the hex
		    // branch below; anything else is a name lookup with black as the fallback.
		    if (!attributeValue.startsWith("#") && !attributeValue.startsWith("0x"))
		    {
		    	for (int i=0; i<colorList.length; i++)
		    	{
		    		String colorName = (String)colorList[i][0];
		    		if (attributeValue.equalsIgnoreCase(colorName))
		    			return (Color) colorList[i][1];
		    	}
		   		color = Color.BLACK;
		    }
		    else
		    {
			// trim leading # or 0x if present
			int rp = attributeValue.startsWith( "#" ) ? 1 : 0;
			   
			// rp is where the six hex digits start: 1 after # and 2 after 0x. Characters past the
			// sixth digit are ignored, so #FF8000 gives red 255, green 128 and blue 0.
			if (attributeValue.startsWith("0x"))
			    rp = 2;
			
			// red hex
			String r = attributeValue.substring(rp, rp + 2 );
			
			// green hex
			String g = attributeValue.substring(rp + 2, rp + 4);
		
			// blue hex
			String b = attributeValue.substring(rp+4, rp + 6  );
		    	    
			int red = Integer.parseInt( r, 16 );
			int green = Integer.parseInt( g, 16 );
			int blue = Integer.parseInt( b, 16 );
		
			color = new Color( red, green, blue );
		    }
	    }

		return color;
	}

	 /**
	  * Returns the first case-insensitive match in shapeList, or -1 for null or no match.
	  * Positions 0 to 9 are type names and 10 to 17 are shape names.
	  */
	 private static int getIndex(String ref) {
         if (ref == null)
			return -1;				
		
		for (int i=0; i<shapeList.length; i++)
		{
			String mshapeName = (String)shapeList[i][0];
			if (ref.equalsIgnoreCase(mshapeName))
					return i;				
		}
    
       return -1;
    }

     /**
      * Prints each of the ten spectrum colors.
      */
     public static void main(String[] args)
     {
         for (Color color : colors)
         {
             System.out.println(color);
         }
     }

    /**
     * Returns the stored instance from shapeList, so every caller asking for the same type shares
     * one shape object; unmatched types get a new size-16 square.
     */
    public static MediumNodeShape getShapeForType(String type)
    {
        int index = getIndex(type);
    	MediumNodeShape shape;
        
        if (index != -1)
            	shape = (MediumNodeShape)shapeList[index][1];
        else			
		shape = PolarPolygonNodeShape.createSquare(0,0,16);
    	
        return shape;
    }

    /**
     * Scale factors applied to the base size: circleOffset subtracts 2 from the circle size,
     * hexagonOffset works out to 1/(1+2·0.5) = 0.5, and octagonOffset to about 0.414.
     */
    private static int circleOffset = -2;
    private static float hexagonOffset = (float) (1/(1+2*Math.cos(Math.PI/3)));
    private static float pentagonOffset = (float) (1/(2*Math.sin(0.9424778335276408)));
    private static float octagonOffset = (float) (1/(1+2*Math.cos(Math.PI/4)));

  	/**
  	 * Builds a fresh set of shapes sized from 12 + valueOffSet on each call and returns the one at
  	 * the getIndex position. With valueOffSet 8, offset is 20 and Diamsize is (int) sqrt(400/2) =
  	 * 14; the circle is then 18, hexagons 10 and octagons 8.
  	 */
  	public static MediumNodeShape getShapeForType(String type, int valueOffSet)
    {
           int offset = 12 + valueOffSet;
   		int Diamsize = (int) Math.sqrt(offset*offset/2);
  
        	// This local array repeats the static shapeList's order entry for entry and hides that
        	// field inside the method.
        	MediumNodeShape shapeList[] = {
        			new CircleNodeShape(offset + circleOffset),
   	           PolarPolygonNodeShape.createHexagon(0,0, (int) (offset * hexagonOffset) ),
	         	PolarPolygonNodeShape.createDownTriangle(0,0,offset),
	           PolarPolygonNodeShape.createPentagon(0,0, (int) (offset * pentagonOffset)),
	         	PolarPolygonNodeShape.createDiamond(0,0,Diamsize),
	         	PolarPolygonNodeShape.createSquare(0,0,Diamsize),
	        	PolarPolygonNodeShape.createUpTriangle(0,0,offset),
	         	PolarPolygonNodeShape.createDownTriangle(0,0,offset),
	         	PolarPolygonNodeShape.createHexagon(0, 0, (int) (offset * hexagonOffset)),
	          	PolarPolygonNodeShape.createOctagon(0,0,(int) (offset * octagonOffset) ),
	          	new CircleNodeShape(offset + circleOffset),
       	           PolarPolygonNodeShape.createHexagon(0,0, (int) (offset * hexagonOffset) ),
   	         	PolarPolygonNodeShape.createDownTriangle(0,0,offset),
   	           PolarPolygonNodeShape.createPentagon(0,0, (int) (offset * pentagonOffset)),
   	         	PolarPolygonNodeShape.createDiamond(0,0,Diamsize),
   	         	PolarPolygonNodeShape.createSquare(0,0,Diamsize),
  	        	PolarPolygonNodeShape.createUpTriangle(0,0,offset),
 	            	PolarPolygonNodeShape.createOctagon(0,0,(int) (offset * octagonOffset) )
   	    };
       	
        int index = getIndex(type);
    	MediumNodeShape shape;
       
        // Unmatched types get a square of Diamsize, not the fixed 16 used by the one-argument
        // overload.
        if (index != -1)
           	shape = shapeList[index];
        else			
        	shape = PolarPolygonNodeShape.createSquare(0,0,Diamsize);
    	
        return shape;
    }
	
	/**
	 * Maps a type name to its shape key through getIndex. Only indices below 10 exist in MInList,
	 * so shape names like circle and unmatched types get square; task is index 8, giving hexagon.
	 */
	public static String getMShapeKey(String type)
	{
	     String[][] MInList = {
	     		{"agent", "circle"},
		         {"location", "hexagon"},
		         {"action", "downtriangle"},
		         {"knowledge", "pentagon"},
		         {"event", "diamond"},
		         {"organization", "square"},
		         {"resource", "uptriangle"},
		         {"role", "downtriangle"},
		         {"task", "hexagon"},
		         {"FOG Groups", "octagon"}
	    };
	    
	    int index = getIndex(type);
	    String Min; 
		
	    if (index != -1 && index < MInList.length)
	    	Min = MInList[index][1];
	    else			
	    	Min = "square";
	    
	    return Min;
	}
	
    /**
     * Uses its own list rather than getIndex, so it knows MetaNode but not location. The loop
     * keeps the last match, and anything unmatched becomes rectangle.
     */
    public static String getLShapeKey(String type)
    {
        String[][] LInList = {
	   		{"agent", "circle"},
	   		{"knowledge", "rectangle"},
	   		{"resource", "ellipse"},
	   		{"task", "hexagon"},
	   		{"MetaNode", "circle"}
        };
    
        int index = -1;
   
        for (int i = 0; i < LInList.length; ++i)
            if (type.equalsIgnoreCase(LInList[i][0]))
                index = i;
        
        String Lin; 

        if (index != -1)
            Lin = LInList[index][1];
        else			
            Lin = "rectangle";

        return Lin;
    }
}
