/*
 * View binding for the activity_dev_settings layout: three SettingItemView rows for build time,
 * code version and CPU architecture, plus a MaterialSwitch named switchFps, all under a ScrollView
 * root. bind finds all four by id, or throws and names the first one that is absent.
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

import com.google.android.material.materialswitch.MaterialSwitch;

import net.selravex.t3.R;
import net.selravex.t3.widgets.SettingItemView;

public final class ActivityDevSettingsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final SettingItemView sivBuildTime;

  @NonNull
  public final SettingItemView sivCodeVersion;

  @NonNull
  public final SettingItemView sivCpuArch;

  @NonNull
  public final MaterialSwitch switchFps;

  private ActivityDevSettingsBinding(@NonNull ScrollView rootView,
      @NonNull SettingItemView sivBuildTime, @NonNull SettingItemView sivCodeVersion,
      @NonNull SettingItemView sivCpuArch, @NonNull MaterialSwitch switchFps) {
    this.rootView = rootView;
    this.sivBuildTime = sivBuildTime;
    this.sivCodeVersion = sivCodeVersion;
    this.sivCpuArch = sivCpuArch;
    this.switchFps = switchFps;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDevSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDevSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. The root is attached below only if
    // attachToParent is true, and parent must then be non-null.
    View root = inflater.inflate(R.layout.activity_dev_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDevSettingsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is updated before each lookup, so after a break it names the failing view. If sivCpuArch
    // is missing, the switch is never looked up and the message names sivCpuArch.
    missingId: {
      id = R.id.sivBuildTime;
      SettingItemView sivBuildTime = ViewBindings.findChildViewById(rootView, id);
      if (sivBuildTime == null) {
        break missingId;
      }

      id = R.id.sivCodeVersion;
      SettingItemView sivCodeVersion = ViewBindings.findChildViewById(rootView, id);
      if (sivCodeVersion == null) {
        break missingId;
      }

      id = R.id.sivCpuArch;
      SettingItemView sivCpuArch = ViewBindings.findChildViewById(rootView, id);
      if (sivCpuArch == null) {
        break missingId;
      }

      id = R.id.switchFps;
      MaterialSwitch switchFps = ViewBindings.findChildViewById(rootView, id);
      if (switchFps == null) {
        break missingId;
      }

      // The cast requires the root to be a ScrollView.
      return new ActivityDevSettingsBinding((ScrollView) rootView, sivBuildTime, sivCodeVersion,
          sivCpuArch, switchFps);
    }
    // getResourceName turns the int id into a readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
