/*
 * Sender subclass whose onCreate runs Sender's onCreate first and then calls setTAG("BookSender").
 */
package de.cynotix.fbsnapper;

import android.os.Bundle;

public class BookSender extends Sender {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTAG("BookSender");
    }
}
