/*
 * Runs a four-step editor for one gauge widget: choosing the data type and any secondary data
 * bindings, choosing a face from built-in sources or saved .face files, setting warning and danger
 * limits, and setting the displayed range. onCreate seeds the shared fields from intent extras and
 * falls back to the range GaugeRangeFactory derives for the type and vehicle profile. Range and
 * limits are held in raw units and pass through the selected UnitOption only when shown or read
 * back from text fields. Click listeners built with numeric codes call back into the activity,
 * which rebuilds the type list and face grid from scratch and then redraws the step panels and the
 * two preview gauges from those fields.
 */
package com.renrira.revwatch;

import kotlin.jvm.functions.Function0;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.Pair;
import androidx.core.content.ContextCompat;
import kotlin.collections.SetsKt;
import kotlin.io.CloseableKt;
import kotlin.internal.ProgressionUtilKt;
import androidx.activity.result.contract.ActivityResultContracts;
import app.dsl.DslParser;
import app.dsl.FaceDef;
import app.dsl.GaugeFaces;
import app.dsl.GaugeFeature;
import app.dsl.Node;
import kotlin.enums.EnumEntries;
import app.gauge.GaugeRange;
import app.gauge.GaugeRangeFactory;
import app.gauge.Thresholds;
import app.gauge.UnitOption;
import app.gauge.UnitOptions;
import app.gauge.VehicleProfile;
import app.gauge.WidgetRange;
import app.gauge.WidgetRangeParser;
import app.gauge.WidgetType;
import app.elvevia.BaseThemedActivity;
import app.elvevia.CallbackClickListener;
import app.elvevia.DialogActionListener;
import app.elvevia.DialogDismissListener;
import app.elvevia.FaceEntry;
import app.elvevia.FaceEntryClickListener;
import app.elvevia.GaugeConfigAction;
import app.elvevia.GaugeConfigClickListener;
import app.elvevia.ImportResultCallback;
import app.elvevia.OptionClickListener;
import app.elvevia.SlotClickListener;
import app.elvevia.ViewRunnable;
import app.elvevia.WidgetTypes;
import kotlin.jvm.internal.Intrinsics;
import androidx.activity.result.ActivityResultLauncher;
import app.prefs.SettingsStore;
import kotlin.ranges.RangesKt;
import kotlin.text.CharsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import app.util.Dimensions;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrira.revwatch.ui.GaugeView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public final class GaugeConfigActivity extends BaseThemedActivity {
    /**
     * Upper bound of the gauge in raw units. The constructor sets 100.0, and onCreate overwrites
     * it from the intent range or the fallback range; readLimitInputs updates it only when the max
     * field parses.
     */
    public double rangeMax;
    /**
     * Index into WidgetTypes.widgetTypes. It stays 0 unless onCreate matches the widget_key extra,
     * and currentUnit, updatePreview and refreshTypeList all read it.
     */
    public int typeIndex;
    /**
     * Set in onCreate when a widget_key extra is present. It gates the Next button on step 0, the
     * secondary data section in refreshTypeList, and the selected state in refreshTypeSelection.
     */
    public boolean hasPresetType;
    /**
     * The four indicator dots, in the same order as stepViews, so one stepIndex selects both the
     * dot and the panel.
     */
    public List dotViews;
    /**
     * Step panels in order: type, style, limits, range. updateStepIndicator shows only the one at
     * stepIndex.
     */
    public List stepViews;
    /**
     * Panel for step 1. When that step shows, every child except facePickerScroll is hidden.
     */
    public LinearLayout stepStyle;
    /**
     * The round and vertical preview gauges; updatePreview gives both the same face, value, unit
     * and thresholds.
     */
    public List previews;
    public TextView unitSelector;
    public LinearLayout typeList;
    public TextView typeName;
    /**
     * Position in the unit list of the current type. It can outlast a type change, so currentUnit
     * and updatePreview clamp it before use.
     */
    public int unitIndex;
    public ImageView backButton;
    public ImageView nextButton;
    public ScrollView facePickerScroll;
    public LinearLayout facePickerList;
    /**
     * Whether a face has been chosen. It gates Next on step 1 and the selected highlight in the
     * face grid, and importFaceText sets it after a successful save.
     */
    public boolean hasFaceId;
    public EditText rangeMinInput;
    public EditText rangeMaxInput;
    public EditText limitWarnLowInput;
    public EditText limitDangerLowInput;
    public EditText limitWarnHighInput;
    public EditText limitDangerHighInput;
    public ImageView limitWarnLowToggle;
    public ImageView limitDangerLowToggle;
    public ImageView limitWarnHighToggle;
    public ImageView limitDangerHighToggle;
    /**
     * The four limits are raw-unit values, and null means the limit is switched off.
     * readLimitInputs sets them from the toggles and fields, and updatePreview converts them into
     * Thresholds.
     */
    public Double limitWarnLow;
    public Double limitDangerLow;
    public Double limitWarnHigh;
    public Double limitDangerHigh;
    /**
     * Page and cell positions from the intent extras; -1 when the extras are absent.
     */
    public int pageIndex;
    public int cellIndex;
    /**
     * Fixed at 4 by the constructor. updateStepIndicator compares stepIndex with stepCount - 1 to
     * show the check icon on the last step.
     */
    public final int stepCount;
    /**
     * Zero-based current step, matching indexes in dotViews and stepViews.
     */
    public int stepIndex;
    public double rangeMin;
    /**
     * Feature filter for the built-in faces in the grid. GaugeFeature.ALL, the constructor
     * default, turns the filter off.
     */
    public GaugeFeature shapeFilter;
    /**
     * Secondary WidgetRange bindings parsed from the extra_bindings extra. Remove buttons capture
     * positions in this list, so the list and the rows built from it must be rebuilt together.
     */
    public final ArrayList extraBindings;
    /**
     * Id of the chosen face, used as a file or source id; null makes the previews get a null face
     * definition.
     */
    public String faceId;
    /**
     * Pairs of (type row view, type index) collected by refreshTypeList so that
     * refreshTypeSelection can restyle the rows without rebuilding them.
     */
    public final ArrayList typeViews;
    /**
     * Registered in the constructor; its result goes to ImportResultCallback with code 0.
     */
    public final ActivityResultLauncher scanQrLauncher;
    /**
     * Vehicle profile loaded from saved settings, or null when loading threw. It is only passed on
     * to GaugeRangeFactory.rangeFor.
     */
    public VehicleProfile vehicleProfile;
    /**
     * Content picker registered in the constructor; the chosen content goes to
     * ImportResultCallback with code 1.
     */
    public final ActivityResultLauncher importFileLauncher;

    /**
     * Expects a value already in display units; callers run raw values through unit.convert first,
     * and the text it returns is what the range and limit fields are parsed from again.
     */
    public static String formatValue(double value, UnitOption unit) {
        int dec = unit.decimals;
        // With zero decimals the int cast truncates toward zero: 65.7 gives "65" and -0.4 gives
        // "0". Otherwise String.format uses Locale.ROOT, so 3.14159 with 2 decimals gives "3.14",
        // which toDoubleOrNull reads back on any device locale.
        if (dec == 0) return String.valueOf((int) value);
        return String.format(Locale.ROOT, "%." + dec + "f", value);
    }

    /**
     * Builds a full-width 38dp card row holding one label in the accent colour. It is static and
     * takes the activity as its context, and refreshFacePicker appends three of these after the
     * face grid.
     */
    public static final LinearLayout createActionRow(GaugeConfigActivity activity, int accent, String label, Function0 clickCallback) {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        // Declared as ViewGroup.LayoutParams but built as LinearLayout.LayoutParams, which extends
        // MarginLayoutParams, so the cast on the next line that sets the margin succeeds; the
        // builders below repeat this pattern.
        ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Dimensions.dpToPx(activity, 38));
        ((ViewGroup.MarginLayoutParams) lp).topMargin = Dimensions.dpToPx(activity, 4);
        row.setLayoutParams(lp);
        row.setBackgroundResource(R.drawable.bg_face_card);
        TextView tv = new TextView(row.getContext());
        tv.setText(label);
        tv.setTextSize(10.0f);
        tv.setTextColor(accent);
        row.addView(tv);
        // The listener goes on the row rather than the label, so the whole strip takes the tap and
        // runs clickCallback.
        row.setOnClickListener(new CallbackClickListener(clickCallback, 0));
        return row;
    }

    /**
     * Reads one limit field back into raw units. It returns null when the toggle is off or the
     * text does not parse as a double, for example an empty field or "abc".
     */
    public static Double parseLimit(EditText field, ImageView toggle, UnitOption unitOption) {
        // Compares the tag with Boolean.TRUE, so a toggle whose tag was never set counts as off,
        // just like one tagged FALSE.
        if (!Intrinsics.areEqual(toggle.getTag(), Boolean.TRUE)) {
            return null;
        }
        Editable text = field.getText();
        if (text != null) {
            String str = text.toString();
            if (str != null) {
                Number number = StringsKt.toDoubleOrNull(str);
                if (number != null) {
                    double displayVal = number.doubleValue();
                    // Removes the unit offset and then the factor: with offset 32 and factor 1.8,
                    // a typed 212 gives (212 - 32) / 1.8 = 100 raw.
                    return (displayVal - unitOption.offset) / unitOption.factor;
                }
            }
        }
        return null;
    }

    /**
     * Writes a raw limit into its field and toggle. The Boolean tag written here is what
     * parseLimit checks, so the two methods must agree on TRUE meaning enabled.
     */
    public static void bindLimit(EditText field, ImageView toggle, Double argRaw, UnitOption unitOption) {
        if (argRaw != null) {
            double rawVal = argRaw;
            // The raw value is converted to the current unit and formatted with that unit's
            // decimals, so the field shows exactly what parseLimit will read back.
            field.setText(formatValue(unitOption.convert(rawVal), unitOption));
            field.setAlpha(1.0f);
            field.setEnabled(true);
            toggle.setImageResource(R.drawable.ic_remove);
            toggle.setTag(Boolean.TRUE);
        } else {
            // A missing limit clears the text, dims the field to 30% and disables it, and turns
            // the toggle into an add icon.
            field.setText("");
            field.setAlpha(0.3f);
            field.setEnabled(false);
            toggle.setImageResource(R.drawable.ic_add);
            toggle.setTag(Boolean.FALSE);
        }
    }

    /**
     * Shows or hides a button with a scale and fade, doing nothing animated when it is already in
     * the wanted state.
     */
    public static void animateToggle(ImageView toggle, boolean visible) {
        // A view counts as shown only if it is VISIBLE and more than half opaque, so a view
        // partway through fading out counts as hidden, and a show request restarts its fade-in
        // from zero.
        boolean isCurrentlyVisible = (toggle.getVisibility() == View.VISIBLE && toggle.getAlpha() > 0.5f);
        if (visible && !isCurrentlyVisible) {
            toggle.setVisibility(View.VISIBLE);
            toggle.setAlpha(0.0f);
            toggle.setScaleX(0.5f);
            toggle.setScaleY(0.5f);
            // Fade-in from transparent and half scale to full over 200 ms.
            toggle.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(200L).start();
        } else if (!visible && isCurrentlyVisible) {
            // Fade-out takes 150 ms; the ViewRunnable end action runs only when the animation
            // completes.
            toggle.animate().alpha(0.0f).scaleX(0.5f).scaleY(0.5f).setDuration(150L)
                    .withEndAction(new ViewRunnable(toggle, 0)).start();
        } else if (visible) {
            // Already shown: snap to full alpha and scale, so a view left mid-animation ends in a
            // consistent state.
            toggle.setVisibility(View.VISIBLE);
            toggle.setAlpha(1.0f);
            toggle.setScaleX(1.0f);
            toggle.setScaleY(1.0f);
        } else {
            // Already hidden: make sure it is GONE without animating.
            toggle.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the unit for the selected type, clamping unitIndex to 0..last. An index of 3 against a
     * two-unit list yields the second unit. An empty unit list would make coerceIn throw, since
     * its upper bound would be -1.
     */
    public final UnitOption currentUnit() {
        WidgetType selectedType = (WidgetType) WidgetTypes.widgetTypes.get(this.typeIndex);
        List units = UnitOptions.unitsFor(selectedType);
        int safeIndex = RangesKt.coerceIn(this.unitIndex, 0, CollectionsKt.getLastIndex(units));
        return (UnitOption) units.get(safeIndex);
    }

    /**
     * Parses pasted or imported face text, saves it as a new .face file under a free id derived
     * from its name, then selects it. A parse failure shows a toast and returns before anything is
     * written.
     */
    public final void importFaceText(String text) {
        try {
            // Logs the length and the first 200 characters of the input to help trace parse
            // failures.
            Log.d("FaceImport", "Text length: " + text.length() + ", first 200: " + StringsKt.take(text, 200));

            FaceDef faceDef;
            try {
                // Only parse errors are turned into a toast here; failures later on, such as file
                // writes, reach the outer catch.
                faceDef = DslParser.INSTANCE.parse(text);
            } catch (Exception e) {
                Log.e("FaceImport", "Parse failed", e);
                Toast.makeText(this, "Erreur de parsing: " + e.getMessage(), Toast.LENGTH_LONG).show();
                return;
            }

            String name = faceDef.name;
            // Lowercases with Locale.ROOT and turns each run of characters outside a-z and 0-9
            // into one underscore: "My Gauge!" becomes "my_gauge_".
            String slug = Pattern.compile("[^a-z0-9]+").matcher(name.toLowerCase(Locale.ROOT)).replaceAll("_");
            // strip leading and trailing underscores from the slug
            int slugEnd = slug.length() - 1;
            int slugStart = 0;
            boolean slugStartFound = false;
            // The first phase advances slugStart past leading underscores; once a non-underscore
            // is found, the second phase moves slugEnd back past trailing ones. "_my_gauge_" ends
            // up as "my_gauge", and a slug of only underscores makes slugStart pass slugEnd, which
            // leaves an empty string.
            while (slugStart <= slugEnd) {
                boolean isUnderscore = slug.charAt(!slugStartFound ? slugStart : slugEnd) == '_';
                if (!slugStartFound) {
                    if (!isUnderscore) slugStartFound = true;
                    else slugStart++;
                } else {
                    if (!isUnderscore) break;
                    slugEnd--;
                }
            }
            String baseId = slug.subSequence(slugStart, slugEnd + 1).toString();
            // A name with no ASCII letters or digits, such as "---", yields an empty slug and
            // falls back to "custom".
            if (StringsKt.isBlank(baseId)) baseId = "custom";
            String id = baseId;
            int counter = 1;
            // Appends _1, _2 and so on until no file with that id exists in facesDir. With
            // my_gauge.face and my_gauge_1.face present, the new id is my_gauge_2.
            while (new File(GaugeFaces.facesDir(this), id + ".face").exists()) {
                id = baseId + "_" + counter++;
            }

            // Turns any character outside letters, digits, underscore and hyphen into an
            // underscore before the id becomes a file name.
            String safeId = Pattern.compile("[^a-zA-Z0-9_-]").matcher(id).replaceAll("_");
            File dest = new File(GaugeFaces.facesDir(this), safeId.concat(".face"));
            // The file is rebuilt from the parsed definition rather than copied from the input:
            // @name, an optional @author, bg, one @var line per variable, a blank line, then each
            // node written by DslParser.appendNode with an empty indent.
            StringBuilder sb = new StringBuilder();
            sb.append("@name \"" + name + "\"").append('\n');
            String author = faceDef.author;
            // An author that is blank is left out of the header.
            if (!StringsKt.isBlank(author)) {
                sb.append("@author \"" + author + "\"").append('\n');
            }
            sb.append("bg " + faceDef.bg).append('\n');
            Iterator it = faceDef.vars.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                sb.append("@var " + (String) entry.getKey() + " = " + (String) entry.getValue()).append('\n');
            }
            sb.append('\n');
            Iterator nodeIt = faceDef.elements.iterator();
            while (nodeIt.hasNext()) {
                Node node = (Node) nodeIt.next();
                DslParser.appendNode(sb, node, "");
            }
            String content = sb.toString();
            Intrinsics.checkNotNullExpressionValue(content, "toString(...)");
            // drop trailing whitespace only
            CharSequence trimmed = "";
            // Scans back from the last character to the last non-whitespace one and keeps
            // everything up to it; the header always starts with a non-whitespace @name line, so
            // some text remains.
            int end = content.length() - 1;
            while (end >= 0) {
                if (!CharsKt.isWhitespace(content.charAt(end))) {
                    trimmed = content.subSequence(0, end + 1);
                    break;
                }
                end--;
            }

            String fileContent = trimmed.toString();
            Charset charset = Charsets.UTF_8;
            Intrinsics.checkNotNullParameter(fileContent, "text");
            Intrinsics.checkNotNullParameter(charset, "charset");
            // Face files are written in Charsets.UTF_8. Reading them with another charset
            // would garble non-ASCII names.
            byte[] bytes = fileContent.getBytes(charset);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");

            // The stream targets an id no existing file has, so a new file is created.
            FileOutputStream fos = new FileOutputStream(dest);
            Throwable thrown = null;
            // Any failure from the write is stored before being rethrown, so closeFinally can
            // attach a failure from close to it instead of hiding it.
            try {
                fos.write(bytes);
            } catch (Throwable t) {
                thrown = t;
                throw t;
            } finally {
                CloseableKt.closeFinally(fos, thrown);
            }

            // The selection only moves to the new face after the write has succeeded. The grid is
            // then rebuilt with the new cell selected, Next is re-evaluated for step 1, and the
            // previews redraw with the imported face.
            faceId = safeId;
            hasFaceId = true;
            refreshFacePicker();
            updateNextButton();
            updatePreview();
            Toast.makeText(this, "Cadran \"" + name + "\" importé", Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Rebuilds the style step from scratch: a row of feature filter pills, a two-column grid of
     * face cells with built-in faces first and saved files after, then three import action rows.
     * facePickerList must already be bound by onCreate.
     */
    public final void refreshFacePicker() {
        ViewGroup parent = this.facePickerList;
        if (parent == null) {
            // throwUninitializedPropertyAccessException always throws, so the throw null after it
            // is never reached; the same guard appears before each later use of a view field.
            Intrinsics.throwUninitializedPropertyAccessException("facePickerList");
            throw null;
        }
        parent.removeAllViews();
        WidgetType selectedType = (WidgetType) WidgetTypes.widgetTypes.get(this.typeIndex);
        // The selected type's accent colour tints the active pill, the sample reading in every
        // thumbnail, and the action row labels.
        int previewColor = ContextCompat.getColor(this, selectedType.accentColor);

        HorizontalScrollView pillScroll = new HorizontalScrollView(this);
        pillScroll.setHorizontalScrollBarEnabled(false);
        ViewGroup.LayoutParams pillScrollLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((ViewGroup.MarginLayoutParams) pillScrollLp).bottomMargin = Dimensions.dpToPx(this, 6);
        pillScroll.setLayoutParams(pillScrollLp);

        LinearLayout pillRow = new LinearLayout(this);
        pillRow.setOrientation(LinearLayout.HORIZONTAL);
        int hpad = Dimensions.dpToPx(this, 2);
        pillRow.setPadding(hpad, 0, hpad, 0);

        // One pill per GaugeFeature entry in declaration order; the one equal to shapeFilter is
        // drawn bold in the accent colour. Each pill passes its feature to OptionClickListener
        // with code 2.
        Iterator pillIt = GaugeFeature.entries.iterator();
        while (pillIt.hasNext()) {
            GaugeFeature feature = (GaugeFeature) pillIt.next();
            TextView pill = new TextView(this);
            pill.setText(feature.label);
            pill.setTextSize(9.0f);
            pill.setGravity(Gravity.CENTER);
            int kp = Dimensions.dpToPx(this, 10);
            int vp = Dimensions.dpToPx(this, 5);
            pill.setPadding(kp, vp, kp, vp);
            ViewGroup.LayoutParams pillLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ((ViewGroup.MarginLayoutParams) pillLp).setMarginEnd(Dimensions.dpToPx(this, 4));
            pill.setLayoutParams(pillLp);
            pill.setBackgroundResource(R.drawable.bg_pill);
            if (feature == this.shapeFilter) {
                pill.setTextColor(previewColor);
                pill.setTypeface(null, Typeface.BOLD);
            } else {
                pill.setTextColor(ContextCompat.getColor(this, R.color.colorOnSurfaceMuted));
            }
            pill.setOnClickListener(new OptionClickListener(this, feature, 2));
            pillRow.addView(pill);
        }

        pillScroll.addView(pillRow);
        ViewGroup pillContainer = this.facePickerList;
        if (pillContainer == null) {
            Intrinsics.throwUninitializedPropertyAccessException("facePickerList");
            throw null;
        }
        pillContainer.addView(pillScroll);

        ArrayList availableFaces = new ArrayList<FaceEntry>();
        Iterator sourceIt = GaugeFaces.faceSources.keySet().iterator();
        while (sourceIt.hasNext()) {
            String id = (String) sourceIt.next();
            // With a filter other than ALL, a built-in face that has no styleFeatures entry is
            // treated as supporting ROUND only, so it shows under ROUND and is hidden under every
            // other filter.
            if (this.shapeFilter != GaugeFeature.ALL) {
                Set features = (Set) GaugeFaces.styleFeatures.get(id);
                if (features == null) {
                    features = SetsKt.setOf(GaugeFeature.ROUND);
                }
                if (!features.contains(this.shapeFilter)) continue;
            }
            FaceDef faceDef;
            // Each built-in source is parsed again on every refresh just to get its display name,
            // and a source that fails to parse is left out of the grid.
            try {
                DslParser parser = DslParser.INSTANCE;
                Object source = GaugeFaces.faceSources.get(id);
                Intrinsics.checkNotNull(source);
                faceDef = parser.parse((String) source);
            } catch (Exception e) {
                continue;
            }
            availableFaces.add(new FaceEntry(id, faceDef.name, true));
        }

        File faceDir = GaugeFaces.facesDir(this);
        List customFaceIds;
        // listFiles returns null when the directory cannot be listed, which is treated as having
        // no saved faces.
        File[] faceFiles = faceDir.listFiles();
        if (faceFiles != null) {
            ArrayList faceMatches = new ArrayList();
            for (File candidate : faceFiles) {
                Intrinsics.checkNotNull(candidate);
                String name = candidate.getName();
                Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                // Keeps files whose text after the last dot is "face"; a name with no dot yields
                // "" and is skipped.
                String extension = StringsKt.substringAfterLast(name, '.', "");
                if (Intrinsics.areEqual(extension, "face")) {
                    faceMatches.add(candidate);
                }
            }

            ArrayList idList = new ArrayList(CollectionsKt.collectionSizeOrDefault(faceMatches, 10));
            Iterator fileIt = faceMatches.iterator();
            while (fileIt.hasNext()) {
                File match = (File) fileIt.next();
                Intrinsics.checkNotNull(match);
                String nameNoExt = match.getName();
                Intrinsics.checkNotNullExpressionValue(nameNoExt, "getName(...)");
                // The id is everything before the first dot, so "my_gauge.face" gives "my_gauge".
                int dotIndex = StringsKt.indexOf(nameNoExt, ".", 0, false);
                boolean hasSuffix = (dotIndex != -1);
                if (hasSuffix) {
                    nameNoExt = nameNoExt.substring(0, dotIndex);
                    Intrinsics.checkNotNullExpressionValue(nameNoExt, "substring(...)");
                }

                idList.add(nameNoExt);
            }

            // Zero or one id is simply copied. More ids are sorted in natural String order, which
            // is case-sensitive, so "Zeta" comes before "alpha".
            if (idList.size() <= 1) {
                customFaceIds = CollectionsKt.toList(idList);
            } else {
                // sort the custom face ids alphabetically
                Object[] originalArray = idList.toArray(new Comparable[0]);
                Comparable[] sortable = (Comparable[]) originalArray;
                Intrinsics.checkNotNullParameter(sortable, "<this>");
                // Arrays.sort orders the array in place and asList wraps that same array, so
                // customFaceIds sees the sorted order.
                if (sortable.length > 1) Arrays.sort(sortable);
                customFaceIds = ArraysKt.asList(originalArray);
            }
        } else {
            customFaceIds = CollectionsKt.emptyList();
        }

        Iterator fileIdIt = customFaceIds.iterator();
        while (fileIdIt.hasNext()) {
            String id = (String) fileIdIt.next();

            // A saved face that readFace returns null for gets no cell.
            FaceDef faceDef = GaugeFaces.readFace(this, id);
            if (faceDef == null) continue;

            // isPreset false marks a saved face, which gets a delete button below.
            availableFaces.add(new FaceEntry(id, faceDef.name, false));
        }
        int cellMargin = Dimensions.dpToPx(this, 4);
        // Start index of the last row: the largest even number not above size - 1. Five faces give
        // 4, so rows start at 0, 2 and 4, while zero faces give -1 and the grid is skipped.
        int lastRow = ProgressionUtilKt.getProgressionLastElement(0, availableFaces.size() - 1, 2);
        if (lastRow >= 0) {
            int rowIndex = 0;
            while (true) {
                LinearLayout row = new LinearLayout(this);
                row.setOrientation(LinearLayout.HORIZONTAL);
                ViewGroup.LayoutParams rowLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ((ViewGroup.MarginLayoutParams) rowLp).bottomMargin = Dimensions.dpToPx(this, 4);
                row.setLayoutParams(rowLp);

                int col = 0;
                // Every row gets exactly two weighted slots. With an odd count, the last row's
                // second slot is a 1dp filler of weight 1, so the final face keeps half the width
                // instead of stretching.
                while (col < 2) {
                    int itemIndex = rowIndex + col;
                    if (itemIndex >= availableFaces.size()) {
                        View filler = new View(this);
                        filler.setLayoutParams(new LinearLayout.LayoutParams(0, Dimensions.dpToPx(this, 1), 1.0f));
                        row.addView(filler);
                    } else {
                        FaceEntry entry = (FaceEntry) availableFaces.get(itemIndex);
                        // A cell shows as selected only when hasFaceId is true, so a faceId
                        // restored without it is not highlighted.
                        boolean selected = (this.hasFaceId && Intrinsics.areEqual(entry.id, this.faceId));

                        FrameLayout cell = new FrameLayout(this);
                        ViewGroup.LayoutParams cellLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                        // Each column takes half of cellMargin on its inner side, leaving one full
                        // cellMargin between the two columns.
                        if (col == 0) ((ViewGroup.MarginLayoutParams) cellLp).setMarginEnd(cellMargin / 2);
                        else ((ViewGroup.MarginLayoutParams) cellLp).setMarginStart(cellMargin / 2);
                        cell.setLayoutParams(cellLp);
                        cell.setBackgroundResource(R.drawable.bg_face_picker_cell);
                        cell.setSelected(selected);
                        int cellPad = Dimensions.dpToPx(this, 6);
                        cell.setPadding(cellPad, cellPad, cellPad, cellPad);

                        LinearLayout inner = new LinearLayout(this);
                        inner.setOrientation(LinearLayout.VERTICAL);
                        inner.setGravity(Gravity.CENTER_HORIZONTAL);
                        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
                        inner.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
                        int gaugePx = Dimensions.dpToPx(this, 70);
                        GaugeView preview = new GaugeView(this, null);
                        LinearLayout.LayoutParams previewLp = new LinearLayout.LayoutParams(gaugePx, gaugePx);
                        previewLp.gravity = Gravity.CENTER_HORIZONTAL;
                        preview.setLayoutParams(previewLp);
                        FaceDef previewFace = null;
                        // A lookup failure is ignored: the cell still shows its name, but the
                        // preview has no face or reading.
                        try {
                            previewFace = GaugeFaces.findFace(this, entry.id);
                        } catch (Exception e) {
                        }
                        if (previewFace != null) {
                            preview.setFaceDef(previewFace);
                            // Every thumbnail shows the same fixed sample, 65 on a 0 to 100 scale
                            // with no thresholds, so faces can be compared side by side in the
                            // current type's colour.
                            preview.setFormattedValue("65");
                            preview.setUnitLabel("°C");
                            preview.setGaugeLabel("Huile");
                            preview.setReading(65.0, 0.0, 100.0, previewColor,
                                    new Thresholds(null, null, null, null));
                        }

                        inner.addView(preview);
                        TextView nameLabel = new TextView(this);
                        ViewGroup.LayoutParams nameLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        ((ViewGroup.MarginLayoutParams) nameLp).topMargin = Dimensions.dpToPx(this, 3);
                        nameLabel.setLayoutParams(nameLp);
                        nameLabel.setText(entry.name);
                        nameLabel.setTextSize(10.0f);
                        nameLabel.setGravity(Gravity.CENTER);
                        nameLabel.setMaxLines(1);
                        nameLabel.setTextColor(ContextCompat.getColor(this, R.color.colorOnSurface));
                        if (selected) nameLabel.setTypeface(null, Typeface.BOLD);
                        inner.addView(nameLabel);
                        cell.addView(inner);
                        // Only saved faces get a delete icon in the top-end corner. It uses
                        // FaceEntryClickListener code 0, while the cell itself uses code 1, and
                        // the icon, as a clickable child, takes taps over its own area.
                        if (!entry.isPreset) {
                            ImageView delBtn = new ImageView(this);
                            FrameLayout.LayoutParams delLp = new FrameLayout.LayoutParams(
                                    Dimensions.dpToPx(this, 22), Dimensions.dpToPx(this, 22));
                            delLp.gravity = Gravity.TOP | Gravity.END;
                            delBtn.setLayoutParams(delLp);
                            delBtn.setImageResource(R.drawable.ic_delete_16);
                            delBtn.setColorFilter(-38037);
                            delBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            int dpad = Dimensions.dpToPx(this, 3);
                            delBtn.setPadding(dpad, dpad, dpad, dpad);
                            delBtn.setOnClickListener(
                                    new FaceEntryClickListener(this, entry, 0));
                            cell.addView(delBtn);
                        }

                        cell.setOnClickListener(
                                new FaceEntryClickListener(this, entry, 1));
                        row.addView(cell);
                    }
                    col++;
                }

                ViewGroup finalContainer = this.facePickerList;
                if (finalContainer == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("facePickerList");
                    throw null;
                }
                finalContainer.addView(row);
                // Stops after adding the row that starts at lastRow; otherwise it moves two faces
                // forward.
                if (rowIndex == lastRow) break;
                rowIndex += 2;
            }
        }
        ViewGroup actions = this.facePickerList;
        if (actions == null) {
            Intrinsics.throwUninitializedPropertyAccessException("facePickerList");
            throw null;
        }
        // The three rows offer a QR scan, a clipboard paste and a .face file import, each through
        // GaugeConfigAction with codes 4, 5 and 6.
        actions.addView(createActionRow(this, previewColor, "+ Scanner un QR code",
                new GaugeConfigAction(this, 4)));

        ViewGroup actionsB = this.facePickerList;
        if (actionsB == null) {
            Intrinsics.throwUninitializedPropertyAccessException("facePickerList");
            throw null;
        }
        actionsB.addView(createActionRow(this, previewColor, "+ Coller depuis le presse-papiers",
                new GaugeConfigAction(this, 5)));

        ViewGroup actionsC = this.facePickerList;
        if (actionsC == null) {
            Intrinsics.throwUninitializedPropertyAccessException("facePickerList");
            throw null;
        }
        actionsC.addView(createActionRow(this, previewColor, "+ Importer un fichier .face",
                new GaugeConfigAction(this, 6)));
    }

    /**
     * Rebuilds the type step. It adds one row per WidgetType, recording each in typeViews, and
     * when a main type is set it also adds the secondary data section with one row per binding and
     * an add row. It finishes by restyling the selection.
     */
    public final void refreshTypeList() {
        ViewGroup container = this.typeList;
        if (container == null) {
            Intrinsics.throwUninitializedPropertyAccessException("typeList");
            throw null;
        }
        container.removeAllViews();
        ArrayList cells = this.typeViews;
        cells.clear();

        int idx = 0;
        Iterator typeIt = WidgetTypes.widgetTypes.iterator();
        while (typeIt.hasNext()) {
            Object next = typeIt.next();
            int index = idx;
            idx++;
            // A negative index can only come from counting past Integer.MAX_VALUE; the guard
            // throws rather than hand out a wrong index.
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }

            WidgetType type = (WidgetType) next;
            int color = ContextCompat.getColor(this, type.accentColor);

            LinearLayout cellRow = new LinearLayout(this);
            cellRow.setOrientation(LinearLayout.HORIZONTAL);
            cellRow.setGravity(Gravity.CENTER_VERTICAL);
            ViewGroup.LayoutParams rowLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Dimensions.dpToPx(this, 42));
            ((ViewGroup.MarginLayoutParams) rowLp).bottomMargin = Dimensions.dpToPx(this, 4);
            cellRow.setLayoutParams(rowLp);
            cellRow.setBackgroundResource(R.drawable.bg_slot_cell);
            cellRow.setPadding(Dimensions.dpToPx(this, 12), 0, Dimensions.dpToPx(this, 12), 0);

            View dot = new View(this);
            ViewGroup.LayoutParams dotLp = new LinearLayout.LayoutParams(Dimensions.dpToPx(this, 8), Dimensions.dpToPx(this, 8));
            ((ViewGroup.MarginLayoutParams) dotLp).setMarginEnd(Dimensions.dpToPx(this, 10));
            dot.setLayoutParams(dotLp);
            dot.setBackgroundResource(R.drawable.bg_dot_selected);
            // The dot drawable is tinted with the type's accent colour, so each type row shows its
            // own colour.
            dot.getBackground().setTint(color);
            cellRow.addView(dot);
            TextView nameView = new TextView(this);
            nameView.setText(type.label);
            nameView.setTextSize(13.0f);
            nameView.setTextColor(ContextCompat.getColor(nameView.getContext(), R.color.colorOnSurface));
            nameView.setTypeface(nameView.getTypeface(), Typeface.BOLD);
            nameView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
            cellRow.addView(nameView);
            TextView subLabel = new TextView(this);
            subLabel.setText(type.description);
            subLabel.setTextSize(10.0f);
            subLabel.setTextColor(ContextCompat.getColor(subLabel.getContext(), R.color.colorOnSurfaceMuted));
            cellRow.addView(subLabel);
            int selectedSlot = index;
            // The row passes its type index to SlotClickListener with code 1; the index is copied
            // into a local for each row.
            cellRow.setOnClickListener(new SlotClickListener(this, selectedSlot, 1));
            ViewGroup list = this.typeList;
            if (list == null) {
                Intrinsics.throwUninitializedPropertyAccessException("typeList");
                throw null;
            }
            list.addView(cellRow);
            cells.add(new Pair(cellRow, index));
        }

        // Secondary data only makes sense alongside a main type, so this section is built only
        // when hasPresetType is set.
        if (this.hasPresetType) {
            WidgetType mainType = (WidgetType) WidgetTypes.widgetTypes.get(this.typeIndex);
            int mainColor = ContextCompat.getColor(this, mainType.accentColor);

            TextView sep = new TextView(this);
            sep.setText("Données secondaires");
            sep.setTextSize(10.0f);
            sep.setTextColor(ContextCompat.getColor(sep.getContext(), R.color.colorOnSurfaceMuted));
            ViewGroup.LayoutParams sepLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ((ViewGroup.MarginLayoutParams) sepLp).topMargin = Dimensions.dpToPx(this, 10);
            ((ViewGroup.MarginLayoutParams) sepLp).bottomMargin = Dimensions.dpToPx(this, 4);
            sep.setLayoutParams(sepLp);
            ViewGroup list = this.typeList;
            if (list == null) {
                Intrinsics.throwUninitializedPropertyAccessException("typeList");
                throw null;
            }
            list.addView(sep);

            int bindIdx = 0;
            Iterator bindIt = this.extraBindings.iterator();
            while (bindIt.hasNext()) {
                Object bindObj = bindIt.next();
                // bi is the binding's position in extraBindings at build time and goes to the
                // remove button with code 0. After any change to extraBindings, this list must be
                // rebuilt so the captured positions match again.
                int bi = bindIdx++;
                WidgetRange binding = (WidgetRange) bindObj;
                int biColor = ContextCompat.getColor(this, binding.type.accentColor);

                LinearLayout bindRow = new LinearLayout(this);
                bindRow.setOrientation(LinearLayout.HORIZONTAL);
                bindRow.setGravity(Gravity.CENTER_VERTICAL);
                ViewGroup.LayoutParams bindLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Dimensions.dpToPx(this, 34));
                ((ViewGroup.MarginLayoutParams) bindLp).bottomMargin = Dimensions.dpToPx(this, 3);
                bindRow.setLayoutParams(bindLp);
                bindRow.setBackgroundResource(R.drawable.bg_face_card);
                bindRow.setPadding(Dimensions.dpToPx(this, 10), 0, Dimensions.dpToPx(this, 6), 0);

                View bindDot = new View(this);
                ViewGroup.LayoutParams dotLp2 = new LinearLayout.LayoutParams(Dimensions.dpToPx(this, 6), Dimensions.dpToPx(this, 6));
                ((ViewGroup.MarginLayoutParams) dotLp2).setMarginEnd(Dimensions.dpToPx(this, 8));
                bindDot.setLayoutParams(dotLp2);
                bindDot.setBackgroundResource(R.drawable.bg_dot_selected);
                bindDot.getBackground().setTint(biColor);
                bindRow.addView(bindDot);
                TextView bindName = new TextView(this);
                String labelBase = binding.type.label;
                // An empty unitKey is passed to findUnit as null; the resulting unit label appears
                // in parentheses after the type label.
                String unitSuffix = UnitOptions.findUnit(binding.type,
                        binding.unitKey.length() == 0 ? null : binding.unitKey).label;
                bindName.setText(labelBase + " (" + unitSuffix + ")");
                bindName.setTextSize(11.0f);
                bindName.setTextColor(biColor);
                bindName.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                bindRow.addView(bindName);
                TextView bindKey = new TextView(this);
                // Shows the literal text "$value-" followed by the type key; in Java source
                // "$value" is not interpolated.
                bindKey.setText("$value-" + binding.type.key);
                bindKey.setTextSize(8.0f);
                bindKey.setTextColor(ContextCompat.getColor(bindKey.getContext(), R.color.colorOnSurfaceMuted));
                ViewGroup.LayoutParams bindKeyLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ((ViewGroup.MarginLayoutParams) bindKeyLp).setMarginEnd(Dimensions.dpToPx(this, 6));
                bindKey.setLayoutParams(bindKeyLp);
                bindRow.addView(bindKey);
                ImageView rmBtn = new ImageView(this);
                rmBtn.setLayoutParams(new LinearLayout.LayoutParams(Dimensions.dpToPx(this, 20), Dimensions.dpToPx(this, 20)));
                rmBtn.setImageResource(R.drawable.ic_remove);
                rmBtn.setColorFilter(-38037);
                rmBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
                int rpad = Dimensions.dpToPx(this, 2);
                rmBtn.setPadding(rpad, rpad, rpad, rpad);
                rmBtn.setOnClickListener(new SlotClickListener(this, bi, 0));
                bindRow.addView(rmBtn);
                ViewGroup list2 = this.typeList;
                if (list2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("typeList");
                    throw null;
                }
                list2.addView(bindRow);
            }

            // types that are neither the main one nor already bound
            EnumEntries allTypes = WidgetTypes.widgetTypes;
            // Collects the types that are neither the main type nor already bound, checking
            // bindings by linear scan. With types A to E, main A and B bound, this leaves C, D and
            // E.
            ArrayList remaining = new ArrayList();

            Iterator allTypeIt = allTypes.iterator();
            while (allTypeIt.hasNext()) {
                Object candidate = allTypeIt.next();
                WidgetType type = (WidgetType) candidate;
                if (type == mainType) continue;

                boolean duplicate = false;
                Iterator existingIt = this.extraBindings.iterator();
                while (existingIt.hasNext()) {
                    WidgetRange binding = (WidgetRange) existingIt.next();
                    if (binding.type == type) {
                        duplicate = true;
                        break;
                    }
                }

                if (!duplicate) remaining.add(candidate);
            }

            // The add row appears only while at least one type is still free, and it hands that
            // list to OptionClickListener with code 0.
            if (!remaining.isEmpty()) {
                LinearLayout addRow = new LinearLayout(this);
                addRow.setOrientation(LinearLayout.HORIZONTAL);
                addRow.setGravity(Gravity.CENTER);
                ViewGroup.LayoutParams addLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Dimensions.dpToPx(this, 34));
                ((ViewGroup.MarginLayoutParams) addLp).topMargin = Dimensions.dpToPx(this, 2);
                addRow.setLayoutParams(addLp);
                addRow.setBackgroundResource(R.drawable.bg_face_card);

                TextView addLabel = new TextView(this);
                addLabel.setText("+ Ajouter une donnée");
                addLabel.setTextSize(10.0f);
                addLabel.setTextColor(mainColor);
                addRow.addView(addLabel);

                addRow.setOnClickListener(new OptionClickListener(this, remaining, 0));
                ViewGroup list3 = this.typeList;
                if (list3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("typeList");
                    throw null;
                }
                list3.addView(addRow);
            }
        }

        // Applied last because typeViews has just been refilled with new rows.
        refreshTypeSelection();
    }

    /**
     * Copies the range and limit fields back into the raw-unit fields. The text is read as being
     * in the unit currentUnit returns at call time, so this must run before unitIndex or typeIndex
     * change.
     */
    public final void readLimitInputs() {
        UnitOption unit = currentUnit();
        EditText minField = this.rangeMinInput;
        if (minField == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rangeMinInput");
            throw null;
        }
        Editable minText = minField.getText();
        if (minText != null) {
            String minStr = minText.toString();
            if (minStr != null) {
                Number minNum = StringsKt.toDoubleOrNull(minStr);
                // A range field that does not parse, such as an empty one, leaves the previous
                // rangeMin unchanged; the same holds for the max field below.
                if (minNum != null) {
                    double minDisp = minNum.doubleValue();
                    this.rangeMin = (minDisp - unit.offset) / unit.factor;
                }
            }
        }

        EditText maxField = this.rangeMaxInput;
        if (maxField == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rangeMaxInput");
            throw null;
        }
        Editable maxText = maxField.getText();
        if (maxText != null) {
            String maxStr = maxText.toString();
            if (maxStr != null) {
                Number maxNum = StringsKt.toDoubleOrNull(maxStr);
                if (maxNum != null) {
                    double maxDisp = maxNum.doubleValue();
                    this.rangeMax = (maxDisp - unit.offset) / unit.factor;
                }
            }
        }

        EditText warnLowField = this.limitWarnLowInput;
        if (warnLowField == null) {
            Intrinsics.throwUninitializedPropertyAccessException("limitWarnLowInput");
            throw null;
        }
        ImageView warnLowToggle = this.limitWarnLowToggle;
        if (warnLowToggle == null) {
            Intrinsics.throwUninitializedPropertyAccessException("limitWarnLowToggle");
            throw null;
        }
        // Limits behave differently from the range: an off toggle or unparsable text sets the
        // limit to null, switching it off.
        this.limitWarnLow = parseLimit(warnLowField, warnLowToggle, unit);

        EditText dangerLowField = this.limitDangerLowInput;
        if (dangerLowField == null) {
            Intrinsics.throwUninitializedPropertyAccessException("limitDangerLowInput");
            throw null;
        }
        ImageView dangerLowToggle = this.limitDangerLowToggle;
        if (dangerLowToggle == null) {
            Intrinsics.throwUninitializedPropertyAccessException("limitDangerLowToggle");
            throw null;
        }
        this.limitDangerLow = parseLimit(dangerLowField, dangerLowToggle, unit);

        EditText warnHighField = this.limitWarnHighInput;
        if (warnHighField == null) {
            Intrinsics.throwUninitializedPropertyAccessException("limitWarnHighInput");
            throw null;
        }
        ImageView warnHighToggle = this.limitWarnHighToggle;
        if (warnHighToggle == null) {
            Intrinsics.throwUninitializedPropertyAccessException("limitWarnHighToggle");
            throw null;
        }
        this.limitWarnHigh = parseLimit(warnHighField, warnHighToggle, unit);

        EditText dangerHighField = this.limitDangerHighInput;
        if (dangerHighField == null) {
            Intrinsics.throwUninitializedPropertyAccessException("limitDangerHighInput");
            throw null;
        }
        ImageView dangerHighToggle = this.limitDangerHighToggle;
        if (dangerHighToggle == null) {
            Intrinsics.throwUninitializedPropertyAccessException("limitDangerHighToggle");
            throw null;
        }
        this.limitDangerHigh = parseLimit(dangerHighField, dangerHighToggle, unit);
    }

    /**
     * Redraws the step navigation for stepIndex: dot states, panel visibility with a slide-in, the
     * special layout of step 1, the back and next icons, then Next visibility and the previews.
     */
    public final void updateStepIndicator() {
        List dots = this.dotViews;
        if (dots == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dotViews");
            throw null;
        }
        int di = 0;
        Iterator dotIt = dots.iterator();
        while (dotIt.hasNext()) {
            Object next = dotIt.next();
            int idx = di++;
            if (idx < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }

            View dot = (View) next;
            // Only the dot at stepIndex gets the selected drawable.
            dot.setBackgroundResource(idx == this.stepIndex ? R.drawable.bg_dot_selected : R.drawable.bg_dot);
        }

        List steps = this.stepViews;
        if (steps == null) {
            Intrinsics.throwUninitializedPropertyAccessException("stepViews");
            throw null;
        }
        int si = 0;
        Iterator stepIt = steps.iterator();
        while (stepIt.hasNext()) {
            int sIdx = si++;
            if (sIdx < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }

            View panel = (View) stepIt.next();
            // The entering panel starts transparent and 16dp to the right, then fades and slides
            // into place over 200 ms.
            if (sIdx == this.stepIndex) {
                panel.setVisibility(View.VISIBLE);
                panel.setAlpha(0.0f);
                panel.setTranslationX(Dimensions.dpToPx(this, 16));
                panel.animate().alpha(1.0f).translationX(0.0f).setDuration(200L).start();
            } else {
                // Leaving panels cancel any running animation and reset alpha and offset, so a
                // panel hidden mid-slide looks right when it returns.
                panel.animate().cancel();
                panel.setVisibility(View.GONE);
                panel.setAlpha(1.0f);
                panel.setTranslationX(0.0f);
            }
        }

        // On the style step only facePickerScroll stays visible inside stepStyle, and the panel is
        // aligned to the top.
        if (this.stepIndex == 1) {
            ViewGroup parent = this.stepStyle;
            if (parent == null) {
                Intrinsics.throwUninitializedPropertyAccessException("stepStyle");
                throw null;
            }
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                ViewGroup parent2 = this.stepStyle;
                if (parent2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("stepStyle");
                    throw null;
                }
                View child = parent2.getChildAt(i);
                ScrollView targetView = this.facePickerScroll;
                if (targetView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("facePickerScroll");
                    throw null;
                }
                if (child == targetView) {
                    child.setVisibility(View.VISIBLE);
                } else {
                    child.setVisibility(View.GONE);
                }
            }

            LinearLayout stepStyle = this.stepStyle;
            if (stepStyle == null) {
                Intrinsics.throwUninitializedPropertyAccessException("stepStyle");
                throw null;
            }
            stepStyle.setGravity(Gravity.TOP);
        }

        ImageView back = this.backButton;
        if (back == null) {
            Intrinsics.throwUninitializedPropertyAccessException("backButton");
            throw null;
        }
        // Step 0 shows the remove icon on the back button and later steps show a left arrow; the
        // back button itself is always shown.
        int backRes = (this.stepIndex == 0) ? R.drawable.ic_remove : R.drawable.ic_arrow_left;
        back.setImageResource(backRes);

        ImageView backRef = this.backButton;
        if (backRef == null) {
            Intrinsics.throwUninitializedPropertyAccessException("backButton");
            throw null;
        }
        animateToggle(backRef, true);

        ImageView next = this.nextButton;
        if (next == null) {
            Intrinsics.throwUninitializedPropertyAccessException("nextButton");
            throw null;
        }
        // The last step, index stepCount - 1 = 3, shows a check icon instead of a right arrow.
        int nextRes = (this.stepIndex == this.stepCount - 1) ? R.drawable.ic_check : R.drawable.ic_arrow_right;
        next.setImageResource(nextRes);

        // The icon is set first, and updateNextButton then decides whether the button is shown at
        // all.
        updateNextButton();
        updatePreview();
    }

    /**
     * Next shows on step 0 only once a main type exists, on step 1 only once a face is chosen, and
     * on every other step unconditionally.
     */
    public final void updateNextButton() {
        boolean visible;
        int step = this.stepIndex;
        if (step == 0) {
            visible = this.hasPresetType;
        } else {
            visible = true;
            if (step == 1) {
                visible = this.hasFaceId;
            }
        }

        ImageView next = this.nextButton;
        if (next == null) {
            Intrinsics.throwUninitializedPropertyAccessException("nextButton");
            throw null;
        }
        animateToggle(next, visible);
    }

    /**
     * Redraws the type name, both previews and the unit selector from the shared fields, using the
     * same clamped unit lookup as currentUnit.
     */
    public final void updatePreview() {
        WidgetType selectedType = (WidgetType) WidgetTypes.widgetTypes.get(this.typeIndex);
        List units = UnitOptions.unitsFor(selectedType);
        UnitOption unit = (UnitOption) units.get(RangesKt.coerceIn(this.unitIndex, 0, CollectionsKt.getLastIndex(units)));

        int color = ContextCompat.getColor(this, selectedType.accentColor);
        TextView nameLabel = this.typeName;
        if (nameLabel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("typeName");
            throw null;
        }
        nameLabel.setText(selectedType.label);
        TextView nameLabel2 = this.typeName;
        if (nameLabel2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("typeName");
            throw null;
        }
        nameLabel2.setTextColor(color);
        Number warningLow = this.limitWarnLow;
        Number dangerLow = this.limitDangerLow;
        Number warningHigh = this.limitWarnHigh;
        Number dangerHigh = this.limitDangerHigh;
        Intrinsics.checkNotNullParameter(unit, "unitOption");

        // Each non-null raw limit is converted to display units; a null stays null, so that
        // threshold is not drawn.
        Double warningLowDisplay  = (warningLow  != null) ? unit.convert(warningLow.doubleValue())  : null;
        Double dangerLowDisplay  = (dangerLow  != null) ? unit.convert(dangerLow.doubleValue())  : null;
        Double warningHighDisplay = (warningHigh != null) ? unit.convert(warningHigh.doubleValue()) : null;
        Double dangerHighDisplay = (dangerHigh != null) ? unit.convert(dangerHigh.doubleValue()) : null;

        Thresholds thresholds = new Thresholds(warningLowDisplay, dangerLowDisplay, warningHighDisplay, dangerHighDisplay);
        double previewMinDisplay = unit.convert(this.rangeMin);
        double previewMaxDisplay = unit.convert(this.rangeMax);
        // The sample reading sits at 65% of the displayed span: a range of 0 to 100 gives 65, and
        // 40 to 140 gives 105.
        double previewValueDisplay = previewMinDisplay + (previewMaxDisplay - previewMinDisplay) * 0.65;
        List previewList = this.previews;
        if (previewList == null) {
            Intrinsics.throwUninitializedPropertyAccessException("previews");
            throw null;
        }
        Iterator previewIt = previewList.iterator();
        while (previewIt.hasNext()) {
            GaugeView preview = (GaugeView) previewIt.next();
            FaceDef customFace;
            String faceRef = this.faceId;
            // The face is looked up again for each preview on every call; a null faceId clears the
            // face on both gauges.
            if (faceRef != null) {
                customFace = GaugeFaces.findFace(this, faceRef);
            } else {
                customFace = null;
            }
            preview.setFaceDef(customFace);
            // Formatted with the unit's decimals, so a unit with 2 decimals shows 65 as "65.00".
            preview.setFormattedValue(formatValue(previewValueDisplay, unit));
            preview.setUnitLabel(unit.label);
            preview.setGaugeLabel(selectedType.label);
            preview.setReading(previewValueDisplay, previewMinDisplay, previewMaxDisplay, color, thresholds);
        }

        // With several units the selector shows the label and position, for example "X  1/3" for
        // the first of three, in the accent colour. With one unit it shows the label alone in the
        // muted colour, and it stays visible in both cases.
        if (units.size() > 1) {
            TextView unitButton = this.unitSelector;
            if (unitButton == null) {
                Intrinsics.throwUninitializedPropertyAccessException("unitSelector");
                throw null;
            }
            unitButton.setVisibility(View.VISIBLE);
            TextView unitButton2 = this.unitSelector;
            if (unitButton2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("unitSelector");
                throw null;
            }
            unitButton2.setText(unit.label + "  " + (this.unitIndex + 1) + "/" + units.size());
            TextView unitButton3 = this.unitSelector;
            if (unitButton3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("unitSelector");
                throw null;
            }
            unitButton3.setTextColor(color);
        } else {
            TextView unitButton4 = this.unitSelector;
            if (unitButton4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("unitSelector");
                throw null;
            }
            unitButton4.setVisibility(View.VISIBLE);
            TextView unitButton5 = this.unitSelector;
            if (unitButton5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("unitSelector");
                throw null;
            }
            unitButton5.setText(unit.label);
            TextView unitButton6 = this.unitSelector;
            if (unitButton6 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("unitSelector");
                throw null;
            }
            unitButton6.setTextColor(ContextCompat.getColor(this, R.color.colorOnSurfaceMuted));
        }
    }

    /**
     * Marks the row whose index equals typeIndex as selected, but only once hasPresetType is set,
     * so the default typeIndex of 0 is not highlighted before a type is chosen.
     */
    public final void refreshTypeSelection() {
        Iterator binIt = this.typeViews.iterator();
        while (binIt.hasNext()) {
            Object next = binIt.next();
            Pair binding = (Pair) next;
            View cellView = (View) binding.getFirst();
            int index = ((Number) binding.getSecond()).intValue();
            cellView.setSelected(this.hasPresetType && index == this.typeIndex);
        }
    }


    // =========================================================================
    // Lifecycle
    // =========================================================================

    public GaugeConfigActivity() {
        // Defaults that apply before onCreate reads the intent: four steps, a 0 to 100 range, the
        // ALL filter, and -1 for page and cell.
        stepCount = 4;
        rangeMax = 100.0;
        shapeFilter = GaugeFeature.ALL;
        pageIndex = -1;
        cellIndex = -1;
        extraBindings = new ArrayList();
        typeViews = new ArrayList();
        // Registering in the constructor meets the AndroidX rule that result launchers be
        // registered before the activity is started.
        scanQrLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ImportResultCallback(this, 0));
        importFileLauncher = registerForActivityResult(
                new ActivityResultContracts.GetContent(),
                new ImportResultCallback(this, 1));
    }

    @Override
    public final void onBackPressed() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelling, whether by back or by tapping outside, simply closes the dialog and keeps
        // the editor open.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundResource(R.drawable.bg_card);
        int padH = Dimensions.dpToPx(this, 10);
        layout.setPadding(padH, Dimensions.dpToPx(this, 12), padH, Dimensions.dpToPx(this, 12));

        TextView title = new TextView(this);
        title.setText("Annuler les modifications ?");
        title.setTextSize(12.0f);
        title.setTextColor(-920065);
        title.setGravity(Gravity.CENTER);
        ViewGroup.LayoutParams titleLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((ViewGroup.MarginLayoutParams) titleLp).bottomMargin = Dimensions.dpToPx(this, 10);
        title.setLayoutParams(titleLp);
        layout.addView(title);

        LinearLayout btnRow = new LinearLayout(this);
        btnRow.setOrientation(LinearLayout.HORIZONTAL);
        btnRow.setGravity(Gravity.CENTER);
        btnRow.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        TextView noButton = new TextView(this);
        noButton.setText("Non");
        noButton.setTextSize(12.0f);
        noButton.setTextColor(-5592406);
        noButton.setGravity(Gravity.CENTER);
        noButton.setBackgroundResource(R.drawable.bg_choice_button);
        ViewGroup.LayoutParams noLp = new LinearLayout.LayoutParams(0, Dimensions.dpToPx(this, 36), 1.0f);
        ((ViewGroup.MarginLayoutParams) noLp).setMarginEnd(Dimensions.dpToPx(this, 4));
        noButton.setLayoutParams(noLp);
        // The decline button only dismisses the dialog through DialogDismissListener with code 0.
        noButton.setOnClickListener(new DialogDismissListener(dialog, 0));
        btnRow.addView(noButton);
        TextView yesButton = new TextView(this);
        yesButton.setText("Oui");
        yesButton.setTextSize(12.0f);
        yesButton.setTextColor(-38037);
        yesButton.setGravity(Gravity.CENTER);
        yesButton.setBackgroundResource(R.drawable.bg_choice_button);
        ViewGroup.LayoutParams yesLp = new LinearLayout.LayoutParams(0, Dimensions.dpToPx(this, 36), 1.0f);
        ((ViewGroup.MarginLayoutParams) yesLp).setMarginStart(Dimensions.dpToPx(this, 4));
        yesButton.setLayoutParams(yesLp);
        // The confirm button gets both the dialog and the activity through OptionClickListener.
        yesButton.setOnClickListener(new OptionClickListener(dialog, this));
        btnRow.addView(yesButton);
        layout.addView(btnRow);
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background lets the bg_card drawable set the visible shape; the
            // dialog is 260dp wide and dims the screen behind it to 60%.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setLayout(Dimensions.dpToPx(this, 260), ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setDimAmount(0.6f);
        }
        dialog.show();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gauge_config);
        applyWindowStyle();
        // The dot order must match the stepViews order below, because one stepIndex indexes both
        // lists.
        dotViews = CollectionsKt.listOf(new View[]{
                findViewById(R.id.dot1), findViewById(R.id.dot2),
                findViewById(R.id.dot3), findViewById(R.id.dot4)});
        stepStyle = (LinearLayout) findViewById(R.id.stepStyle);
        LinearLayout stepStyle = this.stepStyle;
        if (stepStyle == null) {
            Intrinsics.throwUninitializedPropertyAccessException("stepStyle");
            throw null;
        }
        stepViews = CollectionsKt.listOf(new View[]{
                findViewById(R.id.stepType), stepStyle,
                findViewById(R.id.stepLimits), findViewById(R.id.stepRange)});
        previews = CollectionsKt.listOf(
                (GaugeView) findViewById(R.id.previewGauge), (GaugeView) findViewById(R.id.previewVertical));
        typeList = (LinearLayout) findViewById(R.id.typeList);
        // typeName is created in code rather than looked up in the layout; updatePreview writes
        // the type label and colour into it.
        typeName = new TextView(this);
        unitSelector = (TextView) findViewById(R.id.unitSelector);
        backButton = (ImageView) findViewById(R.id.btnBack);
        nextButton = (ImageView) findViewById(R.id.btnNext);
        facePickerScroll = (ScrollView) findViewById(R.id.facePickerScroll);
        facePickerList = (LinearLayout) findViewById(R.id.facePickerList);
        rangeMinInput = (EditText) findViewById(R.id.rangeMinInput);
        rangeMaxInput = (EditText) findViewById(R.id.rangeMaxInput);
        limitWarnLowInput = (EditText) findViewById(R.id.limitWarnLowInput);
        limitDangerLowInput = (EditText) findViewById(R.id.limitDangerLowInput);
        limitWarnHighInput = (EditText) findViewById(R.id.limitWarnHighInput);
        limitDangerHighInput = (EditText) findViewById(R.id.limitDangerHighInput);
        limitWarnLowToggle = (ImageView) findViewById(R.id.limitWarnLowToggle);
        limitDangerLowToggle = (ImageView) findViewById(R.id.limitDangerLowToggle);
        limitWarnHighToggle = (ImageView) findViewById(R.id.limitWarnHighToggle);
        limitDangerHighToggle = (ImageView) findViewById(R.id.limitDangerHighToggle);
        VehicleProfile loadedProfile = null;
        // Any failure loading the saved dashboard config leaves vehicleProfile null, which is then
        // passed to rangeFor as is.
        try {
            loadedProfile = SettingsStore.INSTANCE.loadDashboardConfig(this).vehicleProfile;
        } catch (Exception e) {
            loadedProfile = null;
        }
        vehicleProfile = loadedProfile;
        pageIndex = getIntent().getIntExtra("page_index", -1);
        cellIndex = getIntent().getIntExtra("cell_index", -1);
        String widgetKey = getIntent().getStringExtra("widget_key");
        String unitKey = getIntent().getStringExtra("unit_key");
        String rangeDsl = getIntent().getStringExtra("range");
        // The range extra may be absent; a null result from parse triggers the fallback below.
        GaugeRange parsedRange = GaugeRangeFactory.parse(rangeDsl);
        String faceIdParam = getIntent().getStringExtra("face_id");
        faceId = faceIdParam;
        String extraDsl = getIntent().getStringExtra("extra_bindings");
        // Splits the extra on ";" and parses each part; parts for which WidgetRangeParser returns
        // null are dropped, and the list is replaced only when the extra is not blank.
        if (extraDsl != null && !StringsKt.isBlank(extraDsl)) {
            extraBindings.clear();
            Iterable extraList = StringsKt.split(extraDsl,
                    new String[]{";"}, false, 0);
            ArrayList parsedBindings = new ArrayList();
            Iterator extraIt = extraList.iterator();
            while (extraIt.hasNext()) {
                String part = (String) extraIt.next();
                WidgetRange parsedBinding = WidgetRangeParser.parse(part);
                if (parsedBinding != null) {
                    parsedBindings.add(parsedBinding);
                }
            }
            extraBindings.addAll(parsedBindings);
        }
        // An unknown widget_key still counts as a preset type and falls back to index 0. hasFaceId
        // is derived from face_id only inside this branch, so without widget_key it stays false
        // even when face_id is given.
        if (widgetKey != null) {
            EnumEntries widgetEntries = WidgetTypes.widgetTypes;
            int foundIndex = -1;
            Iterator searchIt = widgetEntries.iterator();
            int pos = 0;
            while (true) {
                if (!searchIt.hasNext()) {
                    break;
                }
                Object searchElement = searchIt.next();
                if (Intrinsics.areEqual(((WidgetType) searchElement).key, widgetKey)) {
                    foundIndex = pos;
                    break;
                }
                pos++;
            }
            typeIndex = foundIndex < 0 ? 0 : foundIndex;
            hasPresetType = true;
            hasFaceId = (faceId != null);
        }
        // Matched against the units of the type resolved just above, so this must follow the
        // widget_key lookup; an unknown key selects the first unit.
        if (unitKey != null) {
            WidgetType currentPreset = (WidgetType) WidgetTypes.widgetTypes.get(typeIndex);
            List presetUnits = UnitOptions.unitsFor(currentPreset);
            int matchedIndex = -1;
            int cursor = 0;
            Iterator unitIt = presetUnits.iterator();
            while (true) {
                if (!unitIt.hasNext()) {
                    break;
                }
                Object uElement = unitIt.next();
                if (Intrinsics.areEqual(((UnitOption) uElement).key, unitKey)) {
                    matchedIndex = cursor;
                    break;
                }
                cursor++;
            }
            unitIndex = matchedIndex < 0 ? 0 : matchedIndex;
        }
        // Without a parsable range extra, the default range for the selected type and the loaded
        // vehicle profile is used.
        if (parsedRange == null) {
            WidgetType activePreset = (WidgetType) WidgetTypes.widgetTypes.get(typeIndex);
            VehicleProfile vp = vehicleProfile;
            GaugeRange fallback = GaugeRangeFactory.rangeFor(activePreset, vp);
            parsedRange = fallback;
        }
        // All six values are raw units, and null limits mean switched off.
        rangeMin = parsedRange.minValue;
        rangeMax = parsedRange.maxValue;
        limitWarnLow = parsedRange.warningLow;
        limitDangerLow = parsedRange.dangerLow;
        limitWarnHigh = parsedRange.warningHigh;
        limitDangerHigh = parsedRange.dangerHigh;
        // Built after typeIndex, hasPresetType and extraBindings are set, so the selection and the
        // secondary section reflect the intent.
        refreshTypeList();
        Iterator orphanIt = CollectionsKt.listOf(
                R.id.stepDividerInner,
                R.id.tvRangeMinUnit,
                R.id.tvRangeMaxUnit,
                R.id.tvWarnLowUnit,
                R.id.tvDangerLowUnit,
                R.id.tvWarnHighUnit,
                R.id.tvDangerHighUnit).iterator();
        // Hides each listed view when the layout has it and skips ids that findViewById cannot
        // find.
        while (orphanIt.hasNext()) {
            int orphanId = ((Number) orphanIt.next()).intValue();
            View orphan = findViewById(orphanId);
            if (orphan != null) {
                orphan.setVisibility(View.GONE);
            }
        }
        TextView unitButton = unitSelector;
        if (unitButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("unitSelector");
            throw null;
        }
        // The unit selector, back and next buttons share GaugeConfigClickListener with codes 0, 1
        // and 2.
        unitButton.setOnClickListener(new GaugeConfigClickListener(this, 0));

        ImageView warnLowToggle = limitWarnLowToggle;
        if (warnLowToggle == null) {
            Intrinsics.throwUninitializedPropertyAccessException("limitWarnLowToggle");
            throw null;
        }
        EditText warnLowInput = limitWarnLowInput;
        if (warnLowInput == null) {
            Intrinsics.throwUninitializedPropertyAccessException("limitWarnLowInput");
            throw null;
        }
        // Each limit toggle gets its own input and a GaugeConfigAction code: 0 for low warning, 1
        // for low danger, 2 for high warning, 3 for high danger.
        warnLowToggle.setOnClickListener(new DialogActionListener(
                warnLowToggle, new GaugeConfigAction(this, 0), warnLowInput, 0));
        ImageView dangerLowToggle = limitDangerLowToggle;
        if (dangerLowToggle == null) {
            Intrinsics.throwUninitializedPropertyAccessException("limitDangerLowToggle");
            throw null;
        }
        EditText dangerLowInput = limitDangerLowInput;
        if (dangerLowInput == null) {
            Intrinsics.throwUninitializedPropertyAccessException("limitDangerLowInput");
            throw null;
        }
        dangerLowToggle.setOnClickListener(new DialogActionListener(
                dangerLowToggle, new GaugeConfigAction(this, 1), dangerLowInput, 0));
        ImageView warnHighToggle = limitWarnHighToggle;
        if (warnHighToggle == null) {
            Intrinsics.throwUninitializedPropertyAccessException("limitWarnHighToggle");
            throw null;
        }
        EditText warnHighInput = limitWarnHighInput;
        if (warnHighInput == null) {
            Intrinsics.throwUninitializedPropertyAccessException("limitWarnHighInput");
            throw null;
        }
        warnHighToggle.setOnClickListener(new DialogActionListener(
                warnHighToggle, new GaugeConfigAction(this, 2), warnHighInput, 0));
        ImageView dangerHighToggle = limitDangerHighToggle;
        if (dangerHighToggle == null) {
            Intrinsics.throwUninitializedPropertyAccessException("limitDangerHighToggle");
            throw null;
        }
        EditText dangerHighInput = limitDangerHighInput;
        if (dangerHighInput == null) {
            Intrinsics.throwUninitializedPropertyAccessException("limitDangerHighInput");
            throw null;
        }
        dangerHighToggle.setOnClickListener(new DialogActionListener(
                dangerHighToggle, new GaugeConfigAction(this, 3), dangerHighInput, 0));
        ImageView backRef = backButton;
        if (backRef == null) {
            Intrinsics.throwUninitializedPropertyAccessException("backButton");
            throw null;
        }
        backRef.setOnClickListener(new GaugeConfigClickListener(this, 1));
        ImageView nextRef = nextButton;
        if (nextRef == null) {
            Intrinsics.throwUninitializedPropertyAccessException("nextButton");
            throw null;
        }
        nextRef.setOnClickListener(new GaugeConfigClickListener(this, 2));
        // updateStepIndicator also calls updatePreview, after showing panel 0 and setting the
        // button icons.
        updatePreview();
        updateStepIndicator();
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so checked exceptions pass without
        // being declared; the cast is erased and does nothing at run time, and the original
        // throwable reaches the caller unchanged. The RuntimeException return type lets callers
        // write throw rethrow(e).
        throw (T) thrown;
    }
} // close GaugeConfigActivity
