/*
 * Once the view exists, setupTopBarConfig fills the screen's single TopBarConfig from its
 * arguments and theme, and each resume while visible hands it to the hosting AbstractActivity.
 * Navigation goes through Config: a screen is found for an item or link, earlier screens may first
 * be closed through an activity that is a ModuleFragmentListener, and the result is shown. The
 * class also keeps the window's soft input mode for the view's lifetime, guards calls that need an
 * activity or context, and passes location permission answers to a hook.
 */
package fr.zenberel.modules.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.navigation.topbar.TopBarConfig;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.common.utils.Logger;

import org.androidannotations.api.builder.FragmentBuilder;

/**
 * A screen of a module. The arguments common to every module (set by BaseModuleFactory) are
 * injected by the generated subclass; the screen describes its top bar in setupTopBarConfig and
 * opens content through the activity that hosts it.
 */
public abstract class AbstractModuleFragment extends Fragment {

    /**
     * Request code that onRequestPermissionsResult matches to tell the location answer from other
     * answers.
     */
    private static final int LOCATION_PERMISSION_REQUEST = 1;

    protected long sourceId;
    protected String overrideTitle;
    protected String topImage;
    protected LocalizedString moduleMessage;
    protected boolean isCustomizable;
    protected String analytics;
    /**
     * 0 means no module theme; inflateViewWithTheme then keeps the inflater's own theme.
     */
    protected int themeId;

    protected UIStateDelegate stateDelegate;

    protected AddToDashboardInterface addToDashboardInterface;

    /**
     * One instance for the screen's whole life; setupTopBarConfig overwrites only what it sets, so
     * other settings made on it carry over to a new view.
     */
    protected final TopBarConfig topBarConfig = new TopBarConfig();

    /** The activity's soft input mode before enableResizeOnInput, restored with the view; null when unchanged. */
    private Integer originalSoftInputMode;

    /**
     * A fragment of the given class, made with the given arguments; null when the class is not one.
     */
    public static AbstractModuleFragment buildInstanceOfClass(String className, Bundle args) {
        try {
            // Needs a public no-argument constructor; a missing class, one that is not a module
            // screen, or a failing constructor all end in the catch and give null.
            AbstractModuleFragment fragment = (AbstractModuleFragment) Class.forName(className).newInstance();
            fragment.setArguments(args);
            return fragment;
        } catch (Exception e) {
            Logger.warn("Cannot create " + className, e);
            return null;
        }
    }

    public long getSourceId() {
        return sourceId;
    }

    public TopBarConfig getTopBarConfig() {
        return topBarConfig;
    }

    /**
     * The title the top bar shows instead of the module's name.
     */
    public void setOverrideTitle(String overrideTitle) {
        this.overrideTitle = overrideTitle;
    }

    public void setAnalytics(String analytics) {
        this.analytics = analytics;
    }

    /**
     * True when the screen has no activity any more, or its activity is closing: answers that come
     * back then have nothing to show.
     */
    public boolean isActivityFinished() {
        return getActivity() == null || getActivity().isFinishing();
    }

    /**
     * Runs the task on the main thread, while the screen still has an activity.
     */
    public void runOnUiThread(Runnable task) {
        if (getActivity() != null) {
            // Runs the task at once when already on the main thread, else posts it; with no
            // activity the task is dropped.
            getActivity().runOnUiThread(task);
        }
    }

