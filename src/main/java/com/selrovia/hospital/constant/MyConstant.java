/*
 * Holds the app's shared constants: preference key strings and their default values, action-style
 * strings, Android permission names, UI labels, table column headers and lookup tables, plus four
 * getters that build label lists. Everything is static and read directly through the class. Many
 * arrays and some fields, such as DEFAULTGPS, DEFAULTYIZHU and codeResult, are non-final, so a
 * change made through one caller is seen by all. The static block adjusts DEFAULTGPS once, when
 * the class loads, using a device check in NativeMethodUtils. Several tables are parallel:
 * fragmentType and fragmentItem share row order, and the two health-assessment tables share ids.
 */
package com.selrovia.hospital.constant;

import com.selrovia.hospital.util.NativeMethodUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyConstant {

    public static String zkmima = "hyxb";
    public static String otherAppJump = "otherAppJump";

    /**
     * Twenty-five simple class names with no package prefix, kept as plain strings so they are
     * compared by text; SCANBLE below is a subset of this list.
     */
    public static String[] ACTIVITYNAME = {"SugarTestActivity2","MainActivity","PressureMeasurementActivity","PressureRecordActivity",
                                    "PatientManageActivity","ConsManageActivity","OutsideHospitalActivity","WarningManageActivity",
                                    "FollowManageActivity","NotifactionActivity","NewEducationActivity","ControlManageActivity",
                                    "HealthAssessActivity","InsulinManager","TemperatureTestActivity","TemperatureRecordActivity",
                                    "InsulinPumpActivity","TemperatureChartActivity","TestPaperManager","HealthRecordActivity",
                                    "ChronicDiseaseManagementActivity","VirtualRoomActivity","BloodOxygenTestActivity",
                                    "BloodOxygenRecordActivity","DynamicMonitoringActivity"};

    /**
     * Three names, each also present in ACTIVITYNAME, so any name found here is found there too.
     */
    public static String[] SCANBLE = {"SugarTestActivity2","PressureMeasurementActivity","TemperatureTestActivity"};

    /**
     * Starts at 1 and is non-final: the static block below sets it to 0 on matching devices. Any
     * first access to the class runs that block, so every reader sees the adjusted value.
     */
    public static int DEFAULTGPS = 1;

    public static final String GETDEVICENUMBER = "xuliehao";//获取设备序列号

    public static String backHomePS = "*#88*#";

    public static final String FunctionBean = "functionBean";
    public static final String LoginData = "loginData";
    public static final String PatientBean = "PatientBean";
    public static final String developing = "此功能正在维护中，暂未开放";

    public  final static String SUCCESS = "ok";

    /**
     * Ten status labels in a fixed order. Index 0-1 are admission states (not admitted, in ward),
     * 2-5 are consultation states (none, pending, in progress, ended) and 6-9 are follow-up states
     * with the same four steps. Reordering shifts every label after the change.
     */
    public static String[] zystatus = {"未入院","科内住院","未会诊","待会诊","会诊中","会诊结束","未随访","待随访","随访中","随访结束"};

    /**
     * Eight event rows of {label, flag, placeholder}. The flag is the text "false", not a boolean,
     * and the placeholder means "please select". The outer array and its rows are non-final, so
     * edits made through them are visible to every user of the class.
     */
    public static String[][] EVEN = {{"入院","false","请选择"},{"转科","false","请选择"},{"手术","false","请选择"},{"分娩","false","请选择"},
            {"出院","false","请选择"},{"死亡","false","请选择"},{"特殊治疗与用药","false","请选择"},{"请假","false","请选择"}};
    /**
     * Twelve strings, "0" to "11", where each entry equals its own index; for example, subtype[7]
     * is "7".
     */
    public static String[] subtype = {"0","1","2","3","4","5","6","7","8","9","10","11"};
    /**
     * Has no initialiser here, so Java leaves it null until some code assigns it.
     */
    public static Map<Integer, String> subtypeStringMap;
    /**
     * Six chart rows of {label, colour, colour, colour}. The first colour is usually #RRGGBB and
     * the other two are #AARRGGBB with alpha ff, so "#F8D099" and "#fff8d099" are the same opaque
     * colour. The pain-score row already uses the eight-digit form, and the height/weight row
     * repeats one six-digit colour.
     */
    public static final String[][] addTemperatureChart =   {{"体温","#F8D099","#fff8d099","#ffdca65b"},{"血压","#B1D5EE","#ffb1d5ee","#ff73a9cf"},
                                              {"呼吸","#F2AAB5","#ffffb3be","#ffe07e8c"},{"疼痛评分","#ffedb7e3","#ffedb7e3","#ffc153ab"},{"体征","#ffa9c899","#ffa9c899","#ff6f9f55"},
                                              {"身高体重","#42426F","#42426F","#42426F"}};

    /**
     * Eighteen {key, label} pairs. Each label ends in a full-width colon, and the blood pressure,
     * breathing and other labels pad their two characters with spaces so they match the width of
     * longer labels.
     */
    public static String[][] sign =   {{"inputShow","入量(ml) ："},{"outputShow","出量(ml) ："},{"shitShow","大便(次/日) ："},{"urineShow","小便(次/ml) ："},{"anaphylaxisShow","药敏试验 ："},
            {"weightShow","体重(kg) ："},{"heightShow","身高(cm) ："},{"drainageShow","引流量(ml) ："},{"sputumVolumeShow","痰量(ml) ："},{"specialTreatmentShow","特殊治疗 ："},{"bloodOxygenSaturationShow","血氧饱和度 ："},
            {"heartrateValue","心率(次/分) ："},{"bloodPressShow","血         压 ："},{"breathShow","呼         吸 ："},
            {"vomitAmountShow","呕吐量(ml) ："},{"bustShow","胸围(cm) ："},{"waistlineShow","腹围(cm) ："},{"qitaShow","其         它 ："}};

    public static final String NoLook = "nolook";

    public static final String PINGGU = "pinggu";
    public static final String SYNCKRONIZATIONTIME = "tongbushijian";//时间同步
    public static final String YUYUEPAIXU = "yuyuepaixu";
    public static final String YIZHUSHEDING = "yizhusheding";
    public static final String ADDMODE = "add_mode";
    public static final int ADDMODEDEFAULT = 1;
    public static final String ISCHECK = "ischeck";
    /**
     * Key strings are independent of the default values declared beside them with a matching
     * abbreviation (JCSFSJ/DEFAULJCSFSJ, XTSDZD/DEFAULXTSDZD, XSJZH/DEFAULXSJZH), so changing one
     * never changes the other.
     */
    public static final String JCSFSJ = "jianceshifoushuangji";
    public static final boolean DEFAULJCSFSJ = false;
    public static final String XTSDZD = "xuetangshiduan";
    public static final boolean DEFAULXTSDZD = true;
    public static final boolean DEFAULXSJZH = false;
    public static final String XSJZH = "xianshijiuzhenhao";
    public static final String OPENGPS = "opengps";

	public static final boolean DEFAULXTSCKZ = true;
    public static final String XUETANGSHANCHU = "XueTangShanChu";

    public static final String zk = "zhikong";
    public static final String zk_di = "zhikong_di";
    public static final String zk_zhong = "zhikong_zhong";
    public static final String zk_gao = "zhikong_gao";

    public static final boolean CloseHuanXin = true;
    public static final String zklx = "zhikongleixing";
    public static final String zkms = "zhikongmoshi";

    public static final String baseRateUnit = "u";

    public static final String SCAN = "SCAN";

    /**
     * Action-style strings under a shared dotted prefix; every such value in this class is
     * distinct from the others.
     */
    public static final String SUGAR_YY = "com.selrovia.hospital.sugar.yy";
    public static final String SUGAR_YYQX = "com.selrovia.hospital.sugar.yyqx";
    public static final String CHAT_RECEIVER = "com.selrovia.hospital.chat.receiver";
    public static String zhikong = "zhikong";

    public static final String SAOMASHEZHI = "SaoMaSheZhi";//扫码设置
    public static final String SAOMASHEZHISPLIT = "###";//扫码设置分隔符
    public static final String SAOMAONLYNUMBER = "OnLyNumber";
    public static final boolean DEFAULOnLyNumber = false;
    /**
     * Has no initialiser, so Java sets it to 0, unlike DEFAULTYIZHU on the next line, which starts
     * at 1.
     */
    public static int DEFAULTJIZHI;
    public static int DEFAULTYIZHU = 1;
    public static final long liXianEat = 6900000L;
    public static final int CAMERA_HINT = 12;

    public static final boolean DEFAULYHTK = false;
    public static final String YONGHUTIAOKUAN = "yonghutiaokuan";
    public static final String IP = "ip";
    public static final String NGINXPORT = "nginxport";
    public static final String PORT = "port";
    public static final String THREEACTIVITY = "threeactivity";

    public static final String mdata = "mdata";
    public static final String SUGAR_RECEIVER = "com.selrovia.hospital.sugar.receiver";
    public static final String EAT_RECEIVER = "com.selrovia.hospital.eat.receiver";
    public static final String CANCEL_EAT_RECEIVER = "com.selrovia.hospital.canceleat.receiver";
    public static final String CANCEL_MSG_RECEIVER = "com.selrovia.hospital.cancelmsg.receiver";
    /**
     * A seven-character separator of underscores and hashes. A lone "#", as in fengefu, does not
     * match it, and String.split reads it literally because it holds no regex metacharacters.
     */
    public static final String CHARTSPLIT = "_#_#_#_";
    public static final String TAGBLUETOOTH = "bluetoothConnect";

    public static String Honeywell_EDA51 = "EDA51";
    /**
     * Three canned follow-up messages in a fixed order: large glucose swings (return for review),
     * no recent readings, and readings persistently above the normal range.
     */
    public static final String[] SUIFANG_MSG = {"您好！你的血糖值波动较大，请尽快回院复查，调整用药方案！",
            "您好！最近没有检测到您的血糖记录，请保持良好的检测血糖习惯！",
            "您好！你的血糖值最近一直高于正常范围，请注意运动及健康饮食，按时服药，如有需要请回院复查！"};

    /**
     * Five thermometer sites: ear, forehead, oral, axillary and rectal.
     */
    public static final String[] testType = new String[]{"耳温", "额温", "口温", "腋温", "肛温"};

    /**
     * Eight {id, name} rows with ids "1" to "8", so each id equals its row index plus one.
     */
    public static final String[][] healthAssessmentItemArray = {{"1","患者跌倒/坠床风险评估"},{"2","入科知识评估"},{"3","压疮评估"},
            {"4","压疮管理实施记录"},{"5","交接卡"},{"6","管路脱出风险评估"},{"7","坠床风险评估"},{"8","患者自理能力评估"}};
    /**
     * A four-row subset with ids 1, 3, 4 and 8 and the same names as the full table. Here row
     * index and id no longer line up (row 1 has id "3"), so look items up by the id column.
     */
    public static final String[][] healthAssessmentItemTwoArray = {{"1","患者跌倒/坠床风险评估"},{"3","压疮评估"},
            {"4","压疮管理实施记录"},{"8","患者自理能力评估"}};

    /**
     * Both limits are kept as text, so they must be parsed before any numeric comparison.
     */
    public static final String HI = "50";
    public static final String LOW = "0.1";

    public static final String ID = "ids";
    public static final String TE5 = "TE5";
    /**
     * Same text as the Android camera permission name. The permission constants below follow this
     * pattern and must keep the exact platform spelling.
     */
    public static final String CAMERA = "android.permission.CAMERA";

    /**
     * Three distinct type codes: 0, 1 and 2.
     */
    public static final int xuetang_Type = 0;
    public static final int xueya_Type = 1;
    public static final int sjfx_Type = 2;
    public static final String UHID = "uhid";


    public static final String BLUETOOTH = "android.permission.BLUETOOTH";
    public static final String BLUETOOTH_ADMIN = "android.permission.BLUETOOTH_ADMIN";
    public static final String ACCESS_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION";
    public static final String ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";

    public static final String OUTPUT = "output";
    public static final String READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";
    public static final String USERID = "userId";
    /**
     * Option codes are strings rather than ints, so they are compared with equals against text
     * values.
     */
    public static final String DUOXUANYUAN = "5";
    public static final String DUOXUAN = "6";
    public static final String createBond = "createBond";
    public static final String removeBond = "removeBond";
    public static final String openBlueTooth = "openBlueTooth";
    public static final int sequence = 0;
    public static final String timeFrame = "时";
    public static final int Nurse = 3;//护士
    public static final String READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    public static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    public static final String LOCATION = "LOCATION";

    public static final String jianLiTongDaoShiJian = "jltdsj";

    public static final String insulinP = "insulinP";

    /**
     * requestSuccess has the value 2, the same as HINT_CONECTED below, so the two code sets cannot
     * be told apart by value alone.
     */
    public static final int requestSuccess = 2;
    public static final int requestErr = 2457;

    public static final int HINT_CONECT = 1;
    public static final int HINT_CONECTED = 2;
    public static final int HINT_ERR = 3;
    public static final int HINT_OK = 4;
    public static final int HINT_ERR_CONECT = 5;
    public static final int DoctorAndNurse = 1;//医生护士混合权限
    public static final int DoctorNotNurse = 2;//医生护士分权限
    /**
     * A non-final hex literal, 0x3db, which is 987 in decimal; any code can reassign it.
     */
    public static int codeResult = 0x3db;

    public static String YiTiJiModel = "k39tv";//一体机型号

    public static long YITIJIFRESHTIME = 5000;

public static String xuetangjizhikaiguan = "xuetangjizhikaiguan";
public static String xuetangjizhidayu = "xuetangjizhidayu";
public static String xuetangjizhixiaoyu = "xuetangjizhixiaoyu";

    public static  String jianCeRiQiZiDong = "jianCeRiQiZiDong";
    public static  int DEFAULRIQI = 1;//默认日期

    public static String chuanghaopaixu = "chuanghaopaixu";
    public static String fengefu = "#";
    public static final String strStr = "strStr";
    public static final String strLenth = "strLenth";


   /**
    * Column-header rows for assessment tables, each in a fixed label order. Their lengths differ:
    * 7, 9, 7, 8, 3 and 8 for this group.
    */
   public static final String[] YACHUANGPG = {"住院时间","床号","姓名","评分","级别","评估人","评估时间"};
   public static final String[] ZCFXPGXQ = {"住院时间","床号","姓名","评分","措施","评估人","评分时间","科室","医院"};
    public static final String[] ZCFXPG = {"住院时间","床号","姓名","评分","入院诊断","评估人","评估时间"};

    public static final String[] YACHUANGPGXQ = {"住院时间","床号","姓名","评分","评分时间","评估人","科室","医院"};

    public static final String[] YCGLSSJL = {"住院时间","床号","姓名"};

    public static final String[] YCGLSSJLList = {"住院时间","床号","姓名","评分","处理时间","处理人","科室","医院"};

    public static final String[] RKZSPG = {"床号","姓名","性别","年龄","入院诊断","入院时间","初次住院","添加人","添加时间"};
    /**
     * Eleven headers. HSJJKJL below drops the first three (bed, name, sex) and appends an
     * added-time column, giving nine.
     */
    public static final String[] HSJJK = {"床号","姓名","性别","级别","诊断","饮食","RI泵","护理要点","患者","辅助","备注"};
    public static final String[] HSJJKJL = {"级别","诊断","饮食","RI泵","护理要点","患者","辅助","备注","添加时间"};



    /**
     * Index 0 is "默认" (default), and index n for n from 1 to 24 is the half-hour slot at hour n-1;
     * for example, index 9 is "08:30". The array has 25 entries.
     */
    public static final String[] PS_BZTime = {"默认","00:30","01:30","02:30","03:30","04:30","05:30","06:30","07:30",
            "08:30","09:30","10:30","11:30","12:30","13:30","14:30","15:30","16:30","17:30","18:30",
            "19:30","20:30","21:30","22:30","23:30"};
    /**
     * Same layout on the hour, but it runs to "24:00", giving 26 entries, while XUEYANG_BZTime
     * stops at "23:00" with 25. Index 9 is "08:00" in both.
     */
    public static final String[] TW_BZTime = {"默认","00:00","01:00","02:00","03:00","04:00","05:00","06:00","07:00",
            "08:00","09:00","10:00","11:00","12:00","13:00","14:00","15:00","16:00","17:00","18:00",
            "19:00","20:00","21:00","22:00","23:00","24:00"};
    public static final String[] XUEYANG_BZTime = {"默认","00:00","01:00","02:00","03:00","04:00","05:00","06:00",
            "07:00","08:00","09:00","10:00","11:00","12:00","13:00","14:00","15:00","16:00","17:00",
            "18:00","19:00","20:00","21:00","22:00","23:00"};

    public static String fragmentTypeKey = "fragmentType";
    /**
     * Six {index, label} rows, each label ending in "-". Row i describes group i of fragmentItem,
     * so both arrays must keep the same order and length.
     */
    public static final  String[][] fragmentType = {
                    {"0","就诊检查-"},
                    {"1","筛查记录-"},
                    {"2","检验项目-"},
                     {"3","密切接触者筛查记录-"},
                     {"4","基本信息-"},
                     {"5","干预记录-"}
                                                 };

    /**
     * Six groups of {key, label} pairs, one per fragmentType row. A "\n" in a label splits it over
     * two lines, and group 3 repeats group 1's keys after its name and relationship fields.
     */
    public static final String[][][] fragmentItem = {
                        {
                        {"jishitan","即时痰"},
                        {"yejiantan","夜间痰"},
                        {"qingchentan","清晨痰"},
                        {"statue","状态"},
                        },
                        {
                        {"tiwen","体温"},{"fali","乏力"},{"daohan","盗汗"},{"weeks","咳嗽咳痰\n两周以上"}
                                ,{"kexue","咳血"},{"feibuyinying","肺部阴影"},
                        },
                        {
                         {"xuechanggui","血常规\n肝脏功能"},{"niaochanggui","尿常规"},{"niaorenshen","尿妊娠实验"},{"dianjiezhi","电解质"},
                         {"tankangsuanganjun","痰抗酸杆菌\n涂片镜检"},{"tingli","听力"},{"xiongpian","胸片"},{"xindiantu","心电图"}
                        },
                        {
                            {"name","姓名"},{"guanxi","与患者关系"},{"tiwen","体温"},{"fali","乏力"},{"daohan","盗汗"},{"weeks","咳嗽咳痰\n两周以上"}
                                ,{"kexue","咳血"},{"feibuyinying","肺部阴影"},
                        },
                        {
                                {"tizhong","体重"},{"xueya","血压"},{"xuechanggui","血常规"},{"zhuananmei","转氨酶"},{"xuetang","血糖"},{"xindiantu","心电图"}
                                },
                        {
                                {"yaowuganyu","药物干预"},{"xinliganyu","心理干预"},{"yingjichuzhi","应急处置"}
                        }

    };

    static {
        // Runs once at class load, after all the field initialisers above, because static code
        // runs in source order. The 0 written here therefore replaces the 1 from DEFAULTGPS's
        // declaration rather than being overwritten by it.
        if(NativeMethodUtils.isHoneywellEDA51()){
            DEFAULTGPS = 0;
        }
    }

    /**
     * Builds a new list on every call, so callers may add or remove items without affecting each
     * other. Index 0 is the "all" option, and indices 1 to 8 are the eight glucose time slots from
     * bedtime to early morning.
     */
    public static final ArrayList<String> getBooldTypeList() {
        ArrayList<String> list = new ArrayList<>();
        list.add("全部");
        list.add("睡前");
        list.add("早餐前");
        list.add("早餐后");
        list.add("午餐前");
        list.add("午餐后");
        list.add("晚餐前");
        list.add("晚餐后");
        list.add("凌晨");
        return list;
    }

    /**
     * Same eight slots at the same indices as getBooldTypeList, but index 0 is a "monitoring
     * period" prompt instead of "all". An index from 1 to 8 therefore maps to the same slot in
     * either list.
     */
    public static final ArrayList<String> getBooldTypeList2() {
        ArrayList<String> list = new ArrayList<>();
        list.add("监测时段");
        list.add("睡前");
        list.add("早餐前");
        list.add("早餐后");
        list.add("午餐前");
        list.add("午餐后");
        list.add("晚餐前");
        list.add("晚餐后");
        list.add("凌晨");
        return list;
    }

    /**
     * Thirteen interval labels in ascending order from 10 minutes to 24 hours, where M marks
     * minutes and H marks hours; each call returns a fresh list.
     */
    public static final ArrayList<String> getFrequenceList() {
        ArrayList<String> list = new ArrayList<>();
        list.clear();
        list.add("10M");
        list.add("20M");
        list.add("30M");
        list.add("40M");
        list.add("60M");
        list.add("90M");
        list.add("2H");
        list.add("3H");
        list.add("4H");
        list.add("6H");
        list.add("8H");
        list.add("12H");
        list.add("24H");
        return list;
    }

    /**
     * Thirty insulin drug names in a fixed order, returned as a fresh List on each call. The last
     * entry, "自带药品", stands for the patient's own medicine, covering anything not named above.
     */
    public static List<String> getInsulinDrugList() {
        List<String> list = new ArrayList<>();
        list.add("诺和灵R");
        list.add("诺和灵30R");
        list.add("诺和灵50R");
        list.add("诺和灵N");
        list.add("诺和锐");
        list.add("诺和锐30R");
        list.add("诺和锐50R");
        list.add("诺和力");
        list.add("优泌乐");
        list.add("优泌乐25");
        list.add("优泌乐50");
        list.add("优泌林R");
        list.add("优泌林N");
        list.add("优泌林70/30");
        list.add("来得时");
        list.add("速秀霖");
        list.add("重和林R");
        list.add("重和林N");
        list.add("重和林M30");
        list.add("甘舒霖R");
        list.add("甘舒霖30R");
        list.add("甘舒霖50R");
        list.add("甘舒霖N");
        list.add("长秀霖");
        list.add("赖普");
        list.add("地特");
        list.add("优思灵R");
        list.add("利拉鲁肽");
        list.add("优乐灵");
        list.add("自带药品");
        return list;
    }
}
