/*
 * Parses a config response into a map of strings and keeps two values for checking it afterwards:
 * verifyData, built from the entries of the "cm" object, and sign, taken from "s". parse fills the
 * map from the "cm" entries, then adds "code" and "cnf_ver". It returns null for empty input. Read
 * getVerifyData and getSign only after parse, because both fields are set while parsing.
 */
package app.netconfig;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.ParserBase;

import org.json.JSONException;
import org.json.JSONObject;

import app.util2.JsonUtil;
import app.util2.AppLogger;

public class ConfigJsonParser extends ParserBase {

	private String verifyData = "";
	private String sign = "";

	@Override
	public Object parse(String https) {
		Map<String, String> clientMap=null;
		try {
			AppLogger.debugParts("ConfigJsonParser","config = ",https);
			if (!TextUtils.isEmpty(https)) {
				clientMap = new HashMap<>();
				List<String> keys = new ArrayList<>();
				JSONObject object = new JSONObject(https);

				// Both values are read now but put into the map only at the end. That keeps them
				// out of verifyData, which is built from the "cm" keys alone.
				String rt = JsonUtil.getString("code", object);
				String ver = JsonUtil.getString("cnf_ver", object);

				JSONObject cfgObj = JsonUtil.getJsonObject("cm", object);
				if (cfgObj != null){
					flattenJson(cfgObj, clientMap, keys);
					// Sorting makes verifyData independent of JSON key order. For example,
					// {"b":2,"a":"x"} gives "axb2": each key is followed by its value, with no
					// separators.
					Collections.sort(keys);
					StringBuffer kvSB = new StringBuffer();
					for (String k : keys) {
						kvSB.append(k).append(clientMap.get(k));
					}
					verifyData = kvSB.toString();
				}

				sign = JsonUtil.getString("s", object);
				if (sign == null){
					sign = "";
				}

				clientMap.put("code", rt);
				clientMap.put("cnf_ver", ver);
			}
			AppLogger.debugParts("ConfigJsonParser","mVerifyData  len=",clientMap==null ? "null" : clientMap.size());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return clientMap;
	}

	private void flattenJson(JSONObject json, Map<String, String> map,
			List<String> list) {
		try {
			Iterator it = json.keys();
			String key;
			while (it.hasNext()) {
				key = ((String) it.next()).trim();
				list.add(key);
				// Only top-level keys are flattened; a nested object or array is stored as its
				// JSON text.
				map.put(key, json.get(key).toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getVerifyData() {
		return verifyData;
	}

	public String getSign() {
		return sign;
	}

}
