/*
 * Turns a Gallery into a 3D carousel by giving each child a static matrix transformation. For each
 * child, the offset between its centre and the gallery's content centre sets both a rotation about
 * the Y axis and a depth. A single shared Camera builds each child's matrix in turn.
 */
package cn.ixritia.mmi.online.framework.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * 3D效果的Gallery：离中心越远的项转动越大，选中项放大
 */
public class GalleryFlow extends Gallery {

	private static final int MAX_ROTATION_ANGLE = 60;
	private static final int MAX_ZOOM = -120;

	private Camera camera = new Camera();

	public GalleryFlow(Context context) {
		super(context);
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int center = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
		int childCenter = child.getLeft() + child.getWidth() / 2;
		int angle = 0;
		// A child that has not been measured yet has width 0; skipping it avoids dividing by a
		// zero width and leaves the child flat.
		if (child.getWidth() > 0) {
			// The angle grows with the offset measured in child widths: a child half a width left
			// of centre turns 30 degrees, and a full width or more is capped at 60.
			angle = (int) ((float) (center - childCenter) / child.getWidth() * MAX_ROTATION_ANGLE);
			angle = Math.max(-MAX_ROTATION_ANGLE, Math.min(MAX_ROTATION_ANGLE, angle));
		}
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		// save and restore keep the single Camera's state from carrying over to the next child.
		camera.save();
		Matrix matrix = t.getMatrix();
		// Net depth is 100 - 120 + 1.5 * |angle|: -20 for the centred child, which moves it toward
		// the viewer and enlarges it, and 70 at 60 degrees, which pushes it back and shrinks it.
		camera.translate(0, 0, 100);
		camera.translate(0, 0, MAX_ZOOM + Math.abs(angle) * 1.5f);
		camera.rotateY(angle);
		camera.getMatrix(matrix);
		// Shifting before and after the camera matrix makes the rotation pivot on the child's
		// centre instead of its top-left corner.
		matrix.preTranslate(-child.getWidth() / 2, -child.getHeight() / 2);
		matrix.postTranslate(child.getWidth() / 2, child.getHeight() / 2);
		camera.restore();
		return true;
	}
}
