package androidx.core;

public final class R {
    private R() {}

    public static final class drawable {

        public static final int notification_action_background = 0x7f06006c;
        public static final int notification_bg = 0x7f06006d;
        public static final int notification_bg_low = 0x7f06006e;
        public static final int notification_bg_low_normal = 0x7f06006f;
        public static final int notification_bg_low_pressed = 0x7f060070;
        public static final int notification_bg_normal = 0x7f060071;
        public static final int notification_bg_normal_pressed = 0x7f060072;
        public static final int notification_icon_background = 0x7f060073;
        public static final int notification_template_icon_bg = 0x7f060074;
        public static final int notification_template_icon_low_bg = 0x7f060075;
        public static final int notification_tile_bg = 0x7f060076;
        public static final int notify_panel_notification_icon_bg = 0x7f060077;

        private drawable() {}
    }

    public static final class dimen {

        public static final int compat_button_inset_horizontal_material = 2131034187;
        public static final int compat_button_inset_vertical_material = 2131034188;
        public static final int compat_button_padding_horizontal_material = 2131034189;
        public static final int compat_button_padding_vertical_material = 2131034190;
        public static final int compat_control_corner_material = 2131034191;
        public static final int compat_notification_large_icon_max_height = 2131034192;
        public static final int compat_notification_large_icon_max_width = 2131034193;
        public static final int notification_action_icon_size = 2131034203;
        public static final int notification_action_text_size = 2131034204;
        public static final int notification_big_circle_margin = 2131034205;
        public static final int notification_content_margin_start = 2131034206;
        public static final int notification_large_icon_height = 2131034207;
        public static final int notification_large_icon_width = 2131034208;
        public static final int notification_main_column_padding_top = 2131034209;
        public static final int notification_media_narrow_margin = 2131034210;
        public static final int notification_right_icon_size = 2131034211;
        public static final int notification_right_side_padding_top = 2131034212;
        public static final int notification_small_icon_background_padding = 2131034213;
        public static final int notification_small_icon_size_as_large = 2131034214;
        public static final int notification_subtext_size = 2131034215;
        public static final int notification_top_pad = 2131034216;
        public static final int notification_top_pad_large_text = 2131034217;

        private dimen() {}
    }

    public static final class id {

        public static final int action_container = 0x7f07000e;
        public static final int action_text = 0x7f070017;
        public static final int actions = 0x7f070018;
        public static final int chronometer = 0x7f07002b;
        public static final int icon = 0x7f070044;
        public static final int italic = 0x7f07004a;
        public static final int line1 = 0x7f07004d;
        public static final int line3 = 0x7f07004e;
        public static final int normal = 0x7f070057;
        public static final int notification_main_column = 0x7f070059;
        public static final int right_side = 0x7f070061;
        public static final int text = 0x7f070083;
        public static final int text2 = 0x7f070084;
        public static final int time = 0x7f070087;
        public static final int title = 0x7f070088;
        public static final int info = 0x7f070049;
        public static final int action_divider = 0x7f070010;
        public static final int action_image = 0x7f070011;
        public static final int forever = 0x7f070040;
        public static final int icon_group = 0x7f070045;
        public static final int notification_background = 0x7f070058;
        public static final int notification_main_column_container = 0x7f07005a;
        public static final int right_icon = 0x7f070060;
        public static final int async = 0x7f070020;
        public static final int blocking = 0x7f070023;
        public static final int tag_transition_group = 0x7f070080;
        public static final int tag_unhandled_key_event_manager = 0x7f070081;
        public static final int tag_unhandled_key_listeners = 0x7f070082;

        private id() {}
    }

    public static final class integer {

        public static final int status_bar_notification_info_maxnum = 0x7f080005;

        private integer() {}
    }

    public static final class style {

        public static final int TextAppearance_Compat_Notification = 0x7f0c00eb;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f0c00ec;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0c00ee;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f0c00f1;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f0c00f3;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f0c015c;
        public static final int Widget_Compat_NotificationActionText = 0x7f0c015d;

        private style() {}
    }

    public static final class string {

        public static final int status_bar_notification_info_overflow = 0x7f0b0049;

        private string() {}
    }

    public static final class color {
        public static final int notification_action_color_filter = 0x7f040048;
        public static final int notification_icon_bg_color = 0x7f040049;
        public static final int ripple_material_light = 0x7f040056;
        public static final int secondary_text_default_material_light = 0x7f040058;

        private color() {}
    }

    public static final class layout {

        public static final int notification_action = 0x7f09001c;
        public static final int notification_action_tombstone = 0x7f09001d;
        public static final int notification_template_custom_big = 0x7f090024;
        public static final int notification_template_icon_group = 0x7f090025;
        public static final int notification_template_part_chronometer = 0x7f090029;
        public static final int notification_template_part_time = 0x7f09002a;

        private layout() {}
    }

    public static final class styleable {
        public static final int ColorStateListItem_alpha = 2;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;

        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_type = 2;
        public static final int[] ColorStateListItem = new int[]{16843173, 16843551, R.attr.alpha};
        public static final int[] GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static final int[] GradientColorItem = new int[]{16843173, 16844052};
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;
        public static final int[] FontFamilyFont = {
                0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 0x01010570, R.attr.font,
                R.attr.fontStyle, R.attr.fontVariationSettings, R.attr.fontWeight,
                R.attr.ttcIndex
        };

        public static final int[] FontFamily = {
                R.attr.fontProviderAuthority, R.attr.fontProviderCerts,
                R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout,
                R.attr.fontProviderPackage, R.attr.fontProviderQuery
        };

        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;

        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;

        private styleable() {}
    }

    public static final class attr {
        public static final int alpha = 0x7f020027;
        public static final int font = 0x7f020076;
        public static final int fontProviderAuthority = 0x7f020078;
        public static final int fontProviderCerts = 0x7f020079;
        public static final int fontProviderFetchStrategy = 0x7f02007a;
        public static final int fontProviderFetchTimeout = 0x7f02007b;
        public static final int fontProviderPackage = 0x7f02007c;
        public static final int fontProviderQuery = 0x7f02007d;

        public static final int fontStyle = 0x7f02007e;
        public static final int fontVariationSettings = 0x7f02007f;
        public static final int fontWeight = 0x7f020080;
        public static final int ttcIndex = 0x7f020109;

        private attr() {}
    }
}
