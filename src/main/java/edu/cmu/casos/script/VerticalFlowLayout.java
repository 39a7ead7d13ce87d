package edu.cmu.casos.script;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/** 
 * Class to organize components vertically.  Is used in 
 * label text rows.
 */
public class VerticalFlowLayout implements LayoutManager {

    /** Minimum width of layout. */
    private int minWidth;
    /** Minimum height of layout. */
    private int minHeight;
    /** Width layout should prefer to have. */
    private int prefWidth;
    /** Height layout should prefer to have. */
    private int prefHeight;
    /** Gap between components. */
    private int vgap;
    /** Marging between Horizontal. */
    private int HMargin;
    /** Marging between Vertical. */
    private int VMargin;
    /** Actual postion of components. */
    private int position;
    
    
    /**
     * Values for position. Any other value makes layoutContainer place nothing, since none of its
     * three branches runs.
     */
    public static final int LEFT    = 0;
    
    public static final int CENTER  = 1;
    
    public static final int RIGHT   = 2;
    
    
    /** 
     * Construct default VerticalFlowLayout with default vertical
     * gap of five.
     */
    VerticalFlowLayout() {
        // Unlike the other constructors, this one leaves HMargin and VMargin at zero, so the first
        // component starts right at the top inset.
        this.vgap = 5;
        this.position = LEFT;
    }
    
    /**
     * Construct a VerticalFlowLayout with the passed in vertical
     * gap.
     * @param vgap Vertical gap between components.
     */
    VerticalFlowLayout(int vgap) {
        this.vgap = vgap;
        this.position = LEFT;
        this.HMargin = 0;
        this.VMargin = 5;
    }
    
    /**
     * Construct a VerticalFlowLayout with the passed in 
     * vertical gap and position.
     * @param vgap Vertical gap between components.
     * @param position Integer describing position of the components.
     */
    VerticalFlowLayout(int vgap, int position) {
        this.vgap = vgap;
        this.position = position;
        this.HMargin = 0;
        this.VMargin = 5;
    }

    /**
     * Construct a VerticalFlowlayout with the passed in
     * vertical gap, position and margin.
     * @param vgap Vertical gap between components.
     * @param position Integer describing postion of the components.
     */
    VerticalFlowLayout(int vgap, int position, int margin) {
        this.vgap = vgap;
        this.position = position;
        this.HMargin = margin;
        this.VMargin = 5;
    }
    
    /**
    * Construct a VerticalFlowlayout with the passed in
    * vertical gap, position and margin.
    * @param vgap Vertical gap between components.
    * @param position Integer describing postion of the components.
    */
   VerticalFlowLayout(int vgap, int position, int hmargin, int vmargin) {
       this.vgap = vgap;
       this.position = position;
       this.HMargin = hmargin;
       this.VMargin = vmargin;
   }


    /**
     * Method to set the sizes of the layout.
     * @param parent Parent container of layout.
     */
    public void setSizes(Container parent) {
        // All four size fields are recomputed from scratch on every call. This lets
        // preferredLayoutSize, minimumLayoutSize and layoutContainer each see the current
        // component sizes.
        int nComps = parent.getComponentCount();
        Dimension elementDimensions = null;
        
        // Reset the height and width.
        this.prefWidth = 0;
        this.prefHeight = 0;
        this.minWidth = 0;
        this.minHeight = 0;
        
        // Get the parent's widths.
        Insets insets = parent.getInsets();
        this.prefWidth = parent.getWidth() - insets.left - insets.right;
        
        // Gap up the components a tad.
        this.prefHeight = (nComps - 1) * vgap;

        // Add a minor offset for things.
        this.prefHeight += this.VMargin;
        
        // Loop through and get size of all components.
        for (int counter = 0; counter < nComps; counter++) {
            Component element = parent.getComponent(counter);
            
            // Make sure component is actually on the screen.
            if (element.isVisible()) {
                
                // Height comes from the preferred size, but width always comes from the minimum
                // size, in both branches.
                elementDimensions = element.getPreferredSize();
                
                // See if it returns a null reference.
                if (null == elementDimensions) {
                    elementDimensions = element.getMinimumSize();
                    this.prefHeight += (int)elementDimensions.getHeight();
                    this.minWidth   =
                            Math.max(this.minWidth,
                                     (int)elementDimensions.getWidth());
                }

                // Have an actual perfered size to play with.
                else {
                    this.prefHeight += (int)elementDimensions.getHeight();
                    elementDimensions = element.getMinimumSize();
                    this.minWidth   = 
                            Math.max(this.minWidth,
                                     (int)elementDimensions.getWidth());
                }
            }
        }
        
        // Since we are going vertical, if minimum
        // is greater than pref width of a sized parent, cap min at pref.
        if (this.prefWidth > 0 && this.minWidth > this.prefWidth) {
            // Caps the minimum width at the parent's usable width, which excludes the insets.
            this.minWidth =  this.prefWidth;
        }
        
        // Set minHeight to prefHeight as we are vert.
        this.minHeight =  this.prefHeight;
        // Both reported widths end up as the capped minimum width, and both heights as the summed
        // height. For example, a parent 300 wide with insets of 10 on each side gives 280; a
        // widest minimum of 120 then reports 120 for both.
        this.prefWidth =  this.minWidth;
    }

