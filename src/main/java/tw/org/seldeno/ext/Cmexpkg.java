package tw.org.seldeno.ext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import tw.org.seldeno.util.CommonUtil;
import tw.org.seldeno.util.DataManipulator;

/**
 * This class represents a cmexpkg package file to be loaded and saved.
 */
public class Cmexpkg {

    /**
     * The class implements a table to be added into a cmexpkg
     */
    public static class PkgTable {

        public static final short FLAG_INFO = 0;

        public static final short FLAG_FONT_PROP = 1;

        public static final short FLAG_OLF = 2;

        private String tag;

        private short flag;

        private byte[] data;

        /**
         * The constructor of a table that is responsible to be added into a
         * cmexpkg
         *
         *
         * @param tag  A tag indicating the content. Characters beyond eight
         *             are ignored, while fewer characters are filled by
         *             spaces.
         * @param flag Valid values are: PkgTable.FLAG_INFO (0),
         *             PkgTable.FLAG_FONT_PROP (1), PkgTable.FLAG_OLF (2)
         * @param data The binary content of the table
         */
        public PkgTable(String tag, short flag, byte[] data) {
            setTag(tag);
            setFlag(flag);
            setData(data);
        }

        /**
         * Get the tag of the table, padded to eight characters
         *
         *
         * @return the tag
         */
        public String getTag() {
            return tag;
        }

        /**
         * Set a tag for indicating the content of the table
         *
         *
         * @param tag A tag indicating the content. Characters beyond eight
         *            are ignored, while fewer characters are filled by
         *            spaces.
         */
        public void setTag(String tag) {
            this.tag = tag + "        ";
            this.tag = this.tag.substring(0, 8);
        }

        /**
         * Get the flag of the table
         *
         *
         * @return PkgTable.FLAG_INFO (0), PkgTable.FLAG_FONT_PROP (1), or
         *         PkgTable.FLAG_OLF (2)
         */
        public short getFlag() {
            return flag;
        }

        /**
         * Set the flag of the table
         *
         *
         * @param flag Valid values are: PkgTable.FLAG_INFO (0),
         *             PkgTable.FLAG_FONT_PROP (1), PkgTable.FLAG_OLF (2)
         */
        public void setFlag(short flag) {
            this.flag = flag;
        }

        /**
         * Get the data of the table
         *
         *
         * @return The binary content of the table
         */
        public byte[] getData() {
            return data;
        }

        /**
         * Set the data of the table
         *
         *
         * @param data The binary content of the table
         */
        public void setData(byte[] data) {
            this.data = data;
        }

    }

    private String name = "cMEXpkg ";

    private short version = 1;

    private short numTables;

    private short tableLength = 18;

    private Vector<PkgTable> tables = new Vector<PkgTable>();

    /**
     * Load content from a file
     *
     *
     * @param file
     * @throws java.io.IOException
     */
    public void load(File file) throws IOException {
        FileInputStream fisIn = new FileInputStream(file);
        try {
            load(fisIn);
        } finally {
            fisIn.close();
        }
    }

    /**
     * Load content from a InputStream
     *
     *
     * @param in
     * @throws java.io.IOException
     */
    public void load(InputStream in) throws IOException {
        ByteArrayOutputStream baosOut = new ByteArrayOutputStream();
        try {
            CommonUtil.copy(in, baosOut);
        } finally {
            baosOut.close();
        }

        DataManipulator dmIn = new DataManipulator(baosOut.toByteArray());

        if (!name.equals(new String(dmIn.read(name.length()), "ASCII"))) {
            throw new IllegalArgumentException("Input data is not CNSPKG format!");
        }

        version = dmIn.readShort();
        numTables = dmIn.readShort();
        tableLength = dmIn.readShort();

        clearTable();

        String tag;
        short flag;
        int offset;
        int length;
        byte[] data;

        for (int i = 0; i < numTables; i++) {
            tag = new String(dmIn.read(name.length()), "ASCII");
            flag = dmIn.readShort();
            offset = (int) dmIn.readUnsignedLong();
            length = (int) dmIn.readUnsignedLong();

            data = dmIn.peek(offset, length);

            addTable(new PkgTable(tag, flag, data));
        }
    }

