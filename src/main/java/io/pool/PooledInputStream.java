/*
 * Wraps an input stream, forwards every call to it, and keeps the last IOException thrown by a
 * read or skip so callers can check getError later. Instances are recycled through one static
 * queue. Obtain reuses an idle instance or builds a new one, then attaches the stream. Release
 * detaches the stream and queues the instance again, and both operations hold the queue's lock.
 * Between release and the next obtain the wrapped stream is null, so the instance must not be used
 * in that gap.
 */
package io.pool;

import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;

import com.bumptech.glide.util.Util;

public final class PooledInputStream extends InputStream {
    private static final Queue<PooledInputStream> pool = Util.createQueue(0);
    private IOException error;
    private InputStream wrapped;

    PooledInputStream() {
    }

    @Override // java.io.InputStream
    public int available() throws IOException {
        return this.wrapped.available();
    }

    @Override // java.io.InputStream, java.io.Closeable
    public void close() throws IOException {
        this.wrapped.close();
    }

    /**
     * Returns the last IOException recorded by read or skip, or null if none has occurred since
     * the instance was obtained; available, close, mark and reset rethrow without recording
     * anything.
     */
    public IOException getError() {
        return this.error;
    }

    @Override // java.io.InputStream
    public void mark(int readlimit) {
        this.wrapped.mark(readlimit);
    }

    @Override // java.io.InputStream
    public boolean markSupported() {
        return this.wrapped.markSupported();
    }

    public static PooledInputStream obtain(InputStream wrapped) {
        PooledInputStream result;
        Queue<PooledInputStream> queue = pool;
        synchronized (queue) {
            result = queue.poll();
        }
        if (result == null) {
            result = new PooledInputStream();
        }
        result.setStream(wrapped);
        return result;
    }

    @Override // java.io.InputStream
    public int read() throws IOException {
        try {
            return this.wrapped.read();
        } catch (IOException e) {
            this.error = e;
            throw e;
        }
    }

    void setStream(InputStream is) {
        this.wrapped = is;
    }

    @Override // java.io.InputStream
    public int read(byte[] buffer) throws IOException {
        try {
            return this.wrapped.read(buffer);
        } catch (IOException e) {
            this.error = e;
            throw e;
        }
    }

    @Override // java.io.InputStream
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        try {
            return this.wrapped.read(buffer, byteOffset, byteCount);
        } catch (IOException e) {
            this.error = e;
            throw e;
        }
    }

    /**
     * Release does not close the wrapped stream, so the caller must close it separately; clearing
     * both fields first stops the pooled instance from holding the stream or handing a stale error
     * to its next user.
     */
    public void release() {
        this.error = null;
        this.wrapped = null;
        Queue<PooledInputStream> queue = pool;
        synchronized (queue) {
            queue.offer(this);
        }
    }

    @Override // java.io.InputStream
    public synchronized void reset() throws IOException {
        this.wrapped.reset();
    }

    @Override // java.io.InputStream
    public long skip(long byteCount) throws IOException {
        try {
            return this.wrapped.skip(byteCount);
        } catch (IOException e) {
            this.error = e;
            throw e;
        }
    }
}
