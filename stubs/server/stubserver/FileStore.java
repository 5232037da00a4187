/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The folder behind {@code <origin>/files/<name>}: a temporary directory made at start, holding
 * uploads and the update APK, removed again when the server stops. Names are flat (no folders).
 */
public class FileStore {
    private static final Pattern SAFE_NAME = Pattern.compile("[A-Za-z0-9][A-Za-z0-9._-]{0,120}");
    private static final Pattern SAFE_EXTENSION = Pattern.compile("[a-z0-9]{1,8}");

    private final Path dir;

    private FileStore(Path dir) {
        this.dir = dir;
    }

    /** Makes a new empty temporary folder. */
    public static FileStore createTemporary() {
        try {
            return new FileStore(Files.createTempDirectory("stubserver-files"));
        } catch (IOException e) {
            throw new UncheckedIOException("cannot create the files folder", e);
        }
    }

    public Path dir() {
        return dir;
    }

    /**
     * Stores bytes under a new unique name that keeps the extension of originalName (a file name
     * or path, possibly URL-encoded by the caller) and returns that name.
     */
    public String store(byte[] data, String originalName) {
        String name = UUID.randomUUID().toString().replace("-", "") + extensionOf(originalName);
        write(name, data);
        return name;
    }

    /** Writes a file under a fixed name (replacing an earlier one). */
    public void write(String name, byte[] data) {
        if (!isSafeName(name)) {
            throw new IllegalArgumentException("bad file name: " + name);
        }
        try {
            Files.write(dir.resolve(name), data);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot write " + name, e);
        }
    }

    /** The bytes of a stored file, or null when there is none by that name. */
    public byte[] read(String name) {
        if (!isSafeName(name)) {
            return null;
        }
        Path file = dir.resolve(name);
        if (!Files.isRegularFile(file)) {
            return null;
        }
        try {
            return Files.readAllBytes(file);
        } catch (IOException e) {
            return null;
        }
    }

    /** Deletes the folder and everything in it (nothing happens when it is gone already). */
    public void deleteAll() {
        if (!Files.isDirectory(dir)) {
            return;
        }
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dir)) {
            for (Path file : files) {
                Files.deleteIfExists(file);
            }
            Files.deleteIfExists(dir);
        } catch (IOException e) {
            System.err.println("[files] cannot remove " + dir + ": " + e);
        }
    }

    /** A content type for a stored name, by its extension. */
    public static String contentType(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".png")) {
            return "image/png";
        }
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (lower.endsWith(".gif")) {
            return "image/gif";
        }
        if (lower.endsWith(".webp")) {
            return "image/webp";
        }
        if (lower.endsWith(".mp4")) {
            return "video/mp4";
        }
        if (lower.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        return "application/octet-stream";
    }

    /**
     * A small zip file (an APK is a zip) standing in for an app package: one text entry naming
     * the version. Only its download matters; nothing installs it.
     */
    public static byte[] packageBytes(String version) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write(("Stand-in update package, version " + version + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    /** Stand-in content of a seed video file: 64 KB that name it (nothing here decodes video). */
    public static byte[] videoBytes(String name) {
        byte[] line = ("Stand-in video file " + name + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] bytes = new byte[64 * 1024];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = line[i % line.length];
        }
        return bytes;
    }

    static boolean isSafeName(String name) {
        return name != null && SAFE_NAME.matcher(name).matches() && !name.contains("..");
    }

    /** ".png" for "a%2Fb%2Fphoto.PNG" or "/x/photo.png"; "" when there is no usable extension. */
    static String extensionOf(String originalName) {
        if (originalName == null) {
            return "";
        }
        String name = Request.decode(originalName);
        int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        name = name.substring(slash + 1);
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1) {
            return "";
        }
        String extension = name.substring(dot + 1).toLowerCase(Locale.ROOT);
        return SAFE_EXTENSION.matcher(extension).matches() ? "." + extension : "";
    }
}
