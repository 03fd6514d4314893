/*
 * Stand-in for the reader service, its upload page and its plist host, which can't be had here:
 * a JDK com.sun.net.httpserver on 127.0.0.1 at a free port, started in-process by the start and by
 * the tests, with its data in stubs/data/reader-service.json. Every answer is computed from that
 * data and the request: accounts from signup, tokens from login, filtered searches, redirects and
 * Range for the book archives (zips of MP3 chapters made with jump3r at start), checked uploads.
 * It speaks the JSON shape of it.evtevik.models; application errors come as 200 with "errors".
 */
package readerservice;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import de.sciss.jump3r.lowlevel.LameEncoder;

import it.evtevik.classes.ConnectionWrappers;
import it.evtevik.classes.User;
import it.evtevik.lions.InviaTracciaActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.sound.sampled.AudioFormat;

public class ReaderService {

    static final String API = "/api/v1/";
    static final String UPLOAD = "/provini/sendMail.php";
    static final Map<String, List<String>> UPLOAD_FIELDS = Map.of(
            "provino", List.of("nome", "cognome", "email", "telefono", "citta", "provincia"),
            "brano", List.of("donatore", "citta", "provincia", "titolo", "autore", "brano", "isbn"));

    static class Account {
        String username, password, email, name, last_name, uicCode, phone;
        Integer disability_id;
        transient Set<String> downloaded = new LinkedHashSet<>();
    }

    static class Category {
        String id, name, parent_id;
    }

    static class Language {
        String id, name;
    }

    static class Disability {
        Integer id;
        String name;
    }

    static class Book {
        String codice, title, author, description, category, language;
        int chapters;
    }

    static class Data {
        List<Account> accounts;
        List<Disability> disabilities;
        List<Category> categories;
        List<Language> languages;
        List<Book> books;
    }

    private final Gson gson = new Gson();
    private final Data data;
    private final Map<String, Account> tokens = new ConcurrentHashMap<>();
    private final Map<String, byte[]> zips = new HashMap<>();
    private final HttpServer server;
    /** Where accepted uploads are stored. */
    public final File uploads;

    public static ReaderService start() throws IOException {
        return new ReaderService(new File("stubs/data/reader-service.json"));
    }

