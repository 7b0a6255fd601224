/*
 * Stand-in back end (the vendor's servers are not rebuilt): a small JSON-over-HTTP server on 127.0.0.1 built
 * on the JDK's com.sun.net.httpserver. Routes are registered by path (and, for a path that carries many
 * commands, by the request's content.commandType); every reply uses the envelope all of the app's reply
 * readers understand: success, status (1 ok), statusCode ("OK"; the message API's readers), errorCode, errorMsg,
 * content.
 */
package com.callator.smart360.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class JsonServer {

	/** Answers one request: the returned object becomes the reply's content. */
	public interface Handler {
		Object handle(Request request) throws Failure;
	}

	/** A refused request: its code and message go into errorCode and errorMsg. */
	public static class Failure extends Exception {
		public final String code;

		public Failure(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	public static class Request {
		public final String path;
		public final JsonObject body;
		public final Map<String, String> headers;

		Request(String path, JsonObject body, Map<String, String> headers) {
			this.path = path;
			this.body = body;
			this.headers = headers;
		}

		/** The request's "content" object (the DeviceServer commands), or the body itself. */
		public JsonObject content() {
			return body.has("content") && body.get("content").isJsonObject() ? body.getAsJsonObject("content") : body;
		}

		public String str(String name) {
			JsonElement e = content().has(name) ? content().get(name) : body.get(name);
			return e == null || e.isJsonNull() ? null : e.getAsString();
		}
	}

	/** A content whose reply also carries fields of its own at the top (the message API's statusCode). */
	public static class WithTop {
		public final Map<String, Object> top;
		public final Object content;

		public WithTop(Map<String, Object> top, Object content) {
			this.top = top;
			this.content = content;
		}
	}

	public static final Gson GSON = new GsonBuilder().serializeNulls().create();

	private final int port;
	private final Map<String, Handler> routes = new ConcurrentHashMap<String, Handler>();
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private HttpServer server;

	public JsonServer(int port) {
		this.port = port;
	}

	/** Registers a handler for a path ("/DeviceServer/app/login") or for "path#commandType". */
	public JsonServer route(String key, Handler handler) {
		routes.put(key, handler);
		return this;
	}

	/** Serves the bytes as they are to a GET of the path (uploaded pictures). */
	public void file(String path, byte[] data) {
		files.put(path, data);
	}

	public synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::serve);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] file = "GET".equals(exchange.getRequestMethod()) ? files.get(path) : null;
		if (file != null) {
			exchange.sendResponseHeaders(200, file.length);
			OutputStream os = exchange.getResponseBody();
			os.write(file);
			os.close();
			return;
		}
		JsonObject body;
		try {
			String text = read(exchange.getRequestBody());
			JsonElement parsed = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
			body = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
		} catch (RuntimeException e) {
			body = new JsonObject();
		}
		Map<String, String> headers = new LinkedHashMap<String, String>();
		for (String name : exchange.getRequestHeaders().keySet()) {
			headers.put(name.toLowerCase(), exchange.getRequestHeaders().getFirst(name));
		}
		Request request = new Request(path, body, headers);
		String command = request.str("commandType");
		Handler handler = command == null ? null : routes.get(path + "#" + command);
		if (handler == null) {
			handler = routes.get(path);
		}
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		int httpStatus = 200;
		if (handler == null) {
			httpStatus = 404;
			reply.put("success", false);
			reply.put("status", 0);
			reply.put("errorCode", "404");
			reply.put("errorMsg", "no such service: " + path + (command == null ? "" : " " + command));
		} else {
			try {
				Object content = handler.handle(request);
				reply.put("success", true);
				reply.put("status", 1);
				reply.put("statusCode", "OK");
				reply.put("errorCode", "");
				reply.put("errorMsg", "");
				if (content instanceof WithTop) {
					reply.putAll(((WithTop) content).top);
					content = ((WithTop) content).content;
				}
				reply.put("content", content);
			} catch (Failure f) {
				reply.put("success", false);
				reply.put("status", 0);
				reply.put("statusCode", "ERROR");
				reply.put("errorCode", f.code);
				reply.put("errorMsg", f.getMessage());
			}
		}
		byte[] out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(httpStatus, out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int n;
		while ((n = in.read(chunk)) > 0) {
			buffer.write(chunk, 0, n);
		}
		return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
	}
}
