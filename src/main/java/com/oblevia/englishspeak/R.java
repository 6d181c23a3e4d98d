package com.oblevia.englishspeak;

public final class R {
  private R() {}

  public static final class animator {
    public static final int anim_hide_left = 0x7f020000;

    public static final int anim_hide_right = 0x7f020001;

    public static final int anim_show_left = 0x7f020002;

    public static final int anim_show_right = 0x7f020003;

    private animator() {}
  }

  public static final class array {
    public static final int pref_entry_general_native_language = 0x7f030000;

    public static final int pref_entry_reminder_cycle = 0x7f030001;

    public static final int record_manager_lesson_list = 0x7f030002;

    public static final int record_manager_time = 0x7f030003;

    private array() {}
  }

  public static final class attr {
    public static final int baseColor = 0x7f04004f;

    public static final int horizontalPadding = 0x7f04018b;

    public static final int indicatorColor = 0x7f04019a;

    public static final int indicatorHorizontalColor = 0x7f04019d;

    public static final int indicatorInnerRadius = 0x7f04019e;

    public static final int indicatorOuterRadius = 0x7f04019f;

    public static final int indicatorRadius = 0x7f0401a0;

    public static final int innerRadius = 0x7f0401a4;

    public static final int outerRadius = 0x7f04027a;

    public static final int primaryRadius = 0x7f0402a1;

    public static final int progressColor = 0x7f0402a4;

    public static final int progressColorEnd = 0x7f0402a5;

    public static final int progressColorStart = 0x7f0402a6;

    public static final int strokeColorEnd = 0x7f0402f3;

    public static final int strokeColorStart = 0x7f0402f4;

    public static final int strokeWidth = 0x7f0402f5;

    public static final int verticalPadding = 0x7f04037e;

    private attr() {}
  }

  public static final class bool {
    public static final int isTablet = 0x7f050006;

    private bool() {}
  }

  public static final class color {
    public static final int colorAccent = 0x7f06003e;

    public static final int colorPrimary = 0x7f06003f;

    public static final int colorPrimaryDark = 0x7f060040;

    public static final int color_252525 = 0x7f060041;

    public static final int color_2d2d2d = 0x7f060042;

    public static final int color_3b3b3b = 0x7f060043;

    public static final int color_6d6d6d = 0x7f060044;

    public static final int color_action_text = 0x7f060045;

    public static final int color_app_bg = 0x7f060046;

    public static final int color_app_default = 0x7f060047;

    public static final int color_app_light = 0x7f060048;

    public static final int color_bg_stroke = 0x7f060049;

    public static final int color_delete = 0x7f06004a;

    public static final int color_divider = 0x7f06004b;

    public static final int color_icon = 0x7f06004c;

    public static final int color_share = 0x7f06004d;

    public static final int progress_bar_horizontal_base_color = 0x7f0600e7;

    public static final int progress_bar_horizontal_indicator_color = 0x7f0600e8;

    public static final int progress_bar_horizontal_progress_color = 0x7f0600e9;

    public static final int progress_bar_indicator_color = 0x7f0600ea;

    public static final int progress_bar_progress_color_end = 0x7f0600eb;

    public static final int progress_bar_progress_color_start = 0x7f0600ec;

    public static final int progress_bar_stroke_color_end = 0x7f0600ed;

    public static final int progress_bar_stroke_color_start = 0x7f0600ee;

    public static final int setting_activity_title_color = 0x7f0600f6;

    private color() {}
  }

  public static final class dimen {
    public static final int activity_home_animator_negative_val = 0x7f07004f;

    public static final int activity_home_animator_positive_val = 0x7f070050;

    public static final int activity_home_group_margin_left_right = 0x7f070051;

    public static final int activity_home_group_next_icon_size = 0x7f070052;

    public static final int activity_home_group_text_margin_left = 0x7f070053;

    public static final int activity_home_group_text_margin_right = 0x7f070054;

    public static final int activity_home_group_text_size = 0x7f070055;

    public static final int activity_home_loading_progress_bar_size = 0x7f070056;

    public static final int activity_home_nav_header_home_height = 0x7f070057;

    public static final int activity_home_star_icon_gap = 0x7f070058;

