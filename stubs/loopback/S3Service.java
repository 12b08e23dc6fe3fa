/*
 * Stand-in for Amazon S3 (REST, virtual-hosted buckets), part of the loopback server: objects put
 * in through putObject. GET answers the body with its ETag (hex MD5), length and last-modified
 * time, or 304 when If-Modified-Since is at or after that time; HEAD answers the bucket region
 * look-up; a missing key gets NoSuchKey.
 */
package loopback;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class S3Service implements LoopbackServer.Service {

    private static final class S3Object {
        final byte[] mBody;
        final long mLastModifiedSeconds;

        S3Object(byte[] body, long lastModifiedSeconds) {
            mBody = body;
            mLastModifiedSeconds = lastModifiedSeconds;
        }
    }

    private static final DateTimeFormatter HTTP_DATE = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);

    private final Map<String, S3Object> mObjects = new HashMap<String, S3Object>();

    /** Keeps an object; S3 times are whole seconds. */
    public synchronized void putObject(String bucket, String key, String body, Date lastModified) {
        mObjects.put(bucket + "/" + key, new S3Object(body.getBytes(StandardCharsets.UTF_8), lastModified.getTime() / 1000));
    }

    @Override
    public synchronized void handle(HttpExchange exchange, String body) throws Exception {
        String host = exchange.getRequestHeaders().getFirst("Host");
        // Only virtual-hosted names such as bucket.s3.amazonaws.com work here; a path-style
        // request to s3.amazonaws.com has no ".s3" to cut at and ends in a 500, though S3 accepts
        // path-style addressing.
        String bucket = host.substring(0, host.indexOf(".s3"));
        String key = exchange.getRequestURI().getPath().substring(1);

        if (exchange.getRequestMethod().equals("HEAD") && key.isEmpty()) {
            // No x-amz-bucket-region header is sent, whereas S3 sets it on a bucket HEAD.
            LoopbackServer.send(exchange, 200, "application/xml", "");
            return;
        }
        S3Object object = mObjects.get(bucket + "/" + key);
        if (object == null) {
            LoopbackServer.send(exchange, 404, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<Error><Code>NoSuchKey</Code><Message>The specified key does not exist.</Message>"
                    + "<Key>" + key + "</Key><RequestId>loopback</RequestId></Error>");
            return;
        }

        String ifModifiedSince = exchange.getRequestHeaders().getFirst("If-Modified-Since");
        if (ifModifiedSince != null
                && ZonedDateTime.parse(ifModifiedSince, DateTimeFormatter.RFC_1123_DATE_TIME).toEpochSecond() >= object.mLastModifiedSeconds) {
            exchange.sendResponseHeaders(304, -1);
            return;
        }

        StringBuilder etag = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(object.mBody)) {
            etag.append(String.format("%02x", b));
        }
        exchange.getResponseHeaders().set("ETag", "\"" + etag + "\"");
        exchange.getResponseHeaders().set("Last-Modified", HTTP_DATE.format(
                ZonedDateTime.ofInstant(Instant.ofEpochSecond(object.mLastModifiedSeconds), ZoneOffset.UTC)));
        // Range headers are ignored here and the whole body is always sent.
        LoopbackServer.send(exchange, 200, "text/plain", object.mBody);
    }
}
