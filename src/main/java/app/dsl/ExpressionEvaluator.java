/*
 * Evaluates short text expressions into numbers, colours, display text and true/false tests, using
 * values from a RenderState and a map of custom variables. The resolve methods combine three steps
 * in varying order: a lookup of a whole "$name" key, expansion of iif(...) through resolveIif, and
 * substitution of custom variables taken from sortedVars. Each of them calls itself again whenever
 * a step changes the text. Numeric text goes to a recursive-descent parser (parseSum, parseTerm,
 * parsePrimary) whose levels share one cursor, held in a one-element int array. evaluateCondition
 * splits on "||", then "&&", then one comparison operator, and resolveIif calls it to choose a
 * branch.
 */
package app.dsl;

import android.graphics.Color;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.CharsKt;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Instance methods, including their own recursive calls, are reached through INSTANCE. The only
 * other state is the static variable cache below, which every caller shares.
 */
public final class ExpressionEvaluator {
    // Copy of the last custom-variable map seen, and its entries in substitution order.
    public static Map<String, String> cachedVars;
    public static final ExpressionEvaluator INSTANCE = new ExpressionEvaluator();
    /**
     * Starts empty. Each rebuild assigns a new list instead of changing this one, so a list handed
     * out earlier keeps its contents.
     */
    public static List<Map.Entry<String, String>> sortedEntries = CollectionsKt.emptyList();

    /**
     * The entries of customVars, longest name first. Equal contents reuse the sorted entries. A
     * copy is kept because callers refill the same map object with new values.
     */
    public static List<Map.Entry<String, String>> sortedVars(Map<String, String> customVars) {
        // Map.equals compares contents, so a map refilled with the same pairs reuses the sorted
        // list. On the first call cachedVars is null, which no map equals, so the entries are
        // sorted then.
        if (!customVars.equals(cachedVars)) {
            cachedVars = new LinkedHashMap<>(customVars);
            // Longest first means a key such as "$ab" is replaced before "$a", which would
            // otherwise turn "$ab" into the value of "$a" followed by "b".
            sortedEntries = CollectionsKt.sortedWith(cachedVars.entrySet(), new KeyLengthComparator(0));
        }
        return sortedEntries;
    }

    // Recursive-descent arithmetic: sums of terms, terms of primaries.
    public static float parseSum(int[] pos, String s) {
        float result = parseTerm(pos, s);
        while (pos[0] < s.length() && (s.charAt(pos[0]) == '+' || s.charAt(pos[0]) == '-')) {
            char op = s.charAt(pos[0]);
            pos[0] = pos[0] + 1;
            float right = parseTerm(pos, s);
            if (op == '+') {
                result += right;
            } else {
                result -= right;
            }
        }
        return result;
    }

    /**
     * Binds tighter than parseSum, so "2+3*4" gives 14. It also runs left to right, so "8/4/2"
     * gives 1.
     */
    public static float parseTerm(int[] pos, String s) {
        float result = parsePrimary(pos, s);
        while (pos[0] < s.length() && (s.charAt(pos[0]) == '*' || s.charAt(pos[0]) == '/')) {
            char op = s.charAt(pos[0]);
            pos[0] = pos[0] + 1;
            float right = parsePrimary(pos, s);
            if (op == '*') {
                result *= right;
            } else {
                // division by zero yields 0
                if (right == 0.0f) {
                    result = 0.0f;
                } else {
                    result /= right;
                }
            }
        }
        return result;
    }

