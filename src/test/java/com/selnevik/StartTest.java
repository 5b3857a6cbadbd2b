/*
 * Checks start-up under Robolectric: the application instance exists and the first service it
 * started is PushMsgService. The login screen is then built and first shows its welcome layer.
 * After two seconds of main-looper time that layer is gone, leaving visible Sign In and Sign Up
 * buttons while the sign-in form stays hidden.
 */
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
import com.selnevik.mqttServer.PushMsgService;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The application starts and the login screen offers Sign In and Sign Up after its welcome layer. */
public class StartTest extends AppTest {

    @Test
    public void loginScreenOffersSignInAndSignUp() {
        assertNotNull(MainApplication.getInstance());
        // getNextStartedService takes the oldest service intent recorded so far, so this checks
        // which service was started first.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PushMsgService.class.getName(), service.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_welcome_bg).getVisibility());
        // Moves the main looper's clock on two seconds, so work the screen scheduled within that
        // time runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(View.GONE, login.findViewById(R.id.login_welcome_bg).getVisibility());
        Button signIn = login.findViewById(R.id.wel_signIn_btn);
        Button signUp = login.findViewById(R.id.wel_signUp_btn);
        assertEquals("Sign In", signIn.getText().toString());
        assertEquals("Sign Up", signUp.getText().toString());
        assertEquals(View.VISIBLE, signIn.getVisibility());
        // The sign-in form itself is still hidden at this point.
        assertEquals(View.GONE, login.findViewById(R.id.login_in_rl).getVisibility());
    }

}
