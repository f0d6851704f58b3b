/*
 * Reads and rewrites a TrueType composite glyph record: a header whose contour count is -1
 * followed by the bounding box, then a chain of component records that each refer to another glyph
 * by index with two arguments and an optional scale or 2x2 transform, then optional instruction
 * bytes. The DataManipulator constructor decodes the record in that order, and getData encodes the
 * same fields in the same order. Components live in a Vector that every accessor locks on. getData
 * rewrites the chain and instruction flags on the stored components so they match the current list
 * and instruction count.
 */
package tw.org.seldeno.ttf;

import java.io.Serializable;
import java.util.Vector;

import tw.org.seldeno.util.DataManipulator;

/**
 * The TrueType Composite Glyph Description
 * 
 */
public class GlyphComposite extends Glyph {
	private static final long serialVersionUID = 5959117533837888937L;

	public static class Component implements Serializable {
		private static final long serialVersionUID = 9112191176576620068L;
		public static final int FLAG_ARG_1_AND_2_ARE_WORDS    = 0x0001;
		public static final int FLAG_ARGS_ARE_XY_VALUES       = 0x0002;
		public static final int FLAG_WE_HAVE_A_SCALE          = 0x0008;
		public static final int FLAG_MORE_COMPONENTS          = 0x0020;
		public static final int FLAG_WE_HAVE_AN_X_AND_Y_SCALE = 0x0040;
		public static final int FLAG_WE_HAVE_A_TWO_BY_TWO     = 0x0080;
		public static final int FLAG_WE_HAVE_INSTRUCTIONS     = 0x0100;
		/**
		 * The default flags mean 16-bit arguments read as x/y offsets, with separate x and y
		 * scales. 0x4000 is 1.0 in the 2.14 fixed-point format, so a new component is an unscaled
		 * copy at its offset.
		 */
		private int flags = FLAG_ARG_1_AND_2_ARE_WORDS | FLAG_ARGS_ARE_XY_VALUES | FLAG_WE_HAVE_AN_X_AND_Y_SCALE;
		private int glyphIndex = 0;
		private short arg1 = 0;
		private short arg2 = 0;
		private short xScale = 0x4000;
		private short yScale = 0x4000;
		private short scale01 = 0;
		private short scale10 = 0;
		public void setFlags(int flags) {
			this.flags = flags;
		}
		public int getFlags() {
			return flags;
		}
		public void setGlyphIndex(int glyphIndex) {
			this.glyphIndex = glyphIndex;
		}
		public int getGlyphIndex() {
			return glyphIndex;
		}
		public void setArg1(short arg1) {
			this.arg1 = arg1;
		}
		public short getArg1() {
			return arg1;
		}
		public void setArg2(short arg2) {
			this.arg2 = arg2;
		}
		public short getArg2() {
			return arg2;
		}
		public void setXScale(short xScale) {
			this.xScale = xScale;
		}
		public short getXScale() {
			return xScale;
		}
		public void setYScale(short yScale) {
			this.yScale = yScale;
		}
		public short getYScale() {
			return yScale;
		}
		public void setScale01(short scale01) {
			this.scale01 = scale01;
		}
		public short getScale01() {
			return scale01;
		}
		public void setScale10(short scale10) {
			this.scale10 = scale10;
		}
		public short getScale10() {
			return scale10;
		}
	}

	private Vector components = new Vector();

	public GlyphComposite(DataManipulator dmIn) {
		short numberOfContours = dmIn.readShort();
		// Any count other than -1 is rejected before the bounding box is read.
		if (numberOfContours!=-1) throw new IllegalArgumentException("The input data is not a composite glyph description! numberOfContours = "+numberOfContours);
		setXMin(dmIn.readShort());
		setYMin(dmIn.readShort());
		setXMax(dmIn.readShort());
		setYMax(dmIn.readShort());
		Component component = null;
		// At least one component is always read. The loop stops after the first component whose
		// MORE_COMPONENTS bit is clear.
		do {
			component = new Component();
			component.setFlags(dmIn.readUnsignedShort());
			component.setGlyphIndex(dmIn.readUnsignedShort());
			if ((component.getFlags()&Component.FLAG_ARG_1_AND_2_ARE_WORDS)!=0) {
				component.setArg1(dmIn.readShort());
				component.setArg2(dmIn.readShort());
			} else {
				component.setArg1(dmIn.readByte());
				component.setArg2(dmIn.readByte());
			}
			// Only the first matching scale flag, in this order, is honoured, and with none set
			// the scales keep their 1.0 defaults. A single scale is copied into both xScale and
			// yScale.
			if ((component.getFlags()&Component.FLAG_WE_HAVE_A_SCALE)!=0) {
				short scale = dmIn.readShort();
				component.setXScale(scale);
				component.setYScale(scale);
			} else if ((component.getFlags()&Component.FLAG_WE_HAVE_AN_X_AND_Y_SCALE)!=0) {
				component.setXScale(dmIn.readShort());
				component.setYScale(dmIn.readShort());
			} else if ((component.getFlags()&Component.FLAG_WE_HAVE_A_TWO_BY_TWO)!=0) {
				component.setXScale(dmIn.readShort());
				component.setScale01(dmIn.readShort());
				component.setScale10(dmIn.readShort());
				component.setYScale(dmIn.readShort());
			}
			addComponent(component);
		} while ((component.getFlags()&Component.FLAG_MORE_COMPONENTS)!=0);
		// Only the last component's flags decide whether instructions follow.
		if ((component.getFlags()&Component.FLAG_WE_HAVE_INSTRUCTIONS)!=0) {
			int numInstr = dmIn.readUnsignedShort();
			for (int i = 0; i < numInstr; i++) {
				addInstruction(new Short(dmIn.readByte()));
			}
		}
	}
	
