// Stand-in for a callable function (firebase-functions is not served): the functions the app calls, done on this machine.
//   getTime: {"time": this machine's clock in milliseconds}.
//   requestPasswordResetCode {email, username, roleCode, userId}: makes a 6-digit code, valid for 15 minutes, keeps it
//     with the request in the Firestore stand-in (PASSWORD_RESET_CODES/<email>) for the next step of the reset, and logs
//     it where a mail would have carried it; a new request for the same e-mail within 60 s is refused (RESOURCE_EXHAUSTED).
//   confirmPasswordReset {email, token, ...}: takes the one-time token that the reset's web function stand-in
//     (netlify.functions.PasswordResetCodeServer) gave for a right code; a token that is wrong or expired is refused
//     (INVALID_ARGUMENT), a right one ends the reset (its record is removed) and is answered {"confirmed": true}.
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.LoggerFactory;

public class HttpsCallableReference {

    private static final String RESET_CODES = "PASSWORD_RESET_CODES";
    private static final long RESET_CODE_VALID_SECONDS = 15 * 60;
    private static final long RESET_CODE_INTERVAL_SECONDS = 60;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    public Task<HttpsCallableResult> call() {
        return call(null);
    }

    public Task<HttpsCallableResult> call(Object data) {
        try {
            switch (name) {
                case "getTime":
                    return Tasks.forResult(new HttpsCallableResult(Collections.singletonMap("time", System.currentTimeMillis())));
                case "requestPasswordResetCode":
                    return Tasks.forResult(new HttpsCallableResult(requestPasswordResetCode(data)));
                case "confirmPasswordReset":
                    return Tasks.forResult(new HttpsCallableResult(confirmPasswordReset(data)));
                default:
                    throw new FirebaseFunctionsException("Function " + name + " does not exist on this machine", FirebaseFunctionsException.Code.NOT_FOUND);
            }
        } catch (FirebaseFunctionsException e) {
            return Tasks.forException(e);
        }
    }

    private static synchronized Object requestPasswordResetCode(Object data) throws FirebaseFunctionsException {
        Object email = data instanceof Map ? ((Map<?, ?>) data).get("email") : null;
        if (!(email instanceof String) || ((String) email).trim().isEmpty() || ((String) email).contains("/")) {
            throw new FirebaseFunctionsException("A valid email is required", FirebaseFunctionsException.Code.INVALID_ARGUMENT);
        }
        DocumentReference document = FirebaseFirestore.getInstance().collection(RESET_CODES).document((String) email);
        Timestamp now = Timestamp.now();
        DocumentSnapshot previous = document.get().getResult();
        Object requestedAt = previous.exists() ? previous.get("createdAt") : null;
        if (requestedAt instanceof Timestamp) {
            long waited = now.getSeconds() - ((Timestamp) requestedAt).getSeconds();
            if (waited < RESET_CODE_INTERVAL_SECONDS) {
                throw new FirebaseFunctionsException("Too many requests. Try again in " + (RESET_CODE_INTERVAL_SECONDS - waited) + " seconds.",
                        FirebaseFunctionsException.Code.RESOURCE_EXHAUSTED);
            }
        }
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        Map<String, Object> request = new HashMap<>();
        for (String key : new String[]{"username", "roleCode", "userId"}) {
            request.put(key, ((Map<?, ?>) data).get(key));
        }
        request.put("email", email);
        request.put("code", code);
        request.put("createdAt", now);
        request.put("expiresAt", new Timestamp(now.getSeconds() + RESET_CODE_VALID_SECONDS, 0));
        document.set(request);
        LoggerFactory.getLogger(FirebaseFunctions.class).info("Password reset code for {}: {}", email, code);
        return Collections.singletonMap("sent", true);
    }

    private static synchronized Object confirmPasswordReset(Object data) throws FirebaseFunctionsException {
        Object email = data instanceof Map ? ((Map<?, ?>) data).get("email") : null;
        Object token = data instanceof Map ? ((Map<?, ?>) data).get("token") : null;
        if (!(email instanceof String) || ((String) email).isEmpty() || ((String) email).contains("/") || !(token instanceof String)) {
            throw new FirebaseFunctionsException("A valid email and token are required", FirebaseFunctionsException.Code.INVALID_ARGUMENT);
        }
        DocumentReference document = FirebaseFirestore.getInstance().collection(RESET_CODES).document((String) email);
        DocumentSnapshot reset = document.get().getResult();
        Object expiresAt = reset.exists() ? reset.get("tokenExpiresAt") : null;
        if (!token.equals(reset.exists() ? reset.get("token") : null)
                || !(expiresAt instanceof Timestamp) || ((Timestamp) expiresAt).compareTo(Timestamp.now()) <= 0) {
            throw new FirebaseFunctionsException("Invalid or expired reset token", FirebaseFunctionsException.Code.INVALID_ARGUMENT);
        }
        document.delete();
        return Collections.singletonMap("confirmed", true);
    }
}
