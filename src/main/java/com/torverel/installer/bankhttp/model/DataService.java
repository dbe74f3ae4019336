/*
 * Fetches account, plant, device, fault-log and chart data from the server over HTTP and turns the
 * JSON replies into the app's model objects. Most methods build a URL with URLString, fetch it
 * with HttpClient.connect, wrap the reply in "[...]" so one JSON object parses as a one-element
 * JSONArray, and treat a top-level "code" key as a server-reported error. Several readers also
 * save the raw reply through BankApp.storeValue and FileUtils.storeDataAsFile, with the store time
 * kept beside it under the same key, so that age checks such as getCacheJsonData can use it. Chart
 * requests share one parser, _readCommonChatData, and downloadAllTypeLogs calls
 * readUserErrorLogsData once per fault type.
 */
package com.torverel.installer.bankhttp.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.gson.Gson;
import com.torverel.installer.bankhttp.BankApp;
import com.torverel.installer.bankhttp.model.chat.Chart;
import com.torverel.installer.bankhttp.model.chat.PlantChat;
import com.torverel.installer.bankhttp.model.chat.Series;
import com.torverel.installer.common.AppConstant;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields. Each network call creates its own HttpClient, and the only state shared between
 * calls is what BankApp and FileUtils store.
 */
public class DataService {

	// 网络登陆接口调用
	public UserPlant loginCall(String username, String password)
			throws Exception {
		// Username and password are URL-encoded as UTF-8 before they go into the query, so
		// characters such as "&", "=" or spaces cannot split the parameters. The bracket wrapping
		// matches what parserLoginResponse expects.
		HttpClient http = new HttpClient();
		String responseStr = http.connect(URLString.accountValidateURL(
				URLEncoder.encode(username, "UTF-8"), URLEncoder.encode(password, "UTF-8")));
		return parserLoginResponse("[" + responseStr + "]");
	}

	// 新的用户注册接口调用
	public UserPlant Register(String username, String password, String email,
			String sn, String snpwd, String areaYYYYMMddhhmm) throws Exception {
		// Same flow as loginCall, but against the registration URL. A successful reply is parsed
		// into the new account's UserPlant. A reply carrying "code" surfaces from
		// parserLoginResponse as an AppException with code 100. The area/time argument is passed
		// through unencoded.
		HttpClient http = new HttpClient();
		String responseStr = http.connect(URLString.accountRegisterURL(
				URLEncoder.encode(username, "UTF-8"), URLEncoder.encode(password, "UTF-8"),
				URLEncoder.encode(email, "UTF-8"), URLEncoder.encode(sn, "UTF-8"),
				URLEncoder.encode(snpwd, "UTF-8"), areaYYYYMMddhhmm));
		return parserLoginResponse("[" + responseStr + "]");
	}

	// 注册用户解析调用
	public String register(String username, String password, String email,
			String sn, String snpwd, String areaYYYYMMddhhmm) throws Exception {
		// Sends the same registration request as Register but does not parse the account. It
		// returns FUNCTION_RETURN_SUCCESS when the reply has no "code" key. When the reply has
		// one, it throws an AppException with the reply's "desc" text and code 100.
		HttpClient http = new HttpClient();

		String ustr = URLEncoder.encode(username, "UTF-8");
		String pstr = URLEncoder.encode(password, "UTF-8");
		String astr = URLEncoder.encode(email, "UTF-8");
		String snStr = URLEncoder.encode(sn, "UTF-8");
		String snpwdStr = URLEncoder.encode(snpwd, "UTF-8");
		String areaStr = areaYYYYMMddhhmm;// 不需要转码了

		String url = URLString.accountRegisterURL(ustr, pstr, astr,
				snStr, snpwdStr, areaStr);
		String responseStr = http.connect(url);

		// A null reply becomes "[null]": element 0 is JSONObject.NULL and getJSONObject throws
		// JSONException, so a missing body ends in an exception, not null. An empty reply becomes
		// "[]", which has length 0, and the method returns null.
		JSONArray jsonArray = new JSONArray("[" + responseStr + "]");

		if (jsonArray != null && jsonArray.length() != 0) {// 获取登陆信息
			JSONObject jsonObj = jsonArray.getJSONObject(0);
			if (jsonObj != null) {

				if (jsonObj.has("code")) {
					// When "code" is present, "desc" must be present too, because jsonObj.get
					// throws JSONException for a missing key.
					AppException exception = new AppException(jsonObj.get(
							"desc").toString(), 100);
					throw exception;
				} else {
					return AppConstant.FUNCTION_RETURN_SUCCESS;
				}

			}
		}

		return null;
	}

	// 忘记密码服务器调用，发送电子邮件至注册邮箱
	public String ForgotPassword(String emailAccount) throws Exception {
		// Returns the server's "desc" text whether or not the reply also carries an error "code".
		// It returns null only when "desc" is absent or the reply is empty.
		HttpClient http = new HttpClient();

		String astr = URLEncoder.encode(emailAccount, "UTF-8");

		String responseStr = http.connect(URLString
				.accountForgotPasswordURL(astr));

		JSONArray jsonArray = new JSONArray("[" + responseStr + "]");

		if (jsonArray != null && jsonArray.length() != 0) {
			JSONObject jsonObject = jsonArray.getJSONObject(0);

			if (jsonObject != null) {
				if (jsonObject.has("desc")) {
					return jsonObject.get("desc").toString();
				}
			}
		}

		return null;
	}

	/**
	 * Each field is copied only when its key is present, so keys missing from the reply leave
	 * NewInfo's defaults in place. An empty reply parses to "[]", and getJSONObject(0) then throws
	 * JSONException.
	 */
	public NewInfo getNewInfo() throws Exception {
		NewInfo newInfo = new NewInfo();

		HttpClient http = new HttpClient();
		String response = http.connect(URLString.newInfoURL());
		String data = "[" + response + "]";
		JSONArray array = new JSONArray(data);

		if (array != null) {
			JSONObject jsonObj = array.getJSONObject(0);

			if (jsonObj != null) {

				if (jsonObj.has("id")) {
					newInfo.setId(StringUtils.removeNullToInt(jsonObj
							.getInt("id")));
				}
				if (jsonObj.has("status")) {
					newInfo.setStatus(StringUtils.removeNullToInt(jsonObj
							.getInt("status")));
				}
				if (jsonObj.has("descr")) {
					newInfo.setDescr(StringUtils.removeAnyTypeStr(jsonObj
							.getString("descr")));
				}
				if (jsonObj.has("descrtxt")) {
					newInfo.setDescrtxt(StringUtils
							.removeAnyTypeStr(jsonObj.getString("descrtxt")));
				}
				if (jsonObj.has("pic")) {
					// The "pic" value is treated as a path and prefixed with a fixed site host to
					// form the full image address stored in img.
					newInfo.setImg("http://www.plantportal.example"
							+ StringUtils
									.removeAnyTypeStr(jsonObj.getString("pic")));
				}
				if (jsonObj.has("title")) {
					newInfo.setTitle(StringUtils.removeAnyTypeStr(jsonObj
							.getString("title")));
				}

			}

		}
		return newInfo;

	}

