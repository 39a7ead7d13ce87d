package edu.cmu.casos.UIelements;

/**
 * Working directory shared by the file path fields of one session: the first path chosen is kept
 * and offered again when a field is browsed with an empty path.
 */
public class UI_SessionDirectory
{
    /**
     * The only instance; every caller gets this same object, so a path set through one field is
     * seen by all the others.
     */
    private static final UI_SessionDirectory instance = new UI_SessionDirectory();

    private String path;
    /**
     * Kept apart from path: SetPath does not change it, so callers set both.
     */
    private boolean isSet;

    public static UI_SessionDirectory GetInstance()
    {
        return instance;
    }

    public String GetPath()
    {
        return path;
    }

    public void SetPath(String path)
    {
        this.path = path;
    }

    public boolean GetIsSet()
    {
        return isSet;
    }

    public void SetIsSet(boolean isSet)
    {
        this.isSet = isSet;
    }
}
