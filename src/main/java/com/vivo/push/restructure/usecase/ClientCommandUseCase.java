/*
 * Round-trip tests for the JSON cursor serialization: each test builds a record or a list, writes
 * it into a JsonArrayCursor, turns that cursor into a JSON string, parses the string with a new
 * cursor and a CREATOR, then checks the decoded fields against the values it wrote. Four tests
 * pair SimpleRecord and StatRecord as writer and reader in every direction, so data written by one
 * type must stay readable by the other. Fields the sender lacks must come back as defaults, and
 * fields the receiver lacks must not disturb the rest. Every method returns 0 on pass and a
 * negative number on failure.
 */
package com.vivo.push.restructure.usecase;

import com.vivo.push.restructure.request.command.switches.UserSwitchDS;
import com.vivo.vivoannotations.VivoTest;
import com.vivo.vivoannotations.VivoUseCase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

import app.json.JsonArrayCursor;
import app.json.StatRecord;
import app.json.SimpleRecord;

import push.usecase.UseCaseResultList;

@VivoUseCase(id = 30, name = "client指令功能集合")
public class ClientCommandUseCase {

    /**
     * Writes a SimpleRecord and reads it back as a SimpleRecord. Returns 0 when code, label,
     * timestamp and both tags in order survive, -1 on any mismatch, and -2 when decoding produced
     * no object.
     */
    @VivoTest(id = 1, name = "JsonParcel老版本向老版本传数据")
    public int jsonParcelOldVersionToOldVersion() {
        List<String> tag = Arrays.asList("list1", "list2");

        SimpleRecord simpleRecordSend = new SimpleRecord(100, "this is old version string", 10000L, tag);

        JsonArrayCursor writerCursor = new JsonArrayCursor();
        simpleRecordSend.writeTo(writerCursor);

        String getStr = writerCursor.toJsonString();

        SimpleRecord simpleRecordRecv = null;

        // A JSONException is swallowed here, which leaves the receiver null, so the method falls
        // through to -2 instead of throwing.
        try {
            JsonArrayCursor reader = new JsonArrayCursor(getStr);
            simpleRecordRecv = SimpleRecord.CREATOR.create(reader);
        } catch (JSONException e) {

        }

        if (simpleRecordRecv != null) {
            // The || chain stops at the first failing field, and it tests tags for null before
            // calling size() and get(), so a missing list yields -1 rather than a
            // NullPointerException.
            if (simpleRecordRecv.getCode() != 100
                    || !"this is old version string".equals(simpleRecordRecv.getLabel())
                    || simpleRecordRecv.getTimestamp() != 10000L
                    || simpleRecordRecv.getTags() == null
                    || simpleRecordRecv.getTags().size() != 2
                    || !simpleRecordRecv.getTags().get(0).equals("list1")
                    || !simpleRecordRecv.getTags().get(1).equals("list2")
            ) {
                return -1;
            }
            return 0;
        }
        return -2;
    }

    /**
     * Reads a SimpleRecord's output with StatRecord: the old values must land in level, label,
     * timestamp and tags. The test passes only if the newer fields come back at their defaults.
     */
    @VivoTest(id = 2, name = "JsonParcel老版本向新版本传数据")
    public int jsonParcelOldVersionToNewVersion() {
        List<String> tag = Arrays.asList("list1", "list2");

        SimpleRecord simpleRecordSend = new SimpleRecord(100, "this is old version string", 10000L, tag);

        JsonArrayCursor writerCursor = new JsonArrayCursor();
        simpleRecordSend.writeTo(writerCursor);

        String getStr = writerCursor.toJsonString();

        StatRecord simpleRecordRecv = null;

        try {
            JsonArrayCursor reader = new JsonArrayCursor(getStr);
            simpleRecordRecv = StatRecord.CREATOR.create(reader);
        } catch (JSONException e) {

        }

        if (simpleRecordRecv != null) {
            // The defaults expected for fields the old writer never wrote are flags 0, source
            // null, duration 0 and an empty notes list. Notes must also be non-null, because
            // size() is called on it without a guard.
            if (simpleRecordRecv.getLevel() != 100
                    || !"this is old version string".equals(simpleRecordRecv.getLabel())
                    || simpleRecordRecv.getTimestamp() != 10000L
                    || simpleRecordRecv.getTags() == null
                    || simpleRecordRecv.getTags().size() != 2
                    || !simpleRecordRecv.getTags().get(0).equals("list1")
                    || !simpleRecordRecv.getTags().get(1).equals("list2")
                    || simpleRecordRecv.getFlags() != 0
                    || simpleRecordRecv.getSource() != null
                    || simpleRecordRecv.getDuration() != 0
                    || simpleRecordRecv.getNotes().size() != 0

            ) {
                return -1;
            }
            return 0;
        }
        return -2;
    }

