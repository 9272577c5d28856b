/*
 * Gives the home screen's decor view an exact 1080 by 1920 layout, then prints its title and
 * visible texts and draws it into a bitmap of the same size. The measure and layout pass must come
 * before drawing, since draw uses the sizes and positions it sets. printTexts walks the tree depth
 * first and visits only views that are shown.
 */
package com.jalnotia.conversation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.jalnotia.awabeconversation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start under Robolectric, its host here (`mvn -q -Pstart test`): launches the
 * manifest's launcher activity, follows the screens it opens until HomeActivity shows, prints
 * what it shows and saves a picture of it to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        HomeActivity home = AppDriver.startApp();
        View root = home.getWindow().getDecorView();
        // EXACTLY specs force the root to this size whatever the views request; layout then places
        // the root in that box.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        System.out.println("Title: " + ((Toolbar) home.findViewById(R.id.toolbar)).getTitle());
        printTexts(root);
        // Matches the layout size, so the whole screen fits the picture without cropping.
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    /**
     * A view that is not shown is skipped together with its whole subtree, and empty texts are not
     * printed.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
