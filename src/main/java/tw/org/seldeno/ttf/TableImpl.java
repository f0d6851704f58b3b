package tw.org.seldeno.ttf;

/**
 * Default implementation of table interface.<p>
 *
 * This implementation is primarily used by the library for unknown, 
 * or unprocessable tables.<p>
 *
 * A <code>TableImpl</code> object contains a tag and the data which 
 * could be parsed.<br>
 * <code>getData()</code> of <code>TableImpl</code> object always 
 * returns the data as passed into constructor.<p>
 *
 * @see Table
 */
public class TableImpl extends Table {

    private String tag;

    private byte[] data;

    /**
     * TableImpl's constructor with tag and data specified.
     *
     * @param tag a 4 char string
     * @param data byte array
     */
    public TableImpl(String tag, byte[] data) {
        this.tag = tag;
        this.data = data;
    }

    //
    // Table
    //
    public String getTag() {
        return tag;
    }

    public byte[] getData() {
        return data;
    }
}
