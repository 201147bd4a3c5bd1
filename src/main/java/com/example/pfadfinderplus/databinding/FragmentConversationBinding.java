/*
 * Inflates the R.layout.fragment_conversation layout and holds its LinearLayout root with twelve
 * child views: two buttons, four LinearLayout containers, a ScrollView, four text views and an
 * image view. The inflate overloads hand the inflated root to bind, which looks up each view by ID
 * and builds the instance only when all twelve are found; the first absent ID ends bind with a
 * NullPointerException naming that ID. getRoot returns the same root object that bind was given.
 */
package com.example.pfadfinderplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.pfadfinderplus.R;

public final class FragmentConversationBinding implements ViewBinding {
  /**
   * The root must be a LinearLayout, since bind casts the given view to that type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnDlgNext;

  /**
   * Both btnTts and btnDlgNext are required; neither may be left out of the layout without bind
   * failing.
   */
  @NonNull
  public final Button btnTts;

  @NonNull
  public final LinearLayout chatChoices;

  @NonNull
  public final LinearLayout chatList;

  @NonNull
  public final ScrollView chatScroll;

  /**
   * dlgAvatar is a TextView and dlgAvatarImage an ImageView, looked up by separate IDs, so both
   * must exist in the layout.
   */
  @NonNull
  public final TextView dlgAvatar;

  @NonNull
  public final ImageView dlgAvatarImage;

  @NonNull
  public final LinearLayout dlgFooter;

  @NonNull
  public final LinearLayout dlgHeader;

  @NonNull
  public final TextView dlgName;

  @NonNull
  public final TextView dlgStyleBanner;

  @NonNull
  public final TextView dlgSub;

  /**
   * Thirteen positional parameters; several share LinearLayout or TextView, so a wrong order still
   * compiles and binds fields to the wrong views.
   */
  private FragmentConversationBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnDlgNext, @NonNull Button btnTts, @NonNull LinearLayout chatChoices,
      @NonNull LinearLayout chatList, @NonNull ScrollView chatScroll, @NonNull TextView dlgAvatar,
      @NonNull ImageView dlgAvatarImage, @NonNull LinearLayout dlgFooter,
      @NonNull LinearLayout dlgHeader, @NonNull TextView dlgName,
      @NonNull TextView dlgStyleBanner, @NonNull TextView dlgSub) {
    this.rootView = rootView;
    this.btnDlgNext = btnDlgNext;
    this.btnTts = btnTts;
    this.chatChoices = chatChoices;
    this.chatList = chatList;
    this.chatScroll = chatScroll;
    this.dlgAvatar = dlgAvatar;
    this.dlgAvatarImage = dlgAvatarImage;
    this.dlgFooter = dlgFooter;
    this.dlgHeader = dlgHeader;
    this.dlgName = dlgName;
    this.dlgStyleBanner = dlgStyleBanner;
    this.dlgSub = dlgSub;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentConversationBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentConversationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies LayoutParams here; attaching is done by addView below, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_conversation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentConversationBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // id is set before each lookup so that after a break it still holds the ID that was not
      // found; lookups go in alphabetical ID order, so with chatList and dlgSub both absent,
      // chatList is reported.
      id = R.id.btnDlgNext;
      Button btnDlgNext = ViewBindings.findChildViewById(rootView, id);
      if (btnDlgNext == null) {
        break missingId;
      }

      id = R.id.btnTts;
      Button btnTts = ViewBindings.findChildViewById(rootView, id);
      if (btnTts == null) {
        break missingId;
      }

      id = R.id.chatChoices;
      LinearLayout chatChoices = ViewBindings.findChildViewById(rootView, id);
      if (chatChoices == null) {
        break missingId;
      }

      id = R.id.chatList;
      LinearLayout chatList = ViewBindings.findChildViewById(rootView, id);
      if (chatList == null) {
        break missingId;
      }

      id = R.id.chatScroll;
      // The lookup result is assigned to a ScrollView local, so a view of another class under this
      // ID throws a ClassCastException here.
      ScrollView chatScroll = ViewBindings.findChildViewById(rootView, id);
      if (chatScroll == null) {
        break missingId;
      }

      id = R.id.dlgAvatar;
      TextView dlgAvatar = ViewBindings.findChildViewById(rootView, id);
      if (dlgAvatar == null) {
        break missingId;
      }

      id = R.id.dlgAvatarImage;
      ImageView dlgAvatarImage = ViewBindings.findChildViewById(rootView, id);
      if (dlgAvatarImage == null) {
        break missingId;
      }

      id = R.id.dlgFooter;
      LinearLayout dlgFooter = ViewBindings.findChildViewById(rootView, id);
      if (dlgFooter == null) {
        break missingId;
      }

      id = R.id.dlgHeader;
      LinearLayout dlgHeader = ViewBindings.findChildViewById(rootView, id);
      if (dlgHeader == null) {
        break missingId;
      }

      id = R.id.dlgName;
      TextView dlgName = ViewBindings.findChildViewById(rootView, id);
      if (dlgName == null) {
        break missingId;
      }

      id = R.id.dlgStyleBanner;
      TextView dlgStyleBanner = ViewBindings.findChildViewById(rootView, id);
      if (dlgStyleBanner == null) {
        break missingId;
      }

      id = R.id.dlgSub;
      TextView dlgSub = ViewBindings.findChildViewById(rootView, id);
      if (dlgSub == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded, which is why each field can be NonNull.
      return new FragmentConversationBinding((LinearLayout) rootView, btnDlgNext, btnTts,
          chatChoices, chatList, chatScroll, dlgAvatar, dlgAvatarImage, dlgFooter, dlgHeader,
          dlgName, dlgStyleBanner, dlgSub);
    }
    // Reached only through a break; e.g. "Missing required view with ID:
    // com.example.pfadfinderplus:id/chatList".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
