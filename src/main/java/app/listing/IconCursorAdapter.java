/*
 * Fills each cursor row's layout with the row's name column as text and an icon drawable picked
 * from its codename column. The codename is lower-cased and hyphens become underscores before the
 * drawable lookup, so "Foo-Bar" is looked up as "foo_bar".
 */
package app.listing;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.ResourceCursorAdapter;

public class IconCursorAdapter extends ResourceCursorAdapter {
    public IconCursorAdapter(Context context, int layout, Cursor c, int flags) {
        super(context, layout, c, flags);
    }

    @Override
    public void bindView(View v, Context context, Cursor cursor) {
        TextView textView;
        ImageView imageView;
        textView = v.findViewById(android.R.id.text1);
        textView.setText(cursor.getString(cursor.getColumnIndex("name")));
        imageView = v.findViewById(android.R.id.icon);
        String codename = cursor.getString(cursor.getColumnIndex("codename")).toLowerCase().replace('-', '_');
        // getIdentifier searches this app's package and returns 0 when no drawable has that name.
        int menuImageId = context.getResources()
                .getIdentifier(codename, "drawable", context.getPackageName());
        imageView.setImageResource(menuImageId);
    }
}
