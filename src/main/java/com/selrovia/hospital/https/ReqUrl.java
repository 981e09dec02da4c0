/*
 * Builds the server addresses used by the app's HTTP calls. A host, an API port and a second
 * download port combine with one public static string per server action. getIP, getPORT and
 * getNGINXPORT supply the host and ports. While IS_Local is true they prefer values stored under
 * the LOCATION preference name, and they fall back to the IP, PORT and NGINXPORT fields when the
 * stored value is empty. getRootUrl, getApiUrl and getImgive_URL stack these pieces into base
 * URLs, and the endpoint fields append their own paths to those bases. The field initializers run
 * once, when the class is first initialized, and initFields recomputes them from whatever the
 * getters return at the moment it is called.
 */
package com.selrovia.hospital.https;

import com.selrovia.hospital.constant.HOSPITAL;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.util.SPUtil;

/**
 * Every member is static, and the URL fields are public and non-final, so any caller can read or
 * overwrite them directly; initFields overwrites them in bulk with freshly computed values.
 */
public class ReqUrl {

    /**
     * When true, getIP, getPORT and getNGINXPORT look up stored preferences before falling back to
     * the constants below. When false they return the constants at once and never touch
     * preferences. The field initializers below call those getters, so the value in effect when
     * the class is first initialized decides where the initial URLs point.
     */
    public static boolean IS_Local = true;// 是否开启本地切换ip及端口号
    public static int IS_OUTPUT = 1;
    public static boolean IS_Update = true;// 是否开启版本检查更新
    /**
     * Read only by the IP initializer on the next line, and only once, at class initialization;
     * changing it afterwards leaves IP as it was, and the URLs see IP only through getIP.
     */
    public static boolean IS_Test = false; // 测试环境开关

