/*
 * Helpers for view size, screen size and image shape. getViewSize falls back to layout params for
 * a view not yet measured. CircleTransform is a Picasso transformation that crops a bitmap to a
 * centered circle. The screen helpers read the display metrics of the application context.
 */
package com.sydania.news.util;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;

import com.sydania.news.App;
import com.squareup.picasso.Transformation;

public final class DisplayUtils {
  public static class Size {
    public final int width;
    public final int height;

    Size(final int width, final int height) {
      this.width = width;
      this.height = height;
    }
  }

  /**
   * Shared result for a null view, so getViewSize never returns null.
   */
  private static final Size EMPTY = new Size(0, 0);

  public static Size getViewSize(final View v) {
    if (v == null) {
      return EMPTY;
    }
    int width = v.getWidth();
    int height = v.getHeight();
    // Math.max keeps any measured side. Negative params such as MATCH_PARENT (-1) or WRAP_CONTENT
    // (-2) lose to 0, so such a side stays 0.
    if (width == 0 || height == 0) {
      // Not laid out yet: fall back to the requested layout size
      ViewGroup.LayoutParams params = v.getLayoutParams();
      if (params != null) {
        width = Math.max(width, params.width);
        height = Math.max(height, params.height);
      }

    }
    return new Size(width, height);
  }

  public static class CircleTransform implements Transformation {
    @Override
    public Bitmap transform(final Bitmap source) {
      final Bitmap sourceSquare;
      // Crops the centered square: a 400x300 source gives size 300, x 50 and y 0.
      final int size = Math.min(source.getWidth(), source.getHeight());
      final int x = (source.getWidth() - size) / 2;
      final int y = (source.getHeight() - size) / 2;

      sourceSquare = Bitmap.createBitmap(source, x, y, size, size);
      // createBitmap can return the source itself when the crop covers the whole bitmap. The
      // source is recycled only when a new bitmap was made, so the bitmap drawn from stays usable.
      if (sourceSquare != source) {
        source.recycle();
      }

      final Bitmap result = Bitmap.createBitmap(size, size, sourceSquare.getConfig());

      final Canvas canvas = new Canvas(result);
      final Paint paint = new Paint();
      paint.setShader(new BitmapShader(sourceSquare, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
      paint.setAntiAlias(true);
      final float r = size / 2f;
      canvas.drawCircle(r, r, r, paint);

      // The square only supplies the shader's pixels; once the circle is drawn, result holds its
      // own copy of them.
      sourceSquare.recycle();

      return result;
    }

    @Override
    public String key() {
      // Picasso uses this key to tell cached transformed images apart.
      return "circle";
    }
  }

  public static int getScreenWidth() {
    return App.getAppContext().getResources().getDisplayMetrics().widthPixels;
  }

  public static int getScreenHeight() {
    return App.getAppContext().getResources().getDisplayMetrics().heightPixels;
  }

  /**
   * Height of a 16:9 box whose width is the screen's short side: the screen width in portrait and
   * the screen height in landscape. For example, 1080 px gives (int) 607.5 = 607.
   */
  public static int get16x9Height() {
    int aspectRatioWidth = App.getAppContext().getResources().getConfiguration().orientation ==
            Configuration.ORIENTATION_PORTRAIT ? getScreenWidth() : getScreenHeight();

    return (int) (aspectRatioWidth / 1.7777778f);
  }
}
