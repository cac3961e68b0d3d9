/*
 * Holds a model's parsed config.json: top-level identity and version, a list of algorithm
 * packages, and each package's files. It also carries local paths that are filled in after
 * unzipping. All three types are Parcelable. Each writes its fields in a fixed order, and its
 * Parcel constructor reads them back in exactly that order, so a new field must be added at the
 * same position on both sides. Fields are package-private; UpgradeTask in this package fills them
 * when parsing and later sets the paths directly or through the setters.
 */
package com.vivo.modelsdk.common.upgrademode;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ModelFileDescription implements Parcelable {

    /**
     * 多算法时的JSON格式：
     * {
     * "functionKey":"yolo",
     * "functionName": "yolo算法",
     * "version": 16,
     * "versionName" : "1.0.0.2",
     * "pkgName": "com.example.app",
     * "algPkgs": [
     * ***********************************************
     * {
     * "alias": "yolo",
     * "name": "1972yolo",
     * "version": "1511",
     * "versionName" : "1.0.0(1511)."
     * "fileInfos": [
     * {
     * "fileName": "1.txt",
     * "length": 956,
     * "md5": "487be83695a2c904a5aa229f70c4158e"
     * },
     * {
     * "fileName": "2.txt",
     * "length": 666,
     * "md5": "7d1dddf1b02b26436ad6070b81c02a0c"
     * }
     * ]
     * }
     * ***********************************************
     * ]
     * }
     *
     * - - - - - - - 入参描述 - - - - - - -
     * 名称           说明              备注
     * functionKey  模型key，表示模型身份  入参
     * functionName 模型名               入参
     * version      模型版本号           入参
     * versionName  模型版本名           入参
     * pkgName      模型对应的App包名     入参
     * algPkgs      算法包信息            入参
     * <p>
     * - - - - - - - algPkgs描述 - - - - - - -
     * 名称         说明                 备注
     * alias      别名                  入参
     * name       名称                  入参
     * version    版本号
     * versionName版本名
     * fileInfos  该算法包下包含的文件列表  入参
     * <p>
     * - - - - - - - fileInfo描述 - - - - - - -
     * 名称         说明                 备注
     * fileName   文件名                 入参
     * length     文件长度
     * md5        文件的Md5信息
     */

    public static class FileInfo implements Parcelable {
        /**
         * Taken from the config's "fileName" entry, or from the real file name when the package's
         * files are listed from disk.
         */
        String fileName;
        /**
         * Not part of the JSON; set after unzipping to the package folder plus "/" plus fileName,
         * for example ".../yolo/yolo/1.txt".
         */
        String filePath;
        /**
         * Filled from the config key "length", or from File.length() when listed from disk.
         */
        long fileSize;
        /**
         * Present only when the config lists the file; entries listed from disk leave it null.
         */
        String md5;

        public String getFileName() {
            return fileName;
        }

        public String getFilePath() {
            return filePath;
        }

        public long getFileSize() {
            return fileSize;
        }

        public String getMd5() {
            return md5;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        @Override
        public String toString() {
            return "FileInfo{" +
                    "fileName='" + fileName + '\'' +
                    ", filePath='" + filePath + '\'' +
                    ", fileSize=" + fileSize +
                    ", md5='" + md5 + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order fileName, filePath, fileSize, md5 must match the Parcel constructor below,
            // or the fields shift into the wrong slots.
            dest.writeString(this.fileName);
            dest.writeString(this.filePath);
            dest.writeLong(this.fileSize);
            dest.writeString(this.md5);
        }

        /**
         * Used by the parser, which then assigns the package-private fields directly.
         */
        public FileInfo() {
        }

        protected FileInfo(Parcel in) {
            this.fileName = in.readString();
            this.filePath = in.readString();
            this.fileSize = in.readLong();
            this.md5 = in.readString();
        }

        /**
         * Parcelable requires a static field named exactly CREATOR; here it is a separate creator
         * class.
         */
        public static final Creator<FileInfo> CREATOR = new FileInfoCreator();
    }

    public static class AlgorithmFileDescription implements Parcelable {
        String name;
        String alias;
        /**
         * Filled from the package's "version" key through JsonUtils.getLong.
         */
        long version;
        String versionName;
        /**
         * Set after unzipping to the unzipped model folder plus "/" plus alias; getPath returns
         * it.
         */
        String filePath;
        List<FileInfo> fileInfos;

        public String getAlias() {
            return alias;
        }

        public List<FileInfo> getFileInfos() {
            return fileInfos;
        }

        public String getName() {
            return name;
        }

        public String getPath() {
            return filePath;
        }

        public long getVersion() {
            return version;
        }

        public String getVersionName() {
            return versionName;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        @Override
        public String toString() {
            return "AlgorithmFileDescription{" +
                    "name='" + name + '\'' +
                    ", alias='" + alias + '\'' +
                    ", version=" + version +
                    ", versionName='" + versionName + '\'' +
                    ", path='" + filePath + '\'' +
                    ", fileInfos='" + fileInfos + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.name);
            dest.writeString(this.alias);
            dest.writeLong(this.version);
            dest.writeString(this.versionName);
            dest.writeString(this.filePath);
            // writeList records each element's class with its data, so the reading side must pass
            // a class loader that can load FileInfo.
            dest.writeList(this.fileInfos);


        }

        public AlgorithmFileDescription() {
        }

        protected AlgorithmFileDescription(Parcel in) {
            this.name = in.readString();
            this.alias = in.readString();
            this.version = in.readLong();
            this.versionName = in.readString();
            this.filePath = in.readString();
            // fileInfos has no initializer, so this creates the list that readList then fills.
            if (fileInfos == null) {
                fileInfos = new ArrayList<FileInfo>();
            }
            // FileInfo's class loader lets readList rebuild each element as a FileInfo.
            in.readList(fileInfos, FileInfo.class.getClassLoader());
        }

        public static final Creator<AlgorithmFileDescription> CREATOR = new AlgorithmFileDescriptionCreator();
    }

    /**
     * The whole config.json text as read, with line breaks dropped by the reader.
     */
    String rawData;
    /**
     * Exposed as getModelId.
     */
    String functionKey;
    String functionName;
    long version;
    String versionName;
    String pkgName;
    List<AlgorithmFileDescription> algorithmFileDescriptions;
    /**
     * The unzipped model folder; it is set only when finishWithFiles completes.
     */
    String filePath;

    public List<AlgorithmFileDescription> getAlgorithmFileDescriptions() {
        return algorithmFileDescriptions;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getModelId() {
        return functionKey;
    }

    public String getModelName() {
        return functionName;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getRawData() {
        return rawData;
    }

    public long getVersion() {
        return version;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public String toString() {
        // rawData and filePath are left out of the printed form.
        return "ModelFileDescription{" +
                "functionKey='" + functionKey + '\'' +
                ", functionName='" + functionName + '\'' +
                ", version=" + version +
                ", versionName='" + versionName + '\'' +
                ", pkgName='" + pkgName + '\'' +
                ", algorithmFileDescriptions=" + algorithmFileDescriptions +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order: rawData, functionKey, functionName, version, versionName, filePath, pkgName,
        // list. filePath comes before pkgName here, unlike the field order, and the Parcel
        // constructor mirrors this exact sequence.
        dest.writeString(this.rawData);
        dest.writeString(this.functionKey);
        dest.writeString(this.functionName);
        dest.writeLong(this.version);
        dest.writeString(this.versionName);
        dest.writeString(this.filePath);
        dest.writeString(this.pkgName);
        dest.writeList(this.algorithmFileDescriptions);
    }

    public ModelFileDescription() {
    }

    protected ModelFileDescription(Parcel in) {
        this.rawData = in.readString();
        this.functionKey = in.readString();
        this.functionName = in.readString();
        this.version = in.readLong();
        this.versionName = in.readString();
        this.filePath = in.readString();
        this.pkgName = in.readString();

        // As in AlgorithmFileDescription, the field starts null, so a fresh list is created for
        // readList to fill.
        if (algorithmFileDescriptions == null) {
            algorithmFileDescriptions = new ArrayList<AlgorithmFileDescription>();
        }


        // The package's class loader lets each element be rebuilt, along with the FileInfo lists
        // nested inside it.
        in.readList(algorithmFileDescriptions, AlgorithmFileDescription.class.getClassLoader());
    }

    public static final Parcelable.Creator<ModelFileDescription> CREATOR = new ModelFileDescriptionCreator();
}
