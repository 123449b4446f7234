package stub;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Chat: the users to chat with (android_getchatusers.php), a conversation (android_getmessages.php)
 * and sending (android_sendmessage.php). Userid 0 is the assistant: a message sent to it is answered
 * with the reply of the chat rule (helper table chat_rules) of the highest priority whose keyword
 * the message holds, or else kept in unresolved_messages for the SuperBot admin.
 */
final class ChatEndpoints {
    private static final String TIME = "FORMATDATETIME(%s, 'yyyy-MM-dd HH:mm')";

    private ChatEndpoints() {
    }

    static void register() {
        StubServer.route("android_getchatusers.php", ChatEndpoints::users);
        StubServer.route("android_getmessages.php", ChatEndpoints::messages);
        StubServer.route("android_sendmessage.php", ChatEndpoints::send);
    }

    /** The signed-in user's id, from the email sent; -1 when no user has it. */
    private static int me(Req req) throws Exception {
        Object id = Db.scalar("SELECT userid FROM users WHERE LOWER(email) = LOWER(?)", req.p("email").trim());
        return id == null ? -1 : ((Number) id).intValue();
    }

    /** Users of the same company except the sender, each with the last message between the two. */
    static Object users(Req req) throws Exception {
        int me = me(req);
        int limit = Math.max(1, req.i("limit", 20));
        int page = Math.max(1, req.i("page", 1));
        String like = "%" + req.p("search").trim().toLowerCase() + "%";
        JSONArray rows = Db.rows("SELECT u.userid, u.username, u.firstname, u.lastname, u.default_dashboard,"
                + " u.userposition, u.imagelocation, u.email, COALESCE(m.message, '') AS last_message,"
                + " COALESCE(" + String.format(TIME, "m.created_at") + ", '') AS last_message_time,"
                + " COALESCE(m.sender_id, 0) AS sender_id"
                + " FROM users u LEFT JOIN chat_messages m ON m.id = (SELECT MAX(x.id) FROM chat_messages x"
                + "   WHERE (x.sender_id = u.userid AND x.receiver_id = ?) OR (x.sender_id = ? AND x.receiver_id = u.userid))"
                + " WHERE u.db_name = ? AND u.userid <> ?"
                + " AND (LOWER(u.username) LIKE ? OR LOWER(u.firstname) LIKE ? OR LOWER(u.lastname) LIKE ? OR LOWER(u.email) LIKE ?)"
                + " ORDER BY COALESCE(m.id, 0) DESC, u.username, u.userid LIMIT ? OFFSET ?",
                me, me, Tenant.db(req), me, like, like, like, like, limit, (page - 1) * limit);
        return new JSONObject().put("AllUsers", rows);
    }

    /** The messages between the sender and other_id, oldest first. */
    static Object messages(Req req) throws Exception {
        int me = me(req);
        int other = req.i("other_id", -1);
        JSONArray rows = Db.rows("SELECT id, sender_id, message, " + String.format(TIME, "created_at") + " AS created_at"
                + " FROM chat_messages WHERE (sender_id = ? AND receiver_id = ?) OR (sender_id = ? AND receiver_id = ?)"
                + " ORDER BY id", me, other, other, me);
        return new JSONObject().put("success", true).put("messages", rows);
    }

    /** Stores a message; one to the assistant (0) is answered from the chat rules or kept as unresolved. */
    static Object send(Req req) throws Exception {
        int me = me(req);
        int other = req.i("receiver_id", -1);
        String text = req.p("message").trim();
        JSONObject out = new JSONObject();
        if (me < 0 || text.isEmpty()) {
            return out.put("success", false).put("message", me < 0 ? "Unknown sender" : "Empty message");
        }
        long id = Db.insert("INSERT INTO chat_messages (sender_id, receiver_id, message) VALUES (?, ?, ?)", me, other, text);
        if (other == 0) {
            Object reply = Db.scalar("SELECT reply FROM chat_rules WHERE keyword <> '' AND LOCATE(LOWER(keyword), LOWER(?)) > 0"
                    + " ORDER BY priority DESC, rule_id LIMIT 1", text);
            if (reply != null) {
                Db.insert("INSERT INTO chat_messages (sender_id, receiver_id, message) VALUES (0, ?, ?)", me, reply.toString());
            } else {
                Db.insert("INSERT INTO unresolved_messages (sender, message) VALUES (?, ?)", req.p("email").trim(), text);
            }
        }
        return out.put("success", true).put("id", id);
    }
}
