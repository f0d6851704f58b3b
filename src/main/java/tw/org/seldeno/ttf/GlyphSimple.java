package tw.org.seldeno.ttf;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.QuadCurve2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Vector;

import javax.imageio.ImageIO;

import tw.org.seldeno.util.DataManipulator;

/**
 * The TrueType Simple Glyph Description
 * 
 */

public class GlyphSimple extends Glyph {
	private static final long serialVersionUID = -2032104920288779880L;

	/** The TrueType Simple Glyph Description Contour Description */
	public static class Contour implements Serializable {
		private static final long serialVersionUID = 7179990073517288904L;
		private Vector points = new Vector();
		public boolean addPoint(Point point) {
			synchronized (points) { return points.add(point); }
		}
		public Point setPoint(int index, Point point) {
			synchronized (points) { return (Point)points.set(index, point); }
		}
		public boolean removePoint(Point point) {
			synchronized (points) { return points.remove(point); }
		}
		public Point removePoint(int index) {
			synchronized (points) { return (Point)points.remove(index); }
		}
		public void clearPoint() {
			synchronized (points) { points.clear(); }
		}
		public int getPointCount() {
			synchronized (points) { return points.size(); }
		}
		public Point getPoint(int index) {
			synchronized (points) { return (Point)points.get(index); }
		}
	}
	
	/** The TrueType Simple Glyph Description Point Description */
	public static class Point implements Serializable {
		private static final long serialVersionUID = -5551194200009816022L;
		public static final short FLAG_ON_CURVE               = 0x01;
		public static final short FLAG_X_SHORT_VECTOR         = 0x02;
		public static final short FLAG_Y_SHORT_VECTOR         = 0x04;
		public static final short FLAG_REPEAT                 = 0x08;
		public static final short FLAG_POSITIVE_X_SHORT_VECTOR= 0x10;
		public static final short FLAG_POSITIVE_Y_SHORT_VECTOR= 0x20;
		private short flags;
		private short x;
		private short y;
		public Point(short flags, short x, short y) {
			super();
			setFlags(flags);
			setX(x);
			setY(y);
		}
		public void setFlags(short flags) {
			this.flags = flags;
		}
		public short getFlags() {
			return this.flags;
		}
		public void setX(short x) {
			this.x = x;
		}
		public short getX() {
			return this.x;
		}
		public void setY(short y) {
			this.y = y;
		}
		public short getY() {
			return this.y;
		}
	}

	private Vector contours = new Vector();

