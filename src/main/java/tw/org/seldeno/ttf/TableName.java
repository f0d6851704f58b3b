/*
 * Reads and writes the TrueType "name" table: a 6-byte header holding the format, the record count
 * and the offset of the string area, then 12-byte records whose strings sit together in that area
 * after them. The constructor parses raw table bytes into NameRecord objects kept in an ordered
 * Vector. Strings are decoded as UTF-16 for platforms 0 and 3 and as ASCII for any other platform.
 * Callers can then edit the list through the synchronized add, set, remove and get methods.
 * getData rebuilds the bytes from the list alone, writing records in list order and packing their
 * strings end to end.
 */
package tw.org.seldeno.ttf;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import tw.org.seldeno.util.DataManipulator;

public class TableName extends Table {

  /**
   * One decoded entry of the table, with no validation; the name is held as a Java string, and its
   * byte encoding is chosen from platformId only when the table is parsed or written.
   */
  public static class NameRecord {
    /**
     * Platform identifiers; in both the constructor and getData, platforms 0 and 3 select UTF-16
     * and every other value selects ASCII.
     */
    public static final int PLATFORM_APPLE_UNICODE = 0;
    public static final int PLATFORM_MACINTOSH = 1;
    public static final int PLATFORM_ISO = 2;
    public static final int PLATFORM_MICROSOFT = 3;

    /**
     * Platform-specific identifiers meant for records whose platformId is PLATFORM_MACINTOSH.
     */
    public static final int MACINTOSH_SPECIFIC_ROMAN = 0;
    public static final int MACINTOSH_SPECIFIC_JAPANESE = 1;
    public static final int MACINTOSH_SPECIFIC_CHINESE = 2;
    public static final int MACINTOSH_SPECIFIC_KOREAN = 3;
    public static final int MACINTOSH_SPECIFIC_ARABIC = 4;
    public static final int MACINTOSH_SPECIFIC_HEBREW = 5;
    public static final int MACINTOSH_SPECIFIC_GREEK = 6;
    public static final int MACINTOSH_SPECIFIC_RUSSIAN = 7;
    public static final int MACINTOSH_SPECIFIC_RSYMBOL = 8;
    public static final int MACINTOSH_SPECIFIC_DEVANAGARI = 9;
    public static final int MACINTOSH_SPECIFIC_GURMUKHI = 10;
    public static final int MACINTOSH_SPECIFIC_GUJARATI = 11;
    public static final int MACINTOSH_SPECIFIC_ORIYA = 12;
    public static final int MACINTOSH_SPECIFIC_BENGALI = 13;
    public static final int MACINTOSH_SPECIFIC_TAMIL = 14;
    public static final int MACINTOSH_SPECIFIC_TELUGU = 15;
    public static final int MACINTOSH_SPECIFIC_KANNADA = 16;
    public static final int MACINTOSH_SPECIFIC_MALAYALAM = 17;
    public static final int MACINTOSH_SPECIFIC_SINHALESE = 18;
    public static final int MACINTOSH_SPECIFIC_BURMESE = 19;
    public static final int MACINTOSH_SPECIFIC_KHMER = 20;
    public static final int MACINTOSH_SPECIFIC_THAI = 21;
    public static final int MACINTOSH_SPECIFIC_LAOTIAN = 22;
    public static final int MACINTOSH_SPECIFIC_GEORGIAN = 23;
    public static final int MACINTOSH_SPECIFIC_ARMENIAN = 24;
    public static final int MACINTOSH_SPECIFIC_MALDIVIAN = 25;
    public static final int MACINTOSH_SPECIFIC_TIBETAN = 26;
    public static final int MACINTOSH_SPECIFIC_MONGOLIAN = 27;
    public static final int MACINTOSH_SPECIFIC_GEEZ = 28;
    public static final int MACINTOSH_SPECIFIC_SLAVIC = 29;
    public static final int MACINTOSH_SPECIFIC_VIETNAMESE = 30;
    public static final int MACINTOSH_SPECIFIC_SINDHI = 31;
    public static final int MACINTOSH_SPECIFIC_UNINTERP = 32;

