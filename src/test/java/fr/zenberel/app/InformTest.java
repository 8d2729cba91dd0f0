/*
 * Runs the report module end to end under Robolectric. startWithReports grants location, starts
 * MainActivity and writes the server's reports file with the device's uid. openInform walks from
 * the toolbar's navigation button through the menu to the module's list. openForm, sendAsVisitor
 * and chooseInDialog drive the form and its dialogs. Each test then checks what the screens show
 * and what the server's files hold; two tests call InformManager or Converter directly. Waits go
 * through RecordingCallback.await because lists and fragments appear asynchronously.
 */
package fr.zenberel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.maps.SupportMapFragment;

import fr.zenberel.modules.common.SettingsManager_;
import fr.zenberel.modules.common.rest.httpconverter.jsonconverter.CustomJacksonHttpMessageConverter;
import fr.zenberel.modules.inform.core.InformManager;
import fr.zenberel.modules.inform.core.model.InformCategory;
import fr.zenberel.modules.inform.core.model.InformConfiguration;
import fr.zenberel.modules.inform.core.model.InformSheet;
import fr.zenberel.modules.inform.core.model.UserProfile;
import fr.zenberel.modules.inform.core.rest.converter.Converter;
import fr.zenberel.modules.inform.core.rest.dto.SheetDTO;
import fr.zenberel.modules.inform.ui.InformDetailFragment;
import fr.zenberel.modules.inform.ui.InformListFragment;
import fr.zenberel.modules.inform.ui.PositionActivity;
import fr.zenberel.modules.inform.ui.InformSheetComparator;
import fr.zenberel.modules.inform.ui.PositionActivity_;
import fr.zenberel.modules.inform.ui.StatusChooserActivity;
import fr.zenberel.modules.inform.ui.StatusChooserActivity_;
import fr.zenberel.modules.inform.ui.SuccessFragment;
import fr.zenberel.modules.login.core.LoginManager;
import fr.zenberel.modules.login.core.model.Profile;
import fr.zenberel.modules.menu.ui.MenuFragment;
import fr.zenberel.test.AppServer;
import fr.zenberel.test.RecordingCallback;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The report module of the sample data (source 90) as a user meets it, against the replacement
 * server: the categories and the user's reports, a report sent with a photo and a picked address,
 * an editor's change of status; then the form's checks, the draft, the e-mail validation, a user
 * connected through the login module and the rules under them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // a screen tall enough to lay out every entry of the sample menu
public class InformTest {

    /**
     * Shared by every test of the class, so a test that rewrites one of its data files, such as
     * the editors list, must put it back.
     */
    @ClassRule
    public static final AppServer SERVER = new AppServer();

    /**
     * A plain mapper for reading the server's JSON files; the converter test builds its own
     * configured one.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * The server reads seeded reports from this file and adds sent ones to it; tests write it to
     * seed reports and read it to see what arrived.
     */
    private static Path reports() {
        return SERVER.dataDir().resolve("cms/moduleinform/reports.json");
    }

    /**
     * A sheet as the server keeps it.
     */
    private static String sheet(String uid, String userUid, String category, String subCategory, long date, String status, String email) {
        // The {me} placeholder is replaced in startWithReports. A null subCategory is written as a
        // JSON null instead of a quoted string; every other field is written as given, with a
        // fixed comment, address and position.
        return String.format(Locale.ROOT, "{\"uid\": \"%s\", \"userUid\": \"%s\", \"category\": \"%s\", \"subCategory\": %s, \"comment\": \"Seen today\", "
                + "\"address\": \"1 place de la Mairie, 73150 Val\", \"latitude\": \"45.4\", \"longitude\": \"6.9\", \"email\": \"%s\", "
                + "\"images\": [], \"date\": %d, \"status\": \"%s\"}", uid, userUid, category, subCategory == null ? "null" : "\"" + subCategory + "\"", email, date, status);
    }

