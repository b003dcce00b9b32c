/*
 * Looks up every view of one group row once, when the holder is built, so the adapter can fill and
 * wire the same views on each rebind without searching the layout again. A field is null if the
 * row's layout lacks that id. The five action controls are held as plain views, so only their
 * visibility and clicks can be used through these fields.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ws.mesh.europole.R;

/**
 * A row of GroupGridAdapter.
 */
public class GroupViewHolder extends RecyclerView.ViewHolder {
    public View container;
    public ImageView icon;
    public ImageView arrow;
    public TextView nameText;
    public View onButton;
    public View offButton;
    public View detailButton;
    public View editButton;
    public View deleteButton;

    public GroupViewHolder(View itemView) {
        super(itemView);
        container = itemView.findViewById(R.id.ll_group_container);
        icon = itemView.findViewById(R.id.iv_group_icon);
        arrow = itemView.findViewById(R.id.iv_group_arrow);
        nameText = itemView.findViewById(R.id.tv_group_name);
        onButton = itemView.findViewById(R.id.tv_group_on);
        offButton = itemView.findViewById(R.id.tv_group_off);
        detailButton = itemView.findViewById(R.id.tv_group_detail);
        editButton = itemView.findViewById(R.id.tv_group_edit);
        deleteButton = itemView.findViewById(R.id.tv_group_delete);
    }
}
