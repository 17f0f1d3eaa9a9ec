/*
 * Gives typed access to the three child views of the valor_adicional_item layout, whose root must
 * be a LinearLayout. inflate builds that layout and hands its root to bind. bind looks up
 * eliminarValorButton, nombreValorAdicional and valor in that order and builds the binding only if
 * all three exist. Otherwise it throws, naming the first one missing.
 */
package com.tallatro.estusolucionTranscarga.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tallatro.estusolucionTranscarga.R;

public final class ValorAdicionalItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton eliminarValorButton;

  @NonNull
  public final TextView nombreValorAdicional;

  @NonNull
  public final TextView valor;

  /**
   * Reached only from bind, so all three view arguments are known to be non-null.
   */
  private ValorAdicionalItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton eliminarValorButton, @NonNull TextView nombreValorAdicional,
      @NonNull TextView valor) {
    this.rootView = rootView;
    this.eliminarValorButton = eliminarValorButton;
    this.nombreValorAdicional = nombreValorAdicional;
    this.valor = valor;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ValorAdicionalItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false; otherwise parent.addView throws a
   * NullPointerException.
   */
  @NonNull
  public static ValorAdicionalItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.valor_adicional_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ValorAdicionalItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id always holds the last lookup tried, so breaking out leaves the missing view's id for the
    // error message below.
    missingId: {
      id = R.id.eliminarValorButton;
      ImageButton eliminarValorButton = ViewBindings.findChildViewById(rootView, id);
      if (eliminarValorButton == null) {
        break missingId;
      }

      id = R.id.nombreValorAdicional;
      TextView nombreValorAdicional = ViewBindings.findChildViewById(rootView, id);
      if (nombreValorAdicional == null) {
        break missingId;
      }

      id = R.id.valor;
      TextView valor = ViewBindings.findChildViewById(rootView, id);
      if (valor == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout and throws ClassCastException for
      // any other view type.
      return new ValorAdicionalItemBinding((LinearLayout) rootView, eliminarValorButton,
          nombreValorAdicional, valor);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
