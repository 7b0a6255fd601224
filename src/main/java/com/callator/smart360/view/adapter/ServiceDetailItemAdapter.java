/*
 * Shows service cards, each with a remote icon loaded through Universal Image Loader, a name, a
 * description and a price text. Row taps go to a listener set by setCustomItemClickListener. The
 * adapter keeps its own copy of the card list, which changeData replaces before redrawing. One
 * shared click listener serves every row: getView stores the row position in the holder and tags
 * the clickable layout with that holder, and the click handler reads it back to report the
 * position.
 */
package com.callator.smart360.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callator.smart360.model.service.ServiceProviderCardPkg;
import com.callator.smart360.view.ServiceDetailActivity;
import com.briroto.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ServiceDetailItemAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    private ArrayList<ServiceProviderCardPkg> items;
    private DisplayImageOptions options;

    public ServiceDetailItemAdapter(Context context, ArrayList<ServiceProviderCardPkg> items) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        setItems(items);
        // The default drawable is shown while loading, for an empty URI and when loading fails.
        // Loaded images are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.service_detail_default)
                .showImageOnFail(R.drawable.service_detail_default)
                .showStubImage(R.drawable.service_detail_default)
                .cacheInMemory(true).cacheOnDisc(true).build();
    }

    private void setItems(ArrayList<ServiceProviderCardPkg> items) {
        if (items == null) {
            this.items = new ArrayList<ServiceProviderCardPkg>();
        } else {
            // Copied, so changes to the caller's list do not reach the rows until changeData is
            // called.
            this.items = new ArrayList<ServiceProviderCardPkg>(items);
        }
    }

    /**
     * @param items - 数据源
     */
    public void changeData(ArrayList<ServiceProviderCardPkg> items) {
        setItems(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            // The holder is set as the tag before its fields are filled; it is the same object, so
            // the later assignments still land on the tagged holder.
            convertView = mInflater.inflate(R.layout.service_detail_list_item, null);
            vh = new ViewHolder();
            convertView.setTag(vh);
            vh.iconIv = (ImageView) convertView
                    .findViewById(R.id.service_detail_item_icon_iv);
            vh.nameTv = (TextView) convertView
                    .findViewById(R.id.service_detail_item_name_tv);
            vh.contentDescTv = (TextView) convertView
                    .findViewById(R.id.service_detail_item_content_desc_tv);
            vh.priceTv = (TextView) convertView
                    .findViewById(R.id.service_detail_item_price_tv);
            vh.priceDescTv = (TextView) convertView
                    .findViewById(R.id.service_detail_item_price_desc_tv);
            vh.itemBtn = (LinearLayout) convertView.findViewById(R.id.service_detail_item_layout);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        ServiceProviderCardPkg item = items.get(position);
        // 填充数据
        imageLoader.displayImage(item.getIcon(), vh.iconIv, options);
        // Null or empty strings become "", so the text of a recycled row is always overwritten.
        vh.contentDescTv
                .setText(TextUtils.isEmpty(item.getContentDesc()) ? "" : item
                        .getContentDesc());
        vh.nameTv
                .setText(TextUtils.isEmpty(item.getCardName()) ? "" : item
                        .getCardName());
        // The second price view is always cleared, and the main price view shows the card's price
        // description.
        vh.priceDescTv.setText("");
        vh.priceTv.setText(TextUtils.isEmpty(item.getPriceDesc()) ? "" : item
                .getPriceDesc());

        // Refreshed on every bind because the holder is reused across positions. Otherwise a click
        // would report the position the view was first built for.
        vh.position = position;
        vh.itemBtn.setTag(vh);
        vh.itemBtn.setOnClickListener(mlistener);
        return convertView;
    }

    private class ViewHolder {
        ImageView iconIv;
        TextView nameTv;
        TextView contentDescTv;
        TextView priceTv;
        TextView priceDescTv;
        LinearLayout itemBtn;
        int position;
    }

    /**
     * Clicks that arrive before any listener is set are ignored.
     */
    private View.OnClickListener mlistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ViewHolder vh = (ViewHolder) v.getTag();
            if (mItemClickListener != null) {
                mItemClickListener.onClick(vh.position);
            }
        }
    };

    private ServiceDetailActivity.OnServiceDetailClickListener mItemClickListener;

    /**
     * Replaces any earlier listener. Passing null turns row clicks off.
     */
    public void setCustomItemClickListener(ServiceDetailActivity.OnServiceDetailClickListener listener) {
        mItemClickListener = listener;
    }
}
