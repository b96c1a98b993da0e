/*
 * Bundles a path with a matrix and a paint; the three-argument constructor copies each object, so
 * later changes to the caller's objects do not reach it, while the empty constructor leaves all
 * three null.
 */
package com.ab.backgrounderaser.source;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

public class DrawnPath{
    Path path;
    Matrix matrix;
    Paint paint;

    public DrawnPath() {
    }

    public DrawnPath(Path path,Matrix matrix,Paint paint) {
        super();
        this.path = new Path(path);
        this.matrix = new Matrix(matrix);
        this.paint = new Paint(paint);
    }

    public Matrix getMatrix(){
        return matrix;
    }

    public Paint getPaint(){
        return paint;
    }

    public Path getPath(){
        return path;
    }

}