	/** The TrueType Simple Glyph Description Data Structure */
	public GlyphSimple(DataManipulator dmIn) {
		short numberOfContours = dmIn.readShort();
		if (numberOfContours<0) throw new IllegalArgumentException("The input data is not a simple glyph description! numberOfContours = "+numberOfContours);
		setXMin(dmIn.readShort());
		setYMin(dmIn.readShort());
		setXMax(dmIn.readShort());
		setYMax(dmIn.readShort());
		int endPtsOfContours[] = new int[numberOfContours];
		for (int i = 0; i < numberOfContours; i++) {
			endPtsOfContours[i] = dmIn.readUnsignedShort();
			if (i>0&&endPtsOfContours[i]<endPtsOfContours[i-1]) throw new IllegalArgumentException("The end points of contours are not in increasing order! endPtsOfContours["+i+"] = "+endPtsOfContours[i]);
		}
		int instructionLength = dmIn.readUnsignedShort();
		for (int i = 0; i < instructionLength; i++) {
			addInstruction(new Short(dmIn.readByte()));
		}
		int numberOfCoordinates = (numberOfContours>0)?endPtsOfContours[numberOfContours-1]+1:0;
		short flags[] = new short[numberOfCoordinates];
		for (int i = 0; i < numberOfCoordinates; i++) {
			flags[i] = dmIn.readByte();
			// A repeated flag is followed by the number of extra copies
			if ((flags[i]&Point.FLAG_REPEAT)!=0) {
				short times = dmIn.readByte();
				if (times<0||i+times>=numberOfCoordinates) throw new IllegalArgumentException("The flag repeat count exceeds the number of coordinates! times = "+times);
				Arrays.fill(flags, i+1, i+times+1, flags[i]);
				i += times;
			}
		}
		short xCoordinates[] = new short[numberOfCoordinates];
		for (int i = 0; i < numberOfCoordinates; i++) {
			if ((flags[i]&Point.FLAG_X_SHORT_VECTOR)!=0) {
				xCoordinates[i] = dmIn.readByte();
			} else if ((flags[i]&Point.FLAG_POSITIVE_X_SHORT_VECTOR)!=0) {
				xCoordinates[i] = 0;
			} else {
				xCoordinates[i] = dmIn.readShort();
			}
		}
		short yCoordinates[] = new short[numberOfCoordinates];
		for (int i = 0; i < numberOfCoordinates; i++) {
			if ((flags[i]&Point.FLAG_Y_SHORT_VECTOR)!=0) {
				yCoordinates[i] = dmIn.readByte();
			} else if ((flags[i]&Point.FLAG_POSITIVE_Y_SHORT_VECTOR)!=0) {
				yCoordinates[i] = 0;
			} else {
				yCoordinates[i] = dmIn.readShort();
			}
		}
		Point lastPoint = null;
		for (int i = 0; i < numberOfContours; i++) {
			Contour contour = new Contour();
			int start = (i==0)?0:endPtsOfContours[i-1]+1;
			for (int j = start; j <= endPtsOfContours[i]; j++) {
				short x;
				if ((flags[j]&Point.FLAG_X_SHORT_VECTOR)!=0) {
					if ((flags[j]&Point.FLAG_POSITIVE_X_SHORT_VECTOR)!=0) {
						x = (short)(((lastPoint!=null)?lastPoint.getX():0) + xCoordinates[j]);
					} else {
						x = (short)(((lastPoint!=null)?lastPoint.getX():0) - xCoordinates[j]);
					}
				} else if ((flags[j]&Point.FLAG_POSITIVE_X_SHORT_VECTOR)!=0) {
					x = (lastPoint!=null)?lastPoint.getX():0;
				} else {
					x = (short)(((lastPoint!=null)?lastPoint.getX():0) + xCoordinates[j]);
				}
				short y;
				if ((flags[j]&Point.FLAG_Y_SHORT_VECTOR)!=0) {
					if ((flags[j]&Point.FLAG_POSITIVE_Y_SHORT_VECTOR)!=0) {
						y = (short)(((lastPoint!=null)?lastPoint.getY():0) + yCoordinates[j]);
					} else {
						y = (short)(((lastPoint!=null)?lastPoint.getY():0) - yCoordinates[j]);
					}
				} else if ((flags[j]&Point.FLAG_POSITIVE_Y_SHORT_VECTOR)!=0) {
					y = (lastPoint!=null)?lastPoint.getY():0;
				} else {
					y = (short)(((lastPoint!=null)?lastPoint.getY():0) + yCoordinates[j]);
				}
				Point point = new Point(flags[j], x, y);
				contour.addPoint(point);
				lastPoint = point;
			}
			addContour(contour);
		}
	}
	
	public GlyphSimple() {
	}
		
	public short getContourCount() {
		synchronized (contours) {
			return (short)contours.size();
		}
	}
	
