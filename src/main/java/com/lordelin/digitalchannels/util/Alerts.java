/*
 * Builds and shows AlertDialogs for the app: a one-button alert, a two-button confirmation, a
 * dialog with two text fields and one with a checkbox. Each method creates the dialog, sets its
 * title, text and buttons, shows it and returns it, so the caller holds the live dialog and can
 * read its fields or attach its own handling. Every button listener here only dismisses the
 * dialog. Any exception during setup is caught and logged through Logger, and the dialog is
 * returned anyway, possibly unshown or only partly configured.
 */
package com.lordelin.digitalchannels.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.lordelin.digitalchannels.R;
import com.lordelin.digitalchannels.application.AppController;
import com.lordelin.digitalchannels.model.Label;
import com.lordelin.digitalchannels.model.Message;

public class Alerts {

    /**
     * The single positive button, labelled buttonText, only closes the dialog.
     */
    public static AlertDialog showAlert(Context context, String title, String message, String buttonText){
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        try{
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, buttonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }catch (Exception e){
            Logger.logError("showAlert ",e);
        }
        return dialog;
    }

    public static AlertDialog showAreYouSureDialog(Context context, String title, String message, String negative, String positive){
        // A null button text falls back to a stored localised word. For example, a null negative
        // with a positive of "OK" gives the text from getNoMessage() and "OK".
        final String message_negative = (negative!=null)?negative:getNoMessage();
        final String message_positive = (positive!=null)?positive:getYesMessage();
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        try{
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, message_negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, message_positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }catch (Exception e){
            Logger.logError("showAlert ",e);
        }
        return dialog;
    }

    /**
     * Looks up the "dialog_negative" message for the active language and returns the literal "no"
     * when none is stored. getYesMessage does the same with "dialog_positive" and "yes".
     */
    private static String getNoMessage(){
        Message negativeMsg = PreferencesManager.getMessage("dialog_negative", AppController.getActiveLanguageId());
        return (negativeMsg!=null)?negativeMsg.getText():"no";
    }
    private static String getYesMessage(){
        Message positiveMsg = PreferencesManager.getMessage("dialog_positive", AppController.getActiveLanguageId());
        return (positiveMsg!=null)?positiveMsg.getText():"yes";
    }

    public static AlertDialog showTwoEdittextsDialog(Activity activity, String initialText, Label title, Label label1, Label label2, Label neutralLabel, Label positiveLabel){

        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        try{
            if(title!=null)
                dialog.setTitle(title.getText());
            dialog.setView(activity.getLayoutInflater().inflate(R.layout.alert_change_number, null));
            // The neutral label goes into the negative button slot. A null label leaves that
            // button out entirely, and the same holds for positiveLabel.
            if(neutralLabel!=null)
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, neutralLabel.getText(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            if(positiveLabel!=null)
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, positiveLabel.getText(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // The view passed to setView is only attached once the dialog is shown, so the
            // EditText lookups below must come after show().
            dialog.show();
            EditText edt = dialog.findViewById(R.id.alert_number);
            if(label1!=null)
                edt.setHint(label1.getText());
            // When an initial value is given, the first field is filled and disabled, which leaves
            // only the confirmation field editable.
            if(initialText!=null){
                edt.setText(initialText);
                edt.setEnabled(false);
            }
            EditText edtConfirm = dialog.findViewById(R.id.alert_number_confirm);
            if(label2!=null)
                edtConfirm.setHint(label2.getText());

        }catch (Exception e){
            // An exception here, including one from a null view returned by the lookups above,
            // ends the setup early, but the already shown dialog is still returned.
            Logger.logError("showAlert ",e);
        }
        return dialog;
    }

    public static AlertDialog showCheckboxAlert(Activity activity, Label title, Label label1, Label neutralLabel, Label positiveLabel){

        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        try{
            if(title!=null)
                dialog.setTitle(title.getText());
            dialog.setView(activity.getLayoutInflater().inflate(R.layout.alert_checkbox, null));
            if(neutralLabel!=null)
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, neutralLabel.getText(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            if(positiveLabel!=null)
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, positiveLabel.getText(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            // Shown before the checkbox lookup for the same reason as in showTwoEdittextsDialog.
            // With a null label1, the checkbox keeps whatever text the layout gives it.
            dialog.show();
            CheckBox cb1 = dialog.findViewById(R.id.alert_checkbox);
            if(label1!=null){
                cb1.setText(label1.getText());
            }
        }catch (Exception e){
            Logger.logError("showCheckboxAlert ",e);
        }
        return dialog;
    }

}