    public static final int activity_home_star_icon_margin_top_bottom = 0x7f070059;

    public static final int activity_home_star_icon_size = 0x7f07005a;

    public static final int activity_horizontal_margin = 0x7f07005b;

    public static final int activity_instruction_image_height = 0x7f07005c;

    public static final int activity_instruction_image_margin_top = 0x7f07005d;

    public static final int activity_instruction_image_width = 0x7f07005e;

    public static final int activity_instruction_margin_bottom = 0x7f07005f;

    public static final int activity_instruction_margin_top = 0x7f070060;

    public static final int activity_instruction_padding_left_right = 0x7f070061;

    public static final int activity_instruction_text_ins_font_size = 0x7f070062;

    public static final int activity_instruction_text_ins_height = 0x7f070063;

    public static final int activity_instruction_text_ins_margin_bottom = 0x7f070064;

    public static final int activity_instruction_text_title_font_size = 0x7f070065;

    public static final int activity_instruction_text_title_margin_top = 0x7f070066;

    public static final int activity_main_big_button_size = 0x7f070067;

    public static final int activity_main_button_gap = 0x7f070068;

    public static final int activity_main_button_record_margin_top = 0x7f070069;

    public static final int activity_main_button_record_size = 0x7f07006a;

    public static final int activity_main_layout_button_height = 0x7f07006b;

    public static final int activity_main_layout_script_margin_top = 0x7f07006c;

    public static final int activity_main_layout_script_padding = 0x7f07006d;

    public static final int activity_main_progress_bar_indicator_inner_radius = 0x7f07006e;

    public static final int activity_main_progress_bar_indicator_outer_radius = 0x7f07006f;

    public static final int activity_main_progress_bar_inner_radius = 0x7f070070;

    public static final int activity_main_progress_bar_outer_radius = 0x7f070071;

    public static final int activity_main_progress_bar_primary_radius = 0x7f070072;

    public static final int activity_main_progress_bar_size = 0x7f070073;

    public static final int activity_main_progress_bar_stroke_width = 0x7f070074;

    public static final int activity_main_small_button_size = 0x7f070075;

    public static final int activity_main_text_duration_size = 0x7f070076;

    public static final int activity_main_text_title_margin_bottom = 0x7f070077;

    public static final int activity_main_text_title_size = 0x7f070078;

    public static final int activity_main_text_title_text_size = 0x7f070079;

    public static final int activity_record_button_gap = 0x7f07007a;

    public static final int activity_record_button_next_height = 0x7f07007b;

    public static final int activity_record_button_next_width = 0x7f07007c;

    public static final int activity_record_button_start_height = 0x7f07007d;

    public static final int activity_record_button_start_margin_bottom = 0x7f07007e;

    public static final int activity_record_button_start_margin_top = 0x7f07007f;

    public static final int activity_record_description_layout_margin_top = 0x7f070080;

    public static final int activity_record_free_agent_image_size = 0x7f070081;

    public static final int activity_record_free_agent_text_description_margin_top = 0x7f070082;

    public static final int activity_record_image_description_margin_top = 0x7f070083;

    public static final int activity_record_image_description_size = 0x7f070084;

    public static final int activity_record_image_free_agent_margin_top = 0x7f070085;

    public static final int activity_record_layout_free_agent_padding_left_right = 0x7f070086;

    public static final int activity_record_layout_script_margin_top = 0x7f070087;

    public static final int activity_record_manager_layout_option_height = 0x7f070088;

    public static final int activity_record_manager_padding_left_right = 0x7f070089;

    public static final int activity_record_manager_sub_option_height = 0x7f07008a;

    public static final int activity_record_padding_left_right = 0x7f07008b;

    public static final int activity_record_spinner_height = 0x7f07008c;

    public static final int activity_record_spinner_icon_size = 0x7f07008d;

    public static final int activity_record_spinner_margin_top = 0x7f07008e;

    public static final int activity_record_spinner_padding_left_right = 0x7f07008f;

    public static final int activity_record_start_btn_drawable_margin = 0x7f070090;

    public static final int activity_record_start_btn_inner_corner = 0x7f070091;

