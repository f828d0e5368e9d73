package rank.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drasatro.lottery.bean.ListInfo;
import com.drasatro.plw.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The groups of one leaderboard tab (10期榜, 20期榜, 30期榜, 连中榜, 新晋榜), shown as the left
 * column of the leaderboard. Each ListInfo holds the tab's bang type in name, the server's group
 * type in icon and its title in desc. One adapter is kept per tab, keyed by its bang type, and it
 * remembers which group is selected.
 */
public class RankAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<ListInfo> items = new ArrayList<>();
    private String key;
    /** Position of the selected group; 0 (the first group) until a row is picked. */
    public int selectedIndex = 0;

    public RankAdapter(Context context) {
        this.context = context;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /**
     * Replaces the groups. A selection past the new end falls back to the first group.
     */
    public void setItems(List<ListInfo> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        if (selectedIndex >= items.size()) {
            selectedIndex = 0;
        }
        notifyDataSetChanged();
    }

    public void select(int position) {
        if (position >= 0 && position < items.size()) {
            selectedIndex = position;
        }
    }

    /**
     * The bang type of the selected group, or the adapter's key when it has no groups.
     */
    public String getSelectedType() {
        ListInfo info = getItem(selectedIndex);
        return info != null && info.name != null ? info.name : key;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /** Null for a position outside the groups, so callers can ask before anything is loaded. */
    @Override
    public ListInfo getItem(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_rank_group, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.tv);
        ListInfo info = getItem(position);
        title.setText(info == null ? "" : info.desc);
        boolean selected = position == selectedIndex;
        convertView.setSelected(selected);
        title.setSelected(selected);
        return convertView;
    }
}
