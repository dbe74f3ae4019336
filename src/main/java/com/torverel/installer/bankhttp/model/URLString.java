/*
 * Builds the request URL for each HTTP endpoint of the monitoring cloud by plain string
 * concatenation: BASE_URL, then a path under /openapi or /aapp, then query parameters in a fixed
 * order, then the BankApp.DATA_LAN suffix. Every method is static and stateless. The only shared
 * value is BASE_URL, read once from the cloud.url system property when the class is initialised,
 * so that property must be set before the class is first used. Arguments are inserted verbatim.
 * The three methods that return a bare path (newInfoURL, plantUnitsURLStr_new,
 * accountValidateURL_new) add neither a query nor the suffix.
 */
package com.torverel.installer.bankhttp.model;

import com.torverel.installer.bankhttp.BankApp;

/**
 * http接口URL中的字符串
 */
public final class URLString {

    /**
     * Base URL of the monitoring cloud; the system property cloud.url replaces it.
     */
    public static final String BASE_URL = System.getProperty("cloud.url", "http://www.solarinfobank.com");

    /**
     * 获取单台逆变器的最新故障
     */

    public static String getFaultUrl(int pId, int dId) {
        // Plant id goes under pId and device id under lowercase did; for pId 3 and dId 7 the
        // result is BASE_URL + /openapi/DeviceLatestFault?pId=3&did=7 followed by the suffix.
        String urlStr = BASE_URL + "/openapi/DeviceLatestFault?pId=" + pId + "&did=" + dId + BankApp.DATA_LAN;
        return urlStr;
    }

    public static String plantURL(int plantId) {
        String urlStr = BASE_URL + "/openapi/PlantDevicesV2?pid=" + plantId + BankApp.DATA_LAN;
        return urlStr;
    }

    //所有电站月日发电量
    public static String _AllPlantMonthDayChartBatch(int userId, int curYear, int curMonth, String chatType, int usingDaylightSaving) {
        // The usingDaylightSaving value is sent under the key num and the chart type under
        // chartType, whereas the neighbouring all-plant chart builders use chatType.
        String urlStr = BASE_URL + "/aapp/AllPlantMonthDayChartBatch?userId=" + userId + "&curYear=" + curYear + "&curMonth=" + curMonth + "&chartType=" + chatType + "&num=" + usingDaylightSaving + BankApp.DATA_LAN;
        return urlStr;
    }

    public static String AllPlantMonthDayChart(int userId, String startDate, String endDate, String chatType) {
        // Dates pass through as given under startYYYYMMDD and endYYYYMMDD, and the chart type goes
        // under chatType; AllPlantDayChart below builds the same query against a different path.
        String urlStr = BASE_URL + "/aapp/AllPlantMonthDayChart?userId=" + userId + "&startYYYYMMDD=" + startDate + "&endYYYYMMDD=" + endDate + "&chatType=" + chatType + BankApp.DATA_LAN;
        return urlStr;
    }

    public static String AllPlantDayChart(int userId, String startDate, String endDate, String chatType) {
        String urlStr = BASE_URL + "/aapp/AllPlantDayChart?userId=" + userId + "&startYYYYMMDD=" + startDate + "&endYYYYMMDD=" + endDate + "&chatType=" + chatType + BankApp.DATA_LAN;
        return urlStr;
    }

    public static String PlantMonthDayChart(int pId, String startDate, String endDate, String chatType) {
        // Per-plant form of the query above, keyed by pId instead of userId.
        String urlStr = BASE_URL + "/aapp/PlantMonthDayChart?pId=" + pId + "&startYYYYMMDD=" + startDate + "&endYYYYMMDD=" + endDate + "&chatType=" + chatType + BankApp.DATA_LAN;
        return urlStr;
    }

    /**
     * 所有电站月统计
     */

