package org.seldeno.TBL_API2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.seldeno.TBL_API2.IMEUtil.CMEX_PreDictTbl;
import org.seldeno.TBL_API2.IMEUtil.FileUtil;
import org.seldeno.TBL_API2.IMEUtil.TableUtil;

/*
 * Adds the input codes of a character to an IME table.
 *
 * A CMEX table (types 26 to 28) goes through CMEX_PreDictTbl.
 * Any other table is laid out as the blank table of FileUtil.GenNewTBLFile:
 * a 256-byte header (magic bytes, version at bytes 10-11, key width at byte 16),
 * then its entries one after another, each of them
 *   key  : the key bytes of one stroke as TableUtil.getStrokeToKey gives them,
 *          as many as the key width (16 in a new-style table)
 *   code : the character's code, 2 bytes, low byte first
 */
public class ImeTBLs {

    private FileUtil FU = new FileUtil();
    private TableUtil TU = new TableUtil();

    private int ImeTypeID;
    private CMEX_PreDictTbl CmexTbl = null;
    private byte[] Header = null;
    private int KeyWidth;
    private ArrayList<byte[]> Entries = new ArrayList<byte[]>();

    //Load Table, a blank one when the file is missing
    public boolean OpenTableFile(String TBLFilename, int IMETypeID) {
        ImeTypeID = IMETypeID;
        CmexTbl = null;
        Header = null;
        Entries.clear();

        if (ImeTypeID >= FileUtil.UNICODE_ID_CMEXCHAJEI && ImeTypeID <= FileUtil.UNICODE_ID_CMEXTCC) {
            CmexTbl = new CMEX_PreDictTbl();
            CmexTbl.OpenTableFile(TBLFilename);
            return true;
        }

        if (!new File(TBLFilename).exists() && !FU.GenNewTBLFile(ImeTypeID, TBLFilename)) {
            return false;
        }
        byte[] Tbl = FU.ReadAllBytes(TBLFilename);
        if (!FU.CheckTblHeader(Tbl)) {
            return false;
        }
        Header = FU.copyOf(Tbl, 256);
        KeyWidth = TU.isNewStyleTable(ImeTypeID) ? 16 : Header[16];
        for (int Pos = 256; Pos + KeyWidth + 2 <= Tbl.length; Pos += KeyWidth + 2) {
            Entries.add(FileUtil.copyOfRange(Tbl, Pos, Pos + KeyWidth + 2));
        }
        return true;
    }

    //Add one entry for each stroke of the code, none twice
    public boolean AddStrokes(String HexCode, String[] Strokes) {
        if (CmexTbl == null && Header == null) {
            return false;
        }
        int Code = Integer.parseInt(HexCode, 16);

        for (String Stroke : Strokes) {
            if (Stroke == null || Stroke.trim().length() == 0) {
                continue;
            }
            if (CmexTbl != null) {
                switch (ImeTypeID) {
                    case FileUtil.UNICODE_ID_CMEXCHAJEI:
                        CmexTbl.AddStroke(Code, Stroke, (String) null, null, null);
                        break;
                    case FileUtil.UNICODE_ID_CMEXPHONE:
                        CmexTbl.AddStroke(Code, null, Stroke, null, null);
                        break;
                    default:
                        CmexTbl.AddStroke(Code, null, (String) null, Stroke, null);
                        break;
                }
                continue;
            }

            byte[] Key = TU.getStrokeToKey(Stroke.trim().toLowerCase(), true, ImeTypeID);
            if (Key == null) {
                continue;
            }
            byte[] Entry = FU.copyOf(Key, KeyWidth + 2);
            System.arraycopy(FU.IntToBytes(Code, 2, true), 0, Entry, KeyWidth, 2);

            boolean EntryisFound = false;
            for (byte[] Old : Entries) {
                if (Arrays.equals(Old, Entry)) {
                    EntryisFound = true;
                    break;
                }
            }
            if (!EntryisFound) {
                Entries.add(Entry);
            }
        }
        return true;
    }

    //Save Table
    public boolean CloseTBLFile(String TBLFilename) {
        if (CmexTbl != null) {
            boolean Result = CmexTbl.SaveTable();
            CmexTbl = null;
            return Result;
        }
        if (Header == null) {
            return false;
        }

        try {
            FileOutputStream fos = new FileOutputStream(TBLFilename);
            fos.write(Header);
            for (byte[] Entry : Entries) {
                fos.write(Entry);
            }
            fos.close();
        } catch (IOException ex) {
            return false;
        } finally {
            Header = null;
            Entries.clear();
        }
        return true;
    }
}
