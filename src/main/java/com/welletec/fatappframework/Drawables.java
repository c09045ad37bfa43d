/*
 * Declares one int constant per named drawable entry, giving other code compiler-checked names for
 * these identifiers. Of the 130 fields, 71 carry their value in the declaration and are
 * compile-time constants, copied into any class that reads them. The other 59 are blank finals
 * that the static initializer assigns once each, so reading them triggers initialization of this
 * class and fetches the value at run time. Unlike the dimension table, the values here rise
 * strictly in declaration order, though not by one at every step. There are no methods, no mutable
 * state and no required call order.
 */
package com.welletec.fatappframework;

/**
 * Final and all-static, so nothing can extend the table, and an instance made through the implicit
 * public constructor carries no data.
 */
public final class Drawables {
    /**
     * Blank final, assigned 2130837504 below, the lowest value in the class; each following field,
     * in declaration order, holds a larger value than the one before it.
     */
    public static final int abc_ab_share_pack_mtrl_alpha;
    /**
     * Inline constant between two blank finals: 2130837504 above, this 2130837505, and 2130837506
     * for abc_btn_borderless_material, so value order survives even though the values are written
     * in two places.
     */
    public static final int abc_action_bar_item_background_material = 2130837505;
    public static final int abc_btn_borderless_material;
    public static final int abc_btn_check_material;
    /**
     * The _000 and _015 pair takes consecutive values 2130837508 and 2130837509, as does the radio
     * pair below with 2130837513 and 2130837514, so each pair's values sit one apart.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2130837508;
    public static final int abc_btn_check_to_on_mtrl_015 = 2130837509;
    public static final int abc_btn_colored_material;
    public static final int abc_btn_default_mtrl_shape;
    public static final int abc_btn_radio_material;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2130837513;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2130837514;
    public static final int abc_btn_rating_star_off_mtrl_alpha = 2130837515;
    public static final int abc_btn_rating_star_on_mtrl_alpha = 2130837516;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2130837517;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2130837518;
    /**
     * Three blank finals in a row, assigned 2130837519, 2130837520 and 2130837521 below; unlike
     * the inline fields around them, none can be used as a switch case label or annotation value.
     */
    public static final int abc_cab_background_internal_bg;
    public static final int abc_cab_background_top_material;
    public static final int abc_cab_background_top_mtrl_alpha;
    public static final int abc_control_background_material = 2130837522;
    public static final int abc_dialog_material_background_dark = 2130837523;
    public static final int abc_dialog_material_background_light = 2130837524;
    public static final int abc_edit_text_material;
    public static final int abc_ic_ab_back_mtrl_am_alpha;
    public static final int abc_ic_clear_mtrl_alpha;
    public static final int abc_ic_commit_search_api_mtrl_alpha;
    public static final int abc_ic_go_search_api_mtrl_alpha;
    public static final int abc_ic_menu_copy_mtrl_am_alpha;
    public static final int abc_ic_menu_cut_mtrl_alpha;
    public static final int abc_ic_menu_moreoverflow_mtrl_alpha;
    public static final int abc_ic_menu_paste_mtrl_am_alpha;
    public static final int abc_ic_menu_selectall_mtrl_alpha;
    public static final int abc_ic_menu_share_mtrl_alpha;
    public static final int abc_ic_search_api_mtrl_alpha;
    /**
     * After the twelve blank finals above (2130837525 through 2130837536 in the static
     * initializer), the star icons resume inline with 2130837537 to 2130837540, keeping the run
     * unbroken.
     */
    public static final int abc_ic_star_black_16dp = 2130837537;
    public static final int abc_ic_star_black_36dp = 2130837538;
    public static final int abc_ic_star_half_black_16dp = 2130837539;
    public static final int abc_ic_star_half_black_36dp = 2130837540;
    public static final int abc_ic_voice_search_api_mtrl_alpha;
    public static final int abc_item_background_holo_dark = 2130837542;
    public static final int abc_item_background_holo_light = 2130837543;
    public static final int abc_list_divider_mtrl_alpha;
    public static final int abc_list_focused_holo = 2130837545;
    public static final int abc_list_longpressed_holo = 2130837546;
    public static final int abc_list_pressed_holo_dark = 2130837547;
    public static final int abc_list_pressed_holo_light = 2130837548;
    public static final int abc_list_selector_background_transition_holo_dark = 2130837549;
    public static final int abc_list_selector_background_transition_holo_light = 2130837550;
    public static final int abc_list_selector_disabled_holo_dark = 2130837551;
    public static final int abc_list_selector_disabled_holo_light = 2130837552;
    public static final int abc_list_selector_holo_dark = 2130837553;
    public static final int abc_list_selector_holo_light = 2130837554;
    /**
     * Five blank finals assigned 2130837555 through 2130837559, sitting between the inline values
     * of abc_list_selector_holo_light (2130837554) and abc_scrubber_control_off_mtrl_alpha
     * (2130837560).
     */
    public static final int abc_menu_hardkey_panel_mtrl_mult;
    public static final int abc_popup_background_mtrl_mult;
    public static final int abc_ratingbar_full_material;
    public static final int abc_ratingbar_indicator_material;
    public static final int abc_ratingbar_small_material;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2130837560;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2130837561;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2130837562;
    public static final int abc_scrubber_primary_mtrl_alpha = 2130837563;
    public static final int abc_scrubber_track_mtrl_alpha = 2130837564;
    public static final int abc_seekbar_thumb_material;
    public static final int abc_seekbar_track_material;
    public static final int abc_spinner_mtrl_am_alpha;
    public static final int abc_spinner_textfield_background_material;
    public static final int abc_switch_thumb_material;
    public static final int abc_switch_track_mtrl_alpha;
    public static final int abc_tab_indicator_material;
    public static final int abc_tab_indicator_mtrl_alpha = 2130837572;
    public static final int abc_text_cursor_material;
    public static final int abc_textfield_activated_mtrl_alpha;
    public static final int abc_textfield_default_mtrl_alpha;
    public static final int abc_textfield_search_activated_mtrl_alpha;
    public static final int abc_textfield_search_default_mtrl_alpha;
    public static final int abc_textfield_search_material;
    /**
     * Seven inline values, 2130837579 to 2130837585, follow abc_textfield_search_material
     * (2130837578) with no gap.
     */
    public static final int com_facebook_button_background = 2130837579;
    public static final int com_facebook_button_icon = 2130837580;
    public static final int com_facebook_button_like_background = 2130837581;
    public static final int com_facebook_button_like_icon_selected = 2130837582;
    public static final int com_facebook_button_login_silver_background = 2130837583;
    public static final int com_facebook_button_send_background = 2130837584;
    public static final int com_facebook_button_send_icon = 2130837585;
    /**
     * From here to common_signin_btn_icon_dark, fourteen blank finals take 2130837586 through
     * 2130837599, all set in the static initializer, so a class reading them sees the value this
     * class holds at run time rather than a copy made when that reading class was built.
     */
    public static final int com_facebook_close;
    public static final int com_facebook_profile_picture_blank_portrait;
    public static final int com_facebook_profile_picture_blank_square;
    public static final int com_facebook_tooltip_black_background;
    public static final int com_facebook_tooltip_black_bottomnub;
    public static final int com_facebook_tooltip_black_topnub;
    public static final int com_facebook_tooltip_black_xout;
    public static final int com_facebook_tooltip_blue_background;
    public static final int com_facebook_tooltip_blue_bottomnub;
    public static final int com_facebook_tooltip_blue_topnub;
    public static final int com_facebook_tooltip_blue_xout;
    public static final int common_full_open_on_phone;
    public static final int common_ic_googleplayservices;
    public static final int common_signin_btn_icon_dark;
    /**
     * The disabled, focus, normal and pressed variants stay inline, 2130837600 onward, while the
     * dark and light base entries for icon and text (common_signin_btn_icon_light at 2130837606,
     * common_signin_btn_text_dark at 2130837611, common_signin_btn_text_light at 2130837618) are
     * blank finals set below.
     */
    public static final int common_signin_btn_icon_disabled_dark = 2130837600;
    public static final int common_signin_btn_icon_disabled_focus_dark = 2130837601;
    public static final int common_signin_btn_icon_disabled_focus_light = 2130837602;
    public static final int common_signin_btn_icon_disabled_light = 2130837603;
    public static final int common_signin_btn_icon_focus_dark = 2130837604;
    public static final int common_signin_btn_icon_focus_light = 2130837605;
    public static final int common_signin_btn_icon_light;
    public static final int common_signin_btn_icon_normal_dark = 2130837607;
    public static final int common_signin_btn_icon_normal_light = 2130837608;
    public static final int common_signin_btn_icon_pressed_dark = 2130837609;
    public static final int common_signin_btn_icon_pressed_light = 2130837610;
    public static final int common_signin_btn_text_dark;
    public static final int common_signin_btn_text_disabled_dark = 2130837612;
    public static final int common_signin_btn_text_disabled_focus_dark = 2130837613;
    public static final int common_signin_btn_text_disabled_focus_light = 2130837614;
    public static final int common_signin_btn_text_disabled_light = 2130837615;
    public static final int common_signin_btn_text_focus_dark = 2130837616;
    public static final int common_signin_btn_text_focus_light = 2130837617;
    public static final int common_signin_btn_text_light;
    public static final int common_signin_btn_text_normal_dark = 2130837619;
    public static final int common_signin_btn_text_normal_light = 2130837620;
    public static final int common_signin_btn_text_pressed_dark = 2130837621;
    public static final int common_signin_btn_text_pressed_light = 2130837622;
    /**
     * Blank final set to 2130837623 below; no field in this class takes 2130837624, so the next
     * entry jumps to 2130837625.
     */
    public static final int ic_stat_notification;
    /**
     * Up to ic_stat_notification a field's value equals 2130837504 plus its zero-based position
     * (position 119 gives 2130837623); from here on the value runs one higher, so this entry at
     * position 120 holds 2130837625, and positions cannot be turned into values by arithmetic.
     */
    public static final int messenger_bubble_large_blue = 2130837625;
    public static final int messenger_bubble_large_white = 2130837626;
    public static final int messenger_bubble_small_blue = 2130837627;
    public static final int messenger_bubble_small_white = 2130837628;
    public static final int messenger_button_blue_bg_round = 2130837629;
    public static final int messenger_button_blue_bg_selector = 2130837630;
    public static final int messenger_button_send_round_shadow = 2130837631;
    public static final int messenger_button_white_bg_round = 2130837632;
    public static final int messenger_button_white_bg_selector = 2130837633;
    /**
     * Last and highest value, 2130837640; no field takes 2130837634 through 2130837639, so at
     * position 129 the offset from the first value is 136, not 129.
     */
    public static final int notification_template_icon_bg = 2130837640;

