/*
 * Holds a vertical-metrics table as a list of (advance height, top side bearing) pairs followed by
 * a list of bare bearings, parsed from and serialized back to big-endian bytes through
 * DataManipulator. The vhea long-metric count sets where the pairs end, and the maxp glyph count
 * sets the total, so both referenced tables must agree with the lists when getData runs.
 */
package tw.org.seldeno.ttf;

import java.util.Vector;

import tw.org.seldeno.util.DataManipulator;

public class TableVmtx extends Table
{
  /**
   * One pair as read from the data: an unsigned 16-bit advance kept in an int, and a signed 16-bit
   * bearing. Only the low 16 bits of the advance are written back, so 70000 would serialize as
   * 4464.
   */
  public static class LongVerMetric
  {
    private int advanceHeight;
    private short topSideBearing;

    public LongVerMetric(int advanceHeight, short topSideBearing)
    { this.advanceHeight = advanceHeight;
      this.topSideBearing = topSideBearing;
    }

    public void setAdvanceHeight(int advanceHeight)
    { this.advanceHeight = advanceHeight;
    }

    public int getAdvanceHeight()
    { return advanceHeight;
    }

    public void setTopSideBearing(short topSideBearing)
    { this.topSideBearing = topSideBearing;
    }

    public short getTopSideBearing()
    { return topSideBearing;
    }
  }

  private TableMaxp tableMaxp;
  private TableVhea tableVhea;
  /**
   * LongVerMetric entries in data order; getData writes every entry here, whatever the vhea count
   * says.
   */
  private Vector longVerMetrics = new Vector();
  /**
   * Short values that follow the pairs in the data; entry 0 is the first bearing after the last
   * pair.
   */
  private Vector topSideBearings = new Vector();

  /**
   * Each pair takes 4 bytes and each bare bearing 2, so with 10 glyphs and 3 long metrics the data
   * must hold 3*4 + 7*2 = 26 bytes, read from offset 0.
   */
  public TableVmtx(TableMaxp tableMaxp, TableVhea tableVhea, byte[] data)
  { setTableMaxp(tableMaxp);
    setTableVhea(tableVhea);

    DataManipulator dmIn = new DataManipulator(data);
    for(int i = 0; i < this.tableVhea.getNumOfLongVerMetrics(); i++)
      addLongVerMetric(new LongVerMetric(dmIn.readUnsignedShort(), dmIn.readShort()));
    for(int i = 0; i < this.tableMaxp.getNumGlyphs() - this.tableVhea.getNumOfLongVerMetrics(); i++)
      addTopSideBearing(new Short(dmIn.readShort()));
  }

  public String getTag()
  { return "vmtx";
  }

  /**
   * Output is 4 bytes per stored pair plus 2 bytes for each of (glyph count minus vhea long-metric
   * count) bearings; stored bearings beyond that count are not written.
   */
  public byte[] getData()
  { DataManipulator dmOut = new DataManipulator();

    for(int i = 0; i < getLongVerMetricCount(); i++)
    { LongVerMetric longVerMetric = getLongVerMetric(i);

      dmOut.writeUnsignedShort(longVerMetric.getAdvanceHeight());
      dmOut.writeShort(longVerMetric.getTopSideBearing());
    }
    // glyphs without a stored bearing are written as zero
    for(int i = 0; i < tableMaxp.getNumGlyphs() - tableVhea.getNumOfLongVerMetrics(); i++)
      if(i < getTopSideBearingCount())
        dmOut.writeShort(getTopSideBearing(i).shortValue());
      else
        dmOut.writeShort((short)0);

    return dmOut.getData();
  }

  public void setTableMaxp(TableMaxp tableMaxp)
  { this.tableMaxp = tableMaxp;
  }

  public TableMaxp getTableMaxp()
  { return tableMaxp;
  }

  public void setTableVhea(TableVhea tableVhea)
  { this.tableVhea = tableVhea;
  }

  public TableVhea getTableVhea()
  { return tableVhea;
  }

  public boolean addLongVerMetric(LongVerMetric longVerMetric)
  { synchronized(longVerMetrics)
    { return longVerMetrics.add(longVerMetric);
    }
  }

  public LongVerMetric setLongVerMetric(int index, LongVerMetric longVerMetric)
  { synchronized(longVerMetrics)
    { return (LongVerMetric)longVerMetrics.set(index, longVerMetric);
    }
  }

  /**
   * LongVerMetric does not override equals, so this removes the first entry that is the same
   * object.
   */
  public boolean removeLongVerMetric(LongVerMetric longVerMetric)
  { synchronized(longVerMetrics)
    { return longVerMetrics.remove(longVerMetric);
    }
  }

  public LongVerMetric removeLongVerMetric(int index)
  { synchronized(longVerMetrics)
    { return (LongVerMetric)longVerMetrics.remove(index);
    }
  }

  public void clearLongVerMetric()
  { synchronized(longVerMetrics)
    { longVerMetrics.clear();
    }
  }

  public int getLongVerMetricCount()
  { synchronized(longVerMetrics)
    { return longVerMetrics.size();
    }
  }

  public LongVerMetric getLongVerMetric(int index)
  { synchronized(longVerMetrics)
    { return (LongVerMetric)longVerMetrics.get(index);
    }
  }

  public boolean addTopSideBearing(Short topSideBearing)
  { synchronized(topSideBearings)
    { return topSideBearings.add(topSideBearing);
    }
  }

  public Short setTopSideBearing(int index, Short topSideBearing)
  { synchronized(topSideBearings)
    { return (Short)topSideBearings.set(index, topSideBearing);
    }
  }

  /**
   * Short compares by value, so this removes the first equal entry; a call with a plain int
   * argument picks the index overload below instead.
   */
  public boolean removeTopSideBearing(Short topSideBearing)
  { synchronized(topSideBearings)
    { return topSideBearings.remove(topSideBearing);
    }
  }

  public Short removeTopSideBearing(int index)
  { synchronized(topSideBearings)
    { return (Short)topSideBearings.remove(index);
    }
  }

  public void clearTopSideBearing()
  { synchronized(topSideBearings)
    { topSideBearings.clear();
    }
  }

  public int getTopSideBearingCount()
  { synchronized(topSideBearings)
    { return topSideBearings.size();
    }
  }

  public Short getTopSideBearing(int index)
  { synchronized(topSideBearings)
    { return (Short)topSideBearings.get(index);
    }
  }
}
