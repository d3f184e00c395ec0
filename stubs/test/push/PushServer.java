// Stand-in for the push server behind http://push.example/message.php: request_type=time gets
// its current time in seconds; send and remove are logged with their parameters and answered ok.
// It listens on a free loopback port and points the JVM's HTTP proxy at itself.
package push;

import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class PushServer {

	public static HttpServer start() throws IOException {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		HttpServer server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
		server.createContext("/message.php", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		server.start();
		System.setProperty("http.proxyHost", loopback.getHostAddress());
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}

	private static void answer(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		String parameters = query == null ? "" : URLDecoder.decode(query, StandardCharsets.UTF_8);
		int status = 200;
		String body;
		if (parameters.matches("request_type=time(&.*)?")) {
			body = String.valueOf(System.currentTimeMillis() / 1000);
		} else if (parameters.matches("request_type=(send|remove)&.*")) {
			body = "ok";
		} else {
			status = 400;
			body = "unknown request";
		}
		Log.i("PushServer", parameters + " -> " + body);
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
