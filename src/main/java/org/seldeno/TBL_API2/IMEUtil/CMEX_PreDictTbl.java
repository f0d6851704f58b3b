/*
 * Reads a binary lookup table into memory, adds code-to-text entries to it, and writes it back.
 * The table has a 48-byte header, then one stroke section per code length, then four groups of
 * data sections (one group per text field), each group again with one section per code length.
 * OpenTableFile must run before SaveTable, because it sets the file name that SaveTable writes to.
 * AddStroke changes the in-memory sections and the header fields, so the changes reach the file
 * only when SaveTable is called.
 */
package org.seldeno.TBL_API2.IMEUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;

public class CMEX_PreDictTbl {

    /**
     * Helper for reading the file and for converting between ints and byte runs; every multi-byte
     * field in this class goes through it with the same boolean flag.
     */
    FileUtil FU;

    public CMEX_PreDictTbl() {
        Header = new byte[48];
        Spare = new byte[19];

        UCSCollection = new ArrayList();
        ChangJeiCollection = new ArrayList();
        PhoneticCollection = new ArrayList();
        TCCCollection = new ArrayList();
        EUCCollection = new ArrayList();

        FU = new FileUtil();
    }

    private String Filename = null;
    /**
     * Copy of the 48-byte file header. LoadTbl fills it, ChangeHeader rewrites it after each
     * insertion, and SaveTable writes it out unchanged.
     */
    byte[] Header;
    int FileSize;
    int Version;
    /**
     * Number of stroke sections, and of sections in each data group. AddStroke only ever raises
     * it, to the longest code length seen.
     */
    byte KeyWidth;
    /**
     * Byte totals of each region. ChangeHeader adds them to 48 to get FileSize, so every change to
     * a section must also change the matching total.
     */
    int UCSAreaSize;
    int ChangJeiAreaSize;
    int PhoneticAreaSize;
    int TCCAreaSize;
    int EUCAreaSize;
    byte[] Spare;
    /**
     * Section lists indexed by code length minus one. The four data lists stay parallel to the
     * stroke list, so the same index means the same code length in all five.
     */
    ArrayList UCSCollection;
    ArrayList ChangJeiCollection;
    ArrayList PhoneticCollection;
    ArrayList TCCCollection;
    ArrayList EUCCollection;

    /**
     * Resets the parsed state before a load so that sections from an earlier table are not kept.
     * Spare is not cleared here.
     */
    private void Init() {
        Arrays.fill(Header, (byte) 0x00);
        UCSCollection.clear();
        ChangJeiCollection.clear();
        PhoneticCollection.clear();
        TCCCollection.clear();
        EUCCollection.clear();
        FileSize = 0;
        KeyWidth = 0;
        UCSAreaSize = 0;
        ChangJeiAreaSize = 0;
        PhoneticAreaSize = 0;
        TCCAreaSize = 0;
        EUCAreaSize = 0;
        Version = 1;
    }

    //Load Table
    public boolean OpenTableFile(String TBLFilename) {
        // The name is stored before the existence check, so a later SaveTable still targets this
        // path even when this method returns false.
        Filename = TBLFilename;
        if (!(new File(TBLFilename).exists())) {
            return false;
        }
        // Returns true even when the file could not be read; in that case the fields keep the
        // values Init gave them.
        Init();
        LoadTbl(Filename);
        return true;
    }