    ReaderService(File dataFile) throws IOException {
        data = gson.fromJson(Files.readString(dataFile.toPath()), Data.class);
        for (Book book : data.books)
            zips.put(book.codice, zip(book));
        uploads = Files.createTempDirectory("uploads").toFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    /** Points the app's settings (REST API and catalog, uploads, user plists) at this server. */
    public ReaderService pointAppAt() {
        ConnectionWrappers.URL = baseUrl() + API.substring(1);
        InviaTracciaActivity.UPLOAD_URL = baseUrl() + UPLOAD.substring(1);
        User.prefixPlistUrl = baseUrl() + "utenti/";
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        try {
            if (path.startsWith("/files/") && path.endsWith(".zip"))
                serveZip(ex, path.substring(7, path.length() - 4));
            else if (path.equals(UPLOAD) && method.equals("POST"))
                upload(ex);
            else if (path.startsWith("/utenti/") && path.endsWith(".plist"))
                userPlist(ex, path.substring(8, path.length() - 6));
            else if (path.equals(API) && method.equals("GET"))
                send(ex, 200, "text/xml; charset=UTF-8", plist(data.books));
            else if (path.startsWith(API))
                api(ex, method, path.substring(API.length()));
            else
                send(ex, 404, "text/plain", "Not found");
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", e.toString());
        }
    }

    private void api(HttpExchange ex, String method, String function) throws IOException {
        JsonObject body = method.equals("GET") ? new JsonObject()
                : gson.fromJson(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
        if (body == null)
            body = new JsonObject();
        Account account = tokens.get(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
        Map<String, Object> answer = new LinkedHashMap<>();
        String download = function.matches("books/[^/]+/download") ? function.split("/")[1] : null;

        if (function.equals("login") && method.equals("POST")) {
            for (Account a : data.accounts)
                if ((a.username.equals(text(body, "username")) || a.email.equalsIgnoreCase(text(body, "username")))
                        && a.password.equals(text(body, "password"))) {
                    String token = UUID.randomUUID().toString();
                    tokens.put(token, a);
                    answer.put("token", token);
                }
            if (answer.isEmpty())
                answer.put("errors", "Username o password errati");
        } else if (function.equals("user") && method.equals("POST")) {
            Account created = gson.fromJson(body, Account.class);
            for (String field : List.of("name", "last_name", "email", "username", "password", "disability_id"))
                if (text(body, field).isBlank())
                    answer.putIfAbsent("errors", "Campo obbligatorio mancante: " + field);
            for (Account a : data.accounts)
                if (a.username.equalsIgnoreCase(text(body, "username")))
                    answer.putIfAbsent("errors", "Username già in uso");
                else if (a.email.equalsIgnoreCase(text(body, "email")))
                    answer.putIfAbsent("errors", "Email già registrata");
            if (answer.isEmpty()) {
                created.downloaded = new LinkedHashSet<>();
                data.accounts.add(created);
                answer.put("message", "Utente registrato");
            }
        } else if (function.equals("recover_password") && method.equals("POST")) {
            answer.put("errors", "Email non registrata");
            for (Account a : data.accounts)
                if (a.email.equalsIgnoreCase(text(body, "email"))) {
                    answer.remove("errors");
                    answer.put("message", "Password inviata a " + a.email);
                }
        } else if (function.equals("disabilities") && method.equals("GET")) {
            answer.put("data", data.disabilities);
        } else if (account == null) {
            if (download != null) {
                send(ex, 401, "text/plain", "Token non valido");
                return;
            }
            answer.put("errors", "Token non valido");
        } else if (function.equals("me/change_password") && method.equals("PUT")) {
            if (text(body, "password").isBlank())
                answer.put("errors", "La password è obbligatoria");
            else if (!text(body, "password").equals(text(body, "password_confirmation")))
                answer.put("errors", "Le password non coincidono");
            else {
                account.password = text(body, "password");
                answer.put("message", "Password cambiata");
            }
        } else if (function.equals("categories") && method.equals("GET")) {
            answer.put("data", data.categories);
        } else if (function.equals("languages") && method.equals("GET")) {
            answer.put("data", data.languages);
        } else if (function.equals("books") && method.equals("GET")) {
            answer.put("data", search(query(ex)));
        } else if (download != null && zips.containsKey(download)) {
            account.downloaded.add(download);
            ex.getResponseHeaders().set("Location", baseUrl() + "files/" + download + ".zip");
            send(ex, 302, "text/plain", "");
            return;
        } else {
            send(ex, 404, "text/plain", "Not found");
            return;
        }
        send(ex, 200, "application/json; charset=UTF-8", gson.toJson(answer));
    }

    private static String text(JsonObject body, String field) {
        return body.has(field) && !body.get(field).isJsonNull() ? body.get(field).getAsString() : "";
    }

    private List<Map<String, String>> search(Map<String, String> query) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Book book : data.books) {
            Category category = category(book.category);
            boolean match = contains(book.title, query.get("title")) && contains(book.author, query.get("author"))
                    && contains(book.description, query.get("description"))
                    && (query.get("category") == null || query.get("category").equals(category.id)
                    || query.get("category").equals(category.parent_id))
                    && (query.get("language") == null || query.get("language").equals(book.language));
            if (!match)
                continue;
            Map<String, String> libro = new LinkedHashMap<>();
            libro.put("title", book.title);
            libro.put("author", book.author);
            libro.put("description", book.description);
            libro.put("categoria", category.parent_id != null ? category(category.parent_id).name : category.name);
            libro.put("sottocategoria", category.name);
            libro.put("lingua", language(book.language));
            libro.put("link", baseUrl() + API.substring(1) + "books/" + book.codice + "/download");
            found.add(libro);
        }
        return found;
    }

    private static boolean contains(String value, String wanted) {
        return wanted == null || value.toLowerCase().contains(wanted.toLowerCase());
    }

    private Category category(String id) {
        return data.categories.stream().filter(c -> c.id.equals(id)).findFirst().orElseThrow();
    }

    private String language(String id) {
        return data.languages.stream().filter(l -> l.id.equals(id)).findFirst().orElseThrow().name;
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null)
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        return query;
    }

