/*
 * Shows a fixed list of language choices and, when one is tapped, stores its language code and
 * region in two private preference files, then returns to ViewPageActivity with the activities
 * above it cleared. onCreate must call initlist before the adapter is set, because the adapter
 * reads the shared list directly. The position of a tapped row picks the entry in list. The back
 * arrow and the system back key both leave and start ViewPageActivity afresh.
 */
package com.rennedor.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.molink.john.scopecam.R;

import java.util.ArrayList;
import java.util.List;

public class LangugaeActivity extends BaseActivity {
    private ListView mListView;
    private ImageView back_iamge;
    /**
     * Entries in display order; a row's position in the list view is its index here, so reordering
     * initlist changes which entry each row writes.
     */
    private List<Bean> list = new ArrayList<>();
    private Bean bean;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_langugae);
        // Both the file and the key are named "lang".
        preferences = getSharedPreferences("lang", MODE_PRIVATE);
        // The editor is kept as a field and reused by every tap in onItemClick.
        editor = preferences.edit();
        mListView = findViewById(R.id.myListView);
        initlist();
        mAdapter = new listviewAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(onItemClickListener);
        back_iamge = findViewById(R.id.back_iamge);
        back_iamge.setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.back_iamge) {
                onBackPressed();

            }
        }
    };

    /**
     * super.onBackPressed already finishes this screen; a new ViewPageActivity is then started
     * without any clearing flags.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        Intent intent = new Intent(this, ViewPageActivity.class);
        startActivity(intent);
    }

    private listviewAdapter mAdapter;

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.e("SelectActivity", "dddd" + list.get(position).getLangugae() + "**" + list.get(position).getRegion());
            // Both preferences are saved with commit, which writes synchronously, so the chosen
            // values are stored before go2Main starts the next screen. Tapping the third row, for
            // example, stores "zh" under "lang" and "TW" under "DefaultRegion".
            editor.putString("lang", list.get(position).getLangugae());
            editor.commit();
            setDefaultRegion(list.get(position).getRegion());
            go2Main();

        }

    };

    private void go2Main() {
        Intent intent = new Intent(this, ViewPageActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP: if a ViewPageActivity is already in the task, the activities
        // above it are removed instead of a new copy being stacked on them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void setDefaultRegion(String regionString) {
        // Kept in its own preference file, separate from "lang"; an empty string is written for
        // entries that have no region.
        SharedPreferences DefaultRegion = getSharedPreferences("DefaultRegion", MODE_PRIVATE);
        SharedPreferences.Editor editor1 = DefaultRegion.edit();
        editor1.putString("DefaultRegion", regionString);
        editor1.commit();

    }

    /**
     * Only the two Chinese entries share a code ("zh") and differ by region, CN or TW; every other
     * entry has an empty region. A new Bean is made for each entry, so reusing the bean field
     * still leaves ten distinct objects in the list.
     */
    private void initlist() {
        bean = new Bean();
        bean.setName("English");
        bean.setLangugae("en");
        bean.setRegion("");
        list.add(bean);

        bean = new Bean();
        bean.setName("简体中文");
        bean.setLangugae("zh");
        bean.setRegion("CN");
        list.add(bean);

        bean = new Bean();
        bean.setName("繁体中文");
        bean.setLangugae("zh");
        bean.setRegion("TW");
        list.add(bean);

        bean = new Bean();
        bean.setName("Français");
        bean.setLangugae("fr");
        bean.setRegion("");
        list.add(bean);

        bean = new Bean();
        bean.setName("日本語");
        bean.setLangugae("ja");
        bean.setRegion("");
        list.add(bean);

        bean = new Bean();
        bean.setName("Deutsch");
        bean.setLangugae("de");
        bean.setRegion("");
        list.add(bean);

        bean = new Bean();
        bean.setName("Español");
        bean.setLangugae("es");
        bean.setRegion("");
        list.add(bean);

        bean = new Bean();
        bean.setName("العربية");
        bean.setLangugae("ar");
        bean.setRegion("");
        list.add(bean);

        bean = new Bean();
        bean.setName("한국의");
        bean.setLangugae("ko");
        bean.setRegion("");
        list.add(bean);

        bean = new Bean();
        bean.setName("Русский");
        bean.setLangugae("ru");
        bean.setRegion("");
        list.add(bean);

    }

    /**
     * Serves the list view straight from list; getItemId hands back the position itself as the id.
     */
    public class listviewAdapter extends BaseAdapter {

        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int id) {
            return id;
        }


        //创建列表每一项要显示的view
        public View getView(int position, View convertView, ViewGroup parent) {

            // A fresh row is inflated on each call, and it shows only the entry's display name.
            View view = View.inflate(LangugaeActivity.this, R.layout.listview_item, null);//listview的每一项
            TextView tv = view.findViewById(R.id.text);

            tv.setText(list.get(position).getName());

            return view;
        }

    }
}
