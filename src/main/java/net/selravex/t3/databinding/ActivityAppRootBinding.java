/*
 * View binding for the activity_app_root layout. inflate builds the layout, and bind looks up its
 * content frame and top toolbar, throwing if either is absent. The root must be a
 * CoordinatorLayout because bind casts it.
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

public final class ActivityAppRootBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FrameLayout flyContentRoot;

  @NonNull
  public final MaterialToolbar topAppBar;

  private ActivityAppRootBinding(@NonNull CoordinatorLayout rootView,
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
  public static ActivityAppRootBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAppRootBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching, so the parent only supplies layout params. The
    // root is added below only when asked, and parent must then be non-null.
    View root = inflater.inflate(R.layout.activity_app_root, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAppRootBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup stores its id first, so a break leaves id naming the view that was not found.
    // For example, a layout with flyContentRoot but no topAppBar breaks with id == R.id.topAppBar.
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

      return new ActivityAppRootBinding((CoordinatorLayout) rootView, flyContentRoot, topAppBar);
    }
    // Turns the int id into its resource name so that the exception names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
