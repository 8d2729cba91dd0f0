/*
 * Lists every module kind with a short text key and the fully qualified name of its factory class.
 * The key is what getKey returns to satisfy EnumFromWS, while the factory name is held as plain
 * text, so the enum itself neither loads nor checks that class. Adding a module means adding a
 * constant here with a key not already used; all 45 shown keys are distinct lowercase words.
 */
package fr.zenberel.modules.common.modules;

import fr.zenberel.modules.common.utils.EnumFromWS;

public enum ModuleType implements EnumFromWS {

    APPLICATION_LINK("applicationlink", "fr.zenberel.modules.applicationlink.ModuleApplicationLinkFactory"),
    APP_SWITCH("appswitch", "fr.zenberel.modules.appswitch.ModuleAppSwitchFactory"),
    ARTICLE("article", "fr.zenberel.modules.article.ModuleArticleFactory"),
    AUGMENTED_REALITY("augmentedreality", "fr.zenberel.modules.augmentedreality.ModuleAugmentedRealityFactory"),
    BEST_WAY("bestway", "fr.zenberel.modules.bestway.ModuleBestwayFactory"),
    /**
     * The key "web" and the constant name differ from the factory's package, so lookups by key
     * must use "web".
     */
    WEB("web", "fr.zenberel.modules.classicsocial.ModuleClassicSocialFactory"),
    /**
     * This factory sits under the app package rather than the modules package, unlike its
     * neighbours.
     */
    DASHBOARD("dashboard", "fr.zenberel.app.dashboard.ModuleDashboardFactory"),
    DATA_HUB("datahub", "fr.zenberel.modules.datahub.ModuleDataHubFactory"),
    DYNAMIC("dynamic", "fr.zenberel.modules.dynamic.ModuleDynamicFactory"),
    DYNAMIC_TILE("dynamictile", "fr.zenberel.modules.dynamictile.ModuleDynamicTileFactory"),
    EMPLOYMENT("employment", "fr.zenberel.modules.employment.ModuleEmploymentFactory"),
    FAVOURITES("favourites", "fr.zenberel.modules.favourites.ModuleFavouritesFactory"),
    GALLERY("gallery", "fr.zenberel.modules.gallery.ModuleGalleryFactory"),
    GENERIC_VAIL("genericvail", "fr.zenberel.modules.genericvail.ModuleGenericVailFactory"),
    HELP("help", "fr.zenberel.modules.help.ModuleHelpFactory"),
    HIKE("hike", "fr.zenberel.modules.hike.ModuleHikeFactory"),
    INFORM("inform", "fr.zenberel.modules.inform.ModuleInformFactory"),
    JEI("jei", "fr.zenberel.modules.jei.ModuleJEIFactory"),
    LIFTS("lifts", "fr.zenberel.modules.lifts.ModuleLiftsFactory"),
    LOGIN("login", "fr.zenberel.modules.login.ModuleLoginFactory"),
    /**
     * Keyed as "slidingmenu", not "menu", so the constant name cannot stand in for the key.
     */
    MENU("slidingmenu", "fr.zenberel.modules.menu.ModuleMenuFactory"),
    MOUNTAIN_WEATHER("mountainweather", "fr.zenberel.modules.mountainweather.ModuleMountainWeatherFactory"),
    MUNICIPAL_STAFF("municipalstaff", "fr.zenberel.modules.municipalstaff.ModuleMunicipalStaffFactory"),
    NEWSLETTER("newsletter", "fr.zenberel.modules.newsletter.ModuleNewsLetterFactory"),
    /**
     * The key is singular even though the constant is plural.
     */
    NOTIFICATIONS("notification", "fr.zenberel.modules.notifications.ModuleNotificationFactory"),
    PHOTOS("photos", "fr.zenberel.modules.photos.ModulePhotosFactory"),
    PRACTICAL_INFOS("practicalinfos", "fr.zenberel.modules.practicalinfos.ModulePracticalInfosFactory"),
    RADIO("radio", "fr.zenberel.modules.radio.ModuleRadioFactory"),
    RUNWAY_MAP("runwaymap", "fr.zenberel.modules.runwaymap.ModuleRunwayMapFactory"),
    SETTINGS("settings", "fr.zenberel.modules.settings.ModuleSettingFactory"),
    SKI_PASS_E_LIBERTY("skipasseliberty", "fr.zenberel.modules.skipasseliberty.ModuleSkiPassElibertyFactory"),
    SKI_PASS_JB_CONCEPT("skipassjbconcept", "fr.zenberel.modules.skipassjbconcept.ModuleSkiPassJbconceptFactory"),
    SKI_PLUS("skiplus", "fr.zenberel.modules.skiplus.ModuleSkiPlusFactory"),
    /**
     * This factory lives under a skiplus package, outside the modules package tree.
     */
    SKI_PLUS_MY_FRIENDS("myfriends", "fr.zenberel.skiplus.modules.myfriends.ModuleSkiPlusMyFriendsFactory"),
    SOCIAL_PLUS("socialplus", "fr.zenberel.modules.socialplus.ModuleSocialPlusFactory"),
    /**
     * Keyed "supermodule" rather than "super".
     */
    SUPER("supermodule", "fr.zenberel.modules.supermodule.ModuleSuperFactory"),
    SURVEY("survey", "fr.zenberel.modules.survey.ModuleSurveyFactory"),
    TILE_MAP("tilemap", "fr.zenberel.modules.tilemap.ModuleTileMapFactory"),
    TRANSPORT("transport", "fr.zenberel.modules.transport.ModuleTransportFactory"),
    VIDEO("video", "fr.zenberel.modules.video.ModuleVideoFactory"),
    WALKING_AND_STATIC_ROUTE("walkingandstaticroute", "fr.zenberel.modules.walkingandstaticroute.ModuleWalkingAndStaticRouteFactory"),
    WEATHER("weather", "fr.zenberel.modules.weather.ModuleWeatherFactory"),
    WEBCAM("webcam", "fr.zenberel.modules.webcam.ModuleWebcamFactory"),
    /**
     * COMMON and FAKE carry an empty factory name, so any code reading getFactoryClass has to cope
     * with a blank string for them.
     */
    COMMON("common", ""), 
    FAKE ("fake", "")
    ;

    /**
     * Immutable once set by the constructor, so each constant's key and factory name are fixed for
     * the life of the program.
     */
    private final String key;
    private final String factoryClass;

    ModuleType(String key, String factoryClass) {
        this.key = key;
        this.factoryClass = factoryClass;
    }

    @Override
    public String getKey() {
        return key;
    }

    public String getFactoryClass() {
        return factoryClass;
    }
}
