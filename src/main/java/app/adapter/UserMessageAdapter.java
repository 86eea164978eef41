/*
 * Shows user messages in a list, one recycled row per message, with an unread marker, a title, a
 * date, the message text and a link hint. setData replaces the held list and appendData adds a
 * further batch to it; both notify the list so it redraws. getView caches child views in a holder
 * kept in each row's tag.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.bean.UserMessageBean;

import java.util.List;

import app.util.DateUtil;

public class UserMessageAdapter extends BaseAdapter {

  private Context context;
  private List messages;

  /**
   * Holds a row's child views in its tag, so a recycled row does not repeat the findViewById
   * lookups.
   */
  public class ViewHolder {

    public View unreadView;

    public TextView titleView;

    public TextView dateView;

    public TextView messageView;

    public TextView linkView;
  }

  public UserMessageAdapter(Context context) {
    this.context = context;
  }

  /**
   * Null or empty input is ignored. When no list is held yet, the given list itself is kept, so
   * later appends grow the caller's list, and that list must support addAll.
   */
  public void appendData(List data) {
    if ((data == null) || (data.size() == 0)) {
      return;
    }

    if (this.messages == null) {
      this.messages = data;
    } else {
      this.messages.addAll(data);
    }

    this.notifyDataSetChanged();
  }

  public void setData(List data) {
    // Unlike appendData, this accepts null, which drops the count to zero.
    this.messages = data;
    this.notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return this.messages != null ? this.messages.size() : 0;
  }

  @Override
  public Object getItem(int position) {
    // Positions at or past the end give null, and getView then skips binding.
    if ((this.messages == null) || (position >= this.messages.size())) {
      return null;
    } else {
      return this.messages.get(position);
    }
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    ViewHolder holder = null;

    // A holder is made only for a newly inflated view; a recycled view brings back the holder
    // stored in its tag.
    if (convertView == null) {
      holder = new ViewHolder();
      convertView = LayoutInflater.from(this.context).inflate(R.layout.item_message_item, null);
      holder.unreadView = convertView.findViewById(R.id.message_unread_view);
      holder.titleView = (TextView) convertView.findViewById(R.id.message_item_title);
      holder.dateView = (TextView) convertView.findViewById(R.id.message_item_date);
      holder.messageView = (TextView) convertView.findViewById(R.id.message_item_message);
      holder.linkView = (TextView) convertView.findViewById(R.id.message_item_link);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    UserMessageBean.DataBean message = (UserMessageBean.DataBean) this.getItem(position);
    // A null message leaves the recycled row showing its previous content.
    if (message != null) {
      if (message.isRead()) {
        // A read message hides the marker with INVISIBLE, so the row still keeps the marker's
        // space.
        holder.unreadView.setVisibility(View.INVISIBLE);
      } else {
        holder.unreadView.setVisibility(View.VISIBLE);
      }
      holder.titleView.setText(message.getTitle());
      // The date is formatted with a four-digit year, two-digit month and two-digit day, joined by
      // hyphens.
      holder.dateView.setText(DateUtil.formatDate(message.getDate(), "yyyy-MM-dd"));
      holder.messageView.setText(message.getMessage());

      // The link hint is shown only for messages pointing to an order.
      if (TextUtils.isEmpty(message.getUrl()) || !message.getUrl().startsWith("axentapp://order")) {
        // A null or empty url, or one with any other prefix, hides the hint but keeps its space.
        holder.linkView.setVisibility(View.INVISIBLE);
      } else {
        holder.linkView.setVisibility(View.VISIBLE);
      }
    }

    return convertView;
  }
}
