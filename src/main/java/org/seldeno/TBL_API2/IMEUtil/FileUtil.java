/*
 * Builds input-method table files and their headers from Base64 text lines held in a
 * ZippedTblFile, and does the reverse by zipping a file and writing it out as such lines, with
 * helpers for checking headers, copying and reading files, and packing integers into bytes. A
 * table ID from 0 to 28 selects a line array. Dec64UnzipFile decodes the lines with the MIME
 * decoder, joins the bytes and writes the first zip entry to disk, while Dec64UnzipHeader copies
 * only its leading bytes into a caller buffer of at least 256 bytes. CheckTblHeader and
 * GetTblVersion expect a header of at least 256 bytes whose first ten bytes equal TblHeader and
 * whose bytes 10 and 11 hold the version. Each instance keeps one ErrMsg buffer that many failure
 * paths overwrite and getErrMsg returns, so a caller should read it right after a false or null
 * result.
 */
package org.seldeno.TBL_API2.IMEUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import java.util.Base64.Decoder;
import java.util.Base64.Encoder;

public class FileUtil
{
 // 共用宣告
 
 /* Table IDs */
 public static final int TableCount = 29;
 /**
  * The 29 IDs run without gaps from 0 to 28, so TableCount serves as the exclusive upper bound in
  * the range checks of GenNewTblHeader and GenNewTBLFile.
  */
 public static final int CNS_BIG5_USER_TABLE = 0;
 public static final int BIG5_ID_CHANGJEI = 1;
 public static final int BIG5_ID_PHONETIC = 2;
 public static final int BIG5_ID_ARRAY30 = 3;
 public static final int BIG5_ID_DAYI = 4;
 public static final int BIG5_ID_QUICK = 5;
 public static final int BIG5_ID_NEWPHONE98A = 6;
 public static final int BIG5_ID_NEWCHAJEI98A = 7;
 public static final int UNICODE_ID_NEWPHONE = 8;
 public static final int UNICODE_ID_NEWCHAJEI = 9;
 public static final int UNICODE_ID_NEWPHONE98A = 10;
 public static final int UNICODE_ID_NEWCHAJEI98A = 11;
 public static final int UNICODE_ID_CHANGJEI = 12;
 public static final int UNICODE_ID_PHONETIC = 13;
 public static final int UNICODE_ID_ARRAY30 = 14;
 public static final int UNICODE_ID_DAYI = 15;
 public static final int UNICODE_ID_QUICK = 16;
 public static final int UNICODE_ID_NEWPHONEXP = 17;
 public static final int UNICODE_ID_NEWCHAJEIXP = 18;
 public static final int UNICODE_ID_NEWPHONE2002 = 19;
 public static final int UNICODE_ID_NEWPHONE2002A = 20;
 public static final int UNICODE_ID_NEWPHONE2003 = 21;
 public static final int UNICODE_ID_NEWCHAJEI2003 = 22;
 public static final int UNICODE_ID_NEWPHONE2007 = 23;
 public static final int UNICODE_ID_NEWCHAJEI2007 = 24;
 public static final int UNICODE_ID_NEWQUICK2007 = 25;
 
 /**
  * These three IDs pass the range checks but have no case in either switch, so both generators
  * reach default and return false for them without writing ErrMsg.
  */
 public static final int UNICODE_ID_CMEXCHAJEI = 26;
 public static final int UNICODE_ID_CMEXPHONE = 27;
 public static final int UNICODE_ID_CMEXTCC = 28;
 
 // Registry keys
 public static final String reg_EUDC = "EUDC\\950";
 
 public static final String reg_Changjei = "Software\\Microsoft\\Windows\\CurrentVersion\\CHAJEI";
 public static final String reg_Phonetic = "Software\\Microsoft\\Windows\\CurrentVersion\\PHON";
 public static final String reg_Dayi = "Software\\Microsoft\\Windows\\CurrentVersion\\DAYI";
 public static final String reg_Array = "Software\\Microsoft\\Windows\\CurrentVersion\\WINAR30";
 public static final String reg_Quick = "Software\\Microsoft\\Windows\\CurrentVersion\\QUICK";
 public static final String reg_NewChangjei = "Software\\Microsoft\\Windows\\CurrentVersion\\CINTLGNT";
 public static final String reg_NewPhonetic = "Software\\Microsoft\\Windows\\CurrentVersion\\TINTLGNT";
 public static final String reg_ChangjeiXP = "Software\\Microsoft\\Windows\\CurrentVersion\\MSTCICJ";
 public static final String reg_PhoneticXP = "Software\\Microsoft\\Windows\\CurrentVersion\\MSTCIPH";
 public static final String reg_IME2007 = "Software\\Microsoft\\IMETC12";
 public static final String reg_IME2010 = "Software\\Microsoft\\IMETC14";
 public static final String reg_IMEVista = "Software\\Microsoft\\Windows\\CurrentVersion\\ime\\IMTC10";
 