	/**
	 * 登录调用接口（POST）
	 */
	public Map<String, Object> newLoginCall(String username, String password)
			throws Exception {
		// The result map holds "err" mapped to an ErrMessage when the server reports a "code", and
		// "success" mapped to the parsed UserPlant otherwise. Callers tell the outcomes apart by
		// which key is present.
		Map<String, Object> map = new HashMap<String, Object>();
		HttpPost request = null;
		UserPlant userPlant = null;
		String json = "";
		String url = URLString.accountValidateURL_new();
		request = new HttpPost(url);

		// 填入参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("username", username));
		params.add(new BasicNameValuePair("password", password));

		// Sends the part of BankApp.DATA_LAN from index 5 onward as the "lan" form field.
		// substring throws StringIndexOutOfBoundsException if DATA_LAN is shorter than 5
		// characters. For a 7-character value, the last two characters are sent.
		String lan = BankApp.DATA_LAN.substring(5);
		params.add(new BasicNameValuePair("lan", lan));
		// Form parameters are encoded as UTF-8, so non-ASCII usernames and passwords reach the
		// server unchanged.
		request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

		DefaultHttpClient client = new DefaultHttpClient();
		// Only connection setup is bounded by the 5000 ms timeout; no socket read timeout is set
		// here.
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);

		HttpResponse response = client.execute(request);
		// Any status other than 200 leaves json as the empty string before cleaning, so the body
		// of an error response is never read.
		if (response.getStatusLine().getStatusCode() == 200) {
			json = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
		}
		json = StringUtils.removeAnyTypeStr(json);

		json = "[" + json + "]";
		JSONArray jsonArray = new JSONArray(json);

