/*
 * Builds and shows themed modal dialogs with AlertDialog.Builder: a yes/no confirmation, a text
 * prompt around a caller-supplied EditText, and a custom layout whose two buttons run RxJava
 * Actions. Each method shows its dialog right away and leaves the button behaviour to the caller's
 * listeners or actions.
 */
package de.ralbevan.sesam.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import de.ralbevan.sesam.R;

import io.reactivex.functions.Action;

public class AppDialog {

  /**
   * Private so the class is used only through its static methods.
   */
  private AppDialog() {
  }

  /**
   * Zeigt eine AlertDialog mit YES und NO an. (Ja-Nein Dialog)
   */
  public static void yesNoAlertDialog(final Context context, final String title, final String message, final DialogInterface.OnClickListener yes, final DialogInterface.OnClickListener no) {
    final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppDialogTheme);
    builder.setTitle(title);
    builder.setMessage(message);
    builder.setPositiveButton("Yes", yes);
    builder.setNegativeButton("No", no);
    builder.show();
  }

  /**
   * Zeigt Eingabedialog an.
   */
  public static void inputDialog(Context context, String title, EditText input, DialogInterface.OnClickListener listener) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppDialogTheme);
    builder.setTitle(title);
    // The EditText becomes the dialog's content view, so pass one that has no parent yet, because
    // Android refuses to attach a view that already has one.
    builder.setView(input);
    builder.setPositiveButton("OK", listener);
    // Cancelling closes the dialog without calling the OK listener.
    builder.setNegativeButton("back", (dialog, which) -> dialog.cancel());

    builder.show();
  }

  public static void bearbeitenLoeschenDialog(Activity context, String title, Action bearbeiten, Action löschen) {
    View mView = context.getLayoutInflater().inflate(R.layout.dialog_edit_delete, null);
    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppDialogTheme);
    builder.setView(mView);
    // The dialog is created before the buttons are wired so that both lambdas capture this
    // instance and can dismiss it.
    AlertDialog dialog = builder.create();
    TextView dialogTitle = mView.findViewById(R.id.dialogTitle);
    dialogTitle.setText(title);

    mView.findViewById(R.id.bearbeiten).setOnClickListener(v -> {
      // Action.run may throw a checked Exception, so the failure is logged and the dialog is still
      // dismissed.
      try {
        bearbeiten.run();
      } catch (Exception e) {
        Logger.e(AppDialog.class, e);
      }
      dialog.dismiss();
    });

    mView.findViewById(R.id.loeschen).setOnClickListener(v -> {
      try {
        löschen.run();
      } catch (Exception e) {
        Logger.e(AppDialog.class, e);
      }
      dialog.dismiss();
    });
    dialog.show();
  }
}
