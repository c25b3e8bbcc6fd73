package drataren.workmates;

public final class R {
    public static final class id {

        public static int signatureView = 2131363419;

        public static int sizeView = 2131363421;

        public static int statusView = 2131363462;

        public static int loadingLayout = 2131362897;

        public static int loadingLeaveGroup = 2131362898;

        public static int loadingNotificationView = 2131362899;

        public static int loadingReminderView = 2131362900;

        public static int loadingTeam = 2131362901;

        public static int loadingUpdatedEmployeeView = 2131362902;

        public static int loadingView = 2131362903;

        public static int locationView = 2131362904;

        public static int lockLayout = 2131362905;

        public static int logOutView = 2131362906;

        public static int loginView = 2131362907;

        public static int lstBalance = 2131362908;

        public static int lstContent = 2131362909;

        public static int lstFutureLeave = 2131362910;

        public static int lyt_join_group = 2131362911;

        public static int mainContainer = 2131362913;

        public static int mainContentView = 2131362914;

        public static int mainContentWrapper = 2131362915;

        public static int mainImageView = 2131362916;

        public static int mainOverlapContainer = 2131362917;

        public static int mainScrollView = 2131362918;

        public static int mainView = 2131362919;

        public static int managerContentView = 2131362920;

        public static int managerDetails = 2131362921;

        public static int manager_network_layout = 2131362922;

        public static int mandatoryReadView = 2131362923;

        public static int mandatoryView = 2131362924;

        public static int manualClockView = 2131362925;

        public static int memberView = 2131362952;

        public static int mentionListSeparator = 2131362953;

        public static int mentionLst = 2131362954;

        public static int mentionTagView = 2131362955;

        public static int mentionsPersonsFrame = 2131362956;

        public static int menuContentView = 2131362957;

        public static int menuStatus = 2131362958;

        public static int menuView = 2131362959;

        public static int mercatorView = 2131362960;

        public static int messageView = 2131362962;

        public static int missedMessageView = 2131362965;

        public static int missingView = 2131362966;

        public static int mnAnnouncement = 2131362967;

        public static int mnArial = 2131362968;

        public static int mnChannel = 2131362969;

        public static int mnChoosePhoto = 2131362970;

        public static int mnClearFormat = 2131362971;

        public static int mnCourier = 2131362972;

        public static int mnDefault = 2131362973;

        public static int mnEmployee = 2131362974;

        public static int mnGeogia = 2131362975;

        public static int mnHeading1 = 2131362976;

        public static int mnHeading2 = 2131362977;

        public static int mnHeading3 = 2131362978;

        public static int mnHeading4 = 2131362979;

        public static int mnHeading5 = 2131362980;

        public static int mnHeading6 = 2131362981;

        public static int mnHighlightColor = 2131362982;

        public static int mnKudos = 2131362983;

        public static int mnLeave = 2131362984;

        public static int mnMain = 2131362985;

        public static int mnNewHire = 2131362986;

        public static int mnNormal = 2131362987;

        public static int mnPageOnTop = 2131362988;

        public static int mnPoll = 2131362989;

        public static int mnPost = 2131362990;

        public static int mnPromotion = 2131362991;

        public static int mnSearchArchived = 2131362992;

        public static int mnSearchChat = 2131362993;

        public static int mnSearchFavorited = 2131362994;

        public static int mnSearchUnread = 2131362995;

        public static int mnTakePhoto = 2131362996;

        public static int mnTakeVideo = 2131362997;

        public static int mnTextColor = 2131362998;

        public static int mnTimesNewRoman = 2131362999;

        public static int mnUrl = 2131363000;

        public static int mnuAllRead = 2131363001;

        public static int mnuCheck = 2131363002;

        public static int mnuClose = 2131363003;

        public static int mnuDone = 2131363004;

        public static int mnuEditProfile = 2131363005;

        public static int mnuFavorite = 2131363006;

        public static int mnuFolder = 2131363007;

        public static int mnuNotification = 2131363008;

        public static int mnuSaveProfile = 2131363009;

        public static int mnuSearch = 2131363010;

        public static int mnuSelectionMode = 2131363011;

        public static int mnuSetting = 2131363012;

        public static int mobilePhoneField = 2131363013;

        public static int monView = 2131363014;

        public static int monthContentView = 2131363015;

        public static int monthItem = 2131363016;

        public static int monthView1 = 2131363017;

        public static int monthView2 = 2131363018;

        public static int monthView3 = 2131363019;

        public static int monthView4 = 2131363020;

        public static int monthView5 = 2131363021;

        public static int moreView = 2131363028;