    public static final int activity_record_start_btn_inner_margin = 0x7f070092;

    public static final int activity_record_start_btn_outer_corner = 0x7f070093;

    public static final int activity_record_start_btn_stroke_width = 0x7f070094;

    public static final int activity_record_text_description_margin_top = 0x7f070095;

    public static final int activity_record_text_size = 0x7f070096;

    public static final int activity_record_text_title_margin_bottom = 0x7f070097;

    public static final int activity_record_text_title_margin_top = 0x7f070098;

    public static final int activity_record_text_title_size = 0x7f070099;

    public static final int activity_setting_group_text_margin_left = 0x7f07009a;

    public static final int activity_setting_group_text_size = 0x7f07009b;

    public static final int activity_setting_item_height = 0x7f07009c;

    public static final int activity_setting_item_padding_left_right = 0x7f07009d;

    public static final int activity_setting_item_switch_size = 0x7f07009e;

    public static final int activity_setting_item_text_margin_left = 0x7f07009f;

    public static final int activity_setting_item_text_margin_top = 0x7f0700a0;

    public static final int activity_setting_margin_top_bottom = 0x7f0700a1;

    public static final int activity_setting_padding_left_right = 0x7f0700a2;

    public static final int activity_vertical_margin = 0x7f0700a3;

    public static final int activity_welcome_lottie_anim_size = 0x7f0700a4;

    public static final int dialog_download_button_margin_top = 0x7f0700f8;

    public static final int dialog_download_layout_progress_margin_top = 0x7f0700f9;

    public static final int dialog_download_layout_text_margin_left = 0x7f0700fa;

    public static final int dialog_download_layout_text_padding_left_righ = 0x7f0700fb;

    public static final int dialog_download_padding_left_right = 0x7f0700fc;

    public static final int dialog_download_padding_top_bottom = 0x7f0700fd;

    public static final int dialog_download_progress_bar_margin_bottom = 0x7f0700fe;

    public static final int dialog_download_progress_bar_margin_top = 0x7f0700ff;

    public static final int dialog_download_progress_bar_size = 0x7f070100;

    public static final int dialog_download_text_content_margin_bottom = 0x7f070101;

    public static final int dialog_download_text_font_size = 0x7f070102;

    public static final int dialog_download_text_margin_top = 0x7f070103;

    public static final int dialog_play_audio_button_size = 0x7f070104;

    public static final int dialog_play_audio_layout_bottom_margin_top = 0x7f070105;

    public static final int dialog_play_audio_padding_left_right = 0x7f070106;

    public static final int dialog_play_audio_padding_top_bottom = 0x7f070107;

    public static final int dialog_play_audio_progress_bar_height = 0x7f070108;

    public static final int dialog_play_audio_progress_bar_horizontal_padding = 0x7f070109;

    public static final int dialog_play_audio_progress_bar_indicator_radius = 0x7f07010a;

    public static final int dialog_play_audio_progress_bar_margin_top = 0x7f07010b;

    public static final int dialog_play_audio_progress_bar_vertical_padding = 0x7f07010c;

    public static final int dialog_play_audio_progress_bar_width = 0x7f07010d;

    public static final int dialog_play_audio_text_time_size = 0x7f07010e;

    public static final int dialog_play_audio_text_title_size = 0x7f07010f;

    public static final int divider_height = 0x7f070112;

    public static final int divider_margin_bottom = 0x7f070113;

    public static final int divider_margin_top = 0x7f070114;

    public static final int grid_lesson_cell_height = 0x7f070118;

    public static final int grid_lesson_cell_image_height = 0x7f070119;

    public static final int grid_lesson_cell_image_padding_top_bottom = 0x7f07011a;

    public static final int grid_lesson_cell_image_width = 0x7f07011b;

    public static final int grid_lesson_cell_layout_image_height = 0x7f07011c;

    public static final int grid_lesson_cell_padding_left_right = 0x7f07011d;

    public static final int grid_lesson_cell_text_height = 0x7f07011e;

    public static final int layout_loading_progress_bar_margin_bottom = 0x7f070129;

    public static final int layout_loading_progress_bar_size = 0x7f07012a;

