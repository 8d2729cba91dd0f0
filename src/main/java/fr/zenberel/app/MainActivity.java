package fr.zenberel.app;

import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import fr.zenberel.modules.common.AbstractActivity;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.ModuleFragmentListener;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.KioskConfigurationManager;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.language.LanguageHelper;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.modules.ModuleType;
import fr.zenberel.modules.common.modules.moduleLogin.LoginInterface;
import fr.zenberel.modules.common.navigation.NavigationListener;
import fr.zenberel.modules.common.navigation.bottombar.BottomBarDelegate;
import fr.zenberel.modules.common.navigation.topbar.TopBarDelegate;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.survey.core.SurveyManager;
import fr.zenberel.modules.tutorial.core.TutorialManager;
import fr.zenberel.modules.tutorial.ui.TutorialActivity;

import java.util.ArrayList;

import org.androidannotations.api.builder.FragmentBuilder;
import org.joda.time.DateTime;

/**
 * The activity that hosts the modules: the configured top bar and bottom bar around the current
 * module's screens. It opens the start module once the configuration is loaded, then the modules
 * the user picks and the deep links the app receives.
 */
public class MainActivity extends AbstractActivity implements NavigationListener, ModuleFragmentListener, BottomBarDelegate.OnItemClickListener {

    private static final String SURVEY_ACTIVITY = "fr.zenberel.modules.survey.ui.SurveyActivity_";
    private static final int KIOSK_PERMISSIONS_REQUEST = 1;

    protected TopBarDelegate topBarDelegate;
    protected BottomBarDelegate bottomBarDelegate;
    protected UIStateDelegate stateDelegate;

    void afterViews() {
        LanguageHelper.applySelectedLocale(this);
        stateDelegate = new UIStateDelegate(findViewById(R.id.root), R.id.container);
        findViewById(R.id.retry_button).setOnClickListener(v -> loadConfiguration());
        if (ClientConfig.getInstance().isKiosk()) {
            KioskConfigurationManager.getInstance().loadKioskConfiguration(this);
        }
        loadConfiguration();
    }

    private void loadConfiguration() {
        stateDelegate.setState(UIStateDelegate.UIState.LOADING);
        ((ZenberelApplication) getApplication()).loadConfiguration(new ApiCache.Callback<Config>() {
            @Override
            public void onDataRetrieved(Config config, DateTime expirationDate, boolean wasInCache, Exception e) {
                if (!isFinishing() && topBarDelegate == null) {
                    onConfigurationLoaded(config);
                }
            }

            @Override
            public void onDataNotRetrieved(Exception e) {
                stateDelegate.error(e);
            }
        });
    }

