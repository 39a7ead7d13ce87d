package edu.cmu.casos.parser.view;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.filechooser.FileSystemView;

/**
 * A label that can be dragged and carries a cargo string, separate from its displayed text, as the
 * drag payload.
 */
public class DragLabel extends JLabel
{

    String cargo="";
    Cursor cursor;
    public void setCargo(String c)
    {
        cargo=c;
    }
    public String getCargo()
    {
        return cargo;
    }
    /**
     * Uses the default drag action, copy, since dragAction keeps its field initializer here.
     */
    public DragLabel(String display,String cargo)
    {
        super();
        setText(display);
        setCargo(cargo);
        setOpaque(true);
        dragSource = DragSource.getDefaultDragSource();
        dgListener = new DGListener();
        dsListener = new DSListener();
        dragSource.createDefaultDragGestureRecognizer(this,dragAction,dgListener);

    }

    /**
     * Accepts only the standard DnDConstants action values and throws IllegalArgumentException for
     * anything else. The text doubles as display, and the cargo stays empty.
     */
    public DragLabel(String s,int a)
    {
        super();
        if(a != DnDConstants.ACTION_NONE &&
                a != DnDConstants.ACTION_COPY &&
                a != DnDConstants.ACTION_MOVE &&
                a != DnDConstants.ACTION_COPY_OR_MOVE &&
                a != DnDConstants.ACTION_LINK)
            throw new IllegalArgumentException("action"+a);
        // Must be set before the gesture recognizer is created, because the recognizer is
        // registered with this action mask.
        dragAction = a;
        setText(s);
        setOpaque(true);


        dragSource = DragSource.getDefaultDragSource();
        dgListener = new DGListener();
        dsListener = new DSListener();
        dragSource.createDefaultDragGestureRecognizer(this,dragAction,dgListener);

    }

    class DGListener implements DragGestureListener
    {
        public void dragGestureRecognized(DragGestureEvent e)
        {
            System.out.println(e.getDragAction());
            // Bitwise test: a gesture whose action shares no bit with dragAction is ignored, e.g.
            // move (2) against copy (1) gives 0.
            if((e.getDragAction()&dragAction)==0) return;
            System.out.println("kicking off drag in DragLabel.DGListener.dragGestureRecognized()");
            // The payload is the cargo string, not the visible text.
            Transferable transferable = new StringSelection(getCargo());
            try
            { 
                // The drag starts here with the no-drop cursor. The image branch below then calls
                // startDrag a second time.
                e.startDrag(DragSource.DefaultCopyNoDrop,
                        transferable, dsListener);
                System.out.println("DRAG IMAGE SUPPORT (in DragLabel.DGListener.dragGestureRecognized()):" + DragSource.isDragImageSupported());
                java.net.URL imgURL = DragLabel.class.getResource("images/networkicon.gif");
                System.out.println("DRAG IMAGE in DragLabel.DGListener.dragGestureRecognized():" + imgURL);
                if (DragSource.isDragImageSupported()) 
                {
                    try {
                        Image image = ImageIO.read(imgURL);
                        e.startDrag (DragSource.DefaultCopyDrop,
                                image,
                                new Point(0,0),
                                transferable,dsListener);
                    } catch (IOException err) {
                    }

                } else {
                    new Cursor(Cursor.WAIT_CURSOR);


                    File temp = new File("C:/","myfile.txt");
                    FileSystemView fsv = FileSystemView.getFileSystemView();
                    Icon icn = fsv.getSystemIcon(temp);
                    if (icn == null) return;

                    Toolkit tk = Toolkit.getDefaultToolkit();
                    Dimension dim = tk.getBestCursorSize(icn.getIconWidth(),icn.getIconHeight());
                    BufferedImage buff = new BufferedImage(dim.width,dim.height,BufferedImage.TYPE_INT_ARGB);

                    JTextArea t = new JTextArea("hello world");
                    icn.paintIcon(t,buff.getGraphics(),0,0);
                    // The cursor built here is what the DSListener callbacks install; it stays
                    // null until this branch has run.
                    cursor = tk.createCustomCursor(buff,new Point(0,0),"billybob");
                    tk.createCustomCursor(buff,new Point(0,0),"billybob");
                }
            }

            catch(InvalidDnDOperationException idoe)
            { System.out.println(idoe);idoe.printStackTrace();}

        }
    }//end inner class

