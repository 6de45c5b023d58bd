/*
 * Groups named integer constants into four nested holder classes, Id, Drawable, Layout and Style,
 * reached as Resources.Id.title and so on; the code holds no state and runs nothing. Every member
 * is a static final int set from a literal, so each is a compile-time constant. The compiler
 * copies the number into any class that reads it, so a changed value reaches that class only after
 * it is compiled again. The same property lets these names serve as case labels in a switch.
 */
package com.renvivex.libvui;

/**
 * Shares its simple name with the platform type android.content.res.Resources, so a class that
 * needs both has to write at least one of them by its fully qualified name. The class is final and
 * declares no fields of its own, so it serves only as a namespace for the four nested groups.
 */
public final class Resources {
    /**
     * Members are declared in ASCII order of their names, not of their values, so the list's order
     * says nothing about numeric order. For example, app_lock_back (2131624057) is listed before
     * app_lock_forget_password_layout although the latter holds the smaller 2131624053. No two
     * constants here share a value, so a value met at run time matches at most one name in this
     * group.
     */
    public static final class Id {
        public static final int animation_view = 2131624104;
        public static final int app_lock_back = 2131624057;
        public static final int app_lock_bottom_cut = 2131624060;
        public static final int app_lock_bottom_cut_1 = 2131624055;
        public static final int app_lock_center_cut = 2131624065;
        public static final int app_lock_delete = 2131624059;
        public static final int app_lock_forget_password = 2131624054;
        public static final int app_lock_forget_password_layout = 2131624053;
        public static final int app_lock_input_bottom = 2131624056;
        public static final int app_lock_input_center = 2131624061;
        public static final int app_lock_input_first = 2131624071;
        public static final int app_lock_input_top = 2131624066;
        public static final int app_lock_num_eight = 2131624063;
        public static final int app_lock_num_five = 2131624068;
        public static final int app_lock_num_four = 2131624067;
        public static final int app_lock_num_nine = 2131624064;
        public static final int app_lock_num_one = 2131624072;
        public static final int app_lock_num_seven = 2131624062;
        public static final int app_lock_num_six = 2131624069;
        public static final int app_lock_num_three = 2131624074;
        public static final int app_lock_num_two = 2131624073;
        public static final int app_lock_num_zero = 2131624058;
        public static final int app_lock_point_content = 2131624076;
        public static final int app_lock_point_first = 2131624077;
        public static final int app_lock_point_fourth = 2131624080;
        public static final int app_lock_point_second = 2131624078;
        public static final int app_lock_point_third = 2131624079;
        public static final int app_lock_point_title = 2131624081;
        public static final int app_lock_top_cut = 2131624070;
        public static final int app_lock_top_cut_1 = 2131624075;
        public static final int bottom_layout = 2131624084;
        public static final int content = 2131624082;
        public static final int down_tv = 2131624142;
        public static final int edit_text = 2131624088;
        public static final int error_imageView = 2131624148;
        public static final int message = 2131624083;
        public static final int message_textview = 2131624105;
        public static final int negativeButton = 2131624085;
        public static final int neutralButton = 2131624086;
        /**
         * The digit constants do not follow digit order in value: num_1 through num_9 run from
         * 2131624118 to 2131624126, while num_0 is 2131624127, the largest of the ten. Code that
         * computes a digit from a value by subtracting num_0 would therefore get wrong results.
         */
        public static final int num_0 = 2131624127;
        public static final int num_1 = 2131624118;
        public static final int num_2 = 2131624119;
        public static final int num_3 = 2131624120;
        public static final int num_4 = 2131624121;
        public static final int num_5 = 2131624122;
        public static final int num_6 = 2131624123;
        public static final int num_7 = 2131624124;
        public static final int num_8 = 2131624125;
        public static final int num_9 = 2131624126;
        public static final int num_back = 2131624128;
        public static final int num_cancel = 2131624131;
        public static final int num_keyboard_option_layout = 2131624129;
        public static final int num_ok = 2131624130;
        public static final int positiveButton = 2131624087;
        public static final int qr_code = 2131624132;
        public static final int qrcode_err_imageview = 2131624141;
        public static final int qrcode_error_layout = 2131624147;
        public static final int qrcode_error_retry_buton = 2131624150;
        public static final int qrcode_error_textView = 2131624149;
        public static final int qrcode_imageview = 2131624140;
        public static final int qrcode_info_layout = 2131624133;
        public static final int qrcode_loadingview = 2131624145;
        public static final int qrcode_lock_layout = 2131624134;
        public static final int qrcode_lock_pwd_layout = 2131624135;
        public static final int qrcode_pwd_checkbox = 2131624139;
        public static final int qrcode_pwd_edittext = 2131624138;
        public static final int qrcode_pwd_info = 2131624137;
        public static final int qrcode_pwd_title = 2131624136;
        public static final int qrcode_sub_textview = 2131624152;
        public static final int qrcode_textview = 2131624146;
        public static final int qrcode_tips_textview = 2131624153;
        public static final int radio_group = 2131624151;
        public static final int root_layout = 2131624154;
        public static final int scale_tv = 2131624143;
        /**
         * title, at 2131623990, is the one Id value outside the run from 2131624053 to 2131624154
         * that holds every other member of this group. A check that assumes all Id values fall in
         * that run would miss it.
         */
        public static final int title = 2131623990;
        public static final int under_tv = 2131624144;
    }

