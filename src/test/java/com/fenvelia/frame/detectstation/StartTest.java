package com.fenvelia.frame.detectstation;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.fenvelia.frame.detectstation.utils.Utils;
import com.fenvelia.frame.detectstation.view.CustomViewPager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import station.StationServer;

/**
 * The app's start: App from the manifest, then MainActivity as the launcher opens it, against the
 * server stand-in; the screen is written to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void opensOnHomeTabAndStoresRefreshedUser() throws Exception {
        // Uses a server stand-in already listening on the port, else starts one.
        StationServer.ensureRunning();
        StationSteps.login("zhangsan");
        // A stale copy of the user: the token refresh at start replaces it with the server's.
        Utils.Companion.setXmlStringValue(App.getApp(), Param.Companion.getUSER_INFO(), Param.Companion.getUSER_INFO(),
                "{\"name\":\"old\",\"token\":\"" + App.getApp().getToken() + "\"}");

        MainActivity activity = StationSteps.startMain().get();
        // The stale "old" name must be replaced by the one from the token refresh at start. The
        // test waits for that before any check.
        StationSteps.waitUntil(() -> "张三".equals(App.getApp().getUserInfo().getName()));

        assertEquals(0, ((CustomViewPager) activity.findViewById(R.id.layout_page)).getCurrentItem());
        int blue = activity.getResources().getColor(R.color.blue_2773FF);
        int gray = activity.getResources().getColor(R.color.gray_312D35);
        assertEquals(blue, ((TextView) activity.findViewById(R.id.tv1)).getCurrentTextColor());
        assertEquals(gray, ((TextView) activity.findViewById(R.id.tv2)).getCurrentTextColor());
        assertEquals(gray, ((TextView) activity.findViewById(R.id.tv3)).getCurrentTextColor());

        View screen = activity.getWindow().getDecorView();
        // createBitmap throws if the decor view has not been laid out and its width or height is
        // 0.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream throws if the target directory does not exist.
        try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
