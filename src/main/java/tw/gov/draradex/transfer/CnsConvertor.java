/*
 * Converts documents from a source encoding into a tagged CNS intermediate text, and from that
 * text into a destination encoding, using lookup tables built by CodeTable. nativeToCNS reads the
 * whole input into srcBytes with any leading BOM removed. It then picks a decoder by format
 * (exchange code, CNS_LS/SS byte stream, UTF-16, UTF-8, Big5, or a generic longest-match table
 * scan) and writes the tagged result as UTF-8. CNSToNative splits the tagged text into a Vector of
 * tokens and writes each token in the destination encoding, adding shift and escape sequences for
 * CNS streams. Both directions share the cnsCtrl/cnsEsc arrays, patched per format, and record
 * unconvertible codes in maps and a word count that callers read after a call.
 */
package tw.gov.draradex.transfer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * CNS轉換程式。
 * <p><b>功能:</b>
 * <li>將utf-16/utf-8/cns/big5/gb/euc/交換碼等編碼文件，
 * 轉換為內碼為CNS 中介格式或是由CNS中介格式轉換為
 * 目的編碼格式</li>
 * <p><b>說明:</b>
 * <li>譬如，將utf-16le的文件，轉換為cns_ls編碼，
 * 則分成兩階段做轉換，<br>
 * 第一階段將utf-16le的文件，轉換為cns中介格式，<br>
 * 第二階段則由cns中介格式，再轉換為cns_ls編碼。</li>
 * @see CodeTable
 */
public class CnsConvertor {
  /** 設定Unicode(UTF-16/UTF-8)文件是否要將BOM碼加入, 預設是true */
  private boolean hasUnicodeBom = true;
  
  /** 設定CNS(CNS_LS/CNS_SS)文件是否要將BOM碼加入, 預設是false */
  private boolean hasCNSBom = false;

  /** 設定是否要允許ASCII的字元存在, 預設是true */
  private boolean allowASCII = true;
  
  /** 共用的工具物件 */
  private Utility util = new Utility();
  
  /** 轉換時的來源編碼格式, 此資料由建立對照表時取得,
  * 無需由使用者自訂
  * */
  private String srcFmt;
 
  /** 轉換時的目的編碼格式, 此資料由建立對照表時取得,
  * 無需由使用者自訂
  * */
  private String destFmt;
  
  /** 來源內容 */
  private byte[] srcBytes;
  
  /** 儲存取得CNS控制碼設定表內容 */
  private byte[][] cnsCtrl;
 
  /** 儲存取得CNS跳脫碼設定表內容 */
  private byte[][] cnsEsc;

  /** 記錄來源編碼中，無法轉換為中繼編碼的文字 */
  private Map srcFailedCode = new HashMap();
  
  /** 記錄目地編碼中，無法轉換為目地編碼的文字 */
  private Map destFailedCode = new HashMap();
  
  /**
   * Count of units stepped over by the most recent source decoder. Each decoder resets it, and
   * doDestConversion never touches it, so getWordNum reports only the last nativeToCNS. It counts
   * loop steps, so a failed byte counts as one unit just like a matched character.
   */
  private int word_num = 0;
  /**
   * 將原始編碼格式的文件，轉換為Cns內碼中介格式的文件。
   * @param srcFmt 來源編碼格式配置的edition(UTF-16LE/BE,UTF-8,BIG5,EUC,CNS_LS,CNS_SS)或
   *                   CNS-交換碼mapping配置的edition(CNS-xxx)
   * @param cTable CodeTable物件，含對照表資訊
   * @param srcIn 來源編碼格式的輸入串流
   * @param cnsTagOut Cns內碼中介格式的輸出串流
   */
  public void nativeToCNS(String srcFmt, CodeTable cTable, 
          InputStream srcIn, OutputStream cnsTagOut, OutputStream logOut) throws Exception {
    // The control and escape tables must be loaded before decoding, because convertSrcCns patches
    // them in place. They are fetched only on the first call, and later calls reuse the same
    // arrays.
    storeCnsCtrlEsc(cTable, logOut);
    // The name returned by the table builder, not the caller's argument, is what the lowercase
    // pattern tests in doSrcConversion match against.
    this.srcFmt  = cTable.buildSrcMappingTable(srcFmt, logOut);
    doSrcConversion(this.srcFmt, cTable, srcIn, cnsTagOut, logOut);
  }

  /**
   * 將Cns內碼中介格式的文件，轉換為原始編碼格式的文件。
   * @param destFmt 目的編碼格式配置的edition(UTF-16LE/BE,UTF-8,BIG5,EUC,CNS_LS,CNS_SS)或
   *                   CNS-交換碼mapping配置的edition(CNS-xxx)
   * @param cTable CodeTable物件，含對照表資訊
   * @param cnsTagIn Cns內碼中介格式的輸入串流
   * @param destOut 原始編碼格式的輸出串流
   */
  public void CNSToNative(String destFmt, CodeTable cTable, 
          InputStream cnsTagIn, OutputStream destOut, OutputStream logOut) throws Exception {
    storeCnsCtrlEsc(cTable, logOut);
    // As in nativeToCNS, the returned name drives every destFmt test in doDestConversion,
    // including the BOM choice.
    this.destFmt = cTable.buildDestMappingTable(destFmt, logOut);
    doDestConversion(this.destFmt, cTable, cnsTagIn, destOut, logOut);
  }
  
