/*
 * Inflates the R.layout.activity_browse layout and keeps typed references to its ScrollView root
 * and eight child views, so callers reach the buttons, the text input, the progress bar, the
 * LinearLayout container and the text views without their own lookups. Both inflate overloads end
 * in bind, which finds every view by ID and hands them all to the private constructor, so an
 * instance exists only when each view was found.
 */
package com.example.pfadfinderplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.pfadfinderplus.R;
import com.google.android.material.textfield.TextInputEditText;

public final class ActivityBrowseBinding implements ViewBinding {
  /**
   * Root of the inflated hierarchy; bind casts the given view to ScrollView, so a root of any
   * other type fails there with a ClassCastException.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnDownloadOffline;

  @NonNull
  public final Button btnLoadGwr;

  @NonNull
  public final LinearLayout cachedList;

  @NonNull
  public final TextInputEditText inpGwr;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvNoCached;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvVersion;

  /**
   * Private, so every instance comes from bind, which has already checked each argument for null;
   * arguments are positional, so swapping two of the same type still compiles.
   */
  private ActivityBrowseBinding(@NonNull ScrollView rootView,
      @NonNull Button btnDownloadOffline, @NonNull Button btnLoadGwr,
      @NonNull LinearLayout cachedList, @NonNull TextInputEditText inpGwr,
      @NonNull ProgressBar progressBar, @NonNull TextView tvNoCached, @NonNull TextView tvStatus,
      @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.btnDownloadOffline = btnDownloadOffline;
    this.btnLoadGwr = btnLoadGwr;
    this.cachedList = cachedList;
    this.inpGwr = inpGwr;
    this.progressBar = progressBar;
    this.tvNoCached = tvNoCached;
    this.tvStatus = tvStatus;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBrowseBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater builds no LayoutParams from a container for the root; use
    // the three-argument form when a parent is at hand.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBrowseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach false, so parent only supplies LayoutParams and attaching is
    // done by hand below; parent must be non-null whenever attachToParent is true, or addView
    // throws.
    View root = inflater.inflate(R.layout.activity_browse, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBrowseBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Each step stores the ID in id before the lookup, so a break leaves id naming the first
      // missing view; checks run in alphabetical ID order, so with btnLoadGwr and tvStatus both
      // absent, id ends as R.id.btnLoadGwr.
      id = R.id.btnDownloadOffline;
      Button btnDownloadOffline = ViewBindings.findChildViewById(rootView, id);
      if (btnDownloadOffline == null) {
        break missingId;
      }

      id = R.id.btnLoadGwr;
      Button btnLoadGwr = ViewBindings.findChildViewById(rootView, id);
      if (btnLoadGwr == null) {
        break missingId;
      }

      id = R.id.cachedList;
      LinearLayout cachedList = ViewBindings.findChildViewById(rootView, id);
      if (cachedList == null) {
        break missingId;
      }

      id = R.id.inpGwr;
      TextInputEditText inpGwr = ViewBindings.findChildViewById(rootView, id);
      if (inpGwr == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tvNoCached;
      TextView tvNoCached = ViewBindings.findChildViewById(rootView, id);
      if (tvNoCached == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tvVersion;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      return new ActivityBrowseBinding((ScrollView) rootView, btnDownloadOffline, btnLoadGwr,
          cachedList, inpGwr, progressBar, tvNoCached, tvStatus, tvVersion);
    }
    // Reached only through a break; getResourceName gives the full name, e.g. "Missing required
    // view with ID: com.example.pfadfinderplus:id/btnLoadGwr".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
