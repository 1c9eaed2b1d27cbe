/*
 * Applies color, text and border styling to buttons, text fields, text views, donut progress
 * graphs, menu items and the action bar, using hex color strings without a leading '#'. The
 * setupScreen methods look up a Label by key and the active language through PreferencesManager.
 * If a label is found and does not defer to the theme, the label-driven setup applies; otherwise
 * only the label's text is copied and the Theme-driven setup applies. Button, field and text-view
 * backgrounds on both paths are built by setBorders. Most color parses are wrapped in try/catch
 * and logged, so one bad value leaves that property unchanged while the rest still apply.
 */
package com.lordelin.digitalchannels.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.lordelin.digitalchannels.R;
import com.lordelin.digitalchannels.application.AppController;
import com.lordelin.digitalchannels.model.Label;
import com.lordelin.digitalchannels.model.Theme;

public class ConfigHelper {
    private static final int TYPE_EDITTEXT = 1;
    private static final int TYPE_TEXTVIEW = 2;
    private static final int TYPE_BUTTON = 3;

    /**
     * Builds a rounded-rectangle GradientDrawable background whose branch depends on the view
     * type. Button and EditText are tested before TextView because both are TextView subclasses,
     * so testing TextView first would send them to the label branch. An unparsable hex string
     * throws out of this method, and every caller here wraps it in try/catch.
     */
    public static void setBorders(View v, Label label, Theme theme, Boolean isFocused) {

        if (v instanceof Button) {


            int borderRadius = theme.getButtonBackgroundBorderRadius();
            int strokeWidth = theme.getButtonBackgroundBorderWidth();

            GradientDrawable gd = new GradientDrawable();
            gd.setShape(GradientDrawable.RECTANGLE);


            // The stroke is drawn only when the theme has a border color; a null would otherwise
            // become "#null", which parseColor rejects.
            if (theme.getButtonBackgroundBorderColorHex() != null)
                gd.setStroke(strokeWidth, Color.parseColor("#" + theme.getButtonBackgroundBorderColorHex()));

            gd.setCornerRadius(borderRadius);

            // Fill choice: unfocused uses the label background, or the theme button color when
            // there is no label. Focused without a label uses the theme's active color. Focused
            // with a label sets no fill, so only the stroke and corners are drawn.
            if (!isFocused) {
                if (label != null)
                    gd.setColor(Color.parseColor("#" + label.getBackgroundColorHex())); // Changes this drawbale to use a single color instead of a gradient
                else
                    gd.setColor(Color.parseColor("#" + theme.getButtonBackgroundColorHex())); // Changes this drawbale to use a single color instead of a gradient

            } else {

                if (label == null)
                    gd.setColor(Color.parseColor("#" + theme.getButtonBackgroundActiveColorHex())); // Changes this drawbale to use a single color instead of a gradient
            }

            // setBackground exists from API 16, so older devices get a flat color with no border
            // or rounded corners.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                v.setBackground(gd);
            else {
                if (label != null)
                    v.setBackgroundColor(Color.parseColor("#" + label.getBackgroundColorHex()));
                else
                    v.setBackgroundColor(Color.parseColor("#" + theme.getButtonBackgroundColorHex()));
            }



        } else if (v instanceof EditText) {

            int strokeWidth = theme.getInputBackgroundBorderWidth();
            int radius = theme.getInputBackgroundBorderRadius();

            GradientDrawable gd = new GradientDrawable();
            gd.setShape(GradientDrawable.RECTANGLE);
            // Eight values give an x and y radius for each corner: top-left, top-right,
            // bottom-right, bottom-left. With radius 8, every corner is an 8-pixel quarter circle.
            gd.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
            // This default fill survives only in the focused-with-label case below; every other
            // case overwrites it.
            gd.setColor(Color.parseColor("#" + theme.getInputBackgroundColorHex()));

            if (theme.getInputBackgroundBorderColorHex() != null) {
                gd.setStroke(strokeWidth, Color.parseColor("#" + theme.getInputBackgroundBorderColorHex()));
            }

            if (!isFocused) {
                if (label != null)
                    gd.setColor(Color.parseColor("#" + label.getBackgroundColorHex())); // Changes this drawbale to use a single color instead of a gradient
                else
                    gd.setColor(Color.parseColor("#" + theme.getInputBackgroundColorHex())); // Changes this drawbale to use a single color instead of a gradient

            } else {
                if (label == null)
                    gd.setColor(Color.parseColor("#" + theme.getInputBackgroundActiveColorHex())); // Changes this drawbale to use a single color instead of a gradient
            }


            // The pre-API-16 fallback ignores the label and focus and always uses the theme's
            // input color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                v.setBackground(gd);
            else
                v.setBackgroundColor(Color.parseColor("#" + theme.getInputBackgroundColorHex()));


        } else if (v instanceof TextView) {


            // Labels get rounded corners only: on API 16 and up no fill or stroke is set, and this
            // branch reads neither the label nor isFocused.
            int radius = theme.getLabelBackgroundBorderRadius();
            GradientDrawable gd = new GradientDrawable();
            gd.setShape(GradientDrawable.RECTANGLE);


            gd.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                v.setBackground(gd);
            else
                v.setBackgroundColor(Color.parseColor("#" + theme.getLabelBackgroundColorHex()));
        }
    }

