package unnamed;

/**
 * One preset slot of the light control: its label and its value (an ARGB colour for a colour
 * slot, a level for a white slot).
 */
public class SceneItem {
    public String name;
    public int value;
}
