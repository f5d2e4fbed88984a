/*
 * Stand-in for the update server and the EPG site, which cannot be had here: a small HTTP server
 * on localhost that serves the files of one folder. A request through a proxy names the whole
 * address ("GET http://host/path"); only its path is used, so the EPG site's pages are reached
 * with the JVM's http.proxyHost and http.proxyPort pointing here.
 *
 * Run: java -cp target/classes fileserver.FileServer PORT FOLDER
 */
package fileserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class FileServer {
	private final HttpServer server;

	public FileServer(int port, final File folder) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				File file = new File(folder, exchange.getRequestURI().getPath());
				if (!file.isFile()) {
					exchange.sendResponseHeaders(404, -1);
				} else {
					byte[] body = Files.readAllBytes(file.toPath());
					exchange.sendResponseHeaders(200, body.length);
					OutputStream out = exchange.getResponseBody();
					out.write(body);
					out.close();
				}
				exchange.close();
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		new FileServer(Integer.parseInt(args[0]), new File(args[1]));
	}
}
