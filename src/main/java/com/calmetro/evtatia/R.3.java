package com.calmetro.evtatia;

public final class R {

	public static final class layout {
		public static final int ac_image_grid = 0x7f030000;

		public static final int activity_account_bound = 0x7f030001;

		public static final int activity_account_center = 0x7f030002;

		public static final int activity_add_alipay = 0x7f030003;

		public static final int activity_add_bank_card = 0x7f030004;

		public static final int activity_add_feed = 0x7f030005;

		public static final int activity_album_details = 0x7f030006;

		public static final int activity_ask = 0x7f030007;

		public static final int activity_base_feeds = 0x7f030008;

		public static final int activity_baselist_with_search = 0x7f030009;

		public static final int activity_baseuserlist = 0x7f03000a;

		public static final int activity_cache_setting = 0x7f03000b;
		
		public static final int activity_capture = 0x7f03000c;

		public static final int activity_comment_album = 0x7f03000d;

		public static final int activity_competitions = 0x7f03000e;

		public static final int activity_conversation = 0x7f03000f;

		public static final int activity_details = 0x7f030010;

		public static final int activity_favorite = 0x7f030011;

		public static final int activity_feed_add_workinfo = 0x7f030012;

		public static final int activity_feed_detail = 0x7f030013;

		public static final int activity_feed_detail_no_media = 0x7f030014;

		public static final int activity_feed_video = 0x7f030015;

		public static final int activity_feedback = 0x7f030016;

		public static final int activity_findpwd = 0x7f030017;

		public static final int activity_fragment_container = 0x7f030018;

		public static final int activity_fragment_test = 0x7f030019;

		public static final int activity_fullscreen_picture = 0x7f03001a;

		public static final int activity_fullscreen_video = 0x7f03001b;

		public static final int activity_game_novice_guide = 0x7f03001c;

		public static final int activity_guitar_game = 0x7f03001d;

		public static final int activity_guitar_six_line_modes = 0x7f03001e;

		public static final int activity_individual_signature_setting = 0x7f03001f;

		public static final int activity_invitation_friend = 0x7f030020;

		public static final int activity_judge_apply = 0x7f030021;

		public static final int activity_labels_course = 0x7f030022;

		public static final int activity_labels_song = 0x7f030023;

		public static final int activity_labels_song_other = 0x7f030024;

		public static final int activity_login = 0x7f030025;

		public static final int activity_login_account = 0x7f030026;

		public static final int activity_main = 0x7f030027;

		public static final int activity_message = 0x7f030028;

		public static final int activity_message_details = 0x7f030029;

		public static final int activity_mic_latency = 0x7f03002a;

		public static final int activity_msg_setting = 0x7f03002b;

		public static final int activity_my_class = 0x7f03002c;

		public static final int activity_my_wallet = 0x7f03002d;

		public static final int activity_my_wallet_withdraw_cash = 0x7f03002e;

		public static final int activity_notice_list = 0x7f03002f;

		public static final int activity_of_mine = 0x7f030030;

		public static final int activity_pay = 0x7f030031;

		public static final int activity_photo_gride = 0x7f030032;

		public static final int activity_pick_at_user = 0x7f030033;

		public static final int activity_profile_completed = 0x7f030034;

		public static final int activity_qa_buy = 0x7f030035;

		public static final int activity_qa_detail = 0x7f030036;

		public static final int activity_qr_main = 0x7f030037;

		public static final int activity_qrcode = 0x7f030038;

		public static final int activity_quora = 0x7f030039;

		public static final int activity_rank_history = 0x7f03003a;

		public static final int activity_rating_teacher = 0x7f03003b;

		public static final int activity_record_audio = 0x7f03003c;

		public static final int activity_recycler = 0x7f03003d;

		public static final int activity_regist = 0x7f03003e;

		public static final int activity_search = 0x7f03003f;

		public static final int activity_search_main = 0x7f030040;

		public static final int activity_setting = 0x7f030041;

		public static final int activity_setting_change_password = 0x7f030042;

		public static final int activity_setting_nick_name = 0x7f030043;

		public static final int activity_setting_remind = 0x7f030044;

		public static final int activity_setting_remind_action = 0x7f030045;

		public static final int activity_setting_sex = 0x7f030046;

		public static final int activity_settings_about_us = 0x7f030047;

		public static final int activity_simple_web = 0x7f030048;

		public static final int activity_song = 0x7f030049;

		public static final int activity_teacher_apply = 0x7f03004a;

