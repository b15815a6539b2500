package app.iconpack;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The intent actions icon packs answer; a package that answers any of them is an icon pack. */
public final class IconPackActions {
    public static final List<String> actions = Collections.unmodifiableList(Arrays.asList(
            "org.adw.launcher.THEMES",
            "org.adw.launcher.icons.ACTION_PICK_ICON",
            "com.gau.go.launcherex.theme",
            "com.novalauncher.THEME",
            "com.teslacoilsw.launcher.THEME",
            "com.anddoes.launcher.THEME",
            "com.fede.launcher.THEME_ICONPACK",
            "com.dlto.atom.launcher.THEME"));

    private IconPackActions() {
    }
}
