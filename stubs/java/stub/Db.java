/*
 * Each call opens a fresh connection to one named in-memory H2 database that DB_CLOSE_DELAY=-1
 * keeps alive between connections, in MySQL mode with lower-case names; reset rebuilds it from the
 * .sql scripts.
 */
package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** The stub's in-memory H2 database, made from stubs/db/*.sql (in name order). */
public final class Db {
    private static final String URL = "jdbc:h2:mem:stub;DB_CLOSE_DELAY=-1;MODE=MySQL;DATABASE_TO_LOWER=TRUE";

    private Db() {
    }

    static Connection connect() throws SQLException {
        try {
            Class.forName("org.h2.Driver");
        } catch (ClassNotFoundException e) {
            throw new SQLException(e);
        }
        return DriverManager.getConnection(URL, "sa", "");
    }

    /** Drops every table and makes them again from the schema and seed files. */
    public static synchronized void reset() throws Exception {
        List<Path> scripts;
        try (Stream<Path> s = Files.list(StubServer.dir().resolve("db"))) {
            scripts = s.filter(p -> p.toString().endsWith(".sql")).sorted().collect(Collectors.toList());
        }
        try (Connection c = connect(); Statement st = c.createStatement()) {
            st.execute("DROP ALL OBJECTS");
            for (Path p : scripts) {
                st.execute("RUNSCRIPT FROM '" + p.toAbsolutePath().toString().replace("'", "''") + "'");
            }
        }
    }

    /** Every row of a query, each as an object keyed by lower-case column labels. */
    public static JSONArray rows(String sql, Object... args) throws SQLException {
        try (Connection c = connect(); PreparedStatement ps = prepare(c, sql, args); ResultSet rs = ps.executeQuery()) {
            JSONArray out = new JSONArray();
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                JSONObject o = new JSONObject();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    Object v = rs.getObject(i);
                    try {
                        // Numbers and booleans stay JSON values, other types become strings and
                        // SQL NULL becomes JSONObject.NULL, so no column key is dropped.
                        o.put(md.getColumnLabel(i).toLowerCase(), v == null ? JSONObject.NULL
                                : v instanceof Number || v instanceof Boolean ? v : v.toString());
                    } catch (org.json.JSONException e) {
                        throw new SQLException(e);
                    }
                }
                out.put(o);
            }
            return out;
        }
    }

    /** The first row of a query, or null. */
    public static JSONObject row(String sql, Object... args) throws SQLException {
        JSONArray all = rows(sql, args);
        return all.length() == 0 ? null : all.optJSONObject(0);
    }

    /** The first column of the first row, or null. */
    public static Object scalar(String sql, Object... args) throws SQLException {
        try (Connection c = connect(); PreparedStatement ps = prepare(c, sql, args); ResultSet rs = ps.executeQuery()) {
            return rs.next() ? rs.getObject(1) : null;
        }
    }

    /** Runs an insert, update or delete; answers the rows it touched. */
    public static int exec(String sql, Object... args) throws SQLException {
        try (Connection c = connect(); PreparedStatement ps = prepare(c, sql, args)) {
            return ps.executeUpdate();
        }
    }

    /** Runs an insert; answers the key it generated. */
    public static long insert(String sql, Object... args) throws SQLException {
        try (Connection c = connect(); PreparedStatement ps = c.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            bind(ps, args);
            ps.executeUpdate();
            try (ResultSet keys = ps.getGeneratedKeys()) {
                // Answers 0 when the insert made no key.
                return keys.next() ? keys.getLong(1) : 0;
            }
        }
    }

    private static PreparedStatement prepare(Connection c, String sql, Object... args) throws SQLException {
        PreparedStatement ps = c.prepareStatement(sql);
        bind(ps, args);
        return ps;
    }

    private static void bind(PreparedStatement ps, Object... args) throws SQLException {
        for (int i = 0; i < args.length; i++) {
            ps.setObject(i + 1, args[i]);
        }
    }
}