    public static final int layout_loading_text_content_size = 0x7f07012b;

    public static final int layout_loading_text_please_wait_margin_bottom = 0x7f07012c;

    public static final int layout_loading_text_please_wait_size = 0x7f07012d;

    public static final int list_lesson_row_eng_title_size = 0x7f07012e;

    public static final int list_lesson_row_finished_icon_margin_right = 0x7f07012f;

    public static final int list_lesson_row_finished_icon_size = 0x7f070130;

    public static final int list_lesson_row_height = 0x7f070131;

    public static final int list_lesson_row_image_height = 0x7f070132;

    public static final int list_lesson_row_image_margin_right = 0x7f070133;

    public static final int list_lesson_row_image_width = 0x7f070134;

    public static final int list_lesson_row_padding_left_right = 0x7f070135;

    public static final int list_lesson_row_title_gap = 0x7f070136;

    public static final int list_lesson_row_title_margin_right = 0x7f070137;

    public static final int list_lesson_row_title_size = 0x7f070138;

    public static final int list_script_row_height = 0x7f070139;

    public static final int list_script_row_text_gap = 0x7f07013a;

    public static final int list_script_row_text_width = 0x7f07013b;

    public static final int nav_header_height = 0x7f070202;

    public static final int nav_header_image_size = 0x7f070203;

    public static final int nav_header_text_size = 0x7f070204;

    public static final int nav_header_vertical_spacing = 0x7f070205;

    public static final int row_record_image_trash_margin_end = 0x7f070215;

    public static final int row_record_image_trash_size = 0x7f070216;

    public static final int row_record_layout_height = 0x7f070217;

    public static final int row_record_padding_left_right = 0x7f070218;

    public static final int row_record_text_delete_margin_end = 0x7f070219;

    public static final int row_record_text_lesson_width = 0x7f07021a;

    public static final int row_record_text_time_margin_start = 0x7f07021b;

    public static final int scaled_text_view_english_script = 0x7f07021c;

    public static final int scaled_text_view_english_statement = 0x7f07021d;

    public static final int scaled_text_view_main_lesson_title = 0x7f07021e;

    public static final int scaled_text_view_native_script = 0x7f07021f;

    public static final int scaled_text_view_nav_header = 0x7f070220;

    public static final int scaled_text_view_record_text_title = 0x7f070221;

    public static final int scaled_text_view_setting_group = 0x7f070222;

    public static final int text_size_h1 = 0x7f070224;

    public static final int text_size_h2 = 0x7f070225;

    public static final int text_size_huge_font = 0x7f070226;

    public static final int text_size_large_font = 0x7f070227;

    public static final int text_size_medium_font = 0x7f070228;

    public static final int text_size_normal = 0x7f070229;

    private dimen() {}
  }

  public static final class drawable {
    public static final int app_icon = 0x7f08005f;

    public static final int arrow_right_icon = 0x7f080060;

    public static final int audio_pause = 0x7f080061;

    public static final int audio_start = 0x7f080062;

    public static final int bg_nav_header = 0x7f080065;

    public static final int bg_rounded_corner = 0x7f080066;

    public static final int bg_start_button = 0x7f080067;

    public static final int done_icon = 0x7f080089;

    public static final int drop_down_icon = 0x7f08008a;

    public static final int forward_icon = 0x7f08008b;

    public static final int headphone_icon = 0x7f08008e;

    public static final int ic_launcher_background = 0x7f08009c;

    public static final int ic_launcher_foreground = 0x7f08009d;

    public static final int left_icon = 0x7f0800a2;

    public static final int mic_icon = 0x7f0800ad;

    public static final int nav_contact_icon = 0x7f0800b7;

    public static final int nav_download_icon = 0x7f0800b8;

    public static final int nav_policy = 0x7f0800b9;

    public static final int nav_rate_icon = 0x7f0800ba;

    public static final int nav_record_icon = 0x7f0800bb;

    public static final int nav_settings_icon = 0x7f0800bc;

    public static final int nav_share_icon = 0x7f0800bd;

    public static final int nav_tutorial_icon = 0x7f0800be;

    public static final int pause_icon = 0x7f0800cc;

    public static final int play_icon = 0x7f0800cd;

