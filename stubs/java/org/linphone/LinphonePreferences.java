// Stand-in for the Linphone app's LinphonePreferences (not served): the SIP accounts and the
// call settings, kept in memory for the life of the process (the real one keeps them in its
// config file, so they outlive a restart of the SIP service).
package org.linphone;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LinphonePreferences {
    private static final LinphonePreferences instance = new LinphonePreferences();

    static class Account {
        String username, password, domain, contactParameters, expires, displayName;
        LinphoneAddress.TransportType transport = LinphoneAddress.TransportType.LinphoneTransportUdp;
    }

    private final List<Account> accounts = new CopyOnWriteArrayList<>();
    private int defaultAccount;
    private boolean echoCancellation, initiateVideoCall, autoAcceptVideo;
    private String preferredVideoSize;

    public static LinphonePreferences instance() {
        return instance;
    }

    public int getAccountCount() {
        return accounts.size();
    }

    public void deleteAccount(int n) {
        if (n < accounts.size()) accounts.remove(n);
    }

    private Account account(int n) {
        return n < accounts.size() ? accounts.get(n) : null;
    }

    public String getAccountUsername(int n) {
        Account a = account(n);
        return a == null ? null : a.username;
    }

    public String getAccountDomain(int n) {
        Account a = account(n);
        return a == null ? null : a.domain;
    }

    public LinphoneAddress.TransportType getAccountTransport(int n) {
        Account a = account(n);
        return a == null ? null : a.transport;
    }

    public void setAccountDisplayName(int n, String displayName) {
        Account a = account(n);
        if (a != null) a.displayName = displayName;
    }

    public void setDefaultAccount(int n) {
        // Stores n without checking it against the accounts, and with none set the index stays 0;
        // the Linphone app only sets an index inside its account list and reports -1 when there is
        // no default.
        defaultAccount = n;
    }

    public int getDefaultAccountIndex() {
        return defaultAccount;
    }

    /** No push registration in the stand-in. */
    public String getPushNotificationRegistrationID() {
        return null;
    }

    public boolean isPushNotificationEnabled() {
        return false;
    }

    public void setEchoCancellation(boolean enable) {
        // Only stored; the Linphone app also switches echo cancellation on the core.
        echoCancellation = enable;
    }

    public boolean isEchoCancellationEnabled() {
        return echoCancellation;
    }

    public void setInitiateVideoCall(boolean enable) {
        initiateVideoCall = enable;
    }

    public boolean shouldInitiateVideoCall() {
        return initiateVideoCall;
    }

    public void setAutomaticallyAcceptVideoRequests(boolean enable) {
        autoAcceptVideo = enable;
    }

    public void setPreferredVideoSize(String size) {
        preferredVideoSize = size;
    }

    public boolean isVideoEnabled() {
        // Fixed at true, whatever the settings say; the Linphone app's answer depends on the
        // core's video support and its settings.
        return true;
    }

    public static class AccountBuilder {
        private final LinphoneCore lc;
        private final Account account = new Account();

        public AccountBuilder(LinphoneCore lc) {
            this.lc = lc;
        }

        public AccountBuilder setUsername(String username) {
            account.username = username;
            return this;
        }

        public AccountBuilder setDomain(String domain) {
            account.domain = domain;
            return this;
        }

        public AccountBuilder setPassword(String password) {
            account.password = password;
            return this;
        }

        public AccountBuilder setContactParameters(String contactParameters) {
            account.contactParameters = contactParameters;
            return this;
        }

        public AccountBuilder setTransport(LinphoneAddress.TransportType transport) {
            account.transport = transport;
            return this;
        }

        public AccountBuilder setExpires(String expires) {
            account.expires = expires;
            return this;
        }

        public void saveNewAccount() throws LinphoneCoreException {
            if (lc == null) throw new LinphoneCoreException("core not started");
            if (account.username == null || account.username.isEmpty() || account.domain == null || account.domain.isEmpty()) {
                throw new LinphoneCoreException("account needs a user name and a domain");
            }
            // Appends the account without making it the default; the Linphone app's builder makes
            // a new account the default unless told not to.
            instance.accounts.add(account);
        }
    }
}
