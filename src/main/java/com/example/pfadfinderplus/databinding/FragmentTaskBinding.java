/*
 * Binds the views of the fragment_task layout to typed final fields, so callers reach them without
 * looking them up each time they use them. A caller either inflates the layout through one of the
 * two inflate overloads, both of which end in bind, or passes an already inflated root to bind
 * directly. bind resolves 30 view IDs under the root one after another. Only when every lookup
 * succeeds does it build the binding through the private constructor; otherwise it throws with the
 * resource name of the ID that failed. The root must be a ScrollView, because bind casts it to
 * that type, and getRoot hands back that same object.
 */
package com.example.pfadfinderplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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

/**
 * Instances come only from bind, since the constructor is private, and every field is final. A
 * binding therefore keeps pointing at the views found when it was created, and a newly inflated
 * layout needs a new binding.
 */
public final class FragmentTaskBinding implements ViewBinding {
  /**
   * Top of the inflated hierarchy, kept private and handed out through getRoot to satisfy the
   * ViewBinding contract.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * These button fields, like all the others, are non-null once built, because bind never reaches
   * the constructor with a missing view.
   */
  @NonNull
  public final Button btnArrive;

  @NonNull
  public final Button btnMusicPlay;

  @NonNull
  public final Button btnPhotoCapture;

  @NonNull
  public final Button btnPhotoCheck;

  @NonNull
  public final Button btnPuzzleCheck;

  @NonNull
  public final Button btnPuzzleHint;

  @NonNull
  public final Button btnQuizNext;

  @NonNull
  public final Button btnTaskTts;

  /**
   * The music views are grouped by name only, and bind looks each one up independently under the
   * root, so this class does not check how they are nested in the layout.
   */
  @NonNull
  public final ProgressBar musicBar;

  @NonNull
  public final LinearLayout musicCard;

  @NonNull
  public final TextView musicLocked;

  @NonNull
  public final TextView musicStatus;

  @NonNull
  public final TextView musicTime;

  @NonNull
  public final LinearLayout photoCard;

  @NonNull
  public final TextView photoFeedback;

  @NonNull
  public final ImageView photoPreview;

  @NonNull
  public final LinearLayout photoRef;

  @NonNull
  public final ImageView photoReference;

  /**
   * Typed as the Material TextInputEditText, so the layout element with this ID must be that class
   * or a subclass, or the generic assignment in bind fails with a ClassCastException.
   */
  @NonNull
  public final TextInputEditText puzzleAnswer;

  @NonNull
  public final LinearLayout puzzleCard;

  @NonNull
  public final TextView puzzleFeedback;

  @NonNull
  public final TextView puzzleQuestion;

  @NonNull
  public final LinearLayout quizAnswers;

  @NonNull
  public final LinearLayout quizCard;

  @NonNull
  public final TextView quizFeedback;

  @NonNull
  public final TextView quizQuestion;

  @NonNull
  public final TextView taskDesc;

  @NonNull
  public final ImageView taskImage;

  @NonNull
  public final TextView taskTitle;

  @NonNull
  public final TextView taskTypeChip;

