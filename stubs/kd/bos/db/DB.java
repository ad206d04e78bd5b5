// Stand-in for the host platform (kd.bos API): not the platform's code, just enough for the plug-ins to run.
package kd.bos.db;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;

/**
 * SQL on an in-memory H2 database per route, its tables made from {@code sql/<route>.sql} on the
 * class path when first used.
 */
public class DB {
    private static final Map<String, Connection> CONNECTIONS = new LinkedHashMap<>();

    public static synchronized Connection connection(DBRoute route) {
        return CONNECTIONS.computeIfAbsent(route.getRouteKey(), key -> {
            try {
                // In this stub each route key gets its own in-memory H2 database, whose tables
                // come from a class-path script run once on first use, unlike the platform, whose
                // routes lead to its configured databases.
                Connection c = DriverManager.getConnection("jdbc:h2:mem:" + key + ";DB_CLOSE_DELAY=-1");
                InputStream in = DB.class.getClassLoader().getResourceAsStream("sql/" + key + ".sql");
                if (in != null) {
                    try (Scanner s = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter(";");
                         Statement st = c.createStatement()) {
                        while (s.hasNext()) {
                            String sql = s.next().trim();
                            if (!sql.isEmpty()) {
                                st.execute(sql);
                            }
                        }
                    }
                }
                return c;
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        try (PreparedStatement ps = connection(route).prepareStatement(sql)) {
            for (int i = 0; params != null && i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            List<Row> rows = new ArrayList<>();
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                while (rs.next()) {
                    Map<String, Object> values = new LinkedHashMap<>();
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        values.put(md.getColumnLabel(i).toLowerCase(), rs.getObject(i));
                    }
                    rows.add(new Row(values));
                }
            }
            return new DataSet(rows);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static int execute(DBRoute route, String sql, Object[] params) {
        try (PreparedStatement ps = connection(route).prepareStatement(sql)) {
            for (int i = 0; params != null && i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