    public static final int prev_icon = 0x7f0800ce;

    public static final int right_icon = 0x7f0800cf;

    private drawable() {}
  }

  public static final class id {
    public static final int adview = 0x7f090046;

    public static final int animWelcome = 0x7f09004b;

    public static final int background_left = 0x7f090057;

    public static final int background_right = 0x7f090058;

    public static final int btnForward = 0x7f090067;

    public static final int btnNext = 0x7f090068;

    public static final int btnPlay = 0x7f090069;

    public static final int btnPrev = 0x7f09006a;

    public static final int btnRecord = 0x7f09006b;

    public static final int btnRewind = 0x7f09006c;

    public static final int btnStart = 0x7f09006d;

    public static final int button_start = 0x7f09006f;

    public static final int drawer_layout = 0x7f0900aa;

    public static final int foreground_layout = 0x7f0900bf;

    public static final int fragment_holder = 0x7f0900c1;

    public static final int icon_finished = 0x7f0900d2;

    public static final int imageDescription = 0x7f0900d9;

    public static final int imageDrop = 0x7f0900da;

    public static final int image_app_icon = 0x7f0900db;

    public static final int image_ins = 0x7f0900dc;

    public static final int image_lesson = 0x7f0900dd;

    public static final int layoutButton = 0x7f0900ee;

    public static final int layoutCharacter = 0x7f0900ef;

    public static final int layoutFreeAgent = 0x7f0900f0;

    public static final int layoutLoading = 0x7f0900f1;

    public static final int layoutScript = 0x7f0900f2;

    public static final int layoutSelector = 0x7f0900f3;

    public static final int layout_enable_reminder = 0x7f0900f4;

    public static final int layout_enable_sound = 0x7f0900f5;

    public static final int layout_group = 0x7f0900f6;

    public static final int layout_header = 0x7f0900f7;

    public static final int layout_lesson = 0x7f0900f8;

    public static final int layout_native_language = 0x7f0900f9;

    public static final int layout_recycler = 0x7f0900fa;

    public static final int layout_reminder_cycle = 0x7f0900fb;

    public static final int layout_show_english = 0x7f0900fc;

    public static final int layout_text_ins = 0x7f0900fd;

    public static final int listScript = 0x7f090104;

    public static final int list_item = 0x7f090105;

    public static final int mainLayout = 0x7f090108;

    public static final int main_row_record = 0x7f090109;

    public static final int nav_contact = 0x7f090140;

    public static final int nav_download = 0x7f090141;

    public static final int nav_policy = 0x7f090142;

    public static final int nav_rate_app = 0x7f090143;

    public static final int nav_record_manager = 0x7f090144;

    public static final int nav_settings = 0x7f090145;

    public static final int nav_share = 0x7f090146;

    public static final int nav_tutorial = 0x7f090147;

    public static final int nav_view = 0x7f090148;

    public static final int progressAudio = 0x7f090164;

    public static final int progress_audio = 0x7f090165;

    public static final int recycler_view_record = 0x7f09016b;

    public static final int script_row_text_english = 0x7f090179;

    public static final int script_row_text_name = 0x7f09017a;

    public static final int script_row_text_statement = 0x7f09017b;

    public static final int spinnerCharacterSelector = 0x7f09019d;

    public static final int spinner_lesson = 0x7f09019e;

    public static final int spinner_time = 0x7f09019f;

    public static final int star1 = 0x7f0901a9;

    public static final int star2 = 0x7f0901aa;

    public static final int star3 = 0x7f0901ab;

    public static final int star4 = 0x7f0901ac;

    public static final int star5 = 0x7f0901ad;

    public static final int switchMode = 0x7f0901b7;

    public static final int switch_enable_reminder = 0x7f0901b8;

    public static final int switch_enable_sound = 0x7f0901b9;

    public static final int switch_show_english = 0x7f0901ba;

    public static final int textChoose = 0x7f0901cf;

    public static final int textCount = 0x7f0901d0;

    public static final int textDescription = 0x7f0901d1;

    public static final int textEng = 0x7f0901d3;

    public static final int textFreeAgentTime = 0x7f0901d4;

