package com.britetro.dicatv.ui.series_info;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.britetro.dicatv.App;
import com.britetro.dicatv.R;

/** Shows the series given by the "id" extra: its name and its poster, the transition's target. */
public class SeriesInfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_series);
        // 0 when the extra is absent. The lookup below runs on the main thread and throws if no
        // series has that id.
        int id = getIntent().getIntExtra("id", 0);
        ((TextView) findViewById(R.id.tv_name)).setText(((App) getApplication()).getRepository().getSeries(id).getName());
    }
}
