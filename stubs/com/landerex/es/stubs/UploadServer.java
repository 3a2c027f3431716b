/*
 * Stand-in for the game's avatar upload server, which is not part of this project.
 * It takes the multipart POST that JniCom.uploadFile sends, stores the profile_image part's bytes
 * in its folder under the Device-Token header's value, and answers with the stored name and byte count.
 * Alone: java stubs/com/landerex/es/stubs/UploadServer.java PORT FOLDER
 */
package com.landerex.es.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Pattern;

public class UploadServer {

    public static HttpServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String token = exchange.getRequestHeaders().getFirst("Device-Token");
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            int status = 400;
            String reply = "no profile_image part";
            for (String part : body.split(Pattern.quote(boundary))) {
                int headEnd = part.indexOf("\r\n\r\n");
                if (headEnd < 0 || !part.substring(0, headEnd).contains("name=\"profile_image\"")) {
                    continue;
                }
                byte[] image = part.substring(headEnd + 4, part.lastIndexOf("\r\n")).getBytes(StandardCharsets.ISO_8859_1);
                Files.write(new File(folder, token).toPath(), image);
                status = 200;
                reply = "{\"name\":\"" + token + "\",\"bytes\":" + image.length + "}";
            }
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "."));
    }
}
