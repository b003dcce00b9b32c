/*
 * Fragment base class that keeps one reusable AlertDialog showing a custom layout, plus toast
 * helpers that go through AppContext.context.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.ws.mesh.europole.R;

public class BaseFragment extends Fragment {
    /**
     * Created on the first showDialog call and reused afterwards; dismissDialog tolerates it being
     * null.
     */
    public AlertDialog dialog;
    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();

        }
    }

    public void showDialog(Context mContext) {
        if (dialog == null) {
            dialog = new AlertDialog.Builder(mContext).create();
        }

        if (!dialog.isShowing()) {
            dialog.show();

        }
        // The layout is set after show(), on every call, so it replaces the dialog's default
        // content; the empty BitmapDrawable removes the default window background.
        Window window = dialog.getWindow();
        window.setContentView(R.layout.login_network_custom_dialog_view);
        window.setBackgroundDrawable(new BitmapDrawable());
    }
    public void showToast(int res) {
        // getString still needs the fragment attached, although the toast uses AppContext.context.
        Toast.makeText(AppContext.context, getString(res), Toast.LENGTH_SHORT).show();
    }

    public void showToast(String text) {
        Toast.makeText(AppContext.context, text, Toast.LENGTH_SHORT).show();
    }
    public void showToast(String text, boolean isShow) {
        Toast.makeText(AppContext.context, text, isShow?Toast.LENGTH_LONG:Toast.LENGTH_SHORT).show();
    }

}
