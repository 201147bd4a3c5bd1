/*
 * Holds typed references to the views of the fragment_map layout so callers can reach them without
 * repeated lookups. Both inflate overloads funnel into bind, which looks up eleven child views by
 * id under the root and passes them to the private constructor, with the root cast to FrameLayout.
 * A binding is returned only once every view was found. Otherwise bind throws before construction,
 * naming the first id missing in its lookup order. All fields are final and set once in the
 * constructor.
 */
package com.example.pfadfinderplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.pfadfinderplus.R;

import org.osmdroid.views.MapView;

public final class FragmentMapBinding implements ViewBinding {
  /**
   * Typed as FrameLayout rather than View so getRoot can return the narrower type. bind casts the
   * root to it, so the layout's root must be a FrameLayout or bind fails with ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnHome;

  @NonNull
  public final Button btnSave;

  @NonNull
  public final Button btnToggleSat;

  @NonNull
  public final CardView cardSaveIndicator;

  @NonNull
  public final TextView mapTitle;

  @NonNull
  public final MapView mapView;

  @NonNull
  public final TextView tvSaveDesc;

  @NonNull
  public final TextView tvSaveTitle;

  @NonNull
  public final TextView tvZoneDist;

  @NonNull
  public final TextView tvZoneName;

  @NonNull
  public final LinearLayout zoneInfoBar;

  /**
   * Private so instances come only from bind, which hands over non-null views all found under the
   * same root.
   */
  private FragmentMapBinding(@NonNull FrameLayout rootView, @NonNull Button btnHome,
      @NonNull Button btnSave, @NonNull Button btnToggleSat, @NonNull CardView cardSaveIndicator,
      @NonNull TextView mapTitle, @NonNull MapView mapView, @NonNull TextView tvSaveDesc,
      @NonNull TextView tvSaveTitle, @NonNull TextView tvZoneDist, @NonNull TextView tvZoneName,
      @NonNull LinearLayout zoneInfoBar) {
    this.rootView = rootView;
    this.btnHome = btnHome;
    this.btnSave = btnSave;
    this.btnToggleSat = btnToggleSat;
    this.cardSaveIndicator = cardSaveIndicator;
    this.mapTitle = mapTitle;
    this.mapView = mapView;
    this.tvSaveDesc = tvSaveDesc;
    this.tvSaveTitle = tvSaveTitle;
    this.tvZoneDist = tvZoneDist;
    this.tvZoneName = tvZoneName;
    this.zoneInfoBar = zoneInfoBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMapBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout params declared on the XML root are not applied and the view
    // stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. Attaching is
    // left to the addView below, so attachToParent true with a null parent fails there with a
    // NullPointerException.
    View root = inflater.inflate(R.layout.fragment_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMapBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id kept for the error message.
    int id;
    // The labelled block works as a jump target. Each lookup sets id first, so a break leaves id
    // naming the view that was not found. Example: if btnHome and btnSave exist but btnToggleSat
    // does not, the break happens with id equal to R.id.btnToggleSat, and the remaining eight
    // lookups are skipped.
    missingId: {
      id = R.id.btnHome;
      Button btnHome = ViewBindings.findChildViewById(rootView, id);
      if (btnHome == null) {
        break missingId;
      }

      id = R.id.btnSave;
      Button btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.btnToggleSat;
      Button btnToggleSat = ViewBindings.findChildViewById(rootView, id);
      if (btnToggleSat == null) {
        break missingId;
      }

      id = R.id.cardSaveIndicator;
      CardView cardSaveIndicator = ViewBindings.findChildViewById(rootView, id);
      if (cardSaveIndicator == null) {
        break missingId;
      }

      id = R.id.mapTitle;
      TextView mapTitle = ViewBindings.findChildViewById(rootView, id);
      if (mapTitle == null) {
        break missingId;
      }

      id = R.id.mapView;
      MapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.tvSaveDesc;
      TextView tvSaveDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvSaveDesc == null) {
        break missingId;
      }

      id = R.id.tvSaveTitle;
      TextView tvSaveTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSaveTitle == null) {
        break missingId;
      }

      id = R.id.tvZoneDist;
      TextView tvZoneDist = ViewBindings.findChildViewById(rootView, id);
      if (tvZoneDist == null) {
        break missingId;
      }

      id = R.id.tvZoneName;
      TextView tvZoneName = ViewBindings.findChildViewById(rootView, id);
      if (tvZoneName == null) {
        break missingId;
      }

      id = R.id.zoneInfoBar;
      LinearLayout zoneInfoBar = ViewBindings.findChildViewById(rootView, id);
      if (zoneInfoBar == null) {
        break missingId;
      }

      // Reached only when all eleven lookups returned non-null.
      return new FragmentMapBinding((FrameLayout) rootView, btnHome, btnSave, btnToggleSat,
          cardSaveIndicator, mapTitle, mapView, tvSaveDesc, tvSaveTitle, tvZoneDist, tvZoneName,
          zoneInfoBar);
    }
    // getResourceName turns the numeric id into a readable package:id/entry name for the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