    /**
     * Language identifiers for Macintosh-platform records, numbered consecutively from zero.
     */
    public static final int MACINTOSH_LANGUAGE_ENGLISH = 0;
    public static final int MACINTOSH_LANGUAGE_FRENCH = 1;
    public static final int MACINTOSH_LANGUAGE_GERMAN = 2;
    public static final int MACINTOSH_LANGUAGE_ITALIAN = 3;
    public static final int MACINTOSH_LANGUAGE_DUTCH = 4;
    public static final int MACINTOSH_LANGUAGE_SWEDISH = 5;
    public static final int MACINTOSH_LANGUAGE_SPANISH = 6;
    public static final int MACINTOSH_LANGUAGE_DANISH = 7;
    public static final int MACINTOSH_LANGUAGE_PORTUGUESE = 8;
    public static final int MACINTOSH_LANGUAGE_NORWEGIAN = 9;
    public static final int MACINTOSH_LANGUAGE_HEBREW = 10;
    public static final int MACINTOSH_LANGUAGE_JAPANESE = 11;
    public static final int MACINTOSH_LANGUAGE_ARABIC = 12;
    public static final int MACINTOSH_LANGUAGE_FINNISH = 13;
    public static final int MACINTOSH_LANGUAGE_GREEK = 14;
    public static final int MACINTOSH_LANGUAGE_ICELANDIC = 15;
    public static final int MACINTOSH_LANGUAGE_MALTESE = 16;
    public static final int MACINTOSH_LANGUAGE_TURKISH = 17;
    public static final int MACINTOSH_LANGUAGE_YUGOSLAVIAN = 18;
    public static final int MACINTOSH_LANGUAGE_CHINESE = 19;
    public static final int MACINTOSH_LANGUAGE_URDU = 20;
    public static final int MACINTOSH_LANGUAGE_HINDI = 21;
    public static final int MACINTOSH_LANGUAGE_THAI = 22;

    /**
     * Platform-specific identifiers meant for PLATFORM_ISO records.
     */
    public static final int ISO_SPECIFIC_7BIT_ASCII = 0;
    public static final int ISO_SPECIFIC_10646 = 1;
    public static final int ISO_SPECIFIC_8859_1 = 2;

    /**
     * Platform-specific identifiers meant for PLATFORM_MICROSOFT records.
     */
    public static final int MICROSOFT_SPECIFIC_UNDEFINED_CHARACTER_SET = 0;
    public static final int MICROSOFT_SPECIFIC_UGL_CHARACTER_SET = 1;

