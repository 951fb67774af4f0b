/*
 * Runs one local HTTPS server per JVM that answers requests by host and path with replies computed
 * from the request. ensureStarted has to run before requests() or the image lookup can return
 * anything but null, because the log and the image map are created there. handle logs each request
 * first, then dispatches on the Host header with any port removed; any exception becomes a 500
 * carrying the exception text.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the web services the app calls, which cannot be reached here: OpenAI chat
 * completions (plain and streamed) and image generations, DuckDuckGo instant answers, NewsAPI top
 * headlines, OCR.space (runs Debian's tesseract) and Azure text-to-speech (runs Debian's
 * espeak-ng). One HTTPS server on 127.0.0.1:443; the JVM reaches it through stubs/hosts.txt
 * (-Djdk.net.hosts.file) and trusts stubs/certs/standin-server.p12 (-Djavax.net.ssl.trustStore).
 * Every answer is computed from the request. The server and its request log live in the system
 * properties, so every Robolectric sandbox of one JVM shares them.
 */
public final class StandIn {
    private static final Path DATA = Path.of("stubs", "data");
    private static final Set<String> STOP_WORDS = Set.of("the", "a", "an", "and", "or", "of", "to", "in",
            "on", "for", "is", "are", "what", "about", "with", "me", "tell", "please", "you", "your", "it");

    private StandIn() {
    }

    /** Starts the server once per JVM; every later call returns at once. */
    public static void ensureStarted() throws Exception {
        Properties p = System.getProperties();
        synchronized (p) {
            if (p.get("standin.server") == null) {
                p.put("standin.log", new CopyOnWriteArrayList<String>());
                p.put("standin.images", new ConcurrentHashMap<String, byte[]>());
                p.put("standin.server", start());
            }
        }
    }

