/*
 * Gathers stateless helpers for a character-code transfer tool: checking EUC and CNS code strings,
 * converting code points among Big5, UTF-8 and UTF-16 byte forms, and copying or moving files.
 * Codes travel as uppercase hexadecimal text, and hex2byte and byte2hex convert between that text
 * and byte arrays. UTF-16 little-endian input is byte-swapped to big-endian before decoding, and
 * swapped back on output. Unicode values pass between methods as hex strings such as "4E2D":
 * utf8byte2unicode and utf16byte2unicode produce them, and unicode2utf8 and unicode2utf16byte
 * consume them. The neg field joins a format or page prefix to a hex code in the strings handled
 * by isCns, isErrCns, isConvertableAndWrite, mid2cns and cns2mid.
 */
package tw.gov.draradex.transfer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;
import java.util.Vector;

public class Utility {
    
    public String neg = "_@@@@_";
    public String splt = "_#_#_";
    public String exid = "_@_@_";

    /**
     * 判斷是否為合法的 EUC 碼
     * 
     * @param eucCode
     * @return
     */

    public boolean isEuc(Integer eucCode) {
        // Integer.toHexString gives lowercase digits. For an int with the top bit set, such as
        // 0x8EA2A4A1, it gives the full eight-digit two's-complement form, which the string
        // overload accepts because its pattern allows "8e".
        return isEuc(Integer.toHexString(eucCode));
    }

