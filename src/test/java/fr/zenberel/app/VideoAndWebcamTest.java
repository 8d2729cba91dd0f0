/*
 * Exercises the video and webcam modules end to end through MainActivity, reusing
 * MainActivityTest's start, current and texts. It also makes direct checks on id extraction, the
 * module factory, the choice of webcam definition and VideoManager's parsing. The server rule
 * edits its data directory before any test, so every test sees the extra dashboard entries and a
 * module menu holding one video and two webcams. Screen tests wait on a fragment class, then on a
 * row count, before reading rows by index. The player activity is built separately from the intent
 * that the main activity starts.
 */
package fr.zenberel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.ObjectMapper;

import fr.zenberel.app.dashboard.DashboardFragment;
import fr.zenberel.components.youtube.VideoYoutubeActivity;
import fr.zenberel.components.youtube.VideoYoutubeActivity_;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.rest.httpconverter.jsonconverter.CustomJacksonHttpMessageConverter;
import fr.zenberel.modules.common.ui.WebViewFragment;
import fr.zenberel.modules.menu.search.ui.SearchResultFragment;
import fr.zenberel.modules.menu.ui.MenuFragment;
import fr.zenberel.modules.video.ModuleVideoFactory;
import fr.zenberel.modules.video.core.VideoManager;
import fr.zenberel.modules.video.core.model.Thumbnail;
import fr.zenberel.modules.video.core.model.Video;
import fr.zenberel.modules.video.ui.ChannelFragment;
import fr.zenberel.modules.video.ui.PlaylistFragment;
import fr.zenberel.modules.webcam.core.WebcamUtils;
import fr.zenberel.modules.webcam.core.model.WebcamItem;
import fr.zenberel.modules.webcam.ui.WebcamImageFragment;
import fr.zenberel.modules.webcam.ui.WebcamListFragment;
import fr.zenberel.test.AppServer;
import fr.zenberel.test.RecordingCallback;
import fr.zenberel.test.Screens;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.builder.FragmentBuilder;
import org.joda.time.DateTime;
import org.joda.time.Period;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The video and webcam modules of the sample data, as a user opens them: menu, deep link, the menu's search and the
 * dashboard's widgets (put on the dashboard here), against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // a screen tall enough to lay out every entry of the sample menu
public class VideoAndWebcamTest {

    @ClassRule
    public static final AppServer SERVER = new AppServer() {
        @Override
        protected void before() throws Throwable {
            // This must run first, because it prepares dataDir, and the two edits below rewrite
            // files inside it before any activity loads them.
            super.before();
            Path config = dataDir().resolve("cms/application/3821/data.xml");
            // Removes every occurrence of the attribute together with its leading space, so it
            // keeps no module of this config off the dashboard. A file without the attribute is
            // written back unchanged.
            Files.writeString(config, Files.readString(config).replace(" onDashboard=\"false\"", ""));
            // Items carry only a type, an id and a name, plus a URL for the video, so a webcam
            // opened from here must be fetched by its id. The test of a missing webcam relies on
            // id 699.
            Files.writeString(dataDir().resolve("cms/modulemenu/2/items.json"), "["
                    + "{\"type\": \"VIDEO\", \"id\": 1, \"name\": \"Opening day film\", \"url\": \"https://www.youtube.com/watch?v=aB3dE5fG7hI\"},"
                    + "{\"type\": \"WEBCAM\", \"id\": 600, \"name\": \"Summit webcam\"},"
                    + "{\"type\": \"WEBCAM\", \"id\": 699, \"name\": \"Closed webcam\"}]");
        }
    };

    /**
     * Waits for the dashboard specifically, because MainActivityTest.start returns on any first
     * fragment.
     */
    private static MainActivity start() {
        MainActivity activity = MainActivityTest.start(new Intent());
        RecordingCallback.await(() -> MainActivityTest.current(activity) instanceof DashboardFragment);
        return activity;
    }

