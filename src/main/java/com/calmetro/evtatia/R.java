package com.calmetro.evtatia;

/**
 * Holds the styleable constants and the int arrays that index their
 * attributes.
 */
public final class R {
    public static final class styleable {
        public static final int ButtonBarContainerTheme_metaButtonBarButtonStyle = 1;
        public static final int ButtonBarContainerTheme_metaButtonBarStyle = 0;
        public static final int CardView_cardBackgroundColor = 0;
        public static final int CardView_cardCornerRadius = 1;
        public static final int CardView_cardElevation = 2;
        public static final int CardView_cardMaxElevation = 3;
        public static final int CardView_cardPreventCornerOverlap = 5;
        public static final int CardView_cardUseCompatPadding = 4;
        public static final int CardView_contentPadding = 6;
        public static final int CardView_contentPaddingBottom = 10;
        public static final int CardView_contentPaddingLeft = 7;
        public static final int CardView_contentPaddingRight = 8;
        public static final int CardView_contentPaddingTop = 9;
        public static final int CirclePageIndicator_android_background = 1;
        public static final int CirclePageIndicator_android_orientation = 0;
        public static final int CirclePageIndicator_centered = 2;
        public static final int CirclePageIndicator_fillColor = 4;
        public static final int CirclePageIndicator_pageColor = 5;
        public static final int CirclePageIndicator_radius = 6;
        public static final int CirclePageIndicator_snap = 7;
        public static final int CirclePageIndicator_strokeColor = 8;
        public static final int CirclePageIndicator_strokeWidth = 3;
        public static final int CircleProgressBar_Color = 1;
        public static final int CircleProgressBar_StrokeWidth = 0;
        public static final int CollapsibleTextView_text = 1;
        public static final int CollapsibleTextView_textSize = 0;
        public static final int ContactItemView_contactItemImage = 0;
        public static final int ContactItemView_contactItemName = 1;
        public static final int CustomAbsSpinner_entries = 0;
        public static final int EaseChatExtendMenu_numColumns = 0;
        public static final int EaseChatMessageList_msgListMyBubbleBackground = 0;
        public static final int EaseChatMessageList_msgListOtherBubbleBackground = 1;
        public static final int EaseChatMessageList_msgListShowUserAvatar = 2;
        public static final int EaseChatMessageList_msgListShowUserNick = 3;
        /**
         * 联系人列表
         */
        public static final int[] EaseContactList = new int[]{
                2130772007, 2130772008, 2130772009, 2130772010, 2130772011};

        public static final int EaseContactList_ctsListPrimaryTextColor = 0;
        /**
         * 最近联系人列表
         */
        public static final int[] EaseConversationList = new int[]{
                2130772012, 2130772013, 2130772014, 2130772015, 2130772016, 2130772017};

