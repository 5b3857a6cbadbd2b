package com.selnevik.hub;

import android.widget.TextView;

import com.meltazo.h4plus.R;

import org.junit.Test;

/** Feedback typed under Others → Feedback is sent to the cloud and the screen confirms it. */
public class FeedbackTest extends HubTest {

    @Test
    public void sendFeedback() {
        openHub();
        openSettings(R.id.others_rl);
        view(R.id.rl_feedback).performClick();
        idle(300);
        ((TextView) view(R.id.et_feedback_input)).setText("The siren is\nloud");
        main.findViewById(R.id.action_right_right_text).performClick();
        waitFor(() -> main.getString(R.string.feedback_succ).equals(dialogText(R.id.text_content)));
    }
}
