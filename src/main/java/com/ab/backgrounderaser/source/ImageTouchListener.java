/*
 * Turns touches on an ImageView into an image matrix: one finger drags, two fingers scale around
 * their midpoint and rotate around the view's centre. Each gesture snapshots currentMatrix into
 * savedMatrix when it starts, and each move rebuilds currentMatrix from that snapshot, so changes
 * are measured from the gesture's start rather than adding up per event. The matrices and gesture
 * points are static, so every instance shares one transform. Every event also calls
 * Frame_Preview.onImageTouched and reapplies the matrix to the view.
 */
package com.ab.backgrounderaser.source;

import android.annotation.SuppressLint;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ab.backgrounderaser.Frame_Preview;

public class ImageTouchListener implements View.OnTouchListener {
	public static Matrix currentMatrix = new Matrix(), savedMatrix = new Matrix();
	static int NONE = 0, DRAG = 1, ZOOM = 2;
	int mode = NONE;
	long lastTapTime = 0, lastReleaseTime = 0;
	float startX, startY;
	int touchState = 0;
	static PointF m_startPoint = new PointF(), m_midPoint = new PointF();
	static float m_oldDist = 1f;
	static float[] lastEvent = null;
	static float m_startRotation = 0f, m_rotation = 0f;
	ImageView imageView;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The listener must be attached to an ImageView, since the view is cast without a check.
		imageView = (ImageView) v;
		logEvent(event);

		Frame_Preview.onImageTouched();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			startX = event.getX();
			startY = event.getY();
			savedMatrix.set(currentMatrix);
			m_startPoint.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			m_oldDist = calculateSpacing(event);
			// Zoom starts only when the fingers are more than 10 pixels apart, which keeps the
			// later division by m_oldDist away from tiny values.
			if (m_oldDist > 10f) {
				savedMatrix.set(currentMatrix);
				calculateMidPoint(m_midPoint, event);
				mode = ZOOM;
			}

			// A non-null lastEvent marks that a two-finger gesture is under way, which turns on
			// rotation during moves.
			lastEvent = new float[4];
			lastEvent[0] = event.getX(0);
			lastEvent[1] = event.getX(1);
			lastEvent[2] = event.getY(0);
			lastEvent[3] = event.getY(1);
			m_startRotation = calculateRotation(event);
			break;
		case MotionEvent.ACTION_UP:
		// Lifting any finger ends the gesture; the remaining finger does nothing until a new
		// ACTION_DOWN starts a drag.
		case MotionEvent.ACTION_POINTER_UP:
			lastEvent = null;
			mode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				currentMatrix.set(savedMatrix);
				// Translates by the total offset since the finger went down, e.g. down at 100,100
				// and now at 130,90 moves the image 30 right and 10 up.
				currentMatrix.postTranslate(event.getX() - m_startPoint.x,
						event.getY() - m_startPoint.y);
			} else if (mode == ZOOM) {
				float newDist = calculateSpacing(event);
				if (newDist > 10f) {
					currentMatrix.set(savedMatrix);
					// Ratio of current to starting finger spacing, e.g. 100 pixels apart at the
					// start and 150 now gives a scale of 1.5.
					float scale = (newDist / m_oldDist);
					currentMatrix.postScale(scale, scale, m_midPoint.x,
							m_midPoint.y);
				}
				if (lastEvent != null) {
					m_rotation = calculateRotation(event);
					// Change in finger angle since the second finger landed, e.g. from 30 to 45
					// degrees rotates by 15, pivoting on the view centre, not the fingers'
					// midpoint.
					float r = m_rotation - m_startRotation;
					currentMatrix.postRotate(r, imageView.getMeasuredWidth() / 2,
					        imageView.getMeasuredHeight() / 2);
					
				}
			}
			break;
		}
		imageView.setImageMatrix(currentMatrix);
		return true;
	}

	/**
	 * Angle, in degrees from -180 to 180, of the line from the second pointer to the first; a
	 * difference of 10,10 gives 45.
	 */
	private float calculateRotation(MotionEvent event) {
		double delta_x = (event.getX(0) - event.getX(1));
		double delta_y = (event.getY(0) - event.getY(1));
		double radians = Math.atan2(delta_y, delta_x);
		return (float) Math.toDegrees(radians);
	}

	/**
	 * Builds a description of the action and each pointer's id and whole-number position, such as
	 * "event ACTION_MOVE[#0(pid 0)=120,340]".
	 */
	private void logEvent(MotionEvent event) {
		String[] actionString = { "DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE",
				"POINTER_DOWN", "POINTER_UP", "7?", "8?", "9?" };
		String actionName = actionString[event.getAction()
				& MotionEvent.ACTION_MASK];
		StringBuilder sb = new StringBuilder();
		sb.append("event ACTION_").append(actionName);

		if (((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN)
				|| ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP)) {
			sb.append("(pid ").append(
					event.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT);
			sb.append(")");
		}

		sb.append("[");
		for (int i = 0; i < event.getPointerCount(); i++) {
			sb.append("#").append(i);
			sb.append("(pid ").append(event.getPointerId(i));
			sb.append(")=").append((int) event.getX(i));
			sb.append(",").append((int) event.getY(i));
			if (i + 1 < event.getPointerCount())
				sb.append(";");
		}
		sb.append("]");

	}

	@SuppressLint("FloatMath")
	private float calculateSpacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private void calculateMidPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

}
