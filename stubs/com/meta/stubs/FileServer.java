package com.meta.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the download server (a CDN), which is outside this project: an HTTP server on
 * 127.0.0.1 serving the files it is given, whole (200) or a byte range ("Range: bytes=first-last",
 * 206). It counts the bytes it sends and can be slowed down, so that a download can be caught
 * half-way.
 */
public class FileServer {
    private static final int CHUNK = 16 * 1024;

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "file-server");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final AtomicLong sent = new AtomicLong();
    private volatile long delay;

    private FileServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        // Each answer holds a thread while it streams, and a client may leave one unread.
        server.setExecutor(executor);
    }

    public static FileServer start() throws IOException {
        FileServer fileServer = new FileServer();
        fileServer.server.start();
        return fileServer;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Serves data at path; returns its URL. */
    public String put(String path, byte[] data) {
        files.put(path, data);
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Bytes sent so far, all answers together. */
    public long bytesSent() {
        return sent.get();
    }

    /** Milliseconds to wait after each 16 KB sent; 0 sends at full speed. */
    public void setDelay(long millis) {
        delay = millis;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            byte[] data = files.get(exchange.getRequestURI().getPath());
            if (data == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            int from = 0;
            int to = data.length;
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (range != null) {
                String[] bounds = range.substring("bytes=".length()).split("-", -1);
                from = Integer.parseInt(bounds[0]);
                to = bounds[1].isEmpty() ? data.length : Math.min(data.length, Integer.parseInt(bounds[1]) + 1);
                if (from >= to) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                    exchange.sendResponseHeaders(416, -1);
                    return;
                }
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (to - 1) + "/" + data.length);
            }
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            exchange.sendResponseHeaders(range == null ? 200 : 206, to - from);
            OutputStream out = exchange.getResponseBody();
            for (int pos = from; pos < to; pos += CHUNK) {
                int n = Math.min(CHUNK, to - pos);
                out.write(data, pos, n);
                sent.addAndGet(n);
                if (delay > 0) {
                    Thread.sleep(delay);
                }
            }
            out.close();
        } catch (IOException | InterruptedException e) {
            // The client hung up or the server stops.
        } finally {
            exchange.close();
        }
    }
}
