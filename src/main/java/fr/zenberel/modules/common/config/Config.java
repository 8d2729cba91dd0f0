/*
 * Holds the single parsed app configuration and turns content into screens. DataParser reads
 * data.xml with a pull parser into a new Config, reading sources before the menu, bars and
 * dashboard so that those can look sources up by id and drop entries whose source was left out.
 * The loader then installs the result with setInstance, and the rest of the app reads it through
 * getInstance. At runtime getDataModelUi maps an item to a FragmentBuilder, Fragment or Intent,
 * consulting deep links and each module factory, and showUi displays the result either through the
 * ModuleFragmentListener found in the context chain or with startActivity.
 */
package fr.zenberel.modules.common.config;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Xml;

import androidx.fragment.app.Fragment;

import com.fasterxml.jackson.databind.ObjectMapper;

import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.ModuleFragmentListener;
import fr.zenberel.modules.common.dashboard.DashboardConfiguration;
import fr.zenberel.modules.common.dashboard.data.DashboardCustomization;
import fr.zenberel.modules.common.dashboard.data.TileView;
import fr.zenberel.modules.common.deeplink.CommonDeepLinkAnalyser;
import fr.zenberel.modules.common.menu.MenuHolder;
import fr.zenberel.modules.common.menu.MenuModuleHolder;
import fr.zenberel.modules.common.menu.MenuSectionHolder;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.Module;
import fr.zenberel.modules.common.model.item.Network;
import fr.zenberel.modules.common.model.item.ThirdPartyApplication;
import fr.zenberel.modules.common.modules.ModuleType;
import fr.zenberel.modules.common.rest.httpconverter.jsonconverter.CustomJacksonHttpMessageConverter;
import fr.zenberel.modules.common.ui.WebViewFragment_;
import fr.zenberel.modules.common.utils.ColorUtils;
import fr.zenberel.modules.common.utils.EnumUtils;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.common.widget.WidgetHolder;
import fr.zenberel.modules.common.widget.model.UiLayouts;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.androidannotations.api.builder.FragmentBuilder;
import org.joda.time.DateTimeZone;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The app's configuration as the CMS serves it (data.xml, described in the README): its modules
 * (sources), menu, bars, dashboard, theme and start-up screens. Also turns content items and links
 * into the screens that show them.
 */
public class Config {

    /**
     * Null until setInstance runs; while it is, getInstance throws and isLoaded answers false.
     */
    private static Config instance;

    private int id;
    private int productionId;
    /**
     * Starts as the device's zone and changes only when the root element carries a timezone
     * attribute.
     */
    private DateTimeZone timezone = DateTimeZone.getDefault();
    /**
     * Both flags stay false unless an app element is read.
     */
    private AppConfig appConfig = new AppConfig(false, false);
    private final Theme theme = new Theme();
    /**
     * Keyed by source id in document order, which getSources, getFactories and the first-match
     * lookups follow. A repeated id replaces the earlier source but keeps its original position,
     * since LinkedHashMap keeps insertion order on re-insertion.
     */
    private final Map<Long, Source> sources = new LinkedHashMap<>();
    /**
     * Stored in document order; getMenuHolders returns a sorted copy.
     */
    private final List<MenuHolder> menuHolders = new ArrayList<>();
    private final Bar bottomBar = new Bar();
    private final Bar topBar = new Bar();
    /**
     * Null when data.xml has no dashboard element.
     */
    private DashboardConfiguration dashboardConfiguration;
    private final List<Survey> surveys = new ArrayList<>();
    /**
     * Null when data.xml has no tutorial element.
     */
    private Tutorial tutorial;
    private final List<MultiVersion> multiVersions = new ArrayList<>();
    /**
     * An empty UiLayouts until a uiLayouts element replaces it.
     */
    private UiLayouts uiLayouts = new UiLayouts();