 // ID for Cmex Related Application
 public static final String reg_CMEX_Cj = "Software\\Microsoft\\Windows\\CurrentVersion\\Cmex_ChangJei";
 public static final String reg_CMEX_Phone = "Software\\Microsoft\\Windows\\CurrentVersion\\Cmex_Phon";
 public static final String reg_CMEX_TCC = "Software\\Microsoft\\Windows\\CurrentVersion\\iCmex_TCC";
 
 // Registry value names
 public static final String reg_SystemDefDic = "User Dictionary";
 public static final String reg_EudcDic = "Eudc Dictionary";
 public static final String reg_EudcVer = "Eudc Dictionary Version";
 
 public static final String reg_2007Ph = "EUDC Filename.Phonetic";
 public static final String reg_2007CJ = "EUDC Filename.ChangJie";
 public static final String reg_2007QK = "EUDC Filename.Quick";
 
 // Magic bytes at the start of a table file
 private static final byte TblHeader[] = { 
   0, 1, 67, 87, 73, 78, 95, 84, 66, 76 };
 
 // For Class Private 
 private ZippedTblFile TblFile = new ZippedTblFile();
 /**
  * Holds the message of the latest failure for getErrMsg; each writer clears it with setLength(0)
  * before appending, and successful calls leave it untouched, so an old message can outlive a
  * later success.
  */
 private StringBuffer ErrMsg = new StringBuffer();
 /**
  * Validates a path before reading or writing: it returns false for null or empty, for a
  * directory, and for a missing file when FileNeedExists is set, each time with a fresh ErrMsg.
  * With isNeedCreateDir it creates missing parent folders and ignores whether mkdirs succeeded, so
  * a later open can still fail. A bare name such as "a.tbl" has no parent and skips that step.
  */
 private boolean FileCheck(String Filename,boolean FileNeedExists,boolean isNeedCreateDir)
 {
  // Null or Empty Handle
  if (Filename == null || Filename.length() == 0)
  {
   ErrMsg.setLength(0);
   ErrMsg.append("檔案 " + Filename + " 為空值。");
   return false;
  }
  boolean CheckResult = true;
  if (new File(Filename).isDirectory())
  {
   ErrMsg.setLength(0);
   ErrMsg.append("名稱 " + Filename + " 為資料夾。");
   CheckResult = false;
   return CheckResult;
  }
  if (FileNeedExists)
  {
   if (new File(Filename).exists())
    CheckResult = true;
   else
   {
    CheckResult = false;
    ErrMsg.setLength(0);
    ErrMsg.append("檔案 " + Filename + " 不存在。");
    return CheckResult;
   }
  }
  if (isNeedCreateDir)
  {
	String Parent = new File(Filename).getParent();
	if (Parent != null && !new File(Parent).exists())
	 new File(Parent).mkdirs();
  }
  return CheckResult;
 }
 
 /* Public Class Function Part Start */
 
