/*
 * View binding for the activity_login layout: a LinearLayout with user name and password input
 * layouts and a forget-password text view. bind resolves all three, or throws and names the first
 * id it could not find.
 */
package net.selravex.t3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import net.selravex.t3.R;

public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputLayout texPassword;

  @NonNull
  public final TextInputLayout textUserName;

  @NonNull
  public final MaterialTextView tvForgetPassword;

  private ActivityLoginBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputLayout texPassword, @NonNull TextInputLayout textUserName,
      @NonNull MaterialTextView tvForgetPassword) {
    this.rootView = rootView;
    this.texPassword = texPassword;
    this.textUserName = textUserName;
    this.tvForgetPassword = tvForgetPassword;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the returned root is detached and has no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. The root is added below only when attachToParent is
    // true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // texPassword is looked up before textUserName, so a layout missing both reports texPassword.
    missingId: {
      id = R.id.texPassword;
      TextInputLayout texPassword = ViewBindings.findChildViewById(rootView, id);
      if (texPassword == null) {
        break missingId;
      }

      id = R.id.textUserName;
      TextInputLayout textUserName = ViewBindings.findChildViewById(rootView, id);
      if (textUserName == null) {
        break missingId;
      }

      id = R.id.tvForgetPassword;
      MaterialTextView tvForgetPassword = ViewBindings.findChildViewById(rootView, id);
      if (tvForgetPassword == null) {
        break missingId;
      }

      // Casts the root to LinearLayout; any other root type throws ClassCastException.
      return new ActivityLoginBinding((LinearLayout) rootView, texPassword, textUserName,
          tvForgetPassword);
    }
    // id still holds the last looked-up id, which is the one whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