    private static MainActivity startWithReports(String... sheets) throws Exception {
        // granted beforehand: the fragments' requests (permissions, pictures) share one queue of
        // pending answers, which a request never answered here would hold up
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The activity starts before the reports are written because the uid comes from its
        // SettingsManager; the file is in place before any test opens the module.
        MainActivity main = MainActivityTest.start(new Intent());
        String uid = SettingsManager_.getInstance_(main).getUid();
        Files.writeString(reports(), "[" + String.join(",", sheets).replace("{me}", uid) + "]");
        return main;
    }

    /**
     * Opens the module from the menu and returns its list once it shows the given number of rows.
     */
    private static RecyclerView openInform(MainActivity main, int rows) {
        // The navigation button appears only once the toolbar is set up, so it is awaited before
        // the click that opens the menu.
        RecordingCallback.await(() -> MainActivityTest.current(main) != null && navigationButton(main) != null);
        navigationButton(main).performClick();
        RecordingCallback.await(() -> MainActivityTest.current(main) instanceof MenuFragment);
        RecyclerView menu = MainActivityTest.current(main).requireView().findViewById(R.id.recyclerView);
        // Menu rows are bound asynchronously; tapping before the text shows would make tapRow
        // throw.
        RecordingCallback.await(() -> MainActivityTest.texts(menu).contains("Report a problem"));
        tapRow(menu, "Report a problem");
        return list(main, rows);
    }

    /**
     * The module's list, once it shows the given number of rows.
     */
    private static RecyclerView list(MainActivity main, int rows) {
        RecordingCallback.await(() -> MainActivityTest.current(main) instanceof InformListFragment && MainActivityTest.current(main).getView() != null);
        RecyclerView list = MainActivityTest.current(main).requireView().findViewById(R.id.recyclerView);
        // The count covers the category rows, the reports header and the reports, e.g. 3 + 1 + 2 =
        // 6 in the listing test.
        RecordingCallback.await(() -> list.getChildCount() == rows);
        return list;
    }

    private static View navigationButton(MainActivity main) {
        androidx.appcompat.widget.Toolbar toolbar = main.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Returns the first ImageButton child, or null while the toolbar has none yet, which
            // the callers' awaits rely on.
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        return null;
    }

