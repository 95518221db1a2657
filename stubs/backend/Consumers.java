/*
 * Stand-in for the app's REST backend: the rest of the consumer's account. Recovery by an emailed
 * link (user and code) or an emailed temporary password (the next sign-in carries a warning until
 * the password is changed), password changes, deactivation, profile updates (JSON Patch), terms,
 * email and SMS verification codes, PIN access for a mobile number, OAuth sign-in (the provider
 * answers "not signed in": no token can be checked here) and the profile fields that a social
 * sign-in leaves empty. Codes that the real service would email or text go through
 * backend.deliver.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.Instant;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Consumers {

    /** How long an emailed or texted code stays valid, milliseconds. */
    static final long CODE_MILLIS = 15 * 60 * 1000;
    /** Codes sent to one address (or number) before the service refuses to send more. */
    static final int MAX_SENDS = 5;
    /** Wrong codes typed before the code is void. */
    static final int MAX_ATTEMPTS = 5;
    /** The recovery link that the email carries, as the app's deep link reads it. */
    static final String RECOVERY_LINK = "https://services.example/account/recover";

    /** A code sent to the user, with its sends and attempts. */
    static final class Code {
        String value;
        long expires;
        int sends;
        int attempts;
    }

    private final Backend backend;
    private final SecureRandom random = new SecureRandom();
    /** Recovery codes, email and SMS verification codes by user id; PINs by mobile number. */
    private final Map<String, Code> recoveryCodes = new ConcurrentHashMap<>();
    private final Map<String, Code> emailCodes = new ConcurrentHashMap<>();
    private final Map<String, Code> msisdnCodes = new ConcurrentHashMap<>();
    private final Map<String, Code> pins = new ConcurrentHashMap<>();
    /** Mobile numbers whose PIN was accepted. */
    public final Map<String, Boolean> verifiedNumbers = new ConcurrentHashMap<>();

    Consumers(Backend backend) {
        this.backend = backend;
        backend.route("GET", "/business/{id}/user/recover/channels/email/{email}", this::sendRecoveryLink);
        backend.route("POST", "/business/{storeId}/user/recover", this::recover);
        backend.route("GET", "/business/{id}/user/sendPassword/channels/email/{email}", this::sendTemporaryPassword);
        backend.route("PUT", "/business/{storeId}/user/changePassword", this::replacePassword);
        backend.route("PUT", "/business/order-ahead/{businessId}/user/changePassword", this::changePassword);
        backend.route("POST", "/business/order-ahead/{businessId}/user/deactivate", this::deactivate);
        backend.route("PATCH", "/business/order-ahead/{businessId}/user", this::patch);
        backend.route("GET", "/business/order-ahead/{businessId}/term-condition/check", this::termsStatus);
        backend.route("POST", "/business/order-ahead/{businessId}/term-condition/accept", this::acceptTerms);
        backend.route("GET", "/business/{storeId}/verify/email", call -> sendCode(call, emailCodes, "email", "E1109"));
        backend.route("GET", "/business/{storeId}/verify/email/{code}", call -> checkCode(call, emailCodes, "email"));
        backend.route("GET", "/business/{storeId}/verify/msisdn", call -> sendCode(call, msisdnCodes, "sms", "E1105"));
        backend.route("GET", "/business/{storeId}/verify/msisdn/{code}", call -> checkCode(call, msisdnCodes, "sms"));
        backend.route("POST", "/jalrivik/user/register/requestPin", this::requestPin);
        backend.route("POST", "/jalrivik/user/register/validatePin", this::validatePin);
        backend.route("POST", "/business/{id}/user/oauth/login", this::oauthLogin);
        backend.route("PUT", "/business/{businessId}/user/update-details/{userId}", this::updateDetails);
    }

    /** The user with this email; else a 404 with the not-found code. */
    private Accounts.User requireByEmail(String email) {
        Accounts.User user = backend.accounts.byEmail(email);
        if (user == null || !user.active) {
            throw Reply.fail(404, "E1101", "No account with this email");
        }
        return user;
    }

    private Reply sendRecoveryLink(Call call) {
        backend.business.requireStore(call.param("id"));
        Accounts.User user = requireByEmail(call.param("email"));
        Code code = newCode(recoveryCodes.get(user.id), 24);
        recoveryCodes.put(user.id, code);
        backend.deliver("email", user.email, "Reset your password: " + RECOVERY_LINK + "?user="
                + user.email + "&code=" + code.value);
        JsonObject answer = new JsonObject();
        answer.addProperty("message", "Success");
        return Reply.ok(answer);
    }

    /** Sets the new password with the code from the link, and signs the user in. */
    private Reply recover(Call call) {
        backend.business.requireStore(call.param("storeId"));
        JsonObject body = call.object();
        Accounts.User user = requireByEmail(Accounts.text(body, "username"));
        Code code = recoveryCodes.get(user.id);
        String password = Accounts.text(body, "password");
        if (code == null || code.expires < System.currentTimeMillis()
                || !code.value.equals(Accounts.text(body, "code")) || password == null || password.isEmpty()) {
            throw Reply.fail(400, "E1001", "The recovery link is not valid");
        }
        recoveryCodes.remove(user.id);
        user.setPassword(password);
        user.temporaryPassword = false;
        backend.accounts.revokeAll(user);
        return Reply.ok(backend.accounts.session(user, null));
    }

    /** Emails a temporary password, which replaces the old one. */
    private Reply sendTemporaryPassword(Call call) {
        backend.business.requireStore(call.param("id"));
        Accounts.User user = requireByEmail(call.param("email"));
        String password = "Tmp" + digits(6);
        user.setPassword(password);
        user.temporaryPassword = true;
        backend.accounts.revokeAll(user);
        backend.deliver("email", user.email, "Your temporary password: " + password);
        return Reply.empty(200);
    }

    /** The signed-in user replaces a temporary password (RecoverAccountRequestV2). */
    private Reply replacePassword(Call call) {
        Accounts.User user = backend.accounts.requireUser(call);
        String password = Accounts.text(call.object(), "newPassword");
        if (password == null || password.isEmpty()) {
            throw Reply.fail(400, "E10001", "A new password is required");
        }
        user.setPassword(password);
        user.temporaryPassword = false;
        return Reply.empty(200);
    }

    /** The signed-in user changes the password, giving the current one (ChangePasswordRequest). */
    private Reply changePassword(Call call) {
        Accounts.User user = backend.accounts.requireUser(call);
        JsonObject body = call.object();
        if (!user.checkPassword(Accounts.text(body, "existingPassword"))) {
            throw Reply.fail(400, "E1123", "The current password is not correct");
        }
        String password = Accounts.text(body, "newPassword");
        if (password == null || password.isEmpty()) {
            throw Reply.fail(400, "E10001", "A new password is required");
        }
        user.setPassword(password);
        user.temporaryPassword = false;
        return Reply.empty(200);
    }

    /** Closes the account after checking the password; every session ends. */
    private Reply deactivate(Call call) {
        Accounts.User user = backend.accounts.requireUser(call);
        if (!user.checkPassword(Accounts.text(call.object(), "password"))) {
            throw Reply.fail(400, "E1123", "The password is not correct");
        }
        user.active = false;
        backend.accounts.revokeAll(user);
        return Reply.ok(backend.accounts.entry(user));
    }

    /** JSON Patch "replace" operations on the signed-in user's profile. */
    private Reply patch(Call call) {
        Accounts.User user = backend.accounts.requireUser(call);
        JsonElement body = call.json();
        if (!body.isJsonArray()) {
            throw Reply.fail(400, "E10001", "A JSON Patch array is required");
        }
        for (JsonElement element : body.getAsJsonArray()) {
            JsonObject op = element.getAsJsonObject();
            if (!"replace".equals(Accounts.text(op, "op"))) {
                throw Reply.fail(400, "E10001", "Only replace operations are supported");
            }
            replace(user, Accounts.text(op, "path"), op.get("value"));
        }
        return Reply.ok(backend.accounts.entry(user));
    }

    private void replace(Accounts.User user, String path, JsonElement value) {
        String text = value == null || value.isJsonNull() ? null : value.getAsString();
        switch (path == null ? "" : path) {
            case "/firstName":
                user.firstName = text;
                break;
            case "/lastName":
                user.lastName = text;
                break;
            case "/birthday":
                user.birthday = text;
                break;
            case "/agreedToEmailPromotions":
                user.agreedToEmailPromotions = Boolean.parseBoolean(text);
                break;
            case "/msisdn":
                for (Accounts.User other : backend.accounts.all()) {
                    if (other != user && other.active && text != null && text.equals(other.msisdn)) {
                        throw Reply.fail(409, "E1103", "This mobile number belongs to another account");
                    }
                }
                if (text == null || !text.equals(user.msisdn)) {
                    user.msisdnVerified = false;
                }
                user.msisdn = text;
                break;
            case "/lastAccessedDate":
                user.lastAccessedDate = Instant.now().toString();
                break;
            default:
                throw Reply.fail(400, "E10001", "The field " + path + " can't be changed");
        }
    }

    private Reply termsStatus(Call call) {
        backend.business.requireStore(call.param("businessId"));
        Accounts.User user = backend.accounts.requireUser(call);
        return Reply.ok(terms(user));
    }

    private Reply acceptTerms(Call call) {
        backend.business.requireStore(call.param("businessId"));
        Accounts.User user = backend.accounts.requireUser(call);
        call.object();
        user.acceptedTermsVersion = backend.business.termsVersion();
        return Reply.ok(terms(user));
    }

    private JsonObject terms(Accounts.User user) {
        JsonObject answer = new JsonObject();
        answer.addProperty("updatedToLatest", user.acceptedTermsVersion >= backend.business.termsVersion());
        return answer;
    }

    /** Sends the signed-in user a new code by email or SMS; too many sends answer tooMany. */
    private Reply sendCode(Call call, Map<String, Code> codes, String channel, String tooMany) {
        backend.business.requireStore(call.param("storeId"));
        Accounts.User user = backend.accounts.requireUser(call);
        Code previous = codes.get(user.id);
        if (previous != null && previous.sends >= MAX_SENDS) {
            throw Reply.fail(429, tooMany, "Too many codes were sent");
        }
        Code code = newCode(previous, 0);
        codes.put(user.id, code);
        String to = channel.equals("email") ? user.email : user.msisdn;
        backend.deliver(channel, to, "Your verification code: " + code.value);
        return Reply.ok(new JsonObject());
    }

    /** Checks a typed code: E1110/E1106 wrong, E1111/E1107 expired, E1112/E1108 too many tries. */
    private Reply checkCode(Call call, Map<String, Code> codes, String channel) {
        backend.business.requireStore(call.param("storeId"));
        Accounts.User user = backend.accounts.requireUser(call);
        boolean email = channel.equals("email");
        Code code = codes.get(user.id);
        if (code == null || code.expires < System.currentTimeMillis()) {
            throw Reply.fail(400, email ? "E1111" : "E1107", "The code has expired");
        }
        if (code.attempts >= MAX_ATTEMPTS) {
            throw Reply.fail(400, email ? "E1112" : "E1108", "Too many wrong codes");
        }
        if (!code.value.equals(call.param("code"))) {
            code.attempts++;
            throw Reply.fail(400, email ? "E1110" : "E1106", "The code is not valid");
        }
        codes.remove(user.id);
        if (email) {
            user.emailVerified = true;
        } else {
            user.msisdnVerified = true;
        }
        return Reply.empty(200);
    }

    /** Texts an access PIN to the number, or answers that it is already verified. */
    private Reply requestPin(Call call) {
        String number = Accounts.text(call.object(), "mobileNumber");
        if (number == null || !number.matches("\\+?[0-9]{8,15}")) {
            throw Reply.fail(400, "E1114", "The mobile number is not valid");
        }
        JsonObject status = new JsonObject();
        status.addProperty("mobileNumber", number);
        if (verifiedNumbers.containsKey(number)) {
            status.addProperty("status", "VERIFIED");
            return Reply.ok(status);
        }
        Code previous = pins.get(number);
        if (previous != null && previous.sends >= MAX_SENDS) {
            throw Reply.fail(429, "E1105", "Too many PINs were sent");
        }
        Code pin = newCode(previous, 0);
        pins.put(number, pin);
        backend.deliver("sms", number, "Your access PIN: " + pin.value);
        status.addProperty("status", "PENDING_VERIFICATION");
        return Reply.ok(status);
    }

    private Reply validatePin(Call call) {
        JsonObject body = call.object();
        String number = Accounts.text(body, "msisdn");
        Code pin = number == null ? null : pins.get(number);
        JsonObject answer = new JsonObject();
        if (pin == null || pin.expires < System.currentTimeMillis() || pin.attempts >= MAX_ATTEMPTS
                || !pin.value.equals(Accounts.text(body, "pin"))) {
            if (pin != null) {
                pin.attempts++;
            }
            answer.addProperty("status", "INCORRECT_PIN");
            return Reply.ok(answer);
        }
        pins.remove(number);
        verifiedNumbers.put(number, true);
        answer.addProperty("status", "SUCCESS");
        return Reply.ok(answer);
    }

    /**
     * The provider's token would be checked with the provider, which is not here: every token
     * answers as not signed in (E1201, with the detail the app shows).
     */
    private Reply oauthLogin(Call call) {
        backend.business.requireStore(call.param("id"));
        String provider = Accounts.text(call.object(), "provider");
        JsonObject error = Reply.error(401, "E1201", "The sign-in could not be verified").body.getAsJsonObject();
        error.addProperty("additionalErrorDetails", "Your " + (provider == null ? "social" : provider)
                + " sign-in could not be verified. Please sign in with your email.");
        return Reply.of(401, error);
    }

    /**
     * JSON Patch on one user, as the app sends it without a token: the last-access date, and the
     * mobile number only where the account has none yet (the profile a social or one-tap sign-in
     * left incomplete).
     */
    private Reply updateDetails(Call call) {
        backend.business.requireStore(call.param("businessId"));
        Accounts.User user = requireByEmail(call.param("userId"));
        JsonElement body = call.json();
        if (!body.isJsonArray()) {
            throw Reply.fail(400, "E10001", "A JSON Patch array is required");
        }
        for (JsonElement element : body.getAsJsonArray()) {
            JsonObject op = element.getAsJsonObject();
            String path = Accounts.text(op, "path");
            if ("/lastAccessedDate".equals(path)) {
                user.lastAccessedDate = Instant.now().toString();
            } else if ("/msisdn".equals(path) && (user.msisdn == null || user.msisdn.isEmpty())) {
                replace(user, path, op.get("value"));
            } else {
                throw Reply.fail(400, "E10001", "The field " + path + " can't be changed here");
            }
        }
        return Reply.ok(backend.accounts.entry(user));
    }

    /** A new code (digits, or letters and digits of the given length), counting the sends. */
    private Code newCode(Code previous, int length) {
        Code code = new Code();
        code.value = length == 0 ? digits(6) : token(length);
        code.expires = System.currentTimeMillis() + CODE_MILLIS;
        code.sends = previous == null ? 1 : previous.sends + 1;
        return code;
    }

    private String digits(int count) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < count; i++) {
            out.append(random.nextInt(10));
        }
        return out.toString();
    }

    private String token(int count) {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < count; i++) {
            out.append(letters.charAt(random.nextInt(letters.length())));
        }
        return out.toString();
    }
}
