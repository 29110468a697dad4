// Stand-in for the Toasty library (com.github.GrenderG:Toasty is not served): a plain Android Toast.
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

public class Toasty {

    private Toasty() {
    }

    /** An error toast with the message; the stand-in draws no icon, so withIcon changes nothing. */
    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }
}
