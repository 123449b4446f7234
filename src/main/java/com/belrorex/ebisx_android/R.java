package com.belrorex.ebisx_android;

public final class R {

    public static final class menu {
        public static int bottom_menu = 2131623936;
        public static int cart_dropdown = 2131623937;
        public static int cart_item_options = 2131623938;
        public static int cart_tender_options = 2131623939;
        public static int cart_top_menu = 2131623940;
        public static int hr_bottom_menu = 2131623941;
        public static int hr_module_dropdown = 2131623942;
        public static int invoice_dropdown = 2131623943;
        public static int messages_dropdown = 2131623944;
        public static int module_dropdown = 2131623945;
        public static int search_dropdown = 2131623946;
        public static int top_menu = 2131623947;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_foreground = 2131689473;
        public static int ic_launcher_round = 2131689474;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131820572;
        public static int hello_blank_fragment = 2131820618;

        private string() {
        }
    }

    public static final class style {
        public static int CircleImage = 2131886373;
        public static int FixBottomNavLabels = 2131886377;
        public static int NoActiveIndicator = 2131886406;
        public static int Theme_EBISX_ANDROID = 2131886707;
        public static int TitleName = 2131886905;

        private style() {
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

    public static final class color {
        public static int black = 2131034145;
        public static int blue_700 = 2131034146;
        public static int blue_fb = 2131034147;
        public static int bottom_nav_icon_selector = 2131034148;
        public static int ebisx_purple = 2131034216;
        public static int ebisx_purple_light = 2131034217;
        public static int gray = 2131034222;
        public static int ic_launcher_background = 2131034225;
        public static int nav_item_color = 2131035051;
        public static int purple_200 = 2131035062;
        public static int purple_500 = 2131035063;
        public static int purple_700 = 2131035064;
        public static int red = 2131035065;
        public static int teal_200 = 2131035078;
        public static int teal_700 = 2131035079;
        public static int white = 2131035084;

        private color() {
        }
    }

    public static final class drawable {
        public static int bg_button_rounded = 2131165306;
        public static int bg_chat_input = 2131165307;
        public static int bg_chat_left = 2131165308;
        public static int bg_chat_me = 2131165309;
        public static int bg_chat_other = 2131165310;
        public static int bg_chat_right = 2131165311;
        public static int bg_chat_sent = 2131165312;
        public static int bg_gcash_header = 2131165313;
        public static int btn_white_round = 2131165322;
        public static int divider_line = 2131165347;
        public static int ic_add = 2131165350;
        public static int ic_arrow_back_24 = 2131165351;
        public static int ic_bell = 2131165353;
        public static int ic_building = 2131165354;
        public static int ic_buy = 2131165355;
        public static int ic_calendar = 2131165356;
        public static int ic_cart = 2131165363;
        public static int ic_chat = 2131165364;
        public static int ic_clock = 2131165366;
        public static int ic_edit = 2131165368;
        public static int ic_error = 2131165369;
        public static int ic_eye = 2131165372;
        public static int ic_group = 2131165373;
        public static int ic_home = 2131165374;
        public static int ic_journal = 2131165375;
        public static int ic_launcher_background = 2131165377;
        public static int ic_launcher_foreground = 2131165378;
        public static int ic_list = 2131165379;
        public static int ic_logo = 2131165380;
        public static int ic_measure = 2131165384;
        public static int ic_minus = 2131165385;
        public static int ic_modules = 2131165386;
        public static int ic_more = 2131165387;
        public static int ic_person = 2131165393;
        public static int ic_placeholder = 2131165394;
        public static int ic_print = 2131165395;
        public static int ic_remove = 2131165396;
        public static int ic_report = 2131165397;
        public static int ic_save = 2131165398;
        public static int ic_scan = 2131165399;
        public static int ic_search = 2131165400;
        public static int ic_sell = 2131165402;
        public static int ic_send = 2131165403;
        public static int ic_settings = 2131165404;
        public static int ic_store = 2131165405;
        public static int ic_tax = 2131165406;
        public static int ic_wallet = 2131165407;
        public static int nav_item_background = 2131165467;
        public static int popup_round_top = 2131165482;
        public static int rounded_edittext = 2131165483;
        public static int rounded_image_bg = 2131165484;
        public static int spinner_background = 2131165485;

        private drawable() {
        }
    }

    public static final class font {
        public static int poppins_bold = 2131230720;
        public static int roboto_thin = 2131230721;

        private font() {
        }
    }

    public static final class id {
        public static int action_icon = 2131296317;
        public static int action_label = 2131296319;
        public static int action_module = 2131296325;
        public static int action_search = 2131296326;
        public static int bdateLayout = 2131296356;
        public static int bottomAppBar = 2131296362;
        public static int btnAddToCart = 2131296367;
        public static int btnAddUser = 2131296368;
        public static int btnCashIn = 2131296369;
        public static int btnClockIn = 2131296370;
        public static int btnClockOut = 2131296371;
        public static int btnDelete = 2131296372;
        public static int btnEdit = 2131296373;
        public static int btnLogbox = 2131296374;
        public static int btnLogin = 2131296375;
        public static int btnMinus = 2131296376;
        public static int btnMore = 2131296377;
        public static int btnNew = 2131296378;
        public static int btnNewCart = 2131296379;
        public static int btnNewItem = 2131296380;
        public static int btnPlus = 2131296381;
        public static int btnSave = 2131296382;
        public static int btnSaveCart = 2131296383;
        public static int btnSaveSettings = 2131296384;
        public static int btnSaveTender = 2131296385;
        public static int btnSearch = 2131296386;
        public static int btnSell = 2131296387;
        public static int btnSend = 2131296388;
        public static int btnTender = 2131296389;
        public static int btnViewCart = 2131296390;
        public static int cardAllRules = 2131296395;
        public static int cardAllUsers = 2131296396;
        public static int cardCash = 2131296397;
        public static int cardCashPullout = 2131296398;
        public static int cardCategories = 2131296399;
        public static int cardClockIns = 2131296400;
        public static int cardClockouts = 2131296401;
        public static int cardCustomers = 2131296402;
        public static int cardDTR = 2131296403;
        public static int cardDatabase = 2131296404;
        public static int cardEmployees = 2131296405;
        public static int cardExpense = 2131296406;
        public static int cardHeader = 2131296407;
        public static int cardInventory = 2131296408;
        public static int cardItems = 2131296409;
        public static int cardLogbox = 2131296410;
        public static int cardLogout = 2131296411;
        public static int cardOT = 2131296412;
        public static int cardOrders = 2131296413;
        public static int cardPending = 2131296414;
        public static int cardPostedSales = 2131296415;
        public static int cardReceivables = 2131296416;
        public static int cardSales = 2131296417;
        public static int cardSchedule = 2131296418;
        public static int cardShifts = 2131296419;
        public static int cardStockRequest = 2131296420;
        public static int cardSubheader = 2131296421;
        public static int cardUndertime = 2131296422;
        public static int cardUnresolved = 2131296423;
        public static int cardUsers = 2131296424;
        public static int cartName = 2131296426;
        public static int cartPrice = 2131296427;
        public static int cartQty = 2131296428;
        public static int cartRecycler = 2131296429;
        public static int cartTotalPrice = 2131296430;
        public static int cart_actions = 2131296431;
        public static int cart_add = 2131296432;
        public static int cart_list = 2131296433;
        public static int cart_main = 2131296434;
        public static int cart_print = 2131296435;
        public static int cart_void = 2131296436;
        public static int cash_tender = 2131296437;
        public static int charge_tender = 2131296446;
        public static int checkActive = 2131296447;
        public static int edtName = 2131296513;
        public static int errorIcon = 2131296521;
        public static int etAccountName = 2131296523;
        public static int etAccountNo = 2131296524;
        public static int etCustomername = 2131296525;
        public static int etDate = 2131296526;
        public static int etDescription = 2131296527;
        public static int etEmail = 2131296528;
        public static int etMessage = 2131296529;
        public static int etName = 2131296530;
        public static int etPassword = 2131296531;
        public static int fabProfile = 2131296535;
        public static int hdateLayout = 2131296562;
        public static int imgAccountIcon = 2131296580;
        public static int imgAvatar = 2131296581;
        public static int imgIN = 2131296582;
        public static int imgItem = 2131296583;
        public static int imgLogo = 2131296584;
        public static int imgOut = 2131296585;
        public static int imgPreview = 2131296586;
        public static int invoice_copy = 2131296593;
        public static int invoice_edit = 2131296594;
        public static int invoice_void = 2131296595;
        public static int item_curr_reading = 2131296599;
        public static int item_prev_reading = 2131296600;
        public static int item_serial = 2131296601;
        public static int llCenters = 2131296616;
        public static int llCurrentAssets = 2131296617;
        public static int llEquity = 2131296618;
        public static int llExpense = 2131296619;
        public static int llIncome = 2131296620;
        public static int llLeaves = 2131296621;
        public static int llLongtermAsset = 2131296622;
        public static int llMenu = 2131296623;
        public static int llOT = 2131296624;
        public static int llPayables = 2131296625;
        public static int llSchedules = 2131296626;
        public static int llSettings = 2131296627;
        public static int llTaxes = 2131296628;
        public static int llTenders = 2131296629;
        public static int llUnits = 2131296630;
        public static int main = 2131296632;
        public static int message_archived = 2131296659;
        public static int message_inbox = 2131296660;
        public static int message_sent = 2131296661;
        public static int module_accounting = 2131296664;
        public static int module_hr = 2131296665;
        public static int module_sales = 2131296666;
        public static int module_supply = 2131296667;
        public static int nav_chat = 2131296698;
        public static int nav_home = 2131296699;
        public static int nav_logbox = 2131296700;
        public static int nav_profile = 2131296701;
        public static int nav_scan = 2131296702;
        public static int optLogout = 2131296744;
        public static int optProfile = 2131296745;
        public static int optSettings = 2131296746;
        public static int postContent = 2131296764;
        public static int postUser = 2131296766;
        public static int progressBar = 2131296768;
        public static int progressDashboard = 2131296769;
        public static int recyclerCarts = 2131296775;
        public static int recyclerChat = 2131296776;
        public static int recyclerCostCenter = 2131296777;
        public static int recyclerCustomers = 2131296778;
        public static int recyclerItems = 2131296779;
        public static int recyclerTenders = 2131296780;
        public static int rvExplore = 2131296790;
        public static int save_and_tender = 2131296791;
        public static int searchBox = 2131296802;
        public static int searchLayout = 2131296803;
        public static int search_entry = 2131296809;
        public static int search_invoice = 2131296811;
        public static int search_purchase = 2131296814;
        public static int sendingProgress = 2131296820;
        public static int spinnerAccount = 2131296838;
        public static int spinnerCOGSAccount = 2131296839;
        public static int spinnerCash = 2131296840;
        public static int spinnerCategory = 2131296841;
        public static int spinnerCharge = 2131296842;
        public static int spinnerDBPassword = 2131296843;
        public static int spinnerDBUser = 2131296844;
        public static int spinnerDatabase = 2131296845;
        public static int spinnerDeductionType = 2131296846;
        public static int spinnerDiscount = 2131296847;
        public static int spinnerHost = 2131296848;
        public static int spinnerIncomeAccount = 2131296849;
        public static int spinnerInventoryAccount = 2131296850;
        public static int spinnerPayType = 2131296851;
        public static int spinnerPosition = 2131296852;
        public static int spinnerPriority = 2131296853;
        public static int spinnerPurchase_tax_account = 2131296854;
        public static int spinnerTaxId = 2131296855;
        public static int spinnerTax_account = 2131296856;
        public static int spinnerTax_type = 2131296857;
        public static int spinnerTenderGroup = 2131296858;
        public static int spinnerType = 2131296859;
        public static int spinnerUnit = 2131296860;
        public static int spinnerVat_type = 2131296861;
        public static int swipeRefresh = 2131296884;
        public static int tabLayout = 2131296885;
        public static int tabWallet = 2131296887;
        public static int tenderAmount = 2131296901;
        public static int tenderID = 2131296902;
        public static int tenderName = 2131296903;
        public static int topBar = 2131296926;
        public static int tvAccountBalance = 2131296941;
        public static int tvAccountChange = 2131296942;
        public static int tvAccountName = 2131296943;
        public static int tvAccountSubtitle = 2131296944;
        public static int tvAddCustomer = 2131296945;
        public static int tvAddItems = 2131296946;
        public static int tvAllRules = 2131296947;
        public static int tvAllUsers = 2131296948;
        public static int tvBalance = 2131296949;
        public static int tvCenter = 2131296950;
        public static int tvClockins = 2131296951;
        public static int tvClockouts = 2131296952;
        public static int tvDays = 2131296953;
        public static int tvEmployees = 2131296954;
        public static int tvEmpty = 2131296955;
        public static int tvForgotPassword = 2131296956;
        public static int tvHrs = 2131296957;
        public static int tvLates = 2131296958;
        public static int tvMessage = 2131296959;
        public static int tvMore = 2131296960;
        public static int tvName = 2131296961;
        public static int tvOT = 2131296962;
        public static int tvPendingOrders = 2131296963;
        public static int tvPendingUsers = 2131296964;
        public static int tvPostedSales = 2131296965;
        public static int tvReceivables = 2131296966;
        public static int tvSales = 2131296967;
        public static int tvSignup = 2131296968;
        public static int tvTyping = 2131296969;
        public static int tvUndertime = 2131296970;
        public static int tvUnresolved = 2131296971;
        public static int txtAMIN = 2131296972;
        public static int txtAddress = 2131296973;
        public static int txtAllowance = 2131296974;
        public static int txtBDate = 2131296975;
        public static int txtBarcode = 2131296976;
        public static int txtCartCustomer = 2131296977;
        public static int txtCartDate = 2131296978;
        public static int txtCartId = 2131296979;
        public static int txtCartTotal = 2131296980;
        public static int txtCategory = 2131296981;
        public static int txtCenterName = 2131296982;
        public static int txtCompany = 2131296983;
        public static int txtCost = 2131296984;
        public static int txtCustomerID = 2131296985;
        public static int txtCustomerName = 2131296986;
        public static int txtDaily = 2131296987;
        public static int txtDateHired = 2131296988;
        public static int txtDeduction1 = 2131296989;
        public static int txtDeduction10 = 2131296990;
        public static int txtDeduction2 = 2131296991;
        public static int txtDeduction3 = 2131296992;
        public static int txtDeduction4 = 2131296993;
        public static int txtDeduction5 = 2131296994;
        public static int txtDeduction6 = 2131296995;
        public static int txtDeduction7 = 2131296996;
        public static int txtDeduction8 = 2131296997;
        public static int txtDeduction9 = 2131296998;
        public static int txtEmail = 2131296999;
        public static int txtEmployeeName = 2131297000;
        public static int txtFirstName = 2131297001;
        public static int txtFirstname = 2131297002;
        public static int txtHDMF = 2131297003;
        public static int txtID = 2131297004;
        public static int txtIncome1 = 2131297005;
        public static int txtIncome10 = 2131297006;
        public static int txtIncome2 = 2131297007;
        public static int txtIncome3 = 2131297008;
        public static int txtIncome4 = 2131297009;
        public static int txtIncome5 = 2131297010;
        public static int txtIncome6 = 2131297011;
        public static int txtIncome7 = 2131297012;
        public static int txtIncome8 = 2131297013;
        public static int txtIncome9 = 2131297014;
        public static int txtItemDesc = 2131297015;
        public static int txtItemID = 2131297016;
        public static int txtItemName = 2131297017;
        public static int txtItemPrice = 2131297018;
        public static int txtKeyword = 2131297019;
        public static int txtLastMessage = 2131297020;
        public static int txtLastName = 2131297021;
        public static int txtLastname = 2131297022;
        public static int txtMessage = 2131297023;
        public static int txtMiddleName = 2131297024;
        public static int txtMobile = 2131297025;
        public static int txtName = 2131297026;
        public static int txtPHIC = 2131297027;
        public static int txtPMOUT = 2131297028;
        public static int txtPassword = 2131297029;
        public static int txtPhone = 2131297030;
        public static int txtPrice = 2131297031;
        public static int txtPrinter = 2131297032;
        public static int txtReply = 2131297033;
        public static int txtSSSECC = 2131297034;
        public static int txtSSSEE = 2131297035;
        public static int txtStatus = 2131297036;
        public static int txtTaxDesc = 2131297037;
        public static int txtTaxId = 2131297038;
        public static int txtTaxRate = 2131297039;
        public static int txtTime = 2131297040;
        public static int txtTotal = 2131297041;
        public static int txtTotalChange = 2131297042;
        public static int txtTotalTender = 2131297043;
        public static int txtUsername = 2131297044;
        public static int txtWTAX = 2131297045;
        public static int viewPager = 2131297052;
        public static int webLocation = 2131297061;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_account_card = 2131492892;
        public static int activity_account_settings = 2131492893;
        public static int activity_admin_accounts = 2131492894;
        public static int activity_admin_categories = 2131492895;
        public static int activity_admin_cost_centers = 2131492896;
        public static int activity_admin_customers = 2131492897;
        public static int activity_admin_items = 2131492898;
        public static int activity_admin_settings = 2131492899;
        public static int activity_admin_tender_types = 2131492900;
        public static int activity_admin_user_card = 2131492901;
        public static int activity_admin_users = 2131492902;
        public static int activity_attendance = 2131492903;
        public static int activity_attendance_card = 2131492904;
        public static int activity_cart = 2131492905;
        public static int activity_cart_list = 2131492906;
        public static int activity_cashier_menu = 2131492907;
        public static int activity_categories = 2131492908;
        public static int activity_category_card = 2131492909;
        public static int activity_chat = 2131492910;
        public static int activity_chat_select_user = 2131492911;
        public static int activity_cost_center = 2131492912;
        public static int activity_cost_center_card = 2131492913;
        public static int activity_customer_card = 2131492914;
        public static int activity_customers = 2131492915;
        public static int activity_dashboard = 2131492916;
        public static int activity_employee_card = 2131492917;
        public static int activity_employee_portal = 2131492918;
        public static int activity_employees = 2131492919;
        public static int activity_hractivity = 2131492920;
        public static int activity_item_card = 2131492921;
        public static int activity_item_categories = 2131492922;
        public static int activity_items = 2131492923;
        public static int activity_logbox = 2131492924;
        public static int activity_login = 2131492925;
        public static int activity_main = 2131492926;
        public static int activity_notifications = 2131492927;
        public static int activity_profile = 2131492928;
        public static int activity_sales_settings = 2131492929;
        public static int activity_settings = 2131492930;
        public static int activity_super_bot_admin = 2131492931;
        public static int activity_super_bot_chat_rule_card = 2131492932;
        public static int activity_super_bot_chat_rules = 2131492933;
        public static int activity_super_bot_user_card = 2131492934;
        public static int activity_super_bot_users = 2131492935;
        public static int activity_supervisor_menu = 2131492936;
        public static int activity_tax_card = 2131492937;
        public static int activity_taxes = 2131492938;
        public static int activity_tender_card = 2131492939;
        public static int activity_tenders = 2131492940;
        public static int activity_unit_card = 2131492941;
        public static int activity_units = 2131492942;
        public static int activity_users = 2131492943;
        public static int cart_item_list = 2131492944;
        public static int cart_list_item = 2131492945;
        public static int cart_topbar_icon = 2131492946;
        public static int fragment_employee_deduction = 2131492963;
        public static int fragment_employee_info = 2131492964;
        public static int fragment_employee_pay_info = 2131492965;
        public static int item_account = 2131492968;
        public static int item_chat_left = 2131492969;
        public static int item_chat_me = 2131492970;
        public static int item_chat_other = 2131492971;
        public static int item_chat_right = 2131492972;
        public static int item_chat_sent = 2131492973;
        public static int item_chat_user = 2131492974;
        public static int item_post = 2131492975;
        public static int popup_bottom = 2131493035;
        public static int row_attendance = 2131493036;
        public static int row_cart_categories = 2131493037;
        public static int row_cart_item = 2131493038;
        public static int row_cart_tender = 2131493039;
        public static int row_categories = 2131493040;
        public static int row_centers = 2131493041;
        public static int row_customer = 2131493042;
        public static int row_item = 2131493043;
        public static int topbar_icon = 2131493048;
        public static int row_superbot_user = 2131493120;
        public static int row_superbot_rule = 2131493121;
        public static int row_superbot_unresolved = 2131493122;

        private layout() {
        }
    }
}