    public static String AllPlantYearMMChart(int userId, String startDate, String endDate, String chatType) {
        // Month ranges go under startYM and endYM, so callers pass year-month strings rather than
        // full dates.
        String urlStr = BASE_URL + "/aapp/AllPlantYearMMChart?userId=" + userId + "&startYM=" + startDate + "&endYM=" + endDate + "&chatType=" + chatType + BankApp.DATA_LAN;
        return urlStr;
    }

    public static String PlantYearMMChart(int pId, String startDate, String endDate, String chatType) {
        String urlStr = BASE_URL + "/aapp/PlantYearMMChart?pId=" + pId + "&startYM=" + startDate + "&endYM=" + endDate + "&chatType=" + chatType + BankApp.DATA_LAN;
        return urlStr;
    }

    public static String PlantYearChart(int pId, String chatType) {
        // No date range here: the query names only the plant and the chart type.
        String urlStr = BASE_URL + "/aapp/PlantYearChart?pId=" + pId + "&chatType=" + chatType + BankApp.DATA_LAN;
        return urlStr;
    }

    public static String AllPlantYearChart(int userId, String chatType) {
        String urlStr = BASE_URL + "/aapp/AllPlantYearChart?userId=" + userId + "&chatType=" + chatType + BankApp.DATA_LAN;
        return urlStr;
    }

    public static String DeviceDayChart(int dId, String startDate, String endDate, String chatType) {
        // Unlike the /aapp device day chart built by getDeviceDayChart, this one targets /openapi
        // and sends the chart type as chartType, with hour-level start and end keys.
        String urlStr = BASE_URL + "/openapi/devicedaychart?dId=" + dId + "&startYYYYMMDDHH=" + startDate + "&endYYYYMMDDHH=" + endDate + "&chartType=" + chatType + BankApp.DATA_LAN;
        return urlStr;
    }

    public static String DeviceMonthDayChart(int dId, String startDate, String endDate, String chatType) {
        // Same query as getDeviceMonthDayChart but under /openapi instead of /aapp;
        // DeviceYearChart below differs from getDeviceYearChart in the same way, while
        // DeviceYearMMChart and getDeviceYearMMChart build identical URLs.
        String urlStr = BASE_URL + "/openapi/DeviceMonthDayChart?dId=" + dId + "&startYYYYMMDD=" + startDate + "&endYYYYMMDD=" + endDate + "&chatType=" + chatType + BankApp.DATA_LAN;
        return urlStr;
    }

    public static String DeviceYearMMChart(int dId, String startDate, String endDate, String chatType) {
        String urlStr = BASE_URL + "/aapp/DeviceYearMMChart?dId=" + dId + "&startYM=" + startDate + "&endYM=" + endDate + "&chatType=" + chatType + BankApp.DATA_LAN;
        return urlStr;
    }

    public static String DeviceYearChart(int dId, String chatType) {
        String urlStr = BASE_URL + "/openapi/DeviceYearChart?dId=" + dId + "&chatType=" + chatType + BankApp.DATA_LAN;
        return urlStr;
    }


    public static String MonitorDayChart(int dId, String startDate, String endDate, String chatType, int monitorCode) {
        // Same hour-level range as DeviceDayChart, with monitorCode appended after the chart type.
        String urlStr = BASE_URL + "/aapp/MonitorDayChart?dId=" + dId + "&startYYYYMMDDHH=" + startDate + "&endYYYYMMDDHH=" + endDate + "&chartType=" + chatType + "&monitorCode=" + monitorCode + BankApp.DATA_LAN;
        return urlStr;
    }

    /**
     * 新消息查看
     */

    public static String newInfoURL() {
        // Returns only the base URL and path, with no query string or suffix.
        String urlStr = BASE_URL + "/openapi/getarticle";
        return urlStr;
    }

