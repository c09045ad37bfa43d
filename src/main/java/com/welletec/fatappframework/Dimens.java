/*
 * Declares one int constant per named dimension entry, so other code can refer to each identifier
 * by a name the compiler checks instead of a bare number. Most fields get their value in the
 * declaration and are compile-time constants, which Java copies into every class that reads them.
 * Seven are declared blank and assigned by the static initializer at the end, so reading one makes
 * this class initialize and fetches the value at run time. There are no methods and no mutable
 * state, so no call order is needed.
 */
package com.welletec.fatappframework;

/**
 * Final, so no subclass can add or shadow entries; every member is static, so an instance made
 * through the implicit public constructor holds nothing.
 */
public final class Dimens {
    /**
     * Fields are ordered by name, not by value: this first entry holds 2131296269, while
     * abc_alert_dialog_button_bar_height, sixteenth in the list, holds the lowest value,
     * 2131296256. Counting all 94 fields, inline and static alike, the values run unbroken from
     * 2131296256 to 2131296349 and none is given twice, so an equality test on one of these values
     * matches exactly one name.
     */
    public static final int abc_action_bar_content_inset_material = 2131296269;
    public static final int abc_action_bar_default_height_material = 2131296257;
    public static final int abc_action_bar_default_padding_end_material = 2131296270;
    public static final int abc_action_bar_default_padding_start_material = 2131296271;
    public static final int abc_action_bar_icon_vertical_padding_material = 2131296273;
    public static final int abc_action_bar_overflow_padding_end_material = 2131296274;
    public static final int abc_action_bar_overflow_padding_start_material = 2131296275;
    public static final int abc_action_bar_progress_bar_size = 2131296258;
    public static final int abc_action_bar_stacked_max_height = 2131296276;
    public static final int abc_action_bar_stacked_tab_max_width = 2131296277;
    public static final int abc_action_bar_subtitle_bottom_margin_material = 2131296278;
    public static final int abc_action_bar_subtitle_top_margin_material = 2131296279;
    public static final int abc_action_button_min_height_material = 2131296280;
    public static final int abc_action_button_min_width_material = 2131296281;
    public static final int abc_action_button_min_width_overflow_material = 2131296282;
    public static final int abc_alert_dialog_button_bar_height = 2131296256;
    public static final int abc_button_inset_horizontal_material = 2131296283;
    public static final int abc_button_inset_vertical_material = 2131296284;
    public static final int abc_button_padding_horizontal_material = 2131296285;
    public static final int abc_button_padding_vertical_material = 2131296286;
    /**
     * Blank final, assigned 2131296261 in the static initializer; Java requires exactly one
     * assignment there, and since it is not a constant expression this field cannot serve as a
     * switch case label or annotation value.
     */
    public static final int abc_config_prefDialogWidth;
    public static final int abc_control_corner_material = 2131296287;
    public static final int abc_control_inset_material = 2131296288;
    public static final int abc_control_padding_material = 2131296289;
    public static final int abc_dialog_fixed_height_major = 2131296262;
    public static final int abc_dialog_fixed_height_minor = 2131296263;
    public static final int abc_dialog_fixed_width_major = 2131296264;
    public static final int abc_dialog_fixed_width_minor = 2131296265;
    public static final int abc_dialog_list_padding_vertical_material = 2131296290;
    public static final int abc_dialog_min_width_major = 2131296266;
    public static final int abc_dialog_min_width_minor = 2131296267;
    public static final int abc_dialog_padding_material = 2131296291;
    public static final int abc_dialog_padding_top_material = 2131296292;
    public static final int abc_disabled_alpha_material_dark = 2131296293;
    public static final int abc_disabled_alpha_material_light = 2131296294;
    /**
     * This field and the next take 2131296295 and 2131296296 from the static initializer, fitting
     * between abc_disabled_alpha_material_light (2131296294) and
     * abc_dropdownitem_text_padding_right (2131296297).
     */
    public static final int abc_dropdownitem_icon_width;
    public static final int abc_dropdownitem_text_padding_left;
    public static final int abc_dropdownitem_text_padding_right = 2131296297;
    public static final int abc_edit_text_inset_bottom_material = 2131296298;
    public static final int abc_edit_text_inset_horizontal_material = 2131296299;
    public static final int abc_edit_text_inset_top_material = 2131296300;
    public static final int abc_floating_window_z = 2131296301;
    public static final int abc_list_item_padding_horizontal_material = 2131296302;
    public static final int abc_panel_menu_list_width = 2131296303;
    public static final int abc_search_view_preferred_width;
    public static final int abc_search_view_text_min_width = 2131296268;
    public static final int abc_seekbar_track_background_height_material = 2131296305;
    public static final int abc_seekbar_track_progress_height_material = 2131296306;
    public static final int abc_select_dialog_padding_start_material = 2131296307;
    /**
     * Holds 2131296272, between the values of abc_action_bar_default_padding_start_material
     * (2131296271) and abc_action_bar_icon_vertical_padding_material (2131296273) far up the list,
     * so neighbouring names cannot be assumed to carry neighbouring values or to be reachable by
     * adding an offset.
     */
    public static final int abc_switch_padding = 2131296272;
    public static final int abc_text_size_body_1_material = 2131296308;
    public static final int abc_text_size_body_2_material = 2131296309;
    public static final int abc_text_size_button_material = 2131296310;
    public static final int abc_text_size_caption_material = 2131296311;
    public static final int abc_text_size_display_1_material = 2131296312;
    public static final int abc_text_size_display_2_material = 2131296313;
    public static final int abc_text_size_display_3_material = 2131296314;
    public static final int abc_text_size_display_4_material = 2131296315;
    public static final int abc_text_size_headline_material = 2131296316;
    public static final int abc_text_size_large_material = 2131296317;
    public static final int abc_text_size_medium_material = 2131296318;
    public static final int abc_text_size_menu_material = 2131296319;
    public static final int abc_text_size_small_material = 2131296320;
    public static final int abc_text_size_subhead_material = 2131296321;
    /**
     * Like abc_text_size_title_material_toolbar below (2131296260), this takes a value from the
     * low block 2131296256 to 2131296268 rather than the 2131296308 to 2131296322 run of the other
     * abc_text_size entries around it.
     */
    public static final int abc_text_size_subtitle_material_toolbar = 2131296259;
    public static final int abc_text_size_title_material = 2131296322;
    public static final int abc_text_size_title_material_toolbar = 2131296260;
    public static final int com_facebook_likeboxcountview_border_radius = 2131296323;
    public static final int com_facebook_likeboxcountview_border_width = 2131296324;
    public static final int com_facebook_likeboxcountview_caret_height = 2131296325;
    public static final int com_facebook_likeboxcountview_caret_width = 2131296326;
    public static final int com_facebook_likeboxcountview_text_padding = 2131296327;
    public static final int com_facebook_likeboxcountview_text_size = 2131296328;
    public static final int com_facebook_likeview_edge_padding = 2131296329;
    public static final int com_facebook_likeview_internal_padding = 2131296330;
    public static final int com_facebook_likeview_text_size = 2131296331;
    /**
     * These three blank finals are read from this class at run time, so a reader picks up a
     * changed value once only this class is rebuilt, while inline neighbours such as
     * com_facebook_share_button_text_size are copied into each reading class and need that class
     * rebuilt too.
     */
    public static final int com_facebook_profilepictureview_preset_size_large;
    public static final int com_facebook_profilepictureview_preset_size_normal;
    public static final int com_facebook_profilepictureview_preset_size_small;
    public static final int com_facebook_share_button_compound_drawable_padding = 2131296335;
    public static final int com_facebook_share_button_padding_bottom = 2131296336;
    public static final int com_facebook_share_button_padding_left = 2131296337;
    public static final int com_facebook_share_button_padding_right = 2131296338;
    public static final int com_facebook_share_button_padding_top = 2131296339;
    public static final int com_facebook_share_button_text_size = 2131296340;
    public static final int com_facebook_tooltip_horizontal_padding = 2131296341;
    /**
     * The last eight entries continue the numbering without a gap, 2131296342 through 2131296349,
     * right after com_facebook_tooltip_horizontal_padding (2131296341).
     */
    public static final int disabled_alpha_material_dark = 2131296342;
    public static final int disabled_alpha_material_light = 2131296343;
    public static final int highlight_alpha_material_colored = 2131296344;
    public static final int highlight_alpha_material_dark = 2131296345;
    public static final int highlight_alpha_material_light = 2131296346;
    public static final int notification_large_icon_height = 2131296347;
    public static final int notification_large_icon_width = 2131296348;
    public static final int notification_subtext_size = 2131296349;

    static {
        // Each assignment pairs with one blank final above and fills exactly the slot the inline
        // values leave open, e.g. 2131296261 between 2131296260 and 2131296262; Java rejects the
        // class if any blank final is left unassigned or assigned twice.
        abc_config_prefDialogWidth = 2131296261;
        abc_dropdownitem_icon_width = 2131296295;
        abc_dropdownitem_text_padding_left = 2131296296;
        abc_search_view_preferred_width = 2131296304;
        com_facebook_profilepictureview_preset_size_large = 2131296332;
        com_facebook_profilepictureview_preset_size_normal = 2131296333;
        com_facebook_profilepictureview_preset_size_small = 2131296334;
    }
}
