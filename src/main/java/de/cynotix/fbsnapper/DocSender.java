/*
 * Sender subclass that sets its tag to "DocSender" after the base onCreate runs.
 */
package de.cynotix.fbsnapper;

import android.os.Bundle;

public class DocSender extends Sender {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                super.setTAG("DocSender");
        }

}
