package io.jalrivik.basic.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import app.binding.StackedAnnouncementBinding;
import app.ui.adapter.AnnouncementAdapter;
import app.util.BottomSpacingItemDecoration;
import app.util.DensityUtils;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.rest.response.Announcement;

import java.util.ArrayList;
import java.util.List;

/**
 * Every announcement of the home page, one under the other. ANNOUNCEMENT_LIST_INTENT carries the
 * list as Gson JSON, already filtered and ordered by the home page. Tapping one runs its action
 * (AnnouncementAdapter): a category or product list, a product, a promo code or a news page.
 */
public class StackedAnnouncementActivity extends BaseJalrivikActivity {

    private static final String TAG = "StackedAnnouncement";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StackedAnnouncementBinding binding = DataBindingUtil.inflate(getLayoutInflater(),
                R.layout.stacked_annoucencements_layout, null, false);
        setContentView(binding.getRoot());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.stacked_announcement_screen_title);

        List<Announcement> announcements = readAnnouncements(getIntent().getStringExtra("ANNOUNCEMENT_LIST_INTENT"));
        binding.stackedAnnouncementList.setLayoutManager(new LinearLayoutManager(this));
        binding.stackedAnnouncementList.setAdapter(new AnnouncementAdapter(this, announcements));
        int spacingPx = DensityUtils.dpToPixels(10.0f, this);
        binding.stackedAnnouncementList.addItemDecoration(new BottomSpacingItemDecoration(spacingPx));
    }

    /**
     * A missing or unreadable extra gives an empty list.
     */
    private static List<Announcement> readAnnouncements(String json) {
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        try {
            List<Announcement> announcements = new Gson().fromJson(json,
                    new TypeToken<List<Announcement>>() { }.getType());
            return announcements == null ? new ArrayList<>() : announcements;
        } catch (JsonParseException e) {
            Log.e(TAG, "Unreadable announcement list", e);
            return new ArrayList<>();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
