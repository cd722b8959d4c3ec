// Stand-in for the Linphone SDK (not served): the error its account and codec calls throw.
package org.linphone.core;

public class LinphoneCoreException extends Exception {
    public LinphoneCoreException(String message) {
        super(message);
    }
}
