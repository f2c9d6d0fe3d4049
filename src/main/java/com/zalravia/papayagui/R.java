package com.zalravia.papayagui;

public final class R {

    public static final class attr {
        public static final int arrayColors = 2130771976;
        public static final int arrayDrawables = 2130771978;
        public static final int arrayFonts = 2130771980;
        public static final int arrayPalettesNames = 2130771977;
        public static final int dataType = 2130771970;
        public static final int drawableDescription = 2130771969;
        public static final int drawableId = 2130771968;
        public static final int fontDirectory = 2130771979;
        public static final int intervalLength = 2130771971;
        public static final int maxValue = 2130771973;
        public static final int minValue = 2130771972;
        public static final int textMax = 2130771975;
        public static final int textMin = 2130771974;
    }

    public static final class dimen {
        public static final int dialog_font_size = 2131099648;
    }

    public static final class drawable {
        public static final int default_image = 2130837505;
        public static final int ic_arrow_right = 2130837512;
        public static final int ic_christmas_day = 2130837513;
        public static final int ic_contact = 2130837514;
        public static final int ic_cubehd = 2130837515;
        public static final int ic_donate = 2130837516;
        public static final int ic_facebook = 2130837517;
        public static final int ic_faq = 2130837518;
        public static final int ic_google_in_app_restore = 2130837519;
        public static final int ic_google_play = 2130837520;
        public static final int ic_googleplus = 2130837521;
        public static final int ic_moreapps2 = 2130837523;
        public static final int ic_zalravia = 2130837524;
        public static final int ic_play_store = 2130837528;
        public static final int ic_pumpkin_candles = 2130837529;
        public static final int ic_pumpkin_theater = 2130837530;
        public static final int ic_pumpkin_theater_free = 2130837531;
        public static final int ic_retro_london_clock = 2130837532;
        public static final int ic_support = 2130837533;
        public static final int ic_winter_village = 2130837534;
        public static final int ic_youtube = 2130837535;
        public static final int separator = 2130837546;
    }

    public static final class id {
        public static final int RightArrowIcon = 2131165263;
        public static final int app_icon = 2131165187;
        public static final int black = 2131165215;
        public static final int blue = 2131165212;
        public static final int button1 = 2131165189;
        public static final int button2 = 2131165190;
        public static final int button3 = 2131165191;
        public static final int cbs_label_brightness = 2131165234;
        public static final int cbs_label_contrast = 2131165236;
        public static final int cbs_label_saturation = 2131165238;
        public static final int cbs_slider_brightness = 2131165233;
        public static final int cbs_slider_contrast = 2131165235;
        public static final int cbs_slider_saturation = 2131165237;
        public static final int checkable_view = 2131165184;
        public static final int checkbox_show_palettes = 2131165217;
        public static final int chosenColor = 2131165216;
        public static final int chosenTime = 2131165273;
        public static final int color = 2131165220;
        public static final int color_slider_hue = 2131165222;
        public static final int color_slider_lightness = 2131165221;
        public static final int color_slider_saturation = 2131165223;
        public static final int cyan = 2131165211;
        public static final int facebookIcon = 2131165271;
        public static final int floatType = 2131165197;
        public static final int googlePlusIcon = 2131165270;
        public static final int green = 2131165210;
        public static final int image = 2131165199;
        public static final int image_view = 2131165186;
        public static final int intType = 2131165198;
        public static final int labelStandardColors = 2131165207;
        public static final int label_CBS = 2131165226;
        public static final int label_blend_color = 2131165228;
        public static final int label_preview = 2131165230;
        public static final int layout_cbs = 2131165232;
        public static final int layout_color_picker = 2131165239;
        public static final int layout_hsl = 2131165219;
        public static final int layout_labels = 2131165225;
        public static final int layout_palettes = 2131165224;
        public static final int layout_panes_content = 2131165231;
        public static final int layout_picker_content = 2131165218;
        public static final int layout_preview = 2131165240;
        public static final int magenta = 2131165213;
        public static final int preview_image = 2131165241;
        public static final int previewedColor = 2131165202;
        public static final int red = 2131165208;
        public static final int separator_1 = 2131165227;
        public static final int separator_2 = 2131165229;
        public static final int slider = 2131165268;
        public static final int sliderHue = 2131165204;
        public static final int sliderLightness = 2131165206;
        public static final int sliderSaturation = 2131165205;
        public static final int standardColors = 2131165203;
        public static final int textMaxValue = 2131165267;
        public static final int textMinValue = 2131165266;
        public static final int text_view = 2131165185;
        public static final int timePicker = 2131165272;
        public static final int title = 2131165188;
        public static final int view_icon = 2131165200;
        public static final int view_text = 2131165201;
        public static final int white = 2131165214;
        public static final int yellow = 2131165209;
        public static final int youtubeIcon = 2131165269;
    }

    public static final class layout {
        public static final int adapter_imagetext_layout = 2130903040;
        public static final int adapter_sociallinks_layout = 2130903041;
        public static final int adapter_text_layout = 2130903042;
        public static final int basiccolorpicker_dialog_layout = 2130903043;
        public static final int colorpicker_layout = 2130903044;
        public static final int colorpicker_widget_layout = 2130903045;
        public static final int extendedcolorpicker_dialog_layout = 2130903046;
        public static final int image_widget_layout = 2130903047;
        public static final int imagefilter_layout = 2130903048;
        public static final int imagelist_widget_layout = 2130903049;
        public static final int layout_dialog_custom_title = 2130903051;
        public static final int layout_dialog_rateapp = 2130903052;
        public static final int layout_right_arrow_icon = 2130903055;
        public static final int palettes_layout = 2130903058;
        public static final int slider_dialog_layout = 2130903059;
        public static final int sociallinks_widget_layout = 2130903060;
        public static final int timepicker_dialog_layout = 2130903061;
        public static final int timepicker_widget_layout = 2130903062;
        public static final int widget_text_layout = 2130903063;
    }

