/*
 * Caps an EditText's content at maxLength units as counted by ClickGuard.weightedLength, trimming
 * inserted text so that the result fits.
 */
package unnamed;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

/**
 * 按字节长度来过滤输入长度
 */
public class ByteLengthInputFilter implements InputFilter {

    private final int maxLength;

    public ByteLengthInputFilter(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence insert = dest.subSequence(0, dstart);        //已录入内容
        CharSequence delete = dest.subSequence(dend, dest.length()); //替换范围之后的内容

        int destLength = ClickGuard.weightedLength(insert.toString());
        int restLength = ClickGuard.weightedLength(delete.toString());

        // Budget left after counting the text kept before and after the replaced range, for
        // example max 10 with 4 before and 3 after leaves 3.
        int remain = maxLength - destLength - restLength;

        // Returning null accepts the insertion unchanged, per the InputFilter contract, while an
        // empty string rejects it.
        String newInsert = null;
        if (remain <= 0) //无剩余字节
            newInsert = "";
        else {
            insert = source.subSequence(start, end);        //准备插入内容
            int newLen = ClickGuard.weightedLength(insert.toString());
            // Text that exactly fills the budget also goes through trimming, which then keeps all
            // of it.
            if (newLen >= remain) { //增加内容会超出
                newInsert = substringByBytes(insert.toString(), remain, false);
                if (TextUtils.isEmpty(newInsert)) newInsert = "";
            }
        }

        return newInsert;
    }

    /**
     * Keeps the longest prefix within maxNum, counting a char as 2 if its default-charset bytes
     * exceed one and as 1 otherwise: with maxNum 3, "a中b" gives "a中". Returns null when even the
     * first char does not fit, such as a 2-unit char with maxNum 1.
     */
    private static String substringByBytes(String text, int maxNum, boolean isEndOrStart) {
        String insertString = null;
        int newLen = 0;
        for (int i = 0; i < text.length(); i++) {
            if (newLen < maxNum) {  //还未超出指定长度
                String temp = "" + text.charAt(i);
                int len = temp.getBytes().length;
                if (len > 1) {  //多字节字符
                    newLen += 2;
                    if (newLen <= maxNum)
                        insertString = text.substring(0, i + 1);
                } else if (len == 1) {  //单字节字符
                    if (newLen <= maxNum)
                        insertString = text.substring(0, i + 1);
                    newLen += 1;
                }
            } else break;
        }
        return insertString;
    }

}