		public static final int activity_test_for_unity = 0x7f03004b;

		public static final int activity_tool_metronome = 0x7f03004c;

		public static final int activity_tool_tuner = 0x7f03004d;

		public static final int activity_tool_tuner_port = 0x7f03004e;

		public static final int activity_user_profile = 0x7f03004f;

		public static final int activity_users_near = 0x7f030050;

		public static final int activity_wallet_banks = 0x7f030051;

		public static final int activity_wallet_maunal_audit = 0x7f030052;

		public static final int activity_web_guide = 0x7f030053;

		public static final int activity_web_page = 0x7f030054;

		public static final int activity_wechat_capture = 0x7f030055;

		public static final int activity_welcome = 0x7f030056;

		public static final int activity_work_recycler = 0x7f030057;

		public static final int adapter_advertise_item = 0x7f030058;

		public static final int adapter_album = 0x7f030059;

		public static final int adapter_album_content_item = 0x7f03005a;

		public static final int adapter_album_favorite = 0x7f03005b;

		public static final int adapter_album_part_title = 0x7f03005c;

		public static final int adapter_album_title = 0x7f03005d;

		public static final int adapter_column_feed_item = 0x7f03005e;

		public static final int adapter_course = 0x7f03005f;

		public static final int adapter_course_teacher_record = 0x7f030060;

		public static final int adapter_district = 0x7f030061;

		public static final int adapter_feed_item = 0x7f030062;

		public static final int adapter_friends_near = 0x7f030063;

		public static final int adapter_invitate_code = 0x7f030064;

		public static final int adapter_item_image_checker = 0x7f030065;

		public static final int adapter_item_measure = 0x7f030066;

		public static final int adapter_labels_all = 0x7f030067;

		public static final int adapter_labels_course = 0x7f030068;

		public static final int adapter_labels_course2 = 0x7f030069;

		public static final int adapter_labels_song = 0x7f03006a;

		public static final int adapter_me_course = 0x7f03006b;

		public static final int adapter_me_recorders = 0x7f03006c;

		public static final int adapter_me_song = 0x7f03006d;

		public static final int adapter_message_list = 0x7f03006e;

		public static final int adapter_message_reciver = 0x7f03006f;

		public static final int adapter_message_sender = 0x7f030070;

		public static final int adapter_message_tip = 0x7f030071;

		public static final int adapter_metronome_voice = 0x7f030072;

		public static final int adapter_opus_album = 0x7f030073;

		public static final int adapter_opus_commodity = 0x7f030074;

		public static final int adapter_opus_master = 0x7f030075;

		public static final int adapter_pop_image_group = 0x7f030076;

		public static final int adapter_rank_history = 0x7f030077;

		public static final int adapter_rank_judge_item = 0x7f030078;

		public static final int adapter_rank_user = 0x7f030079;

		public static final int adapter_record_course_item = 0x7f03007a;

		public static final int adapter_record_course_item_sub = 0x7f03007b;

		public static final int adapter_search_history = 0x7f03007c;

		public static final int adapter_simple_text = 0x7f03007d;

		public static final int adapter_simple_text_center = 0x7f03007e;

		public static final int adapter_simple_text_center_top_divider = 0x7f03007f;

		public static final int adapter_simple_text_tab_with_divider = 0x7f030080;

		public static final int adapter_simple_text_title = 0x7f030081;

		public static final int adapter_song = 0x7f030082;

		public static final int adapter_song_of_mine = 0x7f030083;

		public static final int adapter_teacher_comment_from_student = 0x7f030084;

		public static final int adapter_teacher_intruduce = 0x7f030085;

		public static final int adapter_work_item_grid = 0x7f030086;

		public static final int add_feed_popup = 0x7f030087;

		public static final int add_feed_tag = 0x7f030088;

		public static final int answer_item_pics = 0x7f030089;

		public static final int answer_item_text = 0x7f03008a;

		public static final int answer_item_video = 0x7f03008b;

		public static final int answer_item_voice = 0x7f03008c;

		public static final int az = 0x7f03008d;

		public static final int base_list_fragment = 0x7f03008e;

		public static final int biaoqing_grid = 0x7f03008f;

		public static final int chat_icon_grid_item = 0x7f030090;

		public static final int collapsible_textview = 0x7f030091;

		public static final int comment_menu = 0x7f030092;

		public static final int comment_menu_my = 0x7f030093;

		public static final int comment_row = 0x7f030094;

