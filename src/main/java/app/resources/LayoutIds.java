/*
 * Holds integer identifiers for layout resources as static int fields. It mixes literal constants
 * with blank finals that its static initializer sets when the class is first initialized, in the
 * same way as the drawable ids.
 */
package app.resources;

public final class LayoutIds {
  /**
   * This field gets 2131427328 in the static block, the lowest id here. Fields from this one to
   * abc_tooltip take consecutive values up to 2131427355, whether they are set inline or in the
   * block.
   */
  public static final int abc_action_bar_title_item;
  public static final int abc_action_bar_up_container = 2131427329;
  public static final int abc_action_menu_item_layout;
  public static final int abc_action_menu_layout;
  public static final int abc_action_mode_bar = 2131427332;
  public static final int abc_action_mode_close_item_material;
  public static final int abc_activity_chooser_view;
  public static final int abc_activity_chooser_view_list_item;
  public static final int abc_alert_dialog_button_bar_material = 2131427336;
  public static final int abc_alert_dialog_material = 2131427337;
  public static final int abc_alert_dialog_title_material = 2131427338;
  public static final int abc_cascading_menu_item_layout;
  public static final int abc_dialog_title_material;
  public static final int abc_expanded_menu_layout;
  public static final int abc_list_menu_item_checkbox;
  public static final int abc_list_menu_item_icon;
  public static final int abc_list_menu_item_layout;
  public static final int abc_list_menu_item_radio;
  public static final int abc_popup_menu_header_item_layout;
  public static final int abc_popup_menu_item_layout;
  public static final int abc_screen_content_include = 2131427348;
  public static final int abc_screen_simple;
  public static final int abc_screen_simple_overlay_action_mode;
  public static final int abc_screen_toolbar;
  public static final int abc_search_dropdown_item_icons_2line;
  public static final int abc_search_view;
  public static final int abc_select_dialog_material = 2131427354;
  public static final int abc_tooltip;
  /**
   * After abc_tooltip the numbering jumps. custom_dialog is 2131427386, the notification layouts
   * run from 2131427515 to 2131427520, and the select dialog layouts from 2131427524 to
   * 2131427526.
   */
  public static final int custom_dialog = 2131427386;
  public static final int notification_action = 2131427515;
  public static final int notification_action_tombstone = 2131427516;
  public static final int notification_template_custom_big = 2131427517;
  public static final int notification_template_icon_group = 2131427518;
  public static final int notification_template_part_chronometer = 2131427519;
  public static final int notification_template_part_time = 2131427520;
  public static final int select_dialog_item_material = 2131427524;
  public static final int select_dialog_multichoice_material = 2131427525;
  public static final int select_dialog_singlechoice_material = 2131427526;
  /**
   * This is the only blank final past the first run. The block sets it to 2131427527, one above
   * select_dialog_singlechoice_material, so it extends that last run even though it is assigned
   * far below.
   */
  public static final int support_simple_spinner_dropdown_item;

  static {
    // Runs once at class initialization. Each blank final needs exactly one assignment here. Other
    // classes read these values at run time rather than inlining them, so they cannot appear as
    // switch case labels.
    abc_action_bar_title_item = 2131427328;
    abc_action_menu_item_layout = 2131427330;
    abc_action_menu_layout = 2131427331;
    abc_action_mode_close_item_material = 2131427333;
    abc_activity_chooser_view = 2131427334;
    abc_activity_chooser_view_list_item = 2131427335;
    abc_cascading_menu_item_layout = 2131427339;
    abc_dialog_title_material = 2131427340;
    abc_expanded_menu_layout = 2131427341;
    abc_list_menu_item_checkbox = 2131427342;
    abc_list_menu_item_icon = 2131427343;
    abc_list_menu_item_layout = 2131427344;
    abc_list_menu_item_radio = 2131427345;
    abc_popup_menu_header_item_layout = 2131427346;
    abc_popup_menu_item_layout = 2131427347;
    abc_screen_simple = 2131427349;
    abc_screen_simple_overlay_action_mode = 2131427350;
    abc_screen_toolbar = 2131427351;
    abc_search_dropdown_item_icons_2line = 2131427352;
    abc_search_view = 2131427353;
    abc_tooltip = 2131427355;
    support_simple_spinner_dropdown_item = 2131427527;
  }
}