    // A primary is a parenthesized group, a function call, or a signed number.
    public static float parsePrimary(int[] pos, String s) {
        float clamped;
        // A missing closing parenthesis is tolerated, so "(2+3" reads as 5.
        if (pos[0] < s.length() && s.charAt(pos[0]) == '(') {
            pos[0] = pos[0] + 1;
            float result = parseSum(pos, s);
            if (pos[0] < s.length() && s.charAt(pos[0]) == ')') {
                pos[0] = pos[0] + 1;
            }
            return result;
        }
        int start = pos[0];
        // A name must start with a letter and may go on with letters or underscores. Digits end
        // it.
        if (start < s.length() && Character.isLetter(s.charAt(pos[0]))) {
            while (pos[0] < s.length() && (Character.isLetter(s.charAt(pos[0])) || s.charAt(pos[0]) == '_')) {
                pos[0] = pos[0] + 1;
            }
            String funcName = s.substring(start, pos[0]);
            Intrinsics.checkNotNullExpressionValue(funcName, "substring(...)");
            if (pos[0] < s.length() && s.charAt(pos[0]) == '(') {
                pos[0] = pos[0] + 1;
                ArrayList<Float> args = new ArrayList<>();
                // Each argument is a full parseSum, so arithmetic and nested calls work:
                // "max(1+1,min(3,4))" gives 3. An empty call such as "abs()" reads one argument of
                // 0, because parsePrimary returns 0 at ')' without moving.
                args.add(parseSum(pos, s));
                while (pos[0] < s.length() && s.charAt(pos[0]) == ',') {
                    pos[0] = pos[0] + 1;
                    args.add(parseSum(pos, s));
                }
                if (pos[0] < s.length() && s.charAt(pos[0]) == ')') {
                    pos[0] = pos[0] + 1;
                }
                // missing arguments default to 0
                switch (funcName.hashCode()) {
                    case 3049733:
                        if (funcName.equals("ceil")) {
                            return (float) Math.ceil(CollectionsKt.getLastIndex(args) >= 0 ? args.get(0) : 0.0f);
                        }
                        return 0.0f;
                    case 3318135:
                        if (funcName.equals("lerp")) {
                            float a = CollectionsKt.getLastIndex(args) >= 0 ? args.get(0) : 0.0f;
                            float b = 1 <= CollectionsKt.getLastIndex(args) ? args.get(1) : 0.0f;
                            float t = 2 <= CollectionsKt.getLastIndex(args) ? args.get(2) : 0.0f;
                            // "lerp(0,10,0.25)" gives 2.5. t is not limited to 0..1, so
                            // "lerp(0,10,2)" gives 20.
                            return a + ((b - a) * t);
                        }
                        return 0.0f;
                    case 94742715:
                        if (funcName.equals("clamp")) {
                            float vVal = CollectionsKt.getLastIndex(args) >= 0 ? args.get(0) : 0.0f;
                            float minVal = 1 <= CollectionsKt.getLastIndex(args) ? args.get(1) : 0.0f;
                            float maxVal = 2 <= CollectionsKt.getLastIndex(args) ? args.get(2) : 0.0f;
                            // coerceIn throws when minVal is above maxVal, for example
                            // "clamp(5,3,1)". evaluateNumber and resolveNumberOrNull catch that
                            // exception. With two arguments the maximum defaults to 0, so
                            // "clamp(5,-1)" gives 0.
                            clamped = RangesKt.coerceIn(vVal, minVal, maxVal);
                        } else {
                            return 0.0f;
                        }
                        return clamped;
                    case 96370:
                        if (funcName.equals("abs")) {
                            return Math.abs(CollectionsKt.getLastIndex(args) >= 0 ? args.get(0) : 0.0f);
                        }
                        return 0.0f;
                    case 97526796:
                        if (funcName.equals("floor")) {
                            return (float) Math.floor(CollectionsKt.getLastIndex(args) >= 0 ? args.get(0) : 0.0f);
                        }
                        return 0.0f;
                    case 98695:
                        if (funcName.equals("cos")) {
                            // Angles are in degrees: "cos(180)" gives -1, and "sin(90)" below
                            // gives 1.
                            return (float) Math.cos(Math.toRadians(CollectionsKt.getLastIndex(args) >= 0 ? args.get(0) : 0.0f));
                        }
                        return 0.0f;
                    case 107876:
                        if (funcName.equals("max")) {
                            // A single argument is compared with the default 0, so "max(-3)" gives
                            // 0 and "min(5)" gives 0.
                            return Math.max(CollectionsKt.getLastIndex(args) >= 0 ? args.get(0) : 0.0f, 1 <= CollectionsKt.getLastIndex(args) ? args.get(1) : 0.0f);
                        }
                        return 0.0f;
                    case 108114:
                        if (funcName.equals("min")) {
                            return Math.min(CollectionsKt.getLastIndex(args) >= 0 ? args.get(0) : 0.0f, 1 <= CollectionsKt.getLastIndex(args) ? args.get(1) : 0.0f);
                        }
                        return 0.0f;
                    case 108704142:
                        if (funcName.equals("round")) {
                            // Math.rint rounds halves to the even neighbour: "round(2.5)" gives 2
                            // and "round(3.5)" gives 4.
                            return (float) Math.rint(CollectionsKt.getLastIndex(args) >= 0 ? args.get(0) : 0.0f);
                        }
                        return 0.0f;
                    case 108290:
                        if (funcName.equals("mod")) {
                            float a = CollectionsKt.getLastIndex(args) >= 0 ? args.get(0) : 0.0f;
                            float b = 1 <= CollectionsKt.getLastIndex(args) ? args.get(1) : 0.0f;
                            if (b == 0.0f) {
                                return 0.0f;
                            }
                            // Adding b before the second % makes the result take the sign of b:
                            // "mod(-1,3)" is ((-1)+3)%3 = 2, where a plain % would give -1.
                            return ((a % b) + b) % b;
                        }
                        return 0.0f;
                    case 111192:
                        if (funcName.equals("pow")) {
                            // The exponent defaults to 0, so "pow(7)" gives 1. "pow(2,3)" gives 8.
                            return (float) Math.pow(CollectionsKt.getLastIndex(args) >= 0 ? args.get(0) : 0.0f, 1 <= CollectionsKt.getLastIndex(args) ? args.get(1) : 0.0f);
                        }
                        return 0.0f;
                    case 113880:
                        if (funcName.equals("sin")) {
                            return (float) Math.sin(Math.toRadians(CollectionsKt.getLastIndex(args) >= 0 ? args.get(0) : 0.0f));
                        }
                        return 0.0f;
                    default:
                        return 0.0f;
                }
            }
            // not a call: rewind and read it as a number
            pos[0] = start;
        }
        // A leading minus negates a number, or the group or call after it: "-(2+3)" gives -5.
        boolean isNeg = pos[0] < s.length() && s.charAt(pos[0]) == '-';
        if (isNeg) {
            pos[0] = pos[0] + 1;
            // A minus before a digit or dot is instead carried into the number read below, so
            // "-2*3" parses as (-2)*3.
            if (pos[0] < s.length() && (s.charAt(pos[0]) == '(' || Character.isLetter(s.charAt(pos[0])))) {
                return -parsePrimary(pos, s);
            }
        }
        // After a rewound name this loop consumes nothing, so 0 is returned with pos still at the
        // name. For "abc", pos stays at 0, and resolveNumberOrNull reads that as text that is not
        // a number.
        int numStart = pos[0];
        while (pos[0] < s.length() && (Character.isDigit(s.charAt(pos[0])) || s.charAt(pos[0]) == '.')) {
            pos[0] = pos[0] + 1;
        }
        int numEnd = pos[0];
        // Exponent forms come from String.valueOf on small floats, which replacePlaceholders
        // inserts: "1.0E-4" reads the digits "1.0", then 'E', the sign and "4". At least one digit
        // must come before the 'e', so "2e3" gives 2000.
        if (numEnd > numStart && numEnd < s.length() && (s.charAt(pos[0]) == 'E' || s.charAt(pos[0]) == 'e')) {
            int expPos = pos[0];
            int signPos = expPos + 1;
            pos[0] = signPos;
            if (signPos < s.length() && (s.charAt(pos[0]) == '+' || s.charAt(pos[0]) == '-')) {
                pos[0] = pos[0] + 1;
            }
            while (pos[0] < s.length() && Character.isDigit(s.charAt(pos[0]))) {
                pos[0] = pos[0] + 1;
            }
        }
        int end = pos[0];
        if (end > numStart) {
            String numStr = s.substring(numStart, end);
            Intrinsics.checkNotNullExpressionValue(numStr, "substring(...)");
            // A run of digits and dots that is not a valid float, such as "1.2.3", gives 0 instead
            // of failing.
            Float parsed = StringsKt.toFloatOrNull(numStr);
            if (parsed == null) {
                parsed = 0.0f;
            }
            float val = parsed.floatValue();
            return isNeg ? -val : val;
        }
        // Nothing numeric was found. Any minus has already been consumed, so "-" alone gives -0.0
        // and pos ends after it.
        return isNeg ? -0.0f : 0.0f;
    }

