package agency.tango.android.avatarview.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the AvatarView library's view (not served by Maven Central): a plain ImageView
 * that the loader agency.tango.android.avatarview.loader.PicassoLoader fills.
 */
public class AvatarView extends ImageView {

    public AvatarView(Context context) {
        super(context);
    }

    /**
     * The library's own avatar attributes in attrs have no effect.
     */
    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
