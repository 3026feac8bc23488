/*
 * Part of the replacement of the native engine ylLogic (the native library cannot be had).
 * Real: reads and writes the engine's small XML store files (flat elements with attributes).
 */
package ylLogic;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A lenient reader of start tags and their attributes, tolerant of unescaped characters inside
 * quoted values (GenTestData writes names as they are), and an escaping writer.
 */
final class XmlLite {
    static final Charset UTF8 = Charset.forName("UTF-8");

    /** One start (or empty) tag: its name, attributes in file order, and depth-free order. */
    static final class Tag {
        final String name;
        final Map<String, String> attrs = new LinkedHashMap<String, String>();

        Tag(String name) {
            this.name = name;
        }

        String get(String key, String def) {
            String v = attrs.get(key);
            return v == null ? def : v;
        }

        int getInt(String key, int def) {
            String v = attrs.get(key);
            if (v == null) {
                return def;
            }
            try {
                return Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        long getLong(String key, long def) {
            String v = attrs.get(key);
            if (v == null) {
                return def;
            }
            try {
                return Long.parseLong(v.trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    private XmlLite() {
    }

    /** The start tags of the file in order; an empty list when the file is missing. */
    static List<Tag> read(File file) throws IOException {
        List<Tag> tags = new ArrayList<Tag>();
        if (file == null || !file.isFile()) {
            return tags;
        }
        String s = new String(readAll(file), UTF8);
        int n = s.length();
        int i = 0;
        while (i < n) {
            int lt = s.indexOf('<', i);
            if (lt < 0 || lt + 1 >= n) {
                break;
            }
            char c = s.charAt(lt + 1);
            if (c == '/' || c == '?' || c == '!') {
                int gt = s.indexOf('>', lt);
                i = gt < 0 ? n : gt + 1;
                continue;
            }
            int p = lt + 1;
            int start = p;
            while (p < n && isNameChar(s.charAt(p))) {
                p++;
            }
            Tag tag = new Tag(s.substring(start, p));
            // attributes: name="value", the value running to the quote that is followed by the
            // next attribute or the end of the tag, so a stray quote inside a value does not cut
            // it short
            while (p < n) {
                while (p < n && Character.isWhitespace(s.charAt(p))) {
                    p++;
                }
                if (p >= n) {
                    break;
                }
                char ch = s.charAt(p);
                if (ch == '/' || ch == '>') {
                    break;
                }
                int ks = p;
                while (p < n && isNameChar(s.charAt(p))) {
                    p++;
                }
                String key = s.substring(ks, p);
                while (p < n && Character.isWhitespace(s.charAt(p))) {
                    p++;
                }
                if (key.length() == 0 || p >= n || s.charAt(p) != '=') {
                    p++;
                    continue;
                }
                p++;
                while (p < n && Character.isWhitespace(s.charAt(p))) {
                    p++;
                }
                if (p >= n) {
                    break;
                }
                char q = s.charAt(p);
                if (q != '"' && q != '\'') {
                    continue;
                }
                int vs = ++p;
                int ve = -1;
                while (p < n) {
                    if (s.charAt(p) == q && closesValue(s, p + 1)) {
                        ve = p;
                        break;
                    }
                    p++;
                }
                if (ve < 0) {
                    break;
                }
                tag.attrs.put(key, unescape(s.substring(vs, ve)));
                p = ve + 1;
            }
            tags.add(tag);
            int gt = s.indexOf('>', p);
            i = gt < 0 ? n : gt + 1;
        }
        return tags;
    }

    /**
     * Whether a quote just before position p closes an attribute value: what follows is the end
     * of the tag ("/>" or ">") or the next attribute (name = quote), spaces allowed.
     */
    private static boolean closesValue(String s, int p) {
        int n = s.length();
        while (p < n && Character.isWhitespace(s.charAt(p))) {
            p++;
        }
        if (p >= n || s.charAt(p) == '>' || (s.charAt(p) == '/' && p + 1 < n && s.charAt(p + 1) == '>')) {
            return true;
        }
        int start = p;
        while (p < n && isNameChar(s.charAt(p))) {
            p++;
        }
        if (p == start) {
            return false;
        }
        while (p < n && Character.isWhitespace(s.charAt(p))) {
            p++;
        }
        if (p >= n || s.charAt(p) != '=') {
            return false;
        }
        p++;
        while (p < n && Character.isWhitespace(s.charAt(p))) {
            p++;
        }
        return p < n && (s.charAt(p) == '"' || s.charAt(p) == '\'');
    }

    private static boolean isNameChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == ':' || c == '.';
    }

    private static byte[] readAll(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.max(16, file.length()));
            byte[] buf = new byte[8192];
            int r;
            while ((r = in.read(buf)) > 0) {
                out.write(buf, 0, r);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** Writes text to file through a temporary file and a rename, so a crash keeps the old one. */
    static void write(File file, String text) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File tmp = new File(file.getPath() + ".tmp");
        Writer w = new OutputStreamWriter(new FileOutputStream(tmp), UTF8);
        try {
            w.write(text);
        } finally {
            w.close();
        }
        if (!tmp.renameTo(file)) {
            file.delete();
            if (!tmp.renameTo(file)) {
                throw new IOException("cannot replace " + file);
            }
        }
    }

    static String escape(String v) {
        if (v == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(v.length() + 8);
        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\n':
                    sb.append("&#10;");
                    break;
                case '\r':
                    sb.append("&#13;");
                    break;
                case '\t':
                    sb.append("&#9;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    static String unescape(String v) {
        if (v.indexOf('&') < 0) {
            return v;
        }
        StringBuilder sb = new StringBuilder(v.length());
        int i = 0;
        while (i < v.length()) {
            char c = v.charAt(i);
            int semi = c == '&' ? v.indexOf(';', i) : -1;
            if (semi > i && semi - i <= 10) {
                String ent = v.substring(i + 1, semi);
                String rep = null;
                if ("amp".equals(ent)) {
                    rep = "&";
                } else if ("lt".equals(ent)) {
                    rep = "<";
                } else if ("gt".equals(ent)) {
                    rep = ">";
                } else if ("quot".equals(ent)) {
                    rep = "\"";
                } else if ("apos".equals(ent)) {
                    rep = "'";
                } else if (ent.startsWith("#")) {
                    try {
                        int code = ent.startsWith("#x") || ent.startsWith("#X")
                                ? Integer.parseInt(ent.substring(2), 16)
                                : Integer.parseInt(ent.substring(1));
                        rep = new String(Character.toChars(code));
                    } catch (IllegalArgumentException e) {
                        rep = null;
                    }
                }
                if (rep != null) {
                    sb.append(rep);
                    i = semi + 1;
                    continue;
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }
}
