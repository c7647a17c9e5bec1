/*
 * Decorates an OkHttp RequestBody: content type and length come from the delegate. writeTo routes
 * the delegate's output through a counting sink, which calls the Listener with the running byte
 * total after each write.
 */
package com.fenvabex.network.http;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 包装RequestBody，写出时把上传进度报告给Listener
 */
public class RequestBodyWrapper extends RequestBody {
    private RequestBody delegate;
    private Listener listener;

    public RequestBodyWrapper(RequestBody delegate, Listener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Read once before writing and passed unchanged with every progress call.
        final long contentLength = contentLength();
        BufferedSink countingSink = Okio.buffer(new ForwardingSink(sink) {
            private long bytesWritten = 0;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                bytesWritten += byteCount;
                listener.onRequestProgress(bytesWritten, contentLength);
            }
        });
        delegate.writeTo(countingSink);
        // The counting sink is buffered, so without this flush the last bytes could stay in its
        // buffer, and the final progress call, with bytesWritten equal to the length, might not
        // fire.
        countingSink.flush();
    }

    /**
     * 上传进度监听
     */
    public interface Listener {
        void onRequestProgress(long bytesWritten, long contentLength);
    }
}
