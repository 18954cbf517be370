// Stand-in for the workflow server's document service (the maker's server, not to be had): the
// chunked upload (MethodName=UploadDocument; a camera hand-back's pages merged into one multi-page
// TIFF), the download check (MethodName=DownloadDocument) and the document download
// (documentViewer.jsp) under the path /omniapp/, on the JDK's HTTP server.
package docserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class DocumentServer {

    static final String PATH = "/omniapp/";
    // Stored documents are named <imageIndex>_<volumeIndex>_<docName>.<ext>
    static final Pattern STORED = Pattern.compile("(\\d+)_(\\d+)_(.+)\\.([^.]+)");
    static final String VOLUME = "1";

    private final HttpServer server;
    private final File folder;
    private final long sizeLimit;
    private final Set<String> sessionIds;
    // "imageIndex#volumeIndex" -> stored file
    private final Map<String, File> documents = new HashMap<>();
    // "SessionId\nFileName" -> bytes received so far
    private final Map<String, ByteArrayOutputStream> pending = new HashMap<>();
    // "SessionId\nFileName" -> the merged pages received whole so far, by currentpathoffset
    private final Map<String, TreeMap<Integer, byte[]>> held = new HashMap<>();
    private int lastIndex;

    private DocumentServer(int port, File folder, long sizeLimit, String... sessionIds) throws IOException {
        this.folder = folder;
        this.sizeLimit = sizeLimit;
        this.sessionIds = new HashSet<>(Arrays.asList(sessionIds));
        folder.mkdirs();
        File[] files = folder.listFiles();
        for (File f : files == null ? new File[0] : files) {
            Matcher m = STORED.matcher(f.getName());
            if (m.matches()) {
                documents.put(m.group(1) + "#" + m.group(2), f);
                lastIndex = Math.max(lastIndex, Integer.parseInt(m.group(1)));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, this::handle);
    }

    public static DocumentServer start(int port, File folder, long sizeLimit, String... sessionIds) throws IOException {
        DocumentServer s = new DocumentServer(port, folder, sizeLimit, sessionIds);
        s.server.start();
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String path = ex.getRequestURI().getPath();
            if (path.equals(PATH + "documentViewer.jsp")) {
                File f = find(q.get("DocumentName"));
                if (f == null)
                    reply(ex, 404, "Not found".getBytes(StandardCharsets.UTF_8));
                else
                    reply(ex, 200, Files.readAllBytes(f.toPath()));
            } else if ("UploadDocument".equals(q.get("MethodName"))) {
                reply(ex, 200, upload(q, body).getBytes(StandardCharsets.UTF_8));
            } else if ("DownloadDocument".equals(q.get("MethodName"))) {
                boolean stored = documents.containsKey(q.get("ImageIndex") + "#" + q.get("VolumeIndex"));
                reply(ex, 200, ("<DownloadDocumentResponse><MainCode>1002</MainCode><SubCode>"
                        + (stored ? "1003" : "1004") + "</SubCode></DownloadDocumentResponse>\n")
                        .getBytes(StandardCharsets.UTF_8));
            } else {
                reply(ex, 404, "Unknown request".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    /**
     * Appends one chunk and answers on one line; a chunk whose Chunk_OffSet is not the count of
     * bytes received so far fails the upload (SmsUploadInfo 1001). The client reads SessionError
     * first (100 ends the upload), then SmsUploadInfo: with 1002 it wants addDocument 1005 and
     * DocInfo for a stored document (1111 for a chunk taken while more are to come); otherwise it
     * reads FileSize 1009.
     * A page of a merged upload (multiplefileMergetype set) is held until the page whose
     * currentpathoffset is totalnoofimage is in; the pages are then stored as one multi-page TIFF.
     * Every element carries text, as the client's handler reads an empty one as the last reset text.
     */
    private String upload(Map<String, String> q, byte[] body) throws IOException {
        if (!sessionIds.contains(q.get("SessionId")))
            return response("100", "1001", "0", "0", "");
        long fileSize = Long.parseLong(q.get("FileSize"));
        if (fileSize > sizeLimit)
            return response("0", "1001", "1009", "0", "");
        String key = q.get("SessionId") + "\n" + q.get("FileName");
        ByteArrayOutputStream received = pending.computeIfAbsent(key, k -> new ByteArrayOutputStream());
        if (Long.parseLong(q.get("Chunk_OffSet")) != received.size()) {
            pending.remove(key);
            return response("0", "1001", "0", "0", "");
        }
        received.write(body);
        if (received.size() < fileSize)
            return response("0", "1002", "0", "1111", "");
        pending.remove(key);
        byte[] bytes = received.toByteArray();
        String fileName = q.get("FileName");
        String ext = fileName.substring(fileName.lastIndexOf('.') + 1);
        String mergeType = q.get("multiplefileMergetype");
        if (mergeType != null && !mergeType.isEmpty()) {
            TreeMap<Integer, byte[]> pages = held.computeIfAbsent(key, k -> new TreeMap<>());
            int offset = Integer.parseInt(q.get("currentpathoffset"));
            pages.put(offset, bytes);
            if (offset < Integer.parseInt(q.get("totalnoofimage")))
                return response("0", "1002", "0", "1111", "");
            held.remove(key);
            bytes = tiff(pages.values());
            ext = "tif";
        }
        String docName = q.get("Docname");
        String index = ++lastIndex + "#" + VOLUME;
        File f = new File(folder, lastIndex + "_" + VOLUME + "_" + docName + "." + ext);
        Files.write(f.toPath(), bytes);
        documents.put(index, f);
        String docInfo = "{\"docName\":\"" + json(docName) + "\",\"docExt\":\"" + json(ext)
                + "\",\"currenttime\":\"" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())
                + "\",\"ISId\":\"" + index + "\"}";
        return response("0", "1002", "0", "1005", docInfo);
    }

    // The pages (JPEG or TIFF), in order, as one multi-page TIFF.
    private static byte[] tiff(Iterable<byte[]> pages) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
        try (ImageOutputStream stream = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(stream);
            writer.prepareWriteSequence(null);
            for (byte[] page : pages) {
                BufferedImage image = ImageIO.read(new ByteArrayInputStream(page));
                writer.writeToSequence(new IIOImage(image, null, null), null);
            }
            writer.endWriteSequence();
        } finally {
            writer.dispose();
        }
        return out.toByteArray();
    }

    private static String response(String sessionError, String smsUploadInfo, String fileSize,
            String addDocument, String docInfo) {
        return "<DocumentUploadResponse><SessionError>" + sessionError + "</SessionError><SmsUploadInfo>"
                + smsUploadInfo + "</SmsUploadInfo><FileSize>" + fileSize + "</FileSize><addDocument>"
                + addDocument + "</addDocument><DocInfo>" + docInfo.replace("&", "&amp;").replace("<", "&lt;")
                + "</DocInfo></DocumentUploadResponse>\n";
    }

    // JSON string text.
    private static String json(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    // The viewer names a document <docName><imageIndex>_<imageIndex>_<volumeIndex>.
    private File find(String documentName) {
        if (documentName == null)
            return null;
        String[] parts = documentName.split("_");
        if (parts.length < 3)
            return null;
        return documents.get(parts[parts.length - 2] + "#" + parts[parts.length - 1]);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null)
            return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static void reply(HttpExchange ex, int status, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        String[] ids = args[2].split(",");
        long limit = args.length > 3 ? Long.parseLong(args[3]) : Long.MAX_VALUE;
        DocumentServer s = start(Integer.parseInt(args[0]), new File(args[1]), limit, ids);
        System.out.println(s.getPort());
    }
}