    /**
     * Save the content into a file
     *
     *
     * @param file
     * @throws java.io.IOException
     */
    public void save(File file) throws IOException {
        FileOutputStream fosOut = new FileOutputStream(file);
        try {
            save(fosOut);
        } finally {
            fosOut.close();
        }
    }

    /**
     * Save the content into an OutputStream
     *
     *
     * @param out
     * @throws java.io.IOException
     */
    public void save(OutputStream out) throws IOException {
        out.write(getData());
    }

    /**
     * Get the binary data of the cmexpkg
     * @return the serialized package
     * @throws java.io.UnsupportedEncodingException
     */
    public byte[] getData() throws UnsupportedEncodingException {
        DataManipulator dmOut = new DataManipulator();

        dmOut.write(name.getBytes("ASCII"));

        dmOut.writeUnsignedShort(version);
        dmOut.writeUnsignedShort(getNumTables());
        dmOut.writeUnsignedShort(tableLength);

        int tableOffset = dmOut.getPointer();
        int dataOffset;

        dmOut.write(new byte[getNumTables() * tableLength]); // padding dummy for the table directory section

        PkgTable pkgtable;
        byte[] data;

        for (int i = 0; i < getNumTables(); i++) {
            // update the offset of pkgtable content
            dataOffset = dmOut.getPointer();

            pkgtable = getTable(i);
            data = pkgtable.getData();

            // update the content of pkgtable into the pkgtable section
            dmOut.setPointer(tableOffset + i * tableLength);
            dmOut.write(pkgtable.getTag().getBytes("ASCII"));
            dmOut.writeUnsignedShort(pkgtable.getFlag());
            dmOut.writeFixed(dataOffset);
            dmOut.writeFixed(data.length);

            // move to EOF and update the data content of pkgtable into as well
            dmOut.setPointer(dataOffset);
            dmOut.write(pkgtable.getData());
        }

        return dmOut.getData();
    }

    public boolean addTable(PkgTable pkgTable) {
        synchronized (tables) {
            return tables.add(pkgTable);
        }
    }

    public PkgTable setTable(int idx, PkgTable pkgTable) {
        synchronized (tables) {
            return tables.set(idx, pkgTable);
        }
    }

    public PkgTable getTable(String tag, short flag) {
        PkgTable pkgtable;

        synchronized (tables) {
            for (int i = 0; i < tables.size(); i++) {
                pkgtable = tables.get(i);

                if (pkgtable.getTag() != null
                        && tag != null
                        && pkgtable.getTag().trim().equalsIgnoreCase(tag.trim())
                        && flag == pkgtable.getFlag()) {
                    return pkgtable;
                }
            }
        }

        return null;
    }

    public PkgTable getTable(String tag) {
        PkgTable pkgtable;

        synchronized (tables) {
            for (int i = 0; i < tables.size(); i++) {
                pkgtable = tables.get(i);

                if (pkgtable.getTag() != null
                        && tag != null
                        && pkgtable.getTag().trim().equalsIgnoreCase(tag.trim())) {
                    return pkgtable;
                }
            }
        }

        return null;
    }

    public PkgTable getTable(int idx) {

        synchronized (tables) {
            return tables.get(idx);
        }
    }

    public void clearTable() {

        synchronized (tables) {
            tables.clear();
        }
    }

    public byte[] getTableData(int idx) {
        return getTableData(getTable(idx));
    }

    public byte[] getTableData(String tag) {
        return getTableData(getTable(tag));
    }

    public byte[] getTableData(String tag, short flag) {
        return getTableData(getTable(tag, flag));
    }

    public byte[] getTableData(PkgTable pkgtable) {
        return pkgtable != null ? pkgtable.getData() : null;
    }

    public int getNumTables() {

        synchronized (tables) {
            return tables.size();
        }
    }
}
