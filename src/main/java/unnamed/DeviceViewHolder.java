/*
 * Holds the icon, name label and click-area views of one device row for a RecyclerView. Each is
 * looked up once by id in the constructor, so binding code can reuse them without further
 * findViewById calls.
 */
package unnamed;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braralor.meshlamp.views.CustomClickImageView;
import com.ws.mesh.europole.R;

public class DeviceViewHolder extends RecyclerView.ViewHolder {
    public CustomClickImageView icon;
    public TextView nameText;
    public LinearLayout clickArea;

    public DeviceViewHolder(View itemView) {
        super(itemView);
        icon = (CustomClickImageView) itemView.findViewById(R.id.iv_device_icon);
        nameText = (TextView) itemView.findViewById(R.id.tv_device_name);
        clickArea = (LinearLayout) itemView.findViewById(R.id.llayout_click_area);
    }
}