	/**
	 * Re-generate the Simple Glyph Description Data Structure
	 * 
	 * @return
	 * 		The Simple Glyph Description Data Structure
	 */
	public byte[] getData() {
		DataManipulator dmOut = new DataManipulator();
		dmOut.writeShort(getContourCount());
		dmOut.writeShort(getXMin());
		dmOut.writeShort(getYMin());
		dmOut.writeShort(getXMax());
		dmOut.writeShort(getYMax());
		DataManipulator dmFlags = new DataManipulator();
		DataManipulator dmXCoordinates = new DataManipulator();
		DataManipulator dmYCoordinates = new DataManipulator();
		int endPtsOfContour = 0;
		Point lastPoint = null;
		int lastContour = 0;
		for (int i = 0; i < getContourCount(); i++) {
			Contour contour = getContour(i);
			endPtsOfContour += contour.getPointCount();
			dmOut.writeUnsignedShort(endPtsOfContour-1);
			for (int j = 0; j < contour.getPointCount(); j++) {
				Point point = contour.getPoint(j);
				// Same repeated flag as before: increment the stored repeat count
				if ((point.getFlags()&Point.FLAG_REPEAT)!=0) {
					if (lastPoint!=null&&lastPoint.getFlags()==point.getFlags()) {
						dmFlags.setPointer(dmFlags.getPointer()-1);
						dmFlags.writeByte((short)(dmFlags.peekByte()+1));
					} else {
						dmFlags.writeByte(point.getFlags());
						dmFlags.writeByte((short)0);
					}
				} else {
					dmFlags.writeByte(point.getFlags());
				}
				if ((point.getFlags()&Point.FLAG_X_SHORT_VECTOR)!=0) {
					if ((point.getFlags()&Point.FLAG_POSITIVE_X_SHORT_VECTOR)!=0) {
						dmXCoordinates.writeByte((short)(point.getX() - ((lastPoint!=null)?lastPoint.getX():0)));
					} else {
						dmXCoordinates.writeByte((short)(((lastPoint!=null)?lastPoint.getX():0) - point.getX()));
					}
				} else if ((point.getFlags()&Point.FLAG_POSITIVE_X_SHORT_VECTOR)==0) {
					dmXCoordinates.writeShort((short)(point.getX() - ((lastPoint!=null)?lastPoint.getX():0)));
				}
				if ((point.getFlags()&Point.FLAG_Y_SHORT_VECTOR)!=0) {
					if ((point.getFlags()&Point.FLAG_POSITIVE_Y_SHORT_VECTOR)!=0) {
						dmYCoordinates.writeByte((short)(point.getY() - ((lastPoint!=null)?lastPoint.getY():0)));
					} else {
						dmYCoordinates.writeByte((short)(((lastPoint!=null)?lastPoint.getY():0) - point.getY()));
					}
				} else if ((point.getFlags()&Point.FLAG_POSITIVE_Y_SHORT_VECTOR)==0) {
					dmYCoordinates.writeShort((short)(point.getY() - ((lastPoint!=null)?lastPoint.getY():0)));
				}
				lastPoint = point;
			}
			lastContour = contour.getPointCount();
		}
		dmOut.writeUnsignedShort(getInstructionCount());
		for (int i = 0; i < getInstructionCount(); i++) {
			dmOut.writeByte(getInstruction(i));
		}
		dmOut.write(dmFlags.getData());
		dmOut.write(dmXCoordinates.getData());
		dmOut.write(dmYCoordinates.getData());
		return dmOut.getData();
	}
	
	public boolean addContour(Contour contour) {
		synchronized (contours) {
			return contours.add(contour);
		}
	}
	
	public Contour setContour(int index, Contour contour) {
		synchronized (contours) { 
			return (Contour)contours.set(index, contour);
		}
	}

	public boolean removeContour(Contour contour) {
		synchronized (contours) {
			return contours.remove(contour);
		}
	}

	public Contour removeContour(int index) {
		synchronized (contours) {
			return (Contour)contours.remove(index);
		}
	}

	public void clearContour() {
		synchronized (contours) {
			contours.clear();
		}
	}

	public Contour getContour(int index) {
		synchronized (contours) {
			return (Contour)contours.get(index);
		}
	}

