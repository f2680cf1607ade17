// Stand-in for Sparky's online score server, which can't be had.
// Keeps each name's best score and country in memory. Run: java stubs/server/ScoreServer.java PORT
// GET ?name=N&score=S&country=C submits and answers "ok" (empty without a name or a score);
// a plain GET answers the list ranked by score, as ScoreFetcher reads it.
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {
    public static void main(String[] args) throws Exception {
        Map<String, Integer> scores = new HashMap<>();
        Map<String, String> countries = new HashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            Map<String, String> params = new HashMap<>();
            if (query != null) {
                for (String pair : query.split("&")) {
                    String[] kv = pair.split("=", 2);
                    params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
            StringBuilder body = new StringBuilder();
            synchronized (scores) {
                String name = params.get("name");
                String score = params.get("score");
                if (query == null) {
                    List<String> ranked = new ArrayList<>(scores.keySet());
                    ranked.sort((a, b) -> scores.get(b) - scores.get(a));
                    body.append("list:").append(ranked.size()).append('#');
                    for (int i = 1; i <= ranked.size(); i++) {
                        String n = ranked.get(i - 1);
                        body.append("name").append(i).append(':').append(n).append('#')
                            .append("score").append(i).append(':').append(scores.get(n)).append('#')
                            .append("country").append(i).append(':').append(countries.get(n)).append('#')
                            .append("rank").append(i).append(':').append(i).append('#');
                    }
                } else if (name != null && !name.isEmpty() && score != null && !score.isEmpty()) {
                    scores.merge(name, Integer.parseInt(score), Math::max);
                    countries.put(name, params.getOrDefault("country", ""));
                    body.append("ok");
                }
            }
            byte[] bytes = body.toString().getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
        System.out.println("Score server on http://127.0.0.1:" + args[0] + "/");
    }
}
