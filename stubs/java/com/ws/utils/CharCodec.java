// Stand-in for the vendor's com.ws.utils.CharCodec (not served by any registry): text to bytes.
package com.ws.utils;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class CharCodec {
    /** UTF-8 bytes of the characters. */
    public static byte[] toBytes(char[] chars) {
        ByteBuffer b = StandardCharsets.UTF_8.encode(CharBuffer.wrap(chars));
        return Arrays.copyOfRange(b.array(), b.position(), b.limit());
    }
}
