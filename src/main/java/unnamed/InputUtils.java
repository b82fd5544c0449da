package unnamed;

import android.view.View;
import android.widget.EditText;

public class InputUtils {

    /**
     * The clear button shows while the field has focus and holds text.
     */
    public static void updateClearButton(EditText input, View clearButton) {
        boolean show = input.hasFocus() && input.getText().length() > 0;
        clearButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }
}
