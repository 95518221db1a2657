package buffer.util;

import java.io.EOFException;

import kotlin.text.StringsKt;

import okio.Buffer;
import okio.Options;
import okio.Segment;

import kotlin.jvm.internal.Intrinsics;

public final class BufferUtils {
  private static final byte[] HEX_DIGITS = StringsKt.encodeToByteArray("0123456789abcdef");

  public static final byte[] getHEX_DIGITS() {
    return HEX_DIGITS;
  }

  /**
   * Reads the line that ends at index newline and consumes its terminator. A CR just before the LF
   * is dropped too. For "ab\r\n" with newline 3 this returns "ab" and skips 2 bytes. With newline
   * 0 it returns "" and skips only the LF.
   */
  public static final String readUtf8Line(Buffer buffer, long newline) throws EOFException {
    Intrinsics.checkParameterIsNotNull(buffer, "$this$readUtf8Line");
    String str;
    long skipCount = 1;
    if (newline > 0) {
      long carriageReturnIndex = newline - 1;
      if (buffer.getByte(carriageReturnIndex) == (byte) '\r') {
        // The line was terminated by a CRLF
        str = buffer.readUtf8(carriageReturnIndex);
        skipCount = 2;
      } else {
        str = buffer.readUtf8(newline);
      }
    } else {
      str = buffer.readUtf8(newline);
    }
    buffer.skip(skipCount);
    return str;
  }

  /**
   * Walks the trie of the given options against the buffered bytes. Returns the index of the
   * matched option, -1 if nothing matched, or -2 if the buffer ended before a match was certain and
   * selectTruncated is set.
   */
  public static final int selectPrefix(Buffer buffer, Options options, boolean selectTruncated) {
    Intrinsics.checkParameterIsNotNull(buffer, "$this$selectPrefix");
    Intrinsics.checkParameterIsNotNull(options, "options");
    // An empty buffer has no head segment, so nothing can match.
    Segment head = buffer.head;
    if (head == null) {
      return selectTruncated ? -2 : -1;
    }
    byte[] data = head.data;
    int pos = head.pos;
    int limit = head.limit;

    int[] trie = options.getTrie$okio();
    Segment s = head;
    int triePos = 0;
    int prefixIndex = -1;

    navigatePrefixes:
    while (true) {
      // Each trie node starts with a signed count and the option index that ends here, or -1 if
      // none ends here. A negative count n means a scan of -n literal bytes. A positive n means a
      // select over n bytes, followed by n next steps.
      int scanOrSelect = trie[triePos++];
      int possiblePrefixIndex = trie[triePos++];
      if (possiblePrefixIndex != -1) {
        prefixIndex = possiblePrefixIndex;
      }

      // The whole buffer was consumed exactly at a node boundary. A longer option could still
      // match, so this is reported as truncation when selectTruncated is set.
      if (s == null) {
        break;
      }

      int nextStep;
      int nextPos;
      if (scanOrSelect < 0) {
        // Scan: every byte of the range must match the trie in order.
        int trieLimit = triePos + scanOrSelect * -1;
        while (true) {
          nextPos = pos + 1;
          int b = data[pos] & 0xff; // Compute the uint8 value of the next byte.
          int nextTriePos = triePos + 1;
          if (b != trie[triePos]) {
            return prefixIndex;
          }
          boolean scanComplete = nextTriePos == trieLimit;

          if (nextPos == limit) {
            // We are at the end of the current segment. Continue the search in the next segment.
            if (s == null) {
              Intrinsics.throwNpe();
            }
            s = s.next;
            if (s == null) {
              Intrinsics.throwNpe();
            }
            nextPos = s.pos;
            data = s.data;
            limit = s.limit;
            // Segments form a ring, so coming back to head means no bytes remain.
            if (s == head) {
              if (!scanComplete) {
                // The buffer ended in the middle of the scan.
                break navigatePrefixes;
              }
              // We reached the end of the buffer together with the end of the scan.
              s = null;
            }
          }

          if (scanComplete) {
            nextStep = trie[nextTriePos];
            break;
          }
          pos = nextPos;
          triePos = nextTriePos;
        }
      } else {
        // Select: look for the next byte among the choices.
        int selectChoiceCount = scanOrSelect;
        nextPos = pos + 1;
        int b = data[pos] & 0xff; // Compute the uint8 value of the next byte.
        int selectLimit = triePos + selectChoiceCount;
        while (true) {
          if (triePos == selectLimit) {
            return prefixIndex;
          }
          // If this is a match for our target byte, look up its result.
          if (b == trie[triePos]) {
            nextStep = trie[triePos + selectChoiceCount];
            if (nextPos == limit) {
              // We are at the end of the current segment. Continue the search in the next segment.
              s = s.next;
              if (s == null) {
                Intrinsics.throwNpe();
              }
              nextPos = s.pos;
              data = s.data;
              limit = s.limit;
              if (s == head) {
                // We have consumed the entire buffer.
                s = null;
              }
            }
            break;
          }
          triePos++;
        }
      }

      // A non-negative step is the index of the matched option. A negative step is the negated
      // trie position of the next node.
      if (nextStep >= 0) {
        return nextStep;
      }
      triePos = -nextStep;
      pos = nextPos;
    }
    if (selectTruncated) {
      return -2;
    }
    return prefixIndex;
  }

  /**
   * Bit 2 of i marks selectTruncated as omitted, and it then defaults to false. obj is ignored.
   */
  public static int selectPrefix$default(Buffer buffer, Options options, boolean selectTruncated, int i, Object obj) {
    if ((i & 2) != 0) {
      selectTruncated = false;
    }
    return selectPrefix(buffer, options, selectTruncated);
  }

}
