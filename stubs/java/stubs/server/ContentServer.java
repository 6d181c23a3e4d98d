// Stand-in for the app's lesson content server, which cannot be had here: NOT the real server.
// It serves the sample content in stubs/content (lessons 1 and 2) the way the app downloads it.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class ContentServer {
    private static final Pattern MEDIA_ZIP = Pattern.compile("media/(\\d+)\\.zip");
    private static ContentServer running;

    private final Path contentDir;
    private final String address;
    // "data/title0", "data/ivtitle0", ... -> bytes, encrypted once so iv and data always match
    private final Map<String, byte[]> data = new TreeMap<>();

    private ContentServer(Path contentDir, String address) throws Exception {
        this.contentDir = contentDir;
        this.address = address;
        encryptDataFiles();
        URI uri = URI.create(address);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), uri.getPort()), 0);
        server.createContext(uri.getPath(), exchange -> {
            try (exchange) {
                handle(exchange, exchange.getRequestURI().getPath().substring(uri.getPath().length()));
            }
        });
        server.start();
    }

    /** Starts the server once per JVM and returns the running one. */
    public static synchronized ContentServer start() {
        if (running == null) {
            String address = env("SPEAK_SERVER_ADDRESS");
            Path dir = Paths.get(System.getProperty("content.dir", "stubs/content")).toAbsolutePath().normalize();
            if (!Files.isDirectory(dir)) {
                throw new IllegalStateException("No content folder: " + dir);
            }
            try {
                running = new ContentServer(dir, address.endsWith("/") ? address : address + "/");
            } catch (Exception e) {
                throw new IllegalStateException("Cannot start the content server at " + address + ": " + e, e);
            }
        }
        return running;
    }

    public static void main(String[] args) {
        ContentServer server = start();
        System.out.println("Content server stand-in serving " + server.contentDir + " at " + server.address);
    }

    private static String env(String name) {
        String value = System.getenv(name);
        if (value == null || value.isEmpty()) {
            throw new IllegalStateException("Environment variable " + name + " is not set");
        }
        return value;
    }

    /** Encrypts every data/NAME.json into data/NAME and its IV into data/ivNAME, as Tools.decryptData reads them. */
    private void encryptDataFiles() throws Exception {
        SecretKeyFactory factory = SecretKeyFactory.getInstance(env("SPEAK_ALGORITHM"));
        PBEKeySpec spec = new PBEKeySpec(env("SPEAK_PASSWORD").toCharArray(),
                env("SPEAK_SALT").getBytes(StandardCharsets.UTF_8),
                Integer.parseInt(env("SPEAK_ITERATION_COUNT")), Integer.parseInt(env("SPEAK_KEY_LENGTH")));
        SecretKeySpec key = new SecretKeySpec(factory.generateSecret(spec).getEncoded(), "AES");
        SecureRandom random = new SecureRandom();
        List<Path> sources;
        try (Stream<Path> files = Files.list(contentDir.resolve("data"))) {
            sources = files.filter(f -> f.toString().endsWith(".json")).sorted().collect(Collectors.toList());
        }
        for (Path json : sources) {
            String name = json.getFileName().toString().replaceFirst("\\.json$", "");
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(env("SPEAK_TRANSFORMATION"));
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            data.put("data/" + name, cipher.doFinal(Files.readAllBytes(json)));
            data.put("data/iv" + name, iv);
        }
    }

    private void handle(HttpExchange exchange, String path) throws IOException {
        Map<String, byte[]> entries = new TreeMap<>();
        Matcher media = MEDIA_ZIP.matcher(path);
        if (path.equals("title.zip") || path.equals("lesson.zip")) {
            String kind = path.substring(0, path.length() - ".zip".length());
            data.forEach((name, bytes) -> {
                if (name.startsWith("data/" + kind) || name.startsWith("data/iv" + kind)) {
                    entries.put(name, bytes);
                }
            });
        } else if (path.equals("img.zip")) {
            addFiles(entries, contentDir.resolve("img"), contentDir);
        } else if (media.matches()) {
            addFiles(entries, contentDir.resolve("media").resolve(media.group(1)), contentDir.resolve("media"));
        } else if (data.containsKey(path)) {
            send(exchange, 200, data.get(path));
            return;
        } else {
            Path file = contentDir.resolve(path).normalize();
            if ((file.startsWith(contentDir.resolve("img")) || file.startsWith(contentDir.resolve("media")))
                    && Files.isRegularFile(file)) {
                send(exchange, 200, Files.readAllBytes(file));
                return;
            }
        }
        if (entries.isEmpty()) {
            send(exchange, 404, ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                out.putNextEntry(new ZipEntry(entry.getKey()));
                out.write(entry.getValue());
                out.closeEntry();
            }
        }
        send(exchange, 200, zip.toByteArray());
    }

    /** Adds every file under folder, named by its path relative to base with "/" separators. */
    private static void addFiles(Map<String, byte[]> entries, Path folder, Path base) throws IOException {
        if (!Files.isDirectory(folder)) {
            return;
        }
        try (Stream<Path> files = Files.walk(folder)) {
            for (Path file : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
                entries.put(base.relativize(file).toString().replace('\\', '/'), Files.readAllBytes(file));
            }
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        // -1: no body (an empty file); otherwise the exact length, never chunked
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