        public static int muteView = 2131363054;

        public static int nameView = 2131363055;

        public static int newHireView = 2131363064;

        public static int newMessageView = 2131363065;

        public static int newPassword = 2131363066;

        public static int newPasswordWrapper = 2131363067;

        public static int noInternetConnection = 2131363068;

        public static int noInternetView = 2131363069;

        public static int noResultView = 2131363070;

        public static int normalEditView = 2131363074;

        public static int notificationBadgeView = 2131363075;

        public static int notificationContainerView = 2131363076;

        public static int notificationEmptyView = 2131363077;

        public static int notificationGroupView = 2131363078;

        public static int notificationView = 2131363079;

        public static int notifyAudienceView = 2131363083;

        public static int notifyEmailView = 2131363084;

        public static int notifyMessageView = 2131363085;

        public static int notifyPushView = 2131363086;

        public static int notifySettingView = 2131363087;

        public static int numLayout = 2131363088;

        public static int offboardAppView = 2131363090;

        public static int offboardPendingTasks = 2131363091;

        public static int offboardSeparator = 2131363092;

        public static int officeView = 2131363093;

        public static int officeView1 = 2131363094;

        public static int offlineMessageContainer = 2131363095;

        public static int onboardApp = 2131363097;

        public static int onboardAppView = 2131363098;

        public static int onboardPendingTasks = 2131363099;

        public static int onboardSeparator = 2131363100;

        public static int openWalletView = 2131363102;

        public static int optionDialogView = 2131363117;

        public static int orangeView = 2131363118;

        public static int orderView = 2131363119;

        public static int ovalShape = 2131363122;

        public static int overFeedView = 2131363123;

        public static int overlayHeaderView = 2131363124;

        public static int overlayIndMain = 2131363125;

        public static int overlayItemView = 2131363126;

        public static int overlayView = 2131363127;

        public static int overtimeView = 2131363128;

        public static int pageEmptyView = 2131363130;

        public static int pageView = 2131363131;

        public static int pagingView = 2131363132;

        public static int passDueTasksView = 2131363138;

        public static int passcodeLock = 2131363139;

        public static int passcodeLockLayout = 2131363140;

        public static int passcodeMenuLayout = 2131363141;

        public static int passcodeWrapper = 2131363142;

        public static int passwordContainer = 2131363143;

        public static int passwordValidation = 2131363144;

        public static int passwordView = 2131363145;

        public static int peAppView = 2131363149;

        public static int pePendingTasks = 2131363150;

        public static int peSeparator = 2131363151;

        public static int pendingView = 2131363153;

        public static int peopleAppView = 2131363154;

        public static int peopleDetailView = 2131363155;

        public static int peopleOutContainer = 2131363156;

        public static int peopleOutView = 2131363157;

        public static int peoplePendingTasks = 2131363158;

        public static int peopleView = 2131363159;

        public static int percentView = 2131363161;

        public static int personView = 2131363162;

        public static int phnDlgInnerLayout = 2131363163;

        public static int phoneLineView = 2131363164;

        public static int phoneView = 2131363165;

        public static int picker_hour = 2131363166;

        public static int picker_meridiem = 2131363167;

        public static int picker_min = 2131363168;

        public static int pinMessageView = 2131363170;

        public static int pinPostView = 2131363171;

        public static int pinView = 2131363172;

        public static int pinkView = 2131363173;

        public static int placeHolder = 2131363174;

        public static int placeHolderGroup = 2131363175;

        public static int placeHolderLayout = 2131363176;

        public static int placeHolderView = 2131363177;

        public static int placeHolderViewFirst = 2131363178;

        public static int placeHolderViewSecond = 2131363179;

        public static int placeHolderViewThird = 2131363180;

        public static int placeLoadingView = 2131363181;

        public static int playerView = 2131363200;

        public static int pointInfoView = 2131363201;

        public static int pointView = 2131363202;

        public static int pointsContainer = 2131363203;

        public static int pointsContentView = 2131363204;

        public static int policyHeaderView = 2131363205;

        public static int pollResultView = 2131363206;

        public static int pollTranslateView = 2131363207;

        public static int popupMenuView = 2131363209;

        public static int popupSpinnerBackground = 2131363210;

        public static int portalHeaderView = 2131363211;

        public static int portalView = 2131363212;

        public static int portraitView = 2131363213;

        public static int positionView = 2131363215;

        public static int postCommentView = 2131363216;

        public static int postInfoView = 2131363217;

        public static int postPollView = 2131363219;

        public static int postSettingView = 2131363220;

        public static int postTypeView = 2131363221;