    /**
     * Styles a button from the label, except the border width, radius and color, which come from
     * the theme through setBorders. label must be non-null, since its fields are read without a
     * check further down.
     */
    public static void setupButton(Button button, Label label, Theme theme, Boolean isFocused) {

        try {
            setBorders(button, label, theme, isFocused);
        } catch (Exception e) {
            Logger.logError("setupButton" + button + " colorHex: " + label.getBackgroundColorHex(), e);
        }

        try {
            button.setTextColor(Color.parseColor("#" + label.getColorHex()));

            Drawable dR = null;
            Drawable[] drawables = button.getCompoundDrawables();
            // getCompoundDrawables returns four slots: left, top, right, bottom. Only the left
            // drawable is tinted, or the right one when there is no left. Re-setting with the
            // other slots null removes the top and bottom drawables, and the right one too when a
            // left exists.
            if (drawables.length > 0) {
                // index 0 is the left drawable, index 2 the right one
                if (drawables[0] != null) {
                    dR = drawables[0];
                    // MULTIPLY scales each pixel by the label color, so white pixels take the
                    // label color exactly and darker pixels stay darker.
                    dR.setColorFilter(Color.parseColor("#" + label.getColorHex()), PorterDuff.Mode.MULTIPLY);
                    button.setCompoundDrawablesWithIntrinsicBounds(dR, null, null, null);

                } else if (drawables[2] != null) {
                    dR = drawables[2];
                    dR.setColorFilter(Color.parseColor("#" + label.getColorHex()), PorterDuff.Mode.MULTIPLY);
                    button.setCompoundDrawablesWithIntrinsicBounds(null, null, dR, null);
                }
            }
        } catch (Exception e) {
            Logger.logError("setupButton" + button + " colorHex: " + label.getColorHex(), e);
        }


        // The size is in scaled pixels, the unit of TextView.setTextSize(float).
        button.setTextSize(label.getSize());
        button.setText(label.getText());

        // setTypeface with a style sets the whole style, so a bold and italic label first gets
        // BOLD, then the italic step asks for BOLD_ITALIC to keep the bold.
        if (label.isBold())
            button.setTypeface(button.getTypeface(), Typeface.BOLD);

        if (label.isItalic())
            button.setTypeface(button.getTypeface(), label.isBold() ? Typeface.BOLD_ITALIC : Typeface.ITALIC);

        // The underline flag is only ever added, never cleared, so a view restyled with a
        // non-underlined label stays underlined.
        if (label.isUnderline())
            button.setPaintFlags(button.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);


    }