    public static String errorInfoURL(int userId, int page, int pageSize, String errortype) {
        // The page number is sent under pagecount, and errortype is forwarded verbatim.
        return BASE_URL + "/aapp/errorlist?userId=" + userId + "&pagecount=" + page + "&pageSize=" + pageSize + "&errortype=" + errortype + BankApp.DATA_LAN;
    }

    public static String plantErrorInfoURL(int plantId, int page, int pageSize, String type) {
        // The plant's error list is always ordered by datetime, a fixed parameter the caller
        // cannot change.
        return BASE_URL + "/aapp/planterrorlist?plantId=" + plantId + "&pagecount=" + page + "&pageSize=" + pageSize + "&errortype=" + type + "&errorby=datetime" + BankApp.DATA_LAN;
    }

    public static String plantDayChartURLStr(int pid, String startDate, String endDate, String xaxis) {
        // The xaxis argument is sent as the chartType value.
        String urlStr = BASE_URL + "/aapp/PlantDayChart?pid=" + pid + "&startYYYYMMDDHH=" + startDate + "&endYYYYMMDDHH=" + endDate + "&chartType=" + xaxis + BankApp.DATA_LAN;
        return urlStr;
    }

    /**
     * 获取电站下的单元
     */
    public static String plantUnitsURLStr(int pid) {
        // plantUnitsURLStr_new below reaches a different /openapi endpoint and omits the suffix.
        return BASE_URL + "/aapp/PlantUnits?pid=" + pid + BankApp.DATA_LAN;
    }


    public static String plantUnitsURLStr_new(int pid) {
        return BASE_URL + "/openapi/plantdevices?pid=" + pid;
    }


    public static String plantinfoURLStr(int pid) {
        String urlStr = BASE_URL + "/aapp/Plantinfo?pid=" + pid + BankApp.DATA_LAN;
        return urlStr;
    }


    /**
     * 获取电站月/年报数据
     */

    public static String plantYearMMChartURLStr(String url, int userId, String startDate, String endDate, String chartType) {
        // The url argument becomes the path segment after /aapp/, so one builder serves several
        // month-range endpoints; passing AllPlantYearMMChart, userId 5, start A and end B gives
        // /aapp/AllPlantYearMMChart?userId=5&startYM=A&endYM=B followed by the chart type.
        String urlStr = BASE_URL + "/aapp/" + url + "?userId=" + userId + "&startYM=" + startDate + "&endYM=" + endDate + "&chartType=" + chartType + BankApp.DATA_LAN;
        return urlStr;
    }


    public static String plantYearChartURLStr(int pId, String chartType) {
        // Same path as PlantYearChart, but the type is sent under chartType rather than chatType;
        // allPlantYearChartURLStr relates to AllPlantYearChart in the same way.
        String urlStr = BASE_URL + "/aapp/PlantYearChart?pId=" + pId + "&chartType=" + chartType + BankApp.DATA_LAN;
        return urlStr;
    }

    /**
     * 获取电站单元下的所有设备
     */
    public static String unitDevicesURLStr(int uid) {
        String urlStr = BASE_URL + "/aapp/UnitDevices?uid=" + uid + BankApp.DATA_LAN;
        return urlStr;
    }

    /**
     * 获取所有电站年统计
     */

    public static String allPlantYearChartURLStr(int userId, String chartType) {
        String urlStr = BASE_URL + "/aapp/AllPlantYearChart?userId=" + userId + "&chartType=" + chartType + BankApp.DATA_LAN;
        return urlStr;
    }

    /**
     * 获取设备数据
     */
    public static String deviceinfoURLStr(int dId, String startYYYYMMDDHH) {
        String urlStr = BASE_URL + "/openapi/deviceinfov2?dId=" + dId + BankApp.DATA_LAN;
        return urlStr;
    }

    public static String getTodayPowerUrl(String pid, String yyyymmdd){
        // Appends the hours 05 and 18 to the given day, so an eight-digit day string becomes a
        // ten-digit start and end spanning hours 05 to 18 of that day; pid is taken as a string.
        String urlStr = BASE_URL + "/openapi/plantdaychartdata?pid="+pid+"&startDate="+yyyymmdd+"05&endDate="+yyyymmdd+"18"+BankApp.DATA_LAN;
        return urlStr;
    }

