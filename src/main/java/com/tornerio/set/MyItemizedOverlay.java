/*
 * A Google Maps layer holding a list of OverlayItem markers, all drawn with one image. addOverlay
 * and removeOverlay change the list and then call populate, after which the base class reads the
 * markers back through size and createItem.
 */
package com.tornerio.set;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A map layer of markers, all drawn with one marker image.
 */
public class MyItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	private final List<OverlayItem> items = new ArrayList<OverlayItem>();

	public MyItemizedOverlay(Drawable defaultMarker) {
		// boundCenterBottom puts the bottom center of the image on each marker's point.
		super(boundCenterBottom(defaultMarker));
	}

	public void addOverlay(OverlayItem item) {
		items.add(item);
		// populate must follow each change so that the base class reads the new count and items.
		populate();
	}

	public void removeOverlay(int index) {
		// index must lie within the list, else remove throws.
		items.remove(index);
		populate();
	}

	@Override
	protected OverlayItem createItem(int index) {
		return items.get(index);
	}

	@Override
	public int size() {
		return items.size();
	}
}