    public static String IP = IS_Test ? "192.168.2.118" : HOSPITAL.DEFAULT.IP;// 指定测试IP
    public static String PORT = "4431";
    public static String NGINXPORT = "3389";
    /**
     * Snapshot of getRootUrl() taken at class initialization and again in initFields. Calling
     * getRootUrl() reflects the current stored host and port on every call, while this field only
     * changes when initFields runs.
     */
    public static String ROOT_URL = getRootUrl(); // 服务器 地址， 后面可拼接具体接口方法和需要提交的服务端数据
    public static boolean printErrorLog = true; // 是否打印服务器返回数据，打印以便跟踪错误
    /**
     * Only a path, with no scheme, host or port; a caller must put a base URL in front of it. It
     * is a plain constant, so the matching assignment in initFields just restores the same value.
     */
    public static String homeImageUrl = "/upload/artical/title/"; // 首页图片路径
    public static String chat_down_fuzhen = getROOT() + getNGINXPORT() + "/upload/returnvisit";
    /**
     * Same construction as the line above but for the /upload/patientvisit folder. Both depend on
     * NGINXPORT already being set when they initialize, which is why NGINXPORT is declared above
     * them.
     */
    public static String chat_down_suifang = getROOT() + getNGINXPORT() + "/upload/patientvisit";
    /**
     * Equals what getImgive_URL() returns at initialization time. API_URL on the next line adds
     * "/api", which makes it equal to getApiUrl() at the same moment.
     */
    public static String Imgive_URL = getRootUrl() + "/Imgive"; // 跟地址
    public static String API_URL = getRootUrl() + "/Imgive/api";
    public static String APK_Update_url = getApiUrl() + "/versionApi_getInfo.action"; // 医生工作站检查更新接口地址
    public static String APK_Down_url = getROOT() + getNGINXPORT() + "/upload/app/"; // 要使用nginx服务路径
    /**
     * Uploads go through the API port under /Imgive/api, while headImgUrl on the next line reads
     * from /upload/doctor through the download port.
     */
    public static String doctorApi_updateHeadImg = getApiUrl() + "/doctorApi_updateHeadImg.action"; // 个人信息 更新头像接口 /Imgive/api/doctorApi_updateHeadImg.action;
    public static String headImgUrl = getROOT() + getNGINXPORT() + "/upload/doctor"; // 要使用nginx服务路径
    /**
     * Built from getROOT() with no port at all, so the URL targets the default http port, 80,
     * rather than PORT or NGINXPORT. It names the same folder as homeImageUrl but without the
     * trailing slash.
     */
    public static String titleImgUrl = getROOT() + "/upload/artical/title";
    /**
     * Resolves to the same action path as patientInHospitalApi_searchPatientInHospitalNote further
     * down, so the two fields hold equal strings after initialization and after initFields.
     */
    public static String SearchPatientInHospitalNote = getApiUrl() + "/patientInHospitalApi_searchPatientInHospitalNote.action"; // 待测量的数据
    public static String DoctorApi_getAllPatient = getApiUrl() + "/doctorApi_getAllPatient.action"; // 获取登录医师所有体验者
    public static String bloodPressureApi_addBloodPressure = getApiUrl() + "/bloodPressureApi_addBloodPressure.action"; // 添加一条或多条血压速记录
    public static String patientVisitApi_searchVisitByDoctor = getApiUrl() + "/patientVisitApi_searchVisitByDoctor.action"; // 随访病人记录
    public static String patientVisitApi_searchVisitByPatient = getApiUrl() + "/patientVisitApi_searchVisitByPatient.action"; // 随访病人聊天记录
    public static String patientNumberApi_editPatientNumber = getApiUrl() + "/patientNumberApi_editPatientNumber.action"; // 编辑体检者
    public static String patientInHospitalApi_searchPatientInHospitalNote = getApiUrl() + "/patientInHospitalApi_searchPatientInHospitalNote.action"; // 医生获取供其选择体检者的列表
    public static String consultationApi_searchConsultationByPatient = getApiUrl() + "/consultationApi_searchConsultationByPatient.action"; // 会诊记录列表 /Imgive/api/consultationApi_searchConsultationByPatient.action
    /**
     * The host part of this URL is fixed when the field is built; later changes to the stored host
     * reach it only through initFields.
     */
    public static String patientNumberApi_getPatientWarning = getApiUrl() + "/patientNumberApi_getPatientWarning.action"; // 体验者预警消息状态接口 {"status":true}
    public static String patientNumberApi_setPatientWarning = getApiUrl() + "/patientNumberApi_setPatientWarning.action"; // 是否处理体验者预警接口
    public static String bloodSugarApi_searchBloodSugarWarning = getApiUrl() + "/bloodSugarApi_searchBloodSugarWarning.action"; // 体验者的血糖预警情况接口
    public static String bloodSugarApi_disposeBloodSugarWarning = getApiUrl() + "/bloodSugarApi_disposeBloodSugarWarning.action"; // 处理血糖预警
    public static String bloodPressureApi_addOneBloodPressure = getApiUrl() + "/bloodPressureApi_addOneBloodPressure.action"; // 添加一条血压记录
    public static String bloodPressureApi_searchBloodPressureWarning = getApiUrl() + "/bloodPressureApi_searchBloodPressureWarning.action"; // 查找血压预警
    public static String doctorApi_editDoctorInfo = getApiUrl() + "/doctorApi_editDoctorInfo.action"; // 更新医生信息接口
    public static String doctorApi_editName = getApiUrl() + "/doctorApi_editName.action"; // 更新医生姓名接口
    public static String bloodPressureApi_removeBloodPressure = getApiUrl() + "/bloodPressureApi_removeBloodPressure.action"; // 删除血压记录
    public static String bloodPressureApi_disposeOneBloodPressureWarning = getApiUrl() + "/bloodPressureApi_disposeOneBloodPressureWarning.action"; // 处理血压预警信息
    public static String doctorApi_addCallOnPatient = getApiUrl() + "/doctorApi_addCallOnPatient.action"; // 医生回诊申请接口
    public static String patientVisitApi_createVisit = getApiUrl() + "/patientVisitApi_createVisit.action"; // 创建随访记录  /Imgive/api/patientVisitApi_createVisit.action
    public static String doctorApi_closeConsultation = getApiUrl() + "/doctorApi_closeConsultation.action"; // 关闭会诊接口
    public static String patientVisitApi_closeVisit = getApiUrl() + "/patientVisitApi_closeVisit.action"; // 关闭随访接口
    public static String messageApi_searchMessageByDoctor = getApiUrl() + "/messageApi_searchMessageByDoctor.action"; // 医生获取查询用药提醒
    public static String messageApi_editMessage = getApiUrl() + "/messageApi_editMessage.action"; // 编辑用药提醒
    public static String messageApi_deleteMessage = getApiUrl() + "/messageApi_deleteMessage.action"; // 删除用药提醒
    public static String operatingInstructions = getImgive_URL() + "/operation/appjs/new_file.html"; // 获取app操作说明接口
    public static String testBatchNumberApi_getTestBatchNumberList = getApiUrl() + "/testBatchNumberApi_getTestBatchNumberList.action"; // 获取某个病人的未上传试纸
    public static String testBatchNumberApi_getTestBatchNumber = getApiUrl() + "/testBatchNumberApi_getTestBatchNumber.action"; // 试纸设置
    public static String insulinPumpApi_getInsulinPumpById = getApiUrl() + "/insulinPumpApi_getInsulinPumpById.action"; // 体验者泵的详情
    /**
     * The field name and the action path differ here: the request goes to
     * breathApi_addBreathNew.action. Several fields below also point at an action whose name ends
     * in New while the field name does not. The path string, not the field name, is what reaches
     * the server.
     */
    public static String breathApi_addBreath = getApiUrl() + "/breathApi_addBreathNew.action"; // 添加呼吸
    public static String breathApi_searchBreathByDay = getApiUrl() + "/breathApi_searchBreathByDayNew.action"; // 获取一天呼吸
    public static String painScoreApi_addPainScore = getApiUrl() + "/painScoreApi_addPainScore.action"; // 添加疼痛记录
    /**
     * The path is taken verbatim and sits under heartRateApi even though the action name contains
     * Breath. The same holds for heartRateApi_searchBreathByDayNew two lines down.
     */
    public static String heartRateApi_addBreathNew = getApiUrl() + "/heartRateApi_addBreathNew.action"; // 添加心率
    public static String painScoreApi_getPainScoreByDay = getApiUrl() + "/painScoreApi_getPainScoreByDay.action"; // 获取一天疼痛
    public static String heartRateApi_searchBreathByDayNew = getApiUrl() + "/heartRateApi_searchBreathByDayNew.action"; // 获取一天心率
    public static String signApi_addSign = getApiUrl() + "/signApi_addSign.action"; // 上传体征
    public static String signSetApi_getSignSet = getApiUrl() + "/signSetApi_getSignSet.action"; // 查询提醒
    public static String signApi_searchSign = getApiUrl() + "/signApi_searchSign.action"; // 查询体征
    public static String doctorApi_login = getRootUrl() + "/Imgive/api/doctorApi_testLogin.action"; // 医生工作站登录
    /**
     * The field name says searchPatientInHospitalByDoctorAndPatient, but the action path is
     * doctorApi_testsearch.action.
     */
    public static String doctorApi_searchPatientInHospitalByDoctorAndPatient = getApiUrl() + "/doctorApi_testsearch.action"; // 查询体验者 /Imgive/api/doctorApi_testsearch.action
    public static String bloodSugarApi_searchDoctorSignByBranchAndDate = getApiUrl() + "/bloodSugarApi_searchDoctorSignByBandD.action"; // 查找具有岛注会病人接口
    public static String doctorApi_getBloodSugerByTimeAndBranch = getApiUrl() + "/doctorApi_getBloodSugerByTandB.action"; // 血糖列表变一接口 /Imgive/api/doctorApi_getBloodSugerByTandB.action
    /**
     * This field and patientInHospitalApi_searchBloodPressureList on the next line both resolve to
     * patientInHospitalApi_searchBplist.action, so either name produces the same request URL.
     */
    public static String searchBloodPressureByDateAndDoctid = getApiUrl() + "/patientInHospitalApi_searchBplist.action"; // 查询具有血压的体验者信息
    public static String patientInHospitalApi_searchBloodPressureList = getApiUrl() + "/patientInHospitalApi_searchBplist.action"; // 查询血压列表--与查询体验者血糖信息列表的接口合并
    public static String bloodSugarApi_addBloodSugar = getApiUrl() + "/bloodSugarApi_addBloodSugarNew.action"; // 医生账号添加血糖记录
    public static String insulinApi_searchInsulinAndBloodSugarByBranch = getApiUrl() + "/insulinApi_searchInsulinAndBloodSugarByBranchNew.action"; // 体验者胰岛素记录和血糖记录
    public static String insulinApi_addInsulinNew = getApiUrl() + "/insulinApi_addInsulinNew.action"; // 增加胰岛素记录同时修改注射部位 /Imgive/api/insulinApi_addInsulinNew.action
    public static String insulinReservationApi_searchInsulinReservationByBranch = getApiUrl() + "/insulinReservationApi_searchInsulinReservationByBranchNew.action"; // 某体验者某日的预览计划同计划执行列表
    public static String insulinReservationApi_addInsulinReservation = getApiUrl() + "/insulinReservationApi_addInsulinReservationNew.action"; // 添加或编辑某次预约注射计划
    /**
     * The field is named editInsulinPump, but its path is the addInsulinPump action;
     * updateInsulinPump on the next line is a separate action.
     */
    public static String insulinPumpApi_editInsulinPump = getApiUrl() + "/insulinPumpApi_addInsulinPump.action"; // 建泵或者改泵接口
    public static String insulinPumpApi_updateInsulinPump = getApiUrl() + "/insulinPumpApi_updateInsulinPump.action"; // 更新泵的接口
    public static String insulinPumpApi_searchInsulinPumpByDate = getApiUrl() + "/insulinPumpApi_searchInsulinPumpByDateNew.action"; // 某体验者某日泵计划同计划执行列表 接口
    public static String thermometerApi_getThermometerByTimeAndBranch = getApiUrl() + "/thermometerApi_getThermometerByTimeAndBranchNew.action"; // 体验者体温列表 体温表及记录单接口
    public static String thermometerApi_searchThermometerByDateAndUid = getApiUrl() + "/thermometerApi_searchThermometerByDateAndUidNew.action"; // 体验者某日体温列表
    public static String thermometerApi_add = getApiUrl() + "/thermometerApi_addNew.action"; // 增加体温记录新 接口
    /**
     * This batch action and thermometerApi_add on the previous line are distinct paths, one addNew
     * and one addBatch, under the same thermometerApi prefix.
     */
    public static String thermometerApi_addBatch = getApiUrl() + "/thermometerApi_addBatch.action"; // 增加体温记录改 接口
    public static String insulinPumpApi_saveExecution = getApiUrl() + "/insulinPumpApi_saveExecution.action"; // 录入泵得执行记录
    public static String bloodSugarApi_searchBloodSugarByPatientInHospital = getApiUrl() + "/bloodSugarApi_searchBloodSugarByPatientInHospitalNew.action"; // 查询体验者血糖信息列表
    public static String bloodPressureApi_getBloodPressureList = getApiUrl() + "/bloodPressureApi_getBloodPressureListNew.action"; // 血压变一接口
    public static String doctorApi_getReferralList = getApiUrl() + "/doctorApi_getReferralList.action"; // 获取转诊列表
    public static String treatmentPlanApi_details = getApiUrl() + "/treatmentPlanApi_details.action"; // 随访病人记录--新增血糖接口
    public static String treatmentPlanApi_update = getApiUrl() + "/treatmentPlanApi_update.action"; // 修改血糖接口
    public static String treatmentPlanApi_delete = getApiUrl() + "/treatmentPlanApi_delete.action"; // 删除血糖接口
    public static String doctorApi_getPaperManagement = getApiUrl() + "/doctorApi_getPaperManagement.action"; // 试纸管理类表接口
    public static String bloodEntityApi_getBaseBloodList = getApiUrl() + "/bloodEntityApi_getBaseBloodList.action"; // 增加体验者血糖基础预约
    public static String pressEntityApi_getBasePressList = getApiUrl() + "/pressEntityApi_getBasePressList.action"; // 增加体验者血压基础预约
    public static String doctorApi_addBathPatientInHospital = getApiUrl() + "/doctorApi_addBathPatientInHospital.action"; // 将体检者加急注册
    public static String doctorApi_dataAnalysisByXiangZhen = getApiUrl() + "/doctorApi_dataAnalysisByXiangZhen.action"; // 网络象限图接口
    public static String bloodPressureApi_saveMedicatinTime = getApiUrl() + "/bloodPressureApi_saveMedicatinTime.action"; // 时段设置--添加服药时间
    public static String bloodPressureApi_saveMedicatinTimes = getApiUrl() + "/bloodPressureApi_saveMedicatinTimes.action"; // 时段设置--修改服药时间
    public static String bloodPressureApi_deleteMedicationTime = getApiUrl() + "/bloodPressureApi_deleteMedicationTime.action"; // 时段设置--删除服药时间
    public static String patientInHospitalApi_editPatientInHospital = getApiUrl() + "/patientInHospitalApi_editPatientInHospital.action"; // 身高修改
    public static String doctorApi_getYaoPinList = getApiUrl() + "/doctorApi_getYaoPinList.action"; // 查询药品列表接口
    public static String patientInHospitalApi_getHealthAssesmentlist = getApiUrl() + "/patientInHospitalApi_getHealthAssesmentlist.action"; // 查询评估记录列表
    public static String patientInHospitalApi_getOneHealthAssesment = getApiUrl() + "/patientInHospitalApi_getOneHealthAssesment.action"; // 查询一个评估记录
    public static String patientInHospitalApi_getPingguContents = getApiUrl() + "/patientInHospitalApi_getPingguContents.action"; // 查询评估内容
    public static String patientInHospitalApi_saveHealthAssesment = getApiUrl() + "/patientInHospitalApi_saveHealthAssesment.action"; // 保存评估记录
    public static String patientInHospitalApi_getYaChuangGuanli = getApiUrl() + "/patientInHospitalApi_getYaChuangGuanli.action"; // 查询压疮管理信息
    public static String messageApi_addMessage = getApiUrl() + "/messageApi_addMessage.action"; // 增加提醒
    public static String doctorApi_getHospitallist = getApiUrl() + "/doctorApi_getHospitallist.action"; // 查询医院列表
    public static String signApi_getHeartAndOxygen = getApiUrl() + "/signApi_getHeartAndOxygen.action"; // 查询体温，心率，血氧
    /**
     * Differs from qualityControlApi_SearchQualityControl near the end only in the case of one
     * letter, both in the field name and in the path. Java treats these as two separate fields,
     * and the two request paths are distinct strings.
     */
    public static String qualityControlApi_searchQualityControl = getApiUrl() + "/qualityControlApi_searchQualityControl.action";//体检机质控
    public static String bloodSugarApi_getNowMonReport = getApiUrl() + "/bloodSugarApi_getNowMonReport.action";  // 查询当前连续血糖名称
    public static String patientNumberApi_addsimnumber = getApiUrl() + "/patientNumberApi_addsimnumber.action";  // 添加sim卡号
    public static String patientNumberApi_deletesimnumber = getApiUrl() + "/patientNumberApi_deletesimnumber.action";  // 删除sim卡号
    public static String patientNumberApi_getsimnumber = getApiUrl() + "/patientNumberApi_getsimnumber.action";  // 获取sim卡号
    public static String patientNumberApi_getInspectionReport = getApiUrl() + "/patientNumberApi_getInspectionReport.action";//查看检验报告接口
    /**
     * The returnVisitApi actions that follow go through the API port. chat_down_fuzhen near the
     * top reaches the /upload/returnvisit folder of the same host through the download port
     * instead.
     */
    public static String returnVisitApi_getReturnVisit = getApiUrl() + "/returnVisitApi_getReturnVisit.action"; // 获取自助复诊信息
    public static String thermometerApi_addForPatient = getApiUrl() + "/thermometerApi_addForPatient.action"; // 添加体温记录 病人
    public static String returnVisitApi_getgetReturnVisitMessages = getApiUrl() + "/returnVisitApi_getgetReturnVisitMessages.action"; // 获取全部聊天记录
    public static String returnVisitApi_sendmessage = getApiUrl() + "/returnVisitApi_sendmessage.action"; // 回复
    public static String returnVisitApi_getReturnVisitMessage = getApiUrl() + "/returnVisitApi_getReturnVisitMessage.action"; // 根据复诊单号获取复诊信息
    public static String returnVisitApi_overVisit = getApiUrl() + "/returnVisitApi_overVisit.action"; // 复诊结束
    public static String returnVisitApi_sendImg = getApiUrl() + "/returnVisitApi_sendImg.action"; // 复诊传图片
    /**
     * Image sending for patient visits goes through the API port. chat_down_suifang reaches
     * /upload/patientvisit on the same host through the download port.
     */
    public static String patientVisitApi_sendImg = getApiUrl() + "/patientVisitApi_sendImg.action"; // 随访传图片
    public static String patientVisitApi_createFollowUpMessage = getApiUrl() + "/patientVisitApi_createFollowUpMessage.action"; // 随访记录创建随访接口
    public static String patientVisitApi_getMessages = getApiUrl() + "/patientVisitApi_getMessages.action"; // 随访记录获取聊天记录接口
    public static String patientVisitApi_getPhone = getApiUrl() + "/patientVisitApi_getPhone.action"; // 随访记录获取手机号接口
    public static String treatmentPlanApi_getInformation = getApiUrl() + "/treatmentPlanApi_getInformation.action"; // 新增血糖项目接口