    /**
     * Full StatRecord round trip: all eight constructor values (100, label, 10000L, tags, 200,
     * source, 20000L, notes) must match after decoding, including the order of both lists.
     */
    @VivoTest(id = 3, name = "JsonParcel新版本向新版本传数据")
    public int jsonParcelNewVersionToNewVersion() {
        List<String> tag = Arrays.asList("list1", "list2");
        List<String> notes = Arrays.asList("list3", "list4");

        StatRecord simpleRecordSend = new StatRecord(100, "this is new version string",
                10000L, tag, 200, "this is new version string",
                20000L, notes);

        JsonArrayCursor writerCursor = new JsonArrayCursor();
        simpleRecordSend.writeTo(writerCursor);

        String getStr = writerCursor.toJsonString();

        StatRecord simpleRecordRecv = null;

        try {
            JsonArrayCursor reader = new JsonArrayCursor(getStr);
            simpleRecordRecv = StatRecord.CREATOR.create(reader);
        } catch (JSONException e) {

        }

        if (simpleRecordRecv != null) {
            if (simpleRecordRecv.getLevel() != 100
                    || !"this is new version string".equals(simpleRecordRecv.getLabel())
                    || simpleRecordRecv.getTimestamp() != 10000L
                    || simpleRecordRecv.getTags() == null
                    || simpleRecordRecv.getTags().size() != 2
                    || !simpleRecordRecv.getTags().get(0).equals("list1")
                    || !simpleRecordRecv.getTags().get(1).equals("list2")
                    || simpleRecordRecv.getFlags() != 200
                    || !"this is new version string".equals(simpleRecordRecv.getSource())
                    || simpleRecordRecv.getDuration() != 20000L
                    || simpleRecordRecv.getNotes().size() != 2
                    || !simpleRecordRecv.getNotes().get(0).equals("list3")
                    || !simpleRecordRecv.getNotes().get(1).equals("list4")
            ) {
                return -1;
            }
            return 0;
        }
        return -2;
    }

    /**
     * Writes a StatRecord and reads it with SimpleRecord, which must still recover level 100 as
     * its code, plus the new-version label, 10000L and both tags. The StatRecord-only values must
     * not break that decode.
     */
    @VivoTest(id = 4, name = "JsonParcel新版本向老版本传数据")
    public int jsonParcelNewVersionToOldVersion() {
        List<String> tag = Arrays.asList("list1", "list2");
        List<String> notes = Arrays.asList("list3", "list4");

        StatRecord simpleRecordSend = new StatRecord(100, "this is new version string",
                10000L, tag, 200, "this is new version string",
                20000L, notes);

        JsonArrayCursor writerCursor = new JsonArrayCursor();
        simpleRecordSend.writeTo(writerCursor);

        String getStr = writerCursor.toJsonString();

        SimpleRecord simpleRecordRecv = null;

        try {
            JsonArrayCursor reader = new JsonArrayCursor(getStr);
            simpleRecordRecv = SimpleRecord.CREATOR.create(reader);
        } catch (JSONException e) {

        }

        if (simpleRecordRecv != null) {
            if (simpleRecordRecv.getCode() != 100
                    || !"this is new version string".equals(simpleRecordRecv.getLabel())
                    || simpleRecordRecv.getTimestamp() != 10000L
                    || simpleRecordRecv.getTags() == null
                    || simpleRecordRecv.getTags().size() != 2
                    || !simpleRecordRecv.getTags().get(0).equals("list1")
                    || !simpleRecordRecv.getTags().get(1).equals("list2")
            ) {
                return -1;
            }
            return 0;
        }
        return -2;
    }

