package tw.org.seldeno.ttf;

/**
 * The <code>post</code> table of TrueType file.<p>
 *
 * Its data is kept as read, so that it is written back unchanged.
 *
 * @see TableImpl
 */
public class TablePost extends TableImpl {

    /**
     * TablePost's constructor with data specified.
     *
     * @param data byte array of the post table
     */
    public TablePost(byte[] data) {
        super("post", data);
    }
}