	/**
	 * Get the Java GeneralPath object of this Glyph
	 * 
	 * @return
	 * 		The Java GeneralPath object of this Glyph
	 */
	public GeneralPath getPath() {
		GeneralPath path = new GeneralPath(Path2D.WIND_NON_ZERO);
		for (int i = 0; i < getContourCount(); i++) {
			Contour contour = getContour(i);
			GeneralPath pTemp = new GeneralPath(Path2D.WIND_NON_ZERO);
			for (int j = 0; j < contour.getPointCount(); j++) {
				Point cLast,cCurrent,cNext1,cNext2;
				cLast = (j==0)?contour.getPoint(contour.getPointCount()-1):contour.getPoint(j-1);
				cCurrent = contour.getPoint(j);
				cNext1 = contour.getPoint((j+1)%contour.getPointCount());
				cNext2 = contour.getPoint((j+2)%contour.getPointCount());
				if ((cCurrent.getFlags()&Point.FLAG_ON_CURVE)!=0) {
					if ((cNext1.getFlags()&Point.FLAG_ON_CURVE)!=0) {
						Line2D.Float line = new Line2D.Float(cCurrent.getX(), cCurrent.getY(), cNext1.getX(), cNext1.getY());
						pTemp.append(line, true);
					} else {
						if ((cNext2.getFlags()&Point.FLAG_ON_CURVE)!=0) {
							QuadCurve2D.Float quad = new QuadCurve2D.Float(cCurrent.getX(), cCurrent.getY(), cNext1.getX(), cNext1.getY(), cNext2.getX(), cNext2.getY());
							pTemp.append(quad, true);
							j++;
						} else {
							QuadCurve2D.Float quad = new QuadCurve2D.Float(cCurrent.getX(), cCurrent.getY(), cNext1.getX(), cNext1.getY(), (cNext1.getX()+cNext2.getX())/2.0f, (cNext1.getY()+cNext2.getY())/2.0f);
							pTemp.append(quad, true);
							j++;
						}
					}
				} else if (j>0||(cLast.getFlags()&Point.FLAG_ON_CURVE)==0) { // an on-curve last point draws the curve through the first
					if ((cNext1.getFlags()&Point.FLAG_ON_CURVE)!=0) {
						QuadCurve2D.Float quad = new QuadCurve2D.Float((cCurrent.getX()+cLast.getX())/2.0f, (cCurrent.getY()+cLast.getY())/2.0f, cCurrent.getX(), cCurrent.getY(), cNext1.getX(), cNext1.getY());
						pTemp.append(quad, true);
					} else {
						QuadCurve2D.Float quad = new QuadCurve2D.Float((cCurrent.getX()+cLast.getX())/2.0f, (cCurrent.getY()+cLast.getY())/2.0f, cCurrent.getX(), cCurrent.getY(), (cCurrent.getX()+cNext1.getX())/2.0f, (cCurrent.getY()+cNext1.getY())/2.0f);
						pTemp.append(quad, true);
					}
				}
			}
			pTemp.closePath();
			path.append(pTemp, false);			
		}
		return path;
	}

