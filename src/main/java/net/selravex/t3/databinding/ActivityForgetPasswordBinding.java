/*
 * View binding for the activity_forget_password layout: a LinearLayout holding text inputs for
 * phone, SMS code and new password, and buttons to send the code and reset the password. bind
 * resolves all five views by id. It either returns a binding holding them or throws, naming the
 * first id that is missing.
 */
package net.selravex.t3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;

import net.selravex.t3.R;

public final class ActivityForgetPasswordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnResetPassword;

  @NonNull
  public final Button btnSendSmsCode;

  @NonNull
  public final TextInputLayout txtNewPassword;

  @NonNull
  public final TextInputLayout txtPhone;

  @NonNull
  public final TextInputLayout txtSmsCode;

  private ActivityForgetPasswordBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnResetPassword, @NonNull Button btnSendSmsCode,
      @NonNull TextInputLayout txtNewPassword, @NonNull TextInputLayout txtPhone,
      @NonNull TextInputLayout txtSmsCode) {
    this.rootView = rootView;
    this.btnResetPassword = btnResetPassword;
    this.btnSendSmsCode = btnSendSmsCode;
    this.txtNewPassword = txtNewPassword;
    this.txtPhone = txtPhone;
    this.txtSmsCode = txtSmsCode;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityForgetPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent; the result is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityForgetPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. The root is attached below only when asked, and
    // parent must then be non-null or addView throws.
    View root = inflater.inflate(R.layout.activity_forget_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityForgetPasswordBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookups run in declaration order, buttons first. If only txtPhone were absent, both buttons
    // and txtNewPassword would be found and the block would exit with id == R.id.txtPhone.
    missingId: {
      id = R.id.btnResetPassword;
      Button btnResetPassword = ViewBindings.findChildViewById(rootView, id);
      if (btnResetPassword == null) {
        break missingId;
      }

      id = R.id.btnSendSmsCode;
      Button btnSendSmsCode = ViewBindings.findChildViewById(rootView, id);
      if (btnSendSmsCode == null) {
        break missingId;
      }

      id = R.id.txtNewPassword;
      TextInputLayout txtNewPassword = ViewBindings.findChildViewById(rootView, id);
      if (txtNewPassword == null) {
        break missingId;
      }

      id = R.id.txtPhone;
      TextInputLayout txtPhone = ViewBindings.findChildViewById(rootView, id);
      if (txtPhone == null) {
        break missingId;
      }

      id = R.id.txtSmsCode;
      TextInputLayout txtSmsCode = ViewBindings.findChildViewById(rootView, id);
      if (txtSmsCode == null) {
        break missingId;
      }

      // Requires the root to be a LinearLayout; the cast throws ClassCastException otherwise.
      return new ActivityForgetPasswordBinding((LinearLayout) rootView, btnResetPassword,
          btnSendSmsCode, txtNewPassword, txtPhone, txtSmsCode);
    }
    // This line is reached only through a break, so id is always the missing view's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
