/* Stand-in for the com.linj camera view library, which no registry serves: the album thumbnail,
 * a plain ImageView. */
package com.linj.album.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FilterImageView extends ImageView {
	public FilterImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
