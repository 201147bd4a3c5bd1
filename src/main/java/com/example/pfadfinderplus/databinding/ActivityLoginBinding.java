/*
 * Inflates the R.layout.activity_login layout and holds its ScrollView root plus sixteen child
 * views: four buttons, two LinearLayout containers, six text inputs, three text views and a
 * progress bar. Callers use inflate, which passes the inflated root to bind; bind looks up each
 * view by ID and builds the instance through the private constructor only when all of them are
 * present. Otherwise it throws a NullPointerException that names the first absent ID, so a layout
 * change that drops or renames any of these IDs fails here at bind time and not later where the
 * view is used.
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

public final class ActivityLoginBinding implements ViewBinding {
  /**
   * Cast from the view passed to bind; getRoot returns it, and its type must stay ScrollView or
   * the cast in bind fails.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnCancelRegister;

  @NonNull
  public final Button btnLogin;

  @NonNull
  public final Button btnRegister;

  @NonNull
  public final Button btnShowRegister;

  @NonNull
  public final TextView captchaLabel;

  @NonNull
  public final LinearLayout formLogin;

  @NonNull
  public final LinearLayout formRegister;

  @NonNull
  public final TextInputEditText inpPass;

  @NonNull
  public final TextInputEditText inpUser;

  @NonNull
  public final TextView loginErr;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextInputEditText regCaptcha;

  @NonNull
  public final TextView regErr;

  @NonNull
  public final TextInputEditText regPass;

  @NonNull
  public final TextInputEditText regPass2;

  @NonNull
  public final TextInputEditText regUser;

  /**
   * Seventeen positional parameters in the same order as the fields; regPass and regPass2, or
   * inpPass and inpUser, share a type, so mixing them up compiles without warning and wires the
   * wrong field.
   */
  private ActivityLoginBinding(@NonNull ScrollView rootView,
      @NonNull Button btnCancelRegister, @NonNull Button btnLogin, @NonNull Button btnRegister,
      @NonNull Button btnShowRegister, @NonNull TextView captchaLabel,
      @NonNull LinearLayout formLogin, @NonNull LinearLayout formRegister,
      @NonNull TextInputEditText inpPass, @NonNull TextInputEditText inpUser,
      @NonNull TextView loginErr, @NonNull ProgressBar progressBar,
      @NonNull TextInputEditText regCaptcha, @NonNull TextView regErr,
      @NonNull TextInputEditText regPass, @NonNull TextInputEditText regPass2,
      @NonNull TextInputEditText regUser) {
    this.rootView = rootView;
    this.btnCancelRegister = btnCancelRegister;
    this.btnLogin = btnLogin;
    this.btnRegister = btnRegister;
    this.btnShowRegister = btnShowRegister;
    this.captchaLabel = captchaLabel;
    this.formLogin = formLogin;
    this.formRegister = formRegister;
    this.inpPass = inpPass;
    this.inpUser = inpUser;
    this.loginErr = loginErr;
    this.progressBar = progressBar;
    this.regCaptcha = regCaptcha;
    this.regErr = regErr;
    this.regPass = regPass;
    this.regPass2 = regPass2;
    this.regUser = regUser;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so no container supplies LayoutParams for the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached even when attachToParent is true, then attaches by hand; a true flag
    // with a null parent throws at addView.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Setting id before each lookup lets the code after the block report which view was missing;
      // the lookup assigns to a typed local, so a view with this ID of another class fails with a
      // ClassCastException, not with the null check.
      id = R.id.btnCancelRegister;
      Button btnCancelRegister = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelRegister == null) {
        break missingId;
      }

      id = R.id.btnLogin;
      Button btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.btnRegister;
      Button btnRegister = ViewBindings.findChildViewById(rootView, id);
      if (btnRegister == null) {
        break missingId;
      }

      id = R.id.btnShowRegister;
      Button btnShowRegister = ViewBindings.findChildViewById(rootView, id);
      if (btnShowRegister == null) {
        break missingId;
      }

      id = R.id.captchaLabel;
      TextView captchaLabel = ViewBindings.findChildViewById(rootView, id);
      if (captchaLabel == null) {
        break missingId;
      }

      // Both formLogin and formRegister must exist for the binding to succeed; a lookup by ID
      // finds a view regardless of its visibility, so a hidden form still counts as present.
      id = R.id.formLogin;
      LinearLayout formLogin = ViewBindings.findChildViewById(rootView, id);
      if (formLogin == null) {
        break missingId;
      }

      id = R.id.formRegister;
      LinearLayout formRegister = ViewBindings.findChildViewById(rootView, id);
      if (formRegister == null) {
        break missingId;
      }

      id = R.id.inpPass;
      TextInputEditText inpPass = ViewBindings.findChildViewById(rootView, id);
      if (inpPass == null) {
        break missingId;
      }

      id = R.id.inpUser;
      TextInputEditText inpUser = ViewBindings.findChildViewById(rootView, id);
      if (inpUser == null) {
        break missingId;
      }

      id = R.id.loginErr;
      TextView loginErr = ViewBindings.findChildViewById(rootView, id);
      if (loginErr == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.regCaptcha;
      TextInputEditText regCaptcha = ViewBindings.findChildViewById(rootView, id);
      if (regCaptcha == null) {
        break missingId;
      }

      id = R.id.regErr;
      TextView regErr = ViewBindings.findChildViewById(rootView, id);
      if (regErr == null) {
        break missingId;
      }

      id = R.id.regPass;
      TextInputEditText regPass = ViewBindings.findChildViewById(rootView, id);
      if (regPass == null) {
        break missingId;
      }

      id = R.id.regPass2;
      TextInputEditText regPass2 = ViewBindings.findChildViewById(rootView, id);
      if (regPass2 == null) {
        break missingId;
      }

      id = R.id.regUser;
      TextInputEditText regUser = ViewBindings.findChildViewById(rootView, id);
      if (regUser == null) {
        break missingId;
      }

      // Only reached when all sixteen lookups returned a view, which is what lets every field be
      // marked NonNull.
      return new ActivityLoginBinding((ScrollView) rootView, btnCancelRegister, btnLogin,
          btnRegister, btnShowRegister, captchaLabel, formLogin, formRegister, inpPass, inpUser,
          loginErr, progressBar, regCaptcha, regErr, regPass, regPass2, regUser);
    }
    // Checks run in alphabetical ID order, so with regPass and regUser both absent the message
    // names regPass, e.g. "Missing required view with ID: com.example.pfadfinderplus:id/regPass".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
