/*
 * Lists the Talkwalker nodesets, each pairing the id string given to its constructor with a
 * NodesetType, which getId and getType expose for EnumUtility.IEnumNodeset.
 */
package edu.cmu.casos.dataimport.talkwalker;

import edu.cmu.casos.dataimport.EnumUtility;
import edu.cmu.casos.metamatrix.NodesetType;

public class TalkwalkerSchema {

  public enum Nodeset implements EnumUtility.IEnumNodeset {

    URL("URL", NodesetType.Location),
    AUTHOR("Title", NodesetType.Knowledge),
    DOMAIN_URL("Domain_URL", NodesetType.Location),
    HOST_URL("Host_URL", NodesetType.Location),
    ENTITY("Entity", NodesetType.Resource),
    IMAGE("Image", NodesetType.Resource),
    VIDEO("Video", NodesetType.Resource),
    MATCHED_PROFILE("Matched_Profile", NodesetType.Task),
    AGENT("Author", NodesetType.Agent),
    SOURCE("Source", NodesetType.Organization);

    private NodesetType type;
    /**
     * Package-private, so code in this package can read it directly as well as through getId.
     */
    String id;

    private Nodeset(String id, NodesetType type) {
      this.id = id;
      this.type = type;
    }

    public NodesetType getType() {
      return type;
    }

    public String getId() {
      return id;
    }
  }

}
