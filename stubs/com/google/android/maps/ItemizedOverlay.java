/* Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves: a plain
 * layer of markers, each drawn with the default marker where the projection puts its point. */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private Item focus;

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected static Drawable boundCenterBottom(Drawable marker) {
		marker.setBounds(-marker.getIntrinsicWidth() / 2, -marker.getIntrinsicHeight(), marker.getIntrinsicWidth() / 2, 0);
		return marker;
	}

	protected abstract Item createItem(int index);

	public abstract int size();

	protected final void populate() {
		if (focus != null && indexOf(focus) < 0) {
			focus = null;
		}
	}

	public final Item getItem(int index) {
		return createItem(index);
	}

	private int indexOf(Item item) {
		for (int i = 0; i < size(); i++) {
			if (createItem(i) == item) {
				return i;
			}
		}
		return -1;
	}

	public void setFocus(Item item) {
		focus = item;
	}

	public Item getFocus() {
		return focus;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		for (int i = 0; i < size(); i++) {
			Point p = mapView.getProjection().toPixels(createItem(i).getPoint(), null);
			canvas.save();
			canvas.translate(p.x, p.y);
			defaultMarker.draw(canvas);
			canvas.restore();
		}
	}
}
