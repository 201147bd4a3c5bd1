/*
 * Binds the fragment_stats layout to twenty-eight child views: thirteen text views, twelve
 * buttons, two cards and one editable text field. Both inflate overloads inflate the layout and
 * delegate to bind. bind looks up each view in a fixed order and builds the binding only if all
 * are found, with the root cast to ScrollView. Otherwise it throws a NullPointerException naming
 * the first missing id. The fields are public, final and non-null once constructed, so callers
 * read them directly rather than calling findViewById.
 */
package com.example.pfadfinderplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.pfadfinderplus.R;

public final class FragmentStatsBinding implements ViewBinding {
  /**
   * Typed as ScrollView so getRoot returns that type. The cast in bind means the layout root must
   * be a ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnRatingSend;

  @NonNull
  public final Button btnStatsHome;

  @NonNull
  public final CardView cardRating;

  @NonNull
  public final CardView cardTestResult;

  @NonNull
  public final TextView completionCode;

  @NonNull
  public final TextView gradeNum;

  @NonNull
  public final TextView gradePraise;

  @NonNull
  public final TextView gradeText;

  /**
   * The only editable view here. Because bind assigns the lookup result to an EditText, a view of
   * another type under this id fails with ClassCastException rather than producing null.
   */
  @NonNull
  public final EditText ratingComment;

  /**
   * The five star buttons are separate fields rather than an array, so code that handles a
   * position from one to five must choose the field by name. The ratingSymbol fields below follow
   * the same pattern.
   */
  @NonNull
  public final Button ratingStar1;

  @NonNull
  public final Button ratingStar2;

  @NonNull
  public final Button ratingStar3;

  @NonNull
  public final Button ratingStar4;

  @NonNull
  public final Button ratingStar5;

  @NonNull
  public final TextView ratingStatus;

  @NonNull
  public final Button ratingSymbol1;

  @NonNull
  public final Button ratingSymbol2;

  @NonNull
  public final Button ratingSymbol3;

  @NonNull
  public final Button ratingSymbol4;

  @NonNull
  public final Button ratingSymbol5;

  @NonNull
  public final TextView statCorrect;

  @NonNull
  public final TextView statPercent;

  @NonNull
  public final TextView statScore;

  @NonNull
  public final TextView statTotal;

  @NonNull
  public final TextView statWrong;

  @NonNull
  public final TextView statsTitle;

  @NonNull
  public final TextView testDistance;

  @NonNull
  public final TextView testTime;

