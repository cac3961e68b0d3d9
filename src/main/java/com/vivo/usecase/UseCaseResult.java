/*
 * Holds the outcome of one use-case run: result code, cost, start timestamp, owning type name and
 * case name. It has no setters and can travel either as an Android Parcel or as a JSON array
 * string. Both forms use the same field order: parent name, case name, code, cost, timestamp. The
 * reading constructors depend on that order, so writers and readers must change together.
 */
package com.vivo.usecase;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.vivo.vivoannotations.NoPorGuard;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * use case测试结果返回
 *
 */
@NoPorGuard
public class UseCaseResult implements Parcelable,JsonParcelable{
    private int mCode;
    //测试耗时
    private long mCost;
    //测试开始时间戳
    private long mExecuteTimeStamp;
    //parentCaseType的name
    private String mParentName;
    //当前调试用例名
    private String mUseCaseName;
    
    public UseCaseResult(int code,long cost,long timeStamp,String parentName,String name) {
        mCode = code;
        mCost = cost;
        mExecuteTimeStamp = timeStamp;
        mParentName = parentName;
        mUseCaseName = name;
    }
    
    @Override  
    public int describeContents() {  
        // 0 declares that the parcel holds no special objects such as file descriptors.
        return 0;  
    }  
  
    //获取code
    public int getCode() {
        return mCode;
    }

    //获取测试耗时
    public long getCost() {
        return mCost;
    }

    //获取测试开始时间戳
    public long getExecuteTimeStamp() {
        return mExecuteTimeStamp;
    }

    //获取parentCaseType的name
    public String getParentName() {
        return mParentName;
    }

    //获取用例名
    public String getUseCaseName() {
        return mUseCaseName;
    }

    /**
     * Android looks up this static field named CREATOR to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<UseCaseResult> CREATOR = new Parcelable.Creator<UseCaseResult>() {  
  
        @Override  
        public UseCaseResult createFromParcel(Parcel source) {  
            return new UseCaseResult(source);  
        }  
          
        @Override  
        public UseCaseResult[] newArray(int size) {  
            return new UseCaseResult[size];  
        }  
    };  
      
    /**
     * The JSON counterpart of CREATOR, rebuilding an instance from the string writeToJsonStr
     * produces.
     */
    public static final JsonParcelable.Creator<UseCaseResult> JSON_CREATOR = new JsonParcelable.Creator<UseCaseResult>() {

        @Override
        public UseCaseResult createFromJsonStr(String jsonStr) {
            return new UseCaseResult(jsonStr);
        }
    };  

    @Override
    public String writeToJsonStr() {
        // Example output: ["Net","ping",0,12,1000] for parent Net, case ping, code 0, cost 12,
        // timestamp 1000.
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(mParentName);
        jsonArray.put(mUseCaseName);
        jsonArray.put(mCode);
        jsonArray.put(mCost);
        jsonArray.put(mExecuteTimeStamp);
        
        return jsonArray.toString();
    }

    @Override  
    public void writeToParcel(Parcel dest, int flags) {  
        // The write order must match the reads in the Parcel constructor.
        dest.writeString(mParentName);
        dest.writeString(mUseCaseName);
        dest.writeInt(mCode);
        dest.writeLong(mCost);
        dest.writeLong(mExecuteTimeStamp);
    }  
          
    protected UseCaseResult(Parcel in) {  
        // Fields are read back in exactly the order writeToParcel wrote them.
        mParentName = in.readString();
        mUseCaseName =in.readString();
        mCode = in.readInt();
        mCost = in.readLong();
        mExecuteTimeStamp = in.readLong();
        
    }
    
    protected UseCaseResult(String jsonStr) {
        try {
            // A null or empty string leaves every field at its default: null names, zero numbers.
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONArray jsonArray = new JSONArray(jsonStr);
                int i = 0;
                int len = jsonArray.length();
                // Each field is read only if its index exists, so a shorter array fills the
                // leading fields; e.g. ["Net","ping"] sets both names and leaves code, cost and
                // timestamp at 0.
                if (i < len) {
                    mParentName = jsonArray.getString(i++);
                }
                if (i < len) {
                    mUseCaseName = jsonArray.getString(i++);
                }
                if (i < len) {
                    mCode = jsonArray.getInt(i++);
                }
                if (i < len) {
                    mCost = jsonArray.getLong(i++);
                }
                if (i < len) {
                    mExecuteTimeStamp = jsonArray.getLong(i++);
                }
            }
            
        } catch (JSONException e) {
            // On malformed JSON or a wrong element type, parsing stops at that point, and fields
            // already read keep their values.
            e.printStackTrace();
        }
    }

}
