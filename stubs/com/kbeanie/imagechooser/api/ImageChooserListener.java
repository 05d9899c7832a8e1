/*
 * Stand-in for the image chooser library's ImageChooserListener, which no registry serves: the
 * callbacks that ImageChooserManager.submit makes.
 */
package com.kbeanie.imagechooser.api;

public interface ImageChooserListener {
    void onImageChosen(ChosenImage image);

    void onError(String reason);
}
