/*
 * Gives typed access to four views of the fragment_team layout. Both inflate overloads inflate
 * that layout and pass the root to bind, which looks the views up in a fixed order and builds the
 * binding only when all of them are present. A missing view ends the lookup at once and raises a
 * NullPointerException naming that view's resource. The root must also be a ScrollView for the
 * final cast to succeed.
 */
package com.example.pfadfinderplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.pfadfinderplus.R;
import com.google.android.material.textfield.TextInputEditText;

public final class FragmentTeamBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnTeamNext;

  /**
   * Declared as TextInputEditText, so the view with this ID must be of that type or bind fails on
   * the assignment.
   */
  @NonNull
  public final TextInputEditText teamCount;

  @NonNull
  public final TextView teamError;

  @NonNull
  public final LinearLayout teamNameList;

  private FragmentTeamBinding(@NonNull ScrollView rootView, @NonNull Button btnTeamNext,
      @NonNull TextInputEditText teamCount, @NonNull TextView teamError,
      @NonNull LinearLayout teamNameList) {
    this.rootView = rootView;
    this.btnTeamNext = btnTeamNext;
    this.teamCount = teamCount;
    this.teamError = teamError;
    this.teamNameList = teamNameList;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTeamBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTeamBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; attaching, when requested, happens on the next lines and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_team, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTeamBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its ID.
    int id;
    // If btnTeamNext and teamCount exist but teamError does not, the break leaves id as
    // R.id.teamError and teamNameList is never looked up.
    missingId: {
      id = R.id.btnTeamNext;
      Button btnTeamNext = ViewBindings.findChildViewById(rootView, id);
      if (btnTeamNext == null) {
        break missingId;
      }

      id = R.id.teamCount;
      TextInputEditText teamCount = ViewBindings.findChildViewById(rootView, id);
      if (teamCount == null) {
        break missingId;
      }

      id = R.id.teamError;
      TextView teamError = ViewBindings.findChildViewById(rootView, id);
      if (teamError == null) {
        break missingId;
      }

      id = R.id.teamNameList;
      LinearLayout teamNameList = ViewBindings.findChildViewById(rootView, id);
      if (teamNameList == null) {
        break missingId;
      }

      return new FragmentTeamBinding((ScrollView) rootView, btnTeamNext, teamCount, teamError,
          teamNameList);
    }
    // Only a break reaches this line, so id holds the ID of the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
