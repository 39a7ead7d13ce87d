package edu.cmu.casos.sorascs.services.data.project;

/**
 * A user's project and the users it is shared with (acl: "user;" entries).
 */
public class Project {

    private int id;
    private String name;
    private String owner;
    /**
     * Users the project is shared with, each written as a name followed by ';'.
     */
    private String acl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getAcl() {
        return acl;
    }

    public void setAcl(String acl) {
        this.acl = acl;
    }
}
