package drataren.android.network;

import java.io.OutputStream;

/**
 * One part of a multipart/form-data body: writes its part headers and data.
 */
public interface MultiPartItem {
    void sendData(OutputStream outputStream) throws Exception;
}