    /**
     * Follows the same steps as setupButton, except the label text becomes the hint and typed text
     * is left alone.
     */
    public static void setupEditText(EditText editText, Label label, Theme theme, Boolean isFocused) {

        Logger.log("setupEditText with label");

        try {
            setBorders(editText, label, theme, isFocused);
        } catch (Exception e) {
            Logger.logError("setupEditText" + editText + " colorHex: " + label.getColorHex(), e);
        }


        try {
            editText.setTextColor(Color.parseColor("#" + label.getColorHex()));


            Drawable dR = null;
            Drawable[] drawables = editText.getCompoundDrawables();
            if (drawables.length > 0) {
                // index 0 is the left drawable, index 2 the right one
                if (drawables[0] != null) {
                    dR = drawables[0];
                    dR.setColorFilter(Color.parseColor("#" + label.getColorHex()), PorterDuff.Mode.MULTIPLY);
                    editText.setCompoundDrawablesWithIntrinsicBounds(dR, null, null, null);

                } else if (drawables[2] != null) {
                    dR = drawables[2];
                    dR.setColorFilter(Color.parseColor("#" + label.getColorHex()), PorterDuff.Mode.MULTIPLY);
                    editText.setCompoundDrawablesWithIntrinsicBounds(null, null, dR, null);
                }
            }
        } catch (Exception e) {
            Logger.logError("setupEditText" + editText + " colorHex: " + label.getColorHex(), e);
        }
        editText.setTextSize(label.getSize());
        editText.setHint(label.getText());

        if (label.isBold())
            editText.setTypeface(editText.getTypeface(), Typeface.BOLD);

        if (label.isItalic())
            editText.setTypeface(editText.getTypeface(), label.isBold() ? Typeface.BOLD_ITALIC : Typeface.ITALIC);

        if (label.isUnderline())
            editText.setPaintFlags(editText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);


    }

    /**
     * Label-driven styling for a TextView whose background is a drawable resource instead of a
     * color; a resourceId of 0 keeps the current background. isFocused is not read. A null label
     * leaves the view as it was, and the view is returned for chaining.
     */
    public static TextView setupTextViewShape(TextView textView, Label label, Boolean isFocused, int resourceId) {
        Logger.log("setupTextView with label");
        if (label != null) {

            try {
                if (resourceId != 0)
                    textView.setBackgroundResource(resourceId);

            } catch (Exception e) {
                Logger.logError("setupTextView" + textView + " colorHex: " + label.getColorHex(), e);
            }

            try {

                textView.setTextColor(Color.parseColor("#" + label.getColorHex()));

            } catch (Exception e) {
                Logger.logError("setupTextView" + textView + " colorHex: " + label.getColorHex(), e);
            }

            textView.setTextSize(label.getSize());
            textView.setText(label.getText());

            if (label.isBold())
                textView.setTypeface(textView.getTypeface(), Typeface.BOLD);

            if (label.isItalic())
                textView.setTypeface(textView.getTypeface(), label.isBold() ? Typeface.BOLD_ITALIC : Typeface.ITALIC);

            if (label.isUnderline())
                textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        }

        return textView;
    }

    /**
     * Like setupTextViewShape but paints a flat label background color. Each color has its own
     * try, so a bad background still lets the text color apply.
     */
    public static TextView setupTextView(TextView textView, Label label, Boolean isFocused) {
        Logger.log("setupTextView with label");
        if (label != null) {

            try {

                textView.setBackgroundColor(Color.parseColor("#" + label.getBackgroundColorHex()));

            } catch (Exception e) {
                Logger.logError("setupTextView" + textView + " colorHex: " + label.getColorHex(), e);
            }

            try {

                textView.setTextColor(Color.parseColor("#" + label.getColorHex()));

            } catch (Exception e) {
                Logger.logError("setupTextView" + textView + " colorHex: " + label.getColorHex(), e);
            }

            textView.setTextSize(label.getSize());
            textView.setText(label.getText());

            if (label.isBold())
                textView.setTypeface(textView.getTypeface(), Typeface.BOLD);

            if (label.isItalic())
                textView.setTypeface(textView.getTypeface(), label.isBold() ? Typeface.BOLD_ITALIC : Typeface.ITALIC);

            if (label.isUnderline())
                textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        }

        return textView;
    }

    /**
     * Theme-only button styling, and a no-op when theme is null. The null label makes setBorders
     * choose the theme's normal or active color by focus.
     */
    public static void setupThemeButton(Theme theme, Button button, Boolean isFocused) {
        if (theme != null) {
            try {
                setBorders(button, null, theme, isFocused);
            } catch (Exception e) {
                Logger.logError("setupButton" + button + " colorHex: " + theme.getButtonBackgroundColorHex(), e);
            }


            try {
                Logger.log("buttonTextColor" + theme.getButtonTextColorHex());
                button.setTextColor(Color.parseColor("#" + theme.getButtonTextColorHex()));
            } catch (Exception e) {
                Logger.logError("setupButton" + button + " colorHex: " + theme.getButtonTextColorHex(), e);
            }

            try {
                button.setTextSize(theme.getButtonTextSize());
            } catch (Exception e) {
                Logger.logError("setupButton" + button + " textSize: " + theme.getButtonTextSize(), e);
            }
        }
    }

