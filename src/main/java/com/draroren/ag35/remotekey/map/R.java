package com.draroren.ag35.remotekey.map;

public final class R {
    private R () {
    }

    public static final class drawable {
        public static final int map_navi_end_point = 2131231172;
        public static final int map_navi_navi = 2131231173;
        public static final int map_navi_start_point = 2131231174;
        public static final int map_navi_walker = 2131231175;
        public static final int map_send2car_delete_selctor = 2131231177;
        public static final int map_send2car_locate_selctor = 2131231178;
        public static final int map_send2car_search_bg = 2131231179;
        public static final int map_send2car_search_keyword_bg = 2131231180;
        public static final int map_send2car_zoomin_bg = 2131231181;
        public static final int map_send2car_zoomout_bg = 2131231182;
        public static final int send2car_back = 2131231407;
        public static final int send2car_delete_blue_icon = 2131231408;
        public static final int send2car_delete_icon = 2131231409;
        public static final int send2car_locate = 2131231410;
        public static final int send2car_locate_blue = 2131231411;
        public static final int send2car_marker_icon = 2131231412;
        public static final int send2car_search_icon = 2131231413;
        public static final int send2car_send_icon = 2131231414;
        public static final int send2car_zoomin_normal = 2131231415;
        public static final int send2car_zoomin_pressed = 2131231416;
        public static final int send2car_zoomout_normal = 2131231417;
        public static final int send2car_zoomout_pressed = 2131231418;

        private drawable () {
        }
    }

    public static final class id {
        public static final int guide = 2131296566;
        public static final int item_address = 2131296601;
        public static final int item_distance = 2131296602;
        public static final int item_layout = 2131296603;
        public static final int item_send2car = 2131296605;
        public static final int item_title = 2131296606;
        public static final int loading_bar = 2131297347;
        public static final int map_poi_loadmore_progress = 2131297363;
        public static final int map_poi_loadmore_text = 2131297364;
        public static final int navi_bottom_layout = 2131297673;
        public static final int navi_btn_recalculate = 2131297674;
        public static final int navi_container = 2131297675;
        public static final int navi_img_navi = 2131297676;
        public static final int navi_txt_detail = 2131297677;
        public static final int navi_txt_walker = 2131297678;
        public static final int poi_empty_layout = 2131297724;
        public static final int send2car_back = 2131297790;
        public static final int send2car_delete = 2131297791;
        public static final int send2car_edittext = 2131297792;
        public static final int send2car_location = 2131297793;
        public static final int send2car_mapview = 2131297794;
        public static final int send2car_poi_address = 2131297795;
        public static final int send2car_poi_distance = 2131297796;
        public static final int send2car_poi_layout = 2131297797;
        public static final int send2car_poi_title = 2131297798;
        public static final int send2car_poi_txt = 2131297799;
        public static final int send2car_recyclerview = 2131297800;
        public static final int send2car_search_txt = 2131297801;
        public static final int send2car_zoomin = 2131297802;
        public static final int send2car_zoomout = 2131297803;
        public static final int separator = 2131297804;
        public static final int space = 2131297821;

        private id () {
        }
    }

    public static final class layout {
        public static final int map_activity_navi = 2131493172;
        public static final int map_frag_navi2car = 2131493173;
        public static final int map_frag_send2car = 2131493174;
        public static final int map_send2car_item = 2131493175;
        public static final int map_send2car_poi_empty_view = 2131493176;
        public static final int map_send2car_poi_load_more_footview = 2131493177;
        public static final int map_send2car_search_view = 2131493178;

        private layout () {
        }
    }

    public static final class style {
        public static final int map_customdialog_style = 2131887166;

        private style () {
        }
    }

    public static final class string {
        public static final int map_send2car_empty = 2131820708;
        public static final int map_send2car_hint = 2131820709;
        public static final int map_send2car_load_more = 2131820710;
        public static final int map_send2car_no_result = 2131820711;
        public static final int map_send2car_str_nearby = 2131820712;

        private string () {
        }
    }

    public static final class dimen {
        public static final int map_list_item_height = 2131165743;
        private dimen() {}
    }
}
