/*
 * Parses an IP response into a three-element list: the joined IP string, the "rt" value (or "1" if
 * missing), and the "s" value (or "" if missing). It takes IPs from a nested "ips" array of arrays
 * when that is present, otherwise from a flat "ip" array, and joins them with ";". Empty input
 * gives an empty list. A parse error sets status code 21 and returns whatever had been added so
 * far.
 */
package app.netconfig;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.ParserBase;

import app.crypto.ConnectionStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util2.JsonUtil;
import app.util2.AppLogger;

public class IpJsonParser extends ParserBase {
	@Override
	public Object parse(String https) {
		List<String> list = new ArrayList<String>();
		try {
			AppLogger.debug("IPJsonParser", "in=" + https);
			if (TextUtils.isEmpty(https) == false) {
				JSONObject newJson = new JSONObject(https);
				String rt = JsonUtil.getString("rt", newJson);
				String s = JsonUtil.getString("s", newJson);
				// ip list
				JSONArray ipArray = JsonUtil.getJsonArray("ips", newJson);
				if (ipArray != null) {
					String ipAddress = joinIpArray(ipArray);
					list.add(ipAddress);
				} else {
					ipArray = JsonUtil.getJsonArray("ip", newJson);
					String ip = joinIpList(ipArray);
					list.add(ip);
				}

				// The element order is fixed: index 0 is the IPs, 1 is rt, 2 is s.
				list.add(rt == null ? String.valueOf(1)
						: rt); // 从http请求结果获取

				list.add(s == null ? "" : s);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ConnectionStatus.getInstance().setStatusCode((byte) 21);
			ConnectionStatus.getInstance().setDisconnectReason(e.getMessage());
		}

		return list;
	}

	private String joinIpArray(JSONArray ipArray) throws JSONException {
		if (ipArray != null && ipArray.length() != 0) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < ipArray.length(); i++) {
				// Each element must itself be an array; a plain string here throws a
				// JSONException, which parse catches.
				JSONArray ipJsonArray = ipArray.getJSONArray(i);
				int size = ipJsonArray.length();
				// The separator is added only when something was already written and this group is
				// non-empty. So [[],["c"]] gives "c", not ";c".
				if (sb.length() > 0 && size > 0) {
					sb.append(";");
				}
				for (int j = 0; j < size; j++) {
					String curIp = ipJsonArray.get(j).toString();
					// No ";" after the last item: ["a","b"],["c"] gives "a;b;c".
					if (j < size - 1) {
						sb.append(curIp).append(";");
					} else {
						sb.append(curIp);
					}
				}
			}
			return sb.toString();
		}
		return "";
	}

	private String joinIpList(JSONArray ipArray) throws JSONException {
		// A missing or empty "ip" array yields "", which is still added as element 0.
		if (ipArray != null && ipArray.length() != 0) {
			StringBuffer sb = new StringBuffer();
			int size = ipArray.length();
			for (int i = 0; i < size; i++) {
				String curIp = ipArray.get(i).toString();
				if (i < size - 1) {
					sb.append(curIp).append(";");
				} else {
					sb.append(curIp);
				}
			}
			return sb.toString();
		}
		return "";
	}
}