    public static void setupThemeEditText(Theme theme, EditText editText, Boolean isFocused) {
        if (theme != null) {
            try {
                setBorders(editText, null, theme, isFocused);
            } catch (Exception e) {
                Logger.logError("setupEditText" + editText + " colorHex: " + theme.getInputBackgroundColorHex(), e);
            }

            try {

                // Focus picks the active or the normal input text color, matching the active
                // background chosen in setBorders.
                if (isFocused)
                    editText.setTextColor(Color.parseColor("#" + theme.getInputTextActiveColorHex()));
                else
                    editText.setTextColor(Color.parseColor("#" + theme.getInputTextColorHex()));
            } catch (Exception e) {
                Logger.logError("setupEditText" + editText + " colorHex: " + theme.getInputTextColorHex(), e);
            }

            try {
                editText.setTextSize(theme.getInputTextSize());
            } catch (Exception e) {
                Logger.logError("setupEditText" + editText + " textSize: " + theme.getInputTextSize(), e);
            }

            // Only the theme path limits the field to one line; setupEditText leaves line count
            // alone.
            editText.setMaxLines(1);
        }
    }

    /**
     * Through the TextView branch of setBorders this gives rounded corners only on API 16 and up,
     * then the theme's label text color and size.
     */
    public static TextView setupThemeTextView(Theme theme, TextView textView, Boolean isFocused) {
        if (theme != null) {
            try {
                setBorders(textView, null, theme, isFocused);
            } catch (Exception e) {
                Logger.logError("setupTextView" + textView + " colorHex: " + theme.getInputBackgroundColorHex(), e);
            }


            try {
                textView.setTextColor(Color.parseColor("#" + theme.getLabelTextColorHex()));
            } catch (Exception e) {
                Logger.logError("setupTextView" + textView + " colorHex: " + theme.getLabelTextColorHex(), e);
            }

            try {
                textView.setTextSize(theme.getLabelTextSize());
            } catch (Exception e) {
                Logger.logError("setupTextView" + textView + " textSize: " + theme.getLabelTextSize(), e);
            }
        }
        return textView;
    }

    /**
     * A label that does not defer to theme settings styles the button fully. Otherwise the theme
     * styles it and only the label text is copied. With no label, the existing text is kept.
     */
    public static void setupScreenButton(Button button, String key, Theme theme, Boolean isFocused) {
        Label label = PreferencesManager.getLabel(key, AppController.getActiveLanguageId());

        if (label != null && !label.isUseThemeSetings()) {
            setupButton(button, label, theme, isFocused);
        } else {
            if (label != null) {
                button.setText(label.getText());
            }
            setupThemeButton(theme, button, isFocused);
        }
    }

    public static void setupScreenEditText(EditText editText, String key, Theme theme) {
        Label label = null;
        Boolean isFocused = false;
        // Focus is read from the view at call time; nothing here reapplies the colors when focus
        // changes later.
        if (editText.hasFocus()) {
            isFocused = true;
            Logger.log("Focused" + editText.isFocused());
        }

        label = PreferencesManager.getLabel(key, AppController.getActiveLanguageId());
        if (label != null && !label.isUseThemeSetings()) {
            setupEditText(editText, label, theme, isFocused);
        } else {
            if (label != null) {
                // The text goes to the hint, as in setupEditText.
                editText.setHint(label.getText());
            }

            setupThemeEditText(theme, editText, isFocused);
        }
    }

    /**
     * Makes the same label-or-theme choice as setupScreenButton and returns the styled view.
     */
    public static TextView setupScreenTextView(TextView textView, String key, Theme theme, Boolean isFocused) {
        Label label = PreferencesManager.getLabel(key, AppController.getActiveLanguageId());


        if (label != null && !label.isUseThemeSetings()) {
            return setupTextView(textView, label, isFocused);
        } else {

            if (label != null) {
                textView.setText(label.getText());
            }
            return setupThemeTextView(theme, textView, isFocused);
        }
    }