    /**
     * Microsoft language identifiers keep the primary language in the low 10 bits and the
     * sublanguage above them: 0x0409, 0x0809 and 0x0c09 all have primary 0x09, with sublanguage 1,
     * 2 and 3 (value shifted right by 10).
     */
    public static final int MICROSOFT_LANGUAGE_ALBANIAN = 0x041c;
    public static final int MICROSOFT_LANGUAGE_BASQUE = 0x042d;
    public static final int MICROSOFT_LANGUAGE_BYELORUSSIAN = 0x0423;
    public static final int MICROSOFT_LANGUAGE_BULGARIAN = 0x0402;
    public static final int MICROSOFT_LANGUAGE_CATALAN = 0x0403;
    public static final int MICROSOFT_LANGUAGE_CROATIAN = 0x041a;
    public static final int MICROSOFT_LANGUAGE_CZECH = 0x0405;
    public static final int MICROSOFT_LANGUAGE_DANISH = 0x0406;
    public static final int MICROSOFT_LANGUAGE_DUTCH_STANDARD = 0x0413;
    public static final int MICROSOFT_LANGUAGE_DUTCH_BELGIAN = 0x0813;
    public static final int MICROSOFT_LANGUAGE_ENGLISH_AMERICAN = 0x0409;
    public static final int MICROSOFT_LANGUAGE_ENGLISH_BRITISH = 0x0809;
    public static final int MICROSOFT_LANGUAGE_ENGLISH_AUSTRALIAN = 0x0c09;
    public static final int MICROSOFT_LANGUAGE_ENGLISH_CANADIAN = 0x1009;
    public static final int MICROSOFT_LANGUAGE_ENGLISH_NEW_ZEALAND = 0x1409;
    public static final int MICROSOFT_LANGUAGE_ENGLISH_IRELAND = 0x1809;
    public static final int MICROSOFT_LANGUAGE_ESTONIAN = 0x0425;
    public static final int MICROSOFT_LANGUAGE_FINNISH = 0x040b;
    public static final int MICROSOFT_LANGUAGE_FRENCH_STANDARD = 0x040c;
    public static final int MICROSOFT_LANGUAGE_FRENCH_BELGIAN = 0x080c;
    public static final int MICROSOFT_LANGUAGE_FRENCH_CANADIAN = 0x0c0c;
    public static final int MICROSOFT_LANGUAGE_FRENCH_SWISS = 0x100c;
    public static final int MICROSOFT_LANGUAGE_FRENCH_LUXEMBOURG = 0x140c;
    public static final int MICROSOFT_LANGUAGE_GERMAN_STANDARD = 0x0407;
    public static final int MICROSOFT_LANGUAGE_GERMAN_SWISS = 0x0807;
    public static final int MICROSOFT_LANGUAGE_GERMAN_AUSTRIAN = 0x0c07;
    public static final int MICROSOFT_LANGUAGE_GERMAN_LUXEMBOURG = 0x1007;
    public static final int MICROSOFT_LANGUAGE_GERMAN_LIECHTENSTEIN = 0x1407;
    public static final int MICROSOFT_LANGUAGE_GREEK = 0x0408;
    public static final int MICROSOFT_LANGUAGE_HUNGARIAN = 0x040e;
    public static final int MICROSOFT_LANGUAGE_ICELANDIC = 0x040f;
    public static final int MICROSOFT_LANGUAGE_ITALIAN_STANDARD = 0x0410;
    public static final int MICROSOFT_LANGUAGE_ITALIAN_SWISS = 0x0810;
    public static final int MICROSOFT_LANGUAGE_LATVIAN = 0x0426;
    public static final int MICROSOFT_LANGUAGE_LITHUANIAN = 0x0427;
    public static final int MICROSOFT_LANGUAGE_NORWEGIAN_BOKMAL = 0x0414;
    public static final int MICROSOFT_LANGUAGE_NORWEGIAN_NYNORSK = 0x0814;
    public static final int MICROSOFT_LANGUAGE_POLISH = 0x0415;
    public static final int MICROSOFT_LANGUAGE_PORTUGUESE_BRAZILIAN = 0x0416;
    public static final int MICROSOFT_LANGUAGE_PORTUGUESE_STANDARD = 0x0816;
    public static final int MICROSOFT_LANGUAGE_ROMANIAN = 0x0418;
    public static final int MICROSOFT_LANGUAGE_RUSSIAN = 0x0419;
    public static final int MICROSOFT_LANGUAGE_SLOVAK = 0x041b;
    public static final int MICROSOFT_LANGUAGE_SLOVENIAN = 0x0424;
    public static final int MICROSOFT_LANGUAGE_SPANISH_TRADITIONAL = 0x040a;
    public static final int MICROSOFT_LANGUAGE_SPANISH_MEXICAN = 0x080a;
    public static final int MICROSOFT_LANGUAGE_SPANISH_MODERN = 0x0c0a;
    public static final int MICROSOFT_LANGUAGE_SWEDISH = 0x041d;
    public static final int MICROSOFT_LANGUAGE_TURKISH = 0x041f;
    public static final int MICROSOFT_LANGUAGE_UKRAINIAN = 0x0422;

    /**
     * Name identifiers say which string a record carries; several records may share one nameId and
     * differ only in platform or language.
     */
    public static final int NAME_COPYRIGHT_NOTICE = 0x0;
    public static final int NAME_FONT_FAMILY_NAME = 0x1;
    public static final int NAME_FONT_SUBFAMILY_NAME = 0x2;
    public static final int NAME_UNIQUE_FONT_IDENTIFIER = 0x3;
    public static final int NAME_FULL_FONT_NAME = 0x4;
    public static final int NAME_VERSION_STRING = 0x5;
    public static final int NAME_POSTSCRIPT_NAME = 0x6;
    public static final int NAME_TRADEMARK = 0x7;
    public static final int NAME_MANUFACTURER_NAME = 0x8;
    public static final int NAME_DESIGNER = 0x9;
    public static final int NAME_URL_VENDOR = 0x0b;
    public static final int NAME_URL_DESIGNER = 0x0c;
    public static final int NAME_LICENSE_DESCRIPTION = 0x0d;

    /**
     * These four identifiers are read and written as 16-bit unsigned fields of the record.
     */
    private int platformId;
    private int platformSpecificId;
    private int languageId;
    private int nameId;
    /**
     * May be null; getData then writes it with length zero.
     */
    private String name;

