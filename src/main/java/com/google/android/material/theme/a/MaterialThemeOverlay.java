package com.google.android.material.theme.a;

import androidx.appcompat.view.ContextThemeWrapper;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.google.android.material.R;

public class MaterialThemeOverlay {

  /**
   * Index order matters: obtainAndroidThemeOverlayId() reads slot 0 as the platform theme and slot 1
   * as the library theme.
   */
  private static final int[] ANDROID_THEME_OVERLAY_ATTRS = {
    android.R.attr.theme,
    R.attr.theme
  };

  private static final int[] MATERIAL_THEME_OVERLAY_ATTR = { R.attr.materialThemeOverlay };

  private static int obtainAndroidThemeOverlayId(Context context, AttributeSet attrs) {
    TypedArray array = context.obtainStyledAttributes(attrs, ANDROID_THEME_OVERLAY_ATTRS);

    // First try the Android theme XML attribute.
    int rawThemeId = array.getResourceId(0, 0);

    // Fall back to the Material theme XML attribute.
    int themeId = array.getResourceId(1, 0);

    array.recycle();

    // The platform attribute wins when set; 0 is returned only when neither attribute names a
    // resource.
    return rawThemeId == 0 ? themeId : rawThemeId;
  }

  private static int obtainMaterialThemeOverlayId(
    Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    TypedArray array = context.obtainStyledAttributes(attrs, MATERIAL_THEME_OVERLAY_ATTR, defStyleAttr, defStyleRes);

    int materialThemeOverlayId = array.getResourceId(0, 0);

    array.recycle();

    return materialThemeOverlayId;
  }

  /**
   * Creates a context with a Material theme overlay applied. The original theme overlay (specified
   * using the {@link android.R.attr#theme} attribute) is reapplied over the Material theme overlay
   * (specified using the {@link R.attr#materialThemeOverlay} attribute).
   *
   * <p>The returned context can then be used to inflate a widget with that theme overlay.
   */
  public static Context wrap(
    Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    // The Material theme overlay ID to apply.
    int materialThemeId = obtainMaterialThemeOverlayId(context, attrs, defStyleAttr, defStyleRes);
    // Avoids nesting another wrapper when the context already carries this same overlay id.
    boolean isAlreadyWrapped =
            context instanceof ContextThemeWrapper && ((ContextThemeWrapper) context).getThemeResId() == materialThemeId;

    if (materialThemeId != 0 && !isAlreadyWrapped) {
      // Create a new ContextThemeWrapper to wrap the base context and apply the Material theme
      // overlay.
      ContextThemeWrapper wrappedContext =
            new ContextThemeWrapper(context, materialThemeId);

      // The original theme overlay ID to reapply after the Material theme overlay.
      int themeId = obtainAndroidThemeOverlayId(context, attrs);
      // Force is true, so the view's own theme overrides values the overlay set.
      if (themeId != 0) {
        // The original theme overlay ID is applied last.
        wrappedContext.getTheme().applyStyle(themeId, true);
      }

      return wrappedContext;
    }

    return context;
  }
}