  /**
   * Private so only bind creates instances. Many parameters share a type, so a swapped pair of
   * TextViews or Buttons would still compile. The argument order in bind must match this list
   * exactly.
   */
  private FragmentStatsBinding(@NonNull ScrollView rootView, @NonNull Button btnRatingSend,
      @NonNull Button btnStatsHome, @NonNull CardView cardRating, @NonNull CardView cardTestResult,
      @NonNull TextView completionCode, @NonNull TextView gradeNum, @NonNull TextView gradePraise,
      @NonNull TextView gradeText, @NonNull EditText ratingComment, @NonNull Button ratingStar1,
      @NonNull Button ratingStar2, @NonNull Button ratingStar3, @NonNull Button ratingStar4,
      @NonNull Button ratingStar5, @NonNull TextView ratingStatus, @NonNull Button ratingSymbol1,
      @NonNull Button ratingSymbol2, @NonNull Button ratingSymbol3, @NonNull Button ratingSymbol4,
      @NonNull Button ratingSymbol5, @NonNull TextView statCorrect, @NonNull TextView statPercent,
      @NonNull TextView statScore, @NonNull TextView statTotal, @NonNull TextView statWrong,
      @NonNull TextView statsTitle, @NonNull TextView testDistance, @NonNull TextView testTime) {
    this.rootView = rootView;
    this.btnRatingSend = btnRatingSend;
    this.btnStatsHome = btnStatsHome;
    this.cardRating = cardRating;
    this.cardTestResult = cardTestResult;
    this.completionCode = completionCode;
    this.gradeNum = gradeNum;
    this.gradePraise = gradePraise;
    this.gradeText = gradeText;
    this.ratingComment = ratingComment;
    this.ratingStar1 = ratingStar1;
    this.ratingStar2 = ratingStar2;
    this.ratingStar3 = ratingStar3;
    this.ratingStar4 = ratingStar4;
    this.ratingStar5 = ratingStar5;
    this.ratingStatus = ratingStatus;
    this.ratingSymbol1 = ratingSymbol1;
    this.ratingSymbol2 = ratingSymbol2;
    this.ratingSymbol3 = ratingSymbol3;
    this.ratingSymbol4 = ratingSymbol4;
    this.ratingSymbol5 = ratingSymbol5;
    this.statCorrect = statCorrect;
    this.statPercent = statPercent;
    this.statScore = statScore;
    this.statTotal = statTotal;
    this.statWrong = statWrong;
    this.statsTitle = statsTitle;
    this.testDistance = testDistance;
    this.testTime = testTime;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentStatsBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the layout params declared on the XML root are ignored and the view is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStatsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the parent only shapes the layout params. The explicit
    // addView below then attaches the view, which requires a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_stats, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStatsBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id kept for the error message.
    int id;
    // id is assigned before each lookup, so breaking out keeps the id of the first view not found.
    // Example: if every view through ratingStar2 is found but ratingStar3 is missing, id holds
    // R.id.ratingStar3 and the remaining sixteen lookups are skipped. Reordering these steps
    // changes which id is reported when several views are absent.
    missingId: {
      id = R.id.btnRatingSend;
      Button btnRatingSend = ViewBindings.findChildViewById(rootView, id);
      if (btnRatingSend == null) {
        break missingId;
      }

      id = R.id.btnStatsHome;
      Button btnStatsHome = ViewBindings.findChildViewById(rootView, id);
      if (btnStatsHome == null) {
        break missingId;
      }

      id = R.id.cardRating;
      CardView cardRating = ViewBindings.findChildViewById(rootView, id);
      if (cardRating == null) {
        break missingId;
      }

      id = R.id.cardTestResult;
      CardView cardTestResult = ViewBindings.findChildViewById(rootView, id);
      if (cardTestResult == null) {
        break missingId;
      }

      id = R.id.completionCode;
      TextView completionCode = ViewBindings.findChildViewById(rootView, id);
      if (completionCode == null) {
        break missingId;
      }

      id = R.id.gradeNum;
      TextView gradeNum = ViewBindings.findChildViewById(rootView, id);
      if (gradeNum == null) {
        break missingId;
      }

      id = R.id.gradePraise;
      TextView gradePraise = ViewBindings.findChildViewById(rootView, id);
      if (gradePraise == null) {
        break missingId;
      }

      id = R.id.gradeText;
      TextView gradeText = ViewBindings.findChildViewById(rootView, id);
      if (gradeText == null) {
        break missingId;
      }

      id = R.id.ratingComment;
      EditText ratingComment = ViewBindings.findChildViewById(rootView, id);
      if (ratingComment == null) {
        break missingId;
      }

      id = R.id.ratingStar1;
      Button ratingStar1 = ViewBindings.findChildViewById(rootView, id);
      if (ratingStar1 == null) {
        break missingId;
      }

      id = R.id.ratingStar2;
      Button ratingStar2 = ViewBindings.findChildViewById(rootView, id);
      if (ratingStar2 == null) {
        break missingId;
      }

      id = R.id.ratingStar3;
      Button ratingStar3 = ViewBindings.findChildViewById(rootView, id);
      if (ratingStar3 == null) {
        break missingId;
      }

      id = R.id.ratingStar4;
      Button ratingStar4 = ViewBindings.findChildViewById(rootView, id);
      if (ratingStar4 == null) {
        break missingId;
      }

      id = R.id.ratingStar5;
      Button ratingStar5 = ViewBindings.findChildViewById(rootView, id);
      if (ratingStar5 == null) {
        break missingId;
      }

      id = R.id.ratingStatus;
      TextView ratingStatus = ViewBindings.findChildViewById(rootView, id);
      if (ratingStatus == null) {
        break missingId;
      }

      id = R.id.ratingSymbol1;
      Button ratingSymbol1 = ViewBindings.findChildViewById(rootView, id);
      if (ratingSymbol1 == null) {
        break missingId;
      }

      id = R.id.ratingSymbol2;
      Button ratingSymbol2 = ViewBindings.findChildViewById(rootView, id);
      if (ratingSymbol2 == null) {
        break missingId;
      }

      id = R.id.ratingSymbol3;
      Button ratingSymbol3 = ViewBindings.findChildViewById(rootView, id);
      if (ratingSymbol3 == null) {
        break missingId;
      }

      id = R.id.ratingSymbol4;
      Button ratingSymbol4 = ViewBindings.findChildViewById(rootView, id);
      if (ratingSymbol4 == null) {
        break missingId;
      }

      id = R.id.ratingSymbol5;
      Button ratingSymbol5 = ViewBindings.findChildViewById(rootView, id);
      if (ratingSymbol5 == null) {
        break missingId;
      }

      id = R.id.statCorrect;
      TextView statCorrect = ViewBindings.findChildViewById(rootView, id);
      if (statCorrect == null) {
        break missingId;
      }

      id = R.id.statPercent;
      TextView statPercent = ViewBindings.findChildViewById(rootView, id);
      if (statPercent == null) {
        break missingId;
      }

      id = R.id.statScore;
      TextView statScore = ViewBindings.findChildViewById(rootView, id);
      if (statScore == null) {
        break missingId;
      }

      id = R.id.statTotal;
      TextView statTotal = ViewBindings.findChildViewById(rootView, id);
      if (statTotal == null) {
        break missingId;
      }

      id = R.id.statWrong;
      TextView statWrong = ViewBindings.findChildViewById(rootView, id);
      if (statWrong == null) {
        break missingId;
      }

      id = R.id.statsTitle;
      TextView statsTitle = ViewBindings.findChildViewById(rootView, id);
      if (statsTitle == null) {
        break missingId;
      }

      id = R.id.testDistance;
      TextView testDistance = ViewBindings.findChildViewById(rootView, id);
      if (testDistance == null) {
        break missingId;
      }

      id = R.id.testTime;
      TextView testTime = ViewBindings.findChildViewById(rootView, id);
      if (testTime == null) {
        break missingId;
      }

      // Reached only after all twenty-eight lookups returned non-null. The arguments follow the
      // constructor's parameter order one for one.
      return new FragmentStatsBinding((ScrollView) rootView, btnRatingSend, btnStatsHome,
          cardRating, cardTestResult, completionCode, gradeNum, gradePraise, gradeText,
          ratingComment, ratingStar1, ratingStar2, ratingStar3, ratingStar4, ratingStar5,
          ratingStatus, ratingSymbol1, ratingSymbol2, ratingSymbol3, ratingSymbol4, ratingSymbol5,
          statCorrect, statPercent, statScore, statTotal, statWrong, statsTitle, testDistance,
          testTime);
    }
    // Resolves the numeric id to its package:id/entry name so the message identifies the missing
    // view, then throws. No partially filled binding is ever returned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
