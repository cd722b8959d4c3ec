// Stand-in for the Linphone SDK (not served): a SIP address user@domain and the transports.
package org.linphone.core;

public class LinphoneAddress {
    public enum TransportType { LinphoneTransportUdp, LinphoneTransportTcp }

    private final String userName;
    private final String domain;

    public LinphoneAddress(String userName, String domain) {
        this.userName = userName;
        this.domain = domain;
    }

    public String getUserName() {
        return userName;
    }

    @Override
    public String toString() {
        return "sip:" + userName + "@" + domain;
    }
}