    /**
     * Parses the whole file from one byte array, moving Pos forward section by section. The stroke
     * sections must be read first because their count, KeyWidth, also sizes each data group.
     */
    private void LoadTbl(String InFilename) {

        int Pos = 0;
        byte[] IME_Tbl = FU.ReadAllBytes(InFilename);
        if (IME_Tbl == null) {
            return;
        }
        //Header 48 Bytes

        System.arraycopy(IME_Tbl, 0, Header, 0, 48);
        // Header layout: FileSize at 0, Version at 4, KeyWidth at byte 8, the five area sizes at
        // 9, 13, 17, 21 and 25, and 19 spare bytes from 29 to 47.
        FileSize = FU.BytesToInt(IME_Tbl, 0, 4, true);
        Version = FU.BytesToInt(IME_Tbl, 4, 4, true);
        KeyWidth = IME_Tbl[8];
        UCSAreaSize = FU.BytesToInt(IME_Tbl, 9, 4, true);
        ChangJeiAreaSize = FU.BytesToInt(IME_Tbl, 13, 4, true);
        PhoneticAreaSize = FU.BytesToInt(IME_Tbl, 17, 4, true);
        TCCAreaSize = FU.BytesToInt(IME_Tbl, 21, 4, true);
        EUCAreaSize = FU.BytesToInt(IME_Tbl, 25, 4, true);
        System.arraycopy(IME_Tbl, 29, Spare, 0, 19);
        Pos = 48;

        StrokeArea SA;
        DataArea DA;

        // Each stroke section is a 4-byte section size, a 4-byte content length, the content, then
        // 64 spare bytes. The spare bytes are skipped rather than copied, so SaveTable writes
        // zeros there.
        for (int i = 0; i < KeyWidth; i++) {
            SA = new StrokeArea();
            SA.StrokeSectionSize = FU.BytesToInt(IME_Tbl, Pos, 4, true);
            SA.StrokeLength = FU.BytesToInt(IME_Tbl, Pos + 4, 4, true);
            if (SA.StrokeLength != 0) {
                SA.StrokeContent = new byte[SA.StrokeLength];
                System.arraycopy(IME_Tbl, Pos + 8, SA.StrokeContent, 0, SA.StrokeLength);
            }
            // Moves past 8 header bytes, the content and 64 spare bytes. For example, a content
            // length of 8 advances Pos by 80.
            Pos = Pos + 72 + SA.StrokeLength;

            UCSCollection.add(SA);
        }

        // Four consecutive groups, in the order ChangJei, Phonetic, TCC, EUC, each holding
        // KeyWidth data sections.
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < KeyWidth; j++) {
                DA = new DataArea();
                DA.CurrSectionSize = FU.BytesToInt(IME_Tbl, Pos, 4, true);
                DA.DataSectionSize = FU.BytesToInt(IME_Tbl, Pos + 4, 4, true);
                Pos += 8;
                if (DA.DataSectionSize != 0) {
                    DA.Content = new byte[DA.DataSectionSize];
                    System.arraycopy(IME_Tbl, Pos, DA.Content, 0, DA.DataSectionSize);
                }
                // CurrSectionSize counts the 4-byte data-size field, the data and 64 spare bytes.
                // So after the 8 header bytes, CurrSectionSize minus 4 remains. Example: data size
                // 7 gives CurrSectionSize 75, and the whole section spans 8 + 71 = 79 bytes.
                Pos += DA.CurrSectionSize - 4;

                switch (i) {
                    case 0:
                        ChangJeiCollection.add(DA);
                        break;
                    case 1:
                        PhoneticCollection.add(DA);
                        break;
                    case 2:
                        TCCCollection.add(DA);
                        break;
                    case 3:
                        EUCCollection.add(DA);
                        break;
                }
            }
        }
    }

    //修改 Head 中的各項資料
    void ChangeHeader(byte[] TblHeader) {

        if (TblHeader == null) {
            TblHeader = new byte[48];
        }

        // FileSize is derived from the area totals instead of being counted separately, so it is
        // only correct if every insertion has updated its area total first.
        FileSize = 48 + UCSAreaSize + ChangJeiAreaSize + PhoneticAreaSize + TCCAreaSize + EUCAreaSize;
        System.arraycopy(FU.IntToBytes(FileSize, 4, true), 0, TblHeader, 0, 4);
        // Only byte 4 is written; bytes 5 to 7 keep their earlier contents.
        TblHeader[4] = 0x01;
        TblHeader[8] = KeyWidth;

        byte[] TmpArray;
        TmpArray = FU.IntToBytes(UCSAreaSize, 4, true);
        System.arraycopy(TmpArray, 0, TblHeader, 9, 4);

        TmpArray = FU.IntToBytes(ChangJeiAreaSize, 4, true);
        System.arraycopy(TmpArray, 0, TblHeader, 13, 4);

        TmpArray = FU.IntToBytes(PhoneticAreaSize, 4, true);
        System.arraycopy(TmpArray, 0, TblHeader, 17, 4);

        TmpArray = FU.IntToBytes(TCCAreaSize, 4, true);
        System.arraycopy(TmpArray, 0, TblHeader, 21, 4);

        TmpArray = FU.IntToBytes(EUCAreaSize, 4, true);
        System.arraycopy(TmpArray, 0, TblHeader, 25, 4);

        System.arraycopy(Spare, 0, TblHeader, 29, 19);
    }

    /**
     * Adds one entry per phonetic value, using the same code and other fields each time. After the
     * first call the code already exists, so later calls append only phonetic values that are new.
     * Returns the result of the last call.
     */
    public boolean AddStroke(int UCSAddr, String ChangJei, String[] Phonetic, String TCC, String EUC) {
        boolean TOF = false;
        int Count;
        String PHON;
        // A null or empty array still gives one insertion, with a blank phonetic value.
        if (Phonetic == null || Phonetic.length == 0) {
            Count = 1;
            PHON = "";
        } else {
            Count = Phonetic.length;
            PHON = Phonetic[0];
        }

        for (int i = 0; i < Count; i++) {
            if (i == 0) {
                TOF = AddStroke(UCSAddr, ChangJei, PHON, TCC, EUC);
            } else {
                TOF = AddStroke(UCSAddr, ChangJei, Phonetic[i], TCC, EUC);
            }
        }

        return TOF;

    }

    /**
     * Inserts one entry. The hex digits of UCSAddr are the code, and the number of digits picks
     * the section. Example: 0x4E00 becomes "4E00", so the entry goes into section index 3 of every
     * list.
     */
    public boolean AddStroke(int UCSAddr, String ChangJei, String Phonetic, String TCC, String EUC) {
        // The lowercase hex string is used only for its length. The code that is stored is the
        // uppercase form.
        int StrokeCount = Integer.toHexString(UCSAddr).length();
        String Ime = Integer.toHexString(UCSAddr).toUpperCase();
        StringBuffer SB = new StringBuffer();

        StrokeArea SA = null;
        DataArea DA = null;
        ArrayList TmpCollect = null;

        if (Ime.length() == 0) {
            return false;
        }
        // The section count grows to fit the longest code, and the header carries it through
        // ChangeHeader.
        if (StrokeCount > KeyWidth) {

            KeyWidth = (byte) StrokeCount;
        }
        //判斷資料
        if ((ChangJei == null) || (ChangJei.length() == 0)) {
            // Empty fields become a single space. Since the value is trimmed before it is stored,
            // this ends up as an empty value.
            ChangJei = " ";
        }
        if ((Phonetic == null) || (Phonetic.length() == 0)) {
            Phonetic = " ";
        }
        if ((TCC == null) || (TCC.length() == 0)) {
            TCC = " ";
        }
        if ((EUC == null) || (EUC.length() == 0)) {
            EUC = " ";
        }

        //處理注音符號排序
        SB.setLength(0);
        // When the value is longer than one character and starts with one of the four listed
        // characters, that character is moved to the end. Example: a leading one followed by "ab"
        // gives "ab" followed by that character.
        SB.append(Phonetic);
        if (SB.length() > 1) {
            if ((SB.charAt(0) == 0x33) || (SB.charAt(0) == 0x34) || (SB.charAt(0) == 0x36) || (SB.charAt(0) == 0x37)) {
                Phonetic = SB.substring(1) + SB.substring(0, 1);
            }
        }

        //Create initial Stroke Data, if the Stroke area is not enough
        if (UCSCollection.size() < StrokeCount) {

            // Adds empty stroke sections for every missing shorter length too, so index
            // StrokeCount minus 1 exists. Each costs 72 bytes: 8 header, no content and 64 spare.
            int StrokeIndex = UCSCollection.size();
            for (int i = StrokeIndex; i < StrokeCount; i++) {
                SA = InitNewStrokeSection();
                UCSAreaSize = UCSAreaSize + 72;
                UCSCollection.add(SA);
            }
        }

        //Create initial Data Data, if the Data area is not enough
        for (int i = 0; i < 4; i++) {

            switch (i) {
                case 0:
                    TmpCollect = ChangJeiCollection;
                    break;

                case 1:
                    TmpCollect = PhoneticCollection;
                    break;

                case 2:
                    TmpCollect = TCCCollection;
                    break;

                case 3:
                    TmpCollect = EUCCollection;
                    break;
            }

            // Pads each data group in the same way, so the four groups keep the same length as the
            // stroke list.
            if (TmpCollect.size() < StrokeCount) {

                int StrokeIndex = TmpCollect.size();

                for (int j = StrokeIndex; j < StrokeCount; j++) {

                    DA = InitNewDataSection();
                    switch (i) {
                        case 0:
                            ChangJeiAreaSize = ChangJeiAreaSize + 72;
                            break;

                        case 1:
                            PhoneticAreaSize = PhoneticAreaSize + 72;
                            break;

                        case 2:
                            TCCAreaSize = TCCAreaSize + 72;
                            break;

                        case 3:
                            EUCAreaSize = EUCAreaSize + 72;
                            break;
                    }

                    TmpCollect.add(DA);
                }
            }

            switch (i) {
                case 0:
                    ChangJeiCollection = TmpCollect;
                    break;

                case 1:
                    PhoneticCollection = TmpCollect;
                    break;

                case 2:
                    TCCCollection = TmpCollect;
                    break;

                case 3:
                    EUCCollection = TmpCollect;
                    break;
            }
        }

        //Add Stroke Data
        SA = (StrokeArea) UCSCollection.get(StrokeCount - 1);
        // The stroke content is a run of fixed-width codes, StrokeCount bytes each, all in one
        // section.
        boolean StrokeisFound = false;
        byte[] bStroke = Ime.getBytes();
        byte[] CmpSrc = new byte[StrokeCount];
        int StrokeIndex = 0;

        // Linear scan in steps of one code width. Example: content "4E004E01" searched for "4E01"
        // matches at i = 4, so StrokeIndex is 1.
        for (int i = 0; i < SA.StrokeLength; i += StrokeCount) {
            System.arraycopy(SA.StrokeContent, i, CmpSrc, 0, StrokeCount);
            if (Arrays.equals(CmpSrc, bStroke)) {
                //Stroke Code is found
                StrokeisFound = true;
                StrokeIndex = i / StrokeCount;
                break;
            }
        }

        CmpSrc = null;

        //If Stroke Code is not found
        if (!StrokeisFound) {

            // A new code is appended at the end. Its position then equals the current number of
            // records in each data section, which is where its data records will be appended,
            // keeping the two aligned.
            byte[] NewSC = new byte[SA.StrokeLength + StrokeCount];
            if (SA.StrokeContent != null) {
                System.arraycopy(SA.StrokeContent, 0, NewSC, 0, SA.StrokeLength);
            }
            System.arraycopy(bStroke, 0, NewSC, SA.StrokeLength, StrokeCount);
            SA.StrokeContent = null;
            System.gc();
            SA.StrokeContent = NewSC;
            SA.StrokeLength = SA.StrokeLength + StrokeCount;
            // A section size is 68 plus the content length, and the area total grows by exactly
            // the added code width.
            SA.StrokeSectionSize = 68 + SA.StrokeLength;
            UCSCollection.set(StrokeCount - 1, SA);
            UCSAreaSize = UCSAreaSize + StrokeCount;
        }

        bStroke = null;

        //Add Data Data
        for (int i = 0; i < 4; i++) {

            // Each field is lowercased and trimmed before it is compared or stored, so matching
            // ignores case and surrounding blanks.
            switch (i) {
                case 0:
                    TmpCollect = ChangJeiCollection;
                    SB.setLength(0);
                    SB.append(ChangJei.toLowerCase().trim());
                    break;

                case 1:
                    TmpCollect = PhoneticCollection;
                    SB.setLength(0);
                    SB.append(Phonetic.toLowerCase().trim());
                    break;

                case 2:
                    TmpCollect = TCCCollection;
                    SB.setLength(0);
                    SB.append(TCC.toLowerCase().trim());
                    break;

                case 3:
                    TmpCollect = EUCCollection;
                    SB.setLength(0);
                    SB.append(EUC.toLowerCase().trim());
                    break;
            }

            // Data sections use the same code-length index as the stroke section.
            DA = (DataArea) TmpCollect.get(StrokeCount - 1);
            boolean DataisFound = false;
            int SectSize = 0;
            int DataLenPart1 = 0;
            byte[] NewData;

            //if Data Stroke exists, then we have to compare the data section if we need to add a new one
            if (StrokeisFound) {
                //Find the Data Section
                int Count = 0;
                // A data section is a run of records: a 2-byte size N, then N + 1 more bytes,
                // starting with a zero byte, then text values each followed by a zero byte.
                // Records are counted until the one at StrokeIndex is reached.
                for (int k = 0; k < DA.DataSectionSize; ) {
                    SectSize = FU.BytesToInt(DA.Content, k, 2, true);
                    //Find the index
                    if (StrokeIndex == Count) {
                        // Reads the N minus 1 bytes after the leading zero and turns the zero
                        // separators into spaces, so split gives the stored values. Example: bytes
                        // "ab", 0, "cd", 0 give "ab" and "cd".
                        byte[] Tbl_Data = new byte[SectSize - 1];
                        for (int l = 0; l < SectSize - 1; l++) {
                            Tbl_Data[l] = DA.Content[k + 3 + l];
                            if (DA.Content[k + 3 + l] == 0x00) {
                                Tbl_Data[l] = 0x20;
                            }
                        }
                        String[] strData = (new String(Tbl_Data)).split(" ");

                        for (int l = 0; l < strData.length; l++) {
                            if (strData[l].equals(SB.toString())) {
                                DataisFound = true;
                                break;
                            }
                        }
                        // Start of the matching record. The code after the loop uses it together
                        // with SectSize to locate the record's end.
                        DataLenPart1 = k;
                        Tbl_Data = null;
                        strData = null;
                        break;
                    }
                    k = k + SectSize + 2;
                    Count++;
                }
                if (!DataisFound) {
                    NewData = new byte[DA.DataSectionSize + SB.length() + 1];
                    // Copies everything up to the end of the record, writes the new text there,
                    // then shifts the rest right by its length plus 1. The gap that remains is the
                    // zero separator after the new text.
                    System.arraycopy(DA.Content, 0, NewData, 0, DataLenPart1 + SectSize + 2);
                    System.arraycopy(SB.toString().getBytes(), 0, NewData, DataLenPart1 + SectSize + 2, SB.length());
                    System.arraycopy(DA.Content, DataLenPart1 + SectSize + 2, NewData, DataLenPart1 + SB.length() + SectSize + 3, DA.DataSectionSize - DataLenPart1 - SectSize - 2);
                    
                    // Example: a record holding "ab" has size 4; adding "cd" makes it 7, and the
                    // record grows from 6 to 9 bytes.
                    SectSize = SectSize + SB.length() + 1;

                    byte[] TmpData = FU.IntToBytes(SectSize, 2, true);

                    System.arraycopy(TmpData, 0, NewData, DataLenPart1, 2);
                    
                    DA.Content = null;
                    DA.Content = NewData;
                    DA.DataSectionSize += SB.length() + 1;
                    // Both the section's data size and its section size grow by the inserted
                    // bytes, so the header arithmetic stays consistent.
                    DA.CurrSectionSize += SB.length() + 1;
                    TmpCollect.set(StrokeCount - 1, DA);

                    switch (i) {
                        case 0:
                            ChangJeiAreaSize += SB.length() + 1;
                            break;
                        case 1:
                            PhoneticAreaSize += SB.length() + 1;
                            break;
                        case 2:
                            TCCAreaSize += SB.length() + 1;
                            break;
                        case 3:
                            EUCAreaSize += SB.length() + 1;
                            break;
                    }

                    // The header is rebuilt after each group changes, so FileSize includes this
                    // group's growth.
                    ChangeHeader(Header);


                    switch (i) {
                        case 0:
                            ChangJeiCollection = TmpCollect;
                            break;

                        case 1:
                            PhoneticCollection = TmpCollect;
                            break;

                        case 2:
                            TCCCollection = TmpCollect;
                            break;

                        case 3:
                            EUCCollection = TmpCollect;
                            break;
                    }

                    NewData = null;
                }
            } else //If the Stroke Code is not exists, we just simply paste the data to the end of the section
            {
                // A new record takes text length plus 4 bytes: 2 for the size, the leading zero,
                // the text and the trailing zero. The size field holds text length plus 2.
                NewData = new byte[DA.DataSectionSize + SB.length() + 4];
                if (DA.DataSectionSize != 0) {
                    System.arraycopy(DA.Content, 0, NewData, 0, DA.DataSectionSize);
                }
                // The text goes after the size field and the leading zero byte. The trailing byte
                // is left zero by the new array.
                System.arraycopy(SB.toString().getBytes(), 0, NewData, DA.DataSectionSize + 3, SB.length());
                System.arraycopy(FU.IntToBytes(SB.length() + 2, 2, true), 0, NewData, DA.DataSectionSize, 2);
                DA.Content = null;
                DA.Content = NewData;
                DA.DataSectionSize += SB.length() + 4;
                DA.CurrSectionSize += SB.length() + 4;
                TmpCollect.set(StrokeCount - 1, DA);

                switch (i) {
                    case 0:
                        ChangJeiAreaSize += SB.length() + 4;
                        break;
                    case 1:
                        PhoneticAreaSize += SB.length() + 4;
                        break;
                    case 2:
                        TCCAreaSize += SB.length() + 4;
                        break;
                    case 3:
                        EUCAreaSize += SB.length() + 4;
                        break;
                }

                // This branch runs for all four groups whenever the code was new, so the header
                // also picks up the earlier growth of UCSAreaSize.
                ChangeHeader(Header);

                switch (i) {
                    case 0:
                        ChangJeiCollection = TmpCollect;
                        break;

                    case 1:
                        PhoneticCollection = TmpCollect;
                        break;

                    case 2:
                        TCCCollection = TmpCollect;
                        break;

                    case 3:
                        EUCCollection = TmpCollect;
                        break;
                }

                NewData = null;
            }

        }

        SB = null;
        return true;

    }

    //SaveTable
    public boolean SaveTable() {

        RandomAccessFile RAF = null;
        StrokeArea SA = null;
        DataArea DA = null;
        ArrayList DataCollection = null;

        // Without a name from OpenTableFile there is no target path, so the method returns false.
        if ((Filename == null) || (Filename.length() == 0)) {
            return false;
        }

        try {
            // "rw" mode writes from the start of the file without truncating it, and it creates
            // the file if it does not exist.
            RAF = new RandomAccessFile(Filename, "rw");
        } catch (Exception ex) {
            ex.printStackTrace();

            return false;
        }

        try {
            //Header
            RAF.write(Header);

            //Output the Stroke Area
            for (int i = 0; i < UCSCollection.size(); i++) {
                // Stroke sections are written in the same field order LoadTbl reads, followed by
                // 64 spare bytes each.
                SA = (StrokeArea) UCSCollection.get(i);
                byte[] TmpArray;
                TmpArray = FU.IntToBytes(SA.StrokeSectionSize, 4, true);
                RAF.write(TmpArray);
                TmpArray = FU.IntToBytes(SA.StrokeLength, 4, true);
                RAF.write(TmpArray);
                if (SA.StrokeContent != null) {
                    RAF.write(SA.StrokeContent);
                }
                RAF.write(SA.Spare);
            }

            //Output the CMEX Data Area
            for (int i = 0; i < 4; i++) {
                switch (i) {
                    case 0:
                        DataCollection = ChangJeiCollection;
                        break;

                    case 1:
                        DataCollection = PhoneticCollection;
                        break;

                    case 2:
                        DataCollection = TCCCollection;
                        break;

                    case 3:
                        DataCollection = EUCCollection;
                        break;
                }

                // The data groups are written in the fixed order ChangJei, Phonetic, TCC, EUC,
                // which LoadTbl relies on when it assigns groups.
                if (DataCollection != null) {
                    for (int j = 0; j < DataCollection.size(); j++) {

                        DA = (DataArea) DataCollection.get(j);
                        byte[] TmpArray;
                        TmpArray = FU.IntToBytes(DA.CurrSectionSize, 4, true);
                        RAF.write(TmpArray);
                        TmpArray = FU.IntToBytes(DA.DataSectionSize, 4, true);
                        RAF.write(TmpArray);

                        // Content is written only when the data size is nonzero, which matches
                        // LoadTbl allocating Content only in that case.
                        if (DA.DataSectionSize != 0) {
                            RAF.write(DA.Content);
                        }
                        RAF.write(DA.Spare);

                    }
                }

            }
            // On success the file is closed here. The catch block below closes it on failure and
            // returns false.
            RAF.close();

        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                RAF.close();
            } catch (Exception e) {
            }
            RAF = null;
            return false;
        }

        RAF = null;


        return true;
    }

    /**
     * Builds an empty stroke section. A size of 68 is the value for zero content, following the
     * rule of 68 plus content length.
     */
    private StrokeArea InitNewStrokeSection() {

        StrokeArea AreaStroke = new StrokeArea();

        AreaStroke.StrokeSectionSize = 68;
        return AreaStroke;

    }

    /**
     * Builds an empty data section whose section size of 68 matches a zero data size.
     */
    private DataArea InitNewDataSection() {

        DataArea AreaData = new DataArea();

        AreaData.CurrSectionSize = 68;
        return AreaData;
    }

    /**
     * One stroke section in memory. The 64 spare bytes are always written as zeros after the
     * content.
     */
    private class StrokeArea {

        int StrokeSectionSize;
        int StrokeLength = 0;
        byte[] StrokeContent;
        byte[] Spare = new byte[64];

        public StrokeArea() {
        }
    }

    /**
     * One data section in memory. Content holds the size-prefixed records, and DataSectionSize is
     * its length.
     */
    private class DataArea {

        int CurrSectionSize;
        int DataSectionSize = 0;
        byte[] Content;
        byte[] Spare = new byte[64];

        public DataArea() {
        }
    }
}
