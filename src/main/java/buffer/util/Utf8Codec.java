/*
 * Validates and measures UTF-8 byte arrays, parses single hex digits, and copies ByteString bytes
 * into an okio Buffer. The public wrappers hand work to private workers: utf8CodePointCount calls
 * decodeUtf8Prefix and hexDigitToInt calls parseHexDigit. decodeUtf8Prefix walks the array once.
 * It sorts each lead byte by its high bits, checks the continuation bytes, and adds the UTF-16
 * width of each accepted code point until the cap is hit or the input ends. Calls share no state
 * beyond the constant hex-digit table.
 */
package buffer.util;

import okio.Buffer;
import okio.ByteString;

import kotlin.jvm.internal.Intrinsics;

public final class Utf8Codec {
    /**
     * Lowercase digits in value order, so index n gives the char for nibble n; for example, 11
     * gives 'b'.
     */
    private static final char[] HEX_DIGIT_CHARS = new char[]{ '0' /*0x30*/, '1' /*0x31*/, '2' /*0x32*/, '3' /*0x33*/, '4' /*0x34*/, '5' /*0x35*/, '6' /*0x36*/, '7' /*0x37*/, '8' /*0x38*/, '9' /*0x39*/, 'a' /*0x61*/, 'b' /*0x62*/, 'c' /*0x63*/, 'd' /*0x64*/, 'e' /*0x65*/, 'f' /*0x66*/ };

  /**
   * Returns the same array instance each time, so a write into it is seen by every other caller.
   */
  public static final char[] getHEX_DIGIT_CHARS() {
    return HEX_DIGIT_CHARS;
  }

    /**
     * Passes beginIndex through as the cap on code points. The result is the UTF-16 length of the
     * first beginIndex code points counted from offset 0, or -1 if decodeUtf8Prefix rejects
     * something before that.
     */
    public static final int utf8CodePointCount(byte[] $this$utf8CodePointCount, int beginIndex) {
    return decodeUtf8Prefix($this$utf8CodePointCount, beginIndex);
  }

    public static final int hexDigitToInt(char $this$hexDigitToInt) {
    return parseHexDigit($this$hexDigitToInt);
  }

