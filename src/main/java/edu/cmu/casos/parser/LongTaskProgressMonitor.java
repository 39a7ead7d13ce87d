package edu.cmu.casos.parser;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

/** 
 * LongTaskProgressMonitor:  Launches a task in a separate thread and
 * monitors progress to let the user know what is going on.
 * This DOES seem to work for its purpose but its always improvement.  A lot of the threading
 * concepts were tough to understand and this might not be tuned to the ultimate
 */

public class LongTaskProgressMonitor extends Thread implements Interruptor /* the "monitor" is really more of a container for the two objects or an Observer role  so it might not be a general purpose class */ {
 
   MonitoredTask task;
   /**
    * Starts true and is only ever set to false by stopThread, so a cancel cannot be undone.
    */
   private volatile boolean letWorkingThreadRun=true;
   ProgressDialog d;
   
   public LongTaskProgressMonitor(MonitoredTask task)
   {
      this.task=task;
      // Must happen before the task starts, so the task can poll getAllowWorkerToRun from its
      // first step.
      task.setInterrupter(this);  //pass along this model so the task can check whether to keep running
	  
      setPriority(Thread.NORM_PRIORITY);
   }


   public void run()  {
     System.out.println("In LongTaskProgressMonitor.run() state:"+this.getState());
	 ParserUtils.showThreads("In runA");
	 System.out.println("In LongTaskProgressMonitor.run() a task:"+task + "  state:"+this.getState()+" isAlive: "+this.isAlive());
	 
     // The dialog shows itself from its constructor, so it appears before the task begins.
     d = new ProgressDialog(this,task.getTitle());
	 System.out.println("In LongTaskProgressMonitor.run() A task:"+task + "  state:"+this.getState()+" isAlive: "+this.isAlive());
	  System.out.println("In LongTaskProgressMonitor.run() A2 task stat:"+task.getCurrentStatus() + "  state:"+this.getState()+" isAlive: "+this.isAlive());
   // A status of 0 is taken to mean the task thread was never started; otherwise run() is called
   // in this thread, which blocks until the task returns.
   if (task.getCurrentStatus()==0)  // if this si the first time.  This is kind of sloppy TEST
   {
	  task.start();
	} else {
     task.run(); // otherwise run the task directly in this thread
	}
	
	
	 // Polls every 100 ms and stops once the task finishes or the operator cancels; a cancel only
	 // ends this loop, and the task has to see the flag itself.
	 while (!task.isFinished() && letWorkingThreadRun) {
       try 
       {
         Thread currentThread = currentThread();
         currentThread.sleep(100);
       }
       catch (Exception e)
       {
         System.out.println(this.getClass()+".run() error: "+e);
         e.printStackTrace();
		 // Any failure while sleeping is handled as a cancel, so the loop ends.
		 this.stopThread();
       }
       // Integer status over max gives a fraction between 0 and 1, for example 30/120 = 0.25; a
       // max of 0 gives infinity or NaN instead of throwing.
       d.setProgress((float)task.getCurrentStatus()/task.getMaxNumber());
     }
	 System.out.println("In LongTaskProgressMonitor.run() C  state:"+this.getState()+" isAlive: "+this.isAlive());
     d.setVisible(false);
	 System.out.println("In LongTaskProgressMonitor.run() C2  state:"+this.getState()+" isAlive: "+this.isAlive());
	 System.out.println("In LongTaskProgressMonitor.run() C3  state:"+this.getState()+" isAlive: "+this.isAlive());
     d = null;
	 System.out.println("In LongTaskProgressMonitor.run() D  state:"+this.getState()+" isAlive: "+this.isAlive());
	 ParserUtils.showThreads("In runB");
     // The flag tells an operator cancel apart from a normal finish for the closing message.
     if (!letWorkingThreadRun) {
	    javax.swing.JOptionPane.showMessageDialog(null, 
	      "Parsing Processed Ended by Operator Request ("+task.getCurrentStatus()+" messages processed)",
		  "For Information", 
		  JOptionPane.INFORMATION_MESSAGE); 
	 }
	 else {
     javax.swing.JOptionPane.showMessageDialog(null, 
	      "Parsing Complete",
		  "For Information", 
		  JOptionPane.INFORMATION_MESSAGE); 
    }
	 System.out.println("In LongTaskProgressMonitor.run() E state:"+this.getState()+" isAlive: "+this.isAlive());
	 
	}

   /**
    * Only clears the flag; no thread is interrupted.
    */
   public void stopThread() {
     letWorkingThreadRun = false;
   }

   //  Here's some ways to get information out of this thread
   // a publically callable function if want to trade out for getters and setters
   public boolean getAllowWorkerToRun() { return letWorkingThreadRun; }
   // could also be used as a getXXXX type attr that could be readable elsewhere.
   
   class ProgressDialog extends JDialog
   {
     LongTaskProgressMonitor th;
     JLabel label;
     JProgressBar pb;
     
     public ProgressDialog(LongTaskProgressMonitor th,String title)
     {
       this.th = th;
       setTitle(title);
       getContentPane().setLayout(new FlowLayout());
       label = new JLabel();
       label.setPreferredSize(new Dimension(75,75));
       getContentPane().add(label);
       // setting "indeterminate" to true so that I don't have to use progress from the long running task
       // this will just keep animating until the run thread is killed
       pb = new JProgressBar(0,100);
       // Indeterminate mode keeps the bar animating whatever value setProgress passes.
       pb.setIndeterminate(true);
       getContentPane().add(pb);
       
       JButton b = new JButton("Cancel");
       b.addActionListener(new ActionListener()
         {
           public void actionPerformed(ActionEvent ae)
           {
             // Cancel only clears the monitor's flag; the dialog closes once run() sees it.
             ProgressDialog.this.th.stopThread();  //  the inner class can simply reference the Outer Class Object that it is inner class of
           }
         }); // function that ends the thread
       getContentPane().add(b);
       pack();
       setVisible(true);
     }
     
     // can call if not indeterminate
     public void setProgress(float progress)
     {
       // normally should only be called with max of 100
       float absoluteValue = progress; // trick to get float abs()
       // Negative values are shown as their magnitude in the label.
       if (absoluteValue < 0) { absoluteValue *= -1; }
       label.setText(absoluteValue + "");
       
       // some test data to check formatting of the progress number
       String symbol="";
       // The fraction is cut to an int, so 0.25 shows as 0; the label only reads 1 once the task
       // is done.
       int iNum = (int) absoluteValue;
       label.setText(symbol + " " + iNum);
       
       // The bar's range is 0 to 100, but it gets the raw fraction, which truncates to 0 or 1.
       pb.setValue((int) progress);
     }
   } //end of inner class definition

}