  private void doSrcConversion(String srcFmt, CodeTable cTable, InputStream srcIn, 
          OutputStream cnsTagOut, OutputStream logOut) throws Exception {
    String txt = null;
    // read fills srcBytes with the whole input before any branch runs. The decoders read that
    // field, and the exchange decoder receives it as its array argument.
    this.read(srcFmt, srcIn, cTable, logOut);
    // Cleared on every call so getSrcFailedCode reflects only this conversion.
    this.srcFailedCode.clear();
    String errBytes = null;
    StringBuffer cnsTxt = new StringBuffer();
    // The branch order decides the decoder. The exchange type is tested first, whatever the format
    // name. Any format not named here, euc included, falls to the generic scan. Each specialised
    // decoder writes its own output, so in those cases cnsTxt here stays empty and the final write
    // adds no bytes.
    if(cTable.isExchange(cTable.src_type)) {
      this.convertSrcExchange(srcBytes, cTable, cnsTagOut, logOut);
    } else if (srcFmt.matches("(cns_ls|cns_ss|cns_lsc|cns_ssc)")) {
      // The first flag is true for the locking-shift forms (cns_ls, cns_lsc), and the second for
      // the standard escape set (cns_ls, cns_ss).
      this.convertSrcCns(srcBytes, cTable, cnsTagOut, logOut, 
              srcFmt.matches("(cns_ls|cns_lsc)"), srcFmt.matches("(cns_ls|cns_ss)"));
    } else if(srcFmt.matches("(utf-16le|utf-16be)")) {
      this.convertSrcUtf16(srcFmt, srcBytes, cTable, cnsTagOut, logOut);
    } else if(srcFmt.matches("(utf8|utf-8)")) {
      this.convertSrcUtf8(srcFmt, srcBytes, cTable, cnsTagOut, logOut);
    } else if(srcFmt.matches("big5")) {
      this.convertSrcBig5(srcFmt, srcBytes, cTable, cnsTagOut, logOut);
    } else if(srcBytes != null) {
      int blen = 0;
      int code = 0;
      String cns = null;
      int i = 0;
      int j = 0;
      StringBuffer errB = new StringBuffer();
      word_num = 0;
      for(i=0;  i<srcBytes.length;) {
        cns = null;
        for(blen=cTable.srcMaxByte; blen>=cTable.srcMinByte; blen--) {
          // Widths that would run past the end are skipped, so near the end only shorter matches
          // are tried.
          if(i + blen <= srcBytes.length) {
            code = 0;
            for(j=0; j<blen; j++) {
              code = code << 8;
              code = code | (srcBytes[i+j] & 0xFF);
            }
            txt = Integer.toHexString(code).toUpperCase();
            if(srcFmt.matches("euc") && util.isEuc(txt)) {
              cns = cTable.getCns(txt);
              // 對照表查無時，扣除EUC位移量(8E A0 80 80)後以BCNS轉換
              if(cns == null) cns = cTable.bcns2acns(code - 0x8EA08080);
            } else {
              cns = cTable.getCns(txt);
            }
            if(cns != null) break;
          }
        }
        // Failed bytes build up in errB as two hex digits each and are flushed as one tag and one
        // log line only when the next table match occurs. So i - errB.length()/2 is the first
        // failed index: three bad bytes ending just before i=10 log "第 7 至 9".
        if(cns != null) {
          if(errB.length() > 0) {
            this.srcFailedCode.put(errB.toString(), errB.toString());
            cnsTxt.append(cTable.cnsTxt2Tag(srcFmt + util.neg + errB.toString()));
            txt = "第 " + (i-(errB.length()/2)) +" 至 "+ (i-1)+ " 個BYTE內碼: "+ errB.toString() +" 無法轉";
            util.log(txt, logOut);
            errB.delete(0, errB.length()); 
          } 
          cnsTxt.append(cTable.cnsTxt2Tag(util.cns2mid(cns)));
        } else if((srcBytes[i] & 0xFF) < 128 && allowASCII) {
          cnsTxt.append((char)(srcBytes[i] & 0xFF));
        } else {
          errBytes = util.byte2hex(new byte[] { srcBytes[i] });
          errB.append(errBytes);
        }
        // Advances by the matched width, or by one byte for ASCII or a failure.
        i += cns != null? blen: 1;
        word_num++;
      }
      // Flushes a failed run that reaches the end of input, since no later match will trigger it.
      if(errB.length() > 0) {
        this.srcFailedCode.put(errB.toString(), errB.toString());
        cnsTxt.append(cTable.cnsTxt2Tag(srcFmt + util.neg + errB.toString()));
        util.log("第 " + (i-(errB.length()/2)) +" 至 "+ (i-1)+ " 個BYTE內碼: "+ errB.toString() +" 無法轉", logOut);
      }
    }
    // The intermediate text is always written as UTF-8, whatever the source format.
    cnsTagOut.write(cnsTxt.toString().getBytes("utf-8"));
  }
  
