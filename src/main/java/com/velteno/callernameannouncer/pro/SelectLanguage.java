/*
 * Lists the language names and, when one is tapped, stores the language code at the same position
 * and closes.
 */
package com.velteno.callernameannouncer.pro;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Language list: the picked language's code is stored under "key1", where every announcer reads
 * it, and the screen closes.
 */
public class SelectLanguage extends AppCompatActivity implements AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_language);
        ListView listView = (ListView) findViewById(R.id.language_listview);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.language_names)));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Names and codes are matched only by position, so both arrays must keep the same order; a
        // codes array shorter than the names throws here.
        String code = getResources().getStringArray(R.array.language_codes)[position];
        // CallServices turns this value into a Locale and uses "eng" while it is unset.
        getSharedPreferences("Announce_ON_SMS", MODE_PRIVATE).edit().putString("key1", code).commit();
        finish();
    }
}
