/*
 * Uploads the first given file to url as a multipart/form-data POST on a background thread.
 * onPreExecute shows a progress dialog on the UI thread, and doInBackground calls uploadFiles.
 * That method writes the optional text fields from formParams, then one image part named
 * "Filedata" with the file bytes, then the closing delimiter, and reads the whole response as a
 * string. onPostExecute passes that string to the callback and then dismisses the dialog. Any
 * failure during upload is swallowed and reaches the callback as null. This class never assigns
 * formParams and never clears dismissDialog, so the text-field section is skipped and the dialog
 * is always dismissed.
 */
package com.torritro.shop.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.torritro.shop.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public final class UploadTask extends AsyncTask {

    /**
     * The fixed boundary must not appear in any field value or file content, or the server will
     * split the body there.
     */
    private final String boundary = "507483257320";
    private final String lineEnd = "\r\n";
    private final String twoHyphens = "--";

    private Context context;

    private ProgressDialog progressDialog;

    private String url;

    private Map<String, String> formParams;
    private boolean dismissDialog = true;


    /**
     * Reads the whole stream in 4096-byte chunks, decoding each with the platform default charset;
     * an IOException stops reading and returns what was collected so far.
     */
    private static String readStream(InputStream is) {
        StringBuffer buffer = new StringBuffer();
        byte[] buff = new byte[4096];
        try {
            for (int i; (i = is.read(buff)) != -1; ) {
                buffer.append(new String(buff, 0, i));
            }
        } catch (final IOException e) {
        }
        return buffer.toString();
    }

    public interface UploadCallback {
        void onPostExecute(String result);
    }

    private UploadCallback callback;

    /**
     * The context must be able to host a dialog, such as an Activity, because onPreExecute shows
     * the progress dialog with it.
     */
    public UploadTask(Context context, String url, UploadCallback callback) {
        super();
        this.url = url;
        this.context = context;
        this.callback = callback;
    }

    /**
     * Only files[0] is sent; an empty array throws, which the catch turns into a null result.
     */
    private String uploadFiles(File... files) {
        try {
            URL uploadUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) uploadUrl.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("connectiklkdson", "Keep-Alive");
            conn.setRequestProperty("user-agent", "Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1; Win64; x64; Trident/5.0)");
            conn.setRequestProperty("Charsert", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // Opening the output stream starts the request, so the method and all headers above
            // must already be set.
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            // Each field part is a delimiter line, a disposition with the key, a content type, a
            // transfer encoding, a blank line, and the value followed by CRLF.
            if (formParams != null && formParams.size() > 0) {
                StringBuilder strBufForm = new StringBuilder();
                for (Map.Entry<String, String> e : formParams.entrySet()) {
                    strBufForm.append(twoHyphens).append(boundary).append(lineEnd);
                    strBufForm.append("Content-Disposition: form-data; name=\"").append(e.getKey()).append("\"").append(lineEnd);
                    strBufForm.append("Content-Type: text/plain; charset=UTF-8").append(lineEnd);
                    strBufForm.append("Content-Transfer-Encoding: 8bit").append(lineEnd).append(lineEnd);
                    strBufForm.append(e.getValue()).append(lineEnd);
                }
                // getBytes uses the platform default charset for both the headers and the field
                // values.
                dos.write(strBufForm.toString().getBytes());
            }
            StringBuilder sb = new StringBuilder();
            sb.append(twoHyphens).append(boundary).append(lineEnd);
            // The part name, file name and JPEG type are fixed whatever the actual file is.
            sb.append("Content-Disposition: form-data; name=\"Filedata\"; filename=\"fromAndroid.jpg\""
                    + lineEnd);
            sb.append(
                    "Content-Type: image/jpeg" + lineEnd).append(
                    "Content-Transfer-Encoding: binary" + lineEnd).append(
                    lineEnd);
            dos.write(sb.toString().getBytes());
            DataInputStream is = new DataInputStream(new FileInputStream(files[0]));
            int bytes = 0;
            byte[] bufferOut = new byte[1024];
            while ((bytes = is.read(bufferOut)) != -1) {
                dos.write(bufferOut, 0, bytes);
            }
            // The CRLF ends the file bytes, and the trailing "--" after the boundary marks the end
            // of the whole body.
            dos.write(lineEnd.getBytes());
            dos.write((twoHyphens + boundary + twoHyphens + lineEnd).getBytes());
            is.close();
            dos.flush();
            dos.close();
            // HttpURLConnection throws here for error statuses such as 404 or 500, so those also
            // end up as a null result.
            InputStream responseStream = conn.getInputStream();
            return readStream(responseStream);
        } catch (Exception e) {
        }
        return null;
    }

    //显示上传进度框
    @Override
    protected void onPreExecute() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // Any earlier dialog is dismissed first so only one is showing; failures to show, such
            // as a finishing Activity, are swallowed.
            progressDialog = ProgressDialog.show(context, null, context.getString(R.string.onuploading));
        } catch (Exception e) {
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Hands the execute arguments to uploadFiles, which uploads only the first.
        return uploadFiles((File[]) params);
    }

    @Override
    protected void onPostExecute(Object uploadResult) {
        String result = (String) uploadResult;
        // Called before the dialog is dismissed and with null on any failure; the callback must be
        // non-null.
        callback.onPostExecute(result);
        if (dismissDialog) {
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } catch (Exception e) {
            }
        }
    }


}
