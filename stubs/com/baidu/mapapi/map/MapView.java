/* Stand-in for the Baidu map SDK (com.baidu.mapapi), a renderer no registry serves: a plain view with no tiles; its markers
 * are dots around the centre of the status the map was last moved to. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.RED);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void showZoomControls(boolean show) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		MapStatus status = map.getMapStatus();
		// Degrees to pixels at this zoom, as a 256-pixel world tile grows twice a level.
		double scale = 256 * Math.pow(2, status.zoom) / 360;
		for (OverlayOptions options : map.getOverlays()) {
			if (options instanceof MarkerOptions && status.target != null) {
				MarkerOptions marker = (MarkerOptions) options;
				float x = (float) (getWidth() / 2 + (marker.getPosition().longitude - status.target.longitude) * scale);
				float y = (float) (getHeight() / 2 - (marker.getPosition().latitude - status.target.latitude) * scale);
				canvas.drawCircle(x, y, 12, paint);
			}
		}
	}
}