    /**
     * Built like the endpoints above; initFields rebuilds it on its own line near the end of that
     * method.
     */
    public static String bloodSugarApi_searchBloodSugarByDateAndUidNew = getApiUrl() + "/bloodSugarApi_searchBloodSugarByDateAndUidNew.action"; // 某体验者某日血糖计划同计划执行列表 /Imgive/api/bloodSugarApi_searchBloodSugarByDateAndUidNew.action

    // 结核病接口
    public static String tuberculosisApi_insertJiuzhenjiancha = getApiUrl() + "/tuberculosisApi_insertJiuzhenjiancha.action"; // 添加修改肺结核就诊检查信息接口 CWjiuzhenjiancha1
    /**
     * The tuberculosis entries come in get and insert pairs under tuberculosisApi. The
     * reportCardApi and inspectionItemApi entries in this group use their own action prefixes
     * under the same API base.
     */
    public static String tuberculosisApi_getJiuzhenjiancha = getApiUrl() + "/tuberculosisApi_getJiuzhenjiancha.action"; // 获得肺结核就诊检查信息接口 CWjiuzhenjiancha2
    public static String reportCardApi_getReportCard = getApiUrl() + "/reportCardApi_getReportCard.action"; // 获得审核报卡接口 CWReportCard2
    public static String reportCardApi_insertReportCard = getApiUrl() + "/reportCardApi_insertReportCard.action"; // 添加修改审核接口 CWReportCard1
    public static String tuberculosisApi_insertScreeningRecord = getApiUrl() + "/tuberculosisApi_insertScreeningRecord.action"; // 添加修改肺结核病筛查记录接口 CWscreeningrecord1
    public static String tuberculosisApi_getScreeningRecord = getApiUrl() + "/tuberculosisApi_getScreeningRecord.action"; // 获得肺结核筛查记录接口 CWscreeningrecord2
    public static String inspectionItemApi_insertInspectionItem = getApiUrl() + "/inspectionItemApi_insertInspectionItem.action"; // 添加修改结核病检查项目接口 CWInspectionItem1
    public static String inspectionItemApi_getInspectionItem = getApiUrl() + "/inspectionItemApi_getInspectionItem.action"; // 获得结核病检查项目接口 CWInspectionItem2
    public static String tuberculosisApi_getZhiLiaofangan = getApiUrl() + "/tuberculosisApi_getZhiLiaofangan.action"; // 获得治疗方案接口 CWtreatmentPlan2
    public static String tuberculosisApi_updateZhiLiaofangan = getApiUrl() + "/tuberculosisApi_updateZhiLiaofangan.action"; // 更新修改治疗方案接口 CWtreatmentPlan1
    public static String tuberculosisApi_getCloseContact = getApiUrl() + "/tuberculosisApi_getCloseContact.action"; // 查询密切接触者List CWcloseContact2
    public static String tuberculosisApi_insertCloseContact = getApiUrl() + "/tuberculosisApi_insertCloseContact.action"; // 添加修改密切接触者List CWcloseContact1

