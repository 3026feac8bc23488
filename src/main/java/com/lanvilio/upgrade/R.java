package com.lanvilio.upgrade;

public final class R {

    private R() {
    }

    public static final class dimen {
        public static final int check_update_image_margin_bottom = 2131099855;
        public static final int check_update_image_margin_top = 2131099856;
        public static final int check_update_text_margin_top = 2131099857;
        public static final int button_height = 2131099814;
        public static final int button_radius = 2131099815;
        public static final int button_stroke_width = 2131099816;
        public static final int button_text_size = 2131099817;
        public static final int fragment_system_lv_notify_divider_height = 2131099975;
        public static final int fragment_system_lv_notify_left = 2131099976;
        public static final int fragment_system_lv_notify_top = 2131099977;
        public static final int item_personal_center_bulletin_padding_top = 2131100004;
        public static final int item_personal_center_bulletin_padding_left = 2131100003;
        public static final int update_releasenote_padding_h = 2131100422;
        public static final int update_scroll_padding_v = 2131100425;
        public static final int dialog_content_textsize = 2131099930;
        public static final int dialog_normal_btns_between = 2131099932;
        public static final int dialog_normal_btns_padding = 2131099933;
        public static final int update_divider = 2131100419;
        public static final int update_divider_margin_h = 2131100420;
        public static final int update_releasenote_textsize = 2131100423;
        public static final int update_scroll_height = 2131100424;
        public static final int update_title_height = 2131100426;
        public static final int update_width = 2131100427;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int bg_dialog_loading = 2131165307;
        public static final int dialog_loading1 = 2131165448;
        public static final int dialog_loading10 = 2131165449;
        public static final int dialog_loading11 = 2131165450;
        public static final int dialog_loading12 = 2131165451;
        public static final int dialog_loading2 = 2131165452;
        public static final int dialog_loading3 = 2131165453;
        public static final int dialog_loading4 = 2131165454;
        public static final int dialog_loading5 = 2131165455;
        public static final int dialog_loading6 = 2131165456;
        public static final int dialog_loading7 = 2131165457;
        public static final int dialog_loading8 = 2131165458;
        public static final int dialog_loading9 = 2131165459;
        public static final int ok_icon = 2131165647;
        public static final int selector_button_blue = 2131165667;
        public static final int selector_button_white = 2131165668;
        public static final int warning_icon = 2131165978;

        private drawable() {
        }
    }

    public static final class layout {
        public static final int checking_update_dialog = 2131361887;
        public static final int update_dialog = 2131362057;

        private layout() {
        }
    }

    public static final class id {
        public static final int butnCancel = 2131230825;
        public static final int butnOk = 2131230826;
        public static final int image = 2131231022;
        public static final int net_notify = 2131231174;
        public static final int releaseNote = 2131231234;
        public static final int text = 2131231384;

        private id() {
        }
    }

    public static final class integer {
        public static final int ringing_frame_duration = 2131296261;

        private integer() {
        }
    }

    public static final class string {
        public static final int app_name = 2131493003;
        public static final int downloading = 2131493144;
        public static final int btn_cancel = 2131493076;
        public static final int btn_confirm = 2131493077;
        public static final int checking_update = 2131493092;
        public static final int check_update_error = 2131493091;
        public static final int found_new_version = 2131493171;
        public static final int download_fail = 2131493140;
        public static final int no_new_version = 2131493273;
        public static final int using_mobile_net = 2131494194;

        private string() {
        }
    }

    public static final class style {
        public static final int ButtonBlueStyle = 2131558584;
        public static final int ButtonWhiteStyle = 2131558585;
        public static final int dialog_content_text = 2131558813;

        private style() {
        }
    }

    public static final class color {
        public static final int base_bg = 2131034152;
        public static final int button_blue_disable = 2131034213;
        public static final int button_blue_normal = 2131034214;
        public static final int button_blue_pressed = 2131034215;
        public static final int button_white_pressed = 2131034221;
        public static final int list_press = 2131034249;
        public static final int opal = 2131034271;
        public static final int red = 2131034289;
        public static final int text_white = 2131034316;

        private color() {
        }
    }

}
