/*
 * Draws a gauge face from a FaceDef into an offscreen bitmap that each draw copies to the screen.
 * setReading maps a value onto a 0..1 fraction of the min..max range, picks the alert level from
 * the thresholds and either jumps or animates to the new fraction. The text and variable setters
 * only mark the buffer dirty, so they show on the next invalidate, such as one from a later
 * setReading. onDraw repaints the buffer only when dirty or when the face uses $time, splitting
 * face nodes into bitmap-cached runs and live runs. Attach and detach start and stop the posted
 * tasks, the animators and the buffer.
 */
package com.renrira.revwatch.ui;

import app.dsl.ExpressionEvaluator;
import app.dsl.FaceDef;
import app.dsl.GaugeRenderer;
import app.dsl.KeyLengthComparator;
import app.dsl.Node;
import app.dsl.RenderState;
import app.dsl.Segment;
import app.dsl.Zone;

import app.dsl.PaintHelper;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import app.gauge.Status;
import app.gauge.Thresholds;

import kotlin.ranges.RangesKt;

import app.ui.GaugeAnimationListener;
import app.ui.GaugeTicker;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class GaugeView extends View {
    public FaceDef faceDef;
    public Double value;
    public double minValue;
    /**
     * Needle position in 0..1 that onDraw hands to the renderer; setReading either sets it
     * directly or starts fractionAnimator from it toward the new target.
     */
    public float fraction;
    /**
     * False until the first setReading, which places the needle at once instead of animating up
     * from 0.
     */
    public boolean initialized;
    public ValueAnimator fractionAnimator;
    public ValueAnimator dangerAnimator;
    public GaugeTicker redrawTask;
    /**
     * Wall-clock time of the previous setReading in milliseconds; the gap to the next call chooses
     * between jumping and animating and sets the animation length.
     */
    public long lastUpdateTime;
    public int placeholderIndex;
    public GaugeTicker placeholderTask;
    public Bitmap buffer;
    public Canvas bufferCanvas;
    public long lastPulseRedraw;
    /**
     * True when the face has a blinking element; together with a non-NORMAL level it keeps the
     * redraw task posted.
     */
    public boolean hasBlink;
    /**
     * True when any face variable or element uses $time; onDraw then repaints the buffer on every
     * pass, and setReading moves the needle without animating or invalidating.
     */
    public boolean forceRedraw;
    /**
     * "--" marks that no value is shown yet; while it holds and placeholderTask is pending, onDraw
     * shows placeholders[placeholderIndex] in its place.
     */
    public String formattedValue = "--";
    public String unitLabel = "";
    public String gaugeLabel = "";
    public Map<String, String> extraVars = MapsKt.emptyMap();
    public final GaugeRenderer renderer;
    public double maxValue = 100.0d;
    public int color = Color.CYAN;
    public Thresholds thresholds = new Thresholds(null, null, null, null);
    public Status level = Status.NORMAL;
    public final String[] placeholders = {"--", " "};
    /**
     * Set by every change that affects the picture and cleared when onDraw repaints the buffer; it
     * starts true so the first draw paints.
     */
    public boolean dirty = true;
    /**
     * Reused on each repaint for the centred square face area, so onDraw allocates no rectangle.
     */
    public final RectF drawRect = new RectF();
    /**
     * A single state object, rewritten in place on each repaint and handed to the renderer and the
     * expression evaluator.
     */
    public final RenderState renderState;

    public GaugeView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.renderer = new GaugeRenderer(context);
        // onDraw overwrites each of these fields before anything is rendered, so they are only
        // starting values.
        RenderState state = new RenderState();
        state.fraction = 0.0f;
        state.value = null;
        state.formattedValue = "--";
        state.unit = "";
        state.label = "";
        state.min = 0.0d;
        state.max = 100.0d;
        state.color = -11549705;
        state.zone = Zone.NORMAL;
        state.warnLowFraction = null;
        state.dangerLowFraction = null;
        state.warnHighFraction = null;
        state.dangerHighFraction = null;
        state.extraVars = this.extraVars;
        this.renderState = state;
    }

    /**
     * Places a threshold on the gauge's 0..1 scale, clamped at both ends. It returns null when
     * there is no threshold or the range is 1e-4 or less; a NaN range fails the test too. Example:
     * min 0, range 200 and threshold 150 give 0.75, while threshold 250 gives 1.0.
     */
    public static final Float fractionOf(double range, GaugeView gaugeView, Double threshold) {
        if (threshold == null || !(range > 1.0E-4d)) {
            return null;
        }
        return RangesKt.coerceIn((float) ((threshold.doubleValue() - gaugeView.minValue) / range), 0.0f, 1.0f);
    }

    /**
     * Recomputes hasBlink and forceRedraw for the current face, lets scheduleRedraw post or drop
     * the redraw task to match, and drops any view layer type.
     */
    public final void refreshFaceFlags() {
        FaceDef faceDef = this.faceDef;
        this.hasBlink = faceDef != null ? GaugeRenderer.hasBlink(faceDef.elements) : false;
        boolean usesTime = false;
        if (faceDef != null) {
            for (String expression : faceDef.vars.values()) {
                // This is a case-sensitive substring test, so any expression that contains the
                // text $time counts.
                if (StringsKt.contains(expression, "$time", false)) {
                    usesTime = true;
                    break;
                }
            }
            // The face elements are checked only when no variable already uses $time.
            if (!usesTime) {
                usesTime = GaugeRenderer.hasTimeVariable(faceDef.elements);
            }
        }
        this.forceRedraw = usesTime;
        scheduleRedraw();
        if (getLayerType() != View.LAYER_TYPE_NONE) {
            setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }

    /**
     * Stores the reading and its range, then updates the alert level and the needle. Callers
     * should set the text fields first, because this is the call that invalidates the view for
     * them.
     */
    public final void setReading(Double value, double minValue, double maxValue, int color, Thresholds thresholds) {
        this.value = value;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.color = color;
        this.thresholds = thresholds;
        // A missing value always counts as NORMAL.
        Status status = value != null ? thresholds.statusFor(value) : Status.NORMAL;
        if (status != this.level) {
            this.level = status;
            // The old level's pulse is cancelled on every level change, and a new one starts only
            // on entering DANGER. The cancelled animator stays in the field, and
            // onAttachedToWindow restarts it only while the level is DANGER.
            ValueAnimator oldPulse = this.dangerAnimator;
            if (oldPulse != null) {
                oldPulse.cancel();
            }
            if (this.level == Status.DANGER) {
                // Pulses between 1.0 and 0.35, taking 600 ms each way and reversing without end
                // until cancelled.
                ValueAnimator pulse = ValueAnimator.ofFloat(1.0f, 0.35f);
                pulse.setDuration(600L);
                pulse.setRepeatMode(ValueAnimator.REVERSE);
                pulse.setRepeatCount(ValueAnimator.INFINITE);
                pulse.setInterpolator(new LinearInterpolator());
                pulse.addUpdateListener(new GaugeAnimationListener(this, 0));
                pulse.start();
                this.dangerAnimator = pulse;
            }
            // Through the blink rule, whether the redraw task is needed also depends on the level.
            scheduleRedraw();
        }
        long currentTimeMillis = System.currentTimeMillis();
        // On the first call lastUpdateTime is 0, so elapsed is huge, but that call takes the
        // initialized branch below.
        long elapsed = currentTimeMillis - this.lastUpdateTime;
        this.lastUpdateTime = currentTimeMillis;
        float target = 0.0f;
        Double current = this.value;
        if (current != null) {
            double currentValue = current.doubleValue();
            double range = this.maxValue - this.minValue;
            // The target stays 0 for a missing value or for a range of 1e-4 or less. Example: min
            // 0, max 8000 and value 6000 give 0.75.
            if (range > 1.0E-4d) {
                target = RangesKt.coerceIn((float) ((currentValue - this.minValue) / range), 0.0f, 1.0f);
            }
        }
        // The animator is cancelled on every path, so at most one fraction animation runs, and any
        // new one starts from wherever the fraction stopped.
        ValueAnimator running = this.fractionAnimator;
        if (running != null) {
            running.cancel();
        }
        if (!this.initialized) {
            this.initialized = true;
            this.fraction = target;
            this.dirty = true;
            invalidate();
            return;
        }
        float delta = Math.abs(this.fraction - target);
        if (delta < 1.0E-4f) {
            // The fraction stays, but texts set just before still need a draw.
            if (this.dirty) invalidate();
            return;
        }
        // There is no invalidate here: with forceRedraw, scheduleRedraw keeps the redraw task
        // posted and onDraw repaints on each pass.
        if (this.forceRedraw) {
            this.fraction = target;
            return;
        }
        // Readings less than 200 ms apart, or moves smaller than 0.005, jump straight to the
        // target. Example: readings 150 ms apart jump, and so does a move from 0.500 to 0.503.
        if (elapsed < 200 || delta < 0.005f) {
            this.fraction = target;
            this.dirty = true;
            invalidate();
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(this.fraction, target);
        // The duration is 70% of the gap since the last reading, kept within 100..300 ms. Example:
        // a 250 ms gap gives 175 ms, and a 1000 ms gap gives 700, clamped to 300.
        animator.setDuration(RangesKt.coerceIn((long) (elapsed * 0.7f), 100L, 300L));
        animator.setInterpolator(new DecelerateInterpolator(1.8f));
        animator.addUpdateListener(new GaugeAnimationListener(this, 1));
        animator.start();
        this.fractionAnimator = animator;
    }

    // Keeps a redraw task posted while the face animates on its own (time variables or a blinking alert).
    public final void scheduleRedraw() {
        // No ticker is needed unless the face uses $time or a blinking element has to show a
        // non-NORMAL level; in that case any posted ticker is removed.
        if (!this.forceRedraw && (!this.hasBlink || this.level == Status.NORMAL)) {
            GaugeTicker task = this.redrawTask;
            if (task != null) {
                Handler handler = getHandler();
                if (handler != null) {
                    handler.removeCallbacks(task);
                }
            }
            this.redrawTask = null;
        } else {
            // The old task is removed before a fresh one is posted, so repeated calls with a
            // handler never stack tasks.
            GaugeTicker task = this.redrawTask;
            if (task != null) {
                Handler handler = getHandler();
                if (handler != null) {
                    handler.removeCallbacks(task);
                }
            }
            // Before attach there is no handler and nothing is posted; onAttachedToWindow calls
            // refreshFaceFlags, which comes back here.
            Handler handler = getHandler();
            if (handler == null) {
                return;
            }
            this.redrawTask = new GaugeTicker(this, 1);
            handler.post(this.redrawTask);
        }
    }

    public final Map<String, String> getExtraVars() {
        return this.extraVars;
    }

    public final FaceDef getFaceDef() {
        return this.faceDef;
    }

    public final String getFormattedValue() {
        return this.formattedValue;
    }

    public final String getGaugeLabel() {
        return this.gaugeLabel;
    }

    public final String getUnitLabel() {
        return this.unitLabel;
    }

    public final void setExtraVars(Map<String, String> map) {
        Intrinsics.checkNotNullParameter(map, "value");
        // Maps with equal contents leave dirty untouched. None of these setters invalidates, so a
        // change shows on the next draw that something else requests.
        if (Intrinsics.areEqual(this.extraVars, map)) {
            return;
        }
        this.extraVars = map;
        this.dirty = true;
    }

    /**
     * The renderer's segment cache is keyed by FaceDef identity, so passing a new FaceDef object
     * rebuilds the cache on the next repaint even if its contents are equal.
     */
    public final void setFaceDef(FaceDef faceDef) {
        this.faceDef = faceDef;
        this.dirty = true;
        refreshFaceFlags();
    }

    public final void setGaugeLabel(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        if (Intrinsics.areEqual(this.gaugeLabel, value)) {
            return;
        }
        this.gaugeLabel = value;
        this.dirty = true;
    }

    public final void setUnitLabel(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        if (Intrinsics.areEqual(this.unitLabel, value)) {
            return;
        }
        this.unitLabel = value;
        this.dirty = true;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Now that a handler exists, this reposts the redraw task if the face needs one.
        refreshFaceFlags();
        // The danger pulse cancelled at detach runs again while the level stays DANGER.
        if (this.level == Status.DANGER && this.dangerAnimator != null) {
            this.dangerAnimator.start();
        }
        // The placeholder task starts only while no value is shown and none is already pending; it
        // first runs after 400 ms.
        if (!Intrinsics.areEqual(this.formattedValue, "--") || this.placeholderTask != null) {
            return;
        }
        this.placeholderIndex = 0;
        GaugeTicker task = new GaugeTicker(this, 0);
        this.placeholderTask = task;
        postDelayed(task, 400L);
    }

    @Override
    public final void onDetachedFromWindow() {
        // The fraction stays wherever the cancelled animation left it.
        ValueAnimator animator = this.fractionAnimator;
        if (animator != null) {
            animator.cancel();
        }
        ValueAnimator pulse = this.dangerAnimator;
        if (pulse != null) {
            pulse.cancel();
        }
        GaugeTicker placeholder = this.placeholderTask;
        if (placeholder != null) {
            removeCallbacks(placeholder);
        }
        this.placeholderTask = null;
        GaugeTicker redraw = this.redrawTask;
        if (redraw != null) {
            Handler handler = getHandler();
            if (handler != null) {
                handler.removeCallbacks(redraw);
            }
        }
        this.redrawTask = null;
        // The buffer is recycled and cleared; onDraw allocates a new one on the first draw after
        // reattaching.
        Bitmap bitmap = this.buffer;
        if (bitmap != null) {
            bitmap.recycle();
        }
        this.buffer = null;
        this.bufferCanvas = null;
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        int width = getWidth();
        int height = getHeight();
        // Nothing is drawn before layout or while either side is 0.
        if (width <= 0 || height <= 0) {
            return;
        }
        FaceDef faceDef = this.faceDef;
        // Without a face nothing is drawn and the buffer is left as it was.
        if (faceDef == null) {
            return;
        }
        Bitmap bitmap = this.buffer;
        Canvas target = this.bufferCanvas;
        // A new buffer is made whenever the view size differs from the buffer's, and marking it
        // dirty makes sure it is painted before it is shown.
        if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
            if (bitmap != null) {
                bitmap.recycle();
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setDensity(getResources().getDisplayMetrics().densityDpi);
            target = new Canvas(bitmap);
            this.buffer = bitmap;
            this.bufferCanvas = target;
            this.dirty = true;
        }
        if (target == null) {
            return;
        }
        // Otherwise the buffer from the last repaint is shown unchanged.
        if (this.forceRedraw || this.dirty) {
            this.dirty = false;
            // The buffer is cleared to transparent so the areas outside the square face stay
            // see-through.
            bitmap.eraseColor(Color.TRANSPARENT);
            float fraction = this.fraction;

            Zone zone = switch (this.level) {
                case NORMAL -> Zone.NORMAL;
                case WARNING -> Zone.WARNING;
                case DANGER -> Zone.DANGER;
                // Any Status without a matching Zone throws.
                default -> throw new NoWhenBranchMatchedException();
            };
            double range = this.maxValue - this.minValue;
            Double current = this.value;
            // The placeholder replaces "--" only while placeholderTask is pending; any other text
            // shows as it is.
            String shownValue = Intrinsics.areEqual(this.formattedValue, "--") && this.placeholderTask != null ? this.placeholders[this.placeholderIndex] : this.formattedValue;
            String unit = this.unitLabel;
            String label = this.gaugeLabel;
            double min = this.minValue;
            double max = this.maxValue;
            int gaugeColor = this.color;
            Float warnLow = fractionOf(range, this, this.thresholds.warningLow);
            Float dangerLow = fractionOf(range, this, this.thresholds.dangerLow);
            Float warnHigh = fractionOf(range, this, this.thresholds.warningHigh);
            Float dangerHigh = fractionOf(range, this, this.thresholds.dangerHigh);
            Map<String, String> variables = this.extraVars;
            RenderState state = this.renderState;
            Intrinsics.checkNotNullParameter(shownValue, "formattedValue");
            Intrinsics.checkNotNullParameter(unit, "unit");
            Intrinsics.checkNotNullParameter(label, "label");
            Intrinsics.checkNotNullParameter(variables, "extraVars");
            state.fraction = fraction;
            state.value = current;
            state.formattedValue = shownValue;
            state.unit = unit;
            state.label = label;
            state.min = min;
            state.max = max;
            state.color = gaugeColor;
            state.zone = zone;
            state.warnLowFraction = warnLow;
            state.dangerLowFraction = dangerLow;
            state.warnHighFraction = warnHigh;
            state.dangerHighFraction = dangerHigh;
            state.extraVars = variables;
            float viewWidth = width;
            float viewHeight = height;
            // The face is the largest centred square. Example: a 400x300 view gives side 300 and
            // the rectangle from 50,0 to 350,300.
            float side = Math.min(viewWidth, viewHeight);
            RectF faceRect = this.drawRect;
            faceRect.set((viewWidth - side) / 2.0f, (viewHeight - side) / 2.0f, (viewWidth + side) / 2.0f, (viewHeight + side) / 2.0f);
            GaugeRenderer gaugeRenderer = this.renderer;
            float faceSize = Math.min(faceRect.width(), faceRect.height());
            // The renderer's map is reused: it is cleared, filled with extraVars, then given each
            // face variable in the iteration order of faceDef.vars. A variable can therefore use
            // extraVars and any face variable resolved before it.
            LinkedHashMap<String, String> mutableVars = gaugeRenderer.loopVariables;
            mutableVars.clear();
            if (!state.extraVars.isEmpty()) {
                mutableVars.putAll(state.extraVars);
            }
            Map<String, String> vars = faceDef.vars;
            for (Map.Entry<String, String> entry : vars.entrySet()) {
                String key = entry.getKey();
                String expression = entry.getValue();
                // Only expressions containing a $ or @ go through substitution, and only when some
                // variable is already known. Names are replaced as plain text in the order set by
                // KeyLengthComparator(1), stopping once no $ or @ remains.
                if (!mutableVars.isEmpty() && (StringsKt.contains(expression, '$', false) || StringsKt.contains(expression, '@', false))) {
                    for (Map.Entry<String, String> variable : CollectionsKt.sortedWith(mutableVars.entrySet(), new KeyLengthComparator(1))) {
                        String name = variable.getKey();
                        String replacement = variable.getValue();
                        if (StringsKt.contains(expression, name, false)) {
                            expression = StringsKt.replace(expression, name, replacement, false);
                            if (!StringsKt.contains(expression, '$', false) && !StringsKt.contains(expression, '@', false)) {
                                break;
                            }
                        }
                    }
                }
                Float evaluated = ExpressionEvaluator.INSTANCE.resolveNumberOrNull(expression, state, mutableVars);
                // When the expression does not evaluate, the substituted text is stored as-is. Whole
                // results are stored without ".0", so "text $pct" shows 73.
                if (evaluated != null) {
                    expression = evaluated.floatValue() == (long) evaluated.floatValue() ? String.valueOf((long) evaluated.floatValue()) : evaluated.toString();
                }
                mutableVars.put(key, expression);
            }
            gaugeRenderer.variables = mutableVars;
            int faceWidth = (int) faceRect.width();
            int faceHeight = (int) faceRect.height();
            if (faceWidth > 0 && faceHeight > 0) {
                List<Node> nodes = faceDef.elements;
                // The cached segments are rebuilt only when the face object or the face's pixel
                // size changes; new values or new extraVars alone do not rebuild them.
                if (gaugeRenderer.cachedFace != faceDef || gaugeRenderer.cachedWidth != faceWidth || gaugeRenderer.cachedHeight != faceHeight) {
                    // Collect the variables that depend, directly or through other variables, on runtime values.
                    Set<String> dynamicVarKeys = new LinkedHashSet<>();
                    boolean changed = true;
                    // Repeats until a pass adds nothing: a variable is dynamic if its expression
                    // contains $ or the name of a variable already marked. Example: a = $value*2
                    // and b = a+1 mark a, then b (in the same pass if b comes later), and a final
                    // pass adds nothing. Each pass except the last adds at least one key, so the
                    // loop ends.
                    while (changed) {
                        boolean added = false;
                        for (Map.Entry<String, String> entry : vars.entrySet()) {
                            String key = entry.getKey();
                            String expression = entry.getValue();
                            if (!dynamicVarKeys.contains(key)) {
                                boolean dynamic = StringsKt.contains(expression, '$', false);
                                if (!dynamic) {
                                    for (String dynamicKey : dynamicVarKeys) {
                                        if (StringsKt.contains(expression, dynamicKey, false)) {
                                            dynamic = true;
                                            break;
                                        }
                                    }
                                }
                                if (dynamic) {
                                    dynamicVarKeys.add(key);
                                    added = true;
                                }
                            }
                        }
                        changed = added;
                    }
                    int nodeCount = nodes.size();
                    boolean[] cacheable = new boolean[nodeCount];
                    for (int n = 0; n < nodeCount; n++) {
                        // isStaticNode decides for each node, given the names of the dynamic
                        // variables.
                        cacheable[n] = gaugeRenderer.isStaticNode(nodes.get(n), dynamicVarKeys);
                    }
                    // Group consecutive nodes into segments that are either cached as bitmaps or drawn live.
                    List<Segment> segments = new ArrayList<>();
                    int end;
                    // end is exclusive. Example: cacheable [true, true, false, true] gives
                    // segments 0..2 cached, 2..3 live and 3..4 cached.
                    for (int start = 0; start < nodes.size(); start = end) {
                        boolean cached = cacheable[start];
                        end = start;
                        while (end < nodes.size() && cacheable[end] == cached) {
                            end++;
                        }
                        segments.add(new Segment(start, end, cached));
                    }
                    gaugeRenderer.segments = segments;
                    // The previous layout's bitmaps are recycled, and live segments leave null
                    // slots in the new array.
                    for (Bitmap oldBitmap : gaugeRenderer.segmentBitmaps) {
                        if (oldBitmap != null) {
                            oldBitmap.recycle();
                        }
                    }
                    gaugeRenderer.segmentBitmaps = new Bitmap[segments.size()];
                    int segmentCount = segments.size();
                    for (int n = 0; n < segmentCount; n++) {
                        if (segments.get(n).isStatic) {
                            // Cached segments are drawn once, with the state at rebuild time.
                            // Anything isStaticNode accepts must therefore not depend on live
                            // values.
                            Bitmap segmentBitmap = Bitmap.createBitmap(faceWidth, faceHeight, Bitmap.Config.ARGB_8888);
                            // The density matches the buffer's, so density-scaled drawing comes
                            // out the same in both.
                            segmentBitmap.setDensity(target.getDensity());
                            Canvas segmentCanvas = new Canvas(segmentBitmap);
                            // Nodes draw in view coordinates. The shift puts the face's top-left
                            // at the bitmap origin, and the bitmap is drawn back at faceRect.left and
                            // faceRect.top.
                            segmentCanvas.translate(-faceRect.left, -faceRect.top);
                            int first = segments.get(n).startIdx;
                            int last = segments.get(n).endIdx;
                            for (; first < last; first++) {
                                gaugeRenderer.drawNode(segmentCanvas, nodes.get(first), state, faceRect, faceSize);
                            }
                            gaugeRenderer.segmentBitmaps[n] = segmentBitmap;
                        }
                    }
                    gaugeRenderer.cachedFace = faceDef;
                    gaugeRenderer.cachedWidth = faceWidth;
                    gaugeRenderer.cachedHeight = faceHeight;
                }
                // On every repaint the face square is filled with faceDef.bg, resolved against the
                // current state and variables, before any segment draws.
                Paint paint = gaugeRenderer.paint;
                PaintHelper.reset(paint, null, null, null, true);
                paint.setStyle(Paint.Style.FILL);
                paint.setAlpha(255);
                paint.setColor(ExpressionEvaluator.INSTANCE.resolveColor(faceDef.bg, state, gaugeRenderer.variables));
                target.drawRect(faceRect, paint);
                int segmentCount = gaugeRenderer.segments.size();
                // Segments are composited in node order, so later nodes draw over earlier ones
                // whether they are cached or live.
                for (int n = 0; n < segmentCount; n++) {
                    Segment segment = gaugeRenderer.segments.get(n);
                    if (segment.isStatic) {
                        Bitmap segmentBitmap = gaugeRenderer.segmentBitmaps[n];
                        if (segmentBitmap != null) {
                            target.drawBitmap(segmentBitmap, faceRect.left, faceRect.top, null);
                        }
                    } else {
                        for (int k = segment.startIdx; k < segment.endIdx; k++) {
                            gaugeRenderer.drawNode(target, nodes.get(k), state, faceRect, faceSize);
                        }
                    }
                }
            }
        }
        // The buffer is copied to the screen on every draw, whether it was repainted or not.
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The new buffer size itself is picked up by the size check in onDraw.
        this.dirty = true;
        if (getLayerType() != View.LAYER_TYPE_NONE) {
            setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }

    /**
     * Any text other than "--" cancels the placeholder task, while "--" starts one after 400 ms
     * unless one is already pending. Like the other setters, this only marks the view dirty.
     */
    public final void setFormattedValue(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        if (Intrinsics.areEqual(this.formattedValue, value)) {
            return;
        }
        this.formattedValue = value;
        this.dirty = true;
        if (!Intrinsics.areEqual(value, "--")) {
            GaugeTicker task = this.placeholderTask;
            if (task != null) {
                removeCallbacks(task);
            }
            this.placeholderTask = null;
            return;
        }
        if (this.placeholderTask != null) {
            return;
        }
        this.placeholderIndex = 0;
        GaugeTicker task = new GaugeTicker(this, 0);
        this.placeholderTask = task;
        postDelayed(task, 400L);
    }
}