    /**
     * Only spaces are removed. Text the parser does not consume is ignored, so "3abc" gives 3 and
     * "abc" gives 0. If an exception escapes the parser, such as coerceIn's from clamp, the whole
     * compact string is tried as a plain float, and 0 is used otherwise.
     */
    public static float evaluateNumber(String expr) {
        String compact = StringsKt.replace(expr, " ", "", false);
        try {
            int[] pos = {0};
            return parseSum(pos, compact);
        } catch (Exception e) {
            Float parsed = StringsKt.toFloatOrNull(compact);
            if (parsed != null) {
                return parsed.floatValue();
            }
            return 0.0f;
        }
    }

    public final boolean evaluateCondition(String condition, RenderState ctx, Map<String, String> customVars) {
        Intrinsics.checkNotNullParameter(condition, "condition");
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(customVars, "customVars");
        String c = StringsKt.trim(condition).toString();
        // Variables are substituted longest name first, as in replacePlaceholders.
        if ((StringsKt.contains(c, '$', false) || StringsKt.contains(c, '@', false)) && !customVars.isEmpty()) {
            for (Map.Entry<String, String> entry : sortedVars(customVars)) {
                c = StringsKt.replace(c, entry.getKey(), entry.getValue(), false);
            }
        }
        // "||" is split before "&&", so "&&" binds tighter: "a && b || c" becomes the parts "a &&
        // b" and "c". Each part is evaluated by recursion, and the loop stops at the first true
        // part.
        if (StringsKt.contains(c, "||", false)) {
            List<String> orParts = StringsKt.split(c, new String[]{"||"}, false, 0);
            if (orParts.isEmpty()) {
                return false;
            }
            for (String part : orParts) {
                if (INSTANCE.evaluateCondition(part, ctx, customVars)) {
                    return true;
                }
            }
            return false;
        }
        // The loop stops at the first false part.
        if (StringsKt.contains(c, "&&", false)) {
            List<String> andParts = StringsKt.split(c, new String[]{"&&"}, false, 0);
            if (andParts.isEmpty()) {
                return true;
            }
            for (String part : andParts) {
                if (!INSTANCE.evaluateCondition(part, ctx, customVars)) {
                    return false;
                }
            }
            return true;
        }
        // equality compares numerically when both sides are numbers, otherwise as text
        if (StringsKt.contains(c, "!=", false)) {
            // With a limit of 2 only the first "!=" splits, so "a!=b!=c" compares "a" with "b!=c".
            // That right side is not a number, so the test is done on text. "!=" is tested before
            // "==", and that order keeps its '=' from being read as part of "==".
            List<String> neParts = StringsKt.split(c, new String[]{"!="}, false, 2);
            String left = neParts.get(0);
            String right = neParts.get(1);
            String leftTrimmed = StringsKt.trim(left).toString();
            Float leftNum = INSTANCE.resolveNumberOrNull(leftTrimmed, ctx, customVars);
            Float rightNum = INSTANCE.resolveNumberOrNull(StringsKt.trim(right).toString(), ctx, customVars);
            // If either side is not fully numeric, both sides are compared as text. A side that is
            // exactly "$zone" becomes the lower-case name of ctx.zone.
            if (leftNum == null || rightNum == null) {
                return !Intrinsics.areEqual(replaceZone(StringsKt.trim(left).toString(), ctx), replaceZone(StringsKt.trim(right).toString(), ctx));
            }
            // Compared as floats: "1.0 != 1" is false.
            return leftNum.floatValue() != rightNum.floatValue();
        }
        if (StringsKt.contains(c, "==", false)) {
            List<String> eqParts = StringsKt.split(c, new String[]{"=="}, false, 2);
            String left = eqParts.get(0);
            String right = eqParts.get(1);
            String leftTrimmed = StringsKt.trim(left).toString();
            Float leftNum = INSTANCE.resolveNumberOrNull(leftTrimmed, ctx, customVars);
            Float rightNum = INSTANCE.resolveNumberOrNull(StringsKt.trim(right).toString(), ctx, customVars);
            // "2 == 2.0" is true as numbers. "on == on" is true as text. "2 == on" compares the
            // texts "2" and "on", which gives false.
            if (leftNum == null || rightNum == null) {
                return Intrinsics.areEqual(replaceZone(StringsKt.trim(left).toString(), ctx), replaceZone(StringsKt.trim(right).toString(), ctx));
            }
            return leftNum.floatValue() == rightNum.floatValue();
        }
        // These operators use resolveNumber, which turns text that is not a number into 0 rather
        // than failing, so "abc > -1" is true. ">=" and "<=" are tested before ">" and "<";
        // otherwise "a>=b" would split into "a" and "=b".
        if (StringsKt.contains(c, ">=", false)) {
            List<String> geParts = StringsKt.split(c, new String[]{">="}, false, 2);
            float lv = INSTANCE.resolveNumber(StringsKt.trim(geParts.get(0)).toString(), ctx, customVars);
            float rv = INSTANCE.resolveNumber(StringsKt.trim(geParts.get(1)).toString(), ctx, customVars);
            return lv >= rv;
        }
        if (StringsKt.contains(c, "<=", false)) {
            List<String> leParts = StringsKt.split(c, new String[]{"<="}, false, 2);
            float lv = INSTANCE.resolveNumber(StringsKt.trim(leParts.get(0)).toString(), ctx, customVars);
            float rv = INSTANCE.resolveNumber(StringsKt.trim(leParts.get(1)).toString(), ctx, customVars);
            return lv <= rv;
        }
        if (StringsKt.contains(c, ">", false)) {
            List<String> gtParts = StringsKt.split(c, new String[]{">"}, false, 2);
            float lv = INSTANCE.resolveNumber(StringsKt.trim(gtParts.get(0)).toString(), ctx, customVars);
            float rv = INSTANCE.resolveNumber(StringsKt.trim(gtParts.get(1)).toString(), ctx, customVars);
            return lv > rv;
        }
        // A condition with no operator is false, so a bare "1" or "true" gives false.
        if (!StringsKt.contains(c, "<", false)) {
            return false;
        }
        List<String> ltParts = StringsKt.split(c, new String[]{"<"}, false, 2);
        float lv = INSTANCE.resolveNumber(StringsKt.trim(ltParts.get(0)).toString(), ctx, customVars);
        float rv = INSTANCE.resolveNumber(StringsKt.trim(ltParts.get(1)).toString(), ctx, customVars);
        return lv < rv;
    }

