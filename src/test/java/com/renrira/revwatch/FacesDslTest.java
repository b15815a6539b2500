/*
 * Checks the face DSL parser, the expression evaluator and face lookup without drawing anything.
 * Parsing turns text into a FaceDef of header fields, raw variable expressions and a node tree.
 * appendNode must print that tree back into text that parses to equal nodes. Expressions are
 * resolved against the RenderState built by context() plus a map of variables.
 */
package com.renrira.revwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.dsl.Conditional;
import app.dsl.DslParser;
import app.dsl.Element;
import app.dsl.ExpressionEvaluator;
import app.dsl.FaceDef;
import app.dsl.ForLoop;
import app.dsl.GaugeFaces;
import app.dsl.Group;
import app.dsl.Node;
import app.dsl.RenderState;
import app.dsl.Zone;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules of the face DSL and its expressions that the gauge faces rest on. */
@RunWith(RobolectricTestRunner.class)
public class FacesDslTest {
    private static final ExpressionEvaluator EE = ExpressionEvaluator.INSTANCE;

    @Test
    public void parsesHeadersBlocksAndPrintsBack() {
        FaceDef face = DslParser.INSTANCE.parse("@name \"Essai\"\nbg #101010\n@var $a = 2 * 3\n@var oops\n# note\n"
                + "group g {\n  for $i 0 2 {\n    dot $i 50 1 fill:red\n  }\n  text \"A B\" 50 50 size:5 bold\n}\n"
                + "if $zone==danger {\n  circle 50 50 40 stroke:#FFF w:1");
        assertEquals("Essai", face.name);
        assertEquals("#101010", face.bg);
        // Only the @var with "=" is kept, and its expression is stored as raw text, not evaluated;
        // the bare "@var oops" is dropped.
        assertEquals("{$a=2 * 3}", face.vars.toString());
        // The comment line adds no node, so the top level holds just the group and the if block.
        assertEquals(2, face.elements.size());
        Group group = (Group) face.elements.get(0);
        assertEquals("0", ((ForLoop) group.children.get(0)).from);
        Element text = (Element) group.children.get(1);
        assertEquals(Arrays.asList("\"A B\"", "50", "50"), text.args);
        // "size:5" becomes a property, and a bare word such as "bold" becomes a flag set to true.
        assertEquals("{size=5, bold=true}", text.props.toString());
        // A quoted text keeps its colon: it is no property.
        Element clock = DslParser.parseElement("text \"12:30\" 50 50 size:5");
        assertEquals(Arrays.asList("\"12:30\"", "50", "50"), clock.args);
        // The unclosed if block runs to the end of the text.
        assertEquals(1, ((Conditional) face.elements.get(1)).children.size());

        StringBuilder sb = new StringBuilder();
        for (Node node : face.elements) {
            DslParser.appendNode(sb, node, "");
        }
        // Each node is printed with an empty indent and the whole text is parsed again; equal
        // elements mean nothing is lost either way.
        assertEquals(face.elements, DslParser.INSTANCE.parse(sb.toString()).elements);
    }

    @Test
    public void combinedExpressionsSubstituteLongestNamesFirst() {
        RenderState ctx = context(Zone.NORMAL);
        Map<String, String> vars = new LinkedHashMap<>();
        vars.put("$a", "5");
        vars.put("$a1", "200");
        // "$a1" begins with "$a", so replacing "$a" first would turn it into "51"; longest names
        // go first, giving 200 - 40 + 5 = 165.
        assertEquals(165f, EE.resolveNumber("$a1-40+$a", ctx, vars), 1e-4f);
        // The context fraction 0.5 is read as $progress: 200 × 0.5 = 100, clamped to 30.
        assertEquals(30f, EE.resolveNumber("clamp($a1*$progress, 0, 30)", ctx, vars), 1e-4f);
        // Division by zero yields 0.
        assertEquals(0f, EE.resolveNumber("$a1/0", ctx, vars), 1e-4f);
        // Unary minus works on a group, -(10) + 3 = -7, and on a call, -abs(5) = -5.
        assertEquals(-7f, EE.resolveNumber("-($a1-190)+3", ctx, vars), 1e-4f);
        assertEquals(-5f, EE.resolveNumber("-abs($a)", ctx, vars), 1e-4f);
        // 5 > 4 picks #FFF, opaque white, which is -1 as an ARGB int.
        assertEquals(-1, EE.resolveColor("iif($a>4,#FFF,#000)", ctx, vars));
    }

    @Test
    public void conditionsCompareVariablesAndZone() {
        Map<String, String> vars = new LinkedHashMap<>();
        vars.put("$zone-1", "danger");
        assertTrue(EE.evaluateCondition("$zone-1==danger", context(Zone.NORMAL), vars));
        // "$zone-1" is an ordinary variable, not $zone minus 1, while bare $zone is the context's
        // zone, NORMAL here, so it is not danger.
        assertFalse(EE.evaluateCondition("$zone==danger", context(Zone.NORMAL), vars));
        assertEquals("CHAUD", EE.resolveText("iif($zone==danger,CHAUD,OK)", context(Zone.DANGER), vars));
    }

    @Test
    public void unreadableUserFaceFallsBackToBuiltIn() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        File dir = GaugeFaces.facesDir(ctx);
        // A user face shadows the built-in one of the same id.
        java.nio.file.Files.write(new File(dir, "rx7.face").toPath(), "@name \"Perso\"\ndot 50 50 5".getBytes("UTF-8"));
        assertEquals("Perso", GaugeFaces.findFace(ctx, "rx7").name);
        // One that cannot be read is skipped.
        assertTrue(new File(dir, "bmw.face").mkdirs());
        // A directory named bmw.face cannot be read as a face, so readFace gives null and findFace
        // falls back to the built-in; an id found nowhere gives null.
        assertNull(GaugeFaces.readFace(ctx, "bmw"));
        assertEquals("BMW", GaugeFaces.findFace(ctx, "bmw").name);
        assertNull(GaugeFaces.findFace(ctx, "inconnue"));
    }

    private static RenderState context(Zone zone) {
        // Fixed fraction, maximum and empty texts, so only the zone differs between callers.
        RenderState ctx = new RenderState();
        ctx.fraction = 0.5f;
        ctx.formattedValue = "--";
        ctx.unit = "";
        ctx.label = "";
        ctx.max = 100.0;
        ctx.zone = zone;
        ctx.extraVars = new LinkedHashMap<>();
        return ctx;
    }
}
