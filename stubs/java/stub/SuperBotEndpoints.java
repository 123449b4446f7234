package stub;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SuperBot admin (SUPERUSER): dashboard counts, subscribers and their databases, the chat
 * assistant's rules and the messages it could not answer (tables in stubs/db/90-superbot.sql).
 */
final class SuperBotEndpoints {
    private static final String STAMP = "yyyy-MM-dd HH:mm:ss";

    private SuperBotEndpoints() {
    }

    static void register() {
        StubServer.route("android_superbotdata.php", SuperBotEndpoints::dashboard);
        StubServer.route("android_getemails.php", SuperBotEndpoints::subscribers);
        StubServer.route("android_subscribercard.php", SuperBotEndpoints::subscriberCard);
        StubServer.route("android_dbdropdown.php", SuperBotEndpoints::databases);
        StubServer.route("android_savesubscriber.php", SuperBotEndpoints::saveSubscriber);
        StubServer.route("android_getbotrules.php", SuperBotEndpoints::botRules);
        StubServer.route("android_chatrulecard.php", SuperBotEndpoints::ruleCard);
        StubServer.route("android_savechatrule.php", SuperBotEndpoints::saveRule);
    }

    static Object dashboard(Req req) throws Exception {
        return new JSONObject()
                .put("pendingusers", Db.scalar("SELECT COUNT(*) FROM subscribers WHERE status = 'Pending'"))
                .put("allusers", Db.scalar("SELECT COUNT(*) FROM subscribers"))
                .put("unresolved", Db.scalar("SELECT COUNT(*) FROM unresolved_messages WHERE ticket_status = 'Open'"))
                .put("dbcount", Db.scalar("SELECT COUNT(*) FROM subscriber_databases"));
    }

    /** status_type "All" or "Pending"; search, page and limit as the list sends them. */
    static Object subscribers(Req req) throws Exception {
        String q = "%" + req.p("search").trim().toLowerCase() + "%";
        int limit = Math.max(1, req.i("limit", 20));
        int offset = (Math.max(1, req.i("page", 1)) - 1) * limit;
        JSONArray rows = Db.rows("SELECT email AS useremail, username, lastname, db_name, db_user, db_password,"
                + " userpassword, FORMATDATETIME(date_subscribed, '" + STAMP + "') AS date_subscribed,"
                + " COALESCE(FORMATDATETIME(last_login, '" + STAMP + "'), '') AS last_login, usertype, host_name"
                + " FROM subscribers WHERE (? = 'All' OR status = ?)"
                + " AND (LOWER(email) LIKE ? OR LOWER(username) LIKE ? OR LOWER(lastname) LIKE ?"
                + " OR LOWER(company) LIKE ? OR LOWER(db_name) LIKE ?)"
                + " ORDER BY date_subscribed DESC, email LIMIT ? OFFSET ?",
                req.p("status_type"), req.p("status_type"), q, q, q, q, q, limit, offset);
        return new JSONObject().put("AllUsers", rows);
    }

    static Object subscriberCard(Req req) throws Exception {
        JSONObject header = Db.row("SELECT email AS s_email, username AS s_username, lastname AS s_lastname,"
                + " db_name AS s_db_name, db_user AS s_db_user, db_password AS s_db_password,"
                + " userpassword AS s_userpassword, host_name AS s_host_name, company AS s_company_name"
                + " FROM subscribers WHERE LOWER(email) = LOWER(?)", req.p("useremail").trim());
        JSONObject out = new JSONObject().put("success", header != null);
        return header == null ? out.put("message", "Subscriber not found") : out.put("header", header);
    }

    static Object databases(Req req) throws Exception {
        return new JSONObject().put("success", true)
                .put("databases", Db.rows("SELECT avail_db FROM subscriber_databases ORDER BY avail_db"));
    }

