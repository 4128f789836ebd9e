package com.baidu.autoupdatesdk;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int bdp_dark_gray = 2131099688;
        public static final int bdp_deep_gray = 2131099689;
        public static final int bdp_white = 2131099690;

        private color() {
        }
    }

    public static final class drawable {
        public static final int bdp_update_bg_dialog_bg_white = 2131230819;
        public static final int bdp_update_bg_dialog_btn_blue = 2131230820;
        public static final int bdp_update_bg_dialog_btn_white = 2131230821;
        public static final int bdp_update_bg_dialog_content = 2131230822;
        public static final int bdp_update_bg_dialog_title = 2131230823;
        public static final int bdp_update_btn_blue_normal = 2131230824;
        public static final int bdp_update_btn_blue_pressed = 2131230825;
        public static final int bdp_update_btn_blue_selector = 2131230826;
        public static final int bdp_update_btn_font = 2131230827;
        public static final int bdp_update_icon_close = 2131230828;
        public static final int bdp_update_icon_warnning = 2131230829;
        public static final int bdp_update_img_tip = 2131230830;
        public static final int bdp_update_logo = 2131230831;
        public static final int bdp_update_progress_download = 2131230832;

        private drawable() {
        }
    }

    public static final class id {
        public static final int btnInstall = 2131296375;
        public static final int btnUpdate = 2131296378;
        public static final int btnUpdateRecommend = 2131296379;
        public static final int btn_a = 2131296380;
        public static final int btn_b = 2131296383;
        public static final int imgClose = 2131296549;
        public static final int imgIcon = 2131296550;
        public static final int txtCancel = 2131297096;
        public static final int txtIgnore = 2131297097;
        public static final int txt_content = 2131297099;
        public static final int txt_main_tip = 2131297100;
        public static final int txt_minor_tip = 2131297101;
        public static final int txt_title = 2131297102;
        public static final int vDivider = 2131297117;

        private id() {
        }
    }

    public static final class layout {
        public static final int bdp_update_activity_confirm_update = 2131492924;
        public static final int bdp_update_dialog_confirm_as = 2131492925;
        public static final int bdp_update_dialog_warnning = 2131492926;

        private layout() {
        }
    }

    public static final class string {
        public static final int bdp_update_action_install = 2131820589;
        public static final int bdp_update_action_update = 2131820590;
        public static final int bdp_update_action_update_by_as = 2131820591;
        public static final int bdp_update_as_action_cancel = 2131820592;
        public static final int bdp_update_as_action_install = 2131820593;
        public static final int bdp_update_as_download_complete = 2131820594;
        public static final int bdp_update_as_install_tip = 2131820595;
        public static final int bdp_update_as_notify_tip = 2131820596;
        public static final int bdp_update_as_notify_title = 2131820597;
        public static final int bdp_update_download_complete = 2131820598;
        public static final int bdp_update_download_main_tip = 2131820599;
        public static final int bdp_update_ignore = 2131820600;
        public static final int bdp_update_install_file_not_exist = 2131820601;
        public static final int bdp_update_install_main_tip = 2131820602;
        public static final int bdp_update_minor_tip = 2131820603;
        public static final int bdp_update_new_download = 2131820604;
        public static final int bdp_update_no_wifi_confirm_continue = 2131820605;
        public static final int bdp_update_no_wifi_confirm_stop = 2131820606;
        public static final int bdp_update_no_wifi_confirm_tip = 2131820607;
        public static final int bdp_update_request_net_error = 2131820608;
        public static final int bdp_update_tip_waiting = 2131820609;
        public static final int bdp_update_title_as = 2131820610;
        public static final int bdp_update_title_download = 2131820611;
        public static final int bdp_update_title_install = 2131820612;

        private string() {
        }
    }

    public static final class style {
        public static final int bdp_update_dialog_style = 2131886776;
        public static final int bdp_update_dialog_style_fullscreen = 2131886777;
        public static final int bdp_update_progress_download = 2131886778;

        private style() {
        }
    }

    public static final class xml {
        public static final int bdp_update_filepaths = 2132017152;

        private xml() {
        }
    }
}
