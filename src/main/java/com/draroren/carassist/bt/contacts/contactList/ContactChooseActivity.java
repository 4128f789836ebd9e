package com.draroren.carassist.bt.contacts.contactList;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.draroren.carassist.bt.contacts.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Opened by ContactListUtil when a spoken name matches several contacts or numbers. Extras:
 * "matchedContact", a Bundle of contact name to its numbers, and "caller", the spoken name. Each
 * row is one name and number; a tap dials it and closes the screen.
 */
public class ContactChooseActivity extends AppCompatActivity {
    private final List<String> mNames = new ArrayList<>();
    private final List<String> mNumbers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_choose);
        String caller = getIntent().getStringExtra("caller");
        Bundle matched = getIntent().getBundleExtra("matchedContact");
        List<String> rows = new ArrayList<>();
        if (matched != null) {
            for (String name : matched.keySet()) {
                ArrayList<String> numbers = matched.getStringArrayList(name);
                if (numbers == null) continue;
                for (String number : numbers) {
                    mNames.add(name);
                    mNumbers.add(number);
                    rows.add(name + "  " + number);
                }
            }
        }
        TextView tvTitle = findViewById(R.id.tvChooseTitle);
        tvTitle.setText(getString(R.string.contacts_choose_title, caller == null ? "" : caller));
        ListView lvContacts = findViewById(R.id.lvContactChoose);
        lvContacts.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        lvContacts.setOnItemClickListener((parent, view, position, id) -> {
            ContactListUtil.getInstance(this).realCallPhone(mNumbers.get(position), mNames.get(position));
            finish();
        });
    }
}
