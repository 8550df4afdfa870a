/*
 * Runs DeInfo's main with standard output captured and compares the trimmed text, encrypting
 * inputs with the same bundle key that main is expected to decrypt with.
 */
package net.renvifen.util.security;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;

class DeInfoTest {
    static final String KEY = ResourceBundle.getBundle("net.renvifen.util.security.Info").getString("desKey");

    static String run(String... args) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // The finally block puts the real stream back even when main throws, so later tests still
        // print normally.
        System.setOut(new PrintStream(buf, true));
        try {
            DeInfo.main(args);
        } finally {
            System.setOut(out);
        }
        return buf.toString().trim();
    }

    @Test
    void printsUserDataFromNopOrErrorCodeOrUsage() throws Exception {
        // Expected output is the code 0, then the nop pair when present, else the whole text.
        assertEquals("0\nnop=7", run(Info.encrypt(KEY, "user=bob&nop=7")));
        assertEquals("0\nuser=bob", run(Info.encrypt(KEY, "user=bob")));
        assertEquals("-1", run("abc"));
        assertEquals("Usage: java -jar security.jar <crypto-text>", run());
    }
}
