/*
 * Loads the device's phone contacts on a one-off background thread into a shared static list, then
 * reports completion through a listener back on the thread that called execute. Callers chain
 * getInstance().with(context).execute(listener), because the fetch reads the context set by with.
 * Each contact row whose number matches the phone pattern is reduced to digits, keeping a leading
 * plus. It is added only if the list does not already contain an equal model.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.call.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.util.Patterns;

import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.call.model.ContactsModel;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Contacts {
    /**
     * Shared by every instance and rebuilt on each fetch. Until onComplete fires, readers may see
     * it half-filled by the worker thread.
     */
    public static final ArrayList<ContactsModel> phoneContactList = new ArrayList<>();
    private Context context;

    public static Contacts getInstance() {
        return new Contacts();
    }

    public Contacts with(Context context) {
        this.context = context;
        return this;
    }

    public void execute(ContactsListener listener) {
        ExecutorService service = Executors.newSingleThreadExecutor();
        // Bound to the caller's looper so onComplete is posted back to the calling thread. That
        // thread therefore needs a Looper, such as the UI thread.
        Handler handler = new Handler(Looper.myLooper());

        Runnable run = () -> {

            //background thread
            fetchMyContacts();
            handler.post(() -> {
                //Ui Thread (update views)
                if (listener != null) {
                    listener.onComplete();
                }
            });
        };
        service.execute(run);
        // The worker thread ends once this one fetch is done.
        service.shutdown();
    }

    @SuppressLint("Range")
    private void fetchMyContacts() {
        // Clearing first makes a repeated fetch replace the list instead of appending to it.
        phoneContactList.clear();
        Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
        if (phones != null && !phones.isClosed()) {
            phones.getCount();
            while (phones.moveToNext()) {
                if (phones.getInt(phones.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) == 1) {
                    String tempNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // Whitespace is removed before the pattern check, so "+1 555 010 2000" becomes
                    // "+15550102000".
                    String phoneNo = tempNumber.replaceAll("\\s+", "");
                    String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    if (Patterns.PHONE.matcher(phoneNo).matches()) {
                        char c = '+';
                        // Remembered before non-digits are stripped, because stripping removes the
                        // plus along with the dashes and brackets.
                        boolean startsWithPlus = String.valueOf(phoneNo.charAt(0)).equals(String.valueOf(c));
                        String spChars = "[\\D]";
                        // For example, "(555) 010-2000" becomes "5550102000", and "+44-20-7946"
                        // becomes "+44207946".
                        String digits = phoneNo.replaceAll(spChars, "");
                        // Keep only digits, restoring a leading '+'
                        if (startsWithPlus) {
                            phoneNo = "+" + digits;
                        } else {
                            phoneNo = digits;
                        }
                        ContactsModel contact = new ContactsModel();
                        contact.setName(name);
                        contact.setNumber(phoneNo);
                        // Duplicates are judged by ContactsModel equality, so one contact listed
                        // twice with the same number is kept once.
                        if (!phoneContactList.contains(contact)) {
                            phoneContactList.add(contact);
                        }
                    }
                }
            }
            phones.close();
        }
    }

    /**
     * Notified on the looper thread captured in execute, after the list has been filled.
     */
    public interface ContactsListener {
        void onComplete();
    }

}