    /** Every request so far, as "host path | header lines | body", oldest first. */
    @SuppressWarnings("unchecked")
    public static List<String> requests() {
        return (List<String>) System.getProperties().get("standin.log");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, byte[]> images() {
        return (Map<String, byte[]>) System.getProperties().get("standin.images");
    }

    private static HttpsServer start() throws Exception {
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of("stubs", "certs", "standin-server.p12"))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(ctx));
        s.createContext("/", StandIn::handle);
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }));
        s.start();
        return s;
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            requests().add(host + " " + ex.getRequestURI() + " | " + ex.getRequestHeaders().entrySet()
                    + " | " + new String(body, StandardCharsets.UTF_8));
            if (host.equals("api.openai.com") && path.equals("/v1/chat/completions")) {
                chat(ex, body);
            } else if (host.equals("api.openai.com") && path.equals("/v1/images/generations")) {
                image(ex, body);
            } else if (host.equals("api.openai.com") && path.startsWith("/generated/")) {
                byte[] png = images().get(path);
                send(ex, png == null ? 404 : 200, "image/png", png == null ? new byte[0] : png);
            } else if (host.equals("api.duckduckgo.com")) {
                search(ex, query(ex.getRequestURI().getRawQuery()).getOrDefault("q", ""));
            } else if (host.equals("newsapi.org")) {
                news(ex, query(ex.getRequestURI().getRawQuery()).getOrDefault("apiKey", ""));
            } else if (host.equals("api.ocr.space")) {
                ocr(ex, body);
            } else if (host.startsWith("eastus.tts.speech.microsoft.com")) {
                speech(ex, body);
            } else {
                send(ex, 404, "text/plain", ("no stand-in for " + host + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- OpenAI chat completions -------------------------------------------------------------

    private static boolean hasBearerKey(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) return false;
        String key = auth.substring(7).trim();
        // Any non-empty bearer value other than the text null passes, unlike the real OpenAI API,
        // which rejects keys that are not valid.
        return !key.isEmpty() && !key.equals("null");
    }

    private static void chat(HttpExchange ex, byte[] body) throws Exception {
        if (!hasBearerKey(ex)) {
            send(ex, 401, "application/json",
                    "{\"error\":{\"message\":\"Missing API key\"}}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
        JSONArray messages = request.getJSONArray("messages");
        String prompt = messages.getJSONObject(messages.length() - 1).getString("content");
        // Unlike a real model, the reply depends only on the last message's content; earlier
        // messages and every other request field are ignored.
        String reply = reply(prompt);
        if (request.optBoolean("stream")) {
            StringBuilder sse = new StringBuilder();
            // The real API sends stream events as they are produced; here the whole stream is
            // built first and sent as one response in 12-character deltas, so a 30-character reply
            // gives deltas of 12, 12 and 6.
            for (int i = 0; i < reply.length(); i += 12) {
                JSONObject delta = new JSONObject().put("content", reply.substring(i, Math.min(reply.length(), i + 12)));
                JSONObject event = new JSONObject().put("choices", new JSONArray().put(new JSONObject().put("delta", delta)));
                sse.append("data: ").append(event).append("\n\n");
            }
            sse.append("data: [DONE]\n\n");
            send(ex, 200, "text/event-stream", sse.toString().getBytes(StandardCharsets.UTF_8));
        } else {
            JSONObject message = new JSONObject().put("role", "assistant").put("content", reply);
            JSONObject answer = new JSONObject().put("object", "chat.completion")
                    .put("choices", new JSONArray().put(new JSONObject().put("index", 0).put("message", message)));
            send(ex, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A plain language-model stand-in: it restates the prompt in the format the prompt asks for. */
    static String reply(String prompt) {
        Matcher fact = Pattern.compile("format: \"(.+?) \\[fact\\]\".*Statement: \"(.*)\"", Pattern.DOTALL).matcher(prompt);
        if (fact.find()) {
            Matcher liking = Pattern.compile("\\bI (like|love|think) (.+?)[.!]?$", Pattern.CASE_INSENSITIVE).matcher(fact.group(2).trim());
            return liking.find() ? fact.group(1) + " " + liking.group(1).toLowerCase(Locale.ROOT) + "s " + liking.group(2) : "";
        }
        String subject = subject(prompt);
        if (prompt.trim().endsWith("Topic:")) {
            return capitalize(String.join(" ", keywords(prompt.substring(prompt.indexOf(':') + 1, prompt.lastIndexOf("Topic:")), 4)));
        }
        if (prompt.contains("||")) {
            Matcher count = Pattern.compile("\\b(\\d+)\\b").matcher(prompt);
            int n = count.find() ? Math.min(10, Integer.parseInt(count.group(1))) : 5;
            Matcher about = Pattern.compile("about (.+?)(?: topics)?[.']").matcher(prompt);
            String theme = about.find() ? about.group(1) : String.join(" ", keywords(prompt, 3));
            List<String> items = new ArrayList<String>();
            for (int i = 1; i <= n; i++) items.add(capitalize(theme) + " idea " + i);
            return String.join("||", items);
        }
        String details = details(prompt);
        String answer = "About " + subject + (details.isEmpty() ? "." : ": " + details);
        if (prompt.toLowerCase(Locale.ROOT).matches("(?s).*\\b(code|program|function|script)\\b.*")) {
            answer += "\n```\n// " + subject + "\nSystem.out.println(\"" + subject.replace("\"", "'") + "\");\n```";
        }
        if (prompt.contains("Final Answer:")) {
            return "Step 1: I read the question about " + subject + ".\nStep 2: I weighed what is given.\nFinal Answer: " + answer;
        }
        return answer;
    }

    /** The first quoted phrase of the prompt, else its first line. */
    private static String subject(String prompt) {
        Matcher quoted = Pattern.compile("\"([^\"]{2,200})\"").matcher(prompt);
        String s = quoted.find() ? quoted.group(1) : prompt.trim().split("\n")[0];
        return s.length() > 160 ? s.substring(0, 160) : s;
    }

    /** The prompt's data lines: every line after the first that does not give instructions. */
    private static String details(String prompt) {
        StringBuilder sb = new StringBuilder();
        String[] lines = prompt.trim().split("\n");
        for (int i = 1; i < lines.length; i++) {
            String l = lines[i].trim();
            if (l.isEmpty() || l.matches("(?i).*\\b(please|answer|explain|based on|separate|respond)\\b.*")) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(l);
        }
        return sb.toString();
    }

    private static List<String> keywords(String text, int max) {
        Set<String> words = new LinkedHashSet<String>();
        for (String w : text.toLowerCase(Locale.ROOT).split("[^a-z0-9']+")) {
            if (w.length() > 2 && !STOP_WORDS.contains(w)) words.add(w);
        }
        List<String> list = new ArrayList<String>(words);
        return list.subList(0, Math.min(max, list.size()));
    }

    private static String capitalize(String s) {
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    // ---- OpenAI images -----------------------------------------------------------------------

    private static void image(HttpExchange ex, byte[] body) throws Exception {
        if (!hasBearerKey(ex)) {
            send(ex, 401, "application/json", "{\"error\":{\"message\":\"Missing API key\"}}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String prompt = new JSONObject(new String(body, StandardCharsets.UTF_8)).getString("prompt");
        // Unlike the real image API, the picture is a 64-pixel square of one colour taken from the
        // prompt's hash, so equal prompts give the same URL, and that URL points back to this
        // server.
        int rgb = prompt.hashCode() & 0xFFFFFF;
        String path = "/generated/" + Integer.toHexString(rgb) + ".png";
        images().put(path, png(rgb, 64));
        JSONObject answer = new JSONObject().put("data", new JSONArray().put(new JSONObject().put("url", "https://api.openai.com" + path)));
        send(ex, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A solid square PNG in one colour. */
    private static byte[] png(int rgb, int size) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8 & 0xFF);
                raw.write(rgb & 0xFF);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        ihdr.write(intBytes(size));
        ihdr.write(intBytes(size));
        ihdr.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        out.write(intBytes(data.length));
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(intBytes((int) crc.getValue()));
    }

    private static byte[] intBytes(int v) {
        return new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
    }

    // ---- DuckDuckGo and NewsAPI --------------------------------------------------------------

    private static void search(HttpExchange ex, String q) throws Exception {
        List<String> words = keywords(q, 10);
        List<String[]> hits = new ArrayList<String[]>();
        int best = 0;
        // Answers come only from this local file and not from the web; any line sharing a keyword
        // is a hit.
        for (String line : Files.readAllLines(DATA.resolve("corpus.txt"))) {
            String[] entry = line.split("\\|", 2);
            int score = 0;
            for (String w : words) if (line.toLowerCase(Locale.ROOT).contains(w)) score++;
            if (score == 0) continue;
            if (score > best) {
                best = score;
                hits.add(0, entry);
            } else {
                hits.add(entry);
            }
        }
        JSONObject answer = new JSONObject().put("Heading", hits.isEmpty() ? "" : hits.get(0)[0]);
        answer.put("Abstract", hits.isEmpty() ? "" : hits.get(0)[1]);
        JSONArray related = new JSONArray();
        for (int i = 1; i < hits.size(); i++) related.put(new JSONObject().put("Text", hits.get(i)[0] + ": " + hits.get(i)[1]));
        answer.put("RelatedTopics", related);
        send(ex, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void news(HttpExchange ex, String apiKey) throws Exception {
        // Any non-empty key is accepted, unlike NewsAPI, which rejects keys that are not valid;
        // the same file's headlines come back whatever the query asks for.
        if (apiKey.isEmpty()) {
            send(ex, 401, "application/json", "{\"status\":\"error\",\"code\":\"apiKeyMissing\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JSONArray articles = new JSONArray();
        for (String line : Files.readAllLines(DATA.resolve("headlines.txt"))) {
            String[] entry = line.split("\\|", 2);
            articles.put(new JSONObject().put("title", entry[0]).put("description", entry.length > 1 ? entry[1] : ""));
        }
        JSONObject answer = new JSONObject().put("status", "ok").put("totalResults", articles.length()).put("articles", articles);
        send(ex, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---- OCR.space (tesseract) and Azure speech (espeak-ng) ----------------------------------

    private static void ocr(HttpExchange ex, byte[] body) throws Exception {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] image = null;
        String apiKey = "";
        if (type != null && type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split(Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String head = part.substring(0, split);
                String value = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
                if (head.contains("name=\"apikey\"")) apiKey = value.trim();
                if (head.contains("name=\"file\"")) image = value.getBytes(StandardCharsets.ISO_8859_1);
                if (head.contains("name=\"base64Image\"")) image = base64Image(value.trim());
            }
        } else {
            Map<String, String> form = query(new String(body, StandardCharsets.UTF_8));
            apiKey = form.getOrDefault("apikey", "");
            if (form.containsKey("base64Image")) image = base64Image(form.get("base64Image"));
        }
        JSONObject answer = new JSONObject();
        // Any non-empty key is accepted, unlike OCR.space, which checks it.
        if (apiKey.isEmpty() || image == null) {
            answer.put("IsErroredOnProcessing", true).put("ErrorMessage", new JSONArray()
                    .put(apiKey.isEmpty() ? "API key is missing" : "No image was sent"));
            send(ex, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        File in = File.createTempFile("ocr", ".img");
        try {
            Files.write(in.toPath(), image);
            String text = run(null, "tesseract", in.getPath(), "stdout").trim();
            answer.put("IsErroredOnProcessing", false)
                    .put("ParsedResults", new JSONArray().put(new JSONObject().put("ParsedText", text)));
        } finally {
            in.delete();
        }
        send(ex, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] base64Image(String dataUrl) {
        return Base64.getMimeDecoder().decode(dataUrl.substring(dataUrl.indexOf(',') + 1));
    }

    private static void speech(HttpExchange ex, byte[] body) throws Exception {
        String key = ex.getRequestHeaders().getFirst("Ocp-Apim-Subscription-Key");
        // Any non-empty key is accepted, unlike Azure, which checks the subscription key.
        if (key == null || key.trim().isEmpty() || key.equals("null")) {
            send(ex, 401, "text/plain", new byte[0]);
            return;
        }
        String ssml = new String(body, StandardCharsets.UTF_8);
        Matcher voice = Pattern.compile("<voice[^>]*name=['\"]([^'\"]+)['\"][^>]*>(.*?)</voice>", Pattern.DOTALL).matcher(ssml);
        if (!voice.find()) {
            send(ex, 400, "text/plain", new byte[0]);
            return;
        }
        String text = voice.group(2).replaceAll("<[^>]+>", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
        // Only male or female is taken from the voice name, and the result is always WAV from
        // espeak-ng, unlike Azure, which uses the named voice and the output format the request
        // asks for.
        boolean male = voice.group(1).matches("(?i).*(guy|davis|tony|jason|male|ryan|andrew|brian).*");
        File wav = File.createTempFile("speech", ".wav");
        try {
            run(text, "espeak-ng", "-v", male ? "en-us+m3" : "en-us+f3", "-w", wav.getPath(), "--stdin");
            send(ex, 200, "audio/wav", Files.readAllBytes(wav.toPath()));
        } finally {
            wav.delete();
        }
    }

    private static String run(String input, String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        try (OutputStream os = process.getOutputStream()) {
            if (input != null) os.write(input.getBytes(StandardCharsets.UTF_8));
        }
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) throw new IOException(command[0] + " failed");
        return out;
    }

    // ---- plumbing ----------------------------------------------------------------------------

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new ConcurrentHashMap<String, String>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
