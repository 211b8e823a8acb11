// Stand-in for an obfuscated choice-dialog library class (d.e.a.b) that no registry serves:
// a list of items under a coloured title bar with an icon; picking an item calls the listener.
package d.e.a;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

public class b {
    /** Hears the picked item. */
    public interface c_2<T> {
        void a(int position, T item);
    }

    private final Context context;
    private final AlertDialog.Builder builder;
    private final TextView title;

    public b(Context context) {
        this.context = context;
        builder = new AlertDialog.Builder(context);
        title = new TextView(context);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        title.setPadding(pad, pad, pad, pad);
        title.setCompoundDrawablePadding(pad);
        title.setTextSize(18);
    }

    /** Top colour (a colour resource); the title text turns black or white to stay readable. */
    public b f(int colorRes) {
        int color = ContextCompat.getColor(context, colorRes);
        title.setBackgroundColor(color);
        title.setTextColor(ColorUtils.calculateLuminance(color) > 0.5 ? Color.BLACK : Color.WHITE);
        return this;
    }

    /** Title (a string resource). */
    public b d(int titleRes) {
        title.setText(titleRes);
        return this;
    }

    /** Icon (a drawable resource) before the title. */
    public b c(int iconRes) {
        title.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        return this;
    }

    /** The items and the listener that hears the pick. */
    public <T> b a(T[] items, c_2<T> listener) {
        CharSequence[] labels = new CharSequence[items.length];
        for (int i = 0; i < items.length; i++) labels[i] = String.valueOf(items[i]);
        builder.setItems(labels, (dialog, which) -> listener.a(which, items[which]));
        return this;
    }

    /** Shows the dialog. */
    public Dialog d() {
        return builder.setCustomTitle(title).show();
    }
}