    public static final int textLessonTitle = 0x7f0901d5;

    public static final int textName = 0x7f0901d6;

    public static final int textNative = 0x7f0901d7;

    public static final int textScriptFreeAgent = 0x7f0901d8;

    public static final int textTime = 0x7f0901dc;

    public static final int textTitle = 0x7f0901dd;

    public static final int textTrackTime = 0x7f0901df;

    public static final int textView = 0x7f0901e0;

    public static final int text_eng_title = 0x7f0901e1;

    public static final int text_ins = 0x7f0901e5;

    public static final int text_lesson = 0x7f0901e6;

    public static final int text_native_language = 0x7f0901e7;

    public static final int text_native_title = 0x7f0901e8;

    public static final int text_reminder_cycle = 0x7f0901e9;

    public static final int text_time = 0x7f0901ea;

    public static final int toolbar = 0x7f0901f6;

    public static final int tv_content = 0x7f090202;

    public static final int tv_group_name = 0x7f090204;

    public static final int tv_percent = 0x7f090205;

    public static final int tv_title = 0x7f090206;

    private id() {}
  }

  public static final class layout {
    public static final int activity_home = 0x7f0c001c;

    public static final int activity_main = 0x7f0c001d;

    public static final int activity_record = 0x7f0c001e;

    public static final int activity_record_manager = 0x7f0c001f;

    public static final int activity_setting = 0x7f0c0020;

    public static final int activity_welcome = 0x7f0c0021;

    public static final int app_bar_home = 0x7f0c0023;

    public static final int content_home = 0x7f0c0029;

    public static final int dialog_audio_player = 0x7f0c003a;

    public static final int fragment_home = 0x7f0c003b;

    public static final int fragment_instruction = 0x7f0c003c;

    public static final int layout_ad_banner = 0x7f0c003d;

    public static final int layout_loading = 0x7f0c003e;

    public static final int nav_header_home = 0x7f0c0069;

    public static final int row_lesson = 0x7f0c0070;

    public static final int row_record = 0x7f0c0071;

    public static final int row_script = 0x7f0c0072;

    public static final int spinner_character = 0x7f0c0077;

    public static final int star_layout = 0x7f0c0078;

    private layout() {}
  }

  public static final class menu {
    public static final int activity_home_drawer = 0x7f0d0000;

    private menu() {}
  }

  public static final class mipmap {
    public static final int app_icon = 0x7f0e0000;

    public static final int ic_launcher = 0x7f0e0001;

    public static final int ic_launcher_round = 0x7f0e0002;

    private mipmap() {}
  }

  public static final class string {
    public static final int app_id = 0x7f11001c;

    public static final int app_name = 0x7f110022;

    public static final int banner_ad_unit_id = 0x7f110024;

    public static final int base_allow_permission = 0x7f110025;

    public static final int base_no_connection = 0x7f110026;

    public static final int button_cancel = 0x7f110029;

    public static final int button_delete = 0x7f11002a;

    public static final int button_delete_des = 0x7f11002b;

    public static final int button_do_not_show_again = 0x7f11002c;

    public static final int button_got_it = 0x7f11002d;

    public static final int button_mail_us = 0x7f11002e;

    public static final int button_no = 0x7f11002f;

    public static final int button_not_now = 0x7f110030;

    public static final int button_ok = 0x7f110031;

    public static final int button_share = 0x7f110032;

    public static final int button_start = 0x7f110033;

    public static final int button_stop = 0x7f110034;

    public static final int button_yes = 0x7f110035;

    public static final int checking_downloaded_files = 0x7f110039;

    public static final int com_google_firebase_crashlytics_mapping_file_id = 0x7f11003c;

    public static final int contact_email = 0x7f11004f;

    public static final int default_web_client_id = 0x7f110051;

    public static final int device_test_id_g610f = 0x7f110052;

    public static final int dialog_download_file = 0x7f110053;

    public static final int dialog_download_title = 0x7f110054;

    public static final int dialog_playing_file = 0x7f110055;

    public static final int dialog_please_wait = 0x7f110056;

    public static final int dialog_size_format = 0x7f110057;

    public static final int file_provider_authorities = 0x7f110060;