	/**
	 * Get the image of this Glyph
	 * 
	 * @param unitsPerEm
	 * 		The units per em field of the Information Table
	 * @param width
	 * 		The image width
	 * @param height
	 * 		The image height
	 * @param background
	 * 		The background color
	 * @param foreground
	 * 		The foreground color
	 * @param transparent
	 * 		Whether to create a transparent background
	 * @param fill
	 * 		Whether to fill the glyph
	 * @param antialiasing
	 * 		Whether to enable the anti-aliasing
	 * @return
	 * 		The image of this glyph
	 */
	public BufferedImage getImage(int unitsPerEm, int width, int height, Color background, Color foreground, boolean transparent, boolean fill, boolean antialiasing) {
		BufferedImage image = new BufferedImage(width, height, transparent?BufferedImage.TYPE_INT_ARGB:BufferedImage.TYPE_INT_RGB);
		Graphics2D gImage = image.createGraphics();
		if (transparent) {
			gImage.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.0f));
		} else {
			gImage.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
		}
		gImage.setColor(background);
		gImage.fillRect(0, 0, width, height);
		if (transparent) {
			gImage.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
		}
		gImage.setColor(foreground);
		if (antialiasing) {
			gImage.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		} else {
			gImage.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		}
		AffineTransform transform = AffineTransform.getTranslateInstance(0, 0);
		double xScale = (double)width/(double)unitsPerEm;
		double yScale = (double)height/(double)unitsPerEm;
		transform.scale(xScale, -yScale);
		transform.translate(0, -unitsPerEm);
		transform.translate(((width/xScale-(getXMax()-getXMin()))/2-getXMin()), ((height/yScale-(getYMax()-getYMin()))/2-getYMin()));
		gImage.setTransform(transform);
		GeneralPath path = getPath();
		if (fill) {
			gImage.fill(path);
		} else {
			gImage.draw(path);
		}
		return image;
	}
	
	/**
	 * Get the full image of this Glyph. When filling, the outline is also
	 * drawn, and a unitsPerEm below 256 is replaced by a multiple of 256.
	 * 
	 * @param unitsPerEm
	 * 		The units per em field of the Information Table
	 * @param width
	 * 		The image width
	 * @param height
	 * 		The image height
	 * @param background
	 * 		The background color
	 * @param foreground
	 * 		The foreground color
	 * @param transparent
	 * 		Whether to create a transparent background
	 * @param fill
	 * 		Whether to fill the glyph
	 * @param antialiasing
	 * 		Whether to enable the anti-aliasing
	 * @return
	 * 		The full image of this glyph
	 */
	public BufferedImage getFontImage(int unitsPerEm, int width, int height, Color background, Color foreground, boolean transparent, boolean fill, boolean antialiasing) {
		for (int i = 1; unitsPerEm<256&&i<12; i++) {
			if (getYMax()/(i*256)<=0) {
				unitsPerEm = i*256;
			}
		}
		BufferedImage image = new BufferedImage(width, height, transparent?BufferedImage.TYPE_INT_ARGB:BufferedImage.TYPE_INT_RGB);
		Graphics2D gImage = image.createGraphics();
		if (transparent) {
			gImage.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.0f));
		} else {
			gImage.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
		}
		gImage.setColor(background);
		gImage.fillRect(0, 0, width, height);
		if (transparent) {
			gImage.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
		}
		gImage.setColor(foreground);
		if (antialiasing) {
			gImage.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		} else {
			gImage.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		}
		AffineTransform transform = AffineTransform.getTranslateInstance(0, 0);
		double xScale = (double)width/(double)unitsPerEm;
		double yScale = (double)height/(double)unitsPerEm;
		transform.scale(xScale, -yScale);
		transform.translate(0, -unitsPerEm);
		transform.translate(((width/xScale-(getXMax()-getXMin()))/2-getXMin()), ((height/yScale-(getYMax()-getYMin()))/2-getYMin()));
		gImage.setTransform(transform);
		GeneralPath path = getPath();
		if (fill) {
			gImage.fill(path);
			gImage.draw(path);
		} else {
			gImage.draw(path);
		}
		return image;
	}
	
	/**
	 * Get the encoded image data for this Glyph
	 * 
	 * @param formatName
	 * 		The name of the format to use, as by the
	 * 		{@link ImageIO#write(java.awt.image.RenderedImage, String, java.io.OutputStream) ImageIO.write}
	 * 		method that write data to an OutputStream
	 * @param unitsPerEm
	 * 		The units per em field of the Information Table
	 * @param width
	 * 		The image width
	 * @param height
	 * 		The image height
	 * @param background
	 * 		The background color
	 * @param foreground
	 * 		The foreground color
	 * @param transparent
	 * 		Whether to create a transparent background
	 * @param fill
	 * 		Whether to fill the glyph
	 * @param antialiasing
	 * 		Whether to enable the anti-aliasing
	 * @return
	 * 		The encoded image data of this glyph, or null on an I/O error
	 */
	public byte[] getBmp(String formatName, int unitsPerEm, int width, int height, Color background, Color foreground, boolean transparent, boolean fill, boolean antialiasing) {
		byte[] bmp = null;
		BufferedImage image = getImage(unitsPerEm, width, height, background, foreground, transparent, fill, antialiasing);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, formatName, baos);
			bmp = baos.toByteArray();
			baos.close();
		} catch (IOException ioe) {}
		return bmp;
	}
}
