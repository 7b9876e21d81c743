// Local replacement for the outside servers the app talks to, on 127.0.0.1: the audiobook web site
// the spider rules scrape (home, category list, search, book and chapter pages, in GB2312), the
// Umeng online-config server (/config, the online params as one JSON object), the Baidu PCS cloud
// file host (/files/<name> for an "http" path in a config file entry; its download call,
// /rest/2.0/pcs/file?method=download&path=<name>, for a "pcs://" path) and the cover
// images and audio/APK files (/img/*, /audio/*). Every page is built from the small catalogue in
// catalogue.json beside this class on the class path. The last page of a list links "next" to
// itself, which is how the app sees that nothing more is to load.
package com.melsabex.localsite;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class LocalSite {

    private static final String CHARSET = "GB2312";
    // JVM-wide mark of the port served, seen by every class loader that loads this class.
    private static final String RUNNING_PROPERTY = "hearfun.site.running";
    private static final Pattern LIST = Pattern.compile("/list/(\\d+)(?:_(\\d+))?\\.html");
    private static final Pattern BOOK = Pattern.compile("/book/(\\d+)\\.html");
    private static final Pattern PLAY = Pattern.compile("/play/(\\d+)_(\\d+)\\.html");

    static class Catalogue {
        int pageSize;
        Map<String, String> params;
        List<Category> categories;
        List<Book> books;
    }

    static class Category {
        int id;
        String name;
    }

    static class Book {
        int id;
        int cat;
        String name;
        String author;
        String speaker;
        String status;
        String date;
        String profile;
        int hot;
        int chapters;
    }

    // Bodies a test serves in place of the site's own answer, by path (the class loader's own copy).
    private static final Map<String, byte[]> served = new ConcurrentHashMap<>();

    private final Catalogue catalogue;

    private LocalSite(Catalogue catalogue) {
        this.catalogue = catalogue;
    }

    /**
     * Serves the catalogue on 127.0.0.1:port on daemon threads; a second call for the same port only
     * forgets the bodies served through serve.
     */
    public static synchronized void start(int port) throws Exception {
        served.clear();
        if (String.valueOf(port).equals(System.getProperty(RUNNING_PROPERTY))) {
            return;
        }
        Catalogue catalogue;
        try (InputStreamReader in = new InputStreamReader(LocalSite.class.getResourceAsStream("catalogue.json"), StandardCharsets.UTF_8)) {
            catalogue = new Gson().fromJson(in, Catalogue.class);
        }
        final LocalSite site = new LocalSite(catalogue);
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                site.handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "local-site");
            t.setDaemon(true);
            return t;
        }));
        // The dispatcher thread takes its daemon flag from the thread that starts it.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
        System.setProperty(RUNNING_PROPERTY, String.valueOf(port));
    }

    /** Serves body under path instead of what the site has there, until the next start. */
    public static void serve(String path, byte[] body) {
        served.put(path, body);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // A body set with serve overrides every route, including HTML pages. It is always sent as
        // 200 application/octet-stream, whatever the real server gives for that path.
        byte[] body = served.get(path);
        if (body != null) {
            send(exchange, 200, "application/octet-stream", body);
            return;
        }
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        Matcher m;
        if ("/".equals(path) || path.isEmpty()) {
            page(exchange, home());
        } else if ((m = LIST.matcher(path)).matches()) {
            int cat = Integer.parseInt(m.group(1));
            int page = m.group(2) == null ? 1 : Integer.parseInt(m.group(2));
            List<Book> books = new ArrayList<>();
            for (Book b : catalogue.books) {
                if (b.cat == cat) books.add(b);
            }
            page(exchange, list(books, page, "/list/" + cat + "_", ".html", path));
        } else if ("/search".equals(path)) {
            String word = query.getOrDefault("searchword", "");
            int page = Integer.parseInt(query.getOrDefault("page", "1"));
            List<Book> books = new ArrayList<>();
            for (Book b : catalogue.books) {
                if (!word.isEmpty() && (b.name.contains(word) || b.author.contains(word) || b.speaker.contains(word))) books.add(b);
            }
            String tail = "&searchtype=-1&searchword=" + URLEncoder.encode(word, CHARSET);
            page(exchange, list(books, page, "?page=", tail, "?page=" + page + tail));
        } else if ((m = BOOK.matcher(path)).matches() && book(Integer.parseInt(m.group(1))) != null) {
            page(exchange, bookPage(book(Integer.parseInt(m.group(1)))));
        } else if ((m = PLAY.matcher(path)).matches() && book(Integer.parseInt(m.group(1))) != null) {
            Book b = book(Integer.parseInt(m.group(1)));
            page(exchange, "<html><body><h1>" + b.name + " 第" + m.group(2) + "集</h1><audio src=\"/audio/" + b.id + "_" + m.group(2)
                    + ".mp3\"></audio></body></html>");
        } else if (path.startsWith("/img/")) {
            send(exchange, 200, "image/png", png(path));
        } else if (path.startsWith("/audio/")) {
            // The body is filler bytes, not playable audio, even though it is labelled audio/mpeg.
            send(exchange, 200, "audio/mpeg", filler(path, 4096));
        } else if ("/config".equals(path)) {
            send(exchange, 200, "application/json; charset=utf-8", config().getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/files/") || "/rest/2.0/pcs/file".equals(path) && "download".equals(query.get("method"))) {
            // The cloud host holds the config files the app ships (under their asset names) and an APK;
            // its download call names the file by its path, and a file served under /files/ is held too.
            String name = path.startsWith("/files/") ? path.substring("/files/".length()) : query.getOrDefault("path", "").replaceFirst("^/+", "");
            byte[] held = served.get("/files/" + name);
            File asset = new File("src/main/assets", name);
            // Any name gets a 200: the held body, the asset file, or 8192 filler bytes. A real
            // file host would report a missing file as an error instead.
            send(exchange, 200, "application/octet-stream", held != null ? held
                    : asset.isFile() ? Files.readAllBytes(asset.toPath()) : filler("/files/" + name, 8192));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), CHARSET));
            }
        }
        return map;
    }

    private Book book(int id) {
        for (Book b : catalogue.books) {
            if (b.id == id) return b;
        }
        return null;
    }

    private String categoryName(int id) {
        for (Category c : catalogue.categories) {
            if (c.id == id) return c.name;
        }
        return "";
    }

    private List<Book> sorted(Comparator<Book> order) {
        List<Book> books = new ArrayList<>(catalogue.books);
        books.sort(order);
        return books;
    }

    // The rank is the book's place in the catalogue.
    private String item(Book b) {
        return "<li><a href=\"/book/" + b.id + ".html\"><img src=\"/img/" + b.id + ".jpg\"/></a><span class=\"name\">" + b.name
                + "</span><span class=\"author\">" + b.author + "</span><span class=\"speaker\">" + b.speaker
                + "</span><span class=\"category\">" + categoryName(b.cat) + "</span><span class=\"status\">" + b.status
                + "</span><span class=\"date\">" + b.date + "</span><span class=\"hot\">" + b.hot + "</span><span class=\"rank\">"
                + (catalogue.books.indexOf(b) + 1) + "</span></li>\n";
    }

    private String items(List<Book> books) {
        StringBuilder sb = new StringBuilder("<ul>");
        for (Book b : books) sb.append(item(b));
        return sb.append("</ul>").toString();
    }

    private static String html(String title, String body) {
        return "<html>\n<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=gb2312\"/><title>" + title
                + "</title></head>\n<body>\n" + body + "</body>\n</html>\n";
    }

    // Week: the four hottest; groups: up to three books of each category; then hot, new and top lists.
    private String home() {
        List<Book> hot = sorted(Comparator.comparingInt((Book b) -> b.hot).reversed());
        StringBuilder sb = new StringBuilder("<div id=\"week\">").append(items(hot.subList(0, Math.min(4, hot.size())))).append("</div>\n");
        sb.append("<div id=\"cats\"><ul>");
        for (Category c : catalogue.categories) {
            sb.append("<li><a href=\"/list/").append(c.id).append(".html\"><img src=\"/img/c").append(c.id)
                    .append(".jpg\"/></a><span class=\"name\">").append(c.name).append("</span></li>\n");
        }
        sb.append("</ul></div>\n<div id=\"groups\">");
        for (Category c : catalogue.categories) {
            List<Book> books = new ArrayList<>();
            for (Book b : catalogue.books) {
                if (b.cat == c.id && books.size() < 3) books.add(b);
            }
            sb.append("<dl><dt>").append(c.name).append("</dt><ul class=\"books\">").append(items(books).substring(4)).append("</dl>\n");
        }
        sb.append("</div>\n<div id=\"hot\">").append(items(hot)).append("</div>\n");
        sb.append("<div id=\"new\">").append(items(sorted(Comparator.comparing((Book b) -> b.date).reversed()))).append("</div>\n");
        sb.append("<div id=\"top\">").append(items(catalogue.books)).append("</div>\n");
        return html("听书", sb.toString());
    }

    // One page of books and the link to the next page; the last page links to itself.
    private String list(List<Book> books, int page, String prefix, String suffix, String self) {
        int size = catalogue.pageSize;
        int from = Math.min(books.size(), (page - 1) * size);
        String next = from + size < books.size() ? prefix + (page + 1) + suffix : self;
        return html("列表", "<div id=\"list\">" + items(books.subList(from, Math.min(books.size(), from + size))) + "</div>\n<a id=\"next\" href=\""
                + next + "\">下一页</a>\n");
    }

    // Related: the author's other books; same type: the category's other books.
    private String bookPage(Book book) {
        List<Book> relative = new ArrayList<>();
        List<Book> same = new ArrayList<>();
        for (Book b : catalogue.books) {
            if (b != book && b.author.equals(book.author)) relative.add(b);
            if (b != book && b.cat == book.cat) same.add(b);
        }
        StringBuilder sb = new StringBuilder("<div id=\"info\">").append(item(book), 4, item(book).length() - 6).append("</div>");
        sb.append("<div id=\"profile\">").append(book.profile).append("</div>\n");
        sb.append("<div id=\"relative\">").append(items(relative)).append("</div>\n");
        sb.append("<div id=\"same\">").append(items(same)).append("</div>\n<ul id=\"chapters\">");
        for (int i = 1; i <= book.chapters; i++) {
            sb.append("<li><a href=\"/play/").append(book.id).append('_').append(i).append(".html\">第").append(i).append("集</a></li>\n");
        }
        return html(book.name, sb.append("</ul>\n").toString());
    }

    // The online params, with the categories param made from the catalogue's categories.
    private String config() {
        Map<String, String> params = new LinkedHashMap<>(catalogue.params);
        List<Map<String, String>> cats = new ArrayList<>();
        for (Category c : catalogue.categories) {
            Map<String, String> cat = new LinkedHashMap<>();
            cat.put("categoryName", c.name);
            cat.put("categoryUrl", "/list/" + c.id + ".html");
            cat.put("categoryImg", "/img/c" + c.id + ".jpg");
            cats.add(cat);
        }
        Gson gson = new Gson();
        params.put("categories", gson.toJson(cats));
        return gson.toJson(params);
    }

    // A 16x16 image of one colour picked from the path.
    private static byte[] png(String path) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * Returns size bytes: the path's UTF-8 bytes, cut short or padded with zeros. For example,
     * "/audio/3_1.mp3" fills the first 14 of 4096, unlike the real hosts, which serve the actual
     * file.
     */
    private static byte[] filler(String path, int size) {
        byte[] bytes = Arrays.copyOf(path.getBytes(StandardCharsets.UTF_8), size);
        return bytes;
    }

    private static void page(HttpExchange exchange, String html) throws IOException {
        send(exchange, 200, "text/html; charset=gb2312", html.getBytes(CHARSET));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