    /**
     * Only the label path uses resourceId; the theme path styles through setupThemeTextView and
     * ignores it.
     */
    public static TextView setupScreenTextViewShape(TextView textView, String key, Theme theme, Boolean isFocused, int resourceId) {
        Label label = PreferencesManager.getLabel(key, AppController.getActiveLanguageId());


        if (label != null && !label.isUseThemeSetings()) {
            return setupTextViewShape(textView, label, isFocused, resourceId);
        } else {

            if (label != null) {
                textView.setText(label.getText());
            }
            return setupThemeTextView(theme, textView, isFocused);
        }
    }

    /**
     * Expects hex without '#': "FF0000" becomes "#FF0000". An unparsable value is logged and the
     * background stays unchanged.
     */
    public static void setBackgroundColor(View v, String hexColor) {
        Logger.log("BackgroundColor" + hexColor);
        try {
            v.setBackgroundColor(Color.parseColor("#" + hexColor));
        } catch (Exception e) {
            Logger.logError("setupButton" + v + " colorHex: " + hexColor, e);
        }
    }

    /**
     * A null theme does nothing. The toolbar title color is set only when a toolbar is given, and
     * the two colors fail independently.
     */
    public static void setActionBar(Activity activity, ActionBar bar, Theme theme, Toolbar toolbar) {
        if (theme != null) {

            try {
                bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#" + theme.getNavigationBarColor())));
            } catch (Exception e) {
                Logger.logError("setActionBar color", e);
            }
            if (toolbar != null) {
                try {
                    toolbar.setTitleTextColor(Color.parseColor("#" + theme.getNavigationBarTextColor()));
                } catch (Exception e) {
                    Logger.logError("setActionBar text color", e);
                }
            }
        }
    }