    /**
     * Resolution order: an exact "$name" lookup, then iif expansion, then substitution inside the
     * text, then named colours and hex. Any step that changes the text starts the method again on
     * the new text.
     */
    public final int resolveColor(String expr, RenderState ctx, Map<String, String> customVars) {
        Intrinsics.checkNotNullParameter(expr, "expr");
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(customVars, "customVars");
        // A value found under the whole key is resolved again, so a variable may hold a colour
        // name, a hex string, an iif(...) or the name of another variable.
        if (!customVars.isEmpty() && expr.length() > 1 && expr.charAt(0) == '$') {
            String value = customVars.get(expr);
            if (value != null) {
                return INSTANCE.resolveColor(value, ctx, customVars);
            }
        }
        String replaced = resolveIif(expr, ctx, customVars);
        if (!Intrinsics.areEqual(replaced, expr)) {
            return INSTANCE.resolveColor(replaced, ctx, customVars);
        }
        // Substitution works inside larger text: with "$hex" mapped to "ff0000", "#$hex" becomes
        // "#ff0000" and is resolved again.
        if (!customVars.isEmpty()) {
            String substituted = expr;
            for (Map.Entry<String, String> entry : sortedVars(customVars)) {
                substituted = StringsKt.replace(substituted, entry.getKey(), entry.getValue(), false);
            }
            if (!Intrinsics.areEqual(substituted, expr)) {
                return INSTANCE.resolveColor(substituted, ctx, customVars);
            }
        }
        // Matches are exact and case-sensitive, so "Red" falls to the default branch and gives
        // white.
        switch (expr) {
            case "black":
                return Color.BLACK;
            case "blue":
                return Color.BLUE;
            case "cyan":
                return Color.CYAN;
            case "danger":
                return -38037;
            case "green":
                return Color.GREEN;
            case "muted":
                return Color.GRAY;
            case "orange":
                return -26624;
            case "red":
                return Color.RED;
            case "success":
                return -11751600;
            case "warning":
                return -9877;
            case "white":
                return Color.WHITE;
            case "yellow":
                return Color.YELLOW;
            case "$accent":
                return ctx.color;
            case "$zone_color":
                // Ordinal 0 uses the accent colour. A new zone constant needs its own branch
                // here, or the method throws NoWhenBranchMatchedException.
                int ordinal = ctx.zone.ordinal();
                if (ordinal == 0) {
                    return ctx.color;
                }
                if (ordinal == 1) {
                    return -9877;
                }
                if (ordinal == 2) {
                    return -38037;
                }
                throw new NoWhenBranchMatchedException();
            default:
                // #RGB, #RRGGBB (opaque) or #AARRGGBB; anything else is white
                if (StringsKt.startsWith(expr, "#", false)) {
                    String hex = StringsKt.removePrefix(expr, "#");
                    try {
                        switch (hex.length()) {
                            case 3:
                                // Each of the three digits is doubled: "#f80" becomes "ff8800".
                                String hex2 = StringsKt.repeat(String.valueOf(hex.charAt(0)), 2) + StringsKt.repeat(String.valueOf(hex.charAt(1)), 2) + StringsKt.repeat(String.valueOf(hex.charAt(2)), 2);
                                CharsKt.checkRadix(16);
                                // The value is parsed as a long. The OR sets the top (alpha) byte
                                // to full, and the cast to int keeps the low 32 bits.
                                return (int) (Long.parseLong(hex2, 16) | (-16777216));
                            case 6:
                                CharsKt.checkRadix(16);
                                return (int) (Long.parseLong(hex, 16) | (-16777216));
                            case 8:
                                CharsKt.checkRadix(16);
                                // Parsing as a long lets values above Integer.MAX_VALUE, such as
                                // "ff000000", parse without overflow. The int cast then keeps all
                                // 32 ARGB bits, giving a negative int for any alpha of 80 or more.
                                return (int) Long.parseLong(hex, 16);
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        return Color.WHITE;
                    }
                }
                return Color.WHITE;
        }
    }

    public final float resolveNumber(String expr, RenderState ctx, Map<String, String> customVars) {
        Intrinsics.checkNotNullParameter(expr, "expr");
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(customVars, "customVars");
        // A mapped value that is a plain number is returned directly. Any other value has its
        // placeholders replaced and is then evaluated as arithmetic.
        if (!customVars.isEmpty() && expr.length() > 1 && expr.charAt(0) == '$') {
            String mapped = customVars.get(expr);
            if (mapped != null) {
                Float parsed = StringsKt.toFloatOrNull(mapped);
                return parsed != null ? parsed.floatValue() : evaluateNumber(replacePlaceholders(mapped, ctx, customVars));
            }
        }
        // With a fraction of 0.5, "$percent/2" becomes "50.0/2" and gives 25.
        if (StringsKt.contains(expr, '$', false) || StringsKt.contains(expr, '@', false) || StringsKt.startsWith(expr, "iif(", false)) {
            return evaluateNumber(replacePlaceholders(resolveIif(expr, ctx, customVars), ctx, customVars));
        }
        Float parsed = StringsKt.toFloatOrNull(expr);
        // Plain text is parsed directly when possible ("3" gives 3). Otherwise it goes through the
        // parser ("2*3" gives 6).
        return parsed != null ? parsed.floatValue() : evaluateNumber(expr);
    }

    /**
     * Whole values drop the decimals, so 3.0 gives "3". Other values get one decimal through
     * String.format, which uses the default locale, so the separator may be a comma. For example,
     * 2.46 gives "2.5".
     */
    public static String formatNumber(double value) {
        long lVal = (long) value;
        if (value == lVal) {
            return String.valueOf(lVal);
        }
        return String.format("%.1f", value);
    }

    public static String replaceZone(String value, RenderState ctx) {
        // Only the exact text "$zone" is replaced. Locale.ROOT keeps the lower-casing independent
        // of the device language.
        return Intrinsics.areEqual(value, "$zone") ? ctx.zone.name().toLowerCase(Locale.ROOT) : value;
    }

    /**
     * iif expansion and variable substitution run first, and each change starts the method again.
     * After that, a text that is exactly a built-in name is formatted on its own; any other text
     * has one pair of quotes removed and its embedded built-ins filled in.
     */
    public final String resolveText(String expr, RenderState ctx, Map<String, String> customVars) {
        Intrinsics.checkNotNullParameter(expr, "expr");
        Intrinsics.checkNotNullParameter(customVars, "customVars");
        String text = expr;
        String replaced = resolveIif(expr, ctx, customVars);
        if (!Intrinsics.areEqual(replaced, expr)) {
            return INSTANCE.resolveText(replaced, ctx, customVars);
        }
        if (!customVars.isEmpty()) {
            String out = expr;
            for (Map.Entry<String, String> entry : sortedVars(customVars)) {
                out = StringsKt.replace(out, entry.getKey(), entry.getValue(), false);
            }
            if (!Intrinsics.areEqual(out, expr)) {
                return INSTANCE.resolveText(out, ctx, customVars);
            }
        }
        switch (expr) {
            case "$max":
                return formatNumber(ctx.max);
            case "$min":
                return formatNumber(ctx.min);
            case "$raw": {
                Double raw = ctx.value;
                if (raw != null) {
                    return formatNumber(raw.doubleValue());
                }
                return "--";
            }
            case "$unit":
                return ctx.unit;
            case "$label":
                return ctx.label;
            case "$value":
                return ctx.formattedValue;
            case "$percent":
                // The cast truncates: a fraction of 0.999 shows "99%".
                return (int) (ctx.fraction * 100) + "%";
            default:
                // drop one pair of surrounding double quotes
                if (text.length() >= 2 && StringsKt.startsWith(text, "\"", false) && StringsKt.endsWith(text, "\"", false)) {
                    text = text.substring(1, text.length() - 1);
                    Intrinsics.checkNotNullExpressionValue(text, "substring(...)");
                }
                if (StringsKt.contains(text, '$', false)) {
                    // With formattedValue "42" and unit "rpm", the quoted text "$value $unit"
                    // becomes "42 rpm". "$percent" is cut to a whole number here, just as in the
                    // exact case.
                    String filled = StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(text, "$value", ctx.formattedValue, false), "$unit", ctx.unit, false), "$label", ctx.label, false), "$percent", (int) (ctx.fraction * 100) + "%", false), "$min", formatNumber(ctx.min), false), "$max", formatNumber(ctx.max), false);
                    String rawText = "--";
                    Double rawValue = ctx.value;
                    if (rawValue != null) {
                        rawText = formatNumber(rawValue.doubleValue());
                    }
                    // "$raw" is replaced last and shows "--" when there is no reading.
                    text = StringsKt.replace(filled, "$raw", rawText, false);
                }
                return text;
        }
    }

    // Evaluates iif(condition, whenTrue, whenFalse), splitting on top-level commas.
    public final String resolveIif(String expr, RenderState ctx, Map<String, String> customVars) {
        // Applies only when the whole text is one iif call ending in ')'. "iif(a,b,c)+1" does not
        // match and comes back unchanged.
        if (StringsKt.startsWith(expr, "iif(", false) && expr.endsWith(")")) {
            String inner = expr.substring(4, expr.length() - 1);
            Intrinsics.checkNotNullExpressionValue(inner, "substring(...)");
            ArrayList<String> parts = new ArrayList<>();
            int depth = 0;
            int start = 0;
            int i = 0;
            int length = inner.length();
            // Only commas at depth 0 split, so "iif($a>1, max(1,2), 0)" gives the three parts
            // "$a>1", "max(1,2)" and "0".
            while (i < length) {
                char c = inner.charAt(i);
                if (c == '(') {
                    depth++;
                } else if (c == ')') {
                    depth--;
                } else if (c == ',' && depth == 0) {
                    String piece = inner.substring(start, i);
                    Intrinsics.checkNotNullExpressionValue(piece, "substring(...)");
                    parts.add(StringsKt.trim(piece).toString());
                    start = i + 1;
                }
                i++;
            }
            String lastPiece = inner.substring(start);
            Intrinsics.checkNotNullExpressionValue(lastPiece, "substring(...)");
            parts.add(StringsKt.trim(lastPiece).toString());
            // If there are not exactly three parts, the text is returned as it was. Callers
            // compare the result with their input and so treat it as having no iif.
            if (parts.size() != 3) {
                return expr;
            }
            // The chosen branch is passed through resolveIif again, so a nested "iif(c1,
            // iif(c2,x,y), z)" resolves fully.
            return INSTANCE.resolveIif(INSTANCE.evaluateCondition(parts.get(0), ctx, customVars) ? parts.get(1) : parts.get(2), ctx, customVars);
        }
        return expr;
    }

    // Returns null when the expression is empty or not fully consumed by the parser.
    public final Float resolveNumberOrNull(String expr, RenderState ctx, Map<String, String> customVars) {
        Intrinsics.checkNotNullParameter(expr, "expr");
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(customVars, "customVars");
        if (!customVars.isEmpty() && expr.length() > 1 && expr.charAt(0) == '$') {
            String mapped = customVars.get(expr);
            if (mapped != null) {
                Float f = StringsKt.toFloatOrNull(mapped);
                // A mapped value that is not a plain number goes through this method again, so a
                // chain "$a" to "$b" to "5" gives 5.
                return f == null ? resolveNumberOrNull(mapped, ctx, customVars) : f;
            }
        }
        Float plain = null;
        // plain is assigned only when the three earlier tests are false, because || stops at the
        // first true test. So it is non-null whenever the return below is reached.
        if (StringsKt.contains(expr, '$', false) || StringsKt.contains(expr, '@', false) || StringsKt.startsWith(expr, "iif(", false) || (plain = StringsKt.toFloatOrNull(expr)) == null) {
            String resolved = replacePlaceholders(resolveIif(expr, ctx, customVars), ctx, customVars);
            String compact = StringsKt.replace(resolved, " ", "", false);
            // Empty or all-space text, such as "   ", gives null and is not read as 0.
            if (compact.length() == 0) {
                return null;
            }
            try {
                int[] pos = {0};
                float result = parseSum(pos, compact);
                // Full consumption is required: "3abc" stops at index 1 of 4 and gives null, so
                // evaluateCondition compares such a side as text.
                return pos[0] >= compact.length() ? result : null;
            } catch (Exception ex) {
                // If the parser throws, for example from clamp's range check, the text counts as a
                // number only if it parses as a plain float.
                return StringsKt.toFloatOrNull(compact);
            }
        }
        return plain;
    }

    public static String replacePlaceholders(String value, RenderState ctx, Map<String, String> customVars) {
        if (!StringsKt.contains(value, '$', false) && !StringsKt.contains(value, '@', false)) {
            return value;
        }
        String replaced = value;
        // Custom variables go first, so a variable named like a built-in, such as "$min",
        // overrides it.
        if (!customVars.isEmpty() && (StringsKt.contains(replaced, '$', false) || StringsKt.contains(replaced, '@', false))) {
            for (Map.Entry<String, String> entry : sortedVars(customVars)) {
                String key = entry.getKey();
                String replacement = entry.getValue();
                if (StringsKt.contains(replaced, key, false)) {
                    replaced = StringsKt.replace(replaced, key, replacement, false);
                    // Once no '$' or '@' is left, the text is returned at once and the built-in
                    // checks below are skipped.
                    if (!StringsKt.contains(replaced, '$', false) && !StringsKt.contains(replaced, '@', false)) {
                        return replaced;
                    }
                }
            }
        }
        // Every built-in name starts with '$'. '@' names are filled only from custom variables.
        if (StringsKt.contains(replaced, '$', false)) {
            if (StringsKt.contains(replaced, "$progress", false)) {
                // The fraction is inserted as it is, for example "0.5". Very small values come out
                // in exponent form, which parsePrimary accepts.
                replaced = StringsKt.replace(replaced, "$progress", String.valueOf(ctx.fraction), false);
            }
            if (StringsKt.contains(replaced, "$percent", false)) {
                // Unlike resolveText, this value is not truncated: a fraction of 0.456 gives about
                // 45.6.
                replaced = StringsKt.replace(replaced, "$percent", String.valueOf(ctx.fraction * 100), false);
            }
            if (StringsKt.contains(replaced, "$raw", false)) {
                Double raw = ctx.value;
                // A missing reading counts as 0 here, while resolveText shows "--".
                replaced = StringsKt.replace(replaced, "$raw", String.valueOf(raw != null ? raw.doubleValue() : 0.0d), false);
            }
            if (StringsKt.contains(replaced, "$min", false)) {
                // Doubles print with at least one decimal, for example 100 becomes "100.0". The
                // parser accepts that form.
                replaced = StringsKt.replace(replaced, "$min", String.valueOf(ctx.min), false);
            }
            if (StringsKt.contains(replaced, "$max", false)) {
                replaced = StringsKt.replace(replaced, "$max", String.valueOf(ctx.max), false);
            }
            if (StringsKt.contains(replaced, "$whp", false)) {
                Float warnHigh = ctx.warnHighFraction;
                // A missing high fraction defaults to 1, while a missing low one defaults to 0. The
                // danger pair below follows the same pattern.
                replaced = StringsKt.replace(replaced, "$whp", String.valueOf(warnHigh != null ? warnHigh.floatValue() : 1.0f), false);
            }
            if (StringsKt.contains(replaced, "$wlp", false)) {
                Float warnLow = ctx.warnLowFraction;
                replaced = StringsKt.replace(replaced, "$wlp", String.valueOf(warnLow != null ? warnLow.floatValue() : 0.0f), false);
            }
            if (StringsKt.contains(replaced, "$dhp", false)) {
                Float dangerHigh = ctx.dangerHighFraction;
                replaced = StringsKt.replace(replaced, "$dhp", String.valueOf(dangerHigh != null ? dangerHigh.floatValue() : 1.0f), false);
            }
            if (StringsKt.contains(replaced, "$dlp", false)) {
                Float dangerLow = ctx.dangerLowFraction;
                replaced = StringsKt.replace(replaced, "$dlp", String.valueOf(dangerLow != null ? dangerLow.floatValue() : 0.0f), false);
            }
            if (StringsKt.contains(replaced, "$time", false)) {
                // seconds within the current hour
                replaced = StringsKt.replace(replaced, "$time", String.valueOf(((System.nanoTime() / 1000000) % 3600000) / 1000.0f), false);
            }
        }
        // Names that match nothing stay in place. For example, "$foo+1" keeps its '$', the parser
        // stops at it, and resolveNumberOrNull returns null.
        return replaced;
    }
}
