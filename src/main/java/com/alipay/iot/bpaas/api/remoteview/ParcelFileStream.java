package com.alipay.iot.bpaas.api.remoteview;

import android.os.ParcelFileDescriptor;

import java.io.Closeable;
import java.io.IOException;

/**
 * The stream API to transfer buffer.
 */
public interface ParcelFileStream extends Closeable {
    /**
     * Length of the buffer behind this stream; the interface does not define its unit.
     */
    public int getLength();

    /**
     * Descriptor shared across processes, so the peer can reach the same buffer.
     */
    public ParcelFileDescriptor getParcelFileDescriptor();

    /**
     * read data.
     *
     * @param data byte array
     * @param offset offset
     * @param length to read
     * @param timeout wait limit
     * @return read byte count.
     * @throws IOException on read failure
     */
    public int read(byte[] data, int offset, int length, int timeout) throws IOException;

    /**
     * write data.
     *
     * @param buffer byte array
     * @param bufferOffset offset
     * @param bufferLength length
     * @param timeout wait limit
     * @throws IOException on write failure
     */
    public void write(byte[] buffer, int bufferOffset, int bufferLength, int timeout)
            throws IOException;
}
