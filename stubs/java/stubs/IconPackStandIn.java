package stubs;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Xml;

import java.io.StringReader;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

import org.robolectric.shadows.ShadowPackageManager;
import org.xmlpull.v1.XmlPullParser;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands for an installed icon-pack app (the ADW/Nova convention): a package whose activity answers
 * the icon-pack intent "org.adw.launcher.THEMES" and whose resources hold res/xml/drawable.xml (one
 * {@code <item drawable>} per icon), res/xml/appfilter.xml ({@code <item component drawable>}) and
 * the icon drawables. Robolectric cannot load another app's APK, so these Resources are the pack's:
 * the package manager hands them out for the package; each icon is a solid colour.
 */
public final class IconPackStandIn extends Resources {
    private static final int XML_DRAWABLE = 0x7f100001;
    private static final int XML_APPFILTER = 0x7f100002;
    private static final int FIRST_ICON = 0x7f020000;

    public final String packageName;
    private final List<String> icons;
    private final String appfilter;

    /** icons in drawable.xml order; appfilter is the appfilter.xml text, or null for none. */
    public IconPackStandIn(Context context, String packageName, List<String> icons, String appfilter) {
        super(context.getAssets(), context.getResources().getDisplayMetrics(), context.getResources().getConfiguration());
        this.packageName = packageName;
        this.icons = icons;
        this.appfilter = appfilter;
    }

    /** Installs the pack under its package name with the given label in Robolectric's package manager. */
    public IconPackStandIn install(Context context, String label) {
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        ComponentName theme = new ComponentName(packageName, packageName + ".Themes");
        ActivityInfo activity = pm.addActivityIfNotPresent(theme);
        activity.nonLocalizedLabel = label;
        pm.addIntentFilterForActivity(theme, new IntentFilter("org.adw.launcher.THEMES"));
        ShadowPackageManager.resources.put(packageName, this);
        return this;
    }

    /** The colour the pack draws the icon of that name in. */
    public static int colorOf(String icon) {
        return 0xFF000000 | (icon.hashCode() & 0xFFFFFF);
    }

    @Override
    public int getIdentifier(String name, String type, String pkg) {
        // Only this pack's own package name matches, so a null package or a fully qualified
        // "package:type/entry" name gives 0, whereas Android's Resources.getIdentifier resolves
        // such names itself.
        if (!packageName.equals(pkg)) {
            return 0;
        }
        if ("xml".equals(type)) {
            return "drawable".equals(name) ? XML_DRAWABLE : "appfilter".equals(name) && appfilter != null ? XML_APPFILTER : 0;
        }
        int index = icons.indexOf(name);
        return "drawable".equals(type) && index >= 0 ? FIRST_ICON + index : 0;
    }

    @Override
    public XmlResourceParser getXml(int id) {
        StringBuilder text = new StringBuilder("<resources>\n<category title=\"Icons\" />\n");
        if (id == XML_DRAWABLE) {
            for (String icon : icons) {
                text.append("<item drawable=\"").append(icon).append("\" />\n");
            }
            text.append("</resources>");
        } else if (id == XML_APPFILTER) {
            text = new StringBuilder(appfilter);
        } else {
            throw new NotFoundException("xml " + id);
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(text.toString()));
            // An XmlResourceParser is an XmlPullParser that is also an AttributeSet; the pull-parser
            // calls go to the parser, close() does nothing.
            return (XmlResourceParser) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{XmlResourceParser.class}, (proxy, method, args) -> {
                        if (method.getName().equals("close")) {
                            return null;
                        }
                        // Methods that only AttributeSet declares, such as
                        // getAttributeResourceValue or getIdAttribute, have no XmlPullParser
                        // counterpart, so getMethod throws and the call fails, whereas Android's
                        // XmlResourceParser returns those attribute values.
                        Method target = XmlPullParser.class.getMethod(method.getName(), method.getParameterTypes());
                        return target.invoke(parser, args);
                    });
        } catch (Exception e) {
            throw new NotFoundException(e.toString());
        }
    }

    @Override
    public Drawable getDrawable(int id, Theme theme) {
        int index = id - FIRST_ICON;
        if (index < 0 || index >= icons.size()) {
            throw new NotFoundException("drawable " + id);
        }
        return new ColorDrawable(colorOf(icons.get(index)));
    }
}
