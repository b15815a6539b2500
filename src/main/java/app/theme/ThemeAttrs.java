package app.theme;

/**
 * These arrays are static and mutable, so a write by any caller is seen by every other reader.
 */
public abstract class ThemeAttrs {
    public static final int[] toolbarAttrs = {2130903619, 2130903987};
    public static final int[] layoutAttrs = {16842931, 2130903631, 2130903632, 2130903633, 2130903678, 2130903687, 2130903688};
}
