/*
 * A raw Comparator shared as one INSTANCE. It casts both arguments to Config.Survey and defers to
 * Config.DataParser.compareSurveysByOrder, so any other argument type fails at the cast.
 */
package fr.zenberel.modules.common.config;

import java.util.Comparator;

public final class ConfigDataParserSurveyComparator implements Comparator {
    public static final ConfigDataParserSurveyComparator INSTANCE;

    static {
        INSTANCE = new ConfigDataParserSurveyComparator();
    }

    private ConfigDataParserSurveyComparator() {
    }

    @Override
    public final int compare(Object first, Object second) {
        return Config.DataParser.compareSurveysByOrder((Config.Survey) first, (Config.Survey) second);
    }
}
