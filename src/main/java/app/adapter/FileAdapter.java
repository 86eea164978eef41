/*
 * Lists file names, each with an icon chosen from its lower-cased extension: a PDF icon, a video
 * icon when FileSystemUtils.isVideoExtension accepts the extension, or an unknown-file icon. The
 * list given to the constructor is used directly, and getCount and getItem require it to be
 * non-null.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrinex.axentclub.axentapp.R;

import java.util.ArrayList;

import app.util.FileSystemUtils;

public class FileAdapter extends BaseAdapter {

    private Context context;

    private ArrayList files;

    public FileAdapter(Context context, ArrayList files) {
        this.context = context;
        this.files = files;
    }

    private void initHolder(View convertView, FileHolder holder) {
        holder.nameView = (TextView)convertView.findViewById(R.id.file_name);
        holder.iconView = (ImageView)convertView.findViewById(R.id.icon);
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (files != null && position < files.size()) {
            FileHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.view_file, null);
                holder = new FileHolder();
                initHolder(convertView, holder);
                // The holder is kept under a keyed tag, so a recycled row reuses its cached views.
                convertView.setTag(R.id.viewholder_id, holder);
            } else {
                holder = (FileHolder)convertView.getTag(R.id.viewholder_id);
            }

            // List entries are cast to String, so the list must hold plain file names.
            holder.nameView.setText((String)files.get(position));

            String lowName = ((String) files.get(position)).toLowerCase();
            // Because of the lower-casing, "REPORT.PDF" also matches here.
            if (lowName.endsWith(".pdf")) {
                holder.iconView.setImageResource(R.drawable.file_pdf);
            } else {
                // A name with no dot gives index -1, so substring(0) passes the whole lower-cased
                // name as the extension; "archive.tar.gz" gives "gz".
                int index = lowName.lastIndexOf(".");
                String ext = lowName.substring(index + 1);
                // For example, "clip.mp4" gives "mp4" and shows the video icon.
                if (FileSystemUtils.isVideoExtension(ext)) {
                    holder.iconView.setImageResource(R.drawable.file_video);
                } else {
                    holder.iconView.setImageResource(R.drawable.file_unknow);
                }
            }
        }
        return convertView;
    }

    private class FileHolder {
        public TextView nameView;
        public ImageView iconView;
    }
}