        public static int postView = 2131363222;

        public static int post_container = 2131363223;

        public static int postingFeedView = 2131363224;

        public static int postingToView = 2131363225;

        public static int postingView = 2131363226;

        public static int predictedRow = 2131363227;

        public static int previewImageView = 2131363229;

        public static int prg_validation = 2131363230;

        public static int privacyView = 2131363231;

        public static int profileView = 2131363232;

        public static int progressBar = 2131363233;

        public static int progressLoading = 2131363234;

        public static int progressView = 2131363235;

        public static int progress_givePoints = 2131363237;

        public static int promotionView = 2131363239;

        public static int publishPostView = 2131363240;

        public static int publishView = 2131363241;

        public static int purpleView = 2131363242;

        public static int pushLineView = 2131363243;

        public static int pushView = 2131363244;

        public static int quantityView = 2131363245;

        public static int radioButton = 2131363247;

        public static int radioNo = 2131363248;

        public static int radioStatusFilter = 2131363249;

        public static int radioYes = 2131363250;

        public static int radio_grp_timeout = 2131363251;

        public static int rd15Minutes = 2131363253;

        public static int rd1Minute = 2131363254;

        public static int rd30Minutes = 2131363255;

        public static int rd5Minutes = 2131363256;

        public static int rdImmediately = 2131363257;

        public static int rdoDueSoon = 2131363258;

        public static int rdoGroup = 2131363259;

        public static int rdoNone = 2131363260;

        public static int rdoPastDue = 2131363261;

        public static int reactActionView = 2131363262;

        public static int reactCollectionView = 2131363263;

        public static int reactRecyclerView = 2131363264;

        public static int reactionDetailView = 2131363265;

        public static int reactionView = 2131363266;

        public static int receivedContentView = 2131363267;

        public static int receivedHeaderView = 2131363268;

        public static int receivedView1 = 2131363269;

        public static int receivedView2 = 2131363270;

        public static int receivedView3 = 2131363271;

        public static int receivedView4 = 2131363272;

        public static int receivedView5 = 2131363273;

        public static int recruitView = 2131363274;

        public static int recycleView = 2131363276;

        public static int recyclerBottomView = 2131363277;

        public static int recyclerCalendarView = 2131363278;

        public static int recyclerChannelView = 2131363279;

        public static int recyclerCommentView = 2131363280;

        public static int recyclerContentView = 2131363281;

        public static int recyclerFeelingView = 2131363282;

        public static int recyclerGiphyView = 2131363283;

        public static int recyclerInfoView = 2131363284;

        public static int recyclerPeopleToday = 2131363285;

        public static int recyclerPeopleUpcoming = 2131363286;

        public static int recyclerPostView = 2131363287;

        public static int recyclerReactionView = 2131363288;

        public static int recyclerView = 2131363289;

        public static int recyclerViewToday = 2131363290;

        public static int recyclerViewUpcoming = 2131363291;

        public static int redView = 2131363292;

        public static int redeemView = 2131363293;

        public static int regularView = 2131363294;

        public static int relatedContainerView = 2131363295;

        public static int relatedContentView = 2131363296;

        public static int relatedView = 2131363297;

        public static int reminderContainerView = 2131363298;

        public static int reminderEmptyView = 2131363299;

        public static int removeView = 2131363300;

        public static int repeatTitle = 2131363301;

        public static int replyView = 2131363302;

        public static int reportView = 2131363303;

        public static int requestActionView = 2131363305;

        public static int requestDateView = 2131363306;

        public static int requestJoinView = 2131363307;

        public static int requestPaddingView = 2131363308;

        public static int requestSeparateView = 2131363309;

        public static int requestView = 2131363310;

        public static int rescheduleView = 2131363311;

        public static int restrictView = 2131363312;

        public static int rewardView = 2131363314;

        public static int rightImg = 2131363316;

        public static int rightView = 2131363318;

        public static int rootLayout = 2131363321;

        public static int rootView = 2131363322;

        public static int runSystem = 2131363325;

        public static int rvAddress = 2131363326;

        public static int rvCompany = 2131363327;

        public static int satView = 2131363328;

        public static int scheduleContentView = 2131363334;

        public static int scheduleView = 2131363335;

        public static int scrollColorView = 2131363338;

        public static int scrollView = 2131363341;

        public static int scrollViewParent = 2131363342;

        public static int scroller = 2131363344;

        public static int scvPeopleDetail = 2131363345;

        public static int searchBox = 2131363346;

        public static int searchBoxView = 2131363347;

        public static int searchView = 2131363348;

        public static int searchViewContainer = 2131363349;

