/*
 * Parses a connection-info response into this object's fields. It reads "code" and "msg" from the
 * outer JSON, then reads "c", "t", "pk" and "ip" from the nested "data" string if there is one, or
 * else from the outer object. parse returns the parser itself, so callers read the results through
 * the getters. A parse failure is reported through ConnectionStatus rather than thrown.
 */
package app.netconfig;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.ParserBase;

import app.crypto.ConnectionStatus;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util2.JsonUtil;

public class ConnectInfoParser extends ParserBase {

	private final int appId;
	/**
	 * Stays -1 until a response has been parsed.
	 */
	private int code = -1;
	private String msg = "";
	private String data = "";
	private String clientId = "";
	private String token = "";
	private String publicKey = "";
	/**
	 * Stays null unless a response holds a non-empty "ip" array, so callers must handle null.
	 */
	private List<String> ipList;

	public ConnectInfoParser(int appId) {
		this.appId = appId;
	}

	@Override
	public Object parse(String https) {
		try {
			if (TextUtils.isEmpty(https) == false){

				JSONObject obj = new JSONObject(https);
				code = JsonUtil.getInt("code",obj);
				msg = JsonUtil.getString("msg", obj);

				String data = JsonUtil.getString("data", obj);
				this.data = data;
				// If "data" is empty or missing, the connection fields are looked up in the
				// top-level object instead.
				JSONObject newJson = obj;
				if (TextUtils.isEmpty(data) == false) {
					newJson = new JSONObject(data);
				}

				String c = JsonUtil.getString("c", newJson);
				String t = JsonUtil.getString("t", newJson);
				String pkey = JsonUtil.getString("pk", newJson);

				// Missing values become "" so that toString can call length() without a null
				// check.
				this.clientId = c == null ? "" : c;
				this.token =  t == null ? "" : t;
				this.publicKey = pkey == null ? "" : pkey;

				//ip list
				JSONArray ipArray = JsonUtil.getJsonArray("ip", newJson);
				if (ipArray != null && ipArray.length() >= 1){
					List<String> tmp = new ArrayList<String>();
					for (int i=0; i<ipArray.length(); i++) {
						if (ipArray.get(i) == null){
							continue;
						}
						String ip = ipArray.get(i).toString();
						if (!TextUtils.isEmpty(ip)){
							tmp.add(ip);
						}
					}
					// The list is replaced only when the array has at least one element. An empty
					// or missing array leaves any earlier list in place.
					ipList = tmp;
				}
			}
		} catch (Exception e){
			e.printStackTrace();
			ConnectionStatus.getInstance().setStatusCode((byte)11);
			ConnectionStatus.getInstance().setDisconnectReason(e.getMessage());
		}
		return this;
	}

	public String getClientId(){
		return this.clientId;
	}

	public List<String> getIpList(){
		return this.ipList;
	}

	public int getAppId(){
		return this.appId;
	}

	public String getPublicKey(){
		return this.publicKey;
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public String getToken() {
		return token;
	}

	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("clientID:").append(this.clientId);
		// Only the lengths of the token and key are logged, not their contents.
		sb.append(", tokenLength:").append(this.token.length());
		sb.append(", publicKeyLength:").append(this.publicKey.length());
		return sb.toString();
	}
}
