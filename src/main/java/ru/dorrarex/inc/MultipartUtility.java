/*
 * Builds a multipart/form-data POST: the constructor opens and configures the connection,
 * addFormField and addFilePart append parts to one shared in-memory buffer, and finishWithJson
 * adds the closing boundary, sends the whole buffer and reads the answer. Parts go out in the
 * order they were added. finishWithJson is the last call, since it disconnects the connection in
 * its finally block.
 */
package ru.dorrarex.inc;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import ru.dorrarex.AppController;

/**
 * A blocking multipart/form-data POST over HttpURLConnection, for use off the main thread. The
 * body is collected in memory and sent by finishWithJson(), so headers may be added before or
 * between parts. The url goes through AppController.rewriteUrl like every Volley request.
 */
public class MultipartUtility {

    /**
     * Multipart framing requires CRLF line ends, so the platform line separator is not used.
     */
    private static final String LINE_FEED = "\r\n";

    /**
     * Set once per instance and used in the Content-Type header and in every part, so all parts
     * and the closing line share it.
     */
    private final String mBoundary;
    private final String mCharset;
    private final HttpURLConnection mHttpConn;
    /**
     * Holds every part until finishWithJson, which makes the exact body length known before
     * anything is sent.
     */
    private final ByteArrayOutputStream mBody = new ByteArrayOutputStream();

    public MultipartUtility(String requestURL, String charset) throws IOException {
        mCharset = charset;
        // The boundary is "===" plus the current time in milliseconds, fixed for the life of this
        // object.
        mBoundary = "===" + System.currentTimeMillis() + "===";

        URL url = new URL(AppController.rewriteUrl(requestURL));
        mHttpConn = (HttpURLConnection) url.openConnection();
        mHttpConn.setUseCaches(false);
        mHttpConn.setDoOutput(true);
        mHttpConn.setDoInput(true);
        mHttpConn.setRequestMethod("POST");
        // The boundary in this header must match the "--" lines written into the body, or the
        // server cannot split the parts.
        mHttpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + mBoundary);
    }

    public void addHeaderField(String name, String value) {
        mHttpConn.setRequestProperty(name, value);
    }

    /**
     * A text field. A null value is sent as an empty field.
     */
    public void addFormField(String name, String value) throws IOException {
        // Each field is a "--boundary" line, its disposition and text/plain type, a blank line,
        // then the value followed by CRLF.
        writeText("--" + mBoundary + LINE_FEED
                + "Content-Disposition: form-data; name=\"" + name + "\"" + LINE_FEED
                + "Content-Type: text/plain; charset=" + mCharset + LINE_FEED
                + LINE_FEED
                + (value == null ? "" : value) + LINE_FEED);
    }

    /**
     * A file part under the file's own name, with the content type guessed from that name.
     */
    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        String fileName = uploadFile.getName();
        // The type comes only from the file name's extension. An unknown or missing extension
        // falls back to application/octet-stream.
        String contentType = URLConnection.guessContentTypeFromName(fileName);
        if (contentType == null) {
            contentType = "application/octet-stream";
        }
        writeText("--" + mBoundary + LINE_FEED
                + "Content-Disposition: form-data; name=\"" + fieldName
                + "\"; filename=\"" + fileName + "\"" + LINE_FEED
                + "Content-Type: " + contentType + LINE_FEED
                + "Content-Transfer-Encoding: binary" + LINE_FEED
                + LINE_FEED);

        // The whole file is copied into the in-memory body, so a file's full size is held in
        // memory until the request is sent.
        InputStream inputStream = new FileInputStream(uploadFile);
        try {
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                mBody.write(buffer, 0, bytesRead);
            }
        } finally {
            inputStream.close();
        }
        // This CRLF ends the file's bytes, so the next "--boundary" line starts on a line of its
        // own.
        writeText(LINE_FEED);
    }

    /**
     * Closes the body, sends the request and parses the answer as one JSON object.
     */
    public JSONObject finishWithJson() throws IOException, JSONException {
        // The closing boundary has a trailing "--", which marks the end of the body.
        writeText("--" + mBoundary + "--" + LINE_FEED);

        StringBuilder response = new StringBuilder();
        try {
            // This must come before getOutputStream. It sends the buffered size as the
            // Content-Length instead of letting the connection buffer or chunk the body again.
            mHttpConn.setFixedLengthStreamingMode(mBody.size());
            OutputStream outputStream = mHttpConn.getOutputStream();
            try {
                mBody.writeTo(outputStream);
            } finally {
                outputStream.close();
            }

            // Only 200 counts as success. Any other status, other 2xx codes included, becomes an
            // IOException and the body is not parsed.
            int status = mHttpConn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("Server returned non-OK status: " + status);
            }

            // The answer is decoded with the same charset the request parts were encoded with.
            Reader reader = new InputStreamReader(mHttpConn.getInputStream(), mCharset);
            try {
                char[] buffer = new char[4096];
                int charsRead;
                while ((charsRead = reader.read(buffer)) != -1) {
                    response.append(buffer, 0, charsRead);
                }
            } finally {
                reader.close();
            }
        } finally {
            // Runs on success and on every failure above, so the connection is always released
            // before a result or an exception leaves.
            mHttpConn.disconnect();
        }

        // Parsing happens after the connection is closed. Anything other than a single JSON object
        // raises a JSONException.
        return new JSONObject(response.toString());
    }

    /**
     * An unknown charset name makes getBytes throw UnsupportedEncodingException, an IOException,
     * from whichever add or finish call wrote the text.
     */
    private void writeText(String text) throws IOException {
        mBody.write(text.getBytes(mCharset));
    }
}
