/*
 * Drives the add-or-edit form of a ski pass. onCreate resets the shared chosen-station state and,
 * for an edit, loads the stored pass and its station. afterViews either fills a read-only form or
 * wires the resort button and the number field. Choosing a resort goes through StationHelper's
 * static state: the click raises the choosing flag and opens the stations list, and onResume takes
 * the chosen station and clears the flag. Every number change re-formats the preview and rebuilds
 * the options menu, which shows Save only while isValid holds; saving stores the pass, refreshes
 * the passes' media and then navigates back.
 */
package fr.zenberel.skiplus.modules.activity.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.skiplus.modules.activity.R;
import fr.zenberel.skiplus.modules.stations.ui.fragment.StationsListTabFragment_;
import fr.zenberel.skiplus.modules.tracking.core.model.media.CallbackMedia;
import fr.zenberel.skiplus.modules.tracking.core.model.media.MediaObject;
import fr.zenberel.skiplus.modules.tracking.core.model.rfid.SkiPass;
import fr.zenberel.skiplus.modules.tracking.core.model.rfid.SkiPassEditText;
import fr.zenberel.skiplus.modules.tracking.core.model.rfid.SkiPassFormat;
import fr.zenberel.skiplus.modules.tracking.core.model.rfid.SkiPassManager;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Station;
import fr.zenberel.skiplus.modules.trackingcore.core.model.StationHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingDBHelper;

import java.util.ArrayList;

/**
 * The form of a ski pass: its name, its resort (picked in the stations list) and its number,
 * typed in the mask of the resort's pass format. The argument "skiPassUUID" names a stored pass,
 * whose name alone can then change. Saving stores the pass, fetches the media of the passes and
 * goes back.
 */
public class ForfaitFragment extends AbstractModuleFragment {

    EditText nameEditText;

    View skiPassIdBlock;

    SkiPassEditText numberEditText;

    TextView numberFormattedTextView;

    View resortBlock;

    TextView resortButton;

    private SkiPass skiPass;

    private Station station;

    /**
     * A process-unique id created per instance, used both to add the Save item and to recognise it
     * when selected.
     */
    private final int saveButtonId = View.generateViewId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A resort chosen for an earlier form is not this one's.
        StationHelper.setChosenStation(null);
        // Without the argument, or when no stored pass matches it, skiPass stays null and the form
        // runs in add mode.
        if (getArguments() != null && getArguments().getString("skiPassUUID") != null) {
            skiPass = SkiPassManager.getInstance(getActivity()).getCurrentSkiPass(getArguments().getString("skiPassUUID"));
            if (skiPass != null) {
                // The station is loaded so format() can display the stored number in that
                // station's pass format.
                station = TrackingDBHelper.getInstance(getActivity()).getStationWithId(skiPass.getStationId());
            }
        }
    }

    @Override
    protected void setupTopBarConfig(Context context) {
        super.setupTopBarConfig(context);
        topBarConfig.setTitle(getString(skiPass == null ? R.string.sp_skipass_add_title : R.string.sp_skipass_edit_title));
    }

    protected void afterViews() {
        if (skiPass != null) {
            // A stored pass keeps its resort and number: only its name changes.
            nameEditText.setText(skiPass.getName());
            skiPassIdBlock.setVisibility(View.GONE);
            resortButton.setEnabled(false);
            // The stored number is shown formatted with '-' as separator, in the mask of the
            // station's format, since the number field itself is hidden.
            numberFormattedTextView.setText(format().format(skiPass.getPassId(), "-"));
        } else {
            resortButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Raised before opening the list; onResume lowers it again on the way back,
                    // whether or not a resort was picked.
                    StationHelper.setIsChoosingStation(true);
                    startFragment(StationsListTabFragment_.builder());
                }
            });
            numberEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every edit re-formats the preview and rebuilds the menu, so the Save item
                    // appears as soon as the number validates.
                    updateNumber();
                }
            });
        }
        showStation();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A picked resort is applied only to a new pass; an edited pass keeps the station it was
        // stored with.
        if (StationHelper.getChosenStation() != null && skiPass == null) {
            station = StationHelper.getChosenStation();
        }
        StationHelper.setIsChoosingStation(false);
        showStation();
    }

    private SkiPassFormat format() {
        // With no resort picked yet, SkiPassFormat.get(0) gives the format used for the mask and
        // validation.
        return SkiPassFormat.get(station != null ? station.getPhotoRFID() : 0);
    }

    private void showStation() {
        // Guards calls arriving before the views are bound.
        if (resortButton == null) {
            return;
        }
        resortButton.setText(station != null ? station.getName() : getString(R.string.sp_skipass_choose_resort));
        if (skiPass == null) {
            // The limit is on the unformatted length, since the user types the bare number and
            // separators appear only in the preview; replacing the filters on each call makes a
            // change of resort change the limit.
            numberEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(format().getUnformattedMaxLength())});
            numberEditText.setHint(format().mask);
            // Refreshes the preview and the menu for the new format, since a number valid for one
            // resort may not be for another.
            updateNumber();
        }
    }

    private void updateNumber() {
        numberFormattedTextView.setText(format().format(numberEditText.getText().toString(), "-"));
        if (getActivity() != null) {
            // Makes the system call onCreateOptionsMenu again, which adds or drops Save according
            // to isValid; skipped while the fragment is detached.
            getActivity().invalidateOptionsMenu();
        }
    }

    private boolean isValid() {
        // An edited pass is always valid because only its name changes; a new pass needs a resort
        // and a number that its format validates. The name is not checked in either case.
        return skiPass != null || (station != null && numberEditText != null && format().validate(numberEditText.getText().toString()));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (isValid()) {
            menu.add(0, saveButtonId, 0, R.string.sp_skipass_save)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Validity is checked again because the menu may still show Save from before the last
        // change.
        if (item.getItemId() == saveButtonId && isValid()) {
            String name = nameEditText.getText().toString();
            if (skiPass != null) {
                // Rebuilt from the stored station and number with the new name, so only the name
                // differs from what was stored.
                SkiPassManager.getInstance(getActivity()).modifySkiPass(new SkiPass(skiPass.getStationId(), skiPass.getPassId(), name));
            } else {
                // The number is stored as typed, without the separators shown in the preview.
                SkiPassManager.getInstance(getActivity()).modifySkiPass(new SkiPass(station.getId(), numberEditText.getText().toString(), name));
            }
            // Loading stays on until the media callback returns; the screen then closes whether or
            // not succeeded is true.
            setLoadingState(true);
            downloadContent(new CallbackMedia() {
                @Override
                public void done(Boolean succeeded, ArrayList<MediaObject> result, Exception cause) {
                    // UI work goes through runOnUiThread, so the callback may be delivered on any
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment may have been detached during the download, in which
                            // case there is no activity to go back from.
                            if (getActivity() == null) {
                                return;
                            }
                            setLoadingState(false);
                            getActivity().onBackPressed();
                        }
                    });
                }
            });
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the photos and videos of every pass from the server.
     */
    protected void downloadContent(CallbackMedia callback) {
        SkiPassManager.getInstance(getActivity()).getSkiPasses(true, callback);
    }
}
