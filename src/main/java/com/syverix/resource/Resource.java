/*
 * Maps symbolic names to fixed int constants, sorted by kind into nested classes for drawables,
 * view ids, layouts, strings, styles and animations, plus an empty attr group. There are no
 * methods. Other code reads these fields directly, for example Resource.layout.slimes_main, and
 * passes the int wherever a numeric key is expected. All values in a group share one prefix in
 * their upper 16 bits: 0x7f02 for drawable, 0x7f07 for id, 0x7f03 for layout, 0x7f05 for string,
 * 0x7f06 for style and 0x7f04 for anim. Because the prefixes differ, no value appears in two
 * groups. Nothing here changes at run time, so no call order or shared state needs care.
 */
package com.syverix.resource;

/**
 * Declared final and holding only static nested classes, the outer class carries no instance state
 * and serves as a namespace. Every field below is a static final int set from a literal, which
 * makes it a compile-time constant in Java. The compiler copies its value into each class that
 * reads it, and that also lets it appear as a switch case label. A value changed here therefore
 * takes effect only in classes compiled again afterwards; a class left uncompiled keeps the old
 * number.
 */
public final class Resource {
	/**
	 * Declares no constants, so a reference such as Resource.attr.anything does not compile, while
	 * the name attr stays reserved inside Resource.
	 */
	public static final class attr {
	}

