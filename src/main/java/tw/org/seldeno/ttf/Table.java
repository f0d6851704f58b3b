package tw.org.seldeno.ttf;

import java.util.Arrays;

/**
 * This class represents a table object of TrueType or OpenType file.
 * 
 */
public abstract class Table {

    /** 
     * Retrieves a 4 char string tag identifier. 
     */
    public abstract String getTag();

    /**
     * Retrieves data of this object. 
     */
    public abstract byte[] getData();

    //
    // Object
    //
    public boolean equals(Object obj) {
        if (!(obj instanceof Table)) {
            return false;
        }
        Table cmp = (Table) obj;
        byte[] originData = getData();
        byte[] cmpData = cmp.getData();
        boolean isEqual = Arrays.equals(originData, cmpData);
        if (!isEqual) {
            return false;
        }
        return true;
    }
}
