/*
 * Reads and writes a binary package made of a 128-byte header followed by four raw byte sections
 * and two newline-separated text lists. Loading buffers the whole input, checks a six-byte ASCII
 * signature, reads the header fields and an offset/length directory in sequence, and cuts each
 * section out of the buffer by its absolute offset. Saving does the reverse: it serializes the two
 * lists first so their sizes are known, lays out the offsets one section after another from 128,
 * then writes the header, 48 reserved bytes and the section bodies in the same order. The stream
 * and file constructors fill every field through load.
 */
package tw.org.seldeno.ext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import tw.org.seldeno.util.DataManipulator;

/**
 * This class represents a CNSPKG packed file to be loaded and saved.
 */
public class Cnspkg {

    public static final int FONT_SUNG = 0;
    public static final int FONT_KAI = 1;

    private int version;
    private int page;
    private int code;
    private boolean isBig5E;
    private int big5;
    private int euc;
    private int ucs;

    private byte[] epsSung;
    private byte[] bmpSung;
    private byte[] epsKai;
    private byte[] bmpKai;

    /**
     * Entries come back uppercased and trimmed after a load; null here makes save write a count of
     * zero and an empty section.
     */
    private List<String> chanjey;
    private List<String> bopomofo;

    /**
     * Only the first 48 bytes are written by save, and shorter arrays are padded with zeros.
     */
    private byte[] reserved;

    /**
     * Arrays and lists are kept by reference, so later changes the caller makes to them show up in
     * what save writes.
     */
    public Cnspkg(int version, int page, int code, boolean isBig5E, int big5,
            int euc, int ucs, byte[] epsSung, byte[] bmpSung, byte[] epsKai,
            byte[] bmpKai, List<String> chanjey, List<String> bopomofo,
            byte[] reserved) {
        this.version = version;
        this.page = page;
        this.code = code;
        this.isBig5E = isBig5E;
        this.big5 = big5;
        this.euc = euc;
        this.ucs = ucs;

        this.epsSung = epsSung;
        this.bmpSung = bmpSung;
        this.epsKai = epsKai;
        this.bmpKai = bmpKai;

        this.chanjey = chanjey;
        this.bopomofo = bopomofo;

        this.reserved = reserved;
    }

    /**
     * Version 1 with every other field zero, false or null; save treats each null section as
     * empty, so a default instance can be saved as is.
     */
    public Cnspkg() {
        this(1, 0, 0, false, 0, 0, 0, null, null, null, null, null, null, null);
    }

    /**
     * If load throws, no instance is produced, because every field is set only by load.
     */
    public Cnspkg(InputStream in) throws IOException {
        load(in);
    }

