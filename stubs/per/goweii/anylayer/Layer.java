// Stand-in for AnyLayer's Layer: the callbacks the app implements (Java, so overrides may take View or View?).
package per.goweii.anylayer;

import android.animation.Animator;
import android.view.View;

public abstract class Layer {
    public abstract <V extends View> V getView(int id);

    public abstract void dismiss();

    public interface DataBinder {
        void bindData(Layer layer);
    }

    public interface AnimatorCreator {
        Animator createInAnimator(View target);

        Animator createOutAnimator(View target);
    }

    public interface OnVisibleChangeListener {
        void onShow(Layer layer);

        void onDismiss(Layer layer);
    }

    public interface OnClickListener {
        void onClick(Layer layer, View v);
    }
}