    /**
     * Parses a fixed JSON array with UseCaseResultList's CREATOR and passes only if it yields 24
     * results; the string holds 24 quoted entries after its first element. Unlike the other tests,
     * both a parse failure and a wrong count return -1.
     */
    @VivoTest(name = "UseCaseOutputDS数据反序列化")
    public int parcelableUseCaseOutput() {
        String mtcbChannelStr1 = "[24,\"[\\\"后台接口请求\\\",\\\"内部指令-IP重新定向-通过策略id发起IP请求\\\",0,3006,1650787552442]\","
                + "\"[\\\"后台接口请求\\\",\\\"内部指令-IP重新定向-使用后台下发的IP\\\",0,229,1650787555452]\","
                + "\"[\\\"后台接口请求\\\",\\\"SessionTickets Cache Timeout 必须大于等于1天\\\",0,1,1650787555681]\","
                + "\"[\\\"后台接口请求\\\",\\\"系统是否支持SSL SessionTickets 功能\\\",0,3,1650787555682]\","
                + "\"[\\\"后台接口请求\\\",\\\"校验targetSDK 是不是等于30\\\",0,0,1650787555685]\","
                + "\"[\\\"后台接口请求\\\",\\\"触发SSL错误上报， 分别上报1,2,3 错误码 并重新获取tcp协议ip\\\",0,27,1650787555685]\","
                + "\"[\\\"后台接口请求\\\",\\\"RSA签名、验签、加密、解密\\\",0,89,1650787555712]\","
                + "\"[\\\"后台接口请求\\\",\\\"上报在线诊断日志\\\",0,3004,1650787555801]\","
                + "\"[\\\"后台接口请求\\\",\\\"上报用例执行结果\\\",-1,34047,1650787558805]\","
                + "\"[\\\"后台接口请求\\\",\\\"注册\\\",-1,5023,1650787592852]\","
                + "\"[\\\"后台接口请求\\\",\\\"请求TCP协议的IP\\\",0,5008,1650787597875]\","
                + "\"[\\\"后台接口请求\\\",\\\"请求SSL协议的IP\\\",0,5008,1650787602884]\","
                + "\"[\\\"后台接口请求\\\",\\\"建立长连接\\\",-1,7239,1650787607892]\","
                + "\"[\\\"后台接口请求\\\",\\\"检查本地ip。本地存在ip则用例通过\\\",0,4,1650787615131]\","
                + "\"[\\\"PushUseCase_MsgNode\\\",\\\"本地模拟派发Open透传消息\\\",2107,102,1650787615136]\","
                + "\"[\\\"PushUseCase_MsgNode\\\",\\\"本地模拟派发Inner透传消息\\\",0,5852,1650787615238]\","
                + "\"[\\\"PushUseCase_MsgNode\\\",\\\"node 节点监控插入到db\\\",0,32,1650787621090]\","
                + "\"[\\\"PushUseCase_MsgNode\\\",\\\"node 先增加记录，再删除该条记录\\\",0,29,1650787621122]\","
                + "\"[\\\"PushUseCase_MsgNode\\\",\\\"node 删除数据库\\\",0,4,1650787621151]\","
                + "\"[\\\"PushUseCase_MsgNode\\\",\\\"内部应用demo透传重复派发兜底\\\",0,2738,1650787621155]\","
                + "\"[\\\"PushUseCase_MsgNode\\\",\\\"Lru使用用例\\\",0,1,1650787623893]\","
                + "\"[\\\"monitor配置用例\\\",\\\"透传最多派发1次的配置\\\",0,0,1650787623894]\","
                + "\"[\\\"伪装通知用例\\\",\\\"正常打开首页的伪装通知\\\",0,170,1650787623894]\","
                + "\"[\\\"伪装通知用例\\\",\\\"伪装通知-相同id\\\",0,53,1650787624064]\"]";
        UseCaseResultList useCaseResultDS = null;

        try {
            JsonArrayCursor reader = new JsonArrayCursor(mtcbChannelStr1);
            useCaseResultDS = UseCaseResultList.CREATOR.create(reader);
        } catch (JSONException e) {
            // The stack trace is printed but not rethrown, so a parse error leaves useCaseResultDS
            // null and ends in the final -1.
            e.printStackTrace();
        }
        if (useCaseResultDS != null) {
            if (useCaseResultDS.getResults().size() != 24) {
                return -1;
            }
            return 0;
        }

        return -1;
    }

