/*
 * Holds the built-in gauge face catalogue in three static maps, filled once at class
 * initialisation, and resolves faces from it. A style name maps through styleBrands to a face id.
 * Face ids key both the feature sets in styleFeatures and the DSL source text in faceSources.
 * faceNameFor picks a default face id for a widget type from its ordinal. findFace turns a face id
 * into a parsed FaceDef: it first tries a user file in the faces directory (through readFace and
 * facesDir), then parses the matching built-in source, and it returns null for every kind of
 * failure.
 */
package app.dsl;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;

import kotlin.collections.MapsKt;

import kotlin.collections.SetsKt;

import app.gauge.WidgetType;

import kotlin.text.Charsets;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.Set;

import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;

/**
 * Built-in gauge faces: style-to-face aliases, the features each face supports,
 * the face sources, and loading of user faces stored on disk.
 */
public abstract class GaugeFaces {
    /** Maps a gauge style name to the id of the face that renders it. */
    public static final Map<String, String> styleBrands;
    /** Features (shape filters of the face picker) of each built-in face. */
    public static final Map<String, Set<GaugeFeature>> styleFeatures;
    /** Source text of each built-in face. */
    public static final Map<String, String> faceSources;

    static {
        // Keys are style names and values are face ids, which are separate name spaces. Several
        // styles share one face, and the style "hud" resolves to the "shelby" face, not to the
        // face whose id is "hud". Every value should be a key of faceSources, because findFace
        // returns null for an id with no built-in source and no user file.
        styleBrands = MapsKt.mapOf(
                new Pair("ring", "defi"),
                new Pair("arc", "bmw"),
                new Pair("bar", "gtr"),
                new Pair("digital", "audi"),
                new Pair("dual_arc", "mercedes"),
                new Pair("segment", "nismo"),
                new Pair("classic_arc", "bmw"),
                new Pair("modern_ring", "defi"),
                new Pair("minimal", "rx7"),
                new Pair("racing", "nismo"),
                new Pair("thin_ring", "nismo"),
                new Pair("tacho", "ferrari"),
                new Pair("half_moon", "rx7"),
                new Pair("boxy", "gtr"),
                new Pair("bar_gauge", "shelby"),
                new Pair("vertical", "thermo"),
                new Pair("led", "typer"),
                new Pair("diamond", "porsche"),
                new Pair("radar", "nismo"),
                new Pair("compact", "rx7"),
                new Pair("classic", "bmw"),
                new Pair("amg", "mercedes"),
                new Pair("sti", "defi"),
                new Pair("stack", "nismo"),
                new Pair("vintage", "alfa"),
                new Pair("gt_r", "gtr"),
                new Pair("block", "shelby"),
                new Pair("defi_sq", "gtr"),
                new Pair("voltmetre", "defender"),
                new Pair("hud", "shelby"),
                new Pair("cyber", "gtr"),
                new Pair("f1", "shelby"),
                new Pair("tesla", "audi"),
                new Pair("rally", "shelby"),
                new Pair("speedo", "rx7"),
                new Pair("iris", "porsche"),
                new Pair("pulse", "plasma"),
                new Pair("hexa", "lambo"),
                new Pair("matrix", "gtr"));

        // These local aliases only shorten the entries below. Every set holds exactly one of ROUND
        // or SQUARE. Extra features are added only to turbo, thermo and the three multi faces.
        GaugeFeature round = GaugeFeature.ROUND;
        GaugeFeature square = GaugeFeature.SQUARE;
        GaugeFeature multi = GaugeFeature.MULTI;
        // This map is keyed by face id, not by style name. It holds exactly the same 21 keys as
        // faceSources, so a face added to only one of the two maps would have either no features
        // or no source. MULTI marks cockpit, duo and hud, the sources that read suffixed bindings
        // such as $value-1 (hud also reads $value-2). mapOf keeps the last pair for a repeated
        // key, so a duplicated id would silently replace the earlier feature set.
        styleFeatures = MapsKt.mapOf(
                new Pair("ferrari", SetsKt.setOf(round)),
                new Pair("porsche", SetsKt.setOf(round)),
                new Pair("bmw", SetsKt.setOf(round)),
                new Pair("mercedes", SetsKt.setOf(round)),
                new Pair("alfa", SetsKt.setOf(round)),
                new Pair("rx7", SetsKt.setOf(round)),
                new Pair("defi", SetsKt.setOf(round)),
                new Pair("nismo", SetsKt.setOf(round)),
                new Pair("plasma", SetsKt.setOf(round)),
                new Pair("vortex", SetsKt.setOf(round)),
                new Pair("gtr", SetsKt.setOf(square)),
                new Pair("typer", SetsKt.setOf(square)),
                new Pair("lambo", SetsKt.setOf(square)),
                new Pair("audi", SetsKt.setOf(square)),
                new Pair("defender", SetsKt.setOf(square)),
                new Pair("shelby", SetsKt.setOf(square)),
                new Pair("turbo", SetsKt.setOf(round, GaugeFeature.TURBO)),
                new Pair("thermo", SetsKt.setOf(square, GaugeFeature.BAR, GaugeFeature.TEMP)),
                new Pair("cockpit", SetsKt.setOf(round, multi)),
                new Pair("duo", SetsKt.setOf(round, multi)),
                new Pair("hud", SetsKt.setOf(square, multi)));

        // Each source is newline-separated and draws on a 100 by 100 canvas centred at 50 50.
        // Dials mostly start at -225 and sweep 270, so the scale runs from -225 to 45 degrees.
        // Sources are parsed only when loaded, so a syntax error surfaces as findFace returning
        // null, not at class initialisation. Worked values: $pct = round($progress * 100) turns
        // 0.734 into 73. In turbo, $raw 100 gives $psi = round(145) / 10 = 14.5 and $bar =
        // round(100) / 100 = 1. In duo, $progress-1 of 0.5 gives $sweep2 = 135 degrees. In nismo,
        // $progress 0.5 gives $txt_size = lerp(18, 26, 0.5) = 22.
        faceSources = MapsKt.mapOf(
                new Pair("ferrari",
                        "@name \"Ferrari\"\n@author \"DialWorks\"\nbg #00000000\ncircle 50 50 46 fill:#0A0A0A\ncircle 50 50 46 stroke:#DAA520 w:0.4 alpha:0.3\nzone_arc 50 50 44 -225 270 3 normal:#1A1A1A warning:#2A200A danger:#3A0808\nticks 50 50 45 11 5.5 start:-225 sweep:270 stroke:#CCCCCC w:0.9\nticks 50 50 45 51 2.5 start:-225 sweep:270 stroke:#3A3A3A w:0.3\nprogress_arc 50 50 43 -225 270 stroke:#CC0000 w:2.5 cap:butt bg:#1A0808\nneedle 50 50 35 from:-225 sweep:270 w:1.2 color:#CC0000 tail:8 dot:3\ncircle 50 50 2.5 fill:#333333\ntext $value 50 64 size:13 bold color:#FFFFFF font:saira\ntext $unit 50 73 size:5 color:#DAA520 font:saira\nif $zone==danger {\n  circle 50 50 46 stroke:#FF0000 w:0.6 alpha:0.4 blink:500\n}"),
                new Pair("porsche",
                        "@name \"Porsche\"\n@author \"DialWorks\"\nbg #00000000\ncircle 50 50 46 fill:#080A08\ncircle 50 50 46 stroke:#004D25 w:0.3\nticks 50 50 45 11 6 start:-225 sweep:270 stroke:#00CC66 w:0.8\nticks 50 50 45 51 2.5 start:-225 sweep:270 stroke:#0A3A1A w:0.3\nneedle 50 50 36 from:-225 sweep:270 w:0.7 color:#FFFFFF tail:8 cap:round dot:2.5\ncircle 50 50 2 fill:#00CC66\ntext $value 50 44 size:16 bold color:#00FF77 font:barlow glow:3 glow_color:#00CC66\ntext $unit 50 56 size:6 color:#006633 font:barlow"),
                new Pair("bmw",
                        "@name \"BMW\"\n@author \"DialWorks\"\nbg #00000000\ncircle 50 50 46 fill:#111111\ncircle 50 50 46 stroke:#2A2A2A w:0.5\nprogress_ring 50 50 46 40 -225 270 fill:#FF6600 bg:#1A1208 alpha:0.4\nticks 50 50 47 11 5 start:-225 sweep:270 stroke:#CCCCCC w:0.8\nticks 50 50 47 51 2 start:-225 sweep:270 stroke:#333333 w:0.3\nneedle 50 50 32 from:-225 sweep:270 w:1.3 color:#FF6600 tail:7 dot:3\ncircle 50 50 2.5 fill:#444444\ntext $value 50 44 size:16 bold color:#FFFFFF font:barlow\ntext $unit 50 55 size:5 color:#888888 font:barlow"),
                new Pair("mercedes",
                        "@name \"Mercedes\"\n@author \"DialWorks\"\nbg #00000000\ncircle 50 50 46 fill:#0A0A0C\nprogress_arc 50 50 44 -90 360 stroke:#FFFFFF w:1.5 cap:round bg:#151518\ngradient_ring 50 50 46 44 -90 360 36 from:#0A0A0C to:$accent alpha:0.08\ncircle 50 50 40 stroke:#1A1A1E w:0.2\ntext $value 50 44 size:24 bold color:#FFFFFF font:rajdhani\ntext $unit 50 58 size:7 color:#555555 font:rajdhani\ntext $label 50 72 size:3.5 color:#333333 font:rajdhani"),
                new Pair("alfa",
                        "@name \"Alfa Romeo\"\n@author \"DialWorks\"\nbg #00000000\ncircle 50 50 46 fill:#120808 alpha:0.5\nprogress_arc 50 80 36 180 180 stroke:#8B0000 w:3 cap:round bg:#1A0808\nzone_arc 50 80 38 180 180 1 normal:#1A0A0A warning:#2A1A08 danger:#3A0A0A\nticks 50 80 36 9 3 start:180 sweep:180 stroke:#C89878 w:0.5\ntext $value 50 38 size:28 bold color:#E8D0B0 font:saira\ntext $unit 50 54 size:8 color:#8B5A3A font:saira\ntext $label 50 92 size:3.5 color:#4A2020 font:saira"),
                new Pair("rx7",
                        "@name \"RX-7\"\n@author \"DialWorks\"\nbg #00000000\nprogress_arc 50 50 44 -225 270 stroke:#FFFFFF w:1.5 cap:butt bg:#111111\nticks 50 50 44 11 4 start:-225 sweep:270 stroke:#DDDDDD w:0.6\nneedle 50 50 36 from:-225 sweep:270 w:0.7 color:#FFFFFF tail:5 dot:1.5\ntext $value 50 44 size:20 bold color:#FFFFFF font:teko\ntext $unit 50 56 size:6 color:#555555 font:teko"),
                new Pair("defi",
                        "@name \"Defi\"\n@author \"DialWorks\"\nbg #00000000\ncircle 50 50 46 fill:#081520\ncircle 50 50 46 stroke:#1A3050 w:0.5\nprogress_arc 50 50 43 -225 270 stroke:#00AAFF w:5 cap:butt bg:#0D1A2A\nticks 50 50 47 11 4 start:-225 sweep:270 stroke:#406080 w:0.8\nticks 50 50 47 51 2 start:-225 sweep:270 stroke:#182838 w:0.3\ntext $value 50 44 size:22 bold color:#00CCFF font:orbitron glow:3 glow_color:#00AAFF\ntext $unit 50 58 size:7 color:#406080 font:rajdhani\ntext $min 18 74 size:3 color:#203040\ntext $max 82 74 size:3 color:#203040"),
                new Pair("nismo",
                        "@name \"Nismo\"\n@author \"DialWorks\"\n@var $ring_a = lerp(0.15, 0.6, $progress)\n@var $txt_size = lerp(18, 26, $progress)\nbg #00000000\ncircle 50 50 46 fill:#1A0808\ncircle 50 50 46 stroke:#330808 w:0.5\nsweep_ticks 50 50 46 36 5 start:-225 sweep:270 on:#FF0000 off:#1A0808 w:4 cap:round\ncircle 50 50 38 stroke:#2A0808 w:0.3\ntext $value 50 44 size:$txt_size bold color:#FF2222 font:russo\ntext $unit 50 58 size:6 color:#882222 font:russo"),
                new Pair("plasma",
                        "@name \"Plasma\"\n@author \"DialWorks\"\n@var $t = $time\n@var $glow_a = lerp(0.15, 0.5, abs(sin($t * 80)))\n@var $ring_rot = mod($t * 30, 360)\nbg #00000000\ncircle 50 50 46 fill:#050510\nprogress_arc 50 50 43 -225 270 stroke:$accent w:3 cap:round bg:#0A0A15\narc 50 50 47 $ring_rot 60 stroke:$accent w:0.8 alpha:$glow_a\narc 50 50 47 $ring_rot+180 60 stroke:$accent w:0.8 alpha:$glow_a\nvalue_dot 50 50 43 -225 270 3 fill:$accent glow:6 glow_color:$accent\ntext $value 50 44 size:20 bold color:#FFFFFF font:orbitron\ntext $unit 50 58 size:7 color:#666688 font:rajdhani"),
                new Pair("vortex",
                        "@name \"Vortex\"\n@author \"DialWorks\"\n@var $spd = lerp(10, 80, $progress)\n@var $a1 = mod($time * $spd, 360)\n@var $a2 = mod($time * $spd + 120, 360)\n@var $a3 = mod($time * $spd + 240, 360)\n@var $ox1 = 50 + cos($a1) * 38\n@var $oy1 = 50 + sin($a1) * 38\n@var $ox2 = 50 + cos($a2) * 38\n@var $oy2 = 50 + sin($a2) * 38\n@var $ox3 = 50 + cos($a3) * 38\n@var $oy3 = 50 + sin($a3) * 38\n@var $trail_a = lerp(0.05, 0.3, $progress)\nbg #00000000\ncircle 50 50 46 fill:#080808\narc 50 50 38 $a1-40 40 stroke:$accent w:0.5 alpha:$trail_a\narc 50 50 38 $a2-40 40 stroke:$accent w:0.5 alpha:$trail_a\narc 50 50 38 $a3-40 40 stroke:$accent w:0.5 alpha:$trail_a\ndot $ox1 $oy1 2.5 fill:$accent glow:8 glow_color:$accent\ndot $ox2 $oy2 2.5 fill:$accent glow:8 glow_color:$accent\ndot $ox3 $oy3 2.5 fill:$accent glow:8 glow_color:$accent\ntext $value 50 44 size:22 bold color:#FFFFFF font:orbitron\ntext $unit 50 58 size:7 color:#555555 font:rajdhani"),
                new Pair("gtr",
                        "@name \"GT-R\"\n@author \"DialWorks\"\n@var $pct = round($progress * 100)\nbg #00000000\nrect 2 2 96 96 fill:#080808 corner:3\nrect 2 2 96 96 stroke:#222222 corner:3 sw:0.3\nline 2 48 98 48 stroke:#1A1A1A w:0.2\ntext $value 50 28 size:32 bold color:#FFFFFF font:dseg7\ntext $unit 84 28 size:7 color:#FF4444 align:right font:mono\ndigital_bar 8 54 84 6 20 1 fill:#FF2020 bg:#150808 corner:0.3\nprogress_bar 8 68 84 3 fill:#FF2020 bg:#150808 corner:0.3\ntext $pct 8 76 size:3 color:#551111 align:left font:mono\ntext $label 50 86 size:3.5 color:#333333 font:mono\ntext $min 8 92 size:2.5 color:#333333 align:left font:mono\ntext $max 92 92 size:2.5 color:#333333 align:right font:mono\nif $zone==danger {\n  rect 2 2 96 96 stroke:#FF2020 corner:3 sw:1 alpha:0.5 blink:400\n}"),
                new Pair("typer",
                        "@name \"Type-R\"\n@author \"DialWorks\"\n@var $pct = round($progress * 100)\nbg #00000000\nrect 0 0 100 100 fill:#0A0404 corner:5\nrect 1 1 98 98 stroke:#2A0808 corner:4.5 sw:0.3\nprogress_bar 0 0 100 3 fill:#CC0000 bg:#1A0404\ntext $value 50 40 size:34 bold color:#FFFFFF font:russo\ntext $unit 50 58 size:10 color:#CC0000 font:russo\ndigital_bar 8 72 84 5 12 1.5 fill:#CC0000 bg:#1A0404 corner:0.3\ntext $pct 50 86 size:5 bold color:#882222 font:mono\nif $zone==danger {\n  rect 1 1 98 98 stroke:#FF0000 corner:4.5 sw:1 alpha:0.6 blink:300\n  text \"REV LIMIT\" 50 86 size:5 bold color:#FF0000 blink:300 font:mono\n}"),
                new Pair("lambo",
                        "@name \"Lambo\"\n@author \"DialWorks\"\n@var $hex_a = lerp(0.05, 0.25, $progress)\n@var $inner_a = lerp(0.03, 0.12, $progress)\nbg #00000000\npolygon 50 50 49 6 rotation:-90 fill:#080804\npolygon 50 50 49 6 rotation:-90 stroke:#FFD700 w:0.5 alpha:$hex_a\npolygon 50 50 38 6 rotation:-90 stroke:#FFD700 w:0.3 alpha:$inner_a\npolygon 50 50 26 6 rotation:-90 stroke:#FFD700 w:0.2 alpha:0.04\nprogress_arc 50 50 44 -90 360 stroke:#FFD700 w:2 cap:butt bg:#1A1A08 alpha:0.5\ntext $value 50 44 size:26 bold color:#FFD700 font:orbitron\ntext $unit 50 60 size:8 color:#8B7500 font:orbitron\nif $zone==danger {\n  polygon 50 50 49 6 rotation:-90 stroke:#FF4400 w:1 alpha:0.5 blink:400\n}"),
                new Pair("audi",
                        "@name \"Audi\"\n@author \"DialWorks\"\nbg #00000000\nrect 0 0 100 100 fill:#0A0A0C corner:5\nprogress_bar 10 68 80 1 fill:$accent bg:#1A1A1E corner:0.3\ntext $value 50 42 size:34 bold color:#FFFFFF font:play\ntext $unit 50 58 size:9 color:#444448 font:play\ntext $min 10 64 size:2.5 color:#2A2A2E align:left font:play\ntext $max 90 64 size:2.5 color:#2A2A2E align:right font:play"),
                new Pair("defender",
                        "@name \"Defender\"\n@author \"DialWorks\"\n@var $pct = round($progress * 100)\nbg #00000000\nrect 0 0 100 100 fill:#040804 corner:3\nrect 2 2 96 96 stroke:#1A3A1A sw:0.3 corner:2\ntext $label 10 14 size:4 color:#1A5A2A align:left font:mono\ntext $pct 90 14 size:4 bold color:#33AA44 align:right font:mono\nprogress_bar 8 20 84 5 fill:#33AA44 bg:#0A1A0A corner:0.5\nprogress_bar 8 30 64 3 fill:#228833 bg:#0A1A0A corner:0.3 alpha:0.6\nprogress_bar 8 38 44 2 fill:#1A6628 bg:#0A1A0A corner:0.2 alpha:0.4\ntext $value 50 58 size:28 bold color:#44CC55 font:mono\ntext $unit 50 72 size:10 color:#1A5A2A font:mono\ntext $min 8 88 size:3 color:#1A3A1A align:left font:mono\ntext $max 92 88 size:3 color:#1A3A1A align:right font:mono\nif $zone==danger {\n  rect 2 2 96 96 stroke:#FF4444 corner:2 sw:1 alpha:0.5 blink:500\n  text \"WARN\" 90 88 size:3.5 bold color:#FF4444 align:right font:mono blink:500\n}"),
                new Pair("shelby",
                        "@name \"Shelby\"\n@author \"DialWorks\"\n@var $pct = round($progress * 100)\nbg #00000000\nrect 0 0 100 100 fill:#060810 corner:5\nrect 1 1 98 98 stroke:#0A2040 corner:4.5 sw:0.3\nline 68 6 68 94 stroke:#0057B8 w:0.3 alpha:0.3\nprogress_bar 74 8 16 84 dir:up fill:#0057B8 bg:#0A1020 corner:0.5\ntext $value 36 40 size:30 bold color:#FFFFFF font:teko align:center\ntext $unit 36 56 size:10 color:#0077CC font:teko align:center\ntext $label 36 70 size:4 color:#0A2040 font:mono align:center\ntext $pct 82 92 size:4 bold color:#0057B8 font:mono align:center\ndigital_bar 8 6 56 4 8 1.5 fill:$zone_color bg:#0A1020 corner:0.3\nif $zone==danger {\n  rect 1 1 98 98 stroke:#FF3333 corner:4.5 sw:1 alpha:0.5 blink:400\n}"),
                new Pair("turbo",
                        "@name \"Turbo\"\n@author \"DialWorks\"\nbg #00000000\n@var $psi = round($raw * 0.145 * 10) / 10\n@var $bar = round($raw * 0.01 * 100) / 100\n\ncircle 50 50 46 fill:#081020\ncircle 50 50 46 stroke:#1A2A4A w:0.5\nticks 49.8 50.0 46 11 5 start:-225 sweep:270 stroke:#335577 w:0.6\nprogress_arc 50 50 42 -225 270 stroke:#42A5F5 w:3 cap:round bg:#0D1520\ntext $value 54 36.0 size:16 bold color:#FFFFFF align:right font:orbitron\ntext $unit 60 36 size:6 color:#42A5F5 align:left font:rajdhani\ntext $psi 54 50.0 size:11 color:#42A5F5 align:right font:orbitron\ntext \"PSI\" 60 50 size:5 color:#335577 align:left font:rajdhani\ntext $bar 54 62 size:9 color:#556688 align:right font:orbitron\ntext \"bar\" 60 62 size:4 color:#334455 align:left font:rajdhani\ntext $min 18 78 size:3 color:#223344\ntext $max 82 78 size:3 color:#223344\ntext TURBO 50.0 89 size:5.0 font:orbitron align:center color:#42A5F5"),
                new Pair("thermo",
                        "@name \"Thermo\"\n@author \"DialWorks\"\nbg #00000000\nrect 16 10 6 80 stroke:#1A1A1A sw:0.3 corner:1\nprogress_bar 16 10 6 80 dir:up fill:$zone_color bg:#0D0D0D corner:1\nline 24 10 27 10 stroke:#444444 w:0.3\nline 24 50 27 50 stroke:#444444 w:0.3\nline 24 90 27 90 stroke:#444444 w:0.3\ntext $max 28 10 size:3 color:#555555 align:left\ntext $min 28 90 size:3 color:#555555 align:left\ntext $value 62 40 size:26 bold color:#FFFFFF font:rajdhani\ntext $unit 62 56 size:9 color:#888888 font:rajdhani\ntext $label 62 72 size:4 color:#444444\ncircle 19 88 3 fill:iif($zone==danger,#FF4444,iif($zone==warning,#FFD700,#66BB6A)) alpha:iif($zone==danger,0.6,iif($zone==warning,0.5,0.4))\ntext iif($zone==danger,SURCHAUFFE,iif($zone==warning,ATTENTION,OK)) 62 82 size:iif($zone==danger,3.5,4) bold color:iif($zone==danger,#FF4444,iif($zone==warning,#FFD700,#66BB6A)) font:mono blink:iif($zone==danger,400,iif($zone==warning,800,0))"),
                new Pair("cockpit",
                        "@name \"Cockpit\"\n@author \"DialWorks\"\nbg #00000000\n# Main gauge \u2014 arc + needle driven by primary binding\ncircle 50 50 46 fill:#0A0A0F\ncircle 50 50 46 stroke:#222233 w:0.4\nzone_arc 50 50 44 -225 270 3 normal:#111118 warning:#2A200A danger:#3A0808\nticks 50 50 45 11 5 start:-225 sweep:270 stroke:#AAAAAA w:0.7\nprogress_arc 50 50 42 -225 270 stroke:$accent w:2.5 cap:butt bg:#0D0D14\nneedle 50 50 34 from:-225 sweep:270 w:1.2 color:$accent tail:8 dot:2.5\ncircle 50 50 2 fill:#333344\ntext $value 50 66 size:11 bold color:#FFFFFF font:saira\ntext $unit 50 74 size:4.5 color:$accent font:saira\n\n# Secondary data \u2014 digital readout in bottom-left corner\n# Requires 1 extra data binding: uses $value-1, $label-1, $unit-1, $accent-1\nrect 4 78 32 18 fill:#0D0D14 corner:2 stroke:#1A1A2A sw:0.3\ntext $label-1 20 83 size:3 color:#555566 font:mono\ntext $value-1 20 92 size:8 bold color:$accent-1 font:saira\ntext $unit-1 34 92 size:3.5 color:#666677 align:left font:saira"),
                new Pair("duo",
                        "@name \"Duo\"\n@author \"DialWorks\"\nbg #00000000\n\n# Background\ncircle 50 50 46 fill:#080810\n\n# Primary gauge \u2014 outer arc\nprogress_arc 50 50 44 -225 270 stroke:$accent w:3.5 cap:round bg:#111118\nticks 50 50 46 11 3 start:-225 sweep:270 stroke:#444455 w:0.4\ntext $value 50 34 size:16 bold color:#FFFFFF font:orbitron\ntext $unit 50 44 size:5 color:$accent font:rajdhani\ntext $label 50 52 size:3.5 color:#444455 font:rajdhani\n\n# Secondary gauge \u2014 inner arc (sweep driven by $progress-1)\n# Requires 1 extra data binding\n@var $sweep2 = 270 * $progress-1\narc 50 50 34 -225 270 stroke:#0D0D14 w:2\narc 50 50 34 -225 $sweep2 stroke:$accent-1 w:2 cap:round\ntext $value-1 50 68 size:10 color:$accent-1 font:orbitron\ntext $unit-1 50 76 size:4 color:#335577 font:rajdhani\ntext $label-1 50 82 size:3 color:#334455 font:rajdhani"),
                new Pair("hud",
                        "@name \"HUD Multi\"\n@author \"DialWorks\"\nbg #00000000\n@var $pct = round($progress * 100)\n\n# Background\nrect 0 0 100 100 fill:#060810 corner:4\nrect 1 1 98 98 stroke:#0A1530 corner:3.5 sw:0.3\n\n# Primary data \u2014 large digital display + progress bar\ntext $value 50 32 size:32 bold color:#FFFFFF font:dseg7\ntext $unit 90 30 size:7 color:$accent align:right font:mono\ntext $label 10 30 size:4 color:#334455 align:left font:mono\nprogress_bar 6 42 88 4 fill:$accent bg:#0D1020 corner:0.5\ntext $pct 50 52 size:3 color:#334455 font:mono\n\n# Separator\nline 6 58 94 58 stroke:#0A1530 w:0.3\n\n# Secondary data row 1 \u2014 requires 1 extra binding: $value-1, $label-1, $unit-1, $accent-1\nrect 6 62 42 16 fill:#0A0E18 corner:2\ntext $label-1 12 66 size:3 color:#556677 align:left font:mono\ntext $value-1 27 75 size:10 bold color:$accent-1 font:orbitron\ntext $unit-1 43 75 size:4 color:#335577 align:left font:rajdhani\n\n# Secondary data row 2 \u2014 requires 2 extra bindings: $value-2, $label-2, $unit-2, $accent-2\nrect 52 62 42 16 fill:#0A0E18 corner:2\ntext $label-2 58 66 size:3 color:#556677 align:left font:mono\ntext $value-2 73 75 size:10 bold color:$accent-2 font:orbitron\ntext $unit-2 89 75 size:4 color:#335577 align:left font:rajdhani\n\n# Bottom bar\ndigital_bar 6 84 88 5 12 1.5 fill:$zone_color bg:#0D1020 corner:0.3\nif $zone==danger {\n  rect 1 1 98 98 stroke:#FF3333 corner:3.5 sw:1 alpha:0.5 blink:400\n}"));
    }