    public static final int firebase_database_url = 0x7f110061;

    public static final int gcm_defaultSenderId = 0x7f110062;

    public static final int google_api_key = 0x7f110063;

    public static final int google_app_id = 0x7f110064;

    public static final int google_crash_reporting_api_key = 0x7f110065;

    public static final int google_storage_bucket = 0x7f110066;

    public static final int home_app_icon_des = 0x7f110068;

    public static final int home_ask_user_like_app = 0x7f110069;

    public static final int home_contact_us = 0x7f11006a;

    public static final int home_download_all_data = 0x7f11006b;

    public static final int home_image_lesson_des = 0x7f11006c;

    public static final int home_request_rating = 0x7f11006d;

    public static final int home_share = 0x7f11006e;

    public static final int home_switch_view = 0x7f11006f;

    public static final int icon_finished = 0x7f110071;

    public static final int image_description_des = 0x7f110072;

    public static final int ins_act_home = 0x7f110073;

    public static final int ins_act_main = 0x7f110074;

    public static final int ins_act_rec_mgr = 0x7f110075;

    public static final int ins_act_record = 0x7f110076;

    public static final int ins_act_setting = 0x7f110077;

    public static final int ins_act_welcome = 0x7f110078;

    public static final int interstitial_ad_unit_id = 0x7f110079;

    public static final int loading_app_data = 0x7f11007b;

    public static final int main_btn_forward_des = 0x7f11007c;

    public static final int main_btn_pause_des = 0x7f11007d;

    public static final int main_btn_play_des = 0x7f11007e;

    public static final int main_btn_record_des = 0x7f11007f;

    public static final int main_btn_rewind_des = 0x7f110080;

    public static final int main_practice_ins = 0x7f110081;

    public static final int main_practice_mode = 0x7f110082;

    public static final int main_show_case = 0x7f110083;

    public static final int main_slow_ins = 0x7f110084;

    public static final int main_slow_mode = 0x7f110085;

    public static final int nav_communicate = 0x7f1100bb;

    public static final int nav_contact_us = 0x7f1100bc;

    public static final int nav_download = 0x7f1100bd;

    public static final int nav_policy = 0x7f1100be;

    public static final int nav_rate_our_application = 0x7f1100bf;

    public static final int nav_record_manager = 0x7f1100c0;

    public static final int nav_settings = 0x7f1100c1;

    public static final int nav_share = 0x7f1100c2;

    public static final int nav_tutorial = 0x7f1100c3;

    public static final int navigation_drawer_close = 0x7f1100c4;

    public static final int navigation_drawer_open = 0x7f1100c5;

    public static final int please_wait = 0x7f1100d2;

    public static final int pref_header_display = 0x7f1100d3;

    public static final int pref_header_general = 0x7f1100d4;

    public static final int pref_header_reminder = 0x7f1100d5;

    public static final int pref_key_finished_lessons = 0x7f1100d6;

    public static final int pref_key_general_native_language = 0x7f1100d7;

    public static final int pref_key_general_show_native = 0x7f1100d8;

    public static final int pref_key_home_show_type = 0x7f1100d9;

    public static final int pref_key_rec_mgr_show_instruction = 0x7f1100da;

    public static final int pref_key_reminder_cycle = 0x7f1100db;

    public static final int pref_key_reminder_sound = 0x7f1100dc;

    public static final int pref_key_reminder_status = 0x7f1100dd;

    public static final int pref_key_set_native_language = 0x7f1100de;

    public static final int pref_key_show_download_all_dialog = 0x7f1100df;

    public static final int pref_key_show_instruction = 0x7f1100e0;

    public static final int pref_key_show_request_rating_popup = 0x7f1100e1;

    public static final int project_id = 0x7f1100e2;

    public static final int rec_mgr_instruction = 0x7f1100e3;

    public static final int rec_mgr_lesson = 0x7f1100e4;

    public static final int rec_mgr_time = 0x7f1100e5;

    public static final int record_btn_left_des = 0x7f1100e6;

    public static final int record_btn_right_des = 0x7f1100e7;

    public static final int record_character_list = 0x7f1100e8;

    public static final int record_character_list_ins = 0x7f1100e9;