    /**
     * Writes one UserSwitchDS with writeObject and reads it back with readObject. Equality is
     * judged by comparing the writeToJsonStr output of both objects. Here the cursor named reader
     * is the one written to, and writer is the one parsed from.
     */
    @VivoTest(id = 5, name = "PushParcel 单个对象打包和解析")
    public int pushParcelSingleUseCase() {
        UserSwitchDS userSwitchDS = new UserSwitchDS("id1", 1);
        JsonArrayCursor reader = new JsonArrayCursor();
        reader.writeObject(userSwitchDS);
        // Any exception returns -1, including the NullPointerException that follows if readObject
        // gives back null. A decoded object whose JSON differs from the original returns -2.
        try {
            String info = reader.toJsonString();
            JsonArrayCursor writer = new JsonArrayCursor(info);
            UserSwitchDS userSwitchDS1 = writer.readObject(UserSwitchDS.CREATER);
            return userSwitchDS1.writeToJsonStr().equals(userSwitchDS.writeToJsonStr()) ? 0 : -2;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * List version of the test above: writeObjectList, then readObjectList, which fills the
     * supplied ArrayList. It passes when two items come back and each one matches the source at
     * the same index, so list order must be preserved.
     */
    @VivoTest(id = 6, name = "PushParcel 数组打包和解析")
    public int pushParcelArrayUseCase() {
        List<UserSwitchDS> usList = generateSwitches();
        JsonArrayCursor reader = new JsonArrayCursor();
        reader.writeObjectList(usList);
        List<UserSwitchDS> userSwitchDSList = new ArrayList<>();

        // A parse error returns -1 here, before any comparison. Otherwise userSwitchDSList holds
        // whatever readObjectList added.
        try {
            String info = reader.toJsonString();
            JsonArrayCursor writer = new JsonArrayCursor(info);
            writer.readObjectList(UserSwitchDS.CREATER, userSwitchDSList);
        } catch (Exception e) {
            return -1;
        }
        // The size check runs first, so get(0) and get(1) are reached only when exactly two items
        // exist. The expected 2 matches the list that generateSwitches builds.
        return (userSwitchDSList.size() == 2 && userSwitchDSList.get(0).writeToJsonStr().equals(usList.get(0).writeToJsonStr())
                && userSwitchDSList.get(1).writeToJsonStr().equals(usList.get(1).writeToJsonStr()))
                ? 0 : -2;
    }

    /**
     * 生成两个用户开关，用于反序列化测试
     * @return 开关列表
     */
    private List<UserSwitchDS> generateSwitches() {
        // Two switches with different ids and values, so the list test compares two distinct
        // entries. Changing their count means changing the == 2 check in pushParcelArrayUseCase.
        UserSwitchDS us1 = new UserSwitchDS("id1", 1);
        UserSwitchDS us2 = new UserSwitchDS("id2", 0);

        List<UserSwitchDS> usList = new ArrayList<>();
        usList.add(us1);
        usList.add(us2);
        return usList;
    }
}