		public static final int course_grid_item = 0x7f030095;

		public static final int dialog_activity_birthday_picker = 0x7f030096;

		public static final int dialog_activity_game_result = 0x7f030097;

		public static final int dialog_activity_image_selector = 0x7f030098;

		public static final int dialog_activity_time_picker = 0x7f030099;

		public static final int dialog_az = 0x7f03009a;

		public static final int dialog_city_picker = 0x7f03009b;

		public static final int dialog_confirm = 0x7f03009c;

		public static final int dialog_course_menu = 0x7f03009d;

		public static final int dialog_hongbao = 0x7f03009e;

		public static final int dialog_open_lock = 0x7f03009f;

		public static final int dialog_play_result = 0x7f0300a0;

		public static final int dialog_progress = 0x7f0300a1;

		public static final int dialog_remind = 0x7f0300a2;

		public static final int dialog_remind2 = 0x7f0300a3;

		public static final int dialog_share = 0x7f0300a4;

		public static final int dialog_sign = 0x7f0300a5;

		public static final int dialog_update_app = 0x7f0300a6;

		public static final int dialog_update_remind = 0x7f0300a7;

		public static final int dialog_vote = 0x7f0300a8;

		public static final int dialog_work_action = 0x7f0300a9;

		public static final int dropdown_item_1line = 0x7f0300aa;

		public static final int ease_activity_baidumap = 0x7f0300ab;

		public static final int ease_activity_show_big_image = 0x7f0300ac;

		public static final int ease_activity_show_file = 0x7f0300ad;

		public static final int ease_alert_dialog = 0x7f0300ae;

		public static final int ease_chat_menu_item = 0x7f0300af;

		public static final int ease_chat_message_list = 0x7f0300b0;

		public static final int ease_commom_back_btn = 0x7f0300b1;

		public static final int ease_conversation_item = 0x7f0300b2;

		public static final int ease_emojicon = 0x7f0300b3;

		public static final int ease_expression_gridview = 0x7f0300b4;

		public static final int ease_fragment_chat = 0x7f0300b5;

		public static final int ease_fragment_contact_list = 0x7f0300b6;

		public static final int ease_fragment_conversation_list = 0x7f0300b7;

		public static final int ease_layout_chat_primary_menu = 0x7f0300b8;

		public static final int ease_layout_emojicon_menu = 0x7f0300b9;

		public static final int ease_row_big_expression = 0x7f0300ba;

		public static final int ease_row_chat_history = 0x7f0300bb;

		public static final int ease_row_contact = 0x7f0300bc;

		public static final int ease_row_expression = 0x7f0300bd;

		public static final int ease_row_received_bigexpression = 0x7f0300be;

		public static final int ease_row_received_file = 0x7f0300bf;

		public static final int ease_row_received_location = 0x7f0300c0;

		public static final int ease_row_received_message = 0x7f0300c1;

		public static final int ease_row_received_picture = 0x7f0300c2;

		public static final int ease_row_received_video = 0x7f0300c3;

		public static final int ease_row_received_video_call = 0x7f0300c4;

		public static final int ease_row_received_voice = 0x7f0300c5;

		public static final int ease_row_received_voice_call = 0x7f0300c6;

		public static final int ease_row_sent_bigexpression = 0x7f0300c7;

		public static final int ease_row_sent_file = 0x7f0300c8;

		public static final int ease_row_sent_location = 0x7f0300c9;

		public static final int ease_row_sent_message = 0x7f0300ca;

		public static final int ease_row_sent_picture = 0x7f0300cb;

		public static final int ease_row_sent_video = 0x7f0300cc;

		public static final int ease_row_sent_video_call = 0x7f0300cd;

		public static final int ease_row_sent_voice = 0x7f0300ce;

		public static final int ease_row_sent_voice_call = 0x7f0300cf;

		public static final int ease_scroll_tab_item = 0x7f0300d0;

		public static final int ease_search_bar = 0x7f0300d1;

		public static final int ease_search_bar_with_padding = 0x7f0300d2;

		public static final int ease_showvideo_activity = 0x7f0300d3;

		public static final int ease_widget_chat_input_menu = 0x7f0300d4;

		public static final int ease_widget_chat_primary_menu = 0x7f0300d5;

		public static final int ease_widget_contact_list = 0x7f0300d6;

		public static final int ease_widget_emojicon = 0x7f0300d7;

		public static final int ease_widget_emojicon_tab_bar = 0x7f0300d8;

