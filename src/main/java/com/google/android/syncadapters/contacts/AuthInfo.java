package com.google.android.syncadapters.contacts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;

import com.google.wireless.gdata2.client.AuthenticationException;

import java.io.IOException;

/**
 * Class to manage authtoken retrieval and storage for a gdata feed.
 */
class AuthInfo {
    public final AccountManager mAccountManager;
    public final Account mAccount;
    public final String mAuthTokenType;
    /**
     * Cached token. Null means none has been fetched yet or the last one was invalidated, so the
     * next getAuthToken call asks AccountManager again.
     */
    public String mAuthToken;

    public AuthInfo(AccountManager accountManager, Account account,
            String authtokenType) {
        mAccountManager = accountManager;
        mAccount = account;
        mAuthTokenType = authtokenType;

        mAuthToken = null;
    }

    /**
     * Invalidates the current authtoken. This is necessary when an auth error
     * occurs with the authtoken and a new one needs to be retrieved.
     */
    public void invalidateAuthToken() {
        if (mAuthToken != null) {
            // This only invalidates a token that this object handed out; with none cached it does
            // nothing.
            mAccountManager.invalidateAuthToken(mAccount.type, mAuthToken);
            mAuthToken = null;
        }
    }

    /**
     * Retrieve and store the authtoken for this account.
     */
    public String getAuthToken() throws OperationCanceledException, IOException,
            AuthenticationException {
        if (null == mAuthToken) {
            try {
                // Passing true lets AccountManager post a notification when user action is needed.
                // It then yields null, which becomes an AuthenticationException below.
                mAuthToken = mAccountManager.blockingGetAuthToken(mAccount, mAuthTokenType, true);
                if (mAuthToken == null) {
                    throw new AuthenticationException("unable to get auth token");
                }
            } catch (AuthenticatorException e) {
                throw new AuthenticationException("unable to get auth token", e);
            }
        }
        return mAuthToken;
    }
}
