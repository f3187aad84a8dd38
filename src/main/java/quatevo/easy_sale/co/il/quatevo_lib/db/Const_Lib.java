package quatevo.easy_sale.co.il.quatevo_lib.db;

import android.os.Environment;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Shared constants of the library: preference keys, the default token and the app's storage
 * folders (all folders but PATH_ROOT end with "/").
 */
public class Const_Lib {

    /** Key of the API token in "settings_preferences". */
    public static final String API_TOKEN = "api_token";
    /** Used while no token has been saved. */
    public static final String TOKEN = "YOUR_API_TOKEN";

    /**
     * This path is read once, when the class loads. It is the only folder without a trailing "/",
     * so file names need a leading "/" here but not on the others.
     */
    public static final String PATH_ROOT = Environment.getExternalStorageDirectory() + "/QUATEVO";
    public static final String PATH_ROOT_FOR_PDF = PATH_ROOT + "/PDF/";
    public static final String PATH_IMAGES = PATH_ROOT + "/Images/";
    public static final String PATH_IMAGES_CARDS = PATH_ROOT + "/CardsImages/";
    public static final String PATH_ATTACHED_FILES = PATH_ROOT + "/AttachedFiles/";
    /** Placeholder picture, written into PATH_IMAGES by the image sync. */
    public static final String PATH_IMAGE_DEFAULT = PATH_IMAGES + "default_image.jpg";

    /** Both the preferences file and the key of the last (masked) card request. */
    public static final String iCREDIT_SENT_JSON = "iCREDIT_SENT_JSON";
    public static final String NAME_APK_FILE = "QUATEVO.apk";
    public static final String PASSWORD_SERVER_VERSIONS = "YOUR_SERVER_VERSIONS_PASSWORD";

    public static double roundDouble(double value, int places) {
        // BigDecimal.valueOf throws on NaN and infinities, so those values pass through unchanged.
        if (Double.isNaN(value) || Double.isInfinite(value))
            return value;
        // Rounds the double's decimal text. For example, (2.675, 2) gives 2.68, and places -1
        // rounds to tens, so 125 gives 130.0.
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    public static boolean isDecimal(String s) {
        // The whole string must match. "5", "5.", ".5", "+3" and "-1.25" pass; "", ".", "1e5",
        // "1,5" and null fail.
        return s != null && s.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)");
    }
}
