/*
 * Holds one item as a thumbnail string, a path string and a boolean flag, read back through
 * getters; the two-argument constructor leaves the thumbnail null.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.model;

public class AARUSOFTWORDS_Model_online {
    String thumb;
    String path;
    boolean flag;

    public AARUSOFTWORDS_Model_online(String thumb, String path, boolean flag) {
        this.thumb = thumb;
        this.path = path;
        this.flag = flag;
    }

    public AARUSOFTWORDS_Model_online(String path, boolean flag) {

        this.path = path;
        this.flag = flag;
    }


    public String getThumb() {
        return thumb;
    }



    public String getStrpath() {
        return path;
    }

    public boolean getflag() {
        return flag;
    }
}
