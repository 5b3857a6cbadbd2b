package com.github.kittinunf.fuel.livedata;

public final class R {
  private R() {}

  public static final class attr {
    private attr() {}

    public static final int font = 2130903193;
    public static final int fontProviderAuthority = 2130903195;
    public static final int fontProviderCerts = 2130903196;
    public static final int fontProviderFetchStrategy = 2130903197;
    public static final int fontProviderFetchTimeout = 2130903198;
    public static final int fontProviderPackage = 2130903199;
    public static final int fontProviderQuery = 2130903200;
    public static final int fontStyle = 2130903201;
    public static final int fontWeight = 2130903202;
  }

  public static final class bool {
    private bool() {}

    public static final int abc_action_bar_embed_tabs = 2130968576;
  }

  public static final class color {
    private color() {}

    public static final int notification_action_color_filter = 2131034453;
    public static final int notification_icon_bg_color = 2131034454;
    public static final int ripple_material_light = 2131034479;
    public static final int secondary_text_default_material_light = 2131034481;
  }

  public static final class dimen {
    private dimen() {}

    public static final int compat_button_inset_horizontal_material = 2131099730;
    public static final int compat_button_inset_vertical_material = 2131099731;
    public static final int compat_button_padding_horizontal_material = 2131099732;
    public static final int compat_button_padding_vertical_material = 2131099733;
    public static final int compat_control_corner_material = 2131099734;
    public static final int notification_action_icon_size = 2131099767;
    public static final int notification_action_text_size = 2131099768;
    public static final int notification_big_circle_margin = 2131099769;
    public static final int notification_content_margin_start = 2131099770;
    public static final int notification_large_icon_height = 2131099771;
    public static final int notification_large_icon_width = 2131099772;
    public static final int notification_main_column_padding_top = 2131099773;
    public static final int notification_media_narrow_margin = 2131099774;
    public static final int notification_right_icon_size = 2131099775;
    public static final int notification_right_side_padding_top = 2131099776;
    public static final int notification_small_icon_background_padding = 2131099777;
    public static final int notification_small_icon_size_as_large = 2131099778;
    public static final int notification_subtext_size = 2131099779;
    public static final int notification_top_pad = 2131099780;
    public static final int notification_top_pad_large_text = 2131099781;
  }

  public static final class drawable {
    private drawable() {}

    public static final int notification_action_background = 2131165964;
    public static final int notification_bg = 2131165965;
    public static final int notification_bg_low = 2131165966;
    public static final int notification_bg_low_normal = 2131165967;
    public static final int notification_bg_low_pressed = 2131165968;
    public static final int notification_bg_normal = 2131165969;
    public static final int notification_bg_normal_pressed = 2131165970;
    public static final int notification_icon_background = 2131165971;
    public static final int notification_template_icon_bg = 2131165972;
    public static final int notification_template_icon_low_bg = 2131165973;
    public static final int notification_tile_bg = 2131165974;
    public static final int notify_panel_notification_icon_bg = 2131165975;
  }

  public static final class id {
    private id() {}

    public static final int action_container = 2131230810;
    public static final int action_divider = 2131230812;
    public static final int action_image = 2131230813;
    public static final int action_text = 2131230831;
    public static final int actions = 2131230833;
    public static final int async = 2131230993;
    public static final int blocking = 2131231060;
    public static final int chronometer = 2131231217;
    public static final int forever = 2131231651;
    public static final int icon = 2131231777;
    public static final int icon_group = 2131231779;
    public static final int info = 2131231819;
    public static final int italic = 2131232032;
    public static final int line1 = 2131232095;
    public static final int line3 = 2131232096;
    public static final int normal = 2131232253;
    public static final int notification_background = 2131232257;
    public static final int notification_main_column = 2131232260;
    public static final int notification_main_column_container = 2131232261;
    public static final int right_icon = 2131232483;
    public static final int right_side = 2131232484;
    public static final int text = 2131232784;
    public static final int text2 = 2131232786;
    public static final int time = 2131232838;
    public static final int title = 2131232861;
  }

  public static final class integer {
    private integer() {}

    public static final int status_bar_notification_info_maxnum = 2131296262;
  }

  public static final class layout {
    private layout() {}

    public static final int notification_action = 2131362031;
    public static final int notification_action_tombstone = 2131362032;
    public static final int notification_template_custom_big = 2131362039;
    public static final int notification_template_icon_group = 2131362040;
    public static final int notification_template_part_chronometer = 2131362044;
    public static final int notification_template_part_time = 2131362045;
  }

  public static final class string {
    private string() {}

    public static final int app_name = 2131492910;
    public static final int status_bar_notification_info_overflow = 2131493947;
  }

  public static final class style {
    private style() {}

    public static final int TextAppearance_Compat_Notification = 2131558646;
    public static final int TextAppearance_Compat_Notification_Info = 2131558647;
    public static final int TextAppearance_Compat_Notification_Line2 = 2131558649;
    public static final int TextAppearance_Compat_Notification_Time = 2131558652;
    public static final int TextAppearance_Compat_Notification_Title = 2131558654;
    public static final int Widget_Compat_NotificationActionContainer = 2131558759;
    public static final int Widget_Compat_NotificationActionText = 2131558760;
  }

  public static final class styleable {
    private styleable() {}

    public static final int[] FontFamily = {
      2130903195, 2130903196, 2130903197, 2130903198, 2130903199, 2130903200
    };
    public static final int FontFamily_fontProviderAuthority = 0;
    public static final int FontFamily_fontProviderCerts = 1;
    public static final int FontFamily_fontProviderFetchStrategy = 2;
    public static final int FontFamily_fontProviderFetchTimeout = 3;
    public static final int FontFamily_fontProviderPackage = 4;
    public static final int FontFamily_fontProviderQuery = 5;
    public static final int[] FontFamilyFont = {
      16844082, 16844083, 16844095, 2130903193, 2130903201, 2130903202
    };
    public static final int FontFamilyFont_android_font = 0;
    public static final int FontFamilyFont_android_fontStyle = 2;
    public static final int FontFamilyFont_android_fontWeight = 1;
    public static final int FontFamilyFont_font = 3;
    public static final int FontFamilyFont_fontStyle = 4;
    public static final int FontFamilyFont_fontWeight = 5;
  }
}
