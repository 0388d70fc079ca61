/*
 * Pairs an alpha curve with an alpha level and applies the curve's mapping of that level to a
 * drawable's opacity.
 */
package com.belronor.android.framework.map.settings.sweep;

import android.graphics.drawable.Drawable;

import com.belronor.android.framework.map.settings.AlphaCurve;

import java.util.Set;

public class LayerStyle {

  AlphaCurve alphaCurve;
  int alpha;

  public LayerStyle() {
  }

  public LayerStyle(final AlphaCurve alphaCurve, int alpha) {
    this.alphaCurve = alphaCurve;
    this.alpha = alpha;
  }

  /**
   * Mutates and returns the drawable it is given, and never reads the keys argument. It needs
   * alphaCurve to be set, which the no-argument constructor leaves null.
   */
  public Drawable applyTo(final Drawable drawable, final Set<String> keys) {
    drawable.setAlpha(alphaCurve.toAlpha(alpha));
    return drawable;
  }

  public AlphaCurve getAlphaCurve() {
    return alphaCurve;
  }

  public void setAlpha(int alpha) {
    this.alpha = alpha;
  }

  public int getAlpha() {
    return alpha;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (o == null) {
      return false;
    }
    if (getClass() != o.getClass()) {
      return false;
    }
    LayerStyle other = (LayerStyle) o;
    // Curves are compared by identity rather than equals, while hashCode uses the curve's
    // hashCode.
    if (alphaCurve != other.alphaCurve) {
      return false;
    }
    if (alpha != other.alpha) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((alphaCurve == null) ? 0 : alphaCurve.hashCode());
    result = prime * result + alpha;
    return result;
  }
}
