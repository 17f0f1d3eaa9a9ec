/*
 * Wraps the valores_adicionales_spinner layout, whose root is itself a TextView with no child ids
 * to resolve. bind does no lookups and only stores that view, which getRoot returns.
 */
package com.tallatro.estusolucionTranscarga.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.tallatro.estusolucionTranscarga.R;

public final class ValoresAdicionalesSpinnerBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private ValoresAdicionalesSpinnerBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ValoresAdicionalesSpinnerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Requires a non-null parent whenever attachToParent is true, since parent.addView is called on
   * it.
   */
  @NonNull
  public static ValoresAdicionalesSpinnerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.valores_adicionales_spinner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ValoresAdicionalesSpinnerBinding bind(@NonNull View rootView) {
    // With no child lookup to fail, this explicit check is the only guard, and it reports a null
    // argument under the name rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a TextView makes this cast throw ClassCastException.
    return new ValoresAdicionalesSpinnerBinding((TextView) rootView);
  }
}