    public static final class raw {
        public static final int bumpmap_material_fragment = 2131034114;
        public static final int bumpmap_phong_material = 2131034115;
        public static final int cube_map_material_fragment = 2131034136;
        public static final int cube_map_material_vertex = 2131034137;
        public static final int diffuse_material_fragment = 2131034138;
        public static final int diffuse_material_vertex = 2131034139;
        public static final int gouraud_material_fragment = 2131034158;
        public static final int gouraud_material_vertex = 2131034159;
        public static final int masked_material_fragment = 2131034180;
        public static final int masked_material_vertex = 2131034181;
        public static final int particle_material_fragment = 2131034182;
        public static final int particle_material_vertex = 2131034183;
        public static final int phong_material_fragment = 2131034184;
        public static final int phong_material_vertex = 2131034185;
        public static final int simple_alpha_material_fragment = 2131034186;
        public static final int simple_material_fragment = 2131034195;
        public static final int simple_material_vertex = 2131034196;
        public static final int skybox_material_fragment = 2131034197;
        public static final int skybox_material_vertex = 2131034198;
        public static final int specular_mask_material_fragment = 2131034199;
        public static final int sphere_material_fragment = 2131034200;
        public static final int sphere_material_vertex = 2131034201;
        public static final int toon_material_fragment = 2131034204;
    }

    public static final class string {
        public static final int app_icon = 2131230744;
        public static final int contact_icon_desc = 2131230741;
        public static final int desc_result_image = 2131230731;
        public static final int donate_icon_desc = 2131230738;
        public static final int facebook_icon_desc = 2131230722;
        public static final int faq_icon_desc = 2131230740;
        public static final int google_plus_icon_desc = 2131230721;
        public static final int label_brightness = 2131230726;
        public static final int label_contrast = 2131230727;
        public static final int label_palettes = 2131230734;
        public static final int label_picker = 2131230733;
        public static final int label_saturation = 2131230728;
        public static final int more_apps_icon_desc = 2131230742;
        public static final int no_thanks = 2131230735;
        public static final int ra_christmas_day_icon_description = 2131230747;
        public static final int ra_christmas_day_summary = 2131230746;
        public static final int ra_christmas_day_title = 2131230745;
        public static final int ra_cube_icon_description = 2131230762;
        public static final int ra_cube_summary = 2131230761;
        public static final int ra_cube_title = 2131230760;
        public static final int ra_pumpkin_candles_icon_description = 2131230753;
        public static final int ra_pumpkin_candles_summary = 2131230752;
        public static final int ra_pumpkin_candles_title = 2131230751;
        public static final int ra_pumpkin_theater_free_icon_description = 2131230759;
        public static final int ra_pumpkin_theater_free_summary = 2131230758;
        public static final int ra_pumpkin_theater_free_title = 2131230757;
        public static final int ra_pumpkin_theater_icon_description = 2131230756;
        public static final int ra_pumpkin_theater_summary = 2131230755;
        public static final int ra_pumpkin_theater_title = 2131230754;
        public static final int ra_retro_london_clock_icon_description = 2131230765;
        public static final int ra_retro_london_clock_summary = 2131230764;
        public static final int ra_retro_london_clock_title = 2131230763;
        public static final int ra_winter_village_icon_description = 2131230750;
        public static final int ra_winter_village_summary = 2131230749;
        public static final int ra_winter_village_title = 2131230748;
        public static final int radio_show_palettes = 2131230730;
        public static final int radio_show_picker = 2131230729;
        public static final int rate_now = 2131230737;
        public static final int remind_later = 2131230736;
        public static final int right_arrow_icon_desc = 2131230743;
        public static final int standard_colors = 2131230732;
        public static final int support_icon_desc = 2131230739;
        public static final int tab_cbs_title = 2131230723;
        public static final int tab_color_picker_title = 2131230724;
        public static final int tab_preview_title = 2131230725;
        public static final int youtube_icon_desc = 2131230720;
    }

    public static final class style {
        public static final int dialog_holo = 2131296256;
    }

    public static final class styleable {
        public static final int FontListPreference_arrayFonts = 1;
        public static final int FontListPreference_fontDirectory = 0;
        public static final int ImageFilterPreference_arrayColors = 0;
        public static final int ImageFilterPreference_arrayPalettesNames = 1;
        public static final int ImageListPreference_arrayDrawables = 0;
        public static final int InformationPreference_drawableDescription = 1;
        public static final int InformationPreference_drawableId = 0;
        public static final int SliderPreference_dataType = 0;
        public static final int SliderPreference_intervalLength = 1;
        public static final int SliderPreference_maxValue = 3;
        public static final int SliderPreference_minValue = 2;
        public static final int SliderPreference_textMax = 5;
        public static final int SliderPreference_textMin = 4;
        public static final int[] FontListPreference = {R.attr.fontDirectory, R.attr.arrayFonts};
        public static final int[] ImageFilterPreference = {R.attr.arrayColors, R.attr.arrayPalettesNames};
        public static final int[] ImageListPreference = {R.attr.arrayDrawables};
        public static final int[] InformationPreference = {R.attr.drawableId, R.attr.drawableDescription};
        public static final int[] SliderPreference = {R.attr.dataType, R.attr.intervalLength, R.attr.minValue, R.attr.maxValue, R.attr.textMin, R.attr.textMax};
    }
}