  /**
   * Decodes Big5 from srcBytes (the field, not b) as one ASCII byte or a two-byte pair, and tags
   * each result. A lookup happens only when the lead byte is in 0x81–0xFE and the trail byte is in
   * 0x40–0x7E or 0xA1–0xFE. row and col track line and character position for the log messages.
   */
  private void convertSrcBig5(String srcFmt, byte[] b, CodeTable cTable, 
          OutputStream cnsTagOut, OutputStream logOut) throws Exception {
    StringBuffer cnsTxt = new StringBuffer();
    word_num = 0;
    int inx = 0;
    int row = 1;
    int col = 1;
    while(inx < srcBytes.length) {
      int cp = 0;
      int ch = srcBytes[inx] & 0xFF;
      String code = null;
      String cns = null;
      // When allowASCII is false, an ASCII byte fails the lead-byte range test below and is
      // reported as a one-byte error tag.
      if (ch < 128 && allowASCII) {
        cnsTxt.append((char) ch);
        if (ch == '\n') row++;
        // col is set to 0 because the col++ at the end of the loop brings it to 1 for the first
        // character of the next line.
        if (ch == '\r' || ch == '\n') col = 0;
        inx++;
      } else {
        if (inx + 1 < srcBytes.length) {
          int ch1 = srcBytes[inx + 1] & 0xFF;
          code = util.byte2hex(new byte[]{srcBytes[inx], srcBytes[inx + 1]});
          if (((ch >= 0xA1 && ch <= 0xFE) || (ch >= 0x8E && ch <= 0xA0) || 
                  (ch >= 0x81 && ch <= 0x8D)) && ((ch1 >= 0x40 && ch1 <= 0x7E) 
                  || (ch1 >= 0xA1 && ch1 <= 0xFE)) && code != null) {
            cns = cTable.getCns(code);
            // cp becomes 2 only when the range test passes. A failed lookup then consumes both
            // bytes and reports them together. When cp stays 0 (bad range, or only one byte left),
            // code is reduced to the lead byte and one byte is consumed.
            cp = 2;
          }
        }
        if (cns != null) {
          cnsTxt.append(cTable.cnsTxt2Tag(util.cns2mid(cns)));
        } else {
          if (cp == 0) {
            code = util.byte2hex(new byte[]{srcBytes[inx]});
          }
          cnsTxt.append(cTable.cnsTxt2Tag(srcFmt + util.neg + code));
          String txt = "第 " + row + " 行第 " + col + " 個字無CNS碼: " +
                  srcFmt + "-" + code;
          util.log(txt, logOut);
        }
        inx += cp > 0 ? cp : 1;
        word_num++;
      }
      col++;
    }
    cnsTagOut.write(cnsTxt.toString().getBytes("utf-8"));
  }
  
  /**
   * The lead byte fixes the sequence length: C2–DF gives 2, E0–EF gives 3, F0–F4 gives 4, each
   * only if enough bytes remain. Any other non-ASCII byte, such as a stray continuation byte or a
   * truncated sequence, leaves cp at 0 and is reported one byte at a time.
   */
  private void convertSrcUtf8(String srcFmt, byte[] b, CodeTable cTable, 
          OutputStream cnsTagOut, OutputStream logOut) throws Exception {
    String errBytes = null;
    StringBuffer errB = new StringBuffer();
    StringBuffer cnsTxt = new StringBuffer();
    word_num = 0;
    int inx = 0;
    int row = 1;
    int col = 1;
    while (inx < srcBytes.length) {
      int cp = 0;
      int ch = srcBytes[inx] & 0xFF;
      String code = null;
      String cns = null;
      // cp of 1 marks ASCII. code stays null, so no lookup happens and the last branch below emits
      // the character.
      if (ch < 128 && allowASCII) {
        cp = 1;
      } else if (ch >= 0xC2 && ch <= 0xDF && inx + 1 < srcBytes.length) {
        code = util.utf8byte2unicode(new byte[]{srcBytes[inx], srcBytes[inx + 1]});
        cp = 2;
      } else if ((ch == 0xE0 || (ch >= 0xE1 && ch <= 0xEF)) && inx + 2 < srcBytes.length) {
        code = util.utf8byte2unicode(new byte[]{srcBytes[inx], srcBytes[inx + 1], srcBytes[inx + 2]});
        cp = 3;
      } else if (ch >= 0xF0 && ch <= 0xF4 && inx + 3 < srcBytes.length) {
        code = util.utf8byte2unicode(new byte[]{srcBytes[inx], srcBytes[inx + 1], srcBytes[inx + 2], srcBytes[inx + 3]});
        cp = 4;
      }
      if (code != null) {
        cns = cTable.getCns(code);
      }
      int inc = cp > 0 ? cp : 1;
      // This covers both a failed lookup and an unrecognised byte. errB is recreated here, so
      // unlike the generic scan each failing character gets its own tag, holding the hex of all
      // its bytes. A failed three-byte sequence yields six hex digits.
      if (cp != 1 && cns == null) {
        errBytes = "";
        errB = new StringBuffer();
        for (int i = 0; i < inc && inx + i < srcBytes.length; i++) {
          errBytes = util.byte2hex(new byte[]{srcBytes[inx + i]});
          errB.append(errBytes);
        }
        this.srcFailedCode.put(errB.toString(), errB.toString());
        cnsTxt.append(cTable.cnsTxt2Tag(srcFmt + util.neg + errB.toString()));
        String txt = "第 " + row + " 行第 " + col + " 個字無CNS碼: " +
                srcFmt + "-" + errB.toString();
        util.log(txt, logOut);
      } else if (cns != null) {
        cnsTxt.append(cTable.cnsTxt2Tag(util.cns2mid(cns)));
      } else if (ch >= 0) {
        cnsTxt.append((char) ch);
        if (ch == '\n') row++;
        if (ch == '\r' || ch == '\n') col = 0;
      }
      inx += inc;
      word_num++;
      col++;
    }
    cnsTagOut.write(cnsTxt.toString().getBytes("utf-8"));
  }
  
