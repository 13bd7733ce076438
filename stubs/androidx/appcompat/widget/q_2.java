// Stand-in for AndroidX AppCompat (served only as AARs): its image view (name found in this form only), the framework's one.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class q_2 extends ImageView {

    public q_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
