/*
 * Gives typed access to the enterprise selection layout's root and its list, so callers need no id
 * lookups. inflate builds the view tree and passes it to bind. bind finds the one required child,
 * throws if it is absent, and casts the root to LinearLayout, so the layout's root must be one.
 */
package net.selravex.t3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.selravex.t3.R;

/**
 * Binds the enterprise selection sheet: a linear layout with the enterprise list.
 */
public final class FragLoginEnterpriseSelectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rcvEnterpriseList;

  private FragLoginEnterpriseSelectionBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rcvEnterpriseList) {
    this.rootView = rootView;
    this.rcvEnterpriseList = rcvEnterpriseList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragLoginEnterpriseSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, nothing is attached, and the XML root's layout params are not resolved
    // against a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragLoginEnterpriseSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false and then adding the root by hand means the returned
    // binding wraps the inflated view itself, not the parent.
    View root = inflater.inflate(R.layout.frag_login_enterprise_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragLoginEnterpriseSelectionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The labeled block gives every missing view one shared error path, and id holds the last id
    // tried, so the message names it.
    missingId: {
      id = R.id.rcvEnterpriseList;
      RecyclerView rcvEnterpriseList = ViewBindings.findChildViewById(rootView, id);
      if (rcvEnterpriseList == null) {
        break missingId;
      }

      // A root of another type fails here with a ClassCastException rather than the missing-view
      // error.
      return new FragLoginEnterpriseSelectionBinding((LinearLayout) rootView, rcvEnterpriseList);
    }
    // The numeric id is turned into its resource name so the error is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