		if (jsonArray != null) {
			JSONObject jsonObj = jsonArray.getJSONObject(0);
			if (jsonObj != null) {
				if (jsonObj.has("code")) {
					ErrMessage errMsg = new ErrMessage();
					// The error code arrives as a string and is turned into an int by
					// removeNullToInt.
					errMsg.setCode(StringUtils.removeNullToInt(jsonObj
							.getString("code")));
					if (jsonObj.has("desc")) {
						errMsg.setMessage(StringUtils.removeAnyTypeStr(jsonObj
								.getString("desc")));
					}
					map.put("err", errMsg);
				} else {
					// Each account field is optional: absent keys leave UserPlant's defaults.
					// getDouble, getInt and getBoolean throw JSONException when a present value
					// cannot be converted to that type.
					userPlant = new UserPlant();
					if (jsonObj.has("userId")) {
						userPlant.userId = StringUtils
								.removeNullToInt(jsonObj.getString("userId"));
					}
					if (jsonObj.has("username")) {
						userPlant.username = StringUtils
								.removeAnyTypeStr(jsonObj.getString("username"));
					}
					if (jsonObj.has("totalEnergy")) {
						userPlant.totalEnergy = jsonObj.getDouble("totalEnergy");
					}
					if (jsonObj.has("totalEnergyUnit")) {
						userPlant.totalEnergyUnit = jsonObj
								.getString("totalEnergyUnit");
					}
					if (jsonObj.has("todayEnergy")) {
						userPlant.todayEnergy = jsonObj.getDouble("todayEnergy");
					}

					if (jsonObj.has("todayEnergyUnit")) {
						userPlant.todayEnergyUnit = jsonObj
								.getString("todayEnergyUnit");
					}
					if (jsonObj.has("power")) {
						userPlant.power = jsonObj.getDouble("power");
					}

					if (jsonObj.has("powerUnit")) {
						userPlant.powerUnit = jsonObj.getString("powerUnit");
					}
					if (jsonObj.has("co2Reduction")) {
						userPlant.co2Reduction = jsonObj
								.getDouble("co2Reduction");
					}

					if (jsonObj.has("co2ReductionUnit")) {
						userPlant.co2ReductionUnit = jsonObj
								.getString("co2ReductionUnit");
					}
					if (jsonObj.has("revenue")) {
						userPlant.revenue = jsonObj.getDouble("revenue");
					}

					if (jsonObj.has("revenueUnit")) {
						userPlant.revenueUnit = jsonObj.getString("revenueUnit");
					}
					if (jsonObj.has("families")) {
						userPlant.families = jsonObj.getString("families");
					}

					if (jsonObj.has("warnNums")) {
						userPlant.warnNums = jsonObj.getInt("warnNums");
					}

					if (jsonObj.has("hasFault")) {
						userPlant.hasFault = jsonObj.getBoolean("hasFault");
					}
					if (jsonObj.has("isHYUser")) {
						userPlant.isHYUser = jsonObj.getBoolean("isHYUser");
					}

					// Plants must be parsed after every top-level field, because the loop below
					// reassigns jsonObj to each plant object in turn. A top-level field read after
					// this block would come from the last plant.
					if (jsonObj.has("plants")) {
						SimplePlant simplePlant = null;
						JSONArray jsonArray_plants = jsonObj.getJSONArray("plants");

						if (jsonArray_plants != null) {

							for (int i = 0; i < jsonArray_plants.length(); i++) {
								simplePlant = new SimplePlant();
								jsonObj = jsonArray_plants.getJSONObject(i);

								if (jsonObj.has("id")) {
									simplePlant.id = jsonObj.getInt("id");
								}

								if (jsonObj.has("name")) {
									simplePlant.name = jsonObj.getString("name");
								}
								if (jsonObj.has("fullpic")) {
									simplePlant.fullpic = jsonObj
											.getString("fullpic");
								}
								if (jsonObj.has("todayEnergy")) {
									// Plant-level energy and power values are kept as strings,
									// unlike the account-level values, which are read as doubles.
									simplePlant.todayEnergy = jsonObj
											.getString("todayEnergy");
								}
								if (jsonObj.has("power")) {
									simplePlant.power = jsonObj
											.getString("power");
								}
								if (jsonObj.has("totalEnergy")) {
									simplePlant.totalEnergy = jsonObj
											.getString("totalEnergy");
								}

								// Appends to the plantList that UserPlant already holds, so it
								// relies on UserPlant creating that list itself.
								userPlant.plantList.add(simplePlant);
							}
						}

					}
					map.put("success", userPlant);
				}
			} else {
				map = null;
			}
		}
		return map;

	}

	// 网络登陆调用解析
	public UserPlant parserLoginResponse(String responseStr)
			throws AppException {
		UserPlant userPlant = null;

		try {
			JSONArray jsonArray = new JSONArray(responseStr);

			if (jsonArray != null && jsonArray.length() != 0) {
				JSONObject jsonObj = jsonArray.getJSONObject(0);
				if (jsonObj != null) {
					if (jsonObj.has("code")) {
						AppException exception = new AppException(
								jsonObj.get("desc").toString(), 100);
						throw exception;
					}

					userPlant = new UserPlant();
					// getFields returns only public fields, including inherited ones. Every one
					// except plantList needs a same-named key in the reply, because jsonObj.get
					// throws JSONException for a missing key, and that is rethrown as AppException
					// code 200. A JSON null leaves the field at its default.
					Field[] fields = UserPlant.class.getFields();

					for (Field field : fields) {
						String name = field.getName();
						if (name.equals("plantList")) {
							continue;
						}
						Object valueObj = jsonObj.get(name);
						if (!valueObj.equals(JSONObject.NULL)) {
							// Field.set allows only unboxing followed by widening. For example, 12
							// into a double field works, but 12.5 into an int field, or any number
							// into a String field, throws IllegalArgumentException, which is also
							// reported as code 200.
							field.set(userPlant, valueObj);
						}
					}

					// "plants" is required, since getJSONArray throws when the key is missing. An
					// empty array returns the account with whatever plantList UserPlant starts
					// with.
					JSONArray arr = jsonObj.getJSONArray("plants");
					if (arr == null || arr.length() == 0) {
						return userPlant;
					}

					ArrayList<SimplePlant> splantList = new ArrayList<SimplePlant>();

					for (int i = 0; i < arr.length(); i++) {
						SimplePlant plant = new SimplePlant();
						JSONObject temp = arr.getJSONObject(i);
						// Same reflective copy for each plant, but with no name skipped: every
						// public SimplePlant field must appear in every plant object.
						Field[] plantFields = SimplePlant.class.getFields();
						for (Field field : plantFields) {
							String name = field.getName();
							Object valueObj = temp.get(name);
							if (!valueObj.equals(JSONObject.NULL)) {
								field.set(plant, valueObj);
							}
						}
						splantList.add(plant);
					}

					userPlant.plantList = splantList;
				}

				return userPlant;
			}
		} catch (JSONException e) {
			// These three handlers turn parse and reflection failures into AppException code 200,
			// kept apart from server-reported errors, which use code 100.
			AppException exception = new AppException(e.getMessage(), 200);
			throw exception;
		} catch (IllegalArgumentException e) {
			AppException exception = new AppException(e.getMessage(), 200);
			throw exception;
		} catch (IllegalAccessException e) {
			AppException exception = new AppException(e.getMessage(), 200);
			throw exception;
		}

		return null;
	}

	public HashMap<String, Object> accountValidator(String username,
			String password) throws Exception {
		HttpClient http = new HttpClient();
		try {

			String responseStr = http.connect(URLString.accountValidateURL(
					username, password));

			if (responseStr == null) {
				return null;
			}

			JSONArray jsonArray = new JSONArray(responseStr);
			Log.d("", "jsonArray=============" + jsonArray.length());

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				if (jsonObj == null) {
					return null;
				}
				if (jsonObj.has("code")) {
					return null;
				}

				JSONArray arr = jsonObj.getJSONArray("plants");
				for (int j = 0; j < arr.length(); j++) {
					JSONObject temp = jsonArray.getJSONObject(i);

				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Deprecated
	public PlantChat _plantChartData(InputStream is) {
		try {
			String jsonStr = readInputStream(is);
			JSONArray jsonArray = new JSONArray(jsonStr);
			if (jsonArray != null && jsonArray.length() != 0) {
				JSONObject jsonObj;
				jsonObj = jsonArray.getJSONObject(0);
				PlantChat chart = new PlantChat();
				chart.name = jsonObj.getString("name");
				chart.isHasData = jsonObj.getBoolean("isHasData");
				chart.errorDesc = jsonObj.getString("errorDesc");
				chart.serieNo = jsonObj.getString("serieNo");

				JSONArray names_json = jsonObj.getJSONArray("names");
				if (names_json.length() > 0) {
					chart.names = new String[1];
					chart.names[0] = names_json.getString(0);
				}

				JSONArray colors_json = jsonObj.getJSONArray("colors");
				if (colors_json.length() > 0) {
					chart.colors = new String[1];
					chart.colors[0] = colors_json.getString(0);
				}

				JSONArray units_json = jsonObj.getJSONArray("units");
				if (units_json.length() > 0) {
					chart.units = new String[1];
					chart.units[0] = units_json.getString(0);
				}
				return chart;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	public PlantChat plantDayChartData(int id, String date, String freq,
			String type, InputStream is) {

		// The chart is built only from the stream's content. The stream must already hold a JSON
		// array, since no brackets are added here.
		String jsonStr = readInputStream(is);

		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(jsonStr);
			if (jsonArray != null && jsonArray.length() != 0) {
				JSONObject jsonObj = jsonArray.getJSONObject(0);

				PlantChat chart = new PlantChat();
				chart.name = jsonObj.getString("name");
				chart.serieNo = jsonObj.getString("serieNo");
				chart.errorDesc = jsonObj.getString("errorDesc");

				// Every category is copied, so chart.categories has the same length as the JSON
				// array. An empty array gives a zero-length array, not null.
				JSONArray categories_json = jsonObj.getJSONArray("categories");
				chart.categories = new String[categories_json.length()];

				for (int i = 0; i < categories_json.length(); i++) {
					chart.categories[i] = categories_json.getString(i);
				}

				// Data is loaded only when the isHasData value, read as a string, equals "true",
				// and only the first series is used. Otherwise chart.data stays at PlantChat's
				// default and isHasData stays unset.
				if (jsonObj.getString("isHasData").equals("true")) {
					Log.d("", "found data.");
					JSONArray series_json = jsonObj.getJSONArray("series");
					JSONObject seriesObj = series_json.getJSONObject(0);

					chart.isHasData = true;
					JSONArray data_json = seriesObj.getJSONArray("data");
					chart.data = new String[data_json.length()];

					for (int i = 0; i < data_json.length(); i++) {
						// Null points become empty strings rather than being skipped, so each
						// value keeps its index position in the array.
						if (data_json.get(i).equals(JSONObject.NULL)) {
							chart.data[i] = "";
						} else {
							chart.data[i] = data_json.getString(i);
						}
					}
				}
				Log.d("", "chat obj ================" + chart);

				return chart;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Reads the stream line by line with the default charset and joins the lines without
	 * separators. Line breaks are therefore dropped, which does not change JSON structure. Returns
	 * null after a read error. The finally block closes the reader, and with it the stream, on
	 * every path.
	 */
	public String readInputStream(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String line = null;
		StringBuffer buffer = new StringBuffer(0);
		try {
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
			}

			return buffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public PlantUnit readPlantUnitData(int plantId) throws Exception {
		Log.v("readPlantUnitData", plantId + "," + BankApp.DATA_LAN);

		// 优先使用缓存的json，没有缓存时从网络获取
		String responseStr = null;
		// The cache key combines plantId with DATA_LAN, so after a language change the first call
		// fetches from the network instead of reusing another language's text.
		String value = BankApp.getStoreValue("PlantUnits_json" + plantId
				+ BankApp.DATA_LAN);
		if (value != null && !value.equals("")) {
			responseStr = value;
		} else {
			HttpClient http = new HttpClient();
			responseStr = http.connect(URLString.plantUnitsURLStr(plantId));
		}

		Gson gson = new Gson();
		// Gson returns null for a null string, so a null reply gives a null PlantUnit without an
		// exception. Malformed text makes Gson throw.
		PlantUnit plantUnit = gson.fromJson(responseStr, PlantUnit.class);

		if (responseStr != null) {
			// Runs for cached and freshly fetched replies alike, so the stored time is renewed on
			// every call that has a reply. The time key has no language suffix, while the JSON key
			// does.
			BankApp.storeValue("PlantUnits" + plantId, System
					.currentTimeMillis()
					+ "");
			BankApp.storeValue("PlantUnits_json" + plantId + BankApp.DATA_LAN,
					responseStr);
		}

		return plantUnit;
	}

	/**
	 * Expects jsonkey to name both a stored time value in BankApp and a private app file opened
	 * with openFileInput. It returns the file's text only while that time is recent enough, and
	 * null otherwise, so the caller knows to fetch again.
	 */
	public String getCacheJsonData(String jsonkey) {
		Log.v("fileName", jsonkey);
		String storeTimeStr = BankApp.getStoreValue(jsonkey);
		String resultStr = null;
		if (storeTimeStr.trim().equals("")) {
			return resultStr;
		}

		// 10分钟刷新一次
		long time = System.currentTimeMillis() - Long.parseLong(storeTimeStr);
		boolean timeFlag = time < BankApp.TEN_MIN;

		if (timeFlag) {
			try {
				FileInputStream fis = BankApp.Instance.openFileInput(jsonkey);
				resultStr = readInputStream(fis);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				resultStr = null;
			}

			// A missing file, an unreadable file, or content that is empty or whitespace all give
			// null, so the caller never receives a blank string as cached data.
			if (resultStr == null || resultStr.trim().equals("")) {
				resultStr = null;
			}
		} else {
			resultStr = null;
		}

		return resultStr;
	}

	/**
	 * The reply is parsed directly as a JSON object, without bracket wrapping. A null reply
	 * returns null. Each of the four fields is optional; getInt throws if "id" or "errorCode" is
	 * present but not numeric.
	 */
	public FaultInfo getFaultInfo(int plantId, int deviceId) throws Exception {
		FaultInfo mInfo = null;
		HttpClient client = new HttpClient();
		String url = URLString.getFaultUrl(plantId, deviceId);
		String res = client.connect(url);
		if (res != null) {
			JSONObject jsonObject = new JSONObject(res);
			if (jsonObject != null) {
				mInfo = new FaultInfo();

				if (jsonObject.has("id")) {
					mInfo.setId(jsonObject.getInt("id"));
				}
				if (jsonObject.has("errorCode")) {
					mInfo.setErrorCode(jsonObject.getInt("errorCode"));
				}
				if (jsonObject.has("desc")) {
					mInfo.setDesc(jsonObject.getString("desc"));
				}
				if (jsonObject.has("detailDesc")) {
					mInfo.setDetailDesc(jsonObject.getString("detailDesc"));
				}
			}
		}
		return mInfo;
	}

	/**
	 * 得到电站下设备的信息（最多3个）
	 */
	public Map<String, Object> getPlantDevices(int pid) throws Exception {
		// The result map holds "err" mapped to the server's desc text, or "scuess" mapped to the
		// UnitDevice. Callers must use that exact spelling to find the success entry.
		Map<String, Object> map = new HashMap<String, Object>();
		HttpClient http = new HttpClient();
		String url = URLString.plantURL(pid);
		String temp = http.connect(url);
		temp = "[" + temp + "]";

		JSONArray array = new JSONArray(temp);

		JSONObject jsonObj = array.getJSONObject(0);
		if (jsonObj != null) {

			if (jsonObj.has("code")) {
				map.put("err", jsonObj.getString("desc"));
			} else {

				UnitDevice unitDevice = new UnitDevice();
				if (jsonObj.has("pid")) {
					unitDevice.unitId = jsonObj.getInt("pid");
				}
				if (jsonObj.has("name")) {
					unitDevice.name = jsonObj.getString("name");
				}

				if (jsonObj.has("devices")) {
					JSONArray jsonArray_devices = jsonObj.getJSONArray("devices");
					if (jsonArray_devices != null) {
						// Caps the device list at three. For example, 5 devices in the reply give
						// 3 entries, 2 give 2, and an empty array gives none.
						int len = (jsonArray_devices.length() >= 3) ? 3 : jsonArray_devices
								.length();
						for (int j = 0; j < len; j++) {

							// Reassigns jsonObj to each device, which is why "pid" and "name" are
							// read before this loop.
							jsonObj = jsonArray_devices.getJSONObject(j);
							MyPlantInfo info = new MyPlantInfo();

							// The plant id comes from the method argument, not from the device
							// JSON.
							info.pid = pid;

							if (jsonObj.has("deviceId")) {
								info.deviceId = jsonObj.getInt("deviceId");
							}
							if (jsonObj.has("deviceName")) {
								info.deviceName = jsonObj
										.getString("deviceName");
							}
							if (jsonObj.has("deviceModel")) {
								info.deviceModel = jsonObj
										.getString("deviceModel");
							}
							if (jsonObj.has("deviceType")) {
								info.deviceType = jsonObj
										.getString("deviceType");
							}
							if (jsonObj.has("workStatus")) {
								info.workStatus = jsonObj
										.getInt("workStatus");
							}
							if (jsonObj.has("address")) {
								info.address = jsonObj.getString("address");
							}
							if (jsonObj.has("displayField")) {
								info.displayField = jsonObj
										.getString("displayField");
							}
							if (jsonObj.has("pic")) {
								info.pic = jsonObj.getString("pic");
							}
							if (jsonObj.has("lastUpdatedTime")) {
								info.lastUpdatedTime = jsonObj
										.getString("lastUpdatedTime");
							}
							if (jsonObj.has("hasFault")) {
								info.hasFault = jsonObj
										.getBoolean("hasFault");
							}
							if (jsonObj.has("dayEnergy")) {
								info.dayEnergy = jsonObj
										.getDouble("dayEnergy");
							}
							if (jsonObj.has("dayEnergyUnit")) {
								info.dayEnergyUnit = jsonObj
										.getString("dayEnergyUnit");
							}
							if (jsonObj.has("totalEnergy")) {
								info.totalEnergy = jsonObj
										.getDouble("totalEnergy");
							}
							if (jsonObj.has("totalEnergyUnit")) {
								info.totalEnergyUnit = jsonObj
										.getString("totalEnergyUnit");
							}

							unitDevice.myunits.add(info);
						}
					}
				}

				map.put("scuess", unitDevice);
			}

		} else {
			map = null;
		}
		return map;
	}

	/**
	 * Copies the reply into a PlantInfo by reflection over getDeclaredFields, which includes
	 * non-public and static fields. Each declared field name must be a key in the reply, or
	 * jsonObj.get throws. Every exception, reflection failures included, is rethrown as
	 * AppException code 200. A reply with "code" gives null.
	 */
	private PlantInfo readPlantInfoData(String value) throws AppException {

		try {
			String responseStr = "[" + value + "]";
			JSONArray jsonArray = new JSONArray(responseStr);

			if (jsonArray != null && jsonArray.length() != 0) {
				JSONObject jsonObj = jsonArray.getJSONObject(0);

				if (jsonObj.has("code")) {
					return null;
				}
				PlantInfo plantInfo = new PlantInfo();
				Field[] fields = PlantInfo.class.getDeclaredFields();

				for (Field field : fields) {
					String name = field.getName();
					Object valueObj = jsonObj.get(name);
					if (!valueObj.equals(JSONObject.NULL)) {
						field.set(plantInfo, valueObj);
					}
				}
				return plantInfo;
			}

		} catch (Exception e) {
			AppException exception = new AppException(e.getMessage(), 200);
			throw exception;
		}
		return null;
	}

	public UnitDevice readUnitDeviceData(int unitId) throws Exception {
		// 获取Key
		String storeKey = "UnitDevices" + unitId + BankApp.DATA_LAN;
		HttpClient http = new HttpClient();
		// The reply is cached under a key of unit id plus DATA_LAN: the current time goes to the
		// BankApp store and the text goes to a file. This happens before the error check, so an
		// error reply is cached too.
		String responseStr = http.connect(URLString.unitDevicesURLStr(unitId));

		if (responseStr != null && !responseStr.trim().equals("")) {
			// 更新storeKey 系统缓存，存储当前系统时间
			BankApp.storeValue(storeKey, System.currentTimeMillis() + "");
			// 更新缓存数据
			FileUtils.storeDataAsFile(storeKey, responseStr);
		}

		// A null reply becomes "[null]", and getJSONObject(0) below then throws JSONException.
		JSONArray array = new JSONArray("[" + responseStr + "]");

		if (array.length() == 0) {
			return null;
		}

		if (array.getJSONObject(0).has("code")) {

			return null;
		}

		Gson gson = new Gson();
		// Gson maps the raw reply onto UnitDevice by matching JSON keys to field names; keys with
		// no matching field are ignored.
		UnitDevice unitDevice = gson.fromJson(responseStr, UnitDevice.class);

		return unitDevice;
	}

	public DeviceInfo1 readDeviceInfoData(int deviceId) throws Exception {
		// 获取Key
		String storeKey = "Deviceinfov2" + deviceId + BankApp.DATA_LAN;

		// Uses the "Deviceinfov2" cache key and passes null as the second URL argument.
		String url = URLString.deviceinfoURLStr(deviceId, null);
		HttpClient http = new HttpClient();
		String responseStr = http.connect(url);

		if (responseStr != null && !responseStr.trim().equals("")) {
			// 更新storeKey 系统缓存，存储当前系统时间
			BankApp.storeValue(storeKey, System.currentTimeMillis() + "");
			// 更新缓存数据
			FileUtils.storeDataAsFile(storeKey, responseStr);
		}

		JSONArray array = new JSONArray("[" + responseStr + "]");

		if (array == null || array.length() == 0) {
			return null;
		}

		JSONObject jsonObj = array.getJSONObject(0);
		if (jsonObj.has("code")) {
			return null;
		}
		DeviceInfo1 deviceInfo = new DeviceInfo1();
		// Each scalar device field is optional and is read as a string, except deviceId, for which
		// getInt throws if the value is not numeric.
		if (jsonObj.has("address")) {
			deviceInfo.address = jsonObj.getString("address");
		}
		if (jsonObj.has("deviceId")) {
			deviceInfo.deviceId = jsonObj.getInt("deviceId");
		}
		if (jsonObj.has("deviceModel")) {
			deviceInfo.deviceModel = jsonObj.getString("deviceModel");
		}
		if (jsonObj.has("deviceName")) {
			deviceInfo.deviceName = jsonObj.getString("deviceName");
		}
		if (jsonObj.has("deviceTypeCode")) {
			deviceInfo.deviceTypeCode = jsonObj.getString("deviceTypeCode");
		}
		if (jsonObj.has("lastUpdateTime")) {
			deviceInfo.lastUpdateTime = jsonObj.getString("lastUpdateTime");
		}
		if (jsonObj.has("hasChart")) {
			deviceInfo.hasChart = jsonObj.getString("hasChart");
		}

		if (jsonObj.has("deviceType")) {
			deviceInfo.deviceType = jsonObj.getString("deviceType");
		}
		if (jsonObj.has("workStatus")) {
			deviceInfo.workStatus = jsonObj.getString("workStatus");
		}

		if (jsonObj.has("faultCode")) {
			deviceInfo.faultCode = jsonObj.getString("faultCode");
		}
		if (jsonObj.has("faultData1")) {
			// The JSON key "faultData1" goes into the field spelled faultdata1.
			deviceInfo.faultdata1 = jsonObj.getString("faultData1");
		}
		if (jsonObj.has("displayField")) {
			// Each displayField entry becomes an InfoItem with optional name, value and unit.
			// Entries are appended to the list DeviceInfo1 already holds, in reply order.
			JSONArray jsonArray_displayField = jsonObj.getJSONArray("displayField");
			for (int i = 0; i < jsonArray_displayField.length(); i++) {
				InfoItem tempInfo = new InfoItem();
				JSONObject itemObj = jsonArray_displayField.getJSONObject(i);
				if (itemObj.has("name")) {
					tempInfo.name = itemObj.getString("name");
				}
				if (itemObj.has("value")) {
					tempInfo.value = itemObj.getString("value");
				}

				if (itemObj.has("unit")) {
					tempInfo.unit = itemObj.getString("unit");
				}
				deviceInfo.displayField.add(tempInfo);
			}
		}

		if (jsonObj.has("datas")) {
			// Each "datas" entry becomes a MonitorData appended in reply order. monitorCode is
			// read as an int, and every other value as a string.
			JSONArray jsonArray_datas = jsonObj.getJSONArray("datas");
			for (int i = 0; i < jsonArray_datas.length(); i++) {
				MonitorData temp = new MonitorData();
				JSONObject itemObj = jsonArray_datas.getJSONObject(i);
				if (itemObj.has("hasChart")) {
					temp.hasChart = itemObj.getString("hasChart");
				}
				if (itemObj.has("isEmpty")) {
					temp.isEmpty = itemObj.getString("isEmpty");
				}
				if (itemObj.has("monitorCode")) {
					temp.monitorCode = itemObj.getInt("monitorCode");
				}
				if (itemObj.has("monitorName")) {
					temp.monitorName = itemObj.getString("monitorName");
				}
				if (itemObj.has("monitorValue")) {
					temp.monitorValue = itemObj.getString("monitorValue");
				}

				deviceInfo.datas.add(temp);
			}
		}

		return deviceInfo;
	}

	/**
	 * The stream must already contain a JSON array. Keys "name", "isHasData", "errorDesc",
	 * "serieNo", "names", "colors", "units", "categories" and "series" are required. Only the
	 * first entry of names, colors, units and series is kept. An empty series array leaves
	 * chart.series at Chart's default.
	 */
	public Chart readDeviceChatData(InputStream is) throws Exception {

		String responseStr = readInputStream(is);

		JSONArray jsonArray = new JSONArray(responseStr);

		if (jsonArray != null && jsonArray.length() != 0) {

			JSONObject jsonObj = jsonArray.getJSONObject(0);

			if (jsonObj.has("code")) {
				return null;
			}

			Chart chart = new Chart();
			chart.name = jsonObj.getString("name");
			chart.isHasData = jsonObj.getBoolean("isHasData");
			chart.errorDesc = jsonObj.getString("errorDesc");
			Log.d(">>>>>>>>>", "---------------chat.errorDesc---------------"
					+ chart.errorDesc);
			chart.serieNo = jsonObj.getString("serieNo");

			JSONArray names_json = jsonObj.getJSONArray("names");
			if (names_json.length() > 0) {
				chart.names = new String[1];
				chart.names[0] = names_json.getString(0);
			}

			JSONArray colors_json = jsonObj.getJSONArray("colors");
			if (colors_json.length() > 0) {
				chart.colors = new String[1];
				chart.colors[0] = colors_json.getString(0);
			}

			JSONArray units_json = jsonObj.getJSONArray("units");
			if (units_json.length() > 0) {
				chart.units = new String[1];
				chart.units[0] = units_json.getString(0);
			}

			JSONArray categories_json = jsonObj.getJSONArray("categories");
			chart.categories = new String[categories_json.length()];

			for (int i = 0; i < categories_json.length(); i++) {
				if (categories_json.get(i).equals(JSONObject.NULL)) {
					chart.categories[i] = "";
				} else {
					// Non-null categories are turned into text with + "", so numeric labels work
					// too; for example 5 becomes "5".
					chart.categories[i] = categories_json.get(i) + "";
				}
			}

			JSONArray series_json = jsonObj.getJSONArray("series");
			Log.d(">>>>>>>>>", "---------------chat.series---------------"
					+ series_json + "---length()---" + series_json.length());
			if (series_json.length() > 0) {
				JSONObject seriesObj = series_json.getJSONObject(0);
				Series series = new Series();
				series.name = seriesObj.getString("name");
				series.color = seriesObj.getString("color");
				series.type = seriesObj.getString("type");
				series.yAxis = seriesObj.getString("yAxis");
				// Each series needs "name", "color", "type", "yAxis", "max" and "data". There is
				// no optional "min" here, unlike _readCommonChatData.
				series.max = seriesObj.getDouble("max");

				JSONArray data_json = seriesObj.getJSONArray("data");
				series.data = new String[data_json.length()];

				for (int i = 0; i < data_json.length(); i++) {
					if (data_json.get(i).equals(JSONObject.NULL)) {
						series.data[i] = "";
					} else {
						series.data[i] = data_json.get(i) + "";
					}
				}

				chart.series = series;
				Log.d("", "chat information;" + chart);
			}

			return chart;

		} else {
			return null;
		}
	}

	public Chart readAllPlantMonthDayChart(int userId, String startDate,
			String endDate, String type) throws Exception {
		// Every chart reader below follows one pattern: build the URL for its scope (all plants,
		// one plant, device or monitor) and period, fetch it, and hand the text to
		// _readCommonChatData. Each therefore returns null when the server replies with "code".
		String monthDayChartPath = URLString.AllPlantMonthDayChart(userId,
				startDate, endDate, type);
		HttpClient http = new HttpClient();
		String responseStr = http.connect(monthDayChartPath);
		return _readCommonChatData(responseStr);

	}

	public Chart readPlantMonthDayChart(int plantId, String startDate,
			String endDate, String type) throws Exception {
		String monthDayChartPath = URLString.PlantMonthDayChart(plantId,
				startDate, endDate, type);
		HttpClient http = new HttpClient();
		String responseStr = http.connect(monthDayChartPath);

		return _readCommonChatData(responseStr);

	}

	public Chart readPlantDayChart(int plantId, String startDate, String endDate,
			String type) throws Exception {
		String dayChartPath = URLString.plantDayChartURLStr(plantId, startDate,
				endDate, type);
		HttpClient http = new HttpClient();
		String responseStr = http.connect(dayChartPath);

		return _readCommonChatData(responseStr);

	}

	public Chart readAllPlantDayChart(int userId, String startDate,
			String endDate, String type) throws Exception {
		String responseStr = null;
		// When checkStoreTimeRefresh says no refresh is due, the method first tries a cached file
		// for "AllPlantDayChart".
		boolean chartDataRefresh = BankApp
				.checkStoreTimeRefresh("AllPlantDayChart");
		if (!chartDataRefresh) {
			String storeTime = BankApp
					.getStoreValue("AllPlantDayChart");
			// The file name is the stored "AllPlantDayChart" value appended to itself, because
			// storeTime holds that same value read a second time.
			responseStr = FileUtils.readDataFromFile(BankApp
					.getStoreValue("AllPlantDayChart")
					+ storeTime);
		}

		// If the cached text is missing or empty, or a refresh is due, the chart is fetched from
		// the network.
		if (responseStr == null || responseStr.equals("")) {
			String monthDayChartPath = URLString.AllPlantDayChart(userId,
					startDate, endDate, type);
			HttpClient http = new HttpClient();
			responseStr = http.connect(monthDayChartPath);
		}

		return _readCommonChatData(responseStr);

	}

	public Chart readAllPlantYearMMChart(int userId, String startDate,
			String endDate, String type) throws Exception {
		String yearMMChartPath = URLString.AllPlantYearMMChart(userId,
				startDate, endDate, type);
		HttpClient http = new HttpClient();
		String responseStr = http.connect(yearMMChartPath);
		return _readCommonChatData(responseStr);

	}

	public Chart readPlantYearMMChart(int plantId, String startDate,
			String endDate, String type) throws Exception {
		String yearMMChartPath = URLString.PlantYearMMChart(plantId, startDate,
				endDate, type);
		HttpClient http = new HttpClient();
		String responseStr = http.connect(yearMMChartPath);
		return _readCommonChatData(responseStr);

	}

	public Chart readAllPlantYearChart(int userId, String type)
			throws Exception {
		String yearChartPath = URLString.AllPlantYearChart(userId, type);
		HttpClient http = new HttpClient();
		String responseStr = http.connect(yearChartPath);
		return _readCommonChatData(responseStr);

	}

	public Chart readPlantYearChart(int plantId, String type)
			throws Exception {
		String yearChartPath = URLString.PlantYearChart(plantId, type);
		HttpClient http = new HttpClient();
		String responseStr = http.connect(yearChartPath);
		return _readCommonChatData(responseStr);

	}

	public Chart readDeviceDayChart(int deviceId, String startDate,
			String endDate, String type) throws Exception {
		String daychartpath = URLString.DeviceDayChart(deviceId, startDate,
				endDate, type);

		Log.e("readDeviceDayChart", daychartpath + "");

		HttpClient http = new HttpClient();
		String responseStr = http.connect(daychartpath);
		return _readCommonChatData(responseStr);

	}

	public String readDeviceDayChartForJson(int deviceId, String startDate,
			String endDate, String type) throws Exception {
		String daychartpath = URLString.DeviceDayChart(deviceId, startDate,
				endDate, type);

		Log.e("readDeviceDayChart", daychartpath + "");

		HttpClient http = new HttpClient();
		String responseStr = http.connect(daychartpath);
		return responseStr;

	}

	public Chart readDeviceMonthDayChart(int deviceId, String startDate,
			String endDate, String type) throws Exception {
		String monthDayChartUrl = URLString.DeviceMonthDayChart(deviceId,
				startDate, endDate, type);

		Log.e("readDeviceMonthDayChart", monthDayChartUrl + "");

		HttpClient http = new HttpClient();
		String responseStr = http.connect(monthDayChartUrl);

		return _readCommonChatData(responseStr);

	}

	public String readDeviceMonthDayChartForJson(int deviceId, String startDate,
			String endDate, String type) throws Exception {
		String monthDayChartUrl = URLString.DeviceMonthDayChart(deviceId,
				startDate, endDate, type);

		Log.e("readDeviceMonthDayChart", monthDayChartUrl + "");

		HttpClient http = new HttpClient();
		String responseStr = http.connect(monthDayChartUrl);

		return responseStr;

	}

	public Chart readDeviceYearChart(int deviceId, String type)
			throws Exception {
		String yearChartUrl = URLString.DeviceYearChart(deviceId, type);

		Log.e("readDeviceYearChart", yearChartUrl + "");

		HttpClient http = new HttpClient();
		String responseStr = http.connect(yearChartUrl);
		return _readCommonChatData(responseStr);

	}

	public String readDeviceYearChartForJson(int deviceId, String type)
			throws Exception {
		String yearChartUrl = URLString.DeviceYearChart(deviceId, type);

		Log.e("readDeviceYearChart", yearChartUrl + "");

		HttpClient http = new HttpClient();
		String responseStr = http.connect(yearChartUrl);
		return responseStr;

	}

	public Chart readDeviceYearMMChart(int deviceId, String startDate,
			String endDate, String type) throws Exception {
		String yearMMChartUrl = URLString.DeviceYearMMChart(deviceId, startDate,
				endDate, type);

		Log.e("readDeviceYearMMChart", yearMMChartUrl + "");

		HttpClient http = new HttpClient();
		String responseStr = http.connect(yearMMChartUrl);

		return _readCommonChatData(responseStr);

	}

	public String readDeviceYearMMChartForJson(int deviceId, String startDate,
			String endDate, String type) throws Exception {
		String yearMMChartUrl = URLString.DeviceYearMMChart(deviceId, startDate,
				endDate, type);

		Log.e("readDeviceYearMMChart", yearMMChartUrl + "");

		HttpClient http = new HttpClient();
		String responseStr = http.connect(yearMMChartUrl);

		return responseStr;

	}

	public Chart readMonitorDayChart(int deviceId, String startDate,
			String endDate, String type, int monitorCode) throws Exception {
		// Same as the device day chart, with monitorCode added to pick one monitored value's
		// series.
		String daychartpath = URLString.MonitorDayChart(deviceId, startDate,
				endDate, type, monitorCode);
		HttpClient http = new HttpClient();
		String responseStr = http.connect(daychartpath);
		return _readCommonChatData(responseStr);

	}

	public Chart _readCommonChatData(String responseStr) throws Exception {
		// A null reply becomes "[null]", so getJSONObject throws JSONException. Only an empty
		// reply reaches the else branch and returns null.
		JSONArray jsonArray = new JSONArray("[" + responseStr + "]");

		if (jsonArray != null && jsonArray.length() != 0) {

			JSONObject jsonObj = jsonArray.getJSONObject(0);

			if (jsonObj.has("code")) {
				return null;
			}

			Chart chart = new Chart();
			// "name", "isHasData", "errorDesc", "serieNo", "names", "colors", "units",
			// "categories" and "series" are required; getString, getBoolean and getJSONArray throw
			// when any is missing.
			chart.name = jsonObj.getString("name");
			chart.isHasData = jsonObj.getBoolean("isHasData");
			chart.errorDesc = jsonObj.getString("errorDesc");
			chart.serieNo = jsonObj.getString("serieNo");

			JSONArray names_json = jsonObj.getJSONArray("names");
			// Only the first entry is kept, so chart.names, chart.colors and chart.units are
			// either left unset or hold exactly one element.
			if (names_json != null && names_json.length() > 0) {
				chart.names = new String[1];
				chart.names[0] = names_json.getString(0);
			}

			JSONArray colors_json = jsonObj.getJSONArray("colors");
			if (colors_json != null && colors_json.length() > 0) {
				chart.colors = new String[1];
				chart.colors[0] = colors_json.getString(0);
			}

			JSONArray units_json = jsonObj.getJSONArray("units");
			if (units_json != null && units_json.length() > 0) {
				chart.units = new String[1];
				chart.units[0] = units_json.getString(0);
			}

			JSONArray categories_json = jsonObj.getJSONArray("categories");
			if (categories_json != null) {

				chart.categories = new String[categories_json.length()];

				for (int i = 0; i < categories_json.length(); i++) {
					if (categories_json.get(i).equals(JSONObject.NULL)) {
						chart.categories[i] = "";
					} else {
						String temp = categories_json.get(i) + "";
						// Keeps only the text before the first slash. For example, "05/08" becomes
						// "05", while "2014" stays "2014".
						int n = temp.indexOf("/");
						if (n == -1) {
							chart.categories[i] = temp;
						} else {
							// 形如05/08的分类只保留斜杠前的部分
							temp = temp.substring(0, temp.indexOf("/"));
							chart.categories[i] = temp;
						}

					}
				}

			}

			JSONArray series_json = jsonObj.getJSONArray("series");
			if (series_json != null && series_json.length() > 0) {
				// A JSON null as the first series makes the whole chart null. This differs from an
				// empty series array, which gets the placeholder below.
				if (series_json.isNull(0)) {
					return null;
				}
				JSONObject seriesObj = series_json.getJSONObject(0);
				Series series = new Series();
				series.name = seriesObj.getString("name");
				series.color = seriesObj.getString("color");
				series.type = seriesObj.getString("type");
				series.yAxis = seriesObj.getString("yAxis");
				series.max = seriesObj.getDouble("max");

				// "min" is optional; without it series.min keeps Series' default.
				if (seriesObj.has("min")) {
					series.min = seriesObj.getDouble("min");
				}

				JSONArray data_json = seriesObj.getJSONArray("data");
				series.data = new String[data_json.length()];

				for (int i = 0; i < data_json.length(); i++) {
					if (data_json.get(i).equals(JSONObject.NULL)) {
						series.data[i] = "";
					} else {
						series.data[i] = data_json.get(i) + "";
					}
				}

				chart.series = series;
			} else {
				// With no series, a placeholder series is built with empty labels, yAxis "0", max
				// and min 0, and 7 * 24 = 168 empty data points. Chart code therefore still finds
				// a data array to draw.
				Series series = new Series();
				series.name = "";
				series.color = "";
				series.type = "";
				series.yAxis = "0";
				series.max = 0;

				series.min = 0;

				series.data = new String[7 * 24];
				for (int i = 0, len = series.data.length; i < len; i++) {
					series.data[i] = "";
				}

				chart.series = series;
			}
			// Both branches above assign chart.series, so this guard ensures callers never see a
			// null series on a returned chart.
			if (chart.series == null) {
				chart.series = new Series();
			}
			return chart;

		} else {
			return null;
		}
	}

	public AllPlantInfo readAllPlantInfoData(String plantInfoJson)
			throws Exception {

		// Unlike the chart readers, the input is not wrapped, so plantInfoJson must already be
		// JSON array text. The ten account keys and the "plants" array are required.
		JSONArray jsonArray = new JSONArray(plantInfoJson);

		if (jsonArray == null || jsonArray.length() == 0) {
			return null;
		}

		JSONObject jsonObj = jsonArray.getJSONObject(0);
		if (jsonObj.has("code")) {
			return null;
		}

		AllPlantInfo allPlantInfo = new AllPlantInfo();
		allPlantInfo.userId = jsonObj.getString("userId");
		allPlantInfo.username = jsonObj.getString("username");
		allPlantInfo.totalEnergy = jsonObj.getString("totalEnergy");
		allPlantInfo.totalEnergyUnit = jsonObj.getString("totalEnergyUnit");
		allPlantInfo.todayEnergy = jsonObj.getString("todayEnergy");
		allPlantInfo.todayEnergyUnit = jsonObj.getString("todayEnergyUnit");
		allPlantInfo.power = jsonObj.getString("power");
		allPlantInfo.powerUnit = jsonObj.getString("powerUnit");
		allPlantInfo.co2Reduction = jsonObj.getString("co2Reduction");
		allPlantInfo.co2ReductionUnit = jsonObj.getString("co2ReductionUnit");

		JSONArray jsonArray_plants = jsonObj.getJSONArray("plants");

		allPlantInfo.plantInfo = new ArrayList<PlantInfo>();

		for (int i = 0; i < jsonArray_plants.length(); i++) {
			JSONObject plantObj = jsonArray_plants.getJSONObject(i);
			PlantInfo plantInfo = new PlantInfo();

			// Plant keys map to different field names: "id" to pId, "fullpic" to pic, and "power"
			// to designPower. All six keys are required in every plant object.
			plantInfo.pId = plantObj.getInt("id");
			plantInfo.name = plantObj.getString("name");
			plantInfo.pic = plantObj.getString("fullpic");
			plantInfo.todayEnergy = plantObj.getDouble("todayEnergy");
			plantInfo.designPower = plantObj.getDouble("power");
			plantInfo.totalEnergy = plantObj.getDouble("totalEnergy");

			Log.i("-------------", "-------plantinfo object-----" + i + "--"
					+ plantInfo.hashCode());
			allPlantInfo.plantInfo.add(plantInfo);
		}

		Log.d("", "AllPlantInfo information;" + allPlantInfo);

		return allPlantInfo;

	}

	public HashMap<String, Bitmap> downloadBitmap(
			HashMap<String, String> pathMap) {
		// Downloads each path in pathMap in turn and decodes it. The result uses the same keys as
		// the input. BitmapFactory.decodeStream returns null for data it cannot decode, so entries
		// may map to null.
		Bitmap bitmap = null;
		HashMap<String, Bitmap> resultMap = new HashMap<String, Bitmap>();
		HttpClient http = new HttpClient();
		for (Map.Entry entry : pathMap.entrySet()) {
			InputStream imageStream = http.downloadBitmapToStream((String) entry
					.getValue());

			bitmap = BitmapFactory.decodeStream(imageStream);

			resultMap.put((String) entry.getKey(), bitmap);

		}
		return resultMap;
	}

	public HashMap<String, Object> readUserErrorLogsData(int plant_id,
			int page, int pageSize, String faultType, boolean isPlantError)
			throws Exception {
		// 获取Key
		String storeKey = "";

		// The cache key joins prefix, plant id, page, page size and fault type with no separator.
		// For example, plant 12, page 1, size 15 and type "3" give "planterrorlist121153", and the
		// reply is stored under that key even when it is an error reply.
		String url = null;
		if (isPlantError) {
			storeKey += "planterrorlist" + plant_id + page + pageSize
					+ faultType;
			url = URLString
					.plantErrorInfoURL(plant_id, page, pageSize, faultType);
		} else {
			storeKey += "errorlist" + plant_id + page + pageSize + faultType;
			url = URLString.errorInfoURL(plant_id, page, pageSize, faultType);
		}

		Log.d("", "readUserErrorLogsData." + isPlantError);

		HttpClient http = new HttpClient();
		String responseStr = http.connect(url);

		if (responseStr != null && !responseStr.trim().equals("")) {
			// 更新storeKey 系统缓存，存储当前系统时间
			BankApp.storeValue(storeKey, System.currentTimeMillis() + "");
			// 更新缓存数据
			FileUtils.storeDataAsFile(storeKey, responseStr);
		}

		Log.d("", "JSON Url " + url);

		JSONArray array = new JSONArray("[" + responseStr + "]");

		if (array == null || array.length() == 0) {
			return null;
		}

		JSONObject jsonObj = array.getJSONObject(0);

		if (jsonObj.has("code")) {
			return null;
		}

		// "faults" is required. An empty list returns null, so no page count is reported for that
		// query either.
		JSONArray jsArray = jsonObj.getJSONArray("faults");
		if (jsArray.length() == 0) {
			return null;
		}

		HashMap<String, Object> mapData = new HashMap<String, Object>();

		int totalCount = jsonObj.getInt("totalpagecount");
		Log.d("", "totalCount=" + totalCount);
		// A total page count of 0 is reported as 1. For example, a reply with "totalpagecount": 0
		// stores 1, while 4 stores 4.
		mapData.put("totalpagecount", totalCount == 0 ? 1 : totalCount);

		ArrayList<ErrorLog> arrayList = new ArrayList<ErrorLog>();
		for (int i = 0; i < jsArray.length(); i++) {
			ErrorLog errorLog = new ErrorLog();
			JSONObject faultObj = jsArray.getJSONObject(i);
			Field[] fields = ErrorLog.class.getFields();

			for (Field field : fields) {
				// Unlike parserLoginResponse, a missing or null key is skipped rather than fatal,
				// so ErrorLog fields absent from a fault keep their defaults.
				if (faultObj.has(field.getName())
						&& !faultObj.get(field.getName())
								.equals(JSONObject.NULL)) {
					field.set(errorLog, faultObj.get(field.getName()));
				}
			}

			arrayList.add(errorLog);
		}

		mapData.put("LOG_DATA_LIST", arrayList);

		return mapData;
	}

	/**
	 * 获取所有类型的日志
	 * 
	 * @param faultTypeMap
	 *            日志类型
	 * @param plant_id
	 *            电站id
	 * @param isPlantError
	 *            是否为电站日志
	 * @return All logs
	 */
	public HashMap<String, Object> downloadAllTypeLogs(
			HashMap<Integer, String> faultTypeMap, int plant_id,
			boolean isPlantError) throws Exception {
		// The result map holds "LOG_DATA_TYPE", mapping each fault-type key to its first page of
		// logs, and "LOG_PAGECOUNT_TYPE", mapping the same key to that type's page count.
		HashMap<String, Object> map = new HashMap<String, Object>();

		HashMap<Integer, ArrayList<ErrorLog>> logMap = new HashMap<Integer, ArrayList<ErrorLog>>();
		/**
		 * 日志 - name:num
		 */
		Set<Map.Entry<Integer, String>> typeSet = faultTypeMap.entrySet();
		/**
		 * 分页 name:pageCount
		 */
		HashMap<Integer, Integer> pageCountMap = new HashMap<Integer, Integer>();

		for (Map.Entry<Integer, String> entry : typeSet) {
			// 获取具体日志信息
			HashMap<String, Object> mapData = readUserErrorLogsData(plant_id, 1,
					15, entry.getValue(), isPlantError);

			Log.d("", "get mapData1 " + (mapData == null) + "," + "type "
					+ entry.getKey() + "=" + entry.getValue());

			// Types whose query returned null (server error, empty reply or no faults) are left
			// out of both maps, so callers must treat a missing key as having no logs.
			if (mapData != null && mapData.containsKey("LOG_DATA_LIST")) {
				@SuppressWarnings("unchecked")
				ArrayList<ErrorLog> logList = (ArrayList<ErrorLog>) mapData
						.get("LOG_DATA_LIST");
				logMap.put(entry.getKey(), logList);
			}

			if (mapData != null && mapData.containsKey("totalpagecount")) {
				pageCountMap.put(entry.getKey(),
						(Integer) mapData.get("totalpagecount"));
			}
		}

		map.put("LOG_DATA_TYPE", logMap);
		map.put("LOG_PAGECOUNT_TYPE", pageCountMap);

		return map;
	}

}