    /**
     * The list of the current screen, once it shows this many rows.
     */
    private static RecyclerView list(MainActivity activity, Class<?> screen, int rows) {
        // The row count must match exactly: the wait continues while more or fewer rows are laid
        // out, and a RecyclerView counts only the rows it has laid out.
        RecordingCallback.await(() -> screen.isInstance(MainActivityTest.current(activity)));
        // The lookup happens only after the class check, so the view belongs to the expected
        // screen and not to the one being replaced.
        RecyclerView list = MainActivityTest.current(activity).requireView().findViewById(R.id.recyclerView);
        RecordingCallback.await(() -> list.getChildCount() == rows);
        return list;
    }

    private static void openMenu(MainActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The navigation button may be added to the toolbar after the dashboard shows, so it is
        // awaited before the click.
        RecordingCallback.await(() -> navigationButton(toolbar) != null);
        navigationButton(toolbar).performClick();
        RecordingCallback.await(() -> MainActivityTest.current(activity) instanceof MenuFragment);
    }

    /**
     * Returns the first ImageButton among the toolbar's direct children, or null when there is
     * none yet. Nested views are not searched.
     */
    private static View navigationButton(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        return null;
    }

    private static RecyclerView search(MainActivity activity, String query, int results) {
        openMenu(activity);
        ((SearchView) MainActivityTest.current(activity).requireView().findViewById(R.id.search)).setQuery(query, true);
        return list(activity, SearchResultFragment.class, results);
    }