	/**
	 * Drawable keys all have the form 0x7f02xxxx. The names are listed alphabetically, and here
	 * the values rise in that same order, from 0x7f020001 at icon to 0x7f020065 at wu_textedit.
	 * The low parts do not run without a break across the whole group, so code has to refer to
	 * each entry by name rather than step from one value to the next.
	 */
	public static final class drawable {
		public static final int icon = 0x7f020001;
		public static final int lite_icon = 0x7f020002;
		/**
		 * loading_00 through loading_08 are nine keys with consecutive values, 0x7f020003 to
		 * 0x7f02000b, so loading_00 + 8 currently equals loading_08. That sum holds only while no
		 * entry is added among them; reading each frame through its named field keeps working
		 * either way.
		 */
		public static final int loading_00 = 0x7f020003;
		public static final int loading_01 = 0x7f020004;
		public static final int loading_02 = 0x7f020005;
		public static final int loading_03 = 0x7f020006;
		public static final int loading_04 = 0x7f020007;
		public static final int loading_05 = 0x7f020008;
		public static final int loading_06 = 0x7f020009;
		public static final int loading_07 = 0x7f02000a;
		public static final int loading_08 = 0x7f02000b;
		/**
		 * withus_icon (0x7f02000c) sorts before wu_border because 'i' comes before 'u', which is
		 * why it sits between the loading keys and the wu_ group.
		 */
		public static final int withus_icon = 0x7f02000c;
		public static final int wu_border = 0x7f02000e;
		public static final int wu_button_bot = 0x7f02000f;
		public static final int wu_button_bot2 = 0x7f020010;
		public static final int wu_button_caution = 0x7f020011;
		public static final int wu_button_close = 0x7f020012;
		/**
		 * wu_button_close, wu_button_close_n and wu_button_close_p are three separate keys,
		 * 0x7f020012, 0x7f020013 and 0x7f020014. The suffix is only part of the name, and nothing
		 * in this class links the three.
		 */
		public static final int wu_button_close_n = 0x7f020013;
		public static final int wu_button_close_p = 0x7f020014;
		public static final int wu_button_emphasis = 0x7f020015;
		public static final int wu_button_frame = 0x7f020016;
		public static final int wu_button_mid = 0x7f020017;
		public static final int wu_button_mid2 = 0x7f020018;
		public static final int wu_button_normal = 0x7f020019;
		public static final int wu_button_single = 0x7f02001a;
		public static final int wu_button_top = 0x7f02001b;
		public static final int wu_button_top2 = 0x7f02001c;
		public static final int wu_caption_back = 0x7f02001d;
		public static final int wu_caption_logo = 0x7f02001e;
		public static final int wu_conv_bubble_normal = 0x7f02001f;
		public static final int wu_conv_bubble_select = 0x7f020020;
		public static final int wu_conv_l_bubble_normal = 0x7f020021;
		public static final int wu_conv_l_bubble_select = 0x7f020022;
		public static final int wu_flag_default = 0x7f020023;
		public static final int wu_icon_arrow_right = 0x7f020024;
		public static final int wu_icon_left = 0x7f020026;
		public static final int wu_icon_profile_default = 0x7f020027;
		public static final int wu_icon_right = 0x7f020028;
		/**
		 * The wu_img_button_ entries come in sets such as bot, bot2 and bot_p at 0x7f02002a to
		 * 0x7f02002c. bot2 sorts before bot_p because the character '2' precedes '_', and each of
		 * them is an independent key.
		 */
		public static final int wu_img_button_bot = 0x7f02002a;
		public static final int wu_img_button_bot2 = 0x7f02002b;
		public static final int wu_img_button_bot_p = 0x7f02002c;
		public static final int wu_img_button_caution = 0x7f02002d;
		public static final int wu_img_button_caution_p = 0x7f02002e;
		public static final int wu_img_button_disabled = 0x7f02002f;
		public static final int wu_img_button_disabled_p = 0x7f020030;
		public static final int wu_img_button_emphasis = 0x7f020031;
		public static final int wu_img_button_emphasis_p = 0x7f020032;
		public static final int wu_img_button_mid = 0x7f020033;
		public static final int wu_img_button_mid2 = 0x7f020034;
		public static final int wu_img_button_mid_p = 0x7f020035;
		public static final int wu_img_button_normal = 0x7f020036;
		public static final int wu_img_button_normal_p = 0x7f020037;
		public static final int wu_img_button_sin = 0x7f020038;
		public static final int wu_img_button_sin2 = 0x7f020039;
		public static final int wu_img_button_sin_p = 0x7f02003a;
		public static final int wu_img_button_top = 0x7f02003b;
		public static final int wu_img_button_top2 = 0x7f02003c;
		public static final int wu_img_button_top_p = 0x7f02003d;
		public static final int wu_img_navibutton_normal_n = 0x7f02003e;
		public static final int wu_img_navibutton_normal_p = 0x7f02003f;
		public static final int wu_img_tab_normal_n = 0x7f020040;
		public static final int wu_img_tab_normal_p = 0x7f020041;
		public static final int wu_img_tab_normal_s = 0x7f020042;
		public static final int wu_img_tapbar_button_n = 0x7f020043;
		/**
		 * wu_navi_back (0x7f020044) precedes wu_navibutton_normal (0x7f020046) because '_' sorts
		 * before 'b'; the two names differ only in that character.
		 */
		public static final int wu_navi_back = 0x7f020044;
		public static final int wu_navi_back_p = 0x7f020045;
		public static final int wu_navibutton_normal = 0x7f020046;
		public static final int wu_navigation_underline = 0x7f020047;
		public static final int wu_photo_frame = 0x7f020049;
		public static final int wu_photo_frame_n = 0x7f02004a;
		public static final int wu_photo_frame_p = 0x7f02004b;
		public static final int wu_secion_indicator = 0x7f02004c;
		public static final int wu_section_back = 0x7f02004d;
		public static final int wu_section_background = 0x7f02004e;
		public static final int wu_tab_normal = 0x7f02004f;
		public static final int wu_tabbar_icon_friends = 0x7f020050;
		public static final int wu_tabbar_icon_rank = 0x7f020051;
		public static final int wu_tabbar_icon_withus = 0x7f020052;
		public static final int wu_tabbar_line = 0x7f020053;
		public static final int wu_tabbar_normal = 0x7f020054;
		/**
		 * The wu_tapbar_icon_ keys pair up by _n and _s suffix, for example 0x7f020055 and
		 * 0x7f020056 for buddy, and each pair takes two consecutive values.
		 */
		public static final int wu_tapbar_icon_buddy_n = 0x7f020055;
		public static final int wu_tapbar_icon_buddy_s = 0x7f020056;
		public static final int wu_tapbar_icon_ranking_n = 0x7f020057;
		public static final int wu_tapbar_icon_ranking_s = 0x7f020058;
		public static final int wu_tapbar_icon_withus_n = 0x7f020059;
		public static final int wu_tapbar_icon_withus_s = 0x7f02005a;
		public static final int wu_temp_conv_bubble = 0x7f02005b;
		public static final int wu_temp_conv_l_bubble = 0x7f02005c;
		public static final int wu_temp_conv_list_item = 0x7f02005d;
		public static final int wu_temp_frame_body = 0x7f02005e;
		/**
		 * wu_temp_frame_body_sel is 0x7f020060 while wu_temp_frame_body just above it is
		 * 0x7f02005e, so the next entry is not always the previous value plus one.
		 */
		public static final int wu_temp_frame_body_sel = 0x7f020060;
		public static final int wu_temp_frame_body_sub = 0x7f020061;
		public static final int wu_temp_frame_sbody = 0x7f020062;
		public static final int wu_temp_navigation_back = 0x7f020063;
		public static final int wu_temp_table_cel_bg = 0x7f020064;
		public static final int wu_textedit = 0x7f020065;
	}