 /* Header Generator */
 public boolean GenNewTblHeader(int IDforTableName, byte Header[])
 {
  boolean GenResult = true;
  if (IDforTableName >= TableCount || IDforTableName < 0)
  {
   ErrMsg.setLength(0);
   ErrMsg.append("輸入法表格值 " + IDforTableName + " ，不存在。");
   return false;
  }
  // A null or short buffer returns false without writing ErrMsg, unlike the ID check above.
  if (Header == null || Header.length < 256)
   return false;
  // Each ID maps to one encoded line array in TblFile, which is unpacked straight into Header.
  // NEWPHONEXP, NEWPHONE2002 and NEWPHONE2002A all share UniNewPhXP, and NEWCHAJEI2007 and
  // NEWQUICK2007 both use UniNewCj2007, so each group yields identical bytes.
  switch (IDforTableName)
  {
   case CNS_BIG5_USER_TABLE:
    GenResult = Dec64UnzipHeader(TblFile.Cns_b5u, Header);
    break;

   case BIG5_ID_CHANGJEI:
    GenResult = Dec64UnzipHeader(TblFile.Big5Cj, Header);
    break;

   case BIG5_ID_PHONETIC:
    GenResult = Dec64UnzipHeader(TblFile.Big5Ph, Header);
    break;

   case BIG5_ID_ARRAY30:
    GenResult = Dec64UnzipHeader(TblFile.Big5Array, Header);
    break;

   case BIG5_ID_DAYI:
    GenResult = Dec64UnzipHeader(TblFile.Big5Dayi, Header);
    break;

   case BIG5_ID_QUICK:
    GenResult = Dec64UnzipHeader(TblFile.Big5Quick, Header);
    break;

   case BIG5_ID_NEWPHONE98A:
    GenResult = Dec64UnzipHeader(TblFile.Big5NewPh98a, Header);
    break;

   case BIG5_ID_NEWCHAJEI98A:
    GenResult = Dec64UnzipHeader(TblFile.Big5NewCj98a, Header);
    break;

   case UNICODE_ID_NEWPHONE:
    GenResult = Dec64UnzipHeader(TblFile.UniNewPh, Header);
    break;

   case UNICODE_ID_NEWCHAJEI:
    GenResult = Dec64UnzipHeader(TblFile.UniNewCj, Header);
    break;

   case UNICODE_ID_NEWPHONE98A:
    GenResult = Dec64UnzipHeader(TblFile.UniNewPh98a, Header);
    break;

   case UNICODE_ID_NEWCHAJEI98A:
    GenResult = Dec64UnzipHeader(TblFile.UniNewCj98a, Header);
    break;

   case UNICODE_ID_CHANGJEI:
    GenResult = Dec64UnzipHeader(TblFile.UniCj, Header);
    break;

   case UNICODE_ID_PHONETIC:
    GenResult = Dec64UnzipHeader(TblFile.UniPh, Header);
    break;

   case UNICODE_ID_ARRAY30:
    GenResult = Dec64UnzipHeader(TblFile.UniArray, Header);
    break;

   case UNICODE_ID_DAYI:
    GenResult = Dec64UnzipHeader(TblFile.UniDayi, Header);
    break;

   case UNICODE_ID_QUICK:
    GenResult = Dec64UnzipHeader(TblFile.UniQuick, Header);
    break;

   case UNICODE_ID_NEWPHONEXP:
   case UNICODE_ID_NEWPHONE2002:
   case UNICODE_ID_NEWPHONE2002A:
    GenResult = Dec64UnzipHeader(TblFile.UniNewPhXP, Header);
    break;

   case UNICODE_ID_NEWCHAJEIXP:
    GenResult = Dec64UnzipHeader(TblFile.UniNewCjXP, Header);
    break;

   case UNICODE_ID_NEWPHONE2003:
    GenResult = Dec64UnzipHeader(TblFile.UniNewPh2003, Header);
    break;

   case UNICODE_ID_NEWCHAJEI2003:
    GenResult = Dec64UnzipHeader(TblFile.UniNewCj2003, Header);
    break;

   case UNICODE_ID_NEWPHONE2007:
    GenResult = Dec64UnzipHeader(TblFile.UniNewPh2007, Header);
    break;

   case UNICODE_ID_NEWCHAJEI2007:
   case UNICODE_ID_NEWQUICK2007:
    GenResult = Dec64UnzipHeader(TblFile.UniNewCj2007, Header);
    break;

   default:
    GenResult = false;
    break;
  }
  return GenResult;
 }

