/*
 * Carries one model update record and its nested algorithm packages as Parcel data.
 * ModelUpdateInfo holds a list of AlgorithmPackage, and each AlgorithmPackage holds a list of
 * AlgorithmFile. Each level writes its fields in a fixed order that its protected Parcel
 * constructor reads back in exactly the same order. Separate creator classes, reached through each
 * CREATOR field, call those constructors during unmarshalling, and nested lists are read with the
 * element type's class loader so those creators can be found.
 */
package com.vivo.modelsdk.upmode;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModelUpdateInfo implements Parcelable {
    public static final Parcelable.Creator<ModelUpdateInfo> CREATOR = new ModelUpdateInfoCreator();
    /**
     * Objects built with the no-arg constructor start with level 11 and originVersion -100; the
     * Parcel constructor replaces both with the values it reads.
     */
    public int level = 11;
    public String filename = null;
    public long originVersion = -100L;
    public boolean needUpdate;
    public int waitTime;
    public String functionKey;
    public long version;
    public String versionName;
    public String durl;
    public long size;
    public String deployId;
    public String hash;
    public String md5;
    public List<AlgorithmPackage> algPkgs;
    public Map<String, String> extraParams;
    public long timestamp;
    public boolean ruleFlag;

    public ModelUpdateInfo() {
        this.needUpdate = false;
        this.waitTime = 0;
    }

    public static class AlgorithmFile implements Parcelable {
        public static final Parcelable.Creator<AlgorithmFile> CREATOR = new AlgorithmFileCreator();
        public String fileName;
        public long fileSize;
        public String md5;

        public AlgorithmFile() {
        }

        public int describeContents() {
            return 0;
        }

        public String toString() {
            return "AlgorithmFile{fileName='" + this.fileName + '\'' + ", fileSize=" + this.fileSize + ", md5='" + this.md5 + '\'' + '}';
        }

        /**
         * Writes fileName, fileSize and md5 in the order the Parcel constructor below reads them;
         * reordering one side alone shifts every later value.
         */
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(this.fileName);
            parcel.writeLong(this.fileSize);
            parcel.writeString(this.md5);
        }

        protected AlgorithmFile(Parcel parcel) {
            this.fileName = parcel.readString();
            this.fileSize = parcel.readLong();
            this.md5 = parcel.readString();
        }
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Returns functionKey, so the model id and the function key are always the same value.
     */
    public String getModelId() {
        return this.functionKey;
    }

    public String toString() {
        return "ModelUpdateInfo{level=" + this.level + ", filename='" + this.filename + '\'' + ", functionKey='" + this.functionKey + '\'' + ", version='" + this.version + '\'' + ", versionName='" + this.versionName + '\'' + ", durl='" + this.durl + '\'' + ", size=" + this.size + ", originVersion='" + this.originVersion + '\'' + ", deployId='" + this.deployId + '\'' + ", hash='" + this.hash + '\'' + ", md5='" + this.md5 + '\'' + ", needUpdate=" + this.needUpdate + ", waitTime=" + this.waitTime + ", algPkgs=" + this.algPkgs + ", extraParams=" + this.extraParams + ", timestamp=" + this.timestamp + ", ruleFlag=" + this.ruleFlag + '}';
    }

    public static class AlgorithmPackage implements Parcelable {
        public static final Parcelable.Creator<AlgorithmPackage> CREATOR = new AlgorithmPackageCreator();
        public String alias;
        public String algPkgName;
        public List<AlgorithmFile> algorithmFileList;
        public long algPkgVersion;
        public String algPkgVersionName;
        public Map<String, String> extras;

        public AlgorithmPackage() {
        }

        public int describeContents() {
            return 0;
        }

        public String toString() {
            return "AlgorithmPackage{alias='" + this.alias + '\'' + ", algPkgName='" + this.algPkgName + '\'' + ", algPkgVersion='" + this.algPkgVersion + '\'' + ", algPkgVersionName='" + this.algPkgVersionName + '\'' + ", algorithmFileList='" + this.algorithmFileList + '\'' + ", extras=" + this.extras + '}';
        }

        /**
         * Field order here must match the Parcel constructor: alias, algPkgName, the version long,
         * the version name, the file list, then the extras map.
         */
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(this.alias);
            parcel.writeString(this.algPkgName);
            parcel.writeLong(this.algPkgVersion);
            parcel.writeString(this.algPkgVersionName);
            parcel.writeList(this.algorithmFileList);
            parcel.writeMap(this.extras);
        }

        protected AlgorithmPackage(Parcel parcel) {
            this.alias = parcel.readString();
            this.algPkgName = parcel.readString();
            this.algPkgVersion = parcel.readLong();
            this.algPkgVersionName = parcel.readString();
            if (this.algorithmFileList == null) {
                this.algorithmFileList = new ArrayList();
            }
            // readList appends into the list it is given, so the list is created first; the
            // AlgorithmFile loader lets the framework resolve each element's creator.
            parcel.readList(this.algorithmFileList, AlgorithmFile.class.getClassLoader());
            // The map comes back as a HashMap whatever Map type was written; the loader of HashMap
            // is enough for the String keys and values declared for this field.
            this.extras = parcel.readHashMap(new HashMap().getClass().getClassLoader());
        }
    }

    /**
     * Writes seventeen values in an order that differs from the field declarations; the Parcel
     * constructor reads them in the same sequence, so a new field must go at the same position on
     * both sides.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.level);
        parcel.writeString(this.filename);
        parcel.writeString(this.functionKey);
        parcel.writeLong(this.version);
        parcel.writeString(this.versionName);
        parcel.writeString(this.durl);
        parcel.writeLong(this.size);
        parcel.writeLong(this.originVersion);
        parcel.writeString(this.deployId);
        parcel.writeString(this.hash);
        parcel.writeString(this.md5);
        // Booleans travel as an int, 1 for true and 0 for false; the reader treats only 1 as true.
        if (this.needUpdate) {
            parcel.writeInt(1);
        } else {
            parcel.writeInt(0);
        }
        parcel.writeList(this.algPkgs);
        parcel.writeMap(this.extraParams);
        parcel.writeInt(this.waitTime);
        parcel.writeLong(this.timestamp);
        if (this.ruleFlag) {
            parcel.writeInt(1);
        } else {
            parcel.writeInt(0);
        }
    }

    /**
     * Field initializers run first, so level, originVersion, needUpdate and waitTime briefly hold
     * their defaults before the reads below replace every one of them.
     */
    protected ModelUpdateInfo(Parcel parcel) {
        this.needUpdate = false;
        this.waitTime = 0;
        this.level = parcel.readInt();
        this.filename = parcel.readString();
        this.functionKey = parcel.readString();
        this.version = parcel.readLong();
        this.versionName = parcel.readString();
        this.durl = parcel.readString();
        this.size = parcel.readLong();
        this.originVersion = parcel.readLong();
        this.deployId = parcel.readString();
        this.hash = parcel.readString();
        this.md5 = parcel.readString();
        this.needUpdate = parcel.readInt() == 1;
        if (this.algPkgs == null) {
            this.algPkgs = new ArrayList();
        }
        // The AlgorithmPackage loader lets the framework find that class's creator for each
        // element, and that creator in turn reads each package's file list.
        parcel.readList(this.algPkgs, AlgorithmPackage.class.getClassLoader());
        this.extraParams = parcel.readHashMap(new HashMap().getClass().getClassLoader());
        this.waitTime = parcel.readInt();
        this.timestamp = parcel.readLong();
        this.ruleFlag = parcel.readInt() == 1;
    }
}