    private static void tapRow(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row matches when one of its texts equals the given one exactly; only the first
            // matching row is clicked.
            if (MainActivityTest.texts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        // Lists every shown text, so a failed lookup reports what the list held.
        throw new AssertionError("No row " + text + " in " + MainActivityTest.texts(list));
    }

    private static void chooseInDialog(int position) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // performItemClick with a null view still reaches the dialog's item listener for that
        // position; idling the main looper runs the work the choice posts.
        dialog.getListView().performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the form of a category (and sub-category) from the module's list.
     */
    private static View openForm(MainActivity main, RecyclerView list, String category, int subCategory) {
        tapRow(list, category);
        // A negative subCategory means the category opens its form directly, without the
        // sub-category dialog.
        if (subCategory >= 0) {
            chooseInDialog(subCategory);
        }
        RecordingCallback.await(() -> MainActivityTest.current(main) instanceof InformDetailFragment && MainActivityTest.current(main).getView() != null);
        return MainActivityTest.current(main).requireView();
    }

    private static void type(View form, int id, String text) {
        ((TextView) form.findViewById(id)).setText(text);
    }

    /**
     * Fills the form's description and a visitor's contact (Anne Martin, the e-mail given), sends
     * it and returns the success screen's view.
     */
    private static View sendAsVisitor(MainActivity main, View form, String description, String email) {
        type(form, R.id.description, description);
        type(form, R.id.lastName, "Martin");
        type(form, R.id.firstName, "Anne");
        type(form, R.id.email, email);
        ((CheckBox) form.findViewById(R.id.rgpdAgreement)).setChecked(true);
        // Waits for the success screen, so callers read the reports file only after the send has
        // completed.
        form.findViewById(R.id.send).performClick();
        RecordingCallback.await(() -> MainActivityTest.current(main) instanceof SuccessFragment && MainActivityTest.current(main).getView() != null);
        return MainActivityTest.current(main).requireView();
    }

    /**
     * A JPEG of the given size, with the EXIF orientation given.
     */
    private static File jpeg(int width, int height, int orientation) throws Exception {
        File file = File.createTempFile("photo", ".jpg");
        // ImageIO writes a blank RGB JPEG; ExifInterface then adds the orientation tag to that
        // file, which the resize test reads back.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file;
    }

    @Test
    public void theModuleListsItsCategoriesThenTheUsersReportsNewestFirstOnTheirStatusColours() throws Exception {
        // Two reports carry this device's uid and one carries another user's uid. Only the first
        // two show, newest date first: s2 (2,000,000) above s1 (1,000,000).
        MainActivity main = startWithReports(
                sheet("s1", "{me}", "902", null, 1_000_000L, "DONE", "visitor@example.org"),
                sheet("s2", "{me}", "901", "911", 2_000_000L, "NEW", "visitor@example.org"),
                sheet("s3", "someone-else", "903", null, 3_000_000L, "NEW", "other@example.org"));
        RecyclerView list = openInform(main, 6);

        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            rows.add(MainActivityTest.texts(list.getChildAt(i)).get(0));
        }
        // Three category rows, the reports header, then the reports, each named by its
        // sub-category if it has one, else by its category: s2, under 911, shows as Pothole.
        assertEquals(List.of("Roads", "Street lighting", "Something else", "My reports", "Pothole", "Street lighting"), rows);
        TextView status = list.getChildAt(4).findViewById(R.id.status);
        assertEquals("Received", status.getText().toString());
        // NEW shows as Received, painted with the configured colour.
        assertEquals(Color.parseColor("#1565C0"), ((ColorDrawable) status.getBackground()).getColor());
        assertEquals("Done", ((TextView) list.getChildAt(5).findViewById(R.id.status)).getText().toString());

        // the filter keeps the reports of the statuses left ticked
        shadowOf(main).getNextStartedActivityForResult();
        MainActivityTest.current(main).onOptionsItemSelected(new RoboMenuItem(R.id.menuFilter));
        ShadowActivity.IntentForResult filter = shadowOf(main).getNextStartedActivityForResult();
        // The chooser is built from the intent the list sent, and its checkboxes follow the
        // configuration's status order.
        StatusChooserActivity chooser = Robolectric.buildActivity(StatusChooserActivity_.class, filter.intent).setup().get();
        ViewGroup boxes = chooser.findViewById(R.id.statusList);
        assertEquals(List.of("Received", "In progress", "Done"), MainActivityTest.texts(boxes));
        ((CheckBox) boxes.getChildAt(0)).setChecked(false);
        chooser.findViewById(R.id.validate).performClick();
        // Delivers the chooser's result to the list as the system would; with Received unticked,
        // five rows remain and the Done report is last.
        shadowOf(main).receiveResult(filter.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        RecordingCallback.await(() -> list.getChildCount() == 5);
        assertEquals("Done", ((TextView) list.getChildAt(4).findViewById(R.id.status)).getText().toString());
    }

    @Test
    public void aReportWithAPhotoAndAPickedAddressReachesTheServerAndShowsInTheList() throws Exception {
        MainActivity main = startWithReports();
        RecyclerView list = openInform(main, 4);
        // Sub-category 0 of Roads is Pothole, which the server later receives as category 901 with
        // sub-category 911.
        View form = openForm(main, list, "Roads", 0);
        assertEquals(List.of("Roads"), MainActivityTest.texts(form.findViewById(R.id.categoryName)));
        assertEquals("Pothole", ((TextView) form.findViewById(R.id.subCategoryName)).getText().toString());
        ShadowActivity shadow = shadowOf(main);

        // a photo from the gallery
        RecyclerView photos = form.findViewById(R.id.photos);
        // The photo strip starts with one add tile; option 1 of its dialog is the gallery, which
        // starts an ACTION_PICK.
        RecordingCallback.await(() -> photos.getChildCount() == 1);
        photos.getChildAt(0).performClick();
        chooseInDialog(1);
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // The picked file is a 640 by 480 JPEG with normal orientation; the counter moves to 1 / 4
        // once the photo is joined.
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg(640, 480, ExifInterface.ORIENTATION_NORMAL))));
        RecordingCallback.await(() -> "1 / 4".equals(((TextView) form.findViewById(R.id.joinedPhotoNumber)).getText().toString()));

        // an address picked in the position screen
        form.findViewById(R.id.modifyAddress).performClick();
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        PositionActivity position = Robolectric.buildActivity(PositionActivity_.class, picker.intent).setup().get();
        Address address = new Address(Locale.FRANCE);
        address.setAddressLine(0, "12 rue du Lac, 73150 Val");
        address.setLatitude(45.45);
        address.setLongitude(6.98);
        // Feeds the position screen one address directly; the validate item is awaited because the
        // picked row brings it.
        position.updateAddresses(List.of(address));
        RecyclerView found = position.findViewById(R.id.rvAddress);
        RecordingCallback.await(() -> found.getChildCount() == 1);
        found.getChildAt(0).performClick();
        androidx.appcompat.widget.Toolbar bar = position.findViewById(R.id.toolbar);
        RecordingCallback.await(() -> bar.getMenu().findItem(R.id.menuValidate) != null);
        bar.getMenu().performIdentifierAction(R.id.menuValidate, 0);
        assertTrue(position.isFinishing());
        // The position screen's result is handed back by hand, after which the form shows the
        // picked address.
        shadow.receiveResult(picker.intent, shadowOf(position).getResultCode(), shadowOf(position).getResultIntent());
        RecordingCallback.await(() -> "12 rue du Lac, 73150 Val".equals(((TextView) form.findViewById(R.id.address)).getText().toString()));

        View success = sendAsVisitor(main, form, "A deep hole", "visitor@example.org");
        assertEquals("Thank you: your report has reached the town's services.", ((TextView) success.findViewById(R.id.message)).getText().toString());
        // The sent report is the first entry of a file that was empty. It holds the category pair,
        // the typed text, the picked address and position, the contact and status NEW.
        JsonNode sent = JSON.readTree(reports().toFile()).get(0);
        assertEquals("901", sent.get("category").asText());
        assertEquals("911", sent.get("subCategory").asText());
        assertEquals("A deep hole", sent.get("comment").asText());
        assertEquals("12 rue du Lac, 73150 Val", sent.get("address").asText());
        assertEquals("45.45", sent.get("latitude").asText());
        assertEquals("Anne", sent.get("firstName").asText());
        assertEquals("NEW", sent.get("status").asText());
        String image = sent.get("images").get(0).asText();
        // The image is sent as a path whose last segment names the file the server saved, and that
        // file must not be empty.
        assertTrue(Files.size(SERVER.dataDir().resolve("cms/moduleinform/images/" + image.substring(image.lastIndexOf('/') + 1))) > 0);

        success.findViewById(R.id.back).performClick();
        // Back on the list, the new report is the only one, at index 4 after three categories and
        // the header.
        RecyclerView reports = list(main, 5);
        assertEquals("Pothole", MainActivityTest.texts(reports.getChildAt(4)).get(0));
    }

    @Test
    public void aConnectedUserReportsUnderTheLoginProfileAndSeesReportsWithoutValidation() throws Exception {
        Profile profile = new Profile();
        profile.setFirstname("Paul");
        profile.setLastname("Durand");
        profile.setEmail("paul@example.org");
        // The profile is saved after the activity starts but before the module opens, so the form
        // is built for a connected user.
        MainActivity main = startWithReports(sheet("s1", "{me}", "902", null, 1_000_000L, "NEW", "paul@example.org"));
        new LoginManager().saveProfile(profile);
        View form = openForm(main, openInform(main, 5), "Something else", -1);
        // With a profile, the contact block is hidden and only the description is typed.
        assertEquals(View.GONE, form.findViewById(R.id.contactBlock).getVisibility());
        type(form, R.id.description, "A bench is broken");
        form.findViewById(R.id.send).performClick();
        RecordingCallback.await(() -> MainActivityTest.current(main) instanceof SuccessFragment && MainActivityTest.current(main).getView() != null);
        // Index 1: the seeded report stays first and the new one follows it, carrying the
        // profile's name and e-mail.
        JsonNode sent = JSON.readTree(reports().toFile()).get(1);
        assertEquals("Paul", sent.get("firstName").asText());
        assertEquals("paul@example.org", sent.get("email").asText());
        MainActivityTest.current(main).requireView().findViewById(R.id.back).performClick();
        // Six rows now; the new report is the newest, so it sits at index 4, above the seeded one.
        assertEquals("Something else", MainActivityTest.texts(list(main, 6).getChildAt(4)).get(0));
    }

    private static String dialogMessage() {
        // Idles first, so the dialog the click posts is the latest one shown.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void keepDraft(MainActivity main, long category, String address) {
        InformSheet draft = new InformSheet(category);
        draft.setAddress(address);
        // Stores the sheet as the manager's current one, so the form opens pre-filled with it.
        new InformManager(main).setCurrentSheet(draft);
    }

    @Test
    public void theFormRefusesMissingFieldsABadContactOrAnAddressOutOfTheTownAndHasAFoundAddressConfirmed() throws Exception {
        MainActivity main = startWithReports();
        // The draft's address lies in another town, so only the distance check fails once every
        // field is right.
        keepDraft(main, 902, "3 rue Haute, 38000 Grenoble");
        RecyclerView list = openInform(main, 4);
        View form = openForm(main, list, "Street lighting", -1);
        assertEquals("3 rue Haute, 38000 Grenoble", ((TextView) form.findViewById(R.id.address)).getText().toString());
        form.findViewById(R.id.send).performClick();
        // An empty description gives the mandatory-fields message; the next errors follow in
        // order: e-mail, phone, then distance.
        assertEquals(main.getString(R.string.lp_inform_mandatory), dialogMessage());

        type(form, R.id.description, "The lamp is out");
        type(form, R.id.lastName, "Martin");
        type(form, R.id.firstName, "Anne");
        type(form, R.id.email, "anne.martin");
        ((CheckBox) form.findViewById(R.id.rgpdAgreement)).setChecked(true);
        form.findViewById(R.id.send).performClick();
        assertEquals(main.getString(R.string.lp_common_invalid_email), dialogMessage());

        type(form, R.id.email, "visitor@example.org");
        // A two-digit phone number fails the phone check, while 0612345678 passes it.
        type(form, R.id.phone, "12");
        form.findViewById(R.id.send).performClick();
        assertEquals(main.getString(R.string.lp_inform_invalid_phone), dialogMessage());

        type(form, R.id.phone, "0612345678");
        form.findViewById(R.id.send).performClick();
        assertEquals(main.getString(R.string.lp_inform_too_far), dialogMessage());

        // a found address is sent once confirmed; the contact stays for the next report
        main.onBackPressed();
        // A fresh draft with an address in the town replaces the refused one; the e-mail typed
        // before is still in the form.
        keepDraft(main, 902, "1 place de la Mairie, 73150 Val");
        form = openForm(main, list(main, 4), "Street lighting", -1);
        assertEquals("visitor@example.org", ((TextView) form.findViewById(R.id.email)).getText().toString());
        type(form, R.id.description, "The lamp is out");
        ((CheckBox) form.findViewById(R.id.rgpdAgreement)).setChecked(true);
        form.findViewById(R.id.send).performClick();
        // The confirmation dialog shows the found address as its message; its positive button
        // sends the report.
        assertEquals("1 place de la Mairie, 73150 Val", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecordingCallback.await(() -> MainActivityTest.current(main) instanceof SuccessFragment);
        // Index 0: none of the refused attempts reached the server, and the phone typed earlier
        // was kept and sent.
        assertEquals("0612345678", JSON.readTree(reports().toFile()).get(0).get("telephone").asText());
    }

    @Test
    public void aDraftIsKeptWhenTheFormIsLeftWithItsMap() throws Exception {
        MainActivity main = startWithReports();
        View form = openForm(main, openInform(main, 4), "Street lighting", -1);
        type(form, R.id.description, "Lamp out on the bridge");
        // The counter reads 22 / 500, 22 being the length of "Lamp out on the bridge".
        assertEquals("22 / 500", ((TextView) form.findViewById(R.id.descriptionNumber)).getText().toString());
        // Leaving the form keeps the typed text as the draft; reopening the same category shows it
        // again.
        main.onBackPressed();
        form = openForm(main, list(main, 4), "Street lighting", -1);
        assertEquals("Lamp out on the bridge", ((TextView) form.findViewById(R.id.description)).getText().toString());
        // No map fragment is left in the activity's fragment manager after leaving and reopening
        // the form.
        assertTrue(main.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof SupportMapFragment));
    }

    @Test
    public void aVisitorWhoseEMailIsNotValidatedSendsAReportThenIsAskedToValidateIt() throws Exception {
        MainActivity main = startWithReports();
        RecyclerView list = openInform(main, 4);
        Fragment categories = MainActivityTest.current(main);
        View form = openForm(main, list, "Something else", -1);
        RecordingCallback.await(() -> categories.getView() == null); // the list's view goes once the form is shown
        // The e-mail used here is unknown to the server, so the sent report's row at index 4 holds
        // the validation text and nothing else.
        sendAsVisitor(main, form, "A bench is broken", "new@example.org").findViewById(R.id.back).performClick();
        assertEquals(List.of(main.getString(R.string.lp_inform_email_validation)), MainActivityTest.texts(list(main, 5).getChildAt(4)));
    }

    @Test
    public void twoReportsSentBeforeTheFirstIsAnsweredBothReachTheServer() throws Exception {
        MainActivity main = startWithReports();
        InformManager manager = new InformManager(main);
        // Set directly because this manager is used without opening the module.
        manager.setSourceId(90);
        List<RecordingCallback<Boolean>> answers = new ArrayList<>();
        for (String description : List.of("The lamp is out", "A bench is broken")) {
            InformSheet sheet = new InformSheet(902);
            sheet.setDescription(description);
            answers.add(new RecordingCallback<>());
            // Both calls are made before either answer is awaited, so the two requests are in
            // flight together.
            manager.reportIssue(main, "902", "", sheet, new UserProfile(), answers.get(answers.size() - 1));
        }
        answers.forEach(answer -> answer.await(1));
        List<String> comments = new ArrayList<>();
        JSON.readTree(reports().toFile()).forEach(sent -> comments.add(sent.get("comment").asText()));
        // Compared sorted, since the two answers may land in either order.
        assertEquals(List.of("A bench is broken", "The lamp is out"), comments.stream().sorted().toList());
    }

    @Test
    public void aPhotoIsScaledDownToItsLongestSideAndTurnedAsItsExifSays() throws Exception {
        MainActivity main = startWithReports();
        File photo = jpeg(2000, 1000, ExifInterface.ORIENTATION_ROTATE_90);
        String path = new InformManager(main).resizeAndSaveImage(main.getContentResolver(), Uri.fromFile(photo));
        BufferedImage saved = ImageIO.read(new File(path));
        // The longest side, 2000, is scaled to 1024, so 1000 becomes 512; the 90-degree turn then
        // swaps them, giving 512 wide and 1024 high.
        assertEquals(512, saved.getWidth());
        assertEquals(1024, saved.getHeight());
    }

    @Test
    public void sheetsFromTheServerTakeTheirSubCategoryAndTheConfigurationsStatusAndSortNewestFirst() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        // Configured like the app's HTTP converter, so the DTOs parse as they do from the server.
        CustomJacksonHttpMessageConverter.configureObjectMapper(mapper);
        InformConfiguration configuration = mapper.convertValue(JSON.readTree(SERVER.dataDir().resolve("cms/moduleinform/90.json").toFile()).get("data"),
                InformConfiguration.class);
        // Sheet a has a sub-category, a status and role EDITOR; b has no role and an empty
        // latitude; c has neither a date nor a status.
        ArrayList<SheetDTO> dtos = new ArrayList<>(List.of(
                mapper.readValue("{\"uid\": \"a\", \"category\": \"901\", \"subCategory\": \"912\", \"status\": \"DONE\", \"role\": \"EDITOR\", \"date\": 5}", SheetDTO.class),
                mapper.readValue("{\"uid\": \"b\", \"category\": \"903\", \"status\": \"NEW\", \"latitude\": \"\", \"date\": 9}", SheetDTO.class),
                mapper.readValue("{\"uid\": \"c\", \"category\": \"902\"}", SheetDTO.class)));
        List<InformSheet> sheets = Converter.convert(dtos, configuration, RuntimeEnvironment.getApplication());

        // A sheet with a sub-category takes it as its category: 912, whose path reads Roads, then
        // Snow not cleared.
        assertEquals(912, sheets.get(0).getCategory());
        assertEquals(List.of("Roads", "Snow not cleared"), configuration.getCategories(912).stream().map(InformCategory::getName).toList());
        // The status is the configuration's own object for DONE, third in its list, not a new
        // copy.
        assertSame(configuration.getStatuses().get(2), sheets.get(0).getStatus());
        assertEquals(InformSheet.Role.EDITOR, sheets.get(0).getRole());
        assertEquals(InformSheet.Role.AUTHOR, sheets.get(1).getRole());
        // An empty latitude yields no LatLng rather than a parse error.
        assertNull(sheets.get(1).getLatLng());
        sheets.sort(InformSheetComparator.INSTANCE);
        // Newest first by date: b (9) before a (5), and c, which has no date, last.
        assertEquals(List.of("b", "a", "c"), sheets.stream().map(InformSheet::getUid).toList());
    }

    @Test
    public void anEditorChangesTheStatusOfASentReport() throws Exception {
        MainActivity main = startWithReports(sheet("s1", "someone-else", "902", null, 1_000_000L, "NEW", "other@example.org"));
        // Listing this device's uid in editors.json makes the user an editor of the reports.
        Files.writeString(SERVER.dataDir().resolve("cms/moduleinform/editors.json"),
                "[\"" + SettingsManager_.getInstance_(main).getUid() + "\"]");
        try {
            // With one seeded report the list has five rows; tapping its status text, Received,
            // opens that report.
            View form = openForm(main, openInform(main, 5), "Received", -1);
            // An editor's form hides the send button; only the status is changed.
            assertEquals(View.GONE, form.findViewById(R.id.send).getVisibility());
            TextView status = form.findViewById(R.id.status);
            status.performClick();
            // Option 2 of the status dialog is Done; afterwards the server's file holds DONE for
            // the report.
            chooseInDialog(2);
            RecordingCallback.await(() -> "Done".equals(status.getText().toString()));
            assertEquals("DONE", JSON.readTree(reports().toFile()).get(0).get("status").asText());
        } finally {
            // Restores the editors list the other tests expect, even when an assertion fails.
            Files.writeString(SERVER.dataDir().resolve("cms/moduleinform/editors.json"), "[\"editor-of-the-town\"]");
        }
    }
}