  /**
   * Reads 16-bit units in the declared order: the ternaries pick the high byte at inx for BE and
   * at inx+1 for LE. A unit with a zero high byte and a low byte under 128 is ASCII. A high
   * surrogate (D8–DB) followed by a low one (DC–DF) is reordered big-endian and looked up as one
   * character. Anything else is looked up as a single unit. For example, LE bytes 41 00 give 'A'.
   */
  private void convertSrcUtf16(String srcFmt, byte[] b, CodeTable cTable, 
          OutputStream cnsTagOut, OutputStream logOut) throws Exception {
    String errBytes = null;
    StringBuffer errB = new StringBuffer();
    StringBuffer cnsTxt = new StringBuffer();
    word_num = 0;
    int inx = 0;
    int row = 1;
    int col = 1;
    while (inx < srcBytes.length) {
      // cp defaults to 2, so a failing unit consumes two bytes. An odd trailing byte matches no
      // branch: ch stays -1 and code stays null, so it is reported as a one-byte error and inx
      // moves past the end.
      int cp = 2;
      int ch = -1;
      String code = null;
      String cns = null;
      if ((inx + 1) < srcBytes.length &&
              srcBytes[srcFmt.matches("utf-16be") ? inx : inx + 1] == 0 &&
              (srcBytes[srcFmt.matches("utf-16be") ? inx + 1 : inx] & 0xFF) < 128 &&
              allowASCII) {
        ch = srcBytes[srcFmt.matches("utf-16be") ? inx + 1 : inx] & 0xFF;
      } else if ((inx + 3 < srcBytes.length) &&
              ((srcBytes[srcFmt.matches("utf-16be") ? inx : inx + 1] & 0xFF) >= 0xD8) &&
              ((srcBytes[srcFmt.matches("utf-16be") ? inx : inx + 1] & 0xFF) <= 0xDB) &&
              ((srcBytes[srcFmt.matches("utf-16be") ? inx + 2 : inx + 3] & 0xFF) >= 0xDC) &&
              ((srcBytes[srcFmt.matches("utf-16be") ? inx + 2 : inx + 3] & 0xFF) <= 0xDF)) {
        // 前後兩組須為高低代理對, 才能組成一個4 byte的字
        code = util.utf16byte2unicode(new byte[] {
                  srcBytes[srcFmt.matches("utf-16be") ? inx : inx + 1],
                  srcBytes[srcFmt.matches("utf-16be") ? inx + 1 : inx],
                  srcBytes[srcFmt.matches("utf-16be") ? inx + 2 : inx + 3],
                  srcBytes[srcFmt.matches("utf-16be") ? inx + 3 : inx + 2]
          });
        cp = 4;
      } else if (inx + 1 < srcBytes.length) {
        code = util.utf16byte2unicode(new byte[] {
                  srcBytes[srcFmt.matches("utf-16be") ? inx : inx + 1],
                  srcBytes[srcFmt.matches("utf-16be") ? inx + 1 : inx]
          });
      }
      if (code != null) {
        cns = cTable.getCns(code);
      }
      int inc = cp > 0 ? cp : 2;
      // ch of -1 means the unit was not taken as ASCII.
      if (ch == -1 && cns == null) {
        errBytes = "";
        errB = new StringBuffer();
        for (int i = 0; i < inc && inx + i < srcBytes.length; i++) {
          errBytes = util.byte2hex(new byte[]{srcBytes[inx + i]});
          errB.append(errBytes);
        }
        this.srcFailedCode.put(errB.toString(), errB.toString());
        cnsTxt.append(cTable.cnsTxt2Tag(srcFmt + util.neg + errB.toString()));
        String txt = "第 " + row + " 行第 " + col + " 個字無CNS碼: " +
                srcFmt + "-" + errB.toString();
        util.log(txt, logOut);
      } else if (cns != null) {
        cnsTxt.append(cTable.cnsTxt2Tag(util.cns2mid(cns)));
      } else if (ch >= 0) {
        cnsTxt.append((char) ch);
        if (ch == '\n') row++;
        if (ch == '\r' || ch == '\n') col = 0;
      }
      inx += inc;
      word_num++;
      col++;
    }
    cnsTagOut.write(cnsTxt.toString().getBytes("utf-8"));
  }
  