    public Cnspkg(File file) throws IOException {
        load(file);
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public boolean isBig5E() {
        return isBig5E;
    }

    public void setBig5E(boolean isBig5E) {
        this.isBig5E = isBig5E;
    }

    public int getBig5() {
        return big5;
    }

    public void setBig5(int big5) {
        this.big5 = big5;
    }

    public int getEuc() {
        return euc;
    }

    public void setEuc(int euc) {
        this.euc = euc;
    }

    public int getUcs() {
        return ucs;
    }

    public void setUcs(int ucs) {
        this.ucs = ucs;
    }

    public byte[] getEpsSung() {
        return epsSung;
    }

    /**
     * Decodes with the platform default charset and throws NullPointerException when no data is
     * set.
     */
    public String toEpsSungString() {
        return new String(epsSung);
    }

    public void setEpsSung(byte[] epsSung) {
        this.epsSung = epsSung;
    }

    public byte[] getBmpSung() {
        return bmpSung;
    }

    public void setBmpSung(byte[] bmpSung) {
        this.bmpSung = bmpSung;
    }

    public byte[] getEpsKai() {
        return epsKai;
    }

    public String toEpsKaiString() {
        return new String(epsKai);
    }

    public void setEpsKai(byte[] epsKai) {
        this.epsKai = epsKai;
    }

    public byte[] getBmpKai() {
        return bmpKai;
    }

    public void setBmpKai(byte[] bmpKai) {
        this.bmpKai = bmpKai;
    }

    public List<String> getChanjey() {
        return chanjey;
    }

    public void setChanjey(List<String> chanjey) {
        this.chanjey = chanjey;
    }

    public List<String> getBopomofo() {
        return bopomofo;
    }

    public void setBopomofo(List<String> bopomofo) {
        this.bopomofo = bopomofo;
    }

    public byte[] getReserved() {
        return reserved;
    }

    public void setReserved(byte[] reserved) {
        this.reserved = reserved;
    }

    /**
     * Load content from an InputStream
     *
     *
     * @param in
     * @throws java.io.IOException
     */
    public void load(InputStream in) throws IOException {
        // The whole stream is buffered because the sections are located by absolute offsets into
        // the data, not read in stream order.
        ByteArrayOutputStream baosOut = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) > 0) {
                baosOut.write(buffer, 0, count);
            }
            baosOut.flush();
        } finally {
            baosOut.close();
        }

        DataManipulator dmIn = new DataManipulator(baosOut.toByteArray());

        // A wrong signature is reported as IllegalArgumentException, not IOException, so callers
        // catching only IOException will not see it.
        if (!"CNSPKG".equals(new String(dmIn.read(6), "ASCII"))) {
            throw new IllegalArgumentException("Input data is not CNSPKG format!");
        }

        version = dmIn.readUnsignedShort(false);
        page = dmIn.readUnsignedShort(false);
        code = dmIn.readUnsignedShort(false);
        // Any stored value other than 1 loads as false; save writes only 1 or 0.
        isBig5E = dmIn.readUnsignedShort(false) == 1;
        big5 = dmIn.readUnsignedShort(false);
        euc = (int) dmIn.readUnsignedLong(false);
        ucs = (int) dmIn.readUnsignedLong(false);
        int offset = (int) dmIn.readUnsignedLong(false);
        int length = (int) dmIn.readUnsignedLong(false);

        // The directory is read sequentially while each section is fetched by offset with peek, so
        // sections may lie anywhere in the data.
        epsSung = dmIn.peek(offset, length);

        offset = (int) dmIn.readUnsignedLong(false);
        length = (int) dmIn.readUnsignedLong(false);

        bmpSung = dmIn.peek(offset, length);

        offset = (int) dmIn.readUnsignedLong(false);
        length = (int) dmIn.readUnsignedLong(false);

        epsKai = dmIn.peek(offset, length);

        offset = (int) dmIn.readUnsignedLong(false);
        length = (int) dmIn.readUnsignedLong(false);

        bmpKai = dmIn.peek(offset, length);

        int count = (int) dmIn.readUnsignedLong(false);
        offset = (int) dmIn.readUnsignedLong(false);
        length = (int) dmIn.readUnsignedLong(false);

        // An empty section splits into one empty token, so the length guard counts it as zero; for
        // example the 6 bytes "AB\nCD\n" trim to "AB\nCD" and give 2 tokens, which must equal the
        // stored count.
        String[] tokens = new String(dmIn.peek(offset, length), "ASCII").trim().split("\n");
        if ((length > 0 ? tokens.length : 0) != count) {
            throw new IllegalArgumentException("The count of chanjey is "
                    + "inconsistent with actuality!");
        }

        chanjey = new ArrayList<String>();

        if (length > 0) {
            for (String token : tokens) {
                // Codes are normalized to uppercase here, so mixed-case entries that were saved
                // come back in uppercase.
                chanjey.add(token.trim().toUpperCase());
            }
        }

        count = (int) dmIn.readUnsignedLong(false);
        offset = (int) dmIn.readUnsignedLong(false);
        length = (int) dmIn.readUnsignedLong(false);

        tokens = new String(dmIn.peek(offset, length), "ASCII").trim().split("\n");
        if ((length > 0 ? tokens.length : 0) != count) {
            throw new IllegalArgumentException(
                    "The count of bopomofo is inconsistent with actuality!");
        }

        bopomofo = new ArrayList<String>();

        if (length > 0) {
            for (String token : tokens) {
                bopomofo.add(token.trim());
            }
        }

        // These are the 48 bytes that follow the last directory field, ending the 128-byte header.
        reserved = dmIn.read(6 * 8);
    }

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
     * Save the content into an OutputStream
     *
     *
     * @param out
     * @throws java.io.IOException
     */
    public void save(OutputStream out)
            throws IOException {
        // The list bodies are built before the header because their byte sizes go into the
        // directory; each entry is trimmed and followed by a newline, so "AB" and "CD" take 6
        // bytes, and characters outside ASCII become replacement bytes.
        ByteArrayOutputStream baosChanjey = new ByteArrayOutputStream();
        if (chanjey != null) {
            for (String token : chanjey) {
                baosChanjey.write(token.trim().getBytes("ASCII"));
                baosChanjey.write('\n');
            }
            baosChanjey.flush();
        }

        ByteArrayOutputStream baosBopomofo = new ByteArrayOutputStream();
        if (bopomofo != null) {
            for (String token : bopomofo) {
                baosBopomofo.write(token.trim().getBytes("ASCII"));
                baosBopomofo.write('\n');
            }
            baosBopomofo.flush();
        }

        DataManipulator dmOut = new DataManipulator();

        dmOut.write("CNSPKG".getBytes("ASCII"));

        dmOut.writeUnsignedShort(version, false);
        dmOut.writeUnsignedShort(page, false);
        dmOut.writeUnsignedShort(code, false);
        dmOut.writeUnsignedShort(isBig5E ? 1 : 0, false);
        dmOut.writeUnsignedShort(big5, false);
        dmOut.writeUnsignedLong(euc, false);
        dmOut.writeUnsignedLong(ucs, false);
        // data sections start right after the 128-byte header
        int offset = 128;

        // Offsets are cumulative; with a 100-byte epsSung and a null bmpSung, epsSung sits at 128
        // with length 100, bmpSung at 228 with length 0, and epsKai also starts at 228.
        dmOut.writeUnsignedLong(offset, false);
        dmOut.writeUnsignedLong(epsSung != null ? epsSung.length : 0L, false);
        offset += (epsSung != null ? epsSung.length : 0);

        dmOut.writeUnsignedLong(offset, false);
        dmOut.writeUnsignedLong(bmpSung != null ? bmpSung.length : 0L, false);
        offset += (bmpSung != null ? bmpSung.length : 0);

        dmOut.writeUnsignedLong(offset, false);
        dmOut.writeUnsignedLong(epsKai != null ? epsKai.length : 0L, false);
        offset += (epsKai != null ? epsKai.length : 0);

        dmOut.writeUnsignedLong(offset, false);
        dmOut.writeUnsignedLong(bmpKai != null ? bmpKai.length : 0L, false);
        offset += (bmpKai != null ? bmpKai.length : 0);

        // The stored count is the list size, which load checks against the number of
        // newline-separated tokens it finds.
        dmOut.writeUnsignedLong(chanjey != null ? chanjey.size() : 0L, false);
        dmOut.writeUnsignedLong(offset, false);
        dmOut.writeUnsignedLong(baosChanjey.size(), false);
        offset += baosChanjey.size();

        dmOut.writeUnsignedLong(bopomofo != null ? bopomofo.size() : 0L, false);
        dmOut.writeUnsignedLong(offset, false);
        dmOut.writeUnsignedLong(baosBopomofo.size(), false);
        offset += baosBopomofo.size();

        // Exactly 48 reserved bytes are written whatever the array length, keeping the header at
        // the size the offsets above assume.
        for (int i = 0; i < (6 * 8); i++) {
            dmOut.writeByte((reserved != null && i < reserved.length)
                    ? (short) reserved[i] : (short) 0);
        }

        // Bodies must be written in the same order in which their offsets were computed;
        // reordering these blocks would point the directory at the wrong bytes.
        if (epsSung != null) {
            dmOut.write(epsSung);
        }

        if (bmpSung != null) {
            dmOut.write(bmpSung);
        }

        if (epsKai != null) {
            dmOut.write(epsKai);
        }

        if (bmpKai != null) {
            dmOut.write(bmpKai);
        }

        // A null list leaves its buffer empty, matching the zero length already recorded in the
        // directory.
        if (chanjey != null) {
            dmOut.write(baosChanjey.toByteArray());
        }

        if (bopomofo != null) {
            dmOut.write(baosBopomofo.toByteArray());
        }

        // The package is built fully in memory and written with one call; the stream is not closed
        // here.
        out.write(dmOut.getData());
    }

    /**
     * Save the content into a file
     *
     *
     * @param file
     * @throws java.io.FileNotFoundException
     * @throws java.io.IOException
     */
    public void save(File file) throws FileNotFoundException, IOException {
        // The file stream is closed even when serialization or writing fails.
        FileOutputStream fosOut = new FileOutputStream(file);
        try {
            save(fosOut);
        } finally {
            fosOut.close();
        }
    }
}
