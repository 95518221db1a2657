/*
 * Runs okio helpers on the same inputs okio's own callers give them: BufferUtils.readUtf8Line with
 * the index of the next LF, and BufferUtils.selectPrefix against an Options set. It also covers
 * SegmentUtils.segmentIndexFor on a multi-segment snapshot, and Utf8Codec's code-point counting
 * and hex digit parsing.
 */
package buffer.util;

import static org.junit.Assert.assertEquals;

import okio.Buffer;
import okio.ByteString;
import okio.Options;
import okio.SegmentedByteString;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

public class BufferUtilsTest {

    @Test
    public void linesOptionsSegmentsAndCodePointsAreReadAsTheBufferReadsThem() throws Exception {
        // Lines: as Buffer.readUtf8Line calls it, with the index of the next LF.
        Buffer response = new Buffer().writeUtf8("HTTP/1.1 200 OK\r\nContent-Type: application/json\n\nbody");
        // The first line ends with CR LF and comes back without the CR. Each call consumes its
        // line and the LF, so the next indexOf finds the following LF.
        assertEquals("HTTP/1.1 200 OK", BufferUtils.readUtf8Line(response, response.indexOf((byte) '\n')));
        assertEquals("Content-Type: application/json", BufferUtils.readUtf8Line(response, response.indexOf((byte) '\n')));
        // The empty line between the header and the body reads as an empty string.
        assertEquals("", BufferUtils.readUtf8Line(response, response.indexOf((byte) '\n')));
        // What is left after the last LF is the body with no line ending.
        assertEquals("body", response.readUtf8());

        // Options: as Buffer.select calls it; the longest option wins, across a segment boundary too.
        Options methods = Options.of(ByteString.encodeUtf8("GET"), ByteString.encodeUtf8("POST"),
                ByteString.encodeUtf8("PUTS"), ByteString.encodeUtf8("PATCH"), ByteString.encodeUtf8("PUT"));
        // Options keep the given order: GET 0, POST 1, PUTS 2, PATCH 3 and PUT 4.
        assertEquals(3, BufferUtils.selectPrefix(new Buffer().writeUtf8("PATCH /user"), methods, false));
        // "PUTS" matches PUTS at index 2 rather than the shorter PUT.
        assertEquals(2, BufferUtils.selectPrefix(new Buffer().writeUtf8("PUTS"), methods, false));
        // PUTS fails at the space, so the match falls back to PUT at index 4.
        assertEquals(4, BufferUtils.selectPrefix(new Buffer().writeUtf8("PUT /user"), methods, false));
        assertEquals(-1, BufferUtils.selectPrefix(new Buffer().writeUtf8("DELETE /user"), methods, false));
        // "PAT" ends partway through PATCH, and with true as the third argument the result is -2
        // rather than -1.
        assertEquals(-2, BufferUtils.selectPrefix(new Buffer().writeUtf8("PAT"), methods, true));
        // An empty buffer matches nothing.
        assertEquals(-1, BufferUtils.selectPrefix(new Buffer(), methods, false));
        // okio segments hold 8192 bytes, so after skipping 8189 bytes "POS" is in the first
        // segment and "T" is in the next one.
        Buffer split = new Buffer().writeUtf8(repeat('x', 8189)).writeUtf8("POST /purchases");
        split.skip(8189);
        assertEquals(1, BufferUtils.selectPrefix(split, methods, false));

        // Segments: as SegmentedByteString finds the segment that holds a byte.
        Buffer large = new Buffer().writeUtf8(repeat('a', 8192)).writeUtf8(repeat('b', 8192)).writeUtf8("c");
        // 8192 a bytes fill segment 0, the b bytes fill segment 1 and "c" is in segment 2; a
        // snapshot over several segments is a SegmentedByteString, hence the cast.
        SegmentedByteString snapshot = (SegmentedByteString) large.snapshot();
        assertEquals(0, SegmentUtils.segmentIndexFor(snapshot, 0));
        assertEquals(0, SegmentUtils.segmentIndexFor(snapshot, 8191));
        // Byte 8191 is the last byte of segment 0, and byte 8192 is the first byte of segment 1.
        assertEquals(1, SegmentUtils.segmentIndexFor(snapshot, 8192));
        assertEquals(2, SegmentUtils.segmentIndexFor(snapshot, 16384));

        // Code points: as ByteString.toString counts the chars of the first code points.
        byte[] text = "Café ☕ 🍔 menu".getBytes(StandardCharsets.UTF_8);
        // The result counts the UTF-16 chars of the first n code points: "Café" is four code
        // points and four chars.
        assertEquals(4, Utf8Codec.utf8CodePointCount(text, 4));
        // The eighth code point is the burger emoji, a surrogate pair, so eight code points make
        // nine chars.
        assertEquals(9, Utf8Codec.utf8CodePointCount(text, 8));
        // A limit past the end counts the whole text: thirteen code points and fourteen chars.
        assertEquals(14, Utf8Codec.utf8CodePointCount(text, 64));
        // A control byte such as 0x07 gives -1.
        assertEquals(-1, Utf8Codec.utf8CodePointCount(new byte[] {'a', 0x07, 'b'}, 64));
        // A two-byte lead with nothing after it gives -1, but a limit of 1 stops before reaching
        // it.
        assertEquals(-1, Utf8Codec.utf8CodePointCount(new byte[] {'a', (byte) 0xC3}, 64));
        assertEquals(1, Utf8Codec.utf8CodePointCount(new byte[] {'a', (byte) 0xC3}, 1));
        // Upper-case hex digits are accepted.
        assertEquals(15, Utf8Codec.hexDigitToInt('F'));
    }

    /**
     * Builds a string of count copies of c.
     */
    private static String repeat(char c, int count) {
        char[] chars = new char[count];
        java.util.Arrays.fill(chars, c);
        return new String(chars);
    }
}
