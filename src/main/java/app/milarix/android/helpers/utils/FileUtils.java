/*
 * Maps app objects to files under the app's private files directory, builds download URLs for
 * stored content, and copies streams and files. Each object-based getFile names its file with
 * idUnique plus an extension inside a fixed subdirectory, and returns null when the id is null.
 * getUri and getUrl build on those names, so a local file and its remote URL share the same
 * path/name pair. getDirectory creates the subdirectory on demand, so every path-based getFile
 * also ensures its directory exists.
 */
package app.milarix.android.helpers.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.milarix.android.helpers.Encryption;
import app.milarix.android.helpers.Helper;
import app.milarix.android.home.countdown.Countdown;
import app.milarix.android.image.Image;
import app.milarix.android.users.user.User;
import app.milarix.android.weddings.wedding.Wedding;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;

public final class FileUtils {

    public static final String PATH_IMAGE = "image";

    public static final String PATH_TEMP = "temp";

    public static final String PATH_USER_IMAGE = "user";
    public static final String PATH_WEDDING_IMAGE = "wedding";
    private static final String PATH_COUNTDOWN_MUSIC = "countdown";

    @NonNull
    public static File getDirectory(Context context, String path) {

        File directory = new File(context.getFilesDir(), path);

        // mkdirs is tried only when the directory is absent. A failure is logged, but the File is
        // still returned, so later writes into it fail instead.
        if (!directory.exists() && !directory.mkdirs()) {
            Helper.logException(new IOException("directory = " + directory));
            Log.e("Error", "FileUtils -> getDirectory: directory = " + directory);
        }

        return directory;
    }

    @Nullable
    public static File getFile(Uri uri) {
        // Only the URI's path component is used; scheme and authority are ignored.
        if (uri == null || uri.getPath() == null) {
            return null;
        }
        return new File(uri.getPath());
    }

    @NonNull
    public static File getFile(Context context, String path, String name) {
        String directoryPath = getDirectory(context, path).getPath();
        // For example, path "user" and name "abc.jpg" give <filesDir>/user/abc.jpg.
        return new File(directoryPath + "/" + name);
    }

    @NonNull
    public static File getFile(Context context) {
        // A random UUID name gives each call a fresh temp path. The directory is ensured, but the
        // file itself is not created.
        return getFile(context, PATH_TEMP, Helper.generateUUID() + ".tmp");
    }

    @Nullable
    public static File getFile(Context context, User user) {
        String idUnique = user.getIdUnique();
        if (idUnique == null) {
            return null;
        }
        return getFile(context, PATH_USER_IMAGE, idUnique + ".jpg");
    }

    @Nullable
    public static File getFile(Context context, Wedding wedding) {
        String idUnique = wedding.getIdUnique();
        if (idUnique == null) {
            return null;
        }
        return getFile(context, PATH_WEDDING_IMAGE, idUnique + ".jpg");
    }

    @Nullable
    public static File getFile(Context context, Countdown countdown) {
        String idUnique = countdown.getIdUnique();
        if (idUnique == null) {
            return null;
        }
        // Countdown files are .mp3 under "countdown", unlike the .jpg images in the other folders.
        return getFile(context, PATH_COUNTDOWN_MUSIC, idUnique + ".mp3");
    }

    @Nullable
    public static File getFile(Context context, Image image) {
        String idUnique = image.getIdUnique();
        if (idUnique == null) {
            return null;
        }
        return getFile(context, PATH_IMAGE, idUnique + ".jpg");
    }

    @Nullable
    public static Uri getUri(File file) {
        if (file == null) {
            return null;
        }
        // Yields a file: URI, which getFile(Uri) turns back into the same path.
        return Uri.fromFile(file);
    }

    @Nullable
    public static Uri getUri(Context context, User user) {
        return getUri(getFile(context, user));
    }

    @Nullable
    public static Uri getUri(Context context, Wedding wedding) {
        return getUri(getFile(context, wedding));
    }

    @Nullable
    public static URL getUrl(String path, String name) {

        // The path/name pair is encrypted and sent as the "key" query parameter. A builder with
        // only a query renders as "?key=..." with the value URL-encoded, and that is appended to
        // the content base.
        String key = Encryption.encrypt(path + "/" + name);
        Uri uri = new Uri.Builder().appendQueryParameter("key", key).build();

        try {
            return new URL("https://sync.example/content/" + uri.toString());
        } catch (MalformedURLException e) {
            Helper.logException(e);
            Log.e("MalformedURLException", "FileUtils -> getUrl: " + e);
        }

        return null;
    }

    @Nullable
    public static URL getUrl(Image image) {
        String idUnique = image.getIdUnique();
        if (idUnique == null) {
            return null;
        }
        // Uses the same image/<id>.jpg pair as getFile(context, image), so the remote and local
        // copies match by name.
        return getUrl(PATH_IMAGE, idUnique + ".jpg");
    }

    public static void saveFile(File file, String content) {

        // try-with-resources closes the writer before the file stream. Errors are logged, not
        // thrown.
        try (FileOutputStream fileOutputStream = new FileOutputStream(file);
             OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream)) {

            outputStreamWriter.append(content);
        } catch (IOException e) {
            Helper.logException(e);
            Log.e("IOException", "FileUtils -> saveFile: " + e);
        }
    }

    public static void copyFile(Context context, Uri from, File to) {

        if (from == null || to == null) {
            return;
        }

        // Both streams are closed on every path; a null input stream copies nothing.
        try (InputStream inputStream = context.getContentResolver().openInputStream(from);
             OutputStream outputStream = new FileOutputStream(to)) {

            if (inputStream != null) {
                copyStream(inputStream, outputStream);
            }
        } catch (Exception e) {
            Helper.logException(e);
            Log.e("Exception", "FileUtils -> copyFile: " + e);
        }
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {

        // Copies in 1 KB chunks until read returns -1, writing only the len bytes read each time.
        // Neither stream is closed here.
        final int BUFFER_SIZE = 1024;
        byte[] bytes = new byte[BUFFER_SIZE];

        int len;
        while ((len = in.read(bytes)) != -1) {
            out.write(bytes, 0, len);
        }
    }

    /**
     * Reads exactly size bytes into memory. readFully throws EOFException if the input ends early.
     * A size of -1 (a reply without Content-Length, as a chunked one) copies to the input's end.
     * Both streams are closed afterwards.
     */
    public static void copyStream(InputStream inputStream, OutputStream outputStream, int size) throws IOException {

        // For example, a Content-Length of 5000 allocates one 5000-byte buffer, while -1 uses the
        // 1 KB loop above.
        if (size < 0) {
            copyStream(inputStream, outputStream);
            inputStream.close();
            outputStream.close();
            return;
        }

        DataInputStream dataInputStream = new DataInputStream(inputStream);
        byte[] bytes = new byte[size];
        dataInputStream.readFully(bytes);
        dataInputStream.close();

        DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
        dataOutputStream.write(bytes);
        dataOutputStream.flush();
        dataOutputStream.close();
    }

    public static void deleteRecursive(File fileOrDirectory) {

        // Children are deleted first because File.delete removes only an empty directory.
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }

        fileOrDirectory.delete();
    }
}
