/*
 * Checks that favourites outlive a fresh Hawk instance and come back as their own item subclasses.
 * The first test parses an article and a webcam with the configured mapper, toggles both on,
 * checks the icon and label, then rebuilds Hawk, reads the list back and toggles one off. The
 * second test writes the stored "favorites" value by hand, including one entry that cannot be
 * read. Both tests reach storage through FavoriteManager and the static Hawk API, so they share
 * whatever Hawk holds.
 */
package fr.zenberel.modules.common.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.orhanobut.hawk.Hawk;

import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.model.item.DynamicType;
import fr.zenberel.modules.common.model.item.Webcam;
import fr.zenberel.modules.common.rest.httpconverter.jsonconverter.CustomJacksonHttpMessageConverter;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Favourites are kept with Hawk across a restart and come back as the items they were.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoriteManagerTest {

    @Test
    public void favouritesComeBackWithTheirTypeAfterARestart() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ObjectMapper mapper = new ObjectMapper();
        CustomJacksonHttpMessageConverter.configureObjectMapper(mapper);
        // Both items carry id 7, so the later checks show that favourites are told apart by type
        // as well as by id.
        BaseItem article = mapper.readValue("{\"type\": \"SIMPLE\", \"id\": 7, \"name\": \"Ski school\", \"phoneNumber\": \"0450000000\","
                + " \"publishDate\": \"2026-12-01T10:00:00Z\"}", BaseItem.class);
        BaseItem webcam = mapper.readValue("{\"type\": \"WEBCAM\", \"id\": 7, \"name\": \"Summit\", \"urlHigh\": \"https://cam.example.org/hd.jpg\"}", BaseItem.class);

        assertFalse(FavoriteManager.contains(context, article));
        // An item that is not stored yet gives the empty favourite icon.
        assertEquals(R.drawable.lp_common_favorite_empty, FavoriteManager.getActionIconDrawable(context, article, false));
        // toggle adds an item that is absent; later in the test the same call removes one that is
        // present.
        FavoriteManager.toggle(context, article);
        FavoriteManager.toggle(context, webcam);
        assertTrue(FavoriteManager.contains(context, article));
        // For a stored item, with the third argument true, the circled full icon is expected.
        assertEquals(R.drawable.lp_common_circle_favorite_full, FavoriteManager.getActionIconDrawable(context, webcam, true));
        assertEquals("Remove from favourites", FavoriteManager.getActionText(context, webcam));

        // The app starts again: Hawk reads its storage anew.
        Hawk.destroy();
        // The rebuilt instance uses the same context, so it sees the storage the toggles wrote to.
        Hawk.init(context).build();

        // Favourites come back in the order they were toggled on: the article first, the webcam
        // second.
        List<BaseItem> favorites = FavoriteManager.getFavorites();
        assertEquals(2, favorites.size());
        Article restoredArticle = (Article) favorites.get(0);
        assertEquals(DynamicType.ARTICLE_SIMPLE, restoredArticle.getType());
        assertEquals("Ski school", restoredArticle.getName());
        assertEquals("0450000000", restoredArticle.getPhoneNumber());
        // The publish date comes back as a date object rather than text, so its year can be read.
        assertEquals(2026, restoredArticle.getPublishDate().getYear());
        Webcam restoredWebcam = (Webcam) favorites.get(1);
        assertEquals("https://cam.example.org/hd.jpg", restoredWebcam.getHighDefLink());

        // Toggling the restored copy removes the stored article even though it is a different
        // object, so matching goes by content, not by identity.
        FavoriteManager.toggle(context, restoredArticle);
        assertFalse("the same id of another type is another item", FavoriteManager.contains(context, article));
        assertTrue(FavoriteManager.contains(context, webcam));
        assertEquals(1, FavoriteManager.getFavorites().size());
    }

    @Test
    public void aFavouriteThatCanNoLongerBeReadLeavesTheOthersInPlace() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The stored form is a JSON list of entries that name a class and hold the item; the
        // article here has a publishDate that is not a date.
        Hawk.put("favorites", "[{\"class\": \"fr.zenberel.modules.common.model.item.Article\", \"item\": {\"type\": \"SIMPLE\", \"id\": 3, \"publishDate\": \"yesterday\"}},"
                + " {\"class\": \"fr.zenberel.modules.common.model.item.Webcam\", \"item\": {\"type\": \"WEBCAM\", \"id\": 7, \"name\": \"Summit\"}}]");
        // Id 8 matches neither stored entry, so toggle adds this article.
        BaseItem article = new ObjectMapper().readValue("{\"type\": \"SIMPLE\", \"id\": 8, \"name\": \"Ski school\"}", BaseItem.class);

        FavoriteManager.toggle(context, article);

        // The unreadable article is dropped, the webcam stays first and the new article follows
        // it, which leaves two.
        List<BaseItem> favorites = FavoriteManager.getFavorites();
        assertEquals(2, favorites.size());
        assertEquals("Summit", favorites.get(0).getName());
    }
}
