package com.example.echoai;

public final class R {

    public static final class attr {
    }

    public static final class color {
        public static final int darkBackground = 2131034112;
        public static final int gray = 2131034115;
        public static final int teal_700 = 2131034114;
        public static final int white = 2131034113;
    }

    public static final class drawable {
        public static final int audio_bar_background = 2130837504;
        public static final int bottom_container_background = 2130837505;
        public static final int card_background = 2130837506;
        public static final int circle = 2130837507;
        public static final int circle_background = 2130837508;
        public static final int code_rounded_background = 2130837509;
        public static final int custom_divider = 2130837510;
        public static final int ic_arrow_down = 2130837511;
        public static final int ic_camera = 2130837512;
        public static final int ic_deep_think = 2130837513;
        public static final int ic_e = 2130837514;
        public static final int ic_explore = 2130837515;
        public static final int ic_info = 2130837516;
        public static final int ic_mic_mute = 2130837517;
        public static final int ic_mic_on = 2130837518;
        public static final int ic_more_vert = 2130837519;
        public static final int ic_new_eye = 2130837520;
        public static final int ic_photo_library = 2130837521;
        public static final int ic_profile = 2130837522;
        public static final int ic_profile_placeholder = 2130837523;
        public static final int ic_settings = 2130837524;
        public static final int ic_upload = 2130837525;
        public static final int ic_vision = 2130837526;
        public static final int ic_web_search = 2130837527;
        public static final int ic_x = 2130837528;
        public static final int outlined_button_background = 2130837529;
        public static final int round_border = 2130837530;
        public static final int rounded_button_background = 2130837531;
        public static final int rounded_button_background_chat = 2130837532;
        public static final int rounded_button_background_error = 2130837533;
        public static final int rounded_button_background_memory = 2130837534;
        public static final int rounded_button_border = 2130837535;
        public static final int rounded_code_background = 2130837536;
        public static final int rounded_grey_button = 2130837537;
        public static final int rounded_input_background = 2130837538;
        public static final int user_bubble = 2130837539;
        public static final int white_circle = 2130837540;
    }

