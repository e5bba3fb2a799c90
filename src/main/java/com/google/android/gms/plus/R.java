package com.google.android.gms.plus;

public final class R {

    public static final class style {
        public static final int Theme_IAPTheme = 2131362060;
    }

    public static final class raw {
        public static final int gtm_analytics = 2131099648;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131492869;
    }

    public static final class id {
        public static final int adjust_height = 2131623959;
        public static final int adjust_width = 2131623960;
        public static final int hybrid = 2131623961;
        public static final int none = 2131623951;
        public static final int normal = 2131623947;
        public static final int satellite = 2131623962;
        public static final int terrain = 2131623963;
        public static final int wrap_content = 2131623975;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837899;
        public static final int common_ic_googleplayservices = 2130837900;
        public static final int common_signin_btn_icon_dark = 2130837901;
        public static final int common_signin_btn_icon_disabled_dark = 2130837902;
        public static final int common_signin_btn_icon_disabled_focus_dark = 2130837903;
        public static final int common_signin_btn_icon_disabled_focus_light = 2130837904;
        public static final int common_signin_btn_icon_disabled_light = 2130837905;
        public static final int common_signin_btn_icon_focus_dark = 2130837906;
        public static final int common_signin_btn_icon_focus_light = 2130837907;
        public static final int common_signin_btn_icon_light = 2130837908;
        public static final int common_signin_btn_icon_normal_dark = 2130837909;
        public static final int common_signin_btn_icon_normal_light = 2130837910;
        public static final int common_signin_btn_icon_pressed_dark = 2130837911;
        public static final int common_signin_btn_icon_pressed_light = 2130837912;
        public static final int common_signin_btn_text_dark = 2130837913;
        public static final int common_signin_btn_text_disabled_dark = 2130837914;
        public static final int common_signin_btn_text_disabled_focus_dark = 2130837915;
        public static final int common_signin_btn_text_disabled_focus_light = 2130837916;
        public static final int common_signin_btn_text_disabled_light = 2130837917;
        public static final int common_signin_btn_text_focus_dark = 2130837918;
        public static final int common_signin_btn_text_focus_light = 2130837919;
        public static final int common_signin_btn_text_light = 2130837920;
        public static final int common_signin_btn_text_normal_dark = 2130837921;
        public static final int common_signin_btn_text_normal_light = 2130837922;
        public static final int common_signin_btn_text_pressed_dark = 2130837923;
        public static final int common_signin_btn_text_pressed_light = 2130837924;
        public static final int ic_plusone_medium_off_client = 2130838267;
        public static final int ic_plusone_small_off_client = 2130838268;
        public static final int ic_plusone_standard_off_client = 2130838269;
        public static final int ic_plusone_tall_off_client = 2130838270;
        public static final int powered_by_google_dark = 2130838913;
        public static final int powered_by_google_light = 2130838914;
    }

    public static final class color {
        public static final int common_action_bar_splitter = 2131558453;
        public static final int common_signin_btn_dark_text_default = 2131558454;
        public static final int common_signin_btn_dark_text_disabled = 2131558455;
        public static final int common_signin_btn_dark_text_focused = 2131558456;
        public static final int common_signin_btn_dark_text_pressed = 2131558457;
        public static final int common_signin_btn_default_background = 2131558458;
        public static final int common_signin_btn_light_text_default = 2131558459;
        public static final int common_signin_btn_light_text_disabled = 2131558460;
        public static final int common_signin_btn_light_text_focused = 2131558461;
        public static final int common_signin_btn_light_text_pressed = 2131558462;
        public static final int common_signin_btn_text_dark = 2131558541;
        public static final int common_signin_btn_text_light = 2131558542;
    }