    /**
     * Values here run from 2130837566 to 2130837691 with gaps, for instance nothing between
     * app_lock_right_pressed at 2130837573 and bg_popup_window at 2130837583, and none repeats.
     * Every Drawable value is below every Layout value, every Layout value below every Style
     * value, and every Style value below every Id value, so the four groups' ranges do not
     * overlap.
     */
    public static final class Drawable {
        public static final int app_lock_background = 2130837566;
        public static final int app_lock_click_background = 2130837567;
        public static final int app_lock_left_background = 2130837568;
        public static final int app_lock_left_pressed = 2130837569;
        public static final int app_lock_point_input = 2130837570;
        public static final int app_lock_point_normal = 2130837571;
        public static final int app_lock_right_background = 2130837572;
        public static final int app_lock_right_pressed = 2130837573;
        public static final int bg_popup_window = 2130837583;
        public static final int button_text_color = 2130837588;
        /**
         * edit_text_bg and edittext_bg are two separate constants with different values,
         * 2130837592 and 2130837593, despite their near-identical names, so a reference to one is
         * not a reference to the other.
         */
        public static final int edit_text_bg = 2130837592;
        public static final int edittext_bg = 2130837593;
        public static final int ic_empty = 2130837616;
        public static final int ic_forget_password = 2130837619;
        public static final int ic_password_back = 2130837620;
        public static final int ic_password_del = 2130837621;
        public static final int icon_exit = 2130837626;
        public static final int icon_exit_cn = 2130837627;
        public static final int icon_exit_cn_pressed = 2130837628;
        public static final int icon_exit_pressed = 2130837629;
        public static final int menu_send = 2130837635;
        public static final int new_qr_code_wrong = 2130837636;
        public static final int num_btn_delete = 2130837637;
        public static final int num_btn_delete_normal = 2130837638;
        public static final int num_btn_delete_pressed = 2130837639;
        public static final int num_btn_left_bg = 2130837640;
        public static final int num_btn_left_normal = 2130837641;
        public static final int num_btn_left_pressed = 2130837642;
        public static final int num_btn_right_bg = 2130837643;
        public static final int num_btn_right_normal = 2130837644;
        public static final int num_btn_right_pressed = 2130837645;
        public static final int num_button_bg = 2130837646;
        public static final int num_button_normal = 2130837647;
        public static final int num_button_pressed = 2130837648;
        public static final int num_keyboard_bg = 2130837649;
        public static final int prowise_dialog_bg = 2130837655;
        public static final int prowise_dialog_button = 2130837656;
        public static final int qr_code_wrong = 2130837657;
        public static final int qrcode_bg = 2130837658;
        public static final int qrcode_check_button = 2130837659;
        public static final int qrcode_error = 2130837660;
        public static final int qrcode_error_retry = 2130837661;
        public static final int qrcode_error_retry_normal = 2130837662;
        public static final int qrcode_error_retry_pressed = 2130837663;
        public static final int qrcode_locked = 2130837664;
        public static final int qrcode_unlock = 2130837665;
        public static final int seewoos_btn_text_color_selector = 2130837666;
        public static final int seewoos_cancel_btn_selector = 2130837667;
        public static final int seewoos_dialog_bottom_background = 2130837668;
        public static final int seewoos_dialog_btn_left_normal = 2130837669;
        public static final int seewoos_dialog_btn_left_pressed = 2130837670;
        public static final int seewoos_dialog_btn_mid_normal = 2130837671;
        public static final int seewoos_dialog_btn_mid_pressed = 2130837672;
        public static final int seewoos_dialog_btn_right_normal = 2130837673;
        public static final int seewoos_dialog_btn_right_pressed = 2130837674;
        public static final int seewoos_dialog_loading_bg = 2130837675;
        public static final int seewoos_dialog_mid_background = 2130837676;
        public static final int seewoos_dialog_single_btn_normal = 2130837677;
        public static final int seewoos_dialog_single_btn_pressed = 2130837678;
        public static final int seewoos_dialog_title_background = 2130837679;
        public static final int seewoos_edit_background = 2130837680;
        public static final int seewoos_neu_btn_selector = 2130837681;
        public static final int seewoos_radio_btn_normal = 2130837682;
        public static final int seewoos_radio_btn_pressed = 2130837683;
        public static final int seewoos_radio_btn_selector = 2130837684;
        public static final int seewoos_scrollbar = 2130837685;
        public static final int seewoos_single_btn_selector = 2130837686;
        public static final int seewoos_sure_btn_selector = 2130837687;
        public static final int toast_background_standard_blue = 2130837688;
        public static final int wps_send = 2130837689;
        public static final int wps_send_cn = 2130837690;
        public static final int wps_send_cn_pressed = 2130837691;
    }