        public static int secondBalance = 2131363360;

        public static int secondContainerView = 2131363361;

        public static int secondGroupView = 2131363362;

        public static int secondKudosView = 2131363363;

        public static int secondView = 2131363364;

        public static int securityRoleView = 2131363365;

        public static int seeOnWebView = 2131363366;

        public static int seePostView = 2131363367;

        public static int seekBar = 2131363368;

        public static int selectView = 2131363369;

        public static int selectedView = 2131363372;

        public static int selected_feeling = 2131363373;

        public static int selectionDate = 2131363374;

        public static int selectionTime = 2131363375;

        public static int separateChannel = 2131363377;

        public static int separateChat = 2131363378;

        public static int separateComment = 2131363379;

        public static int separateGiphySearchView = 2131363380;

        public static int separateLine = 2131363381;

        public static int separateLineView = 2131363382;

        public static int separateMention = 2131363383;

        public static int separateMessage = 2131363384;

        public static int separatePostingBottom = 2131363385;

        public static int separatePostingTop = 2131363386;

        public static int separateReaction = 2131363387;

        public static int separateRequestView = 2131363388;

        public static int separateView = 2131363389;

        public static int separator = 2131363390;

        public static int separator1 = 2131363391;

        public static int separator2 = 2131363392;

        public static int separatorEdit = 2131363393;

        public static int separatorOther = 2131363394;

        public static int separatorRemove = 2131363395;

        public static int separatorTake = 2131363396;

        public static int separatorThread = 2131363397;

        public static int separatorView = 2131363398;

        public static int seperator = 2131363399;

        public static int settingView = 2131363400;

        public static int shapeBorderBottomColor = 2131363401;

        public static int shareContentView = 2131363402;

        public static int shareKudosView = 2131363403;

        public static int sharePostView = 2131363404;

        public static int shareView = 2131363405;

        public static int sheetView = 2131363406;

        public static int signEditView = 2131363411;

        public static int signEmptyView = 2131363412;

        public static int signImageView = 2131363413;

        public static int signInView = 2131363414;

        public static int signatureContainView = 2131363415;

        public static int signatureContentView = 2131363416;

        public static int signatureHeaderView = 2131363417;

        public static int signatureInfoView = 2131363418;

        public static int skillContentView = 2131363422;

        public static int skipCompleteActionView = 2131363424;

        public static int slideLayout = 2131363426;

        public static int socialGifView = 2131363431;

        public static int socialMediaView = 2131363432;

        public static int socialOverlayView = 2131363433;

        public static int socialPhotoView = 2131363434;

        public static int socialPostViewHolder = 2131363435;

        public static int sortView = 2131363436;

        public static int spinnerBGView = 2131363440;

        public static int spinnerTaskFilter = 2131363441;

        public static int spotlightTranslateView = 2131363444;

        public static int statusDetailView = 2131363458;

        public static int statusFilter = 2131363459;

        public static int statusIcon = 2131363460;

        public static int statusTxt = 2131363461;

        public static int status_container = 2131363464;

        public static int stepView = 2131363465;

        public static int subImageContainer = 2131363468;

        public static int subImageTitle = 2131363469;

        public static int subImageView = 2131363470;

        public static int subView = 2131363471;

        public static int subView1 = 2131363472;

        public static int subView2 = 2131363473;

        public static int subjectView = 2131363474;

        public static int sunView = 2131363477;

        public static int swSelected = 2131363479;

        public static int swipeLayout = 2131363480;

        public static int swipeRefreshLayout = 2131363481;

        public static int switchAppSound = 2131363482;

        public static int switchDaily = 2131363483;

        public static int switchDueSoon = 2131363484;

        public static int switchEmail = 2131363485;

        public static int switchInApp = 2131363486;

        public static int switchNewTask = 2131363487;

        public static int switchPostToFeed = 2131363488;

        public static int switchPush = 2131363489;

        public static int switchTaskStatus = 2131363490;

        public static int switchView = 2131363491;

        public static int switchWeekly = 2131363492;

        public static int swtAllowFingerprint = 2131363493;

        public static int swtPasscodeLock = 2131363494;

        public static int swt_join = 2131363495;

        public static int tabView = 2131363497;

        public static int taskEmptyState = 2131363513;

        public static int taskFileViewer = 2131363514;

        public static int taskIconView = 2131363515;

        public static int taskNoResultQuestionText = 2131363516;

        public static int taskNoResultText = 2131363517;

        public static int taskNotificationView = 2131363518;

        public static int taskOnWebActionView = 2131363519;

        public static int taskType = 2131363520;