    public NameRecord(
      int platformId, int platformSpecificId, int languageId, int nameId,
      String name
    ) {
      setPlatformId(platformId);
      setPlatformSpecificId(platformSpecificId);
      setLanguageId(languageId);
      setNameId(nameId);
      setName(name);
    }

    public void setPlatformId(int platformId) {
      this.platformId = platformId;
    }

    public int getPlatformId() {
      return platformId;
    }

    public void setPlatformSpecificId(int platformSpecificId) {
      this.platformSpecificId = platformSpecificId;
    }

    public int getPlatformSpecificId() {
      return platformSpecificId;
    }

    public void setLanguageId(int languageId) {
      this.languageId = languageId;
    }

    public int getLanguageId() {
      return languageId;
    }

    public void setNameId(int nameId) {
      this.nameId = nameId;
    }

    public int getNameId() {
      return nameId;
    }

    public void setName(String name) {
      this.name = name;
    }

    public String getName() {
      return name;
    }
  }

  /**
   * Copied from the parsed header and written back unchanged.
   */
  private int format;
  /**
   * Holds NameRecord objects in output order and doubles as the lock for every accessor below.
   */
  private Vector nameRecords;

  /**
   * Expects a complete table in data: reads the three header fields, then six fields per record,
   * fetching each string from the string area by absolute position.
   */
  public TableName(byte[] data) {
    // nameRecords must exist before the loop, since addNameRecord synchronizes on it and would
    // fail on null.
    format = 0;
    nameRecords = new Vector();

    DataManipulator dmIn = new DataManipulator(data);

    setFormat(dmIn.readUnsignedShort());

    int numNameRecords = dmIn.readUnsignedShort();

    // Start of the string area, counted from the beginning of the table.
    int stringOffset = dmIn.readUnsignedShort();

    for (int i = 0; i < numNameRecords; i++) {
      int platformId = dmIn.readUnsignedShort();
      int platformSpecificId = dmIn.readUnsignedShort();
      int languageId = dmIn.readUnsignedShort();
      int nameId = dmIn.readUnsignedShort();

      // length is in bytes, and offset is relative to stringOffset, not to the table start.
      int length = dmIn.readUnsignedShort();
      int offset = dmIn.readUnsignedShort();
      // Java's "UTF-16" decoder reads big-endian when no byte-order mark is present, which matches
      // how these strings are stored.
      String charset =
        (platformId == NameRecord.PLATFORM_APPLE_UNICODE ||
         platformId == NameRecord.PLATFORM_MICROSOFT
        ) ?
        "UTF-16" :
        "ASCII";
      String name = null;
      try {
        // For example, stringOffset 42, offset 10 and length 8 take table bytes 52 to 59, which
        // decode to four UTF-16 characters.
        name = new String(dmIn.peek(stringOffset + offset, length), charset);
      }
      catch (UnsupportedEncodingException uee) {
        // Falls back to the platform default charset; both charset names are standard in Java, so
        // this path is not normally taken.
        name = new String(dmIn.peek(stringOffset + offset, length));
      }

      addNameRecord(
        new NameRecord(platformId, platformSpecificId, languageId, nameId, name)
      );
    }
  }

  /**
   * Four-character tag under which this table is filed.
   */
  @Override
  public String getTag() {
    return "name";
  }

