/*
 * Shows combination entries grouped under their combination name. Rows of type 1000 are group rows
 * with a name and an arrow; other rows show a label built from the entry's model and lora JSON.
 * The base adapter handles expanding and collapsing, and this class creates and binds the two
 * holder kinds by view type. An icon click removes the row, also dropping its group row when it
 * was the group's last member, before telling the listener.
 */
package com.obvetro.meitubao.view.ui.expandablerecy;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvetro.meitubao.Infos.CreateCombinationsInfo;
import com.obvetro.meitubao.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeopleAdapter extends ExpandableRecyclerAdapter<CreateCombinationsInfo.ObjDTO> {

    /**
     * Receives label clicks, and remove clicks after the adapter has already removed the rows.
     */
    public PeopleAdapter.PeopleActionListener listener;

    public PeopleAdapter(Context context, List<CreateCombinationsInfo.ObjDTO> deals,
                         PeopleAdapter.PeopleActionListener listener) {
        super(context);
        this.listener = listener;
        // Runs setItems, so the list starts with only group rows visible and every group
        // collapsed.
        setItems(deals);
    }

    @Override
    public void onBindViewHolder(ExpandableRecyclerAdapter.ViewHolder holder, int position) {
        // The casts rely on onCreateViewHolder making a person holder for every type other than
        // 1000 and a header holder for 1000.
        if (getItemViewType(position) != 1000) {
            ((PeopleAdapter.PersonViewHolder) holder).bind(position);
        } else {
            ((PeopleAdapter.HeaderViewHolder) holder).updateArrow(position);
        }


    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != 1000) {
            return new PeopleAdapter.PersonViewHolder(inflateItemView(R.layout.item_paintings_library2, parent));
        } else {
            return new PeopleAdapter.HeaderViewHolder(inflateItemView(R.layout.item_header, parent));
        }
    }

    /**
     * Returns the full backing list, including members of collapsed groups, with every removal
     * applied.
     */
    public List<CreateCombinationsInfo.ObjDTO> getItems() {
        return items;
    }

    public interface PeopleActionListener {
        void onLabelClick(CreateCombinationsInfo.ObjDTO item);

        void onRemoveClick(CreateCombinationsInfo.ObjDTO item);
    }

    public class HeaderViewHolder extends ExpandableRecyclerAdapter.HeaderViewHolder {
        public TextView nameView;

        public HeaderViewHolder(View itemView) {
            // The arrow view goes to the base holder, which also makes the whole row toggle the
            // group.
            super(itemView, (ImageView) itemView.findViewById(R.id.item_arrow));
            nameView = itemView.findViewById(R.id.item_header_name);
        }

        @Override
        public void updateArrow(int position) {
            // The base call sets the arrow angle; the name is read from the same visible position.
            super.updateArrow(position);
            CreateCombinationsInfo.ObjDTO obj = visibleItems.get(position);
            nameView.setText(obj.getCombinationName());
        }

    }

    public class PersonViewHolder extends ViewHolder {

        public ImageView iconView;
        public TextView labelView;

        public PersonViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv);
            labelView = itemView.findViewById(R.id.tv);

        }

        public void bind(int i) {
            // The label is rebuilt on each bind, so a recycled holder never keeps another row's
            // text.
            SpannableStringBuilder spannableString = new SpannableStringBuilder();

            CreateCombinationsInfo.ObjDTO item = visibleItems.get(i);
            // model holds one JSON object; its name becomes one segment in one fixed color.
            // Unparsable JSON adds nothing.
            if (!TextUtils.isEmpty(item.getModel())) {
                try {
                    JSONObject obj = new JSONObject(item.getModel());
                    SpannableString subString = new SpannableString("  #" + obj.optString("name"));
                    subString.setSpan(new ForegroundColorSpan(Color.parseColor("#2FAC70")), 0, subString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    spannableString.append(subString);
                } catch (JSONException e) {
                }
            }
            if (!TextUtils.isEmpty(item.getLora())) {
                try {
                    // lora holds a JSON array. Each entry with a non-empty name adds a segment in
                    // another fixed color, with its rate only when positive; optDouble gives NaN
                    // for a missing rate, which fails that test. Example:
                    // [{"name":"x","rate":0.8},{"name":"y"}] yields "  #x:0.8  #y". A parse
                    // failure partway keeps segments already appended.
                    JSONArray array = new JSONArray(item.getLora());
                    for (int j = 0; j < array.length(); j++) {
                        JSONObject obj = array.getJSONObject(j);
                        if(!TextUtils.isEmpty(obj.optString("name"))) {
                            SpannableString subString;
                            if (obj.optDouble("rate") > 0){
                                subString = new SpannableString("  #" + obj.optString("name") + ":" + obj.optDouble("rate"));
                            }else {
                                subString = new SpannableString("  #" + obj.optString("name"));
                            }
                            subString.setSpan(new ForegroundColorSpan(Color.parseColor("#538DD4")), 0, subString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            spannableString.append(subString);
                        }

                    }
                } catch (JSONException e) {
                }


            }
            labelView.setText(spannableString);
            // The handler captures the item, not the position, and finds its row with indexOf at
            // click time, because earlier removals shift positions.
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int count = 0;
                    // Counts visible member rows of type 1001 with the same combination name as
                    // this item.
                    for (int j =0;j<visibleItems.size();j++){
                        if (visibleItems.get(j).ItemType == 1001 && visibleItems.get(j).getCombinationName().equals(item.getCombinationName())){
                            count++;
                        }
                    }
                    if (count >1){
                        // Other members remain, so only this row goes.
                        removeItem(visibleItems.indexOf(item));
                    }else {
                        // last item of its group: drop the group header as well
                        for (int j =0;j<visibleItems.size();j++){
                            if (visibleItems.get(j).ItemType == 1000 && visibleItems.get(j).getCombinationName().equals(item.getCombinationName())){
                                // Removing the group row moves the member into its place, and
                                // indexOf then finds it. Example: visible [H0, a, H1, c], clicking
                                // c removes H1 at 2, then c at 2, leaving [H0, a].
                                removeItem(j);
                            }
                        }
                        removeItem(visibleItems.indexOf(item));
                    }
                    // Runs after the rows are removed, so the listener sees the adapter already
                    // updated.
                    listener.onRemoveClick(item);
                }
            });
            labelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Forwards the bound item as is.
                    listener.onLabelClick(item);
                }
            });

        }
    }

}
