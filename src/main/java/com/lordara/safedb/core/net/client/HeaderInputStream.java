package com.lordara.safedb.core.net.client;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Hands a reader one byte at a time and reports nothing ready, so that a reader of the response
 * header takes no byte past the header's last line.
 */
class HeaderInputStream extends FilterInputStream {

    HeaderInputStream(InputStream in) {
        super(in);
    }

    public int read(byte[] b, int off, int len) throws IOException {
        return super.read(b, off, Math.min(len, 1));
    }

    public int available() {
        return 0;
    }
}
