/*
 * Renders the launcher screen with Robolectric's native graphics against the PhotoApiStub server,
 * then saves it as a PNG once every laid-out collection row has its cover image. The qualifiers
 * fix a 360 by 640 dp screen at xhdpi, two pixels per dp, so the screen is 720 by 1280 pixels.
 */
package com.allelia.wallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.allelia.wallpaper.activities.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: mvn test -Dtest=StartApp runs the app on Robolectric against the stand-in photo API,
 * and saves its first screen as target/screens/main.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        RecyclerView list = main.findViewById(R.id.recyclerview_collections);
        // Passes only when the list has rows and each laid-out row's cover view has a drawable,
        // since a row whose image Glide has not yet set would draw blank.
        idleUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++)
                if (((ImageView) list.getChildAt(i).findViewById(R.id.iv_collection)).getDrawable() == null)
                    return false;
            return list.getChildCount() > 0;
        });
        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screens/main.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The start screen: " + file.getAbsolutePath());
    }
}
