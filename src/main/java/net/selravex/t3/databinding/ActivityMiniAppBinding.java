/*
 * View binding for the activity_mini_app layout: a CoordinatorLayout root with a content
 * FrameLayout and a MaterialToolbar. inflate builds the layout and bind resolves both children,
 * throwing with the missing view's resource name if either is absent.
 */
package net.selravex.t3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;

import net.selravex.t3.R;

public final class ActivityMiniAppBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FrameLayout flyContentRoot;

  @NonNull
  public final MaterialToolbar topAppBar;

  private ActivityMiniAppBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FrameLayout flyContentRoot, @NonNull MaterialToolbar topAppBar) {
    this.rootView = rootView;
    this.flyContentRoot = flyContentRoot;
    this.topAppBar = topAppBar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMiniAppBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMiniAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the parent only supplies layout params. The root is added
    // below only when asked, and parent must then be non-null.
    View root = inflater.inflate(R.layout.activity_mini_app, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMiniAppBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // flyContentRoot is checked first, so when both views are missing the message names
    // flyContentRoot. The toolbar lookup runs only after flyContentRoot is found.
    missingId: {
      id = R.id.flyContentRoot;
      FrameLayout flyContentRoot = ViewBindings.findChildViewById(rootView, id);
      if (flyContentRoot == null) {
        break missingId;
      }

      id = R.id.topAppBar;
      MaterialToolbar topAppBar = ViewBindings.findChildViewById(rootView, id);
      if (topAppBar == null) {
        break missingId;
      }

      // The cast requires a CoordinatorLayout root.
      return new ActivityMiniAppBinding((CoordinatorLayout) rootView, flyContentRoot, topAppBar);
    }
    // This line is reached only by a break, with id holding the id whose lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