    // 重症精神病接口
    public static String severeMentalIllnessApi_getBasicInformation = getApiUrl() + "/severeMentalIllnessApi_getBasicInformation.action"; // 查询体验者重症精神病基础信息接口  CJBasic2
    /**
     * Paired with the get action on the line above; the intervention-record actions that follow
     * use the same get and insert pattern under severeMentalIllnessApi.
     */
    public static String severeMentalIllnessApi_insertBasicInformation = getApiUrl() + "/severeMentalIllnessApi_insertBasicInformation.action"; // 新增/编辑/完善体验者的重症精神病基础信息接口  CJBasic1
    public static String severeMentalIllnessApi_getInterventionRecord = getApiUrl() + "/severeMentalIllnessApi_getInterventionRecord.action"; // 查询体验者闭环管理干预记录 CJInterventionRecord2
    public static String severeMentalIllnessApi_insertInterventionRecord = getApiUrl() + "/severeMentalIllnessApi_insertInterventionRecord.action"; // 新增/编辑 /删除闭环管理干预记录接口 CJInterventionRecord1

    /**
     * The virtualWordApi and patientInHospitalApi actions in this group are independent paths;
     * nothing here links one request to another beyond sharing the API base.
     */
    public static String virtualWordApi_shiftToFictitiousbranch = getApiUrl() + "/virtualWordApi_shiftToFictitiousbranch.action"; //转移患者科室
    public static String patientInHospitalApi_getFictitiousList = getApiUrl() + "/patientInHospitalApi_getFictitiousList.action"; //获取虚拟病区病人列表
    public static String virtualWordApi_removeFictitious = getApiUrl() + "/virtualWordApi_removeFictitious.action"; //从虚拟病区取出病人
    public static String branchApi_getBranchlist = getApiUrl() + "/branchApi_getBranchlist.action"; //查询病区列表
    public static String virtualWordApi_getVirtualWordPatientList = getApiUrl() + "/virtualWordApi_getVirtualWordPatientList.action"; //获取所有虚拟病区病人列表

    /**
     * The annotation actions use addPizhu for a single add and editPizhus for editing, both under
     * bloodSugarApi.
     */
    public static String bloodSugarApi_addPizhu = getApiUrl() + "/bloodSugarApi_addPizhu.action";  // 添加血糖批注接口
    public static String bloodSugarApi_editPizhus = getApiUrl() + "/bloodSugarApi_editPizhus.action";  // 编辑血糖批注接口
    public static String treatmentPlanApi_editTreatmentPlan = getApiUrl() + "/treatmentPlanApi_editTreatmentPlan.action";  // 编辑治疗方案接口
    public static String bloodOxygenApi_getBloodOxygen = getApiUrl() + "/bloodOxygenApi_getBloodOxygen.action";  // 获取血氧接口
    public static String bloodOxygenApi_addBloodOxygen = getApiUrl() + "/bloodOxygenApi_addBloodOxygen.action";  // 增加血氧接口
    public static String bloodOxygenApi_deleteBloodOxygen = getApiUrl() + "/bloodOxygenApi_deleteBloodOxygen.action";  // 删除血氧接口
    /**
     * The list variant is a separate action from bloodOxygenApi_addBloodOxygen two lines up.
     */
    public static String bloodOxygenApi_addBloodOxygenList = getApiUrl() + "/bloodOxygenApi_addBloodOxygenList.action";  // 批量增加血氧接口
    public static String bloodOxygenApi_searchBloodOxygen = getApiUrl() + "/bloodOxygenApi_searchBloodOxygen.action";  // 血氧变一