  /**
   * Stores views that bind has already verified and does no checks itself, so its non-null
   * contract rests entirely on bind rejecting missing views first.
   */
  private FragmentTaskBinding(@NonNull ScrollView rootView, @NonNull Button btnArrive,
      @NonNull Button btnMusicPlay, @NonNull Button btnPhotoCapture, @NonNull Button btnPhotoCheck,
      @NonNull Button btnPuzzleCheck, @NonNull Button btnPuzzleHint, @NonNull Button btnQuizNext,
      @NonNull Button btnTaskTts, @NonNull ProgressBar musicBar, @NonNull LinearLayout musicCard,
      @NonNull TextView musicLocked, @NonNull TextView musicStatus, @NonNull TextView musicTime,
      @NonNull LinearLayout photoCard, @NonNull TextView photoFeedback,
      @NonNull ImageView photoPreview, @NonNull LinearLayout photoRef,
      @NonNull ImageView photoReference, @NonNull TextInputEditText puzzleAnswer,
      @NonNull LinearLayout puzzleCard, @NonNull TextView puzzleFeedback,
      @NonNull TextView puzzleQuestion, @NonNull LinearLayout quizAnswers,
      @NonNull LinearLayout quizCard, @NonNull TextView quizFeedback,
      @NonNull TextView quizQuestion, @NonNull TextView taskDesc, @NonNull ImageView taskImage,
      @NonNull TextView taskTitle, @NonNull TextView taskTypeChip) {
    this.rootView = rootView;
    this.btnArrive = btnArrive;
    this.btnMusicPlay = btnMusicPlay;
    this.btnPhotoCapture = btnPhotoCapture;
    this.btnPhotoCheck = btnPhotoCheck;
    this.btnPuzzleCheck = btnPuzzleCheck;
    this.btnPuzzleHint = btnPuzzleHint;
    this.btnQuizNext = btnQuizNext;
    this.btnTaskTts = btnTaskTts;
    this.musicBar = musicBar;
    this.musicCard = musicCard;
    this.musicLocked = musicLocked;
    this.musicStatus = musicStatus;
    this.musicTime = musicTime;
    this.photoCard = photoCard;
    this.photoFeedback = photoFeedback;
    this.photoPreview = photoPreview;
    this.photoRef = photoRef;
    this.photoReference = photoReference;
    this.puzzleAnswer = puzzleAnswer;
    this.puzzleCard = puzzleCard;
    this.puzzleFeedback = puzzleFeedback;
    this.puzzleQuestion = puzzleQuestion;
    this.quizAnswers = quizAnswers;
    this.quizCard = quizCard;
    this.quizFeedback = quizFeedback;
    this.quizQuestion = quizQuestion;
    this.taskDesc = taskDesc;
    this.taskImage = taskImage;
    this.taskTitle = taskTitle;
    this.taskTypeChip = taskTypeChip;
  }

  /**
   * Returns the same object passed to bind, with the narrower ScrollView return type that Java's
   * covariant overriding allows for ViewBinding.getRoot.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root element's layout parameters have no parent to resolve
   * against and the result is not attached anywhere.
   */
  @NonNull
  public static FragmentTaskBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing attachToParent as true requires a non-null parent, because parent.addView is then
   * called on it.
   */
  @NonNull
  public static FragmentTaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false for attachToRoot keeps the returned view as the layout's own root rather than
    // the parent, which is what bind needs. The parent still supplies layout parameters, and
    // attaching is done by hand below.
    View root = inflater.inflate(R.layout.fragment_task, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attaching, so a missing view throws only after the root has already been
    // added to parent.
    return bind(root);
  }

  @NonNull
  public static FragmentTaskBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its ID.
    int id;
    // The labeled block lets each failed lookup jump straight past the constructor call while id
    // still holds the failing ID. For example, if btnArrive is found but btnMusicPlay is not, the
    // second break leaves id equal to R.id.btnMusicPlay and no later lookup runs.
    missingId: {
      id = R.id.btnArrive;
      // findChildViewById yields null when no view with this ID is found under rootView, and that
      // null is what each check below tests.
      Button btnArrive = ViewBindings.findChildViewById(rootView, id);
      if (btnArrive == null) {
        break missingId;
      }

      id = R.id.btnMusicPlay;
      Button btnMusicPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnMusicPlay == null) {
        break missingId;
      }

      id = R.id.btnPhotoCapture;
      Button btnPhotoCapture = ViewBindings.findChildViewById(rootView, id);
      if (btnPhotoCapture == null) {
        break missingId;
      }

      id = R.id.btnPhotoCheck;
      Button btnPhotoCheck = ViewBindings.findChildViewById(rootView, id);
      if (btnPhotoCheck == null) {
        break missingId;
      }

      id = R.id.btnPuzzleCheck;
      Button btnPuzzleCheck = ViewBindings.findChildViewById(rootView, id);
      if (btnPuzzleCheck == null) {
        break missingId;
      }

      id = R.id.btnPuzzleHint;
      Button btnPuzzleHint = ViewBindings.findChildViewById(rootView, id);
      if (btnPuzzleHint == null) {
        break missingId;
      }

      id = R.id.btnQuizNext;
      Button btnQuizNext = ViewBindings.findChildViewById(rootView, id);
      if (btnQuizNext == null) {
        break missingId;
      }

      id = R.id.btnTaskTts;
      Button btnTaskTts = ViewBindings.findChildViewById(rootView, id);
      if (btnTaskTts == null) {
        break missingId;
      }

      id = R.id.musicBar;
      ProgressBar musicBar = ViewBindings.findChildViewById(rootView, id);
      if (musicBar == null) {
        break missingId;
      }

      id = R.id.musicCard;
      LinearLayout musicCard = ViewBindings.findChildViewById(rootView, id);
      if (musicCard == null) {
        break missingId;
      }