    /** Returns the id of the default face for a widget type. */
    public static String faceNameFor(WidgetType widget) {
        // A null widget throws NullPointerException here, before any default applies.
        int ordinal = widget.ordinal();
        // This is preset to the thermo id so the branch for ordinals 0 and 4 can simply break.
        // Every other listed ordinal overwrites it before returning.
        String faceId = "thermo";
        // This switches on the ordinal, not the constant. Reordering or inserting WidgetType
        // constants silently changes which face each type gets. Any ordinal above 8 throws
        // NoWhenBranchMatchedException instead of falling back to a face.
        switch (ordinal) {
            // Ordinals 0 and 4 share the thermo face through fall-through. A widget whose ordinal
            // is 4 returns thermo even though its branch assigns nothing.
            case 0:
            case 4:
                break;
            // Ordinal 1 is the only one that maps to the turbo face, which appears in no
            // styleBrands value.
            case 1:
                faceId = "turbo";
                // Each break ends a single-face branch. Removing this one would let ordinal 1 fall
                // into case 2 and return that case's face instead of turbo.
                break;
            // Ordinals 2 and 3 each get their own round dial face.
            case 2:
                faceId = "ferrari";
                break;
            case 3:
                faceId = "rx7";
                break;
            // Ordinals 5 and 6 fall through to one shared square face, and ordinals 7 and 8 below
            // do the same for another. Paired cases therefore must stay adjacent with no statement
            // between them.
            case 5:
            case 6:
                faceId = "defender";
                break;
            case 7:
            case 8:
                faceId = "audi";
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        // Every id this can return is a key of faceSources. findFace on it therefore yields the
        // built-in face whenever no user file of that name overrides it and the source parses.
        return faceId;
    }

    /** Directory holding user faces, created if missing. */
    public static File facesDir(Context context) {
        // getFilesDir points to app-internal storage, so user faces live in its faces
        // subdirectory. The path is rebuilt on every call, including every readFace lookup.
        File file = new File(context.getFilesDir(), "faces");
        // mkdirs returns false both when the directory already exists and when it cannot be
        // created, and the result is not read. Repeated calls are cheap, and callers get the File
        // either way.
        file.mkdirs();
        // The File is returned even if the directory is absent. readFace then finds no file and
        // returns null.
        return file;
    }

    /** Loads a user face from disk; returns null if it is missing or cannot be read or parsed. */
    public static FaceDef readFace(Context ctx, String id) {
        // The file name is the id plus the .face extension, so id thermo gives faces/thermo.face.
        // This line runs outside the try, so a null id throws NullPointerException from concat
        // instead of returning null.
        File file = new File(facesDir(ctx), id.concat(".face"));
        // exists is also true for a directory. A directory named id.face passes this check, then
        // fails to open, and the outer catch turns that into null. A file removed between this
        // check and the open ends the same way.
        if (!file.exists()) {
            // A missing file is the usual case for ids that only have built-in sources. Returning
            // here avoids opening a stream at all.
            return null;
        }
        // The try covers opening, reading, closing and parsing, so a failure in any of those steps
        // gives the same null result.
        try {
            // DslParser is used through its single INSTANCE, the same parser findFace applies to
            // built-in sources. User faces and built-in faces therefore go through one grammar.
            DslParser parser = DslParser.INSTANCE;
            // The reader decodes UTF-8 explicitly, independent of the platform default charset, so
            // non-ASCII text in a face, such as accented labels, is read consistently.
            InputStreamReader reader = new InputStreamReader(new FileInputStream(file), Charsets.UTF_8);
            String source;
            try {
                // readText reads the whole file into one String, so the file's full contents are
                // held in memory before parsing starts.
                source = TextStreamsKt.readText(reader);
            } catch (Throwable t) {
                // On any Throwable the reader is closed first, and a failure from close is
                // attached to t as a suppressed exception before t is rethrown. Exceptions then
                // reach the outer catch and become null, while Errors propagate to the caller.
                CloseableKt.closeFinally(reader, t);
                throw t;
            }
            // The success path closes the reader before parsing, so the file handle is not held
            // while the text is parsed. An exception from close here also ends in the outer catch.
            CloseableKt.closeFinally(reader, null);
            // A parse failure surfaces as an exception and becomes null below. That null is what
            // lets findFace fall back to the built-in source of the same id.
            return parser.parse(source);
        } catch (Exception e) {
            // Null covers I/O failures and parse failures alike, so callers cannot tell a corrupt
            // user face from an absent one.
            return null;
        }
    }

    /** Loads a face by id, preferring a user face over the built-in one. */
    public static FaceDef findFace(Context ctx, String id) {
        // User faces win. A readable, parseable faces/thermo.face shadows the built-in thermo
        // face, and the same holds for any other id.
        FaceDef face = readFace(ctx, id);
        // readFace already maps every load or parse failure to null. A broken user file therefore
        // does not hide the built-in face; lookup continues below.
        if (face != null) {
            return face;
        }
        // Lookup is by face id only. A style name such as ring finds no source here, so the method
        // returns null unless ring.face exists. For hud, the id hits the multi-binding hud face,
        // not the face the hud style maps to.
        String source = faceSources.get(id);
        // This starts null so that a missing source and a parse failure both fall through to the
        // same null result.
        FaceDef builtIn = null;
        if (source != null) {
            try {
                // The source is parsed afresh on every call with no caching, so repeated lookups
                // of one face repeat the parse.
                builtIn = DslParser.INSTANCE.parse(source);
            } catch (Exception e) {
                // a built-in face that fails to parse is treated as missing
            }
        }
        // Null here means no user face could be loaded and the id either has no built-in source or
        // its source failed to parse.
        return builtIn;
    }
}
