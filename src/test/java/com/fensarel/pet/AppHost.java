package com.fensarel.pet;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fensarel.pet.ui.SplashUI;
import com.fensarel.pet.utils.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host: SplashUI in Robolectric against a running stand-in server (-Dhost, default
 * http://127.0.0.1:8080/), follows the screens it opens, and prints what the screen it lands on shows.
 * Not one of the tests (its name is not a test's): run it with `mvn test -Dtest=AppHost [-Dhost=URL]`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() {
        String host = System.getProperty("host", "http://127.0.0.1:8080/");
        Config.HOST_URL = host;
        Config.OSS_NEI_URL = host.replaceAll("/$", "");
        Config.OSS_SHOW_URL = host + "oss/";
        // The user allows what the app asks for at its start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity screen = Robolectric.buildActivity(SplashUI.class).setup().get();
        Intent next;
        // A screen has landed when it opens no other within a few seconds of its clock.
        while ((next = waitForNext(screen)) != null) {
            next.setClass(RuntimeEnvironment.getApplication(), classOf(next));
            screen = Robolectric.buildActivity(classOf(next), next).setup().get();
        }
        StringBuilder out = new StringBuilder("Landed on " + screen.getClass().getSimpleName() + ":\n");
        texts(screen.getWindow().getDecorView(), out);
        System.out.println(out);
    }

    private static Intent waitForNext(Activity screen) {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