  /**
   * Offsets in the output are recomputed from scratch, so they can differ from the parsed input
   * even when no record was changed.
   */
  @Override
  public byte[] getData() {
    DataManipulator dmOut = new DataManipulator();

    dmOut.writeUnsignedShort(getFormat());
    dmOut.writeUnsignedShort(getNameRecordCount());
    // Six header bytes plus twelve per record; with 3 records the strings start at byte 42.
    int stringOffset = 6 + getNameRecordCount() * 12;
    dmOut.writeUnsignedShort(stringOffset);

    // Running byte total of strings already written, which becomes the offset stored in the next
    // record.
    int offset = 0;
    for (int i = 0; i < getNameRecordCount(); i++) {
      NameRecord nameRecord = getNameRecord(i);
      dmOut.writeUnsignedShort(nameRecord.getPlatformId());
      dmOut.writeUnsignedShort(nameRecord.getPlatformSpecificId());
      dmOut.writeUnsignedShort(nameRecord.getLanguageId());
      dmOut.writeUnsignedShort(nameRecord.getNameId());
      // Same rule as the constructor, so a parsed string is re-encoded with the charset it was
      // decoded with.
      String charset =
        (nameRecord.getPlatformId() == NameRecord.PLATFORM_APPLE_UNICODE ||
         nameRecord.getPlatformId() == NameRecord.PLATFORM_MICROSOFT
        ) ?
        "UTF-16" :
        "ASCII";
      byte[] name = null;
      try {
        // A null name is treated as empty.
        name = (nameRecord.getName() != null) ?
          nameRecord.getName().getBytes(charset) :
          new byte[0];
      }
      catch (UnsupportedEncodingException uee) {
        name = (nameRecord.getName() != null) ?
          nameRecord.getName().getBytes() :
          new byte[0];
      }
      // remove UnicodeBOM
      if (name.length >= 2 &&
          (name[0] & 0xff) == 0xfe && (name[1] & 0xff) == 0xff
         ) {
        // Java's "UTF-16" encoder prefixes the big-endian mark FE FF, which must not be stored or
        // counted; "Ab" encodes to 6 bytes and keeps 4. ASCII output can never start with FE FF,
        // since every ASCII byte is below 0x80.
        byte[] bTemp = new byte[name.length - 2];
        System.arraycopy(name, 2, bTemp, 0, bTemp.length);
        name = bTemp;
      }
      // Length after the mark was removed.
      dmOut.writeUnsignedShort(name.length);
      dmOut.writeUnsignedShort(offset);

      // An empty name writes nothing and leaves offset where it is, so its record shares an offset
      // with the next string.
      if (name.length > 0) {
        // Jumps forward into the string area and then returns, so the next record's fields follow
        // this one. With records "Ab" (platform 3) and "x" (platform 1), stringOffset is 30: "Ab"
        // takes bytes 30 to 33 at offset 0, and "x" takes byte 34 at offset 4.
        int anchor = dmOut.getPointer();
        dmOut.setPointer(stringOffset + offset);
        dmOut.write(name);
        offset += name.length;
        dmOut.setPointer(anchor);
      }
    }

    return dmOut.getData();
  }

  public void setFormat(int format) {
    this.format = format;
  }

  public int getFormat() {
    return format;
  }

  /**
   * Index must lie between 0 and the current count, inclusive; otherwise the Vector throws
   * ArrayIndexOutOfBoundsException. Later records shift up by one.
   */
  public void addNameRecord(int index, NameRecord nameRecord) {
    synchronized (nameRecords) {
      nameRecords.add(index, nameRecord);
    }
  }

  /**
   * Appends at the end; Vector.add always returns true.
   */
  public boolean addNameRecord(NameRecord nameRecord) {
    synchronized (nameRecords) {
      return nameRecords.add(nameRecord);
    }
  }

  /**
   * Replaces in place and returns the record that was there before.
   */
  public NameRecord setNameRecord(int index, NameRecord nameRecord) {
    synchronized (nameRecords) {
      return (NameRecord) nameRecords.set(index, nameRecord);
    }
  }

  /**
   * Appends rather than replaces; holding the lock across both calls makes the returned element
   * the record that was just passed in.
   */
  public NameRecord setNameRecord(NameRecord nameRecord) {
    synchronized (nameRecords) {
      nameRecords.add(nameRecord);
      return (NameRecord) nameRecords.lastElement();
    }
  }


  /**
   * NameRecord does not override equals, so this removes the first entry that is the very same
   * object.
   */
  public boolean removeNameRecord(NameRecord nameRecord) {
    synchronized (nameRecords) {
      return nameRecords.remove(nameRecord);
    }
  }

  /**
   * Returns the removed record and shifts later records down by one.
   */
  public NameRecord removeNameRecord(int index) {
    synchronized (nameRecords) {
      return (NameRecord) nameRecords.remove(index);
    }
  }

  public void clearNameRecord() {
    synchronized (nameRecords) {
      nameRecords.clear();
    }
  }

  /**
   * getData uses this count both for the header field and as the bound of its write loop.
   */
  public int getNameRecordCount() {
    synchronized (nameRecords) {
      return nameRecords.size();
    }
  }

  /**
   * Throws ArrayIndexOutOfBoundsException for an index outside 0 to count minus 1.
   */
  public NameRecord getNameRecord(int index) {
    synchronized (nameRecords) {
      return (NameRecord) nameRecords.get(index);
    }
  }

}
