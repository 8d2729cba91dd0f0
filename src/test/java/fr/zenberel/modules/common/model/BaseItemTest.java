/*
 * Reads a JSON array of six items with a mapper set up the way the web service converter sets one
 * up, and checks that the "type" value alone picks each element's class. This covers a type with
 * no class and a type the app does not know. A second test builds an item from a map of strings
 * through BaseItem.parse.
 */
package fr.zenberel.modules.common.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import fr.zenberel.modules.common.model.item.App;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.model.item.DynamicType;
import fr.zenberel.modules.common.model.item.Video;
import fr.zenberel.modules.common.model.item.Webcam;
import fr.zenberel.modules.common.rest.httpconverter.jsonconverter.CustomJacksonHttpMessageConverter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Items read through the web service mapping: the "type" key picks the class.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseItemTest {

    @Test
    public void readsEachItemIntoTheClassOfItsType() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        CustomJacksonHttpMessageConverter.configureObjectMapper(mapper);
        // The first entry also carries unknownField, which must be ignored rather than fail the
        // whole read, and a list of one opening-hours entry.
        List<BaseItem> items = mapper.readValue("["
                + "{\"type\": \"SIMPLE\", \"id\": 1, \"name\": \"Ski school\", \"latitude\": 45.9, \"longitude\": 6.8, \"unknownField\": true,"
                + " \"publishDate\": \"2026-12-01T10:00:00Z\", \"openHours\": [{\"startDate\": \"2026-12-01T00:00:00Z\"}]},"
                + "{\"type\": \"WEBCAM\", \"id\": 2, \"url\": \"https://cam.example.org/1.jpg\", \"urlHigh\": \"https://cam.example.org/hd.jpg\"},"
                + "{\"type\": \"YOUTUBE\", \"id\": 3, \"url\": \"https://video.example.org/v\"},"
                + "{\"type\": \"APP\", \"id\": 4},"
                + "{\"type\": \"WEB\", \"id\": 5},"
                + "{\"type\": \"SOMETHING_NEW\", \"id\": 6, \"name\": \"Plain\"}]", new TypeReference<List<BaseItem>>() { });

        // SIMPLE maps to Article, and getType still records which article variant it was.
        Article article = (Article) items.get(0);
        assertEquals("the variant is kept", DynamicType.ARTICLE_SIMPLE, article.getType());
        // hasPosition is true because both latitude and longitude were given.
        assertTrue(article.hasPosition());
        assertEquals(2026, article.getPublishDate().getYear());
        assertEquals(1, article.getOpenHours().size());
        assertEquals("https://cam.example.org/hd.jpg", ((Webcam) items.get(1)).getHighDefLink());
        // YOUTUBE maps to Video and keeps its own variant in getType.
        assertEquals(DynamicType.VIDEO_YOUTUBE, ((Video) items.get(2)).getType());
        assertTrue(items.get(3) instanceof App);
        // WEB gives a null element, but the list keeps its slot, so the later items keep their
        // indexes.
        assertNull("a known type without a class is skipped", items.get(4));
        // SOMETHING_NEW falls back to BaseItem itself rather than to a subclass.
        assertEquals("an unknown type is read as a plain item", BaseItem.class, items.get(5).getClass());
    }

    @Test
    public void parsesAnItemFromStringArguments() {
        Map<String, String> args = new HashMap<>();
        args.put("type", "WEBCAM");
        // The id arrives as text and is read as the number 12.
        args.put("id", "12");
        args.put("name", "Summit");
        BaseItem item = BaseItem.parse(args);
        assertTrue(item instanceof Webcam);
        assertEquals(12, item.getId());
        assertEquals("Summit", item.getName());
    }
}
