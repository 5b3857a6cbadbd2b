package com.selnevik.devicestub;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the account service's side of the user's message topic (/t0/s2c/<email>): what it
 * sends the signed-in app when the same account signs in on another phone.
 */
public class UserTopicStub {

    /**
     * The account signs in on the phone with this udid: {"msg":"acc_login","param":"{\"udid\":..}"}
     * reaches the app if it holds the user's session.
     */
    public static void loginFromOtherPhone(final String email, String udid) {
        try {
            final String msg = new JSONObject().put("msg", "acc_login")
                    .put("param", new JSONObject().put("udid", udid).put("userEmail", email).toString()).toString();
            Broker.run(new Runnable() {
                @Override
                public void run() {
                    Broker.toUser(email, msg);
                }
            }, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
