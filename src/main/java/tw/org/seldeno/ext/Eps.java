package tw.org.seldeno.ext;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import tw.org.seldeno.ttf.Glyph;
import tw.org.seldeno.ttf.GlyphSimple;
import tw.org.seldeno.ttf.GlyphSimple.Contour;
import tw.org.seldeno.ttf.GlyphSimple.Point;
import tw.org.seldeno.util.DataManipulator;

/**
 * Eps is an EPS glyph data converter. <br>
 * It:
 * <ul>
 * <li>Converts a Glyph to Postscript</li>
 * <li>Converts Postscript back into an OpenType glyph</li>
 * <li>Renders a glyph as a PNG image</li>
 * </ul>
 * 
 */
public class Eps {

    /**
     * Postscript string content.
     */
    private String eps_content;

    private short xMin;
    private short yMin;
    private short xMax;
    private short yMax;

    /**
     * Inner Contour class only for Glyph reconstruction.
     */
    private Contour contour;
    
    /**
     * IntegerVector endPtsContours
     */
    private Vector endPtsContours;

    /**
     * OpenType Glyph
     */
    private Glyph glyph;
    
    /**
     * Unicode
     */
    private int ucode;

    /**
     * Creates an empty Eps Converter.
     */
    public Eps() {
        // do nothing
    }
    
    /**
     * Create Eps Converter and load the given Postscript data.
     * 
     * @param data
     *            EPS Postscript as byte[]
     */
    public Eps(byte[] data) {
        load(data);
    }
    
    /**
     * Create Eps Converter and load the given ttf glyph data.
     * 
     * @param glyph
     *            simply glyph data
     */
    public Eps(Glyph glyph) {
        this.glyph = glyph;
    }

    /**
     * Creates the Eps Converter from the given input stream.
     * 
     * @param in
     *            Eps Postscript data
     * @throws IOException
     */
    public Eps(InputStream in) throws IOException {
        load(in);
    }

    /**
     * Creates the Eps Converter from the given file.
     * 
     * @param file
     *            Eps Postscript data
     * @throws IOException
     */
    public Eps(File file) throws IOException {
        load(file);
    }

    /**
     * Load the postscript data into the converter.
     * 
     * @param data
     *            Eps Postscript data
     */
    public void load(byte[] data) {
        eps_content = new String(data);
        postScript2glyph();
    }