 /* File Generator */
 public boolean GenNewTBLFile(int IDforTableName, String OutputFileName)
 {
  boolean GenResult = true;
  
  // The ID is tested before the path, so a call with both a bad ID and a bad path reports the ID.
  if (IDforTableName >= TableCount || IDforTableName < 0)
  {
   ErrMsg.setLength(0);
   ErrMsg.append("輸入法表格值 " + IDforTableName + " ，不存在。");
   return false;
  }
  // Creates missing parent folders but does not require the file to exist; every case below passes
  // isNeedBackup as true, so an existing target is renamed to a .Bak copy first.
  if (!FileCheck(OutputFileName, false, true))
   return false;
  // Mirrors the switch in GenNewTblHeader case for case, including the shared arrays, so adding a
  // table means editing both switches and the ID constants together.
  switch (IDforTableName)
  {
   case CNS_BIG5_USER_TABLE:
    GenResult = Dec64UnzipFile(TblFile.Cns_b5u, OutputFileName, true);
    break;

   case BIG5_ID_CHANGJEI:
    GenResult = Dec64UnzipFile(TblFile.Big5Cj, OutputFileName, true);
    break;

   case BIG5_ID_PHONETIC:
    GenResult = Dec64UnzipFile(TblFile.Big5Ph, OutputFileName, true);
    break;

   case BIG5_ID_ARRAY30:
    GenResult = Dec64UnzipFile(TblFile.Big5Array, OutputFileName, true);
    break;

   case BIG5_ID_DAYI:
    GenResult = Dec64UnzipFile(TblFile.Big5Dayi, OutputFileName, true);
    break;

   case BIG5_ID_QUICK:
    GenResult = Dec64UnzipFile(TblFile.Big5Quick, OutputFileName, true);
    break;

   case BIG5_ID_NEWPHONE98A:
    GenResult = Dec64UnzipFile(TblFile.Big5NewPh98a, OutputFileName, true);
    break;

   case BIG5_ID_NEWCHAJEI98A:
    GenResult = Dec64UnzipFile(TblFile.Big5NewCj98a, OutputFileName, true);
    break;

   case UNICODE_ID_NEWPHONE:
    GenResult = Dec64UnzipFile(TblFile.UniNewPh, OutputFileName, true);
    break;

   case UNICODE_ID_NEWCHAJEI:
    GenResult = Dec64UnzipFile(TblFile.UniNewCj, OutputFileName, true);
    break;

   case UNICODE_ID_NEWPHONE98A:
    GenResult = Dec64UnzipFile(TblFile.UniNewPh98a, OutputFileName, true);
    break;

   case UNICODE_ID_NEWCHAJEI98A:
    GenResult = Dec64UnzipFile(TblFile.UniNewCj98a, OutputFileName, true);
    break;

   case UNICODE_ID_CHANGJEI:
    GenResult = Dec64UnzipFile(TblFile.UniCj, OutputFileName, true);
    break;

   case UNICODE_ID_PHONETIC:
    GenResult = Dec64UnzipFile(TblFile.UniPh, OutputFileName, true);
    break;

   case UNICODE_ID_ARRAY30:
    GenResult = Dec64UnzipFile(TblFile.UniArray, OutputFileName, true);
    break;

   case UNICODE_ID_DAYI:
    GenResult = Dec64UnzipFile(TblFile.UniDayi, OutputFileName, true);
    break;

   case UNICODE_ID_QUICK:
    GenResult = Dec64UnzipFile(TblFile.UniQuick, OutputFileName, true);
    break;

   case UNICODE_ID_NEWPHONEXP:
   case UNICODE_ID_NEWPHONE2002:
   case UNICODE_ID_NEWPHONE2002A:
    GenResult = Dec64UnzipFile(TblFile.UniNewPhXP, OutputFileName, true);
    break;

   case UNICODE_ID_NEWCHAJEIXP:
    GenResult = Dec64UnzipFile(TblFile.UniNewCjXP, OutputFileName, true);
    break;

   case UNICODE_ID_NEWPHONE2003:
    GenResult = Dec64UnzipFile(TblFile.UniNewPh2003, OutputFileName, true);
    break;

   case UNICODE_ID_NEWCHAJEI2003:
    GenResult = Dec64UnzipFile(TblFile.UniNewCj2003, OutputFileName, true);
    break;

   case UNICODE_ID_NEWPHONE2007:
    GenResult = Dec64UnzipFile(TblFile.UniNewPh2007, OutputFileName, true);
    break;

   case UNICODE_ID_NEWCHAJEI2007:
   case UNICODE_ID_NEWQUICK2007:
    GenResult = Dec64UnzipFile(TblFile.UniNewCj2007, OutputFileName, true);
    break;

   default:
    GenResult = false;
    break;
  }
  return GenResult;
 }

 /* Use TTE Exporter Function in CMex */
 public boolean GenerateTTEFile(String OutputFileName)
 {
  // No path check is needed here because Dec64UnzipFile runs FileCheck itself, returns false if
  // EudcFile is null or empty, and backs up an existing output file.
  return Dec64UnzipFile(TblFile.EudcFile, OutputFileName, true);
 }

 /* Delete Folder */
 public void DeleteFiles(File fp)
 {
  // listFiles returns null when fp is not a directory or cannot be listed, and the loop guard
  // handles that, so a plain file is simply deleted at the end. Contents are removed depth first
  // because delete fails on a non-empty folder; the results of delete are ignored, so a partial
  // removal gives no sign.
  File subs[] = fp.listFiles();
  for(int i = 0; subs != null && i <= subs.length - 1; i++)
  {
   if (subs[i].isDirectory())
    DeleteFiles(subs[i]);
   subs[i].delete();
  }

  fp.delete();
 }