    public static String doctorApi_getDoctorlist = getApiUrl() + "/doctorApi_getDoctorlist.action";  // 获取医生列表
    /**
     * Case-sensitive twin of qualityControlApi_searchQualityControl; changing the letter case
     * would change the request path.
     */
    public static String qualityControlApi_SearchQualityControl = getApiUrl() + "/qualityControlApi_SearchQualityControl.action";  // 质控
    public static String patientNumberApi_getPatientInfo = getApiUrl() + "/patientNumberApi_getPatientInfo.action";  // 获取体验者信息


    /**
     * Returns the host only, with no scheme and no port. With IS_Local false it returns IP at once
     * without reading preferences. Otherwise it reads key "ip" under "LOCATION", and an empty
     * result falls back to IP. For example, a stored "h2" yields "h2", while a stored empty string
     * yields IP.
     */
    public static String getIP() {
        String ipStr = "";
        if (!IS_Local) {
            return IP;
        } else {
            // Reading through BaseApplication.getAppContext() means this branch depends on that
            // context being usable at call time. The same holds for every field initializer that
            // reaches it during class initialization.
            ipStr = SPUtil.readString(BaseApplication.getAppContext(), "LOCATION", "ip");
        }
        // Only an exact empty string counts as unset. A stored value made of spaces fails this
        // test and is returned as is.
        if (ipStr.equals("")) {
            ipStr = IP;
        }
        return ipStr;
    }

    public static String getROOT() {
        return "http://" + getIP();
    }

    /**
     * Same lookup pattern as getIP but with key "port" and fallback PORT. The result is a bare
     * number string with no colon, and getRootUrl relies on that by adding the colon itself.
     */
    public static String getPORT() {
        String portStr = "";
        if (!IS_Local) {
            return PORT;
        } else {
            portStr = SPUtil.readString(BaseApplication.getAppContext(), "LOCATION", "port");
        }
        if (portStr.equals("")) {
            portStr = PORT;
        }
        return portStr;
    }

    /**
     * Returns the download port with a leading colon on each of its three paths. IS_Local false
     * gives ":3389" without reading preferences, an empty stored value gives ":3389", and a stored
     * "8080" gives ":8080".
     */
    public static String getNGINXPORT() {
        String portStr = "";
        if (!IS_Local) {
            return ":" + NGINXPORT;
        } else {
            // The stored value must be the bare port number, because the code adds the colon
            // itself; a stored ":8080" would come out as "::8080".
            portStr = SPUtil.readString(BaseApplication.getAppContext(), "LOCATION", "nginxport");
        }
        if (portStr.equals("")) {
            portStr = ":" + NGINXPORT;
        } else {
            portStr = ":" + portStr;
        }
        return portStr;
    }

    public static String getRootUrl() {
        return getROOT() + ":" + getPORT();
    }

    public static String getApiUrl() {
        return getRootUrl() + "/Imgive/api";
    }

    /**
     * One level above getApiUrl(). operatingInstructions is the endpoint built on it, for a page
     * outside the /api segment.
     */
    public static String getImgive_URL() {
        return getRootUrl() + "/Imgive"; // 跟地址
    }

