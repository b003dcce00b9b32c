package unnamed;

/**
 * A control page with no content yet.
 */
public class RemoteControlFragment extends BaseFragment {
}
