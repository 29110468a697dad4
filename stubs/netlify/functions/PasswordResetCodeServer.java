// Stand-in for the password reset's web function (a Netlify function of the app's maker, outside code that is not in
// the tree and not to be had): a small HTTP server on this machine's loopback interface. The app reaches it at the
// address kept in its NETLIFY_FUNCTIONS_URL setting; start() answers that address.
//   POST /verify-password-reset-code {email, code, username, roleCode, userId}: checks the code that the
//     requestPasswordResetCode function (the Cloud Functions stand-in) issued for the mail and keeps in the Firestore
//     stand-in (PASSWORD_RESET_CODES/<email>): asked for the same user, the same code, not expired. A right code is
//     used up and answered 200 {"token"} with a one-time token, valid 15 minutes, that confirmPasswordReset takes;
//     anything else is answered 400 {"error"}. The app also reads an optional "passwordHash", which this server does
//     not send.
package netlify.functions;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public final class PasswordResetCodeServer {

    public static final String VERIFY_ENDPOINT = "verify-password-reset-code";
    private static final String RESET_CODES = "PASSWORD_RESET_CODES";
    private static final long TOKEN_VALID_SECONDS = 15 * 60;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer server;

    private PasswordResetCodeServer(HttpServer server) {
        this.server = server;
    }

    /** Starts a server on a free loopback port. */
    public static PasswordResetCodeServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/" + VERIFY_ENDPOINT, PasswordResetCodeServer::handleVerify);
        server.start();
        return new PasswordResetCodeServer(server);
    }

    /** The address the app's setting takes. */
    public String getBaseUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private static void handleVerify(HttpExchange exchange) throws IOException {
        int status;
        JSONObject answer = new JSONObject();
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                status = 405;
                answer.put("error", "POST only");
            } else {
                String token = verify(new JSONObject(read(exchange.getRequestBody())));
                if (token != null) {
                    status = 200;
                    answer.put("token", token);
                } else {
                    status = 400;
                    answer.put("error", "Invalid or expired code");
                }
            }
        } catch (JSONException e) {
            status = 400;
            answer = new JSONObject(Map.of("error", "A JSON body is required"));
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Checks the request's code; a right one is used up and a token for the next step is kept and answered. */
    static synchronized String verify(JSONObject request) {
        String email = request.optString("email");
        String code = request.optString("code");
        if (email.isEmpty() || email.contains("/") || code.isEmpty()) {
            return null;
        }
        DocumentReference document = FirebaseFirestore.getInstance().collection(RESET_CODES).document(email);
        DocumentSnapshot issued = document.get().getResult();
        if (!issued.exists() || !code.equals(issued.getString("code"))) {
            return null;
        }
        Object expiresAt = issued.get("expiresAt");
        Timestamp now = Timestamp.now();
        if (!(expiresAt instanceof Timestamp) || ((Timestamp) expiresAt).compareTo(now) <= 0) {
            return null;
        }
        // The code was asked for one user of the device; it checks for that user only.
        if (!sameValue(issued.get("username"), request.opt("username"))
                || !sameValue(issued.get("userId"), request.opt("userId"))
                || !sameValue(issued.get("roleCode"), request.opt("roleCode"))) {
            return null;
        }
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        Map<String, Object> verified = new HashMap<>(issued.getData());
        verified.remove("code");
        verified.put("token", token.toString());
        verified.put("tokenExpiresAt", new Timestamp(now.getSeconds() + TOKEN_VALID_SECONDS, 0));
        document.set(verified);
        return token.toString();
    }

    /** Numbers compare by value (the JSON body and the stored request may hold them as different types). */
    private static boolean sameValue(Object stored, Object sent) {
        if (stored instanceof Number && sent instanceof Number) {
            return ((Number) stored).longValue() == ((Number) sent).longValue();
        }
        return Objects.equals(stored == null ? null : String.valueOf(stored), sent == null || sent == JSONObject.NULL ? null : String.valueOf(sent));
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8);
    }
}
