// Stand-in for the hospital server's API: answers /Imgive/api/*.action and the legacy index.php methods from the Store.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Api {

    static class Reply {
        int code;
        String msg;
        JsonElement data;

        Reply(int code, String msg, JsonElement data) {
            this.code = code;
            this.msg = msg;
            this.data = data == null ? new JsonPrimitive("") : data;
        }
    }

    static Reply ok(JsonElement data) {
        return new Reply(1, "ok", data);
    }

    static Reply ok(String data) {
        return new Reply(1, "ok", new JsonPrimitive(data));
    }

    static Reply fail(String msg) {
        return new Reply(0, msg, new JsonPrimitive(""));
    }

    /** Measurement kinds: endpoint prefix, stored kind. */
    static final String[][] KINDS = {
            {"bloodSugarApi", "sugar"}, {"bloodPressureApi", "pressure"}, {"thermometerApi", "temperature"},
            {"bloodOxygenApi", "oxygen"}, {"insulinApi", "insulin"}, {"insulinReservationApi", "reservation"},
            {"breathApi", "breath"}, {"painScoreApi", "pain"}, {"heartRateApi", "heart"}, {"signApi", "sign"},
            {"insulinPumpApi", "pump"}, {"messageApi", "message"}, {"patientVisitApi", "visit"},
            {"returnVisitApi", "returnvisit"}, {"consultationApi", "consultation"}, {"treatmentPlanApi", "plan"},
            {"qualityControlApi", "qc"}};

    /** Endpoints answered with a list of one bean per record of a kind: endpoint, kind, bean. */
    static final String[][] LISTS = {
            {"thermometerApi_searchThermometerByDateAndUidNew", "temperature", "TemperatureBean"},
            {"bloodOxygenApi_searchBloodOxygen", "oxygen", "BloodOxygenBean"},
            {"bloodSugarApi_searchBloodSugarByDateAndUidNew", "sugar", "InsulinSugarBean"},
            {"bloodSugarApi_searchBloodSugarByPatientInHospitalNew", "sugar", "BloodSugarDataListNewBean"},
            {"breathApi_searchBreathByDayNew", "breath", "BreathApi_searchBreathByDayBean"},
            {"painScoreApi_getPainScoreByDay", "pain", "PainScoreApi_getPainScoreByDayBean"},
            {"heartRateApi_searchBreathByDayNew", "heart", "PainScoreApi_getPainScoreByDayBean"},
            {"qualityControlApi_searchQualityControl", "qc", "ControlSugarBean"},
            {"testBatchNumberApi_getTestBatchNumberList", "testpaper", "TestPaperBean"},
            {"patientVisitApi_searchVisitByDoctor", "visit", "PatientVisitApi_searchVisitByDoctorBean.PatientVisitApi_searchVisitByDoctor"},
            {"patientVisitApi_searchVisitByPatient", "visit", "PatientVisitApi_searchVisitByPatientBean.patientVisitApi_searchVisitByPatient"},
            {"consultationApi_searchConsultationByPatient", "consultation", "ConsultationApi_searchConsultationByPatientBean.ConsultationApi_searchConsultationByPatient"},
            {"patientInHospitalApi_getOneHealthAssesment", "assessment", "YaChuangPingGuBean"},
            {"patientVisitApi_getMessages", "visitmsg", "ReturnVisitApi_getgetReturnVisitMessages"},
            {"returnVisitApi_getgetReturnVisitMessages", "rvmsg", "ReturnVisitApi_getgetReturnVisitMessages"},
            {"returnVisitApi_getReturnVisitMessage", "rvmsg", "ReturnVisitApi_getgetReturnVisitMessages"},
            {"tuberculosisApi_getJiuzhenjiancha", "jiuzhen", "TuberculosisApiGetJiuzhenjianchaBean"},
            {"tuberculosisApi_getScreeningRecord", "screening", ""}, {"inspectionItemApi_getInspectionItem", "inspection", ""},
            {"tuberculosisApi_getCloseContact", "contact", ""}, {"reportCardApi_getReportCard", "reportcard", ""},
            {"severeMentalIllnessApi_getInterventionRecord", "intervention", ""},
            {"patientNumberApi_getInspectionReport", "labreport", "PatientNumberApiGetInspectionReportBean"}};

    /** Adds stored under a kind other than the one the endpoint prefix names: endpoint, kind. */
    static final String[][] ADDS = {
            {"tuberculosisApi_insertJiuzhenjiancha", "jiuzhen"}, {"tuberculosisApi_insertScreeningRecord", "screening"},
            {"inspectionItemApi_insertInspectionItem", "inspection"}, {"tuberculosisApi_insertCloseContact", "contact"},
            {"reportCardApi_insertReportCard", "reportcard"}, {"severeMentalIllnessApi_insertInterventionRecord", "intervention"},
            {"severeMentalIllnessApi_insertBasicInformation", "psychosis"}, {"tuberculosisApi_updateZhiLiaofangan", "tbplan"},
            {"patientInHospitalApi_saveHealthAssesment", "assessment"}, {"qualityControlApi_saveQualityControl", "qc"},
            {"patientVisitApi_createFollowUpMessage", "visitmsg"}, {"returnVisitApi_sendmessage", "rvmsg"},
            {"bloodSugarApi_saveDoctorSign", "doctorsign"}, {"bloodSugarApi_saveEatTime", "eattime"},
            {"bloodPressureApi_saveMedicatinTime", "medtime"}};

    final Store store;
    final File uploadDir;

    Api(Store store, File uploadDir) {
        this.store = store;
        this.uploadDir = uploadDir;
    }

    synchronized Reply call(String name, Map<String, String> p, Map<String, File> files) throws Exception {
        switch (name) {
            // ---- login and organisation ----
            case "doctorApi_getHospitallist": return hospitalList(p);
            case "doctorApi_testLogin": return login(p);
            case "versionApi_getInfo": return ok(store.view("VersionApi_getInfoBean.VersionApi_getInfo", store.settings.getAsJsonObject("version")));
            case "branchApi_searchBranch": case "branchApi_getBranchlist":
                return ok(store.views("DeptBeanList.DeptBean", store.findAll("branch", "hospitalid", blank(p.get("hospitalid")))));
            case "branchApi_searchBranchNew": // the departments a referral or consultation can go to, with their hospital
                return ok(store.views("DepartmentBean", store.findAll("branch", "hospitalid", blank(p.get("hospitalid")))));
            case "doctorApi_getDoctorsByBranch": return ok(store.views("DoctorBeanList.DoctorBean", doctors(p.get("ksid"))));
            case "doctorApi_getDoctorlist": return ok(store.views("DoctorBeanDetail", doctors(p.get("ksid"))));
            case "doctorApi_editPassword": return editPassword(p);
            case "doctorApi_editName": return editDoctor(p, "doctname", p.get("name"));
            case "doctorApi_editDoctorInfo": return editDoctor(p, null, null);
            case "doctorApi_updateHeadImg": return headImg(p, files);
            case "hospitalApi_searchReferralHospital": case "hospitalApi_searchConsultationHospital":
                return ok(store.views("HospitalRelation", relations(p.get("hospitalid"))));
            case "hospitalApi_focusEnableList": return ok(store.views("HospitalBean", store.list("hospital")));
            case "articalApi_list": return ok(Store.num(p.get("pageNum"), 1) > 1 ? new JsonArray() : store.views("ArticleBeanList.ArticleBean", articles(p))); // all on page 1
            case "articalApi_focusHospital": return editDoctor(mapOf("dmid", p.get("dmid")), "focusHosps", blank(p.get("focusHosps")) == null ? "" : p.get("focusHosps"));
            case "doctorApi_getYaoPinList": return ok(store.views("DoctorApi_getYaoPinList", store.list("drug")));
            case "signSetApi_getSignSet": return ok(store.view("SignSetApi_getSignSetBean", store.settings.getAsJsonObject("signSet")));
            case "patientInHospitalApi_getPingguContents": return ok(pingguContents(p));
            // ---- patients ----
            case "doctorApi_testsearch": case "doctorApi_getAllPatient":
                return ok(store.views("PatientBeanIntl", page(p, "2".equals(p.get("zystatus")) ? consulted(p) : patients(p))));
            case "patientInHospitalApi_searchPatientInHospitalNote":
                return ok(store.views("PatientHospitalList", stays(p)));
            case "doctorApi_searchPatientsByNameOrPhone": return searchPatients(p);
            case "doctorApi_addPatientInHospital": case "doctorApi_addCallOnPatient": case "doctorApi_addBathPatientInHospital":
                return addPatient(name, p);
            case "doctorApi_editPatientInHospital": case "patientInHospitalApi_editPatientInHospital": case "patientNumberApi_editPatientNumber":
            case "doctorApi_editResponsibledoctor": case "patientNumberApi_setPatientWarning": case "patientNumberApi_addsimnumber":
                return editPatient(name, p);
            case "doctorApi_editPatientOutHospital": // discharged, to follow-up (待随访) when a doctor is named
                setPatient(p, "nowzt", blank(p.get("doctid")) == null ? "0" : "7", null, null);
                return setPatient(p, "zystatus", blank(p.get("doctid")) == null ? "0" : "3", "outhostime", p.get("outhostime"));
            case "doctorApi_removeCallOnDoctor": return setPatient(p, "zystatus", "0", null, null);
            case "patientNumberApi_deletesimnumber": return setPatient(p, "simnumber", "", null, null);
            case "patientNumberApi_getsimnumber": { // the device fragment reads data.simnumber
                Reply r = patientField(p, "simnumber");
                if (r.code != 1) return r;
                JsonObject o = new JsonObject();
                o.add("simnumber", r.data);
                return ok(o);
            }
            case "patientVisitApi_getPhone": return patientField(p, "mobile");
            case "patientNumberApi_getPatientWarning": return patientWarning(p);
            case "patientNumberApi_getPatientInfo": return patientInfo(p);
            case "treatmentPlanApi_getInformation": return ok(store.views("treatmentPlanApi_getInformation", chronic(p)));
            case "virtualWordApi_shiftToFictitiousbranch": return virtual(p, true);
            case "virtualWordApi_removeFictitious": return virtual(p, false);
            case "virtualWordApi_getVirtualWordPatientList": return ok(store.views("VirtualWordPatientList", virtualRecords(p)));
            case "patientInHospitalApi_getFictitiousList": return ok(store.views("PatientInHospitalApi_getFictitiousList", fictitious(p)));
            // ---- blood sugar ----
            case "bloodSugarApi_addBloodSugarNew": case "bloodSugarApi_addBloodSugar": case "bloodSugarApi_addPizhu":
                addFileList("sugar", p);
                return ok(""); // the app counts a save as done only on empty data (a list would name failed rows)
            case "bloodSugarApi_removeBloodSugar": return remove("sugar", first(p, "blId", "id"));
            case "bloodSugarApi_editPizhus": return update("sugar", p.get("id"), p);
            case "doctorApi_getBloodSugerByTandB": return ok(store.views("BloodSugarBeanIntl", ward("sugar", p, true)));
            case "bloodSugarApi_searchBloodSugarWarning": return ok(store.views("bloodSugarApi_searchBloodSugarWarningBean.bloodSugarApi_searchBloodSugarWarning", warnings("sugar", p)));
            case "bloodSugarApi_disposeBloodSugarWarning": return dispose(p.get("wid"), p);
            case "bloodSugarApi_searchDoctorSignByBandD": return ok(store.views("BloodSugarApi_searchDoctorSignByBranchAndDateBean", records("doctorsign", p, "signDate")));
            case "bloodSugarApi_deleteEatTime": return removeWhere("eattime", "uhid", p.get("uhid"));
            case "bloodSugarApi_saveEatTimes": return addFileList("eattime", p);
            case "doctorApi_getPaperManagement": return ok(store.views("BloodSugarBeanIntl", between(records("sugar", p, null), p.get("starttimeHelper"), p.get("endtimeHelper"))));
            case "bloodSugarApi_getNowMonReport": return ok(monthReport(p));
            // ---- blood pressure ----
            case "bloodPressureApi_addOneBloodPressure": case "bloodPressureApi_addBloodPressure": return addFileList("pressure", p);
            case "bloodPressureApi_removeBloodPressure": return remove("pressure", first(p, "bpId", "id"));
            case "patientInHospitalApi_searchBplist": case "bloodPressureApi_getBloodPressureListNew": return ok(pressureList(p));
            case "bloodPressureApi_searchBloodPressureWarning": return ok(store.views("WarningEntity.DataBean", warnings("pressure", p)));
            case "bloodPressureApi_disposeOneBloodPressureWarning": return dispose(p.get("wpid"), p);
            case "bloodPressureApi_saveMedicatinTimes": return addFileList("medtime", p);
            case "bloodPressureApi_deleteMedicationTime": return removeWhere("medtime", "uhid", p.get("uhid"));
            // ---- temperature, oxygen, vital signs ----
            case "thermometerApi_addNew": case "thermometerApi_addForPatient": case "thermometerApi_addBatch": return addFileList("temperature", p);
            case "thermometerApi_delete": return remove("temperature", p.get("id"));
            case "thermometerApi_getThermometerByTimeAndBranchNew": return ok(store.views("TemperatureBean", ward("temperature", p, blank(p.get("uid")) == null)));
            case "bloodOxygenApi_addBloodOxygen": return addFileList("oxygen", p);
            case "bloodOxygenApi_addBloodOxygenList": addFileList("oxygen", p); return ok(""); // empty data: no row failed
            case "bloodOxygenApi_deleteBloodOxygen": return remove("oxygen", p.get("id"));
            case "bloodOxygenApi_getBloodOxygen": return ok(store.views("BloodOxygenBean", ward("oxygen", p, true)));
            case "signApi_searchSign": return ok(flatsArray(records("sign", p, "searchDate")));
            case "signApi_getHeartAndOxygen": return ok(store.views("XueYangEntity", records("oxygen", p, null)));
            // ---- insulin ----
            case "insulinApi_addInsulinNew": return withId(addFileList("insulin", p));
            case "insulinApi_removeInsulin": return remove("insulin", p.get("id"));
            case "insulinReservationApi_addInsulinReservationNew": return withId(addFileList("reservation", p));
            case "insulinReservationApi_removeInsulinReservation": return remove("reservation", p.get("id"));
            case "insulinApi_searchInsulinAndBloodSugarByBranchNew": return ok(insulinDay(p, "InsulinBeanData"));
            case "insulinReservationApi_searchInsulinReservationByBranchNew": return ok(insulinDay(p, "InsulinOrderBeanData"));
            case "insulinPumpApi_addInsulinPump": case "insulinPumpApi_updateInsulinPump": return upsert("pump", p);
            case "insulinPumpApi_searchInsulinPumpByDateNew": return ok(store.views("InsulinPumpApi_searchInsulinPumpByDateBean", pumps(p)));
            case "insulinPumpApi_getInsulinPumpById": return pumpById(p);
            case "insulinPumpApi_saveExecution": return update("pump", p.get("id"), p);
            // ---- treatment plan, messages, follow-up, return visits ----
            case "treatmentPlanApi_details": return ok(store.views("TreatmentPlanApiDetailsBean", records("plan", p, null)));
            case "treatmentPlanApi_update": case "treatmentPlanApi_editTreatmentPlan": return upsertBy("plan", "pihid", p);
            case "messageApi_searchMessageByDoctor": return inbox(p);
            case "messageApi_editMessage": return update("message", p.get("id"), mapOf("isRead", "1"));
            case "messageApi_deleteMessage": return removeIds("message", p.get("ids"));
            case "patientVisitApi_createVisit": return createVisit(p);
            case "patientVisitApi_closeVisit": return close("visit", p, "visitType", "9");
            case "doctorApi_closeConsultation": return close("consultation", p, "consultationType", "4"); // 关闭会诊
            case "patientVisitApi_sendImg": return upload("patientvisit", p, files);
            case "returnVisitApi_sendImg": return upload("returnvisit", p, files);
            case "returnVisitApi_getReturnVisit": return returnVisits(p);
            case "returnVisitApi_overVisit": return overVisit(p);
            case "consultationApi_searchConsultation": return ok(store.views("PatientConsBean", consultations(p)));
            case "doctorApi_createConsultation": return consult(p);
            case "doctorApi_editConsultation": return answerConsultation(p);
            case "doctorApi_getReferralList": {
                boolean open = !store.findAll("referral", "uhid", p.get("uhid")).isEmpty();
                return new Reply(1, open ? "true" : "false", new JsonPrimitive(""));
            }
            case "patientInHospitalApi_createReferral": return referral(p);
            case "doctorApi_dealReferral": return updateWhere("referral", "id", p.get("id"), mapOf("zzType", p.get("zzType"), "dealMsg", p.get("dealMsg"),
                    "dealTime", String.valueOf(System.currentTimeMillis())));
            case "patientInHospitalApi_searchReferral": return ok(store.views("OutPatientBean", referrals(p)));
            case "patientInHospitalApi_getYaChuangGuanli": return ok(latestAssessment(p));
            case "tuberculosisApi_getZhiLiaofangan": return ok(store.views("TuberculosisApiGetJiuzhenjianchaBean", records("tbplan", p, null)));
            case "severeMentalIllnessApi_getBasicInformation": return ok(store.views("TuberculosisApiGetJiuzhenjianchaBean", records("psychosis", p, null)));
            case "patientInHospitalApi_getHealthAssesmentlist": return ok(store.views("YaChuangPingGuBean", assessmentWard(p)));
            case "testBatchNumberApi_getTestBatchNumber": {
                JsonObject tp = last(store.findAll("testpaper", "testBatchNumber", p.get("testBatchNumber")));
                return tp == null ? fail("没有该批号") : ok(store.view("TestBatchNumberApi_getTestBatchNumberBean", tp));
            }
            case "qualityControlApi_deleteQualityControl": return remove("qc", p.get("id"));
            case "qualityControlApi_SearchQualityControl": return ok(store.views("QualityControlApi_SearchQualityControlBean", qcSearch(p)));
            case "bloodEntityApi_getBaseBloodList": return ok(store.views("BloodEntityApi_getBaseBloodList", withPatientno(baseBloodList(p))));
            case "pressEntityApi_getBasePressList": return ok(store.views("PressEntityApi_getBasePressList", withPatientno(basePressList(p))));
            case "doctorApi_dataAnalysisByXiangZhen": return ok(store.views("DoctorApi_dataAnalysis", townships(p)));
            default: return generic(name, p, files);
        }
    }

    // ---------------------------------------------------------------- login and organisation

    Reply hospitalList(Map<String, String> p) {
        JsonArray out = new JsonArray();
        for (JsonObject d : accounts(p)) {
            JsonObject f = doctorFlat(d);
            f.addProperty("dm_id", Store.str(d, "dmid"));
            out.add(store.view("doctorApi_getHospitallist", f));
        }
        return out.size() == 0 ? fail("用户名或密码错误") : ok(out);
    }

    List<JsonObject> accounts(Map<String, String> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : store.list("doctor")) {
            if (p.get("username") != null && p.get("username").equals(Store.str(d, "username")) && p.get("password") != null && p.get("password").equals(Store.str(d, "password"))) out.add(d);
        }
        return out;
    }

    Reply login(Map<String, String> p) {
        for (JsonObject d : accounts(p)) {
            if (blank(p.get("dmid")) != null && !p.get("dmid").equals(Store.str(d, "dmid"))) continue;
            JsonObject f = doctorFlat(d);
            JsonObject h = store.find("hospital", "hospitalid", Store.str(f, "hospitalid"));
            if (h != null && h.has("hospitalTimes")) f.add("@hospitalTimes", h.get("hospitalTimes"));
            f.add("@gzhospital", followed(d));
            f.add("@menus", d.has("menus") ? d.get("menus") : new JsonArray());
            return ok(store.view("LoginBean.LoginDom", f));
        }
        return fail("用户名或密码错误");
    }

    JsonObject doctorFlat(JsonObject d) {
        JsonObject f = new JsonObject();
        for (Map.Entry<String, JsonElement> e : d.entrySet()) if (!"password".equals(e.getKey())) f.add(e.getKey(), e.getValue());
        JsonObject ks = store.find("branch", "ksid", Store.str(d, "ksid"));
        if (ks != null) {
            f.addProperty("ksname", Store.str(ks, "ksname"));
            f.addProperty("hospitalid", Store.str(ks, "hospitalid"));
            JsonObject h = store.find("hospital", "hospitalid", Store.str(ks, "hospitalid"));
            if (h != null) f.addProperty("hospitalname", Store.str(h, "hospitalname"));
        }
        f.addProperty("doct_id", Store.str(d, "doctid"));
        f.addProperty("hospital_id", Store.str(f, "hospitalid"));
        return f;
    }

    List<JsonObject> doctors(String ksid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : store.findAll("doctor", "ksid", blank(ksid))) out.add(doctorFlat(d));
        return out;
    }

    Reply editPassword(Map<String, String> p) {
        JsonObject d = doctor(p);
        if (d == null) return fail("医生不存在");
        if (!Store.str(d, "password", "").equals(p.get("oldPassword"))) return fail("原密码错误");
        d.addProperty("password", p.get("password"));
        return ok("");
    }

    JsonObject doctor(Map<String, String> p) {
        JsonObject d = store.find("doctor", "dmid", first(p, "doctid", "dmid"));
        return d != null ? d : store.find("doctor", "doctid", first(p, "doctid", "dmid"));
    }

    Reply editDoctor(Map<String, String> p, String key, String value) {
        JsonObject d = doctor(p);
        if (d == null) return fail("医生不存在");
        if (key != null) d.addProperty(key, value);
        else for (Map.Entry<String, String> e : p.entrySet()) if (!e.getKey().startsWith("doct") && !"password".equals(e.getKey())) d.addProperty(e.getKey(), e.getValue());
        return ok("");
    }

    Reply headImg(Map<String, String> p, Map<String, File> files) throws Exception {
        JsonObject d = doctor(p);
        if (d == null || files.isEmpty()) return fail("上传失败");
        File f = files.values().iterator().next();
        String name = f.getName().substring(f.getName().indexOf('_') + 1);
        File dest = new File(uploadDir, "doctor/" + Store.str(d, "username") + "/" + name);
        dest.getParentFile().mkdirs();
        Files.move(f.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
        d.addProperty("head", name);
        return new Reply(1, name, new JsonPrimitive(name));
    }

    List<JsonObject> relations(String hospitalid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : store.list("hospitalRelation")) {
            if (hospitalid == null || hospitalid.equals(Store.str(r, "sonHospitalId")) || hospitalid.equals(Store.str(r, "fatherHospitalId"))) out.add(r);
        }
        return out;
    }

    JsonElement pingguContents(Map<String, String> p) {
        JsonElement c = store.settings.get("pinggu" + p.get("pingguType"));
        return c == null ? new JsonArray() : c;
    }

    /** The hospitals a user follows (articalApi_focusHospital), as the login reply's gzhospital lists them. */
    JsonArray followed(JsonObject d) {
        JsonArray out = new JsonArray();
        for (String id : Store.str(d, "focusHosps", "").split(",")) {
            JsonObject h = store.find("hospital", "hospitalid", id.trim());
            if (h != null) out.add(store.view("HospitalBean", h));
        }
        return out;
    }

    /** Articles of a tab: on 我的 (index 1) only those of the hospitals the user follows; soso matches the title or hospital. */
    List<JsonObject> articles(Map<String, String> p) {
        List<String> mine = "1".equals(p.get("index")) ? java.util.Arrays.asList(Store.str(doctor(p), "focusHosps", "").split(",")) : null;
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : flats(store.list("article"))) {
            if (mine != null && !mine.contains(Store.str(a, "hospitalid"))) continue;
            if (like(a, blank(p.get("soso")), "title", "hospitalname", "source")) out.add(a);
        }
        return out;
    }

    String articleHtml(String id) {
        JsonObject a = store.find("article", "id", id);
        return "<html><body><h3>" + (a == null ? "" : Store.str(a, "title")) + "</h3><p>" + (a == null ? "" : Store.str(a, "content", "")) + "</p></body></html>";
    }

    // ---------------------------------------------------------------- patients

    /** Patients filtered by the list parameters the screens send. */
    List<JsonObject> patients(Map<String, String> p) {
        List<JsonObject> out = new ArrayList<>();
        String ksid = blank(p.get("ksid")), zystatus = blank(p.get("zystatus"));
        String name = blank(first(p, "patientStr", "name", "searchName")), doc = blank(first(p, "doctorStr", "doctname"));
        String bed = blank(p.get("bednumber")), inhos = blank(p.get("inhosnumber")), hosp = blank(first(p, "hospitalid", "hospitalId"));
        for (JsonObject pt : store.list("patient")) {
            JsonObject f = store.flatPatient(pt);
            if (ksid != null && !ksid.equals(Store.str(f, "ksid"))) continue;
            if (hosp != null && !hosp.equals(Store.str(f, "hospitalid"))) continue;
            if (zystatus != null && !zystatus.equals(Store.str(f, "zystatus"))) continue;
            if (zystatus == null && "0".equals(Store.str(f, "zystatus"))) continue;
            if (!like(f, name, "name", "mobile", "inhosnumber") || !like(f, doc, "doctname") || !like(f, bed, "bednumber") || !like(f, inhos, "inhosnumber")) continue;
            if (!dischargedIn(f, p)) continue;
            out.add(f);
        }
        out.sort(Comparator.comparingDouble(f -> Store.num(Store.str(f, "bednumber", "0").replaceAll("\\D", ""), 0)));
        return out;
    }

    /** A patient out of hospital is listed only when discharged within startDate..endDate, if the request names them. */
    static boolean dischargedIn(JsonObject f, Map<String, String> p) {
        long from = Store.millis(p.get("startDate")), to = Store.millis(p.get("endDate")), out = Store.millis(Store.str(f, "outhostime"));
        if ("1".equals(Store.str(f, "zystatus")) || (from == Long.MIN_VALUE && to == Long.MIN_VALUE)) return true;
        return out != Long.MIN_VALUE && (from == Long.MIN_VALUE || out >= from) && (to == Long.MIN_VALUE || out <= to);
    }

    static boolean like(JsonObject f, String q, String... keys) {
        if (q == null) return true;
        for (String k : keys) if (Store.str(f, k, "").contains(q)) return true;
        return false;
    }

    /** Everything is on page 1; later pages are empty. */
    static List<JsonObject> page(Map<String, String> p, List<JsonObject> all) {
        String pg = first(p, "pageNum", "pageNumber");
        return pg != null && Store.num(pg, 1) > 1 ? new ArrayList<JsonObject>() : all;
    }

    Reply searchPatients(Map<String, String> p) {
        List<JsonObject> out = new ArrayList<>();
        String q = blank(p.get("searchName"));
        if (q == null) return fail("请输入姓名或手机号");
        for (JsonObject pt : store.list("patient")) {
            JsonObject f = store.flatPatient(pt);
            if (like(f, q, "name", "mobile")) {
                f.addProperty("ifinhos", "1".equals(Store.str(f, "zystatus")) ? 1 : 0);
                // The stay the search's mode (zystatus 3 follow-up, else admission) asks about; 0 when the patient has none.
                if (!Store.str(f, "zystatus", "").equals("3".equals(p.get("zystatus")) ? "3" : "1")) {
                    f.addProperty("uhid", "0");
                    f.remove("inhostime"); // a new stay starts on the day it is entered
                }
                out.add(f);
            }
        }
        return out.isEmpty() ? fail("未查询到该患者") : ok(store.views("PatientInfo", page(p, out)));
    }

    Reply addPatient(String name, Map<String, String> p) {
        if (name.equals("doctorApi_addBathPatientInHospital")) {
            for (JsonElement e : fileList(p)) { // the health record's rows: patientno is the patient's uid
                JsonObject b = e.getAsJsonObject(), pt = store.find("patient", "uid", Store.str(b, "patientno"));
                if (pt == null || "1".equals(Store.str(pt, "zystatus"))) continue;
                keepStay(pt);
                pt.addProperty("zystatus", "1");
                pt.addProperty("nowzt", 1);
                pt.addProperty("uhid", String.valueOf(store.newId()));
                pt.addProperty("ksid", Store.str(b, "ksid"));
                pt.addProperty("doctid", Store.str(b, "doctid"));
                pt.addProperty("inhostime", Store.fmt(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
            }
            return ok("");
        }
        String mobile = first(p, "mobilePhone", "phone");
        JsonObject pt = blank(mobile) == null ? null : store.find("patient", "mobile", mobile);
        if (pt != null && "1".equals(Store.str(pt, "zystatus"))) {
            // only a patient whose referral from this stay was accepted (zzType 1) is taken over; the stay he leaves ends today
            boolean accepted = false;
            for (JsonObject r : store.findAll("referral", "uhid", Store.str(pt, "uhid"))) accepted |= "1".equals(Store.str(r, "zzType"));
            if (!accepted) return fail("该患者已在院");
            pt.addProperty("zystatus", "0");
            pt.addProperty("outhostime", Store.fmt(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        }
        if (pt == null) {
            pt = new JsonObject();
            long uid = store.newId();
            pt.addProperty("uid", String.valueOf(uid));
            store.add("patient", pt);
        }
        keepStay(pt);
        pt.addProperty("uhid", String.valueOf(store.newId()));
        for (Map.Entry<String, String> e : p.entrySet()) if (!e.getKey().equals("uid") && !e.getKey().equals("uhid")) pt.addProperty(e.getKey(), e.getValue());
        pt.addProperty("mobile", mobile);
        if (blank(p.get("hospitalId")) != null) pt.addProperty("hospitalid", p.get("hospitalId"));
        pt.addProperty("zystatus", name.equals("doctorApi_addCallOnPatient") ? "3" : "1");
        pt.addProperty("nowzt", name.equals("doctorApi_addCallOnPatient") ? 7 : 1); // 待随访, 科内住院
        if (blank(p.get("inhostime")) == null) pt.addProperty("inhostime", Store.fmt(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        return ok(store.view("PatientBeanIntl", store.flatPatient(pt)));
    }

    /** A patient found again keeps the stay it had (its uhid, admission and discharge) apart; the patient record goes on with the new one. */
    void keepStay(JsonObject pt) {
        if (blank(Store.str(pt, "uhid")) == null) return;
        JsonObject stay = pt.deepCopy();
        stay.remove("id");
        store.add("stay", stay);
        pt.remove("outhostime");
    }

    Reply editPatient(String name, Map<String, String> p) {
        JsonObject pt = store.patientOf(p);
        if (pt == null) return fail("患者不存在");
        for (Map.Entry<String, String> e : p.entrySet()) {
            String k = e.getKey();
            if (k.equals("uid") || k.equals("uhid") || k.equals("uh_id") || k.equals("createid")) continue;
            if (k.equals("mobilePhone") || (k.equals("phone") && !p.containsKey("mobile"))) k = "mobile";
            pt.addProperty(k, e.getValue());
        }
        return ok("");
    }

    Reply setPatient(Map<String, String> p, String k1, String v1, String k2, String v2) {
        JsonObject pt = store.patientOf(p);
        if (pt == null) return fail("患者不存在");
        pt.addProperty(k1, v1);
        if (k2 != null && v2 != null) pt.addProperty(k2, v2);
        return ok("");
    }

    Reply patientField(Map<String, String> p, String key) {
        JsonObject pt = store.patientOf(p);
        if (pt == null) return fail("患者不存在");
        String v = Store.str(pt, key, "");
        return new Reply(1, v.isEmpty() ? "ok" : v, new JsonPrimitive(v));
    }

    Reply patientWarning(Map<String, String> p) {
        JsonObject pt = store.patientOf(p);
        if (pt == null) return fail("患者不存在");
        JsonObject o = new JsonObject();
        o.addProperty("status", !"false".equals(Store.str(pt, "status")) && !"0".equals(Store.str(pt, "status")));
        for (String k : Store.LIMITS) o.addProperty(k, Store.limit(pt, k)); // the four boxes of 设置预警
        return ok(o);
    }

    Reply patientInfo(Map<String, String> p) {
        JsonObject pt = store.patientOf(p);
        return pt == null ? fail("患者不存在") : ok(store.flatPatient(pt));
    }

    /** A patient's stays (住院记录), the present one first: each with its admission as addtime, and its state where the record has none. */
    List<JsonObject> stays(Map<String, String> p) {
        List<JsonObject> out = new ArrayList<>();
        String uid = blank(p.get("uid")) == null ? "" : p.get("uid");
        List<JsonObject> all = store.findAll("patient", "uid", uid), kept = store.findAll("stay", "uid", uid);
        for (int i = kept.size() - 1; i >= 0; i--) all.add(kept.get(i));
        for (JsonObject s : all) {
            JsonObject f = store.flatPatient(s);
            f.addProperty("addtime", Store.str(f, "inhostime"));
            if (!f.has("nowzt")) f.addProperty("nowzt", "1".equals(Store.str(f, "zystatus")) ? 1 : 0);
            out.add(f);
        }
        return out;
    }

    /**
     * The patients a department is asked to see (会诊, zystatus 2): one row per consultation sent to it, with nowzt
     * as the list labels it: 3 waiting (asked), 4 in consultation (accepted), 5 ended (closed); refused ones are not listed.
     */
    List<JsonObject> consulted(Map<String, String> p) {
        List<JsonObject> out = new ArrayList<>();
        String ksid = blank(p.get("ksid")), name = blank(first(p, "patientStr", "name"));
        String[] nowzt = {null, "3", "4", null, "5"}; // by consultationType: 1 asked, 2 accepted, 3 refused, 4 closed
        for (JsonObject c : store.list("consultation")) {
            int t = (int) Store.num(Store.str(c, "consultationType", "0"), 0);
            JsonObject pt = store.patientOf(c);
            if (pt == null || t < 1 || t > 4 || nowzt[t] == null || (ksid != null && !ksid.equals(Store.str(c, "ksid")))) continue;
            JsonObject f = store.flatPatient(pt);
            f.addProperty("zystatus", "2");
            f.addProperty("nowzt", nowzt[t]);
            for (String k : new String[]{"reason", "result", "groupid"}) if (c.has(k)) f.add(k, c.get(k));
            if (like(f, name, "name", "mobile")) out.add(f);
        }
        return out;
    }

    List<JsonObject> chronic(Map<String, String> p) {
        List<JsonObject> out = new ArrayList<>();
        String type = blank(p.get("zhenduantype"));
        for (JsonObject f : patients(mapOf("ksid", p.get("ksid")))) {
            if (type == null || type.equals(Store.str(f, "zhenduantype"))) {
                JsonObject plan = last(store.findAll("plan", "pihid", Store.str(f, "uhid")));
                if (plan != null) f.addProperty("treatmentplan", Store.str(plan, "treatmentplan"));
                f.addProperty("doctor", Store.str(f, "doctname"));
                out.add(f);
            }
        }
        return out;
    }

    Reply virtual(Map<String, String> p, boolean in) {
        JsonObject pt = store.patientOf(p);
        if (pt == null) return fail("患者不存在");
        String now = Store.fmt(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        JsonObject rec = store.flatPatient(pt), open = last(store.findAll("virtual", "uhid", Store.str(pt, "uhid")));
        if (in) {
            // fictitiousbranch "1" is the flag the patient lists read; the ward it is parked in is kept apart.
            pt.addProperty("fictitiousbranch", "1");
            pt.addProperty("fictitiousKsid", first(p, "ksid", "fictitiousKsid"));
            pt.addProperty("zhuanrutime", now);
            rec.addProperty("zhuanrutime", now);
            rec.addProperty("zhuanruName", p.get("zhuanruName"));
        } else {
            pt.remove("fictitiousbranch");
            pt.remove("fictitiousKsid");
            if (open != null && !open.has("zhuanchutime")) rec = open; // the move-out closes the record of the stay it ends
            rec.addProperty("zhuanchutime", now);
            rec.addProperty("zhuanchuName", p.get("zhuanchuName"));
        }
        if (rec != open) store.add("virtual", rec);
        return ok("");
    }

    /** 虚拟病房 records (one per stay) of the ward, by patient name and by the day of the move-in (zrtimeHelper) or move-out (zctimeHelper). */
    List<JsonObject> virtualRecords(Map<String, String> p) {
        List<JsonObject> out = new ArrayList<>();
        String in = Store.day(p.get("zrtimeHelper")), gone = Store.day(p.get("zctimeHelper"));
        for (JsonObject r : records("virtual", p, "x")) {
            if ((!in.isEmpty() && !in.equals(Store.day(Store.str(r, "zhuanrutime")))) || (!gone.isEmpty() && !gone.equals(Store.day(Store.str(r, "zhuanchutime"))))) continue;
            if (like(r, blank(p.get("name")), "name")) out.add(r);
        }
        return out;
    }

    List<JsonObject> fictitious(Map<String, String> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject pt : store.list("patient")) {
            String fb = Store.str(pt, "fictitiousKsid");
            if (fb == null || (blank(p.get("ksid")) != null && !p.get("ksid").equals(fb))) continue;
            JsonObject f = store.flatPatient(pt);
            f.addProperty("doctor", Store.str(f, "doctname"));
            // This list gives its times as English text, which VirtualRoomActivity parses (MyTime.getTimeByStrEng).
            for (String k : new String[]{"inhostime", "zhuanrutime"}) {
                long t = Store.millis(Store.str(f, k));
                if (t != Long.MIN_VALUE) f.addProperty(k, new java.text.SimpleDateFormat("MMM dd,yyyy hh:mm:ss a", java.util.Locale.ENGLISH).format(new java.util.Date(t)));
            }
            if (like(f, blank(p.get("name")), "name") && like(f, blank(p.get("bednumber")), "bednumber")) out.add(f);
        }
        return page(p, out);
    }

    // ---------------------------------------------------------------- records

    /** The list a record-add sends as "file" (JSON array or object), else the plain parameters as one record. */
    static JsonArray fileList(Map<String, String> p) {
        JsonArray out = new JsonArray();
        String file = p.get("file");
        if (file != null && (file.trim().startsWith("[") || file.trim().startsWith("{"))) {
            JsonElement e = JsonParser.parseString(file);
            if (e.isJsonArray()) out = e.getAsJsonArray();
            else out.add(e);
        } else {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, String> e : p.entrySet()) o.addProperty(e.getKey(), e.getValue());
            out.add(o);
        }
        return out;
    }

    /** Adds (or, with a known id, updates) each record of the request; the reply lists failures as FailData. */
    /** {"id": ..} of the one record added: the insulin screen reads the new id from an object. */
    static Reply withId(Reply added) {
        JsonObject o = new JsonObject();
        o.add("id", added.data);
        return ok(o);
    }

    Reply addFileList(String kind, Map<String, String> p) {
        JsonArray added = new JsonArray();
        for (JsonElement e : fileList(p)) {
            JsonObject rec = flatten(e.getAsJsonObject());
            for (Map.Entry<String, String> q : p.entrySet()) if (!q.getKey().equals("file") && !rec.has(q.getKey())) rec.addProperty(q.getKey(), q.getValue());
            JsonObject old = Store.str(rec, "id") != null && !"-1".equals(Store.str(rec, "id")) && !"0".equals(Store.str(rec, "id")) ? store.find(kind, "id", Store.str(rec, "id")) : null;
            if (old != null) {
                for (Map.Entry<String, JsonElement> f : rec.entrySet()) old.add(f.getKey(), f.getValue());
                rec = old;
            } else {
                rec.remove("id");
                JsonObject pt = store.patientOf(rec);
                if (pt != null) {
                    rec.addProperty("uid", Store.str(pt, "uid"));
                    rec.addProperty("uhid", Store.str(pt, "uhid"));
                    rec.addProperty("ksid", Store.str(pt, "ksid"));
                }
                rec.addProperty("savetime", Store.fmt(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                store.add(kind, rec);
            }
            normalize(kind, rec);
            added.add(rec.get("id"));
        }
        return ok(added.size() == 1 ? added.get(0) : added);
    }

    /** Nested objects of an uploaded bean (patientNumber.uid, branch.ksid ...) become top-level fields. */
    static JsonObject flatten(JsonObject o) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) if (e.getValue().isJsonPrimitive()) out.add(e.getKey(), e.getValue());
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getValue().isJsonObject()) {
                for (Map.Entry<String, JsonElement> f : flatten(e.getValue().getAsJsonObject()).entrySet()) if (!out.has(f.getKey())) out.add(f.getKey(), f.getValue());
            }
        }
        return out;
    }

    /** Fills the server-computed fields of a stored measurement: ids, alert type and the warning it raises. */
    void normalize(String kind, JsonObject rec) {
        String id = Store.str(rec, "id");
        JsonObject pt = store.patientOf(rec);
        if (kind.equals("sugar")) {
            rec.addProperty("blId", id);
            double v = Store.num(Store.str(rec, "bloodSugarValue", ""), -1);
            int alert = 0; // 1 high, 2 low, 3 normal; 0 for a record with no reading
            if (v > 0 && pt != null) {
                boolean before = isBefore(Store.str(rec, "subtype"));
                double lo = Store.num(Store.limit(pt, before ? "yjcqsmall" : "yjchsmall"), 3.9), hi = Store.num(Store.limit(pt, before ? "yjcqbig" : "yjchbig"), before ? 7.0 : 10.0);
                alert = v > hi ? 1 : v < lo ? 2 : 3;
                rec.addProperty("cankao", lo + "-" + hi);
            }
            rec.addProperty("alerttype", alert);
            if (alert == 1 || alert == 2) warn(rec, "sugar", alert, Store.str(rec, "bloodSugarValue"));
        } else if (kind.equals("pressure")) {
            rec.addProperty("bpid", id);
            JsonObject lim = store.settings.getAsJsonObject("pressureLimits");
            double s = Store.num(Store.str(rec, "sbpblood", ""), 0), d = Store.num(Store.str(rec, "dbpblood", ""), 0);
            int ss = s <= 0 ? 0 : s > Store.num(Store.str(lim, "sbpHigh"), 140) ? 1 : s < Store.num(Store.str(lim, "sbpLow"), 90) ? 2 : 0;
            int ds = d <= 0 ? 0 : d > Store.num(Store.str(lim, "dbpHigh"), 90) ? 1 : d < Store.num(Store.str(lim, "dbpLow"), 60) ? 2 : 0;
            rec.addProperty("sbpstatus", ss);
            rec.addProperty("dbpstatus", ds);
            rec.addProperty("sbpcankao", Store.str(lim, "sbpLow") + "-" + Store.str(lim, "sbpHigh"));
            rec.addProperty("dbpcankao", Store.str(lim, "dbpLow") + "-" + Store.str(lim, "dbpHigh"));
            if (ss + ds > 0) warn(rec, "pressure", ss != 0 ? ss : ds, Store.str(rec, "sbpblood") + "/" + Store.str(rec, "dbpblood"));
        } else if (kind.equals("assessment")) {
            // The total the lists show is the sum of the item scores the app sends ("3,2,").
            int total = 0;
            for (String sc : Store.str(rec, "scores", "").split(",")) total += (int) Store.num(sc, 0);
            rec.addProperty("score", String.valueOf(total));
            String level = level(Store.str(rec, "pingguType"), total);
            if (level != null) rec.addProperty("level", level);
            if (!rec.has("time")) rec.addProperty("time", Store.str(rec, "pingguTime", Store.str(rec, "savetime")));
            JsonObject d = doctor(mapOf("doctid", Store.str(rec, "doctid")));
            if (d != null) rec.addProperty("doctname", Store.str(d, "doctname")); // the assessor: the user who saved it
        } else if (kind.equals("qc") && !rec.has("ksid")) {
            // A QC record names only its doctor; the list is of the doctor's ward and shows who did it there.
            JsonObject d = store.find("doctor", "dmid", Store.str(rec, "doctid"));
            JsonObject ks = d == null ? null : store.find("branch", "ksid", Store.str(d, "ksid"));
            if (ks != null) {
                rec.addProperty("ksid", Store.str(ks, "ksid"));
                rec.add("@qualityControlDoctor", doctorFlat(d));
                rec.add("@qualityControlBranch", ks);
            }
        } else if (kind.equals("temperature") || kind.equals("oxygen")) {
            rec.addProperty("tid", id);
            if (!rec.has("testdate") && rec.has("testtime")) rec.addProperty("testdate", Store.day(Store.str(rec, "testtime")));
            rec.addProperty("testday", recordDay(rec));
        }
        if (pt != null && !rec.has("addName")) {
            JsonObject d = store.find("doctor", "dmid", first(rec, "doctid", "doctId", "Doctid"));
            if (d != null) rec.addProperty("addName", Store.str(d, "doctname"));
        }
    }

    /** The level (级别) a score falls in, in the bands the app's help text gives for 跌倒 (1), 压疮 (3) and 自理能力 (8). */
    static String level(String pingguType, int s) {
        switch (pingguType) {
            case "1": return s <= 24 ? "零度危险" : s <= 44 ? "低度危险" : "高度危险";
            case "3": return s >= 18 ? "无危险" : s >= 13 ? "危险" : "高危险";
            case "8": return s <= 40 ? "重度依赖" : s <= 61 ? "中度依赖" : s <= 99 ? "轻度依赖" : "无需依赖";
            default: return null;
        }
    }

    /** The records whose day lies from one day to another, both included; a blank end leaves that side open. */
    static List<JsonObject> between(List<JsonObject> rs, String from, String to) {
        String a = Store.day(from), b = Store.day(to);
        rs.removeIf(r -> !a.isEmpty() && recordDay(r).compareTo(a) < 0 || !b.isEmpty() && recordDay(r).compareTo(b) > 0);
        return rs;
    }

    boolean isBefore(String subtype) {
        for (JsonObject h : store.list("hospital")) {
            if (!h.has("hospitalTimes")) continue;
            for (JsonElement t : h.getAsJsonArray("hospitalTimes")) {
                if (String.valueOf(subtype).equals(Store.str(t.getAsJsonObject(), "subtype"))) return "1".equals(Store.str(t.getAsJsonObject(), "isbefore"));
            }
        }
        return true;
    }

    void warn(JsonObject rec, String kind, int alert, String value) {
        JsonObject w = store.flat(rec);
        w.remove("id");
        w.addProperty("kind", kind);
        w.addProperty("recordId", Store.str(rec, "id"));
        w.addProperty("alerttype", alert);
        w.addProperty("warningType", "0"); // the handling state: 0 unhandled, 1 handled, 2 ignored
        w.addProperty("value", value);
        w.addProperty("warningTime", Store.str(rec, "testtime"));
        w.addProperty("wtime", Store.str(rec, "testtime"));
        w.addProperty("wtype", 0);
        if ("pressure".equals(kind)) w.add("@bloodPressure", w.deepCopy());
        w.addProperty("status", "0");
        w.add("@disposeDoctor", JsonNull.INSTANCE);
        w.addProperty("content", ""); // the treatment plan (处理方案), which handling the warning posts
        store.add("warning", w);
        w.addProperty("wid", Store.str(w, "id"));
        w.addProperty("wpid", Store.str(w, "id"));
    }

    List<JsonObject> warnings(String kind, Map<String, String> p) {
        List<JsonObject> out = new ArrayList<>();
        String q = blank(p.get("patientStr")), ks = blank(first(p, "ksId", "ksid"));
        if (ks == null && blank(p.get("doctId")) != null) ks = Store.str(store.find("doctor", "dmid", p.get("doctId")), "ksid", ""); // the sugar list names its ward by the user's dmid
        for (JsonObject w : store.findAll("warning", "kind", kind)) {
            JsonObject f = store.flat(w);
            if (ks != null && !ks.equals(Store.str(f, "ksid"))) continue;
            if (like(f, q, "name", "mobile")) out.add(f);
        }
        return page(p, out);
    }

    Reply dispose(String wid, Map<String, String> p) {
        JsonObject w = store.find("warning", "id", wid);
        if (w == null) return fail("预警不存在");
        for (Map.Entry<String, String> e : p.entrySet()) if (!e.getKey().equals("wid") && !e.getKey().equals("wpid")) w.addProperty(e.getKey(), e.getValue());
        String state = first(p, "warningType", "wtype"); // as the app posts it: 1 handled, 2 ignored
        for (String k : new String[]{"status", "warningType", "wtype"}) w.addProperty(k, state);
        w.addProperty("disposeTime", Store.fmt(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        w.addProperty("dtime", Store.str(w, "disposeTime"));
        JsonObject d = doctor(mapOf("doctid", first(p, "doctId", "doctid", "useid")));
        if (d != null) w.add("@disposeDoctor", doctorFlat(d));
        return ok("");
    }

    /** The day a record belongs to, from the first time field it has. */
    static String recordDay(JsonObject r) {
        for (String k : new String[]{"testtime", "addTime", "addtime", "testdate", "searchDate", "signDate", "saveDate", "savetime"}) {
            String d = Store.day(Store.str(r, k));
            if (!d.isEmpty()) return d;
        }
        return "";
    }

    static long recordTime(JsonObject r) {
        for (String k : new String[]{"testtime", "addTime", "addtime", "testdate", "searchDate", "saveDate", "savetime"}) {
            long t = Store.millis(Store.str(r, k));
            if (t != Long.MIN_VALUE) return t;
        }
        return 0;
    }

    /** Records of a kind for the patient the request names (else its ward), on the day it names. */
    List<JsonObject> records(String kind, Map<String, String> p, String dayKey) {
        JsonObject pt = store.patientOf(p);
        if (pt == null && blank(p.get("uhid")) != null) return new ArrayList<>(); // a stay that doesn't exist has no records
        String ksid = blank(first(p, "ksid", "ksId"));
        String day = dayKey != null ? Store.day(p.get(dayKey)) : Store.day(first(p, "time", "searchDate", "signDate"));
        boolean inHospital = "1".equals(p.get("inhospital"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : store.list(kind)) {
            JsonObject f = store.flat(r);
            if (pt != null && !Store.str(pt, "uid", "").equals(Store.str(f, "uid")) && !Store.str(pt, "uhid", "").equals(Store.str(f, "uhid"))) continue;
            if (inHospital && pt != null && !Store.str(pt, "uhid", "").equals(Store.str(f, "uhid"))) continue;
            if (pt == null && ksid != null && !ksid.equals(Store.str(f, "ksid"))) continue;
            if (!day.isEmpty() && !day.equals(recordDay(r))) continue;
            if (!sameType(p, f, "visitType", "msgType", "pingguType")) continue;
            if (kind.equals("sugar") && !isReading(r)) continue; // the ward board reads the others (ward)
            out.add(f);
        }
        out.sort(Comparator.comparingLong(Api::recordTime));
        // Chats, and the chronic-disease records the app turns round itself, read oldest first; measurement and other lists newest first.
        if (!kind.matches("visitmsg|rvmsg|chat|screening|inspection|contact|intervention|psychosis")) java.util.Collections.reverse(out);
        return page(p, out);
    }

    static boolean sameType(Map<String, String> p, JsonObject f, String... keys) {
        for (String k : keys) if (blank(p.get(k)) != null && !p.get(k).equals(Store.str(f, k))) return false;
        return true;
    }

    /**
     * A ward day: every reading of the day for the ward's patients, plus one row with the patient's
     * fields alone for each patient that has none (when withEmpty).
     */
    List<JsonObject> ward(String kind, Map<String, String> p, boolean withEmpty) {
        JsonObject one = store.patientOf(p);
        List<JsonObject> pts = new ArrayList<>();
        if (one != null) pts.add(store.flatPatient(one));
        else pts = patients(mapOf("ksid", blank(p.get("ksid")) == null && "1".equals(p.get("ifmanage")) ? null : p.get("ksid"),
                "name", p.get("name"), "doctname", p.get("doctname"), "bednumber", p.get("bednumber"), "zystatus", "1"));
        String day = Store.day(first(p, "time", "searchDate", "testdate"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject pf : pts) {
            List<JsonObject> rs = new ArrayList<>();
            for (JsonObject r : store.list(kind)) {
                if (!Store.str(pf, "uid", "").equals(Store.str(store.flat(r), "uid"))) continue;
                if (!day.isEmpty() && !day.equals(recordDay(r))) continue;
                rs.add(store.flat(r));
            }
            rs.sort(Comparator.comparingLong(Api::recordTime));
            if (rs.isEmpty() && withEmpty) rs.add(pf);
            out.addAll(rs);
        }
        return page(p, out);
    }

    JsonArray pressureList(Map<String, String> p) {
        JsonArray out = new JsonArray();
        JsonObject one = store.patientOf(p);
        List<JsonObject> pts = one != null ? java.util.Collections.singletonList(store.flatPatient(one))
                : page(p, patients(mapOf("ksid", p.get("ksid"), "name", p.get("name"), "doctname", p.get("doctname"), "bednumber", p.get("bednumber"), "zystatus", "1")));
        String day = Store.day(p.get("searchDate"));
        for (JsonObject pf : pts) {
            JsonArray bps = new JsonArray();
            List<JsonObject> rs = new ArrayList<>();
            for (JsonObject r : store.list("pressure")) {
                if (Store.str(pf, "uid", "").equals(Store.str(store.flat(r), "uid")) && (day.isEmpty() || day.equals(recordDay(r)))) rs.add(store.flat(r));
            }
            rs.sort(Comparator.comparingLong(Api::recordTime).reversed());
            for (JsonObject r : rs) bps.add(r);
            JsonObject num = pf.deepCopy();
            num.add("@bloodPressures", bps);
            pf.add("@patientNumber", num);
            JsonObject mt = last(store.findAll("medtime", "uhid", Store.str(pf, "uhid")));
            if (mt != null) pf.add("@medicationTime", store.flat(mt));
            else pf.add("@medicationTime", JsonNull.INSTANCE);
            out.add(store.view("BloodprerecordEntity", pf));
        }
        return out;
    }

    /** A sugar record that holds a reading, not an annotation (批注) or an appointment. */
    static boolean isReading(JsonObject r) {
        return blank(Store.str(r, "bloodSugarValue")) != null;
    }

    /** The health record's rows carry the patient's uid as patientno (fields of the beans' super class). */
    static List<JsonObject> withPatientno(List<JsonObject> rows) {
        for (JsonObject r : rows) r.addProperty("patientno", Store.str(r, "uid"));
        return rows;
    }

    /** 健康档案 blood-pressure rows: each stored reading of the listed patients, newest first. */
    List<JsonObject> basePressList(Map<String, String> p) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject pf : patients(p)) {
            if (!like(pf, blank(p.get("xiangzhen")), "xiangzhen")) continue;
            List<JsonObject> rs = records("pressure", mapOf("uid", Store.str(pf, "uid")), "x");
            for (JsonObject r : rs) r.addProperty("testday", recordDay(r));
            rows.addAll(rs);
        }
        return page(p, rows);
    }

    /**
     * 健康档案 glucose rows: one per listed patient of the township asked, with the newest fasting (kfxtz) and after-meal
     * (chxt) reading and the day of the newest; the search's kfxtz or chxtz with range (1 above, 0 below) keeps the
     * patients whose reading is so.
     */
    List<JsonObject> baseBloodList(Map<String, String> p) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject pf : patients(p)) {
            if (!like(pf, blank(p.get("xiangzhen")), "xiangzhen")) continue;
            for (JsonObject r : records("sugar", mapOf("uid", Store.str(pf, "uid")), "x")) {
                String k = isBefore(Store.str(r, "subtype")) ? "kfxtz" : "chxt";
                if (!pf.has("testday")) pf.addProperty("testday", recordDay(r));
                if (!pf.has(k)) pf.addProperty(k, Store.str(r, "bloodSugarValue"));
            }
            if (!beyond(pf, "kfxtz", p.get("kfxtz"), p.get("range")) || !beyond(pf, "chxt", p.get("chxtz"), p.get("range"))) continue;
            rows.add(pf);
        }
        return page(p, rows);
    }

    /** Whether the row's reading is above (range 1) or below (range 0) the value the search names; true when it names none. */
    static boolean beyond(JsonObject f, String key, String value, String range) {
        if (blank(value) == null || !("0".equals(range) || "1".equals(range))) return true;
        double v = Store.num(Store.str(f, key, ""), Double.NaN), limit = Store.num(value, Double.NaN);
        return "1".equals(range) ? v > limit : v < limit;
    }

    /** 健康档案 数据分析: the hospital's patients counted per township, with their glucose and pressure readings and the ones out of range. */
    List<JsonObject> townships(Map<String, String> p) {
        String hosp = blank(first(p, "hospitalId", "hospitalid"));
        Map<String, int[]> n = new java.util.TreeMap<>();
        for (JsonObject pt : store.list("patient")) {
            String town = blank(Store.str(pt, "xiangzhen"));
            if (town == null || (hosp != null && !hosp.equals(Store.str(pt, "hospitalid")))) continue;
            if (!n.containsKey(town)) n.put(town, new int[9]);
            int[] c = n.get(town); // patients, in hospital, sugar readings, out of range, patients so; pressure the same; patients with either
            int[] bad = new int[2];
            for (JsonObject r : store.findAll("sugar", "uid", Store.str(pt, "uid"))) {
                if (Store.num(Store.str(r, "bloodSugarValue", ""), 0) <= 0) continue;
                c[2]++;
                if (Store.str(r, "alerttype", "0").matches("[12]")) bad[0]++;
            }
            for (JsonObject r : store.findAll("pressure", "uid", Store.str(pt, "uid"))) {
                if (Store.num(Store.str(r, "sbpblood", ""), 0) <= 0) continue;
                c[5]++;
                if (!"0".equals(Store.str(r, "sbpstatus", "0")) || !"0".equals(Store.str(r, "dbpstatus", "0"))) bad[1]++;
            }
            c[0]++;
            if ("1".equals(Store.str(pt, "zystatus"))) c[1]++;
            c[3] += bad[0];
            c[4] += bad[0] > 0 ? 1 : 0;
            c[6] += bad[1];
            c[7] += bad[1] > 0 ? 1 : 0;
            c[8] += bad[0] + bad[1] > 0 ? 1 : 0;
        }
        List<JsonObject> out = new ArrayList<>();
        for (Map.Entry<String, int[]> e : n.entrySet()) {
            int[] c = e.getValue();
            JsonObject o = new JsonObject();
            o.addProperty("xiangzhen", e.getKey());
            o.addProperty("sum", c[0]);
            o.addProperty("inHospitalSum", c[1]);
            o.addProperty("unusualSum", c[8]);
            String[] kind = {"Blood", "Press"};
            for (int k = 0; k < 2; k++) {
                o.addProperty(kind[k].toLowerCase() + "Sum", c[2 + 3 * k]);
                o.addProperty("unusual" + kind[k], c[3 + 3 * k]);
                o.addProperty("unusual" + kind[k] + "Precent", percent(c[3 + 3 * k], c[2 + 3 * k]));
                o.addProperty("unusual" + kind[k] + "People", c[4 + 3 * k]);
                o.addProperty("unusual" + kind[k] + "PeoplePrecent", percent(c[4 + 3 * k], c[0]));
            }
            out.add(o);
        }
        return out;
    }

    /** Insulin (or reservation) day grid: one row per patient, the records split by subtype 1-4. */
    JsonArray insulinDay(Map<String, String> p, String bean) {
        JsonArray out = new JsonArray();
        JsonObject one = store.patientOf(p);
        List<JsonObject> pts = one != null ? java.util.Collections.singletonList(store.flatPatient(one))
                : page(p, patients(mapOf("ksid", p.get("ksid"), "name", p.get("patientStr"), "doctname", p.get("doctorStr"), "zystatus", "1")));
        String day = Store.day(p.get("searchDate"));
        String[] slots = {"Zao", "Zhong", "Wan", "Shui"};
        for (JsonObject pf : pts) {
            for (String kind : new String[]{"insulin", "reservation"}) {
                JsonArray[] bySlot = {new JsonArray(), new JsonArray(), new JsonArray(), new JsonArray()};
                for (JsonObject r : store.list(kind)) {
                    if (!Store.str(pf, "uid", "").equals(Store.str(store.flat(r), "uid"))) continue;
                    if (kind.equals("insulin") && !day.isEmpty() && !day.equals(recordDay(r))) continue;
                    int s = (int) Store.num(Store.str(r, "subtype", "1"), 1);
                    JsonObject f = store.flat(r);
                    JsonObject d = store.find("doctor", "dmid", first(r, "doctid", "Doctid"));
                    if (d != null) f.add("@addBloodSugarDoctor", doctorFlat(d));
                    if (s >= 1 && s <= 4) bySlot[s - 1].add(f);
                }
                String prefix = kind.equals("insulin") || bean.equals("InsulinOrderBeanData") ? "insulin" : "insulinReservation";
                if (bean.equals("InsulinOrderBeanData") && kind.equals("insulin")) continue;
                for (int i = 0; i < 4; i++) pf.add("@" + prefix + slots[i], bySlot[i]);
            }
            JsonObject sugar = null;
            for (JsonObject r : store.list("sugar")) {
                if (Store.str(pf, "uid", "").equals(Store.str(store.flat(r), "uid")) && (day.isEmpty() || day.equals(recordDay(r))) && isReading(r)) sugar = r;
            }
            pf.add("@bloodSugar", sugar == null ? JsonNull.INSTANCE : sugar);
            out.add(store.view(bean, pf));
        }
        return out;
    }

    List<JsonObject> pumps(Map<String, String> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : records("pump", p, "searchDate").isEmpty() ? records("pump", mapOf("ksid", p.get("ksid")), "x") : records("pump", p, "searchDate")) {
            JsonObject pin = r.deepCopy();
            pin.add("@patientNumber", r.deepCopy());
            r.add("@patientInHospital", pin);
            JsonObject d = store.find("doctor", "dmid", first(r, "doctid", "Doctid"));
            if (d != null) r.add("@editDoctor", doctorFlat(d));
            out.add(r);
        }
        return out;
    }

    Reply pumpById(Map<String, String> p) {
        JsonObject r = last(records("pump", p, "x"));
        if (r == null) return fail("没有泵信息");
        StringBuilder rates = new StringBuilder();
        for (int i = 1; i <= 8; i++) rates.append(i > 1 ? ";" : "").append(Store.str(r, "baseRate" + i, "0"));
        r.addProperty("baseRates", rates.toString());
        return ok(r);
    }

    /** Failed QC checks of the ward (质控锁机 search, isZaiKong "1"): of the meter whose serial contains machineSeq, in the last time hours, of the level asked (-1 all). */
    List<JsonObject> qcSearch(Map<String, String> p) {
        List<JsonObject> out = new ArrayList<>();
        String seq = blank(p.get("machineSeq")), level = "-1".equals(p.get("qualityControlLevel")) ? null : blank(p.get("qualityControlLevel"));
        long since = blank(p.get("time")) == null ? Long.MIN_VALUE : System.currentTimeMillis() - (long) (Store.num(p.get("time"), 0) * 3600000L);
        for (JsonObject r : records("qc", mapOf("ksid", p.get("ksid")), "x")) {
            if (!"1".equals(Store.str(r, "isZaiKong")) || (seq != null && !Store.str(r, "machineSeq", "").contains(seq))) continue;
            if (level != null && !level.equals(Store.str(r, "qualityControlLevel"))) continue;
            if (Store.millis(Store.str(r, "qualityControlDate")) < since) continue;
            out.add(r);
        }
        return out;
    }

    /** The ward's glucose report for starttime..endtime (optionally one doctor's patients): totals, per time slot, age and sex. */
    JsonArray monthReport(Map<String, String> p) {
        long from = Store.millis(p.get("starttime")), to = Store.millis(p.get("endtime"));
        boolean before = "1".equals(p.get("montype")); // 上月: the same days one month earlier
        if (before) { from = monthBefore(from); to = monthBefore(to); }
        String doc = blank(p.get("doctid"));
        int[] n = new int[5]; // readings: all, high, low, under 3.9, under 2.8
        List<java.util.Set<String>> pts = new ArrayList<>();
        for (int i = 0; i < 5; i++) pts.add(new java.util.HashSet<String>());
        Map<String, int[]> slots = new java.util.TreeMap<>(); // "H|L subtype" -> readings, patients counted below
        Map<String, java.util.Set<String>> slotPts = new java.util.HashMap<>();
        Map<String, JsonObject> measured = new LinkedHashMap<>();
        for (JsonObject r : records("sugar", mapOf("ksid", p.get("ksid")), "x")) {
            long t = recordTime(r);
            JsonObject pt = store.patientOf(r);
            double v = Store.num(Store.str(r, "bloodSugarValue", ""), -1);
            if (pt == null || v <= 0 || (from != Long.MIN_VALUE && t < from) || (to != Long.MIN_VALUE && t > to)) continue;
            if (doc != null && !doc.equals(Store.str(pt, "doctid"))) continue;
            String uid = Store.str(pt, "uid"), a = Store.str(r, "alerttype", "0");
            boolean[] in = {true, a.equals("1"), a.equals("2"), v < 3.9, v < 2.8};
            for (int i = 0; i < 5; i++) if (in[i]) { n[i]++; pts.get(i).add(uid); }
            measured.put(uid, pt);
            if (in[1] || in[2]) {
                String k = (in[1] ? "H|" : "L|") + Store.str(r, "subtype", "0");
                if (!slots.containsKey(k)) { slots.put(k, new int[1]); slotPts.put(k, new java.util.HashSet<String>()); }
                slots.get(k)[0]++;
                slotPts.get(k).add(uid);
            }
        }
        JsonObject f = new JsonObject();
        String[][] keys = {{"sumbloodsuger", "sumbloodsugerpatient"}, {"HIBloodsugarSum", "HIpatientSum"}, {"LowBloodsugarSum", "LowBloodsugarpatientSum"}, {"lbood1", "lboodpatient1"}, {"lbood2", "lboodpatient2"}};
        for (int i = 0; i < 5; i++) {
            f.addProperty(keys[i][0], n[i]);
            f.addProperty(keys[i][1], pts.get(i).size());
            if (before && i < 3) f.addProperty(keys[i][0] + "Before", n[i]); // the names last month's bean reads
        }
        JsonArray hi = new JsonArray(), lo = new JsonArray();
        for (Map.Entry<String, int[]> e : slots.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("subtype", Integer.parseInt(e.getKey().substring(2)));
            o.addProperty("patientnum", slotPts.get(e.getKey()).size());
            o.addProperty("bloodsugarnum", e.getValue()[0]);
            (e.getKey().startsWith("H") ? hi : lo).add(o);
        }
        f.add("HIBloodsugar", hi);
        f.add("LOWBloodsugar", lo);
        int[] ages = new int[5], sexes = new int[2];
        for (JsonObject pt : measured.values()) {
            double age = Store.num(Store.str(pt, "age", ""), -1);
            ages[age < 0 ? 4 : age < 20 ? 0 : age < 40 ? 1 : age < 70 ? 2 : 3]++;
            String sex = Store.str(pt, "sex", "");
            if (sex.equals("男") || sex.equals("1")) sexes[0]++;
            else if (!sex.isEmpty()) sexes[1]++;
        }
        for (int i = 0; i < 5; i++) {
            f.addProperty("age" + (i + 1) + "Num", ages[i]);
            f.addProperty("age" + (i + 1) + "Precent", percent(ages[i], measured.size()));
            if (i < 4) f.addProperty("age" + (i + 1), percent(ages[i], measured.size())); // the older report's four groups
        }
        f.addProperty("boynum", sexes[0]);
        f.addProperty("boyPrecent", percent(sexes[0], measured.size()));
        f.addProperty("girlnum", sexes[1]);
        f.addProperty("girlPrecent", percent(sexes[1], measured.size()));
        JsonArray out = new JsonArray();
        out.add(f);
        return out;
    }

    static long monthBefore(long t) {
        if (t == Long.MIN_VALUE) return t;
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(t);
        c.add(java.util.Calendar.MONTH, -1);
        return c.getTimeInMillis();
    }

    static String percent(int a, int b) {
        return (a == 0 || b == 0 ? 0.0 : new java.math.BigDecimal(a * 100.0 / b).setScale(2, java.math.RoundingMode.HALF_UP).doubleValue()) + "%";
    }

    /**
     * A doctor's messages of one type (msgType is the inbox filter's position: 0 all, 1 glucose warnings,
     * 2 consultations, 3 follow-ups), newest first; the status text is the doctor's unread count, which the inbox shows.
     */
    Reply inbox(Map<String, String> p) {
        String type = "0".equals(p.get("msgType")) ? null : blank(p.get("msgType"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : records("message", mapOf("pageNum", p.get("pageNum")), null)) {
            if (Store.str(r, "doctid", "").equals(p.get("doctid")) && (type == null || type.equals(Store.str(r, "msgType")))) out.add(r);
        }
        int unread = 0;
        for (JsonObject r : store.findAll("message", "doctid", p.get("doctid"))) if (!"1".equals(Store.str(r, "isRead"))) unread++;
        return new Reply(1, String.valueOf(unread), store.views("MessageList2.MsgListsBean", out));
    }

    /** The patient's newest pressure-ulcer (type 3) score, with its time as the type-4 screen parses it. */
    JsonObject latestAssessment(Map<String, String> p) {
        Map<String, String> q = new LinkedHashMap<>(p);
        q.put("pingguType", "3");
        List<JsonObject> rs = records("assessment", q, "x");
        JsonObject o = new JsonObject();
        if (rs.isEmpty()) return o;
        o.addProperty("score", Store.str(rs.get(0), "score"));
        long t = Store.millis(Store.str(rs.get(0), "time"));
        if (t != Long.MIN_VALUE) o.addProperty("time", new java.text.SimpleDateFormat("MMM dd,yyyy hh:mm:ss aa", java.util.Locale.ENGLISH).format(new java.util.Date(t)));
        return o;
    }

    /**
     * The assessment ward list: each in-hospital patient of the ward with the newest assessment of the type asked
     * (the patient alone when there is none), filtered by name, bed, admission day, assessment day and assessor.
     */
    List<JsonObject> assessmentWard(Map<String, String> p) {
        List<JsonObject> out = new ArrayList<>();
        String inDay = Store.day(p.get("inhostime")), pgDay = Store.day(p.get("pingguTime")), doc = blank(p.get("doctname"));
        for (JsonObject pf : patients(mapOf("ksid", p.get("ksid"), "name", p.get("name"), "bednumber", p.get("bednumber"), "zystatus", "1"))) {
            JsonObject a = newest(records("assessment", mapOf("uhid", Store.str(pf, "uhid"), "inhospital", "1", "pingguType", p.get("pingguType")), "x"));
            if (!inDay.isEmpty() && !inDay.equals(Store.day(Store.str(pf, "inhostime")))) continue;
            if ((!pgDay.isEmpty() || doc != null) && (a == null || !like(a, doc, "doctname") || (!pgDay.isEmpty() && !pgDay.equals(Store.day(Store.str(a, "time")))))) continue;
            if (a == null) pf.remove("doctname"); // no assessor yet (the patient's own doctor is not one)
            out.add(a != null ? a : pf);
        }
        return page(p, out);
    }

    Reply createVisit(Map<String, String> p) {
        JsonObject pt = store.patientOf(p);
        if (pt == null) return fail("患者不存在");
        JsonObject v = new JsonObject();
        v.addProperty("uid", Store.str(pt, "uid"));
        v.addProperty("uhid", Store.str(pt, "uhid"));
        v.addProperty("doctid", p.get("doctid"));
        v.addProperty("visitType", "8");
        v.addProperty("createDate", Store.fmt(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        addStarter(v, p.get("doctid"));
        store.add("visit", v);
        return ok(Store.str(v, "id"));
    }

    void addStarter(JsonObject rec, String doctid) {
        JsonObject d = store.find("doctor", "dmid", doctid);
        if (d == null) d = store.find("doctor", "doctid", doctid);
        if (d == null) return;
        JsonObject df = doctorFlat(d);
        rec.add("@startDoctor", df);
        rec.add("@startBranch", df);
    }

    Reply close(String kind, Map<String, String> p, String key, String value) {
        int n = 0;
        for (JsonObject r : store.list(kind)) {
            if (Store.str(r, "id").equals(p.get("id")) || Store.str(r, "uhid", "").equals(first(p, "uhid", "pihid"))) {
                r.addProperty(key, value);
                r.addProperty("closeDate", Store.fmt(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                n++;
            }
        }
        return n == 0 ? fail("记录不存在") : ok("");
    }

    Reply consult(Map<String, String> p) {
        JsonObject pt = store.patientOf(p);
        if (pt == null) return fail("患者不存在");
        JsonObject c = store.flat(mapJson(p));
        c.addProperty("consultationType", "1");
        c.addProperty("createDate", Store.fmt(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        c.addProperty("groupid", String.valueOf(store.newId()));
        addStarter(c, p.get("doctid"));
        JsonObject ks = store.find("branch", "ksid", p.get("ksid"));
        if (ks != null) c.add("@acceptBranch", ks);
        c.add("@acceptDoctor", JsonNull.INSTANCE);
        store.add("consultation", c);
        return ok(Store.str(c, "id"));
    }

    /**
     * 会诊管理: the consultations the doctor (dmid) started or that were sent to the doctor's department; search 0 those
     * within one hospital (院内), 1 those to another (院外), -1 both; consultationType the state (0 all).
     */
    List<JsonObject> consultations(Map<String, String> p) {
        JsonObject d = doctor(p);
        String type = "0".equals(p.get("consultationType")) ? null : blank(p.get("consultationType"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : records("consultation", mapOf("pageNum", p.get("pageNum")), null)) {
            JsonObject from = c.getAsJsonObject("@startBranch"), to = c.getAsJsonObject("@acceptBranch");
            boolean inner = from != null && to != null && Store.str(from, "hospitalid", "").equals(Store.str(to, "hospitalid"));
            if (d == null || (!Store.str(d, "doctid").equals(Store.str(c, "doctid")) && !Store.str(d, "ksid", "").equals(Store.str(c, "ksid")))) continue;
            if (("0".equals(p.get("search")) && !inner) || ("1".equals(p.get("search")) && inner)) continue;
            if (type == null || type.equals(Store.str(c, "consultationType"))) out.add(c);
        }
        return out;
    }

    /** Accept (mtype 2) or refuse (3): the patient's waiting consultations sent to the answering doctor's department. */
    Reply answerConsultation(Map<String, String> p) {
        JsonObject d = doctor(p);
        int n = 0;
        for (JsonObject c : store.findAll("consultation", "uhid", blank(p.get("uhid")) == null ? "" : p.get("uhid"))) {
            if (!"1".equals(Store.str(c, "consultationType")) || (d != null && !Store.str(d, "ksid", "").equals(Store.str(c, "ksid")))) continue;
            c.addProperty("consultationType", p.get("mtype"));
            if (d != null) c.add("@acceptDoctor", doctorFlat(d));
            n++;
        }
        return n == 0 ? fail("没有待处理的会诊") : ok("");
    }

    Reply referral(Map<String, String> p) {
        JsonObject pt = store.patientOf(p);
        if (pt == null) return fail("患者不存在");
        JsonObject r = mapJson(p);
        String from = Store.str(pt, "ksid"), to = p.get("ksid");
        r.addProperty("orksid", from);
        r.addProperty("reksid", to);
        r.addProperty("ksid", from);
        r.addProperty("zzStatus", "1");
        r.addProperty("zzType", "0");
        r.addProperty("addTime", Store.fmt(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        JsonObject d = doctor(p);
        if (d != null) r.add("@originateDoctor", doctorFlat(d));
        for (String[] side : new String[][]{{"originate", from}, {"receive", to}}) {
            JsonObject ks = store.find("branch", "ksid", side[1]);
            if (ks == null) continue;
            r.add("@" + side[0] + "Branch", ks);
            JsonObject h = store.find("hospital", "hospitalid", Store.str(ks, "hospitalid"));
            if (h != null) r.add("@" + side[0] + "Hospital", h);
        }
        store.add("referral", r);
        return ok(Store.str(r, "id"));
    }

    List<JsonObject> referrals(Map<String, String> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : store.list("referral")) {
            if (blank(p.get("reksid")) != null && !p.get("reksid").equals(Store.str(r, "reksid"))) continue;
            if (blank(p.get("orksid")) != null && !p.get("orksid").equals(Store.str(r, "orksid"))) continue;
            if (blank(p.get("zzStatus")) != null && !p.get("zzStatus").equals(Store.str(r, "zzStatus"))) continue;
            out.add(store.flat(r));
        }
        return page(p, out);
    }

    Reply returnVisits(Map<String, String> p) {
        JsonObject o = new JsonObject();
        String[] keys = {"nodeal", "dealling", "deal"};
        for (String k : keys) o.add("@" + k, new JsonArray());
        for (JsonObject r : store.findAll("returnvisit", "doctid", blank(p.get("doctid")))) {
            int s = (int) Store.num(Store.str(r, "state", "0"), 0);
            o.getAsJsonArray("@" + keys[Math.max(0, Math.min(2, s))]).add(store.flat(r));
        }
        return ok(store.view("returnVisitApi_getReturnVisit", o));
    }

    /** Ends the open return visit the app names by uhid, patientid and its doctor's doctid. */
    Reply overVisit(Map<String, String> p) {
        if (first(p, "rtid", "uhid", "patientid") == null) return fail("记录不存在");
        for (JsonObject r : store.list("returnvisit")) {
            JsonObject d = doctor(mapOf("doctid", Store.str(r, "doctid")));
            String doct = d == null ? Store.str(r, "doctid") : Store.str(d, "doctid");
            if ("2".equals(Store.str(r, "state")) || !sameType(p, r, "rtid", "uhid", "patientid") || (blank(p.get("doctid")) != null && !p.get("doctid").equals(doct))) continue;
            r.addProperty("state", "2");
            return ok("");
        }
        return fail("记录不存在");
    }

    Reply upload(String dir, Map<String, String> p, Map<String, File> files) throws Exception {
        if (files.isEmpty()) return fail("没有文件");
        StringBuilder names = new StringBuilder();
        for (File f : files.values()) {
            String name = f.getName();
            File dest = new File(uploadDir, dir + "/" + name);
            dest.getParentFile().mkdirs();
            Files.move(f.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
            names.append(names.length() > 0 ? "," : "").append(name);
        }
        return new Reply(1, names.toString(), new JsonPrimitive("/" + dir + "/" + names));
    }

    // ---------------------------------------------------------------- generic store

    /**
     * Any other endpoint: its verb says what to do with the records of its kind (add/insert/save/create,
     * edit/update, delete/remove, else list).
     */
    Reply generic(String name, Map<String, String> p, Map<String, File> files) throws Exception {
        for (String[] l : LISTS) {
            if (l[0].equals(name)) {
                List<JsonObject> rs = records(l[1], p, null);
                return ok(l[2].isEmpty() ? flatsArray(rs) : store.views(l[2], rs));
            }
        }
        String kind = kindOf(name);
        String verb = name.substring(name.indexOf('_') + 1);
        if (!files.isEmpty() && !verb.startsWith("get") && !verb.startsWith("search")) return upload(kind, p, files);
        for (String[] a : ADDS) if (a[0].equals(name)) return addFileList(a[1], p);
        if (verb.matches("(add|insert|save|create|send).*")) return addFileList(kind, p);
        if (verb.matches("(edit|update|set|dispose|deal).*")) return blank(p.get("id")) != null && store.find(kind, "id", p.get("id")) != null ? update(kind, p.get("id"), p) : addFileList(kind, p);
        if (verb.matches("(delete|remove).*")) return blank(p.get("ids")) != null ? removeIds(kind, p.get("ids")) : remove(kind, p.get("id"));
        return ok(flatsArray(records(kind, p, null)));
    }

    static String kindOf(String name) {
        String api = name.contains("_") ? name.substring(0, name.indexOf('_')) : name;
        for (String[] k : KINDS) if (k[0].equals(api)) return k[1];
        return name.replaceAll("^.*?_(get|search|add|insert|save|create|edit|update|delete|remove|send)?", "").replaceAll("(New|List)$", "").toLowerCase();
    }

    Reply remove(String kind, String id) {
        if (!store.remove(kind, id)) return fail("记录不存在");
        for (JsonObject w : new ArrayList<>(store.findAll("warning", "recordId", id))) store.list("warning").remove(w);
        return ok("");
    }

    Reply removeIds(String kind, String ids) {
        int n = 0;
        for (String id : String.valueOf(ids).split(",")) if (!id.trim().isEmpty() && store.remove(kind, id.trim())) n++;
        return n == 0 ? fail("记录不存在") : ok(String.valueOf(n));
    }

    Reply removeWhere(String kind, String key, String value) {
        List<JsonObject> rs = store.findAll(kind, key, value);
        store.list(kind).removeAll(rs);
        return ok(String.valueOf(rs.size()));
    }

    Reply update(String kind, String id, Map<String, String> p) {
        JsonObject r = store.find(kind, "id", id);
        if (r == null) return fail("记录不存在");
        for (Map.Entry<String, String> e : p.entrySet()) if (!e.getKey().equals("id")) r.addProperty(e.getKey(), e.getValue());
        normalize(kind, r);
        return ok(id);
    }

    Reply updateWhere(String kind, String key, String value, Map<String, String> p) {
        List<JsonObject> rs = store.findAll(kind, key, value);
        if (value == null || rs.isEmpty()) return fail("记录不存在");
        for (JsonObject r : rs) for (Map.Entry<String, String> e : p.entrySet()) r.addProperty(e.getKey(), e.getValue());
        return ok("");
    }

    Reply upsert(String kind, Map<String, String> p) {
        return blank(p.get("id")) != null && store.find(kind, "id", p.get("id")) != null ? update(kind, p.get("id"), p) : addFileList(kind, p);
    }

    Reply upsertBy(String kind, String key, Map<String, String> p) {
        JsonObject r = store.find(kind, key, p.get(key));
        if (r == null) return addFileList(kind, p);
        for (Map.Entry<String, String> e : p.entrySet()) r.addProperty(e.getKey(), e.getValue());
        return ok(Store.str(r, "id"));
    }

    // ---------------------------------------------------------------- legacy index.php

    /** The legacy http://<host>.example/index.php?app=..&method=.. URLs. */
    synchronized Reply legacy(Map<String, String> p, Map<String, File> files) throws Exception {
        String m = String.valueOf(p.get("method"));
        switch (m) {
            case "getDoctorAllMenus": {
                JsonObject d = store.find("doctor", "dmid", p.get("dmid"));
                JsonElement menus = d != null && d.has("allMenus") ? d.get("allMenus") : store.settings.get("menus");
                return ok(menus == null ? new JsonArray() : menus);
            }
            case "saveDoctorMenus": {
                JsonObject d = store.find("doctor", "dmid", p.get("dmid"));
                if (d == null) return fail("医生不存在");
                d.addProperty("menustr", p.get("menustr"));
                return ok("");
            }
            case "getDepartment": return ok(store.views("DeptBeanList.DeptBean", store.findAll("branch", "hospitalid", blank(p.get("hospitalid")))));
            case "soAllPatientNew": { // the patient of one uid, in the list the status names (1 in hospital, 2 consultation, 3 follow-up)
                Map<String, String> q = new LinkedHashMap<>(p);
                q.put("zystatus", p.get("status"));
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject f : "2".equals(p.get("status")) ? consulted(q) : patients(q)) if (blank(p.get("uid")) == null || p.get("uid").equals(Store.str(f, "uid"))) out.add(f);
                return ok(store.views("PatientBeanList.PatientBean", out));
            }
            case "bloodAlert": case "kewaibloodAlert": {
                List<JsonObject> ws = new ArrayList<>();
                for (JsonObject w : warnings("sugar", mapOf("ksid", p.get("ksid")))) {
                    if (!"0".equals(Store.str(w, "status"))) continue; // a list of open alerts
                    long t = Store.millis(Store.str(w, "warningTime"));
                    w.addProperty("wid", Store.str(w, "id"));
                    w.addProperty("wtime", t == Long.MIN_VALUE ? null : t / 1000); // in seconds, as the list reads it
                    w.addProperty("zyid", Store.str(w, "uhid")); // the patient's stay
                    ws.add(w);
                }
                return ok(store.views("SugarWarnList.SugarWarnBean", ws));
            }
            case "doctorKillAlert": return dispose(p.get("wid"), p);
            case "getNoReadMsgNumber": {
                int n = 0;
                for (JsonObject r : store.findAll("message", "doctid", p.get("useid"))) if (!"1".equals(Store.str(r, "isRead"))) n++;
                return ok(String.valueOf(n));
            }
            case "getChatRecord": { // the conversation asked for: the messages saved with it as fromid
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject r : records("chat", mapOf(), "x")) if (Store.str(r, "fromid", "").equals(p.get("gtid"))) out.add(r);
                return ok(store.views("ChatMsg", out));
            }
            case "openChat": case "startAndEndChat": return ok("");
            case "saveChatMsg": {
                Reply r = addFileList("chat", p);
                if (!files.isEmpty()) {
                    Reply u = upload("chat", p, files);
                    store.find("chat", "id", r.data.getAsString()).addProperty("filePath", u.data.getAsString());
                    // the picture or voice the message is: where the file is served, at the host the app reached
                    store.find("chat", "id", r.data.getAsString()).addProperty("message", "http://" + Main.host.get() + ":" + Main.filePort + "/upload" + u.data.getAsString());
                }
                JsonObject c = store.find("chat", "id", r.data.getAsString());
                c.addProperty("dateline", System.currentTimeMillis() / 1000);
                return r;
            }
            case "getShiftWorkRecord": { // the handovers whose own time01 and time02 lie from the picked time01 to time02 (whole minutes, both included)
                List<JsonObject> out = new ArrayList<>();
                long from = (long) Store.num(p.get("time01"), 0) / 60, to = (long) Store.num(p.get("time02"), 0) / 60;
                for (JsonObject s : store.findAll("shift", "ksid", blank(p.get("ksid")))) {
                    long a = (long) Store.num(Store.str(s, "time01"), 0) / 60, b = (long) Store.num(Store.str(s, "time02"), 0) / 60;
                    if (a >= from && b <= to) out.add(s);
                }
                return ok(store.views("ShiftBeanList.ShiftBean", flats(out)));
            }
            case "addShiftWorkRecord": {
                JsonObject r = mapJson(p);
                r.addProperty("personid", p.get("id"));
                r.remove("id");
                r.addProperty("addtime", System.currentTimeMillis());
                // The app shows the reply as the shift's count of glucose readings (time01/time02 in seconds).
                int n = 0;
                for (JsonObject s : records("sugar", mapOf("ksid", p.get("ksid")), "x")) {
                    long t = recordTime(s) / 1000;
                    if (t >= Store.num(p.get("time01"), 0) && t <= Store.num(p.get("time02"), 0)) n++;
                }
                r.addProperty("bloodnum", n);
                store.add("shift", r);
                r.addProperty("swrid", Store.str(r, "id"));
                return ok(String.valueOf(n));
            }
            case "getAppVersion": return ok(store.settings.getAsJsonObject("version"));
            default: return generic("legacy_" + m, p, files);
        }
    }

    // ---------------------------------------------------------------- helpers

    List<JsonObject> flats(List<JsonObject> rs) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : rs) out.add(store.flat(r));
        return out;
    }

    static JsonArray flatsArray(List<JsonObject> rs) {
        JsonArray a = new JsonArray();
        for (JsonObject r : rs) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> e : r.entrySet()) if (!e.getKey().startsWith("@")) o.add(e.getKey(), e.getValue());
            a.add(o);
        }
        return a;
    }

    /** The first of a newest-first list. */
    static JsonObject newest(List<JsonObject> rs) {
        return rs.isEmpty() ? null : rs.get(0);
    }

    static JsonObject last(List<JsonObject> rs) {
        return rs.isEmpty() ? null : rs.get(rs.size() - 1);
    }

    static String blank(String s) {
        return s == null || s.trim().isEmpty() || "null".equals(s) ? null : s;
    }

    static String first(Map<String, String> p, String... keys) {
        for (String k : keys) if (blank(p.get(k)) != null) return p.get(k);
        return null;
    }

    static String first(JsonObject o, String... keys) {
        for (String k : keys) if (blank(Store.str(o, k)) != null) return Store.str(o, k);
        return null;
    }

    static Map<String, String> mapOf(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) if (kv[i + 1] != null) m.put(kv[i], kv[i + 1]);
        return m;
    }

    static JsonObject mapJson(Map<String, String> p) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : p.entrySet()) o.addProperty(e.getKey(), e.getValue());
        return o;
    }
}
