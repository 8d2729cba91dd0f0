/*
 * Signs the app's logged-in profile into the tracking service, then updates the local tracking
 * database, and reports the result through OnAuthListener. synchroniseUserData is both the entry
 * point and the point of return: the email dialog and the terms dialog each call it again after
 * the user answers. The flow therefore repeats until the user cancels, the sync fails or it
 * succeeds. The profile and cguAcceptDate fields carry state between these rounds. The stored
 * context is used to build AlertDialogs and to show the terms fragment.
 */
package fr.zenberel.modules.skiplus.core;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.ui.SimpleTextFragment;
import fr.zenberel.modules.common.ui.SimpleTextFragment_;
import fr.zenberel.modules.common.utils.DialogUtils;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.common.utils.ThreadUtils;
import fr.zenberel.modules.login.core.LoginManager;
import fr.zenberel.modules.login.core.model.Profile;
import fr.zenberel.modules.skiplus.R;
import fr.zenberel.skiplus.modules.core.core.SkiPlusLoginManager;
import fr.zenberel.skiplus.modules.core.core.model.User;
import fr.zenberel.skiplus.modules.tracking.core.rest.exception.CGUNotAcceptedException;
import fr.zenberel.skiplus.modules.tracking.core.services.TrackingDBService;
import fr.zenberel.skiplus.modules.trackingcore.core.model.ConfigHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingDBHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.UserHelper;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class SkiPlusManager {
    Context context;
    OnAuthListener listener;
    /**
     * Chooses how the terms are shown when the user asks to read them: in an AlertDialog when
     * true, as a SimpleTextFragment when false.
     */
    boolean displayCguInDialog;
    Profile profile = null;
    /**
     * Null until the terms are accepted. Nothing here clears it, so once set, each later
     * synchroniseUserData call on this instance goes through login and sends this date.
     */
    private DateTime cguAcceptDate = null;

    LoginManager loginManager;
    SkiPlusLoginManager skiPlusLoginManager;
    TrackingDBService trackingDBService;

    public SkiPlusManager(Context context, boolean displayCguInDialog, OnAuthListener listener){
        this.context = context;
        this.listener = listener;
        this.displayCguInDialog = displayCguInDialog;
        this.loginManager = new LoginManager();
        this.skiPlusLoginManager = new SkiPlusLoginManager(context);
        this.trackingDBService = new TrackingDBService(context);
    }
    
    public void synchroniseUserData(){
        // The loaded profile is kept in a field because the email and terms dialogs read and
        // update it later, the terms dialog also for a known user whom the sync refuses.
        profile = this.loginManager.loadProfile();
        // A missing profile cancels the flow. A known current user with no pending acceptance only
        // needs the database update. Everyone else goes through login.
        if (profile == null) {
            listener.onCanceled();
        } else if (UserHelper.hasCurrentUser(context) && cguAcceptDate == null) {
            updateData();
        } else {
            // Once the terms are accepted, the user logs in again to send the acceptance date.
            if (profile.getEmail() == null) {
                // askEmail saves the entered email and then calls this method again.
                askEmail();
            } else {
                // cguAcceptDate is null here unless the user has just accepted the terms.
                skiPlusLoginManager.login(profile, cguAcceptDate, new SkiPlusLoginManager.LoginCallback() {
                    @Override
                    public void onSucceed(User skiPlusUser) {
                        // The returned user is stored and made current before the database update
                        // starts.
                        addSkiPlusUser(skiPlusUser);
                        updateData();
                    }

                    @Override
                    public void onFailed() {
                        listener.onFailed();
                    }

                    @Override
                    public void onCCUAcceptanceNeeded() {
                        // askCGUAcceptation calls synchroniseUserData again once the terms are
                        // accepted.
                        askCGUAcceptation();
                    }
                });
            }

        }
    }
    
    /**
     * The update runs on a background thread with no delay. Every listener callback and dialog
     * from here is posted back to the UI thread.
     */
    private void updateData() {
        ThreadUtils.executeOnBackground(() -> {
            try {
                trackingDBService.updateDatabase(() -> ThreadUtils.executeOnUi(() -> {
                    listener.onSucceed();
                }));
            } catch (CGUNotAcceptedException e) {
                // A refused sync opens the terms dialog instead of reporting a failure.
                ThreadUtils.executeOnUi(this::askCGUAcceptation);
            } catch (Throwable e) {
                Logger.warn("", e);
                ThreadUtils.executeOnUi(() -> listener.onFailed());
            }
        }, 0);

    }

    /**
     * Asks for an email address when the profile has none. The input type turns off suggestions
     * for this field.
     */
    private void askEmail() {
        final EditText input = new EditText(context);
        input.setHint(R.string.lp_skiplus_missing_email_placeholder);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.lp_skiplus_missing_email_title);
        builder.setMessage(R.string.lp_skiplus_missing_email_detail);
        builder.setView(input);
        // The positive button gets a null listener, and its click handler is replaced once the
        // dialog is shown. This way an invalid address leaves the dialog open instead of the
        // dialog closing on the click.
        builder.setPositiveButton(R.string.lp_skiplus_missing_email_done_btn, null);
        builder.setNegativeButton(R.string.lp_skiplus_missing_email_cancel_btn, (dialog, which) -> dialog.cancel());
        // The cancel button and the back key both cancel the dialog and report onCanceled.
        // dismiss() on a valid address does not trigger this listener.
        builder.setOnCancelListener(dialog -> listener.onCanceled());

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(dialog1 -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view -> {
            if (StringUtils.isValidMail(input.getText().toString())){
                dialog.dismiss();
                profile.setEmail(input.getText().toString());
                // The profile is saved before synchroniseUserData runs again, because that method
                // reloads it from loginManager; without the save the reloaded profile would still
                // have no email and the dialog would reappear.
                loginManager.saveProfile(profile);
                synchroniseUserData();
            } else {
                // The email dialog stays open behind the error message, so the user can correct
                // the address.
                DialogUtils.simpleDialog(context,context.getString(R.string.lp_skiplus_missing_email_not_valide_title),context.getString(R.string.lp_skiplus_missing_email_not_valide_message));
            }
        }));
        dialog.show();
    }

    /**
     * profile is not null here, because every path to this method first passes through
     * synchroniseUserData with a loaded profile.
     */
    private void askCGUAcceptation() {
        //From SkiPlus we need CGU validation
        if ("SKIPLUS".equals(profile.getProviderType()) || "FACEBOOK".equals(profile.getProviderType()) ) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.lp_skiplus_cgu_not_accepted_title);
            builder.setMessage(R.string.lp_skiplus_cgu_not_accepted_detail);
            builder.setPositiveButton(R.string.lp_skiplus_cgu_not_accepted_accept_btn, (dialog, which) -> {
                cguAcceptDate = DateTime.now().withZone(DateTimeZone.UTC);
                // With cguAcceptDate now set, the next round goes through login even for a known
                // current user.
                synchroniseUserData();
            });
            builder.setNeutralButton(R.string.lp_skiplus_cgu_not_accepted_read_btn, (dialog, which) -> {
                String title = context.getString(R.string.lp_skiplus_cgu_title);
                String content = context.getString(R.string.lp_skiplus_cgu_detail);

                if (displayCguInDialog){
                    // Show the CGU in a dialog, then ask again for acceptance
                    AlertDialog.Builder cguDialog = new AlertDialog.Builder(context);
                    cguDialog.setTitle(title);
                    cguDialog.setMessage(content);
                    // After the user closes the terms text, the acceptance prompt is shown again.
                    cguDialog.setPositiveButton(android.R.string.ok, (dialog1, which1) -> askCGUAcceptation());
                    cguDialog.create().show();
                } else {
                    SimpleTextFragment fragment = SimpleTextFragment_.builder().title(title).content(content).build();
                    Config.showUi(context,fragment);
                }

            });
            // Declining cancels the dialog, which reports onCanceled through the cancel listener.
            builder.setNegativeButton(R.string.lp_skiplus_cgu_not_accepted_decline_btn, (dialog, which) -> dialog.cancel());
            builder.setOnCancelListener(dialog -> listener.onCanceled());
            builder.create().show();
        } else {
            cguAcceptDate = DateTime.now().withZone(DateTimeZone.UTC);
            synchroniseUserData();
        }
    }

    /**
     * Copies the login result into the tracking-core User model, mapping name to lastname and lang
     * to language.
     */
    private void addSkiPlusUser(User skiPlusUser) {
        fr.zenberel.skiplus.modules.trackingcore.core.model.User user = new fr.zenberel.skiplus.modules.trackingcore.core.model.User();
        user.setId(skiPlusUser.getId());
        user.setEmail(skiPlusUser.getEmail());
        user.setProviderUserId(skiPlusUser.getProviderUserId());
        user.setFirstname(skiPlusUser.getFirstname());
        user.setLastname(skiPlusUser.getName());
        user.setLanguage(skiPlusUser.getLang());

        // A user already stored with this id keeps its existing record and is not overwritten.
        if (TrackingDBHelper.getInstance(context).searchUserWithId(user.getId()) == null) {
            TrackingDBHelper.getInstance(context).addUser(user);
        }

        // The user becomes current even when it already existed, so later calls see hasCurrentUser
        // as true.
        UserHelper.setCurrentUserId(user.getId(), context);

        //Reinitialize timestamps
        ConfigHelper.getInstance(context).setTimestampForBadge(0);
        ConfigHelper.getInstance(context).setTimestampForChallenge(0);
        ConfigHelper.getInstance(context).setTimestampForStation(0);
    }

    /**
     * Receives the final outcome of synchroniseUserData. updateData posts its callbacks to the UI
     * thread, and the dialog callbacks run on it.
     */
    public interface OnAuthListener {
        void onCanceled();
        void onSucceed();
        void onFailed();
    }

}
