// Stands in for the device that runs the app, for the start command: starts a controller on
// 127.0.0.1 and the relay, launches ActivityMain as the launcher would with WiFi connected, keeps
// it running in real time, prints each screen it shows with its texts and saves the last one as a
// PNG. Run with: mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dstart.seconds=N
package com.renrilin.advantage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        ControllerModel model = new ControllerModel();
        model.setZones("LOUNGE", "KITCHEN", "BED 1", "BED 2");
        unit(model);
        RelayStandIn.start();
        wifi(true);
        launch();
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 30);
        String shown = "";
        while (System.currentTimeMillis() < end) {
            run(200);
            if (!screen().equals(shown) && fragment() != null && fragment().getView() != null) {
                shown = screen();
                List<String> texts = new ArrayList<>();
                collect(fragment().getView(), texts);
                System.out.println(shown + ": " + String.join(" | ", texts));
            }
        }
        View root = fragment().getView();
        root.invalidate();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Last screen written to target/screen.png");
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