		public static final int ease_widget_switch_button = 0x7f0300d9;

		public static final int ease_widget_title_bar = 0x7f0300da;

		public static final int ease_widget_voice_recorder = 0x7f0300db;

		public static final int em_activity_add_contact = 0x7f0300dc;

		public static final int em_activity_black_list = 0x7f0300dd;

		public static final int em_activity_chat = 0x7f0300de;

		public static final int em_activity_choosevideoactivity = 0x7f0300df;

		public static final int em_activity_diagnose = 0x7f0300e0;

		public static final int em_activity_edit = 0x7f0300e1;

		public static final int em_activity_group_blacklist = 0x7f0300e2;

		public static final int em_activity_group_details = 0x7f0300e3;

		public static final int em_activity_group_pick_contacts = 0x7f0300e4;

		public static final int em_activity_group_search_message = 0x7f0300e5;

		public static final int em_activity_group_simle_details = 0x7f0300e6;

		public static final int em_activity_login = 0x7f0300e7;

		public static final int em_activity_main = 0x7f0300e8;

		public static final int em_activity_new_friends_msg = 0x7f0300e9;

		public static final int em_activity_new_group = 0x7f0300ea;

		public static final int em_activity_offline_push = 0x7f0300eb;

		public static final int em_activity_pick_contact_no_checkbox = 0x7f0300ec;

		public static final int em_activity_public_groups = 0x7f0300ed;

		public static final int em_activity_public_groups_search = 0x7f0300ee;

		public static final int em_activity_register = 0x7f0300ef;

		public static final int em_activity_show_file = 0x7f0300f0;

		public static final int em_activity_splash = 0x7f0300f1;

		public static final int em_activity_user_profile = 0x7f0300f2;

		public static final int em_activity_video_call = 0x7f0300f3;

		public static final int em_activity_voice_call = 0x7f0300f4;

		public static final int em_chat_neterror_item = 0x7f0300f5;

		public static final int em_choose_griditem = 0x7f0300f6;

		public static final int em_contacts_header = 0x7f0300f7;

		public static final int em_context_menu_for_image = 0x7f0300f8;

		public static final int em_context_menu_for_location = 0x7f0300f9;

		public static final int em_context_menu_for_text = 0x7f0300fa;

		public static final int em_context_menu_for_video = 0x7f0300fb;

		public static final int em_context_menu_for_voice = 0x7f0300fc;

		public static final int em_fragment_chat = 0x7f0300fd;

		public static final int em_fragment_chatroom = 0x7f0300fe;

		public static final int em_fragment_contact_list = 0x7f0300ff;

		public static final int em_fragment_conversation_list = 0x7f030100;

		public static final int em_fragment_conversation_settings = 0x7f030101;

		public static final int em_fragment_groups = 0x7f030102;

		public static final int em_fragment_robots = 0x7f030103;

		public static final int em_grid = 0x7f030104;

		public static final int em_image_grid_fragment = 0x7f030105;

		public static final int em_image_grid_fragment_plus = 0x7f030106;

		public static final int em_layout_loading_data = 0x7f030107;

		public static final int em_listview_footer_view = 0x7f030108;

		public static final int em_logout_actionsheet = 0x7f030109;

		public static final int em_main_botton_tab = 0x7f03010a;

		public static final int em_main_init_view = 0x7f03010b;

		public static final int em_recorder_activity = 0x7f03010c;

		public static final int em_row_add_group = 0x7f03010d;

		public static final int em_row_contact_with_checkbox = 0x7f03010e;

		public static final int em_row_group = 0x7f03010f;

		public static final int em_row_invite_msg = 0x7f030110;

		public static final int em_row_robots = 0x7f030111;

		public static final int em_row_search_message = 0x7f030112;

		public static final int em_search_bar_with_padding = 0x7f030113;

		public static final int em_widget_contact_item = 0x7f030114;

		public static final int feed_cover_imageview = 0x7f030115;

		public static final int feed_detail_content_item = 0x7f030116;

		public static final int feed_detail_head_item = 0x7f030117;

		public static final int feed_detail_item = 0x7f030118;

		public static final int feed_detail_item_video = 0x7f030119;

		public static final int feed_main_fragment = 0x7f03011a;

		public static final int feed_menu_layout = 0x7f03011b;

		public static final int feed_menu_my_layout = 0x7f03011c;

		public static final int fragment_commercial_city = 0x7f03011d;

		public static final int fragment_details_part = 0x7f03011e;

