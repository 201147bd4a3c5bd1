/*
 * Binds the fragment_outro layout. Both inflate overloads inflate it and pass the root to bind,
 * which looks up a button and two text views by id and builds the binding with the root cast to
 * ScrollView. If any of the three views is absent, bind throws instead, so a returned binding
 * always holds all of them.
 */
package com.example.pfadfinderplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.pfadfinderplus.R;

public final class FragmentOutroBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnOutroStats;

  @NonNull
  public final TextView outroText;

  @NonNull
  public final TextView outroTitle;

  private FragmentOutroBinding(@NonNull ScrollView rootView, @NonNull Button btnOutroStats,
      @NonNull TextView outroText, @NonNull TextView outroTitle) {
    this.rootView = rootView;
    this.btnOutroStats = btnOutroStats;
    this.outroText = outroText;
    this.outroTitle = outroTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOutroBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOutroBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attachment happens through addView, which needs
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_outro, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOutroBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id kept for the error message.
    int id;
    // The lookups run in a fixed order and id is set before each one, so a break reports the first
    // missing view. For example, with btnOutroStats present and outroText absent, the message
    // names outroText and outroTitle is never looked up.
    missingId: {
      id = R.id.btnOutroStats;
      Button btnOutroStats = ViewBindings.findChildViewById(rootView, id);
      if (btnOutroStats == null) {
        break missingId;
      }

      id = R.id.outroText;
      TextView outroText = ViewBindings.findChildViewById(rootView, id);
      if (outroText == null) {
        break missingId;
      }

      id = R.id.outroTitle;
      TextView outroTitle = ViewBindings.findChildViewById(rootView, id);
      if (outroTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a ScrollView.
      return new FragmentOutroBinding((ScrollView) rootView, btnOutroStats, outroText, outroTitle);
    }
    // Converts the numeric id into its package:id/entry name so the message says which view the
    // layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