    public static final class attr {
        public static final int adSize = 2130772004;
        public static final int adSizes = 2130772005;
        public static final int adUnitId = 2130772006;
        public static final int ambientEnabled = 2130772062;
        public static final int cameraBearing = 2130772047;
        public static final int cameraTargetLat = 2130772048;
        public static final int cameraTargetLng = 2130772049;
        public static final int cameraTilt = 2130772050;
        public static final int cameraZoom = 2130772051;
        public static final int circleCrop = 2130772045;
        public static final int imageAspectRatio = 2130772044;
        public static final int imageAspectRatioAdjust = 2130772043;
        public static final int liteMode = 2130772052;
        public static final int mapType = 2130772046;
        public static final int uiCompass = 2130772053;
        public static final int uiMapToolbar = 2130772061;
        public static final int uiRotateGestures = 2130772054;
        public static final int uiScrollGestures = 2130772055;
        public static final int uiTiltGestures = 2130772056;
        public static final int uiZoomControls = 2130772057;
        public static final int uiZoomGestures = 2130772058;
        public static final int useViewLifecycle = 2130772059;
        public static final int zOrderOnTop = 2130772060;
    }

    public static final class string {
        public static final int common_android_wear_notification_needs_update_text = 2131165384;
        public static final int common_android_wear_update_text = 2131165385;
        public static final int common_android_wear_update_title = 2131165386;
        public static final int common_google_play_services_api_unavailable_text = 2131165387;
        public static final int common_google_play_services_enable_button = 2131165388;
        public static final int common_google_play_services_enable_text = 2131165389;
        public static final int common_google_play_services_enable_title = 2131165390;
        public static final int common_google_play_services_error_notification_requested_by_msg = 2131165391;
        public static final int common_google_play_services_install_button = 2131165392;
        public static final int common_google_play_services_install_text_phone = 2131165393;
        public static final int common_google_play_services_install_text_tablet = 2131165394;
        public static final int common_google_play_services_install_title = 2131165395;
        public static final int common_google_play_services_invalid_account_text = 2131165396;
        public static final int common_google_play_services_invalid_account_title = 2131165397;
        public static final int common_google_play_services_needs_enabling_title = 2131165398;
        public static final int common_google_play_services_network_error_text = 2131165399;
        public static final int common_google_play_services_network_error_title = 2131165400;
        public static final int common_google_play_services_notification_needs_update_title = 2131165401;
        public static final int common_google_play_services_notification_ticker = 2131165402;
        public static final int common_google_play_services_sign_in_failed_text = 2131165403;
        public static final int common_google_play_services_sign_in_failed_title = 2131165404;
        public static final int common_google_play_services_unknown_issue = 2131165405;
        public static final int common_google_play_services_unsupported_text = 2131165406;
        public static final int common_google_play_services_unsupported_title = 2131165407;
        public static final int common_google_play_services_update_button = 2131165408;
        public static final int common_google_play_services_update_text = 2131165409;
        public static final int common_google_play_services_update_title = 2131165410;
        public static final int common_google_play_services_updating_text = 2131165411;
        public static final int common_google_play_services_updating_title = 2131165412;
        public static final int common_open_on_phone = 2131165413;
        public static final int accept = 2131167134;
        public static final int auth_google_play_services_client_facebook_display_name = 2131167137;
        public static final int auth_google_play_services_client_google_display_name = 2131167138;
        public static final int common_signin_button_text = 2131167139;
        public static final int common_signin_button_text_long = 2131167140;
        public static final int create_calendar_message = 2131167141;
        public static final int create_calendar_title = 2131167142;
        public static final int decline = 2131167337;
        public static final int store_picture_message = 2131167447;
        public static final int store_picture_title = 2131167448;
    }

    public static final class styleable {
        public static final int[] AdsAttrs = new int[]{2130772004, 2130772005, 2130772006};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = new int[]{2130772043, 2130772044, 2130772045};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] MapAttrs = new int[]{2130772046, 2130772047, 2130772048, 2130772049, 2130772050, 2130772051, 2130772052, 2130772053, 2130772054, 2130772055, 2130772056, 2130772057, 2130772058, 2130772059, 2130772060, 2130772061, 2130772062};
        public static final int MapAttrs_ambientEnabled = 16;
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_liteMode = 6;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 7;
        public static final int MapAttrs_uiMapToolbar = 15;
        public static final int MapAttrs_uiRotateGestures = 8;
        public static final int MapAttrs_uiScrollGestures = 9;
        public static final int MapAttrs_uiTiltGestures = 10;
        public static final int MapAttrs_uiZoomControls = 11;
        public static final int MapAttrs_uiZoomGestures = 12;
        public static final int MapAttrs_useViewLifecycle = 13;
        public static final int MapAttrs_zOrderOnTop = 14;
    }
}