        public static int taskTypeSplit = 2131363521;

        public static int taskView = 2131363522;

        public static int tasksCountView = 2131363523;

        public static int termView = 2131363524;

        public static int text = 2131363526;

        public static int textApplyFilter = 2131363528;

        public static int textBrandName = 2131363529;

        public static int textCancelFilter = 2131363530;

        public static int textClearFilter = 2131363531;

        public static int textFieldContainer = 2131363533;

        public static int textFilterApplication = 2131363534;

        public static int textFilterApproval = 2131363535;

        public static int textFilterDueSoon = 2131363536;

        public static int textFilterMyTasks = 2131363537;

        public static int textFilterReset = 2131363538;

        public static int textNotEnoughPoint = 2131363539;

        public static int textOnce = 2131363540;

        public static int textPrefix = 2131363541;

        public static int textSee = 2131363542;

        public static int textView = 2131363547;

        public static int textView2 = 2131363548;

        public static int textView3 = 2131363549;

        public static int textViewEmptyState = 2131363550;

        public static int textViewEnterCode = 2131363551;

        public static int textYet = 2131363552;

        public static int thanksCongratsFrame = 2131363563;

        public static int thirdBalance = 2131363564;

        public static int thirdGroupView = 2131363565;

        public static int thirdKudosView = 2131363566;

        public static int thirdView = 2131363567;

        public static int threadContentView = 2131363568;

        public static int thuView = 2131363569;

        public static int timeClockHeaderView = 2131363571;

        public static int timeClockNotifyView = 2131363572;

        public static int timeClockView = 2131363573;

        public static int timeOffApp = 2131363574;

        public static int timeOffContentView = 2131363575;

        public static int timeOffDetailView = 2131363576;

        public static int timeOffTypeView = 2131363577;

        public static int timeOffView = 2131363578;

        public static int timeOffWidgetView = 2131363579;

        public static int timePicker = 2131363580;

        public static int timeView = 2131363581;

        public static int timeoffAppView = 2131363582;

        public static int timeoffPendingTasks = 2131363583;

        public static int timeoffSeparator = 2131363584;

        public static int title = 2131363585;

        public static int titleView = 2131363587;

        public static int todayGroupView = 2131363589;

        public static int toolbar = 2131363591;

        public static int toolbar_layout = 2131363592;

        public static int totalSourceSystem = 2131363595;

        public static int totalView = 2131363596;

        public static int transactionContainer = 2131363598;

        public static int transactionGroup = 2131363599;

        public static int transactionView = 2131363600;

        public static int transferView = 2131363601;

        public static int translateSeparator = 2131363612;

        public static int translateView = 2131363613;

        public static int transparentView = 2131363614;

        public static int trendingView1 = 2131363615;

        public static int trendingView2 = 2131363616;

        public static int trendingView3 = 2131363617;

        public static int trendingView4 = 2131363618;

        public static int trendingView5 = 2131363619;

        public static int tueView = 2131363621;

        public static int tv_error = 2131363623;

        public static int tvCompanyReVerifyEmail = 2131363622;

        public static int tv_points = 2131363624;

        public static int twitterView = 2131363625;

        public static int txtAbout = 2131363626;

        public static int txtAboutMe = 2131363627;

        public static int txtAboutMeTitle = 2131363628;

        public static int txtAccount = 2131363629;

        public static int txtAccountTitle = 2131363630;

        public static int txtAcknowledgeTime = 2131363631;

        public static int txtAction = 2131363632;

        public static int txtAction1 = 2131363633;

        public static int txtAction2 = 2131363634;

        public static int txtActionApprove = 2131363635;

        public static int txtActionComplete = 2131363636;

        public static int txtActionDeny = 2131363637;

        public static int txtActionLink = 2131363638;

        public static int txtActionSkip = 2131363639;

        public static int txtAdd = 2131363640;

        public static int txtAddManager = 2131363641;

        public static int txtAdditionInfo = 2131363642;

        public static int txtAdpContact = 2131363643;

        public static int txtAllRead = 2131363644;

        public static int txtAnimal = 2131363645;

        public static int txtAnnouncement = 2131363646;

        public static int txtAnonymous = 2131363647;

        public static int txtAnotherJob = 2131363648;

        public static int txtAnotherTime = 2131363649;

        public static int txtAnswer = 2131363650;

        public static int txtApi = 2131363651;

        public static int txtAppVersion = 2131363652;

        public static int txtApplicant = 2131363653;

        public static int txtApply = 2131363654;

        public static int txtApproval = 2131363655;

        public static int txtApprovalCount = 2131363656;
    }
}
