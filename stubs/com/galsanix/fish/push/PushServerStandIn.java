// Stand-in for the app's push server, run on loopback by tests and the start: it keeps the push
// data that devices post to /regist and /cv, by registration id, and answers "OK".
package com.galsanix.fish.push;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;

public class PushServerStandIn {
	/** Registration id to the last push data posted for it. */
	public final Map<String, Map<String, String>> devices = new ConcurrentHashMap<String, Map<String, String>>();
	/** How many posts each call ("regist", "cv") got. */
	public final Map<String, Integer> calls = new ConcurrentHashMap<String, Integer>();
	private final HttpServer server;

	public PushServerStandIn() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The base URL to put in Consts.PUSH_SERVER_URL. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String call = exchange.getRequestURI().getPath().substring(1);
		Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
		Map<String, String> data = new LinkedHashMap<String, String>();
		for (String pair : (scanner.hasNext() ? scanner.next() : "").split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				data.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
			}
		}
		int status = 400;
		String answer = "missing regid";
		if ((call.equals("regist") || call.equals("cv")) && data.containsKey("regid")) {
			devices.put(data.get("regid"), data);
			calls.merge(call, 1, Integer::sum);
			status = 200;
			answer = "OK";
		} else if (!call.equals("regist") && !call.equals("cv")) {
			status = 404;
			answer = "unknown call";
		}
		byte[] body = answer.getBytes("UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
