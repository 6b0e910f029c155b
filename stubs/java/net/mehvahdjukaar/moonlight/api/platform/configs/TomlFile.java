// Stand-in helper for Moonlight's config files: reads and writes the small TOML subset the config files use.
package net.mehvahdjukaar.moonlight.api.platform.configs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * [table.headers], key = value, dotted keys; values: basic and literal strings, integers, floats, booleans,
 * arrays (may span lines) and inline tables. Parsed files come out flat: "section.sub.key" -> value.
 */
final class TomlFile {
    static final class SyntaxException extends Exception {
        SyntaxException(String message, int line) {
            super("line " + line + ": " + message);
        }
    }

    private static final Pattern BARE_KEY = Pattern.compile("[A-Za-z0-9_-]+");
    private static final Pattern INTEGER = Pattern.compile("[+-]?\\d+");

    private final String text;
    private int pos;
    private int line = 1;

    private TomlFile(String text) {
        this.text = text;
    }

    static Map<String, Object> parse(String text) throws SyntaxException {
        return new TomlFile(text).parseDocument();
    }

    // ---- writing ----

    static String key(String key) {
        return BARE_KEY.matcher(key).matches() ? key : quote(key);
    }

    static String value(Object v) {
        if (v instanceof Boolean || v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte) {
            return v.toString();
        }
        if (v instanceof Float f) return floatText(f, Float.toString(f));
        if (v instanceof Number n) return floatText(n.doubleValue(), Double.toString(n.doubleValue()));
        if (v instanceof String s) return quote(s);
        if (v instanceof Enum<?> e) return quote(e.name());
        if (v instanceof List<?> list) {
            List<String> parts = new ArrayList<>();
            for (Object o : list) parts.add(value(o));
            return "[" + String.join(", ", parts) + "]";
        }
        if (v instanceof Map<?, ?> map) {
            List<String> parts = new ArrayList<>();
            map.forEach((k, o) -> parts.add(key(k.toString()) + " = " + value(o)));
            return parts.isEmpty() ? "{}" : "{ " + String.join(", ", parts) + " }";
        }
        throw new IllegalArgumentException("cannot write " + v + " to TOML");
    }

    private static String floatText(double d, String text) {
        if (Double.isNaN(d)) return "nan";
        if (Double.isInfinite(d)) return d > 0 ? "inf" : "-inf";
        return text;
    }

