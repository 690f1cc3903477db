/*
 * Binds the keypad layout. bind looks up, in a fixed order, the accept and cancel buttons, a
 * double-zero button, ten digit buttons, and a delete image with its surrounding layout, and fails
 * with a NullPointerException naming the first ID it cannot find. ActivityClabeBinding calls bind
 * on its included keypad view, so a missing keypad view surfaces as an error while binding that
 * screen. The resulting instance exposes the action buttons, digit buttons and delete image as
 * final fields.
 */
package binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import mx.com.telvinix.pragaintegration.R;

public final class KeypadBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Filled from the view with ID btnAcept, so the layout must keep that exact ID and declare an
   * AppCompatButton or a subclass there.
   */
  @NonNull
  public final AppCompatButton btnAccept;

  @NonNull
  public final AppCompatButton btnCancel;

  /**
   * Each digitNButton is filled from the view with ID buttonN, for N from 0 to 9.
   */
  @NonNull
  public final Button digit0Button;

  @NonNull
  public final Button digit1Button;

  @NonNull
  public final Button digit2Button;

  @NonNull
  public final Button digit3Button;

  @NonNull
  public final Button digit4Button;

  @NonNull
  public final Button digit5Button;

  @NonNull
  public final Button digit6Button;

  @NonNull
  public final Button digit7Button;

  @NonNull
  public final Button digit8Button;

  @NonNull
  public final Button digit9Button;

  /**
   * Comes from the view with ID buttonDel, which is an ImageView rather than a Button.
   */
  @NonNull
  public final ImageView deleteImage;

  /**
   * Takes every view bind found, in lookup order; doubleZeroButton and deleteLayout are required
   * by bind but not kept in fields.
   */
  private KeypadBinding(@NonNull LinearLayout rootView, @NonNull AppCompatButton btnAccept,
      @NonNull AppCompatButton btnCancel, @NonNull Button doubleZeroButton,
      @NonNull Button digit0Button, @NonNull Button digit1Button, @NonNull Button digit2Button,
      @NonNull Button digit3Button, @NonNull Button digit4Button, @NonNull Button digit5Button,
      @NonNull Button digit6Button, @NonNull Button digit7Button, @NonNull Button digit8Button,
      @NonNull Button digit9Button, @NonNull ImageView deleteImage,
      @NonNull RelativeLayout deleteLayout) {
    this.rootView = rootView;
    this.btnAccept = btnAccept;
    this.btnCancel = btnCancel;
    this.digit0Button = digit0Button;
    this.digit1Button = digit1Button;
    this.digit2Button = digit2Button;
    this.digit3Button = digit3Button;
    this.digit4Button = digit4Button;
    this.digit5Button = digit5Button;
    this.digit6Button = digit6Button;
    this.digit7Button = digit7Button;
    this.digit8Button = digit8Button;
    this.digit9Button = digit9Button;
    this.deleteImage = deleteImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KeypadBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // Lookup order decides which ID is reported when several are absent: btnAcept is checked
      // first and delete last.
      id = R.id.btnAcept;
      // findChildViewById searches the descendants of rootView, not rootView itself, and casts the
      // result to the declared type, so a view of another type under this ID throws
      // ClassCastException.
      AppCompatButton btnAcept = ViewBindings.findChildViewById(rootView, id);
      if (btnAcept == null) {
        break missingId;
      }

      id = R.id.btnCancel;
      AppCompatButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnDoubleZero;
      Button btnDoubleZero = ViewBindings.findChildViewById(rootView, id);
      if (btnDoubleZero == null) {
        break missingId;
      }

      id = R.id.button0;
      Button button0 = ViewBindings.findChildViewById(rootView, id);
      if (button0 == null) {
        break missingId;
      }

      id = R.id.button1;
      Button button1 = ViewBindings.findChildViewById(rootView, id);
      if (button1 == null) {
        break missingId;
      }

      id = R.id.button2;
      Button button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      id = R.id.button3;
      Button button3 = ViewBindings.findChildViewById(rootView, id);
      if (button3 == null) {
        break missingId;
      }

      id = R.id.button4;
      Button button4 = ViewBindings.findChildViewById(rootView, id);
      if (button4 == null) {
        break missingId;
      }

      id = R.id.button5;
      Button button5 = ViewBindings.findChildViewById(rootView, id);
      if (button5 == null) {
        break missingId;
      }

      id = R.id.button6;
      Button button6 = ViewBindings.findChildViewById(rootView, id);
      if (button6 == null) {
        break missingId;
      }

      id = R.id.button7;
      Button button7 = ViewBindings.findChildViewById(rootView, id);
      if (button7 == null) {
        break missingId;
      }

      id = R.id.button8;
      Button button8 = ViewBindings.findChildViewById(rootView, id);
      if (button8 == null) {
        break missingId;
      }

      id = R.id.button9;
      Button button9 = ViewBindings.findChildViewById(rootView, id);
      if (button9 == null) {
        break missingId;
      }

      id = R.id.buttonDel;
      ImageView buttonDel = ViewBindings.findChildViewById(rootView, id);
      if (buttonDel == null) {
        break missingId;
      }

      id = R.id.delete;
      RelativeLayout delete = ViewBindings.findChildViewById(rootView, id);
      if (delete == null) {
        break missingId;
      }

      // rootView must be a LinearLayout or this cast throws; arguments follow the constructor's
      // order, with btnAcept feeding the btnAccept field.
      return new KeypadBinding((LinearLayout) rootView, btnAcept, btnCancel, btnDoubleZero, button0,
          button1, button2, button3, button4, button5, button6, button7, button8, button9,
          buttonDel, delete);
    }
    // id still holds the ID that failed, and getResourceName gives its readable name for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