	/**
	 * View id keys all have the form 0x7f07xxxx and run from 0x7f070000 at wu_section up to
	 * 0x7f070096 at wu_group_buttons. Unlike drawable, name order here does not follow value
	 * order: body is 0x7f070010, while help_webview just after it is 0x7f070004. A new or moved
	 * entry therefore cannot be placed by looking at its neighbours' values.
	 */
	public static final class id {
		public static final int body = 0x7f070010;
		public static final int help_webview = 0x7f070004;
		public static final int icon_back = 0x7f070055;
		public static final int legal_info = 0x7f070005;
		public static final int slimes_caption = 0x7f070007;
		public static final int slimes_icon = 0x7f070006;
		public static final int slimes_message = 0x7f070008;
		public static final int slimes_surfaceview = 0x7f070009;
		public static final int wu_accept = 0x7f07006a;
		public static final int wu_account_menulist = 0x7f07000a;
		public static final int wu_agree = 0x7f070093;
		public static final int wu_app_loading = 0x7f070074;
		public static final int wu_app_name = 0x7f070022;
		public static final int wu_application_info = 0x7f07001f;
		public static final int wu_application_loading = 0x7f070021;
		public static final int wu_back = 0x7f07006d;
		public static final int wu_banner = 0x7f07000c;
		/**
		 * wu_button_accept (0x7f07007a) and wu_accept (0x7f07006a) are different keys, as are
		 * wu_button_cancel (0x7f070078) and wu_cancel (0x7f070069). Picking the wrong member of
		 * such a pair hands over a different number.
		 */
		public static final int wu_button_accept = 0x7f07007a;
		public static final int wu_button_add = 0x7f070076;
		public static final int wu_button_all = 0x7f070043;
		public static final int wu_button_autologin = 0x7f070089;
		public static final int wu_button_cancel = 0x7f070078;
		public static final int wu_button_daily = 0x7f070063;
		public static final int wu_button_email = 0x7f070085;
		public static final int wu_button_facebook = 0x7f070040;
		public static final int wu_button_friends = 0x7f070075;
		public static final int wu_button_introduction = 0x7f070083;
		public static final int wu_button_logout = 0x7f07008a;
		public static final int wu_button_name = 0x7f070080;
		public static final int wu_button_online = 0x7f070044;
		public static final int wu_button_password = 0x7f070087;
		public static final int wu_button_pending = 0x7f070045;
		public static final int wu_button_photo = 0x7f070082;
		public static final int wu_button_refuse = 0x7f07007c;
		public static final int wu_button_remove = 0x7f070077;
		public static final int wu_button_report = 0x7f07007e;
		public static final int wu_button_search = 0x7f07003f;
		public static final int wu_button_twitter = 0x7f070041;
		public static final int wu_button_weekly = 0x7f070062;
		public static final int wu_cancel = 0x7f070069;
		public static final int wu_caption = 0x7f070002;
		public static final int wu_captionbar = 0x7f07000b;
		public static final int wu_challenge = 0x7f07006b;
		public static final int wu_close = 0x7f070003;
		public static final int wu_confirm = 0x7f070072;
		/**
		 * The name wu_content_frame also exists in the layout group, where its value is 0x7f030004
		 * rather than this 0x7f070014. The enclosing class in a reference decides which number is
		 * used.
		 */
		public static final int wu_content_frame = 0x7f070014;
		public static final int wu_contents = 0x7f07006f;
		public static final int wu_create = 0x7f070094;
		public static final int wu_current = 0x7f070070;
		/**
		 * wu_dashboard likewise has a layout twin: here it is 0x7f070013, and in layout it is
		 * 0x7f030005.
		 */
		public static final int wu_dashboard = 0x7f070013;
		public static final int wu_desc = 0x7f070064;
		public static final int wu_description = 0x7f070061;
		public static final int wu_disable = 0x7f07003b;
		public static final int wu_edit_id = 0x7f070066;
		public static final int wu_edit_name = 0x7f07003e;
		public static final int wu_edit_password = 0x7f070067;
		public static final int wu_email = 0x7f070038;
		public static final int wu_enable = 0x7f07003a;
		public static final int wu_exp = 0x7f070025;
		public static final int wu_exp_bar = 0x7f070024;
		public static final int wu_facebook = 0x7f070028;
		public static final int wu_facebook_edit = 0x7f070034;
		public static final int wu_flag = 0x7f07004e;
		public static final int wu_function = 0x7f07000e;
		public static final int wu_group_button = 0x7f070048;
		public static final int wu_group_buttons = 0x7f070096;
		public static final int wu_group_caption = 0x7f07008b;
		public static final int wu_group_input = 0x7f07008c;
		public static final int wu_group_item = 0x7f07004b;
		public static final int wu_group_list = 0x7f070049;
		public static final int wu_group_news = 0x7f07002a;
		public static final int wu_group_profile = 0x7f070073;
		public static final int wu_head = 0x7f07006e;
		public static final int wu_history = 0x7f070053;
		public static final int wu_icon = 0x7f070039;
		public static final int wu_id = 0x7f07008d;
		public static final int wu_introduction = 0x7f070050;
		public static final int wu_level = 0x7f070023;
		public static final int wu_list = 0x7f07003d;
		public static final int wu_list_header = 0x7f070042;
		public static final int wu_loading_view = 0x7f070011;
		public static final int wu_login = 0x7f070051;
		public static final int wu_logo = 0x7f070001;
		public static final int wu_lose = 0x7f070027;
		public static final int wu_message = 0x7f070068;
		/**
		 * The wu_my_ keys fill 0x7f070058 to 0x7f07005e. Their value order is photo, rank, flag,
		 * name, level, point, not_ranked, which differs from the alphabetical order they are
		 * listed in.
		 */
		public static final int wu_my_flag = 0x7f07005a;
		public static final int wu_my_level = 0x7f07005c;
		public static final int wu_my_name = 0x7f07005b;
		public static final int wu_my_not_ranked = 0x7f07005e;
		public static final int wu_my_photo = 0x7f070058;
		public static final int wu_my_point = 0x7f07005d;
		public static final int wu_my_rank = 0x7f070059;
		public static final int wu_name = 0x7f07004f;
		public static final int wu_navigation = 0x7f07006c;
		public static final int wu_navigation_flipper = 0x7f07000f;
		public static final int wu_new = 0x7f070071;
		/**
		 * wu_news_1, wu_news_2 and wu_news_3 are not consecutive. wu_news_head (0x7f07002f) sits
		 * between wu_news_1 (0x7f07002e) and wu_news_2 (0x7f070030), so adding one to wu_news_1
		 * gives wu_news_head.
		 */
		public static final int wu_news_1 = 0x7f07002e;
		public static final int wu_news_2 = 0x7f070030;
		public static final int wu_news_3 = 0x7f070031;
		public static final int wu_news_head = 0x7f07002f;
		public static final int wu_news_loading = 0x7f07002d;
		public static final int wu_news_more = 0x7f070032;
		public static final int wu_online = 0x7f070052;
		public static final int wu_password = 0x7f07008f;
		public static final int wu_pending_badge = 0x7f070046;
		public static final int wu_photo = 0x7f07004d;
		public static final int wu_point = 0x7f070057;
		public static final int wu_privacy = 0x7f070091;
		public static final int wu_profile_edit = 0x7f07001b;
		public static final int wu_profile_introduction = 0x7f07001e;
		public static final int wu_profile_nickname = 0x7f07001d;
		public static final int wu_profile_photo = 0x7f07001c;
		public static final int wu_progress = 0x7f070012;
		public static final int wu_rank = 0x7f070056;
		public static final int wu_refresh = 0x7f07004a;
		public static final int wu_section = 0x7f070000;
		public static final int wu_section_account = 0x7f07007f;
		public static final int wu_section_name = 0x7f070020;
		public static final int wu_section_summary = 0x7f07005f;
		public static final int wu_signup = 0x7f070054;
		public static final int wu_summary = 0x7f070060;
		/**
		 * wu_tab is 0x7f070015, while wu_tab_default, wu_tab_friends and wu_tab_rank follow at
		 * 0x7f070018 to 0x7f07001a. The shared name prefix does not mean adjacent values.
		 */
		public static final int wu_tab = 0x7f070015;
		public static final int wu_tab_default = 0x7f070018;
		public static final int wu_tab_friends = 0x7f070019;
		public static final int wu_tab_rank = 0x7f07001a;
		public static final int wu_tag_name = 0x7f070047;
		public static final int wu_terms = 0x7f070090;
		public static final int wu_terms_view = 0x7f070095;
		public static final int wu_text_term = 0x7f070092;
		public static final int wu_title = 0x7f07000d;
		public static final int wu_twitter = 0x7f070029;
		public static final int wu_twitter_edit = 0x7f070036;
		public static final int wu_webview = 0x7f07003c;
		public static final int wu_win = 0x7f070026;
	}

