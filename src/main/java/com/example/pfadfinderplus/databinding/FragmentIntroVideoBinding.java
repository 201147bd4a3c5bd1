/*
 * Inflates the R.layout.fragment_intro_video layout and holds its LinearLayout root with three
 * buttons, two text views and a media3 PlayerView as NonNull fields. Both inflate overloads pass
 * the inflated root to bind, which looks up each view by ID in alphabetical order and calls the
 * private constructor only when all six are present. A missing view ends bind with a
 * NullPointerException naming the first absent ID.
 */
package com.example.pfadfinderplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.pfadfinderplus.R;

public final class FragmentIntroVideoBinding implements ViewBinding {
  /**
   * bind casts the given view to LinearLayout, so the root of this layout must be one.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnSkipVideo;

  @NonNull
  public final Button btnVideoContinue;

  @NonNull
  public final Button btnVideoPlay;

  @NonNull
  public final TextView introVideoTitle;

  /**
   * A media3 PlayerView; the lookup in bind assigns straight to this type, so the view with this
   * ID must be a PlayerView or a subclass.
   */
  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final TextView videoStatus;

  /**
   * Three Button parameters in a row; swapping them compiles and would wire the wrong button to
   * each field.
   */
  private FragmentIntroVideoBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnSkipVideo, @NonNull Button btnVideoContinue,
      @NonNull Button btnVideoPlay, @NonNull TextView introVideoTitle,
      @NonNull PlayerView playerView, @NonNull TextView videoStatus) {
    this.rootView = rootView;
    this.btnSkipVideo = btnSkipVideo;
    this.btnVideoContinue = btnVideoContinue;
    this.btnVideoPlay = btnVideoPlay;
    this.introVideoTitle = introVideoTitle;
    this.playerView = playerView;
    this.videoStatus = videoStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentIntroVideoBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching; the root gets no LayoutParams from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentIntroVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so parent only supplies LayoutParams; addView below needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_intro_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentIntroVideoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // id holds the ID being looked up, so after a break it names the view that was not found.
      id = R.id.btnSkipVideo;
      Button btnSkipVideo = ViewBindings.findChildViewById(rootView, id);
      if (btnSkipVideo == null) {
        break missingId;
      }

      id = R.id.btnVideoContinue;
      Button btnVideoContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnVideoContinue == null) {
        break missingId;
      }

      id = R.id.btnVideoPlay;
      Button btnVideoPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnVideoPlay == null) {
        break missingId;
      }

      id = R.id.introVideoTitle;
      TextView introVideoTitle = ViewBindings.findChildViewById(rootView, id);
      if (introVideoTitle == null) {
        break missingId;
      }

      id = R.id.playerView;
      // A view under this ID of a class other than PlayerView fails with a ClassCastException at
      // this assignment, before the null check.
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.videoStatus;
      TextView videoStatus = ViewBindings.findChildViewById(rootView, id);
      if (videoStatus == null) {
        break missingId;
      }

      // Reached only when all six lookups returned a view.
      return new FragmentIntroVideoBinding((LinearLayout) rootView, btnSkipVideo, btnVideoContinue,
          btnVideoPlay, introVideoTitle, playerView, videoStatus);
    }
    // E.g. with playerView missing, the message reads "Missing required view with ID:
    // com.example.pfadfinderplus:id/playerView".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
