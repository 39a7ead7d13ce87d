/*
 * Converts objects to and from byte arrays with standard Java serialization, so values must
 * implement Serializable and the reading side needs the same classes. Passing the result of
 * toBytes to fromBytes yields a new object graph.
 */
package edu.cmu.casos.sorascs.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SerializationUtils { 
  private SerializationUtils() { 
  } 

  // serialize object to a byte array 
  public static byte[] toBytes(Object obj) throws IOException { 
    if (obj == null) { 
      throw new IllegalArgumentException("obj == null"); 
    } 
    ByteArrayOutputStream bytes = new ByteArrayOutputStream(); 
    ObjectOutputStream oos = null; 

    // Closing oos before toByteArray flushes its buffered block data; reading the array first
    // could miss the tail.
    oos = new ObjectOutputStream(bytes); 
    oos.writeObject(obj); 
    oos.close(); 
    bytes.close(); 

    return bytes.toByteArray(); 
  } 

  // deserialize from a byte array 
  public static Object fromBytes(byte[] data) throws IOException { 
    if (data == null) { 
      throw new IllegalArgumentException("data == null"); 
    } 
    if (data.length == 0) { 
      throw new IllegalArgumentException("data.length == 0"); 
    } 
    ByteArrayInputStream bytes = new ByteArrayInputStream(data); 
    ObjectInputStream ois = null; 
    Object obj = null; 
    ois = new ObjectInputStream(bytes); 
    try { 
      obj = ois.readObject(); 
    } catch (IOException e) { 
      // just rethrow 
      throw e; 
    } catch (ClassNotFoundException e) { 
      // rethrow possible ClassNotFoundException as IOException 
      throw new IOException("Failed to unmarshall object.", e); 
    } 
    ois.close(); 
    // Bytes left after the first object are rejected, so an array holding two serialized objects
    // fails.
    if (bytes.available() != 0) { 
      // something is amiss... 
      throw new IOException("Byte stream not fully consumed."); 
    } 
    bytes.close(); 
    return obj; 
  } 
}
