/*
 * Abstract base for a glyph: a bounding box of four signed 16-bit values, zero by default, plus an
 * ordered list of instruction values stored as Short objects. Subclasses supply the contour count
 * and the byte encoding through getData. Each instruction method locks the list only for its own
 * call, so a sequence of calls is not atomic.
 */
package tw.org.seldeno.ttf;

import java.io.Serializable;
import java.util.Vector;

public abstract class Glyph implements Serializable {

	private static final long serialVersionUID = 2687681546297531642L;

	private short xMin = 0;
	private short yMin = 0;
	private short xMax = 0;
	private short yMax = 0;
	/**
	 * Reads cast each element to Short, so only Short values belong here.
	 */
	private Vector instructions = new Vector();
	
	public abstract short getContourCount();

	public void setXMin(short xMin) {
		this.xMin = xMin;
	}
	
	public short getXMin() {
		return xMin;
	}

	public void setYMin(short yMin) {
		this.yMin = yMin;
	}
	
	public short getYMin() {
		return yMin;
	}
	
	public void setXMax(short xMax) {
		this.xMax = xMax;
	}
	
	public short getXMax() {
		return xMax;
	}

	public void setYMax(short yMax) {
		this.yMax = yMax;
	}
	
	public short getYMax() {
		return yMax;
	}

	public boolean addInstruction(Short instruction) {
		synchronized (instructions) {
			return instructions.add(instruction);
		}
	}

	public Short setInstruction(int index, Short instruction) {
		synchronized (instructions) {
			return (Short) instructions.set(index, instruction);
		}
	}

	/**
	 * Removes the first equal value and returns false if none matches.
	 */
	public boolean removeInstruction(Short instruction) {
		synchronized (instructions) {
			return instructions.remove(instruction);
		}
	}

	/**
	 * Removing by index shifts the later instructions down one position.
	 */
	public Short removeInstruction(int index) {
		synchronized (instructions) {
			return (Short) instructions.remove(index);
		}
	}

	public void clearInstruction() {
		synchronized (instructions) {
			instructions.clear();
		}
	}

	public int getInstructionCount() {
		synchronized (instructions) {
			return instructions.size();
		}
	}

	public Short getInstruction(int index) {
		synchronized (instructions) {
			return (Short) instructions.get(index);
		}
	}
	
	public abstract byte[] getData();
	
}
