/*
 * Declares a holder of named int constants, one per string key, that other code reads by name
 * rather than by value. Every field is public static final with a literal initializer, so each is
 * a compile-time constant that javac copies into the classes that reference it. Changing a value
 * here does not affect callers that are already compiled until they are rebuilt as well. The class
 * keeps no state and has no methods.
 */
package com.braralor.googlezxing;

public final class R$string {
    /**
     * The fields prefixed with abc_ take consecutive values, one apart, in field order. No two
     * fields in this class share a value.
     */
    public static final int abc_action_bar_home_description = 2131755032;
    public static final int abc_action_bar_up_description = 2131755033;
    public static final int abc_action_menu_overflow_description = 2131755034;
    public static final int abc_action_mode_done = 2131755035;
    public static final int abc_activity_chooser_view_see_all = 2131755036;
    public static final int abc_activitychooserview_choose_application = 2131755037;
    public static final int abc_capital_off = 2131755038;
    public static final int abc_capital_on = 2131755039;
    public static final int abc_menu_alt_shortcut_label = 2131755040;
    public static final int abc_menu_ctrl_shortcut_label = 2131755041;
    public static final int abc_menu_delete_shortcut_label = 2131755042;
    public static final int abc_menu_enter_shortcut_label = 2131755043;
    public static final int abc_menu_function_shortcut_label = 2131755044;
    public static final int abc_menu_meta_shortcut_label = 2131755045;
    public static final int abc_menu_shift_shortcut_label = 2131755046;
    public static final int abc_menu_space_shortcut_label = 2131755047;
    public static final int abc_menu_sym_shortcut_label = 2131755048;
    public static final int abc_prepend_shortcut_label = 2131755049;
    public static final int abc_search_hint = 2131755050;
    public static final int abc_searchview_description_clear = 2131755051;
    public static final int abc_searchview_description_query = 2131755052;
    public static final int abc_searchview_description_search = 2131755053;
    public static final int abc_searchview_description_submit = 2131755054;
    public static final int abc_searchview_description_voice = 2131755055;
    public static final int abc_shareactionprovider_share_with = 2131755056;
    public static final int abc_shareactionprovider_share_with_application = 2131755057;
    public static final int abc_toolbar_collapse_description = 2131755058;
    /**
     * From here the values still ascend, but with gaps: for example, 2131755058 jumps to
     * 2131755072, a difference of 14. The values are literal numbers, not positions, so inserting
     * a field does not renumber the fields after it.
     */
    public static final int app_name = 2131755072;
    public static final int cancel = 2131755096;
    public static final int confirm = 2131755126;
    public static final int get_permissions = 2131755187;
    public static final int menu_item = 2131755237;
    public static final int no_camera_permission = 2131755262;
    public static final int no_locate_permission = 2131755265;
    public static final int no_recode_permission = 2131755266;
    public static final int no_recode_sdcard_permission = 2131755267;
    public static final int no_sdcard_permission = 2131755268;
    public static final int photo = 2131755284;
    public static final int qr_code = 2131755294;
    public static final int qr_code_text = 2131755296;
    public static final int search_menu_title = 2131755316;
    public static final int status_bar_notification_info_overflow = 2131755354;
    public static final int tip_no_locate_permission = 2131755388;
    public static final int tip_no_locate_sdcard_permission = 2131755389;

    /**
     * The private constructor leaves no way to create an instance outside this class, and nothing
     * inside the class creates one, so the constants are reached only statically.
     */
    private R$string() {
    }
}