	/**
	 * Layout keys all have the form 0x7f03xxxx. They run without a break from 0x7f030000 at
	 * slimes_help_dialog to 0x7f03002e at wu_withdraw_page, and value order matches name order,
	 * giving 47 entries.
	 */
	public static final class layout {
		public static final int slimes_help_dialog = 0x7f030000;
		public static final int slimes_init_dialog = 0x7f030001;
		public static final int slimes_main = 0x7f030002;
		public static final int wu_account = 0x7f030003;
		/**
		 * The same name as the id-group key, but a separate number: 0x7f030004 here against
		 * 0x7f070014 in id.
		 */
		public static final int wu_content_frame = 0x7f030004;
		public static final int wu_dashboard = 0x7f030005;
		public static final int wu_default_page = 0x7f030006;
		public static final int wu_email_edit_page = 0x7f030007;
		public static final int wu_facebook_edit_page = 0x7f030008;
		public static final int wu_facebook_page = 0x7f030009;
		public static final int wu_friends = 0x7f03000a;
		public static final int wu_friends_add_page = 0x7f03000b;
		public static final int wu_friends_default_page = 0x7f03000c;
		/**
		 * wu_friends_dialog (0x7f03000d) falls between wu_friends_default_page and
		 * wu_friends_facebook_page purely by alphabetical position, and its value follows that
		 * position.
		 */
		public static final int wu_friends_dialog = 0x7f03000d;
		public static final int wu_friends_facebook_page = 0x7f03000e;
		public static final int wu_friends_item = 0x7f03000f;
		public static final int wu_friends_list_page = 0x7f030010;
		public static final int wu_friends_local_page = 0x7f030011;
		public static final int wu_friends_online_page = 0x7f030012;
		public static final int wu_friends_peer_page = 0x7f030013;
		public static final int wu_gate_dialog = 0x7f030014;
		public static final int wu_introduction_edit_page = 0x7f030015;
		public static final int wu_leaderboards_default_page = 0x7f030016;
		public static final int wu_leaderboards_rank_item = 0x7f030017;
		public static final int wu_leaderboards_rank_myitem = 0x7f030018;
		public static final int wu_leaderboards_rank_page = 0x7f030019;
		public static final int wu_leaderboards_type_item = 0x7f03001a;
		public static final int wu_listview_common_section = 0x7f03001b;
		public static final int wu_login_dialog = 0x7f03001c;
		public static final int wu_match_connecting = 0x7f03001d;
		public static final int wu_match_invited_dialog = 0x7f03001e;
		public static final int wu_match_request_dialog = 0x7f03001f;
		public static final int wu_name_edit_page = 0x7f030020;
		public static final int wu_navigationbar = 0x7f030021;
		public static final int wu_news_item = 0x7f030022;
		public static final int wu_news_list_page = 0x7f030023;
		public static final int wu_news_page = 0x7f030024;
		public static final int wu_noti_dialog = 0x7f030025;
		public static final int wu_notification = 0x7f030026;
		public static final int wu_password_edit_page = 0x7f030027;
		public static final int wu_playerinfo_page = 0x7f030028;
		public static final int wu_profile_edit_page = 0x7f030029;
		/**
		 * wu_progress_dialog here is distinct from the style key Progress (0x7f060002) and the id
		 * key wu_progress (0x7f070012), even though the names overlap.
		 */
		public static final int wu_progress_dialog = 0x7f03002a;
		public static final int wu_signup_dialog = 0x7f03002b;
		public static final int wu_twitter_page = 0x7f03002c;
		public static final int wu_webview_dialog = 0x7f03002d;
		public static final int wu_withdraw_page = 0x7f03002e;
	}