    /**
     * Adds the subscriber named by s_email, or updates it when it exists; a subscriber with a
     * database is Active, one without stays Pending.
     */
    static Object saveSubscriber(Req req) throws Exception {
        String email = req.p("s_email").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+")) {
            return new JSONObject().put("success", false).put("message", "A valid email is required");
        }
        String dbName = req.p("s_db_name").trim();
        Object[] values = {req.p("s_username").trim(), req.p("s_lastname").trim(), dbName,
                req.p("s_db_user").trim(), req.p("s_db_password"), req.p("s_userpassword"),
                req.p("s_host_name").trim(), dbName.isEmpty() ? "Pending" : "Active", email};
        int updated = Db.exec("UPDATE subscribers SET username = ?, lastname = ?, db_name = ?, db_user = ?,"
                + " db_password = ?, userpassword = ?, host_name = ?, status = ? WHERE LOWER(email) = LOWER(?)", values);
        if (updated == 0) {
            Db.exec("INSERT INTO subscribers (username, lastname, db_name, db_user, db_password, userpassword,"
                    + " host_name, status, email) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", values);
        }
        return new JSONObject().put("success", true);
    }

    /** status_type "All": the chat rules; "Unresolved": the open messages no rule answered. */
    static Object botRules(Req req) throws Exception {
        String q = "%" + req.p("search").trim().toLowerCase() + "%";
        int limit = Math.max(1, req.i("limit", 20));
        int offset = (Math.max(1, req.i("page", 1)) - 1) * limit;
        JSONArray rows = new JSONArray();
        if ("All".equals(req.p("status_type"))) {
            rows = Db.rows("SELECT rule_id AS unique_id, keyword AS searchtext, reply AS ai_answer, ai_action,"
                    + " ai_no_action, created_by AS sender, FORMATDATETIME(created_at, '" + STAMP + "') AS msgdatetime"
                    + " FROM chat_rules WHERE LOWER(keyword) LIKE ? OR LOWER(reply) LIKE ?"
                    + " ORDER BY priority DESC, rule_id LIMIT ? OFFSET ?", q, q, limit, offset);
        } else if ("Unresolved".equals(req.p("status_type"))) {
            rows = Db.rows("SELECT msg_id AS unique_id, sender, FORMATDATETIME(msgdatetime, '" + STAMP + "') AS msgdatetime,"
                    + " message AS chatmessage, sender AS origsender, CONCAT('T-', msg_id) AS ticket_id, ticket_status,"
                    + " message AS origmessage FROM unresolved_messages"
                    + " WHERE ticket_status = 'Open' AND (LOWER(sender) LIKE ? OR LOWER(message) LIKE ?)"
                    + " ORDER BY msgdatetime DESC, msg_id DESC LIMIT ? OFFSET ?", q, q, limit, offset);
        }
        return new JSONObject().put("AllUsers", rows);
    }

    /**
     * "All": the rule unique_id names. "Unresolved": a new rule (rule_id 0) drafted from the
     * message unique_id names, its keyword being the message without its closing punctuation.
     */
    static Object ruleCard(Req req) throws Exception {
        int id = req.i("unique_id", 0);
        JSONObject header = null;
        if ("All".equals(req.p("status_type"))) {
            header = Db.row("SELECT rule_id, keyword AS s_keyword, reply AS s_reply, CAST(priority AS VARCHAR) AS s_priority"
                    + " FROM chat_rules WHERE rule_id = ?", id);
        } else if ("Unresolved".equals(req.p("status_type"))) {
            Object message = Db.scalar("SELECT message FROM unresolved_messages WHERE msg_id = ?", id);
            if (message != null) {
                header = new JSONObject().put("rule_id", 0)
                        .put("s_keyword", message.toString().trim().replaceAll("[\\s?!.]+$", ""))
                        .put("s_reply", "").put("s_priority", "5");
            }
        }
        JSONObject out = new JSONObject().put("success", header != null);
        return header == null ? out.put("message", "Rule not found") : out.put("header", header);
    }

    /**
     * unique_id 0 adds a rule, else updates that rule. Every open unresolved message that holds
     * the rule's keyword is then answered by it, so it is marked Resolved.
     */
    static Object saveRule(Req req) throws Exception {
        String keyword = req.p("s_keyword").trim();
        String reply = req.p("s_reply").trim();
        int priority = req.i("s_priority", 0);
        JSONObject out = new JSONObject();
        if (keyword.isEmpty() || reply.isEmpty() || priority < 1 || priority > 10) {
            return out.put("success", false).put("message", "Keyword, reply and a priority of 1 to 10 are required");
        }
        long ruleId = req.i("unique_id", 0);
        if (ruleId == 0) {
            ruleId = Db.insert("INSERT INTO chat_rules (keyword, reply, priority, created_by) VALUES (?, ?, ?, ?)",
                    keyword, reply, priority, req.p("email").trim());
        } else if (Db.exec("UPDATE chat_rules SET keyword = ?, reply = ?, priority = ? WHERE rule_id = ?",
                keyword, reply, priority, ruleId) == 0) {
            return out.put("success", false).put("message", "Rule not found");
        }
        Db.exec("UPDATE unresolved_messages SET ticket_status = 'Resolved', rule_id = ?"
                + " WHERE ticket_status = 'Open' AND LOCATE(LOWER(?), LOWER(message)) > 0", ruleId, keyword);
        return out.put("success", true).put("rule_id", ruleId);
    }
}