  /**
   * Runs a shift-state machine over a CNS byte stream. p is the current plane (0 is ASCII). SI
   * 0x0F selects 0 and SO 0x0E selects plane 1. An ESC $ four-byte sequence selects the index of
   * the matching cnsEsc row, and cnsCtrl[2] selects plane 2, while cnsCtrl[3] is skipped. Each
   * check runs at most once per step, in this order. ssP keeps the SI/SO plane, and in
   * single-shift mode p falls back to it after every character, so an escape or plane-2 shift
   * covers one character.
   */
  private void convertSrcCns(byte[] b, CodeTable cTable, 
          OutputStream cnsTagOut, OutputStream logOut, boolean isLS, boolean isStd) throws Exception {
    String errBytes = null;
    StringBuffer errB = new StringBuffer();
    StringBuffer cnsTxt = new StringBuffer();
    setCnsCtrl(isLS);
    setCnsEsc(isStd);
    word_num = 0;
    int inx = 0;
    int p = -1; //目前的字面, 0為ASCII
    int ssP = -1;   //由SI/SO控制碼設定的字面
    while(inx < srcBytes.length) {
      if (srcBytes[inx] == 0x0F) {
        p = 0;
        inx++;
        ssP = 0;
      }
      if (inx < srcBytes.length && srcBytes[inx] == 0x0E) {
        p = 1;
        inx++;
        ssP = 1;
      }
      // An escape with no matching row leaves p unchanged but still skips its four bytes. If
      // several rows match, the last one wins.
      if (inx < srcBytes.length && srcBytes[inx] == 0x1B && inx + 3 < srcBytes.length && srcBytes[inx + 1] == 0x24) {
        byte[] esc = new byte[] { srcBytes[inx], srcBytes[inx+1],
                srcBytes[inx + 2], srcBytes[inx + 3] };
        for (int i=1; i<this.cnsEsc.length; i++) {
          if (Arrays.equals(cnsEsc[i], esc)) {
            p = i;
          }
        }
        inx += 4;
      }
      if (inx < srcBytes.length && srcBytes[inx] == cnsCtrl[2][0] && inx + 1 < srcBytes.length && srcBytes[inx + 1] == cnsCtrl[2][1]) {
        p = 2;
        inx += 2;
      }
      if (inx < srcBytes.length && srcBytes[inx] == cnsCtrl[3][0] && inx + 1 < srcBytes.length && srcBytes[inx + 1] == cnsCtrl[3][1]) {
        inx += 2;
      }
      // Controls may use up the rest of the input, leaving no character to decode.
      if (inx >= srcBytes.length) break;
      String txt = null;
      boolean success = false;
      
      if (p == 0 && (srcBytes[inx] & 0xFF) < 128 && allowASCII) {
        txt = String.valueOf((char)(srcBytes[inx] & 0xFF));
        success = true;
      } else if (p > 0 && inx+1 < srcBytes.length) {
        // Both bytes must lie in 0x21–0x7E. They are then positive as signed bytes, so the sum
        // equals plane<<16 | b1<<8 | b2: plane 1 with bytes 44 21 gives 0x014421.
        if (srcBytes[inx] > 32 && (srcBytes[inx] & 0xFF) < 127 &&
                srcBytes[inx + 1] > 32 && (srcBytes[inx + 1] & 0xFF) < 127) {
          int value = (p << 16) + (srcBytes[inx] << 8) + srcBytes[inx + 1];
          String cns = util.cnsInt2pageCode(value);
          txt = cTable.cnsTxt2Tag(util.cns2mid(cns));
          success = true;
        }
      }
      if (!success) {
        errBytes = util.byte2hex(new byte[] { srcBytes[inx] });
        errB.append(errBytes);
      }
      // Failed bytes build up and are flushed when a character succeeds, with the tag placed
      // before that character's text, or when the last byte is reached.
      if (errB.length() > 0) {
        if (success || inx + 1 >= srcBytes.length) {
          this.srcFailedCode.put(errB.toString(), errB.toString());
          cnsTxt.append(cTable.cnsTxt2Tag(srcFmt + util.neg + errB.toString()));
          util.log("第 " + (inx - (errB.length() / 2) + 1) + " 至 " + inx +
                  " 個BYTE內碼: " + errB.toString() + " 無法轉換!!", logOut);
          errB.delete(0, errB.length());
        }
      }
      if (txt != null) {
        cnsTxt.append(txt);
      }
      // A decoded double-byte character advances 2, and everything else advances 1.
      inx += p > 0 && success ? 2 : 1;
      if (!isLS) {
        p = ssP;
      }
      word_num++;
    }
    if (errB.length() > 0) { // failed bytes followed only by control codes
      this.srcFailedCode.put(errB.toString(), errB.toString());
      cnsTxt.append(cTable.cnsTxt2Tag(srcFmt + util.neg + errB.toString()));
      util.log("第 " + (inx - (errB.length() / 2) + 1) + " 至 " + inx + " 個BYTE內碼: " + errB.toString() + " 無法轉換!!", logOut);
    }
    cnsTagOut.write(cnsTxt.toString().getBytes("utf-8"));
  }
  
  /**
   * Treats the input as text of hex digits. It removes the pieces of src_pattern before and after
   * the word "value", applied as regular expressions, then runs a longest-match lookup over
   * srcMaxByte*2 down to srcMinByte*2 digits. An unmatched pair in 00–7F becomes an ASCII
   * character, whatever allowASCII says. Other pairs are collected as errors.
   */
  private void convertSrcExchange(byte[] b, CodeTable cTable, 
          OutputStream cnsTagOut, OutputStream logOut) throws Exception {
    // Decoded with the platform default charset, and a constructed String is never null, so only
    // the empty case applies.
    String str = new String(b);
    if(str == null || str.length() == 0) {
      util.log("來源交換碼無資料!!", logOut);
    } else {
      String txt = null;
      String[] patternArr = cTable.src_pattern.split("value");
      if(patternArr.length > 0)str = str.replaceAll(patternArr[0], "");
      if(patternArr.length > 1)str = str.replaceAll(patternArr[1], "");
      // If the remainder holds any non-alphanumeric character, only a log line is produced and
      // cnsTagOut receives nothing.
      if(!str.matches("[0-9a-zA-Z]*")) {
        util.log("來源交換碼格式有誤!!", logOut);
      } else {
        StringBuffer cnsTxt = new StringBuffer();
        StringBuffer errBytes = new StringBuffer();
        String chStr = null;
        String cns = null;
        int inx = 0;
        int inc = 0;
        int blen = 0;
        word_num = 0;
        while(inx < str.length()) {
          cns = null;
          for(blen=cTable.srcMaxByte*2; blen>=cTable.srcMinByte*2; blen--) {
            if(inx + blen <= str.length()) {
              cns = cTable.getCns(str.substring(inx, inx + blen));
              if(cns != null) break;
            }
          }
          txt = null;
          if(cns != null) {
            txt = cTable.cnsTxt2Tag(util.cns2mid(cns));
          } else {
            chStr = str.substring(inx, (inx + 2 < str.length())? inx + 2: str.length());
            if(chStr.matches("[0-7][0-9a-fA-F]")) txt = String.valueOf((char)Integer.parseInt(chStr, 16));
            else errBytes.append(chStr);
          }
          inc = (cns != null)? blen: 2;
          if(errBytes.length() > 0) {
            // Errors are flushed when a character converts or the step reaches the end. The logged
            // positions are offsets in hex digits, not bytes.
            if(txt != null || inx+inc >= str.length()) {
              this.srcFailedCode.put(errBytes.toString(), errBytes.toString());
              cnsTxt.append(cTable.cnsTxt2Tag(srcFmt + util.neg + errBytes.toString()));
              util.log("第 " + (inx-errBytes.length())+ " 至 "+ (inx-1) + " 個交換碼: "+
                      errBytes.toString() +" 無法轉", logOut);
              errBytes.delete(0, errBytes.length()); 
            }
          }
          if(txt != null) cnsTxt.append(txt);
          inx += inc;
          word_num++;
        }
        cnsTagOut.write(cnsTxt.toString().getBytes("utf-8"));
      }
    }
  }
  
