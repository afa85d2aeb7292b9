package in.ubee.private_;

import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Uploads a stream to an S3 bucket with a browser-style POST policy (multipart form: key,
 * credentials, policy and signature, then the file).
 */
public class S3Uploader {

    private static final String TAG = LogTags.tagFor(S3Uploader.class);
    private static final String BOUNDARY = "----UbeeS3Boundary";

    private final S3Config config;

    public S3Uploader(S3Config config) {
        this.config = config;
    }

    /** @return true when the bucket took the upload */
    public boolean upload(InputStream in, long length, String key) {
        HttpURLConnection connection = null;
        try {
            Uri uri = Uri.parse(config.getEndpoint());
            String url = new Endpoint(uri.getScheme() + "://" + uri.getAuthority(), uri.getPath()).getUrl();
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setChunkedStreamingMode(0);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            OutputStream out = connection.getOutputStream();
            StringBuilder form = new StringBuilder();
            field(form, "key", key);
            field(form, "acl", "private");
            field(form, "AWSAccessKeyId", config.getAccessKeyId());
            if (config.getSessionToken() != null && !config.getSessionToken().isEmpty()) {
                field(form, "x-amz-security-token", config.getSessionToken());
            }
            field(form, "policy", config.getPolicy());
            field(form, "signature", config.getSignature());
            form.append("--").append(BOUNDARY).append("\r\nContent-Disposition: form-data; name=\"file\"; filename=\"")
                .append(key).append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
            out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
            out.close();
            int status = connection.getResponseCode();
            return status >= 200 && status < 300;
        } catch (IOException e) {
            Log.w(TAG, "Could not upload " + key + " (" + length + " bytes)", e);
            return false;
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void field(StringBuilder form, String name, String value) {
        form.append("--").append(BOUNDARY).append("\r\nContent-Disposition: form-data; name=\"").append(name)
            .append("\"\r\n\r\n").append(value).append("\r\n");
    }
}
