/*
 * Reads the tutorial from the loaded Config and keeps a seen flag in Hawk's persistent storage, so
 * the flag outlives the process while the tutorial itself follows the configuration.
 */
package fr.zenberel.modules.tutorial.core;

import com.orhanobut.hawk.Hawk;

import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.Tutorial;
import fr.zenberel.modules.common.config.TutorialScreen;

/**
 * The configuration's tutorial, and whether the user has seen it.
 */
public final class TutorialManager {

    private static final String TUTORIAL_SEEN_KEY = "tutorial_seen";

    private TutorialManager() {
    }

    /**
     * The tutorial of the loaded configuration; null when it has none.
     */
    public static Tutorial getConfiguration() {
        return Config.isLoaded() ? Config.getInstance().getTutorial() : null;
    }

    /**
     * Whether the tutorial has a screen in the language (ISO 639-1 code).
     */
    public static boolean hasScreenForLanguage(String language) {
        Tutorial tutorial = getConfiguration();
        if (tutorial != null) {
            for (TutorialScreen screen : tutorial.getScreens()) {
                // Exact, case-sensitive match: "fr" finds a screen marked "fr" but not one marked
                // "FR"; without a loaded configuration the result is false.
                if (language.equals(screen.getLanguage())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void setTutorialHasSeen() {
        Hawk.put(TUTORIAL_SEEN_KEY, true);
    }

    public static boolean isTutorialSeen() {
        // False until setTutorialHasSeen has stored true under the key.
        return Hawk.get(TUTORIAL_SEEN_KEY, false);
    }
}
