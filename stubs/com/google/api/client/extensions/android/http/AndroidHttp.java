// Stand-in for the HTTP transport the Drive client is built with (the Android transport of the HTTP client library):
// a small working replacement of the Drive v3 server, no network. It answers the two requests DriveHelper sends, a
// folder create and a multipart upload, and keeps each uploaded file as <folder name>/<file name> under a local folder
// (system property drive.standin.dir, default <java.io.tmpdir>/drive-standin).
package com.google.api.client.extensions.android.http;

import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.LowLevelHttpRequest;
import com.google.api.client.http.LowLevelHttpResponse;
import com.google.api.client.json.gson.GsonFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

/**
 * Is itself the transport, whereas the library's AndroidHttp is only a factory for a network
 * transport; each request built here goes to DriveRequest, which answers from the folder map and
 * the local folder instead of a server.
 */
public class AndroidHttp extends HttpTransport {

    private static final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";

    /** Folder id to folder name, for every folder created in this process. */
    private static final Map<String, String> folders = new ConcurrentHashMap<>();

    public static HttpTransport newCompatibleTransport() {
        return new AndroidHttp();
    }

    @Override
    protected LowLevelHttpRequest buildRequest(String method, String url) {
        return new DriveRequest(method, url);
    }

    private static File rootDirectory() {
        String defaultDirectory = new File(System.getProperty("java.io.tmpdir"), "drive-standin").getPath();
        return new File(System.getProperty("drive.standin.dir", defaultDirectory));
    }

    private static class DriveRequest extends LowLevelHttpRequest {
        private final String method;
        private final String url;

        DriveRequest(String method, String url) {
            this.method = method;
            this.url = url;
        }

        /**
         * Every header is dropped, so the Authorization header GoogleAccountCredential sets
         * reaches nothing, where a real transport sends each one.
         */
        @Override
        public void addHeader(String name, String value) {
        }

        @Override
        public LowLevelHttpResponse execute() throws IOException {
            // Anything but a POST with a body, such as a file get or list, ends as 404 here, where
            // Drive would answer it.
            if (!"POST".equals(method) || getStreamingContent() == null) {
                return notFound();
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            getStreamingContent().writeTo(out);
            byte[] body = out.toByteArray();
            if ("gzip".equals(getContentEncoding())) {
                body = readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
            }
            String id = UUID.randomUUID().toString();
            if (url.contains("/upload/drive/v3/files?") && url.contains("uploadType=multipart")) {
                // multipart/related: "--boundary", part headers, a blank line, the JSON metadata;
                // then the same for the file's bytes; then "\r\n--boundary--\r\n".
                String contentType = getContentType();
                String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
                byte[] blankLine = "\r\n\r\n".getBytes(StandardCharsets.US_ASCII);
                byte[] nextPart = ("\r\n--" + boundary).getBytes(StandardCharsets.US_ASCII);
                int metadataStart = indexOf(body, blankLine, 0) + blankLine.length;
                int metadataEnd = indexOf(body, nextPart, metadataStart);
                int mediaStart = indexOf(body, blankLine, metadataEnd) + blankLine.length;
                int mediaEnd = body.length - (nextPart.length + "--\r\n".length());
                com.google.api.services.drive.model.File metadata = parse(
                        new String(body, metadataStart, metadataEnd - metadataStart, StandardCharsets.UTF_8));
                // Only the first parent counts, and folder ids live only in a static in-memory
                // map, so a parent made by an earlier process or never made here gives 404, unlike
                // Drive, which keeps its folders.
                String folderName = metadata.getParents() == null ? null : folders.get(metadata.getParents().get(0));
                if (folderName == null) {
                    return notFound();
                }
                File folder = new File(rootDirectory(), folderName);
                folder.mkdirs();
                Files.write(new File(folder, metadata.getName()).toPath(), Arrays.copyOfRange(body, mediaStart, mediaEnd));
            } else if (url.contains("/drive/v3/files")) {
                com.google.api.services.drive.model.File metadata =
                        parse(new String(body, StandardCharsets.UTF_8));
                if (!FOLDER_MIME_TYPE.equals(metadata.getMimeType())) {
                    return notFound();
                }
                new File(rootDirectory(), metadata.getName()).mkdirs();
                folders.put(id, metadata.getName());
            } else {
                return notFound();
            }
            String json = GsonFactory.getDefaultInstance()
                    .toString(new com.google.api.services.drive.model.File().setId(id));
            return new JsonResponse(200, "OK", json);
        }

        private static com.google.api.services.drive.model.File parse(String json) throws IOException {
            return GsonFactory.getDefaultInstance().fromString(json, com.google.api.services.drive.model.File.class);
        }

        private static LowLevelHttpResponse notFound() {
            return new JsonResponse(404, "Not Found", "{\"error\":{\"code\":404,\"message\":\"Not Found\"}}");
        }

        private static int indexOf(byte[] data, byte[] target, int from) {
            for (int i = from; i <= data.length - target.length; i++) {
                if (Arrays.equals(data, i, i + target.length, target, 0, target.length)) {
                    return i;
                }
            }
            return -1;
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static class JsonResponse extends LowLevelHttpResponse {
        private final int statusCode;
        private final String reasonPhrase;
        private final byte[] content;

        JsonResponse(int statusCode, String reasonPhrase, String json) {
            this.statusCode = statusCode;
            this.reasonPhrase = reasonPhrase;
            this.content = json.getBytes(StandardCharsets.UTF_8);
        }

        @Override
        public InputStream getContent() {
            return new ByteArrayInputStream(content);
        }

        @Override
        public String getContentEncoding() {
            return null;
        }

        @Override
        public long getContentLength() {
            return content.length;
        }

        @Override
        public String getContentType() {
            return "application/json; charset=UTF-8";
        }

        @Override
        public String getStatusLine() {
            return "HTTP/1.1 " + statusCode + " " + reasonPhrase;
        }

        @Override
        public int getStatusCode() {
            return statusCode;
        }

        @Override
        public String getReasonPhrase() {
            return reasonPhrase;
        }

        @Override
        public int getHeaderCount() {
            return 0;
        }

        @Override
        public String getHeaderName(int index) {
            return null;
        }

        @Override
        public String getHeaderValue(int index) {
            return null;
        }
    }
}
