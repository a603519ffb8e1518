/*
 * Checks that the launcher screen comes up with its category tiles, price and map menus and the
 * search box visible, and that a guest sees Login and not Logout. It then draws the decor view
 * into a bitmap and writes it as a PNG under target so the screen can be looked at.
 */
package com.mellerix.ercode.komoditas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the backend stand-in runs, the app's launcher opens the home screen, and a
 * screenshot of it is written to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest extends AppTest {

    @Test
    public void theAppStartsOnTheHomeScreen() throws Exception {
        MainActivity main = buka(MainActivity.class);
        for (int id : new int[]{R.id.ivMainPertanian, R.id.ivMainPerkebunan, R.id.ivMainPeternakan,
                R.id.ivMainPerikanan, R.id.ivMainUMKM, R.id.linearMenuHarga, R.id.linearMenuPeta, R.id.txtCari}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
        View decor = main.getWindow().getDecorView();
        assertNotNull(cari(decor, "Login"));
        assertNull(cari(decor, "Logout"));
        assertFalse(main.isFinishing());

        // The native graphics mode and the xhdpi qualifier make the drawn bitmap show real pixels
        // at the decor view's laid-out size.
        Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(b));
        // The path is relative, so the file lands under the working directory of the test run.
        File shot = new File("target/start.png");
        try (FileOutputStream o = new FileOutputStream(shot)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("Home screen shown; screenshot: " + shot.getAbsolutePath());
    }
}