    /**
     * Maps the key for the menu id to an icon, with Postpaid and Prepaid keys sharing one icon,
     * then tints it with hexColor. Unknown keys keep their current icon, which is still tinted.
     * A null hexColor leaves the icon untinted.
     */
    public static void setMenuItemIcon(MenuItem item, String hexColor) {
        String key = PreferencesManager.getMenuItemId(item.getItemId());

        if (key.equals("Link_Menu_Postpaid_Home") || key.equals("Link_Menu_Prepaid_Home")) {
            item.setIcon(R.drawable.ic_home_white_48dp);
        } else if (key.equals("Link_Menu_Postpaid_MyAccount") || key.equals("Link_Menu_Prepaid_MyAccount")) {
            item.setIcon(R.drawable.ic_account_circle_white_48dp);
        } else if (key.equals("Link_Menu_Postpaid_Usage") || key.equals("Link_Menu_Prepaid_Usage")) {
            item.setIcon(R.drawable.ic_data_usage_white_48dp);
        } else if (key.equals("Link_Menu_Postpaid_Refill") || key.equals("Link_Menu_Prepaid_Refill") || key.equals("Link_Menu_Postpaid_Business_Refill")) {
            item.setIcon(R.drawable.ic_add_white_48dp);
        } else if (key.equals("Link_Menu_Postpaid_Offers") || key.equals("Link_Menu_Prepaid_Offers")) {
            item.setIcon(R.drawable.ic_shopping_cart_white_48dp);
        } else if (key.equals("Link_Menu_Postpaid_FamilyFriends") || key.equals("Link_Menu_Prepaid_FamilyFriends")) {
            item.setIcon(R.drawable.ic_people_white_48dp);
        } else if (key.equals("Link_Menu_Postpaid_StoreLocations") || key.equals("Link_Menu_Prepaid_StoreLocations")) {
            item.setIcon(R.drawable.ic_location_on_white_48dp);
        } else if (key.equals("Link_Menu_Postpaid_Settings") || key.equals("Link_Menu_Prepaid_Settings")) {
            item.setIcon(R.drawable.ic_settings_white_48dp);
        } else if (key.equals("Link_Menu_Postpaid_Logout") || key.equals("Link_Menu_Prepaid_Logout")) {
            item.setIcon(R.drawable.ic_power_settings_new_white_48dp);
        } else if (key.equals("Link_Menu_Prepaid_Pika") || key.equals("Link_Menu_Postpaid_Pika")) {
            item.setIcon(R.drawable.pika_menu);
        } else if (key.equals("Link_Menu_Prepaid_Gift") || key.equals("Link_Menu_Postpaid_Gift")) {
            item.setIcon(R.drawable.gift);
        }

        Drawable drawable = item.getIcon();
        if (drawable != null && hexColor != null) {
            // mutate gives this drawable its own state, so the filter does not spread to other
            // drawables loaded from the same resource.
            drawable.mutate();
            // SRC_ATOP paints the color over every visible pixel and keeps the icon's alpha, so
            // the shape stays and is fully recolored. An unparsable hexColor is not caught here
            // and reaches the caller.
            drawable.setColorFilter(Color.parseColor("#" + hexColor), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * The label path sets the text color, the text, and both the inner background and the finished
     * arc from the label background. Those last two share one try, so a bad color skips both.
     * Otherwise any label text is kept and the theme colors apply.
     */
    public static void setupScreenDonutGraphs(DonutProgress progress, String key, Theme theme) {
        Label label = PreferencesManager.getLabel(key, AppController.getActiveLanguageId());

        if (label != null && !label.isUseThemeSetings()) {
            try {
                progress.setTextColor(Color.parseColor("#" + label.getColorHex()));
            } catch (Exception e) {
                Logger.logError("setupDonutProgress" + progress + " textColor: " + label.getColorHex(), e);
            }

            progress.setText(label.getText());

            try {
                progress.setInnerBackgroundColor(Color.parseColor("#" + label.getBackgroundColorHex()));
                progress.setFinishedStrokeColor(Color.parseColor("#" + label.getBackgroundColorHex()));
            } catch (Exception e) {
                Logger.logError("setupDonutProgress" + progress + " innerBackgroundColor: " + label.getBackgroundColorHex(), e);
            }
        } else {
            if(label != null)
            progress.setText(label.getText());
            setupThemeDonutGraphs(theme, progress);
        }
    }

    /**
     * Each property has its own try, so one bad theme value does not block the others.
     */
    public static void setupThemeDonutGraphs(Theme theme, DonutProgress progress) {
        if (theme == null)
            return;
        try {
            progress.setInnerBackgroundColor(Color.parseColor("#" + theme.getLabelBackgroundColorHex()));

        } catch (Exception e) {
            Logger.logError("setupDonutProgress" + progress + " innerBackgroundColor: " + theme.getLabelBackgroundColorHex(), e);
        }

        try {

            progress.setTextColor(Color.parseColor("#" + theme.getLabelTextColorHex()));
        } catch (Exception e) {
            Logger.logError("setupDonutProgress" + progress + " textColor: " + theme.getLabelTextColorHex(), e);
        }

        try {
            progress.setTextSize(theme.getLabelTextSize());
        } catch (Exception e) {
            Logger.logError("setupDonutProgress" + progress + " textSize: " + theme.getLabelTextSize(), e);
        }
    }


    /**
     * label must be non-null. When it does not defer to the theme, background and text color spans
     * cover the full title, each only when its color is set. The icon is tinted with the label
     * color either way.
     */
    public static void setupMenuItem(MenuItem item, Label label) {
        SpannableString s = new SpannableString(item.getTitle());
        if (!label.isUseThemeSetings()) {
            if (label.getBackgroundColorHex() != null) {
                try {
                    // Spans run from 0 to the title length, so they cover every character of the
                    // current title.
                    s.setSpan(new BackgroundColorSpan(Color.parseColor("#" + label.getBackgroundColorHex())), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Exception ex) {
                    Logger.logError("setupMenuItem new BackgroundColorSpan " + label.getBackgroundColorHex(), ex);
                }
            }

            if (label.getColorHex() != null) {
                try {
                    s.setSpan(new ForegroundColorSpan(Color.parseColor("#" + label.getColorHex())), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Exception ex) {
                    Logger.logError("setupMenuItem new ForegroundColorSpan " + label.getColorHex(), ex);
                }
            }
        }
        item.setTitle(s);
        setMenuItemIcon(item, label.getColorHex());
    }
}
