package recyclerview.item.animation.animators;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Item animator of the RAM lists: rows fade out as their apps are ended.
 */
public class ListItemAnimator extends DefaultItemAnimator {
}
