package stub;

/** Which company database a request is for: its db_name, or the one of the user its email names. */
final class Tenant {
    private Tenant() {
    }

    static String db(Req req) throws java.sql.SQLException {
        if (!req.p("db_name").isEmpty()) {
            return req.p("db_name");
        }
        Object db = Db.scalar("SELECT db_name FROM users WHERE LOWER(email) = LOWER(?)", req.p("email").trim());
        return db == null ? "" : db.toString();
    }
}
