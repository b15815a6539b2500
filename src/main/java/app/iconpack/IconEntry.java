package app.iconpack;

/**
 * One icon of a pack: the drawable name from its drawable.xml and the resource id of that drawable
 * in the pack's Resources.
 */
public final class IconEntry {
    public final String name;
    public final int resId;

    public IconEntry(String name, int resId) {
        this.name = name;
        this.resId = resId;
    }
}
