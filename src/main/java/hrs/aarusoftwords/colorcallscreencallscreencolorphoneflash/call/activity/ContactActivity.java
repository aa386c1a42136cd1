/*
 * Lets the user pick a phone contact and returns that contact's name and number to the activity
 * that started this one. onCreate finds the views, builds an adapter over the shared static
 * Contacts.phoneContactList, then runs the Contacts task. The task's callback only refreshes the
 * adapter, so the list shows whatever that shared list holds at that point. Tapping a row ends the
 * activity with the chosen contact as its result.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.call.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.R;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.adapters.hardk.ContactsAdapter;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.call.model.ContactsModel;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.call.task.Contacts;

public class ContactActivity extends AppCompatActivity {

    private RecyclerView rvContacts;
    private ContactsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact);

        // initUI must run first, because setRecyclerView uses the rvContacts view that it looks
        // up.
        initUI();
        setRecyclerView();
        loadContacts();
    }

    private void loadContacts() {
        Contacts.getInstance()
                .with(this)
                .execute(() -> {
                    // This guards the refresh in case the callback fires before the adapter
                    // exists.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    private void initUI() {
        rvContacts = findViewById(R.id.rvContact);

        findViewById(R.id.ivBack).setOnClickListener(view -> onBackPressed());
    }

    private void setRecyclerView() {
        adapter = new ContactsAdapter(this, Contacts.phoneContactList);
        rvContacts.setAdapter(adapter);
        adapter.setListener(position -> {
            // The position indexes the same shared list the adapter was built over, so it points
            // at the tapped contact.
            ContactsModel model = Contacts.phoneContactList.get(position);
            Intent intent = new Intent();
            intent.putExtra("name", model.getName());
            intent.putExtra("number", model.getNumber());
            // The caller reads the "name" and "number" extras from this RESULT_OK intent.
            setResult(RESULT_OK, intent);
            finish();
        });
    }

}
