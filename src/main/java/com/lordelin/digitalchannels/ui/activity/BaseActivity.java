/*
 * Gives activities a shared base that styles the status bar, action bar and background from Theme
 * and Screen settings, and lets fragments handle back presses first. setupTheme colours the status
 * bar, then sets up either the given toolbar or a launcher icon on the default action bar, then
 * paints the subclass's wrapper view with an image or a colour. Background images are loaded with
 * Picasso from a fixed base address joined to the image name. onSupportNavigateUp calls
 * onBackPressed, so the up arrow follows the same fragment-first order as the system back button.
 */
package com.lordelin.digitalchannels.ui.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.lordelin.digitalchannels.R;
import com.lordelin.digitalchannels.model.Screen;
import com.lordelin.digitalchannels.model.Theme;
import com.lordelin.digitalchannels.ui.fragment.BaseFragment;
import com.lordelin.digitalchannels.util.ConfigHelper;
import com.lordelin.digitalchannels.util.Logger;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Subclasses return the root view that setupTheme and setBackgroundScreen paint; it may be
     * requested more than once during a single theme setup.
     */
    public abstract View getWrapperView();

    /**
     * A null theme leaves everything unchanged. With a null toolbar, the activity must already
     * have a support action bar, or the else branch throws a NullPointerException.
     */
    public void setupTheme(Theme theme, Toolbar toolbar) {
        if (theme != null) {
            if (theme.getNotificationBarColor() != null) {
                // The status bar colour needs Lollipop or later, so on older devices this step is
                // skipped without any message.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        Window window = getWindow();
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        // The theme colour is expected without a leading hash, so one is added
                        // first; for example, "FF0000" becomes "#FF0000". A malformed value makes
                        // parseColor throw, and that error is only logged.
                        window.setStatusBarColor(Color.parseColor("#" + theme.getNotificationBarColor()));
                    } catch (Exception e) {
                        Logger.logError("window.setStatusBarColor " + theme.getNotificationBarColor(), e);
                    }
                }
            }
            if (toolbar != null) {
                ConfigHelper.setActionBar(this, getSupportActionBar(), theme, toolbar);
            } else {
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setIcon(R.mipmap.ic_launcher);
            }
            // The image is used only when the flag is set and an image name is present; otherwise
            // the hex colour is applied to the wrapper view.
            if (theme.isBackgroundImage() && theme.getBackgroundColorImage() != null) {
                setBackgroundImage(getWrapperView(), theme.getBackgroundColorImage());
            } else {
                ConfigHelper.setBackgroundColor(getWrapperView(), theme.getBackgroundColorHex());
            }
        }
    }

    void setBackgroundImage(final View target, String image) {
        // The image name is appended to the base address, and the loaded bitmap becomes the view's
        // background instead of being placed into an ImageView.
        Picasso.get().load("https://mobileapp.example/" + image)
                .into(new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // setBackground exists only from Jelly Bean onward, so older devices keep
                        // their current background.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            if (target != null) {
                                try {
                                    target.setBackground(new BitmapDrawable(getResources(), bitmap));
                                } catch (Exception e) {
                                    Logger.logError("BaseActiviry onBitmapLoaded error ", e);
                                }
                            }
                        }
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        Log.d("TAG", "Prepare Load");
                    }
                });
    }

    /**
     * Screen settings apply unless the screen asks for theme settings and a theme exists. For
     * example, a screen with useThemeSettings true but a null theme still uses its own settings.
     * With no screen, the theme is used, and with neither, nothing changes.
     */
    void setupBackground(Theme theme, ImageView mBackground, Screen screen) {
        if (screen != null) {
            if (screen.isUseThemeSettings() && theme != null) {
                setBackgroundTheme(mBackground, theme);
            } else {
                setBackgroundScreen(mBackground, screen);
            }
        } else if (theme != null) {
            setBackgroundTheme(mBackground, theme);
        }
    }

    void setBackgroundScreen(ImageView mBackground, Screen screen) {
        boolean isImage = screen.isBackgroundImage();
        if (isImage) {
            mBackground.setVisibility(View.VISIBLE);
            Picasso.get().load("https://mobileapp.example/" + screen.getBackgroundColorImage())
                    .into(mBackground);
        } else {
            // Hiding the image view lets the wrapper view's colour show through.
            mBackground.setVisibility(View.GONE);
            ConfigHelper.setBackgroundColor(getWrapperView(), screen.getBackgroundColorHex());
        }
    }

    void setBackgroundTheme(ImageView mBackground, Theme theme) {
        boolean isImage = theme.isBackgroundImage();
        if (isImage) {
            mBackground.setVisibility(View.VISIBLE);
            Picasso.get().load("https://mobileapp.example/" + theme.getBackgroundColorImage())
                    .into(mBackground);
        } else {
            // Unlike the screen path, this colours the image view itself and leaves its visibility
            // as it is, so the colour shows only if the view is already visible.
            ConfigHelper.setBackgroundColor(mBackground, theme.getBackgroundColorHex());
        }
    }

    // Fragments get the first chance to consume the back press
    @Override
    public void onBackPressed() {
        // Fragments are asked in the order the manager returns them. Entries that are not a
        // BaseFragment are skipped, and the first BaseFragment that returns true stops the loop.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        boolean handled = false;
        for (Fragment f : fragmentList) {
            if (f instanceof BaseFragment) {
                handled = ((BaseFragment) f).onBackPressed();

                if (handled) {
                    break;
                }
            }
        }

        // The default back behaviour runs only when no fragment consumed the press.
        if (!handled) {
            super.onBackPressed();
        }
    }
}
