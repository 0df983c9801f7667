/*
 * View binding for the activity_app_setting layout, whose ScrollView root holds eight
 * SettingItemView rows such as user name, version and host change. inflate builds the layout and
 * hands it to bind. bind looks up every row by id and builds the binding only when all eight are
 * found.
 */
package net.selravex.t3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.selravex.t3.R;
import net.selravex.t3.widgets.SettingItemView;

public final class ActivityAppSettingBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final SettingItemView sivChangeHost;

  @NonNull
  public final SettingItemView sivDevSettings;

  @NonNull
  public final SettingItemView sivEnterpriseName;

  @NonNull
  public final SettingItemView sivFeedback;

  @NonNull
  public final SettingItemView sivResVersion;

  @NonNull
  public final SettingItemView sivResetPassword;

  @NonNull
  public final SettingItemView sivUserName;

  @NonNull
  public final SettingItemView sivVersion;

  /**
   * Private, so instances come only from bind, after every row has been found.
   */
  private ActivityAppSettingBinding(@NonNull ScrollView rootView,
      @NonNull SettingItemView sivChangeHost, @NonNull SettingItemView sivDevSettings,
      @NonNull SettingItemView sivEnterpriseName, @NonNull SettingItemView sivFeedback,
      @NonNull SettingItemView sivResVersion, @NonNull SettingItemView sivResetPassword,
      @NonNull SettingItemView sivUserName, @NonNull SettingItemView sivVersion) {
    this.rootView = rootView;
    this.sivChangeHost = sivChangeHost;
    this.sivDevSettings = sivDevSettings;
    this.sivEnterpriseName = sivEnterpriseName;
    this.sivFeedback = sivFeedback;
    this.sivResVersion = sivResVersion;
    this.sivResetPassword = sivResetPassword;
    this.sivUserName = sivUserName;
    this.sivVersion = sivVersion;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAppSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAppSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is false here so the parent only supplies layout params. The root is added
    // below when asked, and parent must then be non-null or addView throws.
    View root = inflater.inflate(R.layout.activity_app_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAppSettingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Rows are looked up in a fixed order, and the first missing one ends the search with id still
    // holding its id. If only sivFeedback were absent, the search would stop at the fourth lookup
    // with id == R.id.sivFeedback.
    missingId: {
      id = R.id.sivChangeHost;
      SettingItemView sivChangeHost = ViewBindings.findChildViewById(rootView, id);
      if (sivChangeHost == null) {
        break missingId;
      }

      id = R.id.sivDevSettings;
      SettingItemView sivDevSettings = ViewBindings.findChildViewById(rootView, id);
      if (sivDevSettings == null) {
        break missingId;
      }

      id = R.id.sivEnterpriseName;
      SettingItemView sivEnterpriseName = ViewBindings.findChildViewById(rootView, id);
      if (sivEnterpriseName == null) {
        break missingId;
      }

      id = R.id.sivFeedback;
      SettingItemView sivFeedback = ViewBindings.findChildViewById(rootView, id);
      if (sivFeedback == null) {
        break missingId;
      }

      id = R.id.sivResVersion;
      SettingItemView sivResVersion = ViewBindings.findChildViewById(rootView, id);
      if (sivResVersion == null) {
        break missingId;
      }

      id = R.id.sivResetPassword;
      SettingItemView sivResetPassword = ViewBindings.findChildViewById(rootView, id);
      if (sivResetPassword == null) {
        break missingId;
      }

      id = R.id.sivUserName;
      SettingItemView sivUserName = ViewBindings.findChildViewById(rootView, id);
      if (sivUserName == null) {
        break missingId;
      }

      id = R.id.sivVersion;
      SettingItemView sivVersion = ViewBindings.findChildViewById(rootView, id);
      if (sivVersion == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ScrollView; any other root type throws
      // ClassCastException.
      return new ActivityAppSettingBinding((ScrollView) rootView, sivChangeHost, sivDevSettings,
          sivEnterpriseName, sivFeedback, sivResVersion, sivResetPassword, sivUserName, sivVersion);
    }
    // Converts the missing id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
