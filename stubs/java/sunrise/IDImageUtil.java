// Stand-in for the sunrise NFC / ID-card SDK: turns card photo bytes into a Bitmap.
package sunrise;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class IDImageUtil {

    /**
     * Returns null for no bytes or bytes that are not an image Android can decode.
     */
    public static Bitmap dealIDImage(byte[] avatar) {
        if (avatar == null || avatar.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(avatar, 0, avatar.length);
    }
}
