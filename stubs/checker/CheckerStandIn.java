/*
 * Stand-in for the external file checker that 021_tester posts its file pairs to (checker-url; the
 * checker's host is not to be had). It takes a multipart POST on any path with the parts sourceFile
 * (the expected file), targetFile (the file the system put out) and type (DBF, SWT or XML, plain or as
 * the JSON string "DBF" that the tester's RestTemplate writes) and compares the two files by type:
 * DBF by its field list and the trimmed values of its records (the header's date of last update left
 * aside), SWT by its lines (the Date/Time: lines left aside, since the tester sets them to the time of
 * the run), XML by its element tree (whitespace between elements and the order of attributes left
 * aside). It answers 200 with body "OK" and header result "equal" when they match, else 200 with body
 * "NOT OK" and header result naming the first difference; a request without the three parts or with
 * another type gets 400 with what is wrong.
 * Run: java stubs/checker/CheckerStandIn.java [port]   (default 8121)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class CheckerStandIn {

    private static final Charset RAW = StandardCharsets.ISO_8859_1;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8121;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", CheckerStandIn::handle);
        server.start();
        System.out.println("Checker stand-in on http://localhost:" + port);
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, "POST only", "POST only");
                return;
            }
            Map<String, byte[]> parts = parts(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes());
            for (String name : List.of("sourceFile", "targetFile", "type")) {
                if (!parts.containsKey(name)) {
                    send(ex, 400, "missing part " + name, "missing part " + name);
                    return;
                }
            }
            String type = new String(parts.get("type"), StandardCharsets.UTF_8).trim().replace("\"", "");
            if (!List.of("DBF", "SWT", "XML").contains(type)) {
                send(ex, 400, "unknown type " + type, "unknown type " + type);
                return;
            }
            String difference = switch (type) {
                case "DBF" -> compareDbf(parts.get("sourceFile"), parts.get("targetFile"));
                case "SWT" -> compareSwt(parts.get("sourceFile"), parts.get("targetFile"));
                default -> compareXml(parts.get("sourceFile"), parts.get("targetFile"));
            };
            System.out.println("checked " + type + ": " + (difference == null ? "equal" : difference));
            send(ex, 200, difference == null ? "OK" : "NOT OK", difference == null ? "equal" : difference);
        } catch (Exception e) {
            send(ex, 400, "can't read the files: " + e, "can't read the files");
        }
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> parts(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!b.find()) {
            return parts;
        }
        String text = new String(body, RAW);
        String delimiter = "--" + b.group(1);
        for (String part : text.split(Pattern.quote(delimiter))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, headerEnd));
            if (name.find()) {
                String content = part.substring(headerEnd + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                parts.put(name.group(1), content.getBytes(RAW));
            }
        }
        return parts;
    }

    private static String compareDbf(byte[] expected, byte[] actual) {
        List<List<String>> e = dbfRows(expected);
        List<List<String>> a = dbfRows(actual);
        if (!e.get(0).equals(a.get(0))) {
            return "fields differ: expected " + e.get(0) + ", got " + a.get(0);
        }
        return compareRows(e.subList(1, e.size()), a.subList(1, a.size()));
    }

    /** The field names (first row) and the records of a DBF file, values trimmed. */
    private static List<List<String>> dbfRows(byte[] dbf) {
        ByteBuffer buf = ByteBuffer.wrap(dbf).order(ByteOrder.LITTLE_ENDIAN);
        int records = buf.getInt(4);
        int headerLength = buf.getShort(8) & 0xFFFF;
        int recordLength = buf.getShort(10) & 0xFFFF;
        List<String> names = new ArrayList<>();
        List<Integer> lengths = new ArrayList<>();
        for (int at = 32; at + 32 <= headerLength && dbf[at] != 0x0D; at += 32) {
            names.add(new String(dbf, at, 11, RAW).replace("\0", "").trim() + ":" + (char) dbf[at + 11]);
            lengths.add(dbf[at + 16] & 0xFF);
        }
        List<List<String>> rows = new ArrayList<>();
        rows.add(names);
        for (int r = 0; r < records; r++) {
            int at = headerLength + r * recordLength;
            if (dbf[at] == '*') {
                continue;
            }
            at++;
            List<String> row = new ArrayList<>();
            for (int length : lengths) {
                row.add(new String(dbf, at, length, RAW).trim());
                at += length;
            }
            rows.add(row);
        }
        return rows;
    }

    private static String compareSwt(byte[] expected, byte[] actual) {
        return compareRows(swtLines(expected), swtLines(actual));
    }

    private static List<List<String>> swtLines(byte[] swt) {
        List<List<String>> lines = new ArrayList<>();
        for (String line : new String(swt, RAW).split("\r?\n")) {
            if (!line.contains("Date/Time:")) {
                lines.add(List.of(line.stripTrailing()));
            }
        }
        while (!lines.isEmpty() && lines.get(lines.size() - 1).get(0).isEmpty()) {
            lines.remove(lines.size() - 1);
        }
        return lines;
    }

    private static String compareRows(List<List<String>> expected, List<List<String>> actual) {
        for (int i = 0; i < Math.min(expected.size(), actual.size()); i++) {
            if (!expected.get(i).equals(actual.get(i))) {
                return "row " + (i + 1) + " differs: expected " + expected.get(i) + ", got " + actual.get(i);
            }
        }
        return expected.size() == actual.size() ? null
                : "expected " + expected.size() + " rows, got " + actual.size();
    }

    private static String compareXml(byte[] expected, byte[] actual) throws Exception {
        Document e = xml(expected);
        Document a = xml(actual);
        return e.getDocumentElement().isEqualNode(a.getDocumentElement()) ? null : "XML trees differ";
    }

    private static Document xml(byte[] bytes) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(bytes));
        dropBlankText(document.getDocumentElement());
        document.normalizeDocument();
        return document;
    }

    private static void dropBlankText(Node node) {
        Node child = node.getFirstChild();
        while (child != null) {
            Node next = child.getNextSibling();
            if (child.getNodeType() == Node.TEXT_NODE && child.getTextContent().isBlank()
                    || child.getNodeType() == Node.COMMENT_NODE) {
                node.removeChild(child);
            } else {
                dropBlankText(child);
            }
            child = next;
        }
    }

    private static void send(HttpExchange ex, int status, String body, String result) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
        ex.getResponseHeaders().add("result", result);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
