/*
 * Regroups an EditText's whole text after each edit using ResourceStrings.group, with groups of
 * four and a space separator by default, and moves the cursor to the end. A single-character
 * deletion is left unformatted, and a flag skips the nested call that setText triggers.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 数字组
 */
public class GroupingTextWatcher implements TextWatcher {

    private static final int DEFAULT_GROUP_SIZE = 4;

    private static final String DEFAULT_SEPARATOR = " ";

    private final EditText editText;

    private final int groupSize;

    private final String separator;

    /**
     * Text as last seen, used to recognise a single-character deletion.
     */
    private String lastText;

    // 避免循环调用
    private boolean isFormatting;

    public GroupingTextWatcher(EditText editText) {
        this.editText = editText;
        this.groupSize = DEFAULT_GROUP_SIZE;
        this.separator = DEFAULT_SEPARATOR;
    }

    public GroupingTextWatcher(EditText editText, int groupSize, String separator) {
        this.editText = editText;
        this.groupSize = groupSize;
        this.separator = separator;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable editable) {
        if (isFormatting) return;

        //相比上一次文本，如果发生的是删除事件，忽略刚才的格式化
        if (lastText != null && lastText.length() > editable.length() &&
                editable.toString().equals(lastText.substring(0, lastText.length() - 1))) {
            // For example, "1234 5" becoming "1234 " matches, so the trailing separator is left
            // for the user to delete rather than being added back.
            lastText = editable.toString();
            return;
        }

        // 重新格式化文本
        isFormatting = true;
        // The input is trimmed before grouping, so leading and trailing spaces are dropped.
        editText.setText(ResourceStrings.group(editable.toString().trim(), groupSize, separator));
        lastText = editText.getText().toString();
        // The cursor always goes to the end, even after an edit in the middle.
        editText.setSelection(editText.getText().toString().length());
        isFormatting = false;
    }
}
