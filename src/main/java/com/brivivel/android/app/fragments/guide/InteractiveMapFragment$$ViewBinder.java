/*
 * Binds the views of the interactive map layout into the fragment's fields and releases them
 * again. bind finds each view by resource id through the finder, casts it to the field's type and
 * assigns it. unbind sets the same seven fields back to null, so bind belongs after inflation and
 * unbind after the view is torn down.
 */
package com.brivivel.android.app.fragments.guide;

import android.view.View;

import butterknife.ButterKnife;

import com.brivivel.confz9c0r4.R;

public class InteractiveMapFragment$$ViewBinder<T extends com.brivivel.android.app.fragments.guide.InteractiveMapFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Every view here is required: when an id is absent from source, the finder raises an error
   * naming the quoted field, so a layout missing any id fails at binding rather than later on a
   * null field.
   */
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.interactive_map_view, "field 'mMapView'");
    target.mMapView = finder.castView(view, R.id.interactive_map_view, "field 'mMapView'");
    view = finder.findRequiredView(source, R.id.slidingup_layout, "field 'mSlidingUpLayout'");
    target.mSlidingUpLayout = finder.castView(view, R.id.slidingup_layout, "field 'mSlidingUpLayout'");
    view = finder.findRequiredView(source, R.id.scroll_panel, "field 'mBoothContentContainer'");
    target.mBoothContentContainer = finder.castView(view, R.id.scroll_panel, "field 'mBoothContentContainer'");
    view = finder.findRequiredView(source, R.id.booth_name, "field 'mBoothName'");
    target.mBoothName = finder.castView(view, R.id.booth_name, "field 'mBoothName'");
    view = finder.findRequiredView(source, R.id.booth_number, "field 'mBoothNumber'");
    target.mBoothNumber = finder.castView(view, R.id.booth_number, "field 'mBoothNumber'");
    view = finder.findRequiredView(source, R.id.slidingup_panel, "field 'mSlidingCard'");
    target.mSlidingCard = finder.castView(view, R.id.slidingup_panel, "field 'mSlidingCard'");
    view = finder.findRequiredView(source, R.id.progress_layout, "field 'mProgressLayout'");
    target.mProgressLayout = finder.castView(view, R.id.progress_layout, "field 'mProgressLayout'");
  }

  /**
   * Clearing each bound field lets the fragment outlive its view without holding the old
   * hierarchy.
   */
  @Override public void unbind(T target) {
    target.mMapView = null;
    target.mSlidingUpLayout = null;
    target.mBoothContentContainer = null;
    target.mBoothName = null;
    target.mBoothNumber = null;
    target.mSlidingCard = null;
    target.mProgressLayout = null;
  }
}
