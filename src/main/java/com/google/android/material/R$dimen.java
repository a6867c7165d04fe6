/*
 * Holds a fixed table of named int constants and nothing else: no methods, no instances and no
 * state that changes at run time. Code elsewhere reads a field by name and passes the int on.
 * Every field is public, static, final and set from a literal, so each is a compile-time constant
 * that javac copies into the reading class, and a changed value reaches callers only after they
 * are recompiled. The names run in ASCII order and the values climb with them, so every value is
 * distinct.
 */
package com.google.android.material;

/**
 * Being abstract, the class cannot be created with new, which fits a holder whose members are all
 * static; fields are reached as R$dimen.name, and because the dollar sign is a legal identifier
 * character the name must be written exactly as it stands.
 */
public abstract class R$dimen
{
    /**
     * The first run takes 78 consecutive values, 2131166032 up to 2131166109, one per abc_ field,
     * with none skipped. A field placed inside this run has no free value between its neighbours,
     * so keeping both the order and the uniqueness means using one of the skipped values noted
     * further down or one above 2131166570.
     */
    public static final int abc_action_bar_content_inset_material = 2131166032;
    public static final int abc_action_bar_content_inset_with_nav = 2131166033;
    /**
     * Because the fields are constant expressions they may serve as case labels in a switch, and
     * two labels with equal values in one switch would not compile; the distinct values here keep
     * such switches legal.
     */
    public static final int abc_action_bar_default_height_material = 2131166034;
    public static final int abc_action_bar_default_padding_end_material = 2131166035;
    public static final int abc_action_bar_default_padding_start_material = 2131166036;
    public static final int abc_action_bar_elevation_material = 2131166037;
    public static final int abc_action_bar_icon_vertical_padding_material = 2131166038;
    public static final int abc_action_bar_overflow_padding_end_material = 2131166039;
    public static final int abc_action_bar_overflow_padding_start_material = 2131166040;
    public static final int abc_action_bar_stacked_max_height = 2131166041;
    /**
     * The pattern holds case by case: abc_action_bar_stacked_max_height sorts before
     * abc_action_bar_stacked_tab_max_width because 'm' precedes 't', and its value, 2131166041, is
     * one lower than 2131166042.
     */
    public static final int abc_action_bar_stacked_tab_max_width = 2131166042;
    public static final int abc_action_bar_subtitle_bottom_margin_material = 2131166043;
    public static final int abc_action_bar_subtitle_top_margin_material = 2131166044;
    public static final int abc_action_button_min_height_material = 2131166045;
    public static final int abc_action_button_min_width_material = 2131166046;
    public static final int abc_action_button_min_width_overflow_material = 2131166047;
    public static final int abc_alert_dialog_button_bar_height = 2131166048;
    public static final int abc_alert_dialog_button_dimen = 2131166049;
    public static final int abc_button_inset_horizontal_material = 2131166050;
    public static final int abc_button_inset_vertical_material = 2131166051;
    public static final int abc_button_padding_horizontal_material = 2131166052;
    public static final int abc_button_padding_vertical_material = 2131166053;
    public static final int abc_cascading_menus_min_smallest_width = 2131166054;
    public static final int abc_config_prefDialogWidth = 2131166055;
    public static final int abc_control_corner_material = 2131166056;
    public static final int abc_control_inset_material = 2131166057;
    public static final int abc_control_padding_material = 2131166058;
    public static final int abc_dialog_corner_radius_material = 2131166059;
    public static final int abc_dialog_fixed_height_major = 2131166060;
    public static final int abc_dialog_fixed_height_minor = 2131166061;
    public static final int abc_dialog_fixed_width_major = 2131166062;
    public static final int abc_dialog_fixed_width_minor = 2131166063;
    public static final int abc_dialog_list_padding_bottom_no_buttons = 2131166064;
    public static final int abc_dialog_list_padding_top_no_title = 2131166065;
    public static final int abc_dialog_min_width_major = 2131166066;
    public static final int abc_dialog_min_width_minor = 2131166067;
    public static final int abc_dialog_padding_material = 2131166068;
    public static final int abc_dialog_padding_top_material = 2131166069;
    public static final int abc_dialog_title_divider_material = 2131166070;
    public static final int abc_disabled_alpha_material_dark = 2131166071;
    public static final int abc_disabled_alpha_material_light = 2131166072;
    public static final int abc_dropdownitem_icon_width = 2131166073;
    public static final int abc_dropdownitem_text_padding_left = 2131166074;
    public static final int abc_dropdownitem_text_padding_right = 2131166075;
    public static final int abc_edit_text_inset_bottom_material = 2131166076;
    public static final int abc_edit_text_inset_horizontal_material = 2131166077;
    public static final int abc_edit_text_inset_top_material = 2131166078;
    public static final int abc_floating_window_z = 2131166079;
    public static final int abc_list_item_height_large_material = 2131166080;
    /**
     * Order is by characters, not by meaning: large, material and small follow each other here
     * because 'l' < 'm' < 's', giving 2131166080, 2131166081 and 2131166082.
     */
    public static final int abc_list_item_height_material = 2131166081;
    public static final int abc_list_item_height_small_material = 2131166082;
    public static final int abc_list_item_padding_horizontal_material = 2131166083;
    public static final int abc_panel_menu_list_width = 2131166084;
    public static final int abc_progress_bar_height_material = 2131166085;
    public static final int abc_search_view_preferred_height = 2131166086;
    public static final int abc_search_view_preferred_width = 2131166087;
    public static final int abc_seekbar_track_background_height_material = 2131166088;
    public static final int abc_seekbar_track_progress_height_material = 2131166089;
    public static final int abc_select_dialog_padding_start_material = 2131166090;
    public static final int abc_switch_padding = 2131166091;
    /**
     * Digits sort by their character codes, so body_1 (2131166092) comes before body_2
     * (2131166093), and display_1 through display_4 below take 2131166096 through 2131166099 in
     * the same way.
     */
    public static final int abc_text_size_body_1_material = 2131166092;
    public static final int abc_text_size_body_2_material = 2131166093;
    public static final int abc_text_size_button_material = 2131166094;
    public static final int abc_text_size_caption_material = 2131166095;
    public static final int abc_text_size_display_1_material = 2131166096;
    public static final int abc_text_size_display_2_material = 2131166097;
    public static final int abc_text_size_display_3_material = 2131166098;
    public static final int abc_text_size_display_4_material = 2131166099;
    public static final int abc_text_size_headline_material = 2131166100;
    public static final int abc_text_size_large_material = 2131166101;
    public static final int abc_text_size_medium_material = 2131166102;
    public static final int abc_text_size_menu_header_material = 2131166103;
    public static final int abc_text_size_menu_material = 2131166104;
    public static final int abc_text_size_small_material = 2131166105;
    public static final int abc_text_size_subhead_material = 2131166106;
    public static final int abc_text_size_subtitle_material_toolbar = 2131166107;
    public static final int abc_text_size_title_material = 2131166108;
    /**
     * A name that extends another sorts after it, so abc_text_size_title_material (2131166108)
     * comes first and this field takes the next value, 2131166109, the end of the unbroken abc_
     * run.
     */
    public static final int abc_text_size_title_material_toolbar = 2131166109;
    /**
     * This field takes 2131166110, directly after the last abc_ value, so the unbroken stretch
     * really covers 79 fields; it sorts after every abc_ name because in abc against action the
     * 'b' comes before the 'c'.
     */
    public static final int action_bar_size = 2131166110;
    /**
     * The first skipped values appear here: 2131166111 through 2131166114 belong to no field. The
     * values are therefore not a dense index, and the distance between two fields says nothing
     * about how many fields lie between them; 2131166115 minus 2131166110 is 5, yet the two names
     * are adjacent.
     */
    public static final int appcompat_dialog_background_inset = 2131166115;
    /**
     * Eight unused values, 2131166116 through 2131166123, come before the three cardview_ fields
     * at 2131166124 to 2131166126.
     */
    public static final int cardview_compat_inset_shadow = 2131166124;
    public static final int cardview_default_elevation = 2131166125;
    public static final int cardview_default_radius = 2131166126;
    /**
     * Sixteen values, 2131166127 through 2131166142, are unused before this run of seven compat_
     * fields, which ends at 2131166149.
     */
    public static final int compat_button_inset_horizontal_material = 2131166143;
    public static final int compat_button_inset_vertical_material = 2131166144;
    public static final int compat_button_padding_horizontal_material = 2131166145;
    public static final int compat_button_padding_vertical_material = 2131166146;
    public static final int compat_control_corner_material = 2131166147;
    public static final int compat_notification_large_icon_max_height = 2131166148;
    public static final int compat_notification_large_icon_max_width = 2131166149;
    /**
     * This field stands alone at 2131166156, with six unused values (2131166150 to 2131166155)
     * before it and one, 2131166157, after it.
     */
    public static final int default_dimension = 2131166156;
    /**
     * The second-longest unbroken run starts here: 46 fields from 2131166158 through 2131166203,
     * ending at design_textinput_caption_translate_y.
     */
    public static final int design_appbar_elevation = 2131166158;
    public static final int design_bottom_navigation_active_item_max_width = 2131166159;
    public static final int design_bottom_navigation_active_item_min_width = 2131166160;
    public static final int design_bottom_navigation_active_text_size = 2131166161;
    public static final int design_bottom_navigation_elevation = 2131166162;
    public static final int design_bottom_navigation_height = 2131166163;
    public static final int design_bottom_navigation_icon_size = 2131166164;
    public static final int design_bottom_navigation_item_max_width = 2131166165;
    public static final int design_bottom_navigation_item_min_width = 2131166166;
    public static final int design_bottom_navigation_margin = 2131166167;
    public static final int design_bottom_navigation_shadow_height = 2131166168;
    public static final int design_bottom_navigation_text_size = 2131166169;
    public static final int design_bottom_sheet_elevation = 2131166170;
    public static final int design_bottom_sheet_modal_elevation = 2131166171;
    public static final int design_bottom_sheet_peek_height_min = 2131166172;
    public static final int design_fab_border_width = 2131166173;
    public static final int design_fab_elevation = 2131166174;
    public static final int design_fab_image_size = 2131166175;
    public static final int design_fab_size_mini = 2131166176;
    /**
     * design_fab_size_mini (2131166176) precedes this field (2131166177) only because 'm' sorts
     * before 'n'.
     */
    public static final int design_fab_size_normal = 2131166177;
    public static final int design_fab_translation_z_hovered_focused = 2131166178;
    public static final int design_fab_translation_z_pressed = 2131166179;
    public static final int design_navigation_elevation = 2131166180;
    public static final int design_navigation_icon_padding = 2131166181;
    public static final int design_navigation_icon_size = 2131166182;
    public static final int design_navigation_item_horizontal_padding = 2131166183;
    public static final int design_navigation_item_icon_padding = 2131166184;
    public static final int design_navigation_max_width = 2131166185;
    public static final int design_navigation_padding_bottom = 2131166186;
    public static final int design_navigation_separator_vertical_padding = 2131166187;
    public static final int design_snackbar_action_inline_max_width = 2131166188;
    public static final int design_snackbar_action_text_color_alpha = 2131166189;
    public static final int design_snackbar_background_corner_radius = 2131166190;
    public static final int design_snackbar_elevation = 2131166191;
    public static final int design_snackbar_extra_spacing_horizontal = 2131166192;
    public static final int design_snackbar_max_width = 2131166193;
    public static final int design_snackbar_min_width = 2131166194;
    public static final int design_snackbar_padding_horizontal = 2131166195;
    public static final int design_snackbar_padding_vertical = 2131166196;
    /**
     * Like the title_material pair above, this longer name follows
     * design_snackbar_padding_vertical and takes the next value, 2131166197.
     */
    public static final int design_snackbar_padding_vertical_2lines = 2131166197;
    public static final int design_snackbar_text_size = 2131166198;
    public static final int design_tab_max_width = 2131166199;
    public static final int design_tab_scrollable_min_width = 2131166200;
    public static final int design_tab_text_size = 2131166201;
    public static final int design_tab_text_size_2line = 2131166202;
    /**
     * design_textinput sorts after design_tab because 'a' precedes 'e', which is why it closes the
     * design_ run at 2131166203.
     */
    public static final int design_textinput_caption_translate_y = 2131166203;
    /**
     * One value, 2131166204, is skipped before this pair; both disabled_alpha_ names sort after
     * every design_ name because 'i' follows 'e'.
     */
    public static final int disabled_alpha_material_dark = 2131166205;
    public static final int disabled_alpha_material_light = 2131166206;
    /**
     * Nine values, 2131166207 through 2131166215, go unused before the three fastscroll_ fields at
     * 2131166216 to 2131166218.
     */
    public static final int fastscroll_default_thickness = 2131166216;
    public static final int fastscroll_margin = 2131166217;
    public static final int fastscroll_minimum_range = 2131166218;
    /**
     * The widest gap in the table falls here. 85 values, 2131166219 through 2131166303, lie
     * between fastscroll_minimum_range and this field, so a numeric distance of 86 covers a single
     * step in the listing.
     */
    public static final int highlight_alpha_material_colored = 2131166304;
    public static final int highlight_alpha_material_dark = 2131166305;
    public static final int highlight_alpha_material_light = 2131166306;
    /**
     * hint_ names follow the highlight_ names because 'g' sorts before 'n' in the third letter, so
     * the values go on unbroken from 2131166306 to 2131166307.
     */
    public static final int hint_alpha_material_dark = 2131166307;
    public static final int hint_alpha_material_light = 2131166308;
    public static final int hint_pressed_alpha_material_dark = 2131166309;
    public static final int hint_pressed_alpha_material_light = 2131166310;
    /**
     * Thirteen values, 2131166311 through 2131166323, are unused before the three
     * item_touch_helper_ fields at 2131166324 to 2131166326.
     */
    public static final int item_touch_helper_max_drag_scroll_per_frame = 2131166324;
    public static final int item_touch_helper_swipe_escape_max_velocity = 2131166325;
    public static final int item_touch_helper_swipe_escape_velocity = 2131166326;
    /**
     * Three values, 2131166327 to 2131166329, are skipped. From 2131166330 the values then run
     * without a break all the way to 2131166500.
     */
    public static final int material_emphasis_disabled = 2131166330;
    public static final int material_emphasis_high_type = 2131166331;
    public static final int material_emphasis_medium = 2131166332;
    public static final int material_text_view_test_line_height = 2131166333;
    public static final int material_text_view_test_line_height_override = 2131166334;
    /**
     * Counting the five material_ fields above, the longest unbroken run in the table spans 171
     * fields, 2131166330 through 2131166500, of which the mtrl_ names starting here take 166.
     */
    public static final int mtrl_alert_dialog_background_inset_bottom = 2131166335;
    public static final int mtrl_alert_dialog_background_inset_end = 2131166336;
    public static final int mtrl_alert_dialog_background_inset_start = 2131166337;
    public static final int mtrl_alert_dialog_background_inset_top = 2131166338;
    public static final int mtrl_alert_dialog_picker_background_inset = 2131166339;
    public static final int mtrl_badge_horizontal_edge_offset = 2131166340;
    public static final int mtrl_badge_long_text_horizontal_padding = 2131166341;
    public static final int mtrl_badge_radius = 2131166342;
    public static final int mtrl_badge_text_horizontal_edge_offset = 2131166343;
    public static final int mtrl_badge_text_size = 2131166344;
    public static final int mtrl_badge_with_text_radius = 2131166345;
    /**
     * ASCII order puts mtrl_bottomappbar_fabOffsetEndMode before
     * mtrl_bottomappbar_fab_bottom_margin because uppercase 'O' (79) comes before the underscore
     * (95). A case-insensitive sort would reverse them, since lowercase 'o' is 111, and inserting
     * names by that rule would break the rising values.
     */
    public static final int mtrl_bottomappbar_fabOffsetEndMode = 2131166346;
    public static final int mtrl_bottomappbar_fab_bottom_margin = 2131166347;
    public static final int mtrl_bottomappbar_fab_cradle_margin = 2131166348;
    public static final int mtrl_bottomappbar_fab_cradle_rounded_corner_radius = 2131166349;
    public static final int mtrl_bottomappbar_fab_cradle_vertical_offset = 2131166350;
    public static final int mtrl_bottomappbar_height = 2131166351;
    public static final int mtrl_btn_corner_radius = 2131166352;
    public static final int mtrl_btn_dialog_btn_min_width = 2131166353;
    public static final int mtrl_btn_disabled_elevation = 2131166354;
    public static final int mtrl_btn_disabled_z = 2131166355;
    public static final int mtrl_btn_elevation = 2131166356;
    public static final int mtrl_btn_focused_z = 2131166357;
    public static final int mtrl_btn_hovered_z = 2131166358;
    public static final int mtrl_btn_icon_btn_padding_left = 2131166359;
    public static final int mtrl_btn_icon_padding = 2131166360;
    public static final int mtrl_btn_inset = 2131166361;
    public static final int mtrl_btn_letter_spacing = 2131166362;
    public static final int mtrl_btn_padding_bottom = 2131166363;
    public static final int mtrl_btn_padding_left = 2131166364;
    public static final int mtrl_btn_padding_right = 2131166365;
    public static final int mtrl_btn_padding_top = 2131166366;
    public static final int mtrl_btn_pressed_z = 2131166367;
    public static final int mtrl_btn_stroke_size = 2131166368;
    public static final int mtrl_btn_text_btn_icon_padding = 2131166369;
    public static final int mtrl_btn_text_btn_padding_left = 2131166370;
    public static final int mtrl_btn_text_btn_padding_right = 2131166371;
    public static final int mtrl_btn_text_size = 2131166372;
    /**
     * The single letter z sorts after text_size because 'z' follows 't', so this field closes the
     * mtrl_btn_ names at 2131166373.
     */
    public static final int mtrl_btn_z = 2131166373;
    public static final int mtrl_calendar_action_height = 2131166374;
    public static final int mtrl_calendar_action_padding = 2131166375;
    public static final int mtrl_calendar_bottom_padding = 2131166376;
    public static final int mtrl_calendar_content_padding = 2131166377;
    public static final int mtrl_calendar_day_corner = 2131166378;
    public static final int mtrl_calendar_day_height = 2131166379;
    public static final int mtrl_calendar_day_horizontal_padding = 2131166380;
    public static final int mtrl_calendar_day_today_stroke = 2131166381;
    public static final int mtrl_calendar_day_vertical_padding = 2131166382;
    public static final int mtrl_calendar_day_width = 2131166383;
    /**
     * mtrl_calendar_day_width (2131166383) comes before this field (2131166384) because the
     * underscore (95) sorts before 's' (115).
     */
    public static final int mtrl_calendar_days_of_week_height = 2131166384;
    public static final int mtrl_calendar_dialog_background_inset = 2131166385;
    public static final int mtrl_calendar_header_content_padding = 2131166386;
    /**
     * The fullscreen variant follows mtrl_calendar_header_content_padding directly (2131166386,
     * then 2131166387), the same prefix-first rule that places the header_height pair at
     * 2131166389 and 2131166390.
     */
    public static final int mtrl_calendar_header_content_padding_fullscreen = 2131166387;
    public static final int mtrl_calendar_header_divider_thickness = 2131166388;
    public static final int mtrl_calendar_header_height = 2131166389;
    public static final int mtrl_calendar_header_height_fullscreen = 2131166390;
    public static final int mtrl_calendar_header_selection_line_height = 2131166391;
    public static final int mtrl_calendar_header_text_padding = 2131166392;
    public static final int mtrl_calendar_header_toggle_margin_bottom = 2131166393;
    public static final int mtrl_calendar_header_toggle_margin_top = 2131166394;
    public static final int mtrl_calendar_landscape_header_width = 2131166395;
    public static final int mtrl_calendar_maximum_default_fullscreen_minor_axis = 2131166396;
    public static final int mtrl_calendar_month_horizontal_padding = 2131166397;
    public static final int mtrl_calendar_month_vertical_padding = 2131166398;
    public static final int mtrl_calendar_navigation_bottom_padding = 2131166399;
    public static final int mtrl_calendar_navigation_height = 2131166400;
    public static final int mtrl_calendar_navigation_top_padding = 2131166401;
    public static final int mtrl_calendar_pre_l_text_clip_padding = 2131166402;
    public static final int mtrl_calendar_selection_baseline_to_top_fullscreen = 2131166403;
    public static final int mtrl_calendar_selection_text_baseline_to_bottom = 2131166404;
    public static final int mtrl_calendar_selection_text_baseline_to_bottom_fullscreen = 2131166405;
    /**
     * selection_text_baseline_to_top lands after the two to_bottom fields (2131166404 and
     * 2131166405) because 'b' precedes 't', even though the fullscreen to_top field sits earlier
     * at 2131166403.
     */
    public static final int mtrl_calendar_selection_text_baseline_to_top = 2131166406;
    public static final int mtrl_calendar_text_input_padding_top = 2131166407;
    public static final int mtrl_calendar_title_baseline_to_top = 2131166408;
    public static final int mtrl_calendar_title_baseline_to_top_fullscreen = 2131166409;
    public static final int mtrl_calendar_year_corner = 2131166410;
    public static final int mtrl_calendar_year_height = 2131166411;
    public static final int mtrl_calendar_year_horizontal_padding = 2131166412;
    public static final int mtrl_calendar_year_vertical_padding = 2131166413;
    public static final int mtrl_calendar_year_width = 2131166414;
    public static final int mtrl_card_checked_icon_margin = 2131166415;
    public static final int mtrl_card_checked_icon_size = 2131166416;
    public static final int mtrl_card_corner_radius = 2131166417;
    public static final int mtrl_card_dragged_z = 2131166418;
    public static final int mtrl_card_elevation = 2131166419;
    public static final int mtrl_card_spacing = 2131166420;
    public static final int mtrl_chip_pressed_translation_z = 2131166421;
    public static final int mtrl_chip_text_size = 2131166422;
    public static final int mtrl_edittext_rectangle_top_offset = 2131166423;
    public static final int mtrl_exposed_dropdown_menu_popup_elevation = 2131166424;
    public static final int mtrl_exposed_dropdown_menu_popup_vertical_offset = 2131166425;
    public static final int mtrl_exposed_dropdown_menu_popup_vertical_padding = 2131166426;
    public static final int mtrl_extended_fab_bottom_padding = 2131166427;
    public static final int mtrl_extended_fab_corner_radius = 2131166428;
    public static final int mtrl_extended_fab_disabled_elevation = 2131166429;
    public static final int mtrl_extended_fab_disabled_translation_z = 2131166430;
    public static final int mtrl_extended_fab_elevation = 2131166431;
    public static final int mtrl_extended_fab_end_padding = 2131166432;
    /**
     * This field follows mtrl_extended_fab_end_padding by the prefix rule (2131166432, then
     * 2131166433); start_padding and start_padding_icon below take 2131166438 and 2131166439 in
     * the same way.
     */
    public static final int mtrl_extended_fab_end_padding_icon = 2131166433;
    public static final int mtrl_extended_fab_icon_size = 2131166434;
    public static final int mtrl_extended_fab_icon_text_spacing = 2131166435;
    public static final int mtrl_extended_fab_min_height = 2131166436;
    public static final int mtrl_extended_fab_min_width = 2131166437;
    public static final int mtrl_extended_fab_start_padding = 2131166438;
    public static final int mtrl_extended_fab_start_padding_icon = 2131166439;
    public static final int mtrl_extended_fab_top_padding = 2131166440;
    public static final int mtrl_extended_fab_translation_z_base = 2131166441;
    public static final int mtrl_extended_fab_translation_z_hovered_focused = 2131166442;
    public static final int mtrl_extended_fab_translation_z_pressed = 2131166443;
    public static final int mtrl_fab_elevation = 2131166444;
    public static final int mtrl_fab_min_touch_target = 2131166445;
    public static final int mtrl_fab_translation_z_hovered_focused = 2131166446;
    public static final int mtrl_fab_translation_z_pressed = 2131166447;
    public static final int mtrl_high_ripple_default_alpha = 2131166448;
    public static final int mtrl_high_ripple_focused_alpha = 2131166449;
    public static final int mtrl_high_ripple_hovered_alpha = 2131166450;
    public static final int mtrl_high_ripple_pressed_alpha = 2131166451;
    public static final int mtrl_large_touch_target = 2131166452;
    public static final int mtrl_low_ripple_default_alpha = 2131166453;
    public static final int mtrl_low_ripple_focused_alpha = 2131166454;
    public static final int mtrl_low_ripple_hovered_alpha = 2131166455;
    public static final int mtrl_low_ripple_pressed_alpha = 2131166456;
    public static final int mtrl_min_touch_target_size = 2131166457;
    public static final int mtrl_navigation_elevation = 2131166458;
    public static final int mtrl_navigation_item_horizontal_padding = 2131166459;
    public static final int mtrl_navigation_item_icon_padding = 2131166460;
    public static final int mtrl_navigation_item_icon_size = 2131166461;
    public static final int mtrl_navigation_item_shape_horizontal_margin = 2131166462;
    public static final int mtrl_navigation_item_shape_vertical_margin = 2131166463;
    public static final int mtrl_progress_circular_inset = 2131166464;
    public static final int mtrl_progress_circular_radius = 2131166465;
    public static final int mtrl_progress_indicator_width = 2131166466;
    public static final int mtrl_shape_corner_size_large_component = 2131166467;
    public static final int mtrl_shape_corner_size_medium_component = 2131166468;
    public static final int mtrl_shape_corner_size_small_component = 2131166469;
    public static final int mtrl_slider_halo_radius = 2131166470;
    public static final int mtrl_slider_label_padding = 2131166471;
    public static final int mtrl_slider_label_radius = 2131166472;
    public static final int mtrl_slider_label_square_side = 2131166473;
    public static final int mtrl_slider_thumb_elevation = 2131166474;
    public static final int mtrl_slider_thumb_radius = 2131166475;
    public static final int mtrl_slider_track_height = 2131166476;
    public static final int mtrl_slider_track_side_padding = 2131166477;
    public static final int mtrl_slider_track_top = 2131166478;
    public static final int mtrl_slider_widget_height = 2131166479;
    public static final int mtrl_snackbar_action_text_color_alpha = 2131166480;
    public static final int mtrl_snackbar_background_corner_radius = 2131166481;
    public static final int mtrl_snackbar_background_overlay_color_alpha = 2131166482;
    public static final int mtrl_snackbar_margin = 2131166483;
    public static final int mtrl_switch_thumb_elevation = 2131166484;
    public static final int mtrl_textinput_box_corner_radius_medium = 2131166485;
    public static final int mtrl_textinput_box_corner_radius_small = 2131166486;
    public static final int mtrl_textinput_box_label_cutout_padding = 2131166487;
    public static final int mtrl_textinput_box_stroke_width_default = 2131166488;
    public static final int mtrl_textinput_box_stroke_width_focused = 2131166489;
    public static final int mtrl_textinput_counter_margin_start = 2131166490;
    public static final int mtrl_textinput_end_icon_margin_start = 2131166491;
    public static final int mtrl_textinput_outline_box_expanded_padding = 2131166492;
    public static final int mtrl_textinput_start_icon_margin_end = 2131166493;
    public static final int mtrl_toolbar_default_height = 2131166494;
    public static final int mtrl_tooltip_arrowSize = 2131166495;
    public static final int mtrl_tooltip_cornerSize = 2131166496;
    /**
     * Inside the tooltip names uppercase letters decide the order: minHeight (2131166497) precedes
     * minWidth (2131166498) because 'H' is 72 and 'W' is 87.
     */
    public static final int mtrl_tooltip_minHeight = 2131166497;
    public static final int mtrl_tooltip_minWidth = 2131166498;
    public static final int mtrl_tooltip_padding = 2131166499;
    /**
     * This field holds 2131166500, the last value of the long unbroken run.
     */
    public static final int mtrl_transition_shared_axis_slide_distance = 2131166500;
    /**
     * Three values, 2131166501 through 2131166503, are skipped. The 15 notification_ fields then
     * run unbroken from 2131166504 to 2131166518.
     */
    public static final int notification_action_icon_size = 2131166504;
    public static final int notification_action_text_size = 2131166505;
    public static final int notification_big_circle_margin = 2131166506;
    public static final int notification_content_margin_start = 2131166507;
    public static final int notification_large_icon_height = 2131166508;
    public static final int notification_large_icon_width = 2131166509;
    public static final int notification_main_column_padding_top = 2131166510;
    public static final int notification_media_narrow_margin = 2131166511;
    public static final int notification_right_icon_size = 2131166512;
    public static final int notification_right_side_padding_top = 2131166513;
    public static final int notification_small_icon_background_padding = 2131166514;
    public static final int notification_small_icon_size_as_large = 2131166515;
    public static final int notification_subtext_size = 2131166516;
    public static final int notification_top_pad = 2131166517;
    /**
     * top_pad_large_text extends top_pad and so takes the next value, 2131166518, the end of the
     * notification_ run.
     */
    public static final int notification_top_pad_large_text = 2131166518;
    /**
     * This field stands alone at 2131166546, after 27 unused values, 2131166519 through
     * 2131166545.
     */
    public static final int test_mtrl_calendar_day_cornerSize = 2131166546;
    /**
     * Sixteen unused values, 2131166547 through 2131166562, come before the last run of eight
     * tooltip_ fields, which spans 2131166563 to 2131166570.
     */
    public static final int tooltip_corner_radius = 2131166563;
    public static final int tooltip_horizontal_padding = 2131166564;
    public static final int tooltip_margin = 2131166565;
    public static final int tooltip_precise_anchor_extra_offset = 2131166566;
    public static final int tooltip_precise_anchor_threshold = 2131166567;
    public static final int tooltip_vertical_padding = 2131166568;
    public static final int tooltip_y_offset_non_touch = 2131166569;
    /**
     * 2131166570 is the highest value in the class and 2131166032 the lowest. The 539 values in
     * that span hold 347 fields, and 192 are skipped, matching the sum of the gaps noted above.
     * All lie well below Integer.MAX_VALUE, 2147483647, so they fit the declared int type.
     */
    public static final int tooltip_y_offset_touch = 2131166570;
}
