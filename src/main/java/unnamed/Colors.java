/*
 * Holds four fixed opaque RGB colour values as static constants in a nested Palette class.
 */
package unnamed;

import android.graphics.Color;

public class Colors {

  public static class Palette {

    public static final int lightGray = Color.rgb(181, 181, 181);

    public static final int gray = Color.rgb(167, 167, 167);

    public static final int slateBlue = Color.rgb(92, 103, 127);

    public static final int darkGray = Color.rgb(90, 90, 90);

  }

}
