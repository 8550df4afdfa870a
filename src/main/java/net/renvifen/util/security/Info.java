/*
 * Prefixes a text with its SHA digest, DES-encrypts it and hex-encodes the result, and reverses
 * this to check and parse such texts. Both encrypt and the two-argument decrypt seed SHA1PRNG with
 * the key string's bytes before it produces output, so the same key string yields the same DES
 * key. decrypt hex-decodes and deciphers, then compares the embedded digest with one computed over
 * the payload. On a match it fills the shared values table, which getValue then reads. decrypt
 * reports 0 on success and negative codes otherwise.
 */
package net.renvifen.util.security;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

public class Info {
    /**
     * Only decrypt fills this and nothing clears it, so entries from earlier successful calls stay
     * visible.
     */
    Hashtable values = new Hashtable();

    // Prefixes the text with its SHA digest and returns the DES ciphertext as hex
    public static String encrypt(String desKey, String pwd) {
	String resp="";
        // For text "ab" this is "md=", the 40-digit hex SHA-1 of "ab", then "&ab".
        String mixPwd = new StringBuffer().append("md=")
	    .append(digest("SHA", pwd)).append("&").append(pwd)
	    .toString();
	try {
	    KeyGenerator keygen = KeyGenerator.getInstance("DES", "SunJCE");
	    SecureRandom random = SecureRandom.getInstance("SHA1PRNG", "SUN");
	    random.setSeed(desKey.getBytes());
	    keygen.init(random);
	    Key key = keygen.generateKey();

	    Cipher desCipher;
	    desCipher = Cipher.getInstance("DES");
	    desCipher.init(Cipher.ENCRYPT_MODE, key);
	    byte[] cleartext = mixPwd.getBytes("UTF-8");
	    byte[] ciphertext = desCipher.doFinal(cleartext);
	    // On any listed exception resp stays empty, so callers get "".
	    resp = toHexString(ciphertext);
	} catch (NoSuchProviderException e) {
	} catch (NoSuchAlgorithmException e) {
	} catch (InvalidKeyException e) {
	} catch (IllegalBlockSizeException e) {
	} catch (NoSuchPaddingException e) {
	} catch (BadPaddingException e) {
	} catch (UnsupportedEncodingException e) {
	}
	return resp;
    }

    public int decrypt(String pwd) {
        ResourceBundle rb = ResourceBundle.getBundle("net.renvifen.util.security.Info");
        // Rejects null, empty and odd-length input with -1, since toByteArray reads hex digits in
        // pairs.
        if (pwd == null || pwd.equals("") || pwd.length()%2 == 1) {
            return -1;
        }
        String desKey = rb.getString("desKey");
        return decrypt(pwd, desKey);
    }

