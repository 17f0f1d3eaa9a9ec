/*
 * Holds typed references to the fifteen views of the fragment_cotizacion layout, so callers do not
 * repeat id lookups. An instance comes either from inflate, which builds the layout and passes its
 * root to bind, or from bind on a root that is already inflated. bind looks up each required child
 * id in a fixed order and calls the constructor only when every one is found. Otherwise it throws,
 * naming the first missing view. The layout root must be a NestedScrollView, which getRoot
 * returns. Every field is final and set once, so a binding stays tied to one inflated view tree
 * for its whole life.
 */
package com.tallatro.estusolucionTranscarga.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tallatro.estusolucionTranscarga.R;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class FragmentCotizacionBinding implements ViewBinding {
  /**
   * Private and exposed only through getRoot. It is typed NestedScrollView because bind casts the
   * layout root to that class before storing it.
   */
  @NonNull
  private final NestedScrollView rootView;

  /**
   * None of the public view fields can hold null once an instance exists, because bind never
   * reaches the constructor while any lookup has returned null.
   */
  @NonNull
  public final Button botonValoresAdicionales;

  @NonNull
  public final SwitchMaterial btnCorporative;

  @NonNull
  public final Button btnNext;

  @NonNull
  public final ImageButton btnScanClient;

  @NonNull
  public final LinearLayout buttonLayout;

  @NonNull
  public final TextInputEditText editCorporative;

  @NonNull
  public final TextInputEditText editCount;

  @NonNull
  public final TextInputEditText editDeclarado;

  @NonNull
  public final TextInputEditText editWeight;

  @NonNull
  public final TextView errorCantidad;

  @NonNull
  public final MaterialCardView fieldCorporative;

  @NonNull
  public final TextInputLayout pesoInputLayout;

  @NonNull
  public final TextInputLayout tilCantidad;

  @NonNull
  public final RecyclerView valoresAdicionalesRecycler;

  @NonNull
  public final LinearLayout valoresAdicionalesSection;

  /**
   * Private, so bind is the only caller and every argument has already been checked for null.
   * Argument order must match the order in bind's constructor call, since several parameters share
   * a type and a swap would still compile.
   */
  private FragmentCotizacionBinding(@NonNull NestedScrollView rootView,
      @NonNull Button botonValoresAdicionales, @NonNull SwitchMaterial btnCorporative,
      @NonNull Button btnNext, @NonNull ImageButton btnScanClient, @NonNull LinearLayout buttonLayout,
      @NonNull TextInputEditText editCorporative, @NonNull TextInputEditText editCount,
      @NonNull TextInputEditText editDeclarado, @NonNull TextInputEditText editWeight,
      @NonNull TextView errorCantidad, @NonNull MaterialCardView fieldCorporative,
      @NonNull TextInputLayout pesoInputLayout, @NonNull TextInputLayout tilCantidad,
      @NonNull RecyclerView valoresAdicionalesRecycler,
      @NonNull LinearLayout valoresAdicionalesSection) {
    this.rootView = rootView;
    this.botonValoresAdicionales = botonValoresAdicionales;
    this.btnCorporative = btnCorporative;
    this.btnNext = btnNext;
    this.btnScanClient = btnScanClient;
    this.buttonLayout = buttonLayout;
    this.editCorporative = editCorporative;
    this.editCount = editCount;
    this.editDeclarado = editDeclarado;
    this.editWeight = editWeight;
    this.errorCantidad = errorCantidad;
    this.fieldCorporative = fieldCorporative;
    this.pesoInputLayout = pesoInputLayout;
    this.tilCantidad = tilCantidad;
    this.valoresAdicionalesRecycler = valoresAdicionalesRecycler;
    this.valoresAdicionalesSection = valoresAdicionalesSection;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment. The layout's root gets no layout params from a
   * container until a caller adds it to one.
   */
  @NonNull
  public static FragmentCotizacionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null; otherwise parent.addView throws a
   * NullPointerException.
   */
  @NonNull
  public static FragmentCotizacionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed to the inflater so that parent, if given, only supplies layout params for
    // the root. Attaching happens separately just below, and bind then runs on the same root
    // either way.
    View root = inflater.inflate(R.layout.fragment_cotizacion, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCotizacionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out of this labeled block with id still holding that view's id, so
    // the code after the block knows which view was absent. Only a complete set of views reaches
    // the return inside the block.
    missingId: {
      // The lookups run in this fixed order, so when several views are absent the earliest one
      // here is reported. For example, if btnNext and editCount are both missing, the check on
      // btnNext breaks first, and the message names btnNext.
      id = R.id.botonValoresAdicionales;
      Button botonValoresAdicionales = ViewBindings.findChildViewById(rootView, id);
      if (botonValoresAdicionales == null) {
        break missingId;
      }

      id = R.id.btnCorporative;
      SwitchMaterial btnCorporative = ViewBindings.findChildViewById(rootView, id);
      if (btnCorporative == null) {
        break missingId;
      }

      id = R.id.btnNext;
      Button btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btnScanClient;
      ImageButton btnScanClient = ViewBindings.findChildViewById(rootView, id);
      if (btnScanClient == null) {
        break missingId;
      }

      id = R.id.buttonLayout;
      LinearLayout buttonLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonLayout == null) {
        break missingId;
      }

      id = R.id.editCorporative;
      TextInputEditText editCorporative = ViewBindings.findChildViewById(rootView, id);
      if (editCorporative == null) {
        break missingId;
      }

      id = R.id.editCount;
      TextInputEditText editCount = ViewBindings.findChildViewById(rootView, id);
      if (editCount == null) {
        break missingId;
      }

      id = R.id.editDeclarado;
      TextInputEditText editDeclarado = ViewBindings.findChildViewById(rootView, id);
      if (editDeclarado == null) {
        break missingId;
      }

      id = R.id.editWeight;
      TextInputEditText editWeight = ViewBindings.findChildViewById(rootView, id);
      if (editWeight == null) {
        break missingId;
      }

      id = R.id.errorCantidad;
      TextView errorCantidad = ViewBindings.findChildViewById(rootView, id);
      if (errorCantidad == null) {
        break missingId;
      }

      id = R.id.fieldCorporative;
      MaterialCardView fieldCorporative = ViewBindings.findChildViewById(rootView, id);
      if (fieldCorporative == null) {
        break missingId;
      }

      id = R.id.pesoInputLayout;
      TextInputLayout pesoInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (pesoInputLayout == null) {
        break missingId;
      }

      id = R.id.tilCantidad;
      TextInputLayout tilCantidad = ViewBindings.findChildViewById(rootView, id);
      if (tilCantidad == null) {
        break missingId;
      }

      id = R.id.valoresAdicionalesRecycler;
      RecyclerView valoresAdicionalesRecycler = ViewBindings.findChildViewById(rootView, id);
      if (valoresAdicionalesRecycler == null) {
        break missingId;
      }

      id = R.id.valoresAdicionalesSection;
      LinearLayout valoresAdicionalesSection = ViewBindings.findChildViewById(rootView, id);
      if (valoresAdicionalesSection == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the view passed in is not a NestedScrollView, for
      // example a view from another layout that still contains all fifteen ids.
      return new FragmentCotizacionBinding((NestedScrollView) rootView, botonValoresAdicionales,
          btnCorporative, btnNext, btnScanClient, buttonLayout, editCorporative, editCount,
          editDeclarado, editWeight, errorCantidad, fieldCorporative, pesoInputLayout, tilCantidad,
          valoresAdicionalesRecycler, valoresAdicionalesSection);
    }
    // getResourceName turns the failing integer id into its readable resource name for the
    // message. The failure is raised as a NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
