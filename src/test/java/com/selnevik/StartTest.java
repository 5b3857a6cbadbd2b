package com.selnevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.meltazo.h4plus.R;
import com.selnevik.activity.LoginActivity;
import com.selnevik.cloudstub.CloudServer;
import com.selnevik.mqttServer.PushMsgService;

import java.time.Duration;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A1: the application starts and the login screen offers Sign In and Sign Up after its welcome layer. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static CloudServer cloud;

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = CloudServer.start(0);
        System.setProperty("h4plus.server", "http://127.0.0.1:" + cloud.port());
    }

    @AfterClass
    public static void stopCloud() {
        cloud.stop();
    }

    @Test
    public void loginScreenOffersSignInAndSignUp() {
        assertNotNull(MainApplication.getInstance());
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PushMsgService.class.getName(), service.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_welcome_bg).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(View.GONE, login.findViewById(R.id.login_welcome_bg).getVisibility());
        Button signIn = login.findViewById(R.id.wel_signIn_btn);
        Button signUp = login.findViewById(R.id.wel_signUp_btn);
        assertEquals("Sign In", signIn.getText().toString());
        assertEquals("Sign Up", signUp.getText().toString());
        assertEquals(View.VISIBLE, signIn.getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.login_in_rl).getVisibility());
    }

    /** The host's part: the next start is a new process, so the crash reporter is set up anew (as AppTest does). */
    @After
    public void newProcess() throws ReflectiveOperationException {
        java.lang.reflect.Field app = org.acra.ACRA.class.getDeclaredField("mApplication");
        app.setAccessible(true);
        app.set(null, null);
    }
}