    /**
     * Has the window shrink the layout while the keyboard is open, as long as the screen's view
     * exists, so that a form's fields stay reachable.
     */
    protected void enableResizeOnInput() {
        if (getActivity() != null) {
            // Only the first call records the mode, so a second call does not save the resize mode
            // as the one to restore.
            if (originalSoftInputMode == null) {
                originalSoftInputMode = getActivity().getWindow().getAttributes().softInputMode;
            }
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /**
     * Every module screen may add entries to the top bar's menu.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroyView() {
        // Restores only what enableResizeOnInput changed; clearing the field lets the next view
        // record the mode again.
        if (originalSoftInputMode != null && getActivity() != null) {
            getActivity().getWindow().setSoftInputMode(originalSoftInputMode);
        }
        originalSoftInputMode = null;
        super.onDestroyView();
    }

    /**
     * Describes the top bar: by default the overriding title (the module's name) or image, in the
     * theme's colours, with the configured icon on a module's first screen and a back arrow on the
     * others. Subclasses change what they need after calling it.
     */
    protected void setupTopBarConfig(Context context) {
        topBarConfig.setTitle(overrideTitle);
        topBarConfig.setTopImage(topImage);
        // Read from the context's theme: index 0 is the primary colour and 1 the navbar colour,
        // with white and black when the theme lacks them.
        TypedArray attributes = context.obtainStyledAttributes(new int[]{R.attr.zenberel_color_primary, R.attr.zenberel_style_navbar_color});
        int primaryColor = attributes.getColor(0, Color.WHITE);
        topBarConfig.setTopBarBackgroundColor(primaryColor);
        // The status bar takes the same colour as the top bar.
        topBarConfig.setStatusBarBackgroundColor(primaryColor);
        topBarConfig.setTopBarContentColor(attributes.getColor(1, Color.BLACK));
        // A TypedArray must be recycled once it has been read.
        attributes.recycle();
        topBarConfig.setNavigationIconType(isFirstScreen() ? TopBarConfig.NavigationIconType.CONFIG_ICON : TopBarConfig.NavigationIconType.BACK);
    }

    /**
     * Whether this is the first screen of the module, under none that the back key returns to.
     */
    private boolean isFirstScreen() {
        // isAdded is checked before getParentFragmentManager, which throws on a detached fragment.
        // A module shown as the root screen gives CONFIG_ICON; the same screen pushed with
        // addToBackStack makes the count 1 and gives BACK.
        return getParentFragment() == null && isAdded() && getParentFragmentManager().getBackStackEntryCount() == 0;
    }

    /**
     * Describes the top bar once the view exists; what the screen changes in it later stays.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs for every new view, so a screen coming back from the back stack gets its defaults,
        // and a fresh icon choice, again.
        setupTopBarConfig(requireContext());
    }

    /**
     * Has the hosting activity show the top bar as the screen describes it now.
     */
    public void requestNavigationBarsUpdate() {
        // Hosts that are not an AbstractActivity get no call.
        if (getActivity() instanceof AbstractActivity) {
            ((AbstractActivity) getActivity()).onNavigationBarsUpdate(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden screen resumes with its activity too; skipping it leaves the bar to the screen
        // that is actually shown.
        if (!isHidden()) {
            requestNavigationBarsUpdate();
        }
    }

    /**
     * Inflates the layout in the theme that the configuration gives this module, if any.
     */
    protected View inflateViewWithTheme(LayoutInflater inflater, ViewGroup container, @LayoutRes int layoutId) {
        if (themeId != 0) {
            // The wrapper lays the module theme over the current one, while cloneInContext keeps
            // the inflater's factories.
            inflater = inflater.cloneInContext(new ContextThemeWrapper(inflater.getContext(), themeId));
        }
        // Not attached to the container: the caller returns the view and the fragment manager adds
        // it.
        return inflater.inflate(layoutId, container, false);
    }

    /**
     * Handles the back key; true when the screen did so itself.
     */
    public boolean onBackPressed() {
        return false;
    }

    protected void setLoadingState(boolean active) {
        if (getActivity() instanceof AbstractActivity) {
            ((AbstractActivity) getActivity()).setLoadingState(active);
        }
    }

    protected void showToast(String message, int duration) {
        // There is no context once the screen is detached; the toast is then skipped.
        if (getContext() != null) {
            Toast.makeText(getContext(), message, duration).show();
        }
    }

    public void setAddToDashboardInterface(AddToDashboardInterface addToDashboardInterface) {
        this.addToDashboardInterface = addToDashboardInterface;
    }

    /**
     * Shows a screen over this one, through the hosting activity.
     */
    public void startFragment(FragmentBuilder<?, ?> builder) {
        startFragment((Fragment) builder.build());
    }

    public void startFragment(Fragment fragment) {
        // requireContext throws when the screen is detached.
        Config.showUi(requireContext(), fragment);
    }

    public void openFragment(Fragment fragment) {
        startFragment(fragment);
    }

    /**
     * Closes removeCount screens, the last ones opened, then shows the given screen as
     * Config.showUi takes it.
     */
    public void showUi(Object ui, int removeCount) {
        Context context = getContext();
        if (context != null) {
            // Closing comes before showing, so with 2 the two last screens go and the new one
            // takes their place; 0 or less closes nothing.
            if (removeCount > 0) {
                removeFragment(removeCount);
            }
            Config.showUi(context, ui);
        }
    }

    /**
     * Closes the given number of screens, the last ones opened.
     */
    public void removeFragment(int count) {
        // A host that is not a ModuleFragmentListener closes nothing.
        if (getActivity() instanceof ModuleFragmentListener) {
            ((ModuleFragmentListener) getActivity()).removeFragment(count);
        }
    }

    public boolean canRedirectDataModel(Object dataModel) {
        // Resolves the screen only to test it, and nothing is shown; no context answers false.
        return getContext() != null && Config.getInstance().getDataModelUi(getContext(), dataModel, null) != null;
    }

    public boolean canRedirectDataModel(BaseItem item, Action action) {
        return getContext() != null && Config.getInstance().getDataModelUi(getContext(), item, action) != null;
    }

    /**
     * Shows the screen of a content item or a link, as Config.getDataModelUi finds it.
     */
    public void redirectDataModel(Object dataModel) {
        Context context = getContext();
        if (context != null) {
            Config.showUi(context, Config.getInstance().getDataModelUi(context, dataModel, null));
        }
    }

    /**
     * Shows the screen of the item for the action, after closing removeCount screens.
     */
    public void redirectDataModel(BaseItem item, int removeCount, Action action) {
        Context context = getContext();
        if (context != null) {
            Object ui = Config.getInstance().getDataModelUi(context, item, action);
            // Screens are closed only when one was found for the item, so an item with no screen
            // leaves the stack as it was.
            if (ui != null && removeCount > 0) {
                removeFragment(removeCount);
            }
            Config.showUi(context, ui);
        }
    }

    /**
     * True when the location permission is granted; otherwise asks for it and answers through
     * onRequestLocationPermissionResult.
     */
    protected boolean requestLocationPermission() {
        if (checkLocationPermission()) {
            return true;
        }
        // Asks for fine and coarse location together; the answer comes back with
        // LOCATION_PERMISSION_REQUEST.
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_REQUEST);
        return false;
    }

    /**
     * True when the location permission is granted; does not ask for it.
     */
    protected boolean checkLocationPermission() {
        // Only fine location counts, so a user who granted coarse alone gets false.
        return ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when every one of the permissions is granted; does not ask for them.
     */
    protected boolean checkPermissions(String... permissions) {
        // Stops at the first missing permission; with no permissions given, it answers true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Does nothing by default; subclasses that ask for location override it.
     */
    protected void onRequestLocationPermissionResult(boolean granted) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION_REQUEST) {
            // Only the first result counts, that of fine location, which was asked first; an empty
            // array, as when the request is cancelled, gives false.
            onRequestLocationPermissionResult(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }
}