  /**
   * Writes each token from the intermediate text in destFmt. Error tokens, plain characters and
   * CNS tokens take separate paths, and CNS tokens branch by destination family. row and col
   * locate tokens for the log, with col advanced by the loop header.
   */
  private void doDestConversion(String destFmt, CodeTable cTable, 
          InputStream cnsTagIn, OutputStream destOut, OutputStream logOut) throws Exception {
    this.destFailedCode.clear();
    // null means the stream could not be read or decoded, and then nothing is written, not even a
    // BOM.
    Vector midVect = this.readCnsTagIn(cnsTagIn, null, cTable, logOut);
    if(midVect == null) {
      return;
    }
    String mid = null;
    String code = null;
    // A BOM is written only for binary destination types and only when hasUnicodeBom is set.
    if(cTable.isBin(cTable.dest_type)) {
      if(hasUnicodeBom && destFmt.matches("utf-8")) {
        destOut.write(new byte[]{(byte)0xEF, (byte)0xBB, (byte)0xBF});
      } else if(hasUnicodeBom && destFmt.matches("utf-16le")) {
        destOut.write(new byte[]{(byte)0xFF, (byte)0xFE});
      } else if(hasUnicodeBom && destFmt.matches("utf-16be")) {
        destOut.write(new byte[]{(byte)0xFE, (byte)0xFF});
      }
    }
    boolean isExchange = cTable.isExchange(cTable.dest_type);
    boolean isLS = destFmt.matches("(cns_ls|cns_lsc)");
    setCnsCtrl(isLS);
    boolean isStd = destFmt.matches("(cns_ls|cns_ss)");
    setCnsEsc(isStd);
    // lstP is the plane last switched to in the output, with 0 for ASCII, so shift sequences are
    // written only when the plane changes. ssP holds the SI/SO state in single-shift mode.
    int lstP = -1; //最後記錄一次的是哪一個字典，以處理連續的字都在同一個字典的狀況
    int ssP = -1;
    byte[] bcns, utf16, utf8;
    int p, ch;
    String[] cnsArr;
    int row = 1;
    int col = 1;
    for(int i=0; i<midVect.size(); i++, col++) {
      mid = (String)midVect.get(i);
      // An error token for a CNS destination with isOutputFailedCode set is replaced by the
      // substitute CNS code and then follows the normal CNS path. Otherwise util either writes it
      // directly or a substitute from getDestFailedBIN is written, and continue skips everything
      // below.
      if(util.isErrCns(mid)) {
        if(destFmt.matches("(cns_ls|cns_ss|cns_lsc|cns_ssc)") && cTable.isOutputFailedCode()) {
          util.log("第 "+ row +" 行第 " + col + " 個字內碼:"+ cTable.cnsTxt2Tag(mid) +
                  "無法轉為目的碼!!", logOut);
          mid = util.cns2mid(cTable.getDestFailedCNS());
        } else {
          boolean isConvertable = util.isConvertableAndWrite(destFmt, mid, destOut, logOut);
          if(!isConvertable) {
            util.log("第 "+ row +" 行第 " + col + " 個字內碼:"+ cTable.cnsTxt2Tag(mid) +
                    "無法轉為目的碼!!", logOut);
            util.write(destOut, cTable.getDestFailedBIN(destFmt, mid), isExchange, cTable.dest_pattern);
          }
          continue;
        }
      }
      code = null;
      // A non-CNS token is one character. For UTF-16 targets it is encoded with that charset name,
      // since Java charset names ignore case, and otherwise with the platform default. For CNS
      // targets, cnsCtrl[0] is written first when the previous output was not ASCII.
      if(!util.isCns(mid)) {
        ch = mid.charAt(0);
        if (ch == '\n') row++;
        if (ch == '\r' || ch == '\n') col = 0;
        utf8 = (destFmt.matches("(utf-16le|utf-16be)"))? mid.getBytes(destFmt): mid.getBytes();
        if(allowASCII) {
          if(destFmt.matches("(cns_ls|cns_ss|cns_lsc|cns_ssc)") && lstP != 0) {
            destOut.write(cnsCtrl[0]);
            if(!isLS) ssP = 0;
          }
          util.write(destOut, utf8, isExchange, cTable.dest_pattern);
        } else {
          util.log("第 "+ row +" 行第 " + col + " 個字內碼:"+ util.byte2hex(utf8) + " 無 "+
                  util.upperString(destFmt) +" 碼!!",  logOut);
          util.write(destOut, cTable.getDestFailedBIN(destFmt, mid), isExchange, cTable.dest_pattern);
        }
        // Set to 0 even when the character was replaced, so the next CNS character re-emits its
        // shift.
        lstP = 0;
        continue;
      }
      if(destFmt.matches("(utf8|utf-8)")) {
        code = cTable.getNative(util.mid2cns(mid));
        if(code != null) {
          utf8 = util.unicode2utf8(code);
          util.write(destOut, utf8, isExchange, cTable.dest_pattern);
        } else {
          this.destFailedCode.put(util.mid2cns(mid), util.mid2cns(mid));
          util.log("CNS中介格式第 "+ row +" 行第 "+ col +" 個字:"+ cTable.cnsTxt2Tag(mid)
                  +"無法轉為目的碼!!", logOut);
          util.write(destOut, cTable.getDestFailedBIN(destFmt, mid), isExchange, cTable.dest_pattern);
        }
      } else if(destFmt.matches("(utf-16le|utf-16be)")) {
        code = cTable.getNative(util.mid2cns(mid));
        if(code != null) {
          utf16 = util.unicode2utf16byte(code);
          // The bytes from unicode2utf16byte are swapped only for utf-16le.
          if(destFmt.matches("utf-16le")) {
            util.swapByte(utf16);
          }
          util.write(destOut, utf16, isExchange, cTable.dest_pattern);
        } else {
          this.destFailedCode.put(util.mid2cns(mid), util.mid2cns(mid));
          util.log("CNS中介格式第 "+ row +" 行第 "+ col +" 個字:"+ cTable.cnsTxt2Tag(mid)
                  +"無法轉為目的碼!!", logOut);
          util.write(destOut, cTable.getDestFailedBIN(destFmt, mid), isExchange, cTable.dest_pattern);
        }
      } else if(destFmt.matches("euc")) {
        code = cTable.getNative(util.mid2cns(mid));
        utf8 = null;
        if(code != null) {
          utf8 = util.hex2byte(code);
        } else {
          // When the table has no EUC code, it is built arithmetically: 0x8E, then plane|0xA0,
          // then the two code bytes with their high bit set. Plane 2 with code 2121 gives 8E A2 A1
          // A1, the inverse of the 0x8EA08080 offset used when reading.
          String[] cnsArr2 = mid.split(util.neg);
          byte[] eucLo = util.hex2byte(cnsArr2[1]);
          utf8 = new byte[] { (byte) 0x8E, (byte) (Integer.parseInt(cnsArr2[0]) | 0xA0),
                  (byte) (eucLo[0] | 0x80), (byte) (eucLo[1] | 0x80) };
        }
        util.write(destOut, utf8, isExchange, cTable.dest_pattern);
      } else if(destFmt.matches("(cns_ls|cns_ss|cns_lsc|cns_ssc)")) {
        // The token splits into a decimal plane number and a hex page code. A plane of 0 or beyond
        // the escape table stops the whole conversion, leaving only what was already written.
        cnsArr = mid.split(util.neg);
        bcns = util.hex2byte(cnsArr[1]);
        p = Integer.parseInt(cnsArr[0]);
        if(p == 0 || p > cnsEsc.length-1) {
          util.log("文件內容第 "+ row +" 行第 "+ col +" 個字不是合法的"+ destFmt +"編碼!!", logOut);
          return;
        }
        // Plane 1 writes cnsCtrl[1], and in single-shift mode only when SO is not already active.
        // Plane 2 writes cnsCtrl[2]. Higher planes write their escape row followed by cnsCtrl[3],
        // the same pair the decoder consumes.
        if(lstP != p) {
          if(p == 1) {
            if(isLS || ssP <= 0) destOut.write(cnsCtrl[1]);
            if(!isLS) ssP = 1;
          } else if(p == 2) {
            destOut.write(cnsCtrl[2]);
          } else if(p >= 3) {
            destOut.write(cnsEsc[p]);
            destOut.write(cnsCtrl[3]);
          }
        }
        util.write(destOut, bcns, isExchange, cTable.dest_pattern);
        // In LS mode the plane stays current. In SS mode lstP drops back to ssP, so two
        // consecutive plane-3 characters each get their own escape and cnsCtrl[3].
        lstP = isLS? p: ssP;
      } else if(mid.trim().length() > 0) {
        code = cTable.getNative(util.mid2cns(mid));
        if(code != null) {
          util.write(destOut, util.hex2byte(code), isExchange, cTable.dest_pattern);
        } else {
          this.destFailedCode.put(util.mid2cns(mid), util.mid2cns(mid));
          util.log("CNS中介格式第 "+ row +" 行第 "+ col +" 個字:"+ cTable.cnsTxt2Tag(mid)
                  +"無法轉為目的碼!!", logOut);
          util.write(destOut, cTable.getDestFailedBIN(destFmt, mid), isExchange, cTable.dest_pattern);
        }
      }
    }
  }
  
