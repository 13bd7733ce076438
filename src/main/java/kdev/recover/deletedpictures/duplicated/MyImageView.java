/*
 * Image view on the AppCompat base class whose measuring defers entirely to the parent
 * implementation.
 */
package kdev.recover.deletedpictures.duplicated;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class MyImageView extends AppCompatImageView {

	/**
	 * This two-argument constructor is the one layout inflation calls, so the view can be declared
	 * in XML.
	 */
	public MyImageView(Context context, AttributeSet set) {
		super(context, set);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		super.onMeasure(widthSpec, heightSpec);
	}

	public static interface OnMeasureListener {
	}

	public void setOnMeasureListener(OnMeasureListener listener) {
	}
}