    /**
     * Load the postscript data into the converter.
     * 
     * @param in
     *            InputStream of Eps Postscript data
     * @throws IOException
     */
    public void load(InputStream in) throws IOException {
        ByteArrayOutputStream baosOut = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[1024];

            int count;
            while( (count = in.read(buffer)) > 0 ) {
                baosOut.write(buffer, 0, count);
            }
            baosOut.flush();
        } finally {
            baosOut.close();
        }
        load(baosOut.toByteArray()); // delegate
    }

    /**
     * Loads the Postscript content from the given <code>file</code>.
     * 
     * @param file
     * @throws IOException
     */
    public void load(File file) throws IOException {
        FileInputStream fisIn = new FileInputStream(file);
        try {
            load(fisIn);
        } finally {
            fisIn.close();
        }
    }
    
    public void load(Glyph glyph, int ucode) {
        this.glyph = glyph;
        this.ucode = ucode;
    }
    
    private void initBounds() {
        setxMin(Short.MAX_VALUE);
        setyMin(Short.MAX_VALUE);
        setxMax(Short.MIN_VALUE);
        setyMax(Short.MIN_VALUE);        
    }

    /**
     * Gets the OpenType Glyph reconstructed from the ttf Postsrcipt.
     * 
     * @return glyph OpenType Glyph
     */
    public Glyph getGlyph() {
        return glyph;
    }

    /**
     * Sets the Glyph data
     * 
     * @param glyph
     *            OpenType Glyph
     */
    public void setGlyph(Glyph glyph) {
        this.glyph = glyph;
    }

    /**
     * Parses the Postscript <code>eps_content</code> into an OpenType Glyph.
     */
    public void postScript2glyph() {
        initBounds();
        contour = new GlyphSimple.Contour();
        endPtsContours = new Vector();
        parseEps();
        DataManipulator dm = new DataManipulator(getGlyphData());
        setGlyph(new GlyphSimple(dm));
    }

    /**
     * Sets the OpenType Glyph into Postscript <code>eps_content</code>.
     */
    public void glyph2postScript() {
        // getPostScript builds eps_content
        getPostScript();
    }

    /**
     * Gets the Glyph saved as Postscript byte[]
     * 
     * @return Postscript data
     */
    public byte[] getPostScript() {
        // check glyph data: only a simple glyph has an outline here
        if (!(glyph instanceof GlyphSimple)) {
            return null;
        }
        eps_content = null;

        Shape s = ((GlyphSimple) glyph).getPath();

        if (s != null) {
            initBounds();
            StringBuffer sb = new StringBuffer();

            sb.append("gsave ");
            sb.append("newpath");
            sb.append("\n");

            int type = 0;
            float[] coords = new float[6];

            PathIterator it = s.getPathIterator(null);
            float x0 = 0f, y0 = 0f;
            int count = 0;
            while ( !it.isDone() ) {
                type = it.currentSegment(coords);
                float x1 = coords[0];
                float y1 = coords[1];
                float x2 = coords[2];
                float y2 = coords[3];
                float x3 = coords[4];
                float y3 = coords[5];

                if (type == PathIterator.SEG_CLOSE) {
                	sb.append("\tclosepath");
                    sb.append("\n");
                    count++;
                } else if (type == PathIterator.SEG_CUBICTO) {
                    sb.append("\t" + (short) x1 + " " + (short) y1 + " " + (short) x2 + " " + (short) y2 + " " + (short) x3 + " " + (short) y3 + " curveto");
                    sb.append("\n");
                    count++;
                    x0 = x3;
                    y0 = y3;
                    updateBounds(x1, y1);
                    updateBounds(x2, y2);
                    updateBounds(x3, y3);
                } else if (type == PathIterator.SEG_LINETO) {
                    sb.append("\t" + (short) x1 + " " + (short) y1 + " lineto");
                    sb.append("\n");
                    count++;
                    x0 = x1;
                    y0 = y1;
                    updateBounds(x1, y1);
                } else if (type == PathIterator.SEG_MOVETO) {
                    sb.append("\t" + (short) x1 + " " + (short) y1 + " moveto");
                    sb.append("\n");
                    count++;
                    x0 = x1;
                    y0 = y1;
                    updateBounds(x1, y1);
                } else if (type == PathIterator.SEG_QUADTO) {
                    // convert the quadratic segment to a cubic one
                    float _x1 = x0 + (2f / 3f) * (x1 - x0);
                    float _y1 = y0 + (2f / 3f) * (y1 - y0);
                    float _x2 = x1 + (1f / 3f) * (x2 - x1);
                    float _y2 = y1 + (1f / 3f) * (y2 - y1);
                    float _x3 = x2;
                    float _y3 = y2;
                    sb.append("\t" + (short) _x1 + " " + (short) _y1 + " " + (short) _x2 + " " + (short) _y2 + " " + (short) _x3 + " " + (short) _y3 + " curveto");
                    sb.append("\n");
                    count++;
                    x0 = _x3;
                    y0 = _y3;
                    updateBounds(_x1, _y1);
                    updateBounds(_x2, _y2);
                    updateBounds(_x3, _y3);
                }
                it.next();
            }
            eps_content = new StringBuffer()
            	.append("%!PS-Adobe-3.0 EPSF-3.0\n")
            	.append("%%BoundingBox: " + getxMin() + " " + getyMin() + " " + getxMax() + " " + getyMax() + "\n")
            	.append("%%Pages: 0\n")
            	.append("%%Title: U+" + Integer.toHexString(ucode).toUpperCase() + " from cmex\n")
            	.append("%%Creator: ttf2eps\n")
            	.append("%%EndComments\n")
            	.append("%%EndProlog\n")
            	.append("%%Page: \"uni" + Integer.toHexString(ucode).toUpperCase() + "\" 1\n")
            	.append(sb)
            	.append("fill grestore\n")
            	.append("%%EOF\n")
            	.toString();
        }

        return (eps_content != null ? eps_content.getBytes() : null);
    }

    /**
     * Update the Boundingbox.
     * 
     * @param x
     * @param y
     */
    private void updateBounds(double x, double y) {
        if (x > xMax) {
            xMax = (short) x;
        }
        if (x < xMin) {
            xMin = (short) x;
        }
        if (y > yMax) {
            yMax = (short) y;
        }
        if (y < yMin) {
            yMin = (short) y;
        }
    }

    /**
     * Returns the image of the character as a PNG byte[].
     * 
     * @param unitsPerEm
     *            unit per em 
     * @param width
     *            image width
     * @param height
     *            image height
     * @param background
     *            image background color
     * @param foreground
     *            foreground color
     * @param transparent
     *            image transparency
     * @param antialiasing 
     * @return PNG as byte[] array
     */
    public byte[] getBmp(int unitsPerEm, int width, int height, Color background, Color foreground, boolean transparent, boolean fill, boolean antialiasing) {
        byte[] bmp = null;
        if (glyph instanceof GlyphSimple) {
            bmp = ((GlyphSimple) glyph).getBmp("PNG", unitsPerEm , width, height, background, foreground, transparent, fill, antialiasing);
        }
        return bmp;
    }

    /**
     * Saves the OLF with the given <code>epsData</code>.
     * 
     * @param epsData
     *            Eps Postscript data
     * @return OLF
     * @throws FileNotFoundException
     * @throws IOException
     */
    public OLF saveOLF(byte[] epsData) throws FileNotFoundException, IOException {
        Glyph glyph = new Eps(epsData).getGlyph();
        OLF olf = new OLF();
        olf.setGlyph(glyph);
        olf.setAdvanceHeight(1024);
        olf.setAdvanceWidth(1024);
        olf.setUnitsPerEm(1024);
        olf.setLeftSideBearing(glyph.getXMin());
        olf.setTopSideBearing((short) (820 - glyph.getYMax()));
        return olf;
    }

    /**
     * Gets the OpenType data as byte[] converted from the Postscript ttf grphy.
     * 
     * @return OpenType Glyph data
     */
    private byte[] getGlyphData() {

        // glyph data

        DataManipulator dmOut = new DataManipulator();
        dmOut.writeShort((short) (endPtsContours.size()));
        dmOut.writeShort(getxMin());
        dmOut.writeShort(getyMin());
        dmOut.writeShort(getxMax());
        dmOut.writeShort(getyMax());

        DataManipulator dmFlags = new DataManipulator();
        DataManipulator dmXCoordinates = new DataManipulator();
        DataManipulator dmYCoordinates = new DataManipulator();

        int lstEndPtsContour = 0;
        Point lastPoint = null;
        for (int i = 0; i < endPtsContours.size(); i++) {
            int endPtsContour = ((Integer) endPtsContours.get(i)).intValue();
            dmOut.writeUnsignedShort(endPtsContour - 1);
            for (int j = lstEndPtsContour; j < endPtsContour; j++) {
                Point point = contour.getPoint(j);
                // calc flags
                if ((point.getFlags() & Point.FLAG_REPEAT) != 0) {
                    // repeat this flag
                    if (lastPoint != null && lastPoint.getFlags() == point.getFlags()) {
                        dmFlags.setPointer(dmFlags.getPointer() - 1); // reset temporary pointer
                        dmFlags.writeByte((short) (dmFlags.peekByte() + 1)); // increment frequency
                    } else { // write a new repeat this flag
                        dmFlags.writeByte(point.getFlags());
                        dmFlags.writeByte((short) 0);
                    }
                } else { // write a new flag
                    dmFlags.writeByte(point.getFlags());
                }
                // calculate delta x
                if ((point.getFlags() & Point.FLAG_X_SHORT_VECTOR) != 0) {
                    // one byte value
                    if ((point.getFlags() & Point.FLAG_POSITIVE_X_SHORT_VECTOR) != 0) {
                        dmXCoordinates.writeByte((short) (point.getX() - (lastPoint != null ? lastPoint.getX() : 0)));
                    } else {
                        dmXCoordinates.writeByte((short) ((lastPoint != null ? lastPoint.getX() : 0) - point.getX()));
                    }
                } else {
                    if ((point.getFlags() & Point.FLAG_POSITIVE_X_SHORT_VECTOR) != 0) {
                        // same x as the previous point, nothing written
                    } else {
                        dmXCoordinates.writeShort((short) (point.getX() - (lastPoint != null ? lastPoint.getX() : 0)));
                    }
                }
                // calculate delta y
                if ((point.getFlags() & Point.FLAG_Y_SHORT_VECTOR) != 0) {
                    // one byte value
                    if ((point.getFlags() & Point.FLAG_POSITIVE_Y_SHORT_VECTOR) != 0) {
                        dmYCoordinates.writeByte((short) (point.getY() - (lastPoint != null ? lastPoint.getY() : 0)));
                    } else {
                        dmYCoordinates.writeByte((short) ((lastPoint != null ? lastPoint.getY() : 0) - point.getY()));
                    }
                } else {
                    if ((point.getFlags() & Point.FLAG_POSITIVE_Y_SHORT_VECTOR) != 0) {
                        // same y as the previous point, nothing written
                    } else {
                        dmYCoordinates.writeShort((short) (point.getY() - (lastPoint != null ? lastPoint.getY() : 0)));
                    }
                }
                lastPoint = point;
            }
            lstEndPtsContour = endPtsContour;
        }

        // write used instruction length
        dmOut.writeUnsignedShort(0);
        // write flags
        dmOut.write(dmFlags.getData());
        // write x coordinates
        dmOut.write(dmXCoordinates.getData());
        // write y coordinates
        dmOut.write(dmYCoordinates.getData());

        return dmOut.getData();
    }

    /**
     * Parse the Postscript data.
     */
    private void parseEps() {
        Point lastPoint = null, point = null;
        String[] lines = eps_content.split("[\\r\\n]+");
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].indexOf("BoundingBox") > 0) {
                setBoundingBox(lines[i]);
            } else if (lines[i].indexOf("moveto") > 0) {
                short[] coordinates = getCoordinates(lines[i]);
                point = getPoint(coordinates[0], coordinates[1], Point.FLAG_ON_CURVE, lastPoint);
                lastPoint = point;
            } else if (lines[i].indexOf("curveto") > 0) {
                short[] coordinates = getCoordinates(lines[i]);
                point = getPoint(coordinates[0], coordinates[1], (short) 0, lastPoint);
                lastPoint = point;
                point = getPoint(coordinates[4], coordinates[5], Point.FLAG_ON_CURVE, lastPoint);
                lastPoint = point;
            } else if (lines[i].indexOf("lineto") > 0) {
                short[] coordinates = getCoordinates(lines[i]);
                point = getPoint(coordinates[0], coordinates[1], Point.FLAG_ON_CURVE, lastPoint);
                lastPoint = point;
            } else if (lines[i].indexOf("closepath") >= 0) {
                endPtsContours.add(Integer.valueOf(contour.getPointCount()));
            }
        }
    }

    /**
     * Creates a <code>Point</code> and adds it to the <code>Contour</code>.
     * 
     * @param x
     * @param y
     * @param oncurve
     * @param lastPoint
     *            last Point
     * @return point
     */
    private Point getPoint(short x, short y, short oncurve, Point lastPoint) {
        short flag = oncurve; // on curve point
        short dx = (short) (lastPoint != null ? x - lastPoint.getX() : x);
        short dy = (short) (lastPoint != null ? y - lastPoint.getY() : y);

        // control point:
        // the quadratic control point lies 3/2 of the way from the
        // last point to the first cubic control point
        if ((oncurve & Point.FLAG_ON_CURVE) == 0) {
        	dx += dx>>1;
        	dy += dy>>1;
        	x = (short) (lastPoint.getX() + dx);
        	y = (short) (lastPoint.getY() + dy);
        }

        short dx_abs = (short) Math.abs(dx);
        short dy_abs = (short) Math.abs(dy);

        // encode x-coordinate
        if (dx_abs < 256 && dx_abs > 0) {
            flag |= Point.FLAG_X_SHORT_VECTOR;
            if (dx > 0) {
                flag |= Point.FLAG_POSITIVE_X_SHORT_VECTOR;
            }
        } else if (dx_abs == 0) {
            flag |= Point.FLAG_POSITIVE_X_SHORT_VECTOR; // same x as the previous point
        }

        // encode y-coordinate
        if (dy_abs < 256 && dy_abs > 0) {
        	flag |= Point.FLAG_Y_SHORT_VECTOR;
            if (dy > 0) {
            	flag |= Point.FLAG_POSITIVE_Y_SHORT_VECTOR;
            }
        } else if (dy_abs == 0) {
        	flag |= Point.FLAG_POSITIVE_Y_SHORT_VECTOR; // same y as the previous point
        }

        // update bounding box
        setxMin((short) Math.min(getxMin(), x));
        setyMin((short) Math.min(getyMin(), y));
        setxMax((short) Math.max(getxMax(), x));
        setyMax((short) Math.max(getyMax(), y));

        // create point
        Point point = new Point(flag, x, y);
        // add point
        contour.addPoint(point);

        return point;
    }

    /**
     * Extract the (x,y) coordinates from the <code>string</code>.
     * @param string
     * @return (x,y) coordinates
     */
    private short[] getCoordinates(String string) {
        String[] token = string.replaceAll("[a-z]+", "").trim().split("\\s+");
        short[] coords = new short[token.length];
        for (int i = 0; i < coords.length; i++) {
            coords[i] = (short) Float.parseFloat(token[i]); 
        }
        return coords;
    }

    /**
     * Handles the bounding box line. The line is ignored; the bounds are
     * computed from the parsed points.
     * 
     * %%BoundingBox: b1 b2 b3 b4
     * 
     * @param line
     *            Postscript line containe bounding box <code>String</code>.
     */
    private void setBoundingBox(String line) {
    }

    public short getxMin() {
        return xMin;
    }

    public void setxMin(short xMin) {
        this.xMin = xMin;
    }

    public short getyMin() {
        return yMin;
    }

    public void setyMin(short yMin) {
        this.yMin = yMin;
    }

    public short getxMax() {
        return xMax;
    }

    public void setxMax(short xMax) {
        this.xMax = xMax;
    }

    public short getyMax() {
        return yMax;
    }

    public void setyMax(short yMax) {
        this.yMax = yMax;
    }
    
}