    /**
     * Recomputes the cached URL fields from the current getters. Static initializers run only once
     * per class load, so after a new host or port is stored under LOCATION this must be called
     * before those fields are read again. Until then, the fields still point at the old address.
     */
    public static void initFields() {
        // No assignment here reads another URL field of this class; each one derives its value
        // from the getters directly. The lines can therefore be reordered without changing the
        // results.
        ROOT_URL = getRootUrl();
        // homeImageUrl has no host part, so it is simply reset to the same path as its
        // declaration.
        homeImageUrl = "/upload/artical/title/"; // 首页图片路径
        Imgive_URL = getRootUrl() + "/Imgive"; // 跟地址
        API_URL = getRootUrl() + "/Imgive/api";
        APK_Update_url = getApiUrl() + "/versionApi_getInfo.action"; // 医生工作站检查更新接口地址
        // Rebuilt on the download port with getNGINXPORT(), matching its declaration, so a changed
        // stored download port reaches it only through this line.
        APK_Down_url = getROOT() + getNGINXPORT() + "/upload/app/"; // 要使用nginx服务路径
        doctorApi_updateHeadImg = getApiUrl() + "/doctorApi_updateHeadImg.action"; // 个人信息 更新头像接口 /Imgive/api/doctorApi_updateHeadImg.action;
        // headImgUrl is rebuilt on the download port, while doctorApi_updateHeadImg just above is
        // rebuilt on the API port, as in their declarations.
        headImgUrl = getROOT() + getNGINXPORT() + "/upload/doctor"; // 要使用nginx服务路径
        // Still built without a port, so after a rebuild it keeps targeting the default http port
        // on the new host.
        titleImgUrl = getROOT() + "/upload/artical/title";
        SearchPatientInHospitalNote = getApiUrl() + "/patientInHospitalApi_searchPatientInHospitalNote.action"; // 待测量的数据
        DoctorApi_getAllPatient = getApiUrl() + "/doctorApi_getAllPatient.action"; // 获取登录医师所有体验者
        bloodPressureApi_addBloodPressure = getApiUrl() + "/bloodPressureApi_addBloodPressure.action"; // 添加一条或多条血压速记录
        patientVisitApi_searchVisitByDoctor = getApiUrl() + "/patientVisitApi_searchVisitByDoctor.action"; // 随访病人记录
        patientVisitApi_searchVisitByPatient = getApiUrl() + "/patientVisitApi_searchVisitByPatient.action"; // 随访病人聊天记录
        patientNumberApi_editPatientNumber = getApiUrl() + "/patientNumberApi_editPatientNumber.action"; // 编辑体检者
        patientInHospitalApi_searchPatientInHospitalNote = getApiUrl() + "/patientInHospitalApi_searchPatientInHospitalNote.action"; // 医生获取供其选择体检者的列表
        consultationApi_searchConsultationByPatient = getApiUrl() + "/consultationApi_searchConsultationByPatient.action"; // 会诊记录列表 /Imgive/api/consultationApi_searchConsultationByPatient.action
        patientNumberApi_getPatientWarning = getApiUrl() + "/patientNumberApi_getPatientWarning.action"; // 体验者预警消息状态接口 {"status":true}
        patientNumberApi_setPatientWarning = getApiUrl() + "/patientNumberApi_setPatientWarning.action"; // 是否处理体验者预警接口
        bloodSugarApi_searchBloodSugarWarning = getApiUrl() + "/bloodSugarApi_searchBloodSugarWarning.action"; // 体验者的血糖预警情况接口
        bloodSugarApi_disposeBloodSugarWarning = getApiUrl() + "/bloodSugarApi_disposeBloodSugarWarning.action"; // 处理血糖预警
        bloodPressureApi_addOneBloodPressure = getApiUrl() + "/bloodPressureApi_addOneBloodPressure.action"; // 添加一条血压记录
        bloodPressureApi_searchBloodPressureWarning = getApiUrl() + "/bloodPressureApi_searchBloodPressureWarning.action"; // 查找血压预警
        doctorApi_editDoctorInfo = getApiUrl() + "/doctorApi_editDoctorInfo.action"; // 更新医生信息接口
        doctorApi_editName = getApiUrl() + "/doctorApi_editName.action"; // 更新医生姓名接口
        bloodPressureApi_removeBloodPressure = getApiUrl() + "/bloodPressureApi_removeBloodPressure.action"; // 删除血压记录
        bloodPressureApi_disposeOneBloodPressureWarning = getApiUrl() + "/bloodPressureApi_disposeOneBloodPressureWarning.action"; // 处理血压预警信息
        doctorApi_addCallOnPatient = getApiUrl() + "/doctorApi_addCallOnPatient.action"; // 医生回诊申请接口
        patientVisitApi_createVisit = getApiUrl() + "/patientVisitApi_createVisit.action"; // 创建随访记录  /Imgive/api/patientVisitApi_createVisit.action
        doctorApi_closeConsultation = getApiUrl() + "/doctorApi_closeConsultation.action"; // 关闭会诊接口
        patientVisitApi_closeVisit = getApiUrl() + "/patientVisitApi_closeVisit.action"; // 关闭随访接口
        messageApi_searchMessageByDoctor = getApiUrl() + "/messageApi_searchMessageByDoctor.action"; // 医生获取查询用药提醒
        messageApi_editMessage = getApiUrl() + "/messageApi_editMessage.action"; // 编辑用药提醒
        messageApi_deleteMessage = getApiUrl() + "/messageApi_deleteMessage.action"; // 删除用药提醒
        thermometerApi_getThermometerByTimeAndBranch = getApiUrl() + "/thermometerApi_getThermometerByTimeAndBranchNew.action"; // 体验者体温列表
        thermometerApi_searchThermometerByDateAndUid = getApiUrl() + "/thermometerApi_searchThermometerByDateAndUidNew.action"; // 体验者某日体温列表
        // Rebuilt on getImgive_URL() rather than getApiUrl(), keeping the page outside the /api
        // segment.
        operatingInstructions = getImgive_URL() + "/operation/appjs/new_file.html"; // 获取app操作说明接口
        testBatchNumberApi_getTestBatchNumberList = getApiUrl() + "/testBatchNumberApi_getTestBatchNumberList.action"; // 获取某个病人的未上传试纸
        testBatchNumberApi_getTestBatchNumber = getApiUrl() + "/testBatchNumberApi_getTestBatchNumber.action"; // 试纸设置
        insulinPumpApi_getInsulinPumpById = getApiUrl() + "/insulinPumpApi_getInsulinPumpById.action"; // 体验者泵的详情
        breathApi_addBreath = getApiUrl() + "/breathApi_addBreathNew.action"; // 添加呼吸
        breathApi_searchBreathByDay = getApiUrl() + "/breathApi_searchBreathByDayNew.action"; // 获取一天呼吸
        painScoreApi_addPainScore = getApiUrl() + "/painScoreApi_addPainScore.action"; // 添加疼痛记录
        heartRateApi_addBreathNew = getApiUrl() + "/heartRateApi_addBreathNew.action"; // 添加心率
        painScoreApi_getPainScoreByDay = getApiUrl() + "/painScoreApi_getPainScoreByDay.action"; // 获取一天疼痛
        heartRateApi_searchBreathByDayNew = getApiUrl() + "/heartRateApi_searchBreathByDayNew.action"; // 获取一天心率
        signApi_addSign = getApiUrl() + "/signApi_addSign.action"; // 上传体征
        signSetApi_getSignSet = getApiUrl() + "/signSetApi_getSignSet.action"; // 查询提醒
        signApi_searchSign = getApiUrl() + "/signApi_searchSign.action"; // 查询体征
        // Keeps the hand-written "/Imgive/api" segment of its declaration, which yields the same
        // prefix as getApiUrl().
        doctorApi_login = getRootUrl() + "/Imgive/api/doctorApi_testLogin.action"; // 医生工作站登录
        doctorApi_searchPatientInHospitalByDoctorAndPatient = getApiUrl() + "/doctorApi_testsearch.action"; // 查询体验者 /Imgive/api/doctorApi_testsearch.action
        bloodSugarApi_searchDoctorSignByBranchAndDate = getApiUrl() + "/bloodSugarApi_searchDoctorSignByBandD.action"; // 查找具有岛注会病人接口
        doctorApi_getBloodSugerByTimeAndBranch = getApiUrl() + "/doctorApi_getBloodSugerByTandB.action"; // 血糖列表变一接口 /Imgive/api/doctorApi_getBloodSugerByTandB.action
        // Both this field and the next one are rebuilt to the same searchBplist action, as in
        // their declarations.
        searchBloodPressureByDateAndDoctid = getApiUrl() + "/patientInHospitalApi_searchBplist.action"; // 查询具有血压的体验者信息
        patientInHospitalApi_searchBloodPressureList = getApiUrl() + "/patientInHospitalApi_searchBplist.action"; // 查询血压列表--与查询体验者血糖信息列表的接口合并
        bloodSugarApi_addBloodSugar = getApiUrl() + "/bloodSugarApi_addBloodSugarNew.action"; // 医生账号添加血糖记录
        insulinApi_searchInsulinAndBloodSugarByBranch = getApiUrl() + "/insulinApi_searchInsulinAndBloodSugarByBranchNew.action"; // 体验者胰岛素记录和血糖记录
        insulinApi_addInsulinNew = getApiUrl() + "/insulinApi_addInsulinNew.action"; // 增加胰岛素记录同时修改注射部位 /Imgive/api/insulinApi_addInsulinNew.action
        insulinReservationApi_searchInsulinReservationByBranch = getApiUrl() + "/insulinReservationApi_searchInsulinReservationByBranchNew.action"; // 某体验者某日的预览计划同计划执行列表
        insulinReservationApi_addInsulinReservation = getApiUrl() + "/insulinReservationApi_addInsulinReservationNew.action"; // 添加或编辑某次预约注射计划
        insulinPumpApi_editInsulinPump = getApiUrl() + "/insulinPumpApi_addInsulinPump.action"; // 建泵或者改泵接口
        insulinPumpApi_updateInsulinPump = getApiUrl() + "/insulinPumpApi_updateInsulinPump.action"; // 更新泵的接口
        insulinPumpApi_searchInsulinPumpByDate = getApiUrl() + "/insulinPumpApi_searchInsulinPumpByDateNew.action"; // 某体验者某日泵计划同计划执行列表 接口
        thermometerApi_getThermometerByTimeAndBranch = getApiUrl() + "/thermometerApi_getThermometerByTimeAndBranchNew.action"; // 体验者体温列表 体温表及记录单接口
        thermometerApi_add = getApiUrl() + "/thermometerApi_addNew.action"; // 增加体温记录新 接口
        thermometerApi_addBatch = getApiUrl() + "/thermometerApi_addBatch.action"; // 增加体温记录改 接口
        insulinPumpApi_saveExecution = getApiUrl() + "/insulinPumpApi_saveExecution.action"; // 录入泵得执行记录
        bloodSugarApi_searchBloodSugarByPatientInHospital = getApiUrl() + "/bloodSugarApi_searchBloodSugarByPatientInHospitalNew.action"; // 查询体验者血糖信息列表
        bloodPressureApi_getBloodPressureList = getApiUrl() + "/bloodPressureApi_getBloodPressureListNew.action"; // 血压变一接口
        doctorApi_getReferralList = getApiUrl() + "/doctorApi_getReferralList.action"; // 获取转诊列表
        treatmentPlanApi_details = getApiUrl() + "/treatmentPlanApi_details.action"; // 随访病人记录--新增血糖接口
        treatmentPlanApi_update = getApiUrl() + "/treatmentPlanApi_update.action"; // 修改血糖接口
        treatmentPlanApi_delete = getApiUrl() + "/treatmentPlanApi_delete.action"; // 删除血糖接口
        doctorApi_getPaperManagement = getApiUrl() + "/doctorApi_getPaperManagement.action"; // 试纸管理类表接口
        bloodEntityApi_getBaseBloodList = getApiUrl() + "/bloodEntityApi_getBaseBloodList.action"; // 增加体验者血糖基础预约
        pressEntityApi_getBasePressList = getApiUrl() + "/pressEntityApi_getBasePressList.action"; // 增加体验者血压基础预约
        doctorApi_addBathPatientInHospital = getApiUrl() + "/doctorApi_addBathPatientInHospital.action"; // 将体检者加急注册
        doctorApi_dataAnalysisByXiangZhen = getApiUrl() + "/doctorApi_dataAnalysisByXiangZhen.action"; // 网络象限图接口
        bloodPressureApi_saveMedicatinTime = getApiUrl() + "/bloodPressureApi_saveMedicatinTime.action"; // 时段设置--添加服药时间
        bloodPressureApi_saveMedicatinTimes = getApiUrl() + "/bloodPressureApi_saveMedicatinTimes.action"; // 时段设置--修改服药时间
        bloodPressureApi_deleteMedicationTime = getApiUrl() + "/bloodPressureApi_deleteMedicationTime.action"; // 时段设置--删除服药时间
        patientInHospitalApi_editPatientInHospital = getApiUrl() + "/patientInHospitalApi_editPatientInHospital.action"; // 身高修改
        doctorApi_getYaoPinList = getApiUrl() + "/doctorApi_getYaoPinList.action"; // 查询药品列表接口
        patientInHospitalApi_getHealthAssesmentlist = getApiUrl() + "/patientInHospitalApi_getHealthAssesmentlist.action"; // 查询评估记录列表
        patientInHospitalApi_getOneHealthAssesment = getApiUrl() + "/patientInHospitalApi_getOneHealthAssesment.action"; // 查询一个评估记录
        patientInHospitalApi_getPingguContents = getApiUrl() + "/patientInHospitalApi_getPingguContents.action"; // 查询评估内容
        patientInHospitalApi_saveHealthAssesment = getApiUrl() + "/patientInHospitalApi_saveHealthAssesment.action"; // 保存评估记录
        patientInHospitalApi_getYaChuangGuanli = getApiUrl() + "/patientInHospitalApi_getYaChuangGuanli.action"; // 查询压疮管理信息
        messageApi_addMessage = getApiUrl() + "/messageApi_addMessage.action"; // 增加提醒
        doctorApi_getHospitallist = getApiUrl() + "/doctorApi_getHospitallist.action"; // 查询医院列表
        signApi_getHeartAndOxygen = getApiUrl() + "/signApi_getHeartAndOxygen.action"; // 查询体温，心率，血氧
        qualityControlApi_searchQualityControl = getApiUrl() + "/qualityControlApi_searchQualityControl.action";//体检机质控
        bloodSugarApi_getNowMonReport = getApiUrl() + "/bloodSugarApi_getNowMonReport.action";  // 查询当前连续血糖名称
        patientNumberApi_addsimnumber = getApiUrl() + "/patientNumberApi_addsimnumber.action";  // 添加sim卡号
        patientNumberApi_deletesimnumber = getApiUrl() + "/patientNumberApi_deletesimnumber.action";  // 删除sim卡号
        patientNumberApi_getsimnumber = getApiUrl() + "/patientNumberApi_getsimnumber.action";  // 获取sim卡号
        patientNumberApi_getInspectionReport = getApiUrl() + "/patientNumberApi_getInspectionReport.action";//查看检验报告接口
        returnVisitApi_getReturnVisit = getApiUrl() + "/returnVisitApi_getReturnVisit.action"; // 获取自助复诊信息
        thermometerApi_addForPatient = getApiUrl() + "/thermometerApi_addForPatient.action"; // 添加体温记录 病人
        returnVisitApi_getgetReturnVisitMessages = getApiUrl() + "/returnVisitApi_getgetReturnVisitMessages.action"; // 获取全部聊天记录
        returnVisitApi_sendmessage = getApiUrl() + "/returnVisitApi_sendmessage.action"; // 回复
        returnVisitApi_getReturnVisitMessage = getApiUrl() + "/returnVisitApi_getReturnVisitMessage.action"; // 根据复诊单号获取复诊信息
        returnVisitApi_overVisit = getApiUrl() + "/returnVisitApi_overVisit.action"; // 复诊结束
        returnVisitApi_sendImg = getApiUrl() + "/returnVisitApi_sendImg.action"; // 复诊传图片
        patientVisitApi_createFollowUpMessage = getApiUrl() + "/patientVisitApi_createFollowUpMessage.action"; // 随访记录创建随访接口
        patientVisitApi_getMessages = getApiUrl() + "/patientVisitApi_getMessages.action"; // 随访记录获取聊天记录接口
        patientVisitApi_getPhone = getApiUrl() + "/patientVisitApi_getPhone.action"; // 随访记录获取手机号接口
        treatmentPlanApi_getInformation = getApiUrl() + "/treatmentPlanApi_getInformation.action"; // 新增血糖项目接口

        // Rebuilt here rather than next to the other blood sugar actions; its place in the
        // sequence does not affect the result.
        bloodSugarApi_searchBloodSugarByDateAndUidNew = getApiUrl() + "/bloodSugarApi_searchBloodSugarByDateAndUidNew.action"; // 某体验者某日血糖计划同计划执行列表 /Imgive/api/bloodSugarApi_searchBloodSugarByDateAndUidNew
        returnVisitApi_sendImg = getApiUrl() + "/returnVisitApi_sendImg.action"; // 复诊传图片
        patientVisitApi_sendImg = getApiUrl() + "/patientVisitApi_sendImg.action"; // 随访传图片

        // The two chat download folders are rebuilt on the download port, like the declarations at
        // the top of the class.
        chat_down_fuzhen = getROOT() + getNGINXPORT() + "/upload/returnvisit";
        chat_down_suifang = getROOT() + getNGINXPORT() + "/upload/patientvisit";

        // 结核病接口
        tuberculosisApi_insertJiuzhenjiancha = getApiUrl() + "/tuberculosisApi_insertJiuzhenjiancha.action"; // 添加修改肺结核就诊检查信息接口 CWjiuzhenjiancha1
        // The tuberculosis, report card and inspection item actions are rebuilt with the same
        // paths as their declarations.
        tuberculosisApi_getJiuzhenjiancha = getApiUrl() + "/tuberculosisApi_getJiuzhenjiancha.action"; // 获得肺结核就诊检查信息接口 CWjiuzhenjiancha2
        reportCardApi_getReportCard = getApiUrl() + "/reportCardApi_getReportCard.action"; // 获得审核报卡接口 CWReportCard2
        reportCardApi_insertReportCard = getApiUrl() + "/reportCardApi_insertReportCard.action"; // 添加修改审核接口 CWReportCard1
        tuberculosisApi_insertScreeningRecord = getApiUrl() + "/tuberculosisApi_insertScreeningRecord.action"; // 添加修改肺结核病筛查记录接口 CWscreeningrecord1
        tuberculosisApi_getScreeningRecord = getApiUrl() + "/tuberculosisApi_getScreeningRecord.action"; // 获得肺结核筛查记录接口 CWscreeningrecord2
        inspectionItemApi_insertInspectionItem = getApiUrl() + "/inspectionItemApi_insertInspectionItem.action"; // 添加修改结核病检查项目接口 CWInspectionItem1
        inspectionItemApi_getInspectionItem = getApiUrl() + "/inspectionItemApi_getInspectionItem.action"; // 获得结核病检查项目接口 CWInspectionItem2
        tuberculosisApi_getZhiLiaofangan = getApiUrl() + "/tuberculosisApi_getZhiLiaofangan.action"; // 获得治疗方案接口 CWtreatmentPlan2
        tuberculosisApi_updateZhiLiaofangan = getApiUrl() + "/tuberculosisApi_updateZhiLiaofangan.action"; // 更新修改治疗方案接口 CWtreatmentPlan1
        tuberculosisApi_getCloseContact = getApiUrl() + "/tuberculosisApi_getCloseContact.action"; // 查询密切接触者List CWcloseContact2
        tuberculosisApi_insertCloseContact = getApiUrl() + "/tuberculosisApi_insertCloseContact.action"; // 添加修改密切接触者List CWcloseContact1

        // 重症精神病接口
        severeMentalIllnessApi_getBasicInformation = getApiUrl() + "/severeMentalIllnessApi_getBasicInformation.action"; // 查询体验者重症精神病基础信息接口  CJBasic2
        // The severe mental illness actions are rebuilt with the same get and insert paths as
        // declared.
        severeMentalIllnessApi_insertBasicInformation = getApiUrl() + "/severeMentalIllnessApi_insertBasicInformation.action"; // 新增/编辑/完善体验者的重症精神病基础信息接口  CJBasic1
        severeMentalIllnessApi_getInterventionRecord = getApiUrl() + "/severeMentalIllnessApi_getInterventionRecord.action"; // 查询体验者闭环管理干预记录 CJInterventionRecord2
        severeMentalIllnessApi_insertInterventionRecord = getApiUrl() + "/severeMentalIllnessApi_insertInterventionRecord.action"; // 新增/编辑 /删除闭环管理干预记录接口 CJInterventionRecord1

        // The virtual ward and branch list actions are rebuilt with their declared paths.
        virtualWordApi_shiftToFictitiousbranch = getApiUrl() + "/virtualWordApi_shiftToFictitiousbranch.action"; // 转移患者科室
        patientInHospitalApi_getFictitiousList = getApiUrl() + "/patientInHospitalApi_getFictitiousList.action"; // 获取虚拟病区病人列表
        virtualWordApi_removeFictitious = getApiUrl() + "/virtualWordApi_removeFictitious.action"; // 从虚拟病区取出病人
        branchApi_getBranchlist = getApiUrl() + "/branchApi_getBranchlist.action"; // 查询病区列表
        virtualWordApi_getVirtualWordPatientList = getApiUrl() + "/virtualWordApi_getVirtualWordPatientList.action"; // 获取所有虚拟病区病人列表

        // The annotation, treatment plan and blood oxygen actions are rebuilt with their declared
        // paths.
        bloodSugarApi_addPizhu = getApiUrl() + "/bloodSugarApi_addPizhu.action";  // 添加血糖批注接口
        bloodSugarApi_editPizhus = getApiUrl() + "/bloodSugarApi_editPizhus.action";  // 编辑血糖批注接口
        treatmentPlanApi_editTreatmentPlan = getApiUrl() + "/treatmentPlanApi_editTreatmentPlan.action";  // 编辑治疗方案接口
        bloodOxygenApi_getBloodOxygen = getApiUrl() + "/bloodOxygenApi_getBloodOxygen.action";  // 获取血氧接口
        bloodOxygenApi_addBloodOxygen = getApiUrl() + "/bloodOxygenApi_addBloodOxygen.action";  // 增加血氧接口
        bloodOxygenApi_deleteBloodOxygen = getApiUrl() + "/bloodOxygenApi_deleteBloodOxygen.action";  // 删除血氧接口
        bloodOxygenApi_addBloodOxygenList = getApiUrl() + "/bloodOxygenApi_addBloodOxygenList.action";  // 批量增加血氧接口
        bloodOxygenApi_searchBloodOxygen = getApiUrl() + "/bloodOxygenApi_searchBloodOxygen.action";  // 血氧变一

        doctorApi_getDoctorlist = getApiUrl() + "/doctorApi_getDoctorlist.action";  // 获取医生列表
        qualityControlApi_SearchQualityControl = getApiUrl() + "/qualityControlApi_SearchQualityControl.action";  // 质控
        // A new endpoint field added to the declarations also needs a matching line in this
        // method. Without one, it keeps the address computed at class initialization after the
        // stored host or ports change.
        patientNumberApi_getPatientInfo = getApiUrl() + "/patientNumberApi_getPatientInfo.action";  // 获取体验者信息
    }

}
