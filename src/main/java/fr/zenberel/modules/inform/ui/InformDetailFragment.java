/*
 * Shows one report sheet and lets the user edit it while it is still a draft. It fills in the
 * category labels, then builds photo, address and description blocks in the order the category
 * lists its sections, and adds read-only service note and internal description blocks when those
 * texts are not empty. The sheet and profile are shared mutable state: text watchers, the location
 * listener, the map and activity results all write into them. onPause hands them back to the
 * manager while the sheet is editable, and send clears the sheet once the server accepts the
 * report. Before sending, validate checks mandatory fields, then email, phone and postcode, and
 * finally asks the user to confirm an address that was found automatically.
 */
package fr.zenberel.modules.inform.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.DateUtils;
import fr.zenberel.modules.common.utils.DialogUtils;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.utils.MapUtils;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.common.utils.UiUtils;
import fr.zenberel.modules.inform.R;
import fr.zenberel.modules.inform.core.InformManager;
import fr.zenberel.modules.inform.core.model.InformCategory;
import fr.zenberel.modules.inform.core.model.InformConfiguration;
import fr.zenberel.modules.inform.core.model.InformSheet;
import fr.zenberel.modules.inform.core.model.SectionType;
import fr.zenberel.modules.inform.core.model.Status;
import fr.zenberel.modules.inform.core.model.UserProfile;
import fr.zenberel.modules.inform.ui.adapter.AddressAdapter;
import fr.zenberel.modules.inform.ui.adapter.PhotoAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

public class InformDetailFragment extends AbstractModuleFragment implements OnMapReadyCallback {

	/**
	 * Appended to a block title when the category marks that block as required, e.g. the address
	 * title becomes the address label followed by " (*)".
	 */
	private static final String MANDATORY = " (*)";
	/**
	 * Request codes that route results in onActivityResult and onRequestPermissionsResult, so each
	 * one must stay distinct from the others.
	 */
	public static final int REQUEST_IMAGE_CAPTURE = 454;
	public static final int REQUEST_PICK_IMAGE = 684;
	private static final int REQUEST_PERMISSION_FROM_CAMERA_CODE = 1657;
	private static final int REQUEST_POSITION = 654;

	/**
	 * Must be set before onCreateView: it is copied to the manager there, hides the contact block,
	 * and lets validate skip the agreement checkbox.
	 */
	boolean authenticated = false;

	/**
	 * Null unless an ADDRESS section was built; validate and afterViews treat null as "no address
	 * block".
	 */
	private TextView address;
	private GoogleMap map;
	private EditText description;
	private TextView descriptionNumber;
	private TextView joinedPhotoNumber;
	private CheckBox rgpdAgreement;
	private RecyclerView photos;
	private PhotoAdapter photoAdapter;
	private LocationManager locationManager;
	/**
	 * Computed once in onCreateView and not recomputed when an editor changes the status.
	 */
	private boolean editable;
	/**
	 * Camera output target, created lazily as "pick/tmp.jpg" under the app files directory and
	 * reused for every capture.
	 */
	private File tmpFile;

	InformManager manager;
	/**
	 * configuration and category are read without null checks in onCreateView and send, so both
	 * need a value before the view is created.
	 */
	protected InformConfiguration configuration;
	protected InformSheet sheet;
	protected UserProfile profile;
	protected InformCategory category;
	View loading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		enableResizeOnInput();

		locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);

		manager = new InformManager(getContext());
		manager.setAuthenticated(authenticated);

		// A sheet set by the caller takes precedence; otherwise the manager's current (saved)
		// sheet is edited.
		if (sheet == null) {
			sheet = manager.getCurrentSheet();
		}
		profile = manager.getProfile();
		// A sheet with no status, or with status DRAFT, is editable. So any read-only sheet has a
		// non-null status, which updateStatus relies on.
		editable = sheet.getStatus() == null || "DRAFT".equals(sheet.getStatus().getStatus());

		View view = inflater.inflate(R.layout.lp_inform_detail_fragment, container, false);

		TextView cat = (TextView) view.findViewById(R.id.categoryName);
		// Entry 0 of the list for the sheet's category is shown as the category and entry 1 as the
		// subcategory. With a single entry the subcategory group is hidden; with none, both labels
		// keep their layout text.
		ArrayList<InformCategory> cats = configuration.getCategories(sheet.getCategory());
		if (cats.size() >= 1) cat.setText(cats.get(0).getName());
		TextView subcat = (TextView) view.findViewById(R.id.subCategoryName);
		if (cats.size() >= 2) subcat.setText(cats.get(1).getName());
		else view.findViewById(R.id.subCategoryGroup).setVisibility(View.GONE);

		// Blocks are appended in the category's section order; section types other than PHOTO,
		// ADDRESS and DESCRIPTION add nothing.
		ViewGroup blocks = view.findViewById(R.id.blocks);
		if (CollectionUtils.hasItems(category.getSections())) {
			for (SectionType section : category.getSections()) {
				switch (section) {
					case PHOTO:
						createPhotoBlock(blocks);
						break;
					case ADDRESS:
						createAddressBlock(blocks);
						break;
					case DESCRIPTION:
						createDescriptionBlock(blocks);
						break;
				}
			}
		}
		// These two come after the category sections, and each is added only when its text is not
		// empty.
		createServiceNoteBlock(blocks);
		createInternalDescriptionBlock(blocks);

		rgpdAgreement = view.findViewById(R.id.rgpdAgreement);

		// Contact fields appear only for an editable sheet with an anonymous user. Each keystroke
		// is written straight into profile, which onPause saves and validate checks.
		if (!editable || authenticated) {
			view.findViewById(R.id.contactBlock).setVisibility(View.GONE);
		} else {
			TextView lastName = (TextView) view.findViewById(R.id.lastName);
			lastName.setText(profile.getLastName());
			lastName.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable editable) {
				}

				public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
				}

				public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
					profile.setLastName(charSequence.toString());
				}
			});
			TextView firstName = (TextView) view.findViewById(R.id.firstName);
			firstName.setText(profile.getFirstName());
			firstName.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable editable) {
				}

				public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
				}

				public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
					profile.setFirstName(charSequence.toString());
				}
			});
			TextView email = (TextView) view.findViewById(R.id.email);
			email.setText(profile.getEmail());
			email.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable editable) {
				}

				public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
				}

				public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
					profile.setEmail(charSequence.toString());
				}
			});
			TextView phone = (TextView) view.findViewById(R.id.phone);
			phone.setText(profile.getPhone());
			phone.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable editable) {
				}

				public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
				}

				public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
					profile.setPhone(charSequence.toString());
				}
			});
		}

		// Must run after editable is known; changeStatus calls it again to redraw the block after
		// a successful update.
		updateStatus(view);

		// Bouton envoyer
		TextView sendButton = (TextView) view.findViewById(R.id.send);
		// Read-only sheets get no send button, so validate and send only ever run on editable
		// sheets.
		if (editable) sendButton.setOnClickListener(view12 -> validate());
		else sendButton.setVisibility(View.GONE);

		loading = view.findViewById(R.id.loading);

		return view;
	}

	/**
	 * Editable sheets hide the status block. Otherwise it shows the creation date and the status
	 * title on its own background colour, and only an EDITOR role can tap the status to change it.
	 */
	final void updateStatus(View view) {
		if (editable) {
			view.findViewById(R.id.statusBlock).setVisibility(View.GONE);
		} else {
			((TextView) view.findViewById(R.id.date)).setText(getString(R.string.lp_inform_create_on, DateUtils.formatShortDate(sheet.getDate())));
			TextView status = view.findViewById(R.id.status);
			status.setText(sheet.getStatus().getStatusTitle());
			status.setBackgroundColor(sheet.getStatus().getStatusBGColor());
			if (sheet.getRole() == InformSheet.Role.EDITOR)
				status.setOnClickListener(v -> changeStatus());
		}
	}

	/**
	 * The adapter receives this fragment so it can call getPhoto and removePhoto. The counter view
	 * is kept in a field because refreshPhotos updates it after every add or remove.
	 */
	private void createPhotoBlock(ViewGroup blocks) {
		View photoBlock = LayoutInflater.from(blocks.getContext()).inflate(R.layout.lp_inform_block_photo, blocks, false);
		blocks.addView(photoBlock);
		TextView joinedPhotoTitle = (TextView) photoBlock.findViewById(R.id.joinedPhotosTitle);
		if (category.isPhotoMandatory())
			joinedPhotoTitle.setText(getString(R.string.lp_inform_joined_photos) + MANDATORY);
		// Compteur de photo
		joinedPhotoNumber = (TextView) photoBlock.findViewById(R.id.joinedPhotoNumber);
		photoAdapter = new PhotoAdapter(this, sheet, editable);
		photos = (RecyclerView) photoBlock.findViewById(R.id.photos);
		photos.setHasFixedSize(true);
		photos.setAdapter(photoAdapter);
		View photosBlock = photoBlock.findViewById(R.id.photoGroup);
		// A read-only sheet without photos hides the whole photo group instead of showing an empty
		// list.
		if (!editable && sheet.getPhotos().size() == 0) photosBlock.setVisibility(View.GONE);
		refreshPhotos();
	}

	/**
	 * The address text is filled at once by refreshPosition. The lite-mode map is added as a child
	 * fragment, and the map itself arrives later through onMapReady, which calls refreshPosition
	 * again.
	 */
	private void createAddressBlock(ViewGroup blocks) {
		View addressBlock = LayoutInflater.from(blocks.getContext()).inflate(R.layout.lp_inform_block_address, blocks, false);
		blocks.addView(addressBlock);
		TextView addressTitle = (TextView) addressBlock.findViewById(R.id.addressTitle);
		if (category.isAddressMandatory())
			addressTitle.setText(getString(R.string.lp_inform_address) + MANDATORY);
		address = (TextView) addressBlock.findViewById(R.id.address);
		TextView modify = (TextView) addressBlock.findViewById(R.id.modifyAddress);
		if (editable) modify.setOnClickListener(view1 -> modifyAddress());
		else modify.setVisibility(View.GONE);
		SupportMapFragment mapFragment = SupportMapFragment.newInstance(new GoogleMapOptions().liteMode(true).mapToolbarEnabled(false));
		getChildFragmentManager().beginTransaction().add(R.id.map_container, mapFragment).commit();
		mapFragment.getMapAsync(this);

		refreshPosition();
	}

	/**
	 * The counter under the description shows the current length against 500, e.g. a 42-character
	 * text shows "42 / 500".
	 */
	private void createDescriptionBlock(ViewGroup blocks) {
		View descBlock = LayoutInflater.from(blocks.getContext()).inflate(R.layout.lp_inform_block_description, blocks, false);
		blocks.addView(descBlock);
		TextView title = descBlock.findViewById(R.id.descriptionTitle);
		if (category.isDescriptionMandatory())
			title.setText(getString(R.string.lp_inform_description) + MANDATORY);
		descriptionNumber = descBlock.findViewById(R.id.descriptionNumber);
		description = descBlock.findViewById(R.id.description);
		if (editable) {
			description.setFocusable(true);
			description.setFocusableInTouchMode(true);
			// The watcher is attached before setText below, so loading the saved text also fires
			// it and writes that text back into the sheet.
			description.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable editable) {
				}

				public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
				}

				public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
					sheet.setDescription(description.getText().toString());
					refreshDescriptionNumber();
				}
			});
		}
		description.setText(sheet.getDescription());
		// Needed for read-only sheets, where no watcher exists to update the counter.
		refreshDescriptionNumber();
	}

	private void createServiceNoteBlock(ViewGroup blocks) {
		if (StringUtils.isEmpty(sheet.getServiceNote())) return;

		// Reuses the description layout for display only: the title is replaced and the character
		// counter is hidden.
		View noteBlock = LayoutInflater.from(blocks.getContext()).inflate(R.layout.lp_inform_block_description, blocks, false);
		blocks.addView(noteBlock);
		TextView title = noteBlock.findViewById(R.id.descriptionTitle);
		title.setText(R.string.lp_inform_service_note);
		EditText note = noteBlock.findViewById(R.id.description);
		note.setText(sheet.getServiceNote());
		noteBlock.findViewById(R.id.descriptionNumber).setVisibility(View.GONE);
	}

	private void createInternalDescriptionBlock(ViewGroup blocks) {
		if (StringUtils.isEmpty(sheet.getInternalDescription())) return;

		View noteBlock = LayoutInflater.from(blocks.getContext()).inflate(R.layout.lp_inform_block_description, blocks, false);
		blocks.addView(noteBlock);
		TextView title = noteBlock.findViewById(R.id.descriptionTitle);
		title.setText(R.string.lp_inform_internal_description);
		EditText note = noteBlock.findViewById(R.id.description);
		note.setText(sheet.getInternalDescription());
		noteBlock.findViewById(R.id.descriptionNumber).setVisibility(View.GONE);
	}

	@Override
	protected void setupTopBarConfig(Context context) {
		super.setupTopBarConfig(context);
		topBarConfig.setTitle(getString(R.string.lp_inform_detail_title));
	}

	/**
	 * Location is requested only for an editable sheet that has an address block. If permission is
	 * already granted the user is located at once; otherwise onRequestLocationPermissionResult
	 * locates the user once it is granted.
	 */
	void afterViews() {
		manager.setSourceId(sourceId);

		if (sheet != null) {
			if (editable && address != null) {
				if (requestLocationPermission()) localizeUser();
			}
		}
	}

	/**
	 * Opens the position picker preloaded with the current point and address; its answer comes
	 * back under REQUEST_POSITION.
	 */
	private void modifyAddress() {
		startActivityForResult(PositionActivity_.intent(getActivity()).location(sheet.getLatLng()).address(sheet.getAddress()).get(), REQUEST_POSITION);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Stops any pending single location update so no fix arrives while the fragment is paused.
		if (locationManager != null)
			locationManager.removeUpdates(locationListener);

		// Saves work in progress; after a successful send the sheet is null, so nothing is saved
		// again.
		if (sheet != null && editable) {
			manager.setCurrentSheet(sheet);
			manager.setProfile(profile);
		}
	}

	/**
	 * The mandatory test counts a block only if its view was built (non-null field), so a category
	 * without a photo section never fails on photos. The agreement box is required only for
	 * anonymous users.
	 */
	private void validate() {
		if ((photos != null && category.isPhotoMandatory() && sheet.getPhotos().size() <= 0)
				|| (address != null && category.isAddressMandatory() && !StringUtils.hasLength(sheet.getAddress()))
				|| (description != null && category.isDescriptionMandatory() && !StringUtils.hasLength(description.getText().toString()))
				|| !profile.isValid() || !authenticated && !rgpdAgreement.isChecked()) {
			DialogUtils.showErrorDialog(getContext(), getString(R.string.lp_inform_mandatory));
			return;
		}
		// The email is always checked, while the phone below is optional and only checked when
		// filled in.
		if (!StringUtils.isValidMail(profile.getEmail())) {
			DialogUtils.showErrorDialog(getContext(), getString(R.string.lp_common_invalid_email));
			return;
		}
		if (StringUtils.hasLength(profile.getPhone()) && !StringUtils.isValidFrenchPhone(profile.getPhone())) {
			DialogUtils.showErrorDialog(getContext(), getString(R.string.lp_inform_invalid_phone));
			return;
		}
		// At least one configured postcode must appear as a substring of the address. For example,
		// with postcodes ["75001"] the address "1 rue X, 75001 Paris" passes. A null list skips
		// the check, while an empty list always fails it.
		if (address != null && configuration.getPostcodes() != null && StringUtils.hasLength(sheet.getAddress())) {
			boolean ok = false;
			for (String postcode : configuration.getPostcodes())
				if (sheet.getAddress().contains(postcode)) {
					ok = true;
					break;
				}
			if (!ok) {
				DialogUtils.showErrorDialog(getContext(), getString(R.string.lp_inform_too_far));
				return;
			}
		}
		// An address found by geocoding must be confirmed first; an address chosen in the picker,
		// or no address at all, goes straight to send.
		if (address != null && sheet.getAddress() != null && !sheet.isAddressSetByUser()) {
			showAddressConfirmationAlert();
		} else
			send();
	}

	/**
	 * Confirm sends at once. Update opens the picker, whose result marks the address as set by the
	 * user, so the next validate skips this dialog.
	 */
	public void showAddressConfirmationAlert() {
		new AlertDialog.Builder(getContext())
				.setTitle(R.string.lp_inform_check_address_title)
				.setMessage(sheet.getAddress())
				.setPositiveButton(R.string.lp_inform_check_address_confirm, (dialog, which) -> send())
				.setNegativeButton(R.string.lp_inform_check_address_update, (dialog, which) -> modifyAddress())
				.create().show();
	}

	private void send() {
		ArrayList<InformCategory> cats = configuration.getCategories(sheet.getCategory());
		// Category and subcategory IDs are sent as strings, with an empty string when the list has
		// no such entry.
		String cat = cats.size() >= 1 ? String.valueOf(cats.get(0).getId()) : "";
		String subcat = cats.size() >= 2 ? String.valueOf(cats.get(1).getId()) : "";

		// Masquage du clavier
		UiUtils.hideKeyboard(getView());

		// Affichage du progressbar
		final ProgressDialog progressDialog = new ProgressDialog(getContext());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.lp_inform_sending_in_progress));
		// Not cancelable, so the user stays on this screen until one of the callbacks below closes
		// it.
		progressDialog.setCancelable(false);
		progressDialog.show();

		// Envoi de la demande
		manager.reportIssue(getContext(), cat, subcat, sheet, profile, new ApiCache.Callback<Boolean>() {
			@Override
			public void onDataRetrieved(Boolean response, DateTime cacheTime, boolean wasInCache, Exception exception) {
				// An exception or any response other than TRUE is treated as a failure and shows
				// the generic error.
				if (exception != null || !Boolean.TRUE.equals(response)) {
					onDataNotRetrieved(exception);
					return;
				}
				// The sheet is cleared only once the report is accepted, so onPause no longer
				// saves it and the next report starts from a new sheet.
				sheet = null;
				manager.setCurrentSheet(null);
				manager.setProfile(profile);

				// The callback may run off the UI thread, so showing the success screen and
				// closing the dialog are posted to it.
				runOnUiThread(() -> {
					showUi(SuccessFragment_.builder()
									.successMessage(configuration.getSuccessMessage())
									.showUserIssues(configuration.isShowUserIssues()),
							3);
					progressDialog.cancel();
				});
			}

			@Override
			public void onDataNotRetrieved(Exception e) {
				runOnUiThread(() -> {
					DialogUtils.showErrorDialog(getContext(), getString(R.string.rest_errorGeneric));
					progressDialog.cancel();
				});
			}
		});
	}

	/**
	 * Called once the location permission request answers; a refusal leaves the position unset.
	 */
	@Override
	protected void onRequestLocationPermissionResult(boolean granted) {
		if (granted) localizeUser();
	}

	/**
	 * Removing the listener first keeps repeated calls from stacking requests. A null looper makes
	 * the single fix arrive on the calling thread's looper, and any failure is ignored, leaving
	 * the position unset.
	 */
	private void localizeUser() {
		LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
			if (checkLocationPermission()) {
				try {
					Criteria criteria = new Criteria();
					criteria.setHorizontalAccuracy(Criteria.ACCURACY_HIGH);
					locationManager.requestSingleUpdate(criteria, locationListener, null);
				} catch (Throwable ignored) {
				}
			}
		}
	}

	private final LocationListener locationListener = new LocationListener() {
		public void onProviderEnabled(String provider) {

		}

		// Offers the location settings only while no address is known and either GPS or network
		// location is off.
		public void onProviderDisabled(final String provider) {

			InformDetailFragment.this.runOnUiThread(() -> {
				LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);

				if (locationManager != null
						&& (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
						&& sheet.getAddress() == null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage(R.string.lp_inform_gps_disabled_message)
							.setCancelable(false)
							.setPositiveButton(getActivity().getString(android.R.string.ok), (dialog, id) -> {
								dialog.cancel();
								Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								startActivity(intent);
							})
							.setNegativeButton(getActivity().getString(android.R.string.cancel), (dialog, id) -> dialog.cancel());
					AlertDialog alert = builder.create();
					alert.show();
				}
			});
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		// Only the first fix is used: once the sheet has coordinates, from an earlier fix or from
		// the picker, later fixes are ignored.
		public void onLocationChanged(final Location location) {

			if (location != null && sheet.getLatLng() == null) {
				sheet.setLatLng(new LatLng(location.getLatitude(), location.getLongitude()));

				// Geocoding can block, so it runs on a separate thread and keeps only the first
				// match. The address is flagged as not set by the user, which makes validate ask
				// for confirmation.
				new Thread() {
					@Override
					public void run() {
						Geocoder geocoder = new Geocoder(getActivity());
						try {

							List<Address> addressList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
							if (CollectionUtils.hasItems(addressList)) {
								sheet.setAddress(AddressAdapter.getCompleteAddress(addressList.get(0)));
								sheet.setAddressSetByUser(false);
							}

						} catch (IOException ignored) {
						}

						// Views and map can only be updated from the UI thread
						InformDetailFragment.this.runOnUiThread(() -> refreshPosition());
					}
				}.start();
			}
		}
	};

	/**
	 * Item 0 is the camera and item 1 the gallery. Without camera permission the request is made,
	 * and onRequestPermissionsResult resumes the capture.
	 */
	public void getPhoto() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		CharSequence[] values = {getString(R.string.lp_inform_photo_from_camera),
				getString(R.string.lp_inform_photo_from_library)};
		builder.setItems(values, (dialog, which) -> {
			switch (which) {
				case 0:
					// Sélection du mode caméra, on vérifie les autorisations
					if (checkPermissions(Manifest.permission.CAMERA))
						requestPhotoFromCamera();
					else
						requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_FROM_CAMERA_CODE);
					dialog.cancel();
					break;
				case 1:
					requestPhotoFromGallery();
					dialog.cancel();
					break;
			}
		});
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.setTitle(getString(R.string.lp_inform_select_photo));
		builder.show();
	}

	private void requestPhotoFromCamera() {
		if (tmpFile == null) {
			File dir = new File(getContext().getFilesDir(), "pick");
			// If the folder cannot be created, no capture starts and nothing is shown.
			if (!dir.exists() && !dir.mkdirs()) return;
			tmpFile = new File(dir, "tmp.jpg");
		}
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// chercher l'appli de l'appareil photo
		if (cameraIntent.resolveActivity(getActivity().getPackageManager()) != null) {
			ContentValues values = new ContentValues(1);
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
			// The camera app writes into tmpFile through a content URI whose authority is the
			// package name, with read and write grants on that URI.
			cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getContext(), getContext().getPackageName(), tmpFile));
			cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			// Nothing happens when no app can handle the capture intent.
			startActivityForResult(cameraIntent, REQUEST_IMAGE_CAPTURE);
		}
	}

	private void requestPhotoFromGallery() {
		Intent galleryIntent = new Intent(Intent.ACTION_PICK);
		galleryIntent.setType("image/*");
		startActivityForResult(galleryIntent, REQUEST_PICK_IMAGE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_IMAGE_CAPTURE) {
			if (resultCode == Activity.RESULT_OK && tmpFile != null) {
				try {
					// The photo is resized and saved by the manager. Only the returned path is
					// stored in the sheet, and the temporary file is then deleted.
					String path = manager.resizeAndSaveImage(getContext().getContentResolver(), Uri.fromFile(tmpFile));
					if (path != null) {
						addPhoto(path);
						if (!tmpFile.delete()) Logger.warn("Failed to delete tmp file");
					}
				} catch (IOException e) {
					Logger.warn("cannot read image", e);
				}
			}
		} else if (requestCode == REQUEST_PICK_IMAGE) {
			if (resultCode == Activity.RESULT_OK && isAdded()) {
				try {
					String path = manager.resizeAndSaveImage(getContext().getContentResolver(), data.getData());
					if (path != null) addPhoto(path);
				} catch (IOException e) {
					Logger.warn("cannot read image", e);
				}
			}
		} else if (requestCode == REQUEST_POSITION) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				// The picker returns its result in the extras "latlng" and "address"; marking it
				// as user-set skips the confirmation dialog in validate.
				sheet.setLatLng((LatLng) data.getExtras().get("latlng"));
				sheet.setAddress(data.getExtras().getString("address"));
				sheet.setAddressSetByUser(true);
				refreshPosition();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Scrolls to the new last item, e.g. after a third photo is added, to position 2.
	 */
	private void addPhoto(String path) {
		sheet.getPhotos().add(path);
		refreshPhotos();
		photos.scrollToPosition(photoAdapter.getItemCount() - 1);
	}

	/**
	 * The saved image is removed through the manager before its path leaves the list, because the
	 * path is read by position.
	 */
	public void removePhoto(int position) {
		manager.removeImage(sheet.getPhotos().get(position));
		sheet.getPhotos().remove(position);
		refreshPhotos();
	}

	public void refreshPhotos() {
		photoAdapter.notifyDataSetChanged();
		// The counter shows the count against the adapter's limit, e.g. "2 / " followed by
		// MAX_PHOTOS.
		joinedPhotoNumber.setText(String.format(Locale.getDefault(), "%d / %d", sheet.getPhotos().size(), PhotoAdapter.MAX_PHOTOS));
	}

	/**
	 * The text has three cases: the address, a "no position" text when there are no coordinates,
	 * or a "no address for this position" text. The map is updated only once onMapReady has set
	 * it, so both callers can run in either order.
	 */
	public void refreshPosition() {
		if (StringUtils.hasLength(sheet.getAddress())) {
			address.setText(sheet.getAddress());
		} else if (sheet.getLatLng() == null) {
			address.setText(R.string.lp_inform_no_position);
		} else {
			address.setText(R.string.lp_inform_no_position_for_address);
		}

		if (map != null) {
			if (sheet.getLatLng() != null) {
				// Clearing first keeps a single marker when the position changes.
				map.clear();

				MarkerOptions options = new MarkerOptions().position(sheet.getLatLng())
						.icon(MapUtils.getPrimaryColoredLocationIcon(getContext()));
				map.addMarker(options);
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(sheet.getLatLng(), MapUtils.DEFAULT_ZOOM_LEVEL));
			} else {
				map.moveCamera(MapUtils.getZoomOnClient());
			}
		}
	}

	private void refreshDescriptionNumber() {
		// Counts characters of the sheet's description, with null counted as 0.
		descriptionNumber.setText((sheet.getDescription() == null ? 0 : sheet.getDescription().length()) + " / 500");
	}

	private void changeStatus() {
		// Offers every configured status, with the sheet's current one in bold when it is the same
		// instance.
		if (configuration == null || configuration.getStatuses() == null) return;
		List<Status> statuses = configuration.getStatuses();
		CharSequence[] items = statuses.stream()
				.map(status -> {
					SpannableString span = new SpannableString(status.getStatusTitle());
					if (status == sheet.getStatus())
						span.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, span.length(), 0);
					return span;
				}).toArray(CharSequence[]::new);

		AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
		builder.setItems(items, (dialog, which) -> {
			// Choosing the current status does nothing. Otherwise the sheet's status changes only
			// after the server succeeds; on failure it stays as it was.
			if (!statuses.get(which).equals(sheet.getStatus())) {
				loading.setVisibility(View.VISIBLE);
				manager.updateStatus(sheet, statuses.get(which), new ApiCache.Callback<Void>() {
					@Override
					public void onDataRetrieved(Void response, DateTime cacheTime, boolean wasInCache, Exception exception) {
						sheet.setStatus(statuses.get(which));
						updateStatus(requireView());
						loading.setVisibility(View.GONE);
					}

					@Override
					public void onDataNotRetrieved(Exception e) {
						loading.setVisibility(View.GONE);
						DialogUtils.showErrorDialog(requireContext(), getString(R.string.lp_inform_status_update_error));
					}
				});
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// Ignores a map that arrives after the activity has finished.
		if (isActivityFinished()) return;

		map = googleMap;
		// Tapping the map opens the picker only for an editable sheet; otherwise the listener
		// ignores taps.
		if (sheet != null && editable)
			map.setOnMapClickListener(latLng -> modifyAddress());
		else
			map.setOnMapClickListener(latLng -> {
			});
		refreshPosition();
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		if (requestCode == REQUEST_PERMISSION_FROM_CAMERA_CODE) {
			// Re-checks the permission itself rather than reading grantResults.
			if (checkPermissions(Manifest.permission.CAMERA)) {
				requestPhotoFromCamera();
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
