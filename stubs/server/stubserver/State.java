/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * All data of the stand-in server, in memory: loaded from seed.json at start, changed by the
 * endpoints, gone when the server stops. Every method that touches mutable data is synchronized.
 */
public class State {
    /** System property naming the seed file; checked before the default path. */
    public static final String SEED_PROPERTY = "stubserver.seed";
    /** Default seed file, relative to the working directory (Maven runs from the project root). */
    public static final String DEFAULT_SEED = "stubs/server/seed.json";
    /** How long an SMS code stays valid. */
    public static final long SMS_CODE_TTL_MILLIS = 5 * 60 * 1000L;

    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final Clock clock;
    private final SecureRandom random = new SecureRandom();

    private final List<Province> provinces;
    private final Map<Integer, User> usersById = new LinkedHashMap<>();
    private final Map<String, User> usersByPhone = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, SmsCode> smsCodes = new HashMap<>();
    private final Map<String, String> lastSmsCodes = new HashMap<>();
    private int nextUserId = 1;

    /** Shape of seed.json. */
    static class SeedFile {
        List<Province> provinces;
        List<User> users;
    }

    State(SeedFile seed, Clock clock) {
        this.clock = clock;
        List<Province> loaded = seed.provinces == null ? new ArrayList<>() : new ArrayList<>(seed.provinces);
        Set<Integer> provinceIds = new HashSet<>();
        Set<String> subjectIds = new HashSet<>();
        for (Province province : loaded) {
            if (!provinceIds.add(province.id)) {
                throw new IllegalStateException("seed: duplicate province id " + province.id);
            }
            if (province.initial == null || province.initial.isEmpty() || province.name == null) {
                throw new IllegalStateException("seed: province " + province.id + " needs an initial and a name");
            }
            if (province.subjects == null) {
                province.subjects = new ArrayList<>();
            }
            for (Subject subject : province.subjects) {
                if (subject.id == null || !subjectIds.add(subject.id)) {
                    throw new IllegalStateException("seed: missing or duplicate subject id " + subject.id);
                }
            }
        }
        this.provinces = Collections.unmodifiableList(loaded);
        if (seed.users != null) {
            for (User user : seed.users) {
                if (usersById.containsKey(user.id) || usersByPhone.containsKey(user.phone)) {
                    throw new IllegalStateException("seed: duplicate user id or phone " + user.id + "/" + user.phone);
                }
                usersById.put(user.id, user);
                usersByPhone.put(user.phone, user);
                nextUserId = Math.max(nextUserId, user.id + 1);
            }
        }
    }

    /** Loads a seed file (UTF-8 JSON). */
    public static State load(Path seedFile, Clock clock) {
        try (Reader reader = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            SeedFile seed = Json.GSON.fromJson(reader, SeedFile.class);
            if (seed == null) {
                throw new IllegalStateException("seed file is empty: " + seedFile);
            }
            return new State(seed, clock);
        } catch (IOException | JsonParseException e) {
            throw new IllegalStateException("cannot read seed file " + seedFile + ": " + e.getMessage(), e);
        }
    }

    /** The seed file: the system property stubserver.seed if set, else stubs/server/seed.json. */
    public static Path findSeedFile() {
        String property = System.getProperty(SEED_PROPERTY);
        if (property != null && !property.isBlank()) {
            Path path = Paths.get(property);
            if (!Files.isRegularFile(path)) {
                throw new IllegalStateException("seed file from -D" + SEED_PROPERTY + " not found: " + path.toAbsolutePath());
            }
            return path;
        }
        Path path = Paths.get(DEFAULT_SEED);
        if (!Files.isRegularFile(path)) {
            throw new IllegalStateException("seed file not found: " + path.toAbsolutePath()
                    + " (run from the project root or set -D" + SEED_PROPERTY + "=/path/to/seed.json)");
        }
        return path;
    }

    public long now() {
        return clock.millis();
    }

    public String nowText() {
        return LocalDateTime.now(clock).format(TIME_FORMAT);
    }

    // ---- provinces and subjects ----

    public List<Province> provinces() {
        return provinces;
    }

    // ---- SMS codes ----

    /** Makes a new 6-digit code for the phone, replacing an earlier one. */
    public synchronized String issueSmsCode(String phone) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(phone, new SmsCode(phone, code, now() + SMS_CODE_TTL_MILLIS));
        lastSmsCodes.put(phone, code);
        return code;
    }

    /** True if the code is the phone's current, unexpired code; a matching code is used up. */
    public synchronized boolean useSmsCode(String phone, String code) {
        SmsCode sent = smsCodes.get(phone);
        if (sent == null) {
            return false;
        }
        if (now() > sent.expiresAt) {
            smsCodes.remove(phone);
            return false;
        }
        if (!sent.code.equals(code)) {
            return false;
        }
        smsCodes.remove(phone);
        return true;
    }

    /** The last code made for the phone (as printed to the log), or null. */
    public synchronized String lastSmsCode(String phone) {
        return lastSmsCodes.get(phone);
    }

    // ---- users and sessions ----

    public synchronized User userById(int id) {
        return usersById.get(id);
    }

    public synchronized User userByPhone(String phone) {
        return usersByPhone.get(phone);
    }

    /** Finds the user with this phone, or registers one (nickName "用户" + last 4 digits, 0 credits). */
    public synchronized User findOrRegister(String phone) {
        User user = usersByPhone.get(phone);
        if (user != null) {
            return user;
        }
        user = new User();
        user.id = nextUserId++;
        user.phone = phone;
        user.nickName = "用户" + phone.substring(Math.max(0, phone.length() - 4));
        user.credits = 0;
        user.registerTime = nowText();
        usersById.put(user.id, user);
        usersByPhone.put(phone, user);
        return user;
    }

    /**
     * Opens a new session for the user and returns it; earlier sessions stay valid.
     * registrationId (the app's push id) is kept on the user when given.
     */
    public synchronized Session createSession(User user, String registrationId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        Session session = new Session(token, user.id);
        sessions.put(token, session);
        user.lastLoginTime = nowText();
        if (registrationId != null && !registrationId.isEmpty()) {
            user.registrationId = registrationId;
        }
        return session;
    }

    /** The user of a session token, or null for guests and unknown tokens. */
    public synchronized User userForToken(String token) {
        if (token == null) {
            return null;
        }
        Session session = sessions.get(token);
        return session == null ? null : usersById.get(session.userId);
    }

    /** The logged-in user of the request; otherwise ends the call with S=5001 "请先登录". */
    public User requireUser(Request request) {
        User user = userForToken(request.token());
        if (user == null) {
            throw new ApiException(5001, "请先登录");
        }
        return user;
    }
}
