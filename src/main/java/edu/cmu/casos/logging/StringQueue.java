package edu.cmu.casos.logging;

/**
 * The {@link StringQueue} class encapsulates a {@link StringBuffer} that
 * enforces a queue-like interface. This class assumes that threads are
 * synchronized by a higher-level synchronization structure.
 * 
 *
 */
public class StringQueue
{
	/**
	 * Never null; the queue front is index 0.
	 */
	private StringBuffer stringBuffer = null;
	
	public StringQueue()
	{
		this.stringBuffer = new StringBuffer();
	}
	
	public StringQueue(StringBuffer stringBuffer)
	{
		this.setStringBuffer(stringBuffer);
	}
	
	private void setStringBuffer(StringBuffer stringBuffer)
	{
		if (stringBuffer == null)
		{
			throw new NullPointerException("The given StringBuffer cannot be null");
		}
		this.stringBuffer = stringBuffer;
	}
	
	/**
	 * Appends the given string to the end of the queue.
	 * 
	 *
	 * @return This queue.
	 */
	public StringQueue enqueue(String string)
	{
		if (string == null)
		{
			throw new NullPointerException("The given String cannot be null.");
		}
		this.stringBuffer.append(string);
		return this;
	}

	public boolean hasLine()
	{
		// True once any complete line, ending in a newline, is buffered.
		return (stringBuffer.indexOf("\n") >= 0);
	}

	/**
	 * Returns null when no newline is buffered, leaving a partial line queued. For "ab\ncd" it
	 * returns "ab\n" and leaves "cd".
	 */
	public String dequeueLine()
	{
		if (isEmpty())
		{
			return null;
		}
		int firstLineIndex = stringBuffer.indexOf("\n");
		if (firstLineIndex >= 0)
		{
			return dequeue(firstLineIndex + 1);
		}
		else
		{
			return null;
		}
	}

	public String peekLine()
	{
		if (isEmpty())
		{
			return null;
		}
		int firstLineIndex = stringBuffer.indexOf("\n");
		if (firstLineIndex >= 0)
		{
			return peek(firstLineIndex + 1);
		}
		else
		{
			return null;
		}
	}

	public void deleteLine()
	{
		if (isEmpty())
		{
			return;
		}
		int firstLineIndex = stringBuffer.indexOf("\n");
		if (firstLineIndex >= 0)
		{
			delete(firstLineIndex + 1);
		}
	}

	/**
	 * Takes up to the last newline. For "a\nb\nc" it returns "a\nb\n" and leaves "c".
	 */
	public String dequeueLines()
	{
		if (isEmpty())
		{
			return null;
		}
		int lastLineIndex = stringBuffer.lastIndexOf("\n");
		if (lastLineIndex >= 0)
		{
			return dequeue(lastLineIndex + 1);
		}
		else
		{
			return null;
		}
	}

	public String peekLines()
	{
		if (isEmpty())
		{
			return null;
		}
		int lastLineIndex = stringBuffer.lastIndexOf("\n");
		if (lastLineIndex >= 0)
		{
			return peek(lastLineIndex + 1);
		}
		else
		{
			return null;
		}
	}

	public void deleteLines()
	{
		if (isEmpty())
		{
			return;
		}
		int lastLineIndex = stringBuffer.lastIndexOf("\n");
		if (lastLineIndex >= 0)
		{
			delete(lastLineIndex + 1);
		}
	}

	/**
	 * Returns null on an empty queue.
	 */
	public String dequeueAll()
	{
		String all = peekAll();
		deleteAll();
		return all;
	}

	public String peekAll()
	{
		if (isEmpty())
		{
			return null;
		}
		return peek(getLength());
	}

	public void deleteAll()
	{
		if (isEmpty())
		{
			return;
		}
		delete(getLength());
	}
	
	/**
	 * Returns the first endIndex characters in this queue and removes 
	 * them from this queue.
	 * 
	 *
	 * @param endIndex The first position of this queue to exclude from the
	 * 		returned string.
	 * 
	 * @return The first endIndex characters of this queue.
	 */
	public String dequeue(int endIndex)
	{
		String returnString = peek(endIndex);
		delete(endIndex);
		return returnString;
	}

	/**
	 * Throws on an empty queue even when endIndex is 0, so callers test isEmpty first.
	 */
	public String peek(int endIndex)
	{
		if (isEmpty())
		{
			throw new UnsupportedOperationException("The queue cannot be dequeued when it is empty.");
		}
		if (endIndex > getLength())
		{
			throw new IllegalArgumentException("The given endIndex cannot be greater than the length of the buffer.");
		}
		return stringBuffer.substring(0, endIndex);
	}
	
	/**
	 * Removes the first endIndex characters of this {@link StringQueue}.
	 * 
	 *
	 * @param endIndex The first position of this queue to keep.
	 */
	public void delete(int endIndex)
	{
		// StringBuffer.delete clamps an endIndex past the length, so this clears the buffer
		// instead of throwing.
		stringBuffer.delete(0,endIndex);
	}

	public int getLength()
	{
		return stringBuffer.length();
	}

	public boolean isEmpty()
	{
		return (getLength() == 0);
	}
}
