package com.selnevik.utils;

import com.selnevik.database.Account;
import com.selnevik.event.LoginMessage;

/**
 * Opens the message session of a device: PushMsgService takes the LoginMessage and connects to
 * the device's topics on its command server.
 */
public class StartLogin {

    private static StartLogin instance;

    public static StartLogin getInstance() {
        if (instance == null) {
            instance = new StartLogin();
        }
        return instance;
    }

    public void onStartLogin(Account ac) {
        EventBusFactory.getInstance().post(new LoginMessage(ac.getGid(), ac.getCmdIP()));
    }
}