      id = R.id.musicLocked;
      TextView musicLocked = ViewBindings.findChildViewById(rootView, id);
      if (musicLocked == null) {
        break missingId;
      }

      id = R.id.musicStatus;
      TextView musicStatus = ViewBindings.findChildViewById(rootView, id);
      if (musicStatus == null) {
        break missingId;
      }

      id = R.id.musicTime;
      TextView musicTime = ViewBindings.findChildViewById(rootView, id);
      if (musicTime == null) {
        break missingId;
      }

      id = R.id.photoCard;
      LinearLayout photoCard = ViewBindings.findChildViewById(rootView, id);
      if (photoCard == null) {
        break missingId;
      }

      id = R.id.photoFeedback;
      TextView photoFeedback = ViewBindings.findChildViewById(rootView, id);
      if (photoFeedback == null) {
        break missingId;
      }

      id = R.id.photoPreview;
      ImageView photoPreview = ViewBindings.findChildViewById(rootView, id);
      if (photoPreview == null) {
        break missingId;
      }

      id = R.id.photoRef;
      LinearLayout photoRef = ViewBindings.findChildViewById(rootView, id);
      if (photoRef == null) {
        break missingId;
      }

      id = R.id.photoReference;
      ImageView photoReference = ViewBindings.findChildViewById(rootView, id);
      if (photoReference == null) {
        break missingId;
      }

      id = R.id.puzzleAnswer;
      TextInputEditText puzzleAnswer = ViewBindings.findChildViewById(rootView, id);
      if (puzzleAnswer == null) {
        break missingId;
      }

      id = R.id.puzzleCard;
      LinearLayout puzzleCard = ViewBindings.findChildViewById(rootView, id);
      if (puzzleCard == null) {
        break missingId;
      }

      id = R.id.puzzleFeedback;
      TextView puzzleFeedback = ViewBindings.findChildViewById(rootView, id);
      if (puzzleFeedback == null) {
        break missingId;
      }

      id = R.id.puzzleQuestion;
      TextView puzzleQuestion = ViewBindings.findChildViewById(rootView, id);
      if (puzzleQuestion == null) {
        break missingId;
      }

      id = R.id.quizAnswers;
      LinearLayout quizAnswers = ViewBindings.findChildViewById(rootView, id);
      if (quizAnswers == null) {
        break missingId;
      }

      id = R.id.quizCard;
      LinearLayout quizCard = ViewBindings.findChildViewById(rootView, id);
      if (quizCard == null) {
        break missingId;
      }

      id = R.id.quizFeedback;
      TextView quizFeedback = ViewBindings.findChildViewById(rootView, id);
      if (quizFeedback == null) {
        break missingId;
      }

      id = R.id.quizQuestion;
      TextView quizQuestion = ViewBindings.findChildViewById(rootView, id);
      if (quizQuestion == null) {
        break missingId;
      }

      id = R.id.taskDesc;
      TextView taskDesc = ViewBindings.findChildViewById(rootView, id);
      if (taskDesc == null) {
        break missingId;
      }

      id = R.id.taskImage;
      ImageView taskImage = ViewBindings.findChildViewById(rootView, id);
      if (taskImage == null) {
        break missingId;
      }

      id = R.id.taskTitle;
      TextView taskTitle = ViewBindings.findChildViewById(rootView, id);
      if (taskTitle == null) {
        break missingId;
      }

      id = R.id.taskTypeChip;
      TextView taskTypeChip = ViewBindings.findChildViewById(rootView, id);
      if (taskTypeChip == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ScrollView; any other root type makes this line
      // throw ClassCastException even after every child view was found.
      return new FragmentTaskBinding((ScrollView) rootView, btnArrive, btnMusicPlay,
          btnPhotoCapture, btnPhotoCheck, btnPuzzleCheck, btnPuzzleHint, btnQuizNext, btnTaskTts,
          musicBar, musicCard, musicLocked, musicStatus, musicTime, photoCard, photoFeedback,
          photoPreview, photoRef, photoReference, puzzleAnswer, puzzleCard, puzzleFeedback,
          puzzleQuestion, quizAnswers, quizCard, quizFeedback, quizQuestion, taskDesc, taskImage,
          taskTitle, taskTypeChip);
    }
    // Only a break reaches this line. getResourceName turns the numeric ID into its
    // package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as a NullPointerException, so a caller that catches it can read the
    // failing ID from the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
