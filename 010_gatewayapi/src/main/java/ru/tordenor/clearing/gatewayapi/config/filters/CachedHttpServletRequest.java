/*
 * Wraps an HTTP request so its body can be read more than once. The constructor copies the whole
 * input stream into memory, and every later getInputStream or getReader call starts a fresh stream
 * over that copy. The request has to be wrapped before anything else reads the body, because the
 * copy drains the original stream. Only blocking reads are served.
 */
package ru.tordenor.clearing.gatewayapi.config.filters;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.springframework.util.StreamUtils;

/**
 * Reads the request body once and serves it again to every reader.
 */
public class CachedHttpServletRequest extends HttpServletRequestWrapper {

    private final byte[] cachedBody;

    public CachedHttpServletRequest(HttpServletRequest request) throws IOException {
        super(request);
        // Reads the original stream to its end and keeps the whole body in memory, whatever its
        // size.
        this.cachedBody = StreamUtils.copyToByteArray(request.getInputStream());
    }

    @Override
    public ServletInputStream getInputStream() {
        // Each call gets a new stream, so every reader starts at byte 0. An empty body gives a
        // stream that is finished at once.
        ByteArrayInputStream body = new ByteArrayInputStream(cachedBody);
        return new ServletInputStream() {
            @Override
            public boolean isFinished() {
                return body.available() == 0;
            }

            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public void setReadListener(ReadListener readListener) {
                throw new UnsupportedOperationException();
            }

            @Override
            public int read() {
                return body.read();
            }
        };
    }

    @Override
    public BufferedReader getReader() {
        // Falls back to UTF-8 when the request names no encoding. An encoding name the JVM does
        // not know makes Charset.forName throw.
        Charset charset = getCharacterEncoding() == null ? StandardCharsets.UTF_8 : Charset.forName(getCharacterEncoding());
        return new BufferedReader(new InputStreamReader(getInputStream(), charset));
    }
}
