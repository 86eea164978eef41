/*
 * Computes MD5 digests of files and strings and renders them as uppercase hexadecimal through
 * toHex. md5File streams a file through a DigestInputStream, and md5 hashes a string's bytes in
 * one update; both report failure through their return value rather than by throwing.
 */
package app.util;

import android.text.TextUtils;

import java.io.FileInputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;

public abstract class Md5Util {
    private static final char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
    public static String toHex(byte[] buffer) {
        StringBuilder sb = new StringBuilder(buffer.length * 2);
        for (int i = 0; i < buffer.length; i++) {
            // Masking before the shift keeps negative bytes from sign-extending: byte 0xAB gives
            // digits A then B, and -1 gives F then F.
            sb.append(HEX_DIGITS[(buffer[i] & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[buffer[i] & 0x0f]);
        }

        return sb.toString();
    }

    public static String md5File(String path) {
        FileInputStream in = null;
        DigestInputStream digestInputStream = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5") ;
            in = new FileInputStream(path);
            digestInputStream = new DigestInputStream(in, messageDigest);
            // read the file and update the hash calculation
            byte[] buffer = new byte[256 * 1024];

            // Reading is what feeds the digest; the bytes themselves are discarded, and the loop
            // ends when read returns -1 at end of stream.
            while (digestInputStream.read(buffer) > 0)
                ;

            // get the hash value as byte array
            messageDigest = digestInputStream.getMessageDigest();
            byte[] resultByteArray = messageDigest.digest();

            return toHex(resultByteArray);
        } catch (Exception e) {

        } finally {
            try {
                if (digestInputStream != null) {
                    digestInputStream.close();
                }
            } catch (Exception e) {
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
        }

        // Reached only after an exception, such as a missing file, so null means the hash could
        // not be computed.
        return null;
    }



    public static String md5(String string) {
        if (TextUtils.isEmpty(string)) {
            // Null or empty input is returned as is without hashing; other failures return an
            // empty string.
            return string;
        }

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(string.getBytes());

            return toHex(messageDigest.digest());
        } catch (Exception e) {

            e.printStackTrace();
        }

        return "";
    }
}
