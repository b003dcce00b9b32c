package unnamed;

/**
 * The network an account last used.
 */
public class AccountRecord {
    public String account;
    public String meshName;
    public String meshType;
}
