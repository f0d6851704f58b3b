/*
 * Splits a glyf table into one glyph object per glyph using the offsets of a TableLoca, and
 * serializes the glyphs back while rewriting that same loca's offsets to match. Glyph i spans from
 * offset i to offset i + 1, so the list holds one entry fewer than the loca has offsets. Because
 * getData clears and refills the shared TableLoca, the loca reflects the new layout only after
 * getData has run.
 */
package tw.org.seldeno.ttf;

import java.util.Vector;

import tw.org.seldeno.util.DataManipulator;

/**
 * This class represents a <code>glyf</code> table object of TrueType 
 * or OpenType file.
 * 
 */
public class TableGlyf extends Table {

    // Reference to table LOCA
    private TableLoca tableLoca;

    // vector of Glyph objects 
    private Vector glyphs = new Vector();

    /**
     * Constructs <code>TableGlyf</code> by parsing raw data.
     *
     * @param tableLoca reference to table LOCA
     * @param data byte array of this table object.
     */
    public TableGlyf(TableLoca tableLoca, byte[] data) {

        // The loca must be set and already hold its offsets before the loop below, since it
        // decides both how many glyphs are read and where each one starts.
        setTableLoca(tableLoca);

        // let ``data`` to be a data manipulator
        DataManipulator dmIn = new DataManipulator(data);

        // assume ``glyphs.size() == 0`` by reference of loca
        for(int i = 0; i < this.tableLoca.getOffsetCount() - 1; i++) {
            long offset = this.tableLoca.getOffset(i);

            // Equal neighbouring offsets mean a glyph with no data. It is stored as the shared
            // GlyphEmpty instance so every index still gets exactly one entry and list positions
            // keep matching glyph indices.
            if (offset != this.tableLoca.getOffset(i + 1)) {
                if (offset < 0 || offset >= data.length) {
                    throw new IllegalArgumentException(
                            "Glyph offset out of range! offset = " + offset);
                }
                dmIn.setPointer((int) offset);
                // The leading signed 16-bit contour count picks the glyph kind: zero or more is a
                // simple glyph, -1 is a composite, and any other negative value is rejected.
                short numberOfContours = dmIn.peekShort();
                if (numberOfContours >= 0) {
                    addGlyph(new GlyphSimple(dmIn));
                } else if (numberOfContours == -1) {
                    addGlyph(new GlyphComposite(dmIn));
                } else {
                    throw new IllegalArgumentException(
                            "Unknown glyph type! numberOfContours = " + numberOfContours);
                }
            } else {
                GlyphEmpty emptyGlyph = GlyphEmpty.getInstance();
                addGlyph(emptyGlyph);
            }
        }
    }

    //
    // Table
    //

    /** 
     * Returns a 4 char string ``glyf``.
     *
     * @see Table#getTag()
     */
    public String getTag() {
        return "glyf";
    }

    /**
     * Retrieves data of this object.
     *
     * @see Table#getData()
     */
    public byte[] getData() {
        synchronized (glyphs) {
            DataManipulator dmOut = new DataManipulator();

            // Rebuilds the loca from scratch: a first offset of 0, then the running end after each
            // glyph, giving count + 1 offsets. Example: glyphs of 12 bytes, null and 20 bytes give
            // offsets 0, 12, 12, 32.
            tableLoca.clearOffset();
            tableLoca.addOffset(new Long(dmOut.getPointer()));

            for (int i = 0; i < getGlyphCount(); i++) {
                Glyph glyph = getGlyph(i);

                // A null entry writes nothing, so the same offset repeats and the constructor
                // would read that slot back as an empty glyph.
                if (glyph != null) {
                    dmOut.write(glyph.getData());
                }
                tableLoca.addOffset(new Long(dmOut.getPointer()));
            }

            return dmOut.getData();
        }
    }

    //
    // TableGlyf
    //
    public void setTableLoca(TableLoca tableLoca) {
        this.tableLoca = tableLoca;
    }

    public TableLoca getTableLoca() {
        return tableLoca;
    }

    public boolean addGlyph(Glyph glyph) {
        synchronized (glyphs) {
            return glyphs.add(glyph);
        }
    }

    public Glyph setGlyph(int index, Glyph glyph) {
        synchronized (glyphs) {
            return (Glyph) glyphs.set(index, glyph);
        }
    }

    public boolean removeGlyph(Glyph glyph) {
        synchronized (glyphs) {
            return glyphs.remove(glyph);
        }
    }

    public Glyph removeGlyph(int index) {
        synchronized (glyphs) {
            return (Glyph) glyphs.remove(index);
        }
    }

    public void clearGlyph() {
        synchronized (glyphs) {
            glyphs.clear();
        }
    }

    public int getGlyphCount() {
        synchronized (glyphs) {
            return glyphs.size();
        }
    }

    public Glyph getGlyph(int index) {
        synchronized (glyphs) {
            return (Glyph) glyphs.get(index);
        }
    }
}
