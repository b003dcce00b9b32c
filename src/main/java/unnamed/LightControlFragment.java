package unnamed;

/**
 * The light control of a group, of all devices (0xFFFF) or of a device of unknown type: the
 * control screen of DeviceCtrlFragment, sending to the address it is opened for.
 */
public class LightControlFragment extends DeviceCtrlFragment {
}
