package com.example.pfadfinderplus;

public final class R {

    public static final class color {
        public static int accent = 2131099673;
        public static int bg_dark = 2131099682;
        public static int black = 2131099683;
        public static int error = 2131099751;
        public static int purple_200 = 2131100430;
        public static int purple_500 = 2131100431;
        public static int purple_700 = 2131100432;
        public static int surface = 2131100439;
        public static int surface_variant = 2131100440;
        public static int teal_200 = 2131100447;
        public static int teal_700 = 2131100448;
        public static int text_primary = 2131100449;
        public static int text_secondary = 2131100450;
        public static int white = 2131100453;

        private color() {
        }
    }

    public static final class drawable {
        public static int bg_avatar = 2131230842;
        public static int bg_bubble_narrator = 2131230843;
        public static int bg_bubble_npc = 2131230844;
        public static int bg_bubble_player = 2131230845;
        public static int bg_choice_btn = 2131230846;
        public static int bg_grade_circle = 2131230847;
        public static int bg_quiz_answer = 2131230848;
        public static int bg_warn_box = 2131230849;
        public static int ic_launcher_background = 2131230978;
        public static int ic_launcher_foreground = 2131230979;
        public static int ic_player_arrow = 2131230991;

        private drawable() {
        }
    }

    public static final class id {
        public static int btnArrive = 2131361897;
        public static int btnCancelRegister = 2131361898;
        public static int btnDlgNext = 2131361899;
        public static int btnDownloadOffline = 2131361900;
        public static int btnHome = 2131361901;
        public static int btnLoadGwr = 2131361902;
        public static int btnLogin = 2131361903;
        public static int btnMusicPlay = 2131361904;
        public static int btnOutroStats = 2131361905;
        public static int btnPhotoCapture = 2131361906;
        public static int btnPhotoCheck = 2131361907;
        public static int btnPuzzleCheck = 2131361908;
        public static int btnPuzzleHint = 2131361909;
        public static int btnQuizNext = 2131361910;
        public static int btnRatingSend = 2131361911;
        public static int btnRegister = 2131361912;
        public static int btnSave = 2131361913;
        public static int btnShowRegister = 2131361914;
        public static int btnSkipVideo = 2131361915;
        public static int btnStart = 2131361916;
        public static int btnStatsHome = 2131361917;
        public static int btnTaskTts = 2131361918;
        public static int btnTeamNext = 2131361919;
        public static int btnToggleSat = 2131361920;
        public static int btnTts = 2131361921;
        public static int btnVideoContinue = 2131361922;
        public static int btnVideoPlay = 2131361923;
        public static int btnVorlesen = 2131361924;
        public static int cachedList = 2131361932;
        public static int captchaLabel = 2131361936;
        public static int cardRating = 2131361937;
        public static int cardSaveIndicator = 2131361938;
        public static int cardTestResult = 2131361939;
        public static int chatChoices = 2131361949;
        public static int chatList = 2131361950;
        public static int chatScroll = 2131361951;
        public static int completionCode = 2131361963;
        public static int dlgAvatar = 2131362001;
        public static int dlgAvatarImage = 2131362002;
        public static int dlgFooter = 2131362003;
        public static int dlgHeader = 2131362004;
        public static int dlgName = 2131362005;
        public static int dlgStyleBanner = 2131362006;
        public static int dlgSub = 2131362007;
        public static int formLogin = 2131362105;
        public static int formRegister = 2131362106;
        public static int fragmentContainer = 2131362107;
        public static int gradeNum = 2131362115;
        public static int gradePraise = 2131362116;
        public static int gradeText = 2131362117;
        public static int inpGwr = 2131362142;
        public static int inpPass = 2131362143;
        public static int inpUser = 2131362144;
        public static int introAuthor = 2131362145;
        public static int introDesc = 2131362146;
        public static int introStats = 2131362147;
        public static int introTitle = 2131362148;
        public static int introVideoTitle = 2131362149;
        public static int loginErr = 2131362169;
        public static int mapTitle = 2131362172;
        public static int mapView = 2131362173;
        public static int musicBar = 2131362235;
        public static int musicCard = 2131362236;
        public static int musicLocked = 2131362237;
        public static int musicStatus = 2131362238;
        public static int musicTime = 2131362239;
        public static int outroText = 2131362279;
        public static int outroTitle = 2131362280;
        public static int photoCard = 2131362295;
        public static int photoFeedback = 2131362296;
        public static int photoPreview = 2131362297;
        public static int photoRef = 2131362298;
        public static int photoReference = 2131362299;
        public static int playerView = 2131362301;
        public static int progressBar = 2131362306;
        public static int puzzleAnswer = 2131362309;
        public static int puzzleCard = 2131362310;
        public static int puzzleFeedback = 2131362311;
        public static int puzzleQuestion = 2131362312;
        public static int quizAnswers = 2131362313;
        public static int quizCard = 2131362314;
        public static int quizFeedback = 2131362315;
        public static int quizQuestion = 2131362316;
        public static int ratingComment = 2131362318;
        public static int ratingStar1 = 2131362319;
        public static int ratingStar2 = 2131362320;
        public static int ratingStar3 = 2131362321;
        public static int ratingStar4 = 2131362322;
        public static int ratingStar5 = 2131362323;
        public static int ratingStatus = 2131362324;
        public static int ratingSymbol1 = 2131362325;
        public static int ratingSymbol2 = 2131362326;
        public static int ratingSymbol3 = 2131362327;
        public static int ratingSymbol4 = 2131362328;
        public static int ratingSymbol5 = 2131362329;
        public static int regCaptcha = 2131362332;
        public static int regErr = 2131362333;
        public static int regPass = 2131362334;
        public static int regPass2 = 2131362335;
        public static int regUser = 2131362336;
        public static int statCorrect = 2131362403;
        public static int statPercent = 2131362404;
        public static int statScore = 2131362405;
        public static int statTotal = 2131362406;
        public static int statWrong = 2131362407;
        public static int statsTitle = 2131362410;
        public static int taskDesc = 2131362432;
        public static int taskImage = 2131362433;
        public static int taskTitle = 2131362434;
        public static int taskTypeChip = 2131362435;
        public static int teamCount = 2131362436;
        public static int teamError = 2131362437;
        public static int teamNameList = 2131362438;
        public static int testDistance = 2131362439;
        public static int testTime = 2131362440;
        public static int tvNoCached = 2131362477;
        public static int tvSaveDesc = 2131362478;
        public static int tvSaveTitle = 2131362479;
        public static int tvStatus = 2131362480;
        public static int tvVersion = 2131362481;
        public static int tvZoneDist = 2131362482;
        public static int tvZoneName = 2131362483;
        public static int videoStatus = 2131362491;
        public static int webView = 2131362501;
        public static int zoneInfoBar = 2131362513;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_browse = 2131558428;
        public static int activity_game = 2131558429;
        public static int activity_login = 2131558430;
        public static int activity_main = 2131558431;
        public static int fragment_conversation = 2131558459;
        public static int fragment_intro = 2131558460;
        public static int fragment_intro_video = 2131558461;
        public static int fragment_map = 2131558462;
        public static int fragment_outro = 2131558463;
        public static int fragment_stats = 2131558464;
        public static int fragment_task = 2131558465;
        public static int fragment_team = 2131558466;

        private layout() {
        }
    }

    public static final class string {
        public static int app_name = 2131820574;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_Pfadfinderplus = 2131886745;
        public static int Theme_Pfadfinderplus_NoActionBar = 2131886746;

        private style() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_foreground = 2131689473;
        public static int ic_launcher_round = 2131689474;

        private mipmap() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017153;
        public static int file_paths = 2132017154;

        private xml() {
        }
    }

    private R() {
    }
}
