/*
 * Displays the picture whose URL arrives in the "image" extra, loaded by Picasso with a loading
 * placeholder and a fallback image, and lets a pinch zoom it. Touches on the image go to a
 * ScaleGestureDetector, whose listener folds each scale step into the shared matrix and applies it
 * to the view.
 */
package com.fenvarix.prettyconvenient.cache;

import android.app.Activity;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.fenvarix.prettyconvenient.R;
import com.fenvarix.prettyconvenient.header.Header;
import com.squareup.picasso.Picasso;

/**
 * Shows the "image" extra's picture; a pinch zooms it about the fingers.
 */
public class TouchImageViewActivity extends Activity {

    ImageView image;
    /**
     * Holds the accumulated zoom across gestures; only onScale writes it.
     */
    final Matrix matrix = new Matrix();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.touch_image);
        Header header = (Header) findViewById(R.id.header);
        header.setActivityAndTitle(this, "Image");
        header.hideInfo();
        image = (ImageView) findViewById(R.id.image);
        Picasso.get().load(getIntent().getStringExtra("image")).placeholder(R.drawable.loading_icon)
                .error(R.drawable.no_image_available).into(image);
        final ScaleGestureDetector zoom = new ScaleGestureDetector(this,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // On the first scale the view still uses its layout scale type, so its
                        // current image matrix is copied in before switching to MATRIX; otherwise
                        // the picture would jump to its unscaled position.
                        if (image.getScaleType() != ImageView.ScaleType.MATRIX) {
                            matrix.set(image.getImageMatrix());
                            image.setScaleType(ImageView.ScaleType.MATRIX);
                        }
                        // Steps compound: two events of factor 1.1 give 1.21, each pivoting on the
                        // point between the fingers.
                        matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                                detector.getFocusX(), detector.getFocusY());
                        image.setImageMatrix(matrix);
                        return true;
                    }
                });
        image.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return zoom.onTouchEvent(event);
            }
        });
    }
}