  /**
   * Strips one leading BOM (UTF-8 EF BB BF, or FE FF / FF FE) whatever srcFmt is. The length test
   * is strict, so input that is only a BOM keeps it. An unreadable stream leaves srcBytes empty.
   */
  private void read(String srcFmt, InputStream srcIn, CodeTable cTable, OutputStream logOut) throws Exception {
    int offset = 0;
    byte[] bytes = this.inputStream2byte(srcIn);
    if(bytes == null) {
      util.log("來源檔案不存在!!", logOut);
      srcBytes = new byte[0];
      return;
    }
    if(bytes.length > 3 && (bytes[0] == (byte)0xEF && bytes[1] == (byte)0xBB && bytes[2] == (byte)0xBF)) {
      offset += 3;
    } else if(bytes.length > 2 + offset && 
      ((bytes[offset + 0] == (byte)0xFE && bytes[offset + 1] == (byte)0xFF) ||
      (bytes[offset + 0] == (byte)0xFF && bytes[offset + 1] == (byte)0xFE))) {
      offset += 2;
    }
    srcBytes = new byte[bytes.length - offset];
    System.arraycopy(bytes, offset, srcBytes, 0, bytes.length - offset);
  }
  
  /**
   * Turns tagged text into tokens. It chooses the cnsd or cnsa tag set by whether "<cnsd:code"
   * appears, unwraps CDATA, and replaces the tag parts with the util.splt and util.neg separators
   * before splitting on splt. CNS and error pieces stay whole, and any other text becomes one
   * token per character. fmt is null from the shown caller, so the default charset is used.
   */
  private Vector readCnsTagIn(InputStream in, String fmt, 
          CodeTable ct, OutputStream logOut) throws Exception {
    byte[] bytes = this.inputStream2byte(in);
    String src = "";
    if (bytes == null) {
      util.log("中介碼檔案不存在!!", logOut);
      return null;
    }
    try {
      src = (fmt != null)? new String(bytes, fmt): new String(bytes);
    } catch (UnsupportedEncodingException e) {
      util.log("中介碼編碼格式有誤!!", logOut);
      return null;
    }
    int cns_num = ((src.indexOf("<cnsd:code") >= 0)? CodeTable.CNSD: CodeTable.CNSA);
    String[] cnsPageCodeTags = ct.getCnsPageCodeTags(cns_num);
    String[] cnsErrorPageCodeTags = ct.getCnsErrorPageCodeTags(cns_num);
    src = src.replaceAll("\\[CDATA\\[<source>", "CDATA<source>")
             .replaceAll("</code>\\]\\]</cnsd:code>", "</code></cnsd:code>");
    src = src.replaceAll(cnsErrorPageCodeTags[0].replaceAll("\\[", ""), util.splt)
             .replaceAll(cnsErrorPageCodeTags[1], util.neg)
             .replaceAll(cnsErrorPageCodeTags[2].replaceAll("\\]", ""), util.splt);
    if(cns_num == CodeTable.CNSD) {
      // The CNSD opening tag is first replaced by itself plus neg and then by splt, so each CNSD
      // piece begins with neg and is reshaped in the loop below.
      src = src.replaceAll(cnsPageCodeTags[0], cnsPageCodeTags[0] + util.neg)
               .replaceAll(cnsPageCodeTags[0], util.splt)
               .replaceAll(cnsPageCodeTags[1], util.splt);
    } else {
      src = src.replaceAll(cnsPageCodeTags[0], util.splt)
               .replaceAll(cnsPageCodeTags[1], util.neg)
               .replaceAll(cnsPageCodeTags[2], util.splt);
    }
    String[] srcArr = src.split(util.splt);
    Vector mid = new Vector();
    for (int i = 0; i < srcArr.length; i++) {
      if (srcArr[i].indexOf(util.neg) == 0) {
        srcArr[i] = srcArr[i].replaceAll(util.neg, "");
        // After neg is removed, the characters at indexes 2–3 become the plane and the rest the
        // code, so "ab021234" becomes "02", then neg, then "1234".
        srcArr[i] = srcArr[i].substring(2, 4) + util.neg +
                srcArr[i].substring(4, srcArr[i].length());
      }
      if (util.isCns(srcArr[i])) {
        mid.add(srcArr[i]);
      } else if(util.isErrCns(srcArr[i])) {
        mid.add(srcArr[i]);
      } else {
        for(int j=0; j<srcArr[i].length(); j++)mid.add(String.valueOf(srcArr[i].charAt(j)));
      }
    }
    return mid;
  }
  