    public static final int record_choose_character = 0x7f1100ea;

    public static final int record_image_headphone_des = 0x7f1100eb;

    public static final int record_image_mic_des = 0x7f1100ec;

    public static final int record_listening_des = 0x7f1100ed;

    public static final int record_move_backward = 0x7f1100ee;

    public static final int record_move_backward_ins = 0x7f1100ef;

    public static final int record_move_forward = 0x7f1100f0;

    public static final int record_move_forward_ins = 0x7f1100f1;

    public static final int record_recording_des = 0x7f1100f2;

    public static final int record_show_case = 0x7f1100f3;

    public static final int reminder_content = 0x7f1100f4;

    public static final int reminder_title = 0x7f1100f5;

    public static final int setting_app_reminder = 0x7f1100fe;

    public static final int setting_dialog_font_family = 0x7f1100ff;

    public static final int setting_dialog_font_size = 0x7f110100;

    public static final int setting_dialog_native = 0x7f110101;

    public static final int setting_dialog_reminder_cycle = 0x7f110102;

    public static final int setting_dialog_theme = 0x7f110103;

    public static final int setting_display = 0x7f110104;

    public static final int setting_enable_sound = 0x7f110105;

    public static final int setting_font_family = 0x7f110106;

    public static final int setting_font_size = 0x7f110107;

    public static final int setting_general = 0x7f110108;

    public static final int setting_native_language = 0x7f110109;

    public static final int setting_native_scripts = 0x7f11010a;

    public static final int setting_reminder = 0x7f11010b;

    public static final int setting_reminder_cycle = 0x7f11010c;

    public static final int setting_theme = 0x7f11010d;

    public static final int text_track_time_format = 0x7f11010f;

    public static final int text_track_time_zero = 0x7f110110;

    private string() {}
  }

  public static final class style {
    public static final int AppBarOverlay = 0x7f120008;

    public static final int DrawerTextAppearance = 0x7f1200f0;

    public static final int PopupOverlay = 0x7f12010a;

    public static final int Theme_CustomDialog = 0x7f1201a5;

    public static final int Theme_EnglishSpeakPractice = 0x7f1201ac;

    private style() {}
  }

  public static final class styleable {
    public static final int[] AdvancedProgressBar = new int[] {
      0x7f04019a, 0x7f04019e, 0x7f04019f, 0x7f0401a4, 0x7f04027a, 0x7f0402a1, 0x7f0402a5, 0x7f0402a6, 0x7f0402f3, 0x7f0402f4, 0x7f0402f5
    };

    public static final int AdvancedProgressBar_indicatorColor = 0;

    public static final int AdvancedProgressBar_indicatorInnerRadius = 1;

    public static final int AdvancedProgressBar_indicatorOuterRadius = 2;

    public static final int AdvancedProgressBar_innerRadius = 3;

    public static final int AdvancedProgressBar_outerRadius = 4;

    public static final int AdvancedProgressBar_primaryRadius = 5;

    public static final int AdvancedProgressBar_progressColorEnd = 6;

    public static final int AdvancedProgressBar_progressColorStart = 7;

    public static final int AdvancedProgressBar_strokeColorEnd = 8;

    public static final int AdvancedProgressBar_strokeColorStart = 9;

    public static final int AdvancedProgressBar_strokeWidth = 10;

    public static final int[] MusicProgressBar = new int[] {
      0x7f04004f, 0x7f04018b, 0x7f04019d, 0x7f0401a0, 0x7f0402a4, 0x7f04037e
    };

    public static final int MusicProgressBar_baseColor = 0;

    public static final int MusicProgressBar_horizontalPadding = 1;

    public static final int MusicProgressBar_indicatorHorizontalColor = 2;

    public static final int MusicProgressBar_indicatorRadius = 3;

    public static final int MusicProgressBar_progressColor = 4;

    public static final int MusicProgressBar_verticalPadding = 5;

    private styleable() {}
  }

  public static final class xml {
    public static final int backup_rules = 0x7f140000;

    public static final int data_extraction_rules = 0x7f140001;

    public static final int file_paths = 0x7f140002;

    private xml() {}
  }
}