    /**
     * Holds sixteen constants between 2130968606 and 2130968639. The run is not contiguous:
     * editext_dialog_layout at 2130968611 is followed in value by loading_dialog_layout at
     * 2130968619.
     */
    public static final class Layout {
        public static final int app_lock_layout = 2130968606;
        public static final int custom_dialog_layout = 2130968607;
        public static final int dialog_button_layout = 2130968608;
        public static final int dialog_radio_btn_item_layout = 2130968609;
        public static final int dialog_title_layout = 2130968610;
        public static final int editext_dialog_layout = 2130968611;
        public static final int loading_dialog_layout = 2130968619;
        public static final int message_dialog_layout = 2130968620;
        public static final int message_dialog_layout_prowise = 2130968621;
        public static final int num_keyboard_popwindow = 2130968630;
        public static final int qrcode_enlarge_layout = 2130968631;
        public static final int qrcode_window = 2130968632;
        /**
         * qrcode_window2 is a constant in its own right, 2130968633, one above qrcode_window; the
         * trailing digit does not link the two in code.
         */
        public static final int qrcode_window2 = 2130968633;
        public static final int radiogroup_dialog_layout = 2130968634;
        public static final int simple_qrcode_window = 2130968638;
        public static final int stand_toast = 2130968639;
    }

    /**
     * Names here mix letter case and use underscores, as in DialogText_Button, and the list still
     * follows ASCII order. An underscore sorts above upper-case letters, which places
     * Dialog_RadioButton after every DialogText member, and the lower-case qrcode_checkbox_style
     * comes last. Values lie between 2131296259 and 2131296584.
     */
    public static final class Style {
        public static final int AppBaseTheme = 2131296259;
        public static final int AppLockClickTextStyle = 2131296383;
        public static final int AppTheme = 2131296384;
        public static final int DialogLayout = 2131296431;
        public static final int DialogLayout_Button = 2131296432;
        public static final int DialogLayout_Content = 2131296433;
        public static final int DialogLayout_Title = 2131296434;
        public static final int DialogText = 2131296435;
        public static final int DialogText_Button = 2131296436;
        public static final int DialogText_EditText_Content = 2131296437;
        public static final int DialogText_EditText_Message = 2131296438;
        public static final int DialogText_Hint = 2131296439;
        public static final int DialogText_Message = 2131296440;
        public static final int DialogText_Title = 2131296441;
        public static final int Dialog_RadioButton = 2131296442;
        public static final int LoadingDialog = 2131296443;
        public static final int LockPointDialog = 2131296444;
        public static final int ProwiseDialog = 2131296445;
        public static final int RenvivexDialog = 2131296446;
        public static final int ToastRootLayout = 2131296513;
        public static final int ToastText = 2131296514;
        /**
         * qrcode_checkbox_style, at 2131296584, is the largest Style value, so any range meant to
         * cover this whole group has to reach it.
         */
        public static final int qrcode_checkbox_style = 2131296584;
    }
}
