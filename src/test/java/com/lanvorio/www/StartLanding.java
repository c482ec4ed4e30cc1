package com.lanvorio.www;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvorio.www.stubs.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app on the host: the server stand-ins come up, LandingActivity is launched, the texts
 * it shows are printed and a screenshot is written to target/landing.png.
 * Run with: mvn test -Dtest=StartLanding
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartLanding {
    @Test
    public void start() throws Exception {
        StubServers.start();
        LandingActivity landing = Support.landing();
        View screen = landing.getWindow().getDecorView();
        System.out.println("Action bar: " + landing.getSupportActionBar().getTitle());
        print(screen);
        // Needs the NATIVE graphics mode above to draw real pixels, and the laid-out size from
        // setup(); a zero width or height makes createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The path is relative to the working directory, so the target folder must already exist
        // or the stream fails to open.
        try (FileOutputStream out = new FileOutputStream("target/landing.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/landing.png");
    }

    private static void print(View view) {
        // Prints only TextViews that are shown, depth first in child order.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("Shows: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