		public static final int fragment_details_top = 0x7f03011f;

		public static final int fragment_discovery = 0x7f030120;

		public static final int fragment_guitar_classes = 0x7f030121;

		public static final int fragment_guitar_practice_imp = 0x7f030122;

		public static final int fragment_guitar_song = 0x7f030123;

		public static final int fragment_mime = 0x7f030124;

		public static final int fragment_pager = 0x7f030125;

		public static final int fragment_qa_setting = 0x7f030126;

		public static final int fragment_rank = 0x7f030127;

		public static final int fragment_rank_header = 0x7f030128;

		public static final int fragment_teacher_info = 0x7f030129;

		public static final int fragment_teacher_list = 0x7f03012a;

		public static final int fragment_tool = 0x7f03012b;

		public static final int fragment_userprofile_of_mine = 0x7f03012c;

		public static final int fragment_web_class = 0x7f03012d;

		public static final int framgent_guitar_practice = 0x7f03012e;

		public static final int immersive_mode_actionbar = 0x7f03012f;

		public static final int item_comment_head = 0x7f030130;

		public static final int item_download_lesson = 0x7f030131;

		public static final int item_face_edit_page_view = 0x7f030132;

		public static final int item_face_select_item = 0x7f030133;

		public static final int item_search_key = 0x7f030134;

		public static final int jpush_popwin_layout = 0x7f030135;

		public static final int jpush_webview_layout = 0x7f030136;

		public static final int label = 0x7f030137;

		public static final int layout_base_list = 0x7f030138;

		public static final int layout_base_recycler = 0x7f030139;

		public static final int layout_recycler = 0x7f03013a;

		public static final int layout_recycler_asshildscroll = 0x7f03013b;

		public static final int layout_recycler_with_swipe = 0x7f03013c;

		public static final int layout_tool_popup = 0x7f03013d;

		public static final int ll_tags = 0x7f03013e;

		public static final int load_item = 0x7f03013f;

		public static final int load_more = 0x7f030140;

		public static final int load_more_with_divider = 0x7f030141;

		public static final int media_controller = 0x7f030142;

		public static final int menu_popup_container = 0x7f030143;

		public static final int menu_show_layout = 0x7f030144;

		public static final int my_qa_list_item = 0x7f030145;

		public static final int notice_list_item = 0x7f030146;

		public static final int notification_player = 0x7f030147;

		public static final int notification_player_low = 0x7f030148;

		public static final int notify_msg_layout = 0x7f030149;

		public static final int notify_setting_layout = 0x7f03014a;

		public static final int pic_grid_item = 0x7f03014b;

		public static final int pop_feed_menu_tab_item = 0x7f03014c;

		public static final int pop_game_jump = 0x7f03014d;

		public static final int pop_game_mode = 0x7f03014e;

		public static final int pop_game_settings = 0x7f03014f;

		public static final int pop_game_speed = 0x7f030150;

		public static final int pop_game_tracks = 0x7f030151;

		public static final int pop_game_tracks_item = 0x7f030152;

		public static final int popup_pay_choose = 0x7f030153;

		public static final int profile_content_view = 0x7f030154;

		public static final int profile_head_view = 0x7f030155;

		public static final int profile_menu = 0x7f030156;

		public static final int profile_zoom_view = 0x7f030157;

		public static final int qa_teacher_income_record = 0x7f030158;

		public static final int qa_user_expense_record = 0x7f030159;

		public static final int qadetail_item_pic = 0x7f03015a;

		public static final int qadetail_item_text = 0x7f03015b;

		public static final int qadetail_item_video = 0x7f03015c;

		public static final int qadetail_item_voice = 0x7f03015d;

		public static final int quora_fragment_main = 0x7f03015e;

		public static final int recorder_activity = 0x7f03015f;

		public static final int recorder_activity_height_version = 0x7f030160;

		public static final int recorder_activity_height_version_without_navigationbar = 0x7f030161;

		public static final int recycler_pic_head = 0x7f030162;

		public static final int recycler_pics_header = 0x7f030163;

		public static final int replay_status_bar = 0x7f030164;

		public static final int root_pull_to_zoom_scroll_view = 0x7f030165;

		public static final int row_multiphoto_item = 0x7f030166;

		public static final int rx_style_dialog = 0x7f030167;

		public static final int rx_style_dialog_middle = 0x7f030168;

		public static final int rx_style_dialog_right = 0x7f030169;

		public static final int selection_list_layout = 0x7f03016a;

