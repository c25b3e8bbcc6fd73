/*
 * POST request that sends a list of MultiPartItem parts as multipart/form-data. The constructor
 * puts the boundary into the Content-Type header. sendData writes a boundary line before each
 * part, lets the part write its own headers and data, flushes, and ends with the closing boundary.
 */
package drataren.android.network.request;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;

import drataren.android.network.MultiPartItem;

public class MultiPartRequest extends HttpRequestBody<List<MultiPartItem>,MultiPartRequest> {

    private static final String NEWLINE = "\r\n";
    /**
     * The boundary is static, so one random value is shared by every instance for the life of the
     * process.
     */
    private static final String BOUNDARY = UUID.randomUUID().toString();

    public MultiPartRequest(String url) {
        super(HttpMethod.POST, url);

        this.header("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

        this.header("Connection", "Keep-Alive");
        this.header("Cache-Control", "no-cache");

    }

    @Override
    protected void sendData(OutputStream outputStream) throws Exception {
        // An empty list writes nothing, not even the closing boundary. For two parts with boundary
        // B the bytes are: --B CRLF part1 CRLF --B CRLF part2 CRLF --B-- CRLF.
        if (body() == null) return;
        boolean first = true;
        for (MultiPartItem item : body()) {
            if (!first) outputStream.write(NEWLINE.getBytes());
            first = false;
            _writeStartItem(outputStream);
            item.sendData(outputStream);
            outputStream.flush();
        }
        if (!first) {
            _writeEndItem(outputStream);
            outputStream.flush();
        }
    }



    private void _writeStartItem(OutputStream outputStream) throws IOException {
        String str = String.format("%s%s%s", "--", BOUNDARY, NEWLINE);
        outputStream.write(str.getBytes());
    }

    private void _writeEndItem(OutputStream outputStream) throws IOException {
        outputStream.write(NEWLINE.getBytes());
        String str = String.format("%s%s%s%s", "--", BOUNDARY, "--", NEWLINE);
        outputStream.write(str.getBytes());
    }
}