    /**
     * The loaded configuration; throws until ConfigLoaderManager has loaded one.
     */
    public static Config getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Configuration not loaded");
        }
        return instance;
    }

    /**
     * Package-private, so only code in the config package installs a configuration. Each call
     * replaces the whole object, and earlier getInstance results keep pointing at the old one.
     */
    static void setInstance(Config config) {
        instance = config;
    }

    public static boolean isLoaded() {
        return instance != null;
    }

    public int getId() {
        return id;
    }

    public int getProductionId() {
        return productionId;
    }

    public DateTimeZone getTimezone() {
        return timezone;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    public Theme getTheme() {
        return theme;
    }

    public Bar getBottomBar() {
        return bottomBar;
    }

    public Bar getTopBar() {
        return topBar;
    }

    public UiLayouts getUiLayouts() {
        return uiLayouts;
    }

    public DashboardConfiguration getDashboardConfiguration() {
        return dashboardConfiguration;
    }

    /**
     * The surveys to show at start-up, in their configured order.
     */
    public List<Survey> getSurveys() {
        return surveys;
    }

    public Tutorial getTutorial() {
        return tutorial;
    }

    /**
     * The versions (other app ids) of this app the user may switch to.
     */
    public List<MultiVersion> getMultiVersions() {
        return multiVersions;
    }

    /**
     * The side menu's entries, in their configured order.
     */
    public List<MenuHolder> getMenuHolders() {
        // Sorting a copy leaves the stored list in document order. The sort is stable, so entries
        // with equal order keep their document order; for example, orders 2, 0, 1 come out as 0,
        // 1, 2.
        List<MenuHolder> holders = new ArrayList<>(menuHolders);
        Collections.sort(holders, ConfigMenuHolderComparator.INSTANCE);
        return holders;
    }

    static int compareMenuHoldersByOrder(MenuHolder a, MenuHolder b) {
        // Sorts ascending by order; Integer.compare avoids the overflow that a subtraction could
        // hit with extreme values.
        return Integer.compare(a.getOrder(), b.getOrder());
    }

    public List<Source> getSources() {
        // Gives a new list on each call, so callers may change it without touching the map.
        return new ArrayList<>(sources.values());
    }

    public List<Source> getSources(ModuleType type) {
        // Empty, never null, when no source has the type; matches keep document order.
        List<Source> result = new ArrayList<>();
        for (Source source : sources.values()) {
            if (source.getType() == type) {
                result.add(source);
            }
        }
        return result;
    }

    public Source getFirstSourceForKey(ModuleType type) {
        // Scans in document order, so the earliest source of the type wins over later ones.
        for (Source source : sources.values()) {
            if (source.getType() == type) {
                return source;
            }
        }
        return null;
    }

    public Source getSource(long sourceId) {
        // The id is boxed to a Long key; an unknown id gives null.
        return sources.get(sourceId);
    }

    public Source getSourceWithAnalytics(String analytics) {
        for (Source source : sources.values()) {
            // The null check makes a null argument match nothing, not even a source without
            // analytics.
            if (analytics != null && analytics.equals(source.getAnalytics())) {
                return source;
            }
        }
        return null;
    }

    /**
     * The first source whose factory implements the given interface, such as LoginInterface.
     */
    public Source getFirstSourceWithInterface(Class<?> moduleInterface) {
        for (Source source : sources.values()) {
            // isInstance tests the factory object itself, so a factory implementing several
            // interfaces matches each of them.
            if (moduleInterface.isInstance(source.getFactory())) {
                return source;
            }
        }
        return null;
    }

    /**
     * The factory of a configured module type; null when the app has no such module.
     */
    public BaseModuleFactory getModuleFactory(ModuleType type) {
        Source source = getFirstSourceForKey(type);
        // Goes through getFirstSourceForKey, so with several sources of one type the earliest
        // one's factory is returned.
        return source != null ? source.getFactory() : null;
    }

    /**
     * The screen that shows a content item or a link: a FragmentBuilder, a Fragment or an Intent for
     * showUi, or null when no module of the app can show it.
     */
    public Object getDataModelUi(Context context, Object dataModel, Action action) {
        // A Module item's id is looked up as a source id, and that source's factory is asked for
        // the module's fragment builder.
        if (dataModel instanceof Module) {
            Source source = getSource(((Module) dataModel).getId());
            return source != null ? source.getFactory().getFragmentBuilder(context, source) : null;
        }
        if (dataModel instanceof Network) {
            Network network = (Network) dataModel;
            // A network link without a URL gives no screen.
            if (!StringUtils.hasLength(network.getUrl())) {
                return null;
            }
            // External links leave the app as an ACTION_VIEW intent.
            if (network.isExternal()) {
                return new Intent(Intent.ACTION_VIEW, Uri.parse(network.getUrl()));
            }
            // Internal links are tried as deep links first; a URL that no analyser recognises
            // falls back to an in-app web page titled with the network's name.
            Object deepLink = getDeepLink(context, action, network.getUrl());
            return deepLink != null ? deepLink : getWeb(network.getName(), network.getUrl());
        }
        if (dataModel instanceof ThirdPartyApplication) {
            String packageName = ((ThirdPartyApplication) dataModel).getPackageName();
            // getLaunchIntentForPackage returns null when the package is not installed; then a
            // view intent built from the package name is returned instead, so this branch never
            // returns null.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            return intent != null ? intent : new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        }
        if (dataModel instanceof BaseItem) {
            // Any other item is offered to each configured factory in source order, and the first
            // non-null answer is used.
            for (BaseModuleFactory factory : getFactories()) {
                Object ui = factory.startModule(context, (BaseItem) dataModel, action);
                if (ui != null) {
                    return ui;
                }
            }
        }
        // Returns null for models of other types, or when no factory takes the item.
        return null;
    }

    /**
     * The screen of a deep link of this app (see CommonDeepLinkAnalyser and the factories'
     * analyseDeeplink), or null when the URL is not one.
     */
    public Object getDeepLink(Context context, Action action, String url) {
        BaseItem item = analyseDeepLink(context, Uri.parse(url));
        // Null from analyseDeepLink means the URL is not a link of this app; otherwise the item
        // found goes through getDataModelUi like any other.
        return item != null ? getDataModelUi(context, item, action) : null;
    }

    /**
     * The item a deep link points at: the common links first, then each module's own.
     */
    public BaseItem analyseDeepLink(Context context, Uri uri) {
        BaseItem item = null;
        try {
            item = CommonDeepLinkAnalyser.analyse(uri);
        } catch (UnsupportedEncodingException e) {
            // An encoding error is only logged and treated as no match, so the module analysers
            // still get the URI.
            Logger.warn("", e);
        }
        for (BaseModuleFactory factory : getFactories()) {
            // Checked before each call, so factories after the first match are never asked, and
            // none are asked when the common analyser matched.
            if (item != null) {
                break;
            }
            item = factory.analyseDeeplink(context, uri);
        }
        return item;
    }

    /**
     * The factories of the configured modules, each once.
     */
    public Set<BaseModuleFactory> getFactories() {
        // A LinkedHashSet keeps one entry per equal factory, in the order of the first source that
        // uses it; two sources sharing a factory give one entry.
        Set<BaseModuleFactory> factories = new LinkedHashSet<>();
        for (Source source : sources.values()) {
            factories.add(source.getFactory());
        }
        return factories;
    }

    public static void showUi(Context context, Object ui) {
        showUi(context, ui, null);
    }

    /**
     * Shows a screen from getDataModelUi or a factory: an activity is started with the options, a
     * fragment is handed to the activity hosting the modules. Null shows nothing.
     */
    public static void showUi(Context context, Object ui, Bundle options) {
        if (ui instanceof FragmentBuilder) {
            // A builder is built first so that the fragment it gives is handled by the Fragment
            // branch below.
            ui = ((FragmentBuilder<?, ?>) ui).build();
        }
        if (ui instanceof Intent) {
            Intent intent = (Intent) ui;
            // When the context chain holds no module host, as with an application or service
            // context, NEW_TASK is added so that startActivity can be called from outside an
            // activity; an activity that is not a host gets the flag too.
            if (findHost(context) == null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // options is passed to startActivity as its activity options bundle; null means none.
            context.startActivity(intent, options);
        } else if (ui instanceof Fragment) {
            ModuleFragmentListener host = findHost(context);
            if (host != null) {
                host.openFragment((Fragment) ui);
            } else {
                // A fragment with no host is dropped after this warning; any other non-null type
                // is ignored silently.
                Logger.warn("No activity to show %s", ui);
            }
        }
    }

    private static ModuleFragmentListener findHost(Context context) {
        // Unwraps ContextWrapper layers, such as a theme wrapper around the activity, until a host
        // is found or a context with no base remains.
        while (context != null) {
            if (context instanceof ModuleFragmentListener) {
                return (ModuleFragmentListener) context;
            }
            // A context that is not a wrapper ends the walk with null.
            context = context instanceof ContextWrapper ? ((ContextWrapper) context).getBaseContext() : null;
        }
        return null;
    }

    /**
     * A web page in the app, under the given title.
     */
    public static FragmentBuilder<?, ?> getWeb(String title, String url) {
        // Returned unbuilt, so callers may add arguments before showUi builds it.
        return WebViewFragment_.builder().url(url).overrideTitle(title);
    }

    /**
     * The app's look as the configuration sets it.
     */
    public static class Theme {
        /**
         * The image at the foot of the side menu, or null.
         */
        public MenuImage menuFooter;

        /**
         * An image with the link it opens.
         */
        public static class MenuImage {
            private final String url;
            private final String link;

            public MenuImage(String url, String link) {
                this.url = url;
                this.link = link;
            }

            /**
             * The image's absolute URL, with the language and platform the CMS expects.
             */
            public String getFullUrl() {
                return StringUtils.getTransformedUri(ImageConfig.getFullUrl(url));
            }

            public String getLink() {
                return link;
            }
        }
    }

    /**
     * The icons of the top or bottom bar.
     */
    public static class Bar {
        /**
         * Filled only by DataParser.parseBar, which adds an icon only when its source exists, so
         * getSource is never null here.
         */
        private final List<BarIcon> icons = new ArrayList<>();

        public boolean isEmpty() {
            return icons.isEmpty();
        }

        public int getIconNumber() {
            return icons.size();
        }

        /**
         * The icon at the index, or null past the end.
         */
        public BarIcon getIcon(int index) {
            // Out-of-range indexes on either side give null instead of throwing.
            return index >= 0 && index < icons.size() ? icons.get(index) : null;
        }

        public boolean contains(long sourceId) {
            for (BarIcon icon : icons) {
                // Compares by source id, so it matches even a different Source object that has the
                // same id.
                if (icon.getSource().getId() == sourceId) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * A bar icon: the module it opens, its image and its title.
     */
    public static class BarIcon {
        private final Source source;
        private final ImageConfig icon;
        private final LocalizedString title;

        public BarIcon(Source source, ImageConfig icon, LocalizedString title) {
            this.source = source;
            this.icon = icon;
            this.title = title;
        }

        public Source getSource() {
            return source;
        }

        public ImageConfig getIcon() {
            return icon;
        }

        public LocalizedString getTitle() {
            return title;
        }
    }

    /**
     * A survey to show at start-up.
     */
    public static class Survey {
        private final int id;
        private final String type;
        private final int order;

        public Survey(int id, String type, int order) {
            this.id = id;
            this.type = type;
            this.order = order;
        }

        public int getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public int getOrder() {
            return order;
        }
    }

    /**
     * Another version of the app, by its app id.
     */
    public static class MultiVersion {
        private final int id;
        private final String name;

        public MultiVersion(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Reads data.xml. Modules whose type the app does not know, or whose factory it lacks, are
     * left out, and so are the menu entries, icons and widgets of such modules.
     */
    public static class DataParser {

        /**
         * One parser and one Config per DataParser; parse makes a new DataParser for each stream,
         * so nothing carries over between reads.
         */
        private final XmlPullParser parser = Xml.newPullParser();
        private final Config config = new Config();

        public static Config parse(InputStream stream) throws XmlPullParserException, IOException {
            return new DataParser().read(stream);
        }

        static int compareSurveysByOrder(Survey a, Survey b) {
            return Integer.compare(a.getOrder(), b.getOrder());
        }

        private Config read(InputStream stream) throws XmlPullParserException, IOException {
            // nextTag skips the prolog and whitespace to the root tag, and require throws if that
            // root is not config.
            parser.setInput(stream, "UTF-8");
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, "config");
            // An absent id gives 0, and productionId defaults to the id: a root with id 12 and no
            // productionId gives 12 for both.
            config.id = intAttribute("id", 0);
            config.productionId = intAttribute("productionId", config.id);
            String timezone = parser.getAttributeValue(null, "timezone");
            if (timezone != null) {
                // Joda's forID throws IllegalArgumentException for an unknown zone id, which stops
                // the whole parse.
                config.timezone = DateTimeZone.forID(timezone);
            }
            // Sources come first in the document, so that what follows can refer to them.
            while (nextChild()) {
                // Each case must leave the parser on its element's end tag, so that the next
                // nextChild lands on the following sibling; unknown elements are skipped whole.
                switch (parser.getName()) {
                    case "app":
                        // Absent flags read as false; skip then consumes any children of app.
                        config.appConfig = new AppConfig(booleanAttribute("geoPush"), booleanAttribute("dynamicIcon"));
                        skip();
                        break;
                    case "theme":
                        parseTheme();
                        break;
                    case "source":
                        parseSource();
                        break;
                    case "menu":
                        parseMenu();
                        break;
                    case "bottomBar":
                        parseBar(config.bottomBar);
                        break;
                    case "topBar":
                        parseBar(config.topBar);
                        break;
                    case "dashboard":
                        parseDashboard();
                        break;
                    case "splashscreen":
                        parseSplashscreen();
                        break;
                    case "tutorial":
                        parseTutorial();
                        break;
                    case "versions":
                        parseVersions();
                        break;
                    case "uiLayouts":
                        parseUiLayouts();
                        break;
                    default:
                        skip();
                }
            }
            return config;
        }

        private void parseTheme() throws XmlPullParserException, IOException {
            while (nextChild()) {
                // Only menuFooter is read; a second one replaces the first.
                if ("menuFooter".equals(parser.getName())) {
                    config.theme.menuFooter = new Theme.MenuImage(parser.getAttributeValue(null, "url"), parser.getAttributeValue(null, "link"));
                }
                // Called for every child, read or not, so that each one is consumed to its end
                // tag.
                skip();
            }
        }

        private void parseSource() throws XmlPullParserException, IOException {
            // All attributes are read here, while the parser is still on the source start tag; the
            // child loop below moves it off.
            long id = longAttribute("id", 0);
            ModuleType type = EnumUtils.fromKey(ModuleType.values(), parser.getAttributeValue(null, "type"));
            String analytics = parser.getAttributeValue(null, "analytics");
            int themeId = intAttribute("themeId", 0);
            // tileReference defaults to the source's own id, and maxTiles to 1.
            long tileReference = longAttribute("tileReference", id);
            int maxTiles = intAttribute("maxTiles", 1);
            LocalizedString name = new LocalizedString();
            // The Source keeps this same LocalizedString, so names read from the children below
            // appear in it.
            Source source = new Source(id, type, name, analytics, themeId, tileReference, maxTiles);
            while (nextChild()) {
                if ("name".equals(parser.getName())) {
                    readLocalized(name);
                } else {
                    // Any child other than name is an argument of the source.
                    readArgument(source);
                }
            }
            // The check comes after the children are read so that the element is consumed either
            // way. A source left out is never stored, so later menu, bar and dashboard entries
            // pointing at it are dropped.
            if (type == null || BaseModuleFactory.getFactory(type) == null) {
                Logger.warn("Module %s of type %s left out", id, type);
            } else {
                config.sources.put(id, source);
            }
        }

        /**
         * An <arg name="..">value</arg> (with lang="..": one language of a text), or an
         * <array name=".."> of <item>s that hold args themselves.
         */
        private void readArgument(ConfigArray arguments) throws XmlPullParserException, IOException {
            String key = parser.getAttributeValue(null, "name");
            // An array holds items, and each item's children are read by this same method, so
            // arrays may nest: array, item, then arg or array.
            if ("array".equals(parser.getName())) {
                List<ConfigArray> items = new ArrayList<>();
                while (nextChild()) {
                    ConfigArray item = new ConfigArray();
                    while (nextChild()) {
                        readArgument(item);
                    }
                    items.add(item);
                }
                arguments.putArray(key, items);
            } else if (parser.getAttributeValue(null, "lang") != null) {
                // nextText returns the element's text and leaves the parser on its end tag, so no
                // skip is needed.
                arguments.putLocalizedString(key, parser.getAttributeValue(null, "lang"), parser.nextText());
            } else {
                arguments.putString(key, parser.nextText());
            }
        }

        private void parseMenu() throws XmlPullParserException, IOException {
            // Absent colors fall back to black, and the selected color falls back to the default
            // one, for every module entry of this menu.
            int colorDefault = colorAttribute("colorDefault", Color.BLACK);
            int colorSelected = colorAttribute("colorSelected", colorDefault);
            while (nextChild()) {
                // Read before the children move the parser. An entry without order gets the count
                // of holders added so far, so unordered entries keep document order: a section
                // then a module become 0 and 1.
                int order = intAttribute("order", config.menuHolders.size());
                if ("section".equals(parser.getName())) {
                    config.menuHolders.add(new MenuSectionHolder(readTitle(), order));
                } else if ("module".equals(parser.getName())) {
                    // Source and icon are read from the start tag before readTitle moves the
                    // parser; the title is read even for an unknown source so that the element is
                    // consumed.
                    Source source = config.sources.get(longAttribute("source", 0));
                    ImageConfig icon = new ImageConfig(parser.getAttributeValue(null, "icon"));
                    LocalizedString title = readTitle();
                    if (source != null) {
                        config.menuHolders.add(new MenuModuleHolder(source, order, title, icon, colorDefault, colorSelected));
                    }
                } else {
                    // Unknown menu children are skipped whole.
                    skip();
                }
            }
        }

        private void parseBar(Bar bar) throws XmlPullParserException, IOException {
            while (nextChild()) {
                // Every child is an icon; the same read-before-title order as in parseMenu
                // applies, and icons of unknown sources are dropped.
                Source source = config.sources.get(longAttribute("source", 0));
                ImageConfig icon = new ImageConfig(parser.getAttributeValue(null, "url"));
                LocalizedString title = readTitle();
                if (source != null) {
                    bar.icons.add(new BarIcon(source, icon, title));
                }
            }
        }

        private void parseDashboard() throws XmlPullParserException, IOException {
            DashboardCustomization customization = DashboardCustomization.OFF;
            String mode = parser.getAttributeValue(null, "customization");
            if (mode != null) {
                // valueOf needs the exact constant name and throws IllegalArgumentException
                // otherwise, ending the parse.
                customization = DashboardCustomization.valueOf(mode);
            }
            // Created before the widgets so that they can be added to its holder list.
            config.dashboardConfiguration = new DashboardConfiguration(parser.getAttributeValue(null, "reference"), customization);
            while (nextChild()) {
                Source source = config.sources.get(longAttribute("source", 0));
                if (source != null) {
                    // Absent attributes default to a width and height of 6, color 0 for the
                    // background, white text, no images, not removable, and radii of 0.
                    TileView tileView = new TileView(intAttribute("id", 0),
                            TileView.LabelType.get(parser.getAttributeValue(null, "labelType")),
                            parser.getAttributeValue(null, "configType"),
                            colorAttribute("backgroundColor", 0),
                            imageAttribute("backgroundImage"), imageAttribute("icon"),
                            intAttribute("width", 6), intAttribute("height", 6),
                            colorAttribute("textColor", Color.WHITE),
                            booleanAttribute("removable"),
                            floatAttribute("topLeftRadius"), floatAttribute("topRightRadius"),
                            floatAttribute("bottomLeftRadius"), floatAttribute("bottomRightRadius"));
                    // visible and onDashboard are true unless the attribute is exactly false; an
                    // absent attribute or any other value counts as true.
                    config.dashboardConfiguration.getWidgetHolders().add(new WidgetHolder(source, tileView,
                            !"false".equals(parser.getAttributeValue(null, "visible")),
                            !"false".equals(parser.getAttributeValue(null, "onDashboard"))));
                }
                // Consumes each widget element whether it was kept or dropped.
                skip();
            }
        }

        private void parseSplashscreen() throws XmlPullParserException, IOException {
            while (nextChild()) {
                // An absent id or order reads as 0.
                config.surveys.add(new Survey(intAttribute("id", 0), parser.getAttributeValue(null, "type"), intAttribute("order", 0)));
                skip();
            }
            // Sorted stably by order after each splashscreen element, so surveys with equal order
            // keep their document order.
            Collections.sort(config.surveys, ConfigDataParserSurveyComparator.INSTANCE);
        }

        private void parseTutorial() throws XmlPullParserException, IOException {
            // Absent colors default to a white background, white button text and a black button.
            int backgroundColor = colorAttribute("backgroundColor", Color.WHITE);
            int buttonTextColor = colorAttribute("buttonTextColor", Color.WHITE);
            int buttonBackgroundColor = colorAttribute("buttonBackgroundColor", Color.BLACK);
            LocalizedString buttonText = new LocalizedString();
            List<TutorialScreen> screens = new ArrayList<>();
            while (nextChild()) {
                if ("buttonText".equals(parser.getName())) {
                    readLocalized(buttonText);
                } else {
                    // Every child other than buttonText is a screen, described only by its
                    // attributes.
                    screens.add(new TutorialScreen(parser.getAttributeValue(null, "lang"),
                            parser.getAttributeValue(null, "image"), parser.getAttributeValue(null, "resource")));
                    skip();
                }
            }
            // Built after the loop because the screens are collected first; buttonText is the same
            // object filled above.
            config.tutorial = new Tutorial(backgroundColor, buttonText, buttonTextColor, buttonBackgroundColor);
            config.tutorial.getScreens().addAll(screens);
        }

        private void parseVersions() throws XmlPullParserException, IOException {
            while (nextChild()) {
                config.multiVersions.add(new MultiVersion(intAttribute("id", 0), parser.getAttributeValue(null, "name")));
                skip();
            }
        }

        /**
         * The server-defined widget layouts, as JSON.
         */
        private void parseUiLayouts() throws XmlPullParserException, IOException {
            // A fresh mapper with the REST converter's settings reads the element's text as JSON.
            // nextText leaves the parser on the end tag, and a Jackson error, being an
            // IOException, ends the parse.
            ObjectMapper mapper = new ObjectMapper();
            CustomJacksonHttpMessageConverter.configureObjectMapper(mapper);
            config.uiLayouts = mapper.readValue(parser.nextText(), UiLayouts.class);
        }

        /**
         * The <title lang=".."> children of the current element.
         */
        private LocalizedString readTitle() throws XmlPullParserException, IOException {
            LocalizedString title = new LocalizedString();
            // Every child counts as a title, whatever its name.
            while (nextChild()) {
                readLocalized(title);
            }
            return title;
        }

        private void readLocalized(LocalizedString text) throws XmlPullParserException, IOException {
            String language = parser.getAttributeValue(null, "lang");
            // A text without lang is stored under an empty key, which no language code matches, so
            // get reaches it through its English or first-entry fallback.
            text.put(language != null ? language : "", parser.nextText());
        }

        /**
         * Moves to the next child element of the current one; false at its end tag.
         */
        private boolean nextChild() throws XmlPullParserException, IOException {
            int event;
            do {
                // next reports text and other events too; only start, end and end-of-document stop
                // the loop, the last so that the loop ends at the document's end.
                event = parser.next();
            } while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG && event != XmlPullParser.END_DOCUMENT);
            // False leaves the parser on the parent's end tag, which every while (nextChild())
            // loop relies on to finish its element.
            return event == XmlPullParser.START_TAG;
        }

        /**
         * Skips the rest of the current element.
         */
        private void skip() throws XmlPullParserException, IOException {
            // Must start on a start tag. The recursion consumes nested elements, so for
            // <a><b/></a> skip at a descends into b and returns on a's end tag.
            while (nextChild()) {
                skip();
            }
        }

        private int intAttribute(String name, int defaultValue) {
            String value = parser.getAttributeValue(null, name);
            // Values are trimmed; a non-numeric one throws NumberFormatException, which parse does
            // not declare and which ends the parse.
            return value != null ? Integer.parseInt(value.trim()) : defaultValue;
        }

        private long longAttribute(String name, long defaultValue) {
            String value = parser.getAttributeValue(null, name);
            return value != null ? Long.parseLong(value.trim()) : defaultValue;
        }

        private float floatAttribute(String name) {
            String value = parser.getAttributeValue(null, name);
            // An absent value reads as 0.
            return value != null ? Float.parseFloat(value.trim()) : 0;
        }

        private ImageConfig imageAttribute(String name) {
            String url = parser.getAttributeValue(null, name);
            return url != null ? new ImageConfig(url) : null;
        }

        private boolean booleanAttribute(String name) {
            // Boolean.parseBoolean gives true only for true in any case, so absent or other values
            // read as false.
            return Boolean.parseBoolean(parser.getAttributeValue(null, name));
        }

        private int colorAttribute(String name, int defaultValue) {
            return ColorUtils.parseColor(parser.getAttributeValue(null, name), defaultValue);
        }
    }
}