        public static final int EaseContactList_ctsListInitialLetterBg = 3;
        public static final int EaseContactList_ctsListInitialLetterColor = 4;
        public static final int EaseContactList_ctsListPrimaryTextSize = 1;
        public static final int EaseContactList_ctsListShowSiderBar = 2;
        public static final int EaseConversationList_cvsListPrimaryTextColor = 0;
        public static final int EaseConversationList_cvsListPrimaryTextSize = 3;
        public static final int EaseConversationList_cvsListSecondaryTextColor = 1;
        public static final int EaseConversationList_cvsListSecondaryTextSize = 4;
        public static final int EaseConversationList_cvsListTimeTextColor = 2;
        public static final int EaseConversationList_cvsListTimeTextSize = 5;
        public static final int EaseEmojiconMenu_bigEmojiconRows = 0;
        public static final int EaseEmojiconMenu_emojiconColumns = 1;
        public static final int EaseImageView_ease_border_color = 0;
        public static final int EaseImageView_ease_border_width = 1;
        public static final int EaseImageView_ease_press_alpha = 2;
        public static final int EaseImageView_ease_press_color = 3;
        public static final int EaseImageView_ease_radius = 4;
        public static final int EaseImageView_ease_shape_type = 5;
        public static final int EaseSwitchButton_switchCloseImage = 1;
        public static final int EaseSwitchButton_switchOpenImage = 0;
        public static final int EaseSwitchButton_switchStatus = 2;
        public static final int EaseTitleBar_titleBarBackground = 3;
        public static final int EaseTitleBar_titleBarLeftImage = 1;
        public static final int EaseTitleBar_titleBarRightImage = 2;
        public static final int EaseTitleBar_titleBarTitle = 0;
        public static final int GridLayout_Layout_android_layout_height = 1;
        public static final int GridLayout_Layout_android_layout_margin = 2;
        public static final int GridLayout_Layout_android_layout_marginBottom = 6;
        public static final int GridLayout_Layout_android_layout_marginLeft = 3;
        public static final int GridLayout_Layout_android_layout_marginRight = 5;
        public static final int GridLayout_Layout_android_layout_marginTop = 4;
        public static final int GridLayout_Layout_android_layout_width = 0;
        public static final int GridLayout_Layout_layout_column = 10;
        public static final int GridLayout_Layout_layout_columnSpan = 11;
        public static final int GridLayout_Layout_layout_columnWeight = 12;
        public static final int GridLayout_Layout_layout_gravity = 13;
        public static final int GridLayout_Layout_layout_row = 7;
        public static final int GridLayout_Layout_layout_rowSpan = 8;
        public static final int GridLayout_Layout_layout_rowWeight = 9;
        public static final int GridLayout_alignmentMode = 4;
        public static final int GridLayout_columnCount = 2;
        public static final int GridLayout_columnOrderPreserved = 6;
        public static final int GridLayout_orientation = 0;
        public static final int GridLayout_rowCount = 1;
        public static final int GridLayout_rowOrderPreserved = 5;
        public static final int GridLayout_useDefaultMargins = 3;
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int PagerSlidingTabStrip_pstsDividerColor = 2;
        public static final int PagerSlidingTabStrip_pstsDividerPadding = 5;
        public static final int PagerSlidingTabStrip_pstsIndicatorColor = 0;
        public static final int PagerSlidingTabStrip_pstsIndicatorHeight = 3;
        public static final int PagerSlidingTabStrip_pstsScrollOffset = 7;
        public static final int PagerSlidingTabStrip_pstsShouldExpand = 9;
        public static final int PagerSlidingTabStrip_pstsTabBackground = 8;
        public static final int PagerSlidingTabStrip_pstsTabPaddingLeftRight = 6;
        public static final int PagerSlidingTabStrip_pstsTextAllCaps = 10;
        public static final int PagerSlidingTabStrip_pstsUnderlineColor = 1;
        public static final int PagerSlidingTabStrip_pstsUnderlineHeight = 4;
        public static final int ProSixlineBaseView_sixline_beat_color = 16;
        public static final int ProSixlineBaseView_sixline_beat_color_early = 18;
        public static final int ProSixlineBaseView_sixline_beat_color_error = 20;
        public static final int ProSixlineBaseView_sixline_beat_color_later = 19;
        public static final int ProSixlineBaseView_sixline_beat_color_perfect = 17;
        public static final int ProSixlineBaseView_sixline_beat_cursor_color = 21;
        public static final int ProSixlineBaseView_sixline_beat_effect_bend_color = 26;
        public static final int ProSixlineBaseView_sixline_beat_effect_default_color = 22;
        public static final int ProSixlineBaseView_sixline_beat_effect_shp_color = 25;
        public static final int ProSixlineBaseView_sixline_beat_effect_stroke_color = 23;
        public static final int ProSixlineBaseView_sixline_beat_effect_tie_color = 24;
        public static final int ProSixlineBaseView_sixline_chord_finger_value_color = 10;
        public static final int ProSixlineBaseView_sixline_chord_grid_color = 2;
        public static final int ProSixlineBaseView_sixline_chord_name_color = 1;
        public static final int ProSixlineBaseView_sixline_chord_point_default_color = 4;
        public static final int ProSixlineBaseView_sixline_chord_point_empty_fret_color = 3;
        public static final int ProSixlineBaseView_sixline_chord_point_indigo_color = 5;
        public static final int ProSixlineBaseView_sixline_chord_point_megenta_color = 9;
        public static final int ProSixlineBaseView_sixline_chord_point_orange_color = 8;
        public static final int ProSixlineBaseView_sixline_chord_point_purple_color = 6;
        public static final int ProSixlineBaseView_sixline_chord_point_sky_blue_color = 7;
        public static final int ProSixlineBaseView_sixline_duration_color = 27;
        public static final int ProSixlineBaseView_sixline_grid_color = 11;
        public static final int ProSixlineBaseView_sixline_lyrics_color = 32;
        public static final int ProSixlineBaseView_sixline_measure_head_color = 12;
        public static final int ProSixlineBaseView_sixline_measure_index_number_color = 13;
        public static final int ProSixlineBaseView_sixline_measure_repeat_selected_fill_color = 14;
        public static final int ProSixlineBaseView_sixline_measure_repeat_selected_stroke_color = 15;
        public static final int ProSixlineBaseView_sixline_name_color = 0;
        public static final int ProSixlineBaseView_sixline_numbered_notation_color = 29;
        public static final int ProSixlineBaseView_sixline_numbered_tuplet_background_color = 30;
        public static final int ProSixlineBaseView_sixline_numbered_tuplet_value_color = 31;
        public static final int ProSixlineBaseView_sixline_tuplet_color = 28;
        public static final int PullToZoomScrollView_scrollContentView = 1;
        public static final int PullToZoomScrollView_scrollHeadView = 0;
        public static final int PullToZoomScrollView_scrollZoomView = 2;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 1;
        public static final int RecyclerView_reverseLayout = 3;
        public static final int RecyclerView_spanCount = 2;
        public static final int RecyclerView_stackFromEnd = 4;
        public static final int RotateLoading_loading_color = 1;
        public static final int RotateLoading_loading_width = 0;
        public static final int RotateLoading_shadow_position = 2;
        public static final int RoundRectWithArrow_arrow_background_color = 4;
        public static final int RoundRectWithArrow_arrow_bottom_width = 3;
        public static final int RoundRectWithArrow_arrow_direction = 9;
        public static final int RoundRectWithArrow_arrow_gravity = 8;
        public static final int RoundRectWithArrow_arrow_height = 2;
        public static final int RoundRectWithArrow_arrow_margin = 5;
        public static final int RoundRectWithArrow_arrow_stroke_color = 1;
        public static final int RoundRectWithArrow_arrow_stroke_width = 0;
        public static final int RoundRectWithArrow_radioX = 6;
        public static final int RoundRectWithArrow_radioY = 7;
        public static final int RoundStrockTextView_round_radio = 1;
        public static final int RoundStrockTextView_round_stroke_width = 0;
        public static final int RoundedImageView_android_scaleType = 0;
        public static final int RoundedImageView_riv_border_color = 3;
        public static final int RoundedImageView_riv_border_width = 2;
        public static final int RoundedImageView_riv_corner_radius = 1;
        public static final int RoundedImageView_riv_mutate_background = 4;
        public static final int RoundedImageView_riv_oval = 5;
        public static final int RoundedImageView_riv_tile_mode = 6;
        public static final int RoundedImageView_riv_tile_mode_x = 7;
        public static final int RoundedImageView_riv_tile_mode_y = 8;
        public static final int SlideButtonView_exampleColor = 2;
        public static final int SlideButtonView_exampleDimension = 1;
        public static final int SlideButtonView_exampleDrawable = 3;
        public static final int SlideButtonView_exampleString = 0;
        public static final int SwipeLayout_bottomEdgeSwipeOffset = 4;
        public static final int SwipeLayout_clickToClose = 6;
        public static final int SwipeLayout_drag_edge = 0;
        public static final int SwipeLayout_leftEdgeSwipeOffset = 1;
        public static final int SwipeLayout_rightEdgeSwipeOffset = 2;
        public static final int SwipeLayout_show_mode = 5;
        public static final int SwipeLayout_topEdgeSwipeOffset = 3;
        public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;
        public static final int audiowaves__style_aw_ball_diameter = 11;
        public static final int audiowaves__style_aw_color_gradient_end = 15;
        public static final int audiowaves__style_aw_color_gradient_start = 14;
        public static final int audiowaves__style_aw_color_is_gradient = 13;
        public static final int audiowaves__style_aw_color_uniform = 12;
        public static final int audiowaves__style_aw_format = 0;
        public static final int audiowaves__style_aw_gravity = 1;
        public static final int audiowaves__style_aw_height = 3;
        public static final int audiowaves__style_aw_line_border_radius = 10;
        public static final int audiowaves__style_aw_line_height = 7;
        public static final int audiowaves__style_aw_line_min_height = 8;
        public static final int audiowaves__style_aw_line_min_with = 6;
        public static final int audiowaves__style_aw_line_spacing = 9;
        public static final int audiowaves__style_aw_line_with = 5;
        public static final int audiowaves__style_aw_num_waves = 4;
        public static final int audiowaves__style_aw_reinit = 16;
        public static final int audiowaves__style_aw_width = 2;
        public static final int[] ButtonBarContainerTheme = new int[]{
                2130771977, 2130771978};
        public static final int[] CardView = new int[]{
                2130771979, 2130771980, 2130771981, 2130771982, 2130771983, 2130771984, 2130771985, 2130771986, 2130771987, 2130771988, 2130771989};
        public static final int[] CirclePageIndicator = new int[]{
                16842948, 16842964, 2130771969, 2130771975, 2130771990, 2130771991, 2130771992, 2130771993, 2130771994};
        public static final int[] CircleProgressBar = new int[]{
                2130771995, 2130771996};
        public static final int[] CollapsibleTextView = new int[]{
                2130771997, 2130771998};
        public static final int[] ContactItemView = new int[]{
                2130771999, 2130772000};
        public static final int[] CustomAbsSpinner = new int[]{
                2130772001};
        public static final int[] EaseChatExtendMenu = new int[]{
                2130772002};
        public static final int[] EaseChatMessageList = new int[]{
                2130772003, 2130772004, 2130772005, 2130772006};
        public static final int[] EaseEmojiconMenu = new int[]{
                2130772018, 2130772019};
        public static final int[] EaseImageView = new int[]{
                2130772020, 2130772021, 2130772022, 2130772023, 2130772024, 2130772025};
        public static final int[] EaseSwitchButton = new int[]{
                2130772026, 2130772027, 2130772028};
        public static final int[] EaseTitleBar = new int[]{
                2130772029, 2130772030, 2130772031, 2130772032};
        public static final int[] GridLayout = new int[]{
                2130772033, 2130772034, 2130772035, 2130772036, 2130772037, 2130772038, 2130772039};
        public static final int[] GridLayout_Layout = new int[]{
                16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 2130772040, 2130772041, 2130772042, 2130772043, 2130772044, 2130772045, 2130772046};
        public static final int[] LoadingImageView = new int[]{
                2130772047, 2130772048, 2130772049};
        public static final int[] PagerSlidingTabStrip = new int[]{
                2130772050, 2130772051, 2130772052, 2130772053, 2130772054, 2130772055, 2130772056, 2130772057, 2130772058, 2130772059, 2130772060};
        public static final int[] ProSixlineBaseView = new int[]{
                2130772061, 2130772062, 2130772063, 2130772064, 2130772065, 2130772066, 2130772067, 2130772068, 2130772069, 2130772070, 2130772071, 2130772072, 2130772073, 2130772074, 2130772075, 2130772076, 2130772077, 2130772078, 2130772079, 2130772080, 2130772081, 2130772082, 2130772083, 2130772084, 2130772085, 2130772086, 2130772087, 2130772088, 2130772089, 2130772090, 2130772091, 2130772092, 2130772093};
        public static final int[] PullToZoomScrollView = new int[]{
                2130772094, 2130772095, 2130772096};
        public static final int[] RecyclerView = new int[]{
                16842948, 2130772097, 2130772098, 2130772099, 2130772100};
        public static final int[] RotateLoading = new int[]{
                2130772101, 2130772102, 2130772103};
        public static final int[] RoundRectWithArrow = new int[]{
                2130772104, 2130772105, 2130772106, 2130772107, 2130772108, 2130772109, 2130772110, 2130772111, 2130772112, 2130772113};
        public static final int[] RoundStrockTextView = new int[]{
                2130772114, 2130772115};
        public static final int[] RoundedImageView = new int[]{
                16843037, 2130772116, 2130772117, 2130772118, 2130772119, 2130772120, 2130772121, 2130772122, 2130772123};
        public static final int[] SlideButtonView = new int[]{
                2130772124, 2130772125, 2130772126, 2130772127};
        public static final int[] SwipeLayout = new int[]{
                2130772128, 2130772129, 2130772130, 2130772131, 2130772132, 2130772133, 2130772134};
        public static final int[] ViewPagerIndicator = new int[]{
                2130772135};
        public static final int[] audiowaves__style = new int[]{
                2130772136, 2130772137, 2130772138, 2130772139, 2130772140, 2130772141, 2130772142, 2130772143, 2130772144, 2130772145, 2130772146, 2130772147, 2130772148, 2130772149, 2130772150, 2130772151, 2130772152};
    }
}