    public int decrypt(String pwd, String desKey) {
	try {
	    KeyGenerator keygen = KeyGenerator.getInstance("DES", "SunJCE");
	    SecureRandom random = SecureRandom.getInstance("SHA1PRNG", "SUN");
            random.setSeed(desKey.getBytes());
	    keygen.init(random);
	    Key key = keygen.generateKey();

	    Cipher desCipher;
	    desCipher = Cipher.getInstance("DES");
	    desCipher.init(Cipher.DECRYPT_MODE, key);
	    // "DES" here pads, so a wrong key or altered text usually ends in BadPaddingException and
	    // -7.
	    byte[] cleartext = desCipher.doFinal(toByteArray(pwd));
	    String mixPwd = new String(cleartext, "UTF-8");
	    StringTokenizer pwdSt1 = new StringTokenizer(mixPwd, "&");
	    String md_data = pwdSt1.nextToken();
	    StringTokenizer pwdSt2 = new StringTokenizer(md_data, "=");
	    // Skips the "md" label; with no value after "=", md_code is null and the comparison below
	    // fails.
	    pwdSt2.nextToken();
            String md_code = pwdSt2.hasMoreTokens() ? pwdSt2.nextToken() : null;
            // The payload is everything after the first "&", so any later "&" is part of what is
            // digested.
            int pos_data = mixPwd.indexOf("&");
            String md_msg = digest("SHA", mixPwd.substring(pos_data + 1));
            if (md_msg.equals(md_code)) {
                values.put("userData", mixPwd.substring(pos_data + 1));
                // A payload starting with "<" is read as XML; anything else as "&"-separated
                // pairs, with pwdSt1 continuing after the digest token.
                if (!mixPwd.startsWith("<", pos_data + 1)) {
                    while (pwdSt1.hasMoreTokens()) {
                        md_data = pwdSt1.nextToken();
                        pwdSt2 = new StringTokenizer(md_data, "=");
                        // Only text up to the next "=" is kept: "c=x=y" stores c as "x", and a
                        // bare "b" stores b as "".
                        String head = pwdSt2.nextToken();
			if (pwdSt2.hasMoreTokens()) {
			    String body = pwdSt2.nextToken();
			    values.put(head, body);
			} else {
			    values.put(head, "");
			}
		    }
		} else {
		    KXmlParser parser = new KXmlParser();
		    parser.setInput(new StringReader(mixPwd.substring(pos_data + 1)));
		    // Reads consecutive elements such as "<a>1</a><b>2</b>" as a→1 and b→2, stopping at
		    // the first event that is not a start tag.
		    while(parser.next() == parser.START_TAG) {
			values.put(parser.getName(), parser.nextText());
		    }
		}
                return 0;
            } else {
                // Digest mismatch: values is left unchanged.
                return -11;
            }
        } catch (NoSuchProviderException e) {
            return -2;
        } catch (NoSuchAlgorithmException e) {
            return -3;
        } catch (InvalidKeyException e) {
            return -4;
        } catch (IllegalBlockSizeException e) {
            return -5;
        } catch (NoSuchPaddingException e) {
            return -6;
        } catch (BadPaddingException e) {
            return -7;
        } catch (UnsupportedEncodingException e) {
            return -8;
	} catch (XmlPullParserException e) {
	    return -12;
	} catch (IOException e) {
	    return -13;
	}
    }

    public String getValue(String key) {
        return (String)values.get(key);
    }

    /**
     * Returns the lowercase hex digest of the UTF-8 bytes, or "" if the method name is unknown.
     */
    public static String digest(String method, String pwd) {
        MessageDigest algorithm;
        String resp="";
        try {
            algorithm = MessageDigest.getInstance(method);
            algorithm.update(pwd.getBytes("UTF-8"));
            byte[] value = algorithm.digest();
            resp = toHexString(value);
        } catch (NoSuchAlgorithmException e) {
        } catch (UnsupportedEncodingException e) {
        } 
        return resp;
    }

    public static String toHexString(byte[] b) {
        int len = b.length;
        StringBuffer tmp = new StringBuffer();
        for (int i=0; i<len; i++) {
            // Masking gives the unsigned value: byte -1 becomes 255, "ff"; byte 10 gives "a",
            // padded below to "0a".
            String str = Integer.toHexString(0xFF & b[i]);
            if (str.length() < 2) {
                str = new StringBuffer().append("0").append(str).toString();
            }
            tmp.append(str);
        }
        return tmp.toString();
    }

    public static byte[] toByteArray(String hexString) {
	int len = hexString.length();
	byte[] byteData = new byte[len / 2];
	try {
	    // each pass consumes two hex digits
	    for (int i=0, j=0; i<len; j++) {
		// Each digit is parsed alone and the first shifted into the high nibble: "3f" gives 3<<4 |
		// 15 = 63.
		byteData[j] = (byte)(Byte.parseByte(hexString.substring(i, ++i), 16) << 4 |
				     Byte.parseByte(hexString.substring(i, ++i), 16));
	    }
	} catch (NumberFormatException e) {
	}
	// A non-hex digit ends decoding early, leaving the remaining bytes zero.
	return byteData;
    }
}