  /**
   * Reads the stream to its end in 512-byte chunks and closes it. Any exception yields null, which
   * callers log as a missing file.
   */
  private byte[] inputStream2byte(InputStream in) {
    try {
      byte[] tmp = new byte[512];
      int bytesRead;
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      bytesRead = in.read(tmp);
      while (bytesRead != -1) {
        out.write(tmp, 0, bytesRead);
        bytesRead = in.read(tmp);
      }
      in.close();
      return out.toByteArray();
    } catch (Exception e) {
      return null;
    }
  }
  
  public void enabledUnicodeBom(boolean hasUnicodeBom) {
    this.hasUnicodeBom = hasUnicodeBom;
  }
  
  public void enabledCNSBom(boolean hasCNSBom) {
    this.hasCNSBom = hasCNSBom;
  }
  
  /**
   * Affects both directions: ASCII source bytes become error tags, and destination characters are
   * replaced by substitutes.
   */
  public void allowAscii(boolean isAllow) {
    this.allowASCII = isAllow;
  }
  
  private void storeCnsCtrlEsc(CodeTable cTable, OutputStream logOut) throws Exception {
    // Fetched only once per instance. setCnsCtrl and setCnsEsc change these arrays in place, so
    // each conversion patches them for its own format before use.
    if(cnsCtrl == null) cnsCtrl = cTable.getCnsCtrl();
    if(cnsEsc == null) cnsEsc = cTable.getCnsEsc();
    if(cnsCtrl == null || cnsEsc == null) 
      util.log("設定檔不存在或已損毀!!", logOut);
  }
  
  private void setCnsCtrl(boolean isLS) {
    //LS格式的控制碼第二碼使用小寫'n'/'o', 否則使用大寫'N'/'O'
    this.cnsCtrl[2][1] = (byte) (isLS? 0x6E: 0x4E);
    // Only the second byte of rows 2 and 3 changes, and the other bytes come from the table.
    this.cnsCtrl[3][1] = (byte) (isLS? 0x6F: 0x4F);
  }
  
  private void setCnsEsc(boolean isStd) {
    //跳脫碼第四碼依序放入G~M(標準格式)或0~6
    for (int i = 0; i < 7; i++) {
      // Rows 1–7 get consecutive final bytes, so the arrays need at least eight rows. With isStd
      // set, row 3 gets 0x47+2 = 0x49.
      this.cnsEsc[i + 1][3] = (byte) ((isStd ? 0x47 : 0x30) + i);
    }
  }
  
  /**
   * 列出來源編碼在轉換成Cns內碼中介格式發生失敗轉換的編碼
   * */
  public Map getSrcFailedCode() {
    // Returns the field itself, so the next source conversion clears what the caller holds.
    return this.srcFailedCode;
  }
  
  /**
   * 列出Cns內碼中介格式在轉換成目的編碼發生失敗轉換的編碼
   * */
  public Map getDestFailedCode() {
    // Filled only for utf-8, utf-16 and the other table-driven formats, not for euc, CNS targets
    // or error tokens.
    return this.destFailedCode;
  }
  
  public int getWordNum() {
    return this.word_num;
  }
  
  public int getSrcByteNum() {
    // The length after BOM removal, or 0 before any source conversion.
    return this.srcBytes != null? this.srcBytes.length: 0;
  }
}
