/*
 * Turns face-description text into a tree of Node values and prints such nodes back as text. parse
 * trims every line, reads header directives (@name, @author, bg, @var) into a FaceDef, and hands
 * block openers to parseGroup, parseIf or parseFor. Each block parser reads lines until one that
 * is exactly "}", recursing for nested blocks, and returns the node with the index of the next
 * unread line. Every other line goes through parseElement, which relies on tokenize to keep quoted
 * text and parenthesised expressions whole. appendNode writes one node back in the same syntax,
 * indenting children by two spaces per level.
 */
package app.dsl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.CharsKt;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class DslParser {
    /**
     * The class has no other fields; parse keeps all of its state in locals, so this one instance
     * can serve every caller.
     */
    public static final DslParser INSTANCE = new DslParser();

    /** Strip matching outer quotes from a string. */
    public static String unquote(String s) {
        // Only a string that starts and ends with a double quote and is at least two characters
        // long loses its outer quotes: "\"My Face\"" gives My Face, "\"\"" gives an empty string,
        // and a lone "\"" comes back unchanged.
        if (StringsKt.startsWith(s, '"', false)) {
            if (s.length() > 1 && CharsKt.equals(s.charAt(StringsKt.getLastIndex(s)), '"', false)) {
                String substring = s.substring(1, s.length() - 1);
                Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
                return substring;
            }
            return s;
        }
        return s;
    }
    /**
     * Missing headers fall back to name Custom, an empty author and background #000000; when a
     * header appears twice the later line wins.
     */
    public final FaceDef parse(String source) {
        Intrinsics.checkNotNullParameter(source, "source");

        String faceName = "Custom";
        String faceAuthor = "";
        String bgColor = "#000000";
        // Insertion order is kept; redefining a variable replaces its value but leaves it at its
        // first position.
        LinkedHashMap vars = new LinkedHashMap();
        ArrayList elements = new ArrayList();

        List<String> rawLines = StringsKt.lines(source);
        // Lines are trimmed once here so every prefix test below sees clean text; the block
        // parsers trim again when they read lines themselves.
        ArrayList<String> lines = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(rawLines, 10));
        for (String str : rawLines) {
            lines.add(StringsKt.trim(str).toString());
        }

        int i = 0;
        // Each branch either steps i by one or jumps to the index a block parser returns, which is
        // always past the block's opening line, so the loop always ends.
        while (i < lines.size()) {
            String line = lines.get(i);

            // Skip empty lines and comments
            if (StringsKt.isBlank(line) || StringsKt.startsWith(line, "#", false)) { i++; continue; }

            // Header directives
            if (StringsKt.startsWith(line, "@name ", false)) {
                // The startsWith test guarantees the delimiter is found; "@name   \"My Face\""
                // trims to "\"My Face\"" and unquotes to My Face.
                faceName = unquote(StringsKt.trim(StringsKt.substringAfter(line, "@name ", line)).toString());
                i++; continue;
            }
            if (StringsKt.startsWith(line, "@author ", false)) {
                faceAuthor = unquote(StringsKt.trim(StringsKt.substringAfter(line, "@author ", line)).toString());
                i++; continue;
            }
            if (StringsKt.startsWith(line, "bg ", false)) {
                // The background value is kept as raw text: it is neither unquoted nor checked to
                // be a color.
                bgColor = StringsKt.trim(StringsKt.substringAfter(line, "bg ", line)).toString();
                i++; continue;
            }

            // Variable assignment: @var $name = value
            if (StringsKt.startsWith(line, "@var ", false)) {
                // The name must be $ followed by word characters and keeps its $: "@var $hue =
                // 120" stores $hue -> "120", while "@var hue = 1" fails to match and is dropped
                // without error.
                MatchResult m = new Regex("^@var\\s+(\\$\\w+)\\s*=\\s*(.+)$").find(line, 0);
                if (m != null) {
                    String varName = m.getGroupValues().get(1);
                    String varVal = StringsKt.trim(m.getGroupValues().get(2)).toString();
                    vars.put(varName, varVal);
                }
                i++; continue;
            }

            // Group block
            if (StringsKt.startsWith(line, "group ", false)) {
                // The block consumes lines through its closing brace; i resumes at the first line
                // after it.
                Pair binding = parseGroup(lines, i);
                Group group = (Group) binding.getFirst();
                int newIdx = ((Number) binding.getSecond()).intValue();
                elements.add(group);
                i = newIdx;
                continue;
            }

            // If block
            if (StringsKt.startsWith(line, "if ", false)) {
                Pair binding = parseIf(lines, i);
                Conditional cond = (Conditional) binding.getFirst();
                int newIdx = ((Number) binding.getSecond()).intValue();
                elements.add(cond);
                i = newIdx;
                continue;
            }

            // For block
            if (StringsKt.startsWith(line, "for ", false)) {
                Pair binding = parseFor(lines, i);
                ForLoop loop = (ForLoop) binding.getFirst();
                int newIdx = ((Number) binding.getSecond()).intValue();
                elements.add(loop);
                i = newIdx;
                continue;
            }

            // Regular element line
            Element elem = parseElement(line);
            if (elem != null) elements.add(elem);
            i++;
        }

        // Elements are handed over in source order, with blocks nested as their own nodes.
        return new FaceDef(faceName, faceAuthor, bgColor, vars, elements);
    }

    /** Parse for loop block. */
    public final Pair parseFor(ArrayList<String> lines, int startIdx) {
        // Strips "for ", then "{", then one trailing space, then trims: "for $i 0 10 step 2 {"
        // leaves "$i 0 10 step 2".
        String rest = StringsKt.trim(StringsKt.removeSuffix(StringsKt.removeSuffix(StringsKt.removePrefix(lines.get(startIdx), "for "), "{"), " ")).toString();
        List<String> tokens = tokenize(rest);
        // Missing tokens fall back to $i, 0, 0 and step 1, so "for $x 5 {" gives from 5 and to 0.
        String varName = "$i";
        if (CollectionsKt.getLastIndex(tokens) >= 0) {
            varName = tokens.get(0);
        }
        String from = "0";
        if (1 <= CollectionsKt.getLastIndex(tokens)) {
            from = tokens.get(1);
        }
        String to = "0";
        if (2 <= CollectionsKt.getLastIndex(tokens)) {
            to = tokens.get(2);
        }
        String step = "1";
        // step is taken only when the fourth token is literally "step" and a fifth exists; "for $i
        // 0 10 2 {" ignores the 2 and keeps step 1.
        if (tokens.size() >= 5 && Intrinsics.areEqual(tokens.get(3), "step")) {
            step = tokens.get(4);
        }

        ArrayList children = new ArrayList();
        int idx = startIdx + 1;
        // If the text ends before a closing brace, the loop stops at lines.size() and the block
        // keeps every child read so far.
        while (idx < lines.size()) {
            String line = StringsKt.trim(lines.get(idx)).toString();
            // Only a line that is exactly "}" closes the block; "} # end" does not and is parsed
            // as an element of type }.
            if (Intrinsics.areEqual(line, "}")) { idx++; break; }
            // Header directives such as @var are not recognised inside a block; such a line falls
            // through to parseElement.
            if (StringsKt.isBlank(line) || StringsKt.startsWith(line, "#", false)) { idx++; continue; }

            if (StringsKt.startsWith(line, "group ", false)) {
                Pair binding = parseGroup(lines, idx);
                Group group = (Group) binding.getFirst();
                idx = ((Number) binding.getSecond()).intValue();
                children.add(group);
                continue;
            }
            if (StringsKt.startsWith(line, "if ", false)) {
                Pair binding = parseIf(lines, idx);
                Conditional cond = (Conditional) binding.getFirst();
                idx = ((Number) binding.getSecond()).intValue();
                children.add(cond);
                continue;
            }
            if (StringsKt.startsWith(line, "for ", false)) {
                // A nested block consumes its own closing brace, so a } belonging to it never ends
                // this loop.
                Pair binding = parseFor(lines, idx);
                ForLoop loop = (ForLoop) binding.getFirst();
                idx = ((Number) binding.getSecond()).intValue();
                children.add(loop);
                continue;
            }
            Element elem = parseElement(line);
            if (elem != null) children.add(elem);
            idx++;
        }

        ForLoop loop = new ForLoop(varName, from, to, step, children);
        // The returned index is the first line after this block's closing brace, which is where
        // the caller continues.
        Integer nextIdx = idx;
        return new Pair(loop, nextIdx);
    }

    /** Parse if block (single condition). */
    public final Pair parseIf(ArrayList<String> lines, int startIdx) {
        // The condition is kept as raw text and not evaluated here: "if $h > 12 {" stores "$h >
        // 12".
        String rest = StringsKt.trim(StringsKt.removeSuffix(StringsKt.removeSuffix(StringsKt.removePrefix(lines.get(startIdx), "if "), "{"), " ")).toString();
        String condition = rest;

        ArrayList children = new ArrayList();
        int idx = startIdx + 1;
        while (idx < lines.size()) {
            String line = StringsKt.trim(lines.get(idx)).toString();
            // Blank and # lines are skipped inside blocks as well; the closing line is consumed by
            // moving idx past it.
            if (Intrinsics.areEqual(line, "}")) { idx++; break; }
            if (StringsKt.isBlank(line) || StringsKt.startsWith(line, "#", false)) { idx++; continue; }

            if (StringsKt.startsWith(line, "group ", false)) {
                Pair binding = parseGroup(lines, idx);
                Group group = (Group) binding.getFirst();
                idx = ((Number) binding.getSecond()).intValue();
                children.add(group);
                continue;
            }
            if (StringsKt.startsWith(line, "if ", false)) {
                Pair binding = parseIf(lines, idx);
                Conditional cond = (Conditional) binding.getFirst();
                idx = ((Number) binding.getSecond()).intValue();
                children.add(cond);
                continue;
            }
            if (StringsKt.startsWith(line, "for ", false)) {
                Pair binding = parseFor(lines, idx);
                ForLoop loop = (ForLoop) binding.getFirst();
                idx = ((Number) binding.getSecond()).intValue();
                children.add(loop);
                continue;
            }
            Element elem = parseElement(line);
            if (elem != null) children.add(elem);
            idx++;
        }

        Conditional cond = new Conditional(condition, children);
        Integer nextIdx = idx;
        return new Pair(cond, nextIdx);
    }

    /** Parse group block. Returns (Group, newLineIndex). */
    public final Pair parseGroup(ArrayList<String> lines, int startIdx) {
        String line = lines.get(startIdx);
        // The name is all text between "group " and the brace, spaces included; "group {" gives an
        // empty name.
        String name = StringsKt.trim(StringsKt.removeSuffix(StringsKt.removeSuffix(StringsKt.removePrefix(line, "group "), "{"), " ")).toString();

        ArrayList children = new ArrayList();
        int idx = startIdx + 1;
        while (idx < lines.size()) {
            String l = StringsKt.trim(lines.get(idx)).toString();
            // Exact match only, as in the other block parsers; a missing brace lets the group run
            // to the end of the text.
            if (Intrinsics.areEqual(l, "}")) { idx++; break; }
            if (StringsKt.isBlank(l) || StringsKt.startsWith(l, "#", false)) { idx++; continue; }

            // Nested group
            if (StringsKt.startsWith(l, "group ", false)) {
                Pair binding = parseGroup(lines, idx);
                Group group = (Group) binding.getFirst();
                int newIdx = ((Number) binding.getSecond()).intValue();
                children.add(group);
                idx = newIdx;
                continue;
            }
            // Nested if/for
            if (StringsKt.startsWith(l, "if ", false)) {
                Pair binding = parseIf(lines, idx);
                Conditional cond = (Conditional) binding.getFirst();
                int newIdx = ((Number) binding.getSecond()).intValue();
                children.add(cond);
                idx = newIdx;
                continue;
            }
            if (StringsKt.startsWith(l, "for ", false)) {
                Pair binding = parseFor(lines, idx);
                ForLoop loop = (ForLoop) binding.getFirst();
                int newIdx = ((Number) binding.getSecond()).intValue();
                children.add(loop);
                idx = newIdx;
                continue;
            }

            Element elem = parseElement(l);
            if (elem != null) children.add(elem);
            idx++;
        }

        Group group = new Group(name, children);
        Integer nextIdx = idx;
        return new Pair(group, nextIdx);
    }

    /**
     * Parse a single element line. Handles quoted strings for text.
     * Splits on whitespace but keeps quoted content together.
     */
    public static Element parseElement(String line) {
        // Tokenizing "text \"Hi there\" size:12 bold" gives type text, args ["\"Hi there\""] with
        // quotes kept, and props size -> "12", bold -> "true".
        List<String> tokens = tokenize(line);
        // tokenize returns no tokens only for blank input, which parse and the block parsers skip
        // before calling here.
        if (tokens.isEmpty()) return null;

        String type = tokens.get(0);
        ArrayList args = new ArrayList();
        LinkedHashMap props = new LinkedHashMap();

        List<String> rest;
        // The three branches all build the tokens after the first; a lone type word yields no args
        // and no props.
        int tokenCount = tokens.size() - 1;
        if (tokenCount <= 0) {
            rest = CollectionsKt.emptyList();
        } else if (tokenCount == 1) {
            rest = CollectionsKt.listOf(CollectionsKt.last(tokens));
        } else {
            ArrayList<String> list = new ArrayList<>(tokenCount);
            for (int i = 1; i < tokens.size(); i++) {
                list.add(tokens.get(i));
            }
            rest = list;
        }

        for (String tok : rest) {
            if (Intrinsics.areEqual(tok, "bold") || Intrinsics.areEqual(tok, "italic")) {
                // Flag words are stored as the string "true" rather than as args, which lets
                // appendNode print them back as bare words.
                props.put(tok, "true");
                continue;
            }

            // Tokens beginning with #, $ or a quote stay positional args even when they contain
            // ':'. Other colon tokens split at ci, so "size:12" gives size -> "12", and a repeated
            // key keeps its last value.
            if (StringsKt.contains(tok, ':', false) && !StringsKt.startsWith(tok, "#", false) && !StringsKt.startsWith(tok, "$", false) && !StringsKt.startsWith(tok, "\"", false)) {
                // Only the first colon splits, so "a:b:c" gives a -> "b:c" and ":x" gives an empty
                // key.
                int ci = StringsKt.indexOf(tok, ':', 0, false);
                String key = tok.substring(0, ci);
                Intrinsics.checkNotNullExpressionValue(key, "substring(...)");
                String value = tok.substring(ci + 1);
                Intrinsics.checkNotNullExpressionValue(value, "substring(...)");
                props.put(key, value);
            } else {
                // Positional args keep their raw form, including quote characters and parentheses.
                args.add(tok);
            }
        }
        return new Element(type, args, props);
    }

    /** Tokenize, keeping quoted strings together. */
    public static ArrayList<String> tokenize(String s) {
        // Produces tokens in source order; an empty or blank string gives an empty list.
        ArrayList<String> tokens = new ArrayList<>();
        int i = 0;
        while (i < s.length()) {
            // Skip whitespace
            if (CharsKt.isWhitespace(s.charAt(i))) { i++; continue; }
            // Quoted string
            if (s.charAt(i) == '"') {
                i++; // skip opening quote
                // A quoted token is wrapped in quotes again so callers can tell it was quoted, and
                // inner spaces survive: say "a b" gives [say, "\"a b\""]. A quote in the middle of
                // a word is not special.
                int end = StringsKt.indexOf(s, '"', i, false);
                if (end < 0) {
                    // No closing quote -- take rest
                    String rest = s.substring(i);
                    Intrinsics.checkNotNullExpressionValue(rest, "substring(...)");
                    // An unclosed quote takes the rest of the line and still gets a closing quote:
                    // "\"abc" becomes "\"abc\"".
                    tokens.add("\"" + rest + "\"");
                    i = s.length();
                    continue;
                }
                String quoted = s.substring(i, end);
                Intrinsics.checkNotNullExpressionValue(quoted, "substring(...)");
                tokens.add("\"" + quoted + "\"");
                i = end + 1; // skip closing quote
                continue;
            }
            // Expression (parens) or word
            int parens = 0;
            int end = i;
            while (true) {
                if (end >= s.length()) {
                    break;
                }
                // Whitespace ends a word only outside parentheses, so "rect (x + 1) 5" gives
                // [rect, "(x + 1)", 5]; a "(" that is never closed runs the token to the end of
                // the string.
                if (parens == 0 && CharsKt.isWhitespace(s.charAt(end))) {
                    break;
                }
                if (s.charAt(end) != '(') {
                    if (s.charAt(end) == ')') {
                        // An unmatched ")" is clamped at depth zero, so "a) b" still splits into
                        // [a), b].
                        parens = Math.max(0, parens - 1);
                    }
                } else {
                    parens++;
                }
                end++;
            }
            String substring = s.substring(i, end);
            Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
            tokens.add(substring);
            i = end;
        }
        return tokens;
    }

    // ─── Pretty printer ─────────────────────────────────────────────

    /** Append a single node with proper indentation. */
    public static void appendNode(StringBuilder sb, Node node, String indent) {
        // Writes the same line syntax that parse reads, each child indented two spaces deeper than
        // its parent.
        if (node instanceof Group) {
            Group g = (Group) node;
            sb.append(indent + "group " + g.name + " {");
            sb.append('\n');
            for (Node child : g.children) {
                appendNode(sb, child, indent + "  ");
            }
            sb.append(indent + "}");
            sb.append('\n');
        } else if (node instanceof Element) {
            sb.append(indent);
            Element elem = (Element) node;
            sb.append(elem.type);
            for (String arg : elem.args) {
                sb.append(" " + arg);
            }
            // Props print in map order; bold and italic print as bare words whatever their stored
            // value, all others as key:value.
            for (Map.Entry<String, String> entry : elem.props.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (Intrinsics.areEqual(key, "bold") || Intrinsics.areEqual(key, "italic")) {
                    sb.append(" " + key);
                } else {
                    sb.append(" " + key + ":" + value);
                }
            }
            sb.append('\n');
        } else if (node instanceof Conditional) {
            Conditional cond = (Conditional) node;
            sb.append(indent + "if " + cond.condition + " {");
            sb.append('\n');
            for (Node child : cond.children) {
                appendNode(sb, child, indent + "  ");
            }
            sb.append(indent + "}");
            sb.append('\n');
        } else if (node instanceof ForLoop) {
            ForLoop loop = (ForLoop) node;
            // A step of "1" is left out, matching parseFor's default, so "for $i 0 10 {" prints
            // back the same.
            String stepPart = Intrinsics.areEqual(loop.step, "1") ? "" : " step " + loop.step;
            sb.append(indent + "for " + loop.varName + " " + loop.from + " " + loop.to + stepPart + " {");
            sb.append('\n');
            for (Node child : loop.children) {
                appendNode(sb, child, indent + "  ");
            }
            sb.append(indent + "}");
            sb.append('\n');
        }
    }


}