    private void onConfigurationLoaded(Config config) {
        stateDelegate.setState(UIStateDelegate.UIState.DATA);
        topBarDelegate = new TopBarDelegate(this);
        bottomBarDelegate = new BottomBarDelegate(findViewById(R.id.root), this);
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            startStartModule(config);
            showSplashSurveys(config);
        }
        handleDeepLink(getIntent());
        showTutorial();
    }

    /**
     * The tutorial, over the start module, until the user has seen it once; only when it has
     * screens in the device's language.
     */
    private void showTutorial() {
        if (!TutorialManager.isTutorialSeen() && TutorialManager.hasScreenForLanguage(LanguageHelper.getLanguageISO2Value())) {
            startActivity(new Intent(this, TutorialActivity.class));
        }
    }

    /**
     * The dashboard, or first the login when the configuration asks for it at start-up.
     */
    private void startStartModule(Config config) {
        Source start = config.getFirstSourceForKey(ModuleType.DASHBOARD);
        if (start == null && !config.getSources().isEmpty()) {
            start = config.getSources().get(0);
        }
        Source login = config.getFirstSourceWithInterface(LoginInterface.class);
        if (login != null && login.getBoolean("launchOnStartup", false) && !((LoginInterface) login.getFactory()).isConnected()) {
            FragmentBuilder<?, ? extends AbstractModuleFragment> builder = ((LoginInterface) login.getFactory())
                    .getLoginFragment(this, login, start != null ? start.getId() : 0, false);
            if (builder != null) {
                builder.arg("isInSplashScreen", true);
                showRootFragment((Fragment) builder.build());
                return;
            }
        }
        if (start != null) {
            startModule(start, true);
        }
    }

    /**
     * The surveys that the configuration shows at start-up, when the app has the survey module,
     * except those the user answered or chose never to see again.
     */
    private void showSplashSurveys(Config config) {
        ArrayList<Integer> ids = new ArrayList<>();
        ArrayList<String> types = new ArrayList<>();
        for (Config.Survey survey : config.getSurveys()) {
            if (!SurveyManager.isAlreadyAnswered(this, survey.getId()) && !SurveyManager.isIgnoredAtStartup(this, survey.getId())) {
                ids.add(survey.getId());
                types.add(survey.getType());
            }
        }
        if (ids.isEmpty()) {
            return;
        }
        Intent intent = new Intent().setClassName(this, SURVEY_ACTIVITY).putExtra("ids", ids).putExtra("types", types);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (topBarDelegate != null) {
            handleDeepLink(intent);
        }
    }

    /**
     * Shows what a deep link points at: an item found by the common links or a module's own, shown by
     * the module that knows it.
     */
    private void handleDeepLink(Intent intent) {
        Uri uri = intent.getData();
        if (uri != null) {
            BaseItem item = Config.getInstance().analyseDeepLink(this, uri);
            if (item != null) {
                Config.showUi(this, Config.getInstance().getDataModelUi(this, item, null));
            }
            intent.setData(null);
        }
    }

    @Override
    public void startModule(Source source, boolean fromNavigation) {
        FragmentBuilder<?, ? extends AbstractModuleFragment> builder = source.getFactory().getFragmentBuilder(this, source);
        if (builder == null) {
            return;
        }
        Fragment fragment = (Fragment) builder.build();
        if (fromNavigation) {
            showRootFragment(fragment);
            bottomBarDelegate.update(source.getId());
        } else {
            openFragment(fragment);
        }
    }

    /**
     * Shows a module's first screen in place of every screen shown so far.
     */
    private void showRootFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction().replace(R.id.container, fragment).commitNow();
    }

    @Override
    public void openFragment(Fragment fragment) {
        startFragmentWithTag(null, fragment, true, true);
    }

    /**
     * Closes the last screens; closing a module's first screen shows the start module, as back
     * does.
     */
    @Override
    public void removeFragment(int count) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        for (int i = 0; i < count; i++) {
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStackImmediate();
            } else {
                Source start = Config.getInstance().getFirstSourceForKey(ModuleType.DASHBOARD);
                Fragment current = fragmentManager.findFragmentById(R.id.container);
                if (start != null && topBarDelegate != null && current instanceof AbstractModuleFragment
                        && ((AbstractModuleFragment) current).getSourceId() != start.getId()) {
                    startModule(start, true);
                }
                return;
            }
        }
    }

    /**
     * Results of activities that a screen started for the activity (Facebook's login) go to the
     * current screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.container);
        if (current != null) {
            current.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void itemClicked(Source source) {
        startModule(source, true);
    }

    /**
     * Shows the top bar that the current screen describes, and marks its module in the bottom bar.
     * The screen is the container's or one nested in it (a module's child screen), whose bottom bar
     * stays the container's module.
     */
    @Override
    public void onNavigationBarsUpdate(AbstractModuleFragment fragment) {
        Fragment owner = fragment;
        while (owner != null && owner != getSupportFragmentManager().findFragmentById(R.id.container)) {
            owner = owner.getParentFragment();
        }
        if (topBarDelegate != null && owner instanceof AbstractModuleFragment) {
            topBarDelegate.update(fragment);
            bottomBarDelegate.update(((AbstractModuleFragment) owner).getSourceId());
        }
    }

    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.container);
        if (current instanceof AbstractModuleFragment && ((AbstractModuleFragment) current).onBackPressed()) {
            return;
        }
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && topBarDelegate != null) {
            Source start = Config.getInstance().getFirstSourceForKey(ModuleType.DASHBOARD);
            if (start != null && current instanceof AbstractModuleFragment && ((AbstractModuleFragment) current).getSourceId() != start.getId()) {
                startModule(start, true);
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == KIOSK_PERMISSIONS_REQUEST && ClientConfig.getInstance().isKiosk()) {
            KioskConfigurationManager.getInstance().loadKioskConfiguration(this);
        }
    }
}
