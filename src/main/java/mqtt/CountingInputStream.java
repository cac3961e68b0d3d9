/*
 * Wraps another stream and counts the bytes it actually returns, so a parser can tell how much of
 * a buffer or stream it has consumed. Multi-byte reads use the single-byte read inherited from
 * InputStream, so those bytes are counted too. mark and reset save and restore the count together
 * with the wrapped stream's position.
 */
package mqtt;

import java.io.IOException;
import java.io.InputStream;

public class CountingInputStream extends InputStream {
    private int count;
    private int markPosition;
    private final InputStream wrapped;

    public CountingInputStream(InputStream inputStream) {
        this.wrapped = inputStream;
        this.count = 0;
    }

    public int getBytesRead() {
        return this.count;
    }

    @Override
    public synchronized void mark(int i) {
        this.wrapped.mark(i);
        this.markPosition = this.count;
    }

    @Override
    public int read() throws IOException {
        int read = this.wrapped.read();
        if (read != -1) {
            this.count++;
        }
        return read;
    }

    @Override
    public synchronized void reset() throws IOException {
        if (!this.wrapped.markSupported()) {
            throw new IOException("Mark not supported");
        } else if (this.markPosition != -1) {
            this.wrapped.reset();
            this.count = this.markPosition;
        } else {
            throw new IOException("Mark not set");
        }
    }
}
