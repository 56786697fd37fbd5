package com.umeng.message.lib;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int emui_color_gray_1 = 2131034321;
        public static final int emui_color_gray_10 = 2131034322;
        public static final int emui_color_gray_7 = 2131034323;
        public static final int upsdk_color_gray_1 = 2131034634;
        public static final int upsdk_color_gray_10 = 2131034635;
        public static final int upsdk_color_gray_7 = 2131034636;

        private color() {
        }
    }

    public static final class dimen {
        public static final int upsdk_margin_l = 2131100049;
        public static final int upsdk_margin_m = 2131100050;
        public static final int upsdk_margin_xs = 2131100051;
        public static final int upsdk_master_body_2 = 2131100052;
        public static final int upsdk_master_subtitle = 2131100053;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int upsdk_cancel_bg = 2131165569;
        public static final int upsdk_cancel_normal = 2131165570;
        public static final int upsdk_cancel_pressed_bg = 2131165571;
        public static final int upsdk_third_download_bg = 2131165572;

        private drawable() {
        }
    }

    public static final class id {

        public static final int action = 2131230788;
        public static final int allsize_textview = 2131230818;
        public static final int appsize_textview = 2131230823;
        public static final int cancel_bg = 2131230909;
        public static final int cancel_imageview = 2131230911;
        public static final int content_layout = 2131230948;
        public static final int content_textview = 2131230949;
        public static final int divider = 2131230989;
        public static final int download_info_progress = 2131230990;
        public static final int enable_service_text = 2131231014;
        public static final int hms_message_text = 2131231072;
        public static final int hms_progress_bar = 2131231073;
        public static final int hms_progress_text = 2131231074;
        public static final int name_layout = 2131231201;
        public static final int name_textview = 2131231202;
        public static final int notification_bar_image = 2131231209;
        public static final int notification_large_icon1 = 2131231210;
        public static final int notification_large_icon2 = 2131231211;
        public static final int notification_text = 2131231214;
        public static final int notification_title = 2131231215;
        public static final int scroll_layout = 2131231333;
        public static final int size_layout = 2131231386;
        public static final int third_app_dl_progress_text = 2131231479;
        public static final int third_app_dl_progressbar = 2131231480;
        public static final int third_app_warn_text = 2131231481;
        public static final int upush_notification1 = 2131231549;
        public static final int upush_notification2 = 2131231550;
        public static final int version_layout = 2131231567;
        public static final int version_textview = 2131231568;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_endisable_service = 2131427360;
        public static final int hms_download_progress = 2131427411;
        public static final int upsdk_app_dl_progress_dialog = 2131427521;
        public static final int upsdk_ota_update_view = 2131427522;
        public static final int upush_bar_image_notification = 2131427523;
        public static final int upush_notification = 2131427524;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131624047;
        public static final int hms_abort = 2131624261;
        public static final int hms_abort_message = 2131624262;
        public static final int hms_bindfaildlg_message = 2131624263;
        public static final int hms_bindfaildlg_title = 2131624264;
        public static final int hms_cancel = 2131624265;
        public static final int hms_check_failure = 2131624266;
        public static final int hms_checking = 2131624267;
        public static final int hms_confirm = 2131624268;
        public static final int hms_download_failure = 2131624269;
        public static final int hms_download_no_space = 2131624270;
        public static final int hms_download_retry = 2131624271;
        public static final int hms_downloading_loading = 2131624272;
        public static final int hms_install = 2131624273;
        public static final int hms_install_message = 2131624274;
        public static final int hms_is_spoof = 2131624275;
        public static final int hms_push_channel = 2131624276;
        public static final int hms_push_google = 2131624277;
        public static final int hms_push_vmall = 2131624278;
        public static final int hms_retry = 2131624279;
        public static final int hms_spoof_hints = 2131624280;
        public static final int hms_update = 2131624281;
        public static final int hms_update_continue = 2131624282;
        public static final int hms_update_message = 2131624283;
        public static final int hms_update_message_new = 2131624284;
        public static final int hms_update_nettype = 2131624285;
        public static final int hms_update_title = 2131624286;
        public static final int push_cat_body = 2131624460;
        public static final int push_cat_head = 2131624461;
        public static final int system_default_channel = 2131624585;
        public static final int upsdk_app_download_info_new = 2131624613;
        public static final int upsdk_app_download_installing = 2131624614;
        public static final int upsdk_app_size = 2131624615;
        public static final int upsdk_app_version = 2131624616;
        public static final int upsdk_appstore_install = 2131624617;
        public static final int upsdk_cancel = 2131624618;
        public static final int upsdk_checking_update_prompt = 2131624619;
        public static final int upsdk_choice_update = 2131624620;
        public static final int upsdk_detail = 2131624621;
        public static final int upsdk_getting_message_fail_prompt_toast = 2131624622;
        public static final int upsdk_mobile_dld_warn = 2131624623;
        public static final int upsdk_no_available_network_prompt_toast = 2131624624;
        public static final int upsdk_ota_app_name = 2131624625;
        public static final int upsdk_ota_cancel = 2131624626;
        public static final int upsdk_ota_force_cancel_new = 2131624627;
        public static final int upsdk_ota_notify_updatebtn = 2131624628;
        public static final int upsdk_ota_title = 2131624629;
        public static final int upsdk_storage_utils = 2131624630;
        public static final int upsdk_store_url = 2131624631;
        public static final int upsdk_third_app_dl_cancel_download_prompt_ex = 2131624632;
        public static final int upsdk_third_app_dl_install_failed = 2131624633;
        public static final int upsdk_third_app_dl_sure_cancel_download = 2131624634;
        public static final int upsdk_update_check_no_new_version = 2131624635;

        private string() {
        }
    }

    public static final class style {
        public static final int Base_Translucent = 2131689700;
        public static final int UPushNotifyActivity = 2131690001;

        private style() {
        }
    }

    public static final class xml {
        public static final int network_security_config = 2131820548;

        private xml() {
        }
    }
}
