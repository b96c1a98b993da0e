/*
 * Mutable holder pairing a bitmap with two text fields, label and source; every field starts null
 * and each has a plain getter and setter.
 */
package com.ab.backgrounderaser.source;

import android.graphics.Bitmap;

public class ImageHolder {
    private  Bitmap bitmap;
    private String label, source;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }


}
