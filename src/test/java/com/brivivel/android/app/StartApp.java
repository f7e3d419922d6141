package com.brivivel.android.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivivel.android.app.activities.MainActivity;
import com.brivivel.android.app.widget.InteractiveMapView;
import com.brivivel.confz9c0r4.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The host's part of the start command (tools/start.sh): launches the app, lets the main looper
 * run until the map has loaded or failed, prints what the screen shows and writes a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        InteractiveMapView map = null;
        ViewGroup progress = null;
        // the progress layout's third child is its error message
        for (int i = 0; i < 1000 && (map == null || !map.isReady() && !progress.getChildAt(2).isShown()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            root.draw(new Canvas(screen)); // a frame: the map view gets ready when it draws
            map = root.findViewById(R.id.interactive_map_view);
            progress = root.findViewById(R.id.progress_layout);
        }
        printTexts(root);
        System.out.println(map != null && map.isReady()
                ? "Map: loaded, " + map.getSWidth() + "x" + map.getSHeight() + " px"
                : "Map: not loaded");
        root.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