	/**
	 * String keys all have the form 0x7f05xxxx; each field holds an int key, not the text itself.
	 * Values do not follow name order: APPLICATION_CHECK_PACKAGE is 0x7f050005, while
	 * APPLICATION_NAME further down is 0x7f050000. The listing order therefore says nothing about
	 * the numbering.
	 */
	public static final class string {
		public static final int APPLICATION_CHECK_PACKAGE = 0x7f050005;
		public static final int APPLICATION_CHECK_VERSION = 0x7f050006;
		public static final int APPLICATION_INVALID_PACKAGE = 0x7f050003;
		public static final int APPLICATION_LITE_NAME = 0x7f050001;
		public static final int APPLICATION_NAME = 0x7f050000;
		public static final int APPLICATION_PREPARED_UPDATE = 0x7f050004;
		/**
		 * These six license-check keys take 0x7f05007a to 0x7f05007f, the highest string values in
		 * the class, but are listed by name rather than by value.
		 */
		public static final int GOOGLE_LICENSE_CHECK_CHECK_IN_PROGRESS = 0x7f05007d;
		public static final int GOOGLE_LICENSE_CHECK_INVALID_PACKAGE_NAME = 0x7f05007a;
		public static final int GOOGLE_LICENSE_CHECK_INVALID_PUBLIC_KEY = 0x7f05007e;
		public static final int GOOGLE_LICENSE_CHECK_MISSING_PERMISSION = 0x7f05007f;
		public static final int GOOGLE_LICENSE_CHECK_NON_MATCHING_UID = 0x7f05007b;
		public static final int GOOGLE_LICENSE_CHECK_NOT_MARKET_MANAGED = 0x7f05007c;
		public static final int WITHUS_ACCEPT_CHALLENGE = 0x7f05004e;
		public static final int WITHUS_ACCEPT_FRIEND = 0x7f05004f;
		public static final int WITHUS_ACCOUNT = 0x7f05003f;
		public static final int WITHUS_ADD = 0x7f050049;
		public static final int WITHUS_AGREE = 0x7f05000d;
		public static final int WITHUS_ALL = 0x7f050032;
		public static final int WITHUS_BACK = 0x7f050014;
		public static final int WITHUS_CANCEL = 0x7f05000a;
		public static final int WITHUS_CANCEL_FRIEND = 0x7f050058;
		public static final int WITHUS_CHALLENGE = 0x7f050051;
		public static final int WITHUS_CHALLENGE_FROM = 0x7f050053;
		public static final int WITHUS_CHALLENGE_SCORE_UPDATE_CAPTION = 0x7f050076;
		public static final int WITHUS_CHALLENGE_SCORE_UPDATE_MESSAGE = 0x7f050077;
		public static final int WITHUS_CHALLENGE_TO = 0x7f050052;
		public static final int WITHUS_CHANGE_EMAIL = 0x7f050028;
		public static final int WITHUS_CHANGE_NAME = 0x7f050022;
		public static final int WITHUS_CHANGE_PASSWORD = 0x7f050027;
		public static final int WITHUS_CONFIRM = 0x7f050057;
		public static final int WITHUS_CONNECTING_TO_MATCH = 0x7f050071;
		public static final int WITHUS_CONNECTION_FAILED = 0x7f050012;
		public static final int WITHUS_COULD_NOT_FIND_AVAILABLE_NEWORK_DEVICE = 0x7f050070;
		public static final int WITHUS_COULD_NOT_FIND_AVAILABLE_SERVER = 0x7f05006a;
		public static final int WITHUS_COUNTDOWN_FORMAT = 0x7f050062;
		public static final int WITHUS_CURRENT_PASSWORD = 0x7f050029;
		public static final int WITHUS_DASHBOARDS = 0x7f05001d;
		public static final int WITHUS_DEL_FRIEND = 0x7f05004b;
		public static final int WITHUS_DESC_SET_PHOTO = 0x7f05005f;
		public static final int WITHUS_DISCONNECTED = 0x7f050013;
		public static final int WITHUS_EMAIL = 0x7f05001e;
		public static final int WITHUS_EMPTY_FIELD = 0x7f05002e;
		public static final int WITHUS_ENTER_CONFIRM_PASSWORD = 0x7f05002d;
		public static final int WITHUS_ENTER_EMAIL_ADDRESS = 0x7f05006e;
		public static final int WITHUS_ENTER_NEW_PASSWORD = 0x7f05002c;
		public static final int WITHUS_ENTER_PASSWORD = 0x7f05002b;
		public static final int WITHUS_ENTER_PLAYER_NAME = 0x7f05003d;
		public static final int WITHUS_FAILED_TO_REGISTER_FOR_MATCH = 0x7f05006d;
		public static final int WITHUS_FORGOTPASSWORD = 0x7f050010;
		public static final int WITHUS_FRIEND = 0x7f05001a;
		public static final int WITHUS_FRIENDS = 0x7f05001b;
		public static final int WITHUS_FRIENDS_WHO = 0x7f05001c;
		public static final int WITHUS_GUIDE_MESSASGE = 0x7f050079;
		public static final int WITHUS_HINT_INTRODUCTION = 0x7f05005d;
		public static final int WITHUS_HOME = 0x7f05000c;
		public static final int WITHUS_INTERGRATION_FACEBOOK_CAPTION = 0x7f050074;
		public static final int WITHUS_INTERGRATION_FACEBOOK_MESSAGE = 0x7f050075;
		public static final int WITHUS_INTRODUCTION = 0x7f05005c;
		public static final int WITHUS_INTRODUCTION_DESC = 0x7f050078;
		public static final int WITHUS_INVITE = 0x7f050050;
		public static final int WITHUS_INVITED = 0x7f050054;
		public static final int WITHUS_LEADERBOARDS = 0x7f050038;
		public static final int WITHUS_LOGIN = 0x7f05000e;
		public static final int WITHUS_LOGOUT = 0x7f050047;
		public static final int WITHUS_MATCH_ALREADY_REGISTERED = 0x7f05006b;
		public static final int WITHUS_MATCH_DENIED = 0x7f050066;
		public static final int WITHUS_MATCH_LEVEL_UP = 0x7f050067;
		public static final int WITHUS_MATCH_LIMITED_PLAY = 0x7f05006c;
		public static final int WITHUS_MATCH_YOUR_OPPONENT_HAS_LEFT = 0x7f050068;
		public static final int WITHUS_MATCH_YOUR_OPPONENT_WAS_A_FORFEIT = 0x7f050069;
		public static final int WITHUS_MORE = 0x7f050042;
		public static final int WITHUS_NAME = 0x7f050020;
		public static final int WITHUS_NEWS = 0x7f05003e;
		public static final int WITHUS_NEW_PASSWORD = 0x7f05002a;
		public static final int WITHUS_NOTI = 0x7f050021;
		public static final int WITHUS_NOT_EQUAL_PASSWORD = 0x7f05002f;
		public static final int WITHUS_NOT_FOUND_NETWORK_DEVICE = 0x7f050055;
		public static final int WITHUS_OFFLINE = 0x7f050045;
		public static final int WITHUS_ONLINE = 0x7f050044;
		public static final int WITHUS_PASSWORD = 0x7f050026;
		public static final int WITHUS_PENDING = 0x7f050046;
		public static final int WITHUS_PHOTO = 0x7f05005a;
		public static final int WITHUS_PHOTO_AND_INTRODUCTION = 0x7f050039;
		public static final int WITHUS_PHOTO_FROM_ALBUM = 0x7f050061;
		public static final int WITHUS_PHOTO_FROM_CAMERA = 0x7f050060;
		/**
		 * WITHUS_SYVERIX sits out of alphabetical order among its neighbours. Field order within
		 * the class has no effect on the values or on lookups, which use the number 0x7f050009.
		 */
		public static final int WITHUS_SYVERIX = 0x7f050009;
		public static final int WITHUS_PRIVACY_POLYCY = 0x7f050064;
		public static final int WITHUS_PROFILE = 0x7f05005b;
		public static final int WITHUS_REFRESH = 0x7f050059;
		public static final int WITHUS_REFUSAL_FRIEND = 0x7f05004c;
		public static final int WITHUS_REMEMBER_ME = 0x7f050011;
		public static final int WITHUS_REPORT = 0x7f05004d;
		public static final int WITHUS_REPORT_CONFIRM = 0x7f050056;
		public static final int WITHUS_REQUEST_FRIEND = 0x7f05004a;
		public static final int WITHUS_SAVE = 0x7f050031;
		public static final int WITHUS_SEARCH = 0x7f050037;
		public static final int WITHUS_SEARCH_PLAYER = 0x7f05003b;
		public static final int WITHUS_SETTINGS = 0x7f050036;
		public static final int WITHUS_SET_PHOTO = 0x7f05005e;
		public static final int WITHUS_SIGNUP = 0x7f05000f;
		public static final int WITHUS_SIGNUP_INFORMATION = 0x7f050065;
		public static final int WITHUS_TERMS_AND_CONDITIONS = 0x7f050063;
		public static final int WITHUS_WELCOME = 0x7f050043;
		public static final int WITHUS_WELCOME_SIGNUP = 0x7f050030;
		public static final int WITHUS_WITHDRAW = 0x7f050048;
		public static final int WITHUS_YES = 0x7f050008;
	}

