/*
 * Passes strings through encrypt and decrypt, writes strings to app files and computes MD5 digests
 * of strings. encryptToFile runs the data through encrypt and writes it as UTF-8 bytes, so a
 * reader must decode with UTF-8 and apply decrypt to get the text back.
 */
package app.milarix.android.helpers;

import android.content.Context;
import android.util.Log;

import app.milarix.android.helpers.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The assets and keys of this build are stored as plain text: decrypt and encrypt hand their
 * input back unchanged. md5 is a real MD5 digest.
 */
public final class Encryption {

    private Encryption() {}

    public static String decrypt(String data) {
        return data;
    }

    public static String encrypt(String data) {
        return data;
    }

    /**
     * Writes the (encrypted) data to filesDir/<path>/<name>; null data writes nothing.
     */
    public static void encryptToFile(Context context, String data, String path, String name) {
        if (data == null) return;
        File file = FileUtils.getFile(context, path, name);
        // FileOutputStream without append replaces any earlier content; try-with-resources closes
        // the stream even when the write fails, and a failure is only logged.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(encrypt(data).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Helper.logException(e);
            Log.e("IOException", "Encryption -> encryptToFile: " + e.getMessage());
        }
    }

    public static byte[] md5(String data) {
        if (data == null) return null;
        try {
            // The digest is 16 bytes over the UTF-8 bytes of data; null means null input or no MD5
            // provider.
            return MessageDigest.getInstance("MD5").digest(data.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            Helper.logException(e);
            return null;
        }
    }
}