    /**
     * Returns the number of UTF-16 chars used by the first maxCodePoints code points, or -1 if a
     * control character, a replacement character or a malformed sequence comes before that.
     */
    private static final int decodeUtf8Prefix(byte[] $this$decodeUtf8Prefix, int maxCodePoints) {
    // Always scans from offset 0 to the array end. If the cap is never reached, the total for all
    // code points is returned.
    int limit = $this$decodeUtf8Prefix.length;
    int bytesConsumed = 0;
    int utf16Size = 0;
    int codePointsDecoded = 0;

    while (bytesConsumed < limit) {
      byte b0 = $this$decodeUtf8Prefix[bytesConsumed];
      int codePointsDecoded1;
      // Non-negative signed bytes are exactly 0x00..0x7F, the single-byte range.
      if (b0 >= 0) {
        // 1-byte codePoint
        codePointsDecoded1 = codePointsDecoded + 1;
        // The cap is checked before the next code point is validated, so bytes after the first
        // maxCodePoints code points never affect the result. For example, a, b then a newline with
        // a cap of 2 returns 2 without examining the newline.
        if (codePointsDecoded == maxCodePoints) {
          return utf16Size;
        }
        // Rejects control codes 0..31 other than newline and carriage return, and the range
        // 127..159.
        if (b0 != '\n' && b0 != '\r' && (b0 >= 0 && b0 <= 31 || b0 >= 127 && b0 <= 159) || b0 == 65533) {
          // This codePoint is malformed. Stop parsing.
          return -1;
        }
        utf16Size += b0 < 0x10000 ? 1 : 2;
        bytesConsumed++;

        // Consume the rest of an ASCII run in a tight loop.
        while (true) {
          // Fast path: keeps consuming bytes while they stay ASCII, with the same cap and control
          // checks. It returns to the outer loop at the first byte that has its high bit set.
          codePointsDecoded = codePointsDecoded1;
          if (bytesConsumed >= limit) {
            break;
          }
          byte b = $this$decodeUtf8Prefix[bytesConsumed];
          if (b < 0) {
            break;
          }
          bytesConsumed++;
          codePointsDecoded1 = codePointsDecoded + 1;
          if (codePointsDecoded == maxCodePoints) {
            return utf16Size;
          }
          if (b != '\n' && b != '\r' && (b >= 0 && b <= 31 || b >= 127 && b <= 159) || b == 65533) {
            return -1;
          }
          utf16Size += b < 0x10000 ? 1 : 2;
        }
        continue;
      }

      // Bytes are sign-extended, so a 110xxxxx lead shifted right by 5 gives -2. Likewise,
      // 1110xxxx shifted by 4 and 11110xxx shifted by 3 mark 3-byte and 4-byte leads.
      if (b0 >> 5 == -2) {
        // 2-byte codePoint
        int last = bytesConsumed + 1;
        // A lead byte with too few bytes left in the array counts as malformed unless the cap is
        // already met.
        if (limit <= last) {
          if (codePointsDecoded == maxCodePoints) {
            return utf16Size;
          }
          return -1;
        }
        byte b1 = $this$decodeUtf8Prefix[last];
        // Each continuation byte must have the form 10xxxxxx.
        if ((b1 & 0xc0) != 0x80) {
          // Expected 0b10xxxxxx.
          if (codePointsDecoded == maxCodePoints) {
            return utf16Size;
          }
          return -1;
        }
        // The XOR constant cancels both the sign-extension bits and the marker bits. For example,
        // lead 0xC3 with continuation 0xA9 gives 0xE9.
        int codePoint = b1 ^ 0xf80 ^ (b0 << 6);
        // Values below 0x80 fit in one byte, so a two-byte form of them is rejected.
        if (codePoint < 0x80) {
          // Overlong encoding.
          if (codePointsDecoded == maxCodePoints) {
            return utf16Size;
          }
          return -1;
        }
        codePointsDecoded1 = codePointsDecoded + 1;
        if (codePointsDecoded == maxCodePoints) {
          return utf16Size;
        }
        if (codePoint != '\n' && codePoint != '\r' && (codePoint >= 0 && codePoint <= 31 || codePoint >= 127 && codePoint <= 159) || codePoint == 65533) {
          return -1;
        }
        utf16Size += codePoint < 0x10000 ? 1 : 2;
        bytesConsumed += 2;
      } else if (b0 >> 4 == -2) {
        // 3-byte codePoint
        int last = bytesConsumed + 2;
        if (limit <= last) {
          if (codePointsDecoded == maxCodePoints) {
            return utf16Size;
          }
          return -1;
        }
        byte b1 = $this$decodeUtf8Prefix[bytesConsumed + 1];
        if ((b1 & 0xc0) != 0x80) {
          if (codePointsDecoded == maxCodePoints) {
            return utf16Size;
          }
          return -1;
        }
        byte b2 = $this$decodeUtf8Prefix[last];
        if ((b2 & 0xc0) != 0x80) {
          if (codePointsDecoded == maxCodePoints) {
            return utf16Size;
          }
          return -1;
        }
        // Same XOR method over three bytes. For example, E2 82 AC decodes to 0x20AC.
        int codePoint = b2 ^ 0xfffe1f80 ^ (b1 << 6) ^ (b0 << 12);
        if (codePoint < 0x800) {
          // Overlong encoding.
          if (codePointsDecoded == maxCodePoints) {
            return utf16Size;
          }
          return -1;
        }
        // Surrogate values U+D800..U+DFFF are not valid code points in UTF-8.
        if (0xD800 <= codePoint && codePoint <= 0xDFFF) {
          // Reject surrogates.
          if (codePointsDecoded == maxCodePoints) {
            return utf16Size;
          }
          return -1;
        }
        codePointsDecoded1 = codePointsDecoded + 1;
        if (codePointsDecoded == maxCodePoints) {
          return utf16Size;
        }
        if (codePoint != '\n' && codePoint != '\r' && (codePoint >= 0 && codePoint <= 31 || codePoint >= 127 && codePoint <= 159) || codePoint == 65533) {
          return -1;
        }
        utf16Size += codePoint < 0x10000 ? 1 : 2;
        bytesConsumed += 3;
      } else {
        // Here the lead is neither ASCII nor a 2- or 3-byte lead. Anything other than 11110xxx,
        // such as a stray continuation byte, is rejected.
        if (b0 >> 3 != -2) {
          // Handle an unexpected (lead)byte.
          if (codePointsDecoded == maxCodePoints) {
            return utf16Size;
          }
          return -1;
        }
        // 4-byte codePoint
        int last = bytesConsumed + 3;
        if (limit <= last) {
          if (codePointsDecoded == maxCodePoints) {
            return utf16Size;
          }
          return -1;
        }
        byte b1 = $this$decodeUtf8Prefix[bytesConsumed + 1];
        if ((b1 & 0xc0) != 0x80) {
          if (codePointsDecoded == maxCodePoints) {
            return utf16Size;
          }
          return -1;
        }
        byte b2 = $this$decodeUtf8Prefix[bytesConsumed + 2];
        if ((b2 & 0xc0) != 0x80) {
          if (codePointsDecoded == maxCodePoints) {
            return utf16Size;
          }
          return -1;
        }
        byte b3 = $this$decodeUtf8Prefix[last];
        if ((b3 & 0xc0) != 0x80) {
          if (codePointsDecoded == maxCodePoints) {
            return utf16Size;
          }
          return -1;
        }
        int codePoint = b3 ^ 0x381f80 ^ (b2 << 6) ^ (b1 << 12) ^ (b0 << 18);
        // Values above U+10FFFF lie outside Unicode.
        if (codePoint > 0x10FFFF) {
          // Beyond the Unicode range.
          if (codePointsDecoded == maxCodePoints) {
            return utf16Size;
          }
          return -1;
        }
        if (0xD800 <= codePoint && codePoint <= 0xDFFF) {
          // Reject surrogates.
          if (codePointsDecoded == maxCodePoints) {
            return utf16Size;
          }
          return -1;
        }
        // Values below 0x10000 fit in three bytes, so a four-byte form of them is overlong.
        if (codePoint < 0x10000) {
          // Overlong encoding.
          if (codePointsDecoded == maxCodePoints) {
            return utf16Size;
          }
          return -1;
        }
        codePointsDecoded1 = codePointsDecoded + 1;
        if (codePointsDecoded == maxCodePoints) {
          return utf16Size;
        }
        if (codePoint != '\n' && codePoint != '\r' && (codePoint >= 0 && codePoint <= 31 || codePoint >= 127 && codePoint <= 159) || codePoint == 65533) {
          return -1;
        }
        // Code points at or above 0x10000 need a surrogate pair in UTF-16, hence 2.
        utf16Size += codePoint < 0x10000 ? 1 : 2;
        bytesConsumed += 4;
      }
      // The count is committed only after the whole code point has been accepted.
      codePointsDecoded = codePointsDecoded1;
    }

    return utf16Size;
  }

    /**
     * Accepts 0-9, a-f and A-F; for example, 'c' and 'C' both give 12. Any other char throws
     * IllegalArgumentException.
     */
    private static final int parseHexDigit(char $this$parseHexDigit) {
    char c = $this$parseHexDigit;
    if ('0' <= c && '9' >= c) {
      return c - '0';
    } else {
      char c1 = $this$parseHexDigit;
      if ('a' <= c1 && 'f' >= c1) {
        return c1 - 'a' + 10;
      }
      char c2 = $this$parseHexDigit;
      if ('A' <= c2 && 'F' >= c2) {
        return c2 - 'A' + 10;
      }

      throw new IllegalArgumentException("Unexpected hex digit: " + $this$parseHexDigit);
    }
  }

    /**
     * Appends byteCount bytes of the ByteString's backing array, starting at offset, to buffer. No
     * bounds are checked in this method itself.
     */
    public static final void writeTo(ByteString $this$commonWrite, Buffer buffer, int offset, int byteCount) {
    Intrinsics.checkParameterIsNotNull($this$commonWrite, "$this$commonWrite");
    Intrinsics.checkParameterIsNotNull(buffer, "buffer");
    buffer.write($this$commonWrite.getData$okio(), offset, byteCount);
  }
}
