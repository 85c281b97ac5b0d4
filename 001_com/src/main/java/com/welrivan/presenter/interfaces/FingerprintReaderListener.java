/*
 * Receives a verification result code and an optional message.
 */
package com.welrivan.presenter.interfaces;

public interface FingerprintReaderListener {
    public void onComplete(String... rcValues);
}
