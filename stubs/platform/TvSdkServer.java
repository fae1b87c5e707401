// Stand-in for the payment platform's server, which can't be had here: keeps users, sessions and
// orders in memory, serves stubs/catalogue.properties. Run: java stubs/platform/TvSdkServer.java 18090
package platform;

import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.*;

public class TvSdkServer {
	public static Map<String, String> users = new HashMap<>(), orders = new HashMap<>();
	public static Set<String> online = new HashSet<>();

	public static void start(int port) throws Exception {
		Properties catalogue = new Properties();
		catalogue.load(new FileReader("stubs/catalogue.properties"));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ex -> {
			Map<String, String> q = new HashMap<>();
			for (String kv : new String(ex.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
				String[] p = kv.split("=", 2);
				q.put(p[0], URLDecoder.decode(p.length > 1 ? p[1] : "", "UTF-8"));
			}
			String action = ex.getRequestURI().getPath().substring(1), user = q.get("sdkUserId");
			String game = q.get("gameId") + "." + q.get("payWay") + ".", ret = "";
			System.out.println("TvSdkServer " + action + " " + q);
			switch (action) {
			case "getUserId":
				ret = "\"sdkUserId\":\"" + users.computeIfAbsent(q.get("mac"), mac -> "U" + (users.size() + 1)) + "\"";
				break;
			case "login":
				online.add(user);
			case "heartBeat":
				ret = "\"ok\":" + online.contains(user);
				break;
			case "logOut":
				ret = "\"ok\":" + online.remove(user);
				break;
			case "get3rdConfig":
				for (String k : catalogue.stringPropertyNames())
					if (k.startsWith(game))
						ret += (ret.isEmpty() ? "" : ",") + "\"" + k.substring(game.length()) + "\":\"" + catalogue.getProperty(k) + "\"";
				break;
			case "toupOrder":
				if (Arrays.asList(catalogue.getProperty(game + "productIdList", "").split(",")).contains(q.get("productId"))) {
					String serial = "TV" + System.currentTimeMillis() + orders.size();
					orders.put(serial, "unpaid");
					ret = "\"orderSerial\":\"" + serial + "\"";
				} else
					ret = "\"error\":\"unknown product\"";
				break;
			case "topupResult":
				ret = "\"ok\":" + (orders.replace(q.get("order"), q.get("result").equals("true") ? "paid" : "unpaid") != null);
				break;
			case "getOrderStatus":
				for (String o : q.get("orders").replaceAll("[\\[\\]\"]", "").split(","))
					if (!o.isEmpty())
						ret += (ret.isEmpty() ? "" : ",") + "\"" + o + "\":\"" + orders.getOrDefault(o, "unknown") + "\"";
				break;
			}
			byte[] out = ("{" + ret + "}").getBytes("UTF-8");
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
	}

	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(args[0]));
	}
}
