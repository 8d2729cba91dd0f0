/*
 * Runs as a single Robolectric test that reuses MainActivityTest.start and texts, then renders the
 * whole window into a PNG under target.
 */
package fr.zenberel.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import fr.zenberel.test.AppServer;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not part of the test suite): starts the replacement server with the
 * sample data, launches the app, prints the texts of its first screen and saves a picture of it as
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h860dp-xhdpi")
public class StartApp {

    @ClassRule
    public static final AppServer SERVER = new AppServer();

    @Test
    public void start() throws Exception {
        MainActivity activity = MainActivityTest.start(new android.content.Intent());
        // The decor view covers the toolbar, the content and the bars, so both the printed texts
        // and the picture show the full window.
        View screen = activity.getWindow().getDecorView();
        System.out.println("Server: " + SERVER.baseUrl());
        System.out.println("First screen: " + MainActivityTest.texts(screen));

        // Its size follows the qualifiers: 411 by 860 dp at the xhdpi factor of 2. createBitmap
        // throws if either side is zero.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // The NATIVE graphics mode is what makes drawing onto this canvas paint real pixels into
        // the bitmap.
        screen.draw(new Canvas(bitmap));
        Path picture = Paths.get("target", "start-screen.png");
        Files.createDirectories(picture.getParent());
        try (OutputStream out = new FileOutputStream(picture.toFile())) {
            // PNG is lossless, so the quality argument is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + picture.toAbsolutePath());
    }
}