 public boolean CheckTblHeader(byte Tbl[])
 {
  // Checks run in the order null, length, signature, and only the first failure writes ErrMsg; the
  // 256-byte floor matches the buffer size the header generators demand.
  boolean Result = true;
  if (Tbl == null)
  {
   ErrMsg.setLength(0);
   ErrMsg.append("表頭為空值，請檢查。");
   Result = false;
  } else
  if (Tbl.length < 256)
  {
   ErrMsg.setLength(0);
   ErrMsg.append("表頭長度發生錯誤，請檢查。");
   Result = false;
  } else
  if (!Arrays.equals(TblHeader, copyOf(Tbl, 10)))
  {
   ErrMsg.setLength(0);
   ErrMsg.append("不是正確的輸入法表格檔案，請檢查。");
   Result = false;
  }
  return Result;
 }

 /**
  * The version is byte 10 as the whole part plus byte 11 in tenths, both read unsigned: bytes 5
  * and 3 give 5.3, and bytes 5 and 12 give 6.2 because the tenths are not capped. A return of 0.0
  * means the header failed CheckTblHeader.
  */
 public double GetTblVersion(byte Header[])
 {
  if (!CheckTblHeader(Header))
   return 0.0D;
  else
   return (Header[10] & 0xff) + (Header[11] & 0xff) * 0.1D;
 }

 /**
  * Delegates to the File overload, which returns 0.0 alike for a missing file, a directory, a read
  * error or a bad header.
  */
 public double GetTblVersion(String Filename)
 {
  return GetTblVersion(new File(Filename));
 }

 private double GetTblVersion(File Filename)
 {
  byte Tbl[] = null;
  double Result = 0.0D;
  if (!FileCheck(Filename.toString(), true, false))
   return Result;
  // The whole file is read even though only the first 12 bytes are used; a null from ReadAllBytes
  // falls through to CheckTblHeader, which rejects null with its own message.
  Tbl = ReadAllBytes(Filename);
  if (!CheckTblHeader(Tbl))
   return Result;
  Result = (Tbl[10] & 0xff) + (Tbl[11] & 0xff) * 0.1D;
  Tbl = null;
  return Result;
 }
 

 /* File Handle Function Part Start */
 public boolean FileCopy(String Source, String Destination)
 {
  // Source must exist; Destination only needs a creatable folder and is overwritten without a
  // backup, unlike in Dec64UnzipFile.
  if (!FileCheck(Source, true, false))
   return false;
  if (!FileCheck(Destination, false, true))
  {
   return false;
  } else
  {
   FileInputStream fis = null;
   FileOutputStream fos = null;
   byte buffer[] = new byte[8192];
   try
   {
    fis = new FileInputStream(new File(Source));
    fos = new FileOutputStream(new File(Destination));
    // Copies in 8 KB blocks and writes only the count each read returned, so the final partial
    // block carries no stale bytes.
    int count;
    while ((count = fis.read(buffer)) != -1) fos.write(buffer, 0, count);

    fos.flush();
    fos.close();
    fis.close();
    fos = null;
    fis = null;
    buffer = null;
   }
   catch(IOException ex)
   {
    // The streams opened so far are closed and close errors are swallowed so the original
    // IOException message reaches ErrMsg; a partly written Destination stays on disk.
    try
    {
     if (fis != null) fis.close();
     if (fos != null) fos.close();
    }
    catch(IOException ex2) { }
    fos = null;
    fis = null;
    buffer = null;

    ErrMsg.setLength(0);
    ErrMsg.append("檔案複製發生錯誤。\n" + ex.getMessage());
    return false;
   }
  }
  return true;
 }