    private static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"' -> b.append("\\\"");
                case '\\' -> b.append("\\\\");
                case '\n' -> b.append("\\n");
                case '\r' -> b.append("\\r");
                case '\t' -> b.append("\\t");
                default -> {
                    if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
            }
        }
        return b.append('"').toString();
    }

    // ---- reading ----

    private Map<String, Object> parseDocument() throws SyntaxException {
        Map<String, Object> out = new LinkedHashMap<>();
        String table = "";
        while (true) {
            skipBlank(true);
            if (eof()) return out;
            if (peek() == '[') {
                pos++;
                if (!eof() && peek() == '[') throw error("arrays of tables are not supported");
                skipBlank(false);
                table = String.join(".", keyPath());
                skipBlank(false);
                expect(']');
            } else {
                String key = String.join(".", keyPath());
                skipBlank(false);
                expect('=');
                skipBlank(false);
                Object v = value();
                String full = table.isEmpty() ? key : table + "." + key;
                if (out.containsKey(full)) throw error("duplicate key " + full);
                out.put(full, v);
            }
            lineEnd();
        }
    }

    private List<String> keyPath() throws SyntaxException {
        List<String> parts = new ArrayList<>();
        while (true) {
            if (eof()) throw error("key expected");
            char c = peek();
            if (c == '"') parts.add(basicString());
            else if (c == '\'') parts.add(literalString());
            else {
                int start = pos;
                while (!eof() && (Character.isLetterOrDigit(peek()) || peek() == '_' || peek() == '-')) pos++;
                if (start == pos) throw error("key expected");
                parts.add(text.substring(start, pos));
            }
            skipBlank(false);
            if (eof() || peek() != '.') return parts;
            pos++;
            skipBlank(false);
        }
    }

    private Object value() throws SyntaxException {
        if (eof()) throw error("value expected");
        char c = peek();
        if (c == '"') {
            if (text.startsWith("\"\"\"", pos)) throw error("multi-line strings are not supported");
            return basicString();
        }
        if (c == '\'') return literalString();
        if (c == '[') return array();
        if (c == '{') return inlineTable();
        int start = pos;
        while (!eof() && (Character.isLetterOrDigit(peek()) || "+-._".indexOf(peek()) >= 0)) pos++;
        String token = text.substring(start, pos);
        if (token.equals("true")) return Boolean.TRUE;
        if (token.equals("false")) return Boolean.FALSE;
        String number = token.replace("_", "");
        if (INTEGER.matcher(number).matches()) {
            try {
                return Long.parseLong(number);
            } catch (NumberFormatException e) {
                throw error("integer out of range: " + token);
            }
        }
        switch (number) {
            case "inf", "+inf" -> { return Double.POSITIVE_INFINITY; }
            case "-inf" -> { return Double.NEGATIVE_INFINITY; }
            case "nan", "+nan", "-nan" -> { return Double.NaN; }
            default -> { }
        }
        try {
            if (!number.isEmpty() && Character.isDigit(number.charAt(number.length() - 1))) return Double.parseDouble(number);
        } catch (NumberFormatException ignored) {
            // reported below
        }
        throw error(token.isEmpty() ? "value expected" : "not a value: " + token);
    }

    private List<Object> array() throws SyntaxException {
        expect('[');
        List<Object> list = new ArrayList<>();
        while (true) {
            skipBlank(true);
            if (eof()) throw error("unterminated array");
            if (peek() == ']') break;
            list.add(value());
            skipBlank(true);
            if (!eof() && peek() == ',') {
                pos++;
                continue;
            }
            skipBlank(true);
            if (eof() || peek() != ']') throw error("',' or ']' expected in array");
            break;
        }
        pos++;
        return list;
    }

    private Map<String, Object> inlineTable() throws SyntaxException {
        expect('{');
        Map<String, Object> map = new LinkedHashMap<>();
        skipBlank(false);
        if (!eof() && peek() == '}') {
            pos++;
            return map;
        }
        while (true) {
            skipBlank(false);
            String key = String.join(".", keyPath());
            skipBlank(false);
            expect('=');
            skipBlank(false);
            map.put(key, value());
            skipBlank(false);
            if (eof()) throw error("unterminated inline table");
            char c = text.charAt(pos++);
            if (c == '}') return map;
            if (c != ',') throw error("',' or '}' expected in inline table");
        }
    }

    private String basicString() throws SyntaxException {
        expect('"');
        StringBuilder b = new StringBuilder();
        while (true) {
            if (eof() || peek() == '\n') throw error("unterminated string");
            char c = text.charAt(pos++);
            if (c == '"') return b.toString();
            if (c != '\\') {
                b.append(c);
                continue;
            }
            if (eof()) throw error("unterminated string");
            char e = text.charAt(pos++);
            switch (e) {
                case '"' -> b.append('"');
                case '\\' -> b.append('\\');
                case 'n' -> b.append('\n');
                case 'r' -> b.append('\r');
                case 't' -> b.append('\t');
                case 'b' -> b.append('\b');
                case 'f' -> b.append('\f');
                case 'u', 'U' -> {
                    int len = e == 'u' ? 4 : 8;
                    if (pos + len > text.length()) throw error("bad unicode escape");
                    try {
                        b.appendCodePoint(Integer.parseInt(text.substring(pos, pos + len), 16));
                    } catch (IllegalArgumentException ex) {
                        throw error("bad unicode escape");
                    }
                    pos += len;
                }
                default -> throw error("bad escape \\" + e);
            }
        }
    }

    private String literalString() throws SyntaxException {
        expect('\'');
        int end = text.indexOf('\'', pos);
        int nl = text.indexOf('\n', pos);
        if (end < 0 || (nl >= 0 && nl < end)) throw error("unterminated string");
        String s = text.substring(pos, end);
        pos = end + 1;
        return s;
    }

    /** Skips spaces and tabs, and with newlines also line breaks and comments. */
    private void skipBlank(boolean newlines) {
        while (!eof()) {
            char c = peek();
            if (c == ' ' || c == '\t') pos++;
            else if (newlines && (c == '\r' || c == '\n')) {
                if (c == '\n') line++;
                pos++;
            } else if (newlines && c == '#') {
                while (!eof() && peek() != '\n') pos++;
            } else return;
        }
    }

    private void lineEnd() throws SyntaxException {
        skipBlank(false);
        if (!eof() && peek() == '#') while (!eof() && peek() != '\n') pos++;
        if (!eof() && peek() == '\r') pos++;
        if (eof()) return;
        if (peek() != '\n') throw error("end of line expected");
        pos++;
        line++;
    }

    private void expect(char c) throws SyntaxException {
        if (eof() || peek() != c) throw error("'" + c + "' expected");
        pos++;
    }

    private boolean eof() {
        return pos >= text.length();
    }

    private char peek() {
        return text.charAt(pos);
    }

    private SyntaxException error(String message) {
        return new SyntaxException(message, line);
    }
}
