/*
 * Takes a picked letter as a Character and searches entries in order for the first item whose
 * displayName starts with that letter once upper-cased. A match at position index scrolls the
 * matching ScrollView in the SetupActivity binding to index times the pixel height that
 * Dimensions.dpToPx gives for 42. Kind 0 treats entries as CarBrand items and scrolls brandScroll,
 * and any other kind treats them as VehicleProfile items and scrolls profileScroll. A mismatch
 * between kind and element type fails with ClassCastException during the search.
 */
package app.elvevia;

import app.databinding.SetupBinding;
import app.gauge.CarBrand;
import app.gauge.VehicleProfile;
import app.util.Dimensions;
import com.renrira.revwatch.SetupActivity;

import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

/**
 * Scrolls a setup list to the first entry whose name starts with the picked letter.
 * Kind 0 scrolls the brand list, any other kind the profile list.
 */
public final class LetterScrollAction extends Lambda implements Function1 {
    public final int kind;
    public final SetupActivity activity;
    /**
     * The entry order has to match the row order in the scroll view, or the computed offset lands
     * on the wrong row.
     */
    public final List entries;

    public LetterScrollAction(List list, SetupActivity setupActivity, int kind) {
        super(1);
        this.kind = kind;
        this.entries = list;
        this.activity = setupActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (kind) {
            case 0: {
                // Only the name's first character is upper-cased, not the letter, so a lowercase
                // letter never matches.
                char letter = (Character) obj;
                Iterator iterator = this.entries.iterator();
                int index = 0;
                while (true) {
                    if (!iterator.hasNext()) {
                        // An index of -1 means no entry matched, and the view is not scrolled.
                        index = -1;
                        break;
                    }
                    // StringsKt.first throws NoSuchElementException when a displayName is empty.
                    if (Character.toUpperCase(StringsKt.first(((CarBrand) iterator.next()).displayName)) == letter) {
                        break;
                    }
                    index++;
                }
                if (index >= 0) {
                    SetupActivity activity = this.activity;
                    SetupBinding binding = activity.binding;
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    // Each row is 42 units high.
                    binding.brandScroll.smoothScrollTo(0, Dimensions.dpToPx(activity, 42) * index);
                }
                return Unit.INSTANCE;
            }
            default: {
                // This search is the same as kind 0, except the elements are VehicleProfile.
                char letter = (Character) obj;
                Iterator iterator = this.entries.iterator();
                int index = 0;
                while (true) {
                    if (!iterator.hasNext()) {
                        index = -1;
                        break;
                    }
                    if (Character.toUpperCase(StringsKt.first(((VehicleProfile) iterator.next()).displayName)) == letter) {
                        break;
                    }
                    index++;
                }
                if (index >= 0) {
                    SetupActivity activity = this.activity;
                    SetupBinding binding = activity.binding;
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    // Each row is 42 units high.
                    binding.profileScroll.smoothScrollTo(0, Dimensions.dpToPx(activity, 42) * index);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