    public static String getMonthDayChart(String plantId, String yyyymmdd, String endyyyymmdd, String type){
        // Targets the /openapi plant month chart with startDate and endDate keys, unlike
        // PlantMonthDayChart, which uses /aapp and the YYYYMMDD keys.
        return  BASE_URL + "/openapi/PlantMonthDayChart?pid=" + plantId + "&startDate=" + yyyymmdd + "&endDate=" + endyyyymmdd + "&chatType=" + type + BankApp.DATA_LAN;
    }

    public static String getYearMMChart(String plantId, String startyyyymm, String endyyyymm, String chatType){
        return BASE_URL + "/openapi/plantyearmonthchart?pId=" + plantId + "&startYM=" + startyyyymm + "&endYM=" + endyyyymm + "&chatType=" + chatType + BankApp.DATA_LAN;
    }

    public static String getPlantYearChart(String plantId, String chatType){
        return  BASE_URL + "/openapi/plantyearchart?pId=" + plantId + "&chatType=" + chatType + BankApp.DATA_LAN;
    }

    public static String getDeviceDayChart(int dId, String startYYYYMMDDHH, String endyyyymmddhh, String chatType){
        return BASE_URL + "/aapp/devicedaychart?dId=" + dId + "&startYYYYMMDDHH=" + startYYYYMMDDHH + "&endYYYYMMDDHH=" + endyyyymmddhh + "&chartType=" + chatType+ BankApp.DATA_LAN;
    }

    public static String getDeviceMonthDayChart(int dId,String startYYYYMMDD, String endYYYYMMDD, String chatType){
        return BASE_URL + "/aapp/DeviceMonthDayChart?dId=" + dId + "&startYYYYMMDD=" + startYYYYMMDD + "&endYYYYMMDD=" + endYYYYMMDD + "&chatType=" + chatType + BankApp.DATA_LAN;
    }

    public static String getDeviceYearMMChart(int dId, String startYM, String endYM, String chatType){
        return BASE_URL + "/aapp/DeviceYearMMChart?dId=" + dId + "&startYM=" + startYM + "&endYM=" + endYM + "&chatType=" + chatType + BankApp.DATA_LAN;
    }

    public static String getDeviceYearChart(int dId, String chatType){
        return BASE_URL + "/aapp/DeviceYearChart?dId=" + dId + "&chatType=" + chatType + BankApp.DATA_LAN;
    }

    // 账号注册
    public static String accountRegisterURL(String username, String password, String email,
                                            String sn, String snpwd, String areaYYYYMMddhhmm) {
        // Username, password, email, sn, snpwd and the areaYYYYMMddhhmm value all go into the
        // query verbatim, in this order, before the suffix.
        String urlStr = BASE_URL + "/openapi/autoRegByUsername?username=" + username
                + "&password=" + password + "&email=" + email+"&sn=" + sn + "&snpwd="
                + snpwd + "&areaYYYYMMddhhmm=" + areaYYYYMMddhhmm + BankApp.DATA_LAN;

        return urlStr;
    }


    public static String accountForgotPasswordURL(String username) {
        String urlStr = BASE_URL + "/openapi/findpassword?username=" + username + BankApp.DATA_LAN;
        return urlStr;
    }

    public static String accountValidateURL(String username, String password) {
        // accountValidateURL_new below returns the same loginvalidV2 path with no query and no
        // suffix.
        String urlStr = BASE_URL + "/openapi/loginvalidV2?username=" + username + "&password=" + password + BankApp.DATA_LAN;
        return urlStr;
    }


    public static String accountValidateURL_new() {
        return BASE_URL + "/openapi/loginvalidV2";
    }
}