 /* File Change to Base64 String */
 public boolean enc64(String infile, String outfile)
 {
  if (!FileCheck(infile, true, false))
   return false;
  if (!FileCheck(outfile, false, true))
   return false;
  Encoder Base64enc = null;
  StringBuffer B64String = null;
  byte FileBuff[] = null;
  FileInputStream fis = null;
  FileOutputStream fos = null;
  try
  {
   Base64enc = java.util.Base64.getMimeEncoder();
   B64String = new StringBuffer();
   // 57 input bytes encode to exactly 76 Base64 characters, the MIME encoder's line length, so
   // each full block becomes one line with no embedded break and no padding.
   FileBuff = new byte[57];
   int x = 0;
   fis = new FileInputStream(infile);
   fos = new FileOutputStream(outfile);
   int i;
   while((i = fis.read(FileBuff)) != -1)
   {
    B64String.setLength(0);
    // A short read, normally the final block, is copied into an exact-size array so the encoding
    // covers only the real bytes; encoding the whole buffer would include stale bytes from the
    // previous block. For example 10 leftover bytes become 16 characters ending in two '=' signs.
    if (i != 57)
    {
     byte FileBuff2[] = new byte[i];
     for(int j = 0; j < i; j++)
     {
      FileBuff2[j] = FileBuff[j];
     }

     B64String.append(Base64enc.encodeToString(FileBuff2));
     FileBuff2 = null;
    } else
    {
     B64String.append(Base64enc.encodeToString(FileBuff));
    }
    // Each block becomes a Java-style assignment such as SystemFile[0] = "..."; with a tab indent
    // and CRLF ending, numbered from 0 by x. Unlike ZippingFiletoEnc64, the bytes are not zipped
    // first.
    fos.write(("\tSystemFile[" + x + "] = \"" + B64String.toString().trim() + "\";\r\n").getBytes());
    x++;
   }
   fos.close();
   fis.close();
   fos = null;
   fis = null;
  }
  catch(IOException ex)
  {
   try
   {
    if (fis != null) fis.close();
    if (fos != null) fos.close();
   }
   catch(IOException ex2) { }
   Base64enc = null;
   B64String = null;
   FileBuff = null;

   ErrMsg.setLength(0);
   ErrMsg.append("檔案產生時發生錯誤。\n" + ex.getMessage());
   return false;
  }
  Base64enc = null;
  B64String = null;
  FileBuff = null;
  return true;
 }

 /* Zipping a file to Base64 String */
 public boolean ZippingFiletoEnc64(String infile, String outfile)
 {
  if (!FileCheck(infile, true, false))
   return false;
  if (!FileCheck(outfile, false, true))
   return false;
  FileInputStream fis = null;
  ByteArrayOutputStream baos = null;
  ZipOutputStream zos = null;
  Encoder Base64 = null;
  FileOutputStream fos = null;
  byte Buffer[] = null;
  ZipEntry Entry = null;
  byte EncZip[] = null;
  String EncString[] = null;
  try
  {
   fis = new FileInputStream(infile);
   baos = new ByteArrayOutputStream();
   zos = new ZipOutputStream(baos);
   Base64 = java.util.Base64.getMimeEncoder();
   fos = new FileOutputStream(outfile);
   // The buffer is sized from available() and filled by one read, relying on available() to report
   // the file's remaining size; the zip entry is named after the input file's base name.
   Buffer = new byte[fis.available()];
   Entry = new ZipEntry(new File(infile).getName());
   fis.read(Buffer);
   fis.close();
   // Level 9 asks for maximum compression; the entry must be put before writing, and closing zos
   // finishes the archive so baos holds a complete zip.
   zos.setLevel(9);
   zos.putNextEntry(Entry);
   zos.write(Buffer);
   zos.close();
   EncZip = baos.toByteArray();
   // The MIME encoder separates 76-character lines with CRLF, so splitting on \n leaves a trailing
   // \r on each piece, which trim removes. Because 76 is a multiple of 4, every line but the last
   // decodes on its own without padding, which lets Dec64UnzipFile decode the lines one by one and
   // concatenate the bytes.
   EncString = Base64.encodeToString(EncZip).split("\n");
   for(int i = 0; i < EncString.length; i++)
   {
    fos.write(("\tSystemFile[" + i + "] = \"" + EncString[i].trim() + "\";\r\n").getBytes());
   }

   fos.close();
   fis = null;
   baos = null;
   zos = null;
   Base64 = null;
   fos = null;
   Buffer = null;
   EncZip = null;
   Entry = null;
   EncString = null;
  }
  catch(IOException ex)
  {
   try
   {
    if (fis != null) fis.close();
    if (zos != null) zos.close();
    if (fos != null) fos.close();
   }
   catch(IOException ex2) { }
   fis = null;
   baos = null;
   zos = null;
   Base64 = null;
   fos = null;
   Buffer = null;
   EncZip = null;
   Entry = null;
   EncString = null;

   ErrMsg.setLength(0);
   ErrMsg.append("檔案轉換時發生錯誤。\n" + ex.getMessage());
   return false;
  }
  fis = null;
  baos = null;
  zos = null;
  Base64 = null;
  fos = null;
  Buffer = null;
  EncZip = null;
  Entry = null;
  EncString = null;
  return true;
 }

