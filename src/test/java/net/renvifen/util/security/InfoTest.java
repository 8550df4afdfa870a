/*
 * Exercises Info's round trip: encrypt builds hex text from a key and plain text, and decrypt
 * returns 0 or a negative code and fills values read back with getValue. Cases cover key=value
 * pairs, flat XML, the bundle key, bad input, a wrong key, swapped blocks, digests and hex
 * conversion.
 */
package net.renvifen.util.security;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class InfoTest {
    @Test
    void readsPairs() {
        Info info = new Info();
        assertEquals(0, info.decrypt(Info.encrypt("k1", "user=bob&nop=7&flag"), "k1"));
        assertEquals("bob", info.getValue("user"));
        assertEquals("7", info.getValue("nop"));
        // A name without an equals sign reads back as an empty string, and userData holds the
        // whole decrypted text.
        assertEquals("", info.getValue("flag"));
        assertEquals("user=bob&nop=7&flag", info.getValue("userData"));
    }

    @Test
    void readsFlatXmlAndRefusesNested() {
        Info info = new Info();
        assertEquals(0, info.decrypt(Info.encrypt("k1", "<name>bob</name><nop>3</nop>"), "k1"));
        assertEquals("bob", info.getValue("name"));
        assertEquals("3", info.getValue("nop"));
        // Putting one element inside another yields -12 rather than partial values.
        assertEquals(-12, new Info().decrypt(Info.encrypt("k1", "<user><name>x</name></user>"), "k1"));
    }

    @Test
    void decryptsWithBundleKeyAndRefusesEmptyOrOddText() {
        Info info = new Info();
        assertEquals(0, info.decrypt(Info.encrypt(DeInfoTest.KEY, "nop=5&user=alice")));
        assertEquals("alice", info.getValue("user"));
        // Null, empty and odd-length text all give -1.
        assertEquals(-1, info.decrypt((String) null));
        assertEquals(-1, info.decrypt(""));
        assertEquals(-1, info.decrypt("abc"));
    }

    @Test
    void wrongKeyOrDigestGivesErrorCode() {
        String text = Info.encrypt("k1", "user=bob&nop=7");
        assertEquals(-7, new Info().decrypt(text, "k2"));
        // DES works block by block: the first block put in place of the second spoils the digest
        assertEquals(-11, new Info().decrypt(text.substring(0, 16) + text.substring(0, 16) + text.substring(32), "k1"));
    }

    @Test
    void digestsAndConvertsHex() {
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Info.digest("SHA", "abc"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Info.digest("MD5", "abc"));
        assertEquals("000fff", Info.toHexString(new byte[] {0, 15, -1}));
        assertArrayEquals(new byte[] {0, 15, -1}, Info.toByteArray("000fff"));
    }
}
