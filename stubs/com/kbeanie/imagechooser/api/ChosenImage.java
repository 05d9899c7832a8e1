/*
 * Stand-in for the image chooser library's ChosenImage, which no registry serves: the image that
 * ImageChooserManager copied from the pick, with only the member that this app calls.
 */
package com.kbeanie.imagechooser.api;

public class ChosenImage {
    private final String filePathOriginal;

    public ChosenImage(String filePathOriginal) {
        this.filePathOriginal = filePathOriginal;
    }

    public String getFilePathOriginal() {
        return filePathOriginal;
    }
}
