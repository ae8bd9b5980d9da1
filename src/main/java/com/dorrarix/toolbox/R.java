package com.dorrarix.toolbox;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int background_light = 0x7f05001f;
        public static int button_disabled_bg = 0x7f050028;
        public static int button_disabled_text = 0x7f050029;
        public static int button_secondary_bg = 0x7f05002c;
        public static int button_secondary_text = 0x7f05002d;
        public static int error = 0x7f05005e;
        public static int on_primary = 0x7f0502d7;
        public static int success = 0x7f0502e6;
        public static int surface_light = 0x7f0502e7;
        public static int text_primary = 0x7f0502ee;
        public static int text_secondary = 0x7f0502ef;
        public static int toss_blue = 0x7f0502f2;
        public static int toss_blue_dark = 0x7f0502f3;
    }

    public static final class drawable {
        private drawable() {}

        public static int bg_app_icon = 0x7f070079;
        public static int bg_red_dot = 0x7f07007a;
        public static int bg_version_badge = 0x7f07007b;
        public static int ic_arrow_back = 0x7f070089;
        public static int ic_chevron_right = 0x7f070091;
        public static int ic_file = 0x7f070094;
        public static int ic_folder = 0x7f070095;
        public static int ic_launcher_background = 0x7f070097;
        public static int ic_launcher_foreground = 0x7f070098;
        public static int ic_refresh = 0x7f0700a0;
        public static int ic_share = 0x7f0700a2;
        public static int ic_usb = 0x7f0700a3;
        public static int ic_view_grid = 0x7f0700a4;
        public static int ic_view_list = 0x7f0700a5;
    }

    public static final class id {
        private id() {}

        public static int btn_action = 0x7f080058;
        public static int btn_back = 0x7f080059;
        public static int btn_call = 0x7f08005a;
        public static int btn_clear = 0x7f08005b;
        public static int btn_copy = 0x7f08005c;
        public static int btn_delete = 0x7f08005d;
        public static int btn_dest = 0x7f08005e;
        public static int btn_download = 0x7f08005f;
        public static int btn_eject = 0x7f080060;
        public static int btn_grant = 0x7f080061;
        public static int btn_help_call = 0x7f080062;
        public static int btn_help_kakao = 0x7f080063;
        public static int btn_help_sms = 0x7f080064;
        public static int btn_kakao = 0x7f080065;
        public static int btn_move = 0x7f080066;
        public static int btn_open = 0x7f080067;
        public static int btn_refresh = 0x7f080068;
        public static int btn_retry = 0x7f080069;
        public static int btn_send_sms = 0x7f08006a;
        public static int btn_share = 0x7f08006b;
        public static int btn_sort = 0x7f08006c;
        public static int btn_submit_comment = 0x7f08006d;
        public static int btn_uninstall = 0x7f08006e;
        public static int btn_up = 0x7f08006f;
        public static int btn_view_mode = 0x7f080070;
        public static int card_file_manager = 0x7f080073;
        public static int checkbox = 0x7f08007b;
        public static int et_comment = 0x7f0800b7;
        public static int et_message = 0x7f0800b8;
        public static int et_nickname = 0x7f0800b9;
        public static int et_sender = 0x7f0800ba;
        public static int file_container = 0x7f0800bf;
        public static int fragment_container = 0x7f0800cd;
        public static int iv_chevron = 0x7f0800e9;
        public static int iv_icon = 0x7f0800ea;
        public static int layout_error = 0x7f0800ef;
        public static int layout_no_permission = 0x7f0800f0;
        public static int layout_transfer = 0x7f0800f1;
        public static int layout_usb = 0x7f0800f2;
        public static int ll_changelog = 0x7f0800fb;
        public static int ll_comments = 0x7f0800fc;
        public static int progress_install = 0x7f080169;
        public static int progress_loading = 0x7f08016a;
        public static int rv_apps = 0x7f080176;
        public static int rv_ebooks = 0x7f080177;
        public static int rv_files = 0x7f080178;
        public static int storage_bar = 0x7f0801ad;
        public static int tab_catalog = 0x7f0801b2;
        public static int tab_contact = 0x7f0801b3;
        public static int tab_ebook = 0x7f0801b4;
        public static int tab_help = 0x7f0801b5;
        public static int tab_uninstall = 0x7f0801b6;
        public static int tv_app_name = 0x7f0801e4;
        public static int tv_app_version = 0x7f0801e5;
        public static int tv_changelog = 0x7f0801e6;
        public static int tv_changelog_empty = 0x7f0801e7;
        public static int tv_changelog_label = 0x7f0801e8;
        public static int tv_comments_empty = 0x7f0801e9;
        public static int tv_comments_title = 0x7f0801ea;
        public static int tv_date = 0x7f0801eb;
        public static int tv_desc = 0x7f0801ec;
        public static int tv_description = 0x7f0801ed;
        public static int tv_empty = 0x7f0801ee;
        public static int tv_error = 0x7f0801ef;
        public static int tv_filter_unanswered = 0x7f0801f0;
        public static int tv_help_title = 0x7f0801f1;
        public static int tv_icon = 0x7f0801f2;
        public static int tv_install_count = 0x7f0801f3;
        public static int tv_lang = 0x7f0801f4;
        public static int tv_meta = 0x7f0801f5;
        public static int tv_name = 0x7f0801f6;
        public static int tv_nickname = 0x7f0801f7;
        public static int tv_package = 0x7f0801f8;
        public static int tv_path = 0x7f0801f9;
        public static int tv_selection = 0x7f0801fa;
        public static int tv_status = 0x7f0801fb;
        public static int tv_storage = 0x7f0801fc;
        public static int tv_subtitle = 0x7f0801fd;
        public static int tv_text = 0x7f0801fe;
        public static int tv_title = 0x7f0801ff;
        public static int tv_transfer = 0x7f080200;
        public static int tv_usb = 0x7f080201;
        public static int tv_version_info = 0x7f080202;
        public static int tv_version_small = 0x7f080203;
        public static int v_update_dot = 0x7f080209;
    }

    public static final class layout {
        private layout() {}

        public static int activity_detail = 0x7f0b001c;
        public static int activity_file_manager = 0x7f0b001d;
        public static int activity_main = 0x7f0b001e;
        public static int fragment_catalog = 0x7f0b002f;
        public static int fragment_contact = 0x7f0b0030;
        public static int fragment_ebook = 0x7f0b0031;
        public static int fragment_file = 0x7f0b0032;
        public static int fragment_help = 0x7f0b0033;
        public static int fragment_uninstall = 0x7f0b0034;
        public static int item_app = 0x7f0b0037;
        public static int item_app_grid = 0x7f0b0038;
        public static int item_comment = 0x7f0b0039;
        public static int item_ebook = 0x7f0b003a;
        public static int item_file = 0x7f0b003b;
        public static int item_installed_app = 0x7f0b003c;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_round = 0x7f0d0001;
    }

    public static final class string {
        private string() {}

        public static int app_name = 0x7f0f001c;
    }

    public static final class style {
        private style() {}

        public static int App_Button = 0x7f10000b;
        public static int App_CardView = 0x7f10000c;
        public static int AppTitle = 0x7f10000d;
        public static int Theme_EondToolbox = 0x7f10022a;
    }

    public static final class xml {
        private xml() {}

        public static int file_paths = 0x7f120000;
    }
}
