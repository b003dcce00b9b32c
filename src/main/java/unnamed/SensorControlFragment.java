package unnamed;

/**
 * A control page with no content yet.
 */
public class SensorControlFragment extends BaseFragment {
}
