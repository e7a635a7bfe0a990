/*
 * Builds a whole multipart upload in memory and hands it to Volley. The constructor keeps the
 * files, text params and token, and turns off retries. Volley then calls getHeaders,
 * getBodyContentType and getBody, and the boundary named in the content type must match the one
 * getBody writes, which holds because it is fixed per instance. The body has every param part
 * first, then every file part, then the closing boundary. Reply bytes are decoded in
 * parseNetworkResponse and passed to the listener.
 */
package hyf.wonengkeji.com.util;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Volley POST in multipart/form-data: each file as a part named fileKey, each param as a text
 * part, the token as the "token" header. Delivers the response body.
 */
public class MultipartRequest extends Request<String> {

    private static final String LINE_END = "\r\n";

    private final Response.Listener<String> mListener;
    private final String fileKey;
    private final List<File> files;
    private final Map<String, String> params;
    private final String token;
    /**
     * One value per request, read by both getBodyContentType and getBody.
     */
    private final String boundary = "----YouMaiBoundary" + System.currentTimeMillis();

    public MultipartRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener,
                            String fileKey, List<File> files, Map<String, String> params, String token) {
        super(Method.POST, url, errorListener);
        this.mListener = listener;
        this.fileKey = fileKey;
        this.files = files;
        this.params = params;
        this.token = token;
        // An upload is not retried, so a slow answer cannot store the file twice.
        setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        // A null token is sent as an empty header value.
        headers.put("token", token == null ? "" : token);
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Each text part is a boundary line, a Content-Disposition with the key, a
                    // text/plain type and a blank line, then the value and CRLF.
                    write(bos, "--" + boundary + LINE_END);
                    write(bos, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
                    write(bos, "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
                    write(bos, entry.getValue() + LINE_END);
                }
            }
            if (files != null) {
                for (File file : files) {
                    write(bos, "--" + boundary + LINE_END);
                    // Every file part uses the same field name fileKey, so the server receives the
                    // files as repeated fields of that one name.
                    write(bos, "Content-Disposition: form-data; name=\"" + fileKey + "\"; filename=\"" + file.getName() + "\"" + LINE_END);
                    write(bos, "Content-Type: " + contentType(file.getName()) + LINE_END + LINE_END);
                    InputStream in = new FileInputStream(file);
                    byte[] buffer = new byte[8192];
                    int n;
                    // Copies the file in 8 KB chunks into the body buffer, so the whole file is
                    // held in memory.
                    while ((n = in.read(buffer)) != -1) {
                        bos.write(buffer, 0, n);
                    }
                    in.close();
                    write(bos, LINE_END);
                }
            }
            // The final boundary carries a trailing "--", which ends the body.
            write(bos, "--" + boundary + "--" + LINE_END);
        } catch (IOException e) {
            // getBody may only throw AuthFailureError, so a file read failure is wrapped in one
            // and the request fails as a Volley error.
            throw new AuthFailureError("multipart body: " + e.getMessage());
        }
        return bos.toByteArray();
    }

    private static void write(ByteArrayOutputStream bos, String s) throws UnsupportedEncodingException {
        byte[] b = s.getBytes("UTF-8");
        bos.write(b, 0, b.length);
    }

    /**
     * Picks the part type from the file extension, ignoring case: "A.JPG" gives image/jpeg, and
     * "a.gif" falls back to application/octet-stream.
     */
    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) {
            return "image/png";
        } else if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        return "application/octet-stream";
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Uses the charset from the response Content-Type header, or UTF-8 when none is given;
            // an unknown charset name falls back to the platform default.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response);
    }
}