    /** The catalog format ResultListParser reads: one dict of key/string pairs a book. */
    private String plist(List<Book> books) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\"><array>\n");
        for (Book book : books) {
            Map<String, String> entry = new LinkedHashMap<>();
            entry.put("titolo", book.title);
            entry.put("autore", book.author);
            entry.put("materia", category(book.category).name);
            entry.put("lingua", language(book.language));
            entry.put("descrizione", book.description);
            entry.put("dimensione", String.format(java.util.Locale.ROOT, "%.2f", zips.get(book.codice).length / 1048576.0));
            entry.put("link", baseUrl() + "files/" + book.codice + ".zip");
            entry.put("codice", book.codice);
            xml.append("<dict>");
            entry.forEach((k, v) -> xml.append("<key>").append(k).append("</key><string>").append(escape(v)).append("</string>"));
            xml.append("</dict>\n");
        }
        return xml.append("</array></plist>\n").toString();
    }

    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private void userPlist(HttpExchange ex, String email) throws IOException {
        for (Account a : data.accounts)
            if (a.email.equalsIgnoreCase(URLDecoder.decode(email, StandardCharsets.UTF_8))) {
                List<Book> books = new ArrayList<>();
                for (Book book : data.books)
                    if (a.downloaded.contains(book.codice))
                        books.add(book);
                send(ex, 200, "text/xml; charset=UTF-8", plist(books));
                return;
            }
        send(ex, 404, "text/plain", "Utente sconosciuto");
    }

    private void serveZip(HttpExchange ex, String codice) throws IOException {
        byte[] zip = zips.get(codice);
        if (zip == null) {
            send(ex, 404, "text/plain", "Not found");
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.substring(6, range.length() - 1)) : 0;
        ex.getResponseHeaders().set("Content-Type", "application/zip");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (from >= zip.length && range != null) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + zip.length);
            ex.sendResponseHeaders(416, -1);
            ex.close();
            return;
        }
        if (range != null)
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (zip.length - 1) + "/" + zip.length);
        ex.sendResponseHeaders(range != null ? 206 : 200, zip.length - from);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(zip, from, zip.length - from);
        } catch (IOException closedByClient) {
            // a paused download closes the connection mid-body
        }
    }

    private void upload(HttpExchange ex) throws IOException {
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> fields = new HashMap<>();
        byte[] audio = null;
        String audioName = null;
        int b = contentType.indexOf("boundary=");
        if (b >= 0) {
            byte[] body = ex.getRequestBody().readAllBytes();
            byte[] delimiter = ("--" + contentType.substring(b + 9)).getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, delimiter, 0);
            while (start >= 0) {
                int headerStart = start + delimiter.length + 2;
                int next = indexOf(body, delimiter, headerStart);
                if (next < 0)
                    break;
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
                String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
                String name = headers.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
                if (headers.contains("filename=\"")) {
                    audio = content;
                    audioName = new File(headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1")).getName();
                } else
                    fields.put(name, new String(content, StandardCharsets.UTF_8));
                start = next;
            }
        }
        String error = "";
        List<String> required = UPLOAD_FIELDS.get(String.valueOf(fields.get("type")));
        if (required == null)
            error = "Tipo non valido";
        else
            for (String field : required)
                if (fields.getOrDefault(field, "").isBlank() && error.isEmpty())
                    error = "Campo mancante: " + field;
        if (error.isEmpty() && (audio == null || audio.length < 4 || !isMp3(audio)))
            error = "File audio mancante o non MP3";
        if (error.isEmpty())
            Files.write(new File(uploads, fields.get("type") + "-" + audioName).toPath(), audio);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("result", error.isEmpty());
        answer.put("error", error);
        send(ex, 200, "application/json", gson.toJson(answer));
    }

    private static boolean isMp3(byte[] audio) {
        return (audio[0] == 'I' && audio[1] == 'D' && audio[2] == '3') || ((audio[0] & 0xff) == 0xff && (audio[1] & 0xe0) == 0xe0);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** The book's archive: a zip of MP3 chapters named <codice>_NN.mp3, each a tone of its own pitch. */
    private static byte[] zip(Book book) throws IOException {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (int chapter = 1; chapter <= book.chapters; chapter++) {
                out.putNextEntry(new ZipEntry(String.format("%s_%02d.mp3", book.codice, chapter)));
                out.write(tone(220 * chapter, 2));
                out.closeEntry();
            }
        }
        return zip.toByteArray();
    }

    /** A sine tone encoded as 8 kHz mono MP3. */
    public static byte[] tone(int frequency, int seconds) {
        int samples = 8000 * seconds;
        byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            short s = (short) (8000 * Math.sin(2 * Math.PI * frequency * i / 8000.0));
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        LameEncoder encoder = new LameEncoder(new AudioFormat(8000, 16, 1, true, false), 32,
                LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
        ByteArrayOutputStream mp3 = new ByteArrayOutputStream();
        byte[] buffer = new byte[encoder.getMP3BufferSize()];
        for (int off = 0; off < pcm.length; off += encoder.getPCMBufferSize()) {
            int length = Math.min(encoder.getPCMBufferSize(), pcm.length - off);
            mp3.write(buffer, 0, encoder.encodeBuffer(Arrays.copyOfRange(pcm, off, off + length), 0, length, buffer));
        }
        mp3.write(buffer, 0, encoder.encodeFinish(buffer));
        encoder.close();
        return mp3.toByteArray();
    }
}
