package gameserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the game's server, on loopback: answers each action that the SDK's services post,
 * with the configs of the data files beside it. It remembers the once-only withdrawals drawn and
 * the clock-ins made while it runs. Run: GameServer port
 */
public class GameServer {
    private static final String SUCCESS = "0";
    private static final String UNKNOWN_ITEM = "100001";
    private static final String HAS_DRAWN = "100008";
    private static final String WAIT_WITHDRAW = "100025";
    private static final String SIGNED_TODAY = "100030";

    private final HttpServer http;
    private final Set<Integer> drawn = new HashSet<>();
    private final Map<Integer, Integer> clockIns = new HashMap<>();
    private final Map<Integer, LocalDate> lastClockIn = new HashMap<>();

    public static void main(String[] args) throws IOException {
        GameServer server = start(Integer.parseInt(args[0]));
        System.out.println("[server] listening on 127.0.0.1:" + server.getPort());
    }

    public static GameServer start(int port) throws IOException {
        return new GameServer(port);
    }

    private GameServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String action = exchange.getRequestURI().getPath().substring(1);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println("[server] " + action + " " + body);
        JSONObject params = body.isEmpty() ? new JSONObject() : JSON.parseObject(body);
        JSONObject answer;
        synchronized (this) {
            answer = answer(action, params);
        }
        byte[] bytes = (answer == null ? "unknown action" : answer.toJSONString()).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String action, JSONObject params) throws IOException {
        switch (action) {
            case "seven/sign":
                return reply(SUCCESS, "ok", data("sign.json"));
            case "tasks":
                return reply(SUCCESS, "ok", data(params.getIntValue("type") == 4 ? "achieve.json" : "newtask.json"));
            case "base/tv/config/v2":
                return reply(SUCCESS, "ok", data("redpacket.json"));
            case "withdraw/config":
                JSONArray items = (JSONArray) data("withdraw.json");
                for (int i = 0; i < items.size(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    int id = item.getIntValue("id");
                    item.put("draw", drawn.contains(id));
                    item.put("userCondition", clockIns.getOrDefault(id, 0));
                    item.put("signEd", LocalDate.now().equals(lastClockIn.get(id)));
                }
                return reply(SUCCESS, "ok", items);
            case "tfj/pass":
                JSONObject levels = (JSONObject) data("levels.json");
                return reply(SUCCESS, "ok", levels.getOrDefault(params.getString("pass"), "0"));
            case "red/beans":
            case "gate/num":
                return reply(SUCCESS, "ok", null);
            case "withdraw":
                return withdraw(params.getIntValue("n"));
            case "withdraw/sign":
                return clockIn(params.getIntValue("withdrawId"));
            default:
                return null;
        }
    }

    /**
     * A once-only item (type 1 or 2) is paid once; an item with a clock-in task waits for review.
     */
    private JSONObject withdraw(int id) throws IOException {
        JSONObject item = item(id);
        if (item == null) {
            return reply(UNKNOWN_ITEM, "no such withdrawal", null);
        }
        int type = item.getIntValue("type");
        if ((type == 1 || type == 2) && !drawn.add(id)) {
            return reply(HAS_DRAWN, "already withdrawn", null);
        }
        if (item.getIntValue("taskId") != 0) {
            return reply(WAIT_WITHDRAW, "waiting for review", null);
        }
        return reply(SUCCESS, "withdrawn", null);
    }

    private JSONObject clockIn(int id) throws IOException {
        JSONObject item = item(id);
        if (item == null || item.getIntValue("taskId") == 0) {
            return reply(UNKNOWN_ITEM, "no clock-in for this withdrawal", null);
        }
        if (LocalDate.now().equals(lastClockIn.get(id))) {
            return reply(SIGNED_TODAY, "already clocked in today", null);
        }
        lastClockIn.put(id, LocalDate.now());
        clockIns.merge(id, 1, Integer::sum);
        return reply(SUCCESS, "clocked in", null);
    }

    private JSONObject item(int id) throws IOException {
        for (Object item : (JSONArray) data("withdraw.json")) {
            if (((JSONObject) item).getIntValue("id") == id) {
                return (JSONObject) item;
            }
        }
        return null;
    }

    private static Object data(String file) throws IOException {
        try (InputStream in = GameServer.class.getResourceAsStream(file)) {
            return JSON.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static JSONObject reply(String code, String msg, Object data) {
        JSONObject reply = new JSONObject();
        reply.put("code", code);
        reply.put("msg", msg);
        reply.put("timeStamp", System.currentTimeMillis());
        reply.put("data", data);
        return reply;
    }
}
