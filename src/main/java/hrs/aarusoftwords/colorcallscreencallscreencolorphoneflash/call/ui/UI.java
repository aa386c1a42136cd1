/*
 * Looks up a contact's display name for a phone number through the contacts phone-lookup filter,
 * returning "Unknown" when nothing matches.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.call.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

public class UI {

    public static String getContactName(Context ctx, String phoneNo) {
        String name = "Unknown";
        // Encoding the number escapes characters such as '#' so they survive as one URI path
        // segment.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNo));
        Cursor cursor = ctx.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // Each row overwrites name, so when several contacts match, the last row's name is
            // returned.
            do {
                name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                Log.d("TAG", "getContactName: " + name);
            } while (cursor.moveToNext());
            cursor.close();
        } else {
            Log.d("TAG", "cursor: null");
            if (cursor != null) {
                cursor.close();
            }
        }
        return name;
    }

}
