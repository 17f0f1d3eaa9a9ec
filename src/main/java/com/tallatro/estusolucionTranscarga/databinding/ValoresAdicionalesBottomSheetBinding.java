/*
 * Binds the valores_adicionales_bottom_sheet layout, a LinearLayout root holding an add button, a
 * text input and a spinner. inflate creates the layout and forwards its root to bind. bind
 * resolves botonAgregar, valorInput and valoresSpinner in that order, and constructs the binding
 * only once all three are present. A missing view ends in a NullPointerException naming the first
 * absent id.
 */
package com.tallatro.estusolucionTranscarga.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tallatro.estusolucionTranscarga.R;

public final class ValoresAdicionalesBottomSheetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button botonAgregar;

  @NonNull
  public final EditText valorInput;

  @NonNull
  public final Spinner valoresSpinner;

  /**
   * Private, so instances exist only after bind has confirmed every view. The three view
   * parameters have distinct types, and bind passes them in declaration order.
   */
  private ValoresAdicionalesBottomSheetBinding(@NonNull LinearLayout rootView,
      @NonNull Button botonAgregar, @NonNull EditText valorInput, @NonNull Spinner valoresSpinner) {
    this.rootView = rootView;
    this.botonAgregar = botonAgregar;
    this.valorInput = valorInput;
    this.valoresSpinner = valoresSpinner;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ValoresAdicionalesBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent true and parent null, parent.addView throws a NullPointerException;
   * callers wanting attachment must supply a container.
   */
  @NonNull
  public static ValoresAdicionalesBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.valores_adicionales_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ValoresAdicionalesBottomSheetBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A failed lookup jumps past the return, leaving id set to that view. If valorInput is absent,
    // botonAgregar has already been found, so the message names valorInput.
    missingId: {
      id = R.id.botonAgregar;
      Button botonAgregar = ViewBindings.findChildViewById(rootView, id);
      if (botonAgregar == null) {
        break missingId;
      }

      id = R.id.valorInput;
      EditText valorInput = ViewBindings.findChildViewById(rootView, id);
      if (valorInput == null) {
        break missingId;
      }

      id = R.id.valoresSpinner;
      Spinner valoresSpinner = ViewBindings.findChildViewById(rootView, id);
      if (valoresSpinner == null) {
        break missingId;
      }

      // Throws ClassCastException when the supplied root is not a LinearLayout.
      return new ValoresAdicionalesBottomSheetBinding((LinearLayout) rootView, botonAgregar,
          valorInput, valoresSpinner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
