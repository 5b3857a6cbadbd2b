package com.selnevik.event;

import com.selnevik.database.Account;

/**
 * The state of one device account changed, e.g. it came online.
 */
public class ViewUpdatePageEvent {
    private Account mAccount;

    public ViewUpdatePageEvent(Account account) {
        mAccount = account;
    }

    public Account getAccount() {
        return mAccount;
    }
}
