/*
 * Calls LoginManager directly against the test server's account endpoints. It covers a refused
 * login, a missing endpoint, a token asked for before and after a logout, and a profile moved out
 * of the old cache. Answers records the callbacks of both login and token calls in one list, so a
 * test waits for the first answer and compares it whatever its kind.
 */
package fr.zenberel.modules.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import fr.zenberel.modules.common.cache.CacheManager;
import fr.zenberel.modules.login.core.LoginManager;
import fr.zenberel.modules.login.core.model.Profile;
import fr.zenberel.modules.login.core.model.config.InAppProvider;
import fr.zenberel.modules.login.core.model.config.ProviderType;
import fr.zenberel.test.AppServer;
import fr.zenberel.test.RecordingCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules of LoginManager the login screens rest on, against the replacement server's accounts:
 * which failures reach the user, an ended session, the profile of the legacy cache.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

    @ClassRule
    public static final AppServer SERVER = new AppServer();

    /** What a LoginManager callback received: a profile, an error's message (or "none"), or "forbidden". */
    private static class Answers implements LoginManager.LoginCallback, LoginManager.TokenCallback {
        /**
         * Answers in the order received; only the first is checked.
         */
        final List<Object> answers = new ArrayList<>();

        @Override
        public void onSuccess(Profile profile) {
            answers.add(profile);
        }

        @Override
        public void onError(String message) {
            // A null message is recorded as none, so it can be compared and told apart from no
            // answer at all.
            answers.add(message != null ? message : "none");
        }

        @Override
        public void onRedirect(String url) {
            answers.add(url);
        }

        @Override
        public void onAccessForbidden() {
            answers.add("forbidden");
        }

        /**
         * Waits until any callback has run, then returns the first answer.
         */
        Object await() {
            RecordingCallback.await(() -> !answers.isEmpty());
            return answers.get(0);
        }
    }

    /**
     * Builds an in-app provider with only its type and login path set.
     */
    private static InAppProvider provider(String url) {
        InAppProvider provider = new InAppProvider();
        provider.setProvider(ProviderType.IN_APP);
        provider.setUrlApiLogin(url);
        return provider;
    }

    @Test
    public void onlyADisplayableErrorOfTheServerReachesTheUser() {
        Context context = RuntimeEnvironment.getApplication();
        Answers refused = new Answers();
        // A wrong password gets the server's own message for the user.
        new LoginManager().inAppLogin(context, provider("/cms/modulelogin/42/account"), "anna", "snow", refused);
        assertEquals("Unknown user name or wrong password.", refused.await());

        Answers missing = new Answers();
        // A path the server has no account for answers 404, and that error reaches the callback
        // with no message.
        new LoginManager().inAppLogin(context, provider("/cms/modulelogin/99/account"), "anna", "powder", missing);
        assertEquals("a 404 has no text for the user", "none", missing.await());
    }

    @Test
    public void aTokenOfAnEndedSessionAsksForANewLogin() {
        Context context = RuntimeEnvironment.getApplication();
        LoginManager manager = new LoginManager();
        Answers login = new Answers();
        manager.inAppLogin(context, provider("/cms/modulelogin/42/account"), "anna", "powder", login);
        Profile profile = (Profile) login.await();
        Answers token = new Answers();
        // With a live session the token call answers with the profile again.
        manager.token(context, token);
        assertEquals("Martin", ((Profile) token.await()).getLastname());

        // The logout callback is ignored; the wait below watches the stored profile instead.
        manager.logout(context, new LoginManager.LogoutCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(String message) {
            }
        });
        RecordingCallback.await(() -> manager.loadProfile() == null);
        // The profile of the ended session is stored back, so the token call sends that session
        // and the server refuses it.
        manager.saveProfile(profile);
        Answers ended = new Answers();
        manager.token(context, ended);
        assertEquals("forbidden", ended.await());
    }

    @Test
    public void aProfileOfTheLegacyCacheMovesToHawk() {
        Profile legacy = new Profile();
        legacy.setUsername("legacy");
        // The profile is put under PROFILE_KEY in the old CacheManager; loadProfile finds it there
        // and removes it from that cache.
        CacheManager.getInstance().put(LoginManager.PROFILE_KEY, legacy);
        assertEquals("legacy", new LoginManager().loadProfile().getUsername());
        assertNull(CacheManager.getInstance().get(LoginManager.PROFILE_KEY));
    }
}
