/*
 * Paints a fragment's wrapper view from either a theme or a screen model. A screen either defers
 * to the theme or supplies its own image path or hex color. Image paths are appended to a fixed
 * base address and fetched with Picasso, while colors are applied through ConfigHelper. Subclasses
 * must also handle back presses and expose their wrapper view.
 */
package com.lordelin.digitalchannels.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.lordelin.digitalchannels.model.Screen;
import com.lordelin.digitalchannels.model.Theme;
import com.lordelin.digitalchannels.util.ConfigHelper;
import com.lordelin.digitalchannels.util.Logger;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public abstract class BaseFragment extends Fragment {

    // Picasso holds its target weakly, so the fragment keeps the background's target itself.
    private Target backgroundTarget;

    public abstract boolean onBackPressed();

    public abstract View getWrapperView();

    public void setupTheme(Theme theme, ImageView wrapper)  {
        if(theme != null) {
            // An image-flagged theme with a null image path falls back to the hex color; a null
            // theme leaves the wrapper as it was.
            if(theme.isBackgroundImage() && theme.getBackgroundColorImage() != null) {
                setBackgroundImage(wrapper, theme.getBackgroundColorImage());
            } else {
                ConfigHelper.setBackgroundColor(wrapper, theme.getBackgroundColorHex());
            }
        }
    }

    void setBackgroundImage(View root, String url) {
        Picasso.get()
                .load("https://mobileapp.provider.example/" + url)
                .into(backgroundTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // Only apply the background while the fragment is still attached
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && BaseFragment.this.getActivity() != null) {
                            if (root != null) {
                                try {
                                    // Fragment.getResources throws once the fragment is detached,
                                    // so that case is logged here instead of crashing.
                                    root.setBackground(new BitmapDrawable(getResources(), bitmap));
                                } catch (Exception e) {
                                    Logger.logError("BaseFragment onBitmapLoaded error ", e);
                                }
                            }
                        }
                    }

                    // A failed load leaves the existing background unchanged.
                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        Log.d("TAG", "Prepare Load");
                    }
                });
    }

    void setBackgroundScreen(ImageView wrapper, Screen model, Theme theme) {
        if (model != null) {
            if (model.isUseThemeSettings()) {
                setupTheme(theme, wrapper);
            } else {
                if(model.isBackgroundImage()) {
                    // Only the screen's own settings force the wrapper visible; the theme path
                    // leaves visibility as it is.
                    wrapper.setVisibility(View.VISIBLE);
                    // This loads the picture as the ImageView's content, not its background, and
                    // Picasso tracks the request by the view, so no target field is kept.
                    Picasso.get().load("https://mobileapp.provider.example/" + model.getBackgroundColorImage()).into(wrapper);
                } else {
                    wrapper.setVisibility(View.VISIBLE);
                    ConfigHelper.setBackgroundColor(wrapper, model.getBackgroundColorHex());
                }
            }
        }
    }
}
