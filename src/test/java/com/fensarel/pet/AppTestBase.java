package com.fensarel.pet;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fensarel.pet.bean.UserInfo;
import com.fensarel.pet.utils.Config;
import com.fensarel.pet.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: each test gets a fresh stand-in server on a free loopback port, with Config
 * pointed at it, and drives the app's own screens in Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StubServer server;

    @Before
    public void startServer() throws Exception {
        // The user allows what the app asks for at its start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        server = StubServer.start(0);
        String host = "http://127.0.0.1:" + server.getPort();
        Config.HOST_URL = host + "/";
        Config.OSS_NEI_URL = host;
        Config.OSS_SHOW_URL = host + "/oss/";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper, its clock moving on, until cond holds: xUtils answers on its own threads
     * and posts to it, and screens wait on delayed messages. Then it settles.
     */
    protected static void waitUntil(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 30000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            step(10);
        }
        settle();
    }

    /** Lets the requests under way be answered and their answers be shown. */
    protected static void settle() {
        int seen;
        do {
            seen = server.requestsAnswered();
            step(150);
        } while (seen < 0 || seen != server.requestsAnswered());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void step(long sleepMillis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            Thread.sleep(sleepMillis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent());
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), cls);
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    /** The screen an activity started last, or null. */
    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The text of the app's last toast (ToastUtils shows its own view). */
    protected static String toast() {
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        View view = ShadowToast.getLatestToast().getView();
        return view == null ? ShadowToast.getTextOfLatestToast()
                : ((TextView) view.findViewById(R.id.tv_toast)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs a seeded member in as the app keeps a logged-in user (MyApplication and "userInfo"). */
    protected static void loginAs(String memberId) {
        UserInfo user = new UserInfo();
        user.setMember_id(memberId);
        MyApplication.getInstance().setUserInfo(user);
        SPUtils.putSharePre(MyApplication.getInstance(), "userInfo", com.alibaba.fastjson.JSON.toJSONString(user));
    }
}