	public GlyphComposite() {
	}
	
	/**
	 * Fixed at -1, the value the constructor requires and getData writes as the contour count.
	 */
	public short getContourCount() {
		return -1;
	}
	
	public byte[] getData() {
		DataManipulator dmOut = new DataManipulator();
		dmOut.writeShort(getContourCount());
		dmOut.writeShort(getXMin());
		dmOut.writeShort(getYMin());
		dmOut.writeShort(getXMax());
		dmOut.writeShort(getYMax());
		for (int j = 0; j < getComponentCount(); j++) {
			Component component = getComponent(j);
			// The last component must clear MORE_COMPONENTS to end the chain, and it carries
			// WE_HAVE_INSTRUCTIONS exactly when instructions exist. Every earlier component gets
			// MORE_COMPONENTS and loses the instruction bit. These setFlags calls change the
			// stored components themselves.
			if (j==getComponentCount()-1) {
				component.setFlags(component.getFlags() & ~Component.FLAG_MORE_COMPONENTS);
				if (getInstructionCount()>0) {
					component.setFlags(component.getFlags() | Component.FLAG_WE_HAVE_INSTRUCTIONS);
				} else {
					component.setFlags(component.getFlags() & ~Component.FLAG_WE_HAVE_INSTRUCTIONS);
				}
			} else {
				component.setFlags(component.getFlags() | Component.FLAG_MORE_COMPONENTS);
				component.setFlags(component.getFlags() & ~Component.FLAG_WE_HAVE_INSTRUCTIONS);
			}
			dmOut.writeUnsignedShort(component.getFlags());
			dmOut.writeUnsignedShort(component.getGlyphIndex());
			if ((component.getFlags()&Component.FLAG_ARG_1_AND_2_ARE_WORDS)!=0) {
				dmOut.writeShort(component.getArg1());
				dmOut.writeShort(component.getArg2());
			} else {
				dmOut.writeByte(component.getArg1());
				dmOut.writeByte(component.getArg2());
			}
			// Same precedence as the constructor; with a single scale, only xScale is written.
			if ((component.getFlags()&Component.FLAG_WE_HAVE_A_SCALE)!=0) {
				dmOut.writeShort(component.getXScale());
			} else if ((component.getFlags()&Component.FLAG_WE_HAVE_AN_X_AND_Y_SCALE)!=0) {
				dmOut.writeShort(component.getXScale());
				dmOut.writeShort(component.getYScale());
			} else if ((component.getFlags()&Component.FLAG_WE_HAVE_A_TWO_BY_TWO)!=0) {
				dmOut.writeShort(component.getXScale());
				dmOut.writeShort(component.getScale01());
				dmOut.writeShort(component.getScale10());
				dmOut.writeShort(component.getYScale());
			}
		}
		// The count and bytes are written only when there are instructions, matching the flag set
		// on the last component.
		if (getInstructionCount()>0) {
			dmOut.writeUnsignedShort(getInstructionCount());
			for (int j = 0; j < getInstructionCount(); j++) {
				dmOut.writeByte(getInstruction(j));
			}
		}
		return dmOut.getData();
	}
	
	/**
	 * Each accessor holds the vector's lock only for its own call, so a count-then-get sequence
	 * like the loop in getData is not covered by one lock.
	 */
	public boolean addComponent(Component component) {
		synchronized (components) {
			return components.add(component);
		}
	}
	
	public Component setComponent(int index, Component component) {
		synchronized (components) {
			return (Component)components.set(index, component);
		}
	}

	public boolean removeComponent(Component component) {
		synchronized (components) {
			return components.remove(component);
		}
	}

	public Component removeComponent(int index) {
		synchronized (components) {
			return (Component)components.remove(index);
		}
	}

	public void clearComponent() {
		synchronized (components) {
			components.clear();
		}
	}

	public int getComponentCount() {
		synchronized (components) {
			return components.size();
		}
	}
	
	public Component getComponent(int index) {
		synchronized (components) {
			return (Component)components.get(index);
		}
	}
}