    /**
     * Method to return the dimension we would like and 
     * are suggesting to be used.
     * @param parent parent container containing layout.
     * @return Dimension representing what area we would 
     *         like the layout to be reserved.
     */
    public Dimension preferredLayoutSize(Container parent) {
        setSizes(parent);
        Dimension prefSize = new Dimension(this.prefWidth, this.prefHeight);

        return prefSize;
    }

    /**
     * Method to return the dimension area needed to 
     * lay out correctly.
     * @param parent parent container containing layout.
     * @return Dimension representing the area needed by
     * layout.
     */
    public Dimension minimumLayoutSize(Container parent) {

        setSizes(parent);
        Dimension minSize = new Dimension(this.minWidth, this.minHeight);

        return minSize;
    }

    /**
     * Method used to layout the visable components of
     * the parent container.
     * @param parent parent container containing layout.
     */
    public void layoutContainer(Container parent) {

        // Holding the AWT tree lock keeps the child list and sizes steady while bounds are
        // assigned.
        synchronized (parent.getTreeLock()) {

            // Refreshes minWidth and prefWidth, which the margin check below reads.
            setSizes(parent);

            Insets insets = parent.getInsets();
            int nComps = parent.getComponentCount();
            Component element = null;
            int elementX = 0;
            int elementY = 0;
            Dimension elementDimensions = null;
            int elementHMargin = this.HMargin;
            int halfContainerWidth = parent.getWidth() / 2;
            int containerWidth = parent.getWidth();

            // Check to see if we have non existent horizontal gap.
            if (this.minWidth + elementHMargin < this.prefWidth) {
                elementHMargin = 0;
            }

            // The first component starts below the top inset plus VMargin, e.g. 0 + 5 = 5.
            elementY = insets.top + this.VMargin;

            // Left justified.
            if (this.position == LEFT) {

                elementX = insets.left + this.HMargin;

                for (int counter = 0; counter < nComps; counter++) {
                    element = parent.getComponent(counter);

                    if (element.isVisible()) {

                        elementDimensions = element.getPreferredSize();

                        // Check prefered size.
                        if (null == elementDimensions) {
                            elementDimensions = element.getMinimumSize();
                        }
                        
                        // Each component keeps its own preferred (or minimum) size and is not
                        // stretched to the container width.
                        element.setBounds(elementX, elementY,
                                      (int) elementDimensions.getWidth(),
                                      (int) elementDimensions.getHeight());

                        // The next y is this y plus height plus vgap, e.g. 5 + 20 + 5 = 30; the
                        // compound assignment truncates the double sum to int.
                        elementY += elementDimensions.getHeight() + this.vgap;
                    }
                }

            }
            
            // Centered
            else if (this.position == CENTER) {

                for (int counter = 0; counter < nComps; counter++) {
                    element = parent.getComponent(counter);

                    if (element.isVisible()) {

                        elementDimensions = element.getPreferredSize();

                        // Check prefered size.
                        if (null == elementDimensions) {
                            elementDimensions = element.getMinimumSize();
                        }
                        
                        // Centres on the full parent width, ignoring insets and margins. For
                        // example, width 300 and a component 100 wide give x = 150 - 50 = 100.
                        elementX = halfContainerWidth - 
                                   ((int) elementDimensions.getWidth()) / 2;

                        element.setBounds(elementX, elementY,
                                      (int) elementDimensions.getWidth(),
                                      (int) elementDimensions.getHeight());

                        elementY += elementDimensions.getHeight() + this.vgap;
                    }
                }
            }

            // Right Justified
            else if (this.position == RIGHT) {

               for (int counter = 0; counter < nComps; counter++) {
                    element = parent.getComponent(counter);

                    if (element.isVisible()) {

                        elementDimensions = element.getPreferredSize();

                        // Check prefered size.
                        if (null == elementDimensions) {
                            elementDimensions = element.getMinimumSize();
                        }

                        // The right edge sits at the width minus the right inset and margin. For
                        // example, 300 - 0 - 10 - 100 = 190.
                        elementX = containerWidth - insets.right - 
                                   elementHMargin -
                                   (int) elementDimensions.getWidth();

                        element.setBounds(elementX, elementY,
                                      (int) elementDimensions.getWidth(),
                                      (int) elementDimensions.getHeight());

                        elementY += elementDimensions.getHeight() + this.vgap;
                    }
                }
            }
        } // End synchronize.
    }

    /**
     * Method to add components.
     * @param name Component to be added.
     * @param component Comopnent to be added.
     */
    public void addLayoutComponent(String name, Component component) {
    }
    
    /**
     * Method to remove components.
     * @param component Component to remove.
     */
    public void removeLayoutComponent(Component component) {
    }
}
