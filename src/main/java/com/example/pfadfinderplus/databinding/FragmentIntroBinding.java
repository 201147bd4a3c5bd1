/*
 * Inflates the R.layout.fragment_intro layout and keeps its ScrollView root together with two
 * buttons and four text views as NonNull fields. inflate passes the new root to bind, which looks
 * up the six views by ID in alphabetical order and builds the instance only when every one is
 * found; otherwise it throws a NullPointerException naming the first missing ID.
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

public final class FragmentIntroBinding implements ViewBinding {
  /**
   * bind casts the given view to ScrollView, so the root of this layout must be one.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnStart;

  @NonNull
  public final Button btnVorlesen;

  @NonNull
  public final TextView introAuthor;

  @NonNull
  public final TextView introDesc;

  @NonNull
  public final TextView introStats;

  @NonNull
  public final TextView introTitle;

  /**
   * Six child views after the root, all positional; the four TextView parameters can be swapped
   * without a compile error.
   */
  private FragmentIntroBinding(@NonNull ScrollView rootView, @NonNull Button btnStart,
      @NonNull Button btnVorlesen, @NonNull TextView introAuthor, @NonNull TextView introDesc,
      @NonNull TextView introStats, @NonNull TextView introTitle) {
    this.rootView = rootView;
    this.btnStart = btnStart;
    this.btnVorlesen = btnVorlesen;
    this.introAuthor = introAuthor;
    this.introDesc = introDesc;
    this.introStats = introStats;
    this.introTitle = introTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentIntroBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root gets no LayoutParams from a container and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentIntroBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, then added to parent by hand; attachToParent true with a null parent
    // throws at addView.
    View root = inflater.inflate(R.layout.fragment_intro, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentIntroBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // id is assigned before each lookup so the code after the block knows which ID failed; with
      // introDesc missing, btnStart, btnVorlesen and introAuthor pass and id holds R.id.introDesc.
      id = R.id.btnStart;
      Button btnStart = ViewBindings.findChildViewById(rootView, id);
      if (btnStart == null) {
        break missingId;
      }

      id = R.id.btnVorlesen;
      Button btnVorlesen = ViewBindings.findChildViewById(rootView, id);
      if (btnVorlesen == null) {
        break missingId;
      }

      id = R.id.introAuthor;
      TextView introAuthor = ViewBindings.findChildViewById(rootView, id);
      if (introAuthor == null) {
        break missingId;
      }

      id = R.id.introDesc;
      TextView introDesc = ViewBindings.findChildViewById(rootView, id);
      if (introDesc == null) {
        break missingId;
      }

      id = R.id.introStats;
      TextView introStats = ViewBindings.findChildViewById(rootView, id);
      if (introStats == null) {
        break missingId;
      }

      id = R.id.introTitle;
      TextView introTitle = ViewBindings.findChildViewById(rootView, id);
      if (introTitle == null) {
        break missingId;
      }

      return new FragmentIntroBinding((ScrollView) rootView, btnStart, btnVorlesen, introAuthor,
          introDesc, introStats, introTitle);
    }
    // Turns the failing ID into its full name, e.g. "Missing required view with ID:
    // com.example.pfadfinderplus:id/introDesc".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
