package start;

import android.app.Activity;
import android.app.Service;
import android.os.Bundle;
import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import com.lanrelia.verse.browser.browser.player.DefaultPlayable;
import com.lanrelia.verse.browser.browser.player.LocalSourcePlayable;
import com.lanrelia.verse.browser.browser.player.Playable;
import com.lanrelia.verse.browser.impl.player.ui.PlayerActivity;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/**
 * The README's start: launches the activity named by -Dactivity in Robolectric with the Intent
 * extras given as -Dextras=key=value,key=value, prints the texts it shows and writes a PNG of it
 * to -Dpng (target/screen.png). With -Dplay=item,item (file paths or addresses) a host screen
 * calls PlayerActivity.start with that play list instead, as the browser does, and the screen it
 * opens is run for -Dseconds (3). Not a test: it runs only when asked for with -Dtest=StartScreen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

    @Test
    public void start() throws Exception {
        // Play mode takes precedence; -Dactivity is ignored when -Dplay is set.
        if (System.getProperty("play") != null) {
            List<Playable> playList = new ArrayList<>();
            for (String item : System.getProperty("play").split(",")) {
                // The title is the text after the last '/', or the whole item if there is none:
                // "/sdcard/a.mp4" gives "a.mp4".
                String title = item.substring(item.lastIndexOf('/') + 1);
                // "://" marks an address. Anything else is a local file whose length is read here,
                // and a missing file gives 0.
                playList.add(item.contains("://") ? new DefaultPlayable(item, title, null, null, 0L)
                        : new LocalSourcePlayable(item, title, null, new File(item).length(), 0L, null));
            }
            ActivityController<? extends Activity> screen = startFromHost(playList);
            if (screen == null) {
                System.out.println("nothing launched");
                return;
            }
            // The condition is never true, so the screen runs the full -Dseconds, for example 3 ×
            // 1000 ms.
            runHost(Long.parseLong(System.getProperty("seconds", "3")) * 1000, () -> false);
            report(screen.get());
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(RuntimeEnvironment.getApplication(), System.getProperty("activity"));
        String extras = System.getProperty("extras", "");
        // An empty -Dextras must give no pairs, because splitting "" would give one empty key.
        for (String pair : extras.isEmpty() ? new String[0] : extras.split(",")) {
            // The limit of 2 keeps '=' inside values: "q=a=b" gives key q and value "a=b". A pair
            // without '=' gets an empty value.
            String[] keyValue = pair.split("=", 2);
            intent.putExtra(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(System.getProperty("activity"));
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs the work the screen posted while starting, so the report sees its settled state.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        report(activity);
    }

    /**
     * Plays the host's part: a screen that calls PlayerActivity.start with the list; returns the
     * screen that it opened, created and resumed, or null. Results are printed as they come back.
     */
    public static ActivityController<? extends Activity> startFromHost(List<Playable> playList) throws Exception {
        return startFromHost(playList, 0);
    }

    /** As above, starting at item startPos of the list. */
    public static ActivityController<? extends Activity> startFromHost(List<Playable> playList, int startPos) throws Exception {
        // The host is only created here, because an activity must register for results before it
        // reaches STARTED.
        ActivityController<ComponentActivity> host = Robolectric.buildActivity(ComponentActivity.class).create();
        ActivityResultLauncher<Intent> launcher = host.get().registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> System.out.println("RESULT " + result.getResultCode() + " " + result.getData().getExtras()));
        host.start().resume();
        PlayerActivity.Companion.start(host.get(), launcher, playList, startPos, 0L, false, null, "start", new Bundle());
        // Robolectric records started activities without launching them. There is none when start
        // opened nothing.
        Intent next = Shadows.shadowOf(host.get()).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        // setup() takes the screen through create, start and resume, and makes it visible.
        return Robolectric.buildActivity(type, next).setup();
    }

    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static Object servicesApp;

    /**
     * Plays the system's part for up to the given time, until the condition holds: runs the main
     * looper and starts the services the app asks for, one instance each per application.
     */
    public static void runHost(long millis, BooleanSupplier done) throws Exception {
        // Each test gets a new application, so service controllers from an earlier application are
        // forgotten.
        if (servicesApp != RuntimeEnvironment.getApplication()) {
            services.clear();
            servicesApp = RuntimeEnvironment.getApplication();
        }
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Advances the looper clock by 20 ms and runs whatever becomes due.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent intent;
            // Robolectric only records started services, so every recorded intent is delivered
            // here.
            while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                String name = intent.getComponent().getClassName();
                // Later intents for the same class go to the instance already created, as the
                // system does.
                if (!services.containsKey(name)) {
                    @SuppressWarnings("unchecked")
                    Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
                    services.put(name, Robolectric.buildService(type, intent).create());
                }
                services.get(name).withIntent(intent).startCommand(0, 1);
            }
            // Gives background threads, such as a download, real time to progress between rounds.
            Thread.sleep(10);
        }
    }

    /** Prints the screen's visible texts and the latest toast, and writes its picture. */
    public static void report(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("SCREEN " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        printTexts(root);
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        }
        // A view that was never laid out has zero size, and a bitmap needs at least 1×1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String png = System.getProperty("png", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG " + png + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    private static void printTexts(View view) {
        // isShown also checks ancestors, so a hidden group hides all of its children's texts.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("TEXT " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