    //Drag source listener
    class DSListener implements DragSourceListener
    {
        // This method is invoked to signify that the Drag and Drop
        // operation is complete. The getDropSuccess() method of
        // the DragSourceDropEvent can be used to
        // determine the termination state. The getDropAction() method
        // returns the operation that the drop site selected
        // to apply to the Drop operation. Once this method is complete, we
        // should remove any cursors that we may have installed
        // during the preceding drag operation.
        public void dragDropEnd(DragSourceDropEvent e)
        {
            if(!e.getDropSuccess()){
                System.out.println("DragLabel.DSListener.dragDropEnd()not successful");
                return;
            }

            System.out.println("DragLabel.DSListener.dragDropEnd() dragdropend action " +
                    e.getDropAction());

            // Action 2 is ACTION_MOVE, so a successful move clears the label text, while a copy
            // leaves it unchanged.
            if(e.getDropAction() == 2)
            {
                setText("");
            }
        }


        // This method is invoked when the cursor enters a
        // platform-dependent drop site that can accept the
        // dragged item based on the selected drop action.
        public void dragEnter(DragSourceDragEvent e)
        {
            System.out.println("DragLabel.DSListener.dragEnter()draglabel enter " + e);
            DragSourceContext context = e.getDragSourceContext();
            int myaction = e.getDropAction();
            if( (myaction & dragAction) !=0)
            {
                context.setCursor(DragSource.DefaultCopyDrop);
            }
            else
            {
                context.setCursor(DragSource.DefaultCopyNoDrop);
            }

            // Overrides the drop or no-drop cursor chosen just above with the stored custom
            // cursor.
            context.setCursor(cursor);



        }

        // This method is invoked when the cursor is moved over
        // a platform-dependent drop site that can accept the
        // dragged item based on the current drop action.
        public void dragOver(DragSourceDragEvent e)
        {
            // e.getDropAction gives int someint action=1=copy,2=move...etc.
            DragSourceContext context = e.getDragSourceContext();
            int sa = context.getSourceActions();
            int ua = e.getUserAction();
            int da = e.getDropAction();
            int ta = e.getTargetActions();
            System.out.println("DragLabel.DSListener.dragOver()dl dragOver source actions" + sa);
            System.out.println("DragLabel.DSListener.dragOver()user action" + ua);
            System.out.println("DragLabel.DSListener.dragOver()drop actions" + da);
            System.out.println("DragLabel.DSListener.dragOver()target actions" + ta);


            context.setCursor(cursor);
        }


        // This method is invoked when the cursor is moved away
        // from a platform-dependent drop site that can accept the
        // dragged item.
        public void dragExit(DragSourceEvent e)
        {
            System.out.println("DragLabel.DSListener.dragExit()draglabel exit " + e);
            DragSourceContext context = e.getDragSourceContext();
            context.setCursor(cursor);


        }

        // This method is invoked when the operation that
        // the drop site selected to apply to the Drop operation
        // has changed in response to user action.
        public void dropActionChanged(DragSourceDragEvent e)
        {
            DragSourceContext context = e.getDragSourceContext();
            context.setCursor(DragSource.DefaultCopyNoDrop);
            context.setCursor(cursor);
        }




    }// end nested class

    //---- data members ----

    private DragSource dragSource;
    private DragGestureListener dgListener;
    private DragSourceListener dsListener;


    //---- optional main method for testing ----

    public static void main(String args[])
    {
        JFrame f = new JFrame();
        f.setTitle("DragLabel test");

        Container cont = f.getContentPane();
        DragLabel l = new DragLabel("Here is some text","Here is some text");
        l.setBackground(Color.black);
        l.setForeground(Color.yellow);



        cont.add(l);

        final WindowListener wl =
                new WindowAdapter()
                {
                    public void windowClosing(WindowEvent e)
                    {System.exit(0);}
                };
        f.addWindowListener(wl);

        f.setSize(300,300);
        f.setVisible(true);
    }

    /**
     * Defaults to copy; the second constructor replaces it with its validated argument.
     */
    private int dragAction = DnDConstants.ACTION_COPY;

}