    static {
        // Assignments run in ascending value order, one for each blank final declared above; Java
        // rejects the class if one is skipped or repeated. Any new blank final also needs its line
        // here.
        abc_ab_share_pack_mtrl_alpha = 2130837504;
        abc_btn_borderless_material = 2130837506;
        abc_btn_check_material = 2130837507;
        abc_btn_colored_material = 2130837510;
        abc_btn_default_mtrl_shape = 2130837511;
        abc_btn_radio_material = 2130837512;
        abc_cab_background_internal_bg = 2130837519;
        abc_cab_background_top_material = 2130837520;
        abc_cab_background_top_mtrl_alpha = 2130837521;
        abc_edit_text_material = 2130837525;
        abc_ic_ab_back_mtrl_am_alpha = 2130837526;
        abc_ic_clear_mtrl_alpha = 2130837527;
        abc_ic_commit_search_api_mtrl_alpha = 2130837528;
        abc_ic_go_search_api_mtrl_alpha = 2130837529;
        abc_ic_menu_copy_mtrl_am_alpha = 2130837530;
        abc_ic_menu_cut_mtrl_alpha = 2130837531;
        abc_ic_menu_moreoverflow_mtrl_alpha = 2130837532;
        abc_ic_menu_paste_mtrl_am_alpha = 2130837533;
        abc_ic_menu_selectall_mtrl_alpha = 2130837534;
        abc_ic_menu_share_mtrl_alpha = 2130837535;
        abc_ic_search_api_mtrl_alpha = 2130837536;
        abc_ic_voice_search_api_mtrl_alpha = 2130837541;
        abc_list_divider_mtrl_alpha = 2130837544;
        abc_menu_hardkey_panel_mtrl_mult = 2130837555;
        abc_popup_background_mtrl_mult = 2130837556;
        abc_ratingbar_full_material = 2130837557;
        abc_ratingbar_indicator_material = 2130837558;
        abc_ratingbar_small_material = 2130837559;
        abc_seekbar_thumb_material = 2130837565;
        abc_seekbar_track_material = 2130837566;
        abc_spinner_mtrl_am_alpha = 2130837567;
        abc_spinner_textfield_background_material = 2130837568;
        abc_switch_thumb_material = 2130837569;
        abc_switch_track_mtrl_alpha = 2130837570;
        abc_tab_indicator_material = 2130837571;
        abc_text_cursor_material = 2130837573;
        abc_textfield_activated_mtrl_alpha = 2130837574;
        abc_textfield_default_mtrl_alpha = 2130837575;
        abc_textfield_search_activated_mtrl_alpha = 2130837576;
        abc_textfield_search_default_mtrl_alpha = 2130837577;
        abc_textfield_search_material = 2130837578;
        // These eleven assignments, 2130837586 through 2130837596, fill the com_facebook_close and
        // tooltip entries left blank above.
        com_facebook_close = 2130837586;
        com_facebook_profile_picture_blank_portrait = 2130837587;
        com_facebook_profile_picture_blank_square = 2130837588;
        com_facebook_tooltip_black_background = 2130837589;
        com_facebook_tooltip_black_bottomnub = 2130837590;
        com_facebook_tooltip_black_topnub = 2130837591;
        com_facebook_tooltip_black_xout = 2130837592;
        com_facebook_tooltip_blue_background = 2130837593;
        com_facebook_tooltip_blue_bottomnub = 2130837594;
        com_facebook_tooltip_blue_topnub = 2130837595;
        com_facebook_tooltip_blue_xout = 2130837596;
        // The next three values, 2130837597 to 2130837599, continue straight on from
        // com_facebook_tooltip_blue_xout, and the remaining common_signin_btn assignments skip the
        // values already given inline.
        common_full_open_on_phone = 2130837597;
        common_ic_googleplayservices = 2130837598;
        common_signin_btn_icon_dark = 2130837599;
        common_signin_btn_icon_light = 2130837606;
        common_signin_btn_text_dark = 2130837611;
        common_signin_btn_text_light = 2130837618;
        // Final assignment, 2130837623, the highest value set here; the inline values that follow
        // in declaration order start at 2130837625.
        ic_stat_notification = 2130837623;
    }
}
