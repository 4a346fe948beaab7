package settings;

import android.app.Activity;
import android.content.Intent;

/**
 * Lets the user pick a picture from the gallery; the result (its uri in the data) comes back to
 * the activity's onActivityResult under the request code.
 */
public class ImageChooser {

    private ImageChooser() {
    }

    public static void pickImage(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(Intent.createChooser(intent, null), requestCode);
    }
}
