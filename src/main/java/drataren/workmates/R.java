package drataren.workmates;

public final class R {
    private R() {}
    public static final class anim {
        private anim() {}
        public static int action_button_anim=0x7f01000c;
        public static int action_content_anim=0x7f01000d;
        public static int action_main_button_anim=0x7f01000e;
        public static int action_text_anim=0x7f01000f;
        public static int activity_slide_down=0x7f010010;
        public static int activity_slide_up=0x7f010011;
        public static int activity_stay=0x7f010012;
        public static int checkbox_icon=0x7f01001f;
        public static int checkbox_icon_rollback=0x7f010020;
        public static int checkbox_text=0x7f010021;
        public static int checkbox_text_rollback=0x7f010022;
        public static int click_anim=0x7f010023;
        public static int favorite_animation=0x7f010028;
        public static int fragment_slide_in_left=0x7f01002a;
        public static int fragment_slide_in_right=0x7f01002b;
        public static int fragment_slide_out_left=0x7f01002c;
        public static int fragment_slide_out_right=0x7f01002d;
        public static int gallery_exit=0x7f01002e;
        public static int image_slide_down=0x7f01002f;
        public static int image_slide_up=0x7f010030;
        public static int maximize_animation=0x7f01003d;
        public static int people_list_to_people_detail_in=0x7f010041;
        public static int people_list_to_people_detail_in_img_avatar=0x7f010042;
        public static int people_list_to_people_detail_out=0x7f010043;
        public static int people_out_zoom_in=0x7f010044;
        public static int people_out_zoom_out=0x7f010045;
        public static int reaction_bar_enter=0x7f010046;
        public static int reaction_bar_item_highlight=0x7f010047;
        public static int reaction_count_changed=0x7f010048;
        public static int reaction_fade_in=0x7f010049;
        public static int reaction_holder_enter=0x7f01004a;
        public static int reaction_holder_exit=0x7f01004b;
        public static int scale_invite=0x7f01004c;
        public static int slide_from_left=0x7f01004d;
        public static int slide_from_right=0x7f01004e;
        public static int slide_to_left=0x7f01004f;
        public static int slide_to_right=0x7f010050;
        public static int un_favorite_animation=0x7f010051;
        public static int view_click=0x7f010052;
    }
    public static final class animator {
        private animator() {}
        public static int home=0x7f020009;
        public static int slide_down=0x7f020023;
        public static int slide_up=0x7f020024;
    }
    public static final class array {
        private array() {}
        public static int feeling_images=0x7f030001;
        public static int predefined_values=0x7f030002;
    }
    public static final class attr {
        private attr() {}
        public static int action_icon=0x7f040024;
        public static int action_text=0x7f040025;
        public static int activeColor=0x7f040026;
        public static int active_bold_text=0x7f040028;
        public static int active_color=0x7f040029;
        public static int att_corner_radius=0x7f040042;
        public static int att_icon=0x7f040043;
        public static int att_icon_color=0x7f040044;
        public static int att_scale_width=0x7f040045;
        public static int att_show_more=0x7f040046;
        public static int att_show_number=0x7f040047;
        public static int att_sub_text=0x7f040048;
        public static int att_text=0x7f040049;
        public static int att_text_align=0x7f04004a;
        public static int att_text_color=0x7f04004b;
        public static int att_text_style=0x7f04004c;
        public static int border_color=0x7f040088;
        public static int border_width=0x7f040089;
        public static int bottom_background=0x7f040091;
        public static int bottom_bar_icon=0x7f040092;
        public static int bottom_bar_text=0x7f040093;
        public static int bottom_radius=0x7f040094;
        public static int bottom_view_id=0x7f040095;
        public static int btn_text=0x7f0400a2;
        public static int customTabStyle=0x7f04017e;
        public static int drag_view_id=0x7f04019b;
        public static int group_small=0x7f040226;
        public static int hint=0x7f040236;
        public static int hwg_title=0x7f040240;
        public static int imgBtn_active_color=0x7f04024d;
        public static int imgBtn_default_color=0x7f04024e;
        public static int imgBtn_gap=0x7f04024f;
        public static int imgBtn_icon_id=0x7f040250;
        public static int imgBtn_title=0x7f040251;
        public static int imgBtn_title_color=0x7f040252;
        public static int imgBtn_title_size=0x7f040253;
        public static int inactive_color=0x7f040254;
        public static int invite_btn_icon=0x7f04025f;
        public static int invite_btn_title=0x7f040260;
        public static int invite_btn_title_color=0x7f040261;
        public static int isChecked=0x7f040262;
        public static int isEnable=0x7f040263;
        public static int isSingleLine=0x7f040269;
        public static int is_dynamic=0x7f04026a;
        public static int item_color=0x7f040289;
        public static int item_icon=0x7f04028a;
        public static int item_text=0x7f04028b;
        public static int label=0x7f040291;
        public static int list_item_resource=0x7f0402f4;
        public static int loading_width=0x7f0402f6;
        public static int main_text_size=0x7f0402fc;
        public static int maxChar=0x7f040334;
        public static int ng_button_enable=0x7f04037b;
        public static int ng_button_title=0x7f04037c;
        public static int nonColor=0x7f04037d;
        public static int nwg_empty=0x7f040380;
        public static int nwg_empty_desc=0x7f040381;
        public static int nwg_empty_image=0x7f040382;
        public static int nwg_icon=0x7f040383;
        public static int nwg_title=0x7f040384;
        public static int out_today_status_icon=0x7f04038c;
        public static int out_today_status_textColor=0x7f04038d;
        public static int out_today_status_title=0x7f04038e;
        public static int phone_number_field_hint=0x7f0403a9;
        public static int phone_number_field_label=0x7f0403aa;
        public static int phone_number_field_show_label=0x7f0403ab;
        public static int phone_number_hint_text_color=0x7f0403ac;
        public static int phone_number_locale_text_color=0x7f0403ad;
        public static int phone_number_text_color=0x7f0403ae;
        public static int posting_line_color=0x7f0403bb;
        public static int posting_text_color=0x7f0403bc;
        public static int prefix=0x7f0403bd;
        public static int profile_action_divider=0x7f0403c3;
        public static int profile_action_icon=0x7f0403c4;
        public static int profile_action_icon_padding=0x7f0403c5;
        public static int profile_action_name=0x7f0403c6;
        public static int profile_action_transform_color=0x7f0403c7;
        public static int profile_action_value=0x7f0403c8;
        public static int radius=0x7f0403cf;
        public static int ratio_radius=0x7f0403d4;
        public static int rb_background=0x7f0403d5;
        public static int rb_background_pressed=0x7f0403d6;
        public static int rb_border_color=0x7f0403d7;
        public static int rb_border_radius=0x7f0403d8;
        public static int rb_isEnable=0x7f0403d9;
        public static int rb_label=0x7f0403da;
        public static int rb_label_color=0x7f0403db;
        public static int rb_text_all_caps=0x7f0403dc;
        public static int reverse=0x7f0403e5;
        public static int rq_icon=0x7f0403ea;
        public static int rq_text=0x7f0403eb;
        public static int scale_width=0x7f0403ed;
        public static int search_hint=0x7f0403fb;
        public static int search_text_size=0x7f0403fc;
        public static int separate_line=0x7f040402;
        public static int showLoading=0x7f040414;
        public static int show_current_user=0x7f04041b;
        public static int show_details_only=0x7f04041c;
        public static int smooth_scroll=0x7f040432;
        public static int start_offset=0x7f040445;
        public static int status_category_icon=0x7f040452;
        public static int status_category_title=0x7f040453;
        public static int sub_text_size=0x7f040457;
        public static int support_view_page_id=0x7f040466;
        public static int text=0x7f04048e;
        public static int thumb_color=0x7f0404d3;
        public static int title=0x7f0404e1;
        public static int top_radius=0x7f0404fa;
        public static int total_pages=0x7f0404fb;
        public static int transform_color=0x7f04050e;
        public static int value=0x7f040527;
        public static int wg_empty=0x7f040534;
        public static int wg_empty_desc=0x7f040535;
        public static int wg_empty_image=0x7f040536;
        public static int wg_icon=0x7f040537;
        public static int wg_title=0x7f040538;
    }
    public static final class bool {
        private bool() {}
        public static int abs__config_actionMenuItemAllCaps=0x7f050002;
    }
}