    /**
     * Needs eight hex digits starting with 8E, split into a page word and a character word.
     * Example: "8EA2A4A1" gives page 0x8EA2 - 0x8EA0 = 2 and number 0xA4A1 - 0x8080 = 0x2421, both
     * in range, so true; pages 1 to 16 and numbers 0x2121 to 0x7E7E pass.
     */
    public boolean isEuc(String eucCode) {
        if (!eucCode.matches("8[eE][0-9a-fA-F]{6}")) {
            return false;
        }

        try {
            int page_n = Integer.parseInt(eucCode.substring(0, 4), 16)
                    - 0x8EA0;
            int number = Integer.parseInt(eucCode.substring(4), 16) - 0x8080;

            if (page_n > 0 && page_n <= 0x10 && number >= 0x2121
                    && number <= 0x7E7E) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    public boolean isCns(String cnsCode) {
        return cnsCode.matches("[0-9]{2}" + neg + "[0-9A-Fa-f]{1,4}"); // 檢查是否為符合此格式之cns
    }

    /**
     * Looser form: three to ten letters, digits or hyphens before neg and any alphanumeric run
     * after it, so strings that isCns rejects can still be recognised.
     */
    public boolean isErrCns(String cnsCode) {
        return cnsCode.matches("[0-9a-zA-Z\\-]{3,10}" + neg + "[0-9A-Za-z]+"); // 檢查是否為符合此格式之cns
    }

    /**
     * Function : 將 cnsCode（來源格式 + neg + 16進位碼）轉換為 fmt 格式並寫入 destOut
     * Return: 轉換並寫入成功回傳 true
     */
    public boolean isConvertableAndWrite(String fmt, String cnsCode,
            OutputStream destOut, OutputStream logOut) {
        // The prefix is the source format name and the suffix its hex bytes, e.g.
        // "utf-16le_@@@@_2D4E"; any split other than exactly two parts is rejected.
        String[] strArr = cnsCode.split(neg);
        if (!(fmt != null && cnsCode != null && strArr.length == 2)) {
            return false;
        }
        String srcFmt = strArr[0].trim();
        String srcCode = strArr[1].trim();

        // Only these five lowercase names pass for either side, so "UTF-8" or "ms950" fail here.
        if (!(fmt.matches("(big5|utf-8|utf8|utf-16le|utf-16be)") && srcFmt
                .matches("(big5|utf-8|utf8|utf-16le|utf-16be)") && srcCode
                .matches("[0-9a-fA-F]+"))) {
            return false;
        }

        byte[] b = hex2byte(srcCode);
        byte[] outBytes = null;
        // Equal formats need no conversion, so the decoded bytes are written unchanged.
        if (srcFmt.equals(fmt)) {
            outBytes = b;
        } else if (srcFmt.matches("big5") && isBig5Userfont(b)) {
            try {
                outBytes = new String(b, "ms950").getBytes(fmt);
            } catch (UnsupportedEncodingException e) {
                return false;
            }
        } else if (srcFmt.matches("(utf8|utf-8|utf-16le|utf-16be)")) {
            String ucode = null;
            if (srcFmt.matches("(utf8|utf-8)")) {
                ucode = utf8byte2unicode(b);
            } else if (srcFmt.matches("utf-16le")) {
                // LE input is swapped to BE for decoding and then swapped back, because b is
                // decoded again with srcFmt in the private-use branch below and must still be in
                // its original order.
                swapByte(b);
                ucode = utf16byte2unicode(b);
                swapByte(b);
            } else if (srcFmt.matches("utf-16be")) {
                ucode = utf16byte2unicode(b);
            }

            // ucode is null when the bytes are not a valid UTF-8 sequence, or are not two or four
            // UTF-16 bytes.
            if (ucode == null) {
                return false;
            } else if (fmt.matches("(utf8|utf-8)")) {
                outBytes = unicode2utf8(ucode);
            } else if (fmt.matches("(utf-16le|utf-16be)")) {
                outBytes = unicode2utf16byte(ucode);
                if (fmt.matches("utf-16le")) {
                    swapByte(outBytes);
                }
            } else if (isUnicodeUserfont(ucode)) {
                try {
                    outBytes = new String(b, srcFmt).getBytes("ms950");
                } catch (UnsupportedEncodingException e) {
                    return false;
                }
                outBytes = isBig5Userfont(outBytes) ? outBytes : null;
            }
        }

        // Any path that produced no bytes ends here with false; an IOException from the stream
        // also gives false.
        if (outBytes != null) {
            try {
                destOut.write(outBytes);
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        return false;
    }

    /**
     * Parses a decoder result such as "E000" and tests the Unicode private use area E000 to F8FF;
     * text that does not parse counts as false.
     */
    private boolean isUnicodeUserfont(String ucode) {
        try {
            int intcode = Integer.parseInt(ucode, 16);
            if (intcode >= 0xE000 && intcode <= 0xF8FF) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    /**
     * Needs exactly two bytes: a lead in 81-8D, 8E-A0 or FA-FE and a trail in 40-7E or A1-FE.
     * Bytes are widened with & 0xFF first because Java bytes are signed. Example: FA 40 passes; A4
     * 40 fails on the lead.
     */
    private boolean isBig5Userfont(byte[] b) {
        int[] ch = new int[b.length];

        for (int i = 0; i < ch.length; i++) {
            ch[i] = b[i] & 0xFF;
        }

        if (b.length != 2) {
            return false;
        } else if (!(((ch[0] >= 0xFA && ch[0] <= 0xFE) || (ch[0] >= 0x8E && ch[0] <= 0xA0) || (ch[0] >= 0x81 && ch[0] <= 0x8D)))) {
            return false;
        } else if (!((ch[1] >= 0x40 && ch[1] <= 0x7E) || (ch[1] >= 0xA1 && ch[1] <= 0xFE))) {
            return false;
        }

        return true;
    }

    public String mid2cns(String mid) {
        return mid.replace(neg, "-");
    }

    public String cns2mid(String cns) {
        return cns.replace("-", neg);
    }

    public String lowerString(String str) {
        return str == null ? null : str.trim().toLowerCase();
    }

    public String upperString(String str) {
        return str == null ? null : str.trim().toUpperCase();
    }

    /**
     * Reverses the order of two-character byte pairs, e.g. "4E2D00" to "002D4E"; the two
     * characters inside a pair keep their order.
     */
    public String hexbe2le(String data) {
        StringBuffer sb = new StringBuffer();
        for (int i = data.length() / 2 - 1; i >= 0; i--) {
            sb.append(data.charAt(i * 2)).append(data.charAt(i * 2 + 1));
        }
        return sb.toString();
    }

    /**
     * Swaps each adjacent pair in place, turning UTF-16BE into LE and back; with an odd length the
     * last byte stays put.
     */
    public void swapByte(byte[] b) {
        for (int i = 0; i < b.length && i + 1 < b.length; i += 2) {
            byte temp = b[i];
            b[i] = b[i + 1];
            b[i + 1] = temp;
        }
    }

    /**
     * Reverses the whole array in place, unlike swapByte, which only exchanges neighbours.
     */
    public void reverseByte(byte[] b) {
        for (int left = 0, right = b.length - 1; left < right; left++, right--) {
            byte temp = b[left];
            b[left] = b[right];
            b[right] = temp;
        }
    }

    /**
     * Drops the first character of a six-character result, so "020000" from a supplementary code
     * point becomes "20000"; shorter results pass through.
     */
    public String utf2unicode(String fmt, String code) {
        String ucode = code2unicode(fmt, code);
        return (ucode != null && ucode.length() == 6) ? ucode.substring(1)
                : ucode;
    }

    /**
     * Returns code unchanged for empty arguments, non-hex text or a format other than the UTF-8
     * and UTF-16 names, so Big5 codes pass through. Example: ("utf-16le", "2D4E") swaps to 4E 2D
     * and yields "4E2D".
     */
    public String code2unicode(String fmt, String code) {
        if (fmt == null || fmt.length() == 0 || code == null
                || code.length() == 0) {
            return code;
        } else if (!code.matches("[0-9a-fA-F]+")) {
            return code;
        }

        if (fmt.matches("(utf8|utf-8)")) {
            return utf8byte2unicode(hex2byte(code));
        } else if (fmt.matches("utf-16le")) {
            byte[] b = hex2byte(code);
            swapByte(b); // 將LE轉換至BE
            return utf16byte2unicode(b);
        } else if (fmt.matches("utf-16be")) {
            return utf16byte2unicode(hex2byte(code));
        }
        return code;
    }

    /**
     * Mirror of code2unicode with the same pass-through rules. Example: ("utf-8", "4E2D") encodes
     * to E4 B8 AD and returns "E4B8AD".
     */
    public String unicode2code(String fmt, String code) {
        if (fmt == null || fmt.length() == 0 || code == null
                || code.length() == 0) {
            return code;
        } else if (!code.matches("[0-9a-fA-F]+")) {
            return code;
        }

        if (fmt.matches("(utf8|utf-8)")) {
            return byte2hex(unicode2utf8(code));
        } else if (fmt.matches("utf-16le")) {
            byte[] b = unicode2utf16byte(code);
            swapByte(b); // 將BE轉換至LE
            return byte2hex(b);
        } else if (fmt.matches("utf-16be")) {
            return byte2hex(unicode2utf16byte(code));
        }
        return code;
    }

    /**
     * Pads to an even digit count so hex2byte splits on byte boundaries: 0x20000 becomes "020000",
     * 0x41 stays "41".
     */
    public String unicode2hex(int value) {
        String hex = Integer.toHexString(value).toUpperCase();
        if (hex.length() % 2 != 0) {
            hex = "0" + hex;
        }

        return hex;
    }

    /**
     * An odd-length string gets a leading zero, so "ABC" becomes the bytes 0A BC.
     */
    public byte[] hex2byte(String data) {
        if (data.length() % 2 != 0) {
            data = "0" + data;
        }
        byte[] results = new byte[data.length() / 2];
        for (int i = 0, k = 0; i < data.length();) {
            // The high nibble is stored first and the low nibble added: for "FF" that is
            // (byte)0xF0, i.e. -16, plus 15, giving -1, which is 0xFF.
            results[k] = (byte) (Character.digit(data.charAt(i++), 16) << 4);
            results[k] += (byte) Character.digit(data.charAt(i++), 16);
            k++;
        }
        return results;
    }

    public String byte2hex(byte[] b) { // 二进制转字符串
        String hs = "";
        String stmp = "";
        for (int n = 0; n < b.length; n++) {
            // Each byte is masked to 0..255 and written as exactly two digits, so 0x0A becomes
            // "0A" rather than "A".
            stmp = (Integer.toHexString(b[n] & 0XFF));
            if (stmp.length() == 1) {
                hs = hs + "0" + stmp;
            } else {
                hs = hs + stmp;
            }
        }
        return hs.toUpperCase();
    }

    /**
     * Hex of more than four digits is a supplementary code point and becomes a four-byte surrogate
     * pair; shorter values convert directly, so "4E2D" gives 4E 2D but "41" gives one byte.
     */
    public byte[] unicode2utf16byte(String ucode) {
        if (ucode.length() > 4) {
            return unicode2surrogate(Integer.parseInt(ucode, 16));
        }

        return hex2byte(ucode);
    }

    // unicode在65536(0x010000)之後的獨立碼點必須對應至2特殊字元
    private byte[] unicode2surrogate(int ucode) {
        // Example: 0x20000 - 0x10000 = 0x10000, so sh = 0x10000 / 0x400 + 0xD800 = 0xD840 and sl =
        // 0 + 0xDC00, written big-endian as D8 40 DC 00.
        int sh = (((ucode - 0x10000) / 0x400) + 0xD800); // 高半部
        int sl = (((ucode - 0x10000) % 0x400) + 0xDC00); // 低半部

        return new byte[] { (byte) ((sh >> 8) & 0xFF), (byte) ((sh >> 0) & 0xFF),
                (byte) ((sl >> 8) & 0xFF), (byte) ((sl >> 0) & 0xFF) };
    }

    /**
     * Picks the byte count from the code point's range and spreads its bits over a lead byte and
     * continuation bytes; 0 and values above 0x10FFFF give an empty array. Example: "E9" falls in
     * the two-byte range and gives C3 A9.
     */
    public byte[] unicode2utf8(String ucode) {
        int code = Integer.parseInt(ucode, 16);
        if (code > 0x00 && code < 0x80) {
            return new byte[] { (byte) code };
        } else if (code >= 0x80 && code <= 0x07FF) {
            return new byte[] { (byte) (((code >> 6) & 0x1F) | 0xC0),
                    (byte) (((code >> 0) & 0xBF) | 0x80) };
        } else if (code >= 0x0800 && code <= 0x0FFF) {
            // Up to 0x0FFF the top four bits are zero, so the lead byte is the constant E0; the F0
            // case below relies on the same fact for bits 18 and up.
            return new byte[] { (byte) 0xE0, (byte) (((code >> 6) & 0xBF) | 0x80),
                    (byte) (((code >> 0) & 0xBF) | 0x80) };
        } else if (code >= 0x1000 && code <= 0xFFFF) {
            return new byte[] { (byte) (((code >> 12) & 0xEF) | 0xE0),
                    (byte) (((code >> 6) & 0xBF) | 0x80),
                    (byte) (((code >> 0) & 0xBF) | 0x80) };
        } else if (code >= 0x10000 && code <= 0x3FFFF) {
            return new byte[] { (byte) 0xF0, (byte) (((code >> 12) & 0xBF) | 0x80),
                    (byte) (((code >> 6) & 0xBF) | 0x80),
                    (byte) (((code >> 0) & 0xBF) | 0x80) };
        } else if (code >= 0x40000 && code <= 0xFFFFF) {
            return new byte[] { (byte) (((code >> 18) & 0xF7) | 0xF0),
                    (byte) (((code >> 12) & 0xBF) | 0x80),
                    (byte) (((code >> 6) & 0xBF) | 0x80),
                    (byte) (((code >> 0) & 0xBF) | 0x80) };
        } else if (code >= 0x100000 && code <= 0x10FFFF) {
            return new byte[] { (byte) 0xF4, (byte) (((code >> 12) & 0xBF) | 0x80),
                    (byte) (((code >> 6) & 0xBF) | 0x80),
                    (byte) (((code >> 0) & 0xBF) | 0x80) };
        }

        return new byte[] {};
    }

    /**
     * Function : 將 UTF-8 位元組轉為 Unicode 16進位字串
     * Return: Unicode 16進位字串，位元組不合法時回傳 null
     */
    public String utf8byte2unicode(byte[] b) {
        int code = 0;
        int[] ch = new int[4];

        // Each length checks its lead and continuation bytes and returns null on a mismatch. An
        // empty array, or one longer than four bytes, skips every branch, leaves code at 0 and
        // returns "0000".
        if (b.length == 1) { // 一碼字元
            // A negative byte has its top bit set, so it cannot stand alone as a single-byte
            // character.
            if (b[0] < 0) {
                return null;
            }
            code = b[0];
        } else if (b.length == 2) { // 兩碼字元
            for (int i = 0; i < b.length; i++) {
                ch[i] = b[i] & 0xFF;
            }
            if (!(ch[1] >= 0x80 && ch[1] <= 0xBF)) {
                return null;
            }

            code = ((ch[0] & 0x1F) << 6) + ((ch[1] & 0x3F) << 0);
        } else if (b.length == 3) { // 三碼字元
            for (int i = 0; i < b.length; i++) {
                ch[i] = b[i] & 0xFF;
            }

            // After E0 the second byte must be at least A0, so no three-byte form can encode a
            // value below 0x800. Example: E4 B8 AD gives (4 << 12) + (0x38 << 6) + 0x2D = 0x4E2D.
            if (ch[0] == 0xE0) { // 第一碼為0xE0
                if (!(ch[1] >= 0xA0 && ch[1] <= 0xBF)
                        || !(ch[2] >= 0x80 && ch[2] <= 0xFB)) {
                    return null;
                }
                code = ((ch[0] & 0x0F) << 12) + ((ch[1] & 0x3F) << 6)
                        + ((ch[2] & 0x3F) << 0);
            } else if ((ch[0] >= 0xE1 && ch[0] <= 0xEF)) { // 第一碼為0xE1~0xEF 中間字元
                if (!(ch[1] >= 0x80 && ch[1] <= 0xBF)
                        || !(ch[2] >= 0x80 && ch[2] <= 0xFB)) {
                    return null;
                }
                code = ((ch[0] & 0x0F) << 12) + ((ch[1] & 0x3F) << 6)
                        + ((ch[2] & 0x3F) << 0);
            } else {
                return null;
            }
        } else if (b.length == 4) { // 四碼字元
            for (int i = 0; i < b.length; i++) {
                ch[i] = b[i] & 0xFF;
            }

            // The allowed second-byte range depends on the lead: 90-BF after F0 and 80-8F after F4
            // keep results between 0x10000 and 0x10FFFF.
            if (ch[0] == 0xF0) { // 第一碼為0xF0
                if (!(ch[1] >= 0x90 && ch[1] <= 0xBF)
                        || !(ch[2] >= 0x80 && ch[2] <= 0xFB)
                        || !(ch[3] >= 0x80 && ch[3] <= 0xFB)) {
                    return null;
                }
                code = ((ch[0] & 0x07) << 18) + ((ch[1] & 0x3F) << 12)
                        + ((ch[2] & 0x3F) << 6) + ((ch[3] & 0x3F) << 0);
            } else if (ch[0] >= 0xF1 && ch[0] <= 0xF3) { // 第一碼為0xF1~0xF3
                if (!(ch[1] >= 0x80 && ch[1] <= 0xBF)
                        || !(ch[2] >= 0x80 && ch[2] <= 0xFB)
                        || !(ch[3] >= 0x80 && ch[3] <= 0xFB)) {
                    return null;
                }
                code = ((ch[0] & 0x07) << 18) + ((ch[1] & 0x3F) << 12)
                        + ((ch[2] & 0x3F) << 6) + ((ch[3] & 0x3F) << 0);
            } else if (ch[0] == 0xF4) { // 第一碼為0xF4
                if (!(ch[1] >= 0x80 && ch[1] <= 0x8F)
                        || !(ch[2] >= 0x80 && ch[2] <= 0xFB)
                        || !(ch[3] >= 0x80 && ch[3] <= 0xFB)) {
                    return null;
                }
                code = ((ch[0] & 0x07) << 18) + ((ch[1] & 0x3F) << 12)
                        + ((ch[2] & 0x3F) << 6) + ((ch[3] & 0x3F) << 0);
            } else {
                return null;
            }
        }

        // Pads to at least four digits and to an even length, so 0x41 becomes "0041" and 0x20000
        // becomes "020000", matching unicode2hex.
        String codeStr = Integer.toHexString(code).toUpperCase();
        StringBuffer zero = new StringBuffer();
        if (codeStr.length() < 4) {
            for (int i = 4; i > codeStr.length(); i--) {
                zero.append("0");
            }
            return zero.append(codeStr).toString();
        } else if (codeStr.length() % 2 != 0) {
            return zero.append("0").append(codeStr).toString();
        }

        return codeStr;
    }

    public String utf16byte2unicode(byte[] b) {
        // Four bytes are read as a big-endian surrogate pair and prefixed with "0", giving
        // "020000" for D8 40 DC 00 but seven digits from 0x100000 up. Two bytes come back as their
        // hex; any other length gives null.
        if (b.length == 4) {
            return "0"
                    + Integer.toHexString(surrogate2unicode(b)).toUpperCase();
        } else if (b.length == 2) {
            return byte2hex(b);
        }

        return null;
    }

    /**
     * Inverse of unicode2surrogate: (0xD840 - 0xD800) * 0x400 + 0x10000 + (0xDC00 - 0xDC00) =
     * 0x20000.
     */
    private int surrogate2unicode(byte[] b) {
        return (((((b[0] & 0xFF) << 8) + (b[1] & 0xFF)) - 0xD800) * 0x400)
                + 0x10000 + (((b[2] & 0xFF) << 8) + (b[3] & 0xFF)) - 0xDC00;
    }

    /**
     * Bits 16-19 give the page, printed in decimal and zero-padded to two digits; the low 16 bits
     * give the code in uppercase hex. Example: 0x24E21 gives "02-4E21", and page 0xB would print
     * as "11".
     */
    public String cnsInt2pageCode(int value) {
        String page = String.valueOf((value >> 16) & 0xF);
        StringBuffer cns = new StringBuffer();

        cns.append((page.length() < 2) ? "0" : "").append(page).append(
                "-").append(Integer.toHexString(value & 0xFFFF).toUpperCase());

        return cns.toString();
    }

    /**
     * A null stream or empty text is skipped silently; otherwise the line is written as UTF-8 with
     * a CRLF ending, and I/O errors go to the caller.
     */
    public void log(String info, OutputStream out) throws Exception {
        if (out == null || info == null || info.length() == 0) {
            return;
        }

        out.write((info + "\r\n").getBytes("utf-8"));
    }

    public void write(OutputStream out, byte[] b, boolean isExchange,
            String pattern) throws Exception {
        byte[] outBytes = null;
        // A non-blank pattern wins: each match of the regex "value" is replaced by the hex of b,
        // so "<value>" with bytes 4E 2D writes "<4E2D>". Otherwise isExchange chooses hex text
        // over raw bytes; text uses the platform default charset.
        if (pattern != null && pattern.trim().length() > 0) {
            outBytes = pattern.replaceAll("value", byte2hex(b)).getBytes();
        } else if (isExchange) {
            outBytes = byte2hex(b).getBytes();
        } else {
            outBytes = b;
        }
        out.write(outBytes);
    }

    /**
     * Function : 取得目錄下的所有檔案
     * 
     * @param path
     *            : 指定要列出檔案的目錄
     * @return 回傳指定目錄下的所有檔名的列表
     */
    public Vector<String> getFileList(String path) {
        // Returns null rather than a partial list if resolving a canonical path fails.
        File dir = new File(path);
        Vector<String> vect = new Vector<String>();
        try {
            getFileList(dir, vect);
            return vect;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Recurses depth-first and collects canonical paths of regular files only; directories
     * themselves are not added.
     */
    private void getFileList(File dir, Vector<String> vect) throws IOException {
        if (dir.isDirectory()) {
            for (String child : dir.list()) {
                getFileList(new File(dir, child), vect);
            }
        } else if (dir.isFile()) {
            vect.add(dir.getCanonicalPath());
        }
    }

    public boolean move(String srcPath, String destPath) {
        if (srcPath == null || destPath == null) {
            return false;
        }

        File srcFile = new File(srcPath);
        File destFile = new File(destPath);
        // File.equals compares the abstract paths without resolving them, so only a destination
        // spelled the same as the source is refused here.
        if (!srcFile.exists() || srcFile.equals(destFile)) {
            return false;
        }

        if (!destFile.exists()) { // 若target不存在，試著建立(單一檔案則建立其資料夾)
            boolean isOk = createDir(srcFile.isFile() ? destFile.getAbsoluteFile().getParentFile() : destFile);
            if (!isOk) {
                return false;
            }
        }

        return move(srcFile, destFile);
    }

    /**
     * Moves by copying then deleting. Each child of a directory is tried, since &= does not
     * short-circuit, and the source directory is removed only once it is empty, so children that
     * failed stay in place.
     */
    private boolean move(File srcFile, File destFile) {
        if (srcFile.isDirectory()) {
            if (!destFile.exists()) {
                destFile.mkdir();
            }
            boolean allOk = true;
            for (String child : srcFile.list()) {
                allOk &= move(new File(srcFile, child), new File(destFile, child));
            }

            String[] list = srcFile.list();
            if (list != null && list.length == 0) {
                srcFile.delete();
            }
            if (!allOk) {
                return false;
            }
        } else if (srcFile.isFile()) {
            boolean isOk = copyFile(srcFile, destFile);
            if (!isOk) {
                return false;
            }

            // The source is deleted only after copyFile reports success.
            srcFile.delete();
        }

        return true;
    }

    public boolean copy(String srcPath, String destPath) {
        if (srcPath == null || destPath == null) {
            return false;
        }

        File srcFile = new File(srcPath);
        File destFile = new File(destPath);
        if (!srcFile.exists() || srcFile.equals(destFile)) {
            return false;
        }

        if (!destFile.exists()) { // 若target不存在，試著建立(單一檔案則建立其資料夾)
            boolean isOk = createDir(srcFile.isFile() ? destFile.getAbsoluteFile().getParentFile() : destFile);
            if (!isOk) {
                return false;
            }
        }

        return copy(srcFile, destFile);
    }

    /**
     * Same walk as the private move but with no deletion; a failing child still lets the remaining
     * children be copied before false is returned.
     */
    private boolean copy(File srcFile, File destFile) {
        if (srcFile.isDirectory()) {
            if (!destFile.exists()) {
                destFile.mkdir();
            }
            boolean allOk = true;
            for (String child : srcFile.list()) {
                allOk &= copy(new File(srcFile, child), new File(destFile, child));
            }
            if (!allOk) {
                return false;
            }
        } else if (srcFile.isFile()) {
            boolean isOk = copyFile(srcFile, destFile);
            if (!isOk) {
                return false;
            }
        }

        return true;
    }

    /**
     * Writes data to destFile, overwriting it, with a UTF-8 byte order mark in front unless the
     * data already starts with one.
     */
    public boolean copyFile(byte[] data, File destFile) {
        if (data == null) {
            return false;
        }

        OutputStream out = null;
        try {
            out = new FileOutputStream(destFile);

            // 資料開頭若沒有 UTF-8 BOM，先寫入 BOM
            if (!(data.length > 3 && (data[0] & 0xFF) == 0xEF
                    && (data[1] & 0xFF) == 0xBB && (data[2] & 0xFF) == 0xBF)) {
                byte[] bomBytes = { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF };
                out.write(bomBytes);
            }
            out.write(data, 0, data.length);
            out.flush();
            out.close();
        } catch (Exception e) {
            try {
                out.close();
                out = null;
            } catch (Exception e1) {
            }
            return false;
        }

        return true;
    }

    public boolean copyFile(InputStream in, File destFile) {
        if (in == null) {
            return false;
        }

        // Try-with-resources on the existing variable closes the caller's input stream as well as
        // the output; the loop copies 4096-byte chunks until read returns -1.
        try (in; OutputStream out = new FileOutputStream(destFile)) {
            byte[] buf = new byte[4096];
            int len;

            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }

            out.flush();
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    public boolean copyFile(File srcFile, File destFile) {
        // Refuses a missing source or an identical destination path, since opening destFile for
        // output would truncate the source before it is read.
        if (!srcFile.exists() || srcFile.equals(destFile)) {
            return false;
        }

        try (InputStream in = new FileInputStream(srcFile);
                OutputStream out = new FileOutputStream(destFile)) {
            byte[] buf = new byte[4096];
            int len;

            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Rebuilds the canonical path one component at a time, calling mkdir for each missing
     * directory so parents exist before children. Example: "/a/b" tokenizes to "a" and "b",
     * creating /a and then /a/b.
     */
    public boolean createDir(File path) {
        try {
            StringTokenizer st = new StringTokenizer(path.getCanonicalPath(),
                    File.separator);
            // A path starting with the separator is rebuilt from the root; otherwise the first
            // token starts the chain itself.
            File file = path.getCanonicalPath().startsWith(File.separator) ? new File(File.separator) : null;
            while (st.hasMoreTokens()) {
                String next = st.nextToken();
                file = (file != null) ? new File(file, next) : new File(next);
                if (!file.exists()) {
                    file.mkdir();
                }
            }
        } catch (IOException e) {
            return false;
        }
        return true;
    }
}