 /* Base64 String Change to File Part Start */
 public boolean Dec64UnzipFile(String Source[], String OutFile, boolean isNeedBackup)
 {
  // Null or empty input returns false without a message, before the path is checked.
  if (Source == null || Source.length == 0)
   return false;
  if (!FileCheck(OutFile, false, true))
   return false;
  // The backup happens before any decoding, so if decoding or unzipping fails the previous file
  // survives only under the .Bak name. The renameTo result is ignored; when the rename fails, the
  // FileOutputStream below overwrites the old file in place.
  if (isNeedBackup && new File(OutFile).exists())
   new File(OutFile).renameTo(new File(OutFile + ".Bak"));
  Decoder Decoder = java.util.Base64.getMimeDecoder();
  ByteArrayOutputStream baos = new ByteArrayOutputStream();
  byte Buffer[] = new byte[512];
  FileOutputStream fos = null;
  ZipInputStream zis = null;
  try
  {
   // Each line is decoded separately and appended; this equals decoding the joined text as long as
   // every line but the last has a length that is a multiple of 4, as the lines from
   // ZippingFiletoEnc64 do.
   for(int i = 0; i < Source.length; i++)
   {
    baos.write(Decoder.decode(Source[i]));
   }

   fos = new FileOutputStream(OutFile);
   zis = new ZipInputStream(new ByteArrayInputStream(baos.toByteArray()));
   // Only the first entry of the archive is extracted; getNextEntry positions the stream at its
   // data, and any further entries are ignored.
   zis.getNextEntry();
   int length;
   // Copies in 512-byte blocks until read reports no more data for this entry.
   while((length = zis.read(Buffer)) > 0)
   {
    fos.write(Buffer, 0, length);
   }
   fos.close();
   zis.close();
   Decoder = null;
   Buffer = null;
   fos = null;
   zis = null;
   baos = null;
  }
  catch(IOException ex)
  {
   try
   {
    if (fos != null) fos.close();
    if (zis != null) zis.close();
   }
   catch(IOException ex2) { }
   Decoder = null;
   Buffer = null;
   fos = null;
   zis = null;
   baos = null;

   ErrMsg.setLength(0);
   ErrMsg.append("檔案產生時發生錯誤。\n" + ex.getMessage());
   return false;
  }
  Decoder = null;
  Buffer = null;
  fos = null;
  zis = null;
  baos = null;
  return true;
 }

 public boolean Dec64UnzipHeader(String Source[], byte Header[])
 {
  // Same input rules as Dec64UnzipFile plus the 256-byte minimum on Header; none of these early
  // returns writes ErrMsg.
  if (Source == null || Header == null || Source.length == 0 || Header.length < 256)
   return false;
  Decoder Decoder = java.util.Base64.getMimeDecoder();
  ByteArrayOutputStream baos = new ByteArrayOutputStream();
  ZipInputStream zis = null;
  try
  {
   for(int i = 0; i < Source.length; i++)
   {
    baos.write(Decoder.decode(Source[i]));
   }

   zis = new ZipInputStream(new ByteArrayInputStream(baos.toByteArray()));
   zis.getNextEntry();
   // One read call copies the first entry's leading bytes into Header, at most Header.length of
   // them; the rest of the table is not read and nothing goes to disk.
   zis.read(Header);
   zis.close();
   Decoder = null;
   zis = null;
   baos = null;
  }
  catch(IOException ex)
  {
   Decoder = null;
   zis = null;
   baos = null;

   ErrMsg.setLength(0);
   ErrMsg.append("檔案產生時發生錯誤。" + ex.getMessage());
   return false;
  }
  Decoder = null;
  zis = null;
  baos = null;
  return true;
 }

 /* Base64 String Change to File Part End */


