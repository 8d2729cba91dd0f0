/*
 * Newsletter sign-up screen. After the views are bound, the labels are filled with the app name.
 * The send button checks last name, first name and mail, in that order, stopping at the first
 * failure and putting an error on that field, and then requires at least one checkbox. A valid
 * form turns on the loading state and sends a NewslettersData through the manager. On success the
 * registration is recorded and the screen is removed; on failure the error is logged, loading is
 * turned off and a generic error dialog is shown.
 */
package fr.zenberel.modules.newsletter;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.SettingsManager;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.utils.DialogUtils;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.newsletter.core.NewslettersManager;
import fr.zenberel.modules.newsletter.core.model.NewslettersData;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

public class NewsLetterFragment extends AbstractModuleFragment {

    @ViewById(resName = "newsLetterQuestion")
    TextView question;

    @ViewById(resName = "newsLetterCheckbox1")
    CheckBox station;

    @ViewById(resName = "newsLetterCheckbox2")
    CheckBox partenaire;

    /**
     * Each fragment instance gets its own manager, and newsLetterOk sets its source id before
     * every send.
     */
    NewslettersManager manager = new NewslettersManager();

    @ViewById(resName = "mailEditText")
    EditText mail;

    @ViewById(resName = "firstNameEditText")
    EditText firstName;

    @ViewById(resName = "lastNameEditText")
    EditText lastName;

    @Bean
    SettingsManager settingsManager;

    @Override
    protected void setupTopBarConfig(Context context) {
        super.setupTopBarConfig(context);
        topBarConfig.setTitle(getString(R.string.lp_newsletter_actionbar_title));
    }

    @AfterViews
    void afterViews() {
        Logger.debug("source id " + sourceId);
        String appName = getString(R.string.app_name);
        // Each of the three strings takes the app name as its format argument.
        question.setText(getString(R.string.lp_newsletter_question, appName));
        station.setText(getString(R.string.lp_newsletter_yes_1, appName));
        partenaire.setText(getString(R.string.lp_newsletter_yes_2, appName));
    }

    @Click(resName = "sendNewsLetter")
    void newsLetterOk() {
        // Set on every click, so the manager always uses the fragment's current sourceId.
        manager.setSourceId(sourceId);

        final String firstNameValue = firstName.getText().toString();
        final String lastNameValue = lastName.getText().toString();
        final String mailValue = mail.getText().toString();
        // The order of the checks decides which error is shown. For example, when both names are
        // empty, only the last-name field gets an error and nothing is sent.
        if (!StringUtils.hasLength(lastNameValue)) {
            lastName.setError(getActivity().getString(R.string.lp_newsletter_set_your_lastname));
            return;
        }

        if (!StringUtils.hasLength(firstNameValue)) {
            firstName.setError(getActivity().getString(R.string.lp_newsletter_set_your_firstname));
            return;
        }

        if (!StringUtils.hasLength(mailValue)) {
            mail.setError(getActivity().getString(R.string.lp_newsletter_set_your_mail));
            return;
        }

        // The format check runs only after the emptiness check, so an empty field shows the "set
        // your mail" message, not the format error.
        if (!StringUtils.isValidMail(mailValue)) {
            mail.setError(getString(R.string.wrong_mail_format));
            return;
        }

        // When both boxes are unchecked, only a dialog is shown. No request is made and the
        // loading state is not turned on.
        if (!station.isChecked() && !partenaire.isChecked()) {
            DialogUtils.showErrorDialog(getActivity(), getString(R.string.lp_newsletter_error_select_checkbox, getString(R.string.app_name)));
        } else {
            // Loading turns on just before the request. sendOk turns it off on success and
            // onDataNotRetrieved turns it off on failure.
            setLoadingState(true);
            Logger.debug("sending " + station.isChecked() + " " + partenaire.isChecked());
            send(new NewslettersData(firstNameValue, lastNameValue, mailValue, station.isChecked(), partenaire.isChecked()));
        }
    }

    void send(final NewslettersData data) {
        manager.sendNewsletterData(data, new ApiCache.Callback<Boolean>() {
            @Override
            public void onDataRetrieved(Boolean model, DateTime lastUpdate, boolean wasInCache, Exception error) {
                FragmentActivity fragmentActivity = getActivity();
                if (fragmentActivity != null) {
                    NewsLetterUtil.userRegisteredToNewsletter(fragmentActivity);
                }
                sendOk();
            }

            @Override
            public void onDataNotRetrieved(Exception e) {
                Logger.warn("Can't send newsletters data %s", e, data);
                setLoadingState(false);
                showRequestError();
            }
        });
    }

    @UiThread
    protected void showRequestError() {
        DialogUtils.showErrorDialog(getActivity(), getString(R.string.rest_errorGeneric));
    }

    @UiThread
    void sendOk() {
        setLoadingState(false);
        removeFragment(1);
    }
}
