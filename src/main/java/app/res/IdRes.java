/*
 * Assigns an integer identifier to each view name through public static fields on an abstract
 * class, so callers look up a view by a name such as IdRes.ButtonSearch. The values grow strictly
 * in listed order, and the names are sorted character by character with capitals before lowercase,
 * so every name starting with a capital precedes every name starting with a lowercase letter. All
 * values lie between 2131230723 and 2131231519, above those in AnimRes, ColorRes, DimenRes and
 * DrawableRes, so a value alone tells which class and field it came from.
 */
package app.res;

/**
 * The fields are static but not final, so none is a compile-time constant: they cannot be switch
 * case labels, which leaves if-else comparison, and any assignment replaces the value for all code
 * that reads it afterward in the same class loader.
 */
public abstract class IdRes {
    /**
     * The capitalized names run from BtClearBook at 2131230723 up to WVContent at 2131230858.
     */
    public static int BtClearBook = 2131230723;
    public static int BtClearHis = 2131230724;
    public static int BtnAutoAddWord = 2131230725;
    public static int BtnDAutoRead = 2131230726;
    public static int BtnDownloadclear = 2131230727;
    public static int BtnEtymaRemember = 2131230728;
    public static int BtnLoadPicture = 2131230729;
    public static int BtnWordCardTranslate = 2131230730;
    /**
     * Names here that differ only in case, such as Button1 (2131230731) and button1 (2131230977),
     * are separate fields with separate values, since Java identifiers are case-sensitive; the
     * same holds for CheckBox1 and checkBox1, ImageView1 and imageView1, LinearLayout1 and
     * linearLayout1, ListView1 and listView1, and TextView1 and textView1.
     */
    public static int Button1 = 2131230731;
    public static int Button2 = 2131230732;
    public static int Button3 = 2131230733;
    public static int ButtonSearch = 2131230734;
    public static int ButtonTitleBarLeft = 2131230735;
    public static int ButtonTitleBarRight = 2131230736;
    /**
     * Numbering skips from ButtonTitleBarRight (2131230736) to CheckBox0 (2131230738), so
     * 2131230737 names no field here. Within the series, CheckBox0 is 2131230738, CheckBox01 is
     * 2131230739 and CheckBox1 is 2131230740, so CheckBox0 plus one gives CheckBox01 rather than
     * CheckBox1.
     */
    public static int CheckBox0 = 2131230738;
    public static int CheckBox01 = 2131230739;
    public static int CheckBox1 = 2131230740;
    public static int CheckBox2 = 2131230741;
    public static int CheckBox3 = 2131230742;
    public static int CheckBox4 = 2131230743;
    public static int CheckBox5 = 2131230744;
    public static int CheckBox6 = 2131230745;
    public static int CheckBox7 = 2131230746;
    public static int CheckBox8 = 2131230747;
    public static int CheckBox9 = 2131230748;
    public static int EditTextSearch = 2131230749;
    public static int ExpandableListView1 = 2131230750;
    public static int FrameLayout = 2131230752;
    public static int FrameLayoutRead = 2131230753;
    public static int IVMore = 2131230754;
    public static int ImageButton1 = 2131230755;
    public static int ImageButton2 = 2131230756;
    public static int ImageButton3 = 2131230757;
    public static int ImageView = 2131230758;
    public static int ImageView01 = 2131230759;
    public static int ImageView02 = 2131230760;
    /**
     * ImageView0right (2131230761) sorts after ImageView02 because 'r' follows '2', and before
     * ImageView1 because '0' precedes '1' at the tenth character.
     */
    public static int ImageView0right = 2131230761;
    public static int ImageView1 = 2131230762;
    public static int ImageViewBookPic = 2131230763;
    public static int ImageViewDel = 2131230764;
    public static int ImageViewSearch = 2131230765;
    public static int ImageViewTitleBarCenter = 2131230766;
    public static int LinearLayout = 2131230767;
    public static int LinearLayout01 = 2131230768;
    public static int LinearLayout1 = 2131230769;
    public static int LinearLayout2 = 2131230770;
    public static int LinearLayoutBLT = 2131230771;
    public static int LinearLayoutPop = 2131230772;
    public static int LinearLayoutSearch = 2131230773;
    public static int LinearLayoutmarks = 2131230774;
    public static int LinearLayouttranword = 2131230775;
    public static int ListView = 2131230776;
    public static int ListView1 = 2131230777;
    public static int ListViewBooks = 2131230778;
    public static int ListViewPop = 2131230779;
    public static int MarqueeTextTitleBarCenter = 2131230781;
    public static int RGTabBar = 2131230783;
    public static int RadioButton01 = 2131230784;
    public static int RadioButton02 = 2131230785;
    public static int RadioButton03 = 2131230786;
    public static int RadioButton04 = 2131230787;
    public static int RadioButtonbj = 2131230788;
    public static int RadioGroup01 = 2131230789;
    public static int Readme = 2131230790;
    public static int RelativeLayout = 2131230791;
    public static int ScrollView = 2131230797;
    public static int TableLayout = 2131230800;
    public static int TableLayout0 = 2131230801;
    /**
     * TextView through TextViewwordcard are numbered without a break from 2131230802 to
     * 2131230840; TextViewa to TextViewf come after TextViewToefl because lowercase letters sort
     * after uppercase ones.
     */
    public static int TextView = 2131230802;
    public static int TextView01 = 2131230803;
    public static int TextView02 = 2131230804;
    public static int TextView1 = 2131230805;
    public static int TextView2 = 2131230806;
    public static int TextView3 = 2131230807;
    public static int TextViewAuthor = 2131230808;
    public static int TextViewCet4 = 2131230809;
    public static int TextViewCet6 = 2131230810;
    public static int TextViewChemical = 2131230811;
    public static int TextViewDate = 2131230812;
    public static int TextViewFreq = 2131230813;
    public static int TextViewGe = 2131230814;
    public static int TextViewGk = 2131230815;
    public static int TextViewGre = 2131230816;
    public static int TextViewIelts = 2131230817;
    public static int TextViewInfoc = 2131230818;
    public static int TextViewInfoe = 2131230819;
    public static int TextViewMedical = 2131230820;
    public static int TextViewName = 2131230821;
    public static int TextViewNum = 2131230822;
    public static int TextViewPoptextsize = 2131230823;
    public static int TextViewSp4 = 2131230824;
    public static int TextViewText = 2131230825;
    public static int TextViewToefl = 2131230826;
    public static int TextViewa = 2131230827;
    public static int TextViewb = 2131230828;
    public static int TextViewc = 2131230829;
    public static int TextViewd = 2131230830;
    public static int TextViewdv1 = 2131230831;
    public static int TextViewe = 2131230832;
    public static int TextViewf = 2131230833;
    public static int TextViewgrammer = 2131230834;
    public static int TextViewmynote = 2131230835;
    public static int TextViewmytyc = 2131230836;
    public static int TextViewtz = 2131230837;
    public static int TextViewword = 2131230838;
    public static int TextViewwordTran = 2131230839;
    public static int TextViewwordcard = 2131230840;
    public static int View = 2131230841;
    public static int View0 = 2131230842;
    public static int View00 = 2131230843;
    /**
     * View1 is 2131230844 and View12 is 2131230845, while View2 (2131230853) follows View19 and
     * precedes View20, so the numeric suffix does not predict a field's position.
     */
    public static int View1 = 2131230844;
    public static int View12 = 2131230845;
    public static int View13 = 2131230846;
    public static int View14 = 2131230847;
    public static int View15 = 2131230848;
    public static int View16 = 2131230849;
    public static int View17 = 2131230850;
    public static int View18 = 2131230851;
    public static int View19 = 2131230852;
    public static int View2 = 2131230853;
    public static int View20 = 2131230854;
    public static int View3 = 2131230855;
    public static int View4 = 2131230856;
    public static int View5 = 2131230857;
    public static int WVContent = 2131230858;
    /**
     * aboutauthor (2131230859) is the first lowercase name and directly follows WVContent; the
     * next field, background, jumps to 2131230934.
     */
    public static int aboutauthor = 2131230859;
    public static int background = 2131230934;
    public static int backgroundlogin = 2131230935;
    public static int bkProgress = 2131230941;
    public static int bkSentence = 2131230942;
    public static int bkTool = 2131230943;
    public static int bkView1 = 2131230944;
    public static int bkView2 = 2131230945;
    public static int bkWord = 2131230946;
    public static int bookBtn3 = 2131230948;
    public static int bookBtncontents = 2131230949;
    public static int bookBtnshake = 2131230950;
    public static int bookBtntran = 2131230951;
    public static int bookBtnturn = 2131230952;
    public static int btEtymas = 2131230959;
    public static int btEtymasToday = 2131230960;
    public static int btFontMinus = 2131230961;
    public static int btFontPlus = 2131230962;
    /**
     * The twelve btSkin entries run from 2131230963 to 2131230974, with btSkin10, btSkin11 and
     * btSkin12 placed right after btSkin1, so btSkin1 plus one is btSkin10, not btSkin2; a skin
     * number has to be mapped to its id by name, not by offset.
     */
    public static int btSkin1 = 2131230963;
    public static int btSkin10 = 2131230964;
    public static int btSkin11 = 2131230965;
    public static int btSkin12 = 2131230966;
    public static int btSkin2 = 2131230967;
    public static int btSkin3 = 2131230968;
    public static int btSkin4 = 2131230969;
    public static int btSkin5 = 2131230970;
    public static int btSkin6 = 2131230971;
    public static int btSkin7 = 2131230972;
    public static int btSkin8 = 2131230973;
    public static int btSkin9 = 2131230974;
    public static int btWordList = 2131230975;
    /**
     * btn_count (2131230976) follows btWordList because 'n' sorts after the capital 'W' at the
     * third character.
     */
    public static int btn_count = 2131230976;
    public static int button1 = 2131230977;
    public static int button2 = 2131230978;
    public static int button3 = 2131230979;
    public static int button4 = 2131230980;
    public static int button5 = 2131230981;
    public static int button6 = 2131230982;
    public static int button7 = 2131230983;
    public static int button8 = 2131230984;
    public static int button9 = 2131230985;
    public static int buttonImg = 2131230986;
    public static int buttonLogin = 2131230987;
    public static int buttonn = 2131230989;
    public static int buttonp = 2131230990;
    public static int cbOrder = 2131230995;
    public static int cbPostfix = 2131230996;
    public static int cbPrefix = 2131230997;
    public static int cbRandom = 2131230998;
    public static int cbRoot = 2131230999;
    public static int cbRoot1 = 2131231000;
    public static int cbRoot2 = 2131231001;
    public static int cbRoot3 = 2131231002;
    public static int cbWordAll = 2131231003;
    public static int cbWordKnown = 2131231004;
    public static int cbWordToday = 2131231005;
    public static int cbWordUnknown = 2131231006;
    public static int checkBox1 = 2131231015;
    public static int checkBoxChinese = 2131231016;
    public static int checkBoxHideMeaning = 2131231017;
    public static int checkBoxHidePrefix = 2131231018;
    public static int checkBoxgk = 2131231019;
    public static int checkBoxgre = 2131231020;
    public static int checkBoxky = 2131231021;
    public static int checkBoxlj = 2131231022;
    /**
     * checkBoxlj111111111 shares the whole name checkBoxlj as a prefix, so it sorts directly after
     * it and takes the next value, 2131231023.
     */
    public static int checkBoxlj111111111 = 2131231023;
    public static int checkBoxnxjs = 2131231024;
    public static int checkBoxsj = 2131231025;
    public static int checkBoxtf = 2131231026;
    public static int checkBoxxscz = 2131231027;
    public static int checkBoxxshy = 2131231028;
    public static int checkBoxxszych = 2131231029;
    public static int checkBoxys = 2131231030;
    public static int checkBoxzb = 2131231031;
    public static int checkBoxzs = 2131231032;
    public static int checkBoxzxsksch = 2131231033;
    /**
     * chkEnglish, chkFrench, chkGerman and chkSpain take four consecutive values, 2131231036 to
     * 2131231039, after the checkBox run ends at 2131231033.
     */
    public static int chkEnglish = 2131231036;
    public static int chkFrench = 2131231037;
    public static int chkGerman = 2131231038;
    public static int chkSpain = 2131231039;
    public static int editText1 = 2131231098;
    public static int editText2 = 2131231099;
    public static int editText3 = 2131231100;
    public static int editText4 = 2131231101;
    public static int faq = 2131231113;
    public static int fl_inner = 2131231124;
    public static int gridView1 = 2131231136;
    public static int gridview = 2131231137;
    public static int horizontalScrollView1 = 2131231146;
    public static int imageBtn3_1 = 2131231154;
    public static int imageBtn3_2 = 2131231155;
    public static int imageButtonAdd = 2131231156;
    public static int imageButtonEsc = 2131231157;
    public static int imageButtonMark = 2131231158;
    public static int imageButtonVoice = 2131231159;
    public static int imageView1 = 2131231160;
    public static int item_bg = 2131231168;
    public static int ivContent = 2131231170;
    public static int layoutCheck = 2131231175;
    public static int layoutSplash = 2131231176;
    public static int linearLayout1 = 2131231183;
    public static int linearLayout2 = 2131231184;
    public static int listView1 = 2131231186;
    public static int listView2 = 2131231187;
    public static int markEdit4 = 2131231193;
    public static int markid = 2131231194;
    public static int mid = 2131231221;
    public static int mobile_navigation = 2131231224;
    public static int navigation_dashboard = 2131231264;
    public static int navigation_home = 2131231266;
    public static int navigation_notifications = 2131231267;
    public static int parentLayout = 2131231288;
    public static int pgWebLoad = 2131231297;
    public static int processBar = 2131231302;
    public static int progressBar1 = 2131231303;
    public static int progressBar2 = 2131231304;
    /**
     * The four pull_to_refresh entries form one consecutive block from 2131231311 to 2131231314.
     */
    public static int pull_to_refresh_image = 2131231311;
    public static int pull_to_refresh_progress = 2131231312;
    public static int pull_to_refresh_sub_text = 2131231313;
    public static int pull_to_refresh_text = 2131231314;
    public static int radio0 = 2131231316;
    public static int radio1 = 2131231317;
    public static int radio2 = 2131231318;
    public static int radioButton1 = 2131231319;
    public static int radioButton2 = 2131231320;
    public static int radioGroup1 = 2131231321;
    public static int relativeLayout1 = 2131231324;
    /**
     * scrollView, scrollView1 and scrollView2 are 2131231342 to 2131231344, and scrollview, which
     * differs from scrollView only in the case of one letter, is a distinct field at 2131231346.
     */
    public static int scrollView = 2131231342;
    public static int scrollView1 = 2131231343;
    public static int scrollView2 = 2131231344;
    public static int scrollview = 2131231346;
    public static int seekBar1 = 2131231371;
    public static int seekBar2 = 2131231372;
    public static int seekBar4 = 2131231373;
    public static int textView1 = 2131231438;
    public static int textView2 = 2131231439;
    public static int textView3 = 2131231440;
    public static int textView4 = 2131231441;
    public static int textView5 = 2131231442;
    public static int textView6 = 2131231443;
    public static int textView7 = 2131231444;
    public static int textViewInfo = 2131231445;
    public static int textViewLogout = 2131231446;
    public static int textViewName = 2131231447;
    public static int textViewNotice = 2131231448;
    public static int textViewRepass = 2131231449;
    public static int textViewpop = 2131231450;
    public static int textViewsignup = 2131231451;
    /**
     * text_dashboard (2131231452) comes after textViewsignup because the underscore sorts after
     * the capital 'V'; text_home follows at 2131231453 and text_notifications at 2131231457.
     */
    public static int text_dashboard = 2131231452;
    public static int text_home = 2131231453;
    public static int text_notifications = 2131231457;
    /**
     * The six titlebar_ entries run without a break from 2131231468 to 2131231473.
     */
    public static int titlebar_bg = 2131231468;
    public static int titlebar_center = 2131231469;
    public static int titlebar_left = 2131231470;
    public static int titlebar_right = 2131231471;
    public static int titlebar_sound = 2131231472;
    public static int titlebar_word = 2131231473;
    public static int toleft = 2131231475;
    public static int toright = 2131231478;
    public static int tvContent = 2131231488;
    public static int tvDate = 2131231489;
    public static int tvPhonetic = 2131231490;
    public static int tvWord = 2131231491;
    public static int view_stub = 2131231499;
    public static int viewpage = 2131231505;
    public static int webview = 2131231508;
    public static int wordMeaning = 2131231513;
    /**
     * yjjy closes the list with the largest value in this class, 2131231519.
     */
    public static int yjjy = 2131231519;
}
