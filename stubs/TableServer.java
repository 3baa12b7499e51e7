// STAND-IN: a small table server for TableSource.DefaultsTableSource (TableBuffered's remote table),
// whose real server is not available. It serves one table loaded from a tab-separated file (first line
// = column names) and keeps sort, update, insert and delete in memory only; table name, user and
// file id in a request are not checked. Protocol: one HTTP POST a call, Java-serialized HashMap in and out.
// Start: java stubs/TableServer.java <table.tsv> <port>   (listens on 127.0.0.1 only)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the file once in main into the static header and rows lists, then serves each POST through
 * handle, which reads one request map under a filter admitting only classes of java.lang,
 * java.util and java.math, and passes it to answer. Count, header and page requests return their
 * data directly; sort, update, insert and delete change rows in place and report __SUCCEED__ or
 * __FAILED__, as does any unknown action.
 */
@SuppressWarnings("unchecked")
public class TableServer {
    static ArrayList<String> header = new ArrayList<>();
    static ArrayList<ArrayList<String>> rows = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        List<String> lines = Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8);
        header.addAll(Arrays.asList(lines.get(0).split("\t", -1)));
        for (String line : lines.subList(1, lines.size())) {
            if (line.isEmpty()) continue;
            rows.add(newRow(Arrays.asList(line.split("\t", -1))));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
        server.createContext("/", TableServer::handle);
        server.start();
        System.out.println("TableServer: " + rows.size() + " rows on http://127.0.0.1:" + args[1] + "/");
    }

    /** One value a column: missing values are empty, extra values are dropped. */
    static ArrayList<String> newRow(List<String> values) {
        ArrayList<String> row = new ArrayList<>();
        for (int i = 0; i < header.size(); i++) row.add(i < values.size() ? values.get(i) : "");
        return row;
    }

    static void handle(HttpExchange ex) {
        try {
            ObjectInputStream rd = new ObjectInputStream(ex.getRequestBody());
            rd.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.*;java.util.*;java.math.*;!*"));
            HashMap<String, Object> res = answer((HashMap<String, Object>) rd.readObject());
            ex.sendResponseHeaders(200, 0);
            try (OutputStream os = ex.getResponseBody(); ObjectOutputStream wr = new ObjectOutputStream(os)) {
                wr.writeObject(res);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.close();
        }
    }

    static HashMap<String, Object> answer(HashMap<String, Object> req) {
        HashMap<String, Object> res = new HashMap<>();
        String action = (String) req.get("__ACTION__");
        int n = rows.size();
        boolean ok = false;
        if ("__COUNT__".equals(action)) {
            res.put("__COUNT__", n);
            return res;
        } else if ("__GET_HEADER__".equals(action)) {
            for (int i = 0; i < header.size(); i++) res.put("" + i, header.get(i));
            return res;
        } else if ("__GET_PAGE__".equals(action)) {
            int idx = ((Number) req.get("__INDEX__")).intValue();
            int end = Math.min(n, idx + ((Number) req.get("__PAGE_SIZE__")).intValue());
            for (int i = Math.max(0, idx); i < end; i++) res.put("" + i, new ArrayList<>(rows.get(i)));
            return res;
        } else if ("__SORT_BY_COLUMN__".equals(action)) {
            int c = header.indexOf((String) req.get("__COLUMN_NAME__"));
            if (ok = c >= 0) rows.sort(Comparator.comparing(r -> r.get(c)));
        } else if ("__UPDATE__".equals(action) || "__INSERT__".equals(action) || "__DELETE__".equals(action)) {
            int row = ((Number) req.get("row")).intValue();
            Map<String, String> rec = (Map<String, String>) req.get("__RECORD__");
            if ("__UPDATE__".equals(action) && (ok = row >= 0 && row < n)) {
                for (int i = 0; i < header.size(); i++)
                    if (rec.containsKey(header.get(i))) rows.get(row).set(i, rec.get(header.get(i)));
            } else if ("__INSERT__".equals(action) && (ok = row >= 0 && row <= n)) {
                ArrayList<String> values = new ArrayList<>();
                for (String name : header) values.add(rec.getOrDefault(name, ""));
                rows.add(row, values);
            } else if ("__DELETE__".equals(action) && (ok = row >= 0 && row < n)) {
                rows.remove(row);
            }
        }
        res.put("__RESULT__", ok ? "__SUCCEED__" : "__FAILED__");
        return res;
    }
}
