/*
 * Builds and posts a multipart/form-data request to the sync endpoint and parses the reply as
 * JSON; it also downloads a URL's body into a file. An instance opens its HTTPS connection and
 * output stream in the constructor. addString and addFile then each write one part straight to
 * that stream. The private send writes the closing boundary, closes the output and reads the whole
 * reply. The static send drives that order: one "data" part with the JSON text, one part per
 * existing image file, then the reply. download reports its outcome as a number instead of
 * throwing.
 */
package app.milarix.android.helpers.synchronize;

import android.text.TextUtils;
import android.util.Log;

import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.utils.FileUtils;
import app.milarix.android.image.Image;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class SynchronizeRequest {

    private static final Charset CHARSET = StandardCharsets.UTF_8;

    private static final String LINE_FEED = "\r\n";
    private static final String HYPHENS = "--";
    /**
     * Each part starts with "--" + BOUNDARY and the body ends with "--" + BOUNDARY + "--". The
     * same value must appear in the Content-Type header set in the constructor.
     */
    private static final String BOUNDARY = "*****";

    private static final String KEY_DATA = "data";

    private final HttpsURLConnection connection;

    private final DataOutputStream outputStream;

    public SynchronizeRequest() throws IOException {
        connection = (HttpsURLConnection) new URL("https://sync.example/api/").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setConnectTimeout(5000);
        // Connecting may take up to 5 s, and each read of the reply may wait up to 150 s.
        connection.setReadTimeout(150000);
        connection.setUseCaches(false);
        connection.setInstanceFollowRedirects(false);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        // The output stream is opened here, so the body is written as parts are added. Every add
        // call must therefore come before send(), and an instance serves one request.
        outputStream = new DataOutputStream(connection.getOutputStream());
    }

    public void addString(String name, String value) throws IOException {

        // The value goes out as UTF-8 bytes. The header lines use writeBytes, which keeps only the
        // low byte of each char.
        byte[] bytes = value.getBytes(CHARSET);

        outputStream.writeBytes(HYPHENS + BOUNDARY + LINE_FEED);
        outputStream.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"" + LINE_FEED);
        outputStream.writeBytes("Content-Type: text/plain; charset=" + CHARSET.name() + LINE_FEED);
        outputStream.writeBytes(LINE_FEED);
        outputStream.write(bytes);
        outputStream.writeBytes(LINE_FEED);
        outputStream.flush();
    }

    public void addFile(String name, File file) throws IOException {

        // The whole file is held in memory as one part. For example, a 1,500,000-byte file is
        // sent, while a 2,000,000-byte one is skipped without writing anything.
        int size = (int) file.length();

        // Files of 2 MB or more are skipped
        if (size >= 2000000) {
            return;
        }

        byte[] bytes = new byte[size];

        FileInputStream fileInputStream = new FileInputStream(file);
        fileInputStream.read(bytes);
        fileInputStream.close();

        outputStream.writeBytes(HYPHENS + BOUNDARY + LINE_FEED);
        // The image id serves as both the field name and the file name.
        outputStream.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + name + "\"" + LINE_FEED);
        outputStream.writeBytes("Content-Type: text/jpeg" + LINE_FEED);
        outputStream.writeBytes(LINE_FEED);
        outputStream.write(bytes);
        outputStream.writeBytes(LINE_FEED);
        outputStream.flush();
    }

    private String send() throws IOException {

        // The blank line ends the last part's data and the trailing hyphens mark the end of the
        // body. Closing the stream completes the upload before the reply is read.
        outputStream.writeBytes(LINE_FEED);
        outputStream.writeBytes(HYPHENS + BOUNDARY + HYPHENS + LINE_FEED);
        outputStream.flush();
        outputStream.close();

        StringBuilder response = new StringBuilder();

        BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));

        String line;

        // readLine drops line breaks, so a multi-line reply is joined into one line.
        while ((line = br.readLine()) != null) {
            response.append(line);
        }

        return response.toString();
    }

    public static JSONObject send(JSONObject data, List<Image> images) {

        // No request is made without data; the caller gets null, as for every failure below.
        if (data == null) {
            return null;
        }

        // At most 50 images are sent per request
        if (images.size() > 50) {
            // subList is a view of the caller's list. For example, 60 images send only the first
            // 50.
            images = images.subList(0, 50);
        }

        String response = null;

        try {

            SynchronizeRequest synchronizeRequest = new SynchronizeRequest();
            synchronizeRequest.addString(KEY_DATA, data.toString());

            for (Image image : images) {
                File file = image.getFile();
                // Images whose file is missing on disk are left out rather than failing the
                // request.
                if (file.exists()) {
                    synchronizeRequest.addFile(image.getIdUnique(), file);
                }
            }

            response = synchronizeRequest.send();

            // An empty reply is logged and yields null.
            if (!TextUtils.isEmpty(response)) {
                return new JSONObject(response);
            } else {
                Log.e("Synchronize", "response = " + response);
            }
        } catch (IOException e) {
            Helper.logException(e);
            Log.e("IOException", "Synchronize: message = " + e);
        } catch (JSONException e) {
            // The exception is rewrapped so the logged message also carries the raw reply that
            // failed to parse.
            e = new JSONException(e + ". Response: " + response);
            Helper.logException(e);
            Log.e("JSONException", "SynchronizeRequest -> send: " + e);
        }

        return null;
    }

    public static JSONObject send(JSONObject data) {
        return send(data, new ArrayList<>());
    }

    /**
     * Returns 1 for a null URL, 100 for any status other than 200, and 2 after the body is written
     * to the file. It returns -1 on an I/O error, after deleting the file.
     */
    public static int download(URL url, File file) {

        if (url == null) {
            return 1;
        }

        try {

            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(15000);
            connection.setUseCaches(false);
            connection.connect();

            // getResponseCode sends the request and reads the status line. On a non-200 reply the
            // file is not touched.
            if (connection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                return 100;
            }

            Log.e("SynchronizeRequest", "SynchronizeRequest -> download: from = " + url + ", to = " + file);

            // The body is read as exactly Content-Length bytes into a single buffer, or to its end
            // when the reply has none (-1).
            FileUtils.copyStream(connection.getInputStream(), new FileOutputStream(file), connection.getContentLength());
            return 2;
        } catch (IOException e) {
            Helper.logException(e);
            Log.e("IOException", "SynchronizeRequest -> download: " + e);
            file.delete();
            return -1;
        }
    }
}
