/*
 * Binds the activity_clabe layout to typed view references. inflate builds the view tree from the
 * layout resource and hands its root to bind. bind checks that every required child ID is present,
 * binds the included keypad through KeypadBinding.bind, and returns an instance holding the root,
 * the clabe text view and the keypad binding. If a child is missing, the lookup stops at the first
 * absent ID and raises a NullPointerException naming that resource.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import mx.com.telvinix.pragaintegration.R;

public final class ActivityClabeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView clabe;

  /**
   * Binding of the included keypad, built from the child with ID inKeyboard rather than one named
   * keypad.
   */
  @NonNull
  public final KeypadBinding keypad;

  /**
   * Receives every view bind found; the three containers, labelClabe and layoutReference are
   * required by bind but are not kept in fields.
   */
  private ActivityClabeBinding(@NonNull LinearLayout rootView, @NonNull TextView clabe,
      @NonNull LinearLayout containerFoot, @NonNull LinearLayout containerHead,
      @NonNull LinearLayout containerScreen, @NonNull KeypadBinding keypad,
      @NonNull TextView labelClabe, @NonNull LinearLayout layoutReference) {
    this.rootView = rootView;
    this.clabe = clabe;
    this.keypad = keypad;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityClabeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent layout params and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityClabeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always happens detached and attachment is done afterwards, so the returned view is
    // the layout's own root rather than the parent, which is what bind needs; parent is still used
    // to build layout params.
    View root = inflater.inflate(R.layout.activity_clabe, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityClabeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each step stores the ID before looking it up, so after any break id holds the first ID that
    // was absent; on success the block returns and the throw below is not reached.
    missingId: {
      id = R.id.clabe;
      TextView clabe = ViewBindings.findChildViewById(rootView, id);
      if (clabe == null) {
        break missingId;
      }

      id = R.id.containerFoot;
      LinearLayout containerFoot = ViewBindings.findChildViewById(rootView, id);
      if (containerFoot == null) {
        break missingId;
      }

      id = R.id.containerHead;
      LinearLayout containerHead = ViewBindings.findChildViewById(rootView, id);
      if (containerHead == null) {
        break missingId;
      }

      id = R.id.containerScreen;
      LinearLayout containerScreen = ViewBindings.findChildViewById(rootView, id);
      if (containerScreen == null) {
        break missingId;
      }

      id = R.id.inKeyboard;
      // Fetched as a plain View because it is the root of an included layout; KeypadBinding.bind
      // then checks its own children and can throw for them too.
      View inKeyboard = ViewBindings.findChildViewById(rootView, id);
      if (inKeyboard == null) {
        break missingId;
      }
      KeypadBinding binding_inKeyboard = KeypadBinding.bind(inKeyboard);

      id = R.id.labelClabe;
      TextView labelClabe = ViewBindings.findChildViewById(rootView, id);
      if (labelClabe == null) {
        break missingId;
      }

      id = R.id.layoutReference;
      LinearLayout layoutReference = ViewBindings.findChildViewById(rootView, id);
      if (layoutReference == null) {
        break missingId;
      }

      // rootView must be a LinearLayout, the root type of this layout, or the cast throws
      // ClassCastException.
      return new ActivityClabeBinding((LinearLayout) rootView, clabe, containerFoot, containerHead,
          containerScreen, binding_inKeyboard, labelClabe, layoutReference);
    }
    // getResourceName turns the int ID into its package:type/name form for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