 /* Byte Read From a File */
 public byte[] ReadAllBytes(File Filename)
 {
  // Only existence is checked here, so an empty file yields an empty array rather than null; the
  // String overload also rejects zero length.
  if (!Filename.exists())
  {
   ErrMsg.setLength(0);
   ErrMsg.append("檔案 " + Filename.toString() + " 不存在或長度為0。");
   return null;
  }
  byte buffer[] = null;
  FileInputStream fis = null;
  try
  {
   // The buffer is sized from the file length cast to int and filled by a single read call.
   buffer = new byte[(int)Filename.length()];
   fis = new FileInputStream(Filename);
   fis.read(buffer);
   fis.close();
   fis = null;
  }
  catch(IOException ex)
  {
   try
   {
    if (fis != null) fis.close();
   }
   catch(IOException ex2) { }
   buffer = null;

   ErrMsg.setLength(0);
   ErrMsg.append("檔案" + Filename.toString() + "讀取時發生錯誤。\n" + ex.getMessage());
   return null;
  }
  return buffer;
 }
 
 /* Byte Read From a File */
 public byte[] ReadAllBytes(String Filename)
 {
  // Returns null and sets ErrMsg when the file is missing or empty, otherwise hands off to the
  // File overload.
  if (!new File(Filename).exists() || (new File(Filename)).length() == 0)
  {
   ErrMsg.setLength(0);
   ErrMsg.append("檔案 " + Filename + " 不存在或長度為0。");
   return null;
  }
  else return ReadAllBytes(new File(Filename));
 }

 /* For Bytes Translate Function */
 public int BytesToInt(byte baByte[], int StartPos, int Count, boolean isLSB)
 {
  // An out-of-range request returns 0, which a caller cannot tell apart from bytes that really sum
  // to 0.
  if (StartPos > baByte.length || StartPos + Count > baByte.length)
   return 0;
  int TmpInt = 0;
  int Shift = 0;
  // isLSB selects little-endian, where the shift starts at 0 and grows by 8 per byte; otherwise
  // the order is big-endian, starting at (Count - 1) * 8 and shrinking. For bytes 0x12 0x34 with
  // Count 2, big-endian gives 0x1234 (4660) and little-endian gives 0x3412 (13330).
  if (!isLSB)
   Shift = (Count - 1) * 8;
  for(int i = StartPos; i < StartPos + Count; i++)
  {
   // Masking with 0xff stops negative bytes from sign-extending; with Count 4, a top byte of 0x80
   // or more still makes the int negative.
   TmpInt += (baByte[i] & 0xff) << Shift;
   if (!isLSB)
    Shift -= 8;
   else
    Shift += 8;
  }

  return TmpInt;
 }

 /* For Int Translate to Bytes Function */
 public byte[] IntToBytes(int SrcData, int Count, boolean isLSB)
 {
  // The array is allocated before the Count check, so a negative Count throws
  // NegativeArraySizeException instead of reaching the null return.
  byte baByte[] = new byte[Count];
  int Shift = 0;

  // An int holds only 4 bytes, so larger requests return null.
  if (Count > 4)
   return null;
  if (!isLSB)
   Shift = (Count - 1) * 8;
  for(int i = 0; i < Count; i++)
  {
   // Shifting picks each byte of SrcData in the chosen order: 0x1234 with Count 2 gives {0x12,
   // 0x34} big-endian or {0x34, 0x12} little-endian, and with Count 1 only the low byte 0x34
   // survives.
   baByte[i] = (byte)(SrcData >> Shift & 0xff);
   if (!isLSB)
    Shift -= 8;
   else
    Shift += 8;
  }

  return baByte;
 }

 /* Byte Translate Exchange Function */
 public byte[] copyOf(byte original[], int newLength)
 {
  // Returns a zero-filled array of newLength holding as many leading bytes as fit, so a shorter
  // source is padded and a longer one is cut.
  byte copy[] = new byte[newLength];
  System.arraycopy(original, 0, copy, 0, Math.min(original.length, newLength));
  return copy;
 }


 /* Another function for byte array */
 public static byte[] copyOfRange(byte original[], int from, int to)
 {
  // Copies original from index from up to but not including to: with a 4-byte array, from 2 and to
  // 6 gives four bytes, the first two copied and the last two left zero. A from greater than to
  // throws IllegalArgumentException, and a from beyond the array length makes arraycopy throw
  // because the copy count turns negative.
  int newLength = to - from;
  if (newLength < 0)
  {
   throw new IllegalArgumentException(from + " > " + to);
  } else
  {
   byte copy[] = new byte[newLength];
   System.arraycopy(original, from, copy, 0, Math.min(original.length - from, newLength));
   return copy;
  }
 }

 /* Get Error Message */
 public String getErrMsg()
 {
  // Returns the last stored message, or an empty string if no failure has been recorded on this
  // instance.
  return ErrMsg.toString();
 }
 
}
