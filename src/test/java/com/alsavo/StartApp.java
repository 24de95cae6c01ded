package com.alsavo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.alsavo.ShopTestSupport.ShopServerRule;
import com.alsavo.baseui.activity.DDModuleActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command (not a test; Surefire runs it only when named):
 * {@code mvn -B test -Dtest=StartApp}. It starts the stand-in shop server, launches the app's
 * launcher under Robolectric, prints the texts of the first screen and saves it as
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Rule
    public final ShopServerRule server = new ShopServerRule();

    @Test
    public void start() throws Exception {
        // visible() attaches the window, so the decor view is laid out with a real size;
        // Bitmap.createBitmap below throws on a width or height of 0.
        Activity activity = Robolectric.buildActivity(DDModuleActivity.class).setup().visible().get();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + ", shop server at " + server.baseUrl());
        for (String text : ShopTestSupport.shownTexts(root)) {
            System.out.println(text);
        }
        // The w360dp-h640dp qualifiers at xhdpi (2 px per dp) give a 720 by 1280 px screen.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target", "start-screen.png");
        // mkdirs lets the write succeed when target does not exist yet. Its false result for an
        // existing directory is ignored.
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen saved to " + png.getAbsolutePath());
    }
}
