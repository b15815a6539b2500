/*
 * Draws gauge faces, described as a tree of nodes, onto an Android Canvas. drawNode walks Group,
 * Conditional and ForLoop nodes and passes each visible Element to drawElement, which picks a
 * drawing routine by the element's type string. Coordinate and size arguments are expressions that
 * ExpressionEvaluator resolves against the RenderState and the variables map, read as percentages
 * of canvasScale. All shapes share one Paint and one RectF, so each shape sets the paint's style,
 * colour and effects itself before drawing and clears glow and dash effects when it is done. With
 * a "corner" property, a shape follows a rounded square instead of a circle, and cornerArcLength,
 * roundedRectPath and pointOnRoundedRect map its angles to fractions of that square's perimeter.
 */
package app.dsl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

/**
 * Holds per-renderer state: the shared paint and scratch rect, the expression variables, the loop
 * variables and a font cache. Every draw method reads or changes this state rather than taking it
 * as arguments.
 */
public final class GaugeRenderer {
    public final Context context;
    /**
     * Settings left on this Paint carry over to whichever draw runs next. That is why shapes call
     * resetPaintEffects or clear the path effect before returning, and why each one sets alpha to
     * 255 before choosing its colour.
     */
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG); // single reusable Paint object
    /**
     * squareBounds returns this same object, and roundedRectPath overwrites it while it builds
     * corner arcs. A RectF taken from squareBounds is therefore only valid until the next call to
     * either method.
     */
    public final RectF tempRect = new RectF(); // reusable temp RectF object, created once
    public int cachedWidth;
    public int cachedHeight;
    public FaceDef cachedFace;
    /**
     * Passed to every ExpressionEvaluator call, so replacing this map changes how all later
     * expressions resolve. It starts empty.
     */
    public Map<String, String> variables = MapsKt.emptyMap();

    public GaugeRenderer(Context context) {
        this.context = context;
    }

    // Perimeter of a rounded square with half-size r and corner radius cornerR.
    public static float cornerArcLength(float r, float cornerR) {
        // Worked case: r=10 and cornerR=4 give 2π·4 ≈ 25.13 for the four quarter arcs plus 8·6 = 48
        // for the straight runs, about 73.13 in all. With cornerR equal to r this is a circle's
        // circumference; with cornerR = 0 it is 8r.
        return 6.2831855f * cornerR + 8.0f * Math.max(0.0f, r - cornerR);
    }

    /**
     * The match is exact and case-sensitive, so null, "Round" or any other string gives BUTT.
     */
    public static Paint.Cap toStrokeCap(String cap) {
        return Intrinsics.areEqual(cap, "round") ? Paint.Cap.ROUND : Intrinsics.areEqual(cap, "square") ? Paint.Cap.SQUARE : Paint.Cap.BUTT;
    }

    /**
     * Reports whether any Element at any depth, under Conditional, Group or ForLoop children, has
     * a "blink" key. The key's value is not looked at, and the search stops at the first match.
     */
    public static boolean hasBlink(List<? extends Node> nodes) {
        for (Node node : nodes) {
            if (node instanceof Element) {
                if (((Element) node).props.containsKey("blink")) {
                    return true;
                }
            } else if (node instanceof Conditional) {
                if (hasBlink(((Conditional) node).children)) {
                    return true;
                }
            } else if (node instanceof Group) {
                if (hasBlink(((Group) node).children)) {
                    return true;
                }
            } else if ((node instanceof ForLoop) && hasBlink(((ForLoop) node).children)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if any node references $time.
     */
    public static boolean hasTimeVariable(List<? extends Node> nodes) {
        // The test is a case-sensitive substring check, so any text containing "$time", even
        // inside a longer name, counts. A Conditional is checked on its condition string as well
        // as its children. A ForLoop is checked only on its children, not on its from, to or step
        // expressions.
        for (Node t : nodes) {
            if (t instanceof Element) {
                Element element = (Element) t;
                for (String arg : element.args) {
                    if (StringsKt.contains(arg, "$time", false)) {
                        return true;
                    }
                }
                for (String value : element.props.values()) {
                    if (StringsKt.contains(value, "$time", false)) {
                        return true;
                    }
                }
            } else if (t instanceof Conditional) {
                if (StringsKt.contains(((Conditional) t).condition, "$time", false) || hasTimeVariable(((Conditional) t).children)) {
                    return true;
                }
            } else if (t instanceof Group) {
                if (hasTimeVariable(((Group) t).children)) {
                    return true;
                }
            } else {
                if (!(t instanceof ForLoop)) {
                    // Any node type other than the four handled here throws
                    // NoWhenBranchMatchedException; hasBlink skips such nodes instead.
                    throw new NoWhenBranchMatchedException();
                }
                if (hasTimeVariable(((ForLoop) t).children)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Steps linearly from a to b at t, truncates toward zero and clamps to 0..255. Worked case:
     * a=0, b=255 and t=0.5 give 127.5, which becomes 127. Note the argument order (a, t, b).
     */
    public static int lerpChannel(int a, float t, int b) {
        return RangesKt.coerceIn((int) ((b - a) * t + a), 0, 255);
    }

    public static int lerpColor(int a, float t, int b) {
        // The four 8-bit channels of a packed ARGB int are blended separately, alpha included.
        // Signed right shifts carry the sign bit down, which is why every channel is masked with
        // 255 before blending.
        float tc = RangesKt.coerceIn(t, 0.0f, 1.0f);
        return (lerpChannel((a >> 24) & 255, tc, (b >> 24) & 255) << 24) | (lerpChannel((a >> 16) & 255, tc, (b >> 16) & 255) << 16) | (lerpChannel((a >> 8) & 255, tc, (b >> 8) & 255) << 8) | lerpChannel(a & 255, tc, b & 255);
    }

    // Point at the given angle along the outline of a rounded square, walked from the middle of its
    // right edge; returns {x, y, inward normal x, inward normal y}.
    public static float[] pointOnRoundedRect(float cx, float cy, float r, float cornerR, float angleDeg) {
        // straight is each half of the right edge, hSeg is a full straight edge between two corner
        // arcs, and quarter is a quarter of the corner circle's circumference.
        float straight = Math.max(0.0f, r - cornerR);
        float hSeg = straight * 2.0f;
        float quarter = (3.1415927f * cornerR) / 2.0f;
        // The nine pieces are: lower half of the right edge, bottom-right arc, bottom edge,
        // bottom-left arc, left edge, top-left arc, top edge, top-right arc, upper half of the
        // right edge. For non-negative cornerR their sum equals cornerArcLength(r, cornerR).
        float[] allArcsLengths = {straight, quarter, hSeg, quarter, hSeg, quarter, hSeg, quarter, straight};
        float L = 0.0f;
        for (int i = 0; i < 9; i++) {
            L += allArcsLengths[i];
        }
        // The total is zero when r and cornerR are both 0. The fallback is the start of the
        // outline with an inward normal pointing left.
        if (L <= 0.0f) {
            return new float[]{cx + r, cy, -1.0f, 0.0f};
        }
        // The angle selects a fraction of the perimeter, not a ray from the centre. Negative
        // angles wrap first, so -90 becomes 270. Worked case: r=10 and cornerR=0 give L=80. An angle
        // of 90 gives a target of 20. That passes the 10-long first piece and the zero-length arc,
        // then lands halfway along the bottom edge at (cx, cy+10).
        float target = (((angleDeg % 360.0f) + 360.0f) % 360.0f) / 360.0f * L;
        float[] pointAtTarget = {cx + r, cy, -1.0f, 0.0f};
        float remaining = target;
        for (int i = 0; i <= 8; i++) {
            float segLength = allArcsLengths[i];
            // The 0.001 slack stops float drift from skipping a piece when the target sits exactly
            // at its end. The i == 8 test forces the last piece, so a target rounding slightly
            // above L still returns a point.
            if (remaining <= segLength + 0.001f || i == 8) {
                // Zero-length pieces use u = 0 instead of dividing by zero. These are the arcs
                // when cornerR is 0 and the straights when cornerR equals r.
                float u = segLength > 0.0f ? Math.min(1.0f, remaining / segLength) : 0.0f;
                // In the arc cases the point lies on a corner circle whose centre sits cornerR in
                // from both edges. theta starts where the previous straight piece ends and turns
                // 90 degrees as u goes from 0 to 1. Canvas y grows downward, so a growing theta
                // moves clockwise on screen. Each normal is the radial direction negated, which
                // points back toward the corner centre and so inward.
                switch (i) {
                    case 0:
                        pointAtTarget = new float[]{cx + r, u * straight + cy, -1.0f, 0.0f};
                        break;
                    case 1:
                        // Worked case: u=0.5 and cornerR=4 give theta of 45 degrees, a point about
                        // (2.83, 2.83) from the bottom-right corner centre, with a normal of about
                        // (-0.71, -0.71).
                        double theta = (u * 3.1415927f) / 2.0f;
                        pointAtTarget = new float[]{((float) Math.cos(theta)) * cornerR + (cx + r - cornerR), ((float) Math.sin(theta)) * cornerR + (cy + r - cornerR), -((float) Math.cos(theta)), -((float) Math.sin(theta))};
                        break;
                    case 2:
                        // The bottom edge is walked from right to left, starting where the
                        // bottom-right arc ends.
                        pointAtTarget = new float[]{cx + r - cornerR - u * hSeg, cy + r, 0.0f, -1.0f};
                        break;
                    case 3:
                        double theta2 = ((u * 3.1415927f) / 2.0f) + 1.5707964f;
                        pointAtTarget = new float[]{((float) Math.cos(theta2)) * cornerR + (cx - r + cornerR), ((float) Math.sin(theta2)) * cornerR + (cy + r - cornerR), -((float) Math.cos(theta2)), -((float) Math.sin(theta2))};
                        break;
                    case 4:
                        // The left edge is walked from bottom to top, with a normal pointing
                        // right.
                        pointAtTarget = new float[]{cx - r, cy + r - cornerR - u * hSeg, 1.0f, 0.0f};
                        break;
                    case 5:
                        double theta3 = ((u * 3.1415927f) / 2.0f) + 3.1415927f;
                        pointAtTarget = new float[]{((float) Math.cos(theta3)) * cornerR + (cx - r + cornerR), ((float) Math.sin(theta3)) * cornerR + (cy - r + cornerR), -((float) Math.cos(theta3)), -((float) Math.sin(theta3))};
                        break;
                    case 6:
                        // The top edge is walked from left to right, with a normal pointing down.
                        pointAtTarget = new float[]{u * hSeg + (cx - r + cornerR), cy - r, 0.0f, 1.0f};
                        break;
                    case 7:
                        double theta4 = ((u * 3.1415927f) / 2.0f) + 4.712389f;
                        pointAtTarget = new float[]{((float) Math.cos(theta4)) * cornerR + (cx + r - cornerR), ((float) Math.sin(theta4)) * cornerR + (cy - r + cornerR), -((float) Math.cos(theta4)), -((float) Math.sin(theta4))};
                        break;
                    case 8:
                        // The last piece climbs from the end of the top-right arc back to (cx + r,
                        // cy), where the walk began.
                        pointAtTarget = new float[]{cx + r, u * straight + (cy - r + cornerR), -1.0f, 0.0f};
                        break;
                }
                return pointAtTarget;
            }
            remaining -= segLength;
        }
        return pointAtTarget;
    }

    /**
     * A position argument is a percentage of canvasScale, offset from the container's left edge.
     * Worked case: "50" with container.left 20 and canvasScale 400 gives 20 + 0.5·400 = 220.
     */
    public final float resolveX(String expr, RectF container, float canvasScale, RenderState ctx) {
        return container.left + ((ExpressionEvaluator.INSTANCE.resolveNumber(expr, ctx, this.variables) / 100.0f) * canvasScale);
    }

    /**
     * Works like resolveX but offsets from the container's top. The vertical scale is still
     * canvasScale, not the container height, so equal percentages give equal pixel lengths on both
     * axes.
     */
    public final float resolveY(String expr, RectF container, float canvasScale, RenderState ctx) {
        return container.top + ((ExpressionEvaluator.INSTANCE.resolveNumber(expr, ctx, this.variables) / 100.0f) * canvasScale);
    }

    /**
     * fallback is used only when the key is absent; a present key always goes through
     * resolveColor. Callers nest these calls to chain fallbacks such as fill, then color, then
     * white. The inner calls are evaluated even when the outer key exists.
     */
    public final int getColorAttr(Element el, String key, RenderState ctx, int fallback) {
        String value = el.props.get(key);
        return value == null ? fallback : ExpressionEvaluator.INSTANCE.resolveColor(value, ctx, this.variables);
    }

    /**
     * Gives the raw resolved number with no percentage scaling. It is used for angles and for
     * "corner" ratios.
     */
    public final float getFloatAttr(Element el, String key, RenderState ctx, float fallback) {
        String value = el.props.get(key);
        return value == null ? fallback : ExpressionEvaluator.INSTANCE.resolveNumber(value, ctx, this.variables);
    }

    /**
     * A present value is converted from percent to pixels, but fallback is returned as it is,
     * already in pixels. For that reason callers pass defaults such as 0.01f * canvasScale.
     */
    public final float getPercentAttr(Element el, String key, float canvasScale, RenderState ctx, float fallback) {
        String value = el.props.get(key);
        return value == null ? fallback : (ExpressionEvaluator.INSTANCE.resolveNumber(value, ctx, this.variables) / 100.0f) * canvasScale;
    }

    /**
     * A size argument with no container offset. Worked case: "2.5" at canvasScale 400 gives 10.
     */
    public final float resolvePercent(String expr, float canvasScale, RenderState ctx) {
        return (ExpressionEvaluator.INSTANCE.resolveNumber(expr, ctx, this.variables) / 100.0f) * canvasScale;
    }

    /**
     * Must run after setColor, because setting a colour also replaces the paint's alpha with the
     * colour's own. The element's "alpha" is a 0..1 fraction, clamped, so 0.5 gives (int)127.5 =
     * 127. It replaces any alpha carried in the colour rather than multiplying it. With no "alpha"
     * property, the paint becomes fully opaque.
     */
    public final void applyAlpha(Element el, RenderState ctx) {
        String alphaExpr = el.props.get("alpha");
        float alpha = alphaExpr != null ? ExpressionEvaluator.INSTANCE.resolveNumber(alphaExpr, ctx, this.variables) : 1.0f;
        this.paint.setAlpha((int) (RangesKt.coerceIn(alpha, 0.0f, 1.0f) * 255));
    }

    /**
     * Reads "on,off" as two plain numbers, not expressions, each a percent of canvasScale. Worked
     * case: "4,2" at canvasScale 500 gives dashes 20 long with gaps of 10. A part that does not
     * parse falls back to 4 or 2. With fewer than two parts the paint is left alone, and parts
     * after the second are ignored.
     */
    public final void applyDash(Element el, float canvasScale) {
        String dashStr = el.props.get("dash");
        if (dashStr == null) {
            return;
        }
        List<String> parts = StringsKt.split(dashStr, new String[]{","}, false, 0);
        if (parts.size() < 2) {
            return;
        }
        Float onValue = StringsKt.toFloatOrNull(parts.get(0));
        float onPct = (onValue != null ? onValue.floatValue() : 4.0f) / 100.0f * canvasScale;
        Float offValue = StringsKt.toFloatOrNull(parts.get(1));
        this.paint.setPathEffect(new DashPathEffect(new float[]{onPct, (offValue != null ? offValue.floatValue() : 2.0f) / 100.0f * canvasScale}, 0.0f));
    }

    /**
     * The "glow" value is parsed as a plain number, not an expression. Worked case: glow 2 at
     * canvasScale 400 gives a blur radius of 8, and any radius below 1 is raised to 1. Zero,
     * negative or unparsable values turn glow off and leave the paint unchanged. A true result
     * means a mask filter is set: the caller draws a blurred pass, clears the filter and draws
     * again.
     */
    public final boolean applyGlow(Element el, RenderState ctx, float canvasScale) {
        Float glowValue;
        String glowStr = el.props.get("glow");
        if (glowStr == null || (glowValue = StringsKt.toFloatOrNull(glowStr)) == null) {
            return false;
        }
        float glowPct = glowValue.floatValue();
        if (glowPct <= 0.0f) {
            return false;
        }
        float radius = (glowPct / 100.0f) * canvasScale;
        if (radius < 1.0f) {
            radius = 1.0f;
        }
        this.paint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
        // glow_color replaces the paint colour, at the element's alpha. Callers must restore their
        // own colour and alpha before the sharp pass.
        String glowColor = el.props.get("glow_color");
        if (glowColor != null) {
            this.paint.setColor(ExpressionEvaluator.INSTANCE.resolveColor(glowColor, ctx, this.variables));
            applyAlpha(el, ctx);
        }
        return true;
    }

    /**
     * The result is a square of side 2r centred on (cx, cy), which is the oval drawArc needs for a
     * circular arc. It is the shared tempRect, not a new object.
     */
    public final RectF squareBounds(float cx, float cy, float r) {
        this.tempRect.set(cx - r, cy - r, cx + r, cy + r);
        return this.tempRect;
    }

    /**
     * The outline starts at the middle of the right edge and runs down first, the same start and
     * order that pointOnRoundedRect uses. A dash phase measured along this path therefore matches
     * the points from that method and canvas angle 0. Corners of 0.1 or less are drawn sharp. Each
     * call returns a new Path but overwrites tempRect.
     */
    public final Path roundedRectPath(float cx, float cy, float r, float cornerR) {
        Path path = new Path();
        float right = cx + r;
        path.moveTo(right, cy);
        float bottom = cy + r;
        path.lineTo(right, bottom - cornerR);
        // arcTo starts at 0 degrees, the rightmost point of the corner oval, which is exactly
        // where the line down the right edge ended. The arc therefore joins the line without a
        // gap, and each later corner does the same from its own start angle.
        if (cornerR > 0.1f) {
            this.tempRect.set(right - (2.0f * cornerR), bottom - (2.0f * cornerR), right, bottom);
            path.arcTo(this.tempRect, 0.0f, 90.0f);
        } else {
            path.lineTo(right, bottom);
        }
        float left = cx - r;
        path.lineTo(left + cornerR, bottom);
        if (cornerR > 0.1f) {
            this.tempRect.set(left, bottom - (2.0f * cornerR), left + (2.0f * cornerR), bottom);
            path.arcTo(this.tempRect, 90.0f, 90.0f);
        } else {
            path.lineTo(left, bottom);
        }
        float top = cy - r;
        path.lineTo(left, top + cornerR);
        if (cornerR > 0.1f) {
            this.tempRect.set(left, top, (2.0f * cornerR) + left, (2.0f * cornerR) + top);
            path.arcTo(this.tempRect, 180.0f, 90.0f);
        } else {
            path.lineTo(left, top);
        }
        path.lineTo(right - cornerR, top);
        if (cornerR > 0.1f) {
            this.tempRect.set(right - (2.0f * cornerR), top, right, (2.0f * cornerR) + top);
            path.arcTo(this.tempRect, 270.0f, 90.0f);
        } else {
            path.lineTo(right, top);
        }
        path.close();
        return path;
    }

    /**
     * Clears only the dash and the blur. Shader, shadow layer, colour, alpha, cap and stroke width
     * are left as they are.
     */
    public final void resetPaintEffects() {
        this.paint.setPathEffect(null);
        this.paint.setMaskFilter(null);
    }

    /**
     * Gives the unscaled number, used for angles and other unitless values.
     */
    public final float evaluate(String expr, RenderState ctx) {
        return ExpressionEvaluator.INSTANCE.resolveNumber(expr, ctx, this.variables);
    }

    /**
     * The arguments are cx, cy, radius, start angle and sweep, with the angles in degrees. With
     * "corner", the arc follows a rounded square and only a stroke is drawn; "fill" is not read on
     * that branch. Without "corner", "fill" draws a pie slice and the stroke outlines the curve.
     */
    public final void drawArc(Canvas canvas, Element el, RenderState ctx, RectF container, float canvasScale) {
        if (el.args.size() < 5) {
            return;
        }
        float cx = resolveX(el.args.get(0), container, canvasScale, ctx);
        float cy = resolveY(el.args.get(1), container, canvasScale, ctx);
        float r = resolvePercent(el.args.get(2), canvasScale, ctx);
        float startAngle = evaluate(el.args.get(3), ctx);
        float sweepAngle = evaluate(el.args.get(4), ctx);
        if (el.props.containsKey("corner")) {
            // "corner" is a percentage of the radius. Worked case: corner 25 with r 40 gives a
            // corner radius of 10. Values at or above 100 clamp to r, and the outline becomes a
            // circle.
            float cornerR = RangesKt.coerceIn((getFloatAttr(el, "corner", ctx, 100.0f) * r) / 100.0f, 0.0f, r);
            float L = cornerArcLength(r, cornerR);
            if (L <= 0.0f) {
                return;
            }
            // The DashPathEffect gets one dash of onLen and one gap of L. Because the gap alone is
            // a full perimeter, only one dash shows. The negative phase moves that dash's start to
            // the start angle's share of the perimeter. Worked case: r=10 and cornerR=0 give L=80.
            // Start 90 and sweep 90 give phase -20 and onLen 20, a dash from the middle of the
            // bottom edge round to the middle of the left edge.
            float baseOffset = -(((((startAngle % 360.0f) + 360.0f) % 360.0f) / 360.0f) * L);
            // Only the size of the sweep is used, so the dash always runs forward along the path
            // from its start, whatever the sweep's sign.
            float onLen = (Math.abs(sweepAngle) / 360.0f) * L;
            Path path = roundedRectPath(cx, cy, r, cornerR);
            String strokeColor = el.props.get("stroke");
            if (strokeColor == null) {
                strokeColor = el.props.get("color");
            }
            if (strokeColor != null) {
                PaintHelper.reset(this.paint, null, null, null, true);
                this.paint.setAlpha(255);
                this.paint.setStyle(Paint.Style.STROKE);
                this.paint.setColor(ExpressionEvaluator.INSTANCE.resolveColor(strokeColor, ctx, this.variables));
                this.paint.setStrokeWidth(getPercentAttr(el, "w", canvasScale, ctx, 0.01f * canvasScale));
                this.paint.setStrokeCap(toStrokeCap(el.props.get("cap")));
                applyAlpha(el, ctx);
                boolean glow = applyGlow(el, ctx, canvasScale);
                // The dash is set after applyGlow, so the blurred pass is dashed the same way.
                // Between the passes only the mask filter is cleared, which keeps this dash for
                // the sharp pass.
                this.paint.setPathEffect(new DashPathEffect(new float[]{onLen, L}, baseOffset));
                if (glow) {
                    canvas.drawPath(path, this.paint);
                    this.paint.setMaskFilter(null);
                    this.paint.setColor(ExpressionEvaluator.INSTANCE.resolveColor(strokeColor, ctx, this.variables));
                    applyAlpha(el, ctx);
                }
                canvas.drawPath(path, this.paint);
                resetPaintEffects();
                return;
            }
            return;
        }
        // The shared tempRect is taken here, and nothing before the last drawArc below rebuilds
        // it.
        RectF bounds = squareBounds(cx, cy, r);
        String fillColor = el.props.get("fill");
        if (fillColor != null) {
            PaintHelper.reset(this.paint, null, null, null, true);
            this.paint.setAlpha(255);
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setColor(ExpressionEvaluator.INSTANCE.resolveColor(fillColor, ctx, this.variables));
            applyAlpha(el, ctx);
            // useCenter true closes the slice through the centre, giving a wedge. The stroke pass
            // below passes false and draws only the curve.
            canvas.drawArc(bounds, startAngle, sweepAngle, true, this.paint);
        }
        String strokeColor = el.props.get("stroke");
        if (strokeColor == null) {
            strokeColor = el.props.get("color");
        }
        if (strokeColor != null) {
            PaintHelper.reset(this.paint, null, null, null, true);
            this.paint.setAlpha(255);
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setColor(ExpressionEvaluator.INSTANCE.resolveColor(strokeColor, ctx, this.variables));
            this.paint.setStrokeWidth(getPercentAttr(el, "w", canvasScale, ctx, 0.01f * canvasScale));
            this.paint.setStrokeCap(toStrokeCap(el.props.get("cap")));
            applyAlpha(el, ctx);
            // Unlike the corner branch, this branch uses the "dash" property. applyGlow runs after
            // it, so the blurred pass is dashed too, and resetPaintEffects clears both at the end.
            applyDash(el, canvasScale);
            if (applyGlow(el, ctx, canvasScale)) {
                canvas.drawArc(bounds, startAngle, sweepAngle, false, this.paint);
                this.paint.setMaskFilter(null);
                this.paint.setColor(ExpressionEvaluator.INSTANCE.resolveColor(strokeColor, ctx, this.variables));
                applyAlpha(el, ctx);
            }
            canvas.drawArc(bounds, startAngle, sweepAngle, false, this.paint);
            resetPaintEffects();
        }
    }

    /**
     * The arguments are cx, cy and radius. Fill and stroke are separate passes, fill first so the
     * stroke sits on top. Glow applies only to the fill, and dash only to the stroke.
     */
    public final void drawCircle(Canvas canvas, Element el, RenderState ctx, RectF container, float canvasScale) {
        if (el.args.size() < 3) {
            return;
        }
        float cx = resolveX(el.args.get(0), container, canvasScale, ctx);
        float cy = resolveY(el.args.get(1), container, canvasScale, ctx);
        float r = resolvePercent(el.args.get(2), canvasScale, ctx);
        String fillColor = el.props.get("fill");
        String strokeColor = el.props.get("stroke");
        if (fillColor != null) {
            PaintHelper.reset(this.paint, null, null, null, true);
            this.paint.setAlpha(255);
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setColor(ExpressionEvaluator.INSTANCE.resolveColor(fillColor, ctx, this.variables));
            applyAlpha(el, ctx);
            // After the blurred pass the blur is dropped and the fill colour and alpha are set
            // again, because applyGlow may have switched the paint to glow_color.
            if (applyGlow(el, ctx, canvasScale)) {
                canvas.drawCircle(cx, cy, r, this.paint);
                resetPaintEffects();
                this.paint.setColor(ExpressionEvaluator.INSTANCE.resolveColor(fillColor, ctx, this.variables));
                applyAlpha(el, ctx);
            }
            canvas.drawCircle(cx, cy, r, this.paint);
        }
        if (strokeColor != null) {
            PaintHelper.reset(this.paint, null, null, null, true);
            this.paint.setAlpha(255);
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setColor(ExpressionEvaluator.INSTANCE.resolveColor(strokeColor, ctx, this.variables));
            this.paint.setStrokeWidth(getPercentAttr(el, "w", canvasScale, ctx, 0.01f * canvasScale));
            applyAlpha(el, ctx);
            applyDash(el, canvasScale);
            canvas.drawCircle(cx, cy, r, this.paint);
            resetPaintEffects();
        }
    }

    /**
     * Draws a filled circle only, coloured by fill, then color, then white. Unlike drawCircle it
     * has no stroke and always draws.
     */
    public final void drawDot(Canvas canvas, Element el, RenderState ctx, RectF container, float canvasScale) {
        if (el.args.size() < 3) {
            return;
        }
        float cx = resolveX(el.args.get(0), container, canvasScale, ctx);
        float cy = resolveY(el.args.get(1), container, canvasScale, ctx);
        float r = resolvePercent(el.args.get(2), canvasScale, ctx);
        int color = getColorAttr(el, "fill", ctx, getColorAttr(el, "color", ctx, Color.WHITE));
        PaintHelper.reset(this.paint, null, null, null, true);
        this.paint.setAlpha(255);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(color);
        applyAlpha(el, ctx);
        if (applyGlow(el, ctx, canvasScale)) {
            canvas.drawCircle(cx, cy, r, this.paint);
            resetPaintEffects();
            this.paint.setColor(color);
            applyAlpha(el, ctx);
        }
        canvas.drawCircle(cx, cy, r, this.paint);
    }

    /**
     * Picks a drawing routine by the element's type string. Unknown types draw nothing, and each
     * case draws nothing when it has too few arguments.
     */
    public final void drawElement(Canvas canvas, Element el, RenderState ctx, RectF container, float canvasScale) {
        switch (el.type) {
            case "arc":
                drawArc(canvas, el, ctx, container, canvasScale);
                break;
            case "circle":
                drawCircle(canvas, el, ctx, container, canvasScale);
                break;
            case "dot":
                drawDot(canvas, el, ctx, container, canvasScale);
                break;
            case "ring":
                // The arguments are cx, cy, outer radius, inner radius, start and sweep. The band
                // is one stroke along the middle radius, as wide as the gap between the radii.
                // Worked case: outer 45 and inner 35 pixels give a 10-wide stroke on radius 40,
                // covering 35 to 45.
                if (el.args.size() >= 6) {
                    float cx = resolveX(el.args.get(0), container, canvasScale, ctx);
                    float cy = resolveY(el.args.get(1), container, canvasScale, ctx);
                    float outerR = resolvePercent(el.args.get(2), canvasScale, ctx);
                    float innerR = resolvePercent(el.args.get(3), canvasScale, ctx);
                    float startAngle = evaluate(el.args.get(4), ctx);
                    float sweepAngle = evaluate(el.args.get(5), ctx);
                    float midR = (outerR + innerR) / 2.0f;
                    float strokeW = outerR - innerR;
                    if (el.props.containsKey("corner")) {
                        // The corner radius is a percentage of the middle radius, not the outer
                        // one, because the stroke is centred on the middle radius.
                        float cornerR = RangesKt.coerceIn((getFloatAttr(el, "corner", ctx, 100.0f) * midR) / 100.0f, 0.0f, midR);
                        float L = cornerArcLength(midR, cornerR);
                        if (L <= 0.0f) {
                            break;
                        } else {
                            float onLen = (Math.abs(sweepAngle) / 360.0f) * L;
                            float baseOffset = -(((((startAngle % 360.0f) + 360.0f) % 360.0f) / 360.0f) * L);
                            Path path = roundedRectPath(cx, cy, midR, cornerR);
                            PaintHelper.reset(this.paint, null, null, null, true);
                            this.paint.setAlpha(255);
                            this.paint.setStyle(Paint.Style.STROKE);
                            this.paint.setStrokeWidth(strokeW);
                            this.paint.setColor(getColorAttr(el, "fill", ctx, getColorAttr(el, "stroke", ctx, Color.WHITE)));
                            // The cap is fixed to BUTT and "cap" is not read, so the band ends
                            // exactly at its start and end angles instead of running past them by
                            // half the width.
                            this.paint.setStrokeCap(Paint.Cap.BUTT);
                            applyAlpha(el, ctx);
                            this.paint.setPathEffect(new DashPathEffect(new float[]{onLen, L}, baseOffset));
                            canvas.drawPath(path, this.paint);
                            this.paint.setPathEffect(null);
                            break;
                        }
                    } else {
                        PaintHelper.reset(this.paint, null, null, null, true);
                        this.paint.setAlpha(255);
                        this.paint.setStyle(Paint.Style.STROKE);
                        this.paint.setStrokeWidth(strokeW);
                        this.paint.setColor(getColorAttr(el, "fill", ctx, getColorAttr(el, "stroke", ctx, Color.WHITE)));
                        this.paint.setStrokeCap(Paint.Cap.BUTT);
                        applyAlpha(el, ctx);
                        canvas.drawArc(squareBounds(cx, cy, midR), startAngle, sweepAngle, false, this.paint);
                        break;
                    }
                }
                break;
            case "ellipse":
                drawEllipse(canvas, el, ctx, container, canvasScale);
                break;
            case "gradient_ring":
                drawGradientRing(canvas, el, ctx, container, canvasScale);
                break;
            case "needle":
                drawNeedle(canvas, el, ctx, container, canvasScale);
                break;
            case "polygon":
                drawPolygon(canvas, el, ctx, container, canvasScale);
                break;
            case "sweep_ticks":
                drawSweepTicks(canvas, el, ctx, container, canvasScale);
                break;
            case "progress_arc":
                // The arguments are cx, cy, radius, start and sweep; ctx.fraction sets how much of
                // the sweep is lit. An optional "bg" draws the full sweep as a track first. The
                // lit part is drawn over it in stroke, then color, then white.
                if (el.args.size() >= 5) {
                    float cx = resolveX(el.args.get(0), container, canvasScale, ctx);
                    float cy = resolveY(el.args.get(1), container, canvasScale, ctx);
                    float r = resolvePercent(el.args.get(2), canvasScale, ctx);
                    float startAngle = evaluate(el.args.get(3), ctx);
                    float sweepAngle = evaluate(el.args.get(4), ctx);
                    // ctx.fraction is the progress fraction. A sweep of 270 at progress 0.4 draws 108
                    // degrees.
                    float progressSweep = sweepAngle * RangesKt.coerceIn(ctx.fraction, 0.0f, 1.0f);
                    float strokeW = getPercentAttr(el, "w", canvasScale, ctx, 0.02f * canvasScale);
                    if (el.props.containsKey("corner")) {
                        float cornerR = RangesKt.coerceIn((getFloatAttr(el, "corner", ctx, 100.0f) * r) / 100.0f, 0.0f, r);
                        float L = cornerArcLength(r, cornerR);
                        if (L <= 0.0f) {
                            break;
                        } else {
                            // offsetLen stays positive here and is negated where it is passed as
                            // the phase, while drawArc negates it when it is computed; the
                            // resulting dash placement is the same.
                            float offsetLen = (((((startAngle % 360.0f) + 360.0f) % 360.0f) / 360.0f) * L);
                            float fullOnLen = (Math.abs(sweepAngle) / 360.0f) * L;
                            float progOnLen = (Math.abs(progressSweep) / 360.0f) * L;
                            Path path = roundedRectPath(cx, cy, r, cornerR);
                            Paint.Cap cap = toStrokeCap(el.props.get("cap"));
                            String bgColor = el.props.get("bg");
                            if (bgColor != null) {
                                this.paint.setShader(null);
                                this.paint.setMaskFilter(null);
                                this.paint.setAntiAlias(true);
                                this.paint.setAlpha(255);
                                this.paint.setStyle(Paint.Style.STROKE);
                                this.paint.setColor(ExpressionEvaluator.INSTANCE.resolveColor(bgColor, ctx, this.variables));
                                this.paint.setStrokeWidth(strokeW);
                                this.paint.setStrokeCap(cap);
                                this.paint.setPathEffect(new DashPathEffect(new float[]{fullOnLen, L}, -offsetLen));
                                applyAlpha(el, ctx);
                                canvas.drawPath(path, this.paint);
                            }
                            // The progress pass is skipped when its dash would be shorter than
                            // 0.5, which includes a fraction of zero.
                            if (progOnLen > 0.5f) {
                                int progColor = getColorAttr(el, "stroke", ctx, getColorAttr(el, "color", ctx, Color.WHITE));
                                this.paint.setShader(null);
                                this.paint.setMaskFilter(null);
                                this.paint.setAntiAlias(true);
                                this.paint.setAlpha(255);
                                this.paint.setStyle(Paint.Style.STROKE);
                                this.paint.setColor(progColor);
                                this.paint.setStrokeWidth(strokeW);
                                this.paint.setStrokeCap(cap);
                                this.paint.setPathEffect(new DashPathEffect(new float[]{progOnLen, L}, -offsetLen));
                                applyAlpha(el, ctx);
                                if (applyGlow(el, ctx, canvasScale)) {
                                    int alpha = this.paint.getAlpha();
                                    // The blurred pass uses half the element's alpha, so 255
                                    // becomes 127. resetPaintEffects also drops the dash, which is
                                    // why the dash is rebuilt before the sharp pass.
                                    this.paint.setAlpha((int) (alpha * 0.5f));
                                    canvas.drawPath(path, this.paint);
                                    resetPaintEffects();
                                    this.paint.setColor(progColor);
                                    this.paint.setAlpha(alpha);
                                    this.paint.setPathEffect(new DashPathEffect(new float[]{progOnLen, L}, -offsetLen));
                                }
                                canvas.drawPath(path, this.paint);
                            }
                            this.paint.setPathEffect(null);
                            break;
                        }
                    } else {
                        // Without "corner", the track and the lit part are plain arcs in the same
                        // square bounds. The track uses the full sweep and the lit part uses
                        // progressSweep.
                        RectF bounds = squareBounds(cx, cy, r);
                        String bgColor = el.props.get("bg");
                        if (bgColor != null) {
                            PaintHelper.reset(this.paint, null, null, null, true);
                            this.paint.setAlpha(255);
                            this.paint.setStyle(Paint.Style.STROKE);
                            this.paint.setColor(ExpressionEvaluator.INSTANCE.resolveColor(bgColor, ctx, this.variables));
                            this.paint.setStrokeWidth(strokeW);
                            this.paint.setStrokeCap(toStrokeCap(el.props.get("cap")));
                            applyAlpha(el, ctx);
                            canvas.drawArc(bounds, startAngle, sweepAngle, false, this.paint);
                        }
                        int progColor = getColorAttr(el, "stroke", ctx, getColorAttr(el, "color", ctx, Color.WHITE));
                        PaintHelper.reset(this.paint, null, null, null, true);
                        this.paint.setAlpha(255);
                        this.paint.setStyle(Paint.Style.STROKE);
                        this.paint.setColor(progColor);
                        this.paint.setStrokeWidth(strokeW);
                        this.paint.setStrokeCap(toStrokeCap(el.props.get("cap")));
                        applyAlpha(el, ctx);
                        if (applyGlow(el, ctx, canvasScale)) {
                            int alpha = this.paint.getAlpha();
                            this.paint.setAlpha((int) (alpha * 0.5f));
                            // As on the corner branch, the glow pass uses half alpha, and the full
                            // alpha is put back for the sharp pass.
                            canvas.drawArc(bounds, startAngle, progressSweep, false, this.paint);
                            resetPaintEffects();
                            this.paint.setColor(progColor);
                            this.paint.setAlpha(alpha);
                        }
                        canvas.drawArc(bounds, startAngle, progressSweep, false, this.paint);
                        break;
                    }
                }
                break;
            case "progress_bar":
                // The arguments are x, y, width and height for the top-left corner and size. The
                // fill grows from the side named by "dir" as ctx.fraction rises.
                if (el.args.size() >= 4) {
                    float x = resolveX(el.args.get(0), container, canvasScale, ctx);
                    float y = resolveY(el.args.get(1), container, canvasScale, ctx);
                    float w = resolvePercent(el.args.get(2), canvasScale, ctx);
                    float h = resolvePercent(el.args.get(3), canvasScale, ctx);
                    // "corner" is a percentage of canvasScale used directly as the corner radius,
                    // not a percentage of the bar's height.
                    float radius = getPercentAttr(el, "corner", canvasScale, ctx, 0.0f);
                    String dir = el.props.get("dir");
                    if (dir == null) {
                        dir = "right";
                    }
                    float progress = RangesKt.coerceIn(ctx.fraction, 0.0f, 1.0f);
                    String bgColor = el.props.get("bg");
                    if (bgColor != null) {
                        PaintHelper.reset(this.paint, null, null, null, true);
                        this.paint.setAlpha(255);
                        this.paint.setStyle(Paint.Style.FILL);
                        this.paint.setColor(ExpressionEvaluator.INSTANCE.resolveColor(bgColor, ctx, this.variables));
                        applyAlpha(el, ctx);
                        RectF bgRect = new RectF(x, y, x + w, y + h);
                        if (radius > 0.0f) {
                            canvas.drawRoundRect(bgRect, radius, radius, this.paint);
                        } else {
                            canvas.drawRect(bgRect, this.paint);
                        }
                    }
                    PaintHelper.reset(this.paint, null, null, null, true);
                    this.paint.setAlpha(255);
                    this.paint.setStyle(Paint.Style.FILL);
                    this.paint.setColor(getColorAttr(el, "fill", ctx, getColorAttr(el, "color", ctx, Color.WHITE)));
                    applyAlpha(el, ctx);
                    RectF fillRect;
                    // Worked case: x 10, w 200 and progress 0.25. "right" fills 10 to 60 and
                    // "left" fills 160 to 210; "down" and "up" do the same on the vertical axis
                    // from the top and from the bottom. Any other dir value acts as "right".
                    switch (dir) {
                        case "left":
                            fillRect = new RectF((1.0f - progress) * w + x, y, x + w, y + h);
                            break;
                        case "down":
                            fillRect = new RectF(x, y, x + w, h * progress + y);
                            break;
                        case "up":
                            fillRect = new RectF(x, (1.0f - progress) * h + y, x + w, y + h);
                            break;
                        default:
                            fillRect = new RectF(x, y, (w * progress) + x, y + h);
                            break;
                    }
                    if (radius > 0.0f) {
                        canvas.drawRoundRect(fillRect, radius, radius, this.paint);
                        break;
                    } else {
                        canvas.drawRect(fillRect, this.paint);
                        break;
                    }
                }
                break;
            case "progress_ring":
                // The ring form of progress_arc: a stroke centred on the middle radius with BUTT
                // caps and no glow. Its progress colour comes from fill, then color, then white,
                // while progress_arc reads stroke first.
                if (el.args.size() >= 6) {
                    float cx = resolveX(el.args.get(0), container, canvasScale, ctx);
                    float cy = resolveY(el.args.get(1), container, canvasScale, ctx);
                    float outerR = resolvePercent(el.args.get(2), canvasScale, ctx);
                    float innerR = resolvePercent(el.args.get(3), canvasScale, ctx);
                    float startAngle = evaluate(el.args.get(4), ctx);
                    float sweepAngle = evaluate(el.args.get(5), ctx);
                    float midR = (outerR + innerR) / 2.0f;
                    float strokeW = outerR - innerR;
                    if (el.props.containsKey("corner")) {
                        float cornerR = RangesKt.coerceIn((getFloatAttr(el, "corner", ctx, 100.0f) * midR) / 100.0f, 0.0f, midR);
                        float L = cornerArcLength(midR, cornerR);
                        if (L <= 0.0f) {
                            break;
                        } else {
                            float fullOn = (Math.abs(sweepAngle) / 360.0f) * L;
                            // The lit length is the clamped fraction times the sweep, as a share
                            // of the perimeter. Worked case: fraction 0.5, sweep 270 and L 80 give
                            // 30.
                            float progOn = (Math.abs(RangesKt.coerceIn(ctx.fraction, 0.0f, 1.0f) * sweepAngle) / 360.0f) * L;
                            float offsetLen = (((((startAngle % 360.0f) + 360.0f) % 360.0f) / 360.0f) * L);
                            Path path = roundedRectPath(cx, cy, midR, cornerR);
                            String bgColor = el.props.get("bg");
                            if (bgColor != null) {
                                this.paint.setShader(null);
                                this.paint.setMaskFilter(null);
                                this.paint.setAntiAlias(true);
                                this.paint.setAlpha(255);
                                this.paint.setStyle(Paint.Style.STROKE);
                                this.paint.setStrokeWidth(strokeW);
                                this.paint.setStrokeCap(Paint.Cap.BUTT);
                                this.paint.setColor(ExpressionEvaluator.INSTANCE.resolveColor(bgColor, ctx, this.variables));
                                applyAlpha(el, ctx);
                                this.paint.setPathEffect(new DashPathEffect(new float[]{fullOn, L}, -offsetLen));
                                canvas.drawPath(path, this.paint);
                            }
                            if (progOn > 0.5f) {
                                this.paint.setShader(null);
                                this.paint.setMaskFilter(null);
                                this.paint.setAntiAlias(true);
                                this.paint.setAlpha(255);
                                this.paint.setStyle(Paint.Style.STROKE);
                                this.paint.setStrokeWidth(strokeW);
                                this.paint.setStrokeCap(Paint.Cap.BUTT);
                                this.paint.setColor(getColorAttr(el, "fill", ctx, getColorAttr(el, "color", ctx, Color.WHITE)));
                                applyAlpha(el, ctx);
                                this.paint.setPathEffect(new DashPathEffect(new float[]{progOn, L}, -offsetLen));
                                canvas.drawPath(path, this.paint);
                            }
                            this.paint.setPathEffect(null);
                            break;
                        }
                    } else {
                        String bgColor = el.props.get("bg");
                        if (bgColor != null) {
                            PaintHelper.reset(this.paint, null, null, null, true);
                            this.paint.setAlpha(255);
                            this.paint.setStyle(Paint.Style.STROKE);
                            this.paint.setStrokeWidth(strokeW);
                            this.paint.setStrokeCap(Paint.Cap.BUTT);
                            this.paint.setColor(ExpressionEvaluator.INSTANCE.resolveColor(bgColor, ctx, this.variables));
                            applyAlpha(el, ctx);
                            canvas.drawArc(squareBounds(cx, cy, midR), startAngle, sweepAngle, false, this.paint);
                        }
                        PaintHelper.reset(this.paint, null, null, null, true);
                        this.paint.setAlpha(255);
                        this.paint.setStyle(Paint.Style.STROKE);
                        this.paint.setStrokeWidth(strokeW);
                        this.paint.setStrokeCap(Paint.Cap.BUTT);
                        this.paint.setColor(getColorAttr(el, "fill", ctx, getColorAttr(el, "color", ctx, Color.WHITE)));
                        applyAlpha(el, ctx);
                        // The lit arc is drawn even when the fraction is zero, giving a sweep of
                        // 0. On this branch the "bg" track is always drawn under it when set.
                        canvas.drawArc(squareBounds(cx, cy, midR), startAngle, sweepAngle * RangesKt.coerceIn(ctx.fraction, 0.0f, 1.0f), false, this.paint);
                        break;
                    }
                }
                break;
            case "rect":
                // The arguments are x, y, width and height. The fill colour comes from "fill",
                // else "bg". The stroke width is read from "sw", not "w" as for other shapes.
                // "corner" is a corner radius in percent of canvasScale.
                if (el.args.size() >= 4) {
                    float x = resolveX(el.args.get(0), container, canvasScale, ctx);
                    float y = resolveY(el.args.get(1), container, canvasScale, ctx);
                    float w = resolvePercent(el.args.get(2), canvasScale, ctx);
                    float h = resolvePercent(el.args.get(3), canvasScale, ctx);
                    float radius = getPercentAttr(el, "corner", canvasScale, ctx, 0.0f);
                    RectF rect = new RectF(x, y, x + w, y + h);
                    String fillColor = el.props.get("fill");
                    if (fillColor == null) {
                        fillColor = el.props.get("bg");
                    }
                    if (fillColor != null) {
                        PaintHelper.reset(this.paint, null, null, null, true);
                        this.paint.setAlpha(255);
                        this.paint.setStyle(Paint.Style.FILL);
                        this.paint.setColor(ExpressionEvaluator.INSTANCE.resolveColor(fillColor, ctx, this.variables));
                        applyAlpha(el, ctx);
                        if (radius > 0.0f) {
                            canvas.drawRoundRect(rect, radius, radius, this.paint);
                        } else {
                            canvas.drawRect(rect, this.paint);
                        }
                    }
                    String strokeColor = el.props.get("stroke");
                    if (strokeColor != null) {
                        PaintHelper.reset(this.paint, null, null, null, true);
                        this.paint.setAlpha(255);
                        this.paint.setStyle(Paint.Style.STROKE);
                        this.paint.setColor(ExpressionEvaluator.INSTANCE.resolveColor(strokeColor, ctx, this.variables));
                        this.paint.setStrokeWidth(getPercentAttr(el, "sw", canvasScale, ctx, 0.01f * canvasScale));
                        applyAlpha(el, ctx);
                        if (radius > 0.0f) {
                            canvas.drawRoundRect(rect, radius, radius, this.paint);
                        } else {
                            canvas.drawRect(rect, this.paint);
                        }
                    }
                }
                break;
            case "shape":
                // The arguments are a flat list of x, y expression pairs, at least six strings. A
                // literal "M" token closes the current contour, starts a new one at the next pair
                // and switches the whole path to even-odd fill, so a contour drawn inside another
                // becomes a hole. A trailing x without a y is dropped.
                if (el.args.size() >= 6) {
                    Path path = new Path();
                    boolean evenOdd = false;
                    boolean moveToNext = true;
                    int i = 0;
                    while (i < el.args.size()) {
                        if (Intrinsics.areEqual(el.args.get(i), "M")) {
                            // The contour is closed before the next moveTo, so earlier contours
                            // stay closed when stroked as well as when filled.
                            path.close();
                            moveToNext = true;
                            evenOdd = true;
                            i++;
                        } else {
                            int yIndex = i + 1;
                            if (yIndex >= el.args.size()) {
                                break;
                            }
                            float px = resolveX(el.args.get(i), container, canvasScale, ctx);
                            float py = resolveY(el.args.get(yIndex), container, canvasScale, ctx);
                            if (moveToNext) {
                                path.moveTo(px, py);
                                moveToNext = false;
                            } else {
                                path.lineTo(px, py);
                            }
                            i += 2;
                        }
                    }
                    path.close();
                    if (evenOdd) {
                        path.setFillType(Path.FillType.EVEN_ODD);
                    }
                    String fillColor = el.props.get("fill");
                    if (fillColor != null) {
                        PaintHelper.reset(this.paint, null, null, null, true);
                        this.paint.setAlpha(255);
                        this.paint.setStyle(Paint.Style.FILL);
                        this.paint.setColor(ExpressionEvaluator.INSTANCE.resolveColor(fillColor, ctx, this.variables));
                        applyAlpha(el, ctx);
                        if (applyGlow(el, ctx, canvasScale)) {
                            canvas.drawPath(path, this.paint);
                            resetPaintEffects();
                            this.paint.setColor(ExpressionEvaluator.INSTANCE.resolveColor(fillColor, ctx, this.variables));
                            applyAlpha(el, ctx);
                        }
                        canvas.drawPath(path, this.paint);
                    }
                    String strokeColor = el.props.get("stroke");
                    if (strokeColor != null) {
                        PaintHelper.reset(this.paint, null, null, null, true);
                        this.paint.setAlpha(255);
                        this.paint.setStyle(Paint.Style.STROKE);
                        this.paint.setColor(ExpressionEvaluator.INSTANCE.resolveColor(strokeColor, ctx, this.variables));
                        // The stroke width defaults to 0.5% of canvasScale, half the default for
                        // circles and arcs.
                        this.paint.setStrokeWidth(getPercentAttr(el, "w", canvasScale, ctx, 0.005f * canvasScale));
                        applyAlpha(el, ctx);
                        if (applyGlow(el, ctx, canvasScale)) {
                            canvas.drawPath(path, this.paint);
                            resetPaintEffects();
                            this.paint.setColor(ExpressionEvaluator.INSTANCE.resolveColor(strokeColor, ctx, this.variables));
                            applyAlpha(el, ctx);
                        }
                        canvas.drawPath(path, this.paint);
                    }
                }
                break;
            case "text":
                // The arguments are the text expression, x and y. x is the anchor for "align",
                // which is centre by default, and y marks the vertical middle of the text, not its
                // baseline.
                if (el.args.size() >= 3) {
                    String content = ExpressionEvaluator.INSTANCE.resolveText(el.args.get(0), ctx, this.variables);
                    float x = resolveX(el.args.get(1), container, canvasScale, ctx);
                    float y = resolveY(el.args.get(2), container, canvasScale, ctx);
                    // The font size defaults to 10% of canvasScale.
                    float fontSize = getPercentAttr(el, "size", canvasScale, ctx, 0.1f * canvasScale);
                    PaintHelper.reset(this.paint, null, null, null, true);
                    this.paint.setAlpha(255);
                    this.paint.setStyle(Paint.Style.FILL);
                    this.paint.setColor(getColorAttr(el, "color", ctx, Color.WHITE));
                    this.paint.setTextSize(fontSize);
                    applyAlpha(el, ctx);
                    boolean isBold = el.props.containsKey("bold");
                    boolean isItalic = el.props.containsKey("italic");
                    // The style is Typeface.NORMAL, BOLD, ITALIC or BOLD_ITALIC. Only the
                    // presence of "bold" and "italic" matters, not their values.
                    int style = Typeface.NORMAL;
                    if (isBold && isItalic) {
                        style = Typeface.BOLD_ITALIC;
                    } else if (isBold) {
                        style = Typeface.BOLD;
                    } else if (isItalic) {
                        style = Typeface.ITALIC;
                    }
                    String fontName = el.props.get("font");
                    // With no "font", or one of the two system family names, the system family is
                    // used with the chosen style. The default is the condensed sans family.
                    if (fontName == null || Intrinsics.areEqual(fontName, "sans-serif") || Intrinsics.areEqual(fontName, "sans-serif-condensed")) {
                        this.paint.setTypeface(Typeface.create(fontName == null ? "sans-serif-condensed" : fontName, style));
                    } else {
                        // Any other name is looked up, lower-cased, as an asset at
                        // fonts/<name>.ttf. The result is cached under the lower-cased key,
                        // including the sans-serif fallback used when loading fails or no Context
                        // exists, so a missing font is tried only once per renderer.
                        String fontKey = fontName.toLowerCase(Locale.ROOT);
                        Typeface typeface = this.typefaceCache.get(fontKey);
                        if (typeface == null) {
                            Context context = this.context;
                            if (context != null) {
                                try {
                                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontKey + ".ttf");
                                } catch (Exception e) {
                                    typeface = Typeface.create("sans-serif", Typeface.NORMAL);
                                }
                            } else {
                                typeface = Typeface.create("sans-serif", Typeface.NORMAL);
                            }
                            this.typefaceCache.put(fontKey, typeface);
                        }
                        // Typeface.create(typeface, style) derives the bold or italic variant from
                        // the cached base face; the cache itself holds only base faces.
                        this.paint.setTypeface(Typeface.create(typeface, style));
                    }
                    String alignStr = el.props.get("align");
                    this.paint.setTextAlign(Intrinsics.areEqual(alignStr, "left") ? Paint.Align.LEFT : Intrinsics.areEqual(alignStr, "right") ? Paint.Align.RIGHT : Paint.Align.CENTER);
                    String glowStr = el.props.get("glow");
                    Float glowPctFloat = glowStr != null ? StringsKt.toFloatOrNull(glowStr) : null;
                    // Text glow uses a shadow layer with zero offset instead of applyGlow's blur
                    // mask. Its colour is glow_color, else the current text colour. Its radius
                    // follows the same percentage rule, with a minimum of 1.
                    if (glowPctFloat != null && glowPctFloat.floatValue() > 0.0f) {
                        float glowPct = glowPctFloat.floatValue();
                        float textGlowR = (glowPct / 100.0f) * canvasScale;
                        if (textGlowR < 1.0f) {
                            textGlowR = 1.0f;
                        }
                        this.paint.setShadowLayer(textGlowR, 0.0f, 0.0f, getColorAttr(el, "glow_color", ctx, this.paint.getColor()));
                    }
                    // ascent is negative and descent positive, so subtracting their average moves
                    // the baseline down by half the glyph height. Worked case: ascent -30 and
                    // descent 8 draw the baseline at y - (-11) = y + 11.
                    canvas.drawText(content, x, y - ((this.paint.ascent() + this.paint.descent()) / 2.0f), this.paint);
                    // The shadow layer is removed after every text draw, whether or not glow was
                    // set.
                    this.paint.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
                }
                break;
            case "ticks":
                // The arguments are cx, cy, radius, count and tick length. The count must be an
                // integer literal because it is parsed directly, not evaluated. "start" and
                // "sweep" default to -225 and 270.
                if (el.args.size() >= 5) {
                    float cx = resolveX(el.args.get(0), container, canvasScale, ctx);
                    float cy = resolveY(el.args.get(1), container, canvasScale, ctx);
                    float r = resolvePercent(el.args.get(2), canvasScale, ctx);
                    Integer countValue = StringsKt.toIntOrNull(el.args.get(3));
                    if (countValue != null) {
                        int count = countValue.intValue();
                        float tickLen = resolvePercent(el.args.get(4), canvasScale, ctx);
                        float startAngle = getFloatAttr(el, "start", ctx, -225.0f);
                        float sweepAngle = getFloatAttr(el, "sweep", ctx, 270.0f);
                        PaintHelper.reset(this.paint, null, null, null, true);
                        this.paint.setAlpha(255);
                        this.paint.setStyle(Paint.Style.STROKE);
                        this.paint.setColor(getColorAttr(el, "stroke", ctx, Color.WHITE));
                        this.paint.setStrokeWidth(getPercentAttr(el, "w", canvasScale, ctx, 0.005f * canvasScale));
                        this.paint.setStrokeCap(toStrokeCap(el.props.get("cap")));
                        applyAlpha(el, ctx);
                        // With fewer than two ticks nothing is drawn, which also avoids dividing
                        // by count - 1 = 0 below.
                        if (count < 2) {
                            break;
                        } else {
                            if (!el.props.containsKey("corner")) {
                                for (int i = 0; i < count; i++) {
                                    // Ticks are spaced sweep/(count - 1) apart, so the first and
                                    // last sit on the two ends. Worked case: count 4, start -225
                                    // and sweep 270 give -225, -135, -45 and 45. Each tick runs
                                    // from radius r - tickLen out to r.
                                    float tAngle = (float) Math.toRadians(((i * sweepAngle) / (count - 1)) + startAngle);
                                    canvas.drawLine((((float) Math.cos(tAngle)) * (r - tickLen)) + cx, ((r - tickLen) * ((float) Math.sin(tAngle))) + cy, cx + (r * ((float) Math.cos(tAngle))), cy + (r * ((float) Math.sin(tAngle))), this.paint);
                                }
                                break;
                            } else {
                                float cornerR = RangesKt.coerceIn((getFloatAttr(el, "corner", ctx, 100.0f) * r) / 100.0f, 0.0f, r);
                                for (int i = 0; i < count; i++) {
                                    float t = ((i * sweepAngle) / (count - 1)) + startAngle;
                                    float[] p0 = pointOnRoundedRect(cx, cy, r, cornerR, t);
                                    // The inner end is tickLen along the inward normal from the
                                    // outline point, so ticks stay square to straight edges and
                                    // point at the corner centre on curves.
                                    canvas.drawLine(p0[0] + (tickLen * p0[2]), p0[1] + (tickLen * p0[3]), p0[0], p0[1], this.paint);
                                }
                                break;
                            }
                        }
                    }
                }
                break;
            case "value_dot":
                drawValueDot(canvas, el, ctx, container, canvasScale);
                break;
            case "zone_arc":
                // The arguments are cx, cy, radius, start, sweep and stroke width. Colours come
                // from "normal", "warning" and "danger". The zone boundaries come from the ctx
                // thresholds, not from the element.
                if (el.args.size() >= 6) {
                    float cx = resolveX(el.args.get(0), container, canvasScale, ctx);
                    float cy = resolveY(el.args.get(1), container, canvasScale, ctx);
                    float r = resolvePercent(el.args.get(2), canvasScale, ctx);
                    float startAngle = evaluate(el.args.get(3), ctx);
                    float sweepAngle = evaluate(el.args.get(4), ctx);
                    float strokeW = resolvePercent(el.args.get(5), canvasScale, ctx);
                    int normalColor = getColorAttr(el, "normal", ctx, Color.DKGRAY);
                    int warningColor = getColorAttr(el, "warning", ctx, -9877);
                    int dangerColor = getColorAttr(el, "danger", ctx, -38037);
                    PaintHelper.reset(this.paint, null, null, null, true);
                    this.paint.setAlpha(255);
                    this.paint.setStyle(Paint.Style.STROKE);
                    this.paint.setStrokeWidth(strokeW);
                    this.paint.setStrokeCap(Paint.Cap.BUTT);
                    applyAlpha(el, ctx);
                    if (el.props.containsKey("corner")) {
                        float cornerR = RangesKt.coerceIn((getFloatAttr(el, "corner", ctx, 100.0f) * r) / 100.0f, 0.0f, r);
                        drawZoneRing(canvas, cx, cy, r, cornerR, startAngle, sweepAngle, normalColor, warningColor, dangerColor, ctx);
                        break;
                    } else {
                        drawZoneArc(canvas, squareBounds(cx, cy, r), startAngle, sweepAngle, normalColor, warningColor, dangerColor, ctx);
                        break;
                    }
                }
                break;
            case "zone_ring":
                // Works like zone_arc but as a band between outer and inner radius, stroked along
                // the middle radius. The paint is cleared field by field here instead of through
                // PaintHelper.reset.
                if (el.args.size() >= 6) {
                    float cx = resolveX(el.args.get(0), container, canvasScale, ctx);
                    float cy = resolveY(el.args.get(1), container, canvasScale, ctx);
                    float outerR = resolvePercent(el.args.get(2), canvasScale, ctx);
                    float innerR = resolvePercent(el.args.get(3), canvasScale, ctx);
                    float startAngle = evaluate(el.args.get(4), ctx);
                    float sweepAngle = evaluate(el.args.get(5), ctx);
                    int normalColor = getColorAttr(el, "normal", ctx, Color.DKGRAY);
                    int warningColor = getColorAttr(el, "warning", ctx, -9877);
                    int dangerColor = getColorAttr(el, "danger", ctx, -38037);
                    float midR = (outerR + innerR) / 2.0f;
                    this.paint.setShader(null);
                    this.paint.setPathEffect(null);
                    this.paint.setMaskFilter(null);
                    this.paint.setAntiAlias(true);
                    this.paint.setAlpha(255);
                    this.paint.setStyle(Paint.Style.STROKE);
                    this.paint.setStrokeWidth(outerR - innerR);
                    this.paint.setStrokeCap(Paint.Cap.BUTT);
                    applyAlpha(el, ctx);
                    if (el.props.containsKey("corner")) {
                        float cornerR = RangesKt.coerceIn((getFloatAttr(el, "corner", ctx, 100.0f) * midR) / 100.0f, 0.0f, midR);
                        drawZoneRing(canvas, cx, cy, midR, cornerR, startAngle, sweepAngle, normalColor, warningColor, dangerColor, ctx);
                        break;
                    } else {
                        drawZoneArc(canvas, squareBounds(cx, cy, midR), startAngle, sweepAngle, normalColor, warningColor, dangerColor, ctx);
                        break;
                    }
                }
                break;
            case "digital_bar":
                // The arguments are x, y, width, height, segment count and gap. The count must be
                // an integer literal, and segments run left to right.
                if (el.args.size() >= 6) {
                    float x = resolveX(el.args.get(0), container, canvasScale, ctx);
                    float y = resolveY(el.args.get(1), container, canvasScale, ctx);
                    float w = resolvePercent(el.args.get(2), canvasScale, ctx);
                    float h = resolvePercent(el.args.get(3), canvasScale, ctx);
                    Integer segmentCountValue = StringsKt.toIntOrNull(el.args.get(4));
                    if (segmentCountValue != null) {
                        int segmentCount = segmentCountValue.intValue();
                        float gap = resolvePercent(el.args.get(5), canvasScale, ctx);
                        float radius = getPercentAttr(el, "corner", canvasScale, ctx, 0.0f);
                        int onColor = getColorAttr(el, "fill", ctx, getColorAttr(el, "color", ctx, Color.WHITE));
                        int offColor = getColorAttr(el, "bg", ctx, -14540254);
                        // Worked case: w 100, 5 segments and gap 5 give (100 - 4·5)/5 = 16 per
                        // segment, placed at 0, 21, 42, 63 and 84 from x.
                        float segW = (w - (segmentCount - 1) * gap) / segmentCount;
                        // The lit count is truncated: fraction 0.5 with 5 segments gives 2.5, so 2
                        // segments light. A segment lights only once it is fully reached.
                        int litCount = (int) (RangesKt.coerceIn(ctx.fraction, 0.0f, 1.0f) * segmentCount);
                        PaintHelper.reset(this.paint, null, null, null, true);
                        this.paint.setAlpha(255);
                        this.paint.setStyle(Paint.Style.FILL);
                        applyAlpha(el, ctx);
                        for (int i = 0; i < segmentCount; i++) {
                            this.paint.setColor(i < litCount ? onColor : offColor);
                            // applyAlpha must follow each setColor, because setColor resets the
                            // alpha.
                            applyAlpha(el, ctx);
                            float left = (segW + gap) * i + x;
                            RectF segRect = new RectF(left, y, left + segW, y + h);
                            if (radius > 0.0f) {
                                canvas.drawRoundRect(segRect, radius, radius, this.paint);
                            } else {
                                canvas.drawRect(segRect, this.paint);
                            }
                        }
                    }
                }
                break;
            case "line":
                // The arguments are x1, y1, x2 and y2. The colour comes from stroke, then color,
                // then white, and the width defaults to 0.5% of canvasScale. "cap" and "dash" are
                // both honoured.
                if (el.args.size() >= 4) {
                    PaintHelper.reset(this.paint, null, null, null, true);
                    this.paint.setAlpha(255);
                    this.paint.setStyle(Paint.Style.STROKE);
                    this.paint.setColor(getColorAttr(el, "stroke", ctx, getColorAttr(el, "color", ctx, Color.WHITE)));
                    this.paint.setStrokeWidth(getPercentAttr(el, "w", canvasScale, ctx, 0.005f * canvasScale));
                    this.paint.setStrokeCap(toStrokeCap(el.props.get("cap")));
                    applyAlpha(el, ctx);
                    applyDash(el, canvasScale);
                    canvas.drawLine(resolveX(el.args.get(0), container, canvasScale, ctx), resolveY(el.args.get(1), container, canvasScale, ctx), resolveX(el.args.get(2), container, canvasScale, ctx), resolveY(el.args.get(3), container, canvasScale, ctx), this.paint);
                    resetPaintEffects();
                }
                break;
            default:
                break;
        }
    }

    public final void drawEllipse(Canvas canvas, Element el, RenderState ctx, RectF container, float canvasScale) {
        // The arguments are cx, cy, x radius and y radius. "rotation" in degrees turns the oval
        // about its centre. save and restore around the drawing keep that rotation off the canvas
        // for later elements. Glow applies only to the fill.
        if (el.args.size() >= 4) {
            float cx = resolveX(el.args.get(0), container, canvasScale, ctx);
            float cy = resolveY(el.args.get(1), container, canvasScale, ctx);
            float rx = resolvePercent(el.args.get(2), canvasScale, ctx);
            float ry = resolvePercent(el.args.get(3), canvasScale, ctx);
            String rotationExpr = el.props.get("rotation");
            float rotation = rotationExpr != null ? evaluate(rotationExpr, ctx) : 0.0f;
            RectF oval = new RectF(cx - rx, cy - ry, rx + cx, ry + cy);
            canvas.save();
            if (rotation != 0.0f) {
                canvas.rotate(rotation, cx, cy);
            }
            String fillColor = el.props.get("fill");
            if (fillColor != null) {
                PaintHelper.reset(this.paint, null, null, null, true);
                this.paint.setAlpha(255);
                this.paint.setStyle(Paint.Style.FILL);
                this.paint.setColor(ExpressionEvaluator.INSTANCE.resolveColor(fillColor, ctx, this.variables));
                applyAlpha(el, ctx);
                if (applyGlow(el, ctx, canvasScale)) {
                    canvas.drawOval(oval, this.paint);
                    resetPaintEffects();
                    this.paint.setColor(ExpressionEvaluator.INSTANCE.resolveColor(fillColor, ctx, this.variables));
                    applyAlpha(el, ctx);
                }
                canvas.drawOval(oval, this.paint);
            }
            String strokeColor = el.props.get("stroke");
            if (strokeColor != null) {
                PaintHelper.reset(this.paint, null, null, null, true);
                this.paint.setAlpha(255);
                this.paint.setStyle(Paint.Style.STROKE);
                this.paint.setColor(ExpressionEvaluator.INSTANCE.resolveColor(strokeColor, ctx, this.variables));
                this.paint.setStrokeWidth(getPercentAttr(el, "w", canvasScale, ctx, 0.01f * canvasScale));
                applyAlpha(el, ctx);
                canvas.drawOval(oval, this.paint);
                resetPaintEffects();
            }
            canvas.restore();
        }
    }

    public final void drawGradientRing(Canvas canvas, Element el, RenderState ctx, RectF container, float canvasScale) {
        int segments;
        // The arguments are cx, cy, outer radius, inner radius, start, sweep and segment count.
        // The colour blends from "from" to "to" across the segments, and each segment is drawn as
        // its own short arc or dash.
        if (el.args.size() >= 7) {
            float cx = resolveX(el.args.get(0), container, canvasScale, ctx);
            float cy = resolveY(el.args.get(1), container, canvasScale, ctx);
            float outerR = resolvePercent(el.args.get(2), canvasScale, ctx);
            float innerR = resolvePercent(el.args.get(3), canvasScale, ctx);
            float startAngle = evaluate(el.args.get(4), ctx);
            float sweepAngle = evaluate(el.args.get(5), ctx);
            Integer segmentsValue = StringsKt.toIntOrNull(el.args.get(6));
            if (segmentsValue != null) {
                // A count that is not an integer literal gives 36; other counts are clamped to
                // 2..360. Worked case: sweep 270 with 36 segments gives 7.5 degrees per segment.
                segments = RangesKt.coerceIn(segmentsValue.intValue(), 2, 360);
            } else {
                segments = 36;
            }
            int fromColor = getColorAttr(el, "from", ctx, getColorAttr(el, "color", ctx, Color.WHITE));
            int toColor = getColorAttr(el, "to", ctx, getColorAttr(el, "color", ctx, Color.WHITE));
            float midR = (outerR + innerR) / 2.0f;
            float segSweep = sweepAngle / segments;
            PaintHelper.reset(this.paint, null, null, null, true);
            this.paint.setAlpha(255);
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setStrokeWidth(outerR - innerR);
            this.paint.setStrokeCap(Paint.Cap.BUTT);
            applyAlpha(el, ctx);
            if (el.props.containsKey("corner")) {
                float cornerR = RangesKt.coerceIn((getFloatAttr(el, "corner", ctx, 100.0f) * midR) / 100.0f, 0.0f, midR);
                float perimeter = cornerArcLength(midR, cornerR);
                if (perimeter <= 0.0f) {
                    return;
                }
                Path path = roundedRectPath(cx, cy, midR, cornerR);
                for (int i = 0; i < segments; i++) {
                    // t runs from 0 on the first segment to 1 on the last, so the ends show
                    // exactly the from and to colours. The minimum of two segments keeps segments
                    // - 1 from being zero.
                    float t = i / (float) (segments - 1);
                    this.paint.setColor(lerpColor(fromColor, t, toColor));
                    applyAlpha(el, ctx);
                    // Each piece is 0.3 degrees longer than its step, so it overlaps the next one
                    // and no gap opens between neighbours. In the worked case each piece covers
                    // 7.8 degrees.
                    float onLen = (Math.abs(segSweep + 0.3f) / 360.0f) * perimeter;
                    float offsetLen = -(((((startAngle + (i * segSweep)) % 360.0f) + 360.0f) % 360.0f) / 360.0f) * perimeter;
                    this.paint.setPathEffect(new DashPathEffect(new float[]{onLen, perimeter}, offsetLen));
                    canvas.drawPath(path, this.paint);
                }
                this.paint.setPathEffect(null);
                return;
            }
            for (int i = 0; i < segments; i++) {
                float t = i / (float) (segments - 1);
                this.paint.setColor(lerpColor(fromColor, t, toColor));
                applyAlpha(el, ctx);
                // Each piece starts at startAngle plus i steps. Later pieces are drawn over the
                // 0.3 degree overlap of earlier ones.
                canvas.drawArc(squareBounds(cx, cy, midR), (i * segSweep) + startAngle, segSweep + 0.3f, false, this.paint);
            }
        }
    }

    public final void drawNeedle(Canvas canvas, Element el, RenderState ctx, RectF container, float canvasScale) {
        // The arguments are cx, cy and needle length. The angle is from + fraction·sweep; "from"
        // (not "start") defaults to -225 and "sweep" to 270. Worked case: fraction 0.5 gives -90,
        // straight up, because canvas y grows downward.
        if (el.args.size() < 3) {
            return;
        }
        float cx = resolveX(el.args.get(0), container, canvasScale, ctx);
        float cy = resolveY(el.args.get(1), container, canvasScale, ctx);
        float r = resolvePercent(el.args.get(2), canvasScale, ctx);
        float startAngle = getFloatAttr(el, "from", ctx, -225.0f);
        float sweepAngle = getFloatAttr(el, "sweep", ctx, 270.0f);
        // A positive tail extends the line behind the centre, on the side opposite the tip.
        final float tail = getPercentAttr(el, "tail", canvasScale, ctx, 0.0f);
        float angle = RangesKt.coerceIn(ctx.fraction, 0.0f, 1.0f) * sweepAngle + startAngle;
        float angleRad = (float) Math.toRadians(angle);
        int needleColor = getColorAttr(el, "color", ctx, Color.WHITE);
        PaintHelper.reset(this.paint, null, null, null, true);
        this.paint.setAlpha(255);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setColor(needleColor);
        this.paint.setStrokeWidth(getPercentAttr(el, "w", canvasScale, ctx, 0.01f * canvasScale));
        String capStr = el.props.get("cap");
        // Unlike the other stroked elements, the needle defaults to a round cap.
        this.paint.setStrokeCap(toStrokeCap(capStr == null ? "round" : capStr));
        applyAlpha(el, ctx);
        if (el.props.containsKey("corner")) {
            float cornerR = RangesKt.coerceIn((getFloatAttr(el, "corner", ctx, 100.0f) * r) / 100.0f, 0.0f, r);
            // The tip lies at the angle's share of the rounded square's perimeter, not on the ray
            // at that angle. The tail direction below is therefore taken from the tip's actual
            // position.
            float[] p0 = pointOnRoundedRect(cx, cy, r, cornerR, angle);
            float dx = p0[0] - cx;
            float dy = p0[1] - cy;
            float mag = (float) Math.sqrt((dx * dx) + (dy * dy));
            // Raising mag to at least 1 avoids a division by zero when the tip lands on the
            // centre.
            if (mag < 1.0f) {
                mag = 1.0f;
            }
            float ux = dx / mag;
            float uy = dy / mag;
            float startX = tail > 0.0f ? cx - (tail * ux) : cx;
            float startY = tail > 0.0f ? cy - (tail * uy) : cy;
            if (applyGlow(el, ctx, canvasScale)) {
                int alpha = this.paint.getAlpha();
                this.paint.setAlpha((int) (alpha * 0.5f));
                canvas.drawLine(startX, startY, p0[0], p0[1], this.paint);
                resetPaintEffects();
                this.paint.setColor(needleColor);
                this.paint.setAlpha(alpha);
            }
            canvas.drawLine(startX, startY, p0[0], p0[1], this.paint);
            // The hub dot is filled in the needle's colour and alpha. It is drawn after the line,
            // so it covers the line's root.
            float dotR = getPercentAttr(el, "dot", canvasScale, ctx, 0.0f);
            if (dotR > 0.0f) {
                this.paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(cx, cy, dotR, this.paint);
                return;
            }
            return;
        }
        float startX = tail > 0.0f ? cx - (tail * ((float) Math.cos(angleRad))) : cx;
        float startY = tail > 0.0f ? cy - (tail * ((float) Math.sin(angleRad))) : cy;
        float endX = cx + (r * ((float) Math.cos(angleRad)));
        float endY = cy + (r * ((float) Math.sin(angleRad)));
        if (applyGlow(el, ctx, canvasScale)) {
            int alpha = this.paint.getAlpha();
            this.paint.setAlpha((int) (alpha * 0.5f));
            canvas.drawLine(startX, startY, endX, endY, this.paint);
            resetPaintEffects();
            this.paint.setColor(needleColor);
            this.paint.setAlpha(alpha);
        }
        canvas.drawLine(startX, startY, endX, endY, this.paint);
        float dotR = getPercentAttr(el, "dot", canvasScale, ctx, 0.0f);
        if (dotR > 0.0f) {
            this.paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(cx, cy, dotR, this.paint);
        }
    }

    /**
     * Recursive walk: a Group draws all its children, a Conditional draws its children only when
     * its condition holds, a ForLoop repeats its children for each value, and an Element is drawn
     * unless it is blinked off. Other node types draw nothing.
     */
    public final void drawNode(Canvas canvas, Node node, RenderState ctx, RectF container, float canvasScale) {
        if (node instanceof Group) {
            for (Node child : ((Group) node).children) {
                drawNode(canvas, child, ctx, container, canvasScale);
            }
            return;
        }
        if (!(node instanceof Conditional)) {
            if (node instanceof ForLoop) {
                ForLoop loop = (ForLoop) node;
                double fromVal = ExpressionEvaluator.INSTANCE.resolveNumber(loop.from, ctx, this.variables);
                double toVal = ExpressionEvaluator.INSTANCE.resolveNumber(loop.to, ctx, this.variables);
                double stepVal = ExpressionEvaluator.INSTANCE.resolveNumber(loop.step, ctx, this.variables);
                // A step of 0 would never advance, so it is treated as 1. A range that is empty in
                // the step's direction returns before any state changes.
                double step = stepVal == 0.0d ? 1.0d : stepVal;
                if ((step > 0.0d && fromVal > toVal + 0.0001d) || (step < 0.0d && fromVal < toVal - 0.0001d)) {
                    return;
                }
                // Any value the loop variable already has is saved, so nested loops that share a
                // name get it back afterwards.
                String prev = this.loopVariables.get(loop.varName);
                int iterCount = 0;
                double v = fromVal;
                // The 0.0001 slack keeps the end value in range despite float drift. Worked case:
                // from 0 to 1 with step 0.25 runs 0, 0.25, 0.5, 0.75 and 1, five passes.
                while (step > 0.0d ? v <= toVal + 0.0001d : v >= toVal - 0.0001d) {
                    // At most 1000 iterations
                    if (++iterCount > 1000) {
                        break;
                    }
                    // The value is stored as the text of a float, so 2 becomes "2.0".
                    this.loopVariables.put(loop.varName, String.valueOf((float) v));
                    for (Node child : loop.children) {
                        drawNode(canvas, child, ctx, container, canvasScale);
                    }
                    v += step;
                }
                if (prev != null) {
                    this.loopVariables.put(loop.varName, prev);
                } else {
                    this.loopVariables.remove(loop.varName);
                }
                return;
            }
            if (node instanceof Element) {
                String blinkExpr = ((Element) node).props.get("blink");
                Float blinkPeriod = null;
                if (blinkExpr != null) {
                    blinkPeriod = ExpressionEvaluator.INSTANCE.resolveNumber(blinkExpr, ctx, this.variables);
                }
                // "blink" is a period in milliseconds, resolved as an expression. The element is
                // hidden during the second half of each period, measured on the wall clock. Worked
                // case: period 1000 at a clock ending in 700 ms gives 0.7, hidden; at 300 ms it
                // shows. Periods below 1 turn blinking off.
                if (blinkPeriod != null && blinkPeriod.floatValue() >= 1.0f && ((float) (System.currentTimeMillis() % ((long) blinkPeriod.floatValue()))) / blinkPeriod.floatValue() > 0.5f) {
                    return;
                }
                drawElement(canvas, (Element) node, ctx, container, canvasScale);
                return;
            }
            return;
        }
        Conditional conditional = (Conditional) node;
        // A false condition skips the whole subtree, including any loops or blinking elements
        // inside it.
        if (!ExpressionEvaluator.INSTANCE.evaluateCondition(conditional.condition, ctx, this.variables)) {
            return;
        }
        for (Node child : conditional.children) {
            drawNode(canvas, child, ctx, container, canvasScale);
        }
    }

    public final void drawPolygon(Canvas canvas, Element el, RenderState ctx, RectF container, float canvasScale) {
        // The arguments are cx, cy, circumradius and side count. Unlike the tick count, the side
        // count is an expression, truncated to an int. Fewer than three sides draws nothing.
        if (el.args.size() < 4) {
            return;
        }
        float cx = resolveX(el.args.get(0), container, canvasScale, ctx);
        float cy = resolveY(el.args.get(1), container, canvasScale, ctx);
        float r = resolvePercent(el.args.get(2), canvasScale, ctx);
        int sides = (int) ExpressionEvaluator.INSTANCE.resolveNumber(el.args.get(3), ctx, this.variables);
        if (sides < 3) {
            return;
        }
        // The default rotation of -90 puts the first vertex straight up. Worked case: 4 sides give
        // vertices at -90, 0, 90 and 180 degrees, a diamond.
        float rotationDeg = getFloatAttr(el, "rotation", ctx, -90.0f);
        Path path = new Path();
        for (int i = 0; i < sides; i++) {
            float angle = (float) Math.toRadians((i * 360.0f) / sides + rotationDeg);
            float px = cx + (r * ((float) Math.cos(angle)));
            float py = cy + (r * ((float) Math.sin(angle)));
            if (i == 0) {
                path.moveTo(px, py);
            } else {
                path.lineTo(px, py);
            }
        }
        path.close();
        String fillColor = el.props.get("fill");
        if (fillColor != null) {
            PaintHelper.reset(this.paint, null, null, null, true);
            this.paint.setAlpha(255);
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setColor(ExpressionEvaluator.INSTANCE.resolveColor(fillColor, ctx, this.variables));
            applyAlpha(el, ctx);
            if (applyGlow(el, ctx, canvasScale)) {
                canvas.drawPath(path, this.paint);
                resetPaintEffects();
                this.paint.setColor(ExpressionEvaluator.INSTANCE.resolveColor(fillColor, ctx, this.variables));
                applyAlpha(el, ctx);
            }
            canvas.drawPath(path, this.paint);
        }
        String strokeColor = el.props.get("stroke");
        if (strokeColor != null) {
            PaintHelper.reset(this.paint, null, null, null, true);
            this.paint.setAlpha(255);
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setColor(ExpressionEvaluator.INSTANCE.resolveColor(strokeColor, ctx, this.variables));
            this.paint.setStrokeWidth(getPercentAttr(el, "w", canvasScale, ctx, 0.005f * canvasScale));
            applyAlpha(el, ctx);
            if (applyGlow(el, ctx, canvasScale)) {
                canvas.drawPath(path, this.paint);
                resetPaintEffects();
                this.paint.setColor(ExpressionEvaluator.INSTANCE.resolveColor(strokeColor, ctx, this.variables));
                applyAlpha(el, ctx);
            }
            canvas.drawPath(path, this.paint);
        }
    }

    public final void drawSweepTicks(Canvas canvas, Element el, RenderState ctx, RectF container, float canvasScale) {
        // Takes the same arguments and angle defaults as "ticks", but colours each tick "on" or
        // "off" by ctx.fraction. The off colour has its own default.
        if (el.args.size() < 5) {
            return;
        }
        float cx = resolveX(el.args.get(0), container, canvasScale, ctx);
        float cy = resolveY(el.args.get(1), container, canvasScale, ctx);
        float r = resolvePercent(el.args.get(2), canvasScale, ctx);
        Integer countValue = StringsKt.toIntOrNull(el.args.get(3));
        if (countValue != null) {
            int count = countValue.intValue();
            float tickLen = resolvePercent(el.args.get(4), canvasScale, ctx);
            float startAngle = getFloatAttr(el, "start", ctx, -225.0f);
            float sweepAngle = getFloatAttr(el, "sweep", ctx, 270.0f);
            int onColor = getColorAttr(el, "on", ctx, getColorAttr(el, "color", ctx, Color.WHITE));
            int offColor = getColorAttr(el, "off", ctx, -13421773);
            PaintHelper.reset(this.paint, null, null, null, true);
            this.paint.setAlpha(255);
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setStrokeWidth(getPercentAttr(el, "w", canvasScale, ctx, 0.008f * canvasScale));
            this.paint.setStrokeCap(toStrokeCap(el.props.get("cap")));
            applyAlpha(el, ctx);
            // Worked case: 10 ticks at fraction 0.55 give 5.5, so 5 ticks are lit and the rest use
            // the off colour.
            int onCount = (int) (RangesKt.coerceIn(ctx.fraction, 0.0f, 1.0f) * count);
            if (count >= 2) {
                if (el.props.containsKey("corner")) {
                    float cornerR = RangesKt.coerceIn((getFloatAttr(el, "corner", ctx, 100.0f) * r) / 100.0f, 0.0f, r);
                    for (int i = 0; i < count; i++) {
                        this.paint.setColor(i < onCount ? onColor : offColor);
                        applyAlpha(el, ctx);
                        float t = ((i * sweepAngle) / (count - 1)) + startAngle;
                        float[] p0 = pointOnRoundedRect(cx, cy, r, cornerR, t);
                        canvas.drawLine(p0[0] + (tickLen * p0[2]), p0[1] + (tickLen * p0[3]), p0[0], p0[1], this.paint);
                    }
                    return;
                }
                for (int i = 0; i < count; i++) {
                    this.paint.setColor(i < onCount ? onColor : offColor);
                    applyAlpha(el, ctx);
                    float tAngle = (float) Math.toRadians(((i * sweepAngle) / (count - 1)) + startAngle);
                    canvas.drawLine((((float) Math.cos(tAngle)) * (r - tickLen)) + cx, ((r - tickLen) * ((float) Math.sin(tAngle))) + cy, cx + (r * ((float) Math.cos(tAngle))), cy + (r * ((float) Math.sin(tAngle))), this.paint);
                }
            }
        }
    }

    public final void drawValueDot(Canvas canvas, Element el, RenderState ctx, RectF container, float canvasScale) {
        // The arguments are cx, cy, track radius, start, sweep and dot radius. The dot sits at
        // start + fraction·sweep, on a circle or, with "corner", on the rounded square.
        if (el.args.size() < 6) {
            return;
        }
        float cx = resolveX(el.args.get(0), container, canvasScale, ctx);
        float cy = resolveY(el.args.get(1), container, canvasScale, ctx);
        float r = resolvePercent(el.args.get(2), canvasScale, ctx);
        float startAngle = evaluate(el.args.get(3), ctx);
        float sweepAngle = evaluate(el.args.get(4), ctx);
        float dotR = resolvePercent(el.args.get(5), canvasScale, ctx);
        float valueAngle = RangesKt.coerceIn(ctx.fraction, 0.0f, 1.0f) * sweepAngle + startAngle;
        int dotColor = getColorAttr(el, "fill", ctx, getColorAttr(el, "color", ctx, Color.WHITE));
        PaintHelper.reset(this.paint, null, null, null, true);
        this.paint.setAlpha(255);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(dotColor);
        applyAlpha(el, ctx);
        if (el.props.containsKey("corner")) {
            float cornerR = RangesKt.coerceIn((getFloatAttr(el, "corner", ctx, 100.0f) * r) / 100.0f, 0.0f, r);
            float[] p0 = pointOnRoundedRect(cx, cy, r, cornerR, valueAngle);
            // Here dx and dy are absolute coordinates, the outline point itself, not offsets from
            // the centre.
            float dx = p0[0];
            float dy = p0[1];
            if (applyGlow(el, ctx, canvasScale)) {
                canvas.drawCircle(dx, dy, dotR, this.paint);
                resetPaintEffects();
                this.paint.setColor(dotColor);
                applyAlpha(el, ctx);
            }
            canvas.drawCircle(dx, dy, dotR, this.paint);
            return;
        }
        float rad = (float) Math.toRadians(valueAngle);
        float dx = cx + (r * ((float) Math.cos(rad)));
        float dy = cy + (r * ((float) Math.sin(rad)));
        if (applyGlow(el, ctx, canvasScale)) {
            canvas.drawCircle(dx, dy, dotR, this.paint);
            resetPaintEffects();
            this.paint.setColor(dotColor);
            applyAlpha(el, ctx);
        }
        canvas.drawCircle(dx, dy, dotR, this.paint);
    }

    /**
     * Splits the sweep into coloured zones given as fractions of sweepAngle, using ctx thresholds
     * in this order. dangerLow ends a low danger zone and warnLow ends a low warning zone. warnHigh
     * ends the normal zone; without it, dangerHigh ends it, and without either, 1 does. dangerHigh
     * ends an upper warning zone when it lies above warnHigh. The rest up to 1 is danger when
     * dangerHigh is set, warning when only warnHigh is set, and normal otherwise. Worked case: 0.1,
     * 0.2, 0.7 and 0.9 give danger 0–0.1, warning 0.1–0.2, normal 0.2–0.7, warning 0.7–0.9 and
     * danger 0.9–1 (fractions in that order).
     */
    public final void drawZoneArc(Canvas canvas, RectF bounds, float startAngle, float sweepAngle, int normalColor, int warningColor, int dangerColor, RenderState ctx) {
        ArrayList<ColoredSegment> segments = new ArrayList<>();
        Float warnLow = ctx.warnLowFraction;
        Float warnHigh = ctx.warnHighFraction;
        Float dangerLow = ctx.dangerLowFraction;
        Float dangerHigh = ctx.dangerHighFraction;
        // prev tracks where the last zone ended, and each new zone starts there, so the zones are
        // laid end to end from 0 toward 1.
        float prev = 0.0f;
        if (dangerLow != null && dangerLow.floatValue() > 0.0f) {
            segments.add(new ColoredSegment(0.0f, dangerLow.floatValue(), dangerColor));
            prev = dangerLow.floatValue();
        }
        if (warnLow != null && warnLow.floatValue() > prev) {
            segments.add(new ColoredSegment(prev, warnLow.floatValue(), warningColor));
            prev = warnLow.floatValue();
        }
        float normalEnd = warnHigh != null ? warnHigh.floatValue() : dangerHigh != null ? dangerHigh.floatValue() : 1.0f;
        if (normalEnd > prev) {
            segments.add(new ColoredSegment(prev, normalEnd, normalColor));
            prev = normalEnd;
        }
        if (warnHigh != null && dangerHigh != null && dangerHigh.floatValue() > warnHigh.floatValue()) {
            segments.add(new ColoredSegment(prev, dangerHigh.floatValue(), warningColor));
            prev = dangerHigh.floatValue();
        }
        if (prev < 1.0f) {
            int lastColor = dangerHigh != null ? dangerColor : warnHigh != null ? warningColor : normalColor;
            segments.add(new ColoredSegment(prev, 1.0f, lastColor));
        }
        if (segments.isEmpty()) {
            this.paint.setColor(normalColor);
            canvas.drawArc(bounds, startAngle, sweepAngle, false, this.paint);
            return;
        }
        // The element alpha is read once, before any setColor, and put back after each one, since
        // setColor would replace it with each colour's own alpha.
        int alpha = this.paint.getAlpha();
        for (ColoredSegment seg : segments) {
            this.paint.setColor(seg.color);
            this.paint.setAlpha(alpha);
            // A zone's start and length are fractions of sweepAngle. Worked case: start -225,
            // sweep 270 and a zone from 0.2 to 0.7 draw from -171 degrees for 135 degrees.
            canvas.drawArc(bounds, (seg.from * sweepAngle) + startAngle, (seg.to - seg.from) * sweepAngle, false, this.paint);
        }
    }

    public final void drawZoneRing(Canvas canvas, float cx, float cy, float r, float cornerR, float startAngle, float sweepAngle, int normalColor, int warningColor, int dangerColor, RenderState ctx) {
        // Builds the same zone list as drawZoneArc, then draws each zone as one dash on the
        // rounded-square path. Each dash is placed with the same phase rule drawArc uses.
        ArrayList<ColoredRange> zones = new ArrayList<>();
        Float warnLow = ctx.warnLowFraction;
        Float warnHigh = ctx.warnHighFraction;
        Float dangerLow = ctx.dangerLowFraction;
        Float dangerHigh = ctx.dangerHighFraction;
        float prev = 0.0f;
        if (dangerLow != null && dangerLow.floatValue() > 0.0f) {
            zones.add(new ColoredRange(0.0f, dangerLow.floatValue(), dangerColor));
            prev = dangerLow.floatValue();
        }
        if (warnLow != null && warnLow.floatValue() > prev) {
            zones.add(new ColoredRange(prev, warnLow.floatValue(), warningColor));
            prev = warnLow.floatValue();
        }
        float normalEnd = warnHigh != null ? warnHigh.floatValue() : dangerHigh != null ? dangerHigh.floatValue() : 1.0f;
        if (normalEnd > prev) {
            zones.add(new ColoredRange(prev, normalEnd, normalColor));
            prev = normalEnd;
        }
        if (warnHigh != null && dangerHigh != null && dangerHigh.floatValue() > warnHigh.floatValue()) {
            zones.add(new ColoredRange(prev, dangerHigh.floatValue(), warningColor));
            prev = dangerHigh.floatValue();
        }
        if (prev < 1.0f) {
            zones.add(new ColoredRange(prev, 1.0f, dangerHigh != null ? dangerColor : warnHigh != null ? warningColor : normalColor));
        }
        float L = cornerArcLength(r, cornerR);
        if (L <= 0.0f) {
            return;
        }
        Path path = roundedRectPath(cx, cy, r, cornerR);
        if (zones.isEmpty()) {
            this.paint.setColor(normalColor);
            float onLen = (Math.abs(sweepAngle) / 360.0f) * L;
            float offsetLen = -(((((startAngle % 360.0f) + 360.0f) % 360.0f) / 360.0f) * L);
            this.paint.setPathEffect(new DashPathEffect(new float[]{onLen, L}, offsetLen));
            canvas.drawPath(path, this.paint);
            this.paint.setPathEffect(null);
            return;
        }
        int alpha = this.paint.getAlpha();
        for (ColoredRange zone : zones) {
            this.paint.setColor(zone.color);
            this.paint.setAlpha(alpha);
            float onLen = (Math.abs((zone.to - zone.from) * sweepAngle) / 360.0f) * L;
            // Worked case: start -225, sweep 270 and a zone from 0.2 give -171 degrees, which
            // wraps to 189, so the phase is -189/360·L.
            float offsetLen = -(((((((zone.from * sweepAngle) + startAngle) % 360.0f) + 360.0f) % 360.0f) / 360.0f) * L);
            this.paint.setPathEffect(new DashPathEffect(new float[]{onLen, L}, offsetLen));
            canvas.drawPath(path, this.paint);
        }
        this.paint.setPathEffect(null);
    }

    /**
     * Holds the current value of each active ForLoop variable by name. drawNode sets an entry
     * before each pass and restores or removes it when the loop ends.
     */
    public final LinkedHashMap<String, String> loopVariables = new LinkedHashMap<>();
    public List<Segment> segments = CollectionsKt.emptyList();
    public Bitmap[] segmentBitmaps = new Bitmap[0];
    public final Set<String> valueDrivenTypes = SetsKt.setOf("progress_arc", "progress_bar", "progress_ring", "needle", "value_dot", "sweep_ticks", "digital_bar", "zone_arc", "zone_ring");
    /**
     * Maps a lower-cased font name to its loaded base Typeface. The text case fills it as fonts
     * are first used, and nothing here removes entries.
     */
    public final LinkedHashMap<String, Typeface> typefaceCache = new LinkedHashMap<>();

    // Whether the node's drawing depends on no variable, value-driven element type or blink.
    public final boolean isStaticNode(Node node, Set<String> volatileVars) {
        // Conditionals and loops are never static, since what they draw depends on expressions
        // evaluated at draw time.
        if (node instanceof Conditional || node instanceof ForLoop) {
            return false;
        }
        if (node instanceof Group) {
            for (Node child : ((Group) node).children) {
                if (!isStaticNode(child, volatileVars)) {
                    return false;
                }
            }
            return true;
        }
        if (!(node instanceof Element)) {
            // Any node type other than Group, Conditional, ForLoop and Element throws
            // NoWhenBranchMatchedException.
            throw new NoWhenBranchMatchedException();
        }
        Element element = (Element) node;
        String type = element.type;
        // valueDrivenTypes holds every element type whose drawing reads ctx.fraction or the ctx zone
        // thresholds. A new type that reads either must be added here. Otherwise it can pass as
        // static when its arguments and properties look fixed.
        if (this.valueDrivenTypes.contains(type)) {
            return false;
        }
        // Any '$' in an argument or property marks the element as dynamic. volatileVars are
        // matched as plain substrings, so a name that appears inside a longer word also counts.
        for (String arg : element.args) {
            if (StringsKt.contains(arg, '$', false)) {
                return false;
            }
            for (String var : volatileVars) {
                if (StringsKt.contains(arg, var, false)) {
                    return false;
                }
            }
        }
        for (String value : element.props.values()) {
            if (StringsKt.contains(value, '$', false)) {
                return false;
            }
            for (String var : volatileVars) {
                if (StringsKt.contains(value, var, false)) {
                    return false;
                }
            }
        }
        // A blinking element is never static even when all its values are fixed, because whether
        // it shows changes with the clock.
        if (element.props.containsKey("blink")) {
            return false;
        }
        return true;
    }
}
