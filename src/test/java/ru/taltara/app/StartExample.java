package ru.taltara.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command (not a test): starts the app from its launcher activity against the stand-ins,
 * saves a screenshot to target/start.png and prints the texts on the screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample extends AppHarness {
    @Test
    public void start() throws Exception {
        MainActivity activity = launch();
        long until = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < until) {
            idle();
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png\nOn the screen:\n" + screenText(activity));
        server.stop();
    }
}
