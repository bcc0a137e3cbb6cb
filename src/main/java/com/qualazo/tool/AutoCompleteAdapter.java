/*
 * Adapts a cursor of Note rows for a dropdown. Each row is a one-line TextView whose text, like
 * the value a pick converts to, is the row's "words" column.
 */
package com.qualazo.tool;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * Suggestions of the search field over a "select _id,words from Note" cursor. The cursor comes
 * from the FilterQueryProvider the caller sets; each row is a TextView showing "words", and a
 * picked row converts to that word.
 */
public class AutoCompleteAdapter extends CursorAdapter {

    public AutoCompleteAdapter(Context context) {
        // Starts with no cursor and no flags; CursorAdapter's filtering later hands in the cursor
        // from the caller's FilterQueryProvider.
        super(context, null, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The root of the platform's single-line dropdown item is a TextView, which bindView casts
        // to.
        return LayoutInflater.from(context).inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view).setText(convertToString(cursor));
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        // getColumnIndexOrThrow throws if the query does not select a "words" column.
        return cursor.getString(cursor.getColumnIndexOrThrow("words"));
    }
}