		public static final int selector_list_item = 0x7f03016b;

		public static final int simple_indicator_pager = 0x7f03016c;

		public static final int simple_list = 0x7f03016d;

		public static final int simple_recyler = 0x7f03016e;

		public static final int simple_refresh_list = 0x7f03016f;

		public static final int simple_refresh_recycler = 0x7f030170;

		public static final int simple_tab_pager = 0x7f030171;

		public static final int splash_ad_layout = 0x7f030172;

		public static final int swipe_layout_delete = 0x7f030173;

		public static final int tag_list_item = 0x7f030174;

		public static final int tb_munion_aditem = 0x7f030175;

		public static final int tb_munion_adview = 0x7f030176;

		public static final int teacher_list_item = 0x7f030177;

		public static final int test_activity = 0x7f030178;

		public static final int text_tab_layout = 0x7f030179;

		public static final int unread_badge = 0x7f03017a;

		public static final int user_list_item = 0x7f03017b;

		public static final int user_profile_fragment = 0x7f03017c;

		public static final int user_profile_fragment_height_version = 0x7f03017d;

		public static final int video_progress = 0x7f03017e;

		public static final int view_actionbar = 0x7f03017f;

		public static final int view_actionbar_gradient = 0x7f030180;

		public static final int view_actionbar_guitar_practise = 0x7f030181;

		public static final int view_actionbar_transparent = 0x7f030182;

		public static final int view_add_item = 0x7f030183;

		public static final int view_album_group_divider = 0x7f030184;

		public static final int view_bank_add = 0x7f030185;

		public static final int view_face_edit_keyboard = 0x7f030186;

		public static final int view_guitar_play_time_check = 0x7f030187;

		public static final int view_pic = 0x7f030188;

		public static final int view_pop_list = 0x7f030189;

		public static final int view_practice_course = 0x7f03018a;

		public static final int view_practice_course_item = 0x7f03018b;

		public static final int view_practice_new = 0x7f03018c;

		public static final int view_practice_pager = 0x7f03018d;

		public static final int view_practice_pager_pic = 0x7f03018e;

		public static final int view_practice_pager_point = 0x7f03018f;

		public static final int view_practice_songs = 0x7f030190;

		public static final int view_practice_teacher = 0x7f030191;

		public static final int view_practice_teacher_item = 0x7f030192;

		public static final int view_rating = 0x7f030193;

		public static final int view_wallet_bank = 0x7f030194;

		public static final int works_list_item = 0x7f030195;

		public static final int z_footer_view = 0x7f030196;

		public static final int zhou_file_list_item = 0x7f030197;

		public static final int zhou_file_selector = 0x7f030198;
	}
	
	public static final class integer {
		public static final int nick_name_length = 0x7f0d0000 - 0x30000;

		public static final int Cy_local_server = 0x7f0a0001;

		public static final int Zq_local_server = 0x7f0a0002;

		public static final int api_server = 0x7f0a0003;

		public static final int cdn_server = 0x7f0a0004;

		public static final int ceshi_server = 0x7f0a0005;

		public static final int default_circle_indicator_orientation = 0x7f0a0006;

		public static final int google_play_services_version = 0x7f0a0007;

		public static final int local_server = 0x7f0a0008;

		public static final int sound_wave_anim_duration = 0x7f0a0009;
	}
	
	public static final class id {
		public static final int NO = 0x7f0d027f;

		public static final int ab = 0x7f0d0131;

		public static final int ab_menu = 0x7f0d00ab;

		public static final int ab_options = 0x7f0d0138;

		public static final int ab_refresh = 0x7f0d013b;

		public static final int ab_search = 0x7f0d0139;

		public static final int ab_settings = 0x7f0d013a;

		public static final int ab_tv_comp = 0x7f0d0137;

		public static final int aboutus = 0x7f0d01c7;

		public static final int account = 0x7f0d004f;

		public static final int actionbar = 0x7f0d0037;

		public static final int actionbarLayoutId = 0x7f0d0460;

		public static final int actionbar_az = 0x7f0d0128;

		public static final int actionbar_back = 0x7f0d0038;

		public static final int actionbar_count = 0x7f0d045b;

		public static final int actionbar_left_container = 0x7f0d0132;

		public static final int actionbar_left_container_second = 0x7f0d0504;

		public static final int actionbar_left_imgicon = 0x7f0d0456;

		public static final int actionbar_left_imgicon_second = 0x7f0d0505;
	}
	
}