    private static String webcamPage(MainActivity activity) {
        RecordingCallback.await(() -> MainActivityTest.current(activity) instanceof WebcamImageFragment);
        WebView webView = MainActivityTest.current(activity).requireView().findViewById(R.id.webView);
        // The page arrives through loadDataWithBaseURL, and the shadow keeps the last call, so the
        // HTML can be read without rendering it.
        RecordingCallback.await(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    private static String title(MainActivity activity) {
        // String.valueOf turns a null title into the text null instead of throwing, so awaits that
        // compare it just keep waiting.
        return String.valueOf(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
    }

    @Test
    public void aChannelListsItsPlaylistsThenTheirVideosAndATapCuesOneInThePlayer() {
        MainActivity activity = start();
        Screens.openFromMenu(activity, "Resort videos");
        RecyclerView playlists = list(activity, ChannelFragment.class, 2);
        assertEquals(List.of("Winter 2026", "Summer 2026"), MainActivityTest.texts(playlists));

        playlists.getChildAt(0).performClick();
        RecyclerView videos = list(activity, PlaylistFragment.class, 2);
        // Each row flattens to its title and then its duration, so two rows give four strings.
        assertEquals(List.of("Opening day on the glacier", "04:13", "Night skiing", "1:02:05"), MainActivityTest.texts(videos));

        videos.getChildAt(0).performClick();
        // Robolectric records started activities without launching them, so the player is built by
        // hand from the recorded intent.
        Intent player = Screens.nextStarted();
        assertEquals(VideoYoutubeActivity_.class.getName(), player.getComponent().getClassName());
        VideoYoutubeActivity playerActivity = Robolectric.buildActivity(VideoYoutubeActivity_.class, player).setup().get();
        View view = playerActivity.findViewById(R.id.videoPlayer);
        RecordingCallback.await(() -> MainActivityTest.texts(view).equals(List.of("aB3dE5fG7hI")));
    }

    @Test
    public void aDailymotionPlaylistOpensAVideoAsItsEmbedPage() {
        // Reached by deep link alone, without going through the menu.
        MainActivity activity = MainActivityTest.start(new Intent(Intent.ACTION_VIEW, Uri.parse("zenberel://data/module/61")));
        RecyclerView videos = list(activity, PlaylistFragment.class, 2);
        assertEquals(List.of("Freeride in the north face", "03:05", "Ski school, first turns", "01:35"), MainActivityTest.texts(videos));

        videos.getChildAt(0).performClick();
        RecordingCallback.await(() -> MainActivityTest.current(activity) instanceof WebViewFragment);
        // The embed URL ends in the same video id that the platform test below parses for this
        // video.
        assertEquals("http://www.dailymotion.com/embed/video/x8abc12", MainActivityTest.current(activity).requireArguments().getString("url"));
    }

    @Test
    public void aVideoFoundBySearchOpensThePlayerOnItsUrl() {
        MainActivity activity = start();
        // Only the video's name contains film, so exactly one result is expected.
        search(activity, "film", 1).getChildAt(0).performClick();
        Intent player = Screens.nextStarted();
        assertEquals(VideoYoutubeActivity_.class.getName(), player.getComponent().getClassName());
        // The extra named videoId carries the full watch URL, while the player view below shows
        // only the id taken from it.
        assertEquals("https://www.youtube.com/watch?v=aB3dE5fG7hI", player.getStringExtra("videoId"));
        View view = Robolectric.buildActivity(VideoYoutubeActivity_.class, player).setup().get().findViewById(R.id.videoPlayer);
        RecordingCallback.await(() -> MainActivityTest.texts(view).equals(List.of("aB3dE5fG7hI")));
    }

    @Test
    public void theWebcamsListOpensOneAsItsNormalDefinitionPictureUnderItsName() {
        MainActivity activity = start();
        Screens.openFromMenu(activity, "Webcams");
        RecyclerView webcams = list(activity, WebcamListFragment.class, 2);
        assertEquals(List.of("Summit", "Village square"), MainActivityTest.texts(webcams));

        webcams.getChildAt(0).performClick();
        assertTrue(webcamPage(activity).contains("src=\"https://webcams.example.org/summit/normal.jpg\""));
        assertEquals("Summit", title(activity));
    }

    @Test
    public void aWebcamFoundBySearchIsFetchedByItsId() {
        MainActivity activity = start();
        // Both menu items with webcam in their names match, and row 0 is Summit webcam, id 600.
        search(activity, "webcam", 2).getChildAt(0).performClick();
        assertTrue(webcamPage(activity).contains("src=\"https://webcams.example.org/summit/normal.jpg\""));
        // The menu item is named Summit webcam, so the title Summit can only come from the item
        // fetched by id, hence the wait.
        RecordingCallback.await(() -> title(activity).equals("Summit"));
    }

    @Test
    public void aWebcamTheServerLacksEndsItsLoadingWithAnError() {
        MainActivity activity = start();
        // Row 1 is Closed webcam, id 699.
        search(activity, "webcam", 2).getChildAt(1).performClick();
        RecordingCallback.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The content could not be loaded.", ShadowToast.getTextOfLatestToast());
        // The loading view must end GONE after the failure as well.
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void theDashboardWidgetsShowTheServedNames() {
        MainActivity activity = start();
        ViewGroup tiles = MainActivityTest.current(activity).requireView().findViewById(R.id.tiles);
        // These are names from three modules: a playlist, a video and a webcam. They load
        // asynchronously, hence the wait.
        RecordingCallback.await(() -> MainActivityTest.texts(tiles).containsAll(List.of("Winter 2026", "Freeride in the north face", "Summit")));
    }

    @Test
    public void youtubeIdsAreTakenFromWatchShortAndEmbedUrlsOnly() {
        // The id is cut at the next query parameter, so &t=10 is dropped.
        assertEquals("aB3dE5fG7hI", VideoYoutubeActivity.extractYoutubeIdFromUrl("https://www.youtube.com/watch?v=aB3dE5fG7hI&t=10"));
        assertEquals("aB3dE5fG7hI", VideoYoutubeActivity.extractYoutubeIdFromUrl("https://youtu.be/aB3dE5fG7hI"));
        assertEquals("aB3dE5fG7hI", VideoYoutubeActivity.extractYoutubeIdFromUrl("https://www.youtube.com/embed/aB3dE5fG7hI"));
        // A bare id matches none of the three URL shapes and gives null.
        assertNull(VideoYoutubeActivity.extractYoutubeIdFromUrl("aB3dE5fG7hI"));
    }

    @Test
    public void aVideoItemWithoutAYoutubeIdOpensAsAWebPageAndOtherItemsNotAtAll() {
        ModuleVideoFactory factory = new ModuleVideoFactory();
        // Here startModule returns a FragmentBuilder, and build() creates the fragment so that its
        // arguments can be read.
        Object web = factory.startModule(RuntimeEnvironment.getApplication(),
                BaseItem.parse(Map.of("type", "VIDEO", "name", "Clip", "url", "https://videos.example.org/clip")), null);
        assertEquals("https://videos.example.org/clip", ((WebViewFragment) ((FragmentBuilder<?, ?>) web).build()).requireArguments().getString("url"));
        // An item with no URL gives null, and so does the WEBCAM item below, which this factory
        // does not open.
        assertNull(factory.startModule(RuntimeEnvironment.getApplication(), BaseItem.parse(Map.of("type", "VIDEO", "name", "Clip")), null));
        assertNull(factory.startModule(RuntimeEnvironment.getApplication(), BaseItem.parse(Map.of("type", "WEBCAM", "name", "Summit")), null));
    }

    @Test
    public void aWebcamPictureFallsBackOnTheOtherDefinitionsThenItsUrl() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        // Applies the app's converter settings to the mapper, and the unrelated type value is
        // still accepted.
        CustomJacksonHttpMessageConverter.configureObjectMapper(mapper);
        WebcamItem full = mapper.readValue("{\"type\": \"ARTICLE\", \"normalDefLink\": \"n\", \"highDefLink\": \"h\", \"lowDefLink\": \"l\", \"url\": \"u\"}", WebcamItem.class);
        // With every link present, false picks the normal link and true picks the high one.
        assertEquals("n", WebcamUtils.getDefinition(full, false));
        assertEquals("h", WebcamUtils.getDefinition(full, true));
        // Without a normal link, false falls back to the high link rather than the low one.
        assertEquals("h", WebcamUtils.getDefinition(mapper.readValue("{\"highDefLink\": \"h\", \"lowDefLink\": \"l\"}", WebcamItem.class), false));
        // Without a high link, true falls back to the normal one.
        assertEquals("n", WebcamUtils.getDefinition(mapper.readValue("{\"normalDefLink\": \"n\", \"lowDefLink\": \"l\"}", WebcamItem.class), true));
        // An empty high link counts as missing, and with no normal or low link the item's url is
        // used.
        assertEquals("u", WebcamUtils.getDefinition(mapper.readValue("{\"highDefLink\": \"\", \"url\": \"u\"}", WebcamItem.class), true));
        // An item with no links and no url gives null.
        assertNull(WebcamUtils.getDefinition(new WebcamItem(), false));
    }

    @Test
    public void platformAnswersBecomeVideosWithTheirDurationDateAndPictures() {
        // Only the side effects of starting the app are needed here. The returned activity is
        // unused.
        start();
        VideoManager manager = new VideoManager();
        RecordingCallback<List<Video>> youtube = new RecordingCallback<>();
        manager.retrieveYoutubePlaylistInfos("PLwinter2026", youtube);
        // data holds the delivered lists: index 0 is the first delivery, and index 1 is its second
        // video.
        Video night = youtube.await(1).data.get(0).get(1);
        assertEquals("kL9mN1oP3qR", night.getVideoId());
        assertEquals("youtube", night.getPlateforme());
        // Period(1, 2, 5, 0) is 1 h 2 min 5 s, the 1:02:05 that the playlist screen shows.
        assertEquals(new Period(1, 2, 5, 0), night.getDuration());
        assertEquals(new DateTime("2026-12-05T18:00:00Z").getMillis(), night.getUpdateDate().getMillis());
        assertEquals("https://img.example.org/videos/kL9mN1oP3qR/default.jpg", night.getThumbnails().get(Thumbnail.Quality.DEFAULT).getUrl());

        RecordingCallback<List<Video>> dailymotion = new RecordingCallback<>();
        manager.retrieveDailymotionPlaylistInfos("x7skifilms", dailymotion);
        Video freeride = dailymotion.await(1).data.get(0).get(0);
        assertEquals("x8abc12", freeride.getVideoId());
        // 185 seconds is 3 min 5 s, shown as 03:05 on the deep-linked playlist.
        assertEquals(185, freeride.getDuration().toStandardSeconds().getSeconds());
        assertEquals(1765533600000L, freeride.getUpdateDate().getMillis());
        assertEquals("https://img.example.org/dailymotion/x8abc12.jpg", freeride.getThumbnails().get(Thumbnail.Quality.DEFAULT).getUrl());
    }
}