	/**
	 * Style keys have the form 0x7f06xxxx. TransDialog is 0x7f060001 and Progress 0x7f060002, so
	 * the listing again follows names, not values.
	 */
	public static final class style {
		public static final int Dialog = 0x7f060000;
		public static final int Progress = 0x7f060002;
		public static final int TransDialog = 0x7f060001;
	}

	/**
	 * Animation keys have the form 0x7f04xxxx. They are consecutive from 0x7f040000 at cycle_7 to
	 * 0x7f04001b at wu_activity_fadeout, with value order matching name order, for 28 entries.
	 */
	public static final class anim {
		public static final int cycle_7 = 0x7f040000;
		public static final int fadein = 0x7f040001;
		public static final int fadeout = 0x7f040002;
		public static final int hide_statusbar = 0x7f040003;
		public static final int navigation_hide = 0x7f040004;
		/**
		 * navigation_push_left_in (0x7f040005) and push_left_in (0x7f04000f) are separate keys,
		 * and so are the other navigation_push_ and push_ pairs.
		 */
		public static final int navigation_push_left_in = 0x7f040005;
		public static final int navigation_push_left_out = 0x7f040006;
		public static final int navigation_push_right_in = 0x7f040007;
		public static final int navigation_push_right_out = 0x7f040008;
		public static final int navigation_show = 0x7f040009;
		public static final int player_local_show = 0x7f04000a;
		public static final int player_other_hide = 0x7f04000b;
		public static final int player_other_show = 0x7f04000c;
		public static final int progress_animation = 0x7f04000d;
		public static final int push_down = 0x7f04000e;
		public static final int push_left_in = 0x7f04000f;
		public static final int push_left_out = 0x7f040010;
		public static final int push_right_in = 0x7f040011;
		public static final int push_right_out = 0x7f040012;
		public static final int push_up = 0x7f040013;
		public static final int push_up_in = 0x7f040014;
		public static final int push_up_out = 0x7f040015;
		public static final int shake = 0x7f040016;
		public static final int show_statusbar = 0x7f040017;
		public static final int tabbar_hide = 0x7f040018;
		public static final int tabbar_show = 0x7f040019;
		/**
		 * wu_activity_fadein (0x7f04001a) and wu_activity_fadeout (0x7f04001b) are distinct from
		 * fadein (0x7f040001) and fadeout (0x7f040002) above, despite the shared endings.
		 */
		public static final int wu_activity_fadein = 0x7f04001a;
		public static final int wu_activity_fadeout = 0x7f04001b;
	}
}
