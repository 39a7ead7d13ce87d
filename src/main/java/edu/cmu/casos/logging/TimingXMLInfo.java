package edu.cmu.casos.logging;

import org.w3c.dom.Node;

/**
 * The purpose of this class is to provide a container for the timing
 * information associated with an XML node along with the amount of time that
 * the code needed to function.
 * @see edu.cmu.casos.logging.TimingXMLDOMAppender
 */
public class TimingXMLInfo implements TimingInfo {

   /**
    * This is the XML node that will be refered to as the "timers"'
    * message.
    */
   private Node node = null;

   /**
    * This is the actual number of milliseconds that the timed code
    * needed to do it's job.
    */
   private long milliseconds = 0;

   /**
    * The constructor accepts a XML node to be used and and number of milliseconds.
    * @param   node         The XML node with messages about the timers.
    * @param   milliseconds        The amount of milliseconds that the resource needed.
    * @throws   NullPointerException   If {@link #setNode(Node)} is expecting
    * to throw a <code>NullPointerException</code>.
    * @throws   IllegalArgumentException   If {@link #setMilliseconds(long)}
    * is expecting to throw an <code>IllegalArgumentException</code>.
    */
   public TimingXMLInfo(final Node node, final long milliseconds) {
      // Node is set before milliseconds, so a null node is reported first even when the duration
      // is also negative.
      this.setNode(node);
      this.setMilliseconds(milliseconds);
   }

   /**
    * The constructor accepts a XML node to be used and a
    * <code>ExecutionTimer</code> which will be queried for the amount of
    * time that the timer recorded.
    * @param   node    The XML node with messages about the timers.
    * @param   timer   The timer to get the number of milliseconds to record.
    * @throws   NullPointerException   If {@link #setNode(Node)} is expecting
    * to throw a <code>NullPointerException</code>.
    * @throws   IllegalArgumentException   If {@link #setMilliseconds(long)}
    * is expecting to throw an <code>IllegalArgumentException</code>.
    * @see edu.cmu.casos.logging.ExecutionTimer
    */
   public TimingXMLInfo(final Node node, final ExecutionTimer timer) {
      // The timer is dereferenced directly, so a null timer throws NullPointerException before the
      // node is checked.
      this(node, timer.getDurationMillisecondsLong());
   }

   /**
    * This method returns the XML node that the container is supposed to be holding.
    * @return   The resulting <code>Node</code> object.
    */
   public Node getNode() {
      return this.node;
   }

   /**
    * This method returns the number of milliseconds that the resource was
    * supposed to use.
    * @return   The number of milliseconds as a <code>long</code>.
    */
   public long getMilliseconds() {
      return this.milliseconds;
   }

   /**
    * This method returns the XML node that the container is supposed to be
    * holding. The difference between this method and
    * {@link #getNode()} is that this returns an object
    * reference to the node that the container is holding.
    * @return   The resulting <code>Object</code> representing the
    * <code>Node</code> object.
    */
   public Object getMessage() {
      // Returns the same node as getNode(); the appender reads getNode(), not this method.
      return this.node;
   }

   /**
    * This method sets the node message property.
    * @param   node The node to be used to describe what the
    * timer was being used for.
    * @throws   NullPointerException   If the given <code>Node</code> is
    * <code>null</code>.
    */
   private void setNode(final Node node) {
      // A null node is rejected here because the appender imports it unchecked and would fail
      // later.
      if (node == null) {
         throw new NullPointerException("The input node cannot be null");
      }
      this.node = node;
   }

   /**
    * This method sets the milliseconds property.
    * @param   milliseconds The number of milliseconds that the
    * timer recorded.
    * @throws   IllegalArgumentException   If the given milliseconds is
    * a negative number.
    */
   private void setMilliseconds(final long milliseconds) {
      // Zero is allowed; only negative durations are rejected, so "milliseconds" in the output is
      // always zero or more.
      if (milliseconds < 0) {
         throw new IllegalArgumentException("The number of milliseconds " +
                                            "cannot be negative.");
      }
      this.milliseconds = milliseconds;
   }
}
