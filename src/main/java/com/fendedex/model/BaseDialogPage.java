/*
 * Base of each SdkDialog page: the constructor records the page in the shared pages map,
 * setupViews inflates its layout, and subclasses register click listeners on the inflated view and
 * read its fields through text. request is the shared path for server calls: it shows the shared
 * progress dialog, runs the call on a new thread, and posts the outcome back through the handler
 * to dismiss the dialog and toast.
 */
package com.fendedex.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fendedex.sdk.r.R;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.function.Supplier;

/**
 * One page of SdkDialog. The constructor registers the page in pages under its class name.
 */
abstract class BaseDialogPage implements View.OnClickListener {

  protected final Activity activity;
  private final int layoutId;
  private final SdkDialog dialog;
  private final ProgressDialog progressDialog;
  private final Handler handler;
  /**
   * Null until setupViews runs; registerClickListener, text and getContentView all depend on it,
   * so setupViews comes first.
   */
  private View contentView;

  public BaseDialogPage(Activity activity, int layoutId, SdkDialog dialog,
                        ProgressDialog progressDialog, Handler handler,
                        Map<String, BaseDialogPage> pages) {
    this.activity = activity;
    this.layoutId = layoutId;
    this.dialog = dialog;
    this.progressDialog = progressDialog;
    this.handler = handler;
    // Keyed by the runtime subclass name, so a second page of the same class replaces the first in
    // the map.
    pages.put(getClass().getName(), this);
  }

  /**
   * Inflates the page's layout anew.
   */
  public void setupViews() {
    // A new view on every call, so listeners and typed text from an earlier call do not carry
    // over; subclasses register their listeners again after calling this.
    contentView = LayoutInflater.from(activity).inflate(layoutId, null);
  }

  public View getContentView() {
    return contentView;
  }

  protected void registerClickListener(int id) {
    ViewUtils.findView(contentView, id).setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    // Each page acts on its own buttons.
  }

  protected void showPage(String pageClassName) {
    dialog.showPage(pageClassName);
  }

  protected String text(int id) {
    EditText field = ViewUtils.findView(contentView, id);
    return field.getText().toString();
  }

  /**
   * Runs an AccountApi call off the main thread with the progress dialog showing, then toasts
   * its result: CODE_SUCCESS for code 0, else the reply's msg, or request_failed for no reply.
   */
  protected void request(final Supplier<JsonObject> call) {
    progressDialog.show();
    new Thread(() -> {
      final JsonObject reply = call.get();
      // Back on the main thread: the progress dialog and toasts are only touched here, never on
      // the worker thread.
      handler.post(() -> {
        progressDialog.dismiss();
        if (reply == null) {
          Toast.makeText(activity, R.string.request_failed, Toast.LENGTH_LONG).show();
        } else if (reply.get("code").getAsInt() == 0) {
          Toast.makeText(activity, R.string.CODE_SUCCESS, Toast.LENGTH_LONG).show();
        } else {
          Toast.makeText(activity, reply.get("msg").getAsString(), Toast.LENGTH_LONG).show();
        }
      });
    }).start();
  }
}