    public static final class id {
        public static final int animatedAudioBars = 2131296349;
        public static final int animatedCircle = 2131296348;
        public static final int backButton = 2131296323;
        public static final int bottomToolbar = 2131296374;
        public static final int btnCapture = 2131296344;
        public static final int btnEncryptAiKey = 2131296297;
        public static final int btnEncryptAzureKey = 2131296291;
        public static final int btnEncryptDeepThinkKey = 2131296295;
        public static final int btnEncryptExploreKey = 2131296299;
        public static final int btnEncryptImageGenKey = 2131296293;
        public static final int btnEncryptOcrKey = 2131296289;
        public static final int btnEncryptOpenAIKey = 2131296287;
        public static final int btnEndChat = 2131296350;
        public static final int btnGenerateUniversalKey = 2131296301;
        public static final int btnMicMute = 2131296351;
        public static final int btnRevealAiKey = 2131296298;
        public static final int btnRevealAzureKey = 2131296292;
        public static final int btnRevealDeepThinkKey = 2131296296;
        public static final int btnRevealExploreKey = 2131296300;
        public static final int btnRevealImageGenKey = 2131296294;
        public static final int btnRevealOcrKey = 2131296290;
        public static final int btnRevealOpenAIKey = 2131296288;
        public static final int btnSave = 2131296362;
        public static final int btnSettings = 2131296352;
        public static final int btnTest = 2131296361;
        public static final int btnUpload = 2131296345;
        public static final int btnViewLogs = 2131296302;
        public static final int burgerButton = 2131296259;
        public static final int chatContainer = 2131296261;
        public static final int chatListView = 2131296262;
        public static final int clearHistoryButton = 2131296284;
        public static final int clearMemoryButton = 2131296327;
        public static final int closeCodeButton = 2131296276;
        public static final int codeBlockContainer = 2131296368;
        public static final int codeBlockWebView = 2131296370;
        public static final int codeHeader = 2131296369;
        public static final int codeSnippetContainer = 2131296275;
        public static final int codeSnippetWebView = 2131296277;
        public static final int conversationHistoryListView = 2131296282;
        public static final int copyCodeButton = 2131296278;
        public static final int deepThinkButton = 2131296377;
        public static final int dialogContainer = 2131296317;
        public static final int dimOverlay = 2131296279;
        public static final int drawerTitle = 2131296281;
        public static final int emptyChatContainer = 2131296263;
        public static final int emptyChatText = 2131296264;
        public static final int emptyMemoryText = 2131296326;
        public static final int emptySearchContainer = 2131296365;
        public static final int emptySearchText = 2131296366;
        public static final int etApiKey = 2131296286;
        public static final int etSampleText = 2131296360;
        public static final int exploreContent = 2131296307;
        public static final int exploreEchoAIButton = 2131296379;
        public static final int exploreRoot = 2131296304;
        public static final int exploreScrollView = 2131296306;
        public static final int exploreToolbar = 2131296305;
        public static final int fullScreenImageView = 2131296274;
        public static final int imageLoadingSpinner = 2131296380;
        public static final int imageMessage = 2131296371;
        public static final int infoText = 2131296322;
        public static final int inputContainer = 2131296270;
        public static final int languageSpinner = 2131296356;
        public static final int laterButton = 2131296321;
        public static final int lvLogs = 2131296303;
        public static final int mainContent = 2131296257;
        public static final int memoryButton = 2131296381;
        public static final int memoryListView = 2131296325;
        public static final int memoryTitle = 2131296324;
        public static final int menu_developer = 2131296386;
        public static final int menu_info = 2131296384;
        public static final int menu_load_gallery = 2131296385;
        public static final int menu_profile = 2131296383;
        public static final int messageInput = 2131296272;
        public static final int messageInputRow = 2131296271;
        public static final int messageText = 2131296372;
        public static final int moreOptionsButton = 2131296373;
        public static final int newConversationButton = 2131296283;
        public static final int pitchSeekBar = 2131296359;
        public static final int profileContainer = 2131296329;
        public static final int profileFavoriteColor = 2131296338;
        public static final int profileFavoriteColorLabel = 2131296337;
        public static final int profileFavoriteFood = 2131296340;
        public static final int profileFavoriteFoodLabel = 2131296339;
        public static final int profileFavoriteMovie = 2131296342;
        public static final int profileFavoriteMovieLabel = 2131296341;
        public static final int profileHobbies = 2131296336;
        public static final int profileHobbiesLabel = 2131296335;
        public static final int profileName = 2131296334;
        public static final int profileNameLabel = 2131296333;
        public static final int profilePageTitle = 2131296331;
        public static final int profilePicture = 2131296332;
        public static final int profileScroll = 2131296328;
        public static final int profileToolbar = 2131296330;
        public static final int progressBar = 2131296346;
        public static final int promptCapabilities = 2131296268;
        public static final int promptHello = 2131296266;
        public static final int promptHelp = 2131296269;
        public static final int promptJoke = 2131296267;
        public static final int promptsContainer = 2131296265;
        public static final int pulsatingCircle = 2131296382;
        public static final int queryInputRow = 2131296367;
        public static final int rootFrame = 2131296256;
        public static final int row1Container = 2131296310;
        public static final int row1Scroll = 2131296309;
        public static final int row1Title = 2131296308;
        public static final int row2Container = 2131296313;
        public static final int row2Scroll = 2131296312;
        public static final int row2Title = 2131296311;
        public static final int row3Container = 2131296316;
        public static final int row3Scroll = 2131296315;
        public static final int row3Title = 2131296314;
        public static final int searchContainer = 2131296363;
        public static final int searchResultsListView = 2131296364;
        public static final int sendButton = 2131296273;
        public static final int sideMenu = 2131296280;
        public static final int speedSeekBar = 2131296358;
        public static final int textureView = 2131296343;
        public static final int toolbar = 2131296258;
        public static final int toolbarTitle = 2131296260;
        public static final int ttsEngineSpinner = 2131296357;
        public static final int tvInstructions = 2131296285;
        public static final int tvTitle = 2131296354;
        public static final int updateButton = 2131296320;
        public static final int updateDescription = 2131296319;
        public static final int updateTitle = 2131296318;
        public static final int visionButton = 2131296376;
        public static final int voiceButton = 2131296375;
        public static final int voiceRoot = 2131296347;
        public static final int voiceSettingsRoot = 2131296353;
        public static final int voiceSpinner = 2131296355;
        public static final int webSearchButton = 2131296378;
    }

    public static final class layout {
        public static final int activity_deep_think = 2130903040;
        public static final int activity_developer = 2130903041;
        public static final int activity_explore = 2130903042;
        public static final int activity_in_app_update = 2130903043;
        public static final int activity_info = 2130903044;
        public static final int activity_memory = 2130903045;
        public static final int activity_profile = 2130903046;
        public static final int activity_vision = 2130903047;
        public static final int activity_voice = 2130903048;
        public static final int activity_voice_settings = 2130903049;
        public static final int activity_web_search = 2130903050;
        public static final int chat_code_item = 2130903051;
        public static final int chat_image_item = 2130903052;
        public static final int chat_message_item = 2130903053;
        public static final int item_bot_message = 2130903054;
        public static final int item_user_message = 2130903055;
        public static final int layout_main = 2130903056;
    }

    public static final class menu {
        public static final int menu_more_options = 2131230720;
    }

    public static final class string {
        public static final int app_name = 2131099648;
    }

    public static final class style {
        public static final int AppTheme = 2131165184;
        public static final int DarkUpdateDialogTheme = 2131165185;
        public static final int DialogWindowTitleStyle = 2131165186;
    }

    public static final class xml {
        public static final int file_paths = 2130968576;
    }
}
