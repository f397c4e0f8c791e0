/*
 * findViewById with the result type taken from the assignment, so callers need no cast.
 */
package com.fendedex.model;

import android.view.View;

class ViewUtils {

  static <T extends View> T findView(View root, int id) {
    return root.findViewById(id);
  }
}
